/*
 * Drives the main menu of one shared MIDlet: cursor travel and its ends, the soft keys that open
 * and close it, and the input cooldown that separates a held key from repeated moves. row holds a
 * key until mainMenuItem reaches the given row, so each step waits on the game loop rather than on
 * a fixed time.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.startToTitle();
	}

	private static void row(int code, int row) throws Throwable {
		Phone.key(code, "row " + row, () -> Phone.get("mainMenuItem") == row);
	}

	@Test
	public void menuOpensMovesStopsAndGoesBack() throws Throwable {
		Phone.key(Phone.SELECT, "menu", () -> Phone.get("screenStep") == 2);
		assertEquals(0, Phone.get("mainMenuItem"));
		assertFalse(Phone.soundPlaying());
		// Rows run 0..4; one more DOWN at row 4, or UP at row 0, leaves the cursor where it is.
		for (int i = 1; i <= 4; i++)
			row(Phone.DOWN, i);
		Phone.tap(Phone.DOWN);
		assertEquals(4, Phone.get("mainMenuItem"));
		for (int i = 3; i >= 0; i--)
			row(Phone.UP, i);
		Phone.tap(Phone.UP);
		assertEquals(0, Phone.get("mainMenuItem"));
		Phone.key(Phone.SOFT_RIGHT, "title", () -> Phone.get("screenStep") == 0);
		// Leaving the menu brings the title music back, after the menu opened silent.
		assertTrue("title music", Phone.soundPlaying());
		Phone.key(Phone.SOFT_LEFT, "menu by the left soft key", () -> Phone.get("screenStep") == 2);
		Phone.key(Phone.SOFT_RIGHT, "title", () -> Phone.get("screenStep") == 0);
		assertEquals(0, Phone.get("subScreen"));
		assertEquals(0, Phone.get("mode"));
	}

	@Test
	public void releaseCooldownAndBack() throws Throwable {
		// Back on the title does nothing; the press that opens the menu, held, picks no row.
		Phone.tap(Phone.SOFT_RIGHT);
		assertEquals(0, Phone.get("screenStep"));
		Phone.press(Phone.SELECT);
		Phone.waitFor("menu", 3000, () -> Phone.get("screenStep") == 2);
		Thread.sleep(300);
		Phone.release(Phone.SELECT);
		assertEquals(0, Phone.get("subScreen"));
		assertEquals(2, Phone.get("screenStep"));
		// A move starts the cooldown: a short press within it is dropped, a held key moves once.
		row(Phone.DOWN, 1);
		assertTrue(Phone.get("inputCooldown") > 0);
		Phone.press(Phone.DOWN);
		// 80 ms falls inside the cooldown started by the last move, so this press is dropped and
		// the row stays 1.
		Thread.sleep(80);
		Phone.release(Phone.DOWN);
		Thread.sleep(300);
		assertEquals(1, Phone.get("mainMenuItem"));
		Phone.press(Phone.DOWN);
		Phone.waitFor("row 2", 3000, () -> Phone.get("mainMenuItem") == 2);
		// Held 600 ms longer, the key still gives only the single move to row 2.
		Thread.sleep(600);
		Phone.release(Phone.DOWN);
		assertEquals(2, Phone.get("mainMenuItem"));
		// Back on the help row returns to the title instead of opening help.
		Phone.key(Phone.SOFT_RIGHT, "title", () -> Phone.get("screenStep") == 0);
		// The pause gives any late key handling time to run before the check that help did not
		// open.
		Thread.sleep(200);
		assertEquals(0, Phone.get("subScreen"));
		assertEquals(0, Phone.get("screenStep"));
	}
}
