/*
 * Drives the ojek and courier order forms through the app's own screens, from the home cards and
 * the two place pickers to the waiting screen, and checks each form's field and time checks on a
 * form opened directly with a prepared order parameter. The device geocoder shadow from RideBase
 * answers every lookup, so each expected address is its address line for the point, printed to
 * four decimals, followed by its locality. Orders are counted through the broadcasts recorded in
 * the broadcasts field, which starts listening when the test instance is built, before any screen
 * opens.
 */
package com.prineria.calljack;

import com.google.android.gms.maps.GoogleMap;
import com.prineria.calljack.COURIER.WaitForCourierActivity;
import com.prineria.calljack.OJEK.OjekOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ordering an ojek and a courier from the home screen, with the two place pickers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RideBase.DeviceGeocoder.class)
public class RideOrderTest extends RideBase {

	@Test
	public void orderAnOjek() throws Exception {
		MainActivity main = home("6281220000010");
		click(main, R.id.ojek_card);
		OjekOrderActivity form = next(main, OjekOrderActivity.class);
		GoogleMap map = ((WorkaroundMapFragment) form.getSupportFragmentManager().findFragmentById(R.id.ojek_service_activity_map)).getMap();
		// The form is used only once its map holds four markers, so the later clicks act on a
		// loaded form.
		TestSupport.waitFor("nearby drivers", () -> markerTitles(map).size() == 4);

		// With no destination chosen yet, ordering is refused with a toast and no waiting screen
		// starts.
		click(form, R.id.order_ojek);
		assertEquals("Anda belum mengisi lokasi tujuan.", ShadowToast.getTextOfLatestToast());

		pick(form, R.id.activity_ojek_service_from_lat, true, null);
		pick(form, R.id.activity_ojek_service_dest_lat, false, "Monas");
		// HOME_LAT and HOME_LNG, -6.2 and 106.816, print as -6.2000 and 106.8160; this is the
		// point "my location" resolves to.
		assertEquals("Jl. -6.2000,106.8160, Jakarta", text(form, R.id.activity_ojek_service_from_lat));
		assertEquals("Jl. -6.1754,106.8272, Jakarta", text(form, R.id.activity_ojek_service_dest_lat));
		// The estimate arrives after the pickers return, so the test waits for the "Rp " text
		// before reading either estimate field.
		TestSupport.waitFor("fare estimate", () -> text(form, R.id.ojek_service_activity_est_fare).startsWith("Rp "));
		assertEquals("(3.003 Km)", text(form, R.id.ojek_service_activity_est_distance));
		assertEquals("Rp 8.000", text(form, R.id.ojek_service_activity_est_fare));

		click(form, R.id.order_ojek);
		WaitForCourierActivity wait = ordered(form);
		// The id is read from the intent the form used to start the waiting screen, and the screen
		// shows it at the end of its order number.
		String id = wait.getIntent().getStringExtra("ORDER_ID");
		assertNotNull(id);
		assertTrue(text(wait, R.id.activity_wait_for_driver_order_number).endsWith(id));
	}

