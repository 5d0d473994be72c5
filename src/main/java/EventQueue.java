/**
 * The game's events (codes 0 to 127), first in first out, and the sprites
 * that listen to each code. What does not fit is dropped.
 */
public final class EventQueue {

	/**
	 * At most 32 events wait; post drops the rest without notice.
	 */
	private static final int[] queue = new int[32];
	private static int queued = 0;

	public static final int[] listenerCounts = new int[128];
	private static final Sprite[][] listeners = new Sprite[128][16];

	/**
	 * Queues the event; a negative code (no key) is dropped.
	 */
	public static final void post(int event) {
		if (event >= 0 && queued < queue.length) {
			queue[queued++] = event;
		}
	}

	public static final boolean hasEvent(int event) {
		for (int i = 0; i < queued; i++) {
			if (queue[i] == event) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Queues mapped as well when event is queued.
	 */
	public static final void push(int event, int mapped) {
		// The event stays queued; mapped goes behind everything already queued.
		if (hasEvent(event)) {
			post(mapped);
		}
	}

	/**
	 * Takes out the oldest event.
	 * 
	 * @return the event, -1 when the queue is empty
	 */
	public static final int nextEvent() {
		if (queued == 0) {
			return -1;
		}
		int event = queue[0];
		// Shifts the rest down one, keeping arrival order.
		System.arraycopy(queue, 1, queue, 0, --queued);
		return event;
	}

	public static final Sprite getListener(int event, int i) {
		// event must be 0 to 127; slots from listenerCounts[event] on hold null.
		return listeners[event][i];
	}

	public static final void addListener(int event, Sprite s) {
		// At most 16 listeners per code, the rest dropped; the same sprite can be added twice.
		if (listenerCounts[event] < listeners[event].length) {
			listeners[event][listenerCounts[event]++] = s;
		}
	}
}
