/*
 * Starts an easy game, plants three still enemy shots while the loop is held, then presses the 0
 * key (char code 48) and follows the bomb. bombState reaches 2, the ship loses one of its 6 lives,
 * the three shots are deactivated and columns of type-2 state-7 explosions sweep across before
 * bombState drops back to 0. A second press with one life left changes nothing.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BombTest {

	@Test
	public void zeroSpendsALifeClearsShotsAndSweepsExplosions() throws Exception {
		Phone.startGame(Phone.UP);
		int p = Phone.get("playerIndex");
		Phone.pause();
		// The shots are written between pause and resume so no frame runs while Phone.shot fills a
		// slot field by field.
		int[] shots = { Phone.shot(3000, -3000), Phone.shot(0, 4000), Phone.shot(-4000, -4000) };
		Phone.resume();
		Phone.tap(48);
		Phone.waitFor("bomb", 2000, () -> Phone.get("bombState") == 2);
		assertEquals(5, Phone.at("health", p));
		Phone.waitFor("shots cleared", 2000, () -> Phone.at("active", shots[0]) + Phone.at("active", shots[1]) + Phone.at("active", shots[2]) == 0);
		// Columns of explosions sweep from x -6000 to 6800.
		Phone.waitFor("first column", 2000, () -> Phone.find(2, 7) >= 0);
		assertEquals(-6000, Phone.at("spriteX", Phone.find(2, 7)));
		Phone.waitFor("last column", 3000, () -> {
			int[] x = (int[]) Phone.value("spriteX"), state = (int[]) Phone.value("state");
			byte[] type = (byte[]) Phone.value("entityType"), active = (byte[]) Phone.value("active");
			for (int i = 0; i < 180; i++)
				if (active[i] != 0 && type[i] == 2 && state[i] == 7 && x[i] == 6800)
					return true;
			return false;
		});
		Phone.waitFor("bomb over", 3000, () -> Phone.get("bombState") == 0);
		assertEquals(5, Phone.at("health", p));
		// With one life left, 0 does nothing.
		Phone.pause();
		Phone.put("health", p, 1);
		Phone.resume();
		Phone.tap(48);
		assertEquals(0, Phone.get("bombState"));
		assertEquals(1, Phone.at("health", p));
	}
}
