/*
 * Tests drive browsing from the home screen through the category grid, the song list and the
 * player. Each open helper goes one screen deeper by opening the intent the previous screen
 * started, then waits on a condition that marks it loaded. The download and cancel scenarios sit
 * in static helpers that take the player, site and names as arguments. They slow or stop the site
 * through Host.server and find download workers by their stack traces. They also join the player's
 * private worker threads by reflection, then run the work left for the main thread.
 */
package com.quarefen.totalbell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarefen.totalbell.util.FileUtil;
import com.quarefen.totalbell.util.Middle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** A site's categories, songs, playing and downloading. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/** The first page's open button, then the categories' grid once it is filled. */
	static MusicFolderActivity openFolder() throws Exception {
		// buone on page 0 of the home screen leads to the category grid; the next started intent
		// is opened as that screen.
		MainActivitys home = Host.startHome();
		HomeTest.page(home, 0).findViewById(R.id.buone).performClick();
		final MusicFolderActivity folder = (MusicFolderActivity) Host.open(Host.next(home));
		final GridView grid = (GridView) folder.findViewById(R.id.ring);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Filled means an adapter is set and exactly three cells are laid out.
				return grid.getAdapter() != null && grid.getChildCount() == 3;
			}
		});
		return folder;
	}

	/** The first category's song list, once its first page shows. */
	static MusicList openList() throws Exception {
		MusicFolderActivity folder = openFolder();
		GridView grid = (GridView) folder.findViewById(R.id.ring);
		// Clicking cell 0 opens the first category; its list counts as loaded at 5 rows.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		MusicList list = (MusicList) Host.open(Host.next(folder));
		waitForRows((ListView) list.findViewById(R.id.ring), 5);
		return list;
	}

	static void waitForRows(final ListView ring, final int rows) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ring.getAdapter() != null && ring.getAdapter().getCount() == rows;
			}
		});
	}

	static PlayMusicTwoActivity openPlayer() throws Exception {
		MusicList list = openList();
		ListView ring = (ListView) list.findViewById(R.id.ring);
		// Row 0 is Morning Bell, whose file the download test later expects under that name.
		ring.performItemClick(ring.getChildAt(0), 0, 0);
		return (PlayMusicTwoActivity) Host.open(Host.next(list));
	}

	@Test
	public void categoriesThenSongsPageByPage() throws Exception {
		MusicList list = openList();
		assertEquals("Classic", ((TextView) list.findViewById(R.id.musiclisttitle)).getText().toString());
		ListView ring = (ListView) list.findViewById(R.id.ring);
		assertEquals("Morning Bell", ((TextView) ring.getChildAt(0).findViewById(R.id.title)).getText().toString());
		list.findViewById(R.id.morering).performClick();
		// Each morering click adds a page: 5 rows, then 10, then 12, so the third page holds only
		// 2.
		waitForRows(ring, 10);
		list.findViewById(R.id.morering).performClick();
		waitForRows(ring, 12); // page 3 follows page 2
		// Indexes 6, 10 and 11 check that titles from the second and third pages landed in order.
		assertEquals(Arrays.asList("Bell Tower", "Glass Harp", "Marimba"),
				Arrays.asList(list.music_name.get(6), list.music_name.get(10), list.music_name.get(11)));
		list.findViewById(R.id.forsearch).performClick();
		assertEquals(SearchActivity.class.getName(), Host.next(list).getComponent().getClassName());
		// Clicking row 1 must send that row's title and the list's song ids, where entries 1 and 2
		// are 102 and 103.
		ring.performItemClick(ring.getChildAt(1), 1, 1);
		Intent play = Host.next(list);
		assertEquals("Church Chime", play.getStringExtra("musicname"));
		assertEquals(Arrays.asList("102", "103"), play.getStringArrayListExtra("music_url").subList(1, 3));
	}

	@Test
	public void offlineGridShowsToastAndMark() throws Exception {
		MusicFolderActivity folder = openFolder();
		// The network is cleared before the same intent is reopened, so the new screen starts
		// offline; the wait then needs only an adapter, not three cells.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		folder = (MusicFolderActivity) Host.open(folder.getIntent());
		final GridView grid = (GridView) folder.findViewById(R.id.ring);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		});
		assertEquals(folder.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, folder.findViewById(R.id.offline).getVisibility());
	}

	@Test
	public void playResolvesTheFileLinkAndStreamsIt() throws Exception {
		final PlayMusicTwoActivity player = openPlayer();
		// prepare_url entry 2 minus "/song/@" leaves the site's base address, to which file paths
		// like /s/mp3/101.mp3 are appended.
		final String host = player.prepare_url.get(2).replace("/song/@", "");
		player.findViewById(R.id.play).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.playing(host + "/s/mp3/101.mp3");
			}
		});
		// The loading spinner must be hidden once the stream plays.
		assertEquals(View.GONE, player.findViewById(R.id.img_progressbar).getVisibility());
		player.findViewById(R.id.prev).performClick();
		// Prev on the first track toasts firstringtone.
		assertEquals(player.getString(R.string.firstringtone), ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 5; i++) { // the fifth is past the last of the five
			player.findViewById(R.id.next).performClick();
		}
		assertEquals("Music Box", player.playtitle.getText().toString());
		assertEquals(player.getString(R.string.lastringtone), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadSavesTheServersBytesThenPlaysFromDisk() throws Exception {
		final PlayMusicTwoActivity player = openPlayer();
		final String host = player.prepare_url.get(2).replace("/song/@", "");
		// play_set stays unclickable until a download completes, which is what the wait below
		// watches for.
		assertFalse(player.play_set.isClickable());
		player.findViewById(R.id.play_down).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return player.play_set.isClickable();
			}
		});
		String path = Middle.GetDownloadFolder() + "alldownload/Morning Bell.mp3";
		// The saved file must be byte for byte what the server returns for the same address.
		assertArrayEquals(Host.fetch(host + "/s/mp3/101.mp3"), Host.readAll(new java.io.FileInputStream(path)));
		assertTrue(player.play_cut.isClickable());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The file at Middle.Getuploadpath must gain a ";downurl:" entry for the downloaded
		// address.
		assertTrue(FileUtil.readTxt(Middle.Getuploadpath(), "utf-8").contains(";downurl:" + host + "/s/mp3/101.mp3"));

		// Once downloaded, the track comes from disk, even with the site down.
		Host.server.setDown(host.replaceAll("http://|:8080", ""), true);
		player.findViewById(R.id.play).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.playing(Middle.GetDownloadFolder() + "alldownload/Morning Bell.mp3");
			}
		});
		// A second download of the same track toasts havedownloaded.
		player.findViewById(R.id.play_down).performClick();
		assertEquals(player.getString(R.string.havedownloaded), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancellingADownloadDeletesThePart() throws Exception {
		PlayMusicTwoActivity player = openPlayer();
		// The host of entry 2 names the site to slow; 5 is how many download workers the cancel
		// test waits for.
		cancellingStopsTheDownload(player, Uri.parse(player.prepare_url.get(2)).getHost(), "Morning Bell", 5);
	}

	@Test
	public void lookupsLeftBehindAndFailedDownloadsLeaveNoTrace() throws Exception {
		PlayMusicTwoActivity player = openPlayer();
		String site = Uri.parse(player.prepare_url.get(2)).getHost();
		String host = player.prepare_url.get(2).replace("/song/@", "");
		// Both steps work on the third song, 103 or Grand Piano.
		movingOnDropsTheLookup(player, site, host + "/s/mp3/103.mp3", "Grand Piano");
		failedDownloadsCanBeTriedAgain(player, site, host + "/s/mp3/103.mp3");
	}

	/** Cancels a download before the file's length is known, then while its parts wait on site. */
	static void cancellingStopsTheDownload(Activity player, String site, String name, int parts) throws Exception {
		final File part = new File(Middle.GetDownloadFolder() + "alldownload/" + name + ".mp3");
		View down = player.findViewById(R.id.play_down);
		// A 1500 ms delay on the site holds the first attempt back, so cancel comes before any
		// part file exists; joining the "xia" thread then shows that none was left.
		Host.server.setDelay(site, 1500);
		down.performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.dialogWith(R.id.canceldown) != null;
			}
		});
		Host.dialogWith(R.id.canceldown).findViewById(R.id.canceldown).performClick();
		assertNull(Host.dialogWith(R.id.canceldown));
		join(player, "xia");
		assertFalse(part.exists());

		// The second attempt is cancelled only once the part file exists and all workers are
		// blocked in getInputStream.
		down.performClick();
		final int all = parts;
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return part.exists() && workersWaiting().size() == all;
			}
		});
		List<FileDownloadThread> workers = workersWaiting();
		Host.dialogWith(R.id.canceldown).findViewById(R.id.canceldown).performClick();
		assertFalse(part.exists());
		assertTrue(down.isClickable());
		for (FileDownloadThread worker : workers) {
			// Each worker gets up to 20 s to end and must report no bytes downloaded, and the part
			// must stay deleted after they end.
			worker.join(20000);
			assertEquals(0, worker.getDownloadSize());
		}
		assertFalse(part.exists());
	}

	/** Plays, then downloads, each time moving on while the track's file link is looked up. */
	static void movingOnDropsTheLookup(Activity player, String site, String third, String thirdName) throws Exception {
		// With a 1000 ms delay, next is pressed while the play lookup is pending; after the
		// "bofang" thread ends, no shadow player may be started.
		Host.server.setDelay(site, 1000);
		player.findViewById(R.id.play).performClick();
		player.findViewById(R.id.next).performClick();
		join(player, "bofang");
		for (ShadowMediaPlayer sound : Host.players) {
			assertFalse(sound.getState() == ShadowMediaPlayer.State.STARTED); // no track was asked to play
		}
		// The same for a download with "xiazai": no cancel dialog may remain, and the track moved
		// to must have no file.
		player.findViewById(R.id.play_down).performClick();
		player.findViewById(R.id.next).performClick();
		join(player, "xiazai");
		assertNull(Host.dialogWith(R.id.canceldown));
		assertFalse(new File(Middle.GetDownloadFolder() + "alldownload/" + thirdName + ".mp3").exists());
		// With the delay removed, play on the third track must stream its address.
		Host.server.setDelay(site, 0);
		player.findViewById(R.id.play).performClick();
		SavedFilesTest.waitForPlaying(third);
	}

	/** A download that finds no link, then one whose file the site refuses: the button works again. */
	static void failedDownloadsCanBeTriedAgain(final Activity player, String site, String file) throws Exception {
		View down = player.findViewById(R.id.play_down);
		// With the site down, a download finds no link; the button must be clickable again after
		// the "xiazai" thread ends.
		Host.server.setDown(site, true);
		player.findViewById(R.id.next).performClick();
		down.performClick();
		join(player, "xiazai");
		assertTrue(down.isClickable());
		// Back on the third track with the site up, play confirms that the link resolves, so the
		// next failure comes from the file request itself.
		Host.server.setDown(site, false);
		player.findViewById(R.id.prev).performClick();
		player.findViewById(R.id.play).performClick();
		SavedFilesTest.waitForPlaying(file);
		Host.server.setDown(site, true);
		down.performClick();
		// The downfail toast marks the failed file request; the cancel dialog must be gone.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return player.getString(R.string.downfail).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(down.isClickable());
		assertNull(Host.dialogWith(R.id.canceldown));
	}

	/** Waits for a player's worker thread to end, then runs what it left for the main thread. */
	static void join(Object player, String name) throws Exception {
		// getDeclaredField reads the private thread field by name; join is bounded at 20 s, and
		// idling the main looper runs what the thread posted.
		Field field = player.getClass().getDeclaredField(name);
		field.setAccessible(true);
		((Thread) field.get(player)).join(20000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Download workers that have opened the part and wait on the server, so none opens it after cancel. */
	private static List<FileDownloadThread> workersWaiting() {
		List<FileDownloadThread> waiting = new ArrayList<FileDownloadThread>();
		// Every live thread's stack is scanned, and a FileDownloadThread counts when
		// getInputStream appears anywhere in its frames.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() instanceof FileDownloadThread
					&& Arrays.toString(thread.getValue()).contains("getInputStream")) {
				waiting.add((FileDownloadThread) thread.getKey());
			}
		}
		return waiting;
	}
}
