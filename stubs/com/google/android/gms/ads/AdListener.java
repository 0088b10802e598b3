// Stand-in for Google Mobile Ads: the interstitial's listener.
package com.google.android.gms.ads;

/**
 * This is an interface here; in Google Mobile Ads it is an abstract class.
 */
public interface AdListener {
	void onAdClosed();

	void onAdLeftApplication();

	void onAdOpened();
}
