package com.garmefen.midp.goldrush;

import com.garmefen.shared.ui.Location;

/**
 * Class for a DYNAMITE on the field
 */
public final class Dynamite implements GoldRushConstants {
    //static place holder for the image array
    static final int[] imgArray;

    static {
        // Frames are returned in this order, one per nextImage call. DYNAMITE0 is not among them.
        imgArray =
                new int[]{
                        DYNAMITE1, DYNAMITE2, DYNAMITE3, DYNAMITE4, DYNAMITE5,
                };
    }

    // the position in the animation
    int pos;
    // the location in the field
    Location loc;
    // hide this item
    boolean hide;

    /**
     * Create a dynamite item
     */
    public Dynamite(Location loc) {
        this.loc = loc;
    }

    /**
     * Returns the next animation image, -1 when the animation has ended.
     */
    public int nextImage() {
        // Once past the last frame, every call returns -1; nothing here resets pos.
        if (pos == imgArray.length) {
            return -1;
        }
        return imgArray[pos++];
    }
}
