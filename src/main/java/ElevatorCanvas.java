/*
 * Runs a building-and-elevators action game on a full-screen MIDP canvas. A thread started by
 * beginMission or resume loops in run: it calls update for the game logic, then repaint, then
 * sleeps 100 ms in state 7 and 200 ms otherwise. paint does more than draw: it also advances door,
 * spawn, death and screen timers and changes state and gamePhase, so each tick expects one update
 * followed by one paint. All game data lives in static fields that loadLevel allocates from a
 * /dat/map<n>.dat resource and restartLevel resets after a death. Key events only set and clear
 * bits of the shared input mask, which update consumes.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * The playfield is 120 pixels wide and centred on the screen; (screenWidth - 120) / 2 is its left margin.
 * The building has 30 floors of 32 pixels and 7 columns of 16 pixels.
 */
public class ElevatorCanvas extends FullCanvas implements Runnable {
    /**
     * Gates each music and effect request made through playSound and stopMusic. setSoundEnabled is
     * its only writer, and it starts false, so nothing plays until it is set.
     */
    private boolean soundEnabled = false;
    /**
     * When true, effect 6 adds a short vibration and effect 8 a long one. Any exception from the
     * vibration call is caught inside playSound.
     */
    private boolean vibrationEnabled = false;
    /**
     * Set by endGame when the last life is lost. From then on, any key press calls returnToMenu
     * instead of being handled as game input.
     */
    private boolean closing = false;
    /**
     * Marks that a death effect has played in the current life. restartLevel clears it, and while
     * it is set resume does not restart the ambient music in state 2.
     */
    private boolean effectPending = false;
    /**
     * Shared by every text line paint draws; its stringWidth is used to centre the title, retry
     * and game-over lines.
     */
    private static final Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Thread gameThread = null;
    /**
     * Loop condition of run and gate for keyPressed. pause, returnToMenu and pauseAndSave clear
     * it, so the thread leaves the loop after its current tick; startThread sets it again before
     * creating a new thread.
     */
    public boolean active = true;
    private SoundManager soundManager = null;
    /**
     * Tile images from the app. drawTile uses 0 to 8 normally, 9 to 17 during a blackout and 18 to
     * 20 for offset rows. paint takes door animation frames from 21 to 29 and enemy appearing
     * frames from 30 to 34.
     */
    private static Image[] tileImages;
    /**
     * Character images from the app, picked by fixed indices in drawSprite, drawEnemy, drawLadder
     * and drawIcon; state 6 draws index 44 as the intro background.
     */
    private static Image[] sprites;
    private static int screenHeight = 0;
    private static int screenWidth = 0;
    private static ElevatorAction app;
    /**
     * Screen state read by update, paint and run: 1 mission title, 2 play, 3 start elevator
     * entering, 4 retry or game over, 5 scroll to a remaining door, 6 intro scene, 7 mission
     * complete, 8 exit ride down, 10 final screen. State 0 draws only the side bars.
     */
    public static int state = 0;
    /**
     * Only the value 2 is ever stored. paint shows the mission title in state 1 only when it holds
     * 2.
     */
    private static byte menuMode;
    /**
     * Tick counter for the title screen (state 1) and the retry and game-over screens (state 4).
     * paint increments it and leaves the screen once it passes 15 or 20.
     */
    private static int timer;
    /**
     * Chooses the state 4 screen. 0 shows Retry and respawns after about 20 ticks; 1 shows Game
     * over and stays until a key press leaves through returnToMenu.
     */
    private static int outcome;
    /**
     * Level map of 30 floors by 7 columns, with row 0 at the top and world y 32 * row. Values used
     * in the code: 1 free cell where enemies may appear, 2 door the player can enter, 3 wall
     * limiting walking and shots, 4 exit cell, 19 free cell claimed by an appearing enemy. paint
     * adds rowTileOffset to the value to pick the tile.
     */
    private static byte[][] grid;
    /**
     * World y shown at the top of the screen; paint subtracts it from every world y. update keeps
     * it between 0 and 960 - screenHeight + 32.
     */
    private static int scrollY;
    /**
     * Camera goal in world y. It is refreshed only while the player stands on or in a car, so it
     * keeps its last value while the player walks on floors. restartLevel and state 5 set it
     * directly.
     */
    private static int scrollTarget;
    private static int lives;
    /**
     * Held-key bit mask written by keyPressed and keyReleased and read by update. Bits: 1 jump, 2
     * jump left, 4 up, 8 jump right, 0x10 left, 0x40 right, 0x100 down, 0x80 and 0x200 crouch
     * facing left or right, 0x20 and 0x400 fire.
     */
    public static int input;
    private static int mission;
    /**
     * Counts full passes through all missions. While it is non-zero, loadLevel skips the map's
     * enemy list and uses three enemies of class 2.
     */
    private static int loopCount;
    /**
     * Position and frame of the figure on the mission-complete screen, plus the x of the icon
     * drawn at y 33. State 8 initialises them, update moves them by frameTick in state 7, and
     * paint draws them.
     */
    private static int ufoX;
    private static int bonusCursorX;
    private static int bonusYPos;
    private static int bonusFrame;
    private static int exitX;
    private static int exitY;
    /**
     * Facing used only by the intro and outro scenes: 3 draws the figure facing left, 4 facing
     * right.
     */
    private static int poseMode;
    /**
     * Screen x of the car in the intro scene; the walking figure stops 8 pixels right of it.
     */
    private static int stopX;
    /**
     * Screen y of the car drawn in the intro and outro scenes. update moves it 2 pixels per tick.
     */
    private static int slotY;
    /**
     * Scene clock for states 6, 7 and 10. paint increments it after drawing, so update sees the
     * value from the previous paint.
     */
    private static int frameTick = 0;
    /**
     * X of every door cell on the player's current floor, packed from index 0 and padded with
     * zeros. The door search in update stops at the first zero.
     */
    private static int[] slotXs;
    /**
     * World position of each door placed by loadLevel. Entering a door sets both of its
     * coordinates to 0, and state 5 goes to the first entry whose x is still non-zero.
     */
    private static int[] mineX;
    private static int[] mineY;
    /**
     * Frame counter for the door opening and closing animations, advanced in paint. gamePhase 8
     * reuses it in update as a wait timer.
     */
    private static int blinkTick;
    /**
     * Index into slotXs of the door being entered; it stays valid only until slotXs is rebuilt
     * after the door closes.
     */
    private static int selectedMine;
    /**
     * Doors not yet entered. The exit ride in state 8 leads to the mission bonus only when this is
     * 0, and to state 5 otherwise.
     */
    private static int remainingMines;
    private static int platformCount;
    /**
     * Car whose state byte in the map is 0. It starts above the screen and carries the player in
     * during state 3.
     */
    private static int startPlatform;
    /**
     * How far, in floors, a car may travel away from the player before it turns back (32 *
     * callRange pixels). update sets 3 while the camera follows freely and 5 while it is clamped
     * at either end.
     */
    private static int callRange;
    /**
     * Per-car data sized by platformCount. platformX is the shaft's left x and platformY the world
     * y of the car's top. The roof surface is at platformY + 2 and the cabin floor at platformY +
     * 34.
     */
    private static int[] platformX;
    /**
     * Each car's platformY at the start of the tick. The surface checks use it to tell whether the
     * car crossed the player's feet or head in the last step.
     */
    private static int[] platformY;
    private static int[] platformPrevY;
    /**
     * Travel limits of a car's y, both stored as 32 * row - 5. A car waits 10 ticks at each limit,
     * and at every multiple of 32 from platformTop, before moving on.
     */
    private static int[] platformTop;
    private static int[] platformBottom;
    /**
     * Direction of travel: 1 up (y decreasing), 2 down. The player's up and down keys and enemies
     * riding inside rewrite it.
     */
    private static int[] platformState;
    /**
     * 0 for normal movement, 1 while a crush against the ceiling plays, 2 while a crush against
     * the floor plays. Each crush lasts 10 ticks.
     */
    private static int[] platformBusy;
    /**
     * Wait counter at stops and tick counter of crush animations. Setting it to 10 makes a car
     * waiting at a stop leave on its next tick.
     */
    private static int[] platformTimer;
    /**
     * Set to 1 when an enemy riding inside is exactly level with the player, which keeps the car
     * still for that tick.
     */
    private static int[] platformHit;
    private static int score;
    private static int bonusScore;
    /**
     * Player sub-phase within state 2: 2 controllable, 3 inside a car while an enemy is crushed, 4
     * and 5 crushed upward or downward, 6 hit by a shot, 7 falling, 0 dead and counting down to
     * restartLevel, 9 and 10 door opening and closing, 8 waiting between them.
     */
    public static int gamePhase;
    private static int playerX;
    private static int playerY;
    private static int animFrame;
    /**
     * 3 for left, 4 for right. facing - 2 selects column 1 or 2 of spriteOffsets, and facing % 4
     * selects column 3 or 0 of frameData.
     */
    private static int facing;
    /**
     * Player position at the start of the tick. It is used to undo a blocked move and to detect a
     * surface line crossed between two ticks.
     */
    private static int savedX;
    private static int savedY;
    /**
     * Player bounding box from computeBounds. spriteTop is the top pixel row, while playerY is the
     * row the feet stand on.
     */
    private static int spriteRight;
    private static int spriteLeft;
    private static int spriteTop;
    private static int spriteWidth;
    private static int spriteHeight;
    /**
     * spriteTop at the start of the tick, used to detect a head that crossed a ceiling or car line
     * during the step.
     */
    private static int savedTop;
    /**
     * Walk cycle position 0 to 3. Steps 1, 2 and 3 show frames 1, 0 and 2, and step 0 shows frame
     * 0.
     */
    private static int walkStep;
    /**
     * 0 when not jumping; otherwise 1 to 9, where step n applies row n - 1 of stepTable.
     */
    private static int jumpStep;
    /**
     * Horizontal jump direction: 0 straight up, 3 left, 4 right. Each jump step moves 3 pixels
     * that way, clamped to minX and maxX.
     */
    private static int jumpDir;
    /**
     * Walk limits on the current floor, taken from the nearest walls on each side. They are
     * recomputed only when the floor changes.
     */
    private static int minX;
    private static int maxX;
    /**
     * 0 means a shot is allowed. Firing sets it to 1, and update counts it to 3 and back to 0, so
     * shots are at least three ticks apart.
     */
    private static int fireCooldown;
    /**
     * Floor used for enemy decisions, computed as (playerY - 17) / 32. Feet at y 48 give row 0 and
     * feet at y 49 give row 1. Below y 17 it is 0, and from 960 on it is 29.
     */
    private static int currentRow;
    /**
     * Tick counter for phases 6, 7 and 0. paint advances it for 6 and 7, and update advances it
     * for 0.
     */
    private static int stepCounter;
    /**
     * Where the player stands: 0 inside a shaft column (only during resolution), 1 on a car roof,
     * 2 inside a car, 3 on the floor at the bottom of a shaft, 4 on a building floor.
     */
    private static int surfaceType;
    private static int playerPlatform;
    private static int playerRow;
    private static int lastSurface;
    private static int lastPlatform;
    private static int lastRow;
    /**
     * Three player bullet slots. bulletState 3 means fired this tick, 2 flying, 1 stopped (drawn
     * once as an impact, then freed to 0 by paint) and 0 free. bulletOriginX holds last tick's x,
     * so hit tests sweep the whole 10-pixel step.
     */
    private static int[] bulletY;
    private static int[] bulletX;
    private static int[] bulletOriginX;
    private static int[] bulletState;
    private static int[] bulletType;
    private static int[] bulletHitX;
    /**
     * Set by assignSlot at firing time: the x where the bullet meets an intact lamp (0 for none)
     * and that lamp's index.
     */
    private static int[] bulletTargetX;
    private static int[] bulletTarget;
    private static Random random = new Random();
    /**
     * Scratch values for random choices: rolled holds the last roll, and the other four drive the
     * search for a spawn cell.
     */
    private static int rolled;
    private static int emptyCount;
    private static int found;
    private static int scanLow;
    private static int scanHigh;
    /**
     * Number of enemy slots; loadLevel sizes every enemy and enemy-shot array by it.
     */
    private static int enemyCount;
    private static int[] enemyX;
    private static int[] enemyPrevX;
    private static int[] enemyY;
    private static int[] enemyFrame;
    private static int[] enemyMaxX;
    private static int[] enemyMinX;
    private static int[] enemyTop;
    private static int[] enemyWidth;
    private static int[] enemyHeight;
    private static int[] enemySurface;
    private static int[] enemyFloor;
    private static int[] enemyLastSurface;
    private static int[] enemyLastFloor;
    private static int[] enemyStartX;
    private static int[] enemyMinLimit;
    private static int[] enemyMaxLimit;
    /**
     * 0 waiting to appear, 1 appearing at a cell, 2 active, 4 and 5 crushed upward or downward by
     * a car, 6 dying. A dying enemy blinks for five frames in paint and then returns to 0.
     */
    private static int[] enemyState;
    private static int[] enemyTimer;
    private static int[] enemyWait;
    private static int[] enemyBaseX;
    private static int[] enemyBaseY;
    /**
     * Row index into actionTable and chooseAction's table (0 to 4). It is copied from enemyClass
     * each time the enemy appears.
     */
    private static int[] enemyKind;
    private static int[] enemyStep;
    private static int[] enemyRow;
    /**
     * 0 makes the next update call chooseAction; 1 means the chosen action is still running.
     */
    private static int[] enemyPhase;
    /**
     * 0 stand, 1 and 2 walk, 3 fire once, 4 fire twice, 5 fire three times.
     */
    private static int[] enemyAction;
    private static int[] enemyClass;
    private static int[] enemyDir;
    /**
     * Situation relative to the player: 0 on a floor in the player's row, 1 in a car in the
     * player's row, 2 on a floor in another row, 3 in a car in another row. A change restarts the
     * enemy's decision.
     */
    private static int[] enemyContext;
    private static int[] enemyLastContext;
    private static int[] enemyPlatform;
    private static int[] enemyPlatformPrev;
    /**
     * Three shot slots per enemy, using the same state values as the player's bullets. shotLimit
     * is the x where a wall stops the shot, found once at firing time.
     */
    private static int[][] shotX;
    private static int[][] shotStartX;
    private static int[][] shotY;
    private static int[][] shotState;
    private static int[][] shotType;
    private static int[][] shotLimit;
    /**
     * One row per enemy kind. Column 0 is the wait before appearing again, 1 the idle length and 2
     * the walk length. Column 3 is the step at which 4 walking moves of 4 pixels begin. Columns 4
     * and 5 are the length and firing step of the single shot, 6 to 8 the length and firing steps
     * of the double shot, and 9 to 12 the same for the triple shot.
     */
    private static byte[][] actionTable = new byte[][]{{25, 25, 25, 10, 20, 10, 20, 10, 14, 25, 8, 12, 16}, {20, 20, 20, 10, 20, 10, 20, 10, 14, 25, 8, 12, 16}, {15, 15, 15, 10, 20, 10, 20, 10, 14, 25, 8, 12, 16}, {10, 10, 10, 5, 20, 10, 20, 10, 14, 25, 8, 12, 16}, {5, 5, 10, 5, 20, 10, 20, 10, 14, 25, 8, 12, 16}};
    /**
     * 0 means lights on. It is 2 from the tick a lamp is shot until it lands, then 1 for 30 ticks.
     * While it is 1, drawTile uses the dark tiles and kills score more. Any non-zero value makes
     * chooseAction face enemies randomly and blocks bullets from hitting further lamps.
     */
    private static byte blackout;
    private static byte ladderCount;
    /**
     * Per-lamp data. ladderX and ladderY are the fixed position, ladderCurY the y of the falling
     * part and ladderPrevY its value at tick start. ladderState is 0 intact, 2 just hit, 1
     * falling, 3 landed and 4 done; ladderTimer counts the blackout.
     */
    private static int[] ladderX;
    private static int[] ladderPrevY;
    private static int[] ladderCurY;
    private static int[] ladderY;
    private static int[] ladderState;
    private static int[] ladderTimer;
    /**
     * Either 0 or 13 for each row. drawTile receives the grid value plus this, so offset rows draw
     * tiles 13 to 18.
     */
    private static byte[] rowTileOffset;
    /**
     * Jump curve, one row per step as {animation frame, y change}. The y changes sum to 0 (-4 - 4
     * - 3 + 0 + 0 + 0 + 3 + 4 + 4), so a completed jump ends at its starting height.
     */
    private static byte[][] stepTable = new byte[][]{{3, -4}, {4, -4}, {4, -3}, {4, 0}, {4, 0}, {4, 0}, {4, 3}, {3, 4}, {0, 4}};
    /**
     * Muzzle offsets indexed [0 player, 1 enemy][frame] as {height above the feet, x offset facing
     * left, x offset facing right}. The player uses frames 0 to 5; enemies use frames 10 to 14 as
     * indices 0 to 4.
     */
    private static byte[][][] spriteOffsets = new byte[][][]{{{11, -9, 9}, {10, -9, 9}, {10, -10, 10}, {11, -10, 10}, {11, -10, 10}, {6, -12, 12}}, {{11, -8, 8}, {10, -8, 8}, {10, -9, 9}, {5, -9, 9}, {3, -13, 13}}};
    /**
     * Sprite geometry indexed [0 player, 1 enemy][frame] as {x offset facing right, height, width,
     * x offset facing left, flash x, flash y, y offset while hit or falling}. computeBounds and
     * every draw call read it, so a new frame needs a row in both this table and the draw
     * switches.
     */
    private static byte[][][] frameData = new byte[][][]{{{4, 18, 8, 4, 0, 0, 0}, {5, 17, 11, 10, 0, 0, 0}, {5, 17, 11, 10, 0, 0, 0}, {4, 18, 10, 11, 0, 0, 0}, {5, 17, 12, 10, 0, 0, 0}, {5, 12, 12, 10, 0, 0, 0}, {2, 18, 16, 13, 0, 0, 0}, {5, 17, 19, 18, 0, 0, 0}, {5, 17, 20, 18, 0, 0, 0}, {4, 18, 19, 19, 0, 0, 0}, {5, 17, 20, 18, 0, 0, 0}, {5, 12, 22, 18, 0, 0, 0}, {7, 15, 15, 8, 0, 0, 0}, {9, 12, 19, 14, 0, 0, 0}, {3, 17, 8, 4, 0, 0, 16}, {7, 15, 17, 16, 0, 0, 15}, {8, 8, 17, 15, 0, 0, 11}, {7, 17, 15, 8, 0, 0, 16}, {3, 17, 8, 4, 0, 0, 16}, {7, 15, 17, 16, 0, 0, 15}, {8, 8, 17, 15, 0, 0, 11}, {7, 17, 15, 8, 0, 0, 16}, {6, 6, 11, 14, 0, 0, 11}, {6, 6, 11, 14, 0, 0, 11}}, {{4, 18, 9, 1, 0, 0, 0}, {5, 17, 11, 10, 0, 0, 0}, {5, 17, 11, 10, 0, 0, 0}, {5, 12, 12, 10, 0, 0, 0}, {9, 9, 18, 14, 0, 0, 0}, {4, 18, 10, 11, 0, 0, 0}, {5, 17, 11, 10, 0, 0, 0}, {5, 17, 12, 10, 0, 0, 0}, {5, 12, 12, 10, 0, 0, 0}, {9, 9, 20, 14, 0, 0, 0}, {4, 18, 16, 11, 9, 4, 0}, {5, 17, 17, 10, 10, 4, 0}, {5, 17, 18, 10, 11, 4, 0}, {5, 12, 18, 10, 11, 4, 0}, {9, 9, 26, 14, 19, 3, 0}, {7, 15, 15, 8, 0, 0, 0}, {9, 12, 19, 14, 0, 0, 0}, {5, 16, 11, 10, 0, 0, 0}}};
    private static int soundCooldown = 0;

    /**
     * Stores the screen size and the app in the statics that every layout formula reads, fetches
     * both image sets and enables sound. The game itself starts only when beginMission is called.
     */
    public ElevatorCanvas(ElevatorAction elevatorAction, Display display, int width, int height) {
        screenWidth = width;
        screenHeight = height;
        app = elevatorAction;
        loopCount = 0;
        System.gc();
        sprites = app.getCharImages();
        tileImages = app.getDoorImages();
        System.gc();
        soundManager = new SoundManager();
        soundManager.enable();
    }

