package com.quarefen.totalbell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

/** Jobs 4 to 7: a site's categories, songs, playing and downloading. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/** The first page's open button, then the categories' grid once it is filled. */
	static MusicFolderActivity openFolder() throws Exception {
		MainActivitys home = Host.startHome();
		for (Fragment page : home.getFragmentManager().getFragments()) {
			if (page.getArguments().getInt("page") == 0) {
				page.getView().findViewById(R.id.buone).performClick();
			}
		}
		final MusicFolderActivity folder = (MusicFolderActivity) Host.open(Host.next(home));
		final GridView grid = (GridView) folder.findViewById(R.id.ring);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getChildCount() == 3;
			}
		});
		return folder;
	}

	/** The first category's song list, once its first page shows. */
	static MusicList openList() throws Exception {
		MusicFolderActivity folder = openFolder();
		GridView grid = (GridView) folder.findViewById(R.id.ring);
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
		waitForRows(ring, 10);
		list.findViewById(R.id.morering).performClick();
		waitForRows(ring, 12); // page 3 follows page 2
		assertEquals(Arrays.asList("Bell Tower", "Glass Harp", "Marimba"),
				Arrays.asList(list.music_name.get(6), list.music_name.get(10), list.music_name.get(11)));
		list.findViewById(R.id.forsearch).performClick();
		assertEquals(SearchActivity.class.getName(), Host.next(list).getComponent().getClassName());
		ring.performItemClick(ring.getChildAt(1), 1, 1);
		Intent play = Host.next(list);
		assertEquals("Church Chime", play.getStringExtra("musicname"));
		assertEquals(Arrays.asList("102", "103"), play.getStringArrayListExtra("music_url").subList(1, 3));
	}

	@Test
	public void offlineGridShowsToastAndMark() throws Exception {
		MusicFolderActivity folder = openFolder();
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
		final String host = player.prepare_url.get(2).replace("/song/@", "");
		player.findViewById(R.id.play).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.playing(host + "/s/mp3/101.mp3");
			}
		});
		assertEquals(View.GONE, player.findViewById(R.id.img_progressbar).getVisibility());
		player.findViewById(R.id.prev).performClick();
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
		assertFalse(player.play_set.isClickable());
		player.findViewById(R.id.play_down).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return player.play_set.isClickable();
			}
		});
		String path = Middle.GetDownloadFolder() + "alldownload/Morning Bell.mp3";
		assertArrayEquals(Host.fetch(host + "/s/mp3/101.mp3"), Host.readAll(new java.io.FileInputStream(path)));
		assertTrue(player.play_cut.isClickable());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(FileUtil.readTxt(Middle.Getuploadpath(), "utf-8").contains(";downurl:" + host + "/s/mp3/101.mp3"));

		// Once downloaded, the track comes from disk, even with the site down.
		Host.server.setDown(host.replaceAll("http://|:8080", ""), true);
		player.findViewById(R.id.play).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.playing(Middle.GetDownloadFolder() + "alldownload/Morning Bell.mp3");
			}
		});
		player.findViewById(R.id.play_down).performClick();
		assertEquals(player.getString(R.string.havedownloaded), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancellingADownloadDeletesThePart() throws Exception {
		final PlayMusicTwoActivity player = openPlayer();
		Host.server.setDelay("ringtones.example", 1500);
		Host.server.setDelay("downloads.example", 1500);
		player.findViewById(R.id.play_down).performClick();
		final File part = new File(Middle.GetDownloadFolder() + "alldownload/Morning Bell.mp3");
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return part.exists() && workersWaiting() == 5;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.canceldown).performClick();
		assertFalse(part.exists());
		assertTrue(player.play_down.isClickable());
		Thread.sleep(2000);
		assertFalse(part.exists());
	}

	/** Download workers that have opened the part and wait on the server, so none opens it after cancel. */
	private static int workersWaiting() {
		int waiting = 0;
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() instanceof FileDownloadThread
					&& Arrays.toString(thread.getValue()).contains("getInputStream")) {
				waiting++;
			}
		}
		return waiting;
	}
}
