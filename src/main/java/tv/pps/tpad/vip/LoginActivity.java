/*
 * Shows a login form that is prefilled from the first stored VIP user record, with the saved
 * password decrypted through AesCrypto using the key field. Tapping login sends the non-empty name
 * and password to LoginProtocol, and this activity receives the result through the
 * ProtocolCallback methods. onComplete creates a progress dialog, and cancelling that dialog
 * cancels the task. onSuccess takes faceUrl from UserSession, encrypts the password and then
 * updates or inserts the user row. It then hands the incoming data Uri back as RESULT_OK and
 * finishes.
 */
package tv.pps.tpad.vip;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.List;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.BaseActivity;
import tv.pps.tpad.R;
import tv.pps.tpad.camera.CameraChannelActivity;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.db.DataStore;
import tv.pps.tpad.db.UserDataDao;
import tv.pps.tpad.model.UserInfo;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.util.DialogHelper;
import tv.pps.tpad.util.StringUtils;
import tv.pps.tpad.vip.account.BaseProtocol.ProtocolCallback;
import tv.pps.tpad.vip.account.LoginProtocol;
import tv.pps.tpad.vip.dialog.ErrorToast;

/**
 * 会员系统的登陆和注册
 * 
 *
 */

public class LoginActivity extends BaseActivity implements ProtocolCallback<Boolean> {
	private Button registerButton;//注册
	private EditText nameEdit;
	private EditText passwordEdit;
	private Button loginButton;//登陆
	
	private ProgressDialog progressDialog;//效果窗
	private String username;
	private String password;
	private String faceUrl;
	/**
	 * Filled by loadSavedUser; only element 0 is ever read, to prefill the form.
	 */
	private List<UserInfo> users;//user
	/**
	 * The same key both decrypts saved passwords in loadSavedUser and encrypts them in updateUser
	 * and insertUser, so rows stay readable only while it is unchanged.
	 */
	private String key = "media.vendor.example";//加密用的密钥
	/**
	 * The launching Intent's data, returned unchanged in the result of onSuccess; it may be null
	 * if the Intent carried none.
	 */
	private Uri dataUri;
	private UserSession session = UserSession.getInstance();
	private ImageView nameClearButton;//清理用户名
	private ImageView passwordClearButton;//清理密码
	
