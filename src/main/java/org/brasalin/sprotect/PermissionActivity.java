/*
 * Shows the permissions of one installed package, chosen by the package name in the launching
 * intent. Below Android M, the header describes the app: its category, its risk score coloured by
 * the risk flags, its SubjectDN and its icon. The list then shows every permission the package
 * requests. From M on, the header describes one permission group: its size, its ON/OFF state, and
 * a description and icon resolved through the group's first permission. In that mode the app
 * buttons are hidden and the list shows only that group's permissions. Tapping a row opens
 * PermissionInfoActivity, and the screen finishes itself whenever the package is no longer
 * installed.
 */
package org.brasalin.sprotect;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends AppCompatActivity {
    /**
     * Permission names of one group, taken from the intent; only the M-and-later path reads them.
     */
    ArrayList<String> groupPermissionList;
    String groupName, packageName, appName, installerPack, riskScore, appType, sSubjectDN;
    PackageManager pm;
    LinearLayout layoutButton;
    Button btnUninstall, btnOpenApp;
    /**
     * All flags come from intent extras; groupState defaults to true and every other flag to false
     * when its extra is absent.
     */
    boolean groupState, isMalware, isSystemPackage, isHighRiskApp, isThirdPartyApp, isMediumRiskApp, isLowRiskApp, isEnablePackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        final Intent intent = getIntent();
        //permission
        groupPermissionList = intent.getStringArrayListExtra("grouppermissions");
        groupName = intent.getStringExtra("groupname");
        // Defaults to true, so a caller that omits the extra gets an ON header.
        groupState = intent.getBooleanExtra("isGroupOn", true);
        //app
        appName = intent.getStringExtra("appname");
        packageName = intent.getStringExtra("packagename");
        installerPack = intent.getStringExtra("installerPack");
        riskScore = intent.getStringExtra("riskScore");
        appType = intent.getStringExtra("appType");
        sSubjectDN = intent.getStringExtra("sSubjectDN");
        isMalware = intent.getBooleanExtra("isMalware", false);
        isSystemPackage = intent.getBooleanExtra("isSystemPackage", false);
        isHighRiskApp = intent.getBooleanExtra("isHighRiskApp", false);
        isThirdPartyApp = intent.getBooleanExtra("isThirdPartyApp", false);
        isMediumRiskApp = intent.getBooleanExtra("isMediumRiskApp", false);
        isLowRiskApp = intent.getBooleanExtra("isLowRiskApp", false);
        isEnablePackage = intent.getBooleanExtra("isEnablePackage", false);
        layoutButton = findViewById(R.id.layout_buttons);

        // The package may have been removed before this screen opens; the loading dialog is
        // dismissed here as well, because the normal dismissal at the end of onCreate is never
        // reached on this path.
        if (!isAvaiableApp()) {
            Utils.dismissLoadingDialog();
            finish();
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ImageView imgIcon = findViewById(R.id.pmapp_icon);
            TextView tvAppName = findViewById(R.id.tvapp_name);
            TextView tvAppRisk = findViewById(R.id.tvapp_Score);
            TextView tvAppType = findViewById(R.id.tvapp_Type);
            // The malware label wins over every category label; only a non-malware app is labelled
            // system, third-party or plain application, in that order of checks.
            if (this.isMalware) {
                tvAppName.setText(getResources().getString(R.string.device_virus_report));
            } else {
                if (this.isSystemPackage) {
                    tvAppName.setText(getResources().getString(R.string.app_type_system));
                } else if (checkThirdApp(installerPack)) {
                    tvAppName.setText(getResources().getString(R.string.third_party_app));
                } else {
                    tvAppName.setText(getResources().getString(R.string.app_type_application));
                }
            }
            tvAppRisk.setText(getString(R.string.risk_score) + ": " + riskScore);
            // The first matching flag picks the colour: high risk or third party, then medium,
            // then low; with none set the default colour stays. A disabled package then overrides
            // only the name colour. For example, medium risk plus disabled gives a name in the
            // disable colour and a score in the moderate colour.
            if (this.isHighRiskApp || this.isThirdPartyApp) {
                tvAppName.setTextColor(ContextCompat.getColor(this, R.color.risk));
                tvAppRisk.setTextColor(ContextCompat.getColor(this, R.color.risk));
            } else if (this.isMediumRiskApp) {
                tvAppName.setTextColor(ContextCompat.getColor(this, R.color.moderate));
                tvAppRisk.setTextColor(ContextCompat.getColor(this, R.color.moderate));
            } else if (this.isLowRiskApp) {
                tvAppName.setTextColor(ContextCompat.getColor(this, R.color.normal));
                tvAppRisk.setTextColor(ContextCompat.getColor(this, R.color.normal));
            }
            if( !isEnablePackage ){
                tvAppName.setTextColor(ContextCompat.getColor(this,R.color.disable));
            }
            tvAppType.setText("SubjectDN: " + sSubjectDN);
            try {
                // The icon is looked up live by package name rather than passed in the intent.
                Drawable icon = getPackageManager().getApplicationIcon(packageName);
                imgIcon.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException e) {
                return;
            }
        } else {
            // group permission in Android M, 6.0
            ImageView imgIcon = findViewById(R.id.pmapp_icon);
            TextView tvGroupName = findViewById(R.id.tvapp_name);
            TextView tvAppState = findViewById(R.id.tvAppState);
            TextView tvAppRisk = findViewById(R.id.tvapp_Score);
            TextView tvAppType = findViewById(R.id.tvapp_Type);
            // The count is the size of the list as passed, so it can be larger than the number of
            // rows if some names yield no PerInfo.
            tvAppRisk.setText(getString(R.string.num_of_pers) + ": " + groupPermissionList.size());
            // This placeholder label stays when the group has no description or the lookup below
            // fails.
            tvAppType.setText(getString(R.string.description_of_group) + ": ");
            tvGroupName.setText(groupName);
            if (this.groupState) {
                tvGroupName.setTextColor(ContextCompat.getColor(this, R.color.moderate));
                tvAppState.setText(getString(R.string.ON));
                tvAppState.setTextColor(ContextCompat.getColor(this, R.color.normal));
            } else {
                tvGroupName.setTextColor(Color.GRAY);
                tvAppState.setText(getString(R.string.OFF));
                tvAppState.setTextColor(Color.GRAY);
            }
            try {
                this.pm = getPackageManager();
                // The group is found through the first permission's group field, so this path
                // expects at least one permission in the list.
                PermissionInfo permissionInfo = this.pm.getPermissionInfo(groupPermissionList.get(0), 0);
                PermissionGroupInfo permissionGroupInfo = this.pm.getPermissionGroupInfo(permissionInfo.group, 0);
                CharSequence description = permissionGroupInfo.loadDescription(this.pm);
                if (description != null) {
                    tvAppType.setText(getString(R.string.description_of_group) + ": " + description.toString());
                }
                // If the icon resource cannot be loaded, the description set just above is kept
                // and only the icon falls back.
                imgIcon.setImageDrawable(ContextCompat.getDrawable(this, permissionGroupInfo.icon));
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e2) {
                imgIcon.setImageResource(R.drawable.permission_group_other);
            }
        }
        // A second version check picks the list contents and the click handler; it splits on the
        // same boundary as the header.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setTitle(this.appName);
            getAllPermission(intent.getStringExtra("packagename"));
            ((ListView) findViewById(R.id.lsvPermission)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The loading dialog opened here is dismissed by PermissionInfoActivity at the
                    // end of its onCreate.
                    Utils.showLoadingDialog(PermissionActivity.this);
                    Intent per_info = new Intent(PermissionActivity.this.getBaseContext(), PermissionInfoActivity.class);
                    PerInfo perinfo = (PerInfo) parent.getItemAtPosition(position);
                    // Shows a long toast with the permission's display name; only the pre-M
                    // handler does this.
                    Toast.makeText(PermissionActivity.this.getApplicationContext(), perinfo.sName, Toast.LENGTH_LONG).show();
                    per_info.putExtra("perURI", perinfo.sURI);
                    per_info.putExtra("perName", perinfo.sName);
                    per_info.putExtra("ProtectionLevel", perinfo.sProtectionLevel);
                    // The score travels as a string, for example "4".
                    per_info.putExtra("ProtectionScore", String.valueOf(perinfo.iProtectionScore));
                    // The package name is taken from the intent again; PermissionInfoActivity
                    // needs it to check whether the permission is granted.
                    per_info.putExtra("packagename", intent.getStringExtra("packagename"));
                    PermissionActivity.this.startActivity(per_info);
                }
            });
        } else {
            //hidden uninstall & open button
            layoutButton.setVisibility(View.GONE);
            setTitle(this.groupName);
            getAllPermission_ofGroup(this.groupPermissionList);
            ((ListView) findViewById(R.id.lsvPermission)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Utils.showLoadingDialog(PermissionActivity.this);
                    Intent per_info = new Intent(PermissionActivity.this.getBaseContext(), PermissionInfoActivity.class);
                    PerInfo perinfo = (PerInfo) parent.getItemAtPosition(position);
                    per_info.putExtra("perURI", perinfo.sURI);
                    per_info.putExtra("perName", perinfo.sName);
                    per_info.putExtra("ProtectionLevel", perinfo.sProtectionLevel);
                    per_info.putExtra("ProtectionScore", String.valueOf(perinfo.iProtectionScore));
                    per_info.putExtra("packagename", intent.getStringExtra("packagename"));
                    PermissionActivity.this.startActivity(per_info);
                }
            });
        }
        // The buttons are wired on both paths, even though the M-and-later path has already hidden
        // their layout.
        btnUninstall = findViewById(R.id.btnUninstall);
        btnOpenApp = findViewById(R.id.btnOpenApp);
        setColor();
        btnUninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system app-details screen for the package, where the user can
                // uninstall or disable it. On return, onResume finishes this screen if the package
                // is gone.
                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                settingsIntent.setData(Uri.parse("package:" + intent.getStringExtra("packagename")));
                Log.d(intent.getStringExtra("packagename"), PermissionActivity.this.getPackageName());
                startActivity(settingsIntent);
            }
        });
        btnOpenApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The launch intent is null for a package with no launcher entry; the tap then
                // does nothing.
                Intent launchIntent = PermissionActivity.this.getPackageManager().getLaunchIntentForPackage(PermissionActivity.this.packageName);
                if (launchIntent != null) {
                    PermissionActivity.this.startActivity(launchIntent);
                }
            }
        });
        Utils.dismissLoadingDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(!isAvaiableApp()) finish();
    }

    private void setColor(){
        btnUninstall.setTextColor(ContextCompat.getColor(getBaseContext(),R.color.button_color));
        btnOpenApp.setTextColor(ContextCompat.getColor(getBaseContext(),R.color.white));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!isAvaiableApp()) finish();
    }

    /**
     * Returns true only if the package manager still knows packageName. It reads the field, so it
     * must run after onCreate has copied the extra.
     */
    public boolean isAvaiableApp() {
        try {
            getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Refreshes isEnablePackage from the package's enabled flag as a side effect. A package that
     * cannot be found counts as disabled.
     */
    public boolean isEnableApp() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(packageName, 0);
            isEnablePackage = info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            isEnablePackage = false;
        }
        return isEnablePackage;
    }

    /**
     * Builds rows from the permissions the package requests. GET_PERMISSIONS is what fills
     * requestedPermissions. Names that yield a null PerInfo are skipped. The grant state is
     * checked against the packageName field, not packName. If the package is not found, an empty
     * adapter is still set, so the list shows no rows.
     */
    public void getAllPermission(String packName) {
        PackageManager pm = getPackageManager();
        ListView lsvper = findViewById(R.id.lsvPermission);
        List<PerInfo> perinfolist = new ArrayList();
        try {
            // requestedPermissions is null when the app requests nothing.
            String[] array = pm.getPackageInfo(packName, PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS).requestedPermissions;
            if (array != null) {
                for (int i = 0; i < array.length; i++) {
                    PerInfo temp = Utils.getPerInfo(array[i], SProtectApplication.context);
                    if (temp != null) {
                        Log.d(temp.sURI, temp.sName);
                        temp.setState(Utils.isPermissionGranted(this.packageName, temp.sURI, SProtectApplication.context));
                        perinfolist.add(temp);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        lsvper.setAdapter(new PermissionAdapter(this, R.layout.list_per_row, perinfolist));
    }

    /**
     * Same row building as getAllPermission, but from a given list of permission names. A null
     * list gives an empty adapter. The grant state is checked for this screen's package.
     */
    public void getAllPermission_ofGroup(ArrayList<String> listuri) {
        ListView lsvper = findViewById(R.id.lsvPermission);
        List<PerInfo> perinfolist = new ArrayList();
        if (listuri != null) {
            for (int i = 0; i < listuri.size(); i++) {
                PerInfo temp = Utils.getPerInfo(listuri.get(i), SProtectApplication.context);
                if (temp != null) {
                    temp.setState(Utils.isPermissionGranted(this.packageName, temp.sURI, SProtectApplication.context));
                    perinfolist.add(temp);
                }
            }
        }
        lsvper.setAdapter(new PermissionAdapter(this, R.layout.list_per_row, perinfolist));
    }

    /**
     * Decides only from the installerPack field; the installerPackage argument is not read. A null
     * installer, such as a sideloaded or preinstalled package with no recorded installer, counts
     * as third-party.
     */
    public boolean checkThirdApp( String installerPackage ) {
        if( this.installerPack == null
                || this.installerPack.equals("com.android.packageinstaller")
                || this.installerPack.equals("com.google.android.packageinstaller") ){
            return true;
        }
        return false;
    }
}
