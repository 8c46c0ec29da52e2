/*
 * Loads each of the sixteen stages from a save naming it, tallies the records of each type 3 to 19
 * in its level data, and plays it rightward with Phone's scripted player. Each stage must end
 * within 800 frames, and every record type must appear in some stage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The level file: every stage loads and can be crossed, and every record type is used. */
public class LevelFileTest {
  @Test
  public void everyStageCanBeCrossedAndEveryRecordTypeIsUsed() throws Exception {
    Phone phone = new Phone();
    int[] used = new int[20];
    for (int stage = 0; stage < 16; stage++) {
      phone.restartWith(stage, 0, 6, false);
      phone.toMenu();
      phone.chooseFirst();
      LevelData level = (LevelData) Phone.field(phone.game, "level");
      // Entry type - 3 holds the count for record type type; arrays shared by two record types are
      // split by subtraction.
      int[] counts = {level.signX.length, level.ziplineCount, level.ropeCount - level.ziplineCount,
          level.platformCount, level.crumbleCount, level.floatCount, level.doorCount,
          level.ventCount, level.leverCount, level.plateCount,
          level.rollerCount - level.rollerVariantCount, level.rollerVariantCount,
          level.flyerCount, level.hopperCount - level.extraEnemyCount, level.extraEnemyCount,
          level.bossCount, level.triggerX.length};
      for (int type = 3; type <= 19; type++) used[type] += counts[type - 3];
      phone.playRight(800);
      // Stages 0 to 14 end in mode 2 and move stageIndex on by one; stage 15 reaches the ending,
      // mode 3, and keeps its index.
      assertEquals("stage " + stage, stage < 15 ? 2 : 3, phone.stageMode());
      assertEquals("stage " + stage, stage < 15 ? stage + 1 : 15, phone.game.stageIndex);
    }
    for (int type = 3; type <= 19; type++) assertTrue("type " + type, used[type] > 0);
  }
}
