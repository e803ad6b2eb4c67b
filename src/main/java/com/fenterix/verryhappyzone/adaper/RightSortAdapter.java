/*
 * Lists BrandInfo names in sort_item rows and shows the row_image marker only on rows whose name
 * equals clickName, hiding it on the others. Matching uses the exact name string, so every brand
 * with that name gets the marker. clickName is set in the constructor; to move the marker, replace
 * the package-visible field and call notifyDataSetChanged, or build a new adapter.
 */
package com.fenterix.verryhappyzone.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenterix.verryhappyzone.R;
import com.fenterix.verryhappzone.info.BrandInfo;

import java.util.List;

/**
 * 用于显示商品品牌的适配器
 */
public class RightSortAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	public List<BrandInfo> comList;
	/**
	 * Name of the selected brand; when it is null, no comparison is made and marker visibility is
	 * not touched.
	 */
	String clickName;
	
	public RightSortAdapter(Context context,List<BrandInfo> comList,String clickName){
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.comList = comList;
		this.clickName =clickName;
	}
	
	@Override
	public int getCount() {
		return comList.size();
	}

	@Override
	public Object getItem(int position) {
		return comList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.sort_item, null);
            holder = new ViewHolder();
            holder.name = (TextView)convertView.findViewById(R.id.row_tv);
            holder.imageview = (ImageView)convertView.findViewById(R.id.row_image);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
		
        BrandInfo coModel =  comList.get(position);
		
        holder.name.setText(coModel.getName());
        
        // 仅在被点击的一项上显示标记图片
        if(clickName!=null){
	        // When clickName is null neither branch runs, so the marker keeps its current
	        // visibility.
	        System.out.println(clickName);
	        
	        // equals is called on clickName, so a brand with a null name simply does not match.
	        if(clickName.equals(coModel.getName())){
	        	System.out.println(clickName+"显示");
	        	  holder.imageview.setVisibility(View.VISIBLE);
	        	
	        }else{
	        	System.out.println(clickName+"隐藏");
	        	// GONE rather than INVISIBLE, so the marker takes no space on rows that are not
	        	// selected.
	        	holder.imageview.setVisibility(View.GONE);
	        }
        }
		 
		return convertView;
	}

	class ViewHolder {
		
		    public TextView name;
		    public ImageView imageview;
		    
		}
	
}
