package de.ixrolor.baselib.util.osmdroid;

import android.os.Handler;

import org.osmdroid.events.MapEvent;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;

/**
 * Wrapper for a {@link MapListener2} so that the events are only triggered
 * after a certain delay.
 */
public class DelayedMapListener2 implements MapListener2 {

	/**
	 * Standard delay which is used for the delayed event.
	 */
	protected static final int DEFAULT_DELAY = 100;

	/**
	 * MapListener which is used for callbacks
	 */
	protected MapListener2 wrappedListener;

	/**
	 * Standard delay used for the callbacks
	 */
	protected long delay;
	
	/**
	 * Handler used for the scroll event delays
	 */
	protected Handler scrollHandler;
	
	/**
	 * Holds the current runnable waiting for callbacks for the scroll event
	 */
	protected CallbackTask scrollCallback;
	
	/**
	 * Handler used for the zoom event delays
	 */
	protected Handler zoomHandler;
	
	/**
	 * Holds the current runnable waiting for callbacks for the zoom event
	 */
	protected CallbackTask zoomCallback;

	/**
	 * Handler used for the BoundingBoxE6 event delays
	 */
	protected Handler boundingBoxHandler;
	
	/**
	 * Holds the current runnable waiting for callbacks for the BoundingBoxE6 event
	 */
	protected CallbackTask boundingBoxCallback;

	/**
	 * Creates a delayed listener which waits the given time before calling the
	 * subsequent {@link MapListener2}.
	 * 
	 * @param wrappedListener
	 *            Listener which should be called after the given delay
	 * @param delay
	 *            Delay in ms until the real listener should be called
	 */
	public DelayedMapListener2(MapListener2 wrappedListener, long delay) {
		this.wrappedListener = wrappedListener;
		this.delay = delay;
		
		// Each no-argument Handler binds to the looper of the constructing thread. Construction
		// therefore needs a looper thread, and all delayed callbacks run on that thread.
		scrollHandler = new Handler();
		scrollCallback = null;
		zoomHandler = new Handler();
		zoomCallback = null;
		boundingBoxHandler = new Handler();
		boundingBoxCallback = null;
	}

	/**
	 * Creates a DelayedMapListener with a delay of 100ms before the
	 * {@link MapListener2} is called.
	 * 
	 * @param wrappedListener
	 *            Listener which should be called after the given delay
	 */
	public DelayedMapListener2(MapListener2 wrappedListener) {
		this(wrappedListener, DEFAULT_DELAY);
	}

	/**
	 * Cancel all pending {@link MapListener2} callbacks
	 */
	
	public void cancel() {
		// Only pending tasks are removed. The listener stays usable, so later events schedule new
		// callbacks.
		if (boundingBoxCallback != null)
			boundingBoxHandler.removeCallbacks(boundingBoxCallback);
		if (zoomCallback != null)
			zoomHandler.removeCallbacks(zoomCallback);
		if (scrollCallback != null)
			scrollHandler.removeCallbacks(scrollCallback);
	}
	
	@Override
	public boolean onScroll(final ScrollEvent event) {
		dispatchScroll(event);
		// Returns true at once, before the wrapped listener has seen the event. Its own return
		// value is never passed back.
		return true;
	}

	@Override
	public boolean onZoom(final ZoomEvent event) {
		dispatchZoom(event);
		// Returns true at once, before the wrapped listener has seen the event. Its own return
		// value is never passed back.
		return true;
	}

	@Override
	public boolean onBoundingBoxChanged(BoundingBoxEvent event) {
		dispatchBoundingBox(event);
		return true;
	}

	/**
	 * Starts the delayed listening for scroll events.
	 * When a previous event was dispatched within the delayed time, that one is ignored.
	 * @param event the event associated with the current map view.
	 */
	protected void dispatchScroll(final MapEvent event) {
		// Each new event cancels the pending one, so in a burst only the last event reaches the
		// wrapped listener, delay ms after that event.
		if (scrollCallback != null)
			scrollHandler.removeCallbacks(scrollCallback);
		scrollCallback = new CallbackTask(event);
		scrollHandler.postDelayed(scrollCallback, delay);
	}

	/**
	 * Starts the delayed listening for zoom events.
	 * When a previous event was dispatched within the delayed time, that one is ignored.
	 * @param event the event associated with the current map view.
	 */
	protected void dispatchZoom(final MapEvent event) {
		if (zoomCallback != null)
			zoomHandler.removeCallbacks(zoomCallback);
		zoomCallback = new CallbackTask(event);
		zoomHandler.postDelayed(zoomCallback, delay);
	}

	/**
	 * Same debouncing as for scroll and zoom, applied to bounding box changes.
	 */
	protected void dispatchBoundingBox(final MapEvent event) {
		if (boundingBoxCallback != null)
			boundingBoxHandler.removeCallbacks(boundingBoxCallback);
		boundingBoxCallback = new CallbackTask(event);
		boundingBoxHandler.postDelayed(boundingBoxCallback, delay);
	}

	private class CallbackTask implements Runnable {
		private final MapEvent event;

		public CallbackTask(MapEvent event) {
			this.event = event;
		}

		@Override
		public void run() {

			// The runtime type of the event, not the dispatch method that posted it, decides which
			// callback runs. Any other MapEvent type is dropped silently.
			if (event instanceof ScrollEvent) {
				wrappedListener.onScroll((ScrollEvent) event);
			} else if (event instanceof ZoomEvent) {
				wrappedListener.onZoom((ZoomEvent) event);
			} else if (event instanceof BoundingBoxEvent) {
				wrappedListener.onBoundingBoxChanged((BoundingBoxEvent) event);
			}
		}
	}
}
