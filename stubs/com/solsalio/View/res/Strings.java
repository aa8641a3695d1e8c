// Stand-in for the app-exchange ad kit's com.solsalio.View.res.Strings (not served): its texts, looked
// up by name in the host app's resources.
package com.solsalio.View.res;

import android.content.Context;

public class Strings {
	public static String networkUnavailable(Context context) {
		return context.getString(context.getResources().getIdentifier("exchange_network_break_alert", "string", context.getPackageName()));
	}
}
