/*
 * Test driver shared by every test class: boots the MIDlet in MicroEmulator's headless runner,
 * then reads and writes canvas fields and calls canvas methods by name. get and set handle scalar
 * fields, at and put single elements of the byte[] or int[] entity arrays of 180 slots. press,
 * release, tap and key feed key codes through the canvas's keyPressed and keyReleased. waitFor
 * polls a Check every 10 ms, so the helpers meet the game thread at a state rather than after a
 * fixed delay. pause and resume hold the loop so several fields can be written with no frame in
 * between.
 */
import java.io.File;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts TOY_BOX in MicroEmulator's headless phone, as the tests' JVM, and drives its canvas.
 * The MIDlet's classes are loaded by MicroEmulator's own class loader, so the canvas is reached
 * by reflection. Each test class runs in a fresh JVM with its own record-store folder.
 */
final class Phone {

	/**
	 * Negative codes are the soft keys, fire and arrows; digit and symbol keys go as their char
	 * codes, e.g. 48 for 0, 42 for * and 35 for #.
	 */
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	static final int STAR = 42, POUND = 35;

	/**
	 * Set by start; ended compares the bridge's current MIDlet with it to tell that the MIDlet
	 * quit.
	 */
	static MIDlet midlet;
	static Object canvas;

	private Phone() {
	}

	/** Starts TOY_BOX and waits for the title screen with the game loop running. */
	static Object start() throws Exception {
		// Only the first start in a JVM makes the folder. createTempFile reserves a unique name,
		// and the file is replaced by a folder of that name. The folder is used as both
		// toybox.home and user.home, so record stores of other runs are not seen.
		if (System.getProperty("toybox.home") == null) {
			File home = File.createTempFile("toybox", "");
			home.delete();
			home.mkdirs();
			System.setProperty("toybox.home", home.getPath());
			System.setProperty("user.home", home.getPath());
		}
		System.setProperty("java.awt.headless", "true");
		// --rms file keeps record stores as files under the home folder, which RecordsTest renames
		// and deletes.
		Headless.main(new String[] { "--rms", "file", "TOY_BOX" });
		midlet = MIDletBridge.getCurrentMIDlet();
		long end = System.currentTimeMillis() + 5000;
		canvas = null;
		// The displayable may not be set when main returns; this polls for up to 5 s and leaves
		// canvas null on timeout.
		while (canvas == null && System.currentTimeMillis() < end) {
			canvas = Display.getDisplay(midlet).getCurrent();
			Thread.sleep(10);
		}
		return canvas;
	}

	/** Starts TOY_BOX and waits until the title screen runs. */
	static Object startToTitle() throws Exception {
		start();
		// tick above 2 makes sure the loop has run frames on the title rather than just entered
		// it.
		waitFor("title", 20000, () -> get("loadState") == 0 && get("mode") == 0 && get("screenStep") == 0
				&& get("tick") > 2);
		return canvas;
	}

