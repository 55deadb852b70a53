/*
 * Checks single rules below the screens: how ScoreStore keeps its records, when TrafficManager
 * flags a crash, and how DisclaimerScreen wraps its text. Before each test a MIDlet is started, so
 * the emulator can serve resources and record stores, and the display is then blanked. The
 * disclaimer is measured by painting it onto an offscreen image twice the screen's width and
 * reading its white pixels.
 */
package MelnoVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import unnamed.TrafficManager;

/**
 * The rules the game's jobs rest on.
 */
public class RulesTest {

    /** Resources load through a started MIDlet; its screens leave the display. */
    @Before
    public void host() throws Exception {
        Host.start(ApplicationMidlet.class);
        Host.idle();
    }

    @Test
    public void scoreStoreUpdatesItsRecordInPlaceAndAppendsANewOne() throws Exception {
        try {
            // The store is deleted so the test starts from no records; the exception thrown when
            // it does not exist yet is ignored.
            RecordStore.deleteRecordStore("counter");
        } catch (Exception noStoreYet) {
        }
        assertEquals("", ScoreStore.saveScore("MAXscore", "10.0"));
        ScoreStore.saveScore("MAXscore", "20.0");
        ScoreStore.saveScore("other", "5");
        RecordStore store = RecordStore.openRecordStore("counter", false);
        // Saving an existing key rewrites its record, and a new key adds one, so two keys give
        // exactly two records, each stored as "#key#value".
        assertEquals(2, store.getNumRecords());
        assertEquals("#MAXscore#20.0", new String(store.getRecord(1)));
        assertEquals("#other#5", new String(store.getRecord(2)));
        store.closeRecordStore();
    }

    @Test
    public void trafficCrashesTheCarOnlyWhileDriving() {
        TrafficManager traffic = new TrafficManager(null);
        traffic.loadImages();
        traffic.createSprites();
        traffic.initPositions();
        Image road = Image.createImage(Config.screenWidth, Config.screenHeight);
        // The car sprite is as large as the screen, so it overlaps the traffic wherever the cars
        // are placed.
        GameCanvas.carSprite = new Sprite(road);
        GameCanvas.crashed = false;
        GameCanvas.accelerating = true;
        // Accelerating alone causes no crash; thrusting has to be set as well.
        GameCanvas.thrusting = false;
        traffic.drawCars(road.getGraphics());
        assertFalse(GameCanvas.crashed);
        GameCanvas.thrusting = true;
        traffic.drawCars(road.getGraphics());
        assertTrue(GameCanvas.crashed);
        // The static flags are put back so later tests start without a crash.
        GameCanvas.accelerating = false;
        GameCanvas.crashed = false;
    }

    /**
     * Draws the disclaimer on a screen wider than the game's; counts its lines of white text, none
     * of which reaches past the screen's width and the text's inset of 2.
     */
    private static int lines(DisclaimerScreen disclaimer) {
        // Twice the game's width, so a line that fails to wrap would show up as white pixels past
        // it.
        int width = 2 * Config.screenWidth;
        Image screen = Image.createImage(width, Config.screenHeight);
        Graphics g = screen.getGraphics();
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, Config.screenHeight);
        disclaimer.drawText(g);
        int[] rgb = new int[width * Config.screenHeight];
        screen.getRGB(rgb, 0, width, 0, 0, width, Config.screenHeight);
        // The same face, style and size as the menu's font.
        int lineHeight = Font.getFont(32, 1, 8).getHeight();
        int lines = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) == 0xFFFFFF) {
                assertTrue(i % width < Config.screenWidth + 2);
                // Text starts 5 pixels below the top banner. With a 50-pixel banner and a line
                // height h, a pixel at y = 55 + h lies on line (h / h) + 1 = 2.
                lines = Math.max(lines, (i / width - AdBanner.topImage.getHeight() - 5) / lineHeight + 1);
            }
        }
        return lines;
    }

    @Test
    public void disclaimerWrapsToTheScreenWidthAndBreaksBeforeABang() throws Exception {
        // The top banner is 50 pixels high, so the text begins below it. A null bottom banner does
        // not matter, because drawText is called directly.
        AdBanner.topImage = Image.createImage(Config.screenWidth, 50);
        AdBanner.bottomImage = null;
        // The menu is built without a MIDlet; its constructor only stores the reference.
        DisclaimerScreen disclaimer = new DisclaimerScreen(new AdBanner(null));
        assertTrue(lines(disclaimer) > 3);
        Field text = DisclaimerScreen.class.getDeclaredField("disclaimerText");
        text.setAccessible(true);
        // The field is replaced by reflection, so the two expected lines come from the break
        // before the '!'.
        text.set(disclaimer, "one !two three");
        assertEquals(2, lines(disclaimer));
    }
}
