/*
 * Holds two mutable ints that are both -1 until set() and again after clear(), so -1 in either
 * tells a reader that nothing is set.
 */
package com.calteto.syrifen_kernel.model.apipodcast;

// Two ints; -1 means unset.
public class IntPair {
    private int first = -1;
    private int second = -1;

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public void set(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public void clear() {
        first = -1;
        second = -1;
    }
}
