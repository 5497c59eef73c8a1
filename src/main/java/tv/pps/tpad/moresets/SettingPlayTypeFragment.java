/*
 * Lets the user choose between two play modes, highline and baseline, stored as one boolean
 * preference under SettingsPrefs.mobileCanPlayHighlineKey. onCreateView wires up the two row
 * layouts, the radio group and its two buttons. onActivityCreated reads the stored flag and checks
 * the matching button. The group's listener writes the flag on every checked change. A click on a
 * row shows a toast and reports a statistics event only when the mode actually changes. Each
 * report goes to a URL from StatReporter and is sent by a RequestTask on a new thread.
 */
package tv.pps.tpad.moresets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.HashMap;

import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.R;
import tv.pps.tpad.common.RequestTask;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.core.StatReporter;

public class SettingPlayTypeFragment extends BaseFragment implements
		View.OnTouchListener {

	private LinearLayout baselineLayout;
	private LinearLayout highlineLayout;
	private RadioButton baselineButton;
	private RadioButton highlineButton;
	private RadioGroup typeGroup;

	/**
	 * Id of the button the buttons' own click handlers last treated as selected; a direct button
	 * click shows a toast only when it differs.
	 */
	private int selectedId;

	/**
	 * True means highline. Its initial value is replaced by the stored preference in
	 * onActivityCreated.
	 */
	private boolean highlineMode = true;

	private SettingsPrefs prefs;

	private RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// If the group is cleared, checkedId is -1 and matches neither id, so the previous
			// mode is written back unchanged.
			if (checkedId == highlineButton.getId()) {
				highlineMode = true;
			} else if (checkedId == baselineButton.getId()) {
				highlineMode = false;
			}
			// prefs is assigned in onActivityCreated before typeGroup.check runs there, so it is
			// set when that call triggers this listener.
			prefs.setFlag(SettingsPrefs.mobileCanPlayHighlineKey, highlineMode);
		}

	};

	@Override
	public boolean isDataReady() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_play_type_fragment, null);
		view.setOnTouchListener(this);
		// Made clickable, and together with onTouch returning true, the root view consumes every
		// touch that reaches it.
		view.setClickable(true);

		baselineLayout = (LinearLayout) view
				.findViewById(R.id.setting_linearlayout_bp_type);
		highlineLayout = (LinearLayout) view
				.findViewById(R.id.setting_linearlayout_hp_type);
		typeGroup = (RadioGroup) view
				.findViewById(R.id.moreinfo_setting_highline_or_baseline_rg);
		baselineButton = (RadioButton) view
				.findViewById(R.id.setting_checkBox_bp);
		highlineButton = (RadioButton) view
				.findViewById(R.id.setting_checkBox_hp);

		baselineLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The mode is tested before the button is checked. Leaving highline therefore
				// toasts and reports "setting_h2b", while clicking this row when already in
				// baseline only re-checks the button.
				if (highlineMode == true) {
					Toast.makeText(getActivity(), R.string.setting_baseline_toast,
							Toast.LENGTH_SHORT).show();
					reportEvent("setting_h2b");
				}
				// Checking the button fires checkListener, which sets highlineMode to false and
				// stores it.
				baselineButton.setChecked(true);
			}
		});
		highlineLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirror of the baseline row: leaving baseline toasts and reports "setting_b2h",
				// and checking the button then stores true.
				if (highlineMode == false) {
					Toast.makeText(getActivity(), R.string.setting_highline_toast,
							Toast.LENGTH_SHORT).show();
					reportEvent("setting_b2h");
				}
				highlineButton.setChecked(true);
			}
		});
		typeGroup.setOnCheckedChangeListener(checkListener);
		typeGroup.setFocusable(true);
		highlineButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Direct button clicks only compare and update selectedId; they show a toast but
				// send no report.
				if (selectedId != highlineButton.getId()) {
					Toast.makeText(getActivity(),
							R.string.setting_highline_toast, Toast.LENGTH_SHORT)
							.show();
					selectedId = highlineButton.getId();
				}
			}
		});
		baselineButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedId != baselineButton.getId()) {
					Toast.makeText(getActivity(),
							R.string.setting_baseline_toast, Toast.LENGTH_SHORT)
							.show();
					selectedId = baselineButton.getId();
				}
			}
		});
		highlineButton.setFocusable(true);
		baselineButton.setFocusable(true);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		prefs = SettingsPrefs.getInstance();
		highlineMode = prefs
				.isOn(SettingsPrefs.mobileCanPlayHighlineKey);
		// This first assignment is overwritten by whichever branch below runs.
		selectedId = highlineButton.getId();
		if (highlineMode) {
			selectedId = highlineButton.getId();
			typeGroup.check(selectedId);
		} else {
			selectedId = baselineButton.getId();
			typeGroup.check(selectedId);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	/* 上报事件 */
	public void reportEvent(String value) {
		// Nothing is sent when either the report URL or the built parameters are null.
		String url = StatReporter.getInstance().getHpBpUrl();
		HashMap<String, String> params = buildParams(value);
		if (url != null && params != null) {
			RequestTask t = new RequestTask(url, params);
			// The request runs on a plain background thread and its result is not read back.
			new Thread(t).start();
		}
	}

	private HashMap<String, String> buildParams(String value) {
		// The parameters come entirely from StatReporter for the given event value.
		HashMap<String, String> params = StatReporter.getInstance()
				.buildTransParams(value);
		return params;
	}
}
