// Stand-in for the old Google ads SDK, which no registry here serves: a banner that shows as a plain
// strip and fetches nothing.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View implements Ad {

	/**
	 * The size and ad unit id are ignored; in the SDK the size sets the banner's dimensions.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		setBackgroundColor(Color.rgb(0x60, 0x7D, 0x8B));
	}

	/**
	 * Sends nothing and never calls a listener.
	 */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
