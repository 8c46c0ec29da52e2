/*
 * Runs a tile-based cave platformer screen on the MIDP platform. It covers a timed splash
 * sequence, a five-step level load shown as a progress bar, fixed 60-unit world steps, and the
 * painting of map, actors and status icons. Each tick goes through tick into runStage while
 * loading and into advanceWorld while playing; advanceWorld moves platforms and enemies, then the
 * player, the camera and the shots, in that order, and paint dispatches on the same stageMode
 * value. Positions are shared fixed-point fields, and collision helpers leave results such as
 * hitIndex, targetDx and hitTileX in fields that later steps read. Map tiles are cached in a
 * wrapping off-screen buffer that setTile keeps in step, and progress lives in a one-record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * stageMode selects what tick and paint do: 0 is loading with a progress bar, 1 is playing, 2 is a
 * stage result, 3 is the final win and 4 is game over. Modes 2 to 4 only show a message box until
 * advanceMessage closes it.
 */
public class PitfallCaves extends GameMIDlet implements GameScreen {
    /**
     * SPLASH_INIT also means no splash is running. onKeyPressed hands keys to the game only in
     * that phase and treats any key in another phase as a skip request.
     */
    private int splashPhase = SPLASH_INIT;
    /**
     * Deadline for the current splash phase, in the same time base as the now argument of
     * tickSplash.
     */
    private int splashDeadline = -1;
    private boolean skipRequested = false;
    private Image splashImage = null;
    private Image fadeImage = null;
    private Image gameOverImage = null;
    private boolean repaintSplash = false;

    /**
     * tickSplash runs the phases in the order INIT, MAIN, FADE, GAMEOVER and then back to INIT.
     * The numeric values do not follow that order, so always compare phases by name.
     */
    private static final int SPLASH_INIT = -1;
    private static final int SPLASH_FADE = 0;
    private static final int SPLASH_MAIN = 1;
    static final int SPLASH_GAMEOVER = 2;

    /**
     * Screen change queued for onFrame: 0 means none, 1 shows the game screen and 2 returns to the
     * menu. onResume, onCommand and advanceMessage set it.
     */
    private int pendingAction = 0;
    private Command actionCommand = null;
    private Image softKeyLabel = null;
    /**
     * Follows settings slot 3 through toggleSound, where 0 means on. Every playSound and playLoop
     * call in this class is guarded by it.
     */
    private boolean soundEnabled = true;
    /**
     * Set by initialize when a usable save exists. onShow then starts once from savedLevel and
     * clears the flag, so later runs start normally.
     */
    public boolean resumeFlag = false;
    public boolean hasSave = false;
    public int savedLevel = 0;
    /**
     * Highest world reached, from 1 to 6, with three stage indices per world. Only checkExit
     * raises it, and it never goes down. initialize and checkExit derive the world unlock slots 8
     * to 12 from it.
     */
    public int maxWorld = 1;
    /**
     * Set when the boss loses its last hit point. The next checkExit then completes the game even
     * though the player is not on the exit.
     */
    private boolean bonusPending;
    /**
     * True once the game was won. initialize then offers no resume and starts a fresh run.
     */
    public boolean savedFinished = false;

    private LevelData level = new LevelData();

    /**
     * Elapsed time gathered since the last update. tick waits until it reaches 20 before running
     * anything.
     */
    private int tickAccum;
    private int stageMode = 0;
    /**
     * Loading steps done so far, 0 to 5. It also sets how much of the loading bar is filled.
     */
    private int introStep;
    /**
     * Grows by 60 per logic step. checkExit divides it by 1000 to get the seconds used for the
     * time bonus.
     */
    public int elapsedTime;
    public int score;
    /**
     * Up to four numbers, already turned into strings, passed to ResourceLoader.formatText for
     * result messages.
     */
    private String[] messageArgs = new String[4];
    private boolean introDrawn;

    /**
     * 0 for left and 1 for right. Direction keys set it, and sprite frames, climbing, ledge grabs
     * and target scans read it.
     */
    private int facing;
    /**
     * True while the action key is held to charge a throw. blinkElapsed holds the charge strength,
     * and blinkTimer blocks a new action for 500 after charging starts.
     */
    private boolean blinking;
    private int blinkTimer;
    public int blinkElapsed;
    /**
     * Starts at 500 when a close action is made and drops 60 per step. While it is positive the
     * attack sprite is drawn and poseFrame returns 5.
     */
    private int hurtTimer;
    /**
     * Player position in 1/128 pixel. Set it only through setPlayerX and setPlayerY, so that
     * playerTileX and playerTileY (whole pixels, used by collision and painting) stay in step.
     */
    public int playerX;
    public int playerY;
    public int playerTileX;
    public int playerTileY;
    /**
     * Velocity in 1/128 pixel per 60-unit step. moveDxTarget is the horizontal speed asked for by
     * input, and it is copied into moveDx at the start of each step.
     */
    public int moveDx;
    public int moveDy;
    /**
     * Scale out of 1024 applied to horizontal movement. slideY lowers it when a fall stops part
     * way, so the player does not slide on landing.
     */
    public int speedScale;
    public int moveDxTarget;
    /**
     * Player state codes: 0 on the ground, 1 in the air, 2 dropping through one-way floors, 3
     * climbing, 4 on a rope, 5 leaving a rope, 6 hanging from a ledge, 7 leaving a ledge, 8 riding
     * a platform, 9 lifted by a vent. Change it through setPlayerState, which clears keys and
     * effects on some transitions.
     */
    public int playerState;
    /**
     * animPhase flips between 0 and 1 every 128 elapsed units, but only after a frame has been
     * painted. Pose frames, blinking and the charge ring all use it.
     */
    public int animAccum;
    public int animPhase;
    public boolean frameReady;
    /**
     * The rope being ridden, and the position on it in 1/128 of a segment. 128 is segment 1, and
     * each further 128 is one more segment.
     */
    public int slopeIndex;
    public int slopePos;
    public int lives;
    /**
     * Grace time after losing a life. While it is positive, hazards are ignored and the player
     * blinks.
     */
    public int respawnTimer;
    /**
     * While positive, the lives icon in the status bar blinks.
     */
    public int alertTimer;
    public int gems;
    /**
     * Throw ammunition, from 0 to 10. Each throw uses one, and a far target can only be picked
     * while some is left.
     */
    public int powerUp;
    /**
     * Best distance found so far by scanTargets in the current step. It is reset to 54 before the
     * scans, so only things closer than that can become targets.
     */
    public int nearestDist;
    public int targetIndex;
    /**
     * Kind of the current action target, or -1 for none: 3 sign, 11 lever, 13 or 14 roller, 15
     * flyer, 18 boss. targetIndex indexes the arrays of that kind.
     */
    public int targetType;
    /**
     * True when the target is out of close reach, more than 18 pixels across or 9 up or down. It
     * then needs a charged throw instead of the close action.
     */
    public boolean targetFar;
    /**
     * Pickup icon shown above the player. popupTimer counts down from 800, and popupType is the
     * paintSprite kind to draw.
     */
    public int popupTimer;
    public int popupType;
    /**
     * True for stage index 0. scanTargets uses it to open that stage's first sign on its own, just
     * once.
     */
    public boolean firstStage;
    /**
     * Next slot in the ring of eight projectiles. When all slots are busy, spawning overwrites the
     * oldest shot.
     */
    public int projectileSlot = 0;
    /**
     * Projectile positions in 1/128 pixel, with velocities in projDirX and projDirY. projType 0
     * marks a free slot, 1 the player's throw, and any other value an enemy shot.
     */
    public int[] projX;
    public int[] projY;
    public int[] projType;
    public int[] projDirX;
    public int[] projDirY;
    /**
     * Ring of five world-space popups, such as sparks and hit marks. popupLife counts down, and
     * popupKind -1 or 0 means nothing is drawn.
     */
    public int[] popupX = new int[5];
    public int[] popupY = new int[5];
    public int[] popupKind = new int[5];
    public int[] popupLife = new int[5];
    public int popupSlot = 0;
    /**
     * World point where the target marker is drawn, set by scanTargets for the chosen target.
     */
    private int hitX;
    private int hitY;
    /**
     * Stage index that was loaded last. saveProgress stores it while playing, so a resume restarts
     * that stage.
     */
    public int checkpointLevel = 0;
    /**
     * Stage to load next, from 0 to 15, three per world, with 15 as the last stage.
     */
    public int stageIndex;
    /**
     * Shared swing phase of every rope, from 0 to 2999. pathX and pathY fold it into a
     * back-and-forth swing.
     */
    public int cyclePhase = 0;
    /**
     * tileImages[0] is the off-screen tile buffer, and screenGraphics draws into it. cachedTileX
     * and cachedTileY give the map tile at the buffer's window corner, so redrawTile knows which
     * tiles the buffer holds.
     */
    public static Image[] tileImages;
    public static int cachedTileX;
    public static int cachedTileY;
    /**
     * Collision class for each tile type. 3 blocks from every side; 2 is a floor only from above,
     * which dropping passes through; 1 does not block.
     */
    private int[] tileSolidity;
    /**
     * Camera top-left corner in pixels. camTarget and camOff are in 1/512 pixel; camOff is the lag
     * between target and view, and it eases back to zero at speed camVel.
     */
    public int camX;
    public int camY;
    public int camTargetX;
    public int camTargetY;
    public int camOffX;
    public int camOffY;
    public int camVelY;
    public int camVelX;
    public static Graphics screenGraphics;
    /**
     * With clamping, paintBackground keeps the view inside the map. Without it, negative camera
     * values wrap around the map.
     */
    private boolean clampX = true;
    private boolean clampY = true;
    /**
     * Bubble particles for each vent. Each vent has 31 slots filled from the front, the value 666
     * ends the live list, and dropX is measured from the vent's left side.
     */
    private int[][] dropX;
    private int[][] dropY;
    private int[][] dropDir;
    private boolean[] dropFlagged;
    private int[] dropCount;
    /**
     * Screen-space rectangle and drawing origin of each vent, refreshed by setVentPosition in
     * every step the vent is visible.
     */
    private int[] platX;
    private int[] platY;
    private int[] dropHeight;
    private int[] platSize;
    private int[] dropMax;
    private int[] platDrawX;
    private int[] platDrawY;
    private int[] platEndX;
    private int[] platEndY;
    private int[] dropStartX;
    /**
     * Index of the path point each moving platform last reached. platformTimer carries leftover
     * time that is less than one 60-unit step.
     */
    private int[] platformWaypoint;
    private int[] platformTimer;
    private Random rng;
    /**
     * Flyer state. movingX and movingY are in 1/512 pixel, alive holds hit points, movingPhase is
     * a sine angle in degrees, and movingRight is the horizontal direction.
     */
    private int[] movingRight;
    private int[] alive;
    private int[] movingX;
    private int[] movingY;
    private int[] movingPhase;
    private int[] movingTimer;
    /**
     * Animation frame shared by all rollers. paintRoller wraps it to the number of frames per
     * direction.
     */
    int rollerFrame;
    private int[] rollerTimer;
    private int[] rollerSegment;
    /**
     * Hopper state: the waypoint left last, the rest time after landing, whether it is on the
     * ground, its vertical speed, and leftover step time.
     */
    private int[] waypointIdx;
    private int[] enemyTimer;
    private int[] enemyPause;
    private boolean[] atWaypoint;
    private int[] enemyVel;
    /**
     * One value shared by all hoppers. It is measured at the first take-off that finds it zero or
     * less.
     */
    private int enemyRange;
    /**
     * Boss pause after each shot, and the countdown to its next shot.
     */
    private int pathPause;
    private int pathTimer2;
    /**
     * Single entry. It starts at 8 and sets the length of the boss health bar.
     */
    private int[] bossHealth;
    /**
     * Boss path index, leftover step time and animation frame.
     */
    private int cameraIdx;
    private int cameraTimer;
    private int cameraFrame;
    /**
     * Sheets are loaded on demand by loadSprite and dropped by releaseStageImages. paintGame uses
     * a null tileSheet to skip drawing before a stage is ready.
     */
    private Image tileSheet;
    private Image spriteSheet;
    private Image digitSheet;
    private Image rollerSheet;
    private Image extraSheet1;
    private Image effectSheet;
    private Image flyerSheet;
    private Image bossSheet;
    private Image arrowSheet;
    private Image extraSheet2;
    /**
     * Page moves requested for the message box. Positive means next page or close, negative means
     * previous page. advanceMessage handles it and sets it back to zero.
     */
    public int menuCursor;
    /**
     * While true, tick does not advance the world and paintGame shows only the message box.
     */
    public boolean messageShowing;
    /**
     * Text for the next message box. hintShown becomes true once paintMessage has opened the box
     * with it.
     */
    private String hintText;
    private boolean hintShown;
    public Font messageFont;
    /**
     * Sine for each whole degree, scaled so that 1.0 is 256.
     */
    public int[] sinTable;
    /**
     * Nine actions: 0 up, 1 right, 2 down, 3 left, 4 action, 5 to 8 diagonals. keysDown holds the
     * held state, and keysPressed keeps a press until the next applyInput uses it.
     */
    private boolean[] keysDown;
    private boolean[] keysPressed;
    /**
     * True when the folded input has both a vertical and a horizontal direction. Jumping off a
     * wall then skips its sideways push.
     */
    public boolean diagonal;
    /**
     * Elapsed time gathered toward the next 60-unit logic step.
     */
    public int logicTimer;
    /**
     * Ledge tile found by the last canGrabLeft or canGrabRight that succeeded.
     */
    public int hitTileX;
    public int hitTileY;
    /**
     * Platform under the feet, found by hitsPlatform. Values below platformCount are moving
     * platforms, values from platformCount up are floats offset by platformCount, and -1 is none.
     * targetDx is the horizontal carry in 1/128 pixel.
     */
    public int hitIndex;
    public int targetDx;
    /**
     * Last ledge tile grabbed. It keeps the player from catching the same ledge again right after
     * letting go.
     */
    public int anchorX;
    public int anchorY;
    /**
     * Runs from 0 to 999 during play and picks the flyer animation frames.
     */
    public int wobblePhase = 0;
    /**
     * worldClock runs from 0 to 1599. getWorldIndex turns it into 0 or 1, which swaps every 800
     * units, and lastWorld is the value redrawTiles drew last.
     */
    public int worldClock = 0;
    public int lastWorld = 0;

    /**
     * Fills in the collision class of each tile type and loads the soft-key label image. Tile
     * codes 100, 101 and 102 fall outside this table, so tileTypeAt maps them to types 5 and 0
     * before any lookup.
     */
    public PitfallCaves() {
        this.tileSolidity = new int[48];
        this.tileSolidity[0] = 3;
        this.tileSolidity[1] = 3;
        this.tileSolidity[2] = 3;
        this.tileSolidity[3] = 2;
        this.tileSolidity[4] = 2;
        this.tileSolidity[5] = 2;
        this.tileSolidity[6] = 3;
        this.tileSolidity[7] = 3;
        this.tileSolidity[8] = 3;
        this.tileSolidity[9] = 3;
        this.tileSolidity[10] = 3;
        this.tileSolidity[11] = 3;
        this.tileSolidity[12] = 2;
        this.tileSolidity[13] = 2;
        this.tileSolidity[14] = 3;
        this.tileSolidity[15] = 1;
        this.tileSolidity[16] = 3;
        this.tileSolidity[17] = 1;
        this.tileSolidity[18] = 3;
        this.tileSolidity[19] = 3;
        this.tileSolidity[20] = 1;
        this.tileSolidity[21] = 3;
        this.tileSolidity[22] = 1;
        this.tileSolidity[23] = 1;
        this.tileSolidity[24] = 3;
        this.tileSolidity[25] = 1;
        this.tileSolidity[26] = 1;
        this.tileSolidity[27] = 1;
        this.tileSolidity[28] = 3;
        this.tileSolidity[29] = 3;
        this.tileSolidity[30] = 1;
        this.tileSolidity[31] = 1;
        this.tileSolidity[32] = 1;
        this.tileSolidity[33] = 3;
        this.tileSolidity[34] = 1;
        this.tileSolidity[35] = 3;
        this.tileSolidity[36] = 1;
        this.tileSolidity[37] = 3;
        this.tileSolidity[38] = 1;
        this.tileSolidity[39] = 3;
        this.tileSolidity[40] = 1;
        this.tileSolidity[41] = 1;
        this.tileSolidity[42] = 1;
        this.tileSolidity[43] = 1;
        this.tileSolidity[44] = 1;
        this.tileSolidity[45] = 1;
        this.tileSolidity[46] = 1;
        this.tileSolidity[47] = 1;
        this.softKeyLabel = ResourceLoader.loadImage(196610);
    }

    /**
     * Builds the sine table and projectile arrays, reads the save, marks which worlds are still
     * locked and whether a resume is possible, and preloads the sounds played later.
     */
    protected final void initialize() {
        int amplitude = 32768;
        this.sinTable = new int[360];
        int cosValue = 0;
        int sinRate = amplitude;
        // incremental rotation builds the sine table without floating point
        for (int deg = 0; deg < 360; deg++) {
            // Each pass turns the pair by 571/32768 of a radian, close to one degree, which
            // matches the 360 entries. Pass 0 stores 0 and makes the running value 571, so entry 1
            // is 571 >> 7 = 4, about 256 times sin 1°.
            this.sinTable[deg] = cosValue >> 7;
            sinRate -= cosValue * 571 >> 15;
            cosValue += sinRate * 571 >> 15;
        }
        this.projX = new int[8];
        this.projY = new int[8];
        this.projType = new int[8];
        this.projDirX = new int[8];
        this.projDirY = new int[8];
        // Any failure while reading the save drops back to a new game in the catch below.
        try {
            this.loadRecord();
            // Slots 8 to 12 stand for worlds 2 to 6. Each world above maxWorld gets 2 here, and
            // checkExit sets the slot to 0 once that world is reached. With maxWorld 3, slots 10,
            // 11 and 12 get 2.
            if (this.maxWorld < 6) {
                GameState.setCounter(12, 2);
            }
            if (this.maxWorld < 5) {
                GameState.setCounter(11, 2);
            }
            if (this.maxWorld < 4) {
                GameState.setCounter(10, 2);
            }
            if (this.maxWorld < 3) {
                GameState.setCounter(9, 2);
            }
            if (this.maxWorld < 2) {
                GameState.setCounter(8, 2);
            }
        } catch (Exception e) {
            this.hasSave = false;
            this.maxWorld = 1;
            this.savedLevel = 0;
            this.score = 0;
        }
        // A resume is offered only for a save that exists, is not finished and is not past the
        // last stage index 15. Counter 6 records the choice: 1 means a new game, 0 means continue.
        if (this.hasSave == false || this.savedLevel >= 16 || this.savedFinished) {
            GameState.setCounter(6, 1);
            this.savedFinished = false;
            this.resumeFlag = false;
        } else {
            GameState.setCounter(6, 0);
            this.resumeFlag = true;
        }
        // Fresh key arrays, so no key from before start-up counts as held.
        this.keysDown = new boolean[9];
        this.keysPressed = new boolean[9];
        this.soundPlayer.loadSound(-1);
        this.soundPlayer.loadSound(-1);
        this.soundPlayer.loadSound(-1);
        // The five non-negative ids are the sounds played later by loseLife, hitTarget, checkExit,
        // activateSwitch and collectItems.
        this.soundPlayer.loadSound(1048591);
        this.soundPlayer.loadSound(1114128);
        this.soundPlayer.loadSound(1179665);
        this.soundPlayer.loadSound(1245202);
        this.soundPlayer.loadSound(1310739);
        this.soundPlayer.loadSound(-1);
    }

    /**
     * Stops sound, clears held keys so a key released during the pause does not stay down, and
     * queues a return to the menu.
     */
    protected final void onResume() {
        this.soundPlayer.stopAll();
        this.resetInput();
        // pendingAction 2 makes the next onFrame switch to screen 2.
        this.pendingAction = 2;
    }

    protected final void onPause() {
        this.soundPlayer.stopAll();
    }

