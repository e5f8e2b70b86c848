import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One level: a tile map and three element layers scrolled diagonally, plus arrows, obstacles and
 * the film counter.
 */
public class GameField {
   /* variables for blinking films */
   public int hiddenFilm = 0, films = 0;
   public int photosTaken = 0;
   /* arrays sized by the number of films */
   public int[] photoSubjects, photoPoints;
   public boolean dx = true;
   public long lastblink = 0;
   public long then = 0;
   /* enemies */
   public ArrowSpawner enemies;
   public ObstacleSpawner obstacles;

   /* set once the level data is loaded */
   public boolean running = false;

   public int theme = 0, drawX, drawY;

   /**
    * Start time - used to calculate current fps
    */
   public long oldTime;
   /**
    * frame courter in a second
    */
   public int framesPerSecond = 0;
   /**
    * frames counted in the last second
    */
   public int currentFPS = 0;
   /**
    * Total tiles to fill horizontal line
    */
   public int tilesPerHorizontal = 0;
   /**
    * Total tiles to fill vertical line
    */
   public int tilesPerVertical = 0;
   /**
    * Whether to scroll the frame or not
    */
   public boolean scrollingMap = true;
   /**
    * Current speed
    */
   public int _speed = 1;
   /**
    * width of the map
    */
   public int worldWidth = 26;
   /**
    * height of the map
    */
   public int worldHeight = 184;
   /** tile size in pixels */
   public int tileSize = 8;
   /*
    * Variables needed for view and internal calculations
    */
   /**
    * First visible map row
    */
   public int currentMapY = 0;
   /**
    * Main map matrix
    */
   public byte[][] tileMap;
   private int tileTicks = 0;
   private int quarterFrame = 1;
   /**
    * images for the films display and the tile palette
    */
   private SpriteImage rullino, negativo, tileSheet;

   /** element count of each layer */
   public int layer1elements, layer2elements, layer3elements;
   public int[] xpos_1, ypos_1, theme_1, xpos_2, ypos_2, theme_2, xpos_3, ypos_3, theme_3;
   /** search flags shared by the layer methods */
   public boolean foundFirstElement = false, foundLastElement = false;
   /** first and last visible index of each layer */
   public int layer1bot = 0, layer1top = 0, layer2bot = 0, layer2top = 0, layer3bot = 0, layer3top = 0;