    // Advances the game by one tick.
    private void update() {
        // All play logic runs in state 2. The later branches only animate the entry, door-return,
        // intro, outro and exit scenes.
        if (state == 2) {
            // Snapshot of the previous tick. The surface resolution below compares these with the
            // new values to undo blocked moves and to detect lines crossed between two ticks.
            savedX = playerX;
            savedY = playerY;
            lastSurface = surfaceType;
            lastPlatform = playerPlatform;
            lastRow = playerRow;
            savedTop = spriteTop;
            // Each live bullet's sweep for this tick starts where it was last tick.
            for (int i = 0; i < 3; i++) {
                if (bulletState[i] != 0) {
                    bulletOriginX[i] = bulletX[i];
                }
            }
            // An active cooldown goes 1, 2, 3 and back to 0 at the start of a tick, so a shot
            // fired on tick t allows the next one on tick t + 3.
            if (fireCooldown >= 3) {
                fireCooldown = 0;
            } else if (fireCooldown > 0) {
                fireCooldown++;
            }
            // The same snapshot for each enemy and its three shots, taken before any of them
            // moves.
            for (int i = 0; i < enemyCount; i++) {
                enemyPrevX[i] = enemyX[i];
                enemyLastSurface[i] = enemySurface[i];
                enemyPlatformPrev[i] = enemyPlatform[i];
                enemyLastFloor[i] = enemyFloor[i];
                enemyLastContext[i] = enemyContext[i];
                for (int k = 0; k < 3; k++) {
                    if (shotState[i][k] != 0) {
                        shotStartX[i][k] = shotX[i][k];
                    }
                }
            }
            for (int i = 0; i < platformCount; i++) {
                platformPrevY[i] = platformY[i];
            }
            for (int i = 0; i < ladderCount; i++) {
                ladderPrevY[i] = ladderCurY[i];
            }
            // The floor holding the feet, 32 pixels per floor, clamped to 29 because the exit
            // shaft reaches y 960 and beyond.
            playerRow = playerY >> 5;
            if (29 < playerRow) {
                playerRow = 29;
            }
            // Walk limits and the door list depend only on the floor, so they are rebuilt only
            // when the floor changes. loadLevel and restartLevel set playerRow to 30 to force a
            // rebuild.
            if (lastRow != playerRow) {
                // walls (grid value 3) limit how far the player can walk on the new floor
                minX = 6 + (screenWidth - 120) / 2;
                // With margin m = (screenWidth - 120) / 2, column i starts at x = m + 4 + 16i.
                // Scanning right to left finds the nearest wall whose right side (start + 14) is
                // at or left of the player. With m = 4 and a wall in column 2 that side is at x
                // 54, which gives minX 56.
                for (int i = 6; i >= 0; i--) {
                    if (grid[playerRow][i] == 3 && 4 + (screenWidth - 120) / 2 + 16 * i + 14 <= playerX) {
                        minX = 6 + (screenWidth - 120) / 2 + 16 * i + 14;
                        break;
                    }
                }
                maxX = 115 + (screenWidth - 120) / 2;
                // Scanning left to right finds the nearest wall at or right of the player, and
                // maxX becomes that column's start + 1. For column 2 with m = 4 that is 41.
                for (int i = 0; i < 7; i++) {
                    if (grid[playerRow][i] == 3 && playerX <= 4 + (screenWidth - 120) / 2 + 16 * i + 1) {
                        maxX = 4 + (screenWidth - 120) / 2 + 16 * i + 1;
                        break;
                    }
                }
                for (int i = 0; i < 7; i++) {
                    slotXs[i] = 0;
                }
                // Door cells are packed from index 0, each stored as its column's start x.
                int slot = 0;
                for (int i = 0; i < 7; i++) {
                    if (grid[playerRow][i] == 2) {
                        slotXs[slot++] = 4 + (screenWidth - 120) / 2 + 16 * i;
                    }
                }
            }
            // The same wall limits are kept for every active enemy and recomputed when its floor
            // changes. paint sets enemyFloor to -1 when an enemy appears, so the first tick always
            // computes them.
            for (int i = 0; i < enemyCount; i++) {
                if (enemyState[i] == 2) {
                    enemyFloor[i] = enemyY[i] >> 5;
                    if (29 < enemyFloor[i]) {
                        enemyFloor[i] = 29;
                    }
                    if (enemyLastFloor[i] != enemyFloor[i]) {
                        enemyMinLimit[i] = 6 + (screenWidth - 120) / 2;
                        for (int k = 6; k >= 0; k--) {
                            if (grid[enemyFloor[i]][k] == 3 && 4 + (screenWidth - 120) / 2 + 16 * k + 14 <= enemyX[i]) {
                                enemyMinLimit[i] = 6 + (screenWidth - 120) / 2 + 16 * k + 14;
                                break;
                            }
                        }
                        enemyMaxLimit[i] = 116 + (screenWidth - 120) / 2;
                        for (int k = 0; k < 7; k++) {
                            if (grid[enemyFloor[i]][k] == 3 && enemyX[i] <= 4 + (screenWidth - 120) / 2 + 16 * k + 1) {
                                enemyMaxLimit[i] = 4 + (screenWidth - 120) / 2 + 16 * k + 1;
                                break;
                            }
                        }
                    }
                }
            }
            // Controllable player. At most one input branch runs per tick, in this order: jump,
            // left, right, up, jump left, jump right, down, crouch left, crouch right.
            if (gamePhase == 2) {
                if (input == 0) {
                    walkStep = 0;
                    animFrame = 0;
                } else if ((input & 1) != 0) {
                    input &= 0xFFFFFFFE;
                    if (jumpStep == 0) {
                        walkStep = 0;
                        jumpStep = 1;
                        if ((input & 0x10) != 0) {
                            jumpDir = 3;
                            facing = 3;
                        } else if ((input & 0x40) != 0) {
                            jumpDir = 4;
                            facing = 4;
                        }
                    }
                } else if ((input & 0x10) != 0) {
                    // Pressing against the current facing only turns the player this tick; walking
                    // starts on the next one. Walking is ignored during a jump, and each 4-pixel
                    // step is clamped to minX.
                    if (facing == 4) {
                        walkStep = 0;
                        facing = 3;
                    } else if (jumpStep == 0) {
                        if (walkStep == 3) {
                            walkStep = 0;
                        } else {
                            ++walkStep;
                        }
                        if (walkStep == 3) {
                            animFrame = 2;
                        } else if (walkStep == 1) {
                            animFrame = 1;
                        } else {
                            animFrame = 0;
                        }
                        if (minX < playerX - 4) {
                            playerX -= 4;
                        } else {
                            playerX = minX;
                        }
                    }
                } else if ((input & 0x40) != 0) {
                    if (facing == 3) {
                        walkStep = 0;
                        facing = 4;
                    } else if (jumpStep == 0) {
                        if (walkStep == 3) {
                            walkStep = 0;
                        } else {
                            ++walkStep;
                        }
                        if (walkStep == 3) {
                            animFrame = 2;
                        } else if (walkStep == 1) {
                            animFrame = 1;
                        } else {
                            animFrame = 0;
                        }
                        if (playerX + 4 < maxX) {
                            playerX += 4;
                        } else {
                            playerX = maxX;
                        }
                    }
                } else if ((input & 4) != 0) {
                    // Inside a car, up drives the car: a car heading down is reversed, otherwise
                    // the car rises 2 pixels while platformY stays at least 4 below platformTop.
                    // The timer set to 10 makes a car waiting at a stop leave at once, and the bit
                    // stays set, so holding the key keeps it moving.
                    if (lastSurface == 2) {
                        if (platformState[lastPlatform] == 2) {
                            platformState[lastPlatform] = 1;
                        } else if (platformTop[lastPlatform] <= platformY[lastPlatform] - 4) {
                            platformY[lastPlatform] -= 2;
                        }
                        animFrame = 0;
                        platformTimer[lastPlatform] = 10;
                    } else {
                        // On a floor, up opens a door when the player's x lies 4 to 11 pixels
                        // right of the door's start (36 to 43 for a door at 32). With no door in
                        // reach it starts a jump. The up bit is then cleared, so one press gives
                        // one action.
                        if (jumpStep == 0) {
                            int slot = 0;
                            while (slotXs[slot] != 0) {
                                if (slotXs[slot] + 4 > playerX || playerX > slotXs[slot] + 11) {
                                    ++slot;
                                    continue;
                                }
                                gamePhase = 9;
                                selectedMine = slot;
                                blinkTick = 0;
                                playSound(4);
                                break;
                            }
                            if (gamePhase != 9) {
                                jumpStep = 1;
                            }
                        }
                        input &= 0xFFFFFFFB;
                    }
                } else if ((input & 2) != 0) {
                    // Keys 1 and 3 jump left or right on a floor. Inside a car they steer it like
                    // up, but without resetting the stop timer.
                    if (lastSurface == 2) {
                        if (platformState[lastPlatform] == 2) {
                            platformState[lastPlatform] = 1;
                        } else if (platformTop[lastPlatform] <= platformY[lastPlatform] - 4) {
                            platformY[lastPlatform] -= 2;
                        }
                    } else {
                        if (jumpStep == 0) {
                            jumpStep = 1;
                            jumpDir = 3;
                            facing = 3;
                        }
                        input &= 0xFFFFFFFD;
                    }
                } else if ((input & 8) != 0) {
                    if (lastSurface == 2) {
                        if (platformState[lastPlatform] == 2) {
                            platformState[lastPlatform] = 1;
                        } else if (platformTop[lastPlatform] <= platformY[lastPlatform] - 4) {
                            platformY[lastPlatform] -= 2;
                        }
                    } else {
                        if (jumpStep == 0) {
                            jumpStep = 1;
                            jumpDir = 4;
                            facing = 4;
                        }
                        input &= 0xFFFFFFF7;
                    }
                } else if ((input & 0x100) != 0) {
                    // Inside a car, down mirrors up: it reverses a rising car or lowers the car 2
                    // pixels while it stays at least 4 above platformBottom. On a floor it
                    // crouches with frame 5, and keys 7 and 9 also set the facing.
                    if (lastSurface == 2) {
                        if (platformState[lastPlatform] == 1) {
                            platformState[lastPlatform] = 2;
                        } else if (platformY[lastPlatform] + 4 <= platformBottom[lastPlatform]) {
                            platformY[lastPlatform] += 2;
                        }
                        animFrame = 0;
                        platformTimer[lastPlatform] = 10;
                    } else if (jumpStep == 0) {
                        animFrame = 5;
                    }
                } else if ((input & 0x80) != 0) {
                    if (lastSurface == 2) {
                        if (platformState[lastPlatform] == 1) {
                            platformState[lastPlatform] = 2;
                        } else if (platformY[lastPlatform] + 4 <= platformBottom[lastPlatform]) {
                            platformY[lastPlatform] += 2;
                        }
                    } else if (jumpStep == 0) {
                        animFrame = 5;
                        facing = 3;
                    }
                } else if ((input & 0x200) != 0) {
                    if (lastSurface == 2) {
                        if (platformState[lastPlatform] == 1) {
                            platformState[lastPlatform] = 2;
                        } else if (platformY[lastPlatform] + 4 <= platformBottom[lastPlatform]) {
                            platformY[lastPlatform] += 2;
                        }
                    } else if (jumpStep == 0) {
                        animFrame = 5;
                        facing = 4;
                    }
                }
                // Jump step n applies stepTable row n - 1 and moves 3 pixels along jumpDir within
                // the walk limits. After step 9 the jump ends, so a sideways jump covers at most
                // 27 pixels.
                if (jumpStep != 0) {
                    animFrame = stepTable[jumpStep - 1][0];
                    playerY += stepTable[jumpStep - 1][1];
                    if (jumpDir == 3) {
                        if (minX < playerX - 3) {
                            playerX -= 3;
                        } else {
                            playerX = minX;
                        }
                    } else if (jumpDir == 4) {
                        if (playerX + 3 < maxX) {
                            playerX += 3;
                        } else {
                            playerX = maxX;
                        }
                    }
                    if (jumpStep < 9) {
                        ++jumpStep;
                    } else {
                        jumpStep = 0;
                        jumpDir = 0;
                    }
                }
                // Both fire bits are cleared on every fire press. A shot needs a zero cooldown and
                // one of frames 0 to 5, because firing adds 6 to the frame.
                if ((input & 0x420) != 0) {
                    input &= 0xFFFFFBDF;
                    if (fireCooldown == 0 && animFrame < 6) {
                        // Only the first free slot is used; with all three bullets in flight the
                        // press is lost.
                        for (int i = 0; i < 3; i++) {
                            if (bulletState[i] != 0) continue;
                            bulletY[i] = playerY - spriteOffsets[0][animFrame][0];
                            // The muzzle x is shifted 10 pixels against the flight direction
                            // because the bullet loop below moves it 10 pixels in this same tick.
                            // Facing right with frame 0 gives playerX + 9 - 10 here, which becomes
                            // playerX + 9 after that move.
                            bulletX[i] = bulletOriginX[i] = playerX + spriteOffsets[0][animFrame][facing - 2] + 10 * (7 - facing * 2);
                            bulletState[i] = 3;
                            bulletType[i] = facing;
                            // The wall stop and the lamp in the path are worked out once at firing
                            // time, from the floor the bullet starts in.
                            bulletHitX[i] = findStop(bulletX[i], bulletY[i], bulletType[i]);
                            animFrame += 6;
                            ++fireCooldown;
                            assignSlot(bulletX[i], bulletY[i], bulletType[i], i);
                            playSound(3);
                            break;
                        }
                    }
                }
                // Refreshes the bounding box for the new frame and position; the checks below read
                // spriteTop and spriteHeight.
                computeBounds(0, 0, playerX, playerY, animFrame, facing);
            } else if (gamePhase == 8) {
                // Door open: any key, or a wait of 26 ticks, starts the closing animation (phase
                // 10).
                if (input != 0 || 25 < blinkTick) {
                    input = 0;
                    gamePhase = 10;
                    blinkTick = 0;
                }
                ++blinkTick;
            } else if (gamePhase == 6) {
                // Shot death: paint advances stepCounter, and this picks frames 21, 20, 19 and 20.
                // At 5 the player is dead (phase 0).
                if (stepCounter == 5) {
                    gamePhase = 0;
                    stepCounter = 0;
                } else {
                    switch (stepCounter) {
                        case 1: {
                            animFrame = 21;
                            break;
                        }
                        case 2: {
                            animFrame = 20;
                            break;
                        }
                        case 3: {
                            animFrame = 19;
                            break;
                        }
                        case 4: {
                            animFrame = 20;
                            break;
                        }
                    }
                }
            } else if (gamePhase == 7) {
                // Falling: the player drops 10 pixels per tick with frames 14 to 21 for 8 ticks
                // (stepCounter advanced in paint), then is dead.
                if (stepCounter == 8) {
                    gamePhase = 0;
                    stepCounter = 0;
                } else {
                    playerY += 10;
                    animFrame = 14 + stepCounter;
                }
            } else if (gamePhase == 0) {
                // Dead: after 10 more ticks restartLevel runs, which in state 2 leads to the retry
                // or game-over screen.
                if (stepCounter >= 10) {
                    this.restartLevel();
                } else {
                    ++stepCounter;
                }
            }
            // Rows for enemy decisions change 17 pixels below each 32-pixel row boundary, unlike
            // playerRow, which uses the plain boundary.
            if (960 <= playerY) {
                currentRow = 29;
            } else if (playerY < 17) {
                currentRow = 0;
            } else {
                currentRow = (playerY - 17) / 32;
            }
            // Each active enemy is classified against the player, then performs one step of its
            // current action.
            for (int i = 0; i < enemyCount; i++) {
                if (enemyState[i] == 2) {
                    if (960 <= enemyY[i]) {
                        enemyRow[i] = 29;
                    } else if (enemyY[i] < 17) {
                        enemyRow[i] = 0;
                    } else {
                        enemyRow[i] = (enemyY[i] - 17) / 32;
                    }
                    // Surface 3 or 4 means the enemy stands on a floor; 0 to 2 mean a shaft or a
                    // car.
                    if (enemyRow[i] == currentRow) {
                        if (3 <= enemySurface[i]) {
                            enemyContext[i] = 0;
                        } else {
                            enemyContext[i] = 1;
                        }
                    } else {
                        enemyContext[i] = 3 <= enemySurface[i] ? 2 : 3;
                    }
                    // A change of situation drops the running action so the enemy decides again in
                    // this same tick.
                    if (enemyContext[i] != enemyLastContext[i]) {
                        enemyPhase[i] = 0;
                        enemyAction[i] = 0;
                        enemyStep[i] = 0;
                        enemyStartX[i] = 0;
                    }
                    // chooseAction sets the action and, depending on the situation, the base frame
                    // and the direction.
                    if (enemyPhase[i] == 0) {
                        chooseAction(i);
                        enemyPhase[i] = 1;
                        enemyStep[i] = 0;
                    }
                    // Idle counts up to column 1 of the kind's row, then a new decision follows.
                    if (enemyAction[i] == 0) {
                        if (enemyStep[i] >= actionTable[enemyKind[i]][1]) {
                            enemyPhase[i] = 0;
                            enemyStep[i] = 0;
                        } else {
                            ++enemyStep[i];
                        }
                    } else if (enemyAction[i] <= 2) {
                        // Walking (1 or 2) lasts column 2 ticks. On steps column 3 to column 3 + 3
                        // the enemy moves 4 pixels with frames 1, 0, 2, 0. Reaching a wall limit
                        // clamps x, turns the enemy and skips to the last walking step. Kind 0
                        // walks on steps 10 to 13 of 25, covering 16 pixels.
                        if (enemyStep[i] >= actionTable[enemyKind[i]][2]) {
                            enemyPhase[i] = 0;
                            enemyStep[i] = 0;
                        } else if (enemyDir[i] == 4) {
                            if (actionTable[enemyKind[i]][3] <= enemyStep[i] && enemyStep[i] <= actionTable[enemyKind[i]][3] + 3) {
                                if (enemyMaxLimit[i] < enemyX[i] + 4) {
                                    enemyX[i] = enemyMaxLimit[i];
                                    enemyFrame[i] = 0;
                                    enemyDir[i] = 3;
                                    enemyStep[i] = actionTable[enemyKind[i]][3] + 3;
                                } else {
                                    enemyX[i] += 4;
                                    if (enemyStep[i] == actionTable[enemyKind[i]][3] + 2) {
                                        enemyFrame[i] = 2;
                                    } else if (enemyStep[i] == actionTable[enemyKind[i]][3]) {
                                        enemyFrame[i] = 1;
                                    } else {
                                        enemyFrame[i] = 0;
                                    }
                                }
                            } else {
                                enemyFrame[i] = 0;
                            }
                            ++enemyStep[i];
                        } else {
                            if (actionTable[enemyKind[i]][3] <= enemyStep[i] && enemyStep[i] <= actionTable[enemyKind[i]][3] + 3) {
                                if (enemyX[i] - 4 < enemyMinLimit[i]) {
                                    enemyX[i] = enemyMinLimit[i];
                                    enemyFrame[i] = 0;
                                    enemyDir[i] = 4;
                                    enemyStep[i] = actionTable[enemyKind[i]][3] + 3;
                                } else {
                                    enemyX[i] -= 4;
                                    if (enemyStep[i] == actionTable[enemyKind[i]][3] + 2) {
                                        enemyFrame[i] = 2;
                                    } else if (enemyStep[i] == actionTable[enemyKind[i]][3]) {
                                        enemyFrame[i] = 1;
                                    } else {
                                        enemyFrame[i] = 0;
                                    }
                                }
                            } else {
                                enemyFrame[i] = 0;
                            }
                            ++enemyStep[i];
                        }
                    } else if (enemyAction[i] == 3) {
                        // Single shot: step 0 adds 5 to the base frame (aiming), the firing step
                        // adds 5 more and spawns a shot if a slot is free, and the next step
                        // subtracts 10 back to the base. Kind 0 takes 20 ticks and fires on step
                        // 10.
                        if (enemyStep[i] >= actionTable[enemyKind[i]][4]) {
                            enemyPhase[i] = 0;
                            enemyStep[i] = 0;
                        } else {
                            if (enemyStep[i] == 0) {
                                if (enemyFrame[i] <= 4) {
                                    enemyFrame[i] += 5;
                                }
                            } else if (enemyStep[i] == actionTable[enemyKind[i]][5] + 1) {
                                if (10 <= enemyFrame[i]) {
                                    enemyFrame[i] -= 10;
                                }
                            } else if (enemyStep[i] == actionTable[enemyKind[i]][5] && enemyFrame[i] <= 9) {
                                for (int k = 0; k < 3; k++) {
                                    if (shotState[i][k] != 0) continue;
                                    enemyFrame[i] += 5;
                                    // Enemy shots are placed like the player's bullets: frame - 10
                                    // indexes spriteOffsets, with the same 10-pixel shift against
                                    // the flight direction.
                                    shotY[i][k] = enemyY[i] - spriteOffsets[1][enemyFrame[i] - 10][0];
                                    shotX[i][k] = shotStartX[i][k] = enemyX[i] + spriteOffsets[1][enemyFrame[i] - 10][enemyDir[i] - 2] + 10 * (7 - enemyDir[i] * 2);
                                    shotState[i][k] = 3;
                                    shotType[i][k] = enemyDir[i];
                                    shotLimit[i][k] = findStop(shotX[i][k], shotY[i][k], shotType[i][k]);
                                    break;
                                }
                            }
                            ++enemyStep[i];
                        }
                    } else if (enemyAction[i] == 4) {
                        // Double shot fires on steps column 7 and column 8. After the first shot
                        // the frame drops 5 back to aiming, after the second 10 back to the base.
                        // Kind 0 fires on steps 10 and 14 of 20.
                        if (enemyStep[i] >= actionTable[enemyKind[i]][6]) {
                            enemyPhase[i] = 0;
                            enemyStep[i] = 0;
                        } else {
                            if (enemyStep[i] == 0) {
                                if (enemyFrame[i] <= 4) {
                                    enemyFrame[i] += 5;
                                }
                            } else if (enemyStep[i] == actionTable[enemyKind[i]][7] + 1) {
                                if (10 <= enemyFrame[i]) {
                                    enemyFrame[i] -= 5;
                                }
                            } else if (enemyStep[i] == actionTable[enemyKind[i]][8] + 1) {
                                if (10 <= enemyFrame[i]) {
                                    enemyFrame[i] -= 10;
                                }
                            } else if ((enemyStep[i] == actionTable[enemyKind[i]][7] || enemyStep[i] == actionTable[enemyKind[i]][8]) && enemyFrame[i] <= 9) {
                                for (int k = 0; k < 3; k++) {
                                    if (shotState[i][k] != 0) continue;
                                    enemyFrame[i] += 5;
                                    shotY[i][k] = enemyY[i] - spriteOffsets[1][enemyFrame[i] - 10][0];
                                    shotX[i][k] = shotStartX[i][k] = enemyX[i] + spriteOffsets[1][enemyFrame[i] - 10][enemyDir[i] - 2] + 10 * (7 - enemyDir[i] * 2);
                                    shotState[i][k] = 3;
                                    shotType[i][k] = enemyDir[i];
                                    shotLimit[i][k] = findStop(shotX[i][k], shotY[i][k], shotType[i][k]);
                                    break;
                                }
                            }
                            ++enemyStep[i];
                        }
                    } else if (enemyAction[i] == 5) {
                        // Triple shot fires on steps column 10, 11 and 12 (8, 12 and 16 for kind
                        // 0, over 25 ticks). After each of the first two shots the frame drops 5
                        // to aiming, and after the last one 10 to the base.
                        if (enemyStep[i] >= actionTable[enemyKind[i]][9]) {
                            enemyPhase[i] = 0;
                            enemyStep[i] = 0;
                        } else {
                            if (enemyStep[i] == 0) {
                                if (enemyFrame[i] <= 4) {
                                    enemyFrame[i] += 5;
                                }
                            } else if (enemyStep[i] != actionTable[enemyKind[i]][10] + 1 && enemyStep[i] != actionTable[enemyKind[i]][11] + 1) {
                                if (enemyStep[i] == actionTable[enemyKind[i]][12] + 1) {
                                    if (10 <= enemyFrame[i]) {
                                        enemyFrame[i] -= 10;
                                    }
                                } else if ((enemyStep[i] == actionTable[enemyKind[i]][10] || enemyStep[i] == actionTable[enemyKind[i]][11] || enemyStep[i] == actionTable[enemyKind[i]][12]) && enemyFrame[i] <= 9) {
                                    for (int k = 0; k < 3; k++) {
                                        if (shotState[i][k] != 0) continue;
                                        enemyFrame[i] += 5;
                                        shotY[i][k] = enemyY[i] - spriteOffsets[1][enemyFrame[i] - 10][0];
                                        shotX[i][k] = shotStartX[i][k] = enemyX[i] + spriteOffsets[1][enemyFrame[i] - 10][enemyDir[i] - 2] + 10 * (7 - enemyDir[i] * 2);
                                        shotState[i][k] = 3;
                                        shotType[i][k] = enemyDir[i];
                                        shotLimit[i][k] = findStop(shotX[i][k], shotY[i][k], shotType[i][k]);
                                        break;
                                    }
                                }
                            } else if (10 <= enemyFrame[i]) {
                                enemyFrame[i] -= 5;
                            }
                            ++enemyStep[i];
                        }
                    }
                } else if (enemyState[i] == 0) {
                    // A waiting enemy counts up to enemyWait and then claims a free cell near the
                    // player.
                    if (enemyTimer[i] >= enemyWait[i]) {
                        // pick a random free cell (grid value 1) on the floors around the player as spawn point
                        rolled = (random.nextInt() >>> 1) % 21 + 1;
                        // rolled is 1 to 21. Free cells (value 1) on the player's floor and the
                        // floors beside it are counted in scan order, and the scan repeats until
                        // the count reaches rolled. With 4 free cells and rolled 10, the third
                        // pass stops at the second cell. With no free cell the search gives up and
                        // retries after another full wait.
                        enemyTimer[i] = 0;
                        found = 0;
                        emptyCount = 0;
                        scanLow = playerRow - 1;
                        scanHigh = playerRow + 1;
                        if (scanLow < 0) {
                            scanLow = 0;
                        } else if (scanHigh > 29) {
                            scanHigh = 29;
                        }
                        while (found == 0) {
                            for (int row = scanLow; row <= scanHigh && found == 0; row++) {
                                for (int col = 0; col < 7; col++) {
                                    if (grid[row][col] != 1) continue;
                                    ++emptyCount;
                                    if (rolled != emptyCount) continue;
                                    // Value 19 keeps the cell from being picked twice while paint
                                    // plays the appearing animation. paint sets it back to 1 when
                                    // the enemy becomes active.
                                    grid[row][col] = 19;
                                    enemyBaseY[i] = 32 * row;
                                    enemyBaseX[i] = 4 + (screenWidth - 120) / 2 + 16 * col;
                                    int k;
                                    for (k = 0; k < 3; k++) {
                                        shotState[i][k] = 0;
                                    }
                                    // k is 3 after the loop, so k / 10 adds 0 and the kind equals
                                    // the class.
                                    enemyKind[i] = enemyClass[i] + k / 10;
                                    // State 1 hands the enemy to paint, which animates it for five
                                    // frames before making it active.
                                    enemyState[i] = 1;
                                    found = 1;
                                    break;
                                }
                            }
                            if (emptyCount == 0) break;
                        }
                        // Skips the timer increment after a spawn attempt.
                        continue;
                    }
                    ++enemyTimer[i];
                }
            }
            // Car movement, one car at a time.
            for (int i = 0; i < platformCount; i++) {
                // Busy 0 is normal travel; busy 1 and 2 play the crush animations further down.
                if (platformBusy[i] == 0) {
                    platformHit[i] = 0;
                    // With the lights on and the player not inside this car, an enemy riding
                    // inside steers it: up if the player is higher, down if lower, holding still
                    // if level. Only the first such enemy counts.
                    if (blackout == 0 && (lastPlatform != i || lastSurface != 2)) {
                        for (int k = 0; k < enemyCount; k++) {
                            if (enemyPlatformPrev[k] != i || enemyLastSurface[k] != 2) continue;
                            if (playerY < enemyY[k]) {
                                platformState[i] = 1;
                            } else if (playerY > enemyY[k]) {
                                platformState[i] = 2;
                            } else if (playerY == enemyY[k]) {
                                platformHit[i] = 1;
                            }
                            break;
                        }
                    }
                    if (platformHit[i] == 0) {
                        // Going up: at platformTop the car waits 10 ticks and reverses. At each
                        // stop (a multiple of 32 from platformTop) it waits 10 ticks and then
                        // moves 2 pixels off it. Between stops it moves 2 pixels per tick after
                        // the crush checks.
                        if (platformState[i] == 1) {
                            if (platformY[i] <= platformTop[i]) {
                                platformY[i] = platformTop[i];
                                if (platformTimer[i] < 10) {
                                    ++platformTimer[i];
                                } else {
                                    platformState[i] = 2;
                                    platformTimer[i] = 0;
                                }
                            } else if ((platformY[i] - platformTop[i]) % 32 == 0) {
                                if (platformTimer[i] < 10) {
                                    ++platformTimer[i];
                                } else {
                                    platformY[i] -= 2;
                                    platformTimer[i] = 0;
                                }
                            } else {
                                // standing on the roof of a rising elevator squeezes the player against the ceiling
                                if (lastPlatform == i && lastSurface == 1 && platformY[i] - 2 + 2 - (platformTop[i] + 5) + 1 < spriteHeight) {
                                    // The room above the roof after the next step works out to
                                    // platformY - platformTop - 4 pixels and is compared with the
                                    // sprite height, so an 18-pixel standing player is crushed
                                    // once fewer than 18 pixels remain. Crushing pins car and
                                    // player against the ceiling and starts the 10-tick animation.
                                    playerY = platformTop[i] + 5 + 18 - 1;
                                    gamePhase = 4;
                                    animFrame = 0;
                                    platformY[i] = playerY - 2;
                                    platformBusy[i] = 1;
                                    soundCooldown = 10;
                                    playSound(6);
                                    effectPending = true;
                                }
                                // Enemies on this roof are crushed the same way (state 4). If the
                                // player is inside the same car, gamePhase 3 suspends control
                                // until the animation ends and then awards 300 points.
                                for (int k = 0; k < enemyCount; k++) {
                                    if (enemyState[k] != 2 || enemyPlatformPrev[k] != i || enemyLastSurface[k] != 1 || platformY[i] - 2 + 2 - (platformTop[i] + 5) + 1 >= enemyHeight[k]) continue;
                                    enemyY[k] = platformTop[i] + 5 + 18 - 1;
                                    enemyState[k] = 4;
                                    enemyFrame[k] = 0;
                                    platformY[i] = enemyY[k] - 2;
                                    platformBusy[i] = 1;
                                    if (lastPlatform == i && lastSurface == 2) {
                                        gamePhase = 3;
                                        soundCooldown = 10;
                                    }
                                }
                                // A car not pinned keeps moving. It turns down once its cabin
                                // floor is more than 32 * callRange pixels above the player's
                                // feet, which is 96 pixels when callRange is 3.
                                if (platformBusy[i] != 1) {
                                    platformY[i] -= 2;
                                    if (32 * callRange < playerY - (platformY[i] + 34)) {
                                        platformState[i] = 2;
                                    }
                                }
                                platformTimer[i] = 0;
                            }
                        } else if (platformY[i] >= platformBottom[i]) {
                            // Going down mirrors going up: it waits and reverses at
                            // platformBottom, waits at each stop, and otherwise runs the crush
                            // checks and takes a 2-pixel step.
                            platformY[i] = platformBottom[i];
                            if (platformTimer[i] < 10) {
                                ++platformTimer[i];
                            } else {
                                platformState[i] = 1;
                                platformTimer[i] = 0;
                            }
                        } else if ((platformY[i] - platformTop[i]) % 32 == 0) {
                            if (platformTimer[i] < 10) {
                                ++platformTimer[i];
                            } else {
                                platformY[i] += 2;
                                platformTimer[i] = 0;
                            }
                        } else {
                            // standing under a descending elevator squeezes the player against the floor
                            if (lastPlatform == i && lastSurface == 3 && platformBottom[i] + 5 + 29 - (platformY[i] + 2 + 36) + 1 < spriteHeight) {
                                // Here the gap lies between the shaft-bottom floor (platformBottom
                                // + 34) and the car's underside (platformY + 38). A player
                                // standing on that floor is crushed when the gap is smaller than
                                // the sprite height.
                                playerY = platformBottom[i] + 5 + 29;
                                gamePhase = 5;
                                animFrame = 0;
                                platformBusy[i] = 2;
                                platformY[i] = platformBottom[i] + 5 + 29 - 18 + 1 - 36;
                                soundCooldown = 10;
                                playSound(6);
                                effectPending = true;
                            }
                            for (int k = 0; k < enemyCount; k++) {
                                if (enemyState[k] != 2 || enemyPlatformPrev[k] != i || enemyLastSurface[k] != 3 || platformBottom[i] + 5 + 29 - (platformY[i] + 2 + 36) + 1 >= enemyHeight[k]) continue;
                                enemyY[k] = platformBottom[i] + 5 + 29;
                                enemyState[k] = 5;
                                enemyFrame[k] = 0;
                                platformBusy[i] = 2;
                                platformY[i] = platformBottom[i] + 5 + 29 - 18 + 1 - 36;
                                if (lastPlatform == i && lastSurface == 2) {
                                    gamePhase = 3;
                                    soundCooldown = 10;
                                }
                            }
                            // An unpinned car turns up once its cabin floor is more than 32 *
                            // callRange pixels below the player's feet.
                            if (platformBusy[i] != 2) {
                                platformY[i] += 2;
                                if (32 * callRange < platformY[i] + 34 - playerY) {
                                    platformState[i] = 1;
                                }
                            }
                            platformTimer[i] = 0;
                        }
                    }
                } else if (platformBusy[i] == 1) {
                    // Upward crush. Tick 0 fixes the car just under the ceiling; odd ticks then
                    // lift it 3 pixels and even ticks lower it 3, with the victims riding on the
                    // roof. At tick 10 a crushed player (phase 4) becomes dead, crushed enemies
                    // return to waiting, and a player watching from inside gets 300 points.
                    if (platformTimer[i] >= 10) {
                        if (gamePhase == 4) {
                            gamePhase = 0;
                            surfaceType = 4;
                        }
                        for (int k = 0; k < enemyCount; k++) {
                            if (enemyState[k] != 4) continue;
                            enemyState[k] = 0;
                            enemyTimer[k] = 0;
                            enemySurface[k] = 4;
                            if (gamePhase != 3) continue;
                            gamePhase = 2;
                            if (blackout == 1) {
                                score += 300;
                            } else {
                                score += 300;
                            }
                            if (999999 < score) {
                                score = 999999;
                            }
                        }
                        platformBusy[i] = 0;
                        platformTimer[i] = 0;
                    } else if (platformTimer[i] == 0) {
                        platformY[i] = platformTop[i] + 5 + 15 - 1 - 2;
                        if (gamePhase == 4) {
                            playerY = platformY[i] + 2;
                            facing = 4;
                            animFrame = 12;
                        }
                        for (int k = 0; k < enemyCount; k++) {
                            if (enemyState[k] != 4) continue;
                            enemyY[k] = platformY[i] + 2;
                            enemyDir[k] = 4;
                            enemyFrame[k] = 15;
                        }
                        ++platformTimer[i];
                    } else if (platformTimer[i] % 2 == 1) {
                        platformY[i] -= 3;
                        if (gamePhase == 4) {
                            playerY = platformY[i] + 2;
                            animFrame = 13;
                        }
                        for (int k = 0; k < enemyCount; k++) {
                            if (enemyState[k] != 4) continue;
                            enemyY[k] = platformY[i] + 2;
                            enemyFrame[k] = 16;
                        }
                        ++platformTimer[i];
                    } else if (platformTimer[i] % 2 == 0) {
                        platformY[i] += 3;
                        if (gamePhase == 4) {
                            playerY = platformY[i] + 2;
                            animFrame = 12;
                        }
                        for (int k = 0; k < enemyCount; k++) {
                            if (enemyState[k] != 4) continue;
                            enemyY[k] = platformY[i] + 2;
                            enemyFrame[k] = 15;
                        }
                        ++platformTimer[i];
                    }
                } else if (platformBusy[i] == 2) {
                    // Downward crush, with the car resting on its victims and shaking the opposite
                    // way. At the end the car is raised 1 pixel for each released victim.
                    if (platformTimer[i] >= 10) {
                        if (gamePhase == 5) {
                            platformY[i]--;
                            gamePhase = 0;
                            surfaceType = 4;
                        }
                        for (int k = 0; k < enemyCount; k++) {
                            if (enemyState[k] != 5) continue;
                            platformY[i]--;
                            enemyState[k] = 0;
                            enemyTimer[k] = 0;
                            enemySurface[k] = 4;
                            if (gamePhase != 3) continue;
                            gamePhase = 2;
                            if (blackout == 1) {
                                score += 300;
                            } else {
                                score += 300;
                            }
                            if (999999 < score) {
                                score = 999999;
                            }
                        }
                        platformBusy[i] = 0;
                        platformTimer[i] = 0;
                    } else if (platformTimer[i] == 0) {
                        platformY[i] = platformBottom[i] + 5 + 29 - 15 + 1 - 36;
                        if (gamePhase == 5) {
                            facing = 4;
                            animFrame = 12;
                        }
                        for (int k = 0; k < enemyCount; k++) {
                            if (enemyState[k] != 5) continue;
                            enemyDir[k] = 4;
                            enemyFrame[k] = 15;
                        }
                        ++platformTimer[i];
                    } else if (platformTimer[i] % 2 == 1) {
                        platformY[i] += 3;
                        if (gamePhase == 5) {
                            animFrame = 13;
                        }
                        for (int k = 0; k < enemyCount; k++) {
                            if (enemyState[k] != 5) continue;
                            enemyFrame[k] = 16;
                        }
                        ++platformTimer[i];
                    } else if (platformTimer[i] % 2 == 0) {
                        platformY[i] -= 3;
                        if (gamePhase == 5) {
                            animFrame = 12;
                        }
                        for (int k = 0; k < enemyCount; k++) {
                            if (enemyState[k] != 5) continue;
                            enemyFrame[k] = 15;
                        }
                        ++platformTimer[i];
                    }
                }
            }
            // Surface resolution runs in phases 2, 3 and 6. While falling (7) only landing on a
            // car roof or a shaft bottom is checked, and the remaining phases skip it.
            if (gamePhase != 2 && gamePhase != 3 && gamePhase != 6) {
                if (gamePhase == 7) {
                    computeBounds(0, 0, playerX, playerY, animFrame, facing);
                    // The player lands on the roof when the feet were above the roof line last
                    // tick and are below it now.
                    if (savedY <= platformPrevY[playerPlatform] + 2 && platformY[playerPlatform] + 2 < playerY) {
                        playerY = platformY[playerPlatform] + 2;
                        surfaceType = 1;
                    } else if (savedY <= platformBottom[playerPlatform] + 5 + 29 && platformBottom[playerPlatform] + 5 + 29 + 2 < playerY) {
                        playerY = platformBottom[playerPlatform] + 5 + 29;
                        surfaceType = 3;
                    }
                    computeBounds(0, 0, playerX, playerY, animFrame, facing);
                }
            } else {
                // The player counts as in a shaft (surface 0) when x is inside the shaft's
                // 16-pixel column and the body is between platformTop + 5 and the shaft-bottom
                // floor; otherwise the player is on a building floor (4).
                computeBounds(0, 0, playerX, playerY, animFrame, facing);
                surfaceType = 4;
                for (int i = 0; i < platformCount; i++) {
                    if (platformX[i] <= playerX && playerX < platformX[i] + 16 && platformTop[i] + 5 <= spriteTop && playerY <= platformBottom[i] + 5 + 29) {
                        surfaceType = 0;
                        playerPlatform = i;
                    }
                }
                // On a building floor. The floor line of row r is r * 32 + 29, the y the feet rest
                // on.
                if (surfaceType == 4) {
                    if (jumpStep == 0) {
                        // Not jumping: the player first lands on a floor line crossed since last
                        // tick, and that floor counts as surface 3 when it is also a shaft bottom.
                        if (savedY <= savedTop / 32 * 32 + 29 && savedTop / 32 * 32 + 29 < playerY) {
                            playerY = savedTop / 32 * 32 + 29;
                            jumpStep = 0;
                            jumpDir = 0;
                            for (int i = 0; i < platformCount; i++) {
                                if (platformX[i] <= playerX && playerX < platformX[i] + 16 && playerY == platformBottom[i] + 5 + 29) {
                                    surfaceType = 3;
                                    playerPlatform = i;
                                }
                            }
                        } else if (spriteTop / 32 * 32 + 29 < playerY && spriteTop < (spriteTop / 32 + 1) * 32) {
                            // Feet that sank below the floor line of the head's row undo the move
                            // and put the player back on the previous surface.
                            playerX = savedX;
                            surfaceType = lastSurface;
                            playerPlatform = lastPlatform;
                            if (surfaceType == 1) {
                                playerY = platformY[playerPlatform] + 2;
                            } else if (surfaceType == 2) {
                                playerY = platformY[playerPlatform] + 34;
                            } else if (surfaceType == 3) {
                                playerY = platformBottom[playerPlatform] + 5 + 29;
                            }
                        } else {
                            // Otherwise the feet are snapped to the floor line of playerRow.
                            playerY = playerRow * 32 + 29;
                        }
                    } else if (savedTop / 32 * 32 <= savedTop && spriteTop < savedTop / 32 * 32) {
                        // Jumping: a head that rose above the top of last tick's row is pushed
                        // down so it sits on that row's top pixel (playerY = row top + height -
                        // 1).
                        playerY = savedTop / 32 * 32 + spriteHeight - 1;
                    } else if (savedY <= savedTop / 32 * 32 + 29 && savedTop / 32 * 32 + 29 < playerY) {
                        // A descending jump stops on the floor line it crosses.
                        playerY = savedTop / 32 * 32 + 29;
                        jumpStep = 0;
                        jumpDir = 0;
                        for (int i = 0; i < platformCount; i++) {
                            if (platformX[i] <= playerX && playerX < platformX[i] + 16 && playerY == platformBottom[i] + 5 + 29) {
                                surfaceType = 3;
                                playerPlatform = i;
                            }
                        }
                    } else if (spriteTop / 32 * 32 + 29 < playerY && spriteTop < (spriteTop / 32 + 1) * 32) {
                        // Straddling a floor line mid-jump undoes the move as in the walking case
                        // and also ends the sideways drift.
                        playerX = savedX;
                        surfaceType = lastSurface;
                        playerPlatform = lastPlatform;
                        if (surfaceType == 1) {
                            playerY = platformY[playerPlatform] + 2;
                        } else if (surfaceType == 2) {
                            playerY = platformY[playerPlatform] + 34;
                        } else if (surfaceType == 3) {
                            playerY = platformBottom[playerPlatform] + 5 + 29;
                        }
                        jumpDir = 0;
                    }
                } else if (jumpStep == 0) {
                    // In a shaft and not jumping: a player who stood on this same car stays on the
                    // same surface of it as the car moves.
                    if (playerPlatform == lastPlatform && lastSurface == 1) {
                        playerY = platformY[playerPlatform] + 2;
                        surfaceType = 1;
                    } else if (playerPlatform == lastPlatform && lastSurface == 2) {
                        playerY = platformY[playerPlatform] + 34;
                        surfaceType = 2;
                    } else if (playerPlatform == lastPlatform && lastSurface == 3) {
                        playerY = platformBottom[playerPlatform] + 5 + 29;
                        surfaceType = 3;
                    } else if ((platformY[playerPlatform] + 2 < playerY && spriteTop < platformY[playerPlatform] + 4 || platformY[playerPlatform] + 34 < playerY && spriteTop < platformY[playerPlatform] + 36) && playerX != savedX) {
                        // Walking into a car's side (feet below the roof or cabin line while the
                        // head is above it) is undone and returns the player to the last surface.
                        playerX = savedX;
                        surfaceType = lastSurface;
                        playerPlatform = lastPlatform;
                        if (surfaceType == 1) {
                            playerY = platformY[playerPlatform] + 2;
                        } else if (surfaceType == 2) {
                            playerY = platformY[playerPlatform] + 34;
                        } else if (surfaceType == 3) {
                            playerY = platformBottom[playerPlatform] + 5 + 29;
                        }
                    } else if (platformPrevY[playerPlatform] + 4 <= savedTop && spriteTop < platformY[playerPlatform] + 4) {
                        // A car line that came down past the head since last tick pushes the
                        // player down, so the head sits just below platformY + 4 or platformY +
                        // 36.
                        playerY = platformY[playerPlatform] + 4 + spriteHeight - 1;
                    } else if (platformPrevY[playerPlatform] + 36 <= savedTop && spriteTop < platformY[playerPlatform] + 36) {
                        playerY = platformY[playerPlatform] + 36 + spriteHeight - 1;
                    } else if (savedY <= platformPrevY[playerPlatform] + 2 && platformY[playerPlatform] + 2 < playerY) {
                        // Crossing the roof line or the cabin floor line from above lands the
                        // player on it.
                        playerY = platformY[playerPlatform] + 2;
                        surfaceType = 1;
                    } else if (savedY <= platformPrevY[playerPlatform] + 34 && platformY[playerPlatform] + 34 < playerY) {
                        playerY = platformY[playerPlatform] + 34;
                        surfaceType = 2;
                    } else if (playerY <= platformY[playerPlatform] + 2) {
                        // Above the car: within 32 pixels the player drops onto the roof; farther
                        // up the player falls (phase 7) with the death effect.
                        if (platformY[playerPlatform] + 2 - playerY < 32) {
                            playerY = platformY[playerPlatform] + 2;
                            surfaceType = 1;
                        } else {
                            gamePhase = 7;
                            animFrame = 14;
                            surfaceType = 4;
                            stepCounter = 0;
                            playSound(6);
                            effectPending = true;
                            soundCooldown = 8;
                        }
                    } else if (playerY <= platformY[playerPlatform] + 34) {
                        // Between the roof and the cabin floor the player stands inside.
                        playerY = platformY[playerPlatform] + 34;
                        surfaceType = 2;
                    } else if (platformBottom[playerPlatform] + 5 + 29 - playerY < 32) {
                        // Below the car: within 32 pixels of the shaft bottom the player stands
                        // there; otherwise the player falls.
                        playerY = platformBottom[playerPlatform] + 5 + 29;
                        surfaceType = 3;
                    } else {
                        gamePhase = 7;
                        animFrame = 14;
                        surfaceType = 4;
                        stepCounter = 0;
                        playSound(6);
                        effectPending = true;
                        soundCooldown = 8;
                    }
                } else if (platformPrevY[playerPlatform] + 4 <= savedTop && spriteTop <= platformY[playerPlatform] + 4) {
                    // Jumping in a shaft: a car line reaching the head pushes the player down as
                    // in the walking case.
                    playerY = platformY[playerPlatform] + 4 + spriteHeight - 1;
                } else if (platformPrevY[playerPlatform] + 36 <= savedTop && spriteTop <= platformY[playerPlatform] + 36) {
                    // The car's underside reaching the head crushes the player against the shaft
                    // bottom (busy 2, phase 5) when the car is heading down and less than 32
                    // pixels from platformBottom. Otherwise the player falls.
                    if (platformBottom[playerPlatform] - platformY[playerPlatform] < 32 && platformState[playerPlatform] == 2) {
                        platformBusy[playerPlatform] = 2;
                        platformY[playerPlatform] = platformBottom[playerPlatform] + 5 + 29 - 18 + 1 - 36;
                        platformTimer[playerPlatform] = 0;
                        playerY = platformBottom[playerPlatform] + 5 + 29;
                        gamePhase = 5;
                        animFrame = 0;
                        jumpStep = 0;
                        jumpDir = 0;
                        soundCooldown = 10;
                        playSound(6);
                        effectPending = true;
                    } else {
                        gamePhase = 7;
                        animFrame = 14;
                        surfaceType = 4;
                        stepCounter = 0;
                        playSound(6);
                        effectPending = true;
                        soundCooldown = 8;
                    }
                } else if (savedY <= platformPrevY[playerPlatform] + 2 && platformY[playerPlatform] + 2 <= playerY) {
                    // A jump that crosses the roof or cabin floor from above lands there and ends.
                    playerY = platformY[playerPlatform] + 2;
                    surfaceType = 1;
                    jumpStep = 0;
                    jumpDir = 0;
                } else if (savedY <= platformPrevY[playerPlatform] + 34 && platformY[playerPlatform] + 34 <= playerY) {
                    playerY = platformY[playerPlatform] + 34;
                    surfaceType = 2;
                    jumpStep = 0;
                    jumpDir = 0;
                } else if (platformY[playerPlatform] + 2 < playerY && spriteTop < platformY[playerPlatform] + 4 || platformY[playerPlatform] + 34 < playerY && spriteTop < platformY[playerPlatform] + 36) {
                    // Jumping into a car's side is undone and ends the sideways drift.
                    playerX = savedX;
                    surfaceType = lastSurface;
                    playerPlatform = lastPlatform;
                    if (surfaceType == 1) {
                        playerY = platformY[playerPlatform] + 2;
                    } else if (surfaceType == 2) {
                        playerY = platformY[playerPlatform] + 34;
                    } else if (surfaceType == 3) {
                        playerY = platformBottom[playerPlatform] + 5 + 29;
                    }
                    jumpDir = 0;
                }
                computeBounds(0, 0, playerX, playerY, animFrame, facing);
            }
            // Enemy surfaces follow the player's rules, except that enemies never fall or jump:
            // any move that would need one is undone instead.
            for (int i = 0; i < enemyCount; i++) {
                if (enemyState[i] != 2 && enemyState[i] != 3) continue;
                computeBounds(1, i, enemyX[i], enemyY[i], enemyFrame[i], enemyDir[i]);
                enemySurface[i] = 4;
                for (int k = 0; k < platformCount; k++) {
                    if (platformX[k] <= enemyX[i] && enemyX[i] < platformX[k] + 16 && platformTop[k] + 5 <= enemyTop[i] && enemyY[i] <= platformBottom[k] + 5 + 29) {
                        enemySurface[i] = 0;
                        enemyPlatform[i] = k;
                    }
                }
                if (enemySurface[i] == 4) {
                    if (enemyTop[i] / 32 * 32 + 29 < enemyY[i] && enemyTop[i] < (enemyTop[i] / 32 + 1) * 32) {
                        enemyX[i] = enemyPrevX[i];
                        enemySurface[i] = enemyLastSurface[i];
                        enemyPlatform[i] = enemyPlatformPrev[i];
                        if (enemySurface[i] == 1) {
                            enemyY[i] = platformY[enemyPlatform[i]] + 2;
                        } else if (enemySurface[i] == 2) {
                            enemyY[i] = platformY[enemyPlatform[i]] + 34;
                        } else if (enemySurface[i] == 3) {
                            enemyY[i] = platformBottom[enemyPlatform[i]] + 5 + 29;
                        }
                    } else {
                        // Otherwise the enemy stands on the floor line of its row.
                        enemyY[i] = enemyFloor[i] * 32 + 29;
                    }
                } else if (enemyPlatform[i] == enemyPlatformPrev[i] && enemyLastSurface[i] == 1) {
                    enemyY[i] = platformY[enemyPlatform[i]] + 2;
                    enemySurface[i] = 1;
                } else if (enemyPlatform[i] == enemyPlatformPrev[i] && enemyLastSurface[i] == 2) {
                    enemyY[i] = platformY[enemyPlatform[i]] + 34;
                    enemySurface[i] = 2;
                } else if (enemyPlatform[i] == enemyPlatformPrev[i] && enemyLastSurface[i] == 3) {
                    enemyY[i] = platformBottom[enemyPlatform[i]] + 5 + 29;
                    enemySurface[i] = 3;
                } else if (platformY[enemyPlatform[i]] + 2 < enemyY[i] && enemyTop[i] < platformY[enemyPlatform[i]] + 4 || platformY[enemyPlatform[i]] + 34 < enemyY[i] && enemyTop[i] < platformY[enemyPlatform[i]] + 36) {
                    enemyX[i] = enemyPrevX[i];
                    enemySurface[i] = enemyLastSurface[i];
                    enemyPlatform[i] = enemyPlatformPrev[i];
                    if (enemySurface[i] == 1) {
                        enemyY[i] = platformY[enemyPlatform[i]] + 2;
                    } else if (enemySurface[i] == 2) {
                        enemyY[i] = platformY[enemyPlatform[i]] + 34;
                    } else if (enemySurface[i] == 3) {
                        enemyY[i] = platformBottom[enemyPlatform[i]] + 5 + 29;
                    }
                } else if (enemyY[i] <= platformY[enemyPlatform[i]] + 2) {
                    if (platformY[enemyPlatform[i]] + 2 - enemyY[i] < 32) {
                        enemyY[i] = platformY[enemyPlatform[i]] + 2;
                        enemySurface[i] = 1;
                    } else {
                        enemyX[i] = enemyPrevX[i];
                        enemySurface[i] = enemyLastSurface[i];
                        enemyPlatform[i] = enemyPlatformPrev[i];
                        if (enemySurface[i] == 1) {
                            enemyY[i] = platformY[enemyPlatform[i]] + 2;
                        } else if (enemySurface[i] == 2) {
                            enemyY[i] = platformY[enemyPlatform[i]] + 34;
                        } else if (enemySurface[i] == 3) {
                            enemyY[i] = platformBottom[enemyPlatform[i]] + 5 + 29;
                        }
                    }
                } else if (enemyY[i] <= platformY[enemyPlatform[i]] + 34) {
                    enemyY[i] = platformY[enemyPlatform[i]] + 34;
                    enemySurface[i] = 2;
                } else if (platformBottom[enemyPlatform[i]] + 5 + 29 - enemyY[i] < 32) {
                    enemyY[i] = platformBottom[enemyPlatform[i]] + 5 + 29;
                    enemySurface[i] = 3;
                } else {
                    enemyX[i] = enemyPrevX[i];
                    enemySurface[i] = enemyLastSurface[i];
                    enemyPlatform[i] = enemyPlatformPrev[i];
                    if (enemySurface[i] == 1) {
                        enemyY[i] = platformY[enemyPlatform[i]] + 2;
                    } else if (enemySurface[i] == 2) {
                        enemyY[i] = platformY[enemyPlatform[i]] + 34;
                    } else if (enemySurface[i] == 3) {
                        enemyY[i] = platformBottom[enemyPlatform[i]] + 5 + 29;
                    }
                }
                computeBounds(1, i, enemyX[i], enemyY[i], enemyFrame[i], enemyDir[i]);
            }
            // a jump kick knocks out any enemy the player lands in
            if (gamePhase == 2 && jumpStep != 0) {
                for (int i = 0; i < enemyCount; i++) {
                    // A kick counts during any jump step: the feet must lie within the enemy's
                    // height and the x within its box. The enemy dies for 150 points, 200 during a
                    // blackout, and the score is capped at 999999.
                    if (enemyState[i] == 2 && playerY <= enemyY[i] && enemyTop[i] <= playerY && playerX <= enemyMaxX[i] && enemyMinX[i] <= playerX) {
                        enemySurface[i] = 4;
                        enemyState[i] = 6;
                        enemyTimer[i] = 0;
                        if (blackout == 1) {
                            score += 200;
                        } else {
                            score += 150;
                        }
                        if (999999 < score) {
                            score = 999999;
                        }
                    }
                }
            }
            // Lamp states advance here. A lamp hit this tick (2) starts falling on the next tick,
            // with a sound.
            for (int i = 0; i < ladderCount; i++) {
                if (ladderState[i] == 2) {
                    ladderState[i] = 1;
                    playSound(7);
                } else if (ladderState[i] == 1) {
                    // A falling lamp drops 6 pixels per tick and lands once its bottom (y + 5)
                    // crosses the floor line of its row (ladderY + 29). An active enemy it touches
                    // on the way dies without scoring, and the lamp stops there.
                    ladderCurY[i] += 6;
                    if (ladderPrevY[i] + 6 - 1 < ladderY[i] + 29 && ladderY[i] + 29 <= ladderCurY[i] + 6 - 1) {
                        ladderState[i] = 3;
                        ladderTimer[i] = 0;
                    } else {
                        for (int k = 0; k < enemyCount; k++) {
                            if (enemyState[k] == 2 && enemyTop[k] <= ladderCurY[i] && ladderCurY[i] <= enemyY[k] && enemyMinX[k] - 1 <= ladderX[i] && ladderX[i] <= enemyMaxX[k] + 1) {
                                ladderState[i] = 3;
                                ladderTimer[i] = 0;
                                enemySurface[k] = 4;
                                enemyState[k] = 6;
                                enemyTimer[k] = 0;
                            }
                        }
                    }
                } else if (ladderState[i] == 3) {
                    // Landed: blackout stays 1 for 30 ticks, then returns to 0 and the lamp is
                    // finished (state 4).
                    if (ladderTimer[i] < 30) {
                        blackout = 1;
                        ++ladderTimer[i];
                    } else {
                        blackout = 0;
                        ladderTimer[i] = 0;
                        ladderState[i] = 4;
                    }
                }
            }
            // Player bullets move 10 pixels per tick. In each direction the checks run in order:
            // the lamp target (only while blackout is 0; 300 points, then blackout 2), the wall
            // stop, enemies, then car bodies.
            for (int i = 0; i < 3; i++) {
                if (bulletState[i] < 2) continue;
                if (bulletType[i] == 4) {
                    bulletX[i] += 10;
                    if (bulletTargetX[i] != 0 && blackout == 0 && bulletOriginX[i] <= bulletTargetX[i] && bulletTargetX[i] <= bulletX[i]) {
                        ladderState[bulletTarget[i]] = 2;
                        bulletX[i] = bulletTargetX[i];
                        bulletState[i] = 1;
                        blackout = 2;
                        score += 300;
                        if (999999 < score) {
                            score = 999999;
                        }
                    }
                    // The bullet stops at the wall when the wall x lies within this tick's sweep.
                    if (bulletState[i] != 1 && bulletOriginX[i] <= bulletHitX[i] && bulletHitX[i] <= bulletX[i]) {
                        bulletX[i] = bulletHitX[i];
                        bulletState[i] = 1;
                    }
                    // An enemy dies when the bullet's y is within its height and its x lies in the
                    // sweep. Only enemies on the bullet's side of the player count. It scores 100,
                    // or 150 during a blackout.
                    for (int k = 0; k < enemyCount; k++) {
                        if (enemyState[k] == 2 && bulletY[i] <= enemyY[k] && enemyTop[k] + 1 <= bulletY[i] && bulletOriginX[i] <= enemyPrevX[k] && enemyX[k] <= bulletX[i] && playerX <= enemyX[k]) {
                            bulletX[i] = enemyX[k];
                            bulletState[i] = 1;
                            enemySurface[k] = 4;
                            enemyState[k] = 6;
                            enemyTimer[k] = 0;
                            if (blackout == 1) {
                                score += 150;
                            } else {
                                score += 100;
                            }
                            if (999999 < score) {
                                score = 999999;
                            }
                        }
                    }
                    // A bullet crossing a car's roof band (platformY + 2 to + 4) or cabin floor
                    // band (+ 34 to + 36) inside the shaft column stops at the shaft edge it
                    // entered from.
                    if (bulletState[i] != 1) {
                        for (int k = 0; k < platformCount; k++) {
                            if ((platformY[k] + 2 <= bulletY[i] && bulletY[i] <= platformY[k] + 4 || platformY[k] + 34 <= bulletY[i] && bulletY[i] <= platformY[k] + 36) && platformX[k] <= bulletX[i] && bulletX[i] <= platformX[k] + 16 - 1) {
                                bulletX[i] = platformX[k];
                                bulletState[i] = 1;
                            }
                        }
                    }
                } else {
                    bulletX[i] -= 10;
                    if (bulletTargetX[i] != 0 && blackout == 0 && bulletX[i] <= bulletTargetX[i] && bulletTargetX[i] <= bulletOriginX[i]) {
                        ladderState[bulletTarget[i]] = 2;
                        bulletX[i] = bulletTargetX[i];
                        bulletState[i] = 1;
                        blackout = 2;
                        score += 300;
                        if (999999 < score) {
                            score = 999999;
                        }
                    }
                    if (bulletState[i] != 1 && bulletX[i] <= bulletHitX[i] && bulletHitX[i] <= bulletOriginX[i]) {
                        bulletX[i] = bulletHitX[i];
                        bulletState[i] = 1;
                    }
                    for (int k = 0; k < enemyCount; k++) {
                        if (enemyState[k] == 2 && bulletY[i] <= enemyY[k] && enemyTop[k] + 1 <= bulletY[i] && enemyPrevX[k] <= bulletOriginX[i] && bulletX[i] <= enemyX[k] && enemyX[k] <= playerX) {
                            bulletX[i] = enemyX[k];
                            bulletState[i] = 1;
                            enemySurface[k] = 4;
                            enemyState[k] = 6;
                            enemyTimer[k] = 0;
                            if (blackout == 1) {
                                score += 150;
                            } else {
                                score += 100;
                            }
                            if (999999 < score) {
                                score = 999999;
                            }
                        }
                    }
                    if (bulletState[i] != 1) {
                        for (int k = 0; k < platformCount; k++) {
                            if ((platformY[k] + 2 <= bulletY[i] && bulletY[i] <= platformY[k] + 4 || platformY[k] + 34 <= bulletY[i] && bulletY[i] <= platformY[k] + 36) && platformX[k] <= bulletX[i] && bulletX[i] <= platformX[k] + 16 - 1) {
                                bulletX[i] = platformX[k] + 16 - 1;
                                bulletState[i] = 1;
                            }
                        }
                    }
                }
            }
            // Enemy shots use the same motion and wall stop, but only a controllable player (phase
            // 2) can be hit. A hit needs the shot's y within the body, the player's x inside the
            // sweep and the player beyond the enemy. With frame 4 the shot must also be at least 3
            // pixels above the feet.
            for (int i = 0; i < enemyCount; i++) {
                for (int k = 0; k < 3; k++) {
                    if (shotState[i][k] < 2) continue;
                    if (shotType[i][k] == 4) {
                        if (shotX[i][k] + 10 < shotLimit[i][k]) {
                            shotX[i][k] += 10;
                        } else {
                            shotX[i][k] = shotLimit[i][k];
                            shotState[i][k] = 1;
                        }
                        if (gamePhase == 2) {
                            if (animFrame != 4) {
                                // A hit starts the shot death (phase 6) and plays the death
                                // effect.
                                if (shotY[i][k] <= playerY && spriteTop + 1 <= shotY[i][k] && shotStartX[i][k] <= savedX && playerX <= shotX[i][k] && enemyX[i] <= playerX) {
                                    shotX[i][k] = playerX;
                                    shotState[i][k] = 1;
                                    gamePhase = 6;
                                    animFrame = 14;
                                    stepCounter = 0;
                                    surfaceType = 4;
                                    soundCooldown = 5;
                                    playSound(6);
                                    effectPending = true;
                                }
                            } else if (shotY[i][k] <= playerY - 3 && spriteTop + 1 <= shotY[i][k] && shotStartX[i][k] <= savedX && playerX <= shotX[i][k] && enemyX[i] <= playerX) {
                                shotX[i][k] = playerX;
                                shotState[i][k] = 1;
                                gamePhase = 6;
                                animFrame = 14;
                                stepCounter = 0;
                                surfaceType = 4;
                                soundCooldown = 5;
                                playSound(6);
                                effectPending = true;
                            }
                        }
                        if (shotState[i][k] != 1) {
                            for (int p = 0; p < platformCount; p++) {
                                if ((platformY[p] + 2 <= shotY[i][k] && shotY[i][k] <= platformY[p] + 4 || platformY[p] + 34 <= shotY[i][k] && shotY[i][k] <= platformY[p] + 36) && platformX[p] <= shotX[i][k] && shotX[i][k] <= platformX[p] + 16 - 1) {
                                    shotX[i][k] = platformX[p];
                                    shotState[i][k] = 1;
                                }
                            }
                        }
                    } else {
                        if (shotLimit[i][k] < shotX[i][k] - 10) {
                            shotX[i][k] -= 10;
                        } else {
                            shotX[i][k] = shotLimit[i][k];
                            shotState[i][k] = 1;
                        }
                        if (gamePhase == 2) {
                            if (animFrame != 4) {
                                if (shotY[i][k] <= playerY && spriteTop + 1 <= shotY[i][k] && savedX <= shotStartX[i][k] && shotX[i][k] <= playerX && playerX <= enemyX[i]) {
                                    shotX[i][k] = playerX;
                                    shotState[i][k] = 1;
                                    gamePhase = 6;
                                    animFrame = 14;
                                    stepCounter = 0;
                                    surfaceType = 4;
                                    soundCooldown = 5;
                                    playSound(6);
                                    effectPending = true;
                                }
                            } else if (shotY[i][k] <= playerY - 3 && spriteTop + 1 <= shotY[i][k] && savedX <= shotStartX[i][k] && shotX[i][k] <= playerX && playerX <= enemyX[i]) {
                                shotX[i][k] = playerX;
                                shotState[i][k] = 1;
                                gamePhase = 6;
                                animFrame = 14;
                                stepCounter = 0;
                                surfaceType = 4;
                                soundCooldown = 5;
                                playSound(6);
                                effectPending = true;
                            }
                        }
                        if (shotState[i][k] != 1) {
                            for (int p = 0; p < platformCount; p++) {
                                if ((platformY[p] + 2 <= shotY[i][k] && shotY[i][k] <= platformY[p] + 4 || platformY[p] + 34 <= shotY[i][k] && shotY[i][k] <= platformY[p] + 36) && platformX[p] <= shotX[i][k] && shotX[i][k] <= platformX[p] + 16 - 1) {
                                    shotX[i][k] = platformX[p] + 16 - 1;
                                    shotState[i][k] = 1;
                                }
                            }
                        }
                    }
                }
            }
            // Camera: on a roof the view starts 62 pixels above the car top, inside a car 30
            // above. It is clamped to 0 and 960 - screenHeight + 32 (864 for a 128-pixel screen).
            // callRange is 3 only when no clamping was needed.
            if (gamePhase != 7 && gamePhase != 0) {
                if (surfaceType == 1) {
                    scrollTarget = platformY[playerPlatform] - 62;
                } else if (surfaceType == 2) {
                    scrollTarget = platformY[playerPlatform] - 30;
                }
                callRange = 5;
                if (scrollTarget > 0) {
                    if (scrollTarget < 960 - screenHeight + 32) {
                        scrollY = scrollTarget;
                        callRange = 3;
                    } else {
                        scrollY = 960 - screenHeight + 32;
                    }
                } else {
                    scrollY = 0;
                }
            }
            // enemies that leave the visible area are despawned
            for (int i = 0; i < enemyCount; i++) {
                // Enemies more than 32 pixels beyond either screen edge go back to waiting and
                // restart their normal spawn timer.
                if (enemyState[i] == 2 && (enemyY[i] - scrollY < -32 || screenHeight + 32 < enemyTop[i] - scrollY)) {
                    enemyState[i] = 0;
                    enemyTimer[i] = 0;
                    enemySurface[i] = 4;
                }
            }
        } else if (state == 3) {
            // Entry: the start car slides down 2 pixels per tick from y -27 to platformTop with
            // the player inside, then play begins.
            if (platformY[startPlatform] < platformTop[startPlatform]) {
                platformY[startPlatform] += 2;
            } else {
                state = 2;
            }
            // The player is held on the cabin floor during the slide.
            playerY = platformY[startPlatform] + 34;
        } else if (state == 5) {
            // Return after an exit ride with doors left: first the jump set up by state 8 plays.
            // Then the camera scrolls up 10 pixels per tick to the first door not yet entered, and
            // the player is placed in front of it.
            if (jumpStep == 0) {
                int door;
                // Entered doors have x 0, so this finds the first one still closed.
                for (door = 0; mineX.length > door && mineX[door] == 0; door++) {
                }
                if (mineY[door] - 30 < scrollY - 10) {
                    scrollY -= 10;
                } else {
                    scrollY = mineY[door] - 30;
                    scrollTarget = mineY[door] - 30;
                    playerX = mineX[door] + 7;
                    playerY = mineY[door] + 29;
                    playerPlatform = 0;
                    surfaceType = 4;
                    state = 2;
                }
            } else {
                animFrame = stepTable[jumpStep - 1][0];
                playerY += stepTable[jumpStep - 1][1];
                if (jumpStep < 9) {
                    ++jumpStep;
                } else {
                    jumpStep = 0;
                    jumpDir = 0;
                }
            }
        } else if (state == 6) {
            // Intro timeline driven by frameTick, which paint advances every 200 ms. A sound plays
            // at 0, and the figure slides along a line on ticks 8 to 16 and 18 to 24. At 26 it
            // drops into the car, on 35 to 42 it walks right to 8 pixels past stopX, and from 44
            // the car sinks 2 pixels per tick. At 65 the level loads.
            if (frameTick >= 65) {
                frameTick = 0;
                this.loadLevel(mission);
            } else if (frameTick == 0) {
                playSound(2);
            } else if (8 <= frameTick && frameTick <= 16) {
                // The 35/48 slope is applied to the whole product. At tick 16, 8 * 5 * 35 / 48
                // gives 29 pixels down and 40 across, which is where the next segment's +40 and
                // +29 begin.
                playerX = -10 + (screenWidth - 120) / 2 + (frameTick - 8) * 5;
                playerY = screenHeight - 81 + (frameTick - 8) * 5 * 35 / 48;
                animFrame = 22;
            } else if (18 <= frameTick && frameTick <= 24) {
                playerX = -10 + (screenWidth - 120) / 2 + 40 + (frameTick - 18) * 2;
                playerY = screenHeight - 81 + 29 + (frameTick - 18) * 2 * 35 / 48;
                if (frameTick % 2 != 1) {
                    animFrame = 22;
                } else {
                    animFrame = 23;
                }
            } else if (frameTick == 26) {
                playerX -= 5;
                playerY += 30;
                poseMode = 4;
                animFrame = 3;
            } else if (27 <= frameTick && frameTick <= 28) {
                playerY = slotY + 34;
                animFrame = 5;
            } else if (frameTick == 29) {
                poseMode = 3;
            } else if (frameTick == 31) {
                poseMode = 4;
            } else if (frameTick == 33) {
                animFrame = 0;
            } else if (35 <= frameTick && frameTick <= 42) {
                // Walking frames go 1, 0, 2, 0 on ticks 35, 36, 37, 38, and the figure stops at
                // stopX + 8.
                playerX += 4;
                poseMode = 4;
                if ((frameTick - 34) % 4 == 2) {
                    animFrame = 0;
                } else if ((frameTick - 34) % 4 == 3) {
                    animFrame = 2;
                } else {
                    animFrame = (frameTick - 34) % 4;
                }
                if (playerX >= stopX + 8) {
                    playerX = stopX + 8;
                    animFrame = 0;
                }
            } else if (44 <= frameTick) {
                playerY += 2;
                slotY += 2;
            }
        } else if (state == 7) {
            if (frameTick == 1) {
            }
            // Outro timeline at 100 ms per tick. The car rises on ticks 1 to 6, the figure walks
            // left on 8 to 13 and jumps on the odd ticks 15 to 27, sounds play at 39 and 63, and
            // on 64 to 70 the figure and the icon move 12 pixels left per tick.
            if (1 <= frameTick && frameTick <= 6) {
                slotY += 2;
                bonusYPos += 2;
            } else if (8 <= frameTick && frameTick <= 13) {
                bonusCursorX -= 4;
                poseMode = 3;
                if ((frameTick - 8) % 4 == 3) {
                    bonusFrame = 2;
                } else if ((frameTick - 8) % 4 == 2) {
                    bonusFrame = 0;
                } else {
                    bonusFrame = (frameTick - 8) % 4;
                }
            } else if (14 <= frameTick && frameTick <= 27) {
                // The jump rises 5 pixels on ticks 15, 17 and 19, holds on 21 and drops 5 on 23,
                // 25 and 27, so it ends at its starting height while moving 4 pixels left on each
                // odd tick.
                if (frameTick % 2 == 1) {
                    bonusCursorX -= 4;
                    if (frameTick <= 19) {
                        bonusYPos -= 5;
                    } else if (frameTick != 21) {
                        bonusYPos += 5;
                    }
                    if (frameTick == 15 || frameTick == 25) {
                        bonusFrame = 3;
                    } else if (frameTick == 27) {
                        bonusFrame = 0;
                    } else {
                        bonusFrame = 4;
                    }
                    poseMode = 3;
                }
            } else if (frameTick == 28) {
                // For mission 3 this is 42 + 3000 / 100 = 72.
                soundCooldown = 42 + 1000 * mission / 100;
            } else if (frameTick == 39) {
                playSound(9);
            } else if (frameTick == 63) {
                playSound(8);
            } else if (64 <= frameTick && frameTick <= 70) {
                bonusCursorX -= 12;
                ufoX -= 12;
            }
        } else if (state == 8) {
            // Exit ride: car and player sink 2 pixels per tick until the car top passes 955 with
            // the player in the cabin. Then state 5 returns to a remaining door, or, with none
            // left, the outro starts.
            if (platformY[playerPlatform] > 955 && playerY == platformY[playerPlatform] + 34) {
                if (remainingMines > 0) {
                    state = 5;
                    jumpStep = 1;
                    surfaceType = 4;
                } else {
                    // The mission bonus of 1000 * mission is added here; state 7 only counts it up
                    // on screen.
                    score += 1000 * mission;
                    if (999999 < score) {
                        score = 999999;
                    }
                    slotY = 0;
                    // Outro layout: the icon starts 42 pixels into the playfield and the figure 8
                    // pixels inside the right edge of the 120-pixel playfield.
                    ufoX = 42 + (screenWidth - 120) / 2;
                    bonusCursorX = screenWidth - (screenWidth - 120) / 2 - 8;
                    bonusYPos = slotY + 34;
                    poseMode = 3;
                    bonusFrame = 0;
                    frameTick = 0;
                    bonusScore = 0;
                    state = 7;
                    stopMusic(1);
                }
                return;
            }
            platformY[playerPlatform] += 2;
            playerY += 2;
        }
    }

