/*
 * Builds a scrolling report of system, hardware, processor and battery details as name/value rows
 * in a ListView, rebuilding it on create, on resume, on swipe-to-refresh and every second while
 * the activity is alive. InitHarewareInfo clears the shared arrayList and then has four builders
 * append rows in a fixed order, each section opened by a header row whose value is empty. Values
 * come from Build constants, shell commands, /proc files, StatFs, the sticky battery broadcast and
 * reflection. Battery fields are filled by readBatteryInformation and read right after by
 * getBatteryInfo.
 */
package org.brasalin.sprotect;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.jaredrummler.android.device.DeviceName;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HardwareActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds used both for the first post and for every re-post of the refresh
     * runnable.
     */
    private static final int INTERVAL = 1000;

    ListView lvHardwareInfo;

    StringAdapter stringAdapterHardware;
	
    /**
     * The one list the adapter is bound to; rows are cleared and re-appended in place, so
     * replacing this reference would leave the adapter showing a stale list.
     */
    ArrayList<SystemInfoObjects> arrayList = new ArrayList<SystemInfoObjects>();
	
    SwipeRefreshLayout swipeLayout;
	
    /**
     * Cleared only in onDestroy; the timed runnable checks it before each rebuild and stops
     * re-posting once it is false.
     */
    public boolean isActive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware);
        
        // Captures the sticky battery intent once; readBatteryInformation takes
        // its own fresh copy on each refresh.
        mBattery = this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        swipeLayout = findViewById(R.id.swipe_container);

        // The adapter wraps arrayList directly, so every rebuild must be followed by
        // notifyDataSetChanged for the ListView to redraw.
        stringAdapterHardware = new StringAdapter(this, R.layout.row_string, arrayList);

        lvHardwareInfo = findViewById(R.id.lvHardwareInfo);
        lvHardwareInfo.setAdapter(stringAdapterHardware);

        // Fills the list before the first notify so the screen is not empty until the first timer
        // tick.
        InitHarewareInfo();

        stringAdapterHardware.notifyDataSetChanged();

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Rebuilds the rows in place; the spinner is then turned off at once because all
                // work here is synchronous.
                InitHarewareInfo();
				
                swipeLayout.setRefreshing(false);
            }
        });


        // Created with no arguments on the UI thread, so it posts to the main looper and every
        // timed rebuild, including its shell commands, runs on the main thread.
        final Handler handler = new Handler();

        // Refresh the list every second
        handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isActive) {
                        return;
                    }
                    InitHarewareInfo();
					
                    stringAdapterHardware.notifyDataSetChanged();
					
                    // Re-posts itself, so the list is rebuilt every second until onDestroy clears
                    // isActive.
                    handler.postDelayed(this, INTERVAL);
                }
            }, INTERVAL);
							
	
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the rows whenever the activity returns to the foreground, so values reflect the
     * current state.
     */
    public void onResume() {
        super.onResume();
        InitHarewareInfo();
    }

    @Override
    protected void onDestroy() {
        // Set before the superclass call so a runnable already queued returns early instead of
        // rebuilding a destroyed screen.
        isActive = false;
        super.onDestroy();
    }
	
    /**
     * Order of the four calls is the order of sections on screen; clearing first keeps repeated
     * refreshes from piling up duplicate rows.
     */
    public void InitHarewareInfo(){
        arrayList.clear();

        getSystemsInfo();
        getHardwareInfo();
        getSoCInfo();
        getBatteryInfo();
    }
	
    public void getSystemsInfo(){

        SystemInfoObjects obj = new SystemInfoObjects();
        String system = getResources().getString(R.string.system);

        // Section header row: a name with an empty value.
        obj.name = system;
        obj.value = "";
        arrayList.add(obj);

        obj = new SystemInfoObjects();
        String androidVersion = getResources().getString(R.string.android_version);
        // Maps the running API level to a code name, for example API 23 gives "Version
        // (Marshmallow)".
        String androidCodeName = getAndroidCodeName(android.os.Build.VERSION.SDK_INT);

        obj.name = androidVersion;
        obj.value = Build.VERSION.RELEASE + " (" + androidCodeName + ")";
        arrayList.add(obj);

        obj = new SystemInfoObjects();
        String apiVersion = getString(R.string.api_level);

        obj.name = apiVersion;
        obj.value = String.valueOf(android.os.Build.VERSION.SDK_INT);
        arrayList.add(obj);

        obj = new SystemInfoObjects();
        String kernelVsersion = getString(R.string.kernel_version);

        obj.name = kernelVsersion;
        // First line of /proc/version, or an "ERROR: " text if the command fails.
        obj.value = readKernelVersion();
        arrayList.add(obj);

        obj = new SystemInfoObjects();
        String Architecture = getString(R.string.kernel_architecture);

        obj.name = Architecture;
        // Reads the JVM system property, which reports the architecture the runtime is built for.
        obj.value = System.getProperty("os.arch");
        arrayList.add(obj);

        obj = new SystemInfoObjects();
        String fingerPrint = getString(R.string.fingerprint);

        obj.name = fingerPrint;
        obj.value = String.valueOf(android.os.Build.FINGERPRINT);
        arrayList.add(obj);

        obj = new SystemInfoObjects();
        String rootAccess = getString(R.string.root_access);

        obj.name = rootAccess;
		
        // Any one of the three root checks being true is enough to show the "yes" string.
        if(isDeviceRooted() == true){

            obj.value = getString(R.string.root_access_yes);

        }else{

            obj.value = getString(R.string.root_access_no);

        }
        arrayList.add(obj);

    }

    /**
     * Battery values cached as display strings; readBatteryInformation overwrites them on each
     * refresh and getBatteryInfo reads them immediately after.
     */
    private String batteryLevel;
    private String batteryScale;
    private String batteryPercent;
    private String batteryPlugged;
    private String batteryPresent;
    private String batteryVoltage;
    private String batteryTemperature;
    private String batteryTechnology;
    private String batteryHealth;
    private String batteryStatus;
    private String batteryPowerSource;
    private String batteryIconSmall;
    private Intent mBattery;

    /**
     * Short-circuits in order: build tags first, then known su file paths, and only runs the which
     * process if both earlier checks are false.
     */
    public boolean isDeviceRooted() {
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
    }

    private boolean checkRootMethod1() {
        String buildTags = android.os.Build.TAGS;
        // Build tags containing "test-keys" count as rooted; a null TAGS value is treated as not
        // rooted.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private boolean checkRootMethod2() {
        String[] paths = new String[]{"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

        for (String path : paths) {
            // Returns at the first listed path that exists; only existence is checked, not whether
            // the file can run.
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private boolean checkRootMethod3() {
        Process process = null;
        try {
            // Asks which to locate su; any line of output means it was found on the path.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        } catch (Throwable t) {
            // Any failure, including the which binary being absent, counts as not rooted.
            return false;
        } finally {
            // Destroys the child process whether or not a line was read.
            if (process != null) process.destroy();
        }
    }

    public static String readKernelVersion() {
        String kernelVersion = "";
        InputStream inputStream = null;
        try {
            // Waits for cat to finish, then reads stdout on exit code 0 or stderr otherwise, so a
            // failed read shows the error text instead.
            Process process = Runtime.getRuntime().exec("cat /proc/version");
            int state = process.waitFor();
            if (state == 0)
                inputStream = process.getInputStream();
            else
                inputStream = process.getErrorStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            // Only the first line is kept; if the stream is empty readLine yields null.
            kernelVersion = br.readLine();
            br.close();

        } catch (Exception e) {
            // Any exception becomes a visible value such as "ERROR: " followed by the exception
            // message.
            kernelVersion = "ERROR: " + e.getMessage();
        }
        return kernelVersion;
    }

    private boolean canExecuteCommand(String command) {
        boolean executedSuccesfully;
        try {
            Runtime.getRuntime().exec(command);
            executedSuccesfully = true;
        } catch (Exception e) {
            executedSuccesfully = false;
        }

        return executedSuccesfully;
    }

    // Upper-cases the first letter of every whitespace-separated word
    private static String capitalize(String s) {
        // Only the first letter of each word changes; the rest keep their case, and non-letters do
        // not end the wait, so "3d model" becomes "3D Model".
        char[] chars = s.toCharArray();
        StringBuilder result = new StringBuilder();
        boolean capitalizeNext = true;
        for (char c : chars) {
            if (capitalizeNext && Character.isLetter(c)) {
                result.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                result.append(c);
            }
        }
        return result.toString();
    }

    public String getAndroidCodeName(int apiLevel) {

        // Default for any API level not listed below, whether older than Ice Cream Sandwich or
        // newer than Nougat; API 26 therefore shows "LowVersion".
        String codeVersion = "LowVersion"; // Lowest version

        // Paired constants such as JELLY_BEAN through JELLY_BEAN_MR2 fall through to one shared
        // name.
        switch (apiLevel) {

            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                codeVersion = "Ice Cream Sandwich";
                break;

            case Build.VERSION_CODES.JELLY_BEAN:
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                codeVersion = "Jelly Bean";
                break;

            case Build.VERSION_CODES.KITKAT:
            case Build.VERSION_CODES.KITKAT_WATCH:
                codeVersion = "KitKat";
                break;

            case Build.VERSION_CODES.LOLLIPOP:
            case Build.VERSION_CODES.LOLLIPOP_MR1:
                codeVersion = "Lollipop";
                break;

            case Build.VERSION_CODES.M:
                codeVersion = "Marshmallow";
                break;

            case Build.VERSION_CODES.N:
            case Build.VERSION_CODES.N_MR1:
                codeVersion = "Nougat";
                break;

        }

        return codeVersion;
    }

    /**
     * Hardware Information
     *
     * */
    public void getHardwareInfo(){

        // Blank row as a visual separator from the previous section, followed by the section
        // header.
        SystemInfoObjects obj = new SystemInfoObjects();

        obj.name = "";

        obj.value = "";

        arrayList.add(obj);

        obj = new SystemInfoObjects();

        String hardware = getResources().getString(R.string.hardware);

        obj.name = hardware;

        obj.value = "";

        arrayList.add(obj);

        obj = new SystemInfoObjects();

        String model = getString(R.string.model);

        obj.name = model;

        String manufacturer = Build.MANUFACTURER;

        String smodel = Build.MODEL;

        // Case-sensitive prefix test: a model already carrying the manufacturer name is shown
        // alone, capitalized.
        if (smodel.startsWith(manufacturer)) {

            obj.value = capitalize(smodel);

        } else {

            // Otherwise the row joins the capitalized manufacturer, the name
            // DeviceName.getDeviceName() returns and the raw model string.
            obj.value = capitalize(manufacturer) + " " + DeviceName.getDeviceName() + " " + smodel;

        }

        arrayList.add(obj);

        obj = new SystemInfoObjects();

        String CPU_ABI = "CPU_ABI";

        obj.name = CPU_ABI;

        obj.value = android.os.Build.CPU_ABI;

        arrayList.add(obj);

        obj = new SystemInfoObjects();

        String board = getString(R.string.board);

        obj.name = board;

        obj.value = String.valueOf(android.os.Build.BOARD);

        arrayList.add(obj);


        obj = new SystemInfoObjects();

        String hardwareInfo = getString(R.string.hardware_info);

        obj.name = hardwareInfo;

        // Capitalized for display, so a lower-case hardware name like "qcom" shows as "Qcom".
        obj.value = capitalize(String.valueOf(android.os.Build.HARDWARE));

        arrayList.add(obj);	

        obj = new SystemInfoObjects();

        String serial = getString(R.string.serial);

        obj.name = serial;

        obj.value = String.valueOf(android.os.Build.SERIAL);

        arrayList.add(obj);

        // Read once per rebuild; both memory rows come from this single parse of /proc/meminfo.
        HardwareActivity.MemorySize memory = getMemorySize();

        obj = new SystemInfoObjects();

        String total_memory = getString(R.string.total_memory);

        obj.name = total_memory;

        obj.value = formatSize(memory.total);

        arrayList.add(obj);

        obj = new SystemInfoObjects();

        String available_memory = getString(R.string.available_memory);

        obj.name = available_memory;

        obj.value = formatSize(memory.free);

        arrayList.add(obj);

        obj = new SystemInfoObjects();

        String total_internal_storage = getString(R.string.total_internal_storage);

        obj.name = total_internal_storage;

        // Both storage rows measure the filesystem behind
        // Environment.getExternalStorageDirectory(), as the two helpers below show.
        obj.value = formatSize(getTotalInternalMemorySize());

        arrayList.add(obj);

        obj = new SystemInfoObjects();

        String available_internal_storage = getString(R.string.available_internal_storage);

        obj.name = available_internal_storage;

        obj.value = formatSize(getAvailableInternalMemorySize());

        arrayList.add(obj);

    }

    /**
     * Checks if External Memory is Available
     *
     */
    public static boolean externalMemoryAvailable() {
        
		if(HardwareActivity.getExternalMounts().toString() == null){
            
			return false;
        }

        // True only when the primary external storage reports MEDIA_MOUNTED.
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

    }

    /**
     * Gets the Available Internal Memory Size
     *
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Block size times available blocks gives bytes; both values are int-returning StatFs
        // calls widened to long before multiplying.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Gets the Total Internal Memory Size
     *
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        // Total bytes is block count times block size, using the int-returning StatFs methods.
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Gets the Available External Memory Size
     *
     */
    public static long getAvailableExternalMemorySize() {

        long size = 0;

        // Stays 0 when external storage is not mounted; each mount's StatFs failure is printed and
        // skipped.
        if (externalMemoryAvailable()) {
            long blockSize = 0;
            long availableBlocks = 0;
            
			for (String item : HardwareActivity.getExternalMounts()) {

                try {

                    StatFs stat = new StatFs(item);
                    // The long-returning StatFs methods exist from JELLY_BEAN_MR2; older releases
                    // fall back to the int versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        blockSize = stat.getBlockSizeLong();
                        availableBlocks = stat.getAvailableBlocksLong();
                    } else {
                        blockSize = stat.getBlockSize();
                        availableBlocks = stat.getAvailableBlocks();
                    }
                    // Assigned, not added, so the returned figure is the one from the last mount
                    // in HashSet iteration order that StatFs read without throwing.
                    size = availableBlocks * blockSize;

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        return size;
    }

    /**
     * Gets the Total External Memory Size
     *
     */
    public static long getTotalExternalMemorySize() {

        long size = 0;

        if (externalMemoryAvailable()) {
            long blockSize = 0;
            long totalBlocks = 0;

			for (String item : HardwareActivity.getExternalMounts()) {

                try {

                    StatFs stat = new StatFs(item);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        blockSize = stat.getBlockSizeLong();
                        totalBlocks = stat.getBlockCountLong();
                    } else {
                        blockSize = stat.getBlockSize();
                        totalBlocks = stat.getBlockCount();
                    }
                    // Same rule as the available-size loop: the last readable mount in set order
                    // decides the result.
                    size = totalBlocks * blockSize;

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        return size;
    }

    /**
     * For Retrieving External Mounts
     *
     */
    public static HashSet<String> getExternalMounts() {
        final HashSet<String> hashSet = new HashSet<String>();
        // Case-insensitive match for mount lines that mention vold, one of the listed filesystem
        // types, and rw after it.
        String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
        String s = "";
        try {
            // Runs mount with stderr merged into stdout, so one stream carries all output; any
            // failure leaves s empty and the set comes back empty.
            final Process process = new ProcessBuilder().command("mount")
                .redirectErrorStream(true).start();
            process.waitFor();
            final InputStream is = process.getInputStream();
            final byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                // Appends each chunk of up to 1024 bytes until end of stream, building the whole
                // mount table as one string.
                s = s + new String(buffer, 0, read);
            }
            is.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Search for lines containing mount points that aren't
        // folders created by the system
        for (String line : s.split("\n")) {

            // Lines mentioning asec are skipped before the regex is tried.
            if (!line.toLowerCase(Locale.US).contains("asec"))

                if (line.matches(reg)) {

                    // From a matching line, every space-separated token starting with "/" and not
                    // containing vold is kept, so "/dev/block/vold/179:33 /storage/sdcard1 vfat
                    // rw" adds "/storage/sdcard1"; the HashSet drops duplicates.
                    for (String part : line.split(" "))

                        if ((part.startsWith("/"))

                            && (!part.toLowerCase(Locale.US).contains("vold")))

                            hashSet.add(part);
                }
        }


        return hashSet;
    }

    /**
     * Format a file size from bytes into a human-readable form in KB, MB or GB units.
     * KB and MB are shown as whole numbers with thousands separators, GB with two decimal places.
     *
     */
    public static String formatSize(long bytes) {

        String unit = null;
        float converted = 0;
        int cnt;
        DecimalFormat df = new DecimalFormat("0.00");

        // Each step divides by 1024 with integer division, discarding the remainder before the
        // next test.
        int k = 1024;

        // Values below 1024 keep no unit, so 500 formats as "500".
        if (bytes >= k) {

            bytes /= k;
            unit = " KB";

            if (bytes >= k) {

                bytes /= k;
                unit = " MB";

                // Switches to GB only at 10000 MB or more, so 9000 MB formats as "9,000 MB" while
                // 20480 MB becomes "20.00 GB".
                if (bytes >= 10000) {

                    // Keeps the fractional GB value from the MB count; converted stays 0 in every
                    // other branch, which is how the integer path is chosen below.
                    converted = (float) (bytes / 1024.0);
                    bytes /= k;
                    unit = " GB";

                }

            }

        }


        StringBuilder number;

        // is integer ?

        if (converted == 0) {

            number = new StringBuilder(Long.toString(bytes));

            // Inserts a comma every three digits from the right: "9000" has length 4, so one comma
            // goes at index 1, giving "9,000".
            for (cnt = number.length() - 3; cnt > 0; cnt -= 3) {

                number.insert(cnt, ',');

            }

        } else {

            number = new StringBuilder(df.format(converted));

        }

        if (unit != null) {

            number.append(unit);

        }

        return number.toString();

    }

    /**
     * Byte counts from /proc/meminfo; both stay 0 if the file cannot be read.
     */
    private static class MemorySize {
        public long total = 0;
        public long free = 0;

    }

    private MemorySize getMemorySize() {

        // Captures the leading label and the first number after its colon, for example "MemTotal"
        // and "3801352" from "MemTotal: 3801352 kB".
        Pattern megaPattern = Pattern.compile("([a-zA-Z]+):\\s*(\\d+)");

        MemorySize result = new MemorySize();

        try {

            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");

            String readline;

            Matcher matchline;

            while ((readline = reader.readLine()) != null) {

                matchline = megaPattern.matcher(readline);

                // find stops at the first label-and-number match in each line; lines without a
                // match are ignored.
                if (matchline.find()) {

                    String value = matchline.group(1);

                    String number = matchline.group(2);

                    // Label comparison ignores case; MemTotal sets the total while the four listed
                    // labels below are summed into free.
                    if (value.equalsIgnoreCase("MemTotal")) {

                        result.total = Long.parseLong(number);

                    } else if (value.equalsIgnoreCase("MemFree") ||
                               value.equalsIgnoreCase("Buffers") ||
                               value.equalsIgnoreCase("Cached") ||
                               value.equalsIgnoreCase("SwapFree")) {

                        // Free is the sum of MemFree, Buffers, Cached and SwapFree, so it counts
                        // reclaimable cache and free swap as available.
                        result.free += Long.parseLong(number);

                    }

                }

            }

            reader.close();

            // /proc/meminfo reports kB, so both totals are scaled by 1024 to bytes before
            // formatSize sees them.
            result.total = result.total * 1024;

            result.free = result.free * 1024;

        } catch (IOException e) {

            e.printStackTrace();

        }

        return result;

    }

    public void getBatteryInfo(){

        // Blank separator row, then the battery header.
        SystemInfoObjects obj = new SystemInfoObjects();

        obj.name = "";

        obj.value = "";

        arrayList.add(obj);

        // Must run before the rows below, which read the battery fields it fills.
        readBatteryInformation();

        obj = new SystemInfoObjects();
		
        String battery = getResources().getString(R.string.battery);

        obj.name = battery;

        obj.value = "";

        arrayList.add(obj);

        obj = new SystemInfoObjects();

        String health = getString(R.string.health);

        obj.name = health;

        obj.value = String.valueOf(batteryHealth);

        arrayList.add(obj);

        obj = new SystemInfoObjects();

        String percentage = getString(R.string.percentage);

        obj.name = percentage;

        obj.value = String.valueOf(batteryPercent);

        arrayList.add(obj);

        obj = new SystemInfoObjects();

        String plugged = getString(R.string.plugged_in);

        obj.name = plugged;

        obj.value = String.valueOf(batteryPlugged);

        arrayList.add(obj);

        obj = new SystemInfoObjects();

        String powerSource = getString(R.string.power_source);

        obj.name = powerSource;

        obj.value = String.valueOf(batteryPowerSource);

        arrayList.add(obj);

        obj = new SystemInfoObjects();

        String technology = getString(R.string.technology);

        obj.name = technology;

        obj.value = String.valueOf(batteryTechnology);

        arrayList.add(obj);

        obj = new SystemInfoObjects();

        String temperature = getString(R.string.temperature);

        obj.name = temperature;

        obj.value = String.valueOf(batteryTemperature);

        arrayList.add(obj);

        obj = new SystemInfoObjects();

        String voltage = getString(R.string.voltage);

        obj.name = voltage;

        // Voltage is printed in millivolts as the broadcast gives it, so a missing extra shows "-1
        // mV".
        obj.value = batteryVoltage + " mV";

        arrayList.add(obj);

        obj = new SystemInfoObjects();

        String capacity = getString(R.string.capacity);

        obj.name = capacity;

        // Capacity comes from reflection, or "Unknown" if that fails.
        obj.value = String.valueOf(getBatteryCapacity(this));

        arrayList.add(obj);
		
		
    }

    public String getBatteryCapacity(Context mContext) {
        Object mPowerProfile;
        String batteryCapacityValue = "";
        // Internal platform class reached by reflection; the value read is the entry named
        // "battery.capacity".
        String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

        try {
            // Builds a PowerProfile for this context; on failure the instance is set to null.
            mPowerProfile = Class.forName(POWER_PROFILE_CLASS)
                .getConstructor(Context.class)
                .newInstance(mContext);

        } catch (Exception e) {
            Log.d("getBatteryCapacity", e.getMessage());
            mPowerProfile = null;
        }

		try {
			
            // Calls getAveragePower("battery.capacity"), casts the result to Float and appends "
            // mAh", so a value of 3000 shows "3000.0 mAh".
            batteryCapacityValue = ((Float) Class.forName(POWER_PROFILE_CLASS)
                .getMethod("getAveragePower", java.lang.String.class)
                .invoke(mPowerProfile, "battery.capacity")).floatValue() + " mAh";

        } catch (Exception e) {
            Log.d("getBatteryCapacity", e.getMessage());
			
			// Any failure in the lookup, the call or the cast, including a null instance from the
			// constructor step, yields "Unknown".
			batteryCapacityValue = "Unknown";
			
        }  // something went wrong

        return batteryCapacityValue;
    }

    public void readBatteryInformation(){
        // Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent,
        // giving a current snapshot without listening for updates.
        Intent intent = this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        int levelBattery = -1;

        // Percentage is computed only when both extras are present and scale is positive, which
        // also prevents division by zero; otherwise it shows "-1%".
        if (level >= 0 && scale > 0) {

            // Integer arithmetic: level 3 with scale 4 gives 300 / 4 = 75, and any fraction is
            // dropped.
            levelBattery = ((level * 100) / scale);

        }

        batteryLevel = String.valueOf(level);
        batteryScale = String.valueOf(scale);
        batteryPercent = String.valueOf(levelBattery) + "%";

        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery also counts as plugged in for the label below.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
            status == BatteryManager.BATTERY_STATUS_FULL;

        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;


        if (isCharging) {

            batteryPlugged = getString(R.string.power_plugged_in_true);

        } else {

            batteryPlugged = getString(R.string.power_plugged_in_false);

        }

        // Starts as unknown; USB then AC may overwrite it, so any other plug type keeps the
        // unknown text.
        batteryPowerSource = getString(R.string.power_source_unknown);

        if (usbCharge) {

            batteryPowerSource = getString(R.string.power_source_usb);

        }

        if (acCharge) {

            batteryPowerSource = getString(R.string.power_source_ac);

        }

        // Missing health extra gives -1, which matches no branch and leaves the unknown string set
        // just below.
        int batteryHealthInt = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);

        batteryHealth = getString(R.string.battery_health_unknown);

        if (batteryHealthInt == BatteryManager.BATTERY_HEALTH_COLD) {

            batteryHealth = getString(R.string.battery_health_cold);

        } else if (batteryHealthInt == BatteryManager.BATTERY_HEALTH_DEAD) {

            batteryHealth = getString(R.string.battery_health_dead);

        } else if (batteryHealthInt == BatteryManager.BATTERY_HEALTH_GOOD) {

            batteryHealth = getString(R.string.battery_health_good);

        } else if (batteryHealthInt == BatteryManager.BATTERY_HEALTH_OVERHEAT) {

            batteryHealth = getString(R.string.battery_health_over_heat);

        } else if (batteryHealthInt == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {

            batteryHealth = getString(R.string.battery_health_over_voltage);

        } else if (batteryHealthInt == BatteryManager.BATTERY_HEALTH_UNKNOWN) {

            batteryHealth = getString(R.string.battery_health_unknown);

        } else if (batteryHealthInt == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {

            batteryHealth = getString(R.string.battery_health_unspecified);

        }

        // Technology, temperature and voltage are read fresh on each call, like level, status,
        // plug and health.
        batteryTechnology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

        // Temperature comes in tenths of a degree Celsius and integer division drops the fraction,
        // so 315 shows "31° C"; a missing extra shows "0° C".
        batteryTemperature = String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) / 10)
            + Character.toString('\u00b0') + " C";

        batteryVoltage = String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1));

    }
	
    public void getSoCInfo(){

        // A new CPUInfo is built on every rebuild, so the speed rows reflect the time of this
        // refresh.
        CPUInfo myCPU = new CPUInfo();

        // Blank separator row, then the SoC header.
        SystemInfoObjects obj = new SystemInfoObjects();
		
        obj.name = "";

        obj.value = "";

        arrayList.add(obj);

        obj = new SystemInfoObjects();
        String soc = getResources().getString(R.string.soc);

        obj.name = soc;
        obj.value = "";
        arrayList.add(obj);

        // The model row is added only when this comparison finds sModelName differs from the empty
        // literal.
        if(myCPU.sModelName != ""){

            obj = new SystemInfoObjects();
            obj.name = myCPU.sModelNameText;
            obj.value = myCPU.sModelName;
            arrayList.add(obj);	

        }

        obj = new SystemInfoObjects();
        String cpuCores = getResources().getString(R.string.cpu_cores);
        obj.name = cpuCores;
        obj.value = String.valueOf(myCPU.getNumberOfCores());
        arrayList.add(obj);

        obj = new SystemInfoObjects();
        String cpuSpeeds = getResources().getString(R.string.cpu_speeds);
        obj.name = cpuSpeeds;
        // Minimum and maximum speeds are read from core 0 only and shown as one range.
        obj.value = CPUInfo.formatSpeed(myCPU.cpuMINFreq(0)) + " - " + CPUInfo.formatSpeed(myCPU.cpuMAXFreq(0));
        arrayList.add(obj);

        // One row per core, each labelled with the cpu string and its index, showing that core's
        // current frequency.
        for(int i = 0; i < myCPU.getNumberOfCores(); i++){

            obj = new SystemInfoObjects();

            obj.name = getResources().getString(R.string.cpu) + " " + Integer.toString(i);
            obj.value = CPUInfo.formatSpeed(myCPU.cpuCurFreq(i));

            arrayList.add(obj);

        }

    }
	
}
