package de.ixrolor.baselib.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A ListView whose rows can be reordered by dragging them at their drag handle. While a row is
 * dragged, a picture of it follows the finger, the row itself is hidden and the row at the drop
 * place opens a gap (its drop gap view is shown and the row grows to the expanded height). On
 * release the DropListener is told where the row went; the owner then reorders its data.
 * <p>
 * The rows are expected to have the normal height given in setParam, and to hold the drag handle
 * and the drop gap view (hidden by default). When the gap view sits in a vertical LinearLayout it
 * is moved to the side of the row where the dragged row will land.
 */
public class TouchInterceptor extends ListView {

	/**
	 * Receives the result of a drag: the row at position from is to be moved to position to, both
	 * counted as in the list before the move (remove at from, then insert at to).
	 */
	public interface DropListener {
		void drop(int from, int to);
	}

	/**
	 * Share of the list height at the top and bottom edge in which a drag scrolls the list.
	 */
	private static final float SCROLL_ZONE = 1f / 6f;
	private static final int DRAG_ALPHA = 200;

	private int normalHeight;
	private int expandedHeight;
	private int dragHandleId;
	private int emptySpaceId;

	private DropListener dropListener;

	private boolean dragging = false;
	private Bitmap dragBitmap;
	private final Paint dragPaint = new Paint();
	private int dragBitmapLeft;
	/**
	 * Distance from the top of the dragged row to the finger when the drag began.
	 */
	private int touchOffsetInRow;
	private int dragY;
	private int sourcePosition = INVALID_POSITION;
	private int targetPosition = INVALID_POSITION;

	/**
	 * Rows changed during a drag with the height their layout params had before, so all of them
	 * (also those scrolled away and recycled) are put back when it ends.
	 */
	private final Map<View, Integer> changedRows = new IdentityHashMap<View, Integer>();

	public TouchInterceptor(Context context) {
		super(context);
		init();
	}

	public TouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TouchInterceptor(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		dragPaint.setAlpha(DRAG_ALPHA);
		dragPaint.setFilterBitmap(true);
	}

	/**
	 * @param normalHeight height of a row in pixels
	 * @param expandedHeight height in pixels of the row that shows the drop gap
	 * @param dragHandleId id of the view in each row at which a drag starts
	 * @param emptySpaceId id of the view in each row that forms the drop gap
	 */
	public void setParam(int normalHeight, int expandedHeight, int dragHandleId, int emptySpaceId) {
		this.normalHeight = normalHeight;
		this.expandedHeight = expandedHeight;
		this.dragHandleId = dragHandleId;
		this.emptySpaceId = emptySpaceId;
	}

