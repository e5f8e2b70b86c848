import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds a picture as a 16-bit ARGB 4444 pixel array and draws regions of it through
 * DirectGraphics.
 */
public class SpriteImage {
    /**
     * These are static and used only inside load, so all instances share them and loads must not
     * overlap.
     */
    private static Image image, tmpImage;
    private int height, width;
    private short[] pixels;

    public void draw(Graphics g, int x, int y) {
        this.drawRegion(g, x, y, this.width, this.height, 0, 0, 0);
    }

    /**
     * Draws a region of the pixel buffer; bit 0 of transform flips
     * horizontally, bit 1 flips vertically
     */
    public void drawRegion(Graphics g, int x, int y, int width, int height, int srcX, int srcY,
            int transform) {
        /* pixel array */
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        int flipH = (transform & 1) == 1 ? DirectGraphics.FLIP_HORIZONTAL : 0;
        int flipV = (transform & 2) == 2 ? DirectGraphics.FLIP_VERTICAL : 0;
        // The region starts at srcY * width + srcX with rows width apart, and it must lie inside
        // the sheet; e.g. (16, 42) on a 64 px wide sheet starts at 2704.
        dg.drawPixels(
                /* buffer */
                pixels,
                /* transparency */
                true,
                /* offset */
                (srcY * this.width) + srcX,
                /* scanlen */
                (this.width),
                /* x */
                x,
                /* y */
                y,
                /* width */
                width,
                /* height */
                height,
                /* transformation */
                flipV | flipH,
                /* pixel format */
                DirectGraphics.TYPE_USHORT_4444_ARGB);

    }

    /**
     * Loads and image
     * fname is the full path to the image
     */
    public void load(String fname) {
        /*
         * load the file, then copy it into a mutable image
         * so that its pixels can be read
         */
        try {
            image = Image.createImage(fname);
            int w = image.getWidth(); // original width of image
            int h = image.getHeight(); // original height of image

            // mutable ARGB image to read from
            tmpImage = DirectUtils.createImage(w, h, 0xFFFF);

            tmpImage.getGraphics().drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            image = null;

            readPixels(w, h);

            tmpImage = null;

            // setting variables
            this.width = w;
            this.height = h;

        } catch (Exception e) {
            System.out.println("Failed to load images");
            e.printStackTrace();
        }
    }

    /**
     * Reads each pixel from the image
     */
    private void readPixels(int w, int h) {
        Graphics g = tmpImage.getGraphics();
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

        try {
            // One short per pixel, filled row by row.
            pixels = new short[w * h];
            // (pixels, offset, scanlength, x, y, width, height, format)
            dg.getPixels(pixels, 0, w, 0, 0, w, h, DirectGraphics.TYPE_USHORT_4444_ARGB);

        } catch (IllegalArgumentException e) {
            System.out.println("Unable to load array");
        }
    }
}
