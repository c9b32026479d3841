/*
 * Drives the app inside Robolectric with its own back stack of activity controllers. launch and
 * restart push the launcher screen; tap, back and waitFor act on the front screen, and follow then
 * opens every in-app activity the front screen started and unwinds the finished ones, handing back
 * their results. Intents for other packages are kept in outside, and a delete request is answered
 * by removing the package. Every action runs through guarded, which idles the main looper and
 * turns System.exit into the closed flag, after which actions do nothing. install, grant, group,
 * battery and storage shape the device before launch.
 */
package org.brasalin.sprotect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Runs the app under Robolectric the way Android does: the launcher activity looked up from the
 * manifest, then each activity the front screen starts, results handed back when a screen
 * finishes. Also plays the device's part: installed apps, permission groups, the battery.
 */
public class AppRunner {
	/** The EICAR anti-virus test file; its MD5 and SHA-256 stand in res/raw/malware1. */
	public static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

	/** Thrown in place of System.exit, which the app calls when it closes. */
	public static class AppClosed extends SecurityException {
		AppClosed() {
			super("the app closed itself (System.exit)");
		}
	}

	/**
	 * One back-stack entry. requestCode is -1 for a plain start, and follow hands a result back
	 * only for codes of 0 or above.
	 */
	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Intents aimed at other packages, gathered by follow until the next screen() call clears
	 * them.
	 */
	public final List<Intent> outside = new ArrayList<Intent>();
	/**
	 * The front screen is at the head; push, pop and peek all work on the head.
	 */
	private final Deque<Screen> stack = new ArrayDeque<Screen>();
	private final File apkDir;
	/**
	 * Set when the app calls System.exit or its last screen finishes. guarded then skips every
	 * action until restart clears it.
	 */
	public boolean closed;

