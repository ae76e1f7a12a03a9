/*
 * Shows a page of other apps in a WebView. The page loads from an unzipped copy under
 * Middle.GetMainfolder() when index1.html is there, and from MOREPAGE otherwise. The page's script
 * reaches the app through WebAppInterface, exposed as "Android": it can ask whether a package can
 * be launched, launch it or offer its store page, and close the screen. Link taps are filtered so
 * that only those pages stay in the view.
 */
package com.quarefen.totalbell;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarefen.totalbell.util.Middle;

import java.io.File;

public class RingtoneActivity extends BaseActivity {

	private WebView showWV;
	// The remote copy of the more-apps pages, for when the unzipped one is missing.
	private static final String MOREPAGE = "http://ringtones.example:8080/s//total_wallpaper/";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_ad);
		initView();
	}

	private void initView() {
		showWV = (WebView) findViewById(R.id.webview_guid);

		showWV.getSettings().setJavaScriptEnabled(true);

		// Any page shown in this view can call these methods. The client below limits navigation
		// inside the view to the two page prefixes.
		showWV.addJavascriptInterface(new WebAppInterface(this), "Android");

		showWV.requestFocus();

		// Replaces MyWebViewClient's rule of loading every link. Returning true means the view
		// never follows a link by itself.
		showWV.setWebViewClient(new MyWebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the more-apps pages load here, where the bridge is; any other link opens in
				// the browser.
				if (url.startsWith("file://" + Middle.GetMainfolder() + "total_wallpaper/") || url.startsWith(MOREPAGE)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}

		});

		WebSettings ws = showWV.getSettings();
		// 支持双击缩放
		ws.setUseWideViewPort(true);
		// 自适应屏幕
		ws.setLoadWithOverviewMode(true);
		ws.setJavaScriptEnabled(true);
		showWV.getSettings().setSupportZoom(false);
		showWV.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		// 支持缩放
		showWV.getSettings().setBuiltInZoomControls(true);

		showWV.setBackgroundColor(Color.parseColor("#fe6500"));
		// The local copy is tried first. If index1.html is missing, the view falls back to
		// MOREPAGE plus index1.html.
		String path = Middle.GetMainfolder() + "total_wallpaper/index1.html";
		Log.e("test", "path " + path);
		if (new File(path).exists()) {
			Log.e("test", "load File " + path);
			showWV.loadUrl("file://" + path);
		} else {
			showWV.loadUrl(MOREPAGE + "index1.html");
		}

	}

	/**
	 * Back closes the screen instead of going back through the page history.
	 */
	@Override
	public void onBackPressed() {
		exit();
	}

	private void exit() {
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public class WebAppInterface {

		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public String getInstall(String msg) {
			// Returns "0" when the package has a launch intent and "1" otherwise. An installed app
			// with no launchable activity therefore also reads as "1".
			String pkgName = msg;
			Intent mIntent = getPackageManager().getLaunchIntentForPackage(
					pkgName);

			return (mIntent != null) ? "0" : "1";
		}

		@JavascriptInterface
		public void JSOnClick(String msg) {
			final String pkgName = msg;

			Intent mIntent = getPackageManager().getLaunchIntentForPackage(
					pkgName);

			if (mIntent != null) {
				startActivity(mIntent);
			} else {
				// The page calls this on its own thread; the dialog is built on the main one.
				runOnUiThread(new Runnable() {
					public void run() {
						new AlertDialog.Builder(RingtoneActivity.this)
								.setTitle(getResources().getString(R.string.txt_quit_title))
								.setMessage(getResources().getString(R.string.txt_info_note))
								.setPositiveButton(
										getResources().getString(R.string.txt_game_down),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												Intent localIntent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse("market://details?id="
																+ pkgName));
												try {
													startActivity(localIntent);
												} catch (ActivityNotFoundException e) {
													e.printStackTrace();
												}
											}
										}).show();
					}
				});
			}
		}

		@JavascriptInterface
		public void JSOnClose() {
			RingtoneActivity.this.finish();

		}

	}

	/**
	 * Loads every link inside the view. initView overrides it with the filtered rule.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
