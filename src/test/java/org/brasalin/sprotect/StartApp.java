/*
 * Prints the app's screens as text so they can be read or played by hand, without a device. It
 * installs the demo device, launches and prints the front screen. Each name in the comma-separated
 * taps property is then played through AppRunner, and the screen printed after it. Whatever the
 * taps do, the finally block releases the runner.
 */
package org.brasalin.sprotect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: Robolectric stands in for the device. It creates SProtectApplication from the
 * manifest, starts the launcher activity through the launcher intent and prints the front
 * screen; each tap in -Dtaps (a view's id name, "list:N" for row N of a list, "back", "wait" for
 * one second, "install" for a newly installed app, "restart" for a later start) is then played
 * and the screen printed again. Left out of the plain test run:
 * mvn test -Dtest=StartApp -Dtaps=btnAccept,btnReportDetail
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The app prints the stack traces of what it handles (no cpufreq files here, say): not the screen.
		System.setErr(new java.io.PrintStream(java.io.OutputStream.nullOutputStream()));
		AppRunner runner = new AppRunner();
		try {
			runner.installDemoDevice();
			runner.launch();
			System.out.print(runner.screen());
			String taps = System.getProperty("taps", "");
			// An empty property gives no taps at all, rather than a single empty tap name that tap
			// would be asked to find.
			for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
				// The "--" line marks where each tap's screen begins in the output.
				System.out.println("-- " + tap);
				if (tap.equals("back")) {
					runner.back();
				} else if (tap.equals("wait")) {
					runner.waitFor(Duration.ofSeconds(1));
				} else if (tap.equals("restart")) {
					runner.restart();
				} else if (tap.equals("install")) {
					runner.installAndAnnounce("com.example.newapp", "New App", "android.permission.INTERNET");
				} else {
					// Any other name goes to tap, which takes view id names and "list:N" rows.
					runner.tap(tap);
				}
				System.out.print(runner.screen());
			}
		} finally {
			runner.release();
		}
	}
}
