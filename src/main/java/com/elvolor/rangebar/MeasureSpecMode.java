/*
 * Maps the mode packed in an Android View.MeasureSpec to one of three enum constants by extracting
 * the raw mode and scanning values() for a constant with the same value.
 */
package com.elvolor.rangebar;

import android.view.View;

/**
 * A mode of a MeasureSpec
 *
 */
public enum MeasureSpecMode {
    AT_MOST(View.MeasureSpec.AT_MOST),
    EXACTLY(View.MeasureSpec.EXACTLY),
    UNSPECIFIED(View.MeasureSpec.UNSPECIFIED);

    private final int mModeValue;

    MeasureSpecMode(int modeValue) {
        mModeValue = modeValue;
    }

    public int getModeValue() {
        return mModeValue;
    }

    public static MeasureSpecMode getMode(int measureSpec) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        for (MeasureSpecMode objectMode : MeasureSpecMode.values()) {
            if (objectMode.getModeValue() == mode) {
                return objectMode;
            }
        }
        // Reached only when no constant's value equals the extracted mode.
        return null;
    }
}
