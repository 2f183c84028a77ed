/*
 * Checks the main menu by pressing keys on a freshly started phone and reading the menu's private
 * fields by reflection. It covers the help pages and their scrolling, picking and clearing a
 * career, renaming it, the high-score list, and the two ways out. Each test starts at the main
 * menu and quits the MIDlet afterwards. The career tests read the "gr18" store back through a new
 * RecordHandler to see what was really saved.
 */
package com.garmefen.midp.goldrush;

import static com.garmefen.midp.goldrush.Phone.DOWN;
import static com.garmefen.midp.goldrush.Phone.LEFT;
import static com.garmefen.midp.goldrush.Phone.RIGHT;
import static com.garmefen.midp.goldrush.Phone.SELECT;
import static com.garmefen.midp.goldrush.Phone.UP;
import static com.garmefen.midp.goldrush.Phone.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 2 to 6 and 11: every item of the main menu, and what the menus save. */
public class MenuTest {
    private Phone phone;
    private MainMenu menu;

    @Before
    public void start() throws Exception {
        phone = Phone.startToMenu();
        menu = phone.menu();
    }

    @After
    public void quit() {
        phone.quit();
    }

    /**
     * Reads the colour of the one pixel at (20, 20), which is enough to tell which image was
     * painted over the screen.
     */
    private int pixel(Image image) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 20, 20, 1, 1);
        return rgb[0];
    }

    @Test
    public void helpPagesAreWrappedFromTheHelpTextsAndScroll() {
        phone.keys(DOWN, DOWN, SELECT, SELECT);
        assertEquals("- How to play -", field(menu, "title"));
        Vector<?> lines = (Vector<?>) field(menu, "helpLines");
        assertTrue(((String) lines.get(0)).startsWith("You are a gold digger"));
        int visible = (Integer) field(menu, "helpLinesVisible");
        // There are more lines than fit on a page, so the scroll checks below have room to move.
        assertTrue(lines.size() > visible);
        // Each wrapped line, trimmed of surrounding blanks, must fit within 128 pixels of the text
        // font.
        for (Object line : lines)
            assertTrue(MainMenu.TEXTFONT.stringWidth(((String) line).trim()) <= 128);

        // scrolls a line a key, up to the last page and back
        phone.keys(DOWN, DOWN);
        // selected is the first line shown; two DOWN presses move it from 0 to 2.
        assertEquals(2, field(menu, "selected"));
        // Pressing DOWN more times than there are lines must stop at the last full page, which
        // starts at size minus visible.
        for (int i = 0; i < lines.size(); i++)
            phone.keys(DOWN);
        assertEquals(lines.size() - visible, field(menu, "selected"));
        phone.keys(UP);
        assertEquals(lines.size() - visible - 1, field(menu, "selected"));

        phone.keys(SELECT, DOWN, SELECT);
        assertEquals("- Controls -", field(menu, "title"));
        assertEquals("2 or up: walk up", ((Vector<?>) field(menu, "helpLines")).get(0));
        phone.keys(SELECT, DOWN, DOWN, SELECT);
        assertEquals("- Tips/tricks -", field(menu, "title"));

        // Credits draws img/menu/i3 over the screen
        phone.keys(SELECT, DOWN, DOWN, DOWN, SELECT);
        // The menu paints onto an off-screen image of this size so that its pixels can be read
        // back.
        Image screen = Image.createImage(176, 208);
        menu.paint(screen.getGraphics());
        assertEquals(pixel(phone.midlet.menuImg[3]), pixel(screen));

        phone.keys(SELECT);
        assertEquals("- Help -", field(menu, "title"));
        phone.keys(DOWN, DOWN, DOWN, DOWN, SELECT);
        assertEquals("- GoldRush -", field(menu, "title"));
    }

    @Test
    public void chooseACareerAndClearItOnlyWhenConfirmed() {
        phone.keys(SELECT, DOWN, SELECT);
        assertEquals("- Select career -", field(menu, "title"));
        Career peet = menu.careers[1];
        assertEquals(peet, menu.getCurrent());

        // as if Peet had played three levels
        peet.level = 4;
        peet.score = 70;
        // Saving first puts 70 in the store, so the store can be compared after the cancelled
        // clear.
        phone.midlet.writeCareers(menu.careers);

        phone.keys(DOWN, DOWN, DOWN, SELECT);
        assertEquals("- Clear career -", field(menu, "title"));
        // DOWN then SELECT picks the second choice, which leaves both the career and the store
        // untouched.
        phone.keys(DOWN, SELECT);
        assertEquals("- Select career -", field(menu, "title"));
        assertEquals(4, peet.level);
        assertEquals(70, new RecordHandler("gr18").getCareers()[1].score);

        // This time the first choice confirms: level goes back to 1 and score to 0, both in memory
        // and in the store.
        phone.keys(DOWN, DOWN, DOWN, DOWN, SELECT, SELECT);
        assertEquals("- Select career -", field(menu, "title"));
        assertEquals(1, peet.level);
        assertEquals(0, peet.score);
        Career saved = new RecordHandler("gr18").getCareers()[1];
        assertEquals(1, saved.level);
        assertEquals(0, saved.score);
    }

    @Test
    public void changeNameLetterByLetterAndSaveItOnlyWithOk() {
        phone.keys(SELECT, DOWN, DOWN, DOWN, DOWN, DOWN, SELECT);
        assertEquals("- Change name -", field(menu, "title"));
        // Leaving this way does not save, so the name stays Jesse.
        phone.keys(RIGHT, DOWN, DOWN, DOWN, SELECT);
        assertEquals("- Select career -", field(menu, "title"));
        assertEquals("Jesse", menu.careers[0].name);

        phone.keys(DOWN, DOWN, DOWN, DOWN, DOWN, SELECT);
        // Clear letter back to the first, then J-1, next letter A-1 (wraps), next letter A+1
        phone.keys(DOWN, SELECT, SELECT, SELECT, SELECT, SELECT);
        phone.keys(LEFT, UP, SELECT, LEFT, SELECT, RIGHT, DOWN, DOWN, SELECT);
        assertEquals("- Select career -", field(menu, "title"));
        assertEquals("Izb", menu.careers[0].name);
        assertEquals("Izb", new RecordHandler("gr18").getCareers()[0].name);
    }

    @Test
    public void highScoresListFourEntriesAndBackReturns() {
        phone.keys(DOWN, SELECT);
        assertEquals("- High scores -", field(menu, "title"));
        // An empty store yields NR_SCORES placeholder rows, each named "..." with 0 points.
        assertEquals(RecordHandler.NR_SCORES, menu.scores.length);
        for (Score score : menu.scores) {
            assertEquals("...", score.name);
            assertEquals(0, score.score);
        }
        // an empty store also gets the three careers
        String[] names = {"Jesse", "Peet", "Billy"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], menu.careers[i].name);
            assertEquals(1, menu.careers[i].level);
        }
        phone.keys(SELECT);
        assertEquals("- GoldRush -", field(menu, "title"));
    }

    @Test
    public void quitEndsTheMidlet() {
        phone.keys(DOWN, DOWN, DOWN, SELECT);
        assertEnded();
    }

    @Test
    public void backEndsTheMidlet() {
        // as MicroEmulator hands the Back command to the canvas's listener
        CommandListener listener = (CommandListener) field(phone.canvas(), "listener");
        listener.commandAction(new Command("Back", Command.BACK, 1), phone.canvas());
        assertEnded();
    }

    /**
     * Ended means the emulator no longer reports this MIDlet as current and the handler's
     * recordStore field is null.
     */
    private void assertEnded() {
        assertFalse(phone.running());
        assertNull(field(field(phone.midlet, "recordHandler"), "recordStore"));
    }
}
