/*
 * Runs the now-playing screen for one track: start() packs the track details into the launch
 * Intent, and onCreate shows them, copies them into the "playback" preferences and starts
 * album-art and lyric loading. onStart binds to the playback service, registers for play-state
 * broadcasts and computes the first progress delay; onStop undoes all three in reverse. Most
 * controls call MusicUtils.service, which is null until the binding connects, so each such method
 * returns early or uses a default without it. Shuffle and repeat stay consistent: repeat-current
 * (1) and shuffle never stay on together, and both modes are saved in "Music1" preferences so the
 * icons can be restored before the service connects.
 */
package com.zenretia.gtmusic;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretia.gtmusic.data.DownloadedContract;
import com.zenretia.gtmusic.search.LyricCallback;
import com.zenretia.gtmusic.search.LyricLoadTask;
import com.zenretia.gtmusic.search.LyricLoaderTask;
import com.zenretia.gtmusic.search.PlayerCallback;
import com.zenretia.gtmusic.service.MusicUtils;
import com.zenretia.gtmusic.util.AppUtils;
import com.zenretia.gtmusic.util.Logger;

public class PlayerActivity extends Activity implements LyricCallback, PlayerCallback {

	/**
	 * The extra keys written here ("url", "song", "artist", "album", "lyricurl") must match the
	 * keys onCreate reads; albumName is stored under "album".
	 */
	public static void start(Context context, String url, String song, String artist, String albumName, String lyricUrl) {
		Intent i = new Intent(context, PlayerActivity.class);
		i.putExtra("url", url);
		i.putExtra("song", song);
		i.putExtra("artist", artist);
		i.putExtra("album", albumName);
		i.putExtra("lyricurl", lyricUrl);

		context.startActivity(i);
	}
	
	private LyricLoaderTask albumArtTask = null;
	private LyricLoadTask lyricTask = null;

	View lyricPanel = null;
	private Button lyricButton = null;
	private SeekBar seekBar = null;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private Button playButton;
	private Button pauseButton;

	private Button previousButton;
	private Button nextButton;
	private ImageButton shuffleButton;
	private ImageButton repeatButton;
	private Toast toast;
	/**
	 * A negative value means no pending seek, so updateProgress reads the live service position;
	 * otherwise this position is shown instead.
	 */
	long seekPositionMs = -1;
	/**
	 * Set from the service in refreshTrackInfo; a value of zero or less makes updateProgress show
	 * "--:--" and skip the progress calculation.
	 */
	long durationMs;
	long lastSeekTime;
	boolean dragging = false;
	/**
	 * When true, refreshTrackInfo clears the album art and restarts both the art and lyric tasks
	 * for the service's current track.
	 */
	boolean needsArtRefresh = false;
	SharedPreferences prefs;

