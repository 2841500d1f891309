package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Test code only: the "sms" protocol that MicroEmulator's Connector looks up by this name. While
 * up is false it refuses, as the phone without an SMS gateway does; a test that sets it true has
 * its messages delivered into sent.
 */
public class Connection implements ConnectionImplementation {
	public static volatile boolean up;
	public static final List<String> sent = new ArrayList<>();

	static class Text implements TextMessage {
		String text;

		public void setPayloadText(String text) {
			this.text = text;
		}
	}

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		if (!up) {
			throw new IOException("no SMS gateway");
		}
		return new MessageConnection() {
			public Message newMessage(String type) {
				return new Text();
			}

			public void send(Message msg) {
				sent.add(name + " " + ((Text) msg).text);
			}

			public void close() {
			}
		};
	}
}
