/*
 * Builds the app's bottom tab bar on a TabHost and keeps a shared set of selected item ids, whose
 * size is shown as a badge on the second tab. onCreate starts update checking and error reporting,
 * stores the screen size in Constants, then calls init, which adds one tab per entry of
 * Constants.mTabClassArray using getTabItemView for the indicator and getTabItemIntent for the
 * content. Touch listeners on tabs 0 to 3 restyle all four indicators so only the touched one
 * shows its cImageViewArray icon and clickColor label. Other screens use the static members:
 * startAddAnimation and removeSet update the badge, and setting flags to "true" makes the next
 * onResume select tab 2.
 */
package com.fenterix.verryhappyzone;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenterix.verryhappyzone.util.Constants;
import com.fenterix.verryhappyzone.util.ExitManager;
import com.fenterix.verryhappyzone.util.FileIO;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashSet;
import java.util.Set;

public class MainTabActivity extends TabActivity {
	private Context mContext;
	/**
	 * Static so other screens can reach the host; it is assigned in init, so it stays null until
	 * the first onCreate has run.
	 */
	public static TabHost tab;
	private LayoutInflater layoutInflater;
	/**
	 * Hex strings parsed with Color.parseColor each time a label is styled: clickColor for the
	 * selected tab, unclickColor for the rest.
	 */
	private String clickColor = "#a5135f";
	private String unclickColor = "#869eb3";
	/**
	 * Read from R.color.bar_bg in onCreate and used as the text colour of the "+1" badge
	 * animation.
	 */
	static int org_color;
	/**
	 * Badge views taken from the tab 1 indicator in getTabItemView, so startAddAnimation and
	 * removeSet must not be called before init has built the tabs.
	 */
	private static TextView textView;
	private static Button button;
	/**
	 * Loaded once in onCreate and reused by every startAddAnimation call.
	 */
	private static Animation animation;
	/**
	 * Ids currently selected; being a set, an id that is already present is not counted twice.
	 */
	public static Set<String> hashSet = new HashSet<String>();
	/**
	 * Compared with equals("true") in onResume and set back to "false" once that request has been
	 * handled.
	 */
	public static String flags = "false";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		// Update checks are allowed on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false); 
		UmengUpdateAgent.update(this);
		MobclickAgent.onError(this);
		// Must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// FileIO gets its context before init starts any tab activity.
		FileIO.setContext(getBaseContext());
		org_color=getResources().getColor(R.color.bar_bg);
		ExitManager.getInstance().addActivity(this);
		animation = AnimationUtils.loadAnimation(this, R.anim.nn);
		Display display = getWindowManager().getDefaultDisplay();
		// Screen size in pixels, kept globally in Constants for other screens.
		Constants.screenWidth = display.getWidth();
		Constants.screenHeight = display.getHeight();
		// Runs after org_color and the animation are set, since the badge views that init captures
		// rely on both.
		init();
	}
	//添加动画方法
	public static void startAddAnimation(Boolean isAdd,String porid){
		// HashSet.add returns false for an id already present and remove returns false for one
		// that is absent, so repeated taps change nothing and show no animation. Example: adding
		// "7" to an empty set returns true, the count is 1, the floating text shows "+1" and the
		// badge shows "1"; adding "7" again returns false and nothing happens.
		boolean isSuccess=isAdd?hashSet.add(porid):hashSet.remove(porid);
		if(isSuccess){
			System.out.println(hashSet.size()+"gouwucheshuliang");
			int count=hashSet.size();
			textView.setVisibility(View.VISIBLE);
			textView.setText(isAdd?"+1":"-1");
			// Additions flash in the bar colour, removals in black.
			textView.setTextColor(isAdd?org_color:Color.BLACK);
			textView.startAnimation(animation);
			button.setText(count+"");
			// The badge disappears once the count reaches 0.
			button.setVisibility(count>0?View.VISIBLE:View.GONE);
			// new Handler() binds to the calling thread's looper, so this method has to be called
			// on the UI thread; the floating text is hidden again after 1000 ms.
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					textView.setVisibility(View.GONE);
				}
			}, 1000);
		}
	}
	//清空已选的数据；
    public static void removeSet(){
    	// Empties the selection and hides both badge views at once, without animation; like
    	// startAddAnimation, it needs init to have run.
    	hashSet.clear();
    	textView.setVisibility(View.GONE);
    	button.setVisibility(View.GONE);
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
         // Returning true lets the menu show; no items are added here.
         return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	/**
	 * 描述：初始化.
	 */
	private void init() {
		tab = getTabHost();
		// 为TabHost添加标签
		layoutInflater = LayoutInflater.from(this);
		// The count comes from mTabClassArray, so mTextviewArray, mImageViewArray and
		// cImageViewArray need at least as many entries. The listeners below assume at least four
		// tabs, because getChildAt returns null for an index past the end.
		int count = Constants.mTabClassArray.length;
		for (int i = 0; i < count; i++) {
			// Each tab's tag is its label text, so the labels need to be distinct.
			TabHost.TabSpec tabSpec = tab.newTabSpec(Constants.mTextviewArray[i]).setIndicator(getTabItemView(i)).setContent(getTabItemIntent(i));
			tab.addTab(tabSpec);
		}
		// 首页标签被单击
		tab.getTabWidget().getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 修改其他标签样式
				View view = tab.getTabWidget().getChildAt(0);
				ImageView anImageView = (ImageView) view.findViewById(R.id.imageview);
				// The null checks let an indicator layout lack an image or a label without
				// crashing.
				if (anImageView != null) {anImageView.setImageResource(Constants.cImageViewArray[0]);}
				TextView aTextView = (TextView) view.findViewById(R.id.textview);
				if (aTextView != null) {aTextView.setTextColor(Color.parseColor(clickColor));}
				
				View view1 = tab.getTabWidget().getChildAt(1);
				ImageView anImageView1 = (ImageView) view1.findViewById(R.id.imageview);
				if (anImageView1 != null) {anImageView1.setImageResource(Constants.mImageViewArray[1]);}
				TextView aTextView1 = (TextView) view1.findViewById(R.id.textview);
				if (aTextView1 != null) {aTextView1.setTextColor(Color.parseColor(unclickColor));}
				
				View view2 = tab.getTabWidget().getChildAt(2);
				ImageView anImageView2 = (ImageView) view2.findViewById(R.id.imageview);
				if (anImageView2 != null) {anImageView2.setImageResource(Constants.mImageViewArray[2]);}
				TextView aTextView2 = (TextView) view2.findViewById(R.id.textview);
				if (aTextView2 != null) {aTextView2.setTextColor(Color.parseColor(unclickColor));}
				
				View view3 = tab.getTabWidget().getChildAt(3);
				ImageView anImageView3 = (ImageView) view3.findViewById(R.id.imageview);
				if (anImageView3 != null) {anImageView3.setImageResource(Constants.mImageViewArray[3]);}
				TextView aTextView3 = (TextView) view3.findViewById(R.id.textview);
				if (aTextView3 != null) {aTextView3.setTextColor(Color.parseColor(unclickColor));}
				return false;
			}
		});
		// Same restyle as the listener above, with tab 1 as the selected one.
		tab.getTabWidget().getChildAt(1).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 修改其他标签样式；
				View view = tab.getTabWidget().getChildAt(0);
				ImageView anImageView = (ImageView) view.findViewById(R.id.imageview);
				if (anImageView != null) {anImageView.setImageResource(Constants.mImageViewArray[0]);}
				TextView aTextView = (TextView) view.findViewById(R.id.textview);
				if (aTextView != null) {aTextView.setTextColor(Color.parseColor(unclickColor));}
				
				View view1 = tab.getTabWidget().getChildAt(1);
				ImageView anImageView1 = (ImageView) view1.findViewById(R.id.imageview);
				if (anImageView1 != null) {anImageView1.setImageResource(Constants.cImageViewArray[1]);}
				TextView aTextView1 = (TextView) view1.findViewById(R.id.textview);
				if (aTextView1 != null) {aTextView1.setTextColor(Color.parseColor(clickColor));}
				View view2 = tab.getTabWidget().getChildAt(2);
				ImageView anImageView2 = (ImageView) view2.findViewById(R.id.imageview);
				if (anImageView2 != null) {anImageView2.setImageResource(Constants.mImageViewArray[2]);}
				TextView aTextView2 = (TextView) view2.findViewById(R.id.textview);
				if (aTextView2 != null) {aTextView2.setTextColor(Color.parseColor(unclickColor));}
				
				View view3 = tab.getTabWidget().getChildAt(3);
				ImageView anImageView3 = (ImageView) view3.findViewById(R.id.imageview);
				if (anImageView3 != null) {anImageView3.setImageResource(Constants.mImageViewArray[3]);}
				TextView aTextView3 = (TextView) view3.findViewById(R.id.textview);
				if (aTextView3 != null) {aTextView3.setTextColor(Color.parseColor(unclickColor));}
				return false;
			}
		});
		// Same restyle with tab 2 selected.
		tab.getTabWidget().getChildAt(2).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 修改其他标签样式；
				View view = tab.getTabWidget().getChildAt(0);
				ImageView anImageView = (ImageView) view.findViewById(R.id.imageview);
				if (anImageView != null) {anImageView.setImageResource(Constants.mImageViewArray[0]);}
				TextView aTextView = (TextView) view.findViewById(R.id.textview);
				if (aTextView != null) {aTextView.setTextColor(Color.parseColor(unclickColor));}
				
				View view1 = tab.getTabWidget().getChildAt(1);
				ImageView anImageView1 = (ImageView) view1.findViewById(R.id.imageview);
				if (anImageView1 != null) {anImageView1.setImageResource(Constants.mImageViewArray[1]);}
				TextView aTextView1 = (TextView) view1.findViewById(R.id.textview);
				if (aTextView1 != null) {aTextView1.setTextColor(Color.parseColor(unclickColor));}
				
				View view2 = tab.getTabWidget().getChildAt(2);
				ImageView anImageView2 = (ImageView) view2.findViewById(R.id.imageview);
				if (anImageView2 != null) {anImageView2.setImageResource(Constants.cImageViewArray[2]);}
				TextView aTextView2 = (TextView) view2.findViewById(R.id.textview);
				if (aTextView2 != null) {aTextView2.setTextColor(Color.parseColor(clickColor));}
				
				View view3 = tab.getTabWidget().getChildAt(3);
				ImageView anImageView3 = (ImageView) view3.findViewById(R.id.imageview);
				if (anImageView3 != null) {anImageView3.setImageResource(Constants.mImageViewArray[3]);}
				TextView aTextView3 = (TextView) view3.findViewById(R.id.textview);
				if (aTextView3 != null) {aTextView3.setTextColor(Color.parseColor(unclickColor));}
				return false;
			}
		});
		// Same restyle with tab 3 selected.
		tab.getTabWidget().getChildAt(3).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 修改其他标签样式；
				View view = tab.getTabWidget().getChildAt(0);
				ImageView anImageView = (ImageView) view.findViewById(R.id.imageview);
				if (anImageView != null) {anImageView.setImageResource(Constants.mImageViewArray[0]);}
				TextView aTextView = (TextView) view.findViewById(R.id.textview);
				if (aTextView != null) {aTextView.setTextColor(Color.parseColor(unclickColor));}
				
				View view1 = tab.getTabWidget().getChildAt(1);
				ImageView anImageView1 = (ImageView) view1.findViewById(R.id.imageview);
				if (anImageView1 != null) {anImageView1.setImageResource(Constants.mImageViewArray[1]);}
				TextView aTextView1 = (TextView) view1.findViewById(R.id.textview);
				if (aTextView1 != null) {aTextView1.setTextColor(Color.parseColor(unclickColor));}
				
				View view2 = tab.getTabWidget().getChildAt(2);
				ImageView anImageView2 = (ImageView) view2.findViewById(R.id.imageview);
				if (anImageView2 != null) {anImageView2.setImageResource(Constants.mImageViewArray[2]);}
				TextView aTextView2 = (TextView) view2.findViewById(R.id.textview);
				if (aTextView2 != null) {aTextView2.setTextColor(Color.parseColor(unclickColor));}
				
				View view3 = tab.getTabWidget().getChildAt(3);
				ImageView anImageView3 = (ImageView) view3.findViewById(R.id.imageview);
				if (anImageView3 != null) {anImageView3.setImageResource(Constants.cImageViewArray[3]);}
				TextView aTextView3 = (TextView) view3.findViewById(R.id.textview);
				if (aTextView3 != null) {aTextView3.setTextColor(Color.parseColor(clickColor));}
				return false;
			}
		});
	}
	private View getTabItemView(int index) {
		// Tab 1 is inflated from tab_item_view2 instead. Its tv_one and pro_count views become the
		// static badge fields, so only that tab carries the badge.
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		if(index==1){
			view= layoutInflater.inflate(R.layout.tab_item_view2, null);
			textView=(TextView) view.findViewById(R.id.tv_one);
			button=(Button)view.findViewById(R.id.pro_count);
		}
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		if (imageView != null) {
			// Tab 0 is current when the host starts, so it begins with the selected icon; every
			// other tab gets the mImageViewArray icon.
			if(index==0){
				imageView.setImageResource(Constants.cImageViewArray[index]);
			}else{
				imageView.setImageResource(Constants.mImageViewArray[index]);
			}
		}
		// This local hides the static badge field of the same name, so the badge is unaffected.
		// Unlike the image, the label is not null-checked, so both layouts must contain
		// R.id.textview.
		TextView textView = (TextView) view.findViewById(R.id.textview);
		if (index == 0) {
			textView.setTextColor(Color.parseColor(clickColor));
		} else {
			textView.setTextColor(Color.parseColor(unclickColor));
		}
		textView.setText(Constants.mTextviewArray[index]);
		return view;
	}
	private Intent getTabItemIntent(int index) {
		// Each tab hosts the activity class at the same index as its label and icons.
		Intent intent = new Intent(this, Constants.mTabClassArray[index]);
		return intent;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics agent can track this screen's
		// sessions.
		MobclickAgent.onResume(this);
		// setCurrentTab does not trigger the touch listeners, so the indicators are restyled by
		// hand here to match tab 2.
		if(flags.equals("true")){
				View view2 = tab.getTabWidget().getChildAt(2);
				ImageView anImageView2 = (ImageView) view2.findViewById(R.id.imageview);
				if (anImageView2 != null) {anImageView2.setImageResource(Constants.cImageViewArray[2]);}
				TextView aTextView2 = (TextView) view2.findViewById(R.id.textview);
				if (aTextView2 != null) {aTextView2.setTextColor(Color.parseColor(clickColor));}
				tab.setCurrentTab(2);
				// 修改其他标签样式；
				View view = tab.getTabWidget().getChildAt(0);
				ImageView anImageView = (ImageView) view.findViewById(R.id.imageview);
				if (anImageView != null) {anImageView.setImageResource(Constants.mImageViewArray[0]);}
				TextView aTextView = (TextView) view.findViewById(R.id.textview);
				if (aTextView != null) {aTextView.setTextColor(Color.parseColor(unclickColor));}
				
				View view1 = tab.getTabWidget().getChildAt(1);
				ImageView anImageView1 = (ImageView) view1.findViewById(R.id.imageview);
				if (anImageView1 != null) {anImageView1.setImageResource(Constants.mImageViewArray[1]);}
				TextView aTextView1 = (TextView) view1.findViewById(R.id.textview);
				if (aTextView1 != null) {aTextView1.setTextColor(Color.parseColor(unclickColor));}
				
				View view3 = tab.getTabWidget().getChildAt(3);
				ImageView anImageView3 = (ImageView) view3.findViewById(R.id.imageview);
				if (anImageView3 != null) {anImageView3.setImageResource(Constants.mImageViewArray[3]);}
				TextView aTextView3 = (TextView) view3.findViewById(R.id.textview);
				if (aTextView3 != null) {aTextView3.setTextColor(Color.parseColor(unclickColor));}
				// Reset so that later resumes leave the current tab alone.
				flags="false";
			}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

}
