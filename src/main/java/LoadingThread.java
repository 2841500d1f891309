/**
 * Builds MainCanvas.nextState's screen in the background while the loading screen (60) is
 * painted; initScreen sets MainCanvas.loaded when it is done.
 */
public final class LoadingThread extends Thread {
	private MidletHost host;

	public LoadingThread(MidletHost host) {
		this.host = host;
		start();
	}

	public void run() {
		host.canvas.initScreen(MainCanvas.nextState);
	}
}
