/*
 * Represents one water cell in a singly linked list, holding its board location, a frame value and
 * a cursor that rotates through four expansion directions.
 */
package com.garmefen.midp.goldrush;

import com.garmefen.shared.ui.Location;

/**
 * Handles a water piece
 */
public final class WaterItem implements GoldRushConstants {
    static final int[] dir = { WEST, EAST, NORTH, SOUTH };

    Location loc;

    int pos;

    WaterItem next;

    int image;

    public WaterItem(Location loc, int image) {
        this.loc = loc;
        this.image = image;
    }

    // Defines how water expands
    public int getNextDir() {
        // Returns west, east, north and south in turn, and the fifth call starts over at west.
        if (pos == dir.length)
            pos = 0;
        return dir[pos++];
    }

    public static boolean touch(WaterItem spot1, WaterItem spot2) {
        // Only orthogonal neighbours exactly one step apart count; the same cell or a diagonal
        // gives false.
        if (spot1.loc.x == spot2.loc.x
                && (spot1.loc.y == spot2.loc.y - 1 || spot1.loc.y == spot2.loc.y + 1))
            return true;

        if (spot1.loc.y == spot2.loc.y
                && (spot1.loc.x == spot2.loc.x - 1 || spot1.loc.x == spot2.loc.x + 1))
            return true;

        return false;
    }
}
