/*
 * Draws a row of count filled dots centred in the view, the one at selection in selectedColor and
 * the rest in normalColor. Sizes come from XML attributes with fallbacks; setCount re-measures and
 * redraws, setSeletion only redraws.
 */
package tv.pps.tpad.homepage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import tv.pps.tpad.R;

/**
 * 推荐画廊下方的圆点指示器. Attributes (R.styleable.FlowIndicator): count, radius, space,
 * point_normal_color, point_seleted_color.
 */
public class FlowIndicator extends View {

	private int count;
	private float radius;
	private float space;
	private int normalColor;
	private int selectedColor;
	private int selection = 0;
	private Paint paint;

	public FlowIndicator(Context context) {
		this(context, null);
	}

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowIndicator);
		count = a.getInteger(R.styleable.FlowIndicator_count, 0);
		// The fallbacks of 4 and 8 are raw pixels, not dp.
		radius = a.getDimension(R.styleable.FlowIndicator_radius, 4);
		space = a.getDimension(R.styleable.FlowIndicator_space, 8);
		normalColor = a.getColor(R.styleable.FlowIndicator_point_normal_color, 0xffaaaaaa);
		selectedColor = a.getColor(R.styleable.FlowIndicator_point_seleted_color, 0xffff9900);
		a.recycle();
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	public void setCount(int count) {
		this.count = count;
		// Resets a selection that falls outside the new count to the first dot.
		if (selection >= count) {
			selection = 0;
		}
		requestLayout();
		invalidate();
	}

	public void setSeletion(int index) {
		selection = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The trailing +1 offsets the int truncation; with radius 4, space 8, count 5 and no
		// padding the width is 5*8 + 4*8 + 1 = 73.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
				+ (count > 0 ? (count - 1) * space : 0) + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (count <= 0) {
			return;
		}
		float total = count * 2 * radius + (count - 1) * space;
		// Centres the row: in a 73-wide view total is 72, so the first centre is 0.5 + 4 = 4.5.
		float x = (getWidth() - total) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			// setSeletion does no range check, so an index outside 0..count-1 leaves every dot in
			// normalColor.
			paint.setColor(i == selection ? selectedColor : normalColor);
			canvas.drawCircle(x, y, radius, paint);
			x += 2 * radius + space;
		}
	}
}
