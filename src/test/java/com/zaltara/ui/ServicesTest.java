/*
 * Drives the app's services and helpers under Robolectric and checks what they leave on disk, in
 * the task table or on the word server. The helpers at the end stand in for the app itself:
 * unitWords stores a unit's words, play starts PlayService, runTasks runs TaskService's timer work
 * once on the test thread, and queue adds rows to the task table. Most tests begin with
 * AppRun.freshDevice, then shape state that lives beyond one call: Common.studyinglanguage, the
 * WordPlayer and AudioPlayer singletons, mp3 files under DatabaseHelper.DATABASE_PATH and the
 * server that AppRun starts.
 */
package com.zaltara.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaltara.base.Common;
import com.zaltara.base.Task;
import com.zaltara.base.TaskType;
import com.zaltara.base.Word;
import com.zaltara.media.AudioPlayer;
import com.zaltara.media.WordPlayer;
import com.zaltara.service.PlayService;
import com.zaltara.service.SingletonService;
import com.zaltara.service.TaskService;
import com.zaltara.sqlite.DatabaseHelper;
import com.zaltara.util.DataHelper;
import com.zaltara.util.Deamon;
import com.zaltara.util.DownloadHelper;
import com.zaltara.util.DownloadStatusEnum;
import com.zaltara.util.WordDatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import wordserver.WordService;

