/*
 * Runs every screen of the game as one state machine: the private int state picks what paint,
 * updateState, keyPressed and keyReleased do, and the literal states 7, 8 and 9 are the level
 * intro, level select and photo review. A run goes from the menu to level select, then the intro,
 * play and the photo review, and from there to the next level select or to game over, and finally
 * back to the menu. Each transition loads the images it needs and drops the ones it doesn't, and
 * while the loading flag is set paint shows only a loading notice. Text is drawn with a bitmap
 * font whose character widths sit in glyphAdvances. Per-level best scores persist in nine record
 * stores.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Keeps all screen state itself; the GameCanvas passed in supplies the screen size, key constants,
 * localized texts, options and shutdown.
 */
public class GameScreen {
    
    /**
     * Set by any key press on the menu and consumed by the matching release in handleMenuSelect,
     * so a release arriving with no press seen in the menu state moves nothing.
     */
    public boolean pendingSelect = false;
    /**
     * Rows of the help page as split by buildTextPage, drawn 10 pixels apart by drawTextPage.
     */
    public Vector textLines = new Vector();
    /**
     * Vertical offset of the help rows in pixels: row i is drawn at i * 10 + textScrollY + 10, and
     * each scroll key press moves it by 10, one row.
     */
    public int textScrollY = 50;
    /**
     * Both flags are recomputed on every update by updateTextPage and read by the key handler and
     * by the arrow drawing.
     */
    public boolean canScrollUp = false;
    public boolean canScrollDown = false;
    
    /* *******************************************
     * ///////////////////////////////////////////
     * ///////////VARIABLE/////////
     * ///////////////////////////////////////////
     * ********************************************* */
    public boolean stageCleared = false;
    
    // gestione stati
    public final int stateSplash = 0;
    /**
     * Values of state; 7, 8 and 9 are used as literals elsewhere for the level intro, level select
     * and photo review.
     */
    public final int stateMenu = 1;
    public final int stateSettings = 2;
    public final int stateCredits = 3;
    public final int stateText = 4;
    public final int statePlay = 5;
    public final int stateGameOver = 6;
    
    /**
     * Six tunes in fixed slots, by the playSound calls: 0 menu, 1 crash, 2 game over, 3 level
     * cleared, 4 shot with no points, 5 scoring shot.
     */
    private Sound[] sounds;
    
    /**
     * Distance the moving credit line travels on the next update; it grows by one each update, so
     * lines speed up as they rise.
     */
    public int creditStep = 0;
    /**
     * creditShown marks which of the ten credit lines are visible, and creditOffsets holds how far
     * each line still sits below its resting y, counted down to zero by updateCredits.
     */
    public boolean[] creditShown = new boolean[10];
    public int[] creditOffsets = new int[10];
    /**
     * Slide speed of the menu entries, raised on every paint while menuScroll counts down to zero.
     */
    public int scrollSpeed = 1; // Scroll SPeed (menu)
    
    // gestione offset iniziali menu
    public int menuScroll = 0;
    
    /**
     * Time mark for the photo review, reset on every painted review frame, so the level-complete
     * message lasts messageDuration from the frame after the last photo.
     */
    public long stageStartTime = 0;
    
    // randombit
    public int randomBit = 0;
    
    // photo shown in the review
    public int currentPhoto = 0;
    
    public Random random = new Random();
    
    /**
     * Set by the first paint of the level intro; updateLevelIntro waits for it, so the loading
     * text is already on screen before startLevelPlay does its slow loading.
     */
    public boolean introFinished = false;
    /**
     * Start of the game over screen; updateGameOver leaves it after messageDuration.
     */
    public long transitionStart = 0;
    
    // miglior punteggio (9)
    public int[] bestScores = new int[]{0, -1, -1, -1, -1, -1, -1, -1, -1};
    
    // punti totali
    public int score = 0;
    
    // penalità per collisioni
    public int misses = 0;
    
    // livello da iniziare
    public int currentLevel = 1;
    
    // pausa
    public boolean paused = false;
    
    /* pointer (stage) */
    private GameField stage;
    /* pointer player (chase) */
    private Rider chase;
    /* sprite player */
    public SpriteImage runnerSprite;
    
    /* img gameover (gameover) */
    public Image gameOverImage;
    
    /* selezione menu */
    public Image selectorImage;
    
    /* crosshair immagine (mirino) */
    public SpriteImage crosshairSprite;
    
    /* immagine frecce */
    public Image arrowImage;
    /* sprite (fumo) */
    public SpriteImage fumoSprite;
    
    /* fotografie background */
    public SpriteImage photoBackdropSprite;
    /* fotografie sprite */
    public SpriteImage photoSprite;
    
    /* ptr to gamecanvas */
    private GameCanvas canvas;
    
    /**
     * Splash ticks per image: updateSplash moves on once splashTicks has passed 45, that is on the
     * 47th update.
     */
    private final int frameLimit = 45;
    /**
     * Milliseconds that the game over screen and the level-complete message stay up.
     */
    private final int messageDuration = 7000;
    
    /* percorsi splash */
    public String[] splashPaths = {
        "/iwlogo.png", "/titolo.png"
    };
    /* array img splash */
    private Image[] splashImages;
    /**
     * Counts updates for the splash image currently shown; reset on each image change.
     */
    private int splashTicks = 0;
    public int splashIndex = 0;
    
    /* font bitmap */
    private SpriteImage fontSheet;
    
    /* screen/window dimensions */
    public int screenWidth;
    /**
     * Cached canvas size and its halves, refreshed by updateScreenSize.
     */
    public int screenHeight;
    public int centerX;
    public int centerY;
    /**
     * Current screen, 0 to 9, dispatched in paint, updateState and both key handlers.
     */
    private int state;
    /**
     * Cursor shared by the main menu (0 to 4), settings (0 to 2) and level select (0 to 8, the
     * level minus one); each screen sets it when entered.
     */
    private int menuCursor;
    /**
     * While true, paint shows only the loading text instead of the current state.
     */
    private boolean loading = false;
    
    /**
     * Pixel advance per character, indexed by the character code minus 32, so space is index 0;
     * the 96 entries cover codes 32 to 127, and any other character makes the lookup throw.
     */
    private byte[] glyphAdvances = {
        7, 4, 4, 6, 6, 7, 6, 3, 4, 4, 6, 6, 3, 4, 2, 5, 6, 3, 6, 6, 6, 6, 6, 6, 6, 6, 2,
        3, 6, 5, 6, 5, 7, 6, 6, 6, 6, 6, 6, 6, 6, 6, 4, 5, 6, 6, 6, 6, 6, 6, 7, 6, 6, 6,
        6, 6, 6, 6, 6, 6, 3, 5, 3, 6, 3, 6, 6, 6, 6, 6, 5, 6, 6, 2, 3, 6, 2, 6, 6, 6, 6,
        6, 6, 6, 4, 6, 6, 6, 6, 6, 6, 4, 7, 3, 5, 7
    };
    
