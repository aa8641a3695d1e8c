/*
 * A word-matching game view. It draws one row per word, each row a fifth of the view's height.
 * Sentence cards fill the left two thirds in shuffled order, and word-meaning cards fill the right
 * third in the given order. A touch selects one card on each side. Once both sides are picked,
 * isGoodJob compares the two words, updates learn counts, and sets clickAble, so the next onDraw
 * shows a rating image and plays a sound. A timer task 50 ms later clears clickAble and redraws;
 * when every word has passed, it broadcasts completion. Touches are ignored while a result is
 * pending.
 */
package com.zaltara.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zaltara.base.Common;
import com.zaltara.base.Helper;
import com.zaltara.base.Word;
import com.zaltara.media.AudioPlayer;
import com.zaltara.ui.MatchWordActivity;
import com.zaltara.ui.R;
import com.zaltara.util.DataHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MatchWordView extends View {

	private List<Word> currentWordList;// right
	/**
	 * Holds the same Word objects as currentWordList in another order, so flags set through one
	 * list are seen through the other.
	 */
	private List<Word> currentSentenceList;// left
	/**
	 * Holds a color resource id, not a color value; the text color is restored from it after the
	 * highlighted key is drawn.
	 */
	private int currentColor;

	/** 记录在第几个Button上点击的 */
	private int indexL = -1;
	/**
	 * Row of the last selected card on each side, or -1 before the first pick; after a match these
	 * are not reset, so the next tap clears that row's flag.
	 */
	private int indexR = -1;// WordPosition
	private RectF rect;
	private Paint paintS;
	/** 判读L 和R是否被点击，若都点击了则判断对错,然后将标志置回false */
	private boolean clickL;
	private boolean clickR;
	/**
	 * clickAble being true means a result is waiting to be shown; it blocks touches and makes
	 * drawString draw. isGood holds the outcome of the last comparison.
	 */
	private boolean clickAble;
	private boolean isGood;
	Intent intent = null;
	Context context = null;
	/**边框宽度**/
	private static final int PADDING = 0;
	/**文字左右间隙**/
	private static final int WORD_PADDING = Common.dip(14);
	/**
	 * Scales text sizes and line spacing; a zero Common.scale is replaced by 1 so text is never
	 * sized to zero.
	 */
	int scale = 1;
	private static final int PADDING1 = 0;
	/**每个框的高度**/
	private static int HEIGTH = (Common.screenheight - Common.dip(80)) / 5;
	/**是否做完这一页的题目 **/
	boolean isDone = false;
	private int height;
	private int width;
	/**
	 * Created on demand in drawString and dropped by cancleTimer or once every word has passed.
	 */
	private Timer timer;
	String tag = "MatchWordView";

	public MatchWordView(Context context, List<Word> lWord, Intent intent) {
		super(context);
		scale = Common.scale;
		if (scale == 0) {
			scale = 1;
		}
		this.context = context;

		this.currentWordList = lWord;
		// The indices returned here are used to copy words into the left list, which gives the
		// sentence column its own order.
		List<Integer> list = DataHelper.random(currentWordList.size());
		this.currentSentenceList = new ArrayList<Word>();

		this.intent = intent;
		for (int i : list) {
			currentSentenceList.add(currentWordList.get(i));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 获取当前View的宽和高
		width = canvas.getWidth();
		height = canvas.getHeight();
		// A 1000 px tall view gives 200 px rows, so five rows fill it; any sixth word is drawn
		// below the bottom edge.
		HEIGTH = (getHeight()) / (5);

		/**绘制左右字框的宽度**/
		int W2 = (width - ((WORD_PADDING + PADDING) * 2)) * 2 / 3;
		int W3 = (width - ((WORD_PADDING + PADDING) * 2)) / 3;
		drawWordCard(canvas, currentSentenceList, true, width, W2);
		drawWordCard(canvas, currentWordList, false, width, W3);

		// Drawn last so the result image lies over the cards.
		drawString(canvas);

	}

	public boolean isDone() {
		return isDone;
	}

	/**
	 * Lets the owner stop the pending redraw task, for example when leaving the screen.
	 */
	public void cancleTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**绘制配对结果的提示图片并播放对应音效**/
	private void drawString(Canvas canvas) {
		// 初始化播放器
		AudioPlayer aPlayer = AudioPlayer.getInstance();
		// The shared player is initialised on the first draw that needs it.
		if (!aPlayer.hasInit) {
			aPlayer.init(getContext());
		}
		Paint paintS = this.paintS;
		if (paintS == null) {
			paintS = new Paint(Paint.ANTI_ALIAS_FLAG);
			this.paintS = paintS;
		}
		// Draws only when a comparison has happened since the last clear by the timer task.
		if (clickAble) {
			paintS.setTextSize(getResources().getDimension(
					R.dimen.small_font_size)
					* scale);
			paintS.setColor(Color.RED);
			Bitmap bmp = null;
			Bitmap bmp1 = null;
			if (isGood) {
				// Incremented before the switch, so a first correct match gives 1, which is good,
				// and a second in a row gives very good.
				Common.scoreUnit++;
				// Consecutive correct matches count up in Common.scoreUnit, and values 1 to 5 pick
				// a rising rating, any higher value perfect again; a miss sets it back to 0.
				switch (Common.scoreUnit) {
				case 1:
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.wd_good);
					bmp1 = BitmapFactory.decodeResource(getResources(),
							R.drawable.wd_good_p);
					try {
						// Each branch sleeps 250 ms on the drawing thread before its sound plays,
						// holding the frame for that long.
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Common.playResult.good++;
					aPlayer.play(aPlayer.goodAudio);
					Log.d(tag, "Good..");

					break;
				case 2:
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.wd_verygood);
					bmp1 = BitmapFactory.decodeResource(getResources(),
							R.drawable.wd_verygood_p);
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Common.playResult.veryGood++;
					aPlayer.play(aPlayer.verygoodAudio);
					Log.d(tag, "Very Good..");

					break;
				case 3:
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.wd_great);
					bmp1 = BitmapFactory.decodeResource(getResources(),
							R.drawable.wd_great_p);
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Common.playResult.great++;
					aPlayer.play(aPlayer.greatAudio);
					Log.d(tag, "Great..");

					break;
				case 4:
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.wd_excellent);
					bmp1 = BitmapFactory.decodeResource(getResources(),
							R.drawable.wd_excellent_p);
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Common.playResult.excellent++;
					aPlayer.play(aPlayer.excellentAudio);
					Log.d(tag, "Excellent..");

					break;
				case 5:
				default:
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.wd_perfect);
					bmp1 = BitmapFactory.decodeResource(getResources(),
							R.drawable.wd_perfect_p);
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Common.playResult.perfect++;
					aPlayer.play(aPlayer.perfectAudio);
					Log.d(tag, "Perfect..");

					break;
				}
			} else {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.wd_oho);
				bmp1 = BitmapFactory.decodeResource(getResources(),
						R.drawable.wd_oho_p);
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.d(tag, "Oho..");
				// 不成功时得分置零
				Common.scoreUnit = 0;
				Common.playResult.oho++;
				aPlayer.play(aPlayer.ohoAudio);
			}

			// Only logs which bitmap failed to decode; drawing still goes ahead.
			if (bmp1 == null || bmp == null) {
				Log.e(tag, "Common.scoreUnit = " + Common.scoreUnit
						+ "isGood = " + isGood);
				Log.e(tag, "bmp1 = " + bmp1 + " bmp = " + bmp);
			}
			// bmp is centred, and bmp1 sits directly above it. With a height of 1000, bmp 200 tall
			// and bmp1 100 tall, bmp starts at y 400 and bmp1 at y 300.
			canvas.drawBitmap(bmp1, (width - bmp1.getWidth()) / 2,
					(height - bmp.getHeight()) / 2 - bmp1.getHeight(), paintS);
			canvas.drawBitmap(bmp, (width - bmp.getWidth()) / 2,
					(height - bmp.getHeight()) / 2, paintS);
			if (timer == null) {
				timer = new Timer(true);
			}
			// Each shown result schedules exactly one task, 50 ms later.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Clearing the flag hides the result on the next draw and re-enables touch;
					// postInvalidate is used because this runs on the timer thread.
					clickAble = false;
					postInvalidate();
					// isWellDone also sends the completion broadcast when every word has passed.
					if (isWellDone()) {
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					}
				}
			}, 50);
		}
	}

	// direct: true:左边(例句) false:右边(词义).
	public void drawWordCard(Canvas canvas, List<Word> lWord, boolean direct,
			int width, int maxWidth) {
		if (rect == null) {
			rect = new RectF();
		}
		// A new paint per call; measureHeight changes its text size and color along the way.
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 绘制左边框定位
		int left2 = PADDING;// 左框
		// With PADDING 0 and width 720, the left cards span 0 to 480 and the right cards 480 to
		// 720.
		int right2 = ((width + PADDING) * 2) / 3;
		int marginLeft = PADDING;
		// 绘制右边框定位
		int left3 = ((width + PADDING) * 2) / 3;
		int right3 = width + PADDING;
		int rowsDrawn = 0;
		// Each card is drawn at y 0 to HEIGTH, and the canvas is then shifted down a row, so every
		// word lands in its own row.
		for (final Word word : lWord) {
			if (direct) {
				int left = left2;
				int right = right2;
				int wordLenLeft = 0;
				int textLeft = left2 + WORD_PADDING;

				// 绘制左框
				rect.set(left, 0, right, HEIGTH + PADDING1);
				paint.setColor(getResources().getColor(R.color.white));
				rect.set(left2 - left2, 0, right2, HEIGTH + PADDING1);
				Bitmap bmp = null;
				//如果例句与翻訳内容是点击状态
				if (word.isSentenceClicked) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.button_big_selected);
				} else {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.button_big_normal);
				}
				canvas.drawBitmap(bmp, null, rect, paint);
				// 字体颜色
				currentColor = R.color.white;
				paint.setColor(getResources().getColor(currentColor));
				// 绘制句子
				Object[] src = null;
				//判断例句是否已配对成功
				if (word.isSentencePassed) {

					paint.setColor(getResources().getColor(R.color.green));
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.button_big_normal);

					canvas.drawBitmap(bmp, null, rect, paint);
					src = new Object[1];
					src[0] = "OK";
					paint.setTextSize(getResources().getDimension(
							R.dimen.big_font_size) * scale);
					textLeft = marginLeft
							+ (maxWidth - (int) paint.measureText("OK")) / 2;
				} else {
					String string = word.sentence;
					String regKey = word.japanessredkey;

					// 深浅度“红色”显示
					int fontsize = (int) getResources().getDimension(
							R.dimen.big_font_size);

					// Splits the sentence into at most four lines that fit maxWidth, sizing the
					// key with fontsize.
					src = measureHeight(string, regKey, fontsize * scale,
							paint, maxWidth);

				}
				// 加载底部的“数字*次”
				Bitmap bmp2 = null;
				// The learn count picks the badge drawn in the card's bottom-right corner; counts
				// above 3 reuse the third image.
				switch (word.learntimes) {
				case 0:
					bmp2 = BitmapFactory.decodeResource(getResources(),
							R.drawable.wd_count_0);
					break;
				case 1:
					bmp2 = BitmapFactory.decodeResource(getResources(),
							R.drawable.wd_count_1);
					break;
				case 2:
					bmp2 = BitmapFactory.decodeResource(getResources(),
							R.drawable.wd_count_2);
					break;
				case 3:
					bmp2 = BitmapFactory.decodeResource(getResources(),
							R.drawable.wd_count_3);
					break;
				default:
					bmp2 = BitmapFactory.decodeResource(getResources(),
							R.drawable.wd_count_3);
				}
				RectF rectCount = new RectF();
				rectCount.set(right2 - bmp2.getWidth(), HEIGTH + PADDING1
						- bmp2.getHeight(), right2, HEIGTH + PADDING1);
				canvas.drawBitmap(bmp2, null, rectCount, paint);
				int lineCount = src.length;
				// Centres the lines vertically, each dip(20*scale) apart, with txtHeight as the
				// baseline. With HEIGTH 200, two lines and a 60 px step, baselines fall at 100 and
				// 160.
				int txtHeight = (HEIGTH - (lineCount * Common.dip(20 * scale)))
						/ 2;
				for (Object s : src) {
					txtHeight += Common.dip(20 * scale);
					String string = (String) s;
					// A line holding the key is drawn in three parts: prefix, key and suffix.
					// Learn counts 0 and 2 draw the key in orange; counts 1 and 3 draw it in the
					// base color. Counts of 3 or more hide the prefix and the suffix.
					if (string.contains(word.japanessredkey)) {
						int m = string.indexOf(word.japanessredkey);
						String tmp = string.substring(0, m);
						wordLenLeft = (int) paint.measureText(tmp);
						if (word.learntimes <= 2) {

							canvas.drawText(tmp, textLeft, txtHeight,
									paint);
						}
						textLeft += wordLenLeft;
						if (word.learntimes == 0 || word.learntimes == 2) {
							paint.setColor(getResources().getColor(
									R.color.orange));
						} else if (word.learntimes == 1
								|| word.learntimes == 3) {
							paint.setColor(getResources().getColor(
									currentColor));
						}

						String temp;
						// The key and the suffix are always drawn at the small font size.
						paint.setTextSize(getResources().getDimension(
								R.dimen.small_font_size)
								* scale);
						if (word.learntimes != 2) {
							canvas.drawText(word.japanessredkey, textLeft,
									txtHeight, paint);
						} else {
							temp = word.japanessredkey;
							Log.d(this.tag, "before replace:" + temp);
							// 将英文字母和数字替换为下划线
							temp = temp.replaceAll("[0-9a-zA-Z]", "_");
							Log.d(this.tag, "replace han:" + temp);
							// [^\x00-\xff]匹配双字节字符,替换为全角下划线
							temp = temp.replaceAll("[^\\x00-\\xff]", "＿");
							Log.d(this.tag, "after replace:" + temp);
							canvas.drawText(temp, textLeft, txtHeight,
									paint);
						}

						// Advances by the key's own width, even when underscores were drawn in its
						// place.
						textLeft += paint
								.measureText(word.japanessredkey);
						paint.setColor(getResources().getColor(
								currentColor));
						// The suffix starts right after the key, at m plus the key length.
						tmp = string.substring(word.japanessredkey.length()
								+ m);
						paint.setTextSize(getResources().getDimension(
								R.dimen.small_font_size)
								* scale);
						if (word.learntimes <= 2) {
							canvas.drawText(tmp, textLeft, txtHeight,
									paint);
						}
						// Back to the line start for the next line.
						textLeft = marginLeft + WORD_PADDING;
					} else {
						// Lines without the key disappear once the learn count passes 2, unless
						// the sentence has passed.
						if (word.learntimes <= 2 || word.isSentencePassed) {
							canvas.drawText(string, textLeft, txtHeight,
									paint);
						}
					}
				}
			} else {// 绘制右边框
				int textLeft = left3 + WORD_PADDING;
				rect.set(left3, 0, right3, HEIGTH + PADDING1);
				paint.setColor(getResources().getColor(R.color.white));
				rect.set(left3, 0, right3, HEIGTH + PADDING1);
				Bitmap bmp = null;
				if (word.isWordMeanClicked) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.button_big_selected);

				} else {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.button_big_normal);
				}

				canvas.drawBitmap(bmp, null, rect, paint);

				currentColor = R.color.redkey;
				paint.setColor(getResources().getColor(currentColor));
				// 绘制翻译
				String string = word.wordMean;

				// deep color "red"
				int fontsize = (int) getResources().getDimension(
						R.dimen.big_font_size);

				// Meanings have no key, so null is passed and the plain text is split.
				Object[] src = measureHeight(string, null, fontsize
						* scale, paint, maxWidth);

				int lineCount = src.length;

				Log.d(this.tag, "word.word length:"
						+ word.word.length());
				Log.d(this.tag, "src.length:" + lineCount);

				int txtHeight = (HEIGTH - (lineCount * Common.dip(20 * scale)))
						/ 2;
				for (Object s : src) {

					txtHeight += Common.dip(20 * scale);

					String string2 = (String) s;

					// Meaning text is always orange; the currentColor set above is overridden on
					// every line.
					paint.setColor(getResources().getColor(R.color.orange));
					canvas.drawText(string2, textLeft, txtHeight, paint);
				}
			}
			canvas.translate(0, HEIGTH + PADDING1);
			rowsDrawn++;
		}
		// Undoes every row shift, so the next column and the result image start from the top.
		canvas.translate(0, -(rowsDrawn * (HEIGTH + PADDING1)));
	}

	public boolean onTouchEvent(MotionEvent event) {
		// 被锁了情况下不掉用
		if (!clickAble && event.getAction() == MotionEvent.ACTION_DOWN) {
			float h = event.getY();
			float w = event.getX();
			// Row = y / row height, and column = x*3 / width. At width 720, x 500 gives 2, the
			// right column; 0 and 1 mean the left.
			int indexH = (int) h / (HEIGTH + PADDING1);
			int indexW = (int) w * 3 / (width + PADDING1);
			if (indexW < 2) {
				if (indexH < currentSentenceList.size()) {
					Word word = currentSentenceList.get(indexH);
					// Each tap restarts the service with the shared intent, carrying the word and
					// side 1 for a sentence or 2 for a meaning.
					intent.setAction("com.matchword3.play");
					context.stopService(intent);
					intent.putExtra("word", word);
					intent.putExtra("index", 1);
					context.startService(intent);
					// 已配对成功的例句不可点击
					if (!word.isSentencePassed) {
						// Deselects the card picked earlier on this side.
						if (indexL != -1) {
							// reset
							currentSentenceList.get(indexL).isSentenceClicked = false;
						}
						word.isSentenceClicked = true;
						indexL = indexH;
						clickL = true;
						// Compares as soon as the other side already holds a selection.
						if (clickR) {
							// L R都点击了，可以判断对错
							isGoodJob();
						}
						invalidate();
					}
				}
			} else {
				// Both lists have the same size, so this bound also fits the right list; right
				// cards stay tappable after their word has passed.
				if (indexH < currentSentenceList.size()) {
					Word word = currentWordList.get(indexH);
					intent.setAction("com.matchword3.play");
					context.stopService(intent);
					intent.putExtra("word", word);
					intent.putExtra("index", 2);
					context.startService(intent);
					if (indexR != -1) {
						currentWordList.get(indexR).isWordMeanClicked = false;
					}
					word.isWordMeanClicked = true;
					indexR = indexH;
					clickR = true;
					if (clickL) {
						isGoodJob();
					}
					invalidate();
				}
			}
		}
		return super.onTouchEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("MatchWordView", "KeyCode: " + keyCode);
		// Expects indexL to hold a valid row. The arrow keys move it within rows 0 to 4, toggling
		// isClicked and redrawing only the rows it leaves and enters.
		currentWordList.get(indexL).isClicked = false;
		invalidate(0, (HEIGTH + PADDING1) * indexL, width, (HEIGTH + PADDING1)
				* (indexL + 1));
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (indexL != 4)
				indexL++;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (indexL != 0)
				indexL--;
		}
		currentWordList.get(indexL).isClicked = true;
		invalidate(0, (HEIGTH + PADDING1) * indexL, width, (HEIGTH + PADDING1)
				* (indexL + 1));
		return super.onKeyDown(keyCode, event);
	}

	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	/** 判断左右选中的是否匹配,更新学习次数并重置两边的点击标志 */
	private void isGoodJob() {
		Word left = currentSentenceList.get(indexL);
		Word right = currentWordList.get(indexR);
		// Both lists hold the same words, so the ids match when the two picks refer to one word.
		if (left.id.equals(right.id)) {
			left.isSentencePassed = true;
			isGood = true;
			// Counts stop rising at 4. The new count and time are mirrored to every Common.wordL
			// entry with the same id.
			if (left.learntimes < 4) {
				left.learntimes++;
				left.learnmoment = DataHelper.getCurrentTime();
				for (int i = 0; i < Common.wordL.size(); i++) {
					if (Common.wordL.get(i).id.equals(left.id)) {
						Common.wordL.get(i).learntimes++;
						Common.wordL.get(i).learnmoment = left.learnmoment;
					}
				}
			}
		} else {
			// A miss resets the sentence word's count in both places and raises errortimes in
			// Common.wordL; the meaning word is left unchanged.
			isGood = false;
			left.learntimes = 0;
			for (int i = 0; i < Common.wordL.size(); i++) {
				if (Common.wordL.get(i).id.equals(left.id)) {
					Common.wordL.get(i).learntimes = 0;
					Common.wordL.get(i).errortimes++;
					Common.wordL.get(i).learnmoment = left.learnmoment;
				}
			}
		}
		// Set before the reset so the next draw shows the result and touches stay locked until the
		// timer clears it.
		clickAble = true;
		left.resetWord();
		right.resetWord();
		clickL = false;
		clickR = false;
	}

	private boolean isWellDone() {
		// Stops at the first word that has not passed; an empty list leaves isDone as it was.
		for (Word word : currentWordList) {
			if (word.isSentencePassed) {
				isDone = true;
			} else {
				isDone = false;
				break;
			}
		}
		if (isDone) {
			Intent intent = new Intent(MatchWordActivity.myAction);
			Bundle bundle = new Bundle();
			bundle.putString("LearnWord", "1");
			intent.putExtras(bundle);
			getContext().sendBroadcast(intent);
		}
		return isDone;
	}

	private Object[] measureHeight(String string, String regKey, int fontsize,
			Paint paint, int maxWidth) {

		// Caps the output at four lines, copying the first four when there are more; otherwise the
		// split array is returned as is.
		Object[] src_copy = new Object[4];
		float font_size_rate = getResources().getDimension(
				R.dimen.small_font_size)
				* scale;
		// 设置画笔的文本大小
		paint.setTextSize(font_size_rate);
		paint.setColor(getResources().getColor(R.color.white));
		Log.i(tag, "MatchwordView measureHeight.....");
		Object[] src = Helper.splitString(string, paint, maxWidth,
				(int) font_size_rate, regKey, fontsize);
		int len = src.length;

		Log.w(tag, "统计len :" + len);
		if (len > 4) {
			for (int i = 0; i < 4; i++) {
				src_copy[i] = src[i];
			}
		} else {
			src_copy = src;
		}
		return src_copy;

	}
}
