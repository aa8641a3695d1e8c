/*
 * Draws an end-of-play summary screen over a background image: a centred image, an orange
 * congratulation line, a white "touch" prompt, then a row of flower images and label/value rows
 * taken from a PlayResult. onDraw lays out the header in absolute coordinates, shifts the canvas
 * below it and calls drawPlayResult. drawPlayResult keeps translating the canvas downward row by
 * row, so each row's y is relative to the translations made before it. The Paint and width are
 * created on the first draw and reused by both methods.
 */
package com.zaltara.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.zaltara.base.Common;
import com.zaltara.base.PlayResult;
import com.zaltara.ui.R;

public class DoneView extends View {
	/**
	 * Gap between the bottom of the top image and the congratulation baseline; it is also part of
	 * the offset that onDraw translates by.
	 */
	private static final int PADDING1 = Common.dip(5);
	// 第一次上下边距
	private static final int PADDING = Common.dip(12);
	/**
	 * Used twice in drawPlayResult: as the vertical step between rows and as the distance of the
	 * value column to the right of the centre line.
	 */
	private static final int PADDING2 = Common.dip(21);

	private Bitmap flower;
	private int width;
	private Paint paint;
	private PlayResult playResult;
	private Context context;
	private Bitmap earth;

	String tag = "DoneView";

	public DoneView(Context context, PlayResult playR) {
		super(context);
		this.playResult = playR;
		this.context = context;

		// Both bitmaps are decoded once here and reused on every draw.
		earth = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.logo_mw_120x120_bg_no_dark);
		flower = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wd_flower);
		this.setBackgroundResource(R.drawable.bluesea_480x800);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Context context = this.context;

		// Paint and width are set only on the first draw, so width keeps the first canvas width
		// even if the view is resized later.
		if (paint == null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			width = canvas.getWidth();

		}

		// 地球
		int size = earth.getHeight();
		Rect earthDst = new Rect();
		// Centres the image horizontally at its own height in pixels: with width 480 and size 120
		// the rectangle spans x 180 to 300, from y PADDING to PADDING + 120.
		earthDst.set((width - size) / 2, PADDING, (width + size) / 2, PADDING
				+ size);
		canvas.drawBitmap(earth, null, earthDst, paint);

		// 恭喜
		paint.setTextSize(getResources().getDimension(R.dimen.big_font_size));
		paint.setColor(getResources().getColor(R.color.orange));
		String tmp = context.getString(R.string.Congratulation);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Line height of the big font; onDraw also uses it as the line spacing for the smaller
		// prompt and for the offset handed to drawPlayResult.
		int height = (int) Math.ceil(fm.descent - fm.ascent);
		canvas.drawText(tmp, (width - paint.measureText(tmp)) / 2, PADDING
				+ PADDING1 + size, paint);

		// 点击画面继续
		paint.setTextSize(getResources().getDimension(R.dimen.small_font_size));
		paint.setColor(getResources().getColor(R.color.white));
		tmp = context.getString(R.string.TouchAnnounce);
		canvas.drawText(tmp, (width - paint.measureText(tmp)) / 2, PADDING
				+ size + PADDING1 + height, paint);

		// 花花等
		canvas.translate(0, PADDING + size + PADDING1 + height * 2);
		drawPlayResult(canvas, paint);
	}

	public void drawPlayResult(Canvas canvas, Paint paint) {

		PlayResult playResult = this.playResult;
		paint.setColor(getResources().getColor(R.color.white));
		paint.setTextSize(getResources().getDimension(R.dimen.small_font_size));
		// Values start PADDING2 right of the centre, and labels end at the centre (width / 2 -
		// measured width), giving two columns split at the middle.
		int x = width / 2 + PADDING2; // 得分数据 X
		int y = PADDING2; // 每行高度
		canvas.translate(0, y);

		// 花花
		Rect flowerDst = new Rect();
		// The flower is drawn at half its bitmap size, passed through Common.dip; the rectangle
		// stays fixed while the canvas moves Common.dip(20) right per flower.
		flowerDst.set(x, PADDING, x + Common.dip(flower.getWidth() / 2),
				PADDING + Common.dip(flower.getHeight() / 2));
		for (int i = 0; i < playResult.getFlower(); i++) {
			canvas.drawBitmap(flower, null, flowerDst, paint);
			canvas.translate(Common.dip(20), 0);
		}

		// 愉快的单词学习
		canvas.translate(-playResult.getFlower() * Common.dip(20), y);
		String tmp = context.getString(R.string.enjoy);
		canvas.drawText(tmp, PADDING + Common.dip(10), y, paint);

		// 不错
		canvas.translate(0, y);
		tmp = context.getString(R.string.good);
		// Each row translates down by y and then draws at baseline y, so consecutive rows are
		// PADDING2 apart.
		canvas.drawText(tmp, width / 2 - paint.measureText(tmp), y, paint);
		canvas.drawText(String.valueOf(playResult.good), x, y, paint);

		// 很不错
		canvas.translate(0, y);
		tmp = context.getString(R.string.veryGood);
		canvas.drawText(tmp, width / 2 - paint.measureText(tmp), y, paint);
		canvas.drawText(String.valueOf(playResult.veryGood), x, y, paint);

		// 太棒了
		canvas.translate(0, y);
		tmp = context.getString(R.string.great);
		canvas.drawText(tmp, width / 2 - paint.measureText(tmp), y, paint);
		canvas.drawText(String.valueOf(playResult.great), x, y, paint);

		// 非常棒
		canvas.translate(0, y);
		tmp = context.getString(R.string.excellent);
		canvas.drawText(tmp, width / 2 - paint.measureText(tmp), y, paint);
		canvas.drawText(String.valueOf(playResult.excellent), x, y, paint);

		// 棒的一塌糊涂
		canvas.translate(0, y);
		tmp = context.getString(R.string.perfect);
		canvas.drawText(tmp, width / 2 - paint.measureText(tmp), y, paint);
		canvas.drawText(String.valueOf(playResult.perfect), x, y, paint);

		// 获得单词
		canvas.translate(0, y * 2);
		tmp = context.getString(R.string.getWords);
		canvas.drawText(tmp, width / 2 - paint.measureText(tmp), y, paint);
		canvas.drawText(String.valueOf(playResult.getScore()), x, y, paint);
	}

}
