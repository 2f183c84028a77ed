package com.garmefen.midp.goldrush;

import com.garmefen.shared.ui.Location;

/**
 * Class for representing a EXPLOSION on the field
 */
public final class ExplItem implements GoldRushConstants {
    // location of the explosion item
    Location loc;
    // the image to be drawn
    int image;

    /**
     * Constructs an explosion 
     */
    public ExplItem(Location loc, int image) {
        // Keeps the given Location itself, so changes to it move this item.
        this.loc = loc;
        this.image = image;
    }
}
