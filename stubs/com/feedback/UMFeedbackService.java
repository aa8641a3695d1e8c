// Stand-in for the Umeng feedback SDK's com.feedback.UMFeedbackService (not served): opens no screen,
// only logs that feedback was asked for.
package com.feedback;

import android.app.Activity;
import android.util.Log;

public class UMFeedbackService {
	public static void openUmengFeedbackSDK(Activity activity) {
		Log.i("UMFeedbackService", "openUmengFeedbackSDK: " + activity.getClass().getName());
	}
}
