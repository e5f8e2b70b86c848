/*
 * Runs a pool of seven arrow sprites that share one sprite sheet and one marker image and move
 * diagonally across the screen. The constructor makes one random slot active. Each update moves
 * the active arrows. When an active arrow passes x 50 while _active is false, update activates
 * another free slot further back along the same path. An arrow that leaves the left edge is reset
 * and made inactive, which clears _active so the next spawn can happen. hitTest rates how close
 * the player is, in y, to the active arrows whose kind is below 4.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class ArrowSpawner {
   /** Variables */
   public Random random = new Random();
   public boolean ready = false;
   public int _speedMove, startXpos = 80, startYpos = -30, count = 7;
   public int spawnCount = 0;
   public AnimatedSprite[] flyingArrows;
   public SpriteImage animationPlaySprite, itemSprite;
   public String spriteImageName = "/chars.png";
   public boolean[] activeArrows;
   public boolean _active = false;

   /* ctor */
   public ArrowSpawner(int speedMoveX, int screenheight) {
      // The remainder lies in -5..5, so spawnPos is 0..5 and slot 6 never starts active.
      int spawnPos = Math.abs(random.nextInt() % 6);
      activeArrows = new boolean[count];

      for (int i = 0; i < count; i++) {
         {
            if (i == spawnPos) {
               activeArrows[i] = true;
            } else {
               activeArrows[i] = false;
            }
         }
      }

      /* get movement */
      this._speedMove = speedMoveX;
      animationPlaySprite = new SpriteImage();
      itemSprite = new SpriteImage();
      animationPlaySprite.load(spriteImageName);
      itemSprite.load("/freccia_vip.png");

      flyingArrows = new AnimatedSprite[count];
      for (int i = 0; i < count; i++) {
         // The slot index is passed as kind, which picks the sheet column (i * 8 pixels). Only
         // slots 0 to 3 get the blinking marker and can count in hitTest.
         flyingArrows[i] = new AnimatedSprite(animationPlaySprite, i, startXpos, startYpos, itemSprite, screenheight);
      }
      ready = true;
   } /* \ctor */

   public void release() {
      for (int i = 0; i < count; i++) {
         flyingArrows[i] = null;
      }
      flyingArrows = null;
      animationPlaySprite = null;
      itemSprite = null;
   }

   /*
    * paint arrows
    */
   public void render(Graphics g) {
      for (int i = 0; i < count; i++) {
         if (activeArrows[i] == true)
            ;
         flyingArrows[i].render(g);
      }
   }

   /**
    * 
    * @param playerx player x
    * @param playery player y
    * @return esito: [0] is 0, 2, 3 or 5 depending on how close the player is,
    *         [1] is the index of the last active arrow checked
    */
   public int[] hitTest(int playerx, int playery) {
      /*return value*/
      int [] esito = {0,0};
      /* iterate through all objects */
      for (int i = 0; i < count; i++) {
         // Each arrow in range overwrites esito[0]; for arrow posY 100 and player y 115 it stays
         // at 3, because the gap is under 20 but not under 10. esito[1] takes every active arrow
         // with kind below 4, in range or not.
         if (activeArrows[i] == true && flyingArrows[i].kind < 4) {
            /* player within range */
            if (playerx < flyingArrows[i].posX + 50 && playery > (flyingArrows[i].posY - 50) && playery < (flyingArrows[i].posY + 50)) {
               esito[0] = 2;
               /* closer */
               if (playery > (flyingArrows[i].posY - 20) && playery < (flyingArrows[i].posY + 20)) {
                  esito[0] = 3;
                  /* direct hit */
                  if (playery > (flyingArrows[i].posY - 10) && playery < (flyingArrows[i].posY + 10)) {
                     esito[0] = 5;
                  }
               }
            }
            esito[1] = i;
         }
      }
      return esito;
   }

   /*
    * update position every game update
    */
   public void update() {

      /* animation */
      for (int i = 0; i < count; i++) {
         if (activeArrows[i] == true) {
            flyingArrows[i].update();
         }
      }
      /* check for screen exit */
      for (int i = 0; i < count; i++) {
         if (activeArrows[i] == true) {
            // frameSize is 8, so an arrow is dropped once posX falls below -8.
            if (flyingArrows[i].posX < -flyingArrows[i].frameSize) {
               activeArrows[i] = false;
               flyingArrows[i].reset();
               _active = false;
            } else {
               int spawn =0;
               if (flyingArrows[i].posX < 50 ) {
                  if ( _active == false) {
                     _active = true;
                     /* spawn one somewhere */
                  do {
                     spawn = Math.abs(random.nextInt() % count);// respawn until valid index
                     // A draw below 4 gets one redraw, so higher slots come up more often;
                     // spawnCount counts redraws that are still below 4.
                     if (spawn < 4) {
                        spawn = Math.abs(random.nextInt() % count);
                     }
                     if (spawn < 4) {
                        spawnCount++;
                     }
                  } while (spawn == i | activeArrows[spawn] == true);
                  /* get movement */
                  int moveTime = Math.abs(random.nextInt() % 16) + 1;
                  flyingArrows[spawn].reset();
                  flyingArrows[spawn].move(moveTime * _speedMove);
                  activeArrows[spawn] = true;
                  }
               }
            }
         }
      }

   }
}
