/*
 * Checks the food cart that FoodUtil keeps for the application, and the screens that sum it and
 * group it by merchant. cart() renders the stored list as quantity-x-id strings, so order and
 * content compare as one string, and assertGroups renders an expandable list's merchants and menu
 * names the same way. Tests fill the cart through FoodUtil.addToList, then build
 * FoodPickMenuActivity or FoodFinalizeOrderActivity, which read it. The history test instead feeds
 * HistoryDetailFood an order parsed from JSON.
 */
package com.prineria.calljack.FOOD;

import android.app.Application;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prineria.calljack.HistoryDetailFood;
import com.prineria.calljack.R;
import com.prineria.calljack.api.beans.Menu;
import com.prineria.calljack.api.socketparams.OrderHistoryDetailFoodResponse;
import com.prineria.calljack.api.socketresponses.GetPlaceAroundMeResultItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the food jobs rest on: FoodUtil's cart, the estimate sum, the grouping per merchant. */
@RunWith(RobolectricTestRunner.class)
public class FoodCartTest {

	private static final String KUMIS = "Warung Nasi Goreng Pak Kumis";
	private static final String SATE = "Sate Ayam Senayan";

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * total is the line's full price, quantity times the unit price (2 x 25000 = 50000), not the
	 * unit price.
	 */
	private static Menu menu(int id, int quantity, String name, long total, String merchant) {
		return new Menu(id, quantity, "", name, total, merchant, "Makanan", "-6.1862", "106.8259");
	}

	private List<String> cart() {
		List<String> lines = new ArrayList<>();
		// Each entry reads quantity, then x, then the menu id, e.g. 2x101.
		for (Menu m : FoodUtil.getMenus(app).getMenuList()) lines.add(m.getQuantity() + "x" + m.getId());
		return lines;
	}

	@Test
	public void cartAddsRemovesByIdAndClears() {
		// Relies on each test starting from an empty cart; removing from that empty cart must
		// neither throw nor add a line.
		assertTrue(cart().isEmpty());
		FoodUtil.removeFromList(app, menu(101, 1, "Nasi Goreng Spesial", 25000, KUMIS));
		assertTrue(cart().isEmpty());

		FoodUtil.addToList(app, menu(101, 2, "Nasi Goreng Spesial", 50000, KUMIS));
		FoodUtil.addToList(app, menu(104, 1, "Es Teh Manis", 5000, KUMIS));
		FoodUtil.addToList(app, menu(201, 1, "Sate Ayam (10 tusuk)", 32000, SATE));
		// Lines keep insertion order across merchants.
		assertEquals("[2x101, 1x104, 1x201]", cart().toString());
		// removal goes by menu id, whatever quantity the line holds
		FoodUtil.removeFromList(app, menu(104, 7, "Es Teh Manis", 35000, KUMIS));
		assertEquals("[2x101, 1x201]", cart().toString());
		// the same dish twice in a row: both lines go
		FoodUtil.addToList(app, menu(201, 1, "Sate Ayam (10 tusuk)", 32000, SATE));
		FoodUtil.removeFromList(app, menu(201, 1, "Sate Ayam (10 tusuk)", 32000, SATE));
		assertEquals("[2x101]", cart().toString());

		// clear and clearMenus are checked separately, and each must leave the cart empty.
		FoodUtil.clear(app);
		assertTrue(cart().isEmpty());
		FoodUtil.addToList(app, menu(101, 1, "Nasi Goreng Spesial", 25000, KUMIS));
		FoodUtil.clearMenus(app);
		assertTrue(cart().isEmpty());
	}

	@Test
	public void estimateIsTheSumOfTheCartLines() {
		FoodUtil.addToList(app, menu(101, 2, "Nasi Goreng Spesial", 50000, KUMIS));
		FoodUtil.addToList(app, menu(201, 1, "Sate Ayam (10 tusuk)", 32000, SATE));
		GetPlaceAroundMeResultItem place = new GetPlaceAroundMeResultItem("1", KUMIS, "Jl. Sabang No. 12", "02131900012",
				new String[0], "-6.1862", "106.8259", "1880", "5000", "27000", "00:00", "23:59");
		FoodPickMenuActivity screen = Robolectric.buildActivity(FoodPickMenuActivity.class,
				new Intent(app, FoodPickMenuActivity.class).putExtra("PLACE", place)).setup().get();
		// The estimate sums the line totals across both merchants: 50000 + 32000 = 82000, shown as
		// Rp 82.000.
		assertEquals("Rp 82.000", ((TextView) screen.findViewById(R.id.activity_food_pick_menu_estimate)).getText().toString());
	}

