/*
 * Shows the app's home screen. On the first launch in a process it measures the screen and reads
 * the saved e-mail and mother language into Common. It then shows a loading view for at least two
 * seconds before building the main layout; later launches build that layout straight away.
 * Building the layout checks the SD card and database, runs the version update, fills the continue
 * button from the course being studied, loads server news and today's top-five ranking, and starts
 * TaskService. Static fields on Common carry the shared state (user identity, screen size,
 * studying course, ad settings) that other screens read. Button clicks route through onClick; the
 * star button queries the binding status on a background task, then opens a bind dialog whose
 * dismissal clears the bangding_flag guard.
 */
package com.zaltara.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Process;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.solsalio.Public.ExchangeConstants;
import com.solsalio.View.ExchangeViewManager;
import com.feedback.UMFeedbackService;
import com.zaltara.base.Common;
import com.zaltara.service.SingletonService;
import com.zaltara.service.TaskService;
import com.zaltara.sqlite.DatabaseHelper;
import com.zaltara.update.FileCheck;
import com.zaltara.update.VersionUpdate;
import com.zaltara.util.CombinedTemperatureChart;
import com.zaltara.util.DataHelper;
import com.zaltara.view.OpMenu;
import com.mobclick.android.MobclickAgent;
import com.cysavik.wordserver.dto.NewDTO;
import com.cysavik.wordserver.dto.TopDTO;
import com.cysavik.wordserver.service.MatchWordService;
import com.cysavik.wordserver.util.BindStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("deprecation")
public class WelcomeActivity extends Activity implements OnClickListener{
	String tag = "WelcomeActivity";
	Button selectcourse = null;
	Button begincourse = null;
	Button starbutton = null;
	Button homebutton = null;
	Button progress=null;
	TextView textCysavik=null;
	TextView textUpdate01=null;
	TextView textUpdate02=null;
	TextView textUpdate03=null;
	ImageView imgCysavik=null;
	PopupWindow m_popupLeftWindow = null;
	PopupWindow m_popupRightWindow = null;
	View opView = null;
	View starview = null;
	View homeview = null;
	Dialog loadingDial = null;
	/**
	 * Filled by DatabaseHelper.isStudying. When the list is non-empty, index 0 is the course id, 1
	 * the course name, 2 the unit id, 3 the unit name and 4 the language, as read in createWelcome
	 * and onRestart.
	 */
	List<String> isstudyinglist = new ArrayList<String>();
	/**
	 * Set when the instance is created, so it refers to this activity; the methods below use it
	 * both as a Context and as the owner of their dialogs.
	 */
	Context context = this;
	/**
	 * These views belong to the bind dialog and are reassigned each time bangdingDialog inflates
	 * its layout.
	 */
	private EditText mail = null;
	private TextView upper_tips = null;
	private TextView lower_tips = null;
	private ViewFlipper mFlipper;
	private Button spinner=null;
	// 用来表示对话框是否在进行处理的标记位
	boolean bangding_flag=false;

	/**
	 * Common.hasloaded is a static flag, so the loading screen with its two chained one-second
	 * delays runs once per process. Any later creation of this activity jumps straight to
	 * createWelcome.
	 */
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		Log.d(tag, "onCreate");
		// UPDATE SERVER CONFIG
			MobclickAgent.update(this);
		// updateConfig
		updateConfig();

		// Published so that code reading Common.CURRENT_ACTIVITY sees this screen; onResume sets
		// it again each time the screen returns.
		Common.CURRENT_ACTIVITY = this;

		// The launcher2 authority is tried first. Any exception there, including one raised
		// through its cursor, retries with the older launcher authority, and a second failure is
		// ignored so that startup continues.
		try {
			createShortCut("com.android.launcher2.settings");
		} catch (Exception e) {
			try {
				createShortCut("com.android.launcher.settings");
			} catch (Exception ee) {
			}
		}

