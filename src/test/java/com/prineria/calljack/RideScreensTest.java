/*
 * Exercises the screens reached after an order: the history list and its detail pages, the ojek
 * and courier payment summaries, the ojek waiting and trip screens with driver tracking, how bids
 * are de-duplicated by order, and how screens behave when left, returned to or logged out of. Most
 * tests open a screen directly with prepared extras through open, which registers it in screens so
 * that RideBase's teardown stops its timer. The END and BID strings are relaxed JSON read by Gson
 * into the app's response types and reused across tests. broadcast sends on the local broadcast
 * manager synchronously, so every registered receiver has run before the next assertion.
 */
package com.prineria.calljack;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;
import com.prineria.calljack.COURIER.CourierOrderActivity;
import com.prineria.calljack.COURIER.CourierPaymentActivity;
import com.prineria.calljack.COURIER.WaitForCourierActivity;
import com.prineria.calljack.OJEK.OjekOnTripActivity;
import com.prineria.calljack.OJEK.OjekOrderActivity;
import com.prineria.calljack.OJEK.OjekPaymentActivity;
import com.prineria.calljack.OJEK.WaitForDriverActivity;
import com.prineria.calljack.api.SocketSingleton;
import com.prineria.calljack.api.socketparams.OrderHistoryDetailOjekResponse;
import com.prineria.calljack.api.socketresponses.DriverEndMeterResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** History, payment summaries, the ojek waiting/trip screens, bid de-duplication. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RideBase.DeviceGeocoder.class)
public class RideScreensTest extends RideBase {

	/**
	 * The amounts show which field is used: payment screens print "Rp 12.500" from cust_charge,
	 * not cust_amount; waiting_time 125 s becomes 2 minutes 05 seconds and order_duration 600 s
	 * becomes 10 minutes 00 seconds.
	 */
	static final String END = "{order_id:'42', distance:'3003', waiting_time:'125', order_duration:'600', cust_amount:'8000',"
			+ " from_addr:'Jl. Sudirman', to_addr:'Monas', order_time:'1500000000', order_status:'selesai', payment_method:'C',"
			+ " cust_charge:'12500', driver_name:'Budi Santoso', driver_phone:'6281210000001', driver_photo:''}";

	<T extends Activity> T open(Class<T> type, Intent extras) {
		// The intent's component is set to the screen's class, and setup runs it through create,
		// start, resume and visible.
		org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(type, extras.setClass(context, type)).setup();
		T a = c.get();
		// Registered in screens so the teardown stops this screen's timer and tests can drive its
		// lifecycle through the controller.
		screens.put(a, c);
		ShadowLooper.idleMainLooper();
		return a;
	}

