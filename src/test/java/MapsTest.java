/*
 * Loads all 16 missions in turn by calling the canvas's private loadLevel through reflection while
 * the game is paused, then checks each level's static state. The player must be on the start car
 * above the building, and every grid cell within 0 to 4. Door cells must match the mine count, car
 * shafts must be made of cell 4, and exactly one car may reach the ground. Enemy kinds must be
 * valid, with at least one ladder entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** Job 3: every mission map loads into a level that can be played. */
public class MapsTest {
    @Test(timeout = 60000)
    public void everyMapLoadsIntoAPlayableLevel() throws Exception {
        Phone.start();
        Phone.title();
        ElevatorCanvas game = Phone.newGame();
        // Opening the menu pauses the game and waits for its thread to stop, so loadLevel runs
        // without the game loop changing the fields read below.
        Phone.menu();
        Method loadLevel = ElevatorCanvas.class.getDeclaredMethod("loadLevel", int.class);
        loadLevel.setAccessible(true);
        for (int mission = 1; mission <= 16; mission++) {
            String map = "map" + mission;
            loadLevel.invoke(game, mission);
            byte[][] grid = (byte[][]) Phone.field("grid");
            // The player is on the start car, which comes down from above the building.
            int start = Phone.number("startPlatform");
            assertEquals(map, start, Phone.number("playerPlatform"));
            assertEquals(map, -27, Phone.numbers("platformY")[start]);
            assertEquals(map, 2, Phone.numbers("platformState")[start]);
            int top = Phone.numbers("platformTop")[start];
            // A car top sits 5 pixels above a 32-pixel floor boundary inside the 30-row grid; a
            // top of 59 gives 64, row 2.
            assertTrue(map, top < 32 * 30 && (top + 5) % 32 == 0);
            int doors = 0;
            for (byte[] row : grid) {
                for (byte cell : row) {
                    doors += cell == 2 ? 1 : 0;
                    assertTrue(map, 0 <= cell && cell <= 4);
                }
            }
            assertTrue(map, doors > 0);
            assertEquals(map, doors, Phone.number("remainingMines"));
            // One car reaches the ground, through a shaft in the bottom floor.
            int exits = 0;
            for (int i = 0; i < Phone.number("platformCount"); i++) {
                // Converts pixels to grid cells: a car at x 40 is column (40 - 8) / 16 = 2, and a
                // top of 59 is row (59 + 5) / 32 = 2.
                int column = (Phone.numbers("platformX")[i] - 8) / 16;
                int topRow = (Phone.numbers("platformTop")[i] + 5) / 32;
                // The cap is needed for the ground car: a bottom of 955 gives 960 / 32 = 30, one
                // past the last grid row, 29.
                int bottomRow = Math.min(29, (Phone.numbers("platformBottom")[i] + 5) / 32);
                for (int row = topRow; row <= bottomRow; row++) {
                    assertEquals(map + " car " + i + " row " + row, 4, grid[row][column]);
                }
                // 955 is the bottom value taken as the ground; exactly one car per map may have
                // it.
                exits += Phone.numbers("platformBottom")[i] == 955 ? 1 : 0;
            }
            assertEquals(map, 1, exits);
            for (int kind : Phone.numbers("enemyClass")) {
                assertTrue(map, 0 <= kind && kind <= 4);
            }
            assertTrue(map, Phone.number("ladderCount") > 0);
        }
    }
}
