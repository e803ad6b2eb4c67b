/*
 * Stand-in for the Umeng feedback SDK (a vendor's service that is not rebuilt here): the
 * feedback screen is a plain dialog with a text box, whose text is logged when sent.
 */
package com.umeng.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

public class UMFeedbackService {
	private static final String TAG = "UMFeedbackService";

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.d(TAG, "enableNewReplyNotification " + type);
	}

	public static void setGoBackButtonVisible() {
		Log.d(TAG, "setGoBackButtonVisible");
	}

	public static void openUmengFeedbackSDK(Context context) {
		// A screen inside an activity group shows its dialogs on the group, as the app does.
		Activity activity = (Activity) context;
		if (activity.getParent() != null) {
			activity = activity.getParent();
		}
		final EditText text = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle("意见反馈").setView(text)
				.setNegativeButton("取消", null)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i(TAG, "feedback: " + text.getText());
					}
				}).show();
	}
}
