import javax.microedition.lcdui.Graphics;

/**
 * The pad strip above the key bar: its up, down and fire keys, left to right,
 * each with an image and the event that the key is mapped to.
 */
public final class ControlPad extends Sprite {

	/**
	 * The events that the pad's up (17), down (16) and fire (18) keys are
	 * mapped to, -1 none.
	 */
	public byte upState, downState, fireState;

	/**
	 * Image ids in Resources.images of the up, down and fire keys, -1 none.
	 */
	private final int[] keyImages = { -1, -1, -1 };

	/**
	 * Right and bottom are exclusive: x 10 with width 30 gives left 10, right 40.
	 */
	public ControlPad(short x, short y, short width, short height, byte slot) {
		super(new Rect(x, y, x + width, y + height));
		this.slot = slot;
	}

	/**
	 * Sets each key's image and event, then queues a redraw of the pad.
	 */
	public final void setKeys(int upImage, byte upState, int downImage,
			byte downState, int fireImage, byte fireState) {
		keyImages[0] = upImage;
		keyImages[1] = downImage;
		keyImages[2] = fireImage;
		this.upState = upState;
		this.downState = downState;
		this.fireState = fireState;
		queueDraw(slot);
	}

	/**
	 * Shows or hides the pad.
	 */
	public final void setEnabled(boolean enabled) {
		setVisible(enabled);
	}

	public final void handleEvent(byte event) {
		// the pad listens to no event
	}

	public final void draw(Graphics g, Rect clip) {
		// A hidden pad draws nothing, not even its background.
		if (!visible) {
			return;
		}
		// Clip first, so the fill touches only the region being redrawn.
		g.setClip(clip.left, clip.top, clip.width(), clip.height());
		g.setColor(0x00404040);
		g.fillRect(bounds.left, bounds.top, bounds.width(), bounds.height());
		// Integer thirds: width 240 centres the keys 40, 120 and 200 past left; width 100 centres
		// them at 16, 49 and 82.
		int third = bounds.width() / 3;
		for (int i = 0; i < 3; i++) {
			// Skips keys with no image (-1) and ids whose image is not loaded.
			if (keyImages[i] >= 0 && Resources.images[keyImages[i]] != null) {
				g.drawImage(Resources.images[keyImages[i]], bounds.left + third
						* i + third / 2, bounds.top + bounds.height() / 2,
						Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}
}
