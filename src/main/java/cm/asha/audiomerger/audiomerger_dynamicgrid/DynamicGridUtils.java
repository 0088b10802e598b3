/*
 * List-move and view half-size helpers for the grid code.
 */
package cm.asha.audiomerger.audiomerger_dynamicgrid;

import android.view.View;

import java.util.List;

public class DynamicGridUtils 
{
	public static void moveItem(List list, int oldPosition,int newPosition)
	{
		// The item is removed before it is inserted, so newPosition counts after the removal; e.g.
		// moving 0 to 2 in [a, b, c] gives [b, c, a].
		list.add(newPosition, list.remove(oldPosition));
	}
	public static float getHalfHeight(View view)
	{
		// The division is done in integers before the float is returned, so a height of 101 gives
		// 50.
		return Math.abs((view.getBottom()-view.getTop())/2);
	}
	public static float getHalfWidth(View view)
	{
		return Math.abs((view.getRight()-view.getLeft())/2);
	}
}
