/*
 * Draws the menu screen and handles its input. It shows a centred list of three items between the
 * top and bottom banners or, once the second item is chosen, the disclaimer with the banners
 * sliding apart by the scroll amount. Keys and taps on the list both end in chooseItem, which
 * starts a run or shows the exit ad through the MIDlet, or switches to the disclaimer. While the
 * disclaimer is open, every key and tap is passed on to it. The static banner images and URLs are
 * shared with the other screens.
 */
package MelnoVio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu between the two ad banners: a list of Play, Disclaimer and Exit, or the disclaimer
 * text. It also holds the banner images and links that every screen draws.
 */
public final class AdBanner extends Canvas {

    public static Image topImage;
    public static Image bottomImage;
    public static String topUrl;
    public static String bottomUrl;
    /**
     * Any value other than defaultScreen makes paint and the input handlers treat the canvas as
     * the disclaimer.
     */
    private static final int SCREEN_DISCLAIMER = 1;
    /**
     * Pixels per key; one down press from the top gives scrollY 10.
     */
    private static final int SCROLL_STEP = 10;
    ApplicationMidlet midlet;
    int scrollY = 0;
    final int defaultScreen = 0;
    int currentScreen = defaultScreen;
    private DisclaimerScreen disclaimer;
    private String[] items = {"Play", "Disclaimer", "Exit"};
    private int selectedItem = 0;
    private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Each item gets a row twice the font's height, and the text sits half a font height below the
     * row's top, so it is centred in the row.
     */
    private int rowHeight = 2 * font.getHeight();
    /**
     * Centres the three rows vertically; it is worked out once, from Config rather than the
     * canvas's real size. For example, with a 10-pixel font the rows are 20 high and listTop is
     * (320 - 60) / 2 = 130.
     */
    private int listTop = (Config.screenHeight - items.length * rowHeight) / 2;

    public AdBanner(ApplicationMidlet midlet) {
        this.midlet = midlet;
        this.disclaimer = new DisclaimerScreen(this);
        // Full screen lets the bottom banner sit at Config.screenHeight with no soft-key bar over
        // it.
        setFullScreenMode(true);
    }

    /**
     * The banners are drawn first; on the disclaimer they move off screen as the text scrolls.
     */
    protected final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
        if (currentScreen == defaultScreen) {
            // Offset 0 keeps both banners at their edges.
            drawBanners(g, 0);
            g.setFont(font);
            for (int i = 0; i < items.length; i++) {
                if (i == selectedItem) {
                    g.setColor(246, 234, 46);
                } else {
                    g.setColor(255, 255, 255);
                }
                // HCENTER at half the width centres each label on the screen.
                g.drawString(items[i], Config.screenWidth / 2, listTop + i * rowHeight + font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            // The banners move apart by scrollY: with scrollY 20, the top one is drawn at y -20
            // and the bottom one 20 pixels lower than on the list.
            drawBanners(g, scrollY);
            disclaimer.drawText(g);
        }
    }

    /**
     * Anchor 0 is TOP|LEFT in MIDP. A null image throws inside the try and nothing more is drawn
     * here; because the bottom banner comes first, a null bottomImage also leaves out the top one.
     */
    private void drawBanners(Graphics g, int offset) {
        try {
            g.drawImage(bottomImage, 0, Config.screenHeight - bottomImage.getHeight() + offset, 0);
            g.drawImage(topImage, 0, -offset, 0);
        } catch (Exception ex) {
        }
    }

    /**
     * Up and down move the selection, wrapping at both ends, or scroll the disclaimer.
     */
    protected final void keyPressed(int keyCode) {
        if (currentScreen == defaultScreen) {
            if (keyCode == -1) {
                // Adding items.length before subtracting keeps the value non-negative: from 0 it
                // gives (0 + 3 - 1) % 3 = 2, the last item.
                selectedItem = (selectedItem + items.length - 1) % items.length;
            } else if (keyCode == -2) {
                selectedItem = (selectedItem + 1) % items.length;
            } else if (keyCode == -5) {
                chooseItem(selectedItem);
            }
        } else {
            // scrollY only moves in steps of 10 from 0, so this check keeps it from going below 0;
            // scrolling down has no limit here.
            if (keyCode == -1 && scrollY > 0) {
                scrollY -= SCROLL_STEP;
            } else if (keyCode == -2) {
                scrollY += SCROLL_STEP;
            }
            // The disclaimer receives every key after the scroll has been updated, the scroll keys
            // included.
            disclaimer.handleKey(keyCode);
        }
        repaint();
    }

    protected final void pointerPressed(int x, int y) {
        if (currentScreen == defaultScreen) {
            // Only the row band counts, and x is ignored. With rowHeight 20 and listTop 130, a tap
            // at y 175 gives (175 - 130) / 20 = 2, the third item.
            if (y >= listTop && y < listTop + items.length * rowHeight) {
                chooseItem((y - listTop) / rowHeight);
            }
        } else {
            disclaimer.handlePointer(x, y);
        }
        repaint();
    }

    private void chooseItem(int item) {
        // Storing the choice keeps the highlight on the chosen item, and a later return to the
        // list starts from it.
        selectedItem = item;
        if (item == 0) {
            midlet.playAgain();
        } else if (item == 1) {
            // The disclaimer always opens with the banners in place and the text at its top.
            scrollY = 0;
            currentScreen = SCREEN_DISCLAIMER;
        } else {
            // Every index other than 0 and 1 is treated as the last item.
            midlet.showExitAd();
        }
    }
}
