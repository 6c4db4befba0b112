/*
 * Takes a width, height, x and y and builds a Size and a Point from them.
 */
package com.beltatra.presto.util.geometry;

public class Region {
    public Region(int width, int height, int x, int y) {
        new Size(width, height);
        new Point(x, y);
    }
}
