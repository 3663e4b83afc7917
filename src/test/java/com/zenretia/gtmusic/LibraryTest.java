/*
 * Tests the Library screen and the screens it opens, using songs written to the emulated SD card
 * and registered in the media store. Setup writes three MP3 files and inserts their media rows. It
 * also adds a genre and a playlist that both hold songs 0 and 2. The tests reach each list through
 * openFromLibrary, read its rows with texts, and play songs through songMenu and play, checking
 * PlaybackService.instance. The files and rows lists keep song order, so index i in each always
 * refers to songs[i].
 */
package com.zenretia.gtmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretia.gtmusic.data.DownloadedContract;
import com.zenretia.gtmusic.host.WebStandIn;
import com.zenretia.gtmusic.service.PlaybackService;

import java.io.File;
import java.nio.file.Files;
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
public class LibraryTest {
	/**
	 * The application's content resolver, used both to seed the media and downloads tables and to
	 * check what the screens change.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	/**
	 * Songs 0 and 2 share the artist Ann; their fourth arguments 61, 62 and 63 come back on screen
	 * as the lengths 1:01, 1:02 and 1:03.
	 */
	private final WebStandIn.Song[] songs = { new WebStandIn.Song("Blue", "Ann", "Sea", 61),
			new WebStandIn.Song("Green", "Bob", "Wood", 62), new WebStandIn.Song("Red", "Ann", "Fire", 63) };
	/**
	 * The written files, in song order; the delete test expects the one at index 1 to disappear.
	 */
	private final List<File> files = new ArrayList<File>();
	/**
	 * Media URIs returned by the inserts, in song order; their last path segment is the row id
	 * used for genre and playlist members and for the ringtone check.
	 */
	private final List<Uri> rows = new ArrayList<Uri>();
	private WebStandIn web;