	AdBannerManager adBannerManager;
	AdRefreshHandler adRefreshHandler;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.player);

		adBannerManager = new AdBannerManager(this);
		adRefreshHandler = new AdRefreshHandler(adBannerManager.getAdView());

		seekBar = ((SeekBar) findViewById(R.id.SeekBar));
		seekBar.setOnSeekBarChangeListener(seekListener);
		// The bar works in thousandths of the track, which is the scale updateProgress uses when
		// it sets the progress.
		seekBar.setMax(1000);

		currentTimeView = ((TextView) findViewById(R.id.CurrentTime));
		totalTimeView = ((TextView) findViewById(R.id.TotalTime));
		lyricPanel = findViewById(R.id.LyricPanel);
		lyricButton = ((Button) findViewById(R.id.LyricBtn));
		lyricButton.setOnClickListener(new PlayerToggleListener(this));
		playButton = (Button) findViewById(R.id.PlayBtn);
		playButton.setOnClickListener(new PlayerPlayClickListener(this));
		pauseButton = (Button) findViewById(R.id.PauseBtn);
		pauseButton.setOnClickListener(new PlayerPauseClickListener(this));
		previousButton = ((Button) findViewById(R.id.btn_previous));
		previousButton.setOnClickListener(new PlayerPrevClickListener(this));
		nextButton = ((Button) findViewById(R.id.btn_next));
		nextButton.setOnClickListener(new PlayerNextClickListener(this));
		shuffleButton = ((ImageButton) findViewById(R.id.btn_shuffle));
		shuffleButton.setOnClickListener(shuffleClickListener);
		repeatButton = ((ImageButton) findViewById(R.id.btn_repeat));
		repeatButton.setOnClickListener(repeatClickListener);

		Logger.logError("PlayerActivity", "onCreate");
		prefs = getSharedPreferences("Music1", MODE_PRIVATE);
		// Mapping is 2 = repeat all, 1 = repeat current, anything else = off, the same mapping
		// saveRepeatMode uses when it writes the value.
		switch (prefs.getInt("repeatmode", 0)) {
		case 2:
			repeatButton.setImageResource(R.drawable.ic_mp_repeat_all_btn);
			break;
		case 1:
			repeatButton.setImageResource(R.drawable.ic_mp_repeat_once_btn);
			break;
		default:
			repeatButton.setImageResource(R.drawable.ic_mp_repeat_off_btn);
			break;
		}
		// 0 is off and 2 is party shuffle; any other stored value shows plain shuffle on, matching
		// saveShuffleMode, which writes 1 in that case.
		switch (prefs.getInt("shuffles", 0)) {
		case 0:
			shuffleButton.setImageResource(R.drawable.ic_mp_shuffle_off_btn);
			break;
		case 2:
			shuffleButton
					.setImageResource(R.drawable.ic_mp_partyshuffle_on_btn);
			break;
		default:
			shuffleButton.setImageResource(R.drawable.ic_mp_shuffle_on_btn);
			break;
		}

		ImageButton closeBtn = (ImageButton) findViewById(R.id.BackBtn);
		closeBtn.setOnClickListener(new PlayerCloseClickListener(this));

		// Expects the extras that start() put in the Intent; each one is read by key below.
		Bundle extras = getIntent().getExtras();
		SharedPreferences cache = getSharedPreferences("playback", MODE_PRIVATE);
		// Each value is written in its own editor and committed synchronously, so this makes five
		// separate preference writes.
		cache.edit().putString("artist", extras.getString("artist")).commit();
		cache.edit().putString("song", extras.getString("song")).commit();
		cache.edit().putString("album", extras.getString("album")).commit();
		cache.edit().putString("lyricurl", extras.getString("lyricurl"))
				.commit();
		cache.edit().putString("url", extras.getString("url")).commit();

		TextView songTitle = (TextView) findViewById(R.id.SongTitle);
		TextView artist = (TextView) findViewById(R.id.Artist);
		TextView album = (TextView) findViewById(R.id.Album);
		songTitle.setText(AppUtils.reencodeGbk(extras.getString("song")));
		artist.setText(AppUtils.reencodeGbk(extras.getString("artist")));
		album.setText(AppUtils.reencodeGbk(extras.getString("album")));

		// The artist and album name are the two task arguments; the activity is passed as both the
		// context and the callback, and setAlbumArt displays a bitmap.
		albumArtTask = new LyricLoaderTask(this, this);
		albumArtTask.execute(new String[] { extras.getString("artist"),
				extras.getString("album") });

		// The lyric URL is the only argument; onLoadStart and onLyricLoaded below hide and then
		// show the lyric panel.
		lyricTask = new LyricLoadTask(this);
		lyricTask
				.execute(new String[] { extras.getString("lyricurl") });
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ad refreshing is cancelled while the screen is paused and requested again in onResume;
		// the null checks guard a handler that was never created.
		if (adRefreshHandler != null) {
			adRefreshHandler.cancelRefresh();
		}
		// An "Allsongs" broadcast is sent on every pause.
		sendBroadcast(new Intent("Allsongs"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adRefreshHandler != null) {
			adRefreshHandler.requestRefresh();
		}
		refreshTrackInfo();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Cleared before scheduling, because scheduleProgressUpdate posts nothing while paused is
		// true.
		paused = false;

		if (!MusicUtils.bindToService(this, serviceConnection)) {
			Logger.logError("PlayerActivity",
					"playback service is not connected");
			// When binding fails, message 2 is posted to the handler rather than treating the
			// service as connected.
			handler.sendEmptyMessage(2);
		}

		IntentFilter f = new IntentFilter();
		f.addAction("com.zenretia.gtmusicplaystatechanged");
		f.addAction("com.zenretia.gtmusicmetachanged");
		f.addAction("com.zenretia.gtmusicplaybackcomplete");
		f.addAction("com.zenretia.gtmusic.asyncopencomplete");
		// Registered here and unregistered in onStop, so the two calls must stay paired across the
		// start/stop cycle.
		registerReceiver(playStateReceiver, new IntentFilter(f));
		refreshTrackInfo();
		// The display updates right away, then the next refresh is posted after the delay that
		// updateProgress returns.
		long next = updateProgress();
		scheduleProgressUpdate(next);
	}

	@Override
	public void onStop() {
		// Setting paused first makes any later scheduleProgressUpdate call a no-op; removeMessages
		// then drops a refresh that is already queued.
		paused = true;
		handler.removeMessages(PROGRESS_REFRESH);
		unregisterReceiver(playStateReceiver);
		MusicUtils.unbindFromService(this);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// cancel(true) interrupts the album-art task if it is still running when the activity is
		// destroyed.
		if (albumArtTask != null)
			albumArtTask.cancel(true);
		super.onDestroy();
	}

	private boolean paused;

	private static final int PROGRESS_REFRESH = 1;

	private final Handler handler = new PlayerProgressHandler(this);
	private ServiceConnection serviceConnection = new PlayerServiceConnection(this);
	private SeekBar.OnSeekBarChangeListener seekListener = new PlayerSeekBarListener(this);
	private BroadcastReceiver playStateReceiver = new PlayerStateReceiver(this);
	private View.OnClickListener shuffleClickListener = new PlayerMenuClickListener(this);
	private View.OnClickListener repeatClickListener = new PlayerInfoClickListener(this);

	/**
	 * Off (0) becomes shuffle (1); plain (1) and party (2) both become off; for any other value
	 * the mode is left unchanged, but saveShuffleMode still syncs the icon and preference.
	 */
	final void toggleShuffle() {
		if (MusicUtils.service == null)
			return;
		int shuffle = MusicUtils.service.getShuffleMode();
		if (shuffle == 0) {
			MusicUtils.service.setShuffleMode(1);
			// Repeat-current does not combine with shuffle, switch to repeat-all.
			if (MusicUtils.service.getRepeatMode() == 1) {
				MusicUtils.service.setRepeatMode(2);
				saveRepeatMode();
			}
			showNotice(R.string.shuffle_on_notif);
		} else if (shuffle == 1
				|| shuffle == 2) {
			MusicUtils.service.setShuffleMode(0);
			showNotice(R.string.shuffle_off_notif);
		}
		saveShuffleMode();
	}

	/**
	 * Cycles off (0) to all (2) to current (1) and back to off; entering repeat-current also turns
	 * shuffle off.
	 */
	final void cycleRepeatMode() {
		if (MusicUtils.service == null)
			return;
		int mode = MusicUtils.service.getRepeatMode();
		if (mode == 0) {
			MusicUtils.service.setRepeatMode(2);
			showNotice(R.string.repeat_all_notif);
		} else if (mode == 2) {
			MusicUtils.service.setRepeatMode(1);
			if (MusicUtils.service.getShuffleMode() != 0) {
				MusicUtils.service.setShuffleMode(0);
				saveShuffleMode();
			}
			showNotice(R.string.repeat_current_notif);
		} else {
			MusicUtils.service.setRepeatMode(0);
			showNotice(R.string.repeat_off_notif);
		}
		saveRepeatMode();
	}

	/**
	 * Reads the mode back from the service instead of trusting the caller, so the icon and the
	 * stored value match what the service actually holds.
	 */
	private void saveRepeatMode() {
		if (MusicUtils.service == null)
			return;
		SharedPreferences.Editor editor = prefs.edit();
		switch (MusicUtils.service.getRepeatMode()) {
		case 2:
			repeatButton.setImageResource(R.drawable.ic_mp_repeat_all_btn);
			editor.putInt("repeatmode", 2);
			break;
		case 1:
			repeatButton.setImageResource(R.drawable.ic_mp_repeat_once_btn);
			editor.putInt("repeatmode", 1);
			break;
		default:
			repeatButton.setImageResource(R.drawable.ic_mp_repeat_off_btn);
			editor.putInt("repeatmode", 0);
			break;
		}
		editor.commit();
	}

	/**
	 * Calls the service without a null check, so callers must confirm MusicUtils.service is
	 * non-null first, as toggleShuffle and cycleRepeatMode do.
	 */
	private void saveShuffleMode() {
		SharedPreferences.Editor editor = prefs.edit();
		switch (MusicUtils.service.getShuffleMode()) {
		case 0:
			shuffleButton.setImageResource(R.drawable.ic_mp_shuffle_off_btn);
			editor.putInt("shuffles", 0);
			break;
		case 2:
			shuffleButton.setImageResource(R.drawable.ic_mp_partyshuffle_on_btn);
			editor.putInt("shuffles", 2);
			break;
		default:
			shuffleButton.setImageResource(R.drawable.ic_mp_shuffle_on_btn);
			editor.putInt("shuffles", 1);
			break;
		}
		editor.commit();
	}

	@Override
	public void onPlaybackStateChanged(boolean b) {

	}

	@Override
	public void onPlaybackComplete() {

	}

	@Override
	public void setAlbumArt(Bitmap b) {
		((ImageView) findViewById(R.id.AlbumArt)).setImageBitmap(b);
	}

	/**
	 * Returns the delay in ms until the next refresh. For example, at position 12,345 ms the delay
	 * is 1000 - 345 = 655, so the next tick lands on the 13-second boundary; without a service it
	 * returns 500.
	 */
	final long updateProgress() {
		if (MusicUtils.service == null) {
			return 500;
		}
		long position = seekPositionMs < 0 ? MusicUtils.service.position()
				: seekPositionMs;
		long next = 1000 - position % 1000;
		if ((position < 0) || (durationMs <= 0)) {
			currentTimeView.setText("--:--");
			seekBar.setProgress(1000);
		} else {
			currentTimeView.setText(MusicUtils.makeTimeString(this,
					position / 1000));
			if (!MusicUtils.service.isPlaying()) {
				// Blink the current time while paused.
				next = 500;
				int vis = currentTimeView.getVisibility();
				currentTimeView.setVisibility(vis == View.INVISIBLE ? View.VISIBLE
						: View.INVISIBLE);
			} else {
				currentTimeView.setVisibility(View.VISIBLE);
			}
			// The product is computed as a long before dividing, so long tracks do not overflow.
			// For example, 12,345 ms of a 200,000 ms track gives 61 of 1000.
			int progress = (int) (1000 * position / durationMs);
			seekBar.setProgress(progress);
		}
		return next;
	}

	/**
	 * The message is obtained before the pending ones are removed, and it is not queued yet, so it
	 * survives; afterwards exactly one refresh is queued.
	 */
	void scheduleProgressUpdate(long delay) {
		if (!paused) {
			Message message = handler.obtainMessage(PROGRESS_REFRESH);
			handler.removeMessages(PROGRESS_REFRESH);
			handler.sendMessageDelayed(message, delay);
		}
	}

	/**
	 * With a query handler, the query runs asynchronously and this returns null; otherwise it runs
	 * synchronously and returns a cursor, or null if the resolver is missing or the query is
	 * unsupported. The caller must close a returned cursor.
	 */
	private Cursor queryCurrentTrack(AsyncQueryHandler queryHandler) {
		Cursor cursor = null;
		String[] columns = { "_id", "_data", "title", "artist", "lyric",
				"album", "lastmod" };
		StringBuilder buf = new StringBuilder();
		if (MusicUtils.service.getPath() != null) {
			// sqlEscapeString quotes the path, so quote characters in a file name cannot break the
			// selection; with no path, the selection is left empty.
			buf.append("_data="
					+ DatabaseUtils.sqlEscapeString(MusicUtils.service.getPath()));
		} else
			buf.append("");

		if (queryHandler != null) {
			queryHandler.startQuery(0, null, DownloadedContract.CONTENT_URI,
					columns, buf.toString(), null,
					"lastmod DESC");
		} else {
			try {
				ContentResolver contentResolver = getContentResolver();
				if (contentResolver != null) {
					cursor = contentResolver
							.query(DownloadedContract.CONTENT_URI,
									columns,
									buf.toString(),
									null,
									"lastmod DESC");
				}
			} catch (UnsupportedOperationException ex) {
				ex.printStackTrace();
			}
		}
		return cursor;
	}

	/**
	 * Prefers the newest matching row (by lastmod) in the downloaded-track table for the titles
	 * and lyric, and falls back to the service's own names when there is no row.
	 */
	final void refreshTrackInfo() {
		if (MusicUtils.service == null) {
			return;
		}
		boolean shouldRefreshDetails = false;
		TextView songTitle = (TextView) findViewById(R.id.SongTitle);
		TextView artist = (TextView) findViewById(R.id.Artist);
		TextView album = (TextView) findViewById(R.id.Album);
		TextView lyricBox = (TextView) findViewById(R.id.Lyric);
		Cursor cursor = queryCurrentTrack(null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			songTitle
					.setText(AppUtils.reencodeGbk(cursor
							.getString(cursor
									.getColumnIndex("title"))));
			artist.setText(AppUtils.reencodeGbk(cursor
					.getString(cursor
							.getColumnIndex("artist"))));
			album.setText(AppUtils.reencodeGbk(cursor
					.getString(cursor
							.getColumnIndex("album"))));
			LyricLoadTask lyricTask = new LyricLoadTask(this);
			lyricTask.execute(new String[] { (AppUtils.reencodeGbk(cursor
					.getString(cursor
							.getColumnIndex("lyric")))) });
			shouldRefreshDetails = true;
		}
		if (!shouldRefreshDetails) {
			songTitle.setText(AppUtils.reencodeGbk(MusicUtils.service.getTrackName()));
			artist.setText(AppUtils.reencodeGbk(MusicUtils.service.getArtistName()));
			album.setText(AppUtils.reencodeGbk(MusicUtils.service.getAlbumName()));
		}
		if (cursor != null) {
			cursor.close();
		}

		if (needsArtRefresh) {
			((ImageView) findViewById(R.id.AlbumArt)).setImageBitmap(null);
			albumArtTask = new LyricLoaderTask(this, this);
			albumArtTask.execute(new String[] {
					MusicUtils.service.getArtistName(),
					MusicUtils.service.getAlbumName() });
			// The lyric URL here comes from the application object, not from the Intent.
			String lyricUrl = ((AppValues) this.getApplication())
					.getLyricUrl();
			lyricTask = new LyricLoadTask(this);
			lyricTask.execute(new String[] { lyricUrl });
		}
		// This is the only place durationMs is refreshed, so updateProgress uses the duration from
		// the most recent call.
		durationMs = MusicUtils.service.duration();
		totalTimeView
				.setText(MusicUtils.makeTimeString(this, durationMs / 1000));
	}

	/**
	 * Exactly one of the two buttons is visible; with no service connected, the play button is
	 * shown.
	 */
	final void updatePlayPauseButtons() {
		if (MusicUtils.service != null && MusicUtils.service.isPlaying()) {
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
		} else {
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * A single Toast is reused, so rapid toggles replace the message instead of queuing several
	 * toasts.
	 */
	private void showNotice(int notice) {
		if (toast == null)
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		toast.setText(notice);
		toast.show();
	}
	
	/**
	 * Both the panel and its toggle button are hidden while a lyric load is under way.
	 */
	@Override
	public void onLoadStart() {
		lyricPanel.setVisibility(View.INVISIBLE);
		lyricButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Hides the lyric panel and button exactly as onLoadStart does, and only when the flag is
	 * true.
	 */
	public void hideLyricIfPlaying(boolean b) {
		if (b) {
			onLoadStart();
		}
	}

	@Override
	public void onLyricLoaded(String lyric) {
		lyricPanel.setVisibility(View.VISIBLE);
		lyricButton.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.Lyric)).setText(lyric);
	}
}
