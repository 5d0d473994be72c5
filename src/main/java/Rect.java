/**
 * A rectangle on the screen. Right and bottom are exclusive, so the game area
 * is 0, 0, 240, 260.
 */
public final class Rect {

	public int left, top, right, bottom;

	public Rect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * Copy constructor.
	 */
	public Rect(Rect r) {
		this(r.left, r.top, r.right, r.bottom);
	}

	public final int width() {
		// Negative when right lies left of left; nothing keeps the edges ordered.
		return right - left;
	}

	public final int height() {
		return bottom - top;
	}

	/**
	 * @return whether the two rectangles share at least one pixel; edges that
	 *         only touch do not
	 */
	public final boolean intersects(int left, int top, int right, int bottom) {
		// Strict tests: 0,0,10,10 and 10,0,20,10 share an edge but do not intersect.
		return this.left < right && left < this.right && this.top < bottom
				&& top < this.bottom;
	}

	public final boolean overlaps(Rect r) {
		return intersects(r.left, r.top, r.right, r.bottom);
	}

	public final void translate(int dx, int dy) {
		left += dx;
		right += dx;
		top += dy;
		bottom += dy;
	}

	/**
	 * Moves the top left corner to x, y and keeps the size.
	 */
	public final void setPosition(int x, int y) {
		// 10,10,30,20 moved to 0,0 becomes 0,0,20,10.
		translate(x - left, y - top);
	}

	/**
	 * Takes the position of r, and its size unless keepSize is set.
	 */
	public final void copyFrom(Rect r, boolean keepSize) {
		if (keepSize) {
			setPosition(r.left, r.top);
		} else {
			left = r.left;
			top = r.top;
			right = r.right;
			bottom = r.bottom;
		}
	}

	/**
	 * Takes the size of r, and its position unless keepPosition is set.
	 */
	public final void setFrom(Rect r, boolean keepPosition) {
		if (!keepPosition) {
			left = r.left;
			top = r.top;
		}
		// Uses the left and top just set: keeping 5,5 and taking r 0,0,10,20 gives 5,5,15,25.
		right = left + r.width();
		bottom = top + r.height();
	}
}
