/*
 * Saves high scores and careers in one MIDP record store, which the constructor opens by name and
 * creates if absent. Record ids 1 to NR_SCORES hold the scores and the next NR_CAREERS ids hold
 * the careers, one DataOutputStream-encoded entry per record. When the store has too few records,
 * getScores and getCareers return defaults and append them as new records. On a new store
 * getScores must therefore run before getCareers for the ids to line up. Store and stream
 * exceptions are swallowed, so callers get defaults or partly read data rather than exceptions.
 */
package com.garmefen.midp.goldrush;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Handles the record store operations
 */
public final class RecordHandler {
    public static final int NR_SCORES = 4;

    public static final int NR_CAREERS = 3;

    private RecordStore recordStore;

    public RecordHandler(String name) {
        try {
            // If opening fails, recordStore stays null; close tests for that case.
            recordStore = RecordStore.openRecordStore(name, true);
        } catch (RecordStoreException e) {
        }
    }

    public Score[] getScores() {
        // Create dummy ones
        Score[] scores = new Score[NR_SCORES];
        // Placeholder entries, a "..." name with score 0, are what the caller gets back if the
        // store holds no scores yet or reading fails before an entry is filled.
        for (int i = 0; i < scores.length; i++)
            scores[i] = new Score("...", 0);

        try {
            // Having at least NR_SCORES records is taken to mean the scores were already saved;
            // record ids start at 1, hence the i + 1 below.
            if (recordStore.getNumRecords() >= NR_SCORES) {
                DataInputStream dataStream = null;
                byte[] data = null;
                for (int i = 0; i < scores.length; i++) {
                    data = recordStore.getRecord(i + 1);
                    // The layout is a UTF name followed by an int score, the same order
                    // writeScores uses.
                    dataStream = new DataInputStream(new ByteArrayInputStream(
                            data));
                    scores[i].name = dataStream.readUTF();
                    scores[i].score = dataStream.readInt();
                }
                dataStream.close();
            } else {
                // Appends the placeholders so that on a new store they become records 1 to
                // NR_SCORES and are found by the next read.
                writeScores(scores, false);
            }
        } catch (RecordStoreException e) {
        } catch (IOException e) {
        }

        return scores;
    }

    public Career[] getCareers() {
        // Create dummy ones
        Career[] careers = new Career[NR_CAREERS];
        // Default careers all start at level 1 with a score of 0.
        careers[0] = new Career("Jesse", 1, 0);
        careers[1] = new Career("Peet", 1, 0);
        careers[2] = new Career("Billy", 1, 0);

        try {
            // Careers count as present only when both blocks exist, at least 4 + 3 = 7 records;
            // they sit at ids 5 to 7.
            if (recordStore.getNumRecords() >= (NR_SCORES + NR_CAREERS)) {
                DataInputStream dataStream = null;
                byte[] data = null;
                for (int i = 0; i < careers.length; i++) {
                    data = recordStore.getRecord(NR_SCORES + i + 1);
                    dataStream = new DataInputStream(new ByteArrayInputStream(
                            data));
                    careers[i].name = dataStream.readUTF();
                    careers[i].level = dataStream.readInt();
                    careers[i].score = dataStream.readInt();
                }
                dataStream.close();
            } else {
                // Appending puts the careers right after the score records only if those already
                // exist.
                writeCareers(careers, false);
            }
        } catch (RecordStoreException e) {
        } catch (IOException e) {
        }

        return careers;
    }

    // Add or update scores
    public void writeScores(Score[] scores, boolean update) {
        // With update true, entry i overwrites record i + 1 through setRecord, which needs that
        // record to exist already; with update false, each entry is appended with addRecord and
        // takes the next free id.
        try {
            ByteArrayOutputStream byteStream = null;
            DataOutputStream dataStream = null;
            byte[] data = null;

            for (int i = 0; i < scores.length; i++) {
                // A new buffer for each entry makes each record hold exactly one entry.
                byteStream = new ByteArrayOutputStream();
                dataStream = new DataOutputStream(byteStream);
                dataStream.writeUTF(scores[i].name);
                dataStream.writeInt(scores[i].score);
                data = byteStream.toByteArray();
                dataStream.close();

                if (update)
                    recordStore.setRecord(i + 1, data, 0, data.length);
                else
                    recordStore.addRecord(data, 0, data.length);
            }
        } catch (RecordStoreException e) {
        } catch (IOException e) {
        }
    }

    // Add or update careers
    public void writeCareers(Career[] careers, boolean update) {
        // Same scheme as writeScores, except that updates target ids NR_SCORES + 1 onward, so the
        // score records must already be in place.
        try {
            ByteArrayOutputStream byteStream = null;
            DataOutputStream dataStream = null;
            byte[] data = null;

            for (int i = 0; i < careers.length; i++) {
                byteStream = new ByteArrayOutputStream();
                dataStream = new DataOutputStream(byteStream);

                // Write career
                dataStream.writeUTF(careers[i].name);
                // Field order must match getCareers (name, level, score); changing it would
                // misread records already stored.
                dataStream.writeInt(careers[i].level);
                dataStream.writeInt(careers[i].score);
                data = byteStream.toByteArray();
                dataStream.close();

                if (update)
                    recordStore
                            .setRecord(NR_SCORES + i + 1, data, 0, data.length);
                else
                    recordStore.addRecord(data, 0, data.length);
            }
        } catch (RecordStoreException e) {
        } catch (IOException e) {
        }
    }

    /**
     * The field is nulled after closing so a second close does nothing.
     */
    public void close() {
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
            recordStore = null;
        }
    }
}
