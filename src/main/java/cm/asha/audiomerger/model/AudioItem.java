/*
 * Holds one device track's display fields, set once in the constructor and read through getters.
 * Only filePath is a public field that callers can change.
 */
package cm.asha.audiomerger.model;

/**
 * One device audio file as SelectAudio lists it: duration and size are already formatted for
 * display, and the album id points at the album art.
 */
public class AudioItem extends AudioBase
{
	public String filePath;
	private String title;
	private String duration;
	private String size;
	private int value;
	private long albumId;

	public AudioItem(String title, String filePath, String duration, String size, int value,
			boolean selected, long albumId)
	{
		this.title = title;
		this.filePath = filePath;
		this.duration = duration;
		this.size = size;
		this.value = value;
		this.albumId = albumId;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDuration()
	{
		return duration;
	}

	public String getSize()
	{
		return size;
	}

	public int getValue()
	{
		return value;
	}

	public long getAlbumId()
	{
		return albumId;
	}
}
