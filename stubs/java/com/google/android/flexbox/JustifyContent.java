package com.google.android.flexbox;

/**
 * STAND-IN for com.google.android.flexbox.JustifyContent (flexbox 1.0.0 for the support library, which no
 * registry here serves). Only the value the app uses: each row is centred.
 */
public final class JustifyContent {

    public static final int CENTER = 2;

    private JustifyContent() {
    }
}
