/*
 * Builds the third-level breadcrumb bar from the activity's navigation stack, adding one focusable
 * crumb per entry up to the index given by the activity's third-level count. Each crumb's button
 * pops back to its page. The crumb at that index is drawn dark orange, loses the "<< " suffix and
 * is unclickable. The context must be a FrameFragmentActivity.
 */
package tv.pps.tpad.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Stack;

import tv.pps.tpad.R;
import tv.pps.tpad.framework.FrameFragmentActivity;

/**
 * 第三级路由顶部导航条
 */
public class ThirdTopNavigation extends LinearLayout {
    /**
     * This constructor leaves the bar empty.
     */
    public ThirdTopNavigation(Context context) {
        super(context);
    }

    public ThirdTopNavigation(Context context, AttributeSet attr) {
        super(context, attr);
        final FrameFragmentActivity activity = (FrameFragmentActivity) context;
        final int darkOrange = context.getResources().getColor(R.color.dark_orange);
        final int blueFocus = context.getResources().getColor(R.color.blue_focus);
        
        LayoutInflater inflater = LayoutInflater.from(context);
        View mainView = inflater.inflate(R.layout.fragment_top_navigation, null);
        
        LinearLayout nv = (LinearLayout) mainView.findViewById(R.id.top_navigation);
        nv.removeAllViews();
        
        Stack<String> navibarStack = activity.getNavibarStack();
        int thirdlevelCount = activity.getThirdLevelCount();
        
        // Walks the whole stack and stops at index thirdlevelCount. A stack of 4 with count 2
        // shows crumbs 0, 1 and 2, with crumb 2 current. If the count is not less than the stack
        // size, every entry gets "<< " and none is marked current.
        for (int i = 0; i < navibarStack.size(); i++) {
            final String str = navibarStack.get(i);
            
            View view = inflater.inflate(R.layout.fragment_top_navigation_item, null);
            view.setFocusable(true);
            final Button button = (Button) view.findViewById(R.id.top_navigation_button);
            view.setFocusable(true);
            button.setFocusable(false);
            final int position = i;
            view.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        button.setTextColor(blueFocus);
                    } else {
                    	// Only the crumb at index thirdlevelCount returns to dark orange on losing
                    	// focus; all others go back to black.
                    	if (position == thirdlevelCount) {
                            button.setTextColor(darkOrange);
                        } else {
                            button.setTextColor(Color.BLACK);
                        }
                    }
                }
            });
            nv.addView(view);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.popToPage(str);
                }
            });
            if (i != thirdlevelCount) {
                button.setText(str + "<< ");
            } else {
            	button.setText(str);
                button.setTextColor(darkOrange);
            	button.setClickable(false);
            	break;
            }
        }
        
        addView(mainView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
