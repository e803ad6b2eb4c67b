package com.fenterix.verryhappyzone.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The loading dialog, in the theme it is given (R.style.MyProgressDialog).
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}
}
