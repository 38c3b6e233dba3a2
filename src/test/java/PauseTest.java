/*
 * Enters a game with three SELECT taps from the title (menu, difficulty page, start). It checks
 * each way into the pause menu: the left soft key, and hiding then showing the canvas. It also
 * checks the ways out: the right soft key, 回到游戏 and 回主菜单. assertStopped returns the paused tick in
 * a one-element array so the lambda in assertResumed can read it, and assertResumed waits for tick
 * to pass it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {

	/** Waits for the pause menu, then checks that the game stands still and the sound is off. */
	private static int[] assertStopped() throws Exception {
		Phone.waitFor("pause menu", 1000, () -> Phone.get("subScreen") == 15);
		// The 200 ms let a frame already under way finish before tick and positions are sampled;
		// the 500 ms after must show no change.
		Thread.sleep(200);
		int tick = Phone.get("tick");
		// Cloned because value returns the array the game thread itself writes, which would
		// otherwise compare equal to itself.
		int[] x = ((int[]) Phone.value("spriteX")).clone();
		assertFalse("sound stopped", Phone.soundPlaying());
		Thread.sleep(500);
		assertEquals("no frame while paused", tick, Phone.get("tick"));
		assertArrayEquals(x, (int[]) Phone.value("spriteX"));
		return new int[] { tick };
	}

	/** Checks that the game runs on from the frame it stopped at, with its music. */
	private static void assertResumed(int[] stopped) throws Exception {
		Phone.waitFor("game runs on", 1000, () -> Phone.get("tick") > stopped[0]);
		assertEquals(0, Phone.get("subScreen"));
		assertEquals(1, Phone.get("mode"));
		assertTrue("game music", Phone.soundPlaying());
	}

	@Test
	public void pauseStopsTheGameAndResumes() throws Exception {
		Phone.startToTitle();
		Phone.tap(Phone.SELECT);
		Phone.tap(Phone.SELECT);
		Phone.tap(Phone.SELECT);
		Phone.waitFor("game", 5000, () -> Phone.get("mode") == 1 && Phone.get("tick") > 3);
		assertTrue(Phone.soundPlaying());

		// Left soft key opens the menu; the right soft key resumes.
		Phone.tap(Phone.SOFT_LEFT);
		int[] stopped = assertStopped();
		assertEquals("cursor on 回到游戏", 0, Phone.get("pauseMenuItem"));
		Phone.tap(Phone.SOFT_RIGHT);
		assertResumed(stopped);

		// 回到游戏 resumes too.
		Phone.tap(Phone.SOFT_LEFT);
		stopped = assertStopped();
		Phone.tap(Phone.SELECT);
		assertResumed(stopped);

		// The screen hidden and shown again mid-game: sound off, pause menu open.
		Phone.call("hideNotify");
		assertFalse("sound stopped when hidden", Phone.soundPlaying());
		Phone.call("showNotify");
		stopped = assertStopped();
		Phone.tap(Phone.SOFT_RIGHT);
		assertResumed(stopped);

		// 回主菜单 returns to the title.
		Phone.tap(Phone.SOFT_LEFT);
		assertStopped();
		// Three DOWNs from row 0 reach row 3, 回主菜单.
		for (int i = 0; i < 3; i++)
			Phone.tap(Phone.DOWN);
		assertEquals(3, Phone.get("pauseMenuItem"));
		Phone.tap(Phone.SELECT);
		Phone.waitFor("title", 1000, () -> Phone.get("mode") == 0 && Phone.get("screenStep") == 0);
		assertEquals(0, Phone.get("subScreen"));
		assertTrue("title music", Phone.soundPlaying());
	}
}
