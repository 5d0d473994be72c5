import javax.microedition.lcdui.Graphics;

/**
 * The KeyPanel represents the soft-keys that make up the bottom bar of a
 * standard menu.
 */
public final class KeyPanel {

	/**
	 * Index of the image drawn for the current layout.
	 */
	public int layout = 87;

	public int[] keyCodes = {16,
			16,
			12,
			17,
			17,
			18,
			14,
			13,
			15,
			81
	};

	/**
	 * Default constructor.
	 */
	public KeyPanel() {

	}

	/**
	 * Draws the key bar, based on the current layout
	 * 
	 * @param g
	 */
	public final void drawBar(Graphics g) {
		// The bar area is 240 wide and 112 high, directly below the 260-pixel game area.
		g.setClip(0, 260, 240, 112);
		
		if (Resources.images[layout] != null) {
			g.drawImage(Resources.images[layout], 0, 260, Graphics.TOP
					| Graphics.LEFT);
		}
	}

	/**
	 * Toggles the modes.
	 */
	public final void toggleLayout() {
		if (layout == 87) {
			layout = 88;
			keyCodes = new int[]{1
					, 2,
					3,
					4,
					5,
					6,
					7,
					8,
					9,
					0,
					10,
					81};
		} else {
			layout = 87;
			keyCodes = new int[]{
									16,
									16,
									12,
									17,
									17,
									18,
									14,
									13,
									15,
									81
							};
		}
	}

	/**
	 * Returns the key code at the given screen position. The bar holds two
	 * rows of equally wide keys.
	 * 
	 * @param x
	 * @param y
	 * @return the key code
	 */
	public final int keyAt(int x, int y) {
		// Half the codes form each row. With 10 codes, keys are 48 pixels wide and touches below y
		// 316 use the second row; x must be under 240.
		return keyCodes[x / (240 / (keyCodes.length >> 1))
				+ ((y > 260 + 56) ? (keyCodes.length >> 1) : 0)];
	}
}
