import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Reaching a stage opens its world for New game, and no world closes again. */
public class WorldTest {
  @Test
  public void theStageReachedOpensItsWorldAndWorldsNeverClose() throws Exception {
    Phone phone = Phone.playing(2);
    phone.playRight(400);
    // Stage 3 is in world 2, at three stages a world.
    assertEquals(2, phone.game.maxWorld);
    assertEquals(0, GameState.getCounter(8));
    assertEquals(2, GameState.getCounter(9));
    assertEquals(2, phone.savedRecord()[2]);
    phone.restartWith(5, 0, 4, false);
    phone.toMenu();
    phone.chooseFirst();
    phone.playRight(400);
    // Reaching world 3 with world 4 already open leaves maxWorld at 4.
    assertEquals(6, phone.game.stageIndex);
    assertEquals(4, phone.game.maxWorld);
    assertEquals(0, GameState.getCounter(10));
  }
}
