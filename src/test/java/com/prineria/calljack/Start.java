/*
 * Opens whatever activity the manifest marks as launcher, after placing the device at a fixed
 * location, and prints the visible text of its view tree to standard output. It asserts nothing;
 * it only shows what a user would see.
 */
package com.prineria.calljack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): plays the host's part. Sets a device location, opens the
 * manifest's launcher activity and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void openLauncher() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestSupport.deviceAt(-6.2, 106.816);

		// The launcher intent comes from the package manager; asSubclass throws if the named class
		// is not an Activity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume.
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		System.out.println("Screen: " + screen.getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Returning before the recursion skips a hidden view's whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		// EditText is tested first because it is a TextView subclass; fields print even when
		// empty, along with their hint.
		if (view instanceof EditText) {
			EditText field = (EditText) view;
			System.out.println("  field [" + field.getHint() + "]: " + field.getText());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are visited depth-first in layout order.
			for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
		}
	}
}
