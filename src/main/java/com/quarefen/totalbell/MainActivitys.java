/*
 * Runs the app's home screen: a swipeable pager of pages built from string lists passed in the
 * launching intent, tiles that open the ringtone, recording and cutting screens, a banner and an
 * interstitial ad, and a tip dialog shown once. Work that must end on the UI thread goes through
 * the shared Handler. The background version check, the back-press quit prompt and the two uploads
 * each post a message code, and handleMessage shows the matching dialog or starts the upload.
 * Update choices are kept in the "ifgetout" preferences, keyed by the remote version. The
 * "if_forfirst" preferences hold the tip counter, the back-press count and whether the rating
 * prompt is still wanted.
 */
package com.quarefen.totalbell;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarefen.totalbell.cutchoice.downloadforcutActivity;
import com.quarefen.totalbell.cutchoice.localforcutActivity;
import com.quarefen.totalbell.frament.CalendarFragments;
import com.quarefen.totalbell.getnet.HtmlRequest;
import com.quarefen.totalbell.recorder.Recorder;
import com.quarefen.totalbell.util.FileUtil;
import com.quarefen.totalbell.util.HttpMultipartPostGen;
import com.quarefen.totalbell.util.ImageDownLoader;
import com.quarefen.totalbell.util.Middle;
import com.quarefen.totalbell.util.MyDefinition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivitys extends BaseActivity{
	/**
	 * Message codes that sendMessage posts and that the handler's switch dispatches on.
	 */
	public static final int LOAD_START = 1001;
	public static final int JUDGE =1002;
	public static final int QUIT= 1003;
	public static final int UPLOADRINGTONEURL = 1004;
	public static final int UPLOADWEBSITE = 1005;
	TextView vis;
	RelativeLayout getmore,downfolder,record,forcut;
	AlertDialog gpsAlertDialog;
	Boolean showUpdate;
	/**
	 * Raw text of the remote version page. The worker thread in judgetoupdate sets it, and the
	 * main thread reads it in JUDGE and in the update dialog buttons, which parse it as a double.
	 */
	String vis_net;
	ImageButton left,right,sendweb;
	Boolean cn = true;
	/**
	 * onCreate replaces these lists with the ones from the intent extras. weburls.size() is the
	 * page count and the bound for the arrow buttons.
	 */
	List<String>morename = new ArrayList<String>();
	List<String>moreicon = new ArrayList<String>();
	List<String>weburls = new ArrayList<String>();
	List<String>ringtonename = new ArrayList<String>();
	/**
	 * Index of the page on screen, from 0 to weburls.size() - 1. onPageSelected and both arrow
	 * click handlers keep it in step.
	 */
	int currentPage=  0;
	private String TAG = "MainActivitys";
	private ViewPager viewPager;
	int fastsize;
	ImageDownLoader mImageDownLoader;
	/**
	 * Text typed in the website dialog. It is held here until the UPLOADWEBSITE case writes it to
	 * the upload file.
	 */
	String upwebsite = "";
	@Override
	public void onBackPressed() {
		// When a ringtone upload file is waiting, it is posted to the package-specific URL with
		// the ".ringtone" suffix before the quit prompt appears.
		if (new File(Middle.Getuploadpath()).exists()) {
			String url = Middle.updataurl + getPackageName();
			String uploadpath = Middle.Getuploadpath();
			HttpMultipartPostGen post = new HttpMultipartPostGen(MainActivitys.this, uploadpath, false, url+".ringtone", true);
			post.execute();
		}
		SharedPreferences preferencedata = getSharedPreferences("if_forfirst", MODE_PRIVATE);
		int iCounter = preferencedata.getInt("time", 0);
		Log.d(TAG, "onBackPressed iCounter = " + iCounter);
		Log.d(TAG, "onBackPressed bAdsReady = " + bAdsReady);
		// Back does not finish the activity here. QUIT opens the quit dialog through the handler,
		// and the "time" counter grows by one on each press, for example from 0 to 1 on the first
		// press.
		sendMessage(QUIT);
		SharedPreferences.Editor editor = preferencedata.edit();
		editor.putInt("time", preferencedata.getInt("time", 0) + 1);
		editor.commit();
	}
	/**
	 * Clears the shared image cache and finishes the activity, then System.exit(0) ends the whole
	 * process, so no code after a call to this method runs.
	 */
	private void ExitSystem() {
		Log.e(TAG, "ExitSystem() called");
		ImageDownLoader.getShareImageDownLoader().clearCache();
		finish();// 关闭窗体
		System.exit(0);
	}
	/**
	 * Builds the quit dialog from the deletedialog layout. With showgoogle it becomes a rating
	 * prompt: OK quits, and the cancel button opens the app's store listing, turns the prompt off
	 * for later runs and quits. Without showgoogle, OK quits and cancel only closes the dialog.
	 */
	private void quitSystem(final boolean showgoogle){
		final AlertDialog localAlertDialog = new AlertDialog.Builder(this).create();
		// show() comes before setContentView because AlertDialog installs its own layout when
		// first shown, which would replace content set earlier.
		localAlertDialog.show();
		Window localWindow = localAlertDialog.getWindow();
		localWindow.setContentView(R.layout.deletedialog);
		TextView title =  (TextView)localWindow.findViewById(R.id.title);
		Button btn_ok = (Button)localWindow.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button)localWindow.findViewById(R.id.btn_cancel);
		if (showgoogle) {
			title.setTextSize(18);
			title.setText(getResources().getString(R.string.txt_rate));
			btn_ok.setText(getResources().getString(R.string.btn_rate_quit));
			btn_cancel.setText(getResources().getString(R.string.btn_rate));
		}else{
			title.setText(getResources().getString(R.string.txt_quit_body));
		}
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				ExitSystem();
				localAlertDialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				if (showgoogle) {
					PackageManager packageManager = getPackageManager();
					String packagename = getPackageName();
					SharedPreferences preferencedata = getSharedPreferences("if_forfirst", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferencedata.edit();
					// Once "showgoogle" is false, the QUIT case passes false and later quits show
					// the plain quit text.
					editor.putBoolean("showgoogle", false);
					editor.commit();
					Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packagename));
					try {
						startActivity(localIntent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					ExitSystem();
				}
				localAlertDialog.cancel();
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainfor);
		// cn stays true only when the locale country is CN or TW.
		if (!getResources().getConfiguration().locale.getCountry().equals("CN")
				&&!getResources().getConfiguration().locale.getCountry().equals("TW")) {
			cn = false;
		}
		mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
		// The activity expects to be started with these extras. Missing extras or a missing list
		// give null here, and weburls.size() then throws once the pager asks for its count.
		Bundle bundle = this.getIntent().getExtras();
		morename = bundle.getStringArrayList("morename");
		moreicon = bundle.getStringArrayList("moreicon");
		weburls = bundle.getStringArrayList("weburls");
		ringtonename = bundle.getStringArrayList("ringtonename");
		fastsize = bundle.getInt("fastsize");
		init();
		Log.v(TAG, "MainActivitys called");
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		final ScreenSlidePagerAdapter screenSlidePagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
		viewPager.setAdapter(screenSlidePagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
	            currentPage = position;
	            // Each arrow shows while there is a page on its side.
	            left.setVisibility(currentPage == 0 ? View.GONE : View.VISIBLE);
	            right.setVisibility(currentPage == weburls.size() - 1 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
		viewPager.setCurrentItem(0);
		sendweb=(ImageButton)findViewById(R.id.sendweb);
		sendweb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The website dialog opens only while a network is available. JudgeNetwork also
				// records the result in MyDefinition.StateJudge.no_network.
				if (JudgeNetwork()) {
					updateweb();
				}
				
			}
		});
		
		SharedPreferences preferencedata = getSharedPreferences("if_forfirst", MODE_PRIVATE);
		int iWaring = preferencedata.getInt("waring", 0);
		// The tip shows on the first launch only: the counter is 0, the dialog opens and 1 is
		// stored, so later launches read 1 and skip it.
		if (iWaring == 0) {
			warning();
			SharedPreferences.Editor editor = preferencedata.edit();
			editor.putInt("waring", preferencedata.getInt("waring", 0) + 1);
			editor.commit();
		}

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequestBanner = new AdRequest.Builder().build();
		mAdView.loadAd(adRequestBanner);

		// onAdLoaded sets bAdsReady. A failed load leaves bAdsReady false, and closing the ad ends
		// the process through ExitSystem.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.ads_interstitial_lastpopup));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d(TAG, "onAdLoaded");
				bAdsReady = true;
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdClosed() {
				Log.e(TAG, "onAdClosed");
                ExitSystem();
			}
		});

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		// The update check waits on the network, so it runs off the main thread.
		new Thread(new Runnable() {
			public void run() {
				judgetoupdate();
			}
		}).start();
	}
	
	/**
	 * Picks the entry of St_ID at the index held in the app_id_index string resource; for example,
	 * "2" returns St_ID[2]. A non-numeric value throws NumberFormatException, and an index past
	 * the array end throws ArrayIndexOutOfBoundsException.
	 */
	public String getAdID(String[] St_ID) {
		int n = Integer.valueOf(getString(R.string.app_id_index));
		String adCode = St_ID[n];
		Log.e("test", "getAdID " + adCode + " index " + n);
		return adCode;
	}

 	/**
 	 * Asks for a website in a dialog. Text longer than six characters is stored in upwebsite and
 	 * UPLOADWEBSITE is posted. Shorter text only shows a toast and leaves the dialog open; for
 	 * example, "abc.de" has six characters and is rejected.
 	 */
 	private void updateweb(){


		final AlertDialog localAlertDialog = new AlertDialog.Builder(MainActivitys.this).create();
		//获得dialog的window窗口
		localAlertDialog.show();
		localAlertDialog.setCanceledOnTouchOutside(true);
		// Clearing these flags lets the dialog window take focus and input-method input, so the
		// keyboard can open for the EditText. SOFT_INPUT_STATE_VISIBLE asks for the keyboard to be
		// shown.
		localAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		localAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		Window localWindow = localAlertDialog.getWindow();
		localWindow.setContentView(R.layout.updateweb);
		final EditText gold_edit = (EditText)localWindow.findViewById(R.id.gold_edit);
		Button btn_ok = (Button)localWindow.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				if (gold_edit.getText().length()>6) {

					upwebsite = gold_edit.getText().toString();
					sendMessage(UPLOADWEBSITE);
					localAlertDialog.dismiss();
				}
				else{

					Toast.makeText(MainActivitys.this, "Please enter a website URL", Toast.LENGTH_SHORT).show();
				}

			}
		});
		Button btn_cancel = (Button)localWindow.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View paramView) {
				localAlertDialog.dismiss();
				
			
			
							}
		});
		
		
	}
 	/**
 	 * One-button tip dialog built from the tipdialog layout; OK dismisses it.
 	 */
 	private void warning(){

 		final AlertDialog localAlertDialog = new AlertDialog.Builder(MainActivitys.this).create();
 		//获得dialog的window窗口
 		localAlertDialog.show();
 		Window localWindow = localAlertDialog.getWindow();
 		localWindow.setContentView(R.layout.tipdialog);
 		Button btn_ok = (Button)localWindow.findViewById(R.id.btn_ok);
 		btn_ok.setOnClickListener(new View.OnClickListener() {

 			@Override
 			public void onClick(View paramView) {
 				localAlertDialog.dismiss();
 			}
 		});
 	}
 	String havecuturl;    
     /**
      * Returns true only when there is an active network and it reports itself available. The
      * no_network flag is set to the opposite value.
      */
     private boolean JudgeNetwork(){
         ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
          
         NetworkInfo netinfo = manager.getActiveNetworkInfo();
          
         if (null != netinfo && netinfo.isAvailable()){
             MyDefinition.StateJudge.no_network = false;
             return true;
         }
         else {
             MyDefinition.StateJudge.no_network = true;
             return false;
         }
     }
     private InterstitialAd interstitialAd;
     private boolean bAdsReady = false;
	/**
	 * Posts an empty message carrying the given code. The handler is created with the activity on
	 * the main thread, so handleMessage runs there even when judgetoupdate calls this from its
	 * worker thread.
	 */
	private void sendMessage(int what) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		handler.sendMessage(msg);
}
	private void judgetoupdate(){
		// This call runs on the worker thread started in onCreate and blocks it until the page is
		// fetched or fails; the thread only signals the main thread afterwards.
		vis_net = HtmlRequest.getPage("http://updates.example:8080/s/judgevisa.xml",null,null);
		System.out.println("vis_net:"+vis_net);
		// A null page means the request failed and no version check runs. A non-null page must be
		// numeric, because JUDGE parses it.
		if (vis_net!=null) {
			sendMessage(JUDGE);
		}
	}
	/**
	 * Shows the update dialog with the toupdateone text followed by the installed version name.
	 * Both buttons record the user's choice under the remote version key; for example, vis_net "2"
	 * parses to 2.0, so the key is "2.0".
	 */
	private void forupdate() {
		
		gpsAlertDialog = new AlertDialog.Builder(MainActivitys.this).create();
		//获得dialog的window窗口
		gpsAlertDialog.show();
		Window localWindow = gpsAlertDialog.getWindow();
		localWindow.setContentView(R.layout.forupdatedialog);
		Button btn_ok = (Button)localWindow.findViewById(R.id.btn_ok);
		TextView vist = (TextView)localWindow.findViewById(R.id.vist);
		try {
			vist.setText(getResources().getString(R.string.toupdateone)+getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				SharedPreferences preferences=getSharedPreferences("ifgetout",MODE_PRIVATE);
				SharedPreferences.Editor editor=preferences.edit();
				// Storing true keeps showUpdate true, so the dialog comes back on the next launch
				// while the remote version is still newer.
				double remoteVersion = Double.parseDouble(vis_net);
				editor.putBoolean(remoteVersion+"", true);
				editor.commit();
				String strURIInit = "https://play.google.com/store/apps/details?id=com.quarefen.totallpic";
				Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURIInit));
				startActivity(localIntent);
				gpsAlertDialog.cancel();
			}
		});
		Button btn_cancel = (Button)localWindow.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				SharedPreferences preferences=getSharedPreferences("ifgetout",MODE_PRIVATE);
				Log.e("tet", "cancel");
				SharedPreferences.Editor editor=preferences.edit();
				// Cancelling stores false under the same version key. JUDGE then reads false, and
				// that version is never offered again.
				double remoteVersion = Double.parseDouble(vis_net);
				editor.putBoolean(remoteVersion+"", false);
				editor.commit(); 
				gpsAlertDialog.cancel();
			}
		});
	}
	/**
	 * Created as a field while the activity is constructed, so it is bound to the main thread's
	 * looper and every dialog it opens is built on the UI thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String url = Middle.updataurl + getPackageName();
			String uploadpath ;
			switch(msg.what)
			{
				case UPLOADRINGTONEURL:
				{
					// The existence check only logs. The upload below is built whether or not the
					// file exists.
					Log.v("upload","Middle.Getuploadpath() = "+ Middle.Getuploadpath());
					if (new File(Middle.Getuploadpath()).exists())
					{
						Log.v("upload","exist Middle.Getuploadpath() = "+ Middle.Getuploadpath());
					}
					uploadpath = Middle.Getuploadpath();
					HttpMultipartPostGen post = new HttpMultipartPostGen(MainActivitys.this, uploadpath, false, url+".ringtone", true);
					post.execute();
				}
				break;
				case UPLOADWEBSITE:
				{
					// The typed text becomes a file at the website upload path, which is then
					// posted with the ".website" suffix.
					uploadpath = Middle.Getuploadwebsitepath();
					// If the file write fails, nothing is uploaded.
					try {
						FileUtil.createFile(uploadpath, upwebsite);
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
					HttpMultipartPostGen post = new HttpMultipartPostGen(MainActivitys.this, uploadpath, true, url+".website", true);
					post.execute();
				}
				break;
				// For example, remote "1.5" and a local versionName of "1.4" with no stored key
				// read the default true, so the dialog shows. A stored false shows nothing. A
				// versionName such as "1.4.2" fails parseDouble, the exception is caught and no
				// dialog appears.
				case JUDGE:
					SharedPreferences preferences=getSharedPreferences("ifgetout",MODE_PRIVATE);
					double remoteVersion = Double.parseDouble(vis_net);
					showUpdate = preferences.getBoolean(remoteVersion+"",true);
					try {
						double localVersion = Double.parseDouble(getVersionName());
						if (remoteVersion>localVersion) {
							if (showUpdate) {
								forupdate();
							} 
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case QUIT:
				{
					try {
						SharedPreferences preferencedata = getSharedPreferences("if_forfirst", MODE_PRIVATE);
						// A missing resource or any other exception here is only printed, and no
						// quit dialog appears for that press.
						String Google = getResources().getString(R.string.google);
						// The "google" resource selects rating mode when it is "Y" in either case,
						// until the user has rated. Any other value gives the plain quit text.
						boolean isGoogle = Google.toUpperCase().equals("Y");
						quitSystem(isGoogle && preferencedata.getBoolean("showgoogle", true));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
		
	};
	 /**
	  * Finds the views, shows the version name after two leading spaces, and wires the arrows and
	  * the four tiles. It must run after setContentView, and before the pager listener that reads
	  * left and right.
	  */
	 private void init() {
		 vis = (TextView)findViewById(R.id.vis);
		 try {
			vis.setText("  "+getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		 getmore = (RelativeLayout)findViewById(R.id.getmore);
		 getmore.setOnClickListener(onclicklistener);
		 left = (ImageButton)findViewById(R.id.left);
		 left.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				// Moving left from page 1 hides the left arrow, because page 0 has nothing before
				// it.
				if (currentPage>0) {
					if (currentPage==1) 
					{
						left.setVisibility(View.GONE);
					}
					currentPage = currentPage-1;
				viewPager.setCurrentItem(currentPage);
				}
			}
		});
		 right = (ImageButton)findViewById(R.id.right);
		 right.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				// With five pages, a click on page 3 hides the right arrow and moves to page 4,
				// the last page.
				if (currentPage<weburls.size()-1) {
					if (currentPage==weburls.size()-2) 
					{
						right.setVisibility(View.GONE);
					}
					currentPage = currentPage+1;
				viewPager.setCurrentItem(currentPage);
				
				}
			}
		});
		 downfolder=(RelativeLayout)findViewById(R.id.downfolder);
		 downfolder.setOnClickListener(onclicklistener);
		 record=(RelativeLayout)findViewById(R.id.record);
		 record.setOnClickListener(onclicklistener);
		 forcut=(RelativeLayout)findViewById(R.id.forcut);
		 forcut.setOnClickListener(onclicklistener);
	}
	 /**
	  * One page per weburls entry. Each page comes from CalendarFragments.create with its
	  * position, fastsize and all four lists, so the lists must keep matching indexes for a
	  * position to make sense.
	  */
	 private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
	        public ScreenSlidePagerAdapter(FragmentManager fm) {
	            super(fm);
	        }

	        @Override
	        public Fragment getItem(int position) {
	        	System.out.println("yousdbhjhdbgjhfbh:"+morename.size());
	        	System.out.println("yousdbhjhdbgjhfbh:"+moreicon.size());
	        	System.out.println("yousdbhjhdbgjhfbh:"+weburls.size());
	        	System.out.println("yousdbhjhdbgjhfbh:"+ringtonename.size());
	        	return CalendarFragments.create(MainActivitys.this, position,fastsize,morename,moreicon,weburls,ringtonename);
	        }

	        @Override
	        public int getCount() {
	            return weburls.size();
	        }
	    }
	/**
	 * Routes clicks by view id. forcut opens the folder chooser; downfolder, getmore and record
	 * start MyRingtone, RingtoneActivity and Recorder.
	 */
	private View.OnClickListener onclicklistener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.forcut:
				showfolderchoiceAlert();
				break;
			case R.id.downfolder:
				Intent intent = new Intent(MainActivitys.this,MyRingtone.class);
				startActivity(intent);
				break;
			case R.id.getmore:
				Intent intentsd = new Intent(MainActivitys.this,RingtoneActivity.class);
				startActivity(intentsd);
				break;
				case R.id.record:
					Intent intents = new Intent(MainActivitys.this,Recorder.class);
					startActivity(intents);
					break;
			}
		}
	};
	String downurl;
	/**
	 * Reads versionName for this app's own package from PackageManager. getPackageInfo declares a
	 * checked exception, so callers wrap this call in try/catch.
	 */
	private String getVersionName() throws Exception
	{
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		String version = packInfo.versionName; 
		return version;
	}
	/**
	 * Dims the screen behind at 0.8 and shows file counts for the cut/, alldownload/ and recorder/
	 * folders under the download folder, created through createFolders where needed. Each folder
	 * choice opens downloadforcutActivity with the folder path and a "pic" code: 1 for downloads,
	 * 2 for recordings, 3 for cut files. The local choice opens localforcutActivity.
	 */
	private void showfolderchoiceAlert() {
		
		final AlertDialog localAlertDialog = new AlertDialog.Builder(MainActivitys.this).create();
		    //获得dialog的window窗口
			localAlertDialog.show();
			Window localWindow = localAlertDialog.getWindow();
			//获得window窗口的属性
			android.view.WindowManager.LayoutParams localLayoutParams = localAlertDialog.getWindow().getAttributes();
			localLayoutParams.dimAmount=0.8f;
			localWindow.setAttributes(localLayoutParams);
			localWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			localWindow.setContentView(R.layout.setfolderchoicedialog);
			RelativeLayout choice_local = (RelativeLayout)localWindow.findViewById(R.id.choice_local);
			RelativeLayout choice_download = (RelativeLayout)localWindow.findViewById(R.id.choice_download);
			TextView downloadsize = (TextView)localWindow.findViewById(R.id.downloadsize);
			TextView recordsize = (TextView)localWindow.findViewById(R.id.recordsize);
			TextView cutsize = (TextView)localWindow.findViewById(R.id.cutsize);
			RelativeLayout choice_record = (RelativeLayout)localWindow.findViewById(R.id.choice_record);
			RelativeLayout myhavecut = (RelativeLayout)localWindow.findViewById(R.id.myhavecut);
			RelativeLayout close = (RelativeLayout)localWindow.findViewById(R.id.close);
			try {
				havecuturl = FileUtil.createFolders(Middle.GetDownloadFolder()+"cut/");
				File[] files= new File(havecuturl).listFiles();
				// When the listing returns null, files.length throws. The exception is caught and
				// the label keeps its layout text.
				cutsize.setText("("+files.length+")");

				} catch (Exception e) {
					e.printStackTrace();
				}
			try {
				downurl = FileUtil.createFolders(Middle.GetDownloadFolder()+"alldownload/");
				File[] files = new File(downurl).listFiles();
				downloadsize.setText("("+files.length+")");
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			try {
				recorderurl = FileUtil.createFolders(Middle.GetDownloadFolder()+"recorder/");
				File[] files= new File(recorderurl).listFiles();
				recordsize.setText("("+files.length+")");
				} catch (Exception e) {
					e.printStackTrace();
				}
			close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					localAlertDialog.cancel();
				}
			});
			myhavecut.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// The path and listing are redone at click time, so files added after the
						// dialog opened are counted.
						havecuturl = FileUtil.createFolders(Middle.GetDownloadFolder()+"cut/");
					} catch (Exception e) {
						e.printStackTrace();
					}
					File[] files= new File(havecuturl).listFiles();
					if (files == null) {
						files = new File[0]; // a folder that can't be listed counts as empty
					}
					System.out.println("files.length:"+files.length);
					if (files.length!=0) {
						Intent localIntent = new Intent(MainActivitys.this, downloadforcutActivity.class);
						localIntent.putExtra("downurl", havecuturl);
						localIntent.putExtra("pic", 3);
						// The dialog is cancelled before the next screen starts, so it is not
						// still open on return.
						localAlertDialog.cancel();
						startActivity(localIntent);
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.nohavecut),Toast.LENGTH_SHORT).show();
					}

				}
			});
			choice_local.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent localIntent = new Intent(MainActivitys.this, localforcutActivity.class);
					localAlertDialog.cancel();
					startActivity(localIntent);
					
				}
			});
			choice_download.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						downurl = FileUtil.createFolders(Middle.GetDownloadFolder()+"alldownload/");
					} catch (Exception e) {
						e.printStackTrace();
					}
					File[] files= new File(downurl).listFiles();
					if (files == null) {
						files = new File[0]; // a folder that can't be listed counts as empty
					}
					System.out.println("files.length:"+files.length);
					if (files.length!=0) {
						Intent localIntent = new Intent(MainActivitys.this, downloadforcutActivity.class);
						localIntent.putExtra("downurl", downurl);
						localIntent.putExtra("pic", 1);
						localAlertDialog.cancel();
						startActivity(localIntent);
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.nodownload),Toast.LENGTH_SHORT).show();
					}
				}
			});
			choice_record.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						recorderurl = FileUtil.createFolders(Middle.GetDownloadFolder()+"recorder/");
					} catch (Exception e) {
						e.printStackTrace();
					}
					File[] files= new File(recorderurl).listFiles();
					if (files == null) {
						files = new File[0]; // a folder that can't be listed counts as empty
					}
					if (files.length!=0) {
						Intent localIntent = new Intent(MainActivitys.this, downloadforcutActivity.class);
						localIntent.putExtra("pic", 2);
						localIntent.putExtra("downurl", recorderurl);
						localAlertDialog.cancel();
						startActivity(localIntent);
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.norecorder),Toast.LENGTH_SHORT).show();
					}
				}
			});
	}
	/**
	 * Last path of the recorder folder, reassigned each time the chooser opens and on each
	 * recording click.
	 */
	String recorderurl;
}
