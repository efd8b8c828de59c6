/*
 * A single callback a screen invokes when its back or close control is used; it takes no argument
 * and returns nothing.
 */
package com.melvarex.views.widget;

/**
 * Called when a screen's back (or close) button is pressed.
 */
public interface BackPressedCallback {
    void onBackPressed();
}
