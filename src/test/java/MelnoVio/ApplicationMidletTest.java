/*
 * Drives the whole game end to end through Host. Each test starts ApplicationMidlet in the
 * emulator, sends keys, taps and soft-key commands, and checks pixels of the painted frame, URLs
 * passed to platformRequest, the record store and the game's static fields. Two system properties
 * shape the ad answers for a test: adview.nofill leaves them empty and adview.latency delays them.
 * Because the state checked lives in static fields of GameCanvas, AdBanner, InfoScreen and
 * TrafficManager, several tests set it before acting.
 */
package MelnoVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

import unnamed.TrafficManager;

/**
 * The game's jobs, from ApplicationMidlet started as the host starts it, by keys, taps and
 * commands as the host sends them, checked on what the player sees where it can be seen.
 */
public class ApplicationMidletTest {

    /**
     * Colours are compared as 0xRRGGBB, since Host.screen drops the alpha byte. SELECTED equals
     * the 246, 234, 46 that AdBanner uses for its highlight.
     */
    private static final int CAR = 0xDC1414;
    private static final int PLACEHOLDER_AD = 0xC87828;
    private static final int SELECTED = 0xF6EA2E;
    private static final int W = Config.screenWidth;

    /**
     * Puts back the ad properties some tests change, so no setting carries into the next test.
     */
    @After
    public void adsFill() {
        System.clearProperty("adview.nofill");
        System.setProperty("adview.latency", "0");
    }

    /**
     * The cast holds because Skip on the entry ad shows the game, as the first test checks.
     */
    private static GameCanvas play() throws Exception {
        Host.start(ApplicationMidlet.class);
        Host.command("Skip");
        return (GameCanvas) Host.current();
    }

    /** The car's leftmost and rightmost columns on screen. */
    private static int[] car() throws InterruptedException {
        // Only rows 50 up to 269 are scanned, which leaves out the 50-pixel-high bands at the top
        // and bottom.
        int[] screen = Host.screen();
        // With no car pixel found, the result stays {W, -1}; a right edge above 0 therefore means
        // the car was drawn.
        int[] edges = {W, -1};
        for (int i = 50 * W; i < 270 * W; i++) {
            if (screen[i] == CAR) {
                // i % W turns the row-major index back into a column.
                edges[0] = Math.min(edges[0], i % W);
                edges[1] = Math.max(edges[1], i % W);
            }
        }
        return edges;
    }

    private static boolean sameRoad(int[] one, int[] other) {
        // Compares rows 50 to 199 only, so the banners and the lower screen play no part.
        for (int i = 50 * W; i < 200 * W; i++) {
            if (one[i] != other[i]) {
                return false;
            }
        }
        return true;
    }

    /** Holds left while driving until the car has crashed and the next screen is open. */
    private static void crash() throws InterruptedException {
        // One press and release of -5 starts driving; -3 is then pressed and held, with no
        // release, until the crash.
        Host.key(-5);
        Host.display().keyPressed(-3);
        // Polls for up to 100 × 50 ms = 5 s; if no crash happens, the loop just ends and the
        // caller's asserts fail.
        for (int i = 0; i < 100 && GameCanvas.currentScreen == GameCanvas.SCREEN_GAME; i++) {
            Thread.sleep(50);
        }
        Host.display().keyReleased(-3);
    }

    @Test
    public void entryAdSkipStartsTheGameWithBothBanners() throws Exception {
        // Clearing both banners first means only this start can have set them.
        AdBanner.topImage = null;
        AdBanner.bottomImage = null;
        Host.start(ApplicationMidlet.class);
        assertTrue(Host.current() instanceof AdCanvas);
        assertEquals("Click Skip", Host.commands());
        Host.command("Skip");
        assertTrue(Host.current() instanceof GameCanvas);
        assertEquals(W, AdBanner.topImage.getWidth());
        // One image serves as both banners.
        assertSame(AdBanner.topImage, AdBanner.bottomImage);
    }

    @Test
    public void aRunStartedBeforeTheBannerAdArrivesShowsThePlaceholders() throws Exception {
        AdBanner.topImage = null;
        AdBanner.bottomImage = null;
        // Ad answers are delayed by 1000 ms, so the game starts before any of them arrives.
        System.setProperty("adview.latency", "1000");
        ApplicationMidlet midlet = (ApplicationMidlet) Host.start(ApplicationMidlet.class);
        try {
            // Calls startGame directly, skipping the entry ad that is still waiting.
            midlet.startGame();
            assertEquals(PLACEHOLDER_AD, Host.pixel(5, 5));
            assertEquals(PLACEHOLDER_AD, Host.pixel(5, 300));
        } finally {
            // The ad answers still on their way arrive here, not in the next test.
            Thread.sleep(1500);
            Host.sync();
        }
    }

