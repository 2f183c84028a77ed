/*
 * Link between two Locations, compared by their index field, that can be followed from loc1 and,
 * when doubleCon is set, also from loc2.
 */
package com.garmefen.shared.ui;

public final class Connection {
    public Location loc1;
    public Location loc2;
    public boolean doubleCon;

    public Connection(Location loc1, Location loc2, boolean doubleCon) {
        this.loc1 = loc1;
        this.loc2 = loc2;
        this.doubleCon = doubleCon;
    }

    /**
     * Returns the other end, or null; a one-way link from A to B gives B for A but null for B.
     */
    public Location getConnLocation(Location loc) {
        if (loc1.index == loc.index)
            return loc2;
        if (doubleCon && loc2.index == loc.index)
            return loc1;
        return null;
    }
}
