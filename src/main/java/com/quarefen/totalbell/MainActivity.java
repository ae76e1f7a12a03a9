/*
 * Shows the app's home screen. It has one featured entry and up to eleven tiles, plus buttons for
 * feedback, recording, saved ringtones and a cutting menu. The tiles' names, image keys, web
 * addresses and ringtone names arrive as parallel lists in the launching intent's extras. onCreate
 * reads those extras, then init binds the views and paints cached images, so the lists must be in
 * place first. A tap on an entry opens forchoice, which asks browser or in-app, stores the answer
 * in forruanjian and posts the slot code to handler; handler then opens MusicFolderActivity or a
 * browser view. showfolderchoiceAlert counts files in three folders and passes a non-empty one on
 * to downloadforcutActivity.
 */
package com.quarefen.totalbell;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarefen.totalbell.cutchoice.downloadforcutActivity;
import com.quarefen.totalbell.cutchoice.localforcutActivity;
import com.quarefen.totalbell.recorder.Recorder;
import com.quarefen.totalbell.util.FileUtil;
import com.quarefen.totalbell.util.ImageDownLoader;
import com.quarefen.totalbell.util.Middle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity{
	/**
	 * Message codes for the eleven tiles. Each is MIDONE plus the tile's zero-based index, so
	 * forchoice and handler recover the index by subtracting MIDONE; for example MIDFOUR gives
	 * 1004 − 1001 = 3.
	 */
	public static final int MIDONE = 1001; 
	public static final int MIDTWO = 1002; 
	public static final int MIDTHREE = 1003; 
	public static final int MIDFOUR = 1004; 
	public static final int MIDFIVE = 1005; 
	public static final int MIDSIX = 1006; 
	public static final int MIDSEVEN = 1007; 
	public static final int MIDEIGHT = 1008; 
	public static final int MIDNINE = 1009; 
	public static final int MIDTEN = 1010;
	public static final int MIDELEVEN = 1011; 
	/**
	 * Code for the featured entry. It is kept apart from the tile codes because 1000 − MIDONE
	 * would be −1, so it is served from the main_ fields instead of the lists.
	 */
	public static final int MAIN = 1000;
	
	RelativeLayout feedback,record,forcut,hotimg,baidu,downfolder;
	/**
	 * Tile views in on-screen order: index i holds view mid(i+1) and shows the image for moreurl
	 * entry i, so moreurl may hold at most 11 entries.
	 */
	ImageView [] mid=new ImageView[11];
	ImageView main_hot;
	TextView hot_title,coverall,covertwo,changeone,changetwo;
	LinearLayout firstline,secondline;
	ImageDownLoader mImageDownLoader;
	ImageButton getmore;
	/**
	 * Parallel lists: entry i of each describes the same tile, and handler reads all four at one
	 * index, so they must line up with moreurl. onCreate replaces these empty lists with the ones
	 * from the extras.
	 */
	List<String> morename=new ArrayList<String>();
	List<String> moreurl=new ArrayList<String>();
	List<String> weburls=new ArrayList<String>();
	List<String> ringtonename=new ArrayList<String>();
	String main_name,main_url,main_weburl,main_ringtonename,downurl,recorderurl,havecuturl;
	/**
	 * Answer from the forchoice dialog, true for in-app and false for browser. It is written just
	 * before the slot code is posted and read only when handler runs.
	 */
	Boolean forruanjian;
	/**
	 * Cleared when the locale country is neither CN nor TW. After that the first tile is refused
	 * and empty tiles get the other placeholder drawable.
	 */
	Boolean cn=true;
	@Override
	public void onBackPressed(){	
		Intent ins=new Intent(MainActivity.this, ExitPage.class);
		startActivity(ins);
		this.finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Only the country code is compared, so the language part of the locale has no effect
		// here.
		if(!getResources().getConfiguration().locale.getCountry().equals("CN")
				&&!getResources().getConfiguration().locale.getCountry().equals("TW")){
			System.out.println("=======================================================bushizhongguo==========================");
			cn=false;
		}
		mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
		// The launching intent must carry extras with these keys, since the lists are used without
		// null checks.
		Bundle bundle = getIntent().getExtras();
		main_name=bundle.getString("main_name");
		main_url=bundle.getString("main_url");
		main_weburl=bundle.getString("main_weburl");
		main_ringtonename=bundle.getString("main_ringtonename");
		morename=bundle.getStringArrayList("morename");
		moreurl=bundle.getStringArrayList("moreurl");
		weburls=bundle.getStringArrayList("weburls");
		ringtonename=bundle.getStringArrayList("ringtonename");
		// init must run after the extras are read, because it uses main_url, main_name and
		// moreurl.
		init();
		// Cover views depend on the tile count. With 2 to 6 names covertwo shows, with 0 or 1
		// coverall shows, and with 7 or more neither does; for example 4 names show covertwo.
		if(morename.size()>1&&morename.size()<7){
			covertwo.setVisibility(View.VISIBLE);
		}if(morename.size()<2){
			coverall.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Binds every view and its click listener, then paints images looked up in the cache under
	 * Middle.GetmianCollect() plus the entry name plus ".png".
	 */
	private void init() {
		changeone=(TextView)this.findViewById(R.id.changeone);
		changetwo=(TextView)this.findViewById(R.id.changetwo);
		// Same country test as onCreate; outside CN and TW both labels get the font from the app's
		// assets.
		if(!getResources().getConfiguration().locale.getCountry().equals("CN")
				&&!getResources().getConfiguration().locale.getCountry().equals("TW")){
			Typeface mFace = Typeface.createFromAsset(getAssets(), "fonts/phagspa.ttf");
			changeone.setTypeface(mFace);
			changetwo.setTypeface(mFace);
		}
		getmore=(ImageButton)this.findViewById(R.id.getmore);
		getmore.setOnClickListener(onclicklistener);
		feedback=(RelativeLayout)this.findViewById(R.id.feedback);
		feedback.setOnClickListener(onclicklistener);
		coverall=(TextView)this.findViewById(R.id.coverall);
		covertwo=(TextView)this.findViewById(R.id.covertwo);
		downfolder=(RelativeLayout)this.findViewById(R.id.downfolder);
		downfolder.setOnClickListener(onclicklistener);
		record=(RelativeLayout)this.findViewById(R.id.record);
		record.setOnClickListener(onclicklistener);
		forcut=(RelativeLayout)this.findViewById(R.id.forcut);
		forcut.setOnClickListener(onclicklistener);
		hotimg=(RelativeLayout)this.findViewById(R.id.hotimg);
		hotimg.setOnClickListener(onclicklistener);
		main_hot=(ImageView)this.findViewById(R.id.main_hot);
		main_hot.setImageBitmap(mImageDownLoader.
				showCacheBitmap(Middle.GetmianCollect()+main_url+".png"));
		hot_title=(TextView)this.findViewById(R.id.hot_title);
		if(main_name!=null)
		hot_title.setText(main_name);
		mid[0]=(ImageView)this.findViewById(R.id.mid1);
		mid[1]=(ImageView)this.findViewById(R.id.mid2);
		mid[2]=(ImageView)this.findViewById(R.id.mid3);
		mid[3]=(ImageView)this.findViewById(R.id.mid4);
		mid[4]=(ImageView)this.findViewById(R.id.mid5);
		mid[5]=(ImageView)this.findViewById(R.id.mid6);
		mid[6]=(ImageView)this.findViewById(R.id.mid7);
		mid[7]=(ImageView)this.findViewById(R.id.mid8);
		mid[8]=(ImageView)this.findViewById(R.id.mid9);
		mid[9]=(ImageView)this.findViewById(R.id.mid10);
		mid[10]=(ImageView)this.findViewById(R.id.mid11);
		// All eleven tiles get the listener even when empty; onClick decides by the size of
		// moreurl.
		for(int i=0;i<11;i++){
				mid[i].setOnClickListener(onclicklistener);
		}
		// Tile i shows the cached image for moreurl entry i. For example, with 3 entries tiles 0
		// to 2 get images and tiles 3 to 10 fall through to the placeholder loop below.
		for(int i=0;i<moreurl.size();i++){
			mid[i].setImageBitmap(mImageDownLoader.
					showCacheBitmap(Middle.GetmianCollect()+moreurl.get(i)+".png"));
		}
		// Slots without content show a "coming soon" placeholder
		for(int i=moreurl.size();i<11;i++){
			if(cn)
			mid[i].setImageDrawable(getResources().getDrawable(R.drawable.soon_c));
			else mid[i].setImageDrawable(getResources().getDrawable(R.drawable.soon_e));
		}
	}
	private View.OnClickListener onclicklistener=new View.OnClickListener() {
		
		// Routes every click on this screen by view id; tile taps go to forchoice with the
		// matching slot code.
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.getmore:
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.wallpapercome), 0).show();
				break;
			case R.id.hotimg:
				forchoice(MAIN);
				break;
			case R.id.mid1:
				// The first tile needs an entry and a CN or TW locale; with an entry but another
				// locale, a toast is shown instead.
				if(moreurl.size()>=1){
					if(cn)
					forchoice(MIDONE);
					else Toast.makeText(getApplicationContext(), getResources().getString(R.string.notsupportbaidu), 0).show();
				}
				break;
			case R.id.feedback:
				Intent intent=new Intent(MainActivity.this, FeedbackActivity.class);
				startActivity(intent);
				break;
			case R.id.mid2:
				// Tile n acts only when moreurl has at least n entries, which keeps the index n−1
				// used in handler inside the lists.
				if(moreurl.size()>=2)
				forchoice(MIDTWO);
				break;
			case R.id.mid3:
				if(moreurl.size()>=3)
				forchoice(MIDTHREE);
				break;
			case R.id.mid4:
				if(moreurl.size()>=4)
				forchoice(MIDFOUR);
				break;
			case R.id.mid5:
				if(moreurl.size()>=5)
				forchoice(MIDFIVE);
				break;
			case R.id.mid6:
				if(moreurl.size()>=6)
				forchoice(MIDSIX);
				break;
			case R.id.mid7:
				if(moreurl.size()>=7)
				forchoice(MIDSEVEN);
				break;
			case R.id.mid8:
				if(moreurl.size()>=8)
				forchoice(MIDEIGHT);
				break;
			case R.id.mid9:
				if(moreurl.size()>=9)
				forchoice(MIDNINE);
				break;
			case R.id.mid10:
				if(moreurl.size()>=10)
				forchoice(MIDTEN);
				break;
			case R.id.mid11:
				if(moreurl.size()>=11)
				forchoice(MIDELEVEN);
				break;
			// Opens the source menu for cutting.
			case R.id.forcut:
				showfolderchoiceAlert();
				break;
			case R.id.record:
				Intent intents=new Intent(MainActivity.this, Recorder.class);
				startActivity(intents);
				break;
			case R.id.downfolder:
				Intent intent2=new Intent(MainActivity.this, MyRingtone.class);
				
				startActivity(intent2);
				break;
			}
		}
	};
	/**
	 * Shows the cutting menu with a file count for each of three folders under
	 * Middle.GetDownloadFolder(), then opens the chosen source.
	 */
	private void showfolderchoiceAlert() {
		final AlertDialog dialog=new AlertDialog.Builder(this).create();
		// The custom layout is set only after show(), because an AlertDialog builds its own
		// content when first shown and would replace an earlier setContentView.
		dialog.show();
		Window window=dialog.getWindow();
		WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
		// Together with FLAG_DIM_BEHIND, this darkens the screen behind the dialog by the 0.8
		// amount.
		lp.dimAmount=0.8f;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setContentView(R.layout.setfolderchoicedialog);
		RelativeLayout choice_local=(RelativeLayout)window.findViewById(R.id.choice_local);
		RelativeLayout choice_download=(RelativeLayout)window.findViewById(R.id.choice_download);
		TextView downloadsize=(TextView)window.findViewById(R.id.downloadsize);
		TextView recordsize=(TextView)window.findViewById(R.id.recordsize);
		TextView cutsize=(TextView)window.findViewById(R.id.cutsize);
		RelativeLayout choice_record=(RelativeLayout)window.findViewById(R.id.choice_record);
		RelativeLayout myhavecut=(RelativeLayout)window.findViewById(R.id.myhavecut);
		RelativeLayout close = (RelativeLayout)window.findViewById(R.id.close);
		// Each folder is counted in its own try, so a failure leaves the other labels alone. If
		// listFiles gives null, reading its length throws; the exception is caught and the label
		// keeps its layout text. The paths stored here are reused by the click handlers below.
		try {
			havecuturl = FileUtil.createFolders(Middle.GetDownloadFolder()+"cut/");
			File[] reads = new File(havecuturl).listFiles(); 
			// The count is the number of entries in the folder, shown in brackets; for example
			// three files give "(3)".
			cutsize.setText("("+reads.length+")");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			downurl = FileUtil.createFolders(Middle.GetDownloadFolder()+"alldownload/");
			File[] reads = new File(downurl).listFiles(); 
			downloadsize.setText("("+reads.length+")");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			recorderurl=FileUtil.createFolders(Middle.GetDownloadFolder()+"recorder/");
			File[] reads = new File(recorderurl).listFiles(); 
			recordsize.setText("("+reads.length+")");
		} catch (Exception e) {
			e.printStackTrace();
		}
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		myhavecut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The path is recomputed on click; if createFolders throws, havecuturl keeps the
				// value set while counting.
				try {
					havecuturl = FileUtil.createFolders(Middle.GetDownloadFolder()+"cut/");
				} catch (Exception e) {
					e.printStackTrace();
				}
				File files[]=new File(havecuturl).listFiles();
				if (files == null) {
					files = new File[0]; // a folder that can't be listed counts as empty
				}
				System.out.println("files.length:"+files.length);
				// Only a non-empty folder opens. The pic extra tells downloadforcutActivity which
				// source it got: 1 for downloads, 2 for recordings, 3 for cut files.
				if(files.length!=0){
				Intent intent=new Intent(MainActivity.this, downloadforcutActivity.class);
				intent.putExtra("downurl", havecuturl);
				intent.putExtra("pic", 3);
				// The dialog is closed before the next activity starts, so it is gone when the
				// user comes back.
				dialog.cancel();
				startActivity(intent);
				}else Toast.makeText(getApplicationContext(), getResources().getString(R.string.nohavecut), 0).show();
			}
		});
		choice_local.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The local choice has no folder check and opens directly.
				Intent intent=new Intent(MainActivity.this, localforcutActivity.class);
				dialog.cancel();
				startActivity(intent);
			}
		});
		
		choice_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// Like the cut choice, this reuses the earlier downurl if folder creation
					// throws.
					downurl = FileUtil.createFolders(Middle.GetDownloadFolder()+"alldownload/");
				} catch (Exception e) {
					e.printStackTrace();
				}
				File files[]=new File(downurl).listFiles();
				if (files == null) {
					files = new File[0]; // a folder that can't be listed counts as empty
				}
				System.out.println("files.length:"+files.length);
				// An empty download folder shows a toast instead of opening.
				if(files.length!=0){
					Intent intent=new Intent(MainActivity.this, downloadforcutActivity.class);
					intent.putExtra("downurl", downurl);
					intent.putExtra("pic", 1);
					dialog.cancel();
					startActivity(intent);
				}else Toast.makeText(getApplicationContext(), getResources().getString(R.string.nodownload), 0).show();
			}
		});
		choice_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// Like the other choices, this keeps the earlier recorderurl if folder
					// creation throws.
					recorderurl=FileUtil.createFolders(Middle.GetDownloadFolder()+"recorder/");
				} catch (Exception e) {
					e.printStackTrace();
				}
				File files[]=new File(recorderurl).listFiles();
				if (files == null) {
					files = new File[0]; // a folder that can't be listed counts as empty
				}
				// An empty recorder folder shows a toast instead of opening.
				if(files.length!=0){
					Intent intent=new Intent(MainActivity.this, downloadforcutActivity.class);
					intent.putExtra("pic", 2);
					intent.putExtra("downurl", recorderurl);
					dialog.cancel();
					startActivity(intent);
				}else Toast.makeText(getApplicationContext(), getResources().getString(R.string.norecorder), 0).show();		
			}
		});
	}

	// Opens the chosen entry either inside the app or as a web page in the browser
	Handler handler=new Handler(){
		// The handler is built with the no-argument constructor while the activity is constructed,
		// so messages run on the main thread after the dialog click returns. Each case reads
		// forruanjian at that time.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MAIN:
				// The in-app path passes the entry's display name and ringtone name. The browser
				// path parses the web address into an ACTION_VIEW intent, which the system sends
				// to an app that can show it.
				if(forruanjian){
					Intent intent=new Intent(MainActivity.this, MusicFolderActivity.class);
					intent.putExtra("foldername", main_name);
					intent.putExtra("ringtonename", main_ringtonename);
					startActivity(intent);
				}else {
					Intent intent=new Intent(Intent.ACTION_VIEW);  
		            intent.setData(Uri.parse(main_weburl));  
		            startActivity(intent);
				}
				break;
			case MIDONE:
				// MIDONE reads index 0 of morename, ringtonename and weburls. Each later case
				// reads the next index, up to index 10 for MIDELEVEN.
				if(forruanjian){
					Intent intent=new Intent(MainActivity.this, MusicFolderActivity.class);
					intent.putExtra("foldername", morename.get(0));
					intent.putExtra("ringtonename", ringtonename.get(0));
					startActivity(intent);
				}else {
					Intent intent=new Intent(Intent.ACTION_VIEW);  
		            intent.setData(Uri.parse(weburls.get(0)));  
		            startActivity(intent);
				}
				break;
			case MIDTWO:
				if(forruanjian){
					Intent intent=new Intent(MainActivity.this, MusicFolderActivity.class);
					intent.putExtra("foldername", morename.get(1));
					intent.putExtra("ringtonename", ringtonename.get(1));
					startActivity(intent);
				}else {
					Intent intent=new Intent(Intent.ACTION_VIEW);  
		            intent.setData(Uri.parse(weburls.get(1)));  
		            startActivity(intent);
				}
				break;
			case MIDTHREE:
				if(forruanjian){
					Intent intent=new Intent(MainActivity.this, MusicFolderActivity.class);
					intent.putExtra("foldername", morename.get(2));
					intent.putExtra("ringtonename", ringtonename.get(2));
					startActivity(intent);
				}else {
					Intent intent=new Intent(Intent.ACTION_VIEW);  
		            intent.setData(Uri.parse(weburls.get(2)));  
		            startActivity(intent);
				}
				break;
			case MIDFOUR:
				if(forruanjian){
					Intent intent=new Intent(MainActivity.this, MusicFolderActivity.class);
					intent.putExtra("foldername", morename.get(3));
					intent.putExtra("ringtonename", ringtonename.get(3));
					startActivity(intent);
				}else {
					Intent intent=new Intent(Intent.ACTION_VIEW);  
		            intent.setData(Uri.parse(weburls.get(3)));  
		            startActivity(intent);
				}
				break;
			case MIDFIVE:
				if(forruanjian){
					Intent intent=new Intent(MainActivity.this, MusicFolderActivity.class);
					intent.putExtra("foldername", morename.get(4));
					intent.putExtra("ringtonename", ringtonename.get(4));
					startActivity(intent);
				}else {
					Intent intent=new Intent(Intent.ACTION_VIEW);  
		            intent.setData(Uri.parse(weburls.get(4)));  
		            startActivity(intent);
				}
				break;
			case MIDSIX:
				if(forruanjian){
					Intent intent=new Intent(MainActivity.this, MusicFolderActivity.class);
					intent.putExtra("foldername", morename.get(5));
					intent.putExtra("ringtonename", ringtonename.get(5));
					startActivity(intent);
				}else {
					Intent intent=new Intent(Intent.ACTION_VIEW);  
		            intent.setData(Uri.parse(weburls.get(5)));  
		            startActivity(intent);
				}
				break;
			case MIDSEVEN:
				if(forruanjian){
					Intent intent=new Intent(MainActivity.this, MusicFolderActivity.class);
					intent.putExtra("foldername", morename.get(6));
					intent.putExtra("ringtonename", ringtonename.get(6));
					startActivity(intent);
				}else {
					Intent intent=new Intent(Intent.ACTION_VIEW);  
		            intent.setData(Uri.parse(weburls.get(6)));  
		            startActivity(intent);
				}
				break;
			case MIDEIGHT:
				if(forruanjian){
					Intent intent=new Intent(MainActivity.this, MusicFolderActivity.class);
					intent.putExtra("foldername", morename.get(7));
					intent.putExtra("ringtonename", ringtonename.get(7));
					startActivity(intent);
				}else {
					Intent intent=new Intent(Intent.ACTION_VIEW);  
		            intent.setData(Uri.parse(weburls.get(7)));  
		            startActivity(intent);
				}
				break;
			case MIDNINE:
				if(forruanjian){
					Intent intent=new Intent(MainActivity.this, MusicFolderActivity.class);
					intent.putExtra("foldername", morename.get(8));
					intent.putExtra("ringtonename", ringtonename.get(8));
					startActivity(intent);
				}else {
					Intent intent=new Intent(Intent.ACTION_VIEW);  
		            intent.setData(Uri.parse(weburls.get(8)));  
		            startActivity(intent);
				}
				break;
			case MIDTEN:
				if(forruanjian){
					Intent intent=new Intent(MainActivity.this, MusicFolderActivity.class);
					intent.putExtra("foldername", morename.get(9));
					intent.putExtra("ringtonename", ringtonename.get(9));
					startActivity(intent);
				}else {
					Intent intent=new Intent(Intent.ACTION_VIEW);  
		            intent.setData(Uri.parse(weburls.get(9)));  
		            startActivity(intent);
				}
				break;
			case MIDELEVEN:
				if(forruanjian){
					Intent intent=new Intent(MainActivity.this, MusicFolderActivity.class);
					intent.putExtra("foldername", morename.get(10));
					intent.putExtra("ringtonename", ringtonename.get(10));
					startActivity(intent);
				}else {
					Intent intent=new Intent(Intent.ACTION_VIEW);  
		            intent.setData(Uri.parse(weburls.get(10)));  
		            startActivity(intent);
				}
				break;
			}
		}
	};

	/**
	 * obtainMessage reuses a pooled Message already targeted at handler; what carries the slot
	 * code that handleMessage switches on.
	 */
	private void sendMessage(int condationAlert) {
		Message msg=handler.obtainMessage();
		msg.what=condationAlert;
		handler.sendMessage(msg);
	}
	/**
	 * Asks whether to open the given slot (MAIN or MIDONE to MIDELEVEN) in the browser
	 * or in the app. The title shows that slot's ringtone name.
	 */
	private void forchoice(final int slot) {
		// Uses the same show-then-setContentView order and dimming as the folder menu.
		final AlertDialog dialog=new AlertDialog.Builder(this).create();
		dialog.show();
		Window window=dialog.getWindow();
		WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
		lp.dimAmount=0.8f;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setContentView(R.layout.forchoice);
		TextView tes=(TextView)window.findViewById(R.id.wangzhang);
		RelativeLayout liulangqi=(RelativeLayout)window.findViewById(R.id.liulangqi);
		RelativeLayout benruanjian=(RelativeLayout)window.findViewById(R.id.benruanjian);
		RelativeLayout close = (RelativeLayout)window.findViewById(R.id.close);
		System.out.println("main_ringtonename:"+main_ringtonename);
		System.out.println("slot:"+slot);
		for(int i=0;i<ringtonename.size();i++){
			System.out.println("----------ringtonename--------:"+ringtonename.get(i));
		}
		// MAIN uses main_ringtonename; tiles read ringtonename at slot − MIDONE, for example
		// MIDTWO gives 1002 − 1001 = index 1.
		if(slot==MAIN)
			tes.setText(main_ringtonename);
		else
			tes.setText(ringtonename.get(slot-MIDONE));
		// Close only dismisses the dialog; no message is posted.
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		liulangqi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// forruanjian is set before posting, so handler sees this answer; both choice
				// buttons then close the dialog.
				forruanjian=false;
				sendMessage(slot);
				dialog.cancel();
			}
		});
		benruanjian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				forruanjian=true;
				sendMessage(slot);
				dialog.cancel();
			}
		});
	}
}
