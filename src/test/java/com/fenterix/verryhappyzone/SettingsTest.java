/*
 * Opens the settings tab before each test and checks the version label, the update toast and the
 * feedback dialog. It also checks the password screen, which stores its value in the lock shared
 * preferences.
 */
package com.fenterix.verryhappyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.fenterix.verryhappyzone.grouptab.SettingGroupTab;
import com.fenterix.verryhappyzone.lock.SetPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab: version, update check, feedback and the password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private SettingActivity settings;

	@Before
	public void setUp() {
		AppDriver.startApp();
		AppDriver.tap(MainTabActivity.tab.getTabWidget().getChildTabViewAt(3));
		settings = AppDriver.current(SettingGroupTab.group);
		// Cleared after the tab opens, so a toast from starting the app cannot pass a toast check.
		ShadowToast.reset();
	}

	@Test
	public void versionLabelShowsTheAppVersion() {
		assertEquals("android1.0版", AppDriver.text(settings, R.id.ver));
	}

	@Test
	public void checkForUpdatesSaysThereIsNone() {
		settings.findViewById(R.id.umengupdate).performClick();
		// Pending main-looper work is run first, so a toast posted after the click is shown before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackOpensADialogWithATextBox() {
		settings.findViewById(R.id.umengupdate_setting).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("意见反馈", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getView() instanceof EditText);
	}

	private SetPasswordActivity openChangePassword() {
		settings.findViewById(R.id.update_password).performClick();
		// SetPasswordActivity is taken from AppDriver.next rather than from the settings group.
		return AppDriver.next(SetPasswordActivity.class).get();
	}

	@Test
	public void changePasswordKeepsANonEmptyEntry() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("lock", Context.MODE_PRIVATE);
		SetPasswordActivity screen = openChangePassword();
		// tvNoSetPassword is visible while no password is stored and gone once one is saved, which
		// the last line checks by opening the screen again.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNoSetPassword).getVisibility());
		// Saving with an empty field must toast, store nothing under password and keep the screen
		// open.
		screen.findViewById(R.id.tvSave).performClick();
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("password"));
		assertFalse(screen.isFinishing());
		((EditText) screen.findViewById(R.id.mLocusPassWordView)).setText("1234");
		screen.findViewById(R.id.tvSave).performClick();
		assertEquals("1234", prefs.getString("password", null));
		assertTrue(screen.isFinishing());
		assertEquals(View.GONE, openChangePassword().findViewById(R.id.tvNoSetPassword).getVisibility());
	}
}
