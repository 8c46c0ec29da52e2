import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Callbacks a screen receives for showing, hiding, input, painting and commands.
 */
public interface GameScreen {
  void onShow();

  void onHide();

  void onKeyPressed(int keyCode, int gameAction);

  void paint(Graphics g, boolean full);

  void onPointerPressed(int x, int y);

  void onPointerReleased(int x, int y);

  void onCommand(Command command);
}
