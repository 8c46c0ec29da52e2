import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** LevelData's parse of the level file format. */
public class LevelDataTest {
  @Test
  public void countsFoldTogetherPositionsScaleByTwelveAndABadRecordEndsTheParse()
      throws Exception {
    // DataOutputStream writes big-endian, the order DataInputStream reads back.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeByte(2);
    out.writeInt(4);
    out.writeInt(4);
    out.write(new byte[] {0, 0, 0, 0});
    // Level 1: 2x1 tiles, then the seventeen counts for types 3 to 19.
    out.writeShort(2);
    out.writeShort(1);
    out.write(new byte[] {5, 6, 0, 0});
    // Types 4 and 5 count one each, giving ropeCount 2. Types 13 and 14 give rollerCount 2, and
    // types 16 and 17 give hopperCount 2.
    out.write(new byte[] {0, 1, 1, 0, 0, 0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 0, 0});
    out.writeShort(7);
    out.write(new byte[] {0, 0, 1, 3, 4});
    out.write(new byte[] {0, 1, 4, 1, 2, 2, 3, 5});
    out.write(new byte[] {0, 2, 5, 6, 2, 1, 4, 0});
    out.write(new byte[] {0, 3, 10, 7, 8, 2, 3, 0, 0, 9});
    out.write(new byte[] {0, 4, 14, 2, 5, 1, 2, 1});
    // The counts stand even when records stop early: hopperCount stays 2 though no hopper record
    // is read.
    out.write(new byte[] {0, 5, 99});
    out.write(new byte[] {0, 6, 17, 1, 4, 4});
    LevelData level = new LevelData();
    level.parseLevelData(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), 1);

    assertEquals(2, level.levelCount);
    assertArrayEquals(new byte[] {5, 6}, level.tiles);
    // 36 = 3 * 12 and 48 = 4 * 12, from the last two bytes of the first record.
    assertEquals(36, level.startX);
    assertEquals(48, level.startY);
    // Zipline (type 4) and rope (type 5) share one array: ziplines first.
    assertEquals(2, level.ropeCount);
    assertEquals(1, level.ziplineCount);
    assertTrue(level.ropeIsZipline[0]);
    assertFalse(level.ropeIsZipline[1]);
    assertEquals(12 + 12, level.ropeX[0]);
    assertEquals(36, level.ropeLength[0]);
    assertEquals(1, level.ropeDirection[0]);
    // Vent tiles stay unscaled; a stored zero means on.
    assertEquals(7, level.ventTileX[0]);
    assertTrue(level.ventActive[0]);
    assertEquals(9, level.ventGroup[0]);
    // Rollers of types 13 and 14 share their arrays; type 14 fires and takes two blows.
    assertEquals(2, level.rollerCount);
    assertEquals(60, level.rollerX[0]);
    assertEquals(0, level.rollerDirection[0]);
    assertEquals(2, level.rollerHealth[0]);
    assertEquals(0, level.rollerShotTimer[0]);
    // Record 99 ends the parse: the hopper after it is never read.
    assertEquals(2, level.hopperCount);
    assertEquals(0, level.hopperPathLength[0]);
  }
}
