/*
 * Loads SoundManager in a new class loader before each test, so its nine clips are read anew and
 * each resource name is recorded in order. It then drives the manager's private methods by
 * reflection and reads each clip's Sound state, 0 for playing and 1 for stopped. The tests check
 * which theme a mission starts and how effects stop the theme, and which of them restart it. They
 * also check that stopAll stops all nine clips and keeps later effects from playing.
 */
import static org.junit.Assert.assertEquals;

import com.nokia.mid.sound.Sound;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Job 12: SoundManager's clips, themes and effects, with the Sound stand-in. */
public class SoundManagerTest {
    private final List<String> clipsRead = new ArrayList<String>();
    private Object manager;

    /** Loads SoundManager in a class loader of its own, which notes each clip it reads. */
    @Before
    public void load() throws Exception {
        URL classes = SoundManager.class.getProtectionDomain().getCodeSource().getLocation();
        // The parent is the test's own loader, so every class but SoundManager is shared, Sound
        // included, and the cast in state works on the manager's clips.
        ClassLoader loader = new URLClassLoader(new URL[]{classes}, getClass().getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    // Every other name is delegated; SoundManager is defined here from the same
                    // class path, so each test gets a new copy of the class, not the one already
                    // loaded.
                    if (!name.equals("SoundManager")) {
                        return super.loadClass(name, resolve);
                    }
                    Class<?> loaded = findLoadedClass(name);
                    return loaded != null ? loaded : findClass(name);
                }
            }

            public URL getResource(String name) {
                // Each lookup is recorded in order, so the last entry is the clip read most
                // recently.
                clipsRead.add(name);
                return super.getResource(name);
            }
        };
        java.lang.reflect.Constructor<?> constructor = loader.loadClass("SoundManager").getDeclaredConstructor();
        constructor.setAccessible(true);
        manager = constructor.newInstance();
        // Nine reads at construction, one per clip that stopAll is checked on: ambient and effects
        // 02 to 09.
        assertEquals(9, clipsRead.size());
        call("enable");
    }

    private void call(String name, Object... arguments) throws Exception {
        // Matches by name and argument count only, and the first match is called; an Integer
        // argument is unboxed by reflection for an int parameter.
        for (Method method : manager.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == arguments.length) {
                method.setAccessible(true);
                method.invoke(manager, arguments);
                return;
            }
        }
        throw new AssertionError("no method " + name);
    }

    private int state(String clip) throws Exception {
        Field field = manager.getClass().getDeclaredField(clip);
        field.setAccessible(true);
        return ((Sound) field.get(manager)).getState();
    }

    @Test
    public void missionsOneToEightPlayThemeAAndLaterOnesThemeB() throws Exception {
        // Mission 8 is the last to read theme A and 9 the first to read theme B, bracketing the
        // switch.
        call("startAmbient", 8);
        assertEquals("ott/ele01a.ott", clipsRead.get(clipsRead.size() - 1));
        assertEquals(0, state("ambient"));
        call("startAmbient", 9);
        assertEquals("ott/ele01b.ott", clipsRead.get(clipsRead.size() - 1));
        assertEquals(0, state("ambient"));
    }

    @Test
    public void effectsStopTheThemeAndOnlyTheLongOnesBringItBack() throws Exception {
        call("startAmbient", 1);
        call("playEffect02");
        // Effect 02 stops the theme at once, and the theme is still stopped 200 ms after the
        // effect ends.
        assertEquals(1, state("ambient"));
        assertEquals(0, state("effect02"));
        waitForState("effect02", 1);
        Thread.sleep(200);
        assertEquals(1, state("ambient"));
        // Effects 04, 05 and 07 also stop the theme, which plays again once each effect has
        // stopped.
        for (String effect : new String[]{"04", "05", "07"}) {
            call("playEffect" + effect);
            assertEquals(1, state("ambient"));
            waitForState("effect" + effect, 1);
            waitForState("ambient", 0);
        }
    }

    @Test
    public void stopAllStopsEveryClipAndSilencesLaterPlays() throws Exception {
        call("startAmbient", 1);
        call("playEffect05");
        call("stopAll");
        for (String clip : new String[]{"ambient", "effect02", "effect03", "effect04", "effect05",
                "effect06", "effect07", "effect08", "effect09"}) {
            assertEquals(clip, 1, state(clip));
        }
        // After stopAll a new effect stays stopped, so the silence outlasts the clips that were
        // playing.
        call("playEffect04");
        assertEquals(1, state("effect04"));
    }

    private void waitForState(String clip, int expected) throws Exception {
        // Uses Phone's polling wait, giving each state change up to 3 seconds.
        Phone.waitUntil(clip + " to reach state " + expected, 3000, () -> state(clip) == expected);
    }
}