    @Test
    public void entryAdClickStartsTheGameAndOpensTheAd() throws Exception {
        Host.start(ApplicationMidlet.class);
        Host.command("Click");
        assertTrue(Host.current() instanceof GameCanvas);
        // The click opened exactly one URL, and it belongs to the configured ad spot.
        assertEquals(1, Host.urls.size());
        assertTrue(((String) Host.urls.elementAt(0)).startsWith("http://ads.example/" + Config.adId + "/"));
    }

    @Test
    public void withNoAdTheGameStartsAtOnceWithPlaceholderBannersAndExitClosesAtOnce() throws Exception {
        System.setProperty("adview.nofill", "true");
        MIDlet midlet = Host.start(ApplicationMidlet.class);
        // With no fill there is no entry ad to wait on.
        assertTrue(Host.current() instanceof GameCanvas);
        assertEquals(PLACEHOLDER_AD, Host.pixel(5, 5));
        assertEquals(PLACEHOLDER_AD, Host.pixel(5, 300));
        assertEquals("http://www.studio.example/", AdBanner.topUrl);
        assertEquals("http://www.studio.example/", AdBanner.bottomUrl);
        // -7 opens the menu, and -1 wraps the selection from Play to Exit, (0 + 3 - 1) % 3 = 2.
        // With no exit ad, choosing it ends the MIDlet straight away.
        Host.key(-7);
        Host.key(-1);
        Host.key(-5);
        assertTrue(Host.destroyed(midlet));
    }

    @Test
    public void drivingMovesTrafficAndScoreAndTheKeysSteer() throws Exception {
        play();
        int[] start = car();
        // The car starts centred: its left margin and its right margin differ by at most one
        // pixel.
        assertTrue(Math.abs(start[0] - (W - 1 - start[1])) <= 1);
        int[] still = Host.screen();
        Thread.sleep(100);
        // Without thrust, neither the road nor the score moves.
        assertTrue(sameRoad(still, Host.screen()));
        assertEquals(1.0, GameCanvas.score, 0);

        // -5 starts driving, and holding -3 moves the car left.
        Host.key(-5);
        Host.display().keyPressed(-3);
        Thread.sleep(100);
        assertFalse(sameRoad(still, Host.screen()));
        assertTrue(GameCanvas.score > 1);
        assertTrue(car()[0] < start[0]);
        Host.display().keyReleased(-3);
        // Once the key is released, the car keeps its column.
        int straight = car()[0];
        Thread.sleep(60);
        assertEquals(straight, car()[0]);
    }

    @Test
    public void upAndDownSelectTheBannersWrappingAndStopTheCar() throws Exception {
        play();
        Host.key(-5);
        // -2 moves from the road to the bottom banner and stops the car.
        Host.key(-2);
        assertFalse(GameCanvas.accelerating);
        assertEquals(SELECTED, Host.pixel(5, 268));
        // With the car stopped, even a score of 500 raises the traffic speed by at most one over
        // 150 ms.
        GameCanvas.score = 500;
        int speed = TrafficManager.speed;
        Thread.sleep(150);
        assertTrue(TrafficManager.speed <= speed + 1);
        Host.key(-5);
        assertEquals(AdBanner.bottomUrl, Host.urls.lastElement());
        // Moving down from the bottom banner wraps to the top one, and -1 goes back.
        Host.key(-2);
        assertEquals(SELECTED, Host.pixel(5, 50));
        Host.key(-1);
        assertEquals(SELECTED, Host.pixel(5, 268));
        // One more -1 leaves the banners and the car drives again.
        Host.key(-1);
        assertTrue(GameCanvas.accelerating);
    }

    @Test
    public void tapsSteerOpenTheBannerAndTheMenu() throws Exception {
        play();
        int start = car()[0];
        // A tap on the left half of the road both starts driving and steers left.
        Host.tap(60, 160);
        Thread.sleep(60);
        assertTrue(GameCanvas.accelerating && GameCanvas.thrusting);
        assertTrue(car()[0] < start);
        Host.tap(120, 10);
        assertEquals(AdBanner.topUrl, Host.urls.lastElement());
        assertFalse(GameCanvas.accelerating);
        // The bottom-right corner opens the menu.
        Host.tap(W - 5, Config.screenHeight - 5);
        assertTrue(Host.current() instanceof AdBanner);
    }

