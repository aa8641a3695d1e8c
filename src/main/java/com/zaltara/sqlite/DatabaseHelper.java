/*
 * Stores and reads word-study data in one SQLite file on external storage: courses, course units,
 * words, per-word study status, a version row and a queue of pending tasks. Every public static
 * method opens its own handle through DatabaseGetter.openDatabase with DATABASE_PATH and
 * DATABASE_FILENAME, does one query or a short loop of statements, and closes the handle on its
 * normal path, so no connection is shared between calls. Server DTOs come in through
 * registerCourse, updateCourse, updateCourseUnit, saveWords and updateWords. Study progress is
 * written by insertStatus, read back by checkStatus for upload, and then marked by
 * statusHasUploaded. The learntimes column in status decides what is served and counted:
 * getWordAll returns words below 4, checkStatus and isReachGoal take exactly 4, and removeStatus
 * moves 4 to 5 so those rows count only in the totals that take 4 or more.
 */
package com.zaltara.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.zaltara.base.Common;
import com.zaltara.base.Course;
import com.zaltara.base.PlayResult;
import com.zaltara.base.Task;
import com.zaltara.base.Word;
import com.cysavik.wordserver.dto.CourseDTO;
import com.cysavik.wordserver.dto.CourseUnitDTO;
import com.cysavik.wordserver.dto.ProgressDTO;
import com.cysavik.wordserver.dto.WordDTO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * All data access lives in the static methods; the helper instance side only supplies constructors
 * and the lifecycle hooks.
 */
public class DatabaseHelper extends SQLiteOpenHelper{
	public final static String DATABASE_FILENAME = "dictionary3.db";
	/**
	 * Resolved once when the class loads, from the external storage root plus the matchword3
	 * folder; every method passes it with DATABASE_FILENAME to DatabaseGetter.openDatabase.
	 */
	public final static String DATABASE_PATH =  Environment.getExternalStorageDirectory().getAbsolutePath()+"/matchword3";
	private final static int VERSION = 1;
	/**
	 * Log tag for methods that do not declare their own local tag.
	 */
	static String tag = DatabaseHelper.class.getSimpleName();

