package MelnoVio;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The shared back button image and nearest-neighbour image scaling.
 */
public final class ImageUtil {

    public static Image backButtonImage;

    static {
        try {
            // If loading fails, the image stays null.
            backButtonImage = Image.createImage("/res/back.png");
        } catch (IOException ex) {
            System.out.println("Back button Exception");
        }
    }

    private ImageUtil() {
    }

    /**
     * Returns a width x height copy of source, each pixel taken from the nearest source pixel,
     * alpha included.
     */
    public static Image scaleImage(Image source, int width, int height) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int[] sourcePixels = new int[sourceWidth * sourceHeight];
        source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Integer division picks the nearest source row at or above. For a 100-row source and
            // height 320, y = 319 gives 319 * 100 / 320 = 99, the last row, never past it.
            int row = (y * sourceHeight / height) * sourceWidth;
            for (int x = 0; x < width; x++) {
                // Columns are picked the same way, counting from the start of the chosen row.
                pixels[y * width + x] = sourcePixels[row + x * sourceWidth / width];
            }
        }
        // true keeps each pixel's alpha.
        return Image.createRGBImage(pixels, width, height, true);
    }
}