		if (Common.hasloaded == false) {
			DisplayMetrics dm = new DisplayMetrics();
			// 取得窗口属性
			getWindowManager().getDefaultDisplay().getMetrics(dm);
            //取到用户的邮件地址
			Common.mail = context.getSharedPreferences("perference", Context.MODE_PRIVATE)
					.getString("myemail", "");
			Log.d(tag, "Common.mail:" + Common.mail);
			
			// With no saved e-mail, the IMEI is used as the user identity. Common.IMEI is still
			// set separately, and the ranking adapter later tells an e-mail from an IMEI by the
			// presence of '@'.
			if (Common.mail == null || "".equals(Common.mail)) {
				//没有邮件地址，使用匿名用户
				Common.mail = Common.getIMEI(this);
			}
			Common.IMEI = Common.getIMEI(this);
			
			Log.d(tag, "Common.mail:" + Common.mail);
			
			//获取用户默认语言
			String defaultlanguage = Locale.getDefault().getLanguage();
			// Only zh, ja and en are accepted as the default mother language; any other device
			// language becomes zh. A previously saved value still takes precedence over this
			// default.
			if(! ("zh".equals(defaultlanguage) || "ja".equals(defaultlanguage) 
					|| "en".equals(defaultlanguage) )){
				defaultlanguage = "zh";
			}
			
			
			Common.share = context.getSharedPreferences("perference", Context.MODE_PRIVATE);
			Common.motherlanguage = Common.share.getString("motherlanguage",defaultlanguage);
			Log.d(tag, "Common.motherlanguage:" + Common.motherlanguage);
			// The resolved language is written back, so the first run stores the default
			// permanently.
			SharedPreferences.Editor editor = Common.share.edit();
			editor.putString("motherlanguage",
			Common.motherlanguage);
			editor.commit();
			// 屏幕宽度（像素）
			Common.screenwidth = dm.widthPixels;
			// 屏幕高度（像素）
			Common.screenheight = dm.heightPixels;
			// Width and height are forced into portrait order, so a landscape reading of 800x480
			// is stored as width 480 and height 800.
			if (Common.screenwidth > Common.screenheight) {
				int temp = Common.screenheight;
				Common.screenheight = Common.screenwidth;
				Common.screenwidth = temp;
			}
			// Scale averages the height ratio to 480 and the width ratio to 320, adds 0.1 and
			// truncates. For example, 480x800 gives (1.667+1.5)/2+0.1 = 1.68, so 1; 720x1280 gives
			// (2.667+2.25)/2+0.1 = 2.56, so 2.
			Common.scale = (int) (((float) Common.screenheight / 480.0 + (float) Common.screenwidth / 320.0) / 2.0 + 0.1);
			// On API 11 to 13 the usable height loses Common.dip(56). This runs after scale is
			// computed, so scale still uses the full height.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
					&& Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				Common.screenheight = Common.screenheight - Common.dip(56);
			}
			// Truncation gives 0 for small screens: 240x320 gives (0.667+0.75)/2+0.1 = 0.81. The
			// floor of 1 keeps scale positive for such screens.
			if(Common.scale == 0 )
				Common.scale =1;
			Log.d(tag, "Common.scale:" + Common.scale);
			// 屏幕密度（DPI）
			Common.densityDpi = dm.densityDpi;
			Log.d(tag, "Common.screenwidth:" + Common.screenwidth);
			Log.d(tag, "Common.screenheight:" + Common.screenheight);
			Log.d(tag, "Common.densityDpi:" + Common.densityDpi);
			// 去掉该Activity的标题栏
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// setContentView comes after requestWindowFeature, because window features must be
			// requested before any content is set.
			setContentView(R.layout.loading);
			((TextView) this.findViewById(R.id.txtLoading)).setText("");
			// The flag is set before the delayed work is posted, so a recreation of the activity
			// during the delay takes the direct path.
			Common.hasloaded = true;
			// After one second, the loading text shows the server's counts of learning users and
			// finished words when the network and the service are available. After another second,
			// the main layout replaces the loading view.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					TextView txtLoading = (TextView) WelcomeActivity.this
							.findViewById(R.id.txtLoading);
					if (DataHelper.isNetworkAvailable(context)) {
						Common.updateServerIp(context);
						MatchWordService service = SingletonService
								.getService(context.getClassLoader());
						// A null service leaves the loading text empty, and the flow still
						// continues to createWelcome.
						if (service != null) {
							int user = service.countLearningUsers();
							int words = service.countFinishedWords();
							txtLoading.setText(Html
									.fromHtml("已经帮助<font color='red'>"
											+ user
											+ "</font>用户<br>掌握<font color='red'>"
											+ words + "</font>个单词"));
						}
					} else {
						txtLoading.setText("");
					}
					new Handler().postDelayed(new Runnable() {
						public void run() {
							createWelcome();
						}
					}, 1000);
				}
			}, 1000);
		} else {
			// 去掉该Activity的标题栏
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			createWelcome();
		}
	}

	/**
	 * Looks for a row in the launcher's favorites provider whose title equals the app name, and
	 * broadcasts an install-shortcut intent only when no such row exists. Runtime failures
	 * propagate to onCreate, which then tries the fallback authority.
	 */
	private void createShortCut(String AUTHORITY) throws RuntimeException {
		ContentResolver cr = getContentResolver();
		Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/favorites?notify=true");
		Cursor c = cr.query(CONTENT_URI, null, "title=?",
				new String[] { getString(R.string.app_name) }, null);
		c.moveToFirst();
		if (c != null && c.getCount() != 0) {
			Log.i(tag, "is created");
		} else {
			Intent shortcut = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			// 快捷方式名称
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(
					R.string.app_name));
			Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
					R.drawable.logo_mw_120x120_bg_no_dark);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

			// 快捷方式的动作
			shortcut.putExtra("duplicate", false);
			// The shortcut, sent with duplicate set to false, launches this activity as a launcher
			// entry and resets its task if needed.
			Intent intent3 = new Intent(Intent.ACTION_MAIN);
			intent3.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent3.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			intent3.addCategory(Intent.CATEGORY_LAUNCHER);
			intent3.setClass(this, WelcomeActivity.class);
			Log.i(tag, "createIcon");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent3);
			sendBroadcast(shortcut);
		}
		// The cursor is closed on both branches.
		c.close();
	}

	/**
	 * Builds the main screen. The ad settings here repeat updateConfig so that they are read again
	 * after the online config refresh. The SD card check gates all data loading; failing it, or
	 * failing the database check, shows a dialog whose OK finishes the activity and kills the
	 * process.
	 */
	private void createWelcome() {
		setContentView(R.layout.main);
		// Ads apply only while Common.isReachGoal reports that the goal has not been reached.
		Common.isUserHasAd = ! Common.isReachGoal(context);
		Log.i(tag, "user has ad" + Common.isUserHasAd);
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onError(this);
		// 获取在线参数值,全部转为数字
		String ads_mode = MobclickAgent.getConfigParams(this, "ads_mode");
		// An empty ads_mode means 1, and ad_pos also falls back to 1 when either value is empty. A
		// non-numeric value makes Integer.parseInt throw NumberFormatException.
		Common.ads_mode = Integer.parseInt("".equals(ads_mode) ? "1" : ads_mode);
		String ad_pos = MobclickAgent.getConfigParams(this, "ad_pos");
		ad_pos = ("".equals(ads_mode) || "".equals(ad_pos) ? "1" : ad_pos);
		Common.ad_pos = Integer.parseInt(ad_pos);
		Common.domob_ads_id = MobclickAgent.getConfigParams(this,
				"domob_ads_id");
		Common.admobUnitId = MobclickAgent.getConfigParams(this, "admobUnitId");
		Common.moto_ads_id = MobclickAgent.getConfigParams(this, "moto_ads_id");
		Common.use_exchangenet = MobclickAgent.getConfigParams(this,
				"use_exchangenet");
		
		ExchangeConstants.ONLY_CHINESE = false;
		
		// The exchange view is added to rootId only when ads apply and use_exchangenet equals "1"
		// (case ignored); a centered long toast follows it.
		if(Common.isUserHasAd){
			if("1".equalsIgnoreCase(Common.use_exchangenet)){
				ViewGroup rootLayout;
				rootLayout = (ViewGroup) findViewById(R.id.rootId);
				ExchangeViewManager exchangeViewManager = new ExchangeViewManager();
				exchangeViewManager.addView(this, rootLayout, 1, new String[0]);
				
				Toast viewToast = Toast.makeText(context,
							getString(R.string.noads), Toast.LENGTH_LONG);
					viewToast.setGravity(Gravity.CENTER, 0, 0);
					viewToast.show();
			}
		}
		
		// 填充反馈界面
		Button feedBack = (Button) this.findViewById(R.id.feedback);
		feedBack.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				UMFeedbackService.openUmengFeedbackSDK(WelcomeActivity.this);
			}
		});

		selectcourse = (Button) this.findViewById(R.id.selectcourse);
		begincourse = (Button) this.findViewById(R.id.begincourse);
		starbutton = (Button) this.findViewById(R.id.starbutton);
		homebutton = (Button) this.findViewById(R.id.homebutton);
		textUpdate01=(TextView) this.findViewById(R.id.textView01);
		textUpdate02=(TextView) this.findViewById(R.id.textView02);
		textUpdate03=(TextView) this.findViewById(R.id.textView03);
		mFlipper=(ViewFlipper) this.findViewById(R.id.viewFlipper1); 
		progress=(Button) this.findViewById(R.id.progress);
		starbutton.setVisibility(View.VISIBLE);
		homebutton.setVisibility(View.VISIBLE);
		selectcourse.setOnClickListener(this);
		begincourse.setOnClickListener(this);
		starbutton.setOnClickListener(this);
		homebutton.setOnClickListener(this);
		progress.setOnClickListener(this);
		// Two OpMenu views are wrapped in 40x150 dip popups; the right one is toggled by the home
		// button in onClick.
		OpMenu starDial = new OpMenu(Common.opStarDial, this);
		starview = starDial.getView();
		m_popupLeftWindow = new PopupWindow(starview, Common.dip(40),
				Common.dip(150));
		m_popupLeftWindow.setAnimationStyle(R.style.PopupAnimation);
		OpMenu homeDial = new OpMenu(Common.opHomeDial, this);
		homeview = homeDial.getView();
		m_popupRightWindow = new PopupWindow(homeview, Common.dip(40),
				Common.dip(150));
		m_popupRightWindow.setAnimationStyle(R.style.PopupAnimation);

		if (!Common.hasSDCard()) {
			Log.d(tag, "hasSDCard()== false");
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.check_sdcard))
					.setMessage(getString(R.string.no_sdcard))
					.setPositiveButton(getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
									Process.killProcess(Process.myPid());
								}
							}).show();
		} else {
			Log.d(tag, "hasSDCard()== true");

			try {
				// Reads versionName for the fixed package name. On NameNotFoundException,
				// apkversion is left unchanged, and that value is still sent in bind requests.
				Common.apkversion = getPackageManager().getPackageInfo(
						"com.zaltara.ui", 0).versionName;
				Log.d(tag, "apkversion =" + Common.apkversion);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}

			// 第一次运行软件时，将数据库拷贝到用户设备
			if (!FileCheck.DBCheck(getBaseContext())) {

				// A failed DBCheck gets the same treatment as a missing SD card: the dialog's OK
				// finishes the activity and kills the process.
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.check_sdcard))
						.setMessage(getString(R.string.can_not_copy))
						.setPositiveButton(getString(R.string.OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										finish();
										Process.killProcess(Process.myPid());
									}
								}).show();

			} else {

				// 版本检查
				String dbversion = DatabaseHelper
						.getVersion(getBaseContext());

				Log.d(tag, "dbversion= " + dbversion);
				// Runs before the studying query, so that query reads the database after the
				// version step.
				VersionUpdate.versionUp(getBaseContext(), Common.apkversion,
						dbversion);

				// 查询正在学习的课程
				isstudyinglist = DatabaseHelper
						.isStudying(this);
				// An empty list hides the continue button. Otherwise the course id, unit id and
				// language are stored in Common for the begincourse click, and the button shows
				// the continue text, a line break and "course(unit)".
				if (isstudyinglist.size() == 0) {
					// 未找到正在学习的课程或单元
					begincourse.setVisibility(View.GONE);
				} else {
					Common.studyingcourseid = isstudyinglist.get(0);
					Common.studyingunitid = isstudyinglist.get(2);
					String studyingcoursename = isstudyinglist.get(1);
					String studyingunitname = isstudyinglist.get(3);
					Common.studyinglanguage = isstudyinglist.get(4);
					String title = studyingcoursename + "(" + studyingunitname + ")";
					begincourse.setText(
							Html.fromHtml(getString(R.string.continueonecourse)+"<br>"+title),
							TextView.BufferType.SPANNABLE);
				}
			}
			// News and the ranking load after the database branch whichever way DBCheck went,
			// because both calls sit outside that if/else.
			getNews();
			
			getTop5();
			
			// TaskService is stopped by the exit dialog in onKeyDown.
			startService(new Intent(this,TaskService.class)); 
		}
	}

	/**
	 * Re-reads the studying course when returning from another screen, so the continue button
	 * matches the database's current state, then reloads news and the ranking. begincourse is
	 * looked up only if createWelcome has not already assigned it.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(tag, "onRestart");
		isstudyinglist = DatabaseHelper.isStudying(this);
		if(begincourse == null)
			begincourse = (Button) this.findViewById(R.id.begincourse);
		if (isstudyinglist.size() == 0) {
			// 未找到正在学习的课程或单元
			begincourse.setVisibility(View.GONE);
		} else {
			Common.studyingcourseid = isstudyinglist.get(0);
			Common.studyingunitid = isstudyinglist.get(2);
			String studyingcoursename = isstudyinglist.get(1);
			String studyingunitname = isstudyinglist.get(3);
			Common.studyinglanguage = isstudyinglist.get(4);
			String title = studyingcoursename + "(" + studyingunitname + ")";
			begincourse.setText(
					Html.fromHtml(getString(R.string.continueonecourse)+"<br>"+title),
					TextView.BufferType.SPANNABLE);
		}
		getNews();
		getTop5();
	}
	
	/**
	 * Hides the ranking block linearLayout1 when the service is unavailable or returns no lists.
	 * Otherwise it shows the block with a TopAdapter and hides the logo.
	 */
	private void getTop5() {
		MatchWordService service = SingletonService.getService(context
				.getClassLoader());
		if (service == null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout1);
			layout.setVisibility(View.GONE);

		} else {
			Map<String, List<TopDTO>> top = service.getTodayTop5();
			if (top == null || top.size() == 0) {
				LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout1);
				layout.setVisibility(View.GONE);
			} else {
				((LinearLayout) findViewById(R.id.linearLayout1))
						.setVisibility(LinearLayout.VISIBLE);
				TextView top5Title = ((TextView) findViewById(R.id.txtTop5Title));
				// While getHours() is 12 or less, the combined "total" list is shown; from 13:00
				// on, the list for Common.studyinglanguage is shown. If that language is empty,
				// the adapter falls back to "total".
				String en = "total";
				//下午显示当前学习语言的排行榜
				Date today = new Date(System.currentTimeMillis());//取得当前时间
				if(today.getHours() > 12)
					en = Common.studyinglanguage;
				
				// Languages other than ja, en, fr and zh leave the title part empty, so the
				// heading is just the fixed prefix and suffix.
				String title = "";
				if("ja".equalsIgnoreCase(en)){
					title = getString(R.string.show_japanese);
				}else if("en".equalsIgnoreCase(en)){
					title = getString(R.string.show_english);
				}else if("fr".equalsIgnoreCase(en)){
					title = getString(R.string.show_france);
				}else if("zh".equalsIgnoreCase(en)){
					title = getString(R.string.show_chinese);
				}
				top5Title.setText("今日"+title+"排行榜");
				
				
				// 获取该ListView对象
				ListView listv = (ListView) findViewById(R.id.listview);
				TopAdapter topAdapter = new TopAdapter(this, top,en);
				// 为该ListView绑定Adapter
				listv.setAdapter(topAdapter);
				listv.setDivider(null);
				// 隐藏logo
				ImageView imgCysavik = (ImageView) findViewById(R.id.imgCysavik);
				imgCysavik.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Backs the ranking ListView with at least five rows: the chosen language's list from the map,
	 * padded with placeholder entries up to five.
	 */
	public class TopAdapter extends BaseAdapter {
		
		Context context;
		private LayoutInflater mInflater;
		ArrayList<TopDTO> thistop;
		Map<String,List<TopDTO>> top;
		public TopAdapter(Context context,Map<String,List<TopDTO>> top,String language) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			this.top = top;
			// An empty language key selects "total". The list is cast to ArrayList, and the
			// padding below appends to the same list object the map holds.
			thistop = (ArrayList<TopDTO>) top.get("".equals(language) ?"total":language);
			Log.w(tag, "size:" + (thistop==null?0:thistop.size()));
			if(thistop == null)
				thistop = new ArrayList<TopDTO>();
			// Padding numbers the new rows after the existing ones. For example, with 3 entries,
			// rows No 4 and 5 are added with username "--@" and count "--".
			if(thistop.size() < 5){
				for(int i = thistop.size()+1;i <=5;i++){
					TopDTO dto = new TopDTO();
					dto.setNo(i);
					dto.setUsername("--@");
					dto.setCount("--");
					thistop.add(dto);
				}
			}
		}

		public int getCount() {
			return thistop.size();
		}

		/**
		 * Returns the position itself, not the TopDTO; getView reads rows from thistop directly.
		 */
		public Object getItem(int position) {
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View view = mInflater.inflate(R.layout.top_list, null);
			// 获得label
			TextView number = (TextView) view.findViewById(R.id.number);
			TextView username = (TextView) view.findViewById(R.id.username);
			TextView count = (TextView) view.findViewById(R.id.count);
			
			number.setText(String.valueOf(thistop.get(position).getNo()));
			//对自己的行进行标红，未激活用户不显示用户名
			String uname = thistop.get(position).getUsername();
			Log.i(tag, "username:" + uname);
			// The '@' decides how a row is shown. Without it, the name is treated as an IMEI: it
			// is highlighted when it matches Common.IMEI and is shown as the unactivated label.
			// With it, only the part before '@' is shown (name@host gives name), highlighted when
			// the whole name matches Common.mail; the placeholder "--@" therefore shows an empty
			// name.
			int order = uname.indexOf('@');
			if(order == -1){
				//使用的IMEI号
				if(uname.equalsIgnoreCase(Common.IMEI)){
					username.setTextColor(Color.RED);
					number.setTextColor(Color.RED);
					count.setTextColor(Color.RED);
				}
				//未激活的用户不显示IMEI
				username.setText("未激活用户");
			}else{
				if(uname.equalsIgnoreCase(Common.mail)){
					username.setTextColor(Color.RED);
					number.setTextColor(Color.RED);
					count.setTextColor(Color.RED);
				}
				username.setText(uname.subSequence(0, order));
			}
			count.setText(thistop.get(position).getCount());
			return view;
		}
	}
	
	/**
	 * 启动本程序，如何更新首页显示的新闻信息
	 */
	private void getNews() {
		// Runs only with a network. It binds the account with the mail, IMEI and market name plus
		// version, syncs study status, then asks for news past the saved "newsno". Any exception
		// in the block is logged and swallowed, leaving the text views as they were.
		if (DataHelper.isNetworkAvailable(context)) {
			MatchWordService service = SingletonService.getService(context.getClassLoader());
			try {
				// 绑定账号
				service.bindAccount(Common.mail, Common.IMEI, Common.marketname + Common.apkversion);
				SharedPreferences prefs = context.getSharedPreferences("perference", Context.MODE_PRIVATE);
				//更新累计的学习单词
				if(Common.updateAllStatus(getBaseContext())){
					Log.i(tag,"Update all status ");
				}
				else{
					Log.e(tag,"Update all status fail");
				}
				
				// newsno holds the id saved from the last fetched list, and is 0 on the first run.
				int max = prefs.getInt("newsno", 0);
				Log.d(tag, "news max = " + max);
				List<NewDTO> news = service.getNews(max);
				if (news != null && news.size() > 0) {
					// 只记录显示出来的，未显示出来的还没有读过
					//按从后往前的顺序显示
					max = news.get(news.size() - 1).getId();
					textUpdate01.setText(Html.fromHtml(news.get(news.size() - 1)
							.getMessage()), TextView.BufferType.SPANNABLE);
					if(news.size() > 1)
						textUpdate02.setText(Html.fromHtml(news.get(news.size() - 2)
							.getMessage()), TextView.BufferType.SPANNABLE);
					if(news.size() > 2)
					  textUpdate03.setText(Html.fromHtml(news.get(news.size() - 3)
							.getMessage()), TextView.BufferType.SPANNABLE);
					// The flipper runs only when there is more than one message.
					if(news.size()>1){
					  mFlipper.startFlipping();
					}else{
					  mFlipper.stopFlipping();
					}
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("newsno", max);
					editor.commit();
				} else {
					// 停止滚动后，把自己学习了多少个单词显示出来
					mFlipper.stopFlipping();
					// With no new news, the first slot shows the locally counted number of
					// mastered words instead.
					int count = DatabaseHelper.getProgressCount(context);
					textUpdate01.setText("您已经掌握" + count + "个单词");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(tag, "get failed......" + e.getMessage());
			}
		}
	}
	/**
	 * Pairs with MobclickAgent.onResume in onResume to bracket the analytics session.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Common.CURRENT_ACTIVITY = this;
		
		MobclickAgent.onResume(this);
	}

/**
 * A Button is made unclickable while its case runs. The break after the progress toast only leaves
 * the switch, so the button still becomes clickable again afterwards.
 */
@Override
	public void onClick(View view) {
		if (view instanceof Button) {
			Button button = (Button) view;
			// 交互完成前，不再接受用户对该按钮产生的事件
			button.setClickable(false);
			switch (button.getId()) {
			// 选择课程
			case R.id.selectcourse:
				Intent intentCourse = new Intent(this, CourseSelect.class);
				startActivity(intentCourse);
				break;
			// 开始上课
			case R.id.begincourse:
				// Uses the unit id stored from isstudyinglist; this button is hidden when that
				// list is empty.
				Common.loadCourse(getBaseContext(), Common.studyingunitid);
				Intent intentLearn = new Intent(this, LearnWordActivity.class);
				intentLearn.putExtra("from", "welcome");
				// 正常模式
				Common.study_mode = 0;
				startActivity(intentLearn);
				break;
			case R.id.starbutton:
				starbutton_func();
				break;
			case R.id.homebutton:
				// Each press toggles the right popup between shown and dismissed.
				if (m_popupRightWindow != null) {
					if (m_popupRightWindow.isShowing()) {
						m_popupRightWindow.dismiss();
					} else {
						// 在homebutton上方显示
						m_popupRightWindow.showAsDropDown(homebutton, 0,
								Common.dip(-186));
					}
				} else {
					return;
				}
				break;
			case R.id.progress:
				Log.i(tag, "progress button is clicked...");
				//通过网络检查用户帐号等一系列的信息是否已经绑定，并获取需要的Activity
				if (!DataHelper.isNetworkAvailable(getBaseContext())) {
					new AlertDialog.Builder(this)
							.setTitle(getString(R.string.netstatus))
							.setMessage((getString(R.string.netfail)))
							.setPositiveButton(getString(R.string.OK), null)
							.show();
				} else {
					MatchWordService service = SingletonService
							.getService(context.getClassLoader());
					SharedPreferences prefs = context.getSharedPreferences(
							"perference", Context.MODE_PRIVATE);
					String myemail = prefs.getString("myemail", "");
					// 连不上服务器时同课程列表一样提示, 不去取绑定状态
					if (service == null) {
						Toast viewToast = Toast.makeText(this,
								"服务器连接失败， 请稍后再试！", Toast.LENGTH_SHORT);
						viewToast.setGravity(Gravity.CENTER, 0, 0);
						viewToast.show();
						break;
					}
					// Opening the chart requires a BINDED result. The request uses the saved
					// e-mail, which is empty when none was saved.
					BindStatus status = service.bindAccount(myemail, Common.IMEI, Common.marketname + Common.apkversion);
					if(status == null || status != BindStatus.BINDED){
						//没有激活或者没有绑定成功
						Toast viewToast = Toast.makeText(this,
								"请先绑定并激活您的账号!", Toast.LENGTH_SHORT);
						viewToast.setGravity(Gravity.CENTER, 0, 0);
						viewToast.show();
					}else{
						Intent intent = new Intent(this, CombinedTemperatureChart.class);
						startActivity(intent);
					}
					
				}
				break;

			default:
				break;
			}
			// 交互完成后，再次接受用户对该按钮产生的事件
			button.setClickable(true);
		}
	}
/**
* 获取最新的一些参数
*/
private void updateConfig() {
			// Refreshes the online parameters and copies the ad settings into Common, using the
			// same fallbacks as createWelcome. It runs in onCreate before any layout, so the
			// values are set during the loading screen.
			MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onError(this);
		String ads_mode = MobclickAgent.getConfigParams(this, "ads_mode");
		Common.ads_mode = Integer.parseInt("".equals(ads_mode) ? "1" : ads_mode);
		String ad_pos = MobclickAgent.getConfigParams(this, "ad_pos");
		ad_pos = ("".equals(ads_mode) || "".equals(ad_pos) ? "1" : ad_pos);
		Common.ad_pos = Integer.parseInt(ad_pos);
		Common.domob_ads_id = MobclickAgent.getConfigParams(this,
				"domob_ads_id");
		Common.admobUnitId = MobclickAgent.getConfigParams(this, "admobUnitId");
		Common.moto_ads_id = MobclickAgent.getConfigParams(this, "moto_ads_id");
		Common.use_exchangenet = MobclickAgent.getConfigParams(this,
				"use_exchangenet");
	}
/**
 * bangding_flag blocks a second dialog while one is pending or shown; it is cleared on the
 * no-network path and when the bind dialog is dismissed. The binding query runs in doInBackground,
 * and the dialog is built in onPostExecute on the UI thread.
 */
private void starbutton_func() {
	Log.i(tag,"bang");
	if(bangding_flag){
		Log.e(tag,"need't pop up dialog");
		return;
	}else {
		bangding_flag = true;
	}
	if (!DataHelper.isNetworkAvailable(context)) {
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.netstatus))
				.setMessage((context.getString(R.string.netfail)))
				.setPositiveButton(context.getString(R.string.OK), null)
				.show();
		bangding_flag = false;
		return;
	} else {
		// 绑定状态在后台向服务器查询, 查到后在 UI 线程里弹出对话框
		new AsyncTask<Void, Void, Integer>() {
			String myemail;

			@Override
			protected Integer doInBackground(Void... params) {
				int status = 0;		//0:"未激活";1:"已绑定未激活";2:"已激活"
				MatchWordService service = SingletonService
						.getService(context.getClassLoader());
				SharedPreferences prefs = context.getSharedPreferences(
						"perference", Context.MODE_PRIVATE);
				// myemail is a field of the task, so onPostExecute can pass on the value read in
				// the background.
				myemail = prefs.getString("myemail", "");
				Log.w(tag,"myemail = " + myemail + " imei="+ Common.IMEI);
				// With no saved e-mail, no request is made and the status stays 0. A null result
				// or any exception counts as FAIL, and a result other than FAIL, SUCCESS or BINDED
				// also leaves 0.
				if (!("".equalsIgnoreCase(myemail))) {
					BindStatus bindStatus = null;
					try{
						bindStatus = service.bindAccount(myemail, Common.IMEI,
									Common.marketname + Common.apkversion);
						if(bindStatus == null)
							bindStatus = BindStatus.FAIL;
					}catch(Exception e){
						bindStatus = BindStatus.FAIL;
					}
			
					if(bindStatus == BindStatus.FAIL)
						status = 0;
					else if(bindStatus == BindStatus.SUCCESS)
						status = 1;
					else if(bindStatus == BindStatus.BINDED)
						status = 2;
				}
				return status;
			}

			@Override
			protected void onPostExecute(Integer status) {
				//针对用户的当前状态，弹出不同的界面
				bangdingDialog(status,myemail);
			}
		}.execute();
	}
}

