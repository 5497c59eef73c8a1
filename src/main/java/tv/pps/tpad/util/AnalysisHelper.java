/*
 * Forwards app start, activity resume and activity pause events to the IRMonitor analytics SDK,
 * logging each call and doing nothing when the context is null.
 */
package tv.pps.tpad.util;

import android.app.Activity;
import android.content.Context;

import cn.com.iresearch.mapptracker.IRMonitor;
import tv.pps.modules.PpsLog;

public class AnalysisHelper {

    /**
     * 初始化统计
     */
    public static final void initAnalytics(Context ctx, String uuid) {

        if (null != ctx) {
            PpsLog.debug("Analysiser", "+onAppStart>>> +uuid:" + uuid);
            IRMonitor.getInstance(ctx).Init("YOUR_IRESEARCH_APP_KEY", uuid, true);
        }
    }

    /**
     * Casts ctx to Activity for the log message, so callers must pass an Activity, not just any
     * Context.
     */
    public static final void onActivityResume2(Context ctx) {
        if (null != ctx) {
            PpsLog.debug("Analysiser", "+onActivityResume()>>>"
                    + ((Activity) ctx).getLocalClassName());
            IRMonitor.getInstance(ctx).onResume();
        }
    }

    public static final void onActivityPause2(Context ctx) {
        if (null != ctx) {
            PpsLog.debug("Analysiser", "+onActivityPause()>>>"
                    + ((Activity) ctx).getLocalClassName());
            IRMonitor.getInstance(ctx).onPause();
        }
    }

}
