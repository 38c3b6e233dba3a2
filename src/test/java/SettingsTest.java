/*
 * Walks from the title through the main menu to the settings page and flips the sound switch with
 * LEFT and RIGHT. After each press it checks both soundSetting (0 on, 2 off) and the byte in the
 * record store. It then restarts the MIDlet to show that off survives, with no title or game
 * music, and switches sound on from the pause menu.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SettingsTest {

	/** Byte 19 of record 1 of TBOXdata, as the phone's record store holds it. */
	private static int storedSound() throws Exception {
		// With createIfNecessary false the store must already exist; MIDP throws
		// RecordStoreNotFoundException otherwise, and the test fails.
		RecordStore rs = RecordStore.openRecordStore("TBOXdata", false);
		byte[] record = rs.getRecord(1);
		rs.closeRecordStore();
		return record[19];
	}

	@Test
	public void soundSwitchIsStoredRestoredAndFollowed() throws Exception {
		Phone.startToTitle();
		assertTrue("title music", Phone.soundPlaying());
		Phone.tap(Phone.SELECT);
		// Three DOWN presses reach the fourth main-menu item, which the next SELECT must open as
		// settings page 16.
		for (int i = 0; i < 3; i++)
			Phone.tap(Phone.DOWN);
		Phone.tap(Phone.SELECT);
		assertEquals("settings page", 16, Phone.get("subScreen"));
		Phone.tap(Phone.RIGHT);
		assertEquals("声音 关", 2, Phone.get("soundSetting"));
		assertEquals(2, storedSound());
		Phone.tap(Phone.LEFT);
		assertEquals("声音 开", 0, Phone.get("soundSetting"));
		assertEquals(0, storedSound());
		Phone.tap(Phone.RIGHT);
		assertEquals(2, storedSound());
		Phone.tap(Phone.SOFT_RIGHT);
		assertEquals("back on the main menu", 0, Phone.get("subScreen"));
		assertEquals(2, Phone.get("screenStep"));

		// A fresh start of the MIDlet comes up with sound off: no title music, no game music.
		Phone.set("gameRunning", 0);
		Phone.waitFor("end", 3000, Phone::ended);
		Phone.startToTitle();
		assertEquals(2, Phone.get("soundSetting"));
		assertFalse("no title music", Phone.soundPlaying());
		Phone.tap(Phone.SELECT);
		Phone.tap(Phone.SELECT);
		Phone.tap(Phone.SELECT);
		Phone.waitFor("game", 5000, () -> Phone.get("mode") == 1 && Phone.get("tick") > 3);
		assertFalse("no game music", Phone.soundPlaying());

		// Switched on from the pause menu's settings, the music comes back with the game.
		Phone.tap(Phone.SOFT_LEFT);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.SELECT);
		assertEquals(16, Phone.get("subScreen"));
		Phone.tap(Phone.LEFT);
		assertEquals(0, Phone.get("soundSetting"));
		assertEquals(0, storedSound());
		Phone.tap(Phone.SOFT_RIGHT);
		// The first SOFT_RIGHT only goes back to pause menu 15; the second resumes the game, and
		// its music must start within a second.
		Phone.waitFor("pause menu", 1000, () -> Phone.get("subScreen") == 15);
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("game music", 1000, Phone::soundPlaying);
		assertEquals(0, Phone.get("subScreen"));
	}
}