	@Test
	public void historyAndDetails() throws Exception {
		// Two orders are made and cancelled, a courier first and then an ojek, so the history ends
		// up with two rows.
		WaitForCourierActivity wait = waitingCourier("6281220000170");
		click(wait, R.id.activity_wait_for_driver_cancel_btn);
		CourierOrderActivity courier = next(wait, CourierOrderActivity.class);
		courier.onBackPressed();
		MainActivity main = next(courier, MainActivity.class);
		click(main, R.id.ojek_card);
		OjekOrderActivity ojek = next(main, OjekOrderActivity.class);
		pick(ojek, R.id.activity_ojek_service_from_lat, true, null);
		pick(ojek, R.id.activity_ojek_service_dest_lat, false, "Monas");
		click(ojek, R.id.order_ojek);
		// Here the waiting screen is reached with next rather than ordered, without checking that
		// only one screen started.
		wait = next(ojek, WaitForCourierActivity.class);
		String ojekId = orderId(wait);
		click(wait, R.id.activity_wait_for_driver_cancel_btn);
		ojek = next(wait, OjekOrderActivity.class);
		ojek.onBackPressed();
		main = next(ojek, MainActivity.class);

		ListView list = (ListView) main.findViewById(R.id.fragment_history_lv);
		TestSupport.waitFor("history", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// A list not yet measured and laid out has no child views, so getChildAt would return null
		// without these two calls.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 2000);
		TextView first = (TextView) list.getChildAt(0).findViewById(R.id.history_item_order_id);
		// The ojek order, made last, is in the first row.
		assertEquals(" : " + ojekId, first.getText().toString());
		assertEquals("dibatalkan oleh pelanggan", ((TextView) list.getChildAt(0).findViewById(R.id.history_item_status)).getText().toString());
		// The cancelled ojek row shows the same 8.000 Rupiah as the fare estimated for HOME to
		// Monas.
		assertEquals("Rp 8.000", ((TextView) list.getChildAt(0).findViewById(R.id.history_item_cost)).getText().toString());

		list.performItemClick(list.getChildAt(0), 0, 0);
		HistoryDetailOjek detail = next(main, HistoryDetailOjek.class);
		assertEquals(ojekId, text(detail, R.id.tv_detail_ojek_cust_order_id));
		// The detail's notes field shows the distance in whole kilometres.
		assertEquals("3Km", text(detail, R.id.tv_detail_ojek_cust_notes));
		// Closing the detail and restarting main, which next left in stopped, puts main back in
		// front before its list is used again.
		screens.get(detail).pause().stop().destroy();
		stopped.get(main).restart().resume();
		// The second row opens the courier detail rather than the ojek one.
		list.performItemClick(list.getChildAt(1), 1, 1);
		HistoryDetailCourier courierDetail = next(main, HistoryDetailCourier.class);
		assertEquals("Ani", text(courierDetail, R.id.tv_nama_tujuan));
		assertEquals("Dokumen", text(courierDetail, R.id.tv_nama_paket));
	}

	/** An empty distance or charge shows "-"; a distance shows whole km; a charge shows Rupiah. */
	@Test
	public void historyDetailFormatsDistanceAndCharge() {
		// The two format slots fill distance and then charge.
		String json = "{success:true, message:'OK', result:{order_id:'7', driver_name:'', from:'A', dest:'B', notes:'',"
				+ " distance:'%s', order_time:'1500000000', charge:'%s', order_status:'selesai'}}";
		Gson gson = new Gson();
		HistoryDetailOjek empty = open(HistoryDetailOjek.class, new Intent().putExtra("DETAIL_DATA_OJEK",
				gson.fromJson(String.format(json, "", ""), OrderHistoryDetailOjekResponse.class)));
		// An empty distance and an empty charge are both shown as "-".
		assertEquals("-", text(empty, R.id.tv_detail_ojek_cust_notes));
		assertEquals("-", text(empty, R.id.tv_detail_ojek_cust_biaya));
		HistoryDetailOjek full = open(HistoryDetailOjek.class, new Intent().putExtra("DETAIL_DATA_OJEK",
				gson.fromJson(String.format(json, "2750", "12500"), OrderHistoryDetailOjekResponse.class)));
		// 2750 m shows as 2Km, so the kilometres are cut down, not rounded up to 3.
		assertEquals("2Km", text(full, R.id.tv_detail_ojek_cust_notes));
		// 12500 shows with a dot as thousands separator.
		assertEquals("Rp 12.500", text(full, R.id.tv_detail_ojek_cust_biaya));
	}

	@Test
	public void paymentSummaries() {
		DriverEndMeterResponse end = new Gson().fromJson(END, DriverEndMeterResponse.class);
		OjekPaymentActivity ojek = open(OjekPaymentActivity.class, new Intent().putExtra("DRIVER_END_METER_RESPONSE", end));
		// Uses cust_charge from END, 12500.
		assertEquals("Rp 12.500", text(ojek, R.id.payment_activity_amount));
		assertEquals("Order - 42", text(ojek, R.id.payment_activity_order_number));
		assertEquals(": Jl. Sudirman", text(ojek, R.id.ojek_payment_origin_tv));
		assertEquals(": Monas", text(ojek, R.id.ojek_payment_destination_tv));
		// 125 s is 2 minutes and 5 seconds, the seconds padded to two digits.
		assertEquals(": 2 menit 05 detik", text(ojek, R.id.ojek_payment_waiting_time_tv));
		assertEquals(": 10 menit 00 detik", text(ojek, R.id.ojek_payment_trip_duration_tv));
		click(ojek, R.id.ojek_payment_activity_done_btn);
		// The ojek summary's done button leads home.
		assertEquals(MainActivity.class.getName(), shadowOf(ojek).getNextStartedActivity().getComponent().getClassName());

		CourierPaymentActivity courier = open(CourierPaymentActivity.class, new Intent().putExtra("DRIVER_END_METER_RESPONSE", end));
		assertEquals("Rp 12.500", text(courier, R.id.payment_activity_amount));
		assertEquals(": Monas", text(courier, R.id.courier_payment_destination_tv));
		assertEquals(": 2 menit 05 detik", text(courier, R.id.courier_payment_waiting_time_tv));
		click(courier, R.id.courier_payment_activity_done_btn);
		// The courier summary's done button leads to rating instead, passing on the same
		// end-of-trip response.
		Intent rating = shadowOf(courier).getNextStartedActivity();
		assertEquals(RatingFeedBackActivity.class.getName(), rating.getComponent().getClassName());
		assertEquals("6281210000001", ((DriverEndMeterResponse) rating.getSerializableExtra("DRIVER_END_METER_RESPONSE")).getDriver_phone());
		// "done" before the last order has come: the feedback is sent and the screen closes
		java.util.List<Intent> feedback = TestSupport.record("com.prineria.calljack.SEND_CUSTOMER_FEEDBACK");
		RatingFeedBackActivity rate = open(RatingFeedBackActivity.class, rating);
		click(rate, R.id.bt_done);
		assertEquals(1, feedback.size());
		// The one feedback broadcast is sent and the screen finishes in the same click.
		assertTrue(rate.isFinishing());
	}

	/** WaitForDriverActivity with the extras it reads: bid, accept (tracking starts), start meter -> OjekOnTripActivity, tracked, end meter -> rating. */
	@Test
	public void ojekWaitingAndTripScreens() throws Exception {
		String driver = "6281210000003";
		// The real ojek flow places the order; its waiting screen is then paused, stopped and
		// removed from screens so that WaitForDriverActivity can stand in for it.
		WaitForCourierActivity courierWait = waitingOjek("6281220000240");
		screens.remove(courierWait).pause().stop();
		// The waiting screen gets a copy of the same intent, so it reads the same ORDER_ID.
		WaitForDriverActivity wait = open(WaitForDriverActivity.class, new Intent(courierWait.getIntent()));
		String id = orderId(wait);
		// Tapping OK on the bid dialog accepts the driver.
		bid(id, driver).findViewById(R.id.dialog_ok_btn).performClick();
		assertEquals("Agus Wijaya", text(wait, R.id.activity_wait_for_driver_driver_name_tv));
		GoogleMap waitMap = ((WorkaroundMapFragment) wait.getSupportFragmentManager().findFragmentById(R.id.activity_wait_for_driver__map)).getMap();
		// The driver reports a position; the waiting screen only learns it when its timer next
		// asks.
		TestSupport.post("/driver/position", "driver_phone", driver, "lat", "-6.21", "lng", "106.81");
		// Tracking is timer-driven, so the wait may run three times as long.
		waitLong("driver tracked while waiting", () -> markerTitles(waitMap).contains("Agus Wijaya"));

		// Start is retried until the server reports success, which it only does once the
		// acceptance has reached it.
		TestSupport.waitFor("accepted", () -> driver("start", id, driver).getBoolean("success"));
		OjekOnTripActivity trip = next(wait, OjekOnTripActivity.class);
		assertEquals("Order - " + id, text(trip, R.id.activity_ojek_ontrip_order_number));
		GoogleMap map = ((com.google.android.gms.maps.SupportMapFragment) trip.getSupportFragmentManager().findFragmentById(R.id.activity_ojek_ontrip_map)).getMap();
		TestSupport.post("/driver/position", "driver_phone", driver, "lat", "-6.19", "lng", "106.82");
		// The trip map's camera must land exactly on the reported latitude.
		waitLong("driver tracked on trip", () -> map.getCameraPosition().target.latitude == -6.19);

		driver("end", id, driver);
		// Ending the trip opens rating, which names the accepted driver.
		RatingFeedBackActivity rating = next(trip, RatingFeedBackActivity.class);
		assertEquals("Agus Wijaya", text(rating, R.id.tv_driver_name));
	}

	/** The same order's bid delivered again raises no second dialog or notification; another order's bid does. */
	@Test
	public void bidsAreDeduplicatedByOrder() throws Exception {
		home("6281220000250");
		// The latest order type is set to "O" before any bid arrives, and the bid is fed straight
		// to the socket's first "order bid" listener.
		com.prineria.calljack.Utils.OrderUtil.setLatestOrderType(context, "O");
		io.socket.emitter.Emitter.Listener bid = SocketSingleton.get(context).getSocket().listeners("order bid").get(0);
		// The body is END's fields with a driver rating and order id 9001 added.
		JSONObject body = new JSONObject(new Gson().toJson(new Gson().fromJson(END, DriverEndMeterResponse.class)))
				.put("driver_star", "4.5").put("order_id", "9001");
		bid.call(new JSONObject().put("header", new JSONObject().put("id", 1)).put("body", body).toString());
		// A second message for the same order, differing only in header id, must not raise another
		// bid.
		bid.call(new JSONObject().put("header", new JSONObject().put("id", 2)).put("body", body).toString());
		assertEquals(1, bids());
		// put changes body in place, so the third message carries order 9002, a new order.
		bid.call(new JSONObject().put("header", new JSONObject().put("id", 3)).put("body", body.put("order_id", "9002")).toString());
		assertEquals(2, bids());
	}

	/**
	 * Collects CUSTOMER_RECEIVE_BID broadcasts from the start of each test.
	 */
	final java.util.List<Intent> bidsSent = TestSupport.record("com.prineria.calljack.CUSTOMER_RECEIVE_BID");

	/**
	 * Delivers what is queued on the main thread before counting.
	 */
	int bids() {
		ShadowLooper.idleMainLooper();
		return bidsSent.size();
	}

	/**
	 * order_id 77 matches the ORDER_ID given to the waiting screen in accepted.
	 */
	static final String BID = "{order_id:'77', driver_name:'Budi Santoso', driver_phone:'6281210000001', driver_photo_path:'',"
			+ " driver_vehicle_plate:'B 1234 XY', driver_vehicle_brand:'Honda', driver_vehicle_model:'Beat', driver_star:'4.5',"
			+ " driver_lat:'-6.21', driver_lng:'106.81'}";

	/**
	 * The synchronous send runs every receiver before returning.
	 */
	void broadcast(String action, String key, java.io.Serializable value) {
		android.support.v4.content.LocalBroadcastManager.getInstance(context)
				.sendBroadcastSync(new Intent("com.prineria.calljack." + action).putExtra(key, value));
	}

	/** The ojek waiting screen, opened with the extras it reads, shows a bid; OK accepts it. */
	WaitForDriverActivity accepted(com.prineria.calljack.api.socketresponses.BidListenerResponse bid) {
		// ORIGIN "OJEKORDER" and ORDER_ID "77" are the extras this screen reads; 77 matches BID's
		// order id.
		WaitForDriverActivity wait = open(WaitForDriverActivity.class, new Intent().putExtra("ORDER_ID", "77").putExtra("ORIGIN", "OJEKORDER"));
		broadcast("CUSTOMER_RECEIVE_BID", "BID_ORDER_RESPONSE", bid);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
		return wait;
	}

	/** No device location known: a destination is picked, a bid accepted (the driver's marker under his name); a driver position before the trip map is ready; a position is shown at once. */
	@Test
	public void ojekScreensWithoutLocationOrMap() throws Exception {
		// The form is opened from an empty intent, with no order parameter, and only a destination
		// is chosen.
		OjekOrderActivity form = open(OjekOrderActivity.class, new Intent());
		form.findViewById(R.id.activity_ojek_service_dest_lat).performClick();
		// The picker's result is fed back directly, with the three extras the pickers return.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
				.putExtra("CHOOSEN_DEST_LAT", MONAS_LAT).putExtra("CHOOSEN_DEST_LNG", MONAS_LNG).putExtra("CHOOSEN_ADD", "Monas"));
		assertEquals("Monas", text(form, R.id.activity_ojek_service_dest_lat));

		com.prineria.calljack.api.socketresponses.BidListenerResponse bid = new Gson().fromJson(BID, com.prineria.calljack.api.socketresponses.BidListenerResponse.class);
		WaitForDriverActivity wait = accepted(bid);
		GoogleMap waitMap = ((WorkaroundMapFragment) wait.getSupportFragmentManager().findFragmentById(R.id.activity_wait_for_driver__map)).getMap();
		// After the acceptance, the waiting map holds one marker, titled with the driver's name.
		assertEquals(java.util.Collections.singletonList("Budi Santoso"), markerTitles(waitMap));

		// The trip screen is created, started and resumed but never made visible, so its map is
		// not ready yet.
		org.robolectric.android.controller.ActivityController<OjekOnTripActivity> c = Robolectric.buildActivity(OjekOnTripActivity.class,
				new Intent(context, OjekOnTripActivity.class).putExtra("BID_ORDER_RESPONSE", bid)).create().start().resume();
		screens.put(c.get(), c);
		com.prineria.calljack.api.restresponse.DriverLastPositionResult position =
				new com.prineria.calljack.api.restresponse.DriverLastPositionResult(DRIVER, "1", "-6.19", "106.82", "0", "0", "0", "0");
		// This position arrives before the trip map is ready.
		broadcast("DRIVER_LAST_POSITION_RESULT", "DRIVER_LAST_POSITION_RESULT", position);
		ShadowLooper.idleMainLooper();
		GoogleMap tripMap = ((com.google.android.gms.maps.SupportMapFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.activity_ojek_ontrip_map)).getMap();
		// The second delivery is timed, since the synchronous send runs every receiver on this
		// thread.
		long start = System.currentTimeMillis();
		broadcast("DRIVER_LAST_POSITION_RESULT", "DRIVER_LAST_POSITION_RESULT", position);
		long held = System.currentTimeMillis() - start;
		assertEquals(-6.19, tripMap.getCameraPosition().target.latitude, 1e-9);
		// Both screens receiving the position must give the thread back within a second.
		org.junit.Assert.assertTrue("the two screens held the main thread " + held + " ms", held < 1000);
	}

