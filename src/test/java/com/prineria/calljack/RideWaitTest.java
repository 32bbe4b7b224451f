/*
 * Drives the customer app at its order-waiting stage against a running backend. Each test reaches
 * a waiting screen through inherited helpers, then plays the driver's side by posting to the
 * backend or answering bids, and checks which screen starts next and what it shows. Open screens
 * live in the shared `screens` map of controllers and move to `stopped` when closed. `next` waits
 * for the next started activity of a class. Replies from other threads are delivered by idling the
 * main looper, mostly inside TestSupport.waitFor polls. Some tests reopen the app through
 * MainActivity while the one SocketService keeps running.
 */
package com.prineria.calljack;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.prineria.calljack.COURIER.CourierOnTripActivity;
import com.prineria.calljack.COURIER.CourierOrderActivity;
import com.prineria.calljack.COURIER.WaitForCourierActivity;
import com.prineria.calljack.OJEK.OjekOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waiting for a driver, riding along, rating the driver, resuming an unfinished order. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RideBase.DeviceGeocoder.class)
public class RideWaitTest extends RideBase {

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView.
	 */
	static String dialogText(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Courier order; the screen is in the background when the bid comes: its notification opens the bid dialog; reject refills the form. */
	@Test
	public void bidNotificationThenReject() throws Exception {
		WaitForCourierActivity wait = waitingCourier("6281220000131");
		ActivityController<?> screen = screens.get(wait);
		// The screen must be stopped before the bid is posted, so the app raises a notification
		// instead of showing the dialog in place.
		screen.pause().stop();
		TestSupport.post("/driver/bid", "order_id", orderId(wait), "driver_phone", "6281210000002");
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The bid arrives on a network thread, so waitFor idles the looper every 25 ms for up to
		// 15 s until notification id 1 exists.
		TestSupport.waitFor("notification", () -> shadowOf(nm).getNotification(1) != null);
		Notification n = shadowOf(nm).getNotification(1);
		// The saved intent of the content PendingIntent is what a tap would deliver; its component
		// must be the waiting screen.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(WaitForCourierActivity.class.getName(), tap.getComponent().getClassName());

		// Restart, newIntent and resume replay on the existing instance what a tap does, and
		// idling lets the dialog show.
		screen.restart().newIntent(tap).resume();
		ShadowLooper.idleMainLooper();
		Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("Order - " + orderId(wait), dialogText(d, R.id.dialog_orderID));
		assertEquals("Siti Rahayu", dialogText(d, R.id.dialog_driverName));
		assertEquals("B 6671 PLQ - Yamaha Mio M3", dialogText(d, R.id.dialog_driverDetail));
		// Only a lower bound is checked, not the exact star value.
		assertTrue(((RatingBar) d.findViewById(R.id.dialog_driverRating)).getRating() > 4);

		// Rejecting the bid must start CourierOrderActivity with the earlier entries still in
		// place.
		d.findViewById(R.id.dialog_cancelBtn).performClick();
		CourierOrderActivity form = next(wait, CourierOrderActivity.class);
		assertEquals("Ani", text(form, R.id.activity_courier_order_receiver));
		assertEquals("Dokumen", text(form, R.id.activity_courier_order_stuff));
		// This address text comes from the DeviceGeocoder shadow set in @Config.
		assertEquals("Jl. -6.1754,106.8272, Jakarta", text(form, R.id.activity_courier_order_dest_lat));
	}

	/** Cancel, canceled by the system, by the driver, customer not found: each goes back to the filled form. */
	@Test
	public void waitingEndsBackAtTheForm() throws Exception {
		// The four endings run in sequence for one customer, and each re-orders from the refilled
		// form.
		WaitForCourierActivity wait = waitingOjek("6281220000132");
		click(wait, R.id.activity_wait_for_driver_cancel_btn);
		OjekOrderActivity ojek = next(wait, OjekOrderActivity.class);
		assertEquals("Jl. -6.1754,106.8272, Jakarta", text(ojek, R.id.activity_ojek_service_dest_lat));

		// the stand-in's bid timer (BID_TIMEOUT_MS, 2 minutes) is what sends this; the test does not wait for it
		click(ojek, R.id.order_ojek);
		wait = next(ojek, WaitForCourierActivity.class);
		// Sent straight into the app's in-process broadcast channel, so the backend timer plays no
		// part; idling then shows the alert.
		android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.prineria.calljack.CANCELEDBYSYSTEM"));
		ShadowLooper.idleMainLooper();
		((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
		// Lets the neutral button's work, which starts the form, run before next looks for it.
		ShadowLooper.idleMainLooper();
		ojek = next(wait, OjekOrderActivity.class);

		click(ojek, R.id.order_ojek);
		wait = next(ojek, WaitForCourierActivity.class);
		// bid returns the bid dialog, and its OK button accepts the driver.
		bid(orderId(wait), DRIVER).findViewById(R.id.dialog_ok_btn).performClick();
		String id = orderId(wait);
		// The driver call repeats on each poll until the backend reports success, which covers the
		// time the acceptance takes to reach it.
		TestSupport.waitFor("accepted", () -> driver("notfound", id, DRIVER).getBoolean("success"));
		ojek = next(wait, OjekOrderActivity.class);
		assertEquals("Driver tidak menemukan anda dilokasi penjemputan.", ShadowToast.getTextOfLatestToast());

		click(ojek, R.id.order_ojek);
		wait = next(ojek, WaitForCourierActivity.class);
		// This bid is never accepted: the driver cancels while the dialog is still open.
		bid(orderId(wait), DRIVER);
		driver("cancel", orderId(wait), DRIVER);
		ojek = next(wait, OjekOrderActivity.class);
		assertEquals("Driver telah membatalkan untuk mengambil order anda, silahkan order ulang.", ShadowToast.getTextOfLatestToast());
		// After three round trips the pickup field still holds the device location that was set
		// when the app was opened.
		assertEquals("Jl. -6.2000,106.8160, Jakarta", text(ojek, R.id.activity_ojek_service_from_lat));
	}

	/** Accept -> driver on the screen; start meter -> on trip, tracked; end meter -> rating; done -> feedback and the ojek form. */
	@Test
	public void acceptRideAlongAndRate() throws Exception {
		String driver = "6281210000004";
		WaitForCourierActivity wait = waitingOjek("6281220000133");
		String id = orderId(wait);
		Dialog d = bid(id, driver);
		d.findViewById(R.id.dialog_ok_btn).performClick();
		// Acceptance fills the driver's details into the same waiting screen; no new screen is
		// started.
		assertEquals("Rudi Hartono", text(wait, R.id.activity_wait_for_driver_driver_name_tv));
		assertEquals("B 2987 UFA-Suzuki Nex", text(wait, R.id.activity_wait_for_driver_vehicle_detail));

		// Starting the meter repeats until success, then the app must open the trip screen.
		TestSupport.waitFor("accepted", () -> driver("start", id, driver).getBoolean("success"));
		CourierOnTripActivity trip = next(wait, CourierOnTripActivity.class);
		assertEquals("Order - " + id, text(trip, R.id.activity_courier_ontrip_order_number));
		TestSupport.post("/driver/position", "driver_phone", driver, "lat", "-6.19", "lng", "106.82");
		GoogleMap map = ((com.google.android.gms.maps.SupportMapFragment) trip.getSupportFragmentManager().findFragmentById(R.id.activity_courier_ontrip_map)).getMap();
		// Exact equality means the camera must be centred on the posted driver position, not just
		// moved near it.
		waitLong("driver tracked", () -> map.getCameraPosition().target.latitude == -6.19);

		driver("end", id, driver);
		RatingFeedBackActivity rating = next(trip, RatingFeedBackActivity.class);
		// The rating screen fills in asynchronously; waiting for the "#"-prefixed order id comes
		// first, so the other fields are read after it.
		TestSupport.waitFor("last order", () -> text(rating, R.id.tv_order_id).equals("#" + id));
		assertEquals("Rudi Hartono", text(rating, R.id.tv_driver_name));
		assertEquals("Cash", text(rating, R.id.tv_metode_pembayaran));
		assertEquals("Rp 8.000", text(rating, R.id.tv_biaya_total));
		((RatingBar) rating.findViewById(R.id.rb_driver)).setRating(2);
		click(rating, R.id.bt_done);
		next(rating, OjekOrderActivity.class);
		// Feedback success is seen only through the service's log line for the ACK, which must
		// carry "success":true.
		TestSupport.waitFor("feedback ack", () -> ShadowLog.getLogsForTag(".SockerService").stream()
				.anyMatch(l -> l.msg.startsWith("emitSendCustomerFeedBack() ACK") && l.msg.contains("\"success\":true")));
	}

	/** Opening the app (the service still running) with an order searching for a driver, then on the way, resumes the waiting screen, then the trip screen. */
	@Test
	public void resumeAnUnfinishedOrder() throws Exception {
		WaitForCourierActivity wait = waitingOjek("6281220000160");
		String id = orderId(wait);
		// MainActivity must find the order still searching and start the waiting screen, whose
		// order number ends with the same id.
		WaitForCourierActivity resumed = next(reopen(), WaitForCourierActivity.class);
		assertTrue(text(resumed, R.id.activity_wait_for_driver_order_number).endsWith(id));

		bid(id, DRIVER).findViewById(R.id.dialog_ok_btn).performClick();
		TestSupport.waitFor("accepted", () -> driver("start", id, DRIVER).getBoolean("success"));
		next(resumed, CourierOnTripActivity.class);
		Thread.sleep(1500); // the user opens the app again a little later: replies still on their way come first
		ShadowLooper.idleMainLooper();
		// A second reopen after the trip started must land on the trip screen, not the waiting
		// one.
		CourierOnTripActivity trip = next(reopen(), CourierOnTripActivity.class);
		assertEquals("Order - " + id, text(trip, R.id.activity_courier_ontrip_order_number));
		assertEquals("Budi Santoso", text(trip, R.id.activity_courier_ontrip_driver_name_tv));
	}

	/** The user leaves the app and opens it again; the service goes on running. */
	MainActivity reopen() throws Exception {
		// Every open screen goes through pause, stop and destroy, as when the user leaves the app.
		for (ActivityController<?> c : screens.values()) c.pause().stop().destroy();
		// The controllers move to `stopped` and `screens` is emptied, so later lookups see only
		// screens opened from here on.
		stopped.putAll(screens);
		screens.clear();
		ActivityController<MainActivity> c = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
		// Any startService call MainActivity made reaches the SocketService instance already held,
		// not a new one.
		TestSupport.runServices();
		screens.put(c.get(), c);
		return c.get();
	}

	/** WaitForCourierActivity as MainActivity opens it for an accepted courier order waiting for pickup: the driver is on the map. */
	@Test
	public void resumeAnOrderWaitingForPickup() throws Exception {
		// Single quotes and unquoted keys parse because Gson reads leniently; the same text feeds
		// both extras.
		String order = "{order_id:'77', order_type:'P', order_status:'menunggu penjemputan', bid_driver_id:'1', order_time:'1500000000',"
				+ " from_lat:'-6.2', from_lng:'106.816', to_lat:'-6.1754', to_lng:'106.8272', driver_name:'Budi Santoso', driver_star:'4.8',"
				+ " driver_lat:'-6.2001', driver_lng:'106.8167', payment_method:'C'}";
		com.google.gson.Gson gson = new com.google.gson.Gson();
		// Only the bid copy gets an empty driver_photo_path, inserted by a string replace before
		// driver_star.
		Intent intent = new Intent(context, WaitForCourierActivity.class)
				.putExtra("DATA_BID", gson.fromJson(order.replace("driver_star", "driver_photo_path:'', driver_star"), com.prineria.calljack.api.socketresponses.BidListenerResponse.class))
				.putExtra("DATA_LAST_ORDER", gson.fromJson(order, com.prineria.calljack.api.restresponse.LastPositionResult.class));
		// Built directly with the extras MainActivity would pass, without going through
		// MainActivity.
		ActivityController<WaitForCourierActivity> c = org.robolectric.Robolectric.buildActivity(WaitForCourierActivity.class, intent).setup();
		screens.put(c.get(), c);
		ShadowLooper.idleMainLooper();
		// The waiting screen's map fragment is WorkaroundMapFragment, unlike the trip screen's
		// SupportMapFragment.
		GoogleMap map = ((WorkaroundMapFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.activity_wait_for_driver__map)).getMap();
		assertEquals("Budi Santoso", text(c.get(), R.id.activity_wait_for_driver_driver_name_tv));
		// containsAll allows other markers on the map as well.
		assertTrue(markerTitles(map).containsAll(java.util.Arrays.asList("DRIVER", "From Location", "Destination")));
	}

	/** The user turns the device's location off and comes back to the waiting screen, then accepts a bid: the driver is shown. */
	@Test
	public void acceptWithoutAKnownLocation() throws Exception {
		WaitForCourierActivity wait = waitingCourier("6281220002802");
		locationOff();
		// A full stop and resume, so the screen comes back with no known location before the bid
		// arrives.
		screens.get(wait).pause().stop().restart().resume();
		ShadowLooper.idleMainLooper();
		bid(orderId(wait), DRIVER).findViewById(R.id.dialog_ok_btn).performClick();
		assertEquals("Budi Santoso", text(wait, R.id.activity_wait_for_driver_driver_name_tv));
	}

	/** The trip screen opened with the device's location off; a driver position is shown without holding the screen; a closed trip screen asks for no more positions. */
	@Test
	public void tripWithoutAKnownLocation() throws Exception {
		String driver = "6281210000005";
		WaitForCourierActivity wait = waitingCourier("6281220002803");
		String id = orderId(wait);
		bid(id, driver).findViewById(R.id.dialog_ok_btn).performClick();
		locationOff();
		TestSupport.waitFor("accepted", () -> driver("start", id, driver).getBoolean("success"));
		CourierOnTripActivity trip = next(wait, CourierOnTripActivity.class);
		assertEquals("Dewi Lestari", text(trip, R.id.activity_courier_ontrip_driver_name_tv));

		// destroy returns the controller, so it moves from `screens` to `stopped` in one step.
		stopped.put(trip, screens.remove(trip).pause().stop().destroy());
		// Recording starts only after the trip screen is closed, so only later tracking requests
		// are counted.
		java.util.List<Intent> tracking = TestSupport.record("com.prineria.calljack.REQUEST_DRIVER_TRACKING_TO_SERVICE");
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		// None may come within 1.5 s once the screen is gone.
		assertEquals(0, tracking.size());

		trip = next(reopen(), CourierOnTripActivity.class);
		GoogleMap map = ((com.google.android.gms.maps.SupportMapFragment) trip.getSupportFragmentManager().findFragmentById(R.id.activity_courier_ontrip_map)).getMap();
		TestSupport.post("/driver/position", "driver_phone", driver, "lat", "-6.31", "lng", "106.9"); // away from the other tests' customers
		// The longest single looper pass, in milliseconds.
		long longest = 0;
		// Polls every 25 ms for up to 15 s until the camera reaches the posted latitude, timing
		// each idle pass.
		for (long end = System.currentTimeMillis() + 15000; map.getCameraPosition().target.latitude != -6.31 && System.currentTimeMillis() < end; Thread.sleep(25)) {
			long start = System.currentTimeMillis();
			ShadowLooper.idleMainLooper();
			longest = Math.max(longest, System.currentTimeMillis() - start);
		}
		assertEquals(-6.31, map.getCameraPosition().target.latitude, 0);
		// A pass of 1000 ms or more means the main thread was blocked while showing the position.
		assertTrue("the screen was held " + longest + " ms", longest < 1000);
		driver("end", id, driver);
	}

	/**
	 * Clears only the GPS provider's last known location; other providers are left as they are.
	 */
	void locationOff() {
		shadowOf((android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, null);
	}
}
