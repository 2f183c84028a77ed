/*
 * Runs the game's menu screen as a state machine keyed on menuId, where key and command input and
 * painting both switch on the current menu. Input reaches processAction, which moves the shared
 * selected cursor within itemCount rows or hands a confirm or back press to one action method per
 * menu; those methods change menus through setMenu, and paint then redraws the logo, the title and
 * the screen for the new menuId. Help pages are read from resources on first use, word-wrapped
 * into cached line vectors and scrolled one line at a time. Career renames and resets are saved
 * through midlet.writeCareers, and playing hands the selected career's level to midlet.startGame.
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

/*
 * Main Menu Canvas: main, career, high score, help, help page,
 * credits, clear career confirmation and name entry screens,
 * drawn below the logo.
 */

public final class MainMenu extends GameCanvas implements GoldRushConstants
{
    /**
     * Letters in the name editor cycle between MIN_CHAR and MAX_CHAR and wrap around at either
     * end.
     */
    public static final char MIN_CHAR = 'A';

    public static final char MAX_CHAR = 'Z';

    /**
     * Distance between a capital and its lowercase letter (32), added to every letter after the
     * first when a name is confirmed.
     */
    public static final int CAP_OFFSET = 'a' - 'A';

    /**
     * Capacity of nameChars, so the highest nameIndex that NAME_NEXT can reach is 4.
     */
    public static final int MAX_NAME = 5;

    // arrow dimensions.

    public static final int ARROW_WIDTH = 15;
    /**
     * ARROW_WIDTH plus 13 gives the x offset of every text row, which leaves room for the cursor
     * nail drawn at x + 10.
     */
    public static final int ARROW_HEIGHT = 14;

    /**
     * A null title, as used for the credits screen, skips the title row entirely.
     */
    public static final String MAIN_TITLE = "- золотая лихорадка -";
    public static final String CAREER_TITLE = "- выберите карьеру -";
    public static final String SCORE_TITLE = "- высокое множество -";
    public static final String ACK_TITLE = "- ясная карьера -";
    public static final String HELP_TITLE = "- помощь -";
    public static final String HOWTO_TITLE = "- как играть -";
    public static final String CONTROL_TITLE = "- средства управления -";
    public static final String TIPS_TITLE = "- уловки подсказок -";
    public static final String CREDITS_TITLE = "- кредиты -";
    public static final String NAME_TITLE = "- поменяйте имя -";
    public static final String NAME = "имя: ";

    /**
     * Values of menuId, which choose both the action method in processAction and the painter in
     * paint.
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
     * Row indices on the main menu, matching the order paintMain draws them and compared against
     * selected.
     */
    public static final int PLAY_GAME = 0;
    public static final int HIGHSCORE = 1;
    public static final int HELP = 2;
    public static final int QUIT = 3;

    /**
     * Row indices on the help menu; the first three also serve as the page number of the help text
     * to load and cache.
     */
    public static final int HELP_HOWTO = 0;
    public static final int HELP_CONTROL = 1;
    public static final int HELP_TIPS = 2;
    public static final int HELP_CREDITS = 3;
    public static final int HELP_BACK = 4;

    /**
     * Row indices on the name editor, in the order paintName draws them.
     */
    public static final int NAME_NEXT = 0;
    public static final int NAME_PREV = 1;
    public static final int NAME_OK = 2;
    public static final int NAME_CANCEL = 3;

    /**
     * Action rows drawn after the career entries; selected values below careers.length pick a
     * career, and only the remaining values reach these cases.
     */
    public static final int PLAY_CAREER = 3;
    public static final int CLEAR_CAREER = 4;
    public static final int CAREER_NAME = 5;
    public static final int CAREER_BACK = 6;

    public static final int SCORE_BACK = 0;

    public static final int OK_ACK = 0;
    public static final int CANCEL_ACK = 1;

    /**
     * Row counts passed to setMenu as itemCount, which bounds how far DOWN can move the cursor.
     */
    public static final int MAIN_SIZE = 4;
    public static final int CAREER_SIZE = 7;
    public static final int SCORE_SIZE = 1;
    public static final int ACK_SIZE = 2;
    public static final int HELP_SIZE = 5;
    public static final int NAME_SIZE = 4;

