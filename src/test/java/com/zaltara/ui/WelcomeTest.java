/*
 * Robolectric tests that drive WelcomeActivity through AppRun and the shared word server, checking
 * screen texts, stored preferences, started and stopped services, and the dialogs that each button
 * opens. Every test begins with AppRun.freshDevice(), and most start the activity through
 * AppRun.startApp(). The click helper clicks, idles once and returns the latest AlertDialog, so a
 * dialog is read only after the work queued by the click has run. State passes from step to step
 * through the "perference" preferences, the server's bindings and progress, and static fields of
 * Common.
 */
package com.zaltara.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cysavik.wordserver.dto.CourseDTO;
import com.cysavik.wordserver.dto.CourseUnitDTO;
import com.cysavik.wordserver.service.MatchWordService;
import com.zaltara.base.Common;
import com.zaltara.base.Word;
import com.zaltara.service.SingletonService;
import com.zaltara.service.TaskService;
import com.zaltara.sqlite.DatabaseHelper;
import com.zaltara.util.DataHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The main screen: start, bind, share, top-up, feedback, exit. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	/**
	 * The Robolectric application of the running test; the preferences below are opened through it
	 * to check what the activity wrote.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Mode 0 is Context.MODE_PRIVATE. The name must match the file the activity writes, or every
	 * preference assertion would read an empty file.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("perference", 0);

	@Test
	public void startShowsServerFiguresThenNewsTop5AndLaterTheCurrentUnit() throws Exception {
		AppRun.freshDevice();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AppRun.idle(1);
		// The expected text is built from the same server's counts, so it holds whatever figures
		// the server has at that moment, not fixed numbers.
		assertEquals("已经帮助" + AppRun.server().countLearningUsers() + "用户\n掌握" + AppRun.server().countFinishedWords() + "个单词",
				((TextView) welcome.findViewById(R.id.txtLoading)).getText().toString());
		AppRun.idle(1);
		// first run: the word database copied and migrated once to the app's version
		assertTrue(new File(DatabaseHelper.DATABASE_PATH, DatabaseHelper.DATABASE_FILENAME).exists());
		assertTrue(Common.apkversion.startsWith("2.0."));
		assertEquals(Common.apkversion, DatabaseHelper.getVersion(app));
		// No course has been chosen on a fresh device, so the continue button is hidden; after a
		// unit is loaded it shows that unit's name.
		assertEquals(View.GONE, welcome.findViewById(R.id.begincourse).getVisibility());
		// news: newest first, the last id kept in newsno
		assertEquals("每天坚持学习，排行榜上见！", text(welcome, R.id.textView01));
		assertEquals("绑定邮箱后可以查看学习进度图表。", text(welcome, R.id.textView02));
		assertEquals(3, prefs.getInt("newsno", 0));
		// On a fresh device, none of the five leaderboard rows is red, because this device has
		// learned nothing yet.
		assertEquals(0, redRows(welcome).size());
		// Start-up launches TaskService; backKeyAsksThenClosesTrackedScreensAndTaskService checks
		// that the same service is stopped on exit.
		assertEquals(TaskService.class.getName(), shadowOf(welcome).getNextStartedService().getComponent().getClassName());

		// a course registered as the app does, a unit made current, its course's words learned
		MatchWordService service = SingletonService.getService(app.getClassLoader());
		// Course 1 and its units come from the shared server, and each unit's words are saved
		// locally under its unit id.
		CourseDTO course = service.getCourseWithUnits(1L);
		DatabaseHelper.registerCourse(app, course);
		for (CourseUnitDTO unit : course.getCourseUnits())
			DatabaseHelper.saveWords(app, service.getWords(unit.getUnitid()), unit.getUnitid());
		// "101" selects the unit that the continue button names after the restart.
		Common.loadCourse(app, "101");
		List<Word> learned = new ArrayList<Word>();
		for (CourseUnitDTO unit : course.getCourseUnits())
			for (Word word : DatabaseHelper.getWordAll(app, String.valueOf(unit.getUnitid()))) {
				// learntimes 4 and the current time mark each word as learned today. The later
				// counts of 19 therefore equal all the words of every unit of course 1.
				word.learntimes = 4;
				word.learnmoment = DataHelper.getCurrentTime();
				learned.add(word);
			}
		DatabaseHelper.insertStatus(app, learned);

		// second start: no new migration, the continue button, progress synced, own row red
		welcome = AppRun.startApp();
		assertEquals(Common.apkversion, DatabaseHelper.getVersion(app));
		assertEquals("继续学习\n日语入门词汇(第一课 身边的事物)", text(welcome, R.id.begincourse));
		// The restart uploads the local progress, so the server now holds 19 entries for this
		// device id.
		assertEquals(19, AppRun.server().progress(AppRun.deviceId).size());
		assertEquals("您已经掌握19个单词", text(welcome, R.id.textView01));
		List<View> red = redRows(welcome);
		assertEquals(1, red.size());
		// 未激活用户 is the label of this device's own row while no address is bound.
		assertEquals("未激活用户", ((TextView) red.get(0).findViewById(R.id.username)).getText().toString());
		assertEquals("19", ((TextView) red.get(0).findViewById(R.id.count)).getText().toString());

		// five or more words learned yesterday reach the goal: the next start shows no ads
		assertTrue(Common.isUserHasAd);
		// Moving every timestamp back exactly 24 hours turns all 19 words into yesterday's words,
		// well over the five-word goal.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
		for (Word word : learned)
			word.learnmoment = yesterday;
		DatabaseHelper.insertStatus(app, learned);
		// The activity from this third start is not kept; only the static ad flag is checked.
		AppRun.startApp();
		assertFalse(Common.isUserHasAd);
	}

	@Test
	public void startWithoutSdCardOrNetwork() throws Exception {
		AppRun.freshDevice();
		// With storage removed, start-up shows the SD card dialog and queues no service start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		WelcomeActivity welcome = AppRun.startApp();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.check_sdcard), shadowOf(dialog).getTitle().toString());
		assertEquals(app.getString(R.string.no_sdcard), shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(welcome).getNextStartedService());

		AppRun.freshDevice();
		// With no active network, both the server figures and the news stay empty, and newsno is
		// never written.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AppRun.idle(1);
		assertEquals("", text(welcome, R.id.txtLoading));
		AppRun.idle(1);
		assertEquals("", text(welcome, R.id.textView01));
		assertFalse(prefs.contains("newsno"));
	}

	@Test
	public void bindFromStarButtonAndStarMenu() throws Exception {
		AppRun.freshDevice();
		String address = AppRun.deviceId + "@mail.example";
		// The account is added to the device's AccountManager so that the address picker in the
		// bind dialog can offer it.
		shadowOf(AccountManager.get(app)).addAccount(new Account(address, "com.example"));
		WelcomeActivity welcome = AppRun.startApp();

		// star button, nothing bound: ask for an address; a bad one is refused
		AlertDialog bind = click(welcome.findViewById(R.id.starbutton));
		assertEquals(app.getString(R.string.input_address), text(bind, R.id.pop_tips1));
		((EditText) bind.findViewById(R.id.email)).setText("no-address");
		// A text with no address form gets the format-error dialog and never reaches the server.
		AlertDialog error = click(bind.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(app.getString(R.string.format_error), shadowOf(error).getMessage().toString());
		assertFalse(AppRun.server().bindings().containsKey("no-address"));

		// the address picked from the device's accounts binds: SUCCESS
		bind = click(welcome.findViewById(R.id.starbutton));
		// Clicking the spinner opens a picker dialog; the test expects the added account at index
		// 1.
		AlertDialog picker = click(bind.findViewById(R.id.spinner));
		shadowOf(picker).clickOnItem(1);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(address, text(bind, R.id.email));
		click(bind.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(AppRun.deviceId, AppRun.server().bindings().get(address));
		assertEquals(address, prefs.getString("myemail", ""));
		assertEquals(app.getString(R.string.regist_success), ShadowToast.getTextOfLatestToast());

		// star menu "绑": the stored address is BINDED now
		bind = click(welcome.starview.findViewById(R.id.bang));
		assertEquals(app.getString(R.string.activate_success), text(bind, R.id.pop_tips1));
		assertEquals(address, text(bind, R.id.pop_tips2));
		click(bind.getButton(DialogInterface.BUTTON_NEGATIVE));

		// a stored address new to the server gets SUCCESS; changing it to a bound one gets BINDED
		prefs.edit().putString("myemail", "new" + address).commit();
		// The bind dialog now shows the bind-success tip, because this stored address is new to
		// the server.
		bind = click(welcome.starview.findViewById(R.id.bang));
		assertEquals(app.getString(R.string.bind_success), text(bind, R.id.pop_tips1));
		((EditText) bind.findViewById(R.id.email)).setText(address);
		click(bind.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(address, prefs.getString("myemail", ""));
		assertEquals(app.getString(R.string.bind_account_success), ShadowToast.getTextOfLatestToast());

		// the star menu and the star button ask the server on a background task, and show their dialog after it
		List<Runnable> background = new ArrayList<Runnable>();
		// Background tasks are collected in this list instead of being run, so each click returns
		// before the server is asked anything.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		for (View star : new View[] { welcome.starview.findViewById(R.id.bang), welcome.findViewById(R.id.starbutton) }) {
			// Each star uses a different address (its view id prefixed to the bound address), so
			// both passes send an address the server has not seen.
			String later = star.getId() + address;
			prefs.edit().putString("myemail", later).commit();
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			// No new dialog appears at the click: the latest dialog is still the one shown before
			// it.
			assertSame(before, click(star));
			assertFalse(AppRun.server().bindings().containsKey(later));
			// Running the held tasks sends the request. idle(1) then delivers the task's result to
			// the main thread, which shows the dialog.
			background.forEach(Runnable::run);
			background.clear();
			AppRun.idle(1);
			bind = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.bind_success), text(bind, R.id.pop_tips1));
			assertEquals(AppRun.deviceId, AppRun.server().bindings().get(later));
			click(bind.getButton(DialogInterface.BUTTON_NEGATIVE));
		}
	}

	@Test
	public void topUpShareAndFeedbackMenus() throws Exception {
		AppRun.freshDevice();
		WelcomeActivity welcome = AppRun.startApp();
		// 充 is the label of the top-up item in the star menu.
		assertEquals("充", text(welcome.starview, R.id.chong));
		AlertDialog topUp = click(welcome.starview.findViewById(R.id.chong));
		Adapter cards = ((Spinner) topUp.findViewById(R.id.spinner)).getAdapter();
		// Three study cards are offered (10, 20 and 30 yuan), and the submit button is hidden.
		assertEquals(3, cards.getCount());
		assertEquals("10元学习卡 20元学习卡 30元学习卡", cards.getItem(0) + " " + cards.getItem(1) + " " + cards.getItem(2));
		assertEquals(View.GONE, topUp.findViewById(R.id.submit).getVisibility());

		click(welcome.findViewById(R.id.homebutton));
		assertTrue(welcome.m_popupRightWindow.isShowing());
		// The items are clicked in the order tong, chong, bang. The logged shares must come as
		// Sina, Tenc, Renr, so each item maps to one share service in that order.
		for (int id : new int[] { R.id.tong, R.id.chong, R.id.bang })
			click(welcome.m_popupRightWindow.getContentView().findViewById(id));
		List<String> shared = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMSnsService"))
			shared.add(item.msg);
		assertEquals(List.of("shareToSina: " + Common.SNSshareText, "shareToTenc: " + Common.SNSshareText,
				"shareToRenr: " + Common.SNSshareText), shared);

		click(welcome.findViewById(R.id.feedback));
		// The feedback call logs one line each time, so exactly one call is expected from one
		// click.
		assertEquals(1, ShadowLog.getLogsForTag("UMFeedbackService").size());
	}

	@Test
	public void backKeyAsksThenClosesTrackedScreensAndTaskService() throws Exception {
		AppRun.freshDevice();
		WelcomeActivity welcome = AppRun.startApp();
		// Opening the course screen creates a second activity that the exit must also close.
		welcome.findViewById(R.id.selectcourse).performClick();
		CourseSelect courses = AppRun.next(welcome, CourseSelect.class);
		// Only the ACTION_DOWN of back is sent. It raises the exit question, and nothing finishes
		// until the positive button is clicked.
		welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRun.idle(1);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.exit), shadowOf(exit).getMessage().toString());
		assertFalse(welcome.isFinishing());
		// Confirming finishes both the course screen and the main screen and stops TaskService.
		click(exit.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(courses.isFinishing());
		assertTrue(welcome.isFinishing());
		assertEquals(TaskService.class.getName(), shadowOf(welcome).getNextStoppedService().getComponent().getClassName());
	}

	/** Clicks the view and returns the dialog shown last. */
	private static AlertDialog click(View view) {
		// idle(1) runs the work the click queued, so a dialog it posts exists before the latest
		// one is read. If the click shows no dialog, the previous dialog is returned, and the
		// background-task check relies on that.
		view.performClick();
		AppRun.idle(1);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Looks the id up in a View or a dialog, and otherwise casts to WelcomeActivity, so any other
	 * type throws ClassCastException. A missing id or a view that is not a TextView fails at the
	 * cast or at getText.
	 */
	private static String text(Object in, int id) {
		View view = in instanceof View ? ((View) in).findViewById(id)
				: in instanceof AlertDialog ? ((AlertDialog) in).findViewById(id) : ((WelcomeActivity) in).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/** The rows of today's top 5 (always five) that are drawn red. */
	private static List<View> redRows(WelcomeActivity welcome) {
		ListView list = (ListView) welcome.findViewById(R.id.listview);
		// The list must hold exactly five rows, or the test fails here before any colour is
		// checked.
		assertEquals(5, list.getAdapter().getCount());
		List<View> red = new ArrayList<View>();
		for (int i = 0; i < 5; i++) {
			// Each row is built fresh, with no recycled view. A row counts as red when its number
			// text is Color.RED.
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.number)).getCurrentTextColor() == Color.RED)
				red.add(row);
		}
		return red;
	}
}