    @Test
    public void crashSavesTheBestScoreAndOpensTheInfoScreen() throws Exception {
        play();
        crash();
        assertTrue(GameCanvas.bestScore > 1);
        RecordStore store = RecordStore.openRecordStore("counter", false);
        // Record 1 of the "counter" store holds the best score as "#MAXscore#" plus its value.
        assertEquals("#MAXscore#" + GameCanvas.bestScore, new String(store.getRecord(1)));
        store.closeRecordStore();

        assertNotNull(InfoScreen.infoCache);
        // A tap in the middle of the info screen opens the ad's URL, element 1 of the cache, and
        // the corner goes to the score screen.
        Host.tap(120, 160);
        assertEquals(InfoScreen.infoCache.elementAt(1), Host.urls.lastElement());
        Host.tap(W - 5, Config.screenHeight - 5);
        assertEquals(GameCanvas.SCREEN_MENU, GameCanvas.currentScreen);
    }

    @Test
    public void withNoAdCachedACrashOpensTheScoreScreenAndBackPlaysAgain() throws Exception {
        System.setProperty("adview.nofill", "true");
        Host.start(ApplicationMidlet.class);
        crash();
        // With nothing cached, the crash goes straight to the score screen.
        assertEquals(GameCanvas.SCREEN_MENU, GameCanvas.currentScreen);
        Host.key(-5);
        assertEquals(AdBanner.topUrl, Host.urls.lastElement());
        // -7 on the score screen starts a fresh run: the score is back at 1.0 and the car is drawn
        // again.
        Host.key(-7);
        assertEquals(GameCanvas.SCREEN_GAME, GameCanvas.currentScreen);
        assertEquals(1.0, GameCanvas.score, 0);
        assertTrue(car()[1] > 0);
    }

    @Test
    public void menuOpensTheDisclaimerAndPlayStartsANewRun() throws Exception {
        play();
        Host.key(-5);
        Host.key(-7);
        AdBanner menu = (AdBanner) Host.current();
        // -2 selects Disclaimer and -5 opens it; the following -2 scrolls by one step of 10.
        Host.key(-2);
        Host.key(-5);
        assertTrue(menu.currentScreen != menu.defaultScreen);
        Host.key(-2);
        assertEquals(10, menu.scrollY);
        // On the disclaimer, -5 opens the top banner's URL and -7 returns to the list.
        Host.key(-5);
        assertEquals(AdBanner.topUrl, Host.urls.lastElement());
        Host.key(-7);
        assertEquals(menu.defaultScreen, menu.currentScreen);
        // -1 moves from Disclaimer back to Play.
        Host.key(-1);
        Host.key(-5);
        assertTrue(Host.current() instanceof GameCanvas);
        assertEquals(1.0, GameCanvas.score, 0);
    }

    @Test
    public void exitAdClickGoesBackToTheGameAndExitClosesTheMidlet() throws Exception {
        MIDlet midlet = Host.start(ApplicationMidlet.class);
        Host.command("Skip");
        Host.key(-7);
        Host.key(-1);
        Host.key(-5);
        assertTrue(Host.current() instanceof AdCanvas);
        assertEquals("Click Exit", Host.commands());
        // Click on the exit ad returns to the game rather than closing.
        Host.command("Click");
        assertTrue(Host.current() instanceof GameCanvas);
        Host.key(-7);
        // The menu canvas is reused and still has Exit selected from the first choice, so -5 alone
        // picks it again.
        Host.key(-5);
        assertEquals("Click Exit", Host.commands());
        // Only the Exit command on the exit ad closes the MIDlet.
        assertFalse(Host.destroyed(midlet));
        Host.command("Exit");
        assertTrue(Host.destroyed(midlet));
    }

    @Test
    public void anotherScreenSizeShowsTheWarningAndIgnoresKeys() throws Exception {
        GameCanvas game = play();
        // Swapping width and height gives a size the game is not laid out for, and keys are
        // ignored while it lasts.
        game.sizeChanged(Config.screenHeight, W);
        game.repaint();
        assertEquals(0x191919, Host.pixel(5, 5));
        Host.key(-5);
        assertFalse(GameCanvas.thrusting);
        // Going back to 240 × 320 makes -5 work again.
        game.sizeChanged(W, Config.screenHeight);
        Host.key(-5);
        assertTrue(GameCanvas.thrusting);
    }
}
