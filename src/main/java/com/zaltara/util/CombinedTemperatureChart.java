/*
 * Builds a learning-progress chart from DatabaseHelper.getProgress, drawing the cumulative word
 * count as a line and the daily count as bars over the same dates. execute returns an Intent for a
 * full-screen combined chart, and getView returns an embeddable view with a translucent
 * background, printed values, and zoom and panning turned off. Both methods run the query and
 * build the renderer again on each call and share no state. The titles, colors, styles and types
 * arrays line up by index: index 0 is the cumulative line and index 1 is the daily bars.
 */
package com.zaltara.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;

import com.zaltara.sqlite.DatabaseHelper;
import com.zaltara.ui.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class CombinedTemperatureChart extends AbstractDemoChart {
	/**
	 * Returns the chart name.
	 * 
	 * @return the chart name
	 */
	public String getName() {
		return "学习进度";
	}

	/**
	 * Returns the chart description.
	 * 
	 * @return the chart description
	 */
	public String getDesc() {
		return "每天掌握单词曲线表。";
	}

	/**
	 * Executes the chart demo.
	 * 
	 * @param context
	 *            the context
	 * @return the built intent
	 */
	public Intent execute(Context context) {
		// These titles pair by index with the colors, styles and chart types below, so reordering
		// one array means reordering all of them.
		String[] titles = new String[] { "累计", "每天" };
		List<Date[]> x = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();
		// getProgress fills x and values in place; only max[0] of its result is read, as the upper
		// bound of the Y axis.
		double[] max= DatabaseHelper.getProgress(context, x, values);
		int[] colors = new int[] {context.getResources().getColor(R.color.orange), Color.BLUE};
		PointStyle[] styles = new PointStyle[] {PointStyle.CIRCLE, PointStyle.DIAMOND};
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		renderer.setPointSize(5.5f);
		int length = renderer.getSeriesRendererCount();
		// Each series renderer is cast to XYSeriesRenderer so it can take a line width and filled
		// points.
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setLineWidth(5f);
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
		}
		// The X range runs from the first date to the last, both 0 while nothing is learned yet,
		// and the Y top is padded 10% above max[0], e.g. 200 words gives 220.
		double x_max=0,x_min=0;
		// getTime gives milliseconds, so the X axis runs in epoch milliseconds between the first
		// and last dates of the first date array.
		if(x.size()>0&&x.get(0).length>0){
			x_min = x.get(0)[0].getTime();
			x_max = x.get(0)[x.get(0).length - 1].getTime();
		}
		setChartSettings(renderer, "学习进度", "日期", "单词数",
				x_min, x_max, 0, max[0]*1.1,
				Color.LTGRAY, Color.LTGRAY);
		renderer.setYLabels(10);
		renderer.setShowGrid(true);
		renderer.setBarSpacing(0.5);
		renderer.setXLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setPanLimits(new double[] { -10, 20, -10, 40 });
		renderer.setZoomLimits(new double[] { -10, 20, -10, 40 });
		renderer.setMarginsColor(Color.BLACK); 
		// Panning is off on both axes, so the X range set above stays fixed.
		renderer.setPanEnabled(false, false);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.BLACK);
		XYMultipleSeriesDataset dataset = buildDateDataset(titles, x, values);

		// Types map onto the dataset series in order: the first series is drawn as a line and the
		// second as bars.
		String[] types = new String[] { "Line", "Bar" };
		// The Intent opens the library's chart screen with this title; the caller has to start it.
		return ChartFactory.getCombinedXYChartIntent(context, dataset, renderer,
				types, "学习进度");
	}
	/**
	 * Returns the chart view.
	 * 
	 * @param context
	 *            the context
	 * @return the chart view
	 */
	public GraphicalView getView(Context context) {
		String[] titles = new String[] { "累计", "每天" };
		List<Date[]> x = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();
		double[] max = DatabaseHelper.getProgress(context, x, values);
		// The daily series is white here rather than blue as in execute, which suits the
		// translucent white background set below.
		int[] colors = new int[] { context.getResources().getColor(R.color.orange), Color.WHITE };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE,
				PointStyle.DIAMOND };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		renderer.setPointSize(3f);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer
					.getSeriesRendererAt(i);
			// The cumulative series gets a thicker line and right-aligned value labels with no
			// spacing, which keeps its labels beside the points.
			if (i == 0) {// 累计
				seriesRenderer.setLineWidth(2f);
				seriesRenderer.setFillPoints(true);
				seriesRenderer.setChartValuesTextSize(10f);
				seriesRenderer.setChartValuesTextAlign(Paint.Align.RIGHT);
				seriesRenderer.setChartValuesSpacing(0);
				seriesRenderer.setDisplayChartValues(true);
			} else {// 每天
				// The daily series gets a thin line filled white underneath, and its values are
				// printed at the default alignment.
				seriesRenderer.setLineWidth(1f);
				seriesRenderer.setFillPoints(true);
				seriesRenderer.setFillBelowLine(true);
				seriesRenderer.setFillBelowLineColor(Color.WHITE);
				seriesRenderer.setChartValuesTextSize(10f);
				seriesRenderer.setDisplayChartValues(true);
			}
		}
		double x_max=0,x_min=0;
		// Unlike execute, this needs at least two dates: with a single day both bounds stay 0,
		// which gives an empty X range.
		if(x.size()>0&&x.get(0).length>1){
			x_min = x.get(0)[0].getTime();
			x_max = x.get(0)[x.get(0).length - 1].getTime();
		}
		setChartSettings(renderer, "", "日期", "单词数",
				x_min, x_max,
				0, max[0], Color.LTGRAY, Color.WHITE);
		renderer.setYLabels(10);
		renderer.setShowGrid(true);
		renderer.setBarSpacing(0.1f);//设置柱形图间距
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setMarginsColor(Color.argb(0, 1, 1, 1)); // 表格边空透明
		renderer.setPanEnabled(false,false); //不能拖动显示
		renderer.setChartTitleTextSize(20f); //图表标题字体大小
		renderer.setShowCustomTextGrid(true);//显示自定义文本栅格
		renderer.setZoomEnabled(false,false); //不能放大
		renderer.setApplyBackgroundColor(true);
		// An alpha of 48 out of 255 makes the background about 19% opaque white.
		renderer.setBackgroundColor(Color.argb(48,255,255, 255));
		XYMultipleSeriesDataset dataset = buildDateDataset(titles, x, values);
		String[] types = new String[] { "Line", "Bar" }; // 定义两个图表类型
		// No title is passed, so this returns a View to place inside a layout, not a separate
		// screen.
		return ChartFactory.getCombinedXYChartView(context,dataset, renderer, types);
	}
}
