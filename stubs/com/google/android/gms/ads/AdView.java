// Stand-in for AdMob's banner. No ad service is here: a load always fills, on the main thread
// after loadAd returns, and the loaded banner is a plain solid placeholder of the ad's height.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdSize adSize;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	/**
	 * Unlike AdMob, which throws IllegalStateException, this does not check that the size and unit
	 * id were set first.
	 */
	public void loadAd(AdRequest request) {
		Log.i("AdView", "loading " + adUnitId + " for test devices " + request.testDevices);
		post(() -> {
			setBackgroundColor(Color.rgb(0, 120, 60));
			setMinimumHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
		});
	}

	public void pause() {
		Log.i("AdView", "paused " + adUnitId);
	}

	public void resume() {
		Log.i("AdView", "resumed " + adUnitId);
	}

	public void destroy() {
		setBackground(null);
		Log.i("AdView", "destroyed " + adUnitId);
	}
}
