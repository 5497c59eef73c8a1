/*
 * Runs the account registration screen. A click on the register button reads the name, password
 * and confirmation, checks them in a fixed order, and hands the name and password to
 * RegisterProtocol, with this fragment as the callback. The protocol's callbacks show or dismiss a
 * progress dialog and report errors. On success the screen opens the login fragment with the
 * entered name and password. The "iscleanstack" argument decides whether success resets the second
 * level or pops twice and opens a third level. The cancel button makes the same choice, but it
 * reads the static VipLoginFragment.cleanStack instead.
 */
package tv.pps.tpad.vip;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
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
import android.widget.TextView;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.channel.DetailsFragment;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.model.DetailsItem;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.util.DialogHelper;
import tv.pps.tpad.util.Validator;
import tv.pps.tpad.vip.account.BaseProtocol;
import tv.pps.tpad.vip.account.RegisterProtocol;
import tv.pps.tpad.vip.dialog.ErrorToast;

public class VipRegisterFragment extends BaseFragment implements BaseProtocol.ProtocolCallback<Boolean> {
    private final String placeholder = "";
    /**
     * These error texts are loaded once in onCreate and are null before that.
     */
    private String nameErrorText = null;
    private String passwordErrorText = null;
    private String confirmErrorText = null;
    private String emailErrorText = null;
    private TextView titleView;
    private Button registerButton;
    private EditText loginNameInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    /**
     * Copied from the "iscleanstack" argument; only the success path reads it.
     */
    private boolean cleanStack;
    
    /**
     * These fields are captured on each register click, and onSuccess reads them again to prefill
     * the login screen.
     */
    private String nameValue;
    private String passwordValue;
    private String confirmValue;
    private String hashedCredential;
    
