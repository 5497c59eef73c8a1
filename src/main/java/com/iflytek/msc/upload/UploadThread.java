/*
 * Sends one text to an UploadStream session on a background thread and passes the data blocks the
 * stream returns to a SpeechCallback. execute stores the text, parameters and callback and starts
 * the thread, or reports error 13 at once when the text is empty. run opens the session in gb2312,
 * writes the text, then polls for blocks, groups them by text position and hands each group to
 * onData with a progress percent. If no activity occurs within the timeout, the run aborts with
 * error code 2. The finally block reads traffic counters, ends the session with a reason string
 * and calls onEnd with the error or null, unless cancel has cleared the listener.
 */
package com.iflytek.msc.upload;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.msc.Base64Util;
import com.iflytek.msc.util.DataTracker;
import com.iflytek.msc.util.LogUtil;
import com.iflytek.msc.util.MscInitializer;
import com.iflytek.msc.util.ParamUtil;
import com.iflytek.speech.SpeechCallback;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public class UploadThread extends Thread {
	/**
	 * Static counters shared by all instances; each finished run overwrites both, so they hold the
	 * values from the last run to end.
	 */
	public static int upFlow = 0;
	public static int downFlow = 0;
	protected Context context = null;
	private String text = "";
	private String params = "";
	/**
	 * Volatile because cancel runs on another thread while the run loops read this flag without
	 * locking.
	 */
	private volatile boolean cancelled = false;
	private UploadStream stream = null;
	private SpeechCallback listener = null;
	/**
	 * Blocks received since the last onData call; a new list replaces it after each delivery, so a
	 * callback may keep the list it was given.
	 */
	private ArrayList<byte[]> dataBlocks = null;
	/**
	 * lastOffset is the text position of the newest block, and lastReported is the position at the
	 * previous delivery, passed to onData as the start of the range.
	 */
	private int lastOffset = 0;
	private int lastReported = 0;
	private long lastActivityTime = 0;
	private SpeechError error = null;
	/**
	 * Milliseconds; run replaces it with the "timeout=" value from params when present.
	 */
	private int timeout = 20000;

	public UploadThread(Context context) {
		this.context = context;
		stream = new UploadStream();
		dataBlocks = new ArrayList<byte[]>();
	}

	/**
	 * Uses elapsedRealtime, so wall-clock changes do not matter; with last activity at 1000 and
	 * timeout 20000, it throws once the clock passes 21000.
	 */
	public static void checkTimeout(long lastActivityTime, int timeout) throws SpeechError {
		if (SystemClock.elapsedRealtime() - lastActivityTime > timeout) {
			throw new SpeechError(2, 30000);
		}
	}

	/**
	 * Clearing the listener makes the finally block end the stream with "user abort" and skip
	 * onEnd; run copies listener into a local before each use, so this cannot null it between the
	 * check and the call.
	 */
	public synchronized void cancel() {
		listener = null;
		cancelled = true;
	}

	/**
	 * A Thread can be started only once, so each instance serves one request; for null or empty
	 * text, onEnd runs on the caller's thread and no thread starts.
	 */
	public void execute(String text, String params, SpeechCallback listener) {
		this.text = text;
		this.params = params;
		this.listener = listener;
		if (text != null && !TextUtils.isEmpty(text))
			start();
		else
			this.listener.onEnd(new SpeechError(13, 30000));
	}

	@Override
	public void run() {
		try {
			// Initialization runs only when Base64Util.check rejects the parameters.
			if (!Base64Util.check(params)) {
				MscInitializer.init(context);
			}

			UploadStream.setup(context, SpeechConfig.get());

			// 获取超时时间
			timeout = ParamUtil.getInt(params, "timeout=", timeout);

			// 等待命令返回
			lastActivityTime = SystemClock.elapsedRealtime();
			// Retries begin every 50 ms until it succeeds, the thread is cancelled, or the timeout
			// since lastActivityTime is exceeded.
			while (!cancelled && !stream.begin(context, params, "gb2312")) {
				sleep(50);
				checkTimeout(lastActivityTime, timeout);
			}
			if (!cancelled) {
				stream.putText(text.getBytes("gb2312"));
			}

			// Polls every 30 ms; lastActivityTime is refreshed only when a block arrives while a
			// listener is set, so the timeout counts from the last delivered block.
			while (!cancelled && !stream.isFinished()) {
				byte[] buffer = stream.read();
				SpeechCallback callback = listener;
				if (buffer != null && callback != null) {
					// Position 10 gives offset 10 / 2 - 1 = 4.
					int offset = stream.getPosition() / 2 - 1;
					// Blocks are flushed only when the offset moves away from a nonzero one.
					// Example: text length 50, lastOffset 10, new offset 20 gives percent 10 * 100
					// / 50 = 20, then onData(blocks, 20, lastReported, 10), and lastReported
					// becomes 10; integer division truncates.
					if (lastOffset != 0 && offset != lastOffset && dataBlocks.size() > 0) {
						int percent = lastOffset * 100 / text.length();
						callback.onData(dataBlocks, percent, lastReported, lastOffset);
						dataBlocks = new ArrayList<byte[]>();
						lastReported = lastOffset;
					}

					lastActivityTime = SystemClock.elapsedRealtime();
					lastOffset = offset;
					dataBlocks.add(buffer);
					DataTracker.onDataBlock();
				}
				checkTimeout(lastActivityTime, timeout);
				sleep(30);
			}
			// The final delivery always reports 100 and ends at text.length(), even if no blocks
			// remain in the list.
			SpeechCallback lastCallback = listener;
			if (!cancelled && lastCallback != null) {
				lastCallback.onData(dataBlocks, 100, lastReported, text.length());
			}
		} catch (SpeechError err) {
			error = err;
		} catch (Exception e) {
			LogUtil.log("Exception = " + e.toString());
			error = new SpeechError(e);
		} finally {
			// Read on every outcome, including errors and cancellation.
			upFlow = stream.getIntValue("upflow\0");
			downFlow = stream.getIntValue("downflow\0");

			// cancel, error, success
			if (listener == null) {
				// Reason depends on outcome: a cleared listener gives "user abort", an error gives
				// "error" plus its code (for example "error2"), and otherwise "success".
				stream.end("user abort");
			} else if (error != null) {
				stream.end("error" + error.getErrorCode());
			} else {
				stream.end("success");
			}

			// onEnd receives null on success.
			SpeechCallback endCallback = listener;
			if (endCallback != null)
				endCallback.onEnd(error);
		}
	}
}
