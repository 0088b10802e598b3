// Stand-in for Google Mobile Ads' interstitial ad. It uses no network: a load only logs that no ad
// was filled, and nothing is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private String unitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String unitId) {
		this.unitId = unitId;
	}

	/**
	 * The listener is dropped, so none of its callbacks ever fire, unlike the SDK.
	 */
	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
		Log.d("ads", "No fill for " + unitId);
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
