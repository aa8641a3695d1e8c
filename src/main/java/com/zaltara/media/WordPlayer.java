package com.zaltara.media;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 播放单元的MP3文件，用于单元的MP3播放器
 */
public class WordPlayer {

  String tag = "WordPlayer";

  public ArrayList<String> playList = new ArrayList<String>();

  public int playIndex = 0;

  private MediaPlayer mediaPlayer;

  private static final WordPlayer INSTANCE = new WordPlayer();

  private WordPlayer() {
    mediaPlayer = new MediaPlayer();
  }

  public void play(FileDescriptor path, long offset, long length) {

    try {
      // Each play gets a new MediaPlayer that plays to its end; the one before is released here.
      mediaPlayer.release();
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setDataSource(path, offset, length);

      mediaPlayer.prepare();
      mediaPlayer.start();

      // The calling thread is blocked for 100 ms here.
      Thread.sleep(100);

    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  public void release() {
    mediaPlayer.release();
  }

  /**
   * Plays playList from playIndex onward, one file at a time, each with a new MediaPlayer; the one
   * before, still playing or done, is released first. Fill playList and set playIndex before calling.
   */
  public void play() {
    try {
      mediaPlayer.release();
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setLooping(false);
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          // playIndex is not reset after the last track, so it must be set again before the next
          // play().
          playIndex++;
          if (playIndex < playList.size()) {
            try {
              // Leaves a 200 ms gap between tracks, blocking the callback thread for that time.
              Thread.sleep(200);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
            play();
          }
          else {
            mp.release();
          }
        }
      });
      mediaPlayer.setDataSource(playList.get(playIndex));
      mediaPlayer.prepare();
      mediaPlayer.start();
    } catch (Exception e) {
      Log.e(tag, e.getMessage());
      e.printStackTrace();
    }
  }

  public static WordPlayer getInstance() {
    return INSTANCE;
  }
}