    /**
     * Font of the menu title and of the name being edited; its height also moves later rows down.
     */
    public static final Font TITLEFONT = Font.getFont(Font.FACE_SYSTEM,
                                                      Font.STYLE_BOLD,
                                                      Font.SIZE_MEDIUM);

    public static final Font TEXTFONT = Font.getFont(Font.FACE_SYSTEM,
                                                     Font.STYLE_PLAIN,
                                                     Font.SIZE_SMALL);


    public static final Font ITEMFONT = Font.getFont(Font.FACE_SYSTEM,
                                                     Font.STYLE_BOLD,
                                                     Font.SIZE_SMALL);


    /* score to highlight in the high score list */
    Score score;

    /* available careers */
    public Career careers[];

    /* high score list */
    public Score scores[];

    /* help texts */
    private Vector helpTexts[];

    /* current menu */
    private int menuId;

    /* logo dimensions */
    private int logoWidth;
    private int logoHeight;

    /* font dimensions */
    private int itemHeight;
    private int textHeight;
    private int titleHeight;
    private int nameLabelWidth;

    /* common images */
    private Image images[];

    /* background color */
    private int backgroundColor;

    /* Main midlet */
    private GoldRushMidlet midlet;

    /* currently selected item */
    private int selected;

    /* size of the menu */
    private int itemCount;

    /* currently selected career */
    private int currentCareer;

    /* vector of text to display */
    private Vector currentHelp;

    /* menu title */
    private String title;

    /* number of lines per page */
    private int linesPerPage;

    /* text buffer */
    private char textBuffer[];
    private int textLength;

    // name buffers
    private char nameChars[];
    /**
     * Index of the letter being edited, which is also the last letter shown, so the name's length
     * is nameIndex + 1.
     */
    private int nameIndex;

    public MainMenu(Canvas parent,
                    Image  images[],
                    int    backgroundColor,
                    GoldRushMidlet midlet,
                    Career careers[],
                    Score  scores[])
    {
        // Logo size comes from the MENU_NOTE image, and the title is centred on its width.
        super(parent);

        this.scores = scores;
        this.careers = careers;
        this.backgroundColor = backgroundColor;
        this.midlet = midlet;
        this.images = images;
        this.logoWidth = images[MENU_NOTE].getWidth();
        this.logoHeight = images[MENU_NOTE].getHeight();

        // Font metrics are cached once because every painter advances y by them.
        textHeight = TEXTFONT.getHeight();
        itemHeight = ITEMFONT.getHeight();
        titleHeight = TITLEFONT.getHeight();
        nameLabelWidth = TEXTFONT.stringWidth(NAME);

        menuId = MAIN_MENU;
        itemCount = MAIN_SIZE;
        title = MAIN_TITLE;
        nameChars = new char[MAX_NAME];
    }

    /**
     * Any command counts as GAME_C, which processAction treats as a back press.
     */
    public void commandAction(Command c, Displayable d) {
        processAction(Canvas.GAME_C);
    }

    /**
     * Only up and down repeat while held; both stop at the ends of the list instead of wrapping.
     */
    public void keyRepeated(int key) {
        switch (key2game(key)) {
        case Canvas.UP:
            selected -= selected == 0 ? 0 : 1;
            repaint();
            break;
        case Canvas.DOWN:
            selected += selected + 1 == itemCount ? 0 : 1;
            repaint();
            break;
        }
    }

    /**
     * Keys go through key2game and share processAction with the command path.
     */
    public void keyPressed(int key)
    {
        processAction(key2game(key));
    }

