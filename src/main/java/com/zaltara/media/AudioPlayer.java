/*
 * A singleton that loads six feedback sounds into one SoundPool and plays them by the sound IDs
 * that init stores in public fields. init must run before play, since soundPool is null until
 * then; hasInit records that it has run.
 */
package com.zaltara.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zaltara.ui.R;

/**
 * 一般声音播放器，这里没有写资源释放接口
 */
public class AudioPlayer {

  private SoundPool soundPool;

  public int goodAudio;

  public int ohoAudio;

  public boolean hasInit;

  public int excellentAudio;

  public int greatAudio;

  public int perfectAudio;

  public int verygoodAudio;

  private static final AudioPlayer INSTANCE = new AudioPlayer();

  private AudioPlayer() {
  }

  public void init(Context context) {
    // 最多10个同时播放音频，使用系统音频流
    soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
    // load returns at once and decoding goes on in the background, so a play made right after init
    // may make no sound.
    goodAudio = soundPool.load(context, R.raw.good, 0);
    ohoAudio = soundPool.load(context, R.raw.oho, 0);
    excellentAudio = soundPool.load(context, R.raw.excellent, 0);
    greatAudio = soundPool.load(context, R.raw.great, 0);
    perfectAudio = soundPool.load(context, R.raw.perfect, 0);
    verygoodAudio = soundPool.load(context, R.raw.verygood, 0);
    hasInit = true;
  }

  /**
   * 播放声音
   */
  public void play(int type) {

    // type must be one of the sound IDs stored by init. The sound plays at 0.2 volume on both
    // channels, priority 0, with no loop, at rate 1.2, which is faster and higher-pitched.
    soundPool.play(type, 0.2f, 0.2f, 0, 0, 1.2f);
  }

  public static AudioPlayer getInstance() {
    return INSTANCE;
  }

}
