/*
 * Reports stable ids by looking each item up in a map from item to id, and returns -1 for any
 * position outside the map's size.
 */
package cm.asha.audiomerger.audiomerger_dynamicgrid;

import android.widget.BaseAdapter;

import java.util.HashMap;

public abstract class DynamicGridBaseAdapter extends BaseAdapter implements DynamicGridCallbacks
{

	private HashMap<Object, Integer> itemIds = new HashMap<Object, Integer>();
	private int itemCounter = 0;
	
	
	public DynamicGridBaseAdapter() 
	{
	}

	@Override
	public long getItemId(int position) 
	{
		return position < 0 || position >= itemIds.size() ? -1 : itemIds
				.get(getItem(position));
	}

	@Override
	public final boolean hasStableIds() 
	{
		return true;
	}

}
