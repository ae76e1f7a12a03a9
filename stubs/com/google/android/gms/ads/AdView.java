/*
 * Stand-in for the ad service's banner AdView (an ad service is not rebuilt here): a plain,
 * empty view for the layout that never gets an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
