/*
 * Carries one progress record as a serializable bean that JAXB can map to a "progress" XML
 * element. All fields are wrapper or Date types, so each one may be null when it is not set. The
 * getters and setters only store and return values and do no checking.
 */
package com.cysavik.wordserver.dto;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The name given here becomes the XML element name when the bean is marshalled.
 */
@XmlRootElement(name = "progress")
public class ProgressDTO implements Serializable{

    private Long wordid;
    private Long userid;
    /**
     * Integer rather than int, so a count that was never sent stays null instead of becoming zero.
     */
    private Integer learningTimes;
    private Integer learningStatus;
    private Date registerTime;
    private Date completedTime;

    public Long getWordid() {
        return wordid;
    }

    public void setWordid(Long wordid) {
        this.wordid = wordid;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public Integer getLearningTimes() {
        return learningTimes;
    }

    public void setLearningTimes(Integer learningTimes) {
        this.learningTimes = learningTimes;
    }

    public Integer getLearningStatus() {
        return learningStatus;
    }

    public void setLearningStatus(Integer learningStatus) {
        this.learningStatus = learningStatus;
    }

    public Date getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(Date registerTime) {
        this.registerTime = registerTime;
    }

    public Date getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(Date completedTime) {
        this.completedTime = completedTime;
    }
}
