/*
 * Checks the start sequence by the colour at the screen centre: three splash pictures in turn,
 * then the menu, by time or by a key press that skips one picture each.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The MIDlet starts, three splash pictures follow, then the menu. */
public class StartTest {
  static final int FIRST = 0xA06030;
  static final int SECOND = 0x3060A0;
  static final int THIRD = 0x208040;

  @Test
  public void splashPicturesLastTwoTwoAndFiveSecondsThenTheMenu() throws Exception {
    Phone phone = new Phone();
    phone.frames(25);
    assertEquals(FIRST, phone.pixel(64, 64));
    phone.frames(25);
    assertEquals(SECOND, phone.pixel(64, 64));
    phone.frames(33);
    assertEquals(THIRD, phone.pixel(64, 64));
    // After 141 frames the menu is not up yet and after 160 it is, which brackets the end of the
    // third picture.
    phone.frames(58);
    assertFalse(phone.inMenu());
    phone.frames(19);
    assertTrue(phone.inMenu());
  }

  @Test
  public void aKeySkipsOnePictureAndTheTitleLoopStartsOnTheThird() throws Exception {
    Phone phone = new Phone();
    phone.frames(1);
    phone.tap(Phone.KEY_5);
    assertEquals(SECOND, phone.pixel(64, 64));
    assertFalse((Boolean) Phone.field(phone.game.soundPlayer, "looping"));
    phone.tap(Phone.KEY_5);
    assertEquals(THIRD, phone.pixel(64, 64));
    assertTrue((Boolean) Phone.field(phone.game.soundPlayer, "looping"));
    phone.tap(Phone.KEY_5);
    assertTrue(phone.inMenu());
  }
}