    /**
     * UP and DOWN move the cursor, LEFT and RIGHT change the letter at nameIndex, and FIRE or
     * GAME_C go to the current menu's action method; other actions are ignored and cause no
     * repaint.
     */
    private void processAction(int action)
    {
        boolean back = false;

        switch (action)
        {
        case Canvas.UP:
            // The cursor stops at 0 rather than wrapping.
            selected -= selected == 0 ? 0 : 1;
            repaint();
            return;
        case Canvas.LEFT:
        {
            // cycle the current letter backwards, wrapping at MIN_CHAR
            char letter = nameChars[nameIndex];
            nameChars[nameIndex] = letter <= MIN_CHAR ? MAX_CHAR : (char)(letter - 1);
            repaint();
            return;
        }
        case Canvas.RIGHT:
        {
            // cycle the current letter forwards, wrapping at MAX_CHAR
            char letter = nameChars[nameIndex];
            nameChars[nameIndex] = letter >= MAX_CHAR ? MIN_CHAR : (char)(letter + 1);
            repaint();
            return;
        }
        case Canvas.DOWN:
            // With itemCount 4 and selected 3 the increment is 0, so the cursor stops on the last
            // row.
            selected += selected + 1 == itemCount ? 0 : 1;
            repaint();
            return;
        // GAME_C sets back and then runs the FIRE branch, so each action method gets one flag
        // telling a confirm from a back press.
        case Canvas.GAME_C:
            // the command acts as "back"
            back = true;
            // fall through
        case Canvas.FIRE:

            switch (menuId)
            {
            case MAIN_MENU:   mainMenuAction(back); break;
            case CAREER_MENU: careerMenuAction(back); break;
            // The score, help page and credits screens have one way out, so confirm and back both
            // leave them.
            case SCORE_MENU:  setMenu(MAIN_MENU, MAIN_SIZE, MAIN_TITLE); break;
            case HELP_MENU:   helpMenuAction(back); break;
            case ACK_MENU:    clearCareerAction(back); break;
            case SCROLL_MENU:
            case CREDITS_MENU:setMenu(HELP_MENU, HELP_SIZE, HELP_TITLE); break;
            case NAME_MENU:   nameAction(back); break;
            }

            repaint();
        }
    }

    /**
     * Returns the selected career, the first one until another is picked.
     */
    public Career getCurrent()
    {
        return careers[currentCareer];
    }

    /**
     * Every menu change puts the cursor back on row 0, so a new screen opens at its first row and
     * a help page opens at its first line.
     */
    public void setMenu(int menuId, int itemCount, String title)
    {
        this.menuId = menuId;
        this.itemCount = itemCount;
        this.title = title;
        selected = 0;
    }

    /**
     * Back on the main menu quits the application the same way as the QUIT row does.
     */
    private void mainMenuAction(boolean back)
    {
        if (back || selected == QUIT) {
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
            return;
        }

        switch (selected)
        {
        case PLAY_GAME: setMenu(CAREER_MENU, CAREER_SIZE, CAREER_TITLE); return;
        case HIGHSCORE: setMenu(SCORE_MENU, SCORE_SIZE, SCORE_TITLE); return;
        case HELP: setMenu(HELP_MENU, HELP_SIZE, HELP_TITLE); return;
        }
    }

    /**
     * NAME_NEXT adds a letter, NAME_PREV removes the last one, NAME_OK saves the name, and back or
     * cancel returns to the career menu with the name unchanged.
     */
    private void nameAction(boolean back)
    {
        if (back || selected == NAME_CANCEL) {
            setMenu(CAREER_MENU, CAREER_SIZE, CAREER_TITLE);
            return;
        }

        switch (selected)
        {
        case NAME_NEXT:
            // A new letter starts at MIN_CHAR; once all MAX_NAME slots are used, the cursor moves
            // to the OK row instead.
            if (nameIndex + 1 < MAX_NAME) {
                nameIndex++;
                nameChars[nameIndex] = MIN_CHAR;
            } else selected = NAME_OK;
            return;
        case NAME_PREV:
            // Only the index moves back, so the last letter is dropped from the shown and saved
            // length while its char stays in the buffer.
            if (nameIndex > 0) nameIndex--;
            return;
        case NAME_OK:
            // Letters after the first are made lowercase, so editing B, O, B saves "Bob".
            for (int i = 1; i <= nameIndex; i++)
            {
                nameChars[i] += CAP_OFFSET;
            }

            careers[currentCareer].name = new String(nameChars, 0, nameIndex + 1);
            // The whole careers array is written out before going back to the career list.
            midlet.writeCareers(careers);
            setMenu(CAREER_MENU, CAREER_SIZE, CAREER_TITLE);
            return;
        }
    }


