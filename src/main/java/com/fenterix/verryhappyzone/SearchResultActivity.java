/*
 * Shows paged search results for the searchKey extra in a pull-to-refresh staggered list embedded
 * in SearGroupTab.group. Each fetch runs dataRunable on a new thread, which posts pageNum and
 * searchkey to searchGoods and passes the raw body to dataHandler on the main thread. dataHandler
 * appends parsed goods to the shared duitangs list that StaggeredAdapter renders, and uses
 * pageCount to show or hide a no-results header. onLoadMore advances currentPage, and onRefresh
 * clears duitangs and resets currentPage to 1. Back navigation swaps the group's content back to
 * SearchActivity.
 */
package com.fenterix.verryhappyzone;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenterix.verryhappyzone.grouptab.SearGroupTab;
import com.fenterix.verryhappyzone.util.Constants;
import com.fenterix.verryhappyzone.util.HttpUrlUtil;
import com.fenterix.verryhappyzone.util.LogUtil;
import com.fenterix.verryhappyzone.util.MyImageLoader;
import com.fenterix.verryhappyzone.util.MyProgressDialog;
import com.fenterix.verryhappyzone.waterfall.Helper;
import com.fenterix.verryhappyzone.waterfall.pla.lib.internal.PLA_AdapterView;
import com.fenterix.verryhappyzone.waterfall.view.XListView;
import com.fenterix.verryhappzone.info.ShopGoodsInfo;
import com.verryhappyzone.waterfall.waterfall.widget.ScaleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	private int currentPage = 1;
	String searchKey = "";
	/**
	 * Keeps the last value read from a response; 0 turns the header into a no-results message.
	 */
	private int pageCount = 0;

	private MyProgressDialog progressDialog;
	private Context context;

	private TextView title_Tx;

	List<ShopGoodsInfo> duitangs;

	private Button sear_back;

	private TextView headerView;

	int screenHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_search_result);
		mAdapterView = (XListView) findViewById(R.id.list);
		context = this;
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		title_Tx = (TextView) findViewById(R.id.title_Tx);
		sear_back = (Button) findViewById(R.id.title_left_title);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER_HORIZONTAL);
		headerView.setVisibility(View.VISIBLE);
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// The header is one eighth of the screen height, e.g. 240 px on a 1920 px display;
		// dataHandler collapses it to 0 when results exist.
		headerView.setHeight(screenHeight / 8);
		headerView.setTextColor(getResources().getColor(
				R.color.black_text_color));
		headerView.setTextSize(16);
		mAdapterView.addHeaderView(headerView);
		duitangs = new ArrayList<ShopGoodsInfo>();
		searchKey = getIntent().getExtras().getString("searchKey");
		mAdapterView
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {
						Intent in = new Intent().setClass(
								SearchResultActivity.this,
								GoodsDeilActivity.class);
						in.putExtra("position", position);
						// The offset of 2 assumes two rows precede the first item, with headerView
						// as one of them. Tapping position 2 opens duitangs.get(0).
						in.putExtra("goodsid",
								duitangs.get(position - 2).getId_goods());
						startActivity(in);
						overridePendingTransition(R.anim.roll_left, R.anim.roll);
					}
				});

		sear_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SearchResultActivity.this,
						SearchActivity.class);
				// Reuses id "2", the id under which SearchActivity started this screen, so the
				// group swaps back to the search page.
				Window w = SearGroupTab.group.getLocalActivityManager()
						.startActivity("2", intent);
				View view = w.getDecorView();
				SearGroupTab.group.setContentView(view);
			}
		});

		getSdCardCache();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Empties the shared list and redraws before refetching page 1, so the new response is
		// appended to an empty list rather than to old results.
		duitangs.removeAll(duitangs);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		currentPage = 1;
		goThread();
		// The static flag is cleared as soon as the fetch thread starts, before its data arrives.
		XListView.mPullRefreshing = false;
	}

	/**
	 * 加载
	 */
	@Override
	public void onLoadMore() {
		// Advances before fetching, so pages 2, 3 and so on are appended after the rows already in
		// duitangs.
		currentPage++;
		goThread();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 调取网络数据
	 */
	public void getSdCardCache() {
		if (progressDialog == null) {
			progressDialog = new MyProgressDialog(getParent(),
					R.style.MyProgressDialog);

			progressDialog.setMessage(getString(R.string.data_loading));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.show();

		new Thread(dataRunable).start();
	}

	/**
	 * 加载线程
	 */
	public void goThread() {
		// Fetches without showing the spinner; refresh and load-more use this path.
		new Thread(dataRunable).start();

	}

	/**
	 * 子线程
	 */
	Runnable dataRunable = new Runnable() {

		@Override
		public void run() {
			Bundle bundle = new Bundle();
			bundle.putString("data", getData());
			Message msg = new Message();

			msg.setData(bundle);
			dataHandler.sendMessage(msg);
		}
	};

	/**
	 * 接收Handler
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			try {
				String tempString = msg.getData().getString("data");

				// When offline, getData returns "". That string passes this check, the JSONObject
				// constructor then throws, and the catch falls through. The adapter is still
				// notified and the spinner dismissed.
				if (tempString != null) {
					JSONObject obj = new JSONObject(tempString);
					// pageCount and error are read before goods, so a response missing either
					// throws and adds nothing.
					pageCount = obj.getInt("pageCount");
					if (obj.get("error").equals("0")) {

						JSONArray goodsJson = obj.getJSONArray("goods");

						for (int i = 0; i < goodsJson.length(); i++) {
							JSONObject goodsObject = goodsJson
									.getJSONObject(i);

							final ShopGoodsInfo goods = new ShopGoodsInfo();
							// Null fields become "", so parsed items never carry a null logo.
							// logoH and logoW have no such guard, and a missing one aborts the
							// loop while keeping the goods already added.
							goods
									.setId_goods(goodsObject
											.isNull("id_goods") ? "" : goodsObject
											.getString("id_goods"));
							goods.setLogo(goodsObject
									.isNull("logo") ? "" : goodsObject
									.getString("logo"));
							goods.setName(goodsObject.isNull("name") ? ""
									: goodsObject.getString("name"));
							goods.setHeight(String
									.valueOf(goodsObject
											.getString("logoH")));
							goods.setWidth(String
									.valueOf(goodsObject
											.getString("logoW")));
							duitangs.add(goods);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
			// The adapter reads duitangs directly, so later responses only need a notify, not a
			// new list.
			if (mAdapter == null) {
				mAdapter = new StaggeredAdapter(SearchResultActivity.this,
						mAdapterView);
				mAdapterView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			System.out.println("进入");
			// Any nonzero pageCount hides the header; 0 shows the message at one eighth of the
			// screen height.
			if (pageCount != 0) {
				System.out.println("进入1");
				headerView.setVisibility(View.GONE);
				headerView.setHeight(0);

			} else {
				System.out.println("进入2");
				headerView.setText("对不起没有找到你要的商品，请换个关键字!");
				headerView.setVisibility(View.VISIBLE);
				headerView.setHeight(screenHeight / 8);
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

		}
	};

	/**
	 * With currentPage 2 and key "shoes", the json form field holds pageNum 2 and searchkey
	 * "shoes". Returns "" if there is no connection or the request throws.
	 */
	public String getData() {
		String response = "";
		if (Helper.checkConnection(SearchResultActivity.this)) {

			try {
				JSONObject jsondata = new JSONObject();
				String url = Constants.ACC_PATH + "searchGoods";
				Map<String, String> params = new HashMap<String, String>();
				jsondata.put("pageNum", currentPage);
				if (searchKey != null) {
					jsondata.put("searchkey", searchKey);
				}

				params.put("json", jsondata.toString());
				response = HttpUrlUtil.doPost(url, params);
				LogUtil.d("瀑布流" + response);
			} catch (Exception e) {
				Log.e("IOException is : ", e.toString());
				e.printStackTrace();
			}
		}
		return response;
	}

	/**
	 * 适配器
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;
		private XListView mListView;

		public StaggeredAdapter(Context context, XListView xListView) {
			mContext = context;
			mListView = xListView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			ShopGoodsInfo goodsInfo = duitangs.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.infos_list, null);

				holder = new ViewHolder();
				holder.imageView = (ScaleImageView) convertView
						.findViewById(R.id.news_pic);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.news_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// parseInt throws on any non-integer size string, such as "300.5" or "".
			holder.imageView.setImageWidth(Integer.parseInt(goodsInfo
					.getWidth()));
			holder.imageView.setImageHeight(Integer.parseInt(goodsInfo
					.getHeight()));
			holder.contentView.setText(goodsInfo.getName());

			String photo = goodsInfo.getLogo();
			if (photo != null) {
				// A logo stored as "" yields just the PHOTO_PATHS prefix as the URL.
				photo = Constants.PHOTO_PATHS + photo;
				MyImageLoader.instance().init(SearchResultActivity.this);
				MyImageLoader.instance().loaderImages(photo, holder.imageView,
						R.drawable.empty_photo);
			}
			return convertView;

		}

		@Override
		public int getCount() {
			return duitangs.size();
		}

		@Override
		public Object getItem(int position) {
			return duitangs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			ScaleImageView imageView;
			TextView timeView;
			TextView contentView;
		}

		/**
		 * Appends to the same duitangs list the activity fills, and does not notify the list
		 * itself.
		 */
		public void addItemLast(List<ShopGoodsInfo> datas) {
			duitangs.addAll(datas);
		}

		public void addItemTop(List<ShopGoodsInfo> datas) {
			for (ShopGoodsInfo info : datas) {

			}
		}

	}

	/**
	 * Restarts SearchActivity under id "2" in the group instead of finishing, so the tab shows the
	 * search page again.
	 */
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, SearchActivity.class);
		Window w = SearGroupTab.group.getLocalActivityManager().startActivity(
				"2", intent);
		View view = w.getDecorView();
		SearGroupTab.group.setContentView(view);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the back key to onBackPressed and consumes it; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
