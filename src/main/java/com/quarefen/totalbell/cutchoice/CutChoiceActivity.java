/*
 * Shows a choice screen with three tappable layouts that lead to the local picker or to the folder
 * browser. The download and record choices first make sure a subfolder under
 * Middle.GetDownloadFolder() exists through FileUtil.createFolders. They pass the returned path to
 * downloadforcutActivity as the downurl extra. The local choice opens localforcutActivity with no
 * extras.
 */
package com.quarefen.totalbell.cutchoice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.quarefen.totalbell.R;
import com.quarefen.totalbell.util.FileUtil;
import com.quarefen.totalbell.util.Middle;

public class CutChoiceActivity extends Activity {
	RelativeLayout choice_download;
	RelativeLayout choice_local;
	RelativeLayout  choice_record;
	/**
	 * Holds the folder path from the most recent download or record click. If createFolders
	 * throws, it keeps its earlier value, or null, and that value is still sent.
	 */
	String downurl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choiceforcut);
		init();
	}
	
	public void init(){
		choice_local=(RelativeLayout)findViewById(R.id.choice_local);
		choice_local.setOnClickListener(onclicklistener);
		choice_download=(RelativeLayout)findViewById(R.id.choice_download);
		choice_download.setOnClickListener(onclicklistener);
		choice_record=(RelativeLayout)findViewById(R.id.choice_record);
		choice_record.setOnClickListener(onclicklistener);
		
	}
	/**
	 * One listener serves all three layouts and branches on the clicked view's id, so the ids used
	 * here must match those wired in init.
	 */
	private View.OnClickListener onclicklistener = new View.OnClickListener(){

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.choice_local:	
				Intent intent=new Intent(CutChoiceActivity.this,localforcutActivity.class);
				startActivity(intent);
				break;
			case R.id.choice_download:	
				try {
					 // A failure is only printed, and the next screen still starts with whatever
					 // downurl held before.
					 downurl=FileUtil.createFolders(Middle.GetDownloadFolder()+"alldownload/");					
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent download=new Intent(CutChoiceActivity.this,downloadforcutActivity.class);		
				download.putExtra("downurl", downurl);
				startActivity(download);
				break;
			case R.id.choice_record:				
				try {
					 downurl=FileUtil.createFolders(Middle.GetDownloadFolder()+"recorder/");
				} catch (Exception e) {
					e.printStackTrace();
				}        
			    Intent recorder=new Intent(CutChoiceActivity.this,downloadforcutActivity.class);
			    recorder.putExtra("downurl", downurl);
			    startActivity(recorder);	
				break;
			}
		}
		};
		/**
		 * Back closes the screen; other keys go on to the system.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode==KeyEvent.KEYCODE_BACK) {
				System.gc();
				finish();	 
			}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
		}
}
