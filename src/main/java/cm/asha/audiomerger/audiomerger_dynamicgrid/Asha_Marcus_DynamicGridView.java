/*
 * Turns a long press into a drag that reorders the adapter's items. The long-click listener sets
 * dragPosition only for cells the adapter calls movable. While it is set, onTouchEvent takes every
 * event, asks the adapter to move the item each time the finger crosses into a different cell, and
 * clears it on up or cancel.
 */
package cm.asha.audiomerger.audiomerger_dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A GridView whose cells can be dragged: a long press on a movable cell starts a drag, moving the
 * finger over another cell has the adapter reorder the items, and lifting the finger ends it.
 * The adapter must implement DynamicGridCallbacks.
 */
public class Asha_Marcus_DynamicGridView extends GridView
{
	private int dragPosition = INVALID_POSITION;

	public Asha_Marcus_DynamicGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnItemLongClickListener(new StartDragListener());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (dragPosition == INVALID_POSITION)
		{
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_MOVE:
				int position = pointToPosition((int) event.getX(), (int) event.getY());
				if (position != INVALID_POSITION && position != dragPosition)
				{
					((DynamicGridCallbacks) getAdapter()).reorderItem(dragPosition, position);
					// Following the item to its new cell makes the next move start from there.
					dragPosition = position;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragPosition = INVALID_POSITION;
				break;
		}
		// Consuming every event while dragging keeps the grid from scrolling or clicking.
		return true;
	}

	class StartDragListener implements AdapterView.OnItemLongClickListener
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (!((DynamicGridCallbacks) getAdapter()).isPositionMovable(position))
			{
				return false;
			}
			dragPosition = position;
			return true;
		}
	}
}
