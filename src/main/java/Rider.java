/*
 * Models the player's motorbike: its position and steering input, a frame-based state machine for
 * focusing and shooting the camera, and a timed crash followed by a blinking recovery. update()
 * runs once per game tick to advance the animations and, only in STATE_IDLE, the position. draw()
 * and drawMeter() render the bike and the focus meter. A photo is startFocus() followed by
 * finishShot() on release. drawMeter() is what measures focus time, so it must run between those
 * two calls. startCrash() hands the timing to draw(), which advances crash frames by clock time.
 */
import javax.microedition.lcdui.Graphics;

// Player's motorbike with camera focus and photo animations
public class Rider {

    /**
     * Time of the last on/off switch of the meter blink in drawMeter(). The blink toggles every
     * 150 ms once focus passes FOCUS_TIME.
     */
    public long blinkTime = 0;
    public boolean blinkOn = false;
    // Interaction with User
    public long elapsed = 0, pressStart = 0;
    /**
     * Flips on every update(), so the smoke frame advances on every second call.
     */
    public boolean animFlip = false;
    /**
     * Set by startFocus() and cleared when the shot ends or a crash starts. stopVertical() and
     * stopHorizontal() ignore it, so key releases still register.
     */
    public boolean inputLocked = false; // ignores movement input if true
    // ----------------------------- Motorbike Data ---------------------------
    public long busyStart = 0, frameTime = 0;
    /**
     * Below this y, steering left is bounded only by x > -12. At or above it, left movement stops
     * at the diagonal x > GROUND_Y - y.
     */
    public static int GROUND_Y = 66;
    // ms of focus a shot needs; the meter runs down over the same time
    public static int FOCUS_TIME = 1000;
    // ********** State of the motorbike ************
    // Movement is only applied in STATE_IDLE.
    public static int STATE_IDLE = 0,
            STATE_FOCUS = 1,
            STATE_FOCUSED = 2,
            STATE_SHOT = 3,
            STATE_RETURN = 4,
            STATE_CRASH = 5,
            STATE_CRASHED = 6;
    // ********** Interaction **************
    public static int INPUT_DOWN = 2,
            INPUT_UP = 1,
            STEER_LEFT = 1,
            STEER_RIGHT = 2,
            INPUT_NONE = 0;
    /**
     * busy is true during the blinking period after a crash, and bikeVisible alternates while it
     * lasts.
     */
    public boolean busy = false,
            bikeVisible = true;
    /**
     * Switches between 0 and 1 on each update() while braking. update() itself does not read it.
     */
    public int sideFlag = 0;
    public int inputV = 0,
            inputH = 0,
            state = 0;
    // time of the last crash sequence frame change
    public long frameStart = 0;
    // time at which the crash sequence finished
    public long crashTime = 0;
    /**
     * downTicks makes the frame advance on every fourth braking update. idleTicks is shared by the
     * idle cycle and the STATE_FOCUSED cycle, and both advance when it reaches 2.
     */
    public int downTicks = 0,
            idleTicks = 0;
    public int x, y, screenWidth, screenHeight;
    /**
     * Base step in pixels. Steering moves 3 * speed = 6, accelerating moves 2 up and 2 right, and
     * braking moves speed / 2 = 1 down and 1 left.
     */
    private int speed = 2;
    public int spriteWidth, spriteHeight;
    //----------------------------- Animation Data --------------------------
    private int maxFrames, frameCount = 8, frame, smokeFrame;
    /**
     * Crash frames are wider than the bike, so draw() shifts them left by crashWidth -
     * spriteWidth. That keeps their right edge at x + spriteWidth.
     */
    private int crashWidth = 35, crashHeight = 18; // size of a crash frame
    private SpriteImage bikeSprite, crashSprite, smokeSprite;