/** Word audio, background tasks, match sounds, the word store, test.Test. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/** A word's stored mp3 plays, a missing one is queued, TaskService fetches it, then both play. */
	@Test
	public void wordAudioPlaysStoredMp3sAndTaskServiceFetchesMissingOnes() throws Exception {
		AppRun.freshDevice();
		WelcomeActivity welcome = AppRun.startApp();
		Word word = unitWords(welcome, 101).get(0);
		Common.studyinglanguage = "ja";	// as CourseSelect sets it when the course is tapped
		// Index 0 maps to the w file and the s file follows it; only w is written, so s is the
		// missing one.
		File w = new File(DatabaseHelper.DATABASE_PATH + "/101", word.id + "w.mp3");
		File s = new File(DatabaseHelper.DATABASE_PATH + "/101", word.id + "s.mp3");
		w.getParentFile().mkdirs();
		Files.write(w.toPath(), new byte[] { 1, 2, 3 });
		List<DataSource> played = new ArrayList<DataSource>();
		// Each source PlayService opens is recorded and lasts 100 ms with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});

		play(word, 0);
		assertEquals(Arrays.asList(DataSource.toDataSource(w.getPath())), played);
		List<Task> tasks = DatabaseHelper.getAllTask(welcome);
		assertEquals(1, tasks.size());
		assertEquals(TaskType.TYPE_MP3, tasks.get(0).getTaskType());
		// The task path takes its language from Common.studyinglanguage and the word id; the
		// params name the file, relative to DATABASE_PATH, that the fetch writes.
		assertEquals("/ja/word/" + word.id + "/s", tasks.get(0).getTask());
		assertEquals("101/" + word.id + "s.mp3", tasks.get(0).getParams());

		// The fetch writes s and removes its task, so the table is empty again.
		runTasks();
		assertTrue(s.length() > 0);
		assertTrue(DatabaseHelper.getAllTask(welcome).isEmpty());
		played.clear();
		play(word, 0);
		// The s file is only recorded once the first file's 100 ms have run, so the check comes
		// after the idle.
		AppRun.idle(1);
		assertEquals(Arrays.asList(DataSource.toDataSource(w.getPath()), DataSource.toDataSource(s.getPath())), played);
	}

	/**
	 * A word asked for while the one before still plays stops and releases that player; a sound
	 * played from a file descriptor plays on, and so does the next one.
	 */
	@Test
	public void newWordReleasesThePlayingOneAndDescriptorSoundsPlayOn() throws Exception {
		AppRun.freshDevice();
		WelcomeActivity welcome = AppRun.startApp();
		List<Word> words = unitWords(welcome, 101);
		Common.studyinglanguage = "ja";
		File w = new File(DatabaseHelper.DATABASE_PATH + "/101", words.get(0).id + "w.mp3");
		w.getParentFile().mkdirs();
		Files.write(w.toPath(), new byte[] { 1, 2, 3 });
		Files.write(new File(w.getParentFile(), words.get(1).id + "w.mp3").toPath(), new byte[] { 4, 5, 6 });
		// At 5000 ms the first word is still playing when the second one is asked for.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		WordPlayer player = WordPlayer.getInstance();

		play(words.get(0), 0);
		MediaPlayer first = ReflectionHelpers.getField(player, "mediaPlayer");
		assertTrue(first.isPlaying());
		play(words.get(1), 0);
		// END is the state of a released player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer")).isPlaying());

		try (FileInputStream in = new FileInputStream(w)) {
			// The same descriptor is played twice with offset 0 and length 3, and each call leaves
			// a playing player.
			for (int i = 0; i < 2; i++) {
				player.play(in.getFD(), 0, 3);
				assertTrue(((MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer")).isPlaying());
			}
		}
	}

	/**
	 * A failed UPDATE (unknown unit) stops the run, so the word report after it waits; then
	 * the unit's score with its learned words and the report reach the server.
	 */
	@Test
	public void taskServiceSendsScoresAndReportsAndStopsAtFailedUpdate() throws Exception {
		AppRun.freshDevice();
		WelcomeActivity welcome = AppRun.startApp();
		List<Word> words = unitWords(welcome, 101);
		WordService server = AppRun.server();
		// Score 50 for unit 999; the doc comment calls that unit unknown, so the UPDATE fails.
		queue(welcome, TaskType.TYPE_UPDATE, "50", "999");
		queue(welcome, TaskType.TYPE_FIXWORD, words.get(2).id, DataHelper.getCurrentTime());
		runTasks();
		// Both rows stay: the failed UPDATE is not removed and the FIXWORD queued after it is not
		// run.
		assertEquals(2, DatabaseHelper.getAllTask(welcome).size());
		assertFalse(reported(server, words.get(2).id));

		// The failing row is deleted so the next run can reach the FIXWORD.
		DatabaseHelper.deleteTask(welcome, "50", TaskType.TYPE_UPDATE);
		for (Word word : words.subList(0, 2)) {
			word.learntimes = 4;
			word.learnmoment = DataHelper.getCurrentTime();
		}
		// The first two words are stored as learned; they should then be the only keys of the
		// device's progress on the server.
		DatabaseHelper.insertStatus(welcome, words.subList(0, 2));
		queue(welcome, TaskType.TYPE_UPDATE, "80", "101");
		runTasks();
		assertTrue(DatabaseHelper.getAllTask(welcome).isEmpty());
		assertEquals(Set.of(Long.valueOf(words.get(0).id), Long.valueOf(words.get(1).id)),
				server.progress(AppRun.deviceId).keySet());
		// The finished unit is keyed by its id 101 and holds the score 80 from the task.
		assertEquals(Integer.valueOf(80), server.finishedUnits(AppRun.deviceId).get(101L));
		assertTrue(reported(server, words.get(2).id));
	}

	/**
	 * DownloadHelper goes on with Range from the offset its info file keeps; from a server that
	 * ignores Range it takes the whole file from the start, an error answer is no file, and one
	 * without Content-Length is the file.
	 */
	@Test
	public void downloadResumesFromInfoFile() throws Exception {
		AppRun.freshDevice();
		AppRun.server();
		String url = "http://localhost:9003/dispatch/download/ja/unit/101";
		File dir = new File(AppRun.SDCARD, "downloads");
		dir.mkdirs();
		// whole is fetched fresh and gives the reference bytes; part is rebuilt from 300 of them.
		File whole = new File(dir, "whole.zip"), part = new File(dir, "part.zip");
		whole.delete();
		part.delete();
		assertEquals(DownloadStatusEnum.COMPLETED, DownloadHelper.download(url, whole.getPath()));
		byte[] all = Files.readAllBytes(whole.toPath());

		stoppedAt(part, all, 300);
		// Resuming from offset 300 must give the same bytes as the fresh download, and the info
		// file is removed once it completes.
		assertEquals(DownloadStatusEnum.COMPLETED, DownloadHelper.download(url, part.getPath()));
		assertArrayEquals(all, Files.readAllBytes(part.toPath()));
		assertFalse(new File(part + "info").exists());

		// Port 0 lets the system pick a free port, read back from getAddress.
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// This context never looks at Range and always answers 200 with the whole file, so part
		// must hold the file once and not 300 bytes followed by the whole file.
		http.createContext("/whole", ex -> send(ex, 200, all));
		http.createContext("/fail", ex -> send(ex, 500, "server error".getBytes()));
		http.createContext("/chunked", ex -> {
			// With HttpServer a length of 0 means chunked transfer, so the answer has no
			// Content-Length.
			ex.sendResponseHeaders(200, 0);	// no Content-Length
			try (OutputStream out = ex.getResponseBody()) {
				out.write(all);
			}
		});
		http.start();
		try {
			String base = "http://localhost:" + http.getAddress().getPort();
			part.delete();
			stoppedAt(part, all, 300);
			assertEquals(DownloadStatusEnum.COMPLETED, DownloadHelper.download(base + "/whole", part.getPath()));
			assertArrayEquals(all, Files.readAllBytes(part.toPath()));
			part.delete();
			// A 500 answer gives EXCEPTION and leaves no file at the target path.
			assertEquals(DownloadStatusEnum.EXCEPTION, DownloadHelper.download(base + "/fail", part.getPath()));
			assertFalse(part.exists());
			assertEquals(DownloadStatusEnum.COMPLETED, DownloadHelper.download(base + "/chunked", part.getPath()));
			assertArrayEquals(all, Files.readAllBytes(part.toPath()));
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			http.stop(0);
		}
	}

	/** What an earlier run that stopped after n bytes leaves: the data so far and the info file. */
	private static void stoppedAt(File file, byte[] all, int n) throws Exception {
		// Prefix n of the file goes into the data file next to the target; the info file gets two
		// big-endian longs, the offset n and the full length.
		Files.write(new File(file + "data").toPath(), Arrays.copyOf(all, n));
		try (DataOutputStream info = new DataOutputStream(new FileOutputStream(file + "info"))) {
			info.writeLong(n);
			info.writeLong(all.length);
		}
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		// The body length becomes the Content-Length.
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The daemon's course-list getter can be started again after it was stopped. */
	@Test
	public void deamonStartsCourseListAgain() {
		// There is no assertion: the test passes when the second start after a stop does not
		// throw.
		Deamon deamon = new Deamon();
		deamon.startGetCourseList();
		deamon.stopGetCourseList();
		deamon.startGetCourseList();
	}

	/** Each match sound is loaded from its raw file and played from the SoundPool. */
	@Test
	public void matchSoundsPlayFromSoundPool() {
		AudioPlayer player = AudioPlayer.getInstance();
		player.init(RuntimeEnvironment.getApplication());
		// The pool is read from the player so its shadow can tell which resources it played.
		SoundPool pool = ReflectionHelpers.getField(player, "soundPool");
		int[][] sounds = { { player.goodAudio, R.raw.good }, { player.verygoodAudio, R.raw.verygood },
				{ player.greatAudio, R.raw.great }, { player.excellentAudio, R.raw.excellent },
				{ player.perfectAudio, R.raw.perfect }, { player.ohoAudio, R.raw.oho } };
		// Each row pairs the id the player loaded with its raw resource; after one play, only that
		// row's resource may be marked as played.
		for (int[] sound : sounds) {
			shadowOf(pool).clearPlayed();
			player.play(sound[0]);
			for (int[] other : sounds)
				assertEquals(other == sound, shadowOf(pool).wasResourcePlayed(other[1]));
		}
	}

	/** Words go into table cooperation_sms and are cleared from it. */
	@Test
	public void wordStoreWritesAndClearsCooperationTable() {
		// A database named cooperation.db at version 1 on the test application.
		WordDatabaseHelper store = new WordDatabaseHelper(RuntimeEnvironment.getApplication(), "cooperation.db", null, 1);
		Word water = new Word("1", "水", "みず", "水", "水を飲みます。", "我喝水。", "1", "1", "水");
		Word book = new Word("2", "本", "ほん", "书", "本を読みます。", "我读书。", "1", "1", "本");
		assertEquals(2, store.insertSpecSMS(Arrays.asList(water, book)));
		// Rows are ordered by the ADDRESS column, so book's row comes before water's; the fields
		// shown are the Word's second, fourth, fifth and sixth constructor values.
		assertEquals(Arrays.asList("本/书/本を読みます。/我读书。", "水/水/水を飲みます。/我喝水。"), rows(store));
		// deleteSMS returns the number of rows removed, here both.
		assertEquals(2, store.deleteSMS());
		assertEquals(Arrays.asList(), rows(store));
		store.close();
	}

	/** test.Test prints 22323. */
	@Test
	public void testMainPrintsNumber() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush puts println output into the buffer at once.
		System.setOut(new PrintStream(printed, true));
		try {
			test.Test.main(new String[0]);
		} finally {
			// Restored in finally so later tests print to the real stream even if main throws.
			System.setOut(out);
		}
		assertEquals("22323" + System.lineSeparator(), printed.toString());
	}

	/** Stores a unit's words as the unit download does, with the words the app's client fetches. */
	private static List<Word> unitWords(Context context, long unitid) {
		// The words come from the client that SingletonService builds, then are read back from the
		// database so they carry the ids the app uses.
		DatabaseHelper.saveWords(context, SingletonService.getService(context.getClassLoader()).getWords(unitid), unitid);
		return DatabaseHelper.getWordAll(context, String.valueOf(unitid));
	}

	/** What LearnView and the other screens start: PlayService with a word and the index of its mp3 names. */
	private static void play(Word word, int index) {
		Application app = RuntimeEnvironment.getApplication();
		// setPackage makes the intent explicit for this app; word and index are the extras
		// PlayService reads.
		Intent intent = new Intent("com.matchword3.play").setPackage(app.getPackageName())
				.putExtra("word", word).putExtra("index", index);
		// startCommand runs one start with flags 0 and start id 1, as a single tap would.
		Robolectric.buildService(PlayService.class, intent).create().startCommand(0, 1);
	}

	/** Runs what TaskService's timer runs every 10 s, once. */
	private static void runTasks() {
		// Building the service creates its timerTask; running that task directly does one round
		// without waiting for the timer.
		ServiceController<TaskService> service = Robolectric.buildService(TaskService.class).create();
		try {
			((TimerTask) ReflectionHelpers.getField(service.get(), "timerTask")).run();
		} finally {
			// Destroyed in finally so its timer does not run on into later tests.
			service.destroy();
		}
	}

	private static void queue(Context context, String type, String task, String params) {
		Task t = new Task();
		t.setTaskType(type);
		t.setTask(task);
		t.setParams(params);
		DatabaseHelper.insertTask(context, t);
	}

	private static boolean reported(WordService server, String wordid) {
		// An advice row is the word's report when its first field is the word id and its third is
		// this device's id.
		for (String[] advice : server.advice())
			if (advice[0].equals(wordid) && advice[2].equals(AppRun.deviceId))
				return true;
		return false;
	}

	private static List<String> rows(WordDatabaseHelper store) {
		SQLiteDatabase db = store.getReadableDatabase();
		List<String> rows = new ArrayList<String>();
		// Try-with-resources closes the cursor even when a read throws.
		try (Cursor c = db.query(WordDatabaseHelper.TB_NAME, new String[] { WordDatabaseHelper.THREAD_ID, WordDatabaseHelper.DATE,
				WordDatabaseHelper.ADDRESS, WordDatabaseHelper.PERSON }, null, null, null, null, WordDatabaseHelper.ADDRESS)) {
			while (c.moveToNext())
				rows.add(c.getString(0) + "/" + c.getString(1) + "/" + c.getString(2) + "/" + c.getString(3));
		}
		return rows;
	}
}
