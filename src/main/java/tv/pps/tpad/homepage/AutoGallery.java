/*
 * Gallery subclass that turns each fling into a single one-step move by replaying the gesture as a
 * left or right D-pad key press. It also stops a left key press when the focused item is a blank
 * spacer. Because onFling hands off to onKeyDown, touch and key navigation pass through the same
 * blank-item check.
 */
package tv.pps.tpad.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

public class AutoGallery extends Gallery {
	
	
	public AutoGallery(Context context) {
		super(context);
	}
	
	public AutoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * True only when the finger ended strictly to the right of where it went down; equal x values
	 * count as a left fling.
	 */
	private boolean isFlingRight(MotionEvent e1, MotionEvent e2) {
		boolean isFlingRight = false;
		float currentX = e2.getX();
		float downX = e1.getX();
		
		if (currentX >downX){
			isFlingRight = true;
		}
		return isFlingRight;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = false;
		if ((e1!=null) && (e2!=null )){
			boolean isFlingRight = isFlingRight(e1, e2);  // 判断滑动方向
			// A rightward swipe moves to the previous item, just as the left D-pad key does,
			// whatever the fling velocity.
			if (isFlingRight){
				result = onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			}else{
				result = onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
		}else{
			result = super.onFling(null, null, velocityX, velocityY);
		}
		return result;
	}
	

	/* 控制前后有空白栏的Item不能被选中 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			View focusedChild = this.getFocusedChild();
			
			if(focusedChild != null && focusedChild.getTag().equals(HomepageGalleryAdapter.BLANK_TAG)){
				result = true;
				this.clearFocus();
			}else{
				result =  super.onKeyDown(keyCode, event);
			}
			
			break;

		default:
			result =  super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	
}
