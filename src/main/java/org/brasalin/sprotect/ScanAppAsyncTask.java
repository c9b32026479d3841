/*
 * Runs a device scan as an AsyncTask that reports to MainActivity. The constructor binds the
 * screen's views and gathers the installed application list on the calling thread. doInBackground
 * scores each application through Utils, then lets Utils.loadMalware report through the inner
 * Progress object. Progress updates fill a 0 to 100 bar, with apps taking the first 90 and malware
 * records the last 10. onPostExecute turns the result into a score, tints the scan button, commits
 * the counters and tells MainActivity the scan is done.
 */
package org.brasalin.sprotect;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

public class ScanAppAsyncTask extends AsyncTask {

    private Progress progress;
    Activity activity;
    Button btnScanApp;
    TextView tvAppScanned;
    TextView tvAppScannedTime;
    ProgressBar progressBar;
    TextView tvapps_all;
    TextView tvapps_malware;
    TextView tvapps_high_risk;
    TextView tvapp_medium_risk;
    private List<ApplicationInfo> osAppInfoList;

    int riskColor;
    int mediumColor;
    int normalColor;

    /**
     * Touches views, so it must be constructed on the UI thread. The app list is fetched here
     * rather than in doInBackground, so apps installed after construction are not scanned.
     */
    public ScanAppAsyncTask(Activity activity) {
        this.activity = activity;

        btnScanApp = activity.findViewById(R.id.btnScanApp);
        tvAppScanned = activity.findViewById(R.id.tvAppScanned);
        tvAppScannedTime = activity.findViewById(R.id.tvAppScannedTime);
        progressBar = activity.findViewById(R.id.progressBar);
        tvapps_all = activity.findViewById(R.id.tvapps_all);
        tvapps_malware = activity.findViewById(R.id.tvapps_malware);
        tvapps_high_risk = activity.findViewById(R.id.tvapps_high_risk);
        tvapp_medium_risk = activity.findViewById(R.id.tvapp_medium_risk);

        tvAppScanned.setTextColor(ContextCompat.getColor(activity.getBaseContext(), R.color.main_background));
        tvAppScanned.setText("");
        tvAppScannedTime.setText("");

        riskColor = ContextCompat.getColor(activity.getBaseContext(), R.color.risk);
        mediumColor = ContextCompat.getColor(activity.getBaseContext(), R.color.moderate);
        normalColor = ContextCompat.getColor(activity.getBaseContext(), R.color.normal);

        osAppInfoList = Utils.getOsApplicationList(activity.getBaseContext());

        progress = new Progress(this);
        Utils.initScan();
    }

    @Override
    protected void onPreExecute() {
        progressBar.setProgress(1);
        btnScanApp.setText("1%");
    }

    @Override
    protected Void doInBackground(Object[] objects) {
        for (int i = 0; i < osAppInfoList.size(); i++) {
            Utils.calculateApp(osAppInfoList.get(i));
            // Sends a 1-based count and the package name; a non-null second value marks the app
            // phase in onProgressUpdate.
            publishProgress(String.valueOf((i + 1)), osAppInfoList.get(i).packageName);
        }

        Utils.loadMalware(SProtectApplication.context, progress);

        return null;
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);

        // values[0] must be a numeric string, both from doInBackground and from Progress.publish,
        // or Float.valueOf throws.
        Float current = Float.valueOf(values[0].toString());

        int iProgress;

        if (values[1] != null) {
            if (osAppInfoList.size() > 0) {
                // Apps take 0 to 90 percent: with 40 apps, the 10th gives round(900/40) =
                // round(22.5) = 23.
                iProgress = Math.round((90 * current) / osAppInfoList.size());
            } else {
                iProgress = 0;
            }
            tvAppScanned.setText(String.valueOf(values[1]));
        } else {
            // Continue process malware data; the last 10% track the malware records.
            iProgress = Math.round((10 * current) / Constants.TOTAL_FILE_LINES) + 90;
            // A null package name selects this branch: a count of half of TOTAL_FILE_LINES gives
            // round(5) + 90 = 95.
            tvAppScanned.setText(activity.getString(R.string.scanning_malware));
        }

        // Skips values of 0 or 1. For example, the first of 100 apps gives round(0.9) = 1, which
        // leaves the bar and button at the 1% set in onPreExecute.
        if (iProgress > 1) {
            progressBar.setProgress(iProgress);
            btnScanApp.setText(iProgress + "%");
        }

        tvapps_all.setText(activity.getString(R.string.apps_sys_all) + ": " + Utils.nAllSysApp);
        tvapps_malware.setText(activity.getString(R.string.apps_malware) + ": " + Utils.nVirusApp);
        tvapps_high_risk.setText(activity.getString(R.string.risk_apps_high) + ": " + Utils.nRiskSysApp);
        tvapp_medium_risk.setText(activity.getString(R.string.risk_apps_medium) + ": " + Utils.nModerateSysApp);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        if (this.activity == null) return;

        if (osAppInfoList.size() > 0) {
            // A caculateAndroid result of 0.25 gives 100 - 25 = 75; with no apps the previous
            // Utils.nScore is kept.
            Utils.nScore = (int) (100 - Math.round(Utils.caculateAndroid() * 100));
        }

        tvAppScanned.setText("");

        btnScanApp.setText(activity.getString(R.string.score) +
                '\n' +
                String.valueOf(Utils.nScore) + "/100");

        if (Utils.isHighSecurity()) {
            // Multiplying every color channel by 0 and adding the second color paints the button
            // background in that single color. If none of the three security levels matches, the
            // tint and the empty status text stay as they were.
            btnScanApp.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, 0xFF489620));
            tvAppScanned.setTextColor(normalColor);
            tvAppScanned.setText(activity.getString(R.string.device_score_good));
        } else if (Utils.isMediumSecurity()) {
            btnScanApp.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, 0xFFFF8C00));
            tvAppScanned.setTextColor(mediumColor);
            tvAppScanned.setText(activity.getString(R.string.device_score_fair));
        } else if (Utils.isLowSecurity()) {
            btnScanApp.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, 0xFFB2001F));
            tvAppScanned.setTextColor(riskColor);
            tvAppScanned.setText(activity.getString(R.string.device_score_poor));
        }

        Utils.commitUpdate(activity.getBaseContext());

        // The cast requires the task to have been started with a MainActivity. ScanFinished is set
        // before initCheck so that call already sees the finished state.
        MainActivity mainActivity = (MainActivity) activity;

        MainActivity.ScanFinished = true;

        mainActivity.initCheck();
    }

    /**
     * Lets Utils.loadMalware report progress through this task's protected publishProgress. A null
     * val2 makes onProgressUpdate treat val1 as a malware-record count rather than an app count.
     */
    public class Progress {

        private ScanAppAsyncTask task;

        public Progress(ScanAppAsyncTask task) {
            this.task = task;
        }

        public void publish(String val1, String val2) {
            task.publishProgress(val1, val2);
        }
    }
}
