/*
 * Lays out adapter items as a masonry grid and handles drags itself. A downward pull at the top
 * grows the refresh header, an upward pull at the end arms loading more, and any other drag
 * scrolls. Every data change, header addition or footer toggle rebuilds all children through
 * refill, and onMeasure and arrange then size and place them. The refresh state lives in the
 * static mPullRefreshing, so it is shared by every XListView in the process.
 */
package com.fenterix.verryhappyzone.waterfall.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenterix.verryhappyzone.R;
import com.fenterix.verryhappyzone.waterfall.Constants;
import com.fenterix.verryhappyzone.waterfall.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The waterfall list: the adapter's items in Constants.COLUMN_COUNT columns, each item under
 * the shortest column, scrolled vertically. Position 0 is its pull-to-refresh header, the views
 * given to addHeaderView follow, then the items, then the load-more footer once
 * setPullLoadEnable(true) was called. One view per item, none recycled.
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

	/** Called when the list is pulled down to refresh or asks for more items. */
	public interface IXListViewListener {
		/**
		 * Called on release once the header has been pulled past its full height while no refresh
		 * was running.
		 */
		void onRefresh();

		/**
		 * Called on release after an upward pull of more than 50 px at the end, or when the footer
		 * is tapped.
		 */
		void onLoadMore();
	}

	/** True while a pull-down refresh runs; the listener clears it. */
	public static boolean mPullRefreshing = false;

	/** The header and the footer follow the finger at this fraction of its move. */
	private static final float OFFSET_RADIO = 1.8f;
	/** How far, in px, the end must be pulled up to load more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private final View mHeaderView;
	private final View mHeaderContent;
	private final TextView mHeaderHint;
	/**
	 * The header content's height from its layout; a pull must exceed it to count as ready.
	 */
	private final int mHeaderHeight;
	private final View mFooterView;
	private final TextView mFooterHint;
	/**
	 * The footer's text as inflated, put back on each rebuild and when a pull falls back below the
	 * threshold.
	 */
	private final CharSequence mFooterNormalText;
	private final List<View> mHeaderViews = new ArrayList<View>();
	/**
	 * The minimum finger travel before the list takes a touch away from its children.
	 */
	private final int mTouchSlop;

	private ListAdapter mAdapter;
	private IXListViewListener mListener;
	private boolean mEnablePullLoad;
	/**
	 * The total content height from the last layout, which bounds scrolling.
	 */
	private int mContentHeight;
	private float mDownY;
	/**
	 * The previous move position; each move acts only on the difference from it.
	 */
	private float mLastY;
	private boolean mDragging;
	/**
	 * The accumulated upward pull past the end, in px after the 1.8 divisor; it never goes below
	 * 0.
	 */
	private float mFooterPull;

	/**
	 * Any adapter change rebuilds every child, because no views are recycled.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refill();
		}

		@Override
		public void onInvalidated() {
			refill();
		}
	};

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		// Read before the header collapses, so the layout's height is kept as the full height.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeaderVisibleHeight(0);
		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterNormalText = mFooterHint.getText();
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The first build shows only the header, since there is no adapter, no added header and no
		// footer yet.
		refill();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering stops the old adapter's changes from rebuilding this list.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		refill();
	}

	public void addHeaderView(View view) {
		mHeaderViews.add(view);
		refill();
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		refill();
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** Rebuilds the children from the adapter, with header and footer in their normal look. */
	private void refill() {
		removeAllViews();
		addView(mHeaderView);
		for (View header : mHeaderViews) {
			addView(header);
		}
		// Items come after the refresh header and the added headers. With two added headers, item
		// 0 is child 3.
		int first = 1 + mHeaderViews.size();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			final View item = mAdapter.getView(i, null, this);
			// The reported position counts the headers, so a listener subtracts 1 plus the number
			// of added headers to index the adapter.
			final int position = first + i;
			final long id = mAdapter.getItemId(i);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(item, position, id);
				}
			});
			addView(item);
		}
		if (mEnablePullLoad) {
			addView(mFooterView);
		}
		// A running refresh keeps its open header and its loading text across rebuilds.
		if (!mPullRefreshing) {
			setHeaderVisibleHeight(0);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
		// The footer is reset even while loading, so a data change ends its loading text.
		mFooterHint.setText(mFooterNormalText);
		mFooterPull = 0;
		requestLayout();
	}

	private boolean isItem(int childIndex) {
		int first = 1 + mHeaderViews.size();
		// The headers and the footer fall outside this range and get the full width.
		return childIndex >= first && childIndex < first + (mAdapter == null ? 0 : mAdapter.getCount());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int inner = width - getPaddingLeft() - getPaddingRight();
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			// Items get an equal share of the inner width, rounded down. For example, 301 px over
			// 2 columns gives 150 px each.
			int childWidth = isItem(i) ? inner / Constants.COLUMN_COUNT : inner;
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
					unspecified);
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Only when the parent leaves the height open does the view size itself to its content;
		// otherwise it takes the given height and scrolls.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = arrange(false);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mContentHeight = arrange(true);
		// If the content has shrunk, the scroll is pulled back within range.
		if (getScrollY() > maxScroll()) {
			scrollTo(0, maxScroll());
		}
	}

	/**
	 * Places the children from the top, items under the shortest column, and returns the content
	 * height; with place false it only measures.
	 */
	private int arrange(boolean place) {
		int left = getPaddingLeft();
		int columnWidth = (getMeasuredWidth() - left - getPaddingRight()) / Constants.COLUMN_COUNT;
		int y = getPaddingTop();
		// columns stays null until an item arrives, and a run of consecutive items shares one set
		// of column bottoms.
		int[] columns = null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int x = left;
			int top;
			if (isItem(i)) {
				if (columns == null) {
					columns = new int[Constants.COLUMN_COUNT];
					Arrays.fill(columns, y);
				}
				// Ties go to the lowest column index: bottoms of {120, 80, 80} pick column 1.
				int shortest = 0;
				for (int c = 1; c < columns.length; c++) {
					if (columns[c] < columns[shortest]) {
						shortest = c;
					}
				}
				x += shortest * columnWidth;
				top = columns[shortest];
				columns[shortest] += child.getMeasuredHeight();
			} else {
				// A non-item starts below the tallest column of the run before it, takes the full
				// width and ends that run.
				y = bottom(y, columns);
				columns = null;
				top = y;
				y += child.getMeasuredHeight();
			}
			if (place) {
				child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
		}
		// The height includes any open column run and the bottom padding.
		return bottom(y, columns) + getPaddingBottom();
	}

	/**
	 * Returns y or the tallest column bottom, whichever is greater.
	 */
	private static int bottom(int y, int[] columns) {
		if (columns != null) {
			for (int column : columns) {
				y = Math.max(y, column);
			}
		}
		return y;
	}

	private int maxScroll() {
		// Zero when the content fits, so the list cannot scroll then.
		return Math.max(0, mContentHeight - getHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mLastY = mDownY;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once the finger passes the slop, the list takes the gesture. mLastY is reset here so
			// the first handled move does not jump.
			if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
				mLastY = ev.getY();
			}
			break;
		default:
			break;
		}
		// Touches shorter than the slop stay with the children, so item taps still work.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mLastY = mDownY;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - mLastY;
			mLastY = ev.getY();
			int headerHeight = mHeaderContent.getLayoutParams().height;
			// At the very top, a downward move or an already open header resizes the header
			// instead of scrolling. For example, 90 px down divided by 1.8 opens 50 px.
			if (getScrollY() == 0 && (deltaY > 0 || headerHeight > 0)) {
				setHeaderVisibleHeight((int) (headerHeight + deltaY / OFFSET_RADIO));
				if (!mPullRefreshing) {
					// Past the full height the hint switches to ready; during a refresh the
					// loading text stays.
					mHeaderHint.setText(mHeaderContent.getLayoutParams().height > mHeaderHeight
							? R.string.xlistview_header_hint_ready
							: R.string.xlistview_header_hint_normal);
				}
			} else if (mEnablePullLoad && getScrollY() >= maxScroll() && (deltaY < 0 || mFooterPull > 0)) {
				// Upward moves grow the pull: dragging 108 px up adds 60, which is past the 50 px
				// threshold.
				mFooterPull = Math.max(0, mFooterPull - deltaY / OFFSET_RADIO);
				mFooterHint.setText(mFooterPull > PULL_LOAD_MORE_DELTA
						? getResources().getText(R.string.xlistview_footer_hint_ready)
						: mFooterNormalText);
			} else {
				// Moving the finger down by delta scrolls up by delta, clamped between 0 and
				// maxScroll.
				scrollTo(0, Math.min(maxScroll(), Math.max(0, (int) (getScrollY() - deltaY))));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// Releasing past the full height starts a refresh: the header settles at full height
			// with the loading hint, and the listener is told once.
			if (!mPullRefreshing && mHeaderContent.getLayoutParams().height > mHeaderHeight) {
				mPullRefreshing = true;
				setHeaderVisibleHeight(mHeaderHeight);
				mHeaderHint.setText(R.string.xlistview_header_hint_loading);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setHeaderVisibleHeight(0);
			}
			// Loading more needs the footer pulled past 50 px, and the pull is reset on every
			// release.
			if (mFooterPull > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mFooterPull = 0;
			break;
		default:
			break;
		}
		// Every touch is consumed, so the list keeps receiving the rest of the gesture.
		return true;
	}

	private void startLoadMore() {
		// The footer uses the header's loading text.
		mFooterHint.setText(R.string.xlistview_header_hint_loading);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams params = mHeaderContent.getLayoutParams();
		// Negative heights are clamped to 0, so pulling up past closed keeps the header hidden.
		params.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(params);
	}
}
