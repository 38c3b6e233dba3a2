import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

/**
 * Entities live in fixed-size parallel arrays indexed by slot. Every per-entity array must stay
 * MAX_ENTITIES long, and one entity's values are spread across all of them at the same index.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    private static final int MAX_ENTITIES = 180;
    /**
     * Spawns compare allocObject's result against this value; on a match nothing is written for
     * that entity and level2 is not counted.
     */
    private static final int NO_SLOT = 65535;

    private static TOY_BOX screen;

    private Sound   sound;
    private int     score;
    /**
     * One entry per slot. Bosses start their entry equal to bossHealth and bossMaxHealth.
     */
    private int[]   dying = new int[MAX_ENTITIES];
    private int[]   spriteX = new int[MAX_ENTITIES];
    private int[]   spriteY = new int[MAX_ENTITIES];
    private int[]   entitySprite = new int[MAX_ENTITIES];
    private int[]   spriteKind = new int[MAX_ENTITIES];
    private byte[]  entityWidth = new byte[MAX_ENTITIES];
    private byte[]  entityHeight = new byte[MAX_ENTITIES];
    private int[]   state = new int[MAX_ENTITIES];
    private int[]   spriteSpeed = new int[MAX_ENTITIES];
    private int[]   angle = new int[MAX_ENTITIES];
    private int[]   angle2 = new int[MAX_ENTITIES];
    private int[]   entityAngle = new int[MAX_ENTITIES];
    private int[]   entityPhase = new int[MAX_ENTITIES];
    private int[]   animTimer = new int[MAX_ENTITIES];
    /**
     * Spawns write the new entity's fields through this index rather than the value allocObject
     * returns, so after a successful call it must point at the new slot.
     */
    private int     freeSlot;
    private int     playerIndex;
    private int     enemyIndex;
    private byte[]  currentMap;
    private Random  random = new Random();
    private int     anchorX;
    private int     gunAngle;
    private int     level2;
    private int     currentRound;
    private int     bonusFlag;
    private int     spawnCount2;
    private int     bonus2;
    private int     bossHealth;
    private int     bossMaxHealth;

    /**
     * Counts pickup spawns. Its value mod 3 picks the height and mod 2 the direction.
     */
    private int dropTimer;

    // Reads the next cell of the spawn map and places the enemies or boss it encodes.
    private final void stepSpawner(int index) {
        // Each map row is two bytes: the first picks a 14-cell pattern in spriteTable, and the
        // second (b5) holds modifier bits. For the spawner's slot, entityAngle holds the row and
        // entityPhase the column. Row 3, column 5 reads flags = currentMap[6], cell =
        // spriteTable[flags * 14 + 5] and b5 = currentMap[7]. Nothing here stops at the end of the
        // map, so currentMap must hold two bytes for every row the spawner reaches.
        byte flags = currentMap[entityAngle[index] * 2];
        byte cell = spriteTable[flags * 14 + entityPhase[index]];
        byte b5 = currentMap[entityAngle[index] * 2 + 1];
        // 96 ends the current row early
        if (cell == 96) {
            // Only one early end is honoured per call. If the next row's first cell is also 96, it
            // reaches the default case and is used up as an empty cell.
            entityPhase[index] = 0;
            entityAngle[index]++;
            bonusFlag = 0;
            level2 = 0;
            currentRound++;
            flags = currentMap[entityAngle[index] * 2];
            cell = spriteTable[flags * 14 + entityPhase[index]];
            b5 = currentMap[entityAngle[index] * 2 + 1];
        }
        // These checks follow the early-end step, so a marker that becomes the current cell there
        // still takes effect in the same call. This marker spawns nothing, since -32 matches no
        // case below.
        if (cell == -32) {
            stopSound();
            playSound(1);
            anchorX = 0;
            bonusFlag = 0;
            level2 = 0;
            spawnCount2 = 2;
            entityAngle[playerIndex] = 2;
            animTimer[playerIndex] = 0;
        }
        // Clearing the cell makes this step spawn nothing. bonusFlag stays set until the row
        // changes, so the test below repeats on every later call, and cells after the 64 still
        // spawn while level2 is nonzero.
        if (cell == 64) {
            bonusFlag = 1;
            cell = 0;
        }
        // the row is skipped once everything spawned in it is gone
        if (bonusFlag == 1 && level2 == 0) {
            // If nothing was spawned in the row since it began, level2 is already 0 and the row
            // advances in this same call. Unlike the other two row changes, this one leaves
            // currentRound unchanged. The cell loaded here still spawns before the phase step at
            // the end moves on to column 1.
            entityPhase[index] = 0;
            entityAngle[index]++;
            bonusFlag = 0;
            if (bonus2 != 0) {
                score += 300;
            }
            flags = currentMap[entityAngle[index] * 2];
            cell = spriteTable[flags * 14 + entityPhase[index]];
            b5 = currentMap[entityAngle[index] * 2 + 1];
        }
        // Enemy cases add one to level2 for each entity actually placed. Pickups and bosses do
        // not, so they never hold up the row skip above.
        switch (cell) {
            case 1: {
                int n = allocObject((byte) 8, (byte) 16);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7250;
                    if ((b5 & 1) == 1) spriteY[freeSlot] = 3000;
                    else               spriteY[freeSlot] = -1000;
                    // Bit 2 is tested first and wins. Bit 1 only counts when bit 2 is clear, which
                    // is what (b5 & 6) == 2 requires.
                    if ((b5 & 4) == 4) entityAngle[freeSlot] = 2;
                    else if ((b5 & 6) == 2) entityAngle[freeSlot] = 1;
                    // Across the enemy cases, dying starts lower when bonus2 is 0.
                    dying[freeSlot] = 3;
                    if (bonus2 == 0) dying[freeSlot] = 2;
                    angle[freeSlot] = 101;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 52;
                    level2++;
                }
                break;
            }
            case 2: {
                int n = allocObject((byte) 8, (byte) 16);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7500;
                    if ((b5 & 1) == 1) spriteY[freeSlot] = -1000;
                    else               spriteY[freeSlot] = 3000;
                    if ((b5 & 4) == 4) entityAngle[freeSlot] = 2;
                    else if ((b5 & 6) == 2) entityAngle[freeSlot] = 1;
                    dying[freeSlot] = 3;
                    if (bonus2 == 0) dying[freeSlot] = 2;
                    angle[freeSlot] = 101;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 52;
                    level2++;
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
                    dying[freeSlot] = 2;
                    state[freeSlot] = 8;
                    // Masking with 0x7F wraps any result into 0..127; 126 + 4 = 130 becomes 130 &
                    // 127 = 2.
                    angle[freeSlot] = ((computeAngle(spriteX[freeSlot], spriteY[freeSlot], spriteX[playerIndex], spriteY[playerIndex]) + 4) & 0x7F);
                    angle2[freeSlot] = currentRound;
                    if ((b5 & 1) == 1) entityAngle[freeSlot] = 1;
                    entitySprite[freeSlot] = 52;
                    level2++;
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
                    // Cells 4 to 7 give y = -4200, -1400, 1400, 4200, and bit 0 of b5 reverses
                    // that order.
                    if ((b5 & 1) == 0) spriteY[freeSlot] = 2800 * (cell - 4) - 4200;
                    else               spriteY[freeSlot] = 2800 * (7 - cell) - 4200;
                    // Bit 1 of b5 selects the second set of angles, each 2 further from 96 than in
                    // the first set.
                    if ((b5 & 2) == 0) {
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
                    dying[freeSlot] = 3;
                    if (bonus2 == 0) dying[freeSlot] = 2;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 57;
                    level2++;
                }
                break;
            }
            case 8: {
                int n = allocObject((byte) 8, (byte) 17);
                if (n != NO_SLOT) {
                    // Two entities mirrored about y = 0. Each is placed only if its own allocation
                    // succeeds, so one may appear without the other.
                    if ((b5 & 1) == 0) entityAngle[freeSlot] = 14;
                    else               entityAngle[freeSlot] = 21;
                    spriteX[freeSlot] = 6800;
                    spriteY[freeSlot] = -4000;
                    angle[freeSlot] = 98;
                    dying[freeSlot] = 3;
                    if (bonus2 == 0) dying[freeSlot] = 2;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 57;
                    level2++;
                }
                n = allocObject((byte) 8, (byte) 17);
                if (n != NO_SLOT) {
                    if ((b5 & 1) == 0) entityAngle[freeSlot] = 14;
                    else               entityAngle[freeSlot] = 2;
                    spriteX[freeSlot] = 6800;
                    spriteY[freeSlot] = 4000;
                    angle[freeSlot] = 94;
                    dying[freeSlot] = 3;
                    if (bonus2 == 0) dying[freeSlot] = 2;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 57;
                    level2++;
                }
                break;
            }
            case 9: {
                int n = allocObject((byte) 8, (byte) 17);
                if (n != NO_SLOT) {
                    if ((b5 & 1) == 0) entityAngle[freeSlot] = 14;
                    else               entityAngle[freeSlot] = 7;
                    spriteX[freeSlot] = 6800;
                    spriteY[freeSlot] = -2000;
                    angle[freeSlot] = 98;
                    dying[freeSlot] = 3;
                    if (bonus2 == 0) dying[freeSlot] = 2;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 57;
                    level2++;
                }
                n = allocObject((byte) 8, (byte) 17);
                if (n != NO_SLOT) {
                    if ((b5 & 1) == 0) entityAngle[freeSlot] = 14;
                    else               entityAngle[freeSlot] = 7;
                    spriteX[freeSlot] = 6800;
                    spriteY[freeSlot] = 2000;
                    angle[freeSlot] = 94;
                    dying[freeSlot] = 3;
                    if (bonus2 == 0) dying[freeSlot] = 2;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 57;
                    level2++;
                }
                break;
            }
            case 10: {
                int n = allocObject((byte) 8, (byte) 18);
                if (n != NO_SLOT) {
                    if ((b5 & 1) == 1) state[freeSlot] = 1;
                    spriteX[freeSlot] = 7500;
                    spriteY[freeSlot] = 4800;
                    dying[freeSlot] = 5;
                    if (bonus2 == 0) dying[freeSlot] = 3;
                    angle[freeSlot] = 100;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 61;
                    level2++;
                }
                break;
            }
            case 11: {
                int n = allocObject((byte) 8, (byte) 18);
                if (n != NO_SLOT) {
                    if ((b5 & 1) == 1) state[freeSlot] = 1;
                    spriteX[freeSlot] = 7500;
                    spriteY[freeSlot] = 4200;
                    dying[freeSlot] = 5;
                    if (bonus2 == 0) dying[freeSlot] = 3;
                    angle[freeSlot] = 80;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 61;
                    level2++;
                }
                break;
            }
            case 12: {
                int n = allocObject((byte) 8, (byte) 18);
                if (n != NO_SLOT) {
                    if ((b5 & 1) == 1) state[freeSlot] = 1;
                    spriteX[freeSlot] = 7500;
                    spriteY[freeSlot] = 3600;
                    dying[freeSlot] = 5;
                    if (bonus2 == 0) dying[freeSlot] = 3;
                    angle[freeSlot] = 60;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 61;
                    level2++;
                }
                break;
            }
            case 13: {
                int n = allocObject((byte) 8, (byte) 18);
                if (n != NO_SLOT) {
                    if ((b5 & 1) == 1) state[freeSlot] = 1;
                    spriteX[freeSlot] = 7500;
                    spriteY[freeSlot] = 4000;
                    dying[freeSlot] = 5;
                    if (bonus2 == 0) dying[freeSlot] = 3;
                    angle[freeSlot] = 80;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 61;
                    level2++;
                }
                break;
            }
            case 14: {
                int n = allocObject((byte) 8, (byte) 18);
                if (n != NO_SLOT) {
                    if ((b5 & 1) == 1) state[freeSlot] = 1;
                    spriteX[freeSlot] = 7500;
                    spriteY[freeSlot] = 4800;
                    dying[freeSlot] = 5;
                    if (bonus2 == 0) dying[freeSlot] = 3;
                    angle[freeSlot] = 100;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 61;
                    level2++;
                }
                n = allocObject((byte) 8, (byte) 18);
                if (n != NO_SLOT) {
                    if ((b5 & 1) == 1) state[freeSlot] = 1;
                    spriteX[freeSlot] = 7500;
                    spriteY[freeSlot] = 3200;
                    dying[freeSlot] = 5;
                    if (bonus2 == 0) dying[freeSlot] = 3;
                    angle[freeSlot] = 50;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 61;
                    level2++;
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
                    dying[freeSlot] = 4;
                    if (bonus2 == 0) dying[freeSlot] = 2;
                    state[freeSlot] = 0;
                    spriteSpeed[freeSlot] = 67 + random.nextInt() % 3;
                    angle[freeSlot] = 800;
                    angle2[freeSlot] = currentRound;
                    if ((b5 & 1) == 1) entityAngle[freeSlot] = 1;
                    entitySprite[freeSlot] = 46;
                    level2++;
                }
                break;
            }
            case 16: {
                int n = allocObject((byte) 8, (byte) 19);
                if (n != NO_SLOT) {
                    // x ranges from -3900 to 5900.
                    spriteX[freeSlot] = 1000 + (random.nextInt() % 50) * 100;
                    spriteY[freeSlot] = -7500;
                    dying[freeSlot] = 4;
                    if (bonus2 == 0) dying[freeSlot] = 2;
                    state[freeSlot] = 0;
                    spriteSpeed[freeSlot] = 66;
                    angle[freeSlot] = 800;
                    angle2[freeSlot] = currentRound;
                    if ((b5 & 1) == 1) entityAngle[freeSlot] = 1;
                    // When bits 0 and 1 are both set, bit 1 wins because its write comes last.
                    if ((b5 & 2) == 2) entityAngle[freeSlot] = 2;
                    entitySprite[freeSlot] = 46;
                    level2++;
                }
                break;
            }
            case 17: {
                // a row of nine columns with one gap that moves at most three places per row
                int b8 = Math.abs(random.nextInt() % 7) + 1;
                if (gunAngle > (b8 + 3)) b8 = gunAngle - 3;
                if (gunAngle < (b8 - 3)) b8 = gunAngle + 3;
                gunAngle = b8;
                for (int column = 0; column < 9; column++) {
                    if (column != b8) {
                        int n = allocObject((byte) 8, (byte) 19);
                        if (n != NO_SLOT) {
                            // Columns 0 to 8 land at x = -6000 to 6000, 1500 apart, so up to eight
                            // entities are added to level2.
                            spriteX[freeSlot] = (column * 1500) - 6000;
                            spriteY[freeSlot] = -7500;
                            dying[freeSlot] = 9;
                            if (bonus2 == 0) dying[freeSlot] = 6;
                            state[freeSlot] = 0;
                            spriteSpeed[freeSlot] = 64;
                            angle[freeSlot] = 700;
                            angle2[freeSlot] = currentRound;
                            entityAngle[freeSlot] = 2;
                            entitySprite[freeSlot] = 46;
                            level2++;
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
                    dying[freeSlot] = 5;
                    if (bonus2 == 0) dying[freeSlot] = 3;
                    if ((b5 & 1) == 1) entityAngle[freeSlot] = 1;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 61;
                    level2++;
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
                    // Bit 1 of b5 mirrors the heights about y = 0; cell 24 stays at 0 either way.
                    if ((b5 & 2) == 0) {
                        if ((b5 & 1) == 1) entityAngle[freeSlot] = 1;
                        else               entityAngle[freeSlot] = 0;
                        if (cell == 20) { spriteY[freeSlot] = -4500;}
                        if (cell == 21) { spriteY[freeSlot] = -1500;}
                        if (cell == 22) { spriteY[freeSlot] = 1500;}
                        if (cell == 23) { spriteY[freeSlot] = 4500;}
                        if (cell == 24) { spriteY[freeSlot] = 0;}
                    } else {
                        if ((b5 & 1) == 1) entityAngle[freeSlot] = 2;
                        else               entityAngle[freeSlot] = 0;
                        if (cell == 20) { spriteY[freeSlot] = 4500;}
                        if (cell == 21) { spriteY[freeSlot] = 1500;}
                        if (cell == 22) { spriteY[freeSlot] = -1500;}
                        if (cell == 23) { spriteY[freeSlot] = -4500;}
                        if (cell == 24) { spriteY[freeSlot] = 0;}
                    }
                    dying[freeSlot] = 9;
                    if (bonus2 == 0) dying[freeSlot] = 6;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 67;
                    level2++;
                }
                break;
            }
            case 25: {
                int n = allocObject((byte) 8, (byte) 21);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7250; spriteY[freeSlot] = -4000;
                    if ((b5 & 1) == 1) entityAngle[freeSlot] = 1;
                    else               entityAngle[freeSlot] = 0;
                    dying[freeSlot] = 9;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 67;
                    level2++;
                }
                n = allocObject((byte) 8, (byte) 21);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7250; spriteY[freeSlot] = 4000;
                    if ((b5 & 1) == 1) entityAngle[freeSlot] = 2;
                    else               entityAngle[freeSlot] = 0;
                    dying[freeSlot] = 9;
                    if (bonus2 == 0) dying[freeSlot] = 6;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 67;
                    level2++;
                }
                break;
            }
            case 26: {
                int n = allocObject((byte) 8, (byte) 21);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7250;
                    spriteY[freeSlot] = -2500;
                    if ((b5 & 1) == 1) entityAngle[freeSlot] = 1;
                    else               entityAngle[freeSlot] = 0;
                    dying[freeSlot] = 9;
                    if (bonus2 == 0) dying[freeSlot] = 6;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 67;
                    level2++;
                }
                n = allocObject((byte) 8, (byte) 21);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7250;
                    spriteY[freeSlot] = 2500;
                    if ((b5 & 1) == 1) entityAngle[freeSlot] = 2;
                    else               entityAngle[freeSlot] = 0;
                    dying[freeSlot] = 9;
                    if (bonus2 == 0) dying[freeSlot] = 6;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 67;
                    level2++;
                }
                break;
            }
            case 27: {
                int n = allocObject((byte) 8, (byte) 21);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7250;
                    spriteY[freeSlot] = ((random.nextInt() % 50) * 100);
                    entityAngle[freeSlot] = 3;
                    dying[freeSlot] = 7;
                    angle2[freeSlot] = currentRound;
                    entitySprite[freeSlot] = 67;
                    level2++;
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
                    dying[freeSlot] = 10;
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
                    dying[freeSlot] = 4;
                    if (bonus2 == 0) dying[freeSlot] = 3;
                    angle2[freeSlot] = currentRound;
                    if ((b5 & 1) == 1) entityAngle[freeSlot] = 1;
                    entitySprite[freeSlot] = 52;
                    level2++;
                }
                break;
            }
            case 31: {
                int n = allocObject((byte) 8, (byte) 22);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7000; spriteY[freeSlot] = -4000;
                    dying[freeSlot] = 4;
                    if (bonus2 == 0) dying[freeSlot] = 3;

                    angle2[freeSlot] = currentRound;
                    if ((b5 & 1) == 1) entityAngle[freeSlot] = 1;
                    entitySprite[freeSlot] = 52;
                    level2++;
                }
                n = allocObject((byte) 8, (byte) 22);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7000; spriteY[freeSlot] = 0;
                    dying[freeSlot] = 4;
                    if (bonus2 == 0) dying[freeSlot] = 3;
                    angle2[freeSlot] = currentRound;
                    if ((b5 & 1) == 1) entityAngle[freeSlot] = 1;
                    entitySprite[freeSlot] = 52;
                    level2++;
                }
                n = allocObject((byte) 8, (byte) 22);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7000; spriteY[freeSlot] = 4000;
                    dying[freeSlot] = 4;
                    if (bonus2 == 0) dying[freeSlot] = 3;

                    angle2[freeSlot] = currentRound;
                    if ((b5 & 1) == 1) entityAngle[freeSlot] = 1;
                    entitySprite[freeSlot] = 52;
                    level2++;
                }
                break;
            }
            case 32: {
                int n = allocObject((byte) 8, (byte) 22);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 700; spriteY[freeSlot] = -2000;
                    dying[freeSlot] = 4;
                    if (bonus2 == 0) dying[freeSlot] = 3;

                    angle2[freeSlot] = currentRound;
                    if ((b5 & 1) == 1) entityAngle[freeSlot] = 1;
                    entitySprite[freeSlot] = 52;
                    level2++;
                }
                n = allocObject((byte) 8, (byte) 22);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7000; spriteY[freeSlot] = 2000;
                    dying[freeSlot] = 4;
                    if (bonus2 == 0) dying[freeSlot] = 3;

                    angle2[freeSlot] = currentRound;
                    if ((b5 & 1) == 1) entityAngle[freeSlot] = 1;
                    entitySprite[freeSlot] = 52;
                    level2++;
                }
                break;
            }
            case 33: {
                int n = allocObject((byte) 8, (byte) 22);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 7500; spriteY[freeSlot] = ((random.nextInt() % 50) * 100);
                    dying[freeSlot] = 4;
                    if (bonus2 == 0) dying[freeSlot] = 3;
                    angle2[freeSlot] = currentRound;
                    if ((b5 & 1) == 1) entityAngle[freeSlot] = 1;
                    entitySprite[freeSlot] = 52;
                    level2++;
                }
                break;
            }
            case 34: {
                int n = allocObject((byte) 12, (byte) 23);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 9000; spriteY[freeSlot] = 0;
                    // dying, bossHealth and bossMaxHealth start equal; change all three together.
                    // Bosses set spawnCount2 to 1 and are not counted in level2.
                    dying[freeSlot] = 300; bossHealth = 300; bossMaxHealth = 300;
                    spriteSpeed[freeSlot] = 15; angle2[freeSlot] = 0; spriteKind[freeSlot] = 1;
                    // entityWidth and entityHeight are bytes, so sizes above 127 would wrap
                    // negative.
                    entitySprite[freeSlot] = 128; entityWidth[freeSlot] = 70; entityHeight[freeSlot] = 70;
                    spawnCount2 = 1;
                }
                break;
            }
            case 35: {
                int n = allocObject((byte) 12, (byte) 24);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 9000; spriteY[freeSlot] = 2500;
                    dying[freeSlot] = 300; bossHealth = 300; bossMaxHealth = 300;
                    spriteSpeed[freeSlot] = 20; angle2[freeSlot] = 0; spriteKind[freeSlot] = 1;
                    entitySprite[freeSlot] = 128; entityWidth[freeSlot] = 70; entityHeight[freeSlot] = 70;
                    spawnCount2 = 1;
                }
                break;
            }
            case 36: {
                int n = allocObject((byte) 12, (byte) 25);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 10000; spriteY[freeSlot] = 3400;
                    dying[freeSlot] = 500; bossHealth = 500; bossMaxHealth = 500;
                    spriteSpeed[freeSlot] = 20; angle2[freeSlot] = 0; spriteKind[freeSlot] = 1;
                    entitySprite[freeSlot] = 128; entityWidth[freeSlot] = 80; entityHeight[freeSlot] = 90;
                    spawnCount2 = 1;
                }
                break;
            }
            case 37: {
                int n = allocObject((byte) 12, (byte) 27);
                if (n != NO_SLOT) {
                    spriteX[freeSlot] = 12000; spriteY[freeSlot] = -1100;
                    dying[freeSlot] = 1200; bossHealth = 1200; bossMaxHealth = 1200;

                    spriteSpeed[freeSlot] = 20; angle2[freeSlot] = 0; spriteKind[freeSlot] = 1;
                    entitySprite[freeSlot] = 128; entityWidth[freeSlot] = 80; entityHeight[freeSlot] = 90;
                    spawnCount2 = 1;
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
            bonusFlag = 0; level2 = 0; currentRound++;
        }
    }
}
