/*
 * Drives the phone's first main-menu entry through the purchase prompt and the screens behind it,
 * using the fake SMS Connection to decide whether sending works. The paid flag is element 0 of
 * SettingsScreen's options array, and the tests check whether it survives Phone.restart. Once
 * paid, the tests walk forward through the menus with pick and step back with the right soft key.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** The purchase prompt and, once paid, the screens behind it. */
public class PurchaseTest {
	@Before
	public void start() throws Exception {
		// The gateway goes down and sent is emptied before the phone starts, so messages or an
		// open gateway from an earlier test cannot leak into this one.
		Connection.up = false;
		Connection.sent.clear();
		Phone.start();
		Phone.toMainMenu();
	}

	@After
	public void gatewayDown() {
		// Puts the gateway back down even when a test that raised it fails partway.
		Connection.up = false;
	}

	/**
	 * Reads element 0 of the options array: the tests expect 0 before a purchase and 1 after both
	 * messages go out.
	 */
	private static int paid() throws Exception {
		return ((int[]) Phone.get("SettingsScreen", "options"))[0];
	}

	@Test
	public void unpaidPromptShowsTheTextFailsToSendAndGoesBack() throws Exception {
		Phone.mainEntry(0);
		Phone.waitState(76);
		String text = ((String[]) Phone.get("GameStrings", "introTexts"))[0];
		// The dialog is compared with its lines joined and the text's newlines removed, so where
		// the lines break does not matter.
		assertEquals(text.replace("\n", ""), String.join("", (String[]) Phone.canvas("settings.dialog.lines")));
		// With the gateway down, confirming fails to send and leaves the prompt unpaid.
		Phone.press(Phone.FIRE);
		assertEquals(52, Phone.state());
		assertEquals(0, paid());
		Phone.mainEntry(0);
		Phone.waitState(76);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(52, Phone.state());
	}

	@Test
	public void paidFlagSurvivesARestartOnlyWhenBothMessagesWereSent() throws Exception {
		Phone.mainEntry(0);
		Phone.waitState(76);
		// With the gateway down the send fails, so the restart below still reads 0.
		Phone.press(Phone.LEFT_SOFT);
		Phone.restart();
		Phone.toMainMenu();
		assertEquals(0, paid());

		Connection.up = true;
		Phone.mainEntry(0);
		Phone.waitState(76);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(67);
		// The purchase sends two identical messages to one address, and both must be recorded.
		assertEquals(Arrays.asList("sms://5550100 110", "sms://5550100 110"), Connection.sent);
		Phone.restart();
		Phone.toMainMenu();
		assertEquals(1, paid());
		Phone.mainEntry(0);
		// Once paid, the entry skips the prompt and goes straight to state 67.
		Phone.waitState(67);
	}

	@Test
	public void paidScreensStepForwardAndBack() throws Exception {
		Phone.pay();
		Phone.mainEntry(0);
		Phone.waitState(67);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(52);
		Phone.mainEntry(0);
		Phone.waitState(67);
		Phone.pick(1, "gameTypeMenu", 70);
		// The flag grid is 4 by 3: left runs on across rows, up stays in the column.
		Phone.press(Phone.LEFT);
		assertEquals(11, Phone.intAt("flagMenu.selected"));
		// From 11, UP subtracts one row of 4 to reach 7, and RIGHT then gives 8.
		Phone.press(Phone.UP, Phone.RIGHT);
		assertEquals(8, Phone.intAt("flagMenu.selected"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(67);
		Phone.pick(1, "gameTypeMenu", 70);
		Phone.pick(8, "flagMenu", 71);
		assertEquals(8, ((Number) Phone.get("MainCanvas", "flagIndex")).intValue());
		Phone.press(Phone.UP);
		assertEquals(3, Phone.intAt("itemMenu.selected"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(70);
		Phone.pick(0, "flagMenu", 71);
		Phone.pick(1, "itemMenu", 69);
		Phone.press(Phone.LEFT);
		assertEquals(5, Phone.intAt("groundMenu.selected"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(71);
		Phone.pick(1, "itemMenu", 69);
		Phone.press(Phone.FIRE);
		Phone.waitState(102);
	}
}
