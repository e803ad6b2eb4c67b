/*
 * Shows an order's detail as one list. Position 0 is a header filled from the marketobj JSON
 * (code, customer name, phone, address, postcode, counts, total), and each later position is a
 * goods row from list. getCount adds one for the header, and getItemViewType separates the two row
 * kinds so getView can inflate or reuse the matching layout and holder. Goods rows show the name,
 * quantity, unit price, the price-times-quantity amount and a logo, loaded through AsynImageLoader
 * or replaced by the empty_photo placeholder.
 */
package com.fenterix.verryhappyzone.adaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenterix.verryhappyzone.R;
import com.fenterix.verryhappyzone.util.AsynImageLoader;
import com.fenterix.verryhappyzone.util.Constants;
import com.fenterix.verryhappyzone.util.FileIO;
import com.fenterix.verryhappzone.info.ShopGoodsInfo;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于订单详情的适配器
 */
public class OrdersAdapter extends BaseAdapter {

	/**
	 * These type values must stay within 0 to getViewTypeCount() minus one, as ListView requires
	 * of getItemViewType results.
	 */
	final int TYPE_HEADER = 0;
	final int TYPE_GOODS = 1;
	
	public List<ShopGoodsInfo> list;
	Context mContext;
	private LayoutInflater flater;
	/**
	 * Read by key on every header bind and held by reference, so changes to this object show on
	 * the next rebind.
	 */
	private JSONObject marketobj;//头部订单信息
	
	public OrdersAdapter(Context context, List<ShopGoodsInfo> pl,JSONObject mo) {
		this.list = pl;
		this.marketobj = mo;
		mContext = context;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
	// One extra row for the header: with three goods getCount returns 4, and the goods take
	// positions 1 to 3.
	return list.size()+1;
	}
 
	@Override
	public int getViewTypeCount() 
	{
		// Two types let the ListView recycle a header only into the header slot and a goods row
		// only into goods slots, which keeps the holder casts in getView valid.
		return 2;
		
	}
	 
	@Override
	public int getItemViewType(int position) {
		if(position == 0){
			return TYPE_HEADER;
		} else{
			return TYPE_GOODS;
		} 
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
		HeaderHolder headerHolder = null;
		GoodsHolder goodsHolder = null;
		// Computed once; it picks both the layout to inflate and the holder type to read back from
		// a recycled row.
		int type = getItemViewType(position);
		
		if (convertView == null) {
 				if(type==TYPE_HEADER){
					headerHolder = new HeaderHolder();
					convertView = flater.inflate(R.layout.orderinfo_head, null);
					headerHolder.ordernum = (TextView) convertView.findViewById(R.id.ordernum);
					headerHolder.member = (TextView) convertView.findViewById(R.id.member);
					headerHolder.tel = (TextView) convertView.findViewById(R.id.tel);
					headerHolder.address= (TextView) convertView
							.findViewById(R.id.address);
					headerHolder.count = (TextView) convertView.findViewById(R.id.counttext);
					headerHolder.total = (TextView) convertView.findViewById(R.id.tatoltext);
					headerHolder.postcode= (TextView) convertView.findViewById(R.id.postcode);
					headerHolder.order= (TextView) convertView.findViewById(R.id.ordersnum); 
					
					convertView.setTag(headerHolder);
				}else if(type==TYPE_GOODS){
					goodsHolder = new GoodsHolder();
					convertView = flater.inflate(R.layout.takeinfo_item, null);
					goodsHolder.logoImage = (ImageView) convertView.findViewById(R.id.producelogo);
					goodsHolder.name = (TextView) convertView.findViewById(R.id.name);
					goodsHolder.num = (TextView) convertView.findViewById(R.id.num);
					goodsHolder.money= (TextView) convertView.findViewById(R.id.money);
					goodsHolder.total_money= (TextView) convertView.findViewById(R.id.total_money);
					convertView.setTag(goodsHolder);
				}
			 
		} else {
			if(type==TYPE_HEADER){
				headerHolder = (HeaderHolder) convertView.getTag();
			}else if(type==TYPE_GOODS){
				goodsHolder = (GoodsHolder) convertView.getTag();
			}
			
						
		}
		
		if(type==TYPE_HEADER){
			try {
				// getString throws JSONException for a missing key. The catch then leaves the
				// remaining header fields unset, while the fields filled before it keep their
				// values.
				headerHolder.ordernum.setText(marketobj.getString("code"));
				headerHolder.member.setText(marketobj.getString("customer_name"));
				headerHolder.tel.setText(marketobj.getString("phone"));
				headerHolder.address.setText(marketobj.getString("address"));
				headerHolder.postcode.setText(marketobj.getString("postcode"));
				headerHolder.count.setText(marketobj.getString("counts"));	
				headerHolder.total.setText(marketobj.getString("total"));	
			} catch (JSONException e) {
				e.printStackTrace();
			} 
 
		}else if(type==TYPE_GOODS){
			// Shifted by one because position 0 is the header.
			ShopGoodsInfo produceVO = list.get(position - 1);
			if (produceVO.getPrice() != null && !produceVO.getPrice().equals("")) {
				goodsHolder.money.setText(produceVO.getPrice());
				
				//总金额=价格*数量
				float p = Float.parseFloat(produceVO.getPrice());
				p = p*produceVO.getSalenum();
				DecimalFormat fnum = new DecimalFormat("##0.00");
				String dd = fnum.format( p);
				goodsHolder.total_money.setText(dd);
			}
			if (produceVO.getName() != null && !produceVO.getName().equals("")) {
				goodsHolder.name.setText(produceVO.getName());
			}
			
			// The quantity is always written, unlike the name and price, which are skipped when
			// null or empty.
			goodsHolder.num.setText(String.valueOf(produceVO.getSalenum()) );
			
			//显示商品logo图片
			String photo = produceVO.getLogo();
			// 加载图片
			if (photo != null && !photo.equals("")) {
				// The stored logo value is appended to Constants.PHOTO_PATHS before the
				// asynchronous download.
				photo = Constants.PHOTO_PATHS + photo;

				AsynImageLoader loader = new AsynImageLoader();
				loader.loadDrawableFromNet(goodsHolder.logoImage, photo);
			} else {
				// The placeholder also replaces an image a recycled goods row was still showing.
				Bitmap bitmap = BitmapFactory.decodeResource(FileIO.getContext().getResources(), R.drawable.empty_photo);
				goodsHolder.logoImage.setImageBitmap(bitmap);			
			} 

		}else{
			//读取备注
			try {
				if(marketobj.getString("remark").equals("")){
					
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}	
		}

		 
		 
		return convertView;

	}
	 
	/**
	 * Caches the header row's text views in its tag so a recycled header skips the lookups.
	 */
	class HeaderHolder {

	    public TextView ordernum;
	    public TextView member;
	    public TextView address;
	    public TextView count;
	    public TextView total;
	    public TextView order;
	    public TextView m_address;
	    public TextView tel;
	    public TextView m_tel;
	    public TextView postcode;
	   
	}
	
	//商品的信息
	class GoodsHolder {
		
		 public TextView name;
		 public TextView num;
		 public TextView money;
		 public TextView total_money;
		 public ImageView logoImage; 
	}
	
	
}
