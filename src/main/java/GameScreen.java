import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Callbacks a screen receives when shown, on each frame, and for input, painting and commands.
 */
public interface GameScreen {
  void onFrame();

  void onShow();

  void onKeyPressed(int keyCode, int gameAction);

  void paint(Graphics g, boolean full);

  void onPointerPressed(int x, int y);

  void onPointerReleased(int x, int y);

  void onCommand(Command command);
}
