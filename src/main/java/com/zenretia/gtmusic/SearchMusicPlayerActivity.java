/*
 * Plays one streamed song through the bound streaming playback service and shows its title,
 * artist, lyrics, album art and progress. startPlayer packs url, song, artist, album and lyric url
 * into extras; onCreate reads song, artist, url and album, copies them into the "Strame"
 * preferences, and starts a lyric task and an album art task. onStart binds the service and
 * registers playbackReceiver for four broadcast actions, and onStop undoes both. In between,
 * scheduleProgressUpdate posts message 1 on uiHandler after the delay that updateProgress returns.
 * Play, pause and download buttons go through onClick using ids assigned in onCreate.
 */
package com.zenretia.gtmusic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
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

import com.zenretia.gtmusic.data.DownloadsContract;
import com.zenretia.gtmusic.newservice.StreamingMediaPlaybackServiceHelper;
import com.zenretia.gtmusic.search.LyricCallback;
import com.zenretia.gtmusic.search.LyricLoadTask;
import com.zenretia.gtmusic.search.LyricLoaderTask;
import com.zenretia.gtmusic.search.PlayerCallback;
import com.zenretia.gtmusic.util.AppUtils;
import com.zenretia.gtmusic.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Formatter;
import java.util.Locale;

public class SearchMusicPlayerActivity extends Activity implements View.OnClickListener, PlayerCallback, LyricCallback {

    AdBannerManager adBannerManager;
    /**
     * titleView, artistView and albumArt are static, so they refer to the views of the most
     * recently created instance; setAlbumArt writes through albumArt.
     */
    static TextView titleView;
    static TextView artistView;
    private Button playButton;
    private Button pauseButton;
    private ImageButton shuffleButton;
    private ImageButton repeatButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar = null;
    private Button lyricButton;

    AdRefreshHandler adRefreshHandler;

    public static ImageView albumArt;
    /**
     * Filled from the service by refreshDuration; updateProgress shows a time only while it is
     * positive.
     */
    long duration;
    /**
     * -1 means no pending seek; any non-negative value is shown by updateProgress in place of the
     * service position.
     */
    long seekPosition = -1;
    public static int sessionCounter = 0;

    private boolean stopped;

    private String songTitle;
    private String artistName;
    private String albumName;
    private String songUrl;

    public static boolean flagPlayed = false;

    public static int pendingIndex = 0;
    boolean dragging = false;

    /**
     * Shared static scratch objects, reused by every formatDuration call.
     */
    private static StringBuilder timeBuilder = new StringBuilder();
    private static Formatter timeFormatter = new Formatter(SearchMusicPlayerActivity.timeBuilder, Locale.getDefault());
    private static final Object[] timeArgs = new Object[5];

    /**
     * albumArtTask holds a LyricLoaderTask and lyricTask a LyricLoadTask; both are cancelled in
     * onDestroy.
     */
    private LyricLoaderTask albumArtTask = null;
    private LyricLoadTask lyricTask = null;

