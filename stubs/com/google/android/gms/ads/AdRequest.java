/*
 * Stand-in for the ad service's AdRequest (an ad service is not rebuilt here): an empty request
 * made by its Builder.
 */
package com.google.android.gms.ads;

public class AdRequest {
	/** The stand-in never has an ad to give. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
