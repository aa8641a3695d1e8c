// Stand-in for AChartEngine's org.achartengine.ChartFactory (AChartEngine is not served by any
// registry): builds a GraphicalView, or an Intent for GraphicalActivity that shows one.
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	// X labels of a chart that is given no date format (every series is a TimeSeries)
	private static final String DATE_FORMAT = "MM/dd";

	/** A view of the series as lines; format is the date pattern of the X labels. */
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		// A null format gets MM/dd here. AChartEngine instead keeps it null and lets the time
		// chart pick a label format from the span shown.
		return new GraphicalView(context, dataset, renderer, null,
				format == null ? DATE_FORMAT : format);
	}

	/** A view of the series, each drawn as types gives at its index ("Line" or "Bar"). */
	public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String[] types) {
		return new GraphicalView(context, dataset, renderer, types, DATE_FORMAT);
	}

	/** An Intent that opens a screen with the time chart of getTimeChartView. */
	public static Intent getTimeChartIntent(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		return chartIntent(context, dataset, renderer, null,
				format == null ? DATE_FORMAT : format, null);
	}

	/**
	 * An Intent that opens a screen titled activityTitle with an XY chart, drawing each series as
	 * types gives at its index ("Line" or "Bar").
	 */
	public static Intent getCombinedXYChartIntent(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String[] types, String activityTitle) {
		return chartIntent(context, dataset, renderer, types, DATE_FORMAT, activityTitle);
	}

	private static Intent chartIntent(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String[] types, String format, String title) {
		// AChartEngine puts one built chart object in the Intent instead of these parts.
		Intent intent = new Intent(context, GraphicalActivity.class);
		intent.putExtra(GraphicalActivity.DATASET, dataset);
		intent.putExtra(GraphicalActivity.RENDERER, renderer);
		intent.putExtra(GraphicalActivity.TYPES, types);
		intent.putExtra(GraphicalActivity.FORMAT, format);
		intent.putExtra(GraphicalActivity.TITLE, title);
		return intent;
	}
}