	static Field field(String name) throws NoSuchFieldException {
		// getDeclaredField searches only the canvas's own class, so fields inherited from a
		// superclass are not found.
		Field f = canvas.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static int get(String name) {
		try {
			Object v = field(name).get(canvas);
			// A boolean becomes 1 or 0; any other value is narrowed to int through Number, and a
			// non-Number field throws ClassCastException.
			return v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : ((Number) v).intValue();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object value(String name) {
		try {
			return field(name).get(canvas);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static int at(String array, int index) {
		// Array.getInt widens byte elements, so byte and int arrays read alike.
		return java.lang.reflect.Array.getInt(value(array), index);
	}

	static void set(String name, int v) {
		try {
			Field f = field(name);
			Class<?> t = f.getType();
			// The setter follows the field type, so one int works for boolean (non-zero is true),
			// byte (truncated), long and int fields.
			if (t == boolean.class)
				f.setBoolean(canvas, v != 0);
			else if (t == byte.class)
				f.setByte(canvas, (byte) v);
			else if (t == long.class)
				f.setLong(canvas, v);
			else
				f.setInt(canvas, v);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static void put(String array, int index, int v) {
		// Writes go straight into the array the game thread uses and take effect at its next read;
		// callers setting several fields of one slot hold the loop with pause first.
		Object a = value(array);
		if (a instanceof byte[])
			((byte[]) a)[index] = (byte) v;
		else
			((int[]) a)[index] = v;
	}

	static Object call(String name, Object... args) throws Exception {
		for (Method m : canvas.getClass().getDeclaredMethods()) {
			// The first declared method with a matching name and argument count is used; parameter
			// types are not compared.
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				// A method handle, since the accessor class that repeated Method.invoke generates
				// cannot be loaded by MicroEmulator's MIDlet class loader.
				try {
					return MethodHandles.lookup().unreflect(m).bindTo(canvas).invokeWithArguments(args);
				} catch (Exception | Error e) {
					throw e;
				} catch (Throwable e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	static void press(int key) throws Exception {
		call("keyPressed", key);
	}

	static void release(int key) throws Exception {
		call("keyReleased", key);
	}

	/** Presses a key, holds it for a few frames and lets it go. */
	static void tap(int key) throws Exception {
		press(key);
		// 250 ms held and 400 ms after release give the loop several frames to see the press and
		// the release apart.
		Thread.sleep(250);
		release(key);
		Thread.sleep(400);
	}

	/** Holds a key until the check holds, then lets it go. */
	static void key(int key, String what, Check check) throws Exception {
		// The key is released only after the check holds; on timeout the AssertionError propagates
		// before release runs.
		press(key);
		waitFor(what, 3000, check);
		release(key);
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void waitFor(String what, long millis, Check check) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The check runs at least once, so a condition already true returns at once; e.g. with
		// millis 3000 a check still false after 3 s fails as "timed out waiting for menu".
		while (!check.ok()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(10);
		}
	}

	/** Whether the stand-in Sound of the canvas is playing. */
	static boolean soundPlaying() throws Exception {
		// Reads the private playing flag of whatever object the canvas's sound field holds; a null
		// field counts as not playing.
		Object sound = value("sound");
		if (sound == null)
			return false;
		Field f = sound.getClass().getDeclaredField("playing");
		f.setAccessible(true);
		return f.getBoolean(sound);
	}

	/** Whether the MIDlet has ended. */
	static boolean ended() {
		// True once the bridge's current MIDlet is no longer the one start saw.
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	/** Title, menu, difficulty page (UP easy, DOWN normal), then the first frames of stage 1. */
	static void startGame(int difficultyKey) throws Exception {
		Phone.startToTitle();
		Phone.tap(Phone.SELECT);
		Phone.waitFor("menu", 3000, () -> Phone.get("screenStep") == 2);
		Phone.tap(Phone.SELECT);
		Phone.waitFor("difficulty page", 3000, () -> Phone.get("subScreen") == 17);
		Phone.tap(difficultyKey);
		Phone.tap(Phone.SELECT);
		Phone.waitFor("stage 1", 5000, () -> Phone.get("mode") == 1 && Phone.get("tick") > 2);
	}

	/** Holds the game loop: it idles while canvasShown is false. */
	static void pause() throws Exception {
		// canvasShown 0 makes the loop idle. tick is then sampled every 150 ms until two reads
		// agree, so a frame already under way has finished before pause returns.
		Phone.set("canvasShown", 0);
		int t;
		do {
			t = Phone.get("tick");
			Thread.sleep(150);
		} while (t != Phone.get("tick"));
	}

	static void resume() {
		// Needed after every pause, or the game stays frozen.
		Phone.set("canvasShown", 1);
	}

	/** The first live slot of this entity type (and state, unless negative), or -1. */
	static int find(int type, int state) {
		byte[] active = (byte[]) Phone.value("active"), types = (byte[]) Phone.value("entityType");
		int[] states = (int[]) Phone.value("state");
		// A negative state matches any state; e.g. find(2, 7) returns the first active type-2
		// entity in state 7.
		for (int i = 0; i < 180; i++)
			if (active[i] != 0 && types[i] == type && (state < 0 || states[i] == state))
				return i;
		return -1;
	}

	/** Puts a still enemy shot (type 5, flags 33 as allocObjectNear gives it) in the last free slot. */
	static int shot(int x, int y) {
		byte[] active = (byte[]) Phone.value("active");
		// Searches down from slot 179 for a free slot; with none free the index drops below 0 and
		// the array access throws.
		int s = 179;
		while (active[s] != 0)
			s--;
		Phone.put("entityType", s, 5);
		Phone.put("spriteX", s, x);
		Phone.put("spriteY", s, y);
		Phone.put("state", s, 0);
		Phone.put("entityAngle", s, 0);
		Phone.put("spriteSpeed", s, 0);
		Phone.put("health", s, 1);
		Phone.put("entityHit", s, 0);
		Phone.put("age", s, 0);
		Phone.put("entityWidth", s, 20);
		Phone.put("entityHeight", s, 20);
		Phone.put("spriteKind", s, 2);
		Phone.put("entitySprite", s, 15);
		// active is written last, so the slot turns live only after its other fields are filled.
		Phone.put("active", s, 33);
		return s;
	}

	/** Puts the spawner in slot c on a row and column; retried, as the game thread steps it too. */
	static void jump(int c, int row, int column) throws Exception {
		int phase;
		do {
			// Rewritten every round because the game thread steps entityPhase and may change
			// entityAngle. The loop ends when the row holds and the phase is column or column + 1;
			// for column 4 that is 4 or 5.
			Phone.put("entityAngle", c, row);
			Phone.put("entityPhase", c, column);
			Thread.sleep(30);
			phase = Phone.at("entityPhase", c);
		} while (Phone.at("entityAngle", c) != row || phase < column || phase > column + 1);
	}
}
