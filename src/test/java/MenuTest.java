/*
 * Drives the menu with key taps through Phone, then checks the GameState slots, the stage loaded,
 * the worlds offered after New game, the sound loop and the save record that Exit writes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The menu's items write the slots the game reads. */
public class MenuTest {
  @Test
  public void continueIsNotOfferedWithoutAGameToResume() throws Exception {
    Phone phone = new Phone();
    phone.restartWith(9, 100, 4, true);
    phone.toMenu();
    assertEquals(1, GameState.getCounter(6));
    // With Continue absent, 5 chooses New game; more than one world is open, so the menu stays
    // current to list them, and the next 5 takes world 1.
    phone.tap(Phone.KEY_5);
    assertTrue(phone.inMenu());
    phone.tap(Phone.KEY_5);
    phone.frames(6);
    assertEquals(0, GameState.getSlotValue(7));
    assertEquals(0, phone.game.stageIndex);
    assertEquals(0, phone.game.score);
  }

  @Test
  public void newGamePicksAmongTheWorldsReached() throws Exception {
    Phone phone = new Phone();
    phone.restartWith(7, 0, 3, true);
    phone.toMenu();
    phone.tap(Phone.KEY_5);
    phone.tap(Phone.KEY_8);
    phone.tap(Phone.KEY_8);
    phone.chooseFirst();
    // Two steps down put the cursor on world 3, which slot 8 stores as 3 + 2 = 5, and the game
    // then starts at stage 6.
    assertEquals(5, GameState.getSlotValue(8));
    assertEquals(6, phone.game.stageIndex);
    // Only worlds 1 to 3 are listed: three steps down come back to world 1.
    phone.tap(GameCanvas.SOFT_KEY);
    phone.tap(Phone.KEY_8);
    phone.tap(Phone.KEY_5);
    for (int i = 0; i < 3; i++) phone.tap(Phone.KEY_8);
    phone.chooseFirst();
    assertEquals(0, phone.game.stageIndex);
  }

  @Test
  public void soundFlipsSlotThreeAndTheTitleLoop() throws Exception {
    Phone phone = new Phone();
    phone.toMenu();
    phone.tap(Phone.KEY_8);
    // The second item is the sound toggle; each choice flips slot 3 between 0 and 1, and the
    // loop's looping flag follows it.
    phone.tap(Phone.KEY_5);
    assertEquals(1, GameState.getSlotValue(3));
    assertFalse((Boolean) Phone.field(phone.game.soundPlayer, "looping"));
    phone.tap(Phone.KEY_5);
    assertEquals(0, GameState.getSlotValue(3));
    assertTrue((Boolean) Phone.field(phone.game.soundPlayer, "looping"));
  }

  @Test
  public void exitSavesAndEndsTheMidlet() throws Exception {
    Phone phone = new Phone();
    phone.restartWith(7, 500, 3, false);
    phone.toMenu();
    phone.tap(Phone.KEY_8);
    phone.tap(Phone.KEY_5);
    phone.tap(Phone.KEY_8);
    phone.chooseFirst();
    phone.tap(GameCanvas.SOFT_KEY);
    // Continue, New game, Sound and Exit are listed, so three steps down from the top reach Exit.
    for (int i = 0; i < 3; i++) phone.tap(Phone.KEY_8);
    phone.tap(Phone.KEY_5);
    assertNotSame(phone.game, MIDletBridge.getCurrentMIDlet());
    int[] record = phone.savedRecord();
    // The saved record holds stage 3, where the world picked here begins, and the score reset to 0
    // by the new game.
    assertEquals(3, record[0]);
    assertEquals(0, record[1]);
  }
}
