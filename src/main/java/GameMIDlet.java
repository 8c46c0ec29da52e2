import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It holds the canvas, the sound player and the screen size, and calls
 * the hooks its subclass implements: the first startApp initializes and runs the splash, a pause
 * and a resume go through onPause and onResume, and destroyApp saves.
 */
public abstract class GameMIDlet extends MIDlet implements GameScreen {
  protected int screenWidth;
  protected int screenHeight;
  protected SoundPlayer soundPlayer = new SoundPlayer();
  // The canvas both shows the screens and switches between them.
  protected GameCanvas display;
  /**
   * Tells the first startApp apart from one that resumes after pauseApp.
   */
  private boolean started = false;

  public GameMIDlet() {
    // The canvas is made here so the size fields read its full-screen size.
    this.display = new GameCanvas(this);
    this.screenWidth = this.display.getWidth();
    this.screenHeight = this.display.getHeight();
  }

  protected void startApp() {
    if (!this.started) {
      this.started = true;
      this.initialize();
      // Images load before the canvas is shown, since the splash paints from them.
      this.loadImages();
    } else {
      this.onResume();
    }
    Display.getDisplay(this).setCurrent(this.display);
    // After a pause this starts a new loop thread, because pauseApp cleared the old one.
    this.display.start();
  }

  protected void pauseApp() {
    this.display.stop();
    this.onPause();
  }

  protected void destroyApp(boolean unconditional) {
    this.display.stop();
    this.saveProgress();
  }

  /** Ends the MIDlet from the menu's Exit, after saving. */
  final void exit() {
    this.display.stop();
    this.saveProgress();
    // notifyDestroyed does not call destroyApp, so this path saves first on its own.
    this.notifyDestroyed();
  }

  public void onPointerPressed(int x, int y) {
  }

  public void onPointerReleased(int x, int y) {
  }

  protected abstract void initialize();

  protected abstract void loadImages();

  protected abstract void releaseImages();

  protected abstract boolean tickSplash(int elapsed, int now);

  protected abstract void paintSplash(Graphics graphics);

  protected abstract void onResume();

  protected abstract void onPause();

  protected abstract void saveProgress();

  protected abstract void toggleSound();

  public abstract void tick(int elapsed, int now);

  public abstract void releaseKey(int keyCode, int gameAction);
}
