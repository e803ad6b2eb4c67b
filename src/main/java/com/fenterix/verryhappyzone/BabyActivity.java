/*
 * Shows a paged list of goods in a staggered, pull-to-refresh list and opens a detail screen when
 * an item is tapped. Each fetch runs on a new background thread: getData posts pageNum=currentPage
 * to the getGoods endpoint and returns the raw response, which dataRunable hands to dataHandler on
 * the main thread. The handler parses the "goods" array into ShopGoodsInfo objects, appends them
 * to the static mInfos list and tells the adapter to redraw. onRefresh clears mInfos and resets to
 * page 1, while onLoadMore moves to the next page, so mInfos holds the loaded pages in the order
 * their responses arrived.
 */
package com.fenterix.verryhappyzone;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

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

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BabyActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	/**
	 * Page number sent as pageNum on the next fetch; it starts at 1 and only onRefresh resets it.
	 */
	private int currentPage = 1;
	public int page = 0;
	/**
	 * Backing list shared by the adapter and the click handler; it is recreated empty in each
	 * onCreate.
	 */
	public static LinkedList<ShopGoodsInfo> mInfos;
	private boolean flag = true;
	private MyProgressDialog progressDialog;
	private TextView titleleft;
	private TextView rightleft;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_baby);
		mAdapterView = (XListView) findViewById(R.id.list);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		mInfos = new LinkedList<ShopGoodsInfo>();
		titleleft = (TextView)findViewById(R.id.title_left_title);
		rightleft = (TextView)findViewById(R.id.title_right_title);
		titleleft.setVisibility(View.GONE);
		rightleft.setVisibility(View.GONE);
		mAdapter = new StaggeredAdapter(this, mAdapterView);
		mAdapterView.setAdapter(mAdapter);
		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println(position);
				Intent in=new Intent().setClass(BabyActivity.this,GoodsDeilActivity.class);
				// The clicked position is one past the item's index in mInfos, so position 1 opens
				// mInfos.get(0).
				in.putExtra("goodsid", mInfos.get(position-1).getId_goods());
				startActivity(in);
				overridePendingTransition(R.anim.roll_left, R.anim.roll);
			}
		});
		if(progressDialog==null){
			progressDialog = new MyProgressDialog(BabyActivity.this, R.style.MyProgressDialog);
			progressDialog.setMessage(getString(R.string.data_loading));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		// Loads page 1 as soon as the screen is built.
		goThread();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mAdapter!=null){
		mAdapter.notifyDataSetChanged();
		}
	}

	class ViewHolder {
		ScaleImageView imageView;
		TextView timeView;
		TextView contentView;
	}

	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;
		private XListView mListView;

		public StaggeredAdapter(Context context, XListView xListView) {
			mContext = context;
			mListView = xListView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShopGoodsInfo goodsInfo = mInfos.get(position);
			ViewHolder holder;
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
			// dataHandler stores width and height as strings made from ints, so parseInt succeeds
			// for every item it added.
			holder.imageView.setImageWidth(Integer.parseInt(goodsInfo
					.getWidth()));
			holder.imageView.setImageHeight(Integer.parseInt(goodsInfo
					.getHeight()));
			holder.contentView.setText(goodsInfo.getName());
			String photo = goodsInfo.getLogo();
			// dataHandler turns a missing logo into an empty string rather than null, so this
			// branch runs for every item it added.
			if (photo != null) {
				photo = Constants.PHOTO_PATHS + photo;
				MyImageLoader.instance().init(BabyActivity.this);
				MyImageLoader.instance().loaderImages(photo, holder.imageView,
						R.drawable.empty_photo);
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler indexes by position instead.
			return 0;
		}

		public void addItemLast(List<ShopGoodsInfo> datas) {
			mInfos.addAll(datas);
		}

		/**
		 * Adding each item to the front reverses the batch: [a, b] ends up as b, a, followed by
		 * the existing items.
		 */
		public void addItemTop(List<ShopGoodsInfo> datas) {
			for (ShopGoodsInfo info : datas) {
				mInfos.addFirst(info);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Empties the list and redraws before the fetch so stale rows disappear at once; page 1 is
		// then requested again.
		mInfos.removeAll(mInfos);
		mAdapter.notifyDataSetChanged();
		currentPage=1;
		goThread();
		// Clears the shared refreshing flag right after starting the fetch, not when the data
		// arrives.
		XListView.mPullRefreshing = false;
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the fetch so getData sends the next page number.
		currentPage++;
		goThread();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}
	public void goThread() {
		// Each call starts its own thread and calls are not queued, so two quick calls can both
		// append their results.
		new Thread(dataRunable).start();
	}
	 Runnable dataRunable = new Runnable() {

			public void run() {
				Bundle dataBundle = new Bundle();
				// Runs getData on this worker thread and passes its string to the main thread in a
				// Bundle under "data".
				dataBundle.putString("data", getData());
				Message msg = new Message();
				msg.setData(dataBundle);
				dataHandler.sendMessage(msg);

			}
		};
	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * touch views and mInfos.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				String tempString = msg.getData().getString("data");
				if (tempString != null) {
					// An empty response, which getData returns when there is no connection or the
					// request fails, makes this constructor throw, so nothing is added but the
					// list is still redrawn below.
					JSONObject jsonobject = new JSONObject(tempString);

					JSONArray goodsJson = jsonobject.getJSONArray("goods");
					for (int i = 0; i < goodsJson.length(); i++) {
						JSONObject goodsObject = goodsJson.getJSONObject(i);
						ShopGoodsInfo goods = new ShopGoodsInfo();
						// Null or absent text fields become "", for example {"logo":null} gives an
						// empty logo.
						goods.setId_goods(goodsObject.isNull("id_goods")?"":goodsObject.getString("id_goods"));
						goods.setLogo(goodsObject.isNull("logo")?"":goodsObject.getString("logo"));
						goods.setName(goodsObject.isNull("name")?"":goodsObject.getString("name"));
						// logoH and logoW must be present as ints; if one is missing, getInt
						// throws and the loop stops, keeping the items already added from this
						// page.
						goods.setHeight(String.valueOf(goodsObject.getInt("logoH")));
						goods.setWidth(String.valueOf(goodsObject.getInt("logoW")));
						mInfos.add(goods);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mAdapter.notifyDataSetChanged();
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
		}
	};
	public String getData() {
		String response = "";
		// Gives this worker thread a Looper; getData must run off the main thread because it makes
		// a blocking POST.
		Looper.prepare();
		if (Helper.checkConnection(getParent())) {
			try {
				JSONObject jsondata = new JSONObject();
				String url = Constants.ACC_PATH + "getGoods";
				Map<String, String> params = new HashMap<String, String>();
				// The request sends one form field "json" holding {"pageNum":n}, for example
				// {"pageNum":2} after one load-more.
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
	
}
