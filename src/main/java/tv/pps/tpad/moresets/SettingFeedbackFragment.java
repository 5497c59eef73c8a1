/*
 * Feedback form with five radio buttons that act as one choice, plus a suggestion field and a
 * contact field. Each radio's click handler checks the clicked radio, unchecks the rest and sets
 * the matching type code. Submit requires both fields to be non-empty and truncates them. It sends
 * the form only when StatReporter has a delivery URL, posting it on a new thread through
 * RequestTask. Focus changes on the two fields show or hide the soft keyboard through the
 * activity's shared input method manager.
 */
package tv.pps.tpad.moresets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.HashMap;

import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.R;
import tv.pps.tpad.common.RequestTask;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.util.AppHelper;

public class SettingFeedbackFragment extends BaseFragment implements View.OnTouchListener {

	private Button submitButton;
	private RadioButton[] feedbackRadios = new RadioButton[5];
	/**
	 * Maps indices 0 to 4 to the radios so the click handler can walk every radio by index.
	 */
	private HashMap<Integer, RadioButton> radioById = new HashMap<Integer, RadioButton>();// 改进RadioButton，目的只有一个RadioButton被选中
	private EditText suggestEdit, contactEdit;
	private String suggestText, contactText;
	/**
	 * Defaults to "1", the code the click handler assigns to the first radio.
	 */
	private String feedbackType = "1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_feedback_fragment, null);
		view.setOnTouchListener(this);
		initViews(view);
		setListeners(view);
		return view;
	}

	public void initViews(View v) {
		submitButton = (Button) v.findViewById(R.id.setting_button_feedback);
		feedbackRadios[0] = (RadioButton) v.findViewById(R.id.setting_radio_feedback1);
		feedbackRadios[1] = (RadioButton) v.findViewById(R.id.setting_radio_feedback2);
		feedbackRadios[2] = (RadioButton) v.findViewById(R.id.setting_radio_feedback3);
		feedbackRadios[3] = (RadioButton) v.findViewById(R.id.setting_radio_feedback4);
		feedbackRadios[4] = (RadioButton) v.findViewById(R.id.setting_radio_feedback5);
		suggestEdit = (EditText) v.findViewById(R.id.setting_editText_suggest);
		contactEdit = (EditText) v.findViewById(R.id.setting_editText_contact);
		for (RadioButton radio : feedbackRadios) {
			radio.setFocusable(true);
		}
	}

	public void setListeners(View v) {
		// 按钮选择设置为唯一
		for (int i = 0; i < feedbackRadios.length; i++) {
			feedbackRadios[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks the clicked radio and unchecks the others; the index picks the code,
					// e.g. clicking the third radio gives j == 2 and type "3", and the fifth gives
					// "255".
					for (int j = 0; j < radioById.size(); j++) {
						if (radioById.get(j).getId() == v.getId()) {
							radioById.get(j).setChecked(true);
							if (j == 0) {
								feedbackType = "1";
							} else if (j == 1) {
								feedbackType = "2";
							} else if (j == 2) {
								feedbackType = "3";
							} else if (j == 3) {
								feedbackType = "4";
							} else if (j == 4) {
								feedbackType = "255";
							}
						} else {
							radioById.get(j).setChecked(false);
						}
					}
				}
			});
			// Filled as listeners are attached, so all five entries exist before any click can run
			// the loop.
			radioById.put(i, feedbackRadios[i]);
		}
		// 提交反馈
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing focus fires the focus listeners, which hide the keyboard before the
				// text is read.
				contactEdit.clearFocus();
				suggestEdit.clearFocus();
				suggestText = suggestEdit.getText().toString();
				contactText = contactEdit.getText().toString();
				if (suggestText != null && !suggestText.equals("") && contactText != null
						&& !contactText.equals("")) {// 判断输入不能为空
					// Caps the suggestion at 250 characters and the contact at 30, e.g. a
					// 300-character suggestion is sent as its first 250.
					if (suggestText.length() > 250) {
						suggestText = suggestText.substring(0, 250);
					}
					if (contactText.length() > 30) {
						contactText = contactText.substring(0, 30);
					}
					// With no delivery URL nothing is sent, no toast appears and the fields keep
					// their text.
					if (StatReporter.getInstance().getFeedbackDeliverKey() != null) {
						submitFeedback("1");
						// The success toast and field reset happen right after the thread starts,
						// without waiting for the request result.
						AppHelper.showCenteredToast(R.string.setting_seed_ok);
						contactEdit.setText("");
						suggestEdit.setText("");
					}
				} else {
					AppHelper.showCenteredToast(R.string.setting_complete_all_message);
				}
			}
		});
		contactEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					FrameFragmentActivity.inputMethodManager.showSoftInput(contactEdit, InputMethodManager.SHOW_IMPLICIT);
				} else {
					FrameFragmentActivity.inputMethodManager.hideSoftInputFromWindow(contactEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		suggestEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					FrameFragmentActivity.inputMethodManager.showSoftInput(suggestEdit, InputMethodManager.SHOW_IMPLICIT);
				} else {
					FrameFragmentActivity.inputMethodManager.hideSoftInputFromWindow(suggestEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
	}

	public void loadData(Bundle savedInstanceState) {
	}

	/**
	 * Clearing focus here runs the focus listeners, which hide the keyboard; the null checks cover
	 * the case where the views were never created.
	 */
	@Override
	public void onStop() {
		if (contactEdit != null) {
			contactEdit.clearFocus();
		}
		if (suggestEdit != null) {
			suggestEdit.clearFocus();
		}
		super.onStop();
	}

	// 提交反馈
	public void submitFeedback(String type) {
		String urlString = StatReporter.getInstance().getFeedbackDeliverKey();
		if (urlString != null) {
			// The request body is built from the fields feedbackType, suggestText and contactText.
			HashMap<String, String> params = StatReporter.getInstance().buildFeedbackParams(feedbackType, suggestText, contactText, contactText);
			// The request runs on a new plain thread so the network call stays off the UI thread.
			new Thread(new RequestTask(urlString, params)).start();
		}
	}

	@Override
	public boolean isDataReady() {
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
