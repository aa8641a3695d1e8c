/*
 * Builds a single time chart of the cumulative learning progress from DatabaseHelper.getProgress,
 * with orange points on a white background and day/month labels on the X axis. getView returns
 * null, so execute is the only way to get a chart here. The chart is built again from the database
 * on each call.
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
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class SalesGrowthChart extends AbstractDemoChart {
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
  public GraphicalView getView(Context context){
	// There is no embeddable view for this chart, so callers have to use execute.
	return null;
  }

  /**
   * Executes the chart demo.
   * 
   * @param context the context
   * @return the built intent
   */
  public Intent execute(Context context) {
    String[] titles = new String[] { "每天掌握单词数累计"};
    List<Date[]> dates = new ArrayList<Date[]>();
    List<double[]> values = new ArrayList<double[]>();
    // getProgress fills dates and values in place; max[0] sets the top of the Y axis.
    double[]max=DatabaseHelper.getProgress(context,dates,values);

    int[] colors = new int[] { context.getResources().getColor(R.color.orange)};
    PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
    XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
    // The first and last dates are read with no size check, so getProgress must have filled at
    // least one date array with at least one date, or IndexOutOfBoundsException is thrown.
    setChartSettings(renderer, "学习进度", "日期", "单词数",
    		dates.get(0)[0].getTime(), dates.get(0)[dates.get(0).length-1].getTime(), 0, max[0]*1.1, Color.DKGRAY, Color.BLACK);
    renderer.setYLabels(10);
    renderer.setShowGrid(true);
    renderer.setXLabelsAlign(Paint.Align.RIGHT);
    renderer.setYLabelsAlign(Paint.Align.RIGHT);
    renderer.setZoomButtonsVisible(true);
    renderer.setPanLimits(new double[] { -10, 20, -10, 40 });
    renderer.setZoomLimits(new double[] { -10, 20, -10, 40 });
    renderer.setMarginsColor(Color.WHITE); 
    renderer.setPanEnabled(false, false);
    renderer.setApplyBackgroundColor(true);
    renderer.setBackgroundColor(Color.WHITE);
    // The pattern puts day before month, separated by a full-width slash taken as a literal
    // character.
    return ChartFactory.getTimeChartIntent(context, buildDateDataset(titles,
        dates, values), renderer, "dd／MM");
  }

}
