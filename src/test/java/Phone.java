import java.io.File;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's headless phone inside the test JVM, presses its keys and reads
 * the game's fields through the MIDlet's own class loader, not the test's copies of the classes.
 */
final class Phone {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	static final int KEY_4 = 52, KEY_5 = 53, KEY_6 = 54;
	/** Frame time in the tests, in ms (the game's own is 75). */
	static final int FRAME = 15;

	static {
		// The sound system finds its MIDI outs once, in the test's class loader, where the silent
		// one is listed.
		javax.sound.midi.MidiSystem.getMidiDeviceInfo();
	}

	private Phone() {
	}

	/** Starts the game on a phone with empty record stores and waits for the sound prompt. */
	static void start() throws Exception {
		deleteStores(new File(System.getProperty("user.home"), ".microemulator"));
		restart();
	}

	/** Ends a running game as its exit does and starts it again on the same record stores. */
	static void restart() throws Exception {
		if (MIDletBridge.getCurrentMIDlet() != null && isGame()) {
			set("MainCanvas", "screenState", (byte) -1);
			type("MidletHost").getMethod("exitApp").invoke(null);
		}
		Headless.main(new String[] {"--quiet", "--rms", "file", "-cp", "target/classes", "MidletHost",
				"--propertiesjad", "src/main/midlet/MANIFEST.MF"});
		waitFor(() -> isGame() && get("MidletHost", "app") != null);
		set("MainCanvas", "frameDelay", FRAME);
		waitState(57);
	}

	private static void deleteStores(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteStores(child);
			}
		}
		file.delete();
	}

	static boolean isGame() {
		return MIDletBridge.getCurrentMIDlet().getClass().getName().equals("MidletHost");
	}

	static Class<?> type(String name) throws Exception {
		return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
	}

	static Object get(String className, String field) throws Exception {
		return type(className).getField(field).get(null);
	}

	static void set(String className, String field, Object value) throws Exception {
		type(className).getField(field).set(null, value);
	}

	/** Follows public fields from the canvas, as in canvas("sprintScene.mainRunner.rank"). */
	static Object canvas(String fields) throws Exception {
		Object target = type("MidletHost").getField("canvas").get(get("MidletHost", "app"));
		return fields.isEmpty() ? target : path(target, fields);
	}

	static Object path(Object target, String fields) throws Exception {
		for (String name : fields.split("\\.")) {
			target = target == null ? null : target.getClass().getField(name).get(target);
		}
		return target;
	}

	static int intAt(String fields) throws Exception {
		return ((Number) canvas(fields)).intValue();
	}

	static Object call(Object target, String method, Object... args) throws Exception {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	static int state() throws Exception {
		return ((Number) get("MainCanvas", "screenState")).intValue();
	}

	/** Presses and releases each key, holding it for two frames as a thumb does. */
	static void press(int... keys) throws Exception {
		for (int key : keys) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
			Thread.sleep(2 * FRAME);
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
			Thread.sleep(FRAME);
		}
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void waitFor(Check check) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out in state " + (MIDletBridge.getCurrentMIDlet() != null && isGame() ? state() : -2));
			}
			Thread.sleep(2);
		}
	}

	static void waitState(int state) throws Exception {
		waitFor(() -> state() == state);
	}

	/** Sound off at the prompt, then the main menu. */
	static void toMainMenu() throws Exception {
		press(LEFT_SOFT);
		waitState(52);
	}

	/** Moves the main menu's cursor to entry and selects it. */
	static void mainEntry(int entry) throws Exception {
		while (intAt("mainMenu.selected") != entry) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** Marks the purchase paid, from test code, as a sent purchase does. */
	static void pay() throws Exception {
		((int[]) get("SettingsScreen", "options"))[0] = 1;
	}

	/**
	 * From the main menu of a paid game: game type, first flag, event, first ground; waits until
	 * the event runs.
	 */
	static void startEvent(int gameType, int event) throws Exception {
		mainEntry(0);
		waitState(67);
		pick(gameType, "gameTypeMenu", 70);
		pick(0, "flagMenu", 71);
		pick(event, "itemMenu", 69);
		press(FIRE);
		waitState(new int[] {100, 102, 103, 105}[event]);
	}

	static void pick(int entry, String menu, int next) throws Exception {
		while (intAt(menu + ".selected") != entry) {
			press(DOWN);
		}
		press(FIRE);
		waitState(next);
	}

	static final String[] SCENES = {"sprintScene", "swimScene", "javelinScene", "itemScene"};
	static final String[] PLAYERS = {"mainRunner", "player", "runner", "thrower"};

	/**
	 * Plays the running event to the result screen and returns the player's place. A fast player
	 * answers every 4/6 prompt with its key (and throws the javelin in its window); a slow one
	 * presses only what the event needs to go on.
	 */
	static int play(int event, boolean fast) throws Exception {
		String scene = SCENES[event];
		int rank = -1;
		while (state() != 62) {
			Object s = canvas(scene);
			if (s == null || state() == 60) {
				Thread.sleep(2);
				continue;
			}
			Object player = path(s, PLAYERS[event]);
			Object promptSprite = path(s, "prompt");
			if (player == null || promptSprite == null) {
				continue; // the event is releasing its sprites on its way to the result
			}
			rank = ((Number) path(player, "rank")).intValue();
			int choice = ((Number) path(s, event == 1 ? "turnSide" : "choice")).intValue();
			int prompt = ((Number) path(promptSprite, "state")).intValue();
			boolean racing = ((Number) path(s, event == 1 ? "phase" : "state")).intValue() == 22;
			if (event == 1 && racing && fast && ((Number) path(player, "state")).intValue() == 1) {
				press(KEY_4); // off the block as soon as the race starts
			} else if (event == 2 && racing && ((Number) path(player, "state")).intValue() == 0) {
				press(KEY_4); // the first tap starts the run
			} else if (event == 2 && ((Number) path(player, "x")).intValue() >= ((Number) path(s, "finishLine")).intValue() - 50
					&& ((Number) path(player, "state")).intValue() == 1) {
				press(KEY_5);
			} else if (fast && racing && choice >= 0 && prompt == choice * 2) {
				press(choice == 0 ? KEY_4 : KEY_6);
			} else {
				Thread.sleep(2);
			}
		}
		return rank;
	}
}
