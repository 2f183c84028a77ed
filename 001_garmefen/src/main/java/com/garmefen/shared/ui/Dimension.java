package com.garmefen.shared.ui;

/**
 * A rectangle: position and size.
 */
public final class Dimension {
    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * The constructor goes through set, so both assign the same four fields.
     */
    public Dimension(int x, int y, int width, int height) {
        set(x, y, width, height);
    }

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns true if the given dimension has the same bounds.
     */
    public boolean match(Dimension d) {
        // Compares all four fields; a null d throws NullPointerException.
        return x == d.x && y == d.y && width == d.width && height == d.height;
    }
}
