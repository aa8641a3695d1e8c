// Stand-in for the Umeng analytics SDK's com.mobclick.android.MobclickAgent (not served): sends nothing
// and has no online parameters, so every getConfigParams gives "".
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void update(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
