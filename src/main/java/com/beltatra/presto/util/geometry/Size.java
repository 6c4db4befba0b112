/*
 * Class with a single constructor taking an integer width and height.
 */
package com.beltatra.presto.util.geometry;

public class Size {
    public Size(int width, int height) {
    }
}
