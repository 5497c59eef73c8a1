// Stand-in for the iFlytek speech SDK's RecognizerDialogListener: partial results, the last
// result, and the end of a recognition (error null when it ended normally).
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public interface RecognizerDialogListener {

	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	void onEnd(SpeechError error);
}
