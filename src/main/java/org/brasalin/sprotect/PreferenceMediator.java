package org.brasalin.sprotect;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Keeps the static Preferences cache and the "sProtect" preferences file in step. Each setter
 * updates memory first and then writes to disk.
 */
public class PreferenceMediator {

    /**
     * Copies every stored value into Preferences. A null context returns at once and leaves the
     * cache as it was. Missing keys fall back to the defaults given here, so a fresh install reads
     * first_time_f as true and every count as 0.
     */
    public static final void reload(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedpreferences = context.getSharedPreferences("sProtect", Context.MODE_PRIVATE);

        Preferences.setFirstTime(sharedpreferences.getBoolean("first_time_f", true));
        Preferences.setPrivacyAgreement(sharedpreferences.getBoolean("privacy_agreement_f", false));
        Preferences.setSystemChanged(sharedpreferences.getBoolean("system_change_f", false));
        Preferences.setRiskSort(sharedpreferences.getBoolean("name_sort_app_f", false));
        Preferences.setShowSys(sharedpreferences.getBoolean("show_sys_app_f", false));
        Preferences.setNumVirusApp(sharedpreferences.getInt("num_virus_app", 0));
        Preferences.setNumRiskApp(sharedpreferences.getInt("num_risk_app", 0));
        Preferences.setNumModerateApp(sharedpreferences.getInt("num_moderate_app", 0));
        Preferences.setNumNormalApp(sharedpreferences.getInt("num_normal_app", 0));
        Preferences.setNumAllApp(sharedpreferences.getInt("num_all_app", 0));
        Preferences.setNumRiskSysApp(sharedpreferences.getInt("num_risk_sys_app", 0));
        Preferences.setNumModerateSysApp(sharedpreferences.getInt("num_moderate_sys_app", 0));
        Preferences.setNumNormalSysApp(sharedpreferences.getInt("num_normal_sys_app", 0));
        Preferences.setNumAllSysApp(sharedpreferences.getInt("num_all_sys_app", 0));
        Preferences.setNumSystem(sharedpreferences.getInt("num_system", 0));
        Preferences.setNumDisableApp(sharedpreferences.getInt("num_disable_app", 0));
        Preferences.setNumApplication(sharedpreferences.getInt("num_application", 0));
        Preferences.setNumThirdPartyApp(sharedpreferences.getInt("num_third_party_app", 0));
        Preferences.setSystemScore(sharedpreferences.getInt("system_score", 0));
        // The score is stored as text and parsed here. A stored string that is not numeric makes
        // Double.parseDouble throw NumberFormatException.
        Preferences.setProtectionScore(Double.parseDouble(sharedpreferences.getString("sum_protection_score", "0")));
        Preferences.setLastTimeScan(sharedpreferences.getLong("last_time_scan", 0L));

        // The app list lives in a separate "AppInfoList" file. When its key is absent, the empty
        // list passed here is the fallback.
        ComplextSharedPreferences applicationArray = new ComplextSharedPreferences(context, "AppInfoList", Context.MODE_PRIVATE);
        Preferences.setApplicationList(applicationArray.getArrayListObject("application_list", new ArrayList<AppInfo>(), AppInfo.class));
    }

    /**
     * Replaces the cached list, then persists the whole list under "application_list", the key
     * reload reads back. The cache holds the caller's list object itself.
     */
    public static void setApplicationList(Context context, ArrayList<AppInfo> applicationList) {
        Preferences.setApplicationList(applicationList);
        ComplextSharedPreferences applicationArray = new ComplextSharedPreferences(context, "AppInfoList", Context.MODE_PRIVATE);
        applicationArray.putObject("application_list", applicationList);
        applicationArray.commit();
    }

    /**
     * This is the pattern for all setters below. A value equal to the cached one skips both the
     * memory update and the disk write. The Boolean is unboxed for the comparison, so null throws
     * NullPointerException before anything changes.
     */
    public static void setFirstTime(Context context, Boolean value) {
        if (Preferences.checkFirstTime() != value) {
            Preferences.setFirstTime(value);
            save(context, "first_time_f", value);
        }
    }

    public static void setPrivacyAgreement(Context context, Boolean value) {
        if (Preferences.checkPrivacyAgreement() != value) {
            Preferences.setPrivacyAgreement(value);
            save(context, "privacy_agreement_f", value);
        }
    }

    public static void setSystemChanged(Context context, Boolean value) {
        if (Preferences.checkSystemChanged() != value) {
            Preferences.setSystemChanged(value);
            save(context, "system_change_f", value);
        }
    }

