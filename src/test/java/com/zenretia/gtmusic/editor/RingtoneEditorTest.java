/*
 * Drives the ringtone editor from the song picker through marker moves, playback and saving a
 * clip, and checks the contact chooser. Setup writes an MP3 whose frames carry their own index and
 * registers it in the media store. openEditor clicks the first item of the select screen and
 * starts RingdroidEditActivity with the intent that screen produced. The tests move markers with
 * key and touch events, then read results from the editor's startFrame and endFrame fields, the
 * saved file and the media store.
 */
package com.zenretia.gtmusic.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretia.gtmusic.ChooseContactActivity;
import com.zenretia.gtmusic.R;
import com.zenretia.gtmusic.TestHost;
import com.zenretia.gtmusic.host.WebStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RingtoneEditorTest {
	/**
	 * Byte length of one MP3 frame as this test splits the file; mp3.length / FRAME is the frame
	 * count, and any trailing remainder is left out.
	 */
	private static final int FRAME = 417;
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final WebStandIn.Song song = new WebStandIn.Song("Moon River", "Audrey", "Breakfast", 4);
	private WebStandIn web;
	private File file;
	private byte[] mp3;

	@Before
	public void putASongOnTheDevice() throws Exception {
		web = TestHost.start(song);
		// A title like "Track #3" gives a file name that a uri would cut at the '#'.
		file = new File(Environment.getExternalStorageDirectory(), "music/moon #1.mp3");
		file.getParentFile().mkdirs();
		mp3 = WebStandIn.mp3(song);
		// Number the frames, so that the test can tell which ones a clip holds.
		for (int frame = 0; frame < mp3.length / FRAME; frame++) {
			// Offset 10 in each frame takes the frame index, cast to byte so it wraps after 255; a
			// clip can then be checked byte for byte against the numbered source.
			mp3[frame * FRAME + 10] = (byte) frame;
		}
		Files.write(file.toPath(), mp3);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getPath());
		values.put(MediaStore.MediaColumns.TITLE, song.title);
		values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		// The row makes the song appear in the select list, whose first item openEditor clicks.
		resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	@After
	public void stopHost() {
		TestHost.stop(web);
	}

	/** Picks the song in the select screen, as Home's editor button leads to. */
	private RingdroidEditActivity openEditor() {
		RingdroidSelectActivity select = Robolectric.setupActivity(RingdroidSelectActivity.class);
		ListView list = select.getListView();
		shadowOf(list).performItemClick(0);
		Intent edit = shadowOf(select).getNextStartedActivity();
		// The editor gets the file path as its data string, with the '#' kept intact.
		assertEquals(file.getPath(), edit.getDataString());
		return Robolectric.buildActivity(RingdroidEditActivity.class, edit).setup().get();
	}

	private static void press(MarkerView marker, int keyCode, int times) {
		for (int i = 0; i < times; i++) {
			// Each press is a down event then an up event sent straight to the marker, and it
			// moves the marker one frame.
			marker.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			marker.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		}
	}

	@Test
	public void aClipOfTheMarkedFramesIsSavedAsRingtone() throws Exception {
		RingdroidEditActivity editor = openEditor();
		int frames = mp3.length / FRAME;
		// The end marker starts at the last frame, so the whole file is selected at first.
		assertEquals(frames, editor.endFrame);
		press((MarkerView) editor.findViewById(R.id.startmarker), KeyEvent.KEYCODE_DPAD_RIGHT, 10);
		press((MarkerView) editor.findViewById(R.id.endmarker), KeyEvent.KEYCODE_DPAD_LEFT, 20);
		// Ten right presses move the start ten frames, and twenty left presses pull the end back
		// twenty.
		assertEquals(10, editor.startFrame);
		assertEquals(frames - 20, editor.endFrame);
		// The start field shows time, not frames: ten frames read as 0.26.
		assertEquals("0.26", ((TextView) editor.findViewById(R.id.starttext)).getText().toString());

		editor.findViewById(R.id.play).performClick();
		assertTrue(editor.isPlaying());

		editor.findViewById(R.id.save).performClick();
		File clip = new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones/moon #1 ringtone.mp3");
		// The clip must hold exactly the frames from 10 up to, but not including, frames minus 20,
		// so an off-by-one at either marker shows up here.
		assertArrayEquals(Arrays.copyOfRange(mp3, 10 * FRAME, (frames - 20) * FRAME), Files.readAllBytes(clip.toPath()));
		try (Cursor row = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data=?",
				new String[] { clip.getPath() }, null)) {
			assertTrue(row.moveToFirst());
			// The saved clip gets its own media store row, flagged as a ringtone.
			assertEquals(1, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)));
		}

		// "Make default ringtone" sets the device's ringtone to the clip.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		// The setting holds a content uri, and querying that uri must lead back to the clip's
		// path.
		Uri ringtone = Uri.parse(Settings.System.getString(resolver, Settings.System.RINGTONE));
		try (Cursor row = resolver.query(ringtone, null, null, null, null)) {
			assertTrue(row.moveToFirst());
			assertEquals(clip.getPath(), row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
		}
	}

	@Test
	public void markersStayInTheFileAndStartStaysBeforeEnd() {
		RingdroidEditActivity editor = openEditor();
		MarkerView start = (MarkerView) editor.findViewById(R.id.startmarker);
		MarkerView end = (MarkerView) editor.findViewById(R.id.endmarker);
		int frames = editor.endFrame;

		press(start, KeyEvent.KEYCODE_DPAD_LEFT, 3);
		// Three left presses from frame 0 leave the start at 0, and three right presses leave the
		// end at the last frame.
		assertEquals(0, editor.startFrame);
		press(end, KeyEvent.KEYCODE_DPAD_RIGHT, 3);
		assertEquals(frames, editor.endFrame);

		// Dragging the end marker far left stops one frame after the start.
		long now = SystemClock.uptimeMillis();
		// A drag from x 300 to -5000 asks for a position far to the left of the start.
		end.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 10, 0));
		end.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, -5000, 10, 0));
		end.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, -5000, 10, 0));
		assertEquals(1, editor.endFrame);
		// With the end at 1 and the start at 0, the start cannot move right, since it must stay
		// before the end.
		press(start, KeyEvent.KEYCODE_DPAD_RIGHT, 5);
		assertEquals(0, editor.startFrame);
	}

	@Test
	public void aChosenContactGetsTheRingtone() {
		ContentValues contact = new ContentValues();
		contact.put(ContactsContract.Contacts.DISPLAY_NAME, "Holly");
		contact.put(ContactsContract.Contacts.STARRED, 1);
		// This is the only contact the test adds, so it is the first item in the chooser's list.
		Uri holly = resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact);
		// A fixed media uri is enough, since the test only checks that the chooser copies it into
		// the contact.
		Uri ringtone = Uri.parse("content://media/external/audio/media/7");

		ChooseContactActivity choose = Robolectric.buildActivity(ChooseContactActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChooseContactActivity.class).setData(ringtone)).setup().get();
		ListView list = choose.getListView();
		shadowOf(list).performItemClick(0);

		try (Cursor row = resolver.query(holly, null, null, null, null)) {
			assertTrue(row.moveToFirst());
			// Choosing the contact stores the uri string in its custom ringtone column and closes
			// the chooser.
			assertEquals(ringtone.toString(), row.getString(row.getColumnIndexOrThrow(ContactsContract.Contacts.CUSTOM_RINGTONE)));
		}
		assertTrue(choose.isFinishing());
	}
}
