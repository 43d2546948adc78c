/*
 * Checks SaveData against the record store of a MIDlet started in memory. It covers the defaults
 * when nothing is stored, and a round trip of sound, vibration, unlocked missions and score
 * through a store of its own. It also covers the nonzero results from loadSettings when the store
 * or its record is missing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 11: settings and progress in the record store. */
public class SaveDataTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.title();
    }

    @Test
    public void withNoRecordStoreTheMidletStartsOnTheDefaults() {
        assertTrue(Phone.midlet.getSoundEnabled());
        assertTrue(Phone.midlet.getVibrationEnabled());
        assertEquals(1, Phone.midlet.getUnlockedMissions());
        assertEquals(0, Phone.midlet.getScore());
    }

    @Test
    public void allFourFieldsSurviveASaveAndALoad() {
        SaveData data = new SaveData("round.trip");
        data.setSoundEnabled(false);
        data.setVibrationEnabled(true);
        data.setUnlockedMissions(12);
        data.setScore(999999);
        // saveSettings and loadSettings both report success as 0, and failure as any other value.
        assertEquals(0, data.saveSettings());
        SaveData loaded = new SaveData("round.trip");
        assertEquals(0, loaded.loadSettings());
        assertFalse(loaded.isSoundEnabled());
        assertTrue(loaded.isVibrationEnabled());
        assertEquals(12, loaded.getUnlockedMissions());
        assertEquals(999999, loaded.getScore());
    }

    @Test
    public void aMissingStoreOrRecordCannotBeLoaded() throws Exception {
        assertNotEquals(0, new SaveData("no.store").loadSettings());
        // Creating and closing an empty store gives the second failure case: the store exists but
        // holds no record to load.
        RecordStore.openRecordStore("no.record", true).closeRecordStore();
        assertNotEquals(0, new SaveData("no.record").loadSettings());
    }
}