	/**
	 * Passes all arguments straight to SQLiteOpenHelper.
	 */
	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory cursorfactory, int version) {
		super(context, name, cursorfactory, version);
	}
	
	/**
	 * Chains with no cursor factory and the class VERSION constant.
	 */
	public DatabaseHelper(Context context, String name,
			int version) {
		this(context, name, null, VERSION);
	}
	
	public DatabaseHelper(Context context, String name) {
		this(context, name, VERSION);
	}

	/**
	 * Empty, so creating the helper adds no tables by itself.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Only logs; the schema is left as it is on a version change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(tag, "updata a Database");
	}
	
	/**
	 * Upserts each word by wordid: a lookup counts existing rows, then the full row, including the
	 * passed unitid, is updated or inserted. An empty set only opens and closes the database.
	 * Returns true whenever it returns; database errors are not caught here.
	 */
	public static boolean saveWords(Context context, Set<WordDTO> set,Long unitid){
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		int rownum = 0;
		Iterator<WordDTO> itr = set.iterator();
		while(itr.hasNext()){
			WordDTO word = itr.next();
			// Only the row count is needed, so the cursor is closed before the write.
			Cursor cursor = db.query("word", new String[] {"wordid"}, 
					"wordid = ?", new String[]{word.getWordid().toString()}, null, null, null);
			
			rownum = cursor.getCount();
			cursor.close();
			
			ContentValues cv = new ContentValues();
			cv.put("wordid", word.getWordid());
			cv.put("unitid", unitid);
			cv.put("word", word.getWord());
			cv.put("wordKana", word.getWordKana());
			cv.put("wordMean", word.getWordMean());
			cv.put("sentence", word.getSentence());
			cv.put("sentenceMean", word.getSentenceMean());
			cv.put("wordLevel", word.getWordLevel());
			cv.put("WordMediaNo", word.getWordMediaNo());
			cv.put("redKey", word.getRedKey());
			cv.put("meanRedKey", word.getMeanRedKey());
			// An existing word is overwritten in full and moved to the given unit.
			if (rownum > 0){
				db.update("word", cv, 
						"wordid = ? ", new String[]{word.getWordid().toString()});
			}else{
				db.insert("word", null, cv);
			}
		}		
		db.close();
		return true;
	}
	
	/**
	 * Same upsert as saveWords, except that an existing row is rewritten only when its stored
	 * wordMediaNo differs from the incoming one, and that rewrite also queues one mp3 download
	 * task per name in the first entry of Common.MP3NAMESLIST. Example: a word stored with media
	 * number 2 and sent with 3 is updated, upcount is 1 and its audio is queued; sent again with 3
	 * it matches nothing, upcount is 0 and no task is added. New words are inserted with no
	 * download queued here.
	 */
	public static boolean updateWords(Context context, Set<WordDTO> set,Long unitid){
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		int rownum = 0;
		Iterator<WordDTO> itr = set.iterator();
		while(itr.hasNext()){
			WordDTO word = itr.next();
			Cursor cursor = db.query("word", new String[] {"wordid"}, 
					"wordid = ?", new String[]{word.getWordid().toString()}, null, null, null);
			
			rownum = cursor.getCount();
			cursor.close();
			
			ContentValues cv = new ContentValues();
			cv.put("wordid", word.getWordid());
			cv.put("unitid", unitid);
			cv.put("word", word.getWord());
			cv.put("wordKana", word.getWordKana());
			cv.put("wordMean", word.getWordMean());
			cv.put("sentence", word.getSentence());
			cv.put("sentenceMean", word.getSentenceMean());
			cv.put("wordLevel", word.getWordLevel());
			cv.put("wordMediaNo", word.getWordMediaNo());
			cv.put("redKey", word.getRedKey());
			cv.put("meanRedKey", word.getMeanRedKey());
			if (rownum > 0){
				// The media-number inequality makes the update double as a change test; upcount
				// holds the number of rows that really changed.
				int upcount = db.update("word", cv, 
						"wordid = ? AND wordMediaNo != ? ", new String[]{word.getWordid().toString(), word.getWordMediaNo().toString()});
				if (upcount > 0){
					// Fills the shared language from the current course the first time it is
					// empty, so Common.currentCourse must be set by then.
					if ("".equals(Common.studyinglanguage)){
						Common.studyinglanguage = Common.currentCourse.getLanguage();
					}
					for(String type : Common.MP3NAMESLIST.get(0)){
						// Example: language L, wordid 12, unitid 7 and name x.mp3 give source
						// /L/word/12/x and destination 7/12x.mp3; the source path drops the
						// extension and the destination keeps it under the unit folder.
						String src = "/"+Common.studyinglanguage+"/word/"+word.getWordid()+"/"+type.replace(".mp3", "");
						String dst = unitid+"/"+word.getWordid()+type;
						Log.i(tag, "add mp3 task "+src);
						Common.addMp3Task(context, src, dst);
					}
				}
			}else{
				db.insert("word", null, cv);
			}
		}		
		db.close();
		return true;
	}

	/**
	 * 
	 * [0.CourseID, 1.CoursName, 2.UnitId, 3.UnitName, 4.Language]
	 */
	public static List<String> isStudying(Context context){
		
		// Joins courseunit to course for units flagged currentunit = 1, the flag
		// updateCourseUnit(Context, String) sets on one unit id and clears on all others. Five
		// strings are appended per matching row in the order of the javadoc, so no match gives an
		// empty list and callers read indexes 0 to 4.
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);

		Cursor cursor = db.query("courseunit,course", new String[] {"courseunit.unitid,courseunit.courseid,courseunit.unitname,course.coursename,course.language"}, 
				"courseunit.currentunit = ? and course.courseid = courseunit.courseid ", new String [] {"1"}, null, null, null);
		List<String> list = new ArrayList<String>();
		while(cursor.moveToNext()){
			list.add(cursor.getString(cursor.getColumnIndex("courseid")));
			list.add(cursor.getString(cursor.getColumnIndex("coursename")));
			list.add(cursor.getString(cursor.getColumnIndex("unitid")));
			list.add(cursor.getString(cursor.getColumnIndex("unitname")));
			list.add(cursor.getString(cursor.getColumnIndex("language")));
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * True when any course row has this id, whatever its other columns hold.
	 */
	public static boolean isLocalCourse(Context context,Long courseid){
		boolean isLocalCourse = false;
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);

		Cursor cursor = db.query("course", new String[] {"courseid"}, 
				"courseid = ?", new String [] {courseid.toString()}, null, null, null);
		if (cursor.getCount() > 0){
			isLocalCourse = true;
		}
		cursor.close();
		db.close();
		return isLocalCourse;
	}
	
	/**
	 * A unit counts as local only once its status is 3 or more, as set through registerUnit; rows
	 * created with status 0 by registerCourse or updateCourseUnit do not count.
	 */
	public static boolean isLocalUnit(Context context,Long unitid){
		boolean isLocalUnit = false;
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);

		Cursor cursor = db.query("courseunit", new String[] {"unitid"}, 
				"unitid = ? and status >= 3 ", new String [] {unitid.toString()}, null, null, null);
		if (cursor.getCount() > 0){
			isLocalUnit = true;
		}
		cursor.close();
		db.close();
		return isLocalUnit;
	}
	
	/**
	 * Returns null when no row matches; if several match, the first row read is used.
	 */
	public static Course getCourse(Context context,String courseid){
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);

		Cursor cursor = db.query("course", new String[] {"courseid,coursename,language,wordcount,isstudying,description"}, 
				"courseid=?", new String[] {courseid}, null, null, null);
		Course course = null;
		if(cursor.moveToNext()){
			course = new Course();
			course.setCourseid(cursor.getString(cursor.getColumnIndex("courseid")));
			course.setCoursename(cursor.getString(cursor.getColumnIndex("coursename")));
			course.setLanguage(cursor.getString(cursor.getColumnIndex("language")));
			course.setWordcount(cursor.getInt(cursor.getColumnIndex("wordcount")));
			course.setIsstudying(cursor.getInt(cursor.getColumnIndex("isstudying")));
			course.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		}
		cursor.close();
		db.close();
		return course;
	}

	/**
	 * Maps every course row to a CourseDTO. publishtime is read back in the same yyyy-MM-dd
	 * HH:mm:ss form that registerCourse and updateCourse write; a null value, or one that fails to
	 * parse such as an empty string, leaves the published time null, and a parse failure is
	 * logged.
	 */
	public static List<CourseDTO> getLocalCourse(Context context)
	{
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		Cursor cursor = db.query("course", new String[] {"courseid,coursename,language,motherlanguage,wordcount,rate,downloadtimes,publishtime,status,level,description"}, 
				null, null, null, null, null);
		List<CourseDTO> list = new ArrayList<CourseDTO>();
		while(cursor.moveToNext()){
			CourseDTO lc = new CourseDTO();
			lc.setCourseid(Long.valueOf(cursor.getString(cursor.getColumnIndex("courseid"))));
			lc.setCourseName(cursor.getString(cursor.getColumnIndex("coursename")));
			lc.setLanguage(cursor.getString(cursor.getColumnIndex("language")));
			lc.setMotherLanguage(cursor.getString(cursor.getColumnIndex("motherlanguage")));
			lc.setWordCount(cursor.getInt(cursor.getColumnIndex("wordcount")));
			lc.setRate(cursor.getFloat(cursor.getColumnIndex("rate")));
			lc.setDownloads(cursor.getInt(cursor.getColumnIndex("downloadtimes")));
			
			String dateString = cursor.getString(cursor.getColumnIndex("publishtime"));
			if(dateString!=null){
				try
				{
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date d = format.parse(dateString);
					lc.setPublishedTime(d);
				}
				catch (Exception e) {
					Log.e(tag, e.getMessage());
					lc.setPublishedTime(null);
				}
			}else{
				lc.setPublishedTime(null);
			}
			
			lc.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			lc.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
			lc.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			list.add(lc);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Lists the units of one course in the order SQLite returns them, with the same publish time
	 * handling as getLocalCourse. Local progress columns such as currentunit and the times_
	 * counters are not read.
	 */
	public static List<CourseUnitDTO> getLocalUnit(Context context,Long courseid)
	{
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		Cursor cursor = db.query("courseunit", new String[] {"unitid,courseid,unitno,unitname,wordcount,rate,downloadtimes,publishtime,status,description"}, 
				"courseid = ?", new String[]{courseid.toString()}, null, null, null);
		List<CourseUnitDTO> list = new ArrayList<CourseUnitDTO>();
		while(cursor.moveToNext()){
			CourseUnitDTO lc = new CourseUnitDTO();
			lc.setUnitid(Long.valueOf(cursor.getString(cursor.getColumnIndex("unitid"))));
			lc.setCourseid(Long.valueOf(cursor.getString(cursor.getColumnIndex("courseid"))));
			lc.setUnitNo(Integer.valueOf((cursor.getString(cursor.getColumnIndex("unitno")))));
			lc.setUnitName(cursor.getString(cursor.getColumnIndex("unitname")));
			lc.setWordCount(cursor.getInt(cursor.getColumnIndex("wordcount")));
			lc.setRate(cursor.getFloat(cursor.getColumnIndex("rate")));
			lc.setDownloads(cursor.getInt(cursor.getColumnIndex("downloadtimes")));
			
			String dateString = cursor.getString(cursor.getColumnIndex("publishtime"));
			if(dateString!=null){
				try
				{
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date d = format.parse(dateString);
					lc.setPublishedTime(d);
				}
				catch (Exception e) {
					Log.e(tag, e.getMessage());
					lc.setPublishedTime(null);
				}
			}else{
				lc.setPublishedTime(null);
			}
			
			lc.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			lc.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			list.add(lc);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * Returns a PlayResult with its defaults when unitid is blank, null or unknown; otherwise
	 * copies the unit's counters, and getWords receives the unit's wordcount. Because equals on
	 * null is false, a null id still reaches the second test.
	 */
	public static PlayResult getPlayResult(Context context, String unitid){
		PlayResult pl = new PlayResult();
		if("".equals(unitid) || unitid==null){
			Log.e(tag, "getPlayResult - unitid is null or blank");
			return pl;
		}
		
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		
		Cursor cursor = db.query("courseunit", new String[] {
				"unitid,wordcount,times_good,times_verygood" +
				",times_great,times_excellent,times_perfect,times_oho" +
				",times_time10,times_time9,times_time8,times_time7" +
				",times_time6,times_time5,times_time4 "}, 
				"unitid = ?", new String[]{unitid.toString()}, null, null, null);

		// With more than one matching row, the last row read wins.
		while(cursor.moveToNext()){
			pl.good=cursor.getInt(cursor.getColumnIndex("times_good"));
			pl.veryGood=cursor.getInt(cursor.getColumnIndex("times_verygood"));
			pl.great=cursor.getInt(cursor.getColumnIndex("times_great"));
			pl.excellent=cursor.getInt(cursor.getColumnIndex("times_excellent"));
			pl.perfect=cursor.getInt(cursor.getColumnIndex("times_perfect"));
			pl.oho=cursor.getInt(cursor.getColumnIndex("times_oho"));
			pl.time10=cursor.getInt(cursor.getColumnIndex("times_time10"));
			pl.time9=cursor.getInt(cursor.getColumnIndex("times_time9"));
			pl.time8=cursor.getInt(cursor.getColumnIndex("times_time8"));
			pl.time7=cursor.getInt(cursor.getColumnIndex("times_time7"));
			pl.time6=cursor.getInt(cursor.getColumnIndex("times_time6"));
			pl.time5=cursor.getInt(cursor.getColumnIndex("times_time5"));
			pl.time4=cursor.getInt(cursor.getColumnIndex("times_time4"));
			pl.getWords=cursor.getInt(cursor.getColumnIndex("wordcount"));
		}
		cursor.close();
		db.close();
		return pl;
	}
	
	/**
	 * Writes the score to rate and every counter back to the unit row, and returns true only when
	 * exactly one row changed, so an unknown unitid gives false. updateCourseUnit(Context,
	 * CourseDTO) does not rewrite rate or these counters on existing units, so they survive a
	 * course refresh.
	 */
	public static boolean updatePlayResults(Context context, PlayResult pl,String unitid){
		boolean result = false;
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		
		ContentValues cv = new ContentValues();
		cv.put("rate", pl.getScore());
		cv.put("times_good", pl.good);
		cv.put("times_verygood", pl.veryGood);
		cv.put("times_great", pl.great);
		cv.put("times_excellent", pl.excellent);
		cv.put("times_perfect", pl.perfect);
		cv.put("times_oho", pl.oho);
		cv.put("times_time10", pl.time10);
		cv.put("times_time9", pl.time9);
		cv.put("times_time8", pl.time8);
		cv.put("times_time7", pl.time7);
		cv.put("times_time6", pl.time6);
		cv.put("times_time5", pl.time5);
		cv.put("times_time4", pl.time4);
		
		int rawcount = db.update("courseunit", cv, "unitid = ?", new String[] {unitid});
		if (rawcount == 1)
			result = true;

		db.close();
		return result;
	}
	

	/**
	 * Returns null for an empty unitid and a list otherwise. The left join keeps words with no
	 * status row yet, whose learntimes is NULL, next to words learned fewer than 4 times. SQLite
	 * sorts NULL lowest, so descending learntimes puts partly learned words first and words never
	 * seen last, each group by ascending level. Example: learntimes 3, 1 and NULL come back in
	 * that order.
	 */
	public static List<Word> getWordAll(Context context, String unitid){
		List<Word> list = null;
		if (!"".equals(unitid)){
			SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
	
			list = new ArrayList<Word>();
			Cursor cursor = 
					db.rawQuery("SELECT word.wordid as wordid ,unitid,word,wordKana,wordMean,sentence,sentenceMean," +
							"wordLevel,wordMediaNo,redKey " +
							",meanRedKey,learntimes,clicktimes,unitid, errortimes " +
							"FROM word " +
							"LEFT OUTER JOIN status " +
							"ON word.wordid = status.wordid " +
							"WHERE unitid = ? " +
							"AND (learntimes < 4 OR learntimes is NULL) ORDER BY learntimes DESC,wordlevel ASC", 
							new String[]{unitid});
			while(cursor.moveToNext()){
				Word word = new Word();
				word.id=cursor.getString(cursor.getColumnIndex("wordid"));
				word.word=cursor.getString(cursor.getColumnIndex("word"));
				word.wordkana=cursor.getString(cursor.getColumnIndex("wordKana"));
				word.wordMean=cursor.getString(cursor.getColumnIndex("wordMean"));
				word.sentence=cursor.getString(cursor.getColumnIndex("sentence"));
				word.sentenceMean=cursor.getString(cursor.getColumnIndex("sentenceMean"));
				word.wordlevel=cursor.getString(cursor.getColumnIndex("wordLevel"));
				// sentencelevel is filled from the wordMediaNo column.
				word.sentencelevel=cursor.getString(cursor.getColumnIndex("wordMediaNo"));
				word.japanessredkey=cursor.getString(cursor.getColumnIndex("redKey"));
				word.chinessredkey=cursor.getString(cursor.getColumnIndex("meanRedKey"));
				word.learntimes=cursor.getInt(cursor.getColumnIndex("learntimes"));
				word.clicktimes=cursor.getInt(cursor.getColumnIndex("clicktimes"));
				word.unitid=cursor.getString(cursor.getColumnIndex("unitid"));
				word.errortimes=cursor.getInt(cursor.getColumnIndex("errortimes"));
				
				list.add(word);
			}
			cursor.close();
			db.close();
		}
		return list;
	}
	
	/**
	 * Picks up to 30 words from any unit of the course whose error count exceeds clicktimes times
	 * Common.review_scale, ranked by that error-to-click ratio, highest first. The scale is joined
	 * into the SQL text while courseid is bound. Example with a scale of 2: 5 errors in 2 clicks
	 * passes because 5 > 4, while 3 errors in 2 clicks does not. Words with no status row have
	 * NULL counts, fail the comparison and are left out.
	 */
	public static List<Word> getReviewWord(Context context,String courseid){
		// Unlike getWordAll, an empty courseid gives an empty list, not null.
		List<Word> list = new ArrayList<Word>();
		if (!"".equals(courseid)){
			Log.e(tag, "courseid= "+courseid);
			SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
			
			Cursor cursor = 
					db.rawQuery("SELECT word.wordid as wordid ,word,wordKana,wordMean,sentence,sentenceMean," +
							"wordLevel,wordMediaNo,redKey " +
							",meanRedKey,learntimes,clicktimes,word.unitid as unitid,errortimes " +
							"FROM courseunit, word " +
							"LEFT OUTER JOIN status " +
							"ON word.wordid = status.wordid " +
							"WHERE courseunit.unitid = word.unitid AND courseunit.courseid = ? " +
							"AND (errortimes > (clicktimes *"+Common.review_scale+") ) "+
							"ORDER BY errortimes*"+Common.review_scale+"/clicktimes DESC,wordlevel ASC limit 0,30", 
							new String[]{courseid});
			while(cursor.moveToNext()){
				Word word = new Word();
				word.id=cursor.getString(cursor.getColumnIndex("wordid"));
				word.word=cursor.getString(cursor.getColumnIndex("word"));
				word.wordkana=cursor.getString(cursor.getColumnIndex("wordKana"));
				word.wordMean=cursor.getString(cursor.getColumnIndex("wordMean"));
				word.sentence=cursor.getString(cursor.getColumnIndex("sentence"));
				word.sentenceMean=cursor.getString(cursor.getColumnIndex("sentenceMean"));
				word.wordlevel=cursor.getString(cursor.getColumnIndex("wordLevel"));
				word.sentencelevel=cursor.getString(cursor.getColumnIndex("wordMediaNo"));
				word.japanessredkey=cursor.getString(cursor.getColumnIndex("redKey"));
				word.chinessredkey=cursor.getString(cursor.getColumnIndex("meanRedKey"));
				word.learntimes=cursor.getInt(cursor.getColumnIndex("learntimes"));
				word.clicktimes=cursor.getInt(cursor.getColumnIndex("clicktimes"));
				word.unitid=cursor.getString(cursor.getColumnIndex("unitid"));
				word.errortimes=cursor.getInt(cursor.getColumnIndex("errortimes"));
				
				list.add(word);
			}
			cursor.close();
			db.close();
		}
		return list;
	}
	
	/**
	 * Deletes each listed word from the word table by id; status rows for those words are not
	 * touched.
	 */
	public static void removeWord(Context context,List<Word> list){
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		for (int j=0;j<list.size();j++){
			db.delete("word", "wordid = ?", new String[]{list.get(j).id});
		}
		db.close();
	}
	
	/**
	 * Inserts a Course row with six columns only and logs each value; registerCourse writes the
	 * full DTO form.
	 */
	@Deprecated
	public static void insertCourse(Context context,Course course){
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		ContentValues cv = new ContentValues();
		cv.put("courseid", course.getCourseid());Log.d(tag, "courseid:"+course.getCourseid());
		cv.put("coursename", course.getCoursename());Log.d(tag, "coursename:"+course.getCoursename());
		cv.put("language", course.getLanguage());Log.d(tag, "language:"+course.getLanguage());
		cv.put("wordcount", course.getWordcount());Log.d(tag, "wordcount:"+course.getWordcount());
		cv.put("isstudying", course.getIsstudying());Log.d(tag, "isstudying:"+course.getIsstudying());
		cv.put("description", course.getDescription());Log.d(tag, "description:"+course.getDescription());

		db.insert("course", null, cv);
		db.close();
	}
	
	/**
	 * Inserts the course row and then one courseunit row per unit in the DTO, all on the same
	 * handle. Each unit starts with status 0 and currentunit 0, so it is neither local for
	 * isLocalUnit nor the current unit until registerUnit and updateCourseUnit(Context, String)
	 * change it. Nothing checks for an existing course first.
	 */
	public static void registerCourse(Context context,CourseDTO course){
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		ContentValues cv = new ContentValues();
		cv.put("courseid", course.getCourseid());
		cv.put("coursename", course.getCourseName());
		cv.put("language", course.getLanguage());
		cv.put("motherlanguage", course.getMotherLanguage());
		cv.put("wordcount", course.getWordCount());
		cv.put("rate",course.getRate() );
		cv.put("downloadtimes",course.getDownloads());
		if(course.getPublishedTime()!=null){
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			cv.put("publishtime",format.format(course.getPublishedTime()));
		}
		
		// Runs after the published time, so when both dates are set the last-update time is the
		// one stored in publishtime.
		if(course.getLastupdateTime()!=null){
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			cv.put("publishtime",format.format(course.getLastupdateTime()));
		}
		
		cv.put("status", course.getStatus());
		cv.put("level", course.getLevel());
		cv.put("description", course.getDescription());

		db.insert("course", null, cv);
		
		for(int i=0;i<course.getCourseUnits().size();i++){
			CourseUnitDTO unit = course.getCourseUnits().get(i);
			ContentValues cvunit = new ContentValues();
			cvunit.put("unitid", unit.getUnitid());
			cvunit.put("courseid", unit.getCourseid());
			cvunit.put("unitno", unit.getUnitNo());
			cvunit.put("unitname", unit.getUnitName());
			cvunit.put("wordcount", unit.getWordCount());
			cvunit.put("rate",unit.getRate() );
			cvunit.put("downloadtimes",unit.getDownloads());
			if(unit.getPublishedTime()!=null){
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				cvunit.put("publishtime",format.format(unit.getPublishedTime()));
			}
			cvunit.put("currentunit",0);
			cvunit.put("description", unit.getDescription());
			cvunit.put("status",0 );
			
			db.insert("courseunit", null, cvunit);
		}
		
		db.close();
	}
	
	/**
	 * Rewrites the course only when its stored publishtime differs from the incoming one, so
	 * publish time serves as a change marker; a null incoming time is compared and stored as an
	 * empty string. status and courseid are not part of the update, and the changed row count is
	 * only logged.
	 */
	public static void updateCourse(Context context,CourseDTO course){
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		ContentValues cv = new ContentValues();
		cv.put("coursename", course.getCourseName());
		cv.put("language", course.getLanguage());
		cv.put("motherlanguage", course.getMotherLanguage());
		cv.put("wordcount", course.getWordCount());
		cv.put("rate",course.getRate() );
		cv.put("downloadtimes",course.getDownloads());
		String publishtime = "";
		if(course.getPublishedTime()!=null){
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			publishtime = format.format(course.getPublishedTime());
		}
		cv.put("publishtime",publishtime);
		cv.put("level", course.getLevel());
		cv.put("description", course.getDescription());

		int updaterows = db.update("course", cv,"courseid = ? AND publishtime != ? " , new String[]{String.valueOf(course.getCourseid()),publishtime});
		Log.d(tag, "Update to "+course.getCourseName()+" is :"+updaterows);
		db.close();
	}
	
	/**
	 * For each unit in the DTO, counts existing rows by unitid and inserts a fresh unit with
	 * status 0 and currentunit 0 when there are none. An existing unit gets its descriptive
	 * columns rewritten only if the publish time differs, leaving courseid, rate, status,
	 * currentunit and the play counters as they were.
	 */
	public static void updateCourseUnit(Context context,CourseDTO course){
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
				
		for(int i=0;i<course.getCourseUnits().size();i++){
			CourseUnitDTO unit = course.getCourseUnits().get(i);
			int count = 0;
			Cursor cursor = db.query("courseunit", new String[]{"count(*) as count"},
					"unitid = ?",
					new String[]{String.valueOf(unit.getUnitid())}, null, null, null);
			while (cursor.moveToNext()) 
				count = cursor.getInt(cursor.getColumnIndex("count"));
			cursor.close();
			
			ContentValues cvunit = new ContentValues();
			if(count==0){
				cvunit.put("unitid", unit.getUnitid());
				cvunit.put("courseid", unit.getCourseid());
				cvunit.put("unitno", unit.getUnitNo());
				cvunit.put("unitname", unit.getUnitName());
				cvunit.put("wordcount", unit.getWordCount());
				cvunit.put("rate",unit.getRate() );
				cvunit.put("downloadtimes",unit.getDownloads());
				if(unit.getPublishedTime()!=null){
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					cvunit.put("publishtime",format.format(unit.getPublishedTime()));
				}
				cvunit.put("currentunit",0);
				cvunit.put("description", unit.getDescription());
				cvunit.put("status",0 );
				db.insert("courseunit", null, cvunit);
			}else{
				cvunit.put("unitno", unit.getUnitNo());
				cvunit.put("unitname", unit.getUnitName());
				cvunit.put("wordcount", unit.getWordCount());
				cvunit.put("downloadtimes",unit.getDownloads());
				cvunit.put("description", unit.getDescription());
				// With no incoming publish time the column is not written, and the filter compares
				// against an empty string instead.
				String publishtime = "";
				if(unit.getPublishedTime()!=null){
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					publishtime = format.format(unit.getPublishedTime());
					cvunit.put("publishtime",publishtime);
				}
				
				int updaterows = db.update("courseunit", cvunit, "unitid = ? AND publishtime != ? ", new String[]{String.valueOf(unit.getUnitid()),publishtime});
				
				Log.d(tag, "Update to "+unit.getUnitid()+" is :"+updaterows + " publishtime = "+publishtime);
			}
			
		}
		
		db.close();
	}
	
	/**
	 * Sets the status of one unit; isLocalUnit accepts 3 or more and getNextUnit looks for exactly
	 * 3.
	 */
	public static void registerUnit(Context context,Long unitid,int status){
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		db.update("courseunit", cv,"unitid = ?" , new String[]{unitid.toString()});
		db.close();
	}
	
	/**
	 * Returns -1 when the unit is unknown; otherwise the status of the last matching row.
	 */
	public static int getUnitStatus(Context context,Long unitid){
		int status =-1;
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		Cursor cursor = db.query("courseunit", new String[]{"status"},
				"unitid = ?", new String [] {unitid.toString()}, null, null, null); 
		while (cursor.moveToNext()) 
			status=cursor.getInt(cursor.getColumnIndex("status"));
		cursor.close();
		db.close();
		return status;
	}
	
	/**
	 * Looks up the unit's course and number, then the unit numbered one higher in the same course
	 * whose status is exactly 3. Example: unit number 5 of a course leads to a search for number
	 * 6; if that unit is missing or has another status, the empty string is returned.
	 */
	public static String getNextUnit(Context context,String unitid){
		String nextunitid = ""; 
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		Cursor cursor = db.query("courseunit", new String[]{"courseid,unitno"},
				"unitid = ?", new String [] {unitid.toString()}, null, null, null);
		if (cursor.getCount() > 0){
            cursor.moveToNext();	
            final String courseid=cursor.getString(cursor.getColumnIndex("courseid"));
            int unitno=cursor.getInt(cursor.getColumnIndex("unitno"))+1;
            
            Cursor cursor2 = db.query("courseunit", new String[]{"unitid"},
            		"courseid = ? and unitno = ? and status = 3 ", new String[]{courseid, String.valueOf(unitno)}, null, null, null);
            if (cursor2.getCount() > 0){
            	cursor2.moveToNext();
            	nextunitid =cursor2.getString(cursor2.getColumnIndex("unitid"));
            }
            cursor2.close();
		}		
		cursor.close();
		db.close();
		return nextunitid;
	}
	
	/**
	 * Counts word rows with the unit id; count(*) always yields one row, so an unknown unit gives
	 * 0.
	 */
	public static int getUnitWordCount(Context context,String unitid){
		String tag = "getUnitWordCount";
		int count = 0;
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		Cursor cursor = db.query("word", new String[] {"count(*) as count"}, 
				"unitid = ?", new String [] {unitid}, null, null, null);
		while (cursor.moveToNext()) 
			count = cursor.getInt(cursor.getColumnIndex("count"));
		cursor.close();
		db.close();
		Log.d(tag, unitid+" has words :"+count);
		return count;
	}
	
	/**
	 * Sums learntimes over the unit's words that have a status row and divides by 4 with integer
	 * division, turning total passes into whole words. Example: learntimes 4, 4 and 3 sum to 11
	 * and give 2.
	 */
	public static int getUnitStudiedWordCount(Context context,String unitid){
		String tag = "getStudiedWordCount";
		int count = 0;
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		Cursor cursor = db.query("word,status", new String[] {"sum(status.learntimes) as count"}, 
				"word.unitid = ? and word.wordid = status.wordid ", new String [] {unitid}, null, null, null);
		while (cursor.moveToNext()) 
			count = cursor.getInt(cursor.getColumnIndex("count"));
		cursor.close();
		db.close();
		Log.d(tag, "has studied :"+count);
		return (count/4);
	}
	
	/**
	 * Counts the words of every unit in the course, joining word to courseunit and courseunit to
	 * course, so the course row must exist for any word to be counted.
	 */
	public static int getCourseWordCount(Context context,String courseid){
		String tag = "getUnitWordCount";
		int count = 0;
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		Cursor cursor = db.query("word,course,courseunit", new String[] {"count(*) as count"}, 
				"course.courseid = ? and courseunit.courseid= course.courseid and courseunit.unitid = word.unitid", new String[] {courseid}, null, null, null);
		while (cursor.moveToNext()) 
			count = cursor.getInt(cursor.getColumnIndex("count"));
		cursor.close();
		db.close();
		Log.d(tag, courseid+" has words :"+count);
		return count;
	}
	
	/**
	 * Counts status rows with learntimes of 4 or more across all units, so rows moved to 5 by
	 * removeStatus still count.
	 */
	public static int getProgressCount(Context context){
		String tag = "getProgressCount";
		int count = 0;
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		Cursor cursor = db.query("status", new String[] {"count(*) as count"}, 
				"learntimes >= 4", null, null, null, null);
		while (cursor.moveToNext()) 
			count = cursor.getInt(cursor.getColumnIndex("count"));
		cursor.close();
		db.close();
		Log.d(tag, " getProgressCount words :"+count);
		return count;
	}
	
	/**
	 * Groups status rows with learntimes of 4 or more by the date part of learnmoment and fills
	 * two series: dayvalue holds each day's count and value the running total. The same date array
	 * is added to dates twice so both series share it, and values receives the totals, then the
	 * daily counts. The returned array holds the largest total at index 0 and the largest single
	 * day at index 1. Example: daily counts 3, 5 and 2 give totals 3, 8 and 10 and a result of
	 * {10, 5}.
	 */
	public static double[] getProgress(Context context,List<java.util.Date[]> dates,List<double[]> values){
		String tag = "getProgress";
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		Cursor cursor = db.query("status", new String[] {"date(learnmoment) as everyday, count(*) as count"}, 
				"learntimes >= 4", null, "date(learnmoment)", null, null);
		int count = cursor.getCount();
		// Arrays are sized from the group count before reading, so num stays within their length.
		java.util.Date[] date = new java.util.Date[count];
		double[] value = new double[count];
		double[] dayvalue = new double[count];
		int num = 0;
		double[] max =new double[2];
		max[0]=0;
		max[1]=0;
		double total = 0;
		while (cursor.moveToNext()) {
			dayvalue[num] = cursor.getInt(cursor.getColumnIndex("count"));
			value[num] = dayvalue[num]+total;
			total=value[num];
			if (max[0] < value[num]) max[0] = value[num];
			if (max[1] < dayvalue[num]) max[1] = dayvalue[num];
			String dateString = cursor.getString(cursor.getColumnIndex("everyday"));
			try
			{
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				java.util.Date d = format.parse(dateString);
				date[num] = d;
			}
			catch (Exception e) {
				Log.e(tag, e.getMessage());
				// A date that fails to parse leaves a null slot while that day's counts are kept.
				date[num] = null;
			}
			num++;
		}
		dates.add(date);
		dates.add(date);
		values.add(value);
		values.add(dayvalue);
		cursor.close();
		db.close();
		Log.d(tag, " getProgress :"+max);
		return max;
	}
	
	/**
	 * Course-wide form of getUnitStudiedWordCount: sums learntimes over all status rows for words
	 * in the course's units and divides by 4 with integer division.
	 */
	public static int getCourseStudiedWordCount(Context context,String courseid){
		String tag = "getStudiedWordCount";
		int count = 0;
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		Cursor cursor = db.query("word,status,course,courseunit", new String[] {"sum(status.learntimes) as count"}, 
				"word.unitid = courseunit.unitid and word.wordid = status.wordid and course.courseid = courseunit.courseid and course.courseid = ? ", new String [] {courseid}, null, null, null);
		while (cursor.moveToNext()) 
			count = cursor.getInt(cursor.getColumnIndex("count"));
		cursor.close();
		db.close();
		Log.d(tag, "has studied :"+count);
		return (count/4);
	}
	
	/**
	 * Marks the given unit as current and clears the flag on every other unit in all courses,
	 * which is what isStudying reads. The second statement excludes the chosen id, so it does not
	 * undo the first. An unknown id leaves no unit current.
	 */
	public static void updateCourseUnit(Context context,String unitid){
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		ContentValues cv = new ContentValues();
		cv.put("currentunit",1 );
		db.update("courseunit", cv, "unitid = ?" , new String[]{unitid});
		
		ContentValues cv1 = new ContentValues();
		cv1.put("currentunit",0 );
		db.update("courseunit", cv1, "unitid != ?" , new String[]{unitid});
		db.close();
	}

	/**
	 * Deletes only the course row; its courseunit, word and status rows remain in their tables.
	 */
	public static void removeCourse(Context context,String courseid){
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		db.delete("course", "courseid = ?", new String[]{courseid});
		db.close();
	}
	
	/**
	 * Moves every status row from learntimes 4 to 5 in one statement. Such rows then drop out of
	 * checkStatus, checkAllStatus and isReachGoal, which match exactly 4, but still count in
	 * getProgressCount and getProgress, which take 4 or more, and stay out of getWordAll.
	 */
	public static void removeStatus(Context context){
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		ContentValues cv = new ContentValues();
		cv.put("learntimes",5 );
		db.update("status", cv, "learntimes = 4", null);
		db.close();
	}
	
	/**
	 * Sets learntimes to 0 for the status rows of every word in the unit through a correlated
	 * EXISTS, so getWordAll serves those words again; clicktimes, errortimes and uploaded keep
	 * their values.
	 */
	public static void resetStatus(Context context,String unitid){
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		String sql = "update status set learntimes=0 where exists (select 1 from word b where status.wordid = b.wordid and b.unitid=? );";
		db.execSQL(sql, new String[]{unitid});
		db.close();
	}
	
	/**
	 * Upserts one status row per word: a count by wordid picks insert, which starts uploaded at 0,
	 * or update, which drops uploaded from the values so an upload mark already set is kept. A
	 * null list is logged and ignored; an empty list only opens and closes the database.
	 */
	public static void insertStatus(Context context,List<Word> list){
		if(list==null){
			Log.e(tag, "list is null!");
			return;
		}
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		for (int j=0;j<list.size();j++){			
			ContentValues cv = new ContentValues();
			cv.put("wordid", list.get(j).id);
			cv.put("learntimes", list.get(j).learntimes);
			cv.put("learnmoment", list.get(j).learnmoment);
			cv.put("clicktimes", list.get(j).clicktimes);
			cv.put("errortimes", list.get(j).errortimes);
			cv.put("uploaded", 0);
			//update if exists, insert if not exist
			int count = 0;
			Cursor cursor = db.query("status",new String [] {"count(*) as count"}, "wordid = ?", new String [] {list.get(j).id}, null, null, null);
			while (cursor.moveToNext()) 
				count = cursor.getInt(cursor.getColumnIndex("count"));
			if (count == 0){
				db.insert("status", null, cv);
			}else{
				cv.remove("uploaded");
				int num = db.update("status", cv, "wordid = ?", new String[] {list.get(j).id});
				Log.d(tag, "insert result:"+String.valueOf(num));
			}
			cursor.close();
		}
		db.close();
	}
	
	/**
	 * Updates only click and error counts, and only for words that already have a status row; a
	 * word with none gets no row here.
	 */
	public static void updateStatusForReview(Context context,List<Word> list){
		if(list==null){
			Log.e(tag, "list is null!");
			return;
		}
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		for (int j=0;j<list.size();j++){			
			ContentValues cv = new ContentValues();
			cv.put("wordid", list.get(j).id);
			cv.put("clicktimes", list.get(j).clicktimes);
			cv.put("errortimes", list.get(j).errortimes);
			db.update("status", cv, "wordid = ?", new String[] {list.get(j).id});
		}
		db.close();
	}
	
	/**
	 * Sets uploaded to 1 for each word id in the list, which removes those rows from later
	 * checkStatus and checkAllStatus results. A null list is only logged.
	 */
	public static void statusHasUploaded(Context context,List<ProgressDTO> list){
		if(list!=null ){
			SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
			for (int j=0;j<list.size();j++){			
				ContentValues cv = new ContentValues();
				cv.put("uploaded", 1);
				db.update("status", cv, "wordid = ?", new String[] {list.get(j).getWordid().toString()});
			}
			db.close();
		}else{
			Log.e(tag, "list is null!");
		}
	}
	
	/**
	 * Returns the unit's words at exactly learntimes 4 that are not yet uploaded. In each
	 * ProgressDTO the learning times take clicktimes and the learning status takes learntimes. Any
	 * exception while parsing learnmoment leaves the completed time null.
	 */
	public static List<ProgressDTO> checkStatus(Context context,String unitid){
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		List<ProgressDTO> list = new ArrayList<ProgressDTO>();
		Cursor cursor = db.query("status,word", new String[] {"status.wordid", "status.learntimes", "status.learnmoment", "status.clicktimes"}, 
				"learntimes =4 and status.wordid = word.wordid and word.unitid = ? and status.uploaded = 0 ", new String[] {unitid}, null, null, null);
		while (cursor.moveToNext()) {
			ProgressDTO s = new ProgressDTO();
			s.setWordid(cursor.getLong(cursor.getColumnIndex("wordid")));
			s.setLearningTimes(cursor.getInt(cursor.getColumnIndex("clicktimes")));
			s.setLearningStatus(cursor.getInt(cursor.getColumnIndex("learntimes")));
			String dateString = cursor.getString(cursor.getColumnIndex("learnmoment"));
			try
			{
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				java.util.Date d = format.parse(dateString);
				s.setCompletedTime(d);
			}
			catch (Exception e) {
				Log.e(tag, e.getMessage());
				s.setCompletedTime(null);
			}
			list.add(s);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * Same as checkStatus across all units. An empty learnmoment skips the parse and sets the
	 * completed time null, while a null one still goes to the parse and its exception is caught.
	 */
	public static List<ProgressDTO> checkAllStatus(Context context){
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		List<ProgressDTO> list = new ArrayList<ProgressDTO>();
		Cursor cursor = db.query("status,word", new String[] {"status.wordid", "status.learntimes", "status.learnmoment", "status.clicktimes"}, 
				"learntimes =4 and status.wordid = word.wordid and status.uploaded = 0 ", null, null, null, null);
		while (cursor.moveToNext()) {
			ProgressDTO s = new ProgressDTO();
			s.setWordid(cursor.getLong(cursor.getColumnIndex("wordid")));
			s.setLearningTimes(cursor.getInt(cursor.getColumnIndex("clicktimes")));
			s.setLearningStatus(cursor.getInt(cursor.getColumnIndex("learntimes")));
			String dateString = cursor.getString(cursor.getColumnIndex("learnmoment"));
			if(!"".equalsIgnoreCase(dateString)){
				try
				{
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					java.util.Date d = format.parse(dateString);
					s.setCompletedTime(d);
				}
				catch (Exception e) {
					Log.e(tag, e.getMessage());
					s.setCompletedTime(null);
				}
			}else{
				s.setCompletedTime(null);
			}
			
			list.add(s);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * Returns dberror when no handle was opened, the keyvalue of the first version row when there
	 * is one, and an empty string when the table is empty or the query throws; the catch closes
	 * the cursor and the handle itself.
	 */
	public static String getVersion(Context context){
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		Cursor cursor = null;
		if (db == null) return "dberror";
		String version = "";
		try {
			cursor = db.query("version", new String[] {"keyvalue"}, null, null, null, null, null);
			if (cursor.moveToNext())
				version = cursor.getString(cursor.getColumnIndex("keyvalue"));
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) cursor.close();
			db.close();
			version = "";
		}
		return version;
	}
	
	/**
	 * Adds a version row without removing older ones; getVersion reads only the first row, so
	 * updateVersion is the call that replaces the value.
	 */
	public static boolean insertVersion(Context context, String version){
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		ContentValues cv = new ContentValues();
		cv.put("keyvalue", version);
		db.insert("version", null, cv);
		db.close();
		return true;
	}
	
	public static boolean updateVersion(Context context, String version){
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		// Clearing the table first leaves exactly one version row after the insert.
		db.delete("version", null, null);
		
		ContentValues cv = new ContentValues();
		cv.put("keyvalue", version);
		db.insert("version", null, cv);
		db.close();
		return true;
	}
	
	/**
	 * Appends a task row with no duplicate check; existTask tests for a match first.
	 */
	public static boolean insertTask(Context context, Task task){
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		ContentValues cv = new ContentValues();
		cv.put("task", task.getTask());
		cv.put("tasktype", task.getTaskType());
		cv.put("params", task.getParams());
		db.insert("task", null, cv);
		db.close();
		return true;
	}

	/**
	 * Matches on task and tasktype only; params are not compared, so tasks that differ only in
	 * params count as the same.
	 */
	public static boolean existTask(Context context, Task task){
		boolean isExist = false;
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		Cursor cursor = db.query("task", new String[] {"task", "tasktype", "params"}, 
				"task = ? and tasktype = ?", new String[] {task.getTask(), task.getTaskType()}, null, null, null);
		if (cursor.getCount() > 0){
			isExist = true;
		}
		cursor.close();
		db.close();
		return isExist;
	}
	/**
	 * Returns every queued task ordered by tasktype.
	 */
	public static List<Task> getAllTask(Context context){
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		Cursor cursor = db.query("task", new String[] {"task", "tasktype", "params"}, 
				null, null, null, null, "tasktype");
		List<Task> list = new ArrayList<Task>();
	    while (cursor.moveToNext()){
	    	Task task = new Task();
	    	task.setTask(cursor.getString(cursor.getColumnIndex("task")));
	    	task.setTaskType(cursor.getString(cursor.getColumnIndex("tasktype")));
	    	task.setParams(cursor.getString(cursor.getColumnIndex("params")));
	    	list.add(task);
	    }
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Removes every row with this task and type pair and returns true whether or not any matched.
	 */
	public static boolean deleteTask(Context context, String task, String tasktype){
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		db.delete("task", "task = ? and tasktype = ?", new String[]{task, tasktype});
		db.close();
		return true;
	}
	
	/**
	 * Compares the count of words learned yesterday with a fixed goal of 5; rows already moved
	 * from 4 to 5 by removeStatus fall outside the match.
	 */
	public static boolean isReachGoal(Context context){
		int goal = 5; 
		boolean status = false;
		SQLiteDatabase db = DatabaseGetter.openDatabase(context, DATABASE_PATH, DATABASE_FILENAME);
		// learnmoment is local time, so today and yesterday are local days too.
		Cursor cursor = db.rawQuery("select * from status where learntimes = 4 and date(learnmoment) < date('now','localtime') "
				+ "and date(learnmoment) >= date('now','localtime','-1 day');", null);
		// True when five or more status rows learned yesterday match. Only rows at exactly
		// learntimes 4 are counted.
		if (cursor.getCount() >= goal){
			status = true;
			cursor.close();
			db.close();
		}else{
			cursor.close();
			db.close();
		}
		return status;
	}
}
