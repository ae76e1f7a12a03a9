/*
 * Drives the app's saved-file screens under Robolectric. Each test writes mp3 files of chosen
 * sizes under the download folder, then opens MyRingtone, ExistencePlay or Recorder and clicks
 * their views. It checks the lists, toasts and started intents, the files left on disk, and the
 * rows in the media and contacts tables. setUp runs Host.setUp and then installs TableProvider
 * before every test. The static helpers saved, player, set and media build the fixtures and read
 * back the results the tests share.
 */
package com.quarefen.totalbell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarefen.totalbell.cutchoice.downloadforcutActivity;
import com.quarefen.totalbell.recorder.Recorder;
import com.quarefen.totalbell.util.FileUtil;
import com.quarefen.totalbell.util.Middle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

/** The saved files, their player, setting one as a ringtone, and recording. */
@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest {
	/**
	 * The contacts provider from TableProvider.install. A test inserts a person here and later
	 * reads back the custom_ringtone the app wrote for them; the media-store provider is
	 * registered by the same call but not kept.
	 */
	TableProvider contacts;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// Each call makes new provider instances, so media and contact rows written in one test do
		// not carry into the next.
		contacts = TableProvider.install();
	}

	/**
	 * Returns the full path, for example <download folder>cut/Piece.mp3 for saved("cut", "Piece",
	 * 100); createFolders makes the folder first when it is missing.
	 */
	static String saved(String folder, String name, int size) throws Exception {
		String path = FileUtil.createFolders(Middle.GetDownloadFolder() + folder + "/") + name + ".mp3";
		// new char[size] is size NUL characters; replacing them gives a string of size 'x'
		// characters, so the file's length can be chosen (2048 later shows as "2KB").
		FileUtil.createFile(path, new String(new char[size]).replace('\0', 'x'));
		return path;
	}

	/** Waits until the list holds one row named first, or none when first is null. */
	static void waitForRows(final ListView ring, final String first) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// With first null, the condition is that the list has no adapter at all. Otherwise
				// the adapter must exist, hold exactly one row, and that row's "ItemText" must
				// equal first.
				return first == null ? ring.getAdapter() == null : ring.getAdapter() != null && ring.getAdapter().getCount() == 1
						&& first.equals(((Map<?, ?>) ring.getAdapter().getItem(0)).get("ItemText"));
			}
		});
	}

	@Test
	public void myRingtonesListsEachTabAndDeletesAndOpens() throws Exception {
		// One file in alldownload and one in cut let the tabs be told apart, since each tab shows
		// only its own folder's file.
		String bell = saved("alldownload", "Bell", 2048);
		saved("cut", "Piece", 100);
		MyRingtone mine = Robolectric.buildActivity(MyRingtone.class).setup().get();
		ListView ring = (ListView) mine.findViewById(R.id.ring);
		waitForRows(ring, "Bell");
		Map<?, ?> row = (Map<?, ?>) ring.getAdapter().getItem(0);
		// The row keys "lenght" and "time" hold the formatted duration and the size; a 2048-byte
		// file gives "2KB".
		assertEquals(Middle.FormatDuration(10), row.get("lenght"));
		assertEquals("2KB", row.get("time"));

		// With no recordings written, the re tab toasts norecorder and leaves the list with no
		// adapter rather than an empty one.
		mine.findViewById(R.id.re).performClick();
		assertEquals(mine.getString(R.string.norecorder), ShadowToast.getTextOfLatestToast());
		waitForRows(ring, null);
		mine.findViewById(R.id.cu).performClick();
		waitForRows(ring, "Piece");

		// dd returns to the downloads tab, which lists Bell again.
		mine.findViewById(R.id.dd).performClick();
		waitForRows(ring, "Bell");
		// A row click starts ExistencePlay with the row's path in "music_url" and its title in
		// "name".
		ring.performItemClick(null, 0, 0);
		Intent play = shadowOf(mine).getNextStartedActivity();
		assertEquals(ExistencePlay.class.getName(), play.getComponent().getClassName());
		assertEquals(Arrays.asList(bell), play.getStringArrayListExtra("music_url"));
		assertEquals("Bell", play.getStringExtra("name"));

		// A long click opens a confirm dialog; its OK button deletes the file and leaves the
		// adapter with zero rows.
		ring.getOnItemLongClickListener().onItemLongClick(ring, null, 0, 0);
		Host.dialogWith(R.id.btn_ok).findViewById(R.id.btn_ok).performClick();
		assertFalse(new File(bell).exists());
		assertEquals(0, ring.getAdapter().getCount());
	}

	/**
	 * Builds the intent ExistencePlay reads: full paths, names with ".mp3" removed (…/One.mp3
	 * gives "One"), and position 0. At least one path is needed, or names.get(0) throws.
	 */
	static ExistencePlay player(String... paths) {
		ArrayList<String> names = new ArrayList<String>();
		for (String path : paths) {
			names.add(new File(path).getName().replace(".mp3", ""));
		}
		Intent intent = new Intent().putStringArrayListExtra("music_url", new ArrayList<String>(Arrays.asList(paths)))
				.putStringArrayListExtra("music_name", names).putExtra("position", 0).putExtra("name", names.get(0));
		return Robolectric.buildActivity(ExistencePlay.class, intent).setup().get();
	}

	static void waitForPlaying(final String source) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.playing(source);
			}
		});
	}

	@Test
	public void aSavedFilePlaysPausesStepsAndIsDeleted() throws Exception {
		String one = saved("alldownload", "One", 500);
		String two = saved("alldownload", "Two", 500);
		ExistencePlay player = player(one, two);
		// No play click is made, so opening the player is what starts the first file.
		waitForPlaying(one);
		player.findViewById(R.id.pause).performClick();
		assertFalse(Host.playing(one));
		assertEquals(View.VISIBLE, player.findViewById(R.id.play).getVisibility());
		player.findViewById(R.id.next).performClick();
		waitForPlaying(two);
		assertEquals("Two", ((TextView) player.findViewById(R.id.playtitle)).getText().toString());
		// Next on the last file stays where it is and only toasts lastringtone.
		player.findViewById(R.id.next).performClick();
		assertEquals(player.getString(R.string.lastringtone), ShadowToast.getTextOfLatestToast());
		player.findViewById(R.id.prev).performClick();
		waitForPlaying(one);

		// A confirmed delete removes the file now playing and finishes the player.
		player.findViewById(R.id.play_delete).performClick();
		Host.dialogWith(R.id.btn_ok).findViewById(R.id.btn_ok).performClick();
		assertFalse(new File(one).exists());
		assertTrue(player.isFinishing());
	}

	/**
	 * Finds the media-store row whose _data is path, with columns _id, is_ringtone,
	 * is_notification and is_alarm in that order. It asserts that such a row exists and returns
	 * the cursor unclosed, positioned on that row.
	 */
	static Cursor media(Activity activity, String path) {
		Cursor row = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { "_id", "is_ringtone", "is_notification", "is_alarm" }, "_data=?", new String[] { path }, null);
		assertTrue(row.moveToFirst());
		return row;
	}

	/** Clicks the set dialog's option and gives the setting's value. */
	static Uri set(Activity activity, int option, String setting) {
		activity.findViewById(R.id.play_set).performClick();
		Dialog dialog = Host.dialogWith(option);
		dialog.findViewById(option).performClick();
		// Cancelled after the click so the set dialog does not stay open into the next call.
		dialog.cancel();
		String value = Settings.System.getString(activity.getContentResolver(), setting);
		// A setting the app never wrote gives null, which is passed on unparsed.
		return value == null ? null : Uri.parse(value);
	}

	@Test
	public void aFileIsSetAsRingtoneNotificationAlarmAndContactRingtone() throws Exception {
		String tone = saved("alldownload", "Tone", 1000);
		ExistencePlay player = player(tone);

		Uri phone = set(player, R.id.set_phone, Settings.System.RINGTONE);
		assertEquals(player.getString(R.string.set_phonesecuess), ShadowToast.getTextOfLatestToast());
		Cursor row = media(player, tone);
		// The ringtone setting's last path segment is the media row's _id, so the setting points
		// at this file's row.
		assertEquals(row.getLong(0), Long.parseLong(phone.getLastPathSegment()));
		assertEquals(1, row.getInt(1));
		Uri sms = set(player, R.id.set_sms, Settings.System.NOTIFICATION_SOUND);
		assertEquals(1, media(player, tone).getInt(2));
		Uri alarm = set(player, R.id.set_clock, Settings.System.ALARM_ALERT);
		row = media(player, tone);
		assertEquals(1, row.getInt(3));
		// Setting the alarm leaves is_ringtone at 0 on the row, even though this test set the file
		// as the phone ringtone first.
		assertEquals(0, row.getInt(1));
		assertEquals(row.getLong(0), Long.parseLong(alarm.getLastPathSegment()));
		// The notification and alarm settings end up as different URIs.
		assertTrue(!sms.equals(alarm));

		ContentValues person = new ContentValues();
		person.put("display_name", "Ann");
		Uri ann = contacts.insert(ContactsContract.Contacts.CONTENT_URI, person);
		set(player, R.id.set_people, Settings.System.RINGTONE);
		// set_people does not change a setting; it starts a contact pick for a result, and the
		// test answers that pick with Ann's URI.
		Intent pick = shadowOf(player).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		shadowOf(player).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ann));
		assertEquals(player.getString(R.string.set_contactsecuess), ShadowToast.getTextOfLatestToast());
		Cursor contact = contacts.query(ann, new String[] { "custom_ringtone" }, null, null, null);
		assertTrue(contact.moveToFirst());
		// Ann's custom_ringtone URI ends in the same _id as the file's media row.
		assertEquals(media(player, tone).getLong(0), Long.parseLong(Uri.parse(contact.getString(0)).getLastPathSegment()));
	}

	/**
	 * Gives the digit a clock view shows: its background's resource id minus R.drawable.time0, for
	 * example time1 gives 1. This holds only while time0 to time9 are consecutive ids.
	 */
	static int digit(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId() - R.drawable.time0;
	}

	@Test
	public void aTakeIsRecordedPlayedSavedAndAnUnsavedOneDeleted() throws Exception {
		Recorder recorder = Robolectric.buildActivity(Recorder.class).setup().get();
		recorder.findViewById(R.id.record).performClick();
		// Idling the main looper for 60 seconds moves the shown clock to 01:00.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertArrayEquals(new int[] { 0, 1, 0, 0 }, new int[] { digit(recorder, R.id.one), digit(recorder, R.id.two),
				digit(recorder, R.id.three), digit(recorder, R.id.four) }); // 01:00
		recorder.findViewById(R.id.record).performClick();
		// Stopping the take resets the minute digit to 0.
		assertEquals(0, digit(recorder, R.id.two));
		assertTrue(recorder.findViewById(R.id.save).isClickable());
		// path is where the take is kept. The test writes the file's bytes itself, since nothing
		// else fills it.
		String take = recorder.path;
		assertTrue(take.startsWith(Middle.GetDownloadFolder() + "recorder/"));
		FileUtil.createFile(take, "the microphone's bytes");
		recorder.findViewById(R.id.play).performClick();
		waitForPlaying(take);

		// Saving toasts besaved and opens downloadforcutActivity on the recorder folder; saving
		// the same take again only toasts notsavetwice.
		recorder.findViewById(R.id.save).performClick();
		assertEquals(recorder.getString(R.string.besaved), ShadowToast.getTextOfLatestToast());
		Intent list = shadowOf(recorder).getNextStartedActivity();
		assertEquals(downloadforcutActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(Middle.GetDownloadFolder() + "recorder/", list.getStringExtra("downurl"));
		recorder.findViewById(R.id.save).performClick();
		assertEquals(recorder.getString(R.string.notsavetwice), ShadowToast.getTextOfLatestToast());

		Thread.sleep(1000); // the next take's name holds the time to the second
		recorder.findViewById(R.id.record).performClick();
		String unsaved = recorder.path;
		FileUtil.createFile(unsaved, "more bytes");
		recorder.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // still recording
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, digit(recorder, R.id.four)); // the clock stopped with the take
		// Back while recording deletes the new, unsaved take, keeps the saved one, and finishes
		// the screen.
		assertFalse(new File(unsaved).exists());
		assertTrue(new File(take).exists());
		assertTrue(recorder.isFinishing());
	}
}
