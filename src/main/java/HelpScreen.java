/*
 * Draws a fourteen-page instruction screen on a full-screen canvas and pages through it with the
 * up and down keys. A background thread started by the constructor calls repaint about every 100
 * ms until stopThread clears the thread field. paint picks one page-drawing method from the page
 * counter that keyPressed keeps between 1 and 14. Each page method lays out text with nextLineY or
 * draws an image from the game's door or character arrays, then adds a footer with page number,
 * Back label and scroll arrows. The right soft key stops the thread and hands control back through
 * returnFromInstructions.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HelpScreen extends FullCanvas implements Runnable {
    
    /**
     * Shared by every instance; paint sets it on the Graphics each frame, and nextLineY and the
     * heading centring measure with it, so spacing matches what is drawn.
     */
    private static final Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Fixed at 128 rather than read from the canvas, so the background fill, centring and footer
     * positions all assume a 128 by 128 area.
     */
    private int width = 128;
    private int height = 128;
    /**
     * The loop in run continues only while this field still refers to the running thread; clearing
     * it is how the loop is told to stop.
     */
    private Thread thread = null; // animation thread
    private ElevatorAction game;
    /**
     * Current page, 1 to 14; paint switches on it and keyPressed clamps it to that range.
     */
    private int page = 1;
    /**
     * Obtained from the game rather than loaded here; pages 5, 7 and 9 draw elements of it, and
     * every image page centres using the size of element 2.
     */
    private Image[] doorImages;
    /**
     * Only element 27 is drawn, on page 11.
     */
    private Image[] charImages;
    /**
     * Loaded from resources in the constructor; drawn at x 62 on the footer row, the up arrow at y
     * 115 and the down arrow at y 120.
     */
    private Image upArrow;
    private Image downArrow;
    
    
    //<editor-fold defaultstate="collapsed" desc="HelpScreen()">
    public HelpScreen(ElevatorAction main)
    {
        game = main;
        
        // Any failure is swallowed, so a resource that cannot be loaded leaves its field null for
        // the page methods that draw it.
        try
        {
            doorImages = main.getDoorImages();
            charImages = main.getCharImages();            
            upArrow = Image.createImage("/up.png");
            downArrow = Image.createImage("/dn.png");
        }
        catch (Exception el)
        {
        }

        // Start animation thread
        startThread();
    }
    //</editor-fold>


    //<editor-fold defaultstate="collapsed" desc="startThread()">
    public final void startThread() 
    {
        // Prevents a second thread while one is still referenced; after stopThread clears the
        // field, a call here creates a fresh thread.
        if (thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }
    //</editor-fold>

    
    //<editor-fold defaultstate="collapsed" desc="paint()">
    public final void paint(Graphics g) 
    {
        // White background
        g.setColor(0xFFFFFF);
        // The font is set before anything is drawn so every page method and the footer use the
        // small monospace font their layout was measured with.
        g.setFont(font);
        g.fillRect(0, 0, width, height);

        // Draw title
        g.setColor(0x0);
        // The two rules at y 7 run from x 0 to 30 and from 100 to 128, flanking the heading text
        // that starts at x 35.
        g.drawLine(0, 7, 30, 7);
        g.drawLine(100, 7, 128, 7);
        g.drawString("Instructions", 35, 2, Graphics.LEFT | Graphics.TOP);
        
        // A page value outside 1 to 14 would draw only the heading; key input cannot produce one
        // because keyPressed clamps the counter.
        switch (page) {
            case 1: drawKeyControls(g);     break;
            case 2: drawGeneralPurpose(g);  break;
            case 3: drawAttack(g);          break;
            case 4: drawParalysis(g);       break;
            case 5: drawRedDoor(g);        break;
            case 6: drawEnterRoom(g);       break;
            case 7: drawBlueDoor(g);        break;
            case 8: drawGangsters(g);       break;
            case 9: drawElevator(g);        break;
            case 10: drawElevatorOperation(g);  break;
            case 11: drawLight(g);      break;
            case 12: drawBlackout(g);       break;
            case 13: drawMissionSelect(g);  break;
            case 14: drawOthers(g);         break;
        }
        
    }
    //</editor-fold>
    
    
    //<editor-fold defaultstate="collapsed" desc="stopThread()">
    public final void stopThread() 
    {
        // Clearing the field ends run's loop and lets startThread create a new thread later.
        if (thread != null)
            thread = null;
    }
    //</editor-fold>
    

    //<editor-fold defaultstate="collapsed" desc="scheduleRepaint()">
    public final void scheduleRepaint() 
    {
        repaint();
    }
    //</editor-fold>
    

    //<editor-fold defaultstate="collapsed" desc="run()">
    public final void run()
    {
        // The outer catch ends the thread without a trace if anything escapes the loop.
        try
        {
            // Redraws about ten times per second until stopThread clears the field.
            while (thread == Thread.currentThread())
            {            
                try 
                {
                    // The sleep sets the pace; an interrupt is ignored and just brings the next
                    // repaint forward.
                    Thread.sleep(100);
                }
                catch (Exception e) {}
                // repaint only queues a paint request, so this thread never draws itself; paint
                // runs when the display processes the request.
                scheduleRepaint();
            }
        }
        catch (Exception ex) 
        {
        }    
    }
    //</editor-fold>
    
    
    //<editor-fold defaultstate="collapsed" desc="keyPressed()">
    public final void keyPressed(int keyCode) 
    {
        int gameAction;        
                
        // Raw key code -7 is checked before any game-action mapping; it lines up with the Back
        // label drawn at the right of every footer.
        switch(keyCode)
        {
            case -7:
                // Stopping first makes the repaint loop exit at its next check instead of running
                // on after the game switches away from this screen.
                stopThread();
                game.returnFromInstructions();
                break;
            default:
                try 
                {
                    // getGameAction can throw for codes the device does not map; the fallback 0
                    // matches neither DOWN nor UP, so such keys are ignored.
                    gameAction = getGameAction(keyCode);
                }
                catch (Exception e) {gameAction = 0;}
            
                switch (gameAction) {
                    case DOWN:
                        // Example: on page 14, DOWN makes it 15, which the check pulls back to 14,
                        // so the last page repaints unchanged.
                        page++;
                        if (page >= 14)
                            page = 14;
                        repaint();
                        break;
                    case UP:
                        // Example: on page 1, UP makes it 0 and the check restores 1.
                        page--;
                        if (page <= 0)
                            page = 1;
                        repaint();                        
                        break;
                }
        } 
    }
    //</editor-fold>
   
    
    public final void keyReleased(int keyCode) 
    {
    }
    
    
    /**
     * Lines are spaced by the font height plus one pixel; with a 10-pixel font, 15 becomes 26 and
     * then 37.
     */
    private int nextLineY(int y)
    {
        return y + font.getHeight() + 1;
    }
    
    /**
     * Both labels share the row whose top is y 115: the page number at x 2 and the right label at
     * x 99, beneath the Back soft key.
     */
    private void drawFooter(String pageNo, String rightLabel, Graphics g)
    {
        g.drawString(pageNo, 2, 115, Graphics.LEFT | Graphics.TOP);
        g.drawString(rightLabel, 99, 115, Graphics.LEFT | Graphics.TOP);        
    }
    
    /**
     * First page: only the down arrow is drawn, as there is no earlier page. Text starts at y 15
     * and each line drops by nextLineY; long sentences are split by hand across several strings so
     * each fits the 128-pixel width.
     */
    private void drawKeyControls(Graphics g)
    {
        int margin = 0;
        int x = margin;
        
        int y = 15;
        // Headings are centred as half the width minus half the text width; a 60-pixel string
        // starts at x 64 - 30 = 34.
        g.drawString("Key controls", width / 2 - font.stringWidth("Key controls") / 2, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("4: Move to the left.", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("6: Move to the right.", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("2: Jump or enter the red", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("room.", x, y, Graphics.LEFT | Graphics.TOP);    
        y = nextLineY(y);
        g.drawString("1: Jump to the left.", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("3: Jump to the right.", x, y, Graphics.LEFT | Graphics.TOP);    
        y = nextLineY(y);
        g.drawString("7, 8 & 9: Squat down or ", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("exit from the red door.", x, y, Graphics.LEFT | Graphics.TOP);    
        y = nextLineY(y);
        g.drawString("5: Shoot.", x, y, Graphics.LEFT | Graphics.TOP);            
        
        drawFooter("(1/14)", "Back", g);
        g.drawImage(downArrow, 62, 120, Graphics.LEFT | Graphics.TOP);
    }
    
    /**
     * Middle pages draw both arrows at x 62, the up arrow at y 115 and the down arrow at y 120, in
     * the footer row between the two labels.
     */
    private void drawGeneralPurpose(Graphics g)
    {
        int margin = 0;
        int x = margin;
        
        int y = 15;
        g.drawString("General purpose", width / 2 - font.stringWidth("General purpose") / 2, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("Player is a spy. The", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("mission is to sneak into", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("the ganster's headquarter", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("to steal secret", x, y, Graphics.LEFT | Graphics.TOP);        
        y = nextLineY(y);
        g.drawString("documents and escape", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("from the basement of", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("the headquarter safely.", x, y, Graphics.LEFT | Graphics.TOP);        
        
        drawFooter("(2/14)", "Back", g);
        g.drawImage(upArrow, 62, 115, Graphics.LEFT | Graphics.TOP);
        g.drawImage(downArrow, 62, 120, Graphics.LEFT | Graphics.TOP);
    }    
    
    /**
     * Same layout as the previous page: centred heading at y 15 followed by left-aligned lines at
     * x 0.
     */
    private void drawAttack(Graphics g)
    {
        int margin = 0;
        int x = margin;
        
        int y = 15;
        g.drawString("General purpose", width / 2 - font.stringWidth("General purpose") / 2, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("Player can defeat ", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("gangsters by shooting", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("and kicking. Jump near", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("the gangsters in order", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("to kick them.", x, y, Graphics.LEFT | Graphics.TOP);
        
        drawFooter("(3/14)", "Back", g);
        g.drawImage(upArrow, 62, 115, Graphics.LEFT | Graphics.TOP);
        g.drawImage(downArrow, 62, 120, Graphics.LEFT | Graphics.TOP);
    }
    
    /**
     * Paragraph page with seven text lines below the heading.
     */
    private void drawParalysis(Graphics g)
    {
        int margin = 0;
        int x = margin;
        
        int y = 15;
        g.drawString("General purpose", width / 2 - font.stringWidth("General purpose") / 2, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("Player will be paralyzed", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("when being shot, falling", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("down from high floors or", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("being smashed by the", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("elevators. When player", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("gets paralyzed 3 times,  ", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("the game is over.", x, y, Graphics.LEFT | Graphics.TOP);
        
        drawFooter("(4/14)", "Back", g);
        g.drawImage(upArrow, 62, 115, Graphics.LEFT | Graphics.TOP);
        g.drawImage(downArrow, 62, 120, Graphics.LEFT | Graphics.TOP);
    }    
    
    /**
     * Image page: the caption sits font height plus 10 pixels below the heading instead of the
     * usual one-pixel gap, and doorImages[2] is centred on the 128 by 128 area.
     */
    private void drawRedDoor(Graphics g)
    {
        int margin = 0;
        int x = margin;
        
        int y = 15;
        g.drawString("Building", width / 2 - font.stringWidth("Building") / 2, y, Graphics.LEFT | Graphics.TOP);
        y += font.getHeight() + 10;
        g.drawString("Red door", width / 2 - font.stringWidth("Red door") / 2, y, Graphics.LEFT | Graphics.TOP);
        
        // Half the image size is subtracted from the centre point 64; a 16 by 24 image gets its
        // top-left corner at (56, 52).
        g.drawImage(doorImages[2], width / 2 - doorImages[2].getWidth() / 2, height / 2 - doorImages[2].getHeight() / 2, Graphics.LEFT | Graphics.TOP);        
        
        drawFooter("(5/14)", "Back", g);
        g.drawImage(upArrow, 62, 115, Graphics.LEFT | Graphics.TOP);
        g.drawImage(downArrow, 62, 120, Graphics.LEFT | Graphics.TOP);
    }  
    
    /**
     * Nine text lines below the heading; the value from the last nextLineY call is not read again.
     */
    private void drawEnterRoom(Graphics g)
    {
        int margin = 0;
        int x = margin;
        
        int y = 15;
        g.drawString("Building", width / 2 - font.stringWidth("Building") / 2, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("Player can enter the", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("room by standing in", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("front of the red door and", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("press 2 or Up key to ", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("take the secret", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("documents. The door", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("will change from red", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("to blue after you leave", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("the room.", x, y, Graphics.LEFT | Graphics.TOP); 
        y = nextLineY(y);
        
        drawFooter("(6/14)", "Back", g);
        g.drawImage(upArrow, 62, 115, Graphics.LEFT | Graphics.TOP);
        g.drawImage(downArrow, 62, 120, Graphics.LEFT | Graphics.TOP);
    }    
    
    private void drawBlueDoor(Graphics g)
    {
        int margin = 0;
        int x = margin;
        
        int y = 15;
        g.drawString("Building", width / 2 - font.stringWidth("Building") / 2, y, Graphics.LEFT | Graphics.TOP);
        y += font.getHeight() + 10;
        g.drawString("Blue door", width / 2 - font.stringWidth("Blue door") / 2, y, Graphics.LEFT | Graphics.TOP);
        
        // doorImages[1] is drawn, but its position comes from the width and height of
        // doorImages[2], so it lands centred only when both images have the same size.
        g.drawImage(doorImages[1], width / 2 - doorImages[2].getWidth() / 2, height / 2 - doorImages[2].getHeight() / 2, Graphics.LEFT | Graphics.TOP);           
        
        drawFooter("(7/14)", "Back", g);
        g.drawImage(upArrow, 62, 115, Graphics.LEFT | Graphics.TOP);
        g.drawImage(downArrow, 62, 120, Graphics.LEFT | Graphics.TOP);
    }    
    
    /**
     * Short text page with four lines below the heading.
     */
    private void drawGangsters(Graphics g)
    {
        int margin = 0;
        int x = margin;
        
        int y = 15;
        g.drawString("Building", width / 2 - font.stringWidth("Building") / 2, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("Gangsters come out ", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("from the blue doors,", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("but player cannot open", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("the blue doors. ", x, y, Graphics.LEFT | Graphics.TOP);
        
        drawFooter("(8/14)", "Back", g);
        g.drawImage(upArrow, 62, 115, Graphics.LEFT | Graphics.TOP);
        g.drawImage(downArrow, 62, 120, Graphics.LEFT | Graphics.TOP);
    }    
    
    /**
     * Image page for doorImages[8], positioned with the size of doorImages[2] like the other image
     * pages.
     */
    private void drawElevator(Graphics g)
    {
        int margin = 0;
        int x = margin;
        
        int y = 15;
        g.drawString("Building", width / 2 - font.stringWidth("Building") / 2, y, Graphics.LEFT | Graphics.TOP);
        y += font.getHeight() + 10;
        g.drawString("Elevator", width / 2 - font.stringWidth("Elevator") / 2, y, Graphics.LEFT | Graphics.TOP);
        
        g.drawImage(doorImages[8], width / 2 - doorImages[2].getWidth() / 2, height / 2 - doorImages[2].getHeight() / 2, Graphics.LEFT | Graphics.TOP);           
        
        drawFooter("(9/14)", "Back", g);
        g.drawImage(upArrow, 62, 115, Graphics.LEFT | Graphics.TOP);
        g.drawImage(downArrow, 62, 120, Graphics.LEFT | Graphics.TOP);
    }  
    
    /**
     * Nine text lines below the heading, using the same nextLineY spacing as the other text pages.
     */
    private void drawElevatorOperation(Graphics g)
    {
        int margin = 0;
        int x = margin;
        
        int y = 15;
        g.drawString("Building", width / 2 - font.stringWidth("Building") / 2, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("Player can take the", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("elevator and operate it", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("by using 2 and 8 or Up", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("and Down keys. Player", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("can operate the elevator ", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("to smash gangsters.", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("Player will be paralyzed", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("when being smashed", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("by the elevator.", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        
        drawFooter("(10/14)", "Back", g);
        g.drawImage(upArrow, 62, 115, Graphics.LEFT | Graphics.TOP);
        g.drawImage(downArrow, 62, 120, Graphics.LEFT | Graphics.TOP);
    }  
    
    /**
     * The one page that draws from charImages, placing element 27 with the centring offsets of
     * doorImages[2].
     */
    private void drawLight(Graphics g)
    {
        int margin = 0;
        int x = margin;
        
        int y = 15;
        g.drawString("Building", width / 2 - font.stringWidth("Building") / 2, y, Graphics.LEFT | Graphics.TOP);
        y += font.getHeight() + 10;
        g.drawString("Light", width / 2 - font.stringWidth("Light") / 2, y, Graphics.LEFT | Graphics.TOP);
        
        g.drawImage(charImages[27], width / 2 - doorImages[2].getWidth() / 2, height / 2 - doorImages[2].getHeight() / 2, Graphics.LEFT | Graphics.TOP);           
        
        drawFooter("(11/14)", "Back", g);
        g.drawImage(upArrow, 62, 115, Graphics.LEFT | Graphics.TOP);
        g.drawImage(downArrow, 62, 120, Graphics.LEFT | Graphics.TOP);
    }  
    
    /**
     * Eight text lines below the heading.
     */
    private void drawBlackout(Graphics g)
    {
        int margin = 0;
        int x = margin;
        
        int y = 15;
        g.drawString("Building", width / 2 - font.stringWidth("Building") / 2, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("Blackout occurs when", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("player shoots the light.", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("Gangsters cannot see", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("player during blackouts.", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("Player can defeat", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("gangsters by shooting", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("down the lights on the", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("gangsters' head.", x, y, Graphics.LEFT | Graphics.TOP);
        
        drawFooter("(12/14)", "Back", g);
        g.drawImage(upArrow, 62, 115, Graphics.LEFT | Graphics.TOP);
        g.drawImage(downArrow, 62, 120, Graphics.LEFT | Graphics.TOP);
    } 
    
    private void drawMissionSelect(Graphics g)
    {
        int margin = 0;
        int x = margin;
        
        int y = 15;
        g.drawString("Mission select", width / 2 - font.stringWidth("Mission select") / 2, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("In the \"Mission select\"", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("menu, player can select", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("a stage which was", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("already completed. Use 2", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("and 8 or Up and Down", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("keys to select.", x, y, Graphics.LEFT | Graphics.TOP);
        
        drawFooter("(13/14)", "Back", g);
        g.drawImage(upArrow, 62, 115, Graphics.LEFT | Graphics.TOP);
        g.drawImage(downArrow, 62, 120, Graphics.LEFT | Graphics.TOP);
    } 
    
    /**
     * Last page: only the up arrow is drawn because DOWN cannot move past 14; continuation lines
     * start with spaces because every line is drawn at x 0.
     */
    private void drawOthers(Graphics g)
    {
        int margin = 0;
        int x = margin;
        
        int y = 15;
        g.drawString("Others", width / 2 - font.stringWidth("Others") / 2, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);        
        g.drawString("- Player can also use", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("   Up, Down, Left and", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("   Right to play.", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("- The blue doors on the", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("   dark floors are not", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("   visible even without", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        g.drawString("   blackout.", x, y, Graphics.LEFT | Graphics.TOP);
        y = nextLineY(y);
        
        drawFooter("(14/14)", "Back", g);
        g.drawImage(upArrow, 62, 115, Graphics.LEFT | Graphics.TOP);
    }   

}
