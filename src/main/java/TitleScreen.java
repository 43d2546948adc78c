/*
 * Draws the start screen on a full-screen canvas: the logo on black, a white soft-key bar with
 * Options on the left and Exit on the right, and the game's high score. keyPressed maps the two
 * soft keys to showMenu and exitApp. The screen size is read once in the constructor, and
 * releaseLogo drops the logo reference and requests garbage collection.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//<editor-fold defaultstate="collapsed" desc="class TitleScreen">
public class TitleScreen extends FullCanvas {

    private final ElevatorAction game;

    //<editor-fold defaultstate="collapsed" desc="Member variables">
    private int width;
    /**
     * Width and height are read only in the constructor, and every paint uses those values.
     */
    private int height;

    // Logo image
    private Image logo = null;
    /**
     * Used only for the high-score line; the soft-key labels are measured and drawn with whatever
     * font the Graphics had before this one is set.
     */
    private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                                     Font.SIZE_SMALL);
    /**
     * Reused for each string drawn in paint, so it holds only the last one.
     */
    private String label;
    //</editor-fold>


    //<editor-fold defaultstate="collapsed" desc="TitleScreen()">
    public TitleScreen(ElevatorAction main) {
        game = main;
        width = getWidth();
        height = getHeight();

        try {
            // If loading fails, the logo stays null.
            logo = Image.createImage("/l.png");
        } catch (IOException ioe) {
        }

    }
    //</editor-fold>


    //<editor-fold defaultstate="collapsed" desc="releaseLogo()">
    public final void releaseLogo() {
        logo = null;

        // Tell garbage collector to free up memory
        System.gc();
    }
    //</editor-fold>


    //<editor-fold defaultstate="collapsed" desc="paint()">
    public final void paint(Graphics g) {
        // Clear background
        g.setColor(0x0);
        g.fillRect(0, 0, width, height);

        // Paint logo
        g.drawImage(logo, width / 2, height / 2 - 20,
                Graphics.HCENTER | Graphics.VCENTER);

        // Paint soft-keys bar
        int barHeight = g.getFont().getHeight();
        g.setColor(0xFFFFFF);
        // The bar top is the screen height minus one font height; with a 128-pixel screen and a
        // 13-pixel font the labels start at y 115.
        g.fillRect(0, height - barHeight, width, height);
        g.setColor(0x000000);
        label = "Options";
        g.drawString(label, 2, height - barHeight, Graphics.LEFT | Graphics.TOP);
        label = "Exit";
        int labelLength = g.getFont().stringWidth(label);
        // The right label is aligned by hand: its left edge is the width minus the text width
        // minus 2, matching the 2-pixel left margin of Options.
        g.drawString(label, width - labelLength - 2, height - barHeight,
                Graphics.LEFT | Graphics.TOP);

        // Show high score
        g.setFont(font);
        g.setColor(0xFFFFFF);
        label = "Hi-score ".concat(String.valueOf(game.getScore()));
        // The score baseline sits 26 pixels below the centre, y 90 on a 128-pixel screen, while
        // the logo is centred 20 pixels above the centre at y 44.
        g.drawString(label, width / 2, (height / 2) + 26,
                     Graphics.HCENTER | Graphics.BASELINE);
    }
    //</editor-fold>


    //<editor-fold defaultstate="collapsed" desc="keyPressed()">
    public final void keyPressed(int keyCode) {
        // -6 matches the Options label on the left and -7 the Exit label on the right; other keys
        // do nothing.
        switch (keyCode) {
            case -6:
                game.showMenu();
                break;
            case -7:
                game.exitApp();
                break;
        }
    }
    //</editor-fold>

} // End of class TitleScreen
//</editor-fold>
