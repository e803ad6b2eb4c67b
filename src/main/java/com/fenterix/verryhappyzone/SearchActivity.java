/*
 * Shows a grid of product categories fetched from the server, plus a search box, as a child screen
 * hosted inside SearGroupTab.group. getSdCardCache shows a spinner and starts dataThread, which
 * posts to /getCate/ off the main thread. dataThread passes the raw response to dataHandler in a
 * Message bundle under "data". dataHandler runs on the main thread, parses the categorys array
 * into shopList, hands it to CommodityAdapter and closes the spinner. Tapping a category or
 * searching replaces the group's content with SecondDeilActivity or SearchResultActivity.
 */
package com.fenterix.verryhappyzone;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.fenterix.verryhappyzone.adaper.CommodityAdapter;
import com.fenterix.verryhappyzone.grouptab.SearGroupTab;
import com.fenterix.verryhappyzone.util.Constants;
import com.fenterix.verryhappyzone.util.HttpUrlUtil;
import com.fenterix.verryhappyzone.util.LogUtil;
import com.fenterix.verryhappyzone.util.MyProgressDialog;
import com.fenterix.verryhappzone.info.CategoryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private GridView searchGirdView;
	private CommodityAdapter adapter;
	private MyProgressDialog progressDialog;
	/**
	 * Replaced by a new list on every response, and item clicks index into it by grid position, so
	 * it must stay the list the adapter shows.
	 */
	private List<CategoryInfo> shopList;
	private EditText searchText;
	private Button searchButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_search);
		init();
	}

	/**
	 * 初始化
	 */
	public void init() {
		searchGirdView = (GridView) findViewById(R.id.commodity_grid);
		searchText = (EditText) findViewById(R.id.searchText);
		searchButton = (Button) findViewById(R.id.button2);
		searchButton.setOnClickListener(this);
		// adapter is still null at this point; the grid gets a real adapter when the first
		// response reaches dataHandler.
		searchGirdView.setAdapter(adapter);
		searchGirdView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						searchButton.setEnabled(false);
						searchText.setEnabled(false);
						if (shopList != null) {
							String titleName = shopList.get(position).getName();
							String id_category = shopList.get(position)
									.getId_category();
							Intent in = new Intent();
							in.putExtra("titleName", titleName);
							in.putExtra("goodssecondId", id_category);
							in.setClass(SearchActivity.this,
									SecondDeilActivity.class);
							in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// Starts SecondDeilActivity in the group's activity manager under id
							// "3" and swaps the group's visible content to its window, so
							// navigation stays inside the tab.
							Window w = SearGroupTab.group
									.getLocalActivityManager().startActivity(
											"3", in);
							View view1 = w.getDecorView();
							SearGroupTab.group.setContentView(view1);
							overridePendingTransition(R.anim.roll_left,
									R.anim.roll);
						}

					}
				});
		getSdCardCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 调取网络数据
	 */
	public void getSdCardCache() {

		if (progressDialog == null) {
			// Built on the hosting parent activity rather than this one, because this activity
			// runs embedded in the group.
			progressDialog = new MyProgressDialog(getParent(),
					R.style.MyProgressDialog);

			progressDialog.setMessage(getString(R.string.data_loading));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.show();
		new Thread(dataThread).start();
	}

	/**
	 * 返回Json 数据
	 * 
	 * @return String
	 */
	private String getData() {

		// Sends an empty JSON object as the "json" form field and returns the raw response body to
		// dataThread.
		JSONObject jsondata = new JSONObject();
		String url = Constants.ACC_PATH + "/getCate/";
		Map<String, String> params = new HashMap<String, String>();
		params.put("json", jsondata.toString());
		String response = HttpUrlUtil.doPost(url, params);
		LogUtil.d("搜索" + response);
		return response;

	}

	/**
	 * 子线程
	 */
	Runnable dataThread = new Runnable() {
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
		public void handleMessage(Message msg) {
			CategoryInfo category;
			// A fresh list is made before parsing. Any failure below leaves the grid empty, or
			// holding only the entries parsed before the exception, and never the previous
			// response.
			shopList = new ArrayList<CategoryInfo>();

			try {
				String tempString = msg.getData().getString("data");

				if (tempString != null) {
					JSONObject obj = new JSONObject(tempString);
					// categorys is read before error is checked, so a response without that array
					// throws and is caught below. error matches only as the string "0".
					JSONArray array = obj.getJSONArray("categorys");
					if (obj.get("error").equals("0")) {
						System.out.println(array.length()
								+ "----------------------------");
						for (int i = 0; i < array.length(); i++) {
							JSONObject categoryobj = array.getJSONObject(i);
							category = new CategoryInfo();
							category.setId_category(categoryobj
									.getString("id_category"));
							category.setName(categoryobj.getString("name"));
							category.setLogo(categoryobj.getString("logo"));

							shopList.add(category);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (null == adapter) {
				adapter = new CommodityAdapter(SearchActivity.this, shopList);
				searchGirdView.setAdapter(adapter);
			} else {
				// The new list is assigned directly so the adapter sees it before
				// notifyDataSetChanged redraws the grid.
				adapter.comList = shopList;
				adapter.notifyDataSetChanged();
			}

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button2) {
			String searchkey = searchText.getText().toString();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏键盘
			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

			// Whitespace-only input just shows a toast. Otherwise the untrimmed text becomes the
			// searchKey extra that SearchResultActivity reads.
			if (searchkey.trim().length() == 0) {
				String searchconditions = "请输入查询条件！";
				Toast.makeText(SearchActivity.this, searchconditions,
						Toast.LENGTH_SHORT).show();
			} else {
				Intent in = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("searchKey", searchkey);
				in.putExtras(bundle);
				in.setClass(SearchActivity.this, SearchResultActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Id "2" is the same one SearchResultActivity uses to return here, so the two
				// screens swap under one id.
				Window w = SearGroupTab.group.getLocalActivityManager()
						.startActivity("2", in);
				View view = w.getDecorView();
				SearGroupTab.group.setContentView(view);
				overridePendingTransition(R.anim.roll_left, R.anim.roll);
			}
		}
	}

	@Override
	protected void onResume() {
		// Re-fetches on every resume, including the one that follows onCreate.
		getSdCardCache();
		super.onResume();
	}
}
