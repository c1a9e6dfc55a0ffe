// Stand-in for Google Mobile Ads (play-services-ads) AdListener: not the real library; the callbacks the
// app overrides (the stand-in ads never call them).
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
