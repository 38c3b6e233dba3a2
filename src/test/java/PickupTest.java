/*
 * Checks the two pickups of stage 1 in a normal game. The candy toggles sideWeapon between 0 and
 * 1, switching the side shots between type-2 states 4/5 and 9/10. The heart adds a life up to 6,
 * then gives 1000 points instead. collect sends spawner slot 0 to the row, runs until a type-3
 * entity appears, and then puts it motionless on the ship so the next frames catch it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PickupTest {

	@Test
	public void candySwitchesTheSideWeaponHeartGivesALifeOrPoints() throws Exception {
		Phone.startGame(Phone.DOWN);
		int p = Phone.get("playerIndex");
		assertEquals(4, Phone.at("health", p));
		assertEquals(0, Phone.get("sideWeapon"));
		// Row 15 of stage 1 holds a candy: homing pair instead of missiles, and back again.
		collect(15, 0);
		assertEquals(1, Phone.get("sideWeapon"));
		Phone.resume();
		Phone.waitFor("homing pair", 4000, () -> Phone.find(2, 9) >= 0 && Phone.find(2, 10) >= 0);
		collect(15, 0);
		assertEquals(0, Phone.get("sideWeapon"));
		Phone.resume();
		Phone.waitFor("missile pair", 4000, () -> Phone.find(2, 4) >= 0 && Phone.find(2, 5) >= 0);
		// Row 39 holds a heart: a life, up to startHealth + 2 = 6, then 1000 points.
		collect(39, 1);
		assertEquals(5, Phone.at("health", p));
		Phone.put("health", p, 6);
		int score = Phone.get("score");
		Phone.resume();
		collect(39, 1);
		assertEquals(6, Phone.at("health", p));
		assertEquals(score + 1000, Phone.get("score"));
	}

	/** Sends the spawner to a map row, waits for its pickup and puts it on the ship; returns with the game held after the catch. */
	private static void collect(int row, int kind) throws Exception {
		Phone.pause();
		Phone.put("entityAngle", 0, row);
		Phone.put("entityPhase", 0, 0);
		Phone.resume();
		Phone.waitFor("pickup", 3000, () -> Phone.find(3, -1) >= 0);
		Phone.pause();
		int c = Phone.find(3, -1), p = Phone.get("playerIndex");
		// entityAngle of the pickup tells its kind: 0 for the candy row, 1 for the heart row, as
		// the callers pass them.
		assertEquals(kind, Phone.at("entityAngle", c));
		Phone.put("spriteX", c, Phone.at("spriteX", p));
		Phone.put("spriteY", c, Phone.at("spriteY", p));
		Phone.put("angle", c, 0);
		Phone.put("spriteSpeed", c, 0);
		Phone.resume();
		Phone.waitFor("caught", 2000, () -> Phone.at("active", c) == 0);
		// Returns with the loop held, so callers read the results before another frame runs and
		// must call resume afterwards.
		Phone.pause();
	}
}
