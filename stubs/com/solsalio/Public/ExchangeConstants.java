// Stand-in for the app-exchange ad kit's com.solsalio.Public.ExchangeConstants (not served): the kit's
// log tag, language switch and download folder on external storage.
package com.solsalio.Public;

import android.os.Environment;

public class ExchangeConstants {
	public static final String LOG_TAG = "Exchange";
	public static boolean ONLY_CHINESE = true;
	public static final String STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/exchange";
}
