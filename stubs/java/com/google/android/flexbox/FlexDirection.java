package com.google.android.flexbox;

/**
 * STAND-IN for com.google.android.flexbox.FlexDirection (flexbox 1.0.0 for the support library, which no
 * registry here serves). Only the value the app uses: the items run along rows.
 */
public final class FlexDirection {

    public static final int ROW = 0;

    private FlexDirection() {
    }
}
