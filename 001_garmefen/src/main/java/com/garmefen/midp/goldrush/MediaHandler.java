package com.garmefen.midp.goldrush;

import com.garmefen.midp.bigblocks.BlockField;
import com.garmefen.shared.io.ScannerReader;
import com.garmefen.shared.ui.Connection;
import com.garmefen.shared.ui.Location;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Loader thread.
 */
public final class MediaHandler extends ScannerReader implements Runnable, GoldRushConstants {
    // Members
    private Thread thread;
    private GoldRushMidlet midlet;
    private int[] values;
    private int valueCount;
    private Object lock = new Object();
    private int levelNumber;
    private long minWait;

    /**
     * Create media handler.
     *
     * @param midlet the GoldRush MIDlet to load for
     * @param minWait the minimum wait time for the loader in milliseconds
     */
    public MediaHandler(GoldRushMidlet midlet, long minWait) {
        this.midlet = midlet;
        // Holds section integers; starts at 10 and doubles when full.
        values = new int[10];
        this.minWait = minWait;
    }

    /**
     * Starts loading the level and returns immediately.
     *
     * @param levelNumber the level to load
     */
    public void loadLevel(int levelNumber) {
        // Calls made while a load is still running are ignored; run clears thread when it
        // finishes.
        if (thread == null) {
            this.levelNumber = levelNumber;
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Call this method to make the media handler stop loading and destroy itself.
     */
    public void stop() {
        // Clearing thread ends the wait loop in run, and the input is closed so reading stops.
        if (thread != null && in != null) {
            thread = null;
            try {
                in.close();
            } catch (IOException exc) {
            }
        }
    }

    /**
     * The loader loads the level with all the necessary data.
     */
    public void run() {
        long time = System.currentTimeMillis();
        Level level = null;
        try {
            // 1. Load level scene and data
            level = readLevel(new StringBuffer());

            // Wait for the dependent objects
            long diff;
            try {
                // The loader takes at least minWait ms. With minWait 2000 and parsing done in 500,
                // it sleeps 1500.
                if ((diff = minWait - (System.currentTimeMillis() - time)) > 0)
                    Thread.sleep(diff);
                // Polls every 50 ms until both midlet images exist or stop() clears thread.
                while (thread != null && (midlet.statusImg == null || midlet.gameImg == null))
                    Thread.sleep(50);
            } catch (InterruptedException exc) {
            }
            // An interrupted wait still delivers the level.
            midlet.notifyLevel(level);
        } catch (Exception exc) {
            exc.printStackTrace();
            midlet.notifyError(exc.getMessage());
        } finally {
            // Runs on success or error, so a later loadLevel can start a new load.
            thread = null;
        }
    }

    /**
     * Reads the level.
     *
     * @return the new level
     */
    private Level readLevel(StringBuffer sb) throws Exception {
        InputStream in = null;

        try {
            sb.delete(0, sb.length());
            sb.append(PATH).append(LEVELDIR).append(LEVELID).append(levelNumber);

            if ((in = getClass().getResourceAsStream(sb.toString())) == null)
                throw new IOException("Error loading media");

            InputStreamReader isr = new InputStreamReader(in);
            set(isr);

            // Read level info
            valueCount = 0;
            // Reads the first token for expectSection.
            scan();
            expectSection("dc");
            // "dc" values come first in values, so pairs ending at or before doorCount came from
            // "dc".
            int doorCount = valueCount;
            expectSection("sc");
            // The values are read as (from, to) pairs, one connection per pair.
            Connection[] connections = new Connection[valueCount >> 1];
            int index = 0;
            // Fields must appear in exactly this order. "h" occurs twice: first for hack, then for
            // mapHeight.
            int limit = readIntField("l", true);
            int hack = readIntField("h", true);
            int dynamite = readIntField("d", true);
            int mapWidth = readIntField("w", true);
            int mapHeight = readIntField("h", true);
            int blockWidth = readIntField("bw", true);
            // This last field is read without calling expect, so no further token is requested
            // before the raw map bytes.
            int blockHeight = readIntField("bh", false);

            // Read compact BlockField
            byte[] data = new byte[mapWidth * mapHeight];
            for (int i = 0; i < data.length; i++)
                data[i] = (byte) isr.read();

            // Read the door connections
            Location loc;
            for (int i = 0; i < valueCount;) {
                // Cell index to coordinates. With mapWidth 20, value 47 is x 7, y 2.
                loc = new Location(values[i] % mapWidth, values[i] / mapWidth, values[i++]);
                // i has already moved past the pair. With doorCount 4, the pairs ending at i = 2
                // and 4 are flagged; the one ending at 6 is not.
                Connection conn = new Connection(loc, new Location(values[i] % mapWidth, values[i] / mapWidth, values[i++]), i <= doorCount);
                connections[index++] = conn;
            }
            BlockField blockField = new BlockField(data, mapWidth, mapHeight, blockWidth, blockHeight);
            return new Level(levelNumber, blockField, connections, limit, hack, dynamite);
        } finally {
            if (in != null)
                in.close();
        }
    }

    /**
     * Expects a matching section header prior to proceeding to read the
     * contents.
     *
     * @param section the expected section header.
     * @throws IOException if the scanner header does not match the expectation
     */
    private void expectSection(String section) throws IOException {
        // Values are appended after any already collected; readLevel resets valueCount only once,
        // before "dc".
        expect(IDENT);
        if (!idValue.equals(section))
            throw new IOException("Ident expected");
        expect(ASSIGN);
        
        // Collect the integer values
        while (token == INT) {
            if (valueCount == values.length) {
                int[] newBuf = new int[valueCount + valueCount];
                System.arraycopy(values, 0, newBuf, 0, valueCount);
                values = newBuf;
            }
            values[valueCount++] = intValue;
            scan();
            // Comma or colon separates values. Any other token ends the section and stays current
            // for the next read.
            if (token == COMMA || token == COLON)
                scan();
            else
                break;
        }
    }

    /**
     * Reads a named integer value.
     *
     * @param name the expected ident value
     * @param required if this value must be present
     * @return the value
     * @throws IOException if the ident does not match the expectation or if the
     * required value is not an integer
     */
    private int readIntField(String name, boolean required) throws IOException {
        expect(IDENT);
        if (!idValue.equals(name))
            throw new IOException("Ident expected");
        expect(ASSIGN);
        if (required)
            expect(INT);
        else if (token != INT)
            throw new IOException("Int token expected");
        return intValue;
    }
}
