/*
 * Static helpers: two random draws without replacement (one over indices, one over Word lists), an
 * id-based replacement in the shared Common.wordL list, a formatted timestamp, and a connectivity
 * check. Only updateWordL touches state outside its arguments.
 */
package com.zaltara.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltara.base.Common;
import com.zaltara.base.Word;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * 数据辅助类
 */
public class DataHelper {
	/**
	 * Returns a random permutation of 0..nums-1 by removing random positions from temp one at a
	 * time; e.g. nums 3 may give [2, 0, 1], and 0 or a negative value gives an empty list.
	 */
	public static ArrayList<Integer> random(int nums) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int j = 0; j < nums; j++) {
			list.add(Integer.valueOf(j));
		}
		Random ran = new Random();
		ArrayList<Integer> rslist = new ArrayList<Integer>();
		int size = list.size();
		Vector<Integer> temp = new Vector<Integer>();
		for (int i = 0; i < size; i++) {
			temp.add(Integer.valueOf(i));
		}
		for (int i = 0; i < nums; i++) {
			int rs = ran.nextInt(temp.size());
			Integer df = list.get(temp.remove(rs).intValue());
			rslist.add(df);
		}
		return rslist;
	}

	/**
	 * Returns nums distinct elements in random order; nums must not exceed list.size(), because
	 * nextInt(0) throws IllegalArgumentException once temp is empty.
	 */
	public static ArrayList<Word> random(List<Word> list,int nums) {
		Random ran = new Random();
		ArrayList<Word> rslist = new ArrayList<Word>();
		int size = list.size();
		Vector<Integer> temp = new Vector<Integer>();
		for (int i = 0; i < size; i++) {
			temp.add(Integer.valueOf(i));
		}
		for (int i = 0; i < nums; i++) {
			int rs = ran.nextInt(temp.size());
			Word df = list.get(temp.remove(rs).intValue());
			rslist.add(df);
		}
		return rslist;
	}
	/**
	 * Puts the word in place of the first entry with an equal id, so every holder of Common.wordL
	 * sees the change; with no match the list is left unchanged.
	 */
	public static void updateWordL(Word word){
		if(Common.wordL==null||Common.wordL.size()==0){
			return;
		}
		for (int i = 0; i < Common.wordL.size(); i++) {
			if(Common.wordL.get(i).id==word.id){
				Common.wordL.set(i, word);
				break;
			}
		}
	}
	public static String getCurrentTime() {
		// Formats the device's local time on a 24-hour clock.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(new Date());
	}
	/** 
	* 判断网络是否可用 
	*/  
	public static boolean isNetworkAvailable(Context context) { 
		ConnectivityManager connectivity = (ConnectivityManager) context 
				.getSystemService(Context.CONNECTIVITY_SERVICE); 
	if (connectivity == null) { 
	return false; 
	} else { 
		// Returns true as soon as any reported network is CONNECTED, and false if none is or if
		// the service is missing.
		NetworkInfo[] info = connectivity.getAllNetworkInfo(); 
	if (info != null) { 
	for (int i = 0; i < info.length; i++) { 
	if (info[i].getState() == NetworkInfo.State.CONNECTED) { 
	return true;  
	} 
	} 
	} 
	} 
	return false; 
	} 
}