/**
 * Back opens an exit confirmation instead of closing directly, and every key path returns false.
 * Yes closes the right popup, finishes the activities held in Common, stops TaskService and then
 * finishes this one; No does nothing.
 */
@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(tag, "onKeyDown: keyCode=" + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.i(tag, " KeyEvent.KEYCODE_BACK onKeyDown");
			new AlertDialog.Builder(this)
					.setMessage(getString(R.string.exit))
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (m_popupRightWindow != null) {
										if (m_popupRightWindow.isShowing()) {
											m_popupRightWindow.dismiss();
										}
									}
									
									// Each tracked screen is finished only when its Common
									// reference is non-null.
									if(Common.matchActivity != null)
										Common.matchActivity.finish();
									if(Common.learnActivity != null)
										Common.learnActivity.finish();
									if(Common.unitActivity != null)
										Common.unitActivity.finish();
									if(Common.courseActivity != null)
										Common.courseActivity.finish();

									stopService(new Intent(WelcomeActivity.this,
											TaskService.class));

									finish();
								}
							})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									
								}
							}).show();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(tag, "WelcomeActivity onDestroy");
	}

	/**
	 * Builds the bind dialog for status 0 (not activated), 1 (bound, not activated) or 2
	 * (activated). Status 2 hides the input and the chooser and offers only an OK that does
	 * nothing; the other statuses let OK contact the server. The status is also reported as an
	 * "activate" analytics event.
	 */
	private void bangdingDialog(int status,String myemail) {
		View mView = LayoutInflater.from(context).inflate(R.layout.bangding,
				null);
		mail = (EditText) mView.findViewById(R.id.email);
		spinner = (Button)mView.findViewById(R.id.spinner);
		upper_tips = (TextView) mView.findViewById(R.id.pop_tips1);
		lower_tips = (TextView) mView.findViewById(R.id.pop_tips2);
		MobclickAgent.onEvent(this, "activate",  String.valueOf(status));
		
		// The chooser lists the saved e-mail first, then each device account name. selectMode
		// lives in this listener, so the last choice is preselected the next time the chooser
		// opens.
		spinner.setOnClickListener(new OnClickListener() {
			int selectMode = 0;
			public void onClick(View v) {
				AccountManager accountManager = AccountManager.get(context);
			    Account[] accounts = accountManager.getAccounts(); 
			    String[] emailNames = new String[accounts.length + 1];
			    emailNames[0] = myemail;
			    int x = 0;
			    for (Account account : accounts) {
			        x++;
			        emailNames[x] = account.name;
			        Log.i("--Get Account name--", account.name);          
			        Log.i("--Get Account type--", account.type); 
			    }
			    
			    Dialog SelectDialog = new AlertDialog.Builder(WelcomeActivity.this.context) 
		        .setIcon(android.R.drawable.btn_star) 
		        .setSingleChoiceItems(emailNames, selectMode,
		          new DialogInterface.OnClickListener() { 
		            public void onClick(DialogInterface dialog, int item) { 
		            	selectMode = item; 
		            } 
		           } 
		        ) 
		        .setPositiveButton(R.string.yes, 
		          new DialogInterface.OnClickListener() { 
		           public void onClick(DialogInterface dialog, int which) { 
		        	   // Confirming copies the selected name into the e-mail field; cancelling
		        	   // leaves the field unchanged.
		        	   mail.setText(emailNames[selectMode]);
		           } 
		          } 
		         ) 
		        .setNegativeButton(R.string.no, 
		          new DialogInterface.OnClickListener() { 
		           public void onClick(DialogInterface dialog, int which) {
		            
		           }
		          } 
		          ) 
		        .create();
		        SelectDialog.show();
			}
		});
		
		if(status == 0){
			//未激活状态
			upper_tips.setText(context.getString(R.string.input_address));
			mail.setText("");
			lower_tips.setText("");
		}else if(status ==1){
			//已绑定未激活状态
			upper_tips.setText(context.getString(R.string.bind_success));
			mail.setText(myemail);
			lower_tips.setText("");
		}else if(status ==2){
			//已激活状态
			upper_tips.setText(context.getString(R.string.activate_success));
			mail.setVisibility(View.GONE);
			lower_tips.setText(myemail);
			spinner.setVisibility(View.GONE);
		}
		Dialog opDial = null;
		if(status != 2 ){
			opDial = new AlertDialog.Builder(context)
			.setView(mView)
			.setPositiveButton(context.getString(R.string.yes),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							String email = mail.getText().toString();
							// The server is contacted when the account is not activated, or when
							// it is bound but the typed address differs from the saved one. Status
							// 1 with the same address only logs.
							if((status == 0) || ((status == 1 && (!myemail.equalsIgnoreCase(email))))){
								if(emailCheck(email)){
									Log.i(tag,"email:" + email + "imei:" + Common.IMEI);
									try{
										MatchWordService service = SingletonService.getService(context.getClassLoader());
										BindStatus ret = service.bindAccount(email, Common.IMEI, Common.marketname + Common.apkversion);
										// SUCCESS and BINDED both save the typed address as
										// myemail, which onCreate reads into Common.mail on a
										// later launch. Any other result, or an exception, only
										// shows a toast.
										if(ret == BindStatus.SUCCESS){
											SharedPreferences sharedPreferences = context
											.getSharedPreferences("perference", Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = sharedPreferences.edit();
											editor.putString("myemail", email);
											editor.commit();
											Toast.makeText(context,context.getString(R.string.regist_success),
													Toast.LENGTH_LONG).show();
											// 计算用户注册的比率
											MobclickAgent.onEvent(context, "activate", "绑定成功");
										}else if(ret == BindStatus.BINDED){
											SharedPreferences sharedPreferences = context
											.getSharedPreferences("perference", Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = sharedPreferences.edit();
											editor.putString("myemail", email);
											editor.commit();
											Toast.makeText(context,context.getString(R.string.bind_account_success),
													Toast.LENGTH_LONG).show();
										}else{
											Toast.makeText(context,context.getString(R.string.bind_account_fail),
													Toast.LENGTH_LONG).show();
										}
									}catch(Exception e){
										e.printStackTrace();
										Toast.makeText(context,context.getString(R.string.system_error),
												Toast.LENGTH_LONG).show();
									}
								}else{
									new AlertDialog.Builder(context).setMessage(
											context.getString(R.string.format_error))
											.setPositiveButton(
													context.getString(R.string.yes), null).create().show();
								}
							}else{
								Log.i(tag,"there is no need to connect to server");
							}
						}

						// Accepts a non-null string whose first '@' comes after position 0: "a@b"
						// and "a@" pass, while "@b" and "ab" fail.
						private boolean emailCheck(String email) {
							boolean ret = false;
							if(email != null && email.contains("@") && (email.indexOf("@") > 0) && (email.indexOf("@") < email.length()))
								ret = true;
							return ret;
						}
					})
			.setNegativeButton(context.getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
	
						}
					}).create();
		}else{
			opDial = new AlertDialog.Builder(context)
			.setView(mView)
			.setPositiveButton(context.getString(R.string.yes),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							//什么都不做
						}
		}).create();
			
		}
		// Dismissal clears bangding_flag, so the star button can open the dialog again; this
		// covers OK, cancel and back.
		opDial.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			public void onDismiss(DialogInterface dialog) {
				Log.e(tag,"opDial.setOnDismissListener");
				bangding_flag = false;
			}
		});
		
		// opDial was just created and is not showing yet, so show() runs.
		if(opDial.isShowing()){
			Log.e(tag,"will not show dialog");
		}else {
			opDial.show();
		}
	}
}
