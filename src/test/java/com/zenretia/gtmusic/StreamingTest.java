/*
 * Tests web streaming. NetStreamStarterActivity starts StreamingMediaPlaybackService and hands
 * over to SearchMusicPlayerActivity, which shows title, artist, lyric and art while the song is
 * still loading. The main test throttles the host and checks the screen and notification mid-load.
 * It then lets the load finish and drives pause, play, seeking and the song's end on the
 * Robolectric clock. Two more tests cover a URL the host does not serve and the player's download
 * button. Loading is detected through a thread named "Streaming", and progress through recorded
 * broadcasts.
 */
package com.zenretia.gtmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenretia.gtmusic.data.DownloadsContract;
import com.zenretia.gtmusic.host.WebStandIn;
import com.zenretia.gtmusic.newservice.StreamingMediaPlaybackService;
import com.zenretia.gtmusic.newservice.StreamingMediaPlaybackServiceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StreamingTest {
	/**
	 * 90 s of audio, long enough to seek to the middle and still play on before the end.
	 */
	private final WebStandIn.Song song = new WebStandIn.Song("Moon River", "Audrey", "Breakfast", 90);
	private WebStandIn web;

	@Before
	public void startHost() throws Exception {
		web = TestHost.start(song);
		TestHost.bindable(StreamingMediaPlaybackService.class);
	}

	@After
	public void stopHost() {
		TestHost.stop(web);
	}

	/** Starts a stream as the search screen does and runs the starter screen. */
	private Activity startStream(String url) {
		// A bare Activity is the caller, and the intent it records is used to build the starter
		// screen.
		Activity caller = Robolectric.setupActivity(Activity.class);
		NetStreamStarterActivity.startStreamNoNotify(caller, url, song.title, song.artist, song.album);
		Intent started = shadowOf(caller).getNextStartedActivity();
		return Robolectric.buildActivity(NetStreamStarterActivity.class, started).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean loading() {
		// True while any live thread is named "Streaming", which these tests treat as the song
		// still loading.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().equals("Streaming"));
	}

	private static long progressBroadcasts() {
		// Counts every recorded broadcast with the play-progress action since the application
		// started, so only a change in the count is meaningful.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(intent -> "com.zenretia.gtmusicstreaming_.playprogress".equals(intent.getAction())).count();
	}

	@Test
	public void aStreamPlaysOnThePlayerScreenWithLyricAndArtWhileItLoads() {
		// Limiting the host to 40 KiB per second keeps the song loading while the screen is
		// checked.
		web.bytesPerSecond = 40 * 1024;
		Activity starter = startStream(WebStandIn.mediaUrl(0));
		TestHost.waitFor("the player screen", starter::isFinishing);
		Intent playerIntent = shadowOf(starter).getNextStartedActivity();
		assertEquals(SearchMusicPlayerActivity.class.getName(), playerIntent.getComponent().getClassName());

		SearchMusicPlayerActivity player = Robolectric.buildActivity(SearchMusicPlayerActivity.class, playerIntent).setup().get();
		StreamingMediaPlaybackService service = StreamingMediaPlaybackServiceHelper.service;
		assertTrue(service.isPlaying());
		assertEquals("Moon River", text(player, R.id.SongTitle));
		assertEquals("Audrey", text(player, R.id.Artist));
		TestHost.waitFor("the lyric", () -> !text(player, R.id.Lyric).isEmpty());
		TestHost.waitFor("the album art",
				() -> ((ImageView) player.findViewById(R.id.AlbumArt)).getDrawable() instanceof BitmapDrawable);
		// Lyric and art must both have appeared before the load ends.
		assertTrue("the song is still loading", loading());
		String lyric = text(player, R.id.Lyric);
		assertFalse(lyric, lyric.contains("<"));
		// The lyric holds no markup, and its non-blank trimmed lines are exactly title, artist and
		// album.
		assertEquals(List.of("Moon River", "Audrey", "Breakfast"),
				Arrays.stream(lyric.split("\n")).map(String::trim).filter(line -> !line.isEmpty()).collect(Collectors.toList()));

		// The now-playing notification names the song, and its tap opens the player for it.
		Notification playing = shadowOf((NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
		assertEquals("Moon River", playing.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Audrey", playing.extras.getString(Notification.EXTRA_TEXT));
		// Only create() is run on the rebuilt starter, and the intent it starts must open a player
		// showing the same title.
		NetStreamStarterActivity tapped = Robolectric.buildActivity(NetStreamStarterActivity.class,
				shadowOf(playing.contentIntent).getSavedIntent()).create().get();
		Intent reopened = shadowOf(tapped).getNextStartedActivity();
		assertEquals("Moon River", text(Robolectric.buildActivity(SearchMusicPlayerActivity.class, reopened).setup().get(), R.id.SongTitle));

		// With the throttle set to 0, the test waits until the loading thread is gone and the
		// service reports the full 90 s.
		web.bytesPerSecond = 0;
		TestHost.waitFor("the whole song", () -> !loading() && service.duration() / 1000 == 90);

		// Pause and play through the screen's buttons (ids 2 and 1).
		player.findViewById(2).performClick();
		assertFalse(service.isPlaying());
		assertEquals(View.VISIBLE, player.findViewById(1).getVisibility());
		player.findViewById(1).performClick();
		assertTrue(service.isPlaying());

		// Dragging the seek bar to the middle moves playback there, though the drag's last step
		// comes within 250 ms of its first.
		SeekBar bar = player.findViewById(R.id.SeekBar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// The clock moves a second on before the drag, and the drag's steps then follow with no
		// further advance.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		drag.onStartTrackingTouch(bar);
		bar.setProgress(20);
		drag.onProgressChanged(bar, 20, true);
		bar.setProgress(50);
		drag.onProgressChanged(bar, 50, true);
		drag.onStopTrackingTouch(bar);
		ShadowLooper.idleMainLooper();
		// 50 is half the bar, and half of 90 s gives a position of 45 s.
		assertEquals(45, service.position() / 1000);

		// Once the song has played to its end, the service is not playing and says no more.
		ShadowLooper.idleMainLooper(46, TimeUnit.SECONDS);
		assertFalse(service.isPlaying());
		long said = progressBroadcasts();
		// Three more seconds with no new progress broadcast show that the service stopped
		// reporting.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(said, progressBroadcasts());
	}

	@Test
	public void aMissingSongEndsInTheLoadErrorToast() {
		// The host does not serve this URL, so the starter must finish with the error toast and
		// never start the player.
		Activity starter = startStream("http://media.example/none.mp3");
		TestHost.waitFor("the starter screen to finish", starter::isFinishing);
		assertEquals("Fail. Try others", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(starter).getNextStartedActivity());
	}

	@Test
	public void thePlayerDownloadButtonQueuesTheSong() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchMusicPlayerActivity.class)
				.putExtra("url", WebStandIn.mediaUrl(0)).putExtra("song", song.title).putExtra("artist", song.artist)
				.putExtra("album", song.album);
		SearchMusicPlayerActivity player = Robolectric.buildActivity(SearchMusicPlayerActivity.class, intent).setup().get();
		// The click writes the downloads row at once, so it is queried without waiting; its hint
		// joins title and artist with a dash.
		player.findViewById(10).performClick();

		try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(DownloadsContract.CONTENT_URI,
				null, "uri=?", new String[] { WebStandIn.mediaUrl(0) }, null)) {
			assertTrue(row.moveToFirst());
			assertEquals("Moon River", row.getString(row.getColumnIndexOrThrow("title")));
			assertEquals("Moon River-Audrey", row.getString(row.getColumnIndexOrThrow("hint")));
		}
		assertEquals("[Moon River] was added to the downloads.", ShadowToast.getTextOfLatestToast());
	}
}
