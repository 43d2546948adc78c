import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * Midlet that owns the screens. Each show or start method makes one Displayable current and clears
 * the fields of screens it leaves.
 */
public class ElevatorAction extends MIDlet {
    // Command list
    public static final Command backCommand = new Command("Back", Command.BACK, 0);
    public static final Command changeCommand = new Command("Change", Command.OK, 0);
    public static final Command startCommand = new Command("Start", Command.OK, 0);
    // Menu items
    public static final String[] mainMenuItems =
            {"New game",
                    "Mission select",
                    "Settings",
                    "Instructions",
                    "About",
                    "Exit"};
    public static final String[] gameMenuItems =
            {"Continue",
                    "New game",
                    "Mission select",
                    "Settings",
                    "Instructions",
                    "About",
                    "Exit"};
    // Data storage
    private static final SaveData saveData = new SaveData("taito.ea");
    private static Display display; // Display object
    private static Thread worker = null;
    private GameMenu gameMenu; // Game menu
    private SplashScreen splashScreen; // Splash screen
    private static ElevatorCanvas canvas; // Game window

    private AboutForm aboutForm; // About form
    private HelpScreen helpScreen; // Instuction form
    private SettingsMenu settingsMenu; // Settings form
    private TitleScreen titleScreen; // Intro form
    private MissionSelectList missionSelect; // Mission select form
    private boolean soundEnabled; // Sound status
    private boolean vibrationEnabled; // Vibro status
    // Main menu
    private List menuList = null;
    private static Image[] doorImages; // Images for elevator doors
    private static Image[] charImages; // General game images

    /**
     Constructor
     */
    public ElevatorAction() {
        // The splash is shown and its thread started first, so door images and settings load while
        // the animation runs.
        display = Display.getDisplay(this);

        // Create splash screen and run animation
        splashScreen = new SplashScreen(this);

        // Set display
        display.setCurrent(splashScreen);

        // Finally, start animation
        splashScreen.startAnimation();

        // Preload door images
        try {
            // The door set holds 35 images. loadImages leaves null entries for any it cannot read.
            doorImages = loadImages(35, "/dat/img_door.dat");

            System.gc();
        } catch (Exception e) {
        }

        // Delete the store and restore default settings
        // if saved settings can't be loaded
        if (saveData.loadSettings() != 0) {
            // Defaults stay in memory only until a setter calls saveSettings.
            saveData.deleteStore();
            saveData.resetDefaults();
        }

        soundEnabled = saveData.isSoundEnabled();
        vibrationEnabled = saveData.isVibrationEnabled();
    }

    protected final void startApp() {
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean b) {
        // Saves only when a game canvas has been created.
        if (canvas != null) {
            canvas.pauseAndSave(b);
        }
    }

