/*
 * Shows a grid of folders for one ringtone source and opens the song list for the folder the user
 * taps. onCreate reads the source name from the intent, builds a local path ending in ".xml", and
 * starts a LoadAsyncTask. In the background, that task parses the local file into ten parallel
 * prepare_* lists. It then uses row 0's url, regular expression and cookie to fetch the folder
 * page, filling folder_url and folder_name. onPostExecute checks the network, hides the progress
 * views through the handler and fills the grid. A tap flips the cell with two chained 3D
 * rotations, and the end of the second starts MusicList with the tapped folder and every prepare_*
 * list.
 */
package com.quarefen.totalbell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quarefen.totalbell.getnet.UrlGetDate;
import com.quarefen.totalbell.util.LocalReglxMethod;
import com.quarefen.totalbell.util.Middle;
import com.quarefen.totalbell.util.MyDefinition;
import com.quarefen.totalbell.util.Rotate3dAnimation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MusicFolderActivity extends BaseActivity {
	ArrayList<HashMap<String, String>> prepareList = null;
	/**
	 * Ten parallel lists, one per tag of the source file, filled by getList with judge 0; index i
	 * in each list comes from the i-th matched record.
	 */
	List<String> prepare_poi = new ArrayList<String>();
	List<String> prepare_url = new ArrayList<String>();
	List<String> prepare_sPArray = new ArrayList<String>();
	List<String> prepare_beginpage = new ArrayList<String>();
	List<String> prepare_page = new ArrayList<String>();
	List<String> prepare_pagemore = new ArrayList<String>();
	List<String> prepare_regular = new ArrayList<String>();
	List<String> prepare_cookie = new ArrayList<String>();
	List<String> prepare_refer = new ArrayList<String>();
	List<String> prepare_downadd = new ArrayList<String>();
	
	ArrayList<HashMap<String, String>> folderList = null;
	/**
	 * Parallel lists filled by getList with judge 1; index i matches grid position i, which is how
	 * the tapped cell finds its url and name.
	 */
	List<String> folder_url = new ArrayList<String>();
	List<String> folder_name = new ArrayList<String>();
	Handler handler;
	/**
	 * Codes for the handler; code 1, used by the timer in getfolderneed, is handled there too.
	 */
	public static final int LOAD_START = 1001;// 开始
	public static final int LOAD_FINISH = 1002;// 完成
	public static final int NO_NETWORK = 1003;// 没有网络
	private TextView foldertitle;
	private ImageView forsearch;
 
	private ProgressBar progressBar;
	private TextView txtProgress;
	public String preparewebpath;
	private GridView ring;
	/**
	 * Set on a grid tap and read only when the flip animation ends.
	 */
	int clickposition;
	private String titlename;
	String topname;
	ImageView offline;
	String[] sP;
	String strPage;
	View currentAnimView;
	/**
	 * Static, so the timer and the first-message timestamps outlive one instance of the activity.
	 */
	static Timer timer;
	static Date mdata1;
	static Date mdata2;
	static long time1;
	static long time2;
	static Boolean first = true;
	LoadAsyncTask myTask;
	/**
	 * Created on the main thread, so messages from the task callbacks and from the timer thread
	 * are all handled where the progress views may be changed.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.folder);
		Bundle bundle = this.getIntent().getExtras();
		// "foldername" picks the source file; "ringtonename" is only shown as the screen title.
		titlename = bundle.getString("foldername");
		topname = bundle.getString("ringtonename");
		System.out.println("titlename:" + titlename);
		Middle.setWebname(titlename);
		// For a title "abc" the path is Middle.Getregular() followed by "abc.xml".
		preparewebpath = Middle.Getregular() + titlename + ".xml";
		System.out.println("preparewebpath:" + preparewebpath);
		init();
		// Assigned before the task runs because onPreExecute sends LOAD_START through it at once.
		handler = new Handler()
		{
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
						Toast.makeText(MusicFolderActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
					case 1:
				 
						// The first message 1 records time1; later ones record time2 for the
						// elapsed check below.
						if (first) {
							mdata1 = new Date();
							time1 = mdata1.getTime();
							first = false;
						}else {
							mdata2 = new Date();
							time2 = mdata2.getTime();
							// Integer division: 9999 ms gives 9, which does not pass; 10000 ms
							// gives 10, which does.
							if ((time2-time1)/1000>9) {
							}
						}
					}
		}
		};
		myTask = new LoadAsyncTask();
		myTask.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{	
			// Hides the progress views and cancels the load before finishing; the superclass
			// result is still returned, so default back handling also runs.
			System.gc();
			sendMessage(LOAD_FINISH);
			// The running load is cancelled, so it does not update this closed screen.
			myTask.cancel(false);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Must run after setContentView, and before the task touches progressBar and txtProgress.
	 */
	private void init() {
		offline = (ImageView)findViewById(R.id.offline);
		foldertitle = (TextView) this.findViewById(R.id.foldertitle);
		// topname was read in onCreate before init, so the title shows the "ringtonename" extra.
		foldertitle.setText(topname);
		ring = (GridView) this.findViewById(R.id.ring); 
		forsearch = (ImageView)this.findViewById(R.id.forsearch);
		forsearch.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MusicFolderActivity.this,SearchActivity.class);				
				MusicFolderActivity.this.startActivity(intent);
			}
		});
		progressBar =(ProgressBar)findViewById(R.id.img_progressbar);
		txtProgress = (TextView)findViewById(R.id.txt_progress);	
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Hidden on every return to the screen; onPostExecute shows it again when no network is
		// found.
		offline.setVisibility(View.GONE);
	}
	/**
	 * Runs on the task's background thread. The timer sends message 1 at once and then every 10000
	 * ms while the blocking fetch runs, and it is cancelled once the fetch returns.
	 */
	public void getfolderneed(String path, String regular, String[] sParray,
			String cookie) {
		timer = new Timer();
		TimerTask ttask = new TimerTask() {
			@Override
			public void run() {
			 
				MusicFolderActivity.this.sendMessage(1);
				
			}
		};
		timer.schedule(ttask, 0, 10000);
		   
		folderList = UrlGetDate.getReg(path, regular, sParray, null,
				cookie);
		timer.cancel();
		// judge 1 stores only the first two keys, URL and NAME, into folder_url and folder_name.
		getList(folderList, sParray, 1);
	}

	/**
	 * Parses the local source file with the given expression, then fills the prepare_* lists
	 * through getList with judge 0.
	 */
	public void getneedpath(String path, String regular, String[] sParray) {
		prepareList = LocalReglxMethod.getReg(path, regular, sParray);
		getList(prepareList, sParray, 0);

	}

	/**
	 * For each record, looks up each key of sParray in order and appends the value to the list
	 * chosen by the key's position and by judge. The key order therefore decides which list gets
	 * which value. Lists are appended to, never cleared, so a second call adds more rows.
	 */
	private void getList(ArrayList<HashMap<String, String>> mList,
			String[] sParray, int judge) {
		for (int i = 0; i < mList.size(); i++) {
			HashMap<String, String> mHashMap = mList.get(i);
			for (int iMap = 0; iMap < sParray.length; iMap++) {
				Log.v("test", "i=" + i + " iMap=" + iMap + " value="
						+ mHashMap.get(sParray[iMap]));
				if (judge == 0) {
					if (iMap == 0) {
						prepare_poi.add(mHashMap.get(sParray[iMap]));
					} else if (iMap == 1) {
						prepare_url.add(mHashMap.get(sParray[iMap]));
					} else if (iMap == 2) {
						prepare_sPArray.add(mHashMap.get(sParray[iMap]));
					} else if (iMap == 3) {
						// Removes every "page:", so "page:2" is stored as "2"; a missing key here
						// throws NullPointerException from replaceAll.
						prepare_beginpage.add(mHashMap.get(sParray[iMap])
								.replaceAll("page:", ""));
					} else if (iMap == 4) {
						prepare_page.add(mHashMap.get(sParray[iMap])
								.replaceAll("page:", ""));
					} else if (iMap == 5) {
						prepare_pagemore.add(mHashMap.get(sParray[iMap]));
					} else if (iMap == 6) {
						prepare_regular.add(mHashMap.get(sParray[iMap]));
					} else if (iMap == 7) {
						prepare_cookie.add(mHashMap.get(sParray[iMap]));
					} else if (iMap == 8) {
						prepare_refer.add(mHashMap.get(sParray[iMap]));
					} else if (iMap == 9) {
						prepare_downadd.add(mHashMap.get(sParray[iMap]));
					}
				} else if (judge == 1) {
					if (iMap == 0) {
						folder_url.add(mHashMap.get(sParray[iMap]));
					} else if (iMap == 1) {
						folder_name.add(mHashMap.get(sParray[iMap]));
					}
				}

			}
		}
	}

	/**
	 * First half of the flip, from start to end degrees over 300 ms, speeding up. The animation is
	 * built from the view's half width and half height and has no effect while currentAnimView is
	 * null.
	 */
	private void applyRotation(float start, float end) {
		if (currentAnimView != null) {
			// Find the center of the container
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;

			// Create a new 3D rotation with the supplied parameter
			// The animation listener is used to trigger the next animation
			final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
					centerX, centerY, 310.0f, true);

			rotation.setDuration(300);
			// Keeps the view at its end angle until the second half starts.
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new DisplayNextView());

			currentAnimView.startAnimation(rotation);

		}
	}

	/**
	 * When the first half ends, SwapViews is posted to the view's queue rather than run inside the
	 * callback.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			currentAnimView.post(new SwapViews());
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Second half of the flip, from -180 to 0 degrees over 300 ms, slowing down, so a whole tap
	 * animation lasts about 600 ms.
	 */
	private final class SwapViews implements Runnable {
		public void run() {

			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			currentAnimView.requestFocus();

			rotation = new Rotate3dAnimation(-180, 0, centerX, centerY, 310.0f,
					false);
			rotation.setDuration(300);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			rotation.setAnimationListener(new DisplaytwoView());
			currentAnimView.startAnimation(rotation);
		}
	}

	/**
	 * When the flip ends, opens MusicList for the tapped folder.
	 */
	private final class DisplaytwoView implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {

			Intent intent = new Intent();
			intent.setClass(MusicFolderActivity.this, MusicList.class);
			intent.putExtra("secondtag", folder_url.get(clickposition));
			// "&amp;" is dropped entirely, not turned into "&". initData does the same, so the
			// title matches the grid label.
			intent.putExtra("topname", folder_name.get(clickposition)
					.replaceAll("&amp;", ""));
			// Every "@" in row 1's url is replaced by the tapped folder's url, taken as it is.
			intent.putExtra("url", prepare_url.get(1).replace("@",
					folder_url.get(clickposition)));
			// These casts hold because every prepare_* field is created as an ArrayList.
			intent.putStringArrayListExtra("prepare_poi",
					(ArrayList<String>) prepare_poi);
			intent.putStringArrayListExtra("prepare_url",
					(ArrayList<String>) prepare_url);
			intent.putStringArrayListExtra("prepare_sPArray",
					(ArrayList<String>) prepare_sPArray);
			intent.putStringArrayListExtra("prepare_beginpage",
					(ArrayList<String>) prepare_beginpage);
			intent.putStringArrayListExtra("prepare_page",
					(ArrayList<String>) prepare_page);
			intent.putStringArrayListExtra("prepare_pagemore",
					(ArrayList<String>) prepare_pagemore);
			intent.putStringArrayListExtra("prepare_regular",
					(ArrayList<String>) prepare_regular);
			intent.putStringArrayListExtra("prepare_cookie",
					(ArrayList<String>) prepare_cookie);
			intent.putStringArrayListExtra("prepare_refer",
					(ArrayList<String>) prepare_refer);
			intent.putStringArrayListExtra("prepare_downadd",
					(ArrayList<String>) prepare_downadd);
			System.out.println("点击第" + clickposition + "个项目");
			MusicFolderActivity.this.startActivity(intent);
			// Replaces the default transition with the zoom animations.
			MusicFolderActivity.this.overridePendingTransition(R.anim.zoomin,
					R.anim.zoomout);

		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Runs on the main thread from onPostExecute, after folder_name is filled; each cell shows one
	 * name under the "ItemText" key bound to R.id.title.
	 */
	private void initData() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < folder_name.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemText", folder_name.get(i).replaceAll("&amp;", ""));
			System.out.println("---musname.get(i)----" + folder_name.get(i));
			listItem.add(map);
		}

		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,// 数据源
				R.layout.foldertwoitem,// ListItem的XML实现
				new String[] { "ItemText" }, new int[] { R.id.title });
		ring.setAdapter(listItemAdapter);
		ring.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored before applyRotation, which reads it; the flip callbacks use the same
				// field.
				currentAnimView = view;
				applyRotation(0, 180);	
				// Set after the animation starts, but it is read only about 600 ms later, when the
				// second half ends.
				clickposition = position;
			}
		});
	}
	/**
	 * Reuses a pooled Message and queues it, so the main thread and the timer thread can both call
	 * this.
	 */
	private void sendMessage(int what) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		handler.sendMessage(msg);
	}
	private void dismissProgress() {
		progressBar.setVisibility(View.GONE);
		txtProgress.setVisibility(View.GONE);
	}
	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		txtProgress.setVisibility(View.VISIBLE);
	}	
	private class LoadAsyncTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			// Ten groups in a fixed tag order; the key array below names them in the same order,
			// and getList maps each key position to one prepare_* list.
			String prepareregular = "<item>(.+?)</item><url>(.+?)</url><sPArray>(.+?)</sPArray><beginpage>(.+?)</beginpage><page>(.+?)</page><pagemore>(.+?)</pagemore><regular>(.+?)</regular><cookie>(.+?)</cookie><refer>(.+?)</refer><downloadadd>(.+?)</downloadadd>";
			String[] preparesParray = { "PO", "URL", "SPARRAY", "BEGINPAGE",
					"PAGE", "PAGEMORE", "REGULAR", "COOKIE", "REFER",
					"DOWNLOADADD" };
			getneedpath(preparewebpath, prepareregular, preparesParray);

			String[] sParray = { "URL", "NAME" };
			// Row 0 of the source file describes the folder page; row 1's url is used later as the
			// template for the tapped folder. A file with no matches makes get(0) throw
			// IndexOutOfBoundsException.
			getfolderneed(prepare_url.get(0), prepare_regular.get(0),
					sParray, prepare_cookie.get(0));
			return null;
		}
		@Override
		protected void onPostExecute(Object result){
			super.onPostExecute(result);
			// The network is checked only after loading; the grid is still filled with whatever
			// was loaded.
			if(!JudgeNetwork()){
				Toast.makeText(MusicFolderActivity.this,R.string.no_network,Toast.LENGTH_LONG).show();
				MusicFolderActivity.this.offline.setVisibility(View.VISIBLE);
			}
			sendMessage(LOAD_FINISH);
			initData();
		}
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			sendMessage(LOAD_START);
		}
		@Override
		protected void onProgressUpdate(Object... values){
			dismissProgress();
			super.onProgressUpdate(values);
		}
	}
	/**
	 * Returns true only when an active network reports itself available, and writes the result to
	 * the shared MyDefinition.StateJudge.no_network flag as well.
	 */
	private boolean JudgeNetwork() {	
		boolean connect_Judge = false;
		ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			MyDefinition.StateJudge.no_network = true;
		} else {
			connect_Judge = true;
			MyDefinition.StateJudge.no_network = false;
		}
		return connect_Judge;
	}
}
