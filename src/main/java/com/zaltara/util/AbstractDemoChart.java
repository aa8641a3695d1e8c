/*
 * Serves as a base Activity for achartengine charts: onCreate shows whatever the subclass's
 * IDemoChart getView builds for this activity, and the protected helpers build the pieces such a
 * view needs. A subclass builds a date dataset and a renderer with one series renderer per series,
 * then applies titles and axis ranges with setChartSettings.
 */
package com.zaltara.util;

import android.app.Activity;
import android.os.Bundle;

import java.util.Date;
import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Base of the charts. Started as an activity, it shows the chart's own getView as its screen.
 */
public abstract class AbstractDemoChart extends Activity implements IDemoChart {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getView runs inside onCreate, so the subclass must be able to build its view before the
		// activity is resumed.
		setContentView(getView(this));
	}

	/**
	 * Builds a dataset of date series, one per title.
	 * 
	 * @param titles
	 *            the series titles
	 * @param xValues
	 *            the dates of each series
	 * @param yValues
	 *            the values of each series
	 * @return the dataset
	 */
	protected XYMultipleSeriesDataset buildDateDataset(String[] titles,
			List<Date[]> xValues, List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// xValues and yValues are read by the title's index, so each list needs at least
		// titles.length entries, and each y array at least as many values as its date array.
		for (int i = 0; i < titles.length; i++) {
			TimeSeries series = new TimeSeries(titles[i]);
			Date[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			for (int k = 0; k < xV.length; k++) {
				// 没有日期的点无法放置
				if (xV[k] != null)
					series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

	/**
	 * Builds a renderer with one series renderer per color.
	 * 
	 * @param colors
	 *            the series colors
	 * @param styles
	 *            the series point styles
	 * @return the renderer
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int[] colors,
			PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// styles is indexed alongside colors, so it needs at least colors.length entries; series
		// renderers are added in the same order as colors.
		for (int i = 0; i < colors.length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * Sets the titles, axis ranges and colors of a renderer.
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}
}
