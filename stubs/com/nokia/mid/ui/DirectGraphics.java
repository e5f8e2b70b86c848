/*
 * Stand-in for the Nokia UI API's DirectGraphics, on top of MIDP 2.0 (no
 * registry serves the Nokia UI API): ARGB4444 pixels drawn with drawRGB and
 * read back from the image behind the Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.DisplayGraphics;

/**
 * Unlike Nokia's DirectGraphics, an interface got from DirectUtils, this is a class; both pixel
 * methods ignore format and treat every array as 4444 ARGB, and drawPixels applies only the flip
 * bits of manipulation, never rotation.
 */
public class DirectGraphics {

    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;
    public static final int TYPE_USHORT_4444_ARGB = 4444;

    private Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /** the image that g draws on */
    private Image target() {
        return ((DisplayGraphics) g).getImage();
    }

    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format) {
        // clip to the clip rectangle and to the target image (drawRGB does not clip)
        Image image = target();
        int left = Math.max(x, Math.max(g.getClipX(), -g.getTranslateX()));
        int top = Math.max(y, Math.max(g.getClipY(), -g.getTranslateY()));
        int right = Math.min(x + width, Math.min(g.getClipX() + g.getClipWidth(), image.getWidth() - g.getTranslateX()));
        int bottom = Math.min(y + height, Math.min(g.getClipY() + g.getClipHeight(), image.getHeight() - g.getTranslateY()));
        if (left >= right || top >= bottom) {
            return;
        }
        int w = right - left;
        int[] rgb = new int[w * (bottom - top)];
        for (int row = top; row < bottom; row++) {
            int sy = (manipulation & FLIP_VERTICAL) != 0 ? y + height - 1 - row : row - y;
            for (int col = left; col < right; col++) {
                int sx = (manipulation & FLIP_HORIZONTAL) != 0 ? x + width - 1 - col : col - x;
                int p = pixels[offset + sy * scanlength + sx];
                int argb = ((p & 0xF000) << 12 | (p & 0x0F00) << 8 | (p & 0x00F0) << 4 | (p & 0x000F)) * 0x11;
                rgb[(row - top) * w + col - left] = transparency ? argb : argb | 0xFF000000;
            }
        }
        g.drawRGB(rgb, 0, w, left, top, w, bottom - top, true);
    }

    public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height,
            int format) {
        int[] rgb = new int[width * height];
        target().getRGB(rgb, 0, width, x + g.getTranslateX(), y + g.getTranslateY(), width, height);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int argb = rgb[row * width + col];
                pixels[offset + row * scanlength + col] = (short) ((argb >>> 16 & 0xF000) | (argb >>> 12 & 0x0F00)
                        | (argb >>> 8 & 0x00F0) | (argb >>> 4 & 0x000F));
            }
        }
    }
}
