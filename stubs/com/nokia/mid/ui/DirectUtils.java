/*
 * Stand-in for the handset maker's UI extension (com.nokia.mid.ui), which no registry serves:
 * only the member the game calls, getDirectGraphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
