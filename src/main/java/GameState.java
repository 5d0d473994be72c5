/**
 * The game's MIDlet, which the host starts.
 */
public final class GameState extends CMIDlet {

	public static final int MENU_SCREEN = 0;

	/**
	 * The state of the game, 0 at start.
	 */
	public int currentState = 0;

	public final void openMenu() {
		// -1: no transition is pending behind the menu.
		ScreenStack.show(MENU_SCREEN, -1);
	}
}
