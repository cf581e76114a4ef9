// Stand-in for Google's mobile ads SDK, which is not served here: a banner view that shows nothing
// and, with no ad service, reports its ad loaded on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private AdListener	adListener;

	public AdView(Context context) {
		super(context);
	}

	/**
	 * The unit ID is ignored here. The real AdView keeps it and refuses loadAd without one.
	 */
	public void setAdUnitId ( String adUnitId ) {}

	public void setAdSize ( AdSize adSize ) {}

	public void setAdListener ( AdListener adListener ) {
		this.adListener = adListener;
	}

	/** A destroyed banner reports nothing more. */
	public void destroy () {
		adListener = null;
	}

	public void loadAd ( AdRequest adRequest ) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run () {
				if (adListener != null)
					adListener.onAdLoaded();
			}
		});
	}
}
