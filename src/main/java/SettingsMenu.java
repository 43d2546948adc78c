/*
 * Shows a two-item settings list whose labels mirror the game's sound and vibration flags, and
 * flips a flag each time its item is chosen. The constructor reads both flags to build the labels,
 * and commandAction keeps the label at each index in step with its flag after every toggle. The
 * back command hands control to returnFromSettings.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class SettingsMenu extends List implements CommandListener {

    private final ElevatorAction game;

    //<editor-fold defaultstate="collapsed" desc="SettingsMenu()">
    public SettingsMenu(ElevatorAction main) {
        super("Settings", Choice.IMPLICIT);
        game = main;

        // Populate with list items
        if (game.getSoundEnabled()) {
            // Index 0 is always the sound item and index 1 the vibration item; commandAction
            // switches on these positions.
            insert(0, "Sound on", null);
        } else {
            insert(0, "Sound off", null);
        }

        if (game.getVibrationEnabled()) {
            insert(1, "Vibration on", null);
        } else {
            insert(1, "Vibration off", null);
        }

        addCommand(ElevatorAction.changeCommand);
        addCommand(ElevatorAction.backCommand);
        setCommandListener(this);
    }
    //</editor-fold>


    //<editor-fold defaultstate="collapsed" desc="commandAction()">
    public final void commandAction(Command c, Displayable d) {
        if (d == this) {
            if (c == ElevatorAction.backCommand) {
                game.returnFromSettings();
            } else {
                // Reached by the change command or by the select command the implicit list fires;
                // a selection other than 0 or 1 is ignored.
                switch (getSelectedIndex()) {
                    case 0: // Sound
                        // The old label is removed and the opposite one inserted at the same
                        // index; with sound on, choosing it inserts "Sound off" and calls
                        // setSoundEnabled(false).
                        delete(0);
                        if (game.getSoundEnabled()) {
                            this.insert(0, "Sound off", null);
                            game.setSoundEnabled(false);
                        } else {
                            this.insert(0, "Sound on", null);
                            game.setSoundEnabled(true);
                        }
                        // Deleting and inserting may move the selection, so the toggled item is
                        // selected again.
                        setSelectedIndex(0, true); // Selects current element
                        break;
                    case 1: // Vibration
                        delete(1);
                        if (game.getVibrationEnabled()) {
                            this.insert(1, "Vibration off", null);
                            game.setVibrationEnabled(false);
                        } else {
                            this.insert(1, "Vibration on", null);
                            game.setVibrationEnabled(true);
                        }
                        setSelectedIndex(1, true);
                        break;
                }
            }
        }
    }
    //</editor-fold>

} // End of class SettingsMenu
