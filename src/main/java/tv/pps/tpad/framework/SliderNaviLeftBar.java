package tv.pps.tpad.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import tv.pps.tpad.R;

/**
 * 侧边栏的指示器: draws the highlight (left_yellow) behind the selected left-bar button and slides
 * it to the button passed to setAnimation.
 */
public class SliderNaviLeftBar extends View {

	private static final int DURATION = 300;

	private Drawable indicator;
	private Scroller scroller;
	/** top of the indicator, in this view's coordinates; -1 until a button is chosen */
	private int indicatorTop = -1;
	private int indicatorHeight = 0;
	private View target;

	public SliderNaviLeftBar(Context context) {
		super(context);
		init(context);
	}

	public SliderNaviLeftBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SliderNaviLeftBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		indicator = context.getResources().getDrawable(R.drawable.left_yellow);
		scroller = new Scroller(context, new DecelerateInterpolator());
	}

	/**
	 * 移动指示器到指定的按钮
	 */
	public void setAnimation(FrameLayout item) {
		if (item == null) {
			return;
		}
		target = item;
		int top = topOf(item);
		indicatorHeight = item.getHeight();
		if (indicatorTop < 0 || getHeight() == 0) {
			// first placement (or not laid out yet): no animation
			scroller.forceFinished(true);
			indicatorTop = top;
			invalidate();
			return;
		}
		scroller.forceFinished(true);
		scroller.startScroll(0, indicatorTop, 0, top - indicatorTop, DURATION);
		invalidate();
	}

	/** top of the button relative to this view */
	private int topOf(View item) {
		int[] itemLocation = new int[2];
		int[] selfLocation = new int[2];
		item.getLocationInWindow(itemLocation);
		getLocationInWindow(selfLocation);
		return itemLocation[1] - selfLocation[1];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (scroller.computeScrollOffset()) {
			indicatorTop = scroller.getCurrY();
			invalidate();
		} else if (target != null) {
			// the buttons may have moved since (first layout, bar laid out again)
			indicatorTop = topOf(target);
			indicatorHeight = target.getHeight();
		}
		if (indicatorTop < 0 || indicator == null) {
			return;
		}
		int height = indicatorHeight > 0 ? indicatorHeight : indicator.getIntrinsicHeight();
		indicator.setBounds(0, indicatorTop, getWidth(), indicatorTop + height);
		indicator.draw(canvas);
	}
}
