/*
 * Shows the current word list as stacked rows, each a fifth of the view's height, with a button
 * background, a touched/untouched marker, the Japanese sentence with its key highlighted and, once
 * touched, the meaning with its Chinese key highlighted. A touch selects the row under the finger,
 * updates the word through DataHelper, and restarts a service with that word. dispatchTouchEvent
 * runs before onTouchEvent and schedules a long-press check; a long press opens a dialog that
 * either records a fix task or marks the word learned and refills the shared Common lists. D-pad
 * keys move the selected row. indexC, isLearningIndex and the static feedbackoption are shared
 * between these paths.
 */
package com.zaltara.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zaltara.base.Common;
import com.zaltara.base.Helper;
import com.zaltara.base.Task;
import com.zaltara.base.TaskType;
import com.zaltara.base.Word;
import com.zaltara.sqlite.DatabaseHelper;
import com.zaltara.ui.LearnWordActivity;
import com.zaltara.ui.R;
import com.zaltara.util.DataHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LearnView extends View {

	private static final int MARGING_WIDTH = 0;
	private static final int MARGING_HEIGHT = 0;

	/**
	 * Static starting estimate of the row height, shared by every instance; onDraw replaces it
	 * with getHeight() / 5 on each draw.
	 */
	private static int HEIGTH = (Common.screenheight - Common.dip(80)) / 5; // 每个单词的高度

	private static final int TEXT_MARGING = Common.dip(10); // 泡泡的边距
	/**
	 * Width limit passed to Helper.splitString when wrapping sentences into rows.
	 */
	private static final int MAX_TEXT_WIDTH = Common.screenwidth
			- Common.dip(20);
	/**
	 * Movement in raw pixels past which a press no longer counts as a long press.
	 */
	private static final int TOUCH_SLOP = 20;
	private int width;
	private RectF rect;
	/**
	 * Row index currently drawn as selected; -1 means none yet.
	 */
	private int indexC = -1; // 正在拼写的index
	/**
	 * Id of the last touched word. onTouchEvent sets it on ACTION_DOWN before the long-press
	 * timeout expires, so the dialog acts on the word that was pressed.
	 */
	private String isLearningIndex = "-1";
	private String tag = "LearnView";
	Intent intent = null;
	Handler mHandler = null;
	boolean flag = true;
	Context context;
	private List<Word> currentWordList;

	private int mLastMotionX;
	private int mLastMotionY;
	/**
	 * Number of long-press checks still pending. Each ACTION_DOWN adds one and each run removes
	 * one, so only the latest press can open the dialog: after two quick presses the first run
	 * sees 1 and does nothing, the second sees 0.
	 */
	private int mCounter;
	private boolean isReleased;
	private boolean isMoved;
	/**
	 * Feedback choice read by the dialog's OK button; popupFeedBack resets it to 1 each time.
	 */
	static int feedbackoption = 3;

	public LearnView(Context context, List<Word> lWord, Intent intent) {
		super(context);
		Log.d(tag, "HEIGTH:" + HEIGTH);
		this.context = context;
		currentWordList = lWord;
		this.intent = intent;
		// Clears both flags so every row starts unselected and without the touched marker.
		for (int i = 0; i < currentWordList.size(); i++) {
			currentWordList.get(i).isClicked = false;
			currentWordList.get(i).hasClicked = false;
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Row height follows the real view height, so touch math in onTouchEvent and onKeyDown
		// uses the value from the last draw.
		HEIGTH = getHeight() / 5;
		width = canvas.getWidth();
		if (rect == null) {
			rect = new RectF();
		}

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Iterator<Word> iterator = currentWordList.iterator();

		while (iterator.hasNext()) {
			Word word = iterator.next();
			// The rectangle is always at the origin; the translate at the end of each iteration
			// moves the canvas down one row, which stacks the words.
			rect.set(MARGING_WIDTH, MARGING_HEIGHT, MARGING_WIDTH + width,
					MARGING_HEIGHT + HEIGTH);

			// Background depends on isClicked (current selection); the corner marker below depends
			// on hasClicked (touched at least once).
			if (word.isClicked) {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.button_big_selected);
				canvas.drawBitmap(bmp, null, rect, paint);
			} else {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.button_big_normal);
				canvas.drawBitmap(bmp, null, rect, paint);
			}
			RectF rectClicked = new RectF();
			Bitmap bmpClicked = null;
			if (word.hasClicked) {
				bmpClicked = BitmapFactory.decodeResource(getResources(),
						R.drawable.wd_clicked);
			} else {
				bmpClicked = BitmapFactory.decodeResource(getResources(),
						R.drawable.wd_not_clicked);
			}
			// Marker is drawn at its bitmap size in the row's bottom-right corner.
			rectClicked.set(MARGING_WIDTH + width - bmpClicked.getWidth(),
					MARGING_HEIGHT + HEIGTH - bmpClicked.getHeight(),
					MARGING_WIDTH + width, MARGING_HEIGHT + HEIGTH);

			canvas.drawBitmap(bmpClicked, null, rectClicked, paint);

			int y = TEXT_MARGING / 2; // 第一行文字的y坐标

			int fontheight;
			
			paint.setColor(getResources().getColor(R.color.white));
			int scale = Common.scale;
			// A zero Common.scale is treated as 1 so text sizes and line heights are not
			// multiplied to zero.
			if(scale ==0){
				scale =1;
			}
			// Touched words use the small font and a 15-unit line so the meaning fits below;
			// untouched words use the mid font and a 22-unit line.
			if (word.hasClicked) {
				paint.setTextSize(getResources().getDimension(
						R.dimen.small_font_size)*scale);
				fontheight = 15 * scale;
			} else {
				paint.setTextSize(getResources().getDimension(
						R.dimen.mid_font_size)*scale);
				fontheight = 22 * scale;

			}
			int textLeft = TEXT_MARGING;
			Object[] src;
			// Without kana only the sentence is wrapped; otherwise the kana is appended and
			// brackets are added where missing, e.g. "かな" becomes " [かな]" and "[かな" becomes
			// "[かな]".
			if ("".equals(word.wordkana.trim())) {
				src = Helper.splitString(word.sentence, word.japanessredkey, paint,
						MAX_TEXT_WIDTH);
			} else {
				String temp = word.wordkana;
				if (!word.wordkana.contains("[")) {
					temp = " [" + temp;
				}
				if (!word.wordkana.contains("]")) {
					temp = temp + "]";
				}
				
				src = Helper.splitString(word.sentence + temp,
						word.japanessredkey, paint, MAX_TEXT_WIDTH);
			}

			y = y + Common.dip(fontheight);
			// rowcount stops the loop after three rows.
			for (int i = 0, m = 0, rowcount =1; i < src.length ; i++,rowcount++) {
				textLeft = TEXT_MARGING;
				String row = (String) src[i];
				// A row holding the key is drawn as three pieces: text before in white, the key in
				// orange, the rest in white, each placed at the measured width of the pieces
				// before it. Only the first occurrence in the row is coloured.
				if (row.contains(word.japanessredkey)) {
					Log.d(tag, "japanessredkey:" + word.japanessredkey);
					m = row.indexOf(word.japanessredkey);
					paint.setColor(getResources().getColor(R.color.white));
					String tmp = row.substring(0, m);
					canvas.drawText(tmp, textLeft, y, paint);
					textLeft = (int) (textLeft + paint.measureText(tmp));

					tmp = word.japanessredkey;
					paint.setColor(getResources()
							.getColor(R.color.orange));
					canvas.drawText(tmp, textLeft, y, paint);
					textLeft = (int) (textLeft + paint.measureText(tmp));

					tmp = row.substring(m + word.japanessredkey.length());
					paint.setColor(getResources().getColor(R.color.white));
					canvas.drawText(tmp, textLeft, y, paint);
				} else {
					canvas.drawText(row, TEXT_MARGING, y, paint);
				}
				y = y + Common.dip(fontheight);
				if(rowcount>=3)//只画三行
					break;
			}

			// 显示出掩藏中文
			if (word.hasClicked) {
				boolean isfenkai = false;
				String[] fenkai2 = null;
				src = Helper.splitString(word.sentenceMean, word.chinessredkey,
						paint, MAX_TEXT_WIDTH);
				// Starting count of meaning lines: with Common.screenheight 480 or 800 the cast
				// gives 1 and two lines are drawn; at 960 it gives 2 and only one line is drawn
				// before the break.
				int j = (int) (0.0020833333333333333 * Common.screenheight);
				int cixu = 0;
				textLeft = TEXT_MARGING;
				// A key containing "." is split into pieces around the dots and passed through
				// Helper.turntonospace; each piece is then coloured on its own.
				if (word.chinessredkey.contains(".")) {
					isfenkai = true;
					String middle = word.chinessredkey.replace('.', 'm');
					fenkai2 = middle.split("m");
					fenkai2 = Helper.turntonospace(fenkai2);
					String redkey_front = fenkai2[cixu];
				}

				for (Object s : src) {
					String line = (String) s;
					if (isfenkai) {// 如果中文拼写需要分开处理
						textLeft = TEXT_MARGING;
						// cixu carries across lines, so pieces are found in order. While the next
						// piece is in the rest of the line, the text before it goes gray and the
						// piece orange, and that prefix is dropped; when no piece remains (redkey
						// "") or the next is missing, the rest goes gray and the loop ends. For
						// pieces A, B and line "xAyBz": x gray, A orange, y gray, B orange, then z
						// gray.
						while (cixu <= fenkai2.length) {
							String redkey;
							if (cixu < fenkai2.length) {
								redkey = fenkai2[cixu];
							} else {
								redkey = "";
							}
							if (!"".equals(redkey) && line.contains(redkey)) {
								int m = line.indexOf(redkey);
								if (m >= 0) {
									String tmp = line.substring(0, m);
									paint.setColor(getResources().getColor(
											R.color.lightgray));
									canvas.drawText(tmp, textLeft, y, paint);
									textLeft = (int) (textLeft + paint
											.measureText(tmp));

									tmp = redkey;
									int k = m + redkey.length();
									paint.setColor(getResources().getColor(
											R.color.orange));
									canvas.drawText(tmp, textLeft, y, paint);
									textLeft = (int) (textLeft + paint
											.measureText(tmp));

									cixu++;
									line = line.substring(k);
								}
							} else {
								String tmp = line;
								paint.setColor(getResources().getColor(
										R.color.lightgray));
								canvas.drawText(tmp, textLeft, y, paint);
								textLeft = (int) (textLeft + paint
										.measureText(tmp));
								break;
							}
						}
					} else {
						textLeft = TEXT_MARGING;
						paint.setColor(getResources().getColor(R.color.lightgray));
						// Single key: same three-piece drawing with gray text and an orange key.
						if (line.contains(word.chinessredkey)) {
							Log.d(tag, "chinessredkey:" +word.chinessredkey);
							int m = line.indexOf(word.chinessredkey);
							String tmp = line.substring(0, m);
							canvas.drawText(tmp, textLeft, y, paint);
							textLeft = (int) (textLeft + paint.measureText(tmp));

							tmp = word.chinessredkey;
							paint.setColor(getResources()
									.getColor(R.color.orange));
							canvas.drawText(tmp, textLeft, y, paint);
							textLeft = (int) (textLeft + paint.measureText(tmp));

							tmp = line.substring(m
									+ word.chinessredkey.length());
							paint.setColor(getResources().getColor(
									R.color.lightgray));
							canvas.drawText(tmp, textLeft, y, paint);
						} else {
							canvas.drawText(line, TEXT_MARGING, y, paint);
						}
					}
					y = y + Common.dip(fontheight);

					if (j >= 2)
						break;
					j++;
				}
			}

			// Moves the canvas down one row for the next word.
			canvas.translate(0, MARGING_HEIGHT + HEIGTH);
		}
	}

	
	/**
	 * 捕获Touch事件，主要判断是否是长按
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// ACTION_DOWN records the position, clears the flags and posts the long-press check after
		// the system timeout; ACTION_UP and moves past TOUCH_SLOP cancel it through the flags.
		// Passing the event to super keeps onTouchEvent receiving it.
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		Log.i(tag, "dispatchTouchEvent......");
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.w(tag, "dispatchTouchEvent   ACTION_DOWN");
			mLastMotionX = x;
			mLastMotionY = y;
			mCounter++;
			isReleased = false;
			isMoved = false;
			this.postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());  
			break;
		case MotionEvent.ACTION_UP:
			Log.w(tag, "dispatchTouchEvent   ACTION_UP");
			isReleased = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isMoved) {
				if (Math.abs(mLastMotionX - x) > TOUCH_SLOP
						|| Math.abs(mLastMotionY - y) > TOUCH_SLOP) {
					isMoved = true;
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private Runnable mLongPressRunnable = new Runnable() {

		@Override
		public void run() {
			mCounter--;
			// The dialog opens only for the newest press when the finger is still down and has not
			// moved.
			if (mCounter <= 0 && !isReleased && !isMoved) {
				Log.w(tag, "long click.....");
				popupFeedBack();
				performLongClick();
			}
		}
		
		/**
		 * 弹出提交错误单词选框
		 */
		private void popupFeedBack() {
			// Inflates the option layout with the first button checked and feedbackoption set to 1
			// to match; the listener maps the first button to 1, the second to 2, anything else to
			// 3.
			View mView = LayoutInflater.from(context).inflate(
					R.layout.feedbackoption, null);
			RadioGroup m_RadioGroup;
			RadioButton m_Radio1, m_Radio2;
			m_RadioGroup = (RadioGroup) mView
					.findViewById(R.id.RadioGroup01);

			m_Radio1 = (RadioButton) mView.findViewById(R.id.RadioButton1);
			m_Radio2 = (RadioButton) mView.findViewById(R.id.RadioButton2);
			m_Radio1.setChecked(true);
			feedbackoption = 1;
			m_RadioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							if (checkedId == m_Radio1.getId()) {
								feedbackoption = 1;
							} else if (checkedId == m_Radio2.getId()) {
								feedbackoption = 2;
							} else {
								feedbackoption = 3;
							}

						}
					});
			Log.i(tag, "mLastMotionX" + mLastMotionX + "   mLastMotionY"
					+ mLastMotionX);
			new AlertDialog.Builder(context)
			.setTitle(context.getString(R.string.submit_error))
					.setView(mView)
					.setPositiveButton(
							context.getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Option 1 stores a TYPE_FIXWORD task for the pressed word's
									// id with the current time.
									if (feedbackoption == 1) {
										Task task = new Task();
										Log.w(tag,
												"submit error word id:"
														+ isLearningIndex);
										task.setTask(isLearningIndex);
										task.setTaskType(TaskType.TYPE_FIXWORD);
										task.setParams(DataHelper
												.getCurrentTime());
										DatabaseHelper.insertTask(context,
												task);
									} else if(feedbackoption == 2) {
										// Option 2 finds the word in Common.wordL, does nothing if
										// it is absent, removes it from all three shared lists,
										// marks it learned (learntimes 4, current time, one more
										// click), saves its status and sends the
										// LearnWordActivity.myAction broadcast.
										Word word = null; 
										for(Word w:Common.wordL){
											if(w.id == isLearningIndex){
												word=w;
												break;
											}
										}
										if (word == null) {
											return;
										}
										Common.wordAll.remove(word);
										Common.wordUnit.remove(word);
										Common.wordL.remove(word);
										
										word.learntimes = 4;
										word.learnmoment = DataHelper
												.getCurrentTime();
										word.clicktimes++;
										word.hasClicked = true;

										List<Word> list = new ArrayList<Word>();
										list.add(word);
										DatabaseHelper.insertStatus(context,
												list);
										
										Intent intent = new Intent(
												LearnWordActivity.myAction);
										context.sendBroadcast(intent);
										
										// Once the current list is empty the lists are refilled:
										// the congratulation dialog, whose buttons do nothing,
										// shows when every list is empty; an empty unit takes up
										// to 30 random words out of wordAll; then up to 5 random
										// words of the unit become wordL. With 12 words left, the
										// unit gets all 12 and wordL gets 5.
										if (Common.wordL.size()== 0) {
											Log.e(tag,
													"Common.wordL.size()==0");
											// 判断整门课程是否已经完成
											if (Common.wordAll.size() == 0
													&& (Common.wordL == null || Common.wordL.size() == 0)
													&& (Common.wordUnit == null || Common.wordUnit
															.size() == 0)) {
												String title = context
														.getString(R.string.Congratulation);
												String message = context
														.getString(R.string.finishCourse);

												new AlertDialog.Builder(context)
														.setTitle(title)
														.setMessage(message)
														.setPositiveButton(
																context.getString(
																		R.string.yes),
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int whichButton) {
																	}

																})
														.setNegativeButton(
																context.getString(
																		R.string.no),
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int whichButton) {
																	}
																}).show();
											}
											if (Common.wordL == null
													|| Common.wordL.size() == 0) {
												 if (Common.wordUnit == null
														|| Common.wordUnit.size() == 0) {
												if (Common.wordAll.size() >= 30) {
													Common.wordUnit = DataHelper.random(Common.wordAll, 30);// 每次随机30个
												} else {
													Common.wordUnit = DataHelper.random(Common.wordAll,Common.wordAll.size());
												}

												Common.wordAll
														.removeAll(Common.wordUnit);
											}
											if (Common.wordUnit.size() >= 5) {
												Common.wordL = DataHelper.random(Common.wordUnit, 5);
											}else{
												Common.wordL = DataHelper.random(Common.wordUnit, Common.wordUnit.size());
											}
											
										}
									}
										// The view switches to Common.wordL, refilled or not, and
										// redraws.
										currentWordList = Common.wordL;
										LearnView.this.invalidate();
									}else{
										Log.w(tag,
												"either is not selected...");
									}
								}
							})
					.setNegativeButton(context.getString(R.string.no), null)
					.create().show();

		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.w(tag, "onTouchEvent.......");
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			Log.i(tag, "MotionEvent.ACTION_DOWN");
			float h = event.getY();
			// Row from the touch height, e.g. HEIGTH 150 and y 320 give row 2.
			int index = (int) h / (MARGING_HEIGHT + HEIGTH);

			// Deselects and redraws the previous row before marking the new one.
			if (indexC != -1 && indexC < currentWordList.size()) {// 先释放上次可能按得的对象
				Log.d(tag, "this.indexC:" + indexC);
				currentWordList.get(indexC).isClicked = false;
				invalidate(MARGING_WIDTH, (MARGING_HEIGHT + HEIGTH) * indexC,
						MARGING_WIDTH + width, (MARGING_HEIGHT + HEIGTH)
								* (indexC + 1));
			}
			// Touches below the last word select nothing, but indexC still takes that row and its
			// strip is redrawn.
			if (index < currentWordList.size()){
				Word word = currentWordList.get(index);
				currentWordList.get(index).isClicked = true;
				currentWordList.get(index).hasClicked = true;
				word.learnmoment = DataHelper.getCurrentTime();
				word.clicktimes++;
				word.hasClicked = true;
				DataHelper.updateWordL(word);

				if (Common.wordL != null && Common.wordL.size() > 0) {
					Log.d(tag, "Common.wordL.size():" + Common.wordL.size());
					for (int i = 0; i < Common.wordL.size(); i++) {
						Log.d(
								tag,
								String.valueOf(Common.wordL.get(i).learntimes)
										+ Common.wordL.get(i).learnmoment);
					}
				}
				// Saved for the long-press dialog, which runs after this.
				isLearningIndex = word.id;
				intent.setAction("com.matchword3.play");
				// The service is stopped and started again so it begins with the newly touched
				// word at index 0.
				this.context.stopService(intent);
				intent.putExtra("word", word);
				intent.putExtra("index", 0);
				this.context.startService(intent);
			}

			invalidate(MARGING_WIDTH, (MARGING_HEIGHT + HEIGTH) * index,
					MARGING_WIDTH + width, (MARGING_HEIGHT + HEIGTH)
							* (index + 1));
			indexC = index;

			break;
		case MotionEvent.ACTION_UP:
			Log.i(tag, "MotionEvent.ACTION_UP");
			break;
		case MotionEvent.ACTION_MOVE:
			Log.i(tag, "MotionEvent.ACTION_MOVE");
			break;

		default:
			Log.i(tag, "default....");
			break;
		}

		// Returning true keeps the later events of the gesture coming to this view.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("LearnView", "KeyCode: " + keyCode);

		// Clears the old selection, moves indexC down (no further than 4) or up (no further than
		// 0), then highlights the new row; other keys redraw the same row.
		if (indexC >= 0 && indexC < currentWordList.size()) {
			this.currentWordList.get(indexC).isClicked = false;
			invalidate(MARGING_WIDTH, (MARGING_HEIGHT + HEIGTH) * indexC,
					MARGING_WIDTH + width, (MARGING_HEIGHT + HEIGTH)
							* (indexC + 1));
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (indexC != 4)
				indexC++;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (indexC != 0)
				indexC--;
		}

		if (indexC >= 0 && indexC < currentWordList.size()) {
			this.currentWordList.get(indexC).isClicked = true;
			invalidate(MARGING_WIDTH, (MARGING_HEIGHT + HEIGTH) * indexC,
					MARGING_WIDTH + width, (MARGING_HEIGHT + HEIGTH)
							* (indexC + 1));
		}

		return super.onKeyDown(keyCode, event);
	}

}
