/*
 * Seeds the save record through restartWith (level, score, highest world, finished flag) and
 * checks what a new start reads from it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The save record: read back at a new start, discarded when corrupt. */
public class RecordStoreTest {
  @Test
  public void theRecordIsReadBackAndOpensTheWorldsReached() throws Exception {
    Phone phone = new Phone();
    phone.restartWith(7, 1234, 3, false);
    PitfallCaves game = phone.game;
    assertTrue(game.hasSave);
    assertEquals(7, game.savedLevel);
    assertEquals(1234, game.score);
    assertEquals(3, game.maxWorld);
    assertFalse(game.savedFinished);
    assertEquals(0, GameState.getCounter(6));
    int[] counters = new int[5];
    for (int i = 0; i < 5; i++) counters[i] = GameState.getCounter(8 + i);
    // Counter 8 + i is 0 when world i + 2 is open and 2 otherwise: maxWorld 3 opens i 0 and 1.
    assertArrayEquals(new int[] {0, 0, 2, 2, 2}, counters);
  }

  @Test
  public void aCorruptRecordIsDiscarded() throws Exception {
    Phone phone = new Phone();
    phone.restartWith(-3, 50, 2, false);
    assertFalse(phone.game.hasSave);
    assertEquals(0, phone.game.score);
    assertEquals(1, phone.game.maxWorld);
    assertEquals(1, GameState.getCounter(6));
    // A negative level drops the record: it is rewritten as level 0, score 0, world 1, not
    // finished.
    assertArrayEquals(new int[] {0, 0, 1, 0}, phone.savedRecord());
  }
}
