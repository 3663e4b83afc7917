/*
 * A single Robolectric test used as a launcher. It starts WebStandIn with two songs, makes both
 * playback services bindable, resolves the package's launch intent to its activity class and runs
 * that through setup. The decor view is then drawn into an ARGB bitmap and saved as PNG. Every
 * shown, non-empty TextView is printed, depth first.
 */
package com.zenretia.gtmusic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenretia.gtmusic.host.WebStandIn;
import com.zenretia.gtmusic.newservice.StreamingMediaPlaybackService;
import com.zenretia.gtmusic.service.PlaybackService;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric: the web and device stand-ins as the tests have them,
 * then the manifest's launcher activity. Writes the screen to target/screen.png and prints its
 * texts. Run it with the README's second command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void launch() throws IOException {
		WebStandIn web = TestHost.start(new WebStandIn.Song("Moon River", "Audrey", "Breakfast", 90),
				new WebStandIn.Song("Blue Moon", "Billie", "Songs", 120));
		TestHost.bindable(PlaybackService.class);
		TestHost.bindable(StreamingMediaPlaybackService.class);
		Intent start = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup runs create, start, postCreate, resume and visible, so the views are laid out and
		// have a size before drawing.
		Activity screen = Robolectric.buildActivity(activityClass(start), start).setup().get();

		View root = screen.getWindow().getDecorView();
		// createBitmap throws when the width or height is 0, so the screen must have been laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target folder must already exist, or FileOutputStream throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + screen.getClass().getSimpleName() + " written to target/screen.png; its texts:");
		printTexts(root);
		TestHost.stop(web);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent start) {
		try {
			// The launch intent must name a component. A class that cannot be found fails the test
			// with an AssertionError.
			return (Class<? extends Activity>) Class.forName(start.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void printTexts(View view) {
		// isShown needs the view and all its ancestors visible, so texts inside hidden panels are
		// skipped.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
