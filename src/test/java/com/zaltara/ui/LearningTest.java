/*
 * Runs the learning screens under Robolectric from a freshly downloaded unit 101: RemoveActivity,
 * then LearnWordActivity and MatchWordActivity in turns, and the result views DoneView and
 * RemoveView. Static helpers carry the state between steps: go moves from one screen to the next
 * through controllers, pausing, stopping and destroying the old screen in order, while touch,
 * tapAll and pair turn rows into touch coordinates and read back which word PlayService was asked
 * to play. Asserts read the app's static Common fields, the words and tasks stored through
 * DatabaseHelper, the sounds played and what each screen draws into a Frame.
 */
package com.zaltara.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysavik.wordserver.dto.CourseUnitDTO;
import com.zaltara.base.Common;
import com.zaltara.base.Helper;
import com.zaltara.base.PlayResult;
import com.zaltara.base.Task;
import com.zaltara.base.TaskType;
import com.zaltara.base.Word;
import com.zaltara.media.AudioPlayer;
import com.zaltara.sqlite.DatabaseHelper;
import com.zaltara.view.DoneView;
import com.zaltara.view.RemoveView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/**
 * The learning flow: remove known words, learn, match, review, result views, and the rules
 * they rest on. A unit comes onto the device the way the app gets it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LearningTest.ImplicitServiceIntents.class)
public class LearningTest {
	/**
	 * Android lets an app with targetSdkVersion below 21 (this one has 10) start and stop services
	 * by action alone; Robolectric refuses such intents whatever the target. This applies Android's rule.
	 */
	@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
	public static class ImplicitServiceIntents extends ShadowContextImpl {
		@Implementation
		@Override
		protected void validateServiceIntent(Intent service) {
			// Only targets of 21 or above go through Robolectric's check; below that the intent is
			// accepted as it is, named component or not.
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
				super.validateServiceIntent(service);
		}
	}

	/**
	 * A marker for pair's right argument: only this value picks a wrong meaning, and any other
	 * value (the tests pass -1) picks the right one.
	 */
	static final int WRONG = -2;
	/**
	 * Set by openUnit and kept while later screens run, so a test can come back to the unit grid's
	 * buttons after leaving it.
	 */
	static UnitSelect units;
	/** The frame that showed the last pair's rating. */
	static Frame shown;
	/**
	 * Each screen opened by go, with the controller that drives its lifecycle; go removes the old
	 * screen's entry when moving on, and openUnit clears the map.
	 */
	static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A new device; main screen, selectcourse, update the list, tap course 1, tap unit 101 (download). */
	static RemoveActivity openUnit() throws Exception {
		AppRun.freshDevice();
		controllers.clear();
		Common.matchtimerate = 10; // as a new app process has it
		WelcomeActivity welcome = AppRun.startApp();
		welcome.findViewById(R.id.selectcourse).performClick();
		CourseSelect courses = AppRun.next(welcome, CourseSelect.class);
		courses.findViewById(R.id.update_course_list).performClick();
		AppRun.idle(1);
		ListView list = courses.getListView();
		// populateItems makes the rows real child views, which getChildAt needs; course 1's row is
		// found by the courseid in its ViewHolder tag, not by position.
		shadowOf(list).populateItems();
		int row = 0;
		while (((CourseSelect.ViewHolder) list.getChildAt(row).getTag()).courseid != 1)
			row++;
		list.performItemClick(list.getChildAt(row), row, row);
		AppRun.idle(1);
		units = AppRun.next(courses, UnitSelect.class);
		GridView grid = (GridView) units.findViewById(R.id.unitGrid);
		// Each cell whose name button's tag has unit id 101 is clicked, which starts that unit's
		// download.
		shadowOf(grid).populateItems();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View name = grid.getChildAt(i).findViewById(R.id.unitName);
			if (((CourseUnitDTO) name.getTag()).getUnitid() == 101)
				name.performClick();
		}
		AppRun.idle(1);
		return AppRun.next(units, RemoveActivity.class);
	}

	/** Unit 101 downloaded, the given number of its words checked as known, confirmed: the first learn page. */
	static LearnWordActivity learnPage(int known) throws Exception {
		RemoveActivity remove = openUnit();
		GridView grid = (GridView) remove.findViewById(R.id.gridViewRemove);
		shadowOf(grid).populateItems();
		// Two taps check a word as known, the first showing its meaning with a question and the
		// second checking it; words are checked from the grid's start.
		for (int i = 0; i < known; i++) {
			grid.getChildAt(i).performClick();
			grid.getChildAt(i).performClick();
		}
		remove.findViewById(R.id.confirm_remove).performClick();
		return go(remove, LearnWordActivity.class);
	}

	/**
	 * Opens the screen that from started (some start it from a thread), its intent passed through a
	 * Parcel, and shows its first frame; from is paused, stopped, and destroyed when it finished, as
	 * Android does (so its receivers are unregistered).
	 */
	static <T extends Activity> T go(Activity from, Class<T> screen) throws InterruptedException {
		// Some screens start the next one from a thread, so go waits up to 10 s for the intent.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		// Writing the intent to a Parcel and reading it back makes any extra that can't be
		// parcelled fail here, as starting an activity on a device would.
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(shadowOf(from).getNextStartedActivity(), 0);
		parcel.setDataPosition(0);
		Intent intent = parcel.readParcelable(Intent.class.getClassLoader());
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The old screen is paused before the new one is created and stopped only afterwards, the
		// order Android uses when one screen starts another.
		ActivityController<?> old = controllers.remove(from);
		if (old != null)
			old.pause();
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		controllers.put(controller.get(), controller);
		// The old screen gets up to 200 ms to call finish; it is destroyed only if it did, and
		// otherwise stays stopped.
		for (int i = 0; i < 20 && !from.isFinishing(); i++)
			Thread.sleep(10);
		if (old != null)
			old.stop();
		if (old != null && from.isFinishing())
			old.destroy();
		AppRun.idle(1);
		// Draws the new screen once, as the display would, before the test touches it.
		frame(controller.get());
		return controller.get();
	}

	/** A canvas that also notes each text drawn, its colour, and the bitmaps drawn into rectangles. */
	static class Frame extends Canvas {
		final Bitmap bitmap;
		/**
		 * texts and colors grow together, one entry per drawText call, so one index pairs a text
		 * with its paint's colour.
		 */
		final List<String> texts = new ArrayList<>();
		final List<Integer> colors = new ArrayList<>();
		/**
		 * Bitmaps from both drawBitmap overloads, in drawing order.
		 */
		final List<Bitmap> bitmaps = new ArrayList<>();

		Frame(Bitmap bitmap) {
			super(bitmap);
			this.bitmap = bitmap;
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			colors.add(paint.getColor());
			super.drawText(text, x, y, paint);
		}

		@Override
		public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint paint) {
			bitmaps.add(b);
			super.drawBitmap(b, src, dst, paint);
		}

		/**
		 * True when that exact text was drawn in that colour at least once.
		 */
		boolean drew(String text, int color) {
			for (int i = 0; i < texts.size(); i++)
				if (texts.get(i).equals(text) && colors.get(i) == color)
					return true;
			return false;
		}

		/**
		 * Decodes the resource and counts drawn bitmaps equal to it in size and pixels, so a
		 * resized copy of the same image is not counted.
		 */
		int count(int drawable) {
			Bitmap b = BitmapFactory.decodeResource(app().getResources(), drawable);
			int n = 0;
			for (Bitmap drawn : bitmaps)
				n += drawn.sameAs(b) ? 1 : 0;
			return n;
		}

		@Override
		public void drawBitmap(Bitmap b, float left, float top, Paint paint) {
			bitmaps.add(b);
			super.drawBitmap(b, left, top, paint);
		}

		void save(String name) throws Exception {
			// Images go under target/screens relative to the working directory, as PNG at full
			// quality.
			new java.io.File("target/screens").mkdirs();
			try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	/** Draws the view as the display does after a change. */
	static Frame frame(View view) {
		// The view must already be laid out: createBitmap rejects a width or height of 0, which is
		// why resultViewsDrawPlayResult lays out its views first.
		Frame frame = new Frame(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(frame);
		return frame;
	}

	static Frame frame(Activity activity) {
		return frame(activity.getWindow().getDecorView());
	}

	/** Lets the app's threads and timers run until done holds (10 s at most). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls 200 times at 50 ms, running queued work between checks; the last assert fails the
		// test if done never held.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			AppRun.idle(0);
		}
		assertTrue(done.getAsBoolean());
	}

	static void touch(View view, float x, float y, boolean release) {
		// Both events share one down time, and the up comes 80 ms after it, making a tap; with
		// release false the finger stays down.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (release)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
		AppRun.idle(1); // long enough for a long press when the finger stays
	}

	/** The word of the latest request to PlayService (action com.matchword3.play), null when none came. */
	static Word playedWord(int index) {
		// Drains every started service from the queue and keeps the last play request, so each
		// call sees only requests made since the previous one; its index extra must equal the one
		// the caller expects.
		Intent service, last = null;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			if ("com.matchword3.play".equals(service.getAction()))
				last = service;
		if (last != null)
			assertEquals(index, last.getIntExtra("index", -1));
		return last == null ? null : (Word) last.getSerializableExtra("word");
	}

	static void tapAll(LearnWordActivity learn) {
		// The list shows five rows, each a fifth of its height, and row i is tapped at its middle,
		// h * i + h / 2: with a height of 500, row 2 at y 250.
		int h = learn.lv.getHeight() / 5;
		for (int i = 0; i < Common.wordL.size(); i++) {
			touch(learn.lv, 100, h * i + h / 2, true);
			// Each tap must ask to play that row's word at index 0; tapping every row is what lets
			// Match go on, as learn shows.
			assertEquals(Common.wordL.get(i).id, playedWord(0).id);
		}
	}

	static int row(List<Word> words, String id) {
		// Index of the word with that id; an id not in the list runs past the end and throws.
		int r = 0;
		while (!words.get(r).id.equals(id))
			r++;
		return r;
	}

	/**
	 * Taps the sentence in a left row, then a meaning on the right (the right one, or WRONG for
	 * another), and lets the display show the rating. Returns the sentence's word.
	 */
	static Word pair(MatchWordActivity match, int left, int right) throws InterruptedException {
		View mv = match.mv;
		// Rows are fifths of the board's height; the left column is tapped at a sixth of its
		// width, the right column at five sixths.
		int h = mv.getHeight() / 5;
		touch(mv, mv.getWidth() / 6, h * left + h / 2, true);
		Word word = playedWord(1);
		// The right column follows Common.wordL's order, so the meaning's row is the sentence
		// word's index there.
		int r = row(Common.wordL, word.id);
		// WRONG takes the next row, wrapping around: with 5 words, a sentence whose meaning is in
		// row 4 is paired with row 0.
		r = right == WRONG ? (r + 1) % Common.wordL.size() : r;
		touch(mv, mv.getWidth() * 5 / 6, h * r + h / 2, true);
		assertEquals(Common.wordL.get(r).id, playedWord(2).id);
		// The frame is taken right after the second tap, while the rating shows; shown keeps it
		// for tests that count the rating's image.
		shown = frame(match);
		waitFor(mv::isDirty); // the board takes taps again (and redraws) 50 ms after showing the rating
		return word;
	}

	static MatchWordActivity toMatch(LearnWordActivity learn) throws Exception {
		learn.findViewById(R.id.Match).performClick();
		return go(learn, MatchWordActivity.class);
	}

	static void matchRest(MatchWordActivity match, int from) throws InterruptedException {
		// Pairs each left row from from onward with its right meaning, in order.
		for (int i = from; i < Common.wordL.size(); i++)
			pair(match, i, -1);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The unit's word as stored (null once learned, learntimes 4). */
	static Word stored(String id) {
		// Reads unit 101's words from the database anew on every call, so it sees what the screens
		// have saved.
		for (Word w : DatabaseHelper.getWordAll(app(), "101"))
			if (w.id.equals(id))
				return w;
		return null;
	}

	static boolean hasTask(String task, String type, String params) {
		// A null params matches a task of that name and type whatever its params.
		for (Task t : DatabaseHelper.getAllTask(app()))
			if (t.getTask().equals(task) && t.getTaskType().equals(type) && (params == null || params.equals(t.getParams())))
				return true;
		return false;
	}

	static ShadowSoundPool sounds() throws Exception {
		// soundPool is a private field of the AudioPlayer instance; its shadow records which sound
		// resources were played.
		Field pool = AudioPlayer.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(AudioPlayer.getInstance()));
	}

	static void longPress(LearnWordActivity learn, int row, boolean markLearned) {
		int h = learn.lv.getHeight() / 5;
		// The finger stays down, so touch's idle turns it into a long press and opens the dialog.
		touch(learn.lv, 100, h * row + h / 2, false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(learn.getString(R.string.submit_error), shadowOf(dialog).getTitle().toString());
		// RadioButton2 marks the word learned; left alone, the dialog reports the word, which
		// learn sees as a TYPE_FIXWORD task.
		if (markLearned)
			dialog.findViewById(R.id.RadioButton2).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(0);
	}

	@Test
	public void removeKnownWords() throws Exception {
		RemoveActivity remove = openUnit();
		GridView grid = (GridView) remove.findViewById(R.id.gridViewRemove);
		shadowOf(grid).populateItems();
		assertEquals(7, grid.getAdapter().getCount());
		// Word 0 will be checked as known; word 1 is tapped three times and ends unchecked.
		Word known = (Word) grid.getAdapter().getItem(0), other = (Word) grid.getAdapter().getItem(1);
		TextView text = grid.getChildAt(0).findViewById(R.id.dispatch_item_select_user_name);
		CheckBox check = grid.getChildAt(0).findViewById(R.id.dispatch_item_select_user_ckb);
		assertEquals(known.word, text.getText().toString());
		// The first tap shows the meaning with a question, plays the word with index 1 and leaves
		// the box unchecked.
		grid.getChildAt(0).performClick();
		assertEquals(known.wordMean + " 真的认识?", text.getText().toString());
		assertFalse(check.isChecked());
		assertEquals(known.id, playedWord(1).id);
		// The second tap checks the box, shows word and meaning together and plays the word with
		// index 2.
		grid.getChildAt(0).performClick();
		assertEquals(known.word + "／" + known.wordMean, text.getText().toString());
		assertTrue(check.isChecked());
		assertEquals(known.id, playedWord(2).id);
		AppRun.screenshot(remove, "remove");
		for (int i = 0; i < 3; i++) // a third tap takes the word back
			grid.getChildAt(1).performClick();
		assertFalse(((CheckBox) grid.getChildAt(1).findViewById(R.id.dispatch_item_select_user_ckb)).isChecked());

		remove.findViewById(R.id.confirm_remove).performClick();
		go(remove, LearnWordActivity.class);
		// Confirming stores learntimes 2 for a word checked as known and 0 for an unchecked one.
		assertEquals(2, stored(known.id).learntimes);
		assertEquals(0, stored(other.id).learntimes);
		assertTrue(remove.isFinishing());
	}

	@Test
	public void learn() throws Exception {
		LearnWordActivity learn = learnPage(0);
		// Progress counts learned words out of the unit's 7; the page holds 5 of them while
		// Common.wordUnit holds all 7.
		assertEquals("0/7", text(learn, R.id.learnProgressText));
		assertEquals(5, Common.wordL.size());
		assertEquals(7, Common.wordUnit.size());
		learn.findViewById(R.id.Match).performClick();
		// Match is refused with a toast while a word on the page has not been tapped.
		assertEquals(learn.getString(R.string.learn_all_first), ShadowToast.getTextOfLatestToast());
		Word first = Common.wordL.get(0);
		int orange = learn.getResources().getColor(R.color.orange);
		Frame before = frame(learn);
		// Before a word is tapped, its key is drawn in orange and its sentence's meaning is not
		// drawn.
		assertTrue(before.drew(first.japanessredkey, orange));
		assertFalse(String.join("", before.texts).contains(first.sentenceMean));

		tapAll(learn);
		Frame after = frame(learn);
		String drawn = String.join("", after.texts);
		// After one tap each, a word shows its sentence with the kana in brackets, the meaning and
		// its meaning key in orange, and has clicktimes 1.
		for (Word w : Common.wordL) {
			assertTrue(w.hasClicked);
			assertEquals(1, w.clicktimes);
			assertTrue(drawn.contains(w.sentence + " [" + w.wordkana + "]"));
			assertTrue(drawn.contains(w.sentenceMean));
			assertTrue(after.drew(w.chinessredkey, orange));
		}
		AppRun.screenshot(learn, "learn");
		learn.findViewById(R.id.showlearntips).performClick();
		assertEquals(learn.getString(R.string.learntips), ShadowToast.getTextOfLatestToast());

		longPress(learn, 0, false); // report the word
		assertTrue(hasTask(first.id, TaskType.TYPE_FIXWORD, null));
		Word learned = Common.wordL.get(1);
		longPress(learn, 1, true); // mark it learned
		// A word marked learned leaves both the page and the unit list and is gone from the stored
		// words; progress becomes 1/7.
		assertFalse(Common.wordL.contains(learned) || Common.wordUnit.contains(learned));
		assertNull(stored(learned.id));
		assertEquals("1/7", text(learn, R.id.learnProgressText));

		MatchWordActivity match = toMatch(learn);
		// The page is not refilled after a word leaves it, so the match round has 4 words.
		assertEquals(4, Common.wordL.size());
		match.findViewById(R.id.Back).performClick();
		LearnWordActivity again = go(match, LearnWordActivity.class);
		// learnback leads to the main screen and finishes the learn page.
		again.findViewById(R.id.learnback).performClick();
		assertEquals(WelcomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void match() throws Exception {
		LearnWordActivity learn = learnPage(0);
		tapAll(learn);
		MatchWordActivity match = toMatch(learn);
		assertEquals("50/50", text(match, R.id.learnProgressText)); // 5 words x matchtimerate 10
		List<Word> page = new ArrayList<>(Common.wordL);
		// Sounds played while the screen opened are cleared, so each rating's sound is counted
		// alone.
		sounds().clearPlayed();
		int[] sounds = { R.raw.good, R.raw.verygood, R.raw.great, R.raw.excellent, R.raw.perfect };
		int[] images = { R.drawable.wd_good, R.drawable.wd_verygood, R.drawable.wd_great, R.drawable.wd_excellent, R.drawable.wd_perfect };
		// Five right pairs in a row climb the ratings from good to perfect: pair i plays sounds[i]
		// once, shows images[i] in shown, and the board carries one more OK, i + 1 in all.
		for (int i = 0; i < 5; i++) {
			Word w = page.get(row(page, pair(match, i, -1).id));
			// A right pair raises the word's learntimes from 0 to 1.
			assertEquals(1, w.learntimes);
			assertEquals(i + 1, Collections.frequency(frame(match).texts, "OK"));
			assertEquals(1, sounds().getResourcePlaybacks(sounds[i]).size());
			assertEquals(1, shown.count(images[i]));
			if (i == 2)
				AppRun.screenshot(match, "match");
		}
		PlayResult result = Common.playResult;
		// One of each rating, no wrong pair, and one round finished at rate 10.
		assertEquals("1 1 1 1 1 0 1", result.good + " " + result.veryGood + " " + result.great + " " + result.excellent
				+ " " + result.perfect + " " + result.oho + " " + result.time10);
		LearnWordActivity next = go(match, LearnWordActivity.class);
		for (Word w : page)
			assertEquals(1, stored(w.id).learntimes);
		// The round's result is saved for unit 101 and matchtimerate drops from 10 to 9 after the
		// round; the next page again has 5 words and stays open.
		assertEquals(1, DatabaseHelper.getPlayResult(app(), "101").perfect);
		assertEquals(9, Common.matchtimerate);
		assertEquals(5, Common.wordL.size());
		assertFalse(next.isFinishing());
	}

	@Test
	public void review() throws Exception {
		LearnWordActivity learn = learnPage(0);
		tapAll(learn);
		MatchWordActivity match = toMatch(learn);
		// Only the first sentence is paired wrong; matchRest then pairs every row right, that word
		// included.
		Word missed = pair(match, 0, WRONG);
		matchRest(match, 0);
		go(match, LearnWordActivity.class);

		units.findViewById(R.id.review_words).performClick();
		LearnWordActivity review = go(units, LearnWordActivity.class);
		assertEquals(1, Common.review_word_num); // errortimes 1 > clicktimes 1 x 0.5; the others made no error
		assertEquals(missed.id, Common.wordL.get(0).id);
		assertEquals("0/1", text(review, R.id.learnProgressText));
		tapAll(review);
		MatchWordActivity rematch = toMatch(review);
		pair(rematch, 0, -1);
		// After the only pair the screen builds its doneview and a dialog saying 1 word was gone
		// over.
		waitFor(() -> rematch.doneview != null);
		AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("本次您共复习了1个单词", shadowOf(end).getMessage().toString());
		end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(0);
		AppRun.next(rematch, CourseSelect.class);
		// The missed word now has clicktimes 2 and errortimes 1, which no longer calls for another
		// pass.
		assertEquals("2 1", stored(missed.id).clicktimes + " " + stored(missed.id).errortimes);

		units.findViewById(R.id.review_words).performClick(); // errortimes 1 is not above 2 x 0.5
		assertEquals(units.getString(R.string.no_need_review), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void resultViewsDrawPlayResult() throws Exception {
		PlayResult result = new PlayResult(0, 0, 0, 4, 3, 2, 1, 1, 5, 2, 0, 0, 0, 0, 0, 1, 2);
		// (4x10 + 3x15 + 2x20 + 25 + 30 - 2x10 + 350 + 2x400) / 5 words
		assertEquals(262, result.getScore());
		// Both result views draw from the same PlayResult, and each must draw the same texts in
		// the same order and the same bitmaps.
		for (View view : new View[] { new DoneView(app(), result), new RemoveView(app(), result) }) {
			// Laying out at 320 by 470 gives the view a size to draw into.
			view.layout(0, 0, 320, 470);
			Frame frame = frame(view);
			frame.save(view.getClass().getSimpleName());
			assertEquals(1, frame.count(R.drawable.logo_mw_120x120_bg_no_dark));
			assertEquals(3, frame.count(R.drawable.wd_flower)); // time5 + time4
			assertEquals(List.of("恭喜！", "点击画面继续", "愉快的单词学习", app().getString(R.string.good), "4",
					app().getString(R.string.veryGood), "3", app().getString(R.string.great), "2",
					app().getString(R.string.excellent), "1", app().getString(R.string.perfect), "1", "获得单词", "262"),
					frame.texts);
		}
	}

	@Test
	public void wrongPairResetsLearntimes() throws Exception {
		LearnWordActivity learn = learnPage(7); // every word known: learntimes 2
		tapAll(learn);
		MatchWordActivity match = toMatch(learn);
		sounds().clearPlayed();
		Word missed = pair(match, 0, WRONG);
		Word w = Common.wordL.get(row(Common.wordL, missed.id));
		// A wrong pair sets the sentence word's learntimes from 2 to 0, adds an error to it and an
		// oho to the result, and plays the oho sound.
		assertEquals("0 1 1", w.learntimes + " " + w.errortimes + " " + Common.playResult.oho);
		assertTrue(sounds().wasResourcePlayed(R.raw.oho));
		pair(match, 0, -1); // the streak starts again at good
		assertEquals("1 1", w.learntimes + " " + Common.playResult.good);
		matchRest(match, 1);
		go(match, LearnWordActivity.class);
		// Stored after the round: the missed word has 1 and 1; the other words on the page, tapped
		// once and matched once, go from 2 to 3; the two words not on the page stay at 2.
		for (Word s : DatabaseHelper.getWordAll(app(), "101"))
			assertEquals(s.id, s.id.equals(missed.id) ? "1 1" : s.clicktimes == 1 ? "3 0" : "2 0",
					s.learntimes + " " + s.errortimes);
	}

	/** Unit 101 learned to its end, every word known at first: the match screen showing DoneView. */
	static MatchWordActivity finishUnit() throws Exception {
		LearnWordActivity learn = learnPage(7); // every word known: learntimes 2, two matches each to go
		for (int i = 0; i < 4; i++)
			longPress(learn, 0, true); // four words learned: the unit keeps 3, the page 1
		tapAll(learn);
		// rounds of 1, 3 and 2 words at matchtimerate 10, 9, 8
		MatchWordActivity match = toMatch(learn);
		// Three words needing two more right matches each make 6, met by rounds of 1, 3 and 2;
		// every round after the first starts on a new learn page whose words are tapped before
		// matching.
		for (int words : new int[] { 1, 3, 2 }) {
			if (words > 1) {
				learn = go(match, LearnWordActivity.class);
				tapAll(learn);
				match = toMatch(learn);
			}
			assertEquals(words, Common.wordL.size());
			matchRest(match, 0);
		}
		MatchWordActivity last = match;
		// The doneview may be set after the last pair's rating, so finishUnit waits for it.
		waitFor(() -> last.doneview != null);
		return last;
	}

	@Test
	public void finishedUnitScore() throws Exception {
		MatchWordActivity match = finishUnit();
		PlayResult result = Common.playResult;
		assertEquals("3 2 1 0 0 1 1 1", result.good + " " + result.veryGood + " " + result.great + " " + result.excellent
				+ " " + result.perfect + " " + result.time10 + " " + result.time9 + " " + result.time8);
		// (3x10 + 2x15 + 20 + 100 + 150 + 200) / 7 words
		assertEquals(75, result.getScore());
		Frame done = frame(match);
		done.save("done");
		// The score 75 is drawn on the done screen.
		assertTrue(done.texts.contains("75"));
		assertTrue(DatabaseHelper.getWordAll(app(), "101").isEmpty()); // every word learned
		match.doneview.performClick();
		AppRun.next(match, CourseSelect.class); // unit 102 is not stored
		// Finishing the unit queues a TYPE_UPDATE task named by the score, with params 101.
		assertTrue(hasTask("75", TaskType.TYPE_UPDATE, "101"));
	}

	/**
	 * The line splits that LearnView and MatchWordView draw with end, and keep every
	 * character, with a key wider than a line at the text's start, or a dotted key in a text that
	 * runs one character into a third line.
	 */
	@Test
	public void splitsKeepTheWholeTextWhereverTheKeySits() throws Exception {
		Paint paint = new Paint();
		paint.setTextSize(20);
		// first is 8 characters and width is one pixel wider than it, so a line holds first but
		// not one more a.
		String first = "xx" + "a".repeat(6);
		int width = (int) paint.measureText(first) + 1; // the next "a" does not fit
		// second is as many a's as fit in one line, so dotted, first plus second plus one a, runs
		// one character into a third line.
		String second = "a".repeat(paint.breakText("a".repeat(50), true, width, null));
		String dotted = first + second + "a";
		// The 26-letter key is wider than a line and sits at the text's start.
		String key = "abcdefghijklmnopqrstuvwxyz", text = key + " tail";
		List<Callable<Object[]>> splits = List.of(() -> Helper.splitString(text, key, paint, width),
				() -> Helper.splitString(text, paint, width, 20, key, 24),
				() -> Helper.splitString(dotted, "xx.yyyy", paint, width));
		// Each split runs on a daemon thread with a 5 s limit, so a split that never returns fails
		// with a timeout instead of hanging the run, and its thread can't keep the JVM alive.
		ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		});
		try {
			for (int i = 0; i < splits.size(); i++) {
				Object[] lines = thread.submit(splits.get(i)).get(5, TimeUnit.SECONDS);
				StringBuilder joined = new StringBuilder();
				for (Object line : lines)
					joined.append(line);
				// The joined lines must give back the whole input: text for the first two splits,
				// dotted for the last.
				assertEquals(i < 2 ? text : dotted, joined.toString());
			}
		} finally {
			// shutdownNow interrupts a split still running after a timeout.
			thread.shutdownNow();
		}
	}

	/** The course's next unit stored and locked (status 3): DoneView opens it, the score stays unit 101's. */
	@Test
	public void finishedUnitOpensNextUnit() throws Exception {
		MatchWordActivity match = finishUnit();
		// Unit 102 is stored at status 3 once unit 101 is finished, just before DoneView is
		// tapped.
		DatabaseHelper.registerUnit(app(), 102L, 3);
		match.doneview.performClick();
		assertEquals(UnitSelect.class.getName(), shadowOf(match).getNextStartedActivity().getComponent().getClassName());
		// Tapping DoneView makes 102 the unit being studied and raises its status from 3 to 4.
		assertEquals("102 4", Common.studyingunitid + " " + DatabaseHelper.getUnitStatus(app(), 102L));
		assertTrue(hasTask("75", TaskType.TYPE_UPDATE, "101"));
	}

	/** Learning and matching with the online parameter ads_mode 2 (no ad): the learn page and the match board are there to play. */
	@Test
	public void noAdMode() throws Exception {
		RemoveActivity remove = openUnit();
		// ads_mode is set after the unit is open and before the learn page is built, so the learn
		// and match screens start with it.
		Common.ads_mode = 2;
		remove.findViewById(R.id.confirm_remove).performClick();
		LearnWordActivity learn = go(remove, LearnWordActivity.class);
		assertTrue(learn.lv.isShown());
		tapAll(learn);
		MatchWordActivity match = toMatch(learn);
		assertTrue(match.mv.isShown());
		matchRest(match, 0);
		go(match, LearnWordActivity.class);
	}

	/**
	 * The learn screen opened with nothing loaded, as Android brings the screen back in a new process: the
	 * finishCourse dialog; yes (no current unit) opens the screen again with the same dialog.
	 */
	@Test
	public void learnWithNothingLoaded() throws Exception {
		AppRun.freshDevice();
		AppRun.startApp();
		// Built with no intent, right after the app starts, so no unit has been opened.
		LearnWordActivity learn = Robolectric.buildActivity(LearnWordActivity.class).setup().get();
		for (int i = 0; i < 2; i++) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(learn.getString(R.string.finishCourse), shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Yes starts the learn screen again, which, with still nothing loaded, asks the same
			// question.
			learn = go(learn, LearnWordActivity.class);
		}
	}

	/** The match screen turned mid-round (Android makes it anew): the old screen's clock stops with it. */
	@Test
	public void matchClockStopsWithItsScreen() throws Exception {
		LearnWordActivity learn = learnPage(0);
		tapAll(learn);
		MatchWordActivity match = toMatch(learn);
		// recreate makes a new screen; match still refers to the old one, whose progress bar the
		// next line sets.
		controllers.get(match).recreate();
		((ProgressBar) match.findViewById(R.id.learnProgress)).setProgress(1); // the old clock about to run out
		int dialogs = ShadowDialog.getShownDialogs().size();
		for (int i = 0; i < 100; i++) { // 5 s: the old clock's last tick and its timeout
			Thread.sleep(50);
			AppRun.idle(0);
		}
		// Neither a timeout dialog nor a new screen comes from the old screen.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertNull(shadowOf(match).getNextStartedActivity());
	}

	@Test
	public void matchTimeRateBounds() throws Exception {
		LearnWordActivity learn = learnPage(0);
		tapAll(learn);
		Common.matchtimerate = 4;
		MatchWordActivity match = toMatch(learn);
		// At rate 4 the clock for 5 words is 5 times 4, 20.
		assertEquals("20/20", text(match, R.id.learnProgressText));
		matchRest(match, 0);
		learn = go(match, LearnWordActivity.class);
		assertEquals(4, Common.matchtimerate); // success lowers it, not below 4
		assertEquals(1, Common.playResult.getFlower()); // a round at rate 4
		Common.matchtimerate = 9;
		for (int rate : new int[] { 10, 10 }) { // a timeout raises it, not above 10
			tapAll(learn);
			match = toMatch(learn);
			int dialogs = ShadowDialog.getShownDialogs().size();
			((ProgressBar) match.findViewById(R.id.learnProgress)).setProgress(1); // the clock is about to run out
			// At progress 1 the clock runs out on its next tick, and the timeout shows a dialog
			// titled match_fail.
			waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs);
			assertEquals(match.getString(R.string.match_fail), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
			assertEquals(rate, Common.matchtimerate);
			// Each timeout leads back to the learn page, where the next round begins.
			learn = go(match, LearnWordActivity.class); // a new round
		}
	}
}