	/** The waiting and trip screens left and returned to go on tracking the driver; the payment screen left behind ignores a log-out. */
	@Test
	public void ojekScreensLeftAndReturnedTo() throws Exception {
		// Collects the tracking requests the screens send to the service.
		java.util.List<Intent> tracking = TestSupport.record("com.prineria.calljack.REQUEST_DRIVER_TRACKING_TO_SERVICE");
		com.prineria.calljack.api.socketresponses.BidListenerResponse bid = new Gson().fromJson(BID, com.prineria.calljack.api.socketresponses.BidListenerResponse.class);
		WaitForDriverActivity wait = accepted(bid);
		for (int i = 0; i < 2; i++) {
			// The first pass uses the waiting screen; the second opens a trip screen for the same
			// bid.
			Activity screen = i == 0 ? wait : open(OjekOnTripActivity.class, new Intent().putExtra("BID_ORDER_RESPONSE", bid));
			screens.get(screen).pause().stop();
			// While stopped, the screen waits 1.5 s; idling then delivers what is queued, and the
			// list is cleared so only requests after the return count.
			Thread.sleep(1500);
			ShadowLooper.idleMainLooper();
			tracking.clear();
			screens.get(screen).restart().resume();
			TestSupport.waitFor(screen.getClass().getSimpleName() + " tracking again", () -> !tracking.isEmpty());
			// Each screen is stopped again when its pass ends.
			screens.get(screen).pause().stop();
		}

		OjekPaymentActivity payment = open(OjekPaymentActivity.class, new Intent().putExtra("DRIVER_END_METER_RESPONSE",
				new Gson().fromJson(END, DriverEndMeterResponse.class)));
		// While the payment screen is stopped, a log-out starts nothing.
		screens.get(payment).pause().stop();
		broadcast("LOGOUT", "none", "");
		assertEquals(null, shadowOf(payment).getNextStartedActivity());
		screens.get(payment).restart().resume();
		broadcast("LOGOUT", "none", "");
		// Once resumed, the same log-out opens the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
	}

	/** The courier payment summary goes to login on a forced log-out while it is shown, once, and not while it is paused. */
	@Test
	public void courierPaymentLogoutWhileShown() {
		CourierPaymentActivity courier = open(CourierPaymentActivity.class,
				new Intent().putExtra("DRIVER_END_METER_RESPONSE", new Gson().fromJson(END, DriverEndMeterResponse.class)));
		// Only paused this time, not stopped.
		screens.get(courier).pause();
		broadcast("LOGOUT", "none", "");
		org.junit.Assert.assertNull(shadowOf(courier).getNextStartedActivity());
		screens.get(courier).resume();
		broadcast("LOGOUT", "none", "");
		assertEquals(LoginActivity.class.getName(), shadowOf(courier).getNextStartedActivity().getComponent().getClassName());
		// A single log-out while shown starts exactly one login screen.
		org.junit.Assert.assertNull(shadowOf(courier).getNextStartedActivity());
	}
}
