/*
 * Checks that HttpUrlUtil.doPost gives null when nothing answers at the shop address, and that the
 * search tab, pointed at that address, closes its loading dialog and shows an empty grid.
 */
package com.fenterix.verryhappyzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.GridView;

import com.fenterix.verryhappyzone.grouptab.SearGroupTab;
import com.fenterix.verryhappyzone.util.Constants;
import com.fenterix.verryhappyzone.util.HttpUrlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Requests to a shop server that is not there. */
@RunWith(RobolectricTestRunner.class)
public class HttpUrlUtilTest {
	private static final String NO_SERVER = "http://127.0.0.1:1/index.php/Home/Index/";

	@Test
	public void aServerThatIsNotThereGivesNullAndTheScreenDropsItsDialog() {
		assertNull(HttpUrlUtil.doPost(NO_SERVER + "getCate", Map.of("json", "{}")));
		AppDriver.startApp();
		// Set after startApp but before the search tab opens, so that the screen's first request
		// goes to the unreachable address.
		Constants.ACC_PATH = NO_SERVER;
		AppDriver.tap(MainTabActivity.tab.getTabWidget().getChildTabViewAt(2));
		SearchActivity search = AppDriver.current(SearGroupTab.group);
		// Read right after the tab opens; the wait needs this dialog hidden and an adapter set,
		// and the empty grid then confirms the failed reply was handled.
		Dialog loading = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) search.findViewById(R.id.commodity_grid);
		AppDriver.waitFor("the failed reply", () -> grid.getAdapter() != null && !loading.isShowing());
		assertEquals(0, grid.getAdapter().getCount());
	}
}
