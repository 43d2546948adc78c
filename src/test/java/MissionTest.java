/*
 * Shares one MIDlet across tests that start games from the menu and follow the canvas's state
 * field. It passes through the mission screen (1), the intro (6), the start car (3) and play (2).
 * The end of mission 1 or 16 is forced by placing the player in the exit car one floor above the
 * ground. The tests then check the bonus, the return to a door left open, the end screen and the
 * saved progress.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 3, 5 and 7: a new game, the end of a mission and mission select. */
public class MissionTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.title();
    }

    @Test
    public void newGameShowsTheMissionAndTheIntroThenPlaysMissionOne() throws Exception {
        Phone.choose(Phone.menu(), "New game");
        Phone.waitFor(ElevatorCanvas.class, 2000);
        Phone.waitUntil("the mission screen", 2000, () -> Phone.number("state") == 1);
        assertEquals(1, Phone.number("mission"));
        assertEquals(3, Phone.number("lives"));
        Phone.waitUntil("the intro", 8000, () -> Phone.number("state") == 6);
        Phone.waitUntil("the start car", 20000, () -> Phone.number("state") == 3);
        Phone.waitUntil("play", 5000, () -> Phone.number("state") == 2);
        // The car has brought the player down to the top floor.
        int car = Phone.number("startPlatform");
        assertEquals(car, Phone.number("playerPlatform"));
        // The start car stops at platformY -5 with the player at 29, 34 pixels below it, the
        // offset rideCar also uses; MapsTest shows it begins at -27.
        assertEquals(-5, Phone.numbers("platformY")[car]);
        assertEquals(29, Phone.number("playerY"));
    }

    @Test
    public void missionSelectStartsTheSelectedMission() throws Exception {
        Phone.midlet.setUnlockedMissions(3);
        Phone.choose(Phone.menu(), "Mission select");
        MissionSelectList list = Phone.waitFor(MissionSelectList.class, 2000);
        // Index 1 is Mission 2; startCommand starts it, and Phone.play cuts the intro short.
        list.setSelectedIndex(1, true);
        list.commandAction(ElevatorAction.startCommand, list);
        Phone.waitFor(ElevatorCanvas.class, 2000);
        Phone.play();
        assertEquals(2, Phone.number("mission"));
    }

    /** Pauses the game, puts the player in the exit car one floor above the ground and goes on. */
    private static ElevatorCanvas rideToTheGround(int mission, int doorsLeft) throws Exception {
        GameMenu menu = Phone.menu();
        Phone.set("mission", mission);
        Phone.set("enemyCount", 0);
        // Overriding remainingMines chooses what happens at the ground: 0 gives the bonus, 1 sends
        // the player back to a door.
        Phone.set("remainingMines", doorsLeft);
        int exit = -1;
        // MapsTest checks that each map has exactly one car with bottom 955, the ground, so this
        // loop finds the exit car.
        for (int i = 0; i < Phone.number("platformCount"); i++) {
            if (Phone.numbers("platformBottom")[i] == 955) {
                exit = i;
            }
        }
        // 923 is 955 - 32, one floor above the ground, and rideCar puts the player 34 pixels below
        // it at 957.
        Phone.rideCar(exit, 923);
        Phone.choose(menu, "Continue");
        ElevatorCanvas game = Phone.waitFor(ElevatorCanvas.class, 2000);
        // Key 8 drives the car down, held until state leaves play (2).
        game.keyPressed(56);
        Phone.waitUntil("the ride down", 5000, () -> Phone.number("state") != 2);
        game.keyReleased(56);
        return game;
    }

    @Test
    public void theExitCarAtTheGroundEndsTheMissionWithTheBonus() throws Exception {
        Phone.newGame();
        rideToTheGround(1, 0);
        Phone.waitUntil("the bonus screen", 5000, () -> Phone.number("state") == 7);
        // A new game starts at 0, so the whole 1000 comes from ending mission 1.
        assertEquals(1000, Phone.number("score"));
        Phone.waitUntil("the next mission", 20000, () -> Phone.number("state") == 1);
        assertEquals(2, Phone.number("mission"));
        SaveData saved = new SaveData("taito.ea");
        assertEquals(0, saved.loadSettings());
        assertEquals(2, saved.getUnlockedMissions());
        assertEquals(1000, saved.getScore());
    }

    @Test
    public void aDoorLeftOpenSendsThePlayerBackToIt() throws Exception {
        Phone.newGame();
        // All doors but the lowest one are taken.
        int[] doorX = Phone.numbers("mineX");
        int[] doorY = Phone.numbers("mineY");
        int last = doorX.length - 1;
        // Zeroing a door's coordinates marks it as taken, as entering a door does in PlayTest; the
        // last index stays the only open door.
        for (int i = 0; i < last; i++) {
            doorX[i] = 0;
            doorY[i] = 0;
        }
        rideToTheGround(1, 1);
        Phone.waitUntil("the way back", 5000, () -> Phone.number("state") == 5);
        Phone.waitUntil("play", 25000, () -> Phone.number("state") == 2);
        // The way back puts the player at the door's x + 7 and y + 29, the same offsets PlayTest
        // uses to stand in a door.
        assertEquals(doorX[last] + 7, Phone.number("playerX"));
        assertEquals(doorY[last] + 29, Phone.number("playerY"));
    }

    @Test
    public void afterMissionSixteenTheEndScreenLeadsToMissionOne() throws Exception {
        Phone.newGame();
        rideToTheGround(16, 0);
        Phone.waitUntil("the end screen", 30000, () -> Phone.number("state") == 10);
        Phone.waitUntil("mission one again", 15000, () -> Phone.number("state") == 1);
        assertEquals(1, Phone.number("mission"));
        // loopCount above 0 shows that finishing mission 16 counted a loop before mission 1 came
        // again.
        assertTrue(Phone.number("loopCount") > 0);
    }
}
