package com.fenterix.verryhappyzone.grouptab;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.fenterix.verryhappyzone.util.Constants;

/**
 * The search tab. Its screens switch each other inside this group, through group's
 * LocalActivityManager; the first one, SearchActivity, runs as "1".
 * Back goes to the screen it shows, whose onKeyDown handles it.
 */
public class SearGroupTab extends ActivityGroup {
	public static ActivityGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
		Intent intent = new Intent(this, Constants.mTabClassArrays[2]);
		Window w = getLocalActivityManager().startActivity("1", intent);
		setContentView(w.getDecorView());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return getLocalActivityManager().getCurrentActivity().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}
