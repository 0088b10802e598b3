package cm.asha.audiomerger.audiomerger_dynamicgrid;

/**
 * Reorder, column-count and movability hooks that grid adapters implement.
 */
public interface DynamicGridCallbacks 
{
	void reorderItem(int oldPosition,int newPosition);
	int getNumColumns();
	boolean isPositionMovable(int position);
	
}
