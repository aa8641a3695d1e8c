/*
 * A JAXB-serializable bean with root element top, carrying a place number, a user name and a count
 * through plain accessors.
 */
package com.cysavik.wordserver.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 排行榜的一行: place, user and the count of words learned today.
 */
@XmlRootElement(name = "top")
public class TopDTO implements Serializable {

    private int no;
    private String username;
    /**
     * The count is held as text, so any numeric use needs parsing by the reader.
     */
    private String count;

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
