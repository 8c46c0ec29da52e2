/*
 * Covers leaving play for the menu and coming back: by soft key, by pauseApp and resume, after a
 * stage end, and after the MIDlet starts again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Leave play for the menu and come back to it. */
public class ResumeTest {
  /**
   * Walks right 20 frames, then waits 2 frames after the release so the position and gem count are
   * settled before they are read.
   */
  static Phone playing() throws Exception {
    Phone phone = Phone.playing(0);
    phone.press(Phone.KEY_6);
    phone.frames(20);
    phone.release(Phone.KEY_6);
    phone.frames(2);
    return phone;
  }

  @Test
  public void backThenContinueResumesTheStageAsItWas() throws Exception {
    Phone phone = playing();
    int x = phone.game.playerTileX;
    int gems = phone.game.gems;
    phone.tap(GameCanvas.SOFT_KEY);
    assertTrue(phone.inMenu());
    phone.tap(Phone.KEY_5);
    assertFalse(phone.inMenu());
    assertEquals(1, phone.stageMode());
    assertEquals(x, phone.game.playerTileX);
    assertEquals(gems, phone.game.gems);
  }

  @Test
  public void aPauseStopsTheSoundAndTheResumeGoesToTheMenu() throws Exception {
    Phone phone = playing();
    assertNotNull(Phone.field(phone.game.soundPlayer, "currentSound"));
    phone.game.pauseApp();
    assertNull(Phone.field(phone.game.soundPlayer, "currentSound"));
    phone.resume();
    phone.frames(1);
    assertTrue(phone.inMenu());
  }

  @Test
  public void aStageThatHadEndedGoesOnToTheNext() throws Exception {
    Phone phone = Phone.playing(0);
    // 400 frames to the right reach the stage-0 exit, as StageEndTest checks, so the first menu
    // entry goes on to stage 1.
    phone.playRight(400);
    phone.tap(GameCanvas.SOFT_KEY);
    phone.chooseFirst();
    assertEquals(1, phone.game.stageIndex);
    phone.frames(1);
    assertEquals(1, phone.stageMode());
  }

  @Test
  public void aNewStartResumesTheStageSavedWhenThePhoneEndedTheMidlet() throws Exception {
    Phone phone = new Phone();
    phone.restartWith(7, 700, 2, false);
    phone.toMenu();
    phone.tap(Phone.KEY_8);
    phone.tap(Phone.KEY_5);
    phone.tap(Phone.KEY_8);
    phone.chooseFirst();
    phone.frames(10);
    phone.start();
    phone.toMenu();
    phone.chooseFirst();
    // Stage 3 and score 0, not the record's level 7 and 700 points: the stage reached before
    // start() is what resumes.
    assertEquals(3, phone.game.stageIndex);
    assertEquals(0, phone.game.score);
  }
}
