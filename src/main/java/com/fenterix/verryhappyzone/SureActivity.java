/*
 * Shows the items and total of one order, fetched by the id_order intent extra. init wires the
 * list and calls getSdCardCache, which shows a spinner and starts dataThread. dataThread runs
 * getData's network post off the UI thread and passes the raw response to dataHandler. dataHandler
 * parses the response on the UI thread, fills the total text and the list adapter, and always
 * dismisses the spinner.
 */
package com.fenterix.verryhappyzone;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenterix.verryhappyzone.adaper.OrdersAdapter;
import com.fenterix.verryhappyzone.util.Constants;
import com.fenterix.verryhappyzone.util.HttpUrlUtil;
import com.fenterix.verryhappyzone.util.LogUtil;
import com.fenterix.verryhappyzone.util.MyProgressDialog;
import com.fenterix.verryhappzone.info.ShopGoodsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SureActivity extends BaseActivity implements View.OnClickListener {
	Context mContext;
	TextView chaButton;
	OrdersAdapter adapter = null;
	ListView saletelist;
	List<ShopGoodsInfo> list;
	String id_order;
	private ProgressDialog progressDialog;
	TextView totalText;
	TextView countText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		init();
	}

	public void init() {
		mContext = this;
		// getData reads this extra again from the intent, so the request does not depend on this
		// field.
		id_order = getIntent().getStringExtra("id_order");
		saletelist = (ListView) findViewById(R.id.saletelist);
		saletelist.setDivider(new ColorDrawable(getResources().getColor(
				R.color.gray_text)));
		saletelist.setDividerHeight(1);
		getSdCardCache();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * The dialog is built only on the first call and reused after that; each call starts a new
	 * fetch thread.
	 */
	public void getSdCardCache() {
		if (progressDialog == null) {
			// The dialog is owned by getParent(), so it appears in the parent activity's window.
			progressDialog = new MyProgressDialog(getParent(),
					R.style.MyProgressDialog);
			progressDialog.setMessage(getString(R.string.data_loading));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.show();
		new Thread(dataThread).start();
	}

	/**
	 * HttpUrlUtil.doPost blocks, so the request runs here; the response goes to dataHandler under
	 * the Bundle key "data".
	 */
	Runnable dataThread = new Runnable() {
		@Override
		public void run() {
			Bundle data = new Bundle();
			data.putString("data", getData());
			Message msg = new Message();
			msg.setData(data);
			dataHandler.sendMessage(msg);
		}
	};

	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			String response_str = msg.getData().getString("data");
			Log.d("=======response_str", String.valueOf(response_str));
			try {
				JSONObject response_json = new JSONObject(response_str);
				// The value must be the String "0"; a numeric 0 comes back as an Integer, does not
				// equal "0", and leaves the screen empty.
				if (response_json.get("error").equals("0")) {
					JSONObject payoder = response_json
							.getJSONObject("orders");
					totalText = (TextView) findViewById(R.id.totaltext);
					totalText.setText(payoder.getString("total"));
					JSONArray produceObj = response_json
							.getJSONArray("details");
					List<ShopGoodsInfo> orderlist = new ArrayList<ShopGoodsInfo>();
					for (int i = 0; i < produceObj.length(); i++) {
						JSONObject proObj = produceObj.getJSONObject(i);
						ShopGoodsInfo produceVO = new ShopGoodsInfo();
						produceVO.setLogo(proObj.getString("logo"));
						produceVO.setName(proObj.getString("name"));
						// counts arrives as text, and a non-numeric value throws here, so the
						// adapter is never set for this response.
						int counts =Integer.parseInt(proObj.getString("counts"));
						produceVO.setSalenum(counts);
						produceVO.setPrice(proObj.getString("price"));
						produceVO.setTotal(proObj.getString("total"));
						orderlist.add(produceVO);
					}
					// The adapter also gets the whole orders object along with the parsed rows.
					adapter = new OrdersAdapter(mContext, orderlist, payoder);
			        saletelist.setAdapter(adapter);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This runs after success, after a non-"0" error and after any caught exception, so
			// the spinner never stays up.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * Builds {"id_order": ...}, sends it as the form field "json", and returns the body. If the
	 * extra is absent, JSONObject.put with null drops the key.
	 */
	private String getData() {
		JSONObject jsondata = new JSONObject();
		id_order = getIntent().getStringExtra("id_order");
		try {
			jsondata.put("id_order", id_order);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = Constants.ODER_PATH + "/getOrderById/";
		// 定义一个map集合，用来存放参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("json", jsondata.toString());
		String response = HttpUrlUtil.doPost(url, params);
		LogUtil.d("搜索" + response);
		return response;
	}
}
