package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import MelnoVio.Config;
import MelnoVio.GameCanvas;
import MelnoVio.ImageUtil;

/**
 * The road between the two margins, scrolling down while the car drives and wrapping so it never
 * ends.
 */
public final class Ground {

    /**
     * Static, so the speed is shared by every Ground.
     */
    public static int scrollSpeed = 10;
    public int roadMargin;
    private Image roadImage;
    private Image road;
    private int offsetY;

    public Ground(GameCanvas gamecanvas) {
    }

    public final void init() {
        try {
            roadImage = Image.createImage("/res/road.png");
        } catch (IOException e) {
            System.out.println("Road Exception");
        }
    }

    /**
     * Keeps the road inside a margin of 10% of the width on each side, as the traffic is kept.
     */
    public final void layout() {
        // On a 240-wide screen this is 24, which leaves 192 for the road.
        roadMargin = (int) (Config.screenWidth * 0.1);
        // Needs init to have loaded roadImage first. The road is scaled to the full screen height.
        road = ImageUtil.scaleImage(roadImage, Config.screenWidth - 2 * roadMargin, Config.screenHeight);
    }

    public final void reset() {
        offsetY = 0;
    }

    /**
     * Draws the road twice, one copy above the other, and moves it on while the car drives.
     */
    public final void draw(Graphics g) {
        g.drawImage(road, roadMargin, offsetY, Graphics.TOP | Graphics.LEFT);
        // The second copy fills the gap above the first while offsetY is greater than 0.
        g.drawImage(road, roadMargin, offsetY - road.getHeight(), Graphics.TOP | Graphics.LEFT);
        // The road moves only while both flags are set.
        if (GameCanvas.accelerating && GameCanvas.thrusting) {
            // Wraps at the road's height. With speed 10 and height 320, 310 becomes 0, so offsetY
            // stays between 0 and 319.
            offsetY = (offsetY + scrollSpeed) % road.getHeight();
        }
    }
}
