/*
 * Tests the rules a scan rests on, without going through the screens. A tab-separated line becomes
 * a PerInfo with a protection score; installed packages become AppInfo objects with a risk score,
 * a tier and checksums; Utils combines the apps into a device score and matches signature lines
 * against checksums. The Utils tests call resetUtils first, because the counters and the list they
 * read are static and would otherwise keep values from earlier calls. A fresh AppRunner in setUp
 * supplies the application context and the package manager.
 */
package org.brasalin.sprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules the scan rests on: the permission list, the risk tiers, the device score, the signatures. */
@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {
	private AppRunner runner;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
	}

	@After
	public void tearDown() {
		runner.release();
	}

	@Test
	public void permissionLinesSkipTheHeaderAndShortLinesAndScoreFromTheLevel() {
		PerInfo header = new PerInfo();
		// The header row and a row with four fields are both skipped, so sURI stays unset.
		header.InitLine("URI\tName\tProtectionLevel\tPackage\tScore");
		assertEquals("", header.sURI);
		PerInfo shortLine = new PerInfo();
		shortLine.InitLine("android.permission.CAMERA\tCAMERA\tDANGEROUS\tandroid");
		assertEquals("", shortLine.sURI);
		PerInfo line = new PerInfo();
		// The level system|signature gives the top score of 5.
		line.InitLine("android.permission.REBOOT\tREBOOT\tsystem|signature\tandroid\t1");
		assertEquals("REBOOT", line.sName);
		assertEquals(5, line.iProtectionScore);
		// The bundled list: every row read, with the platform's real levels.
		assertEquals(3, Utils.getPerInfo("android.permission.CAMERA", runner.app).iProtectionScore);
		assertEquals(1, Utils.getPerInfo("android.permission.INTERNET", runner.app).iProtectionScore);
		// A permission not on the bundled list still gets a score of 2.
		assertEquals(2, Utils.getPerInfo("com.example.permission.UNKNOWN", runner.app).iProtectionScore);
	}

	/**
	 * enabled is also set on the ApplicationInfo that initOsApp reads, so the disabled case
	 * reaches initOsApp as disabled.
	 */
	private AppInfo scanned(String pkg, boolean enabled, String... permissions) throws Exception {
		runner.install(pkg, pkg, false, enabled, null, pkg, permissions);
		ApplicationInfo info = runner.app.getPackageManager().getApplicationInfo(pkg, 0);
		info.enabled = enabled;
		AppInfo appInfo = new AppInfo();
		appInfo.initOsApp(info, runner.app.getPackageManager());
		return appInfo;
	}

	@Test
	public void riskTiersStartAtTheirThresholds() throws Exception {
		// (3 + 3 + 3 + 1) / (5 * 4) = 0.5
		AppInfo high = scanned("a.high", true, "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
				"android.permission.READ_SMS", "android.permission.INTERNET");
		assertEquals(0.5, high.riskScore, 1e-9);
		assertTrue(high.isHighRiskApp());
		// (1 + 2) / (5 * 2) = 0.3, the unknown permission scoring 2
		AppInfo medium = scanned("a.medium", true, "android.permission.INTERNET", "com.example.permission.UNKNOWN");
		assertTrue(medium.isMediumRiskApp());
		// Two low-scoring permissions keep the app below the medium tier.
		AppInfo low = scanned("a.low", true, "android.permission.INTERNET", "android.permission.VIBRATE");
		assertTrue(low.isLowRiskApp());
		AppInfo none = scanned("a.none", true);
		assertEquals(0, none.riskScore, 0);
		// A disabled app is put in the disabled tier whatever its permissions, so REBOOT does not
		// make it high risk.
		AppInfo disabled = scanned("a.disabled", false, "android.permission.REBOOT");
		assertEquals(Constants.APPLICATION_DISABLE_ORDER, disabled.order);
		assertFalse(disabled.isHighRiskApp());
	}

	@Test
	public void unreadableApkKeepsEmptyChecksumsAndIsStillCounted() throws Exception {
		runner.install("a.gone", "Gone", false, true, null, "x", "android.permission.INTERNET");
		ApplicationInfo info = runner.app.getPackageManager().getApplicationInfo("a.gone", 0);
		// Pointing sourceDir at a missing file makes the checksum reads fail; the AppInfo keeps
		// empty checksums instead of throwing.
		info.sourceDir = "/nonexistent/a.gone.apk";
		AppInfo gone = new AppInfo();
		gone.initOsApp(info, runner.app.getPackageManager());
		assertEquals("", gone.checkSumMD5);
		assertEquals("", gone.checkSumSha256);
		Utils.resetUtils();
		// calculateApp still counts the unreadable package in nAllSysApp.
		Utils.calculateApp(info);
		assertEquals(1, Utils.nAllSysApp);
		AppInfo appInfo = scanned("a.read", true);
		// The digests are those of the apk file AppRunner installs for a.read; a change to how it
		// builds that file changes both values.
		assertEquals("13e4e7b97ed9adefb43bdbcb4c2c3c22", appInfo.checkSumMD5);
		assertEquals("524c5010220afba9bf1f117319799ed92c820da58a939990069a8571b4ae92d0", appInfo.checkSumSha256);
	}

	private static AppInfo app(double riskScore, boolean enabled, boolean system) {
		AppInfo appInfo = new AppInfo();
		appInfo.riskScore = riskScore;
		appInfo.bEnable = enabled;
		appInfo.bSystem = system;
		return appInfo;
	}

	@Test
	public void deviceScoreFillsTheRemainingGapHighestFirst() {
		Utils.resetUtils();
		// Two enabled apps, one of them a system app, and one disabled app, against nSystem 2,
		// give 0.52.
		Utils.setApplicationList(new ArrayList<AppInfo>(Arrays.asList(app(0.4, true, false), app(0.8, true, true), app(0.9, false, false))));
		Utils.nSystem = 2;
		assertEquals(0.52, Utils.caculateAndroid(), 1e-9);
		// With nSystem at 0 the score is 0, whatever the list holds.
		Utils.nSystem = 0;
		assertEquals(0, Utils.caculateAndroid(), 0);
		// Two apps at the top risk of 1 give exactly 1, so the score does not go past 1.
		Utils.setApplicationList(new ArrayList<AppInfo>(Arrays.asList(app(1, true, false), app(1, true, false))));
		Utils.nSystem = 1;
		assertEquals(1, Utils.caculateAndroid(), 0);
	}

	@Test
	public void signatureLinesMatchTheMd5OfUserAppsOnly() {
		AppInfo user = app(0.2, true, false);
		user.checkSumMD5 = "44d88612fea8a8f36de82e1278abb02f";
		AppInfo system = app(0.2, true, true);
		system.checkSumMD5 = user.checkSumMD5;
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>(Arrays.asList(system, user));
		Utils.resetUtils();
		// A line with only two fields matches nothing and marks no app.
		assertFalse(Utils.checkMalware("275a:44d88612fea8a8f36de82e1278abb02f", apps));
		assertFalse(user.bMalware);
		// The checksum in the line is upper case and still matches, so the comparison ignores
		// case. Only the user app is marked; the system app with the same MD5 is left alone. The
		// third field becomes nameMalware, and nVirusApp counts the one match.
		assertTrue(Utils.checkMalware("275a:44D88612FEA8A8F36DE82E1278ABB02F:EICAR", apps));
		assertTrue(user.isMalware());
		assertFalse(system.isMalware());
		assertEquals("EICAR", user.nameMalware);
		assertEquals(1, Utils.nVirusApp);
	}
}
