/*
 * Shows a popup with three actions (up, down, copy) anchored to a view, with an arrow pointing at
 * the anchor. The constructor inflates the layout through setRootViewId, which stores the child
 * views and wires each action to its optional listener. show(anchor) measures the content, places
 * it above the anchor or below it when there is not enough room, and then picks the matching arrow
 * and animation. Tapping an action sets mDidAction before the dismissal, so the dismiss listener
 * only hears about dismissals where no action was tapped; show resets that flag each time.
 */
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

public class DetailsReviewQuickAction extends PopupBase implements PopupWindow.OnDismissListener {

    private TextView upTv;
    private TextView downTv;
    private TextView copyTv;
    private LinearLayout upLayout;
    private LinearLayout downLayout;
    private LinearLayout copyLayout;
    private ImageView upImageView;
    private ImageView downImageView;
    private ImageView mArrowDown;
    private ImageView mArrowUp;

    private boolean mDidAction;

    private LayoutInflater inflater;

    private OnDismissListener mDismissListener;
    private OnActionUpClickListener mUpClickListener;
    private OnActionDownClickListener mDownClickListener;
    private OnActionCopyClickListener mCopyClickListener;

    /**
     * The inflater is stored before setRootViewId runs because that method inflates with it; the
     * width passed to the base class is used later by show to centre the popup.
     */
    public DetailsReviewQuickAction(Context context, int width) {
        super(context, width);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setRootViewId(R.layout.details_review_quickaction);

    }

