import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless runner, as the phone's application
 * manager does, and waits for the screens it shows.
 */
final class Phone {
    static ElevatorAction midlet;

    static ElevatorAction start() throws Exception {
        Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "ElevatorAction"});
        long end = System.currentTimeMillis() + 10000;
        while (!(MIDletBridge.getCurrentMIDlet() instanceof ElevatorAction)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not start");
            }
            Thread.sleep(20);
        }
        midlet = (ElevatorAction) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits until the current screen is of the given class and returns it. */
    static <T> T waitFor(Class<T> type, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!type.isInstance(current())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("expected " + type.getName() + ", shown: " + current());
            }
            Thread.sleep(20);
        }
        return type.cast(current());
    }
}
