package com.beltatra.presto.util.geometry;

public class Region2 {
    public Region2(int width, int height, int x, int y) {
        new Size(width, height);
        new Point(x, y);
    }
}
