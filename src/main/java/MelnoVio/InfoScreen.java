package MelnoVio;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AdListener;
import unnamed.AdView;

/**
 * Full-screen ad shown over the frozen game after a crash, when one has been received.
 */
public final class InfoScreen implements AdListener {

    /**
     * The received ad data: element 0 its image, element 1 its click URL; null while there is none.
     */
    static Vector infoCache;
    private ApplicationMidlet midlet;
    private int width;
    private int height;

    public InfoScreen(ApplicationMidlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Requests a full-screen ad of the given size for this screen.
     */
    final void layout(int width, int height) {
        this.width = width;
        this.height = height;
        // Every call sends a new request, and its answer replaces the shared cache.
        new AdView(midlet, Config.adId, width, height, this, Config.platform, "true").requestAds();
    }

    final void draw(Graphics g) {
        // Needs a received ad; with infoCache null this throws.
        g.drawImage((Image) infoCache.elementAt(0), width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
        // The back button sits in the bottom-right corner, the same area handlePointer tests.
        g.drawImage(ImageUtil.backButtonImage, width - ImageUtil.backButtonImage.getWidth(), height - ImageUtil.backButtonImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The back button corner goes to the score screen; a tap anywhere else opens the ad's link.
     */
    final void handlePointer(int x, int y) {
        if (x > width - ImageUtil.backButtonImage.getWidth() && y > height - ImageUtil.backButtonImage.getHeight()) {
            // Only the game's screen state changes; the display stays as it is.
            GameCanvas.currentScreen = GameCanvas.SCREEN_MENU;
        } else {
            // A failing link request is ignored, and the tap then does nothing.
            try {
                midlet.platformRequest((String) infoCache.elementAt(1));
            } catch (Exception ex) {
            }
        }
    }

    public final void adsReceived(Vector data) {
        // An answer without an image clears the cache, so no info screen is shown for it.
        if (data.elementAt(0) != null) {
            infoCache = data;
        } else {
            infoCache = null;
        }
    }

    public final void adsReceivedError(int retCode) {
        infoCache = null;
    }
}
