/*
 * Checks GuidActivity's start-up against the two sites on Host.server, some made slow or down, or
 * with storage and network taken away. Each test waits for the next screen to be started and reads
 * its intent's "morename", "weburls" and "fastsize" extras. The tests also read the tv_webload
 * progress label and the files copied under the app's folders. The site that answers first is
 * listed first, and a site that does not answer is dropped.
 */
package com.quarefen.totalbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import com.quarefen.totalbell.util.Middle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void startCopiesAssetsAndOpensHomeWithTheSitesFastestFirst() throws Exception {
		// ringtones.example, the BellHouse site, answers 300 ms late, so ToneYard comes first in
		// "morename".
		Host.server.setDelay("ringtones.example", 300);
		final GuidActivity guid = Robolectric.buildActivity(GuidActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(guid).peekNextStartedActivity() != null;
			}
		});
		Intent home = shadowOf(guid).getNextStartedActivity();
		assertEquals(MainActivitys.class.getName(), home.getComponent().getClassName());
		assertEquals(Arrays.asList("ToneYard", "BellHouse"), home.getStringArrayListExtra("morename"));
		assertEquals(2, home.getIntExtra("fastsize", 0));
		// The label counts the sites that have answered out of those tried, here "2/2".
		assertTrue(((TextView) guid.findViewById(R.id.tv_webload)).getText().toString().startsWith("2/2"));
		assertTrue(guid.isFinishing());
		// The copied assets land in the collect, regular and main folders.
		assertTrue(new File(Middle.GetmianCollect() + "bellhouses.jpg").exists());
		assertTrue(new File(Middle.Getregular() + "ToneYard.xml").exists());
		assertTrue(new File(Middle.GetMainfolder() + "total_wallpaper/index1.html").exists());
	}

	@Test
	public void theSitesAreTimedSideBySide() throws Exception {
		// A 3000 ms delay keeps the slow site pending while the label already shows "1/2" for the
		// fast one.
		Host.server.setDelay("ringtones.example", 3000);
		GuidActivity guid = Robolectric.buildActivity(GuidActivity.class).setup().get();
		final TextView label = (TextView) guid.findViewById(R.id.tv_webload);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return label.getText().toString().startsWith("1/2");
			}
		});
		assertTrue(label.getText().toString().contains("downloads.example")); // not behind the slow one
		Host.next(guid);
	}

	@Test
	public void withNoNetworkNorMountedStorageTheHomeOpensWithNoSites() throws Exception {
		// With storage unmounted and no active network, home still opens, with no sites and
		// fastsize 0.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Intent home = Host.startHome().getIntent();
		assertEquals(0, home.getStringArrayListExtra("morename").size());
		assertEquals(0, home.getIntExtra("fastsize", -1));
	}

	@Test
	public void aSiteThatDoesNotAnswerIsLeftOut() throws Exception {
		Host.server.setDown("downloads.example", true);
		Intent home = Host.startHome().getIntent();
		assertEquals(Arrays.asList("BellHouse"), home.getStringArrayListExtra("morename"));
		// Only the site that answered stays, with its base URL in "weburls".
		assertEquals(Arrays.asList("http://ringtones.example:8080/s/"), home.getStringArrayListExtra("weburls"));
	}
}
