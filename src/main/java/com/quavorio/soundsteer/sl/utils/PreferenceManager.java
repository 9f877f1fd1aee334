/*
 * Stores app settings in the default SharedPreferences through a single lazily created instance.
 * Callers either use the generic settingsPut and settingsGet, which choose the typed accessor from
 * the runtime type of the value or default, or the fixed getter and setter pairs, each bound to
 * one key with its own default. The generic helpers, saveStringPref and saveBoolPref write with
 * apply, which is asynchronous. The fixed setters write with commit, which blocks until the write
 * is on disk. All paths share the same preferences object, so a value written by one path can be
 * read through another that uses the same key.
 */
package com.quavorio.soundsteer.sl.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferenceManager {

    private static final String KEY_CONFIG_SL1 = "sl_1_config";
    private static final String KEY_CONFIG_SL2 = "sl_2_config";
    public static final String FIRST_SPEAKER_CONNECTED = "not_connected";
    public static final String SPEAKER_SETUP_CHECK = "speaker_setup_check";
    public static final String FIRST_TIME_CHECK_APP_TUTORIAL = "first_time_check_app_tutorial";
    public static final String FIRST_TIME_CHECK = "first_time_check";

    private static final String WIFI_DISCONNECTED_LEFT = "disconnection_left";
    private static final String WIFI_DISCONNECTED_RIGHT = "disconnection_right";

    /*Units*/
    private static final String KEY_DISTANCE = "value_distance";
    private static final String KEY_UNIT_DISTANCE = "unit_distance";

    /*Room equalization*/
    private static final String ROOMEQ_ONOFF = "onOff";

    public static final String VOLUME_SWITCH_STATE = "volume_state" ;
    public static final String KEEP_LED_ON_SWITCH = "led_on";

    public static final String RESTORE_APP_DEFAULTS = "restore_defaults";
    public static final String LED_RINGS_SWITCH = "led_rings";
    public static final String LED_BRIGHTNESS = "led_brightness";

    public static final String LAST_CONNECTED_SSID = "last_ssid";

    /**
     * Set once in the constructor; every accessor reads and writes through this object.
     */
    private SharedPreferences mSettingsShared = null;

    /**
     * Holds the only instance, created on the first getInstance call.
     */
    private static PreferenceManager preferenceManager;

    private PreferenceManager(Context context){
        mSettingsShared = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The Context from the first call is the one used to open the preferences; contexts passed on
     * later calls are ignored.
     */
    public static PreferenceManager getInstance(Context context) {
        if(preferenceManager==null) {
            preferenceManager = new PreferenceManager(context);
        }
        return preferenceManager;
    }

    /**
     * Returns false and writes nothing when the value's type is unsupported; a null value or a
     * Double, for example, falls through to the final else.
     */
    public boolean settingsPut(String key, Object value) {
        SharedPreferences.Editor edit = mSettingsShared.edit();
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        } else if (value instanceof Set<?>) {
            Set<?> set = (Set<?>) value;
            // Only the first element is checked: a set whose first element is a String is stored
            // as a string set, while a set starting with an Integer returns false. An empty set is
            // stored as an empty string set.
            if (set.isEmpty() || (set.iterator().next() instanceof String)) {
                edit.putStringSet(key, (Set<String>) value);
            } else {
                return false;
            }
        } else {
            return false;
        }
        // The write goes through apply, so a true result means it was queued, not yet flushed to
        // disk.
        edit.apply();
        return true;
    }

    /**
     * The accessor is chosen by the default's type, so a stored value of another type for the same
     * key makes the typed getter throw ClassCastException. A null default returns null without
     * reading anything.
     */
    public Object settingsGet(String key, Object defaultValue) {
        if (defaultValue instanceof String) {
            return mSettingsShared.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return mSettingsShared.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return mSettingsShared.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return mSettingsShared.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return mSettingsShared.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Set<?>) {
            // Any non-empty default set is assumed to hold Strings.
            return mSettingsShared.getStringSet(key, (Set<String>) defaultValue);
        } else {
            return null;
        }
    }

    public SharedPreferences getSharedPreferences() {
        return mSettingsShared;
    }

    public void saveStringPref(String prefName, String prefValue) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(prefName, prefValue);
        editor.apply();
    }

    /**
     * Returns null when the key has never been written.
     */
    public String getStringPref(String prefName) {
        return getSharedPreferences().getString(prefName, null);
    }


    ///////////////Product configs
    public String getSL1A()
    {
        // The first configuration slot defaults to "left" until it is set.
        return getSharedPreferences().getString(KEY_CONFIG_SL1,"left");
    }
    public void setSL1A(String configName)
    {
        getSharedPreferences().edit().putString(KEY_CONFIG_SL1,configName).commit();
    }

    public String getSL1B()
    {
        // The second configuration slot defaults to "right".
        return getSharedPreferences().getString(KEY_CONFIG_SL2,"right");
    }
    public void setSL1B(String configName)
    {
        getSharedPreferences().edit().putString(KEY_CONFIG_SL2,configName).commit();
    }

    /**
     * Uses the same key as getSL1A and setSL1A, so the name pair and the Id pair read and write
     * one shared stored value.
     */
    public String getSL1AId()
    {
        return getSharedPreferences().getString(KEY_CONFIG_SL1,"left");
    }
    public void setSL1AId(String configId)
    {
        getSharedPreferences().edit().putString(KEY_CONFIG_SL1,configId).commit();
    }

    /**
     * Likewise shares KEY_CONFIG_SL2 with getSL1B and setSL1B.
     */
    public String getSL1BId()
    {
        return getSharedPreferences().getString(KEY_CONFIG_SL2,"right");
    }
    public void setSL1BId(String configId)
    {
        getSharedPreferences().edit().putString(KEY_CONFIG_SL2,configId).commit();
    }


    /**
     * prefValue is unboxed for putBoolean, so passing null throws a NullPointerException.
     */
    public void saveBoolPref(String prefName, Boolean prefValue) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(prefName, prefValue);
        editor.apply();
    }

    /**
     * Any key that has never been written reads as false.
     */
    public Boolean getBoolPref(String prefName) {
        return getSharedPreferences().getBoolean(prefName,false);
    }

    public String getDistanceUnit()
    {
        // The distance unit reads as "CM" until one is saved.
        return getSharedPreferences().getString(KEY_UNIT_DISTANCE,"CM");
    }
    public void setDistanceUnit(String value)
    {
        getSharedPreferences().edit().putString(KEY_UNIT_DISTANCE,value).commit();
    }

    public Integer getDistance()
    {
        // -1 means no distance has been saved yet, so callers can tell an unset value apart from
        // 0.
        return getSharedPreferences().getInt(KEY_DISTANCE,-1);
    }
    public void setDistance(Integer value)
    {
        getSharedPreferences().edit().putInt(KEY_DISTANCE,value).commit();
    }

    public Integer getDisconnectionCountLeft(){
        // The left and right disconnection counts are stored separately and start at 0.
        return getSharedPreferences().getInt(WIFI_DISCONNECTED_LEFT,0);
    }
    /**
     * The Integer is unboxed for putInt, so the value must be non-null; the same holds for every
     * boxed setter below.
     */
    public void setDisconnectionCountLeft(Integer value){
        getSharedPreferences().edit().putInt(WIFI_DISCONNECTED_LEFT,value).commit();
    }

    public Integer getDisconnectionCountRight(){
        return getSharedPreferences().getInt(WIFI_DISCONNECTED_RIGHT,0);
    }
    public void setDisconnectionCountRight(Integer value){
        getSharedPreferences().edit().putInt(WIFI_DISCONNECTED_RIGHT,value).commit();
    }

    public Boolean getRoomeqOnOff()
    {
        return getSharedPreferences().getBoolean(ROOMEQ_ONOFF,false);
    }
    public void setRoomeqOnOff(Boolean value)
    {
        getSharedPreferences().edit().putBoolean(ROOMEQ_ONOFF,value).commit();
    }

    public Boolean getVolumeSwitchStatus()
    {
        return getSharedPreferences().getBoolean(VOLUME_SWITCH_STATE,false);
    }
    public void setVolumeSwitchStatus(Boolean value)
    {
        getSharedPreferences().edit().putBoolean(VOLUME_SWITCH_STATE,value).commit();
    }

    public Boolean getAppRestore()
    {
        return getSharedPreferences().getBoolean(RESTORE_APP_DEFAULTS,false);
    }
    public void setAppRestore(Boolean value)
    {
        getSharedPreferences().edit().putBoolean(RESTORE_APP_DEFAULTS,value).commit();
    }

    public Boolean getLedRingsStatus()
    {
        return getSharedPreferences().getBoolean(LED_RINGS_SWITCH,false);
    }
    public void setLedRingsStatus(Boolean value)
    {
        getSharedPreferences().edit().putBoolean(LED_RINGS_SWITCH,value).commit();
    }

    public Boolean getLedBrightness()
    {
        // Brightness is stored as a boolean flag, not as a level.
        return getSharedPreferences().getBoolean(LED_BRIGHTNESS,false);
    }
    public void setLedBrightness(Boolean value)
    {
        getSharedPreferences().edit().putBoolean(LED_BRIGHTNESS,value).commit();
    }

    public Boolean getKeepLedOnStatus()
    {
        return getSharedPreferences().getBoolean(KEEP_LED_ON_SWITCH,false);
    }
    public void setKeepLedonStatus(Boolean value)
    {
        getSharedPreferences().edit().putBoolean(KEEP_LED_ON_SWITCH,value).commit();
    }

    public String getLastSSID()
    {
        // Returns the literal "SSID" until a real SSID has been saved.
        return getSharedPreferences().getString(LAST_CONNECTED_SSID,"SSID");
    }
    public void setLastSSID(String value)
    {
        getSharedPreferences().edit().putString(LAST_CONNECTED_SSID,value).commit();
    }



    public Boolean getFirstBoardConnected()
    {
        return getSharedPreferences().getBoolean(FIRST_SPEAKER_CONNECTED,false);
    }

    public void setFirstBoardConnected(Boolean value)
    {
        getSharedPreferences().edit().putBoolean(FIRST_SPEAKER_CONNECTED,value).commit();
    }

    public Boolean getisSetupDone()
    {
        // Stored under a literal key rather than a named constant, so any other code reading it
        // must use the same string.
        return getSharedPreferences().getBoolean("setupdone",false);
    }

    public void setisSetupDone(Boolean value)
    {
        getSharedPreferences().edit().putBoolean("setupdone",value).commit();
    }

    public Boolean getIsSoftApMode()
    {
        // Soft AP mode defaults to false and, like setup done, uses a literal key.
        return getSharedPreferences().getBoolean("softapmode",false);
    }

    public void setIsSoftApMode(Boolean value)
    {
        getSharedPreferences().edit().putBoolean("softapmode",value).commit();
    }
}
