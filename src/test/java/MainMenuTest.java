import static org.junit.Assert.*;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.startToTitle();
	}

	/**
	 * Sends a key through a method handle: after 15 calls Phone.press's Method.invoke makes an
	 * accessor class that MicroEmulator's class loader cannot load (IllegalAccessError).
	 */
	private static void send(String method, int code) throws Throwable {
		MethodHandles.publicLookup().findVirtual(Phone.canvas.getClass(), method,
				MethodType.methodType(void.class, int.class)).invoke(Phone.canvas, code);
	}

	private static void press(int code) throws Throwable {
		send("keyPressed", code);
	}

	private static void release(int code) throws Throwable {
		send("keyReleased", code);
	}

	private static void tap(int code) throws Throwable {
		press(code);
		Thread.sleep(250);
		release(code);
		Thread.sleep(400);
	}

	/** Holds a key until the check holds, then lets it go. */
	private static void key(int code, String what, Phone.Check check) throws Throwable {
		press(code);
		Phone.waitFor(what, 3000, check);
		release(code);
	}

	private static void row(int code, int row) throws Throwable {
		key(code, "row " + row, () -> Phone.get("bonusFlag") == row);
	}

	@Test
	public void menuOpensMovesStopsAndGoesBack() throws Throwable {
		key(Phone.SELECT, "menu", () -> Phone.get("gameMenuItem") == 2);
		assertEquals(0, Phone.get("bonusFlag"));
		assertFalse(Phone.soundPlaying());
		for (int i = 1; i <= 4; i++)
			row(Phone.DOWN, i);
		tap(Phone.DOWN);
		assertEquals(4, Phone.get("bonusFlag"));
		for (int i = 3; i >= 0; i--)
			row(Phone.UP, i);
		tap(Phone.UP);
		assertEquals(0, Phone.get("bonusFlag"));
		key(Phone.SOFT_RIGHT, "title", () -> Phone.get("gameMenuItem") == 0);
		assertTrue("title music", Phone.soundPlaying());
		key(Phone.SOFT_LEFT, "menu by the left soft key", () -> Phone.get("gameMenuItem") == 2);
		key(Phone.SOFT_RIGHT, "title", () -> Phone.get("gameMenuItem") == 0);
		assertEquals(0, Phone.get("cameraX"));
		assertEquals(0, Phone.get("mode"));
	}

	@Test
	public void releaseCooldownAndBack() throws Throwable {
		// Back on the title does nothing; the press that opens the menu, held, picks no row.
		tap(Phone.SOFT_RIGHT);
		assertEquals(0, Phone.get("gameMenuItem"));
		press(Phone.SELECT);
		Phone.waitFor("menu", 3000, () -> Phone.get("gameMenuItem") == 2);
		Thread.sleep(300);
		release(Phone.SELECT);
		assertEquals(0, Phone.get("cameraX"));
		assertEquals(2, Phone.get("gameMenuItem"));
		// A move starts the cooldown: a short press within it is dropped, a held key moves once.
		row(Phone.DOWN, 1);
		assertTrue(Phone.get("inputCooldown") > 0);
		press(Phone.DOWN);
		Thread.sleep(80);
		release(Phone.DOWN);
		Thread.sleep(300);
		assertEquals(1, Phone.get("bonusFlag"));
		press(Phone.DOWN);
		Phone.waitFor("row 2", 3000, () -> Phone.get("bonusFlag") == 2);
		Thread.sleep(600);
		release(Phone.DOWN);
		assertEquals(2, Phone.get("bonusFlag"));
		// Back on the help row returns to the title instead of opening help.
		key(Phone.SOFT_RIGHT, "title", () -> Phone.get("gameMenuItem") == 0);
		Thread.sleep(200);
		assertEquals(0, Phone.get("cameraX"));
		assertEquals(0, Phone.get("gameMenuItem"));
	}
}
