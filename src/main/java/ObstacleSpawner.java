import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Six obstacles from three images; indices 3..5 repeat the images and sizes of 0..2. Only index 1
 * starts active.
 */
public class ObstacleSpawner {
   /** Variables */
   public Random random = new Random();
   public boolean activeHit = false, _alive = false;
   public int _speedMove, defaultXpos = -20, gameHeight;
   public SpriteImage[] spriteArray;
   public Bobber[] movingObstacle;
   public int numObstacle = 3;
   /* sprite images */
   public String spriteImageName = "/auto", spriteFormat = ".png";
   public int[] spriteWidth = {32, 38, 38, 32, 38, 38}, spriteHeight = {21, 25, 26, 21, 25, 26};
   public boolean[] activeObstacles = {false,true,false,false,false,false};

   /*ctor*/
   public ObstacleSpawner(int speedMoveX, int screenHeight) {
      this.gameHeight = screenHeight;
      this._speedMove = speedMoveX;

      spriteArray = new SpriteImage[2 * numObstacle];

      /* load sprites */

      for (int j = 0; j < 2 * numObstacle; j++) {
         spriteArray[j] = new SpriteImage();
      }
      spriteArray[0].load(spriteImageName + Integer.toString(1) + spriteFormat);
      spriteArray[1].load(spriteImageName + Integer.toString(2) + spriteFormat);
      spriteArray[2].load(spriteImageName + Integer.toString(3) + spriteFormat);

      /* the second half reuses the first three images */
      spriteArray[3] = spriteArray[0];
      spriteArray[4] = spriteArray[1];
      spriteArray[5] = spriteArray[2];

      /* create moving obstacles */
      movingObstacle = new Bobber[2 * numObstacle];
      for (int i = 0; i < 2 * numObstacle; i++) {
         movingObstacle[i] = new Bobber(spriteArray[i], defaultXpos, this.gameHeight, spriteWidth[i], spriteHeight[i]);
      }

   } /* \ctor */

   public void release() {
      for (int i = 0; i < 2 * numObstacle; i++) {
         spriteArray[i] = null;
         movingObstacle[i] = null;
      }
      spriteArray = null;
      movingObstacle = null;
      // After release the spawner must not be updated, drawn or tested.
      random = null;
      System.gc(); /*call garbage here!*/
   }

   /**
    * Checks the player's box against every obstacle.
    * 
    * @param playerx player x
    * @param playery player y
    * @param pWidth player width
    * @param pHeight player height
    * @return true on collision
    */
   public boolean collides(int playerx, int playery, int pWidth, int pHeight) {
      /* shrink the player's box */
      playerx += 9;
      pWidth -= 9;
      playery += 5;
      pHeight -= 3;
      for (int i = 0; i < 2 * numObstacle; i++) {
         // Only obstacles overlapping the player horizontally are checked. The player's centre x,
         // set against a 45 degree line through the obstacle, decides which side the player is on,
         // and each side has its own diagonal edge test.
         if (playerx + pWidth > movingObstacle[i].posX && playerx < movingObstacle[i].posX + movingObstacle[i].currentW) {
            /*the player is behind the obs - draw first the obs*/
            if (playerx + pWidth / 2 > movingObstacle[i].posX + (movingObstacle[i].posY + movingObstacle[i].currentH -playery) ) {
               /* the player is below the obs*/
               if (playery + pHeight > movingObstacle[i].posY
                     && playery < movingObstacle[i].posY + movingObstacle[i].currentH) {
                  // activeHit records the side of the last obstacle whose vertical band
                  // overlapped, even when no hit is returned.
                  activeHit = false;
                  /* hit bottom */
                  if (playery < movingObstacle[i].posY + (movingObstacle[i].posX + movingObstacle[i].currentW - playerx)) {
                     // The first hit returns at once, and later obstacles are not checked.
                     return true;
                  }
               }
            } else { /*the player is above the obs*/
               if (playery + pHeight > movingObstacle[i].posY && playery < movingObstacle[i].posY + movingObstacle[i].currentH) {
                  activeHit = true;
                  /* hit top */
                  if (playery + pHeight > movingObstacle[i].posY + movingObstacle[i].currentH - (playerx - movingObstacle[i].posX)) {
                     return true;
                  }
               }
            }
         }
      }
      return false;
   }

   /*
    * paint obstacles
    */
   public void render(Graphics g) {
      for (int i = 0; i < 2 * numObstacle; i++) {
         if (activeObstacles[i] == true)
            movingObstacle[i].draw(g);
      }
   }

   /*
    * update position every game update
    */
   public void update() {

      for (int i = 0; i < 2 * numObstacle; i++) {
         if (activeObstacles[i] == true)
            movingObstacle[i].bob();
      }

      /* check for screen exit */
      for (int i = 0; i < 2 * numObstacle; i++) {
         if (activeObstacles[i] == true) {
            // Once fully above the top, the obstacle is freed and _alive cleared, so the next one
            // above mid screen can spawn another.
            if (movingObstacle[i].posY < -movingObstacle[i].currentH) {
               activeObstacles[i] = false;
               movingObstacle[i].reset();
               _alive = false;
            } else {
               int spawn =0;
               /* check for mid-range spawn */
               if (movingObstacle[i].posY < this.gameHeight/2 && _alive == false) {
                  _alive = true;
                  /* spawn one somewhere */
                  spawn = Math.abs(random.nextInt() % (2*numObstacle));
                  // Draws again until the index is neither i nor already active.
                  while (spawn == i || activeObstacles[spawn] == true) {
                     spawn = Math.abs(random.nextInt() % (2*numObstacle));// respawn until valid index
                  }
                  /* get movement */
                  int moveTime = Math.abs(random.nextInt() % 16) + 1;
                  // moveTime 1..16 times _speedMove; with speed 7 that gives 7 to 112.
                  movingObstacle[spawn].reset();
                  movingObstacle[spawn].slide(moveTime * _speedMove);
                  activeObstacles[spawn] = true;
               }
            }
         }
      }

   }
}
