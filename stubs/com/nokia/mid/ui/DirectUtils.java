/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves. It holds only
 * what the game calls, and hands the drawing on to MIDP 2's Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                // Manipulation 8192 mirrors the image left to right.
                int transform = manipulation == 8192 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
                // Any other manipulation draws unchanged, unlike Nokia's flips and rotations.
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
