import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpawnerRulesTest {

	/** A spare slot steps through stage 1's map while the title runs (nothing else moves it). */
	private static final int S = 179;

	private static void step(int row, int column) throws Exception {
		Phone.put("entityAngle", S, row);
		Phone.put("entityPhase", S, column);
		Phone.call("stepSpawner", S);
	}

	@Test
	public void rowEndRowSkipAndEndMarker() throws Exception {
		if (Phone.midlet == null)
			Phone.startToTitle();
		// stepSpawner reads currentMap, so it is pointed at typeTableA through reflection.
		Phone.field("currentMap").set(Phone.canvas, Phone.value("typeTableA"));
		Phone.set("difficulty", 1);
		Phone.set("rowEnemies", 0);
		int round = Phone.get("currentRound"), spawns = Phone.get("spawnCount");
		// row 0 ends at cell 96 (column 7); the same step spawns row 1's first enemy
		step(0, 7);
		// Row 0 ends at column 7, so the same step moves to row 1, column 1 and spawns that row's
		// first enemy. currentRound, rowEnemies and spawnCount each go up by 1.
		assertEquals(1, Phone.at("entityAngle", S));
		assertEquals(1, Phone.at("entityPhase", S));
		assertEquals(round + 1, Phone.get("currentRound"));
		assertEquals(1, Phone.get("rowEnemies"));
		assertEquals(spawns + 1, Phone.get("spawnCount"));
		// cell 64 (column 11) spawns nothing; the row goes on while an enemy of it lives
		step(1, 11);
		assertEquals(1, Phone.get("mainMenuItem"));
		assertEquals(spawns + 1, Phone.get("spawnCount"));
		// With rowEnemies still 1 the next step goes on to column 13 instead of skipping.
		Phone.call("stepSpawner", S);
		assertEquals(1, Phone.at("entityAngle", S));
		assertEquals(13, Phone.at("entityPhase", S));
		// once none is left the row is skipped, worth 300 on normal
		step(1, 11);
		Phone.set("rowEnemies", 0);
		int score = Phone.get("score");
		Phone.call("stepSpawner", S);
		assertEquals(2, Phone.at("entityAngle", S));
		assertEquals(1, Phone.at("entityPhase", S));
		assertEquals(0, Phone.get("mainMenuItem"));
		// Skipping a row on difficulty 1 adds 300.
		assertEquals(score + 300, Phone.get("score"));
		// the end marker -32 (row 42, column 5) stops the spawner and sends the ship off
		Phone.set("spawnerHold", 0);
		// Stopping the sound first lets the sound started by the end marker be seen.
		Phone.call("stopSound");
		assertFalse(Phone.soundPlaying());
		step(42, 5);
		assertEquals(2, Phone.get("spawnerHold"));
		assertEquals(2, Phone.at("entityAngle", Phone.get("playerIndex")));
		assertTrue(Phone.soundPlaying());
	}

	@Test
	public void stageEndCarriesLivesOver() throws Exception {
		if (Phone.midlet == null)
			Phone.startToTitle();
		Phone.tap(Phone.SELECT);
		Phone.waitFor("main menu", 3000, () -> Phone.get("screenStep") == 2 && Phone.get("mainMenuItem") == 0);
		Phone.tap(Phone.SELECT);
		Phone.waitFor("difficulty page", 3000, () -> Phone.get("subScreen") == 17);
		Phone.tap(Phone.UP);
		Phone.tap(Phone.SELECT);
		// easy: 6 lives, capped at 8 over a stage end; 2 left give 5 in the next stage
		int[] left = { 7, 2 }, next = { 8, 5 }, endRows = { 42, 31 };
		for (int s = 0; s < 2; s++) {
			final int stage = s;
			// Waiting until slot 0 is type 0 with age 1 makes sure the stage is set up before the
			// jump.
			Phone.waitFor("stage " + (s + 1), 10000, () -> Phone.get("mode") == 1 && Phone.get("level") == stage
					&& Phone.get("tick") > 1 && Phone.at("entityType", 0) == 0 && Phone.at("age", 0) == 1);
			Phone.jump(0, endRows[s], 5);
			// The overlay value 2 is the stage-clear banner.
			Phone.waitFor("游戏过关", 3000, () -> Phone.get("overlay") == 2);
			Phone.put("health", Phone.get("playerIndex"), left[s]);
			// The countdown is lowered to 12 on every poll until it reads 12 or less, which
			// shortens the wait for the next stage.
			Phone.waitFor("clearCountdown set", 1000, () -> {
				if (Phone.get("clearCountdown") > 12)
					Phone.set("clearCountdown", 12);
				return Phone.get("clearCountdown") <= 12;
			});
			Phone.waitFor("next stage", 5000, () -> Phone.get("level") == stage + 1 && Phone.get("tick") > 1);
			// Both pairs fit three lives added and a cap of 8: 7 gives 8 and 2 gives 5.
			assertEquals(next[s], Phone.get("stageHealth"));
			assertEquals(next[s], Phone.at("health", Phone.get("playerIndex")));
		}
	}
}
