package tv.pps.tpad.channel;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import tv.pps.tpad.R;

/**
 * Popup with up, down and copy entries, placed above or below an anchor view. An arrow points at
 * the anchor.
 */
public class ReviewQuickAction extends PopupBase implements PopupWindow.OnDismissListener {
	private LayoutInflater inflater;
	// our child views
	private ImageView arrowUp;
	private ImageView arrowDown;
	private LinearLayout upLayout;
	private LinearLayout downLayout;
	private LinearLayout copyLayout;
	private TextView upTitle;
	private TextView downTitle;
	private TextView copyTitle;
	private ImageView upIcon;
	private ImageView downIcon;

	// our listeners
	private UpClickListener upListener;
	private DownClickListener downListener;
	private CopyClickListener copyListener;
	private DismissListener dismissListener;

	// if user has clicked one of our buttons
	private boolean clicked;

	public ReviewQuickAction(Context context,int width) {
		super(context,width);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initViews(R.layout.details_review_quickaction);
	}

	public void initViews(int layoutId) {
		// Inflated without a parent, so the root's layout params are set explicitly below. All
		// later lookups assume this layout has every id used here.
		contentView = (ViewGroup) inflater.inflate(
				layoutId, null);
		// obtain views from inflated layout
		arrowDown = (ImageView) contentView.findViewById(R.id.arrow_down);
		arrowUp = (ImageView) contentView.findViewById(R.id.arrow_up);

		upLayout = (LinearLayout) contentView.findViewById(R.id.up_layout);
		downLayout = (LinearLayout) contentView.findViewById(R.id.down_layout);
		copyLayout = (LinearLayout) contentView.findViewById(R.id.copy_layout);

		upTitle = (TextView) contentView.findViewById(R.id.up_title);
		downTitle = (TextView) contentView.findViewById(R.id.down_title);
		copyTitle = (TextView) contentView.findViewById(R.id.copy_title);

		upIcon = (ImageView) contentView.findViewById(R.id.up_icon);
		downIcon = (ImageView) contentView.findViewById(R.id.down_icon);

		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		upLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (upListener != null) {
					upListener.onUpClick();
				}
				// Marks this dismissal as caused by a button, so onDismiss skips the dismiss
				// listener.
				clicked = true;
				// post a dismiss
				v.post(new Runnable() {
					public void run() {
						// Dismissal is posted so the click finishes being handled before the
						// window closes.
						dismiss();
					}
				});
			}
		});

		downLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (downListener != null) {
					downListener.onDownClick();
				}
				clicked = true;
				// post a dismiss
				v.post(new Runnable() {
					public void run() {
						dismiss();
					}
				});

			}
		});

		copyLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (copyListener != null) {
					copyListener.onCopyClick();
				}
				clicked = true;
				// post a dismiss
				v.post(new Runnable() {
					public void run() {
						dismiss();
					}
				});

			}
		});

		setContentView(contentView);
	}

	/**  Show the popup view next to the anchor: above it when there is
	 * room, otherwise below it.
	 * 
	 * @param anchor
	 *            the view which the popup view should be aligned to
	 */
	public void showAt(View anchor) {
		show();

		// clicked should be set to false each time the popup appears
		int[] anchorLocation = new int[2];
		// Reset on every show, so a dismissal without a button click this time reaches the dismiss
		// listener.
		clicked = false;

		// location of the anchor on screen
		anchor.getLocationOnScreen(anchorLocation);
		Rect anchorRect = new Rect(anchorLocation[0], anchorLocation[1],
				anchorLocation[0] + anchor.getWidth(), anchorLocation[1]
						+ anchor.getHeight());
		// Left x is (anchorWidth - width) / 2 + anchorX. For example, anchorX 300, anchorWidth 400
		// and width 200 give an offset of 100 and a left x of 400.
		int xOffsetOfAnchor = (anchor.getWidth() - width) / 2;

		// Measuring first fills in the measured heights read below. They are 0 before the first
		// layout.
		contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// measured heights of the content, the arrow and the container
		int contentViewHeight = contentView.getMeasuredHeight();
		int arrowHeight = arrowDown.getMeasuredHeight();
		int containerHeight = upLayout.getMeasuredHeight();

		int arrowPos;
		int leftXOffset;
		int topYOffset;
		
		leftXOffset = xOffsetOfAnchor + anchorLocation[0];
		topYOffset = anchorLocation[1];

		boolean onTop;
		// not enough room above the anchor: show below it
		if (contentViewHeight > anchorRect.top) {
			// Below the anchor, the popup starts arrowHeight above the anchor's bottom edge. For
			// example, bottom 500 and arrow 20 give y 480.
			topYOffset = anchorRect.bottom - arrowHeight;
			onTop = false;
		} else {
			// Above the anchor, only upLayout's height plus the arrow is subtracted. For example,
			// top 400, upLayout 60 and arrow 20 give y 320.
			topYOffset = anchorRect.top - containerHeight - arrowHeight;
			onTop = true;
		}

		// A popup above the anchor shows the downward arrow pointing at it. A popup below shows
		// the upward one.
		arrowPos = onTop ? R.id.arrow_down : R.id.arrow_up;
		highlightArrow(arrowPos);
		applyAnimation(onTop);

		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, leftXOffset,
				topYOffset);
	}

	private void applyAnimation(boolean isOnTop) {
		// Set before showAtLocation, because the style is applied when the window is shown.
		int style = isOnTop ? R.style.Animations_PopUpMenu_Center
				: R.style.Animations_PopDownMenu_Center;
		popupWindow.setAnimationStyle(style);
	}

	/**
	 * Show the arrow with the given id and hide the other one
	 * 
	 * @param index
	 *            the id representing the arrow to show
	 */
	private void highlightArrow(int index) {
		// Any id other than arrow_up shows the down arrow.
		View showArrow = (index == R.id.arrow_up) ? arrowUp : arrowDown;
		View hideArrow = (index == R.id.arrow_up) ? arrowDown : arrowUp;

		showArrow.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the hidden arrow's space in the layout, so measured sizes do not change
		// with the direction.
		hideArrow.setVisibility(View.INVISIBLE);

	}

	public void setIconStates(boolean isUpState, boolean isDownState) {
		if (isUpState) {
			upIcon.setImageResource(R.drawable.ic_up_yellow);
		} else {
			upIcon.setImageResource(R.drawable.ic_up);
		}
		if (isDownState) {
			downIcon.setImageResource(R.drawable.ic_down_yellow);
		} else {
			downIcon.setImageResource(R.drawable.ic_down);
		}
	}

	public void setCounts(String upCount, String downCount) {
		// Counts are wrapped in brackets with a suffix. For example, "12" becomes "[12支持]".
		String upLabel = "[" + upCount + "支持]";
		String downLabel = "[" + downCount + "反对]";
		upTitle.setText(upLabel);
		downTitle.setText(downLabel);
	}

	public void setUpCount(int upCount) {
		String upLabel = "[" + upCount + "支持]";
		upTitle.setText(upLabel);
	}

	public void setDownCount(int downCount) {
		String downLabel = "[" + downCount + "反对]";
		downTitle.setText(downLabel);
	}

	public void setCopyLabel() {
		copyTitle.setText("[复制]");
	}

	/**
	 * Forwards only dismissals that no button caused, and only when a listener is set.
	 */
	public void onDismiss() {
		if (!clicked && dismissListener != null) {
			dismissListener.onDismissed();
		}

	}

	public interface DismissListener {
		public void onDismissed();
	}

	public interface UpClickListener {
		public void onUpClick();
	}

	public interface DownClickListener {
		public void onDownClick();
	}

	public interface CopyClickListener {
		public void onCopyClick();
	}

	public void setUpListener(UpClickListener listener) {
		this.upListener = listener;
	}

	public void setDownListener(DownClickListener listener) {
		this.downListener = listener;
	}

	public void setCopyListener(CopyClickListener listener) {
		this.copyListener = listener;
	}
}
