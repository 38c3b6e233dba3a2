/*
 * Launches the MIDlet and checks the start-up order. Three splash logos show for more than 4
 * seconds, then all 157 images and the sound load. The game loop then ticks on the title, with
 * mode 0, screenStep 0 and the title music on.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashThenLoadingThenTitle() throws Exception {
		Phone.start();
		long t0 = System.currentTimeMillis();
		Phone.waitFor("first logo", 3000, () -> Phone.get("splashLogo") == 0);
		assertEquals(1, Phone.get("splashShowing"));
		Phone.waitFor("third logo", 4000, () -> Phone.get("splashLogo") == 2);
		Phone.waitFor("end of the splash", 3000, () -> Phone.get("splashShowing") == 0);
		assertTrue(System.currentTimeMillis() - t0 > 4000);
		Phone.waitFor("loading done", 10000, () -> Phone.get("loadState") == 0);
		Object[] images = (Object[]) Phone.value("images");
		assertEquals(157, images.length);
		for (Object image : images)
			assertNotNull(image);
		assertEquals(176, Phone.at("imageWidths", 87) * 2);
		assertNotNull(Phone.value("sound"));
		int tick = Phone.get("tick");
		// tick must pass its first value by more than 5 to show the loop is running.
		Phone.waitFor("game loop", 2000, () -> Phone.get("tick") > tick + 5);
		assertEquals(0, Phone.get("mode"));
		assertEquals(0, Phone.get("screenStep"));
		assertTrue("title music", Phone.soundPlaying());
	}
}
