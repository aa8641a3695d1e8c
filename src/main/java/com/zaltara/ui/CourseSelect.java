/*
 * Lists courses from the shared Common.courses list and lets the user filter them by language
 * through a popup menu, refresh the list from a remote word service, and open a course's units.
 * Tapping a row opens UnitSelect at once when DatabaseHelper reports the course as stored locally;
 * otherwise UpdateUnitAsyn first fetches the course with its units. Both background tasks share
 * the activity's pgDialog. They change Common.courses only in onPostExecute, on the UI thread, and
 * then notify CourseAdapter. The adapter shows either Common.courses itself or the filtered copy
 * that its filter last published.
 */
package com.zaltara.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.zaltara.base.Common;
import com.zaltara.service.SingletonService;
import com.zaltara.sqlite.DatabaseHelper;
import com.zaltara.util.DataHelper;
import com.zaltara.view.OpMenu;
import com.mobclick.android.MobclickAgent;
import com.cysavik.wordserver.dto.CourseDTO;
import com.cysavik.wordserver.dto.CourseUnitDTO;
import com.cysavik.wordserver.service.MatchWordService;

import java.util.ArrayList;
import java.util.List;

/**
 * onCreate finishes any earlier instance recorded in Common.courseActivity, so at most one
 * CourseSelect stays alive after each onCreate.
 */
public class CourseSelect extends ListActivity implements View.OnClickListener {

	/**
	 * Log tag shared by the activity and its inner classes; some methods shadow it with a local
	 * tag.
	 */
	String tag = "CourseSelect";
	View languageView;
	TextView select_back;
	Button back;
	
	Button select_language;


	Button update_course_list;
	

	/**
	 * Created in onCreate before any listener can fire; onClick calls it without a null check.
	 */
	CourseAdapter courseAdapter; 

	ArrayAdapter<String> typeListAdapter = null;

	//语言
	String currentLanguage = ""; 

	Dialog opDialog = null;

