import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

/**
 * A SoundPlayer plays one sound at a time. A looped sound blocks one-shot sounds until stopLooped
 * is called.
 */
public final class SoundPlayer implements SoundListener {
  // Parallel arrays cache preloaded sounds by their resource id.
  private int[] soundIds = null;
  private Sound[] sounds = null;
  private int soundCount = 0;
  private Sound currentSound = null;
  private boolean soundEnabled = true;
  private boolean looping = false;

  public SoundPlayer() {
    soundIds = new int[6];
    sounds = new Sound[6];
    for (int i = 0; i < soundIds.length; i++) soundIds[i] = -1;
  }

  public final void loadSound(int soundId) {
    if (soundId != -1) {
      // Nothing checks for a full cache, so a seventh loadSound throws
      // ArrayIndexOutOfBoundsException. Adding the same id twice takes two slots.
      soundIds[soundCount] = soundId;
      sounds[soundCount] = createSound(soundId);
      soundCount++;
    }
  }

  public final void setSoundEnabled(boolean enabled) {
    soundEnabled = enabled;
    if (!soundEnabled) stopAll();
  }

  public final void playSound(int soundId, int loops) {
    // While a loop is playing, one-shot requests are dropped.
    if (soundEnabled && !looping && soundId != -1) {
      stopSound();
      startPlayback(soundId, loops);
    }
  }

  public final void playLoop(int soundId, int loops) {
    if (soundEnabled && soundId != -1) {
      stopAll();
      looping = true;
      startPlayback(soundId, loops);
    }
  }

  public final void stopSound() {
    if (currentSound != null && !looping) {
      currentSound.stop();
      currentSound = null;
    }
  }

  public final void stopLooped() {
    if (currentSound != null && looping) {
      currentSound.stop();
      currentSound = null;
    }

    looping = false;
  }

  public final void stopAll() {
    stopLooped();
    stopSound();
  }

  private Sound createSound(int soundId) {
    byte[] data = ResourceLoader.loadBytes(soundId);
    Sound sound = new Sound(data, Sound.FORMAT_TONE);
    sound.setGain(40);
    return sound;
  }

  private void startPlayback(int soundId, int loops) {
    for (int i = 0; i < soundCount; i++) {
      // The last matching cached entry wins. If no id matches, the sound is created below.
      if (soundIds[i] == soundId) currentSound = sounds[i];
    }

    if (currentSound == null) currentSound = createSound(soundId);
    currentSound.setSoundListener(this);
    // Loop count: -1 loops until stopped (0 on this sound API), values are capped below 255.
    if (loops == -1) {
      loops = 0;
    } else if (loops >= 255) {
      loops = 254;
    }

    currentSound.play(loops);
  }

  public final void soundStateChanged(Sound sound, int state) {
  }
}