    /**
     * Crash frames of the rider, loaded together with the other play sprites.
     */
    public SpriteImage crashSprite;
    
    /**
     * Loads only the arrow image, which level select and the help page use; a non-null arrowImage
     * means it is already loaded, so the repeated calls from showMenu cost nothing.
     */
    private void loadMenuResources() {
    
        if (arrowImage != null) {
            return;
        }
        
        System.out.println("Load menu res");
        
        try {
            loading = true;
            arrowImage = Image.createImage("/frecce.png");
            loading = false;
        } catch (Exception e) {
        }
    }
    
    /**
     * Drops the arrow image before play so its memory can go to the play sprites.
     */
    private void releaseMenuResources() {
    
        System.out.println("Destroy menu res");
        
        arrowImage = null;
        System.gc();
    }
    
    /**
     * Builds the rider from its three sprite sheets; this must run before startLevel calls
     * chase.reset and before any play update, since both read chase.
     */
    private void loadGameResources() {
    
        System.out.println("Load game res");
        
        loading = true;
        
        runnerSprite = new SpriteImage();
        runnerSprite.load("/vespa_run.png");
        
        crashSprite = new SpriteImage();
        crashSprite.load("/vespa_crash.png");
        
        fumoSprite = new SpriteImage();
        fumoSprite.load("/fumo.png");
        
        // The rider gets the current screen size here, and again from updateScreenSize whenever
        // chase is non-null.
        chase = new Rider(runnerSprite, fumoSprite, crashSprite,
                19, 16, 4, screenWidth, screenHeight);
        
        loading = false;
    }
    
    private void loadGameOverResources() {
    
        System.out.println("Load end game (gameover) res");
        
        try {
            loading = true;
            gameOverImage = Image.createImage("/game_over.png");
            loading = false;
        } catch (Exception e) {
        }
    }
    
    /**
     * Loads the crosshair, the photo subjects and the backdrops for the photo review;
     * releaseEndLevelResources undoes it.
     */
    private void loadEndLevelResources() {
    
        System.out.println("Load end level res");
        
        loading = true;
        
        crosshairSprite = new SpriteImage();
        photoSprite = new SpriteImage();
        photoBackdropSprite = new SpriteImage();
        
        crosshairSprite.load("/mirino.png");
        photoSprite.load("/foto.png");
        photoBackdropSprite.load("/foto_sfondi.png");
        
        loading = false;
    }
    
    private void releaseEndLevelResources() {
    
        System.out.println("Destroy end level res");
        
        crosshairSprite = null;
        photoSprite = null;
        photoBackdropSprite = null;
        
        System.gc();
    }
    
    /**
     * Also drops the stage, which the game over screen was still reading for its minimum score.
     */
    private void releaseGameOverResources() {
    
        System.out.println("Destroy end game (gameover) res");
        
        gameOverImage = null;
        stage = null;
        System.gc();
    }
    
    /**
     * Frees the rider and the play sprites and calls stage.dispose, but keeps the stage reference
     * because the photo review and the game over screen still read its photo counts, points and
     * enemy count; stage must be non-null here.
     */
    private void releaseGameResources() {
    
        chase = null;
        stage.dispose();
        
        runnerSprite = null;
        crashSprite = null;
        photoSprite = null;
        crosshairSprite = null;
        fumoSprite = null;
        
        System.gc();
    }
    
    // update window sizes
    public void updateScreenSize() {
    
        // Stores the center as half of each side: a 128x160 canvas gives centerX 64 and centerY
        // 80.
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        centerX = canvas.getWidth() / 2;
        centerY = canvas.getHeight() / 2;
        
        if (chase != null) {
            chase.setScreenSize(screenWidth, screenHeight);
        }
    }
    
    // play a sound
    public void playSound(final int i) {
    
        // Does nothing while sound is switched off in the canvas options.
        if (canvas.assets.soundOn == false) {
            return;
        }
        
        // Stops all six tunes first so that only the requested one sounds; i must be 0 to 5.
        for (int s = 0; s < 6; s++) {
            sounds[s].stop();
        }
        
        sounds[i].play(1);
    }
    
    // release sounds
    public void releaseSounds() {
    
        sounds = null;
        System.gc();
    }
    
    // create sounds
    private void createSounds() {
    
        // Tune data for the Sound constructor with type 1, passed through as it is.
        byte[] tune1 = {2, 74, 58, 64, 4, 0, 13, 30, -126, -112, 39, 2, -112, 34, -64, 0};
        byte[] tune2 = {2, 74, 58, 64, 4, 0, 9, 28, -126, 80, 41, 0, 0, 0, 0, 0};
        byte[] tune3 = {2, 74, 58, 64, 4, 0, 67, 28, 70, 8, 57, 4, -111, -126, 14, 65, 36, 96, -125, -112, 73, 86, 21, 97, 6, 19, 97, 24, 32, -28, 18, 70, 8, 57, 4, -111, -126, 14, 65, 36, -40, 77, -124, 24, 77, -128, 0};
        byte[] tune4 = {2, 74, 58, 64, 4, 0, 7, 28, -125, 72, 0, 0, 0, 0, 0, 0};
        byte[] tune5 = {2, 74, 58, 64, 4, 0, 25, 28, 98, 5, 88, 66, 6, 32, 85, -124, 32, 98, 5, -32, 78, 8, 56, -64, 0};
        byte[] tune6 = {2, 74, 58, 64, 4, 0, 37, 28, -125, -112, 33, 4, -109, 66, 14, 64, -124, 18, 85, 5, 98, 78, 36, -94, 77, -124, 24, 97, -122, 24, 0};
        
        // The slots hold the tunes in a different order from their variable names; callers of
        // playSound go by the slot index.
        sounds = new Sound[6];
        sounds[0] = new Sound(tune3, 1);
        sounds[1] = new Sound(tune4, 1);
        sounds[2] = new Sound(tune5, 1);
        sounds[3] = new Sound(tune6, 1);
        sounds[4] = new Sound(tune1, 1);
        sounds[5] = new Sound(tune2, 1);
        
        // Every slot gets the same gain.
        for (int s = 0; s < 6; s++) {
            sounds[s].setGain(250);
        }
    }
    
    // destroy all
    public void destroy() {
    
        releaseSounds();
    }
    
    // costruttore
    public GameScreen(GameCanvas c) {
    
        // Scores are read only when the store named Punteggio1 (index 1) exists; otherwise the
        // built-in defaults stay, with level 1 open at 0 and the other levels locked at -1.
        if (hasSavedRecords()) {
            loadBestScores();
        }
        
        // canvas must be set before updateScreenSize, which reads its size.
        canvas = c;
        updateScreenSize();
        createSounds();
        
        state = stateSplash;
        
        splashImages = new Image[splashPaths.length];
        int i;
        
        // The splash images, the font sheet and the menu selector are loaded once here and kept;
        // an IOException from an image skips whatever follows it in this block.
        try {
            for (i = 0; i < splashPaths.length; i++) {
                splashImages[i] = Image.createImage(splashPaths[i]);
            }
            
            fontSheet = new SpriteImage();
            fontSheet.load("/fonts.png");
            selectorImage = Image.createImage("/menu_select.png");
        } catch (IOException e) {
        }
    }
    
