/*
 * Shows the tracks queued for merging in a reorderable grid, reading each cell's title, duration
 * and size from AudioRepository at the cell's index. Dragging an item and deleting an item both
 * change the five repository lists at the same index and then call notifyDataSetChanged, so the
 * grid and the merge order stay matched. The delete button on each cell opens a Yes/No dialog, and
 * only Yes removes the entry.
 */
package cm.asha.audiomerger.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.asha.audiomerger.audiomerger_dynamicgrid.DynamicGridAdapter;
import cm.asha.audiomerger.audiomerger_dynamicgrid.DynamicGridUtils;
import cm.asha.audiomerger.model.AudioBase;
import cm.asha.audiomerger.util.AudioRepository;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.toolsworld.audiomerger.R;

/**
 * Grid adapter whose rows come from the parallel lists in AudioRepository rather than from the
 * superclass item list; the row count follows ids.
 */
public class MergeAudioGridAdapter extends DynamicGridAdapter
{
	
	LayoutInflater inflater;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	Context context;
	
	private static String lastPath = null;
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true).build();
	ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
	
	
	
	
	/**
	 * columnCount goes to DynamicGridAdapter, which returns it from getNumColumns.
	 */
	public MergeAudioGridAdapter(Context context, int columnCount) { 
		super(context, columnCount);
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater = LayoutInflater.from(context);
	}

	public AudioBase getAudioItem(int position)
	{
		AudioRepository.ids.get(position);
		return null;
	}

	@Override
	public int getCount()
	{
		// The count comes from ids, while getView reads titles, durations and sizes at the
		// same index, so all these lists must keep the same length and order.
		return AudioRepository.ids.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getAudioItem(position);
	}

	/**
	 * Moves the same index in all five AudioRepository lists, so the merge order follows the grid.
	 */
	@Override
	public void reorderItem(int from, int to)
	{
		DynamicGridUtils.moveItem(AudioRepository.ids, from, to);
		DynamicGridUtils.moveItem(AudioRepository.paths, from, to);
		DynamicGridUtils.moveItem(AudioRepository.titles, from, to);
		DynamicGridUtils.moveItem(AudioRepository.sizes, from, to);
		DynamicGridUtils.moveItem(AudioRepository.durations, from, to);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position)
	{
		// This replaces the map-based id lookup in DynamicGridBaseAdapter, so the id belongs to
		// the grid slot rather than the track.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {

		RowViewHolder rowViewHolder;
		View row = convertView;
		// Rows are inflated with the context kept by DynamicGridAdapter and reuse a RowViewHolder
		// kept in the tag.
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(
					R.layout.row_merge_audio, null);
			rowViewHolder = new RowViewHolder(row);
			row.setTag(rowViewHolder);
		} else {
			rowViewHolder = (RowViewHolder) row.getTag();
		}


		rowViewHolder.titleView.setText(AudioRepository.titles.get(position).toString());
		Log.d("toast",AudioRepository.titles.get(position).toString());
		rowViewHolder.durationView.setText("Time : "+AudioRepository.durations.get(position).toString());
		rowViewHolder.sizeView.setText("Size : "+AudioRepository.sizes.get(position).toString());
		// A new listener is set on each bind, so a recycled row always deletes the position it
		// currently shows; after a delete, notifyDataSetChanged rebinds the rows with new
		// positions.
		rowViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final int pos = position;
				
				
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
				{					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{						
						
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								// Yes button clicked
								AudioRepository.ids.remove(pos);
								AudioRepository.paths.remove(pos);
								AudioRepository.titles.remove(pos);
								AudioRepository.sizes.remove(pos);
								AudioRepository.durations.remove(pos);
								notifyDataSetChanged();
								
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								//No button clicked
								break;
						}
					}
				};

				// The dialog is built from the clicked view's context, which supplies the window
				// the dialog attaches to.
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				builder.setMessage("Delete this MP3?").setPositiveButton("Yes", dialogClickListener)
				    .setNegativeButton("No", dialogClickListener).show();
			}
		});
		
		// Each bind attaches a fresh DragListener to the row.
		row.setOnDragListener(new DragListener());
		return row;
	}

	/**
	 * Finds the cell's child views once, in the constructor; getView then reads them through the
	 * row's tag.
	 */
	public class RowViewHolder {
		TextView titleView;
		ImageView thumbnail;
		LinearLayout layout;
		TextView durationView;
		ImageButton deleteButton;
		TextView sizeView;

		private RowViewHolder(View view) {
			thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail1);
			titleView = (TextView) view.findViewById(R.id.tv_videoName1);
			layout = (LinearLayout) view.findViewById(R.id.ll_background);
			durationView = (TextView) view.findViewById(R.id.fileduration1);
			deleteButton = (ImageButton) view.findViewById(R.id.delete);
			sizeView = (TextView) view.findViewById(R.id.filesize1);
		}
	}
	

	

	 /**
	  * onDrag returns true for every event, so the row reports each drag event as handled without
	  * acting on it.
	  */
	 class DragListener implements View.OnDragListener
	    
	 {
			@Override
		public boolean onDrag(View v, DragEvent event)
			{
				return true;
			}			
	 }


}
