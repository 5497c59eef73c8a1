/*
 * Validates a registration form, submits it through RegisterProtocol and, once registration
 * succeeds, logs in automatically through LoginProtocol with the same name and password. The
 * register callback chains into the login task, and the login callback saves an encrypted copy of
 * the password, sets CameraChannelActivity.hasPendingResult and finishes. Each callback's
 * onComplete creates its own progress dialog, and cancelling that dialog cancels the matching
 * task. Both tasks are created lazily on first use and reused afterwards. The validation messages
 * are loaded from resources in onCreate.
 */
package tv.pps.tpad.vip;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Locale;

import tv.pps.tpad.BaseActivity;
import tv.pps.tpad.R;
import tv.pps.tpad.camera.CameraChannelActivity;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.db.UserDataDao;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.util.DialogHelper;
import tv.pps.tpad.util.StringUtils;
import tv.pps.tpad.util.Validator;
import tv.pps.tpad.vip.account.BaseProtocol.ProtocolCallback;
import tv.pps.tpad.vip.account.LoginProtocol;
import tv.pps.tpad.vip.account.RegisterProtocol;
import tv.pps.tpad.vip.dialog.ErrorToast;

/**
 * 会员系统登陆和注册
 * 
 *
 */

public class RegisterActivity extends BaseActivity {
	private Button registerButton;//注册按钮
	private EditText nameEdit;
	private EditText passwordEdit;
	
	private EditText confirmEdit;//验证密码
	private ProgressDialog registerProgress;//注册效果窗
	private ProgressDialog loginProgress;//注册后自动登陆效果窗
	private ImageView nameClearButton;//清空用户名
	private ImageView passwordClearButton;//清空密码
	private ImageView confirmClearButton;//清空确认密码
	
	private String username;
	private String password;
	private String confirmPassword;
	private String passwordHash;
	private String encryptedPassword;//加密的密码
	
	private RegisterProtocol registerTask;//注册process
	private LoginProtocol loginTask;//登陆process
	
	/**
	 * Appended after username and password to build the string that UserSession.digest hashes.
	 */
	private final String salt = "dfY!nVD1V_2avch1@9Yx";
	/**
	 * Holds the same value as LoginActivity's key, so a password saved here can be decrypted and
	 * prefilled on the login screen.
	 */
	private final String key = "media.vendor.example";
	private UserSession session = UserSession.getInstance();
	
