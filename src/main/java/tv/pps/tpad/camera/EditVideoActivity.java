/*
 * Lets the user pick and add tags for a video, then returns the chosen ones to the caller. The
 * list starts with three fixed tags. Tags passed in the "tag" extra mark matching fixed tags as
 * selected, or are appended as selected custom tags. The confirm button appends the typed text as
 * a new selected tag if it is non-empty, at most four characters long and not already present.
 * Tapping a row toggles its selection, and the finish layout returns every selected name under
 * "edit_key" with RESULT_OK.
 */
package tv.pps.tpad.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import tv.pps.tpad.R;
import tv.pps.tpad.common.SettingsPrefs;

public class EditVideoActivity extends Activity{
	
	/**
	 * Shared by reference with the adapter, so adding items or flipping selected and then calling
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	private ArrayList<TagItem> tags = new ArrayList<TagItem>();
	private TagAdapter adapter;
	private Button confirmButton;
	private LinearLayout addTypeLayout;
	private EditText inputEdit;
	private TextView titleView;
	private ListView listView;
	private Button closeButton;
	private SettingsPrefs commonHelper;
	private ImageView iconView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_edit_video_main);
		this.commonHelper = SettingsPrefs.getInstance(); 
//		获得标签
		String[] tagsEdit = this.getIntent().getStringArrayExtra("tag");
//		添加初始标签
		TagItem item1 = new TagItem();
		// Fixed tags sit at indexes 0, 1 and 2; the matching loop below hard-codes those indexes.
		item1.selected = false;
		item1.name = "美食";
		tags.add(item1);
		TagItem item2 = new TagItem();
		item2.selected = false;
		item2.name = "娱乐";
		tags.add(item2);
		TagItem item3 = new TagItem();
		item3.selected = false;
		item3.name = "生活";
		tags.add(item3);
//		从上次编辑传递过来的标签
		if (tagsEdit != null) {
			// Example: an extra of ["娱乐", "abc"] selects index 1 and appends "abc" as selected;
			// the same custom name passed twice is appended twice, since this loop does no
			// duplicate check.
			for (int i = 0; i < tagsEdit.length; i++) {
				String lastTag = tagsEdit[i];
				if ("美食".equals(lastTag)) {
					tags.get(0).selected = true;
				} else if ("娱乐".equals(lastTag)) {
					tags.get(1).selected = true;
				} else if("生活".equals(lastTag)) {
					tags.get(2).selected = true;
				} else {
					TagItem item = new TagItem();
					item.selected = true;
					item.name = tagsEdit[i];
					tags.add(item);
				}
			}
		}
		
		confirmButton = (Button)findViewById(R.id.edit_video_button);
		addTypeLayout = (LinearLayout)findViewById(R.id.upload_add_type);
		inputEdit = (EditText)findViewById(R.id.edit_video_edit);
		iconView =(ImageView)findViewById(R.id.dialog_icon);
		this.inputEdit.requestFocus();
		closeButton = (Button)findViewById(R.id.dialog_close);
		titleView = (TextView)findViewById(R.id.dialog_title);
		listView =(ListView)findViewById(R.id.edit_video_listview);
		adapter = new TagAdapter(this, tags);
		listView.setAdapter(adapter);
//		初始化界面
		titleView.setText("编辑视频标签");
		iconView.setImageResource(R.drawable.tab_paike_uploading);
//		关闭按钮
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				EditVideoActivity.this.finish();
			}
		});
//		确认按钮
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Ends false only if some existing tag has the same name: each mismatch resets it
				// to true, but the first match breaks out of the loop. With the fixed tags and
				// input "生活", it ends false and the duplicate toast is shown.
				boolean isTheSame = true;
				if (inputEdit.getText() != null && !"".equals(inputEdit.getText().toString())) {
					// Length counts UTF-16 chars, so "美食" (2) passes and "hello" (5) is rejected.
					if (inputEdit.getText().toString().length() <= 4) {
						TagItem item = new TagItem();
						item.selected = true;
						item.name = inputEdit.getText().toString();
						for (TagItem tag : tags) {
							if (item.name.equals(tag.name)) {
								isTheSame = false;
								break;
							} else {	
								isTheSame = true;
							}
						}
						if(isTheSame){
							tags.add(item);
							adapter.notifyDataSetChanged();
							// Always true here, because empty input was rejected above, so the
							// field is cleared after every add.
							if (item.name.length() > 0) {
								inputEdit.setText("");
							}
							if (listView != null) {
						    	// Always-scroll transcript mode keeps the list scrolled to the
						    	// newly appended last row.
						    	listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						    }
							hideKeyboard();
						}else{
							Toast.makeText(EditVideoActivity.this, "标签名已存在", Toast.LENGTH_SHORT).show();
				            hideKeyboard();
				            inputEdit.setText("");
						}
						
					}else {
						Toast.makeText(EditVideoActivity.this, "标签名称不能超过四个字", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(EditVideoActivity.this, "输入内容不能为空", Toast.LENGTH_SHORT).show(); 
				}
			}
		});
//		完成按钮
		addTypeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Collects selected names in list order, so fixed tags come before custom ones;
				// with none selected, the array is empty rather than null.
				Bundle bundle = new Bundle();
				ArrayList<String> nameList = new ArrayList<String>();
				for(TagItem temp: tags)
				{
					if (temp.selected) {
						nameList.add(temp.name);
					}
				}
				String[] name = new String[nameList.size()];
				for (int i = 0; i < name.length; i ++) {
					name[i] = nameList.get(i);
				}
				bundle.putStringArray("edit_key", name);
				Intent intent = new Intent();
				intent.putExtras(bundle);
//				将Bundle返回到上一级
				EditVideoActivity.this.setResult(RESULT_OK, intent);
				hideKeyboard();
				EditVideoActivity.this.finish();
			}
		});
//		切换标签选中状态
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
		    	// Flips the item in the shared list directly; no entry is added or removed.
		    	if (adapter != null) {
		    		TagItem tag = adapter.getTag(position);
				    tag.selected = !tag.selected;
				    adapter.notifyDataSetChanged();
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
	
	private void hideKeyboard() {
	    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    // Hides the soft keyboard for the window that holds the currently focused view.
	    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0); 
	}
	
	static class TagItem
	{
		public String name;
		public boolean selected;
	}
	
	static class TagAdapter extends BaseAdapter
	{

		private LayoutInflater inflater;
		private ArrayList<TagItem> tags;
		
		public TagAdapter(Activity context, ArrayList<TagItem> tags)
		{
			inflater = context.getLayoutInflater();
			this.tags = tags;
		}

		/**
		 * Returns the live item, so changes to it reach the list; getItem returns null and
		 * getItemId returns 0, so callers here use getTag.
		 */
		public TagItem getTag(int index) {
			return tags.get(index);
		}
		
		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
		    // Rows are recycled, so both the icon and the text are set on every call to show this
		    // position's state.
		    if (v == null) {
		        v = inflater.inflate(R.layout.camera_edit_item, null);
		    }
		    TagItem tag = tags.get(position);
		    TextView textview = (TextView)v.findViewById(R.id.edit_item_text);
		    ImageView iv = (ImageView)v.findViewById(R.id.edit_item_iv);
		    if (tag.selected) {
		    	iv.setBackgroundResource(R.drawable.ic_new_select);
		    } else {
		    	iv.setBackgroundResource(R.drawable.ic_new_unselect);
		    }
		    textview.setText(tag.name);
			return v;
		}
		
	}
}
