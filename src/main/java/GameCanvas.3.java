import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

// Game canvas: level setup and the per-frame updates of the sprites and the shot.
public final class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Every per-slot array below is indexed by slot number, and a slot is freed by setting active
     * to 0.
     */
    private final static int MAX_SPRITES = 180;

    private static TOY_BOX toyBox;

    //stavy hry
    private int gameMenuItem;
    private int gameState;
    private int menuState;
    private int stateTimer = 0;
    private boolean running;
    private int keyCode;
    private int keyState = 0;
    private int menuIndex;
    private int bossState;

    //aktualne nastavenia
    private int level;
    private int playerAngle;
    private int playerIndex;

    //krok casovaca hernej fyziky
    private int tick;

    private int lives;
    private int bonus2;
    private int ammo;
    private int score;
    private int freeSlot;
    private int current;
    private int aimX;
    private int aimY;
    private int gunAngle;
    private int gunPower;
    private int bonus;
    private int healthCap;
    private int lastPattern;
    private int fireFlag;
    private int bulletsInFlight;
    private int cursorX;
    private int cursorY;

    private int energy;
    private int energy2;
    private int comboCount;
    private int maxRows;

    private Random random = new Random();
    private byte[] active = new byte[MAX_SPRITES];
    private int[] entityOwner = new int[MAX_SPRITES];
    private int[] dying = new int[MAX_SPRITES];
    private int[] spriteX = new int[MAX_SPRITES];
    private int[] spriteY = new int[MAX_SPRITES];
    private int[] entitySprite = new int[MAX_SPRITES];
    private int[] spriteKind = new int[MAX_SPRITES];
    private byte[] entityWidth = new byte[MAX_SPRITES];
    private byte[] entityHeight = new byte[MAX_SPRITES];
    private int[] state = new int[MAX_SPRITES];
    private int[] spriteSpeed = new int[MAX_SPRITES];
    private int[] angle = new int[MAX_SPRITES];
    private int[] angle2 = new int[MAX_SPRITES];
    private int[] entityAngle = new int[MAX_SPRITES];
    private int[] entityPhase = new int[MAX_SPRITES];
    private int[] animTimer = new int[MAX_SPRITES];
    private int[] age = new int[MAX_SPRITES];
    private int playerAXL;

    private byte[] frameTable = { 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 2, 3, 0, 0, 1, 0, 0, 0, 2, 3, 0, 0, 0, 1, 0, 2, 3, 0, 2, 3, 0, 1 };

    /**
     * Each alloc call selects freeSlot, and all the writes after it go to that slot; a return of
     * 65535 means no slot, and those writes are skipped.
     */
    private final void loadLevel() {

        int i;
        lives = 3;
        cursorY = 10;
        playerAXL = 0;
        cursorX = 1;
        ammo = 75;
        energy = 0;
        aimX = 0;
        aimY = 0;
        fireFlag = 0;
        energy2 = 100;
        bulletsInFlight = 0;
        bossState = 0;

        // hrac (65535 = no free slot)
        i = allocObject((byte) 0, (byte) 1);
        // If no slot is free for the player, playerIndex and playerAngle keep their values from
        // before.
        if (i != 65535) {
            spriteX[freeSlot] = -3000;
            spriteY[freeSlot] = 0;
            dying[freeSlot] = maxRows;
            angle2[freeSlot] = 13;
            entityAngle[freeSlot] = 0;
            entityPhase[freeSlot] = 600;
            animTimer[freeSlot] = 0;
            age[freeSlot] = 0;
            spriteKind[freeSlot] = 2;
            entitySprite[freeSlot] = 2;
            //Vytvorenie hraca
            playerIndex = freeSlot;
            playerAngle = entityOwner[freeSlot];
        }

        // This must come after the player is set up, because it copies playerIndex and playerAngle
        // into its own animTimer and age.
        i = allocObjectNear((byte) 0, (byte) 2);
        if (i != 65535) {
            spriteX[freeSlot] = 0;
            spriteY[freeSlot] = 0;
            dying[freeSlot] = 300;
            state[freeSlot] = 4 * 2;
            spriteSpeed[freeSlot] = 0;
            animTimer[freeSlot] = playerIndex;
            age[freeSlot] = playerAngle;
            spriteKind[freeSlot] = 2;
            entitySprite[freeSlot] = 0;
        }

        // rozne level
        switch (level) {
            case 0:
                // 1
                gunPower = 7;
                energy = 200;
                gunAngle = 4;
                lastPattern = 0;
                // The alloc result is not stored in i because i is the loop counter. Gives x =
                // -7500, -4500, -1500, 1500, 4500, with matching rows at y -5500 and 5500.
                for (i = 0; i < 5; i++) {
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != 65535) {
                        spriteX[freeSlot] = i * 3000 - 7500;
                        spriteY[freeSlot] = -5500;
                        state[freeSlot] = 100;
                        spriteSpeed[freeSlot] = 0;
                        spriteKind[freeSlot] = 1;
                        entitySprite[freeSlot] = 3 * 27;
                    }
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != 65535) {
                        spriteX[freeSlot] = i * 3000 - 7500;
                        spriteY[freeSlot] = 5500;
                        state[freeSlot] = 100;
                        spriteSpeed[freeSlot] = 0;
                        spriteKind[freeSlot] = 2;
                        entitySprite[freeSlot] = 3 * 27 + 1;
                    }
                }
                for (i = 0; i < 7; i++) {
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != 65535) {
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
                energy = 100 * 12;
                aimX = 0;
                aimY = 0;
                gunAngle = 4;
                lastPattern = 0;
                for (i = 0; i < 2; i++) {
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != 65535) {
                        spriteX[freeSlot] = i * 12000;
                        spriteY[freeSlot] = 1500;
                        state[freeSlot] = 15;
                        spriteSpeed[freeSlot] = 2;
                        spriteKind[freeSlot] = 1;
                        entitySprite[freeSlot] = 3 * 31;
                    }
                }
                for (i = 0; i < 2; i++) {
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != 65535) {
                        spriteX[freeSlot] = i * 12000;
                        spriteY[freeSlot] = 2700;
                        state[freeSlot] = 40;
                        spriteSpeed[freeSlot] = 2;
                        spriteKind[freeSlot] = 1;
                        entitySprite[freeSlot] = 3 * 31 - 1;
                    }
                }
                for (i = 0; i < 2; i++) {
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != 65535) {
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
                energy = 100 * 4;
                aimX = 0;
                aimY = 0;
                gunAngle = 4;
                lastPattern = 0;
                for (i = 0; i < 4; i++) {
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != 65535) {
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
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != 65535) {
                        spriteX[freeSlot] = i * 2000 * 2 + (-4000 * 2 + 2000 * 2 - 2000 * 2);
                        spriteY[freeSlot] = 3000;
                        state[freeSlot] = 40;
                        spriteSpeed[freeSlot] = 4;
                        spriteKind[freeSlot] = 1;
                        entitySprite[freeSlot] = 3 * 38;
                    }
                }
                for (i = 0; i < 4; i++) {
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != 65535) {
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
                energy = 100 * 2;
                aimX = 0;
                aimY = 0;
                gunAngle = 4;
                lastPattern = 0;
                if (allocObjectFromEnd((byte) 0, (byte) 13) != 65535) {
                    spriteX[freeSlot] = 0;
                    spriteY[freeSlot] = -2000;
                    state[freeSlot] = 0;
                    spriteSpeed[freeSlot] = 2;
                    spriteKind[freeSlot] = 1;
                    entitySprite[freeSlot] = 3 * 32;
                }

                for (i = 0; i < 3; i++) {
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != 65535) {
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
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != 65535) {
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
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != 65535) {
                        spriteX[freeSlot] = i * 2000 * 2 + (-3000 * 2 + 2000 * 2 - 2000 * 2) + random.nextInt() % 1000;
                        spriteY[freeSlot] = random.nextInt() % 500 + 2900;
                        state[freeSlot] = 70;
                        spriteSpeed[freeSlot] = 8;
                        spriteKind[freeSlot] = 1;
                        entitySprite[freeSlot] = 3 * 32 + 3;
                    }
                }
                for (i = 0; i < 5; i++) {
                    if (allocObjectFromEnd((byte) 0, (byte) 13) != 65535) {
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
                switch (aimX) {
                    case 0: {
                        energy -= 3;
                        aimY++;
                        // After 200 ticks aimX moves on to 1 and the drain stops. loadLevel zeroes
                        // aimX and aimY, so the drain runs again each time the level starts.
                        if (aimY == 200) {
                            aimX++;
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
        // When dying reaches zero, the sprite leaves an explosion (frame 106) in a new slot and
        // frees its own slot. If no slot is free, it simply vanishes.
        if (dying[current] == 0) {
            if (allocObject((byte) 0, (byte) 4) != 65535) {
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
                    angle[current] = 0;
                }
                if (entityAngle[current] == 63 && prevAngle == 0) {
                    angle[current] = 255;
                }
            }
            entityAngle[current] = entityAngle[current] * 2;
        }
        if (angle2[current] < 5) {
            angle2[current]++;
        }
        if (allocObjectNear((byte) 0, (byte) 4) != 65535) {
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
        // Pickups are collected only while the player's dying value is nonzero.
        if (dying[playerIndex] != 0) {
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
                            // Kind 1 raises the player's dying value by one, up to healthCap + 2.
                            // At the cap it is worth 1000 points, but only while bonus2 is set.
                            // Any other kind toggles bonus.
                            if (entityAngle[current] == 1) {
                                if (dying[playerIndex] < healthCap + 2) {
                                    dying[playerIndex]++;
                                    return;
                                }
                                if (bonus2 != 0) {
                                    score += 10 * 100;
                                }
                                return;
                            }
                            if (bonus == 0) {
                                bonus = 1;
                                return;
                            }
                            bonus = 0;
                        }
                    }
                }
            }
        }
    }

    private final void updateStateSprite() {
        releaseTarget();
        if (dying[current] == 0) {
            if (allocObject((byte) 0, (byte) 4) != 65535) {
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
                if (allocObjectNear((byte) 0, (byte) 4) != 65535) {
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
        if (dying[i] == 0) {
            if (allocObject((byte) 0, (byte) 4) != 65535) {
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
}
