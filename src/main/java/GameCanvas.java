import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's full-screen canvas and its loop. Screens draw into an off-screen image that keeps what
 * was drawn between frames, and the canvas shows that image. One thread runs the frames; frames,
 * keys and commands all run while holding the canvas, so they never overlap.
 */
public final class GameCanvas extends Canvas implements CommandListener, Runnable {
  static final int SCREEN_GAME = 1;
  static final int SCREEN_MENU = 2;
  // In full-screen mode the phone hands its left soft key, the one Back goes on, to keyPressed.
  static final int SOFT_KEY = -6;

  private final GameMIDlet midlet;
  final GameMenu menu;
  private final Image buffer;
  private final Graphics graphics;
  GameScreen screen;
  private boolean splashing = true;
  private Command command = null;
  private Image commandLabel = null;
  private Thread thread = null;
  /**
   * The clock that frame's now counts from, in milliseconds. Phone reads it by name to keep its
   * own frames in step.
   */
  private final long begin = System.currentTimeMillis();

  public GameCanvas(GameMIDlet midlet) {
    this.midlet = midlet;
    // Full-screen mode is set before the size is read, so the buffer covers the whole screen.
    this.setFullScreenMode(true);
    this.setCommandListener(this);
    this.buffer = Image.createImage(this.getWidth(), this.getHeight());
    this.graphics = this.buffer.getGraphics();
    this.menu = new GameMenu(midlet, this);
    // The MIDlet is current from the start because the splash paints through it until frame opens
    // the menu.
    this.screen = midlet;
  }

  /** Puts the command on the soft key and draws the image as its label while the game shows. */
  public final void setCommand(Command command, Image label) {
    this.addCommand(command);
    this.command = command;
    this.commandLabel = label;
  }

  /** Makes a screen current and calls its onShow. */
  public final synchronized void showScreen(int id) {
    if (id == SCREEN_MENU) {
      this.screen = this.menu;
    } else {
      this.screen = this.midlet;
    }
    this.screen.onShow();
  }

  final synchronized void start() {
    // A thread starts only when none is set, so a repeated start runs no second loop.
    if (this.thread == null) {
      this.thread = new Thread(this);
      this.thread.start();
    }
  }

  final synchronized void stop() {
    // Clearing the field ends the loop at its next check. A frame already under way still
    // finishes.
    this.thread = null;
  }

  public final void run() {
    Thread current = Thread.currentThread();
    long last = System.currentTimeMillis();
    while (this.thread == current) {
      long time = System.currentTimeMillis();
      // Both values are cast to int, so now passes Integer.MAX_VALUE after about 24.8 days.
      this.frame((int) (time - last), (int) (time - this.begin));
      last = time;
      this.repaint();
      // serviceRepaints waits for paint, so the frame just drawn shows before the 30 ms sleep.
      this.serviceRepaints();
      try {
        Thread.sleep(30);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  /**
   * One frame: the splash until tickSplash ends it, then the menu; afterwards the game ticks while
   * it is current, the current screen runs its queued action and paints.
   */
  final synchronized void frame(int elapsed, int now) {
    if (this.splashing) {
      // True means the splash goes on. The first false releases its images and opens the menu,
      // once only.
      if (this.midlet.tickSplash(elapsed, now)) {
        this.midlet.paintSplash(this.graphics);
        return;
      }
      this.splashing = false;
      this.midlet.releaseImages();
      this.showScreen(SCREEN_MENU);
    }
    // Only the game ticks, so its time stands still while the menu shows.
    if (this.screen == this.midlet) {
      this.midlet.tick(elapsed, now);
    }
    this.screen.onFrame();
    // Screens may narrow the clip, as MessageBox.paint does, so each frame starts from the full
    // screen.
    this.graphics.setClip(0, 0, this.getWidth(), this.getHeight());
    this.screen.paint(this.graphics, true);
  }

  protected final void paint(Graphics g) {
    g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    if (this.screen == this.midlet && this.commandLabel != null) {
      g.drawImage(this.commandLabel, 0, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    }
  }

  protected final synchronized void keyPressed(int keyCode) {
    // The soft key sends the stored command to the current screen instead of a key. The menu's
    // onCommand ignores it.
    if (keyCode == SOFT_KEY && this.command != null) {
      this.screen.onCommand(this.command);
      return;
    }
    this.screen.onKeyPressed(keyCode, this.getGameAction(keyCode));
  }

  protected final synchronized void keyReleased(int keyCode) {
    // Releases reach only the game. The menu acts on presses alone.
    if (this.screen == this.midlet) {
      this.midlet.releaseKey(keyCode, this.getGameAction(keyCode));
    }
  }

  public final synchronized void commandAction(Command command, Displayable displayable) {
    this.screen.onCommand(command);
  }
}
