/*
 * Tests ArrowSpawner and ObstacleSpawner built directly with their counts and a screen size of
 * 128, with positions and active flags set by hand. hitTest is probed at several distances from
 * one active arrow to read its points. update is run under many random seeds to check spawning and
 * counting, and collides is probed around a single car.
 */
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** The criminals' arrows (photo points, spawn counting) and the cars' collision shape. */
public class SpawnerTest extends Host {

    @Before
    public void setUp() throws Exception {
        start();
    }

    private static int activeArrows(ArrowSpawner arrows) {
        // Counts the active slots among the first count entries.
        int n = 0;
        for (int i = 0; i < arrows.count; i++) {
            n += arrows.activeArrows[i] ? 1 : 0;
        }
        return n;
    }

    @Test
    public void photoPointsGrowAsTheBikeNearsAnActiveCriminal() {
        ArrowSpawner arrows = new ArrowSpawner(5, 128);
        Arrays.fill(arrows.activeArrows, false);
        // Only slot 2 is active, at (40, 40).
        arrows.activeArrows[2] = true;
        arrows.flyingArrows[2].posX = 40;
        arrows.flyingArrows[2].posY = 40;
        // With the bike at (30, 45), slot 2 scores 5; lowering it to y 55, 75 and 95 gives 3, 2
        // and 0, and moving it to x 95 also gives 0.
        assertArrayEquals(new int[] {5, 2}, arrows.hitTest(30, 45));
        assertEquals(3, arrows.hitTest(30, 55)[0]);
        assertEquals(2, arrows.hitTest(30, 75)[0]);
        assertEquals("too far below", 0, arrows.hitTest(30, 95)[0]);
        assertEquals("too far right", 0, arrows.hitTest(95, 40)[0]);

        arrows.activeArrows[2] = false;
        assertEquals("no active criminal", 0, arrows.hitTest(30, 45)[0]);
        // Slot 5 is a passer-by: even active and in range, it scores 0.
        arrows.activeArrows[5] = true;
        arrows.flyingArrows[5].posX = 40;
        arrows.flyingArrows[5].posY = 40;
        assertEquals("a passer-by scores nothing", 0, arrows.hitTest(30, 45)[0]);
    }

    @Test
    public void onlySpawnedCriminalsCountAndOneSpawnWaitsForAnExit() {
        ArrowSpawner arrows = new ArrowSpawner(5, 128);
        boolean[] seen = new boolean[2];
        // Seeds 0 to 29 make the random draws repeatable. Each run starts with only slot 4 active
        // at x 52 and _active clear, so one update spawns exactly one more arrow. spawnCount
        // counts it only if it lands in slots 0 to 3, and the seeds must produce both outcomes.
        for (int seed = 0; seed < 30; seed++) {
            arrows.random = new Random(seed);
            Arrays.fill(arrows.activeArrows, false);
            arrows.activeArrows[4] = true;
            arrows._active = false;
            arrows.spawnCount = 0;
            arrows.flyingArrows[4].posX = 52;
            arrows.update();
            assertEquals(2, activeArrows(arrows));
            boolean criminal = false;
            for (int i = 0; i < 4; i++) {
                criminal |= arrows.activeArrows[i];
            }
            assertEquals(criminal ? 1 : 0, arrows.spawnCount);
            seen[criminal ? 1 : 0] = true;
            // A second update adds nothing while slot 4 is still on screen.
            arrows.update();
            assertEquals("one spawn until an arrow leaves", 2, activeArrows(arrows));
        }
        assertTrue(seen[0] && seen[1]);

        // At x -9 slot 4 has left the screen, so update deactivates it and clears _active.
        arrows.flyingArrows[4].posX = -9;
        arrows.update();
        assertFalse("off the screen", arrows.activeArrows[4]);
        assertFalse(arrows._active);
    }

    @Test
    public void carsHitOnTheirDiagonalShapeAndTellWhichIsInFront() {
        // A single car at (60, 40), probed with a 19 by 16 box.
        ObstacleSpawner cars = new ObstacleSpawner(7, 128);
        cars.movingObstacle[0].posX = 60;
        cars.movingObstacle[0].posY = 40;
        // activeHit is set when the box hits from above the car and cleared when it hits from
        // behind. The corner probes show a slanted shape rather than a rectangle: (79, 25) hits
        // while (51, 23) misses.
        assertTrue("on the car", cars.collides(60, 35, 19, 16));
        assertTrue(cars.activeHit);
        assertTrue("into the car's back", cars.collides(60, 50, 19, 16));
        assertFalse(cars.activeHit);
        assertTrue("the bike's lower edge into the car's far corner", cars.collides(79, 25, 19, 16));
        assertFalse("beside the slanted corner", cars.collides(51, 23, 19, 16));
        assertTrue(cars.activeHit);
        assertFalse("far away", cars.collides(0, 0, 19, 16));
    }
}
