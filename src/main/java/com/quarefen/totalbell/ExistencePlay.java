/*
 * Plays ringtone files from the launching intent one at a time through the shared RingPlayer, over
 * a looping bundled background video. The path and name lists are read together at index position,
 * which play, prev, next, cut, delete and the set-as dialog all use. Playback starts in onCreate.
 * The player's state listener is attached in onResume and detached in onPause or before the cutter
 * opens. Player callbacks switch the play/pause buttons or post codes to the handler, which
 * updates the progress views.
 */
package com.quarefen.totalbell;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.quarefen.totalbell.cut.MusicEditActivity;
import com.quarefen.totalbell.util.FileUtil;
import com.quarefen.totalbell.util.MyDefinition;
import com.quarefen.totalbell.util.RingtoneSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExistencePlay extends BaseActivity implements View.OnClickListener,RingPlayer.OnStateChangedListener	{	
	RelativeLayout play_delete;
	public TextView playtitle;
	public ImageButton play;
	public ImageButton pause;
	public ImageButton prev;
	public ImageButton next;	
	public ProgressBar progressBar;
	public TextView txtProgress;
	VideoView moveimage;
	RelativeLayout play_set;
	RelativeLayout play_cut;
	/**
	 * Paths and display names are parallel lists, so entry i of one matches entry i of the other.
	 * The empty lists here are replaced by the intent extras in onCreate.
	 */
	List<String> music_url = new ArrayList<String>();
	List<String> music_name = new ArrayList<String>();
	List<String> list_playurl = new ArrayList<String>();
	ArrayList<HashMap<String, String>> playList=null;
	public String refer;
	public String topname;
	/**
	 * Path currently handed to the player. prev and next clear it, then set it again from the new
	 * or unchanged position.
	 */
	public String playurl =null;
	String downurl;
	/**
	 * Index into music_url and music_name. prev and next keep it between 0 and size-1.
	 */
	public int position;
	public Boolean forplay = true;
	/**
	 * Message codes for handler. sendMessage posts them, so view changes run on the thread that
	 * built the activity.
	 */
	public static final int LOAD_START = 1001;
	public static final int LOAD_FINISH = 1002;
	public static final int NO_NETWORK = 1003;
	public static final int PLAYVISIBLE = 1004;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.existenceplay);
		// Expects the extras music_url and music_name (string lists), name (the shown title) and
		// position (the starting index), which must be valid for music_url.
		Bundle bun = this.getIntent().getExtras();
		music_url = bun.getStringArrayList("music_url");
		music_name = bun.getStringArrayList("music_name");
		topname = bun.getString("name");
		position = bun.getInt("position");
		moveimage = (VideoView)this.findViewById(R.id.moveimage);
		playurl = music_url.get(position);
		init();
		// Permits all main-thread operations, so the playback started below from onCreate is not
		// flagged by StrictMode.
		if(Build.VERSION.SDK_INT>9) {					
			   StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			   StrictMode.setThreadPolicy(policy);
			}
		// Playback starts right away, so pause is shown instead of play, reversing what init just
		// set.
		this.play.setVisibility(View.GONE);
        this.pause.setVisibility(View.VISIBLE);
		// This runs before onResume attaches this activity as the player's listener.
		RingPlayer.getShareRingPlayer().onlinePaly(playurl, 0);
	}	
	
	// Loops the bundled background video from the given position
	private void play(int msec) {
		Uri uri = Uri.parse("android.resource://" + getResources().getResourcePackageName(R.raw.video_large) 
				+ "/" + getResources().getResourceTypeName(R.raw.video_large) + "/" 
				+ getResources().getResourceEntryName(R.raw.video_large));
		moveimage.setVideoURI(uri);
		moveimage.start();
		moveimage.seekTo(msec);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back clears the shared player and finishes, and the event is still passed on to super.
		 if(keyCode == KeyEvent.KEYCODE_BACK)
		 {   
			 System.gc();
			 RingPlayer.getShareRingPlayer().clear();
			 moveimage.setAnimation(null);
			 finish();
		 }
		return super.onKeyDown(keyCode, event);
	}	
	
	/**
	 * Finds the views and wires each control to onClick. It must run after setContentView and
	 * before any code uses these fields.
	 */
	private void init() {
		play_delete = (RelativeLayout) this.findViewById(R.id.play_delete);
		play_delete.setOnClickListener(this);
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
		play_set = (RelativeLayout) findViewById(R.id.play_set);
		play_set.setOnClickListener(this);
		play_cut = (RelativeLayout) findViewById(R.id.play_cut);
		play_cut.setOnClickListener(this);
		progressBar = (ProgressBar)this.findViewById(R.id.img_progressbar);
		txtProgress = (TextView)this.findViewById(R.id.txt_progress);
		
	}	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_set:
			showExitGameAlert();
			break;
		case R.id.play_cut:
			// Stops playback and detaches the listener before opening the cutter on the current
			// entry. On return, onResume reattaches the listener but starts no playback, so play
			// is left visible.
			pause.setVisibility(View.GONE);
	        play.setVisibility(View.VISIBLE);
	        RingPlayer.getShareRingPlayer().stopPlayback();
	        RingPlayer.getShareRingPlayer().setOnStateChangedListener(null);
			Intent cutintent = new Intent(this,MusicEditActivity.class);
			cutintent.putExtra("name", music_name.get(position));
			cutintent.putExtra("filename", music_url.get(position));
			startActivity(cutintent);
	        break;
		case R.id.play_delete:
			delete();
			break;
		// Play calls onlinePaly on the current path again rather than a separate resume call.
		case R.id.play:
			play.setVisibility(View.GONE);
			pause.setVisibility(View.VISIBLE);	
			RingPlayer.getShareRingPlayer().onlinePaly(playurl, 0);
	        break;
		case R.id.pause:
			pause.setVisibility(View.GONE);
			play.setVisibility(View.VISIBLE);
			RingPlayer.getShareRingPlayer().pausePlayback();
			break;
		// At the first entry, position stays where it is and playurl is restored to the same path.
		// For example, with three entries at position 0, prev leaves position 0, shows play and
		// toasts firstringtone. Playback is paused in both branches.
		case R.id.prev:
			playurl = null;
			RingPlayer.getShareRingPlayer().pausePlayback();
			if(position > 0)
			{				
				play.setVisibility(View.GONE);
				pause.setVisibility(View.VISIBLE);
				position = position - 1;
				playurl = music_url.get(position);
				playtitle.setText(music_name.get(position));
				RingPlayer.getShareRingPlayer().onlinePaly(playurl, 0);
			}else {
				playurl = music_url.get(position);
				play.setVisibility(View.VISIBLE);
				pause.setVisibility(View.GONE);
				Toast.makeText(ExistencePlay.this, R.string.firstringtone,
						Toast.LENGTH_SHORT).show();
			}
			break;
		// Works like prev. With three entries, position 2 is size-1, so next stays at 2, shows
		// play and toasts lastringtone.
		case R.id.next:
			playurl = null;		
			RingPlayer.getShareRingPlayer().pausePlayback();
			if(position < music_url.size()-1)
			{
				play.setVisibility(View.GONE);
				pause.setVisibility(View.VISIBLE);
				position = position + 1;
				playurl = music_url.get(position);
				playtitle.setText(music_name.get(position));
				RingPlayer.getShareRingPlayer().onlinePaly(playurl, 0);
			}else {
				playurl = music_url.get(position);
				play.setVisibility(View.VISIBLE);
				pause.setVisibility(View.GONE);
				Toast.makeText(ExistencePlay.this, R.string.lastringtone,
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;

		}		
	}	
	// 删除
	private void delete() {
		// The dialog is shown before its window gets the layout, and the buttons are looked up in
		// that window. Confirming deletes the file at the current path and finishes the activity
		// without changing the lists.
		final AlertDialog dlg = new AlertDialog.Builder(ExistencePlay.this)
				.create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.deletedialog);
		Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FileUtil.delFile(music_url.get(position));
				dlg.dismiss();
				finish();
			}
		});
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});

	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// LOAD_START shows only the bar, while LOAD_FINISH hides both the bar and the text.
			case LOAD_START: {
				showProgress();
				break;
			}
			case LOAD_FINISH:
				dismissProgress();
				break;
			case NO_NETWORK:
				Toast.makeText(ExistencePlay.this, R.string.no_network, Toast.LENGTH_SHORT).show();
				break;
			// PLAYVISIBLE shows play instead of pause, then falls through to default, which does
			// nothing.
			case PLAYVISIBLE:
				pause.setVisibility(View.GONE);
				play.setVisibility(View.VISIBLE);
			default:
				break;
			}

		}
	};
	
	private void sendMessage(int i) {
		Message msg = handler.obtainMessage();
		msg.what = i;
		handler.sendMessage(msg);
	}
	
	private void dismissProgress() {
		progressBar.setVisibility(View.GONE);
		txtProgress.setVisibility(View.GONE);
	}

	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}
	/**
	 * Returns true when an active network is available, and stores the opposite in the shared
	 * static flag MyDefinition.StateJudge.no_network.
	 */
	private boolean JudgeNetwork()
	{
		boolean flag = true;
		ConnectivityManager connManager = (ConnectivityManager)this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = connManager.getActiveNetworkInfo();
		if((netinfo != null)&&(netinfo.isAvailable()))
		{
			MyDefinition.StateJudge.no_network = false;
		}else
		{
			MyDefinition.StateJudge.no_network = true;
			flag = false;
		}
		return flag;
		
	}
	
	public void onStateChanged(int state) {
		Log.e("tst","onStateChanged()");		
	}
	/**
	 * Playback has started, so LOAD_FINISH is posted to hide the progress views through the
	 * handler.
	 */
	public void onStartOnlinePlay() {
		Log.e("tst","onStartOnlinePlay()");
		this.sendMessage(LOAD_FINISH);	
	}
	public void onOnlinePlayStop() {
		Log.e("tst","onOnlinePlayStop()");
		pause.setVisibility(View.GONE);
		play.setVisibility(View.VISIBLE);
	}
	public void onError(int err) {
		Toast.makeText(ExistencePlay.this, R.string.playrong, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Stops playback and drops the listener each time the activity leaves the foreground.
	 */
	protected void onPause() {
		super.onPause();
		RingPlayer.getShareRingPlayer().stopPlayback();
		RingPlayer.getShareRingPlayer().setOnStateChangedListener(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the background video from 0 on each resume, and again on completion or error.
		// Returning true from onError marks the error as handled, so VideoView shows no error
		// dialog.
		play(0);
		moveimage.setClickable(false);
		moveimage.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				play(0);
			}
		});
		moveimage.setOnErrorListener(new MediaPlayer.OnErrorListener() {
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
	
	/**
	 * Offers the current entry as phone, SMS, alarm or contact ringtone through RingtoneSetting.
	 * The first three show a success toast; the contact option shows none, and onActivityResult
	 * handles the contact-chooser result.
	 */
	private void showExitGameAlert() {
		final AlertDialog dlg = new AlertDialog.Builder(ExistencePlay.this)
				.create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.setdialog);
		RelativeLayout set_phone = (RelativeLayout) window.findViewById(R.id.set_phone);
		RelativeLayout set_sms = (RelativeLayout) window.findViewById(R.id.set_sms);
		RelativeLayout set_clock = (RelativeLayout) window.findViewById(R.id.set_clock);
		RelativeLayout set_people = (RelativeLayout) window.findViewById(R.id.set_people);
		RelativeLayout close  = (RelativeLayout) window.findViewById(R.id.close);
		System.out.println("set_phone:"+set_phone);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		set_phone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RingtoneSetting.setRingtone(ExistencePlay.this, RingtoneSetting.Type_Ringtone, music_url.get(position));
				Toast.makeText(ExistencePlay.this, getString(R.string.set_phonesecuess), Toast.LENGTH_LONG).show();
			}
		});
		set_sms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RingtoneSetting.setRingtone(ExistencePlay.this,RingtoneSetting.Type_Notification,music_url.get(position));
				Toast.makeText(ExistencePlay.this, getString(R.string.set_smssecuess), Toast.LENGTH_LONG).show();
			}
		});
		set_clock.setOnClickListener(new View.OnClickListener() {							
			
			public void onClick(View v) {
				RingtoneSetting.setRingtone(ExistencePlay.this,RingtoneSetting.Type_Alarm,music_url.get(position));
				Toast.makeText(ExistencePlay.this, getString(R.string.set_alarmsecuess), Toast.LENGTH_LONG).show();
			}
		});
		set_people.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				RingtoneSetting.setRingtone(ExistencePlay.this,RingtoneSetting.Type_Contact,music_url.get(position));
			}
		});
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Only REQUEST_CODE_CHOOSE_CONTACT with non-null data is handled, whatever the resultCode.
		// The contact id is the text after the last '/' of the returned URI, so a URI ending in
		// /42 gives 42. That text must be numeric, or Long.parseLong throws.
		if(requestCode == RingtoneSetting.REQUEST_CODE_CHOOSE_CONTACT && data != null)
		   {
		     Uri ttContactUri= data.getData();
		     Uri mUri = RingtoneSetting.insertDatabase(this, RingtoneSetting.Type_Contact, music_url.get(position));
		     RingtoneSetting.handleRingtonePicked(this,mUri, Long.parseLong(ttContactUri.toString().substring(ttContactUri.toString().lastIndexOf("/")+1, ttContactUri.toString().length())));
		     Toast.makeText(ExistencePlay.this, getString(R.string.set_contactsecuess), Toast.LENGTH_LONG).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	
}