	// 进度条
	private ProgressDialog pgDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		currentLanguage = getString(R.string.lan_all);
		// Finishing the instance stored in Common.courseActivity before replacing it with this one
		// leaves a single course screen in the task.
		if (Common.courseActivity != null) {
			Common.courseActivity.finish();
		}
		Common.courseActivity = this;
		Common.CURRENT_ACTIVITY=this;
		// requestFeature must run before setContentView; Android throws if it comes after.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);	
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.course_select);

		LinearLayout layout;
			// An ad is added only when the user has ads: mode 1 inserts an AdMob banner and mode 3
			// a Domob view, both at child index Common.ad_pos of the same layout. Any other mode
			// adds nothing.
			if (Common.isUserHasAd && Common.ads_mode == 1) {
				layout = (LinearLayout) this.findViewById(R.id.courselinearlayout);
				AdView adView = new AdView(this, AdSize.BANNER, Common.admobUnitId);
				layout.addView(adView, Common.ad_pos);
				AdRequest request = new AdRequest();
				adView.loadAd(request);
			}else if(Common.isUserHasAd && Common.ads_mode == 3) {
				LinearLayout adContainer= (LinearLayout)this.findViewById(R.id.courselinearlayout);//找到对应的layout
				DomobAdView adview = new DomobAdView(this);//创建广告视图。
				DomobAdManager.setPublisherId(Common.domob_ads_id);
				adview.setRequestInterval(30);
				adContainer.addView(adview, Common.ad_pos, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			}

		select_language = (Button) findViewById(R.id.select_language);
		update_course_list = (Button) findViewById(R.id.update_course_list);
		select_back = (Button) findViewById(R.id.select_back);

		// 无数据
		TextView empty = (TextView)findViewById(android.R.id.empty);
		// ListActivity shows this view whenever the adapter has no rows: the no-data text on one
		// line and the wifi tip in a second colour below it.
		String emptytext = "<font color='white'>" + this.getString(R.string.no_data)+ "</font><br><font color='#ffc000' >" + this.getString(R.string.tips_wifi)+"</font>";
		empty.setText(Html.fromHtml(emptytext));

		ListView lv = this.getListView();
		// Because CourseAdapter is Filterable, the ListView can pass typed text to its
		// ArrayFilter.
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String tag = "CourseAdapter onClick()";

				// An open language popup is closed first so it does not stay over the next screen
				// or the dialog.
				if (m_popupSelectLanguage != null) {
					if(m_popupSelectLanguage.isShowing()){
						m_popupSelectLanguage.dismiss();
					}
				}

				// The course is found through the id stored in the row's ViewHolder by getView,
				// not by position, because mObject may be a filtered list whose positions differ
				// from Common.courses.
				ViewHolder holder = (ViewHolder)view.getTag();
				Context context = view.getContext();
				Log.w(tag, "coursid =" + holder.courseid);
				//看看有木有这个课程
				if (DatabaseHelper.isLocalCourse(context, holder.courseid)) {
					List<CourseUnitDTO> list = DatabaseHelper.getLocalUnit(context, holder.courseid);
					CourseDTO course = Common.getCourse(holder.courseid);
					if (course != null) {
						course.setCourseUnits(list);
						Common.currentCourse = course;
						Common.studyinglanguage = course.getLanguage();
						Intent intent = new Intent(CourseSelect.this, UnitSelect.class);
						startActivity(intent);
					} else {
						Log.e(tag, "Course doesn't existed! courseid = " + holder.courseid.toString());
						// The course is in the database but Common.getCourse returned null; OK on
						// this dialog finishes the activity and kills the whole process.
						new AlertDialog.Builder(CourseSelect.this)
						.setTitle("No this Course")
						.setMessage("Course doesn't existed!")
						.setPositiveButton(getString(R.string.OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										CourseSelect.this.finish();
										android.os.Process.killProcess(android.os.Process.myPid());
									}
								}).show();
					}
				} else { //没有就下载下来
					// Remote path: without a network only an alert appears and nothing else
					// changes.
					if (!DataHelper.isNetworkAvailable(context)) {
						new AlertDialog.Builder(CourseSelect.this)
						.setTitle(getString(R.string.netstatus))
						.setMessage(getString(R.string.netfail))
						.setPositiveButton(getString(R.string.OK), null)
						.show();
					} else {
						// The context is needed by onPreExecute for the progress dialog; the ""
						// argument is not read by doInBackground.
						new UpdateUnitAsyn(courseAdapter, context, holder.courseid).execute("");
					}
				}
			}
		});

		select_language.setOnClickListener(this);
		update_course_list.setOnClickListener(this);
		select_back.setOnClickListener(this);

		//获取courseflag
		if (!Common.courseflag) {
			Common.localcourselist = DatabaseHelper.getLocalCourse(this);
			Common.courses.clear();
			Common.courses.addAll(Common.localcourselist);
			Common.courseflag = true;
		}

		OpMenu opMenu = new OpMenu(Common.opSelectLanguage, this);
		this.languageView = opMenu.getView();
		// Width dip(40) by height dip(150); the popup is built here but shown only from onClick.
		m_popupSelectLanguage = new PopupWindow(languageView, Common.dip(40), Common.dip(150));
		//设置动画
		m_popupSelectLanguage.setAnimationStyle(R.style.PopupAnimation);


		// The adapter wraps Common.courses itself, so clear/addAll on that list appear after a
		// notify; filter("") publishes Common.courses back asynchronously.
		courseAdapter = new CourseAdapter(CourseSelect.this, Common.courses);
		courseAdapter.getFilter().filter("");
		courseAdapter.update();		
		setListAdapter(courseAdapter);
		updateCourseList();
	}

	/**
	 * 更新ListView
	 */
	public void updateCourseList() {
		// Only redraws rows from the data already held; fetching from the server is
		// UpdateCourseAsyn's job.
		if (courseAdapter != null) {
			courseAdapter.update();
		} else {
			Log.w(tag, "courseAdapter == null");
		}
	}

	/**
	 * Fetches the course list for Common.motherlanguage, stores each course through
	 * DatabaseHelper.updateCourse and swaps Common.courses on the UI thread. Result 0 means the
	 * server list, 1 the local fallback list, -1 no service object.
	 */
	class UpdateCourseAsyn extends AsyncTask<String, String, Integer> {
		CourseAdapter courseAdapter;
		Context context;
		// 后台取到的课程, onPostExecute 才放进 adapter 读着的 Common.courses
		List<CourseDTO> courses = new ArrayList<CourseDTO>();
		public UpdateCourseAsyn() {
			super();
		}

		public UpdateCourseAsyn(CourseAdapter courseAdapter, Context context) {
			super();
			this.courseAdapter = courseAdapter;
			this.context = context;
		}

		@Override
		protected void onCancelled() {
			Log.d(tag, "onCancelled");
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(Integer result) {
			Log.d(tag, "onPostExecute");
			super.onPostExecute(result);

			// On -1, courses was never filled, so Common.courses is left as it was; on 0 or 1 it
			// is replaced by the server or the local list.
			if (result != -1) {
				Common.courses.clear();
				Common.courses.addAll(courses);
			}
			// Rows are redrawn on every result, and only the -1 case also shows the centred toast
			// below.
			courseAdapter.update();
			
			if (pgDialog != null && pgDialog.isShowing()) {
				pgDialog.dismiss();
			}

			if(result == -1){
				// The text says the server connection failed and to try again later.
				Toast viewToast = Toast.makeText(context,"服务器连接失败， 请稍后再试！", Toast.LENGTH_SHORT );
				viewToast.setGravity( Gravity.CENTER, 0, 0 );
				viewToast.show();
			}
		}
		@Override
		protected void onPreExecute() {
			Log.d(tag, "onPreExecute");
			super.onPreExecute();
			// Indeterminate and not cancelable, so the user cannot close it; onPostExecute
			// dismisses it.
			pgDialog = ProgressDialog.show(context,
					context.getString(R.string.upgrade_course),
					context.getString(R.string.isUpgrade_course), true, false);
			pgDialog.show();

		}
		@Override
		protected void onProgressUpdate(String... values) {
			Log.d(tag, "onProgressUpdate");
			// Progress messages arrive on the UI thread through publishProgress and are dropped
			// once the dialog is gone.
			if (pgDialog != null && pgDialog.isShowing()) {
				pgDialog.setMessage(values[0]);
			}
			super.onProgressUpdate(values);
		}
		@Override
		protected Integer doInBackground(String... params) {
			Log.d(tag, "doInBackground");
			int ret = 1;
			// The service is looked up with the context's class loader; when it is null the task
			// returns -1 before any network call, though the finally sleep still runs.
			MatchWordService service = SingletonService.getService(context.getClassLoader());
			try {
				if (service == null) {
					return -1;
				}
				// The account is bound with mail, IMEI and market name plus app version before the
				// list is requested.
				service.bindAccount(Common.mail, Common.IMEI, Common.marketname + Common.apkversion);
				//获取课程
				List<CourseDTO> allcourses = service.getCoursesListByMotherLanguage(Common.mail, Common.motherlanguage);

				// courses is emptied here and refilled on each path below: with the server
				// list, or with the local list when the server returns null or throws.
				courses.clear();				
				// Each server course is also written to the database; Common.localcourselist
				// itself is not updated by this task.
				if (allcourses != null) {
					Log.d(tag, "allcourses.size():" + allcourses.size());
					courses.addAll(allcourses);
					//本地处理
					for (int i = 0; i < allcourses.size(); i++) {
						DatabaseHelper.updateCourse(context, allcourses.get(i));
					}
					Log.d(tag, "courses.size():" + courses.size());
					ret = 0;
					// pgDialog is only read here; the message change happens later on the UI
					// thread in onProgressUpdate.
					if (pgDialog != null && pgDialog.isShowing()) {
						publishProgress(CourseSelect.this.getString(R.string.get_course_success));
					}
					Log.d(tag, "get successfully......");
				} else {
					// A null list from the server falls back to the local courses with result 1
					// and a server-maintenance message.
					courses.addAll(Common.localcourselist);
					ret = 1;
					if (pgDialog != null && pgDialog.isShowing()) {
						publishProgress(CourseSelect.this
								.getString(R.string.server_maintain));
					}
					Log.e(tag, "get failed...... Course is NULL");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The exception may come after courses already holds server items, such as from
				// the updateCourse loop, so clearing first keeps the fallback free of duplicates.
				courses.clear();
				courses.addAll(Common.localcourselist);
				ret = 1;
				if (pgDialog != null && pgDialog.isShowing()) {
					publishProgress(CourseSelect.this.getString(R.string.server_maintain));
				}
				Log.e(tag, "get failed......" + e.getMessage());
			} finally {
				try {
					// Holds the task about a second so the last progress message stays readable
					// before onPostExecute dismisses the dialog.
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
	 * Fetches one course with all its units, merges it through Common.updateCourses and opens
	 * UnitSelect when that succeeds.
	 */
	class UpdateUnitAsyn extends AsyncTask<String, String, Integer> {
		CourseAdapter courseAdapter;
		Context context;
		Long courseid;
		public UpdateUnitAsyn(Long courseid) {
			super();
			this.courseid = courseid;
		}

		public UpdateUnitAsyn(CourseAdapter courseAdapter, Context context, Long courseid) {
			super();
			this.courseAdapter = courseAdapter;
			this.context = context;
			this.courseid = courseid;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(Integer result) {
			// 取课程失败时列表退回本地课程, 在 UI 线程里换 (adapter 读着它)
			if (result != 0) {
				Common.courses.clear();
				Common.courses.addAll(Common.localcourselist);
			}
			// The list is redrawn on success too, so the tapped row loses its "*" mark once the
			// course counts as local.
			courseAdapter.update();

			if (pgDialog != null && pgDialog.isShowing()) {
				pgDialog.dismiss();
			}
			// UnitSelect is started only when the course came with its units (result 0).
			if (result == 0) {
				Intent intent = new Intent(CourseSelect.this, UnitSelect.class);
				CourseSelect.this.startActivity(intent);
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pgDialog = ProgressDialog.show(context,
					CourseSelect.this.getString(R.string.get_course_unit),
					CourseSelect.this.getString(R.string.isGetting_course_unit), true, false);
			pgDialog.show();

		}
		@Override
		protected void onProgressUpdate(String... values) {
			Log.d(tag, "onProgressUpdate");
			if (pgDialog != null && pgDialog.isShowing()) {
				pgDialog.setMessage(values[0]);
			}
			super.onProgressUpdate(values);
		}
		@Override
		protected Integer doInBackground(String... params) {
			Log.d(tag, "doInBackground");
			int ret = 1;
			MatchWordService service = SingletonService.getService(context.getClassLoader());
			try {
				// A null service or a null course throws a NullPointerException here or on the
				// next line; the catch turns it into result 1.
				CourseDTO course = service.getCourseWithUnits(courseid);
				Log.d(tag, "course.getCourseUnits().size():" + course.getCourseUnits().size());
				// Only a true result from Common.updateCourses counts as success;
				// Common.currentCourse is set here on the background thread.
				boolean flag = Common.updateCourses(Common.courses, course);
				if (flag) {
					Common.currentCourse = course;
					ret = 0;
				}
				// The success message is published even when the merge returned false.
				if (pgDialog != null && pgDialog.isShowing()) {
					publishProgress(CourseSelect.this.getString(R.string.get_unit_success));
				}
				Log.d(tag, "get successfully......");
			} catch (Exception e) {
				e.printStackTrace();
				ret = 1;
				if (pgDialog != null && pgDialog.isShowing()) {
					publishProgress(CourseSelect.this.getString(R.string.server_maintain));
				}
				Log.e(tag, "get failed......" + e.getMessage());
			} finally {
				try {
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
	 * Rows come from mObject, which starts as the list passed in and is replaced by every
	 * published filter result.
	 */
	public class CourseAdapter extends BaseAdapter implements Filterable { 

		private LayoutInflater mInflater;
		private List<CourseDTO> mObject;
		private ArrayFilter mFilter;


		public CourseAdapter(Context context, List<CourseDTO> data) {
			mInflater = LayoutInflater.from(context);
			mObject = data;
		}

		public Filter getFilter() {
			if (mFilter == null) {
				mFilter = new ArrayFilter();
			}
			return mFilter;
		}
		
		public int getCount() {
			return mObject.size();
		}

		/**
		 * Returns the boxed position, not the course; click handling reads ViewHolder.courseid
		 * instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public void update() {
			this.notifyDataSetChanged();
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the ViewHolder tag; every call rewrites all fields, including
		 * courseid, so a reused row never keeps the previous course's id.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.course_name_list, null);
				holder = new ViewHolder();
				holder.language = (TextView) convertView.findViewById(R.id.language);
				holder.courseName = (TextView) convertView.findViewById(R.id.courseName);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Log.d(tag, "getView position is " + position + " mObject size is:"+mObject.size());
			CourseDTO course = mObject.get(position);
			String courseLanguage = course.getLanguage();
			// Codes ja, en, fr and zh map to localized labels, compared without regard to case;
			// any other code is shown as it is.
			if ("ja".equalsIgnoreCase(courseLanguage)) {
				holder.language.setText(getString(R.string.show_japanese));
			} else if ("en".equalsIgnoreCase(courseLanguage)) {
				holder.language.setText(getString(R.string.show_english));
			} else if ("fr".equalsIgnoreCase(courseLanguage)) {
				holder.language.setText(getString(R.string.show_france));
			} else if ("zh".equalsIgnoreCase(courseLanguage)) {
				holder.language.setText(getString(R.string.show_chinese));
			} else {
				holder.language.setText(courseLanguage);
			}
			// A leading "*" marks courses not stored locally, the ones a tap will download. The
			// database is queried once per drawn row.
			if (DatabaseHelper.isLocalCourse(getBaseContext(), course.getCourseid())) {
				holder.courseName.setText(course.getCourseName());
			} else {
				holder.courseName.setText("*" + course.getCourseName());
			}
			holder.number.setText(String.valueOf(course.getWordCount()));
			holder.courseid = course.getCourseid();

			return convertView;
		}

		/**
		 * Orange while pressed or moving, transparent on release and any other action; returning
		 * false lets the touch still reach click handling.
		 */
		public void clickHighlight(View v) {

			v.setOnTouchListener(new View.OnTouchListener() {
				String tag = "click";

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Log.i(tag, "ACTION_DOWN");
						v.setBackgroundColor(getResources().getColor(R.color.orange));

						break;
					case MotionEvent.ACTION_UP:
						Log.i(tag, "ACTION_UP");

						v.setBackgroundColor(Color.TRANSPARENT);

						break;
					case MotionEvent.ACTION_MOVE:
						Log.i(tag, "ACTION_MOVE");

						v.setBackgroundColor(getResources().getColor(R.color.orange));

						break;
					default:
						Log.i(tag, "default");

						v.setBackgroundColor(Color.TRANSPARENT);
						break;
					}
					return false;
				}
			});

		}
		
		/**
		 * Always filters from Common.courses, not from mObject, so each new filter starts from the
		 * full list rather than narrowing the previous result.
		 */
		private class ArrayFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
               FilterResults results = new FilterResults();
               Log.d(tag, "过滤条件是：" + prefix);
               Log.d(tag, "过滤对象是：" + String.valueOf(mObject));
               // A null or empty prefix publishes Common.courses itself, putting the adapter back
               // on the shared list.
               if (prefix == null || prefix.length() == 0) {
                  results.values = Common.courses;
                  results.count =  Common.courses.size();

               } else {
                  Log.d(tag, prefix.toString());
                  // Lowercased and split on "-" into at most three parts: "en-ja" gives
                  // ["en","ja"] and keeps courses whose language starts with either, while "en-"
                  // gives ["en",""] and the empty part matches every course. Course languages are
                  // not lowercased, so "EN" would not match "en".
                  String[] prefixString = prefix.toString().toLowerCase().split("-", 3);
                  
                  //创建一个集合
                  final ArrayList<CourseDTO> nlist = new ArrayList<CourseDTO>();
                  
                  for (int i = 0; i < Common.courses.size(); i++) {
                	  CourseDTO course = Common.courses.get(i);
                	  for(int j = 0; j < prefixString.length; j++) {
                    	  if (course.getLanguage().startsWith(prefixString[j])) {
                    		  Log.d(tag, course.getCourseName());
                    		  nlist.add(course);
                    		  // The break stops a course from being added once per matching part.
                    		  break;
                    	  }
                      }
                  }
                  results.values = nlist;
                  results.count =  nlist.size();
               }
               Log.d(tag, "过滤结果：" + results.count);
               return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
               // Runs on the UI thread; an empty result invalidates the list instead of just
               // notifying it.
               mObject = (ArrayList<CourseDTO>) results.values;
               if (results.count > 0) {
                  notifyDataSetChanged();
               } else {
                  notifyDataSetInvalidated();
               }
            }

         }

	}

	/**
	 * Cached child views of one row plus the id of the course the row last showed, read by the
	 * item click listener.
	 */
	static class ViewHolder {
		TextView language;
		TextView courseName;
		TextView number;
		Long courseid;
	}

	@Override
	public void onClick(View v) {

		// Only Button clicks are handled; other views fall through silently.
		if (v instanceof Button) {
			Filter filter = courseAdapter.getFilter();
			//判断是否为NULL
			if (v.getId() != R.id.select_language && m_popupSelectLanguage != null && m_popupSelectLanguage.isShowing()) {
				m_popupSelectLanguage.dismiss();
			}

			switch (v.getId()) {
			
			case R.id.select_language:
			{
				Log.i(tag, "R.id.select_language");
				if(m_popupSelectLanguage != null){
					// The language button toggles the popup: closing it applies Common.prefix, as
					// it stands at that moment, as the filter; opening it shows it under the
					// button.
					if(m_popupSelectLanguage.isShowing()){
						m_popupSelectLanguage.dismiss();
						//刷新筛选
						Log.d(tag, "过滤条件：" + Common.prefix);
						filter.filter(Common.prefix);
					    courseAdapter.update();
					}else{
						//通过自定义控件显示在正下方
						m_popupSelectLanguage.showAsDropDown(select_language, 0, Common.dip(-186));
					}
				}
			}
			break;
			case R.id.update_course_list:
			{
				Log.i(tag, "R.id.update_course_list");

				// Refreshing needs a network; without one only an alert is shown.
				if (!DataHelper.isNetworkAvailable(getBaseContext())) {
					new AlertDialog.Builder(this)
					.setTitle(getString(R.string.netstatus))
					.setMessage(getString(R.string.netfail))
					.setPositiveButton(getString(R.string.OK), null)
					.show();

				} else {
					new UpdateCourseAsyn(courseAdapter, this).execute();
				}

			}
			break;
			case R.id.select_back:
			{
				Log.i(tag, "R.id.select_back");
				Intent intent = new Intent();   
				intent.setClass(getBaseContext(), WelcomeActivity.class);   
				// CLEAR_TOP removes activities above an existing WelcomeActivity, and NO_HISTORY
				// keeps the welcome screen off the back stack once the user leaves it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);  
				CourseSelect.this.finish();
			}
			break;
			default:
				Log.i(tag, "default....");
				break;
			}
		}
	}

	// 语言筛选的popupWindow
	PopupWindow m_popupSelectLanguage = null;

	
	/**
	 * 事件监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.d(tag, "onKeyDown: keyCode=" + keyCode);
		boolean ret = false;

		// Back is always consumed and asks for confirmation; every other key goes to the default
		// handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			//判断是否存在，存在就关闭语言筛选
			if (m_popupSelectLanguage != null && m_popupSelectLanguage.isShowing()) {
				m_popupSelectLanguage.dismiss();
			}
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage(getString(R.string.backtohomepage))
			.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// On yes: result code 40 for any caller, Common.reset, then the same
							// welcome navigation as the back button. On no the dialog just closes.
							setResult(40);
							Common.reset();
							Intent intent = new Intent();   
							intent.setClass(getBaseContext(), WelcomeActivity.class);   
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
									Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);  
							CourseSelect.this.finish();
						}
					})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}

					}).show();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so the analytics agent can track time spent on this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this screen as Common.CURRENT_ACTIVITY again every time it returns to the
		// foreground, not just on creation.
		Common.CURRENT_ACTIVITY=this;
		MobclickAgent.onResume(this);
	}

}
