// Stand-in for the Domob SDK's cn.domob.android.ads.DomobAdView (not served): an empty view that requests no ad.
package cn.domob.android.ads;

import android.content.Context;
import android.view.View;

public class DomobAdView extends View {
	public DomobAdView(Context context) {
		super(context);
	}

	public void setRequestInterval(int seconds) {
	}

	public void setAdListener(DomobAdListener listener) {
	}
}
