/*
 * Binds MediaStore audio rows from a cursor into list rows that show title, artist, album, a
 * minutes:seconds duration and a size in megabytes. newView inflates the layout given to the
 * constructor, and bindView looks up the column indexes again on every call before filling the
 * row's text views. Each bind also writes the title index into AppConstants.titleColumnIndex and
 * the duration into the static duration field, so both hold the values of the last row bound.
 */
package cm.asha.audiomerger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import cm.asha.audiomerger.util.AppConstants;

import com.toolsworld.audiomerger.R;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public class AudioCursorAdapter extends SimpleCursorAdapter
{

	private int layoutRes;
	private final LayoutInflater inflater;
	private static Context appContext;
	private Cursor cursor;
	public static int duration;
	Typeface typeface;	
	public AudioCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		layoutRes = layout;
		appContext = context;
		inflater = LayoutInflater.from(context);
		cursor = c;		
	}
	
	/**
	 * Rounds half-up through the float's decimal string, so binary error in the float does not tip
	 * the result; e.g. 2.345 with 2 places gives 2.35.
	 */
	public static float roundTo(float value, int dPlaces)
	{           
		return new BigDecimal(Float.toString(value)).setScale(dPlaces, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	
	/**
	 * Takes whole minutes, then the seconds left over; e.g. 125,000 ms gives 2 minutes and 125 -
	 * 120 = 5 seconds, "02:05". Minutes are not capped at 59, so one hour shows as "60:00", and
	 * leftover milliseconds are dropped.
	 */
	@SuppressLint("NewApi")
	public static String formatDuration(long millis)
	{
		String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
			    TimeUnit.MILLISECONDS.toSeconds(millis) - 
			    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
			);
		return time;
	}
	
	int boundCount;
	@Override
	public void bindView(View row, Context context, Cursor cur) 
	{
		// The superclass binding runs first, so the setText calls below decide the final text of
		// these views.
		super.bindView(row, context, cur);
		boundCount++;
		TextView row_album = (TextView) row.findViewById(R.id.row_album);
		TextView row_artist = (TextView) row.findViewById(R.id.row_artist);
		TextView row_title = (TextView) row.findViewById(R.id.row_title);
		TextView row_size = (TextView) row.findViewById(R.id.row_Size);
		TextView row_Duration = (TextView) row.findViewById(R.id.row_Duration);
		RelativeLayout rowLayout = (RelativeLayout)row.findViewById(R.id.rowLayout);
		
		
		
		
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor's projection lacks
		// the column.
		int artistColumn = cur.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
		int albumColumn = cur.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
		AppConstants.titleColumnIndex = cur.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
		int durationColumn = cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
		int sizeColumn = cur.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
			
				
		
		// Duration is a static field shared by all rows; a null column shows as 0.
		if(!(cur.getString(durationColumn) == null))
		{
			// parseInt throws NumberFormatException if the stored duration is not plain integer
			// text.
			duration = Integer.parseInt(cur.getString(durationColumn));
		}		
		else
		{
			duration = 0;
		}
		
		row_Duration.setText(formatDuration(duration));
		row_Duration.setTypeface(typeface);
		
		// Bytes to megabytes, e.g. 3,670,016 / 1024 / 1024 = 3.5, shown as "Size - 3.5 MB". A null
		// size reads as 0.
		float sizeMB = cur.getLong(sizeColumn)/1024f/1024f;
		// The float is printed as is, so 3.50 shows as "3.5".
		float round_MB = roundTo(sizeMB, 2);
		
		row_album.setText(cur.getString(albumColumn));	
		row_album.setTypeface(typeface);
		
		row_artist.setText(cur.getString(artistColumn));
		row_artist.setTypeface(typeface);
		
		row_title.setText(cur.getString(AppConstants.titleColumnIndex));
		row_title.setTypeface(typeface);
		
		row_size.setText("Size - "+round_MB +" MB");
		row_size.setTypeface(typeface);
		
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {	
		// With a null parent, the layout_* attributes on the row's root are not applied when it is
		// inflated.
		return inflater.inflate(layoutRes, null);
	}
	
}
