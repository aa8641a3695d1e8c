/*
 * Drives the app's course and unit screens through Robolectric as a user would, against the server
 * reached through AppRun.server(), and checks each screen's text, the rows stored on the device,
 * the files unpacked under DatabaseHelper.DATABASE_PATH and what the server records per device id.
 * Each test opens screens through the private helpers, which click a view and then let AppRun.idle
 * run the app's queued work, so asserts see the click's result. callsOnUiThread puts a recording
 * proxy into SingletonService's static field and realService clears that field after every test;
 * fallbackDownload likewise changes the static Common.SERVER_IP and puts it back in a finally
 * block.
 */
package com.zaltara.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.cysavik.wordserver.service.MatchWordService;
import com.sun.net.httpserver.HttpServer;
import com.zaltara.base.Common;
import com.zaltara.base.Task;
import com.zaltara.service.SingletonService;
import com.zaltara.sqlite.DatabaseHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The course list, the unit grid, a unit's download and its word update, from the main
 * screen's selectcourse button as a user goes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CourseTest {
	/**
	 * Every test relies on starting from AppRun.freshDevice: the counts asserted below, such as
	 * the empty course list and the 0/19 progress, assume that nothing an earlier test stored is
	 * still there.
	 */
	@Before
	public void device() throws Exception {
		AppRun.freshDevice();
	}

	/**
	 * callsOnUiThread leaves its recording proxy in a static field that outlives the test;
	 * clearing it stops that proxy, and the list it fills, from serving the next test.
	 */
	@After
	public void realService() throws Exception {
		serviceField().set(null, null);	// the next getService connects anew
	}

	/** Empty list, the server's list with "*" and language names, the language filter, the ways back. */
	@Test
	public void courseList() throws Exception {
		CourseSelect list = openCourseList();
		String text = AppRun.texts(list);
		// Before any update the list is empty and shows the prompt to connect, so opening the
		// screen alone fetches no courses.
		assertTrue(text, text.contains("还没有课程") && text.contains("请连上网络"));

		click(list, R.id.update_course_list);
		text = AppRun.texts(list);
		// Each course shows a language heading, its name and its word count on separate lines; the
		// leading "*" marks a course not stored yet, as downloadUnit shows when course 1 loses it
		// once stored.
		assertTrue(text, text.contains("日语\n*日语入门词汇\n19") && text.contains("英语\n*英语基础词汇\n12"));
		assertFalse(text, text.contains("英単語入門"));	// en->ja: another mother language
		AppRun.screenshot(list, "courses");

		// 日 off, then the language button again applies Common.prefix "zh-en"
		click(list, R.id.select_language);
		// The first click only opens the language popup; toggling chong sets Common.prefix at
		// once, while the list is filtered only after the next click on select_language.
		assertTrue(list.m_popupSelectLanguage.isShowing());
		list.languageView.findViewById(R.id.chong).performClick();
		assertEquals("zh-en", Common.prefix);
		click(list, R.id.select_language);
		// The count is polled rather than read at once, since the list may refresh after the click
		// returns; a count of 1 means only the English course passed the filter.
		waitFor(() -> list.getListView().getCount() == 1);
		assertFalse(AppRun.texts(list).contains("日语入门词汇"));
		click(list, R.id.select_language);
		// Toggling chong again and applying it brings both courses back.
		list.languageView.findViewById(R.id.chong).performClick();
		click(list, R.id.select_language);
		waitFor(() -> list.getListView().getCount() == 2);

		// The back key asks for confirmation, which back answers yes, and leads to the main
		// screen; select_back leads there with no answer needed, and both list screens must then
		// be finishing.
		back(list);
		WelcomeActivity main = AppRun.next(list, WelcomeActivity.class);
		click(main, R.id.selectcourse);
		CourseSelect again = AppRun.next(main, CourseSelect.class);
		click(again, R.id.select_back);
		AppRun.next(again, WelcomeActivity.class);
		assertTrue(list.isFinishing() && again.isFinishing());
	}

	/** A course not stored: the unit grid, a download, what the server keeps, unitback. */
	@Test
	public void downloadUnit() throws Exception {
		UnitSelect units = openFirstCourse();
		String text = AppRun.texts(units);
		// The header lines are the course's name, its description and the progress 0/19 against
		// the course's 19 words; every unit starts with "*" because none is stored yet.
		assertTrue(text, text.startsWith("日语入门词汇\n日常生活中最常用的日语单词，每课配有例句。\n0/19\n*第一课 身边的事物\n*第二课 食物\n*第三课 时间"));
		assertEquals(4.0f, ((RatingBar) unitCell(units, "*第一课 身边的事物").findViewById(R.id.unitRating)).getRating(), 0.01);	// rate 420: 4.2, in half stars
		AppRun.screenshot(units, "units");

		// From here each word-service call made outside an AsyncTask's background part is
		// recorded; the empty list asserted after the download shows the tap, the unit check and
		// the download reach the service only from background parts.
		List<String> onUiThread = callsOnUiThread();
		unitButton(units, "*第一课 身边的事物").performClick();
		AppRun.idle(2);
		assertEquals(List.of(), onUiThread);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog counted up to a positive total, reached it, and was closed when the
		// download ended.
		assertTrue(progress.getMax() > 0 && progress.getProgress() == progress.getMax() && !progress.isShowing());
		// The log text is compared exactly, spelling included, so rewording the app's log line
		// breaks this assert.
		assertTrue(ShadowLog.getLogsForTag("UnitSelect").stream().anyMatch(log -> log.msg.equals(
				"download is sucess from :http://www.wordsite.example/dispatch/download/ja/101.zip")));
		// A finished download moves on to RemoveActivity for the unit.
		AppRun.next(units, RemoveActivity.class);
		// Downloading registers both the course and the unit with the server under this device's
		// id; 1 and 101 are the course and unit ids used throughout.
		assertEquals(Set.of(1L), AppRun.server().registeredCourses(AppRun.deviceId));
		assertEquals(Set.of(101L), AppRun.server().registeredUnits(AppRun.deviceId));
		// Status 4 is what a downloaded unit is stored with; the failed download in
		// fallbackDownload leaves status 1 instead.
		assertEquals(4, DatabaseHelper.getUnitStatus(units, 101L));
		// The unit's 7 words are loaded into Common.wordAll.
		assertEquals(7, Common.wordAll.size());
		File dir = new File(DatabaseHelper.DATABASE_PATH, "101");
		// The zip is unpacked into a folder named by the unit id, 14 files including mp3s such as
		// 10107s.mp3, and the zip itself is deleted afterwards.
		assertEquals(14, dir.list().length);
		assertTrue(new File(dir, "10107s.mp3").length() > 0);
		assertFalse(new File(DatabaseHelper.DATABASE_PATH, "101.zip").exists());

		click(units, R.id.unitback);
		CourseSelect list = AppRun.next(units, CourseSelect.class);
		// Back on the course list, course 1 has lost its "*" now that it is stored.
		assertTrue(AppRun.texts(list).contains("日语\n日语入门词汇\n19"));
	}

	/**
	 * A stored course, the course list's updateCourse, update_unit_list and the back key, the
	 * download's failure for a unit the server no longer has; the long press updates a changed
	 * word's mp3s, and says so when the server has no words for the unit.
	 */
	@Test
	public void storedCourse() throws Exception {
		// Downloads unit 101 first, so course 1 and that unit are stored before their rows are
		// altered below.
		UnitSelect units = openFirstCourse();
		unitButton(units, "*第一课 身边的事物").performClick();
		AppRun.idle(2);
		// Taking this intent off the started-activity queue leaves the intent started by unitback
		// as the next one there.
		shadowOf(units).getNextStartedActivity();	// RemoveActivity, after the download
		// The statements below make the stored data differ from the server's: a renamed course and
		// unit with an old publishtime, two extra units with no words (199 at status 0, 200 at
		// status 4), and a changed wordMediaNo for word 10101.
		String old = "2000-01-01 12:00:00";
		sql("update course set coursename = ?, publishtime = ? where courseid = 1", "旧课程", old);
		sql("update courseunit set unitname = ?, publishtime = ? where unitid = 102", "旧单元", old);
		sql("insert into courseunit (unitid, courseid, unitno, unitname, wordcount, status) values (199, 1, 9, ?, 0, 0)", "停用单元");
		sql("insert into courseunit (unitid, courseid, unitno, unitname, wordcount, status) values (200, 1, 10, ?, 0, 4)", "已撤单元");
		sql("update word set wordMediaNo = ? where wordid = 10101", "0");

		click(units, R.id.unitback);
		CourseSelect list = AppRun.next(units, CourseSelect.class);
		click(list, R.id.update_course_list);
		// Updating the course list puts the server's course name back over the one changed above.
		assertEquals("日语入门词汇", DatabaseHelper.getLocalCourse(list).get(0).getCourseName());

		shadowOf(list.getListView()).clickFirstItemContainingText("日语入门词汇");
		units = AppRun.next(list, UnitSelect.class);
		String text = AppRun.texts(units);
		// Updating the course list leaves the stored units alone: unit 102 still shows its stored
		// name, unit 101 has no "*" as it is stored, and unit 199 at status 0 shows as not stored.
		assertTrue(text, text.contains("第一课 身边的事物\n*旧单元\n*第三课 时间\n*停用单元"));
		// The stored unit's progress bar runs to its 7 words.
		assertEquals(7, ((ProgressBar) unitCell(units, "第一课 身边的事物").findViewById(R.id.pgUnit)).getMax());

		// The word update, like the download, must call the service only from a background part.
		List<String> onUiThread = callsOnUiThread();
		unitButton(units, "第一课 身边的事物").performLongClick();
		answer("要更新本单元的单词吗？");
		assertEquals(List.of(), onUiThread);
		// The changed wordMediaNo of word 10101 leads to two queued tasks; the first names the
		// server path of its w sound and the file it goes to under folder 101.
		List<Task> tasks = DatabaseHelper.getAllTask(units);
		assertEquals(2, tasks.size());
		assertEquals("/ja/word/10101/w", tasks.get(0).getTask());
		assertEquals("101/10101w.mp3", tasks.get(0).getParams());

		// a stored unit the server no longer has: no words to update, and the user is told
		unitButton(units, "已撤单元").performLongClick();
		answer("要更新本单元的单词吗？");
		assertEquals("没能取得该单元的单词。", ShadowToast.getTextOfLatestToast());

		// Unit 199 is on the device but not on the server, so its download is refused with a
		// message, its status stays 0 and the server's registrations stay as they were.
		unitButton(units, "*停用单元").performClick();
		AppRun.idle(1);
		assertEquals("该单元现在不能下载", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(DatabaseHelper.getUnitStatus(units, 199L) == 0 && AppRun.server().registeredUnits(AppRun.deviceId).equals(Set.of(101L)));

		// update_unit_list replaces the stored units with the server's: unit 102 gets its name
		// back, second in the stored order, and unit 199 is dropped.
		click(units, R.id.update_unit_list);
		text = AppRun.texts(units);
		assertTrue(text, text.contains("第一课 身边的事物\n*第二课 食物\n*第三课 时间\n") && !text.contains("停用单元"));
		assertEquals("第二课 食物", DatabaseHelper.getLocalUnit(units, 1L).get(1).getUnitName());

		// The back key here also raises the confirmation that back answers, and leads to the main
		// screen.
		back(units);
		AppRun.next(units, WelcomeActivity.class);
	}

	/**
	 * The course list on a device with course 1 stored: the server's list, then the word service stops
	 * answering and the course not stored is tapped; the list stays, each course on it once.
	 */
	@Test
	public void courseWithoutService() throws Exception {
		WelcomeActivity main = AppRun.startApp();
		// Course 1 is stored straight from the service, not through the screens, so the list holds
		// one stored course and one not stored.
		DatabaseHelper.registerCourse(main, SingletonService.getService(main.getClassLoader()).getCourseWithUnits(1L));
		main.findViewById(R.id.selectcourse).performClick();
		CourseSelect list = AppRun.next(main, CourseSelect.class);
		click(list, R.id.update_course_list);
		assertEquals(2, list.getListView().getCount());

		// The finally block brings the service back even when the tap or idle throws, so no later
		// test starts without it.
		AppRun.serviceDown(true);
		try {
			shadowOf(list.getListView()).clickFirstItemContainingText("*英语基础词汇");
			AppRun.idle(2);
		} finally {
			AppRun.serviceDown(false);
		}
		// With the service down, tapping the course not stored opens no screen, and the list is
		// left with course 1 alone, without "*".
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(1, list.getListView().getCount());
		assertTrue(AppRun.texts(list).contains("日语\n日语入门词汇\n19"));
	}

	/**
	 * A unit's download from the fallback server (at Common.SERVER_IP) while the zip site has no zips in the
	 * course's language: an error answer, a resumed download, an answer without Content-Length.
	 */
	@Test
	public void fallbackDownload() throws Exception {
		// Both zips are read from the server on port 9003 first, so the fallback can answer with
		// the same bytes.
		byte[] zip101 = read("http://localhost:9003/dispatch/download/ja/unit/101");
		byte[] zip102 = read("http://localhost:9003/dispatch/download/ja/unit/102");
		List<String> ranges = new ArrayList<>();
		// Port 0 lets the system pick a free port, read back below through getAddress.
		HttpServer fallback = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fallback.createContext("/", ex -> {
			// Each request's Range header is recorded in order, null for a request sending none,
			// so the test can check where each download started.
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			byte[] body = "busy".getBytes();
			// Answers go by request order: the very first request gets 503, later requests for
			// unit 101 get a partial 206 answer, and any other request gets the whole zip.
			if (ranges.size() == 1) {
				ex.sendResponseHeaders(503, body.length);
			} else if (ex.getRequestURI().getPath().endsWith("/unit/101")) {	// the rest, from the Range's start
				// Stripping every non-digit leaves the start offset: "bytes=5000-" gives 5000, and
				// the answer carries bytes 5000 to the end with a matching Content-Range.
				int from = Integer.parseInt(range.replaceAll("\\D", ""));
				body = Arrays.copyOfRange(zip101, from, zip101.length);
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (zip101.length - 1) + "/" + zip101.length);
				ex.sendResponseHeaders(206, body.length);
			} else {
				body = zip102;
				ex.sendResponseHeaders(200, 0);	// chunked: no Content-Length
			}
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		fallback.start();
		// SERVER_IP is static, so its old value is kept here and restored in the finally block for
		// the tests that follow.
		String serverIp = Common.SERVER_IP;
		try {
			UnitSelect units = openFirstCourse();
			Common.currentCourse.setLanguage("xx");
			// the fallback's URL is "http://" + SERVER_IP + ":9003/dispatch/download/xx/unit/{unitid}"
			Common.SERVER_IP = "127.0.0.1:" + fallback.getAddress().getPort() + "/fallback";

			// 503 while the user has cancelled the progress dialog: a failure, and the next tap downloads again
			List<Runnable> background = new ArrayList<>();
			// Background tasks are collected instead of run, so the test runs the unit's check,
			// cancels the progress dialog, and only then lets the download meet the 503.
			ShadowPausedAsyncTask.overrideExecutor(background::add);
			unitButton(units, "*第一课 身边的事物").performClick();
			background.remove(0).run();	// the unit's check, then the download starts
			AppRun.idle(0);
			ShadowDialog.getLatestDialog().cancel();
			background.remove(0).run();
			AppRun.idle(2);
			// Runnable::run makes every later AsyncTask run at once on the calling thread.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			assertEquals("下载失败，请检查网络后重试。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// The failed download registers nothing on the server and leaves unit 101 at status 1.
			assertTrue(AppRun.server().registeredUnits(AppRun.deviceId).isEmpty() && DatabaseHelper.getUnitStatus(units, 101L) == 1);

			// a download saved up to half the zip goes on from there
			int half = zip101.length / 2;
			// A partial download is a .zipdata file with the bytes received and a .zipinfo file
			// with two longs, bytes saved then total size; for a zip of 10001 bytes, half is 5000
			// and the resumed request asks from byte 5000.
			try (FileOutputStream data = new FileOutputStream(DatabaseHelper.DATABASE_PATH + "/101.zipdata");
					DataOutputStream info = new DataOutputStream(new FileOutputStream(DatabaseHelper.DATABASE_PATH + "/101.zipinfo"))) {
				data.write(zip101, 0, half);
				info.writeLong(half);
				info.writeLong(zip101.length);
			}
			unitButton(units, "*第一课 身边的事物").performClick();
			AppRun.idle(2);
			// The failed download also sent a Range, from byte 0, so a download asks for a range
			// even with nothing saved.
			assertEquals(Arrays.asList("bytes=0-", "bytes=" + half + "-"), ranges);
			// The progress total is the whole zip's length, not the remaining half.
			assertEquals(zip101.length, ((ProgressDialog) ShadowDialog.getLatestDialog()).getMax());
			AppRun.next(units, RemoveActivity.class);
			// The resumed zip unpacks into the same 14 files as a direct download.
			assertEquals(14, new File(DatabaseHelper.DATABASE_PATH, "101").list().length);

			// Unit 102's answer has no Content-Length, yet the download completes and unpacks 12
			// files.
			unitButton(units, "*第二课 食物").performClick();
			AppRun.idle(2);
			AppRun.next(units, RemoveActivity.class);
			assertEquals(12, new File(DatabaseHelper.DATABASE_PATH, "102").list().length);
		} finally {
			Common.SERVER_IP = serverIp;
			fallback.stop(0);
		}
	}

	/** update_unit_list for a stored course the server no longer has keeps each course once in the list. */
	@Test
	public void withdrawnCourse() throws Exception {
		WelcomeActivity main = AppRun.startApp();
		// Course 9 exists only on the device; the server has no such course.
		sql("insert into course (courseid, coursename, language, motherlanguage, wordcount, status, level, description) values (9, ?, 'ja', 'zh', 0, 1, 1, '')", "停用课程");
		main.findViewById(R.id.selectcourse).performClick();
		CourseSelect list = AppRun.next(main, CourseSelect.class);
		shadowOf(list.getListView()).clickFirstItemContainingText("停用课程");
		UnitSelect units = AppRun.next(list, UnitSelect.class);
		// Updating the units of a course the server lacks, then going back, must not add a second
		// row: the list still has a single one.
		click(units, R.id.update_unit_list);
		click(units, R.id.unitback);
		list = AppRun.next(units, CourseSelect.class);
		assertEquals(1, list.getListView().getCount());
	}

	/**
	 * Reads the whole response body into memory.
	 */
	private static byte[] read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Opens the private static field SingletonService keeps its service in, so tests can replace
	 * or clear it.
	 */
	private static Field serviceField() throws Exception {
		Field field = SingletonService.class.getDeclaredField("proxyService");
		field.setAccessible(true);
		return field;
	}

	/** The word service's calls made from now on outside an AsyncTask's background part, by name. */
	private static List<String> callsOnUiThread() throws Exception {
		List<String> calls = new ArrayList<>();
		// A one-element array holds the flag because the lambdas below can't assign a local; it is
		// true only while the overriding executor runs a task, which it does at once on the
		// calling thread.
		boolean[] background = { false };
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			background[0] = true;
			try {
				task.run();
			} finally {
				background[0] = false;
			}
		});
		// The real service is fetched before the field is replaced, so the proxy forwards every
		// call to it and records the method's name only when no background part is running.
		MatchWordService service = SingletonService.getService(CourseTest.class.getClassLoader());
		serviceField().set(null, Proxy.newProxyInstance(CourseTest.class.getClassLoader(), new Class<?>[] { MatchWordService.class },
				(proxy, method, args) -> {
					if (!background[0])
						calls.add(method.getName());
					return method.invoke(service, args);
				}));
		// The list fills as the app calls, for the caller to check after its steps; the executor
		// override stays in place after this returns.
		return calls;
	}

	/** Changes the stored data the way the server's newer data would differ from it. */
	private static void sql(String statement, Object... args) {
		// Each call opens the app's database file, runs one statement with its arguments bound,
		// and closes it, so the change is written before a screen reads it.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseHelper.DATABASE_PATH + "/" + DatabaseHelper.DATABASE_FILENAME, null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL(statement, args);
		db.close();
	}

	/**
	 * Starts the app and opens the course list through selectcourse, without updating the list
	 * from the server.
	 */
	private static CourseSelect openCourseList() {
		WelcomeActivity main = AppRun.startApp();
		main.findViewById(R.id.selectcourse).performClick();
		return AppRun.next(main, CourseSelect.class);
	}

	/** The list from the server, then a tap on the first course (not stored). */
	private static UnitSelect openFirstCourse() {
		// The list is updated first because a fresh device stores no course, so the course to tap
		// comes only from the server.
		CourseSelect list = openCourseList();
		click(list, R.id.update_course_list);
		shadowOf(list.getListView()).clickFirstItemContainingText("日语入门词汇");
		AppRun.idle(2);
		return AppRun.next(list, UnitSelect.class);
	}

	/**
	 * Each click is followed by AppRun.idle(2), so the app's queued work, such as an AsyncTask's
	 * result, has run before the caller asserts.
	 */
	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		AppRun.idle(2);
	}

	/** The back key, and yes in its dialog. */
	private static void back(Activity screen) {
		// Only the key-down event is sent; the dialog it raises is then answered yes.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer("要返回首页吗？");
	}

	/** Yes in the dialog last shown, which asks message. */
	private static void answer(String message) {
		// The message is checked before yes is clicked, so a different dialog on top fails here
		// instead of being answered by mistake.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(1);
	}

	/**
	 * Searches only the grid's current child views, by the unit name's text; a unit not shown
	 * fails with every text on the screen in the message.
	 */
	private static View unitCell(UnitSelect units, String name) {
		GridView grid = units.findViewById(R.id.unitGrid);
		for (int i = 0; i < grid.getChildCount(); i++)
			if (name.contentEquals(((Button) grid.getChildAt(i).findViewById(R.id.unitName)).getText()))
				return grid.getChildAt(i);
		throw new AssertionError("no unit " + name + " in\n" + AppRun.texts(units));
	}

	private static Button unitButton(UnitSelect units, String name) {
		return unitCell(units, name).findViewById(R.id.unitName);
	}

	/**
	 * Polls up to 100 times at 20 ms, about 2 seconds, running the app's queued work between
	 * checks, then asserts once more so a timeout fails the test.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			AppRun.idle(0);
		}
		assertTrue(done.getAsBoolean());
	}
}
