import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The paged text box for signs, the stage end, game over and the ending. The text is wrapped to the
 * box's width in its font and broken at each written backslash-n; the box shows one page of lines.
 */
public final class MessageBox {
  // open keeps its seven arguments in these fields, in this order, so that a box can be opened
  // again from them: the box's left edge, top edge, width, height, fill colour (0xRRGGBB), border
  // width, and font (null for the small system font).
  public static boolean boxActive = false;
  public static int boxLeft;
  public static int boxTop;
  public static int boxWidth;
  public static int boxHeight;
  public static int boxColor;
  public static int boxBorder;
  public static Font boxFont;
  public static String boxMessage;

  /**
   * Only one box exists at a time: the lines and the page are static and shared.
   */
  private static Vector lines = new Vector();
  private static int page = 0;

  public static void open(int left, int top, int width, int height, int color, int border,
      Font font) {
    boxLeft = left;
    boxTop = top;
    boxWidth = width;
    boxHeight = height;
    boxColor = color;
    boxBorder = border;
    boxFont = font;
    boxActive = true;
  }

  private static Font font() {
    if (boxFont != null) return boxFont;
    return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  }

  private static int linesPerPage() {
    // For a box 85 high with a 1-pixel border and a 13-pixel font: (85 - 2 - 4) / 13 = 6 lines.
    return (boxHeight - 2 * boxBorder - 4) / font().getHeight();
  }

  /** Wraps the text into lines and shows its first page. */
  public static void setText(String text) {
    // Call this after open, because the wrap reads the box width, border and font.
    boxMessage = text;
    lines.removeAllElements();
    page = 0;
    Font font = font();
    // Text is inset 3 pixels on each side inside the border. A 124-wide box with border 1 leaves
    // 124 - 2 - 6 = 116.
    int room = boxWidth - 2 * boxBorder - 6;
    String rest = text;
    while (rest != null) {
      // The marker is two characters, a backslash and an n, so the rest starts two past it.
      int end = rest.indexOf("\\n");
      String paragraph = end == -1 ? rest : rest.substring(0, end);
      rest = end == -1 ? null : rest.substring(end + 2);
      String line = "";
      int start = 0;
      // The <= lets the word after the final space be taken. Then start steps past the length and
      // the loop ends.
      while (start <= paragraph.length()) {
        int space = paragraph.indexOf(' ', start);
        String word = paragraph.substring(start, space == -1 ? paragraph.length() : space);
        String joined = line.length() == 0 ? word : line + " " + word;
        // A word starts a new line only when the line already has text, so one word wider than the
        // room stays alone on its line.
        if (line.length() > 0 && font.stringWidth(joined) > room) {
          lines.addElement(line);
          line = word;
        } else {
          line = joined;
        }
        start = space == -1 ? paragraph.length() + 1 : space + 1;
      }
      // Each paragraph gives at least one line, an empty one for empty text.
      lines.addElement(line);
    }
  }

  public static void paint(Graphics g) {
    int left = boxLeft;
    int top = boxTop;
    int width = boxWidth;
    int height = boxHeight;
    int color = boxColor;
    int border = boxBorder;
    Font font = font();
    g.setClip(left, top, width, height);
    g.setColor(16777215);
    // White goes down first, then the fill inside it, so the border shows as a white ring.
    g.fillRect(left, top, width, height);
    g.setColor(color);
    g.fillRect(left + border, top + border, width - 2 * border, height - 2 * border);
    g.setColor(16777215);
    g.setFont(font);
    int first = page * linesPerPage();
    for (int i = first; i < lines.size() && i < first + linesPerPage(); i++) {
      g.drawString((String) lines.elementAt(i), left + border + 3,
          top + border + 2 + (i - first) * font.getHeight(), Graphics.TOP | Graphics.LEFT);
    }
  }

  /** 1 goes a page on and -1 a page back, within the text's pages. */
  public static void scroll(int pages) {
    // linesPerPage must be at least 1. The last page is (size - 1) / perPage, so 7 lines at 6 a
    // page give pages 0 and 1.
    page = Math.max(0, Math.min(page + pages, (lines.size() - 1) / linesPerPage()));
  }

  public static boolean isLastPage() {
    return (page + 1) * linesPerPage() >= lines.size();
  }

  public static void close() {
    boxActive = false;
  }
}
