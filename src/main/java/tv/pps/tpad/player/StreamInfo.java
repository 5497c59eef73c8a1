package tv.pps.tpad.player;

/**
 * One chunk of audio or video data with its presentation timestamp.
 */
public class StreamInfo {
	/**
	 * Set only through setSize. The constructors leave it at 0.
	 */
	private int size;
	private byte[] audioOrVideoData;
	private long pts;
	public StreamInfo(){}
	public StreamInfo(byte[] data, long pts)
	{
		this.audioOrVideoData=data;
		this.pts=pts;
	}
	/**
	 * @return the audioOrVideoData
	 */
	public byte[] getAudioOrVideoData() {
		return audioOrVideoData;
	}
	/**
	 * @param audioOrVideoData the audioOrVideoData to set
	 */
	public void setAudioOrVideoData(byte[] audioOrVideoData) {
		this.audioOrVideoData = audioOrVideoData;
	}
	/**
	 * @return the pts
	 */
	public long getPts() {
		return pts;
	}
	/**
	 * @param pts the pts to set
	 */
	public void setPts(long pts) {
		this.pts = pts;
	}
	/**
	 * @return the size
	 */
	public int getSize() {
		return size;
	}
	/**
	 * @param size the size to set
	 */
	public void setSize(int size) {
		this.size = size;
	}
	/**
	 * Releases only the data. The size and pts stay unchanged.
	 */
	public void clear()
	{
		audioOrVideoData=null;
	}
	

}
