/*
 * Plays the hammer throw fast and slow from fresh stores. It checks each distance against
 * ItemScene's speed formula and each award against the place counted from rivalScores, the way
 * ItemScene.update counts it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The hammer throw. */
public class HammerTest {
	@Test
	public void fasterTurnsThrowFartherAndThePlaceFollowsTheRivals() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		Phone.pay();
		int[] fast = EventsTest.result(3, true);
		int[] slow = EventsTest.result(3, false);
		// Turning speed 10 to 19 throws speed * 4 m plus up to 3.99 m.
		assertTrue("fast " + fast[0], fast[0] >= 7200 && fast[0] < 8000);
		assertTrue("slow " + slow[0], slow[0] >= 4000 && slow[0] < 4400);
		int[] rivals = (int[]) Phone.get("ItemScene", "rivalScores");
		for (int[] r : new int[][] {fast, slow}) {
			int rank = 1;
			for (int rival : rivals) {
				rank += rival >= r[0] ? 1 : 0;
			}
			assertEquals(EventsTest.points(rank), r[1]);
		}
		// With rivals at 70, 60 and 50 m, a fast mark of 72 m or more is first and the slow mark
		// under 44 m is fourth.
		assertEquals(EventsTest.points(1), fast[1]);
		assertEquals(EventsTest.points(4), slow[1]);
	}
}
