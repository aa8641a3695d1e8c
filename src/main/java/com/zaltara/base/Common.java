/*
 * Holds the app's process-wide state as static fields and the helpers that change it: the word
 * lists being studied, the course lists, screen, ad and user settings, and the open screens.
 * Loading a unit or a review set first resets the study lists and score, then fills wordAll from
 * DatabaseHelper. Server work builds its endpoints from SERVER_IP, which updateServerIp can
 * replace, and goes through SingletonService's MatchWordService; progress is always synced before
 * a unit is reported finished. No method or field here is synchronized.
 */
package com.zaltara.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cysavik.wordserver.dto.CourseDTO;
import com.cysavik.wordserver.dto.ProgressDTO;
import com.cysavik.wordserver.service.MatchWordService;
import com.mobclick.android.MobclickAgent;
import com.zaltara.service.SingletonService;
import com.zaltara.sqlite.DatabaseHelper;
import com.zaltara.util.DownloadHelper;
import com.zaltara.util.DownloadStatusEnum;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 全局共享的状态和工具方法
 */
public class Common {
	static String tag = "Common";

	// 服务器地址, 在线参数 server_ip 可以替换它
	public static String SERVER_IP = "localhost";

	// 每个单词的声音文件: 0 全部, 1 例句一侧, 2 单词一侧
	public static final List<String[]> MP3NAMESLIST = Arrays.asList(
			new String[] { "w.mp3", "s.mp3" }, new String[] { "s.mp3" }, new String[] { "w.mp3" });

	// 学习中的单词: 全部, 本轮(30个), 本页(5个)
	public static ArrayList<Word> wordAll = new ArrayList<Word>();
	public static ArrayList<Word> wordUnit = new ArrayList<Word>();
	public static ArrayList<Word> wordL = new ArrayList<Word>();

	public static List<CourseDTO> courses = new ArrayList<CourseDTO>();
	public static List<CourseDTO> localcourselist = new ArrayList<CourseDTO>();
	public static CourseDTO currentCourse = null;

	public static PlayResult playResult = new PlayResult();
	public static List<Integer> scoreAll = new ArrayList<Integer>();
	public static int scoreUnit = 0;

	// 屏幕
	public static int screenwidth = 480;
	public static int screenheight = 800;
	public static int scale = 1;
	public static int densityDpi = 160;

	// 广告
	public static int ads_mode = 1;
	public static int ad_pos = 1;
	public static String admobUnitId = "";
	public static String domob_ads_id = "";
	public static String moto_ads_id = "";
	public static String use_exchangenet = "";
	public static boolean isUserHasAd = true;

	// 用户
	public static String mail = "";
	public static String IMEI = "";
	public static String motherlanguage = "zh";
	public static String studyinglanguage = "";
	public static String studyingunitid = "";
	public static String studyingcourseid = "";
	public static String apkversion = "";
	public static String marketname = "official";
	public static String prefix = "";
	public static String SNSshareText = "我正在用背单词软件学外语，一起来吧！";
	public static SharedPreferences share = null;

	// 0:正常学习 1:复习
	public static int study_mode = 0;
	public static int review_word_num = 0;
	// 错误次数超过点击次数的这个倍数时需要复习
	public static double review_scale = 0.5;
	// 配对时间 = 单词数 × matchtimerate 秒, 在4到10之间
	public static int matchtimerate = 10;

	public static Activity CURRENT_ACTIVITY = null;
	public static Activity matchActivity = null;
	public static Activity learnActivity = null;
	public static Activity unitActivity = null;
	public static Activity courseActivity = null;

	// OpMenu 的模式
	public static final int opHomeDial = 1;
	public static final int opSelectLanguage = 2;
	public static final int opStarDial = 3;
	public static final int second = 2;

	public static boolean hasloaded = false;
	public static boolean courseflag = false;

