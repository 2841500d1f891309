/*
 * Each test starts the game on empty record stores and waits at the sound prompt. The tests check
 * the sound choice, main-menu wrapping, the music toggle, the help and customer-service dialogs
 * and exit. They also check the high-score tables with their defaults and, by building one
 * directly through reflection, SelectMenu's dialog scrolling.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** Start, main menu, sound, help, customer service, exit and the high-score tables. */
public class MenuTest {
	@Before
	public void start() throws Exception {
		Phone.start();
	}

	@Test
	public void soundPromptThenIntroThenMainMenu() throws Exception {
		// Right soft at the prompt turns sound on, unlike toMainMenu, which uses left soft for
		// sound off.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(51);
		Phone.waitState(52);
		assertEquals(true, Phone.get("MainCanvas", "soundOn"));
		assertEquals(21, Phone.intAt("frameCount"));
	}

	@Test
	public void mainMenuWrapsAroundItsSixEntries() throws Exception {
		Phone.toMainMenu();
		// Up from entry 0 wraps to the last of the six entries, 5, and down from 5 wraps back to
		// 0.
		Phone.press(Phone.UP);
		assertEquals(5, Phone.intAt("mainMenu.selected"));
		Phone.press(Phone.DOWN);
		assertEquals(0, Phone.intAt("mainMenu.selected"));
		Phone.press(Phone.DOWN, Phone.DOWN);
		assertEquals(2, Phone.intAt("mainMenu.selected"));
	}

	@Test
	public void soundEntryFlipsTheMusic() throws Exception {
		Phone.toMainMenu();
		// toMainMenu left sound off, so this entry turns it on and starts the looping MIDI player;
		// fire flips it off again and stays on the menu.
		Phone.mainEntry(2);
		assertEquals(true, Phone.get("MainCanvas", "soundOn"));
		Player player = (Player) Phone.path(Phone.get("MainCanvas", "midi"), "player");
		assertEquals(Player.STARTED, player.getState());
		Phone.press(Phone.FIRE);
		assertEquals(false, Phone.get("MainCanvas", "soundOn"));
		assertTrue(player.getState() != Player.STARTED);
		assertEquals(52, Phone.state());
	}

	private static void assertDialogShows(String text) throws Exception {
		Phone.waitState(55);
		// The wrapped lines, joined, must give back the whole text apart from its line breaks;
		// right soft then closes the dialog and the canvas drops it.
		assertEquals(text.replace("\n", ""), String.join("", (String[]) Phone.canvas("dialogMenu.lines")));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(52, Phone.state());
		assertNull(Phone.canvas("dialogMenu"));
	}

	@Test
	public void helpTextInTheDialogThenBack() throws Exception {
		Phone.toMainMenu();
		Phone.mainEntry(3);
		assertDialogShows(((String[]) Phone.get("MainCanvas", "helpTexts"))[0]);
	}

	@Test
	public void customerServiceTextThenBack() throws Exception {
		Phone.toMainMenu();
		Phone.mainEntry(4);
		assertDialogShows(((String[]) Phone.get("MainCanvas", "helpTexts"))[1]);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Phone.toMainMenu();
		Phone.mainEntry(5);
		Phone.waitFor(() -> !Phone.isGame());
	}

	@Test
	public void scoreTablesSwitchAndEmptyStoreShowsDefaults() throws Exception {
		Phone.toMainMenu();
		Phone.mainEntry(1);
		Phone.waitState(20);
		// Opening the tables from the menu must not ask for a name.
		assertFalse((Boolean) Phone.canvas("enteringName"));
		Phone.press(Phone.RIGHT);
		assertEquals(1, ((Number) Phone.get("MainCanvas", "levelIndex")).intValue());
		// The four tables wrap: right goes 0 to 1, then left twice goes 1 to 0 to 3.
		Phone.press(Phone.LEFT, Phone.LEFT);
		assertEquals(3, ((Number) Phone.get("MainCanvas", "levelIndex")).intValue());
		// An empty store fills every row with the default name.
		assertArrayEquals(new String[] {"DDD", "DDD", "DDD", "DDD", "DDD"}, ((String[][]) Phone.get("MainCanvas", "names"))[3]);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(52);
	}

	@Test
	public void dialogScrollsOnlyWhenScrollableAndStopsAtItsLastRow() throws Exception {
		Phone.toMainMenu();
		// The order of getConstructors is not fixed, so the seven-argument constructor is chosen
		// by its parameter count.
		Constructor<?> make = Phone.type("SelectMenu").getConstructors()[1].getParameterCount() == 7
				? Phone.type("SelectMenu").getConstructors()[1] : Phone.type("SelectMenu").getConstructors()[0];
		// Twenty lines in 18 rows: with scrolling on, selected can reach 20 - 18 = 2.
		Object dialog = make.newInstance(null, new String[20], -5, 5, 18, 1, 240);
		Phone.call(dialog, "onKey", Phone.DOWN);
		// Not yet scrollable, so down is ignored.
		assertEquals(0, Phone.path(dialog, "selected"));
		dialog.getClass().getField("scrollable").set(dialog, true);
		for (int i = 0; i < 4; i++) {
			Phone.call(dialog, "onKey", Phone.DOWN);
		}
		assertEquals(2, Phone.path(dialog, "selected"));
		Phone.call(dialog, "update");
		// update moves top one step per call towards selected, here from 0 to 1.
		assertEquals(1, Phone.path(dialog, "top"));
		for (int i = 0; i < 3; i++) {
			Phone.call(dialog, "onKey", Phone.UP);
		}
		// Three ups go 2, 1, 0 and then stop at 0.
		assertEquals(0, Phone.path(dialog, "selected"));
	}
}
