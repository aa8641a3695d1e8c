// Stand-in for the app-exchange ad kit's com.solsalio.View.res.Layouts (not served): the download
// notification layout, looked up by name in the host app's resources.
package com.solsalio.View.res;

import android.content.Context;

public class Layouts {
	public static int downloadNotification(Context context) {
		return context.getResources().getIdentifier("exchange_download_notification", "layout", context.getPackageName());
	}
}
