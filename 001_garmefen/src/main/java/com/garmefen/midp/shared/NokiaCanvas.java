package com.garmefen.midp.shared;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Wrapper for Nokia FullCanvas.
 * This class is separated from GameCanvas so that it can be used for
 * error handling inside GameCanvas.createCanvas method.
 */

public final class NokiaCanvas extends FullCanvas implements CanvasInterface {
    private GameCanvas gameCanvas;

    public void set( GameCanvas gameCanvas ) {
        this.gameCanvas = gameCanvas;
    }
    public void paint( Graphics g ) {
        gameCanvas.paintCanvas(g);
    }
    // maps the Nokia navigation and soft key codes onto numeric keypad codes
    private static int mapKeyCode(int keyCode) {
        // Codes -1 to -7 become keypad digits, so key2game's digit table applies. For example, -1
        // gives KEY_NUM2 and then UP.
        switch (keyCode) {
            case -1: return Canvas.KEY_NUM2;
            case -2: return Canvas.KEY_NUM8;
            case -3: return Canvas.KEY_NUM4;
            case -4: return Canvas.KEY_NUM6;
            case -5: return Canvas.KEY_NUM5;
            case -6: return Canvas.KEY_NUM7;
            case -7: return Canvas.KEY_NUM9;
        }
        return keyCode;
    }
    public boolean supportCommands() {
        return false;
    }

    /**
     * Pressed and repeated keys are mapped the same way; pointer events pass through untouched.
     */
    public void keyPressed(int keyCode) {
        gameCanvas.keyPressed(mapKeyCode(keyCode));
    }

    public void pointerPressed(int x, int y) {
        gameCanvas.pointerPressed(x, y);
    }

    public void pointerDragged(int x, int y) {
        gameCanvas.pointerDragged(x, y);
    }

    public void keyRepeated(int keyCode) {
        gameCanvas.keyRepeated(mapKeyCode(keyCode));
    }
}
