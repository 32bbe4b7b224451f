package com.prineria.calljack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.TextView;

import com.prineria.calljack.COURIER.CourierOrderActivity;
import com.prineria.calljack.COURIER.WaitForCourierActivity;
import com.prineria.calljack.OJEK.OjekOrderActivity;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/** What the ride and courier tests share: a logged-in user on the home screen with the service running, the driver's side, a device geocoder. */
abstract class RideBase {

	static final double HOME_LAT = -6.2, HOME_LNG = 106.816;
	static final double MONAS_LAT = -6.1754, MONAS_LNG = 106.8272;
	static final String DRIVER = "6281210000001";

	final Context context = RuntimeEnvironment.getApplication();
	/** The screens a test opened; the one left behind is paused and stopped as the device does. */
	final java.util.Map<Activity, ActivityController<?>> screens = new java.util.HashMap<>();
	final java.util.Map<Activity, ActivityController<?>> stopped = new java.util.HashMap<>();

	/** The titles of the markers on a map. */
	static List<String> markerTitles(com.google.android.gms.maps.GoogleMap map) throws Exception {
		List<String> titles = new java.util.ArrayList<>();
		for (com.google.android.gms.maps.model.Marker m : TestSupport.markers(map)) titles.add(m.getTitle());
		return titles;
	}

	@After
	public void dropSocket() throws Exception {
		TestSupport.closeSocket();
		for (Activity screen : screens.keySet()) TestSupport.stopTimer(screen);
		for (Activity screen : stopped.keySet()) TestSupport.stopTimer(screen);
		DeviceGeocoder.held = null;
	}

