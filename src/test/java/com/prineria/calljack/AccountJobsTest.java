/*
 * Drives the customer account screens end to end under Robolectric, against a backend whose
 * activity is written to target/backend.log. Each test uses its own phone number and walks the
 * screens by building each activity from the intent the previous one started. Assertions read the
 * LocalUser store, toasts, the socket from SocketSingleton and counts of log lines. waitFor polls
 * for results that arrive on other threads, and the socket is closed after every test.
 */
package com.prineria.calljack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prineria.calljack.api.SocketSingleton;
import com.prineria.calljack.api.localuser.LocalUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import io.socket.client.Manager;
import io.socket.client.Socket;

import static com.prineria.calljack.TestSupport.next;
import static com.prineria.calljack.TestSupport.post;
import static com.prineria.calljack.TestSupport.smsCode;
import static com.prineria.calljack.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up, log in (PIN, SMS code), reset PIN, home, profile, top-up, terms, log out, token refresh. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * The application context shared by LocalUser, SocketSingleton and the broadcasts sent in
	 * these tests.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Runs after every test, so the socket opened by one test is closed before the next one
	 * starts.
	 */
	@After
	public void tearDown() throws Exception {
		TestSupport.closeSocket();
	}

	@Test
	public void signUpOpensLoginThatAsksForAnSmsCode() throws Exception {
		// Starts from the launcher screen with no extras and follows its register button.
		LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
		launcher.findViewById(R.id.register).performClick();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next(RegisterActivity.class)).setup().get();
		type(register, R.id.register_name, "Sari");
		type(register, R.id.register_phone, "081110000001");
		type(register, R.id.register_email, "sari@example.com");
		type(register, R.id.register_pin, "1234");
		register.findViewById(R.id.register_btn).performClick();

		// RegisterActivity turns the typed 081110000001 into 6281110000001, replacing the leading
		// 0 with 62, and asks LoginActivity to log in automatically.
		Intent toLogin = next(LoginActivity.class);
		assertTrue(toLogin.getBooleanExtra("AUTOLOGIN", false));
		assertEquals("6281110000001", toLogin.getStringExtra("PHONE"));
		assertTrue(register.isFinishing());
		// An AUTOLOGIN login goes straight to code verification and moves the stored state to
		// VERIFY.
		Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
		next(VerificationActivity.class);
		assertEquals("VERIFY", LocalUser.getState(app));
	}

	@Test
	public void pinLoginOpensHomeAndConnectsTheSocket() throws Exception {
		// signUp stores PIN 1234, so 9999 must be refused.
		signUp("6281110000002");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.custPhone, "081110000002");
		type(login, R.id.custPin, "9999");
		login.findViewById(R.id.btnLogHp).performClick();
		waitFor("wrong PIN toast", () -> "Nomor telepon atau PIN salah.".equals(ShadowToast.getTextOfLatestToast()));
		// A refused PIN starts no activity, so the login screen stays.
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.custPin, "1234");
		login.findViewById(R.id.btnLogHp).performClick();
		next(MainActivity.class);
		assertEquals("LOGGED_IN", LocalUser.getState(app));
		assertEquals("6281110000002", LocalUser.getPhone(app));
		// Name and email come from the signUp post, not from the login form.
		assertEquals("Budi", LocalUser.getName(app));
		assertEquals("budi@example.com", LocalUser.getEmail(app));
		assertNotNull(LocalUser.getToken(app));
		// Runs the service that MainActivity started; the socket connects only after it has run.
		TestSupport.runServices();
		waitFor("socket connected with the bearer token", () -> socket().connected());
	}

	@Test
	public void smsCodeLoginWithWrongCodeResendAndRightCode() throws Exception {
		String phone = "6281110000003";
		signUp(phone);
		Intent autoLogin = new Intent(app, LoginActivity.class).putExtra("AUTOLOGIN", true).putExtra("PHONE", phone);
		Robolectric.buildActivity(LoginActivity.class, autoLogin).setup();
		VerificationActivity verify = Robolectric.buildActivity(VerificationActivity.class, next(VerificationActivity.class)).setup().get();
		// The expiry countdown starts between 4 and 5 minutes, shown as minutes, a colon and
		// seconds.
		assertTrue(text(verify, R.id.txtKadaluarsaTimer).matches("[45]:\\d+"));

		type(verify, R.id.smsCode, "99999");
		verify.findViewById(R.id.btnVer).performClick();
		waitFor("wrong code toast", () -> "Verifikasi gagal. Kode SMS salah atau tidak valid.".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code leaves the state LOGGED_OUT and issues no token.
		assertEquals("LOGGED_OUT", LocalUser.getState(app));

		// Resend opens a fresh VerificationActivity and puts the state back to VERIFY.
		verify.findViewById(R.id.btnResend).performClick();
		verify = Robolectric.buildActivity(VerificationActivity.class, next(VerificationActivity.class)).setup().get();
		assertEquals("VERIFY", LocalUser.getState(app));
		// smsCode reads the code the backend sent to this phone, so this is the right code.
		type(verify, R.id.smsCode, smsCode(phone));
		verify.findViewById(R.id.btnVer).performClick();
		next(MainActivity.class);
		assertEquals("LOGGED_IN", LocalUser.getState(app));
		assertNotNull(LocalUser.getToken(app));
	}

	@Test
	public void forgottenPinIsResetAndOnlyTheNewPinLogsIn() throws Exception {
		String phone = "6281110000004";
		signUp(phone);
		LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
		launcher.findViewById(R.id.btnForgetPin).performClick();
		ResetPinActivityInputNumber input = Robolectric.buildActivity(ResetPinActivityInputNumber.class,
				next(ResetPinActivityInputNumber.class)).setup().get();
		type(input, R.id.reset_pin_input_phone, "081110000004");
		// The typed 081110000004 reaches ResetPinActivity as 6281110000004, the same 0-to-62
		// rewrite used at sign-up.
		input.findViewById(R.id.reset_pin_input_btnSend).performClick();
		Intent toReset = next(ResetPinActivity.class);
		assertEquals(phone, toReset.getStringExtra("PHONE"));

		ResetPinActivity reset = Robolectric.buildActivity(ResetPinActivity.class, toReset).setup().get();
		reset.findViewById(R.id.reset_pin_btnResend).performClick();
		// One SMS went out when the number was sent and a second on resend, so the count reaches
		// 2.
		waitFor("a second code", () -> backendLog("SMS to " + phone + ": ") == 2);
		type(reset, R.id.reset_pin_smsCode, smsCode(phone));
		type(reset, R.id.reset_pin_newPin, "4321");
		reset.findViewById(R.id.reset_pin_btnVer).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup().get();
		assertTrue(ShadowToast.showedToast("PIN berhasil diubah, silakan login dengan PIN baru."));

		// Logs in with the old PIN 1234 first, to prove the reset replaced it rather than adding a
		// second PIN.
		type(login, R.id.custPhone, phone);
		type(login, R.id.custPin, "1234");
		login.findViewById(R.id.btnLogHp).performClick();
		waitFor("old PIN refused", () -> "Nomor telepon atau PIN salah.".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.custPin, "4321");
		login.findViewById(R.id.btnLogHp).performClick();
		next(MainActivity.class);
	}

	@Test
	public void homeShowsFourTabsWithIconsAndTheOptionsMenu() throws Exception {
		MainActivity main = home("6281110000005");
		TabLayout tabs = main.findViewById(R.id.tabs);
		// Four tabs, each with an icon.
		assertEquals(4, tabs.getTabCount());
		for (int i = 0; i < 4; i++) assertNotNull(tabs.getTabAt(i).getIcon());
		// Lets posted main-thread work run, so the toolbar menu is built before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
		assertNotNull(menu.findItem(R.id.action_tos));
		assertNotNull(menu.findItem(R.id.action_logout));
	}

	@Test
	public void profileTabShowsTheCustomer() throws Exception {
		MainActivity main = home("6281110000006");
		((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
		// Tab 2 is the profile tab; its values arrive over the socket, hence the wait.
		View profile = fragment(main, ProfileFragment.class).getView();
		waitFor("profile shown", () -> "Budi".equals(text(profile, R.id.fragment_profile_name)));
		assertEquals("6281110000006", text(profile, R.id.fragment_profile_phone));
		assertEquals("budi@example.com", text(profile, R.id.fragment_profile_email));

		// the request and the answer stayed in the app; what another app broadcasts is not taken
		for (Intent sent : shadowOf((android.app.Application) app).getBroadcastIntents()) assertFalse(sent.getAction().startsWith("com.prineria"));
		// Counts profile requests so far; the global broadcasts below must not add to this count.
		long asked = backendLog("<- 6281110000006 \"get profile\"");
		app.sendBroadcast(new Intent("com.prineria.calljack.REQUEST_CUSTOMER_PROFILE"));
		app.sendBroadcast(new Intent("com.prineria.calljack.LOGOUT"));
		// The pause gives a profile request time to reach the backend on another thread; then
		// queued main-thread work runs before the checks.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asked, backendLog("<- 6281110000006 \"get profile\""));
		// A global LOGOUT broadcast shows no toast either.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void topupTabOpens() throws Exception {
		MainActivity main = home("6281110000007");
		((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
		// Tab 3 selects page 3 of the ViewPager.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
		assertTrue(fragment(main, TopupFragment.class).getView().isShown());
	}

	@Test
	public void termsOfServiceOpenWhenConnectedAndBackGoesHome() throws Exception {
		MainActivity main = home("6281110000008");
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removes the active network and announces the change, so MainActivity sees no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(main).clickMenuItem(R.id.action_tos);
		assertEquals("Pengaksesan term of service gagal, silahkan periksa koneksi internet anda", ShadowToast.getTextOfLatestToast());
		// Without a connection the terms screen is not opened and only a toast is shown.
		assertNull(shadowOf(main).getNextStartedActivity());

		// Restores a connected Wi-Fi network, after which the same menu item opens TermOfService.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(main).clickMenuItem(R.id.action_tos);
		TermOfService tos = Robolectric.buildActivity(TermOfService.class, next(TermOfService.class)).setup().get();
		// the page its WebView opens is served (api.example is this machine: stubs/hosts)
		java.net.URL page = new java.net.URL(shadowOf((android.webkit.WebView) tos.findViewById(R.id.wv_tos)).getLastLoadedUrl());
		// Downloads the page the WebView last loaded and checks that its text contains the terms
		// heading.
		assertTrue(new java.util.Scanner(page.openStream(), "UTF-8").useDelimiter("\\A").next().contains("Syarat dan Ketentuan"));
		tos.findViewById(R.id.btn_back_tos).performClick();
		assertTrue(tos.isFinishing());
		// Back finishes TermOfService and returns to MainActivity.
		next(MainActivity.class);
	}

	// log out from the menu; the next customer on this phone is served as that customer
	@Test
	public void logOutClearsTheSession() throws Exception {
		MainActivity main = home("6281110000009");
		shadowOf(main).clickMenuItem(R.id.action_logout);
		next(LoginActivity.class);
		assertTrue(main.isFinishing());
		// Logging out clears both tokens, the name and the state.
		assertNull(LocalUser.getToken(app));
		assertNull(LocalUser.getRefreshToken(app));
		assertNull(LocalUser.getName(app));
		assertEquals("LOGGED_OUT", LocalUser.getState(app));

		// Signs up a second customer with a different name, so the profile reveals whose data is
		// shown.
		post("/api/signup/local/pin", "name", "Sari", "phone", "6281110000012", "email", "sari@example.com",
				"pin", "1234", "role", "CUSTOMER", "dev_os_type", "ANDROID");
		MainActivity second = logIn("081110000012", "1234");
		((TabLayout) second.findViewById(R.id.tabs)).getTabAt(2).select();
		View profile = fragment(second, ProfileFragment.class).getView();
		// Waits for any name and then demands Sari, so a stale Budi fails the assertion instead of
		// timing out.
		waitFor("profile shown", () -> !text(profile, R.id.fragment_profile_name).isEmpty());
		assertEquals("Sari", text(profile, R.id.fragment_profile_name));
	}

	// the same customer logged in elsewhere; this socket is refused when it next connects; logging in again works
	@Test
	public void loginElsewhereForcesLogOut() throws Exception {
		MainActivity main = home("6281110000010");
		// Logs the same phone in again directly at the backend, which makes the app's token stale.
		post("/api/auth/pin", "role", "CUSTOMER", "phone", "6281110000010", "pin", "1234");
		// Forces a reconnect with the stale token, which the backend refuses.
		dropConnection();
		waitFor("forced log-out", () -> "Akun anda digunakan di perangkat lain.".equals(ShadowToast.getTextOfLatestToast()));
		next(LoginActivity.class);
		assertNull(LocalUser.getToken(app));
		assertEquals("LOGGED_OUT", LocalUser.getState(app));
		// The forced log-out opens LoginActivity without finishing MainActivity.
		assertFalse(main.isFinishing());

		logIn("081110000010", "1234");
		waitFor("socket connected with the new token", () -> socket().connected());
		assertEquals("LOGGED_IN", LocalUser.getState(app));
	}

	// an expired token is refreshed once and the socket answers again
	@Test
	public void expiredTokenIsRefreshedAndTheSocketAnswersAgain() throws Exception {
		MainActivity main = home("6281110000011");
		String expired = LocalUser.getToken(app);
		// Backend endpoint that expires this phone's current token.
		post("/clock/expire-token", "phone", "6281110000011");
		// Baseline count of refresh requests; the test ends by checking that exactly one more was
		// made.
		long refreshes = backendLog("POST /api/auth/token/refresh ");
		dropConnection();
		// Reconnecting with the expired token triggers a refresh, which stores a new token.
		waitFor("token refreshed", () -> !expired.equals(LocalUser.getToken(app)));
		waitFor("socket connected again", () -> socket().connected());
		assertNotEquals(expired, LocalUser.getToken(app));
		assertEquals("LOGGED_IN", LocalUser.getState(app));

		View profile = fragment(main, ProfileFragment.class).getView();
		((TextView) profile.findViewById(R.id.fragment_profile_name)).setText("");
		// Unlike the global broadcast in profileTabShowsTheCustomer, an in-app broadcast is acted
		// on and asks for the profile again.
		android.support.v4.content.LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.prineria.calljack.REQUEST_CUSTOMER_PROFILE"));
		waitFor("profile answered", () -> "Budi".equals(text(profile, R.id.fragment_profile_name)));
		// The refresh happened exactly once, even though both a reconnect and a profile request
		// ran after the token expired.
		assertEquals(1, backendLog("POST /api/auth/token/refresh ") - refreshes);
	}

	// ---- helpers ----

	private static MainActivity home(String phone) throws Exception {
		// Returns the MainActivity that TestSupport.home builds for this phone.
		return TestSupport.home(phone).get();
	}

	/** LoginActivity: phone, PIN, "login"; then the home screen and the service that it starts. */
	private MainActivity logIn(String phone, String pin) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.custPhone, phone);
		type(login, R.id.custPin, pin);
		login.findViewById(R.id.btnLogHp).performClick();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup().get();
		// Without this the socket never connects, because it is the service started by
		// MainActivity that runs it.
		TestSupport.runServices();
		return main;
	}

	/**
	 * Creates a customer named Budi with PIN 1234 straight through the backend, skipping
	 * RegisterActivity; tests compare against these values.
	 */
	private static void signUp(String phone) throws Exception {
		post("/api/signup/local/pin", "name", "Budi", "phone", phone, "email", "budi@example.com",
				"pin", "1234", "role", "CUSTOMER", "dev_os_type", "ANDROID");
	}

	/**
	 * The app's single socket for this context, the same one the activities and service use.
	 */
	private Socket socket() {
		return SocketSingleton.get(app).getSocket();
	}

	/** The connection drops (as on a network change); socket.io reconnects by itself with the stored token. */
	private void dropConnection() throws Exception {
		// Reaches the Manager's private engine through reflection and closes it. An intentional
		// disconnect of the Socket itself would stop socket.io from reconnecting, so the engine is
		// closed instead.
		Field engine = Manager.class.getDeclaredField("engine");
		engine.setAccessible(true);
		((io.socket.engineio.client.Socket) engine.get(socket().io())).close();
	}

	/**
	 * Returns the first fragment of the given type held by MainActivity's fragment manager, or
	 * fails the test if there is none.
	 */
	private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) return type.cast(f);
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** How many lines of the stand-in's output start so. */
	private static long backendLog(String start) throws Exception {
		// Rereads the whole log on every call, so counts are cumulative and tests compare
		// differences.
		return java.nio.file.Files.readAllLines(java.nio.file.Paths.get("target", "backend.log")).stream()
				.filter(line -> line.startsWith(start)).count();
	}

	/**
	 * Sets the text directly without key events; the screens read it when their buttons are
	 * clicked.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Reads a TextView's text from an activity.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Same as above, for a view such as a fragment's root.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
