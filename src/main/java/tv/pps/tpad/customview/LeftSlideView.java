/*
 * A compound view that slides between two panes held in a ViewFlipper, each pane with a tappable
 * handle and a button strip. Only the attribute constructor builds it: it inflates the base
 * layout, reads four layout ids and four sizes from the LeftSlideView styleable, and hands
 * placement to setupChildren. setOnClickListener must then be called to wire the handles. Each
 * handle click flips the flipper one step, records which side is visible in leftVisible and
 * notifies the SlideCallback. setSlideState flips without notifying, and setClickable turns the
 * flipping on or off.
 */
package tv.pps.tpad.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import tv.pps.tpad.R;

public class LeftSlideView extends RelativeLayout {

   
    /**
     * Layout resources read from the LeftSlideView styleable at indexes 0, 1, 4 and 6 in the
     * constructor; each is inflated once as a handle or button view.
     */
    private int firstLayoutId;
    private int secondLayoutId;
    private int thirdLayoutId;
    private int fourthLayoutId;
    /**
     * Pixel sizes read in setupChildren; when an attribute is absent the handles fall back to -2
     * (WRAP_CONTENT) and the button views to -1 (MATCH_PARENT).
     */
    private int itemHeight;
    private int itemWidth;
    private int leftWidth;
    private int rightWidth;
   
    
    private RelativeLayout rootView;
    private RelativeLayout leftContainer;
    private RelativeLayout rightContainer;
    private ViewFlipper flipper;
    
    private LinearLayout firstHandle;

    private LinearLayout secondHandle;
    
    private LinearLayout btnLeftView;
    private LinearLayout btnRightView;
    
    /**
     * The handle listeners call the captured callback directly, so a null callback would throw on
     * the first enabled click.
     */
    private SlideCallback listener = null;
    /**
     * Gates only the flip and the callback in the handle clicks; the swap of which handle is
     * clickable still happens when it is false.
     */
    private boolean clickEnabled = true;
    /**
     * Starts true and is updated by the handle clicks and setSlideState; setClickable reads it to
     * decide whether the second handle may be clicked.
     */
    private boolean leftVisible = true;
    
    public LeftSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFocusable(false);
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root and attaching returns this same view, so rootView is
        // this and the lookups below search the attached children.
        rootView = (RelativeLayout) inflater.inflate(R.layout.leftslideview, this);
        
        leftContainer = (RelativeLayout) rootView.findViewById(R.id.slide_left_view);
        rightContainer = (RelativeLayout) rootView.findViewById(R.id.slide_right_view);
        
        flipper = (ViewFlipper) rootView.findViewById(R.id.viewFlipper1);
         
        // The array is read here and handed to setupChildren, which reads the dimensions and then
        // recycles it, so nothing may read it after that call.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LeftSlideView);
        firstLayoutId = typedArray.getResourceId(0, 0);
        secondLayoutId = typedArray.getResourceId(1, 0);
        thirdLayoutId = typedArray.getResourceId(4, 0);
        fourthLayoutId = typedArray.getResourceId(6, 0);
       
        firstHandle = (LinearLayout)inflater.inflate(firstLayoutId, null);
        
        secondHandle = (LinearLayout)inflater.inflate(secondLayoutId, null);
        
        btnLeftView = (LinearLayout) inflater.inflate(thirdLayoutId, null);
        btnRightView = (LinearLayout) inflater.inflate(fourthLayoutId, null);
       
