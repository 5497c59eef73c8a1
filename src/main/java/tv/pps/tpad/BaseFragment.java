/*
 * Abstract fragment base that logs each lifecycle callback under the "lifecycle" tag with the
 * concrete class name before deferring to the support Fragment. It assumes its host is a
 * FrameFragmentActivity: onActivityCreated and onResume cast getActivity() to that type. On resume
 * it uses that class's static input method manager to hide an open soft keyboard.
 * onSaveInstanceState keeps the saved Bundle from being left empty. Subclasses report through
 * isDataReady whether their data is loaded and may override isActive.
 */
package tv.pps.tpad;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.framework.FrameFragmentActivity;

/**
 * 基本的Fragment类，统一打印各生命周期的日志
 */
public abstract class BaseFragment extends Fragment {
    public final String lifecycleTag = "lifecycle";   //生命周期tag
    public boolean pendingFix = false;
    
    /**
     * 判断数据是否已经准备好了
     */
    public abstract boolean isDataReady();
    
    /**
     * Default for subclasses that do not track this state; callers get false unless it is
     * overridden.
     */
    public boolean isActive(){
        return false;
    }
    
    //Called when a fragment is being created as part of a view layout inflation, typically from setting the content view of an activity.
    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        PpsLog.verbose(lifecycleTag, this.getClass()+"++++++++->onInflate()");
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        PpsLog.verbose(lifecycleTag, this.getClass()+"++++++++->onAttach()");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        PpsLog.verbose(lifecycleTag, this.getClass()+"++++++++->onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        PpsLog.verbose(lifecycleTag, this.getClass()+"++++++++->onCreateView()");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        PpsLog.verbose(lifecycleTag, this.getClass()+"++++++++->onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        PpsLog.verbose(lifecycleTag, this.getClass()+"++++++++->onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        
        // The cast throws ClassCastException if any other activity type hosts this fragment;
        // getNavibarStack's return value is discarded here.
        FrameFragmentActivity frameFragmentActivity = ((FrameFragmentActivity)this.getActivity());
        frameFragmentActivity.getNavibarStack();
    }

    @Override
    public void onStart() {
        PpsLog.verbose(lifecycleTag, this.getClass()+"++++++++->onStart()");
        super.onStart();
    }

    @Override
    public void onResume() {
        PpsLog.verbose(lifecycleTag, this.getClass()+"++++++++->onResume()");
        super.onResume();
        
        //当切换的时候，如果软键盘弹出，则这里自动隐藏键盘
        FrameFragmentActivity activity = (FrameFragmentActivity)this.getActivity();
        // getActivity() is null while the fragment is detached, and then the keyboard step is
        // skipped.
        if(activity != null){
            View focus = activity.getCurrentFocus();
    		// Without a focused view there is no window token to pass, so nothing is hidden.
    		if(focus != null){
    		    // HIDE_NOT_ALWAYS leaves the keyboard up if it was opened with SHOW_FORCED.
    		    FrameFragmentActivity.inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    		}
        }
    }

    @Override
    public void onPause() {
        PpsLog.verbose(lifecycleTag, this.getClass()+"++++++++->onPause()");
        super.onPause();
    }

    @Override
    public void onStop() {
        PpsLog.verbose(lifecycleTag, this.getClass()+"++++++++->onStop()");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        PpsLog.verbose(lifecycleTag, this.getClass()+"++++++++->onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        PpsLog.verbose(lifecycleTag, this.getClass()+"++++++++->onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        PpsLog.verbose(lifecycleTag, this.getClass()+"++++++++->onDetach()");
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        PpsLog.verbose(lifecycleTag, this.getClass()+"++++++++->onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        //保存的状态为空时放入一个占位值
        if(outState.isEmpty()) outState.putBoolean("bug:fix", true);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	PpsLog.verbose(lifecycleTag, this.getClass()+"++++++++->onConfigurationChanged()");
    	super.onConfigurationChanged(newConfig);
    }

}
