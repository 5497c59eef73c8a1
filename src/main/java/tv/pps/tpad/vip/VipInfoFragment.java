/*
 * Shows the signed-in member's profile, lists up to four paid membership packages and handles
 * logout. onCreate copies account fields from the UserSession singleton and decides from the
 * remaining-days value whether buying is allowed. onCreateView binds the views and starts
 * PackageInfoTask, which fetches package JSON off the main thread and then either fills the price
 * rows or posts to retryHandler, which re-runs the fetch before giving up and showing the error
 * panel. Price buttons pass the loaded list and their row index to VipOrderCreator. Logout goes
 * through LogoutProtocol, whose callbacks clear the session, replace this screen with the login
 * fragment and may reopen a details page.
 */
package tv.pps.tpad.vip;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.pps.modules.PpsLog;
import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.alipay.VipOrderCreator;
import tv.pps.tpad.alipay.sign.SignUtils;
import tv.pps.tpad.channel.DetailsFragment;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.db.DataStore;
import tv.pps.tpad.db.UserDataDao;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.model.DetailsItem;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.util.DialogHelper;
import tv.pps.tpad.util.HttpUtil;
import tv.pps.tpad.util.StringUtils;
import tv.pps.tpad.vip.account.BaseProtocol;
import tv.pps.tpad.vip.account.LogoutProtocol;
import tv.pps.tpad.vip.util.IntTriple;

/**
 * Implements the protocol callback so LogoutProtocol reports progress and result back to
 * onComplete, onFailure and onSuccess.
 */
