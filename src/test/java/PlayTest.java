/*
 * Starts the MIDlet once and checks play on mission 1. Each test sets the canvas's static fields
 * while the game is paused in the menu, then resumes. It holds number keys until a field shows the
 * expected result. standOnTheTopFloor, placeEnemy and Phone.rideCar build each scene. The tests
 * cover moving the car, walking, jumping, crouching and shooting, and taking a door's documents.
 * They also cover the scores for shot, kicked and crushed enemies and for a shot lamp, and the
 * pause menu carrying settings into the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 4 and 6: play on mission 1, and the pause menu. */
public class PlayTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.title();
    }

    /** Holds a key until the check holds, then lets it go. */
    private static void hold(ElevatorCanvas game, int key, String what, Phone.Check check) throws Exception {
        game.keyPressed(key);
        // The key is released only once the check holds; a timeout after 10 seconds throws before
        // keyReleased.
        Phone.waitUntil(what, 10000, check);
        game.keyReleased(key);
    }

    /** A new game, paused, with the player standing on the top floor at x and no enemy about. */
    private static GameMenu standOnTheTopFloor(int x) throws Exception {
        Phone.newGame();
        // Pausing first stops the game thread, so the writes below are not overwritten by a
        // running frame before Continue.
        GameMenu menu = Phone.menu();
        Phone.set("enemyCount", 0);
        Phone.set("playerX", x);
        // 29 is the top-floor y the player reaches on the start car in MissionTest; surfaceType 4
        // is the floor value a walk out of a car ends on.
        Phone.set("playerY", 29);
        Phone.set("surfaceType", 4);
        Phone.set("playerRow", 30);
        return menu;
    }

    /** Puts enemy 0, the only one, on the player's floor at x, facing the player. */
    private static void placeEnemy(int x) throws Exception {
        Phone.set("enemyCount", 1);
        // Index 0 of each enemy array is written because enemyCount 1 makes it the only enemy; the
        // previous x and surface match the current ones.
        Phone.numbers("enemyState")[0] = 2;
        Phone.numbers("enemyX")[0] = x;
        Phone.numbers("enemyPrevX")[0] = x;
        Phone.numbers("enemyY")[0] = Phone.number("playerY");
        // 4 for an enemy left of the player and 3 otherwise, so the enemy faces the player; the
        // player's facing 4 toward an enemy at a greater x fits this.
        Phone.numbers("enemyDir")[0] = x < Phone.number("playerX") ? 4 : 3;
        Phone.numbers("enemySurface")[0] = 4;
        Phone.numbers("enemyLastSurface")[0] = 4;
    }

    private static ElevatorCanvas resume(GameMenu menu) throws Exception {
        Phone.choose(menu, "Continue");
        return Phone.waitFor(ElevatorCanvas.class, 2000);
    }

    @Test
    public void rideWalkJumpCrouchAndShoot() throws Exception {
        ElevatorCanvas game = Phone.newGame();
        Phone.set("enemyCount", 0);
        int car = Phone.number("startPlatform");
        // 8 takes the car down, 2 turns it up again.
        hold(game, 56, "the ride down", () -> Phone.number("playerY") > 29 + 40);
        int low = Phone.number("playerY");
        hold(game, 50, "the ride up", () -> Phone.number("playerY") < low - 8);
        // While riding, the player stays 34 pixels below the car's platformY, the offset rideCar
        // sets.
        assertEquals(Phone.numbers("platformY")[car] + 34, Phone.number("playerY"));
        // A floor stop is where platformY + 5 is a multiple of 32, as with the start car's -5; the
        // walk out is tried only there.
        Phone.waitUntil("a floor stop", 10000, () -> (Phone.numbers("platformY")[car] + 5) % 32 == 0);
        int floor = Phone.number("playerY");
        int x = Phone.number("playerX");
        // Key 4 walks left until surfaceType becomes 4, the floor.
        hold(game, 52, "the walk out of the car", () -> Phone.number("surfaceType") == 4);
        assertTrue(Phone.number("playerX") < x);
        assertEquals(floor, Phone.number("playerY"));
        // Key 0 jumps; the landing is the floor's y again with jumpStep back at 0.
        hold(game, 48, "the jump", () -> Phone.number("playerY") < floor);
        Phone.waitUntil("the landing", 3000, () -> Phone.number("playerY") == floor && Phone.number("jumpStep") == 0);
        game.keyPressed(56);
        // Key 8 on a floor crouches, shown by animFrame 5.
        Phone.waitUntil("the crouch", 2000, () -> Phone.number("animFrame") == 5);
        game.keyReleased(56);
        // Key 5 fires; bullet slot 0 leaving state 0 is the shot, and with no enemy the score
        // stays 0.
        hold(game, 53, "the shot", () -> Phone.numbers("bulletState")[0] != 0);
        assertEquals(0, Phone.number("score"));
    }

    @Test
    public void enteringARedDoorTakesItsDocuments() throws Exception {
        GameMenu menu = standOnTheTopFloor(20);
        int doorX = Phone.numbers("mineX")[0];
        // The row is the door's y / 32; the player goes to the door's x + 7 and that floor's y,
        // row * 32 + 29.
        int row = Phone.numbers("mineY")[0] / 32;
        int doors = Phone.number("remainingMines");
        Phone.set("playerX", doorX + 7);
        Phone.set("playerY", row * 32 + 29);
        // scrollTarget follows the player's floor as row * 32 - 33; for row 3 that is 63.
        Phone.set("scrollTarget", row * 32 - 33);
        ElevatorCanvas game = resume(menu);
        // Key 2 at a door takes its documents for 500 points.
        hold(game, 50, "the documents", () -> Phone.number("score") == 500);
        assertEquals(doors - 1, Phone.number("remainingMines"));
        assertEquals(0, Phone.numbers("mineX")[0]);
        // The taken door's cell goes from 2, the door value MapsTest counts, to 1, in column
        // (doorX - 8) / 16.
        assertEquals(1, ((byte[][]) Phone.field("grid"))[row][(doorX - 8) / 16]);
    }

    @Test
    public void aShotEnemyScores100() throws Exception {
        GameMenu menu = standOnTheTopFloor(15);
        Phone.set("facing", 4);
        placeEnemy(45);
        ElevatorCanvas game = resume(menu);
        // From x 15 facing 4, key 5 hits the enemy at x 45; enemyState 6 is taken as the hit,
        // worth 100.
        hold(game, 53, "the hit", () -> Phone.numbers("enemyState")[0] == 6);
        assertEquals(100, Phone.number("score"));
    }

    @Test
    public void aKickedEnemyScores150() throws Exception {
        GameMenu menu = standOnTheTopFloor(20);
        // The enemy stands at the player's own x, so key 0 kicks it for 150.
        placeEnemy(20);
        ElevatorCanvas game = resume(menu);
        hold(game, 48, "the kick", () -> Phone.numbers("enemyState")[0] == 6);
        assertEquals(150, Phone.number("score"));
    }

    @Test
    public void aCarRiddenOntoAnEnemyCrushesItFor300() throws Exception {
        Phone.newGame();
        GameMenu menu = Phone.menu();
        // The player rides car 1 one floor above the bottom of its shaft, where an enemy stands.
        int car = 1;
        int bottom = Phone.numbers("platformBottom")[car];
        // The car sits at bottom - 32, one floor above the bottom of its shaft, with the view
        // scrolled a floor higher.
        Phone.rideCar(car, bottom - 32);
        Phone.set("scrollTarget", bottom - 64);
        placeEnemy(Phone.number("playerX"));
        // The enemy stands at bottom + 34, on surface 3 and tied to car 1, where the car reaches
        // when it comes down one floor.
        Phone.numbers("enemyY")[0] = bottom + 34;
        Phone.numbers("enemySurface")[0] = 3;
        Phone.numbers("enemyLastSurface")[0] = 3;
        Phone.numbers("enemyPlatform")[0] = car;
        Phone.numbers("enemyPlatformPrev")[0] = car;
        ElevatorCanvas game = resume(menu);
        // Key 8 lowers the car onto the enemy; state 5 is the crush, after which the enemy returns
        // to state 0 and the score reaches 300.
        hold(game, 56, "the crush", () -> Phone.numbers("enemyState")[0] == 5);
        Phone.waitUntil("the score", 5000, () -> Phone.number("score") == 300);
        assertEquals(0, Phone.numbers("enemyState")[0]);
    }

    @Test
    public void aShotLampScores300AndFallsIntoABlackout() throws Exception {
        Phone.newGame();
        GameMenu menu = Phone.menu();
        Phone.set("enemyCount", 0);
        // The start car passes the first lamp, three floors down and one column to the right, with
        // the player's gun at the lamp's height.
        int car = Phone.number("startPlatform");
        // The lamp is ladder entry 0; the car at lampY - 23 puts the player's y, car + 34, at
        // lampY + 11.
        int lampY = Phone.numbers("ladderY")[0];
        assertTrue(Phone.numbers("ladderX")[0] > Phone.numbers("platformX")[car]);
        Phone.rideCar(car, lampY - 23);
        Phone.set("facing", 4);
        ElevatorCanvas game = resume(menu);
        hold(game, 53, "the hit", () -> Phone.number("score") == 300);
        // The shot lamp goes to ladderState 3 while blackout is 1 and ends at 4 once blackout is 0
        // again.
        Phone.waitUntil("the blackout", 3000, () -> Phone.number("blackout") == 1);
        assertEquals(3, Phone.numbers("ladderState")[0]);
        Phone.waitUntil("the light", 10000, () -> Phone.number("blackout") == 0);
        assertEquals(4, Phone.numbers("ladderState")[0]);
    }

    @Test
    public void aSoftKeyPausesAndContinueGoesOnWithTheSettings() throws Exception {
        ElevatorCanvas game = Phone.newGame();
        // Soft key -7 is pressed directly, since Phone.menu uses -6; the pause from play must work
        // with either.
        game.keyPressed(-7);
        GameMenu menu = Phone.waitFor(GameMenu.class, 2000);
        assertEquals(7, menu.size());
        assertEquals("Continue", menu.getString(0));
        Phone.waitUntil("the pause", 2000, () -> !((Thread) Phone.instanceField(game, "gameThread")).isAlive());
        // Sound and vibration are turned off on the way; the game reads both flags.
        Phone.choose(menu, "Settings");
        SettingsMenu settings = Phone.waitFor(SettingsMenu.class, 2000);
        // The asserts below expect both flags off after one flip each, so both must start on, the
        // defaults SaveDataTest checks.
        for (int i = 0; i < 2; i++) {
            settings.setSelectedIndex(i, true);
            settings.commandAction(ElevatorAction.changeCommand, settings);
        }
        settings.commandAction(ElevatorAction.backCommand, settings);
        Phone.choose(Phone.waitFor(GameMenu.class, 2000), "Continue");
        // Continue must bring back the same canvas, so its instance fields show the new flags.
        assertEquals(game, Phone.waitFor(ElevatorCanvas.class, 2000));
        assertFalse((Boolean) Phone.instanceField(game, "soundEnabled"));
        assertFalse((Boolean) Phone.instanceField(game, "vibrationEnabled"));
        int car = Phone.number("startPlatform");
        int y = Phone.numbers("platformY")[car];
        // A changing platformY shows that the game thread runs again after the pause.
        Phone.waitUntil("the game to go on", 5000, () -> Phone.numbers("platformY")[car] != y);
    }
}
