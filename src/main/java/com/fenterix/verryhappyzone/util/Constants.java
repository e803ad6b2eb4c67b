/*
 * Holds app-wide static values: debug and paging settings, order state codes, server addresses,
 * storage paths, and the icons, labels and classes for each tab, plus a stored Context and a
 * device ID helper.
 */
package com.fenterix.verryhappyzone.util;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.fenterix.verryhappyzone.BabyActivity;
import com.fenterix.verryhappyzone.CarActivity;
import com.fenterix.verryhappyzone.R;
import com.fenterix.verryhappyzone.SearchActivity;
import com.fenterix.verryhappyzone.SettingActivity;
import com.fenterix.verryhappyzone.grouptab.BabyGroupTab;
import com.fenterix.verryhappyzone.grouptab.CarGroupTab;
import com.fenterix.verryhappyzone.grouptab.SearGroupTab;
import com.fenterix.verryhappyzone.grouptab.SettingGroupTab;

import java.io.File;

public class Constants {
	public static final boolean LOG_DEBUG = true;

	public static final int HANDLER_WHAT = 1;
	public static Boolean iskey = false;

	public static final int PICTURE_COUNT_PER_LOAD = 15;
	public static final int PICTURE_TOTAL_COUNT = 10000;

	/**
	 * Order states are kept as the strings 0, 1 and 2.
	 */
	public static String ORDERSTATE_DAI = "0";
	public static String ORDERSTATE_CHULI = "1";
	public static String ORDERSTATE_FIN = "2";

	public static final int MESSAGE_DELAY = 200;

	public static final int COLUMN_COUNT = 3;

	public static int retcount = 1;

	private static Context context;

	public static int screenHeight = 0;

	/**
	 * Stays 0 until assigned; AsynImageLoader.scoreBmp reads it to size images.
	 */
	public static int screenWidth = 0;

	public static String DES_KEY = "YOUR_DES_KEY";
	 
	public static String ART_ID = "com.art.daqian";
	public static String ACC_PATH = "http://www.appserver.example/index.php/Home/Index/";
	public static String ODER_PATH = "http://www.appserver.example/index.php/Home/Order/";
	public static String PHOTO_PATHS = "http://www.appserver.example";

	public static final String AD_PATH = Environment
			.getExternalStorageDirectory() + "/jile_photo/ad/";


	public static final String SD_PATH = Environment
			.getExternalStorageDirectory() + File.separator;
	/**
	 * Resolves to the external storage root followed by fenterix and a separator.
	 */
	public static final String PHOTO_PATH = SD_PATH + "fenterix" + File.separator;

	/**
	 * The tab arrays below are index-aligned, four entries each: entry i of each gives the pressed
	 * icon, normal icon, label and classes of tab i.
	 */
	public static int[] mImageViewArray = { R.drawable.lebaobei_press,
			 R.drawable.shoppingcart_press,
			R.drawable.search_press, R.drawable.tab_settings_pressed };
	public static int[] cImageViewArray = {  R.drawable.lebaobei,
			   R.drawable.shoppingcart,
			R.drawable.search, R.drawable.setting  };

	public static String[] mTextviewArray = {  "乐宝贝",
		"购物车",  "搜索", "设置" };

	public static Class[] mTabClassArray = { BabyGroupTab.class,
			CarGroupTab.class, SearGroupTab.class,
			SettingGroupTab.class };
	
	public static Class[] mTabClassArrays = { BabyActivity.class,
		CarActivity.class, SearchActivity.class,
		SettingActivity.class };

	/**
	 * getContext returns null until this has run.
	 */
	public static void init(Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * When the telephony ID is null or blank, the current time in milliseconds is used instead, so
	 * that fallback differs on each call.
	 */
	public static String getLocaldeviceId(Context _context) {
		TelephonyManager tm = (TelephonyManager) _context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		if (deviceId == null || deviceId.trim().length() == 0) {
			deviceId = String.valueOf(System.currentTimeMillis());
		}
		return deviceId;
	}

}
