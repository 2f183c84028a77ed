/*
 * Stand-in for the Nokia UI API (not served by any registry): only what
 * GoldRush needs to find and use it. Not Nokia's code.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A canvas that covers the whole screen and shows no commands.
 */
public abstract class FullCanvas extends Canvas {
    /**
     * Commands can still be added here; Nokia's FullCanvas throws on addCommand.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
