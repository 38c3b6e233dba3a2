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

	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	static final int STAR = 42, POUND = 35;

	static MIDlet midlet;
	static Object canvas;

	private Phone() {
	}

	/** Starts TOY_BOX and waits for the title screen with the game loop running. */
	static Object start() throws Exception {
		if (System.getProperty("toybox.home") == null) {
			File home = File.createTempFile("toybox", "");
			home.delete();
			home.mkdirs();
			System.setProperty("toybox.home", home.getPath());
			System.setProperty("user.home", home.getPath());
		}
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", "file", "TOY_BOX" });
		midlet = MIDletBridge.getCurrentMIDlet();
		long end = System.currentTimeMillis() + 5000;
		canvas = null;
		while (canvas == null && System.currentTimeMillis() < end) {
			canvas = Display.getDisplay(midlet).getCurrent();
			Thread.sleep(10);
		}
		return canvas;
	}

	/** Starts TOY_BOX and waits until the title screen runs. */
	static Object startToTitle() throws Exception {
		start();
		waitFor("title", 20000, () -> get("loadState") == 0 && get("mode") == 0 && get("gameMenuItem") == 0
				&& get("tick") > 2);
		return canvas;
	}

	static Field field(String name) throws NoSuchFieldException {
		Field f = canvas.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static int get(String name) {
		try {
			Object v = field(name).get(canvas);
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
		return java.lang.reflect.Array.getInt(value(array), index);
	}

	static void set(String name, int v) {
		try {
			Field f = field(name);
			Class<?> t = f.getType();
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
		Object a = value(array);
		if (a instanceof byte[])
			((byte[]) a)[index] = (byte) v;
		else
			((int[]) a)[index] = v;
	}

	static Object call(String name, Object... args) throws Exception {
		for (Method m : canvas.getClass().getDeclaredMethods()) {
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
		Thread.sleep(250);
		release(key);
		Thread.sleep(400);
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void waitFor(String what, long millis, Check check) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(10);
		}
	}

	/** Whether the stand-in Sound of the canvas is playing. */
	static boolean soundPlaying() throws Exception {
		Object sound = value("sound");
		if (sound == null)
			return false;
		Field f = sound.getClass().getDeclaredField("playing");
		f.setAccessible(true);
		return f.getBoolean(sound);
	}

	/** Whether the MIDlet has ended. */
	static boolean ended() {
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}
}
