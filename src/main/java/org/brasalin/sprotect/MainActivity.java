/*
 * Main screen that shows the outcome of the last app scan and starts new scans. onCreate binds the
 * views and sends the user to the agreement screen when the privacy agreement is not yet accepted;
 * onActivityResult and onResume then choose between starting a scan with doScan and redrawing
 * stored results with initCheck, based on first-run and system-changed checks in Preferences.
 * doScan sets the static ScanFinished flag to false and starts a ScanAppAsyncTask, and initCheck,
 * onResume and doScan all return early while that flag is false. getLastScan turns the stored scan
 * time into a short "time ago" text.
 */
package org.brasalin.sprotect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance and lives as long as the process. This class only
     * sets it to false, in doScan; it starts as true again whenever the process is restarted.
     */
    public static boolean ScanFinished = true;
    TextView tvAppScanned;
    Button btnMalwareDetail;
    Button btnMalwareDeleteAll;
    Button btnReportDetail;
    TextView tvVirusReport;
    TextView tvVirusReportDetail;
    TextView tvAppScannedTime;

    TextView tvDeviceState;
    TextView tvDeviceRooted;
    TextView tvDeviceThirdParty;
    TabLayout tabLayout;
    ViewPager viewPager;
    ProgressBar progressBar;
    private Button btnScanApp;
    private Button btnAbout;
    /**
     * A new task is created on each started scan and is given this activity.
     */
    private ScanAppAsyncTask scan;
    private Button btnHardware;

    LinearLayout layoutDeviceStated;
    LinearLayout layoutVirusIF;
    LinearLayout layoutScanning;


    /**
     * The agreement screen and every other child started for a result use request code 0, and
     * their results all go through onActivityResult, which decides whether to scan.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.activity_main);
        setTitle(R.string.app_name_long);

        // onCreate goes on binding views even when the agreement screen is launched; the agreement
        // is checked again in onActivityResult, which exits the process if it is still refused.
        if (!Preferences.checkPrivacyAgreement()) {
            Intent intent = new Intent(getApplicationContext(), AgreementActivity.class);
            startActivityForResult(intent, 0);
        }
        btnScanApp = this.findViewById(R.id.btnScanApp);
        tvAppScanned = this.findViewById(R.id.tvAppScanned);
        tvAppScannedTime = this.findViewById(R.id.tvAppScannedTime);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(0);

        layoutVirusIF = this.findViewById(R.id.layout_VirusIF);
        layoutDeviceStated = this.findViewById(R.id.layout_device_state);

        layoutScanning = this.findViewById(R.id.layout_scanning);

        tvVirusReport = this.findViewById(R.id.tvVirusReport);
        tvVirusReportDetail = this.findViewById(R.id.tvVirusReportDetail);

        tvDeviceState = this.findViewById(R.id.tvdevice_state);
        tvDeviceRooted = this.findViewById(R.id.tvdevice_rooted);
        tvDeviceThirdParty = this.findViewById(R.id.tvdevice_third_party);

        btnMalwareDetail = this.findViewById(R.id.btnMalwareDetail);
        btnMalwareDeleteAll = this.findViewById(R.id.btnMalwareDeleteAll);
        btnReportDetail = this.findViewById(R.id.btnReportDetail);
        btnAbout = this.findViewById(R.id.btnAbout);
        btnHardware = this.findViewById(R.id.btnHardwareInfo);

        tvAppScanned.setText(getString(R.string.device_score_unknown_detail));
        tvAppScannedTime.setText("");

        // Must run after the findViewById calls above, because it colours the tvDeviceRooted,
        // tvDeviceThirdParty and button fields bound there.
        setColor();

        // Draws any stored result right away; with no stored application list it only hides the
        // three panels.
        initCheck();
        btnScanApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doScan();
            }
        });

        btnMalwareDetail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AppListActivity.class);
                intent.putExtra("order", -1);
                intent.putExtra("Malware Apps", true);
                intent.putExtra("sTitle", getString(R.string.apps_malware));
                startActivityForResult(intent, 0);
            }
        });

        // Starts one ACTION_DELETE intent for each malware app that is still installed, so the
        // system shows one uninstall prompt per app; each result comes back through
        // onActivityResult, which rescans or redraws.
        btnMalwareDeleteAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A null list means no scan has been stored yet, so there is nothing to delete.
                if (Preferences.getApplicationList() == null)
                    return;
                for (AppInfo AI : Preferences.getApplicationList()) {
                    if (AI.bMalware && Utils.isAvailableApp(AI.packageName, SProtectApplication.context)) {
                        Intent intent = new Intent(Intent.ACTION_DELETE);
                        intent.setData(Uri.parse("package:" + AI.packageName));
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });

        btnReportDetail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The loading dialog is only shown here; this class never dismisses it.
                Utils.showLoadingDialog(MainActivity.this);

                Intent intent = new Intent(getApplicationContext(), ScanResultActivity.class);
                startActivity(intent);
            }
        });


        btnAbout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(intent);
            }
        });

        btnHardware.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HardwareActivity.class);
                startActivity(intent);
            }
        });


    }

    /**
     * Does nothing while a scan is running. Otherwise it rescans when Preferences reports a system
     * change, and redraws the stored result if not. Exceptions from initCheck are swallowed, and
     * any other exception is printed.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onResume() {
        try {
            super.onResume();
            if (!ScanFinished) return;
            if (Preferences.checkSystemChanged()) {
                doScan();
            } else
                try {
                    initCheck();
                } catch (Exception e) {

                }

        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * The summary labels are looked up locally because only their colours are set; nothing else in
     * the class uses them.
     */
    @SuppressLint("SetTextI18n")
    private void setColor() {
        TextView tvDeviceSummary = this.findViewById(R.id.tvdevice_summary);
        TextView tvAppsAll = this.findViewById(R.id.tvapps_all);
        TextView tvAppsMalware = this.findViewById(R.id.tvapps_malware);
        TextView tvAppsHighRisk = this.findViewById(R.id.tvapps_high_risk);
        TextView tvAppMediumRisk = this.findViewById(R.id.tvapp_medium_risk);
        tvDeviceSummary.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.titleTextColor));
        tvAppsAll.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        tvAppsMalware.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.risk));
        tvAppsHighRisk.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.risk));
        tvAppMediumRisk.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.moderate));
        tvDeviceRooted.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.risk));
        tvDeviceThirdParty.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.risk));
        btnMalwareDetail.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.risk));
        btnMalwareDeleteAll.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        btnReportDetail.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
    }

    /**
     * Hides every panel, then rebuilds the screen from Preferences. A score above zero means a
     * stored result exists: with at least one virus app the virus panel is shown, and otherwise
     * the device-state panel with security level, root and third-party warnings. With no positive
     * score the screen goes back to the plain scan prompt.
     */
    @SuppressLint("SetTextI18n")
    public void initCheck() {
        if (!ScanFinished) return;
        layoutScanning.setVisibility(View.GONE);
        layoutVirusIF.setVisibility(View.GONE);
        layoutDeviceStated.setVisibility(View.GONE);
        if (Preferences.getApplicationList() == null)
            return;

        // Runs on the stored list before any count or bMalware flag below is read.
        Utils.recalculateMalware(getApplicationContext(), Preferences.getApplicationList());

        layoutScanning.setVisibility(View.GONE);
        progressBar.setProgress(0);

        if (Preferences.getSystemScore() > 0) {

            // For example, a stored score of 85 gives the score label, a line break, then
            // "85/100".
            btnScanApp.setText(getString(R.string.score) + "\n" + String.valueOf(Preferences.getSystemScore()) + "/100");
            String last_scan = getApplicationContext().getString(R.string.last_scan) + " " + getLastScan(Preferences.getLastTimeScan());

            tvAppScannedTime.setText(last_scan);
            if (Preferences.getNumVirusApp() > 0) {
                // LightingColorFilter ignores the alpha of mul and add, so a mul of 0xFF000000
                // zeroes the background's RGB and the add colour replaces it. The low-security
                // branch below uses this same add colour.
                btnScanApp.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, 0xFFB2001F));
                tvAppScanned.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.risk));
                layoutVirusIF.setVisibility(View.VISIBLE);
                layoutDeviceStated.setVisibility(View.GONE);
                tvAppScanned.setText(getApplicationContext().getString(R.string.device_virus_report));
                tvVirusReport.setText(getString(R.string.device_virus_report) + ": " + String.valueOf(Preferences.getNumVirusApp()));
                tvVirusReport.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.risk));
                tvVirusReportDetail.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.risk));
                String virusDetail = getString(R.string.device_virus_report_detail) + ": ";
                // Collects nameMalware of each malware app that is still installed, each followed
                // by ", "; for apps A and B the text becomes the label, ": A, B, ".
                for (AppInfo AI : Preferences.getApplicationList()) {
                    if (AI.bMalware && Utils.isAvailableApp(AI.packageName, SProtectApplication.context))
                        virusDetail += AI.nameMalware + ", ";
                }
                tvVirusReportDetail.setText(virusDetail);
            } else {
                layoutVirusIF.setVisibility(View.GONE);
                layoutDeviceStated.setVisibility(View.VISIBLE);

                tvAppScanned.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.normal));
                tvAppScanned.setText(getApplicationContext().getString(R.string.device_virus_no_report));

                // If none of the three Utils checks is true, tvDeviceState keeps whatever text it
                // already had.
                if (Utils.isHighSecurity()) {
                    tvDeviceState.setText(getString(R.string.device_score_good));
                    tvDeviceState.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.normal));

                } else if (Utils.isMediumSecurity()) {
                    tvDeviceState.setText(getString(R.string.device_score_fair));
                    tvDeviceState.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.moderate));
                } else if (Utils.isLowSecurity()) {
                    tvDeviceState.setText(getString(R.string.device_score_poor));
                    tvDeviceState.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.risk));
                }
                //Try to detect root
                if (Utils.getisRoot())
                    tvDeviceRooted.setVisibility(View.VISIBLE);
                else
                    tvDeviceRooted.setVisibility(View.GONE);

                if (Preferences.getNumThirdPartyApp() > 0)
                    tvDeviceThirdParty.setVisibility(View.VISIBLE);
                else
                    tvDeviceThirdParty.setVisibility(View.GONE);

                // The button tint follows the same high/medium/low order as the state text above.
                if (Utils.isHighSecurity()) {
                    btnScanApp.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, 0xFF489620));
                } else if (Utils.isMediumSecurity()) {
                    btnScanApp.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, 0xFFFF8C00));
                } else if (Utils.isLowSecurity()) {
                    btnScanApp.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, 0xFFB2001F));
                }
            }

        } else {

            // No positive score is stored: show the scan prompt and hide both result panels.
            btnScanApp.setText(getString(R.string.scan));
            tvAppScanned.setText(getString(R.string.device_score_unknown_detail));
            tvAppScannedTime.setText("");

            layoutVirusIF.setVisibility(View.GONE);
            layoutDeviceStated.setVisibility(View.GONE);
        }

    }

    /**
     * The grey tint is applied before the guard, so it also takes effect when a scan is already
     * running. Otherwise it shows the progress panel at 1%, hides the result panels and starts the
     * task.
     */
    public void doScan() {
        btnScanApp.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, 0xFFAAAAAA));
        // Together with the next line, keeps two scans from running at the same time.
        if (!MainActivity.ScanFinished) return;
        MainActivity.ScanFinished = false;

        progressBar.setProgress(1);
        btnScanApp.setText("1%");
        layoutScanning.setVisibility(View.VISIBLE);
        tvAppScannedTime.setText("");
        layoutScanning.setVisibility(View.VISIBLE);
        layoutVirusIF.setVisibility(View.GONE);
        layoutDeviceStated.setVisibility(View.GONE);

        scan = new ScanAppAsyncTask(this);
        scan.execute();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }


    /**
     * requestCode is not checked, so this runs after the agreement screen, the malware list and
     * each uninstall prompt alike. A refused agreement ends the whole process. A first run or a
     * reported system change starts a scan; otherwise the stored result is redrawn, if a list
     * exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (!Preferences.checkPrivacyAgreement()) {
            this.finish();
            System.exit(0);
            return;
        }
        if (Preferences.checkFirstTime()) {
            doScan();
            PreferenceMediator.setFirstTime(this, false);
        } else if (Preferences.checkSystemChanged()) {
            doScan();
        } else {
            if (Preferences.getApplicationList() == null)
                return;
            initCheck();
        }
    }

    /**
     * With no pager, or on its first page, the activity finishes and the whole process exits; on
     * other pages the back stack is popped and the pager returns to page 0.
     */
    @Override
    public void onBackPressed() {
        if (viewPager != null) {
//            On the first page - close the application
            if (viewPager.getCurrentItem() == 0) {
                this.finish();
                System.exit(0);
                // Otherwise go back to the first page
            } else {
                getFragmentManager().popBackStack();
                viewPager.setCurrentItem(0);
            }
        } else {
            this.finish();
            System.exit(0);
        }
    }


    /**
     * System.exit ends the process here, so on the next launch static state such as ScanFinished
     * starts again from its initial value.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.finish();
        System.exit(0);
    }


    /**
     * Compares startDate with the current time in milliseconds and returns only the largest
     * non-zero unit, truncated. For example, 90,061,000 ms is 1 day 1 h 1 min 1 s and gives "1"
     * plus the day text; 3,700,000 ms gives "1" plus the hour text. Under 1,000 ms it gives the
     * just-now text, and a start time in the future gives "".
     */
    public String getLastScan(long startDate) {
        Date endDate = Calendar.getInstance().getTime();
        long endDatetime = endDate.getTime();

        String last_scan = getString(R.string.just_now);

        long different = endDatetime - startDate;
        if (different < 0) return "";

        // 86,400,000 is below the int limit of 2,147,483,647, so these int products do not
        // overflow before they are widened to long.
        long daysInMilli = 1000 * 60 * 60 * 24;
        long hoursInMilli = 1000 * 60 * 60;
        long minutesInMilli = 1000 * 60;
        long secondsInMilli = 1000;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        if (elapsedDays > 0) {
            last_scan = String.valueOf(elapsedDays) + " " + getString(R.string.day);
            return last_scan;
        }
        if (elapsedHours > 0) {
            last_scan = String.valueOf(elapsedHours) + " " + getString(R.string.hour);
            return last_scan;
        }
        if (elapsedMinutes > 0) {
            last_scan = String.valueOf(elapsedMinutes) + " " + getString(R.string.minute);
            return last_scan;
        }
        if (elapsedSeconds > 0) {
            last_scan = String.valueOf(elapsedSeconds) + " " + getString(R.string.second);
            return last_scan;
        }

        return last_scan;
    }

}
