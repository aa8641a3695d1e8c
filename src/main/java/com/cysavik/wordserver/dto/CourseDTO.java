/*
 * Carries one course between server and app as a JAXB-serializable bean whose root element is
 * named course, with its units as a list of CourseUnitDTO. Every field is read and written only
 * through a plain getter and setter, with no checks or defaults beyond Java's own. Common keeps
 * these objects in its courses and localcourselist lists and finds or replaces them by courseid.
 */
package com.cysavik.wordserver.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 课程, with its units in courseUnits.
 */
@XmlRootElement(name = "course")
public class CourseDTO implements Serializable {

    /**
     * Common.getCourse and Common.updateCourses compare this with equals, so two courses match by
     * numeric value, not by being the same Long object.
     */
    private Long courseid;
    private String courseName;
    private String language;
    private String motherLanguage;
    private Integer wordCount;
    /**
     * A primitive float, so it reads 0 when never set, while the boxed Integer fields read null.
     */
    private float rate;
    private Integer downloads;
    private Date publishedTime;
    private Date lastupdateTime;
    private Integer status;
    private Integer level;
    private String description;
    private List<CourseUnitDTO> courseUnits;

    public Long getCourseid() {
        return courseid;
    }

    public void setCourseid(Long courseid) {
        this.courseid = courseid;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMotherLanguage() {
        return motherLanguage;
    }

    public void setMotherLanguage(String motherLanguage) {
        this.motherLanguage = motherLanguage;
    }

    public Integer getWordCount() {
        return wordCount;
    }

    public void setWordCount(Integer wordCount) {
        this.wordCount = wordCount;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public Integer getDownloads() {
        return downloads;
    }

    public void setDownloads(Integer downloads) {
        this.downloads = downloads;
    }

    public Date getPublishedTime() {
        return publishedTime;
    }

    public void setPublishedTime(Date publishedTime) {
        this.publishedTime = publishedTime;
    }

    public Date getLastupdateTime() {
        return lastupdateTime;
    }

    public void setLastupdateTime(Date lastupdateTime) {
        this.lastupdateTime = lastupdateTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<CourseUnitDTO> getCourseUnits() {
        return courseUnits;
    }

    /**
     * Keeps the list passed in rather than a copy, so later changes to that list show through this
     * object.
     */
    public void setCourseUnits(List<CourseUnitDTO> courseUnits) {
        this.courseUnits = courseUnits;
    }
}
