/*
 * Starts the game and walks it from the splash screen through the title screen to the menu,
 * checking the opening score, that the title paints, and the menu's first entry.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashThenTitleThenMenu() throws Exception {
        Phone.start();
        Phone.waitFor(SplashScreen.class, 2000);
        TitleScreen title = Phone.waitFor(TitleScreen.class, 10000);
        assertEquals(0, Phone.midlet.getScore());
        // The logo and the hi-score line are drawn without a fault.
        title.paint(Image.createImage(128, 128).getGraphics());
        // On a full-screen canvas the left soft key arrives as -6.
        title.keyPressed(-6);
        GameMenu menu = Phone.waitFor(GameMenu.class, 2000);
        assertEquals(6, menu.size());
        assertEquals("New game", menu.getString(0));
    }
}
