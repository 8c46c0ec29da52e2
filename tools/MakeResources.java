import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the game's binary resources into src/main/resources/res: the placeholder pictures (flat
 * fills of the sizes the drawing code clips), the placeholder sounds and the level file of the
 * sixteen stages. Run from the project root: java tools/MakeResources.java
 */
public class MakeResources {
  /**
   * Relative to the working folder, so run from the project root.
   */
  static final File DIR = new File("src/main/resources/res");

  // Tile types as PitfallCaves reads them.
  static final int ROCK = 0;
  static final int POWER = 1;
  static final int SPIKES = 2;
  static final int LEDGE_RIGHT = 3;
  static final int ONE_WAY = 5;
  static final int CLIMB = 7;
  static final int POWER_ALT = 14;
  static final int LIFE = 19;
  static final int GEM = 20;
  static final int LAVA = 21;
  static final int OPEN = 23;
  static final int LIFE_ALT = 28;
  static final int GEM_ALT = 30;
  static final int DEADLY = 35;

  // Tile types with solidity 1 (open); every other type below 48 is solid or one-way.
  static final int[] OPEN_TYPES = {15, 17, 20, 22, 23, 25, 26, 27, 30, 31, 32, 34, 36, 38, 40, 41,
      42, 43, 44, 45, 46, 47};

  public static void main(String[] args) throws IOException {
    DIR.mkdirs();
    image(2, 24, 10, 0xE0E0E0);   // soft key label
    image(3, 96, 64, 0x3060A0);   // splash pictures
    image(4, 96, 64, 0xA06030);
    image(5, 96, 64, 0x208040);
    tileSheet();                  // 6
    spriteSheet();                // 7
    image(8, 167, 9, 0xFFFFFF);   // digits and HUD icons
    image(9, 44, 17, 0xC03030);   // rollers: one 22x17 frame a direction
    image(10, 22, 9, 0xFF8000);   // shots, hoppers and their trail
    image(11, 19, 10, 0xA040C0);  // flyer
    image(12, 33, 37, 0x802020);  // boss
    image(13, 14, 15, 0x909090);  // the zipline's weight
    for (int id = 14; id <= 19; id++) {
      // Six bytes each; only the fifth, the id, differs between sounds 14 to 19.
      write(id + ".bin", new byte[] {2, 74, 58, 64, (byte) id, 0});
    }
    write("20.bin", levels());
  }

  static void image(int id, int width, int height, int rgb) throws IOException {
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(new Color(rgb));
    g.fillRect(0, 0, width, height);
    ImageIO.write(image, "png", new File(DIR, id + ".png"));
  }

  /** 12 px cells, eight a row, for tile types 0 to 47: open ones dark, the others rock brown. */
  static void tileSheet() throws IOException {
    BufferedImage image = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(new Color(0x8B5A2B));
    g.fillRect(0, 0, 96, 72);
    g.setColor(new Color(0x202030));
    // Type t sits at column t % 8, row t / 8 of 12 px cells: type 23 at (84, 24). 96 × 72 px holds
    // the 48 types.
    for (int type : OPEN_TYPES) g.fillRect(type % 8 * 12, type / 8 * 12, 12, 12);
    ImageIO.write(image, "png", new File(DIR, "6.png"));
  }

