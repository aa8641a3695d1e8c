// Stand-in for the Brasavo ad kit's com.brasavo.onlineHapi.BrasavoScheduler (not served): runs a
// RefreshTask after the given seconds. Each ad view keeps one pending refresh: a new one replaces
// the one before, and 0 seconds means no refresh.
package com.brasavo.onlineHapi;

import java.util.HashMap;
import java.util.Timer;

public class BrasavoScheduler {
	private static BrasavoScheduler instance = null;
	private Timer timer = new Timer("BrasavoScheduler", true);
	private HashMap<BrasavoAdView, RefreshTask> pending = new HashMap<BrasavoAdView, RefreshTask>();

	public static synchronized BrasavoScheduler getInstance() {
		if (instance == null)
			instance = new BrasavoScheduler();
		return instance;
	}

	public synchronized void scheduleTask(RefreshTask task, int seconds) {
		RefreshTask old = pending.remove(task.adView);
		if (old != null)
			old.cancel();
		if (seconds <= 0)
			return;
		pending.put(task.adView, task);
		timer.schedule(task, seconds * 1000L);
	}
}