	/**
	 * Renders each group as its title and a colon, then each child's menu name after a space, then
	 * a semicolon, so a single string compares both the grouping and the order.
	 */
	private static void assertGroups(ExpandableListAdapter groups, String expected) {
		StringBuilder shown = new StringBuilder();
		for (int g = 0; g < groups.getGroupCount(); g++) {
			shown.append(groups.getGroup(g)).append(':');
			for (int c = 0; c < groups.getChildrenCount(g); c++) shown.append(' ').append(((Menu) groups.getChild(g, c)).getName());
			shown.append(';');
		}
		assertEquals(expected, shown.toString());
	}

	@Test
	public void finalizeListsTheCartPerMerchantInOrderOfFirstAppearance() {
		FoodUtil.addToList(app, menu(101, 2, "Nasi Goreng Spesial", 50000, KUMIS));
		FoodUtil.addToList(app, menu(201, 1, "Sate Ayam (10 tusuk)", 32000, SATE));
		// Kumis, then Sate, then Kumis again: Es Teh Manis must join the first Kumis group rather
		// than open a third group.
		FoodUtil.addToList(app, menu(104, 1, "Es Teh Manis", 5000, KUMIS));
		FoodFinalizeOrderActivity screen = Robolectric.buildActivity(FoodFinalizeOrderActivity.class).setup().get();
		ExpandableListView merchants = screen.findViewById(R.id.activity_finalize_food_order_merchant_lv);
		assertGroups(merchants.getExpandableListAdapter(),
				KUMIS + ": Nasi Goreng Spesial Es Teh Manis;" + SATE + ": Sate Ayam (10 tusuk);");
		// 50000 + 32000 + 5000 = 87000.
		assertEquals("Rp 87.000", ((TextView) screen.findViewById(R.id.activity_finalize_food_order_total_item_purchased)).getText().toString());
	}

	@Test
	public void historyDetailListsEachMenuOnceUnderItsMerchant() {
		// Gson's lenient parsing accepts the unquoted keys and single-quoted values; here price is
		// the unit price, with the quantity given separately.
		String json = "{success:'true',message:'OK',result:{order_id:'9',driver_name:'',dest:'Jl. Tujuan No. 1',"
				+ "order_time:'1500000000',order_status:'selesai',trip_fare:'12000',places:["
				+ "{id:'1',name:'" + KUMIS + "',address:'Jl. Sabang No. 12',lat:'-6.1862',lng:'106.8259',dataMenu:["
				+ "{id:'101',quantity:'2',name:'Nasi Goreng Spesial',price:'25000',category_name:'Makanan'},"
				+ "{id:'104',quantity:'1',name:'Es Teh Manis',price:'5000',category_name:'Minuman'}]},"
				+ "{id:'2',name:'" + SATE + "',address:'Jl. Pakubuwono VI No. 6',lat:'-6.2352',lng:'106.7948',dataMenu:["
				+ "{id:'201',quantity:'1',name:'Sate Ayam (10 tusuk)',price:'32000',category_name:'Makanan'}]}]}}";
		OrderHistoryDetailFoodResponse response = new Gson().fromJson(json, OrderHistoryDetailFoodResponse.class);
		HistoryDetailFood screen = Robolectric.buildActivity(HistoryDetailFood.class,
				new Intent(app, HistoryDetailFood.class).putExtra("DETAIL_DATA_FOOD", response)).setup().get();
		ExpandableListView list = screen.findViewById(R.id.listOrder);
		assertGroups(list.getExpandableListAdapter(),
				KUMIS + ": Nasi Goreng Spesial Es Teh Manis;" + SATE + ": Sate Ayam (10 tusuk);");
		// Items 2 x 25000 + 5000 + 32000 = 87000; adding the 12000 trip_fare gives 99000 to be
		// paid.
		assertEquals("Rp 87.000", ((TextView) screen.findViewById(R.id.activity_finalize_food_order_total_item_purchased)).getText().toString());
		assertEquals("Rp 99.000", ((TextView) screen.findViewById(R.id.activity_finalize_food_order_total_to_be_paid)).getText().toString());
	}
}