    // disegna lo stato corrente
    public void paint(Graphics g) {
    
        // Any exception while drawing is printed and the frame ends, so one failed draw does not
        // stop the frames after it.
        try {
            // loading ======= 
            if (loading == true) {
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_LOADING][canvas.assets.language], centerY - 20);
            } else {
                switch (state) {
                    case stateSplash:
                        drawSplash(g);
                        break;
                    case stateMenu:
                        drawMainMenu(g);
                        break;
                    case stateSettings:
                        drawSettings(g);
                        break;
                    case stateCredits:
                        drawCredits(g);
                        break;
                    case stateText:
                        drawTextPage(g);
                        break;
                    case statePlay:
                        drawGameScene(g);
                        break;
                    case stateGameOver:
                        drawGameOver(g);
                        break;
                    // Literal states: 7 level intro, 8 level select, 9 photo review.
                    case 7:
                        drawLevelIntro(g);
                        break;
                    case 8:
                        drawRecords(g);
                        break;
                    case 9:
                        drawPhotoPhase(g);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception z) {
            z.printStackTrace();
        }
    }
    
    // input per ogni stato
    public void keyPressed(final int keyCode, final int gameAction) {
        // Splash and level intro ignore keys, and game over goes to the menu at once on any key.
        switch (state) {
            case stateText:
                handleTextPageKey(keyCode, gameAction);
                break;
            case stateMenu:
                armMenuSelect(keyCode, gameAction);
                break;
            case stateCredits:
                handleCreditsKey(keyCode, gameAction);
                break;
            case stateGameOver:
                showMenu(0);
                break;
            case statePlay:
                handlePlayKey(keyCode, gameAction);
                break;
            case stateSettings:
                handleSettingsKey(keyCode, gameAction);
                break;
            case 8:
                handleRecordsKey(keyCode, gameAction);
                break;
            case 9:
                handlePhotoKey(keyCode, gameAction);
                break;
            default:
                break;
        }
    }
    
    public void keyReleased(int keyCode, int gameAction) {
        // Only play and the main menu react to releases: play ends movement and shots on them, and
        // the menu acts on a release once a press has armed it.
        switch (state) {
            case statePlay:
                handlePlayRelease(keyCode, gameAction);
                break;
            case stateMenu:
                handleMenuSelect(keyCode, gameAction);
                break;
            default:
                break;
        }
    }
    
    // avvio livello
    public void startLevel(int level) {
        // Order matters: the menu images go first to free memory, then the play sprites and rider
        // are built, and the rider is reset before the stage is created.
        releaseMenuResources();
        loadGameResources();
        chase.reset();
        
        int idx = 0;
        
        // Levels cycle through three scenes: levels 1, 4 and 7 use scene 1, levels 2, 5 and 8 use
        // scene 2, and levels 3, 6 and 9 use scene 3; a level outside 1 to 9 leaves idx at 0.
        if (level == 1 || level == 4 || level == 7) {
            idx = 1;
        }
        if (level == 2 || level == 5 || level == 8) {
            idx = 2;
        }
        if (level == 3 || level == 6 || level == 9) {
            idx = 3;
        }
        
        // The scene picks the stage image and three layer files, while the obstacle file is per
        // level; level 5, for example, loads /stage2.png, /2-base, /2-mid1, /2-det1 and
        // /5-ostacoli.
        String stagePath = "/stage" + Integer.toString(idx) + ".png";
        String basePath = "/" + Integer.toString(idx) + "-base";
        String midPath = "/" + Integer.toString(idx) + "-mid1";
        String detPath = "/" + Integer.toString(idx) + "-det1";
        
        String obstaclePath = "/" + Integer.toString(level) + "-ostacoli";
        stage = new GameField(
                screenWidth, screenHeight, stagePath,
                basePath, midPath, detPath,
                obstaclePath,
                12, idx);
    }
    
    // riavvio livello
    public void restartLevel() {
        // Resets the run totals and enters the level intro; the level itself is built later by
        // startLevelPlay, once the intro has been painted.
        score = 0;
        misses = 0;
        state = 7;
        introFinished = false;
    }
    
    // avvia livello
    public void startLevelPlay() {
        introFinished = false;
        startLevel(currentLevel);
        // Waits in a loop until the new stage reports running, and only then switches to play, so
        // play begins on a running stage.
        while (stage.running == false) {
        }
        
        state = statePlay;
    }
    
    // vai a gameover
    public void showGameOver() {
    
        // Reached from the photo review when the net score falls short: the review images go, the
        // game over image loads, and transitionStart starts the messageDuration timer.
        releaseEndLevelResources();
        loadGameOverResources();
        playSound(2);
        state = stateGameOver;
        transitionStart = System.currentTimeMillis();
    }
    
    // ritorna a menu
    public void returnToMenu() {
    
        // Called from the pause screen; the play resources are freed before the menu images load.
        releaseGameResources();
        
        System.gc();
        
        loadMenuResources();
        showMenu(0);
    }
    
    public void buildTextPage() {
        // Starts from an empty page with the first row at y 30, which is 20 + 10.
        textLines.removeAllElements();
        textScrollY = 20;
        
        String textStr = canvas.assets.texts[canvas.assets.TEXT_CRIME_REPORTER_HELP][canvas.assets.language];
        
        String row = "";
        String buf = "";
        String tmp = "";
        boolean foundnl = false;
        boolean compl = false;
        
        // The outer loop emits one row per pass, and the inner loop adds words to that row until a
        // break, the width limit or the end of the text.
        while (compl == false) {
            while (foundnl == false) {
                // A word is taken up to and including its trailing space, so a row keeps the space
                // after its last word.
                int idx = textStr.indexOf(' ');
                
                // When no space is left, a remaining '#' yields a row holding a single space and
                // reading resumes after it; otherwise the rest of the text ends the last row and
                // the whole page.
                if (idx == -1) {
                    if (textStr.indexOf('#') != -1) {
                        row = " ";
                        textStr = textStr.substring(textStr.indexOf('#') + 1, textStr.length());
                        foundnl = true;
                    } else {
                        compl = true;
                        row = buf + textStr;
                        foundnl = true;
                    }
                } else {
                    tmp = row;
                    row = buf + textStr.substring(0, idx + 1);
                    
                    int lineWidth = 0;
                    
                    // Width of the candidate row, summed from the same glyph table
                    // drawCenteredText uses, so the wrapping matches the drawn width.
                    for (int j = 0; j < row.length(); j++) {
                        lineWidth += glyphAdvances[row.charAt(j) - 33 + 1];
                    }
                    
                    // A '#' is a forced line break: the text after it starts the next row, and the
                    // row is cut at br - 1, which also drops the one character in front of the
                    // '#'.
                    int br = row.indexOf('#');
                    
                    if (br != -1) {
                        /* se trovato break vai a capo */
                        textStr = row.substring(br + 1, row.length()) + textStr;
                        row = row.substring(0, br - 1);
                        
                        foundnl = true;
                    }
                    
                    // The limit is screenWidth - 10, for example 118 pixels on a 128-wide screen;
                    // past it the row falls back to tmp, its content before this word, and the
                    // word stays in textStr to start the next row.
                    if (lineWidth > screenWidth - 10 && foundnl == false) {
                        foundnl = true;
                        row = tmp;
                    } else {
                        // The word fits: it joins the row buffer and is removed from the source.
                        buf = row;
                        textStr = textStr.substring(idx + 1, textStr.length());
                    }
                }
            }
            
            /* aggiungi riga */
            textLines.addElement(row);
            // Reset for the next row.
            foundnl = false;
            row = "";
            buf = "";
        }
        
        // Shown with down scrolling on and up scrolling off until updateTextPage recomputes both.
        state = stateText;
        canScrollDown = true;
        canScrollUp = false;
    }
    
