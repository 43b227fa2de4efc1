// Stand-in for the old Google ads SDK, which no registry here serves: only what the app uses.
package com.google.ads;

public class AdSize {

	/**
	 * Only SMART_BANNER exists here; the SDK also offers fixed sizes such as BANNER.
	 */
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
