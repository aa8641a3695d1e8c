// Stand-in for the Brasavo ad kit's com.brasavo.onlineHapi.BrasavoWebViewClient (not served): tells the
// ad view whether the last page has finished loading, fades the new ad in, and opens a clicked ad
// in the browser.
package com.brasavo.onlineHapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BrasavoWebViewClient extends WebViewClient {
	private Activity activity;
	private Handler handler;
	private volatile boolean didFinishLoad = true;

	public BrasavoWebViewClient(Activity activity) {
		this.activity = activity;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public boolean getDidFinishLoad() {
		return didFinishLoad;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		didFinishLoad = false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		didFinishLoad = true;
		if (OnlineHAPI.isFadeAnimationEnabled && handler != null)
			handler.sendEmptyMessage(BrasavoAdView.FADE_IN_MSG);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}
}
