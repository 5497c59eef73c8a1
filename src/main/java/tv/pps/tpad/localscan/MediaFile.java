/*
 * Plain record for one scanned video or folder entry, filled by MediaScanner.
 */
package tv.pps.tpad.localscan;

public class MediaFile
{
    public String folder;
    public String name;
    public String extension;
    public long size;
    public long playPosition;
    public long duration;
    public boolean checked;
}
