/*
 * Drives the app from first launch on the demo device and checks what a scan leaves behind. Each
 * test starts a fresh AppRunner with the demo packages installed, launches the app, taps views by
 * id name and reads the printed screen and the Preferences counters. The tests cover four paths:
 * accepting the agreement, declining it, a later start that must show the stored scan, and a
 * package added while the app runs. The shared order is launch, then btnAccept, then the step
 * under test; tearDown releases the runner after every test.
 */
package org.brasalin.sprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The agreement, the scan, the main screen from the stored scan, the rescan. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
	/**
	 * Rebuilt in setUp for every test, so no installed package or stored value carries over from
	 * one test to the next.
	 */
	private AppRunner runner;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
		runner.installDemoDevice();
	}

	@After
	public void tearDown() {
		runner.release();
	}

	/**
	 * Reads the agreement flag straight from the "sProtect" shared preferences, so the tests see
	 * what was written to storage rather than a value held in memory; it defaults to false when
	 * nothing was stored.
	 */
	private boolean storedAgreement() {
		return runner.app.getSharedPreferences("sProtect", Context.MODE_PRIVATE).getBoolean("privacy_agreement_f", false);
	}

	@Test
	public void acceptStoresTheAgreementAndRunsTheFirstScan() throws Exception {
		// A first start opens the agreement screen, not the main screen.
		assertTrue(runner.launch() instanceof AgreementActivity);
		assertTrue(runner.tap("btnAccept") instanceof MainActivity);
		assertTrue(storedAgreement());
		String screen = runner.screen();
		// These counts are the result of the demo device's first scan; any change to
		// installDemoDevice changes them.
		assertTrue(screen, screen.contains("[Score 66/100] (btnScanApp)"));
		assertTrue(screen, screen.contains("Malware found: 1"));
		assertTrue(screen, screen.contains("Malware apps: EICAR-Test-File, "));
		assertTrue(screen, screen.contains("Last scan: just now"));
		assertEquals(15, Preferences.getNumAllSysApp());
		assertEquals(9, Preferences.getNumSystem());
		assertEquals(2, Preferences.getNumRiskSysApp());
		assertEquals(1, Preferences.getNumModerateSysApp());
		assertEquals(1, Preferences.getNumDisableApp());
		assertEquals(3, Preferences.getNumThirdPartyApp());
		// After accepting, the app no longer treats the next start as the first one.
		assertFalse(Preferences.checkFirstTime());
	}

	@Test
	public void declineClosesTheAppWithoutStoring() throws Exception {
		runner.launch();
		runner.tap("btnDecline");
		// Declining only closes the app; the false flag shows that nothing was written to storage.
		assertTrue(runner.closed);
		assertFalse(storedAgreement());
	}

	@Test
	public void laterStartShowsTheStoredScanWithoutScanning() throws Exception {
		runner.launch();
		runner.tap("btnAccept");
		// The stored values are then cleared in memory and an extra package is installed, so a
		// rescan would show up as different values after the restart.
		runner.tap("btnMalwareDeleteAll");
		Preferences.setApplicationList(null);
		Preferences.setSystemScore(0);
		Preferences.setNumAllSysApp(0);
		runner.install("com.example.unseen", "Unseen", false, true, null, "unseen", "android.permission.CAMERA");
		PreferenceMediator.setProtectionScore(runner.app, 0.75f);
		// The restart has to load everything back from storage, including the 0.75 protection
		// score written through PreferenceMediator.
		assertTrue(runner.restart() instanceof MainActivity);
		assertEquals(0.75, Preferences.getProtectionScore(), 1e-6);
		String screen = runner.screen();
		assertTrue(screen, screen.contains("[Score 68/100] (btnScanApp)"));
		assertTrue(screen, screen.contains("Device security: poor"));
		assertTrue(screen, screen.contains("Apps from unknown sources"));
		// 14 apps and no trace of com.example.unseen: the list and count are the stored ones from
		// before the restart, one fewer than the 15 after the first scan, and no new scan ran.
		assertEquals(14, Preferences.getNumAllSysApp());
		assertEquals(14, Preferences.getApplicationList().size());
	}

	@Test
	public void addedPackageRescansOnReturnToTheMainScreen() throws Exception {
		runner.launch();
		runner.tap("btnAccept");
		// Installing and announcing the package only sets the system-changed flag; no scan runs
		// yet.
		runner.installAndAnnounce("com.example.newapp", "New App", "android.permission.INTERNET");
		assertTrue(Preferences.checkSystemChanged());
		// Opening About and coming back resumes the main screen, and that is where the rescan
		// happens: 15 demo apps plus the new one make 16, and the flag is cleared.
		runner.tap("btnAbout");
		runner.back();
		assertEquals(16, Preferences.getNumAllSysApp());
		assertFalse(Preferences.checkSystemChanged());
	}
}
