/*
 * Starts the MIDlet twice and ends each run a different way: soft key -7 on the title, and the
 * Exit item of the pause menu. Each run waits until the bridge holds no context for that instance.
 * The second also checks that Exit wrote the game's score to the record store.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 2: Exit ends the MIDlet, and saves the progress of a game. */
public class ExitTest {
    @Test
    public void theSoftKeyOnTheTitleAndTheMenuItemEndTheMidlet() throws Exception {
        ElevatorAction first = Phone.start();
        Phone.title().keyPressed(-7);
        Phone.waitUntil("the end of the MIDlet", 2000, () -> MIDletBridge.getMIDletContext(first) == null);

        ElevatorAction second = Phone.start();
        Phone.title();
        Phone.newGame();
        GameMenu menu = Phone.menu();
        Phone.set("score", 800);
        Phone.choose(menu, "Exit");
        Phone.waitUntil("the end of the MIDlet", 2000, () -> MIDletBridge.getMIDletContext(second) == null);
        SaveData saved = new SaveData("taito.ea");
        assertEquals(0, saved.loadSettings());
        assertEquals(800, saved.getScore());
    }
}
