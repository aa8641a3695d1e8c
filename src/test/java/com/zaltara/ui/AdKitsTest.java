/*
 * Tests two ad kits on a Robolectric device: the exchange kit's DownloadingService and the ad view
 * from OnlineHAPI. The download test runs a local JDK HttpServer that serves the file and takes
 * the report, and uses latches to hold the file response until the duplicate start and its toast
 * are checked. The banner test drives the WebView's client by hand and uses a shadow that records
 * WebView calls made off the main looper. Both lean on AppRun for a fresh device and for advancing
 * the main looper.
 */
package com.zaltara.ui;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brasavo.onlineHapi.BrasavoAdView;
import com.brasavo.onlineHapi.OnlineHAPI;
import com.solsalio.Public.DownloadingService;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.UrlHasher;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The exchange kit's app download, the Brasavo ad banner. */
@RunWith(RobolectricTestRunner.class)
public class AdKitsTest {

	/**
	 * The .apk lands in the exchange folder, a notification shows, Android is asked to install it, the log is reported.
	 * A second tap on the same ad, even before the download has begun, only toasts; a server that ignores Range
	 * sends the whole file over the part an earlier download left.
	 */
	@Test
	public void downloadingServiceFetchesApkAndAsksToInstall() throws Exception {
		AppRun.freshDevice();
		Application app = RuntimeEnvironment.getApplication();
		byte[] apk = "PK\3\4 an app to install".getBytes(StandardCharsets.UTF_8);
		// asked proves the file request reached the server, go releases its response, reported
		// waits for the log upload.
		CountDownLatch asked = new CountDownLatch(1), go = new CountDownLatch(1), reported = new CountDownLatch(1);
		String[] report = new String[1];
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/game.apk", ex -> {
			asked.countDown();
			try {
				// Holding the response keeps the first download in progress while the second start
				// is checked.
				go.await(10, SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// Always 200 with the full length, never a partial 206, so the service must replace
			// the partial file rather than append to it.
			ex.sendResponseHeaders(200, apk.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(apk);
			}
		});
		http.createContext("/report", ex -> {
			report[0] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, -1);
			ex.close();
			reported.countDown();
		});
		// A pool of threads lets the report handler run while the file handler still waits on go;
		// the default executor would run handlers one at a time.
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		try {
			String base = "http://localhost:" + http.getAddress().getPort();
			// Named from UrlHasher's hash of the download URL with .apk.tmp, the name this test
			// treats as the earlier download of that URL.
			File part = new File(ExchangeConstants.STORAGE_DIRECTORY + "/apk", UrlHasher.hash(base + "/game.apk") + ".apk.tmp");
			part.getParentFile().mkdirs();
			Files.write(part.toPath(), Arrays.copyOf(apk, 5));	// an earlier download stopped after 5 bytes
			Intent intent = new Intent(app, DownloadingService.class).putExtra("adName", "单词游戏")
					.putExtra("adUrl", base + "/game.apk")
					.putExtra("reportLog", "{\"reportUrl\":\"" + base + "/report\",\"app\":\"game\"}");
			ServiceController<DownloadingService> service = Robolectric.buildService(DownloadingService.class, intent)
					.create().startCommand(0, 1);
			// the same URL again at once
			service.withIntent(intent).startCommand(0, 2);
			assertEquals("单词游戏正在下载中，请稍等 ...", ShadowToast.getTextOfLatestToast());
			assertTrue(asked.await(10, SECONDS));

			go.countDown();
			assertTrue(reported.await(10, SECONDS));
			// The report body is JSON holding the reportLog fields plus date and time added by the
			// service.
			JSONObject log = new JSONObject(report[0]);
			assertEquals("game", log.getString("app"));
			assertTrue(log.has("date") && log.has("time"));

			Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
					.getAllNotifications().get(0);
			assertEquals("正在下载应用", shown.tickerText);

			// One second of main-looper time lets the finished download post its install request.
			AppRun.idle(1);
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The installed file sits directly in the exchange folder's apk directory, ends in
			// .apk, and holds exactly the served bytes, not the 5 old ones followed by the new.
			File file = new File(install.getData().getPath());
			assertEquals(new File(ExchangeConstants.STORAGE_DIRECTORY, "apk"), file.getParentFile());
			assertTrue(file.getName().endsWith(".apk"));
			assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		} finally {
			http.stop(0);
		}
	}

	/** With no network the service only says so. */
	@Test
	public void downloadingServiceNeedsNetwork() throws Exception {
		AppRun.freshDevice();
		Application app = RuntimeEnvironment.getApplication();
		// A null active network makes the service report no network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Intent intent = new Intent(app, DownloadingService.class).putExtra("adName", "单词游戏")
				.putExtra("adUrl", "http://localhost:9003/dispatch/download/ja/unit/101").putExtra("reportLog", "{}");
		Robolectric.buildService(DownloadingService.class, intent).create().startCommand(0, 1);
		assertEquals(app.getString(R.string.exchange_network_break_alert), ShadowToast.getTextOfLatestToast());
		AppRun.idle(1);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * The banner loads the ad page of brasavo_config.xml's adServerURL and asks again every
	 * interval, 60 s at least, but not while a page is still loading; 0 turns refreshing off. The
	 * banner is built on the screen that asks for it, and calls its WebView on the UI thread only.
	 */
	@Test
	@Config(shadows = UiThreadWebView.class)
	public void adViewLoadsAdPageAndRefreshes() throws Exception {
		AppRun.freshDevice();
		AppRun.server();
		UiThreadWebView.offThread.clear();
		// a screen that got the kit, then was recreated: the new screen's banner is built on it
		ActivityController<Activity> old = Robolectric.buildActivity(Activity.class).setup();
		OnlineHAPI.getInstance(old.get()).getAdView("education", 1);
		old.destroy();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BrasavoAdView ad = OnlineHAPI.getInstance(activity).getAdView("education", 1);
		assertSame(activity, ad.getContext());
		// 30 is below the floor, so the interval is raised to 60.
		ad.setRefreshInterval(30);
		assertEquals(60, ad.getRefreshInterval());
		assertTrue(awaitAd(ad).contains("这里是一条广告"));

		// a refresh (what the scheduler runs each interval) while the page still loads asks nothing
		WebViewClient client = shadowOf(ad).getWebViewClient();
		// The marker page old lets the test tell a fresh ad load from no load.
		ad.loadDataWithBaseURL("", "old", "text/html", "utf-8", null);
		// Reporting a page start by hand marks the banner as loading, so getNewAd must skip the
		// request.
		client.onPageStarted(ad, "", null);
		ad.getNewAd();
		// Half a second gives any loader thread time to finish before queued main-looper work
		// runs.
		Thread.sleep(500);
		AppRun.idle(0);
		assertEquals("old", shadowOf(ad).getLastLoadDataWithBaseURL().data);
		client.onPageFinished(ad, "");
		ad.getNewAd();
		assertTrue(awaitAd(ad).contains("这里是一条广告"));

		ad.loadDataWithBaseURL("", "old", "text/html", "utf-8", null);
		// 0 is kept as 0, not raised to 60, and no further page load follows.
		ad.setRefreshInterval(0);
		assertEquals(0, ad.getRefreshInterval());
		Thread.sleep(500);
		AppRun.idle(0);
		assertEquals("old", shadowOf(ad).getLastLoadDataWithBaseURL().data);
		assertEquals(List.of(), UiThreadWebView.offThread);
	}

	/** Notes each WebView call made off the UI thread; Android wants every WebView call on that thread. */
	@Implements(WebView.class)
	public static class UiThreadWebView extends ShadowWebView {
		/**
		 * Copy-on-write because loader threads may add while the test thread reads.
		 */
		static final List<String> offThread = new CopyOnWriteArrayList<String>();

		@Implementation
		@Override
		protected WebSettings getSettings() {
			check("getSettings");
			return super.getSettings();
		}

		@Implementation
		@Override
		protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
			check("loadDataWithBaseURL");
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		}

		private static void check(String method) {
			// Compares the current thread's looper with the main one; a thread without a looper
			// gets null and is recorded too.
			if (Looper.myLooper() != Looper.getMainLooper())
				offThread.add(method);
		}
	}

	/** The page the ad view shows once its loader thread is done and the UI thread loaded it (5 s at most). */
	private static String awaitAd(BrasavoAdView ad) throws InterruptedException {
		// 50 rounds of a 100 ms sleep give the five-second limit; each round first runs queued
		// main-looper work, where the page load is done.
		for (int i = 0; i < 50; i++) {
			AppRun.idle(0);
			ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(ad).getLastLoadDataWithBaseURL();
			if (loaded != null && !"old".equals(loaded.data))
				return loaded.data;
			Thread.sleep(100);
		}
		throw new AssertionError("no ad page loaded");
	}
}
