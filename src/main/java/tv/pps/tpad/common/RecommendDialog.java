/*
 * Shows a promotional dialog from a custom layout. The layout holds an image loaded by ImageLogic
 * with a bundled placeholder, a close icon, and a button that dismisses the dialog and calls
 * ApkUtils.sidebarDownload. createDialog both builds and shows it, so callers receive a dialog
 * that is already visible.
 */
package tv.pps.tpad.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.R;
import tv.pps.tpad.util.ApkUtils;

public class RecommendDialog {
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private ImageView recommendImage, recommendClose;
	private Button recommendButton;
	private ImageLogic imageLogic;
	private Context context;
	
	/**
	 * The dialog is shown before initViews sets its content view and looks up the image and
	 * buttons in it.
	 */
	private RecommendDialog(Context context){
		builder = new AlertDialog.Builder(context);
		dialog = builder.create();
		dialog.show();
		
		initViews(context);
		// Assigned after initViews, but the button listener reads this field only when clicked,
		// and by then it is set.
		this.context = context;
	}
	
	public static RecommendDialog createDialog(Context context){
		return new RecommendDialog(context);
	}
	
	private void initViews(Context context){
		imageLogic = ImageLogic.create(context);
		dialog.setContentView(R.layout.dialog_qiyi_download);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		
		recommendImage = (ImageView)dialog.findViewById(R.id.recommend_image);
		recommendClose = (ImageView)dialog.findViewById(R.id.recommend_close);
		recommendButton = (Button)dialog.findViewById(R.id.recommend_button);
		
		recommendButton.setOnClickListener(new View.OnClickListener() {
			// 点击按钮后 侧滑加载普通下载
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				ApkUtils.sidebarDownload(RecommendDialog.this.context);
			}
		});
		
		recommendClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		// R.drawable.qiyi_dowload is passed as the local image used alongside the remote one.
		imageLogic.display(recommendImage, "http://download.vendor.example/android/partners/am/push_pad_1080p.jpg", R.drawable.qiyi_dowload);
	}
}
