/*
 * A menu system drawn on one canvas. The `menu` field chooses both the screen that `paint` draws
 * and the handler that FIRE or GAME_C reaches in `handleAction`. `setMenu` switches screens and
 * resets `selected`. UP/DOWN move `selected` within `menuSize`, and LEFT/RIGHT step the letter at
 * `nameIndex` through A–Z. Screens call each other: picking a career leads to playing it, renaming
 * it or clearing it after a confirmation. The rename and clear paths persist all careers through
 * `midlet.writeCareers`. Help texts are read from resources on first use, word-wrapped, cached per
 * topic and scrolled by using `selected` as the top visible line.
 */
package com.garmefen.midp.goldrush;

import com.garmefen.midp.shared.GameCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends GameCanvas implements GoldRushConstants {
    public static final char MIN_CHAR = 'A';
    public static final char MAX_CHAR = 'Z';
    /**
     * Difference between lower and upper case letters (32); adding it to an upper-case letter
     * gives its lower-case form, e.g. 'B' (66) + 32 = 'b' (98).
     */
    public static final int CAP_OFFSET = 'a' - MIN_CHAR;
    /**
     * Capacity of `nameChars`, so `nameIndex` stays within 0..4 while a name is edited.
     */
    public static final int MAX_NAME = 5;

    public static final int ARROW_WIDTH = 15;
    public static final int ARROW_HEIGHT = 14;
    public static final String MAIN_TITLE = "- GoldRush -";

    public static final String CAREER_TITLE = "- Select career -";
    public static final String SCORE_TITLE = "- High scores -";
    public static final String ACK_TITLE = "- Clear career -";
    public static final String HELP_TITLE = "- Help -";
    public static final String HOWTO_TITLE = "- How to play -";
    public static final String CONTROL_TITLE = "- Controls -";
    public static final String TIPS_TITLE = "- Tips/tricks -";
    public static final String CREDITS_TITLE = "- Credits -";
    public static final String NAME_TITLE = "- Change name -";
    public static final String NAME = "name: ";

    /**
     * Screen ids stored in `menu`; `paint` and `handleAction` both switch on them.
     */
    public static final int MAIN_MENU = 0;
    public static final int CAREER_MENU = 1;
    public static final int SCORE_MENU = 2;
    public static final int HELP_MENU = 3;
    public static final int ACK_MENU = 4;
    public static final int SCROLL_MENU = 5;
    public static final int CREDITS_MENU = 6;
    public static final int NAME_MENU = 7;

    /**
     * Row indexes on the main screen, compared directly with `selected`.
     */
    public static final int PLAY_GAME = 0;
    public static final int HIGHSCORE = 1;
    public static final int HELP = 2;
    public static final int QUIT = 3;

    public static final int HELP_HOWTO = 0;
    public static final int HELP_CONTROL = 1;
    public static final int HELP_TIPS = 2;
    public static final int HELP_CREDITS = 3;
    public static final int HELP_BACK = 4;

    public static final int NAME_NEXT = 0;
    public static final int NAME_PREV = 1;
    public static final int NAME_OK = 2;
    public static final int NAME_CANCEL = 3;

    /**
     * Career screen rows put the career lines first (any `selected` below `careers.length` picks
     * that career), followed by these action rows.
     */
    public static final int PLAY_CAREER = 3;
    public static final int CLEAR_CAREER = 4;
    public static final int CAREER_NAME = 5;
    public static final int CAREER_BACK = 6;

    public static final int SCORE_BACK = 0;

    public static final int OK_ACK = 0;
    public static final int CANCEL_ACK = 1;

    /**
     * Row counts passed to `setMenu` as `menuSize`, which keeps `selected` within 0..size-1.
     */
    public static final int MAIN_SIZE = 4;
    public static final int CAREER_SIZE = 7;
    public static final int SCORE_SIZE = 1;
    public static final int ACK_SIZE = 2;
    public static final int HELP_SIZE = 5;
    public static final int NAME_SIZE = 4;
    // Fonts
    public static final Font TITLEFONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font TEXTFONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font ITEMFONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Score to highlight on the score screen; matched by reference, and if it is not in `scores`
     * it is drawn as an extra unranked line.
     */
    Score score;
    public Career[] careers;
    public Score[] scores;
    // Help stuff
    private Vector[] helpTexts;
    // Members
    private int menu;
    private int logoWidth;
    private int logoHeight;
    private int itemHeight;
    private int textHeight;
    private int titleHeight;
    private int nameLabelWidth;
    private Image[] images;
    private int bgColor;
    private GoldRushMidlet midlet;
    private int selected;
    private int menuSize;
    private int careerIndex;
    /**
     * Wrapped lines of the help topic shown now; `selected` indexes its first visible line.
     */
    private Vector helpLines;
    private String title;
    /**
     * How many help lines fit between the title and the Back item, computed in `showHelp`.
     */
    private int helpLinesVisible;

    // Text
    private char[] textBuf;
    private int textLen;
    // Name temporaries
    private char[] nameChars;
    /**
     * Index of the letter being edited, which is also the last letter; the name length is
     * nameIndex + 1.
     */
    private int nameIndex;

    /**
     * Measures the logo image and the three fonts once for layout and starts on the main screen;
     * `images` must contain the MENU_NOTE entry.
     */
    public MainMenu(Canvas canvas, Image[] images, int bgColor, GoldRushMidlet midlet, Career[] careers, Score[] scores) {
        super(canvas);
        this.scores = scores;
        this.careers = careers;
        this.bgColor = bgColor;
        this.midlet = midlet;
        this.images = images;

        logoWidth = images[MENU_NOTE].getWidth();
        logoHeight = images[MENU_NOTE].getHeight();
        textHeight = TEXTFONT.getHeight();
        itemHeight = ITEMFONT.getHeight();
        titleHeight = TITLEFONT.getHeight();
        nameLabelWidth = TEXTFONT.stringWidth(NAME);
        menu = MAIN_MENU;
        menuSize = MAIN_SIZE;
        title = MAIN_TITLE;
        nameChars = new char[MAX_NAME];
    }

    /**
     * Every command is treated as GAME_C, so any soft key acts as back on the current screen.
     */
    public void commandAction(Command c, Displayable d) {
        // Commands act as the back action
        handleAction(Canvas.GAME_C);
    }

    /**
     * Only UP/DOWN auto-repeat, so holding a key scrolls but never repeats a selection or a letter
     * change.
     */
    public void keyRepeated(int i) {
        switch (key2game(i)) {
            case Canvas.UP:
                // Selection stops at the first row rather than wrapping.
                if (!(selected == 0))
                    selected--;
                repaint();
                break;
            case Canvas.DOWN:
                // Selection stops at the last row, menuSize - 1.
                if (!(selected + 1 == menuSize))
                    selected++;
                repaint();
                break;
        }
    }

    public void keyPressed(int i) {
        handleAction(key2game(i));
    }

    /**
     * Maps one game action onto the current screen: movement is handled here, and FIRE and GAME_C
     * go to the screen's handler with back set only for GAME_C.
     */
    private void handleAction(int a) {
        char c;
        switch (a) {
            case Canvas.UP:
                if (!(selected == 0))
                    selected--;
                repaint();
                break;
            case Canvas.DOWN:
                if (!(selected + 1 == menuSize))
                    selected++;
                repaint();
                break;
            case Canvas.LEFT:
                c = nameChars[nameIndex];
                // Steps the current letter backwards and wraps at the start: 'C' becomes 'B', and
                // 'A' becomes 'Z'.
                nameChars[nameIndex] = (c <= MIN_CHAR ? MAX_CHAR : (char) (c - 1));
                repaint();
                break;
            case Canvas.RIGHT:
                c = nameChars[nameIndex];
                // Steps the current letter forwards and wraps at the end: 'Y' becomes 'Z', and 'Z'
                // becomes 'A'.
                nameChars[nameIndex] = (c >= MAX_CHAR ? MIN_CHAR : (char) (c + 1));
                repaint();
                break;
            case Canvas.FIRE:
            case Canvas.GAME_C: // back action
                switch (menu) {
                    case MAIN_MENU:
                        onMainMenu(a == Canvas.GAME_C);
                        break;
                    case CAREER_MENU:
                        onCareer(a == Canvas.GAME_C);
                        break;
                    case NAME_MENU:
                        onName(a == Canvas.GAME_C);
                        break;
                    case ACK_MENU:
                        onAck(a == Canvas.GAME_C);
                        break;
                    // The score screen has only a Back row, so either key returns to the main
                    // menu.
                    case SCORE_MENU:
                        setMenu(MAIN_MENU, MAIN_SIZE, MAIN_TITLE);
                        break;
                    case HELP_MENU:
                        onHelp(a == Canvas.GAME_C);
                        break;
                    case SCROLL_MENU:
                    // Help text and credits both return to the help menu on either key.
                    case CREDITS_MENU:
                        setMenu(HELP_MENU, HELP_SIZE, HELP_TITLE);
                        break;
                }
                repaint();
                break;
        }
    }

    public Career getCurrent() {
        return careers[careerIndex];
    }

    /**
     * Resets the selection because an index left over from a longer menu could exceed the new
     * size.
     */
    public void setMenu(int menu, int size, String title) {
        this.menu = menu;
        this.menuSize = size;
        this.title = title;
        selected = 0;
    }

    private void onMainMenu(boolean back) {
        if (back || selected == QUIT) {
            // Quit or back on the main menu ends the MIDlet: `destroyApp` releases resources, then
            // `notifyDestroyed` tells the platform.
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
        } else {
            switch (selected) {
                case HELP:
                    setMenu(HELP_MENU, HELP_SIZE, HELP_TITLE);
                    break;
                case PLAY_GAME:
                    setMenu(CAREER_MENU, CAREER_SIZE, CAREER_TITLE);
                    break;
                case HIGHSCORE:
                    setMenu(SCORE_MENU, SCORE_SIZE, SCORE_TITLE);
                    break;
            }
        }
    }

    private void onName(boolean back) {
        if (back || selected == NAME_CANCEL)
            setMenu(CAREER_MENU, CAREER_SIZE, CAREER_TITLE);
        else {
            switch (selected) {
                case NAME_NEXT:
                    // Adds a letter seeded with 'A' if there is room; at the fifth letter the
                    // selection jumps to Ok instead.
                    if (nameIndex + 1 < MAX_NAME)
                        nameChars[++nameIndex] = MIN_CHAR;
                    else
                        selected = NAME_OK;
                    break;
                case NAME_PREV:
                    // "Clear letter" drops the last letter by shrinking `nameIndex`, and always
                    // keeps at least one letter.
                    if (nameIndex > 0)
                        nameIndex--;
                    break;
                case NAME_OK:
                    // Lower-case all but the first character
                    for (int i = 1; i <= nameIndex; i++)
                        nameChars[i] += CAP_OFFSET;
                    careers[careerIndex].name = new String(nameChars, 0, nameIndex + 1);
                    midlet.writeCareers(careers);
                    setMenu(CAREER_MENU, CAREER_SIZE, CAREER_TITLE);
                    break;
                case NAME_CANCEL:
                    setMenu(CAREER_MENU, CAREER_SIZE, CAREER_TITLE);
                    break;
            }
        }
    }

    private void onHelp(boolean back) {
        if (back || selected == HELP_BACK)
            setMenu(MAIN_MENU, MAIN_SIZE, MAIN_TITLE);
        else {
            switch (selected) {
                case HELP_HOWTO:
                    showHelp(HOWTO_TITLE, HELP_HOWTO);
                    break;
                case HELP_CONTROL:
                    showHelp(CONTROL_TITLE, HELP_CONTROL);
                    break;
                case HELP_TIPS:
                    showHelp(TIPS_TITLE, HELP_TIPS);
                    break;
                case HELP_CREDITS:
                    // Credits use a null title, so `paint` draws no title text over the credits
                    // image.
                    setMenu(CREDITS_MENU, 0, null);
                    break;
            }
        }
    }

    private void showHelp(String title, int mode) {
        // First use of any help topic allocates the cache and a 10-character word buffer for
        // `appendChar`.
        if (helpTexts == null) {
            helpTexts = new Vector[3];
            textBuf = new char[10];
        }
        if (helpTexts[mode] == null) {
            helpTexts[mode] = new Vector();
            loadHelp(mode, helpTexts[mode]);
        }
        helpLines = helpTexts[mode];

        int maxHeight = Math.min(getHeight(), IMAGE_HEIGHT);
        // Lines that fit under the title and Back item; e.g. height 176, title 16, item 13, text
        // 13 gives (176 - 55) / 13 = 9 lines.
        helpLinesVisible = (maxHeight - (26 + titleHeight + itemHeight)) / textHeight;
        setMenu(SCROLL_MENU, Math.max(0, helpLines.size() - helpLinesVisible) + 1, title);
    }

    private void appendChar(char ch) {
        // Doubles a full buffer (10, 20, 40, …), which relies on `showHelp` having given it a
        // nonzero length.
        if (textLen == textBuf.length) {
            char[] newBuf = new char[textLen + textLen];
            System.arraycopy(textBuf, 0, newBuf, 0, textLen);
            textBuf = newBuf;
        }
        textBuf[textLen++] = ch;
    }

    /**
     * Loads a help text resource and word-wraps it into lines.
     */
    private void loadHelp(int mode, Vector lines) {
        // Fixed wrap width in pixels; the screen width is not used.
        int maxWidth = 128;

        try {
            StringBuffer s = new StringBuffer(PATH);

            // The resource name ends with the topic number; a missing resource leads to the catch
            // below, which shows one "No data available" line.
            s.append(HELPDIR).append(HELPID).append(mode);
            InputStream in = getClass().getResourceAsStream(s.toString());
            if (in == null)
                throw new IOException();

            InputStreamReader isr = new InputStreamReader(in);

            // Read the help text
            s.delete(0, s.length());

            int width, sw;
            // `lineWidth` is the pixel width of the words in `s`, each counted with its trailing
            // space; `sw` is one space's width.
            int c, lineWidth = 0;
            textLen = 0;
            sw = TEXTFONT.charWidth(' ');

            while ((c = isr.read()) >= 0)
                switch (c) {
                    case '\r':
                    case '\n':
                        // At a line break the pending word is joined to the line if it fits,
                        // otherwise the line and the word are emitted separately; each '\r' or
                        // '\n' ends a line, and an empty pending line still adds an entry.
                        if (TEXTFONT.charsWidth(textBuf, 0, textLen) + lineWidth <= maxWidth) {
                            s.append(textBuf, 0, textLen);
                            lines.addElement(s.toString());
                        } else {
                            lines.addElement(s.toString());
                            lines.addElement(new String(textBuf, 0, textLen));
                        }
                        s.delete(0, s.length());
                        lineWidth = 0;
                        textLen = 0;
                        break;
                    case ' ':
                        // At a space the pending word is measured; e.g. lineWidth 100 plus a
                        // 30-pixel word exceeds 128, so the current line is emitted first and the
                        // word starts a new line.
                        width = TEXTFONT.charsWidth(textBuf, 0, textLen);
                        if (width + lineWidth > maxWidth) {
                            lines.addElement(s.toString());
                            s.delete(0, s.length());
                            lineWidth = 0;
                        }
                        appendChar(' ');
                        // The word and its space move into `s`; a word wider than 128 pixels still
                        // goes on one line unsplit.
                        lineWidth += (width + sw);
                        s.append(textBuf, 0, textLen);
                        textLen = 0;
                        break;
                    default:
                        appendChar((char) c);
                        break;
                }
            // Flushes the last line and word the same way as a line break, because the text need
            // not end with a newline.
            if (TEXTFONT.charsWidth(textBuf, 0, textLen) + lineWidth <= maxWidth) {
                s.append(textBuf, 0, textLen);
                lines.addElement(s.toString());
            } else {
                lines.addElement(s.toString());
                lines.addElement(new String(textBuf, 0, textLen));
            }
            isr.close();
        } catch (IOException exc) {
            lines.addElement("No data available");
        }
    }

    private void onCareer(boolean back) {
        if (back || selected == CAREER_BACK)
            setMenu(MAIN_MENU, MAIN_SIZE, MAIN_TITLE);
        else {
            // Choosing a career row only marks it as current and stays on this screen.
            if (selected >= 0 && selected < careers.length)
                careerIndex = selected;
            else {
                switch (selected) {
                    case PLAY_CAREER:
                        // Starts the game at the level the current career has reached.
                        midlet.startGame(getCurrent().level);
                        break;
                    case CLEAR_CAREER:
                        setMenu(ACK_MENU, ACK_SIZE, ACK_TITLE);
                        break;
                    case CAREER_NAME:
                        // Loads the current name upper-cased into the edit buffer; the name must
                        // fit `nameChars`, i.e. at most MAX_NAME characters.
                        String s = careers[careerIndex].name.toUpperCase();
                        s.getChars(0, s.length(), nameChars, 0);
                        nameIndex = s.length() - 1;
                        setMenu(NAME_MENU, NAME_SIZE, NAME_TITLE);
                        break;
                }
            }
        }
    }

    private void onAck(boolean back) {
        // Reset the career
        if (!back && selected != CANCEL_ACK) {
            careers[careerIndex].score = 0;
            careers[careerIndex].level = MIN_LEVEL;
            midlet.writeCareers(careers);
        }
        setMenu(CAREER_MENU, CAREER_SIZE, CAREER_TITLE);
    }

    public void paint(Graphics g) {
        // Draw the screen background
        g.setColor(bgColor);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Draw the logo
        int x = Math.max(0, (getWidth() >> 1) - 88);
        g.drawImage(images[MENU_NOTE], x, 0, Graphics.TOP | Graphics.LEFT);

        // Paint the menu title
        int y = 10;
        // The title is centred over the logo at y = 10, and the screen content starts below it.
        if (title != null) {
            g.setFont(TITLEFONT);
            g.drawString(title, x + (logoWidth >> 1), y, Graphics.HCENTER | Graphics.TOP);
            y += (titleHeight + 3);
        }

        switch (menu) {
            case MAIN_MENU:
                paintMain(g, x, y);
                break;
            case CAREER_MENU:
                paintCareer(g, x, y);
                break;
            case NAME_MENU:
                paintName(g, x, y);
                break;
            case ACK_MENU:
                paintAck(g, x, y);
                break;
            case SCORE_MENU:
                paintScores(g, x, y);
                break;
            case HELP_MENU:
                paintHelp(g, x, y);
                break;
            case SCROLL_MENU:
                paintHelpText(g, x, y);
                break;
            case CREDITS_MENU:
                paintCredits(g, x, y);
                break;
        }
    }

    private void paintCredits(Graphics g, int x, int y) {
        // Draws the credits image over the logo at the top; `y` is not used.
        g.drawImage(images[MENU_CREDITS], x, 0, Graphics.TOP | Graphics.LEFT);
    }

    private void paintMain(Graphics g, int x, int y) {
        g.setFont(ITEMFONT);
        paintItem(g, PLAY_GAME, "Play game", x, y);
        // Rows are spaced by the item font height plus 3 pixels, and the row ids match the values
        // of `selected`.
        paintItem(g, HIGHSCORE, "High scores", x, y += (itemHeight + 3));
        paintItem(g, HELP, "Help", x, y += (itemHeight + 3));
        paintItem(g, QUIT, "Quit", x, y += (itemHeight + 3));
    }

    private void paintHelp(Graphics g, int x, int y) {
        g.setFont(ITEMFONT);
        paintItem(g, HELP_HOWTO, "How to play", x, y);
        paintItem(g, HELP_CONTROL, "Controls", x, y += (itemHeight + 3));
        paintItem(g, HELP_TIPS, "Tips/tricks", x, y += (itemHeight + 3));
        paintItem(g, HELP_CREDITS, "Credits", x, y += (itemHeight + 3));
        paintItem(g, HELP_BACK, "Back", x, y += (itemHeight + 3));
    }

    private void paintName(Graphics g, int x, int y) {
        g.setFont(TEXTFONT);
        // The label is drawn on the title font's baseline so the small label and the large letters
        // line up.
        g.drawString(NAME, x + 28, y + TITLEFONT.getBaselinePosition(), Graphics.BASELINE | Graphics.LEFT);

        g.setFont(TITLEFONT);
        g.drawChars(nameChars, 0, nameIndex + 1, x + 28 + nameLabelWidth, y, Graphics.TOP | Graphics.LEFT);

        g.setFont(ITEMFONT);
        y += (titleHeight + 3);
        paintItem(g, NAME_NEXT, "Next letter", x, y);
        paintItem(g, NAME_PREV, "Clear letter", x, y += (itemHeight + 3));
        paintItem(g, NAME_OK, "Ok", x, y += (itemHeight + 3));
        paintItem(g, NAME_CANCEL, "Cancel", x, y += (itemHeight + 3));
    }

    private void paintCareer(Graphics g, int x, int y) {
        g.setFont(TEXTFONT);
        // Career lines come first, spaced by the text font height, so their row ids
        // 0..careers.length-1 precede the action ids.
        for (int i = 0; i < careers.length; i++) {
            paintCareerLine(g, i, x, y);
            y += (textHeight + 3);
        }

        g.setFont(ITEMFONT);
        paintItem(g, PLAY_CAREER, "Play career", x, y);
        paintItem(g, CLEAR_CAREER, "Clear career", x, y += (itemHeight + 3));
        paintItem(g, CAREER_NAME, "Change name", x, y += (itemHeight + 3));
        paintItem(g, CAREER_BACK, "Back", x, y += (itemHeight + 3));
    }

    private void paintHelpText(Graphics g, int x, int y) {
        // An up arrow shows when the view is scrolled past the first line.
        if (selected > 0)
            g.drawImage(images[ARROW_UP], x + 10, y, Graphics.LEFT | Graphics.TOP);

        g.setFont(TEXTFONT);
        int count = Math.min(helpLinesVisible, helpLines.size());
        for (int i = selected; i < selected + count; i++) {
            g.drawString((String) helpLines.elementAt(i), x + 28, y, Graphics.LEFT | Graphics.TOP);
            y += textHeight;
        }
        if (selected + 1 < menuSize)
            g.drawImage(images[ARROW_DOWN], x + 10, y + 0, Graphics.LEFT | Graphics.BOTTOM);

        y += 3;
        g.setFont(ITEMFONT);
        // Back is drawn with id `selected`, so the selection marker always shows on it while the
        // text scrolls.
        paintItem(g, selected, "Back", x, y);
    }

    private void paintAck(Graphics g, int x, int y) {
        g.setFont(TEXTFONT);
        g.drawString("Are you sure?", x + 28, y, Graphics.LEFT | Graphics.TOP);

        g.setFont(ITEMFONT);
        y += (textHeight + 3);
        paintItem(g, OK_ACK, "Ok", x, y);
        paintItem(g, CANCEL_ACK, "Cancel", x, y += (itemHeight + 3));
    }

    private void paintScores(Graphics g, int x, int y) {
        boolean found = false;
        int i;
        for (i = 0; i < scores.length; i++) {
            g.setFont(TEXTFONT);
            // Reference comparison, so only the very same `Score` object is highlighted.
            if (scores[i] == score) {
                found = true;
                paintScoreLine(g, i, x, y, scores[i], true);
            } else
                paintScoreLine(g, i, x, y, scores[i], false);
            y += (textHeight + 3);
        }
        if (!found && score != null) {
            // Index -1 leaves out the rank prefix for a score that did not enter the table.
            paintScoreLine(g, -1, x, y, score, true);
            y += (textHeight + 3);
        }
        g.setFont(ITEMFONT);
        paintItem(g, SCORE_BACK, "Back", x, y);
    }

    private void paintScoreLine(Graphics g, int index, int x, int y, Score score, boolean highlight) {
        StringBuffer sb = new StringBuffer();
        // Ranks are shown from 1, e.g. "3. Bob, 120 gold".
        if (index >= 0)
            sb.append(index + 1).append(". ");
        sb.append(score.name).append(", ").append(score.score).append(" gold");
        String s = sb.toString();

        // Mark the highlighted score
        int w = TEXTFONT.stringWidth(s);
        if (highlight)
            g.drawImage(images[MENU_NAIL_GOLD], x + w + 28 + 3, y, Graphics.LEFT | Graphics.TOP);

        // Then draw the item
        g.drawString(s, x + 28, y, Graphics.LEFT | Graphics.TOP);
    }

    private void paintCareerLine(Graphics g, int index, int x, int y) {
        // Build string
        StringBuffer sb = new StringBuffer();
        // Builds e.g. "Bob. level 2, 340".
        sb.append(careers[index].name).append(". level ").append(careers[index].level).append(", ").append(careers[index].score);

        String s = sb.toString();
        int w = TEXTFONT.stringWidth(s);
        // The gold marker shows the current career, separately from the selection marker that
        // `paintItem` draws on the left.
        if (careerIndex == index)
            g.drawImage(images[MENU_NAIL_GOLD], x + 28 + w + 3, y, Graphics.LEFT | Graphics.TOP);

        paintItem(g, index, s, x, y);
    }

    /**
     * Paints a menu item.
     *
     * @param g the graphics context
     * @param id the menu item id
     * @param label the menu item text
     * @param x the background's x-coordinate
     * @param y the background's y-coordinate
     */
    private void paintItem(Graphics g, int id, String label, int x, int y) {
        // Text is drawn in black; the selected row gets a marker at x + 10, and labels start at x
        // + 28 on every screen.
        g.setColor(0);
        if (selected == id)
            g.drawImage(images[MENU_NAIL], x + 10, y, Graphics.LEFT | Graphics.TOP);
        g.drawString(label, x + 28, y, Graphics.LEFT | Graphics.TOP);
    }
}
