// Stand-in for the Umeng share SDK's com.umeng.api.sns.UMSnsService (not served): shares nothing,
// only logs where the text would have gone.
package com.umeng.api.sns;

import android.content.Context;
import android.util.Log;

public class UMSnsService {
	private static final String TAG = "UMSnsService";

	public static void shareToSina(Context context, String text, Object listener) {
		Log.i(TAG, "shareToSina: " + text);
	}

	public static void shareToTenc(Context context, String text, Object listener) {
		Log.i(TAG, "shareToTenc: " + text);
	}

	public static void shareToRenr(Context context, String text, Object listener) {
		Log.i(TAG, "shareToRenr: " + text);
	}
}
