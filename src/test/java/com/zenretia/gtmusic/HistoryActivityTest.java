/*
 * Checks two app-wide behaviours through Robolectric. Songs played from the search screen must
 * appear on the history screen. The package's launcher entries must open the expected activities.
 * The first test plays each song with SearchTest.search and TestHost.waitFor, then reads the
 * history list's rows. The second resolves every launcher activity through the package manager and
 * builds each one. A WebStandIn is started before each test and stopped after it, so every test
 * gets a fresh host with the two songs.
 */
package com.zenretia.gtmusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretia.gtmusic.host.WebStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
	private WebStandIn web;

	@Before
	public void startHost() throws Exception {
		web = TestHost.start(new WebStandIn.Song("稻香", "周杰伦", "魔杰座", 2), new WebStandIn.Song("Moon River", "Audrey", "Breakfast", 2));
	}

	@After
	public void stopHost() {
		TestHost.stop(web);
	}

	@Test
	public void theSongsPlayedFromTheSearchScreenAreListed() {
		// Each keyword matches exactly one of the two served songs, so the history should hold
		// them in this order.
		for (String keyword : new String[] { "稻香", "moon" }) {
			SearchActivity search = SearchTest.search(2, keyword);
			SearchTest.titles(search, 1);
			shadowOf(search.getListView()).performItemClick(0);
			// Item 0 of the result dialog is Play; the wait below lasts until the stream activity
			// has been started.
			shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
			TestHost.waitFor("the stream", () -> shadowOf(search).peekNextStartedActivity() != null);
		}

		HistoryActivity activity = Robolectric.setupActivity(HistoryActivity.class);
		// Lets queued main-thread work run so the list adapter is filled before its rows are read.
		ShadowLooper.idleMainLooper();
		ListView list = activity.getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are inflated straight from the adapter with no recycled view, and each is
			// joined as "title/artist/album".
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.Song)).getText() + "/" + ((TextView) row.findViewById(R.id.Artist)).getText()
					+ "/" + ((TextView) row.findViewById(R.id.Album)).getText());
		}
		assertEquals(List.of("稻香/周杰伦/魔杰座", "Moon River/Audrey/Breakfast"), rows);
		assertEquals("History", ((TextView) activity.findViewById(R.id.ViewTitle)).getText().toString());
	}

	@Test
	public void theLauncherOpensHomeMusicChartsAndHistory() throws Exception {
		PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.zenretia.gtmusic");
		List<String> entries = new ArrayList<String>();
		for (ResolveInfo entry : packages.queryIntentActivities(main, 0)) {
			entries.add(entry.loadLabel(packages) + "=" + entry.activityInfo.name);
			Intent open = new Intent(main).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
			// Each entry is built with its own launch intent, so a screen that reads its intent
			// sees what the launcher would send.
			Activity screen = Robolectric.buildActivity(Class.forName(entry.activityInfo.name).asSubclass(Activity.class), open).setup().get();
			assertEquals(entry.activityInfo.name, screen.getClass().getName());
		}
		// The test relies on no order from queryIntentActivities, so the labels are sorted before
		// comparing.
		java.util.Collections.sort(entries);
		assertEquals(List.of("GT Music=" + HomeActivity.class.getName(), "History=" + HistoryActivity.class.getName(),
				"Music Charts=" + MusicCharts.class.getName()), entries);
		// Of the three launcher entries, the package's launch intent must pick the home screen.
		assertEquals(HomeActivity.class.getName(),
				packages.getLaunchIntentForPackage("com.zenretia.gtmusic").getComponent().getClassName());
	}
}
