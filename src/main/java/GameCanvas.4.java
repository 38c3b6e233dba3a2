import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

public final class GameCanvas extends FullCanvas implements Runnable
{
	private static TOY_BOX toyBox;
	private int cameraX;
	private boolean paused;
	private int frame = 0;
	private int tick;
	private int bossState;
	private int freeSlot;
	private int playerIndex;
	private int current;
	private int energy;
	private int lastPattern;
	private int bossDying;
	private int anchorY;

	private byte[] active = new byte[180];
	private int[] dying = new int[180];
	private int[] spriteX = new int[180];
	private int[] spriteY = new int[180];
	private int[] entitySprite = new int[180];
	private int[] spriteKind = new int[180];
	private int[] state = new int[180];
	private int[] spriteSpeed = new int[180];
	private int[] angle = new int[180];
	private int[] entityAngle = new int[180];
	private int[] entityPhase = new int[180];
	private int[] animTimer = new int[180];
	private int[] age = new int[180];

	private Random random = new Random();
	private int anchorX;

	/**
	 * Per-tick update for the boss at this.current. dying == 0 runs the break-up sequence; any
	 * other value runs the state machine in state[]. Slots are indexes shared by all the parallel
	 * per-entity arrays.
	 */
	private final void updateSprite()
	{
		int current = this.current;
		releaseTarget();

		if (dying[current] == 0)
		{
			// While breaking up, energy climbs by 100 per tick to a cap of 800. While alive it
			// falls by 100 per tick to -800.
			if (energy < 800)
			{
				energy += 100;
			}

			// falling apart
			if (age[current] == 0)
			{
				stopSound();
				anchorX = 0;
				anchorY = 0;
			}

			entitySprite[current] = 134;

			// debris thrown off while breaking up
			if (age[current] < 28 && allocObject((byte) 0, (byte) 4) != 65535)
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
				bossState = 0;
				active[current] = 0;
				entitySprite[current] = 0;
				return;
			}

			age[current]++;
			return;
		}

		// still kickin'