	/** Stands in for the device's geocoding service: any point is "Jl. <lat>,<lng>, Jakarta" (answered once a test lets go of {@link #held}); the name "Monas" is found inside the box asked. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/** While set, a point's lookup waits for it (up to 3 s), as on a slow network. */
		static volatile java.util.concurrent.CountDownLatch held;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) throws java.io.IOException {
			java.util.concurrent.CountDownLatch latch = held;
			try {
				if (latch != null) latch.await(3, java.util.concurrent.TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new java.io.InterruptedIOException();
			}
			Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, String.format(Locale.US, "Jl. %.4f,%.4f", lat, lng));
			address.setLocality("Jakarta");
			return Collections.singletonList(address);
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max, double s, double w, double n, double e) {
			if (!name.equalsIgnoreCase("Monas") || MONAS_LAT < s || MONAS_LAT > n || MONAS_LNG < w || MONAS_LNG > e) return Collections.emptyList();
			Address address = new Address(Locale.getDefault());
			address.setFeatureName("Monas");
			address.setLatitude(MONAS_LAT);
			address.setLongitude(MONAS_LNG);
			return Collections.singletonList(address);
		}
	}

	/** Logs in and opens the app at home (TestSupport.home). */
	MainActivity home(String phone) throws Exception {
		ActivityController<MainActivity> c = TestSupport.home(phone);
		screens.put(c.get(), c);
		return c.get();
	}

	/** Waits until the given screen starts one of that kind, then opens it with that very intent. */
	<T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		return openFrom(from, type, TestSupport.next(type));
	}

	/** Waits for the form's order to be acknowledged: it starts exactly one waiting screen, which is opened. */
	WaitForCourierActivity ordered(Activity form) throws Exception {
		TestSupport.waitFor("order ack", () -> shadowOf(form).peekNextStartedActivity() != null);
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(form).getNextStartedActivity();
		org.junit.Assert.assertEquals(WaitForCourierActivity.class.getName(), intent.getComponent().getClassName());
		org.junit.Assert.assertNull("a second screen started", shadowOf(form).peekNextStartedActivity());
		return openFrom(form, WaitForCourierActivity.class, intent);
	}

	/** The left screen is paused, the new one set up, the left one stopped, as the device does. */
	<T extends Activity> T openFrom(Activity from, Class<T> type, Intent intent) {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		ActivityController<?> left = screens.remove(from);
		if (left != null) left.pause();
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		if (left != null) stopped.put(from, left.stop());
		// what the left screen started again while pausing (a reply that was on its way) is dropped, as the device drops it
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		screens.put(c.get(), c);
		ShadowLooper.idleMainLooper();
		return c.get();
	}

	/** HOME "ojek" card, both pickers (my location, then "Monas"), "order an ojek": the waiting screen. */
	WaitForCourierActivity waitingOjek(String phone) throws Exception {
		MainActivity main = home(phone);
		click(main, R.id.ojek_card);
		OjekOrderActivity form = next(main, OjekOrderActivity.class);
		pick(form, R.id.activity_ojek_service_from_lat, true, null);
		pick(form, R.id.activity_ojek_service_dest_lat, false, "Monas");
		click(form, R.id.order_ojek);
		return ordered(form);
	}

	/** HOME "courier" card, both pickers, receiver, phone, item, terms, "send": the waiting screen. */
	WaitForCourierActivity waitingCourier(String phone) throws Exception {
		MainActivity main = home(phone);
		click(main, R.id.courier_card);
		CourierOrderActivity form = next(main, CourierOrderActivity.class);
		pick(form, R.id.activity_courier_order_from_lat, true, null);
		pick(form, R.id.activity_courier_order_dest_lat, false, "Monas");
		fillCourier(form, "Ani", "081234567890", "Dokumen");
		click(form, R.id.kirim_barang);
		return ordered(form);
	}

	void fillCourier(CourierOrderActivity form, String receiver, String phone, String item) {
		((TextView) form.findViewById(R.id.activity_courier_order_receiver)).setText(receiver);
		((TextView) form.findViewById(R.id.activity_courier_order_phone_receiver)).setText(phone);
		((TextView) form.findViewById(R.id.activity_courier_order_stuff)).setText(item);
		((android.widget.CheckBox) form.findViewById(R.id.activity_courier_order_tos_checkbox)).setChecked(true);
	}

	static String orderId(Activity wait) {
		return wait.getIntent().getStringExtra("ORDER_ID");
	}

	/** The driver bids; waits for the bid dialog and returns it. */
	static android.app.Dialog bid(String orderId, String driverPhone) throws Exception {
		TestSupport.post("/driver/bid", "order_id", orderId, "driver_phone", driverPhone);
		TestSupport.waitFor("bid dialog", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn) != null);
		return org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	void click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a picker field on the form, uses the picker the way a user does (choosing once the address shows), and hands its result back: the form pauses meanwhile and resumes after. */
	void pick(Activity form, int field, boolean myLocation, String search) throws Exception {
		ShadowLooper.idleMainLooper();
		form.findViewById(field).performClick();
		screens.get(form).pause();
		Intent intent = shadowOf(form).getNextStartedActivityForResult().intent;
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity picker = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		if (search != null) {
			TextView box = (TextView) picker.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment).getView();
			box.setText(search);
			box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		}
		if (myLocation) click(picker, R.id.btnMyLocation);
		com.google.android.gms.maps.GoogleMap map = ((com.google.android.gms.maps.SupportMapFragment) ((android.support.v4.app.FragmentActivity) picker)
				.getSupportFragmentManager().findFragmentById(R.id.choose_order_destination_location_activity_map)).getMap();
		TestSupport.waitFor("the address of the map's centre", () -> text(picker, R.id.txtAddress).equals(String.format(Locale.US, "Jl. %.4f,%.4f, Jakarta",
				map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude)));
		click(picker, R.id.activity_choose_order_destination_location_choose_this_location_btn);
		shadowOf(form).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		screens.get(form).resume();
		ShadowLooper.idleMainLooper();
	}

	static JSONObject driver(String action, String orderId, String driverPhone) throws Exception {
		return TestSupport.post("/driver/" + action, "order_id", orderId, "driver_phone", driverPhone);
	}

	/** Tracking asks for the driver's position on a timer (every 15 s on the courier trip), so tracking gets up to 45 s. */
	static void waitLong(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; ; i++) {
			try {
				TestSupport.waitFor(what, condition);
				return;
			} catch (AssertionError e) {
				if (i == 2) throw e;
			}
		}
	}

	static boolean visible(View v) {
		return v.getVisibility() == View.VISIBLE;
	}
}
