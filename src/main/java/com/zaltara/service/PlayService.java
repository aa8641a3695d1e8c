/*
 * Background service that plays a word's audio clips. For the word and index in the start intent,
 * it fills the shared player's playlist with clips already on local storage, queues a download
 * task for each missing clip, and starts playback only when at least one clip was found. Local
 * clips live under the database directory as unit id, then word id joined directly to the clip
 * file name.
 */
package com.zaltara.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zaltara.base.Common;
import com.zaltara.base.Word;
import com.zaltara.media.WordPlayer;
import com.zaltara.sqlite.DatabaseHelper;

import java.io.File;

public class PlayService extends Service{
	String tag = "PlayService";
	WordPlayer player = WordPlayer.getInstance();
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		player.release();//this is life cycle onDestroy ,so must recycle it... 
	}


	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		boolean hasFile = false;
		String str_filepath = DatabaseHelper.DATABASE_PATH + "/";
		// Intents without a "word" extra are ignored, as are words with a null id.
		if(null == intent || intent.getExtras() == null || intent.getExtras().get("word") == null){
			return;
		}
		Word word = (Word) intent.getExtras().get("word");
		String str_id = word.id;
		int index = intent.getExtras().getInt("index");
		if(str_id == null){
			return;
		}
		Log.d(tag, "PlayService onStart index == " + index + " id:" + str_id);
		// Clears the shared playlist so clips from a previous word never play after this one.
		player.playList.removeAll(player.playList);
		
		String str_url;
		// The index extra selects which list of clip names in Common.MP3NAMESLIST is played.
		for (String str_filename : Common.MP3NAMESLIST.get(index)) {
			// Falls back to the current course's language when either the studying language or the
			// word's unit id is empty.
			if("".equals(Common.studyinglanguage) || "".equals(word.unitid)){
				Common.studyinglanguage = Common.currentCourse.getLanguage();
				Log.e(tag, "Common.studyinglanguage is null "+str_id);
			}
			// The remote path drops the .mp3 suffix. For example, clip "a.mp3" for word "7" in
			// unit "u" and language "en" gives remote /en/word/7/a and local destination u/7a.mp3.
			str_url = "/" + Common.studyinglanguage + "/word/" + str_id + "/" + str_filename.replace(".mp3", "");
			String str_destination = word.unitid + "/" + str_id + str_filename;
			str_filename = str_filepath + str_destination;
			if(new File(str_filename).exists()){
				hasFile = true;
				Log.i("PlayService", "add to player list");
				player.playList.add(str_filename);
			}else{
				Log.i("PlayService", "file not exists " + str_filename);
				Log.i("PlayService", "add mp3 task " + str_url);
				Common.addMp3Task(getBaseContext(), str_url, str_destination);
			}
		}
		player.playIndex = 0;
		if(hasFile){
			player.play();
		}
	}
}
