/*
 * Wraps a PopupWindow of fixed width and content-driven height that closes on a touch outside it.
 * Subclasses supply a content view, may override prepare, and call show, which applies background,
 * focus and touch settings. Placing the window on screen is left to the subclass.
 */
package tv.pps.tpad.channel;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupBase {

	protected PopupWindow popupWindow;
	protected WindowManager windowManager;
	protected int width; 
	
	protected Context context;
	protected Drawable background=null;
	
	protected View contentView;
	public PopupBase(Context context,int width) {
		this.context = context;
		popupWindow = new PopupWindow(context);
		// Returning true consumes the outside touch after dismissing; other events pass through to
		// the popup.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		this.width=width;
		popupWindow.setWidth(width);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	protected void onDismiss() {

	}

	protected void show() {
		if(contentView==null){
			// show requires setContentView, or a subclass, to have assigned contentView first.
			throw new IllegalStateException("mRootView==null");
		}
		// prepare runs before the window settings so a subclass can adjust the content or
		// background first.
		prepare();
		if(background==null)
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		else popupWindow.setBackgroundDrawable(background);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(contentView);
		
	}

	protected void prepare() {

	}

	public 	void setContentView(View i)
	{
		contentView=i;
		popupWindow.setContentView(i);
	}
	
	public void dismiss() {
		popupWindow.dismiss();
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

}
