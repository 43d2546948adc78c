import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 List for mission selection
 */
public class MissionSelectList extends List implements CommandListener {
    private ElevatorAction owner;
    private int unlockedCount;

    /**
     Constructor. Fill our list with items and add commands
     @param aOwner Midlet reference
     */
    public MissionSelectList(ElevatorAction aOwner) {
        super("Mission select", IMPLICIT); // Call superclass constructor

        owner = aOwner;

        // One entry per unlocked mission, labelled from Mission 1.
        unlockedCount = aOwner.getUnlockedMissions();

        // Add unlocked missions
        for (int i = 1; i <= unlockedCount; i++) {
            append("Mission " + i, null);
        }

        // Needs at least one unlocked mission; resetDefaults gives 1.
        setSelectedIndex(unlockedCount - 1, true); // Select last unlocked mission

        // Add start, back buttons
        addCommand(ElevatorAction.startCommand);
        addCommand(ElevatorAction.backCommand);
        setCommandListener(this);
    }

    /**
     Command handler
     @param c Command
     @param d Displayable object to add the command
     */
    public final void commandAction(Command c, Displayable d) {
        // In an IMPLICIT list, selecting an item sends SELECT_COMMAND, which falls to the else
        // branch just like Start.
        if (d == this) {
            if (c == ElevatorAction.backCommand) {
                // Return back
                owner.returnFromMissionSelect();
            } else {
                // Start selected mission
                int index = getSelectedIndex();

                // Index 0 is mission 1.
                owner.startLevel(index + 1);
            }
        }
    }
}
