/*
 * Draws the game-over text and maps key codes and touches to actions. drawScores writes the best
 * and current scores from GameCanvas around the vertical middle, adds a play-again hint near the
 * bottom, then draws a yellow strip above the bottom banner. handleKey replays on key code -7
 * through midlet.playAgain and opens AdBanner.topUrl on -5. handlePointer turns taps on the back
 * button or the banner areas into those same two actions.
 */
package MelnoVio;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameOverScreen {
    
    private GameCanvas game;
    private ApplicationMidlet midlet;
    private Font font;
    private int width;
    private int height;
    private int selection = 1;
    
    public GameOverScreen(GameCanvas game, ApplicationMidlet midlet) {
        this.height = Config.screenHeight;
        this.width = Config.screenWidth;
        this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.game = game;
        this.midlet = midlet;
    }

    final void drawScores(Graphics g) {
        g.setFont(font);
        g.setColor(0, 0, 0);
        // Lines sit at 3, 2, 1 and 0 font heights above the middle: with height 320 and a 12-pixel
        // font they start at y 124, 136, 148 and 160.
        g.drawString("Your Best Score is :", width / 2, (height / 2) - (3 * font.getHeight()), Graphics.TOP | Graphics.HCENTER);
        g.drawString("" + (int) GameCanvas.bestScore, width / 2, (height / 2) - (2 * font.getHeight()), Graphics.TOP | Graphics.HCENTER);

        g.drawString("Your Current Score is :", width / 2, (height / 2) - font.getHeight(), Graphics.TOP | Graphics.HCENTER);
        g.drawString("" + (int) GameCanvas.score, width / 2, (height / 2), Graphics.TOP | Graphics.HCENTER);
        g.drawString("Press Back to Play Again", width / 2, (height - AdBanner.topImage.getHeight() - font.getHeight()), Graphics.TOP | Graphics.HCENTER);

        // Any exception while reading the bottom banner is ignored so the scores are still drawn.
        try {
            if (AdBanner.bottomImage != null) {
                g.setColor(246, 234, 46);
                g.fillRect(0, (height - AdBanner.bottomImage.getHeight() - 2) + GameCanvas.adOffset, width, 2);
            }
        } catch (Exception e) {
        }
    }

    protected final void handleKey(int keyCode) {
        switch (keyCode) {
            case -7:
                midlet.playAgain();
                break;
            case -6:
                break;
            case -5:
                try {
                    game.midlet.platformRequest(AdBanner.topUrl);
                    break;
                } catch (Exception e) {
                    return;
                }
            case -1:
                break;
            case -2:
                break;
        }
    }

    protected final void handlePointer(int x, int y) {

        // bottom-right corner: back button
        if ((x > width - ImageUtil.backButtonImage.getWidth()) && (y > (height - ImageUtil.backButtonImage.getHeight()))) {
            // The back-button corner is tested first, so it wins over the banner regions that
            // overlap it.
            midlet.playAgain();
            return;
        }
        // bottom banner area
        if ((x > 0) && (x < width) && (y > (height - AdBanner.topImage.getHeight())) && (y < (height - ImageUtil.backButtonImage.getHeight()))) {
            handleKey(-5);
            return;
        }
        // Together with the previous test this covers the bottom band left of the back button,
        // down to the screen edge.
        if (((x > 0) && (x < width - ImageUtil.backButtonImage.getWidth()) && y > (height - AdBanner.topImage.getHeight()) && y < height)) {
            handleKey(-5);
            return;
        }
        // top banner area
        if ((x > 0) && (x < width) && (y > 0) && (y < (AdBanner.topImage.getHeight()))) {
            handleKey(-5);
            return;
        }
    }
}