   /**
    * Loads the palette, the map and the three layers of a level
    *
    * @param width screen width
    * @param height screen height
    * @param palette tile image
    * @param mapname map file
    * @param layer1 first layer file
    * @param layer2 second layer file
    * @param layer3 third layer file
    * @param _films number of films
    * @param _theme theme number
    */
   public GameField(int width, int height, String palette, String mapname, String layer1, String layer2,
         String layer3, int _films, int _theme) {
      /** saved theme number */
      theme = _theme;
      films = _films;
      photoSubjects = new int[films];
      photoPoints = new int[films];
      this.oldTime = System.currentTimeMillis();
      // Tiles are 8 px, plus one for a partly visible tile; e.g. width 128 gives 17 tiles.
      tilesPerHorizontal = (width >> 3) + 1;
      tilesPerVertical = (height >> 3) + 1;

      screenWidth = width;
      screenHeight = height;
      /* alloc items */
      obstacles = new ObstacleSpawner(7, screenHeight);

      enemies = new ArrowSpawner(5, screenHeight);

      /* creating a sprite sheet from an image */
      tileSheet = new SpriteImage();
      /* load the file */
      tileSheet.load(palette);
      rullino = new SpriteImage();
      /* load the file */
      rullino.load("/rullino.png");
      negativo = new SpriteImage();
      /* load the file */
      negativo.load("/negativo.png");
      /*
       * read the mapfile
       */
      this.tileMap = new byte[worldWidth][worldHeight];
      try {
         // The map file holds worldHeight rows of worldWidth bytes, stored as
         // tileMap[column][row]. Any read error leaves the remaining tiles at 0. Bytes above 127
         // become negative here.
         DataInputStream d = new DataInputStream(getClass().getResourceAsStream(mapname));
         /*
          * start indexing data - double loop
          */

         for (int j = 0; j < worldHeight; j++) {
            for (int i = 0; i < worldWidth; i++) {
               this.tileMap[i][j] = (byte) d.readUnsignedByte();
            }
         }
         /* close the file */
         d.close();
      } catch (Exception e) {
      }
      /* layer 1: four bytes per element */
      Vector tmpLayer1 = new Vector(0);
      // the 3rd int read here is the offset to be added on the second int
      try {
         DataInputStream d2 = new DataInputStream(getClass().getResourceAsStream(layer1));
         // Bytes are read until EOFException, which is the normal end and builds the arrays in its
         // handler. Each record is 4 bytes: x, row, row offset, theme. ypos holds row plus offset,
         // so it can exceed 255.
         do {
            tmpLayer1.addElement(new Integer(d2.readUnsignedByte()));
         } while (true);
      } catch (EOFException EOF) {
         this.layer1elements = tmpLayer1.size() / 4;
         // assigning array length
         this.xpos_1 = new int[this.layer1elements];
         this.ypos_1 = new int[this.layer1elements];
         this.theme_1 = new int[this.layer1elements];
         int j = 0;
         for (int i = 0; i < tmpLayer1.size() - 1; i += 4) {
            this.xpos_1[j] = ((Integer) tmpLayer1.elementAt(i)).intValue();
            this.ypos_1[j] = ((Integer) tmpLayer1.elementAt(i + 1)).intValue()
                  + ((Integer) tmpLayer1.elementAt(i + 2)).intValue();
            this.theme_1[j] = ((Integer) tmpLayer1.elementAt(i + 3)).intValue();
            j++;
         }
      } catch (Exception e2) {
      }
      // clearing up
      tmpLayer1 = null;
      System.gc();
      this.running = true;

      // layer 2 --------------------------------------------------------------
      // layer 2 - read the mapfile
      Vector tmpLayer2 = new Vector(0);
      // the 3rd int read here is the offset to be added on the second int
      try {
         DataInputStream d2 = new DataInputStream(getClass().getResourceAsStream(layer2));
         do {
            tmpLayer2.addElement(new Integer(d2.readUnsignedByte()));
         } while (true);

      } catch (EOFException EOF) {
         this.layer2elements = tmpLayer2.size() / 4;
         this.xpos_2 = new int[this.layer2elements];
         this.ypos_2 = new int[this.layer2elements];
         this.theme_2 = new int[this.layer2elements];

         int j = 0;
         for (int i = 0; i < tmpLayer2.size() - 1; i += 4) {
            this.xpos_2[j] = ((Integer) tmpLayer2.elementAt(i)).intValue();
            this.ypos_2[j] = ((Integer) tmpLayer2.elementAt(i + 1)).intValue()
                  + ((Integer) tmpLayer2.elementAt(i + 2)).intValue(); // row plus layer offset

            this.theme_2[j] = ((Integer) tmpLayer2.elementAt(i + 3)).intValue();
            j++;
         }
      } catch (Exception e) {
         // error handler
      }
      // clear memory
      tmpLayer2 = null;
      System.gc();

      // layer 3 --------------------------------------------------------------
      // read the mapfile
      Vector tmpLayer3 = new Vector(0);
      try {
         DataInputStream d2 = new DataInputStream(getClass().getResourceAsStream(layer3));
         do {
            tmpLayer3.addElement(new Integer(d2.readUnsignedByte()));
         } while (true);
      } catch (EOFException EOF) {
         // copy model.
         this.layer3elements = tmpLayer3.size() / 4;
         this.xpos_3 = new int[this.layer3elements];
         this.ypos_3 = new int[this.layer3elements];
         this.theme_3 = new int[this.layer3elements];

         int j = 0;
         for (int i = 0; i < tmpLayer3.size() - 1; i += 4) {
            this.xpos_3[j] = ((Integer) tmpLayer3.elementAt(i)).intValue();
            this.ypos_3[j] = ((Integer) tmpLayer3.elementAt(i + 1)).intValue()
                  + ((Integer) tmpLayer3.elementAt(i + 2)).intValue(); // row plus layer offset
            this.theme_3[j] = ((Integer) tmpLayer3.elementAt(i + 3)).intValue();
            j++;
         }
      } catch (Exception e) {
      }

      while (!enemies.ready) {
      }
      tmpLayer3 = null;
      System.gc();

      this.running = true;
   }

   public void dispose() {
      // After dispose the field must not be updated or drawn, since the spawners' arrays are gone.
      this.running = false;

      this.obstacles.release();
      this.obstacles = null;
      this.enemies.release();

      this.tileMap = null;
      this.xpos_2 = null;
      this.ypos_2 = null;
      this.theme_2 = null;
      this.xpos_3 = null;
      this.ypos_3 = null;
      this.theme_3 = null;
      this.xpos_1 = null;
      this.ypos_1 = null;
      this.theme_1 = null;
      this.tileSheet = null;
      this.negativo = null;
      this.rullino = null;
      System.gc();
   }