    // avvia fotografie
    public void enterPhotoPhase() {
        // Ends play: the rider and play sprites go but the stage stays for its photo data, the
        // review images load, and the best scores, already raised by updatePlay, are written to
        // storage.
        releaseGameResources();
        loadEndLevelResources();
        state = 9;
        stageStartTime = System.currentTimeMillis();
        saveBestScores();
    }
    
    // update game screen
    public void updateState() {
        // Settings, level select and the photo review have no update step; their changes happen in
        // the key handlers and, for the review, in paint.
        switch (state) {
            case stateSplash:
                updateSplash();
                break;
            case stateMenu:
                idleUpdate();
                break;
            case stateCredits:
                updateCredits();
                break;
            case stateText:
                updateTextPage();
                break;
            case statePlay:
                updatePlay();
                break;
            case stateGameOver:
                updateGameOver();
                break;
            case 7:
                updateLevelIntro();
                break;
            default:
                break;
        }
    }
    
    // mostra il menu
    public void showMenu(int selected) {
        // Enters the menu with the entries pushed down by screenHeight - 135 pixels, to slide up
        // in drawMainMenu; selected highlights the entry that led to the screen being left, e.g. 1
        // after help, 2 after settings and 3 after credits.
        loadMenuResources();
        playSound(0);
        state = stateMenu;
        menuScroll = screenHeight - 135;
        scrollSpeed = 1;
        menuCursor = selected;
    }
    
    // mostra selezione livello
    public void showLevelSelect(int level) {
        // level is 1-based, and the cursor stores it minus one.
        loadMenuResources();
        menuCursor = level - 1;
        state = 8;
    }
    
    /* ***************************** */
    /* ************RMS************ */
    
    public boolean hasSavedRecords() {
        // Opens the store without creating it: a missing store gives false, and any other store
        // error also leaves false.
        RecordStore rs;
        boolean exists = false;
        
        try {
            rs = RecordStore.openRecordStore("Punteggio1", false);
            rs.closeRecordStore();
            exists = true;
        } catch (RecordStoreNotFoundException e) {
            exists = false;
        } catch (RecordStoreException e) {
        }
        
        return exists;
    }
    
    /**
     * Level r, from 0 to 8, has its own store named Punteggio plus r; only the newest record is
     * read, and only its first byte, taken as signed.
     */
    public void loadBestScores() {
        int r = 0;
        String rname = "";
        RecordStore prec;
        ByteArrayInputStream in;
        DataInputStream dis;
        byte[] buf = new byte[1];
        
        for (r = 0; r < 9; r++) {
            rname = "Punteggio" + Integer.toString(r);
            prec = null;
            
            try {
                prec = RecordStore.openRecordStore(rname, false);
                // saveBestScores appends a record on every save, so the highest ID,
                // getNextRecordID() - 1, holds the latest value.
                int num = prec.getNextRecordID() - 1;
                in = new ByteArrayInputStream(prec.getRecord(num));
                dis = new DataInputStream(in);
                
                try {
                    dis.read(buf);
                    // The byte is signed, so -1 (locked) survives the round trip, and so does any
                    // value from -128 to 127; when a level fails to read it keeps its current
                    // value and the loop goes on to the next one.
                    bestScores[r] = buf[0];
                } catch (IOException ex) {
                }
                
                prec.closeRecordStore();
                dis.close();
                in.close();
            } catch (RecordStoreException ex) {
            } catch (Exception ex) {
            }
        }
    }
    
