package MelnoVio;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AdView;

/**
 * The game's MIDlet: shows the entry ad, then the game, the menu and the exit ad.
 */
public final class ApplicationMidlet extends MIDlet {

    private GameCanvas gameCanvas;
    private AdCanvas adCanvas;
    private AdBanner menu;

    /**
     * The first call builds the screens and asks for the banner ad before the entry ad, so the
     * banners are set when the game starts.
     */
    protected final void startApp() {
        // Only the first call builds anything. A later call after pauseApp leaves the screens as
        // they are.
        if (gameCanvas == null) {
            gameCanvas = new GameCanvas(this);
            // The game canvas is the listener for this 50-pixel-high banner answer. The request
            // goes out before the entry ad starts.
            new AdView(this, Config.adId, Config.screenWidth, 50, gameCanvas, Config.platform, "true").requestAds();
            menu = new AdBanner(this);
            adCanvas = new AdCanvas(this);
            Display.getDisplay(this).setCurrent(adCanvas);
            // true starts the entry ad; showExitAd passes false for the exit ad.
            adCanvas.start(true);
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }

    final void startGame() {
        Display.getDisplay(this).setCurrent(gameCanvas);
        gameCanvas.startGame();
    }

    final void playAgain() {
        startGame();
    }

    final void showMenu() {
        Display.getDisplay(this).setCurrent(menu);
    }

    /**
     * Leaving the game shows the exit ad; AdCanvas closes the MIDlet from there.
     */
    final void showExitAd() {
        Display.getDisplay(this).setCurrent(adCanvas);
        adCanvas.start(false);
    }

    final void exitApp() {
        // destroyApp runs before notifyDestroyed, as MIDP asks for when a MIDlet ends itself.
        destroyApp(true);
        notifyDestroyed();
    }
}
