/*
 * Keeps image and poster settings in one private SharedPreferences file, with typed getters and
 * setters keyed by string. Callers reach it through getInstance, which builds one shared instance
 * on first use. Reads answer a fixed default for a null, empty or absent key. Each write opens an
 * editor, sets one key and commits before returning. The POSTER_* names are keys for that file.
 */
package tv.pps.modules.imagelogic.common;

import android.content.Context;
import android.content.SharedPreferences;

public class ImageMsgStore {
    public static final String PREFERENCE_NAME = "PPS_SETTING_IMAGE";

    public static final String POSTER_URL = "POSTER_URL";
    public static final String POSTER_SHOW_TIME = "POSTER_SHOW_TIME";
    public static final String POSTER_NAME = "POSTER_NAME";
    public static final String POSTER_POST_URL = "POSTER_POST_URL";
    public static final String POSTER_SHOW_POSITION = "POSTER_SHOW_POSITION";
    public static final String SEPARATOR = "$$$$";

    private static ImageMsgStore instance;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * The first call's Context opens the file; any Context passed on later calls is ignored
     * because the cached instance is returned.
     */
    public static ImageMsgStore getInstance(Context pContext) {
        if (instance == null){
            instance = new ImageMsgStore(pContext);
        }
        return instance;
    }

    /**
     * The constructor is public, so more instances can be made. Each one opens the same
     * preferences file, so writes made through one are read by the others.
     */
    public ImageMsgStore(Context pContext)
    {
        sp = pContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Each put method replaces this editor with a fresh one before using it.
        editor = sp.edit();
    }

    public long getLongValue(String strKey) {
        // A blank key gets the same default as a missing one, here 0. A key stored as another type
        // makes the getter throw ClassCastException.
        if (strKey == null || strKey.equals("")) return 0;
        return sp.getLong(strKey, 0);
    }

    public String getStringValue(String strKey) {
        if (strKey == null || strKey.equals("")) return null;
        return sp.getString(strKey, null);
    }

    public int getIntValue(String strKey)
    {
        if(strKey == null || strKey.equals(""))
            return 0;
        return sp.getInt(strKey, 0);
    }

    public boolean getBooleanValue(String strKey) {
        // Missing or blank keys read as true here, while getOnPlayingBooleanValue defaults to
        // false.
        if (strKey == null || strKey.equals("")) return true;
        return sp.getBoolean(strKey, true);
    }

    public boolean getPlayerBooleanValue(String strKey) {
        if (strKey == null || strKey.equals("")) return true;
        return sp.getBoolean(strKey, true);
    }

    public boolean getOnPlayingBooleanValue(String strKey){
        if (strKey == null || strKey.equals("")) return false;
        return sp.getBoolean(strKey, false);
    }

    public float getFloatValue(String strKey) {
        if (strKey == null || strKey.equals("")) return 0;
        return sp.getFloat(strKey, 0);
    }

    public void putStringValue(String strKey, String strValue) {
        if (strKey == null || strKey.equals("")) return;
        // commit() writes synchronously, so the value is saved when this returns. A blank key is
        // dropped without any error.
        editor = sp.edit();
        editor.putString(strKey, strValue);
        editor.commit();
    }

    public void putIntValue(String strKey, int nValue)
    {
        if(strKey == null || strKey.equals(""))
            return;
        editor = sp.edit();
        editor.putInt(strKey, nValue);
        editor.commit();
    }

    public void putBooleanValue(String strKey, boolean bValue) {
        if (strKey == null || strKey.equals("")) return;
        editor = sp.edit();
        editor.putBoolean(strKey, bValue);
        editor.commit();
    }

    public void putPlayerBooleanValue(String strKey, boolean bValue) {
        if (strKey == null || strKey.equals("")) return;
        editor = sp.edit();
        editor.putBoolean(strKey, bValue);
        editor.commit();
    }

    public void putLongValue(String strKey, long nValue) {
        if (strKey == null || strKey.equals("")) return;
        editor = sp.edit();
        editor.putLong(strKey, nValue);
        editor.commit();
    }

    public void putFloatValue(String strKey, Float nValue) {
        if (strKey == null || strKey.equals("")) return;
        editor = sp.edit();
        // A null Float fails when it is unboxed here and throws NullPointerException.
        editor.putFloat(strKey, nValue);
        editor.commit();
    }

    public void remove(String strKey) {
        if (strKey == null || strKey.equals("")) return;
        editor = sp.edit();
        editor.remove(strKey);
        editor.commit();
    }
}
