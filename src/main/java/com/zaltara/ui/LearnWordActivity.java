/*
 * Screen that presents a batch of words to study before the matching exercise. On creation it
 * draws words from shared course state in Common. When all pools are empty it offers to restart
 * the unit; otherwise it refills the pools (up to 30 words into the unit pool, then up to 5 into
 * the on-screen list). It then builds a vertical layout of top bar, learn view, optional ad banner
 * and bottom bar. Progress is refreshed by a myAction broadcast that is received only while the
 * screen is resumed, and Match proceeds only once every shown word has been clicked.
 */
package com.zaltara.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.domob.android.ads.DomobAdListener;
import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.zaltara.base.Common;
import com.zaltara.base.Word;
import com.zaltara.sqlite.DatabaseHelper;
import com.zaltara.util.DataHelper;
import com.zaltara.view.LearnView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

public class LearnWordActivity extends Activity implements View.OnClickListener, AdListener{
	/**
	 * Broadcast action that triggers a progress refresh while this screen is resumed.
	 */
	public static final String myAction = "com.learnwordactivity";
	public static int LearnAgain = 0;

	AlertDialog.Builder ab = null;
	private AdView adView = null;
	
	private String tag = "LearnWordActivity";
	Intent intent = null;
	/**
	 * Passed to the learn view, and reused in onPause with an action set so the play service can
	 * be stopped.
	 */
	Intent playIntent = new Intent();
	LearnView lv = null;
	public ProgressDialog myDialog = null;
	CharSequence strDialogTitle = "";
	CharSequence strDialogBody = "";
	Message m = new Message();
	
	ProgressBar pgBar = null;
	TextView pgText = null;
	
	Context context = null;
	
