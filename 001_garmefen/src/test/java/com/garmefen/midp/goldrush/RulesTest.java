/*
 * Checks single game rules on tiny test maps (levels 11 to 19), each started directly rather than
 * through the menu. Each test waits on player, cart or status-bar state, then reads tiles:
 * dynamite blasts, flooding, pick-up caps, rock carts, tunnel connections and left-border cases.
 * The last test builds its own field and displays instead of a level. It compares a FieldDisplay
 * scrolled two blocks at once, pixel by pixel, with one painted whole at the new offset.
 */
package com.garmefen.midp.goldrush;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.garmefen.midp.bigblocks.BlockField;
import com.garmefen.midp.bigblocks.FieldDisplay;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules job 7 rests on, each on a small map of its own (test levels l11-l19). */
public class RulesTest implements GoldRushConstants {
    private Phone phone;

    @Before
    public void start() throws Exception {
        phone = Phone.startToMenu();
    }

    @After
    public void quit() {
        phone.quit();
    }

    @Test
    public void dynamiteBlastChangesWhatItReachesAndKillsThePlayer() {
        phone.startLevel(11);
        // Key 7 uses the map's stick; the count reaching 0 shows it was placed before the blast.
        phone.play("7");
        phone.waitFor(() -> phone.statusBar().dynamite == 0);
        phone.waitFor(() -> phone.player().image == MAN_DEAD_EXPL);
        assertEquals(Player.PLAYER_EXPLODED, phone.player().state);

        // two blocks straight out from the stick at (3, 3)
        assertEquals(ROCK2, phone.tile(3, 1));
        assertEquals(GOLD1, phone.tile(1, 3));
        assertEquals(BUSH_2, phone.tile(5, 3));
        assertEquals(BUSH_1, phone.tile(3, 5));
        // diagonal
        assertEquals(GOLD1, phone.tile(2, 2));
        assertEquals(ROCK1, phone.tile(2, 4));
        assertEquals(TREES_1, phone.tile(4, 2));
        assertEquals(HARDROCK1, phone.tile(4, 4));
        // next to it, and the stick's own block
        assertEquals(BG_EXPL, phone.tile(3, 2));
        assertEquals(BG_EXPL, phone.tile(2, 3));
        assertEquals(BG_EXPL, phone.tile(4, 3));
        assertEquals(BG_EXPL, phone.tile(3, 4));
        assertEquals(BG_EXPL, phone.tile(3, 3));
    }

    @Test
    public void waterSpreadsDrownsThePlayerAndSinksBack() {
        phone.startLevel(13);
        // The map floods on its own. The player drowning is the first sign, and then (3, 1) must
        // hold a water frame between WATER1_1 and WATER4_2.
        phone.waitFor(() -> phone.player().state == Player.PLAYER_DROWNED);
        int flooded = phone.tile(3, 1);
        assertTrue(flooded >= WATER1_1 && flooded <= WATER4_2);

        phone.waitFor(() -> phone.player().image == MAN_DEAD_DROWNED);
        // Once the drowned image shows, the water sinks back until the row reads NONE again.
        phone.waitFor(() -> phone.tile(4, 1) == NONE);
        assertEquals(NONE, phone.tile(2, 1));
        assertEquals(NONE, phone.tile(5, 1));
        assertEquals(NONE, phone.tile(9, 1));
    }

    @Test
    public void pickUpsStopAtThirtyPicksAndThreeSticks() {
        phone.startLevel(14);
        // Five steps right cross pick and dynamite blocks. Picks stop at 30 and sticks at 3, so
        // the blocks taken become background while those beyond the caps stay on the map.
        phone.play("66666");
        phone.waitFor(() -> phone.player().loc.x == 6);
        assertEquals(30, phone.statusBar().hack);
        assertEquals(3, phone.statusBar().dynamite);
        assertEquals(BG1, phone.tile(2, 1));
        assertEquals(PICK, phone.tile(3, 1));
        assertEquals(BG2, phone.tile(4, 1));
        assertEquals(DYNAMITE0, phone.tile(5, 1));
    }

    @Test
    public void rockCartIsPushedAlongItsTrackOnly() {
        phone.startLevel(15);
        phone.play("6666");
        // The cart ends on the track's last block at column 5, and the two track blocks it crossed
        // go back to plain TRACK_EW.
        phone.waitFor(() -> phone.cart().state == Cart.CART_INVALID && phone.tile(5, 1) == TRACK_ROCK_EW);
        assertEquals(TRACK_EW, phone.tile(3, 1));
        assertEquals(TRACK_EW, phone.tile(4, 1));
        // beyond the track it does not move, nor does the player
        assertEquals(4, phone.player().loc.x);
    }