   /**
    * Checks the player against the arrows; [0] is 0, 2, 3 or 5 depending on
    * how close the player is, [1] is an arrow index
    * 
    * @param player_x player x
    * @param player_y player y
    * @return hit result
    */
   public int[] getEnemyHits(int player_x, int player_y) {
      return enemies.hitTest(player_x, player_y);

   }

   /**
    * This method contains game's logic: moving items, fps counting and map
    * scrolling.
    */
   public void update() {
      // update frame calue
      obstacles.update();
      /* enemies */
      enemies.update();

      /* once per second, store the frame count */
      if (System.currentTimeMillis() - this.oldTime > 1000) {
         // currentFPS holds the number of renderMap calls over the last second or slightly more.
         this.currentFPS = this.framesPerSecond;
         this.framesPerSecond = 0;
         this.oldTime = System.currentTimeMillis();
      }

      // frame scrolling in the main 'menu'
      if (this.scrollingMap == true) {
         // The renderers see quarterFrame in 1..4 and tileTicks in 0..3. On the fourth update both
         // reset and the map advances one row. Each step shifts drawing 2 px, so 4 steps cover one
         // 8 px tile.
         this.quarterFrame += 1;
         this.tileTicks += 1;
         if (this.quarterFrame == 5) {
            this.tileTicks = 0;
            this.quarterFrame = 1;
            this.advanceScroll();
         }
      }
   }

   public void advanceScroll() {
      // Scrolling stops while currentMapY + tilesPerVertical + 2 still fits the map; e.g. height
      // 128 gives 17 rows, so currentMapY ends at 165.
      if (currentMapY < this.worldHeight - this.tilesPerVertical - 2) {
         currentMapY += 1;
      } else {
         // end of map reached - stop scrolling
         this.scrollingMap = false;
      }
   }

   public void renderEnemies(Graphics g) {
      enemies.render(g);
   }

   /**
    * Draw overhead layer
    */
   public void renderLayer3(Graphics g) {
      /*
       * layer3bot = first visible index, layer3top = last visible index
       */
      int counter2 = layer3bot;
      // The search resumes at the previous layer3bot and never moves back, so elements must be
      // sorted by ypos_3 and currentMapY must not decrease. ypos_3[layer3bot] is read before any
      // bound check, so the layer must not be empty.
      layer3top = layer3elements - 1;
      foundFirstElement = false;
      foundLastElement = false;
      // search for later index
      while (!foundFirstElement) {
         if (this.ypos_3[counter2] >= currentMapY) {
            layer3bot = counter2;
            foundFirstElement = true;
         }
         // If no element reaches currentMapY, layer3bot keeps its old value.
         if (counter2 == this.layer3elements - 1) {
            // break the while loop
            break;
         } else { // there are more frames
            counter2 += 1;
         }
      } // end while-loop
        // search for last index.
      while (!foundLastElement) {
         // The search continues from the first visible element. The first element at or past the
         // row after the visible span becomes layer3top and is still drawn; if there is none, the
         // last element is.
         if (this.ypos_3[counter2] >= currentMapY + this.tilesPerVertical + 2) {
            /* does not have to continue */
            layer3top = counter2;
            foundLastElement = true;
         }
         if (counter2 == this.layer3elements - 1) {
            // break the while loop
            break;
         } else {
            counter2 += 1;
         }
      }
      // remaining lines: drawing.
      for (int i = layer3bot; i <= layer3top; i++) {
         // Diagonal projection: each row up moves a tile 8 px right and 8 px up. E.g. x 3, row 20,
         // tilesPerHorizontal 17, tilesPerVertical 17 and currentMapY 10 give (-32, 48) before the
         // scroll offset.
         int drawX = (this.xpos_3[i] + this.ypos_3[i] - this.tilesPerHorizontal - this.currentMapY) << 3;
         int drawY = (this.tilesPerVertical - 1 - this.ypos_3[i] + this.currentMapY) << 3;
         drawX -= this.quarterFrame << 1;
         drawY += this.tileTicks << 1;
         // The palette is one 8 px column; theme picks the row at theme * 8.
         tileSheet.drawRegion(g, drawX, drawY, this.tileSize, this.tileSize, 0, this.theme_3[i] << 3, 0);
      }
   }

