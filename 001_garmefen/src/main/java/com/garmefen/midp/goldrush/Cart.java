package com.garmefen.midp.goldrush;

import com.garmefen.shared.ui.Location;

/**
 * The class for representing a CART on the field
 */
public final class Cart {
    // cart states
    static final int CART_INVALID = 0;
    static final int CART_REST = 1;
    static final int CART_MOVE = 2;
    static final int CART_MOVE_BETWEEN = 3;
    static final int CART_INTO_TUNNEL = 4;
    static final int CART_LEAVE_TUNNEL = 5;
    static final int CART_TUNNEL = 6;
    static final int CART_PUSH = 7;
    static final int CART_PUSH_BETWEEN = 8;

    /**
     * Set from init to mark the player's cart.
     */
    boolean player;
    // direction of the cart
    int dir;
    // current cart state
    int state;

    // pixel positions of the cart in his current cell
    int xOffset;
    /**
     * Pixel offsets within the current cell; init does not reset them.
     */
    int yOffset;

    // location of the cart
    Location loc;

    // previous location of the cart
    Location prevLoc;

    // the image to be drawn
    int image;

    /**
     * Constructs a cart 
     */
    public Cart() {
        // Both locations are allocated once and then mutated in place.
        loc = new Location(0, 0, 0);
        prevLoc = new Location(0, 0, 0);
    }

    /**
     * Initializes the player cart.
     */
    public void init(int direction, Location location, int image, boolean player) {
        dir = direction;
        this.player = player;
        // Copies the values, so later changes to the caller's Location do not move the cart.
        this.loc.x = location.x;
        this.loc.y = location.y;
        this.loc.index = location.index;
        this.image = image;
        state = CART_REST;
    }

    /**
     * Sets the cart to be moved.
     */
    public void setMove(int newDir, int newX, int newY, int newIdx,
                        int newXOffset, int newYOffset, int newState, int newImage) {
        xOffset = newXOffset;
        yOffset = newYOffset;

        // The old location must be saved before loc is overwritten below.
        prevLoc.index = loc.index;
        prevLoc.x = loc.x;
        prevLoc.y = loc.y;

        loc.x = newX;
        loc.y = newY;
        loc.index = newIdx;

        dir = newDir;
        state = newState;
        image = newImage;
    }
}
