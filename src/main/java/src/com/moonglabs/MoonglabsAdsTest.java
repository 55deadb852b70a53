/*
 * Sample MIDlet that displays ads in a Form. The constructor builds a 240x320 AdView with this
 * MIDlet as listener, and startApp shows the form with AdView.adInfo and three commands. Get New
 * Ads clears the form and requests ads, adsReceived refills it with the ad image or text and
 * stores the click URL, and Click passes that URL to adView.openAdUrl. Exit calls destroyApp,
 * which signals the platform directly.
 */
package src.com.moonglabs;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.AdListener;
import unnamed.AdView;

public class MoonglabsAdsTest extends MIDlet implements AdListener, CommandListener {

    private Display display;
    private AdView adView = null;
    public Form form;
    private Command newAdsCommand;
    private Command exitCommand;
    private Command clickCommand;
    private String adUrl = null;

    public MoonglabsAdsTest() {
        adView = new AdView(this, "YOUR_AD_SPOT_ID", 240, 320, this, "Other", "false");
        form = new Form("Get Ads");
        newAdsCommand = new Command("Get New Ads", Command.OK, 2);
        clickCommand = new Command("Click", Command.ITEM, 2);
        exitCommand = new Command("exit", Command.EXIT, 2);
    }

    public void startApp() {

        display = Display.getDisplay(this);
        form.append(AdView.adInfo);
        form.append("Sample Studio");
        form.addCommand(newAdsCommand);
        form.addCommand(clickCommand);
        form.addCommand(exitCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public void commandAction(Command c, Displayable d) {

        c.getLabel();
        if (c == newAdsCommand) {
            form.deleteAll();
            adView.requestAds();
        } else if (c == clickCommand) {
            // adUrl stays null until the first adsReceived call stores one.
            adView.openAdUrl(adUrl);
        } else if (c == exitCommand) {
            destroyApp(true);
        }
    }

    public void adsReceived(Vector vector) {
        try {

            // The ad arrives as element 0 the image, element 1 the click URL and element 3 the
            // text; any exception, such as a short vector or a wrong element type, ends the method
            // silently.
            Image img = (Image) vector.elementAt(0);
            String adText = (String) vector.elementAt(3);
            form.deleteAll();
            if (img != null) {
                form.append(img);
            } else {
                form.append(adText);
            }
            adUrl = (String) vector.elementAt(1);
            form.append(AdView.adInfo);
            form.append("image size " + img.getHeight());
            display.setCurrent(form);
        } catch (Exception e) {
           
        }
    }

    /**
     * Errors are ignored; the form keeps its previous contents.
     */
    public void adsReceivedError(int retCode) {
    }
}
