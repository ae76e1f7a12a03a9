/*
 * Shows one ringtone from a list passed in the launching intent. The user can stream it, download
 * it to a shared folder, set it as a ringtone, or open it for cutting, and prev and next move
 * through the list. Streaming and downloading both first resolve a file link on a background
 * thread by scraping a page built from the intent's lookup settings, then cache that link in
 * playurl, which prev and next reset. Streaming goes through the shared RingPlayer, whose
 * callbacks reach this activity between onResume and onPause. A download splits the file into byte
 * ranges fetched by parallel threads, while a polling thread feeds the progress dialog through
 * handlers on the main thread.
 */
package com.quarefen.totalbell;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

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

public class PlayMusicTwoActivity extends BaseActivity implements
		View.OnClickListener, RingPlayer.OnStateChangedListener {
	String TAG = PlayMusicTwoActivity.class.getSimpleName();
	public ProgressBar progressBar;
	public TextView txtProgress;
	RelativeLayout play_down, play_set, play_cut;
	VideoView moveimage;
	public ImageButton play, pause, prev, next;
	public TextView playtitle;
	/**
	 * Index into music_url and music_name of the track shown; prev and next keep it between 0 and
	 * the last index.
	 */
	public int position;
	ImageButton dfolder;
	/**
	 * Codes for the main-thread handler; background threads post them through sendMessage so the
	 * views they change are touched only on the main thread.
	 */
	public static final int LOAD_START = 1001;
	public static final int LOAD_FINISH = 1002;
	public static final int NO_NETWORK = 1003;
	public static final int PLAYVISIBLE = 1004;
	public static final int DIALOG = 1005;
	public String topname;
	/**
	 * Lookup settings from the intent. Only the entry at index 2 of each list is read: the page
	 * URL template with an @ placeholder, the number of capture keys, the pattern, the cookie,
	 * whether to send a referer, and a prefix for the found link.
	 */
	List<String> prepare_url = new ArrayList<String>();
	List<String> prepare_sPArray = new ArrayList<String>();
	List<String> prepare_page = new ArrayList<String>();
	List<String> prepare_regular = new ArrayList<String>();
	List<String> prepare_cookie = new ArrayList<String>();
	List<String> prepare_refer = new ArrayList<String>();
	List<String> prepare_downadd = new ArrayList<String>();
	/**
	 * Parallel lists indexed by position: the id put in place of @ in the page URL, and the
	 * display name that also names the local file.
	 */
	List<String> music_url = new ArrayList<String>();
	List<String> music_name = new ArrayList<String>();
	/**
	 * Links found by the latest lookup, one per match; getList fills it and clearList empties it
	 * before each lookup.
	 */
	List<String> list_playurl = new ArrayList<String>();
	public String refer;// 判断有没有refer
	/**
	 * Null until a lookup succeeds or prev/next find the file already downloaded; a non-null value
	 * lets the next play or download skip the lookup.
	 */
	public String playurl = null;// 返回的下载地址
	ArrayList<HashMap<String, String>> playList = null;
	public Boolean forplay = true;
	/**
	 * Lookup-and-stream, ranged download, and lookup-before-download threads; each is interrupted
	 * before it is replaced and when the screen is left.
	 */
	Thread bofang;// 播放线程
	Thread xia;
    Thread xiazai;
	// 关闭软件退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops every worker thread and the shared player before finishing; the key event is
		// still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Thread.interrupted only clears the main thread's own interrupt flag; the workers are
			// stopped one by one below.
			Thread.interrupted();
			System.gc();
			// 停止下载线程
			if (xiazai != null) {
				xiazai.interrupt();
			}
			// 停止下载线程
			if (xia != null) {
				xia.interrupt();
			}
			// 停止播放线程
			if (bofang != null) {
				bofang.interrupt();
			}
			play_down.setClickable(true);
			RingPlayer.getShareRingPlayer().clear();
			// Hides the spinner in case a lookup was showing it.
			sendMessage(LOAD_FINISH);
			moveimage.setAnimation(null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playmusic);
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry every one of these lists, each prepare list with at
		// least three entries, because index 2 is read without checks here and in the lookup
		// threads.
		prepare_url = bundle.getStringArrayList("prepare_url");
		prepare_sPArray = bundle.getStringArrayList("prepare_sPArray");
		prepare_page = bundle.getStringArrayList("prepare_page");
		prepare_regular = bundle.getStringArrayList("prepare_regular");
		prepare_cookie = bundle.getStringArrayList("prepare_cookie");
		prepare_refer = bundle.getStringArrayList("prepare_refer");
		prepare_downadd = bundle.getStringArrayList("prepare_downadd");
		music_url = bundle.getStringArrayList("music_url");
		music_name = bundle.getStringArrayList("music_name");
		topname = bundle.getString("musicname");// 获取标题
		// Defaults to 0 when the extra is absent.
		position = bundle.getInt("position");
		System.out
				.println("非常的重要啊！！！！！！！！！！！"
						+ (prepare_refer.get(2).replaceAll("refer:", "")
								.equals("true")));
		System.out.println(prepare_refer.get(2).replaceAll("refer:", ""));
		// With the "refer:" prefix removed the entry must read exactly true; only then is the list
		// page address sent as referer, otherwise refer stays null.
		if (prepare_refer.get(2).replaceAll("refer:", "").equals("true")) {
			refer = bundle.getString("MusicList_url");
		}
		System.out.println("-----------------------------------" + position);
		Log.v(TAG, TAG + " called");
		moveimage = (VideoView) findViewById(R.id.moveimage);// 移动的图片
		init();
		// Relaxes StrictMode for the main thread so network or disk work started from it is
		// permitted.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// 判断是否已经下载
		try {
			// The value returned by createFolders is used as the folder prefix of the track's mp3;
			// whether that file exists decides if set and cut are enabled.
			if (new File(FileUtil.createFolders(Middle.GetDownloadFolder() + "alldownload/")
					+ musicFileName(position) + ".mp3").exists()) {
				play_set.setClickable(true);
				play_set.setBackgroundColor(getResources().getColor(
						R.color.juhongse));
				play_cut.setClickable(true);
				play_cut.setBackgroundColor(getResources().getColor(
						R.color.juhongse));

			} else {
				play_set.setClickable(false);
				play_set.setBackgroundColor(getResources().getColor(
						R.color.huise));
				play_cut.setClickable(false);
				play_cut.setBackgroundColor(getResources().getColor(
						R.color.huise));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void play(int msec) {
		Uri uri = Uri.parse("android.resource://"
				+ getResources().getResourcePackageName(R.raw.video_large)
				+ "/" + getResources().getResourceTypeName(R.raw.video_large)
				+ "/" + getResources().getResourceEntryName(R.raw.video_large));
		moveimage.setVideoURI(uri);
		moveimage.start();
		moveimage.seekTo(msec);
	}

	public void getplayneed(String path, String regular, String sP[],
			String refer, String cookie) {
		// getReg's matches are kept in playList, then getList copies the first key's value of each
		// match into list_playurl.
		playList = UrlGetDate.getReg(path, regular, sP, refer, cookie);
		getList(playList, sP);
	}

	/**
	 * 从playList中取出指定的列表
	 */
	private void getList(ArrayList<HashMap<String, String>> mList,
			String sPArray[]) {
		// Only iMap 0 adds anything, so with keys ONE, TWO, THREE and two matches, list_playurl
		// gets the two ONE values and the other keys are dropped.
		for (int i = 0; i < mList.size(); i++) {
			HashMap<String, String> map = mList.get(i);
			for (int iMap = 0; iMap < sPArray.length; iMap++) {

				switch (iMap) {
				case 0:
					list_playurl.add(map.get(sPArray[iMap]));
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * 清空列表
	 */
	public void clearList() {
		// Called at the start of each lookup so links of an earlier track are not reused.
		if (playList != null) {
			playList.clear();
		}
		if (list_playurl != null) {
			list_playurl.clear();
		}
	}

	/**
	 * 本地文件名（不含扩展名）
	 */
	private String musicFileName(int index) {
		// A separator in a track name would place the file in a subfolder, so it is swapped for an
		// underscore; this same name is used for every check, write, delete and ringtone path of
		// the track.
		return music_name.get(index).replace(File.separatorChar, '_');
	}

	private void init() {
		dfolder = (ImageButton) findViewById(R.id.dfolder);// 进入下载好的文件夹
		dfolder.setOnClickListener(this);
		playtitle = (TextView) findViewById(R.id.playtitle);
		playtitle.setText(topname);
		play = (ImageButton) findViewById(R.id.play);
		play.setOnClickListener(this);
		pause = (ImageButton) findViewById(R.id.pause);
		// Play and pause swap visibility to act as one toggle; pause starts hidden.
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
		play_cut = (RelativeLayout) findViewById(R.id.play_cut);
		play_cut.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.img_progressbar);
		txtProgress = (TextView) findViewById(R.id.txt_progress);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Plays the local copy at once when it exists; otherwise it interrupts any earlier lookup
		// and starts a fresh one, which then streams the link it finds.
		case R.id.play:
			forplay = true;
			play.setVisibility(View.GONE);
			pause.setVisibility(View.VISIBLE);
			try {
				if (new File(FileUtil.createFolders(Middle.GetDownloadFolder() + "alldownload/")
						+ musicFileName(position) + ".mp3").exists()) {
					//已经下载后直接采用本地的
					playurl = FileUtil.createFolders(Middle.GetDownloadFolder() + "alldownload/")
							+ musicFileName(position) + ".mp3";
					RingPlayer.getShareRingPlayer().onlinePaly(playurl, 0);
				} else {
					// 当播放的是其中的某个的时候，先停止其它的播放，播放自身
					if (bofang != null) {
						bofang.interrupt();
					}
					bofang = new Threadforplay();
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
			// Pausing drops a lookup still running and hides the spinner it may have shown.
			if (bofang != null) {
				bofang.interrupt();
			}
			sendMessage(LOAD_FINISH);
			RingPlayer.getShareRingPlayer().pausePlayback();
			break;
		case R.id.prev:
			forplay = true;
			playurl = null;
			play_down.setClickable(true);
			// Playback is paused and the resolved address is dropped, so the next play resolves
			// the new track; a lookup still running for this one is stopped.
			RingPlayer.getShareRingPlayer().pausePlayback();
			stopLookups();
			// At the first track position stays 0 and only a toast is shown; the play button is
			// reset either way.
			if (position > 0) {
				pause.setVisibility(View.GONE);
				play.setVisibility(View.VISIBLE);
				position--;
				playtitle.setText(music_name.get(position));
				// 点击上一首、下一首时判断是否存在刷新状态
				try {
					if (new File(FileUtil.createFolders(Middle.GetDownloadFolder() + "alldownload/")
							+ musicFileName(position) + ".mp3").exists()) {
						play_set.setClickable(true);
						play_set.setBackgroundColor(getResources().getColor(
								R.color.juhongse));
						play_cut.setClickable(true);
						play_cut.setBackgroundColor(getResources().getColor(
								R.color.juhongse));
						// An existing local file becomes playurl, so the next play or download
						// uses it without a lookup.
						playurl = FileUtil.createFolders(Middle.GetDownloadFolder() + "alldownload/")
								+ musicFileName(position) + ".mp3";
					} else {
						play_set.setClickable(false);
						play_set.setBackgroundColor(getResources().getColor(
								R.color.huise));
						play_cut.setClickable(false);
						play_cut.setBackgroundColor(getResources().getColor(
								R.color.huise));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				play.setVisibility(View.VISIBLE);
				pause.setVisibility(View.GONE);
				Toast.makeText(this, R.string.firstringtone, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.next:
			forplay = true;
			playurl = null;
			play_down.setClickable(true);
			RingPlayer.getShareRingPlayer().pausePlayback();
			stopLookups();
			// The bound uses music_url's size while the title comes from music_name, so both lists
			// must have the same length.
			if (position < music_url.size() - 1) {
				pause.setVisibility(View.GONE);
				play.setVisibility(View.VISIBLE);
				position++;
				playtitle.setText(music_name.get(position));
				try {
					if (new File(FileUtil.createFolders(Middle.GetDownloadFolder() + "alldownload/")
							+ musicFileName(position) + ".mp3").exists()) {
						play_set.setClickable(true);
						play_set.setBackgroundColor(getResources().getColor(
								R.color.juhongse));
						play_cut.setClickable(true);
						play_cut.setBackgroundColor(getResources().getColor(
								R.color.juhongse));
						playurl = FileUtil.createFolders(Middle.GetDownloadFolder() + "alldownload/")
								+ musicFileName(position) + ".mp3";
					} else {
						play_set.setClickable(false);
						play_set.setBackgroundColor(getResources().getColor(
								R.color.huise));
						play_cut.setClickable(false);
						play_cut.setBackgroundColor(getResources().getColor(
								R.color.huise));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				play.setVisibility(View.VISIBLE);
				pause.setVisibility(View.GONE);
				Toast.makeText(this, R.string.lastringtone, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		// Enabled only when the mp3 exists; opens the dialog that sets it as phone, message, alarm
		// or contact ringtone.
		case R.id.play_set:
			showExitGameAlert();
			break;
		case R.id.play_cut:
			// Playback is stopped and the listener removed before the editor opens, so player
			// callbacks no longer reach this screen; onResume registers it again on return.
			pause.setVisibility(View.GONE);
			play.setVisibility(View.VISIBLE);
			RingPlayer.getShareRingPlayer().stopPlayback();
			RingPlayer.getShareRingPlayer().setOnStateChangedListener(null);
			Intent intent = new Intent(PlayMusicTwoActivity.this,
					MusicEditActivity.class);
			intent.putExtra("name", music_name.get(position));
			// This path skips createFolders but names the same file as the checks above.
			intent.putExtra("filename", Middle.GetDownloadFolder()
					+ "alldownload/" + musicFileName(position) + ".mp3");
			startActivity(intent);
			break;
		case R.id.dfolder:
			try {
				downurl = Middle.GetDownloadFolder() + "alldownload/";
				downurl = FileUtil.createFolders(downurl);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			File filess=new File(downurl);
			File[] files=filess.listFiles();
			if (files == null) {
				files = new File[0]; // a folder that can't be listed counts as empty
			}
			System.out.println("files.length:"+files.length);
			   // Only a non-empty folder opens the downloads list, with playback stopped first as
			   // for cutting.
			   if(files.length!=0){
				   RingPlayer.getShareRingPlayer().stopPlayback();
				   RingPlayer.getShareRingPlayer().setOnStateChangedListener(null);
				   Intent localIntent = new Intent(this,
							downloadforcutActivity.class);
					localIntent.putExtra("downurl", downurl);
					localIntent.putExtra("pic", 1);
					startActivity(localIntent);
			   }else{
				   Toast.makeText(getApplicationContext(), getResources().getString(R.string.nodownload), Toast.LENGTH_SHORT).show();
			   }
			
			break;
		case R.id.play_down:
			forplay = false;
			try {

				// An existing copy only shows a toast; nothing is downloaded twice.
				if (new File(FileUtil.createFolders(Middle.GetDownloadFolder() + "alldownload/")
						+ musicFileName(position) + ".mp3").exists()) {
					Toast.makeText(this,R.string.havedownloaded, Toast.LENGTH_SHORT).show();
				} else {
					// The button stays disabled while lookup and download run; it is enabled again
					// on no network, an unsupported link, a failure, cancel, completion, prev,
					// next or back.
					play_down.setClickable(false);
					if (xiazai != null) {
						xiazai.interrupt();
					}
					xiazai = new Threadfordownload();
					xiazai.start();
				}
			} catch (Exception e) {
				// 运行过程出错停掉该线程
				if (xiazai != null) {
					xiazai.interrupt();
				}
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Adds one line "phonemodel:<model>;downurl:<playurl>" to the log at the upload path. An
	 * existing log is read whole and written back with the new line; otherwise a new file holds
	 * just that line.
	 */
	public void savelog() {
		String mtype = android.os.Build.MODEL;
		String path = Middle.Getuploadpath();
		try {
			// 检测文件是否存在，存在则把数据写在后面，不存在则创建之
			if (new File(path).exists()) {
				// 创造buffer对象
				StringBuffer savebuffer = new StringBuffer();
				String loaditem = FileUtil.readTxt(path, "utf-8");
				// 新的内容
				String tempstr = "phonemodel:" + mtype + ";downurl:" + playurl;
				// 塞值
				savebuffer.append(loaditem + "\n");
				savebuffer.append(tempstr + "\n");
				// 写文件
				FileUtil.createFile(path, savebuffer.toString(), "utf-8");
			} else {
				StringBuffer savebuffer = new StringBuffer();
				// 新的内容
				String tempstr = "phonemodel:" + mtype + ";downurl:" + playurl;
				savebuffer.append(tempstr + "\n");
				FileUtil.createFile(path, savebuffer.toString(), "utf-8");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created with the activity on the main thread, so every view change that a worker thread
	 * requests runs there.
	 */
	Handler handler = new Handler() {
		@Override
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
				Toast.makeText(PlayMusicTwoActivity.this, R.string.no_network,
						Toast.LENGTH_SHORT).show();
				// A download that could not start can be tried again.
				play_down.setClickable(true);
				break;
			case PLAYVISIBLE:
				pause.setVisibility(View.GONE);
				play.setVisibility(View.VISIBLE);
				break;
				case DIALOG:
					// Builds the download dialog and fills the fields that handlers later updates.
					// It is posted before the range download starts and both handlers share the
					// main looper, so it is handled before the first progress message.
					dlgs = new AlertDialog.Builder(PlayMusicTwoActivity.this).create();
					dlgs.setCanceledOnTouchOutside(false);
					dlgs.setCancelable(false);
					dlgs.show();
					localWindow = dlgs.getWindow();
					WindowManager.LayoutParams localLayoutParams = dlgs.getWindow()
							.getAttributes();
					// Dims what lies behind the dialog to 80 percent.
					localLayoutParams.dimAmount = 0.8F;
					localWindow.setAttributes(localLayoutParams);
					localWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					localWindow.setContentView(R.layout.download_progress_dialog_layout);
					progress_horizontal_color = (ProgressBar) localWindow.findViewById(R.id.progress_horizontal_color);
					Percentage=(TextView) localWindow.findViewById(R.id.Percentage);
					to=(TextView) localWindow.findViewById(R.id.to);
					canceldown=(Button) localWindow.findViewById(R.id.canceldown);
					canceldown.setOnClickListener(new View.OnClickListener() {
						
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
							//点击取消时删除当前文件
							try {
								// Removes the partly written file so a later existence check does
								// not take it for a finished download.
								FileUtil.delFile(FileUtil.createFolders(Middle.GetDownloadFolder()+"alldownload/")+musicFileName(position)+".mp3");
                                 } catch (Exception e) {
								e.printStackTrace();
							}
						}
					
					});
				break;
			}
		}
	};
	Handler handlers = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 计算已经下载的百分比
			int progress = Double.valueOf(
					((downloadedSize) * 1.0 / fileSize) * 100).intValue();
			System.out.println("progress:"+progress);
			System.out.println("fileSize:"+fileSize);
			System.out.println("downloadedSize:"+downloadedSize);
			// On completion the dialog closes and set and cut become usable, matching the state of
			// an already downloaded file.
			if (progress == 100) {
				dlgs.cancel();
				dlgs.dismiss();
				play_down.setClickable(true);
				
				play_set.setClickable(true);
				play_set.setBackgroundColor(getResources().getColor(
						R.color.juhongse));
				play_cut.setClickable(true);
				play_cut.setBackgroundColor(getResources().getColor(
						R.color.juhongse));
			} else {
				Percentage.setText(progress+"%");//百分比
				// Set here, on the main thread, where the DIALOG message has made the bar.
				progress_horizontal_color.setMax(fileSize);
				progress_horizontal_color.setProgress(downloadedSize);
				// Shows done and total as formatted sizes, separated by a slash.
				to.setText(Middle.FormatFileSize(downloadedSize)+"/"+Middle.FormatFileSize(fileSize));
			}
		};
	};
	/**
	 * Hides both the spinner and its label, while showProgress only shows the spinner.
	 */
	private void dismissProgress() {
		progressBar.setVisibility(View.GONE);
		txtProgress.setVisibility(View.GONE);
	}

	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts through handler instead of changing views, so it may be called from any thread.
	 */
	private void sendMessage(int id) {
		Message msg = handler.obtainMessage();
		msg.what = id;
		handler.sendMessage(msg);
	}
	// 判断网络是否可用
	private boolean JudgeNetwork() {
		// Also records the result in the shared MyDefinition.StateJudge.no_network flag; no active
		// network, or one that is not available, counts as offline.
		boolean flag = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo gprs = cm.getActiveNetworkInfo();
		if ((gprs != null) && (gprs.isAvailable())) {
			MyDefinition.StateJudge.no_network = false;
			flag = true;
		} else {
			MyDefinition.StateJudge.no_network = true;
		}
		return flag;
	}
	// 播放
	public class Threadforplay extends Thread {
		/**
		 * Both lookup threads take the same path: check the network, show the spinner, clear old
		 * results, resolve playurl if unset, then act on it. This one streams the link through
		 * RingPlayer.
		 */
		public void run() {
			if (JudgeNetwork()) {
				sendMessage(LOAD_START);
				clearList();
				// 判断是否有下载地址
				if (playurl == null) {

					System.out.println("position:" + position);
					// type从1到3
					if (Integer.parseInt(prepare_sPArray.get(2)) == 1) {
						String[] sPArray = { "ONE" };
						// Example: a template ending in id=@ with music_url "42" at position gives
						// a page URL ending in id=42.
						getplayneed(prepare_url.get(2).replace("@",
								music_url.get(position)), prepare_regular
								.get(2), sPArray, refer, prepare_cookie.get(2));
					} else if (Integer.parseInt(prepare_sPArray.get(2)) == 2) {
						String[] sPArray = { "ONE", "TWO" };
						getplayneed(prepare_url.get(2).replace("@",
								music_url.get(position)), prepare_regular
								.get(2), sPArray, refer, prepare_cookie.get(2));
					} else if (Integer.parseInt(prepare_sPArray.get(2)) == 3) {
						String[] sPArray = { "ONE", "TWO", "THREE" };
						getplayneed(prepare_url.get(2).replace("@",
								music_url.get(position)), prepare_regular
								.get(2), sPArray, refer, prepare_cookie.get(2));
					}
					// Paused, left or moved to another track meanwhile: this lookup is dropped.
					if (isInterrupted()) {
						sendMessage(LOAD_FINISH);
						return;
					}
					if (list_playurl.size() != 0) {
						// The first link found is used. Every "null" text is removed from the
						// prefix, so a prefix entry reading null adds nothing and a link x.mp3
						// stays x.mp3.
						playurl = prepare_downadd.get(2).replaceAll("null", "")
								+ list_playurl.get(0);
					} else {
						// With no match the spinner is hidden, the play button comes back, and
						// playurl stays null, so nothing is played.
						sendMessage(LOAD_FINISH);
						playurl = null;
						sendMessage(PLAYVISIBLE);
					}
				}
				if (playurl != null) {
					RingPlayer.getShareRingPlayer().onlinePaly(playurl, 0);
				}
			} else {
				sendMessage(NO_NETWORK);
			}
		}
	}
	// 下载
		public class Threadfordownload extends Thread {
			/**
			 * Same lookup as Threadforplay, then it logs the link, swaps the spinner for the
			 * progress dialog, and starts a five-way ranged download into the track's mp3.
			 */
			public void run() {
				if (JudgeNetwork()) {
					sendMessage(LOAD_START);
					clearList();
					// 判断是否有下载地址
					if (playurl == null) {

						System.out.println("position:" + position);
						// type从1到3
						if (Integer.parseInt(prepare_sPArray.get(2)) == 1) {
							String[] sPArray = { "ONE" };
							getplayneed(prepare_url.get(2).replace("@",
									music_url.get(position)), prepare_regular
									.get(2), sPArray, refer, prepare_cookie.get(2));
						} else if (Integer.parseInt(prepare_sPArray.get(2)) == 2) {
							String[] sPArray = { "ONE", "TWO" };
							getplayneed(prepare_url.get(2).replace("@",
									music_url.get(position)), prepare_regular
									.get(2), sPArray, refer, prepare_cookie.get(2));
						} else if (Integer.parseInt(prepare_sPArray.get(2)) == 3) {
							String[] sPArray = { "ONE", "TWO", "THREE" };
							getplayneed(prepare_url.get(2).replace("@",
									music_url.get(position)), prepare_regular
									.get(2), sPArray, refer, prepare_cookie.get(2));
						}
						// Left or moved to another track meanwhile: nothing is downloaded.
						if (isInterrupted()) {
							sendMessage(LOAD_FINISH);
							return;
						}
						if (list_playurl.size() != 0) {
							playurl = prepare_downadd.get(2).replaceAll("null", "")
									+ list_playurl.get(0);
						} else {
							sendMessage(LOAD_FINISH);
							playurl = null;
							sendMessage(PLAYVISIBLE);
						}
					}
					if (playurl != null) {
						// 保存日志
						savelog();
						sendMessage(LOAD_FINISH);
						// 开始下载文件
						try {
							System.out.println("有没有执行");
							// DIALOG is posted before the download thread starts, so the dialog
							// exists before its first update.
							sendMessage(DIALOG);
							try {
								xia = new downloadTask(playurl, 5, FileUtil.createFolders(Middle.GetDownloadFolder() + "alldownload/")+musicFileName(position)+".mp3");
								xia.start();
							} catch (Exception e) {
								xia.interrupt();
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Toast只能在主线程显示
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(PlayMusicTwoActivity.this,
										getString(R.string.not_spupport), Toast.LENGTH_LONG)
										.show();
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
	 * Only logs; the state itself is not used here.
	 */
	public void onStateChanged(int state) {
		Log.e("tst", "onStateChanged()");
	}
	/**
	 * Called by RingPlayer when streaming starts, ending the spinner.
	 */
	public void onStartOnlinePlay() {
		Log.e("tst", "onStartOnlinePlay()");
		sendMessage(LOAD_FINISH);
	}
	public void onOnlinePlayStop() {
		Log.e("tst", "onOnlinePlayStop()");
		// These callbacks change views directly rather than through the handler.
		pause.setVisibility(View.GONE);
		play.setVisibility(View.VISIBLE);
	}
	public void onError(int error) {
		Toast.makeText(PlayMusicTwoActivity.this,R.string.playrong, Toast.LENGTH_SHORT).show();
		sendMessage(LOAD_FINISH);
		pause.setVisibility(View.GONE);
		play.setVisibility(View.VISIBLE);
	}
	/**
	 * Splits the file at urlStr into threadNum byte ranges that FileDownloadThread workers write
	 * into fileName. It then polls them every second and publishes the summed progress through
	 * fileSize and downloadedSize for handlers.
	 */
	public class downloadTask extends Thread {

		String urlStr;
		String fileName;
		/**
		 * Replaced by the constructor's value; the caller here passes 5.
		 */
		private int threadNum = 3;// 开启3个线程
		private int blockSize;// 每线程的下载大小
		private int downloadSizeMore;// 整除剩余的字节数
		String threadNo;// 线程号

		public downloadTask(String urlStr, int threadNum, String fileName) {
			this.urlStr = urlStr;
			this.threadNum = threadNum;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			// Declared outside the try so the catch block can interrupt the workers already
			// started; slots never filled stay null.
			FileDownloadThread[] fds = new FileDownloadThread[threadNum];
			try {
				System.out.println("urlStr" + urlStr);
				URL url = new URL(urlStr);
				URLConnection conn = url.openConnection();
				// A file that the server refuses or can't give ends the download here.
				if (((HttpURLConnection) conn).getResponseCode() / 100 != 2) {
					throw new IOException("no file at " + urlStr);
				}
				fileSize = conn.getContentLength();// 获取该资源的大小
				System.out.println("fileSize340:"+fileSize);
				// 计算每条线程的下载大小
				blockSize = fileSize / threadNum;
				// 整除剩余的的字节数
				downloadSizeMore = fileSize % threadNum;
				// Cancelled while the length was read: no part is started.
				if (isInterrupted()) {
					throw new InterruptedException();
				}
				File file = new File(fileName);
				// Example: 1003 bytes over 5 threads gives blockSize 200 with 3 left over, so the
				// ranges are 0-199, 200-399, 400-599, 600-799 and 800-1002.
				for (int i = 0; i < threadNum; i++) {
					// 启动线程下载资源
					// The last thread also takes the bytes left over by the division.
					FileDownloadThread fdt = new FileDownloadThread(url, file,
							blockSize * i, (i + 1) * blockSize - 1 + (i == threadNum - 1 ? downloadSizeMore : 0));
					fdt.setName("Thread" + i);
					fdt.start();
					fds[i] = fdt;
				}
				boolean finished = false;
				// 查看所有的线程是否下载完毕
				while (!finished) {
					// Each pass adds up every worker's count afresh, so a full download adds up to
					// fileSize exactly.
					downloadedSize = 0;
					// Any worker still running keeps the loop going for another pass.
					finished = true;
					for (int i = 0; i < fds.length; i++) {
						// 累加每个线程的下载大小
						downloadedSize += fds[i].getDownloadSize();
						if (!fds[i].isFinished()) {
							finished = false;
						}
					}
					// The message carries no data because handlers reads the shared counters
					// itself. After the pass that finds every worker done one more message is
					// still sent, so the 100 percent update always arrives.
					handlers.sendEmptyMessage(0);
					// 每隔1秒发送一个消息更新视图
					sleep(1000);
				}

			} catch (Exception e) {
				// Cancelled, left or failed: the range downloads stop with this one.
				for (int i = 0; i < fds.length; i++) {
					if (fds[i] != null) {
						fds[i].interrupt();
					}
				}
				// An interrupt comes from cancel or from leaving the screen, which already handle
				// the dialog and button, so only other errors show the failure toast.
				if (!(e instanceof InterruptedException)) {
					// A failed download closes its dialog, says so and can be tried again.
					runOnUiThread(new Runnable() {
						public void run() {
							dlgs.dismiss();
							play_down.setClickable(true);
							Toast.makeText(PlayMusicTwoActivity.this, R.string.downfail, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
	}
	/**
	 * Written by the downloadTask thread and read by handlers on the main thread; fileSize holds
	 * the content length of the current download.
	 */
	private int downloadedSize = 0;
	private int fileSize = 0;
	ProgressBar progress_horizontal_color;
	Button canceldown;
	TextView Percentage,to;
	/**
	 * Created by the DIALOG message and reused by handlers, by cancel and by the failure path.
	 */
	private AlertDialog dlgs;
	Window localWindow;
	/**
	 * Folder path handed to the downloads list.
	 */
	String downurl;

	/** Stops the lookups that are still finding the current track's file link. */
	private void stopLookups() {
		if (bofang != null) {
			bofang.interrupt();
		}
		if (xiazai != null) {
			xiazai.interrupt();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration at the end of onResume, so player callbacks arrive only
		// while this screen is in front.
		RingPlayer.getShareRingPlayer().stopPlayback();
		RingPlayer.getShareRingPlayer().setOnStateChangedListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the background video from the beginning each time the screen returns.
		play(0);
		//返回后判断是否有缓存
		try {
			// Only disables set and cut when the file is gone; it never enables them here.
			if (new File(FileUtil.createFolders(Middle.GetDownloadFolder() + "alldownload/")
					+ musicFileName(position) + ".mp3").exists()) {	
			} else {
				play_set.setClickable(false);
				play_set.setBackgroundColor(getResources().getColor(
						R.color.huise));
				play_cut.setClickable(false);
				play_cut.setBackgroundColor(getResources().getColor(
						R.color.huise));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		moveimage.setClickable(false);
		// Completion and errors both restart from 0, so the background loops; returning true marks
		// the error as handled, so VideoView shows no error dialog.
		moveimage.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				play(0);
			}
		});
		moveimage.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				play(0);
				return true;
			}
		});
		RingPlayer.getShareRingPlayer().setOnStateChangedListener(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void showExitGameAlert() {
		// Each option passes the track's mp3 path to RingtoneSetting with a ringtone type; close
		// only dismisses the dialog.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.setdialog);
		RelativeLayout set_phone = (RelativeLayout) window
				.findViewById(R.id.set_phone);
		RelativeLayout set_sms = (RelativeLayout) window
				.findViewById(R.id.set_sms);
		RelativeLayout set_clock = (RelativeLayout) window
				.findViewById(R.id.set_clock);
		RelativeLayout set_people = (RelativeLayout) window
				.findViewById(R.id.set_people);
		RelativeLayout close = (RelativeLayout) window.findViewById(R.id.close);
		System.out.println("set_phone:" + set_phone);
		// 关闭
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}

		});
		// 设置电话铃声
		set_phone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RingtoneSetting.setRingtone(
						PlayMusicTwoActivity.this,
						RingtoneManager.TYPE_RINGTONE,
						Middle.GetDownloadFolder() + "alldownload/"
								+ musicFileName(position) + ".mp3");
				Toast.makeText(PlayMusicTwoActivity.this,
						PlayMusicTwoActivity.this.getString(R.string.set_phonesecuess),
						Toast.LENGTH_SHORT).show();
			}
		});
		// 设置短信铃声
		set_sms.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				RingtoneSetting.setRingtone(
						PlayMusicTwoActivity.this,
						RingtoneManager.TYPE_NOTIFICATION,
						Middle.GetDownloadFolder() + "alldownload/"
								+ musicFileName(position) + ".mp3");
				Toast.makeText(PlayMusicTwoActivity.this,
						PlayMusicTwoActivity.this.getString(R.string.set_smssecuess),
						Toast.LENGTH_SHORT).show();
			}
		});
		// 设置闹钟铃声
		set_clock.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				RingtoneSetting.setRingtone(
						PlayMusicTwoActivity.this,
						RingtoneManager.TYPE_ALARM,
						Middle.GetDownloadFolder() + "alldownload/"
								+ musicFileName(position) + ".mp3");
				Toast.makeText(PlayMusicTwoActivity.this,
						PlayMusicTwoActivity.this.getString(R.string.set_alarmsecuess),
						Toast.LENGTH_SHORT).show();
			}
		});
		// 跳转到联系人，看要给谁设置
		set_people.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// For a contact the file goes to RingtoneSetting with Type_Contact, and
				// onActivityResult completes the choice; playback is stopped first.
				pause.setVisibility(View.GONE);
				play.setVisibility(View.VISIBLE);
				RingPlayer.getShareRingPlayer().stopPlayback();
				RingPlayer.getShareRingPlayer().setOnStateChangedListener(null);
				RingtoneSetting.setRingtone(
						PlayMusicTwoActivity.this,
						RingtoneSetting.Type_Contact,
						Middle.GetDownloadFolder() + "alldownload/"
								+ musicFileName(position) + ".mp3");
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the contact chosen after set_people; with no data nothing happens.
		if (requestCode == RingtoneSetting.REQUEST_CODE_CHOOSE_CONTACT && data != null) {
			Uri uri = data.getData();
			Uri ringtoneUri = RingtoneSetting
					.insertDatabase(
							this,
							RingtoneSetting.Type_Contact,
							Middle.GetDownloadFolder()
									+ "alldownload/"
									+ musicFileName(position) + ".mp3");

			// The contact id is the last path segment of the returned URI, so one ending in
			// /contacts/42 gives 42; a non-numeric segment makes parseLong throw
			// NumberFormatException.
			Long contactId = Long.parseLong(uri.toString().substring(
					uri.toString().lastIndexOf("/") + 1, uri.toString().length()));
			RingtoneSetting.handleRingtonePicked(this, ringtoneUri, contactId);
			Toast.makeText(
					this,
					PlayMusicTwoActivity.this.getString(R.string.set_contactsecuess),
					Toast.LENGTH_SHORT).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
