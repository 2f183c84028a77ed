/*
 * Runs the game's startup and screen flow on one shared canvas. On first start it shows an image
 * screen and starts a loader thread that loads the splash and menu images, keeps the splash up for
 * the configured delay, builds the main menu from stored scores and careers, then loads the game
 * and status images. Every screen change goes through switchScreen. A level runs as startGame,
 * then notifyLevel, then notifyExit or notifyFailed, each time passing through the image screen.
 * The thread field doubles as a cancel flag, because destroyApp clears it and the loading steps
 * check it.
 */
package com.garmefen.midp.goldrush;

import com.garmefen.midp.shared.CanvasInterface;
import com.garmefen.midp.shared.GameCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GoldRushMidlet extends MIDlet implements Runnable,
        GoldRushConstants {
    /**
     * Loader thread, and also the cancel flag: set to null by destroyApp and when loading ends,
     * and checked before each image load and before the menu is built.
     */
    private Thread thread;
    private MainMenu mainMenu;
    private GoldRushDisplay display;
    private ImageScreen imageScreen;
    private MediaHandler mediaHandler;
    private RecordHandler recordHandler;
    private long imageDelay;
    /**
     * The one Canvas every screen is drawn on, swapped in through CanvasInterface.set.
     */
    Canvas canvas;
    Image[] menuImg;
    Image[] gameImg;
    Image[] statusImg;

    /**
     * Clearing thread first makes the loader stop at its next check; each helper is stopped only
     * if it was created.
     */
    protected void destroyApp(boolean unconditional) {
        thread = null;
        if(display != null) display.stop();
        if(mediaHandler != null) mediaHandler.stop();
        if(recordHandler != null) recordHandler.close();
        Display.getDisplay(this).setCurrent(null);
    }

    protected void pauseApp() {
    }

    public void run() {

        long millis = System.currentTimeMillis();
        try {

            // create loading image
            StringBuffer pathbuf = new StringBuffer();
            // The splash fills its own slot first, then loadImages fills indices 1 to 10.
            Image[] images = new Image[11];

            pathbuf.append(PATH);
            pathbuf.append(MENUDIR);
            pathbuf.append(IMAGEID);
            pathbuf.append(SPLASH);
            pathbuf.append(IMGEXT);
            images[SPLASH] = Image.createImage(pathbuf.toString());

            // show loading image
            if(imageScreen.isVisible()) {
                imageScreen.setImage(images[SPLASH]);
            }

            loadImages(images, 1, MENUDIR, pathbuf);

            // set menu images and show for a while
            menuImg = images;
            // Total time the splash must stay up, counted from the start of run, read from the app
            // property with a default of 4000 ms.
            imageDelay = parseInt("img_delay", 4000);
            try {
                long millis2 = System.currentTimeMillis();
                // Sleeps only for the time loading left over: if loading took 1500 ms with a 4000
                // ms delay, it sleeps 2500 ms, and if loading took longer, it sleeps not at all.
                long diff = imageDelay - (millis2 - millis);
                if(thread != null && diff > 0) Thread.sleep(diff);
            } catch(InterruptedException ix) {
            }
            notifyMenuImages();

            // load game images
            images = new Image[100];
            loadImages(images, 0, GAMEDIR, pathbuf);
            gameImg = images;

            // load status images
            images = new Image[16];
            loadImages(images, 0, STATUSDIR, pathbuf);
            statusImg = images; 

        } catch (Exception ex) {
            ex.printStackTrace();
            notifyError(ex.getMessage());

        } finally {
            // Marks loading as finished or failed, so later checks of thread see no loader.
            thread = null;
        }
    }

    private void loadImages(Image[] images, int idx, String path, 
                                        StringBuffer pathbuf) throws Exception {
        // Stops early if destroyApp has cleared thread, leaving the rest of the array null.
        for(; thread != null && idx < images.length; idx++) {

            // The buffer is reused, so it is emptied before each path of the form PATH + dir +
            // IMAGEID + index + IMGEXT is built.
            pathbuf.delete(0, pathbuf.length());
            pathbuf.append(PATH);
            pathbuf.append(path);
            pathbuf.append(IMAGEID);
            pathbuf.append(idx);
            pathbuf.append(IMGEXT);

            images[idx] = Image.createImage(pathbuf.toString());
        }
    }

    void notifyMenuImages() {
        // Builds the menu only if loading was not cancelled and the splash screen is still
        // showing; it opens the record store that later writes use.
        if(thread != null && imageScreen.isVisible()) {
            recordHandler = new RecordHandler(RECORD_NAME);
            Score[] scores = recordHandler.getScores();
            Career[] careers = recordHandler.getCareers();
            mainMenu = new MainMenu(canvas, menuImg, 0, this, careers, scores);
            switchScreen(imageScreen, mainMenu);
        }
    }

    /**
     * The old screen may be null on the first switch; commands go to the new screen only where the
     * canvas supports them.
     */
    private void switchScreen(GameCanvas oldCanvas, GameCanvas newCanvas) {
        if(oldCanvas != null) oldCanvas.setVisible(false);
        CanvasInterface inface = (CanvasInterface)canvas;
        inface.set(newCanvas);
        if(inface.supportCommands()) 
            canvas.setCommandListener(newCanvas);
        newCanvas.setVisible(true);
    }

    void notifyError(String s) {
        System.out.println("error: " + s);
        destroyApp(false);
        notifyDestroyed();
    }

    /**
     * Ignored unless the image screen is showing; the display is created once, with a paint delay
     * from the app property (default 100), and reused for later levels.
     */
    void notifyLevel(Level level) {
        if(imageScreen.isVisible()) {
            if(display == null) {
                long delay = parseInt("paint_delay", 100);
                display = new GoldRushDisplay(
                        canvas, this, gameImg, statusImg, delay);
            }
            if(!display.setLevel(level)) {
                notifyError("Error starting game");
            } else {
                switchScreen(imageScreen, display);
                display.start();
            }
        }
    }

    /**
     * The media handler is created on first use. The loading image gets a zero delay, so no timer
     * runs and it stays until notifyLevel, a key or a command.
     */
    void startGame(int nr) {
        if(mediaHandler == null)
                mediaHandler = new MediaHandler(this, imageDelay);
        mediaHandler.loadLevel(nr);
        imageScreen.init(mainMenu, menuImg[MENU_LOADING], 0L);
        switchScreen(mainMenu, imageScreen);
    }

    /**
     * A null target quits the app, and the image screen as target starts the current career's
     * level; the end-of-level screen uses that second path.
     */
    void notifyScreenExit(GameCanvas nextScreen) {
        if(nextScreen == null) {
            destroyApp(false);
            notifyDestroyed();

        } else if(imageScreen == nextScreen) {
            startGame(mainMenu.getCurrent().level);

        } else {
            switchScreen(imageScreen, nextScreen);
        }
    }

    /**
     * A missing or non-numeric property falls back to the default.
     */
    int parseInt(String property, int defaultValue) {
        String str = super.getAppProperty(property);
        if(str != null) {
            try {
                return Integer.parseInt(str);
            } catch(NumberFormatException nfe) {}
        }
        return defaultValue;
    }

    protected void startApp() throws MIDletStateChangeException {

        // Once the menu exists, a restart only shows the menu's canvas again instead of rebuilding
        // everything.
        if(mainMenu != null) {
            Display.getDisplay(this).setCurrent(mainMenu.getCanvas());
            return;

        } else {

            canvas = GameCanvas.createCanvas();
            if(((CanvasInterface)canvas).supportCommands())
                canvas.addCommand(new Command("Back", Command.BACK, 1));

            imageScreen = new ImageScreen(0, canvas, this);
            switchScreen(null, imageScreen);
            Display.getDisplay(this).setCurrent(canvas);

            thread = new Thread(this);
            thread.start();
        }
    }

    void notifyFailed() {
        display.stop();
        // Shows the failed image, which returns to the main menu after imageDelay or on a key
        // press.
        imageScreen.init(mainMenu, menuImg[MENU_FAILED], imageDelay);
        switchScreen(display, imageScreen);
    }

    void notifyExit(Level level, int amount) {

        display.stop();

        Career career = mainMenu.getCurrent();
        // After the last level the final total goes into the high score table, which is kept in
        // descending order.
        if(career.level == MAX_LEVEL) {

            // check high scores
            Score[] scores = mainMenu.scores;
            mainMenu.score = 
            new Score(career.name, career.score + amount);
            // Skips entries higher than the new score, then at the first entry not higher it
            // shifts the tail down one and drops the last. For [900, 500, 200] and 600, it stops
            // at index 1 and gives [900, 600, 500]. A score below every entry is not added, and a
            // tie goes ahead of the existing entry.
            for(int i = 0; i < scores.length; i++)
                if(mainMenu.score.score < scores[i].score) continue;
                else {
                    if(i + 1 < scores.length)
                    System.arraycopy(scores, 
                                i, scores, i + 1, scores.length - (i + 1));
                    scores[i] = mainMenu.score;
                    break;
                }
            recordHandler.writeScores(mainMenu.scores, true);

            // game ended
            career.level = MIN_LEVEL;
            career.score = 0;

            mainMenu.setMenu(2, 1, "- High scores -");
            imageScreen.init(mainMenu, menuImg[MENU_END_GAME], imageDelay);

        } else {

            career.score += amount;
            career.level++;
            // The screen returns to itself, so notifyScreenExit starts the next level.
            imageScreen.init(imageScreen, menuImg[MENU_END_LEVEL], imageDelay);
        }

        // Careers are saved on both paths, the reset after the last level and the advance after
        // any other.
        recordHandler.writeCareers(mainMenu.careers, true);
        switchScreen(display, imageScreen);
    }

    // write career to store
    void writeCareers(Career[] careers) {
        recordHandler.writeCareers(careers, true);
    }
}