   /**
    * Checks for collisions between the centre of the player and the tiles of
    * the third layer
    *
    * @param x x
    * @param y y
    * @param w width
    * @param h height
    * @return true on collision, false on no collision
    */
   public boolean hitsLayer3(int x, int y, int w, int h) {
      /* draws a central rectangle on the sprite */
      x = x + 18;
      // Only the centre of the shrunk box is tested; e.g. w 40 and h 40 put it at (x + 29, y +
      // 19).
      w = w - 18;
      y = y + 11;
      h = h - 23;
      int drawX;
      int drawY;

      // ----------------------------------------------
      int counter2 = layer3bot;
      // Shares layer3bot and layer3top with renderLayer3, so calling this moves the same search
      // window.
      layer3top = layer3elements - 1;
      foundFirstElement = false;
      foundLastElement = false;
      // search for later index
      while (!foundFirstElement) {
         if (this.ypos_3[counter2] >= currentMapY) {
            layer3bot = counter2;
            foundFirstElement = true;
         }
         if (counter2 == this.layer3elements - 1) {
            break;
         } else {
            counter2 += 1;
         }
      } // end while-loop
        // search for last index.
      while (!foundLastElement) {
         if (this.ypos_3[counter2] >= currentMapY + this.tilesPerVertical + 2) {
            layer3top = counter2;
            foundLastElement = true;
         }
         if (counter2 == this.layer3elements - 1) {
            break;
         } else {
            counter2 += 1;
         }
      }
      for (int i = layer3bot; i <= layer3top; i++) {
         drawX = (this.xpos_3[i] + this.ypos_3[i] - this.tilesPerHorizontal - this.currentMapY) << 3;
         drawY = (this.tilesPerVertical - 1 - this.ypos_3[i] + this.currentMapY) << 3;
         // drawing with double-pixeling offset
         drawX -= this.quarterFrame << 1;
         drawY += this.tileTicks << 1;
         /*
          * the map item covers the central point of the player
          */
         if (x + (w >> 1) > drawX && x + (w >> 1) < drawX + this.tileSize && y + (h >> 1) > drawY && y + (h >> 1) < drawY + this.tileSize) {
            // The point must lie strictly inside the 8 px tile; touching an edge is not a hit.
            return true;
         }
      }
      return false;
   }

   public void renderObstacles(Graphics g) {
      obstacles.render(g);
   }

   /** contains the size of the game removing the bottom bar */
   public int screenWidth, screenHeight;

   /**
    * Draw films on the score
    */

   public void renderFilms(Graphics g) {
      /* show info about game */
      rullino.draw(g, screenWidth - 14, screenHeight - 17);
      /* draw films */
      for (int i = 1; i <= films; i++) {
         // Films go right to left, 6 px apart, left of the roll; e.g. the first sits at
         // screenWidth - 20.
         negativo.draw(g, screenWidth - 14 - i * 6, screenHeight - 14);
      }
      /* seal */
      this.lastblink = System.currentTimeMillis();
   }

   /** Draw films with the last one blinking */
   public void renderFilmsBlinking(Graphics g) {

      /* show info about game */
      rullino.draw(g, screenWidth - 14, screenHeight - 17);

      /*blink*/
      if (System.currentTimeMillis() > this.lastblink + 200) {
         // The blink period is 200 ms; hiddenFilm 1 hides the leftmost film.
         this.lastblink = System.currentTimeMillis();
         if (hiddenFilm == 0) {
            hiddenFilm = 1;
         } else {
            hiddenFilm = 0;
         } // end blinking swap
      } // end if blinkin conditional

      /* draw films */
      for (int i = 1; i <= this.films - hiddenFilm; i++) {
         negativo.draw(g, screenWidth - 14 - i * 6, screenHeight - 14);
      }

   }

   public void renderLayer2(Graphics g) {
      // render layer 2 stuff
      int drawX;
      int drawY;

      // ----------------------------------------------
      int counter2 = layer2bot;
      // Same forward-only search as layer 3, on layer2bot and layer2top.
      layer2top = layer2elements - 1;
      foundFirstElement = false;
      foundLastElement = false;
      // search for later index
      while (!foundFirstElement) {
         if (this.ypos_2[counter2] >= currentMapY) {
            layer2bot = counter2;
            foundFirstElement = true;
         }
         if (counter2 == this.layer2elements - 1) {
            // break the while loop
            break;
         } else { // there are more frames
            counter2 += 1;
         }
      } // end while-loop
        // search for last index.
      while (!foundLastElement) {
         if (this.ypos_2[counter2] >= currentMapY + this.tilesPerVertical + 2) {
            layer2top = counter2;
            foundLastElement = true;
         }
         if (counter2 == this.layer2elements - 1) {
            break;
         } else {
            counter2 += 1;
         }
      }
      for (int i = layer2bot; i <= layer2top; i++) {
         drawX = (this.xpos_2[i] + this.ypos_2[i] - this.tilesPerHorizontal - this.currentMapY) << 3;
         drawY = (this.tilesPerVertical - 1 - this.ypos_2[i] + this.currentMapY) << 3;
         // drawing with double-pixeling offset
         drawX -= this.quarterFrame << 1;
         drawY += this.tileTicks << 1;
         tileSheet.drawRegion(g, drawX, drawY, this.tileSize, this.tileSize, 0, this.theme_2[i] << 3, 0);
      }
   }

