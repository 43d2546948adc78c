/*
 * Starts the MIDlet once for the class and walks from the title to the main menu and into each
 * screen it opens, checking their contents. Each Back or exit key must return to the menu or
 * title. Each test begins with Phone.menu, which opens the menu from the title or accepts it
 * already shown. Each test ends on the menu or title, so the next can begin.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2, 7, 8, 9 and 10: the main menu and the screens it opens. */
public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.title();
    }

    @Test
    public void backLeavesTheMenuForTheTitle() throws Exception {
        GameMenu menu = Phone.menu();
        // Six items from the title; the pause menu in PlayTest has seven, with Continue first.
        assertEquals(6, menu.size());
        menu.commandAction(ElevatorAction.backCommand, menu);
        Phone.waitFor(TitleScreen.class, 2000);
    }

    @Test
    public void missionSelectListsTheUnlockedMissionsWithTheLastSelected() throws Exception {
        // Setting three unlocked missions directly lets the list be checked without playing; the
        // last unlocked mission, index 2, must be preselected.
        Phone.midlet.setUnlockedMissions(3);
        Phone.choose(Phone.menu(), "Mission select");
        MissionSelectList list = Phone.waitFor(MissionSelectList.class, 2000);
        assertEquals(3, list.size());
        assertEquals("Mission 1", list.getString(0));
        assertEquals("Mission 3", list.getString(2));
        assertEquals(2, list.getSelectedIndex());
        list.commandAction(ElevatorAction.backCommand, list);
        Phone.waitFor(GameMenu.class, 2000);
    }

    @Test
    public void changeFlipsSoundAndVibrationAndSavesThem() throws Exception {
        Phone.choose(Phone.menu(), "Settings");
        SettingsMenu settings = Phone.waitFor(SettingsMenu.class, 2000);
        boolean sound = Phone.midlet.getSoundEnabled();
        boolean vibration = Phone.midlet.getVibrationEnabled();
        // Each change flips one flag and relabels its item with the new state. The label is read
        // after the flip, so it reads "Sound off" when sound was on before.
        settings.setSelectedIndex(0, true);
        settings.commandAction(ElevatorAction.changeCommand, settings);
        assertEquals(sound ? "Sound off" : "Sound on", settings.getString(0));
        assertEquals(!sound, Phone.midlet.getSoundEnabled());
        settings.setSelectedIndex(1, true);
        settings.commandAction(ElevatorAction.changeCommand, settings);
        assertEquals(vibration ? "Vibration off" : "Vibration on", settings.getString(1));
        assertEquals(2, settings.size());
        // A fresh SaveData on the MIDlet's store name shows the change was written to the store;
        // loadSettings returns 0 on success.
        SaveData saved = new SaveData("taito.ea");
        assertEquals(0, saved.loadSettings());
        assertEquals(!sound, saved.isSoundEnabled());
        assertEquals(!vibration, saved.isVibrationEnabled());
        settings.commandAction(ElevatorAction.backCommand, settings);
        Phone.waitFor(GameMenu.class, 2000);
    }

    @Test
    public void instructionsTurnFourteenPagesAndStopAtBothEnds() throws Exception {
        Phone.choose(Phone.menu(), "Instructions");
        HelpScreen help = Phone.waitFor(HelpScreen.class, 2000);
        Image screen = Image.createImage(128, 128);
        // Fifteen presses against fourteen pages, each after a paint, show that the page stops at
        // 14 and does not wrap. The fifteen presses back likewise stop at 1.
        for (int i = 1; i <= 15; i++) {
            help.paint(screen.getGraphics());
            help.keyPressed(help.getKeyCode(Canvas.DOWN));
        }
        assertEquals(14, Phone.instanceField(help, "page"));
        for (int i = 1; i <= 15; i++) {
            help.keyPressed(help.getKeyCode(Canvas.UP));
        }
        assertEquals(1, Phone.instanceField(help, "page"));
        // The redraw thread is taken before leaving, so the test can check that closing with soft
        // key -7 also ends it.
        Thread redraw = (Thread) Phone.instanceField(help, "thread");
        help.keyPressed(-7);
        Phone.waitFor(GameMenu.class, 2000);
        Phone.waitUntil("the redraw thread to end", 2000, () -> !redraw.isAlive());
    }

    @Test
    public void aboutGoesBackToTheMenu() throws Exception {
        Phone.choose(Phone.menu(), "About");
        AboutForm about = Phone.waitFor(AboutForm.class, 2000);
        about.commandAction(ElevatorAction.backCommand, about);
        Phone.waitFor(GameMenu.class, 2000);
    }
}
