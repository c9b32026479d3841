/*
 * Holds the static state of one app scan and the helpers around it. resetUtils or initScan zeroes
 * the counters and gives applicationList a new empty list. calculateApp then turns each installed
 * ApplicationInfo into an AppInfo, counts it and appends it. loadMalware streams the bundled
 * signature files and flags listed apps whose MD5 matches. commitUpdate writes the list and
 * counters through PreferenceMediator, so it belongs after those steps. The rest covers the cached
 * permission table, root detection, the risk aggregate and a shared loading dialog.
 */
package org.brasalin.sprotect;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class Utils {

    private static ArrayList<String> malwareList;
    private static ArrayList<PerInfo> allPerList;
    private static ArrayList<AppInfo> applicationList;
    private static Map<String, String> malwareLst;
    /**
     * Counters without "Sys" count only non-system apps, while the "Sys" risk counters and
     * nAllSysApp count every app. nSystem counts system apps only.
     */
    public static int nVirusApp;
    public static int nNormalApp;
    public static int nModerateApp;
    public static int nRiskApp;
    public static int nAllApp;
    public static int nNormalSysApp;
    public static int nModerateSysApp;
    public static int nRiskSysApp;
    public static int nAllSysApp;
    public static int nApplication;
    public static int nSystem;
    public static int nThirdPartyApp;
    public static int nDisableApp;
    public static int nScore;
    /**
     * A single shared dialog: each showLoadingDialog replaces this reference, and
     * dismissLoadingDialog closes whichever was shown last.
     */
    private static ProgressDialog progressDialog;

    /**
     * The new empty applicationList lets calculateApp add to it, and it also drops apps gathered
     * by an earlier scan.
     */
    public static void resetUtils() {
        nVirusApp = 0;
        nNormalApp = 0;
        nModerateApp = 0;
        nRiskApp = 0;
        nAllApp = 0;
        nNormalSysApp = 0;
        nModerateSysApp = 0;
        nRiskSysApp = 0;
        nAllSysApp = 0;
        nApplication = 0;
        nSystem = 0;
        nThirdPartyApp = 0;
        nDisableApp = 0;
        nScore = 0;
        applicationList = new ArrayList<AppInfo>();
    }

    public static void initScan() {
        resetUtils();
    }


    /**
     * Reads five gzipped raw resources line by line and passes every line to checkMalware against
     * applicationList. totalApp holds a line count, not an app count, and is published as progress
     * text.
     */
    public static void loadMalware(Context context, ScanAppAsyncTask.Progress progress  ) {
        int totalApp =0 ;
        int totalCounter = 0;



        List<Integer> arrayMalwares = Arrays.asList(new Integer[]{
                R.raw.malware1,
                R.raw.malware2,
                R.raw.malware3,
                R.raw.malware4,
                R.raw.malware5
        });
        for (Integer malwareFile : arrayMalwares) {
            InputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader reader = null;
            try {
                inputStream = new GZIPInputStream(context.getResources().openRawResource(malwareFile));
                inputStreamReader = new InputStreamReader(inputStream);
                reader = new BufferedReader(inputStreamReader);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    checkMalware(line, applicationList);
                    if (totalCounter > Constants.TOTAL_FILE_LINES / 10) {
                        totalApp += totalCounter;
                        progress.publish(String.valueOf(totalApp),null);
                        totalCounter = 0;
                    }
                    totalCounter++;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                try {
                    inputStream.close();
                    inputStreamReader.close();
                    reader.close();

                }catch (IOException e){
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * A signature line is split on ':'. Field 1 is compared, ignoring case, with the MD5 of each
     * non-system app, and field 2 becomes the malware name. For example, "x:ABC:Name" flags an app
     * whose MD5 is "abc". Only the first matching app is flagged. A line with fewer fields throws
     * while being indexed; the error is caught, logged, and the method returns false.
     */
    public static boolean checkMalware(String sig, ArrayList<AppInfo> listAppInfo) {
        try {
            String[] sSplit = sig.split(":");

            for (AppInfo appif : listAppInfo) {
                if (!appif.isSystemPackage()) {
                    if (sSplit[1].equalsIgnoreCase(appif.checkSumMD5)) {
                        appif.nameMalware = sSplit[2];
                        appif.bMalware = true;
                        // The app is counted only if isMalware reports it after bMalware is set.
                        calculateVirus(appif);
                        return true;
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.d("Wrong malware sig:", sig);
        }

        return false;
    }

    public ArrayList<String> getMalwareList() {
        return malwareList;
    }

    public static ArrayList<PerInfo> getAllPerList() {
        return allPerList;
    }

    public static void setApplicationList(ArrayList<AppInfo> appList) {
        applicationList = appList;
    }

    public static List<ApplicationInfo> getOsApplicationList(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // GET_META_DATA makes the returned entries carry each app's metadata bundle.
        List<ApplicationInfo> applications = packageManager
                .getInstalledApplications(PackageManager.GET_META_DATA);

        return applications;
    }

    /**
     * The three checks split the stored system score into bands: high is at or above the high
     * threshold, medium runs from the medium threshold up to below the high one, and low is below
     * medium.
     */
    public static boolean isHighSecurity() {
        return (Preferences.getSystemScore() >= Constants.SYSTEM_HIGH_SECURITY_THRESHOLE);
    }

    public static boolean isMediumSecurity() {
        return (Preferences.getSystemScore() < Constants.SYSTEM_HIGH_SECURITY_THRESHOLE && Preferences.getSystemScore() >= Constants.SYSTEM_MEDIUM_SECURITY_THRESHOLE);
    }

    public static boolean isLowSecurity() {
        return (Preferences.getSystemScore() < Constants.SYSTEM_MEDIUM_SECURITY_THRESHOLE);
    }

    /**
     * Builds the permission table from the raw permission resource, one PerInfo per line, keeping
     * only entries with a non-empty sURI. allPerList is replaced only after the whole file is
     * read. A null context or an IOException returns early and leaves allPerList as it was.
     */
    public static void loadPermissionFile(Context context) {
        ArrayList<PerInfo> PerList = new ArrayList<PerInfo>();
        PerInfo perinfo;

        BufferedReader reader = null;
        InputStream is;
        if (context == null) {
            is = null;
            Log.w("HEHE ", "context is null");
        } else {
            is = context.getResources().openRawResource(R.raw.permission);
        }
        if (is != null) {
            InputStreamReader streamReader = new InputStreamReader(is);
            reader = new BufferedReader(streamReader);
        }
        Log.d("readPermissionText", "Start");
        if(reader==null) {return;}
        while (true) {
            try {
                String line = reader.readLine();
                if (line == null) {
                    reader.close();
                    break;
                }
                perinfo = new PerInfo();
                perinfo.InitLine(line);
                if(!perinfo.sURI.isEmpty())
                    PerList.add(perinfo);
            } catch (IOException e) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                return;
            }
        }
        allPerList = PerList;
        Log.d("End readPermissionText", String.format("%s,", getAllPerList().size()));
    }

    /**
     * Takes riskScore for enabled apps (0 for disabled ones) and sorts it in descending order.
     * Each score then closes part of the gap that remains to 1, divided by nSystem. With nSystem 2
     * and scores 0.8 and 0.4: 0.8·1/2 = 0.4, then 0.4 + 0.4·0.6/2 = 0.52. The result is capped at
     * 1. It returns 0 when there is no list or no system app.
     */
    public  static  double caculateAndroid() {

        if(applicationList == null) {
            return 0;
        }

        Double accumulate = 0.0;

        Double[] scoreAppList = new Double[applicationList.size()];

        Double[] scoreSysAppList = new Double[applicationList.size()];

        int i = 0;



        // Both arrays get an entry for every app, zero where the condition fails, so sorting never
        // meets a null element.
        for ( AppInfo appInfo : applicationList) {
            if(appInfo.isEnablePackage())
                scoreAppList[i] = appInfo.riskScore;
            else
                scoreAppList[i]= 0.0;
            if(appInfo.isSystemPackage())
                scoreSysAppList[i] = appInfo.riskScore;
            else
                scoreSysAppList[i]= 0.0;
            i++;
        }

        try{
            Arrays.sort(scoreAppList, Collections.<Double>reverseOrder());
            Arrays.sort(scoreSysAppList, Collections.<Double>reverseOrder());
        }catch (IndexOutOfBoundsException e){
            return accumulate;
        }

        // nSystem is the divisor below, so zero system apps ends here before any division.
        if(nSystem == 0)
            return accumulate;

        //Enabled apps
        int appLen = Utils.applicationList.size();
        for(i=0; i< appLen; i++) {
            accumulate += scoreAppList[i] * (1 - accumulate) / nSystem;
        }

        //System apps: scores are read but do not change the result
        int sysLen = Utils.applicationList.size();
        double dHarmonic = 0;
        for(i=0; i< sysLen; i++) {
            dHarmonic = scoreSysAppList[i].doubleValue();
        }

        return accumulate >1 ? 1 : accumulate;
    }

    /**
     * Builds an AppInfo with the application-wide context's PackageManager, updates the counters
     * and appends the app to applicationList. applicationList must be set beforehand through
     * resetUtils or setApplicationList. Any exception is printed and the app is not listed, though
     * counters already raised stay raised.
     */
    public static void calculateApp(ApplicationInfo applicationInfo) {
        if (applicationInfo == null) return;
        try {
            AppInfo appInfo = new AppInfo();
            appInfo.initOsApp(applicationInfo,
                    SProtectApplication.context.getPackageManager());
            nAllSysApp++;
            if (!appInfo.isSystemPackage()) {
                nAllApp++;
                nApplication++;
            } else
                nSystem++;

            // Each app lands in exactly one band, tested in order: high risk, then medium, then
            // normal.
            if (appInfo.isHighRiskApp()) {
                nRiskSysApp++;
                if (!appInfo.isSystemPackage())
                    nRiskApp++;
            } else if (appInfo.isMediumRiskApp()) {
                nModerateSysApp++;
                if (!appInfo.isSystemPackage())
                    nModerateApp++;
            } else {
                nNormalSysApp++;
                if (!appInfo.isSystemPackage())
                    nNormalApp++;
            }
            if (!appInfo.isEnablePackage())
                nDisableApp++;
            if (appInfo.isThirdPartyApp())
                nThirdPartyApp++;

            applicationList.add(appInfo);

        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public static void calculateVirus(AppInfo appInfo) {
        if (appInfo.isMalware()) nVirusApp++;
    }

    /**
     * Matches field 0 of each cached signature against the app's SHA-256, ignoring case, and takes
     * field 2 as the name. It returns false when no signature list is loaded. Unlike checkMalware,
     * it does not update nVirusApp.
     */
    public static boolean checkVirus(AppInfo appif) {
        if (malwareList == null) return false;

        for (String sig : malwareList) {

            String[] sGroup = sig.split(":");
            if (sGroup[0].toLowerCase().equals(appif.checkSumSha256.toLowerCase())) {
                appif.nameMalware = sGroup[2];
                appif.bMalware = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the permission table on first use. It finds the entry whose sURI equals the trimmed
     * URI, ignoring case. An unknown URI gets a new PerInfo built by InitURI, which is appended to
     * the cache so later lookups find it. It returns null only when the table cannot be loaded.
     */
    public static PerInfo getPerInfo(String sUri, Context context) {
        PerInfo info = null;
        if (getAllPerList() == null) {
            loadPermissionFile(context);
        }

        if (getAllPerList() != null) {
            for (int i = 0; i < getAllPerList().size(); i++) {
                if (sUri.toLowerCase().trim().equalsIgnoreCase(getAllPerList().get(i).sURI)) {
                    info = getAllPerList().get(i);
                    break;
                }
            }
            if (info == null) {
                info = new PerInfo();
                info.InitURI(context.getPackageManager(), sUri);
                allPerList.add(info);
            }

        }
        return info;
    }

    public static boolean isPermissionGranted(String packagename, String permission,Context context) {
        PackageManager packageManager = context.getPackageManager();
        int result = packageManager.checkPermission(permission, packagename);
       // checkPermission returns either PERMISSION_GRANTED or PERMISSION_DENIED, so anything but
       // granted is false.
       return (result == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isAvailableApp(String sPacketName,Context context) {
        if(context == null)
            return false;
        PackageManager packageManager = context.getPackageManager();
        try {
            // getApplicationInfo throws NameNotFoundException when the package is not installed;
            // that is logged and reported as false.
            packageManager.getApplicationInfo(sPacketName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Persists the app list and every counter, stamps the last scan with the current time in
     * milliseconds, and clears the system-changed flag.
     */
    public static void commitUpdate(Context context) {
        PreferenceMediator.setApplicationList(context, applicationList);

        PreferenceMediator.setNumVirusApp(context, Utils.nVirusApp);
        PreferenceMediator.setNumRiskApp(context, Utils.nRiskApp);
        PreferenceMediator.setNumModerateApp(context, Utils.nModerateApp);
        PreferenceMediator.setNumNormalApp(context, Utils.nNormalApp);
        PreferenceMediator.setNumAllApp(context, Utils.nAllApp);

        PreferenceMediator.setNumRiskSysApp(context, Utils.nRiskSysApp);
        PreferenceMediator.setNumModerateSysApp(context, Utils.nModerateSysApp);
        PreferenceMediator.setNumNormalSysApp(context, Utils.nNormalSysApp);
        PreferenceMediator.setNumAllSysApp(context, Utils.nAllSysApp);

        PreferenceMediator.setNumSystem(context, Utils.nSystem);
        PreferenceMediator.setNumDisableApp(context, Utils.nDisableApp);
        PreferenceMediator.setNumApplication(context, Utils.nApplication);
        PreferenceMediator.setNumThirdPartyApp(context, Utils.nThirdPartyApp);

        PreferenceMediator.setSystemScore(context, Utils.nScore);
        PreferenceMediator.setNumDisableApp(context, Utils.nDisableApp);

        PreferenceMediator.setLastTimeScan(context, Calendar.getInstance().getTime().getTime());

        PreferenceMediator.setSystemChanged(context, false);

    }

    /**
     * Recounts flagged apps that are still installed. Flagged apps that are gone are not counted
     * and have appType changed to the deleted label on the AppInfo objects passed in. The
     * installed check uses the application-wide context, while the label and the stored count use
     * the context argument.
     */
    public static void recalculateMalware(Context context, ArrayList<AppInfo> apps){
        if (context == null || apps == null) return;
        nVirusApp = 0;
        for (AppInfo appInfo : apps) {
            if(appInfo.bMalware){
                if(isAvailableApp(appInfo.packageName,SProtectApplication.context)){
                    nVirusApp++;
                }else{
                    appInfo.appType = context.getString(R.string.app_type_deleted);
                }
            }
        }
        PreferenceMediator.setNumVirusApp(context, nVirusApp);
    }


    public static boolean getisRoot(){
        boolean isRoot = false;

        // The checks run from cheapest to costliest: build tags, then file lookups, then spawning
        // a process. Later ones run only if earlier ones find nothing.
        if (checkRootMethod1()){
            isRoot = true;
        } else if (checkRootMethod2()) {
            isRoot = true;
        }else if (checkRootMethod3()){
            isRoot = true;
        }

        return  isRoot;
    }

    private static boolean checkRootMethod1() {
        String buildTags = android.os.Build.TAGS;
        // Builds signed with test keys carry "test-keys" in Build.TAGS.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean checkRootMethod2() {
        String[] paths = {"/system/app/Superuser.apk","/sbin/su","/system/bin/su","/system/xbin/su","/data/local/xbin/su","/data/local/bin/su","/system/sd/xbin/su",
                "/system/bin/failsafe/su","/data/local/su","/su/bin/su"};
        for(String path : paths){
            // Only existence is checked; the first path found ends the loop.
            if(new File(path).exists()){
                return  true;
            }

        }
        return false;
    }

    private static boolean checkRootMethod3(){
        boolean isRooted = false;
        Process process = null;
        try
        {
            // Any output line from "which su" counts as rooted. Every throwable, including a
            // missing binary, leaves the result false, and the process is destroyed in every case.
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String ReturnValue = in.readLine();
            if (ReturnValue != null) {
                isRooted = true;
            }
        } catch (Throwable localThrowable){

        } finally {
            if (process != null)
                process.destroy();
        }
        return isRooted;
    }

    public static Bitmap getBitmapFromDrawable(Drawable drawable) {

        // Draws at the drawable's intrinsic size. Drawables with no intrinsic size report -1, and
        // createBitmap rejects that with an IllegalArgumentException.
        final Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    /**
     * The spinner dialog is shown first and then made non-cancelable, so back presses do not close
     * it.
     */
    public static void showLoadingDialog(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        progressDialog.setCancelable(false);
    }

    /**
     * Every throwable is swallowed, including the null reference left when no dialog was ever
     * shown.
     */
    public static void dismissLoadingDialog() {
        try {
            progressDialog.dismiss();
        } catch (Throwable th) {

        }
    }
}
