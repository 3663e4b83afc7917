/*
 * Checks that the tag editor writes an edited title, artist and album both into the MP3 file's ID3
 * tag and into its media store row. Each test starts from a tagged file and a matching row made in
 * setup. It then drives EditActivity through its fields and save button and waits for the activity
 * to finish. Finally it rereads the file with jaudiotagger and queries the row.
 */
package com.zenretia.gtmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.zenretia.gtmusic.host.WebStandIn;

import java.io.File;
import java.nio.file.Files;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TagEditorTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private WebStandIn web;
	private File file;
	private Uri row;

	@Before
	public void tagAFile() throws Exception {
		WebStandIn.Song song = new WebStandIn.Song("Moon River", "Audrey", "Breakfast", 2);
		web = TestHost.start(song);
		// The file sits on the SD card that TestHost.start mounts, so start must run first; mkdirs
		// creates the music folder on each run.
		file = new File(Environment.getExternalStorageDirectory(), "music/moon.mp3");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), WebStandIn.mp3(song));
		AudioFile audio = AudioFileIO.read(file);
		Tag tag = new ID3v24Tag();
		tag.setField(FieldKey.TITLE, song.title);
		tag.setField(FieldKey.ARTIST, song.artist);
		tag.setField(FieldKey.ALBUM, song.album);
		audio.setTag(tag);
		// commit writes the new ID3v2.4 tag back into the file, so the file on disk carries the
		// old tags before the editor opens it.
		audio.commit();

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getPath());
		values.put(MediaStore.MediaColumns.TITLE, song.title);
		values.put(MediaStore.Audio.Media.ARTIST, song.artist);
		values.put(MediaStore.Audio.Media.ALBUM, song.album);
		// The returned row uri goes to the editor in its uri extra, and assertSaved queries it
		// afterwards.
		row = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	@After
	public void stopHost() {
		TestHost.stop(web);
	}

	/** Opens the editor as the songs list does, types the values and saves. */
	private EditActivity save(String title, String artist, String album) {
		// The extras carry the old tags under the keys the editor reads; they must match the
		// values from setup, since the checks below expect them to be shown.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
				.putExtra("filename", file.getPath()).putExtra("title", "Moon River").putExtra("artist", "Audrey")
				.putExtra("album", "Breakfast").putExtra("uri", row.toString());
		EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
		assertEquals("Audrey", ((TextView) editor.findViewById(R.id.id3_old_artist)).getText().toString());
		assertEquals("Moon River", ((EditText) editor.findViewById(R.id.et_title)).getText().toString());

		((EditText) editor.findViewById(R.id.et_title)).setText(title);
		((EditText) editor.findViewById(R.id.et_artist)).setText(artist);
		((EditText) editor.findViewById(R.id.et_album)).setText(album);
		editor.findViewById(R.id.btn_save).performClick();
		// Clicking save is not enough on its own: waitFor runs the main looper and started
		// services until the editor finishes, and fails after twenty seconds.
		TestHost.waitFor("the save", editor::isFinishing);
		return editor;
	}

	private void assertSaved(String title, String artist, String album) throws Exception {
		// The tag is read anew from disk, so this sees what the editor committed and not an
		// in-memory copy.
		Tag tag = AudioFileIO.read(file).getTag();
		assertEquals(title, tag.getFirst(FieldKey.TITLE));
		assertEquals(artist, tag.getFirst(FieldKey.ARTIST));
		assertEquals(album, tag.getFirst(FieldKey.ALBUM));
		try (Cursor c = resolver.query(row, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(title, c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
			assertEquals(artist, c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
			assertEquals(album, c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)));
		}
	}

	@Test
	public void savedTagsReachTheFileAndTheMediaStore() throws Exception {
		save("Moon River (live)", "Audrey H.", "Tiffany");
		assertSaved("Moon River (live)", "Audrey H.", "Tiffany");
	}

	@Test
	public void emptyFieldsAreSavedAsUnknow() throws Exception {
		save("", "", "");
		// An empty field is not stored empty: each of the three ends as the same placeholder, in
		// both the file and the media store.
		assertSaved("Unknow", "Unknow", "Unknow");
	}
}
