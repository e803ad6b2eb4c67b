/*
 * Opens the search tab for each test and walks its screens inside SearGroupTab.group. These are
 * the category grid, a category's sub-categories, and a sub-category's goods in TypeDeileActivity
 * with a brand chosen in RightActivity. Keyword results are checked in SearchResultActivity.
 * Helpers read the texts of list rows and touch grid cells once the expected number of cells is
 * shown.
 */
package com.fenterix.verryhappyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenterix.verryhappyzone.grouptab.SearGroupTab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The search tab: categories, sub-categories, a sub-category's goods and brands, and keywords. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * The six goods the first page is expected to list, in order; the last three are the ones
	 * expected for the brand 安心宝.
	 */
	private static final List<String> MILK = Arrays.asList("贝乐乐婴儿奶粉1段 800g", "贝乐乐婴儿奶粉2段 800g",
			"贝乐乐幼儿奶粉3段 800g", "安心宝有机奶粉1段 900g", "安心宝有机奶粉2段 900g", "安心宝羊奶粉3段 800g");

	private ActivityController<MainTabActivity> app;

	@Before
	public void setUp() {
		app = AppDriver.startApp();
		AppDriver.tap(MainTabActivity.tab.getTabWidget().getChildTabViewAt(2));
	}

	/** The texts of the view with this id in each child of the list, in order. */
	private static List<String> texts(ViewGroup list, int id) {
		List<String> texts = new ArrayList<>();
		// Children that lack a view with this id add nothing, so the result covers only rows that
		// have it.
		for (int i = 0; i < list.getChildCount(); i++) {
			View text = list.getChildAt(i).findViewById(id);
			if (text != null) {
				texts.add(((TextView) text).getText().toString());
			}
		}
		return texts;
	}

	/** Waits until the grid of the screen the tab shows has n cells, then touches cell i. */
	private static void touchCell(int n, int i) {
		AdapterView<?> grid = (AdapterView<?>) AppDriver.current(SearGroupTab.group).findViewById(R.id.commodity_grid);
		// The grid fills after its reply, so the count is waited for; the screen is looked up on
		// each call because touching a cell replaces it.
		AppDriver.waitFor(n + " cells", () -> grid.getChildCount() == n);
		grid.performItemClick(grid.getChildAt(i), i, i);
	}

	/** Opens the goods of 婴儿奶粉 (category 1, sub-category 11) and waits for its first page. */
	private static TypeDeileActivity openBabyMilk() {
		touchCell(3, 0);
		touchCell(2, 0);
		TypeDeileActivity goods = AppDriver.current(SearGroupTab.group);
		AppDriver.waitFor("first page", () -> goods.duitangs.size() == 6);
		return goods;
	}

	/** Brand button, then brand row i in RightActivity, as a user would come back from it. */
	private List<String> chooseBrand(TypeDeileActivity goods, int i) {
		// The tab activity is paused and stopped before RightActivity starts and restarted after
		// it finishes, as when a separate activity covers the app and then returns.
		app.pause().stop();
		goods.findViewById(R.id.title_right_title).performClick();
		// RightActivity is taken from AppDriver.next, not from the group.
		ActivityController<RightActivity> right = AppDriver.next(RightActivity.class);
		ListView brands = (ListView) right.get().findViewById(R.id.sort_big_list);
		AppDriver.waitFor("brands", () -> brands.getChildCount() > 0);
		List<String> shown = texts(brands, R.id.row_tv);
		brands.performItemClick(brands.getChildAt(i), i, i);
		assertTrue(right.get().isFinishing());
		right.pause().stop().destroy();
		app.restart().resume();
		// Runs pending main-looper work so the brand choice is handled before the caller reads the
		// goods.
		shadowOf(Looper.getMainLooper()).idle();
		return shown;
	}

	private static List<String> goodsNames(Activity screen) {
		return texts((ViewGroup) screen.findViewById(R.id.list), R.id.news_title);
	}

	@Test
	public void categoriesThenSubCategoriesThenTheirGoods() {
		ViewGroup categories = (ViewGroup) AppDriver.current(SearGroupTab.group).findViewById(R.id.commodity_grid);
		AppDriver.waitFor("categories", () -> categories.getChildCount() == 3);
		assertEquals(Arrays.asList("奶粉辅食", "母婴用品", "童装童鞋"), texts(categories, R.id.commodity_item_text));
		touchCell(3, 0);
		SecondDeilActivity second = AppDriver.current(SearGroupTab.group);
		assertEquals("奶粉辅食", AppDriver.text(second, R.id.title_Tx));
		ViewGroup grid = (ViewGroup) second.findViewById(R.id.commodity_grid);
		AppDriver.waitFor("sub-categories", () -> grid.getChildCount() == 2);
		assertEquals(Arrays.asList("婴儿奶粉", "辅食零食"), texts(grid, R.id.commodity_item_text));
		touchCell(2, 0);
		TypeDeileActivity goods = AppDriver.current(SearGroupTab.group);
		assertEquals("婴儿奶粉", AppDriver.text(goods, R.id.title_Tx));
		AppDriver.waitFor("goods", () -> goodsNames(goods).size() == 6);
		assertEquals(MILK, goodsNames(goods));
	}

	@Test
	public void choosingABrandLeavesItsGoodsAndAllShowsEveryOne() {
		TypeDeileActivity goods = openBabyMilk();
		// Row 2 is 安心宝, after 全部 and the first brand, and only the last three milk goods must stay
		// listed.
		assertEquals(Arrays.asList("全部", "贝乐乐", "安心宝", "小飞象"), chooseBrand(goods, 2));
		assertEquals(MILK.subList(3, 6), goodsNames(goods));
		assertEquals("安心宝", AppDriver.text(goods, R.id.title_right_title));
		// A downward drag from y 5 to 400 refreshes: the list empties at once and page 1 reloads
		// with the brand filter still applied.
		AppDriver.drag(goods.findViewById(R.id.list), 5, 400);
		assertEquals(0, goodsNames(goods).size());
		AppDriver.waitFor("page 1 again", () -> goods.duitangs.size() == 6);
		assertEquals(MILK.subList(3, 6), goodsNames(goods));
		chooseBrand(goods, 0);
		assertEquals(MILK, goodsNames(goods));
		assertEquals("全部", AppDriver.text(goods, R.id.title_right_title));
	}

	@Test
	public void moreGoodsAfterABrandPickAddThoseOfThatBrand() {
		TypeDeileActivity goods = openBabyMilk();
		// Row 3 is 小飞象, none of whose goods are on page 1, so the list shows none.
		chooseBrand(goods, 3);
		assertEquals(0, goodsNames(goods).size());
		ViewGroup list = (ViewGroup) goods.findViewById(R.id.list);
		// The last child is the footer; touching it loads page 2, bringing duitangs to 8 and
		// showing only that brand's two goods.
		list.getChildAt(list.getChildCount() - 1).performClick();
		AppDriver.waitFor("page 2", () -> goods.duitangs.size() == 8);
		assertEquals(Arrays.asList("小飞象成长奶粉4段 800g", "小飞象舒缓水解奶粉 400g"), goodsNames(goods));
	}

	/** Types the keyword and touches the search button. */
	private static Activity search(String keyword) {
		SearchActivity screen = AppDriver.current(SearGroupTab.group);
		((EditText) screen.findViewById(R.id.searchText)).setText(keyword);
		screen.findViewById(R.id.button2).performClick();
		return AppDriver.current(SearGroupTab.group);
	}

	@Test
	public void keywordListsMatchingGoodsPageByPage() {
		SearchResultActivity result = (SearchResultActivity) search("奶粉");
		// Keyword results also come six to a page; touching the footer adds page 2's three goods
		// after the first six.
		AppDriver.waitFor("page 1", () -> goodsNames(result).size() == 6);
		assertEquals(MILK, goodsNames(result));
		ViewGroup list = (ViewGroup) result.findViewById(R.id.list);
		list.getChildAt(list.getChildCount() - 1).performClick();
		AppDriver.waitFor("page 2", () -> goodsNames(result).size() == 9);
		assertEquals(Arrays.asList("小飞象成长奶粉4段 800g", "小飞象舒缓水解奶粉 400g", "暖阳便携奶粉盒"),
				goodsNames(result).subList(6, 9));
		AppDriver.drag(list, 5, 400);
		assertEquals(0, goodsNames(result).size());
		AppDriver.waitFor("page 1 again", () -> goodsNames(result).size() == 6);
	}

	@Test
	public void keywordWithoutMatchesSaysSo() {
		Activity result = search("玩具");
		// The no-match message is expected in child 1 of the list, visible, with no goods rows.
		TextView header = (TextView) ((ViewGroup) result.findViewById(R.id.list)).getChildAt(1);
		AppDriver.waitFor("reply", () -> header.getText().length() > 0);
		assertEquals("对不起没有找到你要的商品，请换个关键字!", header.getText().toString());
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals(0, goodsNames(result).size());
	}

	@Test
	public void aBlankKeywordAsksForOneAndStays() {
		Activity screen = search("  ");
		assertEquals("请输入查询条件！", ShadowToast.getTextOfLatestToast());
		// A keyword of only spaces must leave SearchActivity as the group's screen.
		assertTrue(screen instanceof SearchActivity);
	}
}
