/*
 * Shows the units of the current course in a grid with per-unit study progress, and lets the user
 * refresh the unit list, review the course's words, or open a unit to study. Tapping a unit that
 * is stored locally loads it and opens it at once. Otherwise the server is asked whether the unit
 * may be downloaded; then the unit's words are saved, its archive is downloaded with resumable
 * progress, registered, unzipped and opened. State is shared through static fields on Common
 * (current course, word lists, study mode, user mail) and through this activity's isDownloading,
 * isPause and dialog fields, which the background tasks read and write from their callbacks.
 */
package com.zaltara.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.zaltara.base.Common;
import com.zaltara.service.SingletonService;
import com.zaltara.service.TaskService;
import com.zaltara.sqlite.DatabaseHelper;
import com.zaltara.util.DataHelper;
import com.zaltara.util.DownloadHelper;
import com.zaltara.util.DownloadStatusEnum;
import com.mobclick.android.MobclickAgent;
import com.cysavik.wordserver.dto.CourseDTO;
import com.cysavik.wordserver.dto.CourseUnitDTO;
import com.cysavik.wordserver.dto.WordDTO;
import com.cysavik.wordserver.service.MatchWordService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UnitSelect extends Activity implements View.OnClickListener {

	private TextView courseName;
	private TextView finished;
	private TextView courseDescription;
	private ProgressBar pgCourse;
	private GridView gridview;
	private Button unitback;
	private Button review;
	private Button listen;
	private Button updateunit;
	String tag = "UnitSelect";
	/**
	 * Set when a unit tap starts a check or download and cleared on every path that ends one, so a
	 * second tap only re-shows the progress dialog instead of starting another task.
	 */
	private boolean isDownloading = false;
	/**
	 * True between onPause and onResume; the tasks check it so they don't dismiss dialogs or show
	 * alerts while the activity is in the background.
	 */
	private boolean isPause = false;
	UnitAdapter unitAdapter;
	private MatchWordService service;
	/**
	 * pgDialog belongs to UpdateUnitAsyn, while progressDialog belongs to DownloadUnitAsyncTask
	 * and is re-shown on repeated unit taps.
	 */
	private ProgressDialog pgDialog = null;
	private ProgressDialog progressDialog=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.CURRENT_ACTIVITY = this;
		// Only one UnitSelect is kept alive: any earlier instance recorded in Common.unitActivity
		// is finished before this one takes its place.
		if (Common.unitActivity != null)
			Common.unitActivity.finish();
		Common.unitActivity = this;
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.unit_select);

		// ads

		if (Common.isUserHasAd && Common.ads_mode == 1) {// admob
			// The banner goes into the layout at index Common.ad_pos, and only when the user has
			// ads; mode 2 adds nothing.
			LinearLayout layout = (LinearLayout) findViewById(R.id.unitlinearlayout);
			AdView adView = new AdView(this, AdSize.BANNER, Common.admobUnitId);
			layout.addView(adView,Common.ad_pos);
			AdRequest request = new AdRequest();
			adView.loadAd(request);
		} else if (Common.isUserHasAd && Common.ads_mode == 2) {

		} else if (Common.isUserHasAd && Common.ads_mode == 3) {// domob
			LinearLayout adLayout = (LinearLayout) findViewById(R.id.unitlinearlayout);
			// 创建一个普通广告视图
			DomobAdView adview = new DomobAdView(this);
			// The publisher id is set globally before the view is added, so it is in place before
			// the view requests ads.
			DomobAdManager.setPublisherId(Common.domob_ads_id);
			// 设置刷新间隔
			adview.setRequestInterval(30);
			// 添加广告视图至布局中
			adLayout.addView(adview,Common.ad_pos,new LinearLayout.LayoutParams(
					// 广告视图宽度
					ViewGroup.LayoutParams.FILL_PARENT,
					// 广告视图高度
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		courseName = (TextView) findViewById(R.id.UnitTitle);
		finished = (TextView) findViewById(R.id.finished);
		courseDescription = (TextView) findViewById(R.id.courseDescription);
		pgCourse = (ProgressBar) findViewById(R.id.pgCourse);
		gridview = (GridView) findViewById(R.id.unitGrid);

		unitback = (Button) findViewById(R.id.unitback);
		unitback.setOnClickListener(this);
		
		review = (Button) findViewById(R.id.review_words);
		listen = (Button) findViewById(R.id.listen_words);
		updateunit = (Button) findViewById(R.id.update_unit_list);

		review.setOnClickListener(this);
		listen.setOnClickListener(this);
		updateunit.setOnClickListener(this);
		
		review.setVisibility(View.VISIBLE);
		listen.setVisibility(View.INVISIBLE);
		updateunit.setVisibility(View.VISIBLE);

		// The adapter is created even when currentCourse is null; getCount then returns 0, so the
		// grid is simply empty.
		unitAdapter = new UnitAdapter(this, Common.currentCourse);
		gridview.setAdapter(unitAdapter);

		if (Common.currentCourse == null) {
			Log.e(tag, "Common.currentCourse = null??? ");
		} else {
			courseName.setText(Common.currentCourse.getCourseName());
			String courseid=Common.currentCourse.getCourseid().toString();
			int max=Common.currentCourse.getWordCount();
			// Progress is counted from the local database, while the maximum comes from the course
			// object; 120 studied of 500 shows "120/500".
			int progress=DatabaseHelper.getCourseStudiedWordCount(getBaseContext(), courseid);
			finished.setText(String.valueOf(progress)+"/"+String.valueOf(max));
			pgCourse.setMax(max);
			pgCourse.setProgress(progress);
			courseDescription.setText(Common.currentCourse.getDescription());
			unitAdapter.update();
		}
	}

	public void onClick(View view) {
		Log.d(tag, "UnitSelect_onClick");
		Context context = view.getContext();
		if (view instanceof Button) {
			Intent intent;
			switch (view.getId()) {
			case R.id.unitback:
				Log.d(tag, "R.id.unitback");
				intent = new Intent();
				intent.setClass(getBaseContext(), CourseSelect.class);
				// CLEAR_TOP removes activities above an existing CourseSelect in the task, and
				// NO_HISTORY keeps CourseSelect off the back stack once the user leaves it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				this.finish();
				break;
			case R.id.review_words:
				Log.d(tag, "R.id.review_words");
				// The study mode is set before the checks, so it stays 1 even when one of the
				// dialogs below is shown instead.
				Common.study_mode=1;
				if (Common.currentCourse == null|| Common.wordAll == null ) {
					Log.d(tag, "Common.currentCourse == null || Common.wordAll == null");
					String title = "提示";
					String message = "没有选择当前课程";
		        	new AlertDialog.Builder(this)
		        	.setTitle(title)
		        	.setMessage(message)
		        	.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {		
	    				public void onClick(DialogInterface dialog, int whichButton) {
	    					Common.reset();
	    				}
	    			}).show();
				} else {
					// loadCourseForReview refills Common.wordAll for this course; a null or empty
					// result means nothing is due, so a congratulation dialog is shown and Common
					// is reset.
					Common.loadCourseForReview(getBaseContext(),String.valueOf( Common.currentCourse.getCourseid()));
					if (Common.wordAll == null || Common.wordAll.size()==0){
						String title=getString(R.string.Congratulation);
						String message=getString(R.string.no_need_review);
			        	new AlertDialog.Builder(this)
			        	.setTitle(title)
			        	.setMessage(message)
			        	.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {		
		    				public void onClick(DialogInterface dialog, int whichButton) {
		    					Common.reset();
		    				}
		    			}).show();
					} else{
						// The review count is stored in Common for the learning screen to read.
						Common.review_word_num=Common.wordAll.size();
						Intent intentLearn=new Intent(this,LearnWordActivity.class);
						intentLearn.putExtra("from", "unit");
						startActivity(intentLearn);
					}
				}
				break;
			case R.id.listen_words:
				Log.d(tag, "R.id.listen_words");
				Toast toast1=Toast.makeText(this, getString(R.string.mp3), Toast.LENGTH_LONG);
				toast1.setGravity(Gravity.CENTER, 0, 0);
				toast1.show();
				break;

			case R.id.update_unit_list:
				// The service is kept in the field; the update task fetches its own instance in
				// the background.
				service = SingletonService.getService(this
						.getApplicationContext().getClassLoader());
				// No task starts while offline; the user only gets the network alert.
				if(!DataHelper.isNetworkAvailable(context)){
					new AlertDialog.Builder(this)
					.setTitle(getString(R.string.netstatus))
					.setMessage(getString(R.string.netfail))
					.setPositiveButton(
							getString(R.string.OK),
							null).show();
				}else{
					if (Common.currentCourse != null) {
						new UpdateUnitAsyn(unitAdapter, context, Common.currentCourse.getCourseid())
							.execute("");
					} else {
						Log.d(tag, "Common.currentCourse == null");
					}
				}
				Log.d(tag, "R.id.updateunit");
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Back is intercepted: a confirmation dialog resets Common and returns to the welcome screen,
	 * and the key is consumed by returning true. All other keys get default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(tag, "onKeyDown: keyCode" + "=" + keyCode);
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setMessage(getString(R.string.backtohomepage)).setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {// 退出按钮的相应
						public void onClick(DialogInterface dialog,
								int whichButton) {
							setResult(40);
							Common.reset();
							Intent intent = new Intent();
							intent.setClass(getBaseContext(), WelcomeActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							UnitSelect.this.finish();
						}
					}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {// 返回提示框检测
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).show();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
		MobclickAgent.onResume(this);
		// Restored on every resume, since another activity may have set Common.CURRENT_ACTIVITY
		// while this one was in the background.
		Common.CURRENT_ACTIVITY = this;
	}

	/**
	 * Fetches the current course with its units from the server. The result is 0 when
	 * Common.updateCourses accepts the new course and 1 otherwise or on any failure. onPostExecute
	 * swaps the adapter's course only on 0 but always refreshes the grid.
	 */
	class UpdateUnitAsyn extends AsyncTask<String, String, Integer> {
		UnitAdapter unitAdapter;
		Context context;
		Long courseid;

		public UpdateUnitAsyn(Long courseid) {
			this.courseid = courseid;
		}
		
		public UpdateUnitAsyn(
				UnitAdapter unitAdapter,
				Context context,
				Long courseid) {
			this.unitAdapter = unitAdapter;
			this.context = context;
			this.courseid = courseid;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// 0 means doInBackground replaced Common.currentCourse, so the adapter is pointed at
			// the new object.
			if (result == 0)
				unitAdapter.setObject(Common.currentCourse);
			unitAdapter.update();
			// The dialog is left alone while paused.
			if (!isPause && pgDialog != null) {
				if (pgDialog.isShowing()) {
					pgDialog.dismiss();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			pgDialog = ProgressDialog.show(context,
					getString(R.string.get_course_unit),
					getString(R.string.isGetting_course_unit), true, false);
			pgDialog.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			Log.d(tag, "onProgressUpdate");
			if (pgDialog != null) {
				if (pgDialog.isShowing()) {
					// Replaces the dialog text with the success or failure message published from
					// doInBackground.
					pgDialog.setMessage(values[0]);
				}
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected Integer doInBackground(String... params) {
			Log.d(tag, "doInBackground");
			int ret = 1;
			MatchWordService service = SingletonService.getService(context
					.getClassLoader());
			try {
				CourseDTO course = service.getCourseWithUnits(courseid);
				Log.d(tag, "course.getCourseUnits().size():"
						+ course.getCourseUnits().size());
				// The new course is stored and its units written to the database only when
				// updateCourses returns true.
				if (Common.updateCourses(Common.courses, course)) {
					Common.currentCourse = course;
					DatabaseHelper.updateCourseUnit(context, Common.currentCourse);
					ret = 0;
				}
				if (pgDialog != null) {
					if (pgDialog.isShowing()) {
						this.publishProgress(getString(R.string.get_unit_success));
					}
				}
				Log.d(tag, "get successfully......");
			} catch (Exception e) {
				e.printStackTrace();
				// On any failure the in-memory course list is reset to the locally stored list.
				Common.courses.clear();
				Common.courses.addAll(Common.localcourselist);
				if (pgDialog != null) {
					if (pgDialog.isShowing()) {
						this.publishProgress(getString(R.string.server_maintain));
					}
				}
				ret = 1;
				Log.e(tag, "get failed......" + e.getMessage());
			} finally{
				try {
					// Runs on both success and failure, keeping the dialog with the published
					// message on screen for about a second before onPostExecute dismisses it.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Log.e(tag, "get failed......" + e.getMessage());
					e.printStackTrace();
				}
			}
			return ret;

		}
	}

	/**
	 * Cached per recycled grid cell. unitid is set only when a cell is first inflated; the click
	 * handlers read the unit from unitName's tag instead, which is reset on every bind.
	 */
	static class ViewHolder {
		Button unitName;
		RatingBar rate;
		ProgressBar pgUnit;
		Long unitid;
	}

	public class UnitAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private CourseDTO mObject;

		public UnitAdapter(Context context, CourseDTO data) {
			mInflater = LayoutInflater.from(context);
			this.mObject = data;
		}

		public void setObject(CourseDTO data) {
			this.mObject = data;
		}

		public int getCount() {
			int count = 0;
			if (mObject != null && mObject.getCourseUnits() != null)
				count = mObject.getCourseUnits().size();
			return count;
		}

		/**
		 * Returns the position, not the unit; callers get units through the tag on each cell's
		 * button.
		 */
		public Object getItem(int position) {
			return position;
		}

		public void update() {
			notifyDataSetChanged();
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Assumes mObject is non-null, which holds whenever getCount is above 0.
			CourseUnitDTO unit = mObject.getCourseUnits()
					.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.unit_name_list, null);
				holder = new ViewHolder();
				holder.unitName = (Button) convertView.findViewById(R.id.unitName);
				holder.unitName.setClickable(false);
				holder.rate = (RatingBar) convertView.findViewById(R.id.unitRating);
				holder.pgUnit = (ProgressBar) convertView.findViewById(R.id.pgUnit);
				holder.unitid = unit.getUnitid();
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
				
			}
			// The local status from the database drives the progress maximum and the name prefix,
			// while the server-side unit.getStatus() of 3 greys the cell out and makes it
			// unclickable.
			int status = DatabaseHelper.getUnitStatus(getBaseContext(),unit.getUnitid());
			if (unit.getStatus() == 3) {
				convertView.setClickable(false);
				holder.unitName.setTextColor(getResources().getColor(R.color.gray));
			} else {
				convertView.setClickable(true);
				holder.unitName.setTextColor(getResources().getColor(R.color.white));
			}
			int max;
			// Once the local status is at least 1, the maximum is the unit's own word count; below
			// that it is counted from the database.
			if(status>=1)
				max=unit.getWordCount();
			else
				max=DatabaseHelper.getUnitWordCount(getBaseContext(), unit.getUnitid().toString());
			int progress=DatabaseHelper.getUnitStudiedWordCount(getBaseContext(), unit.getUnitid().toString());
			holder.pgUnit.setMax(max);
			holder.pgUnit.setProgress(progress);
			// Names are prefixed with "*" until the local status reaches 3, so a unit whose words
			// are saved (status 1) but whose archive is not registered shows "*Unit 5".
			if (status >= 3)
				holder.unitName.setText(unit.getUnitName());
			else
				holder.unitName.setText("*" + unit.getUnitName());

			// The rate is stored in hundredths, so 350 becomes 3.5 stars.
			holder.rate.setRating((float) ((double) unit.getRate() / 100));
			// The listeners are recreated on every bind and read the unit from this tag, so a
			// recycled cell acts on the unit it currently shows.
			holder.unitName.setTag(unit);
			holder.unitName.setLongClickable(true);
			// Long press refetches the words only for units already stored locally, and needs the
			// network. It always returns true, so the tap listener is not triggered as well.
			holder.unitName.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					CourseUnitDTO unit = (CourseUnitDTO) v.getTag();
					final Long unitid = unit.getUnitid();
					final Context context = v.getContext();
					
					if(!DataHelper.isNetworkAvailable(context)){
						new AlertDialog.Builder(UnitSelect.this)
						.setTitle(getString(R.string.netstatus))
						.setMessage(getString(R.string.netfail))
						.setPositiveButton(
								getString(R.string.OK),
								null).show();
					}else{
						if(DatabaseHelper.isLocalUnit(context, unitid)){
							AlertDialog.Builder ab = new AlertDialog.Builder(UnitSelect.this);
							ab.setMessage(getString(R.string.update_words_msg)).setPositiveButton(getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											// 在后台取单词，没取到就告诉用户
											new AsyncTask<Void, Void, Boolean>() {
												@Override
												protected Boolean doInBackground(Void... params) {
													try {
														// Runs off the main thread; a null word set or an
														// exception both count as not updated.
														Set<WordDTO> words=SingletonService.getService(context.getClassLoader()).getWords(unitid);
														if (words!=null)
															return DatabaseHelper.updateWords(context, words, unitid);
													} catch (Exception e) {
														e.printStackTrace();
													}
													return false;
												}

												@Override
												protected void onPostExecute(Boolean updated) {
													// The toast covers both an exception and a false
													// result from updateWords.
													if (!updated)
														Toast.makeText(context, getString(R.string.word_not_local), Toast.LENGTH_SHORT).show();
												}
											}.execute();
										}
									}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
										}
									}).show();
						}
					}
					return true;
				}
			});

			holder.unitName.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(isDownloading){
						if(progressDialog!=null && UnitSelect.this!=null)
							progressDialog.show();
					}else{
						// Set before any work starts; each branch below that ends without starting
						// a download clears it again.
						isDownloading = true;
						CourseUnitDTO unit = (CourseUnitDTO) v.getTag();
						final Long unitid = unit.getUnitid();
						final Context context = v.getContext();
						// A local unit is loaded and opened directly, with no network needed.
						if(DatabaseHelper.isLocalUnit(context, unitid)){
							Common.loadCourse(getBaseContext(), String.valueOf(unitid));
							Intent intentLearn=new Intent(UnitSelect.this,LearnWordActivity.class);
							intentLearn.putExtra("from", "unit");
							Common.study_mode=0;
							isDownloading = false;
							// A unit with no studied words opens RemoveActivity; otherwise
							// LearnWordActivity opens.
							if (DatabaseHelper.getUnitStudiedWordCount(context, String.valueOf(unitid))==0){
								startActivity(new Intent(UnitSelect.this, RemoveActivity.class));
							}else
								startActivity(new Intent(UnitSelect.this, LearnWordActivity.class));
						}else{
							if(!DataHelper.isNetworkAvailable(context)){
								new AlertDialog.Builder(UnitSelect.this)
								.setTitle(getString(R.string.netstatus))
								.setMessage(getString(R.string.netfail))
								.setPositiveButton(
										getString(R.string.OK),
										null).show();
								isDownloading = false;
							}else{
								// 在后台问服务器单元能不能下载
								new AsyncTask<Void, Void, Integer>() {
									@Override
									protected Integer doInBackground(Void... params) {
										service = SingletonService.getService(UnitSelect.this
												.getApplicationContext().getClassLoader());
										// Stays -1 when no service is available, which the UI
										// shows as a connection failure toast.
										int isValidate = -1;
										if (service != null)
											isValidate = service.unitIsAvaliable(unitid, Common.mail);
										return isValidate;
									}

									@Override
									protected void onPostExecute(Integer isValidate) {
										// Only 0 and 2 go on to download. Other codes show an
										// alert built from the unit_unavailable text, with extra
										// reason text appended for 3, and -1 also gets a toast.
										if (isValidate != 0 && isValidate !=2) {
											String message = getString(R.string.unit_unavailable);
											switch (isValidate) {
											case -1:
												Toast toast1 = Toast.makeText(context,"服务器连接失败， 请稍后再试！",Toast.LENGTH_SHORT);
												toast1.setGravity(Gravity.CENTER, 0, 0);
												toast1.show();
												break;
											case 2:
												message = message+ getString(R.string.pre_not_learn);
												break;
											case 3:
												message = message+ getString(R.string.credit_not_enough);
												break;
											default:
												break;
											}
											Log.i(tag, "unit is not avaliable:" + message);
											new AlertDialog.Builder(UnitSelect.this)
											.setTitle(getString(R.string.unit_download))
											.setMessage(message)
											.setPositiveButton(
													getString(R.string.OK),
													null).show();
											isDownloading = false;
										} else {
											// The network is checked again because the server
											// check ran in the background and time has passed.
											if (!DataHelper.isNetworkAvailable(context)) {
												new AlertDialog.Builder(UnitSelect.this)
												.setTitle(getString(R.string.netstatus))
												.setMessage(getString(R.string.netfail))
												.setPositiveButton(
														getString(R.string.OK),
														null).show();
												isDownloading = false;
											}else{
												new DownloadUnitAsyncTask(context,unitid).execute();
											}
										}
									}
								}.execute();
							}
						}
					}
				}
			});
			return convertView;
		}

	}
	
	/**
	 * Makes sure the course is registered and the unit's words are saved, then downloads the unit
	 * archive into a data file, saving the byte offset to an info file so a later attempt can
	 * resume. On completion it registers the unit with the server, then locally, unzips the
	 * archive and opens the unit.
	 */
	public class DownloadUnitAsyncTask extends
			AsyncTask<Long, Integer, DownloadStatusEnum> {

		private static final int BUFFERSIZE = 2048;
		private static final String LOG_TAG = "DOWNLOAD_ASYNC_TASK";
		/**
		 * startPosition is the number of bytes already in the data file and fileLength the
		 * expected total; writeTempFile and readTempFile persist both.
		 */
		private long startPosition = 0;
		private long fileLength = 0;

		/**
		 * The flag is read through synchronized accessors because it may be set from another
		 * thread; the download loop checks it after every chunk.
		 */
		private boolean stop = false;
		/**
		 * Computed in doInBackground so onPostExecute, on the main thread, only reads the result.
		 */
		private boolean registered = false;

		public synchronized boolean isStop() {
			return stop;
		}

		public synchronized void setStop(boolean stop) {
			this.stop = stop;
		}

		private File tempFile;
		private File dataFile;
		private Context context;
		private long unitid;
		private String url;
		private String filepath;
		
		public DownloadUnitAsyncTask(Context context, Long unitid) {
			super();
			this.context = context;
			this.unitid = unitid;
			// For unit 42 the archive path is DATABASE_PATH/42.zip, the offset file is 42.zipinfo
			// and the partial data is 42.zipdata.
			this.filepath=DatabaseHelper.DATABASE_PATH
					+ File.separator + unitid
					+ ".zip";
			// Requires Common.currentCourse to be non-null; its language becomes part of the
			// download path.
			Common.studyinglanguage=Common.currentCourse.getLanguage();
			this.url = "http://www.wordsite.example/dispatch/download/"+ Common.studyinglanguage+"/" + unitid + ".zip";
			tempFile = new File(filepath + "info");
			dataFile = new File(filepath + "data");
		}

		@Override
		protected void onPreExecute() {
			Log.d(LOG_TAG, "onPreExecute");
			super.onPreExecute();
			// A horizontal bar whose maximum is set once Content-Length is known. Being cancelable
			// lets the user dismiss the dialog, but dismissing it does not stop the task.
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle(getString(R.string.unit_download));
			progressDialog.setMessage(getString(R.string.isConnecting));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}

		@Override
		protected DownloadStatusEnum doInBackground(Long... params) {
			int step=DatabaseHelper.getUnitStatus(context, unitid);
			service = SingletonService.getService(this.context.getClassLoader());
			if(service==null){
				return DownloadStatusEnum.EXCEPTION;
			}
			// Status -1 leads to registering the course on the server and then locally, after
			// which the unit status is read again.
			if(step==-1){
					//该用户是第一次学习此课程，自动注册该课程
					if(service.registerCourse(Common.currentCourse.getCourseid(), Common.mail)){
						DatabaseHelper.registerCourse(context,Common.currentCourse);//注册课程
						step=DatabaseHelper.getUnitStatus(context, unitid);
						MobclickAgent.onEvent(context, "course", String.valueOf(Common.currentCourse.getCourseid()));
					}
			}
			// At status 0 the words are fetched and saved and the unit is marked 1, with
			// TaskService stopped before the save and started again after.
			if(step==0){
				try {
					stopService(new Intent(UnitSelect.this, TaskService.class));
					Set<WordDTO> words = service.getWords(unitid);
					// A null reply is saved as an empty set, so the unit is still marked 1.
					if (words == null)
						words = new HashSet<WordDTO>();
					//3.注册词汇
					DatabaseHelper.saveWords(context, words, unitid);
					
					//4.更新单元信息
					DatabaseHelper.registerUnit(context, unitid, 1);
					startService(new Intent(UnitSelect.this, TaskService.class));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			// Read again after the steps above; below 1 means the words were never saved, so no
			// download is attempted.
			int unitStatus=DatabaseHelper.getUnitStatus(context,Long.valueOf(unitid));
			if (unitStatus<1){//单元没有获取到单词；
				return DownloadStatusEnum.NOTWORDS;
			}
			DownloadStatusEnum ds=this.downloadUnit();
			// 在后台注册单元，onPostExecute只用结果
			registered = ds == DownloadStatusEnum.COMPLETED && service.registerCourseUnit(unitid, Common.mail);
			return ds;
		}

		/**
		 * Tries the primary URL first with no Range header. On any other status than 200, an
		 * earlier finished download recorded in the info file is reused if it exists; otherwise
		 * the fallback server is asked for the rest starting at the saved offset.
		 */
		public DownloadStatusEnum downloadUnit() {
			InputStream is = null;
			RandomAccessFile savedFile = null;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(url);// get方式
				HttpResponse response = httpclient.execute(httpget);// 执行
				int responsesCode = response.getStatusLine().getStatusCode();// 结果码
				if (responsesCode != 200) {
					Log.d(tag, "download from wordsite.example is failture!");
					if(tempFile.exists()){
						readTempFile();
						// The data from an earlier run is complete, so it is renamed straight to
						// the zip path and treated as completed.
						if (startPosition >= fileLength && dataFile.exists()) {
							tempFile.delete();
							dataFile.renameTo(new File(filepath));
							return DownloadStatusEnum.COMPLETED;
						}
					}
					// The url field is overwritten, so the later success log shows the fallback
					// address.
					url = "http://" + Common.SERVER_IP + ":9003/dispatch/download/"+ Common.studyinglanguage+"/unit/" + unitid;
					HttpClient httpclient1 = new DefaultHttpClient();
					HttpGet httpget1 = new HttpGet(url);// get方式
					// Resumes from the saved offset: at 4096 bytes it sends "bytes=4096-", and a
					// 206 reply carries only the remainder.
					httpget1.setHeader("Range", "bytes=" + startPosition + "-");
					response = httpclient1.execute(httpget1);// 执行
					responsesCode = response.getStatusLine().getStatusCode();// 结果码
					MobclickAgent.onEvent(context, "downloadsite", "fallback.example");
				}else{
					MobclickAgent.onEvent(context, "downloadsite", "wordsite.example");
				}
				// 404 maps to NOTFOUND, 204 and 500 to FILENOTEXISIT, and any other code except
				// 200 or 206 to EXCEPTION.
				if (responsesCode == 404)
					return DownloadStatusEnum.NOTFOUND;
				if (responsesCode == 204 || responsesCode == 500)
					return DownloadStatusEnum.FILENOTEXISIT;

				if (responsesCode == 200 || responsesCode == 206) {
					Log.d(tag, "download is sucess from :" + url);
					// 200是整个文件，206是从startPosition开始的其余部分
					if (responsesCode == 200)
						startPosition = 0;
					Header contentLength = response
							.getFirstHeader("Content-Length");
					if (contentLength != null) {
						// The total is the resume offset plus the remaining length; resuming at
						// 4096 with Content-Length 6144 gives 10240.
						fileLength = startPosition + Long.valueOf(contentLength.getValue());
						progressDialog.setMax((int) fileLength);
					}
				} else
					return DownloadStatusEnum.EXCEPTION;
				// "rw" keeps the bytes already in the file, and the seek makes new data follow
				// them.
				savedFile = new RandomAccessFile(dataFile, "rw");
				savedFile.seek(startPosition);
				
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					is = entity.getContent();// 获得流
					byte[] buffer = new byte[BUFFERSIZE];
					int len = -1;
					// Each chunk of up to 2048 bytes is written before the offset advances, and
					// stop is checked only after the write, so the saved offset always matches the
					// data on disk.
					while ((len = is.read(buffer, 0, BUFFERSIZE)) > 0) {
						savedFile.write(buffer, 0, len);
						startPosition += len;
						if (isStop()) {
							this.writeTempFile();
							return DownloadStatusEnum.STOPING;
						}
						publishProgress((int) startPosition);
					}
				}
			} catch (IOException e) {
				Log.e(LOG_TAG, e.getMessage());
				return DownloadStatusEnum.EXCEPTION;
			} finally {
				// Any unfinished download, including one cut short by an IOException, saves its
				// offset for the next attempt. Without a Content-Length header fileLength stays 0,
				// so nothing is saved here.
				if (startPosition < fileLength) {
					this.writeTempFile();
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (savedFile != null) {
					try {
						savedFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			MobclickAgent.onEvent(context,"unit", String.valueOf(unitid));
			return DownloadStatusEnum.COMPLETED;
		}

		@Override
		protected void onPostExecute(DownloadStatusEnum result) {
			super.onPostExecute(result);
			if (!isPause && progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			isDownloading = false;
			// Records the final offsets whatever the result; on the registered path the info file
			// is deleted just below.
			this.writeTempFile();
			if (result == DownloadStatusEnum.COMPLETED) {
				if (registered) {
					// The local status is raised to 3 and then 4 only after the server confirmed
					// registration.
					DatabaseHelper.registerUnit(context, unitid, 3);
					DatabaseHelper.registerUnit(context, unitid, 4);//完成token注册步骤；
					if (tempFile.exists()) {
						tempFile.delete();						
						Log.i(LOG_TAG, "delete temp file");
					}
					File file=new File(filepath);
					dataFile.renameTo(file);
					// The archive is unpacked into the DATABASE_PATH/<unitid> directory and the
					// zip then deleted.
					DownloadHelper.unZipFile(filepath,
							file.getParent()+ File.separator + unitid);
					file.delete();
				}
				Log.i("unzip", "success");
				
				isDownloading = false;
				// Opens RemoveActivity only if the database now reports the unit as local;
				// otherwise an error is logged.
				if(DatabaseHelper.isLocalUnit(context, this.unitid)){
					Common.loadCourse(getBaseContext(), String.valueOf(unitid));
					Intent intentLearn=new Intent(UnitSelect.this,RemoveActivity.class);
					intentLearn.putExtra("from", "unit");
					Common.study_mode=0;
					startActivity(intentLearn);
				} else
					Log.e(tag, "is not a local unit:"+ unitid); 
			} else {
				// Maps each failure result to a message; the alert is shown only while the
				// activity is in the foreground.
				String message = "";
				if (result == DownloadStatusEnum.EXCEPTION)
					message = getString(R.string.download_fail);
				else if (result == DownloadStatusEnum.NOTFOUND)
					message = getString(R.string.request_mistake);
				else if (result == DownloadStatusEnum.STOPING)
					message = getString(R.string.download_not_complete);
				else if (result == DownloadStatusEnum.NOTWORDS)
					message = getString(R.string.word_not_local);
				else if (result == DownloadStatusEnum.FILENOTEXISIT)
					message = getString(R.string.file_not_exsit);
				Log.e(LOG_TAG, message);
				if (!isPause) {
					new AlertDialog.Builder(UnitSelect.this)
							.setTitle(getString(R.string.unit_download))
							.setMessage(message)
							.setPositiveButton(getString(R.string.OK), null)
							.show();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] is the byte count written so far, cast to int in downloadUnit.
			progressDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		/**
		 * Writes two longs, 16 bytes in all: startPosition then fileLength, the order readTempFile
		 * expects. Errors are only printed, leaving any earlier file as it was.
		 */
		private void writeTempFile() {
			DataOutputStream output = null;
			try {
				output = new DataOutputStream(new FileOutputStream(
						this.tempFile));
				output.writeLong(this.startPosition);
				output.writeLong(this.fileLength);
				output.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * On any read error the fields keep their previous values, which start at 0, so a resume
		 * then starts from the beginning.
		 */
		public void readTempFile() {
			DataInputStream input = null;
			try {
				input = new DataInputStream(new FileInputStream(this.tempFile));
				this.startPosition = input.readLong();
				this.fileLength = input.readLong();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
