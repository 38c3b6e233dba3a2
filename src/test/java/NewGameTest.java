/*
 * Checks the difficulty page and its two entries, with 4 lives on normal and 6 on easy. The page
 * reopens on the last confirmed difficulty. Back or the 0 key leave it without starting a game and
 * restore the difficulty it opened with. toDifficultyPage goes from the title to menu row 0 and
 * then to subScreen 17. play starts stage 1 with the left soft key and leaves through pause-menu
 * row 3, ending on the title so the next call can start over.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class NewGameTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.startToTitle();
	}

	private static void toDifficultyPage() throws Throwable {
		Phone.key(Phone.SELECT, "menu", () -> Phone.get("screenStep") == 2);
		assertEquals(0, Phone.get("mainMenuItem"));
		Phone.key(Phone.SELECT, "difficulty page", () -> Phone.get("subScreen") == 17);
	}

	/** Confirms the difficulty, checks stage 1 and its lives, then leaves through the pause menu. */
	private static void play(int lives) throws Throwable {
		// The left soft key confirms the difficulty just as SELECT does.
		Phone.key(Phone.SOFT_LEFT, "stage 1", () -> Phone.get("mode") == 1 && Phone.at("entityType", Phone.get("playerIndex")) == 1);
		assertEquals(0, Phone.get("level"));
		assertEquals(lives, Phone.at("health", Phone.get("playerIndex")));
		Phone.key(Phone.SOFT_LEFT, "pause menu", () -> Phone.get("subScreen") == 15);
		// Each row is held until reached, so the cursor ends on row 3, whose SELECT returns to the
		// title.
		for (int i = 1; i <= 3; i++) {
			int row = i;
			Phone.key(Phone.DOWN, "pause row " + row, () -> Phone.get("pauseMenuItem") == row);
		}
		Phone.key(Phone.SELECT, "title", () -> Phone.get("mode") == 0 && Phone.get("subScreen") == 0);
	}

	@Test
	public void normalGivesFourLivesEasySix() throws Throwable {
		toDifficultyPage();
		assertEquals(0, Phone.get("difficulty"));
		Phone.key(Phone.DOWN, "普通", () -> Phone.get("difficulty") == 1);
		play(4);
		toDifficultyPage();
		assertEquals("the page opens on the last difficulty", 1, Phone.get("difficulty"));
		Phone.key(Phone.UP, "简单", () -> Phone.get("difficulty") == 0);
		play(6);
	}

	@Test
	public void backDiscardsTheChoice() throws Throwable {
		toDifficultyPage();
		Phone.key(Phone.DOWN, "普通", () -> Phone.get("difficulty") == 1);
		Phone.press(Phone.DOWN);
		Thread.sleep(500);
		Phone.release(Phone.DOWN);
		assertEquals("the list ends at 普通", 1, Phone.get("difficulty"));
		Phone.key(Phone.SOFT_RIGHT, "menu", () -> Phone.get("subScreen") == 0);
		Thread.sleep(300);
		// In either test order the page opened with difficulty 0, so 0 here shows the DOWN to 普通
		// was undone.
		assertEquals(0, Phone.get("difficulty"));
		assertEquals(2, Phone.get("screenStep"));
		assertEquals(0, Phone.get("mainMenuItem"));
		assertEquals("back starts no game", 0, Phone.get("mode"));
		// 0 leaves the page too, putting back the difficulty it opened with.
		Phone.key(Phone.SELECT, "difficulty page", () -> Phone.get("subScreen") == 17);
		Phone.key(Phone.DOWN, "普通", () -> Phone.get("difficulty") == 1);
		// '0' is char code 48, the same key BombTest sends for the bomb.
		Phone.key('0', "menu", () -> Phone.get("subScreen") == 0);
		Thread.sleep(300);
		assertEquals(0, Phone.get("difficulty"));
		assertEquals(2, Phone.get("screenStep"));
		assertEquals(0, Phone.get("mode"));
		Phone.key(Phone.SOFT_RIGHT, "title", () -> Phone.get("screenStep") == 0);
	}
}
