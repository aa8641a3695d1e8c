// Stand-in for AChartEngine's org.achartengine.chart.PointStyle (AChartEngine is not served by any
// registry): the point marks the charts use.
package org.achartengine.chart;

/**
 * AChartEngine also has X, SQUARE, TRIANGLE and POINT; this stub has only two.
 */
public enum PointStyle {
	CIRCLE, DIAMOND
}
