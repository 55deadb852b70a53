/*
 * Draws a scrollable disclaimer and handles input while it is shown. Each drawText call word-wraps
 * a fixed text to the screen width, paints the lines below the top banner (offset by the owner's
 * scrollY), then draws yellow separator bars and a back button. The key and pointer handlers
 * either send the owner back to its defaultScreen or open the top banner URL through the owner's
 * midlet.
 */
package MelnoVio;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DisclaimerScreen {
    /**
     * Supplies scrollY for positioning, the currentScreen/defaultScreen pair used to leave this
     * screen, and the midlet that opens the ad URL.
     */
    private AdBanner owner;
    /**
     * Both sizes are read from Config once, when the object is created.
     */
    int screenHeight = Config.screenHeight;
    private int screenWidth = Config.screenWidth;
    private int lineIndex;
    private int textY;
    private String disclaimerText = "This app is for fun and entertainment based on Bike Race. The results are for entertainment purposes only, and as such, they come with no guarantee of accuracy or usability of the information and advice contained within.";
    private String[] lines;
    private Font textFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public DisclaimerScreen(AdBanner owner) {
        this.owner = owner;
    }

    final void drawText(Graphics g) {
        g.setColor(255, 255, 255);
        Font mfont = this.textFont;
        String mtext = this.disclaimerText;

        String nextInitial = "";
        // A word whose following word starts with this mark ends its line, and the mark character
        // itself is skipped in the text.
        String breakMark = "!";

        // Wrapping is redone on every draw call, and its result replaces lines each time.
        Vector mlines = new Vector();
        StringBuffer mline = new StringBuffer();
        int si = 0;
        int ei = mtext.indexOf(' ');
        if (ei == -1) {
            ei = mtext.length();
        }

        // Running pixel width of the line being built, including the spaces between its words.
        int mlw = 0;
        int mspace = mfont.stringWidth(" ");

        while (ei != -1) {
            String word = mtext.substring(si, ei);
            // nextInitial holds the first character of the next word; it is only updated when that
            // word starts more than two characters before the end, so near the end it keeps its
            // old value.
            if (ei < mtext.length() - 3) {
                nextInitial = mtext.substring(ei + 1, ei + 2);
            }

            // Strings are immutable, so this result is thrown away and nextInitial stays as it
            // is.
            nextInitial.trim();

            int mwlw = mfont.stringWidth(word);
            // Example: on a 100 px screen with a 7 px space and a line already at 90 px, a 20 px
            // word makes mlw 117, so the line is emitted and the word starts the next one with mlw
            // reset to 20.
            mlw += mwlw;

            if (mline.length() > 0) {
                mlw += mspace;
            }

            // A word on an empty line is never wrapped, even if it is wider than the screen,
            // because the width test needs a non-empty line.
            if (mline.length() > 0 && mlw > screenWidth || breakMark.equalsIgnoreCase(nextInitial)) {
                if (breakMark.equalsIgnoreCase(nextInitial)) {
                    mline.append(word);
                }

                String finishedLine = mline.toString();
                mlines.addElement(finishedLine);
                mline.setLength(0);

                if (!breakMark.equalsIgnoreCase(nextInitial)) {
                    mline.append(word);
                }

                mlw = mwlw;
            } else {
                if (mline.length() > 0) {
                    mline.append(' ');
                }

                mline.append(word);
            }

            // The last word ends at the text length, so the loop stops here; the while test never
            // ends it, because ei is never left at -1.
            if (ei == mtext.length()) {
                break;
            }

            if (breakMark.equalsIgnoreCase(nextInitial)) {
                // Skips both the space and the mark character after it.
                si = ei + 2;
            } else {
                si = ei + 1;
            }

            ei = mtext.indexOf(' ', si);
            if (ei == -1) {
                ei = mtext.length();
            }
        }

        // Whatever remains after the last word becomes the final line.
        if (mline.length() > 0) {
            mlines.addElement(mline.toString());
        }

        String[] s = new String[mlines.size()];
        mlines.copyInto(s);
        this.lines = s;

        // Text starts 5 px below the top banner and moves up as scrollY grows; for example, a 50
        // px banner with scrollY 20 puts the first line's top at 35.
        this.textY = AdBanner.topImage.getHeight() + 5 - this.owner.scrollY;
        this.lineIndex = 0;
        g.setFont(this.textFont);

        while (this.lineIndex < this.lines.length) {
            g.drawString(this.lines[this.lineIndex], 2, this.textY, 0);
            this.textY += this.textFont.getHeight();
            ++this.lineIndex;
        }

        // The bars under the top banner and above the bottom banner move with scrollY in opposite
        // directions. Any exception here is ignored, so the back button is still drawn.
        try {
            if (AdBanner.topImage != null) {
                g.setColor(246, 234, 46);
                g.fillRect(0, AdBanner.topImage.getHeight() - this.owner.scrollY, this.screenWidth, 2);
            }

            if (AdBanner.bottomImage != null) {
                g.setColor(246, 234, 46);
                g.fillRect(0, this.screenHeight - AdBanner.topImage.getHeight() - 2 + this.owner.scrollY, this.screenWidth, 2);
            }
        } catch (Exception ex2) {
        }

        g.drawImage(ImageUtil.backButtonImage, this.screenWidth - ImageUtil.backButtonImage.getWidth(), this.screenHeight - ImageUtil.backButtonImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Code -7 leaves this screen and -5 opens the top banner URL, with failures only printed; the
     * other listed codes do nothing.
     */
    protected final void handleKey(int keyCode) {
        switch (keyCode) {
            case -7:
                this.owner.currentScreen = this.owner.defaultScreen;
                break;
            case -6:
                break;
            case -5:
                try {
                    this.owner.midlet.platformRequest(AdBanner.topUrl);
                } catch (Exception ex) {
                    System.out.println("Add");
                }
                break;
            case -2:
                break;
            case -1:
        }

    }

    /**
     * A tap in the bottom band outside the back-button corner, or in the top banner area, acts as
     * key -5. A tap in the back-button corner returns to the default screen.
     */
    protected final void handlePointer(int x, int y) {
        if ((x > 0 && x < this.screenWidth && y > this.screenHeight - AdBanner.topImage.getHeight() && y < this.screenHeight - ImageUtil.backButtonImage.getHeight())
                || (x > 0 && x < this.screenWidth - ImageUtil.backButtonImage.getWidth() && y > this.screenHeight - AdBanner.topImage.getHeight() && y < this.screenHeight)) {
            this.handleKey(-5);
        } else if (x > 0 && x < this.screenWidth && y > 0 && y < AdBanner.topImage.getHeight()) {
            this.handleKey(-5);
        } else if (x > this.screenWidth - ImageUtil.backButtonImage.getWidth() && y > this.screenHeight - ImageUtil.backButtonImage.getHeight()) {
            this.owner.currentScreen = this.owner.defaultScreen;
        }

    }
}