    /**
     * Draws the current state. In several states it also advances timers and switches phases, so
     * it must run once after each update.
     */
    public final void paint(Graphics graphics) {
        // Every text line below uses the small monospace font, and the centring maths relies on it
        // being set.
        graphics.setFont(smallFont);
        // Playfield states: the building, cars, lamps, enemies, shots and player are drawn at
        // world y minus scrollY.
        if (state == 2 || state == 3 || state == 5 || state == 8) {
            // The gray strip is the ground below the last floor, at world y 960.
            if (960 - scrollY < screenHeight) {
                graphics.setColor(156, 156, 156);
                graphics.fillRect(0, 960 - scrollY, screenWidth, 32);
            }
            // Only visible rows are drawn. With scrollY 100 and a 128-pixel screen this covers
            // rows 3 to 8, never past row 29.
            for (int row = scrollY / 32; row < scrollY / 32 + (screenHeight / 32 + 2) && 30 > row; row++) {
                int rowY = row * 32 - scrollY;
                if (rowY < screenHeight && -32 < rowY) {
                    this.drawTile(graphics, (screenWidth - 120) / 2, rowY, 6);
                    this.drawTile(graphics, 116 + (screenWidth - 120) / 2, rowY, 7);
                }
            }
            for (int row = scrollY / 32; row < scrollY / 32 + (screenHeight / 32 + 2) && 30 > row; row++) {
                int rowY = row * 32 - scrollY;
                if (rowY < screenHeight && -32 < rowY) {
                    int tileX = 4 + (screenWidth - 120) / 2;
                    for (int col = 0; col < 7; col++) {
                        // A cell claimed by an appearing enemy (19) is drawn as a free cell (1).
                        if (grid[row][col] == 19) {
                            this.drawTile(graphics, tileX, rowY, 1 + rowTileOffset[row]);
                        } else {
                            // For example, a door (2) in an offset row (13) draws tile 15.
                            this.drawTile(graphics, tileX, rowY, grid[row][col] + rowTileOffset[row]);
                        }
                        tileX += 16;
                    }
                }
            }
            // The exit tile sits at world y 960, below the last floor.
            if (exitY - scrollY < screenHeight) {
                this.drawTile(graphics, exitX, exitY - scrollY, 4);
            }
            // Door and spawn animations advance only during play and the entry slide.
            if (state == 2 || state == 3) {
                // Opening: five frames from tileImages 21 to 25 are drawn over the door. Then the
                // cell's own tile is drawn again and phase 8 starts waiting.
                if (gamePhase == 9) {
                    if (blinkTick == 5) {
                        this.drawTile(graphics, slotXs[selectedMine], 32 * playerRow - scrollY, 2 + rowTileOffset[playerRow]);
                        gamePhase = 8;
                        blinkTick = 0;
                    } else {
                        graphics.drawImage(tileImages[21 + blinkTick], slotXs[selectedMine] + 3, 32 * playerRow - scrollY + 8, Graphics.LEFT | Graphics.TOP);
                        ++blinkTick;
                    }
                } else if (gamePhase == 10) {
                    // Closing: five frames from 25 to 29, with the sound on the second. Then the
                    // player stands in front of the cell facing left, the cell becomes free (1),
                    // 500 points are added, the door's mineX/mineY entry is cleared, slotXs is
                    // rebuilt and remainingMines drops by one.
                    if (blinkTick == 5) {
                        this.drawTile(graphics, slotXs[selectedMine], 32 * playerRow - scrollY, 2 + rowTileOffset[playerRow]);
                        playerX = slotXs[selectedMine] + 7;
                        facing = 3;
                        gamePhase = 2;
                        grid[playerRow][(slotXs[selectedMine] - (4 + (screenWidth - 120) / 2)) / 16] = 1;
                        score += 500;
                        if (999999 < score) {
                            score = 999999;
                        }
                        for (int i = 0; i <= mineX.length; i++) {
                            if (mineX[i] == slotXs[selectedMine] && mineY[i] == 32 * playerRow) {
                                mineX[i] = 0;
                                mineY[i] = 0;
                                break;
                            }
                        }
                        for (int i = 0; i < 7; i++) {
                            slotXs[i] = 0;
                        }
                        int slot = 0;
                        for (int col = 0; col < 7; col++) {
                            if (grid[playerRow][col] == 2) {
                                slotXs[slot++] = 4 + (screenWidth - 120) / 2 + 16 * col;
                            }
                        }
                        selectedMine = 0;
                        blinkTick = 0;
                        --remainingMines;
                    } else {
                        graphics.drawImage(tileImages[25 + blinkTick], slotXs[selectedMine] + 3, 32 * playerRow + 8 - scrollY, Graphics.LEFT | Graphics.TOP);
                        ++blinkTick;
                        if (blinkTick == 2) {
                            playSound(5);
                        }
                    }
                }
                // Appearing enemies: five frames from tileImages 30 to 34 at the cell, then the
                // enemy becomes active at the cell centre facing left. An enemyFloor and
                // enemyLastContext of -1 force fresh wall limits and a fresh decision on the next
                // update.
                for (int i = 0; i < enemyCount; i++) {
                    if (enemyState[i] != 1) continue;
                    if (enemyTimer[i] == 5) {
                        enemyY[i] = enemyBaseY[i] + 29;
                        enemyX[i] = enemyBaseX[i] + 7;
                        enemyFrame[i] = 0;
                        enemyDir[i] = 3;
                        enemyFloor[i] = -1;
                        enemyLastContext[i] = -1;
                        enemyStep[i] = 0;
                        enemyState[i] = 2;
                        grid[enemyBaseY[i] / 32][(enemyBaseX[i] - (4 + (screenWidth - 120) / 2)) / 16] = 1;
                        enemyTimer[i] = 0;
                        enemyBaseY[i] = 0;
                        enemyBaseX[i] = 0;
                    } else {
                        graphics.drawImage(tileImages[30 + enemyTimer[i]], enemyBaseX[i] + 3, enemyBaseY[i] + 8 - scrollY, Graphics.LEFT | Graphics.TOP);
                        ++enemyTimer[i];
                    }
                }
            }
            // A car is drawn while any part of it can show, down to 39 pixels above the screen
            // top.
            for (int i = 0; i < platformCount; i++) {
                int screenY = platformY[i] - scrollY;
                if (-39 < screenY && screenY < screenHeight) {
                    this.drawTile(graphics, platformX[i], screenY, 8);
                }
            }
            // Intact and just-hit lamps use types 11 and 12. A falling lamp draws type 9 at its
            // fixed y plus type 10 at ladderCurY, and landed or finished lamps draw type 9 only.
            for (int i = 0; i < ladderCount; i++) {
                int screenY = ladderY[i] - scrollY;
                if (screenY < screenHeight && -32 < screenY) {
                    if (ladderState[i] == 0) {
                        this.drawLadder(ladderX[i], ladderY[i] - scrollY, 11, graphics);
                    } else if (ladderState[i] == 2) {
                        this.drawLadder(ladderX[i], ladderY[i] - scrollY, 12, graphics);
                    } else if (ladderState[i] != 3 && ladderState[i] != 4) {
                        if (ladderState[i] == 1) {
                            this.drawLadder(ladderX[i], ladderY[i] - scrollY, 9, graphics);
                            this.drawLadder(ladderX[i], ladderCurY[i] - scrollY, 10, graphics);
                        }
                    } else {
                        this.drawLadder(ladderX[i], ladderY[i] - scrollY, 9, graphics);
                    }
                }
            }
            // Shot slots are drawn and advanced here. 3 becomes 2 without drawing, 2 draws the
            // projectile, and 1 draws an impact icon 2 or 5 pixels left of x (type / 4 * 3 + 2 for
            // type 3 or 4) and frees the slot.
            if (state == 2 || state == 3) {
                for (int i = 0; i < enemyCount; i++) {
                    for (int k = 0; k < 3; k++) {
                        if (shotState[i][k] == 2) {
                            this.drawIcon(shotX[i][k] - 2, shotY[i][k] - 1 - scrollY, 0, graphics);
                        } else if (shotState[i][k] == 1) {
                            this.drawIcon(shotX[i][k] - (shotType[i][k] / 4 * 3 + 2), shotY[i][k] - 5 - scrollY, shotType[i][k] - 2, graphics);
                            shotState[i][k] = 0;
                        } else if (shotState[i][k] == 3) {
                            shotState[i][k] = 2;
                        }
                    }
                }
                for (int i = 0; i < enemyCount; i++) {
                    // Crushed enemies (4 and 5) keep being drawn. Dying ones blink on odd ticks
                    // for five ticks and then wait again for column 0 of their kind's row.
                    if (2 <= enemyState[i] && enemyState[i] <= 5) {
                        this.drawEnemy(graphics, 1, enemyX[i] - frameData[1][enemyFrame[i]][enemyDir[i] % 4], enemyY[i] - frameData[1][enemyFrame[i]][1] + 1 - scrollY, enemyFrame[i], enemyDir[i]);
                    } else if (enemyState[i] == 6) {
                        if (enemyTimer[i] == 5) {
                            enemyWait[i] = actionTable[enemyKind[i]][0];
                            enemyState[i] = 0;
                        } else {
                            if (enemyTimer[i] % 2 == 1) {
                                this.drawEnemy(graphics, 1, enemyX[i] - frameData[1][17][enemyDir[i] % 4], enemyY[i] - frameData[1][17][1] + 1 - scrollY, 17, enemyDir[i]);
                            }
                            ++enemyTimer[i];
                        }
                    }
                }
                for (int i = 0; i < 3; i++) {
                    if (bulletState[i] == 2) {
                        this.drawIcon(bulletX[i] - 2, bulletY[i] - 1 - scrollY, 0, graphics);
                    } else if (bulletState[i] == 1) {
                        this.drawIcon(bulletX[i] - (bulletType[i] / 4 * 3 + 2), bulletY[i] - 5 - scrollY, bulletType[i] - 2, graphics);
                        bulletState[i] = 0;
                    } else if (bulletState[i] == 3) {
                        bulletState[i] = 2;
                    }
                }
            }
            // Phases 2 to 5 anchor the sprite at the feet using the frame height. Phases 6 and 7
            // use column 6 instead, and paint also advances their stepCounter.
            if (2 <= gamePhase && gamePhase <= 5) {
                this.drawSprite(0, playerX - frameData[0][animFrame][facing % 4], playerY - frameData[0][animFrame][1] + 1 - scrollY, animFrame, facing, graphics);
            } else if (gamePhase == 6) {
                if (stepCounter == 5) {
                    gamePhase = 0;
                } else {
                    this.drawSprite(0, playerX - frameData[0][animFrame][facing % 4], playerY - frameData[0][animFrame][6] - scrollY, animFrame, facing, graphics);
                    ++stepCounter;
                }
            } else if (gamePhase == 7) {
                this.drawSprite(0, playerX - frameData[0][animFrame][facing % 4], playerY - frameData[0][animFrame][6] - scrollY, animFrame, facing, graphics);
                ++stepCounter;
            }
            // Standing controllable in a car whose top is below y 923 starts the exit ride (state
            // 8).
            if ((state == 2 || state == 3) && platformY[playerPlatform] > 923 && playerY >= platformY[playerPlatform] + 34 && gamePhase == 2) {
                walkStep = 0;
                animFrame = 0;
                state = 8;
            }
        } else if (state == 1) {
            // Mission title: shown for 16 ticks, then the intro scene is prepared with the figure
            // off-screen and the car 37 pixels above the bottom.
            if (menuMode == 2) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(255, 255, 255);
                graphics.drawString("Mission: ".concat(Integer.toString(mission)), screenWidth / 2 - smallFont.stringWidth("Mission: ".concat(Integer.toString(mission))) / 2, 35, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("Score: ".concat(Integer.toString(score)), screenWidth / 2 - smallFont.stringWidth("Score: ".concat(Integer.toString(score))) / 2, 75, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("Life: ".concat(Integer.toString(lives)), screenWidth / 2 - smallFont.stringWidth("Life: ".concat(Integer.toString(lives))) / 2, 95, Graphics.LEFT | Graphics.TOP);
                if (15 < timer && menuMode == 2) {
                    stopX = 52 + (screenWidth - 120) / 2;
                    slotY = screenHeight - 32 - 5;
                    blackout = 0;
                    playerX = -50;
                    playerY = -50;
                    frameTick = 0;
                    state = 6;
                } else {
                    ++timer;
                }
            }
        } else if (state == 4) {
            // Retry: the word blinks (drawn on 3 ticks of every 5), and after 21 ticks
            // restartLevel respawns the player, since state is no longer 2.
            if (outcome == 0) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(255, 255, 255);
                if (timer % 5 < 3) {
                    graphics.drawString("Retry", screenWidth / 2 - smallFont.stringWidth("Retry") / 2, 35, Graphics.LEFT | Graphics.TOP);
                }
                graphics.drawString("Score: ".concat(Integer.toString(score)), screenWidth / 2 - smallFont.stringWidth("Score: ".concat(Integer.toString(score))) / 2, 75, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("Life: ".concat(Integer.toString(lives)), screenWidth / 2 - smallFont.stringWidth("Life: ".concat(Integer.toString(lives))) / 2, 95, Graphics.LEFT | Graphics.TOP);
                if (20 < timer) {
                    this.restartLevel();
                } else {
                    ++timer;
                }
            } else if (outcome == 1) {
                // Game over only counts ticks. A key press leaves through returnToMenu because
                // endGame has set closing.
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(255, 255, 255);
                if (timer % 5 < 3) {
                    graphics.drawString("Game over", screenWidth / 2 - smallFont.stringWidth("Game over") / 2, 35, Graphics.LEFT | Graphics.TOP);
                }
                graphics.drawString("Score: ".concat(Integer.toString(score)), screenWidth / 2 - smallFont.stringWidth("Score: ".concat(Integer.toString(score))) / 2, 75, Graphics.LEFT | Graphics.TOP);
                ++timer;
            }
        } else if (state == 6) {
            // Intro scene: the background image, a line from tick 8 on, the car at stopX and the
            // figure. Frames 22 and 23 are always drawn facing right.
            graphics.drawImage(sprites[44], 0, 0, Graphics.LEFT | Graphics.TOP);
            if (frameTick >= 8) {
                graphics.setColor(255, 255, 255);
                graphics.drawLine((screenWidth - 120) / 2 - 1, screenHeight - 72, (screenWidth - 120) / 2 + 47, screenHeight - 37);
            }
            this.drawTile(graphics, stopX, screenHeight - 32, 4);
            this.drawTile(graphics, stopX, slotY, 8);
            if (frameTick >= 1 && frameTick <= 7) {
                for (int i = 0; i < frameTick; i++) {
                    this.drawIcon((screenWidth - 120) / 2 - 1 + i * 7, screenHeight - 72 + i * 5, 4, graphics);
                }
            }
            if (animFrame != 22 && animFrame != 23) {
                if (poseMode == 4) {
                    this.drawSprite(0, playerX - frameData[0][animFrame][0], playerY - frameData[0][animFrame][1] + 1, animFrame, 4, graphics);
                } else {
                    this.drawSprite(0, playerX - frameData[0][animFrame][3], playerY - frameData[0][animFrame][1] + 1, animFrame, 3, graphics);
                }
            } else {
                this.drawSprite(0, playerX - frameData[0][animFrame][3], playerY - frameData[0][animFrame][1] + 1, animFrame, 4, graphics);
            }
            ++frameTick;
        } else if (state == 7) {
            // Mission complete: the roof strip of the building is drawn from rectangles and lines,
            // then the text, the bonus counter, the car and the figure.
            int left = -24 + (screenWidth - 120) / 2;
            int boltOffset = -24;
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(140, 140, 128);
            graphics.fillRect((screenWidth - 120) / 2, 15, 128 - left, 32);
            graphics.setColor(92, 92, 96);
            graphics.fillRect((screenWidth - 120) / 2, 45, 128 - left, 2);
            graphics.drawLine(left, 43, 124 - left, 43);
            graphics.drawLine(left, 17, 124 + left, 17);
            graphics.drawLine(left + 3, 15, left + 3, 47);
            graphics.drawLine(left + 19, 15, left + 19, 47);
            graphics.drawLine(left + 35, 15, left + 35, 47);
            graphics.drawLine(left + 51, 15, left + 51, 47);
            graphics.drawLine(left + 67, 15, left + 67, 47);
            graphics.drawLine(left + 83, 15, left + 83, 47);
            graphics.drawLine(left + 99, 15, left + 99, 47);
            graphics.drawLine(left + 115, 15, left + 115, 47);
            graphics.setColor(180, 196, 192);
            graphics.fillRect((screenWidth - 120) / 2, 47, 128 - left, 3);
            graphics.drawLine((screenWidth - 120) / 2, 19, 123 + left, 19);
            graphics.setColor(135, 147, 144);
            graphics.drawLine(left, 18, 124 + left, 18);
            int boltX;
            // Bolts are drawn every 32 pixels. With boltOffset -24 the loop draws at x 2, 34 and
            // 66 and leaves boltX at 98, where a last, differently shaded bolt is drawn.
            for (boltX = 26 + boltOffset; boltX <= 90 + boltOffset; boltX += 32) {
                graphics.setColor(92, 92, 96);
                graphics.drawLine(boltX, 15, boltX, 18);
                graphics.setColor(135, 147, 144);
                graphics.drawLine(boltX, 17, boltX, 17);
                graphics.setColor(92, 92, 96);
                graphics.drawLine(boltX + 1, 18, boltX + 1, 18);
                graphics.setColor(135, 147, 144);
                graphics.drawLine(boltX + 1, 15, boltX + 1, 15);
                graphics.setColor(180, 196, 192);
                graphics.drawLine(boltX + 1, 16, boltX + 1, 17);
                graphics.setColor(92, 92, 96);
                graphics.drawLine(boltX + 2, 15, boltX + 2, 18);
                graphics.setColor(135, 147, 144);
                graphics.drawLine(boltX + 2, 17, boltX + 2, 17);
            }
            graphics.setColor(92, 92, 96);
            graphics.drawLine(boltX - 2, 17, boltX - 2, 18);
            graphics.setColor(135, 147, 144);
            graphics.drawLine(boltX - 2, 19, boltX - 2, 19);
            graphics.setColor(92, 92, 96);
            graphics.drawLine(boltX, 15, boltX, 16);
            graphics.setColor(135, 147, 144);
            graphics.drawLine(boltX, 17, boltX, 18);
            graphics.setColor(135, 147, 144);
            graphics.drawLine(boltX + 1, 15, boltX + 1, 19);
            graphics.setColor(180, 196, 192);
            graphics.drawLine(boltX + 1, 16, boltX + 1, 18);
            graphics.setColor(92, 92, 96);
            graphics.drawLine(boltX + 2, 15, boltX + 2, 16);
            graphics.setColor(135, 147, 144);
            graphics.drawLine(boltX + 2, 17, boltX + 2, 18);
            if (frameTick >= 30) {
                graphics.setColor(255, 255, 255);
                graphics.drawString("Mission completed.", screenWidth / 2, 70, Graphics.HCENTER | Graphics.TOP);
            }
            // From tick 40 the shown bonus counts up 100 per frame while frameTick is held back,
            // so mission 3 pauses the timeline for 30 frames.
            if (frameTick >= 40 && 1000 * mission >= bonusScore) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 90, screenWidth, screenHeight - 90);
                graphics.setColor(255, 255, 255);
                graphics.drawString("Bonus: ", 20 + (screenWidth - 120) / 2, 90, Graphics.LEFT | Graphics.TOP);
                graphics.drawString(Integer.toString(bonusScore), 100 + (screenWidth - 120) / 2, 90, Graphics.RIGHT | Graphics.TOP);
                if (1000 * mission - 100 >= bonusScore) {
                    bonusScore += 100;
                    --frameTick;
                }
            }
            this.drawTile(graphics, screenWidth - (screenWidth - 120) / 2 - 16, 15, 4);
            this.drawTile(graphics, screenWidth - (screenWidth - 120) / 2 - 16, slotY, 8);
            this.drawSprite(0, bonusCursorX - frameData[0][bonusFrame][3], bonusYPos - frameData[0][bonusFrame][1] + 1, bonusFrame, 3, graphics);
            this.drawIcon(ufoX, 33, 5, graphics);
            // At tick 100: after mission 16 or later the final screen follows; otherwise the next
            // mission is saved as unlocked and its title shown.
            if (frameTick == 100) {
                soundCooldown = 0;
                if (16 <= mission) {
                    state = 10;
                } else {
                    ++mission;
                    this.saveProgress();
                    state = 1;
                    menuMode = 2;
                    timer = 0;
                }
                frameTick = 0;
                return;
            }
            ++frameTick;
        } else if (state == 10) {
            // Final screen for 51 ticks, then the game loops to mission 1 with loopCount raised,
            // so later levels use three class-2 enemies.
            if (50 < frameTick) {
                ++loopCount;
                mission = 1;
                state = 1;
                menuMode = 2;
                timer = 0;
                frameTick = 0;
            } else {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(255, 255, 255);
                graphics.drawString("Congratulations!", screenWidth / 2, 10, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("All mission", screenWidth / 2, 40, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("completed!", screenWidth / 2, 55, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("The end.", screenWidth / 2, 100, Graphics.HCENTER | Graphics.TOP);
                this.drawIcon((screenWidth - 36) / 2, 80, 5, graphics);
            }
            ++frameTick;
        } else if (state == 0) {
        }
        // black bars left and right of the playfield
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, (screenWidth - 120) / 2, screenHeight);
        graphics.fillRect(screenWidth - (screenWidth - 120) / 2, 0, (screenWidth - 120) / 2, screenHeight);
    }

    private void drawLadder(int x, int y, int type, Graphics graphics) {
        // Maps lamp draw types 9 to 12 to character images 29, 30, 27 and 28, anchored at the
        // top-left.
        if (blackout != 1) {
            switch (type) {
                case 9: {
                    graphics.drawImage(sprites[29], x, y, 0);
                    break;
                }
                case 10: {
                    graphics.drawImage(sprites[30], x, y, 0);
                    break;
                }
                case 11: {
                    graphics.drawImage(sprites[27], x, y, 0);
                    break;
                }
                case 12: {
                    graphics.drawImage(sprites[28], x, y, 0);
                    break;
                }
            }
        } else {
            switch (type) {
                case 9: {
                    graphics.drawImage(sprites[29], x, y, 0);
                    break;
                }
                case 10: {
                    graphics.drawImage(sprites[30], x, y, 0);
                    break;
                }
                case 11: {
                    graphics.drawImage(sprites[27], x, y, 0);
                    break;
                }
                case 12: {
                    graphics.drawImage(sprites[28], x, y, 0);
                    break;
                }
            }
        }
    }

    // During a blackout the darker tile set (images 9 to 17) is used.
    private void drawTile(Graphics graphics, int x, int y, int tile) {
        // Tiles 17 and 18 share images with 4 and 5. Tiles 13 to 16 map to images 18 to 20
        // whatever the lighting.
        if (blackout != 1) {
            switch (tile) {
                case 0: {
                    graphics.drawImage(tileImages[0], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                case 1: {
                    graphics.drawImage(tileImages[1], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                case 2: {
                    graphics.drawImage(tileImages[2], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                case 3: {
                    graphics.drawImage(tileImages[3], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                case 4: 
                case 17: {
                    graphics.drawImage(tileImages[4], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                case 5: 
                case 18: {
                    graphics.drawImage(tileImages[5], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                case 6: {
                    graphics.drawImage(tileImages[6], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                case 7: {
                    graphics.drawImage(tileImages[7], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                case 8: {
                    graphics.drawImage(tileImages[8], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                case 13: 
                case 14: {
                    graphics.drawImage(tileImages[18], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                case 15: {
                    graphics.drawImage(tileImages[19], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                case 16: {
                    graphics.drawImage(tileImages[20], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
            }
        } else {
            switch (tile) {
                case 0: {
                    graphics.drawImage(tileImages[9], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                case 1: {
                    graphics.drawImage(tileImages[10], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                case 2: {
                    graphics.drawImage(tileImages[11], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                case 3: {
                    graphics.drawImage(tileImages[12], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                case 4: 
                case 17: {
                    graphics.drawImage(tileImages[13], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                case 5: 
                case 18: {
                    graphics.drawImage(tileImages[14], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                case 6: {
                    graphics.drawImage(tileImages[15], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                case 7: {
                    graphics.drawImage(tileImages[16], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                case 8: {
                    graphics.drawImage(tileImages[17], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                case 13: 
                case 14: {
                    graphics.drawImage(tileImages[18], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                case 15: {
                    graphics.drawImage(tileImages[19], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                case 16: {
                    graphics.drawImage(tileImages[20], x, y, Graphics.LEFT | Graphics.TOP);
                    break;
                }
            }
        }
    }

    // Facing left (3) draws the sprites mirrored through the Nokia DirectGraphics API.
    private void drawSprite(int kind, int x, int y, int frame, int dir, Graphics graphics) {
        // Only kind 0, the player, is drawn. Facing left moves x 4 pixels right and mirrors most
        // frames. Frames 12 and 13 are drawn unmirrored, frame 0 is anchored at its horizontal
        // centre when mirrored, and frames 22 and 23 are drawn only facing right.
        if (kind == 0) {
            if (dir == 3) {
                x += 4;
                DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                switch (frame) {
                    case 0: {
                        directGraphics.drawImage(sprites[5], x, y, Graphics.HCENTER | Graphics.TOP, 8192);
                        break;
                    }
                    case 1: {
                        directGraphics.drawImage(sprites[11], x, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 2: {
                        directGraphics.drawImage(sprites[3], x, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 3: {
                        directGraphics.drawImage(sprites[11], x, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 4: {
                        directGraphics.drawImage(sprites[6], x, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 5: {
                        directGraphics.drawImage(sprites[1], x, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 6: {
                        directGraphics.drawImage(sprites[7], x, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 7: {
                        directGraphics.drawImage(sprites[8], x, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 8: {
                        directGraphics.drawImage(sprites[9], x, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 9: {
                        directGraphics.drawImage(sprites[10], x, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 10: {
                        directGraphics.drawImage(sprites[12], x, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 11: {
                        directGraphics.drawImage(sprites[13], x, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 12: {
                        graphics.drawImage(sprites[22], x, y, 0);
                        break;
                    }
                    case 13: {
                        graphics.drawImage(sprites[23], x, y, 0);
                        break;
                    }
                    case 14: {
                        directGraphics.drawImage(sprites[14], x, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 15: {
                        directGraphics.drawImage(sprites[15], x, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 16: {
                        directGraphics.drawImage(sprites[16], x, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 17: {
                        directGraphics.drawImage(sprites[17], x, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 18: {
                        directGraphics.drawImage(sprites[18], x, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 19: {
                        directGraphics.drawImage(sprites[19], x, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 20: {
                        directGraphics.drawImage(sprites[20], x, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 21: {
                        directGraphics.drawImage(sprites[21], x, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                }
            } else {
                switch (frame) {
                    case 0: {
                        graphics.drawImage(sprites[5], x, y, 0);
                        break;
                    }
                    case 1: {
                        graphics.drawImage(sprites[3], x, y, 0);
                        break;
                    }
                    case 2: {
                        graphics.drawImage(sprites[11], x, y, 0);
                        break;
                    }
                    case 3: {
                        graphics.drawImage(sprites[11], x, y, 0);
                        break;
                    }
                    case 4: {
                        graphics.drawImage(sprites[6], x, y, 0);
                        break;
                    }
                    case 5: {
                        graphics.drawImage(sprites[1], x, y, 0);
                        break;
                    }
                    case 6: {
                        graphics.drawImage(sprites[7], x, y, 0);
                        break;
                    }
                    case 7: {
                        graphics.drawImage(sprites[8], x, y, 0);
                        break;
                    }
                    case 8: {
                        graphics.drawImage(sprites[9], x, y, 0);
                        break;
                    }
                    case 9: {
                        graphics.drawImage(sprites[10], x, y, 0);
                        break;
                    }
                    case 10: {
                        graphics.drawImage(sprites[12], x, y, 0);
                        break;
                    }
                    case 11: {
                        graphics.drawImage(sprites[13], x, y, 0);
                        break;
                    }
                    case 12: {
                        graphics.drawImage(sprites[22], x, y, 0);
                        break;
                    }
                    case 13: {
                        graphics.drawImage(sprites[23], x, y, 0);
                        break;
                    }
                    case 14: {
                        graphics.drawImage(sprites[14], x, y, 0);
                        break;
                    }
                    case 15: {
                        graphics.drawImage(sprites[15], x, y, 0);
                        break;
                    }
                    case 16: {
                        graphics.drawImage(sprites[16], x, y, 0);
                        break;
                    }
                    case 17: {
                        graphics.drawImage(sprites[17], x, y, 0);
                        break;
                    }
                    case 18: {
                        graphics.drawImage(sprites[18], x, y, 0);
                        break;
                    }
                    case 19: {
                        graphics.drawImage(sprites[19], x, y, 0);
                        break;
                    }
                    case 20: {
                        graphics.drawImage(sprites[20], x, y, 0);
                        break;
                    }
                    case 21: {
                        graphics.drawImage(sprites[21], x, y, 0);
                        break;
                    }
                    case 22: {
                        graphics.drawImage(sprites[0], x, y, 0);
                        break;
                    }
                    case 23: {
                        graphics.drawImage(sprites[2], x, y, 0);
                        break;
                    }
                }
            }
        }
    }

    private void drawEnemy(Graphics graphics, int kind, int x, int y, int frame, int dir) {
        // Only kind 1 is drawn. Aiming and firing frames share images: 5 with 10, 8 with 13, and 9
        // with 14. Mirrored frames other than 0, 15 and 16 are moved 4 pixels right.
        int flashX = 0;
        int flashY = 0;
        if (kind == 1) {
            if (dir == 3) {
                DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                if (frame >= 10 && frame <= 14) {
                    flashX = x - 1;
                    flashY = y + frameData[1][frame][5];
                }
                switch (frame) {
                    case 0: {
                        directGraphics.drawImage(sprites[33], x, y, Graphics.HCENTER | Graphics.TOP, 8192);
                        break;
                    }
                    case 1: {
                        directGraphics.drawImage(sprites[34], x + 4, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 2: {
                        directGraphics.drawImage(sprites[35], x + 4, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 3: {
                        directGraphics.drawImage(sprites[36], x + 4, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 4: {
                        directGraphics.drawImage(sprites[37], x + 4, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 5: 
                    case 10: {
                        directGraphics.drawImage(sprites[38], x + 4, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 8: 
                    case 13: {
                        directGraphics.drawImage(sprites[39], x + 4, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 9: 
                    case 14: {
                        directGraphics.drawImage(sprites[40], x + 4, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 15: {
                        directGraphics.drawImage(sprites[31], x, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 16: {
                        directGraphics.drawImage(sprites[32], x, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                    case 17: {
                        directGraphics.drawImage(sprites[41], x + 4, y, Graphics.LEFT | Graphics.TOP, 8192);
                        break;
                    }
                }
            } else {
                if (frame >= 10 && frame <= 14) {
                    flashX = x + frameData[1][frame][4];
                    flashY = y + frameData[1][frame][5];
                }
                switch (frame) {
                    case 0: {
                        graphics.drawImage(sprites[33], x, y, 0);
                        break;
                    }
                    case 1: {
                        graphics.drawImage(sprites[34], x, y, 0);
                        break;
                    }
                    case 2: {
                        graphics.drawImage(sprites[35], x, y, 0);
                        break;
                    }
                    case 3: {
                        graphics.drawImage(sprites[36], x, y, 0);
                        break;
                    }
                    case 4: {
                        graphics.drawImage(sprites[37], x, y, 0);
                        break;
                    }
                    case 5: 
                    case 10: {
                        graphics.drawImage(sprites[38], x, y, 0);
                        break;
                    }
                    case 8: 
                    case 13: {
                        graphics.drawImage(sprites[39], x, y, 0);
                        break;
                    }
                    case 9: 
                    case 14: {
                        graphics.drawImage(sprites[40], x, y, 0);
                        break;
                    }
                    case 15: {
                        graphics.drawImage(sprites[31], x, y, 0);
                        break;
                    }
                    case 16: {
                        graphics.drawImage(sprites[32], x, y, 0);
                        break;
                    }
                    case 17: {
                        graphics.drawImage(sprites[41], x, y, 0);
                        break;
                    }
                }
            }
        }
    }

    private void drawIcon(int x, int y, int type, Graphics graphics) {
        // Type 0 is the flying shot. Types 1 and 2 (shot type - 2 for left and right) are the
        // impact image, and type 5 is the icon used on the outro and final screens.
        switch (type) {
            case 0: {
                graphics.drawImage(sprites[25], x, y, 0);
                break;
            }
            case 1: {
                graphics.drawImage(sprites[24], x, y, 0);
                break;
            }
            case 2: {
                graphics.drawImage(sprites[24], x, y, 0);
                break;
            }
            case 5: {
                graphics.drawImage(sprites[43], x, y, 0);
                break;
            }
        }
    }

    // Computes the bounding box of the player (who 0) or of enemy "index" (who 1).
    private static void computeBounds(int who, int index, int x, int y, int frame, int dir) {
        // Example with player frame 0 {4, 18, 8, ...} at x 60 and feet at y 100. Facing right the
        // box is 57 to 64; facing left it is 56 to 63. The top is 83, the width 8 and the height
        // 18.
        if (who == 0) {
            if (dir == 3) {
                spriteLeft = x - frameData[who][frame][0];
                spriteRight = spriteLeft + frameData[who][frame][2] - 1;
            } else {
                spriteRight = x + frameData[who][frame][0];
                spriteLeft = spriteRight - frameData[who][frame][2] + 1;
            }
            spriteTop = y - frameData[who][frame][1] + 1;
            spriteWidth = frameData[who][frame][2];
            spriteHeight = frameData[who][frame][1];
        } else {
            if (dir == 3) {
                enemyMinX[index] = x - frameData[who][frame][0];
                enemyMaxX[index] = enemyMinX[index] + frameData[who][frame][2] - 1;
            } else {
                enemyMaxX[index] = x + frameData[who][frame][0];
                enemyMinX[index] = enemyMaxX[index] - frameData[who][frame][2] + 1;
            }
            enemyTop[index] = y - frameData[who][frame][1] + 1;
            enemyWidth[index] = frameData[who][frame][2];
            enemyHeight[index] = frameData[who][frame][1];
        }
    }

    // Returns the x position where a shot flying in direction "dir" hits a wall.
    private static int findStop(int x, int y, int dir) {
        // The row comes from y / 32, so a shot starts and stops within the floor it was fired on.
        int row = y / 32;
        int stop;
        // Flying left, the default stop is the playfield's left edge (m + 2). The nearest wall
        // whose right side minus 2 (column start + 12) is at or left of x replaces it. With m = 4
        // and a wall in column 2 that is x 52.
        if (dir == 3) {
            stop = 4 + (screenWidth - 120) / 2 - 2;
            for (int col = 6; col >= 0; col--) {
                if (grid[row][col] == 3 && 4 + (screenWidth - 120) / 2 + 16 * col + 14 - 2 <= x) {
                    stop = 4 + (screenWidth - 120) / 2 + 16 * col + 14 - 2;
                    break;
                }
            }
            // For a y 28 to 30 pixels into the row, the result is the right edge (start + 15) of
            // the nearest column left of x whose cell is not 4, falling back to the wall stop.
            if (32 * row + 28 <= y && y <= 32 * row + 30) {
                for (int col = 6; col >= 0; col--) {
                    if (grid[row][col] != 4 && 4 + (screenWidth - 120) / 2 + 16 * (col + 1) - 1 <= x) {
                        return 4 + (screenWidth - 120) / 2 + 16 * (col + 1) - 1;
                    }
                }
                return stop;
            }
            return stop;
        }
        // Flying right, the default is m + 117. The nearest wall whose start + 3 is at or right of
        // x replaces it.
        stop = 115 + (screenWidth - 120) / 2 + 2;
        for (int col = 0; col < 7; col++) {
            if (grid[y / 32][col] == 3 && x <= 4 + (screenWidth - 120) / 2 + 16 * col + 1 + 2) {
                stop = 4 + (screenWidth - 120) / 2 + 16 * col + 1 + 2;
                break;
            }
        }
        // In the same low band, the start of the nearest column at or right of x whose cell is not
        // 4 becomes the stop.
        if (32 * row + 28 <= y && y <= 32 * row + 30) {
            for (int col = 0; col < 7; col++) {
                if (grid[row][col] != 4 && x <= 4 + (screenWidth - 120) / 2 + 16 * col) {
                    stop = 4 + (screenWidth - 120) / 2 + 16 * col;
                    break;
                }
            }
        }
        return stop;
    }

    // Finds the nearest intact lamp in the bullet's path and remembers its position and index.
    private static void assignSlot(int x, int y, int dir, int slot) {
        // 0 means no lamp. update tests a non-zero value for a crossing during each tick's sweep.
        bulletTargetX[slot] = 0;
        // A lamp is hit when y lies within 6 pixels below its ladderY. Flying left, the hit point
        // is ladderX + 3 and the largest one at or left of x wins; flying right it is ladderX + 4
        // and the smallest one at or right of x wins. Both searches stop at the playfield edges.
        if (dir == 3) {
            int nearest = 4 + (screenWidth - 120) / 2;
            for (int i = 0; i < ladderCount; i++) {
                if (ladderState[i] == 0 && ladderY[i] <= y && y < ladderY[i] + 6 && ladderX[i] + 4 - 1 <= x && nearest < ladderX[i] + 4 - 1) {
                    bulletTargetX[slot] = nearest = ladderX[i] + 4 - 1;
                    bulletTarget[slot] = i;
                }
            }
        } else {
            int nearest = 115 + (screenWidth - 120) / 2;
            for (int i = 0; i < ladderCount; i++) {
                if (ladderState[i] == 0 && ladderY[i] <= y && y < ladderY[i] + 6 && x <= ladderX[i] + 4 && ladderX[i] + 4 < nearest) {
                    bulletTargetX[slot] = nearest = ladderX[i] + 4;
                    bulletTarget[slot] = i;
                }
            }
        }
    }

    private static void chooseAction(int index) {
        // Per kind and situation (0 or 1), cumulative thresholds for a 0 to 99 roll. Columns 0 to
        // 5 choose the action, 6 to 8 the base frame 0, 3 or 4, and 9 is the chance to face toward
        // the player. For kind 0 on the player's floor, rolls 0 to 39 stand, 40 to 59 walk and 60
        // to 99 fire once.
        int[][][] chances = new int[][][]{{{40, 60, 60, 100, 100, 100, 100, 100, 100, 50}, {40, 80, 80, 100, 100, 100, 100, 100, 100, 40}}, {{30, 60, 60, 100, 100, 100, 70, 100, 100, 60}, {40, 80, 80, 100, 100, 100, 100, 100, 100, 40}}, {{30, 40, 50, 70, 100, 100, 60, 100, 100, 70}, {40, 80, 80, 100, 100, 100, 100, 100, 100, 40}}, {{20, 40, 50, 60, 90, 100, 50, 80, 100, 100}, {100, 80, 80, 100, 100, 100, 100, 100, 100, 40}}, {{10, 30, 40, 50, 80, 100, 40, 70, 100, 100}, {40, 80, 80, 100, 100, 100, 100, 100, 100, 40}}};
        // On another floor the enemy always walks, keeping its direction. In a car on another
        // floor it stands and faces a random way.
        if (enemyContext[index] == 2) {
            enemyAction[index] = 1;
        } else if (enemyContext[index] == 3) {
            enemyAction[index] = 0;
            enemyFrame[index] = 0;
            rolled = (random.nextInt() >>> 1) % 100;
            if (rolled < 50) {
                enemyDir[index] = 4;
            } else {
                enemyDir[index] = 3;
            }
        } else {
            // Column 5 is 100 in every row, so an action is always chosen. (nextInt() >>> 1) makes
            // the roll non-negative before % 100.
            rolled = (random.nextInt() >>> 1) % 100;
            if (rolled < chances[enemyKind[index]][enemyContext[index]][0]) {
                enemyAction[index] = 0;
            } else if (rolled < chances[enemyKind[index]][enemyContext[index]][1]) {
                enemyAction[index] = 1;
            } else if (rolled < chances[enemyKind[index]][enemyContext[index]][2]) {
                enemyAction[index] = 2;
            } else if (rolled < chances[enemyKind[index]][enemyContext[index]][3]) {
                enemyAction[index] = 3;
            } else if (rolled < chances[enemyKind[index]][enemyContext[index]][4]) {
                enemyAction[index] = 4;
            } else if (rolled < chances[enemyKind[index]][enemyContext[index]][5]) {
                enemyAction[index] = 5;
            }
            // Action 1 keeps both frame and direction. Action 2 keeps the frame but rolls a
            // direction, and firing actions roll both.
            if (enemyAction[index] != 1) {
                if (enemyAction[index] != 2) {
                    rolled = (random.nextInt() >>> 1) % 100;
                    if (rolled < chances[enemyKind[index]][enemyContext[index]][6]) {
                        enemyFrame[index] = 0;
                    } else if (rolled < chances[enemyKind[index]][enemyContext[index]][7]) {
                        enemyFrame[index] = 3;
                    } else if (rolled < chances[enemyKind[index]][enemyContext[index]][8]) {
                        enemyFrame[index] = 4;
                    }
                }
                // With the lights on, column 9 gives the chance to face the player (50 for kind 0
                // on the player's floor). During a blackout the direction is a coin flip.
                rolled = (random.nextInt() >>> 1) % 100;
                if (blackout == 0) {
                    if (rolled < chances[enemyKind[index]][enemyContext[index]][9]) {
                        if (enemyX[index] < playerX) {
                            enemyDir[index] = 4;
                        } else {
                            enemyDir[index] = 3;
                        }
                    } else if (enemyX[index] < playerX) {
                        enemyDir[index] = 3;
                    } else {
                        enemyDir[index] = 4;
                    }
                } else if (rolled < 50) {
                    enemyDir[index] = 4;
                } else {
                    enemyDir[index] = 3;
                }
            }
        }
    }

    /**
     * Keys are ignored while the loop is stopped. After game over any key returns to the intro.
     */
    public final void keyPressed(int keyCode) {
        if (!active) {
            return;
        }
        if (closing) {
            this.returnToMenu();
            return;
        }
        // These two codes pause in every state; all other keys are handled only during play.
        if (keyCode == -7 || keyCode == -6) {
            this.pause();
        } else if (state == 2) {
            // Each direction press clears its opposite bit, so the latest of up and down, or of
            // left and right, wins. Jump, fire and crouch keys only set bits, and update clears
            // the one-shot ones.
            switch (keyCode) {
                case -1: 
                case 1: 
                case KEY_NUM2: {
                    input |= 4;
                    input &= 0xFFFFFEFF;
                    break;
                }
                case -2: 
                case 6: 
                case KEY_NUM8: {
                    input |= 0x100;
                    input &= 0xFFFFFFFB;
                    break;
                }
                case -3: 
                case 2: 
                case KEY_NUM4: {
                    input |= 0x10;
                    input &= 0xFFFFFFBF;
                    break;
                }
                case -4: 
                case 5: 
                case KEY_NUM6: {
                    input |= 0x40;
                    input &= 0xFFFFFFEF;
                    break;
                }
                case KEY_NUM0: {
                    input |= 1;
                    break;
                }
                case KEY_NUM1: {
                    input |= 2;
                    break;
                }
                case KEY_NUM3: {
                    input |= 8;
                    break;
                }
                case KEY_NUM5: {
                    input |= 0x20;
                    break;
                }
                case KEY_NUM7: {
                    input |= 0x80;
                    break;
                }
                case KEY_NUM9: {
                    input |= 0x200;
                    break;
                }
                case 8: {
                    input |= 0x400;
                    break;
                }
                case KEY_STAR: {
                    input |= 0x800;
                    break;
                }
                case KEY_POUND: {
                    input |= 0x1000;
                }
            }
        }
    }

    /**
     * Clears the released key's bit in every state, even while the loop is stopped.
     */
    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case -1: 
            case 1: 
            case KEY_NUM2: {
                input &= 0xFFFFFFFB;
                break;
            }
            case -2: 
            case 6: 
            case KEY_NUM8: {
                input &= 0xFFFFFEFF;
                break;
            }
            case -3: 
            case 2: 
            case KEY_NUM4: {
                input &= 0xFFFFFFEF;
                break;
            }
            case -4: 
            case 5: 
            case KEY_NUM6: {
                input &= 0xFFFFFFBF;
                break;
            }
            case KEY_NUM0: {
                input &= 0xFFFFFFFE;
                break;
            }
            case KEY_NUM1: {
                input &= 0xFFFFFFFD;
                break;
            }
            case KEY_NUM3: {
                input &= 0xFFFFFFF7;
                break;
            }
            case KEY_NUM5: {
                input &= 0xFFFFFFDF;
                break;
            }
            case KEY_NUM7: {
                input &= 0xFFFFFF7F;
                break;
            }
            case KEY_NUM9: {
                input &= 0xFFFFFDFF;
                break;
            }
            case 8: {
                input &= 0xFFFFFBFF;
                break;
            }
            case KEY_STAR: {
                input &= 0xFFFFF7FF;
                break;
            }
            case KEY_POUND: {
                input &= 0xFFFFEFFF;
            }
        }
    }

    /**
     * Builds a level from /dat/map<number>.dat. The bytes are, in order: 210 grid bytes row by
     * row, then the door groups, pair groups, cars, exit candidates, enemy classes, lamps and
     * offset rows, each list preceded by its count. Every array is reallocated here, and the
     * method ends in state 3.
     */
    private void loadLevel(int number) {
        byte[] data = null;
        DataInputStream dataInputStream = null;
        System.gc();
        try {
            int value;
            // The resource is read one byte at a time into a string and converted back to bytes;
            // the stream is closed in the finally block.
            InputStream inputStream = app.getClass().getResourceAsStream("/dat/map" + number + ".dat");
            dataInputStream = new DataInputStream(inputStream);
            StringBuffer stringBuffer = new StringBuffer();
            while ((value = dataInputStream.read()) != -1) {
                stringBuffer.append((char) value);
            }
            data = stringBuffer.toString().getBytes();
        }
        catch (Exception exception) {
        }
        finally {
            try {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            }
            catch (Exception exception) {
            }
        }
        // Fresh map and door bookkeeping; door counts and positions are derived only after every
        // door is placed.
        grid = new byte[30][7];
        slotXs = new int[7];
        remainingMines = 0;
        selectedMine = 0;
        blinkTick = 0;
        int pos = 0;
        for (int row = 0; row < 30; row++) {
            for (int col = 0; col < 7; col++) {
                grid[row][col] = data[pos++];
            }
        }
        int placed = 0;
        // each group places one door (grid value 2) at a random cell of the group
        byte singleGroups = data[pos++];
        for (int group = 0; group < singleGroups; group++) {
            byte count = data[pos++];
            int[][] cells = new int[count][2];
            for (int k = 0; k < count; k++) {
                cells[k][0] = data[pos++];
                cells[k][1] = data[pos++];
            }
            // A roll picks one of the listed cells, e.g. the second cell when count is 3 and the
            // roll gives 1.
            rolled = (random.nextInt() >>> 1) % count;
            grid[cells[rolled][0]][cells[rolled][1]] = 2;
        }
        byte pairGroups = data[pos++];
        int group = 0;
        // Each pair group adds two doors; cells already doors are rolled again, so a group needs
        // enough free cells.
        while (group < pairGroups) {
            byte count = data[pos++];
            int[][] cells = new int[count][2];
            for (int k = 0; k < count; k++) {
                cells[k][0] = data[pos++];
                cells[k][1] = data[pos++];
            }
            while (true) {
                // Rolls until the chosen cell is not already a door, then counts it; the group
                // ends after its second door.
                rolled = (random.nextInt() >>> 1) % count;
                if (grid[cells[rolled][0]][cells[rolled][1]] != 2) {
                    grid[cells[rolled][0]][cells[rolled][1]] = 2;
                    if (++placed == 2) {
                        placed = 0;
                        group++;
                        break;
                    }
                }
            }
        }
        // Counts every door cell on the map, including any stored as 2 in the grid bytes.
        for (int row = 0; row < 30; row++) {
            for (int col = 0; col < 7; col++) {
                if (grid[row][col] == 2) {
                    ++remainingMines;
                }
            }
        }
        // Door positions in row-major order: x at the column start and y at the row top.
        mineX = new int[remainingMines];
        mineY = new int[remainingMines];
        int mine = 0;
        for (int row = 0; row < 30; row++) {
            for (int col = 0; col < 7; col++) {
                if (grid[row][col] == 2 && mine < remainingMines) {
                    mineX[mine] = 4 + (screenWidth - 120) / 2 + 16 * col;
                    mineY[mine] = 32 * row;
                    ++mine;
                }
            }
        }
        // Each car has four bytes (column, start row, top row, bottom row) followed by a state
        // byte. Rows become 32 * row - 5, so row 3 gives 91.
        platformCount = data[pos++];
        platformX = new int[platformCount];
        platformY = new int[platformCount];
        platformPrevY = new int[platformCount];
        platformTop = new int[platformCount];
        platformBottom = new int[platformCount];
        platformState = new int[platformCount];
        platformBusy = new int[platformCount];
        platformTimer = new int[platformCount];
        platformHit = new int[platformCount];
        for (int i = 0; i < platformCount; i++) {
            platformX[i] = 4 + (screenWidth - 120) / 2 + 16 * data[pos++];
            platformY[i] = 32 * data[pos++] - 5;
            platformTop[i] = 32 * data[pos++] - 5;
            platformBottom[i] = 32 * data[pos++] - 5;
            // A state byte of 0 marks the start car: it begins at y -27 heading down and becomes
            // startPlatform.
            if (data[pos] == 0) {
                platformY[i] = -27;
                platformState[i] = 2;
                startPlatform = i;
                ++pos;
            } else {
                platformState[i] = data[pos++];
            }
            platformTimer[i] = 0;
            platformBusy[i] = 0;
            platformHit[i] = 0;
        }
        // one of the candidate elevators is chosen at random to lead to the exit
        byte exitCount = data[pos++];
        int[] exits = new int[exitCount];
        for (int i = 0; i < exitCount; i++) {
            exits[i] = data[pos++];
        }
        // The chosen exit car may travel to 955 (30 * 32 - 5), and the cell of its column in the
        // last row becomes an exit cell (4).
        rolled = (random.nextInt() >>> 1) % exitCount;
        platformBottom[exits[rolled]] = 955;
        grid[29][(platformX[exits[rolled]] - (4 + (screenWidth - 120) / 2)) / 16] = 4;
        exitX = platformX[exits[rolled]];
        exitY = 960;
        // The enemy count byte is always read. On later passes its class bytes are skipped to keep
        // the read position aligned.
        byte enemyTotal = data[pos++];
        if (loopCount != 0) {
            enemyCount = 3;
        } else {
            enemyCount = enemyTotal;
        }
        enemyX = new int[enemyCount];
        enemyY = new int[enemyCount];
        enemyFrame = new int[enemyCount];
        enemyMaxX = new int[enemyCount];
        enemyMinX = new int[enemyCount];
        enemyTop = new int[enemyCount];
        enemyWidth = new int[enemyCount];
        enemyHeight = new int[enemyCount];
        enemySurface = new int[enemyCount];
        enemyFloor = new int[enemyCount];
        enemyPrevX = new int[enemyCount];
        enemyLastSurface = new int[enemyCount];
        enemyLastFloor = new int[enemyCount];
        enemyStartX = new int[enemyCount];
        enemyMaxLimit = new int[enemyCount];
        enemyMinLimit = new int[enemyCount];
        enemyState = new int[enemyCount];
        enemyTimer = new int[enemyCount];
        enemyWait = new int[enemyCount];
        enemyBaseX = new int[enemyCount];
        enemyBaseY = new int[enemyCount];
        enemyStep = new int[enemyCount];
        enemyRow = new int[enemyCount];
        enemyKind = new int[enemyCount];
        enemyPhase = new int[enemyCount];
        enemyAction = new int[enemyCount];
        enemyClass = new int[enemyCount];
        enemyDir = new int[enemyCount];
        enemyContext = new int[enemyCount];
        enemyLastContext = new int[enemyCount];
        enemyPlatform = new int[enemyCount];
        enemyPlatformPrev = new int[enemyCount];
        shotX = new int[enemyCount][3];
        shotStartX = new int[enemyCount][3];
        shotY = new int[enemyCount][3];
        shotState = new int[enemyCount][3];
        shotType = new int[enemyCount][3];
        shotLimit = new int[enemyCount][3];
        for (int i = 0; i < enemyCount; i++) {
            enemyX[i] = enemyPrevX[i] = 64;
            enemyY[i] = 20;
            enemyFrame[i] = 0;
            enemyDir[i] = 3;
            enemyMaxX[i] = 0;
            enemyMinX[i] = 0;
            enemyTop[i] = 0;
            enemyWidth[i] = 0;
            enemyHeight[i] = 0;
            enemySurface[i] = enemyLastSurface[i] = 0;
            enemyPlatform[i] = enemyPlatformPrev[i] = 0;
            enemyFloor[i] = enemyLastFloor[i] = -1;
            enemyContext[i] = enemyLastContext[i] = -1;
            enemyStartX[i] = 0;
            enemyMaxLimit[i] = 0;
            enemyMinLimit[i] = 0;
            enemyState[i] = 0;
            enemyTimer[i] = 0;
            enemyBaseX[i] = 0;
            enemyBaseY[i] = 0;
            enemyStep[i] = 0;
            enemyAction[i] = 0;
            enemyPhase[i] = 0;
            enemyRow[i] = 0;
            enemyKind[i] = 0;
            for (int k = 0; k < 3; k++) {
                shotX[i][k] = 0;
                shotStartX[i][k] = 0;
                shotY[i][k] = 0;
                shotState[i][k] = 0;
                shotType[i][k] = 0;
                shotLimit[i][k] = 0;
            }
            if (loopCount != 0) {
                enemyClass[i] = 2;
            } else {
                enemyClass[i] = data[pos++];
            }
            // Appearance times are staggered by 5 ticks per slot: the third class-0 enemy waits 25
            // + 10 = 35 ticks.
            enemyWait[i] = actionTable[enemyClass[i]][0] + 5 * i;
        }
        if (loopCount != 0) {
            pos += enemyTotal;
        }
        // Each lamp has a row and a column; x is the column start + 14 and y is the row top.
        ladderCount = data[pos++];
        ladderX = new int[ladderCount];
        ladderY = new int[ladderCount];
        ladderPrevY = new int[ladderCount];
        ladderCurY = new int[ladderCount];
        ladderState = new int[ladderCount];
        ladderTimer = new int[ladderCount];
        for (int i = 0; i < ladderCount; i++) {
            int ladderTopY = 32 * data[pos++];
            ladderCurY[i] = ladderTopY;
            ladderPrevY[i] = ladderTopY;
            ladderY[i] = ladderTopY;
            ladderX[i] = 6 + (screenWidth - 120) / 2 + 16 * data[pos++] + 12;
            ladderState[i] = 0;
            ladderTimer[i] = 0;
        }
        rowTileOffset = new byte[30];
        for (int i = 0; i < 30; i++) {
            rowTileOffset[i] = 0;
        }
        // Rows listed here get tile offset 13.
        byte offsetRows = data[pos++];
        for (int i = 0; i < offsetRows; i++) {
            rowTileOffset[data[pos++]] = 13;
        }
        // The player starts inside the start car, facing right, with playerRow 30 forcing the
        // floor data to rebuild on the first tick.
        surfaceType = 2;
        playerPlatform = startPlatform;
        playerX = platformX[playerPlatform] + 8;
        playerY = platformY[playerPlatform] + 34;
        animFrame = 0;
        facing = 4;
        playerRow = 30;
        spriteTop = 0;
        jumpStep = 0;
        jumpDir = 0;
        gamePhase = 2;
        fireCooldown = 0;
        stepCounter = 0;
        bulletY = new int[3];
        bulletX = new int[3];
        bulletOriginX = new int[3];
        bulletState = new int[3];
        bulletType = new int[3];
        bulletHitX = new int[3];
        bulletTargetX = new int[3];
        bulletTarget = new int[3];
        for (int i = 0; i < 3; i++) {
            bulletX[i] = 0;
            bulletOriginX[i] = 0;
            bulletY[i] = 0;
            bulletState[i] = 0;
            bulletType[i] = 0;
            bulletHitX[i] = 0;
            bulletTargetX[i] = 0;
            bulletTarget[i] = 0;
        }
        scrollTarget = 0;
        scrollY = 0;
        callRange = 0;
        playSound(1);
        System.gc();
        // State 3 runs the entry slide before control begins.
        state = 3;
    }

    // Restarts the player after a death, or shows the retry / game over screen.
    private void restartLevel() {
        // Called from two places: in state 2 after the death countdown, and from the retry screen
        // in state 4. The state on entry selects the branch.
        System.gc();
        // Respawn branch, reached from the retry screen.
        if (state != 2) {
            int col = 0;
            // The player returns to the nearest floor at or above a multiple of five. Dying on row
            // 13 gives row 10; with m = 4 and the first free, door or plain cell in column 1, the
            // player appears at x 31 with feet at y 349.
            int row = playerRow / 5 * 5;
            for (int i = 0; i < 7; i++) {
                if (grid[row][i] == 0 || grid[row][i] == 1 || grid[row][i] == 2) {
                    col = i;
                    break;
                }
            }
            playerX = 4 + (screenWidth - 120) / 2 + 16 * col + 7;
            playerY = 32 * row + 29;
            animFrame = 0;
            facing = 4;
            playerRow = 30;
            jumpStep = 0;
            jumpDir = 0;
            gamePhase = 2;
            fireCooldown = 0;
            stepCounter = 0;
            for (int i = 0; i < 3; i++) {
                bulletX[i] = 0;
                bulletOriginX[i] = 0;
                bulletY[i] = 0;
                bulletState[i] = 0;
                bulletType[i] = 0;
                bulletHitX[i] = 0;
                bulletTargetX[i] = 0;
                bulletTarget[i] = 0;
            }
            for (int i = 0; i < enemyCount; i++) {
                enemyX[i] = enemyPrevX[i] = 60;
                enemyY[i] = 20;
                enemyFrame[i] = 0;
                enemyDir[i] = 3;
                enemyMaxX[i] = 0;
                enemyMinX[i] = 0;
                enemyTop[i] = 0;
                enemyWidth[i] = 0;
                enemyHeight[i] = 0;
                enemySurface[i] = enemyLastSurface[i] = 0;
                enemyPlatform[i] = enemyPlatformPrev[i] = 0;
                enemyFloor[i] = enemyLastFloor[i] = -1;
                enemyContext[i] = enemyLastContext[i] = -1;
                enemyStartX[i] = 0;
                enemyMaxLimit[i] = 0;
                enemyMinLimit[i] = 0;
                enemyState[i] = 0;
                enemyTimer[i] = 0;
                enemyBaseX[i] = 0;
                enemyBaseY[i] = 0;
                enemyStep[i] = 0;
                enemyAction[i] = 0;
                enemyPhase[i] = 0;
                enemyRow[i] = 0;
                enemyKind[i] = 0;
                for (int k = 0; k < 3; k++) {
                    shotX[i][k] = 0;
                    shotStartX[i][k] = 0;
                    shotY[i][k] = 0;
                    shotState[i][k] = 0;
                    shotType[i][k] = 0;
                    shotLimit[i][k] = 0;
                }
            }
            blackout = 0;
            // The camera goal is set 62 pixels above the feet; scrollY itself follows only once
            // the player is in a car.
            scrollTarget = playerY - 62;
            state = 2;
            playSound(1);
            effectPending = false;
            return;
        }
        // Death during play stops the music, costs a life and opens state 4. With no lives left,
        // endGame saves progress and marks the game as closing.
        stopMusic(1);
        state = 4;
        --lives;
        timer = 0;
        if (lives > 0) {
            outcome = 0;
        } else {
            endGame();
            outcome = 1;
        }
    }

    /**
     * After this, the next key press returns to the intro.
     */
    private void endGame() {
        closing = true;
        this.saveProgress();
    }

    /**
     * Only raises the app's stored values: the highest unlocked mission and the best score.
     */
    private void saveProgress() {
        if (mission > app.getUnlockedMissions()) {
            app.setUnlockedMissions(mission);
        }
        if (score > app.getScore()) {
            app.setScore(score);
        }
    }

    /**
     * The whole loop holds the canvas monitor. Each tick calls update, requests a repaint and
     * sleeps. An exception from update ends the loop, and an interrupted sleep only shortens that
     * tick.
     */
    @Override
    public final synchronized void run() {
        try {
            while (active) {
                this.update();
                if (active) {
                    this.repaint();
                }
                try {
                    if (state == 2) {
                        Thread.sleep(200L);
                        continue;
                    }
                    if (state == 6) {
                        Thread.sleep(200L);
                        continue;
                    }
                    if (state == 7) {
                        Thread.sleep(100L);
                        continue;
                    }
                    Thread.sleep(200L);
                }
                catch (InterruptedException interruptedException) {
                }
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Fresh run: score 0, three lives and the mission title screen.
     */
    private void beginGame() {
        System.gc();
        score = 0;
        lives = 3;
        timer = 0;
        menuMode = 2;
        state = 1;
    }

    /**
     * Only type 1, the ambient music, can be stopped, and only while sound is enabled.
     */
    private void stopMusic(int type) {
        switch (type) {
            case 1: {
                if (soundEnabled) {
                    soundManager.stopAmbient();
                }
                break;
            }
        }
    }

    /**
     * Effect numbers used by the game: 1 ambient music for the mission, 2 intro sound (only in
     * state 6), 4 and 5 door sounds, 6 death or crush with a short vibration, 7 lamp falling, 8
     * and 9 outro sounds, with 8 also giving a long vibration.
     */
    private void playSound(int type) {
        switch (type) {
            case 1: {
                if (soundEnabled) {
                    soundManager.startAmbient(mission);
                }
                break;
            }
            case 2: {
                if (soundEnabled && state == 6) {
                    soundManager.playEffect02();
                }
                break;
            }
            case 3: {
                break;
            }
            case 4: {
                if (soundEnabled) {
                    soundManager.playEffect04();
                }
                break;
            }
            case 5: {
                if (soundEnabled) {
                    soundManager.playEffect05();
                }
                break;
            }
            case 6: {
                if (soundEnabled) {
                    soundManager.playEffect06();
                }
                if (vibrationEnabled) {
                    try {
                        soundManager.vibrateShort();
                    }
                    catch (Exception exception) {
                    }
                }
                break;
            }
            case 7: {
                if (soundEnabled) {
                    soundManager.playEffect07();
                }
                break;
            }
            case 8: {
                if (soundEnabled) {
                    soundManager.playEffect08();
                }
                if (vibrationEnabled) {
                    try {
                        soundManager.vibrateLong();
                    }
                    catch (Exception exception) {
                    }
                }
                break;
            }
            case 9: {
                if (soundEnabled) {
                    soundManager.playEffect09();
                }
                break;
            }
        }
    }

    public final void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public final void setVibrationEnabled(boolean enabled) {
        vibrationEnabled = enabled;
    }

    /**
     * Sets active before starting, so the new thread's loop runs.
     */
    private void startThread() {
        active = true;
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Entry point from the app: sets the mission, resets score and lives, and starts the loop on
     * the title screen.
     */
    public final void beginMission(int number) {
        mission = number;
        this.beginGame();
        this.startThread();
    }

    /**
     * Restarts the loop thread and sound. The ambient music resumes in states 3, 5 and 8, and in
     * state 2 only while no death effect is pending.
     */
    public final void resume() {
        this.startThread();
        soundManager.enable();
        if (state == 2 && !effectPending || state == 3 || state == 5 || state == 8) {
            playSound(1);
        }
    }

    /**
     * Stops the loop after its current tick, silences all sound and asks the app for its continue
     * menu. Both the pause keys and hideNotify lead here.
     */
    private void pause() {
        if (active) {
            active = false;
        }
        soundManager.stopAll();
        app.showContinueMenu();
    }

    /**
     * Stops the loop and sound, then hands control back to the app's intro.
     */
    private void returnToMenu() {
        if (active) {
            active = false;
        }
        soundManager.stopAll();
        app.returnToIntro();
    }

    /**
     * Stops the loop and stores the unlocked mission and best score through saveProgress.
     */
    public final void pauseAndSave(boolean flag) {
        if (active) {
            active = false;
        }
        this.saveProgress();
    }

    /**
     * Leaving the screen while running pauses the game; any exception from pause is caught.
     */
    @Override
    protected final void hideNotify() {
        try {
            if (active) {
                this.pause();
            }
        }
        catch (Exception exception) {
        }
    }

    @Override
    protected final void showNotify() {
    }

    /**
     * Drops the sound manager and both image sets; drawing after this would find null image
     * arrays.
     */
    public final void release() {
        soundManager = null;
        tileImages = null;
        sprites = null;
        System.gc();
    }
}
