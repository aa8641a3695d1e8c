/*
 * Holds one vocabulary entry and the learner's progress on it. The entry is a word, its kana, its
 * meaning, an example sentence with its meaning, levels, and keywords to highlight in Japanese and
 * Chinese. The progress is click, error and learn counters and a set of click flags. resetWord
 * clears only the sentence and meaning click flags; hasClicked, isClicked, isSentencePassed and
 * the counters keep their values.
 */
package com.zaltara.base;

import java.io.Serializable;

public class Word implements Serializable {
  /**
   * 为了类实现序列化,添加了下面这个成员变量从Serializable派生夺取兼容性
   */
  private static final long serialVersionUID = 1L;
  public String id; // ID
  public String word; // 单词
  public String wordkana;// 单词的平假名
  public String wordMean; // 单词的中文意思
  public String sentence; // 一个用到这个单词的句子
  public String sentenceMean; // 句子的意思

  public String wordlevel;// 单词的等级

  public String sentencelevel;// 句子的等级

  public String japanessredkey;// 日文的关键词

  public String chinessredkey;// 中文需要显示的关键词

  /**
   * Starts as "" rather than null, unlike the other String fields.
   */
  public String learnmoment = "";

  public int clicktimes = 0;

  public int errortimes = 0;

  public int learntimes;

  public boolean hasClicked = false;

  public boolean isWordMeanClicked = false;

  public boolean isClicked = false;

  public boolean isSentenceClicked = false;

  public boolean isSentencePassed = false;

  /**
   * The four raw fields are not set by any constructor; they stay null until assigned directly.
   */
  public String smRaw;
  public String wsRaw;

  public String wmRaw;
  public String ssRaw;

  public String unitid; // 这个单词所在的单元

  /**
   * Leaves every String field null except learnmoment.
   */
  public Word() {

  }

  public void resetWord() {
    isSentenceClicked = false;
    isWordMeanClicked = false;
  }

  /**
   * Leaves chinessredkey null; use the ten-argument form when a Chinese highlight key is needed.
   */
  public Word(String id, String word, String wordkana, String wordMean, String sentence,
      String sentenceMean, String wordlevel, String sentencelevel, String japanessredkey) {
    super();
    this.id = id;
    this.word = word;
    this.wordkana = wordkana;
    this.wordMean = wordMean;
    this.sentence = sentence;
    this.sentenceMean = sentenceMean;
    this.wordlevel = wordlevel;
    this.sentencelevel = sentencelevel;
    this.japanessredkey = japanessredkey;
  }

  public Word(String id, String word, String wordkana, String wordMean, String sentence,
      String sentenceMean, String wordlevel, String sentencelevel, String japanessredkey,
      String chinessredkey) {
    super();
    this.id = id;
    this.word = word;
    this.wordkana = wordkana;
    this.wordMean = wordMean;
    this.sentence = sentence;
    this.sentenceMean = sentenceMean;
    this.wordlevel = wordlevel;
    this.sentencelevel = sentencelevel;
    this.japanessredkey = japanessredkey;
    this.chinessredkey = chinessredkey;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getWord() {
    return word;
  }

  public void setWord(String word) {
    this.word = word;
  }

  public String getWordkana() {
    return wordkana;
  }

  public void setWordkana(String wordkana) {
    this.wordkana = wordkana;
  }

  public String getWordMean() {
    return wordMean;
  }

  public void setWordMean(String wordMean) {
    this.wordMean = wordMean;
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

  public String getWordlevel() {
    return wordlevel;
  }

  public void setWordlevel(String wordlevel) {
    this.wordlevel = wordlevel;
  }

  public String getSentencelevel() {
    return sentencelevel;
  }

  public void setSentencelevel(String sentencelevel) {
    this.sentencelevel = sentencelevel;
  }

  public String getJapanessredkey() {
    return japanessredkey;
  }

  public void setJapanessredkey(String japanessredkey) {
    this.japanessredkey = japanessredkey;
  }

  public String getChinessredkey() {
    return chinessredkey;
  }

  public void setChinessredkey(String chinessredkey) {
    this.chinessredkey = chinessredkey;
  }

}
