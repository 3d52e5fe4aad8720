/*
 * Holds two related bitmaps, which are set once in the constructor and read back through the two
 * getters; nothing can replace them afterwards.
 */
package com.dalsabex.prometheus.core.ui;

import android.graphics.Bitmap;

/**
 * Ein Bitmap-Paar, welches zwei zusammengehoerende Bitmaps beeinhaltet.
 */
public class BitmapPair {

    private Bitmap second;
    private Bitmap first;

    public BitmapPair(Bitmap first, Bitmap second) {
        this.second = second;
        this.first = first;
    }

    public Bitmap getFirst() {
        return first;
    }

    public Bitmap getSecond() {
        return second;
    }
}
