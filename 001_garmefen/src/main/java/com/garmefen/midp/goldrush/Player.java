/*
 * Tracks one player's location, facing and animation state, and advances its sprite frame each
 * time a handler is called. handleRest moves an idle sequence from rest to waving, lighting and
 * sleeping, using restCount as the shared tick counter. restore leaves any of the three idle
 * animations and puts back the frame saved in origImage. setHack picks the hack frame sequence for
 * the current direction and shows its first frame. setWalk saves the current cell into prevLoc
 * before loc is overwritten with the target cell.
 */
package com.garmefen.midp.goldrush;

import com.garmefen.shared.ui.Location;

/**
 * Handles all the states of the player
 */
public final class Player implements GoldRushConstants {
    static final int PLAYER_REST = 0;

    static final int PLAYER_WAVE = 1;

    static final int PLAYER_LIGHT = 2;

    static final int PLAYER_SLEEP = 3;

    static final int PLAYER_WALK = 4;

    static final int PLAYER_WALK_BETWEEN = 5;

    static final int PLAYER_HACK = 6;

    static final int PLAYER_EXPLODED = 7;

    static final int PLAYER_DROWNED = 8;

    static final int PLAYER_CART = 9;

    static final int REST_COUNT = 20;

    static final int SLEEP_COUNT = 40;

    static final int WAVE_COUNT = 8;

    static final int LIGHT_COUNT = 4;

    /**
     * Each hack sequence swings from frame 3 to 1 and back, then ends on the first walking frame
     * for that direction; pos indexes into whichever array setHack chose.
     */
    static final int[] HACK_EAST = { MAN_HACK_E3, MAN_HACK_E2, MAN_HACK_E1, MAN_HACK_E2, MAN_HACK_E3, MAN_WALK_E1 };

    static final int[] HACK_NORTH = { MAN_HACK_N3, MAN_HACK_N2, MAN_HACK_N1, MAN_HACK_N2, MAN_HACK_N3, MAN_WALK_N1 };

    static final int[] HACK_SOUTH = { MAN_HACK_S3, MAN_HACK_S2, MAN_HACK_S1, MAN_HACK_S2, MAN_HACK_S3, MAN_WALK_S1 };

    static final int[] HACK_WEST = { MAN_HACK_W3, MAN_HACK_W2, MAN_HACK_W1, MAN_HACK_W2, MAN_HACK_W3, MAN_WALK_W1 };

    int[] imageArray;

    int state;

    int dir;

    int pos;

    int xOffset;

    int yOffset;

    Location loc;

    Location prevLoc;

    int image;

    int restCount;

    int origImage;

    /**
     * The given Location object is kept as loc, so setWalk later changes the caller's object in
     * place; prevLoc starts as a separate copy with the same fields.
     */
    public Player(Location loc, int dir, int state, int pos, int image) {
        this.loc = loc;
        this.state = state;
        this.dir = dir;
        this.image = image;
        prevLoc = new Location(loc.x, loc.y, loc.index);
    }

    public void restore() {
        // Only the three idle animations are undone; walking, hacking, exploded, drowned and cart
        // states are left untouched.
        if (state == PLAYER_SLEEP || state == PLAYER_WAVE
                || state == PLAYER_LIGHT) {
            image = origImage;
            state = PLAYER_REST;
        }
    }

    public void handleRest() {
        switch (state) {
        case PLAYER_REST:
            // origImage is refreshed on every rest tick, so it holds the frame shown just before
            // waving began, which is the frame restore puts back.
            origImage = image;
            // The post-increment compares before adding: restCount is 0 on the first tick, so with
            // REST_COUNT 20 the switch to waving happens on the 21st rest tick.
            if (restCount++ == REST_COUNT) {
                restCount = 0;
                state = PLAYER_WAVE;
            }
            break;
        case PLAYER_WAVE:
            // The tick that ends waving sets the lighting frame and breaks, so it skips the wave
            // toggle below.
            if (restCount++ == WAVE_COUNT) {
                restCount = 0;
                image = MAN_LIGHT2;
                state = PLAYER_LIGHT;
                break;
            }
            // If the current frame is not MAN_WAVE1, such as the resting frame on the first wave
            // tick, this gives MAN_WAVE1.
            image = (image == MAN_WAVE1) ? MAN_WAVE2 : MAN_WAVE1;
            break;
        case PLAYER_LIGHT:
            if (restCount++ == LIGHT_COUNT) {
                restCount = 0;
                image = MAN_SLEEP;
                state = PLAYER_SLEEP;
                break;
            }
            image = (image == MAN_LIGHT1) ? MAN_LIGHT2 : MAN_LIGHT1;
            break;
        case PLAYER_SLEEP:
            // After SLEEP_COUNT + 1 sleeping ticks the cycle loops back to waving, not to rest, so
            // only restore leaves the idle loop.
            if (restCount++ == SLEEP_COUNT) {
                restCount = 0;
                image = MAN_WAVE1;
                state = PLAYER_WAVE;
                break;
            }
            image = MAN_SLEEP;
            break;
        }
    }

    public void setHack() {
        // dir must be one of the four compass constants for a sequence to be chosen; any other
        // value leaves imageArray as it was.
        switch (dir) {
        case WEST:
            imageArray = HACK_WEST;
            break;
        case SOUTH:
            imageArray = HACK_SOUTH;
            break;
        case NORTH:
            imageArray = HACK_NORTH;
            break;
        case EAST:
            imageArray = HACK_EAST;
            break;
        }
        state = PLAYER_HACK;
        pos = 0;
        // Shows frame 0 and leaves pos at 1, so the next advance starts from the second frame.
        image = (imageArray[pos++]);
    }

    public void setWalk(int dir, int x, int y, int index,
            int xOffset, int yOffset) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;

        // Copying the fields, rather than the reference, keeps the old cell in prevLoc after loc
        // is overwritten below.
        prevLoc.index = loc.index;
        prevLoc.x = loc.x;
        prevLoc.y = loc.y;

        loc.x = x;
        loc.y = y;
        loc.index = index;
        this.dir = dir;
        state = PLAYER_WALK_BETWEEN;
    }
}
