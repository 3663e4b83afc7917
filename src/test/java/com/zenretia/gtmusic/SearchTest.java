/*
 * Tests the search screen against a WebStandIn serving four songs, three of which contain "moon".
 * search picks one of four engines in the engine dialog and starts a search. titles waits for a
 * given result count and reads the rows, and choose plays or downloads the single "sunrise"
 * result. HistoryActivityTest reuses search and titles. Engines 0 and 2 page with Next and
 * Previous, while 1 and 3 append more results to the same list.
 */
package com.zenretia.gtmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretia.gtmusic.data.DownloadsContract;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private WebStandIn web;

	@Before
	public void startHost() throws Exception {
		web = TestHost.start(new WebStandIn.Song("Moon River", "Audrey", "Breakfast", 2),
				new WebStandIn.Song("Sunrise", "Norah", "Feels", 2), new WebStandIn.Song("Blue Moon", "Billie", "Songs", 2),
				new WebStandIn.Song("Moonlight", "Frank", "Night", 2));
	}

	@After
	public void stopHost() {
		TestHost.stop(web);
	}

	/** Picks the engine in the engine dialog and searches for the keyword. */
	static SearchActivity search(int engine, String keyword) {
		SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
		activity.findViewById(R.id.select_engine).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(engine);
		// The engine button shows the letter at the engine's index in "ABCD", so engine 2 must
		// read C.
		assertEquals("ABCD".substring(engine, engine + 1), ((Button) activity.findViewById(R.id.select_engine)).getText().toString());
		((EditText) activity.findViewById(R.id.Keyword)).setText(keyword);
		activity.findViewById(R.id.SearchBtn).performClick();
		return activity;
	}

	static List<String> titles(SearchActivity activity, int count) {
		// Results arrive after the click, so this waits until the adapter holds exactly count rows
		// before reading them.
		TestHost.waitFor(count + " results", () -> activity.getListAdapter() != null && activity.getListAdapter().getCount() == count);
		ListView list = activity.getListView();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.Song)).getText().toString());
		}
		return titles;
	}

	@Test
	public void enginesAAndCPageForwardAndBack() {
		// "moon" matches three songs, shown two to a page: Moon River and Blue Moon on page 1,
		// Moonlight alone on page 2.
		for (int engine : new int[] { 0, 2 }) {
			SearchActivity activity = search(engine, "moon");
			assertEquals(List.of("Moon River", "Blue Moon"), titles(activity, 2));
			TestHost.waitFor("the next button", () -> activity.findViewById(R.id.NextBtn).isShown());
			activity.findViewById(R.id.NextBtn).performClick();
			assertEquals(List.of("Moonlight"), titles(activity, 1));
			TestHost.waitFor("the previous button", () -> activity.findViewById(R.id.PrevBtn).isShown());
			// After Next the page number reads 2, and Previous brings back the first page's two
			// titles.
			assertEquals("2", ((TextView) activity.findViewById(R.id.PageNo)).getText().toString());
			activity.findViewById(R.id.PrevBtn).performClick();
			assertEquals(List.of("Moon River", "Blue Moon"), titles(activity, 2));
		}
	}

	@Test
	public void enginesBAndDLoadMoreIntoTheList() {
		for (int engine : new int[] { 1, 3 }) {
			SearchActivity activity = search(engine, "moon");
			assertEquals(List.of("Moon River", "Blue Moon"), titles(activity, 2));
			TestHost.waitFor("the more button", () -> activity.findViewById(R.id.NextBtn1).isShown());
			// The more button adds the third match below the first two instead of replacing them.
			activity.findViewById(R.id.NextBtn1).performClick();
			assertEquals(List.of("Moon River", "Blue Moon", "Moonlight"), titles(activity, 3));
		}
	}

	@Test
	public void aNewSearchDropsTheOneStillRunning() {
		// A 300 ms latency keeps the first search running when the second one starts.
		web.latencyMs = 300;
		// Engines 1 to 3 are checked; for each, the running task is captured right after each
		// click so both can be waited on.
		for (int engine = 1; engine < 4; engine++) {
			SearchActivity activity = search(engine, "moon");
			AsyncTask<?, ?, ?> first = running(activity);
			activity.keywordInput.setText("sunrise");
			activity.findViewById(R.id.SearchBtn).performClick();
			AsyncTask<?, ?, ?> second = running(activity);
			TestHost.waitFor("both searches", () -> first.getStatus() == AsyncTask.Status.FINISHED
					&& second.getStatus() == AsyncTask.Status.FINISHED);
			// Only the second search's result may remain, so the first search finishing must not
			// overwrite the list.
			assertEquals(List.of("Sunrise"), titles(activity, 1));
		}
	}

	/**
	 * Returns the first non-null of the three engine task fields, or null when none is set.
	 */
	private static AsyncTask<?, ?, ?> running(SearchActivity activity) {
		return activity.engine1Task != null ? activity.engine1Task
				: activity.engine2Task != null ? activity.engine2Task : activity.engine3Task;
	}

	/** Taps the first result and picks Play (0) or Download (1). */
	private SearchActivity choose(int engine, int option) {
		SearchActivity activity = search(engine, "sunrise");
		// "sunrise" matches one song, so the wait for one row also confirms nothing else was
		// found.
		titles(activity, 1);
		shadowOf(activity.getListView()).performItemClick(0);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(option);
		return activity;
	}

	@Test
	public void playStreamsTheResultOnEachEngine() {
		for (int engine = 0; engine < 4; engine++) {
			SearchActivity activity = choose(engine, 0);
			TestHost.waitFor("the stream", () -> shadowOf(activity).peekNextStartedActivity() != null);
			Intent stream = shadowOf(activity).getNextStartedActivity();
			assertEquals(NetStreamStarterActivity.class.getName(), stream.getComponent().getClassName());
			assertEquals("Sunrise", stream.getStringExtra("song"));
			String url = stream.getStringExtra("url");
			// Engines report the stream URL in different forms, so any of these three accepted
			// forms passes.
			assertTrue(url, url.equals(WebStandIn.mediaUrl(1)) || url.endsWith("/1.mp3") || url.endsWith("id=1_mp3"));
		}
	}

	@Test
	public void downloadQueuesTheResult() {
		SearchActivity activity = choose(2, 1);
		// The download row is written after the click, so the test polls the downloads table until
		// a Sunrise row carries the host's media URL; the cursor is closed on every poll.
		TestHost.waitFor("the download row", () -> {
			try (Cursor row = activity.getContentResolver().query(DownloadsContract.CONTENT_URI, null, "title=?",
					new String[] { "Sunrise" }, null)) {
				return row.moveToFirst() && WebStandIn.mediaUrl(1).equals(row.getString(row.getColumnIndexOrThrow("uri")));
			}
		});
		assertEquals("Sunrise was added to the downloads.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aKeywordWithNoMatchSaysSo() {
		for (int engine = 0; engine < 4; engine++) {
			// The toast record is cleared for each engine, so only that engine's own toast can end
			// the wait.
			ShadowToast.reset();
			search(engine, "zebra");
			TestHost.waitFor("the no-result toast", () -> "this engine no result".equals(ShadowToast.getTextOfLatestToast()));
		}
		// An empty keyword starts nothing.
		SearchActivity empty = search(0, "");
		// A null adapter shows that no search ever filled the list.
		assertEquals(null, empty.getListAdapter());
	}

	@Test
	public void keywordsEncodeTheirChineseRunsAndSpaces() {
		// Spaces become %20, non-ASCII characters become percent-escaped UTF-8 bytes, and ASCII
		// letters stay as they are, even when the two kinds alternate.
		assertEquals("moon%20river", SearchActivity.encodeKeyword("moon river"));
		assertEquals("%E5%91%A8%E6%9D%B0%E4%BC%A6%20live", SearchActivity.encodeKeyword("周杰伦 live"));
		assertEquals("a%E4%B8%ADb%E6%96%87", SearchActivity.encodeKeyword("a中b文"));
	}
}
