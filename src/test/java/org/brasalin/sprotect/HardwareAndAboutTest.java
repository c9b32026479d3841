/*
 * Checks the hardware screen against the machine the tests run on and against battery states set
 * through AppRunner, and checks the size and speed formatting and the About version. setUp sets up
 * storage, launches the app and accepts the agreement, so every test begins on the main screen.
 * The hardware test also drives the pull-to-refresh and the periodic updates of HardwareActivity,
 * so that rows are replaced and not added twice, and that no updates come after the screen is
 * left.
 */
package org.brasalin.sprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaredrummler.android.device.DeviceName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The hardware information and About. */
@RunWith(RobolectricTestRunner.class)
public class HardwareAndAboutTest {
	private AppRunner runner;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
		runner.storage();
		runner.launch();
		runner.tap("btnAccept");
	}

	@After
	public void tearDown() {
		runner.release();
	}

	/**
	 * Counts the rows behind the front HardwareActivity; it throws ClassCastException if another
	 * screen is in front.
	 */
	private int rows() {
		return ((HardwareActivity) runner.front()).arrayList.size();
	}

	@Test
	public void hardwareRowsComeFromThisMachineAndRefreshWithoutRepeating() {
		// 37 of a scale of 50 is shown as 74%.
		runner.battery(37, 50, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
		assertTrue(runner.tap("btnHardwareInfo") instanceof HardwareActivity);
		String screen = runner.screen();
		// The architecture and core count come from the JVM running the test, so the expected rows
		// are built from the same sources as the screen.
		for (String row : new String[] {"  0: System\n", "Kernel architecture | " + System.getProperty("os.arch") + "\n",
				"  8: Hardware\n", "SoC\n", "CPU cores | " + Runtime.getRuntime().availableProcessors() + "\n", "Battery\n",
				"Percentage | 74%\n", "Plugged in | Yes\n", "Power source | USB\n", "Temperature | 28\u00b0 C\n"})
			assertTrue(row + " in " + screen, screen.contains(row));
		// A zero total would mean the storage set up in setUp was not read.
		assertTrue(screen, !screen.contains("Total internal storage | 0\n"));
		int rows = rows();
		SwipeRefreshLayout swipe = runner.front().findViewById(R.id.swipe_container);
		// Calls the listener SwipeRefreshLayout keeps in its private mListener field, which has
		// the same effect as pulling the list down; the row count must stay the same, so a refresh
		// replaces the rows instead of appending them.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		assertEquals(rows, rows());
		// Waiting lets the periodic update run as well; it must not add rows either.
		runner.waitFor(Duration.ofSeconds(3));
		assertEquals(rows, rows());
		// The memory rows are removed before comparing because the free memory can differ between
		// the two reads.
		assertEquals(screen.replaceAll("memory \\| .*", ""), runner.screen().replaceAll("memory \\| .*", ""));
		// Registering with a null receiver returns the current sticky battery intent; a copy with
		// a higher temperature and a voltage is sent in its place, after the old one is removed.
		Intent warmer = new Intent(runner.app.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
		warmer.putExtra(BatteryManager.EXTRA_TEMPERATURE, 312);
		warmer.putExtra(BatteryManager.EXTRA_VOLTAGE, 4100);
		runner.app.removeStickyBroadcast(warmer);
		runner.app.sendStickyBroadcast(warmer);
		runner.waitFor(Duration.ofSeconds(1));
		screen = runner.screen();
		// The temperature extra is in tenths of a degree, so 312 shows as 31° C.
		assertTrue(screen, screen.contains("Temperature | 31\u00b0 C\n") && screen.contains("Voltage | 4100 mV\n"));
		HardwareActivity left = (HardwareActivity) runner.front();
		runner.back();
		// The list is emptied after leaving the screen; still empty three seconds later means the
		// periodic updates stopped when the activity was left.
		left.arrayList.clear();
		runner.waitFor(Duration.ofSeconds(3));
		assertEquals(0, left.arrayList.size());
	}

	@Test
	public void batteryRowsForOtherStates() {
		// A scale of 0 gives -1% instead of a division by zero.
		runner.battery(5, 0, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_DISCHARGING);
		runner.tap("btnHardwareInfo");
		String screen = runner.screen();
		for (String row : new String[] {"Percentage | -1%\n", "Plugged in | No\n", "Power source | AC\n"})
			assertTrue(screen, screen.contains(row));
		runner.back();
		// Plugged 0 gives the power source Unknown, while the FULL status still shows Plugged in
		// as Yes.
		runner.battery(50, 100, 0, BatteryManager.BATTERY_STATUS_FULL);
		runner.tap("btnHardwareInfo");
		screen = runner.screen();
		for (String row : new String[] {"Percentage | 50%\n", "Plugged in | Yes\n", "Power source | Unknown\n"})
			assertTrue(screen, screen.contains(row));
	}

	@Test
	public void modelRowNamesTheDeviceWhereTheModelLacksTheMaker() {
		// The model GB7N6 does not contain the maker, so the row is built from the maker, the name
		// DeviceName gives for the device, and the model.
		ShadowBuild.setManufacturer("Google");
		ShadowBuild.setDevice("oriole");
		ShadowBuild.setModel("GB7N6");
		runner.battery(50, 100, 0, BatteryManager.BATTERY_STATUS_FULL);
		runner.tap("btnHardwareInfo");
		String screen = runner.screen();
		assertTrue(screen, screen.contains("Model | Google " + DeviceName.getDeviceName() + " GB7N6\n"));
	}

	@Test
	public void sizesAndSpeedsChangeUnitAtTheirSteps() {
		// Bytes stay unitless below 1024. MB values are whole numbers, so 5000000 bytes (4.77 MB)
		// shows as 4 MB. 9999 MB is still given in MB, while 12000 MB becomes 12000 / 1024 = 11.72
		// GB, with two decimals.
		assertEquals("1,023", HardwareActivity.formatSize(1023));
		assertEquals("1 KB", HardwareActivity.formatSize(1024));
		assertEquals("4 MB", HardwareActivity.formatSize(5000000));
		assertEquals("9,999 MB", HardwareActivity.formatSize(9999L * 1024 * 1024));
		assertEquals("11.72 GB", HardwareActivity.formatSize(12000L * 1024 * 1024));
		// 999 gets no unit; 800000 divided by 1000 gives 800 MHz; 1234567 divided by 1000000 gives
		// 1.23 GHz, with two decimals.
		assertEquals("999", CPUInfo.formatSpeed(999));
		assertEquals("800 MHz", CPUInfo.formatSpeed(800000));
		assertEquals("1.23 GHz", CPUInfo.formatSpeed(1234567));
	}

	@Test
	public void aboutShowsTheVersion() {
		assertTrue(runner.tap("btnAbout") instanceof AboutActivity);
		assertTrue(runner.screen().contains("sProtect Security\nVersion 1.6.1\n"));
	}
}
