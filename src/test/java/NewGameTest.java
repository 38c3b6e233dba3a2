import static org.junit.Assert.*;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.junit.BeforeClass;
import org.junit.Test;

public class NewGameTest {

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

	private static void toDifficultyPage() throws Throwable {
		key(Phone.SELECT, "menu", () -> Phone.get("gameMenuItem") == 2);
		assertEquals(0, Phone.get("bonusFlag"));
		key(Phone.SELECT, "difficulty page", () -> Phone.get("cameraX") == 17);
	}

	/** Confirms the difficulty, checks stage 1 and its lives, then leaves through the pause menu. */
	private static void play(int lives) throws Throwable {
		key(Phone.SOFT_LEFT, "stage 1", () -> Phone.get("mode") == 1 && Phone.at("entityType", Phone.get("playerIndex")) == 1);
		assertEquals(0, Phone.get("level"));
		assertEquals(lives, Phone.at("dying", Phone.get("playerIndex")));
		key(Phone.SOFT_LEFT, "pause menu", () -> Phone.get("cameraX") == 15);
		for (int i = 1; i <= 3; i++) {
			int row = i;
			key(Phone.DOWN, "pause row " + row, () -> Phone.get("cameraY") == row);
		}
		key(Phone.SELECT, "title", () -> Phone.get("mode") == 0 && Phone.get("cameraX") == 0);
	}

	@Test
	public void normalGivesFourLivesEasySix() throws Throwable {
		toDifficultyPage();
		assertEquals(0, Phone.get("bonus2"));
		key(Phone.DOWN, "普通", () -> Phone.get("bonus2") == 1);
		play(4);
		toDifficultyPage();
		assertEquals("the page opens on the last difficulty", 1, Phone.get("bonus2"));
		key(Phone.UP, "简单", () -> Phone.get("bonus2") == 0);
		play(6);
	}

	@Test
	public void backDiscardsTheChoice() throws Throwable {
		toDifficultyPage();
		key(Phone.DOWN, "普通", () -> Phone.get("bonus2") == 1);
		send("keyPressed", Phone.DOWN);
		Thread.sleep(500);
		send("keyReleased", Phone.DOWN);
		assertEquals("the list ends at 普通", 1, Phone.get("bonus2"));
		key(Phone.SOFT_RIGHT, "menu", () -> Phone.get("cameraX") == 0);
		Thread.sleep(300);
		assertEquals(0, Phone.get("bonus2"));
		assertEquals(2, Phone.get("gameMenuItem"));
		assertEquals(0, Phone.get("bonusFlag"));
		assertEquals("back starts no game", 0, Phone.get("mode"));
		key(Phone.SOFT_RIGHT, "title", () -> Phone.get("gameMenuItem") == 0);
	}
}