    /**
     Start intro screen, after splash is done
     */
    public final void startIntro() {
        // The title screen becomes current before the splash images are released, so the splash is
        // no longer shown when they go.
        titleScreen = new TitleScreen(this);
        display.setCurrent(titleScreen);

        splashScreen.releaseImages();
        splashScreen = null;

        try {
            // 45 images, loaded while the title screen is up. getCharImages returns them.
            charImages = loadImages(45, "/dat/img_char.dat");

            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     Show menu screen
     */
    public final void showMenu() {
        // An existing menu is reused. This path uses populate(0), while showContinueMenu uses
        // populate(1).
        if (gameMenu == null) {
            gameMenu = new GameMenu(this);

            gameMenu.populate(0);
        }

        // Display menu
        display.setCurrent(gameMenu);

        // Requires titleScreen to be set, as it is after startIntro or showIntro.
        titleScreen.releaseLogo();
        titleScreen = null;
    }

    /**
     Exit game
     */
    public final void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     Resume current game
     */
    public final void startGame() {
        // Start game
        canvas.setSoundEnabled(soundEnabled);
        canvas.setVibrationEnabled(vibrationEnabled);

        display.setCurrent(canvas);

        canvas.resume();

        // Cleared so that the next showMenu builds a fresh menu.
        gameMenu = null;
    }

    /**
     Start new game from beginning
     */
    public final void startNewGame() {
        // Start new game
        if (canvas != null) {
            // The previous canvas is released before a new one replaces it. returnToIntro and
            // startLevel use the same order.
            canvas.release();
        }

        canvas = null;

        canvas = new ElevatorCanvas(this, display, 128, 128);
        canvas.setSoundEnabled(soundEnabled);
        canvas.setVibrationEnabled(vibrationEnabled);
        display.setCurrent(canvas);

        // Missions are numbered from 1, matching the numbers startLevel receives from the mission
        // list.
        canvas.beginMission(1);

        gameMenu = null;
    }

    /**
     Show mission select dialog
     */
    public final void showMissionSelect() {
        missionSelect = new MissionSelectList(this);
        display.setCurrent(missionSelect);
    }

    /**
     Show settings dialog
     */
    public final void showSettings() {
        settingsMenu = new SettingsMenu(this);
        display.setCurrent(settingsMenu);
    }

    /**
     Show help dialog
     */
    public final void showInstructions() {
        helpScreen = new HelpScreen(this);
        display.setCurrent(helpScreen);
    }

    /**
     Show about
     */
    public final void showAbout() {
        aboutForm = new AboutForm(this);
        display.setCurrent(aboutForm);
    }

    /**
     Exit game
     */
    public final void exitGame() {
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     Show intro screen
     */
    public final void showIntro() {
        titleScreen = new TitleScreen(this);
        display.setCurrent(titleScreen);
    }

    /**
     Show continue menu in game
     */
    public final void showContinueMenu() {
        gameMenu = new GameMenu(this);
        gameMenu.populate(1);
        display.setCurrent(gameMenu);
    }

    /**
     Return to intro screen from game
     */
    public final void returnToIntro() {
        if (canvas != null) {
            canvas.release();
        }

        canvas = null;

        // Intro form
        titleScreen = new TitleScreen(this);
        display.setCurrent(titleScreen);
    }

    /**
     Start level
     */
    public final void startLevel(int level) {
        if (canvas != null) {
            canvas.release();
        }

        canvas = null;

        // Create and display game form
        canvas = new ElevatorCanvas(this, display, 128, 128);
        canvas.setSoundEnabled(soundEnabled);
        canvas.setVibrationEnabled(vibrationEnabled);
        display.setCurrent(canvas);

        // Load level
        canvas.beginMission(level);

        missionSelect = null;
    }

    /**
     Return from mission select dialog
     */
    public final void returnFromMissionSelect() {
        // Requires gameMenu to still be set. startGame, startNewGame and startLevel clear it.
        display.setCurrent(gameMenu);
        missionSelect = null;
    }

    /**
     Return from settings form
     */
    public final void returnFromSettings() {
        display.setCurrent(gameMenu);
        settingsMenu = null;
    }

    /**
     Return from instructions
     */
    public final void returnFromInstructions() {
        display.setCurrent(gameMenu);
        helpScreen = null;
    }

    /**
     Return call from about form
     */
    public final void returnFromAbout() {
        display.setCurrent(gameMenu);
        aboutForm = null;
    }

    /**
     Get door images
     @return Image[]
     */
    public final Image[] getDoorImages() {
        return doorImages;
    }

    /**
     Get general game images, like spy, etc.
     @return Image[]
     */
    public final Image[] getCharImages() {
        return charImages;
    }

    /**
     Set sound status
     @param soundOn On/off
     */
    public final void setSoundEnabled(boolean soundOn) {
        // Set sound flag
        soundEnabled = soundOn;
        // Store settings
        saveData.setSoundEnabled(soundEnabled);
        saveData.saveSettings();
    }

    /**
     Get sound status
     @return Current sound status
     */
    public final boolean getSoundEnabled() {
        return soundEnabled;
    }

    /**
     Set vibro status
     @param vibrationOn On/off
     */
    public final void setVibrationEnabled(boolean vibrationOn) {
        // Set vibro flag
        vibrationEnabled = vibrationOn;
        // Store settings
        saveData.setVibrationEnabled(vibrationEnabled);
        saveData.saveSettings();
    }

    /**
     Get vibro status
     @return Current vibro status
     */
    public final boolean getVibrationEnabled() {
        return vibrationEnabled;
    }

    /**
     Get current score
     @return Current score
     */
    public final int getScore() {
        return saveData.getScore();
    }

    /**
     Set current score
     @param score Current score
     */
    public final void setScore(int score) {
        saveData.setScore(score);
        // Every setter writes the whole store at once.
        saveData.saveSettings();
    }

    /**
     Get unlocked missions count
     @return Unlocked missions count
     */
    public final int getUnlockedMissions() {
        return saveData.getUnlockedMissions();
    }

    /**
     Set unlocked missions count
     @param unlockedMissionsCount Unlocked missions count
     */
    public final void setUnlockedMissions(int unlockedMissionsCount) {
        saveData.setUnlockedMissions(unlockedMissionsCount);
        saveData.saveSettings();
    }

    /**
     Load images in bulk. Saves CPU time
     @param imageCount Count of images
     @param imageResourceFile File name of image resource file
     @return Loaded images
     */
    public final Image[] loadImages(int imageCount, String imageResourceFile) {
        // We were given readed count of images.
        Image[] loadedImages = new Image[imageCount];
        DataInputStream inputImage = null;

        // Resource layout is an int count N, then N int sizes, then the N images back to back. For
        // example, sizes 300 and 500 give 12 header bytes followed by 800 image bytes.
        try {
            // Each image must fit in 1400 bytes, and N must not exceed imageCount.
            byte[] buffer = new byte[1400];

            // Load images
            InputStream inputResource =
                    getClass().getResourceAsStream(imageResourceFile); // Get file

            inputImage = new DataInputStream(inputResource);

            // Read number of images
            int bufferImagesCount = inputImage.readInt();

            // Read images sizes
            int[] bufferImagesSize = new int[bufferImagesCount];

            for (int t = 0; t < bufferImagesCount; t++) {
                bufferImagesSize[t] = inputImage.readInt();
            }

            // Load images - as many as we have
            for (int t = 0; t < bufferImagesCount; t++) {
                // Read image bytes
                inputImage.readFully(buffer, 0, bufferImagesSize[t]);

                // Create image from byte array
                loadedImages[t] =
                        Image.createImage(buffer, 0, bufferImagesSize[t]);
                System.gc();
            }
            System.gc();
        } catch (Exception e) {
            // Any failure stops loading. Images read before it are kept and the rest stay null.
            e.printStackTrace();
        }
        finally {
            try {
                if (inputImage != null) {
                    inputImage.close();
                }
            } catch (Exception e) {
            }
        }

        return loadedImages;
    }
}
