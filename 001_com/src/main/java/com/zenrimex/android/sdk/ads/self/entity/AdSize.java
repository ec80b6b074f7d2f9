/*
 * Holds a fixed width and height. getUnit always returns the dp constant, so both numbers are to
 * be read as dp.
 */
package com.zenrimex.android.sdk.ads.self.entity;

/**
 * A banner size in dp.
 */
public class AdSize {

    private static final int UNIT_DP = 1;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getUnit() {
        return UNIT_DP;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