	public AppRunner() throws IOException {
		// A real directory, so AppInfo can open each sourceDir and hash actual bytes.
		apkDir = java.nio.file.Files.createTempDirectory("apks").toFile();
		// AsyncTask work runs inline on the calling thread, so a scan or list task has finished
		// before the action that started it returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A static field outlives each test's activities, so every new runner sets it again.
		MainActivity.ScanFinished = true;
		// checkPermission does nothing, so everything else stays allowed; only checkExit throws.
		// release must undo this, or later tests keep the guard.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new AppClosed();
			}
		});
	}

	/** Ends the exit guard; call when done. */
	public void release() {
		System.setSecurityManager(null);
	}

	/** Installs an app whose APK holds the given bytes. */
	public void install(String pkg, String label, boolean system, boolean enabled, String installer, String apk,
			String... permissions) throws IOException {
		File file = new File(apkDir, pkg + ".apk");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// ISO-8859-1 maps each char from 0 to 255 to one byte, so the file holds exactly the
			// string's characters and its checksums follow from the string alone.
			out.write(apk.getBytes("ISO-8859-1"));
		}
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// No permissions become null, like a package that requests nothing; AppInfo then scores it
		// 0.
		info.requestedPermissions = permissions.length == 0 ? null : permissions;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.name = label;
		// getApplicationLabel returns nonLocalizedLabel directly, so no string resource is needed
		// for the label.
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = file.getPath();
		info.applicationInfo.enabled = enabled;
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new android.graphics.drawable.ColorDrawable(0xFF607D8B));
		// Null leaves no installer recorded, which AppInfo.isThirdPartyApp counts as third party
		// for a non-system app.
		if (installer != null)
			app.getPackageManager().setInstallerPackageName(pkg, installer);
	}

	/** A newly installed app, announced as Android does with ACTION_PACKAGE_ADDED. */
	public void installAndAnnounce(String pkg, String label, String... permissions) throws IOException {
		install(pkg, label, false, true, null, label + " apk", permissions);
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:" + pkg));
		app.sendBroadcast(added);
		// Idling delivers the broadcast to its receivers now rather than during some later action.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Grants one of the permissions that an installed app requests. */
	public void grant(String pkg, String permission) {
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg);
		// Flags start null after install. The array must match requestedPermissions in length so
		// that flag i belongs to permission i, and several grants add up.
		if (info.requestedPermissionsFlags == null)
			info.requestedPermissionsFlags = new int[info.requestedPermissions.length];
		for (int i = 0; i < info.requestedPermissions.length; i++)
			if (info.requestedPermissions[i].equals(permission))
				info.requestedPermissionsFlags[i] |= PackageInfo.REQUESTED_PERMISSION_GRANTED;
	}

	/** A platform permission group and its permissions, as the package manager reports them. */
	public void group(String group, int protectionLevel, String... permissions) {
		PermissionGroupInfo groupInfo = new PermissionGroupInfo();
		groupInfo.name = group;
		// DetailScreensTest expects this as "Access to camera" for the camera group.
		groupInfo.nonLocalizedDescription = "Access to " + GrpInfo.getName(group).toLowerCase();
		shadowOf(app.getPackageManager()).addPermissionGroupInfo(groupInfo);
		for (String permission : permissions) {
			PermissionInfo info = new PermissionInfo();
			info.name = permission;
			info.group = group;
			info.protectionLevel = protectionLevel;
			// E.g. "Allows the app to use access fine location" for ACCESS_FINE_LOCATION, as
			// DetailScreensTest expects.
			info.nonLocalizedDescription = "Allows the app to use " + GrpInfo.getName(permission).toLowerCase();
			shadowOf(app.getPackageManager()).addPermissionInfo(info);
		}
	}

	/** The device's sticky battery state. */
	public void battery(int level, int scale, int plugged, int status) {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
		battery.putExtra(BatteryManager.EXTRA_SCALE, scale);
		battery.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
		battery.putExtra(BatteryManager.EXTRA_STATUS, status);
		battery.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
		battery.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
		battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 287);
		battery.putExtra(BatteryManager.EXTRA_VOLTAGE, 3900);
		// Removing first leaves only this intent as the sticky battery state, so the latest call
		// wins.
		app.removeStickyBroadcast(battery);
		app.sendStickyBroadcast(battery);
	}

	/** The device's storage, as this machine's root file system has it. */
	public void storage() {
		File root = new File("/");
		// Sizes are given in blocks of 4096 bytes, e.g. 100 GiB total registers as 26214400
		// blocks.
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(),
				(int) (root.getTotalSpace() / 4096), (int) (root.getFreeSpace() / 4096), (int) (root.getUsableSpace() / 4096));
	}

	/** Starts the launcher activity that the manifest names, through the launcher intent. */
	public Activity launch() throws Exception {
		// The intent comes from the manifest's launcher entry. Request code -1 means no screen
		// waits for its result.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		push(launch, -1);
		follow();
		return front();
	}

	/** A later start in a new process: the Application reloads the stored files, then the launcher. */
	public Activity restart() throws Exception {
		// The old controllers are dropped without being destroyed. Only the Application is created
		// again in the same JVM, so static fields keep their values.
		stack.clear();
		closed = false;
		app.onCreate();
		return launch();
	}

	public Activity front() {
		return stack.isEmpty() ? null : stack.peek().controller.get();
	}

	/** Clicks the view with that id name on the front screen; "name:N" clicks row N of a list. */
	public Activity tap(String name) {
		// E.g. "lsvApp:0" splits into the id name lsvApp and row 0, while a plain id name gives a
		// single part.
		String[] parts = name.split(":");
		int id = app.getResources().getIdentifier(parts[0], "id", app.getPackageName());
		View view = front().findViewById(id);
		// Only a view actually on screen can be tapped, as for a user.
		if (view == null || !view.isShown())
			throw new IllegalArgumentException("no view " + parts[0] + " shown on " + front().getLocalClassName());
		guarded(() -> {
			if (parts.length > 1) {
				ListView list = (ListView) view;
				int position = Integer.parseInt(parts[1]);
				// The row view is built fresh from the adapter, since a list not laid out may have
				// no child for it. Both position and id are passed as the position, which is what
				// ApplicationAdapter.getItemId returns.
				list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
			} else {
				view.performClick();
			}
		});
		follow();
		return front();
	}

	public Activity back() {
		guarded(() -> front().onBackPressed());
		follow();
		return front();
	}

	/** Lets time pass on the main looper. */
	public void waitFor(Duration duration) {
		// idleFor moves the looper's clock forward and runs posted work that falls due in that
		// span.
		guarded(() -> shadowOf(Looper.getMainLooper()).idleFor(duration));
	}

	private void guarded(Runnable action) {
		// Once closed, actions are ignored instead of running against torn-down screens.
		if (closed)
			return;
		try {
			action.run();
			// Idling after each action lets posted work and broadcasts settle before follow looks
			// at the stack.
			shadowOf(Looper.getMainLooper()).idle();
		} catch (AppClosed e) {
			closed = true;
		}
	}

	private void push(Intent intent, int requestCode) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (!stack.isEmpty())
			stack.peek().controller.pause();
		Screen screen = new Screen(Robolectric.buildActivity(type, intent), intent, requestCode);
		stack.push(screen);
		// setup takes the new screen through creation to resumed and visible.
		guarded(() -> screen.controller.setup());
	}

	/** Opens what the front screen started and hands back what finished, until nothing moves. */
	public void follow() {
		// Each pass handles one event: first a started activity, then a finished front screen. The
		// loop returns once the front screen has neither.
		while (!closed && !stack.isEmpty()) {
			Activity top = front();
			ShadowActivity shadow = shadowOf(top);
			// Taking the next start removes it, so each started intent is handled once. Plain
			// startActivity calls arrive here too, with request code -1.
			ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
			if (next != null) {
				ComponentName component = next.intent.getComponent();
				// Same-package starts become new screens; anything else is only recorded, as a
				// system request.
				if (component != null && component.getPackageName().equals(app.getPackageName())) {
					try {
						push(next.intent, next.requestCode);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				} else {
					outside.add(next.intent);
					// A delete request is answered at once, as if the user confirmed it.
					if (Intent.ACTION_DELETE.equals(next.intent.getAction()))
						uninstall(top, next);
				}
				continue;
			}
			if (!top.isFinishing())
				return;
			Screen done = stack.pop();
			// The finished screen is torn down before the one below resumes, and it is idled under
			// guarded so an exit during teardown still closes the app.
			guarded(() -> done.controller.pause().stop().destroy());
			// With no screen left below, the app counts as closed.
			if (stack.isEmpty()) {
				closed = true;
				return;
			}
			Screen below = stack.peek();
			// The request intent, result code and data all come from the finished screen's own
			// shadow.
			if (done.requestCode >= 0)
				guarded(() -> shadowOf(below.controller.get()).receiveResult(done.intent, shadow.getResultCode(), shadow.getResultIntent()));
			guarded(() -> below.controller.resume());
		}
	}

	/**
	 * The system's uninstall screen, answered OK: the package goes, ACTION_PACKAGE_REMOVED is
	 * sent and the requester gets its result.
	 */
	private void uninstall(Activity requester, ShadowActivity.IntentForResult request) {
		// E.g. "package:com.d.cam" gives com.d.cam.
		String pkg = request.intent.getData().getSchemeSpecificPart();
		guarded(() -> {
			shadowOf(app.getPackageManager()).removePackage(pkg);
			app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, request.intent.getData()));
		});
		// The front screen is paused and resumed around the result, as when a system screen covers
		// it and then returns.
		Screen top = stack.peek();
		guarded(() -> top.controller.pause());
		if (request.requestCode >= 0)
			guarded(() -> shadowOf(requester).receiveResult(request.intent, Activity.RESULT_OK, null));
		guarded(() -> top.controller.resume());
	}

	/** What the front screen shows: its title, visible texts, buttons and list rows. */
	public String screen() {
		if (closed || stack.isEmpty())
			return "(the app is closed)\n";
		Activity top = front();
		StringBuilder sb = new StringBuilder("== " + top.getTitle() + " (" + top.getLocalClassName() + ")\n");
		describe(top.findViewById(android.R.id.content), sb, "");
		for (Intent intent : outside)
			sb.append("asked the system: ").append(intent.getAction()).append(' ').append(intent.getData()).append('\n');
		// Cleared so each call reports only the system requests made since the previous call.
		outside.clear();
		return sb.toString();
	}

	private void describe(View view, StringBuilder sb, String indent) {
		if (view == null || view.getVisibility() != View.VISIBLE)
			return;
		// Only ids from the app's own resource package, with top byte 0x7f, are named; framework
		// ids stay unnamed.
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? " (" + app.getResources().getResourceEntryName(view.getId()) + ")" : "";
		// Each row is rendered through the adapter and joined with " | ", e.g. "0: CAMERA | ON |
		// Number of permissions: 1 | ...".
		if (view instanceof ListView) {
			Adapter adapter = ((ListView) view).getAdapter();
			sb.append(indent).append("list").append(id).append(":\n");
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				StringBuilder row = new StringBuilder();
				describe(adapter.getView(i, null, (ListView) view), row, "");
				sb.append(indent).append("  ").append(i).append(": ").append(row.toString().trim().replace("\n", " | ")).append('\n');
			}
		} else if (view instanceof CompoundButton) {
			CompoundButton button = (CompoundButton) view;
			sb.append(indent).append(button.isChecked() ? "[x] " : "[ ] ").append(button.getText()).append(id).append('\n');
		} else if (view instanceof android.widget.Button) {
			sb.append(indent).append('[').append(((TextView) view).getText().toString().replace("\n", " ")).append(']').append(id)
					.append(view.isEnabled() ? "" : " (disabled)").append('\n');
		} else if (view instanceof TextView) {
			// Empty texts are skipped so placeholders add no blank lines.
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0)
				sb.append(indent).append(text).append('\n');
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				describe(group.getChildAt(i), sb, indent);
		}
	}

	/** The apps of the stand-in device that the start scans. */
	public void installDemoDevice() throws IOException {
		// Three dangerous groups; every other permission the apps request stays ungrouped.
		group("android.permission-group.CAMERA", PermissionInfo.PROTECTION_DANGEROUS, "android.permission.CAMERA");
		group("android.permission-group.LOCATION", PermissionInfo.PROTECTION_DANGEROUS,
				"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
		group("android.permission-group.MICROPHONE", PermissionInfo.PROTECTION_DANGEROUS, "android.permission.RECORD_AUDIO");
		install("com.example.notes", "Notes", false, true, "com.android.vending", "notes apk",
				"android.permission.INTERNET", "android.permission.VIBRATE");
		install("com.example.camera", "Camera Plus", false, true, "com.android.vending", "camera apk",
				"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.ACCESS_FINE_LOCATION",
				"android.permission.INTERNET");
		grant("com.example.camera", "android.permission.CAMERA");
		install("com.example.messenger", "Messenger", false, true, null, "messenger apk",
				"android.permission.READ_CONTACTS", "android.permission.INTERNET", "android.permission.VIBRATE");
		install("com.example.system.settings", "System Settings", true, true, null, "settings apk",
				"android.permission.WRITE_SECURE_SETTINGS", "android.permission.INTERNET");
		// Eight look-alike system apps, so the system category holds nine apps with the settings
		// app.
		for (String name : new String[] {"Clock", "Calculator", "Keyboard", "Launcher", "Files", "Gallery", "Music", "Browser"})
			install("com.example.system." + name.toLowerCase(), name, true, true, null, name + " apk",
					"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
		// Disabled, so AppInfo gives it APPLICATION_DISABLE_ORDER whatever its score.
		install("com.example.old", "Old Game", false, false, "com.android.vending", "old apk", "android.permission.INTERNET");
		install("com.example.eicar", "Free Flashlight", false, true, null, EICAR, "android.permission.INTERNET");
		// Level 37 of scale 50 is 74 percent, charging over USB.
		battery(37, 50, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
		storage();
	}
}
