import javax.microedition.lcdui.Graphics;

/**
 * A sprite that walks diagonally down and left by stepMove each update, cycling numFrames frames
 * taken from column kind of the sheet.
 */
public class AnimatedSprite {

    /**
     * Animation of theme characters
     */
    public boolean blinkOn = false;
    public long lastblink = 0;
    public int
        /** current x screen of the sprite */
        posX,
        /** current y screen position of the sprite */
        posY,
        /** step value to update position */
        stepMove = 3,
        kind,
        startingPositionX,
        startingPositionY,
        frameSize = 8,
        frameHeight = 14,
        stepCount = 0,
        limitY;

    /** current frame */
    private int currentFrame = 0;
    private int numFrames = 4;

    public SpriteImage spriteSheet, markerSprite;
    public int interv = 250;

    /**
     * Constructor; kind selects the column in the sprite sheet, sprites below
     * _limitY are not drawn
     */
    public AnimatedSprite(SpriteImage _spriteSheet, int _kind, int startx, int starty, SpriteImage _markerSprite, int _limitY) {
        lastblink = System.currentTimeMillis();
        kind = _kind; // multiplication factor for enemy sprite
        spriteSheet = _spriteSheet;
        markerSprite = _markerSprite;
        // these two lines set the initial position
        posX = startx;
        posY = starty;
        // setting default values
        startingPositionX = posX;
        startingPositionY = posY;

        limitY = _limitY;
    } /* \ctor */

    /**
     * Reset to original state
     */
    public void reset() {
        posX = startingPositionX;
        posY = startingPositionY;
    }

    /**
     * Shifts the sprite along its diagonal so it starts later
     */
    public void move(int x) {
        // A positive x moves right and up, backwards along the path update() follows, so the
        // sprite takes about x / stepMove more updates to get back to its start.
        posX = posX + x;
        posY = posY - x;
    }

    public void update() {
        /*blinking*/
        if (System.currentTimeMillis() > lastblink + interv) {
            lastblink = System.currentTimeMillis();
            if (blinkOn == true) {
                blinkOn = false;
            } else {
                blinkOn = true;
            }
        }

        // change position depending on moving speed
        this.posX -= this.stepMove;
        this.posY += this.stepMove;

        // setting frame
        if (this.stepCount == 4) {
            // Frames advance every fifth update: stepCount runs 0 to 4, then resets while
            // currentFrame wraps after numFrames.
            this.stepCount = 0;
            this.currentFrame += 1;
            if (this.currentFrame > this.numFrames - 1) {
                this.currentFrame = 0;
            }
        } else {
            this.stepCount++;
        }
    }

    /* refresh */
    public void render(Graphics g) {

        // Nothing is drawn once the sprite is wholly above the top edge or below limitY.
        if (posY < -frameHeight || posY > limitY)
            return;

        /*blink*/
        if (kind < 4) {// avoid non enemies
            if (blinkOn == true) {
                // draw the marker above the sprite
                markerSprite.draw(g, posX + 2, posY - 9);
            }
        }

        // E.g. kind 2 at frame 3 reads the 8x14 cell at (16, 42).
        spriteSheet.drawRegion(g, this.posX, this.posY, frameSize, frameHeight, this.kind * frameSize,
                this.currentFrame * frameHeight, 0);
    }

} /* \class */
