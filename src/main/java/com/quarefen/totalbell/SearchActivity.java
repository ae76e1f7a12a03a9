/*
 * Lets the user search the current site's songs and page through the results. On resume it reads
 * the site's search settings from a local XML file into parallel search_* lists. A search press or
 * the more button then runs LoadAsyncTask, which fills that site's URL template, fetches and
 * matches the page, and appends song URLs and names. The shared prepare flag picks which of the
 * two jobs a task run does, while bgpage and page hold the paging offset. After each run the list
 * adapter is rebuilt from search_music_name, and tapping a row hands every list and the row
 * position to PlayMusicForSearch.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quarefen.totalbell.getnet.UrlGetDate;
import com.quarefen.totalbell.util.CONTEXTtoUTF8;
import com.quarefen.totalbell.util.LocalReglxMethod;
import com.quarefen.totalbell.util.Middle;
import com.quarefen.totalbell.util.MyDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseActivity {
	TextView foldertitle;
	EditText search_txt;
	ImageView search;
	SimpleAdapter listItemAdapter;
	ArrayList<HashMap<String, String>> searchList = null;
	ListView searchlistview;
	Button morering;
	/**
	 * Row to scroll back to after a rebuild: the first visible row plus one, captured when more
	 * results are requested; until then it is 0, so the list starts at the top.
	 */
	public int topposition;
	private ProgressBar progressBar;
	private TextView txtProgress;

	/**
	 * Codes passed through handler: LOAD_START and LOAD_FINISH show and hide the progress views,
	 * the other two show toasts.
	 */
	public static final int LOAD_START = 1001;
	public static final int LOAD_FINISH = 1002;
	public static final int NO_NETWORK = 1003;
	public static final int SEARCHFAIL = 1004;
	/**
	 * Set in onResume, so it is still null when onCreate prints it; only the config-reading run
	 * uses it.
	 */
	public String preparewebpath;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		System.out.println("search_downadd:"+search_downadd);
		System.out.println("preparewebpath:"+preparewebpath);
		
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		foldertitle.setText(Middle.getWebname());
		System.out.println("Middle.getWebname():"+Middle.getWebname());
		// The path is the Middle.Getregular() value followed by the site name and ".xml", so a
		// site named "abc" reads a file ending in "abc.xml".
		preparewebpath = Middle.Getregular()+Middle.getWebname() +".xml";
		System.out.println("preparewebpath:"+preparewebpath);
		// The site's search rows are read once; coming back keeps them, and the paging of the
		// results on show.
		if (search_url.isEmpty()) {
			prepare = true;
			new LoadAsyncTask().execute();
		}
	
	}
	private void initData() {

		// Built from scratch on every call, so the adapter shows every name collected so far,
		// including pages appended by the more button.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < search_music_name.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.music);// 添加图像资源的ID
			map.put("ItemText", search_music_name.get(i));
			System.out.println("---musname.get(i)----"
					+ search_music_name.get(i));
			listItem.add(map);
		}

		// 生成适配器的Item和动态数组对应的元素
		listItemAdapter = new SimpleAdapter(SearchActivity.this,
				listItem,// 数据源
				R.layout.folderitem,// ListItem的XML实现
				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage", "ItemText" },
				// ImageItem的XML文件里面的一个ImageView,一个TextView ID
				new int[] { R.id.img, R.id.title });

		searchlistview.setAdapter(listItemAdapter);
		searchlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(SearchActivity.this, PlayMusicForSearch.class);
				// arg2 indexes search_music_name and search_music_url alike, since getList adds to
				// both in the same pass over each matched row.
				intent.putExtra("musicname", search_music_name.get(arg2));
				intent.putExtra("MusicList_url", urlformusiclist);
				// The casts hold because every one of these lists is created as an ArrayList.
				intent.putStringArrayListExtra("search_music_url",
						(ArrayList<String>) search_music_url);
				intent.putStringArrayListExtra("search_music_name",
						(ArrayList<String>) search_music_name);
				intent.putExtra("position", arg2);
				intent.putStringArrayListExtra("search_url",
						(ArrayList<String>) search_url);
				intent.putStringArrayListExtra("search_sPArray",
						(ArrayList<String>) search_sPArray);
				intent.putStringArrayListExtra("search_page",
						(ArrayList<String>) search_page);
				intent.putStringArrayListExtra("search_regular",
						(ArrayList<String>) search_regular);
				intent.putStringArrayListExtra("search_cookie",
						(ArrayList<String>) search_cookie);
				intent.putStringArrayListExtra("search_refer",
						(ArrayList<String>) search_refer);
				intent.putStringArrayListExtra("search_downadd",
						(ArrayList<String>) search_downadd);
				System.out.println("点击第" + arg2 + "个项目");
				startActivity(intent);
			}
		});
		searchlistview.setSelection(topposition);
		listItemAdapter.notifyDataSetChanged();

	}

	/**
	 * 维护一些关于搜索所需要的一些东西
	 */

	String urlformusiclist;
	/**
	 * page is the step added to bgpage on each more press; bgpage is the offset written into the
	 * "@" of the search URL. With beginpage "0" and page "20" the offsets run 0, 20, 40.
	 */
	int page;
	int bgpage;
	/**
	 * Null until onResume sets it true; it is true only while the config-reading run is pending.
	 */
	Boolean prepare;
	/**
	 * Each config row adds one entry to each of these lists, in the key order of preparesPArray;
	 * search_sPArray holds the number that picks the key set for result rows.
	 */
	List<String> search_url = new ArrayList<String>();
	List<String> searchcontextkongge = new ArrayList<String>();
	List<String> search_sPArray = new ArrayList<String>();
	List<String> search_beginpage = new ArrayList<String>();
	List<String> search_page = new ArrayList<String>();
	List<String> search_regular = new ArrayList<String>();
	List<String> search_cookie = new ArrayList<String>();
	List<String> search_refer = new ArrayList<String>();
	List<String> search_downadd = new ArrayList<String>();
	ArrayList<HashMap<String, String>> search_musicList = null;
	List<String> search_music_url = new ArrayList<String>();
	List<String> search_music_name = new ArrayList<String>();

	public void getneedpath(String path, String regular, String[] sP) {
		// Reads the local config file with judge 0, so the rows fill the search_* settings lists.
		searchList = LocalReglxMethod.getReg(path, regular, sP);
		getList(searchList, sP, 0);
	}

	public void getmusiclistneed(String path, String regular, String[] sP,
			String cookie) {
		// Fetches the search page over the network with the site's cookie and null in the referrer
		// position. This runs on the background thread, so an empty result reaches the UI only as
		// a SEARCHFAIL message, and earlier results stay as they were.
		search_musicList = UrlGetDate.getReg(path, regular, sP, null, cookie);
		for (int i = 0; i < search_musicList.size(); i++) {
			System.out.println("---------------------:"
					+ search_musicList.get(i));
		}
		if (search_musicList.size() != 0) {
			getList(search_musicList, sP, 1);
		} else {
			sendMessage(SEARCHFAIL);
		}
	}

	/**
	 * 从Hashmap中获取信息
	 * 
	 * @param mList
	 *            HashMpa形式的数据
	 * @param sPArray
	 *            Hashmap键值
	 * @param judge
	 *            0:获得搜索配置信息，1:获得本页歌曲列表
	 */
	private void getList(ArrayList<HashMap<String, String>> mList,
			String[] sPArray, int judge) {
		// The outer loop walks matched rows; the inner index picks the target list, so the order
		// of keys in sPArray decides which list a value lands in. For example, index 4, "PAGE" in
		// the config keys, goes to search_page.
		for (int i = 0; i < mList.size(); i++) {
			HashMap<String, String> map = mList.get(i);
			for (int iMap = 0; iMap < sPArray.length; iMap++) {
				Log.v("test", "i=" + i + " iMap=" + iMap + " value="
						+ map.get(sPArray[iMap]));
				if (judge == 0) {
					if (iMap == 0) {
						search_url.add(map.get(sPArray[iMap]));
					} else if (iMap == 1) {
						searchcontextkongge.add(map.get(sPArray[iMap]));
					} else if (iMap == 2) {
						search_sPArray.add(map.get(sPArray[iMap]));
					} else if (iMap == 3) {
						search_beginpage.add(map.get(sPArray[iMap]));
					} else if (iMap == 4) {
						// Removes the literal "page:" text from the page and regular values before
						// they are stored.
						search_page.add(map.get(sPArray[iMap]).replaceAll("page:",""));
					} else if (iMap == 5) {
						search_regular.add(map.get(sPArray[iMap]).replaceAll("page:",""));
					} else if (iMap == 6) {
						search_cookie.add(map.get(sPArray[iMap]));
					} else if (iMap == 7) {
						search_refer.add(map.get(sPArray[iMap]));
					} else if (iMap == 8) {
						search_downadd.add(map.get(sPArray[iMap]));
					}
				}
				// 获取本页歌曲列表
				else if (judge == 1) {
					if (iMap == 0) {
						// Backslashes are removed first, then "/song/", so a matched value of
						// "\/song\/123" is stored as "123".
						search_music_url.add(map.get(sPArray[iMap])
								.replace("\\", "").replaceAll("/song/", ""));
					} else if (iMap == 1) {
						// With the three-key set, the value under index 2 ("THREE") is read but
						// not stored.
						search_music_name.add(map.get(sPArray[iMap]));
					}
				}
			}

		}
	}

	private void init() {
		foldertitle = (TextView) findViewById(R.id.foldertitle);
		search_txt = (EditText) findViewById(R.id.search_txt);
		search_txt.addTextChangedListener(watcher);
		searchlistview = (ListView) findViewById(R.id.searchlist);
		search = (ImageView) findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Empty text only shows the noedit toast and starts no task.
				if (!search_txt.getEditableText().toString().equals("")) {
					morering.setVisibility(View.VISIBLE);

					// Old results are cleared so the new search does not append to them; the more
					// button skips this, which is how pages accumulate.
					search_music_url.clear();
					if (search_musicList != null) {
						search_musicList.clear();
					}

					search_music_name.clear();
					// and from the first offset again
					bgpage = Integer.parseInt(search_beginpage.get(0));

					// Must be set before execute, since doInBackground reads it to build the URL.
					searchcontext = search_txt.getEditableText().toString();
					new LoadAsyncTask().execute();
				} else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.noedit),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		morering = (Button) findViewById(R.id.morering);
		morering.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				topposition = searchlistview.getFirstVisiblePosition() + 1;
				Log.e("weisjsij", topposition + "");
				// Advances to the next page of results without clearing the lists, so with page 20
				// an offset of 0 becomes 20.
				bgpage = bgpage + page;

				new LoadAsyncTask().execute();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.img_progressbar);
		txtProgress = (TextView) findViewById(R.id.txt_progress);
	}

	String searchcontext;
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any edit hides the more button, which reappears only on the next search press, so
			// paging always continues the text last searched.
			morering.setVisibility(View.GONE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The list has no adapter until the site's search rows have been read.
			if (search_txt.getEditableText().toString().equals("") && listItemAdapter != null) {
				listItemAdapter.notifyDataSetChanged();
			}
		}
	};

	private void sendMessage(int id) {
		// The handler was created on the main thread as a field initializer, so messages sent from
		// doInBackground are handled there, where views and toasts may be touched.
		Message msg = handler.obtainMessage();
		msg.what = id;
		handler.sendMessage(msg);
	}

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
				Toast.makeText(SearchActivity.this, R.string.no_network,
						Toast.LENGTH_SHORT).show();
				break;
			case SEARCHFAIL:
				Toast.makeText(SearchActivity.this, R.string.searchfail,
						Toast.LENGTH_LONG).show();
			}
		}

	};

	private void dismissProgress() {

		progressBar.setVisibility(View.GONE);
		txtProgress.setVisibility(View.GONE);
	}

	private void showProgress() {

		progressBar.setVisibility(View.VISIBLE);
		txtProgress.setVisibility(View.VISIBLE);

	}

	/**
	 * False when there is no active network or it is not available; the result is also recorded in
	 * the shared MyDefinition.StateJudge.no_network flag.
	 */
	private boolean JudgeNetwork() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = manager.getActiveNetworkInfo();
		if (netinfo == null || !netinfo.isAvailable()) {
			MyDefinition.StateJudge.no_network = true;
			return false;
		} else {
			MyDefinition.StateJudge.no_network = false;
			return true;
		}
	}

	private class LoadAsyncTask extends AsyncTask<Object, Object, Object> {

		// 第一个执行方法
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before the background work, showing the progress views.
			sendMessage(LOAD_START);

		}

		// 第二个执行方法,onPreExecute()执行完后执行
		@Override
		protected Object doInBackground(Object... params) {
			System.out.println("prepare:"+prepare);
			
			// The first run reads the site config into the search_* lists and clears prepare.
			// Every later run performs the search itself using that config.
			if (prepare) {

				String prepareregular = "<searchurl>(.+?)</searchurl>" +
		                "<searchcontextkongge>(.+?)</searchcontextkongge>" +
				           "<searchsPArray>(.+?)</searchsPArray>" +
						   "<searchbeginpage>(.+?)</searchbeginpage>" +
						   "<searchpage>(.+?)</searchpage>" +
				           "<searchregular>(.+?)</searchregular>" +
						   "<searchcookie>(.+?)</searchcookie>" +
						   "<searchrefer>(.+?)</searchrefer>" +
						   "<searchdownadd>(.+?)</searchdownadd>";
				String[] preparesPArray = new String[] { "URL",
						"KONGGE", "SPARRAY", "BEGINPAGE", "PAGE", "REGULAR",
						"COOKIE", "REFER", "DOWNLOADADD" };
				getneedpath(preparewebpath, prepareregular, preparesPArray);
				// Only entry 0 of each list is ever read.
				prepare = false;
				bgpage = Integer.parseInt(search_beginpage.get(0));
				page = Integer.parseInt(search_page.get(0));
			} else {
				// Spaces become the site's separator, so a separator of "+" turns "a b" into
				// "a+b". searchcontext is changed in place, so later more presses reuse the
				// converted text.
				searchcontext = searchcontext.replaceAll(" ",
						searchcontextkongge.get(0));
				// "@" in the template becomes the current offset and "#" becomes the UTF-8 encoded
				// search text.
				urlformusiclist = search_url.get(0)
						.replaceAll("@", bgpage + "")
						.replaceAll("#", CONTEXTtoUTF8.toUtf8String(searchcontext));
				// Only the values 2 and 3 start a fetch; any other value leaves the result lists
				// unchanged.
				if (Integer.parseInt(search_sPArray.get(0)) == 2) {
					String[] sPArray = new String[] { "URL", "NAME" };
					getmusiclistneed(urlformusiclist, search_regular.get(0),
							sPArray, search_cookie.get(0));
				} else if (Integer.parseInt(search_sPArray.get(0)) == 3) {
					String[] sPArray = new String[] { "ONE", "TWO", "THREE" };
					getmusiclistneed(urlformusiclist, search_regular.get(0),
							sPArray, search_cookie.get(0));
				}
			}
			return null;

		}

		// doInBackground()执行完后执行
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// Checked after the fetch has already been tried, so the toast comes after a failed
			// attempt rather than preventing it.
			if (!JudgeNetwork()) {
				Toast.makeText(SearchActivity.this, R.string.no_network,
						Toast.LENGTH_LONG).show();
			}
			sendMessage(LOAD_FINISH);
			// doInBackground clears prepare during the config run as well, so initData also runs
			// then and binds an adapter with no rows.
			if (!prepare) {
				initData();
			}

		}

		@Override
		protected void onProgressUpdate(Object... values) {
			dismissProgress();
			super.onProgressUpdate(values);
		}
	}
}