    /**
     * While a stage is being played, the checkpoint stage is stored, so a resume restarts that
     * stage from its beginning. Store errors are swallowed.
     */
    protected final void saveProgress() {
        try {
            if (this.stageMode == 1) {
                this.savedLevel = this.checkpointLevel;
            }
            this.saveRecord();
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Loads the three splash images. The looping sound is registered only when sound is on;
     * tickSplash and toggleSound play it by the same id.
     */
    protected final void loadImages() {
        this.splashImage = ResourceLoader.loadImage(262147);
        this.fadeImage = ResourceLoader.loadImage(327684);
        this.gameOverImage = ResourceLoader.loadImage(393221);
        if (this.soundEnabled) {
            this.soundPlayer.loadSound(983054);
        }
    }

    /**
     * Drops the splash images once the splash is over.
     */
    protected final void releaseImages() {
        this.splashImage = null;
        this.fadeImage = null;
        this.gameOverImage = null;
    }

    /**
     * Moves the splash sequence on and returns false when it ends. The phase checks are not
     * exclusive, so right after a switch the next check runs in the same call. It cannot fire,
     * because its new deadline is in the future and skipRequested was just cleared. Starting at
     * now 0, MAIN lasts until about 2000, FADE about 2000 more, and GAMEOVER 5000 more.
     */
    protected final boolean tickSplash(int elapsed, int now) {
        boolean running = true;
        if (this.splashPhase == SPLASH_INIT) {
            this.splashDeadline = now + 2000;
            this.splashPhase = SPLASH_MAIN;
            this.repaintSplash = true;
        }
        if (this.splashPhase == SPLASH_MAIN) {
            if (this.splashDeadline < now || this.skipRequested) {
                this.splashDeadline = now + 2000;
                this.splashPhase = SPLASH_FADE;
                this.skipRequested = false;
            }
            this.repaintSplash = true;
        }
        if (this.splashPhase == SPLASH_FADE) {
            if (this.splashDeadline < now || this.skipRequested) {
                // The last phase lasts 5000 and starts the looping sound.
                this.splashDeadline = now + 5000;
                this.splashPhase = SPLASH_GAMEOVER;
                this.skipRequested = false;
                if (this.soundEnabled) {
                    this.soundPlayer.playLoop(983054, -1);
                }
            }
            this.repaintSplash = true;
        }
        if (this.splashPhase == SPLASH_GAMEOVER) {
            if (this.splashDeadline < now || this.skipRequested) {
                // Going back to SPLASH_INIT hands key input back to the game.
                this.splashPhase = SPLASH_INIT;
                running = false;
                this.skipRequested = false;
            }
        }
        return running;
    }

    /**
     * Redraws only when tickSplash marked a change. The first two phases clear to white, since
     * setColor(-1) keeps all 24 colour bits set, and the last phase clears to black. Each phase's
     * image is centred on screen.
     */
    protected final void paintSplash(Graphics graphics) {
        if (this.repaintSplash) {
            if (this.splashPhase == SPLASH_MAIN) {
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(-1);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                if (this.splashImage != null) {
                    graphics.drawImage(
                        this.fadeImage,
                        this.screenWidth >> 1, this.screenHeight >> 1,
                        Graphics.VCENTER | Graphics.HCENTER);
                }
            } else if (this.splashPhase == SPLASH_FADE) {
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(-1);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                if (this.splashImage != null) {
                    graphics.drawImage(
                        this.splashImage,
                        this.screenWidth >> 1, this.screenHeight >> 1,
                        Graphics.VCENTER | Graphics.HCENTER);
                }
            } else if (this.splashPhase == SPLASH_GAMEOVER) {
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                if (this.gameOverImage != null) {
                    graphics.drawImage(
                        this.gameOverImage,
                        this.screenWidth >> 1, this.screenHeight >> 1,
                        Graphics.VCENTER | Graphics.HCENTER);
                }
            }
            this.repaintSplash = false;
        }
    }

    /**
     * Drives the screen from elapsed time. Nothing runs until 20 units have built up, and the
     * amount passed on is capped at 125, so 300 after a stall is handled as 125.
     */
    public final void tick(int elapsed, int now) {
        // The clock wraps at 1600, which is two world frames of 800.
        this.worldClock = (this.worldClock + elapsed) % 1600;
        this.tickAccum += elapsed;
        if (this.tickAccum >= 20) {
            if (this.tickAccum > 125) {
                this.tickAccum = 125;
            }
            // While loading, each tick runs one step, 0 to 4, and the tick after the fifth step
            // switches to play. The progress bar can repaint between steps.
            if (this.stageMode == 0) {
                if (this.introStep < 5) {
                    this.runStage(this.introStep);
                    this.introStep++;
                } else {
                    this.stageMode = 1;
                }
            } else if (this.stageMode == 1) {
                // A message box freezes the world; input only pages through the message.
                if (this.messageShowing) {
                    this.advanceMessage();
                } else {
                    this.wobblePhase = (this.wobblePhase + this.tickAccum) % 1000;
                    this.advanceWorld(this.tickAccum);
                }
            } else if ((this.stageMode == 2 || this.stageMode == 3 || this.stageMode == 4) && this.messageShowing) {
                this.advanceMessage();
            }
            this.tickAccum = 0;
        }
    }

    /**
     * Performs one loading step. Step 0 does nothing, 1 loads the digit, tile and sprite sheets, 2
     * loads the map, 3 places the player and sets up the actors, and 4 resets the timers for this
     * run. The steps must run in order: step 3 loads sheets before each init method, because those
     * methods read the sheet heights.
     */
    public final void runStage(int stage) {
        switch (stage) {
        case 1:
            this.loadSprite(589832);
            // Only stage index 0 opens its first sign on its own.
            this.firstStage = this.stageIndex == 0;
            this.loadSprite(458758);
            this.loadSprite(524295);
            // The generator must exist before updateBubbles runs in the first world step.
            this.rng = new Random();
            return;
        case 2:
            // Remembered so that saveProgress and the resume path restart this stage.
            this.checkpointLevel = this.stageIndex;
            this.loadLevelData(this.checkpointLevel);
            return;
        case 3:
            this.resetLevelState();
            // The effect sheet draws roller shots, hoppers and their trails. initEnemies reads its
            // height, so it has to be loaded first.
            if (this.level.rollerVariantCount > 0 || this.level.hopperCount > 0 || this.level.extraEnemyCount > 0
                    || this.level.bossCount > 0) {
                this.loadSprite(720906);
            }
            if (this.level.ziplineCount > 0) {
                this.loadSprite(917517);
            }
            // initRollers reads the roller sheet height, so the sheet is loaded before it.
            if (this.level.rollerCount > 0 || this.level.rollerVariantCount > 0) {
                this.loadSprite(655369);
                this.initRollers();
            }
            if (this.level.ventCount > 0) {
                this.initDrops();
            }
            this.initEnemies();
            if (this.level.flyerCount > 0) {
                this.loadSprite(786443);
                this.initFlyers();
            }
            // initBoss shifts the boss path by the boss sheet height.
            if (this.level.bossCount > 0) {
                this.loadSprite(851980);
                this.initBoss();
                return;
            }
            break;
        case 4:
            // Resets the target and the stage clock, rewrites each door's tiles to match its open
            // flag, and restarts every platform path from its first point.
            this.hitIndex = -1;
            this.elapsedTime = 0;
            for (int idx = 0; idx < this.level.doorCount; idx++) {
                this.setSwitchState(idx);
            }
            this.platformWaypoint = new int[this.level.platformCount];
            for (int idx = 0; idx < this.level.platformCount; idx++) {
                this.platformWaypoint[idx] = 0;
            }
            this.platformTimer = new int[this.level.platformCount];
            this.clearProjectiles();
            this.initCrumbles();
            break;
        default:
            break;
        }
    }

    /**
     * Runs at most one 60-unit logic step per call. Moving objects update before the player, so a
     * platform's carry in targetDx is ready for updatePlayer. The camera then follows the new
     * player position, tiles are redrawn when the world frame flips, and shots move last.
     */
    private void advanceWorld(int elapsed) {
        if (this.alertTimer > 0) {
            this.alertTimer -= elapsed;
            if (this.alertTimer < 0) {
                this.alertTimer = 0;
            }
        }
        this.animAccum += elapsed;
        // The phase advances only after paint set frameReady, so the animation never runs ahead of
        // the drawn frames. The carry over is capped at 128.
        if (this.frameReady && this.animAccum > 128) {
            this.animPhase = (this.animPhase + 1) % 2;
            this.animAccum -= 128;
            if (this.animAccum > 128) {
                this.animAccum = 128;
            }
            this.frameReady = false;
        }
        this.logicTimer += elapsed;
        // Under 60 units there is no logic step, only the timers above.
        if (this.logicTimer < 60) {
            return;
        }
        this.updatePopups(elapsed);
        // The rope phase advances by 130 % of swingSpeed per step. That value runs from 46
        // at the ends to 91 mid-swing, so the phase moves 59 to 118 units per step in a 3000
        // cycle.
        this.cyclePhase = (this.cyclePhase + 130 * this.swingSpeed(this.cyclePhase) / 100) % 3000;
        this.updateMoving(elapsed);
        this.updatePlayer(elapsed);
        this.updateCamera();
        if (this.lastWorld != this.getWorldIndex()) {
            // A changed world index means the two-frame tiles in view must be redrawn.
            this.redrawTiles();
        }
        this.updateProjectiles();
        // Leftover time carries to the next call but is capped at 60, so a backlog gives at most
        // one extra step. For example, 170 leaves 110, which is capped to 60.
        this.logicTimer -= 60;
        if (this.logicTimer > 60) {
            this.logicTimer = 60;
        }
    }

    /**
     * Reads settings slot 3, where 0 means on, and passes it to the sound player. The looping
     * sound restarts only when sound goes from off to on.
     */
    protected final void toggleSound() {
        boolean wasOn = this.soundEnabled;
        int setting;
        if ((setting = GameState.getSlotValue(3)) == 0) {
            this.soundEnabled = true;
        } else {
            this.soundEnabled = false;
        }
        this.soundPlayer.setSoundEnabled(this.soundEnabled);
        if (wasOn == false && this.soundEnabled == true) {
            this.soundPlayer.playLoop(983054, -1);
        }
    }

    /**
     * Sets up a run each time the game screen is shown. When slot 7 is 1 the run continues: a
     * stored message box is reopened, a pending resume jumps to savedLevel, and loading restarts
     * unless a stage is already in play. Otherwise a new game begins at the first stage of the
     * world chosen in slot 8, with score 0 and three lives. Input, messages and the back command
     * are reset in both cases.
     */
    public final void onShow() {
        this.soundPlayer.stopAll();
        if (GameState.getSlotValue(7) == 1) {
            if (MessageBox.boxActive) {
                MessageBox.open(MessageBox.boxLeft, MessageBox.boxTop, MessageBox.boxWidth,
                        MessageBox.boxHeight, MessageBox.boxColor, MessageBox.boxBorder,
                        MessageBox.boxFont);
                MessageBox.setText(MessageBox.boxMessage);
            }
            if (this.resumeFlag == true) {
                this.stageIndex = this.savedLevel;
                this.resumeFlag = false;
            }
            if (this.stageMode != 1) {
                this.leaveStage(1);
            }
        } else {
            if (this.maxWorld <= 1) {
                this.stageIndex = 0;
            } else {
                // Slot 8 values 3 to 8 pick worlds 1 to 6. Each world starts three stage indices
                // after the one before, so 5 gives stage 6.
                switch (GameState.getSlotValue(8)) {
                case 3:
                    this.stageIndex = 0;
                    break;
                case 4:
                    this.stageIndex = 3;
                    break;
                case 5:
                    this.stageIndex = 6;
                    break;
                case 6:
                    this.stageIndex = 9;
                    break;
                case 7:
                    this.stageIndex = 12;
                    break;
                case 8:
                    this.stageIndex = 15;
                    break;
                default:
                    break;
                }
            }
            this.score = 0;
            this.resumeFlag = false;
            this.lives = 3;
            this.powerUp = 0;
            this.logicTimer = 0;
            this.leaveStage(1);
        }
        this.keysDown = new boolean[9];
        this.keysPressed = new boolean[9];
        this.hintShown = false;
        this.messageShowing = false;
        this.pendingAction = 0;
        // The back command is handled by onCommand, which queues a return to the menu.
        this.actionCommand = new Command("", Command.BACK, 1);
        this.display.setCommand(this.actionCommand, this.softKeyLabel);
        // Once a run is shown, a later initialize has not yet run, so the menu is told the game is
        // under way.
        GameState.setCounter(6, 0);
    }

    /**
     * Runs the action queued by onResume, onCommand or advanceMessage, then clears it.
     */
    public final void onFrame() {
        // Both actions remove the back command first, so it does not stay on the next screen.
        switch (this.pendingAction) {
        case 1:
            this.display.removeCommand(this.actionCommand);
            this.display.showScreen(GameCanvas.SCREEN_GAME);
            break;
        case 2:
            this.display.removeCommand(this.actionCommand);
            this.soundPlayer.stopAll();
            this.display.showScreen(GameCanvas.SCREEN_MENU);
            break;
        default:
            break;
        }
        this.pendingAction = 0;
    }

    /**
     * Paints according to stageMode. Message modes show the status icons under the box.
     */
    public final void paint(Graphics graphics, boolean repaintAll) {
        switch (this.stageMode) {
        case 0:
            this.paintLevelIntro(graphics);
            break;
        case 1:
            this.paintGame(graphics);
            break;
        case 2:
        case 3:
        case 4:
            this.paintStatus(graphics);
            this.paintMessage(graphics);
            break;
        default:
            break;
        }
        // Lets advanceWorld move the animation phase on once per painted frame.
        this.frameReady = true;
    }

    /**
     * Draws the stage title once per load, and the progress bar on every call.
     */
    public final void paintLevelIntro(Graphics graphics) {
        if (this.introDrawn == false) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(9, 126, 160);
            this.messageFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
            graphics.setFont(this.messageFont);
            int segment = -1;
            String text;
            if (this.stageIndex != 15) {
                // Counts finished groups of three: stageIndex 0 to 2 give segment 0, and 3 to 5
                // give 1. With stageIndex 5, segment is 1 and number is 5 + 1 - 3 = 3, shown as 3
                // / 3 under text 41.
                for (int step = -1; step < 15 && step < this.stageIndex; step += 3) {
                    segment++;
                }
                int number = this.stageIndex + 1 - segment * 3;
                text = ResourceLoader.loadText(40 + segment);
                String counter = new StringBuffer().append(number).append(" / ").append(3).toString();
                graphics.drawString(counter,
                        (this.screenWidth - this.messageFont.stringWidth(counter)) / 2,
                        this.screenHeight / 2 + 2 + this.messageFont.getHeight(),
                        Graphics.TOP | Graphics.LEFT);
            } else {
                // The last stage has its own title and no counter.
                text = ResourceLoader.loadText(45);
            }
            graphics.drawString(text,
                    (this.screenWidth - this.messageFont.stringWidth(text)) / 2,
                    this.screenHeight / 2,
                    Graphics.TOP | Graphics.LEFT);
            this.introDrawn = true;
        }
        int barWidth;
        // The bar is half the screen wide and a twelfth of that high, and fills by fifths of
        // introStep. A screen 176 wide gives a bar 88 by 7, and step 2 fills 35 of it.
        int barHeight = (barWidth = this.screenWidth / 2) / 12;
        int filled = barWidth * this.introStep / 5;
        int barX = (this.screenWidth - barWidth) / 2;
        int barY = this.screenHeight / 2 - 2 - barHeight - this.screenWidth / 12;
        graphics.setColor(235, 131, 16);
        graphics.fillRect(barX, barY, filled, barHeight);
        graphics.setColor(90, 90, 90);
        graphics.fillRect(barX + filled, barY, barWidth - filled, barHeight);
        graphics.setColor(16777215);
        graphics.drawRect(barX - 1, barY - 1, barWidth + 1, barHeight + 1);
        graphics.setColor(9, 126, 160);
        graphics.drawRect(barX - 2, barY - 2, barWidth + 3, barHeight + 3);
    }

    /**
     * Layer order is background, world objects, popups, player, pickup icon, target marker, then
     * status icons on top. Nothing is drawn before the tile sheet is loaded.
     */
    public final void paintGame(Graphics graphics) {
        if (this.messageShowing) {
            this.paintMessage(graphics);
            return;
        }
        if (this.tileSheet == null) {
            return;
        }
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.paintBackground(graphics, 0, 0, this.screenWidth, this.screenHeight, this.camX, this.camY);
        this.paintWorld(graphics, this.camX, this.camY);
        this.paintPopups(graphics, this.camX, this.camY);
        // During the grace time the player is drawn only on phase 0, so it blinks.
        if (this.respawnTimer <= 0 || this.animPhase == 0) {
            this.paintPlayer(graphics, this.camX, this.camY);
        }
        this.paintPopup(graphics, this.camX, this.camY);
        if (this.targetType != -1) {
            this.paintTarget(graphics, this.camX, this.camY);
        }
        this.paintStatus(graphics);
    }

    /**
     * Draws the map at a camera position, updating the off-screen buffer first. The buffer holds a
     * 12 by 12 tile window with each tile at its map position modulo 12, so scrolling one tile
     * repaints only the newly shown column or row. A jump of more than one tile repaints the whole
     * window in four parts, split where it wraps. The buffer is then drawn four times in a 2 by 2
     * layout, so the wrapped window shows in map order.
     */
    public final void paintBackground(Graphics graphics, int x, int y,
            int w, int h, int camXv, int camYv) {
        // With clamping, camX stays between 0 and mapWidth * 12 - w.
        if (this.clampX) {
            if (camXv < 0) {
                camXv = 0;
            } else if (camXv >= this.level.mapWidth * 12 - w) {
                camXv = this.level.mapWidth * 12 - w;
            }
        } else if (camXv < 0) {
            camXv = camXv % (this.level.mapWidth * 12) + this.level.mapWidth * 12;
        }
        if (this.clampY) {
            if (camYv < 0) {
                camYv = 0;
            } else if (camYv >= this.level.mapHeight * 12 - h) {
                camYv = this.level.mapHeight * 12 - h;
            }
        } else if (camYv < 0) {
            camYv = camYv % (this.level.mapHeight * 12) + this.level.mapHeight * 12;
        }
        // Splits the camera into a tile and a pixel offset from 0 to 11: camX 200 gives tile 16
        // and offset 8.
        int tileX = camXv / 12;
        int tileY = camYv / 12;
        int subX = camXv % 12;
        int subY = camYv % 12;
        int dTileX = tileX - cachedTileX;
        int dTileY = tileY - cachedTileY;
        // the off-screen buffer is rebuilt fully after a jump, otherwise only the newly exposed edge
        if (cachedTileX == -1 && this.clampX || dTileX > 1 || dTileX < -1
                || dTileY > 1 || dTileY < -1) {
            Graphics buffer = PitfallCaves.screenGraphics;
            int baseX = camXv - subX;
            int baseY = camYv - subY;
            // Buffer position of the window's first tile.
            int patchX = baseX % tileImages[0].getWidth();
            int patchY = baseY % tileImages[0].getHeight();
            // The restX tiles from tileX to the buffer's right edge go first, and the other
            // inTileX columns wrap to buffer column 0. With tileX 17, inTileX is 5, so map columns
            // 17 to 23 go to buffer columns 5 to 11 and columns 24 to 28 go to columns 0 to 4.
            int inTileX = tileX % 12;
            int inTileY = tileY % 12;
            int restX = 12 - inTileX;
            int restY = 12 - inTileY;
            this.paintTileBlock(buffer, patchX, patchY, tileX, tileY, restX, restY);
            this.paintTileBlock(buffer, patchX, patchY - inTileY * 12,
                    tileX, tileY + restY, restX, inTileY);
            this.paintTileBlock(buffer, patchX - inTileX * 12, patchY,
                    tileX + restX, tileY, inTileX, restY);
            this.paintTileBlock(buffer, patchX - inTileX * 12,
                    patchY - inTileY * 12, tileX + restX, tileY + restY,
                    inTileX, inTileY);
        } else if (dTileX != 0 || dTileY != 0) {
            Graphics buffer = PitfallCaves.screenGraphics;
            int rowX = 0;
            int rowY = 0;
            int edgeRow = -1;
            int edgeColumn = -1;
            // Moving right exposes window column 11 and moving left exposes column 0; rows work
            // the same way.
            if (tileX < cachedTileX) {
                edgeColumn = 0;
            } else if (tileX > cachedTileX) {
                edgeColumn = 11;
            }
            if (tileY < cachedTileY) {
                edgeRow = 0;
            } else if (tileY > cachedTileY) {
                edgeRow = 11;
            }
            if (edgeColumn != -1) {
                // The map column wraps modulo mapWidth. The loop fills 12 rows downward in the
                // buffer, wrapping patchY to 0 at the buffer's bottom.
                int column = (tileX + edgeColumn) % this.level.mapWidth;
                int startX = camXv - subX + edgeColumn * 12;
                int startY = camYv - subY;
                int patchX = startX % tileImages[0].getWidth();
                int patchY = startY % tileImages[0].getHeight();
                int index = column + tileY * this.level.mapWidth;
                int count = 12;
                int pad = 0;
                // Near the map's bottom only count rows exist. After the last of them, index drops
                // back to row 0 of the same column.
                if (tileY + 12 > this.level.mapHeight) {
                    count = this.level.mapHeight - tileY;
                }
                for (int row = 0; row < 12; row++) {
                    if (this.clampY == false) {
                        index %= this.level.tiles.length;
                    }
                    byte tile = this.level.tiles[index];
                    buffer.setClip(patchX, patchY, 12, 12);
                    // Codes 100 to 102 come from the sprite sheet at x = 192 + (tile - 99) * 12,
                    // which is 204, 216 and 228. Other tiles come from the tile sheet read row by
                    // row: in a sheet 120 wide, tile 13 starts at offset 156, which is x 36 on row
                    // 1 (y 12).
                    if (tile != 102 && tile != 100 && tile != 101) {
                        int src = tile * 12;
                        int srcX = patchX - src % this.tileSheet.getWidth();
                        int srcY = patchY - src / this.tileSheet.getWidth() * 12;
                        buffer.drawImage(this.tileSheet, srcX, srcY,
                                Graphics.TOP | Graphics.LEFT);
                    } else {
                        buffer.drawImage(this.spriteSheet,
                                patchX - 192 - (tile - 100 + 1) * 12, patchY,
                                Graphics.TOP | Graphics.LEFT);
                    }
                    index += this.level.mapWidth;
                    patchY += 12;
                    if (patchY >= tileImages[0].getHeight()) {
                        patchY = 0;
                    }
                    if (row == count - 1) {
                        index %= this.level.mapWidth;
                    }
                }
            }
            if (edgeRow != -1) {
                int row = (tileY + edgeRow) % this.level.mapHeight;
                int startX = camXv - subX;
                int startY = camYv - subY + edgeRow * 12;
                int patchX = startX % tileImages[0].getWidth();
                int patchY = startY % tileImages[0].getHeight();
                int index = tileX + row * this.level.mapWidth;
                int count = 12;
                // Near the map's right edge, after the last real column, index goes back one map
                // row, which is the start of the same row.
                if (tileX + 12 > this.level.mapWidth) {
                    count = this.level.mapWidth - tileX;
                }
                for (int col = 0; col < 12; col++) {
                    if (this.clampX == false) {
                        index %= this.level.tiles.length;
                    }
                    byte tile;
                    if ((tile = this.level.tiles[index]) != 102
                            && tile != 100 && tile != 101) {
                        int src = tile * 12;
                        buffer.setClip(patchX, patchY, 12, 12);
                        int srcX = patchX - src % this.tileSheet.getWidth();
                        int srcY = patchY - src / this.tileSheet.getWidth() * 12;
                        buffer.drawImage(this.tileSheet, srcX, srcY,
                                Graphics.TOP | Graphics.LEFT);
                    } else {
                        buffer.setClip(patchX, patchY, 12, 12);
                        buffer.drawImage(this.spriteSheet,
                                patchX - 192 - (tile - 100 + 1) * 12, patchY,
                                Graphics.TOP | Graphics.LEFT);
                    }
                    index++;
                    patchX += 12;
                    if (patchX >= tileImages[0].getWidth()) {
                        patchX = 0;
                    }
                    if (col == count - 1) {
                        index -= this.level.mapWidth;
                    }
                }
            }
        }
        // Records the window now held in the buffer; redrawTile checks it before repainting a
        // changed tile.
        cachedTileX = tileX;
        cachedTileY = tileY;
        int baseX = camXv - subX;
        int baseY = camYv - subY;
        int patchX = baseX % tileImages[0].getWidth();
        int patchY = baseY % tileImages[0].getHeight();
        // Four copies of the buffer cover the screen wherever the wrap point falls. subX and subY
        // shift them by the scroll within a tile.
        graphics.drawImage(tileImages[0], x - subX - patchX, y - subY - patchY,
                Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(tileImages[0], x - subX - patchX,
                y - subY - patchY + tileImages[0].getHeight(),
                Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(tileImages[0],
                x - subX - patchX + tileImages[0].getWidth(), y - subY - patchY,
                Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(tileImages[0],
                x - subX - patchX + tileImages[0].getWidth(),
                y - subY - patchY + tileImages[0].getHeight(),
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Paints a block of cols by rows map tiles into the buffer from (x, y), one 12-pixel cell
     * each. One column and one row are dropped when the block would pass the map's edge, and
     * indices beyond the tile array paint tile 0.
     */
    private void paintTileBlock(Graphics graphics, int x, int y,
            int tileX, int tileY, int cols, int rows) {
        if (tileX + cols > this.level.mapWidth) {
            cols--;
        }
        if (tileY + rows > this.level.mapHeight) {
            rows--;
        }
        int py = y;
        int index = tileX + tileY * this.level.mapWidth;
        for (int r = 0; r < rows; r++) {
            int px = x;
            int cellIndex = index;
            int c = 0;
            while (c < cols) {
                byte tile = 0;
                if (cellIndex < this.level.tiles.length) {
                    tile = this.level.tiles[cellIndex];
                }
                if (tile != 102 && tile != 100 && tile != 101) {
                    int src = tile * 12;
                    graphics.setClip(px, py, 12, 12);
                    int srcX = px - src % this.tileSheet.getWidth();
                    int srcY = py - src / this.tileSheet.getWidth() * 12;
                    graphics.drawImage(this.tileSheet, srcX, srcY,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.setClip(px, py, 12, 12);
                    graphics.drawImage(this.spriteSheet,
                            px - 192 - (tile - 100 + 1) * 12, py,
                            Graphics.TOP | Graphics.LEFT);
                }
                px += 12;
                c++;
                cellIndex++;
            }
            py += 12;
            index += this.level.mapWidth;
        }
    }

    /**
     * Lifts the pickup icon by up to 5 pixels as popupTimer runs down: 800 gives 0, 400 gives 3,
     * and 0 gives 5.
     */
    public final void paintPopup(Graphics graphics, int x, int y) {
        if (this.popupTimer > 0) {
            int lift = 5 - 5 * this.popupTimer / 800;
            int px = this.playerTileX + 5 - x;
            int py = this.playerTileY - 1 - y - lift;
            this.paintSprite(graphics, this.popupType, px, py, true);
        }
    }

    /**
     * Draws each live popup at its world position, centred on it.
     */
    public final void paintPopups(Graphics graphics, int x, int y) {
        for (int i = 0; i < 5; i++) {
            if (this.popupKind[i] != -1 && this.popupLife[i] > 0) {
                this.paintSprite(graphics, this.popupKind[i],
                        this.popupX[i] - x, this.popupY[i] - y, true);
            }
        }
    }

    /**
     * Marks the current target: sprite 8 when it needs a throw, sprite 9 when the close action
     * reaches it.
     */
    public final void paintTarget(Graphics graphics, int x, int y) {
        if (this.targetFar) {
            this.paintSprite(graphics, 8, this.hitX - x, this.hitY - y, true);
            return;
        }
        this.paintSprite(graphics, 9, this.hitX - x, this.hitY - y, true);
    }

    /**
     * Lives sit on the left and blink while alertTimer runs. Gems are centred, and ammunition is
     * right-aligned 4 pixels from the edge.
     */
    public final void paintStatus(Graphics graphics) {
        if (this.alertTimer == 0 || this.animPhase == 1) {
            this.paintSprite(graphics, 2, 4, 3, false);
        }
        this.paintSprite(graphics, 3, this.screenWidth / 2, 3, false);
        this.paintSprite(graphics, 4, this.screenWidth - 4, 3, false);
    }

    /**
     * Draw order of world objects: later loops paint over earlier ones. Only active vents show
     * bubbles.
     */
    public final void paintWorld(Graphics graphics, int x, int y) {
        for (int i = 0; i < this.level.platformCount; i++) {
            this.paintPlatform(graphics, i, x, y);
        }
        for (int i = 0; i < this.level.floatCount; i++) {
            this.paintMovingPlatform(graphics, i, x, y);
        }
        for (int i = 0; i < this.level.rollerCount; i++) {
            this.paintRoller(graphics, i, x, y);
        }
        for (int i = 0; i < this.level.flyerCount; i++) {
            this.paintFlyer(graphics, i, x, y);
        }
        for (int i = 0; i < this.level.hopperCount; i++) {
            this.paintEnemy(graphics, i, x, y);
        }
        for (int i = 0; i < this.level.doorCount; i++) {
            this.paintSwitch(graphics, i, x, y);
        }
        for (int i = 0; i < this.level.ropeCount; i++) {
            this.paintPathLine(graphics, i, x, y);
        }
        for (int i = 0; i < this.level.ventCount; i++) {
            if (this.level.ventActive[i]) {
                this.paintDrops(graphics, i, x, y);
            }
        }
        if (this.level.bossCount > 0) {
            this.paintBoss(graphics, x, y);
        }
        this.paintProjectiles(graphics, x, y);
    }

    /**
     * Positions are in 1/128 pixel. Type 6 is the roller shot and type 7 the boss shot, both drawn
     * from the effect sheet; any other non-zero type, such as the player's throw, goes through
     * paintSprite.
     */
    public final void paintProjectiles(Graphics graphics, int x, int y) {
        for (int i = 0; i < 8; i++) {
            int frameOffset = 0;
            int px = (this.projX[i] >> 7) - x;
            int py = (this.projY[i] >> 7) - y;
            if (this.projType[i] == 6) {
                graphics.setClip(px, py, 7, 7);
                graphics.drawImage(this.effectSheet, px - 9, py,
                        Graphics.TOP | Graphics.LEFT);
            } else if (this.projType[i] == 7) {
                graphics.setClip(px, py, 9, 9);
                graphics.drawImage(this.effectSheet, px - frameOffset, py,
                        Graphics.TOP | Graphics.LEFT);
            } else if (this.projType[i] != 0) {
                this.paintSprite(graphics, this.projType[i], px, py, true);
            }
        }
    }

    /**
     * Draws a small sprite of the given kind from the digit sheet, or from the sprite sheet for
     * kinds 8 and 9, with source x and size taken from the switch. Counter kinds 2 to 4 also draw
     * their number one pixel to the right. Unknown kinds have zero size and draw nothing.
     */
    public final void paintSprite(Graphics graphics, int kind, int px,
            int py, boolean centered) {
        int frameOffset = 0;
        int srcX;
        int w;
        int h;
        switch (kind) {
        case 1:
            srcX = 97;
            w = 6;
            h = 6;
            break;
        case 2:
            srcX = 70;
            w = 9;
            h = 9;
            break;
        case 3:
            srcX = 88;
            w = 9;
            h = 9;
            // Moves left by half of icon plus number, so the pair is centred. With 42 gems,
            // numberWidth is 15 and the shift is 12.
            px -= (9 + this.numberWidth(this.gems)) / 2;
            break;
        case 4:
            srcX = 79;
            w = 9;
            h = 9;
            // Moves left by icon plus number, so the pair ends at the given x. With 10 ammunition
            // the shift is 24.
            px -= 9 + this.numberWidth(this.powerUp);
            break;
        case 8:
            w = 16;
            h = 16;
            srcX = 132;
            break;
        case 9:
            w = 16;
            h = 16;
            srcX = 148;
            break;
        case 10:
            h = 9;
            w = 18;
            srcX = 103;
            px -= 4;
            break;
        case 11:
            h = 9;
            w = 18;
            px += 4;
            srcX = 121;
            break;
        case 12:
            srcX = 157;
            w = 10;
            h = 9;
            break;
        case 13:
            srcX = 139;
            w = 9;
            h = 9;
            break;
        case 14:
            srcX = 148;
            w = 9;
            h = 9;
            break;
        case 17:
            srcX = 70;
            w = 9;
            h = 9;
            py -= 4;
            break;
        case 18:
            w = 9;
            h = 9;
            srcX = 79;
            py -= 4;
            break;
        case 19:
            srcX = 88;
            w = 9;
            h = 9;
            py -= 4;
            break;
        default:
            srcX = 0;
            w = 0;
            h = 0;
            break;
        }
        if (centered) {
            px -= w / 2;
            py -= h / 2;
        }
        // the attack sprite grows with the remaining attack time
        if (kind == 10) {
            if ((w = (500 - this.hurtTimer) / 12) > 18) {
                w = 18;
            }
            if (w < 1) {
                w = 1;
            }
            px += 18 - w;
            srcX += 18 - w;
        } else if (kind == 11) {
            if ((w = (500 - this.hurtTimer) / 12) < 1) {
                w = 1;
            }
            if (w > 18) {
                w = 18;
            }
        }
        // Kinds 8 and 9 are drawn even off screen; the others are skipped by isOnScreen first.
        if (kind != 8 && kind != 9) {
            if (this.isOnScreen(px, py, w, h)) {
                graphics.setClip(px, py, w, h);
                graphics.drawImage(this.digitSheet, px - srcX, py - frameOffset,
                        Graphics.TOP | Graphics.LEFT);
            }
        } else {
            graphics.setClip(px, py, w, h);
            graphics.drawImage(this.spriteSheet, px - srcX, py,
                    Graphics.TOP | Graphics.LEFT);
        }
        int nextX = px + (w + 1);
        if (kind == 2) {
            this.paintNumber(graphics, this.lives, nextX, py, 1);
            return;
        }
        if (kind == 3) {
            this.paintNumber(graphics, this.gems, nextX, py, 1);
            return;
        }
        if (kind == 4) {
            this.paintNumber(graphics, this.powerUp, nextX, py, 1);
        }
    }

    /**
     * Draws value right to left in 7-pixel glyphs on an 8-pixel pitch, with at least digits places
     * and leading zeros. The first loop counts the places: 305 gives 3, so the 5 goes at x + 16
     * and the 3 at x. A value of 0 with digits 1 still draws one zero.
     */
    public final void paintNumber(Graphics graphics, int value, int x,
            int y, int digits) {
        int count = 0;
        int rest = value;
        for (; rest > 0 || digits > count; count++, rest /= 10) {
        }
        int cx = x + 8 * (count - 1);
        for (; value > 0 || digits > 0; digits--) {
            int digit = value % 10;
            value /= 10;
            graphics.setClip(cx, y, 7, 9);
            graphics.drawImage(this.digitSheet, cx - digit * 7, y,
                    Graphics.TOP | Graphics.LEFT);
            cx -= 8;
        }
    }

    /**
     * Width of a number at 7 pixels per digit plus one: 42 gives 15 and 0 gives 8.
     */
    public final int numberWidth(int value) {
        int digits = 1;
        for (int rest = value / 10; rest != 0; rest /= 10) {
            digits++;
        }
        return digits * 7 + 1;
    }

    /**
     * Fills the platform rectangle with 12-pixel cells from sprite sheet x 192, skipping cells
     * that are off screen.
     */
    public final void paintPlatform(Graphics graphics, int index,
            int x, int y) {
        int px = this.level.platformX[index] - x;
        int py = this.level.platformY[index] - y;
        int pw = this.level.platformWidth[index];
        int ph = this.level.platformHeight[index];
        if (this.isOnScreen(px, py, pw, ph)) {
            for (int row = 0; row < ph; row += 12) {
                for (int col = 0; col < pw; col += 12) {
                    if (this.isOnScreen(px + col, py + row, 12, 12)) {
                        graphics.setClip(px + col, py + row, 12, 12);
                        graphics.drawImage(this.spriteSheet, px + col - 192, py + row,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }

    public final void paintMovingPlatform(Graphics graphics, int index,
            int x, int y) {
        int px = this.level.floatX[index] - x;
        int py = this.level.floatY[index] - y;
        int pw = this.level.floatWidth[index];
        int ph = this.level.floatHeight[index];
        // updateFloat lets a float sink up to 16 pixels below its base, and the drawn height
        // shrinks by that amount. At 4 pixels down, 7 rows show; from 11 down, none show.
        int clipH = 11 - (this.level.floatY[index] - this.level.floatBaseY[index]);
        if (this.isOnScreen(px, py, pw, ph) && clipH > 0) {
            for (int row = 0; row < ph; row += 12) {
                for (int col = 0; col < pw; col += 12) {
                    if (this.isOnScreen(px + col, py + row, 12, clipH)) {
                        graphics.setClip(px + col, py + row, 12, clipH);
                        graphics.drawImage(this.spriteSheet, px + col - 192, py + row,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }

    public final void paintSwitch(Graphics graphics, int index, int x,
            int y) {
        // Fills the door area once after its state changed while it is on screen, then clears the
        // dirty flag. setSwitchState has already rewritten the door's tiles.
        if (this.level.doorDirty[index]) {
            int px = this.level.doorTileX[index] * 12 - x;
            int py = this.level.doorTileY[index] * 12 - y;
            int pw = this.level.doorTilesWide[index] * 12;
            int ph = this.level.doorTilesHigh[index] * 12;
            if (this.isOnScreen(px, py, pw, ph)) {
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(16777215);
                graphics.fillRect(px, py, pw, ph);
                this.level.doorDirty[index] = false;
            }
        }
    }

    /**
     * Draws a rope only while its end-point box is on screen. A zipline is a straight grey line
     * two pixels wide with an arrow at its end. A rope is drawn segment by segment, also two
     * pixels wide, getting lighter toward its end by up to 48 per colour channel.
     */
    public final void paintPathLine(Graphics graphics, int index, int x,
            int y) {
        int px = this.pathX(index, 0) - x;
        int py = this.pathY(index, 0) - y;
        int ex = this.pathX(index, this.level.ropeSegments[index] - 1) - x;
        int ey = this.pathY(index, this.level.ropeSegments[index] - 1) - y;
        if (this.isOnPath(index)) {
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            if (this.level.ropeIsZipline[index]) {
                graphics.setColor(170, 170, 170);
                graphics.drawLine(px, py, ex, ey);
                graphics.drawLine(px + 1, py, ex + 1, ey);
                graphics.setClip(ex - 7, ey, 14, 15);
                graphics.drawImage(this.arrowSheet, ex - 7, ey,
                        Graphics.TOP | Graphics.LEFT);
                return;
            }
            for (int seg = 0; seg < this.level.ropeSegments[index] - 1; seg++) {
                // With 5 segments the shades are 0, 12, 24 and 36.
                int shade = 48 * seg / (this.level.ropeSegments[index] - 1);
                int nx = this.pathX(index, seg + 1) - x;
                int ny = this.pathY(index, seg + 1) - y;
                graphics.setColor(210 + shade, 190 + shade, 82 + shade);
                graphics.drawLine(px, py, nx, ny);
                graphics.drawLine(px + 1, py, nx + 1, ny);
                px = nx;
                py = ny;
            }
        }
    }

    /**
     * The sheet holds frames 22 pixels wide: the first half for direction 0, the second half for
     * direction 1. A live roller gets a muzzle flash once its shot countdown has run out. A dead
     * roller that will come back gets one popup at its start point shortly before, and health -1
     * records that the popup was shown.
     */
    public final void paintRoller(Graphics graphics, int index, int x,
            int y) {
        if (this.level.rollerHealth[index] > 0) {
            int px = this.level.rollerX[index] - x;
            int py = this.level.rollerY[index] - y;
            int offset;
            if (this.level.rollerDirection[index] == 1) {
                offset = this.rollerSheet.getWidth() / 22 / 2;
            } else {
                offset = 0;
            }
            // The frame counter is shared by all rollers and wraps at the number of frames per
            // direction.
            if (this.rollerFrame >= this.rollerSheet.getWidth() / 22 / 2) {
                this.rollerFrame = 0;
            }
            int frame = offset + this.rollerFrame;
            if (this.isOnScreen(px, py, 22, 17)) {
                graphics.setClip(px, py, 22, 17);
                graphics.drawImage(this.rollerSheet, px - frame * 22, py,
                        Graphics.TOP | Graphics.LEFT);
                if (this.level.rollerShotTimer[index] <= 0 && this.level.rollerShotTimer[index] != -666) {
                    int sx;
                    if (this.level.rollerDirection[index] == 0) {
                        sx = px + 11;
                    } else {
                        sx = px + 5;
                    }
                    graphics.setClip(sx, py, 7, 7);
                    graphics.drawImage(this.effectSheet, sx - 9, py,
                            Graphics.TOP | Graphics.LEFT);
                    return;
                }
            }
        } else if (this.level.rollerRespawn[index] != -666 && this.level.rollerRespawn[index] < 400
                && this.level.rollerHealth[index] != -1) {
            this.addPopup(13, this.level.rollerPathX[index][0] + 11,
                    this.level.rollerPathY[index][0] + 8);
            this.level.rollerHealth[index] = -1;
        }
    }

    /**
     * Picks a new frame every 250 wobble units. With more than two 19-pixel frames, one extra slot
     * is added and slot 3 shows frame 1, so three frames play 0, 1, 2, 1.
     */
    public final void paintFlyer(Graphics graphics, int index, int x, int y) {
        int px = (this.movingX[index] >> 9) - x;
        int py = (this.movingY[index] >> 9) - y;
        int visible;
        if ((visible = this.alive[index] > 0 ? 1 : 0) != 0
                && this.isOnScreen(px, py, 19, 10)) {
            int frameCount;
            if ((frameCount = this.flyerSheet.getWidth() / 19) > 2) {
                frameCount++;
            }
            int frame = this.wobblePhase / 250 % frameCount;
            int offset = 0;
            if (frame == 3) {
                offset = 2;
            }
            graphics.setClip(px, py, 19, 10);
            graphics.drawImage(this.flyerSheet, px - (frame - offset) * 19, py,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws a hopper only while updateEnemy has marked its bounds active. A stationary hopper is
     * hidden while it rests. A moving one is drawn with two trail pieces: the small one from its
     * position six updates ago and the larger one from three updates ago.
     */
    public final void paintEnemy(Graphics graphics, int index, int x, int y) {
        if (this.level.hopperBounds[index * 5 + 4] == 1) {
            int px = this.level.hopperX[index] - x;
            int py = this.level.hopperY[index] - y;
            if (this.isOnScreen(px, py, 9, 9) == false) {
                return;
            }
            if (!this.atWaypoint[index] && this.level.hopperStationary[index]
                    || this.level.hopperStationary[index] == false) {
                if (this.level.hopperStationary[index] == false) {
                    int tx = this.level.hopperTrail3X[index] - x;
                    int ty = this.level.hopperTrail3Y[index] - y;
                    int tx2 = this.level.hopperTrail6X[index] - x;
                    int ty2 = this.level.hopperTrail6Y[index] - y;
                    graphics.setClip(tx2, ty2, 6, 6);
                    graphics.drawImage(this.effectSheet, tx2 - 9 - 7, ty2,
                            Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(tx, ty, 7, 7);
                    graphics.drawImage(this.effectSheet, tx - 9, ty,
                            Graphics.TOP | Graphics.LEFT);
                }
                graphics.setClip(px, py, 9, 9);
                graphics.drawImage(this.effectSheet, px, py,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws the boss frame and a health bar half the screen wide near the bottom. The red part is
     * health/8 of the bar: a screen 176 wide with health 5 gives 55 of 88. At least one pixel
     * stays red.
     */
    public final void paintBoss(Graphics graphics, int x, int y) {
        if (this.level.bossBounds[4] == 1) {
            int visible = this.bossHealth[0] > 0 ? 1 : 0;
            int px = this.level.bossX[0] - x;
            int py = this.level.bossY[0] - y;
            if (visible != 0 && this.isOnScreen(px, py, 33, 37)) {
                graphics.setClip(px, py, 33, 37);
                graphics.drawImage(this.bossSheet, px - this.cameraFrame * 33, py,
                        Graphics.TOP | Graphics.LEFT);
                int barW = this.screenWidth * this.bossHealth[0] / 8 / 2;
                int barFull = this.screenWidth / 2;
                int barH = this.screenHeight / 40;
                int barX = (this.screenWidth - barFull) / 2;
                int barY = this.screenHeight - 6 - barH;
                if (barW <= 0) {
                    barW = 1;
                }
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(80, 70, 65);
                graphics.drawRect(barX - 2, barY - 2, barFull + 3, barH + 3);
                graphics.setColor(255, 235, 220);
                graphics.drawRect(barX - 1, barY - 1, barFull + 1, barH + 1);
                graphics.setColor(192, 0, 0);
                graphics.fillRect(barX, barY, barW, barH);
                graphics.setColor(165, 155, 150);
                graphics.fillRect(barX + barW, barY, barFull - barW, barH);
            }
        }
    }

    /**
     * Draws bubbles until the 666 end marker. Bubbles in the middle three fifths of the vent use a
     * 4- or 1-pixel image depending on their direction; those near the sides use a 3-pixel one.
     */
    private void paintDrops(Graphics graphics, int index, int x, int y) {
        if (this.isOnScreen(
                this.level.ventTileX[index] * 12 - this.camX,
                this.level.ventTileY[index] * 12 - this.camY,
                this.level.ventTilesWide[index] * 12,
                this.level.ventTilesHigh[index] * 12)) {
            for (int i = 0; this.dropX[index][i] != 666; i++) {
                int dx = this.dropX[index][i] + this.platDrawX[index] - 3;
                int dy = this.dropY[index][i] + this.platDrawY[index];
                if (this.dropX[index][i] >= this.dropMax[index] / 5
                        && this.dropX[index][i] <= this.dropMax[index]
                                - this.dropMax[index] / 5) {
                    if (this.dropDir[index][i] == 0) {
                        graphics.setClip(dx, dy, 4, 4);
                        graphics.drawImage(this.spriteSheet, dx - 116, dy - 3,
                                Graphics.VCENTER | Graphics.HCENTER);
                    } else {
                        graphics.setClip(dx, dy, 1, 1);
                        graphics.drawImage(this.spriteSheet, dx - 112, dy - 3,
                                Graphics.VCENTER | Graphics.HCENTER);
                    }
                } else {
                    graphics.setClip(dx, dy, 3, 3);
                    graphics.drawImage(this.spriteSheet, dx - 113, dy - 3,
                            Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }
    }

    /**
     * Frames are 11 pixels wide, six per facing. On a rope the sprite moves two pixels away from
     * the facing side, and on a deadly tile only the top 13 rows are shown.
     */
    public final void paintPlayer(Graphics graphics, int x, int y) {
        int px = this.playerTileX - x;
        int py = this.playerTileY - y;
        if (this.playerState == 4) {
            if (this.facing == 1) {
                px -= 2;
            } else if (this.facing == 0) {
                px += 2;
            }
        }
        // Standing on tile 35 shows the sprite cut short.
        if (this.isOnDeadlyTile()) {
            int frame = this.facing * 6 + this.poseFrame();
            graphics.setClip(px, py, 11, 13);
            graphics.drawImage(this.spriteSheet, px - frame * 11, py,
                    Graphics.TOP | Graphics.LEFT);
            this.paintPlayerEffects(graphics, px, py);
            return;
        }
        int frame = this.facing * 6 + this.poseFrame();
        graphics.setClip(px, py, 11, 18);
        graphics.drawImage(this.spriteSheet, px - frame * 11, py,
                Graphics.TOP | Graphics.LEFT);
        this.paintPlayerEffects(graphics, px, py);
    }

    /**
     * Chooses one of six frames. 5 during an attack. On the ground or a platform, 0 and 1
     * alternate while walking and 2 is standing. On a rope or while climbing, 3 and 4 alternate
     * while a direction is held and 4 is idle. 3 when hanging, otherwise 0.
     */
    public final int poseFrame() {
        if (this.hurtTimer > 0) {
            return 5;
        }
        if (this.hitsFloorBelow(this.playerTileX, this.playerTileY, this.moveDx,
                this.moveDy)
                && (this.playerState == 0 || this.playerState == 2
                        || this.playerState == 5 || this.playerState == 7)
                || this.playerState == 8) {
            if (this.keysDown[3] || this.keysDown[5] || this.keysDown[6]
                    || this.keysDown[1] || this.keysDown[8]
                    || this.keysDown[7]) {
                return this.animPhase;
            }
            return 2;
        }
        if (this.playerState == 4) {
            if (this.keysDown[0] || this.keysDown[2]) {
                return 3 + this.animPhase;
            }
            return 4;
        }
        if (this.playerState == 3) {
            if (this.keysDown[0] || this.keysDown[5] || this.keysDown[6]
                    || this.keysDown[2] || this.keysDown[7]
                    || this.keysDown[8]) {
                return 3 + this.animPhase;
            }
            return 4;
        }
        if (this.playerState == 6) {
            return 3;
        }
        return 0;
    }

    /**
     * Tests the tile column just left of the collision box, which is the sprite inset by 4 pixels.
     * It reports a wall only when that column is the last pixel of a tile; this works because
     * slideX moves at most one pixel between tests. With x 20 the box starts at 24, so col 23 is
     * the last pixel of tile column 1, and the box's top and bottom rows are checked there.
     */
    public final boolean hitsWallLeft(int x, int y, int dx, int dy) {
        if (dx >= 0) {
            return false;
        }
        int top = this.topEdge(y, 18);
        int bottom = this.bottomEdge(y, 18);
        int col;
        if ((col = this.leftEdge(x, 11) - 1) % 12 != 11) {
            return false;
        }
        if (this.tileSolidity[this.tileTypeAt(col, bottom)] == 3) {
            return true;
        }
        if (this.tileSolidity[this.tileTypeAt(col, top)] == 3) {
            return true;
        }
        return false;
    }

    /**
     * Mirror image of hitsWallLeft: the column just right of the box must be the first pixel of a
     * tile.
     */
    public final boolean hitsWallRight(int x, int y, int dx, int dy) {
        if (dx <= 0) {
            return false;
        }
        int top = this.topEdge(y, 18);
        int bottom = this.bottomEdge(y, 18);
        int col;
        if ((col = this.rightEdge(x, 11) + 1) % 12 != 0) {
            return false;
        }
        if (this.tileSolidity[this.tileTypeAt(col, bottom)] == 3) {
            return true;
        }
        if (this.tileSolidity[this.tileTypeAt(col, top)] == 3) {
            return true;
        }
        return false;
    }

    public final boolean hitsWall(int x, int y, int dx, int dy) {
        if (!this.hitsWallRight(x, y, dx, dy)
                && !this.hitsWallLeft(x, y, dx, dy)) {
            return false;
        }
        return true;
    }

    /**
     * Stops upward motion when the row above the box top, y + 4, is the last pixel of a tile row
     * and a solid tile lies above either side of the box.
     */
    public final boolean hitsCeilingAbove(int x, int y, int dx, int dy) {
        if (dy >= 0) {
            return false;
        }
        int row = this.topEdge(y, 18) - 1;
        int right = this.rightEdge(x, 11);
        int left = this.leftEdge(x, 11);
        if (row % 12 != 11) {
            return false;
        }
        if (this.tileSolidity[this.tileTypeAt(right, row)] == 3) {
            return true;
        }
        if (this.tileSolidity[this.tileTypeAt(left, row)] == 3) {
            return true;
        }
        return false;
    }

    /**
     * Standing test. It is true when the row under the box bottom (y + 15 for the 18-high player)
     * starts a tile row and the tile under either side holds the player. Class 3 always holds,
     * class 2 holds unless the player is dropping, and a deadly tile under the player counts as
     * floor, so the player stops on it and loseLife runs.
     */
    public final boolean hitsFloorBelow(int x, int y, int dx, int dy) {
        if (dy < 0) {
            return false;
        }
        int row = this.bottomEdge(y, 18) + 1;
        int right = this.rightEdge(x, 11);
        int left = this.leftEdge(x, 11);
        if (row % 12 != 0) {
            return false;
        }
        int tileRight = this.tileSolidity[this.tileTypeAt(right, row)];
        // while dropping (state 2) one-way tiles do not hold the player
        int dropping = this.playerState == 2 ? 1 : 0;
        if (tileRight != 3 && (dropping != 0 || tileRight != 2)) {
            int tileLeft;
            if ((tileLeft = this.tileSolidity[this.tileTypeAt(left, row)]) != 3
                    && (dropping != 0 || tileLeft != 2) && !this.isOnDeadlyTile()) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Swept test for landing on a platform. The feet rows before and after the move form a range,
     * and a platform counts when that range touches its current or previous top while dy is not
     * upward. hitIndex names the last platform whose height matched, even without sideways
     * overlap; true is returned only when the box also overlaps it sideways.
     */
    public final boolean hitsPlatform(int x, int y, int dy, int prevY) {
        int row = this.bottomEdge(y, 18) + 1;
        int right = this.rightEdge(x, 11);
        int left = this.leftEdge(x, 11);
        int prevRow;
        int low;
        int high;
        if ((prevRow = this.bottomEdge(prevY, 18) + 1) > row) {
            low = row;
            high = prevRow;
        } else {
            low = prevRow;
            high = row;
        }
        this.hitIndex = -1;
        this.targetDx = 0;
        for (int i = 0; i < this.level.platformCount; i++) {
            if (dy >= 0
                    && (low <= this.level.platformY[i]
                                    && high >= this.level.platformPrevY[i]
                            || low <= this.level.platformPrevY[i]
                                    && high >= this.level.platformY[i])) {
                this.hitIndex = i;
                if (right > this.level.platformX[i]
                        && left < this.level.platformX[i]
                                + this.level.platformWidth[i]) {
                    return true;
                }
            }
        }
        // Floats use the same test, and their hitIndex is offset by platformCount.
        for (int i = 0; i < this.level.floatCount; i++) {
            if (dy >= 0
                    && (low <= this.level.floatY[i]
                                    && high >= this.level.floatPrevY[i]
                            || low <= this.level.floatPrevY[i]
                                    && high >= this.level.floatY[i])) {
                this.hitIndex = i + this.level.platformCount;
                if (right > this.level.floatX[i]
                        && left < this.level.floatX[i]
                                + this.level.floatWidth[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds crumble tiles (raw codes 100 and 101) under either foot while the feet rest on a tile
     * row, and starts their timers. A tile whose timer is already running is left alone.
     */
    public final void startCrumbling(int x, int y, int dx, int dy) {
        int leftCol = -1;
        int leftRow = -1;
        int rightCol = -1;
        int rightRow = -1;
        int row = this.bottomEdge(y, 18) + 1;
        if (dy >= 0 && row % 12 == 0) {
            int right = this.rightEdge(x, 11);
            int left = this.leftEdge(x, 11);
            int tileA;
            if ((tileA = this.rawTileAt(left, row)) == 100
                    || tileA == 101) {
                leftCol = left / 12;
                leftRow = row / 12;
            }
            int tileB;
            if ((tileB = this.rawTileAt(right, row)) == 100
                    || tileB == 101) {
                rightCol = right / 12;
                rightRow = row / 12;
            }
        }
        // standing on a crumbling tile starts its countdown
        if (leftCol != -1) {
            for (int i = 0; i < this.level.crumbleCount; i++) {
                int rel = leftCol - this.level.crumbleTileX[i];
                if (this.level.crumbleTileY[i] == leftRow && rel >= 0
                        && rel < this.level.crumbleLength[i]
                        && this.level.crumbleTimers[i][rel] == 1500) {
                    this.level.crumbleTimers[i][rel] = 1499;
                }
            }
        }
        if (rightCol != -1) {
            for (int i = 0; i < this.level.crumbleCount; i++) {
                int rel = rightCol - this.level.crumbleTileX[i];
                if (this.level.crumbleTileY[i] == rightRow && rel >= 0
                        && rel < this.level.crumbleLength[i]
                        && this.level.crumbleTimers[i][rel] == 1500) {
                    this.level.crumbleTimers[i][rel] = 1499;
                }
            }
        }
    }

    /**
     * Inside an active vent's area the player is pushed up at 300 units per step and enters state
     * 9. slideY turns state 9 back into the airborne state when no floor is found.
     */
    public final void checkVents(int x, int y, int dx, int dy) {
        int row = this.bottomEdge(y, 18) + 1;
        int right = this.rightEdge(x, 11);
        int left = this.leftEdge(x, 11);
        for (int i = 0; i < this.level.ventCount; i++) {
            if (this.level.ventActive[i]
                    && row <= (this.level.ventTileY[i] + this.level.ventTilesHigh[i]) * 12
                    && row >= this.level.ventTileY[i] * 12
                    && right >= this.level.ventTileX[i] * 12
                    && left <= (this.level.ventTileX[i] + this.level.ventTilesWide[i]) * 12) {
                this.moveDy = -300;
                this.setPlayerState(9);
            }
        }
    }

    /**
     * Draws the 14-pixel charge ring over the player while charging, and the attack sprite on the
     * facing side while hurtTimer runs.
     */
    public final void paintPlayerEffects(Graphics graphics, int x, int y) {
        if (this.blinkTimer > 0 || this.blinking) {
            x -= 2;
            y += 2;
            int pos = this.animPhase;
            graphics.setClip(x, y, 14, 14);
            graphics.drawImage(this.spriteSheet, x - pos * 14 - 164, y,
                    Graphics.TOP | Graphics.LEFT);
        }
        if (this.hurtTimer > 0) {
            x += 5;
            y += 9;
            if (this.facing == 0) {
                // Facing left uses kind 10, which grows leftward.
                this.paintSprite(graphics, 10, x, y, true);
                return;
            }
            this.paintSprite(graphics, 11, x, y, true);
        }
    }

    /**
     * The first call opens the box with hintText. Later calls only paint it, until advanceMessage
     * resets hintShown.
     */
    public final void paintMessage(Graphics graphics) {
        if (this.hintShown) {
            MessageBox.paint(graphics);
            return;
        }
        MessageBox.open(2, this.screenHeight / 6, this.screenWidth - 4,
                2 * this.screenHeight / 3, 255, 1, null);
        MessageBox.setText(this.hintText);
        this.hintShown = true;
    }

    /**
     * One 60-unit step of player logic: timers, input, gravity, movement with collision, catching
     * walls, ledges and ropes, pickups, exit and plates, choosing the action target, then
     * crumbling floors, vents and deadly tiles. prevY keeps the starting height for the platform
     * sweep.
     */
    private void updatePlayer(int elapsed) {
        int prevY = this.playerTileY;
        this.elapsedTime += 60;
        if (this.popupTimer > 0) {
            this.popupTimer -= 60;
            if (this.popupTimer < 0) {
                this.popupTimer = 0;
            }
        }
        if (this.hurtTimer > 0) {
            this.hurtTimer -= 60;
            if (this.hurtTimer < 0) {
                this.hurtTimer = 0;
            }
        }
        if (this.blinking) {
            this.blinkElapsed += 60;
            if (this.blinkElapsed > 1400) {
                this.blinkElapsed = 1400;
            }
        }
        if (this.blinkTimer > 0) {
            this.blinkTimer -= 60;
            if (this.blinkTimer < 0) {
                this.blinkTimer = 0;
            }
        }
        this.applyInput();
        // Velocity used for this step, taken before gravity changes moveDy. For these ranges, 12 *
        // v / 12 equals v.
        int oldDx = 12 * this.moveDx / 12;
        int oldDy = 12 * this.moveDy / 12;
        this.moveDx = this.moveDxTarget;
        // Gravity adds 200 per step, up to 600 (about 4.7 pixels). A jump at -1080 therefore moves
        // 1080, 880, 680, 480, 280 and 80, rising 3480 units, about 27 pixels.
        if (this.playerState == 1 || this.playerState == 2
                || this.playerState == 5 || this.playerState == 7) {
            this.moveDy += 200;
            if (this.moveDy > 600) {
                this.moveDy = 600;
            }
        }
        if (this.respawnTimer > 0) {
            this.respawnTimer -= 60;
            if (this.respawnTimer < 0) {
                this.respawnTimer = 0;
            }
        }
        // Hazards count only after the grace time is over.
        if (this.respawnTimer == 0 && this.touchesHazard()) {
            this.loseLife();
        }
        // Climbing holds the player in place sideways; hanging freezes all motion.
        if (this.playerState == 3) {
            this.moveDx = 0;
            this.moveDxTarget = 0;
            oldDx = 0;
        } else if (this.playerState == 6) {
            this.moveDx = 0;
            this.moveDxTarget = 0;
            this.moveDy = 0;
            oldDx = 0;
            oldDy = 0;
        } else if (this.playerState == 4) {
            this.setPlayerX(this.slopeX(this.slopeIndex, this.slopePos) - 5 << 7);
            this.setPlayerY(this.slopeY(this.slopeIndex, this.slopePos) - 9 << 7);
        } else if (this.playerState == 8) {
            oldDx += this.targetDx;
            if (this.hitIndex < this.level.platformCount) {
                oldDy = this.level.platformY[this.hitIndex]
                        - (this.bottomEdge(this.playerTileY, 18) + 1) << 7;
            } else {
                oldDy = this.level.floatY[this.hitIndex - this.level.platformCount]
                        - (this.bottomEdge(this.playerTileY, 18) + 1) << 7;
            }
        }
        // Rope movement skips collision. Otherwise vertical moves first, so landing can lower
        // speedScale before the horizontal move.
        if (this.playerState == 4) {
            this.setPlayerX(this.playerX + 12 * oldDx / 12);
            this.setPlayerY(this.playerY + 12 * oldDy / 12);
        } else {
            this.setPlayerY(this.slideY(this.playerX, this.playerY, oldDy));
            oldDx = this.speedScale * oldDx / 1024;
            this.setPlayerX(this.slideX(this.playerX, this.playerY, oldDx));
            this.clampPlayerToLevel();
        }
        // Touching a climbable wall while airborne starts climbing.
        if (this.canClimbLeft(this.playerTileX, this.playerTileY, 11, 18, oldDx, 0)) {
            if (this.playerState == 1 || this.playerState == 5
                    || this.playerState == 7) {
                this.setPlayerState(3);
            }
        } else if (this.canClimbRight(this.playerTileX, this.playerTileY, 11, 18, oldDx, 0)) {
            if (this.playerState == 1 || this.playerState == 5
                    || this.playerState == 7) {
                this.setPlayerState(3);
            }
        } else if (this.canGrabLeft(this.playerTileX, this.playerTileY, 11, 18, oldDx, 0)) {
            // A ledge is not grabbed if it is the one just let go of (state 7 with the same
            // anchor). The player then hangs 2 pixels right of the tile's left edge for a left
            // grab, or 2 pixels left of it for a right grab, and 1 pixel below the tile's top.
            if ((this.playerState != 7 || this.anchorX != this.hitTileX
                    || this.anchorY != this.hitTileY)
                    && (this.playerState == 1 || this.playerState == 5
                            || this.playerState == 7)) {
                this.setPlayerState(6);
                this.clearKeys();
                this.setPlayerX(this.hitTileX * 12 - 4 << 7);
                this.setPlayerY(this.hitTileY * 12 + 3 << 7);
                this.anchorX = this.hitTileX;
                this.anchorY = this.hitTileY;
                this.setPlayerX(this.playerX + 768);
                this.setPlayerY(this.playerY - 256);
            }
        } else if (this.canGrabRight(this.playerTileX, this.playerTileY, 11, 18, oldDx, 0)
                && (this.playerState != 7 || this.anchorX != this.hitTileX
                        || this.anchorY != this.hitTileY)
                && (this.playerState == 1 || this.playerState == 5
                        || this.playerState == 7)) {
            this.setPlayerState(6);
            this.clearKeys();
            this.setPlayerX(this.hitTileX * 12 + 4 << 7);
            this.setPlayerY(this.hitTileY * 12 + 3 << 7);
            this.anchorX = this.hitTileX;
            this.anchorY = this.hitTileY;
            this.setPlayerX(this.playerX - 768);
            this.setPlayerY(this.playerY - 256);
        }
        int[] hit;
        int hitFlag;
        // Catches a rope while airborne, but not the rope the player just jumped from.
        if ((this.playerState == 5 || this.playerState == 1
                || this.playerState == 2 || this.playerState == 7)
                && (hitFlag = (hit = this.findSlope(this.playerTileX,
                        this.playerTileY))[0] != -1 ? 1 : 0) != 0
                && (this.playerState != 5 || hit[0] != this.slopeIndex)) {
            if (this.playerState == 5) {
                this.clearKeys();
            }
            this.moveDxTarget = 0;
            this.moveDx = 0;
            this.moveDy = 0;
            this.setPlayerState(4);
            this.slopeIndex = hit[0];
            this.slopePos = hit[1];
            this.setPlayerX(this.slopeX(this.slopeIndex, this.slopePos) - 5 << 7);
            this.setPlayerY(this.slopeY(this.slopeIndex, this.slopePos) - 9 << 7);
        }
        // Climbing keeps no vertical speed between steps, so the player moves only while a
        // direction is held.
        if (this.playerState == 3) {
            if (this.moveDy > 0) {
                this.moveDy = 0;
            } else if (this.moveDy < 0) {
                this.moveDy = 0;
            }
        } else if (this.hitsFloorBelow(this.playerTileX, this.playerTileY, this.moveDx,
                this.moveDy) || this.playerState == 8) {
            this.moveDxTarget = 0;
        }
        // Walking off a platform's edge makes the player fall.
        if (this.playerState == 8
                && !this.hitsPlatform(this.playerTileX, this.playerTileY, this.moveDy, prevY)) {
            this.setPlayerState(1);
        }
        this.collectItems(this.playerTileX, this.playerTileY);
        this.checkExit(this.playerTileX, this.playerTileY, 11, 18);
        this.checkPlates(this.playerTileX, this.playerTileY);
        // Resets the target search; the scans below may only pick things closer than 54.
        this.nearestDist = 54;
        this.targetType = -1;
        // pick the nearest thing in reach for the action key
        if (this.playerState != 6 && this.playerState != 3) {
            // The search point is 9 pixels right and 5 down from the sprite's corner.
            int px = this.playerTileX + 9;
            int py = this.playerTileY + 5;
            int cx = 0;
            int cy = 0;
            int localFacing = this.facing;
            // Priority order is rollers, flyers, boss, levers, signs, and a later group is scanned
            // only if nothing was found. The second roller pass starts from the first pass's best
            // distance, so it only wins with a roller that is strictly closer.
            if (this.level.rollerCount > 0 || this.level.rollerVariantCount > 0) {
                int[] rollerHp = this.level.rollerHealth;
                int[] rollerXs = this.level.rollerX;
                int[] rollerYs = this.level.rollerY;
                int bestDist = this.nearestDist;
                this.scanTargets(px, py, rollerHp, rollerXs, rollerYs, 22, 17,
                        localFacing, bestDist, 13);
                int[] rollerHp1 = this.level.rollerHealth;
                int[] rollerXs1 = this.level.rollerX;
                int[] rollerYs1 = this.level.rollerY;
                int bestDist1 = this.nearestDist;
                this.scanTargets(px, py, rollerHp1, rollerXs1, rollerYs1, 22,
                        17, localFacing, bestDist1, 14);
            }
            if (this.targetType == -1 && this.level.flyerCount > 0) {
                int[] flyerAlive = this.alive;
                int[] flyerX = this.movingX;
                int[] flyerY = this.movingY;
                int bestDist = this.nearestDist;
                this.scanTargets(px, py, flyerAlive, flyerX, flyerY, 19, 10,
                        localFacing, bestDist, 15);
            }
            if (this.targetType == -1 && this.level.bossCount > 0) {
                int[] bossHp = this.bossHealth;
                int[] bossXs = this.level.bossX;
                int[] bossYs = this.level.bossY;
                int bestDist = this.nearestDist;
                this.scanTargets(px, py, bossHp, bossXs, bossYs, 33, 37,
                        localFacing, bestDist, 18);
            }
            if (this.targetType == -1) {
                int[] leverXs = this.level.leverX;
                int[] leverYs = this.level.leverY;
                int bestDist = this.nearestDist;
                this.scanTargets(px, py, null, leverXs, leverYs, 12, 12,
                        localFacing, bestDist, 11);
                if (this.targetType == -1) {
                    int[] signXs = this.level.signX;
                    int[] signYs = this.level.signY;
                    int bestDist1 = this.nearestDist;
                    this.scanTargets(px, py, null, signXs, signYs, 12,
                            12, localFacing, bestDist1, 3);
                }
            }
        }
        // These run after movement, so they see where the player ends the step.
        this.startCrumbling(this.playerTileX, this.playerTileY, this.moveDx, this.moveDy);
        this.checkVents(this.playerTileX, this.playerTileY, this.moveDx, this.moveDy);
        if (this.isOnDeadlyTile()) {
            this.loseLife();
        }
    }

    /**
     * Takes one life unless the grace time is running, then starts 1300 of grace and 3000 of icon
     * blinking. At zero lives, the game-over message with the score is set up and mode 4 stops the
     * world.
     */
    public final void loseLife() {
        if (this.lives > 0 && this.respawnTimer == 0) {
            this.lives--;
            if (this.soundEnabled && this.lives > 0) {
                this.soundPlayer.playSound(1048591, 1);
            }
            this.respawnTimer = 1300;
            this.alertTimer = 3000;
        }
        if (this.lives <= 0) {
            this.powerUp = 0;
            this.messageArgs[0] = new StringBuffer().append("").append(this.score).toString();
            this.hintText = ResourceLoader.formatText(38, this.messageArgs);
            this.menuCursor = 0;
            this.messageShowing = true;
            this.stageMode = 4;
        }
    }

    /**
     * While no splash runs, keys become game actions. Up moves the message cursor back, down or
     * action moves it forward, and actions 0 to 8 are stored by pressKey. During the splash, any
     * key requests a skip.
     */
    public final void onKeyPressed(int keyCode, int gameAction) {
        if (this.splashPhase == SPLASH_INIT) {
            int action;
            if ((action = this.keyToAction(keyCode, gameAction)) == 42
                    && this.level.levelCount > 0) {
                this.stageIndex = this.checkpointLevel - 1;
                this.leaveStage(1);
            }
            if (action == 35
                    && this.checkpointLevel < this.level.levelCount - 1) {
                this.stageIndex = this.checkpointLevel + 1;
                this.leaveStage(1);
            }
            if (action == 0) {
                this.menuCursor--;
            }
            if (action == 2 || action == 4) {
                this.menuCursor++;
            }
            if (action >= 0 && action < 11) {
                this.pressKey(action);
                return;
            }
        } else {
            this.skipRequested = true;
        }
    }

    /**
     * Setting both flags keeps a short tap alive until applyInput, even if the key is released
     * before the next step.
     */
    public final void pressKey(int index) {
        this.keysDown[index] = true;
        this.keysPressed[index] = true;
    }

    /**
     * Only the held flag is cleared; a stored press stays until it is used.
     */
    public final void releaseKey(int keyCode, int gameAction) {
        int action;
        if ((action = this.keyToAction(keyCode, gameAction)) != 42
                && action != 35 && action > -1) {
            this.keysDown[action] = false;
        }
    }

    /**
     * Turns the stored input into state changes and velocity for one step, then clears all stored
     * presses.
     */
    public final void applyInput() {
        this.updateKeyState();
        // Action key. With a far target and ammunition, holding it starts a charge: blinkElapsed
        // begins at 1100 and grows by 60 per step up to 1400. Otherwise it acts at once, reading a
        // sign, pulling a lever or striking an enemy. keysDown[4] is cleared so that holding the
        // key does not repeat the action.
        if (this.keysPressed[4]) {
            if (this.playerState != 3 && this.playerState != 6
                    && !this.blinking && this.blinkTimer == 0
                    && this.hurtTimer == 0) {
                if (this.targetType != -1 && this.targetFar
                        && this.powerUp > 0) {
                    this.blinkElapsed = 1100;
                    this.blinking = true;
                    this.blinkTimer = 500;
                } else {
                    if (this.targetType != 3) {
                        this.hurtTimer = 500;
                    }
                    this.keysDown[4] = false;
                    if (this.targetType == 3) {
                        this.activateTarget(this.targetIndex);
                    } else if (this.targetType == 11) {
                        this.activateSwitch(this.targetIndex);
                    } else if (this.targetType == 13) {
                        this.hitTarget(this.targetIndex, this.targetType);
                    } else if (this.targetType == 15) {
                        this.hitTarget(this.targetIndex, this.targetType);
                    } else if (this.targetType == 18) {
                        this.hitTarget(this.targetIndex, this.targetType);
                    }
                }
            }
        } else if (this.blinking) {
            // releasing the charged action throws with the built-up strength
            this.throwItem(1, this.blinkElapsed * 600 / 1000,
                    this.playerTileX, this.playerTileY, 11, 18, this.facing);
            // A charge of 1100 throws at speed 660, and a full 1400 throws at 840.
            this.blinking = false;
        }
        if (this.playerState == 4) {
            this.handleSlope();
        } else {
            // Dropping through a floor lasts only while down is held.
            if (this.playerState == 2 && !this.keysPressed[2]) {
                this.setPlayerState(1);
            }
            if (this.keysPressed[0]) {
                // Up keeps climbing if the wall is climbable here and one move higher; when the
                // move after that would leave the wall, the keys stop, so the player halts at the
                // top. From a ledge the player jumps at -864, from a wall it jumps away at ±92
                // unless a diagonal is held, and from the ground or a platform it jumps at -1080.
                if ((this.playerState == 7 || this.playerState == 1
                        || this.playerState == 5 || this.playerState == 3)
                        && this.canClimb(this.playerTileX, this.playerTileY,
                                11, 18, this.moveDx, this.moveDy)
                        && this.canClimb(this.playerTileX,
                                this.playerY - 370 >> 7, 11, 18, this.moveDx,
                                this.moveDy)) {
                    if (this.playerState == 3) {
                        this.moveDy = -370;
                        if (!this.canClimb(this.playerTileX,
                                this.playerY - 740 >> 7, 11, 18, this.moveDx,
                                this.moveDy)) {
                            this.keysDown[0] = false;
                            this.keysDown[6] = false;
                            this.keysDown[5] = false;
                        }
                    } else {
                        this.setPlayerState(3);
                    }
                } else if (this.playerState == 6) {
                    this.moveDy = -864;
                    this.setPlayerState(7);
                } else if (this.playerState == 3) {
                    if (!this.diagonal) {
                        if (this.facing == 0) {
                            this.moveDxTarget = -92;
                        } else {
                            this.moveDxTarget = 92;
                        }
                    }
                    this.moveDy = -1080;
                    this.setPlayerState(1);
                } else if (this.playerState == 0
                        || this.playerState == 8) {
                    this.moveDy = -1080;
                    this.setPlayerState(1);
                }
            }
            // Down climbs down the same way, lets go of a ledge, or starts dropping through
            // one-way floors, unless the player is already leaving a ledge or rope.
            if (this.keysPressed[2]) {
                if ((this.playerState == 3 || this.playerState == 7
                        || this.playerState == 1 || this.playerState == 5
                        || this.playerState == 2)
                        && this.canClimb(this.playerTileX, this.playerTileY,
                                11, 18, this.moveDx, this.moveDy)
                        && this.canClimb(this.playerTileX,
                                this.playerY + 370 >> 7, 11, 18, this.moveDx,
                                this.moveDy)) {
                    if (this.playerState == 3) {
                        this.moveDy = 370;
                        if (!this.canClimb(this.playerTileX,
                                this.playerY + 740 >> 7, 11, 18, this.moveDx,
                                this.moveDy)) {
                            this.keysDown[2] = false;
                            this.keysDown[8] = false;
                            this.keysDown[7] = false;
                        }
                    } else {
                        this.setPlayerState(3);
                    }
                } else if (this.playerState == 6) {
                    this.setPlayerState(7);
                } else if (this.playerState != 5
                        && this.playerState != 7) {
                    this.setPlayerState(2);
                }
            }
            // Right walks at 370, about 2.9 pixels per step. Moving off the side of a wall ends
            // climbing, with a jump if up is also held, and a ledge that is no longer in reach is
            // let go.
            if (this.keysPressed[1]) {
                this.moveDxTarget = 370;
                this.facing = 1;
                if (this.playerState == 3
                        && !this.canClimb(this.playerTileX,
                                this.playerTileY, 11, 18, this.moveDx,
                                this.moveDy)) {
                    if (this.keysPressed[0]) {
                        this.moveDy = -1080;
                    }
                    this.setPlayerState(1);
                }
                if (this.playerState == 6
                        && !this.canGrabEither(this.playerTileX,
                                this.playerTileY, 11, 18, this.moveDx,
                                this.moveDy)) {
                    this.setPlayerState(7);
                }
            }
            // Left works the same way as right, with the opposite sign and facing 0.
            if (this.keysPressed[3]) {
                this.moveDxTarget = -370;
                this.facing = 0;
                if (this.playerState == 3
                        && !this.canClimb(this.playerTileX,
                                this.playerTileY, 11, 18, this.moveDx,
                                this.moveDy)) {
                    if (this.keysPressed[0]) {
                        this.moveDy = -1080;
                    }
                    this.setPlayerState(1);
                }
                if (this.playerState == 6
                        && !this.canGrabEither(this.playerTileX,
                                this.playerTileY, 11, 18, this.moveDx,
                                this.moveDy)) {
                    this.setPlayerState(7);
                }
            }
        }
        // Stored presses are used once per step.
        for (int i = 0; i < 9; i++) {
            this.keysPressed[i] = false;
        }
    }

    /**
     * Folds held and stored keys into the four directions: 5 counts as up and right, 6 as up and
     * left, 7 as down and right, 8 as down and left. Opposite directions cancel each other, and
     * the action press follows the held state.
     */
    private void updateKeyState() {
        this.diagonal = false;
        // fold the diagonal keys into the four directions
        this.keysPressed[0] = this.keysDown[0] || this.keysDown[6]
                || this.keysDown[5] || this.keysPressed[0]
                || this.keysPressed[6] || this.keysPressed[5];
        this.keysPressed[2] = this.keysDown[2] || this.keysDown[8]
                || this.keysDown[7] || this.keysPressed[2]
                || this.keysPressed[8] || this.keysPressed[7];
        this.keysPressed[1] = this.keysDown[1] || this.keysDown[5]
                || this.keysDown[7] || this.keysPressed[1]
                || this.keysPressed[5] || this.keysPressed[7];
        this.keysPressed[3] = this.keysDown[3] || this.keysDown[6]
                || this.keysDown[8] || this.keysPressed[3]
                || this.keysPressed[6] || this.keysPressed[8];
        this.keysPressed[5] = false;
        this.keysPressed[7] = false;
        this.keysPressed[6] = false;
        this.keysPressed[8] = false;
        if (this.keysPressed[0] == this.keysPressed[2]) {
            this.keysPressed[0] = false;
            this.keysPressed[2] = false;
        }
        if (this.keysPressed[1] == this.keysPressed[3]) {
            this.keysPressed[1] = false;
            this.keysPressed[3] = false;
        }
        this.diagonal = (this.keysPressed[1] || this.keysPressed[3])
                && (this.keysPressed[0] || this.keysPressed[2]);
        this.keysPressed[4] = this.keysDown[4];
    }

    /**
     * Rope controls. Up and down move slopePos by 15 per step between 128 and the last segment
     * minus 10; pushing past either end leaves the rope, jumping at the top and dropping at the
     * bottom. A side key against the current facing only turns the player. A side key toward the
     * facing jumps off at 555, without the upward kick if down is held.
     */
    public final void handleSlope() {
        if (this.keysPressed[0]) {
            if (this.slopePos > 128) {
                this.slopePos -= 15;
                if (this.slopePos <= 128) {
                    this.clearKeys();
                    this.slopePos = 128;
                }
            } else {
                this.setPlayerState(5);
                this.moveDy = -1080;
                this.moveDxTarget = 0;
            }
        } else if (this.keysPressed[2]) {
            if (this.slopePos < (this.level.ropeSegments[this.slopeIndex] - 1 << 7) - 10) {
                this.slopePos += 15;
                if (this.slopePos >= (this.level.ropeSegments[this.slopeIndex] - 1 << 7) - 10) {
                    this.clearKeys();
                    this.slopePos = (this.level.ropeSegments[this.slopeIndex] - 1 << 7) - 10;
                }
            } else {
                this.setPlayerState(5);
                this.moveDy = 0;
                this.moveDxTarget = 0;
            }
        }
        if (this.keysPressed[1]) {
            if (this.facing != 1 && this.playerState != 5) {
                this.clearKeys();
            } else {
                if (this.keysPressed[2] == false) {
                    this.moveDy = -1080;
                }
                this.moveDxTarget = 555;
                this.setPlayerState(5);
            }
            this.facing = 1;
            return;
        }
        if (this.keysPressed[3]) {
            if (this.facing != 0 && this.playerState != 5) {
                this.clearKeys();
            } else {
                if (this.keysPressed[2] == false) {
                    this.moveDy = -1080;
                }
                this.moveDxTarget = -555;
                this.setPlayerState(5);
            }
            this.facing = 0;
        }
    }

    /**
     * Clears every held and stored key, so an input from before a state change cannot act after
     * it.
     */
    public final void clearKeys() {
        this.keysDown[6] = false;
        this.keysDown[0] = false;
        this.keysDown[5] = false;
        this.keysDown[3] = false;
        this.keysDown[1] = false;
        this.keysDown[8] = false;
        this.keysDown[2] = false;
        this.keysDown[7] = false;
        this.keysPressed[6] = false;
        this.keysPressed[0] = false;
        this.keysPressed[5] = false;
        this.keysPressed[3] = false;
        this.keysPressed[1] = false;
        this.keysPressed[8] = false;
        this.keysPressed[2] = false;
        this.keysPressed[7] = false;
        this.keysDown[4] = false;
        this.keysPressed[4] = false;
    }

    /**
     * The back command returns to the menu on the next onFrame.
     */
    public final void onCommand(Command command) {
        if (command == this.actionCommand) {
            this.pendingAction = 2;
        }
    }

    /**
     * Puts the player at the level start with motion, effects, gems and ledge anchors cleared. The
     * start y sets the bottom of the 18-pixel body on the bottom of the 12-pixel start tile. Lives
     * are raised to three if lower, and the airborne state lets the first step settle the player.
     */
    public final void resetLevelState() {
        this.facing = 1;
        this.animAccum = 0;
        this.animPhase = 0;
        this.popupTimer = 0;
        this.messageShowing = false;
        for (int i = 0; i < 5; i++) {
            this.popupKind[i] = -1;
        }
        this.blinking = false;
        this.blinkTimer = 0;
        this.hurtTimer = 0;
        this.setPlayerX(this.level.startX << 7);
        this.setPlayerY(this.level.startY + 12 - 18 << 7);
        this.updateCamera();
        this.moveDx = 0;
        this.moveDxTarget = 0;
        this.moveDy = 0;
        this.hitTileX = -1;
        this.hitTileY = -1;
        this.gems = 0;
        this.anchorX = -1;
        this.anchorY = -1;
        this.respawnTimer = 0;
        this.alertTimer = 0;
        if (this.lives < 3) {
            this.lives = 3;
        }
        this.setPlayerState(1);
    }

    /**
     * Keeps the whole-pixel copy in step: 2560 gives pixel 20.
     */
    public final void setPlayerX(int value) {
        this.playerX = value;
        this.playerTileX = this.playerX >> 7;
    }

    public final void setPlayerY(int value) {
        this.playerY = value;
        this.playerTileY = this.playerY >> 7;
    }

    /**
     * Shifts each roller path by 16 minus the sheet height, so the sprite sits on the path, and
     * puts the roller at its first point. It records a bounding box of the path plus the 22 by 17
     * sprite, five ints per roller: x, y, width, height and an active flag. The path is changed in
     * place, so this must run once per map load.
     */
    public final void initRollers() {
        this.rollerSegment = new int[this.level.rollerCount];
        this.rollerTimer = new int[this.level.rollerCount];
        for (int i = 0; i < this.level.rollerCount; i++) {
            for (int j = 0; j < this.level.rollerPathLength[i]; j++) {
                this.level.rollerPathY[i][j] -= this.rollerSheet.getHeight();
                this.level.rollerPathY[i][j] += 16;
            }
            this.level.rollerX[i] = this.level.rollerPathX[i][0];
            this.level.rollerY[i] = this.level.rollerPathY[i][0];
        }
        for (int i = 0; i < this.level.rollerCount; i++) {
            int minX = 10000;
            int minY = 10000;
            int maxX = -10000;
            int maxY = -10000;
            for (int j = 0; j < this.level.rollerPathLength[i]; j++) {
                int px = this.level.rollerPathX[i][j];
                int py = this.level.rollerPathY[i][j];
                if (px < minX) {
                    minX = px;
                }
                if (px > maxX) {
                    maxX = px;
                }
                if (py < minY) {
                    minY = py;
                }
                if (py > maxY) {
                    maxY = py;
                }
            }
            int right = maxX + 22;
            int bottom = maxY + 17;
            this.level.rollerBounds[i * 5] = minX;
            this.level.rollerBounds[i * 5 + 1] = minY;
            this.level.rollerBounds[i * 5 + 2] = right - minX;
            this.level.rollerBounds[i * 5 + 3] = bottom - minY;
            this.level.rollerBounds[i * 5 + 4] = 1;
        }
    }

    /**
     * Every flyer starts alive with one hit point at its area's corner, moving right. Positions
     * are in 1/512 pixel.
     */
    public final void initFlyers() {
        this.movingTimer = new int[this.level.flyerCount];
        this.movingRight = new int[this.level.flyerCount];
        this.alive = new int[this.level.flyerCount];
        this.movingX = new int[this.level.flyerCount];
        this.movingY = new int[this.level.flyerCount];
        this.movingPhase = new int[this.level.flyerCount];
        for (int i = 0; i < this.level.flyerCount; i++) {
            this.movingRight[i] = 1;
            this.alive[i] = 1;
            this.movingX[i] = this.level.flyerAreaX[i] << 9;
            this.movingY[i] = this.level.flyerAreaY[i] << 9;
            this.movingPhase[i] = 0;
        }
    }

    /**
     * Starts each hopper resting at its first point and shifts its path like the rollers, using
     * the effect sheet height. Stationary hoppers keep their loaded x plus one. Bounds come from
     * the running minimum and maximum over the paths seen so far, five ints per hopper.
     */
    public final void initEnemies() {
        this.waypointIdx = new int[this.level.hopperCount];
        this.enemyPause = new int[this.level.hopperCount];
        this.atWaypoint = new boolean[this.level.hopperCount];
        this.enemyVel = new int[this.level.hopperCount];
        this.enemyTimer = new int[this.level.hopperCount];
        int minX = 10000;
        int minY = 10000;
        int maxX = -10000;
        int maxY = -10000;
        for (int i = 0; i < this.level.hopperCount; i++) {
            this.waypointIdx[i] = 0;
            this.enemyPause[i] = -1;
            this.atWaypoint[i] = true;
            this.enemyVel[i] = 0;
            for (int j = 0; j < this.level.hopperPathLength[i]; j++) {
                this.level.hopperPathY[i][j] -= this.effectSheet.getHeight();
                this.level.hopperPathY[i][j] += 16;
                int px = this.level.hopperPathX[i][j];
                int py = this.level.hopperPathY[i][j];
                if (px < minX) {
                    minX = px;
                }
                if (px > maxX) {
                    maxX = px;
                }
                if (py < minY) {
                    minY = py;
                }
                if (py > maxY) {
                    maxY = py;
                }
            }
            if (this.level.hopperStationary[i]) {
                this.level.hopperX[i]++;
            } else {
                this.level.hopperX[i] = this.level.hopperPathX[i][0];
            }
            this.level.hopperY[i] = this.level.hopperPathY[i][0];
            maxX += 9;
            maxY += 9;
            this.level.hopperBounds[i * 5] = minX;
            this.level.hopperBounds[i * 5 + 1] = minY;
            this.level.hopperBounds[i * 5 + 2] = maxX - minX;
            this.level.hopperBounds[i * 5 + 3] = maxY - minY;
            this.level.hopperBounds[i * 5 + 4] = 1;
        }
    }

    /**
     * Gives the boss 8 hit points and its first shot after 1000, shifts its path by the sheet
     * height and records its bounding box the same way as the rollers.
     */
    public final void initBoss() {
        this.pathPause = 0;
        this.pathTimer2 = 1000;
        this.bossHealth = new int[1];
        this.bossHealth[0] = 8;
        for (int i = 0; i < this.level.bossPathLength; i++) {
            this.level.bossPathY[i] -= this.bossSheet.getHeight();
            this.level.bossPathY[i] += 16;
        }
        this.level.bossX[0] = this.level.bossPathX[0];
        this.level.bossY[0] = this.level.bossPathY[0];
        int minX = 10000;
        int minY = 10000;
        int maxX = -10000;
        int maxY = -10000;
        for (int i = 0; i < this.level.bossPathLength; i++) {
            int px = this.level.bossPathX[i];
            int py = this.level.bossPathY[i];
            if (px < minX) {
                minX = px;
            }
            if (px > maxX) {
                maxX = px;
            }
            if (py < minY) {
                minY = py;
            }
            if (py > maxY) {
                maxY = py;
            }
        }
        int right = maxX + 33;
        int bottom = maxY + 37;
        this.level.bossBounds[0] = minX;
        this.level.bossBounds[1] = minY;
        this.level.bossBounds[2] = right - minX;
        this.level.bossBounds[3] = bottom - minY;
        this.level.bossBounds[4] = 1;
    }

    /**
     * Frees all eight projectile slots.
     */
    public final void clearProjectiles() {
        for (int i = 0; i < 8; i++) {
            this.projType[i] = 0;
        }
    }

    /**
     * Timer 1500 marks an idle crumble tile; every tile in each run is set back to code 100.
     */
    public final void initCrumbles() {
        for (int i = 0; i < this.level.crumbleCount; i++) {
            for (int j = 0; j < this.level.crumbleLength[i]; j++) {
                this.level.crumbleTimers[i][j] = 1500;
                this.setTile(this.level.crumbleTileX[i] + j, this.level.crumbleTileY[i], 100);
            }
        }
    }

    /**
     * Drops the per-level actor arrays so none keep the previous level's sizes, then loads the
     * stage into level and recentres the camera.
     */
    public final void loadLevelData(int stage) {
        this.camOffX = 0;
        this.camOffY = 0;
        this.dropX = null;
        this.dropY = null;
        this.dropDir = null;
        this.dropFlagged = null;
        this.dropCount = null;
        this.platX = null;
        this.platY = null;
        this.dropHeight = null;
        this.platSize = null;
        this.dropMax = null;
        this.platDrawX = null;
        this.platDrawY = null;
        this.platEndX = null;
        this.platEndY = null;
        this.dropStartX = null;
        this.movingRight = null;
        this.alive = null;
        this.movingX = null;
        this.movingY = null;
        this.movingPhase = null;
        this.movingTimer = null;
        this.waypointIdx = null;
        this.enemyPause = null;
        this.atWaypoint = null;
        this.enemyVel = null;
        this.enemyTimer = null;
        this.rollerSegment = null;
        this.rollerTimer = null;
        this.platformTimer = null;
        this.bossHealth = null;
        this.level.load(stage);
        this.updateCamera();
    }

    /**
     * Each vent gets 31 bubble slots, one more than the 30 that updateBubbles allows alive, so a
     * 666 end marker always remains for the loops that scan for it.
     */
    private void initDrops() {
        this.dropX = new int[this.level.ventCount][31];
        this.dropY = new int[this.level.ventCount][31];
        this.dropDir = new int[this.level.ventCount][31];
        this.platX = new int[this.level.ventCount];
        this.platY = new int[this.level.ventCount];
        this.dropHeight = new int[this.level.ventCount];
        this.platSize = new int[this.level.ventCount];
        this.platDrawX = new int[this.level.ventCount];
        this.platDrawY = new int[this.level.ventCount];
        this.dropMax = new int[this.level.ventCount];
        this.dropCount = new int[this.level.ventCount];
        this.platEndX = new int[this.level.ventCount];
        this.platEndY = new int[this.level.ventCount];
        this.dropStartX = new int[this.level.ventCount];
        this.dropFlagged = new boolean[this.level.ventCount];
        for (int i = 0; i < this.level.ventCount; i++) {
            // 666 marks a free slot
            for (int j = 0; j < this.dropX[i].length; j++) {
                this.dropX[i][j] = 666;
                this.dropY[i][j] = 666;
                this.dropDir[i][j] = 666;
            }
            this.dropHeight[i] = this.level.ventTilesHigh[i] * 12;
            this.platSize[i] = this.level.ventTilesWide[i] * 12;
            // Bubbles travel between 0 and the vent width minus 10.
            this.dropMax[i] = this.platSize[i] - 10;
            this.dropFlagged[i] = false;
        }
    }

    /**
     * Restarts the loading sequence for stageIndex and frees the images of the mode being left.
     */
    public final void leaveStage(int stage) {
        int prevStage = this.stageMode;
        this.stageMode = 0;
        this.introDrawn = false;
        this.messageShowing = false;
        this.introStep = 0;
        this.releaseStageImages(prevStage);
    }

    /**
     * Only leaving play (mode 1) frees the sheets and the tile buffer; loadSprite and the loading
     * steps load them again.
     */
    public final void releaseStageImages(int stage) {
        switch (stage) {
        case 1:
            this.tileSheet = null;
            this.digitSheet = null;
            this.rollerSheet = null;
            this.effectSheet = null;
            this.spriteSheet = null;
            this.flyerSheet = null;
            PitfallCaves.screenGraphics = null;
            this.bossSheet = null;
            PitfallCaves.tileImages = null;
            this.arrowSheet = null;
            this.extraSheet2 = null;
            break;
        default:
            break;
        }
    }

    /**
     * Loads the sheet for an id only if it is not loaded yet. Load errors are ignored and leave
     * the field null.
     */
    public final void loadSprite(int id) {
        try {
            if (id != -1) {
                if (id == 458758 && this.tileSheet == null) {
                    this.tileSheet = ResourceLoader.loadImage(458758);
                } else if (id == 524295 && this.spriteSheet == null) {
                    this.spriteSheet = ResourceLoader.loadImage(524295);
                } else if (id == 589832 && this.digitSheet == null) {
                    this.digitSheet = ResourceLoader.loadImage(589832);
                } else if (id == 655369 && this.rollerSheet == null) {
                    this.rollerSheet = ResourceLoader.loadImage(655369);
                } else if (id == -1 && this.extraSheet1 == null) {
                    this.extraSheet1 = ResourceLoader.loadImage(-1);
                } else if (id == 720906 && this.effectSheet == null) {
                    this.effectSheet = ResourceLoader.loadImage(720906);
                } else if (id == 786443 && this.flyerSheet == null) {
                    this.flyerSheet = ResourceLoader.loadImage(786443);
                } else if (id == 851980 && this.bossSheet == null) {
                    this.bossSheet = ResourceLoader.loadImage(851980);
                } else if (id == 917517 && this.arrowSheet == null) {
                    this.arrowSheet = ResourceLoader.loadImage(917517);
                } else if (id == -1 && this.extraSheet2 == null) {
                    this.extraSheet2 = ResourceLoader.loadImage(-1);
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Only a real change has side effects. Climbing or hanging cancels the attack and the charge.
     * Getting on a rope clears every key except action, so a held direction does not act at once
     * on the rope.
     */
    public final void setPlayerState(int state) {
        if (state != this.playerState) {
            this.playerState = state;
            if (this.playerState == 3 || this.playerState == 6) {
                this.hurtTimer = 0;
                this.blinking = false;
                this.blinkTimer = 0;
            }
            if (this.playerState == 4) {
                for (int i = 0; i < 9; i++) {
                    if (i != 4) {
                        this.keysPressed[i] = false;
                        this.keysDown[i] = false;
                    }
                }
            }
        }
    }

    /**
     * Works out the camera in 1/512 pixel. The target centres the player: playerX << 2 turns 1/128
     * into 1/512, 2816 and 4608 are half of the 11 by 18 body, and screenWidth << 8 is half the
     * screen. Each target move first goes into camOff, which then eases to zero with a speed that
     * changes by 64 per call up to 1028, so the view lags and then catches up.
     */
    private void updateCamera() {
        int targetX = (this.playerX << 2) + 2816 - (this.screenWidth << 8);
        int targetY = (this.playerY << 2) + 4608 - (this.screenHeight << 8);
        int oldTX = this.camTargetX;
        int oldTY = this.camTargetY;
        this.camTargetX = targetX;
        this.camTargetY = targetY;
        // the offset lags behind the target and eases back to zero
        this.camOffY -= this.camTargetY - oldTY;
        this.camOffX -= this.camTargetX - oldTX;
        int wantX;
        if (this.camOffX < 0) {
            wantX = 1028;
        } else if (this.camOffX > 0) {
            wantX = -1028;
        } else {
            wantX = 0;
        }
        int wantY;
        if (this.camOffY < 0) {
            wantY = 1028;
        } else if (this.camOffY > 0) {
            wantY = -1028;
        } else {
            wantY = 0;
        }
        if (this.camVelX < wantX) {
            this.camVelX += 64;
            if (this.camVelX > wantX) {
                this.camVelX = wantX;
            }
        } else {
            this.camVelX -= 64;
            if (this.camVelX < wantX) {
                this.camVelX = wantX;
            }
        }
        if (this.camVelY < wantY) {
            this.camVelY += 64;
            if (this.camVelY > wantY) {
                this.camVelY = wantY;
            }
        } else {
            this.camVelY -= 64;
            if (this.camVelY < wantY) {
                this.camVelY = wantY;
            }
        }
        if (this.camVelX < 0) {
            this.camOffX += this.camVelX;
            if (this.camOffX < 0) {
                this.camOffX = 0;
            }
        } else {
            this.camOffX += this.camVelX;
            if (this.camOffX > 0) {
                this.camOffX = 0;
            }
        }
        if (this.camVelY < 0) {
            this.camOffY += this.camVelY;
            if (this.camOffY < 0) {
                this.camOffY = 0;
            }
        } else {
            this.camOffY += this.camVelY;
            if (this.camOffY > 0) {
                this.camOffY = 0;
            }
        }
        // The lag never goes beyond 12 pixels (6144 / 512).
        if (this.camOffX > 6144) {
            this.camOffX = 6144;
        } else if (this.camOffX < -6144) {
            this.camOffX = -6144;
        }
        if (this.camOffY > 6144) {
            this.camOffY = 6144;
        } else if (this.camOffY < -6144) {
            this.camOffY = -6144;
        }
        // Converts to pixels and keeps the view inside the map, one pixel short of the right and
        // bottom edges.
        this.camX = this.camTargetX + this.camOffX >> 9;
        this.camY = this.camTargetY + this.camOffY >> 9;
        if (this.camX < 0) {
            this.camX = 0;
        }
        if (this.camY < 0) {
            this.camY = 0;
        }
        if (this.camX + this.screenWidth >= this.level.mapWidth * 12) {
            this.camX = this.level.mapWidth * 12 - this.screenWidth - 1;
        }
        if (this.camY + this.screenHeight >= this.level.mapHeight * 12) {
            this.camY = this.level.mapHeight * 12 - this.screenHeight - 1;
        }
    }

    /**
     * 0 for worldClock 0 to 799, and 1 for 800 to 1599.
     */
    public final int getWorldIndex() {
        return this.worldClock / 800;
    }

    /**
     * True when the tile under the left edge of the feet has raw code 35.
     */
    public final boolean isOnDeadlyTile() {
        int row = this.bottomEdge(this.playerTileY, 18) + 1;
        int tile;
        if ((tile = this.rawTileAt(this.leftEdge(this.playerTileX, 11), row)) == 35) {
            return true;
        }
        return false;
    }

    /**
     * Damages every live roller, flyer or boss that overlaps the box, and reports whether any was
     * hit.
     */
    public final boolean hitsTargets(int x, int y, int w, int h) {
        boolean hit = false;
        for (int i = 0; i < this.level.rollerCount; i++) {
            if (this.level.rollerHealth[i] > 0
                    && this.overlaps(x, y, w, h, this.level.rollerX[i], this.level.rollerY[i], 22, 17)) {
                this.hitTarget(i, 13);
                hit = true;
            }
        }
        for (int i = 0; i < this.level.flyerCount; i++) {
            if (this.alive[i] > 0
                    && this.overlaps(x, y, w, h, this.movingX[i] >> 9, this.movingY[i] >> 9, 19, 10)) {
                this.hitTarget(i, 15);
                hit = true;
            }
        }
        if (this.level.bossCount > 0 && this.bossHealth[0] > 0
                && this.overlaps(x, y, w, h, this.level.bossX[0], this.level.bossY[0], 33, 37)) {
            this.hitTarget(0, 18);
            hit = true;
        }
        return hit;
    }

    /**
     * An enemy shot box that touches the player costs a life, subject to the grace time.
     */
    public final boolean hitsPlayer(int x, int y, int w, int h) {
        boolean hit = false;
        if (this.overlaps(x, y, w, h, this.playerTileX, this.playerTileY, 11, 18)) {
            this.loseLife();
            hit = true;
        }
        return hit;
    }

    /**
     * Pulls only the first lever that overlaps the box.
     */
    public final boolean hitsLever(int x, int y, int w, int h) {
        for (int i = 0; i < this.level.leverCount; i++) {
            if (this.overlaps(x, y, w, h, this.level.leverX[i], this.level.leverY[i], 12, 12)) {
                this.activateSwitch(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Completes the stage when the player overlaps the exit or the boss has been beaten. The score
     * grows by (gems + 1) times a time bonus of 300 minus whole seconds: after 95000 units with 3
     * gems, the bonus is 205 and adds 820. The message and the next stage are set, maxWorld is
     * raised from the new stage index, and progress is saved.
     */
    public final void checkExit(int x, int y, int w, int h) {
        if (this.overlaps(x, y, w, h, this.level.exitX, this.level.exitY,
                this.level.exitWidth, this.level.exitHeight) || this.bonusPending) {
            if (this.soundEnabled) {
                this.soundPlayer.stopAll();
                this.soundPlayer.playSound(1179665, 1);
            }
            int timeBonus;
            if ((timeBonus = 300 - this.elapsedTime / 1000) < 0) {
                timeBonus = 0;
            }
            int multiplier = this.gems + 1;
            this.score += multiplier * timeBonus;
            this.messageArgs[0] = new StringBuffer().append("").append(timeBonus).toString();
            this.messageArgs[1] = new StringBuffer().append("").append(this.gems).toString();
            this.messageArgs[2] = new StringBuffer().append("").append((this.gems + 1) * timeBonus).toString();
            this.messageArgs[3] = new StringBuffer().append("").append(this.score).toString();
            if (this.bonusPending) {
                this.bonusPending = false;
                this.hintText = new StringBuffer().append(ResourceLoader.loadText(37)).append("\\n\\n").toString();
                this.hintText = new StringBuffer().append(this.hintText)
                        .append(ResourceLoader.formatText(46, this.messageArgs)).toString();
                // Beating the boss leads to the last stage index and the final-win mode.
                this.stageIndex = 15;
                this.stageMode = 3;
            } else {
                this.hintText = ResourceLoader.formatText(46, this.messageArgs);
                this.stageIndex = this.level.nextLevel;
                this.stageMode = 2;
            }
            this.menuCursor = 0;
            this.messageShowing = true;
            try {
                int previousWorld = this.maxWorld;
                // Three stage indices per world: index 7 gives world 3.
                if (this.stageIndex >= 15) {
                    this.maxWorld = 6;
                } else if (this.stageIndex >= 12) {
                    this.maxWorld = 5;
                } else if (this.stageIndex >= 9) {
                    this.maxWorld = 4;
                } else if (this.stageIndex >= 6) {
                    this.maxWorld = 3;
                } else if (this.stageIndex >= 3) {
                    this.maxWorld = 2;
                } else {
                    this.maxWorld = 1;
                }
                // maxWorld never goes down, even when an earlier stage is replayed.
                if (previousWorld > this.maxWorld) {
                    this.maxWorld = previousWorld;
                }
                this.savedLevel = this.stageIndex;
                this.saveRecord();
                // Clears the lock on each reached world's slot, 8 for world 2 up to 12 for world
                // 6.
                if (this.maxWorld > 5) {
                    GameState.setCounter(12, 0);
                }
                if (this.maxWorld > 4) {
                    GameState.setCounter(11, 0);
                }
                if (this.maxWorld > 3) {
                    GameState.setCounter(10, 0);
                }
                if (this.maxWorld > 2) {
                    GameState.setCounter(9, 0);
                }
                if (this.maxWorld > 1) {
                    GameState.setCounter(8, 0);
                }
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Plates are tested at the body's centre. While the player is on a plate, everything in its
     * group is switched, on for mode 0 and off for any other mode. Doors whose state changed
     * rewrite their tiles.
     */
    public final void checkPlates(int x, int y) {
        x += 5;
        y += 9;
        for (int plate = 0; plate < this.level.plateCount; plate++) {
            if (this.overlaps(x, y, 1, 1, this.level.plateX[plate], this.level.plateY[plate],
                    this.level.plateWidth[plate], this.level.plateHeight[plate])) {
                for (int i = 0; i < this.level.platformCount; i++) {
                    if (this.level.platformGroup[i] == this.level.plateGroup[plate]) {
                        this.setPlatformActive(i, this.level.plateMode[plate] == 0);
                    }
                }
                for (int i = 0; i < this.level.doorCount; i++) {
                    boolean wasOpen = this.level.doorOpen[i];
                    if (this.level.doorGroup[i] == this.level.plateGroup[plate]) {
                        this.setDoorOpen(i, this.level.plateMode[plate] == 0);
                    }
                    if (this.level.doorOpen[i] != wasOpen) {
                        this.setSwitchState(i);
                    }
                }
                for (int i = 0; i < this.level.ventCount; i++) {
                    if (this.level.ventGroup[i] == this.level.plateGroup[plate]) {
                        this.setVentActive(i, this.level.plateMode[plate] == 0);
                    }
                }
            }
        }
    }

    public final void collectItems(int x, int y) {
        x += 5;
        // probe two points down the player's body
        for (int probe = 0; probe < 2; probe++) {
            y += 9;
            int tile;
            // Gems are codes 20 and 30, lives 19 and 28, ammunition 1 and 14. A gem becomes tile
            // 23; the others become tile 0 or 11 depending on which code was taken.
            int isGem = (tile = this.tileTypeAt(x, y)) != 20 && tile != 30 ? 0 : 1;
            int isLife = tile != 19 && tile != 28 ? 0 : 1;
            int isPower = tile != 1 && tile != 14 ? 0 : 1;
            if (isGem != 0) {
                this.gems++;
                if (this.soundEnabled) {
                    this.soundPlayer.playSound(1310739, 1);
                }
                this.popupTimer = 800;
                this.popupType = 19;
                this.setTileAtPixel(x, y, 23);
            } else if (isLife != 0) {
                this.lives++;
                if (this.soundEnabled) {
                    this.soundPlayer.playSound(1310739, 1);
                }
                this.popupTimer = 800;
                this.popupType = 17;
                if (tile == 19) {
                    this.setTileAtPixel(x, y, 0);
                } else {
                    this.setTileAtPixel(x, y, 11);
                }
            } else if (isPower != 0 && this.powerUp < 10) {
                this.powerUp += 5;
                if (this.soundEnabled) {
                    this.soundPlayer.playSound(1310739, 1);
                }
                if (this.powerUp > 10) {
                    this.powerUp = 10;
                }
                this.popupTimer = 800;
                this.popupType = 18;
                if (tile == 1) {
                    this.setTileAtPixel(x, y, 0);
                } else {
                    this.setTileAtPixel(x, y, 11);
                }
            }
        }
    }

    /**
     * Types 2 and 21 under the middle of the feet hurt, as does touching any enemy.
     */
    public final boolean touchesHazard() {
        int row = this.bottomEdge(this.playerTileY, 18) + 1;
        int tile;
        if ((tile = this.tileTypeAt(this.playerTileX + 5, row)) != 2 && tile != 21) {
            if (this.touchesEnemy()) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Enemy hit boxes are narrower than their sprites. A hanging player is hurt by a roller only
     * when above its top. A zipline hurts at the arrow at its end.
     */
    public final boolean touchesEnemy() {
        for (int i = 0; i < this.level.rollerCount; i++) {
            if (this.level.rollerHealth[i] > 0
                    && this.overlaps(this.level.rollerX[i] + 2, this.level.rollerY[i], 18, 8,
                            this.playerTileX, this.playerTileY, 11, 18)
                    && (this.playerState != 6 || this.playerTileY < this.level.rollerY[i])) {
                return true;
            }
        }
        if (this.level.flyerCount > 0) {
            for (int i = 0; i < this.level.flyerCount; i++) {
                if (this.alive[i] > 0
                        && this.overlaps((this.movingX[i] >> 9) + 2, this.movingY[i] >> 9, 15, 10,
                                this.playerTileX, this.playerTileY, 11, 18)) {
                    return true;
                }
            }
        }
        for (int i = 0; i < this.level.hopperCount; i++) {
            if (this.overlaps(this.level.hopperX[i] + 2, this.level.hopperY[i], 5, 9,
                    this.playerTileX, this.playerTileY, 11, 18)) {
                return true;
            }
        }
        for (int i = 0; i < this.level.ropeCount; i++) {
            if (this.level.ropeIsZipline[i]
                    && this.overlaps(this.pathX(i, this.level.ropeSegments[i] - 1) - 7 + 2,
                            this.pathY(i, this.level.ropeSegments[i] - 1), 10, 14,
                            this.playerTileX, this.playerTileY, 11, 18)) {
                return true;
            }
        }
        if (this.level.bossCount > 0 && this.bossHealth[0] > 0
                && this.overlaps(this.level.bossX[0] + 2, this.level.bossY[0], 29, 37,
                        this.playerTileX, this.playerTileY, 11, 18)) {
            return true;
        }
        return false;
    }

    /**
     * Aims at a point 6 pixels into the target from the player's centre x and upper fifth. dy is
     * nudged (+2 upward, -4 downward), then both parts are scaled so the larger one equals speed:
     * dx 30 and dy -10 become -8, giving vx = speed and vy = -8 * speed / 30. A sign target falls
     * into the forward case, which lifts at a quarter of the speed. Each throw uses one
     * ammunition.
     */
    private void throwItem(int kind, int speed, int px, int py, int pw, int ph, int side) {
        int dx = 0;
        int dy = 0;
        int noTarget = 0;
        // aim at the current target, otherwise throw forward
        if (this.targetType == 11) {
            dx = this.level.leverX[this.targetIndex] + 6 - (px + pw / 2);
            dy = this.level.leverY[this.targetIndex] + 6 - (py + ph / 5);
        } else if (this.targetType == 14) {
            dx = this.level.rollerX[this.targetIndex] + 6 - (px + pw / 2);
            dy = this.level.rollerY[this.targetIndex] + 6 - (py + ph / 5);
        } else if (this.targetType == 13) {
            dx = this.level.rollerX[this.targetIndex] + 6 - (px + pw / 2);
            dy = this.level.rollerY[this.targetIndex] + 6 - (py + ph / 5);
        } else if (this.targetType == 15) {
            dx = (this.movingX[this.targetIndex] >> 9) + 6 - (px + pw / 2);
            dy = (this.movingY[this.targetIndex] >> 9) + 6 - (py + ph / 5);
        } else if (this.targetType == 18) {
            dx = this.level.bossX[0] + 6 - (px + pw / 2);
            dy = this.level.bossY[0] + 6 - (py + ph / 5);
        } else {
            noTarget = 1;
        }
        if (noTarget == 0) {
            if (dy < 0) {
                dy += 2;
            } else if (dy > 0) {
                dy -= 4;
            }
            int vx;
            int vy;
            if (Math.abs(dx) > Math.abs(dy)) {
                vx = dx * speed / Math.abs(dx);
                vy = dy * speed / Math.abs(dx);
            } else {
                vx = dx * speed / Math.abs(dy);
                vy = dy * speed / Math.abs(dy);
            }
            this.powerUp--;
            this.spawnProjectile(kind, vx, vy, px + pw / 2, py + ph / 4);
            return;
        }
        int vx;
        if (side == 0) {
            vx = -speed;
        } else {
            vx = speed;
        }
        int vy = -speed / 4;
        this.powerUp--;
        this.spawnProjectile(kind, vx, vy, px + pw / 2, py + ph / 4);
    }

    /**
     * Positions are stored in 1/128 pixel. The slot index wraps at eight, so the oldest shot is
     * replaced.
     */
    public final void spawnProjectile(int kind, int vx, int vy, int x, int y) {
        this.projX[this.projectileSlot] = x << 7;
        this.projY[this.projectileSlot] = y << 7;
        this.projDirX[this.projectileSlot] = vx;
        this.projDirY[this.projectileSlot] = vy;
        this.projType[this.projectileSlot] = kind;
        this.projectileSlot = (this.projectileSlot + 1) % 8;
    }

    /**
     * Opens the sign's text as a message, which pauses the world, and clears keys so the press is
     * not used again.
     */
    public final void activateTarget(int index) {
        this.hintText = ResourceLoader.loadText(this.level.signTextId[index]);
        this.menuCursor = 0;
        this.messageShowing = true;
        this.clearKeys();
    }

    /**
     * Horizontal position of a rope point. The phase folds into a 0 to 1500 triangle, mirrored for
     * direction 0, giving an offset of ropeSwing * (phase - 750) / 1500, from minus to plus half
     * the swing. Each segment takes a share that grows with (segment + 2)². With swing 40 at phase
     * 1500 and 5 segments, segment 4 moves 36 * 20 / 36 = 20 and segment 0 moves 80 / 36 = 2.
     */
    public final int pathX(int rope, int segment) {
        int baseX = this.level.ropeX[rope];
        int phase = this.cyclePhase;
        if (phase > 1500) {
            phase = 3000 - phase;
        }
        if (this.level.ropeDirection[rope] == 0) {
            phase = 1500 - phase;
        }
        return baseX + (segment + 2) * (segment + 2) * (this.level.ropeSwing[rope] * (phase - 750) / 1500)
                / ((this.level.ropeSegments[rope] + 1) * (this.level.ropeSegments[rope] + 1));
    }

    /**
     * Vertical position of a rope point. Points are spaced evenly along ropeLength and lifted by
     * half the absolute swing times (segment / (segments - 1))², so the free end rises most at the
     * ends of the swing.
     */
    public final int pathY(int rope, int segment) {
        int baseY = this.level.ropeY[rope];
        int phase = this.cyclePhase;
        if (phase > 1500) {
            phase = 3000 - phase;
        }
        if (this.level.ropeDirection[rope] == 0) {
            phase = 1500 - phase;
        }
        int swing;
        if ((swing = this.level.ropeSwing[rope] * (phase - 750) / 1500) < 0) {
            swing = -swing;
        }
        int lift = segment * segment * (swing / 2)
                / ((this.level.ropeSegments[rope] - 1) * (this.level.ropeSegments[rope] - 1));
        return baseY + segment * this.level.ropeLength[rope] / (this.level.ropeSegments[rope] - 1) - lift;
    }

    /**
     * Blends the two rope points around pos, which is in 1/128 of a segment. pos 200 weights
     * segment 1 by 56 and segment 2 by 72, out of 128; rest plus fraction is always 128.
     */
    public final int slopeX(int rope, int pos) {
        int segment;
        int next = (segment = pos >> 7) + 1;
        int fraction = pos - (segment << 7);
        int rest;
        int total;
        if ((total = (rest = (next << 7) - pos) + fraction) < 1) {
            total = 1;
        }
        return (rest * this.pathX(rope, segment) + fraction * this.pathX(rope, next)) / total;
    }

    public final int slopeY(int rope, int pos) {
        int segment;
        int next = (segment = pos >> 7) + 1;
        int fraction = pos - (segment << 7);
        int rest;
        int total;
        if ((total = (rest = (next << 7) - pos) + fraction) < 1) {
            total = 1;
        }
        return (rest * this.pathY(rope, segment) + fraction * this.pathY(rope, next)) / total;
    }

    /**
     * Marks the door dirty so that paintSwitch redraws it.
     */
    public final void setDoorOpen(int index, boolean open) {
        if (open != this.level.doorOpen[index]) {
            this.level.doorOpen[index] = open;
            this.level.doorDirty[index] = true;
        }
    }

    public final void setPlatformActive(int index, boolean active) {
        if (active != this.level.platformActive[index]) {
            this.level.platformActive[index] = active;
        }
    }

    public final void setVentActive(int index, boolean active) {
        if (active != this.level.ventActive[index]) {
            this.level.ventActive[index] = active;
        }
    }

    /**
     * Pulls a lever: plays its sound, shows a popup at its centre, and switches every platform,
     * door and vent in its group.
     */
    public final void activateSwitch(int lever) {
        int lx = this.level.leverX[lever];
        int ly = this.level.leverY[lever];
        if (this.soundEnabled) {
            this.soundPlayer.playSound(1245202, 1);
        }
        this.addPopup(13, lx + 6, ly + 6);
        if (this.level.leverX[lever] == lx && this.level.leverY[lever] == ly) {
            // mode 2 toggles, otherwise mode 0 switches on and any other mode off
            for (int i = 0; i < this.level.platformCount; i++) {
                if (this.level.platformGroup[i] == this.level.leverGroup[lever]) {
                    if (this.level.leverMode[lever] == 2) {
                        this.setPlatformActive(i, !this.level.platformActive[i]);
                    } else {
                        this.setPlatformActive(i, this.level.leverMode[lever] == 0);
                    }
                }
            }
            for (int i = 0; i < this.level.doorCount; i++) {
                if (this.level.doorGroup[i] == this.level.leverGroup[lever]) {
                    boolean wasOpen = this.level.doorOpen[i];
                    if (this.level.leverMode[lever] == 2) {
                        this.setDoorOpen(i, !this.level.doorOpen[i]);
                    } else {
                        this.setDoorOpen(i, this.level.leverMode[lever] == 0);
                    }
                    if (this.level.doorOpen[i] != wasOpen) {
                        this.setSwitchState(i);
                    }
                }
            }
            for (int i = 0; i < this.level.ventCount; i++) {
                if (this.level.ventGroup[i] == this.level.leverGroup[lever]) {
                    if (this.level.leverMode[lever] == 2) {
                        this.setVentActive(i, !this.level.ventActive[i]);
                    } else {
                        this.setVentActive(i, this.level.leverMode[lever] == 0);
                    }
                }
            }
        }
    }

    /**
     * Writes into a ring of five entries, replacing the oldest. Kind 12 lasts 267, kind 14 lasts
     * 200, and any other kind lasts 400.
     */
    public final void addPopup(int kind, int x, int y) {
        this.popupKind[this.popupSlot] = kind;
        this.popupX[this.popupSlot] = x;
        this.popupY[this.popupSlot] = y;
        if (kind == 12) {
            this.popupLife[this.popupSlot] = 267;
        } else if (kind == 14) {
            this.popupLife[this.popupSlot] = 200;
        } else {
            this.popupLife[this.popupSlot] = 400;
        }
        this.popupSlot = (this.popupSlot + 1) % 5;
    }

    /**
     * Takes one hit point from a roller, flyer or boss and shows a popup. A boss at zero instead
     * marks the game won, so that checkExit finishes it.
     */
    public final void hitTarget(int index, int kind) {
        if (kind == 13) {
            this.level.rollerHealth[index]--;
            if (this.level.rollerHealth[index] <= 0) {
                this.addPopup(13, this.level.rollerX[index] + 11, this.level.rollerY[index] + 8);
            } else {
                this.addPopup(14, this.level.rollerX[index] + 11, this.level.rollerY[index] + 8);
            }
            // a two-point roller hit from behind turns around
            if (this.level.rollerPathLength[index] == 2 && this.level.rollerHealth[index] > 0) {
                int dx = this.playerTileX - this.level.rollerX[index];
                if (this.level.rollerShotTimer[index] != -666 && dx < 0 && this.level.rollerDirection[index] == 1
                        || dx > 0 && this.level.rollerDirection[index] == 0) {
                    int turn = 1024 - this.level.rollerTurn[index] % 1024;
                    this.level.rollerTurn[index] = (this.level.rollerTurn[index] + 2 * turn) % 2048;
                    int next = (this.rollerSegment[index] + 1) % this.level.rollerPathLength[index];
                    this.rollerSegment[index] = next;
                    if (this.level.rollerDirection[index] == 1) {
                        this.level.rollerDirection[index] = 0;
                    } else {
                        this.level.rollerDirection[index] = 1;
                    }
                }
            }
        } else if (kind == 15) {
            this.alive[index]--;
            if (this.alive[index] <= 0) {
                this.addPopup(13, (this.movingX[index] >> 9) + 9, (this.movingY[index] >> 9) + 5);
            } else {
                this.addPopup(14, (this.movingX[index] >> 9) + 9, (this.movingY[index] >> 9) + 5);
            }
        } else if (kind == 18) {
            this.bossHealth[0]--;
            if (this.bossHealth[0] <= 0) {
                this.bonusPending = true;
                this.savedFinished = true;
            } else {
                this.addPopup(14, this.level.bossX[0] + 16, this.level.bossY[0] + 18);
            }
        }
        if (this.soundEnabled) {
            this.soundPlayer.playSound(1114128, 1);
        }
    }

    /**
     * Per-step updates for world objects in a fixed order. Vents animate only while on screen.
     */
    public final void updateMoving(int elapsed) {
        for (int i = 0; i < this.level.platformCount; i++) {
            this.updatePlatform(i, elapsed);
        }
        for (int i = 0; i < this.level.floatCount; i++) {
            this.updateFloat(i);
        }
        for (int i = 0; i < this.level.crumbleCount; i++) {
            this.updateCrumble(i, elapsed);
        }
        for (int i = 0; i < this.level.ventCount; i++) {
            if (this.level.ventActive[i]
                    && this.isOnScreen(this.level.ventTileX[i] * 12 - this.camX,
                            this.level.ventTileY[i] * 12 - this.camY,
                            this.level.ventTilesWide[i] * 12, this.level.ventTilesHigh[i] * 12)) {
                this.updateBubbles(i);
                this.setVentPosition(i, this.level.ventTileX[i] * 12 - this.camX,
                        (this.level.ventTileY[i] + this.level.ventTilesHigh[i]) * 12 - this.camY);
            }
        }
        for (int i = 0; i < this.level.rollerCount; i++) {
            this.updateRoller(i, elapsed);
        }
        for (int i = 0; i < this.level.flyerCount; i++) {
            this.updateFlyer(i, elapsed);
        }
        for (int i = 0; i < this.level.hopperCount; i++) {
            this.updateEnemy(i, elapsed);
        }
        if (this.level.bossCount > 0) {
            this.updateBoss(elapsed);
        }
    }

    /**
     * Moves an active platform one pixel per 60 units and carries leftover time in platformTimer:
     * a timer of 50 plus 25 elapsed gives one step and leaves 15. Each axis moves toward the next
     * path point, and overshooting on either axis snaps to the point and moves on to the next
     * waypoint. A rider gets the horizontal move in 1/128 pixel.
     */
    public final void updatePlatform(int index, int elapsed) {
        if (this.level.platformActive[index]) {
            int steps = (elapsed + this.platformTimer[index]) / 60;
            this.platformTimer[index] += elapsed - steps * 60;
            if (steps > 0) {
                int step = steps * 1;
                int curX = this.level.platformX[index];
                int curY = this.level.platformY[index];
                // platformPrevY feeds hitsPlatform's sweep, so it must be saved before Y changes.
                this.level.platformPrevY[index] = curY;
                int next = (this.platformWaypoint[index] + 1) % this.level.platformPathLength[index];
                int fromX = this.level.platformPathX[index][this.platformWaypoint[index]];
                int fromY = this.level.platformPathY[index][this.platformWaypoint[index]];
                int toX = this.level.platformPathX[index][next];
                int toY = this.level.platformPathY[index][next];
                int newX = curX;
                int newY = curY;
                if (fromX < toX) {
                    if ((newX = curX + step) > toX) {
                        newX = toX;
                        this.platformWaypoint[index] = next;
                    }
                } else if (fromX > toX && (newX = curX - step) < toX) {
                    newX = toX;
                    this.platformWaypoint[index] = next;
                }
                if (fromY > toY) {
                    if ((newY = curY - step) < toY) {
                        newY = toY;
                        this.platformWaypoint[index] = next;
                    }
                } else if (fromY < toY && (newY = curY + step) > toY) {
                    newY = toY;
                    this.platformWaypoint[index] = next;
                }
                this.level.platformX[index] = newX;
                this.level.platformY[index] = newY;
                if (this.hitIndex == index) {
                    this.targetDx = this.level.platformX[index] - curX << 7;
                    return;
                }
            }
        } else if (this.hitIndex == index) {
            this.targetDx = 0;
        }
    }

    /**
     * Ages popups by elapsed. Kind 13 becomes 14 for its last 200, and an expired popup gets kind
     * 0.
     */
    public final void updatePopups(int elapsed) {
        for (int i = 0; i < 5; i++) {
            if (this.popupLife[i] > 0) {
                this.popupLife[i] -= elapsed;
                if (this.popupLife[i] < 0) {
                    this.popupKind[i] = 0;
                }
                if (this.popupKind[i] == 13 && this.popupLife[i] <= 200) {
                    this.popupKind[i] = 14;
                }
            }
        }
    }

    /**
     * Runs down started crumble tiles at half of elapsed. From 1499 to 1001 the tile is code 101,
     * which still holds like 100. From 1000 to 0 it becomes tile 25, which does not hold. Below 0
     * it goes back to idle code 100.
     */
    public final void updateCrumble(int index, int elapsed) {
        for (int i = 0; i < this.level.crumbleLength[index]; i++) {
            if (this.level.crumbleTimers[index][i] < 1500) {
                int tile = 100;
                this.level.crumbleTimers[index][i] -= elapsed / 2;
                if (this.level.crumbleTimers[index][i] < 0) {
                    this.level.crumbleTimers[index][i] = 1500;
                } else if (this.level.crumbleTimers[index][i] <= 1000) {
                    tile = 25;
                } else if (this.level.crumbleTimers[index][i] < 1500) {
                    tile = 101;
                } else {
                    tile = 100;
                }
                this.setTile(this.level.crumbleTileX[index] + i, this.level.crumbleTileY[index], tile);
            }
        }
    }

    /**
     * Rewrites a door's tiles from its open flag. Open writes code 102, which collision reads as
     * type 0 and so as blocking. Closed writes tile 25, which does not block.
     */
    public final synchronized void setSwitchState(int index) {
        boolean open = this.level.doorOpen[index];
        for (int row = 0; row < this.level.doorTilesHigh[index]; row++) {
            for (int col = 0; col < this.level.doorTilesWide[index]; col++) {
                if (open) {
                    this.setTile(this.level.doorTileX[index] + col, this.level.doorTileY[index] + row, 102);
                } else {
                    this.setTile(this.level.doorTileX[index] + col, this.level.doorTileY[index] + row, 25);
                }
            }
        }
    }

    /**
     * Bobs a float by 225 per call on a 15000 cycle folded into a triangle, so it moves from 0 to
     * 16 pixels below its base and back; phase 3750 gives 8. The previous height feeds the sweep
     * in hitsPlatform.
     */
    public final void updateFloat(int index) {
        this.level.floatPrevY[index] = this.level.floatY[index];
        this.level.floatPhase[index] = (this.level.floatPhase[index] + 225) % 15000;
        int phase;
        if ((phase = this.level.floatPhase[index]) > 7500) {
            phase = 15000 - phase;
        }
        this.level.floatY[index] = this.level.floatBaseY[index] + 16 * phase / 7500;
        // Floats never carry the rider sideways.
        if (this.hitIndex - this.level.platformCount == index) {
            this.targetDx = 0;
        }
    }

    /**
     * random(1000) returns 0 to 1000, so a bubble appears on about one call in five while fewer
     * than 30 are alive, in the first free slot. The oldest bubble, in slot 0, is removed once it
     * has risen past the vent's height, by shifting the rest left.
     */
    private void updateBubbles(int index) {
        if (this.random(1000) < 200 && this.dropCount[index] < 30) {
            this.dropCount[index]++;
            int i = 0;
            while (true) {
                if (this.dropX[index][i] == 666) {
                    if (this.dropFlagged[index]) {
                        this.dropX[index][i] = this.dropStartX[index];
                    } else {
                        this.dropX[index][i] = this.random(this.dropMax[index]);
                    }
                    this.dropY[index][i] = 0;
                    this.dropDir[index][i] = this.random(1);
                    break;
                }
                i++;
            }
        }
        if (this.dropY[index][0] < -this.dropHeight[index] && this.dropCount[index] > 0) {
            this.dropCount[index]--;
            int i = 0;
            while (true) {
                if (this.dropX[index][i + 1] == 666) {
                    this.dropX[index][i] = 666;
                    this.dropY[index][i] = 666;
                    this.dropDir[index][i] = 666;
                    break;
                }
                this.dropX[index][i] = this.dropX[index][i + 1];
                this.dropY[index][i] = this.dropY[index][i + 1];
                this.dropDir[index][i] = this.dropDir[index][i + 1];
                i++;
            }
        }
        // Each bubble drifts sideways, slower near the edges (distance / 2 + 1, capped at 5),
        // bounces between 0 and dropMax, and rises 3 pixels per call.
        for (int i = 0; this.dropX[index][i] != 666; i++) {
            if (this.random(1000) < 30) {
                if (this.random(1000) < 500) {
                    this.dropX[index][i]++;
                } else {
                    this.dropX[index][i]--;
                }
            }
            int dist = Math.abs(this.dropX[index][i]);
            int distRight;
            if ((distRight = Math.abs(this.dropX[index][i] + this.platDrawX[index] - this.platEndX[index])) < dist) {
                dist = distRight;
            }
            int speed = dist / 2 + 1;
            if (this.dropDir[index][i] == 0) {
                if (speed < 5) {
                    this.dropX[index][i] += speed;
                } else {
                    this.dropX[index][i] += 5;
                }
                if (this.dropX[index][i] > this.dropMax[index]) {
                    this.dropDir[index][i] = 1;
                }
            } else {
                if (speed < 5) {
                    this.dropX[index][i] -= speed;
                } else {
                    this.dropX[index][i] -= 5;
                }
                if (this.dropX[index][i] < 0) {
                    this.dropDir[index][i] = 0;
                }
            }
            this.dropY[index][i] -= 3;
        }
    }

    /**
     * Stores the vent's screen rectangle. The bubble drawing origin sits 5 pixels in from its
     * left.
     */
    private void setVentPosition(int index, int x, int y) {
        this.platX[index] = x;
        this.platY[index] = y;
        this.platEndX[index] = this.platX[index] + this.platSize[index];
        this.platEndY[index] = this.platY[index] - this.platSize[index];
        if (this.dropFlagged[index]) {
            this.dropStartX[index] = this.platSize[index] / 2;
        }
        this.platDrawX[index] = x + 5;
        this.platDrawY[index] = y;
    }

    /**
     * Runs only while the roller's bounds are on screen, which also sets its active flag. After
     * any pause, a live roller moves one pixel per 60 units toward its next point and turns there.
     * A dead roller counts down rollerRespawn and comes back with one hit point at its start
     * point; -666 turns that off. Errors are swallowed.
     */
    public final void updateRoller(int index, int elapsed) {
        try {
            int base = index * 5;
            if (this.isOnScreen(this.level.rollerBounds[base] - this.camX, this.level.rollerBounds[base + 1] - this.camY,
                    this.level.rollerBounds[base + 2], this.level.rollerBounds[base + 3])) {
                this.level.rollerBounds[base + 4] = 1;
                if (this.level.rollerPause[index] > 0) {
                    this.level.rollerPause[index] -= elapsed;
                    if (this.level.rollerPause[index] < 0) {
                        this.level.rollerPause[index] = 0;
                    }
                } else if (this.level.rollerBounds[base + 4] == 1) {
                    if (this.level.rollerHealth[index] > 0) {
                        int steps = (elapsed + this.rollerTimer[index]) / 60;
                        this.rollerTimer[index] += elapsed - steps * 60;
                        if (steps > 0) {
                            this.rollerFrame++;
                            int step = steps * 1;
                            int curX = this.level.rollerX[index];
                            int next = (this.rollerSegment[index] + 1) % this.level.rollerPathLength[index];
                            int targetX = this.level.rollerPathX[index][next];
                            int newX;
                            if (this.level.rollerDirection[index] == 1) {
                                if ((newX = curX + step) + 11 > targetX) {
                                    newX = targetX - 11;
                                    this.rollerSegment[index] = next;
                                    this.level.rollerDirection[index] = 0;
                                }
                            } else if ((newX = curX - step) < targetX) {
                                newX = targetX;
                                this.rollerSegment[index] = next;
                                this.level.rollerDirection[index] = 1;
                            }
                            this.level.rollerX[index] = newX;
                            // -666 marks a roller that never shoots
                            if (this.level.rollerShotTimer[index] != -666) {
                                this.level.rollerShotTimer[index] -= 60;
                                int dx = this.playerTileX - this.level.rollerX[index];
                                int dy = this.playerTileY - this.level.rollerY[index];
                                // Fires when the countdown is done and the player is in front,
                                // within 36 pixels across and 6 up or down. The roller then pauses
                                // 600 and reloads for 1000.
                                if (this.level.rollerShotTimer[index] <= 0 && Math.abs(dx) < 36 && Math.abs(dy) < 6
                                        && (dx > 0 && this.level.rollerDirection[index] == 1
                                                || dx < 0 && this.level.rollerDirection[index] == 0)) {
                                    int shotSpeed;
                                    if (this.level.rollerDirection[index] == 1) {
                                        shotSpeed = 500;
                                    } else {
                                        shotSpeed = -500;
                                    }
                                    if (this.level.rollerDirection[index] == 1) {
                                        this.spawnProjectile(6, shotSpeed, -166, -6 + this.level.rollerX[index] + 5,
                                                -7 + this.level.rollerY[index] + 2 * this.rollerSheet.getHeight() / 8);
                                    } else {
                                        this.spawnProjectile(6, shotSpeed, -166, 7 + this.level.rollerX[index] + 5,
                                                -7 + this.level.rollerY[index] + 2 * this.rollerSheet.getHeight() / 8);
                                    }
                                    this.level.rollerPause[index] = 600;
                                    this.level.rollerShotTimer[index] = 1000;
                                }
                            }
                        }
                    } else if (this.level.rollerRespawn[index] != -666) {
                        if (this.level.rollerRespawn[index] < 0) {
                            this.level.rollerHealth[index] = 1;
                            this.level.rollerTurn[index] = 0;
                            if (this.level.rollerPathX[index][0] > this.level.rollerPathX[index][1]) {
                                this.level.rollerX[index] = this.level.rollerPathX[index][0] - 11;
                            } else {
                                this.level.rollerX[index] = this.level.rollerPathX[index][0];
                            }
                            this.level.rollerY[index] = this.level.rollerPathY[index][0];
                            this.level.rollerPause[index] = 1000;
                            this.level.rollerRespawn[index] = 6500;
                        } else {
                            this.level.rollerRespawn[index] -= elapsed;
                        }
                    }
                }
            } else {
                this.level.rollerBounds[base + 4] = 0;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Moves a live flyer whose area is visible. movingPhase is an angle in degrees that rises 2
     * per step, so the height sweeps the area as areaY + rangeY * (256 + sin) / 512 pixels.
     * Sideways speed follows |sin|, up to 130 * 256 / 100 * 4 = 1328 units of 1/512 pixel, and the
     * direction turns at the area's edges.
     */
    public final void updateFlyer(int index, int elapsed) {
        try {
            if (this.isOnScreen(this.level.flyerAreaX[index] - this.camX, this.level.flyerAreaY[index] - this.camY,
                    this.level.flyerAreaWidth[index], this.level.flyerAreaHeight[index]) && this.alive[index] > 0) {
                int steps = (elapsed + this.movingTimer[index]) / 60;
                this.movingTimer[index] += elapsed - steps * 60;
                if (steps > 0) {
                    int rangeX = this.level.flyerAreaWidth[index] - 19;
                    int rangeY = this.level.flyerAreaHeight[index] - 10;
                    this.movingPhase[index] = this.movingPhase[index] + steps * 2;
                    if (this.movingPhase[index] > 40000) {
                        this.movingPhase[index] = 0;
                    }
                    this.movingY[index] = (this.level.flyerAreaY[index] << 9) + rangeY * (256 + this.sin(this.movingPhase[index]));
                    int speed = 130 * Math.abs(this.sin(this.movingPhase[index])) / 100;
                    if (this.movingRight[index] == 0) {
                        speed = -speed;
                    }
                    this.movingX[index] += 48 * speed / 12;
                    if (this.movingX[index] >> 9 > this.level.flyerAreaX[index] + rangeX) {
                        this.movingRight[index] = 0;
                    } else if (this.movingX[index] >> 9 < this.level.flyerAreaX[index]) {
                        this.movingRight[index] = 1;
                    }
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Moves a hopper while its bounds are on screen. Each hop starts with vertical speed -jump and
     * adds one per step until it reaches jump - 1: a moving hopper (jump 6) goes from -5 to +5,
     * rises 15 pixels, lands back at its start height after 11 steps, and then rests for 2400.
     * Moving hoppers also step 2 pixels sideways per step in the air.
     */
    public final void updateEnemy(int index, int elapsed) {
        try {
            int base = index * 5;
            if (this.isOnScreen(this.level.hopperBounds[base] - this.camX, this.level.hopperBounds[base + 1] - this.camY,
                    this.level.hopperBounds[base + 2], this.level.hopperBounds[base + 3])) {
                this.level.hopperBounds[base + 4] = 1;
                int jump;
                if (this.level.hopperStationary[index]) {
                    jump = 9;
                } else {
                    jump = 6;
                    // the trail follows the head one step behind
                    this.level.hopperTrail6X[index] = this.level.hopperTrail5X[index];
                    this.level.hopperTrail6Y[index] = this.level.hopperTrail5Y[index];
                    this.level.hopperTrail5X[index] = this.level.hopperTrail4X[index];
                    this.level.hopperTrail5Y[index] = this.level.hopperTrail4Y[index];
                    this.level.hopperTrail4X[index] = this.level.hopperTrail3X[index];
                    this.level.hopperTrail4Y[index] = this.level.hopperTrail3Y[index];
                    this.level.hopperTrail3X[index] = this.level.hopperTrail2X[index];
                    this.level.hopperTrail3Y[index] = this.level.hopperTrail2Y[index];
                    this.level.hopperTrail2X[index] = this.level.hopperTrail1X[index];
                    this.level.hopperTrail2Y[index] = this.level.hopperTrail1Y[index];
                    this.level.hopperTrail1X[index] = this.level.hopperX[index];
                    this.level.hopperTrail1Y[index] = this.level.hopperY[index];
                }
                if (this.enemyPause[index] > 0) {
                    this.enemyPause[index] -= elapsed;
                    if (this.enemyPause[index] < 0) {
                        this.enemyPause[index] = 0;
                    }
                } else if (this.level.hopperBounds[base + 4] == 1) {
                    int steps = (elapsed + this.enemyTimer[index]) / 60;
                    this.enemyTimer[index] += elapsed - steps * 60;
                    if (steps > 0) {
                        int step = steps * 2;
                        int next = (this.waypointIdx[index] + 1) % this.level.hopperPathLength[index];
                        if (!this.level.hopperStationary[index]) {
                            int curX = this.level.hopperX[index];
                            int nextX = this.level.hopperPathX[index][next];
                            int fromX = this.level.hopperPathX[index][this.waypointIdx[index]];
                            int newX = curX;
                            if (fromX < nextX) {
                                newX = curX + step;
                                // At take-off, if the hop's end plus enemyRange reaches past the
                                // next path point, the hopper goes back the other way and its
                                // waypoint advances.
                                if (this.atWaypoint[index]) {
                                    if (this.enemyRange <= 0) {
                                        this.enemyRange = Math.abs(this.level.hopperX[index] - this.level.hopperPathX[index][0]);
                                    }
                                    this.enemyVel[index] = -(jump * 12) / 12;
                                    this.atWaypoint[index] = false;
                                    if (newX + this.enemyRange > nextX) {
                                        newX = curX - step;
                                        this.waypointIdx[index] = next;
                                    }
                                }
                            } else if (fromX > nextX) {
                                newX = curX - step;
                                if (this.atWaypoint[index]) {
                                    if (this.enemyRange <= 0) {
                                        this.enemyRange = Math.abs(this.level.hopperX[index] - this.level.hopperPathX[index][0]);
                                    }
                                    this.enemyVel[index] = -(jump * 12) / 12;
                                    this.atWaypoint[index] = false;
                                    if (newX - this.enemyRange < nextX) {
                                        newX = curX + step;
                                        this.waypointIdx[index] = next;
                                    }
                                }
                            }
                            this.level.hopperX[index] = newX;
                        } else if (this.atWaypoint[index]) {
                            this.enemyVel[index] = -(jump * 12) / 12;
                            this.atWaypoint[index] = false;
                        }
                        if (!this.atWaypoint[index]) {
                            this.enemyVel[index]++;
                            this.level.hopperY[index] += this.enemyVel[index];
                            if (this.enemyVel[index] == jump * 12 / 12 - 1) {
                                this.enemyPause[index] = 2400;
                                this.atWaypoint[index] = true;
                            }
                        }
                    }
                }
            } else {
                this.level.hopperBounds[base + 4] = 0;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Moves the boss along its path one pixel per 60 units on each axis and cycles its animation.
     * Every 1000 units it fires a shot aimed at the player, with vx = dx * 20 and vy = dy * 25
     * upward or dy * 12 downward, each clamped to ±900, and then pauses 600.
     */
    public final void updateBoss(int elapsed) {
        try {
            if (this.level.bossCount > 0
                    && this.isOnScreen(this.level.bossBounds[0] - this.camX, this.level.bossBounds[1] - this.camY,
                            this.level.bossBounds[2], this.level.bossBounds[3])) {
                this.level.bossBounds[4] = 1;
                if (this.pathPause > 0) {
                    this.pathPause -= elapsed;
                    if (this.pathPause < 0) {
                        this.pathPause = 0;
                    }
                } else if (this.level.bossBounds[4] == 1 && this.bossHealth[0] > 0) {
                    int steps = (elapsed + this.cameraTimer) / 60;
                    this.cameraTimer += elapsed - steps * 60;
                    if (steps > 0) {
                        this.cameraFrame++;
                        if (this.cameraFrame >= this.bossSheet.getWidth() / 33) {
                            this.cameraFrame = 0;
                        }
                        int step = steps * 1;
                        int curX = this.level.bossX[0];
                        int curY = this.level.bossY[0];
                        int next = (this.cameraIdx + 1) % this.level.bossPathLength;
                        int fromX = this.level.bossPathX[this.cameraIdx];
                        int fromY = this.level.bossPathY[this.cameraIdx];
                        int toX = this.level.bossPathX[next];
                        int toY = this.level.bossPathY[next];
                        int newX = curX;
                        int newY = curY;
                        if (fromX < toX) {
                            if ((newX = curX + step) > toX) {
                                newX = toX;
                                this.cameraIdx = next;
                            }
                        } else if (fromX > toX && (newX = curX - step) < toX) {
                            newX = toX;
                            this.cameraIdx = next;
                        }
                        if (fromY > toY) {
                            if ((newY = curY - step) < toY) {
                                newY = toY;
                                this.cameraIdx = next;
                            }
                        } else if (fromY < toY && (newY = curY + step) > toY) {
                            newY = toY;
                            this.cameraIdx = next;
                        }
                        this.level.bossX[0] = newX;
                        this.level.bossY[0] = newY;
                        this.pathTimer2 -= 60;
                        int dx = this.playerTileX - this.level.bossX[0];
                        int dy = this.playerTileY - this.level.bossY[0];
                        if (this.pathTimer2 <= 0) {
                            int vy;
                            if (dy < 0) {
                                vy = dy * 25;
                            } else {
                                vy = dy * 12;
                            }
                            int vx;
                            if ((vx = dx * 20) > 900) {
                                vx = 900;
                            } else if (vx < -900) {
                                vx = -900;
                            }
                            if (vy > 900) {
                                vy = 900;
                            } else if (vy < -900) {
                                vy = -900;
                            }
                            this.spawnProjectile(7, vx, vy, this.level.bossX[0] + 15,
                                    this.level.bossY[0] + 2 * this.bossSheet.getHeight() / 8);
                            this.pathPause = 600;
                            this.pathTimer2 = 1000;
                        }
                    }
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Redraws the two-frame tiles in view after the world index flips. Codes 20/30 and 22/32 are
     * laid out like a checkerboard: cells with even col + row take the current frame (base plus 10
     * * world), and the others take the opposite frame.
     */
    public final void redrawTiles() {
        int startCol = this.camX / 12;
        int startRow = this.camY / 12;
        int cols = 12;
        int rows = 12;
        int index = startRow * this.level.mapWidth + startCol;
        int world;
        int otherWorld = ((world = this.getWorldIndex()) + 1) % 2;
        // Near the map's right or bottom edge the window is cut down to the tiles that exist.
        if (startCol + 12 > this.level.mapWidth - 1) {
            cols = this.level.mapWidth - startCol;
        }
        if (startRow + 12 > this.level.mapHeight - 1) {
            rows = this.level.mapHeight - startRow;
        }
        this.lastWorld = world;
        // alternating tiles swap between their two animation frames
        for (int row = startRow; row < startRow + rows; row++) {
            for (int col = startCol; col < startCol + cols; col++) {
                byte tile;
                if ((tile = this.level.tiles[index]) != 20 && tile != 30) {
                    if (tile == 22 || tile == 32) {
                        if ((col + row) % 2 == 0) {
                            this.setTile(col, row, 22 + world * 10);
                        } else {
                            this.setTile(col, row, 22 + otherWorld * 10);
                        }
                    }
                } else if ((col + row) % 2 == 0) {
                    this.setTile(col, row, 20 + world * 10);
                } else {
                    this.setTile(col, row, 20 + otherWorld * 10);
                }
                index++;
            }
            index += this.level.mapWidth - cols;
        }
    }

    /**
     * Moves each shot one step; any shot below the map is freed. The player's throw moves 1560 * v
     * / 1200, about 1.3 times its velocity in 1/128 pixel (speed 660 gives 858, near 6.7 pixels),
     * and gains 66 of fall per step, up to 600.
     */
    public final void updateProjectiles() {
        for (int i = 0; i < 8; i++) {
            if (this.projType[i] == 1) {
                // the player's throw
                this.projX[i] += 1560 * this.projDirX[i] / 100 / 12;
                this.projY[i] += 1560 * this.projDirY[i] / 100 / 12;
                int px = this.projX[i] >> 7;
                int py;
                if ((py = this.projY[i] >> 7) > 12 * this.level.mapHeight) {
                    this.projType[i] = 0;
                } else {
                    int solid = this.tileSolidity[this.tileTypeAt(px, py)] == 3 ? 1 : 0;
                    boolean hitLever = this.hitsLever(px - 1, py - 1, 3, 3);
                    boolean hitEnemy;
                    // The throw ends on a lever, an enemy or a solid tile, and a spark appears
                    // only when a plain wall stopped it.
                    if (!(hitEnemy = this.hitsTargets(px - 1, py - 1, 3, 3)) && !hitLever && solid != 0) {
                        this.addPopup(12, this.projX[i] >> 7, this.projY[i] >> 7);
                    }
                    if (hitEnemy || hitLever || solid != 0) {
                        this.projType[i] = 0;
                    }
                    this.projDirY[i] += 66;
                    if (this.projDirY[i] > 600) {
                        this.projDirY[i] = 600;
                    }
                }
            } else if (this.projType[i] != 0) {
                // enemy shots move at half speed and hurt the player
                this.projX[i] += 1560 * this.projDirX[i] / 2 / 100 / 12;
                this.projY[i] += 1560 * this.projDirY[i] / 2 / 100 / 12;
                int px = this.projX[i] >> 7;
                int py;
                if ((py = this.projY[i] >> 7) > 12 * this.level.mapHeight) {
                    this.projType[i] = 0;
                } else {
                    int solid = this.tileSolidity[this.tileTypeAt(px, py)] == 3 ? 1 : 0;
                    // Enemy shots gain 25 of fall per step, up to 800, and end on the player or on
                    // a solid tile.
                    if (this.hitsPlayer(px - 1, py - 1, 3, 3) || solid != 0) {
                        this.projType[i] = 0;
                    }
                    this.projDirY[i] += 25;
                    if (this.projDirY[i] > 800) {
                        this.projDirY[i] = 800;
                    }
                }
            }
        }
    }

    /**
     * Uses up the page request in menuCursor. After the last page the box closes. After the final
     * win the game goes back to the menu with its images freed. After a stage result or game over,
     * loading restarts for stageIndex. After a sign, the keys still pending are dropped.
     */
    public final void advanceMessage() {
        if (this.menuCursor > 0) {
            this.menuCursor = 0;
            if (!MessageBox.isLastPage()) {
                MessageBox.scroll(1);
            } else {
                this.messageShowing = false;
                MessageBox.close();
                this.hintText = "";
                this.hintShown = false;
                if (this.stageMode != 2 && this.stageMode != 4) {
                    if (this.stageMode == 3) {
                        this.introDrawn = false;
                        this.introStep = 0;
                        this.releaseStageImages(1);
                        GameState.setCounter(6, 1);
                        this.pendingAction = 2;
                    } else {
                        this.clearKeys();
                    }
                } else {
                    this.leaveStage(1);
                }
            }
        }
        if (this.menuCursor < 0) {
            this.menuCursor = 0;
            MessageBox.scroll(-1);
        }
    }

    /**
     * Folds phase into 0 to 1500, and the speed peaks at phase 750.
     */
    public final int swingSpeed(int phase) {
        if (phase > 1500) {
            phase = 3000 - phase;
        }
        return 1 + 60 * (1500 - Math.abs(phase - 750) + 1) / 1000;
    }

    /**
     * Keeps the player one pixel inside the map on every side.
     */
    public final void clampPlayerToLevel() {
        if (this.playerTileX + 11 >= 12 * this.level.mapWidth - 1) {
            this.setPlayerX(12 * this.level.mapWidth - 2 - 11 << 7);
        }
        if (this.playerTileX < 1) {
            this.setPlayerX(128);
        }
        if (this.playerTileY + 18 >= 12 * this.level.mapHeight - 1) {
            this.setPlayerY(12 * this.level.mapHeight - 2 - 18 << 7);
        }
        if (this.playerTileY < 1) {
            this.setPlayerY(128);
        }
    }

    /**
     * Returns the new position in 1/128 pixel, stopping before the first wall. dx 300 goes through
     * 128, 256 and 300.
     */
    public final int slideX(int x, int y, int dx) {
        int moved = 0;
        int row = y >> 7;
        // advance one pixel column at a time until a wall is hit
        while (moved != dx && !this.hitsWall(x + moved >> 7, row, dx, 0)) {
            if (moved < dx) {
                if (dx - moved < 128) {
                    moved += dx - moved;
                } else {
                    moved += 128;
                }
            } else if (moved - dx < 128) {
                moved -= moved - dx;
            } else {
                moved -= 128;
            }
        }
        return x + moved;
    }

    /**
     * Vertical movement with collision. When the player falls onto a platform this step, dy
     * becomes the exact gap to its top. The move runs one pixel at a time until done, landed or
     * blocked above. A fall cut short stops sideways motion and scales it by the share moved: 256
     * of 600 gives speedScale 436. Not landing makes a standing or vent-lifted player airborne,
     * and landing makes most states standing.
     */
    public final int slideY(int x, int y, int dy) {
        int moved = 0;
        int requested = dy;
        int prevY = this.playerTileY;
        int col = x >> 7;
        boolean hitCeiling = this.hitsCeilingAbove(col, y >> 7, 0, dy);
        boolean landed = this.hitsFloorBelow(col, y >> 7, 0, dy);
        this.speedScale = 1024;
        int onPlatform;
        if (this.playerState != 8 && this.playerState != 2 && this.playerState != 4 && this.playerState != 6
                && this.hitsPlatform(this.playerTileX, y + dy >> 7, this.moveDy, prevY)) {
            onPlatform = 1;
            if (this.hitIndex < this.level.platformCount) {
                dy = this.level.platformY[this.hitIndex] - (this.bottomEdge(this.playerTileY, 18) + 1) << 7;
            } else {
                dy = this.level.floatY[this.hitIndex - this.level.platformCount]
                        - (this.bottomEdge(this.playerTileY, 18) + 1) << 7;
            }
        } else {
            onPlatform = 0;
        }
        while (moved != dy && !landed && !hitCeiling) {
            if (moved < dy) {
                if (dy - moved < 128) {
                    moved += dy - moved;
                } else {
                    moved += 128;
                }
            } else if (moved - dy < 128) {
                moved -= moved - dy;
            } else {
                moved -= 128;
            }
            if (this.hitsFloorBelow(col, y + moved >> 7, 0, dy)) {
                landed = true;
                this.moveDy = 0;
                continue;
            }
            if (this.hitsCeilingAbove(col, y + moved >> 7, 0, dy)) {
                hitCeiling = true;
                this.moveDy = 0;
            }
        }
        if (onPlatform != 0 && dy == moved) {
            this.setPlayerState(8);
            this.moveDy = 0;
            if (requested > 0 && moved != requested) {
                this.moveDx = 0;
                this.moveDxTarget = 0;
                this.speedScale = Math.abs(1024 * moved / requested);
            }
        }
        if (!landed) {
            if (this.playerState == 0 || this.playerState == 9) {
                this.setPlayerState(1);
            }
        } else {
            if (dy > 0 && (this.playerState == 1 || this.playerState == 7 || this.playerState == 5)) {
                this.moveDx = 0;
                this.moveDxTarget = 0;
                this.speedScale = Math.abs(1024 * moved / dy);
            }
            if (this.playerState != 2 && this.playerState != 4 && this.playerState != 6 && this.playerState != 3) {
                this.setPlayerState(0);
                this.moveDy = 0;
            }
        }
        return y + moved;
    }

    /**
     * True when any part of the rectangle lies inside the screen.
     */
    public final boolean isOnScreen(int x, int y, int w, int h) {
        if (x + w > 0 && x < this.screenWidth && y + h > 0 && y < this.screenHeight) {
            return true;
        }
        return false;
    }

    /**
     * The collision box is the sprite inset by 4 pixels. For the 11 by 18 player that is x + 4 to
     * x + 6 and y + 4 to y + 14.
     */
    public final int bottomEdge(int y, int h) {
        return y + h - 4;
    }

    public final int topEdge(int y, int h) {
        return y + 4;
    }

    public final int leftEdge(int x, int w) {
        return x + 4;
    }

    public final int rightEdge(int x, int w) {
        return x + w - 1 - 4;
    }

    /**
     * Tile type at a pixel, clamped to the map. Open door tiles (102) read as type 0 and crumble
     * tiles (100, 101) as type 5, so these codes stay inside tileSolidity.
     */
    public final int tileTypeAt(int x, int y) {
        int col = x / 12;
        int row = y / 12;
        if (col < 0) {
            col = 0;
        }
        if (row < 0) {
            row = 0;
        }
        if (col >= this.level.mapWidth) {
            col = this.level.mapWidth - 1;
        }
        if (row >= this.level.mapHeight) {
            row = this.level.mapHeight - 1;
        }
        byte tile;
        if ((tile = this.level.tiles[row * this.level.mapWidth + col]) == 102) {
            return 0;
        }
        if (tile != 100 && tile != 101) {
            return tile;
        }
        return 5;
    }

    /**
     * Same clamping as tileTypeAt, but returns the stored code without mapping.
     */
    public final int rawTileAt(int x, int y) {
        int col = x / 12;
        int row = y / 12;
        if (col < 0) {
            col = 0;
        }
        if (row < 0) {
            row = 0;
        }
        if (col >= this.level.mapWidth) {
            col = this.level.mapWidth - 1;
        }
        if (row >= this.level.mapHeight) {
            row = this.level.mapHeight - 1;
        }
        return this.level.tiles[row * this.level.mapWidth + col];
    }

    /**
     * Clamps to the map, repaints the buffer cell first, then stores the code.
     */
    public final void setTile(int col, int row, int value) {
        byte tile = (byte) value;
        if (col < 0) {
            col = 0;
        }
        if (row < 0) {
            row = 0;
        }
        if (col >= this.level.mapWidth) {
            col = this.level.mapWidth - 1;
        }
        if (row >= this.level.mapHeight) {
            row = this.level.mapHeight - 1;
        }
        this.redrawTile(col, row, tile);
        this.level.tiles[row * this.level.mapWidth + col] = tile;
    }

    /**
     * Converts pixels to a tile cell, 12 pixels per tile.
     */
    public final void setTileAtPixel(int x, int y, int value) {
        this.setTile(x / 12, y / 12, value);
    }

    /**
     * Repaints a tile in the buffer if it lies within the cached 12 by 12 window, at cell (col %
     * 12, row % 12), using the same sheet rules as paintBackground.
     */
    public final void redrawTile(int col, int row, byte tile) {
        if (col >= cachedTileX && col < cachedTileX + 12 && row >= cachedTileY && row < cachedTileY + 12) {
            Graphics buffer = PitfallCaves.screenGraphics;
            if (tile == 102 || tile == 100 || tile == 101) {
                int px = col % 12 * 12;
                int py = row % 12 * 12;
                buffer.setClip(px, py, 12, 12);
                buffer.drawImage(this.spriteSheet, px - 192 - (tile - 100 + 1) * 12, py,
                        Graphics.TOP | Graphics.LEFT);
                return;
            }
            int px = col % 12 * 12;
            int py = row % 12 * 12;
            buffer.setClip(px, py, 12, 12);
            int src = tile * 12;
            int srcX = px - src % this.tileSheet.getWidth();
            int srcY = py - src / this.tileSheet.getWidth() * 12;
            buffer.drawImage(this.tileSheet, srcX, srcY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Tests the box spanned by the rope's first and last points against the player's sprite.
     */
    public final boolean touchesRope(int rope) {
        int topX = this.pathX(rope, 0);
        int topY = this.pathY(rope, 0);
        int endX = this.pathX(rope, this.level.ropeSegments[rope] - 1);
        int endY = this.pathY(rope, this.level.ropeSegments[rope] - 1);
        int left;
        int width;
        if (topX < endX) {
            left = topX;
            width = endX - topX;
        } else {
            left = endX;
            width = topX - endX;
        }
        return this.overlaps(left, topY, width, endY - topY, this.playerTileX, this.playerTileY, 11, 18);
    }

    /**
     * Same box as touchesRope, tested against the screen instead.
     */
    public final boolean isOnPath(int rope) {
        int topX = this.pathX(rope, 0) - this.camX;
        int topY = this.pathY(rope, 0) - this.camY;
        int endX = this.pathX(rope, this.level.ropeSegments[rope] - 1) - this.camX;
        int endY = this.pathY(rope, this.level.ropeSegments[rope] - 1) - this.camY;
        int left;
        int width;
        if (topX < endX) {
            left = topX;
            width = endX - topX;
        } else {
            left = endX;
            width = topX - endX;
        }
        return this.isOnScreen(left, topY, width, endY - topY);
    }

    /**
     * Finds a rope point within 5 pixels across and 9 up or down of the body's centre, skipping
     * ziplines and the rope just left. The position is the segment in 1/128 units, adjusted by the
     * vertical offset at 128 / 12 per pixel and clamped from 128 to the last segment: segment 3
     * with the point 6 pixels below gives 384 - 64 = 320. found[0] stays -1 when no rope point is
     * found.
     */
    public final int[] findSlope(int x, int y) {
        int[] found = {-1, -1};
        x += 5;
        y += 9;
        for (int rope = 0; rope < this.level.ropeCount && found[0] == -1; rope++) {
            if ((this.slopeIndex != rope || this.playerState != 5) && !this.level.ropeIsZipline[rope]
                    && this.touchesRope(rope)) {
                for (int seg = 1; seg < this.level.ropeSegments[rope] && found[0] == -1; seg++) {
                    int sx = this.pathX(rope, seg);
                    int sy = this.pathY(rope, seg);
                    int dx = sx - x;
                    int dy = sy - y;
                    if (Math.abs(dx) < 5 && Math.abs(dy) < 9) {
                        found[1] = (seg << 7) - 128 * dy / 12;
                        if (found[1] < 128) {
                            found[1] = 128;
                        } else if (found[1] > (this.level.ropeSegments[rope] - 1) * 128) {
                            found[1] = (this.level.ropeSegments[rope] - 1) * 128;
                        }
                        found[0] = rope;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Climbable when not facing right, not moving right, and the tile just left of the box at its
     * top row is type 7 or 66.
     */
    public final boolean canClimbLeft(int x, int y, int w, int h, int dx, int dy) {
        int col = this.leftEdge(x, w) - 1;
        int row = this.topEdge(y, h);
        if (this.facing != 1 && dx <= 0) {
            if (this.tileTypeAt(col, row) != 7 && this.tileTypeAt(col, row) != 66) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Mirror image of canClimbLeft, for the tile just right of the box.
     */
    public final boolean canClimbRight(int x, int y, int w, int h, int dx, int dy) {
        int col = this.rightEdge(x, w) + 1;
        int row = this.topEdge(y, h);
        if (this.facing != 0 && dx >= 0) {
            if (this.tileTypeAt(col, row) != 7 && this.tileTypeAt(col, row) != 66) {
                return false;
            }
            return true;
        }
        return false;
    }

    public final boolean canClimb(int x, int y, int w, int h, int dx, int dy) {
        if (!this.canClimbLeft(x, y, w, h, dx, dy) && !this.canClimbRight(x, y, w, h, dx, dy)) {
            return false;
        }
        return true;
    }

    /**
     * Works only while not rising: facing right grabs types 3 and 12, facing left grabs 4 and 13.
     */
    public final boolean isLedgeTile(int tile) {
        if (this.facing == 1 && tile == 3 && this.moveDy >= 0 || this.facing == 0 && tile == 4 && this.moveDy >= 0
                || this.facing == 1 && tile == 12 && this.moveDy >= 0
                || this.facing == 0 && tile == 13 && this.moveDy >= 0) {
            return true;
        }
        return false;
    }

    /**
     * The probe is 3 pixels below the sprite's top and must lie in the upper half of a tile. On
     * success it stores that tile in hitTileX and hitTileY for updatePlayer.
     */
    public final boolean canGrabLeft(int x, int y, int w, int h, int dx, int dy) {
        int col = this.leftEdge(x, w);
        int row = y + 3;
        if (this.facing != 1 && dx <= 0) {
            if (row % 12 < 6 && this.isLedgeTile(this.tileTypeAt(col, row))) {
                this.hitTileX = col / 12;
                this.hitTileY = row / 12;
                return true;
            }
            return false;
        }
        return false;
    }

    public final boolean canGrabRight(int x, int y, int w, int h, int dx, int dy) {
        int col = this.rightEdge(x, w);
        int row = y + 3;
        if (this.facing != 0 && dx >= 0) {
            if (row % 12 < 6 && this.isLedgeTile(this.tileTypeAt(col, row))) {
                this.hitTileX = col / 12;
                this.hitTileY = row / 12;
                return true;
            }
            return false;
        }
        return false;
    }

    public final boolean canGrabEither(int x, int y, int w, int h, int dx, int dy) {
        if (!this.canGrabLeft(x, y, w, h, dx, dy) && !this.canGrabRight(x, y, w, h, dx, dy)) {
            return false;
        }
        return true;
    }

    /**
     * The test is strict on the second box's far edges but inclusive on the first box's, so a box
     * at x 0 with width 5 and a box at x 5 count as overlapping.
     */
    public final boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (x1 < x2 + w2 && x1 + w1 >= x2 && y1 < y2 + h2 && y1 + h1 >= y2) {
            return true;
        }
        return false;
    }

    /**
     * Scans one group of candidates and makes the closest acceptable one the target, then writes
     * the best distance back to nearestDist for the next group. A null health array means every
     * entry is present. A candidate must lie on the facing side (signs may be on either side) and
     * be in line of sight. A far one needs ammunition and cannot be a sign, and a lever must have
     * something to change.
     */
    private void scanTargets(int px, int py, int[] health, int[] xs, int[] ys, int w, int h,
            int side, int bestDist, int kind) {
        int length = xs.length;
        int halfW = w >> 1;
        int halfH = h >> 1;
        for (int i = 0; i < length; i++) {
            if (health == null || health[i] > 0) {
                int dx;
                int dy;
                // Flyer coordinates are in 1/512 pixel. Flyers and the boss are measured at a
                // point a quarter of the way into the sprite.
                if (kind == 15) {
                    dx = (xs[i] >> 9) + halfW / 2 - px;
                    dy = (ys[i] >> 9) + halfH / 2 - py;
                } else if (kind == 18) {
                    dx = xs[i] + (halfW >> 1) - px;
                    dy = ys[i] + (halfH >> 1) - py;
                } else {
                    dx = xs[i] + halfW - px;
                    dy = ys[i] + halfH - py;
                }
                boolean isLever = kind == 11;
                // Facing left, dx is raised by 11 (5 for levers), so a target then needs its
                // centre at least that far left of the search point.
                if (side == 0) {
                    if (isLever) {
                        dx += 5;
                    } else {
                        dx += 11;
                    }
                }
                int dist;
                if ((dist = this.distance(dx, dy)) < bestDist) {
                    int isSign = kind == 3 ? 1 : 0;
                    if ((dx <= 0 && side == 0 || dx >= 0 && side == 1 || isSign != 0)
                            && this.hasLineOfSight(dx, dy, px, py, isLever)) {
                        this.targetFar = this.isFar(dx, dy);
                        if ((!this.targetFar || this.powerUp > 0 && isSign == 0)
                                && (!isLever || this.leverWouldChange(i))) {
                            bestDist = dist;
                            this.targetIndex = i;
                            this.targetType = kind;
                            if (kind == 15) {
                                this.hitX = (xs[i] >> 9) + halfW;
                                this.hitY = (ys[i] >> 9) + halfH;
                            } else if (kind == 18) {
                                this.hitX = xs[i] + 16;
                                this.hitY = ys[i] + 18;
                            } else {
                                this.hitX = xs[i] + halfW;
                                this.hitY = ys[i] + halfH;
                            }
                            // the first sign of the first level opens by itself
                            if (kind == 3 && this.firstStage && i == 0) {
                                this.activateTarget(i);
                                this.firstStage = false;
                            }
                        }
                    }
                }
            }
        }
        this.nearestDist = bestDist;
    }

    /**
     * Walks from the target back to the origin in 12-pixel steps on the longer axis, with
     * proportional steps on the other, and fails on any solid tile; tile type 18 does not block a
     * lever target. dx 30, dy 10 checks the offsets (30,10), (18,6), (6,2) and (0,0). A zero
     * vector is treated as dx 1 so the steps never divide by zero.
     */
    public final boolean hasLineOfSight(int dx, int dy, int fromX, int fromY, boolean leverTarget) {
        boolean clear = true;
        if (dx == 0 && dy == 0) {
            dx = 1;
        }
        int stepX = dx;
        int stepY = dy;
        // walk back from the target towards the origin in tile-sized steps
        if (Math.abs(dx) > Math.abs(dy)) {
            if (this.tileSolidity[this.tileTypeAt(fromX + stepX, fromY + stepY)] == 3
                    && (!leverTarget || this.tileTypeAt(fromX + stepX, fromY + stepY) != 18)) {
                clear = false;
            }
            while (stepX != 0 && clear) {
                if (stepX > 0) {
                    stepX -= 12;
                    if (stepX < 0) {
                        stepX = 0;
                    }
                } else {
                    stepX += 12;
                    if (stepX > 0) {
                        stepX = 0;
                    }
                }
                if (stepY > 0) {
                    if ((stepY -= Math.abs(dy) * 12 / Math.abs(dx)) < 0) {
                        stepY = 0;
                    }
                } else if (stepY < 0 && (stepY += Math.abs(dy) * 12 / Math.abs(dx)) > 0) {
                    stepY = 0;
                }
                if (this.tileSolidity[this.tileTypeAt(fromX + stepX, fromY + stepY)] == 3
                        && (!leverTarget || this.tileTypeAt(fromX + stepX, fromY + stepY) != 18)) {
                    clear = false;
                }
            }
        } else {
            if (this.tileSolidity[this.tileTypeAt(fromX + stepX, fromY + stepY)] == 3
                    && (!leverTarget || this.tileTypeAt(fromX + stepX, fromY + stepY) != 18)) {
                clear = false;
            }
            while (stepY != 0 && clear) {
                if (stepY > 0) {
                    stepY -= 12;
                    if (stepY < 0) {
                        stepY = 0;
                    }
                } else {
                    stepY += 12;
                    if (stepY > 0) {
                        stepY = 0;
                    }
                }
                if (stepX > 0) {
                    if ((stepX -= Math.abs(dx) * 12 / Math.abs(dy)) < 0) {
                        stepX = 0;
                    }
                } else if (stepX < 0 && (stepX += Math.abs(dx) * 12 / Math.abs(dy)) > 0) {
                    stepX = 0;
                }
                if (this.tileSolidity[this.tileTypeAt(fromX + stepX, fromY + stepY)] == 3
                        && (!leverTarget || this.tileTypeAt(fromX + stepX, fromY + stepY) != 18)) {
                    clear = false;
                }
            }
        }
        return clear;
    }

    /**
     * Close reach is 18 pixels across and 9 up or down.
     */
    public final boolean isFar(int dx, int dy) {
        if (Math.abs(dy) <= 9 && Math.abs(dx) <= 18) {
            return false;
        }
        return true;
    }

    /**
     * A toggling lever always changes something. Any other lever counts only if some platform,
     * door or vent in its group is not already in the state it would set.
     */
    private boolean leverWouldChange(int lever) {
        if (this.level.leverMode[lever] == 2) {
            return true;
        }
        boolean on = this.level.leverMode[lever] == 0;
        int group = this.level.leverGroup[lever];
        for (int i = 0; i < this.level.platformCount; i++) {
            if (group == this.level.platformGroup[i] && on != this.level.platformActive[i]) {
                return true;
            }
        }
        for (int i = 0; i < this.level.doorCount; i++) {
            if (group == this.level.doorGroup[i] && on != this.level.doorOpen[i]) {
                return true;
            }
        }
        for (int i = 0; i < this.level.ventCount; i++) {
            if (group == this.level.ventGroup[i] && on != this.level.ventActive[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Integer estimate of distance: the larger part plus 0.4 of the smaller. (30, 10) gives 34,
     * where the exact value is 31.6.
     */
    public final int distance(int dx, int dy) {
        int absX = Math.abs(dx);
        int absY = Math.abs(dy);
        if (absX > absY) {
            return absX + (absY << 2) / 10;
        }
        return absY + (absX << 2) / 10;
    }

    /**
     * Adding 720 keeps the index valid for angles down to -720.
     */
    public final int sin(int degrees) {
        int index = (degrees + 720) % 360;
        return this.sinTable[index];
    }

    /**
     * Clears keys and folds them again, so no direction survives a pause.
     */
    private void resetInput() {
        this.clearKeys();
        this.updateKeyState();
    }

    /**
     * Number keys use their character codes: '2' up, '8' down, '4' left, '6' right, '5' action,
     * and '1', '3', '7', '9' for the diagonals. Otherwise the MIDP game actions UP 1, DOWN 6, LEFT
     * 2, RIGHT 5 and FIRE 8 are used. -1 means no action.
     */
    private int keyToAction(int keyCode, int gameAction) {
        int action = -1;
        // number keys first, then the game actions
        if (keyCode == 50) {
            action = 0;
        } else if (keyCode == 56) {
            action = 2;
        } else if (keyCode == 52) {
            action = 3;
        } else if (keyCode == 54) {
            action = 1;
        } else if (keyCode == 49) {
            action = 6;
        } else if (keyCode == 51) {
            action = 5;
        } else if (keyCode == 55) {
            action = 8;
        } else if (keyCode == 57) {
            action = 7;
        } else if (keyCode == 53) {
            action = 4;
        } else if (gameAction == 1) {
            action = 0;
        } else if (gameAction == 6) {
            action = 2;
        } else if (gameAction == 2) {
            action = 3;
        } else if (gameAction == 5) {
            action = 1;
        } else if (gameAction == 8) {
            action = 4;
        }
        return action;
    }

    /**
     * Returns 0 to max inclusive; random(1) gives 0 or 1.
     */
    private int random(int max) {
        return Math.abs(this.rng.nextInt() % (max + 1));
    }

    /**
     * Replaces record 1 with the current progress. loadRecord makes sure that record exists, since
     * the first record added to an empty store gets id 1. The store is closed even on failure, and
     * errors go to the caller.
     */
    public final void saveRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("Pitfall3", true);
        try {
            byte[] data = this.serializeRecord();
            store.setRecord(1, data, 0, data.length);
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * Record layout: savedLevel, score and maxWorld as ints, then savedFinished. loadRecord reads
     * them in the same order.
     */
    private byte[] serializeRecord() throws Exception {
        ByteArrayOutputStream stream = null;
        try {
            stream = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(stream)).writeInt(this.savedLevel);
            out.writeInt(this.score);
            out.writeInt(this.maxWorld);
            out.writeBoolean(this.savedFinished);
            return stream.toByteArray();
        } catch (Exception e) {
            throw e;
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * Reads progress from record 1. A store that cannot be opened, a record that fails to read, or
     * one with a negative level or world is deleted and created again. Unless a valid record was
     * read, defaults are set and written as a new record, so that later saves can replace it.
     * hasSave tells initialize whether real progress exists.
     */
    public final void loadRecord() throws Exception {
        int recreated = 0;
        RecordStore store;
        try {
            store = RecordStore.openRecordStore("Pitfall3", true);
        } catch (Exception e) {
            RecordStore.deleteRecordStore("Pitfall3");
            store = RecordStore.openRecordStore("Pitfall3", true);
            recreated = 1;
        }
        if (store.getNumRecords() != 0) {
            DataInputStream stream = null;
            try {
                byte[] record = store.getRecord(1);
                stream = new DataInputStream(new ByteArrayInputStream(record));
                this.savedLevel = stream.readInt();
                this.score = stream.readInt();
                this.maxWorld = stream.readInt();
                this.savedFinished = stream.readBoolean();
                if (this.savedLevel >= 0 && this.maxWorld >= 0) {
                    stream.close();
                    stream = null;
                } else {
                    // a corrupt record is discarded
                    stream.close();
                    stream = null;
                    store.closeRecordStore();
                    RecordStore.deleteRecordStore("Pitfall3");
                    store = RecordStore.openRecordStore("Pitfall3", true);
                    recreated = 1;
                }
            } catch (Exception e) {
                store.closeRecordStore();
                RecordStore.deleteRecordStore("Pitfall3");
                store = RecordStore.openRecordStore("Pitfall3", true);
                recreated = 1;
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        }
        if (store.getNumRecords() != 0 && recreated == 0) {
            this.hasSave = true;
        } else {
            this.hasSave = false;
            this.maxWorld = 1;
            this.savedLevel = 0;
            this.score = 0;
            byte[] data = this.serializeRecord();
            try {
                // A failed write closes the store before passing the error on.
                store.addRecord(data, 0, data.length);
            } catch (Exception e) {
                store.closeRecordStore();
                throw e;
            }
        }
        store.closeRecordStore();
    }
}
