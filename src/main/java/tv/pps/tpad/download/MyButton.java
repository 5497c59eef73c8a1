package tv.pps.tpad.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

/**
 * The confirm button under the folder list of the download path page. D-pad up moves the focus to
 * the view given to setUpView (the folder list while it is shown); with none set, the button
 * handles the key as usual.
 */
public class MyButton extends Button {

	private View upView;

	public MyButton(Context context) {
		super(context);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setUpView(View v) {
		upView = v;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP && upView != null && upView.requestFocus()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
