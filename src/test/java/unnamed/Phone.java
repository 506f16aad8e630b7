package unnamed;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts SRC.mid in MicroEmulator's headless phone. The running classes come from the phone's
 * MIDlet class loader, so the game is reached through reflection on the running objects.
 */
final class Phone {

	final MIDlet midlet;
	final Object game;

	Phone() throws Exception {
		final MIDlet before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] { "SRC.mid" });
		midlet = waitFor(() -> {
			MIDlet m = MIDletBridge.getCurrentMIDlet();
			return m != before && m != null && m.getClass().getName().equals("SRC.mid") ? m : null;
		});
		game = waitFor(() -> get(midlet, "game"));
		// An Exit before the assets have loaded is overwritten by loadAssets' setState(INIT).
		waitFor(() -> state() != GameCanvas.LOADING);
	}

	Class<?> load(String name) throws Exception {
		return game.getClass().getClassLoader().loadClass(name);
	}

	int state() throws Exception {
		return (Integer) get(game, "state");
	}

	Object sprite(int j) throws Exception {
		return Array.get(get(game, "set"), j);
	}

	Object player0() throws Exception {
		return ((Object[]) get(load("unnamed.MediaManager"), "players"))[0];
	}

	void command(String name) throws Exception {
		call(game, "commandAction", get(game, name), game);
	}

	List<String> commands() throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		List<String> labels = new ArrayList<>();
		for (Object c : (List<?>) m.invoke(game)) labels.add(((Command) c).getLabel());
		Collections.sort(labels);
		return labels;
	}

	/** Pauses the game as the host does, and lets a frame already running finish. */
	void pauseApp() throws Exception {
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		Thread.sleep(100);
	}

	void startApp() throws Exception {
		MIDletBridge.getMIDletAccess(midlet).startApp();
	}

	void exit() throws Exception {
		if (get(midlet, "game") == null) return;
		command("exit");
		waitFor(() -> get(midlet, "game") == null);
	}

	/** A field of an object, or a static field of a class given as the target. */
	static Object get(Object target, String name) throws Exception {
		return field(target, name).get(target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target, value);
	}

	static int i(Object target, String name) throws Exception {
		return (Integer) get(target, name);
	}

	static int[] frames(Object sprite) throws Exception {
		return (int[]) get(sprite, "frameSequence");
	}

	static Object call(Object target, String name, Object... args) throws Exception {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Method m : c.getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		throw new NoSuchMethodException(name);
	}

	private static Field field(Object target, String name) throws Exception {
		for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f;
				}
		throw new NoSuchFieldException(name);
	}

	/** Polls until the answer is neither null nor false, for at most ten seconds. */
	static <T> T waitFor(Callable<T> answer) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
			T value = answer.call();
			if (value != null && !Boolean.FALSE.equals(value)) return value;
		}
		fail("timed out waiting");
		return null;
	}
}
