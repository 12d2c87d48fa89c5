/*
 * Stand-in for the handset maker's DirectGraphics (com.nokia.mid.ui), which no registry serves:
 * fillPolygon with an ARGB colour, alpha blended over what is drawn, through an RGB image.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nokia's DirectGraphics is an interface with further drawing and pixel methods; this class offers
 * only fillPolygon.
 */
public class DirectGraphics {
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argb) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            minX = Math.min(minX, xPoints[xOffset + i]);
            maxX = Math.max(maxX, xPoints[xOffset + i]);
            minY = Math.min(minY, yPoints[yOffset + i]);
            maxY = Math.max(maxY, yPoints[yOffset + i]);
        }
        int w = maxX - minX, h = maxY - minY;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (inside(xPoints, xOffset, yPoints, yOffset, nPoints, minX + x, minY + y)) {
                    pixels[y * w + x] = argb;
                }
            }
        }
        // drawImage of an RGB image blends and keeps to the clip and the screen (MicroEmulator's drawRGB does neither)
        g.drawImage(Image.createRGBImage(pixels, w, h, true), minX, minY, Graphics.TOP | Graphics.LEFT);
    }

    // Even-odd test at the pixel's centre.
    private static boolean inside(int[] xs, int xo, int[] ys, int yo, int n, int px, int py) {
        double cx = px + 0.5, cy = py + 0.5;
        boolean in = false;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            int xi = xs[xo + i], yi = ys[yo + i], xj = xs[xo + j], yj = ys[yo + j];
            if ((yi > cy) != (yj > cy) && cx < xi + (cy - yi) * (xj - xi) / (yj - yi)) {
                in = !in;
            }
        }
        return in;
    }
}
