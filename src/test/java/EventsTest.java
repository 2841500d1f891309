/*
 * Drives the game through Phone's emulated keys and reads its fields by reflection. Each test
 * starts on empty record stores at the main menu, with sound off and the purchase marked paid.
 * result plays one event of a single game to its result screen and returns the mark, the points
 * awarded and the place. The race tests compare a fast and a slow player, and the javelin test
 * works out the place from its mark. Further tests check score formatting, a six-round
 * championship with its saved name, the system menu and pause.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Sprint, swim and javelin, the result screen, the championship, the system menu and pause. */
public class EventsTest {
	@Before
	public void start() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		Phone.pay();
	}

	/** Plays one event of a single game; returns the result and the place points it gave. */
	static int[] result(int event, boolean fast) throws Exception {
		Phone.startEvent(1, event);
		int rank = Phone.play(event, fast);
		int[] result = {Phone.intAt("finalScore"), Phone.intAt("score"), rank};
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(52);
		return result;
	}

	static int points(int rank) throws Exception {
		// Places count from 1, so place 1 reads scoreValues[0].
		return ((int[]) Phone.canvas("scoreValues"))[rank - 1];
	}

	/** A race's time in hundredths: the fast player's is lower, and each place gives its points. */
	private static void fasterPressingSwimsOrRunsFaster(int event) throws Exception {
		int[] fast = result(event, true);
		int[] slow = result(event, false);
		assertTrue(fast[0] + " < " + slow[0], fast[0] < slow[0]);
		// Both times must lie between 5.00 s (500) and 60.00 s (6000).
		assertTrue(fast[0] > 500 && slow[0] < 6000);
		assertEquals(points(fast[2]), fast[1]);
		assertEquals(points(slow[2]), slow[1]);
	}

	@Test
	public void sprint() throws Exception {
		fasterPressingSwimsOrRunsFaster(0);
	}

	@Test
	public void swim() throws Exception {
		fasterPressingSwimsOrRunsFaster(1);
	}

	@Test
	public void javelinThrowsFartherWithFasterPressingAndPlacesByItsMarks() throws Exception {
		int[] fast = result(2, true);
		int[] slow = result(2, false);
		assertTrue(fast[0] + " > " + slow[0], fast[0] > slow[0]);
		for (int[] r : new int[][] {fast, slow}) {
			// The marks set the place, e.g. 8500 is above 8000 but not 9000, so place 2; the
			// points the game gave must match that place.
			int rank = r[0] > 9000 ? 1 : r[0] > 8000 ? 2 : r[0] > 7000 ? 3 : 4;
			assertEquals(points(rank), r[1]);
		}
	}

	@Test
	public void resultPrintsHundredthsWithTwoDigits() throws Exception {
		Object canvas = Phone.canvas("");
		// The hundredths are always padded to two digits: 1250 becomes "12.50", not "12.5", and 7
		// becomes "0.07".
		assertEquals("12.05", Phone.call(canvas, "formatScore", 1205));
		assertEquals("12.50", Phone.call(canvas, "formatScore", 1250));
		assertEquals("0.07", Phone.call(canvas, "formatScore", 7));
	}

	@Test
	public void championshipPlaysSixGroundsThenKeepsTheNameAfterARestart() throws Exception {
		// Game type 0 is the championship, and event 3 is the hammer throw.
		Phone.mainEntry(0);
		Phone.waitState(67);
		Phone.pick(0, "gameTypeMenu", 70);
		Phone.pick(0, "flagMenu", 71);
		Phone.pick(3, "itemMenu", 69);
		for (int round = 0; round < 6; round++) {
			Object grounds = Phone.canvas("groundMenu");
			// Right moves the cursor, yet getSelected still returns the round, so round N plays
			// ground N whatever the cursor shows.
			Phone.press(Phone.RIGHT);
			assertEquals(round, Phone.call(grounds, "getSelected"));
			if (round > 0) {
				// From round 1 on, right soft must leave the ground menu in place (state 69).
				Phone.press(Phone.RIGHT_SOFT);
				assertEquals(69, Phone.state());
			}
			Phone.press(Phone.FIRE);
			Phone.waitState(105);
			Phone.play(3, true);
			Phone.press(Phone.LEFT_SOFT);
			// After each of the first five rounds play returns to the ground menu; after the sixth
			// it goes to the score table (20).
			Phone.waitState(round < 5 ? 69 : 20);
		}
		int points = Phone.intAt("score");
		assertTrue(points > 48);
		assertEquals(0, Phone.intAt("newRank"));
		// newRank 0 means the total took the top row of the table; these keys enter the name that
		// the restarted game shows as BCA.
		Phone.press(Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.waitState(52);
		Phone.restart();
		Phone.toMainMenu();
		Phone.mainEntry(1);
		Phone.waitState(20);
		// The restart keeps the record stores, so table 3, row 0, must still hold the same points
		// and name.
		assertEquals(points, ((int[][]) Phone.get("MainCanvas", "scores"))[3][0]);
		assertEquals("BCA", ((String[][]) Phone.get("MainCanvas", "names"))[3][0]);
	}

	@Test
	public void systemMenuResumesGoesToTheMenuOrExits() throws Exception {
		Phone.startEvent(1, 0);
		// Left soft opens the system menu (61); fire on its first entry resumes the sprint (100).
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(61, Phone.state());
		Phone.press(Phone.FIRE);
		assertEquals(100, Phone.state());
		Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
		Phone.waitState(52);
		Phone.startEvent(1, 0);
		// The third entry ends the MIDlet, so the emulator no longer runs the game.
		Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.waitFor(() -> !Phone.isGame());
	}

	private static int clock() throws Exception {
		// Joins seconds and hundredths into one number that grows as the race time runs.
		return Phone.intAt("sprintScene.score") * 100 + Phone.intAt("sprintScene.subScore");
	}

	@Test
	public void pauseHoldsTheGameUntilItsKey() throws Exception {
		Phone.startEvent(1, 0);
		Phone.waitFor(() -> clock() > 0);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(68, Phone.state());
		int paused = clock();
		// Neither fire nor left soft leaves the pause, and the clock must not move meanwhile.
		Phone.press(Phone.FIRE, Phone.LEFT_SOFT);
		assertEquals(68, Phone.state());
		assertEquals(paused, clock());
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(100, Phone.state());
		Phone.waitFor(() -> clock() > paused);

		// hideNotify is called when the canvas leaves the display, and it must pause the game just
		// as right soft does.
		Phone.call(Phone.canvas(""), "hideNotify");
		assertEquals(68, Phone.state());
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(100, Phone.state());
	}
}
