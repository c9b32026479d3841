/*
 * Checks the scan report, the lists behind its category buttons, the list settings and removing
 * malware. setUp installs three user apps with different permissions and installers, and five
 * system apps. Most tests then launch, accept, open the report and read the buttons or the package
 * names in the front ListView. The last test skips the scan: it writes an AppInfo list straight
 * into Preferences and starts AppListActivity with the "order", "Third Party Apps" and "Malware
 * Apps" extras, to cover each filter and sort branch in turn.
 */
package org.brasalin.sprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The scan report, the app lists, the settings, removing the malware. */
@RunWith(RobolectricTestRunner.class)
public class ReportAndListsTest {
	private AppRunner runner;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
		// com.t.high and com.t.low come from the store installer, while com.t.mid and every system
		// app have no installer; com.t.mid also asks for a permission that is not on the bundled
		// list.
		runner.install("com.t.high", "High", false, true, "com.android.vending", "high",
				"android.permission.CAMERA", "android.permission.RECORD_AUDIO");
		runner.install("com.t.mid", "Mid", false, true, null, "mid",
				"android.permission.INTERNET", "com.example.permission.UNKNOWN");
		runner.install("com.t.low", "Low", false, true, "com.android.vending", "low", "android.permission.INTERNET");
		runner.install("com.t.sys", "Sys", true, true, null, "sys", "android.permission.REBOOT");
		for (int i = 1; i <= 4; i++)
			runner.install("com.t.sys" + i, "Sys " + i, true, true, null, "sys " + i, "android.permission.INTERNET");
	}

	@After
	public void tearDown() {
		runner.release();
	}

	/**
	 * Reads the package names in the order the adapter holds them, so the tests check the sort as
	 * well as the content.
	 */
	private List<String> listed() {
		ListView list = runner.front().findViewById(R.id.lsvApp);
		List<String> packages = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			packages.add(((AppInfo) list.getAdapter().getItem(i)).packageName);
		return packages;
	}

	/**
	 * Opens the list for one button, reads it and goes back to the report, so the calls can follow
	 * one another.
	 */
	private List<String> listOf(String button) {
		runner.tap(button);
		List<String> packages = listed();
		runner.back();
		return packages;
	}

	private void scanAndOpenReport() throws Exception {
		runner.launch();
		runner.tap("btnAccept");
		assertTrue(runner.tap("btnReportDetail") instanceof ScanResultActivity);
	}

	@Test
	public void reportShowsTheCountsAndEnablesOnlyNonEmptyCategories() throws Exception {
		scanAndOpenReport();
		String screen = runner.screen();
		// 9 is the eight installed packages plus the app itself. com.t.sys is the system app among
		// the two high-risk ones. The app itself and com.t.mid, both without an installer, make up
		// the two from unknown sources.
		assertTrue(screen, screen.contains("All apps (with system): 9"));
		assertTrue(screen, screen.contains("[High risk apps: 2 (1 system)] (btnAppRisk)\n"));
		assertTrue(screen, screen.contains("[Medium risk apps: 1 (0 system)] (btnAppModerate)\n"));
		assertTrue(screen, screen.contains("[Apps from unknown sources: 2] (btnAppThirdParty)\n"));
		// With no disabled apps, both the count button and btnAppDisabler are disabled.
		assertTrue(screen, screen.contains("[Disabled apps: 0] (btnAppDisable) (disabled)\n[>] (btnAppDisabler) (disabled)"));
		assertTrue(screen, screen.contains("No malware found"));
	}

	@Test
	public void eachCategoryButtonListsJustItsApps() throws Exception {
		scanAndOpenReport();
		assertEquals(Arrays.asList("com.t.high"), listOf("btnAppRisk"));
		assertEquals(Arrays.asList("com.t.mid"), listOf("btnAppModerater"));
		// System apps are hidden by default, so only user apps and the app itself are listed.
		assertEquals(Arrays.asList("com.t.low", "org.brasalin.sprotect"), listOf("btnAppNormal"));
		assertEquals(Arrays.asList("com.t.mid", "org.brasalin.sprotect"), listOf("btnAppThirdParty"));
		assertEquals(Arrays.asList("com.t.high", "com.t.low", "com.t.mid", "org.brasalin.sprotect"), listOf("btnAppAll"));
		runner.tap("btnAppRisk");
		assertTrue(runner.tap("lsvApp:0") instanceof GrpActivity);
		assertEquals("High", runner.front().getTitle());
	}

	@Test
	public void settingsShowSystemAppsAndSortByRisk() throws Exception {
		scanAndOpenReport();
		runner.tap("btnAppAll");
		// Only the risk sort and the system apps checkbox change, and the list reloads once the
		// settings close.
		assertTrue(runner.tap("btnSetting") instanceof SettingActivity);
		runner.tap("chkShowSystemApp");
		runner.tap("radioRiskSort");
		assertTrue(runner.tap("btnClose") instanceof AppListActivity);
		// With risk sort on, com.t.sys, in the same tier as com.t.high, comes before it.
		assertEquals(Arrays.asList("com.t.sys", "com.t.high", "com.t.mid"), listed().subList(0, 3));
		assertEquals(9, listed().size());
		runner.tap("btnSetting");
		runner.tap("chkShowSystemApp");
		runner.tap("btnClose");
		// Unchecking hides the five system apps again: 9 - 5 = 4.
		assertEquals(4, listed().size());
	}

	@Test
	public void removeAllMalwareAsksOneUninstallPerInstalledMalwareApp() throws Exception {
		// Installed with the AppRunner.EICAR content, so the first scan marks this user app as
		// malware.
		runner.install("com.t.eicar", "Flashlight", false, true, null, AppRunner.EICAR, "android.permission.INTERNET");
		runner.launch();
		runner.tap("btnAccept");
		Activity main = runner.front();
		// Clicked on the view directly, so the started intent stays recorded in the activity's
		// shadow: one ACTION_DELETE for the package, and no second request behind it.
		main.findViewById(R.id.btnMalwareDeleteAll).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_DELETE, request.getAction());
		assertEquals("package:com.t.eicar", request.getDataString());
		assertEquals(null, shadowOf(main).getNextStartedActivityForResult());

		// The report opens while malware is present, with its malware panel.
		assertTrue(runner.tap("btnReportDetail") instanceof ScanResultActivity);
		String screen = runner.screen();
		assertTrue(screen, screen.contains("Malware found: 1\nMalware apps: EICAR-Test-File, \n"));
		assertFalse(screen, screen.contains("No malware found"));
		// btnMalwareDetail lists only the matched package.
		assertEquals(Arrays.asList("com.t.eicar"), listOf("btnMalwareDetail"));
		runner.tap("btnMalwareDeleteAll");
		// AppRunner records in outside the intents that leave the app. A single recorded uninstall
		// request, with the malware count back at 0 and the same report redrawn with No malware
		// found, shows the report refreshes itself after the removal.
		assertEquals(1, runner.outside.size());
		assertEquals("package:com.t.eicar", runner.outside.get(0).getDataString());
		assertEquals(0, Preferences.getNumVirusApp());
		screen = runner.screen();
		assertTrue(screen, screen.startsWith("== Scan report (ScanResultActivity)") && screen.contains("No malware found"));
	}

	/**
	 * Builds a bare AppInfo with only the fields AppListActivity filters and sorts on.
	 */
	private static AppInfo app(String pkg, int order, double riskScore, boolean system, String installer) {
		AppInfo appInfo = new AppInfo();
		appInfo.packageName = pkg;
		appInfo.order = order;
		appInfo.riskScore = riskScore;
		appInfo.bSystem = system;
		appInfo.installerPack = installer;
		return appInfo;
	}

	/**
	 * Starts AppListActivity on its own with the given extras, where an order of -1 takes every
	 * tier. Idling the main looper lets the list finish loading before the adapter is read.
	 */
	private List<String> shown(int order, boolean thirdParty, boolean malware) {
		Intent intent = new Intent(runner.app, AppListActivity.class).putExtra("order", order)
				.putExtra("Third Party Apps", thirdParty).putExtra("Malware Apps", malware);
		Activity list = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ApplicationAdapter adapter = (ApplicationAdapter) ((ListView) list.findViewById(R.id.lsvApp)).getAdapter();
		List<String> packages = new ArrayList<String>();
		for (AppInfo appInfo : adapter.getAppsList())
			packages.add(appInfo.packageName);
		return packages;
	}

	@Test
	public void listFilterAndSortBranches() {
		AppInfo sysDisabled = app("z.sys.off", Constants.APPLICATION_DISABLE_ORDER, 0.9, true, null);
		AppInfo malware = app("m.bad", Constants.APPLICATION_LOW_RISK_ORDER, 0.2, false, "com.android.vending");
		malware.bMalware = true;
		// z.sys.off and a.sys are system apps. m.bad and b.ap come from the store, while B.app has
		// no installer.
		Preferences.setApplicationList(new ArrayList<AppInfo>(Arrays.asList(sysDisabled, malware,
				app("B.app", Constants.APPLICATION_HIGH_RISK_ORDER, 0.5, false, null),
				app("b.ap", Constants.APPLICATION_HIGH_RISK_ORDER, 0.7, false, "com.android.vending"),
				app("a.sys", Constants.APPLICATION_HIGH_RISK_ORDER, 1.0, true, null))));
		Preferences.setShowSys(false);
		Preferences.setRiskSort(false);
		// Disabled apps are listed even with system apps hidden; malware wins over third party.
		assertEquals(Arrays.asList("z.sys.off"), shown(Constants.APPLICATION_DISABLE_ORDER, false, false));
		// With both flags set, only m.bad, from the store, is shown, and B.app is left out.
		assertEquals(Arrays.asList("m.bad"), shown(-1, true, true));
		// Third party alone takes only B.app, which has no installer; b.ap from the store is left
		// out.
		assertEquals(Arrays.asList("B.app"), shown(-1, true, false));
		// Name order by lower-cased package name, the shorter of equal prefixes first.
		assertEquals(Arrays.asList("b.ap", "B.app"), shown(Constants.APPLICATION_HIGH_RISK_ORDER, false, false));
		// With system apps hidden, a.sys drops out, and so does z.sys.off, which is a system app
		// outside the disabled filter.
		assertEquals(Arrays.asList("b.ap", "B.app", "m.bad"), shown(-1, false, false));
		Preferences.setShowSys(true);
		Preferences.setRiskSort(true);
		// Risk order: higher order first, then the higher score.
		assertEquals(Arrays.asList("a.sys", "b.ap", "B.app", "m.bad", "z.sys.off"), shown(-1, false, false));
	}
}
