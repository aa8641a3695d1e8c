// Stand-in for the app-exchange ad kit's com.solsalio.View.ExchangeViewManager (not served): adds no
// exchange view, only logs the call.
package com.solsalio.View;

import android.app.Activity;
import android.view.ViewGroup;

import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.Logger;

public class ExchangeViewManager {
	public void addView(Activity activity, ViewGroup parent, int type, String[] keywords) {
		Logger.info(ExchangeConstants.LOG_TAG, "addView: no exchange view in this build, type = " + type);
	}
}
