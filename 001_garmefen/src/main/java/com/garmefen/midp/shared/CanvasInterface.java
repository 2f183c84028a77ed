/*
 * Lets a platform canvas be bound to a GameCanvas and report command support.
 */
package com.garmefen.midp.shared;

public interface CanvasInterface {
    void set(GameCanvas gameCanvas);
    boolean supportCommands();
}
