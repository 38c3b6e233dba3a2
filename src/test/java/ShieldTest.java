/*
 * Holds SELECT in a game so the shell (type 2, state 8) moves out beside the ship at speed 4, then
 * places shots on it. Each shot drains 15 from a shield gauge of 100. When the gauge is empty the
 * shell returns to speed 0 and special shots fire. The gauge then refills in about 100 ticks, and
 * plain shots come back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ShieldTest {

	@Test
	public void heldFirePushesTheShellWhichDrainsTheGaugeThatRefills() throws Exception {
		Phone.startGame(Phone.UP);
		int p = Phone.get("playerIndex"), shell = Phone.find(2, 8);
		assertTrue(shell >= 0);
		assertEquals(0, Phone.at("spriteSpeed", shell));
		Phone.press(Phone.SELECT);
		Phone.waitFor("shell out", 2000, () -> Phone.at("spriteX", shell) == Phone.at("spriteX", p) + 1200);
		assertEquals(4, Phone.at("spriteSpeed", shell));
		assertEquals(Phone.at("spriteY", p), Phone.at("spriteY", shell));
		// One blocked shot costs 15 of the gauge; the shot is gone.
		Phone.pause();
		// Pausing first puts the shot on the shell before any frame moves either of them.
		int one = Phone.shot(Phone.at("spriteX", shell), Phone.at("spriteY", shell));
		Phone.resume();
		Phone.waitFor("shot blocked", 2000, () -> Phone.at("active", one) == 0);
		// 100 - 15 gives 85, and the ship's health of 6 is unchanged.
		assertEquals(85, Phone.get("shieldEnergy"));
		assertEquals(6, Phone.at("health", p));
		// Six more empty it: the shell goes back and the gauge refills over 100 frames.
		Phone.pause();
		for (int i = 0; i < 6; i++)
			Phone.shot(Phone.at("spriteX", shell), Phone.at("spriteY", shell) + i * 100);
		Phone.resume();
		Phone.waitFor("empty gauge", 2000, () -> Phone.get("shieldRecharging") == 1);
		// t0 is read only once recharging is seen, so the 97 to 102 window times the refill alone.
		int t0 = Phone.get("tick");
		assertTrue(Phone.get("shieldEnergy") < 5);
		Phone.waitFor("shell back", 2000, () -> Phone.at("spriteSpeed", shell) == 0);
		Phone.release(Phone.SELECT);
		// Meanwhile the faster special shot (state 1, sprite 13) fires.
		Phone.waitFor("special shot", 3000, () -> Phone.find(2, 1) >= 0);
		assertEquals(13, Phone.at("entitySprite", Phone.find(2, 1)));
		Phone.waitFor("refilled", 12000, () -> Phone.get("shieldRecharging") == 0);
		assertEquals(100, Phone.get("shieldEnergy"));
		int frames = Phone.get("tick") - t0;
		assertTrue("refill took " + frames, frames >= 97 && frames <= 102);
		Phone.waitFor("plain shots again", 3000, () -> Phone.find(2, 1) < 0 && Phone.find(2, 0) >= 0);
	}
}
