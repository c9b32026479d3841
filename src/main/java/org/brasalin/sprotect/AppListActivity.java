/*
 * Lists the installed apps of one category, chosen by the launching intent's extras, and fills the
 * list with a DisplayAppTask that receives those filters. The same task runs again whenever the
 * settings screen returns. Tapping a row flattens the chosen AppInfo into plain extras for
 * GrpActivity, including the risk score already formatted as text.
 */
package org.brasalin.sprotect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;

/**
 * The apps of one category, as the "order", "Third Party Apps" and "Malware Apps" extras choose.
 * The settings screen opens from here, and the list is built again when it closes.
 */
public class AppListActivity extends AppCompatActivity {
	int order;
	boolean isThirdParty;
	boolean isMalware;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_list);
		Intent intent = getIntent();
		// Becomes -1 when the extra is absent and is passed on to DisplayAppTask unchanged. The
		// two boolean flags default to false in the same way.
		order = intent.getIntExtra("order", -1);
		isThirdParty = intent.getBooleanExtra("Third Party Apps", false);
		isMalware = intent.getBooleanExtra("Malware Apps", false);
		setTitle(intent.getStringExtra("sTitle"));

		((ListView) findViewById(R.id.lsvApp)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's item is the AppInfo record itself, so the extras below describe
				// exactly the app shown in that row.
				AppInfo ai = (AppInfo) parent.getItemAtPosition(position);
				Intent grpIntent = new Intent(getBaseContext(), GrpActivity.class);
				grpIntent.putExtra("appname", ai.appName);
				grpIntent.putExtra("packagename", ai.packageName);
				grpIntent.putExtra("installerPack", ai.installerPack);
				// Formatted to at most two decimals, e.g. 0.6666 becomes "0.67" and 0.5 stays
				// "0.5", so GrpActivity receives a string rather than a double.
				grpIntent.putExtra("riskScore", new DecimalFormat("#.##").format(ai.riskScore));
				grpIntent.putExtra("appType", ai.appType);
				grpIntent.putExtra("sSubjectDN", ai.sSubjectDN);
				grpIntent.putExtra("isMalware", ai.isMalware());
				grpIntent.putExtra("isSystemPackage", ai.isSystemPackage());
				grpIntent.putExtra("isHighRiskApp", ai.isHighRiskApp());
				grpIntent.putExtra("isThirdPartyApp", ai.isThirdPartyApp());
				grpIntent.putExtra("isMediumRiskApp", ai.isMediumRiskApp());
				grpIntent.putExtra("isLowRiskApp", ai.isLowRiskApp());
				grpIntent.putExtra("isEnablePackage", ai.isEnablePackage());
				startActivity(grpIntent);
			}
		});

		findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses request code 0. onActivityResult ignores both the code and the result, so
				// any return from settings, Back included, rebuilds the list.
				startActivityForResult(new Intent(getBaseContext(), SettingActivity.class), 0);
			}
		});

		// Runs on every creation, so recreating the activity also rescans the list with the extras
		// saved in the fields above.
		new DisplayAppTask(this, order, isThirdParty, isMalware).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the settings: the list again, filtered and sorted by the new settings.
		new DisplayAppTask(this, order, isThirdParty, isMalware).execute();
	}
}
