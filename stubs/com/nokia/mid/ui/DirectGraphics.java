package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia phone API's DirectGraphics, which no registry serves: drawing with an
 * alpha channel, got from DirectUtils.getDirectGraphics.
 */
public interface DirectGraphics {
    /** Fills the polygon, blended by the alpha byte of argbColor. */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
