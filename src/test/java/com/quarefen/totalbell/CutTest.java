/*
 * Drives the cutting flow end to end under Robolectric: the home screen's cut dialog and
 * CutChoiceActivity route each source to its list screen, the folder and device-music lists show,
 * play, delete and open entries, and MusicEditActivity writes the chosen range as a new MP3. Each
 * test starts from Host.setUp and TableProvider.install, builds files on emulated storage with
 * SavedFilesTest.saved or cutter, then reads results back through started intents, toasts, list
 * adapters, the media store and the bytes on disk. frames builds an input whose frame boundaries
 * are known, so a cut's expected bytes can be worked out by hand.
 */
package com.quarefen.totalbell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarefen.totalbell.cut.MusicEditActivity;
import com.quarefen.totalbell.cutchoice.CutChoiceActivity;
import com.quarefen.totalbell.cutchoice.downloadforcutActivity;
import com.quarefen.totalbell.cutchoice.localforcutActivity;
import com.quarefen.totalbell.recorder.Recorder;
import com.quarefen.totalbell.util.FileUtil;
import com.quarefen.totalbell.util.Middle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/** Choosing what to cut, the lists to choose from, and the cut itself. */
@RunWith(RobolectricTestRunner.class)
public class CutTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
		TableProvider.install();
	}

	/**
	 * Paths end in a slash, the form passed in the "downurl" extra and onto which tests append a
	 * file name and ".mp3".
	 */
	static String folder(String name) {
		return Middle.GetDownloadFolder() + name + "/";
	}

	/**
	 * Clicks the option, then takes and consumes the next intent started from the given activity;
	 * it is null if the click started nothing.
	 */
	static Intent click(Activity from, View option) {
		option.performClick();
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void theCutDialogCountsFilesAndRoutesEachChoice() throws Exception {
		// Two downloads and nothing recorded or cut, so the dialog's counts should read 2, 0 and
		// 0.
		SavedFilesTest.saved("alldownload", "One", 10);
		SavedFilesTest.saved("alldownload", "Two", 10);
		MainActivitys home = Host.startHome();
		home.findViewById(R.id.forcut).performClick();
		Dialog dialog = Host.dialogWith(R.id.myhavecut);
		assertEquals("(2)", ((TextView) dialog.findViewById(R.id.downloadsize)).getText().toString());
		assertEquals("(0)", ((TextView) dialog.findViewById(R.id.recordsize)).getText().toString());
		assertEquals("(0)", ((TextView) dialog.findViewById(R.id.cutsize)).getText().toString());
		// The record and cut folders are empty, so these choices only toast; the myhavecut view is
		// both how dialogWith finds the dialog and the cut-folder option.
		dialog.findViewById(R.id.choice_record).performClick();
		assertEquals(home.getString(R.string.norecorder), ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.myhavecut).performClick();
		assertEquals(home.getString(R.string.nohavecut), ShadowToast.getTextOfLatestToast());
		// The download choice starts the folder list with the download folder and pic set to 1,
		// the same extras aFolderListShowsLengthAndSizeOpensAndDeletes builds by hand.
		Intent downloads = click(home, dialog.findViewById(R.id.choice_download));
		assertEquals(downloadforcutActivity.class.getName(), downloads.getComponent().getClassName());
		assertEquals(folder("alldownload"), downloads.getStringExtra("downurl"));
		assertEquals(1, downloads.getIntExtra("pic", 0));
		// The dialog is opened again before the local choice is tried.
		home.findViewById(R.id.forcut).performClick();
		Intent local = click(home, Host.dialogWith(R.id.myhavecut).findViewById(R.id.choice_local));
		assertEquals(localforcutActivity.class.getName(), local.getComponent().getClassName());

		// CutChoiceActivity offers the same three sources as a screen; unlike the dialog, its
		// record choice starts a list for the recorder folder even though that folder is empty
		// here.
		CutChoiceActivity choice = Robolectric.buildActivity(CutChoiceActivity.class).setup().get();
		assertEquals(localforcutActivity.class.getName(),
				click(choice, choice.findViewById(R.id.choice_local)).getComponent().getClassName());
		assertEquals(folder("alldownload"), click(choice, choice.findViewById(R.id.choice_download)).getStringExtra("downurl"));
		assertEquals(folder("recorder"), click(choice, choice.findViewById(R.id.choice_record)).getStringExtra("downurl"));
	}

	@Test
	public void foldersThatCannotBeListedCountAsEmpty() throws Exception {
		// A plain file stands where each folder should be, so File.list gives null for it and
		// every count and choice must treat that as empty.
		for (String name : new String[] { "alldownload", "recorder", "cut" }) {
			FileUtil.createFile(Middle.GetDownloadFolder() + name, "not a folder");
		}
		MainActivitys home = Host.startHome();
		home.findViewById(R.id.forcut).performClick();
		nothingToChoose(home);
		// The older MainActivity offers the same cut dialog and must toast the same way.
		MainActivity legacy = LegacyHomeTest.legacyHome();
		legacy.findViewById(R.id.forcut).performClick();
		nothingToChoose(legacy);

		// MyRingtone toasts nodownload at start when the download folder cannot be listed.
		MyRingtone mine = Robolectric.buildActivity(MyRingtone.class).setup().get();
		assertEquals(mine.getString(R.string.nodownload), ShadowToast.getTextOfLatestToast());
		SavedFilesTest.waitForRows((ListView) mine.findViewById(R.id.ring), null);
		Recorder recorder = Robolectric.buildActivity(Recorder.class).setup().get();
		recorder.findViewById(R.id.recordfolder).performClick();
		assertEquals(recorder.getString(R.string.norecorder), ShadowToast.getTextOfLatestToast());
	}

	/** Each folder choice of the cut dialog on show says that its folder is empty. */
	static void nothingToChoose(Activity home) {
		Dialog dialog = Host.dialogWith(R.id.myhavecut);
		dialog.findViewById(R.id.choice_download).performClick();
		assertEquals(home.getString(R.string.nodownload), ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.choice_record).performClick();
		assertEquals(home.getString(R.string.norecorder), ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.myhavecut).performClick();
		assertEquals(home.getString(R.string.nohavecut), ShadowToast.getTextOfLatestToast());
		// Dismissing matters because dialogWith returns the first showing dialog that has the id,
		// so a leftover dialog would be found again for the next screen.
		dialog.dismiss();
	}

	static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The length that the device's player gives One (10 s) and Two (20 s). */
	static String length(String name) {
		// Matches the provider set in aFolderListShowsLengthAndSizeOpensAndDeletes: 10000 ms for
		// One's file and 20000 ms for any other.
		return Middle.FormatDuration(name.equals("One") ? 10 : 20);
	}

	@Test
	public void aFolderListShowsLengthAndSizeOpensAndDeletes() throws Exception {
		final String one = SavedFilesTest.saved("alldownload", "One", 3000);
		SavedFilesTest.saved("alldownload", "Two", 3000);
		// Each file gets its own length, so a row that kept another file's player data would show
		// the wrong time.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public MediaInfo get(DataSource source) {
				return new MediaInfo(source.equals(DataSource.toDataSource(one)) ? 10000 : 20000, 0);
			}
		});
		downloadforcutActivity list = Robolectric.buildActivity(downloadforcutActivity.class,
				new Intent().putExtra("downurl", folder("alldownload")).putExtra("pic", 1)).setup().get();
		assertEquals(list.getString(R.string.cutfordownload), rowText(list.getWindow().getDecorView(), R.id.foldertitle));
		ListView ring = (ListView) list.findViewById(R.id.ring);
		// Rows are built straight from the adapter; the first row's title decides which length to
		// expect, so the check doesn't rely on list order.
		View row = ring.getAdapter().getView(0, null, ring);
		String first = rowText(row, R.id.title);
		assertEquals(length(first), rowText(row, R.id.ring_length));
		assertEquals("2KB", rowText(row, R.id.ring_size));
		// Tapping position 1 starts ExistencePlay with both files' paths and the tapped position,
		// so playback can move through the whole folder.
		ring.performItemClick(null, 1, 1);
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(ExistencePlay.class.getName(), play.getComponent().getClassName());
		assertEquals(2, play.getStringArrayListExtra("music_url").size());
		assertEquals(1, play.getIntExtra("position", -1));

		// The row left after a delete shows its own file's length, not the deleted one's.
		ring.getOnItemLongClickListener().onItemLongClick(ring, null, 0, 0);
		// The long press opens a confirmation; its ok button deletes row 0's file and drops it
		// from the adapter.
		Host.dialogWith(R.id.btn_ok).findViewById(R.id.btn_ok).performClick();
		assertFalse(new File(folder("alldownload") + first + ".mp3").exists());
		assertEquals(1, ring.getAdapter().getCount());
		// Passing the old row as the convert view checks that a reused row is refilled with the
		// remaining file's title and length.
		row = ring.getAdapter().getView(0, row, ring);
		String left = rowText(row, R.id.title);
		assertFalse(left.equals(first));
		assertEquals(length(left), rowText(row, R.id.ring_length));
		// Emptying the folder makes the next list toast nodownload and finish at once.
		new File(folder("alldownload") + left + ".mp3").delete();

		list = Robolectric.buildActivity(downloadforcutActivity.class,
				new Intent().putExtra("downurl", folder("alldownload")).putExtra("pic", 1)).setup().get();
		assertEquals(list.getString(R.string.nodownload), ShadowToast.getTextOfLatestToast());
		assertTrue(list.isFinishing());
	}

	@Test
	public void theDevicesMusicIsListedAndOpensTheCutter() throws Exception {
		// With no audio in the media store, the device list toasts nolocal and finishes.
		localforcutActivity none = Robolectric.buildActivity(localforcutActivity.class).setup().get();
		assertEquals(none.getString(R.string.nolocal), ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());

		ContentValues song = new ContentValues();
		song.put(MediaStore.Audio.Media.TITLE, "Morning");
		song.put(MediaStore.Audio.Media.DATA, "/music/morning.mp3");
		// One audio row with a title and a data path is enough for the list to show it.
		none.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
		localforcutActivity local = Robolectric.buildActivity(localforcutActivity.class).setup().get();
		ListView ring = (ListView) local.findViewById(R.id.ring);
		// Adapter items are maps that hold the title under "ItemText".
		assertEquals("Morning", ((Map<?, ?>) ring.getAdapter().getItem(0)).get("ItemText"));
		ring.performItemClick(null, 0, 0);
		Intent cut = shadowOf(local).getNextStartedActivity();
		assertEquals(MusicEditActivity.class.getName(), cut.getComponent().getClassName());
		// The cutter gets the media title as "name" and its path as "filename", the same extras
		// cutter() sends.
		assertEquals("Morning", cut.getStringExtra("name"));
		assertEquals("/music/morning.mp3", cut.getStringExtra("filename"));
	}

	/** An MP3 of frames, 144 bytes and 36 ms each (32 kbps, 32 kHz), each frame's fifth byte its number. */
	static byte[] frames(int count) {
		// Frame i takes bytes i*144 to i*144+143; only the first five are set and the rest stay
		// zero, so frames(3) is 432 bytes with frame 2 starting at 288.
		byte[] data = new byte[144 * count];
		for (int i = 0; i < count; i++) {
			data[i * 144] = (byte) 0xFF;
			data[i * 144 + 1] = (byte) 0xFB;
			data[i * 144 + 2] = (byte) 0x18;
			data[i * 144 + 3] = (byte) 0xC4;
			// The number byte makes every frame distinct, so a cut that took the wrong frames
			// fails the byte comparison.
			data[i * 144 + 4] = (byte) i;
		}
		return data;
	}

	static MusicEditActivity cutter(String name, byte[] data) throws Exception {
		// The source goes in the download folder, which is created if needed.
		File file = new File(FileUtil.createFolders(folder("alldownload")) + name + ".mp3");
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		// The extras match what the device-music list sends to the cutter.
		return Robolectric.buildActivity(MusicEditActivity.class,
				new Intent().putExtra("name", name).putExtra("filename", file.getPath())).setup().get();
	}

	@Test
	public void aCutHoldsTheFramesOfTheRangeAndShowsInTheCutTab() throws Exception {
		// 100 frames of 36 ms give 3600 ms, the end bar's maximum.
		byte[] data = frames(100);
		MusicEditActivity edit = cutter("Tune", data);
		assertEquals("Tune", rowText(edit.getWindow().getDecorView(), R.id.cuttitle));
		SeekBar start = (SeekBar) edit.findViewById(R.id.cutstart);
		SeekBar end = (SeekBar) edit.findViewById(R.id.cutend);
		assertEquals(3600, end.getMax());
		end.setProgress(2000);
		// The start can't pass the end: 2500 is pulled back to the end's 2000.
		start.setProgress(2500);
		assertEquals(2000, start.getProgress());
		start.setProgress(1000);
		// 1000 ms shows as one second in the start label.
		assertEquals(Middle.FormatDuration(1), rowText(edit.getWindow().getDecorView(), R.id.starttime));
		edit.findViewById(R.id.cutpreview).performClick();
		SavedFilesTest.waitForPlaying(edit.getIntent().getStringExtra("filename"));
		edit.findViewById(R.id.cutsave).performClick();
		// The saved name joins the title with the start and end in whole seconds, so 1000 to 2000
		// ms gives Tune_1-2.
		assertEquals(edit.getString(R.string.cutsaved) + "Tune_1-2", ShadowToast.getTextOfLatestToast());

		// frames 28 to 54 start at or after 1000 ms and end by 2000 ms
		File piece = new File(folder("cut") + "Tune_1-2.mp3");
		// Frame 27 starts at 972 ms and frame 55 ends at 2016 ms, so the copy runs from frame 28
		// (starting at 1008 ms) through frame 54 (ending at 1980 ms), which is bytes 4032 to 7919.
		assertArrayEquals(Arrays.copyOfRange(data, 28 * 144, 55 * 144), Files.readAllBytes(piece.toPath()));
		// The saved piece is also entered in the media store under its name, with its path as the
		// data column.
		Cursor row = edit.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { "_data" }, "title=?", new String[] { "Tune_1-2" }, null);
		assertTrue(row.moveToFirst());
		assertEquals(piece.getPath(), row.getString(0));

		MyRingtone mine = Robolectric.buildActivity(MyRingtone.class).setup().get();
		// The cu tab of MyRingtone lists the cut folder, where the new piece must appear.
		mine.findViewById(R.id.cu).performClick();
		SavedFilesTest.waitForRows((ListView) mine.findViewById(R.id.ring), "Tune_1-2");
	}

	@Test
	public void theWholeRangeKeepsEveryFrameAndAFileThatIsNotMp3IsRefused() throws Exception {
		byte[] data = frames(10);
		// With neither bar moved, the save spans all 360 ms of the 10 frames, is named 0-0 and
		// holds every byte.
		cutter("Short", data).findViewById(R.id.cutsave).performClick();
		assertArrayEquals(data, Files.readAllBytes(new File(folder("cut") + "Short_0-0.mp3").toPath()));

		MusicEditActivity edit = cutter("Text", "not a sound".getBytes("utf-8"));
		// A file with no frames gives an end maximum of 0.
		assertEquals(0, ((SeekBar) edit.findViewById(R.id.cutend)).getMax());
		edit.findViewById(R.id.cutsave).performClick();
		assertEquals(edit.getString(R.string.cutfail), ShadowToast.getTextOfLatestToast());
		// The refused save writes nothing: the cut folder still holds only the earlier piece.
		assertEquals(Arrays.asList("Short_0-0.mp3"), Arrays.asList(new File(folder("cut")).list()));
	}
}