	@Override
	public void onReceiveAd(Ad ad) {
		Log.d(tag, "onReceiveAd (" + ad.toString() + ")");
		if(lv != null){
			LayoutParams ls = lv.getLayoutParams();
			ls.height = Common.screenheight - Common.dip(130);
		}
	}
	@Override
	public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) {
		Log.d(tag, "failed to receive ad (" + errorCode + ")");
	}
	@Override
	public void onPresentScreen(Ad ad) {
		Log.d(tag, "onPresentScreen (" + ad.toString() + ")");
	}
	@Override
	public void onDismissScreen(Ad ad) {
		Log.d(tag, "onDismissScreen (" + ad.toString() + ")");
	}
	@Override
	public void onLeaveApplication(Ad ad) {
		Log.d(tag, "onLeaveApplication (" + ad.toString() + ")");
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only one instance lives at a time. An older learn screen is finished and this one
		// becomes the shared reference, which is also the activity whose class loader
		// MatchWordServiceProxy uses when resetting the service.
		if(Common.learnActivity != null)
			Common.learnActivity.finish();
		Common.learnActivity = this;
		Common.CURRENT_ACTIVITY = this;
		
		context = getApplicationContext();
		intent = getIntent();
		
		// requestFeature must run before setContentView, which happens further down, or the
		// platform throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Log.d(tag, "onCreate loader before");
		Common.showStatus();

		strDialogTitle = getResources().getString(R.string.treating);
		strDialogBody = getResources().getString(R.string.amoment);
		
		// When all three pools are empty, the unit is finished. The dialog decides what happens
		// next, and onCreate returns without building any view.
		if((Common.wordAll == null || Common.wordAll.size() == 0) && (Common.wordL == null || Common.wordL.size() == 0) && (Common.wordUnit == null || Common.wordUnit.size() == 0)){
			String title, message;
			title = getString(R.string.Congratulation);
			message = getString(R.string.finishCourse);
			new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Yes resets studied status for the unit, reloads its words into the full pool
					// and restarts this screen, carrying the "from" extra over.
					DatabaseHelper.resetStatus(LearnWordActivity.this, Common.studyingunitid);
					Common.wordAll = (ArrayList<Word>) DatabaseHelper.getWordAll(LearnWordActivity.this, Common.studyingunitid);
					//restart
					Intent newintent = new Intent(getBaseContext(),LearnWordActivity.class);
					newintent.putExtra("from", intent.getStringExtra("from"));
					startActivity(newintent);
					finish();
				}
			})
			.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// No sets result code 40, the code onActivityResult passes upward, then calls
					// Common.reset and goes to unit selection or the home screen depending on the
					// "from" extra.
					setResult(40);
					Common.reset();
					Intent newintent = new Intent();
					String from = getIntent().getStringExtra("from");
					if("unit".equals(from))
						newintent.setClass(getBaseContext(), UnitSelect.class);
					else{
						newintent.setClass(getBaseContext(), WelcomeActivity.class);
						newintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					startActivity(newintent);
					finish();
				}
			})
			.show();
			return;
		}
		// Pools are refilled only when the on-screen list is empty, so an unfinished batch keeps
		// the same words.
		if(Common.wordL == null || Common.wordL.size() == 0){
			if(Common.wordUnit == null || Common.wordUnit.size() == 0){
				// Asks for at most 30 words from the full pool, then removes the chosen ones from
				// it. For example, with 42 words it asks for 30 and removes them.
				if(Common.wordAll.size()>=30){
					Common.wordUnit = DataHelper.random(Common.wordAll, 30);
				}else{
					Common.wordUnit = DataHelper.random(Common.wordAll, Common.wordAll.size());
				}
				Common.wordAll.removeAll(Common.wordUnit);
			}

			// Then asks for at most 5 words from the unit pool for display; a unit pool of 3 gives
			// all 3. The unit pool itself is not reduced here.
			if(Common.wordUnit.size()>=5){
				Common.wordL=DataHelper.random(Common.wordUnit, 5);
			}else{
				Common.wordL=DataHelper.random(Common.wordUnit, Common.wordUnit.size());
			}
		}
		Log.d(tag, "loader after");
		Common.showStatus();

		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		layout.addView(layoutInflater.inflate(R.layout.top, null), new LayoutParams(LayoutParams.FILL_PARENT, Common.dip(40)));
		lv = new LearnView(layout.getContext(), Common.wordL, playIntent);
		// Each branch gives the learn view the screen height minus dip(80). Ad modes 1 and 3 also
		// insert a banner at Common.ad_pos, and that banner's callbacks later resize the view.
		if(Common.isUserHasAd && Common.ads_mode==0){
			layout.addView(lv, new LayoutParams(LayoutParams.FILL_PARENT, Common.screenheight - Common.dip(80)));
		}else if(Common.isUserHasAd && Common.ads_mode==1){
			//contain ad
			layout.addView(lv, new LayoutParams(LayoutParams.FILL_PARENT, Common.screenheight - Common.dip(80)));
			adView = new AdView(this, AdSize.BANNER, Common.admobUnitId);
			adView.setAdListener(this);
			layout.addView(adView, Common.ad_pos);
			AdRequest request = new AdRequest();
			adView.loadAd(request);
		}else if(!Common.isUserHasAd || Common.ads_mode==2){
			// no ad in this mode
			layout.addView(lv, new LayoutParams(LayoutParams.FILL_PARENT, Common.screenheight - Common.dip(80)));
		}else if(Common.isUserHasAd && Common.ads_mode==3){
			layout.addView(lv, new LayoutParams(LayoutParams.FILL_PARENT, Common.screenheight - Common.dip(80)));
			DomobAdView dadview = new DomobAdView(this);
			DomobAdManager.setPublisherId(Common.domob_ads_id);
			// The Domob view requests a fresh ad at an interval of 30. A failed refresh restores
			// the dip(80) reserve and a received ad applies dip(130), so the learn view's height
			// tracks whether a banner is showing.
			dadview.setRequestInterval(30);
			
			 dadview.setAdListener( new DomobAdListener() {
		            public void onFailedToReceiveFreshAd(DomobAdView ad) {
		            	Log.d(tag, "onFailedToReceiveFreshAd ()");
		            	if(lv != null){
		            		LayoutParams ls = lv.getLayoutParams();
		        			ls.height = Common.screenheight - Common.dip(80);
		            	}
		            }
		            
		            public void onLandingPageOpening() {
		            	Log.d(tag, "onLandingPageOpening ()");
		            }
		            
		            public void onLandingPageClose() {
		            	Log.d(tag, "onLandingPageClose ()");
		            }
		            
		            public void onReceivedFreshAd(DomobAdView ad) {
		            	Log.d(tag, "onReceivedFreshAd ()");
		            	if(lv != null){
		            		LayoutParams ls = lv.getLayoutParams();
		        			ls.height = Common.screenheight - Common.dip(130);
		            	}
		            }
		        });
			layout.addView(dadview, Common.ad_pos);
		}
		// The buttons and progress widgets looked up below come from the inflated layouts, so
		// those lookups must follow setContentView.
		layout.addView(layoutInflater.inflate(R.layout.learn, null), new LayoutParams(LayoutParams.FILL_PARENT, Common.dip(40)));
		layout.setBackgroundResource(R.drawable.bluesea_480x800);
		setContentView(layout);
		Log.d(tag, "setContentView(layout);");
		Button b = (Button) findViewById(R.id.showlearntips);
		b.setOnClickListener(this);
		
		b = (Button) findViewById(R.id.Match);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				boolean f = true;
				// Match is allowed only when every displayed word has hasClicked set; an empty
				// list counts as all clicked.
				for(Word w:Common.wordL){
					if(w.hasClicked == false)
						f = false;
				}
				if(f){
					myDialog = ProgressDialog.show(LearnWordActivity.this, strDialogTitle, strDialogBody, true);
					// Starts the match screen from a worker thread after the progress dialog is
					// shown. The dialog is dismissed in onPause once this screen leaves.
					new Thread() {
						public void run() {
							Intent newintent = new Intent();
							// The batch goes as a Serializable ArrayList extra, so each Word must
							// be serialisable when the intent is delivered.
							newintent.putExtra("WordList", Common.wordL);
							newintent.putExtra("from", intent.getStringExtra("from"));
							newintent.setClass(getBaseContext(),MatchWordActivity.class);

							startActivity(newintent);
							finish();
						
						}
					}.start();
				}
				else{
					Toast viewToast = Toast.makeText(LearnWordActivity.this, getString(R.string.learn_all_first),Toast.LENGTH_LONG);
					viewToast.setGravity(Gravity.CENTER, 0, 0);
					viewToast.show();
				}
			}
		});
		b = (Button) findViewById(R.id.learnback);
		b.setOnClickListener(this);
		pgBar = (ProgressBar) findViewById(R.id.learnProgress);
		pgText = (TextView) findViewById(R.id.learnProgressText);
		setLearnProgress();
		
	}

	/**
	 * Mode 0 shows studied words over all words in the unit, both read from the database. Any
	 * other mode uses review_word_num as the total and counts words already drawn out of the unit
	 * pool; for example, 20 review words with 15 left in wordUnit shows 5/20.
	 */
	private void setLearnProgress(){
		int max = 0;
		int progress = 0;
		if(Common.study_mode == 0){
			max =  DatabaseHelper.getUnitWordCount(getBaseContext(), Common.studyingunitid);
			progress = DatabaseHelper.getUnitStudiedWordCount(getBaseContext(), Common.studyingunitid);
		}else{
			max = Common.review_word_num;
			progress = max - Common.wordUnit.size();
		}
		pgBar.setMax(max);
		pgBar.setProgress(progress);
		pgText.setText(String.valueOf(progress) + "/" + String.valueOf(max));
	}
	
	public void onClick(View v) {
		if (v instanceof Button) {
			switch (v.getId()) {
			// The back button goes to unit selection when the screen was opened from "unit".
			// Otherwise it goes to the home screen with CLEAR_TOP, so screens above it are
			// removed.
			case R.id.learnback:
				Log.d(tag, "R.id.learnback");
				Intent intent = new Intent();
				String from = getIntent().getStringExtra("from");
				if("unit".equals(from))
					intent.setClass(getBaseContext(), UnitSelect.class);
				else{
					intent.setClass(getBaseContext(), WelcomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				startActivity(intent);
				finish();
				break;
			case R.id.showlearntips:
				Toast viewToast = Toast.makeText(this, getString(R.string.learntips),Toast.LENGTH_LONG);
				viewToast.setGravity(Gravity.CENTER, 0, 0);
				viewToast.show();
				break;
			}
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes the bar only for myAction.
			if(intent.getAction().equals(myAction))
				setLearnProgress();
		}
	};
	
	protected void onResume() {
		super.onResume();
		Common.CURRENT_ACTIVITY = this;
		IntentFilter filter = new IntentFilter();
		filter.addAction(myAction);
		// Registered here and unregistered in onPause, so progress broadcasts are received only
		// while the screen is in front.
		registerReceiver(receiver, filter);
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		Log.d(tag, "onPause()...");
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}
		// Stops the play service with an intent matched by action, so audio ends when the screen
		// loses focus.
		playIntent.setAction("com.matchword3.play");
		stopService(playIntent);
		unregisterReceiver(receiver);
		MobclickAgent.onPause(this);
	}
	protected void onDestroy() {
		super.onDestroy();
		Log.d(tag, "onDestroy().....");
		if(ab != null)
			ab = null;
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			Log.d(tag, "onActivityResult RESULT_OK");
			break;

		// Result code 40 from a child screen is handed on to this screen's caller, and this screen
		// closes, so a logout unwinds the whole chain.
		case 40:// logout
			Log.d(tag, "learnword common.logout");
			this.setResult(resultCode);
			finish();
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean result = false;
		Log.d(tag, "onKeyDown: keyCode=" + keyCode);
		switch(keyCode){
		// Back is consumed: instead of closing, it asks whether to return home. Yes sets result
		// 40, calls Common.reset and opens the home screen with history cleared; no only dismisses
		// the dialog.
		case KeyEvent.KEYCODE_BACK:
			ab = new AlertDialog.Builder(this);
			ab.setMessage(getString(R.string.backtohomepage))
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					setResult(40);
					Common.reset();
					Intent intent = new Intent();
					intent.setClass(LearnWordActivity.this, WelcomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			})
			.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.show();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, msg);
		}
		return result;
	}
	
	

}
