package com.garmefen.midp.goldrush;

import com.garmefen.midp.bigblocks.FieldDisplay;
import com.garmefen.midp.shared.GameCanvas;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * A phone running GoldRush: MicroEmulator headless in the test's own JVM, record
 * stores in memory. Keys and taps go to the canvas as a phone's would.
 */
final class Phone {
    /**
     * Negative key codes the canvas gets for the arrow and select keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;

    final GoldRushMidlet midlet;

    private Phone(GoldRushMidlet midlet) {
        this.midlet = midlet;
    }

    /** Starts the MIDlet with the splash shown for imageDelay ms; returns at once. */
    static Phone start(int imageDelay) throws IOException {
        // A JAD is written for each start to carry img_delay, the time each image screen shows.
        File jad = File.createTempFile("goldrush", ".jad");
        jad.deleteOnExit();
        try (Writer out = new FileWriter(jad)) {
            out.write("MIDlet-Name: GoldRush\nMIDlet-Vendor: Garmefen\nMIDlet-Version: 1.0.0\n"
                    + "img_delay: " + imageDelay + "\n");
        }
        // Headless runs in this JVM with the system class loader. The midlet's classes are then
        // the ones the test casts to and reads.
        Headless.main(new String[] {"--appclassloader", "system",
                GoldRushMidlet.class.getName(), "--propertiesjad", jad.getPath()});
        return new Phone((GoldRushMidlet) MIDletBridge.getCurrentMIDlet());
    }

    /** Starts the MIDlet and waits for its main menu. */
    static Phone startToMenu() throws IOException {
        return startToMenu(100);
    }

    /** Starts the MIDlet, its screens shown for imageDelay ms, and waits for its main menu. */
    static Phone startToMenu(int imageDelay) throws IOException {
        Phone phone = start(imageDelay);
        // The menu field stays null until loading ends, so check it before isVisible.
        phone.waitFor(() -> phone.menu() != null && phone.menu().isVisible());
        return phone;
    }

    /** Ends the MIDlet as Quit does, unless it has ended already. */
    void quit() {
        // Only acts while this midlet is current, so a test that ended it already does not end it
        // twice.
        if (MIDletBridge.getCurrentMIDlet() == midlet) {
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
        }
    }

    boolean running() {
        return MIDletBridge.getCurrentMIDlet() == midlet;
    }

    Canvas canvas() {
        return midlet.canvas;
    }

    /** The screen the canvas shows now. */
    GameCanvas screen() {
        return (GameCanvas) field(midlet.canvas, "gameCanvas");
    }

    MainMenu menu() {
        return (MainMenu) field(midlet, "mainMenu");
    }

    ImageScreen imageScreen() {
        return (ImageScreen) field(midlet, "imageScreen");
    }

    GoldRushDisplay game() {
        return (GoldRushDisplay) field(midlet, "display");
    }

    Player player() {
        return (Player) field(game(), "player");
    }

    Cart cart() {
        return (Cart) field(game(), "cart");
    }

    StatusBar statusBar() {
        return (StatusBar) field(game(), "statusBar");
    }

    FieldDisplay field() {
        return (FieldDisplay) field(game(), "display");
    }

    int tile(int x, int y) {
        return field().getValue(x, y);
    }

    /** Presses each key as the canvas gets it from the phone. */
    void keys(int... keyCodes) {
        for (int keyCode : keyCodes)
            call(midlet.canvas, "keyPressed", keyCode);
    }

    /**
     * Plays keypad keys ('2', '4', '5', ... '*'), each once the game has taken the
     * one before and the player stands still.
     */
    void play(String keypad) {
        for (char key : keypad.toCharArray()) {
            // Waiting first keeps a key from being lost while the game is busy.
            waitFor(this::idle);
            // The char's value is the keypad key code: '2' is 50, the same as Canvas.KEY_NUM2.
            keys(key);
        }
    }

    /** Starts level lN from the menu, as Play career does, and waits until it is shown. */
    void startLevel(int n) {
        midlet.startGame(n);
        waitForLevel(n);
    }

    /** Waits until the image screen shows the given image. */
    void waitForImage(Image image) {
        waitFor(() -> imageScreen().isVisible() && field(imageScreen(), "image") == image);
    }

    /** Waits until the level shown is the given one. */
    void waitForLevel(int id) {
        waitFor(() -> game() != null && game().isVisible()
                && ((Level) field(game(), "level")).id == id);
    }

    private boolean idle() {
        // A queued action still counts as busy.
        if ((Integer) field(game(), "pendingAction") != 0)
            return false;
        switch (player().state) {
            case Player.PLAYER_WALK:
            case Player.PLAYER_WALK_BETWEEN:
            case Player.PLAYER_HACK:
                return false;
            case Player.PLAYER_CART:
                // In a cart the player is idle only once the cart rests.
                return cart().state == Cart.CART_REST;
        }
        return true;
    }

    void waitFor(BooleanSupplier condition) {
        // Gives up after 20 s and polls every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Reads a field of the object or of one of its superclasses, private or not. */
    static Object field(Object object, String name) {
        // Walks up the superclasses to Object, so fields declared higher up are found too.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Calls a method with int arguments, or none, whatever its access. */
    static Object call(Object object, String name, int... args) {
        // Every parameter type is int. A method of that name with other parameter types is not
        // found.
        Class<?>[] types = new Class<?>[args.length];
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = int.class;
            values[i] = args[i];
        }
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                return m.invoke(object, values);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no method " + name);
    }
}
