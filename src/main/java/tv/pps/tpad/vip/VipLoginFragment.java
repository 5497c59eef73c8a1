/*
 * Drives the member login page: it shows sign-up, login and the member package prices, and runs
 * password login. onCreate reads the launch arguments and registers a broadcast receiver;
 * onCreateView finds the views, starts the price download and binds listeners; onActivityCreated
 * then logs in straight away after sign-up, or refills a saved account and may run auto-login.
 * Results come back three ways: the LoginProtocol callbacks, the broadcast receiver, and
 * auto-login status checks. Each ends by either popping this page or opening the member info page.
 * Prices load on an AsyncTask that posts its outcome to a Handler, which renders up to four
 * packages or retries.
 */
package tv.pps.tpad.vip;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.alipay.sign.SignUtils;
import tv.pps.tpad.channel.DetailsFragment;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.db.DataStore;
import tv.pps.tpad.db.UserDataDao;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.model.DetailsItem;
import tv.pps.tpad.model.UserInfo;
import tv.pps.tpad.service.VipService;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.util.DialogHelper;
import tv.pps.tpad.util.HttpUtil;
import tv.pps.tpad.util.StringUtils;
import tv.pps.tpad.vip.account.BaseProtocol;
import tv.pps.tpad.vip.account.LoginProtocol;
import tv.pps.tpad.vip.dialog.ErrorToast;
import tv.pps.tpad.vip.util.IntTriple;

/**
 * 会员登录页面
 */

