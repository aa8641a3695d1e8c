// Stand-in for the app-exchange ad kit's com.solsalio.Controller.LogReporter (not served): sends a
// download report (JSON) by HTTP POST to the JSON's "reportUrl", or only logs it when there is none.
package com.solsalio.Controller;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.Logger;

public class LogReporter extends Thread {
	private String reportLog;

	public LogReporter(String reportLog) {
		this.reportLog = reportLog;
	}

	/** "yyyy-MM-dd HH:mm:ss" */
	public static String currentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	@Override
	public void run() {
		try {
			String reportUrl = new JSONObject(reportLog).optString("reportUrl", "");
			if ("".equals(reportUrl)) {
				Logger.info(ExchangeConstants.LOG_TAG, "report: " + reportLog);
				return;
			}
			HttpURLConnection c = (HttpURLConnection) new URL(reportUrl).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setConnectTimeout(5000);
			c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream os = c.getOutputStream();
			os.write(reportLog.getBytes(StandardCharsets.UTF_8));
			os.close();
			Logger.info(ExchangeConstants.LOG_TAG, "report sent: " + c.getResponseCode() + " " + reportLog);
			c.disconnect();
		} catch (Exception e) {
			Logger.error(ExchangeConstants.LOG_TAG, "report failed: " + e.getMessage() + " " + reportLog);
		}
	}
}
