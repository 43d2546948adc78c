import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless runner, as the phone's application
 * manager does, drives its screens and reads the game's state.
 */
final class Phone {
    static ElevatorAction midlet;

    static ElevatorAction start() throws Exception {
        // The system class loader gives the MIDlet the test's own classes, so the instanceof
        // checks, casts and static reads below see the live game. Record stores are kept in
        // memory.
        Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "ElevatorAction"});
        // An earlier MIDlet may still be current, so wait for a different one.
        waitUntil("the MIDlet", 10000, () -> MIDletBridge.getCurrentMIDlet() instanceof ElevatorAction
                && MIDletBridge.getCurrentMIDlet() != midlet);
        midlet = (ElevatorAction) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    /** Waits for the title screen and for the game images, which load while it is shown. */
    static TitleScreen title() throws Exception {
        TitleScreen title = waitFor(TitleScreen.class, 10000);
        waitUntil("the game images", 5000, () -> midlet.getCharImages() != null);
        return title;
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits until the current screen is of the given class and returns it. */
    static <T> T waitFor(Class<T> type, long millis) throws Exception {
        waitUntil(type.getName(), millis, () -> type.isInstance(current()));
        return type.cast(current());
    }

    /** Opens the menu with the left soft key: from the title, or from play, where it pauses. */
    static GameMenu menu() throws Exception {
        if (current() instanceof TitleScreen) {
            ((TitleScreen) current()).keyPressed(-6);
        } else if (current() instanceof ElevatorCanvas) {
            ((ElevatorCanvas) current()).keyPressed(-6);
        }
        GameMenu menu = waitFor(GameMenu.class, 2000);
        // Once the game thread has ended, tests can change fields without a frame overwriting
        // them.
        if (game() != null) {
            Thread thread = (Thread) instanceField(game(), "gameThread");
            waitUntil("the game to stop", 2000, () -> !thread.isAlive());
        }
        return menu;
    }

    /** Selects the item with the given label, as the phone's select key does. */
    static void choose(List list, String label) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(label)) {
                list.setSelectedIndex(i, true);
                ((javax.microedition.lcdui.CommandListener) list).commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** New game from the menu; the intro is cut short. Returns once the player is in play. */
    static ElevatorCanvas newGame() throws Exception {
        choose(menu(), "New game");
        return play();
    }

    /** Cuts the intro short and waits for play. */
    static ElevatorCanvas play() throws Exception {
        waitUntil("the intro", 8000, () -> number("state") == 6);
        set("frameTick", 65);
        waitUntil("play", 8000, () -> number("state") == 2);
        return game();
    }

    /** Puts the player in the given car, at carY and going down. */
    static void rideCar(int car, int carY) throws Exception {
        // numbers returns the game's own array, so these writes move the car. Feet sit 34 below
        // the car's y: a car at -5 puts them at 29, the top floor.
        numbers("platformY")[car] = carY;
        numbers("platformState")[car] = 2;
        set("playerPlatform", car);
        set("surfaceType", 2);
        set("playerX", numbers("platformX")[car] + 8);
        set("playerY", carY + 34);
    }

    /** The MIDlet's game canvas, or null when no game exists. */
    static ElevatorCanvas game() throws Exception {
        return (ElevatorCanvas) declared(ElevatorAction.class, "canvas").get(null);
    }

    static Object instanceField(Object object, String name) throws Exception {
        return declared(object.getClass(), name).get(object);
    }

    /** Reads a static field of the game canvas. */
    static Object field(String name) throws Exception {
        return declared(ElevatorCanvas.class, name).get(null);
    }

    static int number(String name) throws Exception {
        // Any numeric field, byte or int, reads as an int.
        return ((Number) field(name)).intValue();
    }

    static int[] numbers(String name) throws Exception {
        return (int[]) field(name);
    }

    static void set(String name, Object value) throws Exception {
        // The boxed value must widen to the field's type, or set throws.
        declared(ElevatorCanvas.class, name).set(null, value);
    }

    private static Field declared(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    interface Check {
        boolean holds() throws Exception;
    }

    static void waitUntil(String what, long millis, Check check) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The check is polled every 20 ms. The deadline is tested only after a failed check, and
        // an exception from the check ends the wait at once.
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
