// Stand-in for the app-exchange ad kit's com.solsalio.Public.StopServiceTask (not served): a timer task
// that stops the download service.
package com.solsalio.Public;

import android.app.Service;

import java.util.TimerTask;

public class StopServiceTask extends TimerTask {
	private Service service;

	public StopServiceTask(Service service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.stopSelf();
	}
}
