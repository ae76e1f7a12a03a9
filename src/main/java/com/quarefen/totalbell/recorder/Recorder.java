/*
 * Records microphone audio into a timestamped .3gp file in the recorder folder and shows the
 * elapsed time with four digit images. It plays the take back through the shared RingPlayer and
 * can set it as ringtone, notification, alarm or contact tone. The fields path, saved, isruning
 * and Playing carry the current take between handlers: pressing record toggles between starting a
 * take and finishing it, and only finishing a take enables play, save and set. A take not marked
 * saved is deleted when the next one starts or when back is pressed. The same clock runnable
 * counts recording time and playback time.
 */
package com.quarefen.totalbell.recorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarefen.totalbell.R;
import com.quarefen.totalbell.RingPlayer;
import com.quarefen.totalbell.cutchoice.downloadforcutActivity;
import com.quarefen.totalbell.util.FileUtil;
import com.quarefen.totalbell.util.Middle;
import com.quarefen.totalbell.util.RingtoneSetting;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class  Recorder extends Activity implements  View.OnClickListener,RingPlayer.OnStateChangedListener{
 private MediaRecorder mediaRecorder = null;
 /**
  * Absolute path of the current take; record() sets it, and play, delete and the ringtone setters
  * read it.
  */
 public String path="";;
 private boolean isruning=false;
 ImageView one,two,three,four;
 ImageButton record,play,save,set,recordfolder;
 long time1;
 Handler handler = new Handler();
 Handler handlers = new Handler();
 /**
  * Clock digits shown as m1 m : s1 s, that is tens and units of minutes, then tens and units of
  * seconds.
  */
 int s=0;
 int s1=0;
 int m=0;
 int m1=0;
 String recorderurl;
 Date mdata1;
 // Advances the elapsed-time digits once per second and redraws them.
 Runnable runnableUi =new Runnable(){ 
	@Override
	public void run() {
		// At 60:00 the tens-of-minutes digit reaches 6 and counting stops, but the digits are
		// still redrawn and the task reposted each second until resetTime() removes it.
		if(m1<6){
		// Each digit carries into the next as soon as it reaches its limit: 00:59 is followed
		// by 01:00, and 09:59 by 10:00.
		s++;
		if(s==10){
			s=0;
			s1++;
		}
		if(s1==6)
		{
		 m++;
		 s1=0;
		}
		if(m==10)
		{m=0;
		m1++;
		 
		}
		}
		// Each image takes the drawable whose id is time0 plus the digit, so the digit drawables
		// must have consecutive ids starting at time0.
		two.setBackgroundResource(R.drawable.time0+m);
		  one.setBackgroundResource(R.drawable.time0+m1);
		   three.setBackgroundResource(R.drawable.time0+s1);
		    four.setBackgroundResource(R.drawable.time0+s);
		   handlers.postDelayed(runnableUi,1000);
		 
		
	}          
  };
 Timer mtime;
 TimerTask task;
 private Handler volumeHandler;
 private boolean mbPause;
 
 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.recorder);
  init();
  }

 @Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Leaving with back stops a take still recording and its clock, then deletes an unsaved
		// take. Other keys go on to the system.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopRecording();
			resetTime();
			if(!saved&&path!=null&&path!=""){
			FileUtil.delFile(path);
			saved=false;
			}
			System.gc();
			this.finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
 /**
  * True once the current take was saved; it is cleared when a new take starts, and only an unsaved
  * take is deleted.
  */
 private Boolean saved=false;
 public void init(){
  recordfolder = (ImageButton) findViewById(R.id.recordfolder);
recordfolder.setOnClickListener(this);
  one = (ImageView) findViewById(R.id.one);
two= (ImageView) findViewById(R.id.two);
three= (ImageView) findViewById(R.id.three);
four= (ImageView) findViewById(R.id.four);
  record= (ImageButton) findViewById(R.id.record);
  record.setOnClickListener(this);

  play= (ImageButton) findViewById(R.id.play);
  play.setOnClickListener(this);
  // Play, set and save stay disabled until a take is finished.
  play.setClickable(false);
  
  set= (ImageButton) findViewById(R.id.set);
  set.setOnClickListener(this);
  set.setClickable(false);
  
  save = (ImageButton) findViewById(R.id.save);
  save.setOnClickListener(this);
  save.setClickable(false);
 }
 
 private boolean Playing=false;
 @Override
 public void onClick(View v) {
 switch(v.getId()){
    case R.id.save:
      // Saving copies nothing, because the take already lives in the recorder folder. Setting saved
      // only keeps the take from being deleted, and then the folder list opens.
      if(saved)
      { Toast.makeText(this,this.getResources().getString(R.string.notsavetwice),Toast.LENGTH_SHORT).show();
      }else{
      Toast.makeText(this,this.getResources().getString(R.string.besaved), Toast.LENGTH_SHORT).show();
      saved=true;
      
      try {
		// If createFolders() throws, recorderurl keeps its earlier value, and that value is what
		// the folder list gets.
		recorderurl=com.quarefen.totalbell.util.FileUtil.createFolders(Middle.GetDownloadFolder()+"recorder/");
	} catch (Exception e) {
		e.printStackTrace();
	}
           Intent localIntent=new Intent(Recorder.this,downloadforcutActivity.class);
           localIntent.putExtra("downurl",recorderurl);
           localIntent.putExtra("pic",2);
           startActivity(localIntent);
      }
   break;
	   case R.id.record:
	    play.setImageResource(R.drawable.play_play);
		// Playback is paused before either starting or finishing a take.
		RingPlayer.getShareRingPlayer().pausePlayback();
		// While recording, a press finishes the take: the clock is stopped, the recorder released
		// and the three action buttons enabled. Otherwise the previous take is deleted unless
		// saved, the buttons are greyed out, and a new take starts with the clock.
		if(isruning){
		   resetTime();
		   record.setImageResource(R.drawable.re_record);
		   stopRecording();
		   isruning = false;
		   play.setBackgroundColor(getResources().getColor(R.color.juhongse));
		   play.setClickable(true);
		   save.setBackgroundColor(getResources().getColor(R.color.juhongse));
		   save.setClickable(true);
		   set.setBackgroundColor(getResources().getColor(R.color.juhongse));
		   set.setClickable(true);
		  }else{
		   if(saved){}else
		   {FileUtil.delFile(path);}
		   saved=false;
		   
		   play.setBackgroundColor(getResources().getColor(R.color.huise));
		   play.setClickable(false);
		   save.setBackgroundColor(getResources().getColor(R.color.huise));
		   save.setClickable(false);
		   set.setBackgroundColor(getResources().getColor(R.color.huise));
		   set.setClickable(false);
		   record.setImageResource(R.drawable.re_recorderpress);
		   handlers.post(runnableUi);
		   record();
		   }
	   break;
	   case R.id.play:
		  // Play toggles, so a second press pauses and zeroes the clock. A file of length zero,
		  // which includes a path with no file behind it, shows noresource instead of playing.
		  if(Playing)
		  {
			resetTime();
			play.setImageResource(R.drawable.play_play);
			RingPlayer.getShareRingPlayer().pausePlayback();
			Playing=false; 
		  }else{
		  play.setImageResource(R.drawable.play_pause);
		  
		  File  localFile =new File(path);
		  if( localFile.length()!=0)
		   {
				 
			  com.quarefen.totalbell.RingPlayer.getShareRingPlayer().onlinePaly(path,0f);
			  // The same clock now counts playback time; onOnlinePlayStop() zeroes it when
			  // playback ends.
			  handlers.post(runnableUi);
			  Playing=true;
		   }else{
		   Toast.makeText(this, getResources().getString(R.string.noresource), Toast.LENGTH_SHORT).show();
		   play.setImageResource(R.drawable.play_play);
		   RingPlayer.getShareRingPlayer().pausePlayback();
		   Playing=false;}
		   
		  }
		  break;
		  case R.id.recordfolder:
		  try {
			recorderurl=com.quarefen.totalbell.util.FileUtil.createFolders(Middle.GetDownloadFolder()+"recorder/");
		} catch (Exception e) {
			e.printStackTrace();
		}
		  File[] takes = new File(recorderurl).listFiles();
		  // A folder that can't be listed counts as empty.
		  if(takes != null && takes.length!= 0){
		   Intent localIntent=new Intent(Recorder.this,downloadforcutActivity.class)   ;
		   localIntent.putExtra("pic",2);
		   localIntent.putExtra("downurl",recorderurl);
		   startActivity(localIntent); 
		   }else{
		   Toast.makeText(this.getApplicationContext(),this.getResources().getString(R.string.norecorder), Toast.LENGTH_SHORT).show();
		   }
	   break;
	   case R.id.set:
	    showExitGameAlert();
	   break;
       }
 }
 /**
  * Zeroes the four digits and removes pending clock posts, which is what stops the clock; both
  * recording and playback end through here.
  */
 public void resetTime(){
  one.setBackgroundResource(R.drawable.time0);
  two.setBackgroundResource(R.drawable.time0);
  three.setBackgroundResource(R.drawable.time0);
  four.setBackgroundResource(R.drawable.time0);
  s = 0;
  s1 = 0;
  m = 0;
  m1 = 0;
  handlers.removeCallbacks(runnableUi);
  
 }

 public void record(){
	  // An existing recorder makes this a no-op, so a take must be ended with stopRecording(),
	  // which nulls the field, before another can start.
	  if(mediaRecorder == null){
		   mediaRecorder = new MediaRecorder();
		   // MediaRecorder needs this order: source, then format, then encoder and output file,
		   // then prepare() and start().
		   mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		   mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		   mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		  SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd-HH-mm-ss");
          Date curDate = new Date(System.currentTimeMillis());
          String str = formatter.format(curDate);
          try {
			// The file name is the yyyy-MM-dd-HH-mm-ss time, then the lu string, then .3gp.
			path =FileUtil.createFolders(Middle.GetDownloadFolder()+"recorder/")+str+getResources().getString(R.string.lu)+".3gp";
		} catch (Resources.NotFoundException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		   mediaRecorder.setOutputFile(path);
		   try {
		    mediaRecorder.prepare(); 
		    mediaRecorder.start();
		   } catch (Exception e) {
		    e.printStackTrace();
		   }
		   // isruning is set even when prepare() or start() threw, so the next record press still
		   // goes through the finishing branch.
		   isruning = true;
		   }
  }
 
 

 /**
  * RingPlayer calls this when playback ends; it resets the play button, the Playing flag and the
  * clock.
  */
 @Override
 public void onOnlinePlayStop() {
  Log.e("tst", "onOnlinePlayStop()");
  play.setImageResource(R.drawable.play_play);
  Playing=false;
  resetTime(); 
 }
 
 @Override
 protected void onPause() {
	 super.onPause();
		// Playback stops and the listener is detached while the activity is hidden, so no player
		// callbacks reach it then; onResume() attaches it again.
		RingPlayer.getShareRingPlayer().stopPlayback();
		RingPlayer.getShareRingPlayer().setOnStateChangedListener(null);
 }
 @Override
 protected void onResume() {
  super.onResume();
  RingPlayer.getShareRingPlayer().setOnStateChangedListener(this);
  // The action buttons are greyed out on every resume, so after returning they stay disabled until
  // another take is finished.
  play.setBackgroundColor(getResources().getColor(R.color.huise));
  play.setClickable(false);
  save.setBackgroundColor(getResources().getColor(R.color.huise));
  save.setClickable(false);
  set.setBackgroundColor(getResources().getColor(R.color.huise));
  set.setClickable(false);
 }
 @Override
 public void onStartOnlinePlay() {
  Log.e("tst", "onStartOnlinePlay()");
 }
 @Override
 public void onStateChanged(int state) {
  Log.e("tst", "onStateChanged()");
 }

 private void stopRecording(){
  if(mediaRecorder!= null){
  try{
  // stop() can throw IllegalStateException, which is caught so that release() and the reset to
  // null still run and record() can build a new recorder.
  mediaRecorder.stop();
  }catch(IllegalStateException ex){
   ex.printStackTrace();
  }
  mediaRecorder.release();
  mediaRecorder=null;
  }
 }
@Override
public void onError(int what) {
	Toast.makeText(this, getResources().getString(R.string.playrong), Toast.LENGTH_SHORT).show();
}

private void showExitGameAlert()
{
    final AlertDialog dlg = new AlertDialog.Builder(this).create();
    // The dialog is shown before its window content is set, because AlertDialog installs its own
    // content when first shown and would replace a view set earlier.
    dlg.show();
    Window window = dlg.getWindow();
    window.setContentView(R.layout.setdialog);
								
								RelativeLayout set_phone=(RelativeLayout)window.findViewById(R.id.set_phone);
								RelativeLayout set_sms=(RelativeLayout)window.findViewById(R.id.set_sms);
								RelativeLayout set_clock=(RelativeLayout)window.findViewById(R.id.set_clock);
								RelativeLayout set_people=(RelativeLayout)window.findViewById(R.id.set_people);
								RelativeLayout close=(RelativeLayout)window.findViewById(R.id.close);
								System.out.println("set_phone:"+set_phone);

								close.setOnClickListener(new View.OnClickListener()
								{@Override
public void onClick(View v) {
dlg.cancel();
	}});
								
								// Each row sets the current take as one ringtone type. The dialog
								// stays open until close is pressed, and the contact row shows no
								// message.
								set_phone.setOnClickListener(new View.OnClickListener()
								{@Override
											public void onClick(View v) {
	              RingtoneSetting.setRingtone(Recorder.this, RingtoneSetting.Type_Ringtone,path);
	              Toast.makeText(Recorder.this, getString(R.string.set_phonesecuess), Toast.LENGTH_LONG).show();
	          }});
								
								
								set_sms.setOnClickListener(new View.OnClickListener()
								{@Override
											public void onClick(View v) {
									RingtoneSetting.setRingtone(Recorder.this, RingtoneSetting.Type_Notification,path);
	              Toast.makeText(Recorder.this, getString(R.string.set_smssecuess), Toast.LENGTH_LONG).show();
	          }});
								
								
								
								set_clock.setOnClickListener(new View.OnClickListener()
								{@Override
											public void onClick(View v) {
									RingtoneSetting.setRingtone(Recorder.this, RingtoneSetting.Type_Alarm,path);
	              Toast.makeText(Recorder.this, getString(R.string.set_alarmsecuess), Toast.LENGTH_LONG).show();
	          }});
								
							
								set_people.setOnClickListener(new View.OnClickListener()
								{@Override
							public void onClick(View v) { 
										RingtoneSetting.setRingtone(Recorder.this, RingtoneSetting.Type_Contact, path);
          }});

}


@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// For request code 0x77 with a result, the contact id is the last path segment of the returned
	// uri, so a uri ending in /42 gives 42. The take is inserted as a contact ringtone, and that
	// uri is passed with the id to handleRingtonePicked().
	if(requestCode==0x77&&data!=null){
		Uri uri = data.getData();
		Uri uri1=RingtoneSetting.insertDatabase(Recorder.this,RingtoneSetting.Type_Contact,path);
		RingtoneSetting.handleRingtonePicked(Recorder.this,uri1,Long.parseLong(uri.toString().substring(uri.toString().lastIndexOf("/")+1,uri.toString().length())));
		Toast.makeText(this, this.getString(R.string.set_contactsecuess), Toast.LENGTH_LONG).show();	
	}
	super.onActivityResult(requestCode, resultCode, data);
}


}
