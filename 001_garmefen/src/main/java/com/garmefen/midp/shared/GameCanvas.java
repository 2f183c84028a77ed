/*
 * Base for game screens: it holds the platform Canvas chosen by createCanvas and turns device keys
 * into game actions. The platform canvas forwards painting and input to this object. paintCanvas
 * and repaint do nothing unless visible is true, so setVisible(true) both enables drawing and
 * requests a redraw. Subclasses supply paint and override the empty input and command handlers as
 * needed.
 */
package com.garmefen.midp.shared;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Multi platform GameCanvas. createCanvas returns a NokiaCanvas (a Nokia FullCanvas)
 * if the Nokia UI and sound classes are available.
 * Otherwise (on other platforms) it will return a DefaultCanvas - a thin configurable wrapper around MIDP canvas
 */
public abstract class GameCanvas implements CommandListener {
    private Canvas canvas;
    boolean visible;

    public GameCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Looks up the Nokia UI and sound classes by name. If any lookup or the reflective
     * instantiation throws, a DefaultCanvas is returned instead.
     */
    public static Canvas createCanvas() {
        try {
            Class.forName("com.nokia.mid.ui.DirectGraphics");
            Class.forName("com.nokia.mid.ui.DeviceControl");
            Class.forName("com.nokia.mid.ui.DirectUtils");
            Class.forName("com.nokia.mid.ui.FullCanvas");
            Class.forName("com.nokia.mid.sound.SoundListener");
            Class.forName("com.nokia.mid.sound.Sound");
            return (Canvas) Class.forName("com.garmefen.midp.shared.NokiaCanvas").newInstance();
        } catch (Exception e) {
            return new DefaultCanvas();
        }
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public String getKeyName(int keyCode) {
        // The argument is used as a game action: it is turned into the device key code for that
        // action, and that key's name is returned, so passing Canvas.FIRE names whichever key the
        // device maps to fire.
        return canvas.getKeyName(canvas.getKeyCode(keyCode));
    }



    public void keyRepeated(int keyCode) {
    }

    public void pointerPressed(int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }

    public void keyPressed(int keyCode) {
    }

    /**
     * Returns a game action when one applies, otherwise the key code itself. For example, KEY_NUM4
     * skips getGameAction and maps to LEFT, while KEY_NUM1 has no mapping and comes back as its
     * own code.
     */
    public int key2game(int keyCode) {
        // digits keep the keypad layout below, whatever game actions the device gives them
        int gameAction = keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 ? 0 : canvas.getGameAction(keyCode);
        switch (gameAction) {
            case Canvas.DOWN:
            case Canvas.LEFT:
            case Canvas.RIGHT:
            case Canvas.UP:
            case Canvas.FIRE:
            case Canvas.GAME_A:
            case Canvas.GAME_B:
            case Canvas.GAME_C:
            case Canvas.GAME_D:
                return gameAction;
        }
        // fall back to mapping the numeric keypad onto game actions
        switch (keyCode) {
            case Canvas.KEY_POUND:
                return Canvas.GAME_D;
            case Canvas.KEY_STAR:
                return Canvas.GAME_C;
            case Canvas.KEY_NUM2:
                return Canvas.UP;
            case Canvas.KEY_NUM4:
                return Canvas.LEFT;
            case Canvas.KEY_NUM5:
                return Canvas.FIRE;
            case Canvas.KEY_NUM6:
                return Canvas.RIGHT;
            case Canvas.KEY_NUM7:
                return Canvas.GAME_A;
            case Canvas.KEY_NUM8:
                return Canvas.DOWN;
            case Canvas.KEY_NUM9:
                return Canvas.GAME_B;
        }
        // Keys with neither a device game action nor a keypad mapping are returned unchanged.
        return keyCode;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // A redraw is requested only when the screen becomes visible; hiding it requests nothing.
        if (visible) repaint();
    }

    public void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Called from the platform canvas's paint; skips drawing while hidden, so the subclass paint
     * runs only for a visible screen.
     */
    void paintCanvas(Graphics g) {
        if (visible)
            paint(g);
    }

    public abstract void paint(Graphics g);

    public int getWidth() {
        return canvas.getWidth();
    }

    public int getHeight() {
        return canvas.getHeight();
    }

    /**
     * Ignored while hidden, so changes made before setVisible(true) are drawn by the repaint that
     * call issues.
     */
    public void repaint() {
        if (visible)
            canvas.repaint();
    }
}
