/*
 * Splits a string into lines that fit a pixel width measured with an Android Paint, and returns
 * the lines in order as an Object array. Each splitString loop measures the remaining text and
 * asks breakText how many characters fit. Two of the variants then move the break back so that a
 * keyword is not cut across it, and back again to the last space before it. In the dotted-keyword
 * variant, the keyword is split into parts that are tried in turn, and the index of the current
 * part carries over from one line to the next. jieduanfunction searches for one part, and
 * turntonospace and appendTo build the list of parts.
 */
package com.zaltara.base;

import android.graphics.Paint;
import android.util.Log;

import java.util.Vector;

public class Helper {
  String tag = "Helper";

  /**
   * Greedy split: while the rest of the text measures at least maxWidth, it cuts off the longest
   * prefix that breakText allows. The remainder is added last and can be empty, for example when
   * the whole text measures exactly maxWidth.
   */
  public static Object[] splitString(String src, Paint paint, int maxWidth) {

    float strWidth = 0;
    Vector<String> v = new Vector<String>();
    while ((strWidth = paint.measureText(src)) >= maxWidth) {
      int len = paint.breakText(src, true, maxWidth, null);
      v.add(src.substring(0, len));
      src = src.substring(len);
    }
    v.add(src);

    return v.toArray();
  }

  public static Object[] splitString(String src, String keyWord, Paint paint, int maxWidth) {
    String tag = "splitString";
    float strWidth = 0;
    Vector<String> v = new Vector<String>();
    String fenkaisub = "";
    int cixu = 0;
    String[] fenkai2 = null;
    int num = 0, srclength = 0;
    boolean jieduan = false;
    if (keyWord != null) {
      num = keyWord.length();
    }

    if (src != null) {
      srclength = src.length();
    }

    // split takes a regex, and in a regex '.' matches any character, so the dots are first turned
    // into '`'. turntonospace then drops the empty parts that leading or repeated dots leave
    // behind.
    if (keyWord.contains(".")) {
      jieduan = true;
      keyWord = keyWord.replace('.', '`');
      fenkai2 = keyWord.split("`");
      fenkai2 = turntonospace(fenkai2);
      fenkaisub = fenkai2[cixu];
    }

    while ((strWidth = paint.measureText(src)) >= maxWidth) {
      int len = paint.breakText(src, true, maxWidth, null);
      String tmp = src.substring(0, len);
      int i = 0;
      if (jieduan == false) {

        tmp = src.substring(0, len);
        // on a failed comparison the break is kept without moving it back to a space
        boolean failed = false;
        // Tries each offset at which keyWord would straddle the break. Example: keyWord "cat", len
        // 10, "cat" at index 8: i = 2 matches and the break moves to 8. A keyWord at index 0 is
        // not matched, since moving the break there would leave the line empty.
        for (i = 1; i < num; i++) {
          try {
            if (len - i + num > srclength) {
              continue;
            }
            if (len - i > 0 && keyWord.equals(src.substring(len - i, len - i + num))) {
              len = len - i;
              break;
            }
          } catch (Exception e) {
            e.printStackTrace();
            failed = true;
            break;
          }
        }
        if (!failed) {
          // Moves the break back to the last space beyond index 0, so the space begins the next
          // line. Example: len 10 and the last space at index 6 give a 6-character line.
          int k = src.substring(0, len).lastIndexOf(" ");
          if ((k > 0) && (k < len)) {
            len = k;
          }
        }

        v.add(src.substring(0, len));
        src = src.substring(len);
        srclength = 0;
        if (src != null) {
          srclength = src.length();
        }
      } else {
        // No part is active, either from the start or after every part has been tried, so the
        // plain breakText cut is used.
        if ("".equals(fenkaisub)) {
          tmp = src.substring(0, len);
          v.add(tmp);
          src = src.substring(len);
        } else {
          int w = 0;
          // Tries the parts from cixu onward. If jieduanfunction returns an earlier break, from a
          // straddling part or a space, that break is used and cixu is kept, so the next line
          // starts with the same part. If the part lies wholly in this line, the next part is
          // tried; otherwise the search stops. Running past the last part sets fenkaisub to "",
          // which sends every later line down the plain path.
          for (; cixu <= fenkai2.length; cixu++) {
            if (cixu >= fenkai2.length) {
              fenkaisub = "";
              cixu = 0;
              Log.d(tag, "continue...");

              break;
            } else {
              Log.d(tag, "cixu:" + cixu);
              fenkaisub = fenkai2[cixu];
              tmp = src.substring(0, len);
              num = fenkaisub.length();
              Log.d(tag, "before:i=" + len);
              w = jieduanfunction(src, fenkaisub, len, num, srclength);
              Log.d(tag, "after:z=" + w);
              if (w < len) {
                len = w;
                break;
              }
              if (tmp.contains(fenkaisub)) {
                continue;
              } else {
                break;
              }
            }
          }
          tmp = src.substring(0, len);
          v.add(tmp);
          if (cixu >= fenkai2.length) {
            fenkaisub = "";
            cixu = 0;
          }
          src = src.substring(len);
          // as above, srclength follows the shrinking src for the bound check in jieduanfunction
          srclength = src.length();

        }
      }
    }
    v.add(src);
    return v.toArray();
  }

