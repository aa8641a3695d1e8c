/*
 * Holds one course unit's data as a serializable bean that JAXB can marshal to and from XML. Each
 * field is private state read and written only through its getter and setter pair, with no
 * validation or derived values. Most numeric fields use wrapper types and can be null, but rate is
 * a primitive float and so can never be null.
 */
package com.cysavik.wordserver.dto;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB uses "courseunit" as the XML root element name instead of a name derived from the class.
 */
@XmlRootElement(name = "courseunit")
public class CourseUnitDTO implements Serializable {

    private Long unitid;
    private Long courseid;
    private Integer unitNo;
    private String unitName;
    private Integer wordCount;
    /**
     * As a primitive float, an unset rate reads as 0.0f, so a missing rating looks the same as a
     * real zero.
     */
    private float rate;
    private Integer downloads;
    /**
     * The setters keep the Date reference they are given and the getters return that same object,
     * so changes made outside the bean show up inside it.
     */
    private Date publishedTime;
    private Date lastupdateTime;
    private Integer status;
    private String description;

    public Long getUnitid() {
        return unitid;
    }

    public void setUnitid(Long unitid) {
        this.unitid = unitid;
    }

    public Long getCourseid() {
        return courseid;
    }

    public void setCourseid(Long courseid) {
        this.courseid = courseid;
    }

    public Integer getUnitNo() {
        return unitNo;
    }

    public void setUnitNo(Integer unitNo) {
        this.unitNo = unitNo;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