	/**
	 * The four message fields stay null until loadErrorStrings fills them in onCreate.
	 */
	private String nameError = null;//用户名错误提示
	private String passwordError = null;//密码错误提示
	private String confirmError = null;//验证密码
	private String emailError = null;//邮箱错误提示
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_register_dialog);
		bindViews();//获得控件
		bindListeners();//绑定监听器
		// Runs after bindViews because it sets the text and visibility of registerButton.
		loadErrorStrings();//加载提示
	}
	
	public void setViewId(View view) {
		
	}
	
	/**
	 * 获取控件
	 */
	public void bindViews(){
		registerButton = (Button)findViewById(R.id.button_register);
		nameEdit = (EditText)findViewById(R.id.edittext_login_name);
		passwordEdit = (EditText)findViewById(R.id.edittext_login_password);
		confirmEdit = (EditText)findViewById(R.id.edittext_login_confirm_password);
		nameClearButton = (ImageView) findViewById(R.id.imageView_name_clear);
		passwordClearButton = (ImageView) findViewById(R.id.imageView_password_clear);
		confirmClearButton = (ImageView) findViewById(R.id.imageView_confirm_password_clear);
	}

	/**
	 * 添加监听器
	 */
	public void bindListeners() {
		registerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				username = nameEdit.getText().toString();
				password = passwordEdit.getText().toString();
				confirmPassword = confirmEdit.getText().toString();
				//检验用户名长度
				if(username.length() < 2 || username.length() > 50){
					nameEdit.setError(nameError);
					nameEdit.requestFocus();
					return;
				}
				//检验邮箱地址
				if(!Validator.isValidEmail(username)){
					nameEdit.setError(emailError);
					nameEdit.requestFocus();
					return;
				}
				//检验密码长度
				int pwd = password.length();
				// Bounds are inclusive: 5 characters are rejected and 6 or 20 are accepted.
				if (pwd < 6 || pwd > 20) {
					passwordEdit.setError(passwordError);
					passwordEdit.requestFocus();
					return;
				}
				//检验是否一致
				if(!confirmPassword.equals(password)){
					confirmEdit.setError(confirmError);
					confirmEdit.requestFocus();
					return;
				}
				
				StringBuilder sb = new StringBuilder();
				sb.append(username);
				sb.append(password);
				sb.append(salt);
				passwordHash = UserSession.digest(sb.toString());
				Locale locale = Locale.getDefault();
				// Lowercased with the device's default locale before the emptiness test.
				passwordHash = passwordHash.toLowerCase(locale);
				// Submission goes ahead only when the digest is non-empty; the request itself
				// carries username and password.
				if(passwordHash != null && !passwordHash.equals("")){
					confirmEdit.clearFocus();
					nameEdit.clearFocus();
					passwordEdit.clearFocus();
					// Created on the first valid tap and reused on later taps.
					if(registerTask == null){
						registerTask = new RegisterProtocol(RegisterActivity.this);
					}
					registerTask.submit(username, password, registerCallback);
				}
			}
		});
		
		nameClearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nameEdit.setText("");
			}
		});
		
		passwordClearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				passwordEdit.setText("");
			}
		});
		
		confirmClearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmEdit.setText("");
			}
		});
	}

	/**
	 * 加载注册错误提示
	 */
	private void loadErrorStrings(){
		Resources res = getResources();
		nameError = res.getString(R.string.vip_regist_name_error);
		passwordError = res.getString(R.string.vip_regist_password_overflow);
		confirmError = res.getString(R.string.vip_regist_password_different);
		emailError = res.getString(R.string.vip_regist_email_illegal);
		registerButton.setText(R.string.confirm);//按钮文字改为确定
		registerButton.setVisibility(View.VISIBLE);//按钮显示
		registerButton.setVisibility(View.VISIBLE);//按钮显示
	}

	public void setViewListener(View view) {
		
	}
	
	/**
	 * 登陆过程
	 */
	private ProtocolCallback<Boolean> loginCallback = new ProtocolCallback<Boolean>() {
		
		// Saves the account before finishing; this path signals the camera screen through a static
		// flag instead of setting a result.
		@Override
		public void onSuccess(Boolean result, String message) {
			reportLogin("1");
			AppHelper.showCenteredToast(R.string.vip_login_success);
			//存储用户密码，经过加密
			loginAfterRegister();
			CameraChannelActivity.hasPendingResult = true;
			finish();
			// cancel() rather than dismiss(), so the listener added in onComplete also runs and
			// calls loginTask.cancel().
			if ((loginProgress != null) && loginProgress.isShowing()) {
				loginProgress.cancel();
			}
		}
		
		@Override
		public void onFailure(String code, String info) {
			// On failure the dialog is closed in the same way, which also triggers the listener,
			// and the error is shown over this form so the user can retry.
			if ((loginProgress != null) && loginProgress.isShowing()) {
				loginProgress.cancel();
			}
			ErrorToast.showError(RegisterActivity.this, code, info);
		}
		
		@Override
		public void onComplete() {
			loginProgress = DialogHelper.createProgressDialog(RegisterActivity.this, R.string.vip_logining);
			loginProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (loginTask != null) {
						loginTask.cancel();
					}
				}
			});
		}
	};
	
	/**
	 * 注册所需数据传送进过程
	 */
	private ProtocolCallback<Boolean> registerCallback = new ProtocolCallback<Boolean>() {
		@Override
		public void onSuccess(Boolean success, String message) {
			// dismiss() does not fire the cancel listener, so registerTask.cancel() is not called
			// after a successful registration.
			if(registerProgress != null && registerProgress.isShowing()){
				registerProgress.dismiss();
			}
			//注册成功自动登陆
			if(loginTask == null){
				loginTask = new LoginProtocol(RegisterActivity.this);
			}
			// Reuses the username and password captured at the register tap; loginCallback handles
			// the outcome.
			loginTask.submit(username, password, loginCallback);
		}
		
		@Override
		public void onFailure(String code, String info) {
			if(registerProgress != null && registerProgress.isShowing()){
				registerProgress.dismiss();
			}
			// A registration failure leaves the form filled in and starts no login.
			ErrorToast.showError(RegisterActivity.this, code, info);
		}
		
		@Override
		public void onComplete() {
			// Shown only for the register step; loginCallback creates a separate dialog for the
			// login step.
			registerProgress = DialogHelper.createProgressDialog(RegisterActivity.this, R.string.vip_registing);
			registerProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (registerTask != null) {
						registerTask.cancel();
					}
				}
			});
			
		}
	};

	
	/**
	 * 注册后自动登陆，保存数据于数据库
	 */
	private void loginAfterRegister() {
		try {
			// If encryption fails, nothing is saved, but onSuccess still reports the login and
			// finishes.
			encryptedPassword = AesCrypto.encrypt(key, this.password);
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
		String faceUrl = session.getFaceUrl();
		String date = StringUtils.getCurrentDate();
		UserDataDao dao = new UserDataDao();
		// Always inserts a row; unlike LoginActivity, it does not first check whether a row for
		// this username already exists.
		dao.saveVipUser(username, encryptedPassword, faceUrl, true, true, date);
	}
	
	/**
	 * 统计登陆活动
	 * 
	 * @param result
	 */
   public void reportLogin(final String result) {
       // Reports the username captured from the form at the last register tap.
       StatReporter.getInstance().reportLogin(username);
   }
	
	@Override  
    public void onStop() 
    {  
        // Each edit field drops its focus before the activity stops.
        if(confirmEdit != null)
        	confirmEdit.clearFocus();
        if(nameEdit != null)
        	nameEdit.clearFocus();
        if(passwordEdit != null)
        	passwordEdit.clearFocus();
        super.onStop();  
    }  
	
}