  /**
   * Does the straddle search of the non-dotted path for one part. Its bound is stricter: a match
   * that ends at the last character of src is skipped. The result is then moved back to the last
   * space. Example: i 10 and a 3-character part at index 8 give j = 2 and z = 8; a space at index
   * 5 then makes z 5. The return value is never above i.
   */
  private static int jieduanfunction(String src, String fenkaisub, int i, int num, int srclength) {
    int z = i;
    for (int j = 1; j < num; j++) {
      // a match at index 0 is skipped, or the line would be empty
      if ((i - j + num >= srclength) || (i - j <= 0)) {
        continue;
      }
      if (fenkaisub.equals(src.substring(i - j, i - j + num))) {
        z = i - j;
        break;
      }
    }
    int k = src.substring(0, z).lastIndexOf(" ");
    if ((k > 0) && (k < z)) {
      z = k;
    }
    return z;
  }

  /**
   * Returns a new array of the non-empty strings in their original order. Each kept string copies
   * the whole array again through appendTo.
   */
  public static String[] turntonospace(String[] str) {
    String[] returnstring = new String[] {};
    for (String string : str) {
      if (!"".equals(string)) {
        returnstring = appendTo(string, returnstring);
      }
    }
    return returnstring;
  }

  /**
   * Uses the same straddle search and space back-off as the non-dotted keyword path. Here a null
   * keyWord is allowed: num stays 0, so the search loop does not run. When a line contains the
   * keyword, its width is measured once at keyWordSize and once at currentSize, and the paint is
   * left at currentSize afterwards.
   */
  public static Object[] splitString(String src, Paint paint, int maxWidth, int currentSize,
      String keyWord, int keyWordSize) {
    String tag = "splitString";
    float strWidth = 0;
    int widthK = 0, widthC = 0, num = 0, srclength = 0;
    Vector<String> v = new Vector<String>();
    if (keyWord != null) {
      num = keyWord.length();
    }
    if (src != null) {
      srclength = src.length();
    }
    while ((strWidth = paint.measureText(src)) >= maxWidth) {
      int len = paint.breakText(src, true, maxWidth, null);
      Log.d(tag, "i=" + len + "num=" + num + "src.length:" + src.length());
      String tmp = src.substring(0, len);
      for (int i = 1; i < num; i++) {
        srclength = src.length();
        // Keeps the match strictly inside src, so a keyword ending at the last character is not
        // found, nor one at index 0, which would leave the line empty.
        if ((len - i <= 0) || (len - i >= srclength) || (len - i + num <= 0)
            || (len - i + num >= srclength)) {
          continue;
        }
        Log.d(tag, "i-j=" + (len - i) + "i-j+num=" + (len - i + num) + "srclength= " + srclength
            + "src.length():" + src.length());
        if (keyWord.equals(src.substring(len - i, len - i + num))) {
          len = len - i;
          break;
        }
      }
      tmp = src.substring(0, len);
      Log.d(tag, "tmp:" + tmp + "src:" + src + "i:" + len);
      int k = tmp.lastIndexOf(" ");
      if ((k > 0) && (k < len)) {
        len = k;
      }
      tmp = src.substring(0, len);
      if (keyWord != null) {
        if (tmp.contains(keyWord)) {
          if (widthK == 0) {
            paint.setTextSize(keyWordSize);
            widthK = (int) paint.measureText(keyWord);
            paint.setTextSize(currentSize);
          }
          if (widthC == 0) {
            widthC = (int) paint.measureText(keyWord);
          }
        }
      }

      tmp = src.substring(0, len);
      Log.d("Helper", "i: " + len);
      v.add(tmp);
      src = src.substring(len);
    }
    v.add(src);
    Log.d("Helper", "Vector size: " + v.size());
    return v.toArray();
  }

  /**
   * Returns a new array one element longer, with source copied in and value placed last; source
   * itself is not changed.
   */
  public static String[] appendTo(String value, String[] source) {
    String[] dest = new String[source.length + 1];

    System.arraycopy(source, 0, dest, 0, source.length);
    dest[source.length] = value;
    return dest;
  }
}
