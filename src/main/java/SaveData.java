import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 Class that stores user preferences in record store
 4 int fields: sound, vibro, unlocked missions, score
 */
public class SaveData {
    // Count of integer fields
    private final int slotCount = 4;
    // Store
    private int[] values;
    /**
     * Record store name. Record 1 holds four fields of six zero-padded decimal digits, in the
     * order sound, vibration, unlocked missions, score. The defaults give
     * "000001000001000001000000".
     */
    private String storeName;

    /**
     Constructor
     @param name Name of store to be accessed
     */
    public SaveData(String name) {
        storeName = name; // Set name
        values = new int[slotCount]; // Allocate slots
    }

    /**
     Reset all fields to default values
     */
    public final void resetDefaults() {
        values[0] = 1; // Sound flag
        values[1] = 1; // Vibrate flag
        values[2] = 1; // Unlocked missions
        values[3] = 0; // Score
    }

    /**
     Set sound flag
     */
    public final void setSoundEnabled(boolean soundEnabled) {
        if (soundEnabled) {
            values[0] = 1;
        } else {
            values[0] = 0;
        }
    }

    /**
     Is sound enabled?
     */
    public final boolean isSoundEnabled() {
        // Only exactly 1 counts as enabled.
        if (values[0] == 1) {
            return true;
        }

        return false;
    }

    /**
     Set vibro flag
     */
    public final void setVibrationEnabled(boolean vibrationEnabled) {
        if (vibrationEnabled) {
            values[1] = 1;
        } else {
            values[1] = 0;
        }
    }

    /**
     Is vibro enabled
     */
    public final boolean isVibrationEnabled() {
        if (values[1] == 1) {
            return true;
        }

        return false;
    }

    /**
     Set unlocked missions count
     */
    public final void setUnlockedMissions(int unlockedMissionsCount) {
        values[2] = unlockedMissionsCount;
    }

    /**
     Get unlcoked missions count
     */
    public final int getUnlockedMissions() {
        return values[2];
    }

    /**
     Set current score
     */
    public final void setScore(int score) {
        values[3] = score;
    }

    /**
     Get current score
     */
    public final int getScore() {
        return values[3];
    }

    /**
     Deletes record store
     */
    public final void deleteStore() {
        // Every failure is ignored, including a missing store.
        try {
            RecordStore.deleteRecordStore(storeName);
        }

            // Exceptions for RecordStore deletion
        catch (RecordStoreNotFoundException noStoreException) {
        } catch (RecordStoreException noOpenException) {
        } catch (Exception e) {
        }
    }

    /**
     Load settings from record store
     @return Error code (0-no error):
     <br>1 - record store not open;
     <br>2 - record store error
     */
    public final int loadSettings() {
        RecordStore store = null;
        int errorCode = 0;
        String recordString = "";

        try {
            // Open store
            store = RecordStore.openRecordStore(storeName, false);

            // If there's a store, read a record
            byte[] recordData = store.getRecord(1);
            recordString = new String(recordData);

            // Close store
            store.closeRecordStore();
            store = null;

            // Split string into slotCount substrings
            for (int t = 0; t < slotCount; t++) {
                // Field t is characters 6t to 6t+5. A record under 24 characters, or one with
                // non-digits, throws a runtime exception that is not caught here.
                String valueString = recordString.substring(t * 6, (t * 6) + 6);
                int value = Integer.parseInt(valueString);
                values[t] = value;
            }
        }

            // Process exceptions
        catch (RecordStoreNotOpenException recordException) {
            // Codes are positive here and negative in saveSettings. The midlet only checks for
            // nonzero.
            errorCode = 1;
        } catch (RecordStoreException storeException) {
            errorCode = 2;
        }
        // Close store if a failure came before the close above
        finally {
            closeQuietly(store);
        }

        return errorCode;
    }

    /**
     Save settings to record store
     @return Error code (0-no error):
     <br>-1 - record store not open;
     <br>-2 - record store error
     */
    public final int saveSettings() {
        RecordStore store = null;
        int errorCode = 0;
        String recordString = "";

        // Deleting first leaves an empty store, so addRecord runs and creates record 1, which is
        // the id loadSettings reads.
        deleteStore();

        // Add all values
        for (int t = 0; t < slotCount; t++) {
            // Make all fields same length
            String valueString = Integer.toString(values[t]);
            int valueLength = valueString.length();

            // Pads to six characters, so 1234 becomes "001234". Values must be 0 to 999999; longer
            // or negative text shifts the later fields or fails parsing.
            for (int r = valueLength; r < 6; r++) {
                recordString += "0";
            }

            recordString += valueString;
        }

        // Get record data
        byte[] recordData = recordString.getBytes();

        // Failures are returned as codes, and the midlet's setters ignore them.
        try {
            // Open store
            store = RecordStore.openRecordStore(storeName, true);

            // If there's no store, add new record
            if (store.getNumRecords() == 0) {
                store.addRecord(recordData, 0, recordData.length);
            } else {
                store.setRecord(1, recordData, 0, recordData.length);
            }

            // Close store
            store.closeRecordStore();
            store = null;
        }

            // Process exceptions
        catch (RecordStoreNotOpenException recordException) {
            errorCode = -1;
        } catch (RecordStoreException storeException) {
            errorCode = -2;
        }
        // Close store if a failure came before the close above
        finally {
            closeQuietly(store);
        }

        return errorCode;
    }

    /**
     Close a store that a failure left open
     @param store Open store, or null if it is closed
     */
    private void closeQuietly(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException closeException) {
            }
        }
    }
}
