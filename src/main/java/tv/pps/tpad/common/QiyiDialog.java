/*
 * Builds and at once shows a dialog that recommends another app. The dialog has an image loaded
 * from a fixed remote address, with a bundled drawable passed alongside it. A confirm button
 * closes the dialog and starts the app download through ApkHelper, and a close icon only dismisses
 * it.
 */
package tv.pps.tpad.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.R;
import tv.pps.tpad.utils.ApkHelper;

public class QiyiDialog {

	/**
	 * 推荐的回调接口
	 *
	 */
	public interface ButtonClickListener {
		public void onClick(AlertDialog dialog);
	}

	private Context mContext;
	private AlertDialog dialog;
	private AlertDialog.Builder builder;
	private Button confim;
	private ImageView image;
	private ImageView cloesBtn;
	private ImageLogic mImageLogic;
	private final static String DOWNLOAD_URL = "http://download.videoapp.example/android/partners/am/push_partner_pad_1080p.jpg";

	/**
	 * 构造函数 初始化一些组件
	 * */
	private QiyiDialog(Context context) {
		builder = new AlertDialog.Builder(context);
		// show() is called before initViews calls setContentView, so the dialog has already been
		// created when the custom layout replaces its content.
		dialog = builder.create();
		dialog.show();
		initViews(context);
		// mContext is set after initViews, but the confirm listener reads it only on click, and by
		// then it has been assigned.
		mContext = context;
	}

	public static QiyiDialog creatDialog(Context context) {
		return new QiyiDialog(context);
	}

	
	private void initViews(Context context) {
		mImageLogic = ImageLogic.create(context);
		dialog.setContentView(R.layout.dialog_qiyi_download);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		image = (ImageView) dialog.findViewById(R.id.recommend_image);
		cloesBtn = (ImageView) dialog.findViewById(R.id.recommend_close);
		confim = (Button) dialog.findViewById(R.id.recommend_button);
		confim.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ApkHelper.downloadLeftQiyiApk(mContext);
			}
		});
		cloesBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		mImageLogic.display(image, DOWNLOAD_URL, R.drawable.qiyi_dowload);
	}

}
