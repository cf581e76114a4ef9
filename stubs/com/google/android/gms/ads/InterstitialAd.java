// Stand-in for Google's mobile ads SDK, which is not served here: with no ad service, loadAd reports
// the ad loaded on the main looper, and show() puts up a plain "Interstitial ad" toast in its place.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class InterstitialAd {
	private final Context	context;
	private AdListener		adListener;
	private boolean			loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	/**
	 * Ignored in this stub. The real InterstitialAd needs the unit ID set before loadAd.
	 */
	public void setAdUnitId ( String adUnitId ) {}

	public void setAdListener ( AdListener adListener ) {
		this.adListener = adListener;
	}

	public void loadAd ( AdRequest adRequest ) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run () {
				loaded = true;
				if (adListener != null)
					adListener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded () {
		return loaded;
	}

	public void show () {
		loaded = false;
		Toast.makeText(context, "Interstitial ad", Toast.LENGTH_SHORT).show();
	}
}
