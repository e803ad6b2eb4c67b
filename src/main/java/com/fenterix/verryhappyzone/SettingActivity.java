/*
 * Settings screen for the settings tab group. It shows the installed version and wires rows to the
 * order list, password change, feedback and update check. The order and password rows go through
 * onClick. The feedback and update rows have their own listeners, which call the Umeng SDK when
 * tapped.
 */
package com.fenterix.verryhappyzone;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenterix.verryhappyzone.grouptab.SettingGroupTab;
import com.fenterix.verryhappyzone.lock.SetPasswordActivity;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements  View.OnClickListener {
	private RelativeLayout order_tetview;
	RelativeLayout update_password,umengfb,umengupdate;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_setting);
		init();
	}


	public void init(){
		order_tetview=(RelativeLayout)findViewById(R.id.setting_order);
		update_password=(RelativeLayout)findViewById(R.id.update_password);
		update_password.setOnClickListener(this);
		order_tetview.setOnClickListener(this);
		TextView versionname=(TextView)findViewById(R.id.ver);
		// The version is read for this fixed package name. If the package is not found, the
		// version text keeps its layout value.
		final String pName = "com.fenterix.verryhappyzone";
		PackageInfo pinfo;
		try {
			pinfo = getPackageManager().getPackageInfo(pName,PackageManager.GET_CONFIGURATIONS);
			String versionName = pinfo.versionName;
			versionname.setText("android"+versionName+"版");
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Set here but read only inside the click listeners, so it is ready before any tap.
		mContext = SettingActivity.this ;
		/*******反馈**********************/
		umengfb=(RelativeLayout)findViewById(R.id.umengupdate_setting);
		umengfb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
	        	//开启 通知栏提醒
	            UMFeedbackService.enableNewReplyNotification(mContext, NotificationType.NotificationBar);
	            //开启 返回按钮
	            UMFeedbackService.setGoBackButtonVisible();
	            UMFeedbackService.openUmengFeedbackSDK(mContext);
			}
		});
		/***更新**/
		umengupdate=(RelativeLayout)findViewById(R.id.umengupdate);
		umengupdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Each tap allows checks on any network, starts the check and enables the
				// automatic popup. It then registers a new listener, so one is registered on every
				// tap.
				UmengUpdateAgent.setUpdateOnlyWifi(false);
		        UmengUpdateAgent.update(mContext);// 自动提醒更新接口
		        UmengUpdateAgent.setUpdateAutoPopup(true);
		        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {  
		            @Override
		            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {  
		                // Statuses other than 0 to 3 are ignored.
		                switch (updateStatus) {  
		                case 0: // 有更新
		                     UmengUpdateAgent.showUpdateDialog(mContext, updateInfo); 
		                     break;  
		                case 1: // 无更新
		                    Toast.makeText(mContext, "没有更新", Toast.LENGTH_SHORT)
		                             .show();
		                    break;  
		                case 2: // 无wifi连接
		                    Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();  
		                    break;  
		                case 3: // 超时
		                    Toast.makeText(mContext, "超时", Toast.LENGTH_SHORT)  
		                            .show();  
		                    break;  
		                }  
		            }  
		        });
			}
		});

	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_order:
			Intent intent=new Intent();
			intent.setClass(this, Setting_OrderDetailActivity.class);
			// Opens the order list inside the settings group under id "2" by swapping the group's
			// content view.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Window w=SettingGroupTab.group.getLocalActivityManager().startActivity("2",intent);
            View view = w.getDecorView();
            SettingGroupTab.group.setContentView(view);
			break;
		case R.id.update_password:
			Intent intents=new Intent();
			intents.setClass(this, SetPasswordActivity.class);
			// With a negative request code, startActivityForResult behaves like startActivity, so
			// no result comes back to this activity.
			startActivityForResult(intents,-1);
			break;
		default:
			break;
		}
	}


}
