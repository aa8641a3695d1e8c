// Stand-in for the Brasavo ad kit's com.brasavo.onlineHapi.RefreshTask (not served): a timer task that
// asks its ad view for a new ad.
package com.brasavo.onlineHapi;

import java.util.TimerTask;

public class RefreshTask extends TimerTask {
	final BrasavoAdView adView;

	public RefreshTask(BrasavoAdView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
		adView.getNewAd();
	}
}
