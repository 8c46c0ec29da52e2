/*
 * Takes a Phone from the menu into the first stage and reads the intro screen and early play: the
 * loading bar and world name by pixel, one frame a step, then the sign opening on entry, a jump, a
 * walk right and its pickups.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A stage loads behind its intro, then plays. */
public class PlayTest {
  static final int ORANGE = 0xEB8310;
  static final int GREY = 0x5A5A5A;

  @Test
  public void theIntroNamesTheWorldAndItsBarFillsAFifthAStep() throws Exception {
    Phone phone = new Phone();
    phone.toMenu();
    phone.press(Phone.KEY_5);
    phone.release(Phone.KEY_5);
    for (int step = 1; step <= 4; step++) {
      phone.frames(1);
      // Bar of 64 px from x 32, with integer division: step 1 gives 12, so x 43 is orange and x 44
      // grey.
      int filled = 64 * step / 5;
      assertEquals(ORANGE, phone.pixel(32 + filled - 1, 48));
      assertEquals(GREY, phone.pixel(32 + filled, 48));
    }
    boolean named = false;
    for (int y = 64; y < 90; y++) named |= phone.pixel(64, y) != 0;
    assertTrue(named);
    phone.frames(2);
    assertEquals(1, phone.stageMode());
    assertEquals(24, phone.game.playerTileX);
  }

  @Test
  public void theFirstSignOpensByItselfThenThePlayerWalksJumpsAndPicksUp() throws Exception {
    Phone phone = new Phone();
    phone.toMenu();
    phone.chooseFirst();
    phone.frames(1);
    assertTrue(phone.game.messageShowing);
    assertEquals(ResourceLoader.loadText(3), MessageBox.boxMessage);
    assertFalse(MessageBox.isLastPage());
    phone.closeMessage();
    phone.press(Phone.KEY_2);
    phone.frames(3);
    // Rising only needs the player above row 117, the standing height seen in RulesTest.
    assertTrue(phone.game.playerTileY < 117);
    phone.release(Phone.KEY_2);
    phone.press(Phone.KEY_6);
    phone.frames(70);
    assertTrue(phone.game.playerTileX > 200);
    assertEquals(2, phone.game.gems);
    assertEquals(4, phone.game.lives);
    assertEquals(5, phone.game.powerUp);
  }
}
