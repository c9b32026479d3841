/*
 * Shows one installed app's risk summary and its requested permissions, grouped by the system's
 * permission groups, with buttons to open the app or its settings page. onCreate reads the app's
 * details from intent extras and finishes at once if the package is gone. It then fills the
 * header, and getAllPermission builds the group rows shown through GrpAdapter. Tapping a group
 * forwards that group's permissions, plus all the app extras, to PermissionActivity. onResume and
 * onActivityResult check the package again, so the screen closes once the app has been removed.
 */
package org.brasalin.sprotect;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class GrpActivity extends AppCompatActivity {

	/**
	 * App details copied from the launching intent; they are passed on to PermissionActivity when
	 * a group row is tapped.
	 */
	String packageName;
	String installerPack;
	String riskScore;
	String appName;
	String appType;
	String sSubjectDN;
	/**
	 * Risk and state flags from the intent; each one is false when its extra is absent.
	 */
	boolean isMalware;
	boolean isHighRiskApp;
	boolean isMediumRiskApp;
	boolean isLowRiskApp;
	boolean isEnablePackage;
	boolean isSystemPackage;
	boolean isThirdPartyApp;
	Button btnUninstall;
	Button btnOpenApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grp);
		Intent intent = getIntent();
		this.appName = intent.getStringExtra("appname");
		this.packageName = intent.getStringExtra("packagename");
		this.installerPack = intent.getStringExtra("installerPack");
		this.riskScore = intent.getStringExtra("riskScore");
		this.appType = intent.getStringExtra("appType");
		this.sSubjectDN = intent.getStringExtra("sSubjectDN");
		this.isMalware = intent.getBooleanExtra("isMalware", false);
		this.isSystemPackage = intent.getBooleanExtra("isSystemPackage", false);
		this.isHighRiskApp = intent.getBooleanExtra("isHighRiskApp", false);
		this.isThirdPartyApp = intent.getBooleanExtra("isThirdPartyApp", false);
		this.isMediumRiskApp = intent.getBooleanExtra("isMediumRiskApp", false);
		this.isLowRiskApp = intent.getBooleanExtra("isLowRiskApp", false);
		this.isEnablePackage = intent.getBooleanExtra("isEnablePackage", false);
		// Checks the package before any view work, so an entry for an app that is already removed
		// closes the screen instead of reaching the icon lookup.
		if (!isAvaiableApp()) {
			finish();
			return;
		}
		ImageView pmapp_icon = findViewById(R.id.pmapp_icon);
		TextView tvapp_name = findViewById(R.id.tvapp_name);
		TextView tvapp_score = findViewById(R.id.tvapp_Score);
		TextView tvapp_type = findViewById(R.id.tvapp_Type);
		// Label order: malware beats system, system beats a third-party installer, and anything
		// else is a plain application; only the first matching case applies.
		if (isMalware) {
			tvapp_name.setText(this.getResources().getString(R.string.device_virus_report));
		} else if (isSystemPackage) {
			tvapp_name.setText(this.getResources().getString(R.string.app_type_system));
		} else if (checkThirdApp(installerPack)) {
			tvapp_name.setText(this.getResources().getString(R.string.third_party_app));
		} else {
			tvapp_name.setText(this.getResources().getString(R.string.app_type_application));
		}
		tvapp_score.setText(getString(R.string.risk_score) + ": " + this.riskScore);
		// High risk or third-party wins over medium, and medium over low; with none of them set,
		// the default text colour stays.
		if (this.isHighRiskApp || this.isThirdPartyApp) {
			tvapp_name.setTextColor(ContextCompat.getColor(this, R.color.risk));
			tvapp_score.setTextColor(ContextCompat.getColor(this, R.color.risk));
		} else if (this.isMediumRiskApp) {
			tvapp_name.setTextColor(ContextCompat.getColor(this, R.color.moderate));
			tvapp_score.setTextColor(ContextCompat.getColor(this, R.color.moderate));
		} else if (this.isLowRiskApp) {
			tvapp_name.setTextColor(ContextCompat.getColor(this, R.color.normal));
			tvapp_score.setTextColor(ContextCompat.getColor(this, R.color.normal));
		}
		// A disabled package overrides only the name colour; the score keeps its risk colour.
		if (!this.isEnablePackage) {
			tvapp_name.setTextColor(ContextCompat.getColor(this, R.color.disable));
		}
		tvapp_type.setText("SubjectDN: " + this.sSubjectDN);
		try {
			pmapp_icon.setImageDrawable(getPackageManager().getApplicationIcon(this.packageName));
		} catch (PackageManager.NameNotFoundException e) {
			// If the icon lookup fails, onCreate stops here, leaving the title, the list, the
			// buttons and the loading dialog as they are.
			return;
		}
		setTitle(this.appName);
		getAllPermission(intent.getStringExtra("packagename"));
		((ListView) findViewById(R.id.lsvGrp)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Shows the loading dialog before the next screen is started.
				Utils.showLoadingDialog(GrpActivity.this);
				Intent perActivityIntent = new Intent(getBaseContext(), PermissionActivity.class);
				GrpInfo selected = (GrpInfo) parent.getItemAtPosition(position);
				perActivityIntent.putExtra("grouppermissions", selected.grp_pers);
				perActivityIntent.putExtra("groupname", selected.Name);
				perActivityIntent.putExtra("isGroupOn", selected.isEnable());
				perActivityIntent.putExtra("appname", GrpActivity.this.appName);
				perActivityIntent.putExtra("packagename", GrpActivity.this.packageName);
				perActivityIntent.putExtra("installerPack", GrpActivity.this.appName);
				perActivityIntent.putExtra("riskScore", GrpActivity.this.riskScore);
				perActivityIntent.putExtra("appType", GrpActivity.this.appType);
				perActivityIntent.putExtra("sSubjectDN", GrpActivity.this.sSubjectDN);
				perActivityIntent.putExtra("isMalware", GrpActivity.this.isMalware);
				perActivityIntent.putExtra("isSystemPackage", GrpActivity.this.isSystemPackage);
				perActivityIntent.putExtra("isHighRiskApp", GrpActivity.this.isHighRiskApp);
				perActivityIntent.putExtra("isThirdPartyApp", GrpActivity.this.isThirdPartyApp);
				perActivityIntent.putExtra("isMediumRiskApp", GrpActivity.this.isMediumRiskApp);
				perActivityIntent.putExtra("isLowRiskApp", GrpActivity.this.isLowRiskApp);
				perActivityIntent.putExtra("isEnablePackage", GrpActivity.this.isEnablePackage);
				perActivityIntent.putExtra("perURI", selected.URI);
				perActivityIntent.putExtra("perName", selected.Name);
				perActivityIntent.putExtra("ProtectionLevel", selected.Protection_level);
				GrpActivity.this.startActivity(perActivityIntent);
			}
		});
		this.btnUninstall = findViewById(R.id.btnUninstall);
		this.btnOpenApp = findViewById(R.id.btnOpenApp);
		setColor();
		this.btnUninstall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system app-details page for the package, where it can be uninstalled
				// or managed; the package name comes from the intent captured in onCreate.
				Intent intent1 = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent1.addCategory(Intent.CATEGORY_DEFAULT);
				intent1.setData(Uri.parse("package:" + intent.getStringExtra("packagename")));
				Log.d(intent.getStringExtra("packagename"), GrpActivity.this.getPackageName());
				GrpActivity.this.startActivity(intent1);
			}
		});
		this.btnOpenApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getLaunchIntentForPackage gives null for a package with no launcher entry, and
				// in that case the tap does nothing.
				Intent open_intent = GrpActivity.this.getPackageManager().getLaunchIntentForPackage(GrpActivity.this.packageName);
				if (open_intent != null) {
					GrpActivity.this.startActivity(open_intent);
				}
			}
		});
		// Closes the loading dialog once the screen has been filled in.
		Utils.dismissLoadingDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The package may have been removed while another screen, such as the settings page, was
		// in front, so the activity closes.
		if (!isAvaiableApp()) {
			finish();
		}
	}

	private void setColor() {
		this.btnUninstall.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.button_color));
		this.btnOpenApp.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.white));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs the same check on every resume, which also covers returns that don't pass through
		// onActivityResult.
		if (!isAvaiableApp()) {
			finish();
		}
	}

	/**
	 * Returns true while PackageManager still knows the package; NameNotFoundException is logged
	 * and gives false.
	 */
	public boolean isAvaiableApp() {
		try {
			getPackageManager().getApplicationInfo(this.packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Refreshes isEnablePackage from ApplicationInfo.enabled and returns it; a missing package
	 * counts as disabled.
	 */
	public boolean isEnableApp() {
		try {
			this.isEnablePackage = getPackageManager().getApplicationInfo(this.packageName, 0).enabled;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			this.isEnablePackage = false;
		}
		return this.isEnablePackage;
	}

	/**
	 * Sorts the app's requested permissions into buckets by system permission group and shows the
	 * buckets that are not empty. Slots 0..n-1 follow the order of getAllPermissionGroups, and
	 * slot n (n = number of groups) holds the rest. For example, with 30 groups a permission
	 * listed by the group at index 4 goes to slot 4, and an unmatched one goes to slot 30.
	 */
	public void getAllPermission(String packName) {
		int ithgrp = 0;
		PackageManager pm = getPackageManager();
		List<PermissionGroupInfo> mPermisionGroup = pm.getAllPermissionGroups(0);
		List<List<PermissionInfo>> mPermision = new ArrayList<>();
		ArrayList<Integer> mCountPermission = new ArrayList<>(mPermisionGroup.size() + 1);
		ArrayList<ArrayList<String>> mGrpPermission = new ArrayList<>(mPermisionGroup.size() + 1);
		// Fills every slot with a zero count and an empty list first, so the set and get calls by
		// index below stay in range.
		for (int i = 0; i < mPermisionGroup.size() + 1; i++) {
			mCountPermission.add(i, 0);
			ArrayList<String> lstPermission = new ArrayList<>();
			mGrpPermission.add(i, lstPermission);
		}
		int countpers = 0;
		for (PermissionGroupInfo data : mPermisionGroup) {
			try {
				List<PermissionInfo> list = pm.queryPermissionsByGroup(data.name, 0);
				mPermision.add(list);
				countpers += list.size();
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		ListView lsvGrp = findViewById(R.id.lsvGrp);
		List<GrpInfo> lstGrpInfo = new ArrayList<>();
		List<String> lstGrpName = new ArrayList<>();
		try {
			// GET_PERMISSIONS fills requestedPermissions; for a missing package the error is
			// logged, every slot stays empty and the list shows no rows.
			PackageInfo pack = pm.getPackageInfo(packName, PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
			String[] per = pack.requestedPermissions;
			if (per != null) {
				for (int i2 = 0; i2 < per.length; i2++) {
					boolean bFound = false;
					// A permission that Utils.getPerInfo cannot describe is skipped and lands in
					// no slot.
					PerInfo perInfo = Utils.getPerInfo(per[i2], SProtectApplication.context);
					if (perInfo != null) {
						ithgrp = 0;
						// Scans the groups in order and stops at the first whose members include
						// the URI, so each permission is counted in one slot at most. A group
						// whose query throws is skipped without advancing ithgrp.
						for (PermissionGroupInfo data2 : mPermisionGroup) {
							try {
								List<PermissionInfo> listp = pm.queryPermissionsByGroup(data2.name, 0);
								for (int k = 0; k < listp.size(); k++) {
									if (perInfo.getURI().equals(listp.get(k).name)) {
										bFound = true;
										mCountPermission.set(ithgrp, mCountPermission.get(ithgrp) + 1);
										mGrpPermission.get(ithgrp).add(perInfo.getURI());
										break;
									}
								}
								if (bFound) {
									break;
								}
								ithgrp++;
							} catch (PackageManager.NameNotFoundException e2) {
							}
						}
						// permissions outside every known group are counted in the trailing "other" slot
						if (!bFound) {
							// When every group query succeeded, ithgrp has been advanced to
							// mPermisionGroup.size(), the same index as the trailing slot.
							mCountPermission.set(mPermisionGroup.size(), mCountPermission.get(ithgrp).intValue() + 1);
							mGrpPermission.get(ithgrp).add(perInfo.getURI());
						}
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e3) {
			e3.printStackTrace();
		}
		for (int i3 = 0; i3 < mPermisionGroup.size() + 1; i3++) {
			String strGrpName;
			String strGrpUri;
			// The index just past the last real group is the other slot, whose name and URI come
			// from string resources.
			if (i3 == mPermisionGroup.size()) {
				strGrpName = getResources().getString(R.string.group_other);
				strGrpUri = getResources().getString(R.string.group_other_uri);
			} else {
				strGrpName = GrpInfo.getName(mPermisionGroup.get(i3).name);
				strGrpUri = mPermisionGroup.get(i3).name;
			}
			// A group with no requested permissions gets no row.
			if (mCountPermission.get(i3).intValue() > 0) {
				lstGrpName.add(strGrpName);
				GrpInfo grp = new GrpInfo();
				grp.URI = strGrpUri;
				grp.Name = strGrpName;
				grp.grp_pers = mGrpPermission.get(i3);
				try {
					// The group shows as on when at least one of its permissions is granted to the
					// app; the loop stops at the first granted one.
					grp.setState(false);
					int j = 0;
					while (true) {
						if (j >= grp.grp_pers.size()) {
							break;
						}
						PerInfo perInfo = Utils.getPerInfo(grp.grp_pers.get(j), SProtectApplication.context);
						if (perInfo == null || !Utils.isPermissionGranted(this.packageName, perInfo.sURI, SProtectApplication.context)) {
							j++;
						} else {
							grp.setState(true);
							break;
						}
					}
					// The description and icon come from the group of the slot's first permission;
					// any lookup failure jumps to the catch and keeps the state already set.
					PermissionInfo pInfo2 = pm.getPermissionInfo(grp.grp_pers.get(0), 0);
					PermissionGroupInfo grpInfo = pm.getPermissionGroupInfo(pInfo2.group, 0);
					CharSequence grpdiscription = grpInfo.loadDescription(pm);
					grp.grp_description = grpdiscription;
					grp.grp_icon = ContextCompat.getDrawable(this, grpInfo.icon);
				} catch (PackageManager.NameNotFoundException | Resources.NotFoundException e5) {
					// Only the other slot gets a fallback icon; a real group whose lookup fails
					// keeps a null icon.
					if (i3 == mPermisionGroup.size()) {
						grp.grp_icon = ContextCompat.getDrawable(this, R.drawable.permission_group_other);
					}
				}
				lstGrpInfo.add(grp);
			}
			// Sorting right after the last real group, before the other slot is handled, keeps the
			// other row at the end of the list; with no groups at all, this sort never runs.
			if (i3 == mPermisionGroup.size() - 1) {
				GrpAdapter.sortGrpList(lstGrpInfo);
			}
		}
		lsvGrp.setAdapter(new GrpAdapter(this, R.layout.list_grp_row, lstGrpInfo));
	}

	/**
	 * Reads the installerPack field rather than its argument; null or either of the two
	 * package-installer packages counts as third-party.
	 */
	public boolean checkThirdApp(String package_installer) {
		return this.installerPack == null || this.installerPack.equals("com.android.packageinstaller") || this.installerPack.equals("com.google.android.packageinstaller");
	}
}
