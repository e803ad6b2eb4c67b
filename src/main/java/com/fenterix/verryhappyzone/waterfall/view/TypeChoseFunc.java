/*
 * Shows a full-screen panel that slides in from the bottom and lists brands loaded from a JSON
 * file. It marks the row whose name equals the shared static name, which starts as the all-items
 * label. The constructor runs init, which attaches the panel hidden, loads the list and wires the
 * back button and row clicks, which both only hide the panel. Visibility is tracked in the static
 * isVisibile, so every instance shares it. The show and hide methods update it along with the view
 * and slide the panel in or out from the bottom.
 */
package com.fenterix.verryhappyzone.waterfall.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenterix.verryhappyzone.R;
import com.fenterix.verryhappyzone.TypeDeileActivity;
import com.fenterix.verryhappyzone.util.Constants;
import com.fenterix.verryhappyzone.util.FileIO;
import com.fenterix.verryhappzone.info.BrandInfo;

import java.util.ArrayList;
import java.util.List;

public class TypeChoseFunc {
	public static boolean isVisibile;
	private LayoutInflater inflater;
	private View view;
	private ListView listView;
	private List<BrandInfo> data;
	String goodsId;
	private BrandAdapter adapter;
	private TypeDeileActivity activity;
	/**
	 * Name of the selected brand, static so other code can set it; getView shows the check image
	 * only on rows whose name equals it, so no row is marked when no brand has this name.
	 */
	public static String name = "全部";
	public TypeChoseFunc(TypeDeileActivity activity) {
		this.activity = activity;
		init();
	}

	public void init() {
		inflater = activity.getLayoutInflater();
		view = inflater.inflate(R.layout.type_layout, null);
		activity.addContentView(view,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener()
	    {

            public void onClick(View v)
            {
            	removeView();
            }
         });
		isVisibile = false;
		view.setVisibility(View.GONE);

		listView = (ListView) view.findViewById(android.R.id.list);
		// The saved brands, a JSON list as Gson writes it. Without the file, readFileData gives ""
		// and Gson null, so the list starts empty.
		data = new Gson().fromJson(FileIO.readFileData(Constants.AD_PATH + "brand.json"),
				new TypeToken<ArrayList<BrandInfo>>() {
				}.getType());
		if (data == null)
			data = new ArrayList<BrandInfo>();
		
		adapter = new BrandAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * 移除该view
	 */
	public void removeView() {
		isVisibile = false;
		view.setVisibility(View.GONE);
		view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_out));
	}

	/**
	 * 显示该view
	 */
	public void VisibileView() {
		isVisibile = true;

		// Redraws rows so the check mark follows the current name before the panel slides in.
		adapter.notifyDataSetChanged();
		view.setVisibility(View.VISIBLE);
		view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_in));
	}

	/**
	 * 根据隐藏与显示状态转换该view
	 */
	public boolean showOrGoneView() {
		if (isVisibile) {
			isVisibile = false;
			view.setVisibility(View.GONE);
			view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_out));
		} else {
			isVisibile = true;
			view.setVisibility(View.VISIBLE);
			view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_in));
		}
		// Returns the new state: true when the panel is now shown.
		return isVisibile;
	}

	public boolean isVisibile() {
		return isVisibile;
	}



	/**
	 * adapter数据的适配器
	 */
	public class BrandAdapter extends BaseAdapter {

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			// Ids are plain positions in data.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			BrandHolder holder = null;
			if (convertView == null) {
				holder = new BrandHolder();
				convertView = inflater.inflate(R.layout.sort_item, null);
				holder.textView = (TextView) convertView.findViewById(R.id.row_tv);
				holder.imageView = (ImageView) convertView.findViewById(R.id.row_image);
				convertView.setTag(holder);
			} else {
				holder = (BrandHolder) convertView.getTag();
			}

			BrandInfo vo = data.get(position);
			holder.textView.setText(vo.getName());
			// Rows are recycled, so the image is set in both branches; with name at its default
			// and brands A and the all-items label, only the second row shows the image.
			if(name.equals(vo.getName()))
				holder.imageView.setVisibility(View.VISIBLE);
			else   holder.imageView.setVisibility(View.GONE);
			return convertView;
		}

		public class BrandHolder {
			TextView textView;
			ImageView imageView;
		}
	}

	public static boolean check = false;

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// A row tap only hides the panel; the chosen position is not passed on from here.
			removeView();

		}
	};

}
