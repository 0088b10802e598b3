/*
 * Base grid adapter that holds its own item list, column count and context, and lets every
 * position be moved. reorderItem moves an item within that list and refreshes the grid. Subclasses
 * that keep their data elsewhere override getCount, getItem and reorderItem.
 */
package cm.asha.audiomerger.audiomerger_dynamicgrid;

import android.content.Context;

import java.util.ArrayList;

public abstract class DynamicGridAdapter extends DynamicGridBaseAdapter
{
	private ArrayList<Object> items = new ArrayList<Object>();
	private int columnCount = 0;
	private Context context;

	protected DynamicGridAdapter(Context context, int columnCount)
	{
		this.context = context;
		this.columnCount = columnCount;
	}
	
	@Override
	public int getNumColumns() 
	{
		return columnCount;
	}
	@Override
	public void reorderItem(int from, int to)
	{
		// A target index at or beyond the count is ignored; e.g. with 4 items, to = 4 does
		// nothing.
		if(to<getCount())
		{
			DynamicGridUtils.moveItem(items, from, to);
			notifyDataSetChanged();
		}
	}
	
	protected Context getContext()
	{
		return context;
	}
	@Override
	public boolean isPositionMovable(int position) 
	{
		return true;
	}
	@Override
	public int getCount() 
	{
		return items.size();
	}
	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

}
