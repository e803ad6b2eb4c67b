/*
 * Lists orders in order_item rows showing the order code, creation date and state text, and lets
 * the user tap the state text to mark an order as picked up. A tap reads the row position from the
 * view's tag, asks the registered Listener to show a loading hint, and starts a thread that runs
 * MyRunnable. That thread posts the order id as JSON to the signOrder endpoint. changestate passes
 * the server reply and the order id to dataHandler in a Bundle. handleMessage parses the reply on
 * the handler's thread; on success it sets every matching OrderInfo to the finished state, then
 * shows a toast and refreshes the list.
 */
package com.fenterix.verryhappyzone.adaper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenterix.verryhappyzone.R;
import com.fenterix.verryhappyzone.util.Constants;
import com.fenterix.verryhappyzone.util.HttpUrlUtil;
import com.fenterix.verryhappzone.info.OrderInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于订单列表的适配器
 */
public class OrderDetailAdapter extends BaseAdapter {

	/**
	 * Shared with dataHandler, which changes the state of entries in place after a successful
	 * reply.
	 */
	public List<OrderInfo> list;
	Context mContext;
	private LayoutInflater flater;
 
	
	public OrderDetailAdapter(Context context, List<OrderInfo> pl) {
		this.list = pl;
		mContext = context;
		flater = LayoutInflater.from(context);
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
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		/* 对ViewHolder,容器，裝數據的裝置 */
		ViewHolder holder;
		
		/* 判断是否需要更新界面的内容 */
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.order_item, null);
			holder.ordername = (TextView) convertView.findViewById(R.id.ordername);
			holder.createtime = (TextView) convertView.findViewById(R.id.createtime);
			holder.orderstate = (TextView) convertView.findViewById(R.id.orderstate);
			// Attached once per inflated row; this one listener serves every row and finds its
			// order through the position tag.
			holder.orderstate.setOnClickListener(stateAction);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		OrderInfo order =  list.get(position);
		// Reset on every bind so a recycled row points at its current position rather than the one
		// it was inflated for.
		holder.orderstate.setTag(position);
		// A null or empty field skips setText, so the view keeps whatever text it already had.
		if(order.getOrdercode()!=null&&!order.getOrdercode().equals(""))
		{
			holder.ordername.setText("订单号:"+order.getOrdercode());
		}
		
		if(order.getOrderstatetext()!=null&&!order.getOrderstatetext().equals(""))
		{
			holder.orderstate.setText(order.getOrderstatetext());
		}
		
		if(order.getCreatetime()!=null&&!order.getCreatetime().equals(""))
		{
			// Only the first ten characters are shown, which requires a time string at least ten
			// long; a shorter one makes substring throw.
			holder.createtime.setText("时间:"+order.getCreatetime().substring(0,10));
		}
		

		return convertView;

	}
	
	/* 点击后将订单改为已提货 */
	private View.OnClickListener stateAction = new View.OnClickListener() {  
        public void onClick(View v) {  
        	
        	int p=(Integer) v.getTag();
        	OrderInfo order =  list.get(p);
        	if (mListener != null)
    			mListener.showloading();
        	//改变订单的状态
        	Runnable dataThread = new MyRunnable(order.getOrderid());
         	// The POST runs off the calling thread, and its result comes back only through
         	// dataHandler.
         	new Thread(dataThread).start();
        	
        }  
    }; 
    /* 消息handler 通知*/
    Handler dataHandler = new Handler(){ 

		// Built with the no-argument constructor, the handler is bound to the looper of the thread
		// that creates the adapter, so this method runs there and not on the worker thread.
		@Override
		public void handleMessage(Message msg) {
			if (mListener != null)
				mListener.hideloading(); 
			Bundle data = msg.getData(); 
			 
			// A missing "data" string or unparseable JSON throws inside the try and ends in the
			// failure toast.
			String response_str=data.getString("data");
			try {
				JSONObject jsondata = new JSONObject(response_str);
 
				// Success needs "error" to hold a value equal to the String "0". Every order with
				// a matching id is marked, so duplicate entries are all updated.
				if (jsondata.get("error").equals("0")) {
					for (OrderInfo order : list) {
						if (order.getOrderid().equals(data.getString("id_order"))) {
							order.setOrderstate(Constants.ORDERSTATE_FIN);
							order.setOrderstatetext("已提货");
						}
					}
					Toast.makeText(mContext, "修改订单成功!" , Toast.LENGTH_SHORT).show(); 
					// Rebinding the rows makes the new "已提货" state text appear.
					notifyDataSetChanged();
				} else {
					Toast.makeText(mContext, "修改订单失败!" , Toast.LENGTH_SHORT).show(); 
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, "修改订单失败!" , Toast.LENGTH_SHORT).show(); 
			}
			if (mListener != null)
				mListener.hideloading(); 
		
		}
    }; 
    
    /* 消息线程 */   
    public class MyRunnable implements Runnable {
    	private String id_order;
    	
    	public MyRunnable(String id_order) {
    		this.id_order = id_order;
        } 
    	
    	@Override
        public void run() { 
         
        	// The returned reply is ignored here; the result reaches the UI only through the
        	// message that changestate sends.
        	changestate(id_order) ;
        } 
    	 
    } 
 
	/*改变订单的状态*/
	private String changestate(String id_order)
	{	
		// Starts empty, so if the request throws, the method returns "" and no message is sent to
		// dataHandler.
		String response_str= "";  
		try {
			 
			JSONObject jsondata = new JSONObject();
			jsondata.put("id_order",id_order);
		 
			// The request carries one form field named json that holds {"id_order": id}.
			String url = Constants.ODER_PATH + "signOrder/";			

			Map<String, String> params = new HashMap<String, String>();
			params.put("json", jsondata.toString());
			response_str = HttpUrlUtil.doPost(url ,params);
			
			Bundle data = new Bundle(); 
			data.putString("data", response_str); 
			data.putString("id_order", id_order);
			Message msg=new Message();
			msg.setData(data);     
			dataHandler.sendMessage(msg);
      
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response_str;
	}
	 
	class ViewHolder {

		public TextView ordername;
	    public TextView createtime;
	    public TextView orderstate;//订单状态
	    
	}
 
	/* 加载提示监听 */
	private Listener mListener = null;

	// 提供外部调用接口
	public void registerListener(Listener listener) {
		// Only one listener is kept: a later call replaces the earlier one, and with none
		// registered the loading calls are skipped.
		mListener = listener;
	}

	// 加载提示接口
	public interface Listener {
 
		public void showloading();

		public void hideloading();

	}
}