    private void helpMenuAction(boolean back)
    {
        if (back || selected == HELP_BACK) {
            setMenu(MAIN_MENU, MAIN_SIZE, MAIN_TITLE);
            return;
        }

        switch (selected)
        {
        // Here selected is 0, 1 or 2, and it doubles as the page index into helpTexts.
        case HELP_HOWTO:  showHelp(HOWTO_TITLE, selected); return;
        case HELP_CONTROL: showHelp(CONTROL_TITLE, selected); return;
        case HELP_TIPS: showHelp(TIPS_TITLE, selected); return;
        // Credits has no rows and no title; paintCredits draws just its image.
        case HELP_CREDITS: setMenu(CREDITS_MENU, 0, null); return;
        }
    }

    /**
     * Loads and wraps the page on first use, works out how many lines fit, and opens SCROLL_MENU
     * with one row per scroll position.
     */
    private void showHelp(String title, int page)
    {
        int pageCount;

        if (helpTexts == null) {
            // Three slots cover the help pages; the word buffer starts at 10 chars and grows in
            // appendChar.
            helpTexts = new Vector[3];
            textBuffer = new char[10];
        }

        if (helpTexts[page] == null) {
            helpTexts[page] = new Vector();
            loadHelp(page, helpTexts[page]);
        }

        currentHelp = helpTexts[page];
        // Lines that fit below the fixed 26 pixels plus the title and the back item, using the
        // smaller of screen height and IMAGE_HEIGHT; with 200, 16, 14 and a text height of 12,
        // that is (200 - 56) / 12 = 12 lines.
        linesPerPage = (Math.min(getHeight(), IMAGE_HEIGHT) -
                        (26 +
                         titleHeight + itemHeight)) / textHeight;
        // Number of distinct first-visible lines: 20 lines at 12 per page give 9 positions (0 to
        // 8), and text shorter than a page gives 1.
        pageCount = Math.max(0, currentHelp.size() - linesPerPage) + 1;

        setMenu(SCROLL_MENU, pageCount, title);
    }

    /**
     * Doubles the buffer when it is full (10, 20, 40 chars), so a word of any length fits.
     */
    private void appendChar(char c)
    {
        if (textLength == textBuffer.length) {
            char newBuffer[] = new char[textLength + textLength];
            System.arraycopy(textBuffer, 0, newBuffer, 0, textLength);
            textBuffer = newBuffer;
        }

        textBuffer[textLength++] = c;
    }

    /**
     * Reads one help resource and wraps it into lines no wider than maxWidth pixels in TEXTFONT,
     * adding each line to text; any IOException, including a missing resource, adds a single
     * fallback line.
     */
    private void loadHelp(int page, Vector text)
    {
        // maximum width of a help line
        int maxWidth = 128;

        try {
            StringBuffer line;
            int lineWidth;
            int letter;
            int spaceWidth;

            // The resource path is PATH, then "Help/", then HELPID, then the page number.
            StringBuffer file = new StringBuffer(
                            PATH);
            file.append("Help/");
            file.append(HELPID);
            file.append(page);
            InputStream is = getClass().getResourceAsStream(file.toString());

            if (is == null) throw new IOException();
            InputStreamReader reader = new InputStreamReader(is);

            // The path buffer is cleared and reused as the current line, while textBuffer holds
            // the word being read.
            line = file;
            line.delete(0, line.length());
            textLength = 0;
            lineWidth = 0;
            spaceWidth = TEXTFONT.charWidth(' ');

            letter = reader.read();
            while (letter != -1) {
                switch (letter)
                {
                case '\r':
                case '\n':
                    // At a line break the pending word is joined to the line if it fits, otherwise
                    // the line and the word are emitted as two lines; either way both buffers
                    // start empty.
                    if (TEXTFONT.charsWidth(textBuffer, 0, textLength) +
                        lineWidth > maxWidth) {
                        text.addElement(line.toString());
                        text.addElement(new String(textBuffer, 0, textLength));
                    } else {
                        line.append(textBuffer, 0, textLength);
                        text.addElement(line.toString());
                    }

                    line.delete(0, line.length());
                    lineWidth = 0;
                    textLength = 0;
                    break;
                case ' ':
                    // The word is measured before its trailing space is added, so only the word
                    // itself decides whether the line wraps.
                    int wordWidth =
                        TEXTFONT.charsWidth(textBuffer, 0, textLength);

                    // With a line width of 120 and a 10-pixel word, 130 exceeds 128, so the line
                    // is emitted and the word starts the next one.
                    if (lineWidth + wordWidth > maxWidth) {
                        text.addElement(line.toString());
                        line.delete(0, line.length());
                        lineWidth = 0;
                    }

                    // The space is kept at the end of the word, and lineWidth counts it through
                    // spaceWidth.
                    appendChar(' ');
                    lineWidth += wordWidth + spaceWidth;
                    line.append(textBuffer, 0, textLength);
                    textLength = 0;
                    break;
                default:
                    appendChar((char)letter);
                }

                letter = reader.read();
            }

            // The text after the last line break is flushed by the same rule as a line break, so a
            // file without a final newline still yields its last line.
            if (TEXTFONT.charsWidth(textBuffer, 0, textLength) +
                lineWidth > maxWidth) {
                text.addElement(line.toString());
                text.addElement(new String(textBuffer, 0, textLength));
            } else {
                line.append(textBuffer, 0, textLength);
                text.addElement(line.toString());
            }

            reader.close();
        } catch (IOException e) {
            text.addElement("никакие доступные данные");
        }
    }

