/*
 * Plays one track from a list passed in the launching intent's extras, after first fetching the
 * track's real stream address. A tap on play runs LoadAsyncTask. On a background thread it scrapes
 * the track's page through UrlGetDate.getReg into playList and list_playurl. Back on the main
 * thread it caches the first address in playurl, sets haveurl and starts playAudioTask.
 * playAudioTask prepares and starts the MediaPlayer kept in mPlayer, which stopRingPlay releases
 * on pause, prev, next, a new play and onDestroy. Progress and network notices go through
 * sendMessage to the handler, so the views change on the main thread.
 */
package com.quarefen.totalbell;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarefen.totalbell.getnet.UrlGetDate;
import com.quarefen.totalbell.util.MyDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayMusicActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * These are parallel lists taken from the extras. In this class only index 2 of prepare_url,
	 * prepare_sPArray, prepare_regular and prepare_cookie is read, and together those entries
	 * describe how to fetch a track's play address.
	 */
	List<String> prepare_poi=new ArrayList<String>();
	List<String> prepare_url=new ArrayList<String>();
	List<String> prepare_sPArray=new ArrayList<String>();
	List<String> prepare_page=new ArrayList<String>();
	List<String> prepare_regular=new ArrayList<String>();
	List<String> prepare_cookie=new ArrayList<String>();
	List<String> prepare_refer=new ArrayList<String>();
	/**
	 * music_url and music_name run in parallel, and position indexes both. Each music_url entry is
	 * appended to prepare_url.get(2) to form the address of that track's page.
	 */
	List<String> music_url=new ArrayList<String>();
	List<String> music_name=new ArrayList<String>();
	
	/**
	 * Holds the candidate play addresses, one per map returned by the scrape. getList keeps only
	 * the value under the first key of the key array.
	 */
	List<String> list_playurl=new ArrayList<String>();
	public String url;
	public String playurl;
	/**
	 * True means playurl already holds the address of the track at position. While it is true,
	 * LoadAsyncTask skips the scrape and plays playurl again. prev and next set it back to false
	 * so the new track's address is fetched.
	 */
	public Boolean haveurl=false;
	public TextView playtitle;
	public ImageButton play;
	public ImageButton pause;
	public ImageButton prev;
	public ImageButton next;
	public ProgressBar progressBar;
	public TextView txtProgress;
	public String topname;
	public int position;
	/**
	 * The last playback task started. stopRingPlay goes through it to stop and release mPlayer,
	 * which that task's onPreExecute created.
	 */
	private playAudioTask pAudio;
	private MediaPlayer mPlayer;
	
	RelativeLayout play_down;
	RelativeLayout play_set;
	RelativeLayout play_cut;
	
	/**
	 * Message codes for handler: show the progress views, hide them, or show a toast saying there
	 * is no network.
	 */
	public static final int LOAD_START=1001;
	public static final int LOAD_FINISH=1002;
	public static final int NO_NETWORK=1003;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playmusic);
		// The extras must carry all of these keys. position must be a valid index into music_url
		// and music_name, and the prepare lists read below need at least three entries.
		Bundle bundle=this.getIntent().getExtras();
		prepare_poi=bundle.getStringArrayList("prepare_poi");
		prepare_url=bundle.getStringArrayList("prepare_url");
		prepare_sPArray=bundle.getStringArrayList("prepare_sPArray");
		prepare_page=bundle.getStringArrayList("prepare_page");
		prepare_regular=bundle.getStringArrayList("prepare_regular");
		prepare_cookie=bundle.getStringArrayList("prepare_cookie");
		prepare_refer=bundle.getStringArrayList("prepare_refer");
		music_url=bundle.getStringArrayList("music_url");
		music_name=bundle.getStringArrayList("music_name");
		topname=bundle.getString("musicname");
		position=bundle.getInt("position");
		System.out.println("-----------------------------------"+position);
		url=prepare_url.get(2)+music_url.get(position);
		init();
	}
     
	/**
	 * Runs on LoadAsyncTask's background thread. It replaces playList with the maps
	 * UrlGetDate.getReg returns for path, regular and sP, then fills list_playurl from them.
	 */
	public void getplayneed(String path,String regular,String[] sP,String cookie)
	{
		playList=UrlGetDate.getReg(path, regular, sP, null, cookie);
	    getList(playList,sP);
	}
	 ArrayList<HashMap<String, String>> playList=null;
	/**
	 * Appends only the value under sPArray[0] from each map, since the inner loop acts only when
	 * iMap is 0. For example, keys {"ONE","TWO"} with two maps give two entries, each map's "ONE"
	 * value.
	 */
	private void getList(ArrayList<HashMap<String, String>> mList,String[] sPArray)
	{
		for(int i=0;i<mList.size();i++)
		{
			HashMap<String, String> map=mList.get(i);
			for (int iMap = 0; iMap < sPArray.length; iMap++) {
				if (iMap==0) {
					list_playurl.add(map.get(sPArray[iMap]));
				}
			}
		}
	}
	
	/**
	 * Runs at the start of every load, so an address left over from the previous track is never
	 * picked up.
	 */
	public void clearList()
	{
		if(playList!=null)
		playList.clear();
		if(list_playurl!=null)
		list_playurl.clear();
	}
	 
	/**
	 * Binds the views and click handlers. pause starts hidden, and play and pause then swap
	 * visibility to show whether a track is playing. play_down, play_set and play_cut get this
	 * listener, but onClick has no case for them, so their taps fall through to default.
	 */
	private void init(){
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
		    play_cut = (RelativeLayout) findViewById(R.id.play_cut);
		    play_cut.setOnClickListener(this);
		    
		    progressBar = (ProgressBar) findViewById(R.id.img_progressbar);
		    txtProgress = (TextView)findViewById(R.id.txt_progress);
	 }
	 @Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Each tap loads the address, or reuses it when haveurl is set, and then onPlay starts
			// a fresh playAudioTask.
			case R.id.play:
				new LoadAsyncTask().execute();
				break;
			case R.id.pause:
				onpou();
				break;
			case R.id.prev:
				// The bound checks keep position inside music_url, so a tap at either end of the
				// list does nothing.
				if(position>0)
				{
				position--;
				playtitle.setText(music_name.get(position));
				haveurl=false;
				new LoadAsyncTask().execute();
				// The old track stops now; the new one plays once its address is loaded.
				stopRingPlay();
				}
				break;
			case R.id.next:
				if(position<(music_url.size()-1))
				{
				position++;
				playtitle.setText(music_name.get(position));
				haveurl=false;
				new LoadAsyncTask().execute();
				stopRingPlay();
				}
				break;
			default:
				break;
			}
		}
	 /**
	  * Stops the previous task's player before the new task's onPreExecute replaces mPlayer, so
	  * only one player is held at a time.
	  */
	 private void onPlay(){
		   play.setVisibility(View.GONE);
		   pause.setVisibility(View.VISIBLE);
		   stopRingPlay();
		   pAudio = new playAudioTask();
	   	   pAudio.execute();
	   }
	 
	 private void onpou(){
		   pause.setVisibility(View.GONE);
		   play.setVisibility(View.VISIBLE);
		   stopRingPlay();
	   }
	  
	 /**
	  * Does nothing before the first play. StopPlay skips the player when mPlayer is already null,
	  * so repeated calls only cancel the task again.
	  */
	 private void stopRingPlay()
	{
		if(pAudio != null)
		{
			pAudio.StopPlay();
			Log.v("zxl", "stopRingPlay called");
		}
	}
	 /**
	  * Called when a track finishes, through the completion listener. It shows play again, and the
	  * isPlaying check skips pause() on a player that is not playing.
	  */
	 private synchronized void handlePause() {

			if (mPlayer != null && mPlayer.isPlaying()) {

				mPlayer.pause();

			}
			enableDisableButtons();
	}
	 private void enableDisableButtons()
		{
			pause.setVisibility(View.GONE);
		    play.setVisibility(View.VISIBLE);
		}
	 
	 /**
	  * Plays playurl on mPlayer. doInBackground returns true or false, and false means the source
	  * could not be set, prepared or started.
	  */
	 class playAudioTask extends AsyncTask
		{
			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
			
			public void StopPlay()
			{
				// The task is told first, so a start that is still on its way is dropped.
				cancel(false);
				if(mPlayer != null)
				{
					// stop() is only for a player that got as far as prepared.
					if(mPlayer.isPlaying())
					{
						mPlayer.stop();
					}
					mPlayer.release();
					mPlayer = null;
				}
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();			
				// Created here on the main thread before doInBackground runs, so a StopPlay that
				// comes early can already see the player and release it.
				mPlayer = new MediaPlayer();
			}
			
			// A start that failed, and that no stop cancelled, is told and shows play again.
			protected void onPostExecute(Object result) {
				if(Boolean.FALSE.equals(result))
				{
					Toast.makeText(PlayMusicActivity.this, R.string.noresource, Toast.LENGTH_LONG).show();
					sendMessage(LOAD_FINISH);
					enableDisableButtons();
				}
			}
			protected void onProgressUpdate(int iPercent) {
				
			}
			@Override
			protected Object doInBackground(Object... params) {
				// The player made in onPreExecute; a stop from the main thread releases it, and the
				// calls below then fail and end the task.
				MediaPlayer player = mPlayer;
				try{
					System.out.println("haveurl:"+haveurl);
					// With no address, no data source is set. prepare() below then throws
					// IllegalStateException, and the task returns false.
					if(haveurl)
					{
					    player.setDataSource(playurl);
					}
					else
					{
						 Toast.makeText(PlayMusicActivity.this, R.string.noresource, Toast.LENGTH_LONG).show();
					}
					
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public synchronized void onCompletion(MediaPlayer arg0) {
							handlePause();
						}
					});
					player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						// Hides the progress views that LoadAsyncTask's onPreExecute showed.
						public void onPrepared(MediaPlayer mp) {
							sendMessage(LOAD_FINISH);
						}				
					});
					// prepare() blocks until the stream is ready, which is why it runs on this
					// background thread and not the main one.
					player.prepare();				 

					player.start();	
				}catch(IllegalStateException e){					
					return false;
				}catch (Exception e) {
					return false;
				}
				return true;
			}
		}
	 
	 
	 
	 /**
	  * Fetches the play address off the main thread and then hands over to onPlay. Its result is
	  * always null.
	  */
	 private class LoadAsyncTask extends AsyncTask {
			protected Object doInBackground(Object... params) {
				clearList();
				if(!haveurl)
				{
					System.out.println("position:"+position);
					// prepare_sPArray.get(2) holds a count from 1 to 3 that picks the key array
					// ONE, ONE/TWO or ONE/TWO/THREE. Any other number skips the scrape and leaves
					// list_playurl empty.
					if(Integer.parseInt(prepare_sPArray.get(2))==1)
			           {
			        	   String[] sPArray=new String [] {"ONE"};
			        	   getplayneed(prepare_url.get(2)+music_url.get(position),prepare_regular.get(2),sPArray,prepare_cookie.get(2));
			           }
			           else if(Integer.parseInt(prepare_sPArray.get(2))==2)
			           {
			        	   String[] sPArray=new String [] {"ONE","TWO"};
			        	   getplayneed(prepare_url.get(2)+music_url.get(position),prepare_regular.get(2),sPArray,prepare_cookie.get(2));
			           }
			           else if(Integer.parseInt(prepare_sPArray.get(2))==3)
			           {
				        	   String[] sPArray=new String [] {"ONE","TWO","THREE"};
				        	   getplayneed(prepare_url.get(2)+music_url.get(position),prepare_regular.get(2),sPArray,prepare_cookie.get(2));
			           }
			      
				}
				
				return null;
			}
			/**
			 * This method is invoked (or called) on the UI thread after the task has finished.
			 */
			protected void onPostExecute(Object result) {	    
				super.onPostExecute(result);
				
				// JudgeNetwork also records the result in MyDefinition.StateJudge.no_network.
				// Playback still goes ahead after the toast.
				if(!JudgeNetwork()){						
					sendMessage(NO_NETWORK);
				}
				
				for(int i=0;i<playList.size();i++)
		        {
		           System.out.println("playList"+String.valueOf(playList.get(i)));
		        }
				// Only the first candidate address is played. If none was found, haveurl stays
				// false and onPlay still runs, so playAudioTask reports the missing resource.
				if(list_playurl.size()!=0)
				{
					haveurl=true;
					playurl=list_playurl.get(0);
				}
				onPlay();
				
			}
			/**
			 * This method is invoked (or called) on the UI thread before the task is executed.
			 */
			protected void onPreExecute() {				
				super.onPreExecute();
				sendMessage(LOAD_START);
			}
			/**
			 * This method is invoked (or called) on the UI thread after a call to publishProgress(Object...).
			 * The timing of the execution is undefined.
			 */
			protected void onProgressUpdate(Object... values) {
				dismissProgress();
				super.onProgressUpdate(values);
			}
		}
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nothing plays on once the screen is gone.
		stopRingPlay();
	}

	 /**
	  * Created on the main thread together with the activity, so its messages are handled there.
	  * This holds even when they are sent from a task's background thread or from the player's
	  * prepared callback.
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
					Toast.makeText(PlayMusicActivity.this,
							R.string.no_network, Toast.LENGTH_SHORT).show();
					break;
				}

			}

		};
		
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
		 * Returns true only when an active network is reported as available. It sets the shared
		 * flag MyDefinition.StateJudge.no_network as a side effect.
		 */
		private boolean JudgeNetwork() {
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo netinfo = connectivity.getActiveNetworkInfo();

			if (netinfo != null && netinfo.isAvailable()) {
				MyDefinition.StateJudge.no_network = false;

				return true;
			} else {
				MyDefinition.StateJudge.no_network = true;

				return false;
			}

		}
}
