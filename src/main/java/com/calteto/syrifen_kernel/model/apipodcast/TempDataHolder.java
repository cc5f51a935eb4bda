/*
 * Keeps one IntPair for the whole process: getInstance always returns the same holder and
 * getIntPair the same pair, so a selection set in one place is seen everywhere.
 */
package com.calteto.syrifen_kernel.model.apipodcast;

// Process-wide holder of the selected podcast: (channel index, episode index).
public class TempDataHolder {
    private static final TempDataHolder INSTANCE = new TempDataHolder();

    private final IntPair intPair = new IntPair();

    private TempDataHolder() {
    }

    public static TempDataHolder getInstance() {
        return INSTANCE;
    }

    public IntPair getIntPair() {
        return intPair;
    }
}
