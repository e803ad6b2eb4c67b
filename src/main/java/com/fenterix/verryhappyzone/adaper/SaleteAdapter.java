/*
 * Shows cart rows for ShopGoodsInfo items, each with a name, quantity, line amount, logo, plus and
 * minus buttons and a checkbox-like select button. The running total exists only as text in
 * totalText. Selecting or deselecting a row adds or subtracts price times quantity. Plus or minus
 * on a selected row adds or subtracts one unit price and stores the new quantity through
 * DBManger.updateSaleNum. The three click listeners are shared by all rows and find their item
 * through the Integer position tag that getView refreshes on every bind; each then calls
 * notifyDataSetChanged so rows redraw with the new quantity, amount and check state.
 */
package com.fenterix.verryhappyzone.adaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenterix.verryhappyzone.R;
import com.fenterix.verryhappyzone.db.DBManger;
import com.fenterix.verryhappyzone.util.AsynImageLoader;
import com.fenterix.verryhappyzone.util.Constants;
import com.fenterix.verryhappyzone.util.FileIO;
import com.fenterix.verryhappzone.info.ShopGoodsInfo;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 用于显示选择产品的适配器
 */
public class SaleteAdapter extends BaseAdapter {
	public List<ShopGoodsInfo> list;
	
	/**
	 * Must always hold text that Float.parseFloat can read, because every click handler reads the
	 * total back, adjusts it and writes it again; empty text would make parseFloat throw.
	 */
	public TextView totalText;
	public Button check_total;
	
	int salenum = 1;
	/**
	 * Overwritten on each bind with the current row's flag; only "1" counts as selected.
	 */
	String ischeck  = "1";
	Context mContext;
	private DBManger manager;
	private LayoutInflater flater;
 	
	public SaleteAdapter(Context context, List<ShopGoodsInfo> pl,TextView textView,Button check_total) {
		this.list = pl;
		this.check_total = check_total;
		mContext = context;
		manager = DBManger.getDBManager(mContext );
		this.totalText = textView;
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
		
		/* 对ViewHolder,容器,裝數據的裝置 */
		ViewHolder holder;
		
		/* 判断是否需要更新界面的内容 */
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.salete_item, null);
			holder.producelogo = (ImageView) convertView.findViewById(R.id.producelogo);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			
			holder.addtionbtn = (Button) convertView.findViewById(R.id.addtionbtn);
			holder.subtratbtn = (Button) convertView.findViewById(R.id.subtratbtn);
			holder.selectBtn = (Button) convertView.findViewById(R.id.selectbtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ShopGoodsInfo produceVO = list.get(position);
		holder.name.setText(produceVO.getName());
		holder.number.setText(String.valueOf(produceVO.getSalenum()) );
		//总金额=价格*数量
		float p = Float.parseFloat(produceVO.getPrice());
		p = p*produceVO.getSalenum();
		
		// Two decimal places, for example 2.5 × 3 shows "7.50".
		DecimalFormat fnum = new DecimalFormat("##0.00");
		String dd = fnum.format( p);
		holder.money.setText(dd);
 
		holder.addtionbtn.setOnClickListener(addaction);
		// Tags are reset on every bind so a recycled row's buttons report their new position to
		// the shared listeners.
		holder.addtionbtn.setTag(position);
		
		holder.subtratbtn.setOnClickListener(subaction);
		holder.subtratbtn.setTag(position);
		
		holder.selectBtn.setOnClickListener(selaction);
		holder.selectBtn.setTag(position);
		
		// A null flag or any value other than "1" shows the plain checkbox background.
		ischeck =produceVO.getIscheck();
		
		if(ischeck!=null&&ischeck.equals("1")){
			
			Drawable check = mContext.getResources().getDrawable(R.drawable.checkbox_press);
			holder.selectBtn.setBackgroundDrawable(check); 
			
		}else{
			Drawable check = mContext.getResources().getDrawable(R.drawable.checkbox);
			holder.selectBtn.setBackgroundDrawable(check); 
		}
		
		//显示商品logo图片
		String photo = produceVO.getLogo();
		// 加载图片
		if (photo != null && !photo.equals("")) {
			// The stored logo value is appended to Constants.PHOTO_PATHS before the asynchronous
			// download; an empty value shows the placeholder instead.
			photo = Constants.PHOTO_PATHS + photo;

			AsynImageLoader loader = new AsynImageLoader();
			loader.loadDrawableFromNet(holder.producelogo, photo);
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(FileIO.getContext().getResources(), R.drawable.empty_photo);
			holder.producelogo.setImageBitmap(bitmap);			
		} 

		return convertView;

	}
	 
