package com.garmefen.midp.bigblocks;

import com.garmefen.shared.ui.Dimension;
import com.garmefen.shared.ui.Location;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A class for scrolling large fields onto a smaller dimension. Scrolling is
 * done by shifting the already drawn area and comparing the field element by
 * element to find the blocks that have to be redrawn.
 */
public final class FieldDisplay {
    // block field data
    public BlockField bField;

    // images being displayed
    public Image[] images;
    /**
     * x and y are the top-left visible block in the field; width and height are the number of
     * visible blocks.
     */
    public Dimension blockDim;
    /**
     * Pixel rectangle on the offscreen image that the visible blocks cover.
     */
    public Dimension displayDim;

    /**
     * Holds a copy of the offscreen image so scrolling can redraw it shifted.
     */
    private Image scratchImage;
    private Graphics scratchGraphics;

    // locations in the field that have changed (sort of do-to list)
    private Location[] dirtyLocs;
    /**
     * Only the first dirtyCount entries are pending; later entries are kept for reuse.
     */
    private int dirtyCount;

    // internal data
    public byte[] field;
    /**
     * Number of blocks in the field, width * height.
     */
    public int size;

    // offscreen image and its graphics being drawn onto
    public Image offImg;
    public Graphics og;
    /**
     * When set, the next paint redraws every visible block and ignores the dirty list.
     */
    public boolean refresh;

    /**
     * Constructs the FieldDisplay class with a given set of images.
     */
    public FieldDisplay(Image[] images) {
        this.images = images;
        // Starts with 20 slots and doubles when full.
        dirtyLocs = new Location[20];
        blockDim = new Dimension(0, 0, 0, 0);
        displayDim = new Dimension(0, 0, 0, 0);
    }

    /**
     * Initializes the display size and prepares the buffer. This will
     * allocate and copy the field data to the internal field setup.
     */
    public void init(BlockField bf, int x, int y, int widthInBlocks,
                     int heightInBlocks, Image offImg, Graphics og) {
        this.refresh = true;
        this.bField = bf;
        this.offImg = offImg;
        this.og = og;
        this.blockDim.set(0, 0, widthInBlocks, heightInBlocks);
        int width = blockDim.width * bField.blockWidth;
        int height = blockDim.height * bField.blockHeight;
        // Reallocated only when the pixel size changes. 11 by 13 blocks of 16 by 16 pixels give
        // 176 by 208.
        if (this.scratchImage == null ||
                width != this.scratchImage.getWidth() ||
                height != this.scratchImage.getHeight()) {
            this.scratchImage = Image.createImage(width, height);
            this.scratchGraphics = this.scratchImage.getGraphics();
        }
        this.displayDim.set(x, y, width, height);

        this.size = bf.width * bf.height;
        // The buffer is reused when large enough. After the copy, set() changes only this copy,
        // not bf.field.
        if (field == null || field.length < size) {
            field = new byte[size];
        }
        System.arraycopy(bf.field, 0, field, 0, size);
        // Pending changes are dropped because refresh repaints everything.
        this.dirtyCount = 0;
    }

    /**
     * Returns the row in the complete field that is displayed at y on
     * the screen. -1 if not applicable.
     */
    public int getRow(int y) {
        int r;
        // The y check comes first because integer division rounds toward zero, so a point just
        // above the area would otherwise map to row 0.
        if (y < displayDim.y ||
                (r = (y - displayDim.y) / bField.blockHeight) >= blockDim.height) {
            return -1;
        }
        return r + blockDim.y;
    }

    /**
     * Returns the column in the complete field that is displayed at x on
     * the screen. -1 if not applicable.
     */
    public int getColumn(int x) {
        int c;
        if (x < displayDim.x ||
                (c = (x - displayDim.x) / bField.blockWidth) >= blockDim.width) {
            return -1;
        }
        return c + blockDim.x;
    }

    /**
     * Paints all the field for a refresh.
     */
    private void paintAll() {
        int ex = displayDim.x;
        int ey = displayDim.y;
        int endy = blockDim.y + blockDim.height;
        int endx = blockDim.x + blockDim.width;
        for (int iy = blockDim.y; iy < endy; iy++) {
            for (int ix = blockDim.x; ix < endx; ix++) {
                int index = iy * bField.width + ix;
                Image img;
                // Field values index the image array. A null image leaves the pixels already
                // there.
                if ((img = images[field[index]]) != null) {
                    og.drawImage(img, ex, ey, Graphics.TOP | Graphics.LEFT);
                }
                ex += bField.blockWidth;
            }
            ex = displayDim.x;
            ey += bField.blockHeight;
        }
    }

