/**
 * Which screen is shown, and where a pending transition leads.
 */
public final class ScreenStack {

	/**
	 * The screen shown, -1 none.
	 */
	public static int currentScreen = -1;

	/**
	 * The screen that a pending transition leads to, -1 none.
	 */
	public static int nextScreen = -1;

	/**
	 * Shows screen, with next as the pending one, and has the canvas clear and
	 * redraw in full.
	 */
	public static final void show(int screen, int next) {
		currentScreen = screen;
		nextScreen = next;
		// pendingRedraw asks for the full clear; needsRepaint is what makes the game thread
		// repaint at all.
		GameCanvas.pendingRedraw = true;
		GameCanvas.needsRepaint = true;
	}

	/**
	 * Sets no redraw flags, unlike show.
	 */
	public static final void clear() {
		currentScreen = -1;
		nextScreen = -1;
	}
}