	/** Puts the songs on the SD card (in the folders a, b and a) and into the media store. */
	@Before
	public void putSongsOnTheDevice() throws Exception {
		web = TestHost.start(songs);
		// PlaybackService is handed to TestHost.bindable because the play tests read it back
		// through PlaybackService.instance.
		TestHost.bindable(PlaybackService.class);
		for (int i = 0; i < songs.length; i++) {
			// "aba".charAt(i) puts song 0 in music/a, song 1 in music/b and song 2 in music/a, so
			// the folder list shows music/a:2 and music/b:1.
			File file = new File(Environment.getExternalStorageDirectory(), "music/" + "aba".charAt(i) + "/" + songs[i].title + ".mp3");
			// The folder is created first because Files.write does not create parent directories.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), WebStandIn.mp3(songs[i]));
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getPath());
			values.put(MediaStore.MediaColumns.TITLE, songs[i].title);
			values.put(MediaStore.Audio.Media.ARTIST, songs[i].artist);
			values.put(MediaStore.Audio.Media.ALBUM, songs[i].album);
			// The duration is derived from the written file's length, so the listed length follows
			// the generated MP3 rather than a fixed number.
			values.put(MediaStore.Audio.Media.DURATION, WebStandIn.durationMs(file.length()));
			values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
			files.add(file);
			// Each insert returns the new row's URI, kept so later steps can refer to the row by
			// song index.
			rows.add(resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
		}
		// Genre and playlist rows are created with only a name; their members are added below.
		Uri genre = resolver.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, name("Jazz"));
		Uri playlist = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, name("Mix"));
		// Songs 0 and 2 (Blue and Red) join both, giving Jazz:2 and Mix:2.
		for (int i : new int[] { 0, 2 }) {
			ContentValues member = new ContentValues();
			// The member is identified by the audio row id parsed from the last path segment of
			// its media URI.
			member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Long.parseLong(rows.get(i).getLastPathSegment()));
			// The same values, keyed by the playlist AUDIO_ID column, go into both the genre's and
			// the playlist's members table.
			resolver.insert(Uri.withAppendedPath(genre, "members"), member);
			resolver.insert(Uri.withAppendedPath(playlist, "members"), member);
		}
	}

	@After
	public void stopHost() {
		TestHost.stop(web);
	}

	/**
	 * Builds the values for a genre or playlist row, holding only the "name" column.
	 */
	private static ContentValues name(String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		return values;
	}

	/** Taps a row of the Library screen and runs the screen it opens. */
	private <T extends Activity> T openFromLibrary(int row, Class<T> screen) {
		// A fresh Library screen is built on every call, so row indexes always refer to its
		// initial list.
		LibraryActivity library = Robolectric.setupActivity(LibraryActivity.class);
		ListView list = library.findViewById(R.id.lv_library);
		shadowOf(list).performItemClick(row);
		// The assertion fails unless the tap starts exactly the given screen, and the started
		// intent is passed on so the new screen sees the row's extras.
		Intent intent = shadowOf(library).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Inflates each adapter row with no recycled view and reads the TextView with the given id; an
	 * empty adapter gives an empty list.
	 */
	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/**
	 * Opens a Library row as a category list and returns each entry as "title:count"; rows 1 to 5
	 * give artists, albums, genres, folders and playlists, as the assertions below show.
	 */
	private List<String> category(int row) {
		CategoryActivity screen = openFromLibrary(row, CategoryActivity.class);
		ListView list = screen.findViewById(R.id.lv_category);
		// Category rows fill in after the screen starts, so the test waits for a non-empty
		// adapter.
		TestHost.waitFor("the category rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		List<String> rows = texts(list, R.id.row_title);
		List<String> counts = texts(list, R.id.children_number);
		for (int i = 0; i < rows.size(); i++) {
			// Folder titles are full paths, and stripping the storage directory turns them into
			// music/a or music/b; other titles are unchanged.
			rows.set(i, rows.get(i).replace(Environment.getExternalStorageDirectory() + "/", "") + ":" + counts.get(i));
		}
		return rows;
	}

	@Test
	public void eachListGroupsTheDeviceSongs() {
		SongsActivity all = openFromLibrary(0, SongsActivity.class);
		ListView allList = all.findViewById(R.id.lv_song);
		// Row 0 of the Library opens All Songs with every song on the device.
		assertEquals(List.of("Blue", "Green", "Red"), texts(allList, R.id.tv_song_name));
		assertEquals(List.of("1:01", "1:02", "1:03"), texts(allList, R.id.tv_length));

		assertEquals(List.of("Ann:2", "Bob:1"), category(1));
		assertEquals(List.of("Fire:1", "Sea:1", "Wood:1"), category(2));
		assertEquals(List.of("Jazz:2"), category(3));
		assertEquals(List.of("music/a:2", "music/b:1"), category(4));
		assertEquals(List.of("Mix:2"), category(5));

		// A category row opens the songs list filtered to it.
		CategoryActivity artists = openFromLibrary(1, CategoryActivity.class);
		ListView list = artists.findViewById(R.id.lv_category);
		TestHost.waitFor("the artists", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		shadowOf(list).performItemClick(0);
		// Row 0 of the artist list is Ann, so the filtered songs list must show only her two
		// songs.
		SongsActivity ann = Robolectric.buildActivity(SongsActivity.class, shadowOf(artists).getNextStartedActivity()).setup().get();
		assertEquals(List.of("Blue", "Red"), texts(ann.findViewById(R.id.lv_song), R.id.tv_song_name));
	}

	/** Taps a song in All Songs and picks an entry of its menu. */
	private SongsActivity songMenu(int song, int entry) {
		// The menu entry is picked by index; the tests use 0 to play, 1 to delete and 2 to set a
		// ringtone.
		SongsActivity screen = openFromLibrary(0, SongsActivity.class);
		shadowOf((ListView) screen.findViewById(R.id.lv_song)).performItemClick(song);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(entry);
		return screen;
	}

	/** Runs the starter screen the intent opens until it hands over to the player screen. */
	private PlayerActivity play(Intent starter) {
		// The starter screen finishes once it has handed over, and the intent it started is then
		// used to build the player screen.
		StreamStarterActivity starting = Robolectric.buildActivity(StreamStarterActivity.class, starter).setup().get();
		TestHost.waitFor("the player screen", starting::isFinishing);
		Intent player = shadowOf(starting).getNextStartedActivity();
		return Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
	}

	@Test
	public void playingFromTheSongsListFollowsTheQueue() {
		// Song 1 is Green, and entry 0 plays it with all three songs as the queue.
		SongsActivity screen = songMenu(1, 0);
		PlayerActivity player = play(shadowOf(screen).getNextStartedActivity());
		PlaybackService service = PlaybackService.instance;
		assertTrue(service.isPlaying());
		assertEquals("Green", service.getTrackName());
		assertEquals("Green", ((TextView) player.findViewById(R.id.SongTitle)).getText().toString());
		assertEquals("1:02", ((TextView) player.findViewById(R.id.TotalTime)).getText().toString());

		// Next from Red wraps to Blue and previous returns to Red, so the queue keeps list order
		// and wraps at its end.
		player.findViewById(R.id.btn_next).performClick();
		assertEquals("Red", service.getTrackName());
		player.findViewById(R.id.btn_next).performClick();
		assertEquals("Blue", service.getTrackName());
		player.findViewById(R.id.btn_previous).performClick();
		assertEquals("Red", service.getTrackName());
		player.findViewById(R.id.PauseBtn).performClick();
		assertFalse(service.isPlaying());
	}

	@Test
	public void shuffleAndRepeatCycleAsThePlayerSays() {
		PlayerActivity player = play(shadowOf(songMenu(0, 0)).getNextStartedActivity());
		PlaybackService service = PlaybackService.instance;
		// In this sequence, repeat clicks go to 2, then 1, then 0.
		player.findViewById(R.id.btn_repeat).performClick();
		assertEquals(2, service.getRepeatMode());
		player.findViewById(R.id.btn_shuffle).performClick();
		assertEquals(1, service.getShuffleMode());
		// Repeat current turns shuffle off; the next step turns repeat off.
		player.findViewById(R.id.btn_repeat).performClick();
		assertEquals(1, service.getRepeatMode());
		assertEquals(0, service.getShuffleMode());
		player.findViewById(R.id.btn_repeat).performClick();
		assertEquals(0, service.getRepeatMode());
		// The -1 default would reveal a missing key, so this proves the mode was stored under
		// "repeatmode" in the "Music1" preferences.
		assertEquals(0, player.getSharedPreferences("Music1", 0).getInt("repeatmode", -1));
		// The button's drawable must follow the mode too, checked by the resource it was created
		// from.
		assertEquals(R.drawable.ic_mp_repeat_off_btn, shadowOf(((android.widget.ImageButton) player.findViewById(R.id.btn_repeat)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void deleteRemovesTheFileItsRowAndItsDownload() {
		// A download row points at the Green file, so deleting the song must also remove this row.
		ContentValues download = new ContentValues();
		download.put("_data", files.get(1).getPath());
		download.put("mimetype", "audio/mpeg");
		download.put("uri", WebStandIn.mediaUrl(1));
		resolver.insert(DownloadedContract.CONTENT_URI, download);

		// Entry 1 of the song menu asks for confirmation, and the positive button confirms.
		songMenu(1, 1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the confirmation queued on the main looper before the checks.
		ShadowLooper.idleMainLooper();
		assertFalse(files.get(1).exists());
		// Both cursors are closed by try-with-resources; a count of 0 means the media row and the
		// download row for that path are gone.
		try (Cursor media = resolver.query(rows.get(1), null, null, null, null);
				Cursor downloaded = resolver.query(DownloadedContract.CONTENT_URI, null, "_data=?",
						new String[] { files.get(1).getPath() }, null)) {
			assertEquals(0, media.getCount());
			assertEquals(0, downloaded.getCount());
		}
	}

	@Test
	public void setAsRingtoneSetsTheDefaultRingtone() {
		// Song 2 is Red; entry 2 sets it as the ringtone after a confirmation.
		songMenu(2, 2);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Only the last path segment is compared, so the stored setting must end in the media
		// row's id whatever URI form it uses.
		assertEquals(rows.get(2).getLastPathSegment(),
				Uri.parse(Settings.System.getString(resolver, Settings.System.RINGTONE)).getLastPathSegment());
	}

	@Test
	public void myDownloadsPlaysAndTagsTheChosenSong() {
		// A download row for the Red file, with the title, artist and time that My Downloads
		// lists.
		ContentValues download = new ContentValues();
		download.put("_data", files.get(2).getPath());
		download.put("mimetype", "audio/mpeg");
		download.put("uri", WebStandIn.mediaUrl(2));
		download.put("title", "Red");
		download.put("artist", "Ann");
		download.put("lastmod", 1L);
		resolver.insert(DownloadedContract.CONTENT_URI, download);

		// Row 6 of the Library opens My Downloads.
		MyDownloadsActivity downloads = openFromLibrary(6, MyDownloadsActivity.class);
		ListView list = downloads.getListView();
		// Both the list and the static MyDownloadsActivity.downloads fill after the screen starts,
		// so the test waits until each holds the one row.
		TestHost.waitFor("the downloaded row", () -> list.getAdapter().getCount() == 1 && MyDownloadsActivity.downloads.size() == 1);
		assertEquals(List.of("Red"), texts(list, R.id.tv_song_name));
		assertEquals(List.of("1:03"), texts(list, R.id.tv_length));

		shadowOf(list).performItemClick(0);
		// Entry 0 of the download's menu plays it through the same starter and player screens as
		// All Songs.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		play(shadowOf(downloads).getNextStartedActivity());
		assertEquals("Red", PlaybackService.instance.getTrackName());
		assertTrue(PlaybackService.instance.isPlaying());

		// The tag editor edits the media row of the song chosen.
		shadowOf(list).performItemClick(0);
		// Entry 5 opens the tag editor; the download row points at the same file as media row 2,
		// so the editor's uri extra must be that row's URI.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(5);
		assertEquals(rows.get(2).toString(), shadowOf(downloads).getNextStartedActivity().getStringExtra("uri"));
	}
}
