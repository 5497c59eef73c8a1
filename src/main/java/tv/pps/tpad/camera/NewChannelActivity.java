/*
 * Shows a form for creating a new channel. onCreate displays a loading prompt and asks
 * NetworkCache to load JSON from the datacenter URL; messageHandler then shows the form through
 * populateCategories on message 100, or the error view on 101. The categories come from PPStvApp
 * extras under "classKey", not from the message. The create button checks the name against the
 * "channlelist" extra, the user key and both fields, then CreateChannelTask sends the request off
 * the main thread. Its result, like a back press, returns RESULT_OK with a "createSuc" flag.
 */
package tv.pps.tpad.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.loader.NetworkCache;
import tv.pps.tpad.model.ChannelItem;
import tv.pps.tpad.util.HttpUtil;
import tv.pps.tpad.vip.UserSession;

public class NewChannelActivity extends Activity {
	private LinearLayout createLayout; // 创建频道按钮
	private LinearLayout loadingLayout;
	private LinearLayout errorLayout;
	private LinearLayout emptyLayout;
	private FrameLayout promptLayout;
	private LinearLayout formLayout;
	private TextView titleView;
	private Button closeButton;
	private ImageView iconView;
	/**
	 * Created with the id 16 and messageHandler, so load results arrive as messages 100 or 101.
	 */
	private NetworkCache loader; 
	private StatReporter statReporter = StatReporter.getInstance();
	private CameraService cameraService = CameraService.getInstance();
	private Spinner categorySpinner;
	private List<ChannelItem> categories;
	private HashMap<String, String> params;
	private String sessionKey;
	private String userId;
	private EditText nameEdit;
	private EditText introEdit;
	private String channelName;
	private String channelIntro;
	/**
	 * Set only after a successful creation; both exit paths report it as "createSuc".
	 */
	private boolean created;
	private Handler messageHandler = new Handler() { // 消息处理
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				PpsLog.debug("listlogic", "获取拍客分类成功");
				populateCategories();
			} else if (msg.what == 101) {
				PpsLog.debug("listlogic", "获取拍客分类失败");
				showError();
			}
		}
	};
	
	/**
	 * Replaced in onCreate by the intent extra, which is null when the caller passed no list; the
	 * duplicate check then skips it.
	 */
	private ArrayList<String> existingNames = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_new_channel_main);		
		Intent i = getIntent();
		existingNames = i.getStringArrayListExtra("channlelist");
		this.closeButton = (Button) findViewById(R.id.dialog_close);
		this.iconView = (ImageView) findViewById(R.id.dialog_icon);
		this.createLayout = (LinearLayout) findViewById(R.id.new_channel);
		this.titleView = (TextView) findViewById(R.id.dialog_title);
		this.categorySpinner = (Spinner) findViewById(R.id.new_channel_spinner);
		this.loadingLayout = (LinearLayout) findViewById(R.id.loading);
		this.errorLayout = (LinearLayout) findViewById(R.id.error);
		this.emptyLayout = (LinearLayout) findViewById(R.id.empty);
		this.promptLayout = (FrameLayout) findViewById(R.id.prompt_framelayout);
		this.formLayout = (LinearLayout) findViewById(R.id.new_channel_ll);
		this.nameEdit = (EditText) findViewById(R.id.nc_et_name);
		this.introEdit = (EditText) findViewById(R.id.nc_et_resume);
		// Starts with the form hidden and the loading prompt showing until the category load
		// reports back.
		formLayout.setVisibility(View.GONE);
		promptLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		if (cameraService != null) {
			// userId stays null without a CameraService, and the create button then asks the user
			// to log in.
			userId = cameraService.getUserKey();
		}
		// Despite its name, sessionKey holds the datacenter URL that both requests are sent to.
		sessionKey = statReporter.getDatacenterUrl();
		
		iconView.setImageResource(R.drawable.tab_paike_uploading);
		titleView.setText("新建频道");
		loader = new NetworkCache(this, 16, messageHandler);
		params = statReporter.buildCommonParams(userId);
		loader.loadJson(sessionKey, params);
		
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NewChannelActivity.this.finish();
			}

		});
		
		createLayout.setFocusable(true);
		createLayout.setOnClickListener(new OnClickListener() { // 创建频道
			@Override
			public void onClick(View v) {
				// Checks run in order: existing name (exact, case-sensitive, untrimmed), then user
				// key, then empty name, then empty intro.
				if (existingNames != null) {
					if (nameEdit.getText() != null && existingNames.contains(nameEdit.getText().toString())) {
						Toast.makeText(NewChannelActivity.this, "该频道名已存在", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if(userId==null){
					Toast.makeText(NewChannelActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
					return;
				}
				if (nameEdit.getText() == null || "".equals(nameEdit.getText().toString())) {
					Toast.makeText(NewChannelActivity.this, "频道名称不能为空", Toast.LENGTH_SHORT).show();
				} else if (introEdit.getText() == null || "".equals(introEdit.getText().toString())) {
					Toast.makeText(NewChannelActivity.this, "频道简介不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// Field text is copied here on the UI thread for the background task to use.
					channelName = nameEdit.getText().toString();
					channelIntro = introEdit.getText().toString();
					new CreateChannelTask().execute();
				}
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back always returns RESULT_OK; the "createSuc" flag tells the caller whether a channel
		// was made.
		Bundle bundle = new Bundle();
		bundle.putBoolean("createSuc", created);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		NewChannelActivity.this.finish();
	}
	
	public void populateCategories() {
		// The first category is left out of the spinner, so four categories give three entries:
		// items 1 to 3.
		this.categories = (List<ChannelItem>) PPStvApp.getInstance().getExtras().get("classKey");
		if (categories != null && categories.size() > 0) {
			final String[] cchildren = new String[categories.size() - 1];
			for (int i = 0; i < categories.size() - 1; i++) {
				cchildren[i] = categories.get(i + 1).getClassName();
			}
			ArrayAdapter<String> aadapter = new ArrayAdapter<String>(this, R.layout.camera_spinner_item, cchildren);
			aadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			categorySpinner.setAdapter(aadapter);
			formLayout.setVisibility(View.VISIBLE);
			promptLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
		} else { // 获取数据为空
			// A null or empty category list shows the error view instead of the form.
			showError();
		}
	}
	
	public void showError() {
		loadingLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}
	
	class CreateChannelTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return createChannel(params);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			handleResult(result);
		}
		
		protected Boolean createChannel(Void... params) {
			String sessionKey = statReporter.getDatacenterUrl();
			String selectedCategory;
			// Maps the selected label back to a class id by exact name match, first match wins.
			// With no match the method returns false without sending a request.
			selectedCategory = (String) categorySpinner.getItemAtPosition(categorySpinner.getSelectedItemPosition());
			String classKey = null;
			for (ChannelItem category : categories) {
				if (selectedCategory != null && selectedCategory.equals(category.getClassName())) {
					classKey = category.getClassId();
					break;
				}
			}
			if (classKey == null)
				return false;
			
			// Only logs the login state; the request is sent either way.
			if (UserSession.getInstance().isLoggedIn()) {
				PpsLog.debug("ppsinfo", "---1--->");
			}else {
				PpsLog.debug("ppsinfo", "----2-->");
			}
			// Success requires a non-empty response whose "retcode" string is "200". A parse error
			// or missing key lands in the catch and gives false.
			String respond = HttpUtil.doRequest(sessionKey, statReporter.buildAddChannelParams(userId, channelName, channelIntro, classKey));
			if (respond != null && !respond.equals("")) {
				try {
					JSONObject jo = new JSONObject(respond);
					if (jo.getString("retcode").equals("200")) {
						return true;
					}
				} catch (Exception e) {
					PpsLog.warn("ppsinfo", "添加订阅操作失败");
					return false;
				}
			}
			return false;
		}
		
		protected void handleResult(Boolean result) {
			// Sets the "createSuc" result and finishes on success; on failure it clears both
			// fields so the user types them again.
			super.onPostExecute(result);
			if (result) { // 创建频道成功
				created = true;
				Toast.makeText(NewChannelActivity.this, "创建频道成功", Toast.LENGTH_SHORT).show();
				Bundle bundle = new Bundle();
				bundle.putBoolean("createSuc", created);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				NewChannelActivity.this.setResult(Activity.RESULT_OK, intent);
				NewChannelActivity.this.finish();
			} else { // 创建频道失败
				Toast.makeText(NewChannelActivity.this, "创建频道失败，请重新创建", Toast.LENGTH_SHORT).show();
				if (nameEdit != null) {
					nameEdit.setText("");
				}
				
				if (introEdit != null) {
					introEdit.setText("");
				}
			}
		}
	}
}
