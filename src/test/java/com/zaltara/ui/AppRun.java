/*
 * Sets up and drives the app under Robolectric for UI tests. freshDevice must run first in each
 * test: it starts the word server, mounts the SD card folder, gives the device a phone id with
 * permission to read it, removes the app's database and preferences, and clears Common's statics
 * so no state from an earlier test remains. The other helpers start screens, follow started
 * intents, advance the main looper, read shown texts and save screenshots.
 */
package com.zaltara.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltara.base.Common;
import com.zaltara.service.SingletonService;
import com.zaltara.sqlite.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import wordserver.TestServer;
import wordserver.WordService;

/**
 * Runs the app as a user would on a Robolectric device (SD card in, a phone id, network on),
 * against the stand-in word server.
 */
class AppRun {
	/** The phone id of the device that freshDevice made last; each test is a new user. */
	static String deviceId;
	/**
	 * Resolved once against the working directory, so every test uses the same folder.
	 */
	static final File SDCARD = new File("target/sdcard").getAbsoluteFile();

	static WordService server() throws IOException {
		return TestServer.get();
	}

	/** A new device with an SD card and a phone id, and none of the app's data or state. */
	static void freshDevice() throws IOException {
		// The base keeps the id at 15 digits for small counters, e.g. a counter of 1 gives
		// 860000000000001.
		deviceId = String.valueOf(860000000000000L + TestServer.nextDevice());
		server();
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(SDCARD.getPath()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		// With READ_PHONE_STATE granted, Common.getIMEI can read this id rather than fall back.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
		// AsyncTasks run their background part at once, their results wait for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Removing the database folder makes Common.isReachGoal find no database file; the SD card
		// folder is made again afterward.
		delete(new File(DatabaseHelper.DATABASE_PATH));
		SDCARD.mkdirs();
		app.getSharedPreferences("perference", 0).edit().clear().commit();
		Common.hasloaded = false;
		Common.courseflag = false;
		Common.courses.clear();
		Common.localcourselist.clear();
		Common.currentCourse = null;
		Common.studyingunitid = "";
		Common.studyinglanguage = "";
		Common.study_mode = 0;
		Common.reset();
	}

	/**
	 * The word service stops answering (down) or answers again: the app's client is made anew
	 * against a path the server does not serve, or its own.
	 */
	static void serviceDown(boolean down) throws Exception {
		// Reflection reaches the private static url of SingletonService; resetProxyService then
		// rebuilds the client so the next getService uses it.
		Field url = SingletonService.class.getDeclaredField("url");
		url.setAccessible(true);
		url.set(null, "http://" + Common.SERVER_IP + ":9003/hessian/" + (down ? "gone" : "matchWordService"));
		SingletonService.resetProxyService(AppRun.class.getClassLoader());
	}

	/** Starts the launcher screen and waits through the loading screen to the main screen. */
	static WelcomeActivity startApp() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Two seconds of main-looper time cover the loading screen's delayed move to the main
		// screen.
		idle(2);
		return welcome;
	}

	static void idle(int seconds) {
		// Advances the paused main looper's clock and runs every task due within that time; 0 runs
		// only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Opens the screen that from started last, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A null intent short-circuits, so the error names null instead of failing on
		// getComponent.
		if (intent == null || !screen.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + screen.getSimpleName() + ", got " + intent);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle(1);
		return activity;
	}

	/** The texts of every shown TextView and Button, one a line. */
	static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		texts(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		// A hidden view skips its whole subtree, since isShown is false for all of its children
		// too.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}

	/** Saves what the screen shows as target/screens/name.png. */
	static File screenshot(Activity activity, String name) throws IOException {
		View view = activity.getWindow().getDecorView();
		// A view not yet laid out has zero width or height, and createBitmap then throws
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	static void delete(File file) {
		// listFiles gives null for a plain file or a missing path, so recursion ends there; failed
		// deletes are ignored.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}
}