    /**
     * Rows below careers.length select a career in place and keep the menu open; the others play,
     * ask before clearing, edit the name, or go back.
     */
    private void careerMenuAction(boolean back)
    {
        if (back || selected == CAREER_BACK) {
            setMenu(MAIN_MENU, MAIN_SIZE, MAIN_TITLE);
            return;
        }

        if (selected >= 0 && selected < careers.length) {
            currentCareer = selected;
            return;
        }

        switch (selected)
        {
        case PLAY_CAREER:
            // Starts the game at the stored level of the selected career.
            midlet.startGame(getCurrent().level);
            return;

        case CLEAR_CAREER:
            setMenu(ACK_MENU, ACK_SIZE, ACK_TITLE);
            return;

        case CAREER_NAME:
            // The name is loaded uppercased so the LEFT/RIGHT letter range applies, and nameIndex
            // points at its last letter.
            String name = careers[currentCareer].name.toUpperCase();
            name.getChars(0, name.length(), nameChars, 0);
            nameIndex = name.length() - 1;
            setMenu(NAME_MENU, NAME_SIZE, NAME_TITLE);
        }
    }

    /**
     * Only confirming OK resets the current career's score and level and saves it; OK, cancel and
     * back all return to the career menu.
     */
    private void clearCareerAction(boolean back)
    {
        if (!back && selected != CANCEL_ACK) {
            careers[currentCareer].score = 0;
            careers[currentCareer].level = MIN_LEVEL;
            midlet.writeCareers(careers);
        }

        setMenu(CAREER_MENU, CAREER_SIZE, CAREER_TITLE);
    }

    /**
     * Clears to the background colour, draws the logo and the optional title, and then paints the
     * current menu's rows starting below them.
     */
    public void paint(Graphics graphics)
    {
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, getWidth(), getHeight());

        // horizontal starting point
        int x = Math.max(0, (getWidth() >> 1) - 88);

        graphics.drawImage(images[MENU_NOTE], x, 0, Graphics.TOP | Graphics.LEFT);

        int y = 10;

        if (title != null)
        {
            graphics.setFont(TITLEFONT);
            graphics.drawString(title, x + (logoWidth >> 1), y,
                                Graphics.TOP | Graphics.HCENTER);
            // The title takes its font height plus 3 pixels of spacing.
            y += 3 + titleHeight;
        }

