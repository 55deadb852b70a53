package MelnoVio;

/**
 * Settings read by every screen: the ad spot, the platform name and the screen size the game is
 * laid out for.
 */
public final class Config {

    public static String adId = "CARGAME_AD_SPOT";
    public static String platform = "Other";
    /**
     * All layout uses these values, not the canvas's actual size.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;

    private Config() {
    }
}
