/*
 * Runs one easy game through its basic mechanics: starting HUD values, background scroll, and the
 * shield gauge painted into an off-screen image. It also covers the spawner's row-1 enemies and
 * fire, a hit on the ship, and movement up to the ship's bounds. Each step that writes state holds
 * the loop with pause first and resume after, so no frame runs on half-set values.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest {

	@Test
	public void shipMovesFiresMeetsTheStageAndLosesALife() throws Exception {
		Phone.startGame(Phone.UP);
		int p = Phone.get("playerIndex");
		assertEquals(1, Phone.at("entityType", p));
		// HUD values: score, 6 lives on easy, a full shield gauge.
		assertEquals(0, Phone.get("score"));
		assertEquals(6, Phone.at("health", p));
		assertEquals(100, Phone.get("shieldEnergy"));
		// The background scrolls by scrollSpeed (200 on stage 1) times the tile's rate.
		Phone.pause();
		// The tile's x and the tick are read while the loop is held, so both come from the same
		// frame.
		int tile = Phone.find(13, 100), x0 = Phone.at("spriteX", tile), t0 = Phone.get("tick");
		assertEquals(200, Phone.get("scrollSpeed"));
		Phone.resume();
		Thread.sleep(500);
		Phone.pause();
		int frames = Phone.get("tick") - t0;
		assertTrue(frames > 2);
		// Each frame moves the tile 200 left and its position wraps at 15000, hence floorMod.
		// Example: x0 500 and 5 frames give x 14500, and 500 - 14500 - 1000 = -15000, which is 0
		// mod 15000.
		assertEquals(0, Math.floorMod(x0 - Phone.at("spriteX", tile) - 200 * frames, 15000));
		// The gauge bar of the HUD is shieldEnergy of 80 / 240 of the width.
		Phone.set("shieldEnergy", 50);
		javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(Phone.get("canvasWidth"), Phone.get("canvasHeight"));
		Phone.call("paint", screen.getGraphics());
		// shieldEnergy 50 of 100 fills 40 of the gauge's 80 units of a 240-wide screen. The pixel
		// just inside the bar's end must be its colour and the pixel just past it black.
		int half = 40 * Phone.get("canvasWidth") / 240, x = Phone.get("left") + 10, y = Phone.get("offsetY") + 168;
		int[] rgb = new int[2];
		screen.getRGB(rgb, 0, 1, x + half - 1, y, 1, 1);
		screen.getRGB(rgb, 1, 1, x + half + 1, y, 1, 1);
		assertEquals(0x0080ff, rgb[0] & 0xffffff);
		assertEquals(0, rgb[1] & 0xffffff);
		Phone.set("shieldEnergy", 100);
		// The spawner jumps to row 1 of the map: its enemies arrive and shoot.
		Phone.put("entityAngle", 0, 1);
		Phone.put("entityPhase", 0, 0);
		Phone.resume();
		// State 0 of type 2 is the ship's auto fire, 4 and 5 the missile pair; type 16 is the
		// row-1 enemy and type 5 its shots, the type Phone.shot plants.
		Phone.waitFor("auto fire", 3000, () -> Phone.find(2, 0) >= 0);
		Phone.waitFor("missile pair", 3000, () -> Phone.find(2, 4) >= 0 && Phone.find(2, 5) >= 0);
		Phone.waitFor("enemy of row 1", 3000, () -> Phone.find(16, -1) >= 0);
		Phone.waitFor("enemy shot", 5000, () -> Phone.find(5, -1) >= 0);
		Phone.waitFor("a kill scores", 10000, () -> Phone.get("score") >= 100);
		// A shot on the ship costs one life and the ship blinks.
		Phone.waitFor("no blinking", 3000, () -> Phone.at("age", p) == 0);
		Phone.pause();
		int lives = Phone.at("health", p);
		// A still shot placed on the ship's position while paused hits within the next frames.
		Phone.shot(Phone.at("spriteX", p), Phone.at("spriteY", p));
		Phone.resume();
		Phone.waitFor("hit", 2000, () -> Phone.at("health", p) == lives - 1);
		assertTrue(Phone.at("age", p) > 0);
		Phone.waitFor("blink", 2000, () -> Phone.at("entitySprite", p) == 4);
		// Arrows and 2/4/6/8 move the ship, which stops at its bounds.
		Phone.press(Phone.RIGHT);
		// 4500 is the right bound; the 300 ms that follow with the key still held must not move
		// the ship past it.
		Phone.waitFor("right bound", 3000, () -> Phone.at("spriteX", p) == 4500);
		Thread.sleep(300);
		assertEquals(4500, Phone.at("spriteX", p));
		Phone.release(Phone.RIGHT);
		// 56 is the char code of 8 and moves the ship down to the lower bound 5000; 52, the code
		// of 4, moves it left.
		Phone.press(56);
		Phone.waitFor("lower bound", 3000, () -> Phone.at("spriteY", p) == 5000);
		Phone.release(56);
		Phone.press(52);
		Phone.waitFor("left with 4", 2000, () -> Phone.at("spriteX", p) < 4000);
		Phone.release(52);
		Phone.press(Phone.UP);
		Phone.waitFor("up", 2000, () -> Phone.at("spriteY", p) < 4500);
		Phone.release(Phone.UP);
		// With every key released, the ship must stay put.
		int x1 = Phone.at("spriteX", p), y1 = Phone.at("spriteY", p);
		Thread.sleep(300);
		assertEquals(x1, Phone.at("spriteX", p));
		assertEquals(y1, Phone.at("spriteY", p));
	}
}
