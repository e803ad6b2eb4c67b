/*
 * Collects delivery details for a cart's goods and submits them as an order, inside the cart tab's
 * activity group. init turns the "producelist" extra into shopObj, a JSON order with per-item
 * lines and totals. It also fills the form from the first address stored as JSON under "links" in
 * the "link" preferences. Confirm checks the form, adds the customer fields to shopObj, stores the
 * address and posts the order on a background thread. dataHandler reads the reply on the main
 * thread, deletes the ordered goods from the local database and offers payment or order details.
 */
package com.fenterix.verryhappyzone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fenterix.verryhappyzone.db.DBManger;
import com.fenterix.verryhappyzone.grouptab.CarGroupTab;
import com.fenterix.verryhappyzone.util.AppTools;
import com.fenterix.verryhappyzone.util.Constants;
import com.fenterix.verryhappyzone.util.HttpUrlUtil;
import com.fenterix.verryhappyzone.util.LogUtil;
import com.fenterix.verryhappyzone.waterfall.view.InfoManagerFunc;
import com.fenterix.verryhappzone.info.ShopGoodsInfo;
import com.fenterix.verryhappzone.info.VoInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendInfoActivity extends BaseActivity implements View.OnClickListener {
	private Button back,send,managerAddress;
	private EditText contact,address,phone,youbian;
	private ProgressDialog progressDialog;
	/**
	 * serializeNulls writes null VoInfo fields as explicit JSON nulls in the stored address list.
	 */
	private Gson gson=new GsonBuilder().serializeNulls().create();
	JSONObject shopObj;
	/**
	 * The goods being ordered, taken from the intent; they drive both the order lines and the
	 * database deletions after success.
	 */
	List<ShopGoodsInfo> list;
	Context mContext;
	SharedPreferences sp;
	/**
	 * Address history as stored under "links", with new entries put at the front; it is reloaded
	 * from preferences before each submit.
	 */
	List<VoInfo> infovos=new  ArrayList<VoInfo>();
	String id_order;//下单后返回的,订单号
	private InfoManagerFunc infoManagerFunc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_send_info);
		// Unchecked cast: the extra must have been put as a serializable List of ShopGoodsInfo.
		list=(List<ShopGoodsInfo>) this.getIntent().getSerializableExtra("producelist");
		mContext=getApplicationContext();
		init();
	}
	
	public void init(){
		infoManagerFunc=new InfoManagerFunc(this);//信息管理 来初始化
		contact=(EditText)findViewById(R.id.contact);
		phone=(EditText)findViewById(R.id.phone);
		address=(EditText)findViewById(R.id.address);
		youbian=(EditText)findViewById(R.id.youbian);
		managerAddress=(Button)findViewById(R.id.btn_managerAdress);
		send=(Button)findViewById(R.id.confirmid);
		send.setOnClickListener(this);
		back=(Button)findViewById(R.id.title_left_title);
		back.setOnClickListener(this);
		managerAddress.setOnClickListener(this);
		
		sp = mContext.getSharedPreferences("link", MODE_PRIVATE);
		int count=0;//商品总数量
		float total=0;//订单总价格
		try {
			// shopObj is created before the loop. A failure inside it, such as a null list or an
			// unparsable price, still leaves a non-null but partial order, and the exception is
			// swallowed.
			shopObj = new JSONObject();
			JSONArray details = new JSONArray();
			// Each line total is unit price × quantity. For example, price "12.5" with 3 units
			// gives 37.5, written as "37.50"; the unit price is sent as the original string.
			for(ShopGoodsInfo produce:list){
			  count+=produce.getSalenum();//商品总数量
			  String price=produce.getPrice();//每个商品的单价
			  float order_price=Float.parseFloat(price);//String转换成float
			  order_price=order_price*produce.getSalenum();
			  DecimalFormat fnums = new DecimalFormat("##0.00");
			  String order_totla_price = fnums.format(order_price);//每个商品的总价格
			  // The order total adds unrounded floats and is formatted once at the end. Lines of
			  // 37.5 and 0.333 give "37.83".
			  total+=order_price;//订单总价格
			  JSONObject mjson=new JSONObject();
			  mjson.put("id_goods", produce.getId_goods());//商品id
			  mjson.put("counts", produce.getSalenum());//商品数量
			  mjson.put("total", order_totla_price);//商品总价格
			  mjson.put("price", price);//单价
			  details.put(mjson);
			}
			shopObj.put("details", details);//商品详情
			
			// The overall count is sent as a string, while each line's counts is a number.
			shopObj.put("counts", String.valueOf(count));//总数量
			DecimalFormat fnum = new DecimalFormat("##0.00");
			String ss = fnum.format(total);
			shopObj.put("total",ss);//总价格
			
		} catch (Exception e) {
		}
		
		/////////查询收货地址////////////////
		 String links=sp.getString("links", "");//查询收货信息
		 // Only the first stored entry fills the form; an empty list leaves the fields blank.
		 if(!AppTools.isEmpty(links)){
			 infovos=gson.fromJson(links, new TypeToken<ArrayList<VoInfo>>(){}.getType());
			 VoInfo vo=infovos.isEmpty()?null:infovos.get(0);
			 if(vo!=null){
				 contact.setText(vo.getContact());
				 phone.setText(vo.getPhone());
				 address.setText(vo.getAddress());
				 youbian.setText(vo.getYoubian());
			 }
		 }
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_title:
			Intent intent=new Intent();
			intent.setClass(this, CarActivity.class);
			Window w=CarGroupTab.group.getLocalActivityManager().startActivity("1",intent);
			View view = w.getDecorView();
			CarGroupTab.group.setContentView(view);	
			overridePendingTransition(0, R.anim.roll_down);
			break;
		case R.id.btn_managerAdress:
			infoManagerFunc.showOrGoneView();
			break;
		case R.id.confirmid:
			downkey();
		    // Contact, phone and address must be non-empty, while the postcode may be blank. Each
		    // failed check shows a toast and leaves without submitting.
		    if(contact.getText()==null||contact.getText().toString().equals("")){
		       Toast.makeText(mContext,"收货人不能为空!", Toast.LENGTH_SHORT).show();
		       break;
		     }
			if(phone.getText()==null||phone.getText().toString().equals("")){
				Toast.makeText(mContext,"手机号不能为空!", Toast.LENGTH_SHORT).show();
				break;
			}
			if(address.getText()==null||address.getText().toString().equals("")){
				Toast.makeText(mContext,"地址不能为空!", Toast.LENGTH_SHORT).show();
				break;
			}
		    try {
			 shopObj.put("customer_name", contact.getText().toString());
			 shopObj.put("address", address.getText().toString());
			 shopObj.put("phone", phone.getText().toString());
			 shopObj.put("postcode", youbian.getText().toString());	
			 VoInfo vo=new VoInfo(contact.getText().toString(), phone.getText().toString(),address.getText().toString(),youbian.getText().toString());
			 // The list is read as stored now, after any deletions in the address panel. An address
			 // already saved is not saved again; a new one is put at the front.
			 infovos=gson.fromJson(sp.getString("links", "[]"), new TypeToken<ArrayList<VoInfo>>(){}.getType());
			 // contains relies on VoInfo's equals and hashCode to decide whether two addresses
			 // count as the same.
			 Set set = new HashSet(infovos);
			 if(set.contains(vo))
				{
					 System.out.println("执行");
				}else{
			 SharedPreferences.Editor editor = sp.edit();
			 infovos.add(0,vo);
			 editor.putString("links", gson.toJson(infovos));
			 editor.commit();
				}
			//////对话框///////////////////////////
		 progressDialog = new ProgressDialog(getParent());
		 progressDialog.setTitle("正在提交订单");
		 progressDialog.setMessage("请稍后...");
		 // Cancelling only dismisses the dialog. The request thread keeps running, and its reply
		 // still reaches dataHandler.
		 progressDialog.setButton("取消请求", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					progressDialog.dismiss();
				}
			});
		 progressDialog.show();
		// Runs submitData off the main thread and hands its string back under the "data" key.
		new Thread(submitRunable).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Fills the form from a chosen stored address; a null leaves the fields as they are.
	 */
	public void choseData(VoInfo vo){
		if(vo!=null){
			contact.setText(vo.getContact());
			phone.setText(vo.getPhone());
			address.setText(vo.getAddress());
			youbian.setText(vo.getYoubian());
		}
	}
	
	Runnable submitRunable=new Runnable() {
		@Override
		public void run() {
			Bundle bundle = new Bundle();
			bundle.putString("data", submitData());
			Message msg = new Message();
			msg.setData(bundle);
			dataHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Created on the main thread, so it can show dialogs and toasts. It dismisses the progress
	 * dialog before reading the reply.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			String response_str=msg.getData().getString("data");
			LogUtil.d(response_str+"价格......");
			progressDialog.dismiss();
			if(response_str!=null){
				try {
					JSONObject response_json=new JSONObject(response_str);
					// Counts as success only when "error" is the string "0". An empty or malformed
					// reply throws JSONException and ends with no message after the dismiss.
					if(response_json.get("error").equals("0")){
						id_order=(String)response_json.get("id_order");
						 Boolean is=null;
						 DBManger manager=DBManger.getDBManager(mContext);
							for (ShopGoodsInfo produce : list) {
						     is =manager.deleteProduceByMid(produce.getId_goods());
						     System.out.println(is+"删除商品");
							}
						 if (is) {
							 // The dialog takes the parent activity as its context because this
							 // activity is embedded in the cart group.
							 new AlertDialog.Builder(SendInfoActivity.this.getParent())  
				               .setTitle("订单提示")  
				               .setMessage("下单成功")   
				               .setNegativeButton("去支付", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent in=new Intent();
									in.putExtra("id_order", id_order);
									in.setClass(mContext, SureActivity.class);
									// Both buttons swap the group's content and pass the returned
									// id_order: payment opens SureActivity under id "2", and the
									// details button opens OrderDetailActivity under id "4".
									Window w=CarGroupTab.group.getLocalActivityManager().startActivity("2",in);
									View view = w.getDecorView();
									CarGroupTab.group.setContentView(view);
				                     }
				                  })  
				              .setPositiveButton("查看详细订单", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									  Intent intent=new Intent();  
									  intent.putExtra("id_order", id_order);
					                  intent.setClass(SendInfoActivity.this, OrderDetailActivity.class);  
					                  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					                  Window w=CarGroupTab.group.getLocalActivityManager().startActivity("4", intent);
					                  View view = w.getDecorView();
					                  CarGroupTab.group.setContentView(view);	              
				                   }  
				               })  
				              .show();  
						 }
					}else{
					Toast.makeText(mContext,"提交订单失败，请重新提交!", Toast.LENGTH_SHORT).show();
				   }
					
			     } catch (JSONException e) {
					if (progressDialog != null) {
					progressDialog.dismiss();
					}
				}
			 }	
		}
	};
	
	
	/**
	 * Copies shopObj through its string form, adds the device id as serialno and puts the totals
	 * and customer fields again. It then posts the result as form field "json" to ODER_PATH +
	 * "submitOrder/". Returns the raw body, or "" if anything throws, for example when a customer
	 * field was never set.
	 */
	private String submitData(){
		String response_str="";
		try {
			JSONObject jsondata=new JSONObject(shopObj.toString());
			String uuid = Constants.getLocaldeviceId(mContext);
			jsondata.put("serialno",uuid);
			jsondata.put("counts",shopObj.get("counts"));
			jsondata.put("total",shopObj.get("total"));
			jsondata.put("customer_name", shopObj.get("customer_name"));
			jsondata.put("address",shopObj.get("address"));
			jsondata.put("phone",shopObj.get("phone"));
			jsondata.put("postcode",shopObj.get("postcode"));
			String url =Constants.ODER_PATH+"submitOrder/";
			Map<String, String> params = new HashMap<String, String>();
			params.put("json", jsondata.toString());
			response_str = HttpUrlUtil.doPost(url, params);
			LogUtil.d("order"+response_str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response_str;
	}
	
	/**
	 * 收起键盘
	 */
	private void downkey() {
		// Hides the soft keyboard from the focused view only while the input method is active,
		// then clears Constants.iskey.
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			if (this.getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			Constants.iskey=false;
		}
	}
	
	@Override
	public void onBackPressed() {
    	// When the address panel is open, back only hides the panel; otherwise it hides the
    	// keyboard and returns to CarActivity under id "1".
    	if(infoManagerFunc.isVisibile){
    		infoManagerFunc.showOrGoneView();
    		return;
    	}
		downkey();
		Intent intent=new Intent();
		intent.setClass(this, CarActivity.class);
		Window w=CarGroupTab.group.getLocalActivityManager().startActivity("1",intent);
		View view = w.getDecorView();
		CarGroupTab.group.setContentView(view);	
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
