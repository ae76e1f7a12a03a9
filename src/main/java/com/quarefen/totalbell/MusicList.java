/*
 * Shows a scraped track list from a web page, one page at a time, and grows it on request.
 * onCreate reads the fetch settings from the launching Intent, builds the first page URL and
 * starts LoadAsyncTask. The task's background step fetches matches through UrlGetDate.getReg and
 * appends links and titles to music_url and music_name; its post step rebuilds the ListView from
 * those lists. The more button advances beginpage, rebuilds the URL and runs the task again, so
 * the lists keep growing across pages. A tap hands the whole list and the settings to
 * PlayMusicTwoActivity.
 */
package com.quarefen.totalbell;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quarefen.totalbell.getnet.UrlGetDate;
import com.quarefen.totalbell.util.MyDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicList extends BaseActivity {
	public String tag_musiclist;
	public String musiclist_top;
	public TextView txtProgress;
	public ProgressBar progressBar;
	public Button morering;
	public TextView musiclisttitle;
	public ListView ring;
	public ImageView forsearch;
	ImageView offline;

	/**
	 * page is the step added to beginpage on each "more" click, and beginpage is the page number
	 * written into url_musiclist.
	 */
	public int page;
	public int beginpage;
	/**
	 * Row to scroll back to after a reload, so a grown list reopens near where the user was
	 * instead of at the top.
	 */
	public int topposition;
	public String url;
	public String url_musiclist;
	/**
	 * Parallel setting lists from the Intent; this class reads only index 1 of the beginpage,
	 * page, pagemore, sPArray, regular and cookie lists, so each must hold at least two entries.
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
	ArrayList<HashMap<String, String>> musicList = null;
	/**
	 * Parallel lists where the same index is the same track; they are never cleared, so after
	 * several pages they hold every track loaded so far.
	 */
	List<String> music_url = new ArrayList<String>();
	List<String> music_name = new ArrayList<String>();
	public static final int LOAD_START=1001;
	public static final int LOAD_FINISH=1002;
	public static final int NO_NETWORK=1003;
	/**
	 * Progress and toast updates go through this handler, which is created on the activity's
	 * thread and so touches views there.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);		
			switch(msg.what){
			case LOAD_START:
				showProgress();
				break;
			case LOAD_FINISH:
				dismissProgress();
				break;		
			case NO_NETWORK:
				Toast.makeText(MusicList.this,R.string.no_network,Toast.LENGTH_SHORT).show();
				break;			
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		setContentView(R.layout.musiclist);
		Bundle bundle = getIntent().getExtras();
		prepare_poi = bundle.getStringArrayList("prepare_poi");
		prepare_url = bundle.getStringArrayList("prepare_url");
		prepare_sPArray = bundle.getStringArrayList("prepare_sPArray");
		prepare_beginpage = bundle.getStringArrayList("prepare_beginpage");
		prepare_page = bundle.getStringArrayList("prepare_page");
		prepare_pagemore = bundle.getStringArrayList("prepare_pagemore");
		prepare_regular = bundle.getStringArrayList("prepare_regular");
		prepare_cookie = bundle.getStringArrayList("prepare_cookie");
		prepare_refer = bundle.getStringArrayList("prepare_refer");
		prepare_downadd = bundle.getStringArrayList("prepare_downadd");	
		// parseInt throws NumberFormatException if the entry is not a plain integer, which would
		// end onCreate.
		beginpage = Integer.parseInt(prepare_beginpage.get(1));
		page = Integer.parseInt(prepare_page.get(1));
		// Every '#' is stripped and the page number and suffix appended: url "ab#_", beginpage 1
		// and pagemore "add:.html" give "ab_1.html".
		url = bundle.getString("url").replaceAll("#", "");
		url_musiclist = url + beginpage + prepare_pagemore.get(1).replaceAll("add:", "");
		System.out.println("url:"+url_musiclist);
		tag_musiclist = bundle.getString("secondtag");	
		musiclist_top=bundle.getString("topname");
		init();		
		new LoadAsyncTask().execute();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			System.gc();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	private void init() {
		offline=(ImageView)findViewById(R.id.offline);
		musiclisttitle=(TextView)findViewById(R.id.musiclisttitle);
		musiclisttitle.setText(musiclist_top);
		ring = (ListView) findViewById(R.id.ring);		
		forsearch=(ImageView)findViewById(R.id.forsearch);
		forsearch.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MusicList.this,
						SearchActivity.class);
				startActivity(intent);
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.img_progressbar);
		txtProgress = (TextView) findViewById(R.id.txt_progress);		
		morering=(Button)findViewById(R.id.morering);		
		morering.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// First visible row plus one is saved before the reload so initData can restore
				// the scroll position.
				topposition=ring.getFirstVisiblePosition()+1;
				Log.e("weisjsij", ""+topposition);
				// The current page advances by the configured step: starting from 1 with step 1,
				// successive clicks request 2, 3, 4.
				beginpage=beginpage+page;
				url_musiclist = url + beginpage + prepare_pagemore.get(1).replaceAll("add:", "");	
				new LoadAsyncTask().execute();
			}
		});
	}
	@Override
	protected void onResume() {	
		super.onResume();
		offline.setVisibility(View.GONE);
	}
	private class LoadAsyncTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			// The sPArray setting picks which group names the regular expression result uses: 2
			// gives URL and NAME, 3 gives ONE, TWO and THREE. Any other value fetches nothing and
			// the task only redraws the current lists.
			if (Integer.parseInt(prepare_sPArray.get(1)) == 2) {
				String[] sPArray = { "URL", "NAME" };
				getmusiclistneed(url_musiclist, prepare_regular.get(1),
						sPArray, prepare_cookie.get(1));
			} else if (Integer.parseInt(prepare_sPArray.get(1)) == 3) {
				String[] sPArray = { "ONE", "TWO", "THREE" };
				getmusiclistneed(url_musiclist, prepare_regular.get(1),
						sPArray, prepare_cookie.get(1));
			}
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Connectivity is checked only after the fetch, so the offline toast and icon appear
			// once the attempt is over; the list is still rebuilt from whatever is held.
			if(!JudgeNetwork()){
				Toast.makeText(MusicList.this, R.string.no_network, Toast.LENGTH_LONG).show();
				offline.setVisibility(View.VISIBLE);
			}		
			sendMessage(LOAD_FINISH);
			initData();

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sendMessage(LOAD_START);
		}
		@Override
		protected void onProgressUpdate(Object... values) {
			dismissProgress();
			super.onProgressUpdate(values);
		}
	}		
	public void getmusiclistneed(String path, String regular, String[] sP,
			String cookie) {
		// The fetched rows are kept in musicList and then copied into the two parallel lists.
		musicList = UrlGetDate.getReg(path, regular, sP, null, cookie);
		getList(musicList, sP);	
	}

	private void getList(ArrayList<HashMap<String, String>> mList,
			String[] sPArray) {

		for (int i = 0; i < mList.size(); i++) {
			HashMap<String, String> map = mList.get(i);
			for (int iMap = 0; iMap < sPArray.length; iMap++) {
				System.out.println("map-----------:" + map);
				System.out.println("mao.contan------------:"
						+ map.toString().indexOf("#"));
				System.out.println("iMap-----------:" + iMap);
				System.out.println("sPArray[iMap]-----------:" + sPArray[iMap]);
				if (iMap == 0) {
					// The first key is the link: every backslash and then every "/song/" is
					// removed, so "\/song\/123" becomes "/song/123" and then "123".
					music_url.add(map.get(sPArray[iMap]).replace("\\", "").replaceAll("/song/", ""));
				} else if (iMap == 1) {
					// The second key is the title; a third key, when present, is read by the loop
					// but stored nowhere.
					music_name.add(map.get(sPArray[iMap]));
				}
			}
		}
	}
	private void initData() {
		// Rows are rebuilt from all accumulated names on each load, so the adapter always covers
		// every page fetched so far.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < music_name.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.music);
			map.put("ItemText", music_name.get(i));
			System.out.println("---musname.get(i)----" + music_name.get(i));
			listItem.add(map);
		}

		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.folderitem,
				new String[] { "ItemImage", "ItemText" }, new int[] {
						R.id.img, R.id.title });
		ring.setAdapter(listItemAdapter);
		ring.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(MusicList.this, PlayMusicTwoActivity.class);
				intent.putExtra("musicname", music_name.get(position));
				// The current page URL is passed along, not the first one, together with both full
				// track lists and the fetch settings.
				intent.putExtra("MusicList_url", url_musiclist);
				intent.putStringArrayListExtra("music_url",
						(ArrayList<String>) music_url);
				intent.putStringArrayListExtra("music_name",
						(ArrayList<String>) music_name);
				intent.putExtra("position", position);
				intent.putStringArrayListExtra("prepare_poi",
						(ArrayList<String>) prepare_poi);
				intent.putStringArrayListExtra("prepare_url",
						(ArrayList<String>) prepare_url);
				intent.putStringArrayListExtra("prepare_sPArray",
						(ArrayList<String>) prepare_sPArray);
				intent.putStringArrayListExtra("prepare_page",
						(ArrayList<String>) prepare_page);
				intent.putStringArrayListExtra("prepare_regular",
						(ArrayList<String>) prepare_regular);
				intent.putStringArrayListExtra("prepare_cookie",
						(ArrayList<String>) prepare_cookie);
				intent.putStringArrayListExtra("prepare_refer",
						(ArrayList<String>) prepare_refer);
				intent.putStringArrayListExtra("prepare_downadd",
						(ArrayList<String>) prepare_downadd);
				System.out.println("点击第" + position + "个项目");
				startActivity(intent);
				MusicList.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		});
		// Restores the row saved by the more button; on the first load topposition is 0, so the
		// list starts at the top.
		ring.setSelection(topposition);		
		listItemAdapter.notifyDataSetChanged();
	}	
	private void sendMessage(int id) {
		Message msg = handler.obtainMessage();
		msg.what = id;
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
	/**
	 * Besides returning the result, it updates the shared flag MyDefinition.StateJudge.no_network,
	 * which other code can read; no active network or an unavailable one counts as offline.
	 */
	private boolean JudgeNetwork(){
		boolean NetStatic=true;
		ConnectivityManager manager=(ConnectivityManager)getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo=manager.getActiveNetworkInfo();
		if(netinfo!=null&&netinfo.isAvailable()){
			NetStatic=true;
			MyDefinition.StateJudge.no_network=false;
		}else{
			NetStatic=false;
			MyDefinition.StateJudge.no_network=true;
		}		
		return NetStatic;
	}

}
