/*
 * Checks the older MainActivity, started as legacyHome builds it from intent extras: one main
 * entry plus two more entries, each with a cached image file. Slots are looked up by id name and
 * tapped. A tap opens a choice dialog whose options start MusicFolderActivity or the browser,
 * shows a toast, or does nothing, and a Chinese locale changes what the first slot and the
 * placeholders do. The same file covers FeedbackActivity's upload, ExitPage and ExitPageForFindme.
 */
package com.quarefen.totalbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarefen.totalbell.util.FileUtil;
import com.quarefen.totalbell.util.Middle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The legacy home screen, its pages and its browser choice. */
@RunWith(RobolectricTestRunner.class)
public class LegacyHomeTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/**
	 * Gives a mutable ArrayList, the type putStringArrayListExtra takes.
	 */
	static ArrayList<String> list(String... items) {
		return new ArrayList<String>(Arrays.asList(items));
	}

	/** MainActivity as GuidActivity's main_* fields would start it, with two entries and their cached images. */
	static MainActivity legacyHome() throws Exception {
		// The images are named after main_url and the moreurl entries, so every filled slot finds
		// a cached 4x4 PNG.
		for (String url : new String[] { "hot", "bell", "tone" }) {
			FileOutputStream out = new FileOutputStream(FileUtil.createFolders(Middle.GetmianCollect()) + url + ".png");
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		Intent intent = new Intent().putExtra("main_name", "Hot").putExtra("main_url", "hot")
				.putExtra("main_weburl", "http://hot.example/").putExtra("main_ringtonename", "HotTones")
				.putStringArrayListExtra("morename", list("Bell", "Tone"))
				.putStringArrayListExtra("moreurl", list("bell", "tone"))
				.putStringArrayListExtra("weburls", list("http://bell.example/", "http://tone.example/"))
				.putStringArrayListExtra("ringtonename", list("BellHouse", "ToneYard"));
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static View slot(Activity home, String name) {
		// Slot ids are looked up by name at run time, so tests can pick a slot by string.
		return home.findViewById(home.getResources().getIdentifier(name, "id", home.getPackageName()));
	}

	/** Taps a slot, then the choice dialog's option, and gives what that started. */
	static Intent choose(Activity home, String slot, int option, String title) throws Exception {
		slot(home, slot).performClick();
		// The choice dialog is found by its in-app option; its title shows the entry's ringtone
		// name, and picking either option must close it.
		Dialog choice = Host.dialogWith(R.id.benruanjian);
		assertEquals(title, ((TextView) choice.findViewById(R.id.wangzhang)).getText().toString());
		choice.findViewById(option).performClick();
		assertFalse(choice.isShowing());
		// Host.next waits for the started intent, running the main looper while it does.
		return Host.next(home);
	}

	@Test
	public void theSlotsOpenTheSiteInTheAppOrTheBrowser() throws Exception {
		MainActivity home = legacyHome();
		assertEquals("Hot", ((TextView) home.findViewById(R.id.hot_title)).getText().toString());
		// Filled slots show the cached bitmaps; mid3 has no third entry, so it shows the soon_e
		// placeholder.
		assertTrue(((ImageView) home.findViewById(R.id.main_hot)).getDrawable() instanceof BitmapDrawable);
		assertTrue(((ImageView) slot(home, "mid2")).getDrawable() instanceof BitmapDrawable);
		assertEquals(R.drawable.soon_e, shadowOf(((ImageView) slot(home, "mid3")).getDrawable()).getCreatedFromResId());
		assertNotNull(((TextView) home.findViewById(R.id.changeone)).getTypeface());

		// mid2 belongs to the second more entry, Tone, whose in-app choice carries its folder and
		// ringtone names.
		Intent folder = choose(home, "mid2", R.id.benruanjian, "ToneYard");
		assertEquals(MusicFolderActivity.class.getName(), folder.getComponent().getClassName());
		assertEquals("Tone", folder.getStringExtra("foldername"));
		assertEquals("ToneYard", folder.getStringExtra("ringtonename"));
		// The hot slot's browser choice opens main_weburl.
		Intent browser = choose(home, "hotimg", R.id.liulangqi, "HotTones");
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://hot.example/", browser.getDataString());

		// Outside China, mid1 only toasts, and the empty mid3 opens no dialog and starts nothing.
		slot(home, "mid1").performClick();
		assertEquals(home.getString(R.string.notsupportbaidu), ShadowToast.getTextOfLatestToast());
		slot(home, "mid3").performClick();
		assertNull(Host.dialogWith(R.id.benruanjian));
		assertNull(shadowOf(home).getNextStartedActivity());

		// getmore only toasts here, feedback opens FeedbackActivity, and back starts ExitPage
		// while finishing the home screen.
		home.findViewById(R.id.getmore).performClick();
		assertEquals(home.getString(R.string.wallpapercome), ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), Host.next(home).getComponent().getClassName());
		home.onBackPressed();
		assertEquals(ExitPage.class.getName(), Host.next(home).getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void inChinaTheFirstSlotOpensAndPlaceholdersAreChinese() throws Exception {
		MainActivity home = legacyHome();
		// Under zh-rCN, mid3 shows soon_c and mid1 opens the Bell entry's choice dialog instead of
		// toasting.
		assertEquals(R.drawable.soon_c, shadowOf(((ImageView) slot(home, "mid3")).getDrawable()).getCreatedFromResId());
		Intent browser = choose(home, "mid1", R.id.liulangqi, "BellHouse");
		assertEquals("http://bell.example/", browser.getDataString());
	}

	@Test
	public void feedbackIsUploadedAndEmptyTextRefused() throws Exception {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Sending with the text field empty toasts nofeedback.
		feedback.findViewById(R.id.feedback_send).performClick();
		assertEquals(feedback.getString(R.string.nofeedback), ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedback_txt)).setText("More cats, please");
		feedback.findViewById(R.id.feedback_send).performClick();
		assertEquals(feedback.getString(R.string.feedbacksent), ShadowToast.getTextOfLatestToast());
		// The server stores each message under the package name plus ".feedback"; the wait ends at
		// one file, whose text must match.
		final File folder = new File(Host.uploads, feedback.getPackageName() + ".feedback");
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return folder.list() != null && folder.list().length == 1;
			}
		});
		assertEquals("More cats, please", FileUtil.readTxt(folder.listFiles()[0].getPath(), "utf-8"));
	}

	@Test
	public void theExitPageClosesOnNoFillAndThePromoPageOpensTheStoreOrReturns() throws Exception {
		ExitPage exit = Robolectric.buildActivity(ExitPage.class).setup().get();
		// ExitPage finishes by itself once the queued main-looper work runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(exit.isFinishing());

		ExitPageForFindme promo = Robolectric.buildActivity(ExitPageForFindme.class).setup().get();
		// The download button opens the store page and finishes the page.
		promo.findViewById(R.id.fordownload).performClick();
		assertEquals("market://details?id=com.findme.yeexm", shadowOf(promo).getNextStartedActivity().getDataString());
		assertTrue(promo.isFinishing());
		// With activity checks on, starting an intent that no activity resolves throws, and the
		// page must still finish.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no store app on the device
		promo = Robolectric.buildActivity(ExitPageForFindme.class).setup().get();
		promo.findViewById(R.id.fordownload).performClick();
		assertTrue(promo.isFinishing());
		promo = Robolectric.buildActivity(ExitPageForFindme.class).setup().get();
		// Back sets result code 10001 and finishes.
		promo.onBackPressed();
		assertEquals(10001, shadowOf(promo).getResultCode());
		assertTrue(promo.isFinishing());
	}
}
