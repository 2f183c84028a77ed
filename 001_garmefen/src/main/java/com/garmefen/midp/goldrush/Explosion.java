package com.garmefen.midp.goldrush;

/**
 * Encapsulates the items and data for an explosion
 */
public final class Explosion implements GoldRushConstants {

    //static place holder for the image array
    static final int[] imgArray;

    static {
        // EXPL3 appears twice, as the third and the last frame.
        imgArray = new int[]{
                        EXPL1,
                        EXPL2,
                        EXPL3,
                        EXPL4,
                        EXPL3,
                };
    }

    // explosion items of the explosion
    ExplItem[] buf;
    // number of places used in the buf list
    int size;
    // position in the animated explosion
    int pos;
    boolean player;

    /**
     * Constructs an explosion 
     */
    public Explosion() {
        // Room for 13 items; size counts the used slots.
        buf = new ExplItem[13];
    }

    /**
     * Returns the image a block turns into when hit by an explosion, -1 if the
     * block is not affected.
     */
    public static int getExplImage(int image, int idx, int x, int y, Explosion expl, int explCount) {

        // Blocks that do not survive become BG_EXPL.
        int empExpl = BG_EXPL;

        // explCount lowers layered blocks. GOLD3 gives GOLD2 at 1, GOLD1 at 2, and BG_EXPL from 3
        // on.
        switch (image) {
            case GOLD2:
                if (explCount == 1) {
                    return GOLD1;
                } else {
                    return empExpl;
                }
            case GOLD3:
                switch (explCount) {
                    case 1:
                        return GOLD2;
                    case 2:
                        return GOLD1;
                    default:
                        return empExpl;
                }
            // -1 leaves these blocks unaffected: hard rock, tunnels and both TREES images.
            case HARDROCK1:
            case HARDROCK2:
            case HARDROCK3:
            case TUNNEL_E:
            case EXIT_TUNNEL:
            case TUNNEL_N:
            case TUNNEL_S:
            case TUNNEL_W:
            case START_TUNNEL:
            case TREES_1:
            case TREES_2:
                return -1;
            case ROCK2:
                if (explCount == 1) {
                    return ROCK1;
                } else {
                    return empExpl;
                }
            case ROCK3:
                switch (explCount) {
                    case 1:
                        return ROCK2;
                    case 2:
                        return ROCK1;
                    default:
                        return empExpl;
                }
            // A count of 1 leaves the gold exposed as GOLD1.
            case ROCK_GOLD:
                if (explCount == 1) {
                    return GOLD1;
                } else {
                    return empExpl;
                }
            case TREE_1:
                if (explCount == 1) {
                    return BUSH_1;
                } else {
                    return empExpl;
                }
            case TREE_2:
                if (explCount == 1) {
                    return BUSH_2;
                } else {
                    return empExpl;
                }
            // Every other image, background included, becomes BG_EXPL.
            default:
                return empExpl;
        }
    }
}
