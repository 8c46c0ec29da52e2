/*
 * Checks levers and pressure plates through the level's doorOpen, platformActive and ventActive
 * arrays, read by reflection, and through the raw tile a door leaves in its cell.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Levers and plates switch the doors, platforms and vents of their own group. */
public class SwitchTest {
  static void pullTheLever(Phone phone) {
    // Walks until the nearest target is type 11 and not far, then presses 5 and gives the lever 9
    // frames to act.
    phone.playRight(() -> phone.game.targetType == 11 && !phone.game.targetFar, 100);
    phone.tap(Phone.KEY_5);
    phone.frames(9);
  }

  @Test
  public void aLeverAndAPlateSwitchOnlyTheirOwnGroup() throws Exception {
    Phone phone = Phone.playing(12);
    LevelData level = (LevelData) Phone.field(phone.game, "level");
    pullTheLever(phone);
    assertTrue(level.platformActive[0]);
    assertTrue(level.doorOpen[0]);
    assertEquals(102, phone.game.rawTileAt(24 * 12, 9 * 12));
    phone.playRight(() -> !level.doorOpen[0], 100);
    // Cell column 24, row 9 at 12 px a tile turns from 102 to 25 when the door shuts; the platform
    // staying on shows the plate left the lever's group alone.
    assertEquals(25, phone.game.rawTileAt(24 * 12, 9 * 12));
    assertTrue(level.platformActive[0]);
  }

  @Test
  public void aLeverOfModeTwoTogglesItsGroup() throws Exception {
    Phone phone = Phone.playing(2);
    LevelData level = (LevelData) Phone.field(phone.game, "level");
    pullTheLever(phone);
    assertFalse(level.doorOpen[0]);
    assertTrue(level.platformActive[0]);
    phone.tap(Phone.KEY_5);
    assertTrue(level.doorOpen[0]);
    assertFalse(level.platformActive[0]);
  }

  @Test
  public void aPlateOfModeZeroSwitchesItsGroupOn() throws Exception {
    Phone phone = Phone.playing(3);
    LevelData level = (LevelData) Phone.field(phone.game, "level");
    assertFalse(level.doorOpen[0]);
    assertFalse(level.ventActive[0]);
    phone.press(Phone.KEY_6);
    phone.until(() -> level.ventActive[0], 100);
    assertTrue(level.doorOpen[0]);
  }
}
