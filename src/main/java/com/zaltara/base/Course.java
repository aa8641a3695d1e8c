/*
 * Holds one locally saved course as a plain bean; unlike CourseDTO its id is a String and its word
 * count a primitive int that reads 0 when unset.
 */
package com.zaltara.base;

/**
 * 本地保存的课程
 */
public class Course {
	/**
	 * Kept as text, so comparing it with a CourseDTO's Long id needs a conversion.
	 */
	private String courseid;
	private String coursename;
	private String language;
	private int wordcount;
	private int isstudying;
	private String description;

	public String getCourseid() {
		return courseid;
	}

	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}

	public String getCoursename() {
		return coursename;
	}

	public void setCoursename(String coursename) {
		this.coursename = coursename;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getWordcount() {
		return wordcount;
	}

	public void setWordcount(int wordcount) {
		this.wordcount = wordcount;
	}

	public int getIsstudying() {
		return isstudying;
	}

	public void setIsstudying(int isstudying) {
		this.isstudying = isstudying;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
