/*
 * Quits the game twice in one JVM, from the main menu's last row and from the pause menu's last
 * row, booting the MIDlet again in between. assertEnded reads gameThread from the canvas, then
 * allows 3 s for the MIDlet to end and 3 s more for its thread to finish. The quitting key is
 * pressed but never released, since the MIDlet has ended by then.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class QuitTest {

	/** Waits until the MIDlet has ended and its game thread has finished. */
	private static void assertEnded() throws Exception {
		Thread game = (Thread) Phone.value("gameThread");
		Phone.waitFor("the MIDlet to end", 3000, Phone::ended);
		game.join(3000);
		assertFalse("game thread finished", game.isAlive());
	}

	@Test
	public void quitFromMainMenuAndFromPauseMenu() throws Exception {
		Phone.startToTitle();
		Phone.tap(Phone.SELECT);
		for (int i = 0; i < 4; i++)
			Phone.tap(Phone.DOWN);
		assertEquals("退出游戏", 4, Phone.get("mainMenuItem"));
		Phone.press(Phone.SELECT);
		assertEnded();

		Phone.startToTitle();
		Phone.tap(Phone.SELECT);
		Phone.tap(Phone.SELECT);
		Phone.tap(Phone.SELECT);
		Phone.waitFor("game", 5000, () -> Phone.get("mode") == 1 && Phone.get("tick") > 3);
		Phone.tap(Phone.SOFT_LEFT);
		for (int i = 0; i < 4; i++)
			Phone.tap(Phone.DOWN);
		assertEquals("pause menu on 退出游戏", 15, Phone.get("subScreen"));
		assertEquals(4, Phone.get("pauseMenuItem"));
		// On row 4 of the pause menu the left soft key acts like SELECT and quits.
		Phone.press(Phone.SOFT_LEFT);
		assertEnded();
	}
}
