/*
 * A thread whose run is empty, so once started it finishes at once.
 */
package com.zaltara.util;

public class CourseListGetter extends Thread {
	String tag="CourseListGetter";
	public CourseListGetter() {
		
	}
	@Override
	public void run() {
	}
}
