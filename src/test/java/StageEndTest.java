/*
 * Plays stages to their ends through the Phone: the exit of stage 0, the last life lost on stage
 * 5, and the boss on stage 15. Each checks stageMode (2 exit, 4 game over, 3 boss), the box text,
 * the saved record and the state after the box closes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The stage end, game over, the boss and the ending. */
public class StageEndTest {
  @Test
  public void theExitScoresSavesAndLoadsTheNextStage() throws Exception {
    Phone phone = Phone.playing(0);
    phone.playRight(400);
    assertEquals(2, phone.stageMode());
    phone.frames(1);
    PitfallCaves game = phone.game;
    // elapsedTime / 1000 is taken off 300, and the score becomes (gems + 1) times that:
    // elapsedTime 45000 and 2 gems give 255 and 765.
    int timeBonus = 300 - game.elapsedTime / 1000;
    assertEquals((game.gems + 1) * timeBonus, game.score);
    assertEquals(ResourceLoader.formatText(46, new String[] {"" + timeBonus, "" + game.gems,
        "" + game.score, "" + game.score}), MessageBox.boxMessage);
    // Record index 0 holds the next stage and index 1 the score.
    int[] record = phone.savedRecord();
    assertEquals(1, record[0]);
    assertEquals(game.score, record[1]);
    phone.closeMessage();
    phone.frames(6);
    assertEquals(1, phone.stageMode());
    assertEquals(1, game.stageIndex);
    assertEquals(24, game.playerTileX);
  }

  @Test
  public void theLastLifeLostShowsTheScoreAndTheStageStartsAgain() throws Exception {
    Phone phone = new Phone();
    phone.restartWith(5, 40, 2, false);
    phone.toMenu();
    phone.chooseFirst();
    phone.press(Phone.KEY_6);
    phone.until(() -> phone.game.playerTileX >= 116, 60);
    phone.release(Phone.KEY_6);
    phone.frames(80);
    assertEquals(4, phone.stageMode());
    phone.frames(1);
    // The expected text holds literal backslash-n pairs, as the box text does.
    assertEquals("Game over\\n\\nScore 40", MessageBox.boxMessage);
    phone.tap(Phone.KEY_5);
    phone.frames(6);
    assertEquals(1, phone.stageMode());
    assertEquals(5, phone.game.stageIndex);
    assertEquals(3, phone.game.lives);
    assertEquals(24, phone.game.playerTileX);
  }

  @Test
  public void theBossBeatenGivesTheBonusThenTheMenuWithoutContinue() throws Exception {
    Phone phone = new Phone();
    phone.restartWith(15, 1000, 6, false);
    phone.toMenu();
    phone.chooseFirst();
    phone.playRight(600);
    assertEquals(3, phone.stageMode());
    phone.frames(1);
    assertTrue(MessageBox.boxMessage.startsWith(ResourceLoader.loadText(37) + "\\n\\n"));
    phone.closeMessage();
    phone.frames(1);
    assertTrue(phone.inMenu());
    // Counter 6 at 1 goes with the menu that offers no Continue.
    assertEquals(1, GameState.getCounter(6));
    int[] record = phone.savedRecord();
    assertEquals(15, record[0]);
    assertEquals(1, record[3]);
  }
}
