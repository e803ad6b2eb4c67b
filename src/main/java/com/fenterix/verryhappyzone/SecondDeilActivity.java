/*
 * Shows a grid of subcategories for one category, inside the search tab's activity group. Loading
 * runs from init and again from onResume: it shows a spinner and starts a thread that posts the
 * category id from the intent to the getCateList endpoint. The raw reply goes back through
 * dataHandler, which parses it into shopList and feeds the grid's adapter on the main thread.
 * Tapping a cell swaps the group's content to TypeDeileActivity, carrying both levels' ids and
 * titles. The title button and the back key swap it to SearchActivity.
 */
package com.fenterix.verryhappyzone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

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

public class SecondDeilActivity extends Activity implements View.OnClickListener{
	private GridView searchGirdView;
	private CommodityAdapter adapter;
	private List<CategoryInfo> shopList;
	private MyProgressDialog progressDialog;
	/**
	 * Category id from the "goodssecondId" extra. It is sent as id_category in the request and
	 * passed on as "cateid" to the next screen; when it is null, no request is made.
	 */
	String goodsId="";
	private Button leftText;
	String titleNames="";
	private TextView titletText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goodsseconddeil);
		init();
	}

	public void init(){
		searchGirdView=(GridView)findViewById(R.id.commodity_grid);
		leftText = (Button) findViewById(R.id.title_left_title);
		titletText = (TextView) findViewById(R.id.title_Tx);
		titleNames = getIntent().getStringExtra("titleName");
		titletText.setText(titleNames);
		leftText.setOnClickListener(this);
		// adapter is still null at this point; the grid gets its real adapter when the first reply
		// is handled.
		searchGirdView.setAdapter(adapter);
		goodsId=getIntent().getStringExtra("goodssecondId");
		searchGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> grid, View view, int position, long rowId) {
			if(shopList!=null){
			  // The position indexes shopList, the same list last handed to the adapter, so each
			  // cell matches its entry.
			  String titleName=shopList.get(position).getName();
			  String id=shopList.get(position).getId_category();
			  Intent in=new Intent();
			  in.putExtra("titleName",titleName);
			  in.putExtra("goodsid",id);
			  in.putExtra("cateid", goodsId);
			  in.putExtra("titleNames", titleNames);
			  in.setClass(SecondDeilActivity.this, TypeDeileActivity.class);
			  in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			  // Starting the screen under id "4" in the group's LocalActivityManager and setting
			  // its decor view as the group's content keeps it inside the tab.
			  Window w1=SearGroupTab.group.getLocalActivityManager().startActivity("4", in);
			  View view1 = w1.getDecorView();
			  SearGroupTab.group.setContentView(view1);
			  SecondDeilActivity.this.overridePendingTransition(R.anim.roll_left,  R.anim.roll);
			   }
			 }
			});
		getSdCardCache();
	}
	public void onDestroy() {
		super.onDestroy();
		if (progressDialog!=null) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Loads from the network. The dialog is built once and reused, but every call starts a new
	 * thread. init and onResume both call this, so the first display sends two requests, and each
	 * reply replaces the list.
	 */
	public void getSdCardCache(){
			if (progressDialog==null) {
			// The dialog uses the embedding parent activity as its context, because this activity
			// is shown only through the group's content view.
			progressDialog = new MyProgressDialog(this.getParent(), R.style.MyProgressDialog);
			progressDialog.setMessage(getString(R.string.data_loading));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
		    progressDialog.show();
			new Thread(dataThread).start();
	    }
	
	Runnable dataThread=new Runnable() {
		@Override
		public void run() {
			// Runs off the main thread; the reply string travels in a Bundle under "data", so all
			// parsing and view work happens in dataHandler.
			Bundle bundle = new Bundle();
			bundle.putString("data", getData());
			Message msg = new Message();
			msg.setData(bundle);
			dataHandler.sendMessage(msg);
		}
	};
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch the grid.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A fresh list is made for each reply. A null, empty or unparsable reply, or one whose
			// "error" is not the string "0", leaves the grid empty. An exception mid-loop keeps
			// the entries already added.
			shopList = new ArrayList<CategoryInfo>();
			try {
				String tempString = msg.getData().getString("data");
				if (tempString != null) {
				    JSONObject obj = new JSONObject(tempString);
					// This is read before the error check, so a reply without "categorys" throws
					// and lands in the catch.
					JSONArray array = obj.getJSONArray("categorys");
					if (obj.get("error").equals("0")){
						System.out.println(array.length()+"----------------------------");
						for (int i = 0; i < array.length(); i++) {
							JSONObject categoryobj = array.getJSONObject(i);
							CategoryInfo category = new CategoryInfo();
							category.setId_category(categoryobj.getString("id_category"));
							category.setName(categoryobj.getString("name"));
							category.setLogo(categoryobj.getString("logo"));
							shopList.add(category);
							}
						}
					}
				}catch (Exception e) {
					 e.printStackTrace();
				  }
			// The first reply creates the adapter; later replies swap its comList and notify,
			// keeping the same adapter instance.
			if (adapter == null){
			adapter = new CommodityAdapter(SecondDeilActivity.this, shopList);
			searchGirdView.setAdapter(adapter);
			}else{
			adapter.comList = shopList;
			adapter.notifyDataSetChanged();
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * Posts the form field "json" = {"id_category": goodsId} to ACC_PATH + "getCateList" and
	 * returns the raw body. Returns "" when goodsId is null or the call throws.
	 */
	private String getData(){
		String response="";
		if(goodsId!=null){
			JSONObject jsondata = new JSONObject();
			try {
				jsondata.put("id_category",goodsId);
				String url =Constants.ACC_PATH+"getCateList";
				Map<String, String> params = new HashMap<String, String>();
				params.put("json", jsondata.toString());
				response = HttpUrlUtil.doPost(url, params);
				LogUtil.d("搜索结果二级:.."+response);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return response;
	}


	@Override//把activity特定id的view显示出来
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_title:
				Intent in=new Intent();
				in.setClass(this, SearchActivity.class);
				Window w1=SearGroupTab.group.getLocalActivityManager().startActivity("3", in);
				View view1 = w1.getDecorView();
				SearGroupTab.group.setContentView(view1);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		getSdCardCache();
		super.onResume();
	}


	/**
	 * Back returns to SearchActivity under group id "3" instead of finishing this activity;
	 * onKeyDown routes the back key here and consumes it.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, SearchActivity.class);
		Window w=SearGroupTab.group.getLocalActivityManager().startActivity("3", intent);
		View view = w.getDecorView();
		SearGroupTab.group.setContentView(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			onBackPressed();
			return true;

		}else {
			return super.onKeyDown(keyCode, event);

		}
	}
}
