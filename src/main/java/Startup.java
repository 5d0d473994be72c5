/**
 * Loads what the canvas needs before its first paint.
 */
public final class Startup {

	/**
	 * Loads the two layouts of the key bar.
	 */
	public static final void init() {
		// The key bar's two layouts; a missing file leaves its slot null.
		Resources.loadImage(87, Resources.readImage(87), null);
		Resources.loadImage(88, Resources.readImage(88), null);
	}
}
