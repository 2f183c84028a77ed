/*
 * Drives a whole career through the emulated phone. It seeds the high-score table and the first
 * career, starts play from the menu, and for each level from MIN_LEVEL to MAX_LEVEL checks that
 * the map holds a player, an exit and enough gold before replaying the same keypad route. After
 * the last level it checks that the career's score was ranked into the table, that the career was
 * reset, and that the record store was updated.
 */
package com.garmefen.midp.goldrush;

import static com.garmefen.midp.goldrush.Phone.DOWN;
import static com.garmefen.midp.goldrush.Phone.SELECT;
import static com.garmefen.midp.goldrush.Phone.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garmefen.midp.bigblocks.BlockField;

import org.junit.After;
import org.junit.Test;

/**
 * Jobs 5, 7 and 10: the key sequence ends each of the ten levels in turn, and the
 * last one puts the career's total into the high scores.
 */
public class LevelsTest implements GoldRushConstants {
    private Phone phone;

    @After
    public void quit() {
        phone.quit();
    }

    @Test
    public void keySequenceEndsEveryLevelAndTheTenthPutsTheTotalIntoTheHighScores() throws Exception {
        phone = Phone.startToMenu();
        MainMenu menu = phone.menu();
        // The career's 150 ranks between 200 and 100, so the table should end as {300, 200, 150,
        // 100}, with 50 dropped.
        int[] best = {300, 200, 100, 50};
        for (int i = 0; i < best.length; i++)
            menu.scores[i] = new Score("No" + i, best[i]);
        Career jesse = menu.careers[0];
        jesse.score = 150;

        phone.keys(SELECT, DOWN, DOWN, DOWN, SELECT);
        for (int n = MIN_LEVEL; n <= MAX_LEVEL; n++) {
            phone.waitForLevel(n);
            assertEquals(n, jesse.level);
            BlockField map = ((Level) field(phone.game(), "level")).field;
            assertNotNull(map.getPosition(MAN_WALK_S1));
            assertNotNull(map.getPosition(EXIT_TUNNEL));
            // Gold on the map is 10 per GOLD1, 20 per GOLD2, 30 per GOLD3 and 10 per ROCK_GOLD.
            // For example, two GOLD1 and one GOLD3 give 50, and that sum must be at least the
            // level's limit.
            int gold = 10 * (map.count(GOLD1) + 2 * map.count(GOLD2) + 3 * map.count(GOLD3)
                    + map.count(ROCK_GOLD));
            assertTrue("level " + n, gold >= ((Level) field(phone.game(), "level")).limit);
            phone.play("46536463");
        }

        // after the end game screen
        phone.waitFor(() -> menu.isVisible());
        assertEquals("- High scores -", field(menu, "title"));
        int[] now = {300, 200, 150, 100};
        for (int i = 0; i < now.length; i++)
            assertEquals(now[i], menu.scores[i].score);
        // The table holds the very object the menu marks as the new entry.
        assertSame(menu.score, menu.scores[2]);
        assertEquals("Jesse", menu.scores[2].name);
        assertEquals(1, jesse.level);
        assertEquals(0, jesse.score);
        assertEquals(150, new RecordHandler("gr18").getScores()[2].score);
    }
}
