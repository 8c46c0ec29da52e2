import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Texts by id, with args put in their place holders. */
public class TextTest {
  @Test
  public void formatTextPutsEachArgInItsPlaceHolder() {
    assertEquals("Time bonus 7\\nGems 2\\nBonus 21\\nScore 300",
        ResourceLoader.formatText(46, new String[] {"7", "2", "21", "300"}));
    // An id with no text gives the empty string.
    assertEquals("", ResourceLoader.loadText(99));
  }
}
