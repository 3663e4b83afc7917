/*
 * Robolectric tests of the chart screens against WebStandIn. Each test opens a chart screen, waits
 * for its asynchronous load and checks the rows in order, then taps a row and checks the search it
 * opens. startHost and stopHost give every test a fresh WebStandIn with three songs, one
 * containing an & and one in Chinese, so escaping and non-ASCII text are covered.
 */
package com.zenretia.gtmusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
	/**
	 * Replaced by the hundred-song test, so stopHost stops the one that test started.
	 */
	private WebStandIn web;

	@Before
	public void startHost() throws Exception {
		web = TestHost.start(new WebStandIn.Song("Moon River", "Audrey", "Breakfast", 2),
				new WebStandIn.Song("稻香", "周杰伦", "魔杰座", 2), new WebStandIn.Song("Rock & Roll", "Led", "IV", 2));
	}

	@After
	public void stopHost() {
		TestHost.stop(web);
	}

	/** Taps a row of a list screen and runs the screen it opens. */
	private static <T extends Activity> T open(Activity from, ListView list, int row, Class<T> screen) {
		// The click only records the started intent. The target screen is built here from it,
		// since Robolectric does not run started activities.
		shadowOf(list).performItemClick(row);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails when the tap opened some other screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * The ranked rows of a chart once loaded, then the keyword a tap on its third row searches and
	 * the titles that search finds.
	 */
	private static List<String> rowsAndTap(Activity chart) {
		ListView list = chart.findViewById(R.id.popular);
		// The load is asynchronous, so rows are read only once all three songs are listed.
		TestHost.waitFor("the chart", () -> list.getAdapter().getCount() == 3);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.Title)).getText() + "/" + ((TextView) row.findViewById(R.id.Artist)).getText());
		}
		// Row 2 is the song with the &, so the keyword and the found title check that the &
		// arrives unescaped on both screens.
		SearchActivity search = open(chart, list, 2, SearchActivity.class);
		// The keyword comes from the search screen's kw extra, before its results are awaited.
		rows.add(search.getIntent().getStringExtra("kw"));
		// Exactly one result is expected for that keyword.
		TestHost.waitFor("the search", () -> search.getListAdapter().getCount() == 1);
		ListView found = search.getListView();
		rows.add(((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.Song)).getText().toString());
		return rows;
	}

	@Test
	public void sogouChartsAndTagListsListTheirSongsInOrder() {
		ChartsActivity charts = Robolectric.setupActivity(ChartsActivity.class);
		ListView list = charts.findViewById(R.id.lv_library);
		// The 22 entries are there right after setup, with no wait, so this list is built without
		// loading.
		assertEquals(22, list.getAdapter().getCount());
		List<String> expected = List.of("Moon River/Audrey", "稻香/周杰伦", "Rock & Roll/Led", "Rock & Roll", "Rock & Roll");
		// Row 0 opens Chartlist100 and row 7 opens SgTaglist; both must give the same rows and the
		// same search.
		assertEquals(expected, rowsAndTap(open(charts, list, 0, Chartlist100.class)));
		assertEquals(expected, rowsAndTap(open(charts, list, 7, SgTaglist.class)));
	}

	@Test
	public void aHundredSongChartListsEachSongOnce() throws Exception {
		// The shared three-song WebStandIn is replaced by one serving 100 songs numbered from 1.
		TestHost.stop(web);
		WebStandIn.Song[] hundred = new WebStandIn.Song[100];
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < hundred.length; i++) {
			hundred[i] = new WebStandIn.Song("Song " + (i + 1), "Singer " + (i + 1), "Album", 2);
			expected.add("Song " + (i + 1));
		}
		web = TestHost.start(hundred);
		ChartsActivity charts = Robolectric.setupActivity(ChartsActivity.class);
		Chartlist100 chart = open(charts, charts.findViewById(R.id.lv_library), 0, Chartlist100.class);
		// Waits for the task to finish rather than for a row count, so a chart with repeated or
		// missing songs fails the comparison instead of timing out.
		TestHost.waitFor("the chart", () -> chart.loadTask.getStatus() == AsyncTask.Status.FINISHED);
		ListView list = chart.findViewById(R.id.popular);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.Title)).getText().toString());
		}
		assertEquals(expected, titles);
	}

	@Test
	public void musicChartsLoadTheirJsonList() {
		MusicCharts charts = Robolectric.setupActivity(MusicCharts.class);
		ListView list = charts.findViewById(R.id.popular);
		// Ten chart entries are present without waiting, and row 3 opens BbChart100.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(List.of("Moon River/Audrey", "稻香/周杰伦", "Rock & Roll/Led", "Rock & Roll", "Rock & Roll"),
				rowsAndTap(open(charts, list, 3, BbChart100.class)));
	}

	@Test
	public void aChartThatFailsToLoadSaysSo() {
		Activity caller = Robolectric.setupActivity(Activity.class);
		// The load of this url is expected to fail, and the test passes once the network toast
		// appears.
		BbChart100.launch(caller, "http://charts.example/gone");
		Intent intent = shadowOf(caller).getNextStartedActivity();
		// setup starts the load. No rows are checked, only the toast.
		Robolectric.buildActivity(BbChart100.class, intent).setup();
		TestHost.waitFor("the network toast",
				() -> "Network service not available, please try again.".equals(ShadowToast.getTextOfLatestToast()));
	}
}
