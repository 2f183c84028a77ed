/*
 * Checks start-up on the plain MIDP canvas: the splash image shows while images load, then the
 * main menu replaces it and gets a Back command wired to the menu. A second test presses Select
 * during the splash. It checks that the MIDlet ends at once and that the loader thread finishes
 * without creating a record handler or a menu.
 */
package com.garmefen.midp.goldrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garmefen.midp.shared.DefaultCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** Jobs 1 and 13: the splash, then the main menu, on a phone without the Nokia UI API. */
public class StartTest {
    private Phone phone;

    @After
    public void quit() {
        phone.quit();
    }

    @Test
    public void splashWhileImagesLoadThenMainMenu() throws Exception {
        // A 1500 ms delay holds the splash long enough to check it before the menu exists.
        phone = Phone.start(1500);
        ImageScreen splash = phone.imageScreen();
        phone.waitFor(() -> Phone.field(splash, "image") != null);
        assertSame(splash, phone.screen());
        assertNull(phone.menu());

        phone.waitFor(() -> phone.menu() != null && phone.menu().isVisible());
        assertSame(phone.menu(), phone.screen());
        assertFalse(splash.isVisible());
        assertEquals("- GoldRush -", Phone.field(phone.menu(), "title"));
        // The splash had shown the first menu image.
        assertSame(phone.midlet.menuImg[0], Phone.field(splash, "image"));
        // The check waits for statusImg before asserting that every image in the three arrays is
        // loaded.
        phone.waitFor(() -> phone.midlet.statusImg != null);
        for (Image[] images : new Image[][] {phone.midlet.menuImg, phone.midlet.gameImg, phone.midlet.statusImg})
            for (Image image : images)
                assertTrue(image != null);

        // elsewhere than on a Nokia phone: the MIDP canvas with a Back command
        assertTrue(phone.canvas() instanceof DefaultCanvas);
        // The command may appear only after the menu does, so its count is polled until it reaches
        // one.
        phone.waitFor(() -> ((Vector<?>) Phone.call(phone.canvas(), "getCommands")).size() == 1);
        Vector<?> commands = (Vector<?>) Phone.call(phone.canvas(), "getCommands");
        assertEquals(Command.BACK, ((Command) commands.get(0)).getCommandType());
        assertSame(phone.menu(), Phone.field(phone.canvas(), "listener"));
    }

    @Test
    public void selectOnTheSplashEndsTheMidletAndTheLoaderOpensNoRecordStore() throws Exception {
        phone = Phone.start(2000);
        ImageScreen splash = phone.imageScreen();
        phone.waitFor(() -> Phone.field(splash, "image") != null);
        // The thread is taken before Select so that its end can still be awaited once the MIDlet
        // is gone.
        Thread loader = (Thread) Phone.field(phone.midlet, "thread");
        phone.keys(Phone.SELECT);
        assertFalse(phone.running());

        loader.join(10000);
        assertFalse(loader.isAlive());
        assertNull(Phone.field(phone.midlet, "recordHandler"));
        assertNull(phone.menu());
    }
}
