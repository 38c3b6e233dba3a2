import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

/**
 * Full-screen game canvas. Every game object lives in one of 180 slots spread over the parallel
 * arrays below. active[i] nonzero marks a slot in use, and entityType[i] picks its update code.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
	private static TOY_BOX midlet;
	private int screenWidth;
	private int screenHeight;
	private int centerX;
	private int centerY;
	private Sound sound;
	private int keyFlags = 0;
	private boolean running;
	private int menuState;
	private int menuIndex = 0;
	private int mode;
	private int tick;
	private int level;
	private int bulletsInFlight;
	private int gameState;
	private int bonusFlag;
	private int spawnCount2;
	private int bonus2;
	private int ammo;
	private int score;
	private int fallTimer;
	private int freeSlot;
	private int playerIndex;
	private int energy;
	private int current;
	private int scrollSpeed;
	private int patternIndex;
	private int gunPower;
	private int maxRows;
	private int hitsPerKill;
	private int lastPattern;
	private int bossBlocked;
	private int energy2;
	private int fireFlag;
	private int bossState;
	private int bossPhase;
	private int bossCounter;
	private int bossHealth;
	private int respawnFlag;
	private int cursorX;
	private int cursorY;
	private int extraLives;
	/**
	 * These 20-entry arrays are indexed by boss part number, not by slot. cellValues maps a part
	 * number to its slot.
	 */
	private int[] cellValues = new int[20];
	private int[] offsetX = new int[20];
	private int[] offsetY2 = new int[20];
	private int[] angles = new int[20];
	private int[] partFrame = new int[20];
	private int[] modes = new int[20];
	private int[] counters = new int[20];
	private int[] headings = new int[20];
	/**
	 * The 180-entry arrays are indexed by slot. Fields such as angle, angle2, entityAngle,
	 * entityPhase, animTimer, age, state and spriteSpeed mean different things for each entity
	 * type.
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
	private byte[] frameTable = {0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 2, 3, 0, 0, 1, 0, 0, 0, 2, 3, 0, 0, 0, 1, 0, 2, 3, 0, 2, 3, 0,
			1};
	private Random random = new Random();
	private int anchorX;

	/**
	 * Advances every active slot by one frame, in slot order. current is set first because the
	 * bodies read spriteX[current] and pass it to computeAngle. Objects spawned into a higher slot
	 * are updated in this same pass; those in a lower slot wait until the next frame.
	 */
	private final void updateEntities() {
		for (int i = 0; i < 180; i++) {
			if (active[i] != 0) {
				current = i;
				switch (entityType[i]) {
					case 0:
						if (age[i] == 0) {
							loadLevel();
							age[i] = 1;
						}
						if (tick == 60 && fallTimer == 3) {
							fallTimer = 0;
						}
						if (spawnCount2 == 0) {
							animTimer[i]++;
							if (animTimer[i] % 7 == 0) {
								stepSpawner(i);
							}
						}
						tickIntro();
						// bossState 2 is the bomb. On each of its frames every live slot flagged
						// with bits 1 and 0x20 is killed; phase 1 then sweeps columns of
						// explosions.
						if (bossState == 2) {
							for (int j = 0; j < 180; j++) {
								if ((active[j] & 1) == 1 && (active[j] & 0x20) == 32 && dying[j] != 0) {
									dying[j] = 0;
									entityHit[j] = 0;
									age[j] = 0;
								}
							}
							switch (bossPhase) {
								case 0:
									cursorX = 3;
									cursorY = 1;
									extraLives = 1;
									bossPhase++;
									break;
								case 1:
									// Counts 6..22 place one column of 11 per frame. x = -6000 +
									// (count - 6) * 800 runs from -6000 to 6800, and y runs from
									// -5500 to 5500 in steps of 1100. The bomb ends at count 35.
									if (bossCounter > 5 && bossCounter < 23) {
										for (int row = 0; row < 11; row++) {
											// A result of 65535 means no slot was free. freeSlot
											// is written only after a success.
											if (allocObject((byte) 2, (byte) 2) != 65535) {
												spriteX[freeSlot] = -6000 + (bossCounter - 6) * 800;
												spriteY[freeSlot] = row * 1100 - 5500;
												state[freeSlot] = 7;
												spriteSpeed[freeSlot] = 0;
												spriteKind[freeSlot] = 2;
												entitySprite[freeSlot] = 106;
											}
										}
									}
									bossCounter++;
									if (bossCounter == 35) {
										bossState = 0;
									}
									break;
								default:
									break;
							}
						}
						// dying[playerIndex] is the player's remaining hits. Reaching 0 starts a
						// 60-frame countdown in angle2.
						if (dying[playerIndex] == 0 && angle2[i] == 0) {
							anchorX = 0;
							angle2[i] = 60;
							fallTimer = 1;
						}
						if (angle2[i] != 0) {
							angle2[i]--;
							// Ten frames before the end, cursorX 2 starts cursorY climbing from 0
							// to 10, finishing as the countdown reaches 0.
							if (angle2[i] == 10) {
								cursorX = 2;
								cursorY = 0;
								extraLives = 0;
							}
							if (angle2[i] == 0) {
								endRound();
								stopSound();
								anchorX = 0;
							}
						} else {
							// While spawnCount2 is 2, ammo runs down by one per frame. At 10 the
							// same climb starts, and at 0 the level ends.
							if (spawnCount2 == 2) {
								fallTimer = 2;
								ammo--;
							}
							if (ammo == 10) {
								cursorX = 2;
								cursorY = 0;
								extraLives = 0;
							}
							if (ammo == 0) {
								endRound();
								stopSound();
								anchorX = 0;
								// The level bonus comes from remaining hits. With 3 left and
								// bonus2 set, score gains 3000 and maxRows becomes 4; without
								// bonus2 it becomes 6. Either way it is capped at hitsPerKill + 2.
								if (bonus2 != 0) {
									score += dying[playerIndex] * 1000;
									maxRows = dying[playerIndex] + 1;
								} else {
									maxRows = dying[playerIndex] + 3;
								}
								if (maxRows > hitsPerKill + 2) {
									maxRows = hitsPerKill + 2;
								}
								endRound();
								stopSound();
								anchorX = 0;
								mode = 2;
								bulletsInFlight = 0;
								bonusFlag = 0;
								spawnCount2 = 0;
								// All 180 slots are freed, this controller included, so the
								// remaining slots are skipped this frame.
								for (int j = 0; j < 180; j++) {
									active[j] = 0;
								}
								fallTimer = 0;
								// Levels run 0..3. After level 3 the counter wraps to 0 and mode
								// stays 2.
								if (level != 3) {
									level++;
									mode = 1;
									anchorX = 1;
									playSound(0);
								} else {
									level = 0;
								}
							}
						}
						// cursorX selects how cursorY moves. 1 counts down to 0; 2 counts up to
						// 10; 3 climbs by 3 and hands over to 4, which falls by 3 and resets.
						// Starting mode 3 from 1 gives 1, 4, 7, 10, 7, 4, 0.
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
						if (cursorX == 3 && cursorY < 10) {
							cursorY += 3;
							if (cursorY >= 10) {
								cursorX = 4;
							}
							// The break leaves the type-0 case, so mode 4 does not start in the
							// same frame that mode 3 ends.
							break;
						}
						if (cursorX == 4 && cursorY > 0) {
							cursorY -= 3;
							if (cursorY <= 1) {
								cursorX = 0;
								cursorY = 0;
							}
						}
						break;
					case 1:
						if (dying[i] == 0) {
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
						// lowers energy (floored at -10), costs one hit and starts 15 frames of
						// blinking, during which the type 5 and type 8 shots skip the player.
						// Lower energy enlarges divisors such as 15 - energy, so those random
						// enemy shots become rarer.
						if (entityHit[i] != 0) {
							if (energy > -10) {
								energy--;
							}
							dying[i]--;
							entityHit[i] = 0;
							age[i] = 15;
							if (dying[i] == 0) {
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
									if ((keyFlags & 0x10) == 16 && bossState == 0 && dying[i] > 1) {
										bossState = 1;
									}
									if ((keyFlags & 0x10) != 16 && bossState == 1) {
										if (dying[i] > 1) {
											dying[i]--;
											bossState = 2;
											bossPhase = 0;
											bossCounter = 0;
											age[i] = 40;
										} else {
											bossState = 0;
										}
									}
									// energy2 is a 0..100 gauge. Once it reaches 0 it refills by
									// one per frame for 100 frames with fireFlag 1. While it
									// refills, the auto shot fires every second tick instead of
									// every third, using sprite 13.
									if (fireFlag == 0 && energy2 == 0) {
										age[i] = 10;
										fireFlag = 1;
										bossBlocked = 0;
									}
									if (fireFlag == 1) {
										energy2++;
										if (energy2 >= 100) {
											energy2 = 100;
											fireFlag = 0;
										}
									}
									// Holding 0x20 skips auto fire and the side weapons this frame
									// and resets their timer to 13. bossBlocked is raised only
									// with a full gauge, and it is what extends the state 8
									// object.
									if ((keyFlags & 0x20) == 32) {
										angle2[i] = 13;
										if (fireFlag == 0) {
											bossBlocked = 1;
										}
										break control;
									}
									bossBlocked = 0;
									if (bossState == 0 && (fireFlag == 0 && tick % 3 == 0 || fireFlag == 1 && tick % 2 == 0)
											&& allocObject((byte) 2, (byte) 2) != 65535) {
										entitySprite[freeSlot] = 7;
										spriteX[freeSlot] = spriteX[i] + 200;
										spriteY[freeSlot] = spriteY[i] - 100;
										spriteKind[freeSlot] = 2;
										age[freeSlot] = 0;
										if (fireFlag == 1) {
											state[freeSlot] = 1;
											entitySprite[freeSlot] = 13;
											switch (gunPower) {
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
									switch (gunPower) {
										case 0:
											angle2[i]++;
											if (angle2[i] >= 24) {
												angle2[i] = 0;
												if (bossState == 0) {
													if (allocObject((byte) 2, (byte) 2) != 65535) {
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
													if (allocObject((byte) 2, (byte) 2) != 65535) {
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
												if (bossState == 0) {
													int nextStart = 0;
													int firstTarget;
													// The first homing target is the first 0x08 slot no
													// more than 1000 left of the player. The second
													// search starts after it, so the two shots take
													// different targets when two exist.
													for (firstTarget = 0; firstTarget < 180; firstTarget++) {
														if ((active[firstTarget] & 8) == 8 && spriteX[firstTarget] >= spriteX[i] - 1000) {
															nextStart = firstTarget;
															break;
														}
													}
													if (allocObject((byte) 2, (byte) 2) != 65535) {
														entitySprite[freeSlot] = 14;
														spriteKind[freeSlot] = 2;
														spriteX[freeSlot] = spriteX[i];
														spriteY[freeSlot] = spriteY[i];
														entityAngle[freeSlot] = 24;
														state[freeSlot] = 9;
														angle2[freeSlot] = 2;
														spriteSpeed[freeSlot] = 400;
														angle[freeSlot] = 400;
														if (firstTarget == 180) {
															entityPhase[freeSlot] = 0;
															// The target slot goes to entityPhase and its
															// entityOwner stamp to animTimer; 65535 means no
															// target.
															animTimer[freeSlot] = 65535;
														} else {
															entityPhase[freeSlot] = firstTarget;
															animTimer[freeSlot] = entityOwner[firstTarget];
														}
														age[freeSlot] = 0;
													}
													nextStart++;
													int secondTarget;
													for (secondTarget = nextStart; secondTarget < 180
															&& ((active[secondTarget] & 8) != 8 || spriteX[secondTarget] < spriteX[i] - 1000); secondTarget++) {}
													if (allocObject((byte) 2, (byte) 2) != 65535) {
														entitySprite[freeSlot] = 14;
														spriteKind[freeSlot] = 2;
														spriteX[freeSlot] = spriteX[i];
														spriteY[freeSlot] = spriteY[i];
														entityAngle[freeSlot] = 40;
														state[freeSlot] = 10;
														spriteSpeed[freeSlot] = 400;
														angle[freeSlot] = 400;
														angle2[freeSlot] = 2;
														if (secondTarget == 180) {
															entityPhase[freeSlot] = 0;
															animTimer[freeSlot] = 65535;
														} else {
															entityPhase[freeSlot] = secondTarget;
															animTimer[freeSlot] = entityOwner[secondTarget];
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
									if (allocObject((byte) 0, (byte) 4) != 65535) {
										state[freeSlot] = 2;
										entitySprite[freeSlot] = 106;
									}
									active[i] = 0;
								}
								for (int j = 0; j < 180; j++) {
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
								if (allocObjectNear((byte) 0, (byte) 4) != 65535) {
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
								dying[i] = 300;
								// animTimer is the carrier slot and age its entityOwner stamp.
								// dying is set back to 300 every frame.
								if (active[animTimer[i]] != 0 && dying[animTimer[i]] != 0 && entityOwner[animTimer[i]] == age[i]) {
									if (bossBlocked == 0) {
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
									for (int j = 0; j < 180; j++) {
										if ((active[j] & 1) == 1 && ((active[j] & 8) == 8 || (active[j] & 0x20) == 32)
												&& dying[j] != 0 && entityHit[j] == 0) {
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
													energy2 -= 15;
													if (energy2 < 0) {
														energy2 = 0;
													}
												} else {
													energy2 -= 100;
													if (energy2 < 0) {
														energy2 = 0;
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
									// A target counts only while its slot is alive and entityOwner
									// still equals the stamp taken at launch, so a reused slot is
									// not chased. 65535 marks no target and holds heading 16 (32
									// on the 128-step scale).
									if ((active[entityPhase[i]] & 1) != 0 && animTimer[i] == entityOwner[entityPhase[i]] && animTimer[i] != 65535) {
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
										if (allocObject((byte) 0, (byte) 4) != 65535) {
											state[freeSlot] = 2;
											entitySprite[freeSlot] = 106;
										}
										active[i] = 0;
									}
									int targetDir;
									if ((active[entityPhase[i]] & 1) != 0 && animTimer[i] == entityOwner[entityPhase[i]] && animTimer[i] != 65535) {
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
									if (allocObjectNear((byte) 0, (byte) 4) != 65535) {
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
						if (dying[i] == 0) {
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
						if (dying[i] == 0) {
							if (allocObject((byte) 0, (byte) 4) != 65535) {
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
						if (dying[i] == 0) {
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
						if (dying[i] == 0) {
							entitySprite[i] = 54;
							// A dead craft sheds sparks for 7 frames and falls faster each frame
							// by age * 80. It is freed at age 9, or once x < -7000 or y > 8000.
							if (age[i] < 7 && allocObject((byte) 0, (byte) 4) != 65535) {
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
								spriteY[i] -= sinTable[angle[i] + 2 & 0x7f] * 2;
								angle[i] = angle[i] - 4 & 0x7f;
								if (spriteSpeed[i] == 2) {
									if (entityAngle[i] == 0) {
										fire(0);
									} else if (entityAngle[i] == 2) {
										if (allocObject((byte) 8, (byte) 6) != 65535) {
											entitySprite[freeSlot] = 35;
											spriteX[freeSlot] = spriteX[i];
											spriteY[freeSlot] = spriteY[i];
											dying[freeSlot] = 3;
											entityAngle[freeSlot] = 76;
											angle2[freeSlot] = 1;
											age[freeSlot] = 0;
											entityWidth[freeSlot] = 70;
											entityHeight[freeSlot] = 70;
										}
									} else {
										int aim = fire(0);
										if (allocObjectNear((byte) 32, (byte) 5) != 65535) {
											entitySprite[freeSlot] = 15;
											spriteKind[freeSlot] = 2;
											entityAngle[freeSlot] = 10014;
											dying[freeSlot] = 1;
											// The side shots go 4 steps either side of the heading
											// returned by fire.
											state[freeSlot] = aim + 4 & 0x7f;
										}
										if (allocObjectNear((byte) 32, (byte) 5) != 65535) {
											entitySprite[freeSlot] = 15;
											spriteKind[freeSlot] = 2;
											entityAngle[freeSlot] = 10014;
											dying[freeSlot] = 1;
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
						if (dying[i] == 0) {
							entitySprite[i] = 58;
							if (age[i] == 0 && allocObject((byte) 0, (byte) 4) != 65535) {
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
										if (allocObjectNear((byte) 32, (byte) 5) != 65535) {
											entitySprite[freeSlot] = 18;
											spriteSpeed[freeSlot] = 1;
											spriteKind[freeSlot] = 2;
											entityAngle[freeSlot] = 10022;
											dying[freeSlot] = 1;
											state[freeSlot] = computeAngle(spriteX[current], spriteY[current], spriteX[playerIndex], spriteY[playerIndex]);
											aim = state[freeSlot];
											if (allocObjectNear((byte) 0, (byte) 4) != 65535) {
												spriteSpeed[freeSlot] = 1;
												spriteKind[freeSlot] = 2;
												entitySprite[freeSlot] = 20;
											}
										}
										if (allocObjectNear((byte) 32, (byte) 5) != 65535) {
											entitySprite[freeSlot] = 15;
											spriteKind[freeSlot] = 2;
											entityAngle[freeSlot] = 10018;
											dying[freeSlot] = 1;
											state[freeSlot] = aim + 1 & 0x7f;
										}
										if (allocObjectNear((byte) 32, (byte) 5) != 65535) {
											entitySprite[freeSlot] = 15;
											spriteKind[freeSlot] = 2;
											entityAngle[freeSlot] = 10018;
											dying[freeSlot] = 1;
											state[freeSlot] = aim - 1 & 0x7f;
										}
										if (allocObjectNear((byte) 32, (byte) 5) != 65535) {
											entitySprite[freeSlot] = 15;
											spriteKind[freeSlot] = 2;
											entityAngle[freeSlot] = 10014;
											dying[freeSlot] = 1;
											state[freeSlot] = aim + 2 & 0x7f;
										}
										if (allocObjectNear((byte) 32, (byte) 5) != 65535) {
											entitySprite[freeSlot] = 15;
											spriteKind[freeSlot] = 2;
											entityAngle[freeSlot] = 10014;
											dying[freeSlot] = 1;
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
						if (dying[i] == 0) {
							entitySprite[i] = 63;
							if (age[i] == 0) {
								entityPhase[i] = spriteX[i] - 500;
								animTimer[i] = spriteY[i];
								if (allocObject((byte) 0, (byte) 4) != 65535) {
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
							if ((age[i] < 11 || age[i] % 2 == 0) && allocObjectNear((byte) 0, (byte) 4) != 65535) {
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
									if (spriteSpeed[i] % 24 == 12 && allocObjectNear((byte) 32, (byte) 5) != 65535) {
										entitySprite[freeSlot] = 18;
										spriteSpeed[freeSlot] = 1;
										spriteKind[freeSlot] = 2;
										entityAngle[freeSlot] = 10020;
										dying[freeSlot] = 1;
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
										if (allocObjectNear((byte) 0, (byte) 4) != 65535) {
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
						if (dying[i] == 0) {
							entitySprite[i] = 87;
							if (age[i] < 7 && allocObject((byte) 0, (byte) 4) != 65535) {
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
								// about 1 in (15 - energy).
								if ((entityPhase[i] % 6 == 3 || random.nextInt() % (15 - energy) == 0) && entityAngle[i] == 0
										&& allocObjectNear((byte) 32, (byte) 5) != 65535) {
									entitySprite[freeSlot] = 15;
									spriteSpeed[freeSlot] = 0;
									spriteKind[freeSlot] = 2;
									entityAngle[freeSlot] = 10020;
									dying[freeSlot] = 1;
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
									if (allocObjectNear((byte) 0, (byte) 4) != 65535) {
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
									if (tick % 2 == 0 && allocObjectNear((byte) 32, (byte) 5) != 65535) {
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
										dying[freeSlot] = 1;
										spriteX[freeSlot] = spriteX[current] - 900;
										spriteY[freeSlot] = spriteY[current] + 950;
										state[freeSlot] = computeAngle(spriteX[freeSlot], spriteY[freeSlot], spriteX[playerIndex], spriteY[playerIndex]);
										if (state[freeSlot] >= 128 || state[freeSlot] < 32) {
											state[freeSlot] = 0;
										}
										if (state[freeSlot] >= 32 && state[freeSlot] < 64) {
											state[freeSlot] = 64;
										}
										if (allocObjectNear((byte) 0, (byte) 4) != 65535) {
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
						if (dying[i] == 0) {
							entitySprite[i] = 45;
							if (age[i] == 0) {
								entityPhase[i] = spriteX[i] - 500;
								animTimer[i] = spriteY[i];
								if (allocObject((byte) 0, (byte) 4) != 65535) {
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
									if (allocObjectNear((byte) 0, (byte) 4) != 65535) {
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
										if (allocObjectNear((byte) 32, (byte) 5) != 65535) {
											entitySprite[freeSlot] = 15;
											spriteSpeed[freeSlot] = 0;
											spriteKind[freeSlot] = 2;
											// The five pairs slow from code 10024 to 10016, so
											// each pair trails the one before it, 3 steps either
											// side of aim.
											entityAngle[freeSlot] = 10024 - shot * 2;
											dying[freeSlot] = 1;
											spriteX[freeSlot] = spriteX[current] - 700;
											spriteY[freeSlot] = spriteY[current] - 500;
											state[freeSlot] = aim + 3 & 0x7f;
										}
										if (allocObjectNear((byte) 32, (byte) 5) != 65535) {
											entitySprite[freeSlot] = 15;
											spriteSpeed[freeSlot] = 0;
											spriteKind[freeSlot] = 2;
											entityAngle[freeSlot] = 10024 - shot * 2;
											dying[freeSlot] = 1;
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
									if (allocObjectNear((byte) 0, (byte) 4) != 65535) {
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
										if (allocObjectNear((byte) 32, (byte) 5) != 65535) {
											entitySprite[freeSlot] = 15;
											spriteSpeed[freeSlot] = 0;
											spriteKind[freeSlot] = 2;
											entityAngle[freeSlot] = 10024 - shot * 2;
											dying[freeSlot] = 1;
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
						if (dying[i] == 0) {
							if (age[i] == 0 && entityAngle[i] == 3) {
								if (allocObjectNear((byte) 0, (byte) 4) != 65535) {
									spriteSpeed[freeSlot] = 1;
									spriteKind[freeSlot] = 2;
									entitySprite[freeSlot] = 17;
								}
								// Sixteen shots 8 steps apart cover the whole 128-step turn, with
								// speeds repeating 12, 9, 12, 15.
								for (int shot = 0; shot < 16; shot++) {
									if (allocObjectNear((byte) 32, (byte) 5) != 65535) {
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
										dying[freeSlot] = 1;
										spriteX[freeSlot] = spriteX[current];
										spriteY[freeSlot] = spriteY[current];
										state[freeSlot] = shot * 8 & 0x7f;
									}
								}
							}
							entitySprite[i] = 68;
							if (age[i] < 7 && allocObject((byte) 0, (byte) 4) != 65535) {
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
										dying[i] = 0;
										age[i] = 0;
									}
								}
								if (spriteSpeed[i] == 25 && entityAngle[i] == 0) {
									if (allocObjectNear((byte) 0, (byte) 4) != 65535) {
										spriteSpeed[freeSlot] = 1;
										spriteKind[freeSlot] = 2;
										entitySprite[freeSlot] = 17;
									}
									int aim = computeAngle(spriteX[current], spriteY[current], spriteX[playerIndex], spriteY[playerIndex]);
									for (int shot = 0; shot < 16; shot++) {
										if (allocObjectNear((byte) 32, (byte) 5) != 65535) {
											entitySprite[freeSlot] = 15;
											spriteSpeed[freeSlot] = 0;
											spriteKind[freeSlot] = 2;
											entityAngle[freeSlot] = 10012;
											dying[freeSlot] = 1;
											state[freeSlot] = aim + shot * 8 & 0x7f;
										}
									}
								}
								if ((entityAngle[i] == 1 || entityAngle[i] == 2) && spriteSpeed[i] % 2 == 0) {
									if (allocObjectNear((byte) 0, (byte) 4) != 65535) {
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
									if (allocObjectNear((byte) 32, (byte) 5) != 65535) {
										entitySprite[freeSlot] = 15;
										spriteSpeed[freeSlot] = 0;
										spriteKind[freeSlot] = 2;
										entityAngle[freeSlot] = 10012;
										dying[freeSlot] = 1;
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
						if (dying[i] == 0) {
							entitySprite[i] = 76;
							if (age[i] == 0 && allocObject((byte) 0, (byte) 4) != 65535) {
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
						if (allocObjectFromEnd((byte) 0, (byte) 4) != 65535) {
							// Unpacking reverses the bias: x = 1000, y = -500 packs to (33768 <<
							// 16) + 32268 and reads back as 1000 and -500. It is exact only while
							// both coordinates stay within -32768..32767; a biased y of 65536 or
							// more carries into the x half.
							spriteX[freeSlot] = (state[i] >> 16 & 0xffff) - 32768;
							spriteY[freeSlot] = (state[i] & 0xffff) - 32768;
							spriteSpeed[freeSlot] = 3;
							entitySprite[freeSlot] = 78;
						}
						if (allocObjectFromEnd((byte) 0, (byte) 4) != 65535) {
							spriteX[freeSlot] = (entityPhase[i] >> 16 & 0xffff) - 32768;
							spriteY[freeSlot] = (entityPhase[i] & 0xffff) - 32768;
							spriteSpeed[freeSlot] = 3;
							entitySprite[freeSlot] = 78;
						}
						if (allocObjectFromEnd((byte) 0, (byte) 4) != 65535) {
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
						// The chance of a shot is about 1 in (30 - energy) per frame.
						if (random.nextInt() % (30 - energy) == 0 && entityAngle[i] == 0 && spriteX[i] > -3000) {
							if (allocObjectNear((byte) 0, (byte) 4) != 65535) {
								spriteSpeed[freeSlot] = 1;
								spriteKind[freeSlot] = 2;
								entitySprite[freeSlot] = 17;
							}
							int aim = computeAngle(spriteX[current], spriteY[current], spriteX[playerIndex], spriteY[playerIndex]);
							if (allocObjectNear((byte) 8, (byte) 7) != 65535) {
								entitySprite[freeSlot] = 15;
								entityAngle[freeSlot] = 3;
								entityPhase[freeSlot] = 0;
								spriteKind[freeSlot] = 2;
								dying[freeSlot] = 1;
								spriteX[freeSlot] = spriteX[current];
								spriteY[freeSlot] = spriteY[current];
								state[freeSlot] = aim & 0x7f;
							}
						}
						// At count 24, mode 1 fires a full ring of 16.
						if (spriteSpeed[i] == 24 && entityAngle[i] == 1) {
							if (allocObjectNear((byte) 0, (byte) 4) != 65535) {
								spriteSpeed[freeSlot] = 1;
								spriteKind[freeSlot] = 2;
								entitySprite[freeSlot] = 17;
							}
							int aim = computeAngle(spriteX[current], spriteY[current], spriteX[playerIndex], spriteY[playerIndex]);
							for (int shot = 0; shot < 16; shot++) {
								if (allocObjectNear((byte) 8, (byte) 7) != 65535) {
									entitySprite[freeSlot] = 15;
									spriteSpeed[freeSlot] = 0;
									entityAngle[freeSlot] = 2;
									entityPhase[freeSlot] = 0;
									spriteKind[freeSlot] = 2;
									dying[freeSlot] = 1;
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
						// entityOwner no longer equals the stamp in age[i]), or when its parent
						// part's slot is gone. entityAngle 255 marks a part hung directly on the
						// owner.
						if (active[animTimer[i]] == 0 || dying[animTimer[i]] == 0 || entityOwner[animTimer[i]] != age[i]) {
							dying[i] = 0;
						}
						if (entityAngle[i] != 255 && (active[cellValues[entityAngle[i]]] == 0 || dying[cellValues[entityAngle[i]]] == 0)) {
							dying[i] = 0;
						}
						if (dying[i] == 0) {
							if (allocObject((byte) 0, (byte) 4) != 65535) {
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
									case 13:
									case 14:
									case 17:
									case 18:
										// The eight heading frames repeat every half turn. Heading
										// 100 gives 100 / 8 = 12, and 12 & 7 = 4, so the sprite is
										// 153.
										entitySprite[i] = 149 + ((headings[entityPhase[i]] & 0x7f) / 8 & 7);
										break;
									case 8:
									case 11:
									case 12:
									case 16:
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
							spriteX[i] = spriteX[animTimer[i]] + offsetX[entityPhase[i]];
							spriteY[i] = spriteY[animTimer[i]] + offsetY2[entityPhase[i]];
							spriteX[i] += sinTable[angles[entityPhase[i]]] * partFrame[entityPhase[i]];
							spriteY[i] -= sinTable[angles[entityPhase[i]] + 32 & 0x7f] * partFrame[entityPhase[i]];
							headings[entityPhase[i]] = angles[entityPhase[i]];
						} else {
							// A chained part starts at its parent's slot, steps along the parent's
							// heading by the parent's length, then adds its own angle to that
							// heading and steps by its own length. A child updated before its
							// parent in the slot loop uses the parent's position and heading from
							// the previous frame.
							spriteX[i] = spriteX[cellValues[entityAngle[i]]];
							spriteY[i] = spriteY[cellValues[entityAngle[i]]];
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
								if (modes[entityPhase[i]] == 1 && random.nextInt() % (12 - energy) == 0) {
									if (allocObjectNear((byte) 32, (byte) 5) != 65535) {
										entitySprite[freeSlot] = 15;
										spriteSpeed[freeSlot] = 0;
										spriteKind[freeSlot] = 2;
										entityAngle[freeSlot] = 10014;
										dying[freeSlot] = 1;
										spriteX[freeSlot] = spriteX[current] - 1400;
										spriteY[freeSlot] = spriteY[current] + 1200;
										state[freeSlot] = computeAngle(spriteX[freeSlot], spriteY[freeSlot], spriteX[playerIndex], spriteY[playerIndex]);
									}
									if (allocObjectNear((byte) 0, (byte) 4) != 65535) {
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
								if ((modes[entityPhase[i]] == 1 || modes[entityPhase[i]] == 3) && allocObjectNear((byte) 32, (byte) 5) != 65535) {
									entitySprite[freeSlot] = 15;
									spriteSpeed[freeSlot] = 0;
									spriteKind[freeSlot] = 2;
									entityAngle[freeSlot] = 10014;
									dying[freeSlot] = 1;
									spriteX[freeSlot] = spriteX[current] + sinTable[angles[entityPhase[i]]] * partFrame[entityPhase[i]];
									spriteY[freeSlot] = spriteY[current] - sinTable[angles[entityPhase[i]] + 32 & 0x7f] * partFrame[entityPhase[i]];
									if (modes[entityPhase[i]] == 1) {
										state[freeSlot] = computeAngle(spriteX[freeSlot], spriteY[freeSlot], spriteX[playerIndex], spriteY[playerIndex]);
									} else {
										state[freeSlot] = angles[entityPhase[i]];
									}
								}
								if (modes[entityPhase[i]] == 2 && allocObjectNear((byte) 32, (byte) 7) != 65535) {
									entitySprite[freeSlot] = 15;
									spriteSpeed[freeSlot] = 0;
									spriteKind[freeSlot] = 2;
									entityAngle[freeSlot] = 3;
									dying[freeSlot] = 1;
									spriteX[freeSlot] = spriteX[current] + sinTable[angles[entityPhase[i]]] * partFrame[entityPhase[i]];
									spriteY[freeSlot] = spriteY[current] - sinTable[angles[entityPhase[i]] + 32 & 0x7f] * partFrame[entityPhase[i]];
									state[freeSlot] = angles[entityPhase[i]];
								}
								if (modes[entityPhase[i]] >= 1 && modes[entityPhase[i]] <= 3 && allocObjectNear((byte) 0, (byte) 4) != 65535) {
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
										if (allocObjectNear((byte) 0, (byte) 4) != 65535) {
											spriteX[freeSlot] = spriteX[current] + 1600;
											spriteY[freeSlot] = spriteY[current] - 1600;
											spriteSpeed[freeSlot] = 1;
											spriteKind[freeSlot] = 2;
											entitySprite[freeSlot] = 17;
										}
										if (allocObjectNear((byte) 32, (byte) 8) != 65535) {
											entitySprite[freeSlot] = 15;
											spriteSpeed[freeSlot] = 0;
											spriteKind[freeSlot] = 2;
											angle[freeSlot] = 2;
											angle2[freeSlot] = 80 + random.nextInt() % 32 & 0x7f;
											entityAngle[freeSlot] = 700;
											entityPhase[freeSlot] = 90;
											animTimer[freeSlot] = 25;
											dying[freeSlot] = 1;
											spriteX[freeSlot] = spriteX[current] + 1600;
											spriteY[freeSlot] = spriteY[current] - 1600;
											state[freeSlot] = 80 + random.nextInt() % 8 & 0x7f;
										}
									}
									if (modes[entityPhase[i]] == 1 || modes[entityPhase[i]] == 2) {
										if (allocObjectNear((byte) 32, (byte) 5) != 65535) {
											if (modes[entityPhase[i]] == 1) {
												entitySprite[freeSlot] = 18;
												spriteSpeed[freeSlot] = 1;
											} else {
												entitySprite[freeSlot] = 15;
												spriteSpeed[freeSlot] = 0;
											}
											spriteKind[freeSlot] = 2;
											entityAngle[freeSlot] = 10014;
											dying[freeSlot] = 1;
											spriteX[freeSlot] = spriteX[current] - 1200;
											spriteY[freeSlot] = spriteY[current] + 1200;
											state[freeSlot] = aim = computeAngle(spriteX[freeSlot], spriteY[freeSlot], spriteX[playerIndex], spriteY[playerIndex]);
										}
										if (modes[entityPhase[i]] == 1) {
											if (allocObjectNear((byte) 32, (byte) 5) != 65535) {
												entitySprite[freeSlot] = 15;
												spriteSpeed[freeSlot] = 0;
												spriteKind[freeSlot] = 2;
												entityAngle[freeSlot] = 10014;
												dying[freeSlot] = 1;
												spriteX[freeSlot] = spriteX[current] - 1200;
												spriteY[freeSlot] = spriteY[current] + 1200;
												state[freeSlot] = aim + 3 & 0x7f;
											}
											if (allocObjectNear((byte) 32, (byte) 5) != 65535) {
												entitySprite[freeSlot] = 15;
												spriteSpeed[freeSlot] = 0;
												spriteKind[freeSlot] = 2;
												entityAngle[freeSlot] = 10014;
												dying[freeSlot] = 1;
												spriteX[freeSlot] = spriteX[current] - 1200;
												spriteY[freeSlot] = spriteY[current] + 1000;
												state[freeSlot] = aim - 3 & 0x7f;
											}
										}
										if (allocObjectNear((byte) 0, (byte) 4) != 65535) {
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
									if (allocObjectNear((byte) 0, (byte) 4) != 65535) {
										// counters % 16 / 2 steps 0..7, moving the spawn point 100
										// and 30 per step, at most 700 and 210.
										spriteX[freeSlot] = spriteX[i] - 600 + counters[entityPhase[i]] % 16 / 2 * 100;
										spriteY[freeSlot] = spriteY[i] - 450 + counters[entityPhase[i]] % 16 / 2 * 30;
										spriteSpeed[freeSlot] = 1;
										spriteKind[freeSlot] = 2;
										entitySprite[freeSlot] = 20;
									}
									if (allocObject((byte) 8, (byte) 10) != 65535) {
										spriteKind[freeSlot] = 2;
										spriteX[freeSlot] = spriteX[i] - 600 + counters[entityPhase[i]] % 16 / 2 * 100;
										spriteY[freeSlot] = spriteY[i] - 450 + counters[entityPhase[i]] % 16 / 2 * 30;
										dying[freeSlot] = 3;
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
										offsetX[entityPhase[i]] = computeAngle(spriteX[i], spriteY[i], spriteX[playerIndex], spriteY[playerIndex]);
									}
									int aim;
									// aim ends in 72..120: above 120 or below 64 becomes 120, and
									// 64..71 becomes 72. It is recomputed only while counters is
									// below 6 and reused afterwards.
									if ((aim = offsetX[entityPhase[i]]) > 120 || aim < 64) {
										aim = 120;
									}
									if (aim >= 64 && aim < 72) {
										aim = 72;
									}
									// The counter bands shape the stream. Counts 0..5 are aimed
									// with a rising angle; 6..9 use speeds 0, 3, 6, 9; 10..27 hold
									// 12; 28..31 slow through 12, 8, 4, 0.
									if (counters[entityPhase[i]] < 6 && allocObjectNear((byte) 8, (byte) 9) != 65535) {
										entitySprite[freeSlot] = 15;
										spriteSpeed[freeSlot] = 0;
										angle[freeSlot] = counters[entityPhase[i]] * 2;
										entityAngle[freeSlot] = 26;
										entityPhase[freeSlot] = 5;
										animTimer[freeSlot] = 1;
										dying[freeSlot] = 15;
										spriteX[freeSlot] = spriteX[current];
										spriteY[freeSlot] = spriteY[current];
										state[freeSlot] = aim;
									}
									if (counters[entityPhase[i]] >= 6 && counters[entityPhase[i]] < 10 && allocObjectNear((byte) 8, (byte) 9) != 65535) {
										entitySprite[freeSlot] = 15;
										spriteSpeed[freeSlot] = (counters[entityPhase[i]] - 6) * 3;
										angle[freeSlot] = 12 + (counters[entityPhase[i]] - 6) * 2;
										entityAngle[freeSlot] = 26;
										entityPhase[freeSlot] = 0;
										animTimer[freeSlot] = 0;
										dying[freeSlot] = 15;
										spriteX[freeSlot] = spriteX[current];
										spriteY[freeSlot] = spriteY[current];
										state[freeSlot] = aim;
									}
									if (counters[entityPhase[i]] >= 10 && counters[entityPhase[i]] < 28 && allocObjectNear((byte) 8, (byte) 9) != 65535) {
										entitySprite[freeSlot] = 15;
										spriteSpeed[freeSlot] = 12;
										angle[freeSlot] = 20;
										entityAngle[freeSlot] = 26;
										entityPhase[freeSlot] = 0;
										animTimer[freeSlot] = 0;
										dying[freeSlot] = 15;
										spriteX[freeSlot] = spriteX[current];
										spriteY[freeSlot] = spriteY[current];
										state[freeSlot] = aim;
									}
									if (counters[entityPhase[i]] >= 28 && counters[entityPhase[i]] < 32 && allocObjectNear((byte) 8, (byte) 9) != 65535) {
										entitySprite[freeSlot] = 15;
										spriteSpeed[freeSlot] = 12 - (counters[entityPhase[i]] - 28) * 4;
										angle[freeSlot] = 20 - (counters[entityPhase[i]] - 28) * 5;
										entityAngle[freeSlot] = 26;
										entityPhase[freeSlot] = 0;
										animTimer[freeSlot] = 1;
										dying[freeSlot] = 15;
										spriteX[freeSlot] = spriteX[current];
										spriteY[freeSlot] = spriteY[current];
										state[freeSlot] = aim;
									}
									if (counters[entityPhase[i]] < 28 && allocObjectNear((byte) 0, (byte) 4) != 65535) {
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
									if (allocObjectNear((byte) 32, (byte) 7) != 65535) {
										entitySprite[freeSlot] = 15;
										spriteSpeed[freeSlot] = 0;
										spriteKind[freeSlot] = 2;
										entityAngle[freeSlot] = 5;
										dying[freeSlot] = 1;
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
						dying[i] = 300;
						collideBullets(1000);
						collideTarget(1000);
						if (dying[i] != 300) {
							// Example: if this frame's collisions lowered the part to 260, the
							// owner loses 40. dying[i] is set back to 300 before the collisions
							// each frame, so only that frame's damage is passed on.
							dying[animTimer[i]] -= 300 - dying[i];
							if (dying[animTimer[i]] < 1) {
								dying[animTimer[i]] = 1;
							}
						}
						break;
					case 27:
						releaseTarget();
						if (dying[i] == 0) {
							// scrollSpeed climbs back by 50 per frame towards 200 while the boss
							// breaks up. The sound stops once, on age 0.
							if (scrollSpeed < 200) {
								scrollSpeed += 50;
							}
							if (age[i] == 0) {
								stopSound();
								anchorX = 0;
								respawnFlag = 0;
							}
							entitySprite[i] = 146;
							if (age[i] < 28 && allocObject((byte) 0, (byte) 4) != 65535) {
								spriteX[freeSlot] = spriteX[i] + random.nextInt() % 1000;
								spriteY[freeSlot] = spriteY[i] + random.nextInt() % 1000;
								state[freeSlot] = age[i] & 1;
								spriteSpeed[freeSlot] = 4;
								entitySprite[freeSlot] = 106;
							}
							// spawnCount2 goes back to 0 here, which lets the controller slot
							// resume calling stepSpawner every seventh frame.
							if (age[i] == 32) {
								spawnCount2 = 0;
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
								// entityOwner in age. That pair is how each part later checks that
								// the boss is still the same object.
								if (allocObjectNear((byte) 8, (byte) 26) != 65535) {
									dying[freeSlot] = 300;
									angle[freeSlot] = 145;
									angle2[freeSlot] = 0;
									entityAngle[freeSlot] = 255;
									entityPhase[freeSlot] = 5;
									animTimer[freeSlot] = current;
									age[freeSlot] = entityOwner[current];
									entitySprite[freeSlot] = 145;
									entityWidth[freeSlot] = 70;
									entityHeight[freeSlot] = 70;
								}
								// cellValues maps a part number to its slot. Each chained part
								// names its parent part number in entityAngle, giving the chains
								// 12-13-14-15, 16-17-18-19, 6-7-8 and 9-10-11. Parts 5, 6, 9, 12
								// and 16 hang on the boss itself.
								cellValues[5] = freeSlot;
								angles[5] = 0;
								partFrame[5] = 20;
								offsetX[5] = 0;
								offsetY2[5] = -850;
								modes[5] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != 65535) {
									dying[freeSlot] = 300;
									angle[freeSlot] = 149;
									entityAngle[freeSlot] = 255;
									entityPhase[freeSlot] = 12;
									animTimer[freeSlot] = current;
									age[freeSlot] = entityOwner[current];
									entitySprite[freeSlot] = 149;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								cellValues[12] = freeSlot;
								angles[12] = 64;
								partFrame[12] = 9;
								offsetX[12] = 600;
								offsetY2[12] = 1200;
								modes[12] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != 65535) {
									dying[freeSlot] = 300;
									angle[freeSlot] = 147;
									entityAngle[freeSlot] = 12;
									entityPhase[freeSlot] = 13;
									animTimer[freeSlot] = current;
									age[freeSlot] = entityOwner[current];
									entitySprite[freeSlot] = 147;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								cellValues[13] = freeSlot;
								angles[13] = 0;
								partFrame[13] = 5;
								modes[13] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != 65535) {
									dying[freeSlot] = 300;
									angle[freeSlot] = 149;
									entityAngle[freeSlot] = 13;
									entityPhase[freeSlot] = 14;
									animTimer[freeSlot] = current;
									age[freeSlot] = entityOwner[current];
									entitySprite[freeSlot] = 149;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								cellValues[14] = freeSlot;
								angles[14] = 0;
								partFrame[14] = 10;
								modes[14] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != 65535) {
									dying[freeSlot] = 300;
									angle[freeSlot] = 148;
									entityAngle[freeSlot] = 14;
									entityPhase[freeSlot] = 15;
									animTimer[freeSlot] = current;
									age[freeSlot] = entityOwner[current];
									spriteKind[freeSlot] = 2;
									entitySprite[freeSlot] = 148;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								cellValues[15] = freeSlot;
								angles[15] = 16;
								partFrame[15] = 6;
								modes[15] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != 65535) {
									dying[freeSlot] = 300;
									angle[freeSlot] = 149;
									entityAngle[freeSlot] = 255;
									entityPhase[freeSlot] = 16;
									animTimer[freeSlot] = current;
									age[freeSlot] = entityOwner[current];
									spriteKind[freeSlot] = 1;
									entitySprite[freeSlot] = 149;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								cellValues[16] = freeSlot;
								angles[16] = 64;
								partFrame[16] = 9;
								offsetX[16] = -600;
								offsetY2[16] = 1200;
								modes[16] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != 65535) {
									dying[freeSlot] = 300;
									angle[freeSlot] = 147;
									entityAngle[freeSlot] = 16;
									entityPhase[freeSlot] = 17;
									animTimer[freeSlot] = current;
									age[freeSlot] = entityOwner[current];
									spriteKind[freeSlot] = 1;
									entitySprite[freeSlot] = 147;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								cellValues[17] = freeSlot;
								angles[17] = 0;
								partFrame[17] = 5;
								modes[17] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != 65535) {
									dying[freeSlot] = 300;
									angle[freeSlot] = 149;
									entityAngle[freeSlot] = 17;
									entityPhase[freeSlot] = 18;
									animTimer[freeSlot] = current;
									age[freeSlot] = entityOwner[current];
									spriteKind[freeSlot] = 1;
									entitySprite[freeSlot] = 149;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								cellValues[18] = freeSlot;
								angles[18] = 0;
								partFrame[18] = 10;
								modes[18] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != 65535) {
									dying[freeSlot] = 300;
									angle[freeSlot] = 148;
									entityAngle[freeSlot] = 18;
									entityPhase[freeSlot] = 19;
									animTimer[freeSlot] = current;
									age[freeSlot] = entityOwner[current];
									spriteKind[freeSlot] = 1;
									entitySprite[freeSlot] = 148;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								cellValues[19] = freeSlot;
								angles[19] = 16;
								partFrame[19] = 5;
								modes[19] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != 65535) {
									dying[freeSlot] = 300;
									angle[freeSlot] = 149;
									entityAngle[freeSlot] = 6;
									entityPhase[freeSlot] = 7;
									animTimer[freeSlot] = current;
									age[freeSlot] = entityOwner[current];
									spriteKind[freeSlot] = 2;
									entitySprite[freeSlot] = 149;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								cellValues[7] = freeSlot;
								angles[7] = 0;
								partFrame[7] = 7;
								modes[7] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != 65535) {
									dying[freeSlot] = 300;
									angle[freeSlot] = 149;
									entityAngle[freeSlot] = 255;
									entityPhase[freeSlot] = 6;
									animTimer[freeSlot] = current;
									age[freeSlot] = entityOwner[current];
									spriteKind[freeSlot] = 2;
									entitySprite[freeSlot] = 149;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								cellValues[6] = freeSlot;
								angles[6] = 64;
								partFrame[6] = 8;
								offsetX[6] = 700;
								offsetY2[6] = -900;
								modes[6] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != 65535) {
									dying[freeSlot] = 300;
									angle[freeSlot] = 147;
									entityAngle[freeSlot] = 7;
									entityPhase[freeSlot] = 8;
									animTimer[freeSlot] = current;
									age[freeSlot] = entityOwner[current];
									spriteKind[freeSlot] = 2;
									entitySprite[freeSlot] = 147;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								cellValues[8] = freeSlot;
								angles[8] = 0;
								partFrame[8] = 7;
								modes[8] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != 65535) {
									dying[freeSlot] = 300;
									angle[freeSlot] = 149;
									entityAngle[freeSlot] = 255;
									entityPhase[freeSlot] = 9;
									animTimer[freeSlot] = current;
									age[freeSlot] = entityOwner[current];
									spriteKind[freeSlot] = 1;
									entitySprite[freeSlot] = 149;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								cellValues[9] = freeSlot;
								angles[9] = 64;
								partFrame[9] = 8;
								offsetX[9] = -700;
								offsetY2[9] = -900;
								modes[9] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != 65535) {
									dying[freeSlot] = 300;
									angle[freeSlot] = 149;
									entityAngle[freeSlot] = 9;
									entityPhase[freeSlot] = 10;
									animTimer[freeSlot] = current;
									age[freeSlot] = entityOwner[current];
									spriteKind[freeSlot] = 1;
									entitySprite[freeSlot] = 149;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								cellValues[10] = freeSlot;
								angles[10] = 0;
								partFrame[10] = 7;
								modes[0] = 0;
								if (allocObjectNear((byte) 8, (byte) 26) != 65535) {
									dying[freeSlot] = 300;
									angle[freeSlot] = 147;
									entityAngle[freeSlot] = 10;
									entityPhase[freeSlot] = 11;
									animTimer[freeSlot] = current;
									age[freeSlot] = entityOwner[current];
									spriteKind[freeSlot] = 1;
									entitySprite[freeSlot] = 147;
									entityWidth[freeSlot] = 45;
									entityHeight[freeSlot] = 45;
								}
								cellValues[11] = freeSlot;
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
								updatePart(5);
								spriteSpeed[i]++;
								spriteSpeed[i] = spriteSpeed[i] % 16;
								// While drifting, part 5 is set to mode 2 with a chance of about 1
								// in (10 - energy) per frame.
								if (entityAngle[i] != 0 && random.nextInt() % (10 - energy) == 0) {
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
												if (dying[i] < 200) {
													entityPhase[i] = Math.abs(random.nextInt() % 2) + 1;
												}
												break;
											case 2:
											case 3:
												state[i] = 3;
												angle[i] = 2;
												if (pick == 2 && dying[i] < 300 && spriteX[i] > 2500) {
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
								updatePart(5);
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
								updatePart(5);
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
						bossHealth = dying[i];
						break;
					default:
						break;
				}
			}
		}
	}
}
