/*
 * Shows the about screen, filling its version line with the version string resource, one space,
 * then BuildConfig.VERSION_NAME.
 */
package org.brasalin.sprotect;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitle(R.string.about);
		((TextView) findViewById(R.id.tvAboutVersion)).setText(getString(R.string.version) + " " + BuildConfig.VERSION_NAME);
	}
}
