// Stand-in for Google Mobile Ads: the interstitial's listener.
package com.google.android.gms.ads;

public interface a_2 {
	void a();

	void b();

	void c();
}
