/*
 * Builds an XListView in a bare activity with four items of fixed heights, and records item clicks
 * as position:id and listener calls by name. The tests check that click positions count the
 * refresh header and any added header. They check that each item goes into the shorter of two
 * 100-pixel columns. A long downward drag must refresh and a short one must not, and dragging up
 * at the end must load more.
 */
package com.fenterix.verryhappyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenterix.verryhappyzone.waterfall.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The waterfall list's positions, columns, pull to refresh and load more. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
	private final List<String> clicks = new ArrayList<String>();
	private final List<String> calls = new ArrayList<String>();
	private XListView list;
	/**
	 * getView forces each item to exactly this height, which fixes the column positions the layout
	 * test expects.
	 */
	private final int[] heights = { 100, 50, 30, 40 };

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return heights.length;
		}

		@Override
		public Object getItem(int position) {
			return heights[position];
		}

		@Override
		public long getItemId(int position) {
			// Ids are 10 plus the item index, so a record such as 4:13 reads as list position 4,
			// item 3.
			return 10 + position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = new TextView(parent.getContext());
			view.setMinimumHeight(heights[position]);
			view.setMinHeight(heights[position]);
			view.setMaxHeight(heights[position]);
			return view;
		}
	};

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity, null);
		list.setPullLoadEnable(true);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> clicks.add(position + ":" + id));
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("more");
			}
		});
		// mPullRefreshing is static, so it is cleared before each test to keep one test's refresh
		// state out of the next.
		XListView.mPullRefreshing = false;
	}

	private void layOut() {
		// A 200 by 400 box; each item is expected to be 100 wide, giving two columns.
		list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 200, 400);
	}

	@Test
	public void itemsCountAfterTheRefreshHeaderAndAddedHeaders() {
		// Child 0 is the refresh header, so child 1 is item 0 at position 1 and child 4 is item 3;
		// after addHeaderView, item 0 is child 2 at position 2 and keeps id 10.
		list.getChildAt(1).performClick();
		list.getChildAt(4).performClick();
		TextView header = new TextView(list.getContext());
		list.addHeaderView(header);
		list.getChildAt(2).performClick();
		assertEquals(List.of("1:10", "4:13", "2:10"), clicks);
		// The refresh header, the added header, four items and the footer last make 7 children.
		assertEquals("footer last", 1 + 1 + heights.length + 1, list.getChildCount());
	}

	@Test
	public void eachItemGoesUnderTheShortestColumn() {
		layOut();
		// Item 0 goes left (height 100) and item 1 right (top 0). Item 2 goes right at 50 since 50
		// < 100, and item 3 goes right at 80 since 80 < 100. The right column then ends at 120,
		// where the footer starts.
		int[][] expected = { { 0, 0 }, { 100, 0 }, { 100, 50 }, { 100, 80 } };
		for (int i = 0; i < heights.length; i++) {
			View item = list.getChildAt(1 + i);
			assertEquals("item " + i + " left", expected[i][0], item.getLeft());
			assertEquals("item " + i + " top", expected[i][1], item.getTop());
			assertEquals(100, item.getWidth());
		}
		assertEquals("footer under the longest column", 120, list.getChildAt(5).getTop());
	}

	@Test
	public void pullingDownPastTheHeaderRefreshesAndAShortPullDoesNot() {
		layOut();
		// A 30-pixel pull is too short to refresh; the pull from 10 to 390 calls onRefresh once
		// and sets the static flag.
		AppDriver.drag(list, 10, 40);
		assertTrue(calls.isEmpty());
		assertFalse(XListView.mPullRefreshing);
		AppDriver.drag(list, 10, 390);
		assertEquals(List.of("refresh"), calls);
		assertTrue(XListView.mPullRefreshing);
		XListView.mPullRefreshing = false;
		adapter.notifyDataSetChanged();
		// After the flag is cleared and the list redrawn, the header shows its pull-to-refresh
		// hint again.
		assertEquals("下拉刷新", AppDriver.text(list.getChildAt(0), R.id.xlistview_header_hint_textview));
	}

	@Test
	public void aPullUpAtTheEndLoadsMore() {
		layOut();
		// With load enabled by setPullLoadEnable, dragging up from 390 to 10 calls onLoadMore
		// once.
		AppDriver.drag(list, 390, 10);
		assertEquals(List.of("more"), calls);
	}
}
