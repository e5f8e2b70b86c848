/*
 * Walks the splash screens, the main menu and each of its entries in one MIDlet. The tests run in
 * name order because each one starts from wherever the last left the menu. Checks read the engine
 * and asset fields directly or by reflection, and sample pixels of the emulator screen to confirm
 * drawing. job10 saves options that later tests in the same JVM read, and job12 closes the MIDlet,
 * so it must come last.
 */
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** Jobs 1, 2, 9, 10, 11 and 12: the start, the main menu and its entries, in one MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends Host {

    /**
     * Plain RGB values as pixel() returns them.
     */
    private static final int WHITE = 0xFFFFFF, BLACK = 0;

    @Test
    public void job01_startShowsBothSplashImagesThenTheMenu() throws Exception {
        start();
        // A splash image counts as shown once the centre pixel is not white; the second image must
        // also differ from the first at that pixel.
        waitFor("the first splash image", () -> state() == SPLASH && screen.splashIndex == 0 && pixel(64, 64) != WHITE);
        int first = pixel(64, 64);
        waitFor("the second splash image", () -> screen.splashIndex == 1 && pixel(64, 64) != WHITE && pixel(64, 64) != first);
        menu();
        assertEquals(0, cursor());
        // Language 0 is English, so the first entry reads Start Game.
        assertEquals("Start Game", canvas.assets.texts[canvas.assets.TEXT_START][canvas.assets.language]);
        waitFor("the menu's first entry drawn", () -> pixel(64, 18) == WHITE && pixel(6, 30) == BLACK);
    }

    @Test
    public void job02_menuMovesTheSelectorAndOpensTheEntry() throws Exception {
        menu();
        tap(UP);
        // Up at the first entry keeps the cursor at 0, and six downs over five entries stop at
        // Exit, index 4.
        assertEquals("the selector stops at the top", 0, cursor());
        for (int i = 0; i < 6; i++) {
            tap(DOWN);
        }
        assertEquals("the selector stops at Exit", 4, cursor());
        tap(UP);
        tap(UP);
        tap(UP);
        // Three ups from Exit land on Help, index 1, and the left soft key opens the selected
        // entry just as fire does.
        tap(SOFT_LEFT);
        waitFor("Help, opened by the left soft key", () -> state() == HELP);
        tap(FIRE);
        menu();
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        waitFor("Credits, opened by fire", () -> state() == CREDITS);
        tap(FIRE);
        // Fire on Credits returns straight to the menu; tap's own sleep is enough, so there is no
        // waitFor.
        assertEquals(MENU, state());
    }

    @Test
    public void job09_helpWrapsTheTextAndScrollsWithinItsEnds() throws Exception {
        open(1);
        waitFor("the help page", () -> state() == HELP);
        // textLines holds the help text already wrapped into screen lines, starting with its
        // title.
        Vector lines = screen.textLines;
        assertTrue(lines.size() > 20);
        assertEquals("Crime Reporter", lines.elementAt(0));
        assertTrue(lines.contains("control the bike."));
        waitFor("the text drawn", () -> pixel(64, 33) == WHITE);
        // textScrollY falls as the text scrolls down, and canScrollDown clears at the end, after
        // which further downs change nothing; scrolled fully back up it rests at 50.
        int top = screen.textScrollY;
        for (int i = 0; i < 60 && screen.canScrollDown; i++) {
            tap(DOWN);
        }
        assertFalse(screen.canScrollDown);
        int bottom = screen.textScrollY;
        assertTrue(bottom < top);
        tap(DOWN);
        assertEquals("no scrolling past the end", bottom, screen.textScrollY);
        for (int i = 0; i < 60 && screen.canScrollUp; i++) {
            tap(UP);
        }
        tap(UP);
        assertEquals("no scrolling past the top", 50, screen.textScrollY);
        tap(SOFT_LEFT);
        menu();
        // Leaving Help keeps the cursor on the Help entry.
        assertEquals(1, cursor());
    }

    @Test
    public void job10_optionsToggleSoundCycleLanguagesAndAreSaved() throws Exception {
        open(2);
        waitFor("the options", () -> state() == OPTIONS);
        boolean sound = canvas.assets.soundOn;
        // The first entry toggles sound. On the second entry, each fire advances the language 1,
        // 2, 3, 4, 0, so after five fires the start text is back to the original.
        tap(FIRE);
        assertEquals(!sound, canvas.assets.soundOn);
        tap(DOWN);
        String start = canvas.assets.texts[canvas.assets.TEXT_START][canvas.assets.language];
        for (int language = 1; language <= 5; language++) {
            tap(FIRE);
            assertEquals(language % 5, canvas.assets.language);
            String now = canvas.assets.texts[canvas.assets.TEXT_START][canvas.assets.language];
            assertTrue(language == 5 ? now.equals(start) : !now.equals(start));
        }
        // A sixth fire leaves language 1, whose start text must read Inizio Gioco.
        tap(FIRE);
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        menu();
        assertEquals("Inizio Gioco", canvas.assets.texts[canvas.assets.TEXT_START][canvas.assets.language]);
        // A new LocalizedStrings reads the saved options back, so both the language and the sound
        // setting must have been stored.
        LocalizedStrings next = new LocalizedStrings();
        next.initialize();
        assertEquals(1, next.language);
        assertEquals(!sound, next.soundOn);
    }

    @Test
    public void job11_creditsComeInOneAfterAnotherThenReturn() throws Exception {
        open(3);
        waitFor("the credits", () -> state() == CREDITS);
        // Credit names show one after another in creditShown: the first at once, the tenth only at
        // the end, after which the menu returns with the cursor on Credits. Key 5 leaves the
        // credits at once and clears the shown flags.
        assertTrue(screen.creditShown[0]);
        assertFalse(screen.creditShown[9]);
        waitFor("the second name", () -> screen.creditShown[1]);
        assertFalse(screen.creditShown[9]);
        waitFor("the end of the credits", () -> state() == MENU);
        assertTrue(screen.creditShown[9]);
        assertEquals(3, cursor());
        open(3);
        waitFor("the credits again", () -> state() == CREDITS);
        tap(KEY_5);
        assertEquals(MENU, state());
        assertFalse(screen.creditShown[9]);
    }

    @Test
    public void job12_exitClosesTheMidlet() throws Exception {
        // The MIDlet and its game thread are captured before Exit; afterwards a different current
        // MIDlet, a null sounds array and a finished loop show the MIDlet was closed.
        Object game = MIDletBridge.getCurrentMIDlet();
        Thread loop = (Thread) get(canvas, "gameThread");
        open(4);
        waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != game);
        assertNull(get(screen, "sounds"));
        waitFor("the game loop ended", () -> !loop.isAlive());
    }
}
