import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the canvas, whose constructor starts the game thread, and shows it.
 */
public final class MidletHost extends MIDlet {
	public static MidletHost app;
	public MainCanvas canvas;

	public MidletHost() {
		app = this;
	}

	protected void startApp() {
		if(canvas == null) {
			canvas = new MainCanvas();
		}

		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public static void exitApp() {
		app.destroyApp(true);
		app.notifyDestroyed();
	}
}
