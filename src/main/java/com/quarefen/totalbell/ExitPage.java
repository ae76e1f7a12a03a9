/*
 * Shows a full-screen AdMob interstitial, then closes. The ad is requested in onCreate and shown
 * from onAdLoaded. A failed load, closing the ad, or pressing back each lead to ExitSystem, which
 * clears the shared image cache before finishing.
 */
package com.quarefen.totalbell;

import android.os.Bundle;
import android.util.Log;

import com.quarefen.totalbell.util.ImageDownLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

// using google admob interstitial.
public class ExitPage extends BaseActivity {

	private InterstitialAd interstitialAd;
	private static final String LOG_TAG="ExitPage";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit);
		Log.v("mingming", "ExitPage called");
		interstitialAd = new InterstitialAd(this);
		// The ad unit ID comes from a string resource through getAdID.
		interstitialAd.setAdUnitId(getAdID());
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d(LOG_TAG, "onAdLoaded");
				// show is called only from this callback, once an ad is actually loaded.
				interstitialAd.show();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				ExitSystem();
			}

			@Override
			public void onAdClosed() {
				Log.e(LOG_TAG, "onAdClosed");
				ExitSystem();// if user view the ad, exit system.
			}
		});

		AdRequest adRequest = new AdRequest.Builder().build();

		// Load the interstitial ad.
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Clears the image cache and closes the page.
	 */
	private void ExitSystem() {
		ImageDownLoader.getShareImageDownLoader().clearCache();
		finish();
	}

	/**
	 * Pressing back closes the page.
	 */
	@Override
	public void onBackPressed() {
		ExitSystem();
	}

	public String getAdID() {
		return getString(R.string.ads_interstitial_lastpopup);
	}
}