  /** The player's twelve 11 px frames, then marks, drops, platform and tiles 100 to 102. */
  static void spriteSheet() throws IOException {
    BufferedImage image = new BufferedImage(240, 18, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(new Color(0x8B5A2B));
    g.fillRect(0, 0, 240, 18);
    g.setColor(new Color(0x40C0FF));
    // The first 132 px are the player's twelve 11 px frames.
    g.fillRect(0, 0, 132, 18);
    ImageIO.write(image, "png", new File(DIR, "7.png"));
  }

  static void write(String name, byte[] data) throws IOException {
    FileOutputStream out = new FileOutputStream(new File(DIR, name));
    out.write(data);
    out.close();
  }

  /**
   * The level file: the number of levels, one int offset per level counted from the end of that
   * offset, then each level.
   */
  static byte[] levels() throws IOException {
    Room[] rooms = stages();
    byte[][] data = new byte[rooms.length][];
    for (int i = 0; i < rooms.length; i++) data[i] = rooms[i].bytes();
    ByteArrayOutputStream file = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(file);
    // writeByte keeps only the low 8 bits, so there can be at most 255 levels.
    out.writeByte(rooms.length);
    int start = 1 + 4 * rooms.length;
    for (int i = 0; i < rooms.length; i++) {
      // Each offset counts from the end of its own int: with 16 levels the header is 65 bytes and
      // level 0's offset is 65 - 5 = 60.
      out.writeInt(start - (1 + 4 * (i + 1)));
      start += data[i].length;
    }
    for (byte[] level : data) out.write(level);
    return file.toByteArray();
  }

  /** Five worlds of three stages, then stage 15 with the boss. Coordinates are in tiles. */
  static Room[] stages() {
    // Stage 15 passes 15 as its next stage, its own number.
    Room[] s = new Room[16];

    // Stage 0: a sign that opens by itself, gems, a life and power in the floor, a one-way
    // shelf, crumbling ground over a pit.
    s[0] = new Room(1);
    // Value 0 gives text id 3, the text the first sign shows.
    s[0].sign(3, 10, 0);
    s[0].tile(6, 10, GEM).tile(8, 10, GEM_ALT);
    s[0].fill(10, 9, 12, 9, ONE_WAY).tile(11, 8, GEM);
    s[0].tile(14, 11, LIFE).tile(16, 11, POWER);
    s[0].sign(18, 10, 1);
    s[0].fill(20, 11, 22, 11, OPEN).crumble(20, 11, 3);

    // Stage 1: a rope over a pit, a float over another, a climbable wall up to the exit.
    s[1] = new Room(2);
    s[1].rope(8, 2, 2, 6, 0).fill(11, 11, 13, 11, OPEN);
    s[1].fill(16, 11, 19, 11, OPEN).floater(16, 10, 2, 1, 1);
    s[1].fill(24, 8, 30, 10, ROCK).fill(24, 8, 24, 10, CLIMB).exit(28, 6, 2, 2, 2);

    // Stage 2: a lever that opens a door and starts a platform; a ledge to hang from.
    s[2] = new Room(3);
    s[2].fill(9, 8, 9, 10, ROCK).tile(8, 8, LEDGE_RIGHT);
    s[2].sign(12, 10, 2).lever(14, 10, 1, 2).door(18, 8, 1, 3, true, 1);
    s[2].fill(21, 11, 26, 11, OPEN).platform(2, false, new int[] {21, 9, 25, 9}, 1);

    // Stage 3: a plate that shuts a door behind the player and turns on the vent that lifts
    // the player up the shaft to the exit.
    s[3] = new Room(4);
    s[3].sign(13, 10, 3).door(12, 8, 1, 3, false, 2).plate(15, 10, 1, 1, 2, 0);
    s[3].fill(23, 4, 30, 10, ROCK).vent(21, 4, 2, 7, false, 2).exit(28, 2, 2, 2, 4);

    // Stage 4: two rollers to strike down.
    s[4] = new Room(5);
    s[4].roller(false, new int[] {10, 10, 16, 10}).roller(false, new int[] {20, 10, 27, 10});
    s[4].tile(13, 8, GEM).tile(24, 8, GEM);

    // Stage 5: a roller that fires back and takes two blows, spikes to jump.
    s[5] = new Room(6);
    s[5].roller(true, new int[] {14, 10, 22, 10}).tile(10, 11, SPIKES).tile(25, 11, LAVA);

    // Stage 6: a hopper on the move and one that jumps in place.
    s[6] = new Room(7);
    s[6].hopper(false, new int[] {10, 10, 17, 10}).hopper(true, new int[] {22, 10});

    // Stage 7: a flyer over the floor.
    s[7] = new Room(8);
    s[7].flyer(10, 6, 10, 5).tile(15, 11, LIFE_ALT);

    // Stage 8: a swinging weight on a line.
    s[8] = new Room(9);
    s[8].zipline(14, 2, 4, 7, 0).tile(21, 11, POWER_ALT);

    // Worlds 4 and 5 mix what came before.
    s[9] = new Room(10);
    s[9].rope(8, 2, 2, 6, 1).fill(11, 11, 13, 11, OPEN).roller(false, new int[] {18, 10, 26, 10});
    s[10] = new Room(11);
    s[10].hopper(true, new int[] {12, 10}).flyer(17, 6, 8, 5).tile(22, 11, SPIKES);
    s[11] = new Room(12);
    s[11].lever(10, 10, 3, 1).door(16, 8, 1, 3, true, 3).zipline(21, 2, 4, 7, 1);
    s[12] = new Room(13);
    s[12].fill(6, 11, 9, 11, OPEN).floater(6, 10, 2, 1, 0).lever(12, 10, 6, 0);
    s[12].platform(2, false, new int[] {15, 9, 19, 9}, 6).plate(21, 10, 1, 1, 7, 1);
    s[12].door(24, 8, 1, 3, true, 7);
    s[13] = new Room(14);
    s[13].plate(8, 10, 1, 1, 4, 0).fill(23, 4, 30, 10, ROCK).vent(21, 4, 2, 7, false, 4);
    s[13].exit(28, 2, 2, 2, 14).tile(14, 11, DEADLY);
    s[14] = new Room(15);
    s[14].hopper(false, new int[] {8, 10, 15, 10}).fill(19, 11, 22, 11, OPEN).crumble(19, 11, 4);
    s[14].roller(false, new int[] {24, 10, 28, 10});

    // Stage 15: the boss rises and sinks before the far wall; lives and power on the way. Its
    // exit lies inside the rock: the stage ends when the boss is beaten.
    s[15] = new Room(15);
    s[15].exit(30, 12, 1, 1, 15).trigger(5, 10);
    s[15].tile(6, 11, LIFE).tile(8, 11, LIFE_ALT).tile(10, 11, POWER).tile(12, 11, POWER_ALT);
    s[15].boss(new int[] {22, 11, 22, 10});
    return s;
  }

  /**
   * A stage: a 32x13 room walled with rock, floor rows 11 and 12, the start at the left and the
   * exit at the right, and its object records.
   */
  static class Room {
    final int width = 32;
    final int height = 13;
    final byte[] tiles = new byte[width * height];
    final ByteArrayOutputStream records = new ByteArrayOutputStream();
    final DataOutputStream out = new DataOutputStream(records);
    final int[] counts = new int[20];
    int recordCount = 0;
    int[] exit;

    Room(int next) {
      for (int i = 0; i < tiles.length; i++) tiles[i] = ROCK;
      // Interior open; row 0, rows 11 and 12 and columns 0 and 31 stay rock.
      fill(1, 1, width - 2, 10, OPEN);
      // The start, type 1 at tile (2, 10), goes first so it gets record number 0; 2 × 12 px is the
      // x 24 play starts at.
      record(1, 2, 10);
      // Default exit, 2 × 2 tiles before the right wall, to stage next; exit() replaces it.
      exit = new int[] {29, 9, 2, 2, next};
    }

    Room tile(int x, int y, int type) {
      // x must lie in 0 to 31; a larger x fills the next row's tiles.
      tiles[y * width + x] = (byte) type;
      return this;
    }

    Room fill(int x0, int y0, int x1, int y1, int type) {
      for (int y = y0; y <= y1; y++) for (int x = x0; x <= x1; x++) tile(x, y, type);
      return this;
    }

    /**
     * A record: its type, then its values as bytes; a short is passed as -value - 1 (so -1 writes
     * the short 0).
     */
    Room record(int type, int... values) {
      try {
        out.writeShort(recordCount++);
        out.writeByte(type);
        for (int v : values) {
          // Values 0 to 255 go as one byte; writeByte keeps the low 8 bits, so 256 writes 0. Group
          // 7 passes -8 and writes the short 7.
          if (v < 0) out.writeShort(-v - 1); else out.writeByte(v);
        }
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
      // type must stay below 20; bytes() writes counts only for types 3 to 19.
      counts[type]++;
      return this;
    }

    Room exit(int x, int y, int w, int h, int next) {
      exit = new int[] {x, y, w, h, next};
      return this;
    }

    /** The sign's text is text id value + 3. */
    Room sign(int x, int y, int value) {
      return record(3, x, y, -value - 1);
    }

    Room zipline(int x, int y, int swing, int segments, int direction) {
      return record(4, x, y, swing, segments, direction);
    }

    Room rope(int x, int y, int swing, int segments, int direction) {
      return record(5, x, y, swing, segments, direction);
    }

    Room platform(int width, boolean active, int[] path, int group) {
      // width here is the parameter, the platform's width, not the room's.
      int[] values = new int[3 + path.length + 1];
      values[0] = width;
      // As with doors and vents, 0 means active or open, 1 the reverse.
      values[1] = active ? 0 : 1;
      // The path is x, y pairs, so its point count is half its length.
      values[2] = path.length / 2;
      System.arraycopy(path, 0, values, 3, path.length);
      values[values.length - 1] = -group - 1;
      return record(6, values);
    }

    Room crumble(int x, int y, int length) {
      return record(7, x, y, length, 0);
    }

    /** Mode 0 starts sunk, 1 at the top. */
    Room floater(int x, int y, int w, int h, int mode) {
      return record(8, x, y, w, h, mode);
    }

    Room door(int x, int y, int w, int h, boolean open, int group) {
      return record(9, x, y, w, h, open ? 0 : 1, -group - 1);
    }

    Room vent(int x, int y, int w, int h, boolean active, int group) {
      return record(10, x, y, w, h, active ? 0 : 1, -group - 1);
    }

    /** Mode 0 switches its group on, 2 toggles it, others switch it off. */
    Room lever(int x, int y, int group, int mode) {
      return record(11, x, y, -group - 1, mode);
    }

    Room plate(int x, int y, int w, int h, int group, int mode) {
      return record(12, x, y, w, h, -group - 1, mode);
    }

    Room roller(boolean fires, int[] path) {
      return record(fires ? 14 : 13, withLength(path));
    }

    Room flyer(int x, int y, int w, int h) {
      return record(15, x, y, w, h);
    }

    Room hopper(boolean stationary, int[] path) {
      return record(stationary ? 17 : 16, withLength(path));
    }

    Room boss(int[] path) {
      return record(18, withLength(path));
    }

    Room trigger(int x, int y) {
      return record(19, x, y);
    }

    static int[] withLength(int[] path) {
      int[] values = new int[path.length + 1];
      // {10, 10, 16, 10} becomes {2, 10, 10, 16, 10}.
      values[0] = path.length / 2;
      System.arraycopy(path, 0, values, 1, path.length);
      return values;
    }

    /** Width, height, tiles, two spare bytes, the seventeen counts, the records. */
    byte[] bytes() {
      // Each call appends another exit record, so call it once per room; the exit is always the
      // last record.
      record(2, exit);
      try {
        ByteArrayOutputStream level = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(level);
        data.writeShort(width);
        data.writeShort(height);
        data.write(tiles);
        data.writeShort(0);
        // Counts of types 0 to 2 are not written: start and exit appear once in every room.
        for (int type = 3; type <= 19; type++) data.writeByte(counts[type]);
        data.writeShort(recordCount);
        data.write(records.toByteArray());
        return level.toByteArray();
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
  }
}
