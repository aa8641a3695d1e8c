// Stand-in for AChartEngine's org.achartengine.GraphicalView (AChartEngine is not served by any
// registry): a plain view that draws the series of a dataset as the renderer says, each as a line
// with points or as bars, within the axis ranges, with the chart title, axis titles and labels.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws a still chart with no touch handling, so unlike AChartEngine's GraphicalView it never pans
 * or zooms, and its constructor takes the dataset, renderer, series types and date pattern
 * directly rather than a chart object.
 */
public class GraphicalView extends View {
	/**
	 * All axis labels and the legend use this fixed size, where AChartEngine takes the label size
	 * from the renderer's setLabelsTextSize.
	 */
	private static final float LABEL_SIZE = 14f;
	/**
	 * The X axis always gets four label steps here, where AChartEngine takes the count from the
	 * renderer's setXLabels.
	 */
	private static final int X_LABELS = 4;
	private static final int GRID_COLOR = Color.argb(75, 200, 200, 200);

	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	// "Line" or "Bar" for each series; null draws every series as a line
	private final String[] mTypes;
	// The date pattern of the X labels
	private final String mDateFormat;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final DecimalFormat mNumber = new DecimalFormat("#.##");

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String[] types, String dateFormat) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
		mTypes = types;
		mDateFormat = dateFormat;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float titleSize = mRenderer.getChartTitleTextSize();
		RectF plot = new RectF(LABEL_SIZE * 5, titleSize * 2, getWidth() - LABEL_SIZE * 2,
				getHeight() - LABEL_SIZE * 5);
		double[] r = range();

		canvas.drawColor(mRenderer.getMarginsColor());
		mPaint.setStyle(Paint.Style.FILL);
		if (mRenderer.isApplyBackgroundColor()) {
			mPaint.setColor(mRenderer.getBackgroundColor());
			canvas.drawRect(plot, mPaint);
		}

		// labels and grid
		mPaint.setTextSize(LABEL_SIZE);
		mPaint.setStrokeWidth(1f);
		int yLabels = Math.max(mRenderer.getYLabels(), 1);
		for (int k = 0; k <= yLabels; k++) {
			float y = plot.bottom - plot.height() * k / yLabels;
			if (mRenderer.isShowGrid()) {
				mPaint.setColor(GRID_COLOR);
				canvas.drawLine(plot.left, y, plot.right, y, mPaint);
			}
			mPaint.setColor(mRenderer.getLabelsColor());
			mPaint.setTextAlign(mRenderer.getYLabelsAlign());
			canvas.drawText(mNumber.format(r[2] + (r[3] - r[2]) * k / yLabels), plot.left - 4,
					y + LABEL_SIZE / 3, mPaint);
		}
		// A null pattern makes this constructor throw, where AChartEngine's time chart picks a
		// date format from the span shown.
		SimpleDateFormat dates = new SimpleDateFormat(mDateFormat);
		for (int k = 0; k <= X_LABELS; k++) {
			float x = plot.left + plot.width() * k / X_LABELS;
			if (mRenderer.isShowGrid()) {
				mPaint.setColor(GRID_COLOR);
				canvas.drawLine(x, plot.top, x, plot.bottom, mPaint);
			}
			double value = r[0] + (r[1] - r[0]) * k / X_LABELS;
			mPaint.setColor(mRenderer.getLabelsColor());
			mPaint.setTextAlign(mRenderer.getXLabelsAlign());
			canvas.drawText(dates.format(new Date((long) value)), x, plot.bottom + LABEL_SIZE * 1.3f,
					mPaint);
		}

		mPaint.setColor(mRenderer.getAxesColor());
		canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, mPaint);
		canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, mPaint);

		// series, and a legend of their titles under the X title
		float legendX = plot.left;
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			TimeSeries series = mDataset.getSeriesAt(i);
			XYSeriesRenderer sr = mRenderer.getSeriesRendererAt(i);
			drawSeries(canvas, series, sr, mTypes != null && "Bar".equals(mTypes[i]), plot, r);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(sr.getColor());
			mPaint.setTextSize(LABEL_SIZE);
			mPaint.setTextAlign(Paint.Align.LEFT);
			String legend = "■ " + series.getTitle();
			canvas.drawText(legend, legendX, getHeight() - LABEL_SIZE * 0.5f, mPaint);
			legendX += mPaint.measureText(legend) + LABEL_SIZE;
		}

		// titles
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mRenderer.getLabelsColor());
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(titleSize);
		canvas.drawText(mRenderer.getChartTitle(), getWidth() / 2f, titleSize * 1.3f, mPaint);
		mPaint.setTextSize(LABEL_SIZE);
		canvas.drawText(mRenderer.getXTitle(), plot.centerX(), plot.bottom + LABEL_SIZE * 2.8f, mPaint);
		canvas.save();
		canvas.rotate(-90, LABEL_SIZE, plot.centerY());
		canvas.drawText(mRenderer.getYTitle(), LABEL_SIZE, plot.centerY(), mPaint);
		canvas.restore();
	}

	/** {xMin, xMax, yMin, yMax}: the renderer's range of an axis when it is set and not empty, else the data's. */
	private double[] range() {
		double[] r = { mRenderer.getXAxisMin(), mRenderer.getXAxisMax(),
				mRenderer.getYAxisMin(), mRenderer.getYAxisMax() };
		for (int axis = 0; axis < 2; axis++) {
			if (r[axis * 2] < r[axis * 2 + 1])
				continue;
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (int i = 0; i < mDataset.getSeriesCount(); i++) {
				TimeSeries series = mDataset.getSeriesAt(i);
				for (int k = 0; k < series.getItemCount(); k++) {
					double v = axis == 0 ? series.getX(k) : series.getY(k);
					min = Math.min(min, v);
					max = Math.max(max, v);
				}
			}
			if (min > max) // no data
				min = max = 0;
			r[axis * 2] = min;
			r[axis * 2 + 1] = max > min ? max : min + 1;
		}
		return r;
	}

	private void drawSeries(Canvas canvas, TimeSeries series, XYSeriesRenderer sr, boolean bar,
			RectF plot, double[] r) {
		int n = series.getItemCount();
		float[] px = new float[n];
		float[] py = new float[n];
		Path line = new Path();
		for (int k = 0; k < n; k++) {
			px[k] = plot.left + (float) ((series.getX(k) - r[0]) / (r[1] - r[0])) * plot.width();
			py[k] = plot.bottom - (float) ((series.getY(k) - r[2]) / (r[3] - r[2])) * plot.height();
			if (k == 0)
				line.moveTo(px[k], py[k]);
			else
				line.lineTo(px[k], py[k]);
		}
		mPaint.setColor(sr.getColor());
		mPaint.setStyle(Paint.Style.FILL);
		if (bar) {
			float half = plot.width() / Math.max(n, 1) / (float) (1 + mRenderer.getBarSpacing()) / 2;
			for (int k = 0; k < n; k++)
				canvas.drawRect(Math.max(px[k] - half, plot.left), py[k],
						Math.min(px[k] + half, plot.right), plot.bottom, mPaint);
		} else if (n > 0) {
			if (sr.isFillBelowLine()) {
				Path fill = new Path(line);
				fill.lineTo(px[n - 1], plot.bottom);
				fill.lineTo(px[0], plot.bottom);
				fill.close();
				mPaint.setColor(sr.getFillBelowLineColor());
				canvas.drawPath(fill, mPaint);
				mPaint.setColor(sr.getColor());
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(sr.getLineWidth());
			canvas.drawPath(line, mPaint);
			mPaint.setStrokeWidth(1f);
			mPaint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			float size = mRenderer.getPointSize();
			for (int k = 0; k < n; k++) {
				if (sr.getPointStyle() == PointStyle.CIRCLE) {
					canvas.drawCircle(px[k], py[k], size, mPaint);
				} else if (sr.getPointStyle() == PointStyle.DIAMOND) {
					Path diamond = new Path();
					diamond.moveTo(px[k], py[k] - size);
					diamond.lineTo(px[k] + size, py[k]);
					diamond.lineTo(px[k], py[k] + size);
					diamond.lineTo(px[k] - size, py[k]);
					diamond.close();
					canvas.drawPath(diamond, mPaint);
				}
			}
		}
		if (sr.isDisplayChartValues()) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextSize(sr.getChartValuesTextSize());
			mPaint.setTextAlign(sr.getChartValuesTextAlign());
			for (int k = 0; k < n; k++)
				canvas.drawText(mNumber.format(series.getY(k)), px[k],
						py[k] - sr.getChartValuesSpacing(), mPaint);
		}
	}
}