        switch (menuId)
        {
        case MAIN_MENU:
            paintMain(graphics, x, y);
            break;
        case CAREER_MENU:
            paintCareer(graphics, x, y);
            break;
        case SCROLL_MENU:
            paintHelpPage(graphics, x, y);
            break;
        case HELP_MENU:
            paintHelp(graphics, x, y);
            break;
        case ACK_MENU:
            paintAck(graphics, x, y);
            break;
        case SCORE_MENU:
            paintScore(graphics, x, y);
            break;
        case CREDITS_MENU:
            paintCredits(graphics, x, y);
            break;
        case NAME_MENU:
            paintName(graphics, x, y);
            break;
        }
    }

    /**
     * The credits image is drawn from y = 0 over the logo, so the y argument is not used.
     */
    private void paintCredits(Graphics graphics, int x, int y)
    {
        graphics.drawImage(images[MENU_CREDITS],
                           x, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Each row moves down by item height plus 3 pixels, in the same order as the row index
     * constants.
     */
    private void paintMain(Graphics graphics, int x, int y)
    {
        graphics.setFont(ITEMFONT);
        paintItem(graphics, PLAY_GAME, "новая игра", x, y);
        y += itemHeight + 3;
        paintItem(graphics, HIGHSCORE, "высокое множество", x, y);
        y += itemHeight + 3;
        paintItem(graphics, HELP, "помощь", x, y);
        y += itemHeight + 3;
        paintItem(graphics, QUIT, "Выход", x, y);
    }

    private void paintHelp(Graphics graphics, int x, int y)
    {
        graphics.setFont(ITEMFONT);
        paintItem(graphics, HELP_HOWTO, "как играть", x, y);
        y += itemHeight + 3;
        paintItem(graphics, HELP_CONTROL, "средства управления", x, y);
        y += itemHeight + 3;
        paintItem(graphics, HELP_TIPS, "уловки подсказок", x, y);
        y += itemHeight + 3;
        paintItem(graphics, HELP_CREDITS, "кредиты", x, y);
        y += itemHeight + 3;
        paintItem(graphics, HELP_BACK, "назад", x, y);
    }

    /**
     * Shows the label and the letters 0 to nameIndex on one line in the title font, then the four
     * editor rows.
     */
    private void paintName(Graphics graphics, int x, int y)
    {
        graphics.setFont(TEXTFONT);
        int labelX = x + ARROW_WIDTH + 13;
        graphics.drawString(NAME, labelX, y +
                            TITLEFONT.getBaselinePosition(),
                            Graphics.BASELINE|Graphics.LEFT);
        graphics.setFont(TITLEFONT);
        graphics.drawChars(nameChars, 0, nameIndex + 1, labelX + nameLabelWidth,
                           y, Graphics.TOP | Graphics.LEFT);
        y += 3 + titleHeight;

        graphics.setFont(ITEMFONT);
        paintItem(graphics, NAME_NEXT, "следующее письмо", x, y);
        y += itemHeight + 3;
        paintItem(graphics, NAME_PREV, "ясное письмо", x, y);
        y += itemHeight + 3;
        paintItem(graphics, NAME_OK, "хорошо", x, y);
        y += itemHeight + 3;
        paintItem(graphics, NAME_CANCEL, "отменить", x, y);
    }

    /**
     * Career entries use the smaller text font and are selectable rows 0 to careers.length - 1,
     * and the action rows follow below them.
     */
    private void paintCareer(Graphics graphics, int x, int y)
    {
        graphics.setFont(TEXTFONT);
        for (int k = 0; k < careers.length; k++) {
            paintCareerEntry(graphics, k, x, y);
            y += textHeight + 3;
        }

        graphics.setFont(ITEMFONT);
        paintItem(graphics, PLAY_CAREER, "карьера игры", x, y);
        y += itemHeight + 3;
        paintItem(graphics, CLEAR_CAREER, "ясная карьера", x, y);
        y += itemHeight + 3;
        paintItem(graphics, CAREER_NAME, "поменяйте имя", x, y);
        y += itemHeight + 3;
        paintItem(graphics, CAREER_BACK, "назад", x, y);
    }

    /**
     * Draws pageSize lines starting at line selected, with up and down arrows when more lines
     * exist above or below.
     */
    private void paintHelpPage(Graphics graphics, int x, int y)
    {
        if (selected > 0) {
            // An up arrow appears whenever the view has scrolled past the first line.
            graphics.drawImage(images[ARROW_UP],
                               x + 10, y,
                               Graphics.TOP | Graphics.LEFT);
        }

        graphics.setFont(TEXTFONT);

        // Short text shows fewer than linesPerPage lines, so the loop never reads past the end of
        // the vector.
        int pageSize = Math.min(linesPerPage, currentHelp.size());
        for (int k = selected; k < selected + pageSize; k++) {
            graphics.drawString((String)currentHelp.elementAt(k),
                                x + ARROW_WIDTH + 13, y,
                                Graphics.TOP | Graphics.LEFT);
            y += textHeight;
        }

        // The down arrow is anchored by its bottom edge at the end of the text, and it is drawn
        // only if further scroll positions remain.
        if (selected + 1 < itemCount) {
            graphics.drawImage(images[ARROW_DOWN],
                               x + 10, y,
                               Graphics.BOTTOM | Graphics.LEFT);
        }

        y += 3;
        graphics.setFont(ITEMFONT);
        // Passing selected as the row index makes paintItem always draw the back row with the
        // cursor nail.
        paintItem(graphics, selected, "назад", x, y);
    }

    private void paintAck(Graphics graphics, int x, int y)
    {
        graphics.setFont(TEXTFONT);
        graphics.drawString("действительно ли уверены?",
                            x + ARROW_WIDTH + 13, y, Graphics.TOP | Graphics.LEFT);
        y += textHeight + 3;

        graphics.setFont(ITEMFONT);
        paintItem(graphics, OK_ACK, "хорошо", x, y);
        y += itemHeight + 3;
        paintItem(graphics, CANCEL_ACK, "отменить", x, y);
    }

    /**
     * Lists every stored score and marks the one matching score; if score is not in the list, it
     * is added below without a rank.
     */
    private void paintScore(Graphics graphics, int x, int y)
    {
        boolean in = false;

        for (int k = 0; k < scores.length; k++) {
            graphics.setFont(TEXTFONT);

            if (scores[k] == score) {
                in = true;
                paintScoreEntry(graphics, k, x, y, scores[k], true);
            } else paintScoreEntry(graphics, k, x, y, scores[k], false);

            y += textHeight + 3;
        }

        if (!in && score != null) {
            paintScoreEntry(graphics, -1, x, y, score, true);
            y += textHeight + 3;
        }

        graphics.setFont(ITEMFONT);
        paintItem(graphics, SCORE_BACK, "назад", x, y);
    }

    /**
     * A negative n leaves out the rank; otherwise the rank is n + 1, so entry 0 shows as "1. ".
     */
    private void paintScoreEntry(Graphics graphics, int n, int x, int y,
                                 Score score, boolean current)
    {
        StringBuffer entry = new StringBuffer();

        if (n >= 0) {
            entry.append(n + 1);
            entry.append(". ");
        }

        entry.append(score.name);
        entry.append(", ");
        entry.append(score.score);
        entry.append("золото");

        String textEntry = entry.toString();

        int x2 = x + ARROW_WIDTH + 13;
        int width = TEXTFONT.stringWidth(textEntry);

        // The gold nail is placed 3 pixels after the text's measured width.
        if (current) {
            graphics.drawImage(images[MENU_NAIL_GOLD],
                               x2 + width + 3, y,
                               Graphics.TOP | Graphics.LEFT);
        }

        graphics.drawString(textEntry, x2, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The gold nail marks the chosen career, while the regular nail from paintItem marks the row
     * under the cursor, so both can appear on one entry.
     */
    private void paintCareerEntry(Graphics graphics, int n, int x, int y)
    {
        StringBuffer entry = new StringBuffer();

        entry.append(careers[n].name);
        entry.append(". уровень ");
        entry.append(careers[n].level);
        entry.append(", ");
        entry.append(careers[n].score);

        String textEntry = entry.toString();

        int x2 = x + ARROW_WIDTH + 13;
        int width = TEXTFONT.stringWidth(textEntry);

        if (currentCareer == n) {
            graphics.drawImage(images[MENU_NAIL_GOLD],
                               x2 + width + 3, y,
                               Graphics.TOP | Graphics.LEFT);
        }

        paintItem(graphics, n, textEntry, x, y);
    }

    /**
     * Draws one row in black, with the cursor nail at x + 10 when n is the selected row, and the
     * text at the shared offset x + ARROW_WIDTH + 13.
     */
    private void paintItem(Graphics graphics,
                           int n,
                           String item,
                           int x, int y)
    {
        graphics.setColor(0);

        if (selected == n) {
            graphics.drawImage(images[MENU_NAIL],
                               x + 10, y,
                               Graphics.TOP | Graphics.LEFT);
        }

        graphics.drawString(item, x + ARROW_WIDTH + 13, y,
                            Graphics.TOP | Graphics.LEFT);
    }
}
