/**
 * Which ANI (a screen's set of controls) holds each layer of the canvas.
 */
public final class AnimationRegistry {

	/**
	 * Must equal the length of aniIds: every loop here counts up to it.
	 */
	public static final int layerCount = 10;

	/**
	 * The ANI id on each layer, -1 for a free layer.
	 */
	private static final int[] aniIds = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

	/**
	 * Puts the ANI on the first free layer.
	 * 
	 * @return that layer, -1 when all are taken
	 */
	public static final int register(int aniId) {
		// No check for an id already held, so one id can sit on two layers; indexOf then finds the
		// lower one.
		for (int i = 0; i < layerCount; i++) {
			if (!isRegistered(i)) {
				aniIds[i] = aniId;
				return i;
			}
		}
		return -1;
	}

	public static final boolean isRegistered(int layer) {
		return aniIds[layer] != -1;
	}

	/**
	 * @return the layer that holds the ANI, -1 when none does
	 */
	public static final int indexOf(int aniId) {
		for (int i = 0; i < layerCount; i++) {
			if (aniIds[i] == aniId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Frees all layers.
	 */
	public static final void reset() {
		for (int i = 0; i < layerCount; i++) {
			aniIds[i] = -1;
		}
	}
}
