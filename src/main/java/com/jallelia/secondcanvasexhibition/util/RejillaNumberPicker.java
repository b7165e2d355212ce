package com.jallelia.secondcanvasexhibition.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Picker for the rows or columns of the grid. ConfigureExhibitionActivity only calls setValue, and
 * a plain NumberPicker has the range 0..0, so the picker sets its own range here.
 */
public class RejillaNumberPicker extends NumberPicker {

    public static final int MIN_CELDAS = 1;
    public static final int MAX_CELDAS = 6;

    public RejillaNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinValue(MIN_CELDAS);
        setMaxValue(MAX_CELDAS);
    }
}
