package com.garmefen.midp.bigblocks;

import com.garmefen.shared.ui.Location;

/**
 * A non scrolling two dimensional field class.
 */
public final class BlockField {
    // the two dimensional field stored row by row in a one dimensional array
    public byte[] field;
    // width of the field in blocks
    public int width;
    public int height;
    // size of a single block in pixels
    public int blockWidth;
    public int blockHeight;

    BlockField() {
    }

    /**
     * Constructs a blockfield
     */
    public BlockField(byte[] field, int width, int height, int blockWidth, int blockHeight) {
        if (field == null) {
            throw new IllegalArgumentException("field is null");
        }
        // The buffer must hold exactly width * height bytes, stored row by row; a 10 by 8 field
        // needs 80 bytes. The block pixel sizes are not checked.
        if (width * height != field.length) {
            throw new IllegalArgumentException("incorrect blockfield size");
        }
        this.field = field;
        this.width = width;
        this.height = height;
        this.blockWidth = blockWidth;
        this.blockHeight = blockHeight;
    }

    /**
     * Returns the first location of a given value in the field
     */
    public Location getPosition(int value) {
        for (int x = 0; x < field.length; x++) {
            // The cast lets a value above 127 match the byte it was stored as; 200 matches the
            // stored byte -56.
            if (field[x] == (byte) value) {
                // With width 10, index 23 gives column 3, row 2.
                return new Location(x % width, x / width, x);
            }
        }
        // Null when the value is absent.
        return null;
    }

    /**
     * Returns the number of blocks that are filled with the give value.
     */
    public int count(int value) {
        int count = 0;
        int x = field.length;
        // Scans from the end; order does not matter for a count.
        while (x > 0) {
            if (field[--x] == (byte) value) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the locations of where a given value is found in the field.
     */
    public Location[] getPositions(int value) {
        // Sized by count first so every slot is filled. The result is in row-major order, and
        // empty when the value is absent.
        Location[] loc = new Location[count(value)];
        int pos = 0;
        for (int x = 0; x < field.length; x++) {
            if (field[x] == (byte) value) {
                loc[pos++] = new Location(x % width, x / width, x);
            }
        }
        return loc;
    }
}
