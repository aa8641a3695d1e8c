/*
 * Declares a single upgrade step, version18to20, that implementers provide.
 */
package com.zaltara.update;

public interface IUpdate {

	public void version18to20();
}
