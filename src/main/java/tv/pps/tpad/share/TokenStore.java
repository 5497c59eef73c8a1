/*
 * Persists OAuth token pairs for two weibo services in the shared SharedPreferencesHelper store
 * under fixed keys, with one store, fetch and clear method per service. Each store writes the
 * token and its secret as two separate entries. Each fetch reads the same two keys back as a
 * two-element array, and each clear removes both keys.
 */
package tv.pps.tpad.share;

import com.tencent.weibo.beans.OAuth;

import tv.pps.tpad.common.SharedPreferencesHelper;

import weibo4android.http.AccessToken;

public class TokenStore {
    
    /**
     * Takes the token and secret from the weibo4android AccessToken and overwrites any pair saved
     * earlier under the sina_ keys.
     */
    public static void storeSina(AccessToken accessToken){
        SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
        spHelper.putStringValue("sina_oauth_token", accessToken.getToken());
        spHelper.putStringValue("sina_oauth_token_secret", accessToken.getTokenSecret());
    }
    
    /**
     * Index 0 holds the token and index 1 the secret, matching the order storeSina writes them.
     * What a missing key yields depends on SharedPreferencesHelper.getStringValue.
     */
    public static String[] fetchSina(){
        SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
        String oauth_token = spHelper.getStringValue("sina_oauth_token");
        String oauth_token_secret = spHelper.getStringValue("sina_oauth_token_secret");
        return new String[]{
            oauth_token,                
            oauth_token_secret
            };
    }
    
    public static void clearSina(){
        SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
        spHelper.remove("sina_oauth_token");
        spHelper.remove("sina_oauth_token_secret");
    }
    
    /**
     * Uses the same layout as storeSina but under the tencent_ keys, taking both values from the
     * OAuth bean.
     */
    public static void storeTencent(OAuth oauth){
        SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
        spHelper.putStringValue("tencent_oauth_token", oauth.getOauth_token());
        spHelper.putStringValue("tencent_oauth_token_secret", oauth.getOauth_token_secret());
    }
    
    /**
     * Returns the tencent_ pair with the token at index 0 and the secret at index 1.
     */
    public static String[] fetchTencent(){
        SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
        String oauth_token = spHelper.getStringValue("tencent_oauth_token");
        String oauth_token_secret = spHelper.getStringValue("tencent_oauth_token_secret");
        return new String[]{
            oauth_token,                
            oauth_token_secret
            };
    }
    
    public static void clearTencent(){
        SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
        spHelper.remove("tencent_oauth_token");
        spHelper.remove("tencent_oauth_token_secret");
    }

}
