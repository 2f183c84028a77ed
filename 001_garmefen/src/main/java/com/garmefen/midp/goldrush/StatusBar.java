/*
 * Keeps the hack charge, dynamite count, score and a gold figure, and paints them into a bar
 * region using an image array indexed by constants. Every counter change sets invalid so the
 * caller knows a repaint is due, and paint clears it. Numbers are split ahead of time into up to
 * three digit image indices. The tiled background is built once and reused until init receives
 * bounds that do not match. insideDynamite and insideHack hit-test points against the same fixed
 * offsets that paint uses.
 */
package com.garmefen.midp.goldrush;

import com.garmefen.shared.ui.Dimension;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws and handles the status bar, which display the hack, dynamite, gold,
 * score, with their appropriate icons
 */
public final class StatusBar implements GoldRushConstants {
    public static final int BAR_HEIGHT = 32;

    public static final int SCORE_GOLD = 10;

    public int dynamite;

    public int hack;

    public int score;

    public boolean invalid;

    // Cached values
    private int[] goldDigits = new int[3];

    private int[] scoreDigits = new int[3];

    private Dimension bounds;

    private Image background;

    private Image[] images;

    public StatusBar(Image[] images) {
        this.images = images;
    }

    public void init(int hack, int dynamite, int gold, Dimension bounds) {
        // The caps of 30 and 3 are the limits addPick and addDynamite keep and that paint assumes:
        // three dynamite icons and a 60-pixel meter at 2 pixels per hack point.
        this.hack = Math.min(30, hack);
        this.dynamite = Math.min(3, dynamite);
        // Clearing background makes the next paint rebuild it for the new bounds.
        if (this.bounds == null || !this.bounds.match(bounds)) {
            this.bounds = bounds;
            background = null;
        }
        invalid = true;
        // Init score digits
        score = 0;
        setDigits(goldDigits, gold);
        setDigits(scoreDigits, 0);
    }

    public void notifyDynamite() {
        dynamite--;
        invalid = true;
    }

    public void notifyHack() {
        hack--;
        invalid = true;
    }

    public void addScore() {
        // Each call adds SCORE_GOLD, so the third gold collected shows 30.
        score += SCORE_GOLD;
        setDigits(scoreDigits, score);
        invalid = true;
    }

    boolean insideHack(int x, int y) {
        // The range +107 to +167 is where paint places the 60-pixel hack meter: 62 after the
        // digits, then two 13-pixel dynamite steps to 88, then 19 more.
        if (x >= bounds.x + 107 && x <= bounds.x + 167 && y >= bounds.y
                && y <= bounds.y + BAR_HEIGHT)
            return true;
        return false;
    }

    boolean insideDynamite(int x, int y) {
        // The range +62 to +101 spans the three dynamite icons, drawn at +62, +75 and +88, each 13
        // pixels apart.
        if (x >= bounds.x + 62 && x <= bounds.x + 101 && y >= bounds.y
                && y <= bounds.y + BAR_HEIGHT)
            return true;
        return false;
    }

    private static void setDigits(int[] digits, int n) {
        // For 57 the result is 7, then 5, with -1 in the first slot; 0 gives a single zero digit
        // with both upper slots -1. The -1 entries are blanks that drawDigits skips.
        digits[2] = (n % 10) + STATUS_NUM;
        n /= 10;
        digits[1] = (n > 0 ? (n % 10) + STATUS_NUM : -1);
        digits[0] = (n >= 10 ? (n / 10) + STATUS_NUM : -1);
    }

    public boolean addPick() {
        if (hack == 30)
            return false;
        invalid = true;
        // Tops up by at most 10 and never past 30, so at 25 it adds 5; a false return means
        // nothing changed.
        hack += Math.min(10, 30 - hack);
        return true;
    }

    public boolean addDynamite() {
        if (dynamite == 3)
            return false;
        invalid = true;
        dynamite++;
        return true;
    }

    public void paint(Graphics g) {
        int w, x, y;
        // Cache Background
        if (background == null) {
            background = Image.createImage(bounds.width, bounds.height);
            Graphics bg = background.getGraphics();
            // Tiles STATUS_BAR left to right until the whole width is covered; the last tile may
            // run past the edge of the image.
            for (w = 0, x = images[STATUS_BAR].getWidth(); w < bounds.width; w += x)
                bg.drawImage(images[STATUS_BAR], w , 0,
                        Graphics.TOP | Graphics.LEFT);

            // The icons are right-anchored at 28 and 56, the same x values the digits below use,
            // so each number is right-aligned under its icon.
            bg.drawImage(images[STATUS_GOLD], 28, 2, Graphics.TOP | Graphics.RIGHT);
            bg.drawImage(images[STATUS_LIMIT], 56, 2, Graphics.TOP | Graphics.RIGHT);
        }

        x = bounds.x;
        y = bounds.y;
        g.drawImage(background, x, y, Graphics.TOP | Graphics.LEFT);
        x += 28;
        y += 8 * 2;
        drawDigits(g, scoreDigits, x, y, Graphics.TOP | Graphics.RIGHT);
        x += 28;
        drawDigits(g, goldDigits, x, y, Graphics.TOP | Graphics.RIGHT);
        x += 6;
        y = bounds.y + 8;

        // Dynamite
        for (int i = 1; i <= 3; i++) {
            if (dynamite >= i)
                g.drawImage(images[STATUS_DYNAMITE], x, y, Graphics.TOP | Graphics.LEFT);
            if (i < 3)
                x += 13;
        }
        x += 19;

        // Outline
        g.setColor(0x262222);
        // A dark frame one pixel wider than the meter on each side.
        g.fillRect(x - 1, y - 1, 62, 15);

        // Bar
        w = hack;
        // The clip is twice the hack count wide, so 15 points reveal 30 of the meter's 60 pixels;
        // the clip stays set on g after paint returns.
        g.setClip(x, y, w + w, 13);

        // Print bar
        g.drawImage(images[STATUS_METER], x, y, Graphics.TOP | Graphics.LEFT);

        invalid = false;
    }

    private void drawDigits(Graphics g, int[] digits, int x, int y, int anchor) {
        // Digits are drawn from the last slot leftward, 7 pixels apart; blank slots still step
        // left so that columns stay aligned.
        for (int i = digits.length; i > 0;) {
            --i;
            if (digits[i] == -1) {
                x -= 7;
                continue;
            }

            g.drawImage(images[digits[i]], x, y, anchor);
            x -= 7;
        }
    }
}
