/*
 * Holds one level's data, fixed by the constructor: id, block field, connections, limit, and the
 * hack and dynamite counts.
 */
package com.garmefen.midp.goldrush;

import com.garmefen.midp.bigblocks.BlockField;
import com.garmefen.shared.ui.Connection;

public final class Level {
    public int id;
    public BlockField field;
    public Connection[] conn;
    public int limit;
    public int dynamite;
    public int hack;

    /**
     * The hack count comes before dynamite here, the reverse of the field order.
     */
    public Level(int id, BlockField field, Connection[] conn,
            int limit, int hack, int dynamite) {
        this.id = id;
        this.field = field;
        this.conn = conn;
        this.limit = limit;
        this.hack = hack;
        this.dynamite = dynamite;
    }
}
