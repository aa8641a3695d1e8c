// Stand-in for AChartEngine's org.achartengine.model.TimeSeries (AChartEngine is not served by any
// registry): a titled series of (date, value) points, the date kept as milliseconds.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Only add(Date, double) is here, while AChartEngine's TimeSeries also inherits the other adds and
 * removes of XYSeries.
 */
public class TimeSeries implements Serializable {
	private final String mTitle;
	private final List<Double> mX = new ArrayList<Double>();
	private final List<Double> mY = new ArrayList<Double>();

	public TimeSeries(String title) {
		mTitle = title;
	}

	public void add(Date x, double y) {
		mX.add((double) x.getTime());
		mY.add(y);
	}

	public String getTitle() {
		return mTitle;
	}

	public int getItemCount() {
		return mX.size();
	}

	public double getX(int index) {
		return mX.get(index);
	}

	public double getY(int index) {
		return mY.get(index);
	}
}