	/**
	 * Converts dp to pixels with the system display density, adding 0.5 before the int cast to
	 * round to nearest: at density 1.5, 3 dp gives 4.5 + 0.5 = 5 px.
	 */
	public static int dip(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 清除学习状态
	 */
	public static void reset() {
		// Replaces the lists and play result with new objects instead of clearing them, so any
		// code still holding the old lists keeps their contents; courses and mode fields are left
		// as they are.
		wordAll = new ArrayList<Word>();
		wordUnit = new ArrayList<Word>();
		wordL = new ArrayList<Word>();
		playResult = new PlayResult();
		scoreUnit = 0;
	}

	/**
	 * 把单元设为当前单元并载入它的单词
	 */
	public static void loadCourse(Context context, String unitid) {
		reset();
		studyingunitid = unitid;
		DatabaseHelper.updateCourseUnit(context, unitid);
		List<Word> list = DatabaseHelper.getWordAll(context, unitid);
		// A null word list leaves wordAll empty rather than failing.
		if (list != null)
			wordAll.addAll(list);
		playResult = DatabaseHelper.getPlayResult(context, unitid);
		showStatus();
	}

	/**
	 * 载入课程中需要复习的单词
	 */
	public static void loadCourseForReview(Context context, String courseid) {
		reset();
		// Unlike loadCourse, studyingunitid and playResult are not read from the database here;
		// playResult stays the fresh one reset made.
		wordAll.addAll(DatabaseHelper.getReviewWord(context, courseid));
		showStatus();
	}

	/**
	 * Linear search of courses by value of courseid; null when no course has it.
	 */
	public static CourseDTO getCourse(Long courseid) {
		for (CourseDTO course : courses) {
			if (course.getCourseid().equals(courseid))
				return course;
		}
		return null;
	}

	/**
	 * 用服务器取回的课程替换列表中的同一课程, 没有就加上
	 */
	public static boolean updateCourses(List<CourseDTO> list, CourseDTO course) {
		// A null course changes nothing and reports false.
		if (course == null)
			return false;
		// Only the first course with the same id is replaced, since the loop returns there.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getCourseid().equals(course.getCourseid())) {
				list.set(i, course);
				return true;
			}
		}
		// A course not yet in the list is appended at the end, and true is returned either way.
		list.add(course);
		return true;
	}

	public static void showStatus() {
		Log.d(tag, "wordAll:" + (wordAll == null ? 0 : wordAll.size()) + " wordUnit:"
				+ (wordUnit == null ? 0 : wordUnit.size()) + " wordL:" + (wordL == null ? 0 : wordL.size()));
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// 剩余空间不到1M时认为SD卡已满
	public static boolean isSDCardFull() {
		// 1024 * 1024 is 1,048,576 bytes; usable space below that counts as full.
		return Environment.getExternalStorageDirectory().getUsableSpace() < 1024 * 1024;
	}

	public static String getIMEI(Context context) {
		String id = null;
		try {
			// getDeviceId throws SecurityException without the phone-state permission; that is
			// logged and handled like a null id.
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			Log.w(tag, "getDeviceId: " + e.getMessage());
		}
		// Falls back to the ANDROID_ID setting, and finally to an empty string, so callers never
		// get null.
		if (id == null)
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	// 第一次运行时数据库还没有拷贝到SD卡
	public static boolean isReachGoal(Context context) {
		// The existence check comes first and && short-circuits, so the database is not queried
		// while the file is missing.
		return new File(DatabaseHelper.DATABASE_PATH, DatabaseHelper.DATABASE_FILENAME).exists()
				&& DatabaseHelper.isReachGoal(context);
	}

	public static void addMp3Task(Context context, String src, String dst) {
		Task task = new Task();
		task.setTask(src);
		task.setTaskType(TaskType.TYPE_MP3);
		task.setParams(dst);
		// A task with the same content already queued is not inserted again, so repeated calls
		// leave one task.
		if (!DatabaseHelper.existTask(context, task))
			DatabaseHelper.insertTask(context, task);
	}

	/**
	 * 下载声音文件到 DATABASE_PATH/params
	 */
	public static boolean downloadFile(Context context, String task, String params) {
		// params is a path relative to DATABASE_PATH; its parent folders are made first so the
		// download can create the file.
		File file = new File(DatabaseHelper.DATABASE_PATH + "/" + params);
		file.getParentFile().mkdirs();
		try {
			// True only when DownloadHelper reports COMPLETED; any other status or an IOException
			// gives false.
			return DownloadHelper.download("http://" + SERVER_IP + ":9003/dispatch/download" + task,
					file.getPath()) == DownloadStatusEnum.COMPLETED;
		} catch (IOException e) {
			Log.e(tag, "download " + task + " fail: " + e.getMessage());
			return false;
		}
	}

	/**
	 * 上报有错误的单词, 返回0表示成功
	 */
	public static int uploadFixWord(Context context, String wordid, String time) {
		MatchWordService service = SingletonService.getService(context.getClassLoader());
		if (service == null)
			return -1;
		// wordid must be numeric or Long.valueOf throws NumberFormatException; the advice text
		// joins a fixed label and the time.
		return service.submitUserAdvice(Long.valueOf(wordid), "单词有误 " + time, mail);
	}

	/**
	 * 上传单元的学习进度和得分
	 */
	public static boolean updateStatus(Context context, String score, String unitid) {
		MatchWordService service = SingletonService.getService(context.getClassLoader());
		// Progress for the unit is synced first; if that fails the unit is never reported finished
		// and false is returned.
		if (service == null || !syncProgresses(context, service, DatabaseHelper.checkStatus(context, unitid)))
			return false;
		return service.finishedCourseUnit(Long.valueOf(unitid), Integer.parseInt(score), mail);
	}

	/**
	 * 上传所有未上传的学习进度
	 */
	public static boolean updateAllStatus(Context context) {
		MatchWordService service = SingletonService.getService(context.getClassLoader());
		return service != null && syncProgresses(context, service, DatabaseHelper.checkAllStatus(context));
	}

	private static boolean syncProgresses(Context context, MatchWordService service, List<ProgressDTO> list) {
		// A null answer means the sync failed and nothing is marked; otherwise only the entries
		// the server returned are marked uploaded, so the rest stay pending for the next call.
		List<ProgressDTO> uploaded = service.syncProgresses(list, mail);
		if (uploaded == null)
			return false;
		DatabaseHelper.statusHasUploaded(context, uploaded);
		return true;
	}

	public static void updateServerIp(Context context) {
		// A missing or empty online parameter keeps the current SERVER_IP.
		String ip = MobclickAgent.getConfigParams(context, "server_ip");
		if (ip != null && !"".equals(ip))
			SERVER_IP = ip;
	}
}
