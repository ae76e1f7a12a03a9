/*
 * Exercises the home screen MainActivitys, started through Host.startHome: its two paged site
 * cards and arrows, a page rebuilt from its arguments alone, the suggest-a-site and quit uploads,
 * the update offer, and the more-apps web page with its JavaScript bridge. Network results are
 * checked on the test server through Host.server switches and the files it writes under
 * Host.uploads. Host.waitFor and Host.next run the main looper until background work shows up.
 * Pages are found by the "page" argument that each fragment carries.
 */
package com.quarefen.totalbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarefen.totalbell.frament.CalendarFragments;
import com.quarefen.totalbell.util.FileUtil;
import com.quarefen.totalbell.util.Middle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The home screen, its pages and what it sends and gets. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	static View page(MainActivitys home, int number) {
		return pageFragment(home, number).getView();
	}

	/**
	 * Searches the added fragments for the one whose "page" argument equals number, and gives null
	 * if there is none.
	 */
	static Fragment pageFragment(MainActivitys home, int number) {
		for (Fragment page : home.getFragmentManager().getFragments()) {
			if (page.getArguments().getInt("page") == number) {
				return page;
			}
		}
		return null;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void pagesArrowsAndTheBrowserButton() throws Exception {
		MainActivitys home = Host.startHome();
		// The tip dialog is found by its ok button.
		assertNotNull(Host.dialogWith(R.id.btn_ok)); // the first run's tip
		assertEquals("  1.0", text(home.getWindow().getDecorView(), R.id.vis));
		assertTrue(home.findViewById(R.id.viewpager).getHeight() > 0); // the banner with no ad takes no room
		View first = page(home, 0);
		String firstName = text(first, R.id.webname);
		assertEquals("No.1", text(first, R.id.webresponse));
		assertEquals("No.2", text(page(home, 1), R.id.webresponse));
		View left = home.findViewById(R.id.left);
		View right = home.findViewById(R.id.right);
		// On the first page only the right arrow shows; moving to page 1, the last, swaps the
		// arrows, and going back restores both the arrows and page 0's content.
		assertEquals(View.GONE, left.getVisibility());
		right.performClick();
		assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.GONE, right.getVisibility());
		left.performClick();
		assertEquals(0, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals(View.GONE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals(firstName, text(page(home, 0), R.id.webname));

		// A page that the system brings back after the process died has its arguments alone.
		CalendarFragments.mcontext = null;
		CalendarFragments.totalsize = 0;
		// Fragment.instantiate builds the page from its class name and page 0's arguments, with
		// both statics already cleared, and commitNow adds it at once so its view can be checked
		// right away.
		Fragment restored = Fragment.instantiate(home, CalendarFragments.class.getName(), pageFragment(home, 0).getArguments());
		home.getFragmentManager().beginTransaction().add(restored, "restored").commitNow();
		// The restored page still sets the goodnet background, and its first button still opens
		// MusicFolderActivity.
		assertEquals(R.drawable.goodnet, shadowOf(restored.getView().findViewById(R.id.net).getBackground()).getCreatedFromResId());
		restored.getView().findViewById(R.id.buone).performClick();
		assertEquals(MusicFolderActivity.class.getName(), Host.next(home).getComponent().getClassName());

		// butwo starts a VIEW intent for the page's weburl, compared against the text read from
		// the first page before paging.
		page(home, 0).findViewById(R.id.butwo).performClick();
		Intent browser = Host.next(home);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(text(first, R.id.weburl), browser.getDataString());
	}

	@Test
	public void aSuggestedSiteIsUploadedAndShortTextRefused() throws Exception {
		MainActivitys home = Host.startHome();
		home.findViewById(R.id.sendweb).performClick();
		// The suggest dialog is found by its text field.
		Dialog dialog = Host.dialogWith(R.id.gold_edit);
		((EditText) dialog.findViewById(R.id.gold_edit)).setText("ab.com");
		// A short entry gets a toast, and the dialog stays open for another try.
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals("Please enter a website URL", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.gold_edit)).setText("http://more.example/tones");
		dialog.findViewById(R.id.btn_ok).performClick();
		// The server files each suggestion under the app's package name plus ".website"; the wait
		// ends when exactly one file is there.
		final File folder = new File(Host.uploads, home.getPackageName() + ".website");
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return folder.list() != null && folder.list().length == 1;
			}
		});
		assertEquals("http://more.example/tones", FileUtil.readTxt(folder.listFiles()[0].getPath(), "utf-8"));
	}

	@Test
	public void quitUploadsTheDownloadLogThenRatesOrQuits() throws Exception {
		MainActivitys home = Host.startHome();
		// A download log waits at the upload path to be sent on quit.
		FileUtil.createFile(Middle.Getuploadpath(), "phonemodel:x;downurl:y\n");
		Host.server.setDown("localhost", true); // a refused upload keeps the log for the next quit
		// With localhost refusing, the first back press tries the upload and fails; uploaded()
		// lets that finish before the log's survival is checked.
		home.onBackPressed();
		uploaded();
		assertTrue(new File(Middle.Getuploadpath()).exists());
		Host.server.setDown("localhost", false);
		// On the second press, with the server up, the wait runs until the log reaches the server
		// as uploadtag.xml and the Getupdatebasepath file is gone.
		home.onBackPressed();
		final File log = new File(Host.uploads, home.getPackageName() + ".ringtone/uploadtag.xml");
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return log.exists() && !new File(Middle.Getupdatebasepath()).exists();
			}
		});
		assertEquals("phonemodel:x;downurl:y\n", FileUtil.readTxt(log.getPath(), "utf-8"));
		Dialog quit = Host.dialogWith(R.id.btn_cancel);
		assertEquals(home.getString(R.string.txt_rate), text(quit.getWindow().getDecorView(), R.id.title));
		assertEquals(home.getString(R.string.btn_rate), text(quit.getWindow().getDecorView(), R.id.btn_cancel));
		// The rate button ends the process, stores showgoogle as false and opens this app's store
		// page.
		assertTrue(Host.exits(quit.findViewById(R.id.btn_cancel)));
		assertFalse(home.getSharedPreferences("if_forfirst", Context.MODE_PRIVATE).getBoolean("showgoogle", true));
		assertEquals("market://details?id=com.quarefen.totalbell", Host.next(home).getDataString());

		// With showgoogle false, a new home's quit dialog only asks whether to quit, and its ok
		// button exits.
		home = Host.startHome(); // rated: a plain quit from now on
		home.onBackPressed();
		// Idling the main looper first lets a dialog queued on it appear before the latest dialog
		// is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		quit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.txt_quit_body), text(quit.getWindow().getDecorView(), R.id.title));
		assertTrue(Host.exits(quit.findViewById(R.id.btn_ok)));
		assertTrue(home.isFinishing());
	}

	/** Waits until the uploads started so far are through. */
	static void uploaded() throws Exception {
		// SERIAL_EXECUTOR runs one task at a time in submission order, so this countdown only
		// happens after every AsyncTask queued on it earlier; the wait fails after 20 seconds.
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		assertTrue(done.await(20, TimeUnit.SECONDS));
	}

	/** The home screen once its update check is through. */
	static MainActivitys homeAfterUpdateCheck() throws Exception {
		final MainActivitys home = Host.startHome();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// vis_net being set marks the check as done; the idle that follows lets any
				// resulting dialog show.
				return home.vis_net != null;
			}
		});
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return home;
	}

	@Test
	public void aNewerVersionIsOfferedUntilCancelled() throws Exception {
		// The server reports 2.0, and the offer text ends with 1.0, the version the home screen
		// shows.
		Host.server.setVersion("2.0");
		MainActivitys home = homeAfterUpdateCheck();
		Dialog update = Host.dialogWith(R.id.vist);
		assertEquals(home.getString(R.string.toupdateone) + "1.0", text(update.getWindow().getDecorView(), R.id.vist));
		update.findViewById(R.id.btn_cancel).performClick();
		assertFalse(update.isShowing());
		// After a cancel, the next start with the same server version shows no offer.
		homeAfterUpdateCheck();
		assertNull(Host.dialogWith(R.id.vist));

		// A lower server version brings no offer.
		Host.server.setVersion("0.9");
		homeAfterUpdateCheck();
		assertNull(Host.dialogWith(R.id.vist));

		// A version higher than the cancelled one is offered again, and ok opens the Play store
		// listing.
		Host.server.setVersion("3.0");
		home = homeAfterUpdateCheck();
		Host.dialogWith(R.id.vist).findViewById(R.id.btn_ok).performClick();
		assertTrue(Host.next(home).getDataString().startsWith("https://play.google.com/store/apps/details?id="));
	}

	@Test
	public void moreAppsShowsTheUnzippedPageAndAnswersItsBridge() throws Exception {
		MainActivitys home = Host.startHome();
		home.findViewById(R.id.getmore).performClick();
		// More apps opens RingtoneActivity on index1.html from the total_wallpaper folder under
		// the main folder.
		RingtoneActivity more = (RingtoneActivity) Host.open(Host.next(home));
		WebView web = (WebView) more.findViewById(R.id.webview_guid);
		assertEquals("file://" + Middle.GetMainfolder() + "total_wallpaper/index1.html", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		String own = "file://" + Middle.GetMainfolder() + "total_wallpaper/index2.html";
		// Pages inside that folder load in the WebView; any other address goes to a VIEW intent
		// and leaves the last loaded page unchanged.
		client.shouldOverrideUrlLoading(web, own);
		assertEquals(own, shadowOf(web).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(web, "http://elsewhere.example/"); // another site: the browser
		assertEquals(own, shadowOf(web).getLastLoadedUrl());
		assertEquals("http://elsewhere.example/", Host.next(more).getDataString());
		// The page's bridge is registered under the name Android.
		final RingtoneActivity.WebAppInterface bridge = (RingtoneActivity.WebAppInterface) shadowOf(web)
				.getJavascriptInterface("Android");
		// getInstall answers "0" for this app's own package and "1" for the other package here.
		assertEquals("0", bridge.getInstall(more.getPackageName()));
		assertEquals("1", bridge.getInstall("com.example.wallpaper"));
		// Clicking this app's own entry starts GuidActivity.
		bridge.JSOnClick(more.getPackageName());
		assertEquals(GuidActivity.class.getName(), Host.next(more).getComponent().getClassName());
		// The offer dialog for the other package appears only after the main looper is idled, and
		// its positive button opens that package's store page.
		Thread page = new Thread(new Runnable() { // the page's own thread
			public void run() {
				bridge.JSOnClick("com.example.wallpaper");
			}
		});
		page.start();
		page.join();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Dialog offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.app.AlertDialog) offer).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("market://details?id=com.example.wallpaper", Host.next(more).getDataString());
		// JSOnClose finishes the activity.
		bridge.JSOnClose();
		assertTrue(more.isFinishing());

		// Without the unzipped folder, the page loads index1.html from the server's address
		// instead.
		FileUtil.delFolder(Middle.GetMainfolder() + "total_wallpaper");
		more = Robolectric.buildActivity(RingtoneActivity.class).setup().get();
		assertEquals("http://ringtones.example:8080/s//total_wallpaper/index1.html",
				shadowOf((WebView) more.findViewById(R.id.webview_guid)).getLastLoadedUrl());
	}
}
