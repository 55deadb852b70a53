/*
 * Stand-in for the ad SDK's AdListener: the SDK cannot be had here. See README.md.
 */
package unnamed;

import java.util.Vector;

/**
 * Receives the answer to AdView.requestAds.
 */
public interface AdListener {

    void adsReceived(Vector data);

    void adsReceivedError(int retCode);
}
