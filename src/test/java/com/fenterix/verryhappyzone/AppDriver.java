package com.fenterix.verryhappyzone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenterix.verryhappyzone.db.DBManger;
import com.fenterix.verryhappyzone.util.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * The host's part: the stub shop server with Constants pointed at it, a phone device id, and the
 * app started from MainTabActivity; plus the waits and touches the tests drive it with.
 */
public final class AppDriver {
	public static final String DEVICE_ID = "860000000000001";

	private AppDriver() {
	}

	/** Starts the shop server and points the app's three server paths at it. */
	public static void pointAtShopServer() {
		String base = "http://127.0.0.1:" + ShopServer.start(0);
		Constants.ACC_PATH = Constants.ACC_PATH.replaceFirst("^http://[^/]+", base);
		Constants.ODER_PATH = Constants.ODER_PATH.replaceFirst("^http://[^/]+", base);
		Constants.PHOTO_PATHS = Constants.PHOTO_PATHS.replaceFirst("^http://[^/]+", base);
	}

	/** Server, device id, a fresh cart and selection; then MainTabActivity as the host starts it. */
	public static ActivityController<MainTabActivity> startApp() {
		pointAtShopServer();
		setDeviceId(DEVICE_ID);
		freshCart();
		MainTabActivity.hashSet.clear();
		RightActivity.clickName = "全部";
		RightActivity.goodsid = null;
		return Robolectric.buildActivity(MainTabActivity.class).setup();
	}

	/** The phone's device id, as the phone answers it. */
	public static void setDeviceId(String id) {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
	}

	/** Drops the cart database of an earlier test, so that the next getDBManager opens this one's. */
	public static void freshCart() {
		DBManger old = ReflectionHelpers.getStaticField(DBManger.class, "manager");
		if (old != null) {
			old.close();
		}
		ReflectionHelpers.setStaticField(DBManger.class, "manager", null);
	}

	/** Runs the main looper until the condition holds, as replies from worker threads arrive. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/** The screen a tab group shows now. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T current(ActivityGroup group) {
		return (T) group.getLocalActivityManager().getCurrentActivity();
	}

	/** A screen opened with startActivity, built from the recorded intent. */
	public static <T extends Activity> ActivityController<T> next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + type.getSimpleName() + " to be started, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** A finger down and up on the view, as a tap. */
	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The Back key pressed and let go, entering the app's window as a phone's key does. */
	public static void pressBack(Activity main) {
		View window = main.getWindow().getDecorView();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A drag on the view from one height to another, in steps. */
	public static void drag(View view, float fromY, float toY) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		for (int step = 1; step <= 10; step++) {
			float y = fromY + (toY - fromY) * step / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
