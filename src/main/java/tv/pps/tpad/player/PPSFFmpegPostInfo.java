/*
 * A plain holder of ten public String fields describing a stream (frame rates, codec, resolution,
 * bit and drop rates); init does nothing.
 */
package tv.pps.tpad.player;

public class PPSFFmpegPostInfo {
	public String framerate;
	public String rframerate;
	public String playtime;
	public String videocodec;
	public String resolution;
	public String skipidct;
	public String skiplf;
	public String skipframe;
	public String bitrate;
	public String droprate;
	
	public void init(){
	}
}
