import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts the game the way MicroEmulator's headless phone does (in-memory record store, 128x128
 * screen) and then stands in for its loop: each frame is 60 ms, one logic step of the game.
 */
class Phone {
  /**
   * MIDP's KEY_NUM codes are the character codes of the digits, so '2' is 50.
   */
  static final int KEY_2 = 50;
  static final int KEY_4 = 52;
  static final int KEY_5 = 53;
  static final int KEY_6 = 54;
  static final int KEY_8 = 56;

  final Common emulator;
  PitfallCaves game;
  GameCanvas canvas;
  int now;

  Phone() throws Exception {
    Headless headless = new Headless();
    this.emulator = (Common) field(headless, "emulator");
    // These give an in-memory record store and a 128x128 screen. The game class is loaded by the
    // system loader, so the test sees the same statics.
    this.emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory",
        "--resizableDevice", "128", "128", "--appclassloader", "system", "PitfallCaves")),
        new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true,
            false), J2SEDevice.class);
    this.start();
  }

  /** A new phone playing the stage: a new game for stage 0, else Continue on a save of it. */
  static Phone playing(int stage) throws Exception {
    Phone phone = new Phone();
    // Stage 0 needs no save, because New game starts it.
    if (stage > 0) phone.restartWith(stage, 0, 1, false);
    phone.toMenu();
    phone.chooseFirst();
    phone.closeMessage();
    return phone;
  }

  /**
   * The phone starts the MIDlet (again, on the same record store); the test is its loop. A phone
   * starts each MIDlet in a fresh VM, so the static state starts anew too.
   */
  void start() throws Exception {
    // Statics survive between MIDlets in one JVM, so they are reset here as a fresh VM would: 13
    // counters, 9 slots.
    for (int i = 0; i < 13; i++) GameState.setCounter(i, 0);
    for (int i = 0; i < 9; i++) GameState.setSlotValue(i, 0);
    MessageBox.boxActive = false;
    this.emulator.initMIDlet(true);
    this.game = (PitfallCaves) MIDletBridge.getCurrentMIDlet();
    this.canvas = this.game.display;
    // The canvas thread is stopped so only the test drives frames. The 100 ms lets it finish its
    // last 30 ms sleep and exit.
    this.canvas.stop();
    Thread.sleep(100);
    // now resumes from the canvas's own clock, as the loop would pass it.
    this.now = (int) (System.currentTimeMillis() - (Long) field(this.canvas, "begin"));
  }

  /** The phone resumes the MIDlet it paused. */
  void resume() throws Exception {
    // startApp starts the canvas thread again, so it is stopped at once.
    this.game.startApp();
    this.canvas.stop();
    Thread.sleep(100);
  }

  static Object field(Object owner, String name) throws Exception {
    Class<?> type = owner.getClass();
    // This walks up to the declaring superclass. A name no class declares ends in a
    // NullPointerException once the chain runs out.
    while (true) {
      try {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
      } catch (NoSuchFieldException e) {
        type = type.getSuperclass();
      }
    }
  }

  void frames(int count) {
    for (int i = 0; i < count; i++) {
      this.now += 60;
      this.canvas.frame(60, this.now);
    }
  }

  /** Runs frames until done, failing after the given number. */
  void until(BooleanSupplier done, int maxFrames) {
    // done is checked before each frame, so at most maxFrames frames run.
    for (int i = 0; !done.getAsBoolean(); i++) {
      if (i == maxFrames) throw new AssertionError("not reached in " + maxFrames + " frames");
      this.frames(1);
    }
  }

  /** Pages a message with 5 until it closes. */
  void closeMessage() {
    for (int i = 0; this.game.messageShowing; i++) {
      if (i == 10) throw new AssertionError("the message does not close");
      this.tap(KEY_5);
    }
  }

  void press(int keyCode) {
    this.canvas.keyPressed(keyCode);
  }

  void release(int keyCode) {
    this.canvas.keyReleased(keyCode);
  }

  /** A key held for one frame. */
  void tap(int keyCode) {
    this.press(keyCode);
    this.frames(1);
    this.release(keyCode);
    this.frames(1);
  }

  boolean inMenu() {
    return this.canvas.screen == this.canvas.menu;
  }

  /** Skips the three splash pictures with a key each. */
  void toMenu() {
    // One frame starts the splash before the keys that skip it.
    this.frames(1);
    for (int i = 0; i < 3; i++) this.tap(KEY_5);
  }

  /** Chooses the menu's first item (New game, or Continue when offered) and loads the stage. */
  void chooseFirst() {
    this.tap(KEY_5);
    this.frames(6);
  }

  /** What the phone's screen shows at a pixel. */
  int pixel(int x, int y) {
    Image image = Image.createImage(128, 128);
    this.canvas.paint(image.getGraphics());
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    // This drops the alpha byte.
    return rgb[0] & 0xFFFFFF;
  }

  /** Ends the MIDlet and starts it anew on the save record an earlier session left. */
  void restartWith(int level, int score, int maxWorld, boolean finished) throws Exception {
    // notifyDestroyed does not call destroyApp, so the game saves nothing over the record written
    // below.
    this.game.notifyDestroyed();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeInt(level);
    out.writeInt(score);
    out.writeInt(maxWorld);
    out.writeBoolean(finished);
    // Record 1 must already exist for setRecord. The layout is level, score, maxWorld, finished,
    // as savedRecord reads it.
    RecordStore store = RecordStore.openRecordStore("Pitfall3", true);
    store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
    store.closeRecordStore();
    this.start();
  }

  int[] savedRecord() throws Exception {
    RecordStore store = RecordStore.openRecordStore("Pitfall3", false);
    java.io.DataInputStream in =
        new java.io.DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1)));
    store.closeRecordStore();
    return new int[] {in.readInt(), in.readInt(), in.readInt(), in.readBoolean() ? 1 : 0};
  }

  void playRight(int maxFrames) {
    this.playRight(() -> false, maxFrames);
  }

  /**
   * Plays the stage as a player would: walks right, jumps when stopped or before a hazard, pulls
   * each lever once, strikes enemies in reach, throws at a far boss, pages signs. Stops when done,
   * when a message other than a sign's shows, or after the given frames.
   */
  void playRight(BooleanSupplier done, int maxFrames) {
    int lastX = -1;
    int stopped = 0;
    int pulled = -1;
    for (int t = 0; t < maxFrames && !done.getAsBoolean(); t++) {
      // 5 is released every frame so each press is a new one.
      this.release(KEY_5);
      if (this.game.messageShowing) {
        // Only signs, which show while playing (mode 1), are paged through. Any other message ends
        // the run.
        if (this.stageMode() != 1) return;
        this.tap(KEY_5);
        continue;
      }
      int target = this.game.targetType;
      boolean far = this.game.targetFar;
      // Target types follow the record types: 11 lever, 13 roller, 15 flyer, 18 boss.
      boolean enemy = (target == 13 || target == 15 || target == 18) && !far;
      // pulled keeps the last lever's index, so each lever is pulled once.
      if (target == 11 && !far && this.game.targetIndex != pulled) {
        pulled = this.game.targetIndex;
        this.press(KEY_5);
      } else if (enemy && t % 2 == 0 || target == 18 && far && this.game.powerUp > 0 && t % 8 < 4) {
        this.press(KEY_5);
      }
      if (enemy || target == 18) this.release(KEY_6); else this.press(KEY_6);
      int x = this.game.playerTileX;
      int feet = this.game.playerTileY + 15;
      int ahead = this.game.tileTypeAt(x + 19, feet);
      boolean hazard = ahead == 2 || ahead == 21 || this.game.rawTileAt(x + 18, feet) == 35;
      // stopped counts frames without progress while not fighting. After four such frames the
      // player jumps.
      stopped = x == lastX && !enemy ? stopped + 1 : 0;
      if (stopped > 3 || hazard) this.press(KEY_2); else this.release(KEY_2);
      lastX = x;
      this.frames(1);
    }
    // No key is left held for the caller.
    this.release(KEY_6);
    this.release(KEY_2);
  }

  /** 0 loading, 1 playing, 2 stage end, 3 the ending, 4 game over. */
  int stageMode() {
    try {
      // stageMode is private, so it is read by name.
      return ((Integer) field(this.game, "stageMode")).intValue();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
