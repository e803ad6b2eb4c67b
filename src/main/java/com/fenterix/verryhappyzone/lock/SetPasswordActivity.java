/*
 * Lets the user type a password and saves it under "password" in the private "lock" preferences.
 * onCreate shows the no-password notice only while nothing is stored. Save rejects an empty entry
 * with a toast; otherwise it commits the entry, shows a toast and closes the screen. Reset only
 * clears the field.
 */
package com.fenterix.verryhappyzone.lock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenterix.verryhappyzone.R;

/**
 * Sets the app's password: the entry is kept in the app's SharedPreferences.
 */
public class SetPasswordActivity extends Activity implements View.OnClickListener {
	private static final String PREFS = "lock";
	private static final String KEY_PASSWORD = "password";

	private EditText passwordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setpassword_activity);
		passwordView = (EditText) findViewById(R.id.mLocusPassWordView);
		findViewById(R.id.tvSave).setOnClickListener(this);
		findViewById(R.id.tvReset).setOnClickListener(this);
		// Only presence is checked, so any stored entry hides the notice, even one that fails to
		// match.
		boolean kept = getSharedPreferences(PREFS, MODE_PRIVATE).contains(KEY_PASSWORD);
		((TextView) findViewById(R.id.tvNoSetPassword))
				.setVisibility(kept ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSave:
			String password = passwordView.getText().toString();
			if (password.length() == 0) {
				Toast.makeText(this, "密码不能为空!", Toast.LENGTH_SHORT).show();
				// The screen stays open and nothing is written.
				break;
			}
			SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
			editor.putString(KEY_PASSWORD, password);
			// commit writes synchronously, so the value is stored before finish closes the screen.
			editor.commit();
			Toast.makeText(this, "密码设置成功!", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case R.id.tvReset:
			passwordView.setText("");
			break;
		default:
			break;
		}
	}
}