	class ViewHolder {

	    public TextView name;
	    public TextView number;
	    public ImageView producelogo;
	    public TextView money;
	    
	    public Button addtionbtn;
	    public Button subtratbtn;
	    public Button selectBtn;
	}
 
	
	private View.OnClickListener subaction = new View.OnClickListener() {  
        public void onClick(View v) {  
        	
        	// Only a selected item with a quantity above one is decremented, so this button never
        	// takes the quantity below 1; the database is written before the in-memory item.
        	int p=(Integer) v.getTag();
        	ShopGoodsInfo produce =  list.get(p);
        	DBManger manager = DBManger.getDBManager( mContext);
        	if("1".equals(produce.getIscheck())){
        		//改变数量在数据库中改变数量
	        	if(produce.getSalenum()>1){
	        		manager.updateSaleNum(produce.getSalenum()-1, produce.getId_goods());
		        	produce.setSalenum(produce.getSalenum()-1); 
		        	
		        	//总金额改变
		        	DecimalFormat fnum = new DecimalFormat("##0.00");
		        		// Takes one unit price off the displayed total: "10.00" minus price "2.5"
		        		// gives 7.5, shown as "7.50".
		        		float dd =  Float.parseFloat(totalText.getText().toString())-Float.parseFloat(produce.getPrice());
			        	String total = fnum.format(dd);
			        	totalText.setText(total);
		        	
		        	notifyDataSetChanged();
	        	}
        	}
        	
        }  
    }; 
   
   private View.OnClickListener addaction = new View.OnClickListener() {  
       public void onClick(View v) {  
       		
       	// Unselected items ignore this button; for a selected one the quantity goes up by one in
       	// the database and then in memory.
       	int p=(Integer) v.getTag();
       	ShopGoodsInfo produce =  list.get(p);
       	DBManger manager = DBManger.getDBManager( mContext);
       	//选中状态下才能进行保存的操作
    	if("1".equals(produce.getIscheck())){
       	//改变数量在数据库中改变数量
       		manager.updateSaleNum(produce.getSalenum()+1, produce.getId_goods());
	       	produce.setSalenum(produce.getSalenum()+1);
	       	
	     	//总金额改变
	       	DecimalFormat fnum = new DecimalFormat("##0.00");
	       	if(totalText.getText().toString()!=null){
		       	// Adds one unit price to the displayed total: "7.50" plus price "2.5" gives
		       	// "10.00".
		       	float dd =  Float.parseFloat(totalText.getText().toString())+Float.parseFloat(produce.getPrice());
		       	String total = fnum.format(dd);
		        totalText.setText(total); 
	       	}
	       	
	      	notifyDataSetChanged();
    	}
       	
       }  
   }; 
   
   
   
   
   
   
   /*选择 */
	private View.OnClickListener selaction = new View.OnClickListener() {  
       public void onClick(View v) {  
	       	// Toggles the selection flag between "1" and "0" and moves the whole line amount into
	       	// or out of the total.
	       	int p=(Integer) v.getTag();
	       	ShopGoodsInfo produce =  list.get(p); 
	   		//改变选中的背景
	       	String ischeck = produce.getIscheck();
	       	//当前是选中状态，改变选中状态，设置标志
	    	if(ischeck!=null&&ischeck.equals("1")){
	    		 
	    		// Deselecting subtracts price times quantity: total "10.00", price "2.5" and
	    		// quantity 2 give "5.00".
	    		produce.setIscheck("0");
	    		//当前是未选中状态，改变选中状态，设置标志
		    	if(produce.getIscheck().equals("0")&&totalText.getText().toString()!=null&&produce.getPrice()!=null){
		    		//当前总金额等于选中的产品的总数加和
		    		totalText.setText(new DecimalFormat("##0.00").format(Float.parseFloat(totalText.getText().toString())-Float.parseFloat(produce.getPrice())*produce.getSalenum()));
		    	}
	    		
			
			}else{
	    		//当是未选中状态时，修改选中标志
	    		produce.setIscheck("1");
		    	// Selecting adds the whole line back; a null price skips the total update, but the
		    	// flag still changes.
		    	if(totalText.getText().toString()!=null&&produce.getPrice()!=null){
		    		
		    		//当前总金额等于选中的产品的总数加和
		    		totalText.setText(new DecimalFormat("##0.00").format(Float.parseFloat(totalText.getText().toString())+Float.parseFloat(produce.getPrice())*produce.getSalenum()));
		    	}
	    	}
	    	
	    	// Rebinding makes each checkbox background match its item's new flag.
	    	notifyDataSetChanged();
      }  
   }; 
}
