/*
 * Lists the audio files of one folder, given as the downurl extra, and lets the user play or
 * delete them. onResume closes the screen with a toast when the folder is empty or unreadable.
 * Otherwise it rebuilds two static parallel lists of paths and display names and binds them
 * through MyAdapter, which reads each file's duration and size per row. A tap hands both lists and
 * the index to ExistencePlay, and a long press asks for confirmation before removing the file and
 * its entries. A Handler switches the progress views on the load messages that LoadAsyncTask sends
 * around a background rescan.
 */
package com.quarefen.totalbell.cutchoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarefen.totalbell.ExistencePlay;
import com.quarefen.totalbell.R;
import com.quarefen.totalbell.util.FileUtil;
import com.quarefen.totalbell.util.Middle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class downloadforcutActivity extends Activity {
	ListView ring ;
	ArrayList<HashMap<String,Object>> listItem =new ArrayList<HashMap<String,Object>>();
	private ProgressBar progressBar;
	private TextView txtProgress;
	public final static int LOAD_START 			= 1001;
	public final static int LOAD_FINISH 		= 1002;
	public final static int NO_NETWORK 			= 1003;
	/**
	 * musicpath and musicname are index-aligned: entry i of each describes the same file, so every
	 * add and remove must touch both. Being static, they and imagePath are shared by all instances
	 * of this activity.
	 */
	static List<String> musicpath =new ArrayList<String>();
	static List<String> musicname =new ArrayList<String>();
	public static String imagePath;
	TextView foldertitle;
	/**
	 * Chooses the title and the row icon. getInt yields 0 when the extra is absent, which matches
	 * none of the title cases and gives the music icon.
	 */
	int pic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadforcut);
		ring=(ListView)findViewById(R.id.ring);
		foldertitle=(TextView)findViewById(R.id.foldertitle);
		
		progressBar 		= (ProgressBar)findViewById(R.id.img_progressbar);
		txtProgress			= (TextView)findViewById(R.id.txt_progress);

		Bundle bundle = getIntent().getExtras();
		imagePath = bundle.getString("downurl");	
		pic=bundle.getInt("pic");
		System.out.println("imagePath:"+imagePath+";pic:"+pic);
		if(pic==1){
			foldertitle.setText(getResources().getString(R.string.cutfordownload));
		}
		else if(pic==2){
			foldertitle.setText(getResources().getString(R.string.cutforrecord));
		}
		else if(pic==3){
			foldertitle.setText(getResources().getString(R.string.havebeencut));
			}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// listFiles returns null when the path is not a readable directory, so that case is
		// treated like an empty folder.
		File mFile=new File(imagePath);
		File files[]=mFile.listFiles();
		if(files==null||files.length==0){
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.nodownload), Toast.LENGTH_SHORT).show();	
			finish();	
		}
		else{
			// Because this runs in onResume, the folder is rescanned each time the screen returns
			// to the front.
			getmusicPathFromSD();
			initData();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			System.gc();
			// Releases the shared player before leaving; the field is nulled so it is not reused.
			// stop() is only for a player that is playing.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
			finish();
		}
	// Back is handled here; other keys go on to the system.
	return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed another way than back: the player goes too.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	private void initData() {	
		ring.setAdapter(mAdapter);
		ring.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,	int position, long arg3) {	
				delete(position);
				return true;
				}
			});	
		ring.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> arg0, View v,
					int position, long id) {
				System.out.println("musicpath:"+musicpath.size());
				System.out.println("musicname:"+musicname.size());
				Intent intent=new Intent();
				intent.setClass(downloadforcutActivity.this, ExistencePlay.class);
				// These casts hold because both static fields are created as ArrayList.
				intent.putStringArrayListExtra("music_url", (ArrayList<String>) musicpath);
				intent.putStringArrayListExtra("music_name", (ArrayList<String>) musicname);
				intent.putExtra("position", position);
				// position indexes the adapter, whose count is musicname.size(), so it is valid
				// for both lists while they stay aligned.
				intent.putExtra("filename",musicpath.get(position));
				intent.putExtra("name",musicname.get(position));
				startActivity(intent);
				}
		});
		mAdapter.notifyDataSetChanged();
	}
	
	private void delete(final int position) {
		 // show() comes before setContentView so that the custom layout replaces the content the
		 // dialog sets up when shown. position is final so the OK handler deletes the row that was
		 // long-pressed.
		 final	AlertDialog alertDialog = new  AlertDialog.Builder(this).create();
		 alertDialog.show();
		 Window window = alertDialog.getWindow(); 			 
		 window.setContentView(R.layout.deletedialog);
			Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Deletes the file, then drops the same index from both lists before
					// refreshing, which keeps the lists aligned with the adapter count.
					FileUtil.delFile(musicpath.get(position));
					musicpath.remove(position);
					musicname.remove(position);
				    mAdapter.notifyDataSetChanged();
					alertDialog.dismiss();				
			 }
				});
			Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					alertDialog.cancel();
					}
					});	
		
	}



	/**
	 * Prepares a throwaway MediaPlayer only to read its length in milliseconds, then formats it as
	 * whole seconds. For example, 95400 ms becomes 95 s, which is passed to Middle.FormatDuration.
	 * On IllegalStateException or IOException the player is freed and an empty string is returned,
	 * so the row shows no length.
	 */
	private String getCurPlayerDuration(String strMP3File) {
		MediaPlayer tMediaPlayer = new MediaPlayer ();
		String strTotalTime = "";
		int iDuration = 0;
		try {		
			tMediaPlayer.setDataSource(strMP3File);
			tMediaPlayer.prepare();
			iDuration = tMediaPlayer.getDuration();		
			tMediaPlayer.reset();
			tMediaPlayer.release();
			tMediaPlayer = null;
			return strTotalTime = Middle.FormatDuration(iDuration / 1000);
		} catch ( IllegalStateException e ) {
			tMediaPlayer.reset();
			tMediaPlayer.release();
		  e.printStackTrace();
		} catch ( IOException e ) {
			tMediaPlayer.reset();
			tMediaPlayer.release();
		  e.printStackTrace();
		}		
		return strTotalTime;		
	}
	class MyAdapter extends BaseAdapter {
		public MyAdapter() {
		
					
		}
		private ViewHolder holder;
		/**
		 * The row count follows musicname, so both lists must change before notifyDataSetChanged
		 * is called.
		 */
		public int getCount() {
			return musicname.size();
		}
		public Object getItem(int iIndex) {
			return null;
		}
		public long getItemId(int position) {
			return position;
		}
         
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows inflate the layout and look up their views once, keeping them in a
			// ViewHolder stored as the tag; recycled rows read that holder back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(downloadforcutActivity.this).inflate(R.layout.downfolderitem, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.ring_length = (TextView) convertView.findViewById(R.id.ring_length);
				holder.ring_size = (TextView) convertView
						.findViewById(R.id.ring_size);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}  
				Log.e("test", "musicpath " + musicpath.get(position));
				// The duration is probed every time a row is bound, including when a recycled row
				// is rebound while scrolling.
				String info = getCurPlayerDuration(musicpath.get(position));	
				Log.e("test", "info "+info);
				holder.timeStr = info;		
				if(pic==2){
					holder.img.setImageResource(R.drawable.record);
				}
				else{
					holder.img.setImageResource(R.drawable.music);	
				}
					holder.title.setText(musicname.get(position));
					holder.ring_length.setText(holder.timeStr);
					File file = new File(musicpath.get(position));
					// file.length() gives the size in bytes, which Middle.FormatFileSize formats,
					// and it is 0 if the file no longer exists.
					holder.ring_size.setText(Middle.FormatFileSize(file.length()));
					
				return convertView;
		}
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView title;	
		public String timeStr;
		public TextView ring_length;
		public TextView ring_size;
	}
	
	public static List<String> getmusicPathFromSD() {	
		musicpath.clear();
		musicname.clear();		
		System.out.println("---:"+imagePath);
		File mFile=new File(imagePath);
		File files[]=mFile.listFiles();
		System.out.println("----159----"+files);
		// Rows follow the order listFiles returns, which is not sorted here.
		for(int i=0;i<files.length;i++){		
			File file=(File) files[i];			
					// The name is the text after the last slash with every ".mp3" removed; for
					// example, /sdcard/x/song.mp3 gives song, and other extensions stay in the
					// name.
					String name=file.getPath().substring(file.getPath().lastIndexOf("/")+1,file.getPath().length());
					name = name.replace(".mp3", "");
					musicname.add(name);
					musicpath.add(file.getPath());
			}
		return musicpath;
	}
	
	private void sendMessage(int id)
	{
		Message msg = handler.obtainMessage();
		msg.what = id;
		handler.sendMessage(msg);
	}
	/**
	 * Created with the activity on its main thread, so sendMessage calls are handled there and may
	 * change the progress views.
	 */
	Handler handler = new Handler()
	{
	    @Override
	     public void handleMessage(Message msg) 
	     {
	         	
	         	super.handleMessage(msg);
	             switch(msg.what)
	             {
	             	case LOAD_START:					
	             		showProgress();
	             		break;
	             	case LOAD_FINISH:	
	             		dismissProgress();
	             		break;
	             	case NO_NETWORK:
	             		Toast.makeText(downloadforcutActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
	             		break;
	             	
	               }
	     }
	 };
	     /**
	      * Rescans the folder in doInBackground, bracketed by LOAD_START and LOAD_FINISH messages.
	      * onPostExecute then rebinds the list on the main thread.
	      */
	     private class LoadAsyncTask extends AsyncTask
	     {

				@Override
				protected void onPostExecute(Object result) 
				{
					super.onPostExecute(result);
					sendMessage(LOAD_FINISH);
					listItem.clear();
					initData();
					
				}

				@Override
				protected void onPreExecute() 
				{
					super.onPreExecute();
					sendMessage(LOAD_START);
				}

				@Override
				protected void onProgressUpdate(Object... values) 
				{
					super.onProgressUpdate(values);
				}

				@Override
				protected Object doInBackground(Object... params) 
				{
					getmusicPathFromSD();	
					return null;
				}	     	
	    }
	    private void dismissProgress()
		{
			progressBar.setVisibility(View.GONE);
			txtProgress.setVisibility(View.GONE);
		}
		private void showProgress()
		{
			progressBar.setVisibility(View.VISIBLE);
			txtProgress.setVisibility(View.VISIBLE);
		}
		/**
		 * The player is released and nulled on back or in onDestroy, and the null check in
		 * onDestroy keeps it from being released twice.
		 */
		private MediaPlayer mMediaPlayer = new MediaPlayer();
		private final MyAdapter mAdapter = new MyAdapter(); 
	 
}
