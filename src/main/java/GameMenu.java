import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The menu (screen 2), the writer of the GameState slots the game reads: slot 7 is 1 to continue
 * and 0 for a new game, slot 8 the picked world (3 for world 1 up to 8 for world 6), slot 3 the
 * sound setting (0 on, 1 off). Up and down move, 5 or fire chooses.
 */
public final class GameMenu implements GameScreen {
  // Items are text ids: 47 Continue, 48 New game, 49 Sound on, 50 Sound off, 51 Exit; while a
  // world is picked, 40 to 45 are the names of worlds 1 to 6.
  static final int CONTINUE = 47;
  static final int NEW_GAME = 48;
  static final int SOUND_ON = 49;
  static final int SOUND_OFF = 50;
  static final int EXIT = 51;

  private final GameMIDlet midlet;
  private final GameCanvas canvas;
  /**
   * Six entries: the main list has at most four, and the world list has world 1 plus worlds 2 to
   * 6. addItem does not check the bound.
   */
  private int[] items = new int[6];
  private String[] labels = new String[6];
  private int itemCount;
  private int cursor;
  private boolean pickingWorld;

  public GameMenu(GameMIDlet midlet, GameCanvas canvas) {
    this.midlet = midlet;
    this.canvas = canvas;
  }

  /** Called when the menu becomes current: it lists the main items. */
  public void onShow() {
    this.pickingWorld = false;
    this.itemCount = 0;
    // Continue is offered while a game can be resumed.
    if (GameState.getCounter(6) == 0) {
      this.addItem(CONTINUE);
    }
    this.addItem(NEW_GAME);
    // The item names the current setting: slot 3 at 0 lists Sound on.
    this.addItem(GameState.getSlotValue(3) == 0 ? SOUND_ON : SOUND_OFF);
    this.addItem(EXIT);
    this.cursor = 0;
  }

  private void addItem(int textId) {
    this.items[this.itemCount] = textId;
    this.labels[this.itemCount] = ResourceLoader.loadText(textId);
    this.itemCount++;
  }

  public void onFrame() {
  }

  public void onKeyPressed(int keyCode, int gameAction) {
    if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
      // Adding itemCount - 1 keeps the remainder non-negative. From 0 with 4 items, (0 + 3) % 4 =
      // 3 wraps to the last item.
      this.cursor = (this.cursor + this.itemCount - 1) % this.itemCount;
    } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
      this.cursor = (this.cursor + 1) % this.itemCount;
    } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
      this.choose(this.items[this.cursor]);
    }
  }

  private void choose(int item) {
    if (this.pickingWorld) {
      // Text 40 + k - 1 names world k, which slot 8 stores as k + 2.
      GameState.setSlotValue(8, item - 40 + 3);
      this.canvas.showScreen(GameCanvas.SCREEN_GAME);
    } else if (item == CONTINUE) {
      GameState.setSlotValue(7, 1);
      this.canvas.showScreen(GameCanvas.SCREEN_GAME);
    } else if (item == NEW_GAME) {
      GameState.setSlotValue(7, 0);
      // World k (2 to 6) is open while counter 6 + k is 0; with one open, the player picks.
      this.itemCount = 0;
      this.addItem(40);
      for (int world = 2; world <= 6; world++) {
        if (GameState.getCounter(6 + world) == 0) {
          this.addItem(40 + world - 1);
        }
      }
      // With only world 1 open the game starts at once, and slot 8 is not written on this path.
      if (this.itemCount == 1) {
        this.canvas.showScreen(GameCanvas.SCREEN_GAME);
      } else {
        this.pickingWorld = true;
        // The world list replaces the main items, and only onShow brings them back.
        this.cursor = 0;
      }
    } else if (item == SOUND_ON || item == SOUND_OFF) {
      // 1 - value flips between 0 and 1.
      GameState.setSlotValue(3, 1 - GameState.getSlotValue(3));
      this.midlet.toggleSound();
      // The item swaps in place, so the cursor stays on it.
      this.items[this.cursor] = item == SOUND_ON ? SOUND_OFF : SOUND_ON;
      this.labels[this.cursor] = ResourceLoader.loadText(this.items[this.cursor]);
    } else if (item == EXIT) {
      this.midlet.exit();
    }
  }

  public void paint(Graphics g, boolean full) {
    int width = this.canvas.getWidth();
    int height = this.canvas.getHeight();
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    // The 4 extra pixels pad each line, 2 of them above the text (see y + 2).
    int lineHeight = font.getHeight() + 4;
    // This centres the list. With 4 items and a 12-pixel font, lines are 16 pixels and 64 in all,
    // so top = (128 - 64) / 2 = 32 on a 128-high screen.
    int top = (height - this.itemCount * lineHeight) / 2;
    g.setColor(0);
    g.fillRect(0, 0, width, height);
    g.setFont(font);
    for (int i = 0; i < this.itemCount; i++) {
      int y = top + i * lineHeight;
      if (i == this.cursor) {
        g.setColor(9, 126, 160);
        g.fillRect(0, y, width, lineHeight);
      }
      g.setColor(16777215);
      g.drawString(this.labels[i], width / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
    }
  }

  public void onPointerPressed(int x, int y) {
  }

  public void onPointerReleased(int x, int y) {
  }

  public void onCommand(Command command) {
  }
}
