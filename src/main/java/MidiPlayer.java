import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Loops one MIDI file through MMAPI while MainCanvas.soundOn. A phone that cannot play it stays
 * silent; the game goes on.
 */
public final class MidiPlayer {
	private String path;
	private String type;
	public Player player;

	public MidiPlayer(String path, String type) {
		this.path = path;
		this.type = type;
	}

	public void play() {
		if(!MainCanvas.soundOn) {
			return;
		}

		try {
			if(player == null) {
				player = Manager.createPlayer(getClass().getResourceAsStream(path), type);
				player.setLoopCount(-1);
			}

			player.start();
		} catch (Exception e) {
			player = null;
		}
	}

	public void stop() {
		try {
			if(player != null) {
				player.stop();
			}
		} catch (Exception e) {
			;
		}
	}
}
