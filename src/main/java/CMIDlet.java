import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The base of the game's MIDlet: shows the canvas and runs the game thread.
 */
public abstract class CMIDlet extends MIDlet implements Runnable {

	public static CMIDlet instance;

	/**
	 * The length of one frame in milliseconds.
	 */
	private static final long FRAME = 50;

	private Thread thread;

	/**
	 * Volatile: destroyApp runs on a host thread, and the game thread must see the change to stop.
	 */
	private volatile boolean running;

	public CMIDlet() {
		instance = this;
	}

	/**
	 * Shows the canvas; the first time also opens the menu and starts the game
	 * thread.
	 */
	protected void startApp() {
		GameCanvas canvas = GameCanvas.getInstance();
		Display.getDisplay(this).setCurrent(canvas);
		// The host calls startApp again after each pause; only the first call opens the menu and
		// starts a thread.
		if (thread == null) {
			openMenu();
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
	}

	/**
	 * The game thread: hands out the events and repaints, once a frame.
	 */
	public void run() {
		GameCanvas canvas = GameCanvas.getInstance();
		while (running) {
			long start = Timer.time();
			if (!GameCanvas.paused) {
				canvas.dispatchEvents();
				if (GameCanvas.needsRepaint) {
					canvas.repaint();
					canvas.serviceRepaints();
				}
			}
			// a pause that ended during the frame sets the clock back: wait one frame at most
			long wait = Math.min(start + FRAME - Timer.time(), FRAME);
			// A frame that took 20 ms waits 30; one that took over 50 ms does not wait.
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					// An interrupt ends the game thread for good, though running stays true.
					return;
				}
			}
		}
	}

	/**
	 * Opens the game's menu.
	 */
	public abstract void openMenu();
}
