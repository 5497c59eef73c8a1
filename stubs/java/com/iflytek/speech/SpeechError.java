// Stand-in for the iFlytek speech SDK's SpeechError: why a recognition ended without a result.
package com.iflytek.speech;

public class SpeechError extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;
	private final int errorType;

	public SpeechError(int errorCode, int errorType) {
		super("speech error " + errorCode);
		this.errorCode = errorCode;
		this.errorType = errorType;
	}

	public SpeechError(Exception cause) {
		super(cause);
		this.errorCode = -1;
		this.errorType = 0;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getErrorType() {
		return errorType;
	}
}
