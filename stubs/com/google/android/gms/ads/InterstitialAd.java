// Stand-in for the ads SDK's InterstitialAd: the ad service is not rebuilt here. No network and
// nothing drawn: loadAd marks the ad loaded, and show uses it up, as an interstitial shows once a load.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
	}
}
