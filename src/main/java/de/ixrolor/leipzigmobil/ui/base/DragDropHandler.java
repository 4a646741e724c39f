package de.ixrolor.leipzigmobil.ui.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import de.tormetra.tafdroid.Log;

/**
 * A drag drop handler to update ui elements during and after drag and drop
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class DragDropHandler implements View.OnTouchListener {
	
	public View recycleView;
	private float originalX = 0; // left position of the view within its parent
	private float startMoveX = 0; // raw x-coordinate on first touch
	private float originalY = 0; // top position of the view within its parent
	private float startMoveY = 0; // raw y-coordinate on first touch
	private int viewWidth;
	private Context mContext;
	private boolean movementOccured = false;
	private String LOG_TAG = DragDropHandler.class.getSimpleName();
	private DragDropListener mListener;
	public View originalView;

	private enum MODE {
		UNKNOWN, HORIZONTAL, VERTICAL
	}

	/**
	 * Listener for callbacks before during and after drag/drop events
	 */
	public interface DragDropListener {
		public void onDragDropStart(View originalView);
		public void onDragDropMovement(View originalView, View recycledView);
		public void onDragDropReleased(View originalView, boolean movementOccured);
	};
	
	/**
	 * @param context context variable
	 * @param recycleView a View in the view hierarchy which is moved along with the touch
	 */
	public DragDropHandler(Context context, View originalView, View recycleView, DragDropListener listener) {
		mContext = context;
		mListener = listener;
		this.recycleView = recycleView;
		this.originalView = originalView;
	}
	
	/**
	 * Called when the user touches down on the view
	 */
	public abstract void handleDragStart();
	
	/**
	 * Called when the user ends the drag and drop
	 */
	public abstract void handleDragStop();
	
	/**
	 * Method to recognize drag and drop for the given recycleView
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Both deltas are measured from the raw start point of the last ACTION_DOWN. Only the
		// ACTION_MOVE case uses them, so a stale start point on ACTION_DOWN has no effect.
		float deltaX = event.getRawX() - startMoveX;
		float deltaY = event.getRawY() - startMoveY;

		// The mask strips the pointer index bits. Secondary-pointer actions then become
		// ACTION_POINTER_DOWN/UP and fall through to default.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			
			handleDragStart();
			
			viewWidth = v.getWidth();
			originalX = v.getLeft();
			startMoveX = event.getRawX();
			
			originalY = v.getTop();
			startMoveY = event.getRawY();
			
			Log.i(LOG_TAG, "originalX: " + String.valueOf(originalX));
			Log.i(LOG_TAG, "originalY: " + String.valueOf(originalY));
			
			// The recycled view starts at the touched view's left/top within its parent, so later
			// offsets are relative to it. Example: left 40, touch at raw x 100, move to raw x 130,
			// recycled view x = 70.
			recycleView.setX(originalX);
			recycleView.setY(originalY);
			
			if(mListener != null) {
				mListener.onDragDropStart(v);
			}
			
			movementOccured = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			// The gesture was taken away: the drag ends, but nothing is dropped or tapped.
			v.setX(originalX);
			v.setY(originalY);
			handleDragStop();
			break;
		case MotionEvent.ACTION_UP:
			// Only the recycled view moves during the drag. This puts the touched view back at its
			// recorded position anyway.
			v.setX(originalX);
			v.setY(originalY);
			handleDragStop();
			if(mListener != null) {
				mListener.onDragDropReleased(v, movementOccured);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			
			recycleView.setX(originalX + deltaX);
			recycleView.setY(originalY + deltaY);

			// The threshold is 15 raw pixels on either axis. Once set, the flag stays true until
			// the next ACTION_DOWN, even if the finger returns to the start.
			if(Math.abs(deltaX) > 15 || Math.abs(deltaY) > 15) {
				movementOccured = true;
			}
			
			if(mListener != null) {
				mListener.onDragDropMovement(originalView, recycleView);
			}
			
			break;
		// Other actions neither reset the view nor call handleDragStop or onDragDropReleased.
		default: break;
		}
		
		recycleView.invalidate();
		
		// Every event is consumed, so the view keeps receiving the MOVE and UP events of the
		// gesture that started with its DOWN.
		return true;		
	}	
};