	/** Both pickers: "choose" before the map is ready does nothing; the camera centre is geocoded into the address, off the main thread (a slow
	 *  geocoder leaves the screen free); the autocomplete, searching inside Indonesia, moves the camera; "my location"; "choose" returns point and text. */
	@Test
	public void pickAPlace() throws Exception {
		// Both pickers start from this device location, which is why the first address awaited is
		// the one for HOME.
		TestSupport.deviceAt(HOME_LAT, HOME_LNG);
		// Both picker classes go through the same steps with the same view ids, so one loop covers
		// them.
		for (Class<? extends android.app.Activity> type : java.util.Arrays.asList(ChooseOrderDestinationLocationActivity.class, ChooseOriginDestinationLocationActivity.class)) {
			// The screen is created and resumed but not yet made visible, so its map is not ready
			// when "choose" is tapped.
			org.robolectric.android.controller.ActivityController<? extends android.app.Activity> shown = org.robolectric.Robolectric.buildActivity(type).create().start().postCreate(null).resume();
			android.app.Activity picker = shown.get();
			picker.findViewById(R.id.activity_choose_order_destination_location_choose_this_location_btn).performClick();
			// The early tap must leave the picker open; with no map position there is nothing to
			// return.
			assertFalse(picker.isFinishing());
			// Making the screen visible lets the map come up, and only then is its centre
			// geocoded.
			shown.visible();
			TestSupport.waitFor("address", () -> text(picker, R.id.txtAddress).equals("Jl. -6.2000,106.8160, Jakarta"));
			android.widget.TextView box = (android.widget.TextView) picker.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment).getView();
			box.setText("Monas");
			box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
			TestSupport.waitFor("address of Monas", () -> text(picker, R.id.txtAddress).equals("Jl. -6.1754,106.8272, Jakarta"));
			// With the latch set, the shadow's point lookup blocks for up to 3 s until released.
			DeviceGeocoder.held = new java.util.concurrent.CountDownLatch(1);
			click(picker, R.id.btnMyLocation);
			// The click has already returned while the lookup still waits, so the old Monas
			// address must still be shown: the geocoding runs off the main thread.
			assertEquals("Jl. -6.1754,106.8272, Jakarta", text(picker, R.id.txtAddress));
			// Releasing the latch lets the held lookup for HOME finish and update the address.
			DeviceGeocoder.held.countDown();
			TestSupport.waitFor("address again", () -> text(picker, R.id.txtAddress).equals("Jl. -6.2000,106.8160, Jakarta"));
			click(picker, R.id.activity_choose_order_destination_location_choose_this_location_btn);
			android.content.Intent result = shadowOf(picker).getResultIntent();
			// The defaults of 0 cannot pass, because HOME_LAT and HOME_LNG are non-zero.
			assertEquals(HOME_LAT, result.getDoubleExtra("CHOOSEN_DEST_LAT", 0), 1e-9);
			assertEquals(HOME_LNG, result.getDoubleExtra("CHOOSEN_DEST_LNG", 0), 1e-9);
			assertEquals("Jl. -6.2000,106.8160, Jakarta", result.getStringExtra("CHOOSEN_ADD"));
		}
	}

	/** A refused courier order shows the server's reason; with a real destination it goes to one waiting screen. */
	@Test
	public void sendAPackage() throws Exception {
		MainActivity main = home("6281220000120");
		click(main, R.id.courier_card);
		com.prineria.calljack.COURIER.CourierOrderActivity form = next(main, com.prineria.calljack.COURIER.CourierOrderActivity.class);
		pick(form, R.id.activity_courier_order_from_lat, true, null);
		// The destination is also "my location", so origin and destination are the same point and
		// the server refuses the order.
		pick(form, R.id.activity_courier_order_dest_lat, true, null);
		// The receiver's phone is given with a country code, spaces and a dash, so this form of
		// number must pass the form's own check and the refusal comes from the server.
		fillCourier(form, "Ani", "+62 812-3456-7890", "Dokumen");
		click(form, R.id.kirim_barang);
		// The toast joins the form's own prefix with the reason the server sent.
		TestSupport.waitFor("refusal", () -> ("Pemesanan kurir gagal : Lokasi asal dan tujuan terlalu dekat.").equals(ShadowToast.getTextOfLatestToast()));
		// Picking Monas as destination replaces the refused point, after which the new estimate is
		// awaited before sending again.
		pick(form, R.id.activity_courier_order_dest_lat, false, "Monas");
		TestSupport.waitFor("fare estimate", () -> text(form, R.id.courier_order_activity_est_fare).equals("Rp 10.000"));
		click(form, R.id.kirim_barang);
		WaitForCourierActivity wait = ordered(form);
		assertTrue(text(wait, R.id.activity_wait_for_driver_order_number).endsWith(orderId(wait)));
	}

	/** CourierOrderActivity's field checks, each with its own toast; only a complete form is sent. */
	@Test
	public void courierFieldChecks() {
		// As a sticky broadcast, the connectivity intent is handed to any receiver that registers
		// for it later, including during the form's setup.
		context.sendStickyBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		// The form is opened straight from a prepared order parameter, so both places are filled
		// without using the pickers.
		com.prineria.calljack.api.socketparams.CourierOrderParam param = new com.prineria.calljack.api.socketparams.CourierOrderParam(
				HOME_LAT, HOME_LNG, "Asal", MONAS_LAT, MONAS_LNG, "Tujuan", "", "", 5, "Dokumen", "Ani", "081234567890", "*", "C");
		com.prineria.calljack.COURIER.CourierOrderActivity form = org.robolectric.Robolectric.buildActivity(
				com.prineria.calljack.COURIER.CourierOrderActivity.class, new android.content.Intent().putExtra("COURIER_ORDER_PARAM", param)).setup().get();
		// Each row holds origin text, item, receiver, receiver phone and the expected toast; each
		// changes the complete form in one field, and the terms box stays unticked throughout.
		String[][] cases = {
				{"Asal", "", "Ani", "081234567890", "Jenis/Nama barang belum diisi."},
				{"Asal", "Dokumen", "", "081234567890", "Nama penerima belum diisi."},
				{"Asal", "Dokumen", "Ani", "", "Nomor telepon penerima belum diisi."},
				{"Asal", "Dokumen", "Ani", "0812-345", "Nomor telepon penerima tidak valid"},
				{"", "Dokumen", "Ani", "081234567890", "Lokasi asal belum diisi."},
				{"Asal", "Dokumen", "Ani", "(021) 555-1234", "Anda belum menyetujui persyaratan penriman barang"},
		};
		// The last row reaches the terms check, which shows that "(021) 555-1234" passes the phone
		// check that "0812-345" fails.
		for (String[] c : cases) {
			((android.widget.TextView) form.findViewById(R.id.activity_courier_order_from_lat)).setText(c[0]);
			((android.widget.TextView) form.findViewById(R.id.activity_courier_order_stuff)).setText(c[1]);
			((android.widget.TextView) form.findViewById(R.id.activity_courier_order_receiver)).setText(c[2]);
			((android.widget.TextView) form.findViewById(R.id.activity_courier_order_phone_receiver)).setText(c[3]);
			click(form, R.id.kirim_barang);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// No refused attempt may send the order.
		assertEquals(0, sent("CUSTOMER_SEND_STUFF"));
		((android.widget.CheckBox) form.findViewById(R.id.activity_courier_order_tos_checkbox)).setChecked(true);
		click(form, R.id.kirim_barang);
		// Ticking the box with the last row's fields still filled is enough for exactly one send.
		assertEquals(1, sent("CUSTOMER_SEND_STUFF"));
	}

	/** OjekOrderActivity's booking time: now is fine, a time passed by more than a minute or over 24 hours ahead is refused. */
	@Test
	public void ojekBookingTimeChecks() {
		// Same sticky connectivity intent as in the courier checks, given before the form is
		// built.
		context.sendStickyBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		com.prineria.calljack.api.socketparams.OrderParam param = new com.prineria.calljack.api.socketparams.OrderParam(
				HOME_LAT, HOME_LNG, "Asal", MONAS_LAT, MONAS_LNG, "Tujuan", 0, "", 5, "*", "*", "C");
		OjekOrderActivity form = org.robolectric.Robolectric.buildActivity(OjekOrderActivity.class,
				new android.content.Intent().putExtra("ORDER_PARAM", param)).setup().get();
		// The form's setup work posted to the main thread runs before any field is set.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		long now = System.currentTimeMillis();
		// Five minutes in the past is beyond the one minute allowed; 25 hours ahead is beyond the
		// 24-hour limit.
		Object[][] cases = {
				{now - 5 * 60000L, "Tanggal atau waktu yang dipilih telah terlewati"},
				{now + 25 * 3600000L, "Maksimum waktu untuk pemesanan adalah 24 jam ke depan"},
		};
		for (Object[] c : cases) {
			// The date and time fields take text, so each moment is written in the day-month-year
			// and 24-hour "kk:mm" patterns of the default locale.
			java.util.Date at = new java.util.Date((Long) c[0]);
			((android.widget.TextView) form.findViewById(R.id.activity_ojek_service_date)).setText(new java.text.SimpleDateFormat("dd MMMM yyyy").format(at));
			((android.widget.TextView) form.findViewById(R.id.activity_ojek_service_time)).setText(new java.text.SimpleDateFormat("kk:mm").format(at));
			click(form, R.id.order_ojek);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// Neither refused time may send an order.
		assertEquals(0, sent("CUSTOMER_ORDER_AN_OJEK"));
		// Two hours ahead lies inside the 24-hour window and sends the first order.
		java.util.Date soon = new java.util.Date(now + 2 * 3600000L);
		((android.widget.TextView) form.findViewById(R.id.activity_ojek_service_date)).setText(new java.text.SimpleDateFormat("dd MMMM yyyy").format(soon));
		((android.widget.TextView) form.findViewById(R.id.activity_ojek_service_time)).setText(new java.text.SimpleDateFormat("kk:mm").format(soon));
		click(form, R.id.order_ojek);
		((android.widget.TextView) form.findViewById(R.id.activity_ojek_service_date)).setText("Sekarang");
		click(form, R.id.order_ojek);
		assertEquals(2, sent("CUSTOMER_ORDER_AN_OJEK"));
	}

	/**
	 * Records the intents of both order actions for the whole test, since the field is set when
	 * the test instance is built.
	 */
	final java.util.List<android.content.Intent> broadcasts = TestSupport.record(
			"com.prineria.calljack.CUSTOMER_SEND_STUFF", "com.prineria.calljack.CUSTOMER_ORDER_AN_OJEK");

	/**
	 * Delivers what is queued on the main thread first, then counts only the intents whose action
	 * is the app's prefix plus the given name.
	 */
	long sent(String action) {
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		return broadcasts.stream()
				.filter(i -> ("com.prineria.calljack." + action).equals(i.getAction())).count();
	}

	/** A destination picked on the courier form while the device has no known location. */
	@Test
	public void courierDestinationWithoutAKnownLocation() throws Exception {
		// The last known GPS location is cleared after login, just before the courier form opens.
		MainActivity main = home("6281220002804");
		shadowOf((android.location.LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE))
				.setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, null);
		click(main, R.id.courier_card);
		com.prineria.calljack.COURIER.CourierOrderActivity form = next(main, com.prineria.calljack.COURIER.CourierOrderActivity.class);
		// Only the destination is picked, by searching; no "my location" step is taken.
		pick(form, R.id.activity_courier_order_dest_lat, false, "Monas");
		assertEquals("Jl. -6.1754,106.8272, Jakarta", text(form, R.id.activity_courier_order_dest_lat));
	}
}
