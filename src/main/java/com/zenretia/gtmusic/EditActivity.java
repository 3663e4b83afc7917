/*
 * A tag-editing screen for one audio file. onCreate takes the title, artist, album, two positions,
 * a file path and a content uri from the launching intent. It shows the three tag values, passed
 * through AppUtils.reencodeGbk, both as read-only labels and as editable fields. The save button
 * gets a listener built with this activity. updateMediaStore writes a fixed set of columns to the
 * media store row at fileUri.
 */
package com.zenretia.gtmusic;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenretia.gtmusic.util.AppUtils;
import com.zenretia.gtmusic.util.Logger;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.id3.ID3v1Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class EditActivity extends Activity {

	/**
	 * Read from the "Listpos" extra, separate from position, which comes from "position".
	 */
	int listPosition;
	
	TextView oldFilenameView;

	TextView oldTitleView;
	TextView oldArtistView;
	TextView oldAlbumView;
	EditText titleInput;
	EditText artistInput;
	EditText albumInput;

	Button saveButton;

	private final String logTag = "EditActivity";

	AdBannerManager adBannerManager;
	AdRefreshHandler adRefreshHandler;
	Handler handler = new Handler();

	/**
	 * fileUri comes from the "uri" string extra. It picks the media store row that
	 * updateMediaStore changes.
	 */
	String title, album, artist, fileUri;
	
	/**
	 * Starts equal to originalPath, so the two paths differ only if other code reassigns
	 * currentPath.
	 */
	String currentPath;
	
	String originalPath;

	int position;

	WeakReference saveTaskRef;

	/**
	 * Updates the media store entry at the given uri with the given tag values.
	 */
	void updateMediaStore(String filename, String title, String artist,
			String album) {
		try {
			// The filename argument goes into the DATA column. The mime type is always audio/mpeg
			// and IS_MUSIC is always true, whatever file is passed.
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, filename);
			values.put(MediaStore.Audio.AudioColumns.TITLE, title);
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
			values.put(MediaStore.Audio.Media.ARTIST, artist);
			values.put(MediaStore.Audio.Media.ALBUM, album);
			values.put(MediaStore.Audio.Media.IS_MUSIC, true);

			ContentResolver resolver = getContentResolver();

			// No selection is given, so the uri alone picks the row, and the count of updated rows
			// is ignored. Any exception, such as a null fileUri, is logged and swallowed, so
			// callers get no failure signal.
			resolver.update(Uri.parse(fileUri), values, null, null);

		} catch (Exception ex) {
			Logger.logErrorException(logTag, "UpdateMp3File", ex);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit);

		adBannerManager = new AdBannerManager(this);
		adRefreshHandler = new AdRefreshHandler(adBannerManager.getAdView());

		Intent i = getIntent();
		// The launching intent must carry extras, or the following getString call throws.
		Bundle extras = i.getExtras();

		title = extras.getString("title");
		artist = extras.getString("artist");
		album = extras.getString("album");

		position = extras.getInt("position");

		originalPath = extras.getString("filename");
		fileUri = i.getStringExtra("uri");

		currentPath = originalPath;
		
		listPosition = extras.getInt("Listpos");

		Logger.logError(logTag, "fdfdfdfdfdfdffilename:"+currentPath);
		// Runs on the main thread during onCreate, before any view is looked up.
		readTags(currentPath);

		oldFilenameView = (TextView) findViewById(R.id.id3_old_filename);
		oldTitleView = (TextView) findViewById(R.id.id3_old_title);
		oldArtistView = (TextView) findViewById(R.id.id3_old_artist);
		oldAlbumView = (TextView) findViewById(R.id.id3_old_album);

		titleInput = (EditText) findViewById(R.id.et_title);
		artistInput = (EditText) findViewById(R.id.et_artist);
		albumInput = (EditText) findViewById(R.id.et_album);

		// Each label and field is filled only when its value is present, so a missing extra leaves
		// the layout's default text.
		if (currentPath != null) {
			oldFilenameView.setText(currentPath);
		}

		if (title != null) {
			// The same re-encoded value fills both the old-value label and the input, so an
			// unchanged field still shows exactly what was read.
			oldTitleView.setText(AppUtils.reencodeGbk(title));
			titleInput.setText(AppUtils.reencodeGbk(title));
		}

		if (artist != null) {
			oldArtistView.setText(AppUtils.reencodeGbk(artist));
			artistInput.setText(AppUtils.reencodeGbk(artist));
		}

		if (album != null) {
			oldAlbumView.setText(AppUtils.reencodeGbk(album));
			albumInput.setText(AppUtils.reencodeGbk(album));
		}

		saveButton = (Button) findViewById(R.id.btn_save);
		saveButton.setOnClickListener(new EditTagClickListener(this));

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adRefreshHandler != null) {
			adRefreshHandler.cancelRefresh();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adRefreshHandler != null) {
			adRefreshHandler.requestRefresh();
		}
	}

	/**
	 * Reads the tags of the given file; the values read are not used.
	 */
	void readTags(String filename) {

		StringBuffer sb = new StringBuffer();

		try {
			// The cast assumes an MP3 file. Any other format, a missing file or a tag read error
			// raises an exception that the catch below ignores.
			MP3File audiofile = (MP3File) AudioFileIO
					.read(new File(filename));

			MP3AudioHeader header = ((MP3AudioHeader) audiofile.getAudioHeader());

			header.getTrackLength();
			boolean hasId3v1 = audiofile.hasID3v1Tag();

			// An ID3v2 tag is used in preference to ID3v1. Values are trimmed and lowercased with
			// the default locale.
			if (audiofile.hasID3v2Tag()) {
				ID3v24Tag v2tag = audiofile.getID3v2TagAsv24();

				String id3v2Title = v2tag.getFirst("TIT2")
						.trim().toLowerCase(Locale.getDefault());
				String id3v2Artist = v2tag.getFirst("TPE1")
						.trim().toLowerCase(Locale.getDefault());
				String id3v2Album = v2tag.getFirst("TALB")
						.trim().toLowerCase(Locale.getDefault());

			} else if (hasId3v1) {
				ID3v1Tag v1tag = (ID3v1Tag) audiofile.getID3v1Tag();

				String id3v1Title = v1tag.getFirstTitle().trim()
						.toLowerCase(Locale.getDefault());
				String id3v1Artist = v1tag.getFirst(FieldKey.ARTIST).trim()
						.toLowerCase(Locale.getDefault());
				String id3v1Album = v1tag.getFirst(FieldKey.ALBUM).trim()
						.toLowerCase(Locale.getDefault());
			}

		} catch (Exception ex) {
		}

	}

}
