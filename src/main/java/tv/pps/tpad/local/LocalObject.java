package tv.pps.tpad.local;

/**
 * One scanned video file; shouldDelete drives the select mark shown in edit mode.
 */
public class LocalObject {
	public String name;
	public String path;
	public long play_time;
	public long total_time;
	public long size;
	public String suffix;
	public boolean shouldDelete;
}
