/*
 * Pages through help from the main menu and from the pause menu, and checks where each way out
 * leads. page holds a key until subScreen equals the wanted page number. Help opens on page 2 and
 * ends on page 14, so allPages turns to pages 3..14 and one more fire returns to the caller's
 * screen. Both tests share the MIDlet booted once in start, and each begins and ends on the title.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.startToTitle();
	}

	private static void page(int code, int page) throws Throwable {
		Phone.key(code, "page " + page, () -> Phone.get("subScreen") == page);
	}

	/** Turns pages 2..14 with fire, and fire on the last page leaves help. */
	private static void allPages(Phone.Check back) throws Throwable {
		for (int p = 3; p <= 14; p++)
			page(Phone.SELECT, p);
		Phone.key(Phone.SELECT, "end of help", back);
	}

	private static boolean inMenu() {
		// The menu with no sub-screen open and the cursor still on its help row, row 2.
		return Phone.get("subScreen") == 0 && Phone.get("screenStep") == 2 && Phone.get("mainMenuItem") == 2;
	}

	private static void openFromMenu() throws Throwable {
		page(Phone.SELECT, 2);
		assertEquals(0, Phone.get("mode"));
	}

	@Test
	public void thirteenPagesThenBackToTheMenu() throws Throwable {
		Phone.key(Phone.SELECT, "menu", () -> Phone.get("screenStep") == 2);
		Phone.key(Phone.DOWN, "row 1", () -> Phone.get("mainMenuItem") == 1);
		Phone.key(Phone.DOWN, "help row", () -> Phone.get("mainMenuItem") == 2);
		openFromMenu();
		// Leaving help returns to the menu's help row, not to the title.
		allPages(HelpTest::inMenu);
		// Left soft key turns the page too; back leaves from any page.
		openFromMenu();
		page(Phone.SOFT_LEFT, 3);
		page(Phone.SELECT, 4);
		Phone.key(Phone.SOFT_RIGHT, "menu", HelpTest::inMenu);
		openFromMenu();
		// Back right after opening, on page 2, also leaves help.
		Phone.key(Phone.SOFT_RIGHT, "menu", HelpTest::inMenu);
		Phone.key(Phone.SOFT_RIGHT, "title", () -> Phone.get("screenStep") == 0);
	}

	@Test
	public void fromThePauseMenuBackToThePauseMenu() throws Throwable {
		Phone.key(Phone.SELECT, "menu", () -> Phone.get("screenStep") == 2);
		Phone.key(Phone.SELECT, "difficulty page", () -> Phone.get("subScreen") == 17);
		Phone.key(Phone.SELECT, "game", () -> Phone.get("mode") == 1 && Phone.get("tick") > 2);
		Phone.key(Phone.SOFT_LEFT, "pause menu", () -> Phone.get("subScreen") == 15);
		// A player lingers in the pause menu; its loop must still see the keys.
		Thread.sleep(1500);
		Phone.key(Phone.DOWN, "help row", () -> Phone.get("pauseMenuItem") == 1);
		page(Phone.SELECT, 2);
		page(Phone.SELECT, 3);
		Phone.key(Phone.SOFT_RIGHT, "pause menu", () -> Phone.get("subScreen") == 15);
		// Help opened from the pause menu keeps mode 1, so the game stays loaded underneath.
		assertEquals(1, Phone.get("mode"));
		page(Phone.SELECT, 2);
		allPages(() -> Phone.get("subScreen") == 15);
		assertEquals(1, Phone.get("mode"));
		Phone.key(Phone.DOWN, "row 2", () -> Phone.get("pauseMenuItem") == 2);
		Phone.key(Phone.DOWN, "row 3", () -> Phone.get("pauseMenuItem") == 3);
		Phone.key(Phone.SELECT, "title", () -> Phone.get("mode") == 0 && Phone.get("subScreen") == 0);
	}
}
