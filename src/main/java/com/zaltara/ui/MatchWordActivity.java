/*
 * Runs one timed word-matching round. onCreate stacks a top bar, a MatchWordView built from the
 * "WordList" extra, an optional ad banner and a bottom bar holding the Back button and the
 * countdown bar, then starts a timer. Each second the timer posts message 1 to the UI handler,
 * which counts the bar down; when it reaches zero before the view is done, the handler records a
 * failure and returns to LearnWordActivity. Success arrives as a myAction broadcast, which the
 * receiver handles only between onResume and onPause. Most state is shared through static fields
 * of Common, such as wordL, wordUnit, playResult and matchtimerate.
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
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.domob.android.ads.DomobAdListener;
import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.zaltara.base.Common;
import com.zaltara.base.Task;
import com.zaltara.base.TaskType;
import com.zaltara.base.Word;
import com.zaltara.sqlite.DatabaseHelper;
import com.zaltara.view.DoneView;
import com.zaltara.view.MatchWordView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MatchWordActivity extends Activity implements AdListener {

	/**
	 * The receiver acts only on broadcasts with this action, whose "LearnWord" extra carries the
	 * round's status as text.
	 */
	public static final String myAction = "matchWord.update.wellDone";

	/**
	 * Set to getIntent() in onCreate; its "from" extra is forwarded to every LearnWordActivity
	 * launch, and it is the data passed to setResult.
	 */
	Intent intent = null;
	/**
	 * Handed to MatchWordView at construction.
	 */
	Intent playIntent = new Intent();
	private String tag = "MatchWordActivity";
	/**
	 * Stays null until a timeout, a completion or the Back button shows a dialog; the timeout
	 * branch checks for null, so a second failure dialog is never opened.
	 */
	public ProgressDialog myDialog = null;
	MatchWordView mv = null;
	DoneView doneview = null;
	CharSequence strDialogTitle = "";
	CharSequence strDialogBody = "";
	private ProgressBar pgBar = null;
	private TextView pgText = null;

	/**
	 * Set on timeout so that a completion broadcast arriving afterwards returns early instead of
	 * also running the success path.
	 */
	private boolean hasOver = false;
	Runnable updateMessage = new Runnable() {
		@Override
		public void run() {
			myDialog.setMessage(strDialogBody);
		}
	};

	/**
	 * The timer uses a daemon thread; onCreate schedules the task after 2 s, then once every
	 * second.
	 */
	Timer timer = new Timer(true);
	TimerTask task = new TimerTask() {
		public void run() {
			Message message = new Message();
			message.what = 1;
			// This runs on the timer thread, so it only reads state and posts a message; all UI
			// changes happen in the handler. The run that finds progress at zero cancels both
			// timers but still posts, so the handler gets to run its timeout branch.
			if (pgBar.getProgress() == 0 || mv.isDone()) {
				mv.cancleTimer();
				timer.cancel();
			}

			if (!mv.isDone()) {
				handler.sendMessage(message);
			}
		}
	};

	/**
	 * Created as a field of the activity, so its messages are handled on the main thread, where
	 * progress bar and dialog calls belong.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.d(tag, "isDone is :" + mv.isDone() + " progress:" + pgBar.getProgress());

				// Example: 5 words at rate 6 give a bar of 30; thirty ticks bring it to 0, and the
				// next tick, about 32 s after onCreate, lands here.
				if (pgBar.getProgress() == 0) {
					if (!mv.isDone() && myDialog == null) {
						hasOver = true;
						myDialog = ProgressDialog.show(MatchWordActivity.this, getString(R.string.match_fail),
								getString(R.string.challenge_timeout), true);

						// Raising the rate, capped at 10, makes the next round's bar longer, since
						// onCreate sizes it as words times rate.
						if (Common.matchtimerate < 10) {
							Common.matchtimerate++;
						}

						// Runs off the UI thread. Statuses are saved first; only when the unit
						// still has words is the round cleared and LearnWordActivity started,
						// otherwise this only logs.
						new Thread() {
							public void run() {
								DatabaseHelper.insertStatus(getBaseContext(), Common.wordL);
								if (Common.wordUnit.size() > 0) {
									Common.wordL.clear();
									setResult(RESULT_CANCELED, intent);

									Intent newintent = new Intent();
									newintent.putExtra("from", intent.getStringExtra("from"));
									newintent.setClass(getBaseContext(), LearnWordActivity.class);
									startActivity(newintent);
									finish();
								} else {
									Log.e(tag, "比较奇怪，应该进入过关结束画面");
								}
							}
						}.start();

					}
					// Breaking here skips the decrement, so the bar never goes below zero.
					break;
				}
				// One tick is one unit; the label reads like "29/30".
				pgBar.setProgress(pgBar.getProgress() - 1);
				pgText.setText(String.valueOf(pgBar.getProgress()) + "/" + String.valueOf(pgBar.getMax()));
			}
			super.handleMessage(msg);
		}
	};

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(MatchWordActivity.myAction)) {
				Log.d(tag, "hasOver is :" + hasOver);
				if (hasOver == true)
					return;
				String LearnWordStatus = intent.getExtras().getString("LearnWord");
				// The extra is parsed as an integer; only status 1 is handled, and any other value
				// is ignored.
				int status = Integer.valueOf(LearnWordStatus);
				switch (status) {
				case 1:
					// 完成之后来到这里
					myDialog = ProgressDialog.show(MatchWordActivity.this, strDialogTitle, strDialogBody, true);
					// Counts this success under the current rate; rates outside 4 to 10 are not
					// tallied.
					switch (Common.matchtimerate) {
					case 4:
						Common.playResult.time4++;
						break;
					case 5:
						Common.playResult.time5++;
						break;
					case 6:
						Common.playResult.time6++;
						break;
					case 7:
						Common.playResult.time7++;
						break;
					case 8:
						Common.playResult.time8++;
						break;
					case 9:
						Common.playResult.time9++;
						break;
					case 10:
						Common.playResult.time10++;
						break;
					}
					// Example: at rate 6, time6 goes up by one and the rate drops to 5; it never
					// drops below 4.
					if (Common.matchtimerate > 4) {
						// 如果匹配效果合格,则降低匹配数量部分的难度
						Common.matchtimerate--;
					}

					// In study mode, words with learntimes of at least 4 leave the unit. In any
					// other mode, every word of the round leaves it, and the words are saved as
					// reviewed.
					if (Common.study_mode == 0) {
						DatabaseHelper.insertStatus(getBaseContext(), Common.wordL);
						DatabaseHelper.updatePlayResults(getBaseContext(), Common.playResult, Common.studyingunitid);
						for (int i = 0; i < Common.wordL.size(); i++) {
							if (Common.wordL.get(i).learntimes >= 4) {
								Common.wordUnit.remove(Common.wordL.get(i));
							}
						}
					} else {
						for (int i = 0; i < Common.wordL.size(); i++) {
							Common.wordUnit.remove(Common.wordL.get(i));
						}
						DatabaseHelper.updateStatusForReview(getBaseContext(), Common.wordL);
					}
					// Words left in the unit mean another learn round; an empty unit ends it.
					if (Common.wordUnit.size() > 0) {
						Common.wordL.clear();
						Intent myintent = new Intent();
						myintent.putExtra("from", MatchWordActivity.this.intent.getStringExtra("from"));
						myintent.setClass(getBaseContext(), LearnWordActivity.class);
						startActivity(myintent);
						myDialog.dismiss();
						finish();
					} else {
						Common.wordL.clear();
						// The unit's score is appended to scoreAll before being reset for the next
						// unit.
						Common.scoreAll.add(Integer.valueOf(Common.scoreUnit));
						Common.scoreUnit = 0;// 得分清0
						DatabaseHelper.updatePlayResults(getBaseContext(), Common.playResult, Common.studyingunitid);
						MobclickAgent.onEvent(context, "UpdateProgress", String.valueOf(Common.studyingunitid));
						doneview = new DoneView(context, Common.playResult);
						if (Common.study_mode == 0) {
							// In study mode the done view replaces the whole layout, and tapping
							// it moves on.
							setContentView(doneview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.FILL_PARENT));
							doneview.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// 下一步
									String nextUnit = DatabaseHelper.getNextUnit(getBaseContext(),
											Common.studyingunitid);
									// 得分属于刚学完的单元, 下面 studyingunitid 会换成下一个单元
									String doneUnit = Common.studyingunitid;
									// Either branch calls finish, but that only requests closing,
									// so the score upload below still runs in this handler.
									if ("".equals(nextUnit)) {
										// 说明当前单元是该课程的最后个单元了.
										Log.i(tag, "选择课程");
										Intent intent = new Intent();
										intent.setClass(getBaseContext(), CourseSelect.class);
										startActivity(intent);
										finish();
									} else {
										// 修改下一个单元的状态为已经解锁。
										DatabaseHelper.registerUnit(getBaseContext(), Long.valueOf(nextUnit),
												4);
										Common.studyingunitid = nextUnit;
										Log.i(tag, "选择单元");
										Intent myintent = new Intent();
										myintent.setClass(getBaseContext(), UnitSelect.class);
										startActivity(myintent);
										finish();
									}
									// 上传得分
									Task task = new Task();
									// The task stores the score as text, TYPE_UPDATE and the
									// finished unit's id; it is inserted only when no equal task
									// exists, so repeated taps do not queue duplicates.
									task.setTask(String.valueOf(Common.playResult.getScore()));
									Log.d(tag, " score is " + task.getTask());
									task.setTaskType(TaskType.TYPE_UPDATE);
									task.setParams(doneUnit);
									if (!DatabaseHelper.existTask(getBaseContext(), task)) {
										DatabaseHelper.insertTask(getBaseContext(), task);
									}
								}
							});
						} else {
							// In review mode, a dialog reports review_word_num, and its button
							// goes to CourseSelect.
							new AlertDialog.Builder(MatchWordActivity.this).setTitle("恭喜您")
									.setMessage("本次您共复习了" + Common.review_word_num + "个单词")
									.setPositiveButton("是", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											Intent intent = new Intent();
											intent.setClass(getBaseContext(), CourseSelect.class);
											startActivity(intent);
											finish();
										}
									}).show();
						}
					}
					// This dismisses the progress dialog from the start of this branch if the
					// continuing path did not already do so.
					if (myDialog.isShowing()) {
						myDialog.dismiss();
					}

					break;
				}
			}
		}
	};

	// ~ Implementation of AdListener interface
	// ------------------------------------------------------
	@Override
	public void onReceiveAd(Ad ad) {
		// With a banner, the match view shrinks to screen height minus dip(130), leaving dip(50)
		// more room than the default dip(80).
		Log.d(tag, "onReceiveAd (" + ad.toString() + ")");
		if (mv != null) {
			ViewGroup.LayoutParams ls = mv.getLayoutParams();
			ls.height = Common.screenheight - Common.dip(130);
		}
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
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

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(tag, "onCreate");
		super.onCreate(savedInstanceState);
		// Only one match screen is kept: an earlier instance is finished, and Common then points
		// at this one.
		if (Common.matchActivity != null) {
			Common.matchActivity.finish();
		}
		Common.matchActivity = this;
		Common.CURRENT_ACTIVITY = Common.matchActivity;
		// The window feature must be requested before setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏任务栏
		Common.scoreUnit = 0;
		strDialogTitle = this.getResources().getString(R.string.treating);
		strDialogBody = this.getResources().getString(R.string.amoment);
		intent = getIntent();
		// This is an unchecked cast of the serialized extra; the list goes only to the view, while
		// the bar below uses Common.wordL.
		List<Word> wordL = (List<Word>) intent.getSerializableExtra("WordList");
		LinearLayout layout = new LinearLayout(this);

		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		mv = new MatchWordView(layout.getContext(), wordL, playIntent);

        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The top bar is fixed at dip(40) tall.
        layout.addView(
        		layoutInflater.inflate(R.layout.top, null),
        		new ViewGroup.LayoutParams(
        	ViewGroup.LayoutParams.WRAP_CONTENT, Common.dip(40)));
        
        // Modes: 0 adds only the view, 1 adds an AdView, 2 (or a user without ads) adds only the
        // view, and 3 adds a DomobAdView. The chain below is else-if, so mode 0 adds the view
        // once.
        if (Common.isUserHasAd
				&& Common.ads_mode == 0) {
			layout.addView(mv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				Common.screenheight - Common.dip(80)));
		}

		if (Common.isUserHasAd
				&& Common.ads_mode == 1) {
			layout.addView(mv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				Common.screenheight - Common.dip(80)));
			AdView adView = new AdView(this, AdSize.BANNER, Common.admobUnitId);
			adView.setAdListener(this);

			// The banner is inserted at index Common.ad_pos among the layout's children.
			layout.addView(adView, Common.ad_pos);

			// Initiate a generic request to load it with an ad
			AdRequest request = new AdRequest();
			adView.loadAd(request);
		} else if (!Common.isUserHasAd || Common.ads_mode == 2) {
			layout.addView(mv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				Common.screenheight - Common.dip(80)));
		} else if (Common.isUserHasAd && Common.ads_mode == 3) {
			layout.addView(mv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					Common.screenheight - Common.dip(80)));
			DomobAdView adview = new DomobAdView(this);
			DomobAdManager.setPublisherId(Common.domob_ads_id);
			// 动态添加的广告要在这里就设置好广告的请求间隔
			adview.setRequestInterval(30);
			// These callbacks resize the match view between the dip(80) and dip(130) margins as
			// fresh ads arrive or fail.
			adview.setAdListener(new DomobAdListener() {
				@Override
				public void onFailedToReceiveFreshAd(DomobAdView adview) {
					Log.d(tag, "onFailedToReceiveFreshAd ()");
					if (mv != null) {
						ViewGroup.LayoutParams ls = mv.getLayoutParams();
						ls.height = Common.screenheight - Common.dip(80);
					}
				}

				@Override
				public void onLandingPageOpening() {
					Log.d(tag, "onLandingPageOpening ()");
				}

				@Override
				public void onLandingPageClose() {
					Log.d(tag, "onLandingPageClose ()");
				}

				@Override
				public void onReceivedFreshAd(DomobAdView ad) {
					Log.d(tag, "onReceivedFreshAd ()");
					if (mv != null) {
						ViewGroup.LayoutParams ls = mv.getLayoutParams();
						ls.height = Common.screenheight - Common.dip(130);
					}
				}
			});
			layout.addView(adview, Common.ad_pos);
		}
		// The bottom bar holds the Back button and the progress views, so the findViewById calls
		// below only work after setContentView.
		layout.addView(layoutInflater.inflate(R.layout.match, null), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, Common.dip(40)));
		layout.setBackgroundResource(R.drawable.bluesea_480x800);
		setContentView(layout);
		// Back stops both timers, then from a background thread returns RESULT_OK and opens
		// LearnWordActivity.
		Button button = (Button) this.findViewById(R.id.Back);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 用户选择返回
				mv.cancleTimer();
				timer.cancel();
				myDialog = ProgressDialog.show(MatchWordActivity.this, strDialogTitle, strDialogBody, true);
				new Thread() {
					public void run() {
						setResult(RESULT_OK, intent);
						Intent newintent = new Intent();
						newintent.putExtra("from", intent.getStringExtra("from"));
						newintent.setClass(getBaseContext(), LearnWordActivity.class);
						startActivity(newintent);
						finish();
					}
				}.start();
			}
		});

		pgText = (TextView) findViewById(R.id.learnProgressText);
		pgBar = (ProgressBar) findViewById(R.id.learnProgress);

		// 进度条的最大值是匹配次数乘以词语数量
		pgBar.setMax(Common.wordL.size() * Common.matchtimerate);
		// The bar starts full, for example 5 words at rate 6 show "30/30".
		pgBar.setProgress(Common.wordL.size() * Common.matchtimerate);
		pgText.setText(String.valueOf(pgBar.getProgress()) + "/" + String.valueOf(pgBar.getMax()));

		timer.scheduleAtFixedRate(task, 2000, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dismissed here so it is not left attached to a paused window.
		if (myDialog != null) {
			myDialog.dismiss();
		}
		// This pairs with registration in onResume; unregistering a receiver that is not
		// registered throws, so the two must stay matched.
		unregisterReceiver(receiver);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Common.CURRENT_ACTIVITY = this;
		IntentFilter filter = new IntentFilter();
		filter.addAction(MatchWordActivity.myAction);
		registerReceiver(receiver, filter);
		MobclickAgent.onResume(this);
	}

	/**
	 * Collects the ids of the current course's review words, then drops from wordAll and wordUnit
	 * every round word not among them, or every round word when there are none. It then empties
	 * tmp and returns true.
	 */
	public boolean removeWordForReview() {
		List<Word> tmp = DatabaseHelper.getReviewWord(this,
				String.valueOf(Common.currentCourse.getCourseid()));
		ArrayList<String> id = new ArrayList<String>();
		for (int i = 0; i < tmp.size(); i++) {
			id.add(tmp.get(i).id);
		}
		for (Word word : Common.wordL) {
			if (id.size() == 0 || !id.contains(word.id)) {
				Log.e(tag, "word is remove in review mode");
				Common.wordAll.remove(word);
				Common.wordUnit.remove(word);
			}
		}
		tmp.removeAll(tmp);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(tag, "MatchWordActivity onDestroy");
		// Cancelling here stops ticks from posting to a destroyed activity.
		timer.cancel();
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			Log.i(tag, "onActivityResult RESULT_OK");
			break;
		// Result 40 is passed back to this activity's caller, and the activity closes.
		case 40:
			Log.i(tag, "matchword common.logout");
			setResult(resultCode);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(tag, "onKeyDown: keyCode=" + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The Back key asks for confirmation; yes stops the timers, resets Common and opens
			// WelcomeActivity with CLEAR_TOP. Returning true keeps the default back handling from
			// finishing the activity.
			new AlertDialog.Builder(MatchWordActivity.this).setMessage(getString(R.string.backtohomepage))
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							mv.cancleTimer();
							timer.cancel();
							Common.reset();
							Intent intent = new Intent();
							intent.setClass(MatchWordActivity.this, WelcomeActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(intent);
							finish();
						}
					}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

}
