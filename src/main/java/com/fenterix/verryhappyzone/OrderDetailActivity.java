/*
 * Fetches this device's orders from the server and lists them inside the CarGroupTab host.
 * onCreate stores the id_order extra, and init builds the list and adapter. getSdCardCache then
 * shows a progress dialog and starts dataThread, which calls getData off the main thread and
 * passes the raw response to dataHandler. dataHandler parses the JSON into OrderInfo rows on the
 * main thread and refreshes the adapter. Row taps, the back button and the back key each replace
 * the group's visible content with another activity through CarGroupTab.group.
 */
package com.fenterix.verryhappyzone;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fenterix.verryhappyzone.adaper.OrderDetailAdapter;
import com.fenterix.verryhappyzone.grouptab.CarGroupTab;
import com.fenterix.verryhappyzone.util.Constants;
import com.fenterix.verryhappyzone.util.HttpUrlUtil;
import com.fenterix.verryhappyzone.util.LogUtil;
import com.fenterix.verryhappyzone.util.MyProgressDialog;
import com.fenterix.verryhappzone.info.OrderInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private Button back;
	private ListView listview;
	OrderDetailAdapter adapter=null;
	
	/**
	 * Shared by the adapter and dataHandler; rows are only added in dataHandler, on the main
	 * thread, followed by a notify.
	 */
	List<OrderInfo> list;//订单列表
	
	private MyProgressDialog progressDialog;
	
	Context mContext;
	String id_order;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_order_detail);
		mContext=getApplicationContext();
		
		id_order=this.getIntent().getStringExtra("id_order");
		
		init();	
		// Runs after init, because dataHandler writes into the list and adapter that init creates.
		getSdCardCache();
		
	}
	public void init(){
		back = (Button)findViewById(R.id.backMarketBtn);
		back.setOnClickListener(this);
		
		list=new ArrayList<OrderInfo>();
		
		listview=(ListView)findViewById(R.id.saletelist);//获取listview控件
		adapter =new OrderDetailAdapter(mContext, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,long id){	
				//点击进入订单详情
				String id_order=list.get(position).getOrderid();
				
				Intent intent=new Intent();
				intent.putExtra("id_order", id_order);
				intent.setClass(OrderDetailActivity.this,SureActivity.class); 				
				// Starting SureActivity under id "4" through the group's LocalActivityManager and
				// installing its decor view swaps the tab's content without leaving the tab.
				Window w = CarGroupTab.group.getLocalActivityManager().startActivity("4", intent);
				View view = w.getDecorView();
				CarGroupTab.group.setContentView(view);		
			}
		});
	}
	/**
	 * 显示加载框并在后台线程加载订单数据
	 */
	public void getSdCardCache(){
		if (this.progressDialog == null)  
        { 
			// Attached to the parent activity because this screen runs inside the group; the
			// dialog is created once and reused on later calls.
			progressDialog = new MyProgressDialog(OrderDetailActivity.this.getParent(),R.style.MyProgressDialog);
			progressDialog.setMessage(getString(R.string.data_loading));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.show();
        // Each call starts a new thread so the blocking request in getData stays off the main
        // thread.
        new Thread(dataThread).start();
	}
	public void onClick(View v) { 
		Intent intent;
		switch (v.getId()) {
			case R.id.backMarketBtn:		//返回
				intent=new Intent();
				intent.setClass(this,CarActivity.class); 				
				Window w = CarGroupTab.group.getLocalActivityManager().startActivity("1", intent);
				View view = w.getDecorView();
				CarGroupTab.group.setContentView(view);
				break;
			default:           
					break;
		}       
	}
	//数据加载线程
	Runnable dataThread = new Runnable(){
		public void run() {
			 Bundle bundle=new Bundle();
			 // getData blocks on the network here; the stored value may be null.
			 bundle.putString("data",getData());
			 Message msg=new Message();
			 msg.setData(bundle);
			 // dataHandler was created on the main thread together with the activity, so
			 // handleMessage runs there and may touch views.
			 dataHandler.sendMessage(msg);
		}
	};
	
	/**
	 * 解析加载数据
	 */
	Handler dataHandler=new Handler(){
		@Override
        public void handleMessage(Message msg) {
			// If doPost returned null, it is logged as "null"; the parse below then fails and
			// the dialog is still dismissed.
			String response_str= msg.getData().getString("data");
			Log.d("=======response_str",String.valueOf(response_str));
	        try {
	        	JSONObject response_json=new JSONObject(response_str);
				// Read before the error check, so a response without an "orders" array throws and
				// ends in the catch below.
				JSONArray ordersJson=response_json.getJSONArray("orders");//	数组
				// get returns the raw JSON value, and this equals only matches the string "0"; a
				// numeric 0 adds no rows.
				if(response_json.get("error").equals("0")){
					for(int i=0;i<ordersJson.length();i++){
						JSONObject orderObject = ordersJson.getJSONObject(i);
						OrderInfo order = new OrderInfo();
							
				        // id_order and code fall back to "" when null. A missing create_time,
				        // status or status_name throws instead, which skips the remaining rows and
				        // the notify below.
				        order.setOrderid(orderObject.isNull("id_order") ? "":orderObject.getString("id_order"));
				        order.setOrdercode(orderObject.isNull("code") ? "":orderObject.getString("code"));
				        order.setCreatetime(String.valueOf(orderObject.getString("create_time")));
				        order.setOrderstate(String.valueOf(orderObject.getString("status")));
				        order.setOrderstatetext(orderObject.getString("status_name"));
				        list.add(order);
					}
				}
				adapter.notifyDataSetChanged();
					
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached on every path because the catch swallows the exception, so the dialog never
			// stays open.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
		
	};

	private String getData(){
		//获取服务器返回的订单列表
		JSONObject jsondata = new JSONObject();
		// The device id is sent as serialno inside a JSON string in the "json" form field.
		String uuid=Constants.getLocaldeviceId(mContext);
		try {
			jsondata.put("serialno", uuid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = Constants.ODER_PATH + "/getOrders/";
		Map<String, String> params = new HashMap<String, String>();
		params.put("json", jsondata.toString());
		String response = HttpUrlUtil.doPost(url, params);
		LogUtil.d("搜索"+response);
		return response;
		
	}
	
	 /**
	  * Replaces the group's content with SendInfoActivity under id "1" instead of finishing this
	  * activity.
	  */
	 public void onBackPressed() {
		    Intent intent=new Intent();
		  	intent.setClass(this,SendInfoActivity.class); 				
			Window w = CarGroupTab.group.getLocalActivityManager().startActivity("1", intent);
			View view = w.getDecorView();
			CarGroupTab.group.setContentView(view);
		  }

	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		  if (keyCode == KeyEvent.KEYCODE_BACK) {
		   onBackPressed();
		   // Consuming the back key stops the default handling from running after onBackPressed.
		   return true;
		  }
		  return super.onKeyDown(keyCode, event);
		 }
}