    public static void startPlayer(Context context, String url, String songTitle, String artistName, String albumName, String lyricUrl) {
        Intent intent = new Intent(context, SearchMusicPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("song", songTitle);
        intent.putExtra("artist", artistName);
        intent.putExtra("album", albumName);
        intent.putExtra("lyricurl", lyricUrl);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.player);

        titleView = (TextView) findViewById(R.id.SongTitle);
        artistView = (TextView) findViewById(R.id.Artist);
        titleView.setVisibility(View.VISIBLE);
        artistView.setVisibility(View.VISIBLE);

        currentTimeView = (TextView) findViewById(R.id.CurrentTime);
        totalTimeView = (TextView) findViewById(R.id.TotalTime);
        totalTimeView.setVisibility(View.GONE);
        shuffleButton = (ImageButton) findViewById(R.id.btn_shuffle);
        repeatButton = (ImageButton) findViewById(R.id.btn_repeat);
        shuffleButton.setVisibility(View.GONE);
        repeatButton.setVisibility(View.GONE);


        albumArt = (ImageView) findViewById(R.id.AlbumArt);
        lyricView = (TextView) findViewById(R.id.Lyric);
        playButton = (Button) findViewById(R.id.PlayBtn);
        pauseButton = (Button) findViewById(R.id.PauseBtn);
        playButton.setVisibility(View.GONE);

        lyricButton = (Button) findViewById(R.id.LyricBtn);
        lyricPanel = findViewById(R.id.LyricPanel);
        lyricButton.setOnClickListener(new PlayerVisibilityToggleListener(this));
        ((ImageButton) findViewById(R.id.BackBtn)).setOnClickListener(new PlayerFinishClickListener(this));

        seekBar = (SeekBar) findViewById(R.id.SeekBar);
        seekBar.setOnSeekBarChangeListener(seekListener);

        // Extras are read without a null check, so the activity expects to be started through
        // startPlayer.
        Bundle extras = getIntent().getExtras();
        songTitle = extras.getString("song");
        artistName = extras.getString("artist");
        songUrl = extras.getString("url");
        albumName = extras.getString("album");

        // Each value is written with its own editor and commit, so the four keys are saved one at
        // a time, synchronously.
        SharedPreferences prefs = getSharedPreferences("Strame", MODE_PRIVATE);
        prefs.edit().putString("artist", extras.getString("artist")).commit();
        prefs.edit().putString("song", extras.getString("song")).commit();
        prefs.edit().putString("album", extras.getString("album")).commit();
        prefs.edit().putString("url", extras.getString("url")).commit();

        try {
            // Both values are lowercased with the default locale and UTF-8 encoded for the lyric
            // search URL; every Java platform supports UTF-8, so the catch is not reached in
            // practice.
            encodedTitle = URLEncoder.encode(songTitle.toLowerCase(Locale.getDefault()), "UTF-8");
            encodedArtist = URLEncoder.encode(artistName.toLowerCase(Locale.getDefault()), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The ids set here (1, 2 and 10) replace the layout ids and are what onClick switches on;
        // findViewById with the original ids no longer finds these buttons.
        playButton.setId(1);
        playButton.setOnClickListener(this);
        pauseButton.setId(2);
        pauseButton.setOnClickListener(this);
        View downloadButton = findViewById(R.id.DownloadBtn);
        downloadButton.setId(10);
        downloadButton.setOnClickListener(this);
        downloadButton.setVisibility(View.VISIBLE);

        // refreshTitles also calls startPlayback, which plays only if the service is already bound
        // at this point.
        refreshTitles();
        if (albumArtTask != null)
            albumArtTask.cancel(true);

        if (lyricTask != null)
            lyricTask.cancel(true);

        // Title and artist are joined by an encoded space, e.g. "a b" and "c" give key=a+b+c.
        String kwUrl = "http://music.baidu.com/search/lrc?key=" + encodedTitle + "+" + encodedArtist;
        lyricTask = new LyricLoadTask(this);
        lyricTask.execute(kwUrl);
        albumArtTask = new LyricLoaderTask(this, this);
        // The album art task gets the artist and album rather than a URL.
        albumArtTask.execute(artistName, albumName);
        Logger.logError("title2", "" + encodedTitle);
        Logger.logError("artist2", "" + encodedArtist);

        adBannerManager = new AdBannerManager(this);
        adRefreshHandler = new AdRefreshHandler(adBannerManager.getAdView());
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
        refreshDuration();
    }


    private void refreshTitles() {
        // Title and artist go through AppUtils.reencodeGbk before display.
        titleView.setText(AppUtils.reencodeGbk(songTitle));
        artistView.setText(AppUtils.reencodeGbk(artistName));
        startPlayback();
    }


    long lastSeekTime;

    @Override
    public void onStart() {
        super.onStart();
        // stopped is cleared before any scheduling, because scheduleProgressUpdate does nothing
        // while it is set.
        stopped = false;

        // message 2 reports that the playback service could not be bound
        if (!StreamingMediaPlaybackServiceHelper.bind(this, serviceConnection))
            uiHandler.sendEmptyMessage(2);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenretia.gtmusicstreaming_.playprogress");
        intentFilter.addAction("com.zenretia.gtmusicstreaming_metachanged");
        intentFilter.addAction("com.zenretia.gtmusicstreaming_playbackcomplete");
        intentFilter.addAction("com.zenretia.gtmusicstreaming_.loadingdata");
        // registerReceiver gets a copy of intentFilter holding the four actions; onStop
        // unregisters the same receiver.
        registerReceiver(playbackReceiver, new IntentFilter(intentFilter));

        refreshDuration();
        // One update runs immediately, and its returned delay schedules the next.
        scheduleProgressUpdate(updateProgress());
    }

    @Override
    public void onStop() {
        // Setting stopped and removing message 1 halts the progress loop before the receiver and
        // the service binding are released.
        stopped = true;
        uiHandler.removeMessages(1);
        unregisterReceiver(playbackReceiver);
        StreamingMediaPlaybackServiceHelper.unbind(this);

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lyricTask != null)
            lyricTask.cancel(true);

        if (albumArtTask != null)
            albumArtTask.cancel(true);
    }

    private final Handler uiHandler = new PlayerHandler(this);


    private BroadcastReceiver playbackReceiver = new PlayerStatusReceiver(this);

    @Override
    public void onClick(View view) {
        // Only ids 1, 2 and 10, assigned in onCreate, do anything; other ids are ignored.
        int buttonId = view.getId();
        switch (buttonId) {
            case 1: {
                startPlayback();
                break;
            }
            case 2: {
                pausePlayback();
                break;
            }
            case 10: {
                downloadSong();
                break;
            }

        }
    }

    private ServiceConnection serviceConnection = new PlayerServiceConnection2(this);

    private void startPlayback() {
        // The buttons swap even without a bound service; the play call and the progress refresh
        // run only once the service is bound.
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        if (StreamingMediaPlaybackServiceHelper.service != null) {
            StreamingMediaPlaybackServiceHelper.service.play(songTitle, artistName, albumName);
            updateProgress();
        }
    }

    public void pausePlayback() {
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        if (StreamingMediaPlaybackServiceHelper.service != null) {
            StreamingMediaPlaybackServiceHelper.service.pause();
            updateProgress();
        }
    }

    public void downloadSong() {
        String title = songTitle;
        String songArtist = artistName;
        String songAlbum = albumName;
        // Decoding runs field by field, so if one field throws, for example on a malformed '%'
        // sequence, the earlier fields stay decoded and the rest keep their received values.
        try {
            title = URLDecoder.decode(title, "gb2312");
            songArtist = URLDecoder.decode(songArtist, "gb2312");
            songAlbum = URLDecoder.decode(songAlbum, "gb2312");
        } catch (UnsupportedEncodingException e) {
        } catch (Exception e) {
        }
        Logger.logError("title", "" + title);
        Logger.logError("songArtist", "" + songArtist);
        Logger.logError("DownloadQueue.CONTENT_URI", "" + DownloadsContract.CONTENT_URI);

        // Same columns as the download row in SearchActivity.onItemFound, minus lyric; the toast
        // shows the title in brackets, e.g. "[Song]".
        ContentValues values = new ContentValues();

        values.put("title", title);
        values.put("artist", songArtist);
        values.put("album", songAlbum);
        values.put("control", 0);
        values.put("uri", songUrl);
        values.put("mimetype", "audio/mp3");
        values.put("hint", title + "-" + songArtist);
        Logger.logError("values", "" + values);
        Uri uri = getContentResolver().insert(DownloadsContract.CONTENT_URI, values);
        if (uri == null)
            Toast.makeText(this, R.string.ERR_DATABASE_FAILURE,
                    Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this, getString(R.string.INFO_DOWNLOAD_STARTED, "[" + title + "]"), Toast.LENGTH_LONG).show();

    }

    // updates the time display and seek bar, returns the delay until the next update
    final long updateProgress() {
        long position = 0;
        long remaining = 500L;
        if (StreamingMediaPlaybackServiceHelper.service != null) {
            // A non-negative seekPosition is shown in place of the service position.
            position = seekPosition;
            if (seekPosition < 0)
                position = StreamingMediaPlaybackServiceHelper.service.position();

            // The delay reaches the next whole second: a position of 2300 ms gives 1000 - 300 =
            // 700 ms.
            remaining = 1000L - (position % 1000L);
            if ((position >= 0) && (duration > 0)) {
                currentTimeView.setText(formatDuration(this, position / 1000L));

                // While paused, the time view flips between visible and invisible on each call,
                // and the delay drops to 500 ms, so the time blinks.
                if (StreamingMediaPlaybackServiceHelper.service.isPlaying())
                    currentTimeView.setVisibility(View.VISIBLE);
                else {
                    int vis = currentTimeView.getVisibility();
                    currentTimeView.setVisibility(vis == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                    remaining = 500;
                }

                // progressFraction is scaled by 100, e.g. 0.42 sets progress 42.
                seekBar.setProgress((int) (progressFraction * 100));
            } else {
                // With no duration yet or a negative position, the time shows "--:--" and the bar
                // is set to 100; without a bound service nothing is updated and 500 ms is
                // returned.
                currentTimeView.setText("--:--");
                seekBar.setProgress(100);
            }
        }

        return remaining;
    }


    void scheduleProgressUpdate(long delay) {
        if (!stopped) {
            // Removing any pending message 1 before sending keeps at most one update queued; while
            // stopped, nothing is sent.
            Message msg = uiHandler.obtainMessage(1);
            uiHandler.removeMessages(1);
            uiHandler.sendMessageDelayed(msg, delay);
        }
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener(this);

    float progressFraction;
    float loadFraction;

    final void refreshDuration() {
        // Without a bound service the previous duration is kept.
        if (StreamingMediaPlaybackServiceHelper.service != null)
            duration = StreamingMediaPlaybackServiceHelper.service.duration();
    }

    public static String formatDuration(Context containingContext, long seconds) {
        // Below 3600 seconds the short format string is used, otherwise the long one. timeArgs
        // holds hours, total minutes, minutes within the hour, total seconds and seconds within
        // the minute: for 3725 s that is 1, 62, 2, 3725 and 5, and each format resource picks the
        // ones it uses.
        String duration = containingContext.getString(seconds < 3600 ? R.string.durationformatshort : R.string.durationformatlong);

        SearchMusicPlayerActivity.timeBuilder.setLength(0);
        SearchMusicPlayerActivity.timeArgs[0] = (seconds / 3600);
        SearchMusicPlayerActivity.timeArgs[1] = (seconds / 60);
        SearchMusicPlayerActivity.timeArgs[2] = (seconds / 60 % 60);
        SearchMusicPlayerActivity.timeArgs[3] = (seconds);
        SearchMusicPlayerActivity.timeArgs[4] = (seconds % 60);

        // The returned String does not depend on the shared builder, which the next call clears.
        return SearchMusicPlayerActivity.timeFormatter.format(duration, SearchMusicPlayerActivity.timeArgs).toString();
    }


    @Override
    public void onLoadStart() {
        lyricView.setText("");
    }


    @Override
    public void onLyricLoaded(String lyric) {
        lyricView.setText(lyric);
    }

    @Override
    public void onPlaybackComplete() {

    }


    @Override
    public void onPlaybackStateChanged(boolean isPlaying) {

    }

    View lyricPanel;
    private TextView lyricView;


    private String encodedTitle;
    private String encodedArtist;


    @Override
    public void setAlbumArt(Bitmap bitmap) {
        // Goes through the static albumArt view set in onCreate.
        SearchMusicPlayerActivity.albumArt.setImageBitmap(bitmap);
    }
}
