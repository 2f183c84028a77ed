/*
 * Shows one image, centred at the top on a solid background, and hands control back to the midlet
 * through notifyScreenExit. With a positive delay, a timer thread exits by itself; a key press or
 * command exits at once. Clearing thread cancels any pending timer.
 */
package com.garmefen.midp.goldrush;

import com.garmefen.midp.shared.GameCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageScreen extends GameCanvas implements Runnable {
    private Thread thread;
    private Image image;
    private int color;
    private long delay;
    private GoldRushMidlet midlet;
    private GameCanvas returnScreen;

    public ImageScreen(int color, Canvas canvas, GoldRushMidlet midlet) {
        super(canvas);
        this.color = color;
        this.midlet = midlet;
    }

    public void init(GameCanvas returnScreen, Image image, long delay) {
        this.returnScreen = returnScreen;
        this.image = image;
        this.delay = delay;
        if(delay > 0L) {
            thread = new Thread(this);
            thread.start();
        }
    }
    
    public void setImage(Image image) {
        this.image = image;
        repaint();
    }

    public void run() {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException ix) {}
        // Only the thread from the latest init may exit, so a timer that was cancelled by a key or
        // replaced by a later init does nothing.
        if(thread == Thread.currentThread())
            midlet.notifyScreenExit(returnScreen);
    }

    public void commandAction(Command c, Displayable d) {
        thread = null;
        midlet.notifyScreenExit(returnScreen);
    }

    public void keyPressed(int keyCode) {
        switch(key2game(keyCode)) {
            // Only FIRE and GAME_C leave the screen; other keys are ignored.
            case Canvas.FIRE:
            case Canvas.GAME_C:
                thread = null;
                midlet.notifyScreenExit(returnScreen);
        }
    }

    public void paint(Graphics g) {
        // Nothing, not even the background, is painted until an image is set.
        if(image == null) return;
        g.setColor(color);
        int width = getWidth();
        g.fillRect(0, 0, width, getHeight());
        if(image != null) {
            g.drawImage(image, width >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
