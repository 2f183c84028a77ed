package com.garmefen.midp.goldrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules job 7 rests on, each on a small map of its own (test levels l11-l16). */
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
        phone.waitFor(() -> phone.player().state == Player.PLAYER_DROWNED);
        int flooded = phone.tile(3, 1);
        assertTrue(flooded >= WATER1_1 && flooded <= WATER4_2);

        phone.waitFor(() -> phone.player().image == MAN_DEAD_DROWNED);
        phone.waitFor(() -> phone.tile(4, 1) == NONE);
        assertEquals(NONE, phone.tile(2, 1));
        assertEquals(NONE, phone.tile(5, 1));
        assertEquals(NONE, phone.tile(9, 1));
    }

    @Test
    public void pickUpsStopAtThirtyPicksAndThreeSticks() {
        phone.startLevel(14);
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
        phone.waitFor(() -> phone.cart().loc.x == 12 && phone.cart().state == Cart.CART_REST);
        assertEquals(3, phone.cart().loc.y);
        assertEquals(Player.PLAYER_CART, phone.player().state);
        assertEquals(4, phone.field().blockDim.x);

        phone.play("4");
        phone.waitFor(() -> phone.cart().loc.y == 1 && phone.cart().state == Cart.CART_REST);
        assertEquals(2, phone.cart().loc.x);
        assertEquals(0, phone.field().blockDim.x);
    }
}
