/*
 * Drives the cart tab of the running app: goods go straight into the cart database through
 * DBManger, the cart tab is tapped, and the tests press row and bottom buttons and read names,
 * counts and sums back from the views. Checkout opens SendInfoActivity in the same tab group, and
 * its form posts the order to the stub shop server, which the tests also query directly over HTTP
 * by device id. Saved addresses are set and read as the JSON string under "links" in the "link"
 * preferences. Each test starts from AppDriver.startApp, so the cart database, server paths and
 * device id are fresh.
 */
package com.fenterix.verryhappyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenterix.verryhappyzone.db.DBManger;
import com.fenterix.verryhappyzone.grouptab.CarGroupTab;
import com.fenterix.verryhappyzone.util.AsynImageLoader;
import com.fenterix.verryhappyzone.util.Constants;
import com.fenterix.verryhappyzone.util.HttpUrlUtil;
import com.fenterix.verryhappzone.info.ShopGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The cart tab: its rows and sum, deleting, and checking out to the server with saved addresses. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
	/**
	 * Assertions compare the saved preference string with these texts exactly, so their key order
	 * and spacing must match what the app writes.
	 */
	private static final String A = "{\"contact\":\"张三\",\"phone\":\"13800000001\",\"address\":\"北京路1号\",\"youbian\":\"100001\"}";
	private static final String B = "{\"contact\":\"李四\",\"phone\":\"13800000002\",\"address\":\"上海路2号\",\"youbian\":\"200002\"}";

	private DBManger db;

	@Before
	public void setUp() {
		// startApp drops any earlier cart database, so the getDBManager call below opens an empty
		// one for this test.
		AppDriver.startApp();
		db = DBManger.getDBManager(RuntimeEnvironment.getApplication());
	}

	/**
	 * Leaves the logo empty.
	 */
	private void store(String id, String name, String price, int count) {
		store(id, name, price, count, "");
	}

	/**
	 * The count goes into salenum, which the cart shows as the row's quantity; the raw price is
	 * set equal to the price.
	 */
	private void store(String id, String name, String price, int count, String logo) {
		ShopGoodsInfo goods = new ShopGoodsInfo();
		goods.setId_goods(id);
		goods.setName(name);
		goods.setLogo(logo);
		goods.setPrice(price);
		goods.setRaw_price(price);
		goods.setSalenum(count);
		db.addProduce(goods);
	}

	/** Goods 1 (268.00) once and goods 2 (258.00) twice: 784.00 for 3 goods. */
	private void storeTwoGoods() {
		store("1", "贝乐乐婴儿奶粉1段 800g", "268.00", 1);
		store("2", "贝乐乐婴儿奶粉2段 800g", "258.00", 2);
	}

	private CarActivity openCart() {
		AppDriver.tap(MainTabActivity.tab.getTabWidget().getChildTabViewAt(1));
		CarActivity car = AppDriver.current(CarGroupTab.group);
		// The wait ends when the newest dialog, the one opening the cart brings up, is no longer
		// showing, which is when the rows can be read.
		AppDriver.waitFor("the cart", () -> !ShadowDialog.getLatestDialog().isShowing());
		return car;
	}

	/** The form's back button, then the cart reloaded. */
	private static CarActivity backToCart(SendInfoActivity form) {
		press(form.getWindow().getDecorView(), R.id.title_left_title);
		AppDriver.waitFor("the cart", () -> !ShadowDialog.getLatestDialog().isShowing());
		return AppDriver.current(CarGroupTab.group);
	}

	/**
	 * A child index matches the goods index only while every row is on screen, which holds for the
	 * few rows these tests store.
	 */
	private static View row(CarActivity car, int i) {
		return ((ListView) car.findViewById(R.id.marketlist)).getChildAt(i);
	}

	private static void press(View parent, int id) {
		parent.findViewById(id).performClick();
		// Idling the main looper lets anything the click posted run before the test reads the
		// views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String sum(CarActivity car) {
		return AppDriver.text(car, R.id.price);
	}

	private static SendInfoActivity checkout(CarActivity car) {
		press(car.getWindow().getDecorView(), R.id.gosale);
		return AppDriver.current(CarGroupTab.group);
	}

	private static void fill(SendInfoActivity form, String name, String phone, String address) {
		((TextView) form.findViewById(R.id.contact)).setText(name);
		((TextView) form.findViewById(R.id.phone)).setText(phone);
		((TextView) form.findViewById(R.id.address)).setText(address);
	}

	private static String form(SendInfoActivity form) {
		return AppDriver.text(form, R.id.contact) + "," + AppDriver.text(form, R.id.phone) + ","
				+ AppDriver.text(form, R.id.address) + "," + AppDriver.text(form, R.id.youbian);
	}

	/** Presses confirm and waits until the submit dialog is gone; returns the dialog shown then. */
	private static Dialog submit(SendInfoActivity form) {
		form.findViewById(R.id.confirmid).performClick();
		// The progress dialog is captured right after the click, because once the reply arrives
		// the newest dialog is the result dialog instead.
		Dialog progress = ShadowDialog.getLatestDialog();
		AppDriver.waitFor("the order reply", () -> !progress.isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static JSONObject post(String method, String field, String value) throws JSONException {
		String json = new JSONObject().put(field, value).toString();
		// The single field is wrapped in a JSON object and posted as form field json to ODER_PATH
		// plus the method name; the reply body is parsed as one JSON object.
		return new JSONObject(HttpUrlUtil.doPost(Constants.ODER_PATH + method, Collections.singletonMap("json", json)));
	}

	private static JSONArray orders() throws JSONException {
		return post("getOrders", "serialno", AppDriver.DEVICE_ID).getJSONArray("orders");
	}

	private static void saveAddresses(String json) {
		RuntimeEnvironment.getApplication().getSharedPreferences("link", Context.MODE_PRIVATE).edit()
				.putString("links", json).commit();
	}

	private static String savedAddresses() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("link", Context.MODE_PRIVATE)
				.getString("links", "");
	}

	@Test
	public void cartShowsTheStoredGoodsAndTheirSum() {
		storeTwoGoods();
		CarActivity car = openCart();
		assertEquals(View.VISIBLE, car.findViewById(R.id.car_list).getVisibility());
		assertEquals(View.GONE, car.findViewById(R.id.no_cart_item).getVisibility());
		assertEquals("贝乐乐婴儿奶粉1段 800g", AppDriver.text(row(car, 0), R.id.name));
		assertEquals("1", AppDriver.text(row(car, 0), R.id.number));
		assertEquals("贝乐乐婴儿奶粉2段 800g", AppDriver.text(row(car, 1), R.id.name));
		assertEquals("2", AppDriver.text(row(car, 1), R.id.number));
		// Row 1 holds 2 of goods 2 at 258.00, so 516.00; adding row 0's 268.00 gives the sum
		// 784.00.
		assertEquals("516.00", AppDriver.text(row(car, 1), R.id.money));
		assertEquals("784.00", AppDriver.text(car, R.id.price));
	}

	@Test
	public void plusAndMinusChangeTheCountTheStoredCountAndTheSum() {
		storeTwoGoods();
		CarActivity car = openCart();
		// Plus on row 0 makes 2 x 268.00 = 536.00, and 536.00 + 516.00 = 1052.00; the new count is
		// also written to the database.
		press(row(car, 0), R.id.addtionbtn);
		assertEquals("2", AppDriver.text(row(car, 0), R.id.number));
		assertEquals(2, db.findProduceAll().get(0).getSalenum());
		assertEquals("1052.00", sum(car));
		// Minus on row 1 leaves 1 x 258.00, so 536.00 + 258.00 = 794.00.
		press(row(car, 1), R.id.subtratbtn);
		assertEquals("1", AppDriver.text(row(car, 1), R.id.number));
		assertEquals(1, db.findProduceAll().get(1).getSalenum());
		assertEquals("794.00", sum(car));
	}

	@Test
	public void uncheckingARowAndCheckAllChangeTheSum() {
		storeTwoGoods();
		CarActivity car = openCart();
		press(row(car, 0), R.id.addtionbtn);
		// Rows open checked, so this unchecks row 1 and the sum is row 0 alone, 2 x 268.00 =
		// 536.00; the first check-all then clears every row and the second checks them all again.
		press(row(car, 1), R.id.selectbtn);
		assertEquals("536.00", sum(car));
		press(car.getWindow().getDecorView(), R.id.checkbtn);
		assertEquals("0.00", sum(car));
		press(car.getWindow().getDecorView(), R.id.checkbtn);
		assertEquals("1052.00", sum(car));
	}

	@Test
	public void deleteAsksThenRemovesTheCheckedRows() {
		storeTwoGoods();
		CarActivity car = openCart();
		// Unchecking row 1 leaves goods 1 as the only checked row, so confirming deletes it and
		// goods 2 stays with 516.00.
		press(row(car, 1), R.id.selectbtn);
		press(car.getWindow().getDecorView(), R.id.delete);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要删除选中的商品", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor("the cart reloaded", () -> !ShadowDialog.getLatestDialog().isShowing());
		List<ShopGoodsInfo> left = db.findProduceAll();
		assertEquals(1, left.size());
		assertEquals("2", left.get(0).getId_goods());
		assertEquals(1, ((ListView) car.findViewById(R.id.marketlist)).getChildCount());
		assertEquals("516.00", sum(car));
	}

	private static int pictureWidth(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}

	@Test
	public void aRowKeepsItsGoodsPictureWhenOneAskedForItBeforeComesLate() throws Exception {
		// Removes any g3.png left in the folder named by AsynImageLoader's private ALBUM_PATH,
		// read by reflection, so the test starts without that file.
		new File((String) ReflectionHelpers.getStaticField(AsynImageLoader.class, "ALBUM_PATH"), "g3.png").delete();
		// g3 is released in the finally block whatever happens in between.
		HeldPhoto g3 = new HeldPhoto("/photos/g3.png");
		ImageView logo;
		try {
			store("7", "小飞象成长奶粉4段 800g", "188.00", 1, "/photos/g3.png");
			store("9", "绿芽高铁米粉 250g", "45.00", 1, "/photos/g4.png");
			CarActivity car = openCart();
			// Goods 7 (g3) is row 0 and goods 9 (g4) row 1; unchecking row 1 and deleting removes
			// goods 7, so after the reload goods 9 sits in the row view that asked for g3 earlier.
			press(row(car, 1), R.id.selectbtn);
			press(car.getWindow().getDecorView(), R.id.delete);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppDriver.waitFor("the cart reloaded", () -> !ShadowDialog.getLatestDialog().isShowing());
			logo = (ImageView) row(car, 0).findViewById(R.id.producelogo);
			// The wait ends when the row shows a bitmap 90 px wide, the width the wait names as
			// goods 9's picture.
			AppDriver.waitFor("goods 9's picture, 90 px wide", () -> pictureWidth(logo) == 90);
		} finally {
			g3.release();
		}
		// A set drops repeated threads, so equal sizes mean no thread was recorded twice.
		assertEquals("one request a load", new HashSet<Thread>(g3.requests).size(), g3.requests.size());
		// After the release, idling lets anything the late g3 reply posted run; the row must still
		// show the 90 px picture.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(90, pictureWidth(logo));
	}

	@Test
	public void checkoutWithNothingCheckedToasts() {
		storeTwoGoods();
		CarActivity car = openCart();
		// Check-all from the all-checked start unchecks every row, so checkout has nothing to send
		// and the cart stays in front.
		press(car.getWindow().getDecorView(), R.id.checkbtn);
		press(car.getWindow().getDecorView(), R.id.gosale);
		assertEquals("当前没有产品可以结算,请选择!", ShadowToast.getTextOfLatestToast());
		assertTrue(AppDriver.current(CarGroupTab.group) instanceof CarActivity);
	}

	@Test
	public void anEmptyCartShowsItsEmptyView() {
		store("1", "贝乐乐婴儿奶粉1段 800g", "268.00", 1);
		openCart();
		// Goods 1 is deleted while the goods tab is in front, so reopening the cart reloads from
		// the now empty database.
		AppDriver.tap(MainTabActivity.tab.getTabWidget().getChildTabViewAt(0));
		db.deleteProduceByMid("1");
		CarActivity car = openCart();
		assertEquals(View.VISIBLE, car.findViewById(R.id.no_cart_item).getVisibility());
		assertEquals(View.GONE, car.findViewById(R.id.car_list).getVisibility());
		assertEquals(View.GONE, car.findViewById(R.id.total).getVisibility());
	}

	@Test
	public void checkoutRefusesAnEmptyNamePhoneOrAddress() throws JSONException {
		storeTwoGoods();
		// The server's order count is taken first so the refusals below can be shown to add none.
		int before = orders().length();
		SendInfoActivity form = checkout(openCart());
		String[][] cases = { { "", "13800000001", "北京路1号", "收货人不能为空!" },
				{ "张三", "", "北京路1号", "手机号不能为空!" }, { "张三", "13800000001", "", "地址不能为空!" } };
		for (String[] c : cases) {
			fill(form, c[0], c[1], c[2]);
			press(form.getWindow().getDecorView(), R.id.confirmid);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// After all three refusals the server holds the same number of orders and the cart still
		// has both rows.
		assertEquals(before, orders().length());
		assertEquals(2, db.findProduceAll().size());
	}

	@Test
	public void aFullFormSendsTheOrderEmptiesTheCartAndShowsItsDetail() throws JSONException {
		storeTwoGoods();
		SendInfoActivity form = checkout(openCart());
		fill(form, "张三", "13800000001", "北京路1号");
		AlertDialog done = (AlertDialog) submit(form);
		assertEquals("下单成功", shadowOf(done).getMessage().toString());
		// The first order in the server's list for this device must be the id the form kept in
		// id_order.
		assertEquals(form.id_order, orders().getJSONObject(0).getString("id_order"));
		JSONObject order = post("getOrderById", "id_order", form.id_order);
		// Counts 3 is 1 + 2 goods and total 784.00 is 268.00 + 2 x 258.00; detail 1 is goods 2
		// with its count 2.
		assertEquals("3", order.getJSONObject("orders").getString("counts"));
		assertEquals("784.00", order.getJSONObject("orders").getString("total"));
		assertEquals("张三", order.getJSONObject("orders").getString("customer_name"));
		assertEquals("2", order.getJSONArray("details").getJSONObject(1).getString("counts"));
		assertTrue(db.findProduceAll().isEmpty());
		// The success dialog's positive button opens OrderDetailActivity in the cart tab group
		// with the order id.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		OrderDetailActivity detail = AppDriver.current(CarGroupTab.group);
		assertEquals(form.id_order, detail.getIntent().getStringExtra("id_order"));
	}

	@Test
	public void payingAfterAnOrderOpensSure() {
		store("1", "贝乐乐婴儿奶粉1段 800g", "268.00", 1);
		SendInfoActivity form = checkout(openCart());
		fill(form, "张三", "13800000001", "北京路1号");
		((AlertDialog) submit(form)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button opens SureActivity with the same order id instead.
		SureActivity sure = AppDriver.current(CarGroupTab.group);
		assertEquals(form.id_order, sure.getIntent().getStringExtra("id_order"));
	}

	@Test
	public void aNewAddressIsSavedFirstAndFillsTheNextCheckoutButAReusedOneIsNotSavedTwice() {
		saveAddresses("[" + A + "]");
		storeTwoGoods();
		CarActivity car = openCart();
		// Unchecking row 1 orders only goods 1, so goods 2 remains in the cart after the order.
		press(row(car, 1), R.id.selectbtn);
		SendInfoActivity form = checkout(car);
		fill(form, "李四", "13800000002", "上海路2号");
		((TextView) form.findViewById(R.id.youbian)).setText("200002");
		// Cancel closes the result dialog without pressing either of its buttons.
		submit(form).cancel();
		// The new address is placed before the one already saved.
		assertEquals("[" + B + "," + A + "]", savedAddresses());
		car = backToCart(form);
		assertEquals("2", db.findProduceAll().get(0).getId_goods());
		form = checkout(car);
		// The next form opens filled from the first saved address, which is now the new one,
		// youbian included.
		assertEquals("李四,13800000002,上海路2号,200002", form(form));
		submit(form).cancel();
		// Sending the same four values again leaves the saved list unchanged.
		assertEquals("[" + B + "," + A + "]", savedAddresses());
	}

	/** The saved-addresses button; returns the panel laid over the form. */
	private static View openAddressPanel(SendInfoActivity form) {
		press(form.getWindow().getDecorView(), R.id.btn_managerAdress);
		View panel = form.findViewById(R.id.info_listview);
		// Climbing to the ancestor whose parent is the activity's content frame gives the panel's
		// top view, whose visibility the tests check.
		while (((View) panel.getParent()).getId() != android.R.id.content) {
			panel = (View) panel.getParent();
		}
		return panel;
	}

	@Test
	public void savedAddressesCanBePickedAndDeleted() {
		saveAddresses("[" + A + "," + B + "]");
		storeTwoGoods();
		SendInfoActivity form = checkout(openCart());
		// The form opens filled from the first saved address, A.
		assertEquals("张三,13800000001,北京路1号,100001", form(form));
		View panel = openAddressPanel(form);
		assertEquals(View.VISIBLE, panel.getVisibility());
		ListView saved = (ListView) form.findViewById(R.id.info_listview);
		assertEquals(2, saved.getChildCount());
		// The edit button shows a delete button on each saved row.
		press(panel, R.id.editbtn);
		assertEquals(View.VISIBLE, saved.getChildAt(1).findViewById(R.id.delbtn).getVisibility());
		// Deleting row 0 removes A from the preferences and from the list at once.
		press(saved.getChildAt(0), R.id.delbtn);
		assertFalse(savedAddresses().contains("张三"));
		assertTrue(savedAddresses().contains("李四"));
		assertEquals(1, saved.getChildCount());
		// Picking the remaining row fills the form with B and hides the panel.
		saved.performItemClick(saved.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("李四,13800000002,上海路2号,200002", form(form));
		((TextView) form.findViewById(R.id.contact)).setText("王五");
		submit(form);
		// Changing only the contact makes a different address, saved first, while B stays.
		assertEquals("[" + B.replace("李四", "王五") + "," + B + "]", savedAddresses());
	}

	@Test
	public void afterTheLastSavedAddressIsDeletedTheNextCheckoutOpensEmpty() {
		saveAddresses("[" + A + "]");
		storeTwoGoods();
		SendInfoActivity form = checkout(openCart());
		View panel = openAddressPanel(form);
		press(panel, R.id.editbtn);
		press(((ListView) form.findViewById(R.id.info_listview)).getChildAt(0), R.id.delbtn);
		press(panel, R.id.backbtn);
		// With the saved list emptied, the next form has all four fields empty, joined by commas
		// as ",,,".
		assertEquals(",,,", form(checkout(backToCart(form))));
	}

	@Test
	public void anOrderTheServerRefusesToastsAndKeepsTheCart() {
		// The stub server refuses an order for goods 99, as the toast shows, and the failed order
		// leaves the row in the cart.
		store("99", "下架商品", "10.00", 1);
		SendInfoActivity form = checkout(openCart());
		fill(form, "张三", "13800000001", "北京路1号");
		submit(form);
		assertEquals("提交订单失败，请重新提交!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, db.getProduceCountById("99"));
	}

	@Test
	public void withTheServerGoneSubmittingClosesTheDialogAndKeepsTheCart() {
		storeTwoGoods();
		SendInfoActivity form = checkout(openCart());
		// Port 1 on the local host keeps the order request from reaching the shop server; the next
		// startApp rewrites the host part back to the server.
		Constants.ODER_PATH = "http://127.0.0.1:1/index.php/Home/Order/";
		fill(form, "张三", "13800000001", "北京路1号");
		Dialog last = submit(form);
		// Any dialog shown after the progress dialog would be the latest, so a ProgressDialog here
		// means none was.
		assertTrue("no dialog after the submit dialog", last instanceof ProgressDialog);
		assertEquals(2, db.findProduceAll().size());
		assertTrue(AppDriver.current(CarGroupTab.group) instanceof SendInfoActivity);
	}
}
