/*
 * Exercises the detail screens for one app, Cam, which requests six permissions: four in three
 * dangerous groups and two outside any group. Two permissions are granted. Each test goes from the
 * privacy agreement through the report and the app list into GrpActivity, then checks the text
 * that AppRunner.screen() renders.
 */
package org.brasalin.sprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PermissionInfo;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An app's permission groups, a group's permissions, one permission. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
	private AppRunner runner;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
		runner.group("android.permission-group.CAMERA", PermissionInfo.PROTECTION_DANGEROUS, "android.permission.CAMERA");
		runner.group("android.permission-group.LOCATION", PermissionInfo.PROTECTION_DANGEROUS,
				"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
		runner.group("android.permission-group.MICROPHONE", PermissionInfo.PROTECTION_DANGEROUS, "android.permission.RECORD_AUDIO");
		// INTERNET and REBOOT belong to no registered group, so they fall under Other. The request
		// order mixes the groups, and the screens still show them grouped.
		runner.install("com.d.cam", "Cam", false, true, "com.android.vending", "cam", "android.permission.INTERNET",
				"android.permission.RECORD_AUDIO", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.REBOOT",
				"android.permission.ACCESS_FINE_LOCATION", "android.permission.CAMERA");
		// With CAMERA and ACCESS_FINE_LOCATION granted, the camera and location groups show ON and
		// the microphone group shows OFF. The location group shows ON although only one of its two
		// permissions is granted.
		runner.grant("com.d.cam", "android.permission.CAMERA");
		runner.grant("com.d.cam", "android.permission.ACCESS_FINE_LOCATION");
		runner.launch();
		// Accepting stores the agreement, so the main screen stays open instead of closing the
		// app.
		runner.tap("btnAccept");
	}

	@After
	public void tearDown() {
		runner.release();
	}

	private void openApp() {
		runner.tap("btnReportDetail");
		runner.tap("btnAppRisk");
		// Cam is the only installed app, so it fills row 0.
		assertTrue(runner.tap("lsvApp:0") instanceof GrpActivity);
	}

	@Test
	public void appDetailShowsItsGroupsWithTheirStateAndOtherLast() {
		openApp();
		String screen = runner.screen();
		assertTrue(screen, screen.contains("== Cam (GrpActivity)\nApplication\nRisk score: 0.6\n"));
		assertTrue(screen, screen.contains("  0: CAMERA | ON | Number of permissions: 1 | Description: Access to camera\n"
				+ "  1: LOCATION | ON | Number of permissions: 2 | Description: Access to location\n"
				+ "  2: MICROPHONE | OFF | Number of permissions: 1 | Description: Access to microphone\n"
				+ "  3: Other | OFF | Number of permissions: 2 | Description:\n"));
		// No launcher activity: Open does nothing.
		runner.tap("btnOpenApp");
		assertTrue(runner.outside.isEmpty());
	}

	@Test
	public void groupListsItsPermissionsByLevelAndPermissionShowsItsDetail() {
		openApp();
		// Other is always the last row, index 3 after the three named groups.
		assertTrue(runner.tap("lsvGrp:3") instanceof PermissionActivity);
		String screen = runner.screen();
		assertTrue(screen, screen.contains("== Other (PermissionActivity)\nOther\nOFF\nNumber of permissions: 2\n"));
		assertTrue(screen, screen.contains("  0: REBOOT | OFF\n  1: INTERNET | OFF\n"));
		runner.back();
		runner.tap("lsvGrp:1");
		// Row 1 of the location group is ACCESS_FINE_LOCATION, the granted one, so its status
		// reads ON.
		assertTrue(runner.tap("lsvPermission:1") instanceof PermissionInfoActivity);
		screen = runner.screen();
		assertTrue(screen, screen.contains("== ACCESS FINE LOCATION (PermissionInfoActivity)\n"));
		assertTrue(screen, screen.contains("  0: Risk level: DANGEROUS\n  1: Risk score: 3/5\n"
				+ "  2: URI: android.permission.ACCESS_FINE_LOCATION\n"
				+ "  3: Description:  | Allows the app to use access fine location\n  4: Current status: ON\n"));
	}

	@Test
	public void uninstallAndOpenAskTheSystemAndAGonePackageClosesTheScreens() {
		ComponentName main = new ComponentName("com.d.cam", "com.d.cam.Main");
		shadowOf(runner.app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(runner.app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		openApp();
		runner.tap("btnUninstall");
		runner.tap("btnOpenApp");
		// Uninstall here opens the system's app details settings rather than a delete request, so
		// the package stays installed and both requests are only recorded.
		assertEquals(2, runner.outside.size());
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, runner.outside.get(0).getAction());
		assertEquals("package:com.d.cam", runner.outside.get(0).getDataString());
		assertEquals(main, runner.outside.get(1).getComponent());

		runner.tap("lsvGrp:0");
		// The package is removed without any broadcast, as if it vanished while the group screen
		// was open.
		shadowOf(runner.app.getPackageManager()).removePackage("com.d.cam");
		// A single back leaves the app list in front, so the app's screen also closed once its
		// package was gone.
		assertTrue(runner.back() instanceof AppListActivity);
		// A tap on the gone app's row leaves the list with no dialog over it.
		assertTrue(runner.tap("lsvApp:0") instanceof AppListActivity);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
