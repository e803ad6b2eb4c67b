/*
 * Binds a list of CategoryInfo items to rows inflated from commodity_item, each showing the item's
 * name and a logo image. getView reuses recycled rows through a ViewHolder kept in the row's tag.
 * It then either loads the logo asynchronously from Constants.PHOTO_PATHS plus the item's logo
 * value or shows the bundled empty_photo bitmap. The list is held by reference in the public
 * comList field, so a caller that changes it must call notifyDataSetChanged for the list view to
 * pick up the new size.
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
import com.fenterix.verryhappzone.info.CategoryInfo;

import java.util.List;

/**
 * 用于显示商品的适配器
 *
 */
public class CommodityAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Held by reference, not copied; the count, the item lookup and the row binding all read this
	 * list directly.
	 */
	public List<CategoryInfo> comList;
	
	public CommodityAdapter(Context context,List<CategoryInfo> comList){
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.comList = comList;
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
		// The row id is just the position, so ids follow positions when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        // A null convertView means no recycled row is available; otherwise the holder stored in
        // the tag spares repeated findViewById lookups.
        if (convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.commodity_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView)convertView.findViewById(R.id.commodity_item_image);
            holder.name = (TextView)convertView.findViewById(R.id.commodity_item_text);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
		
		CategoryInfo coModel =  comList.get(position);
		
		// A null or empty logo falls back to the placeholder; otherwise the value is appended to
		// Constants.PHOTO_PATHS to form the download address.
		String photo = coModel.getLogo();
		// 加载图片
		if (photo != null && !photo.equals("")) {
			photo = Constants.PHOTO_PATHS + photo;

			AsynImageLoader loader = new AsynImageLoader();
			loader.loadDrawableFromNet(holder.image, photo);
		} else {
			// Setting the placeholder explicitly replaces any image a recycled row was still
			// showing.
			Bitmap bitmap = BitmapFactory.decodeResource(FileIO.getContext().getResources(), R.drawable.empty_photo);
			holder.image.setImageBitmap(bitmap);			
		} 

		holder.name.setText(coModel.getName());
		 
		return convertView;
	}

	class ViewHolder {

	    public ImageView image;
	    public TextView name;
	}

	
	
}
