package com.nokia.mid.sound;

/**
 * Stand-in for the phone's sound listener interface (no registry serves Nokia's sound API): it is
 * told when a Sound starts and stops.
 */
public interface SoundListener {
  void soundStateChanged(Sound sound, int state);
}
