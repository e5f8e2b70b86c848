/*
 * Checks GameField against the raw resource files it loads and against its scrolling arithmetic.
 * setUp boots the shared emulator host first, then builds a 128 by 128 field from one map file and
 * three layer files. read pulls a whole resource and insists nothing is left over, and assertLayer
 * decodes four-byte records for comparison with the field's per-layer arrays. The second test
 * drives update and advanceScroll and checks the row where the map stops.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** A level's map and three layer files as GameField reads them, and the end of scrolling. */
public class GameFieldTest extends Host {

    private GameField field;

    @Before
    public void setUp() throws Exception {
        start();
        // Built only after start() so the emulator host is running; the 12 passed here is matched
        // by the twelve photo points asserted later.
        field = new GameField(128, 128, "/stage2.png", "/2-base", "/2-mid1", "/2-det1", "/5-ostacoli", 12, 2);
    }

    private static byte[] read(String name, int size) throws Exception {
        InputStream in = GameFieldTest.class.getResourceAsStream(name);
        byte[] data = new byte[size];
        // readFully throws if the resource is shorter than size, and the read() == -1 check below
        // fails if it is longer, so together they pin the exact file length.
        new DataInputStream(in).readFully(data);
        assertEquals("the whole file", -1, in.read());
        return data;
    }

    private static void assertLayer(String name, int count, int[] x, int[] y, int[] tile) throws Exception {
        // Each layer record takes four bytes (x, row, offset, tile), so count records span count *
        // 4 bytes; masking with 0xFF makes bytes 128 to 255 compare as unsigned.
        byte[] data = read(name, count * 4);
        for (int i = 0; i < count; i++) {
            assertEquals(data[4 * i] & 0xFF, x[i]);
            // The field keeps row and offset summed, e.g. bytes 10 and 3 must give a ypos of 13.
            assertEquals("row plus offset", (data[4 * i + 1] & 0xFF) + (data[4 * i + 2] & 0xFF), y[i]);
            assertEquals(data[4 * i + 3] & 0xFF, tile[i]);
        }
    }

    @Test
    public void theMapIsReadRowByRowAndEachLayerAsXRowOffsetTile() throws Exception {
        // 26 columns by 184 rows stored row after row; the field indexes [x][row], so byte row *
        // 26 + x is compared with tileMap[x][row], without masking.
        byte[] map = read("/2-base", 26 * 184);
        for (int row = 0; row < 184; row++) {
            for (int x = 0; x < 26; x++) {
                assertEquals(map[row * 26 + x], field.tileMap[x][row]);
            }
        }
        assertLayer("/2-mid1", field.layer1elements, field.xpos_1, field.ypos_1, field.theme_1);
        assertLayer("/2-det1", field.layer2elements, field.xpos_2, field.ypos_2, field.theme_2);
        assertLayer("/5-ostacoli", field.layer3elements, field.xpos_3, field.ypos_3, field.theme_3);
        assertTrue(field.running);
        assertEquals(12, field.photoPoints.length);
    }

    @Test
    public void theMapScrollsARowEveryFourUpdatesAndStopsAtItsEnd() {
        // At one row every four updates, eight updates move the map from row 0 to row 2.
        for (int i = 0; i < 8; i++) {
            field.update();
        }
        assertEquals(2, field.currentMapY);
        // 200 calls are far more than the rows left; scrolling must stop at 184 - 17 - 2 = 165,
        // keeping the last screenful in view, and clear scrollingMap.
        for (int i = 0; i < 200; i++) {
            field.advanceScroll();
        }
        assertEquals("the last screenful", 184 - 17 - 2, field.currentMapY);
        assertFalse(field.scrollingMap);
    }
}
