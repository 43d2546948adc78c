/*
 * Plays a short splash animation on a full-screen canvas, then hands control to the MIDlet through
 * startIntro. The constructor loads the images through the owner's loadImages and loads one sound
 * from a resource. startAnimation starts a thread whose run loop repaints, then advances frame
 * every half second. paint picks an image from frame and plays the sound once at frame 7.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 This is the splash screen class
 Contains splash screen images and animation
 */
public class SplashScreen
        extends FullCanvas implements Runnable {
    // Members
    private final ElevatorAction owner; // Midlet reference
    /**
     * Read once in the constructor; paint uses them to clear the screen and center each image.
     */
    private int width, height;
    private int startFrame; // First frame
    private Thread thread;
    private int frame;
    private int maxFrame; // Max animation frames
    private Sound splashSound; // Sound
    private boolean soundPlayed; // Is sound played?
    /**
     * Static, so every instance shares it; releaseImages sets it to null.
     */
    private static Image[] images; // Splash images

    /**
     Constructor
     */
    public SplashScreen(ElevatorAction aOwner) {
        startFrame = 0;
        thread = null;
        frame = 0;
        // run advances frame while it is at most 12, so frame ends at 13 after 13 sleeps of 500
        // ms, about 6.5 seconds.
        maxFrame = 12;
        splashSound = null;
        soundPlayed = false;

        owner = aOwner; // Ссылка на Midlet
        width = getWidth();
        height = getHeight();

        try {
            // paint draws indices 0 to 3, so this resource must hold at least four images.
            images = aOwner.loadImages(4, "/dat/img_splash.dat");
            System.gc();
        } catch (Exception e) {
        }

        // loadSound returns null on any failure; the catch in playSound absorbs the exception that
        // play then throws.
        splashSound = loadSound("ele00.ott");
    }

    /**
     Release used images
     */
    public final void releaseImages() {
        // paint dereferences images, so call this only once another screen is current.
        images = null;
        System.gc();
    }

    /**
     Overriden canvas repaint method
     @param g Graphics context of canvas
     */
    public final void paint(Graphics g) {
        // Clear screen
        g.setColor(0);
        g.fillRect(0, 0, width, height);

        //---------------------------------------------------------
        if (frame >= 0 && frame < 6) {
            // Frame 6 matches no branch, so only the black fill shows.
            g.drawImage(images[0], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else if (frame >= 7 && frame < 8) {
            // Repaints can hit frame 7 more than once; the flag starts the sound only on the
            // first.
            if (!soundPlayed) {
                soundPlayed = true;

                playSound();
            }

            g.drawImage(images[1], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else if (frame >= 8 && frame < 9) {
            g.drawImage(images[2], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else if (frame >= 9) {
            g.drawImage(images[3], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     Begin anim
     */
    final void startAnimation() {
        // Create and run thread
        thread = new Thread(this);
        thread.start();
    }

    /**
     Animation process
     */
    public final void run() {
        // Main cycle
        boolean flag = true;

        // Splash anim processing
        while (flag) {
            repaint();
            // serviceRepaints waits for the pending paint, so each frame is drawn before frame
            // changes.
            serviceRepaints();

            // Trace: at frame 12 the test passes, frame becomes 13 and the thread sleeps; the next
            // pass paints frame 13 and then leaves the loop.
            if (frame <= maxFrame) {
                // Animate logo
                frame++;

                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    owner.startIntro();
                }
            } else {
                flag = false;

                // Go into intro
            }
        }

        owner.startIntro();
    }

    /**
     Play sound
     */
    private void playSound() {
        try {
            splashSound.play(1);
        } catch (Exception e) {
        }
    }

    /**
     Load sound
     */
    private Sound loadSound(String aSoundData) {
        ByteArrayOutputStream outputSound;

        try {
            outputSound =
                    new ByteArrayOutputStream(320);
            byte[] inputBuffer = new byte[320];
            InputStream inputSound = getClass().
                    getResourceAsStream("/ott/" + aSoundData);

            int nread;
            // Copies the stream in chunks of up to 320 bytes until read reports no more data.
            while ((nread = inputSound.read(inputBuffer)) > 0) {
                outputSound.write(inputBuffer, 0, nread);
            }

            outputSound.close();
            inputSound.close();
        } catch (Exception e) {
            return null;
        }

        byte[] soundData = outputSound.toByteArray();
        outputSound = null;

        try {
            return new Sound(soundData, 1);
        } catch (Exception e) {
            return null;
        }
    }
}
