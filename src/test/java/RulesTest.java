import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The tile rules play rests on: solid and one-way tiles, hazards, pickups. */
public class RulesTest {
  static void walkTo(Phone phone, int x) {
    phone.press(Phone.KEY_6);
    phone.until(() -> phone.game.playerTileX >= x, 100);
    phone.release(Phone.KEY_6);
    phone.frames(1);
  }

  @Test
  public void solidTilesStopThePlayerAndOneWayTilesHoldOnlyFromAbove() throws Exception {
    Phone phone = Phone.playing(0);
    PitfallCaves game = phone.game;
    phone.press(Phone.KEY_4);
    phone.frames(15);
    phone.release(Phone.KEY_4);
    assertEquals(8, game.playerTileX);
    // The shelf at row 9 lets a jump through from below and holds the player on top.
    walkTo(phone, 124);
    phone.tap(Phone.KEY_2);
    phone.frames(15);
    // The shelf's top is row 9 × 12 = 108 and the player stands 15 above it; the floor, row 11,
    // gives 132 - 15.
    assertEquals(108 - 15, game.playerTileY);
    assertEquals(0, game.playerState);
    phone.press(Phone.KEY_8);
    phone.frames(10);
    phone.release(Phone.KEY_8);
    phone.frames(5);
    assertEquals(132 - 15, game.playerTileY);
  }

  @Test
  public void hazardsTakeALifeThenGiveAGraceOfOnePointThreeSeconds() throws Exception {
    Phone spikes = Phone.playing(5);
    walkTo(spikes, 116);
    // 20 frames after the first hit the grace still holds; within 3 more it ends and the spikes
    // take another life.
    spikes.until(() -> spikes.game.lives == 2, 5);
    spikes.frames(20);
    assertEquals(2, spikes.game.lives);
    spikes.frames(3);
    assertEquals(1, spikes.game.lives);
    // Tile 35 under the left foot takes a life too.
    Phone deadly = Phone.playing(13);
    walkTo(deadly, 166);
    assertEquals(2, deadly.game.lives);
  }

  @Test
  public void pickUpsLeaveTheirTilesAndPowerStopsAtTen() throws Exception {
    Phone phone = Phone.playing(0);
    PitfallCaves game = phone.game;
    // Gathering ten power takes two stages of play: it is set here.
    game.powerUp = 10;
    walkTo(phone, 200);
    // Arguments are tile column and row times 12 px.
    assertEquals(23, game.rawTileAt(6 * 12, 10 * 12));
    assertEquals(0, game.rawTileAt(14 * 12, 11 * 12));
    // Power at ten leaves the power tile, type 1, in place.
    assertEquals(1, game.rawTileAt(16 * 12, 11 * 12));
    assertEquals(10, game.powerUp);
    assertTrue(game.lives > 3);
    assertFalse(game.messageShowing);
  }
}
