/*
 * Non-abstract fragment base for player screens that logs every lifecycle callback under the
 * "lifecycle" tag, prefixed with the concrete class, and otherwise defers to the support Fragment.
 * Unlike BaseFragment it needs no particular host activity and does not touch the soft keyboard.
 * It still writes a placeholder into an empty saved-state Bundle. It also declares ppsTag and
 * playerTag for subclasses' own log calls.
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

import tv.pps.modules.PpsLog;

public class BaseFragmentForPlayer extends Fragment{
    
    public final String ppsTag = "pps";                //通用tag
    public final String playerTag = "playerinfo";      //播放器tag
    public final String lifecycleTag = "lifecycle";    //生命周期tag

    //Called when a fragment is being created as part of a view layout inflation, typically from setting the content view of an activity.
    //当fragment是xml文件的一部分的时候，才会调用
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
        // The support Fragment returns null here, so a subclass that does not override
        // onCreateView gets no view.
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
        // No host-type cast here, so this fragment can sit in any FragmentActivity.
        super.onActivityCreated(savedInstanceState);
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