		if (energy > -800)
		{
			energy -= 100;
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
				  && (spriteY[current] / 50) - 4 <= entityPhase[current] / 50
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

					if (allocProjectile((byte) 32, (byte) 5) != 65535)
					{
						entitySprite[freeSlot] = 18;
						spriteSpeed[freeSlot] = 1;
						spriteKind[freeSlot] = 2;
						entityAngle[freeSlot] = 10022;
						dying[freeSlot] = 1;
						spriteX[freeSlot] = spriteX[this.current] - 1200;
						spriteY[freeSlot] = spriteY[this.current] + 1600;
						state[freeSlot] = i;
					}

					if (allocProjectile((byte) 32, (byte) 5) != 65535)
					{
						entitySprite[freeSlot] = 15;
						spriteKind[freeSlot] = 2;
						entityAngle[freeSlot] = 10018;
						dying[freeSlot] = 1;
						spriteX[freeSlot] = spriteX[this.current] - 1200;
						spriteY[freeSlot] = spriteY[this.current] + 1600;
						state[freeSlot] = i + 1 & 0x7f;
					}

					if (allocProjectile((byte) 32, (byte) 5) != 65535)
					{
						entitySprite[freeSlot] = 15;
						spriteKind[freeSlot] = 2;
						entityAngle[freeSlot] = 10018;
						dying[freeSlot] = 1;
						spriteX[freeSlot] = spriteX[this.current] - 1200;
						spriteY[freeSlot] = spriteY[this.current] + 1600;
						state[freeSlot] = i - 1 & 0x7f;
					}

					if (allocProjectile((byte) 32, (byte) 5) != 65535)
					{
						entitySprite[freeSlot] = 15;
						spriteKind[freeSlot] = 2;
						entityAngle[freeSlot] = 10014;
						dying[freeSlot] = 1;
						spriteX[freeSlot] = spriteX[this.current] - 1200;
						spriteY[freeSlot] = spriteY[this.current] + 1600;
						state[freeSlot] = i + 2 & 0x7f;
					}

					if (allocProjectile((byte) 32, (byte) 5) != 65535)
					{
						entitySprite[freeSlot] = 15;
						spriteKind[freeSlot] = 2;
						entityAngle[freeSlot] = 10014;
						dying[freeSlot] = 1;
						spriteX[freeSlot] = spriteX[this.current] - 1200;
						spriteY[freeSlot] = spriteY[this.current] + 1600;
						state[freeSlot] = i - 2 & 0x7f;
					}

					if (allocProjectile((byte) 0, (byte) 4) != 65535)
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
					entityAngle[current] = random.nextInt() % 200 + 3000;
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

					if (allocProjectile((byte) 0, (byte) 4) != 65535)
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
						if (allocProjectile((byte) 32, (byte) 5) != 65535)
						{
							entitySprite[freeSlot] = 15;
							spriteSpeed[freeSlot] = 0;
							spriteKind[freeSlot] = 2;
							entityAngle[freeSlot] = 10014;
							dying[freeSlot] = 1;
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

					if (allocProjectile((byte) 0, (byte) 4) != 65535)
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
						if (allocProjectile((byte) 32, (byte) 8) != 65535)
						{
							entitySprite[freeSlot] = 15;
							spriteSpeed[freeSlot] = 0;
							spriteKind[freeSlot] = 2;
							angle[freeSlot] = 0;
							entityAngle[freeSlot] = 800;
							entityPhase[freeSlot] = 80;
							animTimer[freeSlot] = 50;
							dying[freeSlot] = 1;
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

					if (allocProjectile((byte) 0, (byte) 4) != 65535)
					{
						spriteX[freeSlot] = spriteX[this.current] + 1000;
						spriteY[freeSlot] = spriteY[this.current] - 2000 + (spriteSpeed[current] - (4 + i)) * 400;
						spriteSpeed[freeSlot] = 1;
						spriteKind[freeSlot] = 2;
						entitySprite[freeSlot] = 17;
					}

					if (allocProjectile((byte) 8, (byte) 7) != 65535)
					{
						entitySprite[freeSlot] = 15;
						spriteSpeed[freeSlot] = 0;
						entityAngle[freeSlot] = 4;
						entityPhase[freeSlot] = 0;
						spriteKind[freeSlot] = 2;
						dying[freeSlot] = 1;
						spriteX[freeSlot] = spriteX[this.current] + 1000;
						spriteY[freeSlot] = spriteY[this.current] - 2000 + (spriteSpeed[current] - (i + 4)) * 400;
						state[freeSlot] = 101 - (spriteSpeed[current] - (4 + i)) & 0x7f;
					}
				}

				// Ticks 14–23 sweep back up, with Y from +2000 to -1600 and angle 91 to 100. Ticks
				// 34–41 fire nothing before hovering resumes at 42.
				if (spriteSpeed[current] >= 14 && spriteSpeed[current] < 24)
				{
					if (allocProjectile((byte) 0, (byte) 4) != 65535)
					{
						spriteX[freeSlot] = spriteX[this.current] + 1000;
						spriteY[freeSlot] = spriteY[this.current] - 2000 + (10 - (spriteSpeed[current] - 14)) * 400;
						spriteSpeed[freeSlot] = 1;
						spriteKind[freeSlot] = 2;
						entitySprite[freeSlot] = 17;
					}

					if (allocProjectile((byte) 8, (byte) 7) != 65535)
					{
						entitySprite[freeSlot] = 15;
						spriteSpeed[freeSlot] = 0;
						entityAngle[freeSlot] = 4;
						entityPhase[freeSlot] = 0;
						spriteKind[freeSlot] = 2;
						dying[freeSlot] = 1;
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

				if (spriteSpeed[current] >= 8 && spriteSpeed[current] < 14 && allocProjectile((byte) 8, (byte) 9) != 65535)
				{
					entitySprite[freeSlot] = 15;
					spriteSpeed[freeSlot] = 0;
					angle[freeSlot] = (spriteSpeed[current] - 8) * 2;
					entityAngle[freeSlot] = 26;
					entityPhase[freeSlot] = 5;
					animTimer[freeSlot] = 1;
					dying[freeSlot] = 15;
					spriteX[freeSlot] = spriteX[this.current] + 1000;
					spriteY[freeSlot] = spriteY[this.current] + 1800;
					state[freeSlot] = angle[current];
				}

				// Ticks 14–17 ramp the shot value 0, 3, 6, 9. Ticks 18–35 hold it at 12, and ticks
				// 36–39 taper it 12, 8, 4, 0.
				if (spriteSpeed[current] >= 14 && spriteSpeed[current] < 18 && allocProjectile((byte) 8, (byte) 9) != 65535)
				{
					entitySprite[freeSlot] = 15;
					spriteSpeed[freeSlot] = (spriteSpeed[current] - 14) * 3;
					angle[freeSlot] = 12 + (spriteSpeed[current] - 14) * 2;
					entityAngle[freeSlot] = 26;
					entityPhase[freeSlot] = 0;
					animTimer[freeSlot] = 0;
					dying[freeSlot] = 15;
					spriteX[freeSlot] = spriteX[this.current] + 1000;
					spriteY[freeSlot] = spriteY[this.current] + 1700;
					state[freeSlot] = angle[current];
				}

				if (spriteSpeed[current] >= 18 && spriteSpeed[current] < 36 && allocProjectile((byte) 8, (byte) 9) != 65535)
				{
					entitySprite[freeSlot] = 15;
					spriteSpeed[freeSlot] = 12;
					angle[freeSlot] = 20;
					entityAngle[freeSlot] = 26;
					entityPhase[freeSlot] = 0;
					animTimer[freeSlot] = 0;
					dying[freeSlot] = 15;
					spriteX[freeSlot] = spriteX[this.current] + 1000;
					spriteY[freeSlot] = spriteY[this.current] + 1700;
					state[freeSlot] = angle[current];
				}

				if (spriteSpeed[current] >= 36 && spriteSpeed[current] < 40 && allocProjectile((byte) 8, (byte) 9) != 65535)
				{
					entitySprite[freeSlot] = 15;
					spriteSpeed[freeSlot] = 12 - (spriteSpeed[current] - 36) * 4;
					angle[freeSlot] = 20 - (spriteSpeed[current] - 36) * 5;
					entityAngle[freeSlot] = 26;
					entityPhase[freeSlot] = 0;
					animTimer[freeSlot] = 1;
					dying[freeSlot] = 15;
					spriteX[freeSlot] = spriteX[this.current] + 1000;
					spriteY[freeSlot] = spriteY[this.current] + 1700;
					state[freeSlot] = angle[current];
				}

				if (spriteSpeed[current] < 36 && allocProjectile((byte) 0, (byte) 4) != 65535)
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
		// This exposes this tick's dying value through bossDying.
		bossDying = dying[current];
	}
}