    public static void setRiskSort(Context context, Boolean value) {
        if (Preferences.checkRiskSort() != value) {
            Preferences.setRiskSort(value);
            save(context, "name_sort_app_f", value);
        }
    }

    public static void setShowSys(Context context, Boolean value) {
        if (Preferences.checkShowSys() != value) {
            Preferences.setShowSys(value);
            save(context, "show_sys_app_f", value);
        }
    }

    /**
     * The Integer is unboxed against the int getter, so values compare by number, not by identity.
     * A null value throws NullPointerException.
     */
    public static void setNumVirusApp(Context context, Integer value) {
        if (Preferences.getNumVirusApp() != value) {
            Preferences.setNumVirusApp(value);
            save(context, "num_virus_app", value);
        }
    }

    public static void setNumRiskApp(Context context, Integer value) {
        if (Preferences.getNumRiskApp() != value) {
            Preferences.setNumRiskApp(value);
            save(context, "num_risk_app", value);
        }
    }

    public static void setNumModerateApp(Context context, Integer value) {
        if (Preferences.getNumModerateApp() != value) {
            Preferences.setNumModerateApp(value);
            save(context, "num_moderate_app", value);
        }
    }

    public static void setNumNormalApp(Context context, Integer value) {
        if (Preferences.getNumNormalApp() != value) {
            Preferences.setNumNormalApp(value);
            save(context, "num_normal_app", value);
        }
    }

    public static void setNumAllApp(Context context, Integer value) {
        if (Preferences.getNumAllApp() != value) {
            Preferences.setNumAllApp(value);
            save(context, "num_all_app", value);
        }
    }

    public static void setNumRiskSysApp(Context context, Integer value) {
        if (Preferences.getNumRiskSysApp() != value) {
            Preferences.setNumRiskSysApp(value);
            save(context, "num_risk_sys_app", value);
        }
    }

    public static void setNumModerateSysApp(Context context, Integer value) {
        if (Preferences.getNumModerateSysApp() != value) {
            Preferences.setNumModerateSysApp(value);
            save(context, "num_moderate_sys_app", value);
        }
    }

    public static void setNumNormalSysApp(Context context, Integer value) {
        if (Preferences.getNumNormalSysApp() != value) {
            Preferences.setNumNormalSysApp(value);
            save(context, "num_normal_sys_app", value);
        }
    }

    public static void setNumAllSysApp(Context context, Integer value) {
        if (Preferences.getNumAllSysApp() != value) {
            Preferences.setNumAllSysApp(value);
            save(context, "num_all_sys_app", value);
        }
    }

    public static void setNumSystem(Context context, Integer value) {
        if (Preferences.getNumSystem() != value) {
            Preferences.setNumSystem(value);
            save(context, "num_system", value);
        }
    }

    public static void setNumDisableApp(Context context, Integer value) {
        if (Preferences.getNumDisableApp() != value) {
            Preferences.setNumDisableApp(value);
            save(context, "num_disable_app", value);
        }
    }

    public static void setNumApplication(Context context, Integer value) {
        if (Preferences.getNumApplication() != value) {
            Preferences.setNumApplication(value);
            save(context, "num_application", value);
        }
    }

    public static void setNumThirdPartyApp(Context context, Integer value) {
        if (Preferences.getNumThirdPartyApp() != value) {
            Preferences.setNumThirdPartyApp(value);
            save(context, "num_third_party_app", value);
        }
    }

    public static void setSystemScore(Context context, Integer value) {
        if (Preferences.getSystemScore() != value) {
            Preferences.setSystemScore(value);
            save(context, "system_score", value);
        }
    }

    public static void setProtectionScore(Context context, Float value) {
        if (Preferences.getProtectionScore() != value) {
            Preferences.setProtectionScore(value);
            save(context, "sum_protection_score", String.valueOf(value));
        }
    }

    /**
     * The Long is unboxed against the long getter, so equal timestamps skip the write. A null
     * value throws NullPointerException.
     */
    public static void setLastTimeScan(Context context, Long value) {
        if (Preferences.getLastTimeScan() != value) {
            Preferences.setLastTimeScan(value);
            save(context, "last_time_scan", value);
        }
    }

    /**
     * Every save opens a fresh editor and commits synchronously. The write reaches disk before the
     * method returns and blocks the calling thread meanwhile.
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
     * Must name the same file and mode as reload, or saved values would not be read back.
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("sProtect", Context.MODE_PRIVATE).edit();
        return editor;
    }
}
