/*
 * Checks that best scores and two settings persist in record 1 of the TBOXdata store, a 32-byte
 * record, across restarts within one JVM. It also checks how the game copes with no store, an
 * unwritable folder and a store lacking its record. restart clears gameRunning so the MIDlet's own
 * loop ends it, optionally deletes the store files, then boots to the title. ending sets level,
 * clearCountdown and spawnerHold to drive the last stage straight to the ending screen.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RecordsTest {

	/** Ends the running MIDlet through its own loop, if one runs, and starts it again. */
	private static void restart(boolean wipe) throws Exception {
		if (Phone.midlet != null && !Phone.ended()) {
			Phone.set("gameRunning", 0);
			Phone.waitFor("end", 3000, Phone::ended);
		}
		// Every file in the store folder must delete, else the assertion fails before the next
		// boot.
		if (wipe && System.getProperty("toybox.home") != null)
			for (File f : folder().listFiles())
				assertTrue(f.delete());
		Phone.startToTitle();
	}

	private static byte[] record() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("TBOXdata", false);
		byte[] record = rs.getRecord(1);
		rs.closeRecordStore();
		return record;
	}

	/** The folder of the record store files. */
	private static File folder() {
		// The first entry under .microemulator is taken as the store folder, so that folder must
		// exist and hold exactly the store's entry.
		return new File(System.getProperty("toybox.home"), ".microemulator").listFiles()[0];
	}

	/** From the title through the difficulty page (easy or normal) into stage 1. */
	private static void newGame(boolean normal) throws Exception {
		Phone.tap(Phone.SELECT);
		Phone.tap(Phone.SELECT);
		// Two taps of 650 ms each are relied on to reach page 17; there is no wait here.
		assertEquals("difficulty page", 17, Phone.get("subScreen"));
		if (normal)
			Phone.tap(Phone.DOWN);
		assertEquals("纪录 shown for the chosen difficulty", normal ? 1 : 0, Phone.get("difficulty"));
		Phone.tap(Phone.SELECT);
		Phone.waitFor("game", 5000, () -> Phone.get("mode") == 1 && Phone.get("tick") > 3);
	}

	/** The last stage ends with the given score: the final score and the 纪录 of the ending screen. */
	private static int[] ending(int score) throws Exception {
		Phone.set("score", score);
		// Level 3 is the last stage; clearCountdown 12 and spawnerHold 2 are the values
		// BossStageTest sees at the end of a stage.
		Phone.set("level", 3);
		Phone.set("clearCountdown", 12);
		Phone.set("spawnerHold", 2);
		Phone.waitFor("ending screen", 5000, () -> Phone.get("mode") == 2);
		// Read as soon as mode 2 begins, before fire is pressed, so these are the values the
		// ending screen shows.
		int[] shown = { Phone.get("score"), Phone.at("bestScores", Phone.get("difficulty")) };
		Phone.waitFor("ending screen waits for fire", 1000, () -> Phone.get("screenStep") == 1);
		Phone.tap(Phone.SELECT);
		Phone.waitFor("title", 5000, () -> Phone.get("mode") == 0);
		return shown;
	}

	@Test
	public void bestScoresSurviveARestart() throws Exception {
		restart(true);
		newGame(false);
		Phone.set("score", 51455);
		// Health 0 ends this easy game through the game's own game over, with 51455 as the score
		// to keep.
		Phone.put("health", Phone.get("playerIndex"), 0);
		Phone.waitFor("title after game over", 8000, () -> Phone.get("mode") == 0);
		assertEquals(51455, Phone.at("bestScores", 0));

		newGame(true);
		int[] shown = ending(12345);
		int normal = shown[0];
		assertTrue(normal > 12345);
		assertEquals("纪录 on the ending screen", normal, shown[1]);
		assertEquals(normal, Phone.at("bestScores", 1));

		// The settings page's requests: sound off (byte 19) and the second switch (byte 23).
		Phone.set("toggleSetting", 1);
		Phone.set("soundToggle", 2);
		Phone.waitFor("sound off", 1000, () -> Phone.get("soundSetting") == 2);
		int tick = Phone.get("tick");
		// The record is saved on a frame after the setting applies, so the test waits for one more
		// tick before reading it.
		Phone.waitFor("the frame that saves it", 1000, () -> Phone.get("tick") > tick);
		byte[] r = record();
		assertEquals(32, r.length);
		// The first eight bytes hold bestScores[0] then bestScores[1] as big-endian ints; the
		// normal record is rebuilt from its low two bytes, so its upper two must be 0.
		assertArrayEquals("both records big-endian", new byte[] { 0, 0, (byte) 0xC8, (byte) 0xFF, 0, 0, (byte) (normal >> 8),
				(byte) normal }, Arrays.copyOf(r, 8));
		assertEquals(2, r[19]);
		assertEquals(1, r[23]);

		// Restarting without wiping reads records and settings back from the store.
		restart(false);
		assertEquals("纪录 on the menu", 51455, Phone.at("bestScores", 0));
		assertEquals(normal, Phone.at("bestScores", 1));
		assertEquals(2, Phone.get("soundSetting"));
		assertEquals(1, Phone.get("toggleSetting"));
		assertFalse(Phone.soundPlaying());
		newGame(true);
		// ending(0) leaves the normal record as it was, and the easy record is untouched.
		assertEquals("a lower score keeps the record", normal, ending(0)[1]);
		assertEquals(51455, Phone.at("bestScores", 0));
	}

	@Test
	public void recordStoreErrors() throws Exception {
		// No store: the defaults, sound on, and the first frame writes the record.
		restart(true);
		assertEquals(0, Phone.at("bestScores", 0));
		assertEquals(0, Phone.get("soundSetting"));
		assertTrue(Phone.soundPlaying());
		assertArrayEquals(new byte[32], record());

		// Writing fails: the switch still works, the game goes on, the failure is reported.
		File folder = folder();
		// The store folder moves aside and a plain file takes its path, so the next save cannot
		// write.
		File aside = new File(folder.getPath() + ".aside");
		assertTrue(folder.renameTo(aside));
		assertTrue(folder.createNewFile());
		// Row 3 of the menu opens the settings page, where RIGHT switches sound off.
		Phone.tap(Phone.SELECT);
		for (int i = 0; i < 3; i++)
			Phone.tap(Phone.DOWN);
		Phone.tap(Phone.SELECT);
		Phone.tap(Phone.RIGHT);
		assertEquals(2, Phone.get("soundSetting"));
		// The failed write shows in fireDelay as 2.
		assertEquals("write error", 2, Phone.get("fireDelay"));
		// Back leaves the settings page for the menu with no sub-screen open.
		Phone.tap(Phone.SOFT_RIGHT);
		assertEquals(2, Phone.get("screenStep"));
		assertEquals(0, Phone.get("subScreen"));

		// A store left without its record (a save cut short): defaults, and record 1 is written anew.
		assertTrue(folder.delete());
		// The folder is put back first, so the RecordStore calls below act on the real store.
		assertTrue(aside.renameTo(folder));
		RecordStore.deleteRecordStore("TBOXdata");
		RecordStore.openRecordStore("TBOXdata", true).closeRecordStore();
		restart(false);
		assertEquals(0, Phone.get("soundSetting"));
		assertTrue(Phone.soundPlaying());
		// Record 1 exists again, written with default values.
		assertArrayEquals(new byte[32], record());
	}
}
