/*
 * Reads one level from a packed resource into public parallel arrays that game code indexes by
 * object number. load clears the shared tile image state, opens the resource, hands the stream to
 * parseLevelData and then makes a 144 by 144 scratch image. parseLevelData first drops the
 * previous level's arrays, reads the tile map and a block of per-type counts, sizes every array
 * from those counts, and then fills them from typed object records in file order. Most positions
 * are stored as cell bytes and multiplied by 12 into pixels, while crumble, door and vent records
 * keep cell units. Any exception during parsing is printed, and the arrays stay as far as they
 * were filled.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class LevelData {
  // Level payloads are parsed into these parallel arrays.
  public int levelCount = 0;

  /**
   * Spawn point in pixels, from the type 1 record; without such a record it keeps its old value,
   * since releaseLevelArrays does not reset it.
   */
  public int startX;
  public int startY;

  /**
   * Exit rectangle in pixels and the raw level byte that follows it, all from the type 2 record.
   */
  public int exitWidth;
  public int exitHeight;
  public int exitX;
  public int exitY;

  public int nextLevel;

  /**
   * Platforms come from type 6 records. Each has a path of points in pixels and starts at the
   * first point, with platformPrevY equal to its start Y and a fixed height of 12.
   */
  public int platformCount;
  public int[] platformX;
  public int[] platformY;
  public int[] platformPrevY;
  public int[] platformWidth;
  public int[] platformHeight;

  public boolean[] platformActive;

  public int[] platformPathLength;
  public int[][] platformPathX;
  public int[][] platformPathY;
  public int[] platformGroup;

  /**
   * Crumble records (type 7) keep tile coordinates and a length in cells, unscaled; crumbleTimers
   * gets one zeroed slot per cell of length, so a length of 4 gives four timers.
   */
  public int crumbleCount;
  public int[] crumbleTileX;
  public int[] crumbleTileY;
  public int[] crumbleLength;
  public int[] ladderFlag;
  public int[][] crumbleTimers;

  /**
   * Type 8 records. floatBaseY keeps the Y read from the file, and floatPhase is derived from the
   * mode byte during parsing.
   */
  public int floatCount;
  public int[] floatX;
  public int[] floatY;
  public int[] floatPrevY;
  public int[] floatWidth;
  public int[] floatHeight;
  public int[] floatBaseY;
  public int[] floatPhase;

  /**
   * Doors (type 9) and the vents below (type 10) are rectangles in tile cells, not pixels, tied to
   * a group number read as a short.
   */
  public int doorCount;
  public int[] doorTileX;
  public int[] doorTileY;
  public int[] doorTilesWide;
  public int[] doorTilesHigh;

  public boolean[] doorDirty;
  public boolean[] doorOpen;
  public int[] doorGroup;

  /**
   * Plates (type 12) and levers (type 11) are in pixels, and for both the file stores the group
   * short before the mode byte.
   */
  public int plateCount;
  public int[] plateX;
  public int[] plateY;
  public int[] plateWidth;
  public int[] plateHeight;
  public int[] plateMode;
  public int[] plateGroup;

  public int leverCount;
  public int[] leverX;
  public int[] leverY;
  public int[] leverMode;
  public int[] leverGroup;

  /**
   * Filled from type 4 and type 5 records in file order through one shared index, so the two kinds
   * interleave; ropeIsZipline tells them apart.
   */
  public int[] ropeX;
  public int[] ropeY;
  public int[] ropeLength;
  public int[] ropeSwing;
  public int[] ropeDirection;
  public int[] ropeSegments;
  public boolean[] ropeIsZipline;

  /**
   * After parsing, ropeCount is the total of both kinds, while ziplineCount keeps only its header
   * value.
   */
  public int ropeCount;
  public int ziplineCount;

  /**
   * Sign arrays, sized by waypointCount and filled by type 3 records.
   */
  public int waypointCount;
  public int[] signX;
  public int[] signY;
  public int[] signTextId;

  public int[] ventTileX;
  public int[] ventTileY;
  public int[] ventTilesWide;
  public int[] ventTilesHigh;
  public int[] ventGroup;

  public int ventCount;
  public boolean[] ventActive;

  /**
   * After parsing, rollerCount also includes rollerVariantCount, because type 13 and type 14
   * records fill these arrays through one index.
   */
  public int rollerCount;
  public int[] rollerBounds;
  public int[] rollerX;
  public int[] rollerDirection;
  public int[] rollerY;
  public int[] rollerPathLength;
  public int[][] rollerPathX;
  public int[][] rollerPathY;
  public int[] rollerPause;
  public int[] rollerTurn;
  public int[] rollerRespawn;
  public int[] rollerHealth;
  public boolean[] pathPaused;

  public int rollerVariantCount;
  public int[] rollerShotTimer;

  /**
   * Type 15 rectangles in pixels.
   */
  public int flyerCount;
  public int[] flyerAreaX;
  public int[] flyerAreaY;
  public int[] flyerAreaWidth;
  public int[] flyerAreaHeight;

  /**
   * After parsing, hopperCount also includes extraEnemyCount, because type 16 and type 17 records
   * share these arrays.
   */
  public int hopperCount;
  public int[] hopperPathLength;
  public int[][] hopperPathX;
  public int[][] hopperPathY;
  public int[] hopperX;
  public int[] hopperY;
  public int[] hopperTrail1X;
  public int[] hopperTrail1Y;
  public int[] hopperTrail2X;
  public int[] hopperTrail2Y;
  public int[] hopperTrail3X;
  public int[] hopperTrail3Y;
  public int[] hopperTrail4X;
  public int[] hopperTrail4Y;
  public int[] hopperTrail5X;
  public int[] hopperTrail5Y;
  public int[] hopperTrail6X;
  public int[] hopperTrail6Y;
  public int[] hopperBounds;
  public boolean[] hopperStationary;

  public int extraEnemyCount;
  /**
   * bossCount sizes bossX, bossY and five bounds slots per boss; the single boss path below comes
   * from the type 18 record.
   */
  public int bossCount;
  public int[] bossBounds;
  public int[] bossX;
  public int[] bossY;

  public int bossPathLength;
  public int[] bossPathX;
  public int[] bossPathY;

  /**
   * Trigger points in pixels from type 19 records.
   */
  public int triggerCount;
  public int[] triggerX;

  public int[] triggerY;

  /**
   * Map size in cells, read as shorts; tiles holds mapWidth * mapHeight bytes in the order they
   * appear in the file.
   */
  public int mapWidth;
  public int mapHeight;
  public byte[] tiles;

  /**
   * Clearing the shared image and graphics first means createScratchImage always builds a new 144
   * by 144 image here. ResourceLoader.release runs once parseLevelData returns, even after a parse
   * error, because parseLevelData catches its own exceptions.
   */
  protected final void load(int levelIndex) {
    PitfallCaves.screenGraphics = null;
    PitfallCaves.tileImages = null;
    // The stream starts at the beginning of the resource, since parseLevelData's first read is the
    // leading byte that becomes levelCount.
    DataInputStream stream = new DataInputStream(ResourceLoader.openStream(1376276));
    this.parseLevelData(stream, levelIndex);
    ResourceLoader.release();
    this.createScratchImage();
  }

  /**
   * Sets the cached tile position to -1 so that it counts as unset. The existing image is kept
   * only if its first entry is already 144 by 144; otherwise the array is replaced by one new
   * image and screenGraphics is pointed at it.
   */
  public final void createScratchImage() {
    PitfallCaves.cachedTileX = -1;
    PitfallCaves.cachedTileY = -1;
    int x = 0;
    int y = 0;
    if (PitfallCaves.tileImages == null || PitfallCaves.tileImages[0].getWidth() != 144 || PitfallCaves.tileImages[0].getHeight() != 144) {
      PitfallCaves.tileImages = new Image[1];
      PitfallCaves.tileImages[0] = Image.createImage(144, 144);
      PitfallCaves.screenGraphics = PitfallCaves.tileImages[0].getGraphics();
    }
  }

  /**
   * Any exception in the try block, such as a short resource, an unknown type or more records of a
   * type than its header count, is printed and ends parsing early. Fields already assigned keep
   * their values, and later arrays stay as allocated.
   */
  public final void parseLevelData(DataInputStream stream, int levelIndex) {
    // Drops the previous level's arrays before the new counts are read, so no array from the
    // earlier level survives this call.
    this.releaseLevelArrays();

    try {
      // The first byte becomes levelCount, which is assigned only after the width and height are
      // read.
      int id = stream.read();
      // Offset table: one int per level, relative to the end of the table entry.
      stream.skip(levelIndex * 4);
      // For levelIndex 2 the skip above passed 8 bytes of earlier entries, so this reads the third
      // int; skipping that many bytes lands on this level's width.
      int offset = stream.readInt();
      stream.skip(offset);
      // Width and height are in cells; a 20 by 15 map reads 300 tile bytes next.
      short width = stream.readShort();
      short height = stream.readShort();
      this.mapWidth = width;
      this.mapHeight = height;
      // levelCount comes from the resource's leading byte, so it is the same whichever levelIndex
      // is loaded.
      this.levelCount = id;
      this.tiles = null;
      // tiles is replaced, not reused, even though releaseLevelArrays leaves it in place.
      this.tiles = new byte[this.mapWidth * this.mapHeight];

      int tile;
      // Reads exactly width * height bytes; readByte throws EOFException if the resource is
      // shorter, and the catch below handles it.
      for (tile = 0; tile < width * height; ++tile) this.tiles[tile] = stream.readByte();

      while (tile < height * width) {
        int above = tile - width;
        this.tiles[tile] = this.tiles[above];
        ++tile;
      }

      // Two bytes lie between the tile map and the seventeen count bytes. Each count comes from
      // read(), so it ranges from 0 to 255, or is -1 at end of stream; a -1 makes the allocations
      // below throw NegativeArraySizeException.
      stream.skipBytes(2);
      this.waypointCount = stream.read();
      this.ziplineCount = stream.read();
      this.ropeCount = stream.read();
      this.platformCount = stream.read();
      this.crumbleCount = stream.read();
      this.floatCount = stream.read();
      this.doorCount = stream.read();
      this.ventCount = stream.read();
      this.leverCount = stream.read();
      this.plateCount = stream.read();
      this.rollerCount = stream.read();
      this.rollerVariantCount = stream.read();
      this.flyerCount = stream.read();
      this.hopperCount = stream.read();
      this.extraEnemyCount = stream.read();
      this.bossCount = stream.read();
      this.triggerCount = stream.read();
      // ziplineCount is added into ropeCount before any enemy array is sized, so case 4 and case 5
      // records share one array of ziplineCount + ropeCount slots.
      this.ropeCount += this.ziplineCount;
      this.ropeX = new int[this.ropeCount];
      this.ropeY = new int[this.ropeCount];
      this.ropeSwing = new int[this.ropeCount];
      this.ropeSegments = new int[this.ropeCount];
      this.ropeLength = new int[this.ropeCount];
      this.ropeDirection = new int[this.ropeCount];
      this.ropeIsZipline = new boolean[this.ropeCount];
      this.platformWidth = new int[this.platformCount];
      this.platformHeight = new int[this.platformCount];
      this.platformX = new int[this.platformCount];
      this.platformY = new int[this.platformCount];
      this.platformPrevY = new int[this.platformCount];
      this.platformActive = new boolean[this.platformCount];
      this.platformPathX = new int[this.platformCount][];
      this.platformPathY = new int[this.platformCount][];
      this.platformPathLength = new int[this.platformCount];
      this.platformGroup = new int[this.platformCount];
      this.floatX = new int[this.floatCount];
      this.floatY = new int[this.floatCount];
      this.floatPrevY = new int[this.floatCount];
      this.floatWidth = new int[this.floatCount];
      this.floatHeight = new int[this.floatCount];
      this.floatBaseY = new int[this.floatCount];
      this.floatPhase = new int[this.floatCount];
      this.crumbleTileX = new int[this.crumbleCount];
      this.crumbleTileY = new int[this.crumbleCount];
      this.crumbleLength = new int[this.crumbleCount];
      this.ladderFlag = new int[this.crumbleCount];
      this.crumbleTimers = new int[this.crumbleCount][];
      this.ventTileX = new int[this.ventCount];
      this.ventTileY = new int[this.ventCount];
      this.ventTilesWide = new int[this.ventCount];
      this.ventTilesHigh = new int[this.ventCount];
      this.ventActive = new boolean[this.ventCount];
      this.ventGroup = new int[this.ventCount];
      this.plateX = new int[this.plateCount];
      this.plateY = new int[this.plateCount];
      this.plateWidth = new int[this.plateCount];
      this.plateHeight = new int[this.plateCount];
      this.plateMode = new int[this.plateCount];
      this.plateGroup = new int[this.plateCount];
      this.leverX = new int[this.leverCount];
      this.leverY = new int[this.leverCount];
      this.leverMode = new int[this.leverCount];
      this.leverGroup = new int[this.leverCount];
      this.doorTileX = new int[this.doorCount];
      this.doorTileY = new int[this.doorCount];
      this.doorTilesWide = new int[this.doorCount];
      this.doorTilesHigh = new int[this.doorCount];
      this.doorOpen = new boolean[this.doorCount];
      this.doorGroup = new int[this.doorCount];
      this.doorDirty = new boolean[this.doorCount];
      this.signX = new int[this.waypointCount];
      this.signY = new int[this.waypointCount];
      this.signTextId = new int[this.waypointCount];
      // Type 13 and type 14 records share one index, so the roller arrays need room for both
      // counts.
      this.rollerCount += this.rollerVariantCount;
      this.rollerPathX = new int[this.rollerCount][];
      this.rollerX = new int[this.rollerCount];
      this.rollerDirection = new int[this.rollerCount];
      this.rollerRespawn = new int[this.rollerCount];
      this.rollerPathY = new int[this.rollerCount][];
      this.rollerY = new int[this.rollerCount];
      this.rollerPathLength = new int[this.rollerCount];
      this.rollerPause = new int[this.rollerCount];
      this.rollerTurn = new int[this.rollerCount];
      this.rollerHealth = new int[this.rollerCount];
      this.pathPaused = new boolean[this.rollerCount];
      // rollerBounds holds five ints per path; a path's block starts at pathEntryIndex * 5, and type
      // 14 sets the slot at offset 4.
      this.rollerBounds = new int[this.rollerCount * 5];
      this.rollerShotTimer = new int[this.rollerCount];
      this.flyerAreaX = new int[this.flyerCount];
      this.flyerAreaY = new int[this.flyerCount];
      this.flyerAreaWidth = new int[this.flyerCount];
      this.flyerAreaHeight = new int[this.flyerCount];
      // Type 16 and 17 records likewise share the hopper arrays, so both counts are added before
      // sizing.
      this.hopperCount += this.extraEnemyCount;
      this.hopperPathLength = new int[this.hopperCount];
      this.hopperPathX = new int[this.hopperCount][];
      this.hopperPathY = new int[this.hopperCount][];
      this.hopperX = new int[this.hopperCount];
      this.hopperY = new int[this.hopperCount];
      this.hopperTrail1X = new int[this.hopperCount];
      this.hopperTrail1Y = new int[this.hopperCount];
      this.hopperTrail2X = new int[this.hopperCount];
      this.hopperTrail2Y = new int[this.hopperCount];
      this.hopperTrail3X = new int[this.hopperCount];
      this.hopperTrail3Y = new int[this.hopperCount];
      this.hopperTrail4X = new int[this.hopperCount];
      this.hopperTrail4Y = new int[this.hopperCount];
      this.hopperTrail5X = new int[this.hopperCount];
      this.hopperTrail5Y = new int[this.hopperCount];
      this.hopperTrail6X = new int[this.hopperCount];
      this.hopperTrail6Y = new int[this.hopperCount];
      this.hopperBounds = new int[this.hopperCount * 5];
      this.hopperStationary = new boolean[this.hopperCount];
      // bossBounds uses the same five-per-entry layout, so the type 18 record's write to slot 4
      // needs a bossCount of at least 1.
      this.bossBounds = new int[this.bossCount * 5];
      this.bossX = new int[this.bossCount];
      this.bossY = new int[this.bossCount];
      this.triggerX = new int[this.triggerCount];
      this.triggerY = new int[this.triggerCount];
      // Each record family has a running index that advances only with its own records, so record
      // order within a type fixes array positions. More records than the header count overflow the
      // arrays and end parsing through the catch.
      int platformIndex = 0;
      int ladderIndex = 0;
      int movingIndex = 0;
      int slopeIndex = 0;
      int switchIndex = 0;
      int itemIndex = 0;
      int gateIndex = 0;
      int triggerIndex = 0;
      int waypointIndex = 0;
      int hazardIndex = 0;
      int pathEntryIndex = 0;
      int rectIndex = 0;
      int enemyIndex = 0;
      // Signed short; a value of zero or less reads no records.
      short objectCount = stream.readShort();

      for (int objectIndex = 0; objectIndex < objectCount; ++objectIndex) {
        // Each record starts with a two-byte short, which is read and discarded, followed by a
        // type byte.
        stream.readShort();
        int objectType = stream.read();
        switch (objectType) {
          case 0:
            break;
          case 1:
            // Cell bytes become pixels: a stored 5 gives 60.
            this.startX = stream.read() * 12;
            this.startY = stream.read() * 12;
            break;
          case 2:
            this.exitX = stream.read() * 12;
            this.exitY = stream.read() * 12;
            this.exitWidth = stream.read() * 12;
            this.exitHeight = stream.read() * 12;
            this.nextLevel = stream.read();
            break;
          case 3:
            this.signX[waypointIndex] = stream.read() * 12;
            this.signY[waypointIndex] = stream.read() * 12;
            // The stored short is offset by 3, so a stored 0 becomes 3.
            this.signTextId[waypointIndex] = stream.readShort() + 3;
            ++waypointIndex;
            break;
          case 4:
          case 5:
            // Cells become pixels, then ropeX moves right by half the swing: x 10 and swing 4 give
            // 120 + 48 / 2 = 144.
            this.ropeX[enemyIndex] = stream.read() * 12;
            this.ropeY[enemyIndex] = stream.read() * 12;
            this.ropeSwing[enemyIndex] = stream.read() * 12;
            this.ropeX[enemyIndex] += this.ropeSwing[enemyIndex] / 2;
            this.ropeSegments[enemyIndex] = stream.read();
            this.ropeLength[enemyIndex] = this.ropeSegments[enemyIndex] * 12;
            // Only the low bit of the direction byte is kept, so 3 becomes 1.
            this.ropeDirection[enemyIndex] = stream.read() % 2;
            if (objectType == 4) {
              this.ropeIsZipline[enemyIndex] = true;
            } else {
              this.ropeIsZipline[enemyIndex] = false;
            }

            ++enemyIndex;
            break;
          case 6:
            this.platformWidth[platformIndex] = stream.read() * 12;
            this.platformHeight[platformIndex] = 12;
            // A stored byte of zero marks the platform as active.
            this.platformActive[platformIndex] = stream.read() == 0;
            this.platformPathLength[platformIndex] = stream.read();
            // A path length of 0 makes the start lookup below throw, which ends parsing through
            // the catch.
            this.platformPathX[platformIndex] = new int[this.platformPathLength[platformIndex]];
            this.platformPathY[platformIndex] = new int[this.platformPathLength[platformIndex]];

            for (int point = 0; point < this.platformPathLength[platformIndex]; ++point) {
              this.platformPathX[platformIndex][point] = stream.read() * 12;
              this.platformPathY[platformIndex][point] = stream.read() * 12;
            }

            this.platformX[platformIndex] = this.platformPathX[platformIndex][0];
            this.platformY[platformIndex] = this.platformPathY[platformIndex][0];
            this.platformPrevY[platformIndex] = this.platformY[platformIndex];
            // The group short follows the path points in the record.
            this.platformGroup[platformIndex] = stream.readShort();

            ++platformIndex;
            break;
          case 7:
            // Tile coordinates and length stay in cells, and crumbleTimers gets one zeroed entry
            // per cell of length.
            this.crumbleTileX[ladderIndex] = stream.read();
            this.crumbleTileY[ladderIndex] = stream.read();
            this.crumbleLength[ladderIndex] = stream.read();
            this.ladderFlag[ladderIndex] = stream.read();
            this.crumbleTimers[ladderIndex] = new int[this.crumbleLength[ladderIndex]];

            ++ladderIndex;
            break;
          case 8:
            this.floatX[movingIndex] = stream.read() * 12;
            this.floatY[movingIndex] = stream.read() * 12;
            this.floatWidth[movingIndex] = stream.read() * 12;
            this.floatHeight[movingIndex] = stream.read() * 12;
            this.floatBaseY[movingIndex] = this.floatY[movingIndex];
            int mode = stream.read();
            // Mode 0 gives 15000 * 1 / 2 = 7500, mode 1 gives 0 and mode 2 gives -7500.
            this.floatPhase[movingIndex] = 15000 * (1 - mode) / 2;
            // In mode 0 the top edge moves down one cell of 12. floatBaseY keeps the unshifted
            // top.
            if (mode == 0) this.floatY[movingIndex] += 12;

            ++movingIndex;
            break;
          case 9:
            // Door position and size stay in tile cells, unscaled.
            this.doorTileX[switchIndex] = stream.read();
            this.doorTileY[switchIndex] = stream.read();
            this.doorTilesWide[switchIndex] = stream.read();
            this.doorTilesHigh[switchIndex] = stream.read();
            // A stored zero means open. Vent active flags use the same inverted test.
            this.doorOpen[switchIndex] = stream.read() == 0;
            this.doorGroup[switchIndex] = stream.readShort();
            this.doorDirty[switchIndex] = false;

            ++switchIndex;
            break;
          case 10:
            // Vent rectangles are read in the same field order and cell units as doors.
            this.ventTileX[itemIndex] = stream.read();
            this.ventTileY[itemIndex] = stream.read();
            this.ventTilesWide[itemIndex] = stream.read();
            this.ventTilesHigh[itemIndex] = stream.read();
            this.ventActive[itemIndex] = stream.read() == 0;
            this.ventGroup[itemIndex] = stream.readShort();

            ++itemIndex;
            break;
          case 11:
            this.leverX[gateIndex] = stream.read() * 12;
            this.leverY[gateIndex] = stream.read() * 12;
            // Group comes before mode for levers and plates, the reverse of doors and vents, where
            // the flag byte precedes the group.
            this.leverGroup[gateIndex] = stream.readShort();
            this.leverMode[gateIndex] = stream.read();

            ++gateIndex;
            break;
          case 12:
            this.plateX[hazardIndex] = stream.read() * 12;
            this.plateY[hazardIndex] = stream.read() * 12;
            this.plateWidth[hazardIndex] = stream.read() * 12;
            this.plateHeight[hazardIndex] = stream.read() * 12;
            this.plateGroup[hazardIndex] = stream.readShort();
            this.plateMode[hazardIndex] = stream.read();

            ++hazardIndex;
            break;
          case 13:
          case 14:
            // A path length byte, then that many cell pairs scaled to pixels.
            this.rollerPathLength[pathEntryIndex] = stream.read();
            this.rollerPathX[pathEntryIndex] = new int[this.rollerPathLength[pathEntryIndex]];
            this.rollerPathY[pathEntryIndex] = new int[this.rollerPathLength[pathEntryIndex]];

            for (int point = 0; point < this.rollerPathLength[pathEntryIndex]; ++point) {
              this.rollerPathX[pathEntryIndex][point] = 12 * stream.read();
              this.rollerPathY[pathEntryIndex][point] = 12 * stream.read();
            }

            this.rollerX[pathEntryIndex] = this.rollerPathX[pathEntryIndex][0];
            this.rollerY[pathEntryIndex] = this.rollerPathY[pathEntryIndex][0];
            // Needs at least two points, or it throws and ends parsing. Direction is 1 when the
            // second point lies to the right of the first, as with x 24 then 60; otherwise,
            // including equal x, it is 0.
            if (this.rollerPathX[pathEntryIndex][0] < this.rollerPathX[pathEntryIndex][1]) {
              this.rollerDirection[pathEntryIndex] = 1;
            } else {
              this.rollerDirection[pathEntryIndex] = 0;
            }

            // Type 13 defaults: respawn 6500, health 1, and no pause or turn.
            this.rollerRespawn[pathEntryIndex] = 6500;
            // -666 is the default for the roller's shot timer, and for its respawn timer on type 14.
            this.rollerShotTimer[pathEntryIndex] = -666;
            this.rollerTurn[pathEntryIndex] = 0;
            this.rollerHealth[pathEntryIndex] = 1;
            this.rollerPause[pathEntryIndex] = 0;
            this.pathPaused[pathEntryIndex] = false;
            // Type 14 changes the shot timer to 0 and health to 2 and sets bounds slot 4; for the
            // third roller, index 2, that is rollerBounds[14].
            if (objectType == 14) {
              this.rollerShotTimer[pathEntryIndex] = 0;
              this.rollerHealth[pathEntryIndex] = 2;
              this.rollerBounds[pathEntryIndex * 5 + 4] = 1;
              this.rollerRespawn[pathEntryIndex] = -666;
            }

            ++pathEntryIndex;
            break;
          case 15:
            // Flyer rectangle, cells scaled to pixels.
            this.flyerAreaX[rectIndex] = 12 * stream.read();
            this.flyerAreaY[rectIndex] = 12 * stream.read();
            this.flyerAreaWidth[rectIndex] = 12 * stream.read();
            this.flyerAreaHeight[rectIndex] = 12 * stream.read();

            ++rectIndex;
            break;
          case 16:
          case 17:
            // The path is read as for rollers, and a length of 0 throws at the start lookup below.
            this.hopperPathLength[slopeIndex] = stream.read();
            this.hopperPathX[slopeIndex] = new int[this.hopperPathLength[slopeIndex]];
            this.hopperPathY[slopeIndex] = new int[this.hopperPathLength[slopeIndex]];

            for (int point = 0; point < this.hopperPathLength[slopeIndex]; ++point) {
              this.hopperPathX[slopeIndex][point] = 12 * stream.read();
              this.hopperPathY[slopeIndex][point] = 12 * stream.read();
            }

            this.hopperX[slopeIndex] = this.hopperPathX[slopeIndex][0];
            this.hopperY[slopeIndex] = this.hopperPathY[slopeIndex][0];
            // All six trail positions start on the first path point, so each trail begins at the
            // hopper's own position.
            this.hopperTrail1X[slopeIndex] = this.hopperPathX[slopeIndex][0];
            this.hopperTrail1Y[slopeIndex] = this.hopperPathY[slopeIndex][0];
            this.hopperTrail2X[slopeIndex] = this.hopperPathX[slopeIndex][0];
            this.hopperTrail2Y[slopeIndex] = this.hopperPathY[slopeIndex][0];
            this.hopperTrail3X[slopeIndex] = this.hopperPathX[slopeIndex][0];
            this.hopperTrail3Y[slopeIndex] = this.hopperPathY[slopeIndex][0];
            this.hopperTrail4X[slopeIndex] = this.hopperPathX[slopeIndex][0];
            this.hopperTrail4Y[slopeIndex] = this.hopperPathY[slopeIndex][0];
            this.hopperTrail5X[slopeIndex] = this.hopperPathX[slopeIndex][0];
            this.hopperTrail5Y[slopeIndex] = this.hopperPathY[slopeIndex][0];
            this.hopperTrail6X[slopeIndex] = this.hopperPathX[slopeIndex][0];
            this.hopperTrail6Y[slopeIndex] = this.hopperPathY[slopeIndex][0];
            // Type 17 marks the hopper stationary; type 16 does not.
            if (objectType == 17) {
              this.hopperStationary[slopeIndex] = true;
            } else {
              this.hopperStationary[slopeIndex] = false;
            }

            ++slopeIndex;
            break;
          case 18:
            // A second type 18 record replaces the boss path arrays rather than adding a boss.
            this.bossPathLength = stream.read();
            this.bossPathX = new int[this.bossPathLength];
            this.bossPathY = new int[this.bossPathLength];

            for (int point = 0; point < this.bossPathLength; ++point) {
              this.bossPathX[point] = 12 * stream.read();
              this.bossPathY[point] = 12 * stream.read();
            }

            // Only slot 0 of the camera path arrays is filled. If bossCount is 0, these
            // writes throw.
            this.bossX[0] = this.bossPathX[0];
            this.bossY[0] = this.bossPathY[0];
            // Slot 4 of the first boss's five-int bounds block, the same slot that type 14 sets
            // for rollers.
            this.bossBounds[4] = 1;
            break;
          case 19:
            // Trigger cells scaled to pixels.
            this.triggerX[triggerIndex] = stream.read() * 12;
            this.triggerY[triggerIndex] = stream.read() * 12;
            ++triggerIndex;
            break;
          default:
            // An unknown type cannot be skipped, because a record's length depends on its type;
            // this exception is caught below and stops parsing.
            throw new IllegalArgumentException("objectType == " + objectType + " not supported");
        }
      }

      stream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Nulls each array field except tiles, so the previous level's arrays can be garbage collected
   * before new ones are allocated. Counts, scalar fields and tiles keep their values until
   * parseLevelData overwrites them.
   */
  public final void releaseLevelArrays() {
    this.plateX = null;
    this.plateY = null;
    this.plateWidth = null;
    this.plateHeight = null;
    this.plateMode = null;
    this.plateGroup = null;
    this.leverX = null;
    this.leverY = null;
    this.leverMode = null;
    this.leverGroup = null;
    this.doorTileX = null;
    this.doorTileY = null;
    this.doorTilesWide = null;
    this.doorTilesHigh = null;
    this.doorOpen = null;
    this.doorGroup = null;
    this.doorDirty = null;
    this.ventTileX = null;
    this.ventTileY = null;
    this.ventTilesWide = null;
    this.ventTilesHigh = null;
    this.ventActive = null;
    this.ventGroup = null;
    this.signY = null;
    this.signTextId = null;
    this.signX = null;
    this.ropeX = null;
    this.ropeY = null;
    this.ropeSwing = null;
    this.ropeSegments = null;
    this.ropeLength = null;
    this.ropeDirection = null;
    this.ropeIsZipline = null;
    this.platformWidth = null;
    this.platformHeight = null;
    this.platformX = null;
    this.platformY = null;
    this.platformPrevY = null;
    this.platformActive = null;
    this.platformPathX = null;
    this.platformPathY = null;
    this.platformPathLength = null;
    this.platformGroup = null;
    this.floatX = null;
    this.floatY = null;
    this.floatPrevY = null;
    this.floatWidth = null;
    this.floatHeight = null;
    this.floatBaseY = null;
    this.floatPhase = null;
    this.crumbleTileX = null;
    this.crumbleTileY = null;
    this.crumbleLength = null;
    this.ladderFlag = null;
    this.crumbleTimers = null;
    this.rollerX = null;
    this.rollerY = null;
    this.rollerDirection = null;
    this.rollerRespawn = null;
    this.rollerPathX = null;
    this.rollerPathY = null;
    this.rollerPathLength = null;
    this.rollerPause = null;
    this.rollerTurn = null;
    this.rollerHealth = null;
    this.pathPaused = null;
    this.rollerBounds = null;
    this.rollerShotTimer = null;
    this.flyerAreaX = null;
    this.flyerAreaY = null;
    this.flyerAreaWidth = null;
    this.flyerAreaHeight = null;
    this.hopperPathLength = null;
    this.hopperPathX = null;
    this.hopperPathY = null;
    this.hopperX = null;
    this.hopperY = null;
    this.hopperTrail1X = null;
    this.hopperTrail1Y = null;
    this.hopperTrail2X = null;
    this.hopperTrail2Y = null;
    this.hopperTrail3X = null;
    this.hopperTrail3Y = null;
    this.hopperTrail4X = null;
    this.hopperTrail4Y = null;
    this.hopperTrail5X = null;
    this.hopperTrail5Y = null;
    this.hopperTrail6X = null;
    this.hopperTrail6Y = null;
    this.hopperBounds = null;
    this.hopperStationary = null;
    this.bossBounds = null;
    this.bossX = null;
    this.bossY = null;
    this.bossPathX = null;
    this.bossPathY = null;
    this.triggerX = null;
    this.triggerY = null;
  }
}
