/*
 * Plays the game end to end through keys and reflection in a single MIDlet whose state carries
 * from each test to the next, so the name-ascending order matters. job03 reaches level 1, job04 to
 * job06 play inside it, job07 restarts it and finishes it, and job08 plays level 2 to Game Over.
 * job13 and job14 rely on the records, unlocks and cursor left behind. shoot wraps the
 * focus-and-release sequence a photo needs, and most waits watch fields of the engine, stage and
 * bike rather than time.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Jobs 3 to 8, 13 and 14: the levels, played in one MIDlet from level select to Game Over. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest extends Host {

    /**
     * State shown while a level loads, between level select and play.
     */
    private static final int LEVEL_INTRO = 7;

    /** holds fire until the camera is focused for over a second, then releases it: one photo */
    private static void shoot() {
        // Retries until photosTaken grows, since a crash can cut an attempt short. Each round
        // waits for an idle bike, holds fire past a second of focus, releases, then waits for the
        // photo or a state past SHOT. The comparisons with > rely on the Rider state values being
        // ordered.
        int photos = stage().photosTaken;
        while (stage().photosTaken == photos) {
            waitFor("the bike free", () -> bike().state == Rider.STATE_IDLE);
            press(FIRE);
            waitFor("focus held a second", () -> bike().elapsed > 1000 || bike().state > Rider.STATE_FOCUSED);
            release(FIRE);
            waitFor("the shot or a crash", () -> stage().photosTaken > photos || bike().state > Rider.STATE_SHOT);
        }
    }

    @Test
    public void job03_levelSelectBrowsesLevelsAndStartsOnlyUnlockedOnes() throws Exception {
        open(0);
        waitFor("level select", () -> state() == LEVEL_SELECT);
        assertEquals(0, cursor());
        // Ten downs from level 1 must stop at the last of nine levels, index 8.
        for (int i = 0; i < 10; i++) {
            tap(DOWN);
        }
        assertEquals("level 9 is the last", 8, cursor());
        // -1 marks a locked level in bestScores; firing on it must leave level select unchanged
        // after 300 ms.
        assertEquals("level 9 is locked", -1, screen.bestScores[8]);
        tap(FIRE);
        sleep(300);
        assertEquals(LEVEL_SELECT, state());
        for (int i = 0; i < 10; i++) {
            tap(UP);
        }
        assertEquals(0, cursor());
        // Press and release without tap's 100 ms sleep, so the brief LEVEL_INTRO state is not
        // missed.
        press(FIRE);
        release(FIRE);
        waitFor("Loading Level 1", () -> state() == LEVEL_INTRO);
        waitFor("level 1 running", () -> state() == PLAY && stage() != null && stage().running);
        assertEquals(1, screen.currentLevel);
    }

    @Test
    public void job04_playScrollsSteersAndCrashes() throws Exception {
        // Continues in the level job03 started.
        int row = stage().currentMapY;
        waitFor("the map scrolling", () -> stage().currentMapY > row);
        // No key is pressed, so the bike is left to crash into layer 3 on its own; tune 1 is
        // expected to play with the crash.
        waitFor("a crash into layer 3", () -> screen.misses == 1);
        assertTrue(bike().state == Rider.STATE_CRASH || bike().state == Rider.STATE_CRASHED);
        assertTrue(playing(1));
        waitFor("the bike blinking", () -> bike().busy);
        waitFor("the end of blinking", () -> !bike().busy);
        // The bike is busy while it blinks, and the miss count staying at 1 shows no second crash
        // was counted then.
        assertEquals("no fall while blinking over the second layer-3 rows", 1, screen.misses);

        // Steering moves the bike only while the key is held: 100 ms after release it settles, and
        // x must not change over the next 200 ms.
        int x = bike().x;
        press(RIGHT);
        waitFor("steering right", () -> bike().x > x + 10);
        release(RIGHT);
        sleep(100);
        int stopped = bike().x;
        sleep(200);
        assertEquals("release stops", stopped, bike().x);
        int y = bike().y;
        // Up lowers y and down raises it.
        press(UP);
        waitFor("faster", () -> bike().y < y - 4);
        release(UP);
        int up = bike().y;
        press(DOWN);
        waitFor("braking", () -> bike().y > up);
        release(DOWN);
        press(LEFT);
        waitFor("steering left", () -> bike().x < stopped);
        release(LEFT);

        Bobber car = null;
        // Takes the first active obstacle; the loop has no bound, so it relies on at least one
        // being active at this point of the map.
        for (int i = 0; car == null; i++) {
            if (stage().obstacles.activeObstacles[i]) {
                car = stage().obstacles.movingObstacle[i];
            }
        }
        Bobber moving = car;
        int carY = car.posY;
        // Cars travel up the screen, so posY must fall.
        waitFor("a car bobbing across", () -> moving.posY < carY);
        waitFor("criminals flying in", () -> stage().enemies.spawnCount > 0);
    }

    @Test
    public void job05_photoNeedsASecondOfFocusAndUsesOneFilm() throws Exception {
        // Holding 5 for 300 ms is well under the second of focus a shot needs, so releasing
        // returns to idle with all 12 films and no photo.
        waitFor("the bike free", () -> bike().state == Rider.STATE_IDLE);
        press(KEY_5);
        waitFor("focusing", () -> bike().state == Rider.STATE_FOCUS || bike().state == Rider.STATE_FOCUSED);
        sleep(300);
        release(KEY_5);
        waitFor("released too early", () -> bike().state == Rider.STATE_IDLE);
        assertEquals("no shot", 12, stage().films);
        assertEquals(0, stage().photosTaken);

        int score = screen.score;
        shoot();
        assertEquals("one film used", 11, stage().films);
        // The first photo scores 0, 2, 3 or 5 points, added to the score; tune 5 is expected when
        // it scores and tune 4 when it does not.
        int points = stage().photoPoints[0];
        assertTrue(points == 0 || points == 2 || points == 3 || points == 5);
        assertEquals(score + points, screen.score);
        assertTrue(playing(points > 0 ? 5 : 4));
    }

    @Test
    public void job06_pauseAsksExitAndResumesOrLeaves() throws Exception {
        // The right soft key pauses, so the map row must not move, and the pixel at (64, 50) turns
        // black once the Exit? page is drawn. A second right soft key resumes; then pausing again
        // and pressing the left soft key leaves to the menu.
        tap(SOFT_RIGHT);
        assertTrue(screen.paused);
        int row = stage().currentMapY;
        sleep(400);
        assertEquals("paused", row, stage().currentMapY);
        waitFor("the Exit? page", () -> pixel(64, 50) == 0);
        tap(SOFT_RIGHT);
        waitFor("resumed", () -> stage().currentMapY > row);
        tap(SOFT_RIGHT);
        tap(SOFT_LEFT);
        menu();
    }

    @Test
    public void job07_endOfLevelReviewsPhotosThenUnlocksTheNextLevel() throws Exception {
        // Level 1 again from level select, whose cursor sits on level 1.
        open(0);
        waitFor("level select", () -> state() == LEVEL_SELECT);
        tap(FIRE);
        waitFor("level 1 running", () -> state() == PLAY && stage().running);
        shoot();
        shoot();
        // Key 0 ends the level early and leads to the photo review.
        tap(KEY_0);
        waitFor("the photo review", () -> state() == PHOTOS);
        assertEquals(0, screen.currentPhoto);
        tap(FIRE);
        // Each fire shows the next photo; after the second of two photos the level counts as
        // completed and tune 3 plays.
        assertEquals("one photo a press", 1, screen.currentPhoto);
        tap(FIRE);
        waitFor("Level 1 Completed", () -> screen.stageCleared);
        assertTrue(playing(3));
        waitFor("level select", () -> state() == LEVEL_SELECT);
        // Completing level 1 unlocks level 2 (best score 0 instead of -1) and moves the cursor
        // there; level 1's record equals 127 minus the misses.
        assertEquals("level 2 offered", 1, cursor());
        assertEquals("level 2 unlocked", 0, screen.bestScores[1]);
        assertEquals(127 - screen.misses, screen.bestScores[0]);
    }

    @Test
    public void job08_gameOverBelowTheMinimumThenBackToTheMenu() throws Exception {
        // job07 left the cursor on level 2, so fire starts it.
        tap(FIRE);
        waitFor("level 2 running", () -> state() == PLAY && stage().running);
        waitFor("the end of the map", () -> state() != PLAY);
        waitFor("Game Over", () -> state() == GAME_OVER);
        // The level runs to the end with no photos, and Game Over is expected because score minus
        // misses stays below twice the number of criminals spawned.
        assertTrue(screen.score - screen.misses < stage().enemies.spawnCount * 2);
        assertTrue(playing(2));
        tap(FIRE);
        menu();
        open(1);
        // Help is opened after Game Over to check that its text is still drawn white at (64, 33).
        waitFor("the help text drawn after Game Over", () -> state() == HELP && pixel(64, 33) == 0xFFFFFF);
        tap(FIRE);
    }

    @Test
    public void job13_recordsAreLoadedAtTheNextStart() throws Exception {
        // A fresh GameScreen loads the records as the next start would; a level 1 record over 100
        // can only come from job07.
        int[] best = new GameScreen(canvas).bestScores;
        assertTrue("level 1's record", best[0] > 100);
        assertEquals("level 2 unlocked", 0, best[1]);
        assertEquals("level 3 still locked", -1, best[2]);
    }

    @Test
    public void job14_noTunesWhileSoundIsOff() throws Exception {
        open(2);
        waitFor("the options", () -> state() == OPTIONS);
        assertTrue(canvas.assets.soundOn);
        // Fire on the first options entry switches sound off; two downs and fire then return to
        // the menu.
        tap(FIRE);
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        open(0);
        waitFor("level select", () -> state() == LEVEL_SELECT);
        // Starts level 2 again from the kept cursor; with sound off, neither the crash tune 1 nor
        // the completion tune 3 may play.
        tap(FIRE);
        waitFor("a crash", () -> state() == PLAY && screen.misses == 1);
        assertFalse(playing(1));
        tap(KEY_0);
        waitFor("Level 2 Completed", () -> screen.stageCleared);
        sleep(1000);
        // A second after completion the game is still in the photo review state, with the
        // completion message showing.
        assertEquals("the message stays", PHOTOS, state());
        assertFalse(playing(3));
    }
}