    /**
     * The layout must contain every id looked up here, or the cast or a later setOnClickListener
     * call fails. Calling this again replaces all stored views and their click handlers.
     */
    public void setRootViewId(int id) {

        contentView = (ViewGroup) inflater.inflate(id, null);
        mArrowDown = (ImageView) contentView.findViewById(R.id.arrow_down);
        mArrowUp = (ImageView) contentView.findViewById(R.id.arrow_up);
        upLayout = (LinearLayout) contentView.findViewById(R.id.up_layout);
        downLayout = (LinearLayout) contentView.findViewById(R.id.down_layout);
        copyLayout = (LinearLayout) contentView.findViewById(R.id.copy_layout);
        upTv = (TextView) contentView.findViewById(R.id.up_title);
        downTv = (TextView) contentView.findViewById(R.id.down_title);
        copyTv = (TextView) contentView.findViewById(R.id.copy_title);
        upImageView = (ImageView) contentView.findViewById(R.id.up_icon);
        downImageView = (ImageView) contentView.findViewById(R.id.down_icon);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // 赞
        upLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up listener is optional; with none set, the tap still marks an action and
                // closes the popup.
                if (mUpClickListener != null) {
                    mUpClickListener.onClick();
                }
                // Setting the flag before the dismissal makes onDismiss skip the dismiss listener
                // for this close.
                mDidAction = true;
                // The dismissal is posted to the view's queue, so it runs after this click handler
                // has returned rather than inside it.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        });
        // 踩
        downLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the up action: notify the optional listener, mark the action, then
                // close on a later pass of the queue.
                if (mDownClickListener != null) {
                    mDownClickListener.onClick();
                }
                mDidAction = true;
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        });
        // 复制
        copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy action follows the same pattern as the other two.
                if (mCopyClickListener != null) {
                    mCopyClickListener.onClick();
                }
                mDidAction = true;
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        });

        // Hands the freshly inflated tree to the base class as the popup's content.
        setContentView(contentView);
    }

    public void setWindowWidth() {

    }

    public void show(View anchor) {
        show();
        int[] location = new int[2];

        // Cleared on each show so that closing without tapping an action reports to the dismiss
        // listener.
        mDidAction = false;

        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0]
                + anchor.getWidth(), location[1] + anchor.getHeight());
        // Horizontal shift from the anchor's left edge, using width from the base class. For
        // example, x 300, anchor width 400 and width 200 give 100, so xPos is 400.
        int spaceWidth = (anchor.getWidth() - width) / 2;
        // Measuring with UNSPECIFIED specs fills in the measured heights of the content, the down
        // arrow and the up row, which the placement below reads.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int rootHeight = contentView.getMeasuredHeight();
        int defaultPadding = mArrowDown.getMeasuredHeight();
        int upPucking = upLayout.getMeasuredHeight();

        boolean onTop = true;

        int xPos = (location[0] + spaceWidth);
        int yPos = 0;
        // Not enough room above the anchor: show the popup below it
        if (rootHeight > anchorRect.top) {
            onTop = false;
             yPos= anchorRect.bottom - defaultPadding;
        } else {
            yPos = anchorRect.top - upPucking - defaultPadding;
        }
        // Above the anchor the down arrow points at it; below, the up arrow does.
        showArrow(((onTop) ? R.id.arrow_down : R.id.arrow_up));
        setAnimationStyle(onTop);

        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

    private void setAnimationStyle(boolean onTop) {
        popupWindow.setAnimationStyle((onTop ? R.style.Animations_PopUpMenu_Center
                : R.style.Animations_PopDownMenu_Center));
    }

    /**
     * Any id other than arrow_up shows the down arrow. INVISIBLE hides the other arrow while
     * keeping its space in the layout.
     */
    private void showArrow(int whichArrow) {
        final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp
                : mArrowDown;
        final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown
                : mArrowUp;

        showArrow.setVisibility(View.VISIBLE);
        hideArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Each flag independently selects the yellow icon (true) or the plain one (false) for its row.
     */
    public void setImageContent(boolean isUp, boolean isDown) {
        if (isUp) {
            upImageView.setImageResource(R.drawable.ic_up_yellow);
        } else {
            upImageView.setImageResource(R.drawable.ic_up);
        }
        if (isDown) {
            downImageView.setImageResource(R.drawable.ic_down_yellow);
        } else {
            downImageView.setImageResource(R.drawable.ic_down);
        }
    }

    /**
     * Each count is wrapped in brackets with a fixed suffix; for example, "12" gives "[12支持]".
     */
    public void setTextContent(String upNum, String downNum) {
        String upString = "[" + upNum + "支持]";
        String downString = "[" + downNum + "反对]";
        upTv.setText(upString);
        downTv.setText(downString);
    }

    /**
     * Int version of the up label format from setTextContent; it leaves the down label untouched.
     */
    public void setUpContent(int upNum) {
        String upString = "[" + upNum + "支持]";
        upTv.setText(upString);
    }

    public void setDownContent(int downNum) {
        String downString = "[" + downNum + "反对]";
        downTv.setText(downString);
    }

    public void setCopyContent() {
        String copyString = "[复制]";
        copyTv.setText(copyString);
    }

    /**
     * Set listener on window dismissed.
     *
     * @param listener
     */
    public void setOnDismissListener(DetailsReviewQuickAction.OnDismissListener listener) {
        // Registers this object with the base class as the window's dismiss callback, so onDismiss
        // below can filter the caller's listener.
        setOnDismissListener(this);
        mDismissListener = listener;
    }

    @Override
    public void onDismiss() {
        // Forwards only when the popup closed without an action being tapped since the last show.
        if (!mDidAction && mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    /**
     * Listener for window dismiss
     */
    public interface OnDismissListener {
        public abstract void onDismiss();
    }

    public interface OnActionUpClickListener {
        public abstract void onClick();
    }

    public interface OnActionDownClickListener {
        public abstract void onClick();
    }

    public interface OnActionCopyClickListener {
        public abstract void onClick();
    }

    /**
     * Null is allowed; the click handlers check for it at tap time.
     */
    public void setmUpClickListener(OnActionUpClickListener mUpClickListener) {
        this.mUpClickListener = mUpClickListener;
    }
    public void setmDownClickListener(OnActionDownClickListener mDownClickListener) {
        this.mDownClickListener = mDownClickListener;
    }
    public void setmCopyClickListener(OnActionCopyClickListener mCopyClickListener) {
        this.mCopyClickListener = mCopyClickListener;
    }

    /**
     * Exposes the label so callers can change it beyond the fixed formats above.
     */
    public TextView getUpTv() {
        return upTv;
    }

    public TextView getDownTv() {
        return downTv;
    }
}
