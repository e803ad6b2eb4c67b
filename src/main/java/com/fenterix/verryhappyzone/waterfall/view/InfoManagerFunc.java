/*
 * Shows a full-screen panel that slides in from the bottom and lists saved contact entries
 * (contact, phone, address). The entries are kept as one JSON list in SharedPreferences. The panel
 * lets the user delete entries and hands a tapped entry back to the activity. The constructor
 * attaches the panel hidden, wires its buttons and loads the list once. showOrGoneView,
 * VisibileView and removeView switch visibility with a slide animation and keep isVisibile in
 * step. InfoAdapter reads the shared infovos list for every row, and its delete buttons shrink
 * that list and write the whole list back.
 */
package com.fenterix.verryhappyzone.waterfall.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fenterix.verryhappyzone.R;
import com.fenterix.verryhappyzone.SendInfoActivity;
import com.fenterix.verryhappzone.info.VoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类为信息管理类，负责列表的显示和数据的删除
 * 
 */
public class InfoManagerFunc
{
	/**
	 * Whether the panel is on screen; each show or hide method sets it as it changes the view, so
	 * the toggle in showOrGoneView picks the right direction.
	 */
	public boolean isVisibile;
	private LayoutInflater inflater;
	private View view;
	private SharedPreferences sp;
	private Gson gson;
	private ListView info_listview;

	private TextView editbtn, backbtn;
	private InfoAdapter adapter;
	/**
	 * Entries in display order; the adapter reads them by position and deletions remove from here,
	 * so what is shown and what is saved both come from this one list.
	 */
	private List<VoInfo> infovos;
	private SendInfoActivity activity;

	@SuppressWarnings("unchecked")
	public InfoManagerFunc(SendInfoActivity activity)
	{
		// serializeNulls makes null fields of an entry be written as JSON nulls when the list is
		// saved back.
		gson = new GsonBuilder().serializeNulls().create();

		inflater = LayoutInflater.from(activity);
		this.activity = activity;

		// The panel is laid over the activity's content, filling it in both directions. It
		// starts hidden to match isVisibile's initial false.
		view = inflater.inflate(R.layout.info_mananger_layout, null);
		activity.addContentView(view,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Private preferences file that holds the entry list under the key links.
		sp = activity.getSharedPreferences("link", Activity.MODE_PRIVATE);

		view.setVisibility(View.GONE);

		info_listview = (ListView) view.findViewById(R.id.info_listview);
		editbtn = (TextView) view.findViewById(R.id.editbtn);
		backbtn = (TextView) view.findViewById(R.id.backbtn);

		backbtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				showOrGoneView();
			}
		});
		editbtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{

				// Toggles delete mode for every row; adapter is assigned further down, which works
				// because this listener only runs on a click after construction.
				adapter.showDeleteBtn();

			}
		});
		info_listview.setOnItemClickListener(onItemClickListener);

		adapter = new InfoAdapter();

		// With no saved value the default empty string makes Gson return null, handled just below,
		// so a first run shows an empty list.
		String links = sp.getString("links", "");
		infovos = gson.fromJson(links, new TypeToken<ArrayList<VoInfo>>() {
		}.getType());
		if (infovos == null)
			infovos = new ArrayList<VoInfo>();

		// The adapter reads infovos lazily, so it is attached only after the list has been loaded.
		info_listview.setAdapter(adapter);
	}

	public void removeView()
	{
		isVisibile = false;
		view.setVisibility(View.GONE);
		view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_out));
	}

	public void VisibileView()
	{
		isVisibile = true;
		
		
		// Redraws rows from the current list before the panel slides in.
		adapter.notifyDataSetChanged();
		view.setVisibility(View.VISIBLE);
		view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_in));
	}

	public boolean showOrGoneView()
	{
		if (isVisibile)
		{
			isVisibile = false;
			view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_out));
			view.setVisibility(View.GONE);
		} else
		{
			isVisibile = true;
			view.setVisibility(View.VISIBLE);
			view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_in));
		}
		// Returns the new state: true when the panel is now shown.
		return isVisibile;
	}

	public boolean isVisibile()
	{
		return isVisibile;
	}

	/**
	 * listview数据适配器
	 * 
	 */
	public class InfoAdapter extends BaseAdapter
	{
		public boolean isShow = false;

		/**
		 * Flips delete mode; getView reads isShow to show or hide each row's delete button, and
		 * the redraw request makes visible rows pick up the new value.
		 */
		public void showDeleteBtn()
		{
			if (isShow)
			{
				notifyDataSetChanged();
				isShow = false;
			} else
			{
				notifyDataSetChanged();
				isShow = true;
			}
		}

		public int getCount()
		{
			return infovos.size();
		}

		public Object getItem(int position)
		{

			return infovos.get(position);
		}

		public long getItemId(int position)
		{
			// Ids are plain positions, so they shift when an earlier entry is deleted.
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			Holder holder = null;

			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.info_mananger_child, null);
				holder = new Holder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.phone = (TextView) convertView.findViewById(R.id.phone);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.delButton = (Button) convertView.findViewById(R.id.delbtn);
				convertView.setTag(holder);
			} else
			{
				holder = (Holder) convertView.getTag();
			}
			
			// Rows are recycled across positions, so the delete listener is rebound on every call.
			// Each binding captures this row's own position.
			holder.delButton .setOnClickListener(new OnClickListener()
			{
	            public void onClick(View v)
	            {
	                   
					// Removes the entry and rewrites the whole list as JSON under links; commit
					// writes synchronously, so the stored list matches the one on screen. Deleting
					// index 1 of three entries leaves two, saved as a two-element array.
					infovos.remove(position);
					notifyDataSetChanged();
					Editor editor = sp.edit();
					editor.putString("links", gson.toJson(infovos));//将信息保存到SharedPreferences中
					editor.commit();

	            }
	     });

			VoInfo vo = infovos.get(position);
			
			
			holder.name.setText(vo.getContact());
			holder.phone.setText(vo.getPhone());
			
			holder.address.setText(vo.getAddress());
			// Rows are recycled, so the button's visibility is set on every bind, in both
			// branches.
			if (isShow)
			{
				holder.delButton.setVisibility(View.VISIBLE);
			} else
			{
				holder.delButton.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	public class Holder
	{
		TextView name;
		Button delButton;
		TextView phone;
		TextView address;

	}

	/**
	 * listview的条目的点击事件监听器
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
		{
			// A tapped row's entry goes to the activity and the panel ends hidden: the toggle
			// hides the visible panel and removeView keeps it hidden.
			showOrGoneView();
			
			activity.choseData(infovos.get(position));
			removeView();
		}
	};
}
