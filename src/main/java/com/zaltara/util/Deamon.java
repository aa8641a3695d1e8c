package com.zaltara.util;

/**
 * 守护进程
 */
public class Deamon {
	CourseListGetter courseListGetter=null;
	public void startGetCourseList(){
		// A Thread can be started only once, so a finished or stopped getter is replaced by a new
		// one, and one still running is left to run.
		if (courseListGetter==null||!courseListGetter.isAlive()) {
			courseListGetter=new CourseListGetter();
			courseListGetter.start();
		}
	}
	public void stopGetCourseList(){
		if (courseListGetter!=null) {
			courseListGetter.interrupt();
		}
		
	}
}