    /**
     * Fills the display area with the given color and forces a full repaint.
     */
    public void paintBackground(int color) {
        // Does nothing before init has set a field.
        if (bField != null) {
            og.setColor(color);
            og.fillRect(displayDim.x, displayDim.y, displayDim.width, displayDim.height);
            refresh = true;
            dirtyCount = 0;
        }
    }

    /**
     * Paints a block as it would have been a part of the BlockField. The offX/offY
     * are pixel offsets on the block normally used for animations.
     */
    public void paintBlock(int image, int x, int y, int index, int offX, int offY) {
        // x and y are field coordinates, converted relative to the visible top-left block. Nothing
        // here clips to the visible area.
        if (images[image] != null) {
            og.drawImage(images[image],
                    offX + displayDim.x + ((x - blockDim.x) * bField.blockWidth),
                    offY + displayDim.y + ((y - blockDim.y) * bField.blockHeight),
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * paints the field.
     */
    public void paint() {
        if (bField != null) {
            if (refresh) {
                paintAll();
                refresh = false;
            } else {
                // Drawn last to first. A location queued twice draws the current value both times,
                // so order does not matter.
                int loop = dirtyCount;
                while (loop > 0) {
                    Location loc = dirtyLocs[--loop];
                    if (images[field[loc.index]] != null) {
                        og.drawImage(images[field[loc.index]],
                                displayDim.x + (loc.x - blockDim.x) * bField.blockWidth,
                                displayDim.y + (loc.y - blockDim.y) * bField.blockHeight,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }
                dirtyCount = 0;
            }
        }
    }

    /**
     * Scrolls horizontally so that the given column is the leftmost one shown.
     */
    public void scrollX(int newPos) {
        // Positions that would show beyond the field are ignored. The clip set below stays in
        // place for later drawing on og.
        if (newPos >= 0 && newPos <= bField.width - blockDim.width) {
            // get difference in blocks
            int difx = blockDim.x - newPos;

            // first draw the buffer onto the scratch area
            scratchGraphics.drawImage(this.offImg,
                    0 - displayDim.x,
                    0 - displayDim.y,
                    Graphics.TOP | Graphics.LEFT);

            // clip to the display area
            og.setClip(displayDim.x, displayDim.y, displayDim.width, displayDim.height);

            // then draw the scratch area at the position shifted on the original
            og.drawImage(this.scratchImage,
                    displayDim.x + (difx * bField.blockWidth),
                    displayDim.y,
                    Graphics.TOP | Graphics.LEFT);

            // get the changes along each y with a width of difference
            // in blocks
            if (difx < 0) {
                // Scrolling right leaves stale pixels of old columns in the exposed right strip.
                // With x 2, width 11 and newPos 5, old columns 10..12 are compared with new
                // columns 13..15.
                validate(blockDim.x + (blockDim.width - Math.abs(difx)),
                        newPos + blockDim.width - Math.abs(difx),
                        blockDim.y, blockDim.y,
                        Math.abs(difx), blockDim.height);
            } else {
                // Scrolling left exposes the left strip, which still shows the old leftmost
                // columns. These are compared with the new leftmost columns.
                validate(blockDim.x, newPos,
                        blockDim.y, blockDim.y,
                        difx, blockDim.height);
            }
            // Updated last because the dirty locations are drawn relative to the new top-left
            // column in paint.
            blockDim.x = newPos;
        }
    }

    /**
     * Scrolls vertically so that the given row is the upper one shown. The
     * upper block is defined as 0.
     */
    public void scrollY(int newPos) {
        // Positions that would show beyond the field are ignored. The clip set below stays in
        // place.
        if (newPos >= 0 && newPos <= bField.height - blockDim.height) {

            // get difference in blocks
            int dify = blockDim.y - newPos;

            // first draw the buffer onto the scratch area
            scratchGraphics.drawImage(this.offImg,
                    0 - displayDim.x,
                    0 - displayDim.y,
                    Graphics.TOP | Graphics.LEFT);

            // clip to the display area
            og.setClip(displayDim.x, displayDim.y, displayDim.width, displayDim.height);

            // then draw the scratch area at the position shifted on the original
            og.drawImage(this.scratchImage,
                    displayDim.x,
                    displayDim.y + (dify * bField.blockHeight),
                    Graphics.TOP | Graphics.LEFT);

            // get the changes along each x with a width of difference
            if (dify < 0) {
                // Scrolling down leaves the old bottom rows' pixels in the exposed bottom strip.
                // These are compared with the new bottom rows.
                validate(blockDim.x,
                        blockDim.x,
                        blockDim.y + (blockDim.height - Math.abs(dify)),
                        newPos + (blockDim.height - Math.abs(dify)),
                        blockDim.width,
                        Math.abs(dify));
            } else {
                // Scrolling up leaves the old top rows' pixels in the exposed top strip.
                validate(blockDim.x,
                        blockDim.x,
                        blockDim.y,
                        newPos,
                        blockDim.width,
                        dify);
            }
            // Updated last so paint places the queued locations relative to the new top row.
            blockDim.y = newPos;
        }
    }

    /**
     * Returns the blockvalue from the internal field.
     */
    public int getValue(int x, int y) {
        // Returns -1 outside the field. Reads the internal copy, not bf.field.
        if (x < 0 || x >= bField.width) {
            return -1;
        } else if (y < 0 || y >= bField.height) {
            return -1;
        } else {
            return field[(y * bField.width) + x];
        }
    }

    /**
     * Sets a new blockvalue in the internal field.
     */
    public void set(int value, int x, int y, int index) {
        // Only index is bounds checked, and x and y only decide visibility. Callers must keep
        // index equal to y * field width + x.
        if (index < 0 || index >= size) {
            return;
        }
        field[index] = (byte) value;

        // set data that changed, to be updated
        if (x >= blockDim.x && x < blockDim.x + blockDim.width &&
                y >= blockDim.y && y < blockDim.y + blockDim.height) {
            // is within our focus, so store the changes in our todo list
            if (dirtyCount == dirtyLocs.length) {
                // need a bigger list
                Location[] newLocs = new Location[dirtyCount + dirtyCount];
                // Capacity doubles: 20, 40, 80.
                System.arraycopy(dirtyLocs, 0, newLocs, 0, dirtyCount);
                dirtyLocs = newLocs;
            }
            // Location objects are reused to avoid an allocation per change.
            if (dirtyLocs[dirtyCount] == null) {
                dirtyLocs[dirtyCount] = new Location(x, y, index);
            } else {
                dirtyLocs[dirtyCount].set(x, y, index);
            }
            dirtyCount++;
        }
    }

    /**
     * Re-queues a location with its current value, forcing it to be redrawn.
     */
    public void set(Location loc) {
        set(field[loc.index], loc.x, loc.y, loc.index);
    }

    public void set(int value, Location loc) {
        set(value, loc.x, loc.y, loc.index);
    }

    /**
     * This backs the scrolling action, compares each value in the field with a width
     * of ww and a height of hh at the old and new position.
     */
    void validate(int oldx, int newx, int oldy, int newy, int ww, int hh) {
        // Walks a ww by hh rectangle row by row through the row-major field. ww or hh of 0 queues
        // nothing.
        int oldIdx = oldy * bField.width + oldx;
        int newIdx = newy * bField.width + newx;
        int count = 0;
        int max = ww * hh;
        while (max > 0) {
            // At the end of a row, both indices jump to the next row's start. With field width 20
            // and ww 3, that adds 17.
            if (count == ww) {
                count = 0;
                oldIdx += bField.width - ww;
                newIdx += bField.width - ww;
                newy++;
                newx -= ww;
            }
            // Only cells whose value differs are queued, since the stale pixels already show the
            // old value.
            if (field[oldIdx] != field[newIdx]) {
                // they are different, add the display list
                if (dirtyCount == dirtyLocs.length) {
                    // need a bigger list
                    Location[] newLocs = new Location[dirtyCount + dirtyCount];
                    System.arraycopy(dirtyLocs, 0, newLocs, 0, dirtyCount);
                    dirtyLocs = newLocs;
                }
                if (dirtyLocs[dirtyCount] == null) {
                    dirtyLocs[dirtyCount] = new Location(newx, newy, newIdx);
                } else {
                    dirtyLocs[dirtyCount].set(newx, newy, newIdx);
                }
                dirtyCount++;
            }
            count++;
            max--;
            oldIdx++;
            newIdx++;
            newx++;
        }
    }
}
