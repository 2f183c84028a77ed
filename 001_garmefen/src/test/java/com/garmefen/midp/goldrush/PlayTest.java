/*
 * Plays real levels through the emulated keypad and touch screen, waiting on the game's fields
 * after each step because moves take time. It covers finishing level 1 into level 2 with the
 * career updated, restarting with 9, giving up with Back or star, and taps and drags on a test
 * level. Tile checks read the field display at block coordinates.
 */
package com.garmefen.midp.goldrush;

import static com.garmefen.midp.goldrush.Phone.DOWN;
import static com.garmefen.midp.goldrush.Phone.SELECT;
import static com.garmefen.midp.goldrush.Phone.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.garmefen.midp.bigblocks.FieldDisplay;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

import org.junit.After;
import org.junit.Test;

/** Jobs 7 to 9: playing a level, restarting it, leaving it, and touch. */
public class PlayTest implements GoldRushConstants {
    private Phone phone;

    @After
    public void quit() {
        phone.quit();
    }

    @Test
    public void playLevelOneFromTheMenuIntoTheExitThenTheNextLevelLoads() throws Exception {
        // A 1000 ms image delay keeps the loading image up long enough to be checked before level
        // 1 appears.
        phone = Phone.startToMenu(1000);
        Career jesse = phone.menu().careers[0];
        phone.keys(SELECT, DOWN, DOWN, DOWN, SELECT);
        assertSame(phone.imageScreen(), phone.screen());
        assertSame(phone.midlet.menuImg[MENU_LOADING], field(phone.imageScreen(), "image"));
        phone.waitForLevel(1);

        // left, then hack the nugget there
        phone.play("45");
        // Hacking one nugget gives 10 points and turns its block into background, while the exit
        // at (9, 4) stays shut.
        phone.waitFor(() -> phone.statusBar().score == 10);
        assertEquals(BG3, phone.tile(2, 2));
        assertEquals(EXIT_TUNNEL, phone.tile(9, 4));

        // the second nugget reaches the limit: the exit opens
        phone.play("665");
        // Twenty points opens the exit tile into a tunnel, and each hack uses one pick, so the
        // count goes from ten down to eight.
        phone.waitFor(() -> phone.statusBar().score == 20);
        assertEquals(TUNNEL_E, phone.tile(9, 4));
        assertEquals(8, phone.statusBar().hack);

        // down and along to the cart, into it, and ride it east
        phone.play("84448");
        phone.waitFor(() -> phone.player().state == Player.PLAYER_CART);
        phone.play("6");
        phone.waitForImage(phone.midlet.menuImg[MENU_END_LEVEL]);
        // The career moves on to level 2 and takes the level's 20 points before the next map
        // loads.
        assertEquals(2, jesse.level);
        assertEquals(20, jesse.score);
        phone.waitForLevel(2);
    }

    @Test
    public void nineRestartsTheLevel() throws Exception {
        phone = Phone.startToMenu();
        phone.startLevel(1);
        phone.play("45");
        phone.waitFor(() -> phone.statusBar().score == 10);

        phone.play("9");
        // The restart shows when the hacked nugget is back; score, picks and the player's column
        // return to the level's start.
        phone.waitFor(() -> phone.tile(2, 2) == GOLD1);
        assertEquals(0, phone.statusBar().score);
        assertEquals(10, phone.statusBar().hack);
        assertEquals(4, phone.player().loc.x);
        assertEquals(1, ((Level) field(phone.game(), "level")).id);
    }

    @Test
    public void backOrStarGivesUpTheLevel() throws Exception {
        phone = Phone.startToMenu(1000);
        phone.startLevel(1);
        CommandListener listener = (CommandListener) field(phone.canvas(), "listener");
        // Back gives up the level: the failed image shows, then the menu, and the career stays on
        // level 1.
        listener.commandAction(new Command("Back", Command.BACK, 1), phone.canvas());
        phone.waitForImage(phone.midlet.menuImg[MENU_FAILED]);
        phone.waitFor(() -> phone.menu().isVisible());
        assertEquals(1, phone.menu().careers[0].level);

        phone.startLevel(1);
        phone.play("*");
        phone.waitForImage(phone.midlet.menuImg[MENU_FAILED]);
        phone.waitFor(() -> phone.menu().isVisible());
    }

    @Test
    public void tapsAndDragsWalkHackAndPlaceDynamite() throws Exception {
        phone = Phone.startToMenu();
        phone.startLevel(12);
        FieldDisplay field = phone.field();
        int left = field.displayDim.x;
        // bar is a y ten pixels below the field, where the later taps on the status bar land.
        int bar = field.displayDim.y + field.displayDim.height + 10;

        // a tap right of the player on the field
        phone.game().pointerPressed(left + 3 * 16 + 8, 16 + 8);
        phone.waitFor(() -> phone.player().loc.x == 3 && phone.player().state == Player.PLAYER_REST);

        // the pick bar hacks the nugget ahead, the dynamite places a stick there
        phone.game().pointerPressed(left + 130, bar);
        phone.waitFor(() -> phone.statusBar().score == 10);
        phone.waitFor(() -> phone.player().state == Player.PLAYER_REST);
        phone.game().pointerPressed(left + 80, bar);
        phone.waitFor(() -> phone.statusBar().dynamite == 0);

        // a drag to the left of the player
        phone.game().pointerDragged(left + 16 + 8, 16 + 8);
        phone.waitFor(() -> phone.player().loc.x == 2);
    }
}
