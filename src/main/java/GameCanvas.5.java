import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

public final class GameCanvas 
extends FullCanvas
implements Runnable {

    private static TOY_BOX app;
    private int level;
    private boolean paused;
    private int score = 0;
    private int frame;
    private int cameraX;
    private int spawnCount2;
    private int freeSlot;
    private int playerIndex;
    private int current;
    private int lastPattern;
    private int bossHealth;
    private int bossCounter;
    private byte[] active = new byte[180];
    private int[] dying = new int[180];
    private int[] spriteX = new int[180];
    private int[] spriteY = new int[180];
    private int[] entitySprite = new int[180];
    private int[] spriteKind = new int[180];
    private int[] state = new int[180];
    private int[] spriteSpeed = new int[180];
    private int[] angle = new int[180];
    private int[] angle2 = new int[180];
    private int[] entityAngle = new int[180];
    private int[] entityPhase = new int[180];
    private int[] animTimer = new int[180];
    private int[] age = new int[180];
    private Random random = new Random();
    private int anchorX;

    // Updates the boss entity: its death sequence, movement and attack patterns.
    // The allocators return 65535 when no free slot is available.
    private final void updateEntity() {
        int index = this.current;
        this.releaseTarget();
        // A zero value in dying runs the death sequence. In it, age counts frames from 0, and the
        // slot is freed at 32, after 33 calls.
        if (this.dying[index] == 0) {
            if (this.age[index] == 0) {
                this.stopSound();
                this.anchorX = 0;
                this.bossCounter = 0;
            }
            this.entitySprite[index] = 133;
            if (this.age[index] < 28 && this.allocObject((byte)0, (byte)4) != 65535) {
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
                this.spawnCount2 = 0;
                this.active[index] = 0;
                this.entitySprite[index] = 0;
                return;
            }
            this.age[index] = this.age[index] + 1;
            return;
        }
        // Each pose is held for 3 frames, cycling 131, 132, 133, 132 every 12 frames. A negative
        // frame matches none of these, so the sprite is left as it was.
        if (this.frame % 12 / 3 == 0) {
            this.entitySprite[index] = 131;
        }
        if (this.frame % 12 / 3 == 1) {
            this.entitySprite[index] = 132;
        }
        if (this.frame % 12 / 3 == 2) {
            this.entitySprite[index] = 133;
        }
        if (this.frame % 12 / 3 == 3) {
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
                if (this.spriteX[index] / 50 - 4 >= this.entityAngle[index] / 50 || this.spriteY[index] / 50 - 4 > this.entityPhase[index] / 50 || this.spriteX[index] / 50 + 4 <= this.entityAngle[index] / 50 || this.spriteY[index] / 50 + 4 <= this.entityPhase[index] / 50) break;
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
                    if (this.allocObjectNear((byte)0, (byte)4) != 65535) {
                        this.spriteX[this.freeSlot] = this.spriteX[this.current] - 2300;
                        this.spriteY[this.freeSlot] = this.spriteY[this.current] - 600;
                        this.spriteSpeed[this.freeSlot] = 1;
                        this.spriteKind[this.freeSlot] = 2;
                        this.entitySprite[this.freeSlot] = 17;
                    }
                    for (int i = 0; i < 16; ++i) {
                        if (this.allocObjectNear((byte)32, (byte)8) == 65535) continue;
                        this.entitySprite[this.freeSlot] = 15;
                        this.spriteSpeed[this.freeSlot] = 0;
                        this.spriteKind[this.freeSlot] = 2;
                        this.angle[this.freeSlot] = 2;
                        if (this.dying[index] < 100 && this.spriteSpeed[index] == 8) {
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
                        this.dying[this.freeSlot] = 1;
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
                    if (this.allocObjectNear((byte)0, (byte)4) != 65535) {
                        this.spriteX[this.freeSlot] = this.spriteX[this.current] - 1600;
                        this.spriteY[this.freeSlot] = this.spriteY[this.current] - 1600;
                        this.spriteSpeed[this.freeSlot] = 1;
                        this.spriteKind[this.freeSlot] = 2;
                        this.entitySprite[this.freeSlot] = 17;
                    }
                    if (this.allocObjectNear((byte)32, (byte)8) != 65535) {
                        this.entitySprite[this.freeSlot] = 15;
                        this.spriteSpeed[this.freeSlot] = 0;
                        this.spriteKind[this.freeSlot] = 2;
                        this.angle[this.freeSlot] = 2;
                        if (this.dying[index] < 100) {
                            // The spread is 108 plus -31 to 31, or -23 to 23 at 100 health or
                            // more. The & 127 wraps the result onto the circle, so 139 becomes 11.
                            this.angle2[this.freeSlot] = 108 + this.random.nextInt() % 32 & 127;
                        } else {
                            this.angle2[this.freeSlot] = 108 + this.random.nextInt() % 24 & 127;
                        }
                        this.entityAngle[this.freeSlot] = 700;
                        this.entityPhase[this.freeSlot] = 80;
                        this.animTimer[this.freeSlot] = 30;
                        this.dying[this.freeSlot] = 1;
                        this.spriteX[this.freeSlot] = this.spriteX[this.current] - 1600;
                        this.spriteY[this.freeSlot] = this.spriteY[this.current] - 1600;
                        if (this.dying[index] < 100) {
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
                    if (this.allocObject((byte)8, (byte)6) != 65535) {
                        this.entitySprite[this.freeSlot] = 35;
                        this.spriteX[this.freeSlot] = this.spriteX[index] + 1200;
                        this.spriteY[this.freeSlot] = this.spriteY[index] - 800;
                        this.dying[this.freeSlot] = 3;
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
                    if (this.allocObjectNear((byte)0, (byte)4) != 65535) {
                        // The x offset walks 0, 0, 100, 100 and up to 700, then repeats every 16
                        // volleys.
                        this.spriteX[this.freeSlot] = this.spriteX[index] + 1200 + this.entityAngle[index] % 16 / 2 * 100;
                        this.spriteY[this.freeSlot] = this.spriteY[index] - 500;
                        this.spriteSpeed[this.freeSlot] = 1;
                        this.spriteKind[this.freeSlot] = 2;
                        this.entitySprite[this.freeSlot] = 20;
                    }
                    if (this.allocObject((byte)8, (byte)10) != 65535) {
                        this.spriteX[this.freeSlot] = this.spriteX[index] + 1200 + this.entityAngle[index] % 16 / 2 * 100;
                        this.spriteY[this.freeSlot] = this.spriteY[index] - 500;
                        this.dying[this.freeSlot] = 3;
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
                    if (this.allocObjectNear((byte)0, (byte)4) != 65535) {
                        // The x offset is -400 plus 0 to 1000 in steps of 200, advancing every two
                        // volleys.
                        this.spriteX[this.freeSlot] = this.spriteX[index] - 400 + this.entityAngle[index] % 12 / 2 * 200;
                        this.spriteY[this.freeSlot] = this.spriteY[index] + 700;
                        this.spriteSpeed[this.freeSlot] = 1;
                        this.spriteKind[this.freeSlot] = 2;
                        this.entitySprite[this.freeSlot] = 17;
                    }
                    if (this.allocObjectNear((byte)32, (byte)5) != 65535) {
                        this.entitySprite[this.freeSlot] = 15;
                        this.spriteSpeed[this.freeSlot] = 0;
                        this.spriteKind[this.freeSlot] = 2;
                        this.entityAngle[this.freeSlot] = 10020;
                        this.dying[this.freeSlot] = 1;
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
        // dying holds the boss's remaining health here. Zero starts the death sequence, and below
        // 100 the volleys in states 2 and 3 change.
        this.bossHealth = this.dying[index];
    }
}