    /**
     * Starts the bike at the screen centre.
     */
    public Rider(SpriteImage animatedSprite, SpriteImage smokeSprite, SpriteImage crashSheet, int spriteWidth, int spriteHeight, int frameCount, int screenWidth, int screenHeight) {
        //bike image
        bikeSprite = animatedSprite;
        //animated image for the crash
        crashSprite = crashSheet;
        //animated image for the exhaust smoke
        this.smokeSprite = smokeSprite;
        this.spriteWidth = spriteWidth;
        this.spriteHeight = spriteHeight;
        frame = 0;
        maxFrames = frameCount;
        x = screenWidth / 2;
        y = screenHeight / 2;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * Affects later reset() calls, the meter width and the movement bounds. The current position
     * is left where it is.
     */
    public void setScreenSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    /**
     * Puts the bike back at the centre with no input and no blinking. frame, elapsed and
     * inputLocked keep their current values.
     */
    public void reset() {
        busy = false;
        state = STATE_IDLE;
        inputV = INPUT_NONE;
        inputH = INPUT_NONE;
        x = screenWidth / 2;
        y = screenHeight / 2;
    }

    public void startBusy() {
        busy = true;
        busyStart = System.currentTimeMillis();
        frameTime = System.currentTimeMillis();
    }

    /**
     * Draws the meter along the top edge. It is full when no focus is held, shrinks to empty over
     * FOCUS_TIME ms of focus, and blinks every 150 ms once focus has been held longer.
     */
    public void drawMeter(Graphics g) {
        // measure the focus time while focusing
        if (state > STATE_IDLE && state < STATE_SHOT) {
            // Outside these states elapsed is not updated, so during STATE_SHOT and STATE_RETURN
            // the meter keeps showing the last measured value.
            elapsed = System.currentTimeMillis() - pressStart;
        }

        if (elapsed > 0) {

            if (elapsed <= FOCUS_TIME) {

                g.setColor(255, 255, 255);
                g.fillRect(2, 2, screenWidth - 6, 4);
                // meter width = screenWidth - 6
                int filled = (screenWidth - 6) - (int) ((screenWidth - 6) * elapsed) / FOCUS_TIME;
                g.setColor(50, 50, 255);
                g.fillRect(3, 3, filled, 2);
            } else {

                // Switches at most once per 150 ms, whatever the frame rate.
                if (System.currentTimeMillis() > blinkTime + 150) {

                    if (blinkOn) {
                        blinkOn = false;
                    } else {
                        blinkOn = true;
                    }

                    blinkTime = System.currentTimeMillis();
                }

                if (blinkOn) {
                    g.setColor(255, 255, 255);
                    g.fillRect(2, 2, screenWidth - 6, 4);
                }
            }
        } else {

            // elapsed 0 means no focus is in progress. The bar is drawn full, inset by one pixel
            // on each side, hence the width screenWidth - 8.
            g.setColor(255, 255, 255);
            g.fillRect(2, 2, screenWidth - 6, 4);
            g.setColor(50, 50, 255);
            g.fillRect(3, 3, screenWidth - 8, 2);
        }
    }

    /**
     * Also drives the crash timeline. Crash frames advance here by clock time, not in update(), so
     * a crash only progresses while draw() is being called.
     */
    public void draw(Graphics g) {

        if (state == STATE_CRASH) {

            // With frameCount 8, the crash shows frames 0..7 for at least 75 ms each, then
            // switches to STATE_CRASHED and holds frame 7.
            if (frame == frameCount - 1) {
                crashTime = System.currentTimeMillis();
                state = STATE_CRASHED;
            } else {

                if (System.currentTimeMillis() > frameStart + 75) {
                    frame++;
                    frameStart = System.currentTimeMillis();
                }
            }

            crashSprite.drawRegion(g, x - (crashWidth - spriteWidth), y, crashWidth, crashHeight, 0, crashHeight * frame, 0);
        } else if (state == STATE_CRASHED) {
            crashSprite.drawRegion(g, x - (crashWidth - spriteWidth), y, crashWidth, crashHeight, 0, crashHeight * frame, 0);

            // After 1500 ms on the last crash frame, control returns and the blink period starts.
            // Because state is now STATE_IDLE, update() can move the bike during the blinking.
            if (System.currentTimeMillis() > crashTime + 1500) {
                state = STATE_IDLE;
                startBusy();
            }
        } else // blink while busy after a crash
        {
            if (busy) {

                if (bikeVisible) {
                    // Visible for 100 ms, then hidden for 150 ms. One blink cycle therefore lasts
                    // about 250 ms, and the 2500 ms period holds about ten of them.
                    bikeSprite.drawRegion(g, x, y, spriteWidth, spriteHeight, 0, frame * spriteHeight, 0);
                    // The smoke sheet stacks 7x7 frames vertically and is drawn 16 px below the
                    // top of the bike.
                    smokeSprite.drawRegion(g, x, y + 16, 7, 7, 0, smokeFrame * 7, 0);

                    if (System.currentTimeMillis() > frameTime + 100) {
                        bikeVisible = false;
                        frameTime = System.currentTimeMillis();
                    }
                } else {
                    // blank 150 ms

                    if (System.currentTimeMillis() > frameTime + 150) {
                        bikeVisible = true;
                        frameTime = System.currentTimeMillis();
                    }
                }

                // busy blinking lasts 2.5 seconds
                if (System.currentTimeMillis() > busyStart + 2500) {
                    busy = false;
                }
            } else {
                bikeSprite.drawRegion(g, x, y, spriteWidth, spriteHeight, 0, frame * spriteHeight, 0);
                smokeSprite.drawRegion(g, x, y + 16, 7, 7, 0, smokeFrame * 7, 0);
            }
        }
    }

    //------------ PHOTO Techniques ----------------
    public void startFocus() {

        // Ignored unless the bike is idle, so pressing again while focusing, shooting or crashing
        // does not restart the timer.
        if (state == STATE_IDLE) {

            pressStart = System.currentTimeMillis();
            state = STATE_FOCUS;
            inputV = INPUT_NONE;
            inputH = INPUT_NONE;
            // Inputs are cleared and then locked, so the bike stops until the shot cycle or a
            // crash releases it.
            inputLocked = true;
        }
    }

    public void startCrash() {
        // start the crash sequence from its first frame
        frame = 0;
        // Overrides any state, including a shot in progress. Clearing elapsed shows a full meter
        // again. Releasing inputLocked lets direction input given during the crash take effect
        // once the bike is idle again.
        state = STATE_CRASH;
        elapsed = 0;
        inputLocked = false;
        frameStart = System.currentTimeMillis();
    }

    /**
     * Called when the camera key is released. It succeeds only when focus lasted more than
     * FOCUS_TIME ms, as last measured by drawMeter(). For example, a release at 800 ms returns
     * false and restores control at once. A release at 1200 ms enters STATE_SHOT and keeps input
     * locked until update() plays the shot back to idle.
     */
    public boolean finishShot() {

        if (state < STATE_IDLE || state >= STATE_CRASH || elapsed <= FOCUS_TIME) {

            inputLocked = false;
            elapsed = 0;
            state = STATE_IDLE;
            return false;
        } else {

            state = STATE_SHOT;
            // focus held long enough: photo taken
            return true;
        }
    }

    /**
     * One game tick: smoke first, then the rider frame for the current state, then the position if
     * idle. The state blocks are separate ifs in sequence, so a transition lets the next block run
     * in the same call. For example, STATE_SHOT at frame 11 sets frame 6 and STATE_RETURN, and
     * that block then decrements the frame to 5 at once.
     */
    public void update() {
        // ------------------ Smoke Animation ------------------------------
        if (animFlip) {
            animFlip = false;
        } else {
            animFlip = true;
        }

        if (animFlip) {
            smokeFrame++;

            if (smokeFrame > 3) {
                smokeFrame = 0;
            }
        }
        // ------------------ Rider Animation ------------------------------
        if (state == STATE_IDLE) {
            // cycle 0..3 every second update
            if (inputV == INPUT_NONE) {
                idleTicks++;

                if (idleTicks == 2) {
                    frame++;

                    if (frame > 3) {
                        frame = 0;
                    }
                    idleTicks = 0;
                }
            } else if (inputV == INPUT_UP) {
                // cycle 0..3 every update
                frame++;

                if (frame > 3) {
                    frame = 0;
                }
            } else if (inputV == INPUT_DOWN) {

                if (sideFlag == 1) {
                    sideFlag = 0;
                } else {
                    sideFlag++;
                }
                downTicks++;

                // cycle 0..3 every fourth update
                if (downTicks == 4) {
                    frame++;

                    if (frame > 3) {
                        frame = 0;
                    }
                    downTicks = 0;
                }
            }
        }

        if (state == STATE_FOCUS) {
            // advance up to frame 6, then hold focus
            if (frame >= 6) {
                // The frame climbs by one per update until it is 6. The update that finds 6
                // switches to STATE_FOCUSED, and the next block then runs in that same call.
                state = STATE_FOCUSED;
            } else {
                frame++;
            }
        }

        if (state == STATE_FOCUSED) {
            // repeat frames 6..9
            idleTicks++;

            if (idleTicks == 2) {
                frame++;

                if (frame > 9) {
                    frame = 6;
                }
                idleTicks = 0;
            }
        }

        if (state == STATE_SHOT) {

            // Shot frames run up to 11, after which frame 6 becomes the first frame of the way
            // back.
            if (frame == 11) {
                frame = 6;
                state = STATE_RETURN;
            } else {
                frame++;
            }
        }

        if (state == STATE_RETURN) {
            // play back down to frame 4, then return control
            if (frame == 4) {
                // The frame is left at 4. The idle cycle wraps it to 0 on its next advance, since
                // 5 > 3.
                state = STATE_IDLE;
                elapsed = 0;
                inputLocked = false;
            } else {
                frame--;
            }
        }

        if (state == STATE_IDLE) {
            if (inputH == STEER_LEFT) {
                // Below GROUND_Y the bike may leave the screen. At 6 px per step, x can end
                // anywhere from -12 to -17.
                if (y > GROUND_Y) {
                    // on left side rider may disappear
                    if (x > -12) {
                        x -= 3 * speed;
                    }
                } else {
                    // Above GROUND_Y the left limit is the diagonal x > GROUND_Y - y. For example,
                    // at y = 30 the bike stops once x is 36 or less.
                    if (x > GROUND_Y) {
                        x -= 3 * speed;
                    } else if (x > GROUND_Y - y) {
                        x -= 3 * speed;
                    }
                }
            } else if (inputH == STEER_RIGHT) {
                // Moves only while the right edge is inside the screen, so a 6 px step can carry
                // it up to 5 px past the edge.
                if (x + spriteWidth < screenWidth) {
                    x += 3 * speed;
                }
            }

            // Accelerating is a diagonal move: 2 px up and 2 px right per update.
            if (inputV == INPUT_UP) {
                if (y > 0) {
                    y -= speed;
                }

                if (x + spriteWidth < screenWidth) {
                    x += speed;
                }

            } else if (inputV == INPUT_DOWN) {
                if (y + spriteHeight < screenHeight) {
                    // speed / 2 is integer division, giving 1 px down and 1 px left per update
                    // with speed 2.
                    y += speed / 2;
                }

                if (x > -12) {
                    x -= speed / 2;
                }
            }
        }
    }

    /**
     * Direction input is dropped while inputLocked is set. A key held through a shot therefore
     * does nothing until it is pressed again.
     */
    public void steerLeft() {
        if (!inputLocked) {
            inputH = STEER_LEFT;
        }
    }

    public void steerRight() {
        if (!inputLocked) {
            inputH = STEER_RIGHT;
        }
    }

    public void moveUp() {
        if (!inputLocked) {
            inputV = INPUT_UP;
        }
    }

    public void moveDown() {
        if (!inputLocked) {
            inputV = INPUT_DOWN;
        }
    }

    /**
     * Not gated by inputLocked, so releasing a key during a shot still clears its input.
     */
    public void stopVertical() {
        inputV = INPUT_NONE;
    }

    public void stopHorizontal() {
        inputH = INPUT_NONE;
    }
}
