/*
 * Holds one word entry as a serializable bean that JAXB can map to a "word" XML element. The entry
 * has an id, a level, and a set of string fields for the word, its readings, its meanings and an
 * example sentence. The getters and setters only store and return values, with no checks or
 * conversions. Every field is a reference type, so any of them may be null.
 */
package com.cysavik.wordserver.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The XML root element is named "word"; renaming it changes the XML that callers see.
 */
@XmlRootElement(name = "word")
public class WordDTO implements Serializable {

    private Long wordid;
    private String wordMediaNo;
    private String word;
    private String wordKana;
    private String wordMean;
    private String wordMeanKana;
    private String sentence;
    private String sentenceMean;
    /**
     * wordLevel is an Integer and not an int, so an unset level is null rather than 0.
     */
    private Integer wordLevel;
    /**
     * Each of these two fields is stored and returned unchanged, with no parsing.
     */
    private String redKey;
    private String meanRedKey;

    public Long getWordid() {
        return wordid;
    }

    public void setWordid(Long wordid) {
        this.wordid = wordid;
    }

    public String getWordMediaNo() {
        return wordMediaNo;
    }

    public void setWordMediaNo(String wordMediaNo) {
        this.wordMediaNo = wordMediaNo;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getWordKana() {
        return wordKana;
    }

    public void setWordKana(String wordKana) {
        this.wordKana = wordKana;
    }

    public String getWordMean() {
        return wordMean;
    }

    public void setWordMean(String wordMean) {
        this.wordMean = wordMean;
    }

    public String getWordMeanKana() {
        return wordMeanKana;
    }

    public void setWordMeanKana(String wordMeanKana) {
        this.wordMeanKana = wordMeanKana;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public String getSentenceMean() {
        return sentenceMean;
    }

    public void setSentenceMean(String sentenceMean) {
        this.sentenceMean = sentenceMean;
    }

    public Integer getWordLevel() {
        return wordLevel;
    }

    public void setWordLevel(Integer wordLevel) {
        this.wordLevel =wordLevel;
    }

    public String getRedKey() {
        return redKey;
    }

    public void setRedKey(String redKey) {
        this.redKey = redKey;
    }

    public String getMeanRedKey() {
        return meanRedKey;
    }

    public void setMeanRedKey(String meanRedKey) {
        this.meanRedKey = meanRedKey;
    }
}
