/*
 * Lets the user choose whether system apps are shown and whether apps are sorted by risk or by
 * name. onCreate reads both flags from Preferences and sets the checkbox and radios. It then
 * attaches listeners that write each change at once through PreferenceMediator, so closing the
 * screen needs no separate save step.
 */
package org.brasalin.sprotect;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

public class SettingActivity extends AppCompatActivity {

	CheckBox chkShowSystemApp;
	RadioButton radioRiskSort;
	RadioButton radioNameSort;
	private Button btnClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

        // Both flags are read and applied before any listener is attached, so restoring the saved
        // state does not write it back.
        boolean bShowSys = Preferences.checkShowSys();
		boolean bRiskSort = Preferences.checkRiskSort();

		btnClose = findViewById(R.id.btnClose);

        chkShowSystemApp = findViewById(R.id.chkShowSystemApp);
        chkShowSystemApp.setChecked(bShowSys);
        radioRiskSort = findViewById(R.id.radioRiskSort);
        radioNameSort = findViewById(R.id.radioNameSort);

        radioRiskSort.setChecked(bRiskSort);
        // The name radio is set to the opposite of the risk flag, so exactly one of the two starts
        // checked.
        radioNameSort.setChecked(!bRiskSort);

        chkShowSystemApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The checkbox state read here equals isChecked, so each toggle stores the new
				// value.
				PreferenceMediator.setShowSys(SProtectApplication.context, chkShowSystemApp.isChecked());
			}
        });

        // Both radio listeners store radioRiskSort's state as the risk-sort flag, the same mapping
        // used when restoring above. Whichever radio changes, the same value is written.
        radioRiskSort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				PreferenceMediator.setRiskSort(SProtectApplication.context, radioRiskSort.isChecked());
			}
        });

        radioNameSort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				PreferenceMediator.setRiskSort(SProtectApplication.context, radioRiskSort.isChecked());
			}
        });

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing needs saving on close, because the listeners already wrote every change.
				finish();
			}
		});
	}
}
