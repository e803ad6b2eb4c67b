/*
 * Before each test the app starts and one order for AppDriver.DEVICE_ID is posted straight to the
 * server, then read back from getOrders so that its code and time are known. The tests open the
 * order list from the settings tab and check rows and details against that order. They also tap a
 * row's status to mark it picked up, with the server reachable and not. Last, they leave by the
 * back button and by the Back key.
 */
package com.fenterix.verryhappyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.fenterix.verryhappyzone.grouptab.SettingGroupTab;
import com.fenterix.verryhappyzone.util.Constants;
import com.fenterix.verryhappyzone.util.HttpUrlUtil;
import com.fenterix.verryhappzone.info.OrderInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders in the settings tab: the list, an order's details, marking it picked up, and back. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	private MainTabActivity app;
	private String id;
	private JSONObject order;

	@Before
	public void setUp() throws Exception {
		app = AppDriver.startApp().get();
		id = submitOrder(AppDriver.DEVICE_ID);
		order = serverOrder(id);
	}

	/** Submits goods 1 (268.00) twice, as SendInfoActivity sends it; returns the order id. */
	private static String submitOrder(String serialno) throws Exception {
		// Two of goods 1 at 268.00 give 536.00, which the order head repeats as its total.
		JSONObject detail = new JSONObject().put("id_goods", "1").put("counts", 2)
				.put("total", "536.00").put("price", "268.00");
		JSONObject json = new JSONObject().put("details", new JSONArray().put(detail))
				.put("serialno", serialno).put("counts", "2").put("total", "536.00")
				.put("customer_name", "张三").put("address", "人民路1号").put("phone", "13800000000")
				.put("postcode", "100000");
		return new JSONObject(post("submitOrder", json)).getString("id_order");
	}

	private static String post(String method, JSONObject json) {
		// ODER_PATH is read on each call, so a test that changes it redirects these posts as well.
		return HttpUrlUtil.doPost(Constants.ODER_PATH + method,
				Collections.singletonMap("json", json.toString()));
	}

	/** This phone's orders as the server lists them. */
	private static JSONArray phoneOrders() throws Exception {
		return new JSONObject(post("getOrders", new JSONObject().put("serialno", AppDriver.DEVICE_ID)))
				.getJSONArray("orders");
	}

	/** The order as getOrders lists it for this phone. */
	private static JSONObject serverOrder(String id) throws Exception {
		JSONArray orders = phoneOrders();
		for (int i = 0; i < orders.length(); i++) {
			// Matched by id_order, since this phone may have more orders listed than the one from
			// setUp.
			if (orders.getJSONObject(i).getString("id_order").equals(id)) {
				return orders.getJSONObject(i);
			}
		}
		throw new AssertionError("order " + id + " not listed");
	}

	/** Settings tab, then 我的订单; waits until the list is loaded and shown. */
	private ListView openOrderList() {
		AppDriver.tap(MainTabActivity.tab.getTabWidget().getChildTabViewAt(3));
		SettingActivity settings = AppDriver.current(SettingGroupTab.group);
		settings.findViewById(R.id.setting_order).performClick();
		// The click replaces the group's screen, so the current screen is read again after it.
		Setting_OrderDetailActivity screen = AppDriver.current(SettingGroupTab.group);
		ListView list = (ListView) screen.findViewById(R.id.saletelist);
		// Rows appear only after the orders reply, hence the wait on children rather than on the
		// adapter.
		AppDriver.waitFor("orders", () -> list.getChildCount() > 0);
		return list;
	}

	@Test
	public void orderListShowsThisPhonesOrders() throws Exception {
		ListView list = openOrderList();
		assertEquals(phoneOrders().length(), list.getAdapter().getCount());
		View row = list.getChildAt(0);
		// Row 0 is expected to be setUp's order, the newest; the time shown is the first ten
		// characters of create_time.
		assertEquals("订单号:" + order.getString("code"), AppDriver.text(row, R.id.ordername));
		assertEquals("时间:" + order.getString("create_time").substring(0, 10), AppDriver.text(row, R.id.createtime));
		assertEquals("待处理", AppDriver.text(row, R.id.orderstate));
		Set<String> listed = new HashSet<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			listed.add(((OrderInfo) list.getAdapter().getItem(i)).getOrderid());
		}
		assertTrue(listed.contains(id));
	}

	@Test
	public void tappingAnOrderShowsItsDetails() throws Exception {
		ListView list = openOrderList();
		list.performItemClick(list.getChildAt(0), 0, 0);
		SureActivity sure = AppDriver.current(SettingGroupTab.group);
		ListView items = (ListView) sure.findViewById(R.id.saletelist);
		// The details screen is expected to hold the order head and one goods line, two children
		// in all.
		AppDriver.waitFor("order details", () -> items.getChildCount() == 2);
		View head = items.getChildAt(0);
		// Each pair gives an assertion message and the text expected for the matching id in ids;
		// the values echo what submitOrder sent.
		String[][] expected = { { "ordernum", order.getString("code") }, { "member", "张三" },
				{ "tel", "13800000000" }, { "address", "人民路1号" }, { "postcode", "100000" },
				{ "counttext", "2" }, { "tatoltext", "536.00" } };
		int[] ids = { R.id.ordernum, R.id.member, R.id.tel, R.id.address, R.id.postcode, R.id.counttext, R.id.tatoltext };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i][0], expected[i][1], AppDriver.text(head, ids[i]));
		}
		View row = items.getChildAt(1);
		assertEquals("贝乐乐婴儿奶粉1段 800g", AppDriver.text(row, R.id.name));
		assertEquals("2", AppDriver.text(row, R.id.num));
		assertEquals("268.00", AppDriver.text(row, R.id.money));
		assertEquals("536.00", AppDriver.text(row, R.id.total_money));
		assertEquals("536.00", AppDriver.text(sure, R.id.totaltext));
	}

	@Test
	public void tappingTheStatusMarksTheOrderPickedUp() throws Exception {
		ListView list = openOrderList();
		list.getChildAt(0).findViewById(R.id.orderstate).performClick();
		// Success is read from the toast, then the server must report status 2 for setUp's order;
		// the row text is redrawn later, so it is waited for.
		AppDriver.waitFor("sign reply", () -> "修改订单成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", serverOrder(id).getString("status"));
		AppDriver.waitFor("row redrawn", () -> "已提货".equals(AppDriver.text(list.getChildAt(0), R.id.orderstate)));
	}

	@Test
	public void aStatusTapWithNoServerSaysSoAndLeavesTheOrderAsItWas() throws Exception {
		// A second order makes row 0 this newer order and row 1 setUp's order.
		submitOrder(AppDriver.DEVICE_ID);
		ListView list = openOrderList();
		String server = Constants.ODER_PATH;
		// Port 1 on the loopback address makes row 0's sign request fail; the saved path is
		// restored before row 1 is tapped.
		Constants.ODER_PATH = "http://127.0.0.1:1/index.php/Home/Order/";
		list.getChildAt(0).findViewById(R.id.orderstate).performClick();
		AppDriver.waitFor("failed sign", () -> "修改订单失败!".equals(ShadowToast.getTextOfLatestToast()));
		Constants.ODER_PATH = server;
		list.getChildAt(1).findViewById(R.id.orderstate).performClick();
		AppDriver.waitFor("row 1 redrawn", () -> "已提货".equals(AppDriver.text(list.getChildAt(1), R.id.orderstate)));
		// Row 1 succeeding after the failure while row 0 still reads 待处理 shows that the failed tap
		// changed nothing on screen.
		assertEquals("待处理", AppDriver.text(list.getChildAt(0), R.id.orderstate));
	}

	@Test
	public void backButtonAndBackKeyReturnToSettings() {
		openOrderList();
		Setting_OrderDetailActivity screen = AppDriver.current(SettingGroupTab.group);
		screen.findViewById(R.id.backMarketBtn).performClick();
		SettingActivity settings = AppDriver.current(SettingGroupTab.group);
		// A phone with no orders: the empty list takes no focus, so the key comes to the tab's group.
		AppDriver.setDeviceId("860000000000002");
		settings.findViewById(R.id.setting_order).performClick();
		// An empty list gives no rows to wait on, so the wait is for the loading dialog to close.
		AppDriver.waitFor("empty order list", () -> !ShadowDialog.getLatestDialog().isShowing());
		// Back goes through the tab activity and must leave SettingActivity as the group's screen.
		AppDriver.pressBack(app);
		assertTrue(AppDriver.current(SettingGroupTab.group) instanceof SettingActivity);
	}
}
