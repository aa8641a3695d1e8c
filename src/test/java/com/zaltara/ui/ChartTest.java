/*
 * Tests the progress chart end to end: a bound user's progress button opens
 * CombinedTemperatureChart, whose data comes from words stored through
 * DatabaseHelper.insertStatus. bind registers the account through the app's own client and stores
 * the address in preferences, and learned writes words with a learn count and moment. Native
 * graphics mode makes the screens draw for real, so screenshots show the charts.
 */
package com.zaltara.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.zaltara.base.Word;
import com.zaltara.service.SingletonService;
import com.zaltara.sqlite.DatabaseHelper;
import com.zaltara.util.CombinedTemperatureChart;
import com.zaltara.util.IDemoChart;
import com.zaltara.util.SalesGrowthChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.GraphicalActivity;
import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The progress chart from the main screen, the charts' own intents. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartTest {

	/** A bound user's progress button opens the chart; with no learned words it is empty. */
	@Test
	public void progressButtonOpensChartOfLearnedWords() throws Exception {
		AppRun.freshDevice();
		WelcomeActivity welcome = AppRun.startApp();
		bind(welcome);
		View progress = welcome.findViewById(R.id.progress);

		progress.performClick();
		// Opened before anything is learned, the chart still shows a chart view.
		assertTrue(content(AppRun.next(welcome, CombinedTemperatureChart.class)) instanceof GraphicalView);

		// two words learned on May 1st, one on May 3rd; a word still at 3 does not count
		learned(welcome, "2024-05-01 09:00:00", 4, "10101", "10102");
		learned(welcome, "2024-05-02 10:00:00", 3, "10104");
		// learntimes 5 counts just as 4 does.
		learned(welcome, "2024-05-03 20:00:00", 5, "10103");
		progress.performClick();
		CombinedTemperatureChart chart = AppRun.next(welcome, CombinedTemperatureChart.class);
		assertTrue(content(chart) instanceof GraphicalView);
		AppRun.screenshot(chart, "progress");

		// what the chart draws: running total line 2, 3 and daily bars 2, 1 on those two days
		List<Date[]> x = new ArrayList<Date[]>();
		List<double[]> y = new ArrayList<double[]>();
		// getProgress fills x and y and returns 3 and 2, which equal the largest value of the
		// total line and of the daily bars.
		assertArrayEquals(new double[] { 3, 2 }, DatabaseHelper.getProgress(chart, x, y), 0);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Only the two days with counted words appear, each as midnight of that day.
		assertArrayEquals(new Date[] { day.parse("2024-05-01"), day.parse("2024-05-03") }, x.get(0));
		assertArrayEquals(x.get(0), x.get(1));
		assertArrayEquals(new double[] { 2, 3 }, y.get(0), 0);
		assertArrayEquals(new double[] { 2, 1 }, y.get(1), 0);
	}

	/**
	 * No binding gives the prompt, a word service that does not answer the connection-failure
	 * toast, no network the netfail dialog; none opens the chart.
	 */
	@Test
	public void progressButtonNeedsBindingAndNetwork() throws Exception {
		AppRun.freshDevice();
		WelcomeActivity welcome = AppRun.startApp();
		// Clears the screens startApp already started, so the final null check sees only what
		// these clicks start.
		shadowOf(welcome).clearNextStartedActivities();
		welcome.findViewById(R.id.progress).performClick();
		assertEquals("请先绑定并激活您的账号!", ShadowToast.getTextOfLatestToast());

		bind(welcome);
		// serviceDown is undone in finally so later steps and tests talk to a working service.
		AppRun.serviceDown(true);
		try {
			welcome.findViewById(R.id.progress).performClick();
			assertEquals("服务器连接失败， 请稍后再试！", ShadowToast.getTextOfLatestToast());
		} finally {
			AppRun.serviceDown(false);
		}
		// Marking the default network inactive leads to the netfail dialog instead of a request.
		shadowOf((ConnectivityManager) welcome.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		welcome.findViewById(R.id.progress).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(welcome.getString(R.string.netfail), shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	/** Each chart's execute gives an Intent for a screen that shows that chart, the progress chart also before anything is learned. */
	@Test
	public void chartIntentsOpenChartScreens() throws Exception {
		AppRun.freshDevice();
		WelcomeActivity welcome = AppRun.startApp();
		// execute builds the Intent without starting it; the chart screen is built from it
		// directly.
		Intent empty = new CombinedTemperatureChart().execute(welcome);
		assertTrue(content(Robolectric.buildActivity(GraphicalActivity.class, empty).setup().get()) instanceof GraphicalView);
		learned(welcome, "2024-05-01 09:00:00", 4, "10101", "10102");
		learned(welcome, "2024-05-03 20:00:00", 4, "10103");
		for (IDemoChart chart : new IDemoChart[] { new SalesGrowthChart(), new CombinedTemperatureChart() }) {
			Intent intent = chart.execute(welcome);
			assertEquals(GraphicalActivity.class.getName(), intent.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(GraphicalActivity.class, intent).setup().get();
			assertTrue(content(screen) instanceof GraphicalView);
			AppRun.screenshot(screen, "chart-" + chart.getClass().getSimpleName());
		}
	}

	/** The address is bound at the server (through the app's client), so the app's check answers BINDED. */
	private static void bind(Activity activity) throws Exception {
		// Derived from the device id, so each fresh device binds its own address.
		String mail = "u" + AppRun.deviceId + "@mail.example";
		SingletonService.getService(activity.getClassLoader()).bindAccount(mail, AppRun.deviceId, "test");
		// The app reads the bound address from preference myemail of perference.
		activity.getSharedPreferences("perference", 0).edit().putString("myemail", mail).commit();
	}

	private static void learned(Context context, String moment, int learntimes, String... ids) {
		List<Word> words = new ArrayList<Word>();
		for (String id : ids) {
			Word word = new Word();
			// Only id, learntimes and learnmoment are set; the moment uses the year-month-day
			// hour:minute:second text form.
			word.id = id;
			word.learntimes = learntimes;
			word.learnmoment = moment;
			words.add(word);
		}
		DatabaseHelper.insertStatus(context, words);
	}

	private static View content(Activity activity) {
		// The first child of the content frame is the view the screen passed to setContentView.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}
}
