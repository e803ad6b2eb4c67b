/*
 * Launches the app in Robolectric through AppDriver, waits for the first goods page, and prints
 * what a user would see: each tab's label and each goods name in the first tab's waterfall list.
 * It then lets the main looper run a while longer, draws the whole window into a bitmap and saves
 * it as a PNG so the start screen can be checked by eye. Nothing is asserted; only a timeout
 * inside waitFor makes it fail.
 */
package com.fenterix.verryhappyzone;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.fenterix.verryhappyzone.grouptab.BabyGroupTab;
import com.fenterix.verryhappyzone.waterfall.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as its host would (run with `mvn -q test -Dtest=AppStart`): the stub shop
 * server, a device id, MainTabActivity; prints the tab labels and the goods the first tab shows,
 * and writes a screenshot to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		MainTabActivity main = AppDriver.startApp().get();
		// BabyActivity.mInfos is static and filled when the goods reply arrives, so a size above
		// zero means page 1 has come in.
		AppDriver.waitFor("the first goods page", () -> BabyActivity.mInfos.size() > 0);
		TabWidget tabs = MainTabActivity.tab.getTabWidget();
		StringBuilder labels = new StringBuilder("tabs:");
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// Each tab indicator holds its label in R.id.textview.
			labels.append(' ').append(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.textview)).getText());
		}
		System.out.println(labels);
		BabyActivity baby = AppDriver.current(BabyGroupTab.group);
		XListView list = (XListView) baby.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.news_title);
			// Children without R.id.news_title give null and are skipped, so only goods rows are
			// printed.
			if (name != null) {
				System.out.println("goods: " + name.getText());
			}
		}
		// Two more seconds of idling let replies still coming from worker threads post to the main
		// thread before the window is drawn.
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		View decor = main.getWindow().getDecorView();
		// The qualifiers give a 360x640 dp screen at hdpi (1.5 px per dp), so the decor view and
		// the bitmap are about 540x960 px; native graphics mode makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, which is the project root when Maven runs
		// the test.
		File file = new File("target/app-start.png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