    private LinearLayout cancelLayout;
    private ImageView nameClearIcon;
    private ImageView passwordClearIcon;
    private ImageView confirmClearIcon;
    /**
     * Created on the first valid submit and reused after that; cancelling the progress dialog
     * cancels it.
     */
    private RegisterProtocol registerTask;
    private int focusColor;
    private int normalColor;
	/**
	 * Created in onComplete and dismissed in onFailure or onSuccess when it is showing.
	 */
	private ProgressDialog progressDialog;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        focusColor = getResources().getColor(R.color.blue_focus);
        normalColor = getResources().getColor(R.color.white);
        nameErrorText = getActivity().getResources().getString(R.string.vip_regist_name_error);
        passwordErrorText = getActivity().getResources().getString(R.string.vip_regist_password_overflow);
        confirmErrorText = getActivity().getResources().getString(R.string.vip_regist_password_different);
        emailErrorText = getActivity().getResources().getString(R.string.vip_regist_email_illegal);
        // Needs arguments to be set; a fragment made without them throws NullPointerException
        // here.
        cleanStack = getArguments().getBoolean("iscleanstack");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.vip_register_fragment, container, false);
        // Must run before setListeners, because the listeners and focus calls dereference the
        // bound fields.
        bindViews(root);
        setListeners(root);
        return root;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showTitle(savedInstanceState);
    }
    
	@Override
	public boolean isDataReady() {
		// Always reports that no data is ready.
		return false;
	}
	
    public void bindViews(View root) {
    	titleView = (TextView) root.findViewById(R.id.title);
    	registerButton = (Button) root.findViewById(R.id.button_register);
    	loginNameInput = (EditText) root.findViewById(R.id.edittext_login_name);
    	passwordInput = (EditText) root.findViewById(R.id.edittext_login_password);
    	confirmPasswordInput = (EditText) root.findViewById(R.id.edittext_login_confirm_password);
    	
    	nameClearIcon = (ImageView) root.findViewById(R.id.imageView_name_clear);
    	passwordClearIcon = (ImageView) root.findViewById(R.id.imageView_password_clear);
    	confirmClearIcon = (ImageView) root.findViewById(R.id.imageView_confirm_password_clear);
    	
    	cancelLayout = (LinearLayout) root.findViewById(R.id.vip_cancel);
    }
    
    /**
     * 设置界面属性值及动作监听器
     */
    public void setListeners(View footer) {
    	// Branches on the static VipLoginFragment.cleanStack, not on this fragment's own
    	// cleanStack field.
    	cancelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FrameFragmentActivity activity = (FrameFragmentActivity) getActivity(); 
				VipLoginFragment vipLoginFragment = new VipLoginFragment();
				// The third-level count is read before the login screen opens, and
				// openDetailsFragment reopens details only when that count was 1.
				int level = activity.getThirdLevelCount();
				Bundle bundle = new Bundle();
				if (VipLoginFragment.cleanStack) {
					bundle.putBoolean("iscleanstack", true);
					bundle.putBoolean("isfocus", true);
					bundle.putBoolean("isformregister", false);
					vipLoginFragment.setArguments(bundle);
					activity.openSecondLevel(R.id.content_fg, vipLoginFragment, "");
					openDetailsFragment(activity, level);
				} else {
					activity.popFragment();
				}
			}
		});
    	
		registerButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Checks stop at the first failure: they set the error on that field, move focus
				// there and return, so only one error shows at a time.
				nameValue = loginNameInput.getText().toString();
				passwordValue = passwordInput.getText().toString();
				confirmValue = confirmPasswordInput.getText().toString();
				// Accepts 2 to 20 characters inclusive; for example, "x" fails, and so does a
				// 21-character name.
				if (nameValue.length() < 2 || nameValue.length() > 20) {
					loginNameInput.setError(nameErrorText);
					loginNameInput.requestFocus();
					return;
				}
				// A name of valid length must also pass the email check; for example, "ab" passes
				// the length rule but fails here unless Validator accepts it.
				if (!Validator.isValidEmail(nameValue)) {
					loginNameInput.setError(emailErrorText);
					loginNameInput.requestFocus();
					return;
				}
				// Accepts 6 to 20 characters inclusive; for example, "12345" is rejected.
				if (passwordValue.length() < 6 || passwordValue.length() > 20) {
					passwordInput.setError(passwordErrorText);
					passwordInput.requestFocus();
					return;
				}
				// The comparison is exact and case-sensitive; "Abc123" and "abc123" do not match.
				if (!confirmValue.equals(passwordValue)) {
					confirmPasswordInput.setError(confirmErrorText);
					confirmPasswordInput.requestFocus();
					return;
				}
				// Hashes the name joined directly to the password, then lowercases the uppercase
				// hex from digest; an empty result ends the click without submitting.
				hashedCredential = UserSession.digest(nameValue + passwordValue + "");
				hashedCredential = hashedCredential.toLowerCase();
				if (hashedCredential == null || hashedCredential.equals("")) {
					return;
				}
				// Clearing focus fires the focus listeners, which hide the soft keyboard before
				// the request starts.
				loginNameInput.clearFocus();
				passwordInput.clearFocus();
				confirmPasswordInput.clearFocus();
				if (null == registerTask) {
					registerTask = new RegisterProtocol(getActivity());
				}
				// The result comes back through onComplete, onFailure or onSuccess on this
				// fragment.
				registerTask.submit(nameValue, passwordValue, VipRegisterFragment.this);
			}
    	});
		
    	nameClearIcon.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v){
    			loginNameInput.setText("");
    		}
    	});
    	
    	passwordClearIcon.setOnClickListener(new OnClickListener(){
    		
    		@Override
    		public void onClick(View v){
    			passwordInput.setText("");
    		}
    	});
    	
    	confirmClearIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmPasswordInput.setText("");
			}
		});
    	
    	loginNameInput.setOnFocusChangeListener(new OnFocusChangeListener() {  
		    @Override  
		    public void onFocusChange(View v, boolean hasFocus) {  
		        if (hasFocus) {
		        	// Each input shows the keyboard when it gains focus and hides it when it loses
		        	// focus, through the static InputMethodManager on FrameFragmentActivity.
		        	FrameFragmentActivity.inputMethodManager.showSoftInput(loginNameInput, InputMethodManager.SHOW_IMPLICIT);
		        } else {
		        	FrameFragmentActivity.inputMethodManager.hideSoftInputFromWindow(loginNameInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        }
		    }  
		});
    	
    	passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {  
		    @Override  
		    public void onFocusChange(View v, boolean hasFocus) {  
		        if (hasFocus) {
		            FrameFragmentActivity.inputMethodManager.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
		        } else {
		        	FrameFragmentActivity.inputMethodManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        }
		    }  
		});
    	
    	confirmPasswordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					FrameFragmentActivity.inputMethodManager.showSoftInput(confirmPasswordInput, InputMethodManager.SHOW_IMPLICIT);
		        } else{
		        	FrameFragmentActivity.inputMethodManager.hideSoftInputFromWindow(confirmPasswordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        }
			}
		});
    	// The title text switches between the two colors loaded in onCreate as its focus changes.
    	titleView.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					titleView.setTextColor(focusColor);
				} else {
					titleView.setTextColor(normalColor);
				}
			}
		});
    	// 注册焦点获取
    	registerButton.setFocusable(true);
    	// Every control is made focusable, and cancel asks for focus last, so the screen opens
    	// with the cancel control focused.
    	loginNameInput.setFocusable(true);
    	confirmPasswordInput.setFocusable(true);
    	passwordInput.setFocusable(true);
    	confirmClearIcon.setFocusable(true);
        nameClearIcon.setFocusable(true);
        passwordClearIcon.setFocusable(true);
        cancelLayout.setFocusable(true);
        cancelLayout.requestFocus();
    }
    
    /**
     * 显示title信息
     */
    public void showTitle(Bundle bundle) {
    	// The bundle is ignored; the title and the register button are always set the same way.
    	titleView.setText(R.string.vip);
    	registerButton.setVisibility(View.VISIBLE);
    }
    
    /**
     * 三级页面数为1时，重新打开保存的详情页面
     */
    private void openDetailsFragment(FrameFragmentActivity activity, int thirdLevel) {
    	// Acts only when the count was exactly 1. It reads the DetailsItem stored under
    	// "rightDetailsKey" in the app extras and does nothing if that is null.
    	if (thirdLevel == 1) {
    		DetailsItem detailsItem = (DetailsItem) PPStvApp.getInstance().getExtras().get("rightDetailsKey");
    		if (detailsItem != null) {
    			Bundle bundleTwo = new Bundle();
    			bundleTwo.putString("detailsname", detailsItem.getDetailsName());
    	        bundleTwo.putString("detailsid", detailsItem.getDetailsId());
    	        bundleTwo.putString("classid", detailsItem.getClassId());
    	        bundleTwo.putString("classname", detailsItem.getClassName());
    	        bundleTwo.putString("subclassid", detailsItem.getSubClassId());
    	        bundleTwo.putString("subclassname", detailsItem.getSubClassName());
    	        PpsLog.debug("ppsinfo", "detailsname:" + detailsItem.getDetailsName());
    	        PpsLog.debug("ppsinfo", "detailsid:" + detailsItem.getDetailsId());
    	        PpsLog.debug("ppsinfo", "classid:" + detailsItem.getClassId());
    	        PpsLog.debug("ppsinfo", "classname" + detailsItem.getClassName());
    	        PpsLog.debug("ppsinfo", "subclassid" + detailsItem.getSubClassId());
    	        PpsLog.debug("ppsinfo", "subclassname" + detailsItem.getSubClassName());
    	        DetailsFragment detailsFragment = new DetailsFragment();
    	        detailsFragment.setArguments(bundleTwo);
    	        // The saved item's names and ids are passed so the details fragment can rebuild
    	        // the same page in detail_fg.
    	        activity.openThirdLevel(R.id.detail_fg, detailsFragment, detailsItem.getDetailsName());
    		}
    		
    	}
    }
    
    @Override
    public void onStop() {
    	// Null checks cover the case where the views were never bound. Clearing focus fires the
    	// listeners that hide the keyboard.
    	if (null != confirmPasswordInput) {
    		confirmPasswordInput.clearFocus();
    	}
    	if (null != loginNameInput) {
    		loginNameInput.clearFocus();
    	}
    	if (null != passwordInput) {
    		passwordInput.clearFocus();
    	}
        super.onStop();
    }

	@Override
	public void onComplete() {
		// Builds the progress dialog, and a cancel on it cancels registerTask.
		progressDialog = DialogHelper.createProgressDialog(getActivity(), R.string.vip_registing);
		progressDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (registerTask != null) {
					registerTask.cancel();
				}
			}
		});
	}

	@Override
	public void onFailure(String errorCode, String message) {
		// The dialog is dismissed only if it exists and is showing, because onComplete may not
		// have created it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		ErrorToast.showError(getActivity(), errorCode, message);
	}

	@Override
	public void onSuccess(Boolean result, String message) {
		AppHelper.showToast(R.string.vip_regist_success);
		FrameFragmentActivity activity = (FrameFragmentActivity) getActivity(); 
		VipLoginFragment vipLoginFragment = null;
		int level = activity.getThirdLevelCount();
		Bundle bundle = new Bundle();
		
		// The login fragment gets isformregister true, plus the name and password entered here for
		// prefilling.
		bundle.putBoolean("isformregister", true);
		bundle.putString("name", nameValue);
		bundle.putString("password", passwordValue);
		
		if (cleanStack) {
            PpsLog.debug("ppsinfo","注册完成，进入登陆页面");
    		bundle.putBoolean("iscleanstack", true);
    		bundle.putBoolean("isfocus", true);
    		vipLoginFragment = new VipLoginFragment();
    		vipLoginFragment.setArguments(bundle);
    		activity.openSecondLevel(R.id.content_fg, vipLoginFragment, "");
            openDetailsFragment(activity, level);
        } else {
            PpsLog.debug("ppsinfo","注册完成，返回上个页面");
    		// Pops twice and then opens login as a third level in content_fg, with iscleanstack
    		// false.
    		activity.popFragment();
    		activity.popFragment();
    		bundle.putBoolean("iscleanstack", false);
    		bundle.putBoolean("isfocus", true);
    		vipLoginFragment = new VipLoginFragment();
    		vipLoginFragment.setArguments(bundle);
    		activity.openThirdLevel(R.id.content_fg, vipLoginFragment, "");
        }
		
		// The dialog is dismissed after navigation, and only if it is showing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
