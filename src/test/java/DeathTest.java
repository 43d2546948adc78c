/*
 * Drives a game through two falls down the start car's shaft. The first, with three lives, must
 * leave two and the retry outcome, then play resumes on the top floor. The second begins with one
 * life and a set score and must end in game over. Key 5 then returns to the title, and the score
 * must be held by the MIDlet and written to the record store.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 4: a fall costs a life and gives "Retry"; the last life gives "Game over". */
public class DeathTest {
    /** Walks from the left into the start car's shaft while its roof is more than a floor below. */
    private static void fallIntoTheShaft(ElevatorCanvas game) throws Exception {
        int car = Phone.number("startPlatform");
        int shaftX = Phone.numbers("platformX")[car];
        // Picks key 6 when the player is left of the shaft and key 4 otherwise, so the walk heads
        // toward it.
        int key = Phone.number("playerX") < shaftX ? 54 : 52;
        game.keyPressed(key);
        // Allows 2 pixels either way around shaftX - 8, so a walk that steps past that exact pixel
        // still counts.
        Phone.waitUntil("the edge of the shaft", 10000, () -> Math.abs(Phone.number("playerX") - (shaftX - 8)) <= 2);
        game.keyReleased(key);
        // Waits for car state 2, which rideCar sets for going down, and for the roof, platformY +
        // 2, to be over 40 pixels below playerY. The step off is then a fall and not a short drop.
        Phone.waitUntil("the car to go down", 30000, () -> Phone.numbers("platformState")[car] == 2
                && Phone.numbers("platformY")[car] + 2 - Phone.number("playerY") > 40);
        // Key 6 steps into the shaft; gamePhase 7 is taken as the fall.
        game.keyPressed(54);
        Phone.waitUntil("the fall", 2000, () -> Phone.number("gamePhase") == 7);
        game.keyReleased(54);
    }

    @Test
    public void aFallGivesRetryThenTheLastLifeGivesGameOver() throws Exception {
        Phone.start();
        Phone.title();
        ElevatorCanvas game = Phone.newGame();
        Phone.set("enemyCount", 0);
        fallIntoTheShaft(game);
        Phone.waitUntil("retry", 5000, () -> Phone.number("state") == 4 && Phone.number("lives") == 2);
        assertEquals(0, Phone.number("outcome"));
        Phone.waitUntil("play again", 8000, () -> Phone.number("state") == 2);
        assertEquals(29, Phone.number("playerY"));

        Phone.set("lives", 1);
        Phone.set("score", 1200);
        fallIntoTheShaft(game);
        Phone.waitUntil("game over", 5000, () -> Phone.number("state") == 4 && Phone.number("outcome") == 1);
        assertEquals(0, Phone.number("lives"));
        game.keyPressed(53);
        Phone.waitFor(TitleScreen.class, 2000);
        assertEquals(1200, Phone.midlet.getScore());
        SaveData saved = new SaveData("taito.ea");
        assertEquals(0, saved.loadSettings());
        assertEquals(1200, saved.getScore());
    }
}
