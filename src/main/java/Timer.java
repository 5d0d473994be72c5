/**
 * The game clock: it stands still while the game is paused.
 */
public final class Timer {

	private static long start;

	/**
	 * The length of the last pause, not yet taken off the clock.
	 */
	public static long pausedTime;

	/**
	 * Starts the clock.
	 */
	public static final void init() {
		start = System.currentTimeMillis();
		pausedTime = 0;
	}

	/**
	 * @return milliseconds since init, less all time spent paused
	 */
	public static final long time() {
		// Takes the pause off once: after a 300 ms pause start moves 300 on and pausedTime is back
		// to 0.
		start += pausedTime;
		pausedTime = 0;
		return System.currentTimeMillis() - start;
	}
}
