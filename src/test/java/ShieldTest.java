import static org.junit.Assert.*;

import org.junit.Test;

public class ShieldTest {

	@Test
	public void heldFirePushesTheShellWhichDrainsTheGaugeThatRefills() throws Exception {
		startGame();
		int p = Phone.get("playerIndex"), shell = find(2, 8);
		assertTrue(shell >= 0);
		assertEquals(0, Phone.at("spriteSpeed", shell));
		Phone.press(Phone.SELECT);
		Phone.waitFor("shell out", 2000, () -> Phone.at("spriteX", shell) == Phone.at("spriteX", p) + 1200);
		assertEquals(4, Phone.at("spriteSpeed", shell));
		assertEquals(Phone.at("spriteY", p), Phone.at("spriteY", shell));
		// One blocked shot costs 15 of the gauge; the shot is gone.
		pause();
		int one = shot(Phone.at("spriteX", shell), Phone.at("spriteY", shell));
		resume();
		Phone.waitFor("shot blocked", 2000, () -> Phone.at("active", one) == 0);
		assertEquals(85, Phone.get("energy2"));
		assertEquals(6, Phone.at("dying", p));
		// Six more empty it: the shell goes back and the gauge refills over 100 frames.
		pause();
		for (int i = 0; i < 6; i++)
			shot(Phone.at("spriteX", shell), Phone.at("spriteY", shell) + i * 100);
		resume();
		Phone.waitFor("empty gauge", 2000, () -> Phone.get("fireFlag") == 1);
		int t0 = Phone.get("tick");
		assertTrue(Phone.get("energy2") < 5);
		Phone.waitFor("shell back", 2000, () -> Phone.at("spriteSpeed", shell) == 0);
		Phone.release(Phone.SELECT);
		// Meanwhile the faster special shot (state 1, sprite 13) fires.
		Phone.waitFor("special shot", 3000, () -> find(2, 1) >= 0);
		assertEquals(13, Phone.at("entitySprite", find(2, 1)));
		Phone.waitFor("refilled", 12000, () -> Phone.get("fireFlag") == 0);
		assertEquals(100, Phone.get("energy2"));
		int frames = Phone.get("tick") - t0;
		assertTrue("refill took " + frames, frames >= 97 && frames <= 102);
		Phone.waitFor("plain shots again", 3000, () -> find(2, 1) < 0 && find(2, 0) >= 0);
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
