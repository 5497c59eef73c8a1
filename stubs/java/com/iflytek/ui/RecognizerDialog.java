// Stand-in for the iFlytek speech SDK's RecognizerDialog: a dialog in which the words to recognise
// are typed instead of spoken. "OK" hands them to the listener as the recogniser would: the words
// as a partial result, then an empty last result and the end; "Cancel" ends with no result.
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {

	private RecognizerDialogListener listener;
	private final EditText input;
	private boolean delivered;

	public RecognizerDialog(Context context, String params) {
		super(context);
		setTitle("Speak (type the words)");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		input = new EditText(context);
		input.setSingleLine(true);
		layout.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		Button cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		buttons.addView(ok);
		buttons.addView(cancel);
		layout.addView(buttons);
		setContentView(layout);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deliver(input.getText().toString().trim());
				dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				deliver(null);
			}
		});
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/** The engine and its parameters only matter to a real recogniser; typed words need none. */
	public void setEngine(String engine, String params, String grammar) {
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	@Override
	public void show() {
		input.setText("");
		delivered = false;
		super.show();
	}

	private void deliver(String words) {
		if (delivered || listener == null) {
			return;
		}
		delivered = true;
		if (words != null && words.length() > 0) {
			ArrayList<RecognizerResult> partial = new ArrayList<RecognizerResult>();
			partial.add(new RecognizerResult(words, 100));
			listener.onResults(partial, false);
			listener.onResults(new ArrayList<RecognizerResult>(), true);
		}
		listener.onEnd(null);
	}
}
