/*
 * Shows a page with a button that opens a store details page. Back returns result code 10001 with
 * the launching intent, then clears the shared image cache and finishes. The button path also
 * clears the cache and finishes but sets no result, so the caller sees the default.
 */
package com.quarefen.totalbell;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quarefen.totalbell.util.ImageDownLoader;

public class ExitPageForFindme extends BaseActivity {
	
	Button fordownload;

	private void ExitSystem()
	{		
		ImageDownLoader.getShareImageDownLoader().clearCache();
		finish();
	}		
	
	   @Override
	   public void onBackPressed() {
		    Intent intent = getIntent();
			// The caller can tell a back press apart from the button path by this code.
			setResult(10001, intent);
			ExitSystem();
		}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forremind);		
		fordownload = (Button)findViewById(R.id.fordownload);
		fordownload.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Opens a store details page through the market: scheme; with no app to handle it,
				// the page just closes.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.findme.yeexm"));
				try {
					ExitPageForFindme.this.startActivity(intent);	
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				ExitSystem();
			}
		});
	}
}
