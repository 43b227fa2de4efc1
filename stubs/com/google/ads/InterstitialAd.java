// Stand-in for the old Google ads SDK, which no registry here serves: an ad "arrives" on the main
// thread after loadAd, and show() opens a plain dialog in its place.
package com.google.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

	private final Activity activity;
	private AdListener listener;

	/**
	 * The ad unit id is ignored here.
	 */
	public InterstitialAd(Activity activity, String adUnitId) {
		this.activity = activity;
	}

	/**
	 * The request is ignored. The listener is read only when the posted task runs, so one set
	 * after loadAd but before that task runs still gets onReceiveAd.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Only onReceiveAd is ever called here; the SDK also calls onPresentScreen and
				// onDismissScreen around a shown ad.
				if (listener != null) {
					listener.onReceiveAd(InterstitialAd.this);
				}
			}
		});
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void show() {
		// The dialog opens whether or not loadAd ran.
		new AlertDialog.Builder(activity).setMessage("This dialog stands in for an ad.")
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
