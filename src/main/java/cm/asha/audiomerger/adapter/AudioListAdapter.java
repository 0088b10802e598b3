/*
 * Shows a list of AudioItem objects as rows with a title, duration, size and a round album-art
 * thumbnail. The constructor copies the caller's list into its own ArrayList, so adding or
 * removing items in the caller's list later does not change this adapter. getView reuses rows
 * through a ViewHolder tag and asks the ImageLoader for each item's album art by album id; the
 * loader scales the image to 150 by 150 in ThumbnailProcessor and draws it rounded.
 */
package cm.asha.audiomerger.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.asha.audiomerger.model.AudioBase;
import cm.asha.audiomerger.model.AudioItem;
import cm.asha.audiomerger.util.AppConstants;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.toolsworld.audiomerger.R;

import java.util.ArrayList;

public final class AudioListAdapter extends BaseAdapter 
{

	LayoutInflater inflater;
	Context context;
	ArrayList<AudioItem> items;
	ImageLoader imageLoader = null;
	Typeface typeface;
	
	public AudioListAdapter(Context context, ArrayList<AudioItem> items, ImageLoader imageLoader)
	{
		this.context = context;
		this.imageLoader = imageLoader;
		this.items = new ArrayList<AudioItem>();
		this.items.addAll(items);		
		inflater = LayoutInflater.from(this.context);
		typeface = Typeface.createFromAsset(context.getAssets(), AppConstants.FONT_PATH);
		
	}
	
	@Override
	public int getCount() 
	{
			return items.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return getAudioItem(position);
	}

	public AudioBase getAudioItem(int position) 
	{
		items.get(position);
		return null;
	}
	
	@Override
	public long getItemId(int position) 
	{
		// The id is just the position, so it stays with the slot and does not follow an item if
		// the list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		View view = convertView;
		// A new row is inflated and its views are looked up only once; the holder stored in the
		// tag lets recycled rows skip findViewById.
		if (convertView == null) 
		{
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.row_audio, null);
			holder.titleView = (TextView) view.findViewById(R.id.tv_videoName);
			holder.thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
			holder.background = (LinearLayout) view.findViewById(R.id.ll_background);
			holder.checkBox = (ImageButton) view.findViewById(R.id.chkbox);
			holder.durationView = (TextView)view.findViewById(R.id.fileduration);
			holder.sizeView = (TextView)view.findViewById(R.id.filesize);

			view.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) view.getTag();
		}
					
		holder.titleView.setText(items.get(position).getTitle());
		
		holder.durationView.setText("Time : "+items.get(position).getDuration());
		
		holder.sizeView.setText("Size : "+items.get(position).getSize());
		
		Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");	
		Uri fullUri = ContentUris.withAppendedId(sArtworkUri, items.get(position).getAlbumId());

		 // The options show a transparent placeholder while loading and reset the view first, so a
		 // recycled row does not show the previous item's art. They also wait 100 ms before
		 // loading, subsample by powers of two, cache in memory and on disk, and draw the image
		 // with a rounded-corner radius of 100 px.
		 imageLoader.displayImage(fullUri.toString(), holder.thumbnail, new DisplayImageOptions.Builder()
		     .showImageOnLoading(R.color.trans)
		     .cacheInMemory(true)
		     .resetViewBeforeLoading(true)
		     .cacheInMemory()
		     .cacheOnDisc()
		     .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		     .bitmapConfig(Bitmap.Config.ARGB_8888)
		     .delayBeforeLoading(100)
		     .displayer(new RoundedBitmapDisplayer(100))
		     .postProcessor(new ThumbnailProcessor())
		     .build());		
		

		Log.e("", "Position :" + position + " Value" + items.get(position).getValue());

		return view;
	}
	
	/**
	 * Caches the row's child views, found once when the row is inflated and reached through the
	 * row's tag.
	 */
	public class ViewHolder 
	{
		TextView titleView;
		ImageView thumbnail;
		LinearLayout background;
		ImageButton checkBox;
		TextView durationView;
		TextView sizeView;
	}
	
	class ThumbnailProcessor implements BitmapProcessor 
	{

		@Override
		public Bitmap process(Bitmap bitmap) 
		{
			// Both sides are forced to 150, so the aspect ratio is not kept; e.g. 300x200 art
			// becomes 150x150, squeezed horizontally.
			bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, false);

			return bitmap;
		}
	}

}
