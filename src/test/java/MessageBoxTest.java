/*
 * Opens one fixed box and checks its paging: text of exactly one page of backslash-n lines fits on
 * one page, one more line makes a second page, and scrolling stays within the pages.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** MessageBox wraps its text to the box and pages it. */
public class MessageBoxTest {
  /**
   * Matches linesPerPage for the box that show opens: a height of 85, less twice the 1-pixel
   * border and 4.
   */
  static int linesPerPage() {
    return (85 - 2 - 4) / Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)
        .getHeight();
  }

  static void show(String text) {
    MessageBox.open(2, 21, 124, 85, 255, 1, null);
    MessageBox.setText(text);
  }

  @Test
  public void aWrittenBackslashNBreaksTheLineAndScrollPagesWithinTheText() throws Exception {
    new Phone();
    StringBuffer lines = new StringBuffer("1");
    for (int i = 2; i <= linesPerPage(); i++) lines.append("\\n").append(i);
    show(lines.toString());
    assertTrue(MessageBox.isLastPage());
    show(lines.append("\\nlast").toString());
    assertFalse(MessageBox.isLastPage());
    MessageBox.scroll(1);
    assertTrue(MessageBox.isLastPage());
    // A scroll past the last page is clamped there, so one step back lands on the first page.
    MessageBox.scroll(1);
    MessageBox.scroll(-1);
    assertFalse(MessageBox.isLastPage());
  }

  @Test
  public void longTextWrapsToTheBoxWidth() throws Exception {
    new Phone();
    StringBuffer words = new StringBuffer();
    for (int i = 0; i < 10 * linesPerPage(); i++) words.append("cave ");
    show(words.toString());
    assertFalse(MessageBox.isLastPage());
  }
}
