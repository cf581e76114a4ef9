/*
 * Turns the ad SDK's load callback into an empty Handler message, so the reaction runs on the
 * handler's looper.
 */
package com.prisanex.bluewaterwallpaper;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;

/**
 * Once the banner has loaded, sends message 121 to the handler, which shows the ad bar again.
 */
public class BannerAdListner extends AdListener {
	private final Handler	handler;

	public BannerAdListner(Context context, Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onAdLoaded () {
		// The receiving handler must check what == 121. Load failures are not overridden, so they
		// send nothing.
		handler.sendEmptyMessage(121);
	}
}