	/**
	 * Without a drop listener rows cannot be dragged.
	 */
	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && !dragging && dropListener != null && dragHandleId != 0) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				View row = getChildAt(position - getFirstVisiblePosition());
				if (row != null && isOnDragHandle(row, x - row.getLeft(), y - row.getTop())) {
					startDragging(row, position, y);
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				dragTo((int) ev.getY());
				break;
			case MotionEvent.ACTION_UP:
				dragTo((int) ev.getY());
				stopDragging(true);
				break;
			case MotionEvent.ACTION_CANCEL:
				stopDragging(false);
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragging && dragBitmap != null) {
			// The picture stays inside the list, whatever the finger does.
			int top = dragY - touchOffsetInRow;
			top = Math.max(0, Math.min(top, getHeight() - dragBitmap.getHeight()));
			canvas.drawBitmap(dragBitmap, dragBitmapLeft, top, dragPaint);
		}
	}

	/**
	 * True if the point (in the row's coordinates) lies on the row's visible drag handle.
	 */
	private boolean isOnDragHandle(View row, int x, int y) {
		View handle = row.findViewById(dragHandleId);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return false;
		}
		// The handle may sit deeper in the row, so its offset is summed up to the row.
		int left = 0;
		int top = 0;
		View view = handle;
		while (view != null && view != row) {
			left += view.getLeft();
			top += view.getTop();
			ViewParent parent = view.getParent();
			view = parent instanceof View ? (View) parent : null;
		}
		if (view != row) {
			return false;
		}
		return x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight();
	}

	private void startDragging(View row, int position, int y) {
		getParent().requestDisallowInterceptTouchEvent(true);

		dragBitmap = createRowBitmap(row);
		dragBitmapLeft = row.getLeft();
		touchOffsetInRow = y - row.getTop();
		dragY = y;
		sourcePosition = position;
		targetPosition = position;
		dragging = true;

		updateRows();
		invalidate();
	}

	private Bitmap createRowBitmap(View row) {
		if (row.getWidth() <= 0 || row.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bitmap));
		return bitmap;
	}

	private void dragTo(int y) {
		dragY = y;

		// Near the edges the list scrolls, so rows out of sight can be reached.
		int height = getHeight();
		int step = getRowStep();
		if (y < height * SCROLL_ZONE && canScrollList(-1)) {
			scrollListBy(-Math.max(1, step / 4));
		} else if (y > height * (1 - SCROLL_ZONE) && canScrollList(1)) {
			scrollListBy(Math.max(1, step / 4));
		}

		int target = computeTargetPosition();
		if (target != INVALID_POSITION) {
			targetPosition = target;
		}
		updateRows();
		invalidate();
	}

	/**
	 * The drop place is found on the rows as they were before the drag: every row counts with the
	 * normal height, from the first visible one on. In that picture the gap the drag opens lies
	 * exactly at the place the dragged row is over, so the place does not jump when rows change
	 * their height.
	 */
	private int computeTargetPosition() {
		int count = getCount();
		if (getChildCount() == 0 || count == 0) {
			return INVALID_POSITION;
		}
		int step = getRowStep();
		if (step <= 0) {
			return pointToPosition(getWidth() / 2, dragY);
		}
		int firstTop = getChildAt(0).getTop();
		int rowCenter = dragY - touchOffsetInRow + normalHeight / 2;
		int offset = rowCenter - firstTop;
		int position = getFirstVisiblePosition() + (offset >= 0 ? offset / step : -1 - (-offset - 1) / step);
		return Math.max(0, Math.min(position, count - 1));
	}

	private int getRowStep() {
		return normalHeight > 0 ? normalHeight + getDividerHeight() : 0;
	}

	/**
	 * Gives every visible row the state for the current drop place: the dragged row is hidden (and
	 * shrunk unless it is the drop place itself), the row at the drop place shows the gap, all
	 * others look as before the drag.
	 */
	private void updateRows() {
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			int position = first + i;
			if (!changedRows.containsKey(row)) {
				ViewGroup.LayoutParams params = row.getLayoutParams();
				changedRows.put(row, params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			int originalHeight = changedRows.get(row);

			if (position == sourcePosition) {
				showGap(row, false, false);
				setRowHeight(row, targetPosition == sourcePosition ? originalHeight : 1);
				row.setVisibility(View.INVISIBLE);
			} else if (position == targetPosition) {
				// Moving up, the row lands above the row at the drop place; moving down, below it.
				showGap(row, true, targetPosition < sourcePosition);
				// A row that wraps its content grows by the gap; a row of fixed height is given the
				// expanded height.
				setRowHeight(row, originalHeight >= 0 ? getExpandedHeight() : originalHeight);
				row.setVisibility(View.VISIBLE);
			} else {
				showGap(row, false, false);
				setRowHeight(row, originalHeight);
				row.setVisibility(View.VISIBLE);
			}
		}
	}

	private int getExpandedHeight() {
		return expandedHeight > normalHeight ? expandedHeight : normalHeight * 2;
	}

	private void showGap(View row, boolean show, boolean onTop) {
		View gap = emptySpaceId != 0 ? row.findViewById(emptySpaceId) : null;
		if (gap == null) {
			return;
		}
		if (show) {
			ViewParent parent = gap.getParent();
			if (parent instanceof LinearLayout && ((LinearLayout) parent).getOrientation() == LinearLayout.VERTICAL) {
				LinearLayout container = (LinearLayout) parent;
				int wanted = onTop ? 0 : container.getChildCount() - 1;
				if (container.indexOfChild(gap) != wanted) {
					container.removeView(gap);
					container.addView(gap, onTop ? 0 : container.getChildCount());
				}
			}
			int gapHeight = getExpandedHeight() - normalHeight;
			ViewGroup.LayoutParams params = gap.getLayoutParams();
			if (params != null && params.height != gapHeight) {
				params.height = gapHeight;
				gap.setLayoutParams(params);
			}
			gap.setVisibility(View.VISIBLE);
		} else if (gap.getVisibility() != View.GONE) {
			gap.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the height of the row's layout params; negative values are WRAP_CONTENT or MATCH_PARENT.
	 */
	private void setRowHeight(View row, int height) {
		if (height == 0) {
			return;
		}
		ViewGroup.LayoutParams params = row.getLayoutParams();
		if (params == null) {
			params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			row.setLayoutParams(params);
		} else if (params.height != height) {
			params.height = height;
			row.setLayoutParams(params);
		}
	}

	private void stopDragging(boolean drop) {
		int from = sourcePosition;
		int to = targetPosition;

		dragging = false;
		sourcePosition = INVALID_POSITION;
		targetPosition = INVALID_POSITION;
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}

		// Every row touched during the drag gets its normal look back.
		for (Map.Entry<View, Integer> entry : changedRows.entrySet()) {
			View row = entry.getKey();
			showGap(row, false, false);
			setRowHeight(row, entry.getValue());
			row.setVisibility(View.VISIBLE);
		}
		changedRows.clear();
		invalidate();

		if (drop && dropListener != null && from != INVALID_POSITION && to != INVALID_POSITION && from != to) {
			dropListener.drop(from, to);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (dragging) {
			stopDragging(false);
		}
		super.onDetachedFromWindow();
	}
}
