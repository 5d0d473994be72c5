import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

	public static GameCanvas instance;

	public static Sprite[][] layers;

	public static byte[][] starIds;
	public static int[] starCounts;

	public static int[] layerSizes;

	/**
	 * floating actors
	 */
	public static Sprite[] floating;
	public static int floatingCount;

	/**
	 * Layer after which the floating sprites are drawn: -1 draws them after
	 * all layers, 9999 before all layers.
	 */
	public static int activeLayer = -1;

	/**
	 * Sprites which have "clipToViewport" set to true only queue a redraw
	 * when they overlap this rectangle.
	 */
	public static Rect viewport;

	/**
	 * Time at which the canvas was hidden. When it is shown again this holds
	 * the time spent hidden, which is handed to the Timer.
	 */
	public static long pauseTime;

	/**
	 * Set while the canvas is hidden.
	 */
	public static boolean paused = true;

	public static boolean keyInputEnabled = true;

	/**
	 * if we might need to repaint the screen
	 */
	public static boolean needsRepaint = false;

	/**
	 * PAD EMULATOR
	 */
	public static ControlPad controlPad;
	public static KeyPanel softKeys;

	/**
	 * Set until the first showNotify, which is then ignored.
	 */
	public static boolean firstShow = true;

	/**
	 * Dirty regions. [0] is the number of entries, followed by six values per
	 * region: left, top, right, bottom, layer and slot.
	 */
	private static final short[] regions = new short[1 + 150 * 6];

	/**
	 * When set, addRegion ignores new rectangles.
	 */
	public static boolean regionsLocked = false;

	/**
	 * When set, the next paint clears the screen to white and redraws the pad.
	 */
	public static boolean pendingRedraw = false;

	/**
	 * Adds the supplied rectangle to the dirty regions. These are the areas that
	 * are actually redrawn by the GameCanvas. Stored regions that overlap the
	 * rectangle are cut so that the regions do not overlap.
	 * 
	 * The second method parameter is the layer this rectangle belongs to.
	 * 
	 * The third method parameter is a rough indicator of the "depth" of the
	 * rectangle, i.e. its position in the drawing order of the display list.
	 * 
	 * [0] is always the number of entries in the dirty regions array.
	 */
	public static final void addRegion(Rect boundingrect, short layer,
			short slot) {
		// Once 150 regions are stored, or while the regions are locked, a new rectangle is dropped
		// and needsRepaint is not set by this call.
		if (regions[0] >= 150 || regionsLocked) {
			return;
		}
		short regionCount = regions[0];
		// the part of the stored region that remains (a) and a part split
		// off from it (b)
		int ax1 = 0, ay1 = 0, bx1 = 0, by1 = 0;
		int ax2 = 0, ay2 = 0, bx2 = 0, by2 = 0;
		boolean addA = false;
		boolean addB = false;
		// set when a stored region was replaced by boundingrect itself
		boolean covered = false;

		for (int bi = 0; bi < regionCount; ++bi) {
			addA = false;
			addB = false;

			// Each region takes six shorts after the count, so region bi begins at 1 + 6 * bi.
			// Region 2, for example, begins at 13.
			final int regionStart = 1 + 6 * bi;
			final int x1 = regions[regionStart + 0];
			final int y1 = regions[regionStart + 1];
			final int x2 = regions[regionStart + 2];
			final int y2 = regions[regionStart + 3];

			// An identical rectangle only raises the stored layer and slot to the larger of the
			// two values, so no duplicate entry is added.
			if (boundingrect.left == x1 && boundingrect.top == y1
					&& boundingrect.right == x2 && boundingrect.bottom == y2) {
				if (regions[regionStart + 4] < layer) {
					regions[regionStart + 4] = layer;
				}
				if (regions[regionStart + 5] < slot) {
					regions[regionStart + 5] = slot;
				}
				return;
			}
			// Each branch below either trims the stored region to the part outside boundingrect
			// (a), plus one extra piece (b), or trims boundingrect itself. Later stored regions
			// are then tested against the trimmed rectangle.
			if (boundingrect.intersects(x1, y1, x2, y2)) {
				// cut the stored region or boundingrect so that they no
				// longer overlap
				if (boundingrect.left < x1) {
					if (boundingrect.top < y1) {
						if (boundingrect.bottom < y2) {
							if (boundingrect.right < x2) {
								ax1 = boundingrect.right;
								ay1 = y1;
								ax2 = x2;
								ay2 = boundingrect.bottom;

								bx1 = x1;
								by1 = boundingrect.bottom;
								bx2 = x2;
								by2 = y2;
								addA = true;
								addB = true;
							} else {
								ax1 = x1;
								ay1 = boundingrect.bottom;
								ax2 = x2;
								ay2 = y2;
								addA = true;
							}
						} else {
							if (boundingrect.right < x2) {
								ax1 = boundingrect.right;
								ay1 = y1;
								ax2 = x2;
								ay2 = y2;
								addA = true;
							} else
							// boundingrect covers the whole region: the region
							// becomes boundingrect
							{
								ax1 = boundingrect.left;
								ay1 = boundingrect.top;
								ax2 = boundingrect.right;
								ay2 = boundingrect.bottom;
								addA = true;
								covered = true;
							}
						}
					} else {
						if (boundingrect.bottom < y2) {
							if (boundingrect.right < x2) {
								// Here the region keeps its area and boundingrect is cut back to
								// the strip left of x1.
								boundingrect = new Rect(boundingrect.left,
										boundingrect.top, x1, boundingrect.bottom);
							} else {
								ax1 = x1;
								ay1 = y1;
								ax2 = x2;
								ay2 = boundingrect.top;

								bx1 = x1;
								by1 = boundingrect.bottom;
								bx2 = x2;
								by2 = y2;
								addA = true;
								addB = true;
							}
						} else {
							if (boundingrect.right < x2) {
								ax1 = x1;
								ay1 = y1;
								ax2 = x2;
								ay2 = boundingrect.top;

								bx1 = boundingrect.right;
								by1 = boundingrect.top;
								bx2 = x2;
								by2 = y2;
								addA = true;
								addB = true;
							} else {
								ax1 = x1;
								ay1 = y1;
								ax2 = x2;
								ay2 = boundingrect.top;
								addA = true;
							}
						}
					}
				} else {
					if (boundingrect.top < y1) {
						if (boundingrect.bottom < y2) {
							if (boundingrect.right < x2) {
								// Here boundingrect is cut back to the strip above y1, and the
								// stored region is left as it is.
								boundingrect = new Rect(boundingrect.left,
										boundingrect.top, boundingrect.right, y1);
							} else {
								ax1 = x1;
								ay1 = y1;
								ax2 = boundingrect.left;
								ay2 = boundingrect.bottom;

								bx1 = x1;
								by1 = boundingrect.bottom;
								bx2 = x2;
								by2 = y2;
								addA = true;
								addB = true;
							}
						} else {
							if (boundingrect.right < x2) {
								ax1 = x1;
								ay1 = y1;
								ax2 = boundingrect.left;
								ay2 = y2;

								bx1 = boundingrect.right;
								by1 = y1;
								bx2 = x2;
								by2 = y2;
								addA = true;
								addB = true;
							} else {
								ax1 = x1;
								ay1 = y1;
								ax2 = boundingrect.left;
								ay2 = y2;
								addA = true;
							}
						}
					} else {
						if (boundingrect.bottom < y2) {
							// boundingrect lies inside the region
							if (boundingrect.right < x2) {
								// The new rectangle lies fully inside a stored region, so nothing
								// is added and needsRepaint is left unchanged.
								return;
							} else {
								boundingrect = new Rect(x2, boundingrect.top,
										boundingrect.right, boundingrect.bottom);
							}
						} else {
							if (boundingrect.right < x2) {
								boundingrect = new Rect(boundingrect.left, y2,
										boundingrect.right, boundingrect.bottom);
							} else {
								ax1 = x1;
								ay1 = y1;
								ax2 = x2;
								ay2 = boundingrect.top;

								bx1 = x1;
								by1 = boundingrect.top;
								bx2 = boundingrect.left;
								by2 = y2;
								addA = true;
								addB = true;
							}
						}
					}
				}

				// Adjust the region if we need to
				if (addA == true) {
					// A zero-width or zero-height remainder is not written, so the stored region
					// keeps its old bounds in that case.
					if (ax1 != ax2 && ay1 != ay2) {
						regions[regionStart + 0] = (short) ax1;
						regions[regionStart + 1] = (short) ay1;
						regions[regionStart + 2] = (short) ax2;
						regions[regionStart + 3] = (short) ay2;
						if (regions[regionStart + 4] < layer) {
							regions[regionStart + 4] = layer;
						}
						if (regions[regionStart + 5] < slot) {
							regions[regionStart + 5] = slot;
						}
					}
				}
				// Add newly introduced regions if we need to
				if (addB == true) {
					// A split-off piece is kept only while fewer than 149 regions are stored.
					// Otherwise it is lost and that area is not repainted.
					if (bx1 != bx2 && by1 != by2 && regions[0] + 1 < 150) {
						final int newIndex = 1 + regions[0] * 6;

						regions[newIndex + 0] = (short) bx1;
						regions[newIndex + 1] = (short) by1;
						regions[newIndex + 2] = (short) bx2;
						regions[newIndex + 3] = (short) by2;

						// The split-off piece copies layer and slot from the region it came from.
						// Because of the write above, these may already be raised to the new
						// values.
						regions[newIndex + 4] = regions[regionStart
								+ 4];
						regions[newIndex + 5] = regions[regionStart
								+ 5];

						regions[0]++;
					}
				}
			}
		}
		// Add the rectangle itself unless a region was replaced by it
		if (covered == false && regions[0] < 150) {
			int offset = 1 + regions[0] * 6;
			regions[offset] = (short) boundingrect.left;
			regions[offset + 1] = (short) boundingrect.top;
			regions[offset + 2] = (short) boundingrect.right;
			regions[offset + 3] = (short) boundingrect.bottom;
			regions[offset + 4] = layer;
			regions[offset + 5] = slot;

			regions[0]++;
		}
		needsRepaint = true;
	}

	public static final void clearRegions() {
		regions[0] = 0;
	}

	public static final boolean isInRegion(Sprite s, int region) {

		int regionStart = 1 + region * 6;

		// A sprite is skipped when both its layer and its slot are at or above the region's
		// values, or when it does not touch the region. Otherwise it is redrawn clipped to that
		// region.
		if ((regions[regionStart + 4] <= s.layerId
				&& regions[regionStart + 5] <= s.slot)
				|| !s.bounds.intersects(regions[regionStart + 0],
						regions[regionStart + 1], regions[regionStart + 2],
						regions[regionStart + 3])) {
			return false;
		}
		return true;
	}

	/**
	 * The Rect returned is a new object built from the stored shorts. No reference into the array
	 * is handed out.
	 */
	public static final Rect getRegion(int i) {
		int regionStart = 1 + i * 6;
		return new Rect(regions[regionStart], regions[regionStart + 1],
				regions[regionStart + 2], regions[regionStart + 3]);
	}

	/**
	 * Accessor method.
	 * 
	 * @return The singleton GameCanvas.
	 */
	public static final GameCanvas getInstance() {
		if (instance == null) {
			instance = new GameCanvas();
		}
		return instance;
	}

	/**
	 * Every layer holds at most 70 sprites and 70 star ids, and the floating list holds 30.
	 * Indices and slots are stored as bytes, so they must stay below 128.
	 */
	public GameCanvas() {

		Timer.init();
		Startup.init();

		layers = new Sprite[AnimationRegistry.layerCount][];
		layerSizes = new int[AnimationRegistry.layerCount];

		starIds = new byte[AnimationRegistry.layerCount][];
		starCounts = new int[AnimationRegistry.layerCount];

		for (int i = 0; i < AnimationRegistry.layerCount; i++) {
			layers[i] = new Sprite[70];
			starIds[i] = new byte[70];
			starCounts[i] = 0;
		}

		for (int i = 0; i < AnimationRegistry.layerCount; i++) {
			layerSizes[i] = 0;
		}

		floating = new Sprite[30];
		floatingCount = 0;

		activeLayer = -1;

		// The pad is a strip 11 pixels high at the bottom of the 240x260 game area, with its top
		// at y = 249.
		controlPad = new ControlPad((short) 0, (short) (260 - 11),
				(short) 240, (short) 11, (byte) 5);

		controlPad.setKeys(-1, (byte) -1, -1, (byte) -1, -1, (byte) -1);

		softKeys = new KeyPanel();

		needsRepaint = false;
		// Building the pad and soft keys may have queued a redraw. This is cleared so that the
		// first paint only happens once requested.
		controlPad.dirty = false;

	}

	/**
	 * Adds an actor to the global (floating) actor list.
	 * 
	 * @param s
	 *            Sprite (actor) to add to the floating list
	 */
	public static final void addFloating(Sprite s) {
		// There is no bounds check. A 31st floating sprite overflows the array.
		floating[floatingCount] = s;
		s.setIndexAndLayer(floatingCount, -1);
		floatingCount++;
	}

	public static final void clearFloating() {
		for (int i = floatingCount - 1; i >= 0; --i) {
			// Each sprite queues its area before it is dropped, so the screen underneath is
			// repainted.
			floating[i].queueDraw((byte) 30);
			floating[i] = null;
		}
		floatingCount = 0;
	}

	/**
	 * Clear a layer of actors starting from a specified index.
	 * 
	 * @param fromIndex
	 *            The first index to remove
	 * @param layer
	 *            The layer to clear
	 */
	public static final void clearLayer(int fromIndex, int layer) {
		for (int i = fromIndex; i < layerSizes[layer]; i++) {
			if (layers[layer][i] != null) {
				layers[layer][i].queueDraw((byte) 70);
				layers[layer][i] = null;
			}
		}
		// Sizes shrink to fromIndex even when fromIndex is above the old size. Callers must pass
		// an index within the layer.
		layerSizes[layer] = fromIndex;
	}

	/**
	 * Removes an actor from its layer (or the floating list) and closes the
	 * gap in indices and slots.
	 */
	public static final void removeActor(Sprite toRemove) {
		byte slotToRemove = toRemove.slot;
		byte layer = toRemove.layerId;
		byte indexToRemove = toRemove.index;

		// Copy all bigger in a shifted manner
		Sprite[] arraySrc;
		int limit;

		if (layer < 0) {
			arraySrc = floating;
			limit = floatingCount;
		} else {
			arraySrc = layers[layer];
			limit = layerSizes[layer];
		}
		// Slots above the removed one close up by one, and entries after its index shift down one
		// place, so both stay dense from 0.
		for (int i = 0; i < limit; ++i) {
			Sprite s = arraySrc[i];
			if (s.slot > slotToRemove) {
				s.slot--;
			}
			if (i > indexToRemove) {
				arraySrc[i - 1] = arraySrc[i];
				arraySrc[i - 1].index--;
			}
		}
		arraySrc[limit - 1] = null;

		if (layer < 0) {
			floatingCount--;
		} else {
			// removeStar reads toRemove.index, which still holds the removed position because only
			// the sprites after it were decremented.
			removeStar(toRemove);
			// Star ids after the removed index follow their sprites down one place.
			for (int i = 0; i < starCounts[layer]; ++i) {
				if (starIds[layer][i] > indexToRemove) {
					starIds[layer][i]--;
				}
			}
			layerSizes[layer]--;
		}
	}

	/**
	 * Appends an actor to a layer, if the layer has room for it.
	 */
	public static final void addToLayer(int layerToAddTo, Sprite sprite) {
		if (sprite == null) {
			return;
		}

		// When a layer is full, the sprite is silently not added.
		if (layerSizes[layerToAddTo] >= layers[layerToAddTo].length) {
			return;
		}

		layers[layerToAddTo][layerSizes[layerToAddTo]] = sprite;
		sprite.setIndexAndLayer(layerSizes[layerToAddTo], layerToAddTo);
		layerSizes[layerToAddTo]++;
	}

	/**
	 * Puts actor b in the place of actor a.
	 * 
	 * @param a
	 * @param b
	 * @param keepDepth
	 *            if b takes over the slot of a
	 */
	public static final void replaceActor(Sprite a, Sprite b,
			boolean keepDepth) {
		byte layer = a.layerId;
		byte index = a.index;
		
		if(layers[layer][index] != null){
			layers[layer][index].queueDraw((byte)30);
		}
		
		layers[layer][index] = b;
		
		if(keepDepth){
			// setIndexAndLayer below changes only index and layerId, so the copied slot survives. Without
			// keepDepth, b keeps its own slot.
			b.slot = a.slot;
		}
		
		b.setIndexAndLayer(index, layer);
	}

	/**
	 * Adds the sprite s to the list of stars.
	 * 
	 * @param s
	 *            the Sprite to add to the star array
	 */
	public static final void addStar(Sprite s) {
		// Star ids are sprite indices, not slots. removeActor lowers them when it shifts indices.
		starIds[s.layerId][starCounts[s.layerId]] = s.index;
		starCounts[s.layerId]++;
	}

	/**
	 * Removes the index of the sprite from the star list of its layer. If the
	 * sprite is not a star, the counter stays the same.
	 * 
	 * @param toBeDeleted
	 *            Sprite to be deleted.
	 */
	public static final void removeStar(Sprite toBeDeleted) {
		byte layer = toBeDeleted.layerId;
		byte index = toBeDeleted.index;
		boolean found = false;

		// The count is lowered first so the shift loop reads j + 1 only up to the last valid
		// entry; the search still reaches that entry.
		starCounts[layer]--;
		for (int i = 0; i <= starCounts[layer]; ++i) {
			if (starIds[layer][i] == index) {
				// Shift all further elements in the array back by one
				for (int j = i; j < starCounts[layer]; ++j) {
					starIds[layer][j] = starIds[layer][j + 1];
				}
				found = true;
				break;
			}
		}
		if (!found) {
			// the sprite was not a star: restore the counter
			starCounts[layer]++;
		}
	}

	/**
	 * Remove a number of stars from a layer
	 * 
	 * @param layer
	 *            The layer to remove stars from
	 * @param amount
	 *            Number of stars to remove
	 */
	public static final void removeStars(int layer, int amount) {
		if (amount < 0) {
			return;
		}
		// Only the count drops, so the last amount ids are forgotten. A count below zero is not
		// prevented.
		starCounts[layer] = starCounts[layer] - amount;
	}

	/**
	 * Gets the actor corresponding to the star specified.
	 * 
	 * @param layer
	 *            The starLayer that the animation uses
	 * @param i
	 *            The star number
	 * @return The actor corresponding to the star.
	 */
	public static final Sprite actorForStar(int layer, int i) {
		int layerIndex;
		// The layer passed in is translated through AnimationRegistry into a layer array index.
		// Unregistered layers yield null.
		if ((layerIndex = AnimationRegistry.indexOf(layer)) < 0) {
			return null;
		}
		return layers[layerIndex][starIds[layerIndex][i]];
	}

	/**
	 * Utility method for clearing the contents of the GameCanvas.
	 */
	public static final void reset() {
		for (int i = 0; i < AnimationRegistry.layerCount; ++i) {
			for (int j = 0; j < layerSizes[i]; ++j) {
				layers[i][j] = null;
			}
			layerSizes[i] = 0;
		}

		for (int i = 0; i < floatingCount; ++i) {
			floating[i] = null;
		}
		floatingCount = 0;

		activeLayer = -1;

		// reset all registered ani layers
		AnimationRegistry.reset();

		needsRepaint = true;
		followMode = false;

		viewport = null;
	}

	/**
	 * Pushes the pad state and sends every queued event to its listeners.
	 */
	public final synchronized void dispatchEvents() {
		pushKeyState();
		byte eventType;

		/*
		 * Read events until the queue returns -1.
		 */

		while ((eventType = (byte) EventQueue.nextEvent()) != -1) {
			// Listeners are copied before any callback runs, so handleEvent calls that change the
			// queue do not affect this event's recipients.
			Sprite[] listeners = new Sprite[EventQueue.listenerCounts[eventType]];

			// Get all the listeners one by one and only once from
			// the EventQueue
			for (int i = 0; i < EventQueue.listenerCounts[eventType]; i++)
				listeners[i] = EventQueue.getListener(eventType, i);

			// Send event to all the listeners in listeners array
			for (int i = 0; i < listeners.length; i++)
				if (listeners[i] != null)
					listeners[i].handleEvent(eventType);
		}
	}

	/**
	 * Gets the key states and pushes them into the EventQueue to process.
	 */
	public static final void pushKeyState() {
		// put stuff into the event queue
		EventQueue.push(17, controlPad.upState);
		EventQueue.push(16, controlPad.downState);
		EventQueue.push(18, controlPad.fireState);
	}

	/**
	 * Updates the control pad.
	 * 
	 * @param upImage
	 * @param upDownState
	 *            the event of both the up and the down key
	 * @param fireImage
	 * @param fireState
	 */
	public final void updatePad(int upImage, byte upDownState, int fireImage, byte fireState) {
		controlPad.setKeys(upImage, upDownState, -1, upDownState, fireImage, fireState);
	}

	public static boolean followMode = false;

	public static final void setFollowMode(boolean enabled) {
		followMode = enabled;
		controlPad.setEnabled(!enabled);
	}

	public final void checkPlatform() {
		// get the phone type
		String platform = System.getProperty("microedition.platform");

		if (platform != null) {
			if (platform.startsWith("Nokia6630")) {

			}
		}
	}

	public final synchronized void paint(Graphics g) {
		// On a canvas wider than 240, which is landscape, the screen only shows image 89 centred
		// on black. This happens every paint, regardless of needsRepaint.
		if (this.getWidth() > 240) {
			g.setClip(0, 0, this.getWidth(), this.getHeight());
			g.setColor(0x00000000);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());

			if (Resources.images[89] != null) {
				g.drawImage(Resources.images[89], (this
						.getWidth() - Resources.images[89].getWidth()) / 2,
						(this.getHeight() - Resources.images[89]
								.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			}

			return;
		}

		if (!needsRepaint) {
			return;
		}
		// The flag is cleared before drawingDisabled is checked, so a request made while drawing
		// is disabled is lost.
		needsRepaint = false;
		if (drawingDisabled) {
			return;
		}
		if (pendingRedraw) {
			g.setColor(0x00ffffff);
			// 240x260 is the game area. The soft-key bar below it, from y 260 to 372, is drawn by
			// KeyPanel.
			g.setClip(0, 0, 240, 260);
			g.fillRect(0, 0, 240, 260);
			controlPad.dirty = true;
			pendingRedraw = false;
		}

		if (activeLayer == 9999 && floatingCount > 0) {
			for (int j = 0; j < floatingCount; ++j) {
				if (floating[j].dirty) {
					floating[j].draw(g, floating[j].bounds);
					floating[j].dirty = false;
				} else {
					for (int i = 0; i < regions[0]; i++) {
						if (isInRegion(floating[j], i)) {
							floating[j].draw(g, getRegion(i));
						}
					}
				}
			}
		}

		for (int animationLayer = 0; animationLayer < AnimationRegistry.layerCount; ++animationLayer) {
			if (AnimationRegistry.isRegistered(animationLayer)) {
				// loop backwards, top layer is slot == 0
				for (int i = layerSizes[animationLayer] - 1; i >= 0; i--) {
					for (int j = 0; j < layerSizes[animationLayer]; ++j) {
						if ((layers[animationLayer][j] != null)
								&& (layers[animationLayer][j].slot == i)) {
							if (layers[animationLayer][j].dirty) {
								layers[animationLayer][j].draw(g,
										layers[animationLayer][j].bounds);
								layers[animationLayer][j].dirty = false;
							} else {
								for (int k = 0; k < regions[0]; k++) {
									if (isInRegion(layers[animationLayer][j],
											k)) {
										layers[animationLayer][j].draw(g,
												getRegion(k));
									}
								}
							}
							// Only the first sprite holding a slot is drawn, so duplicate slots in
							// one layer hide all but one sprite.
							break;
						}
					}
				}
			}
			// Floating sprites drawn here sit above this layer and below all later layers.
			if (activeLayer == animationLayer) {
				for (int j = 0; j < floatingCount; ++j) {
					if (floating[j].dirty) {
						floating[j].draw(g, floating[j].bounds);
						floating[j].dirty = false;
					} else {
						for (int i = 0; i < regions[0]; i++) {
							if (isInRegion(floating[j], i)) {
								floating[j].draw(g, getRegion(i));
							}
						}
					}
				}
			}
		}

		if (activeLayer == -1 && floatingCount > 0) {
			for (int j = 0; j < floatingCount; ++j) {
				if (floating[j].dirty) {
					floating[j].draw(g, floating[j].bounds);
					floating[j].dirty = false;
				} else {
					for (int i = 0; i < regions[0]; i++) {
						if (isInRegion(floating[j], i)) {
							floating[j].draw(g, getRegion(i));
						}
					}
				}
			}
		}
		if (controlPad.dirty) {
			if ((((GameState) CMIDlet.instance).currentState != 1)
					&& (((GameState) CMIDlet.instance).currentState != 3)
					&& ((((GameState) CMIDlet.instance).currentState != 17) || Config.showPad)) {
				controlPad.draw(g, controlPad.bounds);
			}
		}
		if (softKeys != null) {
			if (((GameState) CMIDlet.instance).currentState != 1) {
				softKeys.drawBar(g);
			}
		}
		// Regions are cleared only after every sprite has been tested against them, so rectangles
		// queued during paint are discarded.
		clearRegions();
		needsRepaint = false;
	}

	public final void markAllDirty() {
		for (int j = 0; j < AnimationRegistry.layerCount; j++) {
			for (int i = 0; i < layerSizes[j]; i++) {
				layers[j][i].dirty = true;
			}
		}
		for (int j = 0; j < floatingCount; j++) {
			floating[j].dirty = true;
		}
		needsRepaint = true;
	}

	/**
	 * When set, paint draws nothing.
	 */
	public static boolean drawingDisabled = false;

	/**
	 * Whether the menu may be opened in the current game state.
	 */
	public final boolean canOpenMenu() {

		if (((GameState) CMIDlet.instance).currentState == 11
				|| ((GameState) CMIDlet.instance).currentState == 4
				|| ((GameState) CMIDlet.instance).currentState == 6
				|| ((GameState) CMIDlet.instance).currentState == 7
				|| ((GameState) CMIDlet.instance).currentState == 5
				|| ((GameState) CMIDlet.instance).currentState == 15
				|| ((GameState) CMIDlet.instance).currentState == 21
				|| ((GameState) CMIDlet.instance).currentState == 1
				|| ((GameState) CMIDlet.instance).currentState == 17
				|| ((GameState) CMIDlet.instance).currentState == 3
				|| ((GameState) CMIDlet.instance).currentState == 22
				|| ((GameState) CMIDlet.instance).currentState == 2
				|| ((GameState) CMIDlet.instance).currentState == 26
				|| ((GameState) CMIDlet.instance).currentState == 25
				|| ((GameState) CMIDlet.instance).currentState == 53
				|| ((GameState) CMIDlet.instance).currentState == 52

				|| Config.menuBlocked
				|| (((GameState) CMIDlet.instance).currentState == 34
						|| ((GameState) CMIDlet.instance).currentState == 37
						|| ((GameState) CMIDlet.instance).currentState == 40
						|| ((GameState) CMIDlet.instance).currentState == 43)
				&& !Config.introFinished
				|| (((GameState) CMIDlet.instance).currentState == 8)
				&& Config.winStep != 0
				|| ((GameState) CMIDlet.instance).currentState == 20) {
			return false;
		}
		return true;
	}

	public final void hideNotify() {
		paused = true;

		int keptScreen = -1;
		// The current screen is kept only when no transition is pending. Otherwise showNotify
		// restores the screen as -1.
		if (ScreenStack.nextScreen == -1) {
			keptScreen = ScreenStack.currentScreen;
		}
		ScreenStack.clear();
		ScreenStack.currentScreen = keptScreen;
		ScreenStack.nextScreen = -1;

		// remember the time when we paused, this will be used
		// to adjust our timer when we unpause
		pauseTime = System.currentTimeMillis();
		
	}

	public final void showNotify() {
		if (firstShow) {
			firstShow = false;
			paused = false;
			return;
		}
		// pauseTime changes from a timestamp into the length of the pause. For example, hidden at
		// 5000 ms and shown at 8000 ms gives 3000.
		if (pauseTime != 0) {
			pauseTime = System.currentTimeMillis() - pauseTime;
		}

		if (pauseTime > 0) {
			Timer.pausedTime = pauseTime;
		}
		pauseTime = 0;

		// On return, the menu opens when the state allows it. Otherwise the remembered screen is
		// shown again.
		if (canOpenMenu()) {
			CMIDlet.instance.openMenu();
		} else {
			ScreenStack.show(ScreenStack.currentScreen, -1);
		}

		markAllDirty();

		paused = false;

	}

	public final void pointerPressed(int x, int y) {
		int keyCode = -1;
		// The touch area starts at y = 260, below the game area. Touches higher up do nothing.
		if (y < 260) {
			// only the soft-key bar below the game area takes touches
			return;
		}

		if (softKeys != null) {
			keyCode = softKeys.keyAt(x, y);
		}
		// The touched key code is posted even when it is -1, meaning no key was hit.
		EventQueue.post(keyCode);
		if (keyCode != -1) {
			EventQueue.post(44);
			if (keyCode == 10) {
				if (canOpenMenu()) {
					CMIDlet.instance.openMenu();
				}
			}

            if(keyCode == 10) {
                EventQueue.post(79);
            }
		}
		// Event 81 is the code of the last key in both soft-key layouts, so touching it swaps the
		// layout.
		if (EventQueue.hasEvent(81)) {
			softKeys.toggleLayout();
			needsRepaint = true;
		}

		// custom key setup
		if (keyInputEnabled) {
			EventQueue.push(2, 12);
			EventQueue.push(4, 14);
			EventQueue.push(5, 18);
			EventQueue.push(6, 15);
			EventQueue.push(8, 13);

		}
	}

	/**
	 * Switches between the portrait (240x372) and the landscape (372x240)
	 * layout. Any other change just redraws everything.
	 */
	public final void sizeChanged(int w, int h) {
		// 240x372 is the portrait game area plus the 112-pixel key bar. Returning to it resumes as
		// after a hide.
		if (Config.landscape && w == 240 && h == 372) {
			// back to portrait
			Config.landscape = false;
			showNotify();

			EventQueue.post(44);
			return;
		} else if (!Config.landscape && h == 240 && w == 372) {
			// turned to landscape: make sure the landscape image is loaded
			if (Resources.images[89] == null) {
				Resources
						.loadImage(89, Resources.readImage(89), null);
			}

			// Landscape is treated like a hide, so returning to portrait runs showNotify and
			// adjusts the timer.
			hideNotify();
			Config.landscape = true;
			this.repaint();
			this.serviceRepaints();
			return;
		}
		markAllDirty();

		EventQueue.post(44);
	}
}
