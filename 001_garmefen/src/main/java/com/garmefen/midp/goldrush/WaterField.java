/*
 * Holds a linked list of water cells headed by first, plus one shared animation frame whose cycle
 * depends on a growth stage from 0 to 3. add links a cell only if it borders an existing one, and
 * raises the three stage thresholds. removeItem unlinks a cell by board index and lowers them.
 * addExpanded always prepends a cell and advances the stage once its count passes the current
 * threshold. invalid is set when the last threshold is reached or the list becomes empty.
 */
package com.garmefen.midp.goldrush;

/**
 * Handles water field
 */
public final class WaterField implements GoldRushConstants {
    public boolean invalid;

    public WaterItem first;

    public WaterItem current;

    private int stage;

    private int stage1Limit;

    private int stage2Limit;

    private int stage3Limit;

    private int count;

    /**
     * Starting frame of the stage-0 cycle; stage 0 rotates through four values and each later
     * stage alternates between two.
     */
    private int image = 16;

    public WaterField(WaterItem first) {
        this.first = first;
        current = first;
        stage1Limit = 2;
        stage2Limit = 3;
        stage3Limit = 4;
    }

    public int newImage() {
        return (image = nextImage(image));
    }

    public int nextImage(int image) {
        // Stage 0 returns a value and leaves the field alone. In stages 1 to 3, an argument
        // outside the stage's pair makes the method toggle the field itself and return that value.
        switch (stage) {
        case 0:
            switch (image) {
            case 16:
                return 17;
            case 17:
                return 18;
            case 18:
                return 19;
            case 19:
                return 16;
            }
            break;
        case 1:
            switch (image) {
            case 20:
                return 21;
            case 21:
                return 20;
            }
            return (this.image = ((this.image == 20) ? 21 : 20));
        case 2:
            switch (image) {
            case 22:
                return 23;
            case 23:
                return 22;
            }
            return (this.image = ((this.image == 22) ? 23 : 22));
        case 3:
            switch (image) {
            case 24:
                return 25;
            case 25:
                return 24;
            }
            return (this.image = ((this.image == 24) ? 25 : 24));
        }
        return image;
    }

    public void addExpanded(WaterItem item) {
        // count only grows, since removeItem never lowers it. With the starting limits, calls 1 to
        // 5 give stages 1, 1, 2, 3, and then set invalid; at most one stage step happens per call.
        item.next = first;
        first = item;
        count++;
        switch (stage) {
        case 0:
            stage = 1;
            image = 20;
            break;
        case 1:
            // Stages 1 and 2 advance once count exceeds their limit, while stage 3 sets invalid
            // when count merely reaches its limit.
            if (count <= stage1Limit)
                return;
            stage = 2;
            image = 22;
            break;
        case 2:
            if (count <= stage2Limit)
                return;
            stage = 3;
            image = 24;
            break;
        case 3:
            if (count < stage3Limit)
                return;
            invalid = true;
            break;
        }
    }

    public boolean removeItem(int index) {
        // Only the first cell with a matching board index is removed, and current is reset to the
        // head. Each removal lowers all three limits by one; a miss returns false and leaves the
        // limits unchanged.
        WaterItem prevItem = null;
        for (WaterItem item = first; item != null; item = item.next) {
            if (item.loc.index == index) {
                stage1Limit--;
                stage2Limit--;
                stage3Limit--;
                if (item == first)
                    first = item.next;
                else
                    prevItem.next = item.next;
                current = first;
                if (first == null)
                    invalid = true;
                return true;
            }
            prevItem = item;
        }

        return false;
    }

    public boolean add(WaterItem newItem) {
        // A new cell is accepted only if it is next to some existing cell; an empty list therefore
        // accepts nothing. Unlike addExpanded, this changes neither count nor stage.
        for (WaterItem item = first; item != null; item = item.next) {
            if (WaterItem.touch(item, newItem)) {
                newItem.next = first;
                first = newItem;
                current = first;
                stage1Limit += 2;
                stage2Limit += 3;
                stage3Limit += 4;
                return true;
            }
        }

        return false;
    }
}
