import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas
  implements Runnable
{
  private static TOY_BOX toyBox;
  private int cameraX;
  private int cameraY;
  private int enemyIndex;
  private int extraCounter;
  private int gameMenuItem = 0;
  private Sound sound;
  private boolean soundOn;
  public String[] softKeyLabels = { "\u83dc\u5355", "\u8fd4\u56de" };
  private boolean paused;
  private int baseScore;
  private Image background = null;
  private int frame = 0;
  private int mode;
  private int tick;
  private int level;
  private int level2;
  private int currentRound;
  private int bonusFlag;
  private int spawnCount2;
  private int bonus2;
  private int ammo;
  private int score;
  private int fallTimer;
  private int dropTimer;
  private int inputCooldown;
  private int freeSlot;
  private int playerIndex;
  private int comboCount;
  private int current;
  private int playerAngle;
  private int energy;
  private int aimX;
  private int aimY;
  private int gunAngle;
  private int gunPower;
  private int bonus;
  private int maxRows;
  private int hitsPerKill;
  private int lastPattern;
  private int fireFlag;
  private int energy2;
  private int bulletsInFlight;
  private int bossState;
  private int bossPhase;
  private int bossCounter;
  private int bossHealth;
  private int bonusCount;
  private int cursorX;
  private int cursorY;
  private int extraLives;
  private int[] headerWords = new int[2];
  private int[] cellValues = new int[20];
  private int[] offsetX = new int[20];
  private int[] offsetY2 = new int[20];
  private int[] angles = new int[20];
  private int[] partFrame = new int[20];
  private int[] modes = new int[20];
  private int[] counters = new int[20];
  private int[] headings = new int[20];
  private int spawnCount;
  private int[] imageWidths = new int[157];
  private int[] imageHeights = new int[157];
  /**
   * 180 object slots share these parallel arrays, and an active value of 0 marks a free slot.
   */
  private byte[] active = new byte[180];
  private byte[] entityType = new byte[180];
  private int[] entityOwner = new int[180];
  private int[] dying = new int[180];
  private int[] spriteX = new int[180];
  private int[] spriteY = new int[180];
  private int[] entitySprite = new int[180];
  private int[] spriteKind = new int[180];
  private byte[] entityHit = new byte[180];
  private byte[] entityWidth = new byte[180];
  private byte[] entityHeight = new byte[180];
  private int[] state = new int[180];
  private int[] spriteSpeed = new int[180];
  private int[] angle = new int[180];
  private int[] angle2 = new int[180];
  private int[] entityAngle = new int[180];
  private int[] entityPhase = new int[180];
  private int[] animTimer = new int[180];
  private int[] age = new int[180];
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
  private byte[] sideTable = { 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 2, 3, 0, 0, 1, 0, 0, 0, 2, 3, 0, 0, 0, 1, 0, 2, 3, 0, 2, 3, 0,
    1 };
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
   * offsetY 16, centerX 88, bottomY 104, farX 176, bottom 192, textTop 0.
   */
  private final int left = canvasWidth / 2 - 88;
  private final int offsetY = canvasHeight / 2 - 88;
  private final int centerX = left + 88;
  private final int bottomY = offsetY + 88;
  private final int farX = left + 176;
  private final int bottom = offsetY + 176;
  private final int textTop = offsetY - 16;
  private int elapsed = 0;
  private Random random = new Random();
  private long lastFrameTime;
  private int anchorX;
  private int anchorY;
  private int bestScore;
  private int loadState;
  private int loadProgress;
  private int fireDelay;
  private final byte[] saveBuffer = new byte[32];
  private long deadline;
  private boolean canvasShown;
  private boolean gameRunning;
  private boolean loaded = false;
  private boolean initialized = false;
  public int difficulty;

  private final void initObject(int paramInt, byte paramByte1, byte paramByte2)
  {
    this.active[paramInt] = paramByte1;
    this.entityType[paramInt] = paramByte2;
    // Takes spawnCount before the caller increments it, so each new object gets its own serial
    // number.
    this.entityOwner[paramInt] = this.spawnCount;
    this.entityHit[paramInt] = 0;
    this.state[paramInt] = 0;
    this.spriteSpeed[paramInt] = 0;
    this.angle[paramInt] = 0;
    this.angle2[paramInt] = 0;
    this.entityAngle[paramInt] = 0;
    this.spriteKind[paramInt] = 0;
    // Objects without bit 0x20 that are not type 4 start at x 9000 until the caller places them.
    this.spriteX[paramInt] = 9000;
    this.spriteY[paramInt] = 0;
    if (((paramByte1 & 0x20) == 32) || (paramByte2 == 4))
    {
      this.spriteX[paramInt] = this.spriteX[this.current];
      this.spriteY[paramInt] = this.spriteY[this.current];
    }
    // Width by type: 20 for types 5 and 8, 40 for type 7, 50 for the rest.
    if ((paramByte2 != 5) && (paramByte2 != 8))
    {
      if (paramByte2 == 7)
      {
        this.entityWidth[paramInt] = 40;
        this.entityHeight[paramInt] = 40;
      }
      else
        this.entityWidth[paramInt] = 50;
    }
    else
    {
      this.entityWidth[paramInt] = 20;
      this.entityHeight[paramInt] = 20;
    }
    this.entityHeight[paramInt] = 50;
  }

  private final int allocObject(byte paramByte1, byte paramByte2)
  {
    // The stored flag is the argument plus one, so a used slot is nonzero. Passing 32 stores 33,
    // which sets bit 0x20 and makes the object start at the current object's position.
    byte b = (byte)(paramByte1 + 1);
    int i;
    // Scans from slot 0 for the first free entry; 65535 is returned as the "no slot" value that
    // callers compare against.
    for (i = 0; (i < 180) && (this.active[i] != 0); ++i);
    if (i == 180)
    {
      i = 65535;
    }
    else
    {
      initObject(i, b, paramByte2);
      this.freeSlot = i;
      ++this.spawnCount;
    }
    return i;
  }

  private final int allocObjectFromEnd(byte paramByte1, byte paramByte2)
  {
    byte b = (byte)(paramByte1 + 1);
    int i;
    // Same as allocObject but fills from slot 179 downward.
    for (i = 179; (i >= 0) && (this.active[i] != 0); --i);
    if (i < 0)
    {
      i = 65535;
    }
    else
    {
      initObject(i, b, paramByte2);
      this.freeSlot = i;
      ++this.spawnCount;
    }
    return i;
  }

  private final int allocObjectNear(byte paramByte1, byte paramByte2)
  {
    byte b = (byte)(paramByte1 + 1);
    int i = this.current + 1;
    if (i == 180)
      i = 180;
    else
      for (i = this.current + 1; (i < 180) && (this.active[i] != 0); ++i);
    // When nothing is free after the current slot, falls back to a scan from slot 0. The flag is
    // passed as b - 1 because allocObject adds one again.
    if (i == 180)
      i = allocObject((byte)(b - 1), paramByte2);
    else
    {
      initObject(i, b, paramByte2);
      this.freeSlot = i;
      ++this.spawnCount;
    }
    return i;
  }

  private final void collideBullets(int paramInt1)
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
        int l = 0;
        int i1 = 0;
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
              this.dying[this.current]--;
              if (this.dying[this.current] == 0)
              {
                onObjectKilled(paramInt1);
                break;
              }
            }
          }
          else
          {
            this.dying[this.current]--;
            if (this.dying[this.current] == 0)
              onObjectKilled(paramInt1);
            else if ((this.entityType[k] == 2) && (this.state[k] == 1))
            {
              this.dying[this.current]--;
              if (this.dying[this.current] == 0)
                onObjectKilled(paramInt1);
            }
          }
          // Stops at the first kill so onObjectKilled runs only once per call.
          if (this.dying[this.current] == 0)
            return;
        }
      }
      ++k;
    }
    while (k < 180);
  }

  private final void collideTarget(int paramInt)
  {
    int i = this.entityWidth[this.current] * 10;
    int j = this.entityHeight[this.current] * 10;
    // The player counts only while its age is 0, with a 200 margin, and only against an object
    // still alive.
    if ((this.age[this.playerIndex] == 0) && (this.spriteX[this.playerIndex] < this.spriteX[this.current] + i + 200) && (this.spriteX[this.playerIndex] >= this.spriteX[this.current] - i - 200) && (this.spriteY[this.playerIndex] < this.spriteY[this.current] + j + 200) && (this.spriteY[this.playerIndex] >= this.spriteY[this.current] - j - 200) && (this.dying[this.current] != 0))
    {
      this.entityHit[this.playerIndex] = (byte)(1 + this.current);
      // Contact with the player drains up to 20 points, stopping at the kill.
      for (int k = 0; k < 20; ++k)
      {
        this.dying[this.current]--;
        if (this.dying[this.current] == 0)
        {
          onObjectKilled(paramInt);
          return;
        }
      }
    }
  }

  private final void onObjectKilled(int paramInt)
  {
    this.score += paramInt;
    // Only objects without bit 0x4 that belong to the current round lower level2.
    if (((this.active[this.current] & 0x4) == 0) && (this.angle2[this.current] == this.currentRound))
    {
      --this.level2;
    }
    this.age[this.current] = 0;
  }

  private final void releaseTarget()
  {
    if ((this.entityHit[this.current] != 0) && (this.dying[this.current] != 0))
    {
      // Applies the hit recorded in entityHit. A type 2 hitter in state 8 costs 5 points, anything
      // else 1, and a kill is worth 100.
      int i = 1;
      if ((this.entityType[(this.entityHit[this.current] - 1)] == 2) && (this.state[(this.entityHit[this.current] - 1)] == 8))
        i = 5;
      for (int j = 0; j < i; ++j)
      {
        this.dying[this.current]--;
        if (this.dying[this.current] == 0)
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
    // bonus2 indexes the two-entry best-score array, so it must be 0 or 1. The save is written
    // only when the score beats the stored value.
    if (this.score > this.headerWords[this.bonus2])
    {
      this.headerWords[this.bonus2] = this.score;
      packSave();
    }
    this.mode = 0;
    this.tick = -1;
  }

  private final int computeAngle(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    int i = 0;
    int j = 1000;
    // The step scales the 14 by 14 lookup to the distance: 500 when both axes are under 7000, 2000
    // when either reaches 14000, otherwise 1000. Each axis distance divided by the step must stay
    // below 14 or the index leaves the table.
    if ((Math.abs(paramInt2 - paramInt4) < 7000) && (Math.abs(paramInt1 - paramInt3) < 7000))
      j = 500;
    if ((Math.abs(paramInt2 - paramInt4) >= 14000) || (Math.abs(paramInt1 - paramInt3) >= 14000))
      j = 2000;
    if ((paramInt1 > paramInt3) && (paramInt2 > paramInt4))
      i = 48 + this.angleTable[(paramInt2 - paramInt4) / j * 14 + (paramInt1 - paramInt3) / j];
    if ((paramInt1 > paramInt3) && (paramInt2 <= paramInt4))
      i = 48 - this.angleTable[(paramInt4 - paramInt2) / j * 14 + (paramInt1 - paramInt3) / j];
    if ((paramInt1 <= paramInt3) && (paramInt2 > paramInt4))
      i = 16 - this.angleTable[(paramInt2 - paramInt4) / j * 14 + (paramInt3 - paramInt1) / j];
    if ((paramInt1 <= paramInt3) && (paramInt2 <= paramInt4))
      i = 16 + this.angleTable[(paramInt4 - paramInt2) / j * 14 + (paramInt3 - paramInt1) / j];
    return i * 2;
  }

  private final int fire(int paramInt)
  {
    if (allocObjectNear((byte)32, (byte)5) != 65535)
    {
      if (paramInt == 0)
        this.entitySprite[this.freeSlot] = 15;
      else
        this.entitySprite[this.freeSlot] = 18;
      this.spriteSpeed[this.freeSlot] = paramInt;
      this.spriteKind[this.freeSlot] = 2;
      // Bullet setup: one point of life, so any hit removes it.
      this.entityAngle[this.freeSlot] = 10014;
      this.dying[this.freeSlot] = 1;
      // Heading from the shooter to the player, returned so the caller can use it.
      this.state[this.freeSlot] = computeAngle(this.spriteX[this.current], this.spriteY[this.current], this.spriteX[this.playerIndex], this.spriteY[this.playerIndex]);
      int j = this.state[this.freeSlot];
      // A companion type 4 object is spawned at the shooter's position. If no slot is free for it,
      // the bullet and its heading still stand.
      if (allocObjectNear((byte)0, (byte)4) != 65535)
      {
        this.spriteSpeed[this.freeSlot] = 1;
        this.spriteKind[this.freeSlot] = 2;
        if (paramInt == 0)
          this.entitySprite[this.freeSlot] = 17;
        else
          this.entitySprite[this.freeSlot] = 20;
      }
      return j;
    }
    // 128 signals that no bullet slot was free.
    return 128;
  }
}
