// Stand-in for the old Google ads SDK, which no registry here serves: only what the app uses.
package com.google.ads;

public class AdRequest {

	/**
	 * Empty here, while the SDK's enum lists error codes such as NO_FILL.
	 */
	public enum ErrorCode {
	}
}
