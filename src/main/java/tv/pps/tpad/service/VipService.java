/*
 * Runs an automatic sign-in for the first stored member account when the service starts. onStart
 * loads the account from UserDataDao and decrypts its password with AesCrypto. If auto-login is
 * set and the password is non-empty, it submits the account to LoginProtocol with this service as
 * callback; otherwise it stops. The callbacks record loginStatus and send a "tv.pps.tpad.vip"
 * broadcast for the UI. On success they also re-encrypt the password, save the account and stop
 * the service.
 */
package tv.pps.tpad.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.db.DataStore;
import tv.pps.tpad.db.UserDataDao;
import tv.pps.tpad.model.UserInfo;
import tv.pps.tpad.util.StringUtils;
import tv.pps.tpad.vip.AesCrypto;
import tv.pps.tpad.vip.UserSession;
import tv.pps.tpad.vip.account.BaseProtocol;
import tv.pps.tpad.vip.account.LoginProtocol;

public class VipService extends Service implements
		BaseProtocol.ProtocolCallback<Boolean> {
	/**
	 * onCreate replaces this with the instance Android creates, so getLoginStatus and
	 * cancelAutoLogin reach the running service after creation.
	 */
	private static VipService instance = new VipService();
	private LoginProtocol autoLoginManager;
	// 登陆状态：-1 未登陆，0 正在自动登陆，1 登陆成功，2 登陆失败
	private int loginStatus = -1;
	private String userName;
	private String password;
	private String decodedPassword;
	private String savedPassword;
	private String faceUrl;
	private List<UserInfo> vipList = null;
	private boolean autoLogin = false;
	/**
	 * The same key decrypts the stored password and encrypts it again when saving, so it must
	 * match the key the record was written with.
	 */
	private String secretKey = "YOUR_SECRET_KEY";// 加密密钥

	public static VipService getInstance() {
		return instance;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		UserDataDao accountManager = new UserDataDao();
		vipList = accountManager.getVipUsers();
		if (vipList != null && vipList.size() > 0) {

			PpsLog.debug("ppsinfo", "后台服务发现会员数据库有记录");
			// Only the first stored member is used for auto-login.
			UserInfo user = vipList.get(0);
			this.userName = user.getUserName();
			this.password = user.getPassword();
			try {
				// If decryption throws, decodedPassword keeps its earlier value, which on a first
				// start is null, so the check below skips auto-login.
				decodedPassword = AesCrypto.decrypt(secretKey,
						this.password);
			} catch (Exception e) {
				e.printStackTrace();
			}
			savedPassword = decodedPassword;
			autoLogin = user.isAutoLogin();
			if (autoLogin && savedPassword != null && !savedPassword.equals("")) {
				loginStatus = 0;
				PpsLog.debug("ppsinfo", "后台服务发现会员选择自动登陆功能");
				// Any login still in flight is cancelled before resubmitting, and the
				// LoginProtocol object is reused.
				if (autoLoginManager != null) {
					autoLoginManager.cancel();
				} else {
					autoLoginManager = new LoginProtocol(this);
				}
				autoLoginManager.submit(userName, savedPassword, this);
			} else {
				// 停止后台服务
				PpsLog.debug("ppsinfo", "后台服务发现会员没有选择自动登陆功能");
				this.stopSelf();
				PpsLog.debug("service", "VipService.stopSelf()+VipService");
			}
		} else {
			PpsLog.debug("ppsinfo", "后台服务发现会员数据库没有记录");
			this.stopSelf();
		}
	}

	public int getLoginStatus() {
		return loginStatus;
	}

	public void cancelAutoLogin() {
		if (autoLoginManager != null) {
			autoLoginManager.cancel();
		}
	}

	@Override
	public void onComplete() {
	}

	@Override
	public void onFailure(String name, String reason) {
		// Unlike onSuccess, this does not call stopSelf.
		loginStatus = 2;
		// 自动登陆失败，发送广播更新UI
		Intent broadcastIntent = new Intent("tv.pps.tpad.vip");
		this.sendBroadcast(broadcastIntent);
		PpsLog.debug("ppsinfo", "后台服务自动登陆会员账号失败");
	}

	@Override
	public void onSuccess(Boolean data, String msg) {
		loginStatus = 1;
		// 自动登陆成功，发送广播更新UI
		Intent broadcastIntent = new Intent("tv.pps.tpad.vip");
		this.sendBroadcast(broadcastIntent);

		// 登陆统计上报
		StatReporter
				.getInstance()
				.reportLogin("会员登录");
		PpsLog.debug("ppsinfo", "后台服务自动登陆会员账号成功,账号userName："
				+ userName);
		faceUrl = UserSession.getInstance().getFaceUrl();
		UserDataDao accountManager = new UserDataDao();
		// Updates the existing row for this user name, or inserts one if it is missing.
		if (accountManager.hasVipUser(userName)) {
			PpsLog.debug("ppsinfo", "更新用户数据库");
			updateUserRecord();
		} else {
			PpsLog.debug("ppsinfo", "插入用户数据库");
			insertUserRecord();
		}
		this.stopSelf();
	}

	/**
	 * 更新本地用户数据
	 * */
	private void updateUserRecord() {
		// If encryption fails, password keeps the encrypted value read from the database in
		// onStart.
		try {
			this.password = AesCrypto.encrypt(secretKey,
					savedPassword);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataStore accountManager = new UserDataDao();
		// The current time is written as registerTime on every successful auto-login.
		String registerTime = StringUtils
				.getCurrentTime();
		accountManager.updateVipUser(userName, password,
						faceUrl, true, true, registerTime);
	}

	/**
	 * 插入本地用户数据
	 * */
	private void insertUserRecord() {
		try {
			this.password = AesCrypto.encrypt(secretKey,
					savedPassword);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataStore accountManager = new UserDataDao();
		String registerTime = StringUtils
				.getCurrentTime();
		accountManager.saveVipUser(userName, password,
						faceUrl, true, true, registerTime);
	}
}
