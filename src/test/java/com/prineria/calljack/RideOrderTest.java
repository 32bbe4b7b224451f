package com.prineria.calljack;

import com.google.android.gms.maps.GoogleMap;
import com.prineria.calljack.COURIER.WaitForCourierActivity;
import com.prineria.calljack.OJEK.OjekOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10-12: ordering an ojek and a courier from the home screen, with the two place pickers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RideBase.DeviceGeocoder.class)
public class RideOrderTest extends RideBase {

	@Test
	public void orderAnOjek() throws Exception {
		MainActivity main = home("6281220000010");
		click(main, R.id.ojek_card);
		OjekOrderActivity form = next(main, OjekOrderActivity.class);
		GoogleMap map = ((WorkaroundMapFragment) form.getSupportFragmentManager().findFragmentById(R.id.ojek_service_activity_map)).getMap();
		TestSupport.waitFor("nearby drivers", () -> markerTitles(map).size() == 4);

		click(form, R.id.order_ojek);
		assertEquals("Anda belum mengisi lokasi tujuan.", ShadowToast.getTextOfLatestToast());

		pick(form, R.id.activity_ojek_service_from_lat, true, null);
		pick(form, R.id.activity_ojek_service_dest_lat, false, "Monas");
		assertEquals("Jl. -6.2000,106.8160, Jakarta", text(form, R.id.activity_ojek_service_from_lat));
		assertEquals("Jl. -6.1754,106.8272, Jakarta", text(form, R.id.activity_ojek_service_dest_lat));
		TestSupport.waitFor("fare estimate", () -> text(form, R.id.ojek_service_activity_est_fare).startsWith("Rp "));
		assertEquals("(3.003 Km)", text(form, R.id.ojek_service_activity_est_distance));
		assertEquals("Rp 8.000", text(form, R.id.ojek_service_activity_est_fare));

		click(form, R.id.order_ojek);
		TestSupport.waitFor("order ack", () -> shadowOf(form).peekNextStartedActivity() != null);
		WaitForCourierActivity wait = next(form, WaitForCourierActivity.class);
		String id = wait.getIntent().getStringExtra("ORDER_ID");
		assertNotNull(id);
		assertTrue(text(wait, R.id.activity_wait_for_driver_order_number).endsWith(id));
	}
}
