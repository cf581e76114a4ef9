// Stand-in for Google's mobile ads SDK, which is not served here: the ad events the code listens to.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded () {}

	public void onAdFailedToLoad ( int errorCode ) {}
}
