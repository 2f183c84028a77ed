package com.garmefen.midp.goldrush;

/**
 * A career: the player's name, the level reached and the gold gathered.
 */
public final class Career {
    public String name;
    public int level;
    public int score;

    /**
     * Fields stay public and mutable: tests change level and score in place.
     */
    public Career(String name, int level, int score) {
        this.name = name;
        this.level = level;
        this.score = score;
    }
}
