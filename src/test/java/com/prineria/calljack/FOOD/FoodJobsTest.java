/*
 * Drives the food flows end to end with Robolectric: logging in through TestSupport.home, browsing
 * places and search, picking menus into the FoodUtil cart, filling and sending the order form,
 * waiting for and following a driver, paying, and reading the order history. Robolectric starts no
 * screen on its own, so each test builds the activity the previous screen asked for, through next
 * and TestSupport.next, and waits with TestSupport.waitFor for answers that arrive later. Driver
 * events are injected with TestSupport.post. The menus field carries the open menu screen from one
 * call of category to the next, and tearDown runs TestSupport.closeSocket after every test.
 */
package com.prineria.calljack.FOOD;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.prineria.calljack.MainActivity;
import com.prineria.calljack.R;
import com.prineria.calljack.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Food: places, search, menus, cart, order, waiting, trip, history and payment, run as a user runs them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FoodJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() throws Exception {
		// Runs after each test, pass or fail, so whatever TestSupport.closeSocket releases is not
		// left over for the next test.
		TestSupport.closeSocket();
	}

	private static MainActivity openApp(String phone) throws Exception {
		// Each test logs in with a different phone, and the history checks expect to see only that
		// test's own orders.
		return TestSupport.home(phone).get();
	}

	/** Opens the next screen of that kind that the app started (others, e.g. MainActivity resuming an order, are passed over). */
	private static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		// Builds the screen and runs it through setup with the intent that TestSupport.next yields
		// for that class.
		return Robolectric.buildActivity(screen, TestSupport.next(screen)).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the fragments attached to the home screen and fails with an AssertionError when
	 * none is a FoodNearbyFragment.
	 */
	private FoodNearbyFragment nearby(FoodOrderActivityTest home) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof FoodNearbyFragment) return (FoodNearbyFragment) f;
		}
		throw new AssertionError("no nearby tab");
	}

	@Test
	public void placesAroundMeShowAsMarkersAndListAndOpenThePlace() throws Exception {
		openApp("6281330000001");
		FoodOrderActivityTest home = Robolectric.buildActivity(FoodOrderActivityTest.class).setup().get();
		android.support.design.widget.TabLayout tabs = home.findViewById(R.id.tabs);
		assertEquals("NEARBY", tabs.getTabAt(0).getText().toString());
		assertEquals("RECOMMENDED", tabs.getTabAt(1).getText().toString());

		FoodNearbyFragment fragment = nearby(home);
		ListView list = fragment.getView().findViewById(R.id.nearby_place_lv);
		// The adapter is set only once the places answer has arrived, so a non-null adapter means
		// the data has loaded.
		TestSupport.waitFor("places around me", () -> list.getAdapter() != null);
		// all four places are within the stand-in's 10 km; the nearest first
		assertEquals(4, list.getAdapter().getCount());
		// getView with a null convertView inflates a fresh row, so the row can be checked without
		// a layout pass.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Warung Nasi Goreng Pak Kumis", text(row, R.id.nearby_place_item_name));
		assertEquals("Jl. Sabang No. 12, Menteng, Jakarta Pusat", text(row, R.id.nearby_place_item_address));
		assertEquals("Rp 5.000 - Rp 27.000", text(row, R.id.nearby_place_item_price_range));
		// The pattern fixes the whole kilometres at 1 and the Km unit, and leaves the decimals
		// free.
		assertTrue(text(row, R.id.nearby_place_item_distance), text(row, R.id.nearby_place_item_distance).matches("1\\.\\d+ Km"));
		SupportMapFragment map = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.food_service_activity_map);
		List<String> titles = new ArrayList<>();
		// TestSupport.markers lists the map's markers; only two of the four place titles are
		// checked.
		for (Marker m : TestSupport.markers(map.getMap())) titles.add(m.getTitle());
		assertTrue(titles.toString(), titles.contains("Warung Nasi Goreng Pak Kumis") && titles.contains("Sate Ayam Senayan"));

		// Clicking row 0 must make the app start the place screen for that place.
		shadowOf(list).performItemClick(0);
		FoodPickMenuActivity place = next(home, FoodPickMenuActivity.class);
		assertEquals("Warung Nasi Goreng Pak Kumis", ((TextView) place.findViewById(R.id.activity_food_pick_menu_name)).getText().toString());
	}

	@Test
	public void searchOpensResultsOrToastsWhenNothingMatches() throws Exception {
		openApp("6281330000002");
		FoodOrderActivityTest home = Robolectric.buildActivity(FoodOrderActivityTest.class).setup().get();
		FoodNearbyFragment fragment = nearby(home);
		SearchView search = fragment.getView().findViewById(R.id.fragment_nearby_food_search_sv);

		// A query with no match shows a toast rather than opening the results screen.
		search.setQuery("pizza napoli", true);
		TestSupport.waitFor("no-hit toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals("Tidak ada hasil pencarian yang ditemukan, silahkan coba kata kunci lain.", ShadowToast.getTextOfLatestToast());

		search.setQuery("sate", true);
		// The query sate matches only Sate Ayam Senayan.
		SearchResultActivity results = next(home, SearchResultActivity.class);
		ListView list = results.findViewById(R.id.search_result_activity_result_lv);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Sate Ayam Senayan", text(list.getAdapter().getView(0, null, list), R.id.item_search_result_place_item_name));
		shadowOf(list).performItemClick(0);
		FoodPickMenuActivity place = next(results, FoodPickMenuActivity.class);
		assertEquals("Sate Ayam Senayan", ((TextView) place.findViewById(R.id.activity_food_pick_menu_name)).getText().toString());
	}

	private static void click(View row, int id) {
		row.findViewById(id).performClick();
	}

	@Test
	public void pickingMenusKeepsTheCartAndTheEstimate() throws Exception {
		openApp("6281330000003");
		FoodOrderActivityTest home = Robolectric.buildActivity(FoodOrderActivityTest.class).setup().get();
		ListView places = nearby(home).getView().findViewById(R.id.nearby_place_lv);
		TestSupport.waitFor("places around me", () -> places.getAdapter() != null);
		shadowOf(places).performItemClick(0);
		FoodPickMenuActivity place = next(home, FoodPickMenuActivity.class);
		ListView categories = place.findViewById(R.id.activity_food_pick_menu_category_lv);
		TestSupport.waitFor("place detail", () -> categories.getAdapter() != null);
		// The place has two categories, listed Makanan first, then Minuman.
		assertEquals(2, categories.getAdapter().getCount());
		assertEquals("Makanan", text(categories.getAdapter().getView(0, null, categories), R.id.item_food_pick_menu_category_name));
		assertEquals("Minuman", text(categories.getAdapter().getView(1, null, categories), R.id.item_food_pick_menu_category_name));

		ListView foods = category(place, 0);
		// Makanan holds three menus: row 0 is Nasi Goreng Spesial at 25000, row 1 Mie Goreng Jawa,
		// row 2 Kwetiau.
		assertEquals(3, foods.getAdapter().getCount());
		View nasi = foods.getAdapter().getView(0, null, foods);
		View mie = foods.getAdapter().getView(1, null, foods);
		assertEquals("Nasi Goreng Spesial", text(nasi, R.id.item_food_detail_food_name_tv));
		assertEquals("Rp 25.000", text(nasi, R.id.item_food_detail_food_price_tv));

		click(nasi, R.id.item_food_detail_plus_tv);
		click(nasi, R.id.item_food_detail_plus_tv);
		click(mie, R.id.item_food_detail_plus_tv);
		// Two nasi at 25000 and one mie: 72000 - 50000 leaves 22000 for the mie.
		assertEquals("Rp 72.000", estimate(foods));
		click(nasi, R.id.item_food_detail_minus_tv);
		// With one nasi taken off: 25000 + 22000 = 47000.
		assertEquals("Rp 47.000", estimate(foods));
		assertEquals("1", text(nasi, R.id.item_food_detail_food_amount_et));
		// a row scrolled away and reused for a menu not in the cart shows 0, not the other menu's count
		assertEquals("0", text(foods.getAdapter().getView(2, nasi, foods), R.id.item_food_detail_food_amount_et));
		// Both lines remain with quantity 1, so minus lowers a line's quantity and keeps the line
		// while it is above zero.
		List<com.prineria.calljack.api.beans.Menu> cart = FoodUtil.getMenus(app).getMenuList();
		assertEquals(2, cart.size());
		for (com.prineria.calljack.api.beans.Menu m : cart) assertEquals(1, m.getQuantity());

		// back to the same category later: the rows show the cart, and another portion keeps the other line
		ListView again = category(place, 0);
		// Row 1 (the mie) is built fresh, so the 1 it shows comes from the cart, not from a reused
		// view.
		assertEquals("1", text(again.getAdapter().getView(1, null, again), R.id.item_food_detail_food_amount_et));
		click(again.getAdapter().getView(0, null, again), R.id.item_food_detail_plus_tv);
		// Nasi back to 2: 50000 + 22000 = 72000, so the mie line survived.
		assertEquals("Rp 72.000", estimate(again));

		// "delete all" in the order screen, then Mie Goreng Jawa in one category and Es Teh Manis in the other
		again.getRootView().findViewById(R.id.activity_food_pick_menu_detail_next_tv).performClick();
		// The next button opened the order screen, and its delete-all must empty the cart before
		// the following steps.
		next(place, FoodFinalizeOrderActivity.class).findViewById(R.id.ll_food_hapus_orderan).performClick();
		ListView meals = category(place, 0);
		click(meals.getAdapter().getView(1, null, meals), R.id.item_food_detail_plus_tv);
		View kwetiau = meals.getAdapter().getView(2, null, meals);
		click(kwetiau, R.id.item_food_detail_plus_tv);
		// Kwetiau goes up and back to 0; the check at the end must not find it in the cart with
		// quantity 0.
		click(kwetiau, R.id.item_food_detail_minus_tv);
		ListView drinks = category(place, 1);
		click(drinks.getAdapter().getView(0, null, drinks), R.id.item_food_detail_plus_tv);
		// Mie 22000 + Es Teh Manis 5000 = 27000; the kwetiau adds nothing.
		assertEquals("Rp 27.000", estimate(drinks));

		// the meals again: the menu taken down to 0 shows 0 and is not put back with another portion
		meals = category(place, 0);
		assertEquals("0", text(meals.getAdapter().getView(2, null, meals), R.id.item_food_detail_food_amount_et));
		click(meals.getAdapter().getView(1, null, meals), R.id.item_food_detail_plus_tv);
		// Mie now 2 x 22000 + 5000 = 49000.
		assertEquals("Rp 49.000", estimate(meals));
		// Every remaining line must hold a positive quantity, so the kwetiau was not put back.
		for (com.prineria.calljack.api.beans.Menu m : FoodUtil.getMenus(app).getMenuList()) assertTrue(m.getName(), m.getQuantity() > 0);
	}

	@Test
	public void aMenuPickedFurtherDownStaysWhenAnotherGetsAPortionLater() throws Exception {
		openApp("6281330024002");
		FoodOrderActivityTest home = Robolectric.buildActivity(FoodOrderActivityTest.class).setup().get();
		ListView places = nearby(home).getView().findViewById(R.id.nearby_place_lv);
		TestSupport.waitFor("places around me", () -> places.getAdapter() != null);
		shadowOf(places).performItemClick(0);
		FoodPickMenuActivity place = next(home, FoodPickMenuActivity.class);
		ListView foods = category(place, 0);
		// Kwetiau (row 2) gets one portion.
		click(foods.getAdapter().getView(2, null, foods), R.id.item_food_detail_plus_tv);
		// back to the category later with the phone turned sideways: the Kwetiau row is below the shown ones
		RuntimeEnvironment.setQualifiers("+land");
		ListView again = category(place, 0);
		// Confirms that row 2 is off screen, so the next update must keep cart lines whose rows
		// are not shown.
		assertTrue(again.getLastVisiblePosition() < 2);
		click(again.getAdapter().getView(0, null, again), R.id.item_food_detail_plus_tv);
		// 25000 for the nasi, so the kwetiau accounts for 52000 - 25000 = 27000 and was kept.
		assertEquals("Rp 52.000", estimate(again));
	}

	/** The menus screen shown: going back to the place screen for another category closes it. */
	private org.robolectric.android.controller.ActivityController<FoodPickMenuDetailActivity> menus;

	/** Taps the category row as the place screen shows it, and waits for that category's menus. */
	private ListView category(FoodPickMenuActivity place, int row) throws Exception {
		// The previous menu screen goes through pause, stop and destroy first, as leaving it
		// would, so only one menu screen is live at a time and its teardown runs before the next
		// one opens.
		if (menus != null) menus.pause().stop().destroy();
		ListView categories = place.findViewById(R.id.activity_food_pick_menu_category_lv);
		TestSupport.waitFor("category row " + row + " shown", () -> {
			// getChildAt counts only the rows laid out, so the adapter position is shifted by the
			// first visible position; the row must also be visible on screen, since only then
			// could a user tap it.
			View candidate = categories.getChildAt(row - categories.getFirstVisiblePosition());
			return candidate != null && candidate.getGlobalVisibleRect(new android.graphics.Rect());
		});
		View shown = categories.getChildAt(row - categories.getFirstVisiblePosition());
		// Passing the row's own view and id makes this the same item click a tap on that row
		// gives.
		categories.performItemClick(shown, row, categories.getItemIdAtPosition(row));
		// The menu screen is built from the intent the click started and kept in menus for the
		// next call.
		menus = Robolectric.buildActivity(FoodPickMenuDetailActivity.class, TestSupport.next(FoodPickMenuDetailActivity.class)).setup();
		ListView foods = menus.get().findViewById(R.id.food_pick_detail_food_lv);
		TestSupport.waitFor("menus by place", () -> foods.getAdapter() != null);
		return foods;
	}

	private static String estimate(ListView foods) {
		// Runs the pending main-thread work first, so an estimate a click has posted is in the
		// text view before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return ((TextView) foods.getRootView().findViewById(R.id.food_pick_detail_estimate_cost)).getText().toString();
	}

	private static com.prineria.calljack.api.beans.Menu menu(int id, int quantity, String name, long total, String merchant, String category, String lat, String lng) {
		return new com.prineria.calljack.api.beans.Menu(id, quantity, "", name, total, merchant, category, lat, lng);
	}

	/** Up to the food order: the form below, the destination 8.4 km from place 1 (the phone is 1.9 km from it), "order". */
	private Intent orderFood(FoodFinalizeOrderActivity[] screen) throws Exception {
		// Fixed destination used by the ordering tests; its fare reads Rp 21.000.
		screen[0] = form(-6.26, 106.81);
		return order(screen[0]);
	}

	/** The food order form: a cart from place 1 with a line taken down to 0 (as the minus button leaves it), the destination from the picker, the fare estimate. */
	private FoodFinalizeOrderActivity form(double lat, double lng) throws Exception {
		FoodUtil.addToList(app, menu(101, 2, "Nasi Goreng Spesial", 50000, "Warung Nasi Goreng Pak Kumis", "Makanan", "-6.1862", "106.8259"));
		FoodUtil.addToList(app, menu(104, 1, "Es Teh Manis", 5000, "Warung Nasi Goreng Pak Kumis", "Minuman", "-6.1862", "106.8259"));
		// A zero-quantity, zero-price line is kept in the cart; the form lists it as a child, but
		// it adds nothing to the totals.
		FoodUtil.addToList(app, menu(105, 0, "Es Jeruk", 0, "Warung Nasi Goreng Pak Kumis", "Minuman", "-6.1862", "106.8259"));
		FoodFinalizeOrderActivity finalize = Robolectric.buildActivity(FoodFinalizeOrderActivity.class).setup().get();
		// Tapping the destination field starts the picker, and receiveResult feeds its answer back
		// as if the user had chosen a point.
		finalize.findViewById(R.id.activity_finalize_food_order_dest_lat).performClick();
		Intent picker = shadowOf(finalize).getNextStartedActivity();
		assertEquals(com.prineria.calljack.ChooseOrderDestinationLocationActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(finalize).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("CHOOSEN_DEST_LAT", lat)
				.putExtra("CHOOSEN_DEST_LNG", lng).putExtra("CHOOSEN_ADD", "Jl. Tujuan No. 1"));
		// The fare text holds a bracketed distance once the estimate has arrived, so a closing
		// bracket marks it as done.
		TestSupport.waitFor("fare estimate", () -> fare(finalize).contains("]"));
		return finalize;
	}

	private static String fare(FoodFinalizeOrderActivity form) {
		return ((TextView) form.findViewById(R.id.tv_biaya_perjalanan)).getText().toString();
	}

	private static Intent order(FoodFinalizeOrderActivity form) throws Exception {
		form.findViewById(R.id.activity_finalize_food_order_order_btn).performClick();
		// peek leaves the intent queued and get then takes it, so the intent returned is the first
		// one the order click started.
		TestSupport.waitFor("order accepted", () -> shadowOf(form).peekNextStartedActivity() != null);
		return shadowOf(form).getNextStartedActivity();
	}

	/** The history tab, listing the orders as the stand-in keeps them. */
	private static ListView history() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((android.support.design.widget.TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
		ListView history = main.findViewById(R.id.fragment_history_lv);
		TestSupport.waitFor("order history", () -> history.getAdapter() != null);
		return history;
	}

	/** The charge of each order in the history tab. */
	private static List<String> charges() throws Exception {
		ListView history = history();
		List<String> charges = new ArrayList<>();
		for (int i = 0; i < history.getAdapter().getCount(); i++) {
			// getView with no convertView gives a fresh row per order, so each charge is read from
			// its own row.
			charges.add(text(history.getAdapter().getView(i, null, history), R.id.history_item_cost));
		}
		return charges;
	}

	@Test
	public void orderingFoodListsTheCartPerMerchantAndWaitsForACourier() throws Exception {
		openApp("6281330000004");
		FoodFinalizeOrderActivity[] screen = new FoodFinalizeOrderActivity[1];
		Intent waiting = orderFood(screen);
		FoodFinalizeOrderActivity finalize = screen[0];
		android.widget.ExpandableListView merchants = finalize.findViewById(R.id.activity_finalize_food_order_merchant_lv);
		android.widget.ExpandableListAdapter groups = merchants.getExpandableListAdapter();
		assertEquals(1, groups.getGroupCount());
		assertEquals("Warung Nasi Goreng Pak Kumis", groups.getGroup(0));
		// One merchant for the whole cart, with three children, the zero-quantity Es Jeruk line
		// among them.
		assertEquals(3, groups.getChildrenCount(0));
		// place 1 to the destination is 8.4 km: Rp 21.000 for F, plus 2 x 25.000 + 5.000; the stand-in charges the same
		assertEquals("[9.0 Km] Rp 21.000", fare(finalize));
		assertEquals("Rp 76.000", ((TextView) finalize.findViewById(R.id.activity_finalize_food_order_total_to_be_paid)).getText().toString());
		// The history holds exactly this one order, charged the same 76000 the form showed.
		assertEquals(java.util.Arrays.asList("Rp 76.000"), charges());

		// The order click started WaitForCourierActivity, and its intent carries the new order's
		// id as ORDER_ID.
		assertEquals(com.prineria.calljack.COURIER.WaitForCourierActivity.class.getName(), waiting.getComponent().getClassName());
		String orderId = waiting.getStringExtra("ORDER_ID");
		assertTrue(orderId, orderId.matches("\\d+"));
		Activity wait = Robolectric.buildActivity(com.prineria.calljack.COURIER.WaitForCourierActivity.class, waiting).setup().get();
		// The waiting screen shows the order number at the end of its text.
		assertTrue(((TextView) wait.findViewById(R.id.activity_wait_for_driver_order_number)).getText().toString().endsWith(orderId));
	}

	@Test
	public void homeFoodCardOpensComingSoon() throws Exception {
		MainActivity main = openApp("6281330000005");
		main.findViewById(R.id.food_card).performClick();
		// Passes if the food card started ComingSoon, which next then builds.
		next(main, com.prineria.calljack.ComingSoon.class);
	}

	@Test
	public void foodPaymentShowsTheEndMeterAndGoesHome() throws Exception {
		// The 75 and 610 figures are seconds: 75 reads 1 menit 15 detik and 610 reads 10 menit 10
		// detik on the payment screen.
		com.prineria.calljack.api.socketresponses.DriverEndMeterResponse end = new com.prineria.calljack.api.socketresponses.DriverEndMeterResponse(
				"7", "2725", "75", "610", "64000", "Warung Nasi Goreng Pak Kumis", "Jl. Tujuan No. 1", "1500000000",
				"selesai", "C", "64000", "Budi Santoso", "6281210000001", "");
		FoodPaymentActivity payment = Robolectric.buildActivity(FoodPaymentActivity.class,
				new Intent(app, FoodPaymentActivity.class).putExtra("DRIVER_END_METER_RESPONSE", end)).setup().get();
		// 64000 shows as Rp 64.000, and the order number is prefixed with Order - .
		assertEquals("Rp 64.000", ((TextView) payment.findViewById(R.id.payment_activity_amount)).getText().toString());
		assertEquals("Order - 7", ((TextView) payment.findViewById(R.id.payment_activity_order_number)).getText().toString());
		assertEquals(": Warung Nasi Goreng Pak Kumis", ((TextView) payment.findViewById(R.id.courier_payment_origin_tv)).getText().toString());
		assertEquals(": Jl. Tujuan No. 1", ((TextView) payment.findViewById(R.id.courier_payment_destination_tv)).getText().toString());
		assertEquals(": 1 menit 15 detik", ((TextView) payment.findViewById(R.id.courier_payment_waiting_time_tv)).getText().toString());
		assertEquals(": 10 menit 10 detik", ((TextView) payment.findViewById(R.id.courier_payment_trip_duration_tv)).getText().toString());
		payment.findViewById(R.id.courier_payment_activity_done_btn).performClick();
		// Done returns to MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
	}

	/** WaitForDriverFoodActivity started with the extras it reads (those of a food order), a driver bids and starts. */
	@Test
	public void waitingForAFoodDriverLeadsToTheTrip() throws Exception {
		openApp("6281330000006");
		// The intent is redirected to WaitForDriverFoodActivity but keeps the food order's extras.
		Intent order = orderFood(new FoodFinalizeOrderActivity[1]).setClass(app, WaitForDriverFoodActivity.class);
		String orderId = order.getStringExtra("ORDER_ID");
		WaitForDriverFoodActivity wait = Robolectric.buildActivity(WaitForDriverFoodActivity.class, order).setup().get();
		// A bid posted for this order must open a dialog; the wait ends once that dialog has its
		// OK button.
		TestSupport.post("/driver/bid", "order_id", orderId, "driver_phone", "6281210000001");
		TestSupport.waitFor("bid dialog", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn) != null);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
		// Accepting fills the driver name and a plate-dash-vehicle line; the trip screen later
		// puts spaces around the dash.
		assertEquals("Budi Santoso", ((TextView) wait.findViewById(R.id.activity_wait_for_driver_driver_name_tv)).getText().toString());
		assertEquals("B 3412 KJT-Honda Vario 125", ((TextView) wait.findViewById(R.id.activity_wait_for_driver_vehicle_detail)).getText().toString());
		// Posting start is repeated until its JSON answer has success true, which the wait's label
		// calls the bid being accepted.
		TestSupport.waitFor("bid accepted", () -> TestSupport.post("/driver/start", "order_id", orderId, "driver_phone", "6281210000001").getBoolean("success"));
		FoodOnTripActivity trip = next(wait, FoodOnTripActivity.class);
		// (its tracking timer asks SocketService after 1 s with DATA_BID, which the ride helper's mend adds)
		assertEquals("Order - " + orderId, ((TextView) trip.findViewById(R.id.activity_courier_ontrip_order_number)).getText().toString());
		assertEquals("Budi Santoso", ((TextView) trip.findViewById(R.id.activity_courier_ontrip_driver_name_tv)).getText().toString());
		assertEquals("B 3412 KJT - Honda Vario 125", ((TextView) trip.findViewById(R.id.activity_courier_ontrip_vehicle_detail)).getText().toString());
		// the driver's position comes in and shows on the map, the screen not held up meanwhile
		TestSupport.post("/driver/position", "driver_phone", "6281210000001", "lat", "-6.21", "lng", "106.82");
		com.google.android.gms.maps.GoogleMap map = ((SupportMapFragment) trip.getSupportFragmentManager().findFragmentById(R.id.activity_courier_ontrip_map)).getMap();
		// Idles the main looper every 25 ms for up to 15 s, until the camera centres on the posted
		// latitude, and records the longest single idle.
		long end = System.currentTimeMillis() + 15000, longest = 0;
		while (map.getCameraPosition().target.latitude != -6.21 && System.currentTimeMillis() < end) {
			long start = System.currentTimeMillis();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			longest = Math.max(longest, System.currentTimeMillis() - start);
			Thread.sleep(25);
		}
		assertEquals(-6.21, map.getCameraPosition().target.latitude, 0);
		assertEquals(1, TestSupport.markers(map).size());
		assertEquals("Budi Santoso", TestSupport.markers(map).get(0).getTitle());
		// No single idle took 1 s or more, so handling the position did not hold up the main
		// thread that long.
		assertTrue(longest + " ms", longest < 1000);
		// Stops the trip screen's timer so that it does not keep running past this test.
		TestSupport.stopTimer(trip);
	}

	@Test
	public void cancellingAFoodOrderReturnsToTheFilledForm() throws Exception {
		openApp("6281330000007");
		Intent order = orderFood(new FoodFinalizeOrderActivity[1]).setClass(app, WaitForDriverFoodActivity.class);
		WaitForDriverFoodActivity wait = Robolectric.buildActivity(WaitForDriverFoodActivity.class, order).setup().get();
		// Cancel must return to the order form with the destination still filled in.
		wait.findViewById(R.id.activity_wait_for_driver_cancel_btn).performClick();
		FoodFinalizeOrderActivity form = next(wait, FoodFinalizeOrderActivity.class);
		assertEquals("Jl. Tujuan No. 1", ((TextView) form.findViewById(R.id.activity_finalize_food_order_dest_lat)).getText().toString());
		// ordering again from it goes to the same point, for the same charge
		assertEquals(com.prineria.calljack.COURIER.WaitForCourierActivity.class.getName(), order(form).getComponent().getClassName());
		// Both the first and the repeated order appear in the history, each at 76000.
		assertEquals(java.util.Arrays.asList("Rp 76.000", "Rp 76.000"), charges());
	}

	@Test
	public void aDestinationUnderAKilometreReadsInMetresAlsoOnTheReopenedForm() throws Exception {
		openApp("6281330000010");
		// -6.1889 is 0.0027 degrees south of place 1 at the same longitude, about 0.0027 x 111 km
		// = 300 m.
		FoodFinalizeOrderActivity form = form(-6.1889, 106.8259);
		// Under 1 km the first form shows whole metres, and the fare is Rp 9.000.
		assertEquals("[300 m] Rp 9.000", fare(form));
		Intent order = order(form).setClass(app, WaitForDriverFoodActivity.class);
		WaitForDriverFoodActivity wait = Robolectric.buildActivity(WaitForDriverFoodActivity.class, order).setup().get();
		wait.findViewById(R.id.activity_wait_for_driver_cancel_btn).performClick();
		// The reopened form shows the same distance as 300.0 m.
		assertEquals("[300.0 m] Rp 9.000", fare(next(wait, FoodFinalizeOrderActivity.class)));
	}

	@Test
	public void theFormKeepsItsTotalsWhenTheListRedraws() throws Exception {
		openApp("6281330024001");
		FoodFinalizeOrderActivity form = form(-6.26, 106.81);
		// the list draws its rows again (as when scrolled): the totals stay, the fare included
		android.widget.ExpandableListView merchants = form.findViewById(R.id.activity_finalize_food_order_merchant_lv);
		((android.widget.BaseExpandableListAdapter) merchants.getExpandableListAdapter()).notifyDataSetChanged();
		// Idling lets the redraw run before the totals are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Items 50000 + 5000 + 0 = 55000; with the 21000 fare, 76000 is to be paid.
		assertEquals("Rp 55.000", ((TextView) form.findViewById(R.id.activity_finalize_food_order_total_item_purchased)).getText().toString());
		assertEquals("Rp 76.000", ((TextView) form.findViewById(R.id.activity_finalize_food_order_total_to_be_paid)).getText().toString());
	}

	/** In the withNoLocationFix cases the phone has no location fix yet (no device location is set). */
	@Test
	public void withNoLocationFixTheFormTakesTheDestinationAndTheOrder() throws Exception {
		// Only the cart is set up here; no login happens in this test.
		FoodUtil.addToList(app, menu(101, 2, "Nasi Goreng Spesial", 50000, "Warung Nasi Goreng Pak Kumis", "Makanan", "-6.1862", "106.8259"));
		FoodFinalizeOrderActivity form = Robolectric.buildActivity(FoodFinalizeOrderActivity.class).setup().get();
		form.findViewById(R.id.activity_finalize_food_order_dest_lat).performClick();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
				.putExtra("CHOOSEN_DEST_LAT", -6.26).putExtra("CHOOSEN_DEST_LNG", 106.81).putExtra("CHOOSEN_ADD", "Jl. Tujuan No. 1"));
		assertEquals("Jl. Tujuan No. 1", ((TextView) form.findViewById(R.id.activity_finalize_food_order_dest_lat)).getText().toString());
		// TestSupport.record returns the list that collects intents with the ORDER_FOOD action
		// sent from here on.
		List<Intent> sent = TestSupport.record("com.prineria.calljack.ORDER_FOOD");
		form.findViewById(R.id.activity_finalize_food_order_order_btn).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Exactly one order intent is sent, carrying the picked latitude even without a location
		// fix.
		assertEquals(1, sent.size());
		assertEquals(-6.26, ((com.prineria.calljack.api.socketparams.foodorder.FoodOrderScoketParam) sent.get(0).getSerializableExtra("FOOD_ORDER_PARAM")).getLat(), 0);
	}

	private static com.prineria.calljack.api.socketresponses.BidListenerResponse bid() {
		// Gson's lenient parsing reads the unquoted keys and single-quoted values into a
		// BidListenerResponse.
		return new com.google.gson.Gson().fromJson("{order_id:'7',driver_name:'Budi Santoso',driver_phone:'6281210000001',driver_vehicle_plate:'B 3412 KJT',"
				+ "driver_vehicle_brand:'Honda',driver_vehicle_model:'Vario 125',driver_star:'4.75',driver_lat:'-6.2001',driver_lng:'106.8167'}",
				com.prineria.calljack.api.socketresponses.BidListenerResponse.class);
	}

	@Test
	public void withNoLocationFixAnAcceptedBidShowsTheDriver() throws Exception {
		WaitForDriverFoodActivity wait = Robolectric.buildActivity(WaitForDriverFoodActivity.class, new Intent(app, WaitForDriverFoodActivity.class)
				.putExtra("ORDER_ID", "7").putExtra("ORIGIN", "NOTIFICATION").putExtra("BID LISTENER RESPONSE", bid())).setup().get();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
		assertEquals("Budi Santoso", ((TextView) wait.findViewById(R.id.activity_wait_for_driver_driver_name_tv)).getText().toString());
		List<Marker> markers = TestSupport.markers(((SupportMapFragment) wait.getSupportFragmentManager().findFragmentById(R.id.activity_wait_for_driver__map)).getMap());
		// A single marker, the driver's, is expected on the map.
		assertEquals(1, markers.size());
		assertEquals("Budi Santoso", markers.get(0).getTitle());
	}

	@Test
	public void withNoLocationFixTheTripScreenOpensAndStopsTrackingWhenClosed() throws Exception {
		org.robolectric.android.controller.ActivityController<FoodOnTripActivity> trip = Robolectric.buildActivity(FoodOnTripActivity.class,
				new Intent(app, FoodOnTripActivity.class).putExtra("BID_ORDER_RESPONSE", bid())).setup();
		assertEquals("Budi Santoso", ((TextView) trip.get().findViewById(R.id.activity_courier_ontrip_driver_name_tv)).getText().toString());
		// Recording starts after setup, so only requests made from here on count.
		List<Intent> asked = TestSupport.record("com.prineria.calljack.REQUEST_DRIVER_TRACKING_TO_SERVICE");
		trip.pause().stop().destroy();
		Thread.sleep(1500); // the tracking timer's first request is due after 1 s
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// No tracking request arrives after destroy, so closing the screen stopped its timer.
		assertEquals(0, asked.size());
	}

	@Test
	public void aFoodOrderInHistoryOpensItsMenusPerMerchant() throws Exception {
		openApp("6281330000008");
		orderFood(new FoodFinalizeOrderActivity[1]);
		// The cart is cleared so that the detail screen can show only the order's own menus.
		FoodUtil.clear(app);
		ListView history = history();
		assertEquals(1, history.getAdapter().getCount());
		shadowOf(history).performItemClick(0);
		com.prineria.calljack.HistoryDetailFood detail = next(null, com.prineria.calljack.HistoryDetailFood.class);
		android.widget.ExpandableListAdapter groups = ((android.widget.ExpandableListView) detail.findViewById(R.id.listOrder)).getExpandableListAdapter();
		assertEquals(1, groups.getGroupCount());
		assertEquals("Warung Nasi Goreng Pak Kumis", groups.getGroup(0));
		// Two children only: the zero-quantity Es Jeruk line sent with the order does not appear
		// in the detail.
		assertEquals(2, groups.getChildrenCount(0));
		assertEquals("Nasi Goreng Spesial", ((com.prineria.calljack.api.beans.Menu) groups.getChild(0, 0)).getName());
		assertEquals("Es Teh Manis", ((com.prineria.calljack.api.beans.Menu) groups.getChild(0, 1)).getName());
		assertEquals("Jl. Tujuan No. 1", ((TextView) detail.findViewById(R.id.tv_detail_destination)).getText().toString());
		// the totals add up the order's menus
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Items 55000, and 76000 to be paid with the 21000 fare, the same as on the form.
		assertEquals("Rp 55.000", ((TextView) detail.findViewById(R.id.activity_finalize_food_order_total_item_purchased)).getText().toString());
		assertEquals("Rp 76.000", ((TextView) detail.findViewById(R.id.activity_finalize_food_order_total_to_be_paid)).getText().toString());
	}

	/** A history order naming a menu twice at one place shows it once, both quantities priced; the totals count every line, also those below the list's fold. */
	@Test
	public void aFoodOrderInHistoryMergesAMenuNamedTwiceAndTotalsEveryLine() {
		StringBuilder menus = new StringBuilder("{id:'104', quantity:'1', name:'Es Teh Manis', price:'5000', category_name:'Minuman'},"
				+ " {id:'105', quantity:'1', name:'Es Jeruk', price:'6000', category_name:'Minuman'}, {id:'104', quantity:'1', name:'Es Teh Manis', price:'5000', category_name:'Minuman'}");
		// Adds 20 menus, 201 to 220, at 1000 each, making 23 lines and a list longer than one
		// screen.
		for (int id = 201; id <= 220; id++) menus.append(", {id:'" + id + "', quantity:'1', name:'Menu " + id + "', price:'1000', category_name:'Makanan'}");
		String json = "{success:'true', message:'OK', result:{order_id:'9', driver_name:'', dest:'Jl. Tujuan No. 1', order_time:'1500000000', order_status:'selesai',"
				+ " trip_fare:'21000', places:[{id:'1', name:'Warung Nasi Goreng Pak Kumis', address:'Jl. Sabang No. 12, Menteng, Jakarta Pusat', lat:'-6.1862', lng:'106.8259',"
				+ " dataMenu:[" + menus + "]}]}}";
		com.prineria.calljack.HistoryDetailFood detail = Robolectric.buildActivity(com.prineria.calljack.HistoryDetailFood.class, new Intent().putExtra("DETAIL_DATA_FOOD",
				new com.google.gson.Gson().fromJson(json, com.prineria.calljack.api.socketparams.OrderHistoryDetailFoodResponse.class))).setup().get();
		android.widget.ExpandableListAdapter groups = ((android.widget.ExpandableListView) detail.findViewById(R.id.listOrder)).getExpandableListAdapter();
		// The two Es Teh Manis lines merge, so 23 lines become 22 children.
		assertEquals(22, groups.getChildrenCount(0));
		com.prineria.calljack.api.beans.Menu esJeruk = (com.prineria.calljack.api.beans.Menu) groups.getChild(0, 0);
		com.prineria.calljack.api.beans.Menu esTeh = (com.prineria.calljack.api.beans.Menu) groups.getChild(0, 1);
		assertEquals("Es Jeruk 1 6000", esJeruk.getName() + " " + esJeruk.getQuantity() + " " + esJeruk.getTotalPurchase());
		// The merged Es Teh: quantity 1 + 1 = 2 and total 5000 + 5000 = 10000.
		assertEquals("Es Teh Manis 2 10000", esTeh.getName() + " " + esTeh.getQuantity() + " " + esTeh.getTotalPurchase());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Items 5000 + 6000 + 5000 + 20 x 1000 = 36000; with the 21000 trip_fare, 57000 is to be
		// paid.
		assertEquals("Rp 36.000", ((TextView) detail.findViewById(R.id.activity_finalize_food_order_total_item_purchased)).getText().toString());
		assertEquals("Rp 57.000", ((TextView) detail.findViewById(R.id.activity_finalize_food_order_total_to_be_paid)).getText().toString());
	}
}
