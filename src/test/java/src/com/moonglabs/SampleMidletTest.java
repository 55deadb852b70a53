package src.com.moonglabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import MelnoVio.Host;
import unnamed.AdView;

/**
 * The ad SDK's sample MIDlet, started as the host starts it.
 */
public class SampleMidletTest {

    @Test
    public void getNewAdsShowsTheNextAdAndClickOpensIt() throws Exception {
        MoonglabsAdsTest sample = (MoonglabsAdsTest) Host.start(MoonglabsAdsTest.class);
        assertEquals(sample.form, Host.current());
        assertEquals(2, sample.form.size());
        Host.command("Get New Ads");
        assertEquals(3, sample.form.size());
        assertTrue(sample.form.get(0) instanceof ImageItem);
        assertEquals(AdView.adInfo, ((StringItem) sample.form.get(1)).getText());
        Host.command("Click");
        Host.command("Get New Ads");
        Host.command("Click");
        assertEquals(2, Host.urls.size());
        // Each requestAds takes the next ad number, which ends the ad URL, so the second click
        // opens a different URL from the first.
        assertFalse(Host.urls.elementAt(0).equals(Host.urls.elementAt(1)));
        Host.command("exit");
        assertTrue(Host.destroyed(sample));
    }

    @Test
    public void withNoAdGetNewAdsLeavesTheFormEmpty() throws Exception {
        System.setProperty("adview.nofill", "true");
        try {
            MoonglabsAdsTest sample = (MoonglabsAdsTest) Host.start(MoonglabsAdsTest.class);
            Host.command("Get New Ads");
            assertEquals(0, sample.form.size());
        } finally {
            // Cleared in finally because requestAds reads this property on every request, so a
            // leftover value would make later tests get no ads.
            System.clearProperty("adview.nofill");
        }
    }
}
