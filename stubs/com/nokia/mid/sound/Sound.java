package com.nokia.mid.sound;

/**
 * Stand-in for the phone's tone player (no registry serves Nokia's sound API). It plays nothing:
 * it tells its listener when it starts and when it stops.
 */
public class Sound {
  public static final int FORMAT_TONE = 1;
  public static final int SOUND_PLAYING = 0;
  public static final int SOUND_STOPPED = 1;

  private SoundListener listener;

  public Sound(byte[] data, int type) {
  }

  public void setGain(int gain) {
  }

  public void setSoundListener(SoundListener listener) {
    this.listener = listener;
  }

  /**
   * Nothing sounds and loops is ignored; unlike Nokia's Sound, which reports SOUND_STOPPED itself
   * when a play ends, only stop() reports it here.
   */
  public void play(int loops) {
    if (listener != null) listener.soundStateChanged(this, SOUND_PLAYING);
  }

  public void stop() {
    if (listener != null) listener.soundStateChanged(this, SOUND_STOPPED);
  }
}
