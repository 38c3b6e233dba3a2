import static org.junit.Assert.*;

import org.junit.Test;

public class BombTest {

	@Test
	public void zeroSpendsALifeClearsShotsAndSweepsExplosions() throws Exception {
		startGame();
		int p = Phone.get("playerIndex");
		pause();
		int[] shots = { shot(3000, -3000), shot(0, 4000), shot(-4000, -4000) };
		resume();
		Phone.tap(48);
		Phone.waitFor("bomb", 2000, () -> Phone.get("bossState") == 2);
		assertEquals(5, Phone.at("dying", p));
		Phone.waitFor("shots cleared", 2000, () -> Phone.at("active", shots[0]) + Phone.at("active", shots[1]) + Phone.at("active", shots[2]) == 0);
		// Columns of explosions sweep from x -6000 to 6800.
		Phone.waitFor("first column", 2000, () -> find(2, 7) >= 0);
		assertEquals(-6000, Phone.at("spriteX", find(2, 7)));
		Phone.waitFor("last column", 3000, () -> {
			int[] x = (int[]) Phone.value("spriteX"), state = (int[]) Phone.value("state");
			byte[] type = (byte[]) Phone.value("entityType"), active = (byte[]) Phone.value("active");
			for (int i = 0; i < 180; i++)
				if (active[i] != 0 && type[i] == 2 && state[i] == 7 && x[i] == 6800)
					return true;
			return false;
		});
		Phone.waitFor("bomb over", 3000, () -> Phone.get("bossState") == 0);
		assertEquals(5, Phone.at("dying", p));
		// With one life left, 0 does nothing.
		pause();
		Phone.put("dying", p, 1);
		resume();
		Phone.tap(48);
		assertEquals(0, Phone.get("bossState"));
		assertEquals(1, Phone.at("dying", p));
	}

	/** Title, menu, difficulty page (easy), then waits for the first frames of stage 1. */
	private static void startGame() throws Exception {
		Phone.startToTitle();
		Phone.tap(Phone.SELECT);
		Phone.waitFor("menu", 3000, () -> Phone.get("gameMenuItem") == 2);
		Phone.tap(Phone.SELECT);
		Phone.waitFor("difficulty page", 3000, () -> Phone.get("cameraX") == 17);
		Phone.tap(Phone.SELECT);
		Phone.waitFor("stage 1", 5000, () -> Phone.get("mode") == 1 && Phone.get("tick") > 2);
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
