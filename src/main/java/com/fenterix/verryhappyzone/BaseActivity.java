/*
 * Base activity that intercepts keys: HOME and MENU are swallowed, and BACK must be pressed twice
 * within three seconds to end the process. On resume it toggles the soft keyboard when the shared
 * Constants.iskey flag is set, then clears that flag.
 */
package com.fenterix.verryhappyzone;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fenterix.verryhappyzone.util.Constants;

public class BaseActivity extends Activity {
	boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			ToQuitTheApp();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}

		// Returning true marks HOME, MENU and BACK as handled, so their default behaviour does not
		// run.
		return true;
	}

	/**
	 * A first press sets isExit, shows a toast and schedules mHandler to reset it after 3000 ms; a
	 * second press before then finishes the activity and kills the process.
	 */
	private void ToQuitTheApp() {
		if (isExit) {
			finish();
			System.out.println("退出");
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		} else {
			isExit = true;
			Toast.makeText(BaseActivity.this,
					"再按一次退出" + getResources().getString(R.string.app_name),
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive()&&Constants.iskey){
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			Constants.iskey=false;
		}
	}
}
