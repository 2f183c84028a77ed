/*
 * Holds one high-score row: the name shown and its points.
 */
package com.garmefen.midp.goldrush;

/**
 * A high score entry.
 */
public final class Score {
    public String name;
    public int score;

    public Score(String name, int score) {
        this.name = name;
        this.score = score;
    }
}
