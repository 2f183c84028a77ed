/*
 * Starts the simulated phone at the main menu, checks the menu's title, then presses keys through
 * to the help screen and checks its title, its first line and its length, reading the menu's
 * private fields through Phone.field.
 */
package com.garmefen.midp.goldrush;

import static com.garmefen.midp.goldrush.Phone.DOWN;
import static com.garmefen.midp.goldrush.Phone.SELECT;
import static com.garmefen.midp.goldrush.Phone.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** Job 12: the Russian edition, 001's game with this module's MainMenu. */
public class RussianEditionTest {
    private Phone phone;

    /**
     * Runs after each test, so the phone started by the test is shut down even when an assertion
     * fails.
     */
    @After
    public void quit() {
        phone.quit();
    }

    @Test
    public void russianMainMenuAndHelpReadFromTheHelpFolder() throws Exception {
        phone = Phone.startToMenu();
        MainMenu menu = phone.menu();
        assertEquals("- золотая лихорадка -", field(menu, "title"));

        // This exact key sequence leads to the help screen, so the checks below depend on the
        // menu's current order.
        phone.keys(DOWN, DOWN, SELECT, SELECT);
        assertEquals("- как играть -", field(menu, "title"));
        Vector<?> lines = (Vector<?>) field(menu, "currentHelp");
        assertTrue((String) lines.get(0), ((String) lines.get(0)).startsWith("Вы золотоискатель"));
        // Help must hold more lines than fit on one page, so it spans at least two pages.
        assertTrue(lines.size() > (Integer) field(menu, "linesPerPage"));
    }
}
