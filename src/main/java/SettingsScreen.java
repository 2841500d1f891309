/*
 * Reads the payment flag from record 1 of the record store when the screen is built, so an earlier
 * purchase counts before any menu asks. open loads the help image, wraps the first intro text into
 * an 18-row text dialog and switches the canvas to state 76. onKey and render then serve that
 * screen. A confirmed purchase is written back through saveOptions and opens the game-type screen.
 * A failed send, or key code -7, returns to state 52.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The purchase prompt (state 76). Confirming sends two SMS to the manifest's SMS-Address; only
 * when both are sent is options[0] set to paid, and it is kept in the RMS store "110OP".
 */
public final class SettingsScreen {
	/**
	 * options[0] is 0 until the purchase is paid.
	 */
	public static int[] options = new int[1];
	public SelectMenu dialog;

	public SettingsScreen() {
		try {
			// Passing true creates the store if it is absent; a new, empty store has no record 1,
			// so getRecord throws and the catch below leaves options unchanged.
			RecordStore rs = RecordStore.openRecordStore("110OP", true);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));

			// Reads one int per option, in the same order saveOptions writes them.
			for(int i = 0; i < options.length; ++i) {
				options[i] = dis.readInt();
			}

			rs.closeRecordStore();
		} catch (Exception e) {
			// Any failure here leaves options at their defaults, so on a first run options[0]
			// stays 0 (unpaid).
			;
		}
	}

	/**
	 * Writes every option as an int into one record: record 1 is overwritten when the store
	 * already holds a record; otherwise addRecord creates it, and in a new RMS store the first
	 * record gets ID 1.
	 */
	private static void saveOptions() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			for(int i = 0; i < options.length; ++i) {
				dos.writeInt(options[i]);
			}

			RecordStore rs = RecordStore.openRecordStore("110OP", true);
			if(rs.getNumRecords() > 0) {
				rs.setRecord(1, baos.toByteArray(), 0, baos.size());
			} else {
				rs.addRecord(baos.toByteArray(), 0, baos.size());
			}

			rs.closeRecordStore();
		} catch (Exception e) {
			// A failed save loses the flag only in storage; options[0] stays set in memory for
			// this run.
			;
		}
	}

	public void open() {
		MainCanvas.helpImage = MainCanvas.loadImage("/Image/main/help.png");
		String[] lines = MainCanvas.wrapText(GameStrings.introTexts[0], MainCanvas.screenWidth - 20, MainCanvas.font);
		// Each line is centred at x + width / 2, here screenWidth / 2 - 5.
		dialog = new SelectMenu(null, lines, -5, 5, 18, 1, MainCanvas.screenWidth);
		// With 18 lines or fewer the dialog ignores up and down; with more, selected can reach
		// count - 18.
		dialog.scrollable = lines.length > 18;
		MainCanvas.screenState = 76;
	}

	/**
	 * Sends the SMS-Text application property as a text message to the connection URL in
	 * SMS-Address; returns true only once send has returned, and any exception on the way gives
	 * false.
	 */
	private static boolean sendMessage() {
		MessageConnection conn = null;

		try {
			conn = (MessageConnection)Connector.open(MidletHost.app.getAppProperty("SMS-Address"));
			TextMessage message = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(MidletHost.app.getAppProperty("SMS-Text"));
			conn.send(message);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
				;
			}
		}
	}

	public void onKey(int keyCode) {
		// A text dialog returns from its onKey before its own select handling, so this screen
		// handles the select key itself.
		dialog.onKey(keyCode);
		if(MainCanvas.isSelectKey(keyCode)) {
			// The && short-circuits: the second message is sent only after the first succeeds.
			if(sendMessage() && sendMessage()) {
				options[0] = 1;
				saveOptions();
				MainCanvas.showGameTypeScreen();
			} else {
				MainCanvas.screenState = 52;
			}
		} else if(keyCode == -7) {
			MainCanvas.screenState = 52;
		}
	}

	public void render(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.drawImage(MainCanvas.helpImage, 0, 0, 20);
		// The game thread runs no update for this screen, so the dialog scrolls as it is drawn.
		dialog.update();
		dialog.render(g);
		// The select image holds two 20x20 icons side by side: source x 0 is drawn at the
		// bottom-left corner and source x 20 at the bottom-right, both 2 px above the bottom edge.
		Image select = SelectMenu.canvas.selectImage;
		MainCanvas.drawClipped(g, select, 0, MainCanvas.screenHeight - select.getHeight() - 2, 0, 0, 20, 20);
		MainCanvas.drawClipped(g, select, MainCanvas.screenWidth - 20, MainCanvas.screenHeight - select.getHeight() - 2, 20, 0, 20, 20);
	}
}
