/*
 * Asks for consent to the privacy agreement. Only Accept records consent through
 * PreferenceMediator and returns RESULT_OK. Decline just finishes, so the caller gets the default
 * RESULT_CANCELED.
 */
package org.brasalin.sprotect;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The privacy agreement. Accept stores the answer; Decline leaves it unstored, and
 * MainActivity.onActivityResult then closes the app.
 */
public class AgreementActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		setTitle(R.string.privacy_agreement_title);

		findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceMediator.setPrivacyAgreement(AgreementActivity.this, true);
				setResult(RESULT_OK);
				finish();
			}
		});

		findViewById(R.id.btnDecline).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No setResult here, so nothing is stored and the caller sees RESULT_CANCELED.
				finish();
			}
		});
	}
}
