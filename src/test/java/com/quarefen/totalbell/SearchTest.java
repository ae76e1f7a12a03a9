/*
 * Drives the search screen reached through a song list's search icon. It types words, presses
 * search and More, and checks the toasts, the search_music_name list and the player a result
 * opens. openSearch waits until the screen has its listItemAdapter, meaning the site has been
 * read. search waits until the list's adapter changes, so each check runs only after the screen
 * has answered. The result tests pass the opened player to BrowseTest's shared download checks,
 * using the host of the result's second URL.
 */
package com.quarefen.totalbell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quarefen.totalbell.util.Middle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Searching a site and playing or downloading what it finds. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/** The search screen from a song list's search icon, once it has read the site's rows. */
	static SearchActivity openSearch() throws Exception {
		MusicList list = BrowseTest.openList();
		list.findViewById(R.id.forsearch).performClick();
		// Host.next takes the intent the list screen started, and Host.open builds the search
		// activity from it.
		final SearchActivity search = (SearchActivity) Host.open(Host.next(list));
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return search.listItemAdapter != null;
			}
		});
		return search;
	}

	static void search(final SearchActivity search, String words) throws Exception {
		((EditText) search.findViewById(R.id.search_txt)).setText(words);
		// Cleared first so the checks that follow see only toasts raised by this search.
		ShadowToast.reset();
		final ListView list = (ListView) search.findViewById(R.id.searchlist);
		// The adapter is compared by identity, so any new adapter (even one with the same rows)
		// counts as the answer.
		final Object before = list.getAdapter();
		search.findViewById(R.id.search).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != before;
			}
		});
	}

	@Test
	public void searchFindsPagesAndRefuses() throws Exception {
		SearchActivity search = openSearch();
		// An empty field toasts noedit and starts no search.
		search.findViewById(R.id.search).performClick();
		assertEquals(search.getString(R.string.noedit), ShadowToast.getTextOfLatestToast());

		search(search, "zzz");
		assertEquals(search.getString(R.string.searchfail), ShadowToast.getTextOfLatestToast());
		// A search with no match toasts searchfail and leaves no names.
		assertEquals(0, search.search_music_name.size());

		search(search, "o");
		// "o" gives a first page of 5; More adds 2 more rows, for 7 in all.
		assertEquals(5, search.search_music_name.size());
		search.findViewById(R.id.morering).performClick();
		BrowseTest.waitForRows((ListView) search.findViewById(R.id.searchlist), 7);
		assertEquals(Arrays.asList("Rain Drops", "Bird Song"), search.search_music_name.subList(5, 7));
		// Back from a song, More goes on from the last page shown: there is nothing more.
		new Instrumentation().callActivityOnPause(search);
		new Instrumentation().callActivityOnResume(search);
		ShadowToast.reset();
		search.findViewById(R.id.morering).performClick();
		final ListView rows = (ListView) search.findViewById(R.id.searchlist);
		// Waits for either a toast or more than 7 rows, so the check ends whether More refuses or
		// adds rows.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null || rows.getAdapter().getCount() > 7;
			}
		});
		assertEquals(search.getString(R.string.searchfail), ShadowToast.getTextOfLatestToast());
		// The refused More leaves the 7 names already shown.
		assertEquals(7, search.search_music_name.size());

		// Words go as "+" between them and non-ASCII as percent-encoded UTF-8.
		search(search, "café chime");
		assertEquals(Arrays.asList("Café Chime"), search.search_music_name);
	}

	@Test
	public void clearingTheFieldBeforeTheSiteIsReadIsFine() throws Exception {
		// Only create() runs, so the site has not been read. Clearing the field then must not
		// throw and keeps More hidden.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).create().get();
		((EditText) search.findViewById(R.id.search_txt)).setText("");
		assertEquals(View.GONE, search.findViewById(R.id.morering).getVisibility());
	}

	/** The player of the first result for "o": Morning Bell, Grand Piano, Harp Glissando, ... */
	static PlayMusicForSearch openResult() throws Exception {
		SearchActivity search = openSearch();
		search(search, "o");
		ListView list = (ListView) search.findViewById(R.id.searchlist);
		// Clicking the first row opens PlayMusicForSearch, which Host.next and Host.open hand
		// back.
		list.performItemClick(list.getChildAt(0), 0, 0);
		return (PlayMusicForSearch) Host.open(Host.next(search));
	}

	@Test
	public void cancellingAResultsDownloadStopsIt() throws Exception {
		PlayMusicForSearch player = openResult();
		BrowseTest.cancellingStopsTheDownload(player, Uri.parse(player.search_url.get(1)).getHost(), "Morning Bell", 3);
	}

	@Test
	public void aResultsLookupsLeftBehindAndFailedDownloadsLeaveNoTrace() throws Exception {
		PlayMusicForSearch player = openResult();
		String site = Uri.parse(player.search_url.get(1)).getHost();
		// Song pages sit under "/song/@" and their mp3 files under "/s/mp3/", so the file URL is
		// built by swapping that part of the second search URL.
		String files = player.search_url.get(1).replace("/song/@", "/s/mp3/");
		BrowseTest.movingOnDropsTheLookup(player, site, files + "104.mp3", "Harp Glissando");
		BrowseTest.failedDownloadsCanBeTriedAgain(player, site, files + "104.mp3");
	}

	@Test
	public void aResultPlaysAndDownloads() throws Exception {
		SearchActivity search = openSearch();
		search(search, "bell tower");
		ListView list = (ListView) search.findViewById(R.id.searchlist);
		list.performItemClick(list.getChildAt(0), 0, 0);
		final PlayMusicForSearch player = (PlayMusicForSearch) Host.open(Host.next(search));
		// The same swap with 107.mp3 gives the file the player should stream for Bell Tower.
		final String file = search.search_url.get(1).replace("/song/@", "/s/mp3/107.mp3");
		player.findViewById(R.id.play).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.playing(file);
			}
		});
		player.findViewById(R.id.play_down).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The download counts as done once play_cut becomes clickable; the file is then
				// compared byte for byte with the server's copy.
				return player.play_cut.isClickable();
			}
		});
		assertArrayEquals(Host.fetch(file),
				Host.readAll(new FileInputStream(Middle.GetDownloadFolder() + "alldownload/Bell Tower.mp3")));
		assertTrue(player.play_set.isClickable());
	}
}
