import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 Form with game title
 */
public class AboutForm extends Form implements CommandListener {
    /**
     * Held so that the form can return to the menu.
     */
    private final ElevatorAction action;

    /**
     Constructor
     @param aAction ElevatorAction Midlet reference
     */
    public AboutForm(ElevatorAction aAction) {
        super("About");

        action = aAction; // Reference to Midlet

        // Append appropriate string
        append("Elevator action\n" + "Version 1.0\n\n" + "(C) Example Games");

        // Add command buttons
        addCommand(ElevatorAction.backCommand);

        // Install listener
        setCommandListener(this);
    }

    /**
     Command handler
     @param command Command added
     @param displayable Canvas to which command was added
     */
    public final void commandAction(Command command, Displayable displayable) {
        // Only this form's back command is handled. It returns control to the menu through
        // returnFromAbout.
        if (displayable == this) {
            if (command == ElevatorAction.backCommand) {
                action.returnFromAbout();
            }
        }
    }
}
