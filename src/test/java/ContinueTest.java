/*
 * Checks that after a game over on stage 2 the main menu's cursor sits on row 1, and that choosing
 * it restarts stage 2 with its own map, fresh easy lives and a zero score. playing() also requires
 * the player's slot to hold the ship (type 1), so frames before the ship exists do not count.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ContinueTest {

	private static boolean playing() {
		return Phone.get("mode") == 1 && Phone.at("entityType", Phone.get("playerIndex")) == 1;
	}

	@Test
	public void gameOverAtStage2ContinuesAtStage2() throws Throwable {
		Phone.startToTitle();
		Phone.key(Phone.SELECT, "menu", () -> Phone.get("screenStep") == 2);
		Phone.key(Phone.SELECT, "difficulty page", () -> Phone.get("subScreen") == 17);
		Phone.key(Phone.SELECT, "stage 1", ContinueTest::playing);
		// Stage 2 reached, then the last life is lost: the game's own game over leads to the title.
		Phone.set("level", 1);
		Phone.put("health", Phone.get("playerIndex"), 0);
		Phone.waitFor("game over", 3000, () -> Phone.get("overlay") == 1);
		Phone.waitFor("title", 10000, () -> Phone.get("mode") == 0 && Phone.get("tick") > 2);
		assertEquals(0, Phone.get("screenStep"));
		Phone.key(Phone.SELECT, "menu", () -> Phone.get("screenStep") == 2);
		assertEquals("继续游戏 is preselected", 1, Phone.get("mainMenuItem"));
		Phone.key(Phone.SELECT, "stage 2", ContinueTest::playing);
		assertEquals(1, Phone.get("level"));
		assertSame(Phone.value("typeTableB"), Phone.value("currentMap"));
		assertEquals(6, Phone.at("health", Phone.get("playerIndex")));
		assertEquals(0, Phone.get("score"));
	}
}
