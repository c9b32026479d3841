/*
 * Shows the result of an app scan, reading its counts and app list from Preferences. The screen
 * shows either a malware panel that lists detected names, or a clean panel with a device rating,
 * root and third-party warnings, per-category counts, and buttons that open AppListActivity for
 * one category. onCreate binds every view, applies fixed colours in setColor, fills text and
 * button states in initDisplay, and then wires the listeners. Every child screen, list or
 * uninstall prompt, is started with request code 0, and onActivityResult recalculates malware
 * flags and calls initDisplay again so the counts follow any removal. Each category has two
 * buttons that share one handler and one enabled state.
 */
package org.brasalin.sprotect;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class ScanResultActivity extends AppCompatActivity {

    /**
     * Malware buttons: the first opens the list of flagged apps, and the second starts one
     * uninstall prompt for each flagged app that passes Utils.isAvailableApp.
     */
    Button btnMalwareDetail;
    Button btnMalwareDeleteAll;

    /**
     * Each category has a main button and a twin whose name ends in r. Both call the same callApp
     * method and get the same enabled state, but initDisplay gives text and a count only to the
     * main one.
     */
    private Button btnAppRisk;
    private Button btnAppRiskr;

    private Button btnAppModerate;
    private Button btnAppModerater;

    private Button btnAppNormal;
    private Button btnAppNormalr;

    private Button btnAppAll;
    private Button btnAppAllr;

    private Button btnAppThirdParty;
    private Button btnAppThirdPartyr;

    private Button btnAppDisable;
    private Button btnAppDisabler;

    /**
     * Panels toggled by initDisplay: layoutVirusIF and layoutNoVirusIF are never visible together,
     * and layoutDeviceStated is shown only alongside the clean panel.
     */
    LinearLayout layoutDeviceStated;
    LinearLayout layoutNoVirusIF;
    LinearLayout layoutVirusIF;
    LinearLayout layoutDeviceRooted, layoutDeviceThirdParty;

    TextView tvDeviceState, tvDeviceStateDetail;
    TextView tvVirusReport, tvVirusReportDetail;
    TextView tvNoVirusInfo, tvNoVirusInfoDetail;
    TextView tvAppsSysAll, tvAppsSys, tvAppsNormal, tvAppsThirdParty, tvAppsDisable;
    TextView tvDeviceRooted, tvDeviceRootedDetail, tvDeviceThirdParty, tvDeviceThirdPartyDetail;
    TextView tvDeviceSummary, tvDeviceDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_report);
        setTitle(R.string.title_activity_scan_report);


        // Every lookup must be done before setColor and initDisplay run, because both use these
        // fields directly.
        layoutNoVirusIF = findViewById(R.id.layout_NoVirusIF);
        layoutVirusIF = findViewById(R.id.layout_VirusIF);
        layoutDeviceStated = findViewById(R.id.layout_device_state);
        layoutDeviceRooted = findViewById(R.id.layout_device_rooted);
        layoutDeviceThirdParty = findViewById(R.id.layout_device_third_party);

        tvDeviceState = findViewById(R.id.tvdevice_state);
        tvDeviceStateDetail = findViewById(R.id.tvdevice_state_detail);
        tvVirusReport = findViewById(R.id.tvVirusReport);
        tvVirusReportDetail = findViewById(R.id.tvVirusReportDetail);
        tvNoVirusInfo = findViewById(R.id.tvNoVirusInfo);
        tvNoVirusInfoDetail = findViewById(R.id.tvNoVirusInfoDetail);
        tvAppsSysAll = findViewById(R.id.tvapps_sys_all);
        tvAppsSys = findViewById(R.id.tvapps_sys);
        tvAppsNormal = findViewById(R.id.tvapps_normal);
        tvAppsThirdParty = findViewById(R.id.tvapps_third_party);
        tvAppsDisable = findViewById(R.id.tvapps_disable);

        tvDeviceRooted = findViewById(R.id.tvdevice_rooted);
        tvDeviceRootedDetail = findViewById(R.id.tvdevice_rooted_detail);
        tvDeviceThirdParty = findViewById(R.id.tvdevice_third_party);
        tvDeviceThirdPartyDetail = findViewById(R.id.tvdevice_third_party_detail);
        tvDeviceSummary = findViewById(R.id.tvdevice_summary);
        tvDeviceDetail = findViewById(R.id.tvdevice_detail);

        btnMalwareDetail = findViewById(R.id.btnMalwareDetail);
        btnMalwareDeleteAll = findViewById(R.id.btnMalwareDeleteAll);

        btnAppRisk = findViewById(R.id.btnAppRisk);
        btnAppRiskr = findViewById(R.id.btnAppRiskr);

        btnAppModerate = findViewById(R.id.btnAppModerate);
        btnAppModerater = findViewById(R.id.btnAppModerater);

        btnAppNormal = findViewById(R.id.btnAppNormal);
        btnAppNormalr = findViewById(R.id.btnAppNormalr);

        btnAppAll = findViewById(R.id.btnAppAll);
        btnAppAllr = findViewById(R.id.btnAppAllr);

        btnAppThirdParty = findViewById(R.id.btnAppThirdParty);
        btnAppThirdPartyr = findViewById(R.id.btnAppThirdPartyr);

        btnAppDisable = findViewById(R.id.btnAppDisable);
        btnAppDisabler = findViewById(R.id.btnAppDisabler);

        // setColor runs first because initDisplay overwrites some of its colours, such as the
        // device-state rating colour. Reversing the two calls would leave every rating in the
        // fixed moderate colour.
        setColor();
        initDisplay();

        // The loading dialog is closed only after the report has been filled in. This line still
        // runs when initDisplay has called finish(), since finish() does not return from onCreate.
        Utils.dismissLoadingDialog();

        btnMalwareDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same "order" of -1 as callAppAll; only the "Malware Apps" extra set to
                // true and the malware title set this request apart.
                Intent intent = new Intent(getApplicationContext(), AppListActivity.class);
                intent.putExtra("order", -1);
                intent.putExtra("Malware Apps", true);
                intent.putExtra("sTitle", getString(R.string.apps_malware));
                startActivityForResult(intent, 0);
            }
        });

        btnMalwareDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a stored app list there is nothing to remove, so the click is ignored.
                if (Preferences.getApplicationList() == null)
                    return;
                // One ACTION_DELETE request is started for each flagged app that passes
                // Utils.isAvailableApp, the same filter initDisplay uses for the name list. Three
                // such apps therefore queue three system uninstall prompts, and each one that
                // returns calls onActivityResult and refreshes the report.
                for (AppInfo appInfo : Preferences.getApplicationList()) {
                    if (appInfo.bMalware && Utils.isAvailableApp(appInfo.packageName, SProtectApplication.context)) {
                        Intent intent = new Intent(Intent.ACTION_DELETE);
                        // The data URI is "package:" followed by the package name, which is the
                        // form ACTION_DELETE uses to name the app to uninstall.
                        intent.setData(Uri.parse("package:" + appInfo.packageName));
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });

        // Each pair of buttons below routes to one shared method, so a change to a category's list
        // request only has to be made once, in its callApp method.
        btnAppRisk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callAppRisk();
            }
        });

        btnAppRiskr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callAppRisk();
            }
        });

        btnAppModerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callAppModerate();
            }
        });
        btnAppModerater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callAppModerate();
            }
        });

        btnAppNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callAppNormal();
            }
        });

        btnAppNormalr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callAppNormal();
            }
        });

        btnAppAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callAppAll();
            }
        });
        btnAppAllr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callAppAll();
            }
        });

        btnAppThirdParty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callAppThirdParty();

            }
        });

        btnAppThirdPartyr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callAppThirdParty();
            }
        });

        btnAppDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callAppDisable();

            }
        });
        btnAppDisabler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callAppDisable();

            }
        });
    }


    /**
     * Opens the high-risk list. AppListActivity gets Constants.APPLICATION_HIGH_RISK_ORDER as
     * "order" and the matching title as "sTitle", and request code 0 makes the return refresh this
     * report.
     */
    public void callAppRisk() {
        Intent intent = new Intent(this.getBaseContext(), AppListActivity.class);
        intent.putExtra("order", Constants.APPLICATION_HIGH_RISK_ORDER);
        intent.putExtra("sTitle", getString(R.string.risk_apps_high));
        startActivityForResult(intent, 0);
    }

    /**
     * Follows the same pattern as callAppRisk, with the medium-risk order and title.
     */
    public void callAppModerate() {
        Intent intent = new Intent(this.getBaseContext(), AppListActivity.class);
        intent.putExtra("order", Constants.APPLICATION_MEDIUM_RISK_ORDER);
        intent.putExtra("sTitle", getString(R.string.risk_apps_medium));
        startActivityForResult(intent, 0);
    }

    /**
     * Follows the same pattern as callAppRisk, with the low-risk order and title.
     */
    public void callAppNormal() {
        Intent intent = new Intent(this.getBaseContext(), AppListActivity.class);
        intent.putExtra("order", Constants.APPLICATION_LOW_RISK_ORDER);
        intent.putExtra("sTitle", getString(R.string.risk_apps_low));
        startActivityForResult(intent, 0);
    }

    /**
     * Uses order -1 with no boolean extra, unlike callAppThirdParty and the malware button, which
     * pair -1 with a flag.
     */
    public void callAppAll() {
        Intent intent = new Intent(this.getBaseContext(), AppListActivity.class);
        intent.putExtra("order", -1);
        intent.putExtra("sTitle", getString(R.string.apps_all));
        startActivityForResult(intent, 0);
    }

    /**
     * Sends order -1 plus the "Third Party Apps" flag. Extra keys are plain strings, so
     * AppListActivity must read exactly this key, spaces included.
     */
    public void callAppThirdParty() {
        Intent intent = new Intent(this.getBaseContext(), AppListActivity.class);
        intent.putExtra("order", -1);
        intent.putExtra("Third Party Apps", true);
        intent.putExtra("sTitle", getString(R.string.apps_third_party));
        startActivityForResult(intent, 0);
    }

    /**
     * Sends the disabled-apps order constant with its title; no boolean extra is added.
     */
    public void callAppDisable() {
        Intent intent = new Intent(this.getBaseContext(), AppListActivity.class);
        intent.putExtra("order", Constants.APPLICATION_DISABLE_ORDER);
        intent.putExtra("sTitle", getString(R.string.apps_disable));
        startActivityForResult(intent, 0);
    }

    /**
     * Runs whenever any child screen returns, whatever its request or result code, since every
     * launch here uses code 0 and the codes are never checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no stored app list there is no recalculation and no redraw, so the report keeps its
        // previous counts.
        if (Preferences.getApplicationList() == null)
            return;
        // Malware state is recomputed from the stored list before the redraw, so initDisplay reads
        // the recomputed result, for example after an uninstall.
        Utils.recalculateMalware(this.getBaseContext(), Preferences.getApplicationList());
        initDisplay();
    }

    /**
     * Rebuilds the whole report from the Preferences counters. Because it runs both on create and
     * after every return from a child screen, each branch sets visibility both ways rather than
     * relying on the layout's starting state.
     */
    public void initDisplay() {
        // A zero total means there is no scan data. finish() closes the screen but does not leave
        // this method, so the rest still runs on the current views.
        if (Preferences.getNumAllSysApp() == 0) {
            finish();
        }
        // A count of zero or below picks the clean panel with the device rating. Any positive
        // count hides both and shows the malware panel instead; for example, 2 gives the heading
        // text followed by ": 2".
        if (Preferences.getNumVirusApp() <= 0) {
            layoutVirusIF.setVisibility(View.GONE);
            layoutNoVirusIF.setVisibility(View.VISIBLE);
            layoutDeviceStated.setVisibility(View.VISIBLE);
        } else {
            layoutVirusIF.setVisibility(View.VISIBLE);
            layoutNoVirusIF.setVisibility(View.GONE);
            layoutDeviceStated.setVisibility(View.GONE);

            tvVirusReport.setText(getString(R.string.device_virus_report) + ": " + String.valueOf(Preferences.getNumVirusApp()));
            tvVirusReport.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.risk));
            tvVirusReportDetail.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.risk));

            // Names of flagged apps that pass Utils.isAvailableApp are joined with ", " after the
            // label, keeping a trailing separator: two apps named A and B give "label: A, B, ".
            String strVirName = getString(R.string.device_virus_report_detail) + ": ";
            for (AppInfo appInfo : Preferences.getApplicationList()) {
                if (appInfo.bMalware && Utils.isAvailableApp(appInfo.packageName, SProtectApplication.context)) {
                    strVirName += appInfo.nameMalware + ", ";
                }
            }
            tvVirusReportDetail.setText(strVirName);
        }

        // The rating, warnings and count labels are refreshed only when at least one app was
        // counted.
        if (Preferences.getNumAllSysApp() > 0) {
            // The checks run high, then medium, then low, and the first true one wins. If none is
            // true, both rating labels keep their previous text and colour, which on first display
            // is the moderate colour from setColor.
            if (Utils.isHighSecurity()) {
                tvDeviceState.setText(getString(R.string.device_score_good));
                tvDeviceState.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.normal));
                tvDeviceStateDetail.setText(getString(R.string.device_score_good_detail));
                tvDeviceStateDetail.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.normal));
            } else if (Utils.isMediumSecurity()) {
                tvDeviceState.setText(getString(R.string.device_score_fair));
                tvDeviceState.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.moderate));
                tvDeviceStateDetail.setText(getString(R.string.device_score_fair_detail));
                tvDeviceStateDetail.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.moderate));
            } else if (Utils.isLowSecurity()) {
                tvDeviceState.setText(getString(R.string.device_score_poor));
                tvDeviceState.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.risk));
                tvDeviceStateDetail.setText(getString(R.string.device_score_poor_detail));
                tvDeviceStateDetail.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.risk));
            }

            // The root warning is shown only when Utils.getisRoot() returns true.
            if (Utils.getisRoot())
                layoutDeviceRooted.setVisibility(View.VISIBLE);
            else
                layoutDeviceRooted.setVisibility(View.GONE);

            // The third-party warning appears whenever at least one third-party app was counted.
            if (Preferences.getNumThirdPartyApp() > 0)
                layoutDeviceThirdParty.setVisibility(View.VISIBLE);
            else
                layoutDeviceThirdParty.setVisibility(View.GONE);

            tvAppsSysAll.setText(getString(R.string.apps_sys_all) + ": " + String.valueOf(Preferences.getNumAllSysApp()));
            tvAppsSys.setText(getString(R.string.apps_sys) + ": " + String.valueOf(Preferences.getNumSystem()));
            tvAppsNormal.setText(getString(R.string.apps_normal) + ": " + String.valueOf(Preferences.getNumApplication()));
            tvAppsThirdParty.setText(getString(R.string.apps_third_party) + ": " + String.valueOf(Preferences.getNumThirdPartyApp()));
            tvAppsDisable.setText(getString(R.string.apps_disable) + ": " + String.valueOf(Preferences.getNumDisableApp()));
        }


        // Each risk button shows a total followed, in brackets, by the Sys counter minus the plain
        // counter and the apps_sys_short label. With getNumRiskSysApp at 10 and getNumRiskApp at
        // 7, the text is "label: 10 (3 short-label)".
        btnAppRisk.setText(getString(R.string.risk_apps_high) + ": "
                + Preferences.getNumRiskSysApp()
                + " (" + (Preferences.getNumRiskSysApp() - Preferences.getNumRiskApp()) + " " + getString(R.string.apps_sys_short) + ")");
        btnAppModerate.setText(getString(R.string.risk_apps_medium) + ": "
                + Preferences.getNumModerateSysApp()
                + " (" + (Preferences.getNumModerateSysApp() - Preferences.getNumModerateApp()) + " " + getString(R.string.apps_sys_short) + ")");
        btnAppNormal.setText(getString(R.string.risk_apps_low) + ": "
                + Preferences.getNumNormalSysApp()
                + " (" + (Preferences.getNumNormalSysApp() - Preferences.getNumNormalApp()) + " " + getString(R.string.apps_sys_short) + ")");
        btnAppAll.setText(getString(R.string.apps_all) + ": "
                + Preferences.getNumAllSysApp()
                + " (" + (Preferences.getNumAllSysApp() - Preferences.getNumAllApp()) + " " + getString(R.string.apps_sys_short) + ")");
        // The third-party and disabled buttons show a single count with no bracketed part.
        btnAppThirdParty.setText(getString(R.string.apps_third_party) + ": " + Preferences.getNumThirdPartyApp());
        btnAppDisable.setText(getString(R.string.apps_disable) + ": " + Preferences.getNumDisableApp());

        // A button is enabled only when its category count is above zero, so an empty list cannot
        // be opened; the twin buttons below follow the same counts.
        btnAppRisk.setEnabled(Preferences.getNumRiskSysApp() > 0);
        btnAppModerate.setEnabled(Preferences.getNumModerateSysApp() > 0);
        btnAppNormal.setEnabled(Preferences.getNumNormalSysApp() > 0);
        btnAppAll.setEnabled(Preferences.getNumAllSysApp() > 0);
        btnAppThirdParty.setEnabled(Preferences.getNumThirdPartyApp() > 0);
        btnAppDisable.setEnabled(Preferences.getNumDisableApp() > 0);

        btnAppRiskr.setEnabled(Preferences.getNumRiskSysApp() > 0);
        btnAppModerater.setEnabled(Preferences.getNumModerateSysApp() > 0);
        btnAppNormalr.setEnabled(Preferences.getNumNormalSysApp() > 0);
        btnAppAllr.setEnabled(Preferences.getNumAllSysApp() > 0);
        btnAppThirdPartyr.setEnabled(Preferences.getNumThirdPartyApp() > 0);
        btnAppDisabler.setEnabled(Preferences.getNumDisableApp() > 0);
    }

    /**
     * Applies fixed text colours and styles once, from onCreate. initDisplay later replaces the
     * device-state and virus-report colours, so for those labels these are only starting values.
     */
    private void setColor() {
        tvNoVirusInfo.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.normal));
        tvNoVirusInfoDetail.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.normal));

        tvVirusReport.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.risk));
        tvVirusReportDetail.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.risk));

        tvDeviceState.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.moderate));
        tvDeviceStateDetail.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.moderate));

        tvDeviceRooted.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.risk));
        tvDeviceRootedDetail.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.risk));
        tvDeviceThirdParty.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.risk));
        tvDeviceThirdPartyDetail.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.risk));

        tvDeviceSummary.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.titleTextColor));

        tvAppsSysAll.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        // A null typeface with a style makes the platform use the default family in that style:
        // bold here, and italic for tvAppsSys.
        tvAppsSysAll.setTypeface(null, Typeface.BOLD);
        tvAppsSys.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        tvAppsSys.setTypeface(null, Typeface.ITALIC);
        tvAppsNormal.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        tvAppsThirdParty.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.risk));
        tvAppsDisable.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.disable));

        tvDeviceDetail.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.titleTextColor));

        btnMalwareDetail.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.risk));
        btnMalwareDeleteAll.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.white));

        btnAppRisk.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.risk));
        btnAppModerate.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.moderate));
        btnAppNormal.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.normal));
        btnAppAll.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.black));
        btnAppThirdParty.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.risk));
        btnAppDisable.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.disable));

        // Each twin button gets the same colour as its main button.
        btnAppRiskr.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.risk));
        btnAppModerater.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.moderate));
        btnAppNormalr.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.normal));
        btnAppAllr.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.black));
        btnAppThirdPartyr.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.risk));
        btnAppDisabler.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.disable));


    }
}
