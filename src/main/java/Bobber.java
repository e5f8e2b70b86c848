import javax.microedition.lcdui.Graphics;

// Sprite that can slide and bob diagonally
public class Bobber {

    public int posX, posY;

    public SpriteImage sprite;
    public int step = 1; // bob step
    public boolean toggled = false;
    public int homeX, homeY;
    public int currentW, currentH;
    public int limitY;  // sprite is only drawn above this y

    public Bobber(SpriteImage anim, int x, int y, int width, int height) {

        sprite = anim;
        this.posX = x;
        this.posY = y;
        homeX = this.posX;
        homeY = this.posY;
        this.currentW = width;
        this.currentH = height;
        // limitY starts at the home y, so the sprite stays hidden at its start and after reset().
        // It only shows once it moves above that line.
        this.limitY = y;
    }

    public void reset() {

        // Only the position is restored; toggled keeps its phase.
        posX = homeX;
        posY = homeY;
    }

    // slide sprite
    public void slide(int direction) {

        // move left
        posX -= direction;
        // move down
        posY += direction;
    }

    // moves one step up and right on every second call
    public void bob() {

        // The first call only arms the toggle. Each pair of calls moves step pixels up and right,
        // so with step 1 the sprite drifts 1 px every second call.
        if (toggled) {

            toggled = false;
            posX += step;
            posY -= step;
        } else {

            toggled = true;
        }
    }

    public void draw(Graphics g) {

        if (posY < limitY) {
            sprite.draw(g, posX, posY);
        }
    }
}
