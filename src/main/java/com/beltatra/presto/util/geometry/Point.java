/*
 * Mutable integer coordinate pair, set by its constructor and publicly writable.
 */
package com.beltatra.presto.util.geometry;

public class Point {
    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
    public int x;
    public int y;
}
