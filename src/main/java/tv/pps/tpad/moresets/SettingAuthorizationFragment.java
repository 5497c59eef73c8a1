/*
 * Keeps two checkboxes in step with whether Sina and Tencent weibo tokens are stored. Each resume
 * re-reads both token pairs from OAuthTokenStore. Clicking an unbound box opens that service's
 * OAuth page as a third-level screen and marks it bound straight away. Clicking a bound box opens
 * a confirmation dialog that either clears the stored token or restores the checked state. Both
 * toggles share one dialog field.
 */
package tv.pps.tpad.moresets;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CheckBox;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.R;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.share.OAuthTokenStore;
import tv.pps.tpad.share.SinaOAuthFragment;
import tv.pps.tpad.share.TencentOAuthFragment;
import tv.pps.tpad.util.DialogHelper;

public class SettingAuthorizationFragment extends BaseFragment implements View.OnTouchListener {


	private CheckBox sinaCheckBox;
	private CheckBox tencentCheckBox;
	/**
	 * Local mirror of each binding; set by refreshBindingState and changed by the toggle methods
	 * and their dialog buttons.
	 */
	private boolean sinaBound, tencentBound;
	// Dialog
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_authorization_fragment, null);
		view.setOnTouchListener(this);
		initViews(view);
		setListeners(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData(savedInstanceState);
	}

	public void initViews(View v) {
		sinaCheckBox = (CheckBox) v.findViewById(R.id.setting_authorization_checkbox_sina);
		tencentCheckBox = (CheckBox) v.findViewById(R.id.setting_authorization_checkbox_txweibo);
	}

	public void setListeners(View v) {
		sinaCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleSinaBinding();
			}
		});
		tencentCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleTencentBinding();
			}
		});
	}

	public void loadData(Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshBindingState();
	}
	
	/**
	 * Runs on every resume, so the bound flag set optimistically when opening an OAuth page is
	 * replaced by what the store holds the next time this fragment resumes.
	 */
	public void refreshBindingState() {
		String[] token = OAuthTokenStore.loadSinaToken();
		String accessToken = token[0];
		String uid = token[1];
		// A service counts as bound only when both the access token (index 0) and the uid (index
		// 1) are non-null.
		if (accessToken != null && uid != null) {
			PpsLog.debug("ppsinfo", "新浪微博已经验证通过");
			sinaBound = true;
			sinaCheckBox.setChecked(true);
		} else {
			Log.d("ppsinfo", "新浪微博没有验证通过");
			sinaBound = false;
			sinaCheckBox.setChecked(false);
		}
		token = OAuthTokenStore.loadTencentToken();
		accessToken = token[0];
		uid = token[1];
		if (accessToken != null && uid != null) {
			PpsLog.debug("ppsinfo", "腾讯微博已经验证通过");
			tencentBound = true;
			tencentCheckBox.setChecked(true);
		} else {
			PpsLog.debug("ppsinfo", "腾讯微博没有验证通过");
			tencentBound = false;
			tencentCheckBox.setChecked(false);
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
	
	/**
	 * A CheckBox flips its own checked state before this runs, so each branch sets the state
	 * explicitly to match the binding it decides on.
	 */
	private void toggleSinaBinding() {
		if (!sinaBound) {
			SinaOAuthFragment f = new SinaOAuthFragment();
			((FrameFragmentActivity) getActivity()).openThirdLevel(R.id.detail_fg, f, getString(R.string.share_binding_sina));
			// Marked bound before the OAuth page finishes; refreshBindingState corrects this from
			// the store on a later resume.
			sinaBound = true;
			sinaCheckBox.setChecked(true);
		} else {
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
			dialog = DialogHelper.createTwoButtonDialog(getActivity(), R.string.prompt, R.string.setting_clear_sina, R.string.confirm, R.string.cancel,
					new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							OAuthTokenStore.clearSinaToken();
							// The sync manager instance is created before CookieManager is used,
							// and all WebView cookies are removed along with the token.
							CookieSyncManager.createInstance(getActivity());
							CookieManager.getInstance().removeAllCookie();
							sinaBound = false;
							sinaCheckBox.setChecked(false);
						}
					}, new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							// Cancelling re-checks the box, undoing the uncheck the click already
							// applied.
							sinaBound = true;
							sinaCheckBox.setChecked(true);
						}
					});
			// Not cancelable, so one of the two buttons must be pressed and the checkbox always
			// ends in a defined state.
			dialog.setCancelable(false);
		}
	}

	/**
	 * Same flow as toggleSinaBinding, except that confirming clears only the Tencent token and
	 * leaves WebView cookies untouched.
	 */
	private void toggleTencentBinding() {
		if (!tencentBound) {
			TencentOAuthFragment f = new TencentOAuthFragment();
			((FrameFragmentActivity) getActivity()).openThirdLevel(R.id.detail_fg, f, getString(R.string.share_binding_tencent));
			tencentBound = true;
			tencentCheckBox.setChecked(true);
		} else {
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
			dialog = DialogHelper.createTwoButtonDialog(getActivity(), R.string.prompt, R.string.setting_clear_tencent, R.string.confirm, R.string.cancel,
					new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							OAuthTokenStore.clearTencentToken();
							tencentBound = false;
							tencentCheckBox.setChecked(false);
						}
					}, new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							tencentBound = true;
							tencentCheckBox.setChecked(true);
						}
					});
			dialog.setCancelable(false);
		}

	}

}
