import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class LevelData {
  // Level payloads are parsed into these parallel arrays.
  public int levelId = 0;

  public int spawnX;
  public int spawnY;

  public int areaWidth;
  public int areaHeight;
  public int areaX;
  public int areaY;

  public int areaType;

  public int segmentCount;
  public int[] platformStartX;
  public int[] platformStartY;
  public int[] platformCurrentY;
  public int[] platformLeft;
  public int[] platformSize;

  public boolean[] platformStatic;

  public int[] platformPointCount;
  public int[][] platformPathX;
  public int[][] platformPathY;
  public int[] platformSpeed;

  public int ladderCount;
  public int[] ladderX;
  public int[] ladderTopY;
  public int[] ladderLength;
  public int[] ladderFlag;
  public int[][] ladderSegments;

  public int movingCount;
  public int[] movingLeft;
  public int[] movingTop;
  public int[] movingSpeed;
  public int[] movingRight;
  public int[] movingBottom;
  public int[] movingOriginY;
  public int[] movingPeriod;

  public int switchCount;
  public int[] switchX;
  public int[] switchY;
  public int[] switchW;
  public int[] switchH;

  public boolean[] switchActive;
  public boolean[] switchOn;
  public int[] switchDelay;

  public int hazardCount;
  public int[] hazardX;
  public int[] hazardY;
  public int[] hazardW;
  public int[] hazardH;
  public int[] hazardType;
  public int[] hazardRate;

  public int gateCount;
  public int[] gateX;
  public int[] gateY;
  public int[] gateType;
  public int[] gateTimer;

  public int[] enemyX;
  public int[] enemyY;
  public int[] enemyRange;
  public int[] enemyWidth;
  public int[] enemyDirectionFlag;
  public int[] enemyFrames;
  public boolean[] enemyFacingRight;

  public int enemyTotal;
  public int enemyBase;

  public int waypointCount;
  public int[] waypointX;
  public int[] waypointY;
  public int[] waypointRadius;

  public int[] itemX;
  public int[] itemY;
  public int[] itemW;
  public int[] itemH;
  public int[] itemValue;

  public int itemCount;
  public boolean[] itemCollected;

  public int pathCount;
  public int[] pathState;
  public int[] pathStartX;
  public int[] pathDirection;
  public int[] pathStartY;
  public int[] pathPointCount;
  public int[][] pathXs;
  public int[][] pathYs;
  public int[] pathIndex;
  public int[] pathPhase;
  public int[] pathLightLevel;
  public int[] pathMode;
  public boolean[] pathPaused;

  public int dynamicPathCount;
  public int[] pathTimeOffset;

  public int rectCount;
  public int[] rectX1;
  public int[] rectY1;
  public int[] rectX2;
  public int[] rectY2;

  public int slopeCount;
  public int[] slopePointCount;
  public int[][] slopeXs;
  public int[][] slopeYs;
  public int[] slopeOriginX;
  public int[] slopeOriginY;
  public int[] slopeCursorX;
  public int[] slopeCursorY;
  public int[] slopeHeadX;
  public int[] slopeHeadY;
  public int[] slopeTailX;
  public int[] slopeTailY;
  public int[] slopeMidX;
  public int[] slopeMidY;
  public int[] slopeEndX;
  public int[] slopeEndY;
  public int[] slopeAltX;
  public int[] slopeAltY;
  public int[] slopeVertices;
  public boolean[] slopeReversed;

  public int slopeStaticCount;
  public int cameraPathCount;
  public int[] cameraPathFlags;
  public int[] cameraPathX;
  public int[] cameraPathY;

  public int cameraTrackLength;
  public int[] cameraTrackX;
  public int[] cameraTrackY;

  public int triggerCount;
  public int[] triggerX;

  public int[] triggerY;

  public int levelWidth;
  public int levelHeight;
  public byte[] levelTiles;

  /**
   * The scratch graphics and images are cleared before parsing, so createScratchImage always
   * builds a new 144x144 image afterwards.
   */
  protected final void loadLevel(int levelIndex) {
    PitfallCaves.scratchGraphics = null;
    PitfallCaves.scratchImages = null;
    DataInputStream stream = new DataInputStream(ResourceLoader.openStream(1376276));
    this.parseLevelData(stream, levelIndex);
    ResourceLoader.release();
    this.createScratchImage();
  }

  public final void createScratchImage() {
    PitfallCaves.cachedViewX = -1;
    PitfallCaves.cachedViewY = -1;
    int x = 0;
    int y = 0;
    // The image is rebuilt only when it is missing or not 144x144. The cached view position is
    // reset either way.
    if (PitfallCaves.scratchImages == null || PitfallCaves.scratchImages[0].getWidth() != 144 || PitfallCaves.scratchImages[0].getHeight() != 144) {
      PitfallCaves.scratchImages = new Image[1];
      PitfallCaves.scratchImages[0] = Image.createImage(144, 144);
      PitfallCaves.scratchGraphics = PitfallCaves.scratchImages[0].getGraphics();
    }
  }

  public final void parseLevelData(DataInputStream stream, int levelIndex) {
    // The arrays are released before reading, so if the parse fails early, fields hold null rather
    // than the previous level's data.
    this.releaseLevelArrays();

    try {
      // The first byte becomes levelId, which is assigned only after the width and height are
      // read.
      int id = stream.read();
      // Offset table: one int per level, relative to the end of the table entry.
      stream.skip(levelIndex * 4);
      int offset = stream.readInt();
      stream.skip(offset);
      short width = stream.readShort();
      short height = stream.readShort();
      this.levelWidth = width;
      this.levelHeight = height;
      this.levelId = id;
      this.levelTiles = null;
      this.levelTiles = new byte[this.levelWidth * this.levelHeight];

      int tile;
      for (tile = 0; tile < width * height; ++tile) this.levelTiles[tile] = stream.readByte();

      height += 0;

      // With height unchanged this loop never runs; tile already equals width * height, so every
      // cell was read from the stream. Any rows added to height would be filled by copying the row
      // above.
      while (tile < height * width) {
        int above = tile - width;
        this.levelTiles[tile] = this.levelTiles[above];
        ++tile;
      }

      stream.skipBytes(2);
      this.waypointCount = stream.read();
      this.enemyBase = stream.read();
      this.enemyTotal = stream.read();
      this.segmentCount = stream.read();
      this.ladderCount = stream.read();
      this.movingCount = stream.read();
      this.switchCount = stream.read();
      this.itemCount = stream.read();
      this.gateCount = stream.read();
      this.hazardCount = stream.read();
      this.pathCount = stream.read();
      this.dynamicPathCount = stream.read();
      this.rectCount = stream.read();
      this.slopeCount = stream.read();
      this.slopeStaticCount = stream.read();
      this.cameraPathCount = stream.read();
      this.triggerCount = stream.read();
      // enemyBase is added into enemyTotal before any enemy array is sized, so case 4 and case 5
      // records share one array of enemyBase + enemyTotal slots.
      this.enemyTotal += this.enemyBase;
      this.enemyX = new int[this.enemyTotal];
      this.enemyY = new int[this.enemyTotal];
      this.enemyWidth = new int[this.enemyTotal];
      this.enemyFrames = new int[this.enemyTotal];
      this.enemyRange = new int[this.enemyTotal];
      this.enemyDirectionFlag = new int[this.enemyTotal];
      this.enemyFacingRight = new boolean[this.enemyTotal];
      this.platformLeft = new int[this.segmentCount];
      this.platformSize = new int[this.segmentCount];
      this.platformStartX = new int[this.segmentCount];
      this.platformStartY = new int[this.segmentCount];
      this.platformCurrentY = new int[this.segmentCount];
      this.platformStatic = new boolean[this.segmentCount];
      this.platformPathX = new int[this.segmentCount][];
      this.platformPathY = new int[this.segmentCount][];
      this.platformPointCount = new int[this.segmentCount];
      this.platformSpeed = new int[this.segmentCount];
      this.movingLeft = new int[this.movingCount];
      this.movingTop = new int[this.movingCount];
      this.movingSpeed = new int[this.movingCount];
      this.movingRight = new int[this.movingCount];
      this.movingBottom = new int[this.movingCount];
      this.movingOriginY = new int[this.movingCount];
      this.movingPeriod = new int[this.movingCount];
      this.ladderX = new int[this.ladderCount];
      this.ladderTopY = new int[this.ladderCount];
      this.ladderLength = new int[this.ladderCount];
      this.ladderFlag = new int[this.ladderCount];
      this.ladderSegments = new int[this.ladderCount][];
      this.itemX = new int[this.itemCount];
      this.itemY = new int[this.itemCount];
      this.itemW = new int[this.itemCount];
      this.itemH = new int[this.itemCount];
      this.itemCollected = new boolean[this.itemCount];
      this.itemValue = new int[this.itemCount];
      this.hazardX = new int[this.hazardCount];
      this.hazardY = new int[this.hazardCount];
      this.hazardW = new int[this.hazardCount];
      this.hazardH = new int[this.hazardCount];
      this.hazardType = new int[this.hazardCount];
      this.hazardRate = new int[this.hazardCount];
      this.gateX = new int[this.gateCount];
      this.gateY = new int[this.gateCount];
      this.gateType = new int[this.gateCount];
      this.gateTimer = new int[this.gateCount];
      this.switchX = new int[this.switchCount];
      this.switchY = new int[this.switchCount];
      this.switchW = new int[this.switchCount];
      this.switchH = new int[this.switchCount];
      this.switchOn = new boolean[this.switchCount];
      this.switchDelay = new int[this.switchCount];
      this.switchActive = new boolean[this.switchCount];
      this.waypointX = new int[this.waypointCount];
      this.waypointY = new int[this.waypointCount];
      this.waypointRadius = new int[this.waypointCount];
      // Case 13 and 14 records share these arrays, so they are sized for both counts. Reading the
      // counts again after this line would size them too small.
      this.pathCount += this.dynamicPathCount;
      this.pathXs = new int[this.pathCount][];
      this.pathStartX = new int[this.pathCount];
      this.pathDirection = new int[this.pathCount];
      this.pathLightLevel = new int[this.pathCount];
      this.pathYs = new int[this.pathCount][];
      this.pathStartY = new int[this.pathCount];
      this.pathPointCount = new int[this.pathCount];
      this.pathIndex = new int[this.pathCount];
      this.pathPhase = new int[this.pathCount];
      this.pathMode = new int[this.pathCount];
      this.pathPaused = new boolean[this.pathCount];
      // pathState holds five ints per path; a path's block starts at pathEntryIndex * 5, and type
      // 14 sets the slot at offset 4.
      this.pathState = new int[this.pathCount * 5];
      this.pathTimeOffset = new int[this.pathCount];
      this.rectX1 = new int[this.rectCount];
      this.rectY1 = new int[this.rectCount];
      this.rectX2 = new int[this.rectCount];
      this.rectY2 = new int[this.rectCount];
      // Case 16 and 17 records both fill slope slots, so the static count is folded in before
      // allocation.
      this.slopeCount += this.slopeStaticCount;
      this.slopePointCount = new int[this.slopeCount];
      this.slopeXs = new int[this.slopeCount][];
      this.slopeYs = new int[this.slopeCount][];
      this.slopeOriginX = new int[this.slopeCount];
      this.slopeOriginY = new int[this.slopeCount];
      this.slopeCursorX = new int[this.slopeCount];
      this.slopeCursorY = new int[this.slopeCount];
      this.slopeHeadX = new int[this.slopeCount];
      this.slopeHeadY = new int[this.slopeCount];
      this.slopeTailX = new int[this.slopeCount];
      this.slopeTailY = new int[this.slopeCount];
      this.slopeMidX = new int[this.slopeCount];
      this.slopeMidY = new int[this.slopeCount];
      this.slopeEndX = new int[this.slopeCount];
      this.slopeEndY = new int[this.slopeCount];
      this.slopeAltX = new int[this.slopeCount];
      this.slopeAltY = new int[this.slopeCount];
      this.slopeVertices = new int[this.slopeCount * 5];
      this.slopeReversed = new boolean[this.slopeCount];
      this.cameraPathFlags = new int[this.cameraPathCount * 5];
      this.cameraPathX = new int[this.cameraPathCount];
      this.cameraPathY = new int[this.cameraPathCount];
      this.triggerX = new int[this.triggerCount];
      this.triggerY = new int[this.triggerCount];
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
      // Object records follow the count header. Each starts with a short that is read and dropped,
      // then a type byte that selects the payload layout.
      short objectCount = stream.readShort();

      for (int objectIndex = 0; objectIndex < objectCount; ++objectIndex) {
        stream.readShort();
        int objectType = stream.read();
        switch (objectType) {
          case 0:
            break;
          case 1:
            // Most coordinates are stored in grid units and scaled by 12 when read. For example, a
            // byte of 5 becomes 60. Ladder, switch and item fields are kept unscaled.
            this.spawnX = stream.read() * 12;
            this.spawnY = stream.read() * 12;
            break;
          case 2:
            this.areaX = stream.read() * 12;
            this.areaY = stream.read() * 12;
            this.areaWidth = stream.read() * 12;
            this.areaHeight = stream.read() * 12;
            this.areaType = stream.read();
            break;
          case 3:
            this.waypointX[waypointIndex] = stream.read() * 12;
            this.waypointY[waypointIndex] = stream.read() * 12;
            // readShort is signed, so the radius can come out below 3 if the stored value is
            // negative.
            this.waypointRadius[waypointIndex] = stream.readShort() + 3;
            ++waypointIndex;
            break;
          case 4:
          case 5:
            this.enemyX[enemyIndex] = stream.read() * 12;
            this.enemyY[enemyIndex] = stream.read() * 12;
            this.enemyWidth[enemyIndex] = stream.read() * 12;
            // The enemy's x moves to the centre of its span. For example, x = 24 with width 36
            // gives 42.
            this.enemyX[enemyIndex] += this.enemyWidth[enemyIndex] / 2;
            this.enemyFrames[enemyIndex] = stream.read();
            this.enemyRange[enemyIndex] = this.enemyFrames[enemyIndex] * 12;
            // Only the low bit of the byte is kept, so the flag is always 0 or 1.
            this.enemyDirectionFlag[enemyIndex] = stream.read() % 2;
            if (objectType == 4) {
              this.enemyFacingRight[enemyIndex] = true;
            } else {
              this.enemyFacingRight[enemyIndex] = false;
            }

            ++enemyIndex;
            break;
          case 6:
            this.platformLeft[platformIndex] = stream.read() * 12;
            this.platformSize[platformIndex] = 12;
            // A stored byte of zero marks the platform as static.
            this.platformStatic[platformIndex] = stream.read() == 0;
            this.platformPointCount[platformIndex] = stream.read();
            this.platformPathX[platformIndex] = new int[this.platformPointCount[platformIndex]];
            this.platformPathY[platformIndex] = new int[this.platformPointCount[platformIndex]];

            for (int point = 0; point < this.platformPointCount[platformIndex]; ++point) {
              this.platformPathX[platformIndex][point] = stream.read() * 12;
              this.platformPathY[platformIndex][point] = stream.read() * 12;
            }

            // Point 0 is the start position, so a platform record with zero points throws
            // ArrayIndexOutOfBoundsException here. That exception is caught below and ends the
            // parse early.
            this.platformStartX[platformIndex] = this.platformPathX[platformIndex][0];
            this.platformStartY[platformIndex] = this.platformPathY[platformIndex][0];
            this.platformCurrentY[platformIndex] = this.platformStartY[platformIndex];
            this.platformSpeed[platformIndex] = stream.readShort();

            ++platformIndex;
            break;
          case 7:
            this.ladderX[ladderIndex] = stream.read();
            this.ladderTopY[ladderIndex] = stream.read();
            this.ladderLength[ladderIndex] = stream.read();
            this.ladderFlag[ladderIndex] = stream.read();
            this.ladderSegments[ladderIndex] = new int[this.ladderLength[ladderIndex]];

            ++ladderIndex;
            break;
          case 8:
            this.movingLeft[movingIndex] = stream.read() * 12;
            this.movingTop[movingIndex] = stream.read() * 12;
            this.movingRight[movingIndex] = stream.read() * 12;
            this.movingBottom[movingIndex] = stream.read() * 12;
            this.movingOriginY[movingIndex] = this.movingTop[movingIndex];
            int mode = stream.read();
            // Mode 0 gives a period of 7500, mode 1 gives 0, and mode 2 gives -7500, because
            // integer division truncates toward zero.
            this.movingPeriod[movingIndex] = 15000 * (1 - mode) / 2;
            // In mode 0 the top edge moves down one cell of 12. movingOriginY keeps the unshifted
            // top.
            if (mode == 0) this.movingTop[movingIndex] += 12;

            ++movingIndex;
            break;
          case 9:
            this.switchX[switchIndex] = stream.read();
            this.switchY[switchIndex] = stream.read();
            this.switchW[switchIndex] = stream.read();
            this.switchH[switchIndex] = stream.read();
            // A stored zero means on. Item collected flags use the same inverted test.
            this.switchOn[switchIndex] = stream.read() == 0;
            this.switchDelay[switchIndex] = stream.readShort();
            this.switchActive[switchIndex] = false;

            ++switchIndex;
            break;
          case 10:
            this.itemX[itemIndex] = stream.read();
            this.itemY[itemIndex] = stream.read();
            this.itemW[itemIndex] = stream.read();
            this.itemH[itemIndex] = stream.read();
            this.itemCollected[itemIndex] = stream.read() == 0;
            this.itemValue[itemIndex] = stream.readShort();

            ++itemIndex;
            break;
          case 11:
            this.gateX[gateIndex] = stream.read() * 12;
            this.gateY[gateIndex] = stream.read() * 12;
            this.gateTimer[gateIndex] = stream.readShort();
            this.gateType[gateIndex] = stream.read();

            ++gateIndex;
            break;
          case 12:
            this.hazardX[hazardIndex] = stream.read() * 12;
            this.hazardY[hazardIndex] = stream.read() * 12;
            this.hazardW[hazardIndex] = stream.read() * 12;
            this.hazardH[hazardIndex] = stream.read() * 12;
            this.hazardRate[hazardIndex] = stream.readShort();
            this.hazardType[hazardIndex] = stream.read();

            ++hazardIndex;
            break;
          case 13:
          case 14:
            this.pathPointCount[pathEntryIndex] = stream.read();
            this.pathXs[pathEntryIndex] = new int[this.pathPointCount[pathEntryIndex]];
            this.pathYs[pathEntryIndex] = new int[this.pathPointCount[pathEntryIndex]];

            for (int point = 0; point < this.pathPointCount[pathEntryIndex]; ++point) {
              this.pathXs[pathEntryIndex][point] = 12 * stream.read();
              this.pathYs[pathEntryIndex][point] = 12 * stream.read();
            }

            this.pathStartX[pathEntryIndex] = this.pathXs[pathEntryIndex][0];
            this.pathStartY[pathEntryIndex] = this.pathYs[pathEntryIndex][0];
            // Reading point 1 requires at least two points. A one-point path throws here and stops
            // the parse.
            if (this.pathXs[pathEntryIndex][0] < this.pathXs[pathEntryIndex][1]) {
              this.pathDirection[pathEntryIndex] = 1;
            } else {
              this.pathDirection[pathEntryIndex] = 0;
            }

            this.pathLightLevel[pathEntryIndex] = 6500;
            // -666 is the default for the path's time offset, and for its light level on type 14.
            this.pathTimeOffset[pathEntryIndex] = -666;
            this.pathPhase[pathEntryIndex] = 0;
            this.pathMode[pathEntryIndex] = 1;
            this.pathIndex[pathEntryIndex] = 0;
            this.pathPaused[pathEntryIndex] = false;
            // Type 14 overrides the defaults set just above, so these assignments must stay after
            // them.
            if (objectType == 14) {
              this.pathTimeOffset[pathEntryIndex] = 0;
              this.pathMode[pathEntryIndex] = 2;
              this.pathState[pathEntryIndex * 5 + 4] = 1;
              this.pathLightLevel[pathEntryIndex] = -666;
            }

            ++pathEntryIndex;
            break;
          case 15:
            this.rectX1[rectIndex] = 12 * stream.read();
            this.rectY1[rectIndex] = 12 * stream.read();
            this.rectX2[rectIndex] = 12 * stream.read();
            this.rectY2[rectIndex] = 12 * stream.read();

            ++rectIndex;
            break;
          case 16:
          case 17:
            this.slopePointCount[slopeIndex] = stream.read();
            this.slopeXs[slopeIndex] = new int[this.slopePointCount[slopeIndex]];
            this.slopeYs[slopeIndex] = new int[this.slopePointCount[slopeIndex]];

            for (int point = 0; point < this.slopePointCount[slopeIndex]; ++point) {
              this.slopeXs[slopeIndex][point] = 12 * stream.read();
              this.slopeYs[slopeIndex][point] = 12 * stream.read();
            }

            this.slopeOriginX[slopeIndex] = this.slopeXs[slopeIndex][0];
            this.slopeOriginY[slopeIndex] = this.slopeYs[slopeIndex][0];
            this.slopeCursorX[slopeIndex] = this.slopeXs[slopeIndex][0];
            this.slopeCursorY[slopeIndex] = this.slopeYs[slopeIndex][0];
            this.slopeHeadX[slopeIndex] = this.slopeXs[slopeIndex][0];
            this.slopeHeadY[slopeIndex] = this.slopeYs[slopeIndex][0];
            this.slopeTailX[slopeIndex] = this.slopeXs[slopeIndex][0];
            this.slopeTailY[slopeIndex] = this.slopeYs[slopeIndex][0];
            this.slopeMidX[slopeIndex] = this.slopeXs[slopeIndex][0];
            this.slopeMidY[slopeIndex] = this.slopeYs[slopeIndex][0];
            this.slopeEndX[slopeIndex] = this.slopeXs[slopeIndex][0];
            this.slopeEndY[slopeIndex] = this.slopeYs[slopeIndex][0];
            this.slopeAltX[slopeIndex] = this.slopeXs[slopeIndex][0];
            this.slopeAltY[slopeIndex] = this.slopeYs[slopeIndex][0];
            if (objectType == 17) {
              this.slopeReversed[slopeIndex] = true;
            } else {
              this.slopeReversed[slopeIndex] = false;
            }

            ++slopeIndex;
            break;
          case 18:
            this.cameraTrackLength = stream.read();
            this.cameraTrackX = new int[this.cameraTrackLength];
            this.cameraTrackY = new int[this.cameraTrackLength];

            for (int point = 0; point < this.cameraTrackLength; ++point) {
              this.cameraTrackX[point] = 12 * stream.read();
              this.cameraTrackY[point] = 12 * stream.read();
            }

            // Only slot 0 of the camera path arrays is filled. If cameraPathCount is 0, these
            // writes throw.
            this.cameraPathX[0] = this.cameraTrackX[0];
            this.cameraPathY[0] = this.cameraTrackY[0];
            this.cameraPathFlags[4] = 1;
            break;
          case 19:
            this.triggerX[triggerIndex] = stream.read() * 12;
            this.triggerY[triggerIndex] = stream.read() * 12;
            ++triggerIndex;
            break;
          default:
            // This exception is caught by the handler below. It leaves the arrays filled only up
            // to this record, and the stream is not closed.
            throw new IllegalArgumentException("objectType == " + objectType + " not supported");
        }
      }

      stream.close();
    } catch (Exception e) {
      Exception caught = e;
      e.printStackTrace();
    }
  }

  /**
   * All per-level arrays are set to null so they can be collected. Count fields and scalar fields
   * keep their old values.
   */
  public final void releaseLevelArrays() {
    this.hazardX = null;
    this.hazardY = null;
    this.hazardW = null;
    this.hazardH = null;
    this.hazardType = null;
    this.hazardRate = null;
    this.gateX = null;
    this.gateY = null;
    this.gateType = null;
    this.gateTimer = null;
    this.switchX = null;
    this.switchY = null;
    this.switchW = null;
    this.switchH = null;
    this.switchOn = null;
    this.switchDelay = null;
    this.switchActive = null;
    this.itemX = null;
    this.itemY = null;
    this.itemW = null;
    this.itemH = null;
    this.itemCollected = null;
    this.itemValue = null;
    this.waypointY = null;
    this.waypointRadius = null;
    this.waypointX = null;
    this.enemyX = null;
    this.enemyY = null;
    this.enemyWidth = null;
    this.enemyFrames = null;
    this.enemyRange = null;
    this.enemyDirectionFlag = null;
    this.enemyFacingRight = null;
    this.platformLeft = null;
    this.platformSize = null;
    this.platformStartX = null;
    this.platformStartY = null;
    this.platformCurrentY = null;
    this.platformStatic = null;
    this.platformPathX = null;
    this.platformPathY = null;
    this.platformPointCount = null;
    this.platformSpeed = null;
    this.movingLeft = null;
    this.movingTop = null;
    this.movingSpeed = null;
    this.movingRight = null;
    this.movingBottom = null;
    this.movingOriginY = null;
    this.movingPeriod = null;
    this.ladderX = null;
    this.ladderTopY = null;
    this.ladderLength = null;
    this.ladderFlag = null;
    this.ladderSegments = null;
    this.pathStartX = null;
    this.pathStartY = null;
    this.pathDirection = null;
    this.pathLightLevel = null;
    this.pathXs = null;
    this.pathYs = null;
    this.pathPointCount = null;
    this.pathIndex = null;
    this.pathPhase = null;
    this.pathMode = null;
    this.pathPaused = null;
    this.pathState = null;
    this.pathTimeOffset = null;
    this.rectX1 = null;
    this.rectY1 = null;
    this.rectX2 = null;
    this.rectY2 = null;
    this.slopePointCount = null;
    this.slopeXs = null;
    this.slopeYs = null;
    this.slopeOriginX = null;
    this.slopeOriginY = null;
    this.slopeCursorX = null;
    this.slopeCursorY = null;
    this.slopeHeadX = null;
    this.slopeHeadY = null;
    this.slopeTailX = null;
    this.slopeTailY = null;
    this.slopeMidX = null;
    this.slopeMidY = null;
    this.slopeEndX = null;
    this.slopeEndY = null;
    this.slopeAltX = null;
    this.slopeAltY = null;
    this.slopeVertices = null;
    this.slopeReversed = null;
    this.cameraPathFlags = null;
    this.cameraPathX = null;
    this.cameraPathY = null;
    this.cameraTrackX = null;
    this.cameraTrackY = null;
    this.triggerX = null;
    this.triggerY = null;
  }
}
