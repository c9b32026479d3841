/*
 * Shows the details of one permission for one package: its risk level, its score out of 5, its
 * URI, its description and whether it is currently granted. onCreate only copies the intent
 * extras. onResume rebuilds the whole list each time, so the granted status reflects changes the
 * user made elsewhere. The risk-level row is coloured by matching its full text against known
 * level names.
 */
package org.brasalin.sprotect;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionInfoActivity extends AppCompatActivity {
    public static String result;
    PackageManager pm;
    String perURI, perName, pkgName, sProtectionScore, sProtectionLevel;
    Intent intent;

    private boolean isPermissionGranted(String pkgName2, String strPermission) {
        // checkPermission takes the permission first and the package second, the reverse of this
        // method's parameter order.
        return getPackageManager().checkPermission(strPermission, pkgName2) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_per_info);
        intent = getIntent();
        this.pm = getPackageManager();
        // These extras are trimmed straight away, so the caller must supply each of them.
        this.perURI = this.intent.getStringExtra("perURI").trim();
        this.perName = this.intent.getStringExtra("perName").trim();
        this.sProtectionLevel = this.intent.getStringExtra("ProtectionLevel").trim();
        this.sProtectionScore = this.intent.getStringExtra("ProtectionScore").trim();
        this.pkgName = this.intent.getStringExtra("packagename");
        // Closes the loading dialog that PermissionActivity opened when the row was tapped.
        Utils.dismissLoadingDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-inflating the layout on every resume gives a fresh ListView before the adapter is set
        // again.
        setContentView(R.layout.activity_per_info);
        PerInfo perinfo = new PerInfo();
        // The description shown below comes from this lookup by URI, not from the intent.
        perinfo.InitURI(this.pm, this.perURI);
        setTitle(this.perName);
        List<String> listInfoPermission = new ArrayList();
        listInfoPermission.add(getResources().getString(R.string.risk_level) + ": " + this.sProtectionLevel);
        // The score arrives as text, so a "4" is shown as "4/5".
        listInfoPermission.add(getResources().getString(R.string.risk_score) + ": " + this.sProtectionScore + "/5");
        listInfoPermission.add("URI: " + this.perURI);
        listInfoPermission.add(getResources().getString(R.string.description) + ": \n" + perinfo.sDesc);
        if (isPermissionGranted(this.pkgName, this.perURI)) {
            listInfoPermission.add(getResources().getString(R.string.current_status) + ": " + getResources().getString(R.string.ON));
        } else {
            listInfoPermission.add(getResources().getString(R.string.current_status) + ": " + getResources().getString(R.string.OFF));
        }
        ((ListView) findViewById(R.id.listPerInfo)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listInfoPermission) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = view.findViewById(android.R.id.text1);
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.main_background));
                // Whole-row equality means only the risk-level row can match, for example the
                // label + ": DANGEROUS" gets the moderate colour. Every other row, and any level
                // not listed, ends grey, because the else branch overrides the colour set just
                // above.
                if (tv.getText().equals(PermissionInfoActivity.this.getResources().getString(R.string.risk_level) + ": SYSTEM|SIGNATURE") || tv.getText().equals(PermissionInfoActivity.this.getResources().getString(R.string.risk_level) + ": SIGNATURE") || tv.getText().equals(PermissionInfoActivity.this.getResources().getString(R.string.risk_level) + ": SYSTEM")) {
                    tv.setTextColor(ContextCompat.getColor(getContext(), R.color.risk));
                } else if (tv.getText().equals(PermissionInfoActivity.this.getResources().getString(R.string.risk_level) + ": DANGEROUS") || tv.getText().equals(PermissionInfoActivity.this.getResources().getString(R.string.risk_level) + ": UNKNOWN")) {
                    tv.setTextColor(ContextCompat.getColor(getContext(), R.color.moderate));
                } else if (tv.getText().equals(PermissionInfoActivity.this.getResources().getString(R.string.risk_level) + ": NORMAL")) {
                    tv.setTextColor(ContextCompat.getColor(getContext(), R.color.normal));
                } else {
                    tv.setTextColor(Color.GRAY);
                }
                return view;
            }
        });
    }
}
