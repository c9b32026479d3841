/*
 * Shared numeric scales and preference identifiers: permission scores from 1 to 5, application
 * risk ratio thresholds and their ordinal levels from 0 to 3, system security score thresholds,
 * and the names and keys under which scan results and user settings are stored.
 */
package org.brasalin.sprotect;

/**
 * Constants List in sProtect app.
 */
public class Constants {
	//-- List of constant using in Android Layer.
    // List of permission score.
	public static final int PERMISSION_MAXIMUM_SCORE        = 5;
	/**
	 * Equal to PERMISSION_MAXIMUM_SCORE, so system-signature permissions sit at the top of the 1
	 * to 5 scale.
	 */
	public static final int PERMISSION_SYSTEM_SIGNATURE_SCORE = 5;
	public static final int PERMISSION_SIGNATURE_SCORE      = 4;
	public static final int PERMISSION_DANGEROUS_SCORE      = 3;
	public static final int PERMISSION_UNKNOWN_SCORE        = 2;
    public static final int PERMISSION_NORMAL_SCORE         = 1;
    
    // List of application risk level thresholds
    public static final double APPLICATION_HIGH_RISK_THRESHOLE         = 1/2.0;
    public static final double APPLICATION_MEDIUM_RISK_THRESHOLE       = 3/10.0;
    public static final double APPLICATION_LOW_RISK_THRESHOLE          = 0;
    
    //  List of application risk levels
    public final static int APPLICATION_DISABLE_ORDER = 0;
    public final static int APPLICATION_LOW_RISK_ORDER = 1;
    public final static int APPLICATION_MEDIUM_RISK_ORDER = 2;
    public final static int APPLICATION_HIGH_RISK_ORDER = 3;
    
    // List of system risk level thresholds
    public static final int  SYSTEM_LOW_SECURITY_THRESHOLE              = 50;
    public static final int  SYSTEM_HIGH_SECURITY_THRESHOLE             = 80;
    public static final int  SYSTEM_MEDIUM_SECURITY_THRESHOLE           = 70;
    
    // List of Preference names
    public static final String PREFS_MAIN 					=   "sProtect";
    public static final String PREFS_APP_LIST               =   "AppInfoList"; 
    
    // List of Preference keys
    public static final String PREFERENCE_KEY_NAME_SORT_APP_F = "name_sort_app_f";
    public static final String PREFERENCE_KEY_APPLICATION_LIST = "application_list";
    public static final String PREFERENCE_KEY_SYSTEM_CHANGED_F = "system_change_f";
    public static final String PREFERENCE_KEY_SUM_PROTECTION_SCORE = "sum_protection_score";
    public static final String PREFERENCE_KEY_SYSTEM_SCORE = "system_score";
	public static final String PREFERENCE_KEY_MAIN_START_F = "main_start_f";
    public static final String PREFERENCE_KEY_PRIVACY_AGREEMENT_F = "privacy_agreement_f";
    public static final String PREFERENCE_KEY_FIRST_TIME_F = "first_time_f";
    public static final String PREFERENCE_KEY_SHOW_SYS_APP_F = "show_sys_app_f";
    public static final String PREFERENCE_KEY_NUMBER_ALL_APPS = "num_all_app";
    public static final String PREFERENCE_KEY_NUMBER_DISABLE_APPS = "num_disable_app";
    public static final String PREFERENCE_KEY_NUMBER_NORMAL_APPS = "num_normal_app";
    public static final String PREFERENCE_KEY_NUMBER_MODERATE_APPS = "num_moderate_app";
    public static final String PREFERENCE_KEY_NUMBER_RISK_APPS = "num_risk_app";
    
    public static final String PREFERENCE_KEY_NUMBER_ALL_SYS_APPS = "num_all_sys_app";
    public static final String PREFERENCE_KEY_NUMBER_NORMAL_SYS_APPS = "num_normal_sys_app";
    public static final String PREFERENCE_KEY_NUMBER_MODERATE_SYS_APPS = "num_moderate_sys_app";
    public static final String PREFERENCE_KEY_NUMBER_RISK_SYS_APPS = "num_risk_sys_app";
    
    public static final String PREFERENCE_KEY_NUMBER_THIRD_PARTY_APPS = "num_third_party_app";
    public static final String PREFERENCE_KEY_NUMBER_VIRUS_APPS = "num_virus_app";
    
    public static final String PREFERENCE_KEY_NUMBER_APPlICATIONS = "num_application";
    public static final String PREFERENCE_KEY_NUMBER_SYSTEMS = "num_system";
    public static final String PREFERENCE_KEY_LAST_TIME_SCAN = "last_time_scan";
    
    public static final int TOTAL_FILE_LINES = 4087756;
    
 
}
