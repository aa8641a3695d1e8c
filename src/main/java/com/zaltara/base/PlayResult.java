/*
 * Holds one student's counts from a unit's exercise: counts per rating, a count of misses (oho),
 * and counts per reaction-speed band from time10 to time4. From these it derives a per-word score
 * and a flower count.
 */
package com.zaltara.base;

import java.io.Serializable;

/**
 * 学生做题结果实体
 */
public class PlayResult implements Serializable {

  private static final long serialVersionUID = 1323234234532453453L;

  /* 做题时间 */
  public int playTime = 0;
  /* 点击卡片的时间 */
  public int touchTime = 0;

  private int flower = 0;

  public int good = 0;

  public int veryGood = 0;

  public int great = 0;

  public int excellent = 0;

  public int perfect = 0;

  public int getWords = 1;

  public int oho = 0;

  private int score;

  /** 反应的速度. */
  public int time10 = 0;

  public int time9 = 0;

  public int time8 = 0;

  public int time7 = 0;

  public int time6 = 0;

  public int time5 = 0;

  public int time4 = 0;

  public PlayResult() {
    super();
  }

  public PlayResult(int playTime, int touchTime, int flower, int good, int veryGood, int great,
      int excellent, int perfect, int getWords, int oho, int time10, int time9, int time8,
      int time7, int time6, int time5, int time4) {
    super();
    this.playTime = playTime;
    this.touchTime = touchTime;
    this.flower = flower;
    this.good = good;
    this.veryGood = veryGood;
    this.great = great;
    this.excellent = excellent;
    this.perfect = perfect;
    this.getWords = getWords;
    this.oho = oho;
    this.time10 = time10;
    this.time9 = time9;
    this.time8 = time8;
    this.time7 = time7;
    this.time6 = time6;
    this.time5 = time5;
    this.time4 = time4;
  }

  /**
   * 单元得分
   */
  public int getScore() {
    // Rating points plus speed points, divided by getWords with integer division. Example: 2 good,
    // 1 perfect and 1 time5 with getWords 2 give (20 + 30 + 350) / 2 = 200. A getWords of 0 throws
    // ArithmeticException.
    score = good * 10 + veryGood * 15 + great * 20 + excellent * 25 + perfect * 30 + oho * (-10);
    // 速度因数，时间越少，得分越高
    int speedFactor = 0;
    speedFactor = speedFactor + time10 * 100 + time9 * 150 + time8 * 200 + time7 * 250 + time6
        * 300 + time5 * 350 + time4 * 400;
    score = score + speedFactor;
    return score / getWords;
  }

  public int getFlower() {
    // Each call recomputes flower from the two fastest bands, which overwrites any value given to
    // the constructor.
    flower = time5  + time4  ;
    return flower;
  }
}
