import static org.junit.Assert.*;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.startToTitle();
	}

	/** Phone.press's Method.invoke fails after 15 calls in MicroEmulator's class loader; a handle does not. */
	private static void send(String method, int code) throws Throwable {
		MethodHandles.publicLookup().findVirtual(Phone.canvas.getClass(), method,
				MethodType.methodType(void.class, int.class)).invoke(Phone.canvas, code);
	}

	/** Holds a key until the check holds, then lets it go. */
	private static void key(int code, String what, Phone.Check check) throws Throwable {
		send("keyPressed", code);
		Phone.waitFor(what, 3000, check);
		send("keyReleased", code);
	}

	private static void page(int code, int page) throws Throwable {
		key(code, "page " + page, () -> Phone.get("cameraX") == page);
	}

	/** Turns pages 2..14 with fire, and fire on the last page leaves help. */
	private static void allPages(Phone.Check back) throws Throwable {
		for (int p = 3; p <= 14; p++)
			page(Phone.SELECT, p);
		key(Phone.SELECT, "end of help", back);
	}

	private static boolean inMenu() {
		return Phone.get("cameraX") == 0 && Phone.get("gameMenuItem") == 2 && Phone.get("bonusFlag") == 2;
	}

	private static void openFromMenu() throws Throwable {
		page(Phone.SELECT, 2);
		assertEquals(0, Phone.get("mode"));
	}

	@Test
	public void thirteenPagesThenBackToTheMenu() throws Throwable {
		key(Phone.SELECT, "menu", () -> Phone.get("gameMenuItem") == 2);
		key(Phone.DOWN, "row 1", () -> Phone.get("bonusFlag") == 1);
		key(Phone.DOWN, "help row", () -> Phone.get("bonusFlag") == 2);
		openFromMenu();
		allPages(HelpTest::inMenu);
		// Left soft key turns the page too; back leaves from any page.
		openFromMenu();
		page(Phone.SOFT_LEFT, 3);
		page(Phone.SELECT, 4);
		key(Phone.SOFT_RIGHT, "menu", HelpTest::inMenu);
		openFromMenu();
		key(Phone.SOFT_RIGHT, "menu", HelpTest::inMenu);
		key(Phone.SOFT_RIGHT, "title", () -> Phone.get("gameMenuItem") == 0);
	}

	@Test
	public void fromThePauseMenuBackToThePauseMenu() throws Throwable {
		key(Phone.SELECT, "menu", () -> Phone.get("gameMenuItem") == 2);
		key(Phone.SELECT, "difficulty page", () -> Phone.get("cameraX") == 17);
		key(Phone.SELECT, "game", () -> Phone.get("mode") == 1 && Phone.get("tick") > 2);
		key(Phone.SOFT_LEFT, "pause menu", () -> Phone.get("cameraX") == 15);
		// A player lingers in the pause menu; its loop must still see the keys.
		Thread.sleep(1500);
		key(Phone.DOWN, "help row", () -> Phone.get("cameraY") == 1);
		page(Phone.SELECT, 2);
		page(Phone.SELECT, 3);
		key(Phone.SOFT_RIGHT, "pause menu", () -> Phone.get("cameraX") == 15);
		assertEquals(1, Phone.get("mode"));
		page(Phone.SELECT, 2);
		allPages(() -> Phone.get("cameraX") == 15);
		assertEquals(1, Phone.get("mode"));
		key(Phone.DOWN, "row 2", () -> Phone.get("cameraY") == 2);
		key(Phone.DOWN, "row 3", () -> Phone.get("cameraY") == 3);
		key(Phone.SELECT, "title", () -> Phone.get("mode") == 0 && Phone.get("cameraX") == 0);
	}
}
