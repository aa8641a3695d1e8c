/*
 * A JAXB-serializable bean with root element new, holding a message and its numeric id; both
 * fields are set and read only through plain accessors.
 */
package com.cysavik.wordserver.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 新闻: one message shown on the main screen.
 */
@XmlRootElement(name = "new")
public class NewDTO implements Serializable {

    private int id;
    private String message;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
