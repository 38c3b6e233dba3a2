/*
 * Plays all four stages of an easy game in one run and then checks the ending and the return to
 * the title. For each stage it jumps the spawner (the type 0 entity) near the boss row, keeps the
 * ship alive and drives the boss's health down. It then checks the stage-clear sequence. The
 * arrays hold, by stage index, the map table, boss row, boss type and boss maximum health.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BossStageTest {

	@Test
	public void eachBossFallsAndTheNextStageOpensThenTheEnding() throws Exception {
		Phone.startGame(Phone.UP);
		String[] maps = { "typeTableA", "typeTableB", "typeTableC", "typeTableD" };
		int[] bossRows = { 41, 30, 39, 35 }, bossTypes = { 25, 23, 24, 27 }, healths = { 500, 300, 300, 1200 };
		for (int s = 0; s < 4; s++) {
			final int stage = s, type = bossTypes[s];
			Phone.waitFor("stage " + (s + 1), 10000, () -> Phone.get("mode") == 1 && Phone.get("level") == stage
					&& Phone.find(0, -1) >= 0 && Phone.get("tick") > 1);
			assertEquals("关卡 N 开始", 3, Phone.get("overlay"));
			assertSame(Phone.value(maps[s]), Phone.value("currentMap"));
			int c = Phone.find(0, -1);
			// Column 4 of the boss row; jump retries until the game thread keeps the row and a
			// phase of 4 or 5.
			Phone.jump(c, bossRows[s], 4);
			Phone.waitFor("boss " + type, 3000, () -> Phone.find(type, -1) >= 0);
			int b = Phone.find(type, -1);
			assertEquals(healths[s], Phone.get("bossMaxHealth"));
			assertEquals(1, Phone.get("spawnerHold"));
			Phone.waitFor("boss hit", 8000, () -> {
				// Health is reset to 3 on every poll, so enemy fire cannot end the game while the
				// boss is being damaged.
				Phone.put("health", Phone.get("playerIndex"), 3);
				return Phone.get("bossHealth") < healths[stage] && Phone.get("bossHealth") == Phone.at("health", b);
			});
			Phone.waitFor("boss breaks up", 8000, () -> {
				Phone.put("health", Phone.get("playerIndex"), 3);
				// Lining the ship up with the boss and cutting its health to 1 makes the next hit
				// finish it, so the wait does not depend on aiming.
				Phone.put("spriteY", Phone.get("playerIndex"), Phone.at("spriteY", b));
				if (Phone.at("health", b) > 1)
					Phone.put("health", b, 1);
				return Phone.get("bossHealth") == 0;
			});
			Phone.waitFor("end marker", 10000, () -> Phone.get("spawnerHold") == 2);
			assertEquals("wreck removed", -1, Phone.find(type, -1));
			// Once the wreck is gone the spawner is one row past the boss row, e.g. row 42 after
			// 41 on stage 1.
			assertEquals(bossRows[s] + 1, Phone.at("entityAngle", c));
			int p = Phone.get("playerIndex"), x = Phone.at("spriteX", p);
			Phone.waitFor("游戏过关", 2000, () -> Phone.get("overlay") == 2 && Phone.get("clearCountdown") < 70);
			assertEquals("ship flies off", 2, Phone.at("entityAngle", p));
			assertTrue(Phone.at("spriteX", p) > x);
			Phone.waitFor("clearCountdown set", 1000, () -> {
				// Repeated so that a value above 12 written back by the game thread is cut again;
				// this skips most of the clear delay.
				if (Phone.get("clearCountdown") > 12)
					Phone.set("clearCountdown", 12);
				return Phone.get("clearCountdown") <= 12;
			});
		}
		Phone.waitFor("ending screen", 5000, () -> Phone.get("mode") == 2 && Phone.get("screenStep") == 1);
		// After the fourth stage the level index is back at 0, and the easy record bestScores[0]
		// equals the final score.
		assertEquals(0, Phone.get("level"));
		assertTrue(Phone.get("score") > 0);
		assertEquals("record", Phone.get("score"), Phone.at("bestScores", 0));
		Phone.tap(Phone.SELECT);
		Phone.waitFor("title", 5000, () -> Phone.get("mode") == 0 && Phone.get("screenStep") == 0);
	}
}
