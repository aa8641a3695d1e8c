// Stand-in for the app-exchange ad kit's com.solsalio.View.res.Ids (not served): the view ids of the
// download notification layout, looked up by name in the host app's resources.
package com.solsalio.View.res;

import android.content.Context;

public class Ids {
	public static int progressBar(Context context) {
		return id(context, "exchange_progress_bar");
	}

	public static int progressText(Context context) {
		return id(context, "exchange_progress_text");
	}

	public static int title(Context context) {
		return id(context, "exchange_title");
	}

	public static int subtitle(Context context) {
		return id(context, "exchange_description");
	}

	public static int icon(Context context) {
		return id(context, "exchange_appIcon");
	}

	private static int id(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
