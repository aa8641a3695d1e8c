/*
 * A Serializable class with no state beyond its serialization version.
 */
package com.zaltara.base;

import java.io.Serializable;

public class WordInfo implements Serializable {
  /**
   * 为了类实现序列化,添加了下面这个成员变量从Serializable派生夺取兼容性
   */
  private static final long serialVersionUID = 1L;

}
