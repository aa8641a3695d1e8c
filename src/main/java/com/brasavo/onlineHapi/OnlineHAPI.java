/*
 * Holds the process-wide ad configuration and creates BrasavoAdView instances. The first
 * getInstance call reads the server URL, account id, host categories and fade flag from
 * ConfigReader into static fields that BrasavoAdView reads. Later calls keep those values and only
 * replace the stored Activity.
 */
package com.brasavo.onlineHapi;

import android.app.Activity;

public class OnlineHAPI {

	static String adServerUrl;
	static String accountID;
	static String hostApplicationCategories;
	static boolean isFadeAnimationEnabled=false;
	private static OnlineHAPI instance = null;
	private Activity context;

	public static synchronized OnlineHAPI getInstance(Activity context) {
		if (instance == null) 
			instance = new OnlineHAPI(context);
		// ad views are built on the Activity that asks last, not on one that may be gone
		instance.context = context;
		return instance;
	}
	
	private OnlineHAPI(Activity context) {
		this.context = context;
		adServerUrl = ConfigReader.getInstance(context).getValue("adServerURL","");	
		accountID   = ConfigReader.getInstance(context).getValue("AccountID","");
		hostApplicationCategories= ConfigReader.getInstance(context).getValue("HostApplicationCategories","");
		// Any value other than false, ignoring case, turns fading on, and so does a missing key.
		if(ConfigReader.getInstance(context).getValue("IsFadeAnimationEnabled","true").equalsIgnoreCase("false"))
			isFadeAnimationEnabled = false;
		else
			isFadeAnimationEnabled = true;
	}
	
	public BrasavoAdView getAdView(String adSpace, int placement) {
		
		return new BrasavoAdView(this.context, adSpace, placement);
	}
}
