/*
 * Sets up the simulated device that the app's tests share and drives its services between test
 * steps. start mounts storage, gives the media player lengths for SD card files, registers the
 * media store and contacts providers, and starts a WebStandIn. waitFor, settle and stop then run
 * the main looper and the started services in rounds. The services map and servicesApp are static
 * and outlive a test, so every use first checks the application and drops controllers that belong
 * to an earlier one.
 */
package com.zenretia.gtmusic;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.zenretia.gtmusic.host.ContactsStandIn;
import com.zenretia.gtmusic.host.MediaStoreStandIn;
import com.zenretia.gtmusic.host.WebStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part that tests share: the web stand-in behind the proxy settings, and the device:
 * its SD card, its media player, and the services the app starts or binds, run as Android would
 * (one instance a class, a start command for each start).
 */
public final class TestHost {
	/**
	 * Controllers of running services, keyed by service class name, so each class has at most one
	 * instance.
	 */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * The application that the services map belongs to; a different one means a new test has
	 * begun.
	 */
	private static Application servicesApp;

	private TestHost() {
	}

	/**
	 * Starts the web stand-in with this catalogue, mounts an SD card with free space, and gives the
	 * device its media store and contacts.
	 */
	public static WebStandIn start(WebStandIn.Song... songs) throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sdcard = Environment.getExternalStorageDirectory();
		// Registers 1<<20 blocks in all, with 1<<19 free and 1<<19 available, so the card and its
		// sampleapp folder both report half their space free.
		ShadowStatFs.registerStats(sdcard, 1 << 20, 1 << 19, 1 << 19);
		ShadowStatFs.registerStats(new File(sdcard, "sampleapp"), 1 << 20, 1 << 19, 1 << 19);
		ShadowMediaPlayer.setMediaInfoProvider(TestHost::mediaInfo);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		WebStandIn web = new WebStandIn(songs);
		web.start();
		return web;
	}

	/** What the device's player knows of a file on the SD card: its length, from its MP3 frames. */
	private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		// Walks the whole card because the player names its source by path and the file may sit in
		// any folder. The first file whose data source equals the player's wins, and no match
		// gives null.
		try (Stream<Path> files = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
			// The duration comes from the file's byte length through WebStandIn.durationMs, and
			// the second MediaInfo argument is 0.
			return files.filter(path -> DataSource.toDataSource(path.toString()).equals(source)).findFirst()
					.map(path -> new ShadowMediaPlayer.MediaInfo(WebStandIn.durationMs(path.toFile().length()), 0))
					.orElse(null);
		} catch (IOException e) {
			// An unreadable card fails the test outright instead of leaving the player without
			// info.
			throw new AssertionError(e);
		}
	}

	/** Creates the service now, so that a bind reaches it as it would on the device. */
	public static void bindable(Class<? extends Service> serviceClass) {
		Application app = RuntimeEnvironment.getApplication();
		// Goes through controller, which creates and registers the service only if none of its
		// class is running yet.
		controller(app, new Intent(app, serviceClass));
	}

	/**
	 * Destroys the services that stopped themselves, then creates or restarts each service the
	 * app asked to start since the last call.
	 */
	public static void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		forApp(app);
		// Stopped services are removed first, so a start queued after a stopSelf builds a fresh
		// instance instead of reaching the destroyed one.
		services.values().removeIf(controller -> {
			boolean stopped = shadowOf(controller.get()).isStoppedBySelf();
			if (stopped) {
				controller.destroy();
			}
			return stopped;
		});
		// Drains every start the app has queued. Each start goes to the one instance of its class,
		// always with flags 0 and start id 1.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			controller(app, intent).withIntent(intent).startCommand(0, 1);
		}
	}

	/** The running service the intent names, created when there is none; binds reach it. */
	@SuppressWarnings("unchecked")
	private static ServiceController<? extends Service> controller(Application app, Intent intent) {
		forApp(app);
		ComponentName name = intent.getComponent();
		ServiceController<? extends Service> controller = services.get(name.getClassName());
		if (controller == null) {
			try {
				// The class is loaded by the name in the intent's component; an unknown name fails
				// the test.
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name.getClassName()), intent).create();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			services.put(name.getClassName(), controller);
			// Registers the onBind result for an intent that carries only the component, so a
			// later bindService naming that class gets this binder.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
					controller.get().onBind(intent));
		}
		return controller;
	}

	/** A new test's application starts with no services running. */
	private static void forApp(Application app) {
		// The applications are compared by identity. Clearing drops the old controllers without
		// destroying them.
		if (app != servicesApp) {
			services.clear();
			servicesApp = app;
		}
	}

	/** Lets the app's download threads end and the services that stopped themselves go. */
	public static void settle() {
		// Download threads are found only by a name starting with Download; waitFor keeps running
		// the looper and services while they end.
		waitFor("the download threads to end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getName().startsWith("Download")));
		runStartedServices();
	}

	/** Settles the device, so nothing of this test reaches the next one, and stops the web. */
	public static void stop(WebStandIn web) {
		settle();
		web.stop();
	}

	/** Lets the main looper and the started services run until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Gives up after 20 seconds of wall time. Each round idles the main looper, runs started
		// services and only then tests the condition, so even a condition that is already true
		// costs one round.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			runStartedServices();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// A 10 ms sleep lets background threads progress between rounds; an interrupt ends
				// the wait and fails it as a timeout.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("timed out waiting for " + what);
	}
}
