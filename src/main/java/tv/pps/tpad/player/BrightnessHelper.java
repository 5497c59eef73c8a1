/*
 * Static helpers that read and change screen brightness for an activity. The two readers query
 * system settings through the activity's content resolver and return false or 0 when the value
 * can't be read. setScreenBrightness switches the system mode to manual and then overrides
 * brightness for the activity's window alone. enableAutoBrightness writes the automatic mode back.
 */
package tv.pps.tpad.player;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.WindowManager;

public class BrightnessHelper {
    public static boolean isAutoBrightness(Activity activity){
       
        boolean automicBrightness = false;
        ContentResolver contentResolver = activity.getContentResolver();
        try
        {
            // True only when the stored mode equals the automatic constant; a missing setting
            // leaves the default false.
            automicBrightness = (Settings.System.getInt(contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE) ==
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            
        }
        catch ( Settings.SettingNotFoundException e )
        {
            e.printStackTrace();
        }
        return automicBrightness;
    }
    
    public static int getScreenBrightness(Activity activity)
    {
        
        int value = 0;
        ContentResolver contentResolver = activity.getContentResolver();

        try
        {
            // Any exception here, not just a missing setting, yields 0.
            value = Settings.System.getInt(contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS);
            
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return value;
    }
    public static void  setScreenBrightness(Activity activity , int percent){
        // Writing system settings needs the write-settings permission, and this mode change is
        // device-wide, unlike the window value set below.
        Settings.System.putInt(activity.getContentResolver(), 
                Settings.System.SCREEN_BRIGHTNESS_MODE, 
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Scales the input linearly: 100 gives about 0.392, and 255 gives about 1.0.
        lp.screenBrightness = percent * 0.003921569F;
        // The modified attributes must be set back on the window before the new brightness takes
        // effect.
        activity.getWindow().setAttributes(lp);
    }
    
    public static void enableAutoBrightness(Activity activity)
    {
        ContentResolver contentResolver = activity.getContentResolver();
        Settings.System.putInt(contentResolver,
            Settings.System.SCREEN_BRIGHTNESS_MODE,
            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }
}
