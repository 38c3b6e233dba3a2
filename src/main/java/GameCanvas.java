import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameCanvas extends FullCanvas
  implements Runnable
{
  /**
   * Static, so every construction replaces it, and the last owner receives quit.
   */
  private static TOY_BOX toyBox;
  private int subScreen;     // Sub-screen: 1 help pages, 15 pause menu, 16 settings, 17 difficulty
  private int pauseMenuItem;     // Selected pause menu item
  //stavy hry
  private int screenStep = 0;     // Step within the current screen
  private Sound sound;
  private boolean soundOn;
  /**
   * Index 0 is the soft-key label during play, and index 1 is the one shown in the in-game menu.
   */
  public String[] softKeyLabels = { "\u83dc\u5355", "\u8fd4\u56de" };
  private boolean splashShowing;     // Splash screen still showing
  private int splashLogo;     // Splash logo shown (-1 = none yet)
  private Image background = null;
  private int frame = 0;
  private int mode;     // 0 title and menus, 1 game, 2 end screen
  //krok casovaca hernej fyziky
  private int tick;     // Frames since the current screen started
  //aktualne nastavenia
  private int level;
  private int rowEnemies;
  private int currentRound;
  private int mainMenuItem;     // Selected main menu item
  private int spawnerHold;
  private int difficulty;     // Chosen difficulty
  private int clearCountdown;
  private int score;     //分数
  private int overlay;
  /**
   * Counts pickup spawns. Its value mod 3 picks the height and mod 2 the direction.
   */
  private int dropTimer;
  private int inputCooldown;     // Input cooldown in frames
  /**
   * Spawns write the new entity's fields through this index rather than the value allocObject
   * returns, so after a successful call it must point at the new slot.
   */
  private int freeSlot;
  private int playerIndex;
  private int comboCount;
  private int current;
  private int playerSerial;
  private int enemyFireRate;
  private int introStep;
  private int introTimer;
  private int gapColumn;
  private int sideWeapon;
  private int stageHealth;
  private int startHealth;
  private int lastPattern;
  private int shieldRecharging;
  private int shieldEnergy;
  private int bulletsInFlight;
  private int bombState;
  private int bombPhase;
  private int bombCounter;
  private int bossHealth;
  private int fadeDirection;     // Fade direction: 1 counts down, 2 counts up, 0 idle
  private int fadeLevel;     // Fade level (0..10) //增加游戏效果用
  private int whiteFade;
  /**
   * difficulty indexes this array, so it must stay 0 or 1.
   */
  private int[] bestScores = new int[2];
  /**
   * These 20-entry arrays are indexed by boss part number, not by slot. partSlots maps a part
   * number to its slot.
   */
  private int[] partSlots = new int[20];
  private int[] partOffsetX = new int[20];
  private int[] partOffsetY = new int[20];
  private int[] angles = new int[20];
  private int[] partFrame = new int[20];
  private int[] modes = new int[20];
  private int[] counters = new int[20];
  private int[] headings = new int[20];
  private int spawnCount;
  /**
   * The sizes are indexed by image number, 0..156, matching images.
   */
  private int[] imageWidths = new int[157];
  private int[] imageHeights = new int[157];     //图片的宽和高
  /**
   * 180 object slots share these parallel arrays, and an active value of 0 marks a free slot.
   * The 180-entry arrays are indexed by slot. Fields such as angle, angle2, entityAngle,
   * entityPhase, animTimer, age, state and spriteSpeed mean different things for each entity
   * type.
   */
  private byte[] active = new byte[MAX_ENTITIES];
  private byte[] entityType = new byte[MAX_ENTITIES];
  private int[] entitySerial = new int[MAX_ENTITIES];
  /**
   * One entry per slot. Bosses start their entry equal to bossHealth and bossMaxHealth.
   */
  private int[] health = new int[MAX_ENTITIES];
  private int[] spriteX = new int[MAX_ENTITIES];
  private int[] spriteY = new int[MAX_ENTITIES];
  private int[] entitySprite = new int[MAX_ENTITIES];
  private int[] spriteKind = new int[MAX_ENTITIES];
  private byte[] entityHit = new byte[MAX_ENTITIES];
  private byte[] entityWidth = new byte[MAX_ENTITIES];
  private byte[] entityHeight = new byte[MAX_ENTITIES];
  private int[] state = new int[MAX_ENTITIES];
  private int[] spriteSpeed = new int[MAX_ENTITIES];
  private int[] angle = new int[MAX_ENTITIES];
  private int[] angle2 = new int[MAX_ENTITIES];
  private int[] entityAngle = new int[MAX_ENTITIES];
  private int[] entityPhase = new int[MAX_ENTITIES];
  private int[] animTimer = new int[MAX_ENTITIES];
  private int[] age = new int[MAX_ENTITIES];
  private byte[] spriteTable = { 0, 0, 0, 0, 0, 0, 0, 96, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -32, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0,
    1, 0, 1, 0, 1, 0, 1, 0, 1, 64, 0, 96, 1, 2, 1, 2, 1, 2, 1, 2, 0, 0, 64, 0, 0, 96, 3, 3, 3, 0, 3, 3, 3, 0,
    64, 0, 0, 96, 0, 0, 4, 5, 6, 7, 0, 0, 0, 0, 64, 0, 96, 0, 0, 0, 8, 9, 0, 0, 64, 0, 0, 96, 0, 0, 0, 0, 0, 0,
    9, 8, 0, 0, 64, 0, 0, 96, 0, 0, 0, 0, 0, 0, 8, 0, 9, 0, 64, 0, 0, 96, 0, 0, 0, 0, 0, 0, 11, 96, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 96, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 0, 96, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 10, 0, 11, 0, 12, 0, 0, 96, 0, 0, 0, 0, 0, 0, 13, 0, 14, 0, 0, 96, 0, 0, 0, 0, 0, 0, 0, 0, 15, 0, 15, 0,
    15, 0, 15, 0, 15, 0, 15, 0, 0, 0, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 0, 0, 17, 0, 17, 0, 17, 0,
    17, 0, 17, 0, 96, 0, 0, 0, 17, 0, 17, 4, 17, 0, 17, 0, 17, 5, 96, 0, 0, 0, 18, 0, 96, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 19, 0, 18, 0, 19, 0, 18, 0, 0, 96, 0, 0, 0, 0, 20, 0, 0, 21, 0, 0, 22, 0, 0, 23, 0, 0, 96, 0,
    24, 0, 0, 96, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 25, 0, 0, 96, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 26, 0, 0, 96, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 27, 0, 27, 0, 27, 0, 27, 0, 96, 0, 0, 0, 0, 0, 10, 0, 96, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 28, 0, 96, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 29, 0, 96, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 96, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 30, 0, 30, 0, 30, 0, 30, 0, 30, 0, 0, 0, 96, 0, 31, 0, 31, 0, 31, 0, 31, 0,
    31, 0, 0, 0, 0, 96, 31, 0, 32, 0, 31, 0, 32, 0, 31, 0, 32, 0, 0, 96, 33, 0, 33, 0, 33, 0, 33, 0, 33, 0, 0,
    96, 0, 0, -40, 0, 0, 0, -41, 34, 96, 0, 0, 0, 0, 0, 0, 0, -40, 0, 0, 0, -43, 35, 96, 0, 0, 0, 0, 0, 0, 0,
    -40, 0, 0, 0, -44, 36, 96, 0, 0, 0, 0, 0, 0, 0, -40, 0, 0, 0, -42, 37, 96, 0, 0, 0, 0, 0, 0, 0 };

  private byte[] typeTableA = { 0, 0, 2, 0, 28, 0, 12, 1, 12, 1, 10, 0, 3, 0, 28, 0, 5, 1, 13, 1, 13, 1, 3, 1, 9, 0, 10, 0, 9,
    0, 26, 0, 10, 0, 12, 0, 28, 0, 2, 0, 28, 0, 5, 0, 4, 0, 4, 0, 28, 0, 12, 1, 13, 0, 28, 0, 28, 0, 5, 3, 2, 1,
    10, 0, 13, 0, 12, 0, 28, 0, 6, 0, 28, 0, 5, 2, 7, 0, 27, 0, 0, 0, 35, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

  private byte[] typeTableB = { 0, 0, 14, 0, 5, 1, 14, 0, 26, 0, 21, 0, 10, 0, 22, 0, 0, 0, 6, 0, 15, 2, 10, 0, 8, 1, 28, 0,
    14, 1, 22, 0, 10, 0, 23, 0, 10, 0, 14, 1, 7, 0, 21, 0, 8, 0, 20, 0, 20, 2, 10, 0, 8, 1, 27, 0, 26, 0, 0, 0,
    33, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

  private byte[] typeTableC = { 0, 0, 3, 1, 18, 0, 28, 0, 18, 0, 10, 0, 4, 1, 24, 0, 10, 0, 2, 4, 19, 0, 10, 0, 20, 0, 28, 0,
    2, 3, 2, 2, 18, 0, 18, 1, 18, 1, 10, 0, 20, 2, 28, 0, 27, 0, 10, 0, 19, 1, 4, 1, 18, 0, 18, 1, 18, 0, 2, 5,
    2, 4, 19, 0, 10, 0, 26, 0, 10, 0, 24, 0, 2, 0, 24, 0, 0, 0, 34, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

  private byte[] typeTableD = { 0, 0, 29, 0, 14, 1, 25, 0, 27, 0, 28, 0, 9, 0, 28, 0, 9, 0, 28, 0, 25, 0, 28, 0, 14, 0, 30, 0,
    10, 0, 25, 0, 14, 1, 26, 0, 29, 1, 0, 0, 16, 0, 10, 0, 28, 0, 30, 0, 11, 0, 25, 0, 11, 0, 25, 0, 25, 0, 11,
    0, 31, 0, 0, 0, 16, 0, 17, 0, 0, 0, 36, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

  private byte[] currentMap;
  private Thread gameThread;
  public int inputState = 0;
  private Image[] images;

  /**
   * Sine scaled to plus or minus 100 over 128 steps per turn: 32 gives 100, 64 gives 0, 96 gives
   * -100, and entry 128 repeats entry 0.
   */
  private int[] sinTable = { 0, 4, 9, 14, 19, 24, 29, 33, 38, 42, 47, 51, 55, 59, 63, 67, 70, 74, 77, 80, 83, 85, 88, 90,
    92, 94, 95, 97, 98, 98, 99, 99, 100, 99, 99, 98, 98, 97, 95, 94, 92, 90, 88, 85, 83, 80, 77, 74, 70, 67, 63,
    59, 55, 51, 47, 42, 38, 33, 29, 24, 19, 14, 9, 4, 0, -4, -9, -14, -19, -24, -29, -33, -38, -42, -47, -51,
    -55, -59, -63, -67, -70, -74, -77, -80, -83, -85, -88, -90, -92, -94, -95, -97, -98, -98, -99, -99, -100,
    -99, -99, -98, -98, -97, -95, -94, -92, -90, -88, -85, -83, -80, -77, -74, -70, -67, -63, -59, -55, -51,
    -47, -42, -38, -33, -29, -24, -19, -14, -9, -4, 0 };

  private byte[] angleTable = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 8, 4, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 16, 12,
    8, 4, 4, 4, 3, 2, 2, 2, 2, 2, 1, 1, 16, 14, 12, 8, 6, 6, 4, 4, 4, 3, 2, 2, 2, 2, 16, 14, 12, 10, 8, 7, 6, 6,
    4, 4, 4, 3, 3, 3, 16, 14, 12, 10, 9, 8, 6, 6, 6, 6, 5, 4, 4, 3, 16, 14, 13, 12, 10, 10, 8, 8, 7, 6, 6, 5, 5,
    4, 16, 14, 14, 12, 10, 10, 8, 8, 8, 7, 6, 6, 6, 5, 16, 14, 14, 12, 12, 10, 9, 8, 8, 8, 7, 6, 6, 6, 16, 15,
    14, 13, 12, 10, 10, 9, 8, 8, 7, 7, 7, 6, 16, 15, 14, 14, 12, 11, 10, 10, 9, 8, 8, 8, 7, 7, 16, 15, 14, 14,
    13, 12, 11, 10, 9, 9, 8, 8, 8, 8, 16, 15, 15, 14, 13, 12, 11, 10, 10, 9, 9, 8, 8, 8, 16, 15, 15, 14, 13, 13,
    12, 11, 10, 10, 9, 8, 8, 8 };

  private final int canvasWidth = getWidth();
  private final int canvasHeight = getHeight();
  /**
   * The play area is a 176 by 176 square centred on the screen. On a 176 by 208 screen: left 0,
   * offsetY 16, centerX 88, bottomY 104, farX 176, bottom 192, textTop 0. With 240×320, left is
   * 32, offsetY 72, centerX 120, bottomY 160, farX 208, bottom 248 and textTop 56.
   */
  private final int left = canvasWidth / 2 - 88;     //游戏画面所在区域的左上角的横坐标
  private final int offsetY = canvasHeight / 2 - 88;     //游戏画面所在区域的左上角的纵坐标
  private final int centerX = left + 88;     //游戏画面所在区域的中点横坐标
  private final int bottomY = offsetY + 88;
  private final int farX = left + 176;
  private final int bottom = offsetY + 176;
  private final int textTop = offsetY - 16;
  private int elapsed = 0;
  private Random random = new Random();
  private long lastFrameTime;
  private int musicOn;
  private int soundSetting;
  private int toggleSetting;
  private int loadState;     //资源加载状态，1表示资源正在加载
  private int loadProgress;     //记录资源加载的进度
  private int fireDelay;
  /**
   * The constructor reads bytes 0 to 7, 19 and 23 of this record.
   */
  private final byte[] saveBuffer = new byte[32];
  private long deadline;
  private volatile boolean canvasShown;
  private boolean gameRunning;
  private boolean loaded = false;
  private boolean initialized = false;
  /**
   * paint overwrites this with the height of whichever font it last set. Row spacing throughout
   * is this value plus 2.
   */
  public int fontHeight;
  /**
   * Entities live in fixed-size parallel arrays indexed by slot. Every per-entity array must stay
   * MAX_ENTITIES long, and one entity's values are spread across all of them at the same index.
   */
  private static final int MAX_ENTITIES = 180;
  /**
   * Spawns compare allocObject's result against this value; on a match nothing is written for
   * that entity and rowEnemies is not counted.
   */
  private static final int NO_SLOT = 65535;
  private int bossMaxHealth;
  private int patternIndex;
  private int scrollSpeed;
  private int playerAXL;
  private byte[] frameTable = { 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 2, 3, 0, 0, 1, 0, 0, 0, 2, 3, 0, 0, 0, 1, 0, 2, 3, 0, 2, 3, 0, 1 };
  private int respawnFlag;
  private volatile int keyFlags = 0;
  private int shieldUp;
  private int soundToggle;     // Sound toggle state (0..3)
  private int roundReset;
  private int settingRow = 0;
  private boolean pauseMenuPending = false;
  private boolean dirty = false;

  private final void initObject(int slot, byte flags, byte type)
  {
    this.active[slot] = flags;
    this.entityType[slot] = type;
    // Takes spawnCount before the caller increments it, so each new object gets its own serial
    // number.
    this.entitySerial[slot] = this.spawnCount;
    this.entityHit[slot] = 0;
    this.state[slot] = 0;
    this.spriteSpeed[slot] = 0;
    this.angle[slot] = 0;
    this.angle2[slot] = 0;
    this.entityAngle[slot] = 0;
    this.spriteKind[slot] = 0;
    // Objects without bit 0x20 that are not type 4 start at x 9000 until the caller places them.
    this.spriteX[slot] = 9000;
    this.spriteY[slot] = 0;
    if (((flags & 0x20) == 32) || (type == 4))
    {
      this.spriteX[slot] = this.spriteX[this.current];
      this.spriteY[slot] = this.spriteY[this.current];
    }
    // Width and height by type: 20 for types 5 and 8, 40 for type 7, 50 for the rest.
    this.entityHeight[slot] = 50;
    if ((type != 5) && (type != 8))
    {
      if (type == 7)
      {
        this.entityWidth[slot] = 40;
        this.entityHeight[slot] = 40;
      }
      else
        this.entityWidth[slot] = 50;
    }
    else
    {
      this.entityWidth[slot] = 20;
      this.entityHeight[slot] = 20;
    }
  }

  private final int allocObject(byte flags, byte type)
  {
    // The stored flag is the argument plus one, so a used slot is nonzero. Passing 32 stores 33,
    // which sets bit 0x20 and makes the object start at the current object's position.
    byte b = (byte)(flags + 1);
    int i;
    // Scans from slot 0 for the first free entry; 65535 is returned as the "no slot" value that
    // callers compare against.
    for (i = 0; (i < MAX_ENTITIES) && (this.active[i] != 0); ++i);
    if (i == MAX_ENTITIES)
    {
      i = NO_SLOT;
    }
    else
    {
      initObject(i, b, type);
      this.freeSlot = i;
      ++this.spawnCount;
    }
    return i;
  }

  private final int allocObjectFromEnd(byte flags, byte type)
  {
    byte b = (byte)(flags + 1);
    int i;
    // Same as allocObject but fills from slot 179 downward.
    for (i = 179; (i >= 0) && (this.active[i] != 0); --i);
    if (i < 0)
    {
      i = NO_SLOT;
    }
    else
    {
      initObject(i, b, type);
      this.freeSlot = i;
      ++this.spawnCount;
    }
    return i;
  }

  private final int allocObjectNear(byte flags, byte type)
  {
    byte b = (byte)(flags + 1);
    int i = this.current + 1;
    if (i == MAX_ENTITIES)
      i = MAX_ENTITIES;
    else
      for (i = this.current + 1; (i < MAX_ENTITIES) && (this.active[i] != 0); ++i);
    // When nothing is free after the current slot, falls back to a scan from slot 0. The flag is
    // passed as b - 1 because allocObject adds one again.
    if (i == MAX_ENTITIES)
      i = allocObject((byte)(b - 1), type);
    else
    {
      initObject(i, b, type);
      this.freeSlot = i;
      ++this.spawnCount;
    }
    return i;
  }

  private final void collideBullets(int points)
  {
    // Sizes are scaled by 10 to match position units. Bullets get an extra 500 margin on each
    // side.
    int i = this.entityWidth[this.current] * 10;
    int j = this.entityHeight[this.current] * 10;
    int k = 0;
    do
    {
      if ((this.active[k] & 0x2) == 2)
      {
        // Only bit-0x2 objects not yet marked as hit count. Type 2 is ignored when the current
        // object has bit 0x10.
        if ((this.spriteX[k] < this.spriteX[this.current] + i + 500) && (this.spriteX[k] >= this.spriteX[this.current] - i - 500) && (this.spriteY[k] < this.spriteY[this.current] + j + 500) && (this.spriteY[k] >= this.spriteY[this.current] - j - 500) && (this.entityHit[k] == 0) && ((this.entityType[k] != 2) || ((this.active[this.current] & 0x10) != 16)))
        {
          // Records the target as index plus one so that zero keeps meaning "no hit".
          this.entityHit[k] = (byte)(1 + this.current);
          if ((this.entityType[k] == 2) && (((this.state[k] >= 4) && (this.state[k] < 8)) || ((this.state[k] >= 9) && (this.state[k] < 12))))
          {
            // Type 2 in states 4 to 7 or 9 to 11 takes up to 5 points. The loop stops at the kill
            // so the counter does not pass zero.
            for (int i2 = 0; i2 < 5; ++i2)
            {
              this.health[this.current]--;
              if (this.health[this.current] == 0)
              {
                onObjectKilled(points);
                break;
              }
            }
          }
          else
          {
            this.health[this.current]--;
            if (this.health[this.current] == 0)
              onObjectKilled(points);
            else if ((this.entityType[k] == 2) && (this.state[k] == 1))
            {
              this.health[this.current]--;
              if (this.health[this.current] == 0)
                onObjectKilled(points);
            }
          }
          // Stops at the first kill so onObjectKilled runs only once per call.
          if (this.health[this.current] == 0)
            return;
        }
      }
      ++k;
    }
    while (k < MAX_ENTITIES);
  }

  private final void collideTarget(int points)
  {
    int i = this.entityWidth[this.current] * 10;
    int j = this.entityHeight[this.current] * 10;
    // The player counts only while its age is 0, with a 200 margin, and only against an object
    // still alive.
    if ((this.age[this.playerIndex] == 0) && (this.spriteX[this.playerIndex] < this.spriteX[this.current] + i + 200) && (this.spriteX[this.playerIndex] >= this.spriteX[this.current] - i - 200) && (this.spriteY[this.playerIndex] < this.spriteY[this.current] + j + 200) && (this.spriteY[this.playerIndex] >= this.spriteY[this.current] - j - 200) && (this.health[this.current] != 0))
    {
      this.entityHit[this.playerIndex] = (byte)(1 + this.current);
      // Contact with the player drains up to 20 points, stopping at the kill.
      for (int k = 0; k < 20; ++k)
      {
        this.health[this.current]--;
        if (this.health[this.current] == 0)
        {
          onObjectKilled(points);
          return;
        }
      }
    }
  }

  private final void onObjectKilled(int points)
  {
    this.score += points;
    // Only objects without bit 0x4 that belong to the current round lower rowEnemies.
    if (((this.active[this.current] & 0x4) == 0) && (this.angle2[this.current] == this.currentRound))
    {
      --this.rowEnemies;
    }
    this.age[this.current] = 0;
  }

  private final void releaseTarget()
  {
    if ((this.entityHit[this.current] != 0) && (this.health[this.current] != 0))
    {
      // Applies the hit recorded in entityHit. A type 2 hitter in state 8 costs 5 points, anything
      // else 1, and a kill is worth 100.
      int i = 1;
      if ((this.entityType[((this.entityHit[this.current] & 0xff) - 1)] == 2) && (this.state[((this.entityHit[this.current] & 0xff) - 1)] == 8))
        i = 5;
      for (int j = 0; j < i; ++j)
      {
        this.health[this.current]--;
        if (this.health[this.current] == 0)
        {
          onObjectKilled(100);
          break;
        }
      }
      // Cleared after use so the same hit is not applied again.
      this.entityHit[this.current] = 0;
    }
  }

  private final void endRound()
  {
    // difficulty indexes the two-entry best-score array, so it must be 0 or 1. The save is written
    // only when the score beats the stored value.
    if (this.score > this.bestScores[this.difficulty])
    {
      this.bestScores[this.difficulty] = this.score;
      packSave();
    }
    this.mode = 0;
    this.tick = -1;
  }

  private final int computeAngle(int fromX, int fromY, int toX, int toY)
  {
    int i = 0;
    int j = 1000;
    // The step scales the 14 by 14 lookup to the distance: 500 when both axes are under 7000, 2000
    // when either reaches 14000, otherwise 1000. Each axis distance divided by the step must stay
    // below 14 or the index leaves the table.
    if ((Math.abs(fromY - toY) < 7000) && (Math.abs(fromX - toX) < 7000))
      j = 500;
    if ((Math.abs(fromY - toY) >= 14000) || (Math.abs(fromX - toX) >= 14000))
      j = 2000;
    if ((fromX > toX) && (fromY > toY))
      i = 48 + this.angleTable[(fromY - toY) / j * 14 + (fromX - toX) / j];
    if ((fromX > toX) && (fromY <= toY))
      i = 48 - this.angleTable[(toY - fromY) / j * 14 + (fromX - toX) / j];
    if ((fromX <= toX) && (fromY > toY))
      i = 16 - this.angleTable[(fromY - toY) / j * 14 + (toX - fromX) / j];
    if ((fromX <= toX) && (fromY <= toY))
      i = 16 + this.angleTable[(toY - fromY) / j * 14 + (toX - fromX) / j];
    return i * 2;
  }

  private final int fire(int variant)
  {
    if (allocObjectNear((byte)32, (byte)5) != NO_SLOT)
    {
      if (variant == 0)
        this.entitySprite[this.freeSlot] = 15;
      else
        this.entitySprite[this.freeSlot] = 18;
      this.spriteSpeed[this.freeSlot] = variant;
      this.spriteKind[this.freeSlot] = 2;
      // Bullet setup: one point of life, so any hit removes it.
      this.entityAngle[this.freeSlot] = 10014;
      this.health[this.freeSlot] = 1;
      // Heading from the shooter to the player, returned so the caller can use it.
      this.state[this.freeSlot] = computeAngle(this.spriteX[this.current], this.spriteY[this.current], this.spriteX[this.playerIndex], this.spriteY[this.playerIndex]);
      int j = this.state[this.freeSlot];
      // A companion type 4 object is spawned at the shooter's position. If no slot is free for it,
      // the bullet and its heading still stand.
      if (allocObjectNear((byte)0, (byte)4) != NO_SLOT)
      {
        this.spriteSpeed[this.freeSlot] = 1;
        this.spriteKind[this.freeSlot] = 2;
        if (variant == 0)
          this.entitySprite[this.freeSlot] = 17;
        else
          this.entitySprite[this.freeSlot] = 20;
      }
      return j;
    }
    // 128 signals that no bullet slot was free.
    return 128;
  }

    // Reads the next cell of the spawn map and places the enemies or boss it encodes.
    private final void stepSpawner(int index) {
        // Each map row is two bytes: the first picks a 14-cell pattern in spriteTable, and the
        // second (modifiers) holds modifier bits. For the spawner's slot, entityAngle holds the row and
        // entityPhase the column. Row 3, column 5 reads flags = currentMap[6], cell =
        // spriteTable[flags * 14 + 5] and modifiers = currentMap[7]. Nothing here stops at the end of the
        // map, so currentMap must hold two bytes for every row the spawner reaches.
        byte flags = currentMap[entityAngle[index] * 2];
        byte cell = spriteTable[flags * 14 + entityPhase[index]];
        byte modifiers = currentMap[entityAngle[index] * 2 + 1];
        // 96 ends the current row early
        if (cell == 96) {
            // Only one early end is honoured per call. If the next row's first cell is also 96, it
            // reaches the default case and is used up as an empty cell.
            entityPhase[index] = 0;
            entityAngle[index]++;
            mainMenuItem = 0;
            rowEnemies = 0;
            currentRound++;
            flags = currentMap[entityAngle[index] * 2];
            cell = spriteTable[flags * 14 + entityPhase[index]];
            modifiers = currentMap[entityAngle[index] * 2 + 1];
        }
        // These checks follow the early-end step, so a marker that becomes the current cell there
        // still takes effect in the same call. This marker spawns nothing, since -32 matches no
        // case below.
        if (cell == -32) {
            stopSound();
            playSound(1);
            musicOn = 0;
            mainMenuItem = 0;
            rowEnemies = 0;
            spawnerHold = 2;
            entityAngle[playerIndex] = 2;
            animTimer[playerIndex] = 0;
        }
        // Clearing the cell makes this step spawn nothing. mainMenuItem stays set until the row
        // changes, so the test below repeats on every later call, and cells after the 64 still
        // spawn while rowEnemies is nonzero.
        if (cell == 64) {
            mainMenuItem = 1;
            cell = 0;
        }
        // the row is skipped once everything spawned in it is gone
        if (mainMenuItem == 1 && rowEnemies == 0) {
            // If nothing was spawned in the row since it began, rowEnemies is already 0 and the row
            // advances in this same call. Unlike the other two row changes, this one leaves
            // currentRound unchanged. The cell loaded here still spawns before the phase step at
            // the end moves on to column 1.
            entityPhase[index] = 0;
            entityAngle[index]++;
            mainMenuItem = 0;
            if (difficulty != 0) {
                score += 300;
            }
            flags = currentMap[entityAngle[index] * 2];
            cell = spriteTable[flags * 14 + entityPhase[index]];
            modifiers = currentMap[entityAngle[index] * 2 + 1];
        }
        // Enemy cases add one to rowEnemies for each entity actually placed. Pickups and bosses do
        // not, so they never hold up the row skip above.
        switch (cell) {
            case 1: {
                int n = allocObject((byte) 8, (byte) 16);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7250;
                    if ((modifiers & 1) == 1) spriteY[freeSlot] = 3000;
                    else               spriteY[freeSlot] = -1000;
                    // Bit 2 is tested first and wins. Bit 1 only counts when bit 2 is clear, which
                    // is what (modifiers & 6) == 2 requires.
                    if ((modifiers & 4) == 4) entityAngle[freeSlot] = 2;
                    else if ((modifiers & 6) == 2) entityAngle[freeSlot] = 1;
                    // Across the enemy cases, health starts lower when difficulty is 0.
                    health[freeSlot] = 3;
                    if (difficulty == 0) health[freeSlot] = 2;
                    angle[freeSlot] = 101;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 52;
                    rowEnemies++;
                }
                break;
            }
            case 2: {
                int n = allocObject((byte) 8, (byte) 16);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7500;
                    if ((modifiers & 1) == 1) spriteY[freeSlot] = -1000;
                    else               spriteY[freeSlot] = 3000;
                    if ((modifiers & 4) == 4) entityAngle[freeSlot] = 2;
                    else if ((modifiers & 6) == 2) entityAngle[freeSlot] = 1;
                    health[freeSlot] = 3;
                    if (difficulty == 0) health[freeSlot] = 2;
                    angle[freeSlot] = 101;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 52;
                    rowEnemies++;
                }
                break;
            }
            case 3: {
                int n = allocObject((byte) 8, (byte) 16);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7500;
                    // Java's % keeps the sign of the dividend, so this gives -4900 to 4900 in
                    // steps of 100.
                    spriteY[freeSlot] = ((random.nextInt() % 50) * 100);
                    health[freeSlot] = 2;
                    state[freeSlot] = 8;
                    // Masking with 0x7F wraps any result into 0..127; 126 + 4 = 130 becomes 130 &
                    // 127 = 2.
                    angle[freeSlot] = ((computeAngle(spriteX[freeSlot], spriteY[freeSlot], spriteX[playerIndex], spriteY[playerIndex]) + 4) & 0x7F);
                    angle2[freeSlot] = currentRound;
                    if ((modifiers & 1) == 1) entityAngle[freeSlot] = 1;
                    entitySprite[freeSlot] = 52;
                    rowEnemies++;
                }
                break;
            }
            case 4:
            case 5:
            case 6:
            case 7: {
                int n = allocObject((byte) 8, (byte) 17);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 6800;
                    // Cells 4 to 7 give y = -4200, -1400, 1400, 4200, and bit 0 of modifiers reverses
                    // that order.
                    if ((modifiers & 1) == 0) spriteY[freeSlot] = 2800 * (cell - 4) - 4200;
                    else               spriteY[freeSlot] = 2800 * (7 - cell) - 4200;
                    // Bit 1 of modifiers selects the second set of angles, each 2 further from 96 than in
                    // the first set.
                    if ((modifiers & 2) == 0) {
                        if (cell== 4) {angle[freeSlot] = 100; entityAngle[freeSlot] = 13;}
                        if (cell== 5) {angle[freeSlot] = 96; entityAngle[freeSlot] = 15;}
                        if (cell== 6) {angle[freeSlot] = 96; entityAngle[freeSlot] = 15;}
                        if (cell== 7) {angle[freeSlot] = 92; entityAngle[freeSlot] = 13;}
                    }
                    else {
                        if (cell== 4) {angle[freeSlot] = 102; entityAngle[freeSlot] = 13;}
                        if (cell== 5) {angle[freeSlot] = 98; entityAngle[freeSlot] = 15;}
                        if (cell== 6) {angle[freeSlot] = 94; entityAngle[freeSlot] = 15;}
                        if (cell== 7) {angle[freeSlot] = 90; entityAngle[freeSlot] = 13;}
                    }
                    health[freeSlot] = 3;
                    if (difficulty == 0) health[freeSlot] = 2;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 57;
                    rowEnemies++;
                }
                break;
            }
            case 8: {
                int n = allocObject((byte) 8, (byte) 17);
                if (n != NO_SLOT) {
                    // Two entities mirrored about y = 0. Each is placed only if its own allocation
                    // succeeds, so one may appear without the other.
                    if ((modifiers & 1) == 0) entityAngle[freeSlot] = 14;
                    else               entityAngle[freeSlot] = 21;
                    spriteX[freeSlot] = 6800;
                    spriteY[freeSlot] = -4000;
                    angle[freeSlot] = 98;
                    health[freeSlot] = 3;
                    if (difficulty == 0) health[freeSlot] = 2;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 57;
                    rowEnemies++;
                }
                n = allocObject((byte) 8, (byte) 17);
                if (n != NO_SLOT) {
                    if ((modifiers & 1) == 0) entityAngle[freeSlot] = 14;
                    else               entityAngle[freeSlot] = 2;
                    spriteX[freeSlot] = 6800;
                    spriteY[freeSlot] = 4000;
                    angle[freeSlot] = 94;
                    health[freeSlot] = 3;
                    if (difficulty == 0) health[freeSlot] = 2;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 57;
                    rowEnemies++;
                }
                break;
            }
            case 9: {
                int n = allocObject((byte) 8, (byte) 17);
                if (n != NO_SLOT) {
                    if ((modifiers & 1) == 0) entityAngle[freeSlot] = 14;
                    else               entityAngle[freeSlot] = 7;
                    spriteX[freeSlot] = 6800;
                    spriteY[freeSlot] = -2000;
                    angle[freeSlot] = 98;
                    health[freeSlot] = 3;
                    if (difficulty == 0) health[freeSlot] = 2;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 57;
                    rowEnemies++;
                }
                n = allocObject((byte) 8, (byte) 17);
                if (n != NO_SLOT) {
                    if ((modifiers & 1) == 0) entityAngle[freeSlot] = 14;
                    else               entityAngle[freeSlot] = 7;
                    spriteX[freeSlot] = 6800;
                    spriteY[freeSlot] = 2000;
                    angle[freeSlot] = 94;
                    health[freeSlot] = 3;
                    if (difficulty == 0) health[freeSlot] = 2;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 57;
                    rowEnemies++;
                }
                break;
            }
            case 10: {
                int n = allocObject((byte) 8, (byte) 18);
                if (n != NO_SLOT) {
                    if ((modifiers & 1) == 1) state[freeSlot] = 1;
                    spriteX[freeSlot] = 7500;
                    spriteY[freeSlot] = 4800;
                    health[freeSlot] = 5;
                    if (difficulty == 0) health[freeSlot] = 3;
                    angle[freeSlot] = 100;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 61;
                    rowEnemies++;
                }
                break;
            }
            case 11: {
                int n = allocObject((byte) 8, (byte) 18);
                if (n != NO_SLOT) {
                    if ((modifiers & 1) == 1) state[freeSlot] = 1;
                    spriteX[freeSlot] = 7500;
                    spriteY[freeSlot] = 4200;
                    health[freeSlot] = 5;
                    if (difficulty == 0) health[freeSlot] = 3;
                    angle[freeSlot] = 80;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 61;
                    rowEnemies++;
                }
                break;
            }
            case 12: {
                int n = allocObject((byte) 8, (byte) 18);
                if (n != NO_SLOT) {
                    if ((modifiers & 1) == 1) state[freeSlot] = 1;
                    spriteX[freeSlot] = 7500;
                    spriteY[freeSlot] = 3600;
                    health[freeSlot] = 5;
                    if (difficulty == 0) health[freeSlot] = 3;
                    angle[freeSlot] = 60;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 61;
                    rowEnemies++;
                }
                break;
            }
            case 13: {
                int n = allocObject((byte) 8, (byte) 18);
                if (n != NO_SLOT) {
                    if ((modifiers & 1) == 1) state[freeSlot] = 1;
                    spriteX[freeSlot] = 7500;
                    spriteY[freeSlot] = 4000;
                    health[freeSlot] = 5;
                    if (difficulty == 0) health[freeSlot] = 3;
                    angle[freeSlot] = 80;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 61;
                    rowEnemies++;
                }
                break;
            }
            case 14: {
                int n = allocObject((byte) 8, (byte) 18);
                if (n != NO_SLOT) {
                    if ((modifiers & 1) == 1) state[freeSlot] = 1;
                    spriteX[freeSlot] = 7500;
                    spriteY[freeSlot] = 4800;
                    health[freeSlot] = 5;
                    if (difficulty == 0) health[freeSlot] = 3;
                    angle[freeSlot] = 100;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 61;
                    rowEnemies++;
                }
                n = allocObject((byte) 8, (byte) 18);
                if (n != NO_SLOT) {
                    if ((modifiers & 1) == 1) state[freeSlot] = 1;
                    spriteX[freeSlot] = 7500;
                    spriteY[freeSlot] = 3200;
                    health[freeSlot] = 5;
                    if (difficulty == 0) health[freeSlot] = 3;
                    angle[freeSlot] = 50;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 61;
                    rowEnemies++;
                }
                break;
            }
            case 15: {
                int n = allocObject((byte) 8, (byte) 19);
                if (n != NO_SLOT) {
                    // x ranges from 2100 to 5900 and speed from 65 to 69, since both remainders
                    // can be negative.
                    spriteX[freeSlot] = ((random.nextInt() % 20) + 40) * 100;
                    spriteY[freeSlot] = -7500;
                    health[freeSlot] = 4;
                    if (difficulty == 0) health[freeSlot] = 2;
                    state[freeSlot] = 0;
                    spriteSpeed[freeSlot] = 67 + random.nextInt() % 3;
                    angle[freeSlot] = 800;
                    angle2[freeSlot] = currentRound;
                    if ((modifiers & 1) == 1) entityAngle[freeSlot] = 1;
                    entitySprite[freeSlot] = 46;
                    rowEnemies++;
                }
                break;
            }
            case 16: {
                int n = allocObject((byte) 8, (byte) 19);
                if (n != NO_SLOT) {
                    // x ranges from -3900 to 5900.
                    spriteX[freeSlot] = 1000 + (random.nextInt() % 50) * 100;
                    spriteY[freeSlot] = -7500;
                    health[freeSlot] = 4;
                    if (difficulty == 0) health[freeSlot] = 2;
                    state[freeSlot] = 0;
                    spriteSpeed[freeSlot] = 66;
                    angle[freeSlot] = 800;
                    angle2[freeSlot] = currentRound;
                    if ((modifiers & 1) == 1) entityAngle[freeSlot] = 1;
                    // When bits 0 and 1 are both set, bit 1 wins because its write comes last.
                    if ((modifiers & 2) == 2) entityAngle[freeSlot] = 2;
                    entitySprite[freeSlot] = 46;
                    rowEnemies++;
                }
                break;
            }
            case 17: {
                // a row of nine columns with one gap that moves at most three places per row
                int gap = Math.abs(random.nextInt() % 7) + 1;
                if (gapColumn > (gap + 3)) gap = gapColumn - 3;
                if (gapColumn < (gap - 3)) gap = gapColumn + 3;
                gapColumn = gap;
                for (int column = 0; column < 9; column++) {
                    if (column != gap) {
                        int n = allocObject((byte) 8, (byte) 19);
                        if (n != NO_SLOT) {
                            // Columns 0 to 8 land at x = -6000 to 6000, 1500 apart, so up to eight
                            // entities are added to rowEnemies.
                            spriteX[freeSlot] = (column * 1500) - 6000;
                            spriteY[freeSlot] = -7500;
                            health[freeSlot] = 9;
                            if (difficulty == 0) health[freeSlot] = 6;
                            state[freeSlot] = 0;
                            spriteSpeed[freeSlot] = 64;
                            angle[freeSlot] = 700;
                            angle2[freeSlot] = currentRound;
                            entityAngle[freeSlot] = 2;
                            entitySprite[freeSlot] = 46;
                            rowEnemies++;
                        }
                    }
                }
                break;
            }
            case 18:
            case 19: {
                int n = allocObject((byte) 8, (byte) 20);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7500;
                    if (cell == 18) {spriteY[freeSlot] = 5000; angle[freeSlot] = 100;}
                    else            {spriteY[freeSlot] = 4000; angle[freeSlot] = 80;}
                    health[freeSlot] = 5;
                    if (difficulty == 0) health[freeSlot] = 3;
                    if ((modifiers & 1) == 1) entityAngle[freeSlot] = 1;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 61;
                    rowEnemies++;
                }
                break;
            }
            case 20:
            case 21:
            case 22:
            case 23:
            case 24: {
                int n = allocObject((byte) 8, (byte) 21);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7250;
                    // Bit 1 of modifiers mirrors the heights about y = 0; cell 24 stays at 0 either way.
                    if ((modifiers & 2) == 0) {
                        if ((modifiers & 1) == 1) entityAngle[freeSlot] = 1;
                        else               entityAngle[freeSlot] = 0;
                        if (cell == 20) { spriteY[freeSlot] = -4500;}
                        if (cell == 21) { spriteY[freeSlot] = -1500;}
                        if (cell == 22) { spriteY[freeSlot] = 1500;}
                        if (cell == 23) { spriteY[freeSlot] = 4500;}
                        if (cell == 24) { spriteY[freeSlot] = 0;}
                    } else {
                        if ((modifiers & 1) == 1) entityAngle[freeSlot] = 2;
                        else               entityAngle[freeSlot] = 0;
                        if (cell == 20) { spriteY[freeSlot] = 4500;}
                        if (cell == 21) { spriteY[freeSlot] = 1500;}
                        if (cell == 22) { spriteY[freeSlot] = -1500;}
                        if (cell == 23) { spriteY[freeSlot] = -4500;}
                        if (cell == 24) { spriteY[freeSlot] = 0;}
                    }
                    health[freeSlot] = 9;
                    if (difficulty == 0) health[freeSlot] = 6;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 67;
                    rowEnemies++;
                }
                break;
            }
            case 25: {
                int n = allocObject((byte) 8, (byte) 21);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7250; spriteY[freeSlot] = -4000;
                    if ((modifiers & 1) == 1) entityAngle[freeSlot] = 1;
                    else               entityAngle[freeSlot] = 0;
                    health[freeSlot] = 9;
                    if (difficulty == 0) health[freeSlot] = 6;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 67;
                    rowEnemies++;
                }
                n = allocObject((byte) 8, (byte) 21);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7250; spriteY[freeSlot] = 4000;
                    if ((modifiers & 1) == 1) entityAngle[freeSlot] = 2;
                    else               entityAngle[freeSlot] = 0;
                    health[freeSlot] = 9;
                    if (difficulty == 0) health[freeSlot] = 6;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 67;
                    rowEnemies++;
                }
                break;
            }
            case 26: {
                int n = allocObject((byte) 8, (byte) 21);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7250;
                    spriteY[freeSlot] = -2500;
                    if ((modifiers & 1) == 1) entityAngle[freeSlot] = 1;
                    else               entityAngle[freeSlot] = 0;
                    health[freeSlot] = 9;
                    if (difficulty == 0) health[freeSlot] = 6;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 67;
                    rowEnemies++;
                }
                n = allocObject((byte) 8, (byte) 21);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7250;
                    spriteY[freeSlot] = 2500;
                    if ((modifiers & 1) == 1) entityAngle[freeSlot] = 2;
                    else               entityAngle[freeSlot] = 0;
                    health[freeSlot] = 9;
                    if (difficulty == 0) health[freeSlot] = 6;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 67;
                    rowEnemies++;
                }
                break;
            }
            case 27: {
                int n = allocObject((byte) 8, (byte) 21);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7250;
                    spriteY[freeSlot] = ((random.nextInt() % 50) * 100);
                    entityAngle[freeSlot] = 3;
                    health[freeSlot] = 7;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 67;
                    rowEnemies++;
                }
                break;
            }
            case 28:
            case 29: {
                // pickups cycle through three heights and two directions
                int n = allocObject((byte) 0, (byte) 3);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 6000;
                    // dropTimer 0, 1, 2 gives y = -3500, 0, 3500, and the speed alternates 150,
                    // -150, so the height and direction pair repeats every six pickups.
                    spriteY[freeSlot] = 3500 * (dropTimer % 3 - 1);
                    spriteSpeed[freeSlot] = 150 - ((dropTimer % 2) * 300);
                    angle[freeSlot] = -150;
                    angle2[freeSlot] = 0;
                    if (cell == 28) {
                        entityAngle[freeSlot] = 0;
                    } else {
                        entityAngle[freeSlot] = 1;
                    }
                    health[freeSlot] = 10;
                    spriteKind[freeSlot] = 2;
                    // Gives sprite 90 for cell 28 and 89 for cell 29.
                    entitySprite[freeSlot] = 90 - entityAngle[freeSlot];
                }
                // dropTimer advances even when allocation fails, so a skipped pickup still moves
                // the cycle on.
                dropTimer++;
                break;
            }
            case 30: {
                int n = allocObject((byte) 8, (byte) 22);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7000; spriteY[freeSlot] = ((random.nextInt() % 50) * 100);
                    health[freeSlot] = 4;
                    if (difficulty == 0) health[freeSlot] = 3;
                    angle2[freeSlot] = currentRound;
                    if ((modifiers & 1) == 1) entityAngle[freeSlot] = 1;
                    entitySprite[freeSlot] = 52;
                    rowEnemies++;
                }
                break;
            }
            case 31: {
                int n = allocObject((byte) 8, (byte) 22);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7000; spriteY[freeSlot] = -4000;
                    health[freeSlot] = 4;
                    if (difficulty == 0) health[freeSlot] = 3;

                    angle2[freeSlot] = currentRound;
                    if ((modifiers & 1) == 1) entityAngle[freeSlot] = 1;
                    entitySprite[freeSlot] = 52;
                    rowEnemies++;
                }
                n = allocObject((byte) 8, (byte) 22);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7000; spriteY[freeSlot] = 0;
                    health[freeSlot] = 4;
                    if (difficulty == 0) health[freeSlot] = 3;
                    angle2[freeSlot] = currentRound;
                    if ((modifiers & 1) == 1) entityAngle[freeSlot] = 1;
                    entitySprite[freeSlot] = 52;
                    rowEnemies++;
                }
                n = allocObject((byte) 8, (byte) 22);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7000; spriteY[freeSlot] = 4000;
                    health[freeSlot] = 4;
                    if (difficulty == 0) health[freeSlot] = 3;

                    angle2[freeSlot] = currentRound;
                    if ((modifiers & 1) == 1) entityAngle[freeSlot] = 1;
                    entitySprite[freeSlot] = 52;
                    rowEnemies++;
                }
                break;
            }
            case 32: {
                int n = allocObject((byte) 8, (byte) 22);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7000; spriteY[freeSlot] = -2000;
                    health[freeSlot] = 4;
                    if (difficulty == 0) health[freeSlot] = 3;

                    angle2[freeSlot] = currentRound;
                    if ((modifiers & 1) == 1) entityAngle[freeSlot] = 1;
                    entitySprite[freeSlot] = 52;
                    rowEnemies++;
                }
                n = allocObject((byte) 8, (byte) 22);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7000; spriteY[freeSlot] = 2000;
                    health[freeSlot] = 4;
                    if (difficulty == 0) health[freeSlot] = 3;

                    angle2[freeSlot] = currentRound;
                    if ((modifiers & 1) == 1) entityAngle[freeSlot] = 1;
                    entitySprite[freeSlot] = 52;
                    rowEnemies++;
                }
                break;
            }
            case 33: {
                int n = allocObject((byte) 8, (byte) 22);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7500; spriteY[freeSlot] = ((random.nextInt() % 50) * 100);
                    health[freeSlot] = 4;
                    if (difficulty == 0) health[freeSlot] = 3;
                    angle2[freeSlot] = currentRound;
                    if ((modifiers & 1) == 1) entityAngle[freeSlot] = 1;
                    entitySprite[freeSlot] = 52;
                    rowEnemies++;
                }
                break;
            }
            case 34: {
                int n = allocObject((byte) 12, (byte) 23);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 9000; spriteY[freeSlot] = 0;
                    // health, bossHealth and bossMaxHealth start equal; change all three together.
                    // Bosses set spawnerHold to 1 and are not counted in rowEnemies.
                    health[freeSlot] = 300; bossHealth = 300; bossMaxHealth = 300;
                    spriteSpeed[freeSlot] = 15; angle2[freeSlot] = 0; spriteKind[freeSlot] = 1;
                    // entityWidth and entityHeight are bytes, so sizes above 127 would wrap
                    // negative.
                    entitySprite[freeSlot] = 128; entityWidth[freeSlot] = 70; entityHeight[freeSlot] = 70;
                    spawnerHold = 1;
                }
                break;
            }
            case 35: {
                int n = allocObject((byte) 12, (byte) 24);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 9000; spriteY[freeSlot] = 2500;
                    health[freeSlot] = 300; bossHealth = 300; bossMaxHealth = 300;
                    spriteSpeed[freeSlot] = 20; angle2[freeSlot] = 0; spriteKind[freeSlot] = 1;
                    entitySprite[freeSlot] = 128; entityWidth[freeSlot] = 70; entityHeight[freeSlot] = 70;
                    spawnerHold = 1;
                }
                break;
            }
            case 36: {
                int n = allocObject((byte) 12, (byte) 25);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 10000; spriteY[freeSlot] = 3400;
                    health[freeSlot] = 500; bossHealth = 500; bossMaxHealth = 500;
                    spriteSpeed[freeSlot] = 20; angle2[freeSlot] = 0; spriteKind[freeSlot] = 1;
                    entitySprite[freeSlot] = 128; entityWidth[freeSlot] = 80; entityHeight[freeSlot] = 90;
                    spawnerHold = 1;
                }
                break;
            }
            case 37: {
                int n = allocObject((byte) 12, (byte) 27);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 12000; spriteY[freeSlot] = -1100;
                    health[freeSlot] = 1200; bossHealth = 1200; bossMaxHealth = 1200;

                    spriteSpeed[freeSlot] = 20; angle2[freeSlot] = 0; spriteKind[freeSlot] = 1;
                    entitySprite[freeSlot] = 128; entityWidth[freeSlot] = 80; entityHeight[freeSlot] = 90;
                    spawnerHold = 1;
                }
                break;
            }
            default:
                break;
        }
        // Each row has 14 columns, 0 to 13. Passing the last advances the row and clears the
        // per-row state the same way the early end does.
        entityPhase[index]++;
        if (entityPhase[index] > 13) {
            entityPhase[index] = 0; entityAngle[index]++;
            mainMenuItem = 0; rowEnemies = 0; currentRound++;
        }
    }

    /**
     * Each alloc call selects freeSlot, and all the writes after it go to that slot; a return of
     * 65535 means no slot, and those writes are skipped.
     */
    private final void loadLevel() {

        int i;
        overlay = 3;
        fadeLevel = 10;
        playerAXL = 0;
        fadeDirection = 1;
        clearCountdown = 75;
        scrollSpeed = 0;
        introStep = 0;
        introTimer = 0;
        shieldRecharging = 0;
        shieldEnergy = 100;
        bulletsInFlight = 0;
        bombState = 0;

        // hrac (65535 = no free slot)
        i = allocObject((byte) 0, (byte) 1);
        // If no slot is free for the player, playerIndex and playerSerial keep their values from
        // before.
        if (i != NO_SLOT) {
            spriteX[freeSlot] = -3000;
            spriteY[freeSlot] = 0;
            health[freeSlot] = stageHealth;
            angle2[freeSlot] = 13;
            entityAngle[freeSlot] = 0;
            entityPhase[freeSlot] = 600;
            animTimer[freeSlot] = 0;
            age[freeSlot] = 0;
            spriteKind[freeSlot] = 2;
            entitySprite[freeSlot] = 2;
            //Vytvorenie hraca
            playerIndex = freeSlot;
            playerSerial = entitySerial[freeSlot];
        }

        // This must come after the player is set up, because it copies playerIndex and playerSerial
        // into its own animTimer and age.
        i = allocObjectNear((byte) 0, (byte) 2);
        if (i != NO_SLOT) {
            spriteX[freeSlot] = 0;
            spriteY[freeSlot] = 0;
            health[freeSlot] = 300;
            state[freeSlot] = 4 * 2;
            spriteSpeed[freeSlot] = 0;
            animTimer[freeSlot] = playerIndex;
            age[freeSlot] = playerSerial;
            spriteKind[freeSlot] = 2;
            entitySprite[freeSlot] = 0;
        }

        // rozne level
        switch (level) {
            case 0:
                // 1
                patternIndex = 7;
                scrollSpeed = 200;
                gapColumn = 4;
                lastPattern = 0;
                // The alloc result is not stored in i because i is the loop counter. Gives x =
                // -7500, -4500, -1500, 1500, 4500, with matching rows at y -5500 and 5500.
                for (i = 0; i < 5; i++) {
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != NO_SLOT) {
                        spriteX[freeSlot] = i * 3000 - 7500;
                        spriteY[freeSlot] = -5500;
                        state[freeSlot] = 100;
                        spriteSpeed[freeSlot] = 0;
                        spriteKind[freeSlot] = 1;
                        entitySprite[freeSlot] = 3 * 27;
                    }
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != NO_SLOT) {
                        spriteX[freeSlot] = i * 3000 - 7500;
                        spriteY[freeSlot] = 5500;
                        state[freeSlot] = 100;
                        spriteSpeed[freeSlot] = 0;
                        spriteKind[freeSlot] = 2;
                        entitySprite[freeSlot] = 3 * 27 + 1;
                    }
                }
                for (i = 0; i < 7; i++) {
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != NO_SLOT) {
                        spriteX[freeSlot] = i * 2000 - 7000;
                        spriteY[freeSlot] = 0;
                        state[freeSlot] = 60;
                        spriteSpeed[freeSlot] = 1;
                        spriteKind[freeSlot] = 1;
                        // frameTable entries 0..6 are all 0, so every sprite in this row uses
                        // frame 83.
                        entitySprite[freeSlot] = 83 + frameTable[i];
                    }
                }
                return;
            case 1:
                // 2
                scrollSpeed = 100 * 12;
                introStep = 0;
                introTimer = 0;
                gapColumn = 4;
                lastPattern = 0;
                for (i = 0; i < 2; i++) {
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != NO_SLOT) {
                        spriteX[freeSlot] = i * 12000;
                        spriteY[freeSlot] = 1500;
                        state[freeSlot] = 15;
                        spriteSpeed[freeSlot] = 2;
                        spriteKind[freeSlot] = 1;
                        entitySprite[freeSlot] = 3 * 31;
                    }
                }
                for (i = 0; i < 2; i++) {
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != NO_SLOT) {
                        spriteX[freeSlot] = i * 12000;
                        spriteY[freeSlot] = 2700;
                        state[freeSlot] = 40;
                        spriteSpeed[freeSlot] = 2;
                        spriteKind[freeSlot] = 1;
                        entitySprite[freeSlot] = 3 * 31 - 1;
                    }
                }
                for (i = 0; i < 2; i++) {
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != NO_SLOT) {
                        spriteX[freeSlot] = i * 12000;
                        spriteY[freeSlot] = 4550;
                        state[freeSlot] = 100;
                        spriteSpeed[freeSlot] = 2;
                        spriteKind[freeSlot] = 1;
                        entitySprite[freeSlot] = 3 * 31 - 2;
                    }
                }
                return;

            case 2:
                // 3
                scrollSpeed = 100 * 4;
                introStep = 0;
                introTimer = 0;
                gapColumn = 4;
                lastPattern = 0;
                for (i = 0; i < 4; i++) {
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != NO_SLOT) {
                        // The bracket works out to -8000, which gives x = -8000, -4000, 0 and
                        // 4000.
                        spriteX[freeSlot] = i * 2000 * 2 + (-4000 * 2 + 2000 * 2 - 2000 * 2);
                        spriteY[freeSlot] = 1900;
                        state[freeSlot] = 15;
                        spriteSpeed[freeSlot] = 3;
                        spriteKind[freeSlot] = 1;
                        entitySprite[freeSlot] = 3 * 39;
                    }
                }
                for (i = 0; i < 4; i++) {
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != NO_SLOT) {
                        spriteX[freeSlot] = i * 2000 * 2 + (-4000 * 2 + 2000 * 2 - 2000 * 2);
                        spriteY[freeSlot] = 3000;
                        state[freeSlot] = 40;
                        spriteSpeed[freeSlot] = 4;
                        spriteKind[freeSlot] = 1;
                        entitySprite[freeSlot] = 3 * 38;
                    }
                }
                for (i = 0; i < 4; i++) {
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != NO_SLOT) {
                        spriteX[freeSlot] = i * 2000 * 2 + (-4000 * 2 + 2000 * 2 - 2000 * 2);
                        spriteY[freeSlot] = 4550;
                        state[freeSlot] = 100;
                        spriteSpeed[freeSlot] = 5;
                        spriteKind[freeSlot] = 1;
                        entitySprite[freeSlot] = 3 * 37;
                    }
                }
                return;
            case 3:
                // 4
                scrollSpeed = 100 * 2;
                introStep = 0;
                introTimer = 0;
                gapColumn = 4;
                lastPattern = 0;
                if (allocObjectFromEnd((byte) 0, (byte) 13) != NO_SLOT) {
                    spriteX[freeSlot] = 0;
                    spriteY[freeSlot] = -2000;
                    state[freeSlot] = 0;
                    spriteSpeed[freeSlot] = 2;
                    spriteKind[freeSlot] = 1;
                    entitySprite[freeSlot] = 3 * 32;
                }

                for (i = 0; i < 3; i++) {
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != NO_SLOT) {
                        // Java % keeps the sign of nextInt. So x falls in -4900..4900 in steps of
                        // 100, y in -2399..-1, and state in 11..89.
                        spriteX[freeSlot] = random.nextInt() % 50 * 100;
                        spriteY[freeSlot] = random.nextInt() % 1200 - 1200;
                        state[freeSlot] = random.nextInt() % 40 + 50;
                        spriteSpeed[freeSlot] = 6;
                        spriteKind[freeSlot] = 1;
                        entitySprite[freeSlot] = 3 * 32 + 1;
                    }
                }
                for (i = 0; i < 4; i++) {
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != NO_SLOT) {
                        // Base x is -6000, -2000, 2000 or 6000, plus a jitter of -999..999.
                        spriteX[freeSlot] = i * 2000 * 2 + (-3000 * 2 + 2000 * 2 - 2000 * 2) + random.nextInt() % 1000;
                        spriteY[freeSlot] = random.nextInt() % 1000 + 1900;
                        state[freeSlot] = 50;
                        spriteSpeed[freeSlot] = 7;
                        spriteKind[freeSlot] = 1;
                        entitySprite[freeSlot] = 3 * 32 + 2;
                    }
                }
                for (i = 0; i < 4; i++) {
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != NO_SLOT) {
                        spriteX[freeSlot] = i * 2000 * 2 + (-3000 * 2 + 2000 * 2 - 2000 * 2) + random.nextInt() % 1000;
                        spriteY[freeSlot] = random.nextInt() % 500 + 2900;
                        state[freeSlot] = 70;
                        spriteSpeed[freeSlot] = 8;
                        spriteKind[freeSlot] = 1;
                        entitySprite[freeSlot] = 3 * 32 + 3;
                    }
                }
                for (i = 0; i < 5; i++) {
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != NO_SLOT) {
                        spriteX[freeSlot] = i * 3000 - 6000;
                        spriteY[freeSlot] = 4800;
                        state[freeSlot] = 100;
                        spriteSpeed[freeSlot] = 9;
                        spriteKind[freeSlot] = 1;
                        entitySprite[freeSlot] = 3 * 32 + 4;
                    }
                }
        }
    }

    private final void tickIntro() {
        switch (level) {
            case 1: {
                switch (introStep) {
                    case 0: {
                        scrollSpeed -= 3;
                        introTimer++;
                        // After 200 ticks introStep moves on to 1 and the drain stops. loadLevel zeroes
                        // introStep and introTimer, so the drain runs again each time the level starts.
                        if (introTimer == 200) {
                            introStep++;
                        }
                        break;
                    }
                }
                return;
            }
        }
    }

    private final void updateHomingSprite() {
        int newAngle, prevAngle;
        releaseTarget();
        // When health reaches zero, the sprite leaves an explosion (frame 106) in a new slot and
        // frees its own slot. If no slot is free, it simply vanishes.
        if (health[current] == 0) {
            if (allocObject((byte) 0, (byte) 4) != NO_SLOT) {
                state[freeSlot] = 0;
                spriteSpeed[freeSlot] = 0;
                spriteKind[freeSlot] = 0;
                entitySprite[freeSlot] = 2 * 53;
            }
            active[current] = 0;
            entitySprite[current] = 0;
            return;
        }
        // vypocet uhlu
        if (spriteSpeed[current] < 1 * 50) {
            newAngle = computeAngle(spriteX[current], spriteY[current], spriteX[playerIndex], spriteY[playerIndex]) / 2;
            newAngle &= 63;
            // Halved to match newAngle and doubled back after the loop, so the heading drops its
            // low bit and stays even while steering.
            entityAngle[current] = entityAngle[current] / 2;
            // Turns one step on even ticks and two on odd ones, about 1.5 steps per frame on
            // average.
            for (int i2 = 0; i2 < 1 + (tick & 1); i2++) {
                prevAngle = entityAngle[current];
                if (entityAngle[current] < newAngle) {
                    // Headings here are on a 0..63 scale, so a difference within ±32 means the
                    // target is at most half a turn away and the sprite turns straight toward it;
                    // otherwise it turns the other way, across the wrap. At exactly ±32 both ways
                    // are equal, and angle holds the last turn direction so the sprite keeps
                    // turning the same way.
                    if (128 + entityAngle[current] - newAngle <= 128 + 16 * 2 && 128 + entityAngle[current] - newAngle >= 128 - 16 * 2) {
                        if (128 + entityAngle[current] - newAngle == 128 + 16 * 2 || 128 + entityAngle[current] - newAngle == 128 - 16 * 2) {
                            if (angle[current] == 255) {
                                entityAngle[current]++;
                            } else {
                                entityAngle[current]--;
                            }
                        } else {
                            entityAngle[current]++;
                        }
                    } else {
                        entityAngle[current]--;
                    }
                } else if (entityAngle[current] > newAngle) {
                    if (128 + entityAngle[current] - newAngle <= 128 + 16 * 2 && 128 + entityAngle[current] - newAngle >= 128 - 16 * 2) {
                        if (128 + entityAngle[current] - newAngle == 128 + 16 * 2 || 128 + entityAngle[current] - newAngle == 128 - 16 * 2) {
                            if (angle[current] == 255) {
                                entityAngle[current]++;
                            } else {
                                entityAngle[current]--;
                            }
                        } else {
                            entityAngle[current]--;
                        }
                    } else {
                        entityAngle[current]++;
                    }
                }
                entityAngle[current] &= 63;
                // angle records the direction of the last turn, 0 for down and 255 for up, for the
                // tie break above; an unchanged heading counts as 255.
                if (entityAngle[current] < prevAngle) {
                    angle[current] = 0;
                } else {
                    angle[current] = 255;
                }
                if (entityAngle[current] == 0 && prevAngle == 63) {
                    angle[current] = 255;
                }
                if (entityAngle[current] == 63 && prevAngle == 0) {
                    angle[current] = 0;
                }
            }
            entityAngle[current] = entityAngle[current] * 2;
        }
        if (angle2[current] < 5) {
            angle2[current]++;
        }
        if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT) {
            spriteSpeed[freeSlot] = 5;
            // The trail particle points half a turn (64 of 128) away from the heading.
            angle2[freeSlot] = entityAngle[current] + 64 & 127;
            entityAngle[freeSlot] = angle2[current] / 3;
            entitySprite[freeSlot] = 20 * 2;
        }
        spriteSpeed[current]++;
        // angle2 is the speed multiplier, raised to 5 above; index + 32 is a quarter turn of the
        // 128-step table.
        spriteX[current] += sinTable[entityAngle[current]] * angle2[current];
        spriteY[current] -= sinTable[entityAngle[current] + 32 & 127] * angle2[current];
        collideBullets(1 * 50);
        collideTarget(1 * 50);
        // The removal bounds are wider than the drawing bounds below, so the sprite flies on
        // unseen before its slot is freed.
        if (spriteX[current] < -80 * 100 || spriteX[current] > 80 * 100 || spriteY[current] < -120 * 100 || spriteY[current] > 120 * 100) {
            active[current] = 0;
        }
        // Headings 0..63 map to frames 31..38 and 64..127 map to 120..127. For example, heading 70
        // gives 120 + (8 - 8) = 120.
        if (entityAngle[current] < 64) {
            entitySprite[current] = 31 + entityAngle[current] / 8;
        } else {
            entitySprite[current] = 120 + (entityAngle[current] / 8 - 8);
        }
        // vypnutie sprajtu, ked nie je na obrazovke
        if (spriteX[current] < -70 * 100 || spriteX[current] > 70 * 100 || spriteY[current] < -70 * 100 || spriteY[current] > 70 * 100) {
            entitySprite[current] = 0;
        }
    }

    private final void bounceSprite() {
        spriteY[current] += spriteSpeed[current];
        spriteX[current] += angle[current];
        if (spriteX[current] < -6000 || spriteX[current] > 6000) {
            // Flips the x velocity and raises both axes by 10 percent, truncating toward zero. For
            // example, 200 becomes -220 and -7 becomes 7. The extra move that follows steps the
            // sprite back inside the bound.
            spriteSpeed[current] = 110 * spriteSpeed[current] / 100;
            angle[current] = -110 * angle[current] / 100;
            spriteY[current] += spriteSpeed[current];
            spriteX[current] += angle[current];
            // angle2 counts wall hits on either axis, and the eleventh hit removes the sprite. A
            // corner hit counts twice.
            angle2[current]++;
            if (angle2[current] == 11) {
                active[current] = 0;
            }
        }
        if (spriteY[current] < -6000 || spriteY[current] > 6000) {
            spriteSpeed[current] = -110 * spriteSpeed[current] / 100;
            angle[current] = 110 * angle[current] / 100;
            spriteY[current] += spriteSpeed[current];
            spriteX[current] += angle[current];
            angle2[current]++;
            if (angle2[current] == 11) {
                active[current] = 0;
            }
        }
        // Pickups are collected only while the player's health value is nonzero.
        if (health[playerIndex] != 0) {
            // The pickup box reaches 1000 on each side, except 1200 toward lower y.
            if (spriteX[playerIndex] < spriteX[current] + 1000) {
                if (spriteX[playerIndex] >= spriteX[current] - 1000) {
                    if (spriteY[playerIndex] < spriteY[current] + 1000) {
                        if (spriteY[playerIndex] >= spriteY[current] - 1200) {

                            active[current] = 0;
                            age[playerIndex] = 10;
                            if (comboCount < 10) {
                                comboCount++;
                            }
                            // Kind 1 raises the player's health value by one, up to startHealth + 2.
                            // At the cap it is worth 1000 points, but only while difficulty is set.
                            // Any other kind toggles sideWeapon.
                            if (entityAngle[current] == 1) {
                                if (health[playerIndex] < startHealth + 2) {
                                    health[playerIndex]++;
                                    return;
                                }
                                if (difficulty != 0) {
                                    score += 10 * 100;
                                }
                                return;
                            }
                            if (sideWeapon == 0) {
                                sideWeapon = 1;
                                return;
                            }
                            sideWeapon = 0;
                        }
                    }
                }
            }
        }
    }

    private final void updateStateSprite() {
        releaseTarget();
        if (health[current] == 0) {
            if (allocObject((byte) 0, (byte) 4) != NO_SLOT) {
                state[freeSlot] = 0;
                spriteSpeed[freeSlot] = 0;
                spriteKind[freeSlot] = 0;
                entitySprite[freeSlot] = 2 * 53;
            }
            active[current] = 0;
            entitySprite[current] = 0;
            return;
        }
        switch (state[current]) {
            case 0: {
                spriteX[current] += sinTable[entityAngle[current]] * angle2[current] / 100;
                spriteY[current] -= sinTable[entityAngle[current] + 32 & 127] * angle2[current] / 100;
                if (entityAngle[current] < 64) {
                    entitySprite[current] = 31 + entityAngle[current] / 8;
                } else {
                    entitySprite[current] = 120 + (entityAngle[current] / 8 - 8);
                }
                // Speeds up by 40 per frame and stops once angle2 reaches 800 or more. Movement
                // divides it by 100.
                if (angle2[current] < 800) {
                    angle2[current] += 40;
                }
                if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT) {
                    spriteSpeed[freeSlot] = 5;
                    angle2[freeSlot] = entityAngle[current] + 64 & 127;
                    // The trail speed is angle2 / 300, so 0..2 for angle2 up to 800.
                    entityAngle[freeSlot] = angle2[current] / 300;
                    entitySprite[freeSlot] = 20 * 2;
                }
                // Leaving past y -7000 hides the sprite in state 1 for 11 frames, because
                // spriteSpeed counts 1..11 before it exceeds 10.
                if (spriteY[current] < -70 * 100) {
                    state[current] = 1;
                    spriteSpeed[current] = 0;
                }
                break;
            }
            case 1: {
                spriteSpeed[current]++;
                if (spriteSpeed[current] > 10) {
                    state[current] = 2;
                    spriteSpeed[current] = 0;
                    // Comes back at speed 0, half a turn from heading 0, at a random x in
                    // -5499..5499, since % keeps the sign of nextInt.
                    entityAngle[current] = 64;
                    angle2[current] = 0;
                    spriteX[current] = random.nextInt() % 5500;
                }
                entitySprite[current] = 0;
                break;
            }
            case 2: {
                spriteX[current] += sinTable[entityAngle[current]] * angle2[current] / 100;
                spriteY[current] -= sinTable[entityAngle[current] + 32 & 127] * angle2[current] / 100;
                // Starting from 0 in steps of 35, the speed stops at 1015, the first step past
                // 980.
                if (angle2[current] < 1000) {
                    angle2[current] += 35;
                }
                if (entityAngle[current] < 64) {
                    entitySprite[current] = 31 + entityAngle[current] / 8;
                } else {
                    entitySprite[current] = 120 + (entityAngle[current] / 8 - 8);
                }
                if (spriteX[current] < -80 * 100 || spriteX[current] > 80 * 100 || spriteY[current] < -80 * 100 || spriteY[current] > 80 * 100) {
                    active[current] = 0;
                }
                break;
            }
        }
        collideBullets(1 * 50);
        collideTarget(1 * 50);
    }

    private final void updateShot() {
        int i;
        i = current;
        // Only shots whose animTimer is 0 release the target and collide; other shots just move.
        if (animTimer[i] == 0) {
            releaseTarget();
        }
        if (health[i] == 0) {
            if (allocObject((byte) 0, (byte) 4) != NO_SLOT) {
                // Unlike the other explosions, this one is created with state 2.
                state[freeSlot] = 2;
                entitySprite[freeSlot] = 2 * 53;
            }
            active[i] = 0;
            return;
        }
        // state is the heading and entityAngle the speed. The first frame (entityPhase 0) moves at
        // half speed. % 128 matches & 127 for non-negative headings.
        if (entityPhase[i] != 0) {
            spriteX[i] += sinTable[state[i]] * entityAngle[i];
            spriteY[i] -= sinTable[(state[i] + 32) % 128] * entityAngle[i];
        } else {
            spriteX[i] += sinTable[state[i]] * (entityAngle[i] / 2);
            spriteY[i] -= sinTable[(state[i] + 32) % 128] * (entityAngle[i] / 2);
        }
        if (spriteSpeed[i] < angle[i]) {
            spriteSpeed[i]++;
        }
        if (animTimer[i] == 0) {
            // The hit box grows with angle; angle 10 gives 60. The byte cast wraps above 127, so
            // the box stays correct only while angle is 43 or less.
            entityWidth[i] = (byte) (5 * 8 + angle[i] * 2);
            entityHeight[i] = (byte) (5 * 8 + angle[i] * 2);
            collideBullets(0 * 50);
            collideTarget(0 * 50);
        }
        // Shots are removed at ±9000, wider than the bounds for the other sprites.
        if (spriteX[i] < -90 * 100 || spriteX[i] > 90 * 100 || spriteY[i] < -90 * 100 || spriteY[i] > 90 * 100) {
            active[i] = 0;
        }
        spriteKind[i] = 3;
        entitySprite[i] = 1;
        entityPhase[i]++;
    }

	/**
	 * Per-tick update for the boss at this.current. health == 0 runs the break-up sequence; any
	 * other value runs the state machine in state[]. Slots are indexes shared by all the parallel
	 * per-entity arrays.
	 */
	private final void updateSprite()
	{
		int current = this.current;
		releaseTarget();

		if (health[current] == 0)
		{
			// While breaking up, scrollSpeed climbs by 100 per tick to a cap of 800. While alive it
			// falls by 100 per tick to -800.
			if (scrollSpeed < 800)
			{
				scrollSpeed += 100;
			}

			// falling apart
			if (age[current] == 0)
			{
				stopSound();
				musicOn = 0;
				respawnFlag = 0;
			}

			entitySprite[current] = 134;

			// debris thrown off while breaking up
			if (age[current] < 28 && allocObject((byte) 0, (byte) 4) != NO_SLOT)
			{
				spriteX[freeSlot] = spriteX[current] + random.nextInt() % 1000;
				spriteY[freeSlot] = spriteY[current] + random.nextInt() % 1000;
				state[freeSlot] = age[current] & 1;
				spriteSpeed[freeSlot] = 4;
				spriteKind[freeSlot] = 0;
				entitySprite[freeSlot] = 106;
			}

			// After tick 12 the wreck drifts left 200 per tick and falls faster each tick. At age
			// 13 it drops 40, and at age 20 it drops 320.
			if (age[current] > 12)
			{
				spriteX[current] -= 200;
				spriteY[current] += (age[current] - 12) * 40;
			}

			// removed after 32 ticks
			if (age[current] == 32)
			{
				spawnerHold = 0;
				active[current] = 0;
				entitySprite[current] = 0;
				return;
			}

			age[current]++;
			return;
		}

		// still kickin'

		if (scrollSpeed > -800)
		{
			scrollSpeed -= 100;
		}

		// A 12-tick cycle of four 3-tick frames: 128, 129, 128, 130. Attack states may overwrite
		// the frame afterwards.
		if (tick % 12 / 3 == 0)
		{
			entitySprite[current] = 128;
		}

		if (tick % 12 / 3 == 1)
		{
			entitySprite[current] = 129;
		}

		if (tick % 12 / 3 == 2)
		{
			entitySprite[current] = 128;
		}

		if (tick % 12 / 3 == 3)
		{
			entitySprite[current] = 130;
		}

		switch (state[current])
		{

			// spawning
			case 0:
			{
				// spriteSpeed counts down and also scales the step, so the entry slide
				// decelerates. A start of 3 moves 165 + 110 + 55 units, then hovering begins.
				spriteX[current] -= spriteSpeed[current] * 55;
				spriteSpeed[current]--;
				if (spriteSpeed[current] == 0)
				{
					state[current] = 1;
					spriteSpeed[current] = 20;
					// The hover target X lies in 1001..4999 and Y in -3999..1999, because Java's %
					// keeps the sign of nextInt().
					entityAngle[current] = random.nextInt() % 2000 + 3000;
					entityPhase[current] = random.nextInt() % 3000 - 1000;
					animTimer[current] = 0;
					age[current] = 0;
				}
				break;
			}

			// automatic movement (hovering around)
			case 1:
			{
				// animTimer and age serve as X and Y velocity in steps of 50 units. They are
				// clamped to ±moveSpeed, which shrinks from 12 to 2 as spriteSpeed decays from 20.
				int moveSpeed = (spriteSpeed[current] / 2) + 2;

				if (spriteX[current] / 50 != entityAngle[current] / 50
					|| animTimer[current] != 0)
				{
					if (entityAngle[current] > spriteX[current] && animTimer[current] < moveSpeed)
					{
						animTimer[current]++;
					}

					if (entityAngle[current] < spriteX[current] && animTimer[current] > -moveSpeed)
					{
						animTimer[current]--;
					}
				}

				if (spriteY[current] / 50 != entityPhase[current] / 50
					|| age[current] != 0)
				{
					if (entityPhase[current] > spriteY[current] && age[current] < moveSpeed)
					{
						age[current]++;
					}

					if (entityPhase[current] < spriteY[current] && age[current] > -moveSpeed)
					{
						age[current]--;
					}
				}

				spriteX[current] += animTimer[current] * 50;
				spriteY[current] += age[current] * 50;
				if (spriteSpeed[current] != 0)
				{
					spriteSpeed[current]--;
				}

				// The boss snaps onto the target once it is within 4 cells of 50 units, then picks
				// an attack.
				if ((spriteX[current] / 50) - 4 < entityAngle[current] / 50
				  && (spriteY[current] / 50) - 4 < entityPhase[current] / 50
				  && (spriteX[current] / 50) + 4 > entityAngle[current] / 50
				  && (spriteY[current] / 50) + 4 > entityPhase[current] / 50
				 )
				{
					spriteX[current] = entityAngle[current];
					spriteY[current] = entityPhase[current];

					// no more than one consecutive attack pattern
					// (if SAME, then randomize again)
					int pattern = random.nextInt() % 4 + 3;
					if (lastPattern != 0 && lastPattern - 1 == pattern)
					{
						pattern = random.nextInt() % 4 + 3;
					}
					lastPattern = pattern + 1;

					// reset pattern-specific attributes
					spriteSpeed[current] = 0;
					entityAngle[current] = 0;

					switch (pattern)
					{
						case 0:
							state[current] = 2;
							angle[current] = computeAngle(spriteX[current] - 1200, spriteY[current] + 1600, spriteX[playerIndex], spriteY[playerIndex]);
							// entityPhase is reused as the sweep direction flag, 0 or 1.
							entityPhase[current] = Math.abs(random.nextInt() % 2);
							break;
						case 1:
							state[current] = 5;
							break;
						case 2:
							state[current] = 3;
							break;
						case 3:
							state[current] = 4;
							break;
						case 4:
							state[current] = 6;
							break;
						default:
							state[current] = 1;
							spriteSpeed[current] = 20;
							entityAngle[current] = random.nextInt() % 2000 + 3000;
							entityPhase[current] = random.nextInt() % 3000 - 1000;
							animTimer[current] = 0;
							age[current] = 0;
							break;
					}
				}
				break;
			}

			// rotating spread aimed at the player
			case 2:
			{
				if (spriteSpeed[current] == 4 || spriteSpeed[current] == 8 || spriteSpeed[current] == 12)
				{
					entitySprite[current] = 130;
					int i;
					if (entityPhase[current] == 0)
					{
						// Angles use 128 steps (& 0x7f). Volleys 0, 1 and 2 shift the aim by -7, 0
						// and +7, mirrored when entityPhase is 1. Each volley fires i and i±1,
						// i±2.
						i = angle[current] + (entityAngle[current] - 1) * 7 & 0x7f;
					}
					else
					{
						i = angle[current] - (entityAngle[current] - 1) * 7 & 0x7f;
					}

					if (allocObjectNear((byte) 32, (byte) 5) != NO_SLOT)
					{
						entitySprite[freeSlot] = 18;
						spriteSpeed[freeSlot] = 1;
						spriteKind[freeSlot] = 2;
						entityAngle[freeSlot] = 10022;
						health[freeSlot] = 1;
						spriteX[freeSlot] = spriteX[this.current] - 1200;
						spriteY[freeSlot] = spriteY[this.current] + 1600;
						state[freeSlot] = i;
					}

					if (allocObjectNear((byte) 32, (byte) 5) != NO_SLOT)
					{
						entitySprite[freeSlot] = 15;
						spriteKind[freeSlot] = 2;
						entityAngle[freeSlot] = 10018;
						health[freeSlot] = 1;
						spriteX[freeSlot] = spriteX[this.current] - 1200;
						spriteY[freeSlot] = spriteY[this.current] + 1600;
						state[freeSlot] = i + 1 & 0x7f;
					}

					if (allocObjectNear((byte) 32, (byte) 5) != NO_SLOT)
					{
						entitySprite[freeSlot] = 15;
						spriteKind[freeSlot] = 2;
						entityAngle[freeSlot] = 10018;
						health[freeSlot] = 1;
						spriteX[freeSlot] = spriteX[this.current] - 1200;
						spriteY[freeSlot] = spriteY[this.current] + 1600;
						state[freeSlot] = i - 1 & 0x7f;
					}

					if (allocObjectNear((byte) 32, (byte) 5) != NO_SLOT)
					{
						entitySprite[freeSlot] = 15;
						spriteKind[freeSlot] = 2;
						entityAngle[freeSlot] = 10014;
						health[freeSlot] = 1;
						spriteX[freeSlot] = spriteX[this.current] - 1200;
						spriteY[freeSlot] = spriteY[this.current] + 1600;
						state[freeSlot] = i + 2 & 0x7f;
					}

					if (allocObjectNear((byte) 32, (byte) 5) != NO_SLOT)
					{
						entitySprite[freeSlot] = 15;
						spriteKind[freeSlot] = 2;
						entityAngle[freeSlot] = 10014;
						health[freeSlot] = 1;
						spriteX[freeSlot] = spriteX[this.current] - 1200;
						spriteY[freeSlot] = spriteY[this.current] + 1600;
						state[freeSlot] = i - 2 & 0x7f;
					}

					if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT)
					{
						spriteX[freeSlot] = spriteX[this.current] - 1200;
						spriteY[freeSlot] = spriteY[this.current] + 1600;
						spriteSpeed[freeSlot] = 1;
						spriteKind[freeSlot] = 2;
						entitySprite[freeSlot] = 20;
					}

					entityAngle[current]++;
				}

				// The pattern lasts 16 ticks and fires at ticks 4, 8 and 12.
				spriteSpeed[current]++;
				if (spriteSpeed[current] == 16)
				{
					state[current] = 1;
					spriteSpeed[current] = 20;
					entityAngle[current] = random.nextInt() % 2000 + 3000;
					entityPhase[current] = random.nextInt() % 3000 - 1000;
					animTimer[current] = 0;
					age[current] = 0;
				}
				break;
			}

			// widening fan of shots
			case 3:
			{
				if (spriteSpeed[current] == 4 || spriteSpeed[current] == 9 || spriteSpeed[current] == 14)
				{
					int i = 0;
					entitySprite[current] = 130;

					if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT)
					{
						spriteX[freeSlot] = spriteX[this.current] - 1200;
						spriteY[freeSlot] = spriteY[this.current] + 1600;
						spriteSpeed[freeSlot] = 1;
						spriteKind[freeSlot] = 2;
						entitySprite[freeSlot] = 17;
					}

					// Volley n fires 3 + 2n shots centred on angle 96, 5 apart. Volley 0 fires at
					// 91, 96 and 101. Volley 2 fires from 81 to 111.
					for (int shot = 0; shot < 3 + entityAngle[current] * 2; shot++)
					{
						if (allocObjectNear((byte) 32, (byte) 5) != NO_SLOT)
						{
							entitySprite[freeSlot] = 15;
							spriteSpeed[freeSlot] = 0;
							spriteKind[freeSlot] = 2;
							entityAngle[freeSlot] = 10014;
							health[freeSlot] = 1;
							spriteX[freeSlot] = spriteX[this.current] - 1200;
							spriteY[freeSlot] = spriteY[this.current] + 1600;
							state[freeSlot] = 96 + (shot - (3 + entityAngle[current] * 2) / 2) * 5 & 0x7f;
						}
					}

					entityAngle[current]++;
				}

				spriteSpeed[current]++;
				if (spriteSpeed[current] == 18)
				{
					state[current] = 1;
					spriteSpeed[current] = 20;
					entityAngle[current] = random.nextInt() % 2000 + 3000;
					entityPhase[current] = random.nextInt() % 3000 - 1000;
					animTimer[current] = 0;
					age[current] = 0;
				}
				break;
			}

			// burst of eight shots
			case 4:
			{
				if (spriteSpeed[current] == 4 || spriteSpeed[current] == 8 || spriteSpeed[current] == 12)
				{
					entitySprite[current] = 130;

					if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT)
					{
						spriteX[freeSlot] = spriteX[this.current] - 1200;
						spriteY[freeSlot] = spriteY[this.current] + 1600;
						spriteSpeed[freeSlot] = 1;
						spriteKind[freeSlot] = 2;
						entitySprite[freeSlot] = 17;
					}

					// Eight shots at angles 82, 84 … 96, fired at ticks 4, 8 and 12. The pattern
					// ends at tick 24.
					for (int i = 0; i < 8; i++)
					{
						if (allocObjectNear((byte) 32, (byte) 8) != NO_SLOT)
						{
							entitySprite[freeSlot] = 15;
							spriteSpeed[freeSlot] = 0;
							spriteKind[freeSlot] = 2;
							angle[freeSlot] = 0;
							entityAngle[freeSlot] = 800;
							entityPhase[freeSlot] = 80;
							animTimer[freeSlot] = 50;
							health[freeSlot] = 1;
							spriteX[freeSlot] = spriteX[this.current] - 1200;
							spriteY[freeSlot] = spriteY[this.current] + 1600;
							state[freeSlot] = 82 + i * 2 & 0x7f;
						}
					}

					entityAngle[current]++;
				}

				spriteSpeed[current]++;
				if (spriteSpeed[current] == 24)
				{
					state[current] = 1;
					spriteSpeed[current] = 20;
					entityAngle[current] = random.nextInt() % 2000 + 3000;
					entityPhase[current] = random.nextInt() % 3000 - 1000;
					animTimer[current] = 0;
					age[current] = 0;
				}
				break;
			}

			// sweeping shots up and down
			case 5:
			{
				// Ticks 4–13 and 24–33 sweep downward. The Y offset runs from -2000 to +1600 in
				// steps of 400, while the angle runs from 101 down to 92. i = 20 re-bases the
				// second pass onto the same range.
				if (spriteSpeed[current] >= 4 && spriteSpeed[current] < 14 || spriteSpeed[current] >= 24 && spriteSpeed[current] < 34)
				{
					int i;
					if (spriteSpeed[current] > 14)
					{
						i = 20;
					}
					else
					{
						i = 0;
					}

					if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT)
					{
						spriteX[freeSlot] = spriteX[this.current] + 1000;
						spriteY[freeSlot] = spriteY[this.current] - 2000 + (spriteSpeed[current] - (4 + i)) * 400;
						spriteSpeed[freeSlot] = 1;
						spriteKind[freeSlot] = 2;
						entitySprite[freeSlot] = 17;
					}

					if (allocObjectNear((byte) 8, (byte) 7) != NO_SLOT)
					{
						entitySprite[freeSlot] = 15;
						spriteSpeed[freeSlot] = 0;
						entityAngle[freeSlot] = 4;
						entityPhase[freeSlot] = 0;
						spriteKind[freeSlot] = 2;
						health[freeSlot] = 1;
						spriteX[freeSlot] = spriteX[this.current] + 1000;
						spriteY[freeSlot] = spriteY[this.current] - 2000 + (spriteSpeed[current] - (i + 4)) * 400;
						state[freeSlot] = 101 - (spriteSpeed[current] - (4 + i)) & 0x7f;
					}
				}

				// Ticks 14–23 sweep back up, with Y from +2000 to -1600 and angle 91 to 100. Ticks
				// 34–41 fire nothing before hovering resumes at 42.
				if (spriteSpeed[current] >= 14 && spriteSpeed[current] < 24)
				{
					if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT)
					{
						spriteX[freeSlot] = spriteX[this.current] + 1000;
						spriteY[freeSlot] = spriteY[this.current] - 2000 + (10 - (spriteSpeed[current] - 14)) * 400;
						spriteSpeed[freeSlot] = 1;
						spriteKind[freeSlot] = 2;
						entitySprite[freeSlot] = 17;
					}

					if (allocObjectNear((byte) 8, (byte) 7) != NO_SLOT)
					{
						entitySprite[freeSlot] = 15;
						spriteSpeed[freeSlot] = 0;
						entityAngle[freeSlot] = 4;
						entityPhase[freeSlot] = 0;
						spriteKind[freeSlot] = 2;
						health[freeSlot] = 1;
						spriteX[freeSlot] = spriteX[this.current] + 1000;
						spriteY[freeSlot] = spriteY[this.current] - 2000 + (10 - (spriteSpeed[current] - 14)) * 400;
						state[freeSlot] = 91 + (spriteSpeed[current] - 14) & 0x7f;
					}
				}

				spriteSpeed[current]++;
				if (spriteSpeed[current] == 42)
				{
					state[current] = 1;
					spriteSpeed[current] = 20;
					entityAngle[current] = random.nextInt() % 2000 + 3000;
					entityPhase[current] = random.nextInt() % 3000 - 1000;
					animTimer[current] = 0;
					age[current] = 0;
				}
				break;
			}

			// aimed stream of shots
			case 6:
			{
				// This holds frame 128 through the stream and overrides the animation cycle above.
				if (spriteSpeed[current] < 36)
				{
					entitySprite[current] = 128;
				}

				// Aim tracks the player only up to tick 12. Later shots go where the player was
				// then.
				if (spriteSpeed[current] <= 12)
				{
					angle[current] = computeAngle(spriteX[current] - 1000, spriteY[current] + 1800, spriteX[playerIndex], spriteY[playerIndex]);
				}

				if (spriteSpeed[current] >= 8 && spriteSpeed[current] < 14 && allocObjectNear((byte) 8, (byte) 9) != NO_SLOT)
				{
					entitySprite[freeSlot] = 15;
					spriteSpeed[freeSlot] = 0;
					angle[freeSlot] = (spriteSpeed[current] - 8) * 2;
					entityAngle[freeSlot] = 26;
					entityPhase[freeSlot] = 5;
					animTimer[freeSlot] = 1;
					health[freeSlot] = 15;
					spriteX[freeSlot] = spriteX[this.current] + 1000;
					spriteY[freeSlot] = spriteY[this.current] + 1800;
					state[freeSlot] = angle[current];
				}

				// Ticks 14–17 ramp the shot value 0, 3, 6, 9. Ticks 18–35 hold it at 12, and ticks
				// 36–39 taper it 12, 8, 4, 0.
				if (spriteSpeed[current] >= 14 && spriteSpeed[current] < 18 && allocObjectNear((byte) 8, (byte) 9) != NO_SLOT)
				{
					entitySprite[freeSlot] = 15;
					spriteSpeed[freeSlot] = (spriteSpeed[current] - 14) * 3;
					angle[freeSlot] = 12 + (spriteSpeed[current] - 14) * 2;
					entityAngle[freeSlot] = 26;
					entityPhase[freeSlot] = 0;
					animTimer[freeSlot] = 0;
					health[freeSlot] = 15;
					spriteX[freeSlot] = spriteX[this.current] + 1000;
					spriteY[freeSlot] = spriteY[this.current] + 1700;
					state[freeSlot] = angle[current];
				}

				if (spriteSpeed[current] >= 18 && spriteSpeed[current] < 36 && allocObjectNear((byte) 8, (byte) 9) != NO_SLOT)
				{
					entitySprite[freeSlot] = 15;
					spriteSpeed[freeSlot] = 12;
					angle[freeSlot] = 20;
					entityAngle[freeSlot] = 26;
					entityPhase[freeSlot] = 0;
					animTimer[freeSlot] = 0;
					health[freeSlot] = 15;
					spriteX[freeSlot] = spriteX[this.current] + 1000;
					spriteY[freeSlot] = spriteY[this.current] + 1700;
					state[freeSlot] = angle[current];
				}

				if (spriteSpeed[current] >= 36 && spriteSpeed[current] < 40 && allocObjectNear((byte) 8, (byte) 9) != NO_SLOT)
				{
					entitySprite[freeSlot] = 15;
					spriteSpeed[freeSlot] = 12 - (spriteSpeed[current] - 36) * 4;
					angle[freeSlot] = 20 - (spriteSpeed[current] - 36) * 5;
					entityAngle[freeSlot] = 26;
					entityPhase[freeSlot] = 0;
					animTimer[freeSlot] = 1;
					health[freeSlot] = 15;
					spriteX[freeSlot] = spriteX[this.current] + 1000;
					spriteY[freeSlot] = spriteY[this.current] + 1700;
					state[freeSlot] = angle[current];
				}

				if (spriteSpeed[current] < 36 && allocObjectNear((byte) 0, (byte) 4) != NO_SLOT)
				{
					spriteX[freeSlot] = spriteX[this.current] + 1000;
					spriteY[freeSlot] = spriteY[this.current] + 1700;
					spriteSpeed[freeSlot] = 1;
					spriteKind[freeSlot] = 2;
					entitySprite[freeSlot] = 20;
				}

				spriteSpeed[current]++;
				if (spriteSpeed[current] == 44)
				{
					state[current] = 1;
					spriteSpeed[current] = 20;
					entityAngle[current] = random.nextInt() % 2000 + 3000;
					entityPhase[current] = random.nextInt() % 3000 - 1000;
					animTimer[current] = 0;
					age[current] = 0;
				}
				break;
			}

			default:
				break;
		}

		collideBullets(7000);
		collideTarget(7000);
		// This exposes this tick's health value through bossHealth.
		bossHealth = health[current];
	}

    // Updates the boss entity: its death sequence, movement and attack patterns.
    // The allocators return 65535 when no free slot is available.
    private final void updateEntity() {
        int index = this.current;
        this.releaseTarget();
        // A zero value in health runs the death sequence. In it, age counts frames from 0, and the
        // slot is freed at 32, after 33 calls.
        if (this.health[index] == 0) {
            if (this.age[index] == 0) {
                this.stopSound();
                this.musicOn = 0;
                this.respawnFlag = 0;
            }
            this.entitySprite[index] = 133;
            if (this.age[index] < 28 && this.allocObject((byte)0, (byte)4) != NO_SLOT) {
                // The offset is -999 to 999 on each axis because % can give a negative result.
                this.spriteX[this.freeSlot] = this.spriteX[index] + this.random.nextInt() % 1000;
                this.spriteY[this.freeSlot] = this.spriteY[index] + this.random.nextInt() % 1000;
                // Debris state alternates 0 and 1 with each frame of the sequence.
                this.state[this.freeSlot] = this.age[index] & 1;
                this.spriteSpeed[this.freeSlot] = 4;
                this.entitySprite[this.freeSlot] = 106;
            }
            if (this.age[index] > 12) {
                this.spriteX[index] = this.spriteX[index] - 200;
                // The fall speeds up each frame: at age 20 the boss drops (20 - 12) * 40 = 320.
                this.spriteY[index] = this.spriteY[index] + (this.age[index] - 12) * 40;
            }
            if (this.age[index] == 32) {
                this.spawnerHold = 0;
                this.active[index] = 0;
                this.entitySprite[index] = 0;
                return;
            }
            this.age[index] = this.age[index] + 1;
            return;
        }
        // Each pose is held for 3 frames, cycling 131, 132, 133, 132 every 12 frames. A negative
        // tick matches none of these, so the sprite is left as it was.
        if (this.tick % 12 / 3 == 0) {
            this.entitySprite[index] = 131;
        }
        if (this.tick % 12 / 3 == 1) {
            this.entitySprite[index] = 132;
        }
        if (this.tick % 12 / 3 == 2) {
            this.entitySprite[index] = 133;
        }
        if (this.tick % 12 / 3 == 3) {
            this.entitySprite[index] = 132;
        }
        switch (this.state[index]) {
            case 0: {
                // spriteSpeed must be positive on entry, because this state ends only when it
                // reaches exactly zero. For example, a start of 4 slides 120 + 90 + 60 + 30 = 300
                // to the left.
                this.spriteX[index] = this.spriteX[index] - this.spriteSpeed[index] * 30;
                this.spriteSpeed[index] = this.spriteSpeed[index] - 1;
                if (this.spriteSpeed[index] != 0) break;
                this.state[index] = 1;
                this.spriteSpeed[index] = 0;
                // The target x is 1201 to 4799, and the target y on the next line is 1800 to 3799.
                this.entityAngle[index] = this.random.nextInt() % 1800 + 3000;
                this.entityPhase[index] = Math.abs(this.random.nextInt() % 2000) + 1800;
                this.animTimer[index] = 0;
                // In state 1, animTimer and age are reused as x and y velocities, counted in steps
                // of 50.
                this.age[index] = 0;
                break;
            }
            case 1: {
                // A spriteSpeed of 10 gives a step cap of 8 that decays to 3. The y cap is half
                // that: 4, then 1.
                int maxStep = this.spriteSpeed[index] / 2 + 3;
                // Positions count as aligned when they share a 50-unit bucket. A non-zero velocity
                // is still adjusted so that it can settle.
                if (this.spriteX[index] / 50 != this.entityAngle[index] / 50 || this.animTimer[index] != 0) {
                    if (this.entityAngle[index] > this.spriteX[index] && this.animTimer[index] < maxStep) {
                        this.animTimer[index] = this.animTimer[index] + 1;
                    }
                    if (this.entityAngle[index] < this.spriteX[index] && this.animTimer[index] > -maxStep) {
                        this.animTimer[index] = this.animTimer[index] - 1;
                    }
                }
                if (this.spriteY[index] / 50 != this.entityPhase[index] / 50 || this.age[index] != 0) {
                    if (this.entityPhase[index] > this.spriteY[index] && this.age[index] < maxStep / 2) {
                        this.age[index] = this.age[index] + 1;
                    }
                    if (this.entityPhase[index] < this.spriteY[index] && this.age[index] > -maxStep / 2) {
                        this.age[index] = this.age[index] - 1;
                    }
                }
                this.spriteX[index] = this.spriteX[index] + this.animTimer[index] * 50;
                this.spriteY[index] = this.spriteY[index] + this.age[index] * 50;
                if (this.spriteSpeed[index] != 0) {
                    this.spriteSpeed[index] = this.spriteSpeed[index] - 1;
                }
                // The boss snaps to the target once it is within 4 buckets on both axes.
                if (this.spriteX[index] / 50 - 4 >= this.entityAngle[index] / 50 || this.spriteY[index] / 50 - 4 >= this.entityPhase[index] / 50 || this.spriteX[index] / 50 + 4 <= this.entityAngle[index] / 50 || this.spriteY[index] / 50 + 4 <= this.entityPhase[index] / 50) break;
                this.spriteX[index] = this.entityAngle[index];
                this.spriteY[index] = this.entityPhase[index];
                // Java's % keeps the sign of nextInt(), so this yields 0 to 6. Values 0 to 4
                // choose an attack, while 5 and 6 fall to the default branch, which only picks a
                // new hover target.
                int pattern = this.random.nextInt() % 4 + 3;
                // avoid repeating the previous attack pattern
                if (this.lastPattern != 0 && this.lastPattern - 1 == pattern) {
                    pattern = this.random.nextInt() % 4 + 3;
                }
                this.lastPattern = pattern + 1;
                this.spriteSpeed[index] = 0;
                // From here, spriteSpeed acts as the tick counter of the attack state and
                // entityAngle counts its volleys.
                this.entityAngle[index] = 0;
                switch (pattern) {
                    case 0: {
                        this.state[index] = 2;
                        break;
                    }
                    case 1: {
                        // The boss uses state 3 when at or right of the player and state 6
                        // otherwise.
                        if (this.spriteX[index] >= this.spriteX[this.playerIndex]) {
                            this.state[index] = 3;
                            break;
                        }
                        this.state[index] = 6;
                        break;
                    }
                    case 2: {
                        this.state[index] = 4;
                        break;
                    }
                    case 3: {
                        this.state[index] = 5;
                        break;
                    }
                    case 4: {
                        this.state[index] = 6;
                        break;
                    }
                    default: {
                        this.state[index] = 1;
                        this.spriteSpeed[index] = 10;
                        this.entityAngle[index] = this.random.nextInt() % 1800 + 3000;
                        this.entityPhase[index] = Math.abs(this.random.nextInt() % 2000) + 1800;
                        this.animTimer[index] = 0;
                        this.age[index] = 0;
                    }
                }
                break;
            }
            case 2: {
                // Volleys fire on ticks 4, 8 and 12, and the state ends at tick 24.
                if (this.spriteSpeed[index] == 4 || this.spriteSpeed[index] == 8 || this.spriteSpeed[index] == 12) {
                    this.entitySprite[index] = 133;
                    // Each allocation overwrites freeSlot, so a new object's fields must be set
                    // before the next allocation.
                    if (this.allocObjectNear((byte)0, (byte)4) != NO_SLOT) {
                        this.spriteX[this.freeSlot] = this.spriteX[this.current] - 2300;
                        this.spriteY[this.freeSlot] = this.spriteY[this.current] - 600;
                        this.spriteSpeed[this.freeSlot] = 1;
                        this.spriteKind[this.freeSlot] = 2;
                        this.entitySprite[this.freeSlot] = 17;
                    }
                    for (int i = 0; i < 16; ++i) {
                        if (this.allocObjectNear((byte)32, (byte)8) == NO_SLOT) continue;
                        this.entitySprite[this.freeSlot] = 15;
                        this.spriteSpeed[this.freeSlot] = 0;
                        this.spriteKind[this.freeSlot] = 2;
                        this.angle[this.freeSlot] = 2;
                        if (this.health[index] < 100 && this.spriteSpeed[index] == 8) {
                            // A full ring is 16 bullets, 8 angle steps apart on a 128-step circle.
                            // Below 100 health, the middle volley (tick 8) is turned by a quarter
                            // spacing so it falls between the others.
                            this.angle2[this.freeSlot] = (i << 3) + 2 & 127;
                        } else {
                            this.angle2[this.freeSlot] = i << 3 & 127;
                        }
                        this.entityAngle[this.freeSlot] = 800;
                        this.entityPhase[this.freeSlot] = 80;
                        this.animTimer[this.freeSlot] = 30;
                        this.health[this.freeSlot] = 1;
                        this.spriteX[this.freeSlot] = this.spriteX[this.current] - 2300;
                        this.spriteY[this.freeSlot] = this.spriteY[this.current] - 600;
                        this.state[this.freeSlot] = 112;
                    }
                    this.entityAngle[index] = this.entityAngle[index] + 1;
                }
                this.spriteSpeed[index] = this.spriteSpeed[index] + 1;
                if (this.spriteSpeed[index] != 24) break;
                this.state[index] = 1;
                this.spriteSpeed[index] = 10;
                this.entityAngle[index] = this.random.nextInt() % 1800 + 3000;
                this.entityPhase[index] = Math.abs(this.random.nextInt() % 2000) + 1800;
                this.animTimer[index] = 0;
                this.age[index] = 0;
                break;
            }
            case 3: {
                // One aimed shot fires on each tick from 8 to 31, and the state ends at 40.
                if (this.spriteSpeed[index] >= 8 && this.spriteSpeed[index] < 32) {
                    this.entitySprite[index] = 133;
                    if (this.allocObjectNear((byte)0, (byte)4) != NO_SLOT) {
                        this.spriteX[this.freeSlot] = this.spriteX[this.current] - 1600;
                        this.spriteY[this.freeSlot] = this.spriteY[this.current] - 1600;
                        this.spriteSpeed[this.freeSlot] = 1;
                        this.spriteKind[this.freeSlot] = 2;
                        this.entitySprite[this.freeSlot] = 17;
                    }
                    if (this.allocObjectNear((byte)32, (byte)8) != NO_SLOT) {
                        this.entitySprite[this.freeSlot] = 15;
                        this.spriteSpeed[this.freeSlot] = 0;
                        this.spriteKind[this.freeSlot] = 2;
                        this.angle[this.freeSlot] = 2;
                        if (this.health[index] < 100) {
                            // The spread is 108 plus -31 to 31, or -23 to 23 at 100 health or
                            // more. The & 127 wraps the result onto the circle, so 139 becomes 11.
                            this.angle2[this.freeSlot] = 108 + this.random.nextInt() % 32 & 127;
                        } else {
                            this.angle2[this.freeSlot] = 108 + this.random.nextInt() % 24 & 127;
                        }
                        this.entityAngle[this.freeSlot] = 700;
                        this.entityPhase[this.freeSlot] = 80;
                        this.animTimer[this.freeSlot] = 30;
                        this.health[this.freeSlot] = 1;
                        this.spriteX[this.freeSlot] = this.spriteX[this.current] - 1600;
                        this.spriteY[this.freeSlot] = this.spriteY[this.current] - 1600;
                        if (this.health[index] < 100) {
                            this.state[this.freeSlot] = 108 + this.random.nextInt() % 12 & 127;
                        } else {
                            this.state[this.freeSlot] = 108 + this.random.nextInt() % 8 & 127;
                        }
                    }
                    this.entityAngle[index] = this.entityAngle[index] + 1;
                }
                this.spriteSpeed[index] = this.spriteSpeed[index] + 1;
                if (this.spriteSpeed[index] != 40) break;
                this.state[index] = 1;
                this.spriteSpeed[index] = 10;
                this.entityAngle[index] = this.random.nextInt() % 1800 + 3000;
                this.entityPhase[index] = Math.abs(this.random.nextInt() % 2000) + 1800;
                this.animTimer[index] = 0;
                this.age[index] = 0;
                break;
            }
            case 4: {
                // Shots fire on ticks 6, 12 and 18, with the spawned entityAngle set to 20, 24 and
                // 28 in turn.
                if (this.spriteSpeed[index] == 6 || this.spriteSpeed[index] == 12 || this.spriteSpeed[index] == 18) {
                    this.entitySprite[index] = 133;
                    if (this.allocObject((byte)8, (byte)6) != NO_SLOT) {
                        this.entitySprite[this.freeSlot] = 35;
                        this.spriteX[this.freeSlot] = this.spriteX[index] + 1200;
                        this.spriteY[this.freeSlot] = this.spriteY[index] - 800;
                        this.health[this.freeSlot] = 3;
                        if (this.spriteSpeed[index] == 6) {
                            this.entityAngle[this.freeSlot] = 20;
                        }
                        if (this.spriteSpeed[index] == 12) {
                            this.entityAngle[this.freeSlot] = 24;
                        }
                        if (this.spriteSpeed[index] == 18) {
                            this.entityAngle[this.freeSlot] = 28;
                        }
                        this.angle2[this.freeSlot] = 1;
                        this.age[this.freeSlot] = 0;
                    }
                    this.entityAngle[index] = this.entityAngle[index] + 1;
                }
                this.spriteSpeed[index] = this.spriteSpeed[index] + 1;
                if (this.spriteSpeed[index] != 24) break;
                this.state[index] = 1;
                this.spriteSpeed[index] = 10;
                this.entityAngle[index] = this.random.nextInt() % 1800 + 3000;
                this.entityPhase[index] = Math.abs(this.random.nextInt() % 2000) + 1800;
                this.animTimer[index] = 0;
                this.age[index] = 0;
                break;
            }
            case 5: {
                // Volleys fire on even ticks from 8 to 38, 16 in all, and the state ends at 68.
                if (this.spriteSpeed[index] >= 8 && this.spriteSpeed[index] < 40 && (this.spriteSpeed[index] & 1) == 0) {
                    this.entitySprite[index] = 133;
                    if (this.allocObjectNear((byte)0, (byte)4) != NO_SLOT) {
                        // The x offset walks 0, 0, 100, 100 and up to 700, then repeats every 16
                        // volleys.
                        this.spriteX[this.freeSlot] = this.spriteX[index] + 1200 + this.entityAngle[index] % 16 / 2 * 100;
                        this.spriteY[this.freeSlot] = this.spriteY[index] - 500;
                        this.spriteSpeed[this.freeSlot] = 1;
                        this.spriteKind[this.freeSlot] = 2;
                        this.entitySprite[this.freeSlot] = 20;
                    }
                    if (this.allocObject((byte)8, (byte)10) != NO_SLOT) {
                        this.spriteX[this.freeSlot] = this.spriteX[index] + 1200 + this.entityAngle[index] % 16 / 2 * 100;
                        this.spriteY[this.freeSlot] = this.spriteY[index] - 500;
                        this.health[this.freeSlot] = 3;
                        // The result is -3 to 4 wrapped to 125..127 or 0..4, and the sprite below
                        // is chosen from its upper bits.
                        this.entityAngle[this.freeSlot] = -3 + this.entityAngle[index] % 8 & 127;
                        this.angle2[this.freeSlot] = 100;
                        this.age[this.freeSlot] = 0;
                        this.entitySprite[this.freeSlot] = 120 + (this.entityAngle[this.freeSlot] / 8 & 7);
                    }
                    this.entityAngle[index] = this.entityAngle[index] + 1;
                }
                this.spriteSpeed[index] = this.spriteSpeed[index] + 1;
                if (this.spriteSpeed[index] != 68) break;
                this.state[index] = 1;
                this.spriteSpeed[index] = 10;
                this.entityAngle[index] = this.random.nextInt() % 1800 + 3000;
                this.entityPhase[index] = Math.abs(this.random.nextInt() % 2000) + 1800;
                this.animTimer[index] = 0;
                this.age[index] = 0;
                break;
            }
            case 6: {
                // Volleys fire on even ticks from 8 to 30, 12 in all, and the state ends at 40.
                if (this.spriteSpeed[index] >= 8 && this.spriteSpeed[index] < 32 && (this.spriteSpeed[index] & 1) == 0) {
                    this.entitySprite[index] = 133;
                    if (this.allocObjectNear((byte)0, (byte)4) != NO_SLOT) {
                        // The x offset is -400 plus 0 to 1000 in steps of 200, advancing every two
                        // volleys.
                        this.spriteX[this.freeSlot] = this.spriteX[index] - 400 + this.entityAngle[index] % 12 / 2 * 200;
                        this.spriteY[this.freeSlot] = this.spriteY[index] + 700;
                        this.spriteSpeed[this.freeSlot] = 1;
                        this.spriteKind[this.freeSlot] = 2;
                        this.entitySprite[this.freeSlot] = 17;
                    }
                    if (this.allocObjectNear((byte)32, (byte)5) != NO_SLOT) {
                        this.entitySprite[this.freeSlot] = 15;
                        this.spriteSpeed[this.freeSlot] = 0;
                        this.spriteKind[this.freeSlot] = 2;
                        this.entityAngle[this.freeSlot] = 10020;
                        this.health[this.freeSlot] = 1;
                        this.spriteX[this.freeSlot] = this.spriteX[index] - 400 + this.entityAngle[index] % 12 / 2 * 200;
                        this.spriteY[this.freeSlot] = this.spriteY[index] + 700;
                        // The shot aims at the player, with a jitter of one angle step either way.
                        this.state[this.freeSlot] = this.computeAngle(this.spriteX[this.freeSlot], this.spriteY[this.freeSlot], this.spriteX[this.playerIndex], this.spriteY[this.playerIndex]) + this.random.nextInt() % 2 & 127;
                    }
                    this.entityAngle[index] = this.entityAngle[index] + 1;
                }
                this.spriteSpeed[index] = this.spriteSpeed[index] + 1;
                if (this.spriteSpeed[index] != 40) break;
                this.state[index] = 1;
                this.spriteSpeed[index] = 10;
                this.entityAngle[index] = this.random.nextInt() % 1800 + 3000;
                this.entityPhase[index] = Math.abs(this.random.nextInt() % 2000) + 1800;
                this.animTimer[index] = 0;
                this.age[index] = 0;
                break;
            }
            default:
                break;
        }
        this.collideBullets(5000);
        this.collideTarget(5000);
        // health holds the boss's remaining hits here. Zero starts the death sequence, and below
        // 100 the volleys in states 2 and 3 change.
        this.bossHealth = this.health[index];
    }

	// Boss update: death explosion while dying, otherwise part setup and attack patterns
	private final void updateSprite2() {
		int i			=		current;
		releaseTarget();
		final int o	=		i;
		// A health of zero runs the death sequence. It always returns early, so bullet and target
		// collisions and bossHealth are skipped while dying.
		if ((health[i] == 0)) {
			{
				if (scrollSpeed < 200)
					scrollSpeed += 50;
			}
			{
				if (age[o] == 0)
				{
					
					stopSound();
					respawnFlag = 0;
					musicOn = respawnFlag;
					
				}
				entitySprite[o] = 136;

				// 65535 means allocation failed, and freeSlot is then left untouched.
				// nextInt()%1000 can be negative, so each debris offset is within ±999.
				if ((age[o] < 28 && allocObject( (byte)0,(byte)4)!=NO_SLOT))
				{
					{
						spriteX[freeSlot] = spriteX[o] + random.nextInt()%1000;
						spriteY[freeSlot] = spriteY[o] + random.nextInt()%1000;
						state[freeSlot]  = age[o]&1;
						spriteSpeed[freeSlot] = 4;
						entitySprite[freeSlot]  = 106;
						
					}
				}
				if (age[o] > 12)
				{
					spriteX[o] -=200;
					// The fall speeds up each frame after 12. At age 20 the drop is 40*8 = 320 per
					// frame.
					spriteY[o] += 40*(age[o]-12);
				}

				// Ages 0..32 make 33 frames, and then the slot is released.
				if ((age[o] == 32))
				{
					spawnerHold=0;
					
						{
							active[o] =0;
							entitySprite[o]=0;
						}
					
					
					
					return;
				}

				age[o]++;
				return;
			}
		}
		spriteKind[o] = 1;
		switch (state[o]) {
			case 0:
				{
				{
					// Each part gets health 300, its owner's slot in animTimer and the owner's
					// entitySerial in age. partSlots[k] records the slot so the part tables at
					// index k follow it.
					if (allocObjectNear((byte) 8,(byte) 0x1a) != NO_SLOT)
					{
						health[freeSlot]=300;
						angle[freeSlot]=135;
						angle2[freeSlot]=0;
						entityAngle[freeSlot]=255;
						entityPhase[freeSlot]=0;
						animTimer[freeSlot] = current;
						age[freeSlot] = entitySerial[current];
						entitySprite[freeSlot]=135;
						entityWidth[freeSlot]=120;
						entityHeight[freeSlot]=100;
					}

					partSlots[0] = freeSlot;
					angles[0] = 0;
					partFrame[0] = 21;
					partOffsetX[0] = 0;
					partOffsetY[0] = -1000;
					modes[0] = 0;
				}
				
				{ {
					if (allocObjectNear((byte) 8,(byte) 0x1a) != NO_SLOT)
					{
						health[freeSlot]=300;
						angle[freeSlot]=141;
						entityAngle[freeSlot]=255;
						entityPhase[freeSlot]=1;
						animTimer[freeSlot] = current;
						age[freeSlot] = entitySerial[current];
						spriteKind[freeSlot]=2;
						entitySprite[freeSlot]=141;
						entityWidth[freeSlot]=45;
						entityHeight[freeSlot]=45;
					}

					partSlots[1] = freeSlot;
					angles[1] = 64;
					partFrame[1] = 5;
					partOffsetX[1] = 500;
					partOffsetY[1] = -750;
					modes[1] = 0;
				}
				{
					if (allocObjectNear((byte) 8,(byte) 0x1a) != NO_SLOT)
					{
						health[freeSlot]=300;
						angle[freeSlot]=141;
						entityAngle[freeSlot]=255;
						entityPhase[freeSlot]=2;
						animTimer[freeSlot] = current;
						age[freeSlot] = entitySerial[current];
						spriteKind[freeSlot]=1;
						entitySprite[freeSlot]=141;
						entityWidth[freeSlot]=45;
						entityHeight[freeSlot]=45;
					}

					partSlots[2] = freeSlot;
					angles[2] = 64;
					partFrame[2] = 5;
					partOffsetX[2] = -500;
					partOffsetY[2] = -750;
					modes[2] = 0;
				}
				{  {
					if (allocObjectNear((byte) 8,(byte) 0x1a) != NO_SLOT)
					{
						health[freeSlot]=300;
						angle[freeSlot]=141;
						entityAngle[freeSlot]=255;
						entityPhase[freeSlot]=3;
						animTimer[freeSlot] = current;
						age[freeSlot] = entitySerial[current];
						spriteKind[freeSlot]=1;
						entitySprite[freeSlot]=143;
						entityWidth[freeSlot]=45;
						entityHeight[freeSlot]=45;
					}

					partSlots[3] = freeSlot;
					angles[3] = 96;
					partFrame[3] = 5;
					partOffsetX[3] = -500;
					partOffsetY[3] = 800;
					modes[3] = 0;
				}
				{  {
					if (allocObjectNear((byte) 8,(byte) 0x1a) != NO_SLOT)
					{
						health[freeSlot]=300;
						angle[freeSlot]=141;
						entityAngle[freeSlot]=255;
						entityPhase[freeSlot]=4;
						animTimer[freeSlot] = current;
						age[freeSlot] = entitySerial[current];
						spriteKind[freeSlot]=2;
						entitySprite[freeSlot]=143;
					}

					partSlots[4] = freeSlot;
					angles[4] = 96;
					partFrame[4] = 5;
					partOffsetX[4] = 500;
					partOffsetY[4] = 900;
					modes[4] = 0;
				}
				
				
				
					// Setup runs once. The state moves on and the frame counter restarts for the
					// next state.
					state[i]++;
					spriteSpeed[i] = 0;
				break;
			}
			}
			}
			}
			case 1:
				{
					// The entry slide moves left by scrollSpeed (at most 200) per frame until X drops
					// under 2000.
					spriteX[i] -= scrollSpeed;
					if (spriteX[i] < 2000)
					{
						state[i] ++;
					}
				}
				break;
			case 2:
			{				if (spriteSpeed[i] < 4)
								scrollSpeed -= 50;
							
							// Energy falls by 50 on each of the first 4 frames, from 200 to 0.
							angles[3] -= 4;
							angles[3] &= 127;
							
							angles[4] -= 4;
							angles[4] &= 127;
							// The + binds tighter than &, so this reads sinTable[(angles[3]+32) &
							// 127]. Entering with angles[3] at 96 gives index 0, so the body
							// starts at Y 3400.
							spriteY[i] = 3400+sinTable[angles[3]+32 & 127] * partFrame[3] * 2;
							
							
							spriteSpeed[i]++;
							
							// angles[4] starts at 96 and loses 4 per frame, so this settles after
							// 8 frames.
							if(angles[4]<=64){
								angles[3] =64;
								angles[4] =64;
								state[i]++;
								spriteSpeed[i] = 0;
								// The result is 0..2: 0 walks left, 2 walks right, 1 stands. A
								// step that would go past 2000 on the left or 5000 on the right
								// becomes a stand.
								angle[i] = Math.abs(random.nextInt()%3);
								if(angle[i]==0 &&spriteX[i]<2000) angle[i]=1;
								if(angle[i]==2 &&spriteX[i]>5000) angle[i]=1;
							}
				
			
			
			
							break;
			}
			
			case 3:
			case 6:
			{
				// State 3 walks in the chosen direction at 30 per frame. State 6 is the retreat
				// after a charge, at 100 per frame to the right.
				if(state[i] == 3)
				{
					if(angle[i]==0)spriteX[i]-=30;
					if(angle[i]==2)spriteX[i]+=30;
				}
				else spriteX[i]+=100;
				if (scrollSpeed < 200)
							scrollSpeed += 50;
				if( spriteX[i]>1500)
				modes[0]=1;
				else modes[0]=0;
			
				if (spriteSpeed[i] >= 4 && spriteSpeed[i] < 12)
				{
					partFrame[3] = 4;
					partFrame[4] = 5;
	
					angles[3] -= 5;
					angles[3] &= 127;
					
					angles[4] += 5;
					angles[4] &= 127;
					
					angles[1] -= 4;
					angles[1] &= 127;
					
					angles[2] += 4;
					angles[2] &= 127;
	
				}
				else {
					partFrame[3] = 5;
					partFrame[4] = 4;

					angles[3] += 5;
					angles[3] &= 127;
	
					angles[4] -= 5;
					angles[4] &= 127;
					
					angles[1] += 4;
					angles[1] &= 127;
	
					angles[2] -= 4;
					angles[2] &= 127;
					
				} {
					spriteSpeed[i]++;
					// The walk cycle is 16 frames. Frames 4..11 swing the limbs one way and the
					// rest swing them back.
					spriteSpeed[i] = spriteSpeed[i] % 16;
					
					
					// There are four frames up and four down, so the body bob nets to zero over
					// each cycle.
					if(spriteSpeed[i] == 5 || spriteSpeed[i] == 6||spriteSpeed[i] == 13||spriteSpeed[i] == 14)
					{
						spriteY[i] -= 50;
					}else
					if(spriteSpeed[i] ==7 || spriteSpeed[i]==8||spriteSpeed[i]==15||spriteSpeed[i]==0) {
						spriteY[i] += 50;
					}
					// Each head frame is held for 2 ticks, giving 21, 22, 21, 20 across 8 ticks.
					if((tick%8)/2 ==0) partFrame[0] = 21;
					if((tick%8)/2 ==1) partFrame[0] = 22;
					if((tick%8)/2 ==2) partFrame[0] = 21;
					if((tick%8)/2 ==3) partFrame[0] = 20;
					
					
					if(spriteSpeed[i]==0){
						modes[0]=0;
						
						// pick the next attack pattern, trying to avoid repeating the last one
						int att = random.nextInt()%4;
						// nextInt()%4 yields -3..3 with 0 about twice as likely as each other
						// value, so att is 0..6. Values 0, 1 and 2 each come about 1/8 of the time
						// and start attacks; 3..6 (about 5/8) keep walking.
						att = att+3;
						// lastPattern holds att+1, so 0 means no pattern yet. There is only one
						// reroll, so a repeat can still happen.
						if(lastPattern!=0 && lastPattern-1 == att)	
						att = random.nextInt()%4+3;
						lastPattern = att+1;

						

						spriteSpeed[i] = 0;
						entityAngle[i] = 0;
						if(spriteX[i]<1500)
						{
							angle[i]=2;
							// This break leaves the outer switch. Near the left edge the boss only
							// turns to walk right, and no attack is chosen this cycle.
							break;
						}
						switch(att)
						{
							case 0:
							state[i] = 4;
							
							break;
							case 1:
							state[i] = 5;
							break;
							case 2:
							state[i] = 7;
							
							break;
							default:
							state[i] = 3;
							angle[i] = Math.abs(random.nextInt()%3);
							if(angle[i]==0 &&spriteX[i]<2000) angle[i]=1;
							if(angle[i]==2 &&spriteX[i]>5000) angle[i]=1;
							break;
						}
					}
				}
				
			
			
			}
				break;
				
			case 4:
				{
						if(spriteSpeed[i] < 4)	
									scrollSpeed -= 50;
						
						if(spriteSpeed[i] > 3 ){
						angles[1] += 8;
						angles[1] &= 127;		
						angles[2] -= 8;
						angles[2] &= 127;
						}
						
						modes[1] = 0;
						modes[2] =0;
						
						// While health is above 200 the arms stay in mode 3. Lower health makes
						// them pulse on even frames only.
						if(spriteSpeed[i] >= 4){
						if(health[i]> 200)
						{
							modes[1] = 3;
							modes[2] =3;
						}
						else if(spriteSpeed[i]%2 == 0)
									{
										modes[1] = 1;
										modes[2] =1;
									}
	
						
									}
						
						if((tick%8)/2 ==1) partFrame[0] = 22;
						if((tick%8)/2 ==0) partFrame[0] = 21;
						if((tick%8)/2 ==2) partFrame[0] = 21;
						if((tick%8)/2 ==3) partFrame[0] = 20;
						spriteSpeed[i]++;
						
						{
							// After 36 frames the boss goes back to walking with a fresh
							// direction.
							if(spriteSpeed[i] == 36)
							{
								modes[1]=0;
								modes[2]=0;
								state[i]=3;
								spriteSpeed[i]=0;
								angle[i] = Math.abs(random.nextInt()%3);
								if(angle[i]==0 &&spriteX[i]<2000) angle[i]=1;
								if(angle[i]==2 &&spriteX[i]>5000) angle[i]=1;
							}
						}
						
									
						
	
	
					}
			
			
			break;
		case 5:
	
	
	
	
			{
				// The charge covers 16 frames at 320 each, about 5120 to the left, before the
				// retreat.
				spriteX[i] -= 320;
	
				if (scrollSpeed > 0)
				scrollSpeed -= 50;
				else scrollSpeed = 0;
	
	
	
	
				// The leg phases are mirrored against the walking states.
				if (spriteSpeed[i] >= 4 && spriteSpeed[i] < 12)
				{
					partFrame[3] = 5;
					partFrame[4] = 4;
	
					angles[3] -= 5;
					angles[3] &= 127;
					
					angles[4] += 5;
					angles[4] &= 127;
					
					angles[1] -= 4;
					angles[1] &= 127;
					
					angles[2] += 4;
					angles[2] &= 127;
	
				}
				else {
					partFrame[3] = 4;
					partFrame[4] = 5;
	
					angles[3] += 5;
					angles[3] &= 127;
	
					angles[4] -= 5;
					angles[4] &= 127;
					
					angles[1] += 4;
					angles[1] &= 127;
	
					angles[2] -= 4;
					angles[2] &= 127;
				}
	
				
				{
					
					spriteSpeed[i]++;
					spriteSpeed[i] = spriteSpeed[i] % 16;
					
					if(spriteSpeed[i] ==5 || spriteSpeed[i] == 6||spriteSpeed[i] ==13||spriteSpeed[i] == 14)
					{
						spriteY[i] -= 50;
					}else
					if(spriteSpeed[i] ==7 || spriteSpeed[i]==8||spriteSpeed[i]==15||spriteSpeed[i]==0) {
						spriteY[i] += 50;
					}
					if((tick%8)/2 ==0) partFrame[0] = 21;
					if((tick%8)/2 ==1) partFrame[0] = 22;
					if((tick%8)/2 ==2) partFrame[0] = 21;
					if((tick%8)/2 ==3) partFrame[0] = 20;
	
					
					
				}
	
				// The counter wraps to 0 after 16 frames, and that ends the charge.
				if (spriteSpeed[i] == 0)
				{
					state[i] = 6;
					angle[i] = 2;
					
					
				}
				break;
			}
			case 7:
			{
				if(spriteSpeed[i] < 4)	
					scrollSpeed -= 50;
				
					if ((spriteSpeed[i] > 4 && spriteSpeed[i] <= 8))
								{
									angles[1] += 8;
									angles[1] &= 127;		
									angles[2] += 8;
									angles[2] &= 127;
								}
								if ((spriteSpeed[i] > 8 && spriteSpeed[i] <= 11) || (spriteSpeed[i] > 19 && spriteSpeed[i] <= 25)   || (spriteSpeed[i] > 33 && spriteSpeed[i] <= 36) )
								{
									angles[1] -= 8;
									angles[1] &= 127;		
									angles[2] += 8;
									angles[2] &= 127;
								}
								if ((spriteSpeed[i] > 12 && spriteSpeed[i] <= 18) || (spriteSpeed[i] > 26 && spriteSpeed[i] <= 32))
								{
									angles[1] += 8;
									angles[1] &= 127;		
									angles[2] -= 8;
									angles[2] &= 127;
								}
								if ((spriteSpeed[i] > 38 && spriteSpeed[i] <= 42))
								{
									angles[1] -= 8;
									angles[1] &= 127;		
									angles[2] -= 8;
									angles[2] &= 127;
								}
				
				// The arms hold mode 2 for frames 8..38 of the 46-frame attack.
				if((spriteSpeed[i]>=8) && (spriteSpeed[i]<=38)){
				modes[1] = 2;
				modes[2] = 2;
				}else								{
					modes[1] = 0;
					modes[2] = 0;
				}
				
				
			
				
				if((tick%8)/2 ==0) partFrame[0] = 21;
				if((tick%8)/2 ==1) partFrame[0] = 22;
				if((tick%8)/2 ==2) partFrame[0] = 21;
				if((tick%8)/2 ==3) partFrame[0] = 20;
				
				{
					{
						spriteSpeed[i]++;
						
						if(spriteSpeed[i] == 46)
						{
							modes[1]=0;
							modes[2]=0;
							state[i]=3;
							spriteSpeed[i]=0;
							angle[i] = Math.abs(random.nextInt()%3);
							if(angle[i]==0 &&spriteX[i]<2000) angle[i]=1;
							if(angle[i]==2 &&spriteX[i]>5000) angle[i]=1;
						}
					}
	
				}
			
			}
			
			
			
				
				
			break;
			
							default:
								break;
						}


				// The sprite is reset every frame, whichever state ran above.
				entitySprite[o]=136;
				collideBullets(3000);
				collideTarget(3000);
				bossHealth = health[o];

				}

	// Sets limb angles and body bob for the current step of the 16-frame walk cycle
	private final void  applyPose(int align)
	{
		int part;
		// Only the listed angles are written for each frame, and all others keep their values from
		// earlier frames. The Y offsets for frames 0..7 are 0, +100, +200, +200, -100, -100, -200,
		// -100, which sum to zero, and frames 8..15 repeat them. Values outside 0..15 change
		// nothing.
		switch (spriteSpeed[current])
		{
			case 0:
				// align shifts angles[12], and angles[16] is derived from that shifted value.
				part = 64 + align;
				angles[12] = part;
				angles[13] = -24;
				angles[16] = part -4;
				angles[6] = 64;
				angles[9] = 64;
				return;
			case 1:
				part = 69+align;
				angles[12] = part;
				angles[13] = -20;
				angles[16] = part - 14;
				angles[6] = 60;
				angles[9] = 68;
				angles[10] = 4;
				spriteY[current] +=100;
				return;
			case 2:
				part = 74+align;
				angles[12] = part;
				angles[13] = -12;
				angles[16] = part - 24;
				angles[17] = -2;
				angles[6] = 56;
				angles[9] = 72;
				angles[10] = 8;
				spriteY[current] +=200;
				// partFrame[5] steps 21, 22, 21, 20 over each half cycle.
				partFrame[5] = 21;
				return;
			case 3:
				part = 79+align;
				angles[12] = part;
				angles[13] = -6;
				angles[16] = part - 34;
				angles[17] = -6;
				angles[10] = 16;
				spriteY[current] +=200;
				partFrame[5] = 22;
				return;
			case 4:
				part = 77+align;
				angles[12] = part;
				angles[13] = 0;
				angles[16] = part - 35;
				angles[17] = -14;
				angles[10] = 12;
				spriteY[current] -=100;
				return;
			case 5:
				part = 72+align;
				angles[12] = part;
				angles[16] = part - 23;
				angles[17] = -20;
				angles[10] = 8;
				spriteY[current] -=100;
				partFrame[5] = 21;
				return;
			case 6:
				part = 68+align;
				angles[12] = part;
				angles[16] = part - 14;
				angles[17] = -24;
				angles[6] = 60;
				angles[9] = 68;
				angles[10] = 4;
				spriteY[current] -=200;
				return;
			case 7:
				part = 64+align;
				angles[12] = part;
				angles[16] = part - 5;
				angles[17] = -26;
				angles[10] = 0;
				spriteY[current] -=100;
				partFrame[5] = 20;
				return;
			case 8:
				part = 60+align;
				angles[12] = part;
				angles[16] = part + 4;
				angles[17] = -24;
				angles[6] = 64;
				angles[9] = 64;
				return;
			case 9:
				part = 55+align;
				angles[12] = part;
				angles[16] = part + 14;
				angles[17] = -20;
				angles[6] = 68;
				angles[9] = 60;
				angles[7] = 4;
				spriteY[current] +=100;
				return;
			case 10:
				part = 50+align;
				angles[12] = part;
				angles[13] = -2;
				angles[16] = part + 24;
				angles[17] = -12;
				angles[6] = 72;
				angles[9] = 56;
				angles[7] = 8;
				spriteY[current] +=200;
				partFrame[5] = 21;
				return;
			case 11:
				part = 45+align;
				angles[12] = part;
				angles[13] = -6;
				angles[16] = part + 34;
				angles[17] = -6;
				angles[7] = 16;
				spriteY[current] +=200;
				partFrame[5] = 22;
				return;
			case 12:
				part = 42+align;
				angles[12] = part;
				angles[13] = -14;
				angles[16] = part + 35;
				angles[17] = 0;
				angles[7] = 12;
				spriteY[current] -=100;
				return;
			case 13:
				part = 49+align;
				angles[12] = part;
				angles[13] = -20;
				angles[16] = part + 23;
				spriteY[current] -=100;
				angles[7] = 8;
				partFrame[5] = 21;
				return;
			case 14:
				part = 54+align;
				angles[12] = part;
				angles[13] = -24;
				angles[16] = part + 14;
				angles[6] = 68;
				angles[9] = 60;
				angles[7] = 4;
				spriteY[current] -=200;
				return;
			case 15:
				part = 59+align;
				angles[12] = part;
				angles[13] = -26;
				angles[16] = part + 5;
				angles[7] = 0;
				spriteY[current] -=100;
				partFrame[5] = 20;
			// Case 15 has no return and falls into default's break, with the same effect.
			default:
				break;
		}
	}


	/**
	 * Advances every active slot by one frame, in slot order. current is set first because the
	 * bodies read spriteX[current] and pass it to computeAngle. Objects spawned into a higher slot
	 * are updated in this same pass; those in a lower slot wait until the next frame.
	 */
	private final void updateEntities() {
		for (int i = 0; i < MAX_ENTITIES; i++) {
			if (active[i] != 0) {
				current = i;
				switch (entityType[i]) {
					case 0:
						if (age[i] == 0) {
							loadLevel();
							age[i] = 1;
						}
						if (tick == 60 && overlay == 3) {
							overlay = 0;
						}
						if (spawnerHold == 0) {
							animTimer[i]++;
							if (animTimer[i] % 7 == 0) {
								stepSpawner(i);
							}
						}
						tickIntro();
						// bombState 2 is the bomb. On each of its frames every live slot flagged
						// with bits 1 and 0x20 is killed; phase 1 then sweeps columns of
						// explosions.
						if (bombState == 2) {
							for (int j = 0; j < MAX_ENTITIES; j++) {
								if ((active[j] & 1) == 1 && (active[j] & 0x20) == 32 && health[j] != 0) {
									health[j] = 0;
									entityHit[j] = 0;
									age[j] = 0;
								}
							}
							switch (bombPhase) {
								case 0:
									fadeDirection = 3;
									fadeLevel = 1;
									whiteFade = 1;
									bombPhase++;
									break;
								case 1:
									// Counts 6..22 place one column of 11 per frame. x = -6000 +
									// (count - 6) * 800 runs from -6000 to 6800, and y runs from
									// -5500 to 5500 in steps of 1100. The bomb ends at count 35.
									if (bombCounter > 5 && bombCounter < 23) {
										for (int row = 0; row < 11; row++) {
											// A result of 65535 means no slot was free. freeSlot
											// is written only after a success.
											if (allocObject((byte) 2, (byte) 2) != NO_SLOT) {
												spriteX[freeSlot] = -6000 + (bombCounter - 6) * 800;
												spriteY[freeSlot] = row * 1100 - 5500;
												state[freeSlot] = 7;
												spriteSpeed[freeSlot] = 0;
												spriteKind[freeSlot] = 2;
												entitySprite[freeSlot] = 106;
											}
										}
									}
									bombCounter++;
									if (bombCounter == 35) {
										bombState = 0;
									}
									break;
								default:
									break;
							}
						}
						// health[playerIndex] is the player's remaining hits. Reaching 0 starts a
						// 60-frame countdown in angle2.
						if (health[playerIndex] == 0 && angle2[i] == 0) {
							musicOn = 0;
							angle2[i] = 60;
							overlay = 1;
						}
						if (angle2[i] != 0) {
							angle2[i]--;
							// Ten frames before the end, fadeDirection 2 starts fadeLevel climbing from 0
							// to 10, finishing as the countdown reaches 0.
							if (angle2[i] == 10) {
								fadeDirection = 2;
								fadeLevel = 0;
								whiteFade = 0;
							}
							if (angle2[i] == 0) {
								endRound();
								stopSound();
								musicOn = 0;
							}
						} else {
							// While spawnerHold is 2, clearCountdown runs down by one per frame. At 10 the
							// same climb starts, and at 0 the level ends.
							if (spawnerHold == 2) {
								overlay = 2;
								clearCountdown--;
							}
							if (clearCountdown == 10) {
								fadeDirection = 2;
								fadeLevel = 0;
								whiteFade = 0;
							}
							if (clearCountdown == 0) {
								endRound();
								stopSound();
								musicOn = 0;
								// The level bonus comes from remaining hits. With 3 left and
								// difficulty set, score gains 3000 and stageHealth becomes 4; without
								// difficulty it becomes 6. Either way it is capped at startHealth + 2.
								if (difficulty != 0) {
									score += health[playerIndex] * 1000;
									stageHealth = health[playerIndex] + 1;
								} else {
									stageHealth = health[playerIndex] + 3;
								}
								if (stageHealth > startHealth + 2) {
									stageHealth = startHealth + 2;
								}
								endRound();
								stopSound();
								musicOn = 0;
								mode = 2;
								bulletsInFlight = 0;
								mainMenuItem = 0;
								spawnerHold = 0;
								// All 180 slots are freed, this controller included, so the
								// remaining slots are skipped this frame.
								for (int j = 0; j < MAX_ENTITIES; j++) {
									active[j] = 0;
								}
								overlay = 0;
								// Levels run 0..3. After level 3 the counter wraps to 0 and mode
								// stays 2.
								if (level != 3) {
									level++;
									mode = 1;
									musicOn = 1;
									playSound(0);
								} else {
									level = 0;
								}
							}
						}
						// fadeDirection selects how fadeLevel moves. 1 counts down to 0; 2 counts up to
						// 10; 3 climbs by 3 and hands over to 4, which falls by 3 and resets.
						// Starting mode 3 from 1 gives 1, 4, 7, 10, 7, 4, 0.
						if (fadeDirection == 1 && fadeLevel > 0) {
							fadeLevel--;
							if (fadeLevel == 0) {
								fadeDirection = 0;
							}
						}
						if (fadeDirection == 2 && fadeLevel < 10) {
							fadeLevel++;
							if (fadeLevel == 10) {
								fadeDirection = 0;
							}
						}
						if (fadeDirection == 3 && fadeLevel < 10) {
							fadeLevel += 3;
							if (fadeLevel >= 10) {
								fadeDirection = 4;
							}
							// The break leaves the type-0 case, so mode 4 does not start in the
							// same frame that mode 3 ends.
							break;
						}
						if (fadeDirection == 4 && fadeLevel > 0) {
							fadeLevel -= 3;
							if (fadeLevel <= 1) {
								fadeDirection = 0;
								fadeLevel = 0;
							}
						}
						break;
					case 1:
						if (health[i] == 0) {
							// A dead player drifts by growing steps (10 and 8 times the frame
							// count) until y reaches 8000.
							if (spriteY[i] < 8000) {
								spriteY[i] += angle2[i] * 10;
								spriteX[i] -= angle2[i] * 8;
							}
							entitySprite[i] = 6;
							angle2[i]++;
							break;
						}
						// entityHit holds 1 + the hitting slot, so 0 means not hit. Each hit
						// lowers enemyFireRate (floored at -10), costs one hit and starts 15 frames of
						// blinking, during which the type 5 and type 8 shots skip the player.
						// Lower enemyFireRate enlarges divisors such as 15 - enemyFireRate, so those random
						// enemy shots become rarer.
						if (entityHit[i] != 0) {
							if (enemyFireRate > -10) {
								enemyFireRate--;
							}
							health[i]--;
							entityHit[i] = 0;
							age[i] = 15;
							if (health[i] == 0) {
								angle2[i] = 0;
								break;
							}
						}
						control: switch (entityAngle[i]) {
							case 0:
								{
									int spare = 0;
									if ((keyFlags & 4) == 4) {
										spriteX[i] -= 400;
									}
									if ((keyFlags & 8) == 8) {
										spriteX[i] += 400;
									}
									if ((keyFlags & 1) == 1) {
										spriteY[i] -= 400;
									}
									if ((keyFlags & 2) == 2) {
										spriteY[i] += 400;
									}
									// The player is kept within x -5000..4500 and y -5000..5000.
									if (spriteX[i] < -5000) {
										spriteX[i] = -5000;
									}
									if (spriteX[i] > 4500) {
										spriteX[i] = 4500;
									}
									if (spriteY[i] < -5000) {
										spriteY[i] = -5000;
									}
									if (spriteY[i] > 5000) {
										spriteY[i] = 5000;
									}
									// Pressing 0x10 arms a bomb only with more than one hit left.
									// Releasing it spends a hit and starts the bomb; with one hit
									// left, releasing cancels.
									if ((keyFlags & 0x10) == 16 && bombState == 0 && health[i] > 1) {
										bombState = 1;
									}
									if ((keyFlags & 0x10) != 16 && bombState == 1) {
										if (health[i] > 1) {
											health[i]--;
											bombState = 2;
											bombPhase = 0;
											bombCounter = 0;
											age[i] = 40;
										} else {
											bombState = 0;
										}
									}
									// shieldEnergy is a 0..100 gauge. Once it reaches 0 it refills by
									// one per frame for 100 frames with shieldRecharging 1. While it
									// refills, the auto shot fires every second tick instead of
									// every third, using sprite 13.
									if (shieldRecharging == 0 && shieldEnergy == 0) {
										age[i] = 10;
										shieldRecharging = 1;
										shieldUp = 0;
									}
									if (shieldRecharging == 1) {
										shieldEnergy++;
										if (shieldEnergy >= 100) {
											shieldEnergy = 100;
											shieldRecharging = 0;
										}
									}
									// Holding 0x20 skips auto fire and the side weapons this frame
									// and resets their timer to 13. shieldUp is raised only
									// with a full gauge, and it is what extends the state 8
									// object.
									if ((keyFlags & 0x20) == 32) {
										angle2[i] = 13;
										if (shieldRecharging == 0) {
											shieldUp = 1;
										}
										break control;
									}
									shieldUp = 0;
									if (bombState == 0 && (shieldRecharging == 0 && tick % 3 == 0 || shieldRecharging == 1 && tick % 2 == 0)
											&& allocObject((byte) 2, (byte) 2) != NO_SLOT) {
										entitySprite[freeSlot] = 7;
										spriteX[freeSlot] = spriteX[i] + 200;
										spriteY[freeSlot] = spriteY[i] - 100;
										spriteKind[freeSlot] = 2;
										age[freeSlot] = 0;
										if (shieldRecharging == 1) {
											state[freeSlot] = 1;
											entitySprite[freeSlot] = 13;
											switch (sideWeapon) {
												case 0:
													angle[freeSlot] = 0;
													break;
												case 1:
													// tick / 2 % 3 - 1 cycles -1, 0, 1, changing every
													// two ticks. State 1 turns this into a vertical step
													// of 150 per unit.
													angle[freeSlot] = tick / 2 % 3 - 1;
													break;
												default:
													break;
											}
										}
									}
									// angle2[i] is the side weapon timer: 24 frames for the
									// missile pair, 32 for the homing pair.
									switch (sideWeapon) {
										case 0:
											angle2[i]++;
											if (angle2[i] >= 24) {
												angle2[i] = 0;
												if (bombState == 0) {
													if (allocObject((byte) 2, (byte) 2) != NO_SLOT) {
														entitySprite[freeSlot] = 8;
														spriteKind[freeSlot] = 2;
														spriteX[freeSlot] = spriteX[i];
														spriteY[freeSlot] = spriteY[i];
														// Both missiles first fly backwards. x drops by 420,
														// 360, ... 60 (1680 in all) while y moves 300, 275,
														// ... 150 (1575 in all), and then state 6 takes
														// over.
														state[freeSlot] = 4;
														spriteSpeed[freeSlot] = 420;
														angle[freeSlot] = 300;
													}
													if (allocObject((byte) 2, (byte) 2) != NO_SLOT) {
														entitySprite[freeSlot] = 8;
														spriteKind[freeSlot] = 2;
														spriteX[freeSlot] = spriteX[i];
														spriteY[freeSlot] = spriteY[i];
														state[freeSlot] = 5;
														spriteSpeed[freeSlot] = 420;
														angle[freeSlot] = 300;
													}
												}
											}
											break control;
										case 1:
											angle2[i]++;
											if (angle2[i] >= 32) {
												angle2[i] = 0;
												if (bombState == 0) {
													int nextStart = 0;
													int firstTarget;
													// The first homing target is the first 0x08 slot no
													// more than 1000 left of the player. The second
													// search starts after it, so the two shots take
													// different targets when two exist.
													for (firstTarget = 0; firstTarget < MAX_ENTITIES; firstTarget++) {
														if ((active[firstTarget] & 8) == 8 && spriteX[firstTarget] >= spriteX[i] - 1000) {
															nextStart = firstTarget;
															break;
														}
													}
													if (allocObject((byte) 2, (byte) 2) != NO_SLOT) {
														entitySprite[freeSlot] = 14;
														spriteKind[freeSlot] = 2;
														spriteX[freeSlot] = spriteX[i];
														spriteY[freeSlot] = spriteY[i];
														entityAngle[freeSlot] = 24;
														state[freeSlot] = 9;
														angle2[freeSlot] = 2;
														spriteSpeed[freeSlot] = 400;
														angle[freeSlot] = 400;
														if (firstTarget == MAX_ENTITIES) {
															entityPhase[freeSlot] = 0;
															// The target slot goes to entityPhase and its
															// entitySerial stamp to animTimer; 65535 means no
															// target.
															animTimer[freeSlot] = 65535;
														} else {
															entityPhase[freeSlot] = firstTarget;
															animTimer[freeSlot] = entitySerial[firstTarget];
														}
														age[freeSlot] = 0;
													}
													nextStart++;
													int secondTarget;
													for (secondTarget = nextStart; secondTarget < MAX_ENTITIES
															&& ((active[secondTarget] & 8) != 8 || spriteX[secondTarget] < spriteX[i] - 1000); secondTarget++) {}
													if (allocObject((byte) 2, (byte) 2) != NO_SLOT) {
														entitySprite[freeSlot] = 14;
														spriteKind[freeSlot] = 2;
														spriteX[freeSlot] = spriteX[i];
														spriteY[freeSlot] = spriteY[i];
														entityAngle[freeSlot] = 40;
														state[freeSlot] = 10;
														spriteSpeed[freeSlot] = 400;
														angle[freeSlot] = 400;
														angle2[freeSlot] = 2;
														if (secondTarget == MAX_ENTITIES) {
															entityPhase[freeSlot] = 0;
															animTimer[freeSlot] = 65535;
														} else {
															entityPhase[freeSlot] = secondTarget;
															animTimer[freeSlot] = entitySerial[secondTarget];
														}
														age[freeSlot] = 0;
													}
												}
											}
											break control;
										default:
											break control;
									}
								}
							case 2:
								spriteX[i] += animTimer[i];
								animTimer[i] += 50;
								if (spriteX[i] > 7000) {
									entitySprite[i] = 0;
								}
								break;
							default:
								break;
						}
						// The body cycles sprites 1, 2, 3 for three frames each. During blinking,
						// odd age values show sprite 4.
						entityPhase[i] = (entityPhase[i] + 1) % 9;
						entitySprite[i] = 1 + entityPhase[i] / 3;
						if (age[i] > 0) {
							age[i]--;
							if ((age[i] & 1) == 1) {
								entitySprite[i] = 4;
							}
						}
						break;
					case 2:
						switch (state[i]) {
							case 0:
								// A hit shot shows sprite 9 for one frame and is freed on the
								// next.
								if (entityHit[i] != 0) {
									entitySprite[i] = 9;
									age[i]++;
									if (age[i] == 2) {
										active[i] = 0;
									}
									continue;
								}
								spriteX[i] += 800;
								if (spriteX[i] > 7000) {
									active[i] = 0;
								}
								entitySprite[i] = 7;
								spriteSpeed[i]++;
								continue;
							case 1:
								if (entityHit[i] != 0) {
									entitySprite[i] = 9;
									age[i]++;
									if (age[i] == 2) {
										active[i] = 0;
									}
									continue;
								}
								spriteX[i] += 900;
								spriteY[i] += angle[i] * 150;
								if (spriteX[i] > 7000) {
									active[i] = 0;
								}
								entitySprite[i] = 13;
								spriteSpeed[i]++;
								continue;
							case 4:
								if (entityHit[i] != 0) {
									active[i] = 0;
								}
								spriteX[i] -= spriteSpeed[i];
								spriteY[i] -= angle[i];
								if (spriteX[i] > 7000) {
									active[i] = 0;
								}
								spriteSpeed[i] -= 60;
								angle[i] -= 25;
								// Speed falls by 60 per frame, so a missile launched at 420
								// switches to state 6 after seven frames with a vertical tracking
								// step of 150.
								if (spriteSpeed[i] < 60) {
									state[i] = 6;
									angle[i] = 150;
								}
								continue;
							case 5:
								if (entityHit[i] != 0) {
									active[i] = 0;
								}
								spriteX[i] -= spriteSpeed[i];
								spriteY[i] += angle[i];
								if (spriteX[i] > 7000) {
									active[i] = 0;
								}
								spriteSpeed[i] -= 60;
								angle[i] -= 25;
								if (spriteSpeed[i] < 60) {
									state[i] = 6;
									angle[i] = 150;
								}
								continue;
							case 6:
								if (entityHit[i] != 0) {
									if (allocObject((byte) 0, (byte) 4) != NO_SLOT) {
										state[freeSlot] = 2;
										entitySprite[freeSlot] = 106;
									}
									active[i] = 0;
								}
								for (int j = 0; j < MAX_ENTITIES; j++) {
									if ((active[j] & 8) == 8) {
										int spare = 0;
										int dir;
										// Only the first 0x08 slot whose computeAngle result is 20
										// or less, or 44 or more, steers. y moves 150 towards its
										// y and holds when within 150.
										if ((dir = computeAngle(spriteX[current], spriteY[current], spriteX[j], spriteY[j])) <= 20 || dir >= 44) {
											if (spriteY[j] < spriteY[i] - angle[i]) {
												spriteY[i] -= angle[i];
											}
											if (spriteY[j] > spriteY[i] + angle[i]) {
												spriteY[i] += angle[i];
											}
											break;
										}
									}
								}
								if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT) {
									spriteSpeed[freeSlot] = 2;
									state[freeSlot] = 1;
									angle2[freeSlot] = 96;
									// A puff spawns each frame at heading 96, with speed equal to
									// the missile speed divided by 120.
									entityAngle[freeSlot] = spriteSpeed[i] / 120;
									entitySprite[freeSlot] = 25;
								}
								spriteX[i] += spriteSpeed[i];
								if (spriteX[i] > 7000) {
									active[i] = 0;
								}
								// After the turn the missile accelerates by 75 per frame from 0.
								spriteSpeed[i] += 75;
								continue;
							case 7:
								if (entityHit[i] != 0) {
									active[i] = 0;
									continue;
								}
								// spriteSpeed counts frames: sprites 107..110 two frames apiece,
								// blinking from 10, freed after 12.
								if (spriteSpeed[i] > 2) {
									entitySprite[i] = 107;
								}
								if (spriteSpeed[i] > 4) {
									entitySprite[i] = 108;
								}
								if (spriteSpeed[i] > 6) {
									entitySprite[i] = 109;
								}
								if (spriteSpeed[i] > 8) {
									entitySprite[i] = 110;
								}
								if (spriteSpeed[i] > 9) {
									if (spriteSpeed[i] % 2 == 1) {
										entitySprite[i] = 0;
									} else {
										entitySprite[i] = 110;
									}
								}
								if (spriteSpeed[i] > 11) {
									active[i] = 0;
									entitySprite[i] = 0;
								}
								spriteSpeed[i]++;
								continue;
							case 8:
								health[i] = 300;
								// animTimer is the carrier slot and age its entitySerial stamp.
								// health is set back to 300 every frame.
								if (active[animTimer[i]] != 0 && health[animTimer[i]] != 0 && entitySerial[animTimer[i]] == age[i]) {
									if (shieldUp == 0) {
										if (spriteSpeed[i] != 0) {
											spriteSpeed[i]--;
											// spriteSpeed 0..4 is the extension: the object sits
											// 600 + n * 120 ahead of the carrier (3 gives 960), or
											// 1200 when fully out.
											spriteX[i] = spriteX[animTimer[i]] + 600 + spriteSpeed[i] * 120;
											spriteY[i] = spriteY[animTimer[i]];
										}
									} else if (spriteSpeed[i] < 4) {
										spriteSpeed[i]++;
										spriteX[i] = spriteX[animTimer[i]] + 600 + spriteSpeed[i] * 120;
										spriteY[i] = spriteY[animTimer[i]];
									} else {
										spriteX[i] = spriteX[animTimer[i]] + 1200;
										spriteY[i] = spriteY[animTimer[i]];
									}
									if (spriteSpeed[i] == 0) {
										entitySprite[i] = 0;
										continue;
									}
									if (spriteSpeed[i] < 2) {
										entitySprite[i] = 12;
										continue;
									}
									entitySprite[i] = 10;
									for (int j = 0; j < MAX_ENTITIES; j++) {
										if ((active[j] & 1) == 1 && ((active[j] & 8) == 8 || (active[j] & 0x20) == 32)
												&& health[j] != 0 && entityHit[j] == 0) {
											// Reach grows with target size: width 45 gives 1050
											// and height 45 gives 1150.
											int rangeX = entityWidth[j] * 10 + 600;
											int rangeY = entityHeight[j] * 10 + 700;
											if (spriteX[j] < spriteX[current] + rangeX && spriteX[j] >= spriteX[current] - rangeX
													&& spriteY[j] < spriteY[current] + rangeY && spriteY[j] >= spriteY[current] - rangeY
													&& entityHit[j] == 0) {
												// The byte keeps the hit nonzero for every slot; 1 +
												// 179 = 180 wraps to -76.
												entityHit[j] = (byte) (1 + current);
												// Type 5 targets with spriteSpeed 0, and type 8
												// targets, drain the gauge by 15. Anything else
												// drains 100. The gauge is floored at 0.
												if (entityType[j] == 5 && spriteSpeed[j] == 0 || entityType[j] == 8) {
													shieldEnergy -= 15;
													if (shieldEnergy < 0) {
														shieldEnergy = 0;
													}
												} else {
													shieldEnergy -= 100;
													if (shieldEnergy < 0) {
														shieldEnergy = 0;
													}
												}
												entitySprite[i] = 11;
											}
										}
									}
									continue;
								}
								active[i] = 0;
								continue;
							case 9:
							case 10:
								{
									if (entityHit[i] != 0) {
										active[i] = 0;
									}
									spriteX[i] -= spriteSpeed[i];
									if (state[i] == 10) {
										// angle[i] is also the vertical step here. From the second
										// frame on, the turn loop below has left it at 0 or 255.
										spriteY[i] += angle[i];
									} else {
										spriteY[i] -= angle[i];
									}
									if (spriteX[i] > 7000) {
										active[i] = 0;
									}
									spriteSpeed[i] -= 60;
									angle[i] -= 25;
									int targetDir;
									// A target counts only while its slot is alive and entitySerial
									// still equals the stamp taken at launch, so a reused slot is
									// not chased. 65535 marks no target and holds heading 16 (32
									// on the 128-step scale).
									if ((active[entityPhase[i]] & 1) != 0 && animTimer[i] == entitySerial[entityPhase[i]] && animTimer[i] != 65535) {
										targetDir = computeAngle(spriteX[current], spriteY[current], spriteX[entityPhase[i]], spriteY[entityPhase[i]]) / 2;
									} else {
										animTimer[i] = 65535;
										targetDir = 16;
									}
									int wanted = targetDir & 0x3f;
									// Turn at most two steps towards the target heading (64 steps per turn).
									entityAngle[i] = entityAngle[i] / 2;
									for (int step = 0; step < 2; step++) {
										int previous = entityAngle[i];
										if (entityAngle[i] < wanted) {
											// The sum 128 + angle - wanted lies in 96..160 exactly
											// when the two headings are at most 32 steps apart
											// (half the 64-step turn). In that case the heading
											// moves straight towards wanted; otherwise it goes the
											// other way round, through the wrap.
											if (128 + entityAngle[i] - wanted <= 160 && 128 + entityAngle[i] - wanted >= 96) {
												// At exactly 32 steps apart both ways are equally
												// long. angle[i] then decides: 255 keeps the value
												// rising and 0 keeps it falling.
												if (128 + entityAngle[i] - wanted != 160 && 128 + entityAngle[i] - wanted != 96) {
													entityAngle[i]++;
												} else if (angle[i] == 255) {
													entityAngle[i]++;
												} else {
													entityAngle[i]--;
												}
											} else {
												entityAngle[i]--;
											}
										} else if (entityAngle[i] > wanted) {
											if (128 + entityAngle[i] - wanted <= 160 && 128 + entityAngle[i] - wanted >= 96) {
												if (128 + entityAngle[i] - wanted != 160 && 128 + entityAngle[i] - wanted != 96) {
													entityAngle[i]--;
												} else if (angle[i] == 255) {
													entityAngle[i]++;
												} else {
													entityAngle[i]--;
												}
											} else {
												entityAngle[i]++;
											}
										}
										// Masking wraps 64 to 0 and -1 to 63. Example: heading 62
										// turning towards 1 goes 63, then 0.
										entityAngle[i] = entityAngle[i] & 0x3f;
										// angle[i] ends at 0 after a step that lowered the stored
										// value and at 255 otherwise, including when no step was
										// taken. The next frame's tie break reads it.
										if (entityAngle[i] < previous) {
											angle[i] = 0;
										} else {
											angle[i] = 255;
										}
										if (entityAngle[i] == 0 && previous == 63) {
											angle[i] = 0;
										}
										if (entityAngle[i] == 63 && previous == 0) {
											angle[i] = 255;
										}
									}
									entityAngle[i] = entityAngle[i] * 2;
									entitySprite[i] = 14;
									// Speed falls by 60 per frame from 400. After six frames (400
									// down to 40) the missile switches to the steered flight of
									// state 11.
									if (spriteSpeed[i] < 60) {
										state[i] = 11;
									}
									continue;
								}
							case 11:
								{
									if (entityHit[i] != 0) {
										if (allocObject((byte) 0, (byte) 4) != NO_SLOT) {
											state[freeSlot] = 2;
											entitySprite[freeSlot] = 106;
										}
										active[i] = 0;
									}
									int targetDir;
									if ((active[entityPhase[i]] & 1) != 0 && animTimer[i] == entitySerial[entityPhase[i]] && animTimer[i] != 65535) {
										targetDir = computeAngle(spriteX[current], spriteY[current], spriteX[entityPhase[i]], spriteY[entityPhase[i]]) / 2;
									} else {
										animTimer[i] = 65535;
										targetDir = 16;
									}
									int wanted = targetDir & 0x3f;
									entityAngle[i] = entityAngle[i] / 2;
									for (int step = 0; step < 2; step++) {
										int previous = entityAngle[i];
										if (entityAngle[i] < wanted) {
											if (128 + entityAngle[i] - wanted <= 160 && 128 + entityAngle[i] - wanted >= 96) {
												if (128 + entityAngle[i] - wanted != 160 && 128 + entityAngle[i] - wanted != 96) {
													entityAngle[i]++;
												} else if (angle[i] == 255) {
													entityAngle[i]++;
												} else {
													entityAngle[i]--;
												}
											} else {
												entityAngle[i]--;
											}
										} else if (entityAngle[i] > wanted) {
											if (128 + entityAngle[i] - wanted <= 160 && 128 + entityAngle[i] - wanted >= 96) {
												if (128 + entityAngle[i] - wanted != 160 && 128 + entityAngle[i] - wanted != 96) {
													entityAngle[i]--;
												} else if (angle[i] == 255) {
													entityAngle[i]++;
												} else {
													entityAngle[i]--;
												}
											} else {
												entityAngle[i]++;
											}
										}
										entityAngle[i] = entityAngle[i] & 0x3f;
										if (entityAngle[i] < previous) {
											angle[i] = 0;
										} else {
											angle[i] = 255;
										}
										if (entityAngle[i] == 0 && previous == 63) {
											angle[i] = 0;
										}
										if (entityAngle[i] == 63 && previous == 0) {
											angle[i] = 255;
										}
									}
									entityAngle[i] = entityAngle[i] * 2;
									if (angle2[i] < 12 && spriteSpeed[i] % 2 == 0) {
										angle2[i]++;
									}
									if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT) {
										spriteSpeed[freeSlot] = 2;
										angle2[freeSlot] = entityAngle[i] + 64 & 0x7f;
										entityAngle[freeSlot] = angle2[i] / 3;
										entitySprite[freeSlot] = 25;
									}
									spriteSpeed[i]++;
									spriteX[i] += sinTable[entityAngle[i]] * angle2[i];
									spriteY[i] -= sinTable[entityAngle[i] + 32 & 0x7f] * angle2[i];
									if (spriteX[i] < -8000 || spriteX[i] > 8000 || spriteY[i] < -8000 || spriteY[i] > 8000) {
										active[i] = 0;
									}
									entitySprite[i] = 14;
									if (spriteX[i] >= -7000 && spriteX[i] <= 7000 && spriteY[i] >= -7000 && spriteY[i] <= 7000) {
										continue;
									}
									entitySprite[i] = 0;
									continue;
								}
							default:
								continue;
						}
					case 3:
						bounceSprite();
						break;
					case 4:
						switch (spriteSpeed[i]) {
							case 0:
								// state counts frames here: sprites 107..110 two frames apiece,
								// blinking from 10, freed after 12.
								if (state[i] > 2) {
									entitySprite[i] = 107;
								}
								if (state[i] > 4) {
									entitySprite[i] = 108;
								}
								if (state[i] > 6) {
									entitySprite[i] = 109;
								}
								if (state[i] > 8) {
									entitySprite[i] = 110;
								}
								if (state[i] > 9) {
									if (state[i] % 2 == 1) {
										entitySprite[i] = 0;
									} else {
										entitySprite[i] = 110;
									}
								}
								if (state[i] > 11) {
									active[i] = 0;
									entitySprite[i] = 0;
								}
								state[i]++;
								continue;
							case 1:
								if (state[i] == 2) {
									active[i] = 0;
									entitySprite[i] = 0;
								}
								state[i]++;
								continue;
							case 2:
								spriteX[i] += sinTable[angle2[i]] * entityAngle[i];
								spriteY[i] -= sinTable[angle2[i] + 32 & 0x7f] * entityAngle[i];
								if (state[i] == 1) {
									entitySprite[i] = 25;
								}
								if (state[i] == 2) {
									entitySprite[i] = 26;
								}
								if (state[i] == 3) {
									entitySprite[i] = 27;
								}
								if (state[i] == 4) {
									active[i] = 0;
									entitySprite[i] = 0;
								}
								if (spriteX[i] < -7000 || spriteX[i] > 7000 || spriteY[i] < -7000 || spriteY[i] > 7000) {
									active[i] = 0;
								}
								state[i]++;
								continue;
							case 3:
								if (state[i] == 1) {
									active[i] = 0;
									entitySprite[i] = 0;
								}
								state[i]++;
								continue;
							case 4:
								if (state[i] > 2) {
									entitySprite[i] = 101;
								}
								if (state[i] > 4) {
									entitySprite[i] = 102;
								}
								if (state[i] > 6) {
									entitySprite[i] = 103;
								}
								if (state[i] > 8) {
									entitySprite[i] = 104;
								}
								if (state[i] > 10) {
									if (state[i] % 2 == 0) {
										entitySprite[i] = 0;
									} else {
										entitySprite[i] = 105;
									}
								}
								if (state[i] > 11) {
									active[i] = 0;
									entitySprite[i] = 0;
								}
								state[i]++;
								continue;
							case 5:
								spriteX[i] += sinTable[angle2[i]] * entityAngle[i];
								spriteY[i] -= sinTable[angle2[i] + 32 & 0x7f] * entityAngle[i];
								if (state[i] == 0) {
									entitySprite[i] = 40;
								}
								if (state[i] == 2) {
									entitySprite[i] = 39;
								}
								if (state[i] == 3) {
									active[i] = 0;
									entitySprite[i] = 0;
								}
								if (spriteX[i] < -7000 || spriteX[i] > 7000 || spriteY[i] < -7000 || spriteY[i] > 7000) {
									active[i] = 0;
								}
								state[i]++;
								continue;
							default:
								continue;
						}
					case 5:
						releaseTarget();
						// After the bomb sets age to 0, a killed shot shows its end sprite (17 or
						// 20) for one frame and is freed on the next.
						if (health[i] == 0) {
							if (spriteSpeed[i] == 0) {
								entitySprite[i] = 17;
							} else {
								entitySprite[i] = 20;
							}
							if (age[i] == 1) {
								active[i] = 0;
								entitySprite[i] = 0;
								break;
							}
							age[i]++;
							break;
						}
						// entityAngle above 10000 encodes a quarter-rate speed: 10014 moves sin *
						// 14 * 25 / 100. Multiplying before dividing keeps the fraction until the
						// last step.
						if (entityAngle[i] > 10000) {
							spriteX[i] += sinTable[state[i]] * (entityAngle[i] - 10000) * 25 / 100;
							spriteY[i] -= sinTable[state[i] + 32 & 0x7f] * (entityAngle[i] - 10000) * 25 / 100;
						} else {
							spriteX[i] += sinTable[state[i]] * entityAngle[i];
							spriteY[i] -= sinTable[state[i] + 32 & 0x7f] * entityAngle[i];
						}
						if (spriteSpeed[i] == 0) {
							entitySprite[i] = 15 + (age[i] & 1);
						} else {
							entitySprite[i] = 18 + (age[i] & 1);
						}
						age[i]++;
						// The player is hit only when not blinking (age 0) and within 300 on both
						// axes. entityHit records 1 + this slot.
						if (age[playerIndex] == 0 && spriteX[playerIndex] < spriteX[i] + 300 && spriteX[playerIndex] >= spriteX[i] - 300
								&& spriteY[playerIndex] < spriteY[i] + 300 && spriteY[playerIndex] >= spriteY[i] - 300) {
							active[i] = 0;
							entitySprite[i] = 0;
							entityHit[playerIndex] = (byte) (1 + i);
						}
						if (spriteX[i] >= -7000 && spriteX[i] <= 7000 && spriteY[i] >= -7000 && spriteY[i] <= 7000) {
							break;
						}
						active[i] = 0;
						break;
					case 6:
						updateHomingSprite();
						break;
					case 7:
						releaseTarget();
						if (health[i] == 0) {
							if (allocObject((byte) 0, (byte) 4) != NO_SLOT) {
								state[freeSlot] = 2;
								entitySprite[freeSlot] = 106;
							}
							active[i] = 0;
							break;
						}
						spriteX[i] += sinTable[state[i]] * entityAngle[i];
						spriteY[i] -= sinTable[(state[i] + 32) % 128] * entityAngle[i];
						collideBullets(20);
						collideTarget(20);
						if (spriteX[i] < -7000 || spriteX[i] > 7000 || spriteY[i] < -7000 || spriteY[i] > 7000) {
							active[i] = 0;
						}
						// entityPhase is clamped to 0 before the two-frame flip between sprites 15
						// and 17.
						if (entityPhase[i] < 0) {
							entityPhase[i] = 0;
						}
						entityPhase[i] = (entityPhase[i] + 1) % 2;
						entitySprite[i] = entityPhase[i] * 2 + 15;
						break;
					case 8:
						releaseTarget();
						if (health[i] == 0) {
							if (spriteSpeed[i] == 0) {
								entitySprite[i] = 17;
							} else {
								entitySprite[i] = 20;
							}
							if (age[i] == 1) {
								active[i] = 0;
								entitySprite[i] = 0;
								break;
							}
							age[i]++;
							break;
						}
						// Speed is in hundredths here: entityAngle 700 moves 7 per sine unit.
						spriteX[i] += sinTable[state[i]] * entityAngle[i] / 100;
						spriteY[i] -= sinTable[state[i] + 32 & 0x7f] * entityAngle[i] / 100;
						if (spriteSpeed[i] == 0) {
							entitySprite[i] = 15 + (age[i] & 1);
						} else {
							entitySprite[i] = 18 + (age[i] & 1);
						}
						age[i]++;
						// angle[i] is the flight phase. 0 brakes by entityPhase per frame and then
						// re-aims at the player; 1 accelerates by animTimer per frame; 2 brakes
						// and then takes heading angle2.
						switch (angle[i]) {
							case 0:
								entityAngle[i] -= entityPhase[i];
								if (entityAngle[i] <= 0) {
									state[i] = computeAngle(spriteX[i], spriteY[i], spriteX[playerIndex], spriteY[playerIndex]);
									entityAngle[i] = 0;
									angle[i]++;
								}
								break;
							case 1:
								entityAngle[i] += animTimer[i];
								break;
							case 2:
								entityAngle[i] -= entityPhase[i];
								if (entityAngle[i] <= 0) {
									state[i] = angle2[i];
									entityAngle[i] = 0;
									angle[i] = 1;
								}
								break;
							default:
								break;
						}
						if (age[playerIndex] == 0 && spriteX[playerIndex] < spriteX[i] + 300 && spriteX[playerIndex] >= spriteX[i] - 300
								&& spriteY[playerIndex] < spriteY[i] + 300 && spriteY[playerIndex] >= spriteY[i] - 300) {
							active[i] = 0;
							entitySprite[i] = 0;
							entityHit[playerIndex] = (byte) (1 + current);
						}
						if (spriteX[i] >= -7000 && spriteX[i] <= 7000 && spriteY[i] >= -7000 && spriteY[i] <= 7000) {
							break;
						}
						active[i] = 0;
						break;
					case 9:
						updateShot();
						break;
					case 10:
						updateStateSprite();
						break;
					case 13:
						// state[i] is the parallax rate as a percentage of scrollSpeed. Each case
						// wraps the tile by twice its limit so it re-enters on the far side; below
						// -7500 it jumps 15000 to 7500.
						spriteX[i] -= scrollSpeed * state[i] / 100;
						switch (spriteSpeed[i]) {
							case 0:
								if (spriteX[i] < -7500) {
									spriteX[i] += 15000;
								}
								continue;
							case 1:
								if (spriteX[i] < -7000) {
									spriteX[i] += 14000;
									// frameTable has 32 entries of 0..3, so patternIndex cycles
									// through sprites 83..86.
									entitySprite[i] = 83 + frameTable[patternIndex % 32];
									patternIndex++;
								}
								continue;
							case 2:
								if (spriteX[i] >= 12000 && scrollSpeed < 0) {
									spriteX[i] -= 24000;
								}
								if (spriteX[i] < -12000 && scrollSpeed > 0) {
									spriteX[i] += 24000;
								}
								continue;
							case 3:
								entitySprite[i] = 117 + tick % 6 / 2;
								if (spriteX[i] < -8000) {
									spriteX[i] += 16000;
								}
								continue;
							case 4:
								entitySprite[i] = 114 + tick % 6 / 2;
								if (spriteX[i] < -8000) {
									spriteX[i] += 16000;
								}
								continue;
							case 5:
								entitySprite[i] = 111 + tick % 6 / 2;
								if (spriteX[i] < -8000) {
									spriteX[i] += 16000;
								}
								continue;
							case 6:
								if (spriteX[i] < -9000 && scrollSpeed > 0) {
									spriteX[i] += 18000;
									// Java's % keeps the sign of nextInt, so nextInt() % 1200 is
									// -1199..1199 and y lands in -2399..-1. The rate lands in
									// 11..89.
									spriteY[i] = random.nextInt() % 1200 - 1200;
									state[i] = random.nextInt() % 40 + 50;
								}
								if (spriteX[i] > 9000 && scrollSpeed < 0) {
									spriteX[i] -= 18000;
									spriteY[i] = random.nextInt() % 1200 - 1200;
									state[i] = random.nextInt() % 40 + 50;
								}
								continue;
							case 7:
								if (spriteX[i] < -9000 && scrollSpeed > 0) {
									// y lands in 901..2899.
									spriteX[i] = spriteX[i] + 18000 + random.nextInt() % 1000;
									spriteY[i] = random.nextInt() % 1000 + 1900;
								}
								if (spriteX[i] > 9000 && scrollSpeed < 0) {
									spriteX[i] = spriteX[i] - 18000 + random.nextInt() % 1000;
									spriteY[i] = random.nextInt() % 1000 + 1900;
								}
								continue;
							case 8:
								if (spriteX[i] < -9000 && scrollSpeed > 0) {
									spriteX[i] = 9000 + random.nextInt() % 1000;
									// y lands in 2401..3399.
									spriteY[i] = random.nextInt() % 500 + 2900;
								}
								if (spriteX[i] > 9000 && scrollSpeed < 0) {
									spriteX[i] = -9000 + random.nextInt() % 1000;
									spriteY[i] = random.nextInt() % 500 + 2900;
								}
								continue;
							case 9:
								if (spriteX[i] < -7500 && scrollSpeed > 0) {
									spriteX[i] += 15000;
								}
								if (spriteX[i] > 7500 && scrollSpeed < 0) {
									spriteX[i] -= 15000;
								}
								continue;
							default:
								continue;
						}
					case 16:
						releaseTarget();
						if (health[i] == 0) {
							entitySprite[i] = 54;
							// A dead craft sheds sparks for 7 frames and falls faster each frame
							// by age * 80. It is freed at age 9, or once x < -7000 or y > 8000.
							if (age[i] < 7 && allocObject((byte) 0, (byte) 4) != NO_SLOT) {
								spriteX[freeSlot] = spriteX[i] + random.nextInt() % 500;
								spriteY[freeSlot] = spriteY[i] + random.nextInt() % 500;
								state[freeSlot] = age[i] & 1;
								entitySprite[freeSlot] = 106;
							}
							spriteX[i] = spriteX[i] - scrollSpeed - 50;
							spriteY[i] = spriteY[i] + age[i] * 80;
							if (age[i] == 9) {
								active[i] = 0;
								entitySprite[i] = 0;
							} else {
								age[i]++;
							}
							if (spriteX[i] >= -7000 && spriteY[i] <= 8000) {
								break;
							}
							active[i] = 0;
							break;
						}
						switch (state[i]) {
							case 0:
								spriteX[i] += sinTable[angle[i]] * 4;
								spriteY[i] -= sinTable[angle[i] + 32 & 0x7f] * 3;
								if (spriteSpeed[i] <= 5) {
									angle[i] = angle[i] + 1 & 0x7f;
									entitySprite[i] = 52;
								} else {
									angle[i] = angle[i] + 2 & 0x7f;
								}
								spriteSpeed[i]++;
								entitySprite[i] = 51;
								if (spriteSpeed[i] == 14) {
									state[i]++;
									spriteSpeed[i] = 0;
								}
								break;
							case 1:
								spriteX[i] += sinTable[angle[i]] * 3;
								spriteY[i] -= sinTable[angle[i] + 32 & 0x7f] * 2;
								angle[i] = angle[i] - 4 & 0x7f;
								if (spriteSpeed[i] == 2) {
									if (entityAngle[i] == 0) {
										fire(0);
									} else if (entityAngle[i] == 2) {
										if (allocObject((byte) 8, (byte) 6) != NO_SLOT) {
											entitySprite[freeSlot] = 35;
											spriteX[freeSlot] = spriteX[i];
											spriteY[freeSlot] = spriteY[i];
											health[freeSlot] = 3;
											entityAngle[freeSlot] = 76;
											angle2[freeSlot] = 1;
											age[freeSlot] = 0;
											entityWidth[freeSlot] = 70;
											entityHeight[freeSlot] = 70;
										}
									} else {
										int aim = fire(0);
										if (allocObjectNear((byte) 32, (byte) 5) != NO_SLOT) {
											entitySprite[freeSlot] = 15;
											spriteKind[freeSlot] = 2;
											entityAngle[freeSlot] = 10014;
											health[freeSlot] = 1;
											// The side shots go 4 steps either side of the heading
											// returned by fire.
											state[freeSlot] = aim + 4 & 0x7f;
										}
										if (allocObjectNear((byte) 32, (byte) 5) != NO_SLOT) {
											entitySprite[freeSlot] = 15;
											spriteKind[freeSlot] = 2;
											entityAngle[freeSlot] = 10014;
											health[freeSlot] = 1;
											state[freeSlot] = aim - 4 & 0x7f;
										}
									}
								}
								spriteSpeed[i]++;
								if (spriteSpeed[i] == 6) {
									state[i] = 2;
									spriteSpeed[i] = 0;
									angle[i] = 100;
								}
								entitySprite[i] = 52;
								break;
							case 2:
								{
									int pace;
									if (spriteSpeed[i] <= 3) {
										pace = 0;
									} else if (spriteSpeed[i] <= 7) {
										pace = 1;
									} else {
										pace = 2;
									}
									spriteX[i] += sinTable[angle[i]] * (pace + 3);
									spriteY[i] -= sinTable[angle[i] + 32 & 0x7f] * (pace + 2);
									if (spriteSpeed[i] <= 2) {
										angle[i] = angle[i] - 3 & 0x7f;
									} else if (spriteSpeed[i] < 5) {
										angle[i] = angle[i] - 2 & 0x7f;
									} else if (spriteSpeed[i] >= 5 && spriteSpeed[i] < 9) {
										angle[i] = angle[i] - 1 & 0x7f;
									} else if (spriteSpeed[i] > 12 && spriteSpeed[i] % 2 == 0) {
										angle[i] = angle[i] + 1 & 0x7f;
									}
									if (spriteSpeed[i] >= 7) {
										entitySprite[i] = 52;
									} else {
										entitySprite[i] = 53;
									}
									spriteSpeed[i]++;
									if (angle[i] < 80) {
										angle[i] = 80;
									}
									break;
								}
							case 8:
								spriteX[i] += sinTable[angle[i]] * (4 + spriteSpeed[i] / 8);
								spriteY[i] -= sinTable[angle[i] + 32 & 0x7f] * (4 + spriteSpeed[i] / 8);
								if (entityAngle[i] == 1 && spriteSpeed[i] < 28 && spriteSpeed[i] % 4 == 3) {
									fire(0);
								}
								if (spriteSpeed[i] % 8 == 0 && angle[i] != 64) {
									angle[i] = angle[i] - 1 & 0x7f;
								}
								spriteSpeed[i]++;
								if (angle[i] >= 104) {
									entitySprite[i] = 51;
									break;
								}
								if (angle[i] <= 88) {
									entitySprite[i] = 53;
									break;
								}
								entitySprite[i] = 52;
								break;
							default:
								break;
						}
						if (spriteX[i] < -7000 || spriteY[i] > 8000 || spriteY[i] < -8000) {
							active[i] = 0;
						}
						collideBullets(100);
						collideTarget(100);
						break;
					case 17:
						releaseTarget();
						if (health[i] == 0) {
							entitySprite[i] = 58;
							if (age[i] == 0 && allocObject((byte) 0, (byte) 4) != NO_SLOT) {
								state[freeSlot] = age[i] & 1;
								spriteSpeed[freeSlot] = 4;
								entitySprite[freeSlot] = 106;
							}
							spriteX[i] = spriteX[i] - scrollSpeed - 50;
							spriteY[i] = spriteY[i] + age[i] * 80;
							if (age[i] == 9) {
								active[i] = 0;
								entitySprite[i] = 0;
								break;
							}
							age[i]++;
							break;
						}
						switch (state[i]) {
							case 0:
								{
									// pace shrinks as spriteSpeed grows: entityAngle 10 gives 5,
									// 4, 4, 3, 3, 2, 2, 1, 1, 0, and the craft stops after ten
									// frames.
									int pace = (entityAngle[i] - spriteSpeed[i]) / 2;
									spriteX[i] += sinTable[angle[i]] * pace;
									spriteY[i] -= sinTable[angle[i] + 32 & 0x7f] * pace;
									spriteSpeed[i]++;
									if (pace == 0) {
										state[i]++;
										spriteSpeed[i] = 0;
									}
									break;
								}
							case 1:
								{
									// aim stays 96 if the centre shot cannot be allocated. The
									// outer pairs at ±1 and ±2 use speed codes 10018 and 10014.
									int aim = 96;
									if (spriteSpeed[i] == 2) {
										if (allocObjectNear((byte) 32, (byte) 5) != NO_SLOT) {
											entitySprite[freeSlot] = 18;
											spriteSpeed[freeSlot] = 1;
											spriteKind[freeSlot] = 2;
											entityAngle[freeSlot] = 10022;
											health[freeSlot] = 1;
											state[freeSlot] = computeAngle(spriteX[current], spriteY[current], spriteX[playerIndex], spriteY[playerIndex]);
											aim = state[freeSlot];
											if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT) {
												spriteSpeed[freeSlot] = 1;
												spriteKind[freeSlot] = 2;
												entitySprite[freeSlot] = 20;
											}
										}
										if (allocObjectNear((byte) 32, (byte) 5) != NO_SLOT) {
											entitySprite[freeSlot] = 15;
											spriteKind[freeSlot] = 2;
											entityAngle[freeSlot] = 10018;
											health[freeSlot] = 1;
											state[freeSlot] = aim + 1 & 0x7f;
										}
										if (allocObjectNear((byte) 32, (byte) 5) != NO_SLOT) {
											entitySprite[freeSlot] = 15;
											spriteKind[freeSlot] = 2;
											entityAngle[freeSlot] = 10018;
											health[freeSlot] = 1;
											state[freeSlot] = aim - 1 & 0x7f;
										}
										if (allocObjectNear((byte) 32, (byte) 5) != NO_SLOT) {
											entitySprite[freeSlot] = 15;
											spriteKind[freeSlot] = 2;
											entityAngle[freeSlot] = 10014;
											health[freeSlot] = 1;
											state[freeSlot] = aim + 2 & 0x7f;
										}
										if (allocObjectNear((byte) 32, (byte) 5) != NO_SLOT) {
											entitySprite[freeSlot] = 15;
											spriteKind[freeSlot] = 2;
											entityAngle[freeSlot] = 10014;
											health[freeSlot] = 1;
											state[freeSlot] = aim - 2 & 0x7f;
										}
									}
									spriteSpeed[i]++;
									if (spriteSpeed[i] == 6) {
										state[i] = 2;
										spriteSpeed[i] = 0;
										// (angle - 96) * -1 + 32 equals 128 - angle, so the mask
										// mirrors the heading: 100 becomes 28.
										angle[i] = (angle[i] - 96) * -1 + 32 & 0x7f;
									}
									break;
								}
							case 2:
								spriteX[i] += sinTable[angle[i]] * (spriteSpeed[i] / 2);
								spriteY[i] -= sinTable[angle[i] + 32 & 0x7f] * (spriteSpeed[i] / 2);
								spriteSpeed[i]++;
								break;
							default:
								break;
						}
						entitySprite[i] = 56 + (tick & 1);
						if (spriteX[i] < -7500 || spriteX[i] > 7500 || spriteY[i] > 8000 || spriteY[i] < -8000) {
							active[i] = 0;
						}
						collideBullets(150);
						collideTarget(150);
						break;
					case 18:
						releaseTarget();
						if (health[i] == 0) {
							entitySprite[i] = 63;
							if (age[i] == 0) {
								entityPhase[i] = spriteX[i] - 500;
								animTimer[i] = spriteY[i];
								if (allocObject((byte) 0, (byte) 4) != NO_SLOT) {
									state[freeSlot] = age[i] & 1;
									spriteSpeed[freeSlot] = 4;
									entitySprite[freeSlot] = 106;
								}
							}
							spriteX[i] = spriteX[i] - scrollSpeed * angle[i] / 100;
							spriteY[i] = spriteY[i] + (-5 + age[i]) * 80;
							// Puffs spawn on the first 11 frames, then every other frame. Their
							// path moves left by scrollSpeed + 100 per frame, and its vertical
							// step rises by 120 per frame from -600.
							if ((age[i] < 11 || age[i] % 2 == 0) && allocObjectNear((byte) 0, (byte) 4) != NO_SLOT) {
								spriteX[freeSlot] = entityPhase[i] = entityPhase[i] - scrollSpeed - 100;
								spriteY[freeSlot] = animTimer[i] = animTimer[i] + (-10 + age[i] * 2) * 60;
								spriteSpeed[freeSlot] = 3;
								entitySprite[freeSlot] = 64;
							}
							if (age[i] == 14) {
								active[i] = 0;
								entitySprite[i] = 0;
								break;
							}
							age[i]++;
							break;
						}
						switch (state[i]) {
							case 0:
								spriteX[i] -= scrollSpeed;
								entitySprite[i] = 61;
								if (spriteSpeed[i] <= 72) {
									// In the first 72 frames it fires at count 12 of every 24 and
									// shows sprite 62 for counts 6..13.
									if (spriteSpeed[i] % 24 >= 6 && spriteSpeed[i] % 24 < 14) {
										entitySprite[i] = 62;
									}
									if (spriteSpeed[i] % 24 == 12 && allocObjectNear((byte) 32, (byte) 5) != NO_SLOT) {
										entitySprite[freeSlot] = 18;
										spriteSpeed[freeSlot] = 1;
										spriteKind[freeSlot] = 2;
										entityAngle[freeSlot] = 10020;
										health[freeSlot] = 1;
										spriteX[freeSlot] = spriteX[current] - 1100;
										spriteY[freeSlot] = spriteY[current];
										state[freeSlot] = computeAngle(spriteX[freeSlot], spriteY[freeSlot], spriteX[playerIndex], spriteY[playerIndex]);
										// aim is pinned to 104..120: above 120 or below 64 becomes
										// 120, and 64..103 becomes 104.
										if (state[freeSlot] > 120 || state[freeSlot] < 64) {
											state[freeSlot] = 120;
										}
										if (state[freeSlot] >= 64 && state[freeSlot] < 104) {
											state[freeSlot] = 104;
										}
										if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT) {
											spriteX[freeSlot] = spriteX[current] - 1100;
											spriteY[freeSlot] = spriteY[current];
											spriteSpeed[freeSlot] = 1;
											spriteKind[freeSlot] = 2;
											entitySprite[freeSlot] = 20;
										}
									}
								}
								spriteSpeed[i]++;
								break;
							case 1:
								spriteX[i] -= scrollSpeed;
								entitySprite[i] = 61;
								spriteSpeed[i]++;
								if (spriteSpeed[i] == 12) {
									state[i]++;
									spriteSpeed[i] = 0;
								}
								break;
							case 2:
								spriteX[i] -= scrollSpeed;
								// Each hop's step starts at -1100 and grows by 100 per frame. Over
								// 23 frames the steps from -1100 to 1100 sum to 0, so the hop ends
								// at its starting height.
								spriteY[i] += -1100 + spriteSpeed[i] * 100;
								entitySprite[i] = 61;
								spriteSpeed[i]++;
								if (spriteSpeed[i] == 23) {
									state[i] = 1;
									spriteSpeed[i] = 0;
								}
								break;
							default:
								break;
						}
						if (spriteX[i] < -7500 || spriteX[i] > 7500 || spriteY[i] > 8000 || spriteY[i] < -8000) {
							active[i] = 0;
						}
						collideBullets(150);
						collideTarget(150);
						break;
					case 19:
						releaseTarget();
						if (health[i] == 0) {
							entitySprite[i] = 87;
							if (age[i] < 7 && allocObject((byte) 0, (byte) 4) != NO_SLOT) {
								spriteX[freeSlot] = spriteX[i] + random.nextInt() % 500;
								spriteY[freeSlot] = spriteY[i] + random.nextInt() % 500;
								state[freeSlot] = age[i] & 1;
								entitySprite[freeSlot] = 106;
							}
							spriteX[i] = spriteX[i] - scrollSpeed - 50;
							spriteY[i] = spriteY[i] + age[i] * 80;
							if (age[i] == 9) {
								active[i] = 0;
								entitySprite[i] = 0;
							} else {
								age[i]++;
							}
							if (spriteX[i] >= -7000 && spriteY[i] <= 8000) {
								break;
							}
							active[i] = 0;
							break;
						}
						switch (state[i]) {
							case 0:
								spriteX[i] += sinTable[spriteSpeed[i]] * angle[i] / 100;
								spriteY[i] -= sinTable[spriteSpeed[i] + 32 & 0x7f] * angle[i] / 100;
								if (tick % 8 / 2 == 0) {
									entitySprite[i] = 46;
								}
								if (tick % 8 / 2 == 1 || tick % 8 / 2 == 3) {
									entitySprite[i] = 47;
								}
								if (tick % 8 / 2 == 2) {
									entitySprite[i] = 48;
								}
								// angle is speed in hundredths. It brakes by 80 per frame until it
								// is 300 or less.
								if (angle[i] > 300) {
									angle[i] -= 80;
									break;
								}
								if (entityAngle[i] == 1) {
									state[i] = 3;
								} else {
									state[i] = 1;
								}
								entityPhase[i] = 0;
								break;
							case 1:
								spriteX[i] += sinTable[spriteSpeed[i]] * angle[i] / 100;
								spriteY[i] -= sinTable[spriteSpeed[i] + 32 & 0x7f] * angle[i] / 100;
								if (tick % 8 / 2 == 0) {
									entitySprite[i] = 46;
								}
								if (tick % 8 / 2 == 1 || tick % 8 / 2 == 3) {
									entitySprite[i] = 47;
								}
								if (tick % 8 / 2 == 2) {
									entitySprite[i] = 48;
								}
								// A shot fires on counts 3 and 9, or at random with a chance of
								// about 1 in (15 - enemyFireRate).
								if ((entityPhase[i] % 6 == 3 || random.nextInt() % (15 - enemyFireRate) == 0) && entityAngle[i] == 0
										&& allocObjectNear((byte) 32, (byte) 5) != NO_SLOT) {
									entitySprite[freeSlot] = 15;
									spriteSpeed[freeSlot] = 0;
									spriteKind[freeSlot] = 2;
									entityAngle[freeSlot] = 10020;
									health[freeSlot] = 1;
									spriteX[freeSlot] = spriteX[current] - 900;
									spriteY[freeSlot] = spriteY[current] + 950;
									state[freeSlot] = computeAngle(spriteX[freeSlot], spriteY[freeSlot], spriteX[playerIndex], spriteY[playerIndex]);
									// aim ends as 0 or in 64..127: 128 and over or below 32
									// becomes 0, and 32..63 becomes 64.
									if (state[freeSlot] >= 128 || state[freeSlot] < 32) {
										state[freeSlot] = 0;
									}
									if (state[freeSlot] >= 32 && state[freeSlot] < 64) {
										state[freeSlot] = 64;
									}
									entitySprite[i] = 50;
									if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT) {
										spriteX[freeSlot] = spriteX[current] - 900;
										spriteY[freeSlot] = spriteY[current] + 950;
										spriteSpeed[freeSlot] = 1;
										spriteKind[freeSlot] = 2;
										entitySprite[freeSlot] = 17;
									}
								}
								entityPhase[i]++;
								if (entityPhase[i] == 12) {
									state[i] = 2;
								}
								break;
							case 2:
								spriteX[i] += sinTable[spriteSpeed[i]] * angle[i] / 100;
								spriteY[i] -= sinTable[spriteSpeed[i] + 32 & 0x7f] * angle[i] / 100;
								if (tick % 8 / 2 == 0) {
									entitySprite[i] = 46;
								}
								if (tick % 8 / 2 == 1 || tick % 8 / 2 == 3) {
									entitySprite[i] = 47;
								}
								if (tick % 8 / 2 == 2) {
									entitySprite[i] = 48;
								}
								angle[i] += 60;
								break;
							case 3:
								spriteX[i] += sinTable[spriteSpeed[i]] * angle[i] / 100;
								spriteY[i] -= sinTable[spriteSpeed[i] + 32 & 0x7f] * angle[i] / 100;
								if (tick % 8 / 2 == 0) {
									animTimer[i] = 1;
								}
								if (animTimer[i] == 1) {
									if (tick % 14 / 2 == 0) {
										entitySprite[i] = 46;
									}
									if (tick % 14 / 2 == 1 || tick % 14 / 2 == 7) {
										entitySprite[i] = 50;
									}
									if (tick % 14 / 2 == 2 || tick % 14 / 2 == 6) {
										entitySprite[i] = 47;
									}
									if (tick % 14 / 2 == 3 || tick % 14 / 2 == 5) {
										entitySprite[i] = 50;
									}
									if (tick % 14 / 2 == 4) {
										entitySprite[i] = 48;
									}
									if (tick % 14 / 2 == 7) {
										animTimer[i] = 2;
									}
									if (tick % 2 == 0 && allocObjectNear((byte) 32, (byte) 5) != NO_SLOT) {
										entitySprite[freeSlot] = 15;
										spriteSpeed[freeSlot] = 0;
										spriteKind[freeSlot] = 2;
										if (entitySprite[i] == 46) {
											entityAngle[freeSlot] = 10020;
										}
										if (entitySprite[i] == 49) {
											entityAngle[freeSlot] = 10018;
										}
										if (entitySprite[i] == 47) {
											entityAngle[freeSlot] = 10016;
										}
										if (entitySprite[i] == 50) {
											entityAngle[freeSlot] = 10014;
										}
										if (entitySprite[i] == 48) {
											entityAngle[freeSlot] = 10012;
										}
										health[freeSlot] = 1;
										spriteX[freeSlot] = spriteX[current] - 900;
										spriteY[freeSlot] = spriteY[current] + 950;
										state[freeSlot] = computeAngle(spriteX[freeSlot], spriteY[freeSlot], spriteX[playerIndex], spriteY[playerIndex]);
										if (state[freeSlot] >= 128 || state[freeSlot] < 32) {
											state[freeSlot] = 0;
										}
										if (state[freeSlot] >= 32 && state[freeSlot] < 64) {
											state[freeSlot] = 64;
										}
										if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT) {
											spriteX[freeSlot] = spriteX[current] - 900;
											spriteY[freeSlot] = spriteY[current] + 950;
											spriteSpeed[freeSlot] = 1;
											spriteKind[freeSlot] = 2;
											entitySprite[freeSlot] = 17;
										}
									}
								}
								entityPhase[i]++;
								if (entityPhase[i] == 12) {
									state[i] = 2;
								}
								break;
							default:
								break;
						}
						if (spriteY[i] > 8000) {
							active[i] = 0;
						}
						collideBullets(200);
						collideTarget(200);
						break;
					case 20:
						releaseTarget();
						if (health[i] == 0) {
							entitySprite[i] = 45;
							if (age[i] == 0) {
								entityPhase[i] = spriteX[i] - 500;
								animTimer[i] = spriteY[i];
								if (allocObject((byte) 0, (byte) 4) != NO_SLOT) {
									state[freeSlot] = age[i] & 1;
									spriteSpeed[freeSlot] = 4;
									entitySprite[freeSlot] = 106;
								}
							}
							spriteX[i] = spriteX[i] - scrollSpeed * angle[i] / 100;
							spriteY[i] = spriteY[i] + (-5 + age[i]) * 80;
							if (age[i] == 14) {
								active[i] = 0;
								entitySprite[i] = 0;
								break;
							}
							age[i]++;
							break;
						}
						switch (state[i]) {
							case 0:
								spriteX[i] -= 300;
								entitySprite[i] = 41 + (2 - tick % 3);
								spriteSpeed[i]++;
								if (spriteSpeed[i] == 16) {
									if (entityAngle[i] == 0) {
										state[i] = 1;
									} else {
										state[i] = 3;
									}
									spriteSpeed[i] = 0;
								}
								break;
							case 1:
								entitySprite[i] = 41 + (2 - tick % 3);
								if (spriteSpeed[i] == 2) {
									entitySprite[i] = 44;
									if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT) {
										spriteX[freeSlot] = spriteX[current] - 500;
										spriteY[freeSlot] = spriteY[current] - 500;
										spriteSpeed[freeSlot] = 1;
										spriteKind[freeSlot] = 2;
										entitySprite[freeSlot] = 17;
									}
									int aim;
									if ((aim = computeAngle(spriteX[freeSlot], spriteY[freeSlot], spriteX[playerIndex], spriteY[playerIndex])) > 120 || aim < 64) {
										aim = 120;
									}
									if (aim >= 64 && aim < 104) {
										aim = 104;
									}
									for (int shot = 0; shot < 5; shot++) {
										if (allocObjectNear((byte) 32, (byte) 5) != NO_SLOT) {
											entitySprite[freeSlot] = 15;
											spriteSpeed[freeSlot] = 0;
											spriteKind[freeSlot] = 2;
											// The five pairs slow from code 10024 to 10016, so
											// each pair trails the one before it, 3 steps either
											// side of aim.
											entityAngle[freeSlot] = 10024 - shot * 2;
											health[freeSlot] = 1;
											spriteX[freeSlot] = spriteX[current] - 700;
											spriteY[freeSlot] = spriteY[current] - 500;
											state[freeSlot] = aim + 3 & 0x7f;
										}
										if (allocObjectNear((byte) 32, (byte) 5) != NO_SLOT) {
											entitySprite[freeSlot] = 15;
											spriteSpeed[freeSlot] = 0;
											spriteKind[freeSlot] = 2;
											entityAngle[freeSlot] = 10024 - shot * 2;
											health[freeSlot] = 1;
											spriteX[freeSlot] = spriteX[current] - 700;
											spriteY[freeSlot] = spriteY[current] - 500;
											state[freeSlot] = aim - 3 & 0x7f;
										}
									}
								}
								spriteSpeed[i]++;
								if (spriteSpeed[i] == 6) {
									state[i] = 2;
									spriteSpeed[i] = 0;
								}
								break;
							case 2:
								spriteX[i] -= 600;
								entitySprite[i] = 41 + tick % 3;
								break;
							case 3:
								entitySprite[i] = 41 + (2 - tick % 3);
								if (spriteSpeed[i] == 2) {
									entitySprite[i] = 44;
									if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT) {
										spriteX[freeSlot] = spriteX[current] - 700;
										spriteY[freeSlot] = spriteY[current] - 500;
										spriteSpeed[freeSlot] = 1;
										spriteKind[freeSlot] = 2;
										entitySprite[freeSlot] = 17;
									}
									int aim;
									if ((aim = computeAngle(spriteX[freeSlot], spriteY[freeSlot], spriteX[playerIndex], spriteY[playerIndex])) > 120 || aim < 64) {
										aim = 120;
									}
									if (aim >= 64 && aim < 104) {
										aim = 104;
									}
									for (int shot = 0; shot < 7; shot++) {
										if (allocObjectNear((byte) 32, (byte) 5) != NO_SLOT) {
											entitySprite[freeSlot] = 15;
											spriteSpeed[freeSlot] = 0;
											spriteKind[freeSlot] = 2;
											entityAngle[freeSlot] = 10024 - shot * 2;
											health[freeSlot] = 1;
											spriteX[freeSlot] = spriteX[current] - 700;
											spriteY[freeSlot] = spriteY[current] - 500;
											// Seven shots fan from aim - 6 to aim + 6 in steps of
											// 2.
											state[freeSlot] = aim - 6 + shot * 2 & 0x7f;
										}
									}
								}
								spriteSpeed[i]++;
								if (spriteSpeed[i] == 6) {
									state[i] = 2;
									spriteSpeed[i] = 0;
								}
								break;
							default:
								break;
						}
						if (spriteX[i] < -7500 || spriteX[i] > 7500 || spriteY[i] > 8000 || spriteY[i] < -8000) {
							active[i] = 0;
						}
						collideBullets(250);
						collideTarget(250);
						break;
					case 21:
						releaseTarget();
						if (health[i] == 0) {
							if (age[i] == 0 && entityAngle[i] == 3) {
								if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT) {
									spriteSpeed[freeSlot] = 1;
									spriteKind[freeSlot] = 2;
									entitySprite[freeSlot] = 17;
								}
								// Sixteen shots 8 steps apart cover the whole 128-step turn, with
								// speeds repeating 12, 9, 12, 15.
								for (int shot = 0; shot < 16; shot++) {
									if (allocObjectNear((byte) 32, (byte) 5) != NO_SLOT) {
										entitySprite[freeSlot] = 15;
										spriteSpeed[freeSlot] = 0;
										spriteKind[freeSlot] = 2;
										if (shot % 4 == 0 || shot % 4 == 2) {
											entityAngle[freeSlot] = 10012;
										}
										if (shot % 4 == 1) {
											entityAngle[freeSlot] = 10009;
										}
										if (shot % 4 == 3) {
											entityAngle[freeSlot] = 10015;
										}
										health[freeSlot] = 1;
										spriteX[freeSlot] = spriteX[current];
										spriteY[freeSlot] = spriteY[current];
										state[freeSlot] = shot * 8 & 0x7f;
									}
								}
							}
							entitySprite[i] = 68;
							if (age[i] < 7 && allocObject((byte) 0, (byte) 4) != NO_SLOT) {
								spriteX[freeSlot] = spriteX[i] + random.nextInt() % 500;
								spriteY[freeSlot] = spriteY[i] + random.nextInt() % 500;
								state[freeSlot] = age[i] & 1;
								entitySprite[freeSlot] = 106;
							}
							spriteX[i] = spriteX[i] - scrollSpeed - 50;
							spriteY[i] = spriteY[i] + age[i] * 80;
							if (age[i] == 9) {
								active[i] = 0;
								entitySprite[i] = 0;
							} else {
								age[i]++;
							}
							if (spriteX[i] >= -7000 && spriteY[i] <= 8000) {
								break;
							}
							active[i] = 0;
							break;
						}
						switch (state[i]) {
							case 0:
								spriteX[i] -= 200;
								spriteY[i] -= sinTable[spriteSpeed[i] * 8 & 0x7f];
								spriteSpeed[i]++;
								if (entityAngle[i] == 3) {
									int dx;
									// Distances are in units of 300, so radius 15 is about 4500.
									// The craft must also be right of -3000.
									int dxSquared = (dx = spriteX[i] / 300 - spriteX[playerIndex] / 300) * dx;
									int dy;
									int distance;
									if ((distance = isqrt((dy = spriteY[i] / 300 - spriteY[playerIndex] / 300) * dy + dxSquared)) < 15 && spriteX[i] > -3000) {
										health[i] = 0;
										age[i] = 0;
									}
								}
								if (spriteSpeed[i] == 25 && entityAngle[i] == 0) {
									if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT) {
										spriteSpeed[freeSlot] = 1;
										spriteKind[freeSlot] = 2;
										entitySprite[freeSlot] = 17;
									}
									int aim = computeAngle(spriteX[current], spriteY[current], spriteX[playerIndex], spriteY[playerIndex]);
									for (int shot = 0; shot < 16; shot++) {
										if (allocObjectNear((byte) 32, (byte) 5) != NO_SLOT) {
											entitySprite[freeSlot] = 15;
											spriteSpeed[freeSlot] = 0;
											spriteKind[freeSlot] = 2;
											entityAngle[freeSlot] = 10012;
											health[freeSlot] = 1;
											state[freeSlot] = aim + shot * 8 & 0x7f;
										}
									}
								}
								if ((entityAngle[i] == 1 || entityAngle[i] == 2) && spriteSpeed[i] % 2 == 0) {
									if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT) {
										spriteSpeed[freeSlot] = 1;
										spriteKind[freeSlot] = 2;
										entitySprite[freeSlot] = 17;
									}
									int spin;
									// Mode 1 turns the stream forward by 3 steps per shot frame;
									// mode 2 turns it backwards.
									if (entityAngle[i] == 1) {
										spin = spriteSpeed[i] * 3;
									} else {
										spin = (127 - (spriteSpeed[i] & 0x7f)) * 3;
									}
									if (allocObjectNear((byte) 32, (byte) 5) != NO_SLOT) {
										entitySprite[freeSlot] = 15;
										spriteSpeed[freeSlot] = 0;
										spriteKind[freeSlot] = 2;
										entityAngle[freeSlot] = 10012;
										health[freeSlot] = 1;
										state[freeSlot] = spin + 32 & 0x7f;
									}
								}
								if (spriteSpeed[i] % 3 == 0) {
									entitySprite[i] = 66;
								}
								if (spriteSpeed[i] % 3 == 1 || spriteSpeed[i] % 3 == 3) {
									entitySprite[i] = 67;
								}
								if (spriteSpeed[i] % 3 == 2) {
									entitySprite[i] = 68;
								}
								break;
							default:
								break;
						}
						if (spriteX[i] < -7000 || spriteY[i] > 8000 || spriteY[i] < -8000) {
							active[i] = 0;
						}
						collideBullets(300);
						collideTarget(300);
						break;
					case 22:
						releaseTarget();
						if (health[i] == 0) {
							entitySprite[i] = 76;
							if (age[i] == 0 && allocObject((byte) 0, (byte) 4) != NO_SLOT) {
								state[freeSlot] = age[i] & 1;
								spriteSpeed[freeSlot] = 4;
								entitySprite[freeSlot] = 106;
							}
							active[i] = 0;
							break;
						}
						// Trail positions are packed as ((x + 32768) << 16) + (y + 32768).
						if (spriteSpeed[i] == 0) {
							// On the first frame all five samples are seeded with the current
							// position, so the trail starts collapsed on the mover.
							state[i] = (spriteX[i] + 32768 << 16) + (spriteY[i] + 32768);
							angle[i] = state[i];
							entityPhase[i] = state[i];
							animTimer[i] = state[i];
							age[i] = state[i];
						} else {
							// Each frame the five samples shift one place: state is newest, then
							// angle, entityPhase and animTimer, with age oldest. The puffs below
							// therefore trail the mover by zero, two and four frames.
							age[i] = animTimer[i];
							animTimer[i] = entityPhase[i];
							entityPhase[i] = angle[i];
							angle[i] = state[i];
							state[i] = (spriteX[i] + 32768 << 16) + (spriteY[i] + 32768);
						}
						if (allocObjectFromEnd((byte) 0, (byte) 4) != NO_SLOT) {
							// Unpacking reverses the bias: x = 1000, y = -500 packs to (33768 <<
							// 16) + 32268 and reads back as 1000 and -500. It is exact only while
							// both coordinates stay within -32768..32767; a biased y of 65536 or
							// more carries into the x half.
							spriteX[freeSlot] = (state[i] >> 16 & 0xffff) - 32768;
							spriteY[freeSlot] = (state[i] & 0xffff) - 32768;
							spriteSpeed[freeSlot] = 3;
							entitySprite[freeSlot] = 78;
						}
						if (allocObjectFromEnd((byte) 0, (byte) 4) != NO_SLOT) {
							spriteX[freeSlot] = (entityPhase[i] >> 16 & 0xffff) - 32768;
							spriteY[freeSlot] = (entityPhase[i] & 0xffff) - 32768;
							spriteSpeed[freeSlot] = 3;
							entitySprite[freeSlot] = 78;
						}
						if (allocObjectFromEnd((byte) 0, (byte) 4) != NO_SLOT) {
							spriteX[freeSlot] = (age[i] >> 16 & 0xffff) - 32768;
							spriteY[freeSlot] = (age[i] & 0xffff) - 32768;
							spriteSpeed[freeSlot] = 3;
							entitySprite[freeSlot] = 79;
						}
						spriteX[i] -= 200;
						if (spriteSpeed[i] * 4 / 128 % 3 == 0) {
							spriteY[i] -= sinTable[32 + spriteSpeed[i] * 4 & 0x7f] * 2;
						}
						if (spriteSpeed[i] * 4 / 128 % 3 == 1) {
							spriteY[i] -= sinTable[32 + spriteSpeed[i] * 4 & 0x7f] * 1;
						}
						if (spriteSpeed[i] * 4 / 128 % 3 == 2) {
							spriteY[i] -= sinTable[32 + spriteSpeed[i] * 8 & 0x7f] * 2;
						}
						// The chance of a shot is about 1 in (30 - enemyFireRate) per frame.
						if (random.nextInt() % (30 - enemyFireRate) == 0 && entityAngle[i] == 0 && spriteX[i] > -3000) {
							if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT) {
								spriteSpeed[freeSlot] = 1;
								spriteKind[freeSlot] = 2;
								entitySprite[freeSlot] = 17;
							}
							int aim = computeAngle(spriteX[current], spriteY[current], spriteX[playerIndex], spriteY[playerIndex]);
							if (allocObjectNear((byte) 8, (byte) 7) != NO_SLOT) {
								entitySprite[freeSlot] = 15;
								entityAngle[freeSlot] = 3;
								entityPhase[freeSlot] = 0;
								spriteKind[freeSlot] = 2;
								health[freeSlot] = 1;
								spriteX[freeSlot] = spriteX[current];
								spriteY[freeSlot] = spriteY[current];
								state[freeSlot] = aim & 0x7f;
							}
						}
						// At count 24, mode 1 fires a full ring of 16.
						if (spriteSpeed[i] == 24 && entityAngle[i] == 1) {
							if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT) {
								spriteSpeed[freeSlot] = 1;
								spriteKind[freeSlot] = 2;
								entitySprite[freeSlot] = 17;
							}
							int aim = computeAngle(spriteX[current], spriteY[current], spriteX[playerIndex], spriteY[playerIndex]);
							for (int shot = 0; shot < 16; shot++) {
								if (allocObjectNear((byte) 8, (byte) 7) != NO_SLOT) {
									entitySprite[freeSlot] = 15;
									spriteSpeed[freeSlot] = 0;
									entityAngle[freeSlot] = 2;
									entityPhase[freeSlot] = 0;
									spriteKind[freeSlot] = 2;
									health[freeSlot] = 1;
									spriteX[freeSlot] = spriteX[current];
									spriteY[freeSlot] = spriteY[current];
									state[freeSlot] = aim + shot * 8 & 0x7f;
								}
							}
						}
						spriteSpeed[i]++;
						entitySprite[i] = 76 + spriteSpeed[i] % 2;
						if (spriteX[i] < -7000 || spriteY[i] > 8000 || spriteY[i] < -8000) {
							active[i] = 0;
						}
						collideBullets(200);
						collideTarget(200);
						break;
					case 23:
						updateSprite();
						break;
					case 24:
						updateEntity();
						break;
					case 25:
						updateSprite2();
						break;
					case 26:
						// A part dies when its owner slot is inactive, dead or reused (its
						// entitySerial no longer equals the stamp in age[i]), or when its parent
						// part's slot is gone. entityAngle 255 marks a part hung directly on the
						// owner.
						if (active[animTimer[i]] == 0 || health[animTimer[i]] == 0 || entitySerial[animTimer[i]] != age[i]) {
							health[i] = 0;
						}
						if (entityAngle[i] != 255 && (active[partSlots[entityAngle[i]]] == 0 || health[partSlots[entityAngle[i]]] == 0)) {
							health[i] = 0;
						}
						if (health[i] == 0) {
							if (allocObject((byte) 0, (byte) 4) != NO_SLOT) {
								spriteX[freeSlot] = spriteX[i] + random.nextInt() % 500;
								spriteY[freeSlot] = spriteY[i] + random.nextInt() % 500;
								state[freeSlot] = age[i] & 1;
								spriteSpeed[freeSlot] = 4;
								spriteKind[freeSlot] = 0;
								entitySprite[freeSlot] = 106;
							}
							// A dead part keeps its last pose while angle2 counts 1..15, is hidden
							// for 16..19 and frees its slot at 20.
							angle2[i]++;
							if (angle2[i] <= 15) {
								switch (entityPhase[i]) {
									case 0:
										entitySprite[i] = 135;
										break;
									case 1:
									case 2:
									case 3:
									case 4:
										// Eight frames cover the turn, 16 steps each: angle 40
										// gives 137 + 2 = 139.
										entitySprite[i] = 137 + (angles[entityPhase[i]] & 0x7f) / 16;
										break;
									case 5:
										entitySprite[i] = 145;
										break;
									case 6:
									case 7:
									case 9:
									case 10:
									case 12:
									case 14:
									case 16:
									case 18:
										// The eight heading frames repeat every half turn. Heading
										// 100 gives 100 / 8 = 12, and 12 & 7 = 4, so the sprite is
										// 153.
										entitySprite[i] = 149 + ((headings[entityPhase[i]] & 0x7f) / 8 & 7);
										break;
									case 8:
									case 11:
									case 13:
									case 17:
										entitySprite[i] = 147;
										break;
									case 15:
									case 19:
										entitySprite[i] = 148;
										break;
									default:
										break;
								}
							} else {
								entitySprite[i] = 0;
							}
							if (angle2[i] == 20) {
								active[i] = 0;
							}
							break;
						}
						if (entityAngle[i] == 255) {
							// A root part sits at the owner position plus its fixed offset, then
							// steps partFrame along its own angle. Its heading is its angle
							// unchanged.
							spriteX[i] = spriteX[animTimer[i]] + partOffsetX[entityPhase[i]];
							spriteY[i] = spriteY[animTimer[i]] + partOffsetY[entityPhase[i]];
							spriteX[i] += sinTable[angles[entityPhase[i]]] * partFrame[entityPhase[i]];
							spriteY[i] -= sinTable[angles[entityPhase[i]] + 32 & 0x7f] * partFrame[entityPhase[i]];
							headings[entityPhase[i]] = angles[entityPhase[i]];
						} else {
							// A chained part starts at its parent's slot, steps along the parent's
							// heading by the parent's length, then adds its own angle to that
							// heading and steps by its own length. A child updated before its
							// parent in the slot loop uses the parent's position and heading from
							// the previous frame.
							spriteX[i] = spriteX[partSlots[entityAngle[i]]];
							spriteY[i] = spriteY[partSlots[entityAngle[i]]];
							spriteX[i] += sinTable[headings[entityAngle[i]]] * partFrame[entityAngle[i]];
							spriteY[i] -= sinTable[headings[entityAngle[i]] + 32 & 0x7f] * partFrame[entityAngle[i]];
							// Headings stay in 0..127, so negative pose angles such as -26 wrap
							// through the mask.
							headings[entityPhase[i]] = headings[entityAngle[i]] + angles[entityPhase[i]] & 0x7f;
							spriteX[i] += sinTable[headings[entityPhase[i]]] * partFrame[entityPhase[i]];
							spriteY[i] -= sinTable[headings[entityPhase[i]] + 32 & 0x7f] * partFrame[entityPhase[i]];
						}
						switch (entityPhase[i]) {
							case 0:
								if (modes[entityPhase[i]] == 1 && random.nextInt() % (12 - enemyFireRate) == 0) {
									if (allocObjectNear((byte) 32, (byte) 5) != NO_SLOT) {
										entitySprite[freeSlot] = 15;
										spriteSpeed[freeSlot] = 0;
										spriteKind[freeSlot] = 2;
										entityAngle[freeSlot] = 10014;
										health[freeSlot] = 1;
										spriteX[freeSlot] = spriteX[current] - 1400;
										spriteY[freeSlot] = spriteY[current] + 1200;
										state[freeSlot] = computeAngle(spriteX[freeSlot], spriteY[freeSlot], spriteX[playerIndex], spriteY[playerIndex]);
									}
									if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT) {
										spriteX[freeSlot] = spriteX[current] - 1400;
										spriteY[freeSlot] = spriteY[current] + 1200;
										spriteSpeed[freeSlot] = 1;
										spriteKind[freeSlot] = 2;
										entitySprite[freeSlot] = 17;
									}
								}
								break;
							case 1:
							case 2:
							case 3:
							case 4:
								if ((modes[entityPhase[i]] == 1 || modes[entityPhase[i]] == 3) && allocObjectNear((byte) 32, (byte) 5) != NO_SLOT) {
									entitySprite[freeSlot] = 15;
									spriteSpeed[freeSlot] = 0;
									spriteKind[freeSlot] = 2;
									entityAngle[freeSlot] = 10014;
									health[freeSlot] = 1;
									spriteX[freeSlot] = spriteX[current] + sinTable[angles[entityPhase[i]]] * partFrame[entityPhase[i]];
									spriteY[freeSlot] = spriteY[current] - sinTable[angles[entityPhase[i]] + 32 & 0x7f] * partFrame[entityPhase[i]];
									if (modes[entityPhase[i]] == 1) {
										state[freeSlot] = computeAngle(spriteX[freeSlot], spriteY[freeSlot], spriteX[playerIndex], spriteY[playerIndex]);
									} else {
										state[freeSlot] = angles[entityPhase[i]];
									}
								}
								if (modes[entityPhase[i]] == 2 && allocObjectNear((byte) 32, (byte) 7) != NO_SLOT) {
									entitySprite[freeSlot] = 15;
									spriteSpeed[freeSlot] = 0;
									spriteKind[freeSlot] = 2;
									entityAngle[freeSlot] = 3;
									health[freeSlot] = 1;
									spriteX[freeSlot] = spriteX[current] + sinTable[angles[entityPhase[i]]] * partFrame[entityPhase[i]];
									spriteY[freeSlot] = spriteY[current] - sinTable[angles[entityPhase[i]] + 32 & 0x7f] * partFrame[entityPhase[i]];
									state[freeSlot] = angles[entityPhase[i]];
								}
								if (modes[entityPhase[i]] >= 1 && modes[entityPhase[i]] <= 3 && allocObjectNear((byte) 0, (byte) 4) != NO_SLOT) {
									spriteX[freeSlot] = spriteX[current] + sinTable[angles[entityPhase[i]]] * partFrame[entityPhase[i]];
									spriteY[freeSlot] = spriteY[current] - sinTable[angles[entityPhase[i]] + 32 & 0x7f] * partFrame[entityPhase[i]];
									spriteSpeed[freeSlot] = 1;
									spriteKind[freeSlot] = 2;
									entitySprite[freeSlot] = 17;
								}
								entitySprite[i] = 137 + (angles[entityPhase[i]] & 0x7f) / 16;
								break;
							case 5:
								{
									int aim = 0;
									if (modes[entityPhase[i]] == 3) {
										if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT) {
											spriteX[freeSlot] = spriteX[current] + 1600;
											spriteY[freeSlot] = spriteY[current] - 1600;
											spriteSpeed[freeSlot] = 1;
											spriteKind[freeSlot] = 2;
											entitySprite[freeSlot] = 17;
										}
										if (allocObjectNear((byte) 32, (byte) 8) != NO_SLOT) {
											entitySprite[freeSlot] = 15;
											spriteSpeed[freeSlot] = 0;
											spriteKind[freeSlot] = 2;
											angle[freeSlot] = 2;
											angle2[freeSlot] = 80 + random.nextInt() % 32 & 0x7f;
											entityAngle[freeSlot] = 700;
											entityPhase[freeSlot] = 90;
											animTimer[freeSlot] = 25;
											health[freeSlot] = 1;
											spriteX[freeSlot] = spriteX[current] + 1600;
											spriteY[freeSlot] = spriteY[current] - 1600;
											state[freeSlot] = 80 + random.nextInt() % 8 & 0x7f;
										}
									}
									if (modes[entityPhase[i]] == 1 || modes[entityPhase[i]] == 2) {
										if (allocObjectNear((byte) 32, (byte) 5) != NO_SLOT) {
											if (modes[entityPhase[i]] == 1) {
												entitySprite[freeSlot] = 18;
												spriteSpeed[freeSlot] = 1;
											} else {
												entitySprite[freeSlot] = 15;
												spriteSpeed[freeSlot] = 0;
											}
											spriteKind[freeSlot] = 2;
											entityAngle[freeSlot] = 10014;
											health[freeSlot] = 1;
											spriteX[freeSlot] = spriteX[current] - 1200;
											spriteY[freeSlot] = spriteY[current] + 1200;
											state[freeSlot] = aim = computeAngle(spriteX[freeSlot], spriteY[freeSlot], spriteX[playerIndex], spriteY[playerIndex]);
										}
										if (modes[entityPhase[i]] == 1) {
											if (allocObjectNear((byte) 32, (byte) 5) != NO_SLOT) {
												entitySprite[freeSlot] = 15;
												spriteSpeed[freeSlot] = 0;
												spriteKind[freeSlot] = 2;
												entityAngle[freeSlot] = 10014;
												health[freeSlot] = 1;
												spriteX[freeSlot] = spriteX[current] - 1200;
												spriteY[freeSlot] = spriteY[current] + 1200;
												state[freeSlot] = aim + 3 & 0x7f;
											}
											if (allocObjectNear((byte) 32, (byte) 5) != NO_SLOT) {
												entitySprite[freeSlot] = 15;
												spriteSpeed[freeSlot] = 0;
												spriteKind[freeSlot] = 2;
												entityAngle[freeSlot] = 10014;
												health[freeSlot] = 1;
												spriteX[freeSlot] = spriteX[current] - 1200;
												spriteY[freeSlot] = spriteY[current] + 1200;
												state[freeSlot] = aim - 3 & 0x7f;
											}
										}
										if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT) {
											spriteX[freeSlot] = spriteX[current] - 1200;
											spriteY[freeSlot] = spriteY[current] + 1200;
											spriteSpeed[freeSlot] = 1;
											spriteKind[freeSlot] = 2;
											entitySprite[freeSlot] = 17;
										}
									}
									entitySprite[i] = 145;
									break;
								}
							case 6:
							case 7:
							case 9:
							case 10:
							case 12:
							case 14:
							case 16:
							case 18:
								entitySprite[i] = 149 + ((headings[entityPhase[i]] & 0x7f) / 8 & 7);
								if (entityPhase[i] == 12 && modes[entityPhase[i]] == 1) {
									if (allocObjectNear((byte) 0, (byte) 4) != NO_SLOT) {
										// counters % 16 / 2 steps 0..7, moving the spawn point 100
										// and 30 per step, at most 700 and 210.
										spriteX[freeSlot] = spriteX[i] - 600 + counters[entityPhase[i]] % 16 / 2 * 100;
										spriteY[freeSlot] = spriteY[i] - 450 + counters[entityPhase[i]] % 16 / 2 * 30;
										spriteSpeed[freeSlot] = 1;
										spriteKind[freeSlot] = 2;
										entitySprite[freeSlot] = 20;
									}
									if (allocObject((byte) 8, (byte) 10) != NO_SLOT) {
										spriteKind[freeSlot] = 2;
										spriteX[freeSlot] = spriteX[i] - 600 + counters[entityPhase[i]] % 16 / 2 * 100;
										spriteY[freeSlot] = spriteY[i] - 450 + counters[entityPhase[i]] % 16 / 2 * 30;
										health[freeSlot] = 3;
										// This always lands in 112..119, so the sprite is 120 +
										// (14 & 7) = 126.
										entityAngle[freeSlot] = -16 + counters[entityPhase[i]] % 8 & 0x7f;
										entitySprite[freeSlot] = 120 + (entityAngle[freeSlot] / 8 & 7);
										angle2[freeSlot] = 100;
										age[freeSlot] = 0;
									}
								}
								break;
							case 8:
							case 11:
							case 13:
							case 17:
								entitySprite[i] = 147;
								if (entityPhase[i] == 13 && modes[entityPhase[i]] == 1) {
									if (counters[entityPhase[i]] < 6) {
										partOffsetX[entityPhase[i]] = computeAngle(spriteX[i], spriteY[i], spriteX[playerIndex], spriteY[playerIndex]);
									}
									int aim;
									// aim ends in 72..120: above 120 or below 64 becomes 120, and
									// 64..71 becomes 72. It is recomputed only while counters is
									// below 6 and reused afterwards.
									if ((aim = partOffsetX[entityPhase[i]]) > 120 || aim < 64) {
										aim = 120;
									}
									if (aim >= 64 && aim < 72) {
										aim = 72;
									}
									// The counter bands shape the stream. Counts 0..5 are aimed
									// with a rising angle; 6..9 use speeds 0, 3, 6, 9; 10..27 hold
									// 12; 28..31 slow through 12, 8, 4, 0.
									if (counters[entityPhase[i]] < 6 && allocObjectNear((byte) 8, (byte) 9) != NO_SLOT) {
										entitySprite[freeSlot] = 15;
										spriteSpeed[freeSlot] = 0;
										angle[freeSlot] = counters[entityPhase[i]] * 2;
										entityAngle[freeSlot] = 26;
										entityPhase[freeSlot] = 5;
										animTimer[freeSlot] = 1;
										health[freeSlot] = 15;
										spriteX[freeSlot] = spriteX[current];
										spriteY[freeSlot] = spriteY[current];
										state[freeSlot] = aim;
									}
									if (counters[entityPhase[i]] >= 6 && counters[entityPhase[i]] < 10 && allocObjectNear((byte) 8, (byte) 9) != NO_SLOT) {
										entitySprite[freeSlot] = 15;
										spriteSpeed[freeSlot] = (counters[entityPhase[i]] - 6) * 3;
										angle[freeSlot] = 12 + (counters[entityPhase[i]] - 6) * 2;
										entityAngle[freeSlot] = 26;
										entityPhase[freeSlot] = 0;
										animTimer[freeSlot] = 0;
										health[freeSlot] = 15;
										spriteX[freeSlot] = spriteX[current];
										spriteY[freeSlot] = spriteY[current];
										state[freeSlot] = aim;
									}
									if (counters[entityPhase[i]] >= 10 && counters[entityPhase[i]] < 28 && allocObjectNear((byte) 8, (byte) 9) != NO_SLOT) {
										entitySprite[freeSlot] = 15;
										spriteSpeed[freeSlot] = 12;
										angle[freeSlot] = 20;
										entityAngle[freeSlot] = 26;
										entityPhase[freeSlot] = 0;
										animTimer[freeSlot] = 0;
										health[freeSlot] = 15;
										spriteX[freeSlot] = spriteX[current];
										spriteY[freeSlot] = spriteY[current];
										state[freeSlot] = aim;
									}
									if (counters[entityPhase[i]] >= 28 && counters[entityPhase[i]] < 32 && allocObjectNear((byte) 8, (byte) 9) != NO_SLOT) {
										entitySprite[freeSlot] = 15;
										spriteSpeed[freeSlot] = 12 - (counters[entityPhase[i]] - 28) * 4;
										angle[freeSlot] = 20 - (counters[entityPhase[i]] - 28) * 5;
										entityAngle[freeSlot] = 26;
										entityPhase[freeSlot] = 0;
										animTimer[freeSlot] = 1;
										health[freeSlot] = 15;
										spriteX[freeSlot] = spriteX[current];
										spriteY[freeSlot] = spriteY[current];
										state[freeSlot] = aim;
									}
									if (counters[entityPhase[i]] < 28 && allocObjectNear((byte) 0, (byte) 4) != NO_SLOT) {
										spriteX[freeSlot] = spriteX[current];
										spriteY[freeSlot] = spriteY[current];
										spriteSpeed[freeSlot] = 1;
										spriteKind[freeSlot] = 2;
										entitySprite[freeSlot] = 20;
									}
								}
								// Only parts 8 and 11 in mode 1 go on to the five-shot fan below.
								if (entityPhase[i] != 8 && entityPhase[i] != 11 || modes[entityPhase[i]] != 1) {
									break;
								}
								for (int shot = 0; shot < 5; shot++) {
									if (allocObjectNear((byte) 32, (byte) 7) != NO_SLOT) {
										entitySprite[freeSlot] = 15;
										spriteSpeed[freeSlot] = 0;
										spriteKind[freeSlot] = 2;
										entityAngle[freeSlot] = 5;
										health[freeSlot] = 1;
										spriteX[freeSlot] = spriteX[current];
										spriteY[freeSlot] = spriteY[current];
										// The fan spreads -10, -5, 0, 5 and 10 steps around the
										// part's heading.
										state[freeSlot] = headings[entityPhase[i]] + (-2 + shot) * 5 & 0x7f;
									}
								}
								break;
							case 15:
							case 19:
								entitySprite[i] = 148;
								break;
							default:
								break;
						}
						// Damage taken by a part is passed on to its owner, which keeps at least 1.
						health[i] = 300;
						collideBullets(1000);
						collideTarget(1000);
						if (health[i] != 300) {
							// Example: if this frame's collisions lowered the part to 260, the
							// owner loses 40. health[i] is set back to 300 before the collisions
							// each frame, so only that frame's damage is passed on.
							health[animTimer[i]] -= 300 - health[i];
							if (health[animTimer[i]] < 1) {
								health[animTimer[i]] = 1;
							}
						}
						break;
					case 27:
						releaseTarget();
						if (health[i] == 0) {
							// scrollSpeed climbs back by 50 per frame towards 200 while the boss
							// breaks up. The sound stops once, on age 0.
							if (scrollSpeed < 200) {
								scrollSpeed += 50;
							}
							if (age[i] == 0) {
								stopSound();
								musicOn = 0;
								respawnFlag = 0;
							}
							entitySprite[i] = 146;
							if (age[i] < 28 && allocObject((byte) 0, (byte) 4) != NO_SLOT) {
								spriteX[freeSlot] = spriteX[i] + random.nextInt() % 1000;
								spriteY[freeSlot] = spriteY[i] + random.nextInt() % 1000;
								state[freeSlot] = age[i] & 1;
								spriteSpeed[freeSlot] = 4;
								entitySprite[freeSlot] = 106;
							}
							// spawnerHold goes back to 0 here, which lets the controller slot
							// resume calling stepSpawner every seventh frame.
							if (age[i] == 32) {
								spawnerHold = 0;
								active[i] = 0;
								entitySprite[i] = 0;
								// return ends the whole update pass, so slots after this one are
								// not updated on these frames.
								return;
							}
							age[i]++;
							return;
						}
						spriteKind[i] = 1;
						pattern: switch (state[i]) {
							case 0:
								// Every part stores the boss slot in animTimer and the boss's
								// entitySerial in age. That pair is how each part later checks that
								// the boss is still the same object.
								if (allocObjectNear((byte) 8, (byte) 26) != NO_SLOT) {
									health[freeSlot] = 300;
									angle[freeSlot] = 145;
									angle2[freeSlot] = 0;
									entityAngle[freeSlot] = 255;
									entityPhase[freeSlot] = 5;
									animTimer[freeSlot] = current;
									age[freeSlot] = entitySerial[current];
									entitySprite[freeSlot] = 145;
									entityWidth[freeSlot] = 70;
									entityHeight[freeSlot] = 70;
								}
								// partSlots maps a part number to its slot. Each chained part
								// names its parent part number in entityAngle, giving the chains
								// 12-13-14-15, 16-17-18-19, 6-7-8 and 9-10-11. Parts 5, 6, 9, 12
								// and 16 hang on the boss itself.
								partSlots[5] = freeSlot;
								angles[5] = 0;
								partFrame[5] = 20;
								partOffsetX[5] = 0;
								partOffsetY[5] = -850;
								modes[5] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != NO_SLOT) {
									health[freeSlot] = 300;
									angle[freeSlot] = 149;
									entityAngle[freeSlot] = 255;
									entityPhase[freeSlot] = 12;
									animTimer[freeSlot] = current;
									age[freeSlot] = entitySerial[current];
									entitySprite[freeSlot] = 149;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								partSlots[12] = freeSlot;
								angles[12] = 64;
								partFrame[12] = 9;
								partOffsetX[12] = 600;
								partOffsetY[12] = 1200;
								modes[12] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != NO_SLOT) {
									health[freeSlot] = 300;
									angle[freeSlot] = 147;
									entityAngle[freeSlot] = 12;
									entityPhase[freeSlot] = 13;
									animTimer[freeSlot] = current;
									age[freeSlot] = entitySerial[current];
									entitySprite[freeSlot] = 147;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								partSlots[13] = freeSlot;
								angles[13] = 0;
								partFrame[13] = 5;
								modes[13] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != NO_SLOT) {
									health[freeSlot] = 300;
									angle[freeSlot] = 149;
									entityAngle[freeSlot] = 13;
									entityPhase[freeSlot] = 14;
									animTimer[freeSlot] = current;
									age[freeSlot] = entitySerial[current];
									entitySprite[freeSlot] = 149;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								partSlots[14] = freeSlot;
								angles[14] = 0;
								partFrame[14] = 10;
								modes[14] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != NO_SLOT) {
									health[freeSlot] = 300;
									angle[freeSlot] = 148;
									entityAngle[freeSlot] = 14;
									entityPhase[freeSlot] = 15;
									animTimer[freeSlot] = current;
									age[freeSlot] = entitySerial[current];
									spriteKind[freeSlot] = 2;
									entitySprite[freeSlot] = 148;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								partSlots[15] = freeSlot;
								angles[15] = 16;
								partFrame[15] = 6;
								modes[15] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != NO_SLOT) {
									health[freeSlot] = 300;
									angle[freeSlot] = 149;
									entityAngle[freeSlot] = 255;
									entityPhase[freeSlot] = 16;
									animTimer[freeSlot] = current;
									age[freeSlot] = entitySerial[current];
									spriteKind[freeSlot] = 1;
									entitySprite[freeSlot] = 149;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								partSlots[16] = freeSlot;
								angles[16] = 64;
								partFrame[16] = 9;
								partOffsetX[16] = -600;
								partOffsetY[16] = 1200;
								modes[16] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != NO_SLOT) {
									health[freeSlot] = 300;
									angle[freeSlot] = 147;
									entityAngle[freeSlot] = 16;
									entityPhase[freeSlot] = 17;
									animTimer[freeSlot] = current;
									age[freeSlot] = entitySerial[current];
									spriteKind[freeSlot] = 1;
									entitySprite[freeSlot] = 147;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								partSlots[17] = freeSlot;
								angles[17] = 0;
								partFrame[17] = 5;
								modes[17] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != NO_SLOT) {
									health[freeSlot] = 300;
									angle[freeSlot] = 149;
									entityAngle[freeSlot] = 17;
									entityPhase[freeSlot] = 18;
									animTimer[freeSlot] = current;
									age[freeSlot] = entitySerial[current];
									spriteKind[freeSlot] = 1;
									entitySprite[freeSlot] = 149;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								partSlots[18] = freeSlot;
								angles[18] = 0;
								partFrame[18] = 10;
								modes[18] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != NO_SLOT) {
									health[freeSlot] = 300;
									angle[freeSlot] = 148;
									entityAngle[freeSlot] = 18;
									entityPhase[freeSlot] = 19;
									animTimer[freeSlot] = current;
									age[freeSlot] = entitySerial[current];
									spriteKind[freeSlot] = 1;
									entitySprite[freeSlot] = 148;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								partSlots[19] = freeSlot;
								angles[19] = 16;
								partFrame[19] = 5;
								modes[19] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != NO_SLOT) {
									health[freeSlot] = 300;
									angle[freeSlot] = 149;
									entityAngle[freeSlot] = 6;
									entityPhase[freeSlot] = 7;
									animTimer[freeSlot] = current;
									age[freeSlot] = entitySerial[current];
									spriteKind[freeSlot] = 2;
									entitySprite[freeSlot] = 149;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								partSlots[7] = freeSlot;
								angles[7] = 0;
								partFrame[7] = 7;
								modes[7] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != NO_SLOT) {
									health[freeSlot] = 300;
									angle[freeSlot] = 149;
									entityAngle[freeSlot] = 255;
									entityPhase[freeSlot] = 6;
									animTimer[freeSlot] = current;
									age[freeSlot] = entitySerial[current];
									spriteKind[freeSlot] = 2;
									entitySprite[freeSlot] = 149;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								partSlots[6] = freeSlot;
								angles[6] = 64;
								partFrame[6] = 8;
								partOffsetX[6] = 700;
								partOffsetY[6] = -900;
								modes[6] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != NO_SLOT) {
									health[freeSlot] = 300;
									angle[freeSlot] = 147;
									entityAngle[freeSlot] = 7;
									entityPhase[freeSlot] = 8;
									animTimer[freeSlot] = current;
									age[freeSlot] = entitySerial[current];
									spriteKind[freeSlot] = 2;
									entitySprite[freeSlot] = 147;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								partSlots[8] = freeSlot;
								angles[8] = 0;
								partFrame[8] = 7;
								modes[8] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != NO_SLOT) {
									health[freeSlot] = 300;
									angle[freeSlot] = 149;
									entityAngle[freeSlot] = 255;
									entityPhase[freeSlot] = 9;
									animTimer[freeSlot] = current;
									age[freeSlot] = entitySerial[current];
									spriteKind[freeSlot] = 1;
									entitySprite[freeSlot] = 149;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								partSlots[9] = freeSlot;
								angles[9] = 64;
								partFrame[9] = 8;
								partOffsetX[9] = -700;
								partOffsetY[9] = -900;
								modes[9] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != NO_SLOT) {
									health[freeSlot] = 300;
									angle[freeSlot] = 149;
									entityAngle[freeSlot] = 9;
									entityPhase[freeSlot] = 10;
									animTimer[freeSlot] = current;
									age[freeSlot] = entitySerial[current];
									spriteKind[freeSlot] = 1;
									entitySprite[freeSlot] = 149;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								partSlots[10] = freeSlot;
								angles[10] = 0;
								partFrame[10] = 7;
								modes[0] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != NO_SLOT) {
									health[freeSlot] = 300;
									angle[freeSlot] = 147;
									entityAngle[freeSlot] = 10;
									entityPhase[freeSlot] = 11;
									animTimer[freeSlot] = current;
									age[freeSlot] = entitySerial[current];
									spriteKind[freeSlot] = 1;
									entitySprite[freeSlot] = 147;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								partSlots[11] = freeSlot;
								angles[11] = 0;
								partFrame[11] = 7;
								modes[11] = 0;
								// angle[i] counts 16-frame periods in state 1. Decrements come on
								// frames 1, 17, 33 and 49, so starting from 4 the first pattern is
								// picked 49 frames in.
								state[i]++;
								spriteSpeed[i] = 0;
								angle[i] = 4;
								entityAngle[i] = 0;
								break;
							case 1:
								if (scrollSpeed > -800) {
									scrollSpeed -= 100;
								}
								// entityAngle picks the drift: 0 moves 200 left, 1 moves 50 left,
								// 2 holds still and 3 moves 50 right.
								if (entityAngle[i] == 0) {
									spriteX[i] -= 200;
								}
								if (entityAngle[i] == 1) {
									spriteX[i] -= 50;
								}
								if (entityAngle[i] == 3) {
									spriteX[i] += 50;
								}
								applyPose(5);
								spriteSpeed[i]++;
								spriteSpeed[i] = spriteSpeed[i] % 16;
								// While drifting, part 5 is set to mode 2 with a chance of about 1
								// in (10 - enemyFireRate) per frame.
								if (entityAngle[i] != 0 && random.nextInt() % (10 - enemyFireRate) == 0) {
									modes[5] = 2;
								} else {
									modes[5] = 0;
								}
								if (spriteSpeed[i] == 1) {
									angle[i]--;
									if (angle[i] <= 0) {
										// Math.abs keeps the pick in 0..5, since Java's % can
										// return a negative result. A repeat of the last pattern
										// is rerolled only once, so repeats can still happen.
										// lastPattern holds pick + 1, so 0 means no pattern yet.
										int pick = Math.abs(random.nextInt() % 6);
										if (lastPattern != 0 && lastPattern - 1 == pick) {
											pick = Math.abs(random.nextInt() % 6);
										}
										lastPattern = pick + 1;
										spriteSpeed[i] = 0;
										entityAngle[i] = 0;
										// Near the left limit the pick is forced to 8, which falls
										// to the default branch and sets the rightward drift.
										if (spriteX[i] < 2000) {
											pick = 8;
										}
										modes[5] = 0;
										switch (pick) {
											case 0:
											case 1:
												state[i] = 2;
												entityPhase[i] = Math.abs(random.nextInt() % 3);
												if (health[i] < 200) {
													entityPhase[i] = Math.abs(random.nextInt() % 2) + 1;
												}
												break;
											case 2:
											case 3:
												state[i] = 3;
												angle[i] = 2;
												if (pick == 2 && health[i] < 300 && spriteX[i] > 2500) {
													state[i] = 5;
												}
												break;
											case 4:
												state[i] = 4;
												angle[i] = 0;
												entityAngle[i] = 64;
												entityPhase[i] = 0;
												break;
											default:
												angle[i] = Math.abs(random.nextInt() % 4) + 2;
												entityAngle[i] = Math.abs(random.nextInt() % 3) + 1;
												if (spriteX[i] < 2000) {
													angle[i] = 4;
													entityAngle[i] = 3;
												}
												if (spriteX[i] > 4500) {
													angle[i] = 4;
													entityAngle[i] = 1;
												}
												break;
										}
									}
								}
								break;
							case 2:
								if (scrollSpeed < 0) {
									scrollSpeed += 150;
								} else {
									scrollSpeed = 0;
								}
								switch (spriteSpeed[i]) {
									case 0:
										angles[6] = 61;
										angles[7] = 2;
										angles[9] = 66;
										angles[10] = 1;
										angles[12] = 74;
										angles[13] = -26;
										partFrame[13] = 6;
										angles[16] = 60;
										angles[17] = -6;
										// Keyframes 0..3 add 400 + 800 + 800 + 400 = 2400 to y,
										// and keyframes 36..39 take away 1300 + 700 + 300 + 100 =
										// 2400. The 40-frame pattern therefore ends at its
										// starting height.
										spriteY[i] += 400;
										break;
									case 1:
										angles[6] = 58;
										angles[7] = 4;
										angles[9] = 68;
										angles[10] = 2;
										angles[12] = 84;
										angles[13] = -28;
										partFrame[13] = 6;
										angles[16] = 59;
										angles[17] = -12;
										spriteY[i] += 800;
										break;
									case 2:
										angles[6] = 55;
										angles[7] = 6;
										angles[9] = 70;
										angles[10] = 3;
										angles[12] = 95;
										angles[13] = -30;
										partFrame[13] = 7;
										angles[16] = 58;
										angles[17] = -18;
										spriteY[i] += 800;
										break;
									case 3:
										angles[6] = 52;
										angles[7] = 8;
										angles[9] = 72;
										angles[10] = 4;
										angles[12] = 106;
										angles[13] = -32;
										partFrame[13] = 8;
										angles[16] = 58;
										angles[17] = -24;
										spriteY[i] += 400;
										break;
									case 36:
										angles[6] = 55;
										angles[7] = 6;
										angles[9] = 70;
										angles[10] = 3;
										angles[12] = 95;
										angles[13] = -30;
										partFrame[13] = 7;
										angles[16] = 58;
										angles[17] = -18;
										spriteY[i] -= 1300;
										break;
									case 37:
										angles[6] = 58;
										angles[7] = 4;
										angles[9] = 68;
										angles[10] = 2;
										angles[12] = 84;
										angles[13] = -28;
										partFrame[13] = 6;
										angles[16] = 59;
										angles[17] = -12;
										spriteY[i] -= 700;
										break;
									case 38:
										angles[6] = 61;
										angles[7] = 2;
										angles[9] = 66;
										angles[10] = 1;
										angles[12] = 74;
										angles[13] = -26;
										partFrame[13] = 5;
										angles[16] = 60;
										angles[17] = -6;
										spriteY[i] -= 300;
										break;
									case 39:
										angles[6] = 64;
										angles[7] = 0;
										angles[9] = 64;
										angles[10] = 0;
										angles[12] = 64;
										angles[13] = -24;
										angles[16] = 60;
										spriteY[i] -= 100;
										break;
									default:
										break;
								}
								// entityPhase 0 or 1 fires from part 12 during frames 6..20.
								// Otherwise part 13 fires during frames 6..36, and its counters
								// 0..30 drive the staged stream.
								if (entityPhase[i] <= 1) {
									if (spriteSpeed[i] > 5 && spriteSpeed[i] < 21) {
										modes[12] = 1;
										counters[12] = spriteSpeed[i] - 6;
									} else {
										modes[12] = 0;
									}
								} else if (spriteSpeed[i] > 5 && spriteSpeed[i] < 37) {
									modes[13] = 1;
									counters[13] = spriteSpeed[i] - 6;
								} else {
									modes[13] = 0;
								}
								spriteSpeed[i]++;
								// After 40 frames the boss returns to drifting. The edge checks
								// override the random direction so that x is pushed back between
								// 2000 and 4500.
								if (spriteSpeed[i] == 40) {
									state[i] = 1;
									spriteSpeed[i] = 0;
									angle[i] = 3;
									entityAngle[i] = Math.abs(random.nextInt() % 3) + 1;
									if (spriteX[i] < 2000) {
										angle[i] = 4;
										entityAngle[i] = 3;
									}
									if (spriteX[i] > 4500) {
										angle[i] = 4;
										entityAngle[i] = 1;
									}
								}
								break;
							case 3:
								if (scrollSpeed > -800) {
									scrollSpeed -= 100;
								}
								applyPose(5);
								// Part 5 fires on every third count of this pattern (2, 5, 8,
								// ...).
								if (entityAngle[i] % 3 == 2) {
									modes[5] = 1;
								} else {
									modes[5] = 0;
								}
								entityAngle[i]++;
								spriteSpeed[i]++;
								spriteSpeed[i] = spriteSpeed[i] % 16;
								if (spriteSpeed[i] == 1) {
									angle[i]--;
									if (angle[i] <= 0) {
										state[i] = 1;
										angle[i] = Math.abs(random.nextInt() % 4) + 2;
										entityAngle[i] = Math.abs(random.nextInt() % 3) + 1;
										if (spriteX[i] < 2000) {
											angle[i] = 4;
											entityAngle[i] = 3;
										}
										if (spriteX[i] > 4500) {
											angle[i] = 4;
											entityAngle[i] = 1;
										}
									}
								}
								break;
							case 4:
								if (scrollSpeed < 0) {
									scrollSpeed += 150;
								} else {
									scrollSpeed = 0;
								}
								switch (spriteSpeed[i]) {
									case 0:
										{
											// The arm aims from the point offset by 700 and -900
											// from the body, not from its centre.
											int wanted = computeAngle(spriteX[current] + 700, spriteY[current] - 900, spriteX[playerIndex], spriteY[playerIndex]) / 2 & 0x3f;
											entityAngle[current] = entityAngle[current] / 2;
											for (int step = 0; step < 2; step++) {
												int previous = entityAngle[current];
												if (entityAngle[current] < wanted) {
													if (128 + entityAngle[current] - wanted <= 160 && 128 + entityAngle[current] - wanted >= 96) {
														if (128 + entityAngle[current] - wanted != 160 && 128 + entityAngle[current] - wanted != 96) {
															entityAngle[current]++;
														} else if (angle[current] == 255) {
															entityAngle[current]++;
														} else {
															entityAngle[current]--;
														}
													} else {
														entityAngle[current]--;
													}
												} else if (entityAngle[current] > wanted) {
													if (128 + entityAngle[current] - wanted <= 160 && 128 + entityAngle[current] - wanted >= 96) {
														if (128 + entityAngle[current] - wanted != 160 && 128 + entityAngle[current] - wanted != 96) {
															entityAngle[current]--;
														} else if (angle[current] == 255) {
															entityAngle[current]++;
														} else {
															entityAngle[current]--;
														}
													} else {
														entityAngle[current]++;
													}
												}
												entityAngle[current] = entityAngle[current] & 0x3f;
												if (entityAngle[current] < previous) {
													angle[current] = 0;
												} else {
													angle[current] = 255;
												}
												if (entityAngle[current] == 0 && previous == 63) {
													angle[current] = 0;
												}
												if (entityAngle[current] == 63 && previous == 0) {
													angle[current] = 255;
												}
											}
											entityAngle[current] = entityAngle[current] * 2;
											// The spread opens only once the heading has reached
											// the aim. entityPhase 1..7 gives spreads 0, 8, ...
											// 48, and at 8 the pattern moves to its next step.
											if (entityAngle[current] / 2 == wanted && entityPhase[i] == 0) {
												entityPhase[i] = 1;
											}
											int spread = 0;
											if (entityPhase[i] != 0 && entityPhase[i] < 8) {
												spread = 8 * (entityPhase[i] - 1);
												entityPhase[i]++;
											}
											angles[7] = spread;
											angles[8] = -spread;
											angles[6] = entityAngle[i] - spread & 0x7f;
											angles[10] = spread;
											angles[11] = -spread;
											angles[9] = entityAngle[i] - spread & 0x7f;
											if (entityPhase[i] == 8) {
												spriteSpeed[i]++;
												entityPhase[i] = 0;
											}
											// break pattern leaves the whole state switch; without
											// it state 4 would fall through into state 5.
											break pattern;
										}
									case 1:
										{
											int spread = 0;
											// entityPhase rises by two per frame from 0, giving
											// spreads 56, 40, 24, 8 and then 0. Once it is above
											// 12, parts 8 and 11 start firing.
											if (entityPhase[i] < 7) {
												spread = 8 * (7 - entityPhase[i]);
											}
											angles[7] = spread;
											angles[8] = -spread;
											angles[6] = entityAngle[i] - spread & 0x7f;
											angles[10] = spread;
											angles[11] = -spread;
											angles[9] = entityAngle[i] - spread & 0x7f;
											entityPhase[i]++;
											entityPhase[i]++;
											partFrame[7] = 8 + entityPhase[i] / 2;
											partFrame[8] = 7 + entityPhase[i] / 3;
											partFrame[10] = 8 + entityPhase[i] / 2;
											partFrame[11] = 7 + entityPhase[i] / 3;
											if (entityPhase[i] > 12) {
												spriteSpeed[i]++;
												modes[8] = 1;
												modes[11] = 1;
											}
											break pattern;
										}
									case 2:
										modes[8] = 0;
										modes[11] = 0;
										entityAngle[current] = entityAngle[current] / 2;
										for (int step = 0; step < 2; step++) {
											int previous = entityAngle[current];
											if (entityAngle[current] < 32) {
												if (128 + entityAngle[current] - 32 <= 160 && 128 + entityAngle[current] - 32 >= 96) {
													if (128 + entityAngle[current] - 32 != 160 && 128 + entityAngle[current] - 32 != 96) {
														entityAngle[current]++;
													} else if (angle[current] == 255) {
														entityAngle[current]++;
													} else {
														entityAngle[current]--;
													}
												} else {
													entityAngle[current]--;
												}
											} else if (entityAngle[current] > 32) {
												if (128 + entityAngle[current] - 32 <= 160 && 128 + entityAngle[current] - 32 >= 96) {
													if (128 + entityAngle[current] - 32 != 160 && 128 + entityAngle[current] - 32 != 96) {
														entityAngle[current]--;
													} else if (angle[current] == 255) {
														entityAngle[current]++;
													} else {
														entityAngle[current]--;
													}
												} else {
													entityAngle[current]++;
												}
											}
											entityAngle[current] = entityAngle[current] & 0x3f;
											if (entityAngle[current] < previous) {
												angle[current] = 0;
											} else {
												angle[current] = 255;
											}
											if (entityAngle[current] == 0 && previous == 63) {
												angle[current] = 0;
											}
											if (entityAngle[current] == 63 && previous == 0) {
												angle[current] = 255;
											}
										}
										entityAngle[current] = entityAngle[current] * 2;
										angles[7] = 0;
										angles[8] = 0;
										angles[6] = entityAngle[i];
										angles[10] = 0;
										angles[11] = 0;
										angles[9] = entityAngle[i];
										if (entityPhase[i] > 0) {
											entityPhase[i]--;
										}
										partFrame[7] = 8 + entityPhase[i] / 2;
										partFrame[8] = 7 + entityPhase[i] / 3;
										partFrame[10] = 8 + entityPhase[i] / 2;
										partFrame[11] = 7 + entityPhase[i] / 3;
										// The arm turns back to heading 32 (64 on the 128-step
										// scale) while its lengths shrink. Both must finish before
										// the pattern ends.
										if (entityPhase[i] == 0 && entityAngle[current] / 2 == 32) {
											spriteSpeed[i]++;
										}
										break pattern;
									case 3:
										// Returning to state 1 with fresh drift settings, clamped
										// at the same edges as elsewhere.
										state[i] = 1;
										spriteSpeed[i] = 0;
										angle[i] = 3;
										entityAngle[i] = Math.abs(random.nextInt() % 3) + 1;
										if (spriteX[i] < 2000) {
											angle[i] = 4;
											entityAngle[i] = 3;
										}
										if (spriteX[i] > 4500) {
											angle[i] = 4;
											entityAngle[i] = 1;
										}
										break pattern;
									default:
										break pattern;
								}
							case 5:
								if (scrollSpeed > -800) {
									scrollSpeed -= 100;
								}
								applyPose(5);
								// Part 5 stays in mode 3 for counts 4..27 of this pattern.
								if (entityAngle[i] >= 4 && entityAngle[i] < 28) {
									modes[5] = 3;
								} else {
									modes[5] = 0;
								}
								entityAngle[i]++;
								spriteSpeed[i]++;
								spriteSpeed[i] = spriteSpeed[i] % 16;
								if (spriteSpeed[i] == 1) {
									angle[i]--;
									if (angle[i] <= 0) {
										state[i] = 1;
										angle[i] = Math.abs(random.nextInt() % 4) + 2;
										entityAngle[i] = Math.abs(random.nextInt() % 3) + 1;
										if (spriteX[i] < 2000) {
											angle[i] = 4;
											entityAngle[i] = 3;
										}
										if (spriteX[i] > 4500) {
											angle[i] = 4;
											entityAngle[i] = 1;
										}
									}
								}
								break;
							default:
								break;
						}
						entitySprite[i] = 146;
						collideBullets(10000);
						collideTarget(10000);
						// bossHealth mirrors the boss's remaining hits after this frame's
						// collisions.
						bossHealth = health[i];
						break;
					default:
						break;
				}
			}
		}
	}

    public GameCanvas(TOY_BOX owner) {
        loadState = 1;
        toyBox = owner;
        splashShowing = true;
        splashLogo = -1;
        Font.getFont(64, 1, 16);
        // When loadRecordStore returns anything but 0, every restored field keeps its Java default of
        // zero.
        if (loadRecordStore() == 0) {
            // Restore the stored values and settings
            bestScores[0] = ((saveBuffer[0] & 0xff) << 24) + ((saveBuffer[1] & 0xff) << 16) + ((saveBuffer[2] & 0xff) << 8) + (saveBuffer[3] & 0xff);
            // Each word is read big-endian, and the 0xff masks stop negative bytes from
            // sign-extending. Example: bytes 00 00 01 2C give 300, while an unmasked 0xFF byte
            // would become -1 and set every upper bit. This word takes bytes 4 to 7.
            bestScores[1] = ((saveBuffer[4] & 0xff) << 24) + ((saveBuffer[5] & 0xff) << 16) + ((saveBuffer[6] & 0xff) << 8) + (saveBuffer[7] & 0xff);
            // Only 0 and 2 map to a settled soundToggle. Any other stored value leaves
            // soundToggle at 0, so the first game-loop pass resets soundSetting to 0.
            soundSetting = saveBuffer[19] & 0xff;
            if (soundSetting == 0) {
                soundToggle = 1;
            }
            if (soundSetting == 2) {
                soundToggle = 3;
            }
            toggleSetting = saveBuffer[23] & 0xff;
        }
        // The thread starts before gameRunning is set. The splash loop in run() does nothing
        // until showNotify sets canvasShown, once the MIDlet is running and can load the logos.
        gameThread = new Thread(this);
        gameThread.start();
        gameRunning = true;
    }

    // The main loop coordinating all the pieces
    public final void run() {
        // Splash screen: show the three logos one after another
        while (splashShowing) {
            if (canvasShown) {
                // If logo_0 cannot be loaded, splashLogo stays -1 and the load is retried every
                // pass. lastFrameTime is then still 0, so the elapsed check below passes at once
                // and the splash ends.
                if (splashLogo < 0) {
                    // Load the first logo and start timing
                    try {
                        background = Image.createImage("/logo_0.png");
                        splashLogo = 0;
                        lastFrameTime = System.currentTimeMillis();
                    } catch (Exception ex) {
                    }
                    repaint();
                    serviceRepaints();
                }
                deadline = System.currentTimeMillis();
                // The checks run longest first, so each pass makes at most one change. Each logo
                // step also requires the previous splashLogo, so logos only advance in order. All
                // times count from the moment logo_0 loaded. If logo_1 fails to load, splashLogo
                // stays 0 and logo_2 never shows, but the splash still ends after 4.5 seconds.
                if (deadline - lastFrameTime > 4500L) {
                    // After 4.5 seconds: leave the splash, release the image and run GC
                    splashShowing = false;
                    // Dropping the last reference lets the collector reclaim the logo before
                    // loadImages allocates the game images.
                    background = null;
                    System.gc();
                } else if (deadline - lastFrameTime > 2700L && splashLogo == 1) {
                    // After 2.7 seconds: switch from logo 1 to logo 2
                    try {
                        background = Image.createImage("/logo_2.png");
                        splashLogo = 2;
                    } catch (Exception ex) {
                    }
                    repaint();
                    serviceRepaints();
                } else if (deadline - lastFrameTime > 1000L && splashLogo == 0) {
                    // After 1 second: switch from logo 0 to logo 1
                    try {
                        background = Image.createImage("/logo_1.png");
                        splashLogo = 1;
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
            sound = new Sound(audioBuffer, 5);
            sound.init(audioBuffer, 5);
            loadImages();
            // From here on, loadState 0 marks loading as finished; it has been 1 since
            // construction.
            loadState = 0;
            lastFrameTime = System.currentTimeMillis();
            // Main game loop
            while (gameRunning) {
                if (canvasShown) {
                    if (frame == 5) {
                        health[playerIndex] = 5;
                    }
                    // soundToggle values 1 and 3 are settled states, paired with soundSetting
                    // 0 and 2. Values 0 and 2 are requests left by the settings pages. They are
                    // committed here and passed to packSave before the screen logic runs. Music
                    // is only started where soundSetting is 0.
                    if (soundToggle == 0) {
                        soundToggle = 1;
                        soundSetting = 0;
                        packSave();
                    }
                    if (soundToggle == 2) {
                        soundToggle = 3;
                        soundSetting = 2;
                        packSave();
                    }
                    switch (mode) {
                        case 0:  // Title screen and main menu
                            switch (screenStep) {
                                case 0:  // Title screen
                                    if (tick == 0) {
                                        subScreen = 0;
                                        fadeLevel = 10;
                                        whiteFade = 0;
                                        fadeDirection = 1;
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
                                    screenStep = 1;
                                    keyFlags = 0;
                                    break;
                                case 1:  // Wait for the key to be released
                                    if ((keyFlags & 32) != 32 && (keyFlags & 64) != 64) {
                                        stopSound();
                                        screenStep = 2;
                                        inputCooldown = 0;
                                        mainMenuItem = 0;
                                        // When a stage is already reached, item 1 is preselected.
                                        // Item 1 starts a game at the current stage, while item 0
                                        // goes through the difficulty page and restarts at stage
                                        // 0.
                                        if (level != 0) {
                                            mainMenuItem = 1;
                                        }
                                        keyFlags = 0;
                                    }
                                    break;
                                case 2:  // Main menu
                                    // inputCooldown is a cooldown: 5 frames at 50 ms each, about a quarter
                                    // second between moves. mainMenuItem stays within 0 to 4.
                                    if ((keyFlags & 1) == 1 && mainMenuItem > 0 && inputCooldown == 0) {
                                        mainMenuItem--;
                                        inputCooldown = 5;
                                        keyFlags = 0;  // Prevent repeated input
                                    }
                                    if ((keyFlags & 2) == 2 && mainMenuItem < 4 && inputCooldown == 0) {
                                        mainMenuItem++;
                                        inputCooldown = 5;
                                        keyFlags = 0;  // Prevent repeated input
                                    }
                                    if ((keyFlags & 32) != 32 && (keyFlags & 64) != 64) {
                                        if ((keyFlags & 128) == 128) {
                                            // Back to the title screen
                                            keyFlags = 0;
                                            screenStep = 0;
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
                                        switch (mainMenuItem) {
                                            case 0:
                                                subScreen = 17;
                                                break;
                                            case 1:
                                                screenStep = 4;
                                                break;
                                            case 2:
                                                subScreen = 1;
                                                break;
                                            case 3:
                                                subScreen = 16;
                                                break;
                                            case 4:
                                                gameRunning = false;
                                                break;
                                            default:
                                                break;
                                        }
                                        keyFlags = 0;  // Prevent repeated input
                                    }
                                    if (inputCooldown > 0) {
                                        inputCooldown--;
                                    }
                                    break;
                                case 3:
                                    musicOn = 1;
                                    screenStep = 0;
                                    break;
                                case 4:  // Set up a new game
                                    screenStep = 5;
                                    inputCooldown = 0;
                                    dropTimer = 0;
                                    elapsed = 0;
                                    score = 0;
                                    mainMenuItem = 0;
                                    spawnerHold = 0;
                                    playerIndex = 0;
                                    sideWeapon = 0;
                                    roundReset = 0;
                                    // Difficulty 0 gives enemyFireRate -10 and startHealth 6; any
                                    // other value gives -5 and 4. stageHealth starts equal to
                                    // startHealth.
                                    if (difficulty == 0) {
                                        enemyFireRate = -10;
                                        startHealth = 6;
                                    } else {
                                        enemyFireRate = -5;
                                        startHealth = 4;
                                    }
                                    stageHealth = startHealth;
                                    subScreen = 0;
                                    musicOn = 0;
                                    stopSound();
                                    // Every one of the 180 slots is cleared so a new game starts
                                    // with no entities left over.
                                    for (int i = 0; i < MAX_ENTITIES; i++) {
                                        active[i] = 0;
                                    }
                                    comboCount = 0;
                                    // Fade in: fadeLevel climbs 0 to 10 one step per frame. At 50 ms
                                    // per frame that is about half a second before case 5 starts
                                    // the game.
                                    fadeLevel = 0;
                                    whiteFade = 0;
                                    fadeDirection = 2;
                                    break;
                                case 5:  // Start the game once the fade has finished
                                    if (fadeDirection == 0) {
                                        screenStep = 0;
                                        // tick is set to -1 because it is incremented at the end
                                        // of this pass. The first game frame then sees tick 0 and
                                        // creates the initial entity.
                                        tick = -1;
                                        mode = 1;
                                        if (soundSetting == 0) {
                                            musicOn = 1;
                                            playSound(0);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (subScreen == 1) {
                                // Help pages
                                for (int i = 0; i < 13; i++) {
                                    subScreen++;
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
                                        subScreen = 0;
                                        screenStep = 2;
                                        inputCooldown = 0;
                                        mainMenuItem = 2;
                                        break;
                                    }
                                    if (subScreen == 0) {
                                        break;
                                    }
                                }
                                serviceRepaints();
                                subScreen = 0;
                            }
                            if (subScreen == 16) {
                                // Settings page
                                while (true) {
                                    if (soundToggle == 0) {
                                        soundToggle = 1;
                                        soundSetting = 0;
                                        packSave();
                                    }
                                    if (soundToggle == 2) {
                                        soundToggle = 3;
                                        soundSetting = 2;
                                        packSave();
                                    }
                                    if ((keyFlags & 4) == 4) {
                                        // Row 0 only posts a request (3 to 0 or 1 to 2); the top
                                        // of this loop commits it. Other rows set toggleSetting to
                                        // 0 or 1.
                                        if (settingRow == 0) {
                                            if (soundToggle == 3) {
                                                soundToggle = 0;
                                            }
                                        } else if (inputCooldown == 0 && toggleSetting != 0) {
                                            toggleSetting = 0;
                                        }
                                        inputCooldown = 5;
                                    }
                                    if ((keyFlags & 8) == 8) {
                                        if (settingRow == 0) {
                                            if (soundToggle == 1) {
                                                soundToggle = 2;
                                            }
                                        } else if (inputCooldown == 0 && toggleSetting != 1) {
                                            toggleSetting = 1;
                                            inputCooldown = 5;
                                        }
                                    }
                                    if (inputCooldown > 0) {
                                        inputCooldown--;
                                    }
                                    repaint();
                                    serviceRepaints();
                                    // Without confirm or back the page keeps looping. Confirm
                                    // leaves screenStep at the main menu but keeps the current keys
                                    // cleared.
                                    if ((keyFlags & 32) != 32 && (keyFlags & 64) != 64) {
                                        if ((keyFlags & 128) != 128) {
                                            continue;
                                        }
                                        // Back to the main menu
                                        keyFlags = 0;
                                        subScreen = 0;
                                        screenStep = 2;
                                        inputCooldown = 0;
                                        mainMenuItem = 3;
                                    } else {
                                        keyFlags = 0;
                                    }
                                    subScreen = 0;
                                    break;
                                }
                            }
                            if (subScreen == 17) {
                                // Difficulty page
                                int savedDifficulty = difficulty;
                                int restore = 0;
                                while (true) {
                                    // Bit 1 picks difficulty 0 and bit 2 picks difficulty 1, with
                                    // the same 5-pass cooldown as the menu.
                                    if ((keyFlags & 1) == 1 && inputCooldown == 0 && difficulty != 0) {
                                        difficulty = 0;
                                        inputCooldown = 5;
                                    }
                                    if ((keyFlags & 2) == 2 && inputCooldown == 0 && difficulty != 1) {
                                        difficulty = 1;
                                        inputCooldown = 5;
                                    }
                                    if (inputCooldown > 0) {
                                        inputCooldown--;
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
                                    subScreen = 0;
                                    screenStep = 2;
                                    inputCooldown = 0;
                                    mainMenuItem = 0;
                                    // Back discards the choice, setting difficulty to 0 and
                                    // reselecting item 0.
                                    difficulty = 0;
                                    break;
                                }
                                if (subScreen == 0) {
                                    // Cancelled: skip the rest of this frame
                                    break;
                                }
                                subScreen = 0;
                                if (restore == 1) {
                                    difficulty = savedDifficulty;
                                } else {
                                    // Confirming a difficulty always restarts from stage 0.
                                    level = 0;
                                    screenStep = 4;
                                }
                            }
                            // Fade out counts fadeLevel from 10 to 0. Reaching either end sets
                            // fadeDirection to 0, which case 5 and the end screen wait for.
                            if (fadeDirection == 1 && fadeLevel > 0) {
                                fadeLevel--;
                                if (fadeLevel == 0) {
                                    fadeDirection = 0;
                                }
                            }
                            if (fadeDirection == 2 && fadeLevel < 10) {
                                fadeLevel++;
                                if (fadeLevel == 10) {
                                    fadeDirection = 0;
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
                            if (tick == 0 && allocObject((byte) 0, (byte) 0) != NO_SLOT) {
                                entitySprite[freeSlot] = 0;
                                spriteX[freeSlot] = 0;
                                spriteY[freeSlot] = 0;
                                angle2[freeSlot] = 0;
                                entityAngle[freeSlot] = 0;
                                // Only stages 0 to 3 choose a table; any other stage keeps the
                                // previous currentMap.
                                if (level == 0) {
                                    currentMap = typeTableA;
                                }
                                if (level == 1) {
                                    currentMap = typeTableB;
                                }
                                if (level == 2) {
                                    currentMap = typeTableC;
                                }
                                if (level == 3) {
                                    currentMap = typeTableD;
                                }
                                entityPhase[freeSlot] = 0;
                                animTimer[freeSlot] = 0;
                                age[freeSlot] = 0;
                            }
                            // Back, or passing the last page (subScreen 14), returns to the pause
                            // menu. It is not reopened at once: subScreen is 0 for the rest of this
                            // pass, so updateEntities runs once and a game frame is painted before
                            // the pending flag restores subScreen 15 below.
                            if (subScreen == 1) {
                                // Help pages opened from the pause menu
                                for (int i = 0; i < 13; i++) {
                                    subScreen++;
                                    repaint();
                                    serviceRepaints();
                                    while (true) {
                                        if ((keyFlags & 32) == 32 || (keyFlags & 64) == 64) {
                                            keyFlags = 0;
                                            break;
                                        }
                                        if ((keyFlags & 128) == 128) {
                                            keyFlags = 0;
                                            subScreen = 15;
                                            break;
                                        }
                                    }
                                    if (subScreen == 15) {
                                        break;
                                    }
                                }
                                if (subScreen == 14) {
                                    subScreen = 15;
                                }
                                if (subScreen == 15) {
                                    subScreen = 0;
                                    pauseMenuPending = true;
                                    dirty = true;
                                }
                            } else if (subScreen == 15) {
                                // Pause menu
                                stopSound();
                                // This loop blocks the game thread until a key arrives and
                                // repaints only when the selection changed. Each move clears
                                // keyFlags instead of using a cooldown. Music stopped on entry is
                                // restarted on leaving only when musicOn is 1.
                                while (true) {
                                    if ((keyFlags & 1) == 1 && pauseMenuItem > 0) {
                                        pauseMenuItem--;
                                        keyFlags = 0;
                                        dirty = true;
                                    }
                                    if ((keyFlags & 2) == 2 && pauseMenuItem < 4) {
                                        pauseMenuItem++;
                                        keyFlags = 0;
                                        dirty = true;
                                    }
                                    if ((keyFlags & 32) == 32 || (keyFlags & 64) == 64) {
                                        switch (pauseMenuItem) {
                                            case 0:  // Resume
                                                if (musicOn == 1) {
                                                    playSound(0);
                                                }
                                                subScreen = 0;
                                                break;
                                            case 1:
                                                // Help starts on the next pass. Settings (16) is
                                                // handled below in this same pass.
                                                subScreen = 1;
                                                break;
                                            case 2:
                                                subScreen = 16;
                                                break;
                                            case 3:  // Back to the title screen
                                                // With mode back at 0, the updateEntities call
                                                // below is skipped.
                                                mode = 0;
                                                screenStep = 0;
                                                subScreen = 0;
                                                mainMenuItem = 0;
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
                                        subScreen = 0;
                                        keyFlags = 0;
                                        break;
                                    }
                                    if (dirty) {
                                        repaint();
                                        dirty = false;
                                    }
                                }
                            } else if (subScreen != 15 && subScreen != 16 && (keyFlags & 64) == 64) {
                                // Open the pause menu
                                subScreen = 15;
                                pauseMenuItem = 0;
                                keyFlags = 0;
                                dirty = true;
                            }
                            // Any of confirm, select or back leaves settings for the pause menu.
                            // Pressing left here also marks music as on (musicOn 1), whatever the
                            // current setting.
                            if (subScreen == 16) {
                                // Settings page opened from the pause menu
                                while (true) {
                                    if (soundToggle == 0) {
                                        soundToggle = 1;
                                        soundSetting = 0;
                                        packSave();
                                    }
                                    if (soundToggle == 2) {
                                        soundToggle = 3;
                                        soundSetting = 2;
                                        packSave();
                                    }
                                    if ((keyFlags & 4) == 4) {
                                        if (soundToggle == 3) {
                                            soundToggle = 0;
                                        }
                                        musicOn = 1;
                                    }
                                    if ((keyFlags & 8) == 8 && soundToggle == 1) {
                                        soundToggle = 2;
                                    }
                                    if (inputCooldown > 0) {
                                        inputCooldown--;
                                    }
                                    repaint();
                                    serviceRepaints();
                                    if ((keyFlags & 32) == 32 || (keyFlags & 64) == 64 || (keyFlags & 128) == 128) {
                                        keyFlags = 0;
                                        subScreen = 15;
                                        break;
                                    }
                                }
                            }
                            if (mode != 0) {
                                updateEntities();
                            }
                            try {
                                Thread.sleep(70L);
                            } catch (Exception e) {
                            }
                            lastFrameTime = System.currentTimeMillis();
                            // The extra repaint with subScreen 0 comes first; subScreen 15 then makes
                            // the next pass enter the pause menu loop.
                            if (pauseMenuPending) {
                                repaint();
                                serviceRepaints();
                                subScreen = 15;
                                pauseMenuPending = false;
                            }
                            repaint();
                            break;

                        case 2:  // End screen, then back to the title screen
                            // Music is asked for on entry here without a check; playSound stays silent when soundSetting is 2.
                            if (tick == 0) {
                                playSound(0);
                                musicOn = 1;
                                fadeLevel = 10;
                                whiteFade = 0;
                                fadeDirection = 1;
                            }
                            // Only bit 32 counts here. The steps are: wait for release, wait for a
                            // press, wait for release and start the fade in, then go to the title
                            // once the fade stops.
                            switch (screenStep) {
                                case 0:
                                    if ((keyFlags & 32) != 32) {
                                        screenStep++;
                                    }
                                    break;
                                case 1:
                                    if ((keyFlags & 32) == 32) {
                                        screenStep++;
                                    }
                                    break;
                                case 2:
                                    if ((keyFlags & 32) != 32) {
                                        fadeLevel = 0;
                                        whiteFade = 0;
                                        fadeDirection = 2;
                                        screenStep++;
                                    }
                                    break;
                                case 3:
                                    if (fadeDirection == 0) {
                                        screenStep = 0;
                                        inputCooldown = 0;
                                        // Same -1 trick: the title screen sees tick 0 on its first
                                        // frame and redoes its fade and music setup.
                                        tick = -1;
                                        mode = 0;
                                        stopSound();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (fadeDirection == 1 && fadeLevel > 0) {
                                fadeLevel--;
                                if (fadeLevel == 0) {
                                    fadeDirection = 0;
                                }
                            }
                            if (fadeDirection == 2 && fadeLevel < 10) {
                                fadeLevel++;
                                if (fadeLevel == 10) {
                                    fadeDirection = 0;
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

	/**
	 * The splash screen is white with the background image centred. If no background is set, it
	 * turns black and stops there.
	 */
	public final void paint(Graphics graphics) {
			if (this.splashShowing) {

				graphics.setColor(16777215);
				graphics.fillRect(0, 0, canvasWidth, canvasHeight);

				if (this.background == null) {
					graphics.setColor(0);
					graphics.fillRect(0, 0, canvasWidth, canvasHeight);
					return;
				}

//居中绘制背景图片
				graphics.drawImage(this.background, (canvasWidth - this.background.getWidth()) / 2, (canvasHeight - this.background.getHeight()) / 2, 20);
			} else {
				Font font;
//第一阶段：判断图片资源有没加载完成
				if (loadState == 1) {
					font = Font.getFont(0, 0, 0);
					this.fontHeight = font.getHeight();
					graphics.setFont(font);
					graphics.setColor(0);
					graphics.fillRect(0, 0, canvasWidth, canvasHeight);
					graphics.setColor(16777215);
					graphics.drawString("资源载入中", this.centerX, canvasWidth - 5, 33);
					graphics.fillRect(8, this.canvasHeight - 28, this.canvasWidth - 16, 13);
					graphics.setColor(0);
					graphics.fillRect(9, this.canvasHeight - 27, this.canvasWidth - 18, 11);
					graphics.setColor(15770784);
					// loadProgress is the filled width in pixels, drawn as two stacked strips of 5
					// and 4 px.
					graphics.fillRect(10, this.canvasHeight - 26, this.loadProgress, 5);
					graphics.setColor(14704736);
					graphics.fillRect(10, this.canvasHeight - 26 + 5, this.loadProgress, 4);
				} else {

//设置文字字体和高度
					font = Font.getFont(0, 0, 16);
					this.fontHeight = font.getHeight();
					graphics.setFont(font);

//第一步: 判断是否为菜单
					if (subScreen != 0) {
//判断场景类型
						if (subScreen == 15) {
//绘制游戏中的菜单
							int menuWidth = font.stringWidth(" 回到游戏 ");
							menuWidth += 25;
//设置菜单的起始坐标值(x,y)
							int menuHeight = (this.fontHeight + 2) * 5 + 4;
							int menuTop = (this.canvasHeight - menuHeight) / 2;
							int menuLeft = (this.canvasWidth - menuWidth) / 2;
							graphics.setColor(16777215);
							graphics.fillRect(menuLeft - 1, menuTop - 1, menuWidth + 2, menuHeight + 2);
							graphics.setColor(0);
							graphics.fillRect(menuLeft, menuTop, menuWidth, menuHeight);
							graphics.setColor(16777215);
							graphics.drawString(" 回到游戏", menuLeft + 20, menuTop + 3, 20);
							graphics.drawString(" 游戏帮助", menuLeft + 20, menuTop + 3 + this.fontHeight + 2, 20);
							graphics.drawString(" 游戏设置", menuLeft + 20, menuTop + 3 + 2 * (this.fontHeight + 2), 20);
							graphics.drawString(" 回主菜单", menuLeft + 20, menuTop + 3 + 3 * (this.fontHeight + 2), 20);
							graphics.drawString(" 退出游戏", menuLeft + 20, menuTop + 3 + 4 * (this.fontHeight + 2), 20);
							// The cursor image sits on row pauseMenuItem, 0..4.
							graphics.drawImage(this.images[68], menuLeft + 5, menuTop + 3 + this.pauseMenuItem * (this.fontHeight + 2) + 3, 20);
							drawBanner(graphics, this.softKeyLabels[1], 1);
							// Returning here skips the grid, the border masks and the soft-key
							// label.
							initialized = false;
							return;
						} else if (subScreen == 16) {
//绘制游戏设置菜单

							int boxWidth = font.stringWidth(" 声音 [开] 关  ");
							int boxHeight = this.fontHeight + 2 + 4;
							int boxTop = (this.canvasHeight - boxHeight) / 2;
							int boxLeft = (this.canvasWidth - boxWidth) / 2;

							if (mode == 0) {
								graphics.drawImage(this.images[87], 0, 0, 20);
							}

							font = Font.getFont(0, 0, 16);
							graphics.setFont(font);
							this.fontHeight = font.getHeight();
							graphics.setColor(16777215);
							graphics.fillRect(boxLeft - 1, boxTop - 1, boxWidth + 2, boxHeight + 2);
							graphics.setColor(0);
							graphics.fillRect(boxLeft, boxTop, boxWidth, boxHeight);
							graphics.setColor(16777215);
							// soundSetting 0 marks sound as on.
							graphics.drawString(this.soundSetting == 0 ? " 声音 [开] 关  " : " 声音  开 [关]  ", boxLeft, boxTop + 3, 20);
							graphics.setFont(Font.getFont(0, 0, 8));
							if (mode != 1) {
								graphics.drawString(" 纪录:" + bestScores[this.difficulty], this.centerX + 6, 4, 20);
							}
						} else if (subScreen == 17) {
//绘制游戏难度选择菜单
							graphics.drawImage(this.images[87], 0, 0, 20);
							font = Font.getFont(0, 0, 16);
							graphics.setFont(font);
							this.fontHeight = font.getHeight();
							graphics.setColor(16777215);
							graphics.fillRect(left + 50 * canvasWidth / 240, offsetY + 84 * canvasWidth / 240, 140 * canvasWidth / 240, 72 * canvasWidth / 240);
							graphics.setColor(0);
							graphics.fillRect(left + 50 * canvasWidth / 240 + 1, offsetY + 84 * canvasWidth / 240 + 1, 140 * canvasWidth / 240 - 2, 72 * canvasWidth / 240 - 2);
							graphics.setColor(16777215);
							graphics.drawString("  简单", left + 90 * canvasWidth / 240, offsetY + 118 * canvasWidth / 240 - 2, 36);
							graphics.drawString("  普通", left + 90 * canvasWidth / 240, offsetY + 118 * canvasWidth / 240 + (this.fontHeight + 2) - 1, 36);
							// In the difficulty screen difficulty is also the cursor row, so the
							// record shown follows the highlighted difficulty.
							graphics.drawImage(this.images[68], left + 70 * canvasWidth / 240, offsetY + 118 * canvasWidth / 240 + (this.fontHeight + 2) * this.difficulty - 3, 36);
							graphics.setFont(Font.getFont(0, 0, 8));
							graphics.drawString(" 纪录:" + bestScores[this.difficulty], this.centerX + 6, 4, 20);
						} else {
							font = Font.getFont(0, 0, 0);
							// Help pages use font height + 2 as their line step.
							fontHeight = font.getHeight() + 2;
							graphics.setFont(font);
							graphics.setColor(11579568);
							graphics.fillRect(0, 0, canvasWidth, canvasHeight);
							graphics.setColor(16777215);
							graphics.fillRect(2, 2, canvasWidth - 4, canvasHeight - 4);
							graphics.setColor(0);
							graphics.fillRect(3, 3, canvasWidth - 6, canvasHeight - 6);
							graphics.setColor(16777215);
						}

//绘制游戏帮助菜单的说明
						if (subScreen >= 2 && subScreen <= 14) {
							String title = null;
							// Pages 2–3 are the intro, 4–5 the rules, 6–11 the controls and 12–14
							// the about section. Page 14 is last and shows [结束].
							if (subScreen >= 2 && subScreen <= 3) {
								title = "游戏简介";
							} else if (subScreen <= 5) {
								title = "游戏规则";
							} else if (subScreen <= 11) {
								title = "操作方法";
							} else if (subScreen <= 14) {
								title = "关于";
							}

							graphics.drawString(title, this.centerX, this.textTop + this.fontHeight + 4, 33);
							graphics.setColor(16777215);
							if (subScreen == 14) {
								graphics.drawString("[结束]", this.centerX, canvasHeight - 5, 33);
							} else {
								graphics.drawString("[继续]", this.centerX, canvasHeight - 5, 33);
							}

							graphics.setColor(11579568);
						}

						if (subScreen == 2) {
							graphics.drawString("《呜哩呜哩魔力盒》", this.centerX, this.textTop + this.fontHeight * 3, 33);
							graphics.drawString("是一款以玩具大作战", this.centerX, this.textTop + this.fontHeight * 4, 33);
							graphics.drawString("为主题的轻松，休闲", this.centerX, this.textTop + this.fontHeight * 5, 33);
							graphics.drawString("的射击游戏。在游戏", this.centerX, this.textTop + this.fontHeight * 6, 33);
							graphics.drawString("中会遇到各种各样的", this.centerX, this.textTop + this.fontHeight * 7, 33);
							graphics.drawString("敌人，在紧张刺激的", this.centerX, this.textTop + this.fontHeight * 8, 33);
						}

						if (subScreen == 3) {
							graphics.drawString("射击和闪躲中不断前", this.centerX, this.textTop + this.fontHeight * 3, 33);
							graphics.drawString("进！活动一下你的手", this.centerX, this.textTop + this.fontHeight * 4, 33);
							graphics.drawString("指吧，快来感受一下", this.centerX, this.textTop + this.fontHeight * 5, 33);
							graphics.drawString("玩具世界中的硝烟炮", this.centerX, this.textTop + this.fontHeight * 6, 33);
							graphics.drawString("火吧！", this.centerX, this.textTop + this.fontHeight * 7, 33);
						}

						if (subScreen == 4) {
							graphics.drawString("游戏中有简单和普通", this.centerX, this.textTop + this.fontHeight * 3, 33);
							graphics.drawString("两种模式可以选择，", this.centerX, this.textTop + this.fontHeight * 4, 33);
							graphics.drawString("玩家的攻击强度会根", this.centerX, this.textTop + this.fontHeight * 5, 33);
							graphics.drawString("据意外得到的物品而", this.centerX, this.textTop + this.fontHeight * 6, 33);
							graphics.drawString("发生改变。可以打开", this.centerX, this.textTop + this.fontHeight * 7, 33);
							graphics.drawString("坚硬的蛋壳屏障保护", this.centerX, this.textTop + this.fontHeight * 8, 33);
						}

						if (subScreen == 5) {
							graphics.drawString("自己，又有副武器可", this.centerX, this.textTop + this.fontHeight * 3, 33);
							graphics.drawString("自动攻击，通过躲避", this.centerX, this.textTop + this.fontHeight * 4, 33);
							graphics.drawString("敌人的攻击，击倒关", this.centerX, this.textTop + this.fontHeight * 5, 33);
							graphics.drawString("卡中的各种敌人过关", this.centerX, this.textTop + this.fontHeight * 6, 33);
							graphics.drawString("去取胜！", this.centerX, this.textTop + this.fontHeight * 7, 33);
						}

						if (subScreen == 6) {
							graphics.drawString("移动:方向键", this.centerX, this.textTop + this.fontHeight * 3, 33);
							graphics.drawString("2,6,8,4键也可以", this.centerX, this.textTop + this.fontHeight * 4, 33);
							graphics.drawString("普通射击:自动发射", this.centerX, this.textTop + this.fontHeight * 6, 33);
						}

						if (subScreen == 7) {
							graphics.drawString("蛋壳屏障:", this.centerX, this.textTop + this.fontHeight * 3, 33);
							graphics.drawString("按住确定键", this.centerX, this.textTop + this.fontHeight * 4, 33);
							graphics.drawString("或*键", this.centerX, this.textTop + this.fontHeight * 5, 33);
							graphics.drawString("或#键", this.centerX, this.textTop + this.fontHeight * 6, 33);
							graphics.drawString("或5键", this.centerX, this.textTop + this.fontHeight * 7, 33);
						}

						if (subScreen == 8) {
							graphics.drawString("副武器:自动发射  ", this.centerX, this.textTop + this.fontHeight * 3, 33);
							graphics.drawString("根据不同道具有", this.centerX, this.textTop + this.fontHeight * 4, 33);
							graphics.drawString("直射弹和诱导弹  ", this.centerX, this.textTop + this.fontHeight * 5, 33);
							graphics.drawString("两种", this.centerX, this.textTop + this.fontHeight * 6, 33);
						}

						if (subScreen == 9) {
							graphics.drawString("特殊攻击：", this.centerX, this.textTop + this.fontHeight * 3, 33);
							graphics.drawString("屏障的能量变为", this.centerX, this.textTop + this.fontHeight * 4, 33);
							graphics.drawString("0时，直到恢复", this.centerX, this.textTop + this.fontHeight * 5, 33);
							graphics.drawString("前的这段时间", this.centerX, this.textTop + this.fontHeight * 6, 33);
							graphics.drawString("可以使用", this.centerX, this.textTop + this.fontHeight * 7, 33);
						}

						if (subScreen == 10) {
							graphics.drawString("炸弹:按0键", this.centerX, this.textTop + this.fontHeight * 3, 33);
							graphics.drawString("击毁所有敌人", this.centerX, this.textTop + this.fontHeight * 4, 33);
							graphics.drawString("生命值减少1", this.centerX, this.textTop + this.fontHeight * 5, 33);
						}

						if (subScreen == 11) {
							graphics.drawString("糖果:道具", this.centerX, this.textTop + this.fontHeight * 3, 33);
							graphics.drawString("副武器替换", this.centerX, this.textTop + this.fontHeight * 4, 33);
							graphics.drawString("心型巧克力:道具", this.centerX, this.textTop + this.fontHeight * 6, 33);
							graphics.drawString("恢复生命1", this.centerX, this.textTop + this.fontHeight * 7, 33);
						}

						if (subScreen == 12) {
							graphics.drawString("PUBLISHER.EXAMPLE", this.centerX, this.textTop + this.fontHeight * 3, 33);
							graphics.drawString("示例互联网集团", this.centerX, this.textTop + this.fontHeight * 4, 33);
							graphics.drawString("明日在线 今日再现", this.centerX, this.textTop + this.fontHeight * 5, 33);
							graphics.drawString("www.publisher.example", this.centerX, this.textTop + this.fontHeight * 6, 33);
						}

						if (subScreen == 13) {
							graphics.drawString("客服电话：", this.centerX, this.textTop + this.fontHeight * 3, 33);
							graphics.drawString("010-00000000", this.centerX, this.textTop + this.fontHeight * 4, 33);
							graphics.drawString("support@publisher", this.centerX, this.textTop + this.fontHeight * 5, 33);
							graphics.drawString(".example", this.centerX, this.textTop + this.fontHeight * 6, 33);
						}

						if (subScreen == 14) {
							graphics.drawString("内容提供：", this.centerX, this.textTop + this.fontHeight * 3, 33);
							graphics.drawString("示例软件", this.centerX, this.textTop + this.fontHeight * 4, 33);
							graphics.drawString("工作室", this.centerX, this.textTop + this.fontHeight * 5, 33);
						}
					} else {
						switch (mode) {
							case 0:
								font = Font.getFont(0, 0, 8);
								graphics.setFont(font);
								fontHeight = font.getHeight();
								graphics.setColor(16777215);
								graphics.fillRect(0, 0, canvasWidth, canvasHeight);
								graphics.drawImage(images[87], 0, 0, 20);
								graphics.drawString(" 纪录:" + bestScores[difficulty], centerX + 6, 4, 20);

//绘制游戏主菜单背景图片和菜单文字
								font = Font.getFont(0, 0, 16);
								graphics.setFont(font);
								fontHeight = font.getHeight();
								// Only screenStep 2 draws the list. Afterwards control falls
								// through to the default break.
								switch (screenStep) {
									case 2:
										int menuWidth = font.stringWidth(" 开始游戏 ");
										menuWidth += 25;
//设置菜单的起始坐标值(x,y)
										int menuHeight = (this.fontHeight + 2) * 5 + 4;
										int menuTop = (this.canvasHeight - menuHeight) / 2;
										int menuLeft = (this.canvasWidth - menuWidth) / 2;
										graphics.setColor(16777215);
										graphics.fillRect(menuLeft - 1, menuTop - 1, menuWidth + 2, menuHeight + 2);
										graphics.setColor(0);
										graphics.fillRect(menuLeft, menuTop, menuWidth, menuHeight);
										graphics.setColor(16777215);
										graphics.drawString("开始游戏", menuLeft + 20, menuTop + 3, 20);
										graphics.drawString("继续游戏", menuLeft + 20, menuTop + 3 + this.fontHeight + 2, 20);
										graphics.drawString("游戏帮助", menuLeft + 20, menuTop + 3 + 2 * (this.fontHeight + 2), 20);
										graphics.drawString("游戏设置", menuLeft + 20, menuTop + 3 + 3 * (this.fontHeight + 2), 20);
										graphics.drawString("退出游戏", menuLeft + 20, menuTop + 3 + 4 * (this.fontHeight + 2), 20);
										// mainMenuItem is the highlighted row, 0..4.
										graphics.drawImage(this.images[68], menuLeft + 5, menuTop + 3 + this.mainMenuItem * (this.fontHeight + 2) + 3, 20);
								}
							default:
								break;
							case 1:
//绘制游戏界面
								switch (this.level) {
									case 0:
//关卡1背景：上下两组各12条高5像素的渐变色带
										for (int i = 0; i < 12; ++i) {
											// The channels grow per band and peak at i = 11 as 77,
											// 55, 22, so no channel spills into the next one.
											graphics.setColor(i * 7 * 65536 + i * 5 * 256 + i * 2);
											graphics.fillRect(this.left, this.offsetY + (11 - i) * 5, this.canvasWidth, 5);
											graphics.setColor(i * 15 * 65536 + i * 3 * 256 + i * 3);
											graphics.fillRect(this.left, this.offsetY + 230 * this.canvasWidth / 240 - (11 - i) * 5, this.canvasWidth, 5);
										}
										break;
									case 1:
//关卡2背景：24条高8像素的渐变色带
										for (int i = 0; i < 24; ++i) {
											// Blue runs from 222 to 245 and green from 0 to 184,
											// both inside 0..255.
											graphics.setColor(i * 0 * 65536 + i * 8 * 256 + 222 + i);
											graphics.fillRect(this.left, this.offsetY + i * 8, this.canvasWidth, 8);
										}
										break;
									case 2:
//关卡3背景：24条高8像素的渐变色带
										for (int i = 0; i < 24; ++i) {
											graphics.setColor(i * 0 * 65536 + i * 8 * 256 + 222 + i);
											graphics.fillRect(this.left, this.offsetY + i * 8, this.canvasWidth, 8);
										}
										break;
									case 3:
//关卡4背景：深色底色加24条高3像素的渐变色带
										graphics.setColor(1842010);
										graphics.fillRect(this.left, this.offsetY, this.canvasWidth, this.canvasHeight);
										for (int i = 0; i < 24; ++i) {
											// At i = 23 the channels reach 5, 4 and 21, so none
											// goes negative.
											graphics.setColor((28 - i) * 65536 + (27 - i) * 256 + (90 - i * 3));
											graphics.fillRect(this.left, this.offsetY + 128 * this.canvasWidth / 240 + i * 3, this.canvasWidth, 3);
										}
								}

//先绘制类型为1的实体
								for (int i = 179; i >= 0; --i) {
									if (this.spriteKind[i] == 1 && this.active[i] != 0 && this.entitySprite[i] != 0) {
										// World coordinates are 50 units per reference pixel,
										// scaled from a 240-wide reference to the real width.
										// spriteX 1000 gives 20, which becomes 14 on a 176-wide
										// screen. entitySprite is one-based, where 0 means no
										// image. The full image width and height are subtracted,
										// so the point is the image's bottom-right corner.
										graphics.drawImage(this.images[this.entitySprite[i] - 1], this.centerX + this.spriteX[i] / 50 * canvasWidth / 240 - this.imageWidths[this.entitySprite[i] - 1], this.bottomY + this.spriteY[i] / 50 * this.canvasWidth / 240 - this.imageHeights[this.entitySprite[i] - 1], 20);
									}
								}

//再绘制类型为0的实体和类型为3的特殊图形
								for (int i = 179; i >= 0; --i) {
									if (this.spriteKind[i] != 0) {
										if (this.spriteKind[i] == 3 && this.active[i] != 0 && this.entitySprite[i] != 0) {
											switch (this.entitySprite[i]) {
												case 1:
													int baseX = 120 + this.spriteX[i] / 50;
													int baseY = 120 + this.spriteY[i] / 50;
													// Only the low 7 bits of state select the angle, so
													// it always stays within 0..127.
													int angle = this.state[i] & 127;
													int length;
													// A negative spriteSpeed hides the quad; zero still
													// draws a thin bar.
													if ((length = this.spriteSpeed[i]) < 0) {
														break;
													}

													int offset = 0;
//按角度和长度计算四边形的四个顶点
													int x1 = baseX + (-length * this.sinTable[32 + angle & 127] + 30 * this.sinTable[angle]) / 100;
													int y1 = baseY + (-length * this.sinTable[angle] - 30 * this.sinTable[32 + angle & 127]) / 100;
													int x2 = baseX + (length * this.sinTable[32 + angle & 127] + 30 * this.sinTable[angle]) / 100;
													int y2 = baseY + (length * this.sinTable[angle] - 30 * this.sinTable[32 + angle & 127]) / 100;
													int x3 = baseX + (-length * this.sinTable[32 + angle & 127] - 30 * this.sinTable[angle]) / 100;
													int y3 = baseY + (-length * this.sinTable[angle] + 30 * this.sinTable[32 + angle & 127]) / 100;
													int x4 = baseX + (length * this.sinTable[32 + angle & 127] - 30 * this.sinTable[angle]) / 100;
													int y4 = baseY + (length * this.sinTable[angle] + 30 * this.sinTable[32 + angle & 127]) / 100;
													this.fillQuad(graphics, x1 * canvasWidth / 240 - left, y1 * canvasWidth / 240 - left, x2 * canvasWidth / 240 - left, y2 * canvasWidth / 240 - left, x3 * canvasWidth / 240 - left, y3 * canvasWidth / 240 - left, x4 * canvasWidth / 240 - left, y4 * canvasWidth / 240 - left, 255, 35, 5);
													break;
												default:
													break;
											}
										}
									} else if (this.active[i] != 0 && this.entitySprite[i] != 0) {
										graphics.drawImage(this.images[this.entitySprite[i] - 1], this.centerX + this.spriteX[i] / 50 * this.canvasWidth / 240 - this.imageWidths[this.entitySprite[i] - 1], this.bottomY + this.spriteY[i] / 50 * this.canvasWidth / 240 - this.imageHeights[this.entitySprite[i] - 1], 20);
									}
								}

								for (int i = 179; i >= 0; --i) {
//最后绘制类型为2的实体
									if (this.spriteKind[i] == 2 && this.active[i] != 0 && this.entitySprite[i] != 0) {
										// Kind 2 images are lifted 2 pixels above the same anchor.
										graphics.drawImage(this.images[this.entitySprite[i] - 1], this.centerX + this.spriteX[i] / 50 * this.canvasWidth / 240 - this.imageWidths[this.entitySprite[i] - 1], this.bottomY + this.spriteY[i] / 50 * this.canvasWidth / 240 - this.imageHeights[this.entitySprite[i] - 1] - 2, 20);
									}
								}

//显示游戏得分和生命值

								font = Font.getFont(0, 0, 8);
								graphics.setFont(font);
								this.fontHeight = font.getHeight();
								graphics.setColor(15790335);
								// HUD text sits 10 px down on level 0 and 3 px on the others.
								int hudOffset = this.level == 0 ? 10 : 3;
								this.drawText(graphics, "分数: " + this.score, this.centerX + 7, this.offsetY + this.fontHeight + hudOffset);

//显示玩家还有几次生命值
								this.drawText(graphics, "生命:    ×" + this.health[this.playerIndex], this.left + 4, this.offsetY + this.fontHeight + hudOffset);

//生命图标
								graphics.drawImage(this.images[21], this.left + 4 + this.fontHeight * 2 + 4, this.offsetY + this.fontHeight + hudOffset - 1, 36);

//蛋壳屏障的能量条
								graphics.setColor(16777215);
								graphics.fillRect(this.left + 9, this.offsetY + 166 - 1, 80 * this.canvasWidth / 240 + 2, 7);
								graphics.setColor(0);
								graphics.fillRect(this.left + 10, this.offsetY + 166, 80 * this.canvasWidth / 240, 5);
								if (this.bulletsInFlight == 1) {
									graphics.setColor(16711680);
								} else {
									graphics.setColor(33023);
								}

								// shieldEnergy is taken as 0..100 and mapped onto 80 reference pixels.
								// For example, 50 gives 40 px at width 240. The bar is red while
								// bulletsInFlight is 1.
								graphics.fillRect(this.left + 10, this.offsetY + 166, this.shieldEnergy * 80 / 100 * this.canvasWidth / 240, 5);
								// The zero case skips the bar, which also keeps the division by
								// bossMaxHealth below away from zero. For example, bossHealth 30
								// of 60 fills 40 reference pixels.
								switch (this.bossMaxHealth) {
									case 0:
										break;
									default:
//在右侧显示第二个血量条
										int barWidth = 80 * this.canvasWidth / 240;
										graphics.setColor(16777215);
										graphics.fillRect(this.farX - 9 - barWidth, this.offsetY + 166 - 1, barWidth + 2, 7);
										graphics.setColor(0);
										graphics.fillRect(this.farX - 8 - barWidth, this.offsetY + 166, barWidth, 5);
										graphics.setColor(16744448);
										graphics.fillRect(this.farX - 8 - barWidth, this.offsetY + 166, this.bossHealth * 80 / this.bossMaxHealth * this.canvasWidth / 240, 5);

								}

								graphics.setColor(15790335);
								// overlay picks the banner: 1 is game over, 2 is level
								// cleared, 3 is level start.
								if (this.overlay == 1) {
									this.drawOutlinedText(graphics, "游戏结束", this.canvasWidth / 2, this.offsetY + 83, 255, 255, 255);
								}

								if (this.overlay == 2) {
									this.drawOutlinedText(graphics, "游戏过关", this.canvasWidth / 2, this.offsetY + 83, 255, 255, 255);
								}

								if (this.overlay == 3) {
									this.drawOutlinedText(graphics, "关卡 " + (this.level + 1) + " 开始", this.canvasWidth / 2, this.offsetY + 83, 255, 255, 255);
								}
								break;
							case 2:
//显示游戏结束所等待的界面
								graphics.setColor(0);
								graphics.fillRect(this.left, this.offsetY, this.canvasWidth, this.canvasHeight);
								graphics.drawImage(this.images[156], this.left, this.offsetY + 36, 20);
								font = Font.getFont(0, 0, 16);
								graphics.setFont(font);
								this.fontHeight = font.getHeight();
								graphics.setColor(16777215);
								String prompt = " ";
								if (this.tick >= 40) {
									prompt = " 结束";
								} else if (this.tick >= 30) {
									prompt = " 结束";
								} else if (this.tick >= 20) {
									prompt = " 结束";
								}

								// Below tick 10 no prompt is drawn. From 10 to 19 the single-space
								// string is drawn.
								if (this.tick >= 10) {
									this.drawText(graphics, prompt, centerX * 176 / 240, this.bottom - this.fontHeight);
								}

								font = Font.getFont(0, 0, 8);
								graphics.setFont(font);
								this.fontHeight = font.getHeight();
								this.drawText(graphics, "纪录:" + bestScores[this.difficulty], this.left + 6, this.offsetY + this.fontHeight + 1);
								this.drawText(graphics, "得分: " + score, this.centerX, this.offsetY + this.fontHeight + 1);
								break;
						}

//游戏画面效果：网格线
						if (this.fadeLevel != 0 && this.fadeLevel < 11) {
							int gridTop = 0;
							int gridStep = 11 - this.fadeLevel;
							if (this.whiteFade == 0) {
								graphics.setColor(0);
							} else {
								graphics.setColor(16777215);
								gridTop = this.offsetY;
							}

							// Lines go both ways at the same step and run canvasHeight past
							// gridTop. With whiteFade 0 they are black from the screen top,
							// otherwise white from the game area's top.
							for (int pos = 0; pos < this.canvasHeight; pos += gridStep) {
								graphics.drawLine(this.left, gridTop + pos, this.left + this.canvasWidth, gridTop + pos);
								graphics.drawLine(this.left + pos, gridTop, this.left + pos, gridTop + this.canvasHeight);
							}
						}


//遮住游戏区域以外的部分
						if (canvasWidth > 176) {
							graphics.setColor(16777215);
							graphics.fillRect(0, 0, left, canvasHeight);
							graphics.fillRect(canvasWidth - left, 0, left, canvasHeight);
						}
						if (canvasHeight > 176) {
							if (mode > 0) {
								graphics.setColor(0);
								graphics.fillRect(0, 0, canvasWidth, offsetY - (2));
								graphics.fillRect(0, canvasHeight - offsetY, canvasWidth, offsetY);
							}
						}
					}

					// The "菜单" soft-key label is drawn only in mode 1 while loaded is false. It is
					// left off help pages (subScreen 1..14) and settings (16). Screen 15 has already
					// returned with its own label.
					if (this.mode != 1 || this.loaded || this.subScreen != 0 && (this.subScreen <= 14 || this.subScreen == 16)) {
						;
					} else {
						this.drawBanner(graphics, this.softKeyLabels[0], 0);
					}
				}
			}
	}

	// Traces the outline p0-p1-p3-p2 into per-row spans, then fills the spans two rows at a time.
	private final void fillQuad(Graphics g, int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3, int r, int gr, int b) {
		int i;
		int dr;
		int dg;
		int sr;
		int er;
		int cr;
		int cg;
		int sg;
		int eg;
		int sxr;
		int syg;
		int rr;
		// leftmost and rightmost x of the outline for each row
		int[][] ra = new int[canvasWidth][2];
		for (i = 0; i < canvasWidth; i++) {
			ra[i][0] = 65535;
			ra[i][1] = -65535;
		}
		// edge p0 -> p1
		if (x0 != x1 || y0 != y1) {
			sr = x0;
			sg = y0;
			er = x1;
			eg = y1;
			cr = sr;
			cg = sg;
			if (sr > er)
				dr = sr - er;
			else
				dr = er - sr;
			if (sg > eg)
				dg = sg - eg;
			else
				dg = eg - sg;
			if (sr < er)
				sxr = 1;
			else
				sxr = -1;
			if (sg < eg)
				syg = 1;
			else
				syg = -1;
			// rr is the error term: each step moves along the longer axis, and the shorter one
			// advances when rr reaches the longer delta. From (0,0) to (4,2) this plots (0,0),
			// (1,0), (2,1), (3,1), (4,2).
			if (dr > dg) {
				rr = -dr;
				for (;;) {
					if (cg >= 0 && cg < canvasWidth) {
						if (cr <= ra[cg][0])
							ra[cg][0] = cr;
						if (cr > ra[cg][1])
							ra[cg][1] = cr;
					}
					if (cr == er)
						break;
					cr += sxr;
					rr += dg << 1;
					if (rr >= dr) {
						cg += syg;
						rr -= dr << 1;
					}
				}
			} else {
				rr = -dg;
				for (;;) {
					if (cg >= 0 && cg < canvasWidth) {
						if (cr <= ra[cg][0])
							ra[cg][0] = cr;
						if (cr > ra[cg][1])
							ra[cg][1] = cr;
					}
					if (cg == eg)
						break;
					cg += syg;
					rr += dr << 1;
					if (rr >= dg) {
						cr += sxr;
						rr -= dg << 1;
					}
				}
			}
		}
		// edge p3 -> p1
		if (x1 != x3 || y1 != y3) {
			sr = x3;
			sg = y3;
			er = x1;
			eg = y1;
			cr = sr;
			cg = sg;
			if (sr > er)
				dr = sr - er;
			else
				dr = er - sr;
			if (sg > eg)
				dg = sg - eg;
			else
				dg = eg - sg;
			if (sr < er)
				sxr = 1;
			else
				sxr = -1;
			if (sg < eg)
				syg = 1;
			else
				syg = -1;
			if (dr > dg) {
				rr = -dr;
				for (;;) {
					if (cg >= 0 && cg < canvasWidth) {
						if (cr <= ra[cg][0])
							ra[cg][0] = cr;
						if (cr > ra[cg][1])
							ra[cg][1] = cr;
					}
					if (cr == er)
						break;
					cr += sxr;
					rr += dg << 1;
					if (rr >= dr) {
						cg += syg;
						rr -= dr << 1;
					}
				}
			} else {
				rr = -dg;
				for (;;) {
					if (cg >= 0 && cg < canvasWidth) {
						if (cr <= ra[cg][0])
							ra[cg][0] = cr;
						if (cr > ra[cg][1])
							ra[cg][1] = cr;
					}
					if (cg == eg)
						break;
					cg += syg;
					rr += dr << 1;
					if (rr >= dg) {
						cr += sxr;
						rr -= dg << 1;
					}
				}
			}
		}
		// edge p2 -> p3
		if (x3 != x2 || y3 != y2) {
			sr = x2;
			sg = y2;
			er = x3;
			eg = y3;
			cr = sr;
			cg = sg;
			if (sr > er)
				dr = sr - er;
			else
				dr = er - sr;
			if (sg > eg)
				dg = sg - eg;
			else
				dg = eg - sg;
			if (sr < er)
				sxr = 1;
			else
				sxr = -1;
			if (sg < eg)
				syg = 1;
			else
				syg = -1;
			if (dr > dg) {
				rr = -dr;
				for (;;) {
					if (cg >= 0 && cg < canvasWidth) {
						if (cr <= ra[cg][0])
							ra[cg][0] = cr;
						if (cr > ra[cg][1])
							ra[cg][1] = cr;
					}
					if (cr == er)
						break;
					cr += sxr;
					rr += dg << 1;
					if (rr >= dr) {
						cg += syg;
						rr -= dr << 1;
					}
				}
			} else {
				rr = -dg;
				for (;;) {
					if (cg >= 0 && cg < canvasWidth) {
						if (cr <= ra[cg][0])
							ra[cg][0] = cr;
						if (cr > ra[cg][1])
							ra[cg][1] = cr;
					}
					if (cg == eg)
						break;
					cg += syg;
					rr += dr << 1;
					if (rr >= dg) {
						cr += sxr;
						rr -= dg << 1;
					}
				}
			}
		}
		// edge p0 -> p2
		if (x2 != x0 || y2 != y0) {
			sr = x0;
			sg = y0;
			er = x2;
			eg = y2;
			cr = sr;
			cg = sg;
			if (sr > er)
				dr = sr - er;
			else
				dr = er - sr;
			if (sg > eg)
				dg = sg - eg;
			else
				dg = eg - sg;
			if (sr < er)
				sxr = 1;
			else
				sxr = -1;
			if (sg < eg)
				syg = 1;
			else
				syg = -1;
			if (dr > dg) {
				rr = -dr;
				for (;;) {
					if (cg >= 0 && cg < canvasWidth) {
						if (cr <= ra[cg][0])
							ra[cg][0] = cr;
						if (cr > ra[cg][1])
							ra[cg][1] = cr;
					}
					if (cr == er)
						break;
					cr += sxr;
					rr += dg << 1;
					if (rr >= dr) {
						cg += syg;
						rr -= dr << 1;
					}
				}
			} else {
				rr = -dg;
				for (;;) {
					if (cg >= 0 && cg < canvasWidth) {
						if (cr <= ra[cg][0])
							ra[cg][0] = cr;
						if (cr > ra[cg][1])
							ra[cg][1] = cr;
					}
					if (cg == eg)
						break;
					cg += syg;
					rr += dr << 1;
					if (rr >= dg) {
						cr += sxr;
						rr -= dg << 1;
					}
				}
			}
		}
		// Packs the components as 0xRRGGBB. Each must be 0..255 or it spills into the next one.
		g.setColor(r * (256 * 256) + gr * 256 + b);
		// Only even rows are read, and each is filled 2 pixels tall, so spans on odd rows are
		// ignored. Zero-width spans are skipped.
		for (i = 0; i < canvasWidth; i += 2) {
			if (ra[i][0] < ra[i][1] && ra[i][0] != 65535 && ra[i][1] != -65535) {
				g.fillRect(left + ra[i][0], offsetY + i, ra[i][1] - ra[i][0], 2);
			}
		}
	}

	public final void playSound(int type) {
		// A soundSetting of 2 suppresses playback, and the type argument is not used. A failing play
		// leaves soundOn unchanged.
		if (soundSetting == 2)
			return;
		try {
			if (sound != null) {
				sound.play(0);
				soundOn = true;
			}
		} catch (Exception e) {
			return;
		}
	}

	public final void stopSound() {
		try {
			// soundOn is cleared only when stop succeeds.
			if ((sound != null) && soundOn) {
				sound.stop();
				soundOn = false;
			}
		} catch (Exception e) {
			System.out.println("e= " + e);
		}
	}

	// Each image in r.dat is preceded by its length as a big-endian 16-bit value.
	public final void loadImages() {
		try {
			byte rb[] = new byte[69632];
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("r.dat"));
			for (int n = 0, r; n < rb.length && (r = in.read(rb, n, rb.length - n)) > 0; n += r);
			in.close();
			int ofs = 0;
			images = new Image[200 - 43];
			int index = 0;
			// Loading waits while the canvas is hidden and resumes once showNotify sets
			// canvasShown. Clearing gameRunning ends it early.
			while (gameRunning) {
				if (canvasShown) {
					try {
						// Big-endian length. Masking the low byte stops its sign bit from
						// spreading into the high byte.
						int length = rb[ofs + 1] & 0xff | rb[ofs] << 8 & 0xff00;
						ofs += 2;
						images[index] = Image.createImage(rb, ofs, length);
						ofs += length;
						// Half the image size, rounded up: a width of 15 gives 8.
						imageWidths[index] = (images[index].getWidth() + 1) / 2;
						imageHeights[index] = (images[index].getHeight() + 1) / 2;
						// Width of the progress bar. On a 176-wide canvas it reaches 157*156/157 =
						// 156 after the last image.
						loadProgress = (index + 1) * (canvasWidth - 20) / (200 - 43);
						((Canvas) this).repaint();
						((Canvas) this).serviceRepaints();
						if (++index == 200 - 43) {
							return;
						}
					} catch (Exception e) {
						System.out.println("e= " + e);
						return;
					}
				}
			}
		} catch (IOException e) {
			System.out.println("all e=" + e);
			return;
		}
	}

	// Integer square root by Newton's method.
	private final int isqrt(int n) {
		if (n <= 0)
			return 0;
		// Doubling bit while halving x gives a starting guess near the root. Newton steps then run
		// until one no longer decreases. For 100 the guesses are 16, 11, 10.
		int bit = 1;
		int x = n;
		while (bit < x) {
			bit <<= 1;
			x >>= 1;
		}
		int result;
		do {
			result = bit;
			bit = (n / bit + bit) >> 1;
		} while (bit < result);
		return result;
	}

	public final int saveRecordStore() {
		RecordStore rs = null;
		// Deleting first leaves the new header as the only record, which loadRecordStore reads
		// back as record 1.
		deleteSaveStore();
		fireDelay = 0;
		try {
			rs = RecordStore.openRecordStore("TBOXdata", true);
			rs.addRecord(saveBuffer, 0, 32);
		} catch (RecordStoreNotOpenException e) {
			fireDelay = 1;
		} catch (RecordStoreException e) {
			fireDelay = 2;
		} finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (RecordStoreException e) {
			}
		}
		return fireDelay;
	}

	private final void deleteSaveStore() {
		try {
			RecordStore.deleteRecordStore("TBOXdata");
		} catch (RecordStoreNotFoundException e) {
			return;
		} catch (RecordStoreException e) {
			return;
		} catch (Exception e) {
			return;
		}
	}

	public final int loadRecordStore() {
		RecordStore rs = null;
		fireDelay = 0;
		try {
			// A missing store raises RecordStoreNotFoundException and returns 2.
			rs = RecordStore.openRecordStore("TBOXdata", false);
			rs.getRecord(1, saveBuffer, 0);
		} catch (RecordStoreNotOpenException e) {
			fireDelay = 1;
		} catch (RecordStoreException e) {
			fireDelay = 2;
		} finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (RecordStoreException e) {
			}
		}
		return fireDelay;
	}

	private final void packSave() {
		// Bytes 0-7 hold bestScores[0] and bestScores[1], big-endian.
		saveBuffer[0] = (byte) ((bestScores[0] >> 24) & 0xFF);
		saveBuffer[1] = (byte) ((bestScores[0] >> 16) & 0xFF);
		saveBuffer[2] = (byte) ((bestScores[0] >> 8) & 0xFF);
		saveBuffer[3] = (byte) (bestScores[0] & 0xFF);
		saveBuffer[4] = (byte) ((bestScores[1] >> 24) & 0xFF);
		saveBuffer[5] = (byte) ((bestScores[1] >> 16) & 0xFF);
		saveBuffer[6] = (byte) ((bestScores[1] >> 8) & 0xFF);
		saveBuffer[7] = (byte) (bestScores[1] & 0xFF);
		saveBuffer[19] = (byte) (soundSetting & 0xFF);
		// Only the low 8 bits are kept, so a toggleSetting of 300 is stored as 44.
		saveBuffer[23] = (byte) (toggleSetting & 0xFF);
		saveRecordStore();
	}

	@Override
	public final void keyPressed(int keyCode) {
		// getGameAction rejects an invalid key code with IllegalArgumentException, so 0 is dropped
		// first.
		if (0 == keyCode) {
			return;
		}
		// This switch only breaks, so the keyCode switch below still runs and one key can set both
		// bits. In inputState, the digits, '*' and '#' use 0x1-0x800, soft keys -6/-7 use
		// 0x1000/0x2000, and game actions start at 0x10000. keyFlags uses up 1, down 2, left 4,
		// right 8, '0' 0x10, fire 0x20, and soft keys 0x40/0x80.
		switch (((Canvas) this).getGameAction(keyCode)) {
			case UP:
				inputState |= 0x20000;
				keyFlags |= 1;
				break;
			case LEFT:
				inputState |= 0x10000;
				keyFlags |= 4;
				break;
			case RIGHT:
				inputState |= 0x40000;
				keyFlags |= 8;
				break;
			case DOWN:
				inputState |= 0x80000;
				keyFlags |= 2;
				break;
			case FIRE:
				keyFlags |= 0x20;
				inputState |= 0x100000;
				break;
		}
		switch (keyCode) {
			case -6:
				inputState |= 0x1000;
				keyFlags |= 0x40;
				return;
			case -7:
				inputState |= 0x2000;
				keyFlags |= 0x80;
				return;
			case 48:
				inputState |= 0x0001;
				keyFlags |= 0x10;
				return;
			case 49:
				inputState |= 0x0002;
				return;
			case 50:
				inputState |= 0x0004;
				keyFlags |= 0x01;
				return;
			case 51:
				inputState |= 0x0008;
				return;
			case 52:
				inputState |= 0x0010;
				keyFlags |= 0x04;
				return;
			case 53:
				inputState |= 0x0020;
				return;
			case 54:
				inputState |= 0x0040;
				keyFlags |= 0x08;
				return;
			case 55:
				inputState |= 0x0080;
				return;
			case 56:
				inputState |= 0x0100;
				keyFlags |= 0x02;
				return;
			case 57:
				inputState |= 0x0200;
				return;

			case 42:
				inputState |= 0x0400;
				keyFlags |= 0x20;
				// '*' also sets the bits of '#'
			case 35:
				inputState |= 0x0800;
				keyFlags |= 0x20;
				return;
		}
	}

	@Override
	public final void keyReleased(int keyCode) {
		if (0 == keyCode) {
			return;
		}
		switch (((Canvas) this).getGameAction(keyCode)) {
			case UP:
				inputState &= ~0x20000;
				keyFlags &= 0xfe;
				break;
			case LEFT:
				inputState &= ~0x10000;
				keyFlags &= 0xfb;
				break;
			case RIGHT:
				inputState &= ~0x40000;
				keyFlags &= 0xf7;
				break;
			case DOWN:
				inputState &= ~0x80000;
				keyFlags &= 0xfd;
				break;
			case FIRE:
				inputState &= ~0x100000;
				keyFlags &= 0xdf;
				break;
		}
		switch (keyCode) {
			case -6:
				inputState &= ~0x1000;
				keyFlags &= 0xbf;
				return;
			case -7:
				inputState &= ~0x2000;
				keyFlags &= 0x7f;
				return;
			case 48:
				inputState &= ~0x0001;
				keyFlags &= 0xef;
				return;
			case 49:
				inputState &= ~0x0002;
				return;
			case 50:
				inputState &= ~0x0004;
				keyFlags &= 0xfe;
				return;
			case 51:
				inputState &= ~0x0008;
				return;
			case 52:
				inputState &= ~0x0010;
				keyFlags &= 0xfb;
				return;
			case 53:
				inputState &= ~0x0020;
				return;
			case 54:
				inputState &= ~0x0040;
				keyFlags &= 0xf7;
				return;
			case 55:
				inputState &= ~0x0080;
				return;
			case 56:
				inputState &= ~0x0100;
				keyFlags &= 0xfd;
				return;
			case 57:
				inputState &= ~0x0200;
				return;

			case 42:
				inputState &= ~0x0400;
				keyFlags &= 0xdf;
				// '*' also clears the bits of '#'
			case 35:
				inputState &= ~0x0800;
				keyFlags &= 0xdf;
				return;
		}
	}

	private final void drawBanner(Graphics graphics, String text, int side) {
		graphics.setColor(0);
		// Blanks the bands above and below the centred play area.
		graphics.fillRect(0, 0, canvasWidth, offsetY);
		graphics.fillRect(0, canvasHeight - offsetY, canvasWidth, offsetY);
		// System face, plain style, small size.
		Font f = Font.getFont(0, 0, 8);
		graphics.setFont(f);
		graphics.setColor(0xffffff);
		// Side 0 places the text 2 pixels from the left edge. Side 1 gives x = canvasWidth -
		// width, which right-aligns it.
		graphics.drawString(text, 2 + (canvasWidth - f.stringWidth(text) - 2) * side, canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
	}

	@Override
	public final void hideNotify() {
		canvasShown = false;
		if (soundOn) {
			stopSound();
			// stopSound clears soundOn. Setting it back lets showNotify resume sound.
			soundOn = true;
		}
		// Only keyFlags is cleared; inputState keeps its bits.
		keyFlags = 0;
		return;
	}

	@Override
	public final void showNotify() {
		// In mode 1 with no sub-screen (subScreen 0), one frame is painted synchronously with
		// subScreen 0 before it is set to 15.
		if ((mode == 1) && (subScreen == 0)) {
			subScreen = 0;
			((Canvas) this).repaint();
			((Canvas) this).serviceRepaints();
			subScreen = 15;
		} else if (soundOn)
			playSound(0);
		if (splashShowing) {
			// Pushes the next frame time forward by splashLogo*1100 ms: a splashLogo of 3 gives 3300
			// ms.
			lastFrameTime = System.currentTimeMillis();
			if (splashLogo >= 0)
				lastFrameTime += splashLogo * 1100;
		}
		canvasShown = true;
		initialized = true;
		if (subScreen == 15) {
			subScreen = 0;
			((Canvas) this).repaint();
			((Canvas) this).serviceRepaints();
			subScreen = 15;
		}
	}
}
