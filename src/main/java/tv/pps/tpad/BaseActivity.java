/*
 * Base activity whose lifecycle and key callbacks each write a verbose "lifecycle" log line naming
 * the concrete class, then defer to FragmentActivity. onCreate also hides the title bar, turns on
 * fragment manager debug logging and starts analytics with the URL-encoded MAC address. onResume
 * and onPause report to AnalysisHelper before calling super, and onDestroy requests a garbage
 * collection after teardown.
 */
package tv.pps.tpad;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Window;

import java.net.URLEncoder;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.util.AnalysisHelper;
import tv.pps.tpad.util.StringUtils;

public abstract class BaseActivity extends FragmentActivity{
    
    public final String ppsTag = "pps";                //通用tag
    public final String lifecycleTag = "lifecycle";    //生命周期tag

    @Override
    public void onCreate(Bundle savedInstanceState) {
        PpsLog.verbose(lifecycleTag, this.getClass()+"----------------->onCreate()");
    	super.onCreate(savedInstanceState);
    	
    	// A window feature can only be requested before content is added, so subclasses must call
    	// setContentView after this super.onCreate returns.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
        // The switch is static, so each activity creation turns on debug logging for every
        // fragment manager in the process.
        FragmentManager.enableDebugLogging(true);
        
        String mac  = StringUtils.getMacAddress();
        // The one-argument encode uses the platform default charset and escapes separators, so
        // "00:1A" becomes "00%3A1A"; it needs a non-null string.
        mac = URLEncoder.encode(mac);
        AnalysisHelper.initAnalytics(this, mac);
    }

    @Override
    public void onStart() {
        PpsLog.verbose(lifecycleTag, this.getClass()+"----------------->onStart()");
    	super.onStart();
    }

    @Override
    public void onResume() {
        PpsLog.verbose(lifecycleTag, this.getClass()+"----------------->onResume()");
        AnalysisHelper.onActivityResume2(this);
        
    	super.onResume();
    }
    
    @Override
    public void onPause() {
    	PpsLog.verbose(lifecycleTag, this.getClass()+"----------------->onPause()");
        AnalysisHelper.onActivityPause2(this);
        
    	super.onPause();
    }
    
    @Override
    public void onStop() {
    	PpsLog.verbose(lifecycleTag, this.getClass()+"----------------->onStop()");
    	super.onStop();	
    }
    
    @Override
    public void onDestroy(){
    	PpsLog.verbose(lifecycleTag, this.getClass()+"----------------->onDestroy()");
        super.onDestroy();
        
        // Runs after super.onDestroy so teardown has finished before collection is requested; the
        // call is only a hint the runtime may ignore.
        System.gc();
    }  
    
    @Override
    public void onRestart(){
    	PpsLog.verbose(lifecycleTag, this.getClass()+"----------------->onRestart()");
    	super.onRestart();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	PpsLog.verbose(lifecycleTag, this.getClass()+"----------------->onConfigurationChanged()");
    	super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	PpsLog.verbose(lifecycleTag, this.getClass()+"----------------->onRestoreInstanceState()");
    	super.onRestoreInstanceState(savedInstanceState);
    }

	@Override
	public void onBackPressed() {
		PpsLog.verbose(lifecycleTag, this.getClass()+"----------------->onBackPressed()");
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		PpsLog.verbose(lifecycleTag, this.getClass()+"----------------->onKeyDown()");
		return super.onKeyDown(keyCode, event);
	}
    
}
