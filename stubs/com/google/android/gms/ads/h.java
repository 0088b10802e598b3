// Stand-in for Google Mobile Ads' interstitial ad. It uses no network: a load only logs that no ad
// was filled, and nothing is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class h {
	private String unitId;

	public h(Context context) {
	}

	public void a(String unitId) {
		this.unitId = unitId;
	}

	public void a(a_2 listener) {
	}

	public void a(c_2 request) {
		Log.d("ads", "No fill for " + unitId);
	}

	public boolean a() {
		return false;
	}

	public void b() {
	}
}
