/*
 * Exercises the home screen through the intents its shadow records. Each button must start its
 * screen, and the player button must switch to a web stream when one was last played. The share
 * button must send a store link, and Back must ask before finishing. The rate-me dialog must show
 * only until it is answered. TestHost.waitFor polls for work that completes some time after a
 * click.
 */
package com.zenretia.gtmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.zenretia.gtmusic.editor.RingdroidSelectActivity;
import com.zenretia.gtmusic.host.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private WebStandIn web;

	@Before
	public void startHost() throws Exception {
		web = TestHost.start();
	}

	@After
	public void stopHost() {
		TestHost.stop(web);
	}

	@Test
	public void eachButtonOpensItsScreen() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		// buttons and screens are paired by index, so both arrays must keep the same order and
		// length.
		int[] buttons = { R.id.btn_search, R.id.btn_chart, R.id.btn_download, R.id.btn_library, R.id.btn_player, R.id.btn_editor };
		Class<?>[] screens = { SearchActivity.class, ChartsActivity.class, DownloadActivity.class, LibraryActivity.class,
				StreamStarterActivity.class, RingdroidSelectActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each loop step reads only
			// the intent of its own click.
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// The player button resumes a stream when the last song played was a web one.
		((AppValues) home.getApplication()).setLyricUrl("http://music.baidu.com/lrc");
		// With the lyric URL set and a media url stored in the "Strame" preferences, the same
		// button that opened StreamStarterActivity above must now open NetStreamStarterActivity
		// carrying that url.
		home.getSharedPreferences("Strame", Context.MODE_PRIVATE).edit().putString("url", WebStandIn.mediaUrl(0)).commit();
		home.findViewById(R.id.btn_player).performClick();
		Intent stream = shadowOf(home).getNextStartedActivity();
		assertEquals(NetStreamStarterActivity.class.getName(), stream.getComponent().getClassName());
		assertEquals(WebStandIn.mediaUrl(0), stream.getStringExtra("url"));

		home.findViewById(R.id.btn_Share).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		TestHost.waitFor("the share intent", () -> shadowOf(home).peekNextStartedActivity() != null);
		// The started intent wraps the share intent, which is read back from EXTRA_INTENT.
		Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.zenretia.gtmusic"));
	}

	@Test
	public void backAsksAndOkFinishes() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		// onKeyDown returns true for Back, so the key is consumed and a confirmation dialog is
		// shown instead of closing at once.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.confirm_quit), shadowOf(quit).getMessage().toString());
		quit.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The finish happens after the click, so the test polls isFinishing instead of checking it
		// right away.
		TestHost.waitFor("the home screen to finish", home::isFinishing);
	}

	@Test
	public void rateMeOpensTheMarketOnceAndForAll() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		// The rate dialog is expected on the first launch without any click.
		AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(rate);
		rate.getButton(Dialog.BUTTON_POSITIVE).performClick();
		TestHost.waitFor("the market intent", () -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals("market://details?id=com.zenretia.gtmusic", shadowOf(home).getNextStartedActivity().getDataString());

		// Clearing the recorded dialogs means a null below can only come from the second launch
		// showing none.
		ShadowDialog.reset();
		Robolectric.setupActivity(HomeActivity.class);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
