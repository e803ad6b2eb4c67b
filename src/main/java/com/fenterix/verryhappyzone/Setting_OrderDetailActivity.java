/*
 * Routes OrderDetailActivity's order list through the settings tab's activity group instead of the
 * normal activity stack. init keeps the parent's setup and adds item taps that open SureActivity
 * for the tapped order. The back button and the Back key both reach onBackPressed, which loads
 * SettingActivity again. Every switch goes through show, so SettingGroupTab.group must already
 * have been set by that tab's onCreate.
 */
package com.fenterix.verryhappyzone;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenterix.verryhappyzone.grouptab.SettingGroupTab;

/**
 * The order list of OrderDetailActivity inside the settings tab: an order opens in SettingGroupTab,
 * and the back button and the Back key return to SettingActivity there.
 */
public class Setting_OrderDetailActivity extends OrderDetailActivity {

	@Override
	public void init() {
		// The parent's setup runs before the listener is attached.
		super.init();
		ListView listview = (ListView) findViewById(R.id.saletelist);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes list directly, so the list view's rows must match list one to
				// one.
				intent.putExtra("id_order", list.get(position).getOrderid());
				intent.setClass(Setting_OrderDetailActivity.this, SureActivity.class);
				show("3", intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backMarketBtn) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, SettingActivity.class);
		// "1" is the id SettingGroupTab gives its first screen.
		show("1", intent);
	}

	private void show(String id, Intent intent) {
		Window w = SettingGroupTab.group.getLocalActivityManager().startActivity(id, intent);
		SettingGroupTab.group.setContentView(w.getDecorView());
	}
}
