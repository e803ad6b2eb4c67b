/*
 * Checks DBManger directly, without any screen: adding, counting, listing, updating and deleting
 * cart rows by goods id. AppDriver.freshCart drops the shared manager before each test, so
 * getDBManager opens a new empty database.
 */
package com.fenterix.verryhappyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenterix.verryhappyzone.db.DBManger;
import com.fenterix.verryhappzone.info.ShopGoodsInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The cart database's rules. */
@RunWith(RobolectricTestRunner.class)
public class DBMangerTest {
	private DBManger cart;

	@Before
	public void setUp() {
		AppDriver.freshCart();
		cart = DBManger.getDBManager(RuntimeEnvironment.getApplication());
	}

	/**
	 * Each goods has count 1 and a logo path built from its id; no raw price is set.
	 */
	private static ShopGoodsInfo goods(String id, String price) {
		ShopGoodsInfo info = new ShopGoodsInfo();
		info.setId_goods(id);
		info.setName("goods " + id);
		info.setLogo("/photos/g" + id + ".png");
		info.setPrice(price);
		info.setSalenum(1);
		return info;
	}

	@Test
	public void anItemIsStoredOnceAndCounted() {
		assertEquals(0, cart.getProduceCountById("1"));
		assertTrue(cart.addProduce(goods("1", "10.00")));
		// A second add with the same id is refused, and the row keeps the first price, 10.00.
		assertFalse("adding the same goods twice", cart.addProduce(goods("1", "12.00")));
		assertTrue(cart.addProduce(goods("2", "20.00")));
		assertEquals(1, cart.getProduceCountById("1"));
		List<ShopGoodsInfo> rows = cart.findProduceAll();
		assertEquals(2, rows.size());
		ShopGoodsInfo first = rows.get(0);
		assertEquals("1", first.getId_goods());
		assertEquals("10.00", first.getPrice());
		assertEquals("/photos/g1.png", first.getLogo());
		assertEquals("every row opens checked", "1", first.getIscheck());
	}

	@Test
	public void countsChangeAndRowsGo() {
		cart.addProduce(goods("1", "10.00"));
		cart.addProduce(goods("2", "20.00"));
		// updateSaleNum takes the new count first and the goods id second; only goods 2 changes.
		cart.updateSaleNum(3, "2");
		assertEquals(3, cart.findProduceAll().get(1).getSalenum());
		assertEquals(1, cart.findProduceAll().get(0).getSalenum());
		// Deleting reports false for an id not in the cart and true when a row was removed.
		assertFalse("deleting an id it lacks", cart.deleteProduceByMid("7"));
		assertTrue(cart.deleteProduceByMid("1"));
		assertEquals(0, cart.getProduceCountById("1"));
		assertEquals(1, cart.findProduceAll().size());
	}
}
