/*
 * Keeps the static cache in Preferences and the app's shared-preference files in step. reload
 * copies every stored flag, counter, score and scan time from the PREFS_MAIN file into
 * Preferences, and the application list from the PREFS_APP_LIST file, so it must run before the
 * cached getters are read. Each setter writes the cache first and then persists through one of the
 * save overloads. Each save overload opens an editor on PREFS_MAIN and commits one key
 * synchronously. The application list alone goes through ComplextSharedPreferences into its own
 * file.
 */
package org.brasalin.sprotect;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class PreferenceMediator {

    /**
     * A null context leaves every Preferences field at its field initializer, so isFirstTime stays
     * false instead of taking the stored default of true. The defaults passed to each get call are
     * what a fresh install sees: first-time true, every other flag false, every count and score 0.
     */
    public static final void reload(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedpreferences = context.getSharedPreferences(Constants.PREFS_MAIN, Context.MODE_PRIVATE);

        Preferences.setFirstTime(sharedpreferences.getBoolean(Constants.PREFERENCE_KEY_FIRST_TIME_F, true));
        Preferences.setPrivacyAgreement(sharedpreferences.getBoolean(Constants.PREFERENCE_KEY_PRIVACY_AGREEMENT_F, false));
        Preferences.setSystemChanged(sharedpreferences.getBoolean(Constants.PREFERENCE_KEY_SYSTEM_CHANGED_F, false));
        // The risk-sort flag lives under PREFERENCE_KEY_NAME_SORT_APP_F; setRiskSort writes the
        // same key, so the two must change together.
        Preferences.setRiskSort(sharedpreferences.getBoolean(Constants.PREFERENCE_KEY_NAME_SORT_APP_F, false));
        Preferences.setShowSys(sharedpreferences.getBoolean(Constants.PREFERENCE_KEY_SHOW_SYS_APP_F, false));
        // SharedPreferences getInt throws ClassCastException if a key holds another type, so each
        // key must keep the type its setter below writes.
        Preferences.setNumVirusApp(sharedpreferences.getInt(Constants.PREFERENCE_KEY_NUMBER_VIRUS_APPS, 0));
        Preferences.setNumRiskApp(sharedpreferences.getInt(Constants.PREFERENCE_KEY_NUMBER_RISK_APPS, 0));
        Preferences.setNumModerateApp(sharedpreferences.getInt(Constants.PREFERENCE_KEY_NUMBER_MODERATE_APPS, 0));
        Preferences.setNumNormalApp(sharedpreferences.getInt(Constants.PREFERENCE_KEY_NUMBER_NORMAL_APPS, 0));
        Preferences.setNumAllApp(sharedpreferences.getInt(Constants.PREFERENCE_KEY_NUMBER_ALL_APPS, 0));
        Preferences.setNumRiskSysApp(sharedpreferences.getInt(Constants.PREFERENCE_KEY_NUMBER_RISK_SYS_APPS, 0));
        Preferences.setNumModerateSysApp(sharedpreferences.getInt(Constants.PREFERENCE_KEY_NUMBER_MODERATE_SYS_APPS, 0));
        Preferences.setNumNormalSysApp(sharedpreferences.getInt(Constants.PREFERENCE_KEY_NUMBER_NORMAL_SYS_APPS, 0));
        Preferences.setNumAllSysApp(sharedpreferences.getInt(Constants.PREFERENCE_KEY_NUMBER_ALL_SYS_APPS, 0));
        Preferences.setNumSystem(sharedpreferences.getInt(Constants.PREFERENCE_KEY_NUMBER_SYSTEMS, 0));
        Preferences.setNumDisableApp(sharedpreferences.getInt(Constants.PREFERENCE_KEY_NUMBER_DISABLE_APPS, 0));
        Preferences.setNumApplication(sharedpreferences.getInt(Constants.PREFERENCE_KEY_NUMBER_APPlICATIONS, 0));
        Preferences.setNumThirdPartyApp(sharedpreferences.getInt(Constants.PREFERENCE_KEY_NUMBER_THIRD_PARTY_APPS, 0));
        Preferences.setSystemScore(sharedpreferences.getInt(Constants.PREFERENCE_KEY_SYSTEM_SCORE, 0));
        // The protection score is stored as a string, written by setProtectionScore with
        // String.valueOf of a Float, e.g. "87.5", and read back as a double; the default "0"
        // parses to 0.0.
        Preferences.setProtectionScore(Double.parseDouble(sharedpreferences.getString(Constants.PREFERENCE_KEY_SUM_PROTECTION_SCORE, "0")));
        Preferences.setLastTimeScan(sharedpreferences.getLong(Constants.PREFERENCE_KEY_LAST_TIME_SCAN, 0L));

        // The list lives in its own file, PREFS_APP_LIST, and is decoded as AppInfo elements, with
        // a new empty ArrayList passed as the fallback value.
        ComplextSharedPreferences applicationArray = new ComplextSharedPreferences(context, Constants.PREFS_APP_LIST, Context.MODE_PRIVATE);
        Preferences.setApplicationList(applicationArray.getArrayListObject(Constants.PREFERENCE_KEY_APPLICATION_LIST, new ArrayList<AppInfo>(), AppInfo.class));
    }

    /**
     * Unlike the scalar setters there is no change check: the cache takes the caller's list
     * reference, and the whole list is rewritten and committed to PREFS_APP_LIST on every call.
     */
    public static void setApplicationList(Context context, ArrayList<AppInfo> applicationList) {
        Preferences.setApplicationList(applicationList);
        ComplextSharedPreferences applicationArray = new ComplextSharedPreferences(context, Constants.PREFS_APP_LIST, Context.MODE_PRIVATE);
        applicationArray.putObject(Constants.PREFERENCE_KEY_APPLICATION_LIST, applicationList);
        applicationArray.commit();
    }

    /**
     * Pattern shared by every setter below: the boxed value is unboxed to compare with the cached
     * primitive, so a null value throws NullPointerException, and an equal value returns without
     * touching disk. Otherwise the cache is updated before save, so with a null context the cache
     * still changes before getEditor fails.
     */
    public static void setFirstTime(Context context, Boolean value) {
        if (Preferences.checkFirstTime() != value) {
            Preferences.setFirstTime(value);
            save(context, Constants.PREFERENCE_KEY_FIRST_TIME_F, value);
        }
    }

    public static void setPrivacyAgreement(Context context, Boolean value) {
        if (Preferences.checkPrivacyAgreement() != value) {
            Preferences.setPrivacyAgreement(value);
            save(context, Constants.PREFERENCE_KEY_PRIVACY_AGREEMENT_F, value);
        }
    }

    public static void setSystemChanged(Context context, Boolean value) {
        if (Preferences.checkSystemChanged() != value) {
            Preferences.setSystemChanged(value);
            save(context, Constants.PREFERENCE_KEY_SYSTEM_CHANGED_F, value);
        }
    }

    public static void setRiskSort(Context context, Boolean value) {
        if (Preferences.checkRiskSort() != value) {
            Preferences.setRiskSort(value);
            save(context, Constants.PREFERENCE_KEY_NAME_SORT_APP_F, value);
        }
    }

    public static void setShowSys(Context context, Boolean value) {
        if (Preferences.checkShowSys() != value) {
            Preferences.setShowSys(value);
            save(context, Constants.PREFERENCE_KEY_SHOW_SYS_APP_F, value);
        }
    }

    /**
     * Integer is unboxed for the != test, so this compares by value: a cached 3 and a value of 3
     * skip the write.
     */
    public static void setNumVirusApp(Context context, Integer value) {
        if (Preferences.getNumVirusApp() != value) {
            Preferences.setNumVirusApp(value);
            save(context, Constants.PREFERENCE_KEY_NUMBER_VIRUS_APPS, value);
        }
    }

    public static void setNumRiskApp(Context context, Integer value) {
        if (Preferences.getNumRiskApp() != value) {
            Preferences.setNumRiskApp(value);
            save(context, Constants.PREFERENCE_KEY_NUMBER_RISK_APPS, value);
        }
    }

    public static void setNumModerateApp(Context context, Integer value) {
        if (Preferences.getNumModerateApp() != value) {
            Preferences.setNumModerateApp(value);
            save(context, Constants.PREFERENCE_KEY_NUMBER_MODERATE_APPS, value);
        }
    }

    public static void setNumNormalApp(Context context, Integer value) {
        if (Preferences.getNumNormalApp() != value) {
            Preferences.setNumNormalApp(value);
            save(context, Constants.PREFERENCE_KEY_NUMBER_NORMAL_APPS, value);
        }
    }

    public static void setNumAllApp(Context context, Integer value) {
        if (Preferences.getNumAllApp() != value) {
            Preferences.setNumAllApp(value);
            save(context, Constants.PREFERENCE_KEY_NUMBER_ALL_APPS, value);
        }
    }

    public static void setNumRiskSysApp(Context context, Integer value) {
        if (Preferences.getNumRiskSysApp() != value) {
            Preferences.setNumRiskSysApp(value);
            save(context, Constants.PREFERENCE_KEY_NUMBER_RISK_SYS_APPS, value);
        }
    }

    public static void setNumModerateSysApp(Context context, Integer value) {
        if (Preferences.getNumModerateSysApp() != value) {
            Preferences.setNumModerateSysApp(value);
            save(context, Constants.PREFERENCE_KEY_NUMBER_MODERATE_SYS_APPS, value);
        }
    }

    public static void setNumNormalSysApp(Context context, Integer value) {
        if (Preferences.getNumNormalSysApp() != value) {
            Preferences.setNumNormalSysApp(value);
            save(context, Constants.PREFERENCE_KEY_NUMBER_NORMAL_SYS_APPS, value);
        }
    }

    public static void setNumAllSysApp(Context context, Integer value) {
        if (Preferences.getNumAllSysApp() != value) {
            Preferences.setNumAllSysApp(value);
            save(context, Constants.PREFERENCE_KEY_NUMBER_ALL_SYS_APPS, value);
        }
    }

    public static void setNumSystem(Context context, Integer value) {
        if (Preferences.getNumSystem() != value) {
            Preferences.setNumSystem(value);
            save(context, Constants.PREFERENCE_KEY_NUMBER_SYSTEMS, value);
        }
    }

    public static void setNumDisableApp(Context context, Integer value) {
        if (Preferences.getNumDisableApp() != value) {
            Preferences.setNumDisableApp(value);
            save(context, Constants.PREFERENCE_KEY_NUMBER_DISABLE_APPS, value);
        }
    }

    public static void setNumApplication(Context context, Integer value) {
        if (Preferences.getNumApplication() != value) {
            Preferences.setNumApplication(value);
            save(context, Constants.PREFERENCE_KEY_NUMBER_APPlICATIONS, value);
        }
    }

    public static void setNumThirdPartyApp(Context context, Integer value) {
        if (Preferences.getNumThirdPartyApp() != value) {
            Preferences.setNumThirdPartyApp(value);
            save(context, Constants.PREFERENCE_KEY_NUMBER_THIRD_PARTY_APPS, value);
        }
    }

    public static void setSystemScore(Context context, Integer value) {
        if (Preferences.getSystemScore() != value) {
            Preferences.setSystemScore(value);
            save(context, Constants.PREFERENCE_KEY_SYSTEM_SCORE, value);
        }
    }

    /**
     * The Float is widened to double for both the comparison and the cache. It is persisted as its
     * string form rather than through the Float save overload, which matches the getString call in
     * reload.
     */
    public static void setProtectionScore(Context context, Float value) {
        if (Preferences.getProtectionScore() != value) {
            Preferences.setProtectionScore(value);
            save(context, Constants.PREFERENCE_KEY_SUM_PROTECTION_SCORE, String.valueOf(value));
        }
    }

    /**
     * Stored as a long under PREFERENCE_KEY_LAST_TIME_SCAN and read back by reload with 0L as the
     * default.
     */
    public static void setLastTimeScan(Context context, Long value) {
        if (Preferences.getLastTimeScan() != value) {
            Preferences.setLastTimeScan(value);
            save(context, Constants.PREFERENCE_KEY_LAST_TIME_SCAN, value);
        }
    }

    /**
     * Each save overload writes one key and calls commit, which writes synchronously on the
     * calling thread; the boolean result of commit is ignored.
     */
    public static void save(Context context, String key, Boolean value) {
        getEditor(context).putBoolean(key, value).commit();
    }

    public static void save(Context context, String key, String value) {
        getEditor(context).putString(key, value).commit();
    }

    public static void save(Context context, String key, Integer value) {
        getEditor(context).putInt(key, value).commit();
    }

    public static void save(Context context, String key, Float value) {
        getEditor(context).putFloat(key, value).commit();
    }

    public static void save(Context context, String key, Long value) {
        getEditor(context).putLong(key, value).commit();
    }

    /**
     * Returns a new editor on every call, so edits are not batched: a caller that sets several
     * values performs one commit per value.
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constants.PREFS_MAIN, Context.MODE_PRIVATE).edit();
        return editor;
    }
}
