package com.fenterix.verryhappyzone.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenterix.verryhappzone.info.ShopGoodsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The shopping cart, kept in SQLite on the phone: one row per goods item with its count.
 */
public class DBManger extends SQLiteOpenHelper {
	private static final String DB_NAME = "cart.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "produce";

	private static DBManger manager;

	private DBManger(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DBManger getDBManager(Context context) {
		if (manager == null) {
			manager = new DBManger(context.getApplicationContext());
		}
		return manager;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id_goods TEXT PRIMARY KEY, name TEXT, logo TEXT,"
				+ " price TEXT, salenum INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/** Stores the item; false when it is already in the cart or cannot be stored. */
	public Boolean addProduce(ShopGoodsInfo info) {
		ContentValues values = new ContentValues();
		values.put("id_goods", info.getId_goods());
		values.put("name", info.getName());
		values.put("logo", info.getLogo());
		values.put("price", info.getPrice());
		values.put("salenum", info.getSalenum());
		return getWritableDatabase().insert(TABLE, null, values) != -1;
	}

	/** How many cart rows hold this item: 1 when it is in the cart, else 0. */
	public int getProduceCountById(String id_goods) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT COUNT(*) FROM " + TABLE + " WHERE id_goods = ?", new String[] { id_goods });
		try {
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	/** Removes the item; true when a row went. */
	public Boolean deleteProduceByMid(String id_goods) {
		return getWritableDatabase().delete(TABLE, "id_goods = ?", new String[] { id_goods }) > 0;
	}

	public void updateSaleNum(int salenum, String id_goods) {
		ContentValues values = new ContentValues();
		values.put("salenum", salenum);
		getWritableDatabase().update(TABLE, values, "id_goods = ?", new String[] { id_goods });
	}

	/** Every cart row, each checked ("1"), in the order they were added. */
	public List<ShopGoodsInfo> findProduceAll() {
		List<ShopGoodsInfo> list = new ArrayList<ShopGoodsInfo>();
		Cursor cursor = getReadableDatabase().query(TABLE,
				new String[] { "id_goods", "name", "logo", "price", "salenum" },
				null, null, null, null, "rowid");
		try {
			while (cursor.moveToNext()) {
				ShopGoodsInfo info = new ShopGoodsInfo();
				info.setId_goods(cursor.getString(0));
				info.setName(cursor.getString(1));
				info.setLogo(cursor.getString(2));
				info.setPrice(cursor.getString(3));
				info.setSalenum(cursor.getInt(4));
				info.setIscheck("1");
				list.add(info);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
