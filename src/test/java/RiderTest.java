/*
 * Unit tests of Rider built directly from its three sprite images, outside the game loop, with a
 * 128 by 128 off-screen image to draw into. Time is faked by moving stored timestamps (pressStart,
 * frameStart, crashTime, busyStart) into the past instead of sleeping, and update or draw is then
 * called so Rider reacts. The tests cover the focus-to-shot sequence, crash and blink timing, and
 * where steering stops.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** Rider's focus, shot and crash states, and its steering bounds. */
public class RiderTest extends Host {

    private Rider rider;
    private Image image;
    private Graphics g;

    @Before
    public void setUp() throws Exception {
        start();
        SpriteImage bike = new SpriteImage(), smoke = new SpriteImage(), crash = new SpriteImage();
        bike.load("/vespa_run.png");
        smoke.load("/fumo.png");
        crash.load("/vespa_crash.png");
        rider = new Rider(bike, smoke, crash, 19, 16, 4, 128, 128);
        image = Image.createImage(128, 128);
        g = image.getGraphics();
    }

    /** holds the focus for ms milliseconds, as the meter measures it */
    private void focusFor(long ms) {
        rider.startFocus();
        // Backdates pressStart so the focus reads ms long; drawMeter measures it, so it has to run
        // after the backdating.
        rider.pressStart = System.currentTimeMillis() - ms;
        rider.drawMeter(g);
    }

    private void updateUntilIdle() {
        for (int i = 0; i < 20 && rider.state != Rider.STATE_IDLE; i++) {
            rider.update();
        }
        assertEquals(Rider.STATE_IDLE, rider.state);
    }

    @Test
    public void aShotNeedsMoreThanASecondOfFocusAndLocksTheBikeMeanwhile() {
        focusFor(900);
        assertEquals(Rider.STATE_FOCUS, rider.state);
        int[] meter = new int[1];
        image.getRGB(meter, 0, 1, 3, 3, 1, 1);
        // At 900 ms the meter pixel at (3, 3) must still be 0x3232FF.
        assertEquals("the meter still runs down, the shot is not ready", 0x3232FF, meter[0] & 0xFFFFFF);
        rider.steerLeft();
        rider.moveUp();
        // While focusing, the steer and speed calls are ignored and both inputs stay at
        // INPUT_NONE.
        assertEquals("no steering while focusing", Rider.INPUT_NONE, rider.inputH + rider.inputV);
        assertFalse("released too early", rider.finishShot());
        assertEquals(Rider.STATE_IDLE, rider.state);
        assertFalse(rider.inputLocked);

        // At 1100 ms the shot is ready: eight updates reach FOCUSED, releasing then takes the shot
        // and locks input, and running back to idle unlocks it and resets elapsed.
        focusFor(1100);
        for (int i = 0; i < 8; i++) {
            rider.update();
        }
        assertEquals(Rider.STATE_FOCUSED, rider.state);
        assertTrue(rider.finishShot());
        assertEquals(Rider.STATE_SHOT, rider.state);
        assertTrue(rider.inputLocked);
        updateUntilIdle();
        assertFalse(rider.inputLocked);
        assertEquals(0, rider.elapsed);
    }

    @Test
    public void aCrashPlaysThroughThenTheBikeBlinksForTwoAndAHalfSeconds() {
        rider.startCrash();
        // Resetting frameStart to 0 makes each draw advance one crash frame. Seven draws stay in
        // CRASH, the eighth enters CRASHED, and the bike stays there until crashTime is 1.6 s
        // back. It then returns to idle with busy set for blinking.
        for (int i = 0; i < 7; i++) {
            assertEquals(Rider.STATE_CRASH, rider.state);
            rider.frameStart = 0;
            rider.draw(g);
        }
        rider.draw(g);
        assertEquals(Rider.STATE_CRASHED, rider.state);
        rider.draw(g);
        assertEquals("the crash stays on screen", Rider.STATE_CRASHED, rider.state);
        rider.crashTime = System.currentTimeMillis() - 1600;
        rider.draw(g);
        assertEquals(Rider.STATE_IDLE, rider.state);
        assertTrue(rider.busy);

        // A shot still works while the bike blinks after a crash.
        focusFor(1100);
        for (int i = 0; i < 8; i++) {
            rider.update();
        }
        assertEquals("focus reached from the crash's last frame", Rider.STATE_FOCUSED, rider.state);
        assertTrue(rider.finishShot());
        updateUntilIdle();

        rider.draw(g);
        assertTrue(rider.busy);
        // Blinking ends once busyStart is 2.6 s back.
        rider.busyStart = System.currentTimeMillis() - 2600;
        rider.draw(g);
        assertFalse(rider.busy);
    }

    private void ride(int times) {
        for (int i = 0; i < times; i++) {
            rider.update();
        }
        // Input is stopped after each ride so the next direction acts alone.
        rider.stopHorizontal();
        rider.stopVertical();
    }

    @Test
    public void steeringStopsAtTheScreenAndTheSidewalk() {
        rider.steerRight();
        ride(30);
        assertEquals("right edge", 112, rider.x);
        rider.moveUp();
        ride(60);
        assertEquals("top edge", 0, rider.y);
        rider.steerLeft();
        ride(30);
        // The left limit depends on y: 64 at the top, -2 from the reset position, and -14 below
        // GROUND_Y.
        assertEquals("the sidewalk, far up", 64, rider.x);

        rider.reset();
        rider.steerLeft();
        ride(30);
        assertEquals("the sidewalk at the middle", -2, rider.x);

        rider.reset();
        rider.moveDown();
        ride(6);
        // Six updates moving down take the bike from the reset position to GROUND_Y + 4.
        assertEquals(Rider.GROUND_Y + 4, rider.y);
        rider.steerLeft();
        ride(30);
        assertEquals("below the ground line the bike may leave the screen", -14, rider.x);
        rider.moveDown();
        ride(100);
        assertEquals("bottom edge", 112, rider.y);
    }
}
