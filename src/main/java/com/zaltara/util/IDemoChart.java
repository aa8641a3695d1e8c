package com.zaltara.util;

import android.content.Context;
import android.content.Intent;

import org.achartengine.GraphicalView;

/**
 * The interface all chart demos should implement.
 */
public interface IDemoChart {

  static final String NAME = "name";
  static final String DESC = "desc";

  /**
   * Returns the chart name.
   * 
   * @return the chart name
   */
  String getName();

  /**
   * Returns the chart description.
   * 
   * @return the chart description
   */
  String getDesc();
  
  /**
   * Gives a chart view to place in a layout. execute instead returns an Intent that shows the
   * chart.
   */
  GraphicalView getView(Context context);

  /**
   * Executes the chart demo.
   * 
   * @param context the context
   * @return the built intent
   */
  Intent execute(Context context);
}