	private String encryptedPassword;//加密密码
	private String plainPassword;//原密码
	/**
	 * Built once with the activity and reused for every login tap; the dialog cancel listener
	 * cancels this same instance.
	 */
	LoginProtocol loginTask = new LoginProtocol(this);  //登陆过程
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_login_dialog);
		this.dataUri = getIntent().getData();
		// Publishes the Uri through CameraChannelActivity's static field so that class can read
		// it.
		CameraChannelActivity.videoUri = this.dataUri;
		// bindViews must come first: bindListeners and loadSavedUser dereference the view fields
		// it assigns.
		bindViews();//获取控件
		bindListeners();//绑定监听器
		loadSavedUser();//加载用户
	}

	public void setViewId(View view) {
		
	}
	
	/**
	 * 得到控件
	 */
	public void bindViews(){
		registerButton = (Button)findViewById(R.id.button_register);
		nameEdit = (EditText)findViewById(R.id.edittext_login_name);
		passwordEdit = (EditText)findViewById(R.id.edittext_login_password);
		loginButton = (Button)findViewById(R.id.button_login);
		nameClearButton = (ImageView) findViewById(R.id.imageView_name_clear);
		passwordClearButton = (ImageView) findViewById(R.id.imageView_password_clear);
	}

	/**
	 * 为控件添加监听器
	 */
	public void bindListeners() {
		registerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
				// Finishing removes login from the back stack, so leaving registration does not
				// land back on this form.
				LoginActivity.this.finish();
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// These fields are overwritten on every tap, replacing any prefilled values;
				// onSuccess later saves whatever they hold here.
				username = nameEdit.getText().toString();
				password = passwordEdit.getText().toString();
				//检验用户名和密码都不为empty
				if(username != null && !username.equals("") && password != null && ! password.equals("")){
					nameEdit.clearFocus();
					passwordEdit.clearFocus();
					loginTask.submit(username, password, LoginActivity.this);
				}else{
					AppHelper.showCenteredToast(R.string.vip_login_name_password_empty);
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
	}
	
	/**
	 * 加载user数据，如果数据库中有用户名密码
	 * 则显示在用户界面
	 */
	private void loadSavedUser(){
		registerButton.setText(R.string.vip_log_in);
		registerButton.setVisibility(View.VISIBLE);
		//得到所有会员用户
		users = new UserDataDao().getVipUsers();
		
		if(users == null || users.size() == 0){
			PpsLog.debug("ppsinfo", "当前会员数据库没有用户记录");
		}else{
			PpsLog.debug("ppsinfo", "当前会员数据库有用户数据");
			// The first record in getVipUsers order wins; any other stored users are ignored.
			UserInfo user = users.get(0);
			this.username = user.getUserName();
			this.faceUrl = user.getToken();
			this.encryptedPassword = user.getPassword();
			// If decryption throws, only the stack trace is printed, the password box stays empty,
			// and the name is still filled in below.
			try{
				plainPassword = AesCrypto.decrypt(key, encryptedPassword);
				this.password = plainPassword;
				passwordEdit.setText(password);
			}catch(Exception e){
				e.printStackTrace();
			}
			nameEdit.setText(username);
		}
	}
	
	
	public void setViewListener(View view) {
		
	}
	
	  /**
     * 统计登陆行为
     * 
     * @param result
     */
    public void reportLogin(final String result) {
        StatReporter.getInstance().reportLogin(username);
    }
	
    /**
     * 更新用户信息
     */
    private void updateUser(){
    	try{
			// On an encryption failure nothing is written, so the stored row keeps its previous
			// password.
			encryptedPassword = AesCrypto.encrypt(key, password);
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		DataStore dao = new UserDataDao();
		String date = StringUtils.getCurrentDate();
		dao.updateVipUser(username, encryptedPassword, faceUrl, true, true, date);
    }
    /**
     * 插入用户信息
     */
    private void insertUser(){
    	try{
			encryptedPassword = AesCrypto.encrypt(key, password);
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
    	
		DataStore dao = new UserDataDao();
		String date = StringUtils.getCurrentDate();
		dao.saveVipUser(username, encryptedPassword, faceUrl, true, true, date);
    }

	@Override
	public void onComplete() {
		// Created when the protocol reports completion; onFailure and onSuccess dismiss it only if
		// it exists.
		progressDialog = DialogHelper.createProgressDialog(this, R.string.vip_logining);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (loginTask != null) {
					loginTask.cancel();
				}
			}
		});
		
	}

	@Override
	public void onFailure(String code, String info) {
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		ErrorToast.showError(this, code, info);
	}

	@Override
	public void onSuccess(Boolean success, String code) {
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		reportLogin("1");
		AppHelper.showCenteredToast(R.string.vip_login_success);
		
		// Refreshed from the session before saving, so the stored value replaces the one read in
		// loadSavedUser.
		faceUrl = session.getFaceUrl();
		
		// The existence check decides between update and insert, which keeps each username to a
		// single row.
		boolean isSaved = new UserDataDao().hasVipUser(username);
		if(isSaved){//数据库中已有该用户则更新
			PpsLog.debug("ppsinfo", "更新用户数据库");
			updateUser();
		}else{
			PpsLog.debug("ppsinfo", "插入用户数据库");
			insertUser();
		}
		
		//登陆成功，返回数据
		Intent intent = new Intent();
		intent.setData(this.dataUri);
		// The caller receives the same data Uri it sent, under RESULT_OK.
		setResult(RESULT_OK, intent);
		finish();
	}
}
