// Stand-in for the Domob SDK's cn.domob.android.ads.DomobAdListener (not served): the callbacks the ad screens implement.
package cn.domob.android.ads;

public interface DomobAdListener {
	void onFailedToReceiveFreshAd(DomobAdView adView);

	void onReceivedFreshAd(DomobAdView adView);

	void onLandingPageOpening();

	void onLandingPageClose();
}