public class VipInfoFragment extends BaseFragment implements
		BaseProtocol.ProtocolCallback<Boolean> {

	/**
	 * These account fields are snapshots taken in onCreate; level is filled from getAccountName
	 * and state from getRegion, and showUserInfo displays them from these fields.
	 */
	private String accountName = null;
	private String userName = null;
	private String faceUrl = null;
	private String level = null;
	private String state = null;
	private String vipGift = null;

	private LinearLayout logoutLayout;

	private TextView titleView;

	private TextView usernameView, levelView, statusView;
	private ImageView avatarView;
	/**
	 * Resolved once in onCreate and used by the title's focus listener to switch its text color.
	 */
	private int blueColor, whiteColor;
	private Button callServiceButton, hjPrice1Button, hjPrice2Button,
			hjPrice3Button, hjPrice4Button, loadingButton;
	private TextView price1View, originPrice1View, price2View,
			originPrice2View, price3View, originPrice3View, price4View,
			originPrice4View;

	private Dialog dialog;
	private UserSession accountInfo = UserSession.getInstance();
	private LinearLayout priceLayout, loadingLayout, loadLayout;
	private RelativeLayout errorLayout;

	/**
	 * Stays null until a fetch succeeds. Each entry holds the month count in first, the price in
	 * second and the original price in third, all as integers in hundredths, since showVipPackages
	 * divides them by 100.
	 */
	private List<IntTriple> vipPackages;
	private LogoutProtocol logoutHelper;
	private ProgressDialog progressDialog;
	private ImageLogic imageLogic;
	/**
	 * Set from the "iscleanstack" argument each time isDataReady is called.
	 */
	private boolean cleanStack;

	/**
	 * Stays true unless onCreate finds a positive remaining-days value; the four price buttons
	 * check it before creating an order.
	 */
	private boolean canPurchase = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		blueColor = getResources().getColor(R.color.blue_focus);
		whiteColor = getResources().getColor(R.color.white);
		accountName = accountInfo.getEmail();
		userName = accountInfo.getUserId();
		faceUrl = accountInfo.getFaceUrl();
		level = accountInfo.getAccountName();
		state = accountInfo.getRegion();
		vipGift = accountInfo.getRemark();
		String remain = accountInfo.getVipExpire();
		// The value must be a decimal integer string, because Integer.valueOf throws otherwise.
		// For "30", buying is disabled; for "0" or an empty value, it stays allowed.
		if (remain != null && !remain.equals("") && Integer.valueOf(remain) > 0)
			canPurchase = false;

		PpsLog.debug("ppsinfo", "accountName:" + accountName);
		PpsLog.debug("ppsinfo", "userName:" + userName);
		PpsLog.debug("ppsinfo", "accountFaceUrl:" + faceUrl);
		PpsLog.debug("ppsinfo", "accountLevel:" + level);
		PpsLog.debug("ppsinfo", "accountState:" + state);
		PpsLog.debug("ppsinfo", "accountVipGift:" + vipGift);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		PpsLog.debug("ppsinfo", "打开会员个人中心页面");
		View view = inflater.inflate(R.layout.vip_info_fragment, container,
				false);
		// initViews must run before bindListeners, because the listeners are attached to the view
		// fields that initViews assigns.
		initViews(view);
		bindListeners(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because ImageLogic.create needs getActivity().
		showUserInfo(savedInstanceState);
	}

	@Override
	public boolean isDataReady() {
		// getArguments() must be non-null; a missing key yields false.
		cleanStack = getArguments().getBoolean("iscleanstack");
		return cleanStack;
	}

	public void initViews(View v) {
		titleView = (TextView) v.findViewById(R.id.title);
		logoutLayout = (LinearLayout) v.findViewById(R.id.vip_login_out);
		usernameView = (TextView) v.findViewById(R.id.textView_username);
		levelView = (TextView) v.findViewById(R.id.textView_level);
		statusView = (TextView) v.findViewById(R.id.textView_status);
		avatarView = (ImageView) v.findViewById(R.id.imageView_avatar);

		callServiceButton = (Button) v.findViewById(R.id.vip_call_service);

		priceLayout = (LinearLayout) v.findViewById(R.id.ll_vip_price);
		price1View = (TextView) v.findViewById(R.id.vip_price_1);
		originPrice1View = (TextView) v.findViewById(R.id.vip_origin_price_1);
		hjPrice1Button = (Button) v.findViewById(R.id.vip_hj_price_1);

		price2View = (TextView) v.findViewById(R.id.vip_price_2);
		originPrice2View = (TextView) v.findViewById(R.id.vip_origin_price_2);
		hjPrice2Button = (Button) v.findViewById(R.id.vip_hj_price_2);

		price3View = (TextView) v.findViewById(R.id.vip_price_3);
		originPrice3View = (TextView) v.findViewById(R.id.vip_origin_price_3);
		hjPrice3Button = (Button) v.findViewById(R.id.vip_hj_price_3);

		price4View = (TextView) v.findViewById(R.id.vip_price_4);
		originPrice4View = (TextView) v.findViewById(R.id.vip_origin_price_4);
		hjPrice4Button = (Button) v.findViewById(R.id.vip_hj_price_4);

		loadingLayout = (LinearLayout) v.findViewById(R.id.ll_vip_loading);
		loadLayout = (LinearLayout) v.findViewById(R.id.ll_vip_load);
		errorLayout = (RelativeLayout) v.findViewById(R.id.rl_vip_error);
		loadingButton = (Button) v.findViewById(R.id.vip_loading_btn);

		// The fetch starts as soon as the views are bound, so every newly created view triggers a
		// new load.
		new PackageInfoTask().execute();
	}

	private class PackageInfoTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return fetchPackages(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onPackagesLoaded(result);
		}

		/**
		 * Runs on the background thread. It returns true only when the response is non-empty,
		 * parses, has code "A00000" and its selectMonths array reads fully. A null or empty body,
		 * any other code, or a JSONException, including one from a missing "data" object, which is
		 * read before the code is checked, returns false.
		 */
		protected Boolean fetchPackages(Void... params) {
			String packageUrl = "http://serv.vip.iqiyi.com/vip/packageInfo.action?";

			String[] extraParams = { "pid=a0226bd958843452", "version=2.0.0" };

			packageUrl = SignUtils.buildUnsignedUrl(extraParams, packageUrl);
			String result = HttpUtil.get(packageUrl, null);

			PpsLog.info("vip_pay", "爱奇艺result--->" + result);

			if (result != null && !result.equals("")) {

				try {
					JSONObject json = new JSONObject(result);
					JSONObject data = json.getJSONObject("data");
					PpsLog.info("vip",
							"========>爱奇艺message:" + json.getString("msg"));

					String code = json.getString("code");

					if (code != null && "A00000".equals(code)) {
						JSONArray selectMonths = data
								.getJSONArray("selectMonths");

						// A fresh list replaces the previous one on every successful fetch. It is
						// written here on the worker thread and read on the main thread after
						// onPostExecute.
						vipPackages = new ArrayList<IntTriple>();
						for (int i = 0; i < selectMonths.length(); i++) {
							IntTriple item = new IntTriple();
							item.setFirst(selectMonths.getJSONObject(i).getInt(
									"amount"));
							item.setThird(selectMonths.getJSONObject(i).getInt(
									"originPrice"));
							item.setSecond(selectMonths.getJSONObject(i).getInt(
									"price"));
							vipPackages.add(item);
						}
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return false;
		}

		/**
		 * Runs on the main thread. A false result sends message 1 to retryHandler instead of
		 * showing an error directly.
		 */
		protected void onPackagesLoaded(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				showVipPackages();
			} else {
				retryHandler.sendEmptyMessage(1);
			}
		}
	}

	public void bindListeners(View v) {
		logoutLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The protocol is created lazily and kept in a field so the progress dialog's
				// cancel listener can cancel the same instance.
				if (logoutHelper == null)
					logoutHelper = new LogoutProtocol(getActivity());
				logoutHelper.logout(VipInfoFragment.this);
			}
		});
		titleView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean isFocus) {
				if (isFocus) {
					titleView.setTextColor(blueColor);
				} else {
					titleView.setTextColor(whiteColor);
				}
			}
		});
		callServiceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog is stored in a field so the inner button listener can reach it and
				// cancel it.
				dialog = DialogHelper.createOneButtonDialog(getActivity(),
						R.string.order_call_service, R.string.order_help,
						R.string.i_know, new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								dialog.cancel();
							}
						});
			}
		});
		hjPrice1Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the account still has remaining days, the button only shows a toast and no
				// order is created.
				if (!canPurchase) {
					Toast.makeText(getActivity(),
							getString(R.string.pps_vip_remain_day),
							Toast.LENGTH_LONG).show();
					return;
				}
				// The index matches the row the button sits in; 0 is the first price row filled by
				// showVipPackages.
				new VipOrderCreator(getActivity(), vipPackages, 0);
			}
		});
		hjPrice2Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!canPurchase) {
					Toast.makeText(getActivity(),
							getString(R.string.pps_vip_remain_day),
							Toast.LENGTH_LONG).show();
					return;
				}
				new VipOrderCreator(getActivity(), vipPackages, 1);
			}
		});
		hjPrice3Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!canPurchase) {
					Toast.makeText(getActivity(),
							getString(R.string.pps_vip_remain_day),
							Toast.LENGTH_LONG).show();
					return;
				}
				new VipOrderCreator(getActivity(), vipPackages, 2);
			}
		});
		hjPrice4Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!canPurchase) {
					Toast.makeText(getActivity(),
							getString(R.string.pps_vip_remain_day),
							Toast.LENGTH_LONG).show();
					return;
				}
				new VipOrderCreator(getActivity(), vipPackages, 3);
			}
		});
		loadingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts a new fetch without touching retryCount.
				new PackageInfoTask().execute();
			}
		});

		// Focus starts on the logout row when the screen opens.
		logoutLayout.setFocusable(true);
		logoutLayout.requestFocus();

	}

	/**
	 * Called from onActivityCreated. Empty or null fields leave their views as the layout defines
	 * them.
	 */
	public void showUserInfo(Bundle savedInstanceState) {
		PpsLog.debug("ppsinfo", "会员信息页面启动。。。");
		imageLogic = ImageLogic.create(getActivity());
		titleView.setText(R.string.vip);

		if (accountName != null && !accountName.equals("")) {
			// The field itself is overwritten with the display form, so clearAccountCache later
			// reports this converted name and not the raw email.
			accountName = StringUtils.toDisplayName(StringUtils.normalize(accountName));
			usernameView.setText(accountName);
		}
		if (level != null && !level.equals("")) {
			levelView.setText(level);
		}
		if (state != null && !state.equals("")) {
			// Only "0", "1" and "3" map to labels; any other code leaves statusView unchanged.
			if (state.equals("0")) {
				statusView.setText(R.string.vip_level_normal);
			} else if (state.equals("1")) {
				statusView.setText(R.string.vip_level_silver);
			} else if (state.equals("3")) {
				statusView.setText(R.string.vip_level_gold);
			}
		}
		// A gift flag of "1" shows a centered toast once each time the profile is shown.
		if (vipGift != null && !vipGift.equals("") && vipGift.equals("1")) {
			AppHelper.showCenteredToast(R.string.vip_gift_msg);
		}
		if (avatarView != null) {
			// faceUrl is passed as-is, with R.drawable.ic_null as the placeholder image.
			imageLogic.display(avatarView, faceUrl, R.drawable.ic_null);
		}

	}

	/**
	 * Only reports the login statistic with the current accountName; nothing is cleared here.
	 */
	public void clearAccountCache() {
		StatReporter.getInstance().reportLogin(accountName);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// no op
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// imageLogic is null until showUserInfo runs, so image loading is paused and resumed with
		// the fragment only after that point.
		if (imageLogic != null)
			imageLogic.resume();
		super.onResume();
	}

	@Override
	public void onPause() {
		if (imageLogic != null)
			imageLogic.pause();
		super.onPause();
	}

	/**
	 * 打开detail页面
	 */
	private void openDetailsPage(FrameFragmentActivity activity, int count) {
		// The details page reopens only when exactly one third-level page was open before logout.
		// The item comes from the app-wide extras under "rightDetailsKey", and six of its fields
		// are copied into the new fragment's arguments.
		if (count == 1) {
			DetailsItem rightDetailsItem = (DetailsItem) PPStvApp.getInstance()
					.getExtras().get("rightDetailsKey");
			if (rightDetailsItem != null) {
				Bundle data = new Bundle();
				data.putString("detailsname", rightDetailsItem.getDetailsName());
				data.putString("detailsid", rightDetailsItem.getDetailsId());
				data.putString("classid", rightDetailsItem.getClassId());
				data.putString("classname", rightDetailsItem.getClassName());
				data.putString("subclassid", rightDetailsItem.getSubClassId());
				data.putString("subclassname", rightDetailsItem.getSubClassName());

				PpsLog.debug("ppsinfo",
						"detailsname:" + rightDetailsItem.getDetailsName());
				PpsLog.debug("ppsinfo",
						"detailsid:" + rightDetailsItem.getDetailsId());
				PpsLog.debug("ppsinfo",
						"classid:" + rightDetailsItem.getClassId());
				PpsLog.debug("ppsinfo",
						"classname" + rightDetailsItem.getClassName());
				PpsLog.debug("ppsinfo",
						"subclassid" + rightDetailsItem.getSubClassId());
				PpsLog.debug("ppsinfo",
						"subclassname" + rightDetailsItem.getSubClassName());

				DetailsFragment subFragment = new DetailsFragment();
				subFragment.setArguments(data);
				activity.openThirdLevel(R.id.detail_fg, subFragment,
						rightDetailsItem.getDetailsName());
			}
		}

	}

	/**
	 * 数据库中数据更新
	 */
	private void updateUserDatabase() {
		// userName is the id captured in onCreate, so this still works after the session is
		// cleared.
		DataStore manager = new UserDataDao();
		String deviceid = StringUtils.getDeviceId();
		manager.updateVipUser(userName, null, null, true, false, deviceid);

	}

	@Override
	public void onComplete() {
		// Shows a progress dialog while logout runs; cancelling the dialog cancels the pending
		// logout request.
		progressDialog = DialogHelper.createProgressDialog(getActivity(),
				R.string.vip_logouting);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (logoutHelper != null) {
					logoutHelper.cancel();
				}
			}
		});
	}

	@Override
	public void onFailure(String code, String reason) {
		if (progressDialog != null)
			progressDialog.dismiss();
		// A reported failure dismisses the dialog and then runs the full local logout path anyway,
		// so the session is cleared either way.
		onSuccess(true, "");
	}

	@Override
	public void onSuccess(Boolean result, String message) {
		// Order: report the statistic, toast, update the stored user if one exists, clear the
		// session, navigate to login, optionally reopen details, then dismiss the dialog.
		clearAccountCache();
		AppHelper.showCenteredToast(R.string.vip_logout_success);

		UserDataDao manager = new UserDataDao();
		boolean isExist = manager.hasVipUser(userName);

		PpsLog.debug("ppsinfo", "注销会员成功，账号userName：" + userName
				+ ",该账号是否已保存数据库isExist：" + isExist);
		if (isExist) {
			PpsLog.debug("ppsinfo", "更新用户数据库");
			updateUserDatabase();
		}
		UserSession.getInstance().clear();

		Bundle data = new Bundle();

		FrameFragmentActivity activity = (FrameFragmentActivity) getActivity();

		// This screen is popped before the login fragment is opened in the second-level slot.
		activity.getSupportFragmentManager().popBackStack();
		VipLoginFragment vipLoginFragment = new VipLoginFragment();
		// The third-level count is read before the login fragment opens and is then handed to
		// openDetailsPage.
		int count = activity.getThirdLevelCount();
		vipLoginFragment.setArguments(data);
		data.putBoolean("iscleanstack", true);
		data.putBoolean("isfocus", true);
		data.putBoolean("isformregister", false);
		activity.openSecondLevel(R.id.content_fg, vipLoginFragment, "会员");
		openDetailsPage(activity, count);

		// The dialog is dismissed only after navigation has been issued; on the failure path it
		// may already be dismissed.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	private void showVipPackages() {
		hideStatusViews();
		// Only indices 0 to 3 have rows. Extra packages are ignored, and with fewer packages the
		// remaining rows keep their layout text. For example, first 12 and second 1990 gives
		// "12个月￥19.9", and a third of 2000 shows "20.0".
		for (int i = 0; i < vipPackages.size(); i++) {
			double price = vipPackages.get(i).getSecond() / 100.0;
			double originPrice = vipPackages.get(i).getThird() / 100.0;
			if (i == 0) {
				price1View.setText(vipPackages.get(i).getFirst() + "个月￥"
						+ price);
				originPrice1View.setText(originPrice + "");
			} else if (i == 1) {
				price2View.setText(vipPackages.get(i).getFirst() + "个月￥"
						+ price);
				originPrice2View.setText(originPrice + "");
			} else if (i == 2) {
				price3View.setText(vipPackages.get(i).getFirst() + "个月￥"
						+ price);
				originPrice3View.setText(originPrice + "");
			} else if (i == 3) {
				price4View.setText(vipPackages.get(i).getFirst() + "个月￥"
						+ price);
				originPrice4View.setText(originPrice + "");
			}
		}

		// The price block becomes visible only after the rows are filled.
		priceLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Loading state: the outer panel and spinner area are shown and the error panel is hidden.
	 */
	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}

	/**
	 * Error state: the outer panel stays visible and swaps the spinner area for the error panel
	 * with its retry button.
	 */
	private void showLoadError() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides all three status panels once the packages are shown.
	 */
	private void hideStatusViews() {
		loadLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Counts failed automatic fetches for this fragment instance; nothing here resets it.
	 */
	private int retryCount = 0;
	/**
	 * Created during field initialization, so it uses the Looper of the thread that constructs the
	 * fragment.
	 */
	private Handler retryHandler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				// The first and second failures re-run the fetch, giving three automatic attempts
				// in all. The third failure reaches 3 and shows the error panel, and any later
				// failure, including one after the retry button, also goes straight to the error
				// panel.
				retryCount++;
				if (retryCount < 3) {
					new PackageInfoTask().execute();
				} else {
					showLoadError();
				}
				break;
			default:
				break;
			}
		};
	};

}
