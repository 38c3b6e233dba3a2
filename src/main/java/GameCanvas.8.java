import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Full-screen canvas running the splash logos, the menus and the main game loop
public final class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Static, so every construction replaces it, and the last owner receives quit.
     */
    private static TOY_BOX toyBox;
    private int cameraX;             // Sub-screen: 1 help pages, 15 pause menu, 16 settings, 17 difficulty
    private int pauseMenuIndex;      // Selected pause menu item
    private int lastRenderFrame;     // Sound toggle state (0..3)
    private int level2;              // Step within the current screen
    private Sound audioStream;
    private int keyFlags = 0;
    private boolean paused;          // Splash screen still showing
    private int baseScore;           // Splash logo shown (-1 = none yet)
    private Image background = null;
    private int frame = 0;
    private int screen;              // 0 title and menus, 1 game, 2 end screen
    private int tick;                // Frames since the current screen started
    private int stage;
    private int moveCount;
    private int stepCounter;
    private int bonusFlag;           // Selected main menu item
    private int spawnCount2;
    private int bonus2;              // Chosen difficulty
    private int elapsed;
    private int comboCount;
    private int dropTimer;
    private int level;               // Input cooldown in frames
    private int freeSlot;
    private int playerIndex;
    private int fallTimer;
    private int bonus;
    private int maxRows;
    private int hitsPerKill;
    private int roundReset;
    private int cursorX;             // Fade direction: 1 counts down, 2 counts up, 0 idle
    private int cursorY;             // Fade level (0..10)
    private int extraLives;
    private int[] headerWords = new int[2];
    /**
     * These 180-entry arrays are parallel and indexed by slot number, so they must keep the same
     * length.
     */
    private byte[] active = new byte[180];
    private byte[] entityType = new byte[180];
    private int[] dying = new int[180];
    private int[] spriteX = new int[180];
    private int[] spriteY = new int[180];
    private int[] entitySprite = new int[180];
    private int[] angle2 = new int[180];
    private int[] entityAngle = new int[180];
    private int[] entityPhase = new int[180];
    private int[] animTimer = new int[180];
    private int[] age = new int[180];
    private byte[] currentMap;
    private Thread gameThread;
    private int settingRow = 0;
    private long lastFrameTime;
    private int musicOn;
    private int soundSetting;
    private int toggleSetting;
    private int loadState;
    /**
     * The constructor reads bytes 0 to 7, 19 and 23 of this record.
     */
    private final byte[] recordBuffer = new byte[32];
    private long deadline;
    private boolean canvasShown;
    private boolean gameRunning;
    private boolean pauseMenuPending = false;
    private boolean dirty = false;

    public GameCanvas(TOY_BOX owner) {
        loadState = 1;
        toyBox = owner;
        paused = true;
        baseScore = -1;
        Font.getFont(64, 1, 16);
        // When loadRecord returns anything but 0, every restored field keeps its Java default of
        // zero.
        if (loadRecord() == 0) {
            // Restore the stored values and settings
            headerWords[0] = ((recordBuffer[0] & 0xff) << 24) + ((recordBuffer[1] & 0xff) << 16) + ((recordBuffer[2] & 0xff) << 8) + (recordBuffer[3] & 0xff);
            // Each word is read big-endian, and the 0xff masks stop negative bytes from
            // sign-extending. Example: bytes 00 00 01 2C give 300, while an unmasked 0xFF byte
            // would become -1 and set every upper bit. This word takes bytes 4 to 7.
            headerWords[1] = ((recordBuffer[4] & 0xff) << 24) + ((recordBuffer[5] & 0xff) << 16) + ((recordBuffer[6] & 0xff) << 8) + (recordBuffer[7] & 0xff);
            // Only 0 and 2 map to a settled lastRenderFrame. Any other stored value leaves
            // lastRenderFrame at 0, so the first game-loop pass resets soundSetting to 0.
            soundSetting = recordBuffer[19] & 0xff;
            if (soundSetting == 0) {
                lastRenderFrame = 1;
            }
            if (soundSetting == 2) {
                lastRenderFrame = 3;
            }
            toggleSetting = recordBuffer[23] & 0xff;
        }
        // The thread starts before canvasShown and gameRunning are set. The splash loop in run()
        // does nothing until canvasShown is true, so it waits for the next line.
        gameThread = new Thread(this);
        gameThread.start();
        canvasShown = true;
        gameRunning = true;
    }

    // The main loop coordinating all the pieces
    public final void run() {
        // Splash screen: show the three logos one after another
        while (paused) {
            if (canvasShown) {
                // If logo_0 cannot be loaded, baseScore stays -1 and the load is retried every
                // pass. lastFrameTime is then still 0, so the elapsed check below passes at once
                // and the splash ends.
                if (baseScore < 0) {
                    // Load the first logo and start timing
                    try {
                        background = Image.createImage("/logo_0.png");
                        baseScore = 0;
                        lastFrameTime = System.currentTimeMillis();
                    } catch (Exception ex) {
                    }
                    repaint();
                    serviceRepaints();
                }
                deadline = System.currentTimeMillis();
                // The checks run longest first, so each pass makes at most one change. Each logo
                // step also requires the previous baseScore, so logos only advance in order. All
                // times count from the moment logo_0 loaded. If logo_1 fails to load, baseScore
                // stays 0 and logo_2 never shows, but the splash still ends after 4.5 seconds.
                if (deadline - lastFrameTime > 4500L) {
                    // After 4.5 seconds: leave the splash, release the image and run GC
                    paused = false;
                    // Dropping the last reference lets the collector reclaim the logo before
                    // loadImages allocates the game images.
                    background = null;
                    System.gc();
                } else if (deadline - lastFrameTime > 2700L && baseScore == 1) {
                    // After 2.7 seconds: switch from logo 1 to logo 2
                    try {
                        background = Image.createImage("/logo_2.png");
                        baseScore = 2;
                    } catch (Exception ex) {
                    }
                    repaint();
                    serviceRepaints();
                } else if (deadline - lastFrameTime > 1000L && baseScore == 0) {
                    // After 1 second: switch from logo 0 to logo 1
                    try {
                        background = Image.createImage("/logo_1.png");
                        baseScore = 1;
                    } catch (Exception ex) {
                    }
                    repaint();
                    serviceRepaints();
                }
            }
        }

        try {
            // Only the first 20480 bytes of the sample are used. Bytes the single read does not
            // fill stay zero and are passed to Sound as well.
            byte[] audioBuffer = new byte[20480];
            try {
                // Load the music sample
                InputStream stream = Runtime.getRuntime().getClass().getResourceAsStream("/r_1.wav");
                stream.read(audioBuffer, 0, audioBuffer.length);
                stream.close();
            } catch (IOException e) {
            }
            // 5 is the Nokia Sound WAV format constant.
            audioStream = new Sound(audioBuffer, 5);
            audioStream.init(audioBuffer, 5);
            loadImages();
            // From here on, loadState 0 marks loading as finished; it has been 1 since
            // construction.
            loadState = 0;
            lastFrameTime = System.currentTimeMillis();
            // Main game loop
            while (gameRunning) {
                if (canvasShown) {
                    if (frame == 5) {
                        dying[playerIndex] = 5;
                    }
                    // lastRenderFrame values 1 and 3 are settled states, paired with soundSetting
                    // 0 and 2. Values 0 and 2 are requests left by the settings pages. They are
                    // committed here and passed to syncState before the screen logic runs. Music
                    // is only started where soundSetting is 0.
                    if (lastRenderFrame == 0) {
                        lastRenderFrame = 1;
                        soundSetting = 0;
                        syncState();
                    }
                    if (lastRenderFrame == 2) {
                        lastRenderFrame = 3;
                        soundSetting = 2;
                        syncState();
                    }
                    switch (screen) {
                        case 0:  // Title screen and main menu
                            switch (level2) {
                                case 0:  // Title screen
                                    if (tick == 0) {
                                        cameraX = 0;
                                        cursorY = 10;
                                        extraLives = 0;
                                        cursorX = 1;
                                        if (soundSetting == 0) {
                                            playSound(0);
                                            musicOn = 1;
                                        }
                                    }
                                    if ((keyFlags & 32) != 32 && (keyFlags & 64) != 64) {
                                        break;
                                    }
                                    // Moving to the release wait first keeps the same press from
                                    // also selecting a menu item.
                                    stopSound();
                                    level2 = 1;
                                    keyFlags = 0;
                                    break;
                                case 1:  // Wait for the key to be released
                                    if ((keyFlags & 32) != 32 && (keyFlags & 64) != 64) {
                                        stopSound();
                                        level2 = 2;
                                        level = 0;
                                        bonusFlag = 0;
                                        // When a stage is already reached, item 1 is preselected.
                                        // Item 1 starts a game at the current stage, while item 0
                                        // goes through the difficulty page and restarts at stage
                                        // 0.
                                        if (stage != 0) {
                                            bonusFlag = 1;
                                        }
                                        keyFlags = 0;
                                    }
                                    break;
                                case 2:  // Main menu
                                    // level is a cooldown: 5 frames at 50 ms each, about a quarter
                                    // second between moves. bonusFlag stays within 0 to 4.
                                    if ((keyFlags & 1) == 1 && bonusFlag > 0 && level == 0) {
                                        bonusFlag--;
                                        level = 5;
                                        keyFlags = 0;  // Prevent repeated input
                                    }
                                    if ((keyFlags & 2) == 2 && bonusFlag < 4 && level == 0) {
                                        bonusFlag++;
                                        level = 5;
                                        keyFlags = 0;  // Prevent repeated input
                                    }
                                    if ((keyFlags & 32) != 32 && (keyFlags & 64) != 64) {
                                        if ((keyFlags & 128) == 128) {
                                            // Back to the title screen
                                            keyFlags = 0;
                                            level2 = 0;
                                            if (soundSetting == 0) {
                                                playSound(0);
                                                musicOn = 1;
                                            }
                                            break;
                                        }
                                    } else {
                                        // Items: 0 difficulty page, 1 new game at the current
                                        // stage, 2 help, 3 settings, 4 quit. Quitting ends the
                                        // main loop after this pass, and then toyBox.quit runs.
                                        switch (bonusFlag) {
                                            case 0:
                                                cameraX = 17;
                                                break;
                                            case 1:
                                                level2 = 4;
                                                break;
                                            case 2:
                                                cameraX = 1;
                                                break;
                                            case 3:
                                                cameraX = 16;
                                                break;
                                            case 4:
                                                gameRunning = false;
                                                break;
                                            default:
                                                break;
                                        }
                                        keyFlags = 0;  // Prevent repeated input
                                    }
                                    if (level > 0) {
                                        level--;
                                    }
                                    break;
                                case 3:
                                    musicOn = 1;
                                    level2 = 0;
                                    break;
                                case 4:  // Set up a new game
                                    level2 = 5;
                                    level = 0;
                                    dropTimer = 0;
                                    elapsed = 0;
                                    moveCount = 0;
                                    bonusFlag = 0;
                                    spawnCount2 = 0;
                                    playerIndex = 0;
                                    bonus = 0;
                                    roundReset = 0;
                                    // Difficulty 0 gives fallTimer -10 and hitsPerKill 6; any
                                    // other value gives -5 and 4. maxRows starts equal to
                                    // hitsPerKill.
                                    if (bonus2 == 0) {
                                        fallTimer = -10;
                                        hitsPerKill = 6;
                                    } else {
                                        fallTimer = -5;
                                        hitsPerKill = 4;
                                    }
                                    maxRows = hitsPerKill;
                                    cameraX = 0;
                                    musicOn = 0;
                                    stopSound();
                                    // Every one of the 180 slots is cleared so a new game starts
                                    // with no entities left over.
                                    for (int i = 0; i < 180; i++) {
                                        active[i] = 0;
                                    }
                                    comboCount = 0;
                                    // Fade in: cursorY climbs 0 to 10 one step per frame. At 50 ms
                                    // per frame that is about half a second before case 5 starts
                                    // the game.
                                    cursorY = 0;
                                    extraLives = 0;
                                    cursorX = 2;
                                    break;
                                case 5:  // Start the game once the fade has finished
                                    if (cursorX == 0) {
                                        level2 = 0;
                                        // tick is set to -1 because it is incremented at the end
                                        // of this pass. The first game frame then sees tick 0 and
                                        // creates the initial entity.
                                        tick = -1;
                                        screen = 1;
                                        if (soundSetting == 0) {
                                            musicOn = 1;
                                            playSound(0);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (cameraX == 1) {
                                // Help pages
                                for (int i = 0; i < 13; i++) {
                                    cameraX++;
                                    repaint();
                                    serviceRepaints();
                                    while (true) {
                                        if ((keyFlags & 32) == 32 || (keyFlags & 64) == 64) {
                                            keyFlags = 0;
                                            break;
                                        }
                                        if ((keyFlags & 128) != 128) {
                                            continue;
                                        }
                                        // Back to the main menu
                                        keyFlags = 0;
                                        cameraX = 0;
                                        level2 = 2;
                                        level = 0;
                                        bonusFlag = 2;
                                        break;
                                    }
                                    if (cameraX == 0) {
                                        break;
                                    }
                                }
                                serviceRepaints();
                                cameraX = 0;
                            }
                            if (cameraX == 16) {
                                // Settings page
                                while (true) {
                                    if (lastRenderFrame == 0) {
                                        lastRenderFrame = 1;
                                        soundSetting = 0;
                                        syncState();
                                    }
                                    if (lastRenderFrame == 2) {
                                        lastRenderFrame = 3;
                                        soundSetting = 2;
                                        syncState();
                                    }
                                    if ((keyFlags & 4) == 4) {
                                        // Row 0 only posts a request (3 to 0 or 1 to 2); the top
                                        // of this loop commits it. Other rows set toggleSetting to
                                        // 0 or 1.
                                        if (settingRow == 0) {
                                            if (lastRenderFrame == 3) {
                                                lastRenderFrame = 0;
                                            }
                                        } else if (level == 0 && toggleSetting != 0) {
                                            toggleSetting = 0;
                                        }
                                        level = 5;
                                    }
                                    if ((keyFlags & 8) == 8) {
                                        if (settingRow == 0) {
                                            if (lastRenderFrame == 1) {
                                                lastRenderFrame = 2;
                                            }
                                        } else if (level == 0 && toggleSetting != 1) {
                                            toggleSetting = 1;
                                            level = 5;
                                        }
                                    }
                                    if (level > 0) {
                                        level--;
                                    }
                                    repaint();
                                    serviceRepaints();
                                    // Without confirm or back the page keeps looping. Confirm
                                    // leaves level2 at the main menu but keeps the current keys
                                    // cleared.
                                    if ((keyFlags & 32) != 32 && (keyFlags & 64) != 64) {
                                        if ((keyFlags & 128) != 128) {
                                            continue;
                                        }
                                        // Back to the main menu
                                        keyFlags = 0;
                                        cameraX = 0;
                                        level2 = 2;
                                        level = 0;
                                        bonusFlag = 3;
                                    } else {
                                        keyFlags = 0;
                                    }
                                    cameraX = 0;
                                    break;
                                }
                            }
                            if (cameraX == 17) {
                                // Difficulty page
                                int savedBonus2 = bonus2;
                                int restore = 0;
                                while (true) {
                                    // Bit 1 picks difficulty 0 and bit 2 picks difficulty 1, with
                                    // the same 5-pass cooldown as the menu.
                                    if ((keyFlags & 1) == 1 && level == 0 && bonus2 != 0) {
                                        bonus2 = 0;
                                        level = 5;
                                    }
                                    if ((keyFlags & 2) == 2 && level == 0 && bonus2 != 1) {
                                        bonus2 = 1;
                                        level = 5;
                                    }
                                    if (level > 0) {
                                        level--;
                                    }
                                    repaint();
                                    serviceRepaints();
                                    if ((keyFlags & 32) == 32 || (keyFlags & 64) == 64) {
                                        keyFlags = 0;
                                        break;
                                    }
                                    if ((keyFlags & 16) == 16) {
                                        restore = 1;
                                        break;
                                    }
                                    if ((keyFlags & 128) != 128) {
                                        continue;
                                    }
                                    // Back to the main menu
                                    keyFlags = 0;
                                    cameraX = 0;
                                    level2 = 2;
                                    level = 0;
                                    bonusFlag = 0;
                                    // Back discards the choice, setting difficulty to 0 and
                                    // reselecting item 0.
                                    bonus2 = 0;
                                    break;
                                }
                                if (cameraX == 0) {
                                    // Cancelled: skip the rest of this frame
                                    break;
                                }
                                cameraX = 0;
                                if (restore == 1) {
                                    level2 = savedBonus2;
                                } else {
                                    // Confirming a difficulty always restarts from stage 0.
                                    stage = 0;
                                    level2 = 4;
                                }
                            }
                            // Fade out counts cursorY from 10 to 0. Reaching either end sets
                            // cursorX to 0, which case 5 and the end screen wait for.
                            if (cursorX == 1 && cursorY > 0) {
                                cursorY--;
                                if (cursorY == 0) {
                                    cursorX = 0;
                                }
                            }
                            if (cursorX == 2 && cursorY < 10) {
                                cursorY++;
                                if (cursorY == 10) {
                                    cursorX = 0;
                                }
                            }
                            try {
                                // The 50 ms sleep caps menus at about 20 frames per second; the
                                // game screen sleeps 70 ms, about 14.
                                Thread.sleep(50L);
                            } catch (Exception e) {
                            }
                            lastFrameTime = System.currentTimeMillis();
                            repaint();
                            break;

                        case 1:  // Game in progress
                            // The fields below are written at freeSlot, so allocObject must leave
                            // freeSlot on the new entry. A result of 65535 skips the setup
                            // entirely.
                            if (tick == 0 && allocObject((byte) 0, (byte) 0) != 65535) {
                                entitySprite[freeSlot] = 0;
                                spriteX[freeSlot] = 0;
                                spriteY[freeSlot] = 0;
                                angle2[freeSlot] = 0;
                                entityAngle[freeSlot] = 0;
                                // Only stages 0 to 3 choose a table; any other stage keeps the
                                // previous currentMap.
                                if (stage == 0) {
                                    currentMap = typeTableA;
                                }
                                if (stage == 1) {
                                    currentMap = typeTableB;
                                }
                                if (stage == 2) {
                                    currentMap = typeTableC;
                                }
                                if (stage == 3) {
                                    currentMap = typeTableD;
                                }
                                entityPhase[freeSlot] = 0;
                                animTimer[freeSlot] = 0;
                                age[freeSlot] = 0;
                            }
                            // Back, or passing the last page (cameraX 14), returns to the pause
                            // menu. It is not reopened at once: cameraX is 0 for the rest of this
                            // pass, so updateEntities runs once and a game frame is painted before
                            // the pending flag restores cameraX 15 below.
                            if (cameraX == 1) {
                                // Help pages opened from the pause menu
                                for (int i = 0; i < 13; i++) {
                                    cameraX++;
                                    repaint();
                                    serviceRepaints();
                                    while (true) {
                                        if ((keyFlags & 32) == 32 || (keyFlags & 64) == 64) {
                                            keyFlags = 0;
                                            break;
                                        }
                                        if ((keyFlags & 128) == 128) {
                                            keyFlags = 0;
                                            cameraX = 15;
                                            break;
                                        }
                                    }
                                    if (cameraX == 15) {
                                        break;
                                    }
                                }
                                if (cameraX == 14) {
                                    cameraX = 15;
                                }
                                if (cameraX == 15) {
                                    cameraX = 0;
                                    pauseMenuPending = true;
                                    dirty = true;
                                }
                            } else if (cameraX == 15) {
                                // Pause menu
                                stopSound();
                                // This loop blocks the game thread until a key arrives and
                                // repaints only when the selection changed. Each move clears
                                // keyFlags instead of using a cooldown. Music stopped on entry is
                                // restarted on leaving only when musicOn is 1.
                                while (true) {
                                    if ((keyFlags & 1) == 1 && pauseMenuIndex > 0) {
                                        pauseMenuIndex--;
                                        keyFlags = 0;
                                        dirty = true;
                                    }
                                    if ((keyFlags & 2) == 2 && pauseMenuIndex < 4) {
                                        pauseMenuIndex++;
                                        keyFlags = 0;
                                        dirty = true;
                                    }
                                    if ((keyFlags & 32) == 32 || (keyFlags & 64) == 64) {
                                        switch (pauseMenuIndex) {
                                            case 0:  // Resume
                                                if (musicOn == 1) {
                                                    playSound(0);
                                                }
                                                cameraX = 0;
                                                break;
                                            case 1:
                                                // Help starts on the next pass. Settings (16) is
                                                // handled below in this same pass.
                                                cameraX = 1;
                                                break;
                                            case 2:
                                                cameraX = 16;
                                                break;
                                            case 3:  // Back to the title screen
                                                // With screen back at 0, the updateEntities call
                                                // below is skipped.
                                                screen = 0;
                                                level2 = 0;
                                                cameraX = 0;
                                                bonusFlag = 0;
                                                if (soundSetting == 0) {
                                                    playSound(0);
                                                    musicOn = 1;
                                                }
                                                break;
                                            case 4:
                                                gameRunning = false;
                                                break;
                                            default:
                                                break;
                                        }
                                        keyFlags = 0;
                                        break;
                                    }
                                    if ((keyFlags & 128) == 128) {
                                        if (musicOn == 1) {
                                            playSound(0);
                                        }
                                        cameraX = 0;
                                        keyFlags = 0;
                                        break;
                                    }
                                    if (dirty) {
                                        repaint();
                                        dirty = false;
                                    }
                                }
                            } else if (cameraX != 15 && cameraX != 16 && (keyFlags & 64) == 64) {
                                // Open the pause menu
                                cameraX = 15;
                                pauseMenuIndex = 0;
                                keyFlags = 0;
                                dirty = true;
                            }
                            // Any of confirm, select or back leaves settings for the pause menu.
                            // Pressing left here also marks music as on (musicOn 1), whatever the
                            // current setting.
                            if (cameraX == 16) {
                                // Settings page opened from the pause menu
                                while (true) {
                                    if (lastRenderFrame == 0) {
                                        lastRenderFrame = 1;
                                        soundSetting = 0;
                                        syncState();
                                    }
                                    if (lastRenderFrame == 2) {
                                        lastRenderFrame = 3;
                                        soundSetting = 2;
                                        syncState();
                                    }
                                    if ((keyFlags & 4) == 4) {
                                        if (lastRenderFrame == 3) {
                                            lastRenderFrame = 0;
                                        }
                                        musicOn = 1;
                                    }
                                    if ((keyFlags & 8) == 8 && lastRenderFrame == 1) {
                                        lastRenderFrame = 2;
                                    }
                                    if (level > 0) {
                                        level--;
                                    }
                                    repaint();
                                    serviceRepaints();
                                    if ((keyFlags & 32) == 32 || (keyFlags & 64) == 64 || (keyFlags & 128) == 128) {
                                        keyFlags = 0;
                                        cameraX = 15;
                                        break;
                                    }
                                }
                            }
                            if (screen != 0) {
                                updateEntities();
                            }
                            try {
                                Thread.sleep(70L);
                            } catch (Exception e) {
                            }
                            lastFrameTime = System.currentTimeMillis();
                            // The extra repaint with cameraX 0 comes first; cameraX 15 then makes
                            // the next pass enter the pause menu loop.
                            if (pauseMenuPending) {
                                repaint();
                                serviceRepaints();
                                cameraX = 15;
                                pauseMenuPending = false;
                            }
                            repaint();
                            break;

                        case 2:  // End screen, then back to the title screen
                            // Music always starts on entry here, whatever soundSetting holds.
                            if (tick == 0) {
                                playSound(0);
                                musicOn = 1;
                                cursorY = 10;
                                extraLives = 0;
                                cursorX = 1;
                            }
                            // Only bit 32 counts here. The steps are: wait for release, wait for a
                            // press, wait for release and start the fade in, then go to the title
                            // once the fade stops.
                            switch (level2) {
                                case 0:
                                    if ((keyFlags & 32) != 32) {
                                        level2++;
                                    }
                                    break;
                                case 1:
                                    if ((keyFlags & 32) == 32) {
                                        level2++;
                                    }
                                    break;
                                case 2:
                                    if ((keyFlags & 32) != 32) {
                                        cursorY = 0;
                                        extraLives = 0;
                                        cursorX = 2;
                                        level2++;
                                    }
                                    break;
                                case 3:
                                    if (cursorX == 0) {
                                        level2 = 0;
                                        level = 0;
                                        // Same -1 trick: the title screen sees tick 0 on its first
                                        // frame and redoes its fade and music setup.
                                        tick = -1;
                                        screen = 0;
                                        stopSound();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (cursorX == 1 && cursorY > 0) {
                                cursorY--;
                                if (cursorY == 0) {
                                    cursorX = 0;
                                }
                            }
                            if (cursorX == 2 && cursorY < 10) {
                                cursorY++;
                                if (cursorY == 10) {
                                    cursorX = 0;
                                }
                            }
                            try {
                                Thread.sleep(50L);
                            } catch (Exception e) {
                            }
                            lastFrameTime = System.currentTimeMillis();
                            repaint();
                            serviceRepaints();
                            break;
                        default:
                            break;
                    }
                    tick++;
                }
            }
        } catch (Exception e) {
            System.out.println("e=" + e);
        }
        toyBox.quit();
    }

    /**
     * x is the horizontal centre and y the bottom edge of the text. Colour parts must be 0 to 255,
     * or they carry into the next channel.
     */
    private final void drawOutlinedText(Graphics g, String text, int x, int y, int textR, int textG, int textB) {
        // System face, plain style, large size.
        Font font = Font.getFont(0, 0, 16);
        g.setFont(font);
        // Darker shadow on both sides
        g.setColor(textR * 4 / 10 * 65536 + textG * 4 / 10 * 256 + textB * 4 / 10);
        // The shadow sits at +2 and -1, and the text at 0 and +1, so one shadow pixel shows on
        // each side.
        g.drawString(text, x - font.stringWidth(text) / 2 + 2, y, Graphics.BOTTOM | Graphics.LEFT);    // right
        g.drawString(text, x - font.stringWidth(text) / 2 - 1, y, Graphics.BOTTOM | Graphics.LEFT);    //  left
        // Text drawn twice, one pixel apart, for a bold look
        g.setColor(textR * 65536 + textG * 256 + textB);
        g.drawString(text, x - font.stringWidth(text) / 2, y, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(text, x - font.stringWidth(text) / 2 + 1, y, Graphics.BOTTOM | Graphics.LEFT);
    }

    private final void drawText(Graphics g, String text, int x, int y) {
        // y is the bottom edge of the text, matching drawOutlinedText.
        g.drawString(text, x, y, Graphics.BOTTOM | Graphics.LEFT);
    }
}
