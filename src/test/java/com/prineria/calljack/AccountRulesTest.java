/*
 * Checks the account rules through Robolectric: the login screen's phone normalisation stored in
 * LocalUser, UnitConverter's rupiah and clock formatting, NetworkUtil's status text for a shadowed
 * ConnectivityManager, and the verification countdown on VerificationActivity and
 * ResetPinActivity. Each test drives a real activity or static helper against the shared
 * application context held in app. The last test seeds LocalUser with a state and an expiry before
 * it builds the screens that read them.
 */
package com.prineria.calljack;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prineria.calljack.Utils.NetworkUtil;
import com.prineria.calljack.Utils.UnitConverter;
import com.prineria.calljack.api.localuser.LocalUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void onlyALeadingZeroBecomesTheCountryCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each pair is the typed phone, then the phone expected in storage: 0810000000 loses its
		// leading 0 and gains 62, giving 62810000000, while a number that already starts with 62
		// is kept as it is.
		String[][] cases = {{"0810000000", "62810000000"}, {"6281110000099", "6281110000099"}};
		for (String[] c : cases) {
			((EditText) login.findViewById(R.id.custPhone)).setText(c[0]);
			((EditText) login.findViewById(R.id.custPin)).setText("1234");
			login.findViewById(R.id.btnLogHp).performClick();
			// The stored phone is read right after the click, so the assertion only passes if the
			// click handler writes LocalUser before any answer comes back.
			assertEquals(c[1], LocalUser.getPhone(app));
		}
		// One toast is expected per login attempt, so the wait ends once as many toasts have shown
		// as there are cases.
		TestSupport.waitFor("the stand-in's answers", () -> ShadowToast.shownToastCount() == cases.length);
	}

	@Test
	public void rupiahAndTimeOfDay() {
		// Thousands are separated by dots: 1500000 reads Rp 1.500.000.
		assertEquals("Rp 1.500.000", UnitConverter.integerToRupiah(1500000));
		// The default zone is swapped for Jakarta (UTC+7) and restored in finally, so later tests
		// keep the JVM's own zone even if the assertion fails.
		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
			// 1500000000 leaves 2 h 40 min past midnight UTC, and 37500 s adds 10 h 25 min, giving
			// 13:05 UTC; at UTC+7 that shows as 20:05.
			assertEquals("20:05", UnitConverter.unixTimeStampToTime(1500000000L + 37500));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void connectivityStatusText() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a connected Wi-Fi network active, the text ends with that network's type name.
		NetworkInfo wifi = set(connectivity, ConnectivityManager.TYPE_WIFI, true);
		assertEquals("Terhubung dengan " + wifi.getTypeName(), NetworkUtil.getConnectivityStatusString(app));
		set(connectivity, ConnectivityManager.TYPE_WIFI, false);
		// A disconnected active network and no active network at all must both give the same
		// offline message.
		assertEquals("Tidak terhubung dengan internet!", NetworkUtil.getConnectivityStatusString(app));
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("Tidak terhubung dengan internet!", NetworkUtil.getConnectivityStatusString(app));
	}

	@Test
	public void verificationCountdownShowsMinutesSecondsThenExpiry() {
		// Seconds since the epoch, the unit in which the expiry is set below.
		long now = System.currentTimeMillis() / 1000;
		LocalUser.setState(app, "VERIFY");
		// 125 s ahead is 2 min 5 s; the pattern accepts unpadded seconds 0 to 5, leaving room for
		// the time setup takes.
		LocalUser.setVerificationExpire(app, now + 125);
		VerificationActivity running = Robolectric.buildActivity(VerificationActivity.class).setup().get();
		String shown = text(running.findViewById(R.id.txtKadaluarsaTimer));
		assertTrue(shown, shown.matches("2:[0-5]"));

		// An expiry 10 s in the past makes the screen show the expired text and a toast as soon as
		// it is set up.
		LocalUser.setVerificationExpire(app, now - 10);
		VerificationActivity expired = Robolectric.buildActivity(VerificationActivity.class).setup().get();
		assertEquals("Kode telah kadaluarsa.", text(expired.findViewById(R.id.txtKadaluarsaTimer)));
		assertEquals("Kode verifikasi telah kadaluarsa, silahkan login ulang", ShadowToast.getTextOfLatestToast());

		// The reset screen hides the verification timer and shows the expiry text in its own view
		// instead.
		ResetPinActivity reset = Robolectric.buildActivity(ResetPinActivity.class,
				new Intent(app, ResetPinActivity.class).putExtra("PHONE", "6281110000098")).setup().get();
		assertEquals(View.GONE, reset.findViewById(R.id.txtKadaluarsaTimer).getVisibility());
		assertEquals("Kode telah kadaluarsa.", text(reset.findViewById(R.id.tv_kadaluarsa_pin)));
	}

	/**
	 * Makes the detailed and the coarse state both connected or both disconnected, installs the
	 * result as the shadow's active network, and returns it so callers can read its type name.
	 */
	private static NetworkInfo set(ConnectivityManager connectivity, int type, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(connectivity).setActiveNetworkInfo(info);
		return info;
	}

	private static String text(View view) {
		// Casts without a check, so the id must belong to a TextView or the test fails with
		// ClassCastException.
		return ((TextView) view).getText().toString();
	}
}
