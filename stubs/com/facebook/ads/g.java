// Stand-in for the Facebook Audience Network SDK's interstitial ad. It uses no network: every load
// tells the listener that no ad was filled, and nothing is ever loaded or shown.
package com.facebook.ads;

import android.content.Context;

public class g implements a_2 {
	private i listener;

	public g(Context context, String placementId) {
	}

	public void a(i listener) {
		this.listener = listener;
	}

	public void a() {
		if (listener != null) {
			listener.a(this, new c("No fill"));
		}
	}

	public boolean b() {
		return false;
	}

	public void c() {
	}
}
