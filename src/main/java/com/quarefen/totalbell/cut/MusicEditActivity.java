package com.quarefen.totalbell.cut;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarefen.totalbell.BaseActivity;
import com.quarefen.totalbell.R;
import com.quarefen.totalbell.RingPlayer;
import com.quarefen.totalbell.util.FileUtil;
import com.quarefen.totalbell.util.Middle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a piece out of the MP3 file in the "filename" extra: the user picks its start and end,
 * may hear it from the start, and saves it into the cut folder under a name made from "name".
 */
public class MusicEditActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
	/** Bit rates in kbps by [MPEG-1 or not][layer 1 to 3][index]. */
	private static final int[][][] BITRATES = {
			{ { 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },
					{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 },
					{ 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 } },
			{ { 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 },
					{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 },
					{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } } };
	/** Sample rates by version bits (2.5, reserved, 2, 1) and index. */
	private static final int[][] SAMPLERATES = { { 11025, 12000, 8000 }, null, { 22050, 24000, 16000 },
			{ 44100, 48000, 32000 } };

	TextView cuttitle, starttime, endtime;
	SeekBar cutstart, cutend;
	Button cutpreview, cutsave;
	String name;
	String filename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.musicedit);
		Bundle bundle = getIntent().getExtras();
		name = bundle.getString("name");
		filename = bundle.getString("filename");
		cuttitle = (TextView) findViewById(R.id.cuttitle);
		cuttitle.setText(name);
		starttime = (TextView) findViewById(R.id.starttime);
		endtime = (TextView) findViewById(R.id.endtime);
		cutstart = (SeekBar) findViewById(R.id.cutstart);
		cutend = (SeekBar) findViewById(R.id.cutend);
		// Both bars run over the track's length in milliseconds; a file that is not MP3 has none.
		int duration = (int) Math.max(0, getDuration(new File(filename)));
		cutstart.setMax(duration);
		cutend.setMax(duration);
		cutend.setProgress(duration);
		cutstart.setOnSeekBarChangeListener(this);
		cutend.setOnSeekBarChangeListener(this);
		showTimes();
		cutpreview = (Button) findViewById(R.id.cutpreview);
		cutpreview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RingPlayer.getShareRingPlayer().onlinePaly(filename, cutstart.getProgress() / 1000f);
			}
		});
		cutsave = (Button) findViewById(R.id.cutsave);
		cutsave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		RingPlayer.getShareRingPlayer().stopPlayback();
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The start never passes the end, nor the end the start.
		if (seekBar == cutstart && progress > cutend.getProgress()) {
			cutstart.setProgress(cutend.getProgress());
		} else if (seekBar == cutend && progress < cutstart.getProgress()) {
			cutend.setProgress(cutstart.getProgress());
		}
		showTimes();
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private void showTimes() {
		starttime.setText(Middle.FormatDuration(cutstart.getProgress() / 1000));
		endtime.setText(Middle.FormatDuration(cutend.getProgress() / 1000));
	}

	private void save() {
		int start = cutstart.getProgress();
		int end = cutend.getProgress();
		String cutname = name + "_" + start / 1000 + "-" + end / 1000;
		File out = new File(FileUtil.createFolders(Middle.GetDownloadFolder() + Middle.Cut) + cutname + ".mp3");
		if (cut(new File(filename), out, start, end) > 0) {
			new MyContentProvider(this).insert_audio_meta(new Mp3Info(cutname, out.getPath()));
			Toast.makeText(this, getString(R.string.cutsaved) + cutname, Toast.LENGTH_SHORT).show();
		} else {
			out.delete();
			Toast.makeText(this, R.string.cutfail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The length of an MP3 file in milliseconds, rounded up, or -1 when it is not one.
	 */
	static long getDuration(File file) {
		try {
			List<long[]> frames = readFrames(readAll(file));
			return frames.isEmpty() ? -1 : (frames.get(frames.size() - 1)[3] + 999) / 1000;
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * Copies the whole frames that lie between startMs and endMs into out and returns how many;
	 * 0 for a file that is not MP3 or a range that holds no frame.
	 */
	static int cut(File in, File out, long startMs, long endMs) {
		int count = 0;
		try {
			byte[] data = readAll(in);
			OutputStream os = new FileOutputStream(out);
			try {
				for (long[] frame : readFrames(data)) {
					if (frame[2] >= startMs * 1000 && frame[3] <= endMs * 1000) {
						os.write(data, (int) frame[0], (int) frame[1]);
						count++;
					}
				}
			} finally {
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		return count;
	}

	private static byte[] readAll(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int len = in.read(data, read, data.length - read);
				if (len == -1) {
					break;
				}
				read += len;
			}
			return data;
		} finally {
			in.close();
		}
	}

	/**
	 * The MPEG audio frames of data, each as {offset, length, start, end}, times in microseconds.
	 * An ID3v2 tag at the front is skipped; the frames end where a header breaks off, so a tag at
	 * the back or a cut-off last frame is left out. The first frame counts only when another
	 * frame or the end of the data follows it.
	 */
	private static List<long[]> readFrames(byte[] data) {
		List<long[]> frames = new ArrayList<long[]>();
		int pos = 0;
		if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
			pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
			if ((data[5] & 0x10) != 0) {
				pos += 10;
			}
		}
		long time = 0;
		while (pos < data.length) {
			int[] header = frameHeader(data, pos);
			if (frames.isEmpty()) {
				boolean next = header != null
						&& (pos + header[0] == data.length || frameHeader(data, pos + header[0]) != null);
				if (!next) {
					pos++;
					continue;
				}
			} else if (header == null) {
				break;
			}
			long end = time + header[1] * 1000000L / header[2];
			frames.add(new long[] { pos, header[0], time, end });
			time = end;
			pos += header[0];
		}
		return frames;
	}

	/**
	 * {length in bytes, samples, sample rate} of the frame whose header starts at pos, or null when
	 * none does or the frame runs past the end.
	 */
	private static int[] frameHeader(byte[] data, int pos) {
		if (pos + 4 > data.length || (data[pos] & 0xff) != 0xff || (data[pos + 1] & 0xe0) != 0xe0) {
			return null;
		}
		int version = (data[pos + 1] >> 3) & 3;
		int layer = 4 - ((data[pos + 1] >> 1) & 3);
		int bitrateIndex = (data[pos + 2] >> 4) & 0xf;
		int rateIndex = (data[pos + 2] >> 2) & 3;
		int padding = (data[pos + 2] >> 1) & 1;
		if (version == 1 || layer == 4 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
			return null;
		}
		int bitrate = BITRATES[version == 3 ? 0 : 1][layer - 1][bitrateIndex] * 1000;
		int rate = SAMPLERATES[version][rateIndex];
		int samples = layer == 1 ? 384 : (layer == 3 && version != 3 ? 576 : 1152);
		int length = layer == 1 ? (12 * bitrate / rate + padding) * 4 : samples / 8 * bitrate / rate + padding;
		if (pos + length > data.length) {
			return null;
		}
		return new int[] { length, samples, rate };
	}
}
