import static org.junit.Assert.*;

import org.junit.Test;

public class PickupTest {

	@Test
	public void candySwitchesTheSideWeaponHeartGivesALifeOrPoints() throws Exception {
		Phone.startToTitle();
		Phone.tap(Phone.SELECT);
		Phone.waitFor("menu", 3000, () -> Phone.get("gameMenuItem") == 2);
		Phone.tap(Phone.SELECT);
		Phone.waitFor("difficulty page", 3000, () -> Phone.get("cameraX") == 17);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.SELECT);
		Phone.waitFor("stage 1", 5000, () -> Phone.get("mode") == 1 && Phone.get("tick") > 2);
		int p = Phone.get("playerIndex");
		assertEquals(4, Phone.at("dying", p));
		assertEquals(0, Phone.get("gunPower"));
		// Row 15 of stage 1 holds a candy: homing pair instead of missiles, and back again.
		collect(15, 0);
		assertEquals(1, Phone.get("gunPower"));
		resume();
		Phone.waitFor("homing pair", 4000, () -> find(2, 9) >= 0 && find(2, 10) >= 0);
		collect(15, 0);
		assertEquals(0, Phone.get("gunPower"));
		resume();
		Phone.waitFor("missile pair", 4000, () -> find(2, 4) >= 0 && find(2, 5) >= 0);
		// Row 39 holds a heart: a life, up to hitsPerKill + 2 = 6, then 1000 points.
		collect(39, 1);
		assertEquals(5, Phone.at("dying", p));
		Phone.put("dying", p, 6);
		int score = Phone.get("score");
		resume();
		collect(39, 1);
		assertEquals(6, Phone.at("dying", p));
		assertEquals(score + 1000, Phone.get("score"));
	}

	/** Sends the spawner to a map row, waits for its pickup and puts it on the ship; returns with the game held after the catch. */
	private static void collect(int row, int kind) throws Exception {
		pause();
		Phone.put("entityAngle", 0, row);
		Phone.put("entityPhase", 0, 0);
		resume();
		Phone.waitFor("pickup", 3000, () -> find(3, -1) >= 0);
		pause();
		int c = find(3, -1), p = Phone.get("playerIndex");
		assertEquals(kind, Phone.at("entityAngle", c));
		Phone.put("spriteX", c, Phone.at("spriteX", p));
		Phone.put("spriteY", c, Phone.at("spriteY", p));
		Phone.put("angle", c, 0);
		Phone.put("spriteSpeed", c, 0);
		resume();
		Phone.waitFor("caught", 2000, () -> Phone.at("active", c) == 0);
		pause();
	}

	/** Holds the game loop: it idles while canvasShown is false. */
	private static void pause() throws Exception {
		Phone.set("canvasShown", 0);
		int t;
		do {
			t = Phone.get("tick");
			Thread.sleep(150);
		} while (t != Phone.get("tick"));
	}

	private static void resume() {
		Phone.set("canvasShown", 1);
	}

	/** The first live slot of this entity type (and state, unless negative), or -1. */
	private static int find(int type, int state) {
		byte[] active = (byte[]) Phone.value("active"), types = (byte[]) Phone.value("entityType");
		int[] states = (int[]) Phone.value("state");
		for (int i = 0; i < 180; i++)
			if (active[i] != 0 && types[i] == type && (state < 0 || states[i] == state))
				return i;
		return -1;
	}

	/** Puts a still enemy shot (type 5, flags 33 as allocObjectNear gives it) in the last free slot. */
	private static int shot(int x, int y) {
		byte[] active = (byte[]) Phone.value("active");
		int s = 179;
		while (active[s] != 0)
			s--;
		Phone.put("entityType", s, 5);
		Phone.put("spriteX", s, x);
		Phone.put("spriteY", s, y);
		Phone.put("state", s, 0);
		Phone.put("entityAngle", s, 0);
		Phone.put("spriteSpeed", s, 0);
		Phone.put("dying", s, 1);
		Phone.put("entityHit", s, 0);
		Phone.put("age", s, 0);
		Phone.put("entityWidth", s, 20);
		Phone.put("entityHeight", s, 50);
		Phone.put("spriteKind", s, 2);
		Phone.put("entitySprite", s, 15);
		Phone.put("active", s, 33);
		return s;
	}
}