   /**
    * Draw first layer - nearest to the ground
    *
    * @param g graphics
    */
   public void renderLayer1(Graphics g) {
      // bottom layer - indeces - layer1bot is the bottom, counter is the pointer
      int counter = layer1bot;
      // Same forward-only search as layer 3; layer1bot only moves forward.
      layer1top = layer1elements - 1;
      foundFirstElement = false;
      foundLastElement = false;
      /*
       * layer1bot is the first index matching min requirements
       */
      while (!foundFirstElement) {
         if (this.ypos_1[counter] >= currentMapY) {
            layer1bot = counter;
            foundFirstElement = true;
         }
         if (counter == this.layer1elements - 1) {
            // break the while loop
            break;
         } else { // there are more frames
            counter += 1;
         }
      } // end while-loop
      while (!foundLastElement) {
         if (this.ypos_1[counter] >= currentMapY + this.tilesPerVertical + 2) {
            layer1top = counter;
            foundLastElement = true;
         }
         if (counter == this.layer1elements - 1) {
            break;
         } else {
            counter += 1;
         }
      }

      // remaining lines: drawing.
      int drawY;
      // Only layer 1 skips drawing when no element reaches currentMapY; layers 2 and 3 then draw
      // from their old bottom index.
      if (foundFirstElement) {

         for (int i = layer1bot; i <= layer1top; i++) {
            /* draw one layer tile */
            int drawX = (this.xpos_1[i] + this.ypos_1[i] - this.tilesPerHorizontal - this.currentMapY) << 3;
            drawY = (this.tilesPerVertical - 1 - this.ypos_1[i] + this.currentMapY) << 3;
            drawX -= this.quarterFrame << 1;
            drawY += this.tileTicks << 1;

            tileSheet.drawRegion(g, drawX, drawY, this.tileSize, this.tileSize, 0, this.theme_1[i] << 3, 0);
         }

      }

   }

   public void renderMap(Graphics g) {
      // FPS COUNTER
      framesPerSecond++;

      // drawing bg
      if (this.scrollingMap == true) {
         g.setClip(0, 0, screenWidth, screenHeight); // clip to the whole screen
         // Theme 2 has its own background colour; every other theme shares the second one.
         if (this.theme == 2) {
            g.setColor(117, 105, 99);
         } else {
            g.setColor(94, 95, 105);
         }

         g.fillRect(0, 0, screenWidth, screenHeight); // fills the background
         for (int i = 0; i < this.tilesPerVertical; i++) {
            for (int j = 0; j < this.tilesPerHorizontal; j++) {
               // drawX and drawY are the fields here, not locals. Screen cell (j, i) shows map
               // column j + i and row tilesPerVertical - i + currentMapY, the same diagonal as the
               // layers.
               drawX = (j << 3);
               // Rows start one tile above the top edge, shifted 1 px further down.
               drawY = ((i - 1) << 3);

               this.drawX -= (this.quarterFrame << 1);
               this.drawY += (this.tileTicks << 1);
               this.drawY++;
               // use boolean inbounds check
               if (this.inBounds(j + i, this.tilesPerVertical - i + this.currentMapY)) {
                  // use the code (position n) of the matrix (tileMap)
                  byte selectedTile = this.tileMap[j + i][this.tilesPerVertical - i + this.currentMapY];
                  // Codes 0 to 2 and negative bytes are not drawn, leaving the background fill.
                  if (selectedTile > 2) {
                     tileSheet.drawRegion(g, drawX, drawY, this.tileSize, this.tileSize, 0, selectedTile << 3, 0);
                  }
               }
            } // - inner for loop ends
         } // - outer for loop ends
      } // end if (scrollingMap == true)
   } // - end method

   /**
    * Checks map borders
    *
    * @param x x
    * @param y y
    * @return true if you are within the map's borders, false otherwise
    */
   public boolean inBounds(int x, int y) {
      return ((x > -1) && (x < worldWidth)) && ((y < worldHeight) && (y > -1));
   }
}
