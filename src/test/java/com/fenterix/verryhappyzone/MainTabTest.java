/*
 * Starts the app through AppDriver and checks the tab bar of MainTabActivity.tab: four labelled
 * tabs with the first one selected and its goods page loading. Touching each tab must select it
 * and show that tab group's screen. Back on the first screen must only raise the exit toast.
 * assertSelected checks the selection of every tab by its icon resource and its label colour.
 */
package com.fenterix.verryhappyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.fenterix.verryhappyzone.grouptab.BabyGroupTab;
import com.fenterix.verryhappyzone.grouptab.CarGroupTab;
import com.fenterix.verryhappyzone.grouptab.SearGroupTab;
import com.fenterix.verryhappyzone.grouptab.SettingGroupTab;
import com.fenterix.verryhappyzone.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The tab bar: its start, switching tabs, and Back on a tab's first screen. */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {
	/**
	 * Label colour of the selected tab; every other tab's label must have a different colour.
	 */
	private static final int SELECTED = Color.parseColor("#a5135f");

	private MainTabActivity app;
	private TabWidget tabs;

	@Before
	public void setUp() {
		app = AppDriver.startApp().get();
		tabs = MainTabActivity.tab.getTabWidget();
	}

	private void assertSelected(int selected) {
		for (int i = 0; i < tabs.getTabCount(); i++) {
			View tab = tabs.getChildTabViewAt(i);
			// The selected tab must show its cImageViewArray icon and each other tab its
			// mImageViewArray icon, compared by the resource id the drawable was created from.
			int icon = i == selected ? Constants.cImageViewArray[i] : Constants.mImageViewArray[i];
			ImageView image = (ImageView) tab.findViewById(R.id.imageview);
			assertEquals("tab " + i + " icon", icon, shadowOf(image.getDrawable()).getCreatedFromResId());
			int color = ((TextView) tab.findViewById(R.id.textview)).getCurrentTextColor();
			assertEquals("tab " + i + " colour", i == selected, color == SELECTED);
		}
	}

	@Test
	public void startShowsFourTabsAndTheFirstGoodsPage() {
		String[] labels = { "乐宝贝", "购物车", "搜索", "设置" };
		assertEquals(4, tabs.getTabCount());
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], AppDriver.text(tabs.getChildTabViewAt(i), R.id.textview));
		}
		assertSelected(0);
		// The goods arrive after start, so the test waits until BabyActivity.mInfos holds six
		// before checking the first id.
		AppDriver.waitFor("goods", () -> BabyActivity.mInfos.size() == 6);
		assertEquals("1", BabyActivity.mInfos.get(0).getId_goods());
		assertTrue(AppDriver.current(BabyGroupTab.group) instanceof BabyActivity);
	}

	@Test
	public void touchingATabShowsItsScreenAndStylesIt() {
		Class<?>[] screens = { BabyActivity.class, CarActivity.class, SearchActivity.class, SettingActivity.class };
		// Visits tabs 1, 2 and 3 and ends on 0, so the first tab is also reached by a switch and
		// not only by start.
		for (int i : new int[] { 1, 2, 3, 0 }) {
			AppDriver.tap(tabs.getChildTabViewAt(i));
			assertEquals(i, MainTabActivity.tab.getCurrentTab());
			assertSelected(i);
			ActivityGroup[] groups = { BabyGroupTab.group, CarGroupTab.group, SearGroupTab.group, SettingGroupTab.group };
			assertEquals(screens[i], AppDriver.current(groups[i]).getClass());
		}
	}

	@Test
	public void backOnATabsFirstScreenAsksForASecondPress() {
		BaseActivity baby = AppDriver.current(BabyGroupTab.group);
		AppDriver.pressBack(app);
		assertEquals("再按一次退出乐宝贝", ShadowToast.getTextOfLatestToast());
		// One press must only set isExit and leave the tab activity, the group and the screen all
		// running.
		assertTrue(baby.isExit);
		assertFalse(app.isFinishing() || BabyGroupTab.group.isFinishing() || baby.isFinishing());
	}
}
