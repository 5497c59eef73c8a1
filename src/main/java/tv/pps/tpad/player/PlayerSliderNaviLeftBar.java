package tv.pps.tpad.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import tv.pps.tpad.R;

/**
 * Indicator of the player slider's left bar: draws the highlight behind the chosen item (episode
 * list or download list) and slides it there in setAnimation.
 */
public class PlayerSliderNaviLeftBar extends View {

	private Drawable indicator;
	private Scroller scroller;
	// top of the indicator in this view; -1 until an item is chosen
	private int indicatorTop = -1;
	private int indicatorHeight = 0;

	public PlayerSliderNaviLeftBar(Context context) {
		super(context);
		init(context);
	}

	public PlayerSliderNaviLeftBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		indicator = context.getResources().getDrawable(R.drawable.left_yellow);
		scroller = new Scroller(context, new DecelerateInterpolator());
	}

	public void setAnimation(LinearLayout item) {
		int[] itemLocation = new int[2];
		int[] selfLocation = new int[2];
		item.getLocationInWindow(itemLocation);
		getLocationInWindow(selfLocation);
		int top = itemLocation[1] - selfLocation[1];
		indicatorHeight = item.getHeight();
		scroller.forceFinished(true);
		if (indicatorTop < 0) {
			indicatorTop = top;
		} else {
			scroller.startScroll(0, indicatorTop, 0, top - indicatorTop, 300);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (scroller.computeScrollOffset()) {
			indicatorTop = scroller.getCurrY();
			invalidate();
		}
		if (indicatorTop >= 0 && indicator != null) {
			indicator.setBounds(0, indicatorTop, getWidth(), indicatorTop + indicatorHeight);
			indicator.draw(canvas);
		}
	}
}
