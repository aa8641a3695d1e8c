// Stand-in for the AdMob SDK's com.google.ads.AdSize (not served): only the banner size is used.
package com.google.ads;

public enum AdSize {
	BANNER
}
