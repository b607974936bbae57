/*
 * Keeps app-wide settings in one lazily filled static instance backed by Util's shared
 * preferences. The first get() runs init, which loads the app version, device id, auth type,
 * session token and partner key, then marks the instance ready, and later calls return it
 * unchanged. Context-taking getters reread preferences on each call, while the no-argument getters
 * return values cached at init or by setters. It also stores favourite place ids as one string of
 * bracketed ids, and the last search mode.
 */
package com.brivito.preference;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.brivito.R;
import com.brivito.data.SearchMode;

import java.util.List;

public class UConfig {

    private static final String TAG = "UConfig";

    private String appVersion;
    private String deviceId;
    private String authType;
    private String partnerKey;
    private String sessionToken;
    private boolean init = false;


    /**
     * Created eagerly but empty; its fields hold nothing until get() triggers init.
     */
    private static UConfig uconfig = new UConfig();

    public static UConfig get(Context context) {
        // Only the context of the first call is used for loading, and later contexts skip this
        // path.
        if (!uconfig.isInit()) {
            init(context);
        }
        return uconfig;
    }

    //=========================

    /**
     * loads the preferences into the shared instance
     * 
     * @param context
     */
    private static void init(Context context) {
        buildAppVersion(context);
        buildDeviceId(context);
        buildAuthType(context);
        buildSessionToken(context);
        buildPartnerKey(context);
        // Set last, so if a build step throws, init stays false and the next get() retries every
        // step.
        uconfig.setInit(true);
    }

    //== flags a session renew when the stored app version differs from the package version
    private static void buildAppVersion(Context context) {
        // Falls back to version 1 when the package lookup fails, and that value is then compared
        // and stored like a real code.
        String appVersionGot = "1";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionGot = String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String storedAppVersion = Util.getStrSharedPref(context, KeyPref.KEY_PREF_APP_VERSION.name());
        // Example: stored 12 and package 13 set the renew flag to 13. No stored version (first
        // launch) or equal versions write null, which clears the flag.
        if (storedAppVersion != null && !appVersionGot.equals(storedAppVersion)) {
            Log.i(TAG, "Un session_renew devra etre faire version stockee = " + storedAppVersion
                    + " // version package = " + appVersionGot);
            Util.persistStrSharedPref(context, KeyPref.KEY_PREF_SHOULD_RENEW_SESSION_TOKEN.name(), appVersionGot);
        } else {
            Log.i(TAG, "PAS de session_renew. version stockee = " + storedAppVersion + " // version package = "
                    + appVersionGot);
            Util.persistStrSharedPref(context, KeyPref.KEY_PREF_SHOULD_RENEW_SESSION_TOKEN.name(), null);
        }

        // Written after the comparison, so the next launch compares against this version.
        Util.persistStrSharedPref(context, KeyPref.KEY_PREF_APP_VERSION.name(), appVersionGot);
        uconfig.setAppVersion(appVersionGot);
    }

    public static boolean shouldRenewSessionToken(Context context) {
        String info = Util.getStrSharedPref(context, KeyPref.KEY_PREF_SHOULD_RENEW_SESSION_TOKEN.name());
        // The flag holds the new version string, but only its presence matters: any non-null value
        // means a renewal is due.
        return info != null ? true : false;
    }

    /**
     * Clears the renew flag, then stores the token in preferences and in the shared instance
     * through setSessionToken.
     */
    public void renewSessionTokenDone(Context context, String newSessionToken) {
        Util.persistStrSharedPref(context, KeyPref.KEY_PREF_SHOULD_RENEW_SESSION_TOKEN.name(), null);
        setSessionToken(context, newSessionToken);
    }

