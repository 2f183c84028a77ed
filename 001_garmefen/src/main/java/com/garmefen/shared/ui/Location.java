package com.garmefen.shared.ui;

/**
 * A block position: column, row and the index in a row by row field.
 */
public final class Location {
    public int x;
    public int y;
    /**
     * Nothing here checks that index matches x and y.
     */
    public int index;

    public Location(int x, int y, int index) {
        set(x, y, index);
    }

    public void set(int x, int y, int index) {
        this.x = x;
        this.y = y;
        this.index = index;
    }
}
