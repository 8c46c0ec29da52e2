import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Number keys and the phone's game actions map to the same moves. */
public class KeysTest {
  @Test
  public void numberKeysGameActionsAndDiagonalsMove() throws Exception {
    Phone phone = Phone.playing(0);
    PitfallCaves game = phone.game;
    RulesTest.walkTo(phone, 60);
    // key code, then the expected sign of the x and y moves
    int[][] moves = {{52, -1, 0}, {-3, -1, 0}, {54, 1, 0}, {-4, 1, 0}, {50, 0, -1}, {-1, 0, -1},
        {49, -1, -1}, {51, 1, -1}};
    for (int[] move : moves) {
      int x = game.playerTileX;
      int y = game.playerTileY;
      phone.press(move[0]);
      // The key is held three frames so the move shows in the tile position.
      phone.frames(3);
      phone.release(move[0]);
      String key = "key " + move[0];
      assertEquals(key, move[1], Integer.signum(game.playerTileX - x));
      assertEquals(key, move[2], Integer.signum(game.playerTileY - y));
      // Twenty frames let the player settle before the next key.
      phone.frames(20);
    }
    for (int key : new int[] {53, -5}) {
      phone.tap(key);
      assertTrue("key " + key, (Integer) Phone.field(game, "hurtTimer") > 0);
      phone.frames(10);
    }
  }
}
