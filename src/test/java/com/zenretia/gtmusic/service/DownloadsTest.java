/*
 * Runs the download service end to end against the songs that TestHost.start serves, and checks
 * its helpers directly. Tests queue rows in the downloads table as the search screen would.
 * TestHost.waitFor and settle then let the service run until rows, files, notifications or
 * statuses appear. Results are read from the downloaded (mdd) table, the media store, the files
 * and the notification manager. The last two tests call DownloadHelper.openDownloadFile and
 * DownloadInfo directly to pin down file naming and retry timing.
 */
package com.zenretia.gtmusic.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretia.gtmusic.DownloadActivity;
import com.zenretia.gtmusic.R;
import com.zenretia.gtmusic.TestHost;
import com.zenretia.gtmusic.data.DownloadedContract;
import com.zenretia.gtmusic.data.DownloadsContract;
import com.zenretia.gtmusic.host.WebStandIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final WebStandIn.Song song = new WebStandIn.Song("Moon River", "Audrey", "Breakfast", 3);
	private final WebStandIn.Song other = new WebStandIn.Song("Sunrise", "Norah", "Feels", 2);
	private final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.NOTIFICATION_SERVICE);
	private WebStandIn web;

	@Before
	public void startWeb() throws Exception {
		web = TestHost.start(song, other);
		// The downloaded table outlasts a test, so it is emptied to keep earlier rows from
		// satisfying downloadedFile.
		resolver.delete(DownloadedContract.CONTENT_URI, null, null);
	}

	@After
	public void stopWeb() {
		TestHost.stop(web);
	}

	/** Queues a song as the search screen does. */
	private Uri queue(String url) {
		return queue(song, url);
	}

	/**
	 * control 0 lets the download run. The hint title-artist becomes the file name, and the
	 * returned row id is also the notification id.
	 */
	private Uri queue(WebStandIn.Song song, String url) {
		ContentValues values = new ContentValues();
		values.put("title", song.title);
		values.put("artist", song.artist);
		values.put("album", song.album);
		values.put("control", 0);
		values.put("uri", url);
		values.put("mimetype", "audio/mp3");
		values.put("hint", song.title + "-" + song.artist);
		return resolver.insert(DownloadsContract.CONTENT_URI, values);
	}

	private int intOf(Uri row, String column) {
		try (Cursor c = resolver.query(row, new String[] { column }, null, null, null)) {
			// Gives -1 when the row no longer exists, so a status of -1 means the queued row was
			// removed.
			return c != null && c.moveToFirst() ? c.getInt(0) : -1;
		}
	}

	private String downloadedFile() {
		return downloadedFile(0);
	}

	private String downloadedFile(int song) {
		// Finds the mdd row by the url of the catalogue song at this index; gives null until that
		// download is recorded.
		try (Cursor c = resolver.query(DownloadedContract.CONTENT_URI, null, "uri=?",
				new String[] { WebStandIn.mediaUrl(song) }, null)) {
			return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("_data")) : null;
		}
	}

	@Test
	public void queuedSongsAreDownloadedScannedAndMovedToTheLibrary() throws Exception {
		Uri row = queue(WebStandIn.mediaUrl(0));
		Uri otherRow = queue(other, WebStandIn.mediaUrl(1));
		TestHost.waitFor("the mdd rows", () -> downloadedFile(0) != null && downloadedFile(1) != null);
		// settle lets the download threads end and the service stop before files and notifications
		// are checked.
		TestHost.settle();

		File file = new File(downloadedFile());
		// The name is the hint, title dash artist, plus .mp3.
		assertEquals("Moon River-Audrey.mp3", file.getName());
		assertArrayEquals(WebStandIn.mp3(song), Files.readAllBytes(file.toPath()));
		// A finished download leaves no queued row behind.
		assertEquals(-1, intOf(row, "status"));
		// Each file is in the media store, and its completion notification stays.
		for (Uri queued : new Uri[] { row, otherRow }) {
			String path = downloadedFile(queued == row ? 0 : 1);
			try (Cursor media = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[] { path }, null)) {
				assertEquals(path, 1, media.getCount());
			}
			// The notification id is the queued row's id, cast to int.
			Notification complete = shadowOf(notifications).getNotification((int) ContentUris.parseId(queued));
			assertEquals((queued == row ? song : other).title, complete.extras.getString(Notification.EXTRA_TITLE));
			assertEquals("Download complete", complete.extras.getString(Notification.EXTRA_TEXT));
		}
	}

	@Test
	public void aMissingFileEndsInItsErrorStatusOnTheScreen() {
		// This url is not one that WebStandIn.mediaUrl gives, and the row must end in an error.
		Uri row = queue("http://media.example/none.mp3");
		TestHost.waitFor("the failed notification",
				() -> shadowOf(notifications).getNotification((int) ContentUris.parseId(row)) != null);

		DownloadActivity activity = Robolectric.setupActivity(DownloadActivity.class);
		// The list may be empty at first, so waiting runs the looper until its one row shows.
		TestHost.waitFor("the listed row", () -> activity.getListAdapter().getCount() == 1);
		ListView list = activity.getListView();
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("Moon River", ((TextView) item.findViewById(R.id.Title)).getText().toString());
		assertEquals("Fatal Error", ((TextView) item.findViewById(R.id.ErrorMsg)).getText().toString());
		// Checks the text for status 503 on its own, apart from the message the row shows.
		assertEquals("Server error", DownloadsContract.getDownloadStatusString(activity.getResources(), 503));

		// A failed row offers restart or cancel; cancel removes it, and its notification, once the
		// service has stopped.
		TestHost.settle();
		list.performItemClick(item, 0, list.getAdapter().getItemId(0));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The dialog for a failed row has two items, and item 1 cancels.
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(1);
		// Cancel deletes the queued row at once; the notification goes only after the next settle.
		assertEquals(-1, intOf(row, "status"));
		TestHost.settle();
		assertEquals(null, shadowOf(notifications).getNotification((int) ContentUris.parseId(row)));
	}

	@Test
	public void controlOneStopsTheDownloadAndZeroCompletesIt() throws Exception {
		// A rate of 32 × 1024 = 32768 bytes a second keeps the transfer running long enough for
		// the pause to land mid-file.
		web.bytesPerSecond = 32 * 1024;
		Uri row = queue(WebStandIn.mediaUrl(0));
		TestHost.waitFor("the progress notification",
				() -> shadowOf(notifications).getNotification((int) ContentUris.parseId(row)) != null);

		ContentValues pause = new ContentValues();
		pause.put("control", 1);
		resolver.update(row, pause, null, null);
		// Setting control to 1 ends in status 193, with fewer bytes than the whole file and no mdd
		// row.
		TestHost.waitFor("status 193", () -> intOf(row, "status") == 193);
		assertTrue(intOf(row, "current_bytes") < WebStandIn.mp3(song).length);
		assertEquals(null, downloadedFile());
		TestHost.settle();
		// Once the service has stopped, the progress notification is gone too.
		assertEquals(null, shadowOf(notifications).getNotification((int) ContentUris.parseId(row)));

		web.bytesPerSecond = 0;
		ContentValues resume = new ContentValues();
		resume.put("control", 0);
		// Setting control back to 0 restarts the row, and the finished file must match the source
		// byte for byte.
		resolver.update(row, resume, null, null);
		TestHost.waitFor("the mdd row", () -> downloadedFile() != null);
		assertArrayEquals(WebStandIn.mp3(song), Files.readAllBytes(new File(downloadedFile()).toPath()));
	}

	@Test
	public void fileNamesComeFromTheHintThenTheHeaderAndNeverClash() throws Exception {
		// With a hint, the file goes into sampleapp on the card, named after the hint plus .mp3.
		LibraryHelper first = DownloadHelper.openDownloadFile(RuntimeEnvironment.getApplication(),
				"http://media.example/1.mp3", "Song-Singer", null, null, "audio/mp3", 10);
		// The file stays after its stream closes, so the same hint again must get a new name.
		first.stream.close();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "sampleapp/Song-Singer.mp3").getPath(),
				first.filename);

		LibraryHelper clash = DownloadHelper.openDownloadFile(RuntimeEnvironment.getApplication(),
				"http://media.example/1.mp3", "Song-Singer", null, null, "audio/mp3", 10);
		clash.stream.close();
		// A clash adds a dash and a number before the extension.
		assertTrue(clash.filename, clash.filename.matches(".*/Song-Singer-\\d+\\.mp3"));

		LibraryHelper header = DownloadHelper.openDownloadFile(RuntimeEnvironment.getApplication(),
				"http://media.example/1.mp3", null, "attachment; filename=\"dir/Tune.mp3\"", null, "audio/mp3", 10);
		header.stream.close();
		assertTrue(header.filename, header.filename.endsWith("/sampleapp/Tune.mp3"));

		LibraryHelper untyped = DownloadHelper.openDownloadFile(RuntimeEnvironment.getApplication(),
				"http://media.example/1.mp3", "x", null, null, null, 10);
		// Without a mime type no file is opened, and status 406 comes back.
		assertEquals(406, untyped.status);
		assertEquals(null, untyped.filename);
	}

	@Test
	public void retriesWaitForTheirTimeAndHiddenRowsNeverStart() {
		long now = 1_000_000L;
		// Rows are built with a fixed clock of 1,000,000 ms, so the retry window can be checked in
		// exact milliseconds.
		DownloadInfo fresh = new DownloadInfo(1, "u", "h", null, "audio/mp3", 0, 0, 0, 0, 0, now, 0, 0, null, false);
		assertTrue(fresh.isReadyAt(now));
		fresh.visibility = 1;
		// Setting visibility to 1 makes even a fresh row not ready.
		assertFalse(fresh.isReadyAt(now));

		DownloadInfo failed = new DownloadInfo(2, "u", "h", null, "audio/mp3", 0, 193, 1, 0, 1, now, 0, 0, null, false);
		assertFalse(failed.canRetryAt(now));
		// The retry time falls between now + 30000 and now + 60030, so it is checked as a range
		// and not as one value.
		assertTrue(failed.getRetryTime() >= now + 30000 && failed.getRetryTime() <= now + 60030);
		// One millisecond past the retry time, the retry is allowed.
		assertTrue(failed.canRetryAt(failed.getRetryTime() + 1));

		// A running download (190) is ready when first seen, but is not retried once seen.
		DownloadInfo running = new DownloadInfo(3, "u", "h", null, "audio/mp3", 0, 190, 0, 0, 0, now, 0, 0, null, false);
		assertTrue(running.isReadyAt(now));
		assertFalse(running.canRetryAt(now));
	}
}
