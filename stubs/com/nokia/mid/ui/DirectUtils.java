package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the Nokia phone API's DirectUtils, which no registry serves: hands out a
 * DirectGraphics that draws on a MIDP Graphics.
 */
public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        // Only fillPolygon exists here, while Nokia's DirectGraphics also draws images, pixels and
        // triangles; each fill is computed in software into a bounding-box buffer drawn with
        // drawRGB.
        return new DirectGraphics() {
            public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
                    int argbColor) {
                int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
                for (int i = 0; i < nPoints; i++) {
                    left = Math.min(left, xPoints[i] + xOffset);
                    right = Math.max(right, xPoints[i] + xOffset);
                    top = Math.min(top, yPoints[i] + yOffset);
                    bottom = Math.max(bottom, yPoints[i] + yOffset);
                }
                if (left >= right || top >= bottom) {
                    return;
                }
                int width = right - left, height = bottom - top;
                int[] rgb = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Even-odd rule on the pixel's centre, with the polygon moved to the box.
                        double px = x + 0.5, py = y + 0.5;
                        boolean inside = false;
                        for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                            double xi = xPoints[i] + xOffset - left, yi = yPoints[i] + yOffset - top;
                            double xj = xPoints[j] + xOffset - left, yj = yPoints[j] + yOffset - top;
                            if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi) {
                                inside = !inside;
                            }
                        }
                        if (inside) {
                            rgb[y * width + x] = argbColor;
                        }
                    }
                }
                // Pixels outside the polygon stay 0, fully transparent.
                g.drawRGB(rgb, 0, width, left, top, width, height, true);
            }
        };
    }
}
