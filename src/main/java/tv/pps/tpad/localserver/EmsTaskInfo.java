/*
 * Holds a download task's speed, progress fraction and file size, read through getters; only
 * classes in this package can construct it.
 */
package tv.pps.tpad.localserver;

public class EmsTaskInfo {

	private int mDownloadSpeed;
	private long mFileSize;
	private float mPecent;

	EmsTaskInfo() {
	}

	public void init() {
	}

	public int getDownloadSpeed() {
		return mDownloadSpeed;
	}

	public float getDownloadProgress() {
		return mPecent;
	}

	public long getDownloadFileSize() {
		return mFileSize;
	}
}