    /**
     * Appends one new one-byte record to each of the nine stores, creating any that are missing;
     * DataOutputStream.write keeps only the low eight bits of each score.
     */
    public void saveBestScores() {
        int r = 0;
        String rname = "";
        RecordStore prec;
        
        for (r = 0; r < 9; r++) {
            rname = "Punteggio" + Integer.toString(r);
            prec = null;
            
            try {
                prec = RecordStore.openRecordStore(rname, true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                
                try {
                    dos.write(bestScores[r]);
                } catch (IOException ex) {
                }
                
                byte[] b = baos.toByteArray();
                prec.addRecord(b, 0, b.length);
                prec.closeRecordStore();
                dos.close();
                baos.close();
            } catch (RecordStoreException ex) {
            } catch (Exception ex) {
            }
        }
    }
    
    /* ******************************* */
    /* *******DRAW (paint()) STATES**** */
    /* ******************************* */
    private void drawSplash(Graphics g) {
        // Centers the current splash image; the fill is white for splash indices 0 and 1.
        if (splashIndex == 2) {
            g.setColor(0x000000);
        } else {
            g.setColor(0x00ffffff);
        }
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(splashImages[splashIndex],
                centerX - splashImages[splashIndex].getWidth() / 2,
                centerY - splashImages[splashIndex].getHeight() / 2,
                Graphics.TOP | Graphics.LEFT);
    }
    
    private void drawMainMenu(Graphics g) {
    
        // The slide runs in paint: each frame speeds up by one and moves the entries up by the new
        // speed, clamped at 0. With screenHeight 160, menuScroll goes 25, 23, 20, 16, 11, 5 and
        // then 0; a height under 135 starts negative and is clamped on the first frame.
        scrollSpeed++;
        if (menuScroll > 0) {
            menuScroll -= scrollSpeed;
        }
        
        if (menuScroll < 0) {
            menuScroll = 0;
        }
        
        g.setColor(150, 2, 21);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(255, 255, 255);
        // Fixed 120x64 box; the selector at 8 + 12 * cursor stays put, and the entries at 14 + 12
        // * n line up beside it once menuScroll reaches 0.
        g.drawRect(2, 10, 120, 64);
        g.setColor(0, 0, 0);
        g.fillRect(3, 11, 119, 62);
        g.drawImage(selectorImage, 5, 8 + menuCursor * 12, Graphics.TOP | Graphics.LEFT);
        drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_START][canvas.assets.language], 14 + menuScroll);
        drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_HELP][canvas.assets.language], 26 + menuScroll);
        drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_OPTIONS][canvas.assets.language], 38 + menuScroll);
        drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_CREDITS][canvas.assets.language], 50 + menuScroll);
        drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_EXIT][canvas.assets.language], 62 + menuScroll);
    }
    private void drawRecords(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_SELECT_LEVEL][canvas.assets.language], 30);
        drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_LEVEL][canvas.assets.language] + " " + Integer.toString(menuCursor + 1), 67);
        
        // A best score of 0 or more means the level is unlocked and is shown as its record; -1
        // means locked.
        if (bestScores[menuCursor] >= 0) {
            drawCenteredText(g, "Record: " + Integer.toString(bestScores[menuCursor]), 87);
        } else {
            drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_LOCKED][canvas.assets.language], 87);
        }
        
        // Arrows appear only where the cursor can still move, up above level 1 and down below
        // level 9. Each clip shows half of the arrow image: its top 8 rows for up, and for down
        // its rows 8 to 15, by drawing 8 pixels above a clip at y 88.
        if (menuCursor > 0) {
            g.setClip(20, 70, 12, 8);
            g.drawImage(arrowImage, 20, 70, Graphics.TOP | Graphics.LEFT);
        }
        
        if (menuCursor < 8) {
            g.setClip(20, 88, 12, 8);
            g.drawImage(arrowImage, 20, 80, Graphics.TOP | Graphics.LEFT);
        }
    }
    private void drawSettings(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The selector at 59 + 12 * cursor sits 6 pixels above the rows at 65, 77 and 89: sound,
        // language and exit.
        g.drawImage(selectorImage, 2, 59 + menuCursor * 12, Graphics.TOP | Graphics.LEFT);
        drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_OPTIONS][canvas.assets.language], 30);
        
        if (canvas.assets.soundOn) {
            drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_SOUND_ON][canvas.assets.language], 65);
        } else {
            drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_SOUND_OFF][canvas.assets.language], 65);
        }
        
        drawCenteredText(g, canvas.assets.languageNames[canvas.assets.language], 77);
        drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_EXIT][canvas.assets.language], 89);
    }
    private void drawCredits(Graphics g) {
        // setta clip
        g.setClip(0, 0, screenWidth, screenHeight);
        
        // background nero
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        
        // disegna testi
        if (creditShown[0]) {
            // Each visible line is drawn at its resting y plus its remaining offset, so it rises
            // from 170 pixels below onto its place.
            drawCenteredText(g, "Crime Reporter", creditOffsets[0] + 2);
        }
        
        if (creditShown[1]) {
            drawCenteredText(g, "By Acme Studio", creditOffsets[1] + 12);
        }
        
        if (creditShown[2]) {
            drawCenteredText(g, "Programming", creditOffsets[2] + 27);
        }
        
        if (creditShown[3]) {
            drawCenteredText(g, "Marco Rinaldi", creditOffsets[3] + 37);
        }
        
        if (creditShown[4]) {
            drawCenteredText(g, "Graphics", creditOffsets[4] + 52);
        }
        
        if (creditShown[5]) {
            drawCenteredText(g, "Luca Ferri", creditOffsets[5] + 62);
        }
        
        if (creditShown[6]) {
            drawCenteredText(g, "Music", creditOffsets[6] + 77);
        }
        
        if (creditShown[7]) {
            drawCenteredText(g, "Anna Bianchi", creditOffsets[7] + 87);
        }
        
        if (creditShown[8]) {
            drawCenteredText(g, "Project Manager", creditOffsets[8] + 102);
        }
        
        if (creditShown[9]) {
            drawCenteredText(g, "Paolo Bianchi", creditOffsets[9] + 112);
        }
    }
    private void drawTextPage(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_HELP][canvas.assets.language], 10);
        
        // Same two-half arrow image as level select: up uses its top 8 rows at y 4, and down shows
        // rows 8 to 15 inside a clip at y 19.
        if (canScrollUp) {
            g.setClip(screenWidth - 20, 4, 12, 8);
            g.drawImage(arrowImage, screenWidth - 20, 4, Graphics.TOP | Graphics.LEFT);
        }
        
        if (canScrollDown) {
            g.setClip(screenWidth - 20, 19, 12, 8);
            g.drawImage(arrowImage, screenWidth - 20, 11,  Graphics.TOP | Graphics.LEFT);
        }
        
        // Rows sit 10 pixels apart; only rows below y 20, under the title, and above the screen
        // bottom are drawn, each clipped to its 10-pixel band so the 12-pixel glyph cells don't
        // spill onto the next row.
        for (int i = textLines.size() - 1; i >= 0; i--) {
            int curLY = i * 10 + textScrollY + 10;
            
            if (curLY < screenHeight && curLY > 20) {
                g.setClip(0, curLY, screenWidth, 10);
                drawCenteredTextBuffered(g, (String) (textLines.elementAt(i)), curLY);
            }
        }
    }
    private void drawGameScene(Graphics g) {
        try {
        
            // se scrolling = true allora disegna
            if (stage.scrollingMap) {
            
                // se playing allora disegna
                if (paused == false) {
                    // The map, enemies and layers are not redrawn while the rider is crashed.
                    if (chase.state != chase.STATE_CRASHED) {
                        stage.renderMap(g);
                        stage.renderEnemies(g);
                        stage.renderLayer1(g);
                        stage.renderLayer2(g);
                        stage.renderLayer3(g);
                    }
                    
                    // cattivo davanti (se impatto)
                    if (stage.obstacles.activeHit) {
                        // While an obstacle hit is active the obstacles are drawn over the rider;
                        // otherwise the rider is drawn on top.
                        chase.draw(g);
                        stage.renderObstacles(g);
                    // disegna dietro se non impatto
                    } else {
                        stage.renderObstacles(g);
                        chase.draw(g);
                    }
                    
                    // The film counter blinks for rider states from STATE_FOCUS to STATE_RETURN, a
                    // range that depends on the order of the rider's state values.
                    if (chase.state >= chase.STATE_FOCUS && chase.state <= chase.STATE_RETURN) {
                        stage.renderFilmsBlinking(g);
                    } else {
                        stage.renderFilms(g);
                    }
                    
                    // meter
                    chase.drawMeter(g);
                    
                    // disegna punteggio
                    drawScoreHud(g);
                } else { // se pause allora disegna
                    // Pause screen: the yes and no labels sit over the soft keys, left (-6)
                    // quitting to the menu and right (-7) resuming, as handlePlayKey handles them.
                    g.setColor(0x000000);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    
                    drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_EXIT][canvas.assets.language], 100);
                    
                    drawBitmapText(g, canvas.assets.texts[canvas.assets.TEXT_YES][canvas.assets.language], 1, screenHeight - 12);
                    drawBitmapText(g, canvas.assets.texts[canvas.assets.TEXT_NO][canvas.assets.language], screenWidth - 20, screenHeight - 12);
                }
            }
        } catch (Exception z) {
            z.printStackTrace();
        }
    }
    private void drawGameOver(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The clip limits the game over image to a 100x100 box centered horizontally at y 10.
        g.setClip((screenWidth - 100) / 2, 10, 100, 100);
        g.drawImage(gameOverImage, (screenWidth - 100) / 2, 10, Graphics.TOP | Graphics.LEFT);
        
        //img, punti, colpi, etc
        
        drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_POINTS][canvas.assets.language] + " " + Integer.toString(score) + "-" + Integer.toString(misses) + " = " + Integer.toString(score - misses), 90);
        // The target shown is twice the stage's spawnCount, the same threshold drawPhotoPhase
        // uses.
        drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_MINIMUM_SCORE][canvas.assets.language] + Integer.toString(stage.enemies.spawnCount * 2), 100);
        
        // bestScores[currentLevel] is the next level's entry, since the array is indexed by level
        // minus one; -1 there means that level is still locked.
        if (currentLevel < 9 && bestScores[currentLevel] == -1) {
            drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_LEVEL][canvas.assets.language] + " " + Integer.toString(currentLevel + 1) + " " + canvas.assets.texts[canvas.assets.TEXT_STILL_LOCKED][canvas.assets.language], 110);
        }
    }
    private void drawPhotoPhase(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        
        // fondale
        if (currentPhoto < stage.photosTaken) {
            // The backdrop row follows the scene cycle of startLevel: 0 for levels 1, 4 and 7, 1
            // for levels 2, 5 and 8, and 2 for levels 3, 6 and 9.
            int bd = 0;
            
            if (currentLevel == 2 || currentLevel == 5 || currentLevel == 8) {
                bd = 1;
            }
            
            if (currentLevel == 3 || currentLevel == 6 || currentLevel == 9) {
                bd = 2;
            }
            
            photoBackdropSprite.drawRegion(g, (screenWidth - 64) / 2, 25, 64, 64, 0, 64 * bd, 0);
        } else if (score - misses >= stage.enemies.spawnCount * 2) {
            // stageCleared makes the cleared tune play once rather than on every frame.
            if (stageCleared == false) {
                stageCleared = true;
                playSound(3);
            }
            
            // stageStartTime was last refreshed by the final review frame, so the message lasts
            // messageDuration from then.
            if (System.currentTimeMillis() < stageStartTime + messageDuration) {
                drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_LEVEL][canvas.assets.language] + " " + Integer.toString(currentLevel) + " " + canvas.assets.texts[canvas.assets.TEXT_COMPLETED][canvas.assets.language], 70);
                drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_POINTS][canvas.assets.language] + " " + Integer.toString(score) + "-" + Integer.toString(misses) + " = " + Integer.toString(score - misses), 80);
                drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_MINIMUM_SCORE][canvas.assets.language] + Integer.toString(stage.enemies.spawnCount * 2), 90);
                if (currentLevel < 9 && bestScores[currentLevel] == -1) {
                    drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_LEVEL][canvas.assets.language] + " " + Integer.toString(currentLevel + 1) + " " + canvas.assets.texts[canvas.assets.TEXT_UNLOCKED][canvas.assets.language], 100);
                }
            } else {
                // Once the message time is over, the transition happens right here in paint.
                releaseEndLevelResources();
                
                if (currentLevel < 9) {
                    currentLevel++;
                    
                    // After the increment, currentLevel - 1 indexes the level just reached: a
                    // locked entry is opened at 0 and saved at once.
                    if (bestScores[currentLevel - 1] == -1) {
                        bestScores[currentLevel - 1] = 0;
                        saveBestScores();
                    }
                    
                    stageCleared = false;
                    showLevelSelect(currentLevel);
                } else {
                    // After level 9 there is no next level, so the menu follows.
                    showMenu(0);
                }
            }
            
            return;
        } else {
            // A net score below the target ends in game over.
            showGameOver();
            return;
        }
        
        int pos = 0;
        
        // spostamento della foto in base al punteggio dello scatto
        if (stage.photoPoints[currentPhoto] == 5) {
            // The photo's points set the size of the subject's shift: 5 points keeps it at its
            // base position, 3 points shifts it 12 pixels, 2 points shifts it 20, and any other
            // value none.
            pos = 0;
        }
        if (stage.photoPoints[currentPhoto] == 3) {
            pos = 12;
        }
        if (stage.photoPoints[currentPhoto] == 2) {
            pos = 20;
        }
        
        // After any photo key press randomBit is 1 or -1, which picks the direction of the shift;
        // before the first press it keeps its previous value, which is 0 at start.
        int bas = pos * randomBit;
        
        // A zero-point photo shows only the backdrop.
        if (stage.photoPoints[currentPhoto] != 0) {
            photoSprite.drawRegion(g, (screenWidth - 79) / 2 + 30 + bas, 40, 31, 42, 0, 42 * stage.photoSubjects[currentPhoto], 0);
        }
        
        drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_PHOTO][canvas.assets.language] + " " + Integer.toString(currentPhoto + 1) + "/" + Integer.toString(stage.photosTaken), 4);
        drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_POINTS][canvas.assets.language] + Integer.toString(stage.photoPoints[currentPhoto]), 100);
        
        // Refreshed on every review frame so the message timer counts from the end of the review.
        stageStartTime = System.currentTimeMillis();
    }
    private void drawLevelIntro(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_LOADING_LEVEL][canvas.assets.language] + " " + Integer.toString(currentLevel), screenHeight / 2 - 20);
        drawCenteredText(g, canvas.assets.texts[canvas.assets.TEXT_PLEASE_WAIT][canvas.assets.language], screenHeight / 2 + 20);
        
        // Marks the intro as drawn, after which updateLevelIntro starts the level.
        if (introFinished == false) {
            introFinished = true;
        }
    }
    /* ***************************** */
    /* ********TEXTE*********** */
    /* ***************************** */
    public void drawScoreHud(Graphics g) {
        // Labels go at screenWidth - 70 and values at screenWidth - 16, on two rows 8 pixels apart
        // near the bottom.
        drawBitmapText(g, canvas.assets.texts[canvas.assets.TEXT_POINTS][canvas.assets.language], screenWidth - 70, screenHeight - 34);
        drawBitmapText(g, "" + score, screenWidth - 16, screenHeight - 34);
        
        drawBitmapText(g, canvas.assets.texts[canvas.assets.TEXT_FALLS][canvas.assets.language], screenWidth - 70, screenHeight - 26);
        drawBitmapText(g, "" + misses, screenWidth - 16, screenHeight - 26);
    }
    
    /**
     * Draws glyph cell cIdx, the character code minus 32, from the font sheet, then advances x by
     * that glyph's width instead of the 8-pixel cell width, which gives proportional text.
     */
    public void drawBitmapText(Graphics g, String text, int x, int y) {
        int cx = x;
        
        for (int i = 0; i < text.length(); i++) {
            int cIdx = text.charAt(i) - 33 + 1;
            fontSheet.drawRegion(g, cx, y, 8, 12, 0, cIdx * 12, 0);
            cx += glyphAdvances[cIdx];
        }
    }
    
    /**
     * Same glyph walk as drawBitmapText; the help page rows use this one.
     */
    public void drawBitmapTextBuffered(Graphics g, String text, int x, int y) {
        int cx = x;
        for (int i = 0; i < text.length(); i++) {
            int cIdx = text.charAt(i) - 33 + 1;
            fontSheet.drawRegion(g, cx, y, 8, 12, 0, cIdx * 12, 0);
            cx += glyphAdvances[cIdx];
        }
    }
    
    /**
     * Centers by the summed advances: two characters whose advances add up to 8, on a 128-wide
     * screen, start at 64 - 4 = 60. The halves use shifts, so an odd width rounds down.
     */
    public void drawCenteredText(Graphics g, String text, int y) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            w += glyphAdvances[text.charAt(i) - 33 + 1];
        }
        drawBitmapText(g, text, (screenWidth >> 1) - (w >> 1), y);
    }
    
    public void drawCenteredTextBuffered(Graphics g, String text, int y) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            w += glyphAdvances[text.charAt(i) - 33 + 1];
        }
        drawBitmapTextBuffered(g, text, (screenWidth >> 1) - (w >> 1), y);
    }
    
    /* ***************************** */
    /* *******UPDATE STATES*********** */
    /* ***************************** */
    
    private void updateSplash() {
        if (loading) {
            return;
        }
        
        // Each image stays 47 updates: splashTicks climbs from 0 to 46, and the call after that
        // moves on.
        if (splashTicks > frameLimit) {
            splashTicks = 0;
            splashIndex++;
            
            // Past the last image, the splash images are freed and the menu opens.
            if (splashIndex > (splashPaths.length - 1)) {
                for (int i = 0; i < splashPaths.length; i++) {
                    splashImages[i] = null;
                }
                splashImages = null;
                System.gc();
                loadMenuResources();
                showMenu(0);
            }
        } else {
            splashTicks++;
        }
    }
    
    /**
     * The menu needs no per-update work; its slide runs in drawMainMenu.
     */
    private void idleUpdate() {
    }
    
    private void updateCredits() {
        int count = 0;
        
        while (count < 10 && creditShown[count]) {
            count++;
        }
        
        // Once the last line has settled, the calling thread is held for three seconds, then the
        // menu returns with the credits entry highlighted. This branch also keeps
        // creditShown[count] below from ever being reached with count 10.
        if (creditShown[9] && creditOffsets[9] <= 0) {
            try {
                Thread.sleep(3000);
            } catch (Exception e) {
            }
            
            state = stateMenu;
            showMenu(3);
        } else if (creditOffsets[count - 1] <= 0) {
            creditShown[count] = true;
            creditStep = 1;
        } else {
            // The speed grows each update, so offsets fall by 2, 3, 4 and so on; 2 + 3 + ... + 18
            // is exactly 170, so each line lands on 0 after 17 updates.
            creditStep++;
            creditOffsets[count - 1] -= creditStep;
        }
    }
    
    private void updateTextPage() {
        // Scrolling up adds 10 and stays allowed while textScrollY is below 50, so from its
        // initial 20 it can reach 50.
        if (textScrollY < 50) {
            canScrollUp = true;
        } else {
            canScrollUp = false;
        }
        
        // Down is offered while the last row's offset, (size - 1) * 10 + textScrollY, is above
        // screenHeight - 80; with 20 rows on a 160-high screen, down stops once textScrollY
        // reaches -110.
        if ((textLines.size() - 1) * 10 + textScrollY > screenHeight - 80) {
            canScrollDown = true;
        } else {
            canScrollDown = false;
        }
    }
    
    private void updatePlay() {
        if (stage == null || chase == null) {
            return;
        }
        
        // solo a livello caricato
        if (stage.running) {
        
            // se il livello scorre ancora aggiorna, altrimenti passa alle foto
            if (stage.scrollingMap) {
            
                // se non in pausa
                if (paused == false) {
                
                    // controlla collisione
                    if (stage.obstacles.collides(chase.x, chase.y, chase.spriteWidth, chase.spriteHeight) || stage.hitsLayer3(chase.x, chase.y, chase.spriteWidth, chase.spriteHeight)) {
                        // A collision counts one miss and starts the crash only when the rider is
                        // not already crashing or crashed and not busy, so one contact is not
                        // counted on every frame.
                        if (chase.state != chase.STATE_CRASH && chase.state != chase.STATE_CRASHED) {
                            if (chase.busy == false) {
                                misses++;
                                playSound(1);
                                chase.startCrash();
                            }
                        }
                    }
                    
                    /* aggiorna */
                    if (chase.state != chase.STATE_CRASHED) {
                        stage.update();
                    }
                    
                    chase.update();
                }
            } else {
                // The level has ended: the rider goes back to idle before the photo review begins.
                chase.elapsed = 0;
                chase.inputLocked = false;
                chase.state = chase.STATE_IDLE;
                
                // The net score replaces the best when it is higher: a score of 30 with 4 misses
                // gives 26, which replaces a best of 20.
                if (score - misses > bestScores[currentLevel - 1]) {
                    bestScores[currentLevel - 1] = score - misses;
                }
                
                currentPhoto = 0;
                enterPhotoPhase();
            }
        }
    }
    
    private void updateGameOver() {
        // After messageDuration, the game over image and the stage are dropped and the menu opens.
        if (System.currentTimeMillis() > transitionStart + messageDuration) {
            releaseGameOverResources();
            loadMenuResources();
            showMenu(0);
        }
    }
    
    private void updateLevelIntro() {
        if (introFinished) {
            startLevelPlay();
        }
    }

    // handle di base
    // text
    private void handleTextPageKey(int keyCode, int gameAction) {
        // Scroll steps are 10 pixels, one row, and are allowed only when updateTextPage has set
        // the matching flag.
        if (canScrollDown && gameAction == canvas.DOWN) {
            textScrollY -= 10;
        }
        
        if (canScrollUp && gameAction == canvas.UP) {
            textScrollY += 10;
        }
        
        // soft key sinistro (-6) o fuoco: torna al menu
        if (keyCode == -6 || gameAction == canvas.FIRE) {
            // Returns with the help entry highlighted.
            showMenu(1);
        }
    }
    
    /**
     * Any key skips the rest of the credits.
     */
    private void handleCreditsKey(int keyCode, int gameAction) {
        // return to menu
        state = stateMenu;
        showMenu(3);
    }
    
    /**
     * Arms the menu; the action itself happens on release in handleMenuSelect.
     */
    private void armMenuSelect(int keyCode, int gameAction) {
        pendingSelect = true;
    }
    
    // photo phases logic
    private void handlePhotoKey(int keyCode, int gameAction) {
        // Moves on to the next photo; drawPhotoPhase shows the result once currentPhoto reaches
        // photosTaken.
        if (keyCode == -6 || gameAction == canvas.FIRE) {
            randomBit = 0;
            
            // nextInt() % 2 can be -1, 0 or 1, so the loop repeats until it gets -1 or 1.
            while (randomBit == 0) {
                randomBit = random.nextInt() % 2;
            }
            
            currentPhoto++;
        }
    }
    
    // play logic
    private void handlePlayKey(final int keyCode, final int gameAction) {
    
        // controlli
        if (stage == null || chase == null) return;
        if (stage.running == false) return;
        
        // soft key destro (-7) -> pause on/off, soft key sinistro (-6) in pausa -> menu
        if (paused) {
            // While paused, only the two soft keys matter and every other key is ignored.
            if (keyCode == -6) {
                returnToMenu();
            }
            
            if (keyCode == -7) {
                paused = false;
            }
            
            return;
        } else if (keyCode == -7) {
            paused = true;
            return;
        }
        
        // A press starts movement or steering, and handlePlayRelease stops it.
        if (gameAction == canvas.DOWN) {
            chase.moveDown();
        } else if (gameAction == canvas.UP) {
            chase.moveUp();
        } else
        
        // sx sterzo
        if (gameAction == canvas.LEFT) {
            chase.steerLeft();
        } else
        
        // dx
        if (gameAction == canvas.RIGHT) {
            chase.steerRight();
        } else
        
        // fire, 5 or left soft key (start shot)
        if (gameAction == canvas.FIRE || keyCode == canvas.KEY_NUM5 ||
                keyCode == -6) {
            // A shot needs film left and an unlocked rider; the press only starts focusing, and
            // the photo is taken on release.
            if (stage.films > 0) {
                if (!chase.inputLocked) {
                    chase.startFocus();
                }
            }
        }
    }
    
    // fine logica foto
    private void handlePlayRelease(final int keyCode, final int gameAction) {
        // controlli
        if (stage == null || chase == null) {
            return;
        }
        
        if (stage.running == false) {
            return;
        }
        
        // A release stops movement only if it matches the direction currently held, so releasing
        // an older key after pressing the opposite one keeps the new direction.
        if (gameAction == canvas.UP) {
            if (chase.inputV == chase.INPUT_UP) {
                chase.stopVertical();
            }
        } else if (gameAction == canvas.LEFT) {
            if (chase.inputH == chase.STEER_LEFT) {
                chase.stopHorizontal();
            }
        } else
        
        // giu
        if (gameAction == canvas.DOWN) {
            if (chase.inputV == chase.INPUT_DOWN) {
                chase.stopVertical();
            }
        } else
        
        // dx
        if (gameAction == canvas.RIGHT) {
            if (chase.inputH == chase.STEER_RIGHT) {
                chase.stopHorizontal();
            }
        } else
        
        // fire, 5 or left soft key (finish shot)
        if (gameAction == canvas.FIRE || keyCode == -6 ||
                keyCode == canvas.KEY_NUM5) {
            if (stage.films > 0) {
                // The shot completes only from a focus state, and finishShot decides whether it
                // counts.
                if (chase.state >= chase.STATE_FOCUS &&
                        chase.state <= chase.STATE_FOCUSED) {
                    if (chase.finishShot()) {
                        stage.films--;
                        
                        // getEnemyHits gives the points in [0] and the photographed subject in
                        // [1]; both are stored at slot photosTaken for the review, and then the
                        // count grows.
                        int[] conf = stage.getEnemyHits(chase.x, chase.y);
                        
                        if (conf[0] > 0) {
                            // Tune 5 plays for a scoring shot and tune 4 for a shot with no
                            // points.
                            playSound(5);
                        } else {
                            playSound(4);
                        }
                        
                        score += conf[0];
                        stage.photoPoints[stage.photosTaken] = conf[0];
                        stage.photoSubjects[stage.photosTaken] = conf[1];
                        stage.photosTaken++;
                    }
                }
            }
        }
        
        // tasto 0: chiude il livello con punteggio massimo
        if (keyCode == canvas.KEY_NUM0) {
            // 127 is the largest value that the one-byte score store keeps.
            score = 127;
            stage.scrollingMap = false;
        }
    }
    
    // settings logic
    private void handleSettingsKey(final int keyCode, final int gameAction) {
        // selezione
        if (gameAction == canvas.DOWN && menuCursor < 2) {
            menuCursor++;
        } else if (gameAction == canvas.UP && menuCursor > 0) {
            menuCursor--;
        }
        
        // Select acts on the current row: 0 toggles sound, 1 moves to the next language and wraps
        // to 0 after the last one, and 2 saves the options and returns with the settings entry
        // highlighted.
        if (keyCode == -6 || gameAction == canvas.FIRE) {
            if (menuCursor == 0) {
                canvas.assets.soundOn = !canvas.assets.soundOn;
            } else if (menuCursor == 1) {
                canvas.assets.language++;
                
                if (canvas.assets.language > canvas.assets.total_languages - 1) {
                    canvas.assets.language = 0;
                }
            } else if (menuCursor == 2) {
                canvas.assets.saveOptions();
                showMenu(2);
            }
        }
    }
    
    // records logic
    private void handleRecordsKey(final int keyCode, final int gameAction) {
        // Only a level whose best score is 0 or more can start, so select does nothing on a locked
        // level.
        if (keyCode == -6 || gameAction == canvas.FIRE) {
            if (bestScores[menuCursor] >= 0) {
                // Cursor 0 to 8 becomes level 1 to 9, and paused is cleared so the level does not
                // start paused.
                currentLevel = menuCursor + 1;
                menuCursor = 0;
                paused = false;
                restartLevel();
            }
        } else if (gameAction == canvas.DOWN && menuCursor < 8) {
            menuCursor++;
        } else if (gameAction == canvas.UP && menuCursor > 0) {
            menuCursor--;
        }
    }
    
    // menu logic
    private void handleMenuSelect(final int keyCode, final int gameAction) {
    
        // selezione
        if (pendingSelect) {
            pendingSelect = false;
            // Input is ignored until the entries have finished sliding in.
            if (menuScroll == 0) {
                if (gameAction == canvas.DOWN && menuCursor < 4) {
                    menuCursor++;
                } else if (gameAction == canvas.UP && menuCursor > 0) {
                    menuCursor--;
                }
                
                if (keyCode == -6 || gameAction == canvas.FIRE) {
                    if (menuCursor == 0) {
                        // Start opens level select on the current level.
                        showLevelSelect(currentLevel);
                    } else if (menuCursor == 1) {
                        buildTextPage();
                    } else
                    
                    // settings (2)
                    if (menuCursor == 2) {
                        // Settings opens on its first row.
                        menuCursor = 0;
                        state = stateSettings;
                    } else
                    
                    // crediti (3)
                    if (menuCursor == 3) {
                        creditStep = 1;
                        
                        System.out.println("crediti");
                        
                        for (int i = 0; i < 10; i++) {
                            creditOffsets[i] = 170;
                        }
                        
                        creditShown[0] = true;
                        
                        for (int k = 1; k < 10; k++) {
                            creditShown[k] = false;
                        }
                        
                        state = stateCredits;
                    } else
                    
                    // fine gioco (4)
                    if (menuCursor == 4) {
                        // Exit hands the shutdown over to the canvas.
                        canvas.shutdown();
                    }
                }
            }
        }
    }
}
