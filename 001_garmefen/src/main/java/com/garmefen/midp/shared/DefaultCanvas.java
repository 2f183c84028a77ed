/*
 * Plain MIDP canvas that forwards paint, key presses, key repeats and pointer events unchanged to
 * the GameCanvas bound through set, and reports that it supports commands.
 */
package com.garmefen.midp.shared;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class DefaultCanvas extends Canvas implements CanvasInterface {
    private GameCanvas gameCanvas;

    /**
     * Must be called before the first paint or input event, because every handler below calls
     * straight into gameCanvas.
     */
    public void set(GameCanvas gameCanvas) {
        this.gameCanvas = gameCanvas;
    }

    public void paint(Graphics g) {
        gameCanvas.paintCanvas(g);
    }
    public boolean supportCommands() {
        return true;
    }

    public void keyPressed(int keyCode) {
        gameCanvas.keyPressed(keyCode);
    }

    public void pointerPressed(int x, int y) {
        gameCanvas.pointerPressed(x, y);
    }

    public void pointerDragged(int x, int y) {
        gameCanvas.pointerDragged(x, y);
    }

    public void keyRepeated(int keyCode) {
        gameCanvas.keyRepeated(keyCode);
    }
}
