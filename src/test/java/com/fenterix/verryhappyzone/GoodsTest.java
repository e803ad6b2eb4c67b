/*
 * Drives tab 0 of the running app: the waterfall list of goods the stub shop server sends six at a
 * time, the footer that loads the next page, the pull-down that reloads page 1, and the detail
 * screen a tapped goods opens. BabyActivity.mInfos holds the goods loaded so far, so the tests
 * wait on its size; the list's children are a header, one view per goods and a footer. On the
 * detail, the addcar button toggles the goods in the cart database and the cart tab's badge.
 */
package com.fenterix.verryhappyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenterix.verryhappyzone.db.DBManger;
import com.fenterix.verryhappyzone.grouptab.BabyGroupTab;
import com.fenterix.verryhappyzone.waterfall.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The goods waterfall (tab 0) and a goods item's detail page with its add-to-cart toggle. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
	private XListView list;

	@Before
	public void setUp() {
		AppDriver.startApp();
		// Page 1 brings six goods.
		AppDriver.waitFor("page 1", () -> BabyActivity.mInfos.size() == 6);
		BabyActivity baby = AppDriver.current(BabyGroupTab.group);
		list = (XListView) baby.findViewById(R.id.list);
	}

	/** The goods names the list shows, in order (children between the header and the footer). */
	private String names() {
		StringBuilder names = new StringBuilder();
		// Starting at 1 and stopping before the last child skips the header and the footer.
		for (int i = 1; i < list.getChildCount() - 1; i++) {
			names.append(AppDriver.text(list.getChildAt(i), R.id.news_title)).append('|');
		}
		return names.toString();
	}

	private void loadMore() {
		// The last child is the footer; clicking it loads page 2, making 12 goods in all.
		list.getChildAt(list.getChildCount() - 1).performClick();
		AppDriver.waitFor("page 2", () -> BabyActivity.mInfos.size() == 12);
	}

	@Test
	public void tappingTheFooterAppendsTheNextPage() {
		loadMore();
		for (int i = 0; i < 12; i++) {
			assertEquals(String.valueOf(i + 1), BabyActivity.mInfos.get(i).getId_goods());
		}
		// 14 children are the header, 12 goods and the footer.
		assertEquals(14, list.getChildCount());
		assertTrue(names(), names().startsWith("贝乐乐婴儿奶粉1段 800g|"));
		assertTrue(names(), names().endsWith("|小飞象成长奶粉4段 800g|小飞象舒缓水解奶粉 400g|绿芽高铁米粉 250g|"
				+ "绿芽果蔬泥 6袋装|小飞象宝宝磨牙饼干|暖阳宽口径玻璃奶瓶 240ml|"));
	}

	@Test
	public void pullingDownFromTheTopShowsPageOneAgain() {
		loadMore();
		// Dragging from near the top down to 400 pulls the list down, which clears the goods until
		// page 1 is loaded again.
		AppDriver.drag(list, 5, 400);
		assertEquals("no goods until page 1 is back", "", names());
		AppDriver.waitFor("page 1 again", () -> BabyActivity.mInfos.size() == 6);
		assertEquals("1", BabyActivity.mInfos.get(0).getId_goods());
		// 8 children are the header, 6 goods and the footer.
		assertEquals(8, list.getChildCount());
		assertTrue(names(), names().startsWith("贝乐乐婴儿奶粉1段 800g|"));
	}

	private GoodsDeilActivity openDetailOfTheFirstGoods() {
		list.getChildAt(1).performClick();
		// Child 1 is the first goods; its detail is opened with startActivity, so it is built from
		// the recorded intent.
		GoodsDeilActivity detail = AppDriver.next(GoodsDeilActivity.class).get();
		// addcar turning visible is taken as the sign that the detail has loaded.
		AppDriver.waitFor("the detail", () -> detail.addcar.getVisibility() == View.VISIBLE);
		return detail;
	}

	@Test
	public void detailShowsNamePricesAndTheDescription() {
		GoodsDeilActivity detail = openDetailOfTheFirstGoods();
		assertEquals("1", detail.getIntent().getStringExtra("goodsid"));
		assertEquals("贝乐乐婴儿奶粉1段 800g", AppDriver.text(detail, R.id.shop_text));
		assertEquals("268.00", AppDriver.text(detail, R.id.price));
		TextView raw = (TextView) detail.findViewById(R.id.rawprice);
		assertEquals("298.00", raw.getText().toString());
		assertEquals(View.VISIBLE, raw.getVisibility());
		// The raw price is drawn struck through.
		assertTrue((raw.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		String html = shadowOf((WebView) detail.findViewById(R.id.shop_htm)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.startsWith("<p>适合0-6个月宝宝，添加DHA和叶黄素。</p><p><b>正品保证</b>"));
		// No escaped less-than sign may remain, so the description reaches the web view as markup.
		assertFalse(html, html.contains("&lt;"));
	}

	@Test
	public void addToCartStoresTheGoodsAndShowsTheBadgeAndASecondPressRemovesIt() {
		GoodsDeilActivity detail = openDetailOfTheFirstGoods();
		DBManger db = DBManger.getDBManager(RuntimeEnvironment.getApplication());
		View cartTab = MainTabActivity.tab.getTabWidget().getChildTabViewAt(1);
		TextView badge = (TextView) cartTab.findViewById(R.id.pro_count);
		TextView plusOne = (TextView) cartTab.findViewById(R.id.tv_one);

		detail.addcar.performClick();
		assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
		// One press stores goods 1 once, at its price with count 1, and the cart tab shows a badge
		// of 1 and a +1 mark.
		assertEquals(1, db.getProduceCountById("1"));
		assertEquals("268.00", db.findProduceAll().get(0).getPrice());
		assertEquals(1, db.findProduceAll().get(0).getSalenum());
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, plusOne.getVisibility());
		assertEquals("+1", plusOne.getText().toString());

		// A second press on the same button removes the row and hides the badge.
		detail.addcar.performClick();
		assertEquals("已删除购物车", ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.getProduceCountById("1"));
		assertEquals(View.GONE, badge.getVisibility());
	}
}
