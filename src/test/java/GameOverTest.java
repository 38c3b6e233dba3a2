/*
 * Plays a normal game into a game over and checks that its score lands only in the normal slot of
 * bestScores. It also checks the lives and enemyFireRate each difficulty sets. newGame walks the
 * title, the menu and the difficulty page. loseLastLife presets the score, forces a hit on a
 * one-life ship, then waits for the game-over overlay and the title.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameOverTest {

	/** From the title, through the main menu and the difficulty page, into stage 1. */
	private static void newGame(int difficultyKey) throws Throwable {
		Phone.tap(Phone.SELECT);
		Phone.waitFor("main menu", 3000, () -> Phone.get("screenStep") == 2);
		// After a game over the cursor opens on row 1 (as ContinueTest shows), so one UP brings it
		// back to row 0.
		if (Phone.get("mainMenuItem") != 0)
			Phone.tap(Phone.UP);
		Phone.tap(Phone.SELECT);
		Phone.waitFor("difficulty page", 3000, () -> Phone.get("subScreen") == 17);
		Phone.tap(difficultyKey);
		Phone.tap(Phone.SELECT);
		Phone.waitFor("game", 5000, () -> Phone.get("mode") == 1 && Phone.get("tick") > 1);
		assertEquals(0, Phone.get("score"));
	}

	/** The last life is lost to a hit; "游戏结束" shows, then the title. */
	private static void loseLastLife(int score) throws Throwable {
		int p = Phone.get("playerIndex");
		Phone.set("score", score);
		Phone.put("health", p, 1);
		// With health at 1, the flagged hit takes the last life, which the wait below sees as
		// health 0.
		Phone.put("entityHit", p, 1);
		Phone.waitFor("游戏结束", 2000, () -> Phone.get("overlay") == 1 && Phone.at("health", p) == 0);
		assertEquals(1, Phone.get("mode"));
		Phone.waitFor("title", 8000, () -> Phone.get("mode") == 0 && Phone.get("screenStep") == 0 && Phone.get("tick") > 2);
	}

	@Test
	public void gameOverStoresTheRecordOfItsDifficulty() throws Throwable {
		Phone.startToTitle();
		newGame(Phone.DOWN);
		assertEquals(1, Phone.get("difficulty"));
		assertEquals(4, Phone.at("health", Phone.get("playerIndex")));
		assertEquals("normal: enemies fire more often", -5, Phone.get("enemyFireRate"));
		loseLastLife(1234);
		assertEquals("a hit makes them fire less", -6, Phone.get("enemyFireRate"));
		assertEquals(1234, Phone.at("bestScores", 1));
		assertEquals(0, Phone.at("bestScores", 0));
		newGame(Phone.UP);
		assertEquals(6, Phone.at("health", Phone.get("playerIndex")));
		assertEquals("easy fire-rate modifier", -10, Phone.get("enemyFireRate"));
	}
}
