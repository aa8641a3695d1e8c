/*
 * Draws a level-complete screen over a fixed background: a centred logo at the top, a
 * congratulation line and a touch prompt under it, then a results block from the PlayResult given
 * at construction. onDraw lays out the top part, translates the canvas below it and passes the
 * same Paint to drawPlayResult, which keeps translating downward row by row. The Paint and the
 * width are captured on the first draw only.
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

public class RemoveView extends View {
	private Paint paint;
	/**
	 * Paddings converted from dip to pixels once, when the class is loaded.
	 */
	private static final int PADDING1 = Common.dip(5);
	private static final int PADDING = Common.dip(12);
	private static final int PADDING2 = Common.dip(21);
	private int width;
	private Bitmap earth;
	private Bitmap flower;
	private Context context;
	String tag = "DoneView";
	
	public RemoveView(Context context,PlayResult playR) {
		super(context);
		playResult=playR;
		this.context = context;
		earth = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_mw_120x120_bg_no_dark);
		flower = BitmapFactory.decodeResource(context.getResources(), R.drawable.wd_flower);
		setBackgroundResource(R.drawable.bluesea_480x800);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Context context = this.context;
		// The first draw creates the Paint and records the canvas width, and later draws reuse
		// that width.
		if (paint==null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			width = canvas.getWidth();
		}
		int size = earth.getHeight();
		Rect earthDst = new Rect();
		// Centres the logo horizontally; for example width 480 and a bitmap 120 high give left 180
		// and right 300.
		earthDst.set((width-size)/2, PADDING, (width+size)/2, PADDING+size);
		canvas.drawBitmap(earth, null, earthDst, paint);

			// 恭喜，过关了！
			paint.setTextSize(getResources().getDimension(R.dimen.big_font_size));
			paint.setColor(getResources().getColor(R.color.orange));
			String tmp = context.getString(R.string.Congratulation);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// One line height taken from the big font's metrics; it also spaces the smaller prompt
			// line and the later translate.
			int height = (int) Math.ceil(fm.descent-fm.ascent);
			canvas.drawText(tmp, (width-paint.measureText(tmp))/2, PADDING+PADDING1+size, paint);
			// 更多挑战，触碰开始
			paint.setTextSize(getResources().getDimension(R.dimen.small_font_size));
			paint.setColor(getResources().getColor(R.color.white));
			tmp = context.getString(R.string.TouchAnnounce);
			canvas.drawText(tmp, (width-paint.measureText(tmp))/2, PADDING+size+PADDING1+height, paint);
			// Moves the origin one more line below the prompt, so drawPlayResult works in
			// coordinates relative to that point.
			canvas.translate(0, PADDING+size+PADDING1+height*2);
			drawPlayResult(canvas, paint);
	}
	

	private PlayResult playResult;
	public void drawPlayResult(Canvas canvas, Paint paint) {
		PlayResult playResult=this.playResult;
		paint.setColor(getResources().getColor(R.color.white));
		paint.setTextSize(getResources().getDimension(R.dimen.small_font_size));
		// x is the value column just right of the centre; y (PADDING2) is both the step between
		// rows and each row's baseline after its translate.
		int x = width/2+PADDING2, y = PADDING2;
		canvas.translate(0, y);
		// 鲜花
		Rect flowerDst = new Rect();

		flowerDst.set(x, PADDING, x + Common.dip(flower.getWidth()/2), PADDING + Common.dip(flower.getHeight()/2));

		// Each flower is drawn and then shifted 20dip right; afterwards the total shift is undone
		// and the origin moves down one step. For example three flowers move 60dip right and then
		// 60dip back.
		for (int i = 0; i < playResult.getFlower(); i++) {
			canvas.drawBitmap(flower, null, flowerDst, paint);
			canvas.translate(Common.dip(20), 0);
		}
		canvas.translate(-playResult.getFlower()*Common.dip(20), y);
		// 恭喜你，获得鲜花
		String tmp = context.getString(R.string.enjoy);
		canvas.drawText(tmp, PADDING+Common.dip(10), y, paint);
		// 恭喜你，获得铜星
		canvas.translate(0, y);
		tmp = context.getString(R.string.good);
		// Labels end at the centre because their measured width is subtracted, and values start at
		// x.
		canvas.drawText(tmp, width/2-paint.measureText(tmp), y, paint);
		canvas.drawText(String.valueOf(playResult.good), x, y, paint);
		canvas.translate(0, y);
		tmp = context.getString(R.string.veryGood);
		canvas.drawText(tmp, width/2-paint.measureText(tmp), y, paint);
		canvas.drawText(String.valueOf(playResult.veryGood), x, y, paint);
		canvas.translate(0, y);
		tmp = context.getString(R.string.great);
		canvas.drawText(tmp, width/2-paint.measureText(tmp), y, paint);
		canvas.drawText(String.valueOf(playResult.great), x, y, paint);
		canvas.translate(0, y);
		tmp = context.getString(R.string.excellent);
		canvas.drawText(tmp, width/2-paint.measureText(tmp), y, paint);
		canvas.drawText(String.valueOf(playResult.excellent), x, y, paint);
		canvas.translate(0, y);
		tmp = context.getString(R.string.perfect);
		canvas.drawText(tmp, width/2-paint.measureText(tmp), y, paint);
		canvas.drawText(String.valueOf(playResult.perfect), x, y, paint);
		// A double step leaves a blank row before the total word count.
		canvas.translate(0, y*2);
		// 本次共获得单词x个
		tmp = context.getString(R.string.getWords);
		canvas.drawText(tmp, width/2-paint.measureText(tmp), y, paint);
		canvas.drawText(String.valueOf(playResult.getScore()), x, y, paint);
	}
	
	
}
