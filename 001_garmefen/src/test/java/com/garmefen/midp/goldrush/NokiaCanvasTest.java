/*
 * Starts the game where the Nokia UI canvas is used and checks that it runs full screen with no
 * commands and no command listener. It then swaps in a recording GameCanvas to see how raw key
 * codes reach the screen. Soft-key and navigation codes arrive as keypad digits, while keypad
 * codes pass through unchanged.
 */
package com.garmefen.midp.goldrush;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garmefen.midp.shared.CanvasInterface;
import com.garmefen.midp.shared.GameCanvas;
import com.garmefen.midp.shared.NokiaCanvas;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Test;

/**
 * Job 13 on a phone with the Nokia UI API: run with the stand-in from stubs/ on
 * the class path (a surefire execution of its own).
 */
public class NokiaCanvasTest {
    private Phone phone;

    @After
    public void quit() {
        phone.quit();
    }

    @Test
    public void fullScreenNokiaCanvasMapsSoftAndNavigationKeysOntoTheKeypad() throws Exception {
        phone = Phone.startToMenu();
        Canvas canvas = phone.canvas();
        assertTrue(canvas instanceof NokiaCanvas);
        assertEquals(Boolean.TRUE, Phone.field(canvas, "fullScreenMode"));
        // no Back command, and no command listener
        assertEquals(0, ((Vector<?>) Phone.call(canvas, "getCommands")).size());
        assertNull(Phone.field(canvas, "listener"));

        final List<Integer> got = new ArrayList<Integer>();
        ((CanvasInterface) canvas).set(new GameCanvas(canvas) {
            public void keyPressed(int keyCode) {
                got.add(keyCode);
            }

            public void paint(Graphics g) {
            }
        });
        // The seven negative codes should map in order to 2, 8, 4, 6, 5, 7 and 9, while star and 3
        // arrive as they are.
        phone.keys(-1, -2, -3, -4, -5, -6, -7, Canvas.KEY_STAR, Canvas.KEY_NUM3);
        assertArrayEquals(new Integer[] {Canvas.KEY_NUM2, Canvas.KEY_NUM8, Canvas.KEY_NUM4,
                Canvas.KEY_NUM6, Canvas.KEY_NUM5, Canvas.KEY_NUM7, Canvas.KEY_NUM9,
                Canvas.KEY_STAR, Canvas.KEY_NUM3}, got.toArray());
    }
}
