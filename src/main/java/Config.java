/**
 * The game's settings that the canvas reads.
 */
public final class Config {

	/**
	 * Whether the pad is drawn in state 17.
	 */
	public static boolean showPad = false;

	/**
	 * When set, the menu cannot be opened.
	 */
	public static boolean menuBlocked = false;

	public static boolean introFinished = false;

	/**
	 * Set while the screen is turned to landscape.
	 */
	public static boolean landscape = false;

	/**
	 * canOpenMenu reads this with introFinished: in state 8 a value of 1 keeps the menu shut.
	 */
	public static int winStep = 0;
}
