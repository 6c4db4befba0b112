package com.beltatra.presto.window;

/**
 * Enumerates the four modes a window can be presented with.
 */
public enum PresentMode {
    PRESENT_WINDOW,
    PRESENT_AS_FORM,
    PUSH_WINDOW,
    FRONT_WINDOW
}
