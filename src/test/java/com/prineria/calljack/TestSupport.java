package com.prineria.calljack;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.prineria.calljack.api.SocketSingleton;
import com.prineria.calljack.api.localuser.LocalUser;
import com.prineria.calljack.service.SocketService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared test helpers: the app opened as the host opens it, waiting on its async work, and the backend stand-in's own HTTP side. */
public final class TestSupport {

	private static final String BACKEND = "http://127.0.0.1:3000";
	/** The one SocketService of this process, as the host keeps it. */
	private static ServiceController<SocketService> service;
	private static int startId;

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds (network replies arrive on other threads). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(25);
		}
		fail("timed out waiting for " + what);
	}

	/** Form POST to the backend stand-in (REST under /api, driver side under /driver). */
	public static JSONObject post(String path, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			if (body.length() > 0) body.append('&');
			body.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(BACKEND + path).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
		return new JSONObject(bytes.toString("UTF-8"));
	}

	/** The last SMS code the stand-in "sent" to this phone (it prints them on its output). */
	public static String smsCode(String phone) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("target", "backend.log"));
		Pattern sms = Pattern.compile("SMS to " + Pattern.quote(phone) + ": (\\d+)");
		for (int i = lines.size() - 1; i >= 0; i--) {
			Matcher matcher = sms.matcher(lines.get(i));
			if (matcher.find()) return matcher.group(1);
		}
		throw new AssertionError("no SMS sent to " + phone);
	}

	/** Makes a customer on the stand-in and stores its session the way LoginActivity does after a PIN login. */
	public static void loggedInCustomer(String phone) throws Exception {
		post("/api/signup/local/pin", "name", "Budi", "phone", phone, "email", "budi@example.com",
				"pin", "1234", "role", "CUSTOMER", "dev_os_type", "ANDROID");
		JSONObject result = post("/api/auth/pin", "role", "CUSTOMER", "phone", phone, "pin", "1234")
				.getJSONObject("result");
		Context context = RuntimeEnvironment.getApplication();
		LocalUser.setPhoneNumber(context, phone);
		LocalUser.setState(context, "LOGGED_IN");
		LocalUser.saveToken(context, result.getString("access_token"), result.getString("refresh_token"));
		LocalUser.setName(context, result.getString("cust_name"));
		LocalUser.setEmail(context, result.getString("cust_email"));
	}

	/** A device location, as a user's phone would report it. */
	public static void deviceAt(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** Each startService the app made since reaches onStartCommand of the one SocketService, as on a device. */
	public static void runServices() {
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (service == null) service = Robolectric.buildService(SocketService.class, intent).create();
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	/** A customer just logged in (LoginActivity starts the service, then home), the device in central Jakarta and online. */
	public static ActivityController<MainActivity> home(String phone) throws Exception {
		loggedInCustomer(phone);
		deviceAt(-6.2, 106.816);
		Context context = RuntimeEnvironment.getApplication();
		context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		context.startService(new Intent(context, SocketService.class));
		runServices();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		runServices();
		waitFor("socket connected", () -> SocketSingleton.get(context).getSocket().connected());
		return main;
	}

	/** The next screen the app started of that kind (others it started meanwhile are passed over). */
	public static Intent next(Class<? extends Activity> screen) throws Exception {
		Intent[] started = new Intent[1];
		waitFor(screen.getSimpleName() + " started", () -> {
			for (Intent i; started[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) started[0] = i;
			}
			return started[0] != null;
		});
		return started[0];
	}

	/** The markers on a map (the stand-in map keeps them). */
	@SuppressWarnings("unchecked")
	public static List<Marker> markers(GoogleMap map) throws Exception {
		Field field = GoogleMap.class.getDeclaredField("markers");
		field.setAccessible(true);
		return (List<Marker>) field.get(map);
	}

	/** Ends a trip or waiting screen's tracking timer, which runs until the screen stops or is destroyed: a screen the test leaves open would keep it after the test. */
	public static void stopTimer(Activity screen) throws Exception {
		try {
			Field timer = screen.getClass().getDeclaredField("timer");
			timer.setAccessible(true);
			if (timer.get(screen) != null) ((java.util.Timer) timer.get(screen)).cancel();
		} catch (NoSuchFieldException e) {
			// not a tracking screen
		}
	}

	/** The app keeps one socket, one service and one LocalBroadcastManager per process; each test is a new process start, so drop the old ones. */
	public static void closeSocket() throws Exception {
		service = null;
		Field instance = SocketSingleton.class.getDeclaredField("instance");
		instance.setAccessible(true);
		SocketSingleton singleton = (SocketSingleton) instance.get(null);
		if (singleton != null) {
			singleton.getSocket().off();
			singleton.getSocket().disconnect();
		}
		instance.set(null, null);
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
	}

	/** Records the app's own broadcasts of these actions from now on (they stay in the app, through LocalBroadcastManager). */
	public static List<Intent> record(String... actions) {
		List<Intent> sent = new java.util.ArrayList<>();
		IntentFilter filter = new IntentFilter();
		for (String action : actions) filter.addAction(action);
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent.add(intent);
			}
		}, filter);
		return sent;
	}
}
