/*
 * Shows a category's goods in a paged waterfall list with an optional brand filter. Each load runs
 * getData on a worker thread with currentPage, and dataHandler appends the parsed page on the UI
 * thread. Pull-to-refresh clears the lists and reloads page 1, and load-more asks for the next
 * page. The right title button opens RightActivity with the brand list. On return, onRestart reads
 * the static RightActivity.goodsid and rebinds the list to the goods of the chosen brand. Back and
 * the left button swap SearGroupTab.group's content to SecondDeilActivity instead of finishing.
 */
package com.fenterix.verryhappyzone;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenterix.verryhappyzone.grouptab.SearGroupTab;
import com.fenterix.verryhappyzone.util.Constants;
import com.fenterix.verryhappyzone.util.HttpUrlUtil;
import com.fenterix.verryhappyzone.util.LogUtil;
import com.fenterix.verryhappyzone.util.MyImageLoader;
import com.fenterix.verryhappyzone.util.MyProgressDialog;
import com.fenterix.verryhappyzone.waterfall.Helper;
import com.fenterix.verryhappyzone.waterfall.pla.lib.internal.PLA_AdapterView;
import com.fenterix.verryhappyzone.waterfall.view.TypeChoseFunc;
import com.fenterix.verryhappyzone.waterfall.view.XListView;
import com.fenterix.verryhappzone.info.BrandInfo;
import com.fenterix.verryhappzone.info.ShopGoodsInfo;
import com.verryhappyzone.waterfall.waterfall.widget.ScaleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TypeDeileActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {
	private Context context;

	private MyProgressDialog progressDialog;
	private XListView mAdapterView = null;

	private StaggeredAdapter mAdapter = null;

	/**
	 * This 1-based page is sent as pageNum. onLoadMore increments it before loading, and onRefresh
	 * sets it back to 1.
	 */
	private int currentPage = 1;

	private int pageCount;

	private TextView title;

	private LinearLayout layout;
	private Button leftText;
	private ListView list;

	private TextView headerView;
	private Button right;
	public List<ShopGoodsInfo> duitangs;

	/**
	 * This is static and is overwritten by each onCreate from the "goodsid" extra. getData sends
	 * it as id_category.
	 */
	public static String goodsid = "";
	String titleNames = "";//标题

	String cateid = "";
	String brandsId ="";
	String flag = "";

	int screenHeight;
	/**
	 * Each response replaces this list, and it is sent to RightActivity as a Serializable extra.
	 */
	public List<BrandInfo> brandlsit;
	TypeChoseFunc ty;
	PopupWindow window;
	private TypeChoseFunc typechose;

	/**
	 * Holds the brand-filtered subset built in onRestart, which goods of later pages of the picked
	 * brand (brandsId) join. It is kept apart from duitangs so the full loaded list stays intact.
	 */
	private List<ShopGoodsInfo> reurn_duitangsList = new ArrayList<ShopGoodsInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.activity_main_baby, null);
		addContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mAdapterView = (XListView) layout.findViewById(R.id.list);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		leftText = (Button) layout.findViewById(R.id.title_left_title);
		title = (TextView) layout.findViewById(R.id.title_Tx);
		title.setText(this.getIntent().getStringExtra("titleName"));

		right = (Button) layout.findViewById(R.id.title_right_title);

		leftText.setOnClickListener(this);
		right.setOnClickListener(onViewClick);
		context = this;

		// This zero-height header still takes one adapter position ahead of the goods.
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER_HORIZONTAL);
		headerView.setVisibility(View.GONE);
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		headerView.setHeight(0);
		headerView.setTextColor(getResources().getColor(R.color.black));
		headerView.setTextSize(16);
		mAdapterView.addHeaderView(headerView);

		duitangs = new ArrayList<ShopGoodsInfo>();
		goodsid = getIntent().getStringExtra("goodsid");
		titleNames = this.getIntent().getStringExtra("titleNames");
		cateid = this.getIntent().getStringExtra("cateid");
		flag = this.getIntent().getStringExtra("flag");		
		brandsId=this.getIntent().getStringExtra("brandsId");
		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println(id + "pubuliuid");
				System.out.println(position + "pubuliuid");
				Intent in = new Intent().setClass(TypeDeileActivity.this,
						GoodsDeilActivity.class);
				in.putExtra("position", position);
				// Positions are offset by 2 from the list index, so position 2 opens
				// duitangs.get(0).
				in.putExtra("goodsid", duitangs.get(position - 2)
						.getId_goods());
				startActivity(in);
				overridePendingTransition(R.anim.roll_left, R.anim.roll);
			}
		});
		goThread();
	}

	/**
	 * The adapter keeps the list it is given, not a copy. Items the handler appends to that same
	 * list appear after notifyDataSetChanged.
	 */
	public class StaggeredAdapter extends BaseAdapter {

		List<ShopGoodsInfo> list;

		public StaggeredAdapter(Context context, XListView xListView,
				List<ShopGoodsInfo> list) {
			mContext = context;
			mListView = xListView;
			this.list = list;
		}

		private Context mContext;
		private XListView mListView;

		class ViewHolder {
			ScaleImageView imageView;
			TextView contentView;
			TextView timeView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShopGoodsInfo goods = list.get(position);
			// New rows are inflated only when none is recycled. The ViewHolder in the tag saves
			// repeating findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.infos_list, null);
				ViewHolder holder = new ViewHolder();
				holder.imageView = (ScaleImageView) convertView
						.findViewById(R.id.news_pic);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.news_title);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();

			// Width and height are stored as text by dataHandler from integer logoW and logoH, so
			// these parses get digits for goods parsed there.
			holder.imageView.setImageWidth(Integer.parseInt(goods.getWidth()));
			holder.imageView.setImageHeight(Integer.parseInt(goods.getHeight()));

			holder.contentView.setText(goods.getName());
			String photo = goods.getLogo();
			// dataHandler stores "" rather than null for a missing logo, so goods it builds always
			// pass this check.
			if (photo != null) {
				photo = Constants.PHOTO_PATHS + photo;
				// The loader is initialised on every row bind before the image URL is queued, with
				// empty_photo as the placeholder.
				MyImageLoader.instance().init(TypeDeileActivity.this);
				MyImageLoader.instance().loaderImages(photo, holder.imageView,
						R.drawable.empty_photo);
			}
			return convertView;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// 把加载的数据插入到最后，然后通知更新界面
		public void addItemLast(List<ShopGoodsInfo> datas) {
			this.list.addAll(datas);
		}

		public void addItemTop(List<ShopGoodsInfo> datas) {
			for (ShopGoodsInfo info : datas) {
			}
		}
	}

	@Override
	public void onRefresh() {
		// Both lists are emptied in place, so any adapter bound to either one shows nothing once
		// notified.
		duitangs.removeAll(duitangs);
		reurn_duitangsList.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		currentPage = 1;
		goThread();
		// This static flag is cleared right after the thread starts, before the page arrives.
		XListView.mPullRefreshing = false;
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public void onLoadMore() {
		currentPage++;
		goThread();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This rebuilds SecondDeilActivity under the group id "4" with the same extras as
		// onBackPressed and shows its decor view.
		case R.id.title_left_title:
			Intent in = new Intent();
			in.putExtra("goodssecondId", cateid);
			in.putExtra("titleName", titleNames);
			in.setClass(this, SecondDeilActivity.class);
			Window w1 = SearGroupTab.group.getLocalActivityManager().startActivity(
					"4", in);
			View view1 = w1.getDecorView();
			SearGroupTab.group.setContentView(view1);

			break;

		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// RightActivity.goodsid carries the brand picked there. It is reset to "" at the end so a
		// later restart without a new pick skips this block.
		if (RightActivity.goodsid != null && !"".equals(RightActivity.goodsid)) {
			reurn_duitangsList.clear();
			brandsId = RightActivity.goodsid;
			if (duitangs != null && duitangs.size() > 0) {
				for (ShopGoodsInfo temp : duitangs) {
					// "-1" selects all brands, so every loaded item is copied. Otherwise only
					// items whose id_brand equals the pick are kept.
					if (RightActivity.goodsid.equals("-1")) {
						right.setText(RightActivity.clickName);
						reurn_duitangsList.add(temp);
					} else if (RightActivity.goodsid.equals(temp.getId_brand())) {
						right.setText(RightActivity.clickName);
						reurn_duitangsList.add(temp);
					} else if (!RightActivity.goodsid.equals(temp.getId_brand())) {
						right.setText(RightActivity.clickName);
						reurn_duitangsList.remove(temp);
					}
				}
				// The list is rebound to the filtered copy. Later pages reach it because
				// dataHandler appends goods of brandsId to reurn_duitangsList and notifies this
				// adapter.
				mAdapter = new StaggeredAdapter(this, mAdapterView,reurn_duitangsList);
				mAdapterView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				// The click handler is replaced so the same offset of 2 indexes the filtered list
				// instead of duitangs.
				mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {
						Intent in = new Intent().setClass(
								TypeDeileActivity.this, GoodsDeilActivity.class);
						in.putExtra("position", position);
						in.putExtra("goodsid",
								reurn_duitangsList.get(position - 2)
										.getId_goods());
						startActivity(in);
						overridePendingTransition(R.anim.roll_left,
								R.anim.roll);
					}
				});
			}

			RightActivity.goodsid = "";
		}
	}

	/**
	 * Passes the category id, the latest brand list and the current page to the brand picker.
	 */
	View.OnClickListener onViewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent in = new Intent();
			in.putExtra("goodsId", goodsid);
			in.putExtra("list", (Serializable) brandlsit);
			in.putExtra("currPage", currentPage);
			in.setClass(TypeDeileActivity.this, RightActivity.class);
			startActivity(in);
		}
	};

	/**
	 * Each call starts a fresh thread; pages arrive through dataHandler in whatever order the
	 * requests finish.
	 */
	public void goThread() {
		new Thread(dataRunable).start();
	}

	/**
	 * Runs the blocking getData off the UI thread and hands the body to dataHandler under "data".
	 */
	Runnable dataRunable = new Runnable() {
		@Override
		public void run() {
			Bundle data = new Bundle();
			data.putString("data", getData());
			Message msg = new Message();
			msg.setData(data);
			dataHandler.sendMessage(msg);
		}
	};

	/**
	 * Parses a page on the UI thread. Each response appends its goods to duitangs, and those of the
	 * picked brand to reurn_duitangsList, and replaces the brand list. Missing id, logo or name
	 * become "", but missing logoH, logoW or id_brand abort the rest of the parse. The adapter is
	 * created on the first page and only notified after that.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String tempString = msg.getData().getString("data");
				// getData returns "" rather than null when offline or on failure. new
				// JSONObject("") then throws, so the catch below handles it and nothing is
				// appended.
				if (tempString != null) {
					JSONObject obj = new JSONObject(tempString);			
					pageCount = obj.getInt("pageCount");
					JSONArray goodsJson = obj.getJSONArray("goods");
					for (int i = 0; i < goodsJson.length(); i++) {
						JSONObject goodsObject = goodsJson
								.getJSONObject(i);
						ShopGoodsInfo goods = new ShopGoodsInfo();
						goods.setId_goods(goodsObject
								.isNull("id_goods") ? "" : goodsObject
								.getString("id_goods"));
						goods.setLogo(goodsObject.isNull("logo") ? ""
								: goodsObject.getString("logo"));
						goods.setName(goodsObject.isNull("name") ? ""
								: goodsObject.getString("name"));
						goods.setHeight(String.valueOf(goodsObject
								.getInt("logoH")));
						goods.setWidth(String.valueOf(goodsObject
								.getInt("logoW")));
						goods.setId_brand(goodsObject.getString("id_brand"));
						duitangs.add(goods);
						// brandsId comes from the intent or from the last brand pick; "-1" means
						// all brands.
						if ("-1".equals(brandsId) || goods.getId_brand().equals(brandsId)) {
							reurn_duitangsList.add(goods);
						}
					}					
					JSONArray brandjson = obj.getJSONArray("brands");
					brandlsit = new ArrayList<BrandInfo>();
					for (int i = 0; i < brandjson.length(); i++) {
						JSONObject brandobj = brandjson.getJSONObject(i);
						BrandInfo info = new BrandInfo();
						info.setId_brand(brandobj.getString("id_brand"));
						info.setName(brandobj.getString("brand_name"));
						brandlsit.add(info);
					}
					System.out.println("品牌数量:"+brandlsit.size());
					// mAdapter is null only until the first page is shown. After onRestart it is
					// the filtered adapter, so later pages refresh that view.
					if (mAdapter == null) {
						mAdapter = new StaggeredAdapter(TypeDeileActivity.this,
								mAdapterView, duitangs);
						mAdapterView.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * Returns "" without a request when Helper.checkConnection fails. Otherwise it posts
	 * {"id_category", "pageNum"} as the form field "json", leaving out id_category when goodsid is
	 * null. Any exception is logged and also returns "".
	 */
	public String getData() {
		String response = "";
		if (Helper.checkConnection(this)) {
			try {
				JSONObject jsondata = new JSONObject();
				String url = Constants.ACC_PATH + "getGoodsByCategory";
				// 定义一个map集合，用来存放参数
				Map<String, String> params = new HashMap<String, String>();
				if (goodsid != null) {
					jsondata.put("id_category", goodsid);
				}
				jsondata.put("pageNum", currentPage);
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
	
	@Override
	public void onBackPressed(){
		Intent intent=new Intent();
		intent.putExtra("goodssecondId", cateid);
		intent.putExtra("titleName", titleNames);
		intent.setClass(TypeDeileActivity.this,SecondDeilActivity.class);
		Window w=SearGroupTab.group.getLocalActivityManager().startActivity("4", intent);
		 View view = w.getDecorView();
		 SearGroupTab.group.setContentView(view);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key is consumed here and returns true, so the default key handling never runs.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			onBackPressed();
		return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
