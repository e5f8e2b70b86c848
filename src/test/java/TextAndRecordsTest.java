/*
 * Checks the help page's wrapping in each of the five languages against the engine's glyph widths,
 * and the save-and-load round trip of options and best scores in the record store. The wrapping
 * test sets the language and rebuilds the page directly, without keys.
 */
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;

/** The help text's wrapping in every language, and what the record store keeps. */
public class TextAndRecordsTest extends Host {

    private static int width(String line) {
        // Sums per-character advances from the glyph table, indexed from the space character, code
        // 32, so '!' uses entry 1.
        byte[] advances = (byte[]) get(screen, "glyphAdvances");
        int w = 0;
        for (int i = 0; i < line.length(); i++) {
            w += advances[line.charAt(i) - 32];
        }
        return w;
    }

    private static String firstWord(String s) {
        s = s.trim();
        return s.indexOf(' ') < 0 ? s : s.substring(0, s.indexOf(' '));
    }

    @Test
    public void helpLinesBreakAtHashesAndFitTheScreenInEveryLanguage() throws Exception {
        menu();
        for (int language = 0; language < 5; language++) {
            canvas.assets.language = language;
            screen.buildTextPage();
            String text = canvas.assets.texts[canvas.assets.TEXT_CRIME_REPORTER_HELP][language];
            Vector lines = screen.textLines;
            Vector starts = new Vector();
            StringBuffer words = new StringBuffer();
            for (int i = 0; i < lines.size(); i++) {
                String line = (String) lines.elementAt(i);
                assertEquals(-1, line.indexOf('#'));
                // Each line must fit 118 pixels, the screen's 128 minus 10, unless it is a single
                // word that cannot be broken.
                assertTrue(line, width(line) <= 128 - 10 || line.trim().indexOf(' ') < 0);
                starts.addElement(firstWord(line));
                words.append(' ').append(line);
            }
            // Joined back together, the lines must hold every word of the source in order, with #
            // counted as a break.
            assertArrayEquals("every word, in order", text.replace('#', ' ').trim().split(" +"),
                    words.toString().trim().split(" +"));
            String[] paragraphs = text.split("#");
            for (int i = 1; i < paragraphs.length; i++) {
                // Each paragraph after a # must start a line of its own.
                assertTrue("a line starts after each #", starts.contains(firstWord(paragraphs[i])));
            }
        }
    }

    @Test
    public void optionsAndBestScoresAreSavedAndLoadedAgain() throws Exception {
        start();
        // hasSavedRecords is false before any save.
        assertFalse(screen.hasSavedRecords());
        LocalizedStrings options = new LocalizedStrings();
        options.initialize();
        assertTrue("no options saved: sound on", options.soundOn);
        assertEquals("no options saved: English", 0, options.language);
        options.soundOn = false;
        options.language = 4;
        // Saving twice keeps only the latest options: language 3, sound off.
        options.saveOptions();
        options.language = 3;
        options.saveOptions();
        LocalizedStrings loaded = new LocalizedStrings();
        loaded.initialize();
        assertFalse(loaded.soundOn);
        assertEquals("the latest save", 3, loaded.language);

        int[] best = screen.bestScores;
        best[0] = 10;
        best[1] = 0;
        screen.saveBestScores();
        best[0] = 12;
        screen.saveBestScores();
        assertTrue(screen.hasSavedRecords());
        java.util.Arrays.fill(best, -1);
        screen.loadBestScores();
        // Best scores likewise come back from the second save only, 12 rather than 10, with the
        // rest as written.
        assertArrayEquals(new int[] {12, 0, -1, -1, -1, -1, -1, -1, -1}, best);
    }
}