    //== DEVICE ID
    private static void buildDeviceId(Context context) {
        // ANDROID_ID can be null; the placeholder is then persisted, so the key always holds a
        // value after init.
        String deviceIdGot = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceIdGot == null) {
            deviceIdGot = "unresolved device id";
        }
        Util.persistStrSharedPref(context, KeyPref.KEY_PREF_DEVICE_ID.name(), deviceIdGot);
        uconfig.setDeviceId(deviceIdGot);
    }

    //== AUTH TYPE
    private static void buildAuthType(Context context) {
        String definedAuthType = Util.getStrSharedPref(context, KeyPref.KEY_PREF_AUTH_TYPE.name());
        // Only a missing value is replaced by ANONYM. Any stored string is kept and cached as is,
        // even one that is not an AuthType name.
        if (definedAuthType == null) {
            Util.persistStrSharedPref(context, KeyPref.KEY_PREF_AUTH_TYPE.name(), AuthType.ANONYM.name());
        }
        // Read back after the possible write, so the cache matches what is stored.
        uconfig.setAuthType(Util.getStrSharedPref(context, KeyPref.KEY_PREF_AUTH_TYPE.name()));
    }

    /**
     * Writes the constant's name to preferences and to the shared instance, keeping both in step;
     * a null argument throws on name().
     */
    public void updateAuthType(Context context, AuthType newAuthType) {
        Util.persistStrSharedPref(context, KeyPref.KEY_PREF_AUTH_TYPE.name(), newAuthType.name());
        uconfig.setAuthType(newAuthType.name());
    }

    //== SESSION TOKEN
    private static void buildSessionToken(Context context) {
        uconfig.setSessionToken(Util.getStrSharedPref(context, KeyPref.KEY_PREF_SESSION_TOKEN.name()));
    }

    public String getSessionToken(Context context) {
        // Reads preferences on every call instead of the cached field, so it reflects writes made
        // through Util or setUserInfo.
        return Util.getStrSharedPref(context, KeyPref.KEY_PREF_SESSION_TOKEN.name());
    }
    
    //== APP FIRST USE
    public boolean isAppFirstUse(Context context) {
        String indicFirstUse = Util.getStrSharedPref(context, KeyPref.KEY_APP_FIRST_USE.name());
        // A missing key or the literal FIRST_USE both count as first use; any other stored string
        // ends it.
        return indicFirstUse == null || "FIRST_USE".equals(indicFirstUse);
    }
   
    
    public void setAppFirstUse(Context context, String indicFirstUse) {
        Util.persistStrSharedPref(context, KeyPref.KEY_APP_FIRST_USE.name(), indicFirstUse);
    }


    public void setSessionToken(Context context, String sessionTokenValue) {
        Util.persistStrSharedPref(context, KeyPref.KEY_PREF_SESSION_TOKEN.name(), sessionTokenValue);
        uconfig.setSessionToken(sessionTokenValue);
    }

    //== PARTNER KEY
    private static void buildPartnerKey(Context context) {
        // Taken from app resources and never persisted.
        uconfig.setPartnerKey(context.getString(R.string.partner_key));
    }

    //   ==   MENAGEMENT USER

    public static void setUserInfo(Context context, KeyPref keyPref, String value) {
        // Accepts any KeyPref, so these two methods can read or overwrite every key this class
        // manages.
        Util.persistStrSharedPref(context, keyPref.name(), value);
    }

    public static String getUserInfo(Context context, KeyPref keyPref) {
        return Util.getStrSharedPref(context, keyPref.name());
    }

    //=========================

    public String getPartnerKey(Context context) {
        return context.getString(R.string.partner_key);
    }

    public String getAppVersion(Context context) {
        return Util.getStrSharedPref(context, KeyPref.KEY_PREF_APP_VERSION.name());
    }

    public String getDeviceId(Context context) {
        return Util.getStrSharedPref(context, KeyPref.KEY_PREF_DEVICE_ID.name());
    }

    public String getAuthType(Context context) {
        return Util.getStrSharedPref(context, KeyPref.KEY_PREF_AUTH_TYPE.name());
    }

    //=========================

    public static void userAddPlaceFavoris(Context context, int placeId) {
        // Favourites are one string of bracketed ids: ids 4 and 17 give "[4][17]". The brackets
        // stop "[4]" from matching inside "[14]".
        String favoris = Util.getStrSharedPref(context, KeyPref.KEY_USER_PLACES_FAVORIS.name());
        Log.i(TAG, "favoris store = " + favoris);
        if (favoris == null) {
            favoris = "";
        }
        String newFavori = buildFavorisPlaceKey(placeId);
        // Appends only when the bracketed key is absent, so an id is never stored twice.
        if (favoris.indexOf(newFavori) < 0) { // si pas deja dans la liste des favoris
            Log.i(TAG, "adding favoris store = " + newFavori);
            String newListFav = favoris + newFavori;
            Util.persistStrSharedPref(context, KeyPref.KEY_USER_PLACES_FAVORIS.name(), newListFav);
        }
    }
    
    public static void userDeletePlaceFavoris(Context context, int placeId) {
        String favoris = Util.getStrSharedPref(context, KeyPref.KEY_USER_PLACES_FAVORIS.name());

        if (favoris != null) {
            String favoriKey = buildFavorisPlaceKey(placeId);
            if (favoris.indexOf(favoriKey) > -1) { // si dans la liste des favoris
                Log.i(TAG, "delete favoris store = " + favoriKey);
                // replace removes every occurrence and keeps the rest in order: removing 4 from
                // "[4][17]" leaves "[17]".
                String newListFav = favoris.replace(favoriKey, "");
                Util.persistStrSharedPref(context, KeyPref.KEY_USER_PLACES_FAVORIS.name(), newListFav);
            }
        }
    }

    public static boolean userHasPlaceFavoris(Context context, int placeId) {
        boolean has = false;

        String favoris = Util.getStrSharedPref(context, KeyPref.KEY_USER_PLACES_FAVORIS.name());
        Log.i(TAG, "favoris store = " + favoris);
        if (favoris != null) {
            String favoriKey = buildFavorisPlaceKey(placeId);
            // A substring test on the bracketed key; an absent store means no favourites.
            if (favoris.indexOf(favoriKey) >= 0) { // si dans la liste des favoris
                has = true;
            }
        }

        return has;
    }
    
    public static void userRefreshAllPlaceFavoris(Context context, List<Integer> placesIds) {
        // Replaces the whole store: a null or empty list writes an empty string, clearing every
        // favourite, and ids are written as given.
        StringBuffer favorisB = new StringBuffer();
        if (placesIds != null && placesIds.size() > 0) {
            for(Integer aPlaceId : placesIds) {
                favorisB.append(buildFavorisPlaceKey(aPlaceId));
            }
        }

        Util.persistStrSharedPref(context, KeyPref.KEY_USER_PLACES_FAVORIS.name(), favorisB.toString());

    }

    private static String buildFavorisPlaceKey(int placeId) {
        return "[" + placeId + "]";
    }

    /**
     * These getters return the cached values, which can differ from the Context versions if
     * preferences are changed through Util.
     */
    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPartnerKey() {
        return partnerKey;
    }

    public void setPartnerKey(String partnerKey) {
        this.partnerKey = partnerKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    //=========================
    
    /**
     * last stored search mode, list when none or invalid
     *
     * @param context
     * @return the search mode
     */
    public SearchMode getSearchMode(Context context) {
        // The key name is used exactly as declared in KeyPref.
        String searchModeStr = Util.getStrSharedPref(context, KeyPref.KEY_USER_SEARCh_MODE.name());
        SearchMode searchMode;
        if (searchModeStr == null) {
            searchMode = SearchMode.list;
        } else {
            try {
                // valueOf throws for a name not in SearchMode; this is logged and falls back to
                // list, as a missing value does.
                searchMode = SearchMode.valueOf(searchModeStr);
            } catch (Exception e) {
                Log.e(TAG, "search mod invalid", e);
                searchMode = SearchMode.list;
            }
        }
        
        return searchMode;
    }

    public void setSearchMode(Context context, SearchMode searchMode) {
        // Stored by constant name, so renaming a constant makes older stored values fall back to
        // list.
        Util.persistStrSharedPref(context, KeyPref.KEY_USER_SEARCh_MODE.name(), searchMode.name());
    }

}
