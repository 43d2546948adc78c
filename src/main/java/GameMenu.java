/*
 * Shows one of two implicit lists of menu choices and turns a selection into a call on the
 * ElevatorAction passed to the constructor. populate must run before the list is used: it adds the
 * items, records which set was added, attaches the back command and registers this object as
 * listener. commandAction then reads that recorded mode to decide which action a selected index
 * stands for.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class GameMenu extends List implements CommandListener {
    
    /**
     * Written only by populate; the default 0 makes commandAction use the main-menu mapping until
     * populate sets it to 1.
     */
    private int mode = 0; // Determines which menu type
	
    private ElevatorAction game;
        
    //<editor-fold defaultstate="collapsed" desc="GameMenu()">   
    public GameMenu(ElevatorAction main) {
	 super("Elevator action", Choice.IMPLICIT);
	 game = main;
    }
    //</editor-fold>
     
    
    //<editor-fold defaultstate="collapsed" desc="populate()">    
    //*******************************************************************************************************
    // Description: Appends list items to this List
    // Parameters: mode_type - 1 for the game menu, otherwise the main menu
    // Returns: None
    //*******************************************************************************************************
    public final void populate(int mode_type) {
        // Nothing is removed first, so each further call appends another full set of items after
        // the existing ones.
        int i;
        mode = mode_type;
        
        if (mode_type == 1) {
            // Game menu
            for(i = 0; i < ElevatorAction.gameMenuItems.length; i++) {
                this.append(ElevatorAction.gameMenuItems[i], null);
            }
        } else {
            // Main menu
            for(i = 0; i < ElevatorAction.mainMenuItems.length; i++) {
                this.append(ElevatorAction.mainMenuItems[i], null);
            }
        }   
        
        addCommand(ElevatorAction.backCommand);
        setCommandListener(this);
    }
    //</editor-fold>
   

    //<editor-fold defaultstate="collapsed" desc="commandAction()">
    public final void commandAction(Command c, Displayable d) {
        if (d == this) {
            // Any other command, including the select command an implicit list fires when an item
            // is chosen, falls through to the index lookup below.
            if (c == ElevatorAction.backCommand) {
                game.showIntro();
            } else {
                // Get selected choice of list
                int select = getSelectedIndex();
                
                // The game menu has an extra entry at index 0 that calls startGame, so each later
                // action sits one index higher than in the main menu: startNewGame is 1 here but 0
                // there. Indices with no case, such as -1 when nothing is selected, do nothing.
                if (mode == 1) {
                    // Game menu                    
		    switch (select) {
		        case 0: game.startGame(); break;
                        case 1: game.startNewGame(); break;
                        case 2: game.showMissionSelect(); break;
		        case 3: game.showSettings(); break;
		        case 4: game.showInstructions(); break;
			case 5: game.showAbout(); break;
                        case 6: game.exitGame(); break;
		    } 		    	   
                } else {
                    // Main menu
                    switch (select) {
		        case 0: game.startNewGame(); break;
                        case 1: game.showMissionSelect(); break;
		        case 2: game.showSettings(); break;
		        case 3: game.showInstructions(); break;
			case 4: game.showAbout(); break;
			case 5: game.exitGame(); break;
		    }    
                }
	    }		
	}
    }
    //</editor-fold>

} // End of class GameMenu
