/*
 * Builds a breadcrumb bar from the activity's navigation stack when inflated from XML, showing
 * entries up to the second level. Each crumb is a focusable item whose button pops the activity
 * back to that page, and the current-page crumb is drawn dark orange and made unclickable. The
 * context must be a FrameFragmentActivity, or the cast in the XML constructor fails.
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
 * 第二级路由顶部导航条
 */
public class SecondTopNavigation extends LinearLayout {
    /**
     * This constructor builds nothing; only the XML constructor fills the bar.
     */
    public SecondTopNavigation(Context context) {
        super(context);
    }

    public SecondTopNavigation(Context context, AttributeSet attr) {
        super(context, attr);
        FrameFragmentActivity activity = (FrameFragmentActivity) context;
        
    	final int darkOrange = context.getResources().getColor(R.color.dark_orange);
        final int blueFocus = context.getResources().getColor(R.color.blue_focus);
        
        LayoutInflater inflater = LayoutInflater.from(context);
        View mainView = inflater.inflate(R.layout.fragment_top_navigation, null);
        
        LinearLayout nv = (LinearLayout) mainView.findViewById(R.id.top_navigation);
        nv.removeAllViews();
        
        final Stack<String> navibarStack = activity.getNavibarStack();
        int min = activity.getSecondLevelCount();
        int second = activity.getThirdLevelCount();
        // Leaves out the third-level entries at the top of the stack. Example: stack size 5 with
        // third-level count 2 gives max 3, so indices 0 to 2 are considered.
        final int max = navibarStack.size() - second;
        for (int i = 0; i < max; i++) {
            final String str = navibarStack.get(i);
            
            View view = inflater.inflate(R.layout.fragment_top_navigation_item, null);
            final Button button = (Button) view.findViewById(R.id.top_navigation_button);
            view.setNextFocusUpId(R.id.title);
            view.setFocusable(true);
            button.setFocusable(false);
            final int position = i;
            // The loop stops at index secondLevelCount - 1. With count 2, items 0 and 1 are added
            // and item 1 becomes the current page, shown without "<<". If max is reached first, no
            // item gets the current-page styling.
            final int lastIndex = min - 1;
            // On losing focus, only the current-page crumb goes back to dark orange, so it stays
            // marked while other crumbs return to black.
            view.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        button.setTextColor(blueFocus);
                    } else {
                        if (position == lastIndex) {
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
            if (i != lastIndex) {
                button.setText(str + "<<");
            } else {
                button.setText(str);
                button.setClickable(false);
                button.setTextColor(darkOrange);
                // Focus moves to the last crumb only when earlier crumbs exist. A lone crumb
                // instead has its up-focus pointed at the title icon rather than the title.
                if(i > 0){
                	view.requestFocus();
                }//到达末项时将焦点定位到该按钮上
                if(i == 0){
                	view.setNextFocusUpId(R.id.title_icon);
                }
                break;
            }
        }
        addView(mainView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