    @Test
    public void tunnelConnectionCarriesTheCartBothWaysAndTheFieldScrolls() {
        phone.startLevel(16);
        phone.play("66");
        // Riding east comes out at column 12, row 3, through the tunnel, with the view scrolled
        // four blocks right. Riding west later returns the cart to (2, 1) and the view to 0.
        phone.waitFor(() -> phone.cart().loc.x == 12 && phone.cart().state == Cart.CART_REST);
        assertEquals(3, phone.cart().loc.y);
        assertEquals(Player.PLAYER_CART, phone.player().state);
        assertEquals(4, phone.field().blockDim.x);

        phone.play("4");
        phone.waitFor(() -> phone.cart().loc.y == 1 && phone.cart().state == Cart.CART_REST);
        assertEquals(2, phone.cart().loc.x);
        assertEquals(0, phone.field().blockDim.x);
    }

    @Test
    public void dynamiteIsNeitherPlacedNorBlownAcrossTheLeftEdge() {
        phone.startLevel(17);
        // at the left edge, facing it: no stick lands at the end of the row above
        phone.play("476");
        phone.waitFor(() -> phone.player().loc.x == 1);
        assertEquals(2, phone.statusBar().dynamite);
        assertEquals(NONE, phone.tile(4, 0));

        // a stick at the left edge blasts nothing at the right edge
        phone.play("8647");
        phone.waitFor(() -> phone.player().image == MAN_DEAD_EXPL);
        // A blast at column 0 clears only its own side. A left step taken on the row-by-row index
        // alone would land at the end of the row above.
        assertEquals(BG_EXPL, phone.tile(0, 2));
        assertEquals(ROCK1, phone.tile(4, 1));
        assertEquals(NONE, phone.tile(4, 0));
    }

    @Test
    public void waterDoesNotSpreadAcrossTheLeftEdge() {
        phone.startLevel(18);
        // Water reaches (1, 1) but must not appear at (4, 0) in the row above, and the player must
        // not drown.
        phone.waitFor(() -> phone.tile(1, 1) >= WATER1_1 && phone.tile(1, 1) <= WATER4_2);
        assertNotEquals(Player.PLAYER_DROWNED, phone.player().state);
        assertEquals(NONE, phone.tile(4, 0));
    }

    @Test
    public void climbingOutOfACartAtTheLeftEdgeStaysOnTheField() {
        phone.startLevel(19);
        phone.play("2");
        phone.waitFor(() -> phone.player().state == Player.PLAYER_CART);
        phone.play("46");
        phone.waitFor(() -> phone.player().loc.x == 1);
        assertEquals(1, phone.player().loc.y);
        // After trying left and then right from the cart, the player stands at (1, 1) and the cart
        // stays on the crossing at (0, 1).
        assertEquals(TRACK_CROSS_CART_NS, phone.tile(0, 1));
    }

    @Test
    public void scrollingTwoBlocksAtOnceShowsWhatAFullPaintShows() {
        // Seven solid-colour 16 x 16 images, so any misplaced block changes pixels.
        Image[] images = new Image[7];
        for (int i = 0; i < images.length; i++) {
            images[i] = Image.createImage(16, 16);
            Graphics g = images[i].getGraphics();
            g.setColor(i * 0x203040);
            g.fillRect(0, 0, 16, 16);
        }
        byte[] blocks = new byte[8 * 6];
        // i * 3 % 7 gives neighbouring blocks different images: 0, 3, 6, 2, 5, 1, 4, then 0 again.
        for (int i = 0; i < blocks.length; i++)
            blocks[i] = (byte) (i * 3 % images.length);
        BlockField field = new BlockField(blocks, 8, 6, 16, 16);

        FieldDisplay scrolled = display(images, field, 0, 0);
        // Scrolling two columns at once must give what a display set at column 2 paints from
        // scratch; the same then holds for two rows.
        scrolled.scrollX(2);
        scrolled.paint();
        assertArrayEquals(pixels(display(images, field, 2, 0)), pixels(scrolled));
        scrolled.scrollY(2);
        scrolled.paint();
        assertArrayEquals(pixels(display(images, field, 2, 2)), pixels(scrolled));
    }

    /** A display of 4 x 3 blocks showing the field from column x, row y, painted whole. */
    private static FieldDisplay display(Image[] images, BlockField field, int x, int y) {
        Image screen = Image.createImage(4 * 16, 3 * 16);
        FieldDisplay display = new FieldDisplay(images);
        // The view is 4 x 3 blocks at the image's origin; blockDim x and y choose the top-left
        // block shown before the full paint.
        display.init(field, 0, 0, 4, 3, screen, screen.getGraphics());
        display.blockDim.x = x;
        display.blockDim.y = y;
        display.paint();
        return display;
    }

    private static int[] pixels(FieldDisplay display) {
        // Reads the whole off-screen image, one row of width pixels after another, for an exact
        // comparison.
        int[] rgb = new int[display.displayDim.width * display.displayDim.height];
        display.offImg.getRGB(rgb, 0, display.displayDim.width, 0, 0,
                display.displayDim.width, display.displayDim.height);
        return rgb;
    }
}
