/*
 * Holds the app's settings, scan counters, scores and last-scan time in static fields, so every
 * class in the process reads and writes one shared copy. These values live only in memory.
 * PreferenceMediator fills them from shared preferences on reload and writes them back when one of
 * its setters changes a value. Calling these setters directly changes nothing on disk, and each
 * accessor just reads or assigns its field with no checks.
 */
package org.brasalin.sprotect;

import java.util.ArrayList;

public class Preferences {
    /**
     * No initializer, so this reads false until PreferenceMediator.reload runs, whose stored
     * default is true.
     */
    private static boolean isFirstTime;
    private static boolean isPrivacyAgreement = false;
    /**
     * Set to true by the package add/remove receiver in SProtectApplication through
     * PreferenceMediator; it is false until then or until reload restores a stored value.
     */
    private static boolean isSystemChanged;

    private static int numVirusApp = 0;
    private static int numRiskApp = 0;
    private static int numModerateApp = 0;
    private static int numNormalApp = 0;
    private static int numAllApp = 0;
    private static int numRiskSysApp = 0;
    private static int numModerateSysApp = 0;
    private static int numNormalSysApp = 0;
    private static int numAllSysApp = 0;
    private static int numSystem = 0;
    private static int numApplication = 0;
    private static int numDisableApp = 0;
    private static int numThirdPartyApp = 0;
    private static int iSystemScore = 0;
    /**
     * Kept as a double, although PreferenceMediator.setProtectionScore takes a Float and persists
     * it as a string that reload parses with Double.parseDouble.
     */
    private static double sumProtectionScore = 0.0;
    private static boolean isShowSys = false;
    private static boolean isRiskSort = false;
    /**
     * Holds whatever long the caller stores; reload uses 0L when none was saved.
     */
    private static long dLastTimeScan = 0L;

    /**
     * Null until reload or PreferenceMediator.setApplicationList assigns it, so callers of
     * getApplicationList must handle null before then.
     */
    private static ArrayList<AppInfo> applicationList;


    /**
     * Read by PreferenceMediator.setFirstTime to skip persisting an unchanged value.
     */
    public static boolean checkFirstTime() {
        return isFirstTime;
    }

    public static void setFirstTime(boolean value) {
        isFirstTime = value;
    }

    public static boolean checkPrivacyAgreement() {
        return isPrivacyAgreement;
    }

    public static void setPrivacyAgreement(boolean value) {
        isPrivacyAgreement = value;
    }

    public static boolean checkSystemChanged() {
        return isSystemChanged;
    }

    public static void setSystemChanged(boolean value) {
        isSystemChanged = value;
    }

    public static int getNumRiskApp() {
        return numRiskApp;
    }

    public static void setNumRiskApp(int value) {
        numRiskApp = value;
    }

    public static int getNumModerateApp() {
        return numModerateApp;
    }

    public static void setNumModerateApp(int value) {
        numModerateApp = value;
    }

    public static int getNumNormalApp() {
        return numNormalApp;
    }

    public static void setNumNormalApp(int value) {
        numNormalApp = value;
    }

    public static int getNumAllApp() {
        return numAllApp;
    }

    public static void setNumAllApp(int value) {
        numAllApp = value;
    }

    public static int getNumRiskSysApp() {
        return numRiskSysApp;
    }

    public static void setNumRiskSysApp(int value) {
        numRiskSysApp = value;
    }

    public static int getNumModerateSysApp() {
        return numModerateSysApp;
    }

    public static void setNumModerateSysApp(int value) {
        numModerateSysApp = value;
    }

    public static int getNumNormalSysApp() {
        return numNormalSysApp;
    }

    public static void setNumNormalSysApp(int value) {
        numNormalSysApp = value;
    }

    public static int getNumAllSysApp() {
        return numAllSysApp;
    }

    public static void setNumAllSysApp(int value) {
        numAllSysApp = value;
    }

    public static int getNumSystem() {
        return numSystem;
    }

    public static void setNumSystem(int value) {
        numSystem = value;
    }

    public static int getNumApplication() {
        return numApplication;
    }

    public static void setNumApplication(int value) {
        numApplication = value;
    }

    public static int getNumDisableApp() {
        return numDisableApp;
    }

    public static void setNumDisableApp(int value) {
        numDisableApp = value;
    }

    public static int getNumThirdPartyApp() {
        return numThirdPartyApp;
    }

    public static void setNumThirdPartyApp(int value) {
        numThirdPartyApp = value;
    }

    public static int getNumVirusApp() {
        return numVirusApp;
    }

    public static void setNumVirusApp(int value) {
        numVirusApp = value;
    }

    public static int getSystemScore() {
        return iSystemScore;
    }

    public static void setSystemScore(int value) {
        iSystemScore = value;
    }

    public static double getProtectionScore() {
        return sumProtectionScore;
    }

    public static void setProtectionScore(double value) {
        sumProtectionScore = value;
    }

    public static boolean checkShowSys() {
        return isShowSys;
    }

    public static void setShowSys(boolean value) {
        isShowSys = value;
    }

    public static boolean checkRiskSort() {
        return isRiskSort;
    }

    public static void setRiskSort(boolean value) {
        isRiskSort = value;
    }

    public static long getLastTimeScan() {
        return dLastTimeScan;
    }

    public static void setLastTimeScan(long value) {
        dLastTimeScan = value;
    }

    /**
     * Returns the stored reference itself, so changes a caller makes to the list show up in the
     * cache but reach disk only through PreferenceMediator.setApplicationList.
     */
    public static ArrayList<AppInfo> getApplicationList() {
        return applicationList;
    }

    public static void setApplicationList(ArrayList<AppInfo> value) {
        applicationList = value;
    }


}
