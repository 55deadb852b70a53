/*
 * Shows a full-screen ad before or after play. start creates an AdView sized to the canvas,
 * requests ads and starts a 500 ms timer whose task drives the "Loading Data" dots until a
 * listener callback arrives. adsReceived shows the image and attaches commands; with no image, or
 * on adsReceivedError, it hands control back to the midlet instead: startGame when start was given
 * firstRun true, exitApp otherwise. Every callback path stops the timer, and commandAction routes
 * Click, Skip and Exit to the midlet.
 */
package MelnoVio;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AdListener;
import unnamed.AdView;

public final class AdCanvas extends Canvas implements AdListener, CommandListener {

    private static AdView adView;
    private String adUrl;
    private Command exitCommand;
    private Command clickCommand;
    private Command skipCommand;
    private Timer timer = null;
    private Image adImage = null;
    private int width, height;
    
    private String[] loadingFrames = {"Loading Data.", "Loading Data..", "Loading Data..."};
    /**
     * Only read modulo 3 in paint, so it may keep growing; start resets it to 0.
     */
    int frameIndex = 0;
    private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    ApplicationMidlet midlet;
    
    boolean firstRun = true;

    public AdCanvas(ApplicationMidlet midlet) {
        this.width = getWidth();
        this.height = getHeight();
        this.midlet = midlet;
    }

    public final void start(boolean firstRun) {

        frameIndex = 0;
        width = getWidth();
        height = getHeight();
        this.firstRun = firstRun;
        // A new AdView replaces the static one on every start, so each call issues a fresh request
        // for the current canvas size.
        adView = new AdView(midlet, Config.adId, width, height, this, Config.platform, "true");
        adView.requestAds();
        this.startTimer();
    }

    protected final void paint(Graphics g) {

        // The nokia2 platform gets black text on white; every other platform gets white text on
        // black.
        if (Config.platform.equals("nokia2")) {
            g.setColor(255, 255, 255);
        } else {
            g.setColor(0, 0, 0);
        }
        g.fillRect(0, 0, width, height);
        g.setFont(font);
        if (Config.platform.equals("nokia2")) {
            g.setColor(0, 0, 0);
        } else {
            g.setColor(255, 255, 255);
        }
        if (adImage != null) {
            g.drawImage(adImage, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            // The three frames cycle with the index: frameIndex 4 gives 4 % 3 = 1, the two-dot
            // frame.
            g.drawString(loadingFrames[frameIndex % 3], width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void startTimer() {
        // The null check keeps at most one timer; its task runs first after 500 ms and then every
        // 500 ms.
        if (this.timer == null) {
            this.timer = new Timer();
            timer.schedule(new LoadingAnimationTask(this), 500L, 500L);
        }
    }

    final void stopTimer() {
        if (this.timer != null) {
            timer.cancel();
            // Clearing the field lets a later startTimer build a new Timer, since a cancelled
            // Timer cannot be scheduled again.
            this.timer = null;
        }
    }

    public final void adsReceived(Vector data) {
        // The ad data is read as element 0 the image and element 1 the click URL.
        adImage = (Image) data.elementAt(0);
        adUrl = (String) data.elementAt(1);
        if (adImage != null) {
            if (firstRun) {
                repaint();
                // serviceRepaints makes the ad image paint before the commands are attached.
                serviceRepaints();
                clickCommand = new Command("Click", Command.OK, 1);
                skipCommand = new Command("Skip", Command.CANCEL, 2);
                addCommand(clickCommand);
                addCommand(skipCommand);
                setCommandListener(this);
            } else {
                repaint();
                serviceRepaints();
                // On a later run Click, Skip and Exit may already be attached from an earlier ad,
                // so they are removed first; any exception from that is ignored.
                try {
                    removeCommand(clickCommand);
                    removeCommand(skipCommand);
                    removeCommand(exitCommand);
                } catch (Exception e) {
                }
                clickCommand = new Command("Click", Command.OK, 1);
                exitCommand = new Command("Exit", Command.EXIT, 3);
                addCommand(clickCommand);
                addCommand(exitCommand);
                setCommandListener(this);
            }
            stopTimer();
        } else {
            if (firstRun) {
                midlet.startGame();
            } else {
                midlet.exitApp();
            }
            stopTimer();
        }
    }

    public final void adsReceivedError(int retCode) {
        if (firstRun) {
            midlet.startGame();
        } else {
            midlet.exitApp();
        }
        stopTimer();
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == clickCommand) {
            try {
                midlet.startGame();
                midlet.platformRequest(adUrl);
            } catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
            }
        }
        if (c == skipCommand) {
            midlet.startGame();
        }
        if (c == exitCommand) {
            midlet.exitApp();
        }
        // Whatever command fired, Click and Skip are detached and the image is cleared, so any
        // later paint falls back to the loading text; Exit stays attached.
        removeCommand(clickCommand);
        removeCommand(skipCommand);
        adImage = null;
    }

    public final void sizeChanged(int w, int h) {
        height = h;
        width = w;
    }
}