public class VipLoginFragment extends BaseFragment implements
		BaseProtocol.ProtocolCallback<Boolean> {

	/**
	 * Key passed to AesCrypto both to encrypt the password before it is stored and to decrypt the
	 * stored password on restore, so both sides must use the same value.
	 */
	private String cryptoKey = "YOUR_CRYPTO_KEY";
	public static boolean pendingLogin = false;

	/**
	 * Static, so every instance and the receiver see whichever value isDataReady set last; when
	 * true, success opens the info page as a new second level instead of popping back.
	 */
	public static boolean cleanStack;
	/**
	 * Read from the "isfocus" argument in isDataReady; it stays false until that runs, and
	 * bindListeners only moves focus to the register row when it is true.
	 */
	private boolean focusRequested;
	/**
	 * Set from the "isformregister" argument; when true, restoreLogin submits the name and
	 * password passed in by the sign-up page instead of reading the saved account.
	 */
	private boolean fromRegister;
	private int focusColor;
	private int normalColor;
	/**
	 * Counts failed price loads for this fragment and is never reset.
	 */
	private int retryCount = 0;

	private String userName;
	private String password;

	private UserSession userSession = UserSession.getInstance();
	/**
	 * Created lazily on the first submit and then reused, so onComplete's cancel listener cancels
	 * the request that is currently running.
	 */
	private LoginProtocol loginProtocol;
	private LoginReceiver loginReceiver = new LoginReceiver();
	private String loginFirstMessage;
	private Activity hostActivity;
	private ProgressDialog progressDialog;
	private List<UserInfo> vipUsers;
	private String encryptedPassword;
	private String plainPassword;
	private String faceUrl;
	/**
	 * Filled by the background price task and read on the UI thread by showVipPrices. Each entry
	 * holds first = months, second = price, third = original price, with both prices in the units
	 * the server sends.
	 */
	private List<IntTriple> vipPackages;

	private TextView titleView;

	private LinearLayout registerLayout;
	private EditText nameInput;
	private EditText passwordInput;
	private ImageView nameClearIcon;
	private ImageView passwordClearIcon;
	private Button loginButton;

	private TextView price1View;
	private TextView originPrice1View;
	private Button hjPrice1Button;

	private TextView price2View;
	private TextView originPrice2View;
	private Button hjPrice2Button;

	private TextView price3View;
	private TextView originPrice3View;
	private Button hjPrice3Button;

	private TextView price4View;
	private TextView originPrice4View;
	private Button hjPrice4Button;

	/**
	 * Container that stays visible while either the loading row (loadLayout) or the error row
	 * (errorLayout) is shown; hideStatusViews hides all three.
	 */
	private LinearLayout loadingLayout;
	private LinearLayout loadLayout;
	private RelativeLayout errorLayout;
	private Button loadingButton;
	private LinearLayout priceLayout;

	/**
	 * Built with the no-argument constructor, so it runs on the thread that creates the fragment.
	 * It takes message 0 after a successful price load and message 1 after a failed one.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showVipPrices();
				break;
			case 1:
				// With retryCount starting at 0, the first two failures start a new load (counts 1
				// and 2) and the third shows the error view. A failure after the reload button
				// pushes the count past 3, so it goes straight to the error view.
				retryCount++;
				if (retryCount < 3) {
					LoadPricesTask loadPricesTask = new LoadPricesTask();
					loadPricesTask.execute();
				} else {
					priceLayout.setVisibility(View.GONE);
					showLoadError();
				}
			default:
				break;
			}
		}

	};

	/** 标题焦点变化监听器 */
	private OnFocusChangeListener titleFocusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				titleView.setTextColor(focusColor);
			} else {
				titleView.setTextColor(normalColor);
			}
		}

	};

	/**
	 * Caches the host activity, the "log in first" text and the two title colours before any view
	 * exists. It also registers the receiver here, so a login broadcast can arrive at any point
	 * until onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = getActivity();
		loginFirstMessage = getString(R.string.vip_login_first);
		focusColor = getResources().getColor(R.color.blue_focus);
		normalColor = getResources().getColor(R.color.white);
		// Expects arguments to be set; the name and password are copied only when the page was
		// opened from sign-up.
		Bundle arguments = getArguments();
		fromRegister = arguments.getBoolean("isformregister");
		if (fromRegister) {
			userName = arguments.getString("name");
			password = arguments.getString("password");
		}
		registerVipReceiver();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so titleView and the inputs restoreLogin writes to already
		// exist.
		restoreLogin(savedInstanceState);
	}

	/**
	 * Handles the "tv.pps.tpad.vip" broadcast and then reads the outcome from VipService rather
	 * than from the intent. It closes the logging-in dialog first so it never stays over the next
	 * page.
	 */
	private class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("tv.pps.tpad.vip")) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				VipService vipService = VipService.getInstance();
				int loginStatus = vipService.getLoginStatus();
				// Status 1 leads to the same navigation as onSuccess: with cleanStack it opens the
				// info page and maybe the details page, otherwise it pops this page. Status 2 only
				// shows an error toast.
				if (loginStatus == 1) {
					PpsLog.debug("ppsinfo", "广播通知，登陆成功");
					FrameFragmentActivity frameFragmentActivity = (FrameFragmentActivity) getActivity();
					// The level count is read before the new page opens, so openDetailsFragment
					// sees the stack as it was.
					int levelCount = frameFragmentActivity.getThirdLevelCount();
					Bundle bundle = new Bundle();
					VipInfoFragment vipInfoFragment = new VipInfoFragment();
					vipInfoFragment.setArguments(bundle);
					// The flags are put into the bundle after setArguments; the fragment holds
					// this same Bundle object, so it still receives them.
					if (cleanStack) { // 先清除旧页面，打开新页面
						bundle.putBoolean("iscleanstack", true);
						bundle.putBoolean("isfocus", true);
						frameFragmentActivity.openSecondLevel(
								R.id.content_fg, vipInfoFragment, "会员信息");
						openDetailsFragment(frameFragmentActivity, levelCount);
					} else { // 不清除旧页面，返回上一级
						frameFragmentActivity.popFragment();
					}
				} else if (loginStatus == 2) {
					PpsLog.debug("ppsinfo", "广告通知，登陆失败");
					AppHelper.showCenteredToast(R.string.vip_login_error);
				}
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		PpsLog.debug("ppsinfo", "打开会员登录页面");
		View view = inflater.inflate(R.layout.vip_login_fragment, container,
				false);
		initViews(view);
		bindListeners(view);
		return view;
	}

	/**
	 * Loads cleanStack and focusRequested from the arguments as a side effect. The return value is
	 * just the cleanStack flag.
	 */
	@Override
	public boolean isDataReady() {
		Bundle arguments = getArguments();
		cleanStack = arguments.getBoolean("iscleanstack");
		focusRequested = arguments.getBoolean("isfocus");
		return cleanStack;
	}

	/**
	 * 初始化界面视图
	 */
	public void initViews(View view) {
		// Binds every view field; bindListeners and the price helpers depend on these lookups
		// having run first.
		titleView = (TextView) view.findViewById(R.id.title);
		registerLayout = (LinearLayout) view.findViewById(R.id.vip_login_in);
		nameInput = (EditText) view.findViewById(R.id.edittext_login_name);
		passwordInput = (EditText) view
				.findViewById(R.id.edittext_login_password);
		loginButton = (Button) view.findViewById(R.id.button_login);
		nameClearIcon = (ImageView) view.findViewById(R.id.imageView_name_clear);
		passwordClearIcon = (ImageView) view
				.findViewById(R.id.imageView_password_clear);
		priceLayout = (LinearLayout) view.findViewById(R.id.ll_vip_price);
		price1View = (TextView) view.findViewById(R.id.vip_price_1);
		originPrice1View = (TextView) view
				.findViewById(R.id.vip_origin_price_1);
		hjPrice1Button = (Button) view.findViewById(R.id.vip_hj_price_1);

		price2View = (TextView) view.findViewById(R.id.vip_price_2);
		originPrice2View = (TextView) view
				.findViewById(R.id.vip_origin_price_2);
		hjPrice2Button = (Button) view.findViewById(R.id.vip_hj_price_2);

		price3View = (TextView) view.findViewById(R.id.vip_price_3);
		originPrice3View = (TextView) view
				.findViewById(R.id.vip_origin_price_3);
		hjPrice3Button = (Button) view.findViewById(R.id.vip_hj_price_3);

		price4View = (TextView) view.findViewById(R.id.vip_price_4);
		originPrice4View = (TextView) view
				.findViewById(R.id.vip_origin_price_4);
		hjPrice4Button = (Button) view.findViewById(R.id.vip_hj_price_4);

		loadingLayout = (LinearLayout) view.findViewById(R.id.ll_vip_loading);
		loadLayout = (LinearLayout) view.findViewById(R.id.ll_vip_load);
		errorLayout = (RelativeLayout) view.findViewById(R.id.rl_vip_error);
		loadingButton = (Button) view.findViewById(R.id.vip_loading_btn);

		// The first price load starts as soon as the views exist. Its onPreExecute shows the
		// loading row, which needs the status layouts found just above.
		LoadPricesTask loadPricesTask = new LoadPricesTask();
		loadPricesTask.execute();
	}

	/**
	 * 绑定事件监听器
	 */
	public void bindListeners(View view) {
		// 注册
		registerLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the register row opens the sign-up page. With cleanStack it becomes a
				// new second level and the details page is reopened; otherwise it is pushed as a
				// third level with "iscleanstack" false.
				Bundle arguments = new Bundle();
				VipRegisterFragment vipRegisterFragment = new VipRegisterFragment();
				vipRegisterFragment.setArguments(arguments);
				FrameFragmentActivity activity = (FrameFragmentActivity) getActivity();
				int levelCount = activity.getThirdLevelCount();
				if (cleanStack) {
					arguments.putBoolean("iscleanstack", true);
					arguments.putBoolean("isfocus", true);
					activity.openSecondLevel(R.id.content_fg,
							vipRegisterFragment, "注册");
					openDetailsFragment(activity, levelCount);
				} else {
					arguments.putBoolean("iscleanstack", false);
					arguments.putBoolean("isfocus", true);
					activity.openThirdLevel(R.id.content_fg,
							vipRegisterFragment, "注册");
				}

			}
		});

		// 登陆
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// getText().toString() always gives a string, so an empty field is what blocks the
				// submit. The request goes out only when both fields are non-empty.
				userName = nameInput.getText().toString();
				password = passwordInput.getText().toString();
				if (userName == null || userName.equals("") || password == null
						|| password.equals("")) {
					AppHelper
							.showCenteredToast(R.string.vip_login_name_password_empty);
					return;
				}
				// Clearing focus fires the focus listeners below, which hide the soft keyboard
				// before the request starts.
				nameInput.clearFocus();
				passwordInput.clearFocus();
				if (loginProtocol == null) {
					loginProtocol = new LoginProtocol(getActivity());
				}
				loginProtocol.submit(userName, password,
						VipLoginFragment.this);
			}
		});

		// 用户名清除
		nameClearIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nameInput.setText("");
			}
		});

		// 密码清除
		passwordClearIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordInput.setText("");
			}
		});

		// 用户名焦点监听器
		nameInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Shows the keyboard while this field has focus and hides it when focus
					// leaves. onStop and the login paths rely on this by calling clearFocus.
					FrameFragmentActivity.inputMethodManager.showSoftInput(nameInput,
							InputMethodManager.SHOW_IMPLICIT);
				} else {
					FrameFragmentActivity.inputMethodManager.hideSoftInputFromWindow(
							nameInput.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		// 密码焦点监听器
		passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					FrameFragmentActivity.inputMethodManager.showSoftInput(passwordInput,
							InputMethodManager.SHOW_IMPLICIT);
				} else {
					FrameFragmentActivity.inputMethodManager.hideSoftInputFromWindow(
							passwordInput.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		// 标题焦点监听器
		titleView.setOnFocusChangeListener(titleFocusChangeListener);

		// 黄金价格监听器
		hjPrice1Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// All four price buttons only show the "log in first" message as a long toast;
				// nothing is bought from this page.
				Toast.makeText(hostActivity, loginFirstMessage,
						Toast.LENGTH_LONG).show();
			}
		});

		hjPrice2Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(hostActivity, loginFirstMessage,
						Toast.LENGTH_LONG).show();
			}
		});
		hjPrice3Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(hostActivity, loginFirstMessage,
						Toast.LENGTH_LONG).show();
			}
		});
		hjPrice4Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(hostActivity, loginFirstMessage,
						Toast.LENGTH_LONG).show();
			}
		});

		// 重新加载价格
		loadingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Manual reload after the error view; this shares retryCount with the automatic
				// retries.
				LoadPricesTask loadPricesTask = new LoadPricesTask();
				loadPricesTask.execute();
			}
		});

		registerLayout.setFocusable(true);
		nameInput.setFocusable(true);
		passwordInput.setFocusable(true);
		nameClearIcon.setFocusable(true);
		passwordClearIcon.setFocusable(true);

		// Focus goes to the register row only when the "isfocus" argument was true.
		if (focusRequested) {
			registerLayout.requestFocus();
		}

	}

	/**
	 * 处理帐号登陆
	 */
	public void restoreLogin(Bundle savedInstanceState) {
		// Has two branches. After sign-up it fills the fields and submits them just like the login
		// button. Otherwise it restores the first saved account, and may continue or restart an
		// auto-login.
		PpsLog.debug("ppsinfo", "会员登录页面启动。。。");
		titleView.setText(R.string.vip);
		if (fromRegister) {
			nameInput.setText(userName);
			passwordInput.setText(password);
			// Reading back from the inputs turns a null argument into an empty string, so the
			// empty check below catches missing sign-up values.
			userName = nameInput.getText().toString();
			password = passwordInput.getText().toString();
			if (userName == null || userName.equals("") || password == null
					|| password.equals("")) {
				AppHelper
						.showCenteredToast(R.string.vip_login_name_password_empty);
				return;
			}
			nameInput.clearFocus();
			passwordInput.clearFocus();
			if (loginProtocol == null) {
				loginProtocol = new LoginProtocol(getActivity());
			}
			loginProtocol.submit(userName,
					password, VipLoginFragment.this);
		} else {
			UserDataDao userDataDao = new UserDataDao();
			vipUsers = userDataDao.getVipUsers();
			if (vipUsers != null && vipUsers.size() > 0) {
				PpsLog.debug("ppsinfo", "会员数据库有用户数据");
				// Only the first row returned by getVipUsers is restored; an empty or null list
				// leaves the fields blank.
				UserInfo vipUser = vipUsers.get(0);
				userName = vipUser.getUserName();
				// Whatever getGender returns is kept as faceUrl. onSuccess replaces it from the
				// session before the record is saved again.
				faceUrl = vipUser.getGender();
				encryptedPassword = vipUser.getEncryptedPassword();
				// If decryption throws, plainPassword keeps its old value, which is null on a
				// fresh fragment. The password field then shows no usable password and the
				// status-2 retry below is skipped.
				try {
					plainPassword = AesCrypto.decrypt(cryptoKey,
							encryptedPassword);
				} catch (Exception e) {
					e.printStackTrace();
				}
				password = plainPassword;
				nameInput.setText(userName);
				passwordInput.setText(password);
				// Auto-login handling runs only while the app is not yet marked ready. It marks it
				// ready first, so later restores skip this block.
				if (vipUser.isAutoLogin()) {
					PpsLog.debug("ppsinfo", "用户选择自动登陆");
					PPStvApp app = PPStvApp.getInstance();
					if (!app.isReady()) {
						app.setReady(true);
						VipService vipService = VipService.getInstance();
						int loginStatus = vipService.getLoginStatus();
						// Status 0 shows a logging-in dialog, and cancelling it cancels the
						// service's auto-login; the receiver closes it when the broadcast arrives.
						// Status 1 navigates at once, and status 2 resubmits the saved credentials
						// here.
						if (loginStatus == 0) {
							PpsLog.debug("ppsinfo", "后台登陆中");
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.cancel();
							}
							progressDialog = DialogHelper.createProgressDialog(
									this.getActivity(), R.string.vip_logining);
							progressDialog
									.setOnCancelListener(new OnCancelListener() {

										@Override
										public void onCancel(
												DialogInterface dialog) {
											VipService vipService = VipService
													.getInstance();
											vipService.cancelAutoLogin();
										}
									});
						} else if (loginStatus == 1) {
							PpsLog.debug("ppsinfo", "后台登陆成功");
							FrameFragmentActivity frameFragmentActivity = (FrameFragmentActivity) getActivity();
							int levelCount = frameFragmentActivity
									.getThirdLevelCount();
							Bundle bundle = new Bundle();
							VipInfoFragment vipInfoFragment = new VipInfoFragment();
							vipInfoFragment.setArguments(bundle);
							if (cleanStack) { // 先清除旧页面，打开新页面
								bundle.putBoolean("iscleanstack", true);
								bundle.putBoolean("isfocus", true);
								frameFragmentActivity.openSecondLevel(
										R.id.content_fg, vipInfoFragment,
										"会员信息");
								openDetailsFragment(frameFragmentActivity,
										levelCount);
							} else { // 不清除旧页面，返回上一级
								frameFragmentActivity.popFragment();
							}
						} else if (loginStatus == 2 && password != null
								&& !password.equals("")) {
							PpsLog.debug("ppsinfo", "后台登陆失败");
							if (loginProtocol == null) {
								loginProtocol = new LoginProtocol(getActivity());
							}
							loginProtocol.submit(userName,
									password, VipLoginFragment.this);
						}
					}
				}
			}
		}
	}

	@Override
	public void onStop() {
		// Clearing focus hides the soft keyboard through the focus listeners before the page
		// stops; the null checks cover a stop before the views were created.
		if (nameInput != null) {
			nameInput.clearFocus();
		}
		if (passwordInput != null) {
			passwordInput.clearFocus();
		}
		super.onStop();
	}

	/**
	 * 上报统计信息
	 */
	public void reportLogin() {
		// 上报登陆统计信息
		StatReporter.getInstance().reportLogin(userName);
	}

	/**
	 * 更新用户表
	 */
	private void updateUserRecord() {
		// The password is encrypted before saving. If encryption throws, the method returns and
		// the row is left as it was. Each save stores a new random session key.
		try {
			encryptedPassword = AesCrypto.encrypt(cryptoKey, password);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		DataStore dataStore = new UserDataDao();
		String sessionId = StringUtils.getRandomKey();
		dataStore.updateVipUser(userName, encryptedPassword, faceUrl, true, true,
				sessionId);
	}

	/**
	 * 插入用户表
	 */
	private void insertUserRecord() {
		// Same encryption as in updateUserRecord, but it adds a new row. onSuccess picks this path
		// only when hasVipUser finds no row for the name.
		try {
			encryptedPassword = AesCrypto.encrypt(cryptoKey, password);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		DataStore dataStore = new UserDataDao();
		String sessionId = StringUtils.getRandomKey();
		dataStore.saveVipUser(userName, encryptedPassword, faceUrl, true, true,
				sessionId);
	}

	private void openDetailsFragment(
			FrameFragmentActivity frameFragmentActivity,
			int fragmentLevelCount) {
		// Only at a level count of exactly 1 does it reopen the details page for the DetailsItem
		// stored in the app extras under "rightDetailsKey". Without that item nothing opens.
		if (fragmentLevelCount == 1) {
			PPStvApp pps = PPStvApp.getInstance();
			DetailsItem item = (DetailsItem) pps.getExtras().get("rightDetailsKey");
			if (item != null) {
				Bundle bundle = new Bundle();
				bundle.putString("detailsname", item.getName());
				bundle.putString("detailsid", item.getId());
				bundle.putString("classid", item.getClassId());
				bundle.putString("classname", item.getClassName());
				bundle.putString("subclassid", item.getSubClassId());
				bundle.putString("subclassname", item.getSubClassName());
				PpsLog.debug("ppsinfo", "detailsname:" + item.getName());
				PpsLog.debug("ppsinfo", "detailsid:" + item.getId());
				PpsLog.debug("ppsinfo", "classid:" + item.getClassId());
				PpsLog.debug("ppsinfo", "classname" + item.getClassName());
				PpsLog.debug("ppsinfo", "subclassid" + item.getSubClassId());
				PpsLog.debug("ppsinfo", "subclassname" + item.getSubClassName());
				DetailsFragment detailsFragment = new DetailsFragment();
				detailsFragment.setArguments(bundle);
				frameFragmentActivity.openThirdLevel(R.id.detail_fg,
						detailsFragment, item.getName());
			}
		}
	}

	@Override
	public void onDestroy() {
		unregisterVipReceiver();
		super.onDestroy();
	}

	/**
	 * 注册会员广播
	 */
	private void registerVipReceiver() {
		// Registration needs the activity to be attached; if getActivity is null here, no receiver
		// is registered for this instance.
		FrameFragmentActivity activity = (FrameFragmentActivity) getActivity();
		if (activity != null) {
			IntentFilter filter = new IntentFilter("tv.pps.tpad.vip");
			activity.registerReceiver(loginReceiver, filter);
		}
	}

	/**
	 * 取消注册会员广播
	 */
	private void unregisterVipReceiver() {
		FrameFragmentActivity activity = (FrameFragmentActivity) getActivity();
		// loginReceiver is never null here; the check only guards the call along with the
		// activity.
		if (activity != null && loginReceiver != null) {
			activity.unregisterReceiver(loginReceiver);
		}
	}

	/**
	 * Creates a new logging-in dialog each time this callback arrives, replacing the field without
	 * closing an earlier dialog. onSuccess, onFailure and the receiver close it.
	 */
	@Override
	public void onComplete() {
		progressDialog = DialogHelper.createProgressDialog(this.getActivity(),
				R.string.vip_logining);
		// Cancelling the dialog cancels the running login request.
		progressDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (loginProtocol != null) {
					loginProtocol.cancel();
				}
			}
		});
	}

	/**
	 * Closes the dialog and shows the service's code and message through ErrorToast.
	 */
	@Override
	public void onFailure(String serviceCode, String serviceMessage) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		ErrorToast.showError(getActivity(), serviceCode, serviceMessage);
	}

	/**
	 * Reports the login and shows the success toast before saving. It then stores the account and
	 * leaves the page, skipping navigation if the fragment is already detached.
	 */
	@Override
	public void onSuccess(Boolean result, String serviceMessage) {
		// 上报统计信息
		reportLogin();
		// 提示登陆成功
		AppHelper.showCenteredToast(R.string.vip_login_success);

		// The avatar URL is taken from the shared session so it is saved with the account.
		faceUrl = userSession.getFaceUrl();

		UserDataDao userDataDao = new UserDataDao();
		// Checking by user name keeps one row per name: an existing name is updated and a new name
		// is inserted.
		boolean isUserNameSaved = userDataDao.hasVipUser(userName);
		if (isUserNameSaved) {
			PpsLog.debug("ppsinfo", "更新用户数据库");
			updateUserRecord();
		} else {
			PpsLog.debug("ppsinfo", "插入用户数据库");
			insertUserRecord();
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}

		FrameFragmentActivity frameFragmentActivity = (FrameFragmentActivity) getActivity();
		if (frameFragmentActivity != null) {
			int levelCount = frameFragmentActivity.getThirdLevelCount();
			Bundle bundle = new Bundle();
			VipInfoFragment vipInfoFragment = new VipInfoFragment();
			vipInfoFragment.setArguments(bundle);
			if (cleanStack) { // 先清除旧页面，打开新页面
				bundle.putBoolean("iscleanstack", true);
				bundle.putBoolean("isfocus", true);
				frameFragmentActivity.openSecondLevel(R.id.content_fg,
						vipInfoFragment, "会员信息");
				openDetailsFragment(frameFragmentActivity, levelCount);
			} else { // 不清除旧页面，返回上一级
				frameFragmentActivity.popFragment();
			}
		}
	}

	/**
	 * Loading runs in three steps: onPreExecute shows the loading row on the UI thread,
	 * doInBackground fetches and parses on a worker thread, and onPostExecute turns the result
	 * into a Handler message.
	 */
	private class LoadPricesTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return fetchVipPackages(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onPackagesLoaded(result);
		}

		/**
		 * 获取会员套餐列表
		 * 
		 * @param params
		 * @return true：获取成功，false:获取失败
		 */
		protected Boolean fetchVipPackages(Void... params) {
			// 拼凑参数列表
			List<String> paramList = new ArrayList<String>();
			// Query parameters are joined into an unsigned URL by SignUtils and sent as an HTTP
			// GET.
			paramList.add("pid=YOUR_PARTNER_ID");
			paramList.add("version=2.0.0");
			// 得到请求的URL
			String queryUrl = SignUtils.buildUnsignedUrl(
					paramList.toArray(new String[paramList.size()]),
					"http://serv.vip.iqiyi.com/vip/packageInfo.action?");
			// get请求返回JSON数据
			String result = HttpUtil.get(queryUrl, null);
			PpsLog.info("vip_pay", "爱奇艺result--->" + result);
			// A null or empty response counts as failure. The JSON needs "data", "msg" and "code",
			// and a missing key throws JSONException, which also ends in false.
			if (result != null && !result.equals("")) {
				try {
					JSONObject resultJson = new JSONObject(result);
					JSONObject dataJson = resultJson.getJSONObject("data");
					String msg = resultJson.getString("msg");
					PpsLog.info("vip", "========>爱奇艺message:" + msg);
					String code = resultJson.getString("code");
					// Only the exact code string "A00000" counts as success. Any other code falls
					// through to return false.
					if (code != null && "A00000".equals(code)) {
						JSONArray selectMonthsArray = dataJson
								.getJSONArray("selectMonths");
						// The list is replaced before parsing. An empty "selectMonths" array still
						// returns true, with no packages to show.
						vipPackages = new ArrayList<IntTriple>();
						int index = 0;
						// Each entry must have int "amount", "price" and "originPrice"; a missing
						// or non-integer value ends the parse with false.
						while (index < selectMonthsArray.length()) {
							IntTriple intTriple = new IntTriple();
							intTriple
									.setFirst(selectMonthsArray
											.getJSONObject(index).getInt(
													"amount"));
							intTriple
									.setThird(selectMonthsArray
											.getJSONObject(index).getInt(
													"originPrice"));
							intTriple.setSecond(selectMonthsArray
									.getJSONObject(index).getInt("price"));
							vipPackages.add(intTriple);
							index++;
						}
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return false;
		}

		protected void onPackagesLoaded(Boolean result) {
			// AsyncTask's base onPostExecute has no effect. The Handler message makes
			// showVipPrices or the retry logic run through the Handler.
			super.onPostExecute(result);
			if (result) {
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(1);
			}
		}

	}

	/**
	 * Hides the status views, writes up to four packages into the fixed rows and then shows the
	 * price block.
	 */
	private void showVipPrices() {
		hideStatusViews();
		double price;
		double originPrice;
		// Entries past the fourth are ignored; rows without an entry keep their layout text.
		for (int i = 0; i < vipPackages.size(); i++) {
			// Prices are divided by 100 as doubles. For example, amount 3 with price 1800 and
			// originPrice 2400 shows "3个月￥18.0" and "24.0".
			price = (double) vipPackages.get(i).getSecond() / 100;
			originPrice = (double) vipPackages.get(i).getThird() / 100;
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
		priceLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示Loading视图
	 */
	private void showLoading() {
		// Shows the loading row inside the shared container and hides any earlier error.
		loadingLayout.setVisibility(View.VISIBLE);
		loadLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示加载错误视图
	 */
	private void showLoadError() {
		// Keeps the shared container visible but swaps the loading row for the error row, which
		// holds the reload button.
		loadingLayout.setVisibility(View.VISIBLE);
		loadLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏loading状态
	 */
	private void hideStatusViews() {
		// Hides the container and both rows once prices are ready to show.
		loadLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}
}
