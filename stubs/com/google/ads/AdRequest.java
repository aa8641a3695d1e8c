// Stand-in for the AdMob SDK's com.google.ads.AdRequest (not served): an empty request.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		/**
		 * AdMob also defines NETWORK_ERROR and other codes; only NO_FILL exists here.
		 */
		NO_FILL
	}
}
