/*
 * Calls the canvas's allocators, collision checks, paths, computeAngle and bomb directly through
 * Phone on its 180 object slots, with the game loop held so that only these calls change the
 * arrays. Each check first resets the active flags with fill, then builds slots with shot and
 * enemy and runs frames through updateEntities. Later steps within a test reuse slots and fields
 * left by earlier ones, so their order matters.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class SlotRulesTest {

	/** The rules run on the title screen's canvas with its game loop held. */
	@BeforeClass
	public static void holdTheGame() throws Exception {
		Phone.startToTitle();
		Phone.set("canvasShown", 0);
		// The pause leaves time for a frame already under way to end before the tests write the
		// arrays.
		Thread.sleep(300);
	}

	@Test
	public void slotsAreTakenInOrderAndNoSlotIs65535() throws Exception {
		// Every slot is marked taken, and then only 7 and 170 are freed, so each allocator has
		// exactly one answer.
		fill(1);
		Phone.put("active", 7, 0);
		Phone.put("active", 170, 0);
		Phone.set("current", 50);
		Phone.put("spriteX", 50, 1234);
		Phone.put("spriteY", 50, -55);
		Phone.set("spawnCount", 40);
		// The scan runs from slot 0 and stops at 7. The serial comes from spawnCount (40), and X
		// starts at 9000.
		assertEquals(7, Phone.call("allocObject", (byte) 0, (byte) 16));
		assertEquals(7, Phone.get("freeSlot"));
		assertEquals(1, Phone.at("active", 7));
		assertEquals(16, Phone.at("entityType", 7));
		assertEquals(40, Phone.at("entitySerial", 7));
		assertEquals(9000, Phone.at("spriteX", 7));
		// The scan from the end stops at 170, and active 9 is the flags 8 with the live bit 1. Two
		// allocations raise spawnCount from 40 to 42.
		assertEquals(170, Phone.call("allocObjectFromEnd", (byte) 8, (byte) 17));
		assertEquals(170, Phone.get("freeSlot"));
		assertEquals(9, Phone.at("active", 170));
		assertEquals(42, Phone.get("spawnCount"));
		// All taken: 65535, and freeSlot and the serial count stay.
		assertEquals(65535, Phone.call("allocObject", (byte) 0, (byte) 16));
		assertEquals(65535, Phone.call("allocObjectFromEnd", (byte) 0, (byte) 13));
		assertEquals(65535, Phone.call("allocObjectNear", (byte) 0, (byte) 4));
		// fire gives 128 when not even the shot finds a slot. This differs from the heading 64 it
		// returns below.
		assertEquals(128, Phone.call("fire", 0));
		assertEquals(170, Phone.get("freeSlot"));
		assertEquals(42, Phone.get("spawnCount"));
		// A shot still stands when its muzzle flash finds no slot; fire returns its heading.
		Phone.set("playerIndex", 60);
		Phone.put("spriteX", 60, 1234);
		Phone.put("spriteY", 60, 5000);
		Phone.put("active", 140, 0);
		// Only slot 140 is free, so the shot gets it: flags 33, type 5, its heading 64 stored as
		// state, and health 1.
		assertEquals(64, Phone.call("fire", 0));
		assertEquals(33, Phone.at("active", 140));
		assertEquals(5, Phone.at("entityType", 140));
		assertEquals(64, Phone.at("state", 140));
		assertEquals(1, Phone.at("health", 140));
		// Near takes the first free slot after current; flag 32 starts at current's position.
		Phone.put("active", 3, 0);
		Phone.put("active", 100, 0);
		// With current 50, slot 3 lies before it and is passed over, so 100 is taken. Flag 32
		// copies slot 50's position (1234, -55).
		assertEquals(100, Phone.call("allocObjectNear", (byte) 32, (byte) 5));
		assertEquals(33, Phone.at("active", 100));
		assertEquals("a shot's box is 20 high", 20, Phone.at("entityHeight", 100));
		assertEquals(1234, Phone.at("spriteX", 100));
		assertEquals(-55, Phone.at("spriteY", 100));
		// Nothing free after current, or current the last slot: the scan starts again at 0.
		Phone.set("current", 120);
		// From 120 nothing later is free (100 was just taken), so the scan wraps and finds 3.
		assertEquals(3, Phone.call("allocObjectNear", (byte) 0, (byte) 4));
		assertEquals(1, Phone.at("active", 3));
		Phone.put("active", 5, 0);
		Phone.set("current", 179);
		assertEquals(5, Phone.call("allocObjectNear", (byte) 0, (byte) 4));
		assertEquals(5, Phone.get("freeSlot"));
	}

	@Test
	public void hitsCountDownAndAKillCountsOnce() throws Exception {
		fill(0);
		Phone.set("score", 0);
		Phone.set("rowEnemies", 2);
		Phone.set("current", 10);
		enemy(9, 3);
		// Bullets reach 500 beyond the 50-wide box: -1000 is in, 1000 is out.
		shot(20, 2, 0, 1000);
		// entityHit stores the target's slot plus one (10 gives 11), and 0 means no hit.
		shot(21, 2, 0, -1000);
		Phone.call("collideBullets", 100);
		assertEquals(0, Phone.at("entityHit", 20));
		assertEquals(11, Phone.at("entityHit", 21));
		assertEquals(2, Phone.at("health", 10));
		// The bullet already marked with a hit does not hit again, so health stays 2.
		Phone.call("collideBullets", 100);
		assertEquals(2, Phone.at("health", 10));
		// The special shot takes two: the kill scores, lowers rowEnemies and restarts age, once.
		Phone.put("age", 10, 7);
		// The special shot costs 2 and the plain one 1, so 3 falls to 0. The kill adds the 100
		// passed in to the score and takes rowEnemies from 2 to 1.
		shot(22, 2, 1, 0);
		shot(23, 2, 0, 0);
		Phone.call("collideBullets", 100);
		assertEquals(0, Phone.at("health", 10));
		assertEquals(100, Phone.get("score"));
		assertEquals(1, Phone.get("rowEnemies"));
		assertEquals(0, Phone.at("age", 10));
		assertEquals(0, Phone.at("entityHit", 23));
		// Missiles and homing shots take up to five, stopping at zero; flag 4 keeps rowEnemies.
		fill(0);
		enemy(13, 7);
		shot(20, 2, 4, 0);
		shot(21, 2, 9, 0);
		// The missile takes 5 of 7 and the homing shot the remaining 2. The score rises from 100
		// by the 300 passed, to 400. Flag 4 in flags 7 leaves rowEnemies at 1.
		Phone.call("collideBullets", 300);
		assertEquals(0, Phone.at("health", 10));
		assertEquals(400, Phone.get("score"));
		assertEquals(1, Phone.get("rowEnemies"));
		// Touching the ship costs up to 20, but not while the ship blinks.
		fill(0);
		enemy(9, 25);
		Phone.set("playerIndex", 30);
		shot(30, 1, 0, 600);
		Phone.put("active", 30, 1);
		Phone.call("collideTarget", 50);
		assertEquals(11, Phone.at("entityHit", 30));
		// 25 - 20 leaves 5.
		assertEquals(5, Phone.at("health", 10));
		// With the ship's age at 3 the second touch does no damage.
		Phone.put("age", 30, 3);
		Phone.call("collideTarget", 50);
		assertEquals(5, Phone.at("health", 10));
		// A recorded hit by the shell (type 2, state 8) costs 5, any other 1; a kill gives 100.
		// The shell sits in slot 150, past the byte's 127.
		shot(150, 2, 8, 0);
		// 151 is the shell's slot 150 plus one. It only reads back as a slot if the byte is taken
		// as unsigned.
		Phone.put("entityHit", 10, 151);
		Phone.call("releaseTarget");
		// Health 5 minus the shell's 5 gives 0, and the kill adds 100: 400 becomes 500.
		assertEquals(0, Phone.at("health", 10));
		assertEquals(0, Phone.at("entityHit", 10));
		assertEquals(500, Phone.get("score"));
		enemy(9, 3);
		// 22 points at slot 21, which still holds the homing shot from above, not the shell. It
		// costs 1, so 3 becomes 2 and nothing is scored.
		Phone.put("entityHit", 10, 22);
		Phone.call("releaseTarget");
		assertEquals(2, Phone.at("health", 10));
		assertEquals(500, Phone.get("score"));
	}

	@Test
	public void fighterAndBossPathsUseTheQuarterTurnAndTheWholeHoverRange() throws Exception {
		// A type 16 fighter in its second phase, heading 0, climbs by twice the quarter-turn
		// cosine (100).
		fill(0);
		shot(40, 16, 1, 0);
		Phone.put("active", 40, 9);
		Phone.put("health", 40, 3);
		Phone.put("angle", 40, 0);
		Phone.put("spriteSpeed", 40, 0);
		frames(1);
		// The fighter starts at Y 0 and ends at -200, which is twice 100.
		assertEquals(-200, Phone.at("spriteY", 40));
		// The stage 2 boss ends its rotating spread (state 2, tick 16) with a hover target X in
		// 1001..4999, as after every other pattern.
		int outside = 0;
		// Eight runs must give at least one hover X more than 199 from the boss's X of 3000. That
		// shows the target is not held near its start.
		for (int n = 0; n < 8; n++) {
			fill(0);
			shot(40, 23, 2, 3000);
			Phone.put("active", 40, 9);
			Phone.put("health", 40, 300);
			Phone.put("spriteSpeed", 40, 15);
			frames(1);
			int x = Phone.at("entityAngle", 40);
			assertTrue("hover x " + x, x >= 1001 && x <= 4999);
			if (x < 2801 || x > 3199)
				outside++;
		}
		assertTrue(outside > 0);
	}

	@Test
	public void computeAngleGivesHeadingsOf128Steps() throws Exception {
		// One turn is 128 steps: 0 points to negative Y, 32 to +X, 64 to +Y and 96 to -X.
		assertEquals(32, angle(0, 0, 5000, 0));
		assertEquals(64, angle(0, 0, 0, 5000));
		assertEquals(96, angle(0, 0, -5000, 0));
		assertEquals(0, angle(0, 0, 0, -5000));
		assertEquals(48, angle(0, 0, 3000, 3000));
		assertEquals(112, angle(0, 0, -3000, -3000));
		// Only the difference counts: 20000 each way gives the same 48 as 3000 each way.
		assertEquals(48, angle(-10000, -10000, 10000, 10000));
		// dx 9800, dy -4000 lies about 67.8 degrees from 0 toward +X. At 128 steps per turn the
		// nearest heading is 24, which is 67.5 degrees.
		assertEquals(24, angle(-3000, 0, 6800, -4000));
	}

	@Test
	public void bombNeedsTwoLivesKillsShotsAndSweeps() throws Throwable {
		fill(0);
		Phone.set("level", 0);
		Phone.set("clearCountdown", 75);
		Phone.set("spawnerHold", 1);
		Phone.set("bombState", 0);
		Phone.set("playerIndex", 1);
		shot(0, 0, 0, 0);
		Phone.put("active", 0, 1);
		Phone.put("age", 0, 1);
		Phone.put("angle2", 0, 0);
		shot(1, 1, 0, -3000);
		Phone.put("active", 1, 1);
		// The ship's health in slot 1 stands for its lives, and the bomb needs two of them.
		Phone.put("health", 1, 1);
		// One life: 0 does nothing.
		Phone.set("keyFlags", 0x10);
		// keyFlags 0x10 for one frame and then 0 is a press and release of 0.
		frames(1);
		Phone.set("keyFlags", 0);
		frames(1);
		assertEquals(0, Phone.get("bombState"));
		assertEquals(1, Phone.at("health", 1));
		// Two lives: releasing 0 spends one.
		Phone.put("health", 1, 2);
		Phone.set("keyFlags", 0x10);
		frames(1);
		Phone.set("keyFlags", 0);
		frames(1);
		assertEquals(2, Phone.get("bombState"));
		assertEquals(1, Phone.at("health", 1));
		shot(100, 5, 0, 3000);
		Phone.put("active", 100, 33);
		Phone.put("health", 100, 1);
		enemy(9, 3);
		Phone.put("spriteY", 10, 4000);
		frames(1);
		// The bomb's first frame removes shot slot 100 but leaves the enemy at Y 4000 at health 3.
		assertEquals(0, Phone.at("health", 100));
		assertEquals(3, Phone.at("health", 10));
		Phone.put("active", 10, 0);
		// 17 columns of 11 explosions, x -6000 to 6800; the bomb ends 35 frames later.
		int columns = 0;
		for (int f = 0; f < 35; f++) {
			assertEquals(2, Phone.get("bombState"));
			frames(1);
			int[] x = (int[]) Phone.value("spriteX"), state = (int[]) Phone.value("state");
			byte[] type = (byte[]) Phone.value("entityType"), active = (byte[]) Phone.value("active");
			// columns is the index of the next column expected, at -6000 plus 800 each. A frame
			// that adds none is skipped, so the columns must come in order: the 17th is at -6000 +
			// 16 * 800 = 6800.
			int column = -6000 + columns * 800, n = 0;
			for (int i = 0; i < 180; i++)
				if (active[i] != 0 && type[i] == 2 && state[i] == 7 && x[i] == column)
					n++;
			if (n > 0) {
				// Explosions are type 2, state 7, and each new column must hold all 11 of them.
				assertEquals(11, n);
				columns++;
			}
		}
		assertEquals(17, columns);
		assertEquals(0, Phone.get("bombState"));
		assertEquals(0, Phone.at("active", 100));
	}

	private static int angle(int x0, int y0, int x1, int y1) throws Exception {
		return (Integer) Phone.call("computeAngle", x0, y0, x1, y1);
	}

	/**
	 * flag 0 frees every slot and 1 marks every slot taken.
	 */
	private static void fill(int flag) {
		for (int i = 0; i < 180; i++)
			Phone.put("active", i, flag);
	}

	/** A live object of this type and state at (x, 0), flags 3 as the ship's shots have them. */
	private static void shot(int slot, int type, int state, int x) {
		Phone.put("active", slot, 3);
		Phone.put("entityType", slot, type);
		Phone.put("state", slot, state);
		Phone.put("spriteX", slot, x);
		Phone.put("spriteY", slot, 0);
		Phone.put("entityHit", slot, 0);
		Phone.put("entityAngle", slot, 0);
		Phone.put("age", slot, 0);
	}

	/** The enemy in slot 10 at (0, 0), 50 wide and high, of the current row. */
	private static void enemy(int flags, int life) {
		shot(10, 16, 0, 0);
		Phone.put("active", 10, flags);
		Phone.put("health", 10, life);
		Phone.put("entityWidth", 10, 50);
		Phone.put("entityHeight", 10, 50);
		// angle2 equal to currentRound puts the enemy in the current row, so killing it can lower
		// rowEnemies.
		Phone.put("angle2", 10, Phone.get("currentRound"));
	}

	/**
	 * One updateEntities call is one game frame.
	 */
	private static void frames(int n) throws Exception {
		for (int i = 0; i < n; i++)
			Phone.call("updateEntities");
	}
}
