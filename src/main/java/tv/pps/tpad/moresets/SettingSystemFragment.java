/*
 * Shows four checkboxes, each tied to a boolean preference in SettingsPrefs under
 * "NETWORK_DIALOG_SHOW", "NETWORK_CHANGE", "PUSH_SERVER_SHOW" and "SKIP_CHANGE". onCreateView
 * binds the boxes and gives each one a click listener that writes the box's new state to its key.
 * onResume calls syncCheckBoxes, which reads all four keys back and sets the boxes, so the screen
 * shows the stored values each time it resumes. The four boolean fields only hold the values read
 * in syncCheckBoxes.
 */
package tv.pps.tpad.moresets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.R;
import tv.pps.tpad.common.SettingsPrefs;

public class SettingSystemFragment extends BaseFragment implements
		View.OnTouchListener {

	private CheckBox threeGRemindBox;
	private CheckBox wifiRemindBox;
	private CheckBox moviePushBox;
	private CheckBox skipBox;
	/**
	 * These four flags are written in syncCheckBoxes and not read anywhere else in this class.
	 */
	private boolean networkDialogOn = false;
	private boolean networkChangeOn = false;
	private boolean pushServerOn = false;
	private boolean skipChangeOn = false;

	/**
	 * Fetched when the fragment is constructed, before onCreate runs.
	 */
	private SettingsPrefs prefs = SettingsPrefs.getInstance();
	@Override
	public boolean isDataReady() {
		return true;
	}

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_system_fragment, null);
		view.setOnTouchListener(this);
		bindViews(view);
		setListeners(view);
		return view;
	}

	public void bindViews(View container) {
		threeGRemindBox = (CheckBox) container
				.findViewById(R.id.setting_checkbox_3g_remind);
		wifiRemindBox = (CheckBox) container
				.findViewById(R.id.setting_checkbox_wifi_remind);
		moviePushBox = (CheckBox) container
				.findViewById(R.id.setting_checkbox_movie_push);
		skipBox = (CheckBox) container.findViewById(R.id.setting_checkbox_skip);
		threeGRemindBox.setFocusable(true);
		wifiRemindBox.setFocusable(true);
		moviePushBox.setFocusable(true);
		skipBox.setFocusable(true);
	}

	public void setListeners(View container) {

		moviePushBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A CheckBox toggles itself before its click listener runs, so isChecked already
				// gives the new state, and setChecked keeps that same state.
				if (moviePushBox.isChecked()) {
					prefs.setBoolean(
							"PUSH_SERVER_SHOW",
							true);
					moviePushBox.setChecked(true);
				} else {
					prefs.setBoolean(
							"PUSH_SERVER_SHOW",
							false);
					moviePushBox.setChecked(false);
				}
			}
		});
		threeGRemindBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (threeGRemindBox.isChecked()) {
					prefs.setBoolean(
							"NETWORK_DIALOG_SHOW",
							true);
					threeGRemindBox.setChecked(true);
				} else {
					prefs.setBoolean(
							"NETWORK_DIALOG_SHOW",
							false);
					threeGRemindBox.setChecked(false);
				}
			}
		});
		wifiRemindBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (wifiRemindBox.isChecked()) {
					// Here the box is set before the preference is written, the reverse of the two
					// listeners above; both orders leave the box and the stored value equal.
					wifiRemindBox.setChecked(true);
					prefs.setBoolean(
							"NETWORK_CHANGE", true);
				} else {
					wifiRemindBox.setChecked(false);
					prefs.setBoolean(
							"NETWORK_CHANGE", false);
				}
			}
		});

		skipBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (skipBox.isChecked()) {
					skipBox.setChecked(true);
					prefs.setBoolean(
							"SKIP_CHANGE", true);
				} else {
					skipBox.setChecked(false);
					prefs.setBoolean(
							"SKIP_CHANGE", false);
				}
			}
		});
	}

	/**
	 * Empty; the stored values are applied in onResume instead.
	 */
	public void loadData(Bundle bundle) {

	}

	@Override
	public void onResume() {

		super.onResume();
		// Runs after super.onResume on every resume and overwrites the boxes with the stored
		// values; the boxes exist because onCreateView has already run.
		syncCheckBoxes();
	}

	public void syncCheckBoxes(){
		// Each stored value is copied to its field and then mirrored onto its box, so true checks
		// the box and false clears it.
		networkDialogOn = prefs.getBoolean(
				"NETWORK_DIALOG_SHOW");
		if (networkDialogOn) {
			threeGRemindBox.setChecked(true);
		} else {
			threeGRemindBox.setChecked(false);
		}
		networkChangeOn = prefs.getBoolean(
				"NETWORK_CHANGE");
		if (networkChangeOn) {
			wifiRemindBox.setChecked(true);
		} else {
			wifiRemindBox.setChecked(false);
		}
		pushServerOn = prefs.getBoolean(
				"PUSH_SERVER_SHOW");
		if (pushServerOn) {
			moviePushBox.setChecked(true);
		} else {
			moviePushBox.setChecked(false);
		}
		skipChangeOn = prefs.getBoolean(
				"SKIP_CHANGE");
		if (skipChangeOn) {
			skipBox.setChecked(true);
		} else {
			skipBox.setChecked(false);
		}
	
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
	
}
