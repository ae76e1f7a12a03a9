package com.quarefen.totalbell;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.SiteServer;

/**
 * The device's and the network's part in the tests: mounted storage, the stand-in server, and
 * the main looper driven while the app's worker threads run.
 */
public class Host {
	static SiteServer server;
	static File uploads;

	static void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (server == null) {
			uploads = Files.createTempDirectory("uploads").toFile();
			server = new SiteServer(8080, new File("stubs/catalog.txt"), uploads);
		}
		for (String host : new String[] { "ringtones.example", "downloads.example", "updates.example" }) {
			server.setDelay(host, 0);
			server.setDown(host, false);
		}
		server.setVersion("1.0");
	}

	/** Runs the main looper until done holds, for up to 20 s. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}
}