        setupChildren(typedArray);
    }

    /**
     * Only the attribute constructor above inflates content; with this constructor and the
     * three-argument one every child field stays null.
     */
    public LeftSlideView(Context context) {
        super(context);
    }

    public LeftSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private void setupChildren(TypedArray typedArray) {
        
        itemHeight = (int) typedArray.getDimension(3, -2);
        itemWidth = (int) typedArray.getDimension(2, -2);
        leftWidth = (int) typedArray.getDimension(5, -1);
        rightWidth = (int) typedArray.getDimension(7, -1);
        
        // The first handle sits at the right edge of the left container and the second at the left
        // edge of the right container, both itemWidth by itemHeight.
        LayoutParams layoutParamlist = new LayoutParams(itemWidth, itemHeight);
        layoutParamlist.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        firstHandle.setLayoutParams(layoutParamlist);
        
        
        LayoutParams layoutButtonlist = new LayoutParams(itemWidth, itemHeight);
        layoutButtonlist.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        secondHandle.setLayoutParams(layoutButtonlist);
        
        LayoutParams btnleft = new LayoutParams(leftWidth, itemHeight);
        btnleft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Anchoring left of the handle uses the id the handle got from its own layout file, so the
        // button strip ends where the handle begins.
        btnleft.addRule(RelativeLayout.LEFT_OF,firstHandle.getId());
        btnLeftView.setLayoutParams(btnleft);
        
        LayoutParams btnright = new LayoutParams(rightWidth, itemHeight);
        btnright.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnright.addRule(RelativeLayout.RIGHT_OF,secondHandle.getId());
        btnRightView.setLayoutParams(btnright);
         
         leftContainer.addView(firstHandle);
         leftContainer.addView(btnLeftView);
        
         rightContainer.addView(secondHandle);
         rightContainer.addView(btnRightView);
       
        typedArray.recycle();
    }
    
    /**
     * Overloads rather than replaces View.setOnClickListener: it stores the callback and wires
     * both handles so each click flips the flipper one step and passes clickability to the other
     * handle. Until this is called the handles have no click listeners.
     */
    public void setOnClickListener(final SlideCallback listener){
        
        this.listener = listener;
        firstHandle.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
                // The opposite handle is re-armed before the clickEnabled check and this one is
                // disarmed after it, so only one handle accepts clicks at a time whatever the flag
                // says.
                secondHandle.setClickable(true);
                // if clicking is enabled execute the
                // logic for action change
                if(clickEnabled){
                    leftVisible = false;
                    flipper.setInAnimation(getContext(), R.anim.push_right_in);
                    flipper.setOutAnimation(getContext(), R.anim.push_left_out);
                    flipper.showNext();
                    listener.onRightShown();
                    
                }
                firstHandle.setClickable(false);
    		}
    	});
        firstHandle.setFocusable(true);
        
        
        secondHandle.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			//whenever back handle is clicked slide the view back
                firstHandle.setClickable(true);
                // if clicking is enabled execute the
                // logic for action change
                
                if(clickEnabled){
                    leftVisible = true;
                    flipper.setInAnimation(getContext(), R.anim.push_left_in);
                    flipper.setOutAnimation(getContext(), R.anim.push_right_out);
                    flipper.showPrevious();
                    listener.onLeftShown();
                }
                
                secondHandle.setClickable(false);
    		}
    	});
        secondHandle.setFocusable(true);
        
    }
    /**
     * Flips the view without notifying the callback.
     * @param isLeft true marks the left side as hidden, false marks it as shown
     */
    public void setSlideState(boolean isLeft){
        // Both branches set the handles' clickability and leftVisible as a click would, but no
        // callback fires.
        if(isLeft){
        	
            secondHandle.setClickable(true);
            firstHandle.setClickable(false);
            leftVisible = false;
            flipper.setInAnimation(getContext(), R.anim.push_right_in);
            flipper.setOutAnimation(getContext(), R.anim.push_left_out);
            flipper.showPrevious();
        }
        else {
  
            secondHandle.setClickable(false);
            firstHandle.setClickable(true);
            // The flipper advances only when the left side was recorded hidden, so calling with
            // false while leftVisible is already true changes no child.
            boolean wasLeftVisible = leftVisible;
            leftVisible = true;
            flipper.setInAnimation(getContext(), R.anim.push_left_in);
            flipper.setOutAnimation(getContext(), R.anim.push_right_out);
            if (!wasLeftVisible) {
                flipper.showNext();
            }
            
        }
    }
    
    public boolean isLeftVisible(){
        return leftVisible;
    }
    /**
     * to enable (true) or not (false) the slide feature
     */
    @Override
    public void setClickable(boolean clickable) {
        // Stores the flag that gates both handle click paths. When enabling, the second handle is
        // re-armed if the right side is shown. super is not called, so this view's own clickable
        // state stays as it was.
        clickEnabled = clickable;
        firstHandle.setClickable(clickable);
        if (clickable) {
            secondHandle.setClickable(!leftVisible);
        }
    }
    public LinearLayout getBtn_left_view() {
        return btnLeftView;
    }

    public LinearLayout getBtn_right_view() {
        return btnRightView;
    }
    
    /**
     * Slide callback interface
     */
    public interface SlideCallback{
        /**
         * Callback when the right side is shown
         */
        public void onRightShown();
        /**
         * Callback when the left side is shown
         */
        public void onLeftShown();
    }
}
