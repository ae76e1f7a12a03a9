/*
 * Lists audio files from one of three local folders (alldownload/, recorder/, cut/) and lets the
 * user play or delete them. Three tab buttons set mainchoicetag and call judgetag, which points
 * the static imagePath at the chosen folder and starts LoadAsyncTask. Its background step refills
 * the static musicpath and musicname lists from that folder, and its post step rebuilds the rows,
 * reading each file's duration with the shared MediaPlayer. onResume repeats the load for the
 * current tab so the list reflects changes made elsewhere. A tap opens ExistencePlay with both
 * lists; a long press asks before deleting the file.
 */
package com.quarefen.totalbell;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quarefen.totalbell.util.FileUtil;
import com.quarefen.totalbell.util.Middle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyRingtone extends BaseActivity {
	public static String imagePath;
	private ProgressBar progressBar;
	private TextView txtProgress;
	/**
	 * Static parallel lists filled by getmusicPathFromSD on the background thread and read by
	 * initData and the click handlers; index i of each refers to the same file.
	 */
	static List<String> musicpath = new ArrayList<String>();
	static List<String> musicname = new ArrayList<String>();
	/**
	 * Backing list of listItemAdapter, so removing a row here and notifying the adapter updates
	 * the view.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter listItemAdapter;
	Button dd,cu,re;
	String downurl;
	String recorderurl;
	String havecuturl;
	ListView ring;
	/**
	 * Selected tab: 1 for the download folder, 2 for recordings, 3 for cut files. It is kept
	 * across onResume so returning reloads the same folder.
	 */
	int mainchoicetag = 1;
	public static final int LOAD_START=1001;
	public static final int LOAD_FINISH=1002;
	public static final int NO_NETWORK=1003;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.myringtone);
		ring = (ListView) findViewById(R.id.ring);
		progressBar = (ProgressBar) findViewById(R.id.img_progressbar);
		txtProgress = (TextView) findViewById(R.id.txt_progress);
		
		dd=(Button)findViewById(R.id.dd);
		dd.setOnClickListener(onclicklistener);
		re=(Button)findViewById(R.id.re);
		re.setOnClickListener(onclicklistener);
		cu=(Button)findViewById(R.id.cu);
		cu.setOnClickListener(onclicklistener);
		// If folder creation throws, the exception is only printed and the matching path field
		// stays unset.
		try {
			downurl=FileUtil.createFolders(Middle.GetDownloadFolder()+"alldownload/");
			recorderurl=FileUtil.createFolders(Middle.GetDownloadFolder()+"recorder/");
			havecuturl=FileUtil.createFolders(Middle.GetDownloadFolder()+"cut/");
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up files added or deleted while another screen was open.
		judgetag(mainchoicetag);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			System.gc();
			finish();
			// The shared player is released here, or at onDestroy. After this it is null.
			mMediaPlayer.release();
			mMediaPlayer=null;
		}
		// Back is handled here; other keys go on to the system.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	private View.OnClickListener onclicklistener=new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Each case highlights its own button, resets the other two, then reloads for the new
			// tab.
			switch(v.getId()){
			case R.id.dd:
				dd.setBackgroundResource(R.drawable.ch_do);
				re.setBackgroundResource(R.drawable.ch);
				cu.setBackgroundResource(R.drawable.ch);
				mainchoicetag=1;
				judgetag(mainchoicetag);
				break;
			case R.id.re:
				re.setBackgroundResource(R.drawable.ch_do);
				dd.setBackgroundResource(R.drawable.ch);
				cu.setBackgroundResource(R.drawable.ch);
				mainchoicetag=2;
				judgetag(mainchoicetag);
				break;
			case R.id.cu:
				cu.setBackgroundResource(R.drawable.ch_do);
				dd.setBackgroundResource(R.drawable.ch);
				re.setBackgroundResource(R.drawable.ch);
				mainchoicetag=3;
				judgetag(mainchoicetag);
				break;
			}
			
		}
	};
	
	/**
	 * imagePath must be set before the task starts, because getmusicPathFromSD reads it. An empty
	 * folder still triggers a load, which clears the list. listFiles returns null when the path is
	 * not a directory, which counts as empty.
	 */
	private void judgetag(int tag){
		if(tag==1){
			imagePath=downurl;			
			File mFile = new File(imagePath);
			File[] files = mFile.listFiles();
			if(files==null||files.length==0){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.nodownload), Toast.LENGTH_SHORT).show();
			}		
		}else if(tag==2){
			imagePath =recorderurl;
			File mFile = new File(imagePath);
			File[] files = mFile.listFiles();
			if(files==null||files.length==0){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.norecorder), Toast.LENGTH_SHORT).show();
			}	
		}else if(tag==3){
			imagePath=havecuturl;
			File mFile = new File(imagePath);
			File[] files = mFile.listFiles();
			if(files==null||files.length==0){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.nohavecut), Toast.LENGTH_SHORT).show();
			}
		}
		new LoadAsyncTask().execute();
	}
	private class LoadAsyncTask extends AsyncTask{
		@Override
		protected Object doInBackground(Object... params) {
			getmusicPathFromSD();
			return null;
		}	
		protected void onPreExecute() {
			super.onPreExecute();
			sendMessage(LOAD_START);
		}	
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			sendMessage(LOAD_FINISH);
			// Cleared before initData appends, otherwise each reload would add the folder's rows
			// again after the old ones.
			listItem.clear();
			initData();
		}
		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}
	}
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
				Toast.makeText(MyRingtone.this,R.string.no_network,Toast.LENGTH_SHORT).show();
				break;			
			}
		}
	};
	
	/**
	 * One player is reused to read every file's duration in initData; it is released when the
	 * activity leaves.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private void initData() {
		System.out.println("musicname:" + musicname.size());
		for (int i = 0; i < musicname.size(); i++) {
			File file = new File(musicpath.get(i));
			HashMap<String, Object> map = new HashMap<String, Object>();
			if(mainchoicetag==2){
				map.put("ItemImage", R.drawable.record);
			}else{
				map.put("ItemImage", R.drawable.music);
			}		
			map.put("ItemText", musicname.get(i));
			// The key "lenght" must match the name in the adapter's from-array below, as written.
			map.put("lenght", getCurPlayerDuration(musicpath.get(i)));
			map.put("time", Middle.FormatFileSize(file.length()));
			listItem.add(map);
		}
		listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.downfolderitem,
				new String[] { "ItemImage", "ItemText", "lenght", "time" }, new int[] {
						R.id.img, R.id.title, R.id.ring_length, R.id.ring_size });
		// With no files the adapter is cleared, so the list shows nothing instead of the previous
		// folder's rows.
		if(listItem.size()==0){
			listItemAdapter=null;
			ring.setAdapter(listItemAdapter);
			
		}else{
			System.out.println("listItemAdapter:" + listItemAdapter);
			ring.setAdapter(listItemAdapter);
			ring.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {		
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {					
					delete(position);
					return true;
				}
			});		
			ring.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					System.out.println("musicpath:" + musicpath.size());
					System.out.println("musicname:" + musicname.size());
					Intent intent = new Intent();
					intent.setClass(MyRingtone.this, ExistencePlay.class);
					intent.putStringArrayListExtra("music_url",
							(ArrayList<String>) musicpath);
					intent.putStringArrayListExtra("music_name",
							(ArrayList<String>) musicname);
					intent.putExtra("position", position);
					// The tapped file's path and display name are sent alongside the full lists
					// and the position.
					intent.putExtra("filename", musicpath.get(position));
					intent.putExtra("name", musicname.get(position));
					startActivity(intent);
				}
			});		
			listItemAdapter.notifyDataSetChanged();
		}

	}
	private void delete(final int position) {
		// show is called before the dialog window's content is replaced, because AlertDialog
		// installs its own layout when first shown and would overwrite an earlier setContentView.
		final AlertDialog alertDialog = new AlertDialog.Builder(MyRingtone.this).create();
		alertDialog.show();  
		Window window = alertDialog.getWindow();  
		window.setContentView(R.layout.deletedialog);
		Button btn_ok = (Button) window.findViewById(R.id.btn_ok);  
		btn_ok.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The file is deleted and the same index removed from all three lists, keeping
				// them aligned with the adapter rows.
				FileUtil.delFile(musicpath.get(position));	
				musicpath.remove(position);
				musicname.remove(position);
				listItem.remove(position);
				listItemAdapter.notifyDataSetChanged();	
				alertDialog.dismiss();
			}
		});
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);  
		btn_cancel.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});	
	}
	private String getCurPlayerDuration(String mp3File) {
		try {
			// reset after each read returns the player to its idle state so setDataSource can be
			// called for the next file.
			mMediaPlayer.setDataSource(mp3File);
			mMediaPlayer.prepare();
			int du = mMediaPlayer.getDuration();
			mMediaPlayer.reset();
			// getDuration returns milliseconds, so 185000 becomes 185 seconds before formatting.
			return Middle.FormatDuration(du / 1000);
		} catch (IllegalStateException e) {
			mMediaPlayer.reset();
		} catch (IOException e) {
			e.printStackTrace();
			mMediaPlayer.reset();
		}

		// A file that cannot be prepared gets an empty duration, leaving its length cell blank.
		return "";
	}

	public static List<String> getmusicPathFromSD() {
		musicpath.clear();
		musicname.clear();
		System.out.println("---:" + imagePath);
		File mFile = new File(imagePath);
		File[] files = mFile.listFiles();
		System.out.println("----159----" + files);
		// listFiles gives null when imagePath is not a readable directory; the null check then
		// leaves both lists empty.
		for (int i = 0; files != null && i < files.length; i++) {
			File file = files[i];
			String filepath = file.getPath();
			// The name is the text after the last '/' with every ".mp3" removed:
			// ".../cut/song.mp3" gives "song". Files of other types keep their extension.
			String filename = filepath.substring(filepath.lastIndexOf("/") + 1,
					filepath.length());
			filename = filename.replace(".mp3", "");
			musicname.add(filename);
			musicpath.add(file.getPath());
		}

		return musicpath;
	}
	/**
	 * Called from onPreExecute and onPostExecute, so the progress show and hide run in that order
	 * through the handler.
	 */
	private void sendMessage(int id){
		Message msg = handler.obtainMessage();
		msg.what=id;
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
}
