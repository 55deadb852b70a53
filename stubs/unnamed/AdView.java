/*
 * Stand-in for the ad SDK's AdView: no ad server is asked. Each request is answered, after the
 * latency that the system property adview.latency sets in milliseconds (1000 unless set, 0 for at once), with a
 * test ad that it draws itself, numbered in order; with the system property adview.nofill=true it
 * answers adsReceivedError instead, as a server with no ad to fill. See README.md.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class AdView {

    public static String adInfo = "Ads: test stand-in";
    public static final int NO_FILL = 204;
    private static int adCount = 0;
    private static Timer server = new Timer();
    private static long lastAnswer = 0;
    private MIDlet midlet;
    private String spotId;
    private int width;
    private int height;
    private AdListener listener;

    public AdView(MIDlet midlet, String spotId, int width, int height, AdListener listener, String platform, String flag) {
        this.midlet = midlet;
        this.spotId = spotId;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    /**
     * Answers later on the display thread, in the order of the requests.
     */
    public void requestAds() {
        final int number = ++adCount;
        final boolean noFill = "true".equals(System.getProperty("adview.nofill"));
        final Runnable answer = new Runnable() {
            public void run() {
                if (noFill) {
                    listener.adsReceivedError(NO_FILL);
                } else {
                    listener.adsReceived(makeAd(number));
                }
            }
        };
        String latency = System.getProperty("adview.latency");
        long delay = latency == null ? 1000 : Long.parseLong(latency);
        if (delay <= 0) {
            Display.getDisplay(midlet).callSerially(answer);
            return;
        }
        synchronized (server) {
            long now = System.currentTimeMillis();
            // Strictly later than the answer before, so the answers keep the order of the requests.
            lastAnswer = Math.max(now + delay, lastAnswer + 1);
            server.schedule(new TimerTask() {
                public void run() {
                    Display.getDisplay(midlet).callSerially(answer);
                }
            }, lastAnswer - now);
        }
    }

    private Vector makeAd(int number) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor((number * 0x3F1D57) & 0x7F7F7F);
        g.fillRect(0, 0, width, height);
        g.setColor(255, 255, 255);
        g.drawString(spotId, 2, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString("Test ad " + number, 2, height / 2, Graphics.TOP | Graphics.LEFT);
        Vector data = new Vector();
        data.addElement(image);
        data.addElement("http://ads.example/" + spotId + "/" + number);
        data.addElement(spotId);
        data.addElement("Test ad " + number);
        return data;
    }

    public void openAdUrl(String url) {
        try {
            midlet.platformRequest(url);
        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
    }
}
