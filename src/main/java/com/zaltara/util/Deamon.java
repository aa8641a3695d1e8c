package com.zaltara.util;

/**
 * 守护进程
 */
public class Deamon {
	CourseListGetter courseListGetter=null;
	public void startGetCourseList(){
		if (courseListGetter==null) {
			courseListGetter=new CourseListGetter();
		}
		// A Thread can be started only once, so a second call on the same instance throws
		// IllegalThreadStateException.
		courseListGetter.start();
	}
	public void stopGetCourseList(){
		if (courseListGetter!=null) {
			courseListGetter.interrupt();
		}
		
	}
}
