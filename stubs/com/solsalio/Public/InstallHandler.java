// Stand-in for the app-exchange ad kit's com.solsalio.Public.InstallHandler (not served): on the message
// of a finished download (obj = path of the .apk) it asks Android to install the file.
package com.solsalio.Public;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

class InstallHandler extends Handler {
	private DownloadingService.DownloadTask task;

	InstallHandler(DownloadingService.DownloadTask task) {
		this.task = task;
	}

	@Override
	public void handleMessage(Message msg) {
		String path = (String) msg.obj;
		Logger.info(ExchangeConstants.LOG_TAG, "install: " + path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		task.context.startActivity(intent);
	}
}
