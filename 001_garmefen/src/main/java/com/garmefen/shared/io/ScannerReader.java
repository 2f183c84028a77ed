/*
 * Lexer over a Reader, driven by a subclass. set primes a one-character lookahead in current. Each
 * scan call skips whitespace, line breaks and comments, then leaves the next token kind in token,
 * with its value in intValue or idValue. expect checks the current token and then advances, so a
 * parser alternates between inspecting token and calling expect or scan. Number and identifier
 * scanning share and reuse one text buffer.
 */
package com.garmefen.shared.io;

import java.io.IOException;
import java.io.Reader;

/**
 * Simple tokenizer for text made of identifiers, integers, '=', ',' and ':',
 * with '#' starting a comment that runs to the end of the line.
 */
public class ScannerReader {

    /**
     * Token kinds are negative, so EOF equals the -1 that Reader.read returns at end of input, and
     * scan can test it in the same switch as raw characters.
     */
    public final static int EOF = -1, ASSIGN = -2, COMMA = -3,
            IDENT = -4, INT = -5, COLON = -6;

    protected Reader in;
    private int count;
    /**
     * Growable scratch space for the token text being read; count is its fill level and is reset
     * at the start of each number or identifier.
     */
    private char[] buffer = new char[32];
    /**
     * Lookahead holding the next unconsumed character, or -1 at end of input.
     */
    private int current = ' ';
    protected int token;
    protected int intValue;
    protected String idValue;

    protected ScannerReader() {
    }

    protected void set(Reader in) throws IOException {
        this.in = in;
        count = 0;
        current = ' ';
        current = in.read();
    }

    private void appendChar(int i) {
        // Doubles the capacity when full; for example, the 33rd character of an identifier grows
        // the buffer from 32 to 64.
        if (count == buffer.length) {
            char[] newBuffer = new char[buffer.length * 2];
            System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
            buffer = newBuffer;
        }
        buffer[count++] = (char) i;
    }

    private String takeString() {
        char[] s = new char[count];
        System.arraycopy(buffer, 0, s, 0, count);
        return new String(s);
    }

    protected void scan() throws IOException {
        loop:
        for (; ;) {
            // Single-character tokens read ahead before returning, so current always holds the
            // character after the token. Whitespace, line breaks, comments and unknown characters
            // keep looping without producing a token.
            switch (current) {
                case EOF:
                    token = EOF;
                    break loop;
                case ',':
                    current = in.read();
                    token = COMMA;
                    break loop;
                case ':':
                    current = in.read();
                    token = COLON;
                    break loop;
                case '=':
                    current = in.read();
                    token = ASSIGN;
                    break loop;
                case ' ':
                case '\t':
                    current = in.read();
                    break;
                case '\r':
                case '\n':
                    current = in.read();
                    break;
                case '#':
                    // Stops at the line break, which is left in current and consumed on the next
                    // pass, or at end of input, so a comment on the last line still ends.
                    do {
                        current = in.read();
                        if (current == EOF)
                            break;
                    }
                    while (current != '\n' && current != '\r');
                    break;
                default:
                    if (current >= '0' && current <= '9') {
                        scanNumber();
                        break loop;
                    }
                    if (current >= 'a' && current <= 'z' ||
                            current >= 'A' && current <= 'Z' ||
                            current == '_') {
                        scanIdent();
                        break loop;
                    }
                    // Any other character, such as '-' or '.', is dropped without a token, so "-5"
                    // scans as INT 5.
                    current = in.read();
            }
        }
    }

    /**
     * Reads digits only and leaves the first non-digit in current. A value too large for an int,
     * such as 9999999999, makes Integer.parseInt throw, and that error is rethrown as an
     * IOException.
     */
    private void scanNumber() throws IOException {
        token = INT;
        count = 0;
        for (; ;) {
            switch (current) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    appendChar(current);
                    current = in.read();
                    continue;
                default:
                    try {
                        intValue = Integer.parseInt(takeString());
                        break;
                    }
                    catch (NumberFormatException e) {
                        throw new IOException(e.getMessage());
                    }
            }
            break;
        }
    }

    /**
     * The error message shows the numeric token kind; for example, "Token: -2 expected" for
     * ASSIGN.
     */
    protected final void expect(int i) throws IOException {
        if (token != i)
            throw new IOException("Token: " + i + " expected");
        scan();
    }

    /**
     * scan has already checked that the first character is a letter or underscore; later
     * characters may also be digits, as in "x2_y".
     */
    private void scanIdent() throws IOException {
        token = IDENT;
        count = 0;
        while (current >= 'a' && current <= 'z' ||
                current >= 'A' && current <= 'Z' ||
                current == '_' ||
                current >= '0' && current <= '9') {
            appendChar(current);
            current = in.read();
        }
        idValue = takeString();
    }


}
