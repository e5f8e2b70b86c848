/*
 * Shared harness for the tests: start boots the MIDlet once in MicroEmulator's headless mode at
 * 128 by 128 and caches the display, the canvas and its game engine in static fields that every
 * subclass reuses. Input goes through press, release and tap on the display access, and state is
 * read back by reflection through get, which walks the class chain so private and inherited fields
 * are reachable. waitFor polls a condition, and menu and open build on it to steer from the main
 * menu.
 */
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import static org.junit.Assert.fail;

/** Starts TheMain in MicroEmulator's headless host (once per JVM) and plays it through the keys. */
public class Host {

    /**
     * Negative codes for the navigation and soft keys, character codes for the digit keys 0 and 5.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static final int KEY_0 = 48, KEY_5 = 53;
    /**
     * Values of the engine's state field as state() reads them; 7 is defined in LevelTest as the
     * level intro.
     */
    public static final int SPLASH = 0, MENU = 1, OPTIONS = 2, CREDITS = 3, HELP = 4, PLAY = 5, GAME_OVER = 6,
            LEVEL_SELECT = 8, PHOTOS = 9;

    public static DisplayAccess display;
    public static GameCanvas canvas;
    public static GameScreen screen;

    public static synchronized void start() throws Exception {
        // The synchronized null check lets only the first caller boot the emulator; later test
        // classes in the same JVM share the running MIDlet and whatever state earlier tests left
        // in it.
        if (display == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "128", "128", "TheMain"});
            display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
            // The canvas exists only once the MIDlet has made it current, so the cast must wait
            // for it.
            waitFor("the canvas", () -> display.getCurrent() != null);
            canvas = (GameCanvas) display.getCurrent();
            screen = (GameScreen) get(canvas, "gameEngine");
        }
    }

    /** polls until the condition holds, for a minute at most */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 60 s from now; fail throws an AssertionError, which ends the loop, and
        // otherwise the condition is polled every 5 ms.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            sleep(5);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static void press(int key) {
        display.keyPressed(key);
    }

    public static void release(int key) {
        display.keyReleased(key);
    }

    /** presses and releases a key, then lets the event thread handle both */
    public static void tap(int key) {
        press(key);
        release(key);
        sleep(100);
    }

    public static Object get(Object o, String name) {
        // Starts at the runtime class and walks up to Object, so inherited fields are found; the
        // first class declaring the name wins, and a name in no class gives
        // IllegalArgumentException.
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    public static int integer(Object o, String name) {
        // Unboxes the field's Integer; a field of any other type fails with ClassCastException.
        return ((Integer) get(o, name)).intValue();
    }

    public static int state() {
        return integer(screen, "state");
    }

    public static int cursor() {
        return integer(screen, "menuCursor");
    }

    public static GameField stage() {
        return (GameField) get(screen, "stage");
    }

    public static Rider bike() {
        return (Rider) get(screen, "chase");
    }

    /** whether the stand-in speaker of tune i is playing */
    public static boolean playing(int i) {
        // Takes element i of the engine's sounds array and reads its private playing flag, which
        // the Sound class shown sets in play and clears in stop.
        return ((Boolean) get(((Object[]) get(screen, "sounds"))[i], "playing")).booleanValue();
    }

    /** the colour the emulator's screen shows at x, y */
    public static int pixel(int x, int y) {
        Image shown = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
        int[] rgb = new int[1];
        shown.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so callers compare plain RGB, e.g. 0xFFFFFF for white.
        return rgb[0] & 0xFFFFFF;
    }

    /** waits for the main menu, scrolled in */
    public static void menu() throws Exception {
        start();
        // menuScroll reaching 0 marks the menu as fully scrolled in, so the keys that follow reach
        // a settled menu.
        waitFor("the main menu", () -> state() == MENU && screen.menuScroll == 0);
    }

    /** opens main menu entry n: 0 start, 1 help, 2 options, 3 credits, 4 exit */
    public static void open(int n) throws Exception {
        menu();
        // One tap per step toward n, up when the cursor is past it; the cap of 8 ends the loop if
        // n cannot be reached.
        for (int i = 0; i < 8 && cursor() != n; i++) {
            tap(cursor() > n ? UP : DOWN);
        }
        tap(FIRE);
    }
}
