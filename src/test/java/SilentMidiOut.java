import java.util.Collections;
import java.util.List;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Patch;
import javax.sound.midi.Receiver;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Transmitter;
import javax.sound.midi.VoiceStatus;
import javax.sound.midi.spi.MidiDeviceProvider;

/**
 * Test code only: a synthesizer that takes every MIDI message and sounds nothing, the default
 * receiver and synthesizer of the test JVM (see the pom), so the phone's MIDI player can run on a machine without audio.
 */
public class SilentMidiOut extends MidiDeviceProvider {
	/**
	 * One instance serves every getDevice call, so all callers share its open flag.
	 */
	static final Out OUT = new Out();

	public MidiDevice.Info[] getDeviceInfo() {
		return new MidiDevice.Info[] {Out.INFO};
	}

	/**
	 * Returns OUT for any info, even one not listed by getDeviceInfo.
	 */
	public MidiDevice getDevice(MidiDevice.Info info) {
		return OUT;
	}

	static class Out implements Synthesizer, Receiver {
		/**
		 * MidiDevice.Info's constructor is protected, hence the empty anonymous subclass.
		 */
		static final Info INFO = new Info("SilentMidiOut", "tests", "takes MIDI, sounds nothing", "1") {
		};
		private boolean open;

		public Info getDeviceInfo() {
			return INFO;
		}

		public void open() {
			open = true;
		}

		public void close() {
			open = false;
		}

		public boolean isOpen() {
			return open;
		}

		public long getMicrosecondPosition() {
			// By the javax.sound.midi contract, -1 means the device keeps no timestamps.
			return -1;
		}

		public int getMaxReceivers() {
			// -1 allows unlimited receivers, while zero transmitters pairs with getTransmitter
			// throwing.
			return -1;
		}

		public int getMaxTransmitters() {
			return 0;
		}

		public Receiver getReceiver() {
			// The device is its own receiver, so closing a receiver it handed out closes the
			// device too.
			return this;
		}

		public List<Receiver> getReceivers() {
			return Collections.singletonList((Receiver) this);
		}

		public Transmitter getTransmitter() {
			throw new UnsupportedOperationException();
		}

		public List<Transmitter> getTransmitters() {
			return Collections.emptyList();
		}

		/**
		 * Drops every message and timestamp, which is what makes playback silent.
		 */
		public void send(MidiMessage message, long timeStamp) {
		}

		public int getMaxPolyphony() {
			return 0;
		}

		public long getLatency() {
			return 0;
		}

		public MidiChannel[] getChannels() {
			// Empty arrays rather than null let callers loop over channels, voices and instruments
			// without null checks.
			return new MidiChannel[0];
		}

		public VoiceStatus[] getVoiceStatus() {
			return new VoiceStatus[0];
		}

		public boolean isSoundbankSupported(Soundbank soundbank) {
			return false;
		}

		public boolean loadInstrument(Instrument instrument) {
			return false;
		}

		public void unloadInstrument(Instrument instrument) {
		}

		public boolean remapInstrument(Instrument from, Instrument to) {
			return false;
		}

		public Soundbank getDefaultSoundbank() {
			// With no default soundbank, and with every load call returning false, no instrument
			// can ever be loaded.
			return null;
		}

		public Instrument[] getAvailableInstruments() {
			return new Instrument[0];
		}

		public Instrument[] getLoadedInstruments() {
			return new Instrument[0];
		}

		public boolean loadAllInstruments(Soundbank soundbank) {
			return false;
		}

		public void unloadAllInstruments(Soundbank soundbank) {
		}

		public boolean loadInstruments(Soundbank soundbank, Patch[] patchList) {
			return false;
		}

		public void unloadInstruments(Soundbank soundbank, Patch[] patchList) {
		}
	}
}
