/*
 * Two int fields, width and height, fixed by the constructor.
 */
package org.lorrilio.unity.ads;

/**
 * The banner size that the game asks for, in dp.
 */
public final class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {

        this.width = width;
        this.height = height;
    }
}
