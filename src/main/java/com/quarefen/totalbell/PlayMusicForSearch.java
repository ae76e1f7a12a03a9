/*
 * Plays, downloads and sets as ringtone one track picked from a list of search results, and lets
 * the user step to the previous or next result. The caller's extras supply the search-site
 * settings and the parallel track lists, and position selects the current track. When the track's
 * mp3 already sits in the alldownload folder it is played from there. Otherwise Threadforplay or
 * Threadfordownload fetches a page, pulls the file link out with a regular expression into
 * playurl, and then either streams it through the shared RingPlayer or hands it to downloadTask.
 * downloadTask fetches the file in three byte ranges. Worker threads reach the UI only through the
 * two Handlers, and back, pause, prev and next interrupt the threads held in bofang, xiazai and
 * xia.
 */
package com.quarefen.totalbell;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.quarefen.totalbell.RingPlayer.OnStateChangedListener;
import com.quarefen.totalbell.cut.MusicEditActivity;
import com.quarefen.totalbell.cutchoice.downloadforcutActivity;
import com.quarefen.totalbell.getnet.UrlGetDate;
import com.quarefen.totalbell.util.FileUtil;
import com.quarefen.totalbell.util.Middle;
import com.quarefen.totalbell.util.MyDefinition;
import com.quarefen.totalbell.util.RingtoneSetting;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayMusicForSearch extends BaseActivity implements OnClickListener, OnStateChangedListener {
	/**
	 * Search-site settings from the caller. The lookup threads read only entry 1 of each list,
	 * while search_refer is read at entry 0.
	 */
	List<String> search_url = new ArrayList<String>();
	List<String> search_sPArray = new ArrayList<String>();
	List<String> search_page = new ArrayList<String>();
	List<String> search_regular = new ArrayList<String>();
	List<String> search_cookie = new ArrayList<String>();
	List<String> search_refer = new ArrayList<String>();
	List<String> search_downadd = new ArrayList<String>();
	/**
	 * Parallel lists indexed by position: the music_url entry fills the "@" in the address
	 * template, and the music_name entry gives the title and the local file name.
	 */
	List<String> music_url = new ArrayList<String>();
	List<String> music_name = new ArrayList<String>();
	/**
	 * First capture of each regex match from the last lookup; only element 0 is used, and
	 * clearList empties it before every lookup.
	 */
	List<String> list_playurl = new ArrayList<String>();
	/**
	 * Null means the current track's link is not resolved yet. Prev and next reset it, and they
	 * set it to the local path when the file exists.
	 */
	public String playurl = null;
	ArrayList<HashMap<String, String>> playList = null;

	/**
	 * Codes sent through sendMessage to handler, which runs them on the main thread.
	 */
	public static final int LOAD_START = 1001;
	public static final int LOAD_FINISH = 1002;
	public static final int NO_NETWORK = 1003;
	public static final int PLAYVISIBLE = 1004;
	public static final int DIALOG = 1005;

	public ProgressBar progressBar;
	public TextView txtProgress;

	public TextView playtitle;
	public ImageButton play;
	public int position;
	public ImageButton pause;
	public ImageButton prev;
	public ImageButton next;
	RelativeLayout play_down;
	RelativeLayout play_set;
	RelativeLayout play_cut;
	VideoView moveimage;// 背景
	ProgressBar progress_horizontal_color;
	TextView Percentage;
	TextView to;
	Button canceldown;
	public String refer;

	String downurl;
	ImageButton dfolder;
	private ProgressDialog dDialog;
	private AlertDialog dlgs;
	Window localWindow;
	public String topname;
	Thread xia;
	Thread xiazai;
	Thread bofang;
	public Boolean forplay = true;
	
	/**
	 * Progress sink for downloadTask, which posts an empty message about once a second. The
	 * percentage is truncated, so 999,999 of 1,000,000 bytes shows 99% and only a full file
	 * reaches 100, which closes the dialog and enables set and cut.
	 */
	Handler handlers = new Handler() {
		@Override
		public void handleMessage(android.os.Message message) {
			int progress = Double.valueOf((downloadedSize * 1.0) / fileSize * 100).intValue();
			
			System.out.println("progress:" + progress);
			System.out.println("fileSize:" + fileSize);
			System.out.println("downloadedSize:" + downloadedSize);
			if (progress == 100) {
				play_down.setClickable(true);
				dlgs.cancel();
				dlgs.dismiss();
				
				play_set.setClickable(true);
				play_set.setBackgroundColor(getResources().getColor(R.color.juhongse));
				play_cut.setClickable(true);
				play_cut.setBackgroundColor(getResources().getColor(R.color.juhongse));
			} else {
				Percentage.setText(progress + "%");
				// Set here, on the main thread, where the DIALOG message has made the bar.
				progress_horizontal_color.setMax(fileSize);
				progress_horizontal_color.setProgress(downloadedSize);
				to.setText(Middle.FormatFileSize(downloadedSize) + "/" + Middle.FormatFileSize(fileSize));
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back stops the spinner, the lookup threads and the range download before finishing; the
		// key is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 退出

			System.gc();
			sendMessage(LOAD_FINISH);
			if (xiazai != null) {
				xiazai.interrupt();
			}
			if (xia != null) {
				xia.interrupt();
			}
			if (bofang != null) {
				bofang.interrupt();
			}

			play_down.setClickable(true);
			RingPlayer.getShareRingPlayer().clear();
			moveimage.setAnimation(null);
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Expects its extras to be present, since every list and the position come from
	 * getIntent().getExtras().
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playmusic);

		Bundle bundle = getIntent().getExtras();
		// extras里面获取数据
		search_url = bundle.getStringArrayList("search_url");
		search_sPArray = bundle.getStringArrayList("search_sPArray");
		search_page = bundle.getStringArrayList("search_page");
		search_regular = bundle.getStringArrayList("search_regular");
		search_cookie = bundle.getStringArrayList("search_cookie");
		search_refer = bundle.getStringArrayList("search_refer");
		search_downadd = bundle.getStringArrayList("search_downadd");

		music_url = bundle.getStringArrayList("search_music_url");
		music_name = bundle.getStringArrayList("search_music_name");
		topname = bundle.getString("musicname");
		position = bundle.getInt("position");
		System.out.println("Middle.getWebname():" + Middle.getWebname());
		// The referer is used only when search_refer entry 0, with "refer:" removed, reads "true";
		// otherwise refer stays null for the lookup.
		if (search_refer.get(0).replaceAll("refer:", "").equals("true")) {
			refer = bundle.getString("MusicList_url");
		}
		System.out.println("-----------------------------------" + position);
		moveimage = (VideoView) findViewById(R.id.moveimage);

		init();
		// Relaxes the main thread's StrictMode policy on API levels above 9, so disk or network
		// calls made on it are not flagged.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Set and cut work only on a downloaded file, so they are enabled only when the track's
		// mp3 is already in the download folder.
		try {
			if (new File(FileUtil.createFolders(Middle.GetDownloadFolder() + "alldownload/") + localFileName(position)
					+ ".mp3").exists()) {

				play_set.setClickable(true);
				play_set.setBackgroundColor(getResources().getColor(R.color.juhongse));
				play_cut.setClickable(true);
				play_cut.setBackgroundColor(getResources().getColor(R.color.juhongse));
			} else {
				play_set.setClickable(false);
				play_set.setBackgroundColor(getResources().getColor(R.color.huise));
				play_cut.setClickable(false);
				play_cut.setBackgroundColor(getResources().getColor(R.color.huise));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void play(int msec) {

		Uri uri = Uri.parse("android.resource://" + getResources().getResourcePackageName(R.raw.video_large) + "/"
				+ getResources().getResourceTypeName(R.raw.video_large) + "/"
				+ getResources().getResourceEntryName(R.raw.video_large));
		moveimage.setVideoURI(uri);
		moveimage.start();
		moveimage.seekTo(msec);
	}

	/**
	 * Fetches path through UrlGetDate.getReg with the regular expression and capture names sP,
	 * then keeps the links via getList.
	 */
	public void getplayneed(String path, String regular, String[] sP, String refer, String cookie) {
		playList = UrlGetDate.getReg(path, regular, sP, refer, cookie);
		getList(playList, sP);
	}

	/**
	 * Only sPArray[0] is read from each match, because the inner loop acts at iMap 0 alone. With
	 * {"ONE","TWO"}, the "TWO" values are ignored, and a match without "ONE" adds null.
	 */
	private void getList(ArrayList<HashMap<String, String>> mList, String[] sPArray) {
		for (int i = 0; i < mList.size(); i++) {
			HashMap<String, String> map = mList.get(i);
			for (int iMap = 0; iMap < sPArray.length; iMap++) {
				if (iMap == 0) {
					list_playurl.add(map.get(sPArray[iMap]));
				}
			}
		}
	}

	public void clearList() {
		if (playList != null)
			playList.clear();
		if (list_playurl != null)
			list_playurl.clear();
	}

	/**
	 * Replaces slashes and backslashes so the title stays one path element, for example "a/b\c"
	 * becomes "a_b_c".
	 */
	private String localFileName(int index) {
		String name = String.valueOf(music_name.get(index));
		return name.replace('/', '_').replace('\\', '_');
	}

	/**
	 * Looks up and wires the views. Pause starts hidden, so play is the only visible transport
	 * button at first.
	 */
	private void init() {
		dfolder = (ImageButton) findViewById(R.id.dfolder);
		dfolder.setOnClickListener(this);
		playtitle = (TextView) findViewById(R.id.playtitle);
		playtitle.setText(topname);
		play = (ImageButton) findViewById(R.id.play);
		play.setOnClickListener(this);
		pause = (ImageButton) findViewById(R.id.pause);
		pause.setVisibility(View.GONE);
		pause.setOnClickListener(this);
		prev = (ImageButton) findViewById(R.id.prev);
		prev.setOnClickListener(this);
		next = (ImageButton) findViewById(R.id.next);
		next.setOnClickListener(this);
		play_down = (RelativeLayout) findViewById(R.id.play_down);
		play_down.setOnClickListener(this);
		play_set = (RelativeLayout) findViewById(R.id.play_set);
		play_set.setOnClickListener(this);
		play_cut=(RelativeLayout) findViewById(R.id.play_cut);
		play_cut.setOnClickListener(this);
		
		progressBar = (ProgressBar) findViewById(R.id.img_progressbar);
		txtProgress = (TextView) findViewById(R.id.txt_progress);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A local copy plays at once. Otherwise any earlier lookup is interrupted before a new
		// Threadforplay starts, so only the newest one can reach its interruption check and play.
		case R.id.play:
			forplay = true;
			play.setVisibility(View.GONE);
			pause.setVisibility(View.VISIBLE);
			try {
				if (new File(FileUtil.createFolders(Middle.GetDownloadFolder() + "alldownload/") + localFileName(position)
						+ ".mp3").exists()) {
					playurl = FileUtil.createFolders(Middle.GetDownloadFolder() + "alldownload/") + localFileName(position)
							+ ".mp3";
					RingPlayer.getShareRingPlayer().onlinePaly(playurl, 0f);
				} else {
					if (bofang != null) {
						bofang.interrupt();
					}
					bofang = new Threadforplay();// 开启新线程
					bofang.start();

				}
			} catch (Exception e) {
				if (bofang != null) {
					bofang.interrupt();
				}
				e.printStackTrace();
			}

			break;
		case R.id.pause:
			pause.setVisibility(View.GONE);
			play.setVisibility(View.VISIBLE);
			if (bofang != null) {
				bofang.interrupt();
			}
			sendMessage(LOAD_FINISH);
			RingPlayer.getShareRingPlayer().pausePlayback();
			break;
		// Prev stops playback and pending lookups and clears playurl, so the next play resolves
		// the link for the new track. At index 0 it only shows a toast.
		case R.id.prev:
			forplay = true;
			playurl = null;
			play_down.setClickable(true);
			RingPlayer.getShareRingPlayer().pausePlayback();
			// A lookup still running for this track is stopped.
			stopLookups();
			if (position > 0) {
				pause.setVisibility(View.GONE);
				play.setVisibility(View.VISIBLE);
				position--;
				playtitle.setText(music_name.get(position));
				try {
					if (new File(FileUtil.createFolders(Middle.GetDownloadFolder() + "alldownload/")
							+ localFileName(position) + ".mp3").exists()) {

						play_set.setClickable(true);
						play_set.setBackgroundColor(getResources().getColor(R.color.juhongse));
						play_cut.setClickable(true);
						play_cut.setBackgroundColor(getResources().getColor(R.color.juhongse));
						playurl = FileUtil.createFolders(Middle.GetDownloadFolder() + "alldownload//") + localFileName(position)
								+ ".mp3";
					} else {
						play_set.setClickable(false);
						play_set.setBackgroundColor(getResources().getColor(R.color.huise));
						play_cut.setClickable(false);
						play_cut.setBackgroundColor(getResources().getColor(R.color.huise));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				play.setVisibility(View.VISIBLE);
				pause.setVisibility(View.GONE);
				Toast.makeText(this, R.string.firstringtone, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.next:
			forplay = true;
			playurl = null;
			play_down.setClickable(true);
			RingPlayer.getShareRingPlayer().pausePlayback();
			stopLookups();
			// The upper bound comes from music_url, while the title comes from music_name, so both
			// lists are expected to have the same length.
			if (position < music_url.size() - 1) {
				pause.setVisibility(View.GONE);
				play.setVisibility(View.VISIBLE);
				position++;
				playtitle.setText(music_name.get(position));
				try {
					if (new File(FileUtil.createFolders(Middle.GetDownloadFolder() + "alldownload/")
							+ localFileName(position) + ".mp3").exists()) {

						play_set.setClickable(true);
						play_set.setBackgroundColor(getResources().getColor(R.color.juhongse));
						play_cut.setClickable(true);
						play_cut.setBackgroundColor(getResources().getColor(R.color.juhongse));
						playurl = FileUtil.createFolders(Middle.GetDownloadFolder() + "alldownload//") + localFileName(position)
								+ ".mp3";
					} else {
						play_set.setClickable(false);
						play_set.setBackgroundColor(getResources().getColor(R.color.huise));
						play_cut.setClickable(false);
						play_cut.setBackgroundColor(getResources().getColor(R.color.huise));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				play.setVisibility(View.VISIBLE);
				pause.setVisibility(View.GONE);
				Toast.makeText(this, R.string.lastringtone, Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.play_set:
			showExitGameAlert();

			break;
			
			
			// Playback is stopped and the listener detached before the editor opens, so player
			// callbacks no longer reach this activity while it is in the background.
			case R.id.play_cut:
				pause.setVisibility(View.GONE);
				play.setVisibility(View.VISIBLE);
				RingPlayer.getShareRingPlayer().stopPlayback();
				RingPlayer.getShareRingPlayer().setOnStateChangedListener(null);
				Intent intent = new Intent(PlayMusicForSearch.this, MusicEditActivity.class);

				intent.putExtra("name", music_name.get(position));
				intent.putExtra("filename", Middle.GetDownloadFolder() + "alldownload/"
						+ localFileName(position) + ".mp3");
				startActivity(intent);
				
				break;
		// Opens the downloaded-files screen only when the download folder lists at least one file;
		// otherwise it shows a toast.
		case R.id.dfolder:
			

			try {
				downurl = FileUtil.createFolders(Middle.GetDownloadFolder() + "alldownload/");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			File folder = new File(downurl);

			File[] files = folder.listFiles();
			if (files == null) {
				files = new File[0]; // a folder that can't be listed counts as empty
			}
			System.out.println("files.length:" + files.length);
			if (files.length == 0) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.nodownload), Toast.LENGTH_SHORT)
						.show();
			} else {
				RingPlayer.getShareRingPlayer().stopPlayback();
				RingPlayer.getShareRingPlayer().setOnStateChangedListener(null);
				Intent intent2 = new Intent(PlayMusicForSearch.this, downloadforcutActivity.class);
				intent2.putExtra("downurl", downurl);
				intent2.putExtra("pic", 1);
				startActivity(intent2);
			}

			break;
		// When no local copy exists, the button is made unclickable so a second tap cannot start
		// another download. It becomes clickable again on finish, failure, cancel, a missing link
		// or no network.
		case R.id.play_down:

			forplay = false;
			try {
				if (new File(FileUtil.createFolders(Middle.GetDownloadFolder() + "alldownload/") + localFileName(position)
						+ ".mp3").exists()) {

					Toast.makeText(this, R.string.havedownloaded, Toast.LENGTH_SHORT).show();
				} else {
					play_down.setClickable(false);
					if (xiazai != null) {
						xiazai.interrupt();
					}
					xiazai = new Threadfordownload();
					xiazai.start();
				}
			} catch (Exception e) {
				if (xiazai != null) {
					xiazai.interrupt();
				}
				e.printStackTrace();
			}

			break;

		default:
			break;

		}

	}

	/**
	 * Resolves the link the same way Threadforplay does, then logs it, swaps the spinner for the
	 * progress dialog and starts a three-range downloadTask into the track's mp3 path.
	 */
	public class Threadfordownload extends Thread {
		public void run() {
			if (JudgeNetwork()) {
				sendMessage(LOAD_START);
				clearList();
				if (playurl == null) {

					System.out.println("position:" + position);
					// The capture count must be 1, 2 or 3. Any other number runs no lookup, leaves
					// list_playurl empty and so gives playurl null.
					if ((Integer.parseInt(search_sPArray.get(1))) == 1) {
						String[] sPArray = { "ONE" };
						// "@" in the address template is replaced with the current track's entry,
						// taken as it is.
						getplayneed(search_url.get(1).replace("@", music_url.get(position)), search_regular.get(1),
								sPArray, refer, search_cookie.get(1));
					} else if ((Integer.parseInt(search_sPArray.get(1))) == 2) {
						String[] sPArray = { "ONE", "TWO" };
						getplayneed(search_url.get(1).replace("@", music_url.get(position)), search_regular.get(1),
								sPArray, refer, search_cookie.get(1));
					} else if ((Integer.parseInt(search_sPArray.get(1))) == 3) {
						String[] sPArray = { "ONE", "TWO", "THREE" };
						getplayneed(search_url.get(1).replace("@", music_url.get(position)), search_regular.get(1),
								sPArray, refer, search_cookie.get(1));
					}

					// Left or moved to another track meanwhile: nothing is downloaded.
					if (isInterrupted()) {
						sendMessage(LOAD_FINISH);
						return;
					}
					// The download-address prefix has the text "null" removed, so a prefix of
					// "null" adds nothing and the captured link is used as it stands.
					if (list_playurl.size() != 0) {
						playurl = (search_downadd.get(1).replaceAll("null", ""))
								+ list_playurl.get(0);

					} else {
						sendMessage(LOAD_FINISH);
						playurl = null;
						sendMessage(PLAYVISIBLE);
					}
				}

				if (playurl != null) {
					savelog();
					sendMessage(LOAD_FINISH);
					try {
						// DIALOG is queued before the download starts, so the progress views exist
						// by the time handlers first updates them.
						sendMessage(DIALOG);

						try {
							xia = new downloadTask(playurl, 3,
									FileUtil.createFolders(Middle.GetDownloadFolder() + "alldownload/")
											+ localFileName(position) + ".mp3");
							xia.start();
						} catch (Exception e) {
							xia.interrupt();
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Nothing to download: the button can be tapped again.
					runOnUiThread(new Runnable() {
						public void run() {
							play_down.setClickable(true);
						}
					});
				}

			} else {
				sendMessage(NO_NETWORK);
			}
		}
	}

	/**
	 * Downloads one file in threadNum byte ranges, each fetched by its own FileDownloadThread, and
	 * reports the combined size through handlers.
	 */
	public class downloadTask extends Thread {
		private int threadNum = 3;// 定义下载的线程数目
		private int blockSize;// 每条线程下载的大小
		String fileName;// 下载保存的文件名
		String urlStr;// 下载的地址
		private int downloadSizeMore;
		String threadNo;

		public downloadTask(String urlStr, int threadNum, String fileName) {// 下载线程的构造方法
			this.urlStr = urlStr;
			this.threadNum = threadNum;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			FileDownloadThread[] fds = new FileDownloadThread[threadNum];// 根据线程数设置下载线程池
			try {
				System.out.println("urlStr" + urlStr);
				URL url = new URL(urlStr);
				URLConnection conn = url.openConnection();// 打开URL连接
				// A file that the server refuses or can't give ends the download here.
				if (((HttpURLConnection) conn).getResponseCode() / 100 != 2) {
					throw new IOException("no file at " + urlStr);
				}
				fileSize = conn.getContentLength();// 得到文件大小

				// Each thread gets fileSize / threadNum bytes, and range i ends at (i + 1) *
				// blockSize - 1. For 1,000,001 bytes and 3 threads blockSize is 333,333, so thread
				// 2 covers bytes 666,666 to 1,000,000, as the last one also takes the remainder.
				blockSize = (fileSize / threadNum);// 分割每条线程的下载大小
				downloadSizeMore = (fileSize % threadNum);// 取得“多出”的byte数
				// Cancelled while the length was read: no part is started.
				if (isInterrupted()) {
					throw new InterruptedException();
				}
				File file = new File(fileName);
				// Each FileDownloadThread gets the shared URL and file plus its first and last
				// byte offsets.
				for (int i = 0; i < threadNum; i++) {// 开启线程进行下载
					FileDownloadThread fdt = new FileDownloadThread(url, file, blockSize * i,
							(i + 1) * blockSize - 1 + (i == threadNum - 1 ? downloadSizeMore : 0));
					fdt.setName("Thread" + i);
					fdt.start();
					fds[i] = fdt;
				}
				boolean finished = false;
				// downloadedSize is rebuilt from zero on each round, so handlers always sees the
				// sum across all ranges. The loop ends only when every range reports finished.
				while (!finished) {// 循环判断所有线程是否完成下载
					downloadedSize = 0;
					finished = true;
					for (int i = 0; i < fds.length; i++) {
						downloadedSize += fds[i].getDownloadSize();
						if (!fds[i].isFinished()) {
							finished = false;
						}
					}
					handlers.sendEmptyMessage(0);
					// An interrupt from the back key or the cancel button makes sleep throw. The
					// exception falls to the catch, which stops polling and the range downloads.
					sleep(1000);
				}
			} catch (Exception e) {
				// All started ranges are stopped on any failure or interrupt. Entries not yet
				// created are null and skipped.
				for (int i = 0; i < fds.length; i++) {
					if (fds[i] != null) {
						fds[i].interrupt();
					}
				}
				// An interrupt comes from back or cancel, which already restored the UI, so only
				// other failures show the toast.
				if (!(e instanceof InterruptedException)) {
					// A failed download closes its dialog, says so and can be tried again.
					runOnUiThread(new Runnable() {
						public void run() {
							dlgs.dismiss();
							play_down.setClickable(true);
							Toast.makeText(PlayMusicForSearch.this, R.string.downfail, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
	}

	/**
	 * Written by downloadTask's polling loop and read by handlers on the main thread.
	 */
	private int downloadedSize = 0;
	private int fileSize = 0;

	/** Stops the lookups that are still finding the current track's file link. */
	private void stopLookups() {
		if (bofang != null) {
			bofang.interrupt();
		}
		if (xiazai != null) {
			xiazai.interrupt();
		}
	}
	/*
	 * handler类接收到消息后执行的操作
	 */

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case LOAD_START:
				showProgress();
				break;
			case LOAD_FINISH:
				dismissProgress();
				break;
			case NO_NETWORK:
				Toast.makeText(PlayMusicForSearch.this, R.string.no_network, Toast.LENGTH_SHORT).show();
				// A download that could not start can be tried again.
				play_down.setClickable(true);
				break;
			case PLAYVISIBLE:
				pause.setVisibility(View.GONE);
				play.setVisibility(View.VISIBLE);
				break;
			// Builds the dimmed progress dialog, which cannot be cancelled by touch or back. The
			// views bound here are the ones handlers updates, so they stay null until this message
			// has run.
			case DIALOG:
				dlgs = new AlertDialog.Builder(PlayMusicForSearch.this).create();
				dlgs.setCanceledOnTouchOutside(false);// 点击空白处不让弹出
				dlgs.setCancelable(false);
				dlgs.show();
				localWindow = dlgs.getWindow();
				WindowManager.LayoutParams localLayoutParams = dlgs.getWindow().getAttributes();
				localLayoutParams.dimAmount = 0.8F;
				localWindow.setAttributes(localLayoutParams);
				localWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				localWindow.setContentView(R.layout.download_progress_dialog_layout);
				progress_horizontal_color = (ProgressBar) localWindow.findViewById(R.id.progress_horizontal_color);
				Percentage = (TextView) localWindow.findViewById(R.id.Percentage);
				to = (TextView) localWindow.findViewById(R.id.to);
				canceldown = (Button) localWindow.findViewById(R.id.canceldown);
				// Interrupts both the resolving thread and the range download, then deletes the
				// partial mp3 so it is not taken as a finished download.
				canceldown.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel works at any time: a download that has not started yet stops
						// before it makes the file.
						System.out.println("有没有点击效果");
						play_down.setClickable(true);
						dlgs.dismiss();
						if (xiazai != null) {
							xiazai.interrupt();
						}
						if (xia != null) {
							xia.interrupt();
						}
						try {
							FileUtil.delFile(FileUtil
									.createFolders(Middle.GetDownloadFolder() + "alldownload/")
									+ localFileName(position) + ".mp3");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				break;
			}

		}
	};

	/*
	 * 把机型和下载地址追加到上传日志文件中
	 */
	public void savelog() {
		String mtype = android.os.Build.MODEL;
		String path = Middle.Getuploadpath();
		try {
			if (new File(path).exists()) {
				StringBuffer sb = new StringBuffer();
				String content = FileUtil.readTxt(path, "utf-8");
				sb.append(content + "\n");
				String entry = "phonemodel:" + mtype + ";" + "downurl:" + playurl;
				sb.append(entry + "\n");
				FileUtil.createFile(path, sb.toString(), "utf-8");
			} else {
				StringBuffer sb = new StringBuffer();
				String entry = "phonemodel:" + mtype + ";" + "downurl:" + playurl;
				sb.append(entry + "\n");
				FileUtil.createFile(path, sb.toString(), "utf-8");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Lets the worker threads reach the UI, since handler delivers the code on the main thread.
	 */
	private void sendMessage(int message) {
		Message msg = handler.obtainMessage();
		msg.what = message;
		handler.sendMessage(msg);
	}

	/**
	 * Hides both the spinner and its text, while showProgress shows only the spinner.
	 */
	private void dismissProgress() {
		progressBar.setVisibility(View.GONE);
		txtProgress.setVisibility(View.GONE);
	}

	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Treats no active network, or one that is not available, as offline, and also records the
	 * result in MyDefinition.StateJudge.no_network.
	 */
	private boolean JudgeNetwork() {
		boolean isnetwork = true;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = cm.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()) {
			isnetwork = false;
			MyDefinition.StateJudge.no_network = true;
		} else {
			MyDefinition.StateJudge.no_network = false;
		}
		return isnetwork;
	}

	/**
	 * Callbacks from the shared RingPlayer, which are attached in onResume and detached in
	 * onPause. They hide the spinner when streaming starts and show play again when it stops or
	 * fails.
	 */
	@Override
	public void onStateChanged(int state) {
		Log.e("tst", "onStateChanged()");
	}

	@Override
	public void onStartOnlinePlay() {
		Log.e("tst", "onStartOnlinePlay()");
		sendMessage(LOAD_FINISH);
	}

	@Override
	public void onOnlinePlayStop() {
		Log.e("tst", "onOnlinePlayStop()");
		pause.setVisibility(View.GONE);
		play.setVisibility(View.VISIBLE);
	}

	@Override
	public void onError(int what) {
		Toast.makeText(this, R.string.playrong, Toast.LENGTH_SHORT).show();
		pause.setVisibility(View.GONE);
		play.setVisibility(View.VISIBLE);
	}

	/**
	 * Playback stops and the listener is detached while the activity is hidden; onResume attaches
	 * it again.
	 */
	protected void onPause() {
		super.onPause();
		RingPlayer.getShareRingPlayer().stopPlayback();
		RingPlayer.getShareRingPlayer().setOnStateChangedListener(null);
	}

	/**
	 * Restarts the background video and only disables set and cut if the file has gone, because
	 * enabling is left to onCreate, prev, next and the finished download.
	 */
	protected void onResume() {
		super.onResume();
		play(0);
		try {
			if(!new File(FileUtil.createFolders(Middle.GetDownloadFolder() + "alldownload/")
					+ localFileName(position) + ".mp3").exists()){
				play_set.setClickable(false);
				play_set.setBackgroundColor(getResources().getColor(R.color.huise));
				play_cut.setClickable(false);
				play_cut.setBackgroundColor(getResources().getColor(R.color.huise));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		moveimage.setClickable(false);
		// A finished or failed background video restarts from 0, so it loops; returning true marks
		// the error as handled.
		moveimage.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				play(0);
			}
		});
		moveimage.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				play(0);
				return true;
			}
		});
		RingPlayer.getShareRingPlayer().setOnStateChangedListener(PlayMusicForSearch.this);
	}

	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Shows the ringtone-type chooser. Each option applies the track's local mp3 path with
	 * RingtoneSetting.setRingtone and the matching type.
	 */
	private void showExitGameAlert() {
		final AlertDialog dlg = new AlertDialog.Builder(PlayMusicForSearch.this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.setdialog);
		
		RelativeLayout set_phone=(RelativeLayout) window.findViewById(R.id.set_phone);
		RelativeLayout set_sms=(RelativeLayout) window.findViewById(R.id.set_sms);
		RelativeLayout set_clock=(RelativeLayout) window.findViewById(R.id.set_clock);
		RelativeLayout set_people=(RelativeLayout) window.findViewById(R.id.set_people);
		System.out.println("set_phone:"+set_phone);
		RelativeLayout close=(RelativeLayout) window.findViewById(R.id.close);
			
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();					
			}
		});
		
		set_phone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				RingtoneSetting.setRingtone(PlayMusicForSearch.this,RingtoneManager.TYPE_RINGTONE,Middle.GetDownloadFolder() + "alldownload/"
						+ localFileName(position) + ".mp3");
				Toast.makeText(PlayMusicForSearch.this, getString(R.string.set_phonesecuess),Toast.LENGTH_LONG).show();
			}
		});
		set_sms.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				RingtoneSetting.setRingtone(PlayMusicForSearch.this,RingtoneManager.TYPE_NOTIFICATION,Middle.GetDownloadFolder() + "alldownload/"
						+ localFileName(position) + ".mp3");
				Toast.makeText(PlayMusicForSearch.this, getString(R.string.set_smssecuess),Toast.LENGTH_LONG).show();
			}
		});
		set_clock.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				RingtoneSetting.setRingtone(PlayMusicForSearch.this,RingtoneManager.TYPE_ALARM,Middle.GetDownloadFolder() + "alldownload/"
						+ localFileName(position) + ".mp3");
				Toast.makeText(PlayMusicForSearch.this, getString(R.string.set_alarmsecuess),Toast.LENGTH_LONG).show();
			}
		});
		
		// Stops playback before RingtoneSetting.setRingtone is called with Type_Contact;
		// onActivityResult handles results for REQUEST_CODE_CHOOSE_CONTACT.
		set_people.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		
				pause.setVisibility(View.GONE);
				play.setVisibility(View.VISIBLE);
				RingPlayer.getShareRingPlayer().stopPlayback();
				RingPlayer.getShareRingPlayer().setOnStateChangedListener(null);
				RingtoneSetting.setRingtone(PlayMusicForSearch.this,RingtoneSetting.Type_Contact, Middle.GetDownloadFolder() + "alldownload/"
						+ localFileName(position) + ".mp3");//333指给联系人铃声
			}
		});
		
	}

	/**
	 * The contact id is the text after the last "/" of the returned URI, so a URI ending in "/42"
	 * gives 42. The file is first inserted with insertDatabase, and its new URI is then bound to
	 * that contact.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RingtoneSetting.REQUEST_CODE_CHOOSE_CONTACT && data != null) {

			Uri peopleUri = data.getData();
			
				Uri newUri = RingtoneSetting.insertDatabase(this,RingtoneSetting.Type_Contact, Middle.GetDownloadFolder() + "alldownload/"
						+ localFileName(position) + ".mp3");//333指给联系人铃声
				RingtoneSetting.handleRingtonePicked(this, newUri, Long.parseLong(peopleUri.toString().substring(peopleUri.toString().lastIndexOf("/")+1, peopleUri.toString().length())));
			
				Toast.makeText(PlayMusicForSearch.this, getString(R.string.set_contactsecuess),Toast.LENGTH_LONG).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resolves the current track's link the same way as Threadfordownload, then streams it through
	 * RingPlayer, or shows a not-supported toast on the main thread when no link was found.
	 */
	public class Threadforplay extends Thread {
		public void run() {
			if (JudgeNetwork()) {
				sendMessage(LOAD_START);
				clearList();
				if (playurl == null) {

					System.out.println("position:" + position);
					if ((Integer.parseInt(search_sPArray.get(1))) == 1) {
						String[] sPArray = { "ONE" };
						getplayneed(search_url.get(1).replace("@", music_url.get(position)), search_regular.get(1),
								sPArray, refer, search_cookie.get(1));
					} else if ((Integer.parseInt(search_sPArray.get(1))) == 2) {
						String[] sPArray = { "ONE", "TWO" };
						getplayneed(search_url.get(1).replace("@", music_url.get(position)), search_regular.get(1),
								sPArray, refer, search_cookie.get(1));
					} else if ((Integer.parseInt(search_sPArray.get(1))) == 3) {
						String[] sPArray = { "ONE", "TWO", "THREE" };
						getplayneed(search_url.get(1).replace("@", music_url.get(position)), search_regular.get(1),
								sPArray, refer, search_cookie.get(1));
					}

					// Paused, left or moved to another track meanwhile: this lookup is dropped.
					if (isInterrupted()) {
						sendMessage(LOAD_FINISH);
						return;
					}
					if (list_playurl.size() != 0) {
						playurl = (search_downadd.get(1).replaceAll("null", ""))
								+ list_playurl.get(0);
					} else {
						sendMessage(LOAD_FINISH);
						playurl = null;
						sendMessage(PLAYVISIBLE);
					}
				}

				if (playurl != null) {
					RingPlayer.getShareRingPlayer().onlinePaly(playurl, 0f);
				} else {
					// Toast 只能在主线程中显示
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(PlayMusicForSearch.this, getString(R.string.not_spupport), Toast.LENGTH_LONG)
									.show();
						}
					});
				}

			} else {
				sendMessage(NO_NETWORK);
			}
		}
	}

}
