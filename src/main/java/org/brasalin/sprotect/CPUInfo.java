/*
 * Gathers processor details for display: constructing an instance parses /proc/cpuinfo and stores
 * in sModelName the text after the first colon of a "model name" line. Separate calls read
 * per-core frequencies from the Linux sysfs cpufreq files and count cores. The max and min
 * frequency readers cache their last result in iMaxSpeed and iMinSpeed, and getNumberOfCores
 * caches its result in nCores. Those fields hold real values only after the matching call has run.
 * formatSpeed is a static helper that turns a raw frequency into a display string.
 */
package org.brasalin.sprotect;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class CPUInfo
{   
	// parse /proc/cpuinfo string
	public  String  sModelName      = "";
	/**
	 * Stays 1 until getNumberOfCores runs; the constructor does not set it.
	 */
	public  int     nCores          = 1;
	/**
	 * Matched as a case-insensitive substring of the key before the first colon, so any key
	 * containing "model name" sets sModelName.
	 */
	public  String  sModelNameText  = "Model name";
	public  int     iMinSpeed       = 0;
	public int     iMaxSpeed       = 0;

	public CPUInfo()
	{
		readCPUinfo();
	}

	/**
	 * Divides by 1000 once for MHz and again for GHz. 1800000 becomes 1800, then 1.8, printed as
	 * "1.80 GHz" through the two-decimal pattern; 800000 becomes "800 MHz"; values under 1000 get
	 * no unit, so 500 gives "500".
	 */
	public static String formatSpeed(int iSpeed) 
	{		
		DecimalFormat df = new DecimalFormat("0.00");
		double  fSpeed = 0.0;     
		String	sUnit = null;

		if (iSpeed >=   1000)
		{
			iSpeed /= 1000;
			if (iSpeed >= 1000)
			{
				sUnit = " GHz";
				fSpeed = (double)iSpeed/1000;
				iSpeed /= 1000;
			}
			else
			{
		        sUnit = " MHz";
			}		
		}

		StringBuilder sb = null;

		// fSpeed stays 0 unless the GHz branch ran, so it acts as the flag that picks integer or
		// decimal output.
		if (fSpeed == 0)
		{
			sb = new StringBuilder(Long.toString(iSpeed));  
			// Inserts a comma every three digits counting from the right; after the divisions
			// above, the integer path only sees values below 1000.
			for (int i = sb.length()-3 ; i > 0 ; i-=3)
			{
				sb.insert(i,',');
			}
		}
		else
		{
			sb = new StringBuilder(df.format(fSpeed));
		}


		if (sUnit != null)
		{
			sb.append(sUnit);
		}
		return sb.toString();
	}

	// SCAN CPU INFO
	public ArrayList<String> readCPUinfo()
	{
		ArrayList<String> lstCPUInfo = new ArrayList<String>();

		final StringBuffer re = new StringBuffer();
		re.append("abi: ").append(Build.CPU_ABI).append("n");

		// Without the file the method returns an empty list and sModelName stays empty.
		if(new File("/proc/cpuinfo").exists()){
	        try {

	    		BufferedReader in=new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
	    		String aLine; 
	    		while ( ( aLine=in .readLine()) != null) 
	    		{
	    		if(!aLine.isEmpty())
	    		{
	    			String[] items = aLine.split("\\:");
	    			if (items[0].toLowerCase().contains(sModelNameText.toLowerCase()))
	    			{
	    				 // Keeps only the text between the first and second colon, leading space
	    				 // included, so "model name : Example CPU" stores " Example CPU".
	    				 sModelName = aLine.split("\\:")[1];
	    			}
	    			// Every non-empty line is kept, not just matching ones; an IOException partway
	    			// through leaves the lines gathered so far.
	    			lstCPUInfo.add(aLine);
	    		}	
	    		}
	    		in.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }

		return lstCPUInfo;
	}

	
	/**
	 * Parses the first line of the core's sysfs file as an integer and stores it in iMaxSpeed; an
	 * IOException, such as a missing core directory, stores and returns 0.
	 */
	public int cpuMAXFreq(int iCore) {
	    try {
	        RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu" + Integer.toString(iCore)+"/cpufreq/cpuinfo_max_freq", "r");
	        String load = reader.readLine();
	        reader.close();
	        iMaxSpeed = Integer.parseInt(load);
	        return iMaxSpeed;
	    } catch (IOException ex) {
	        ex.printStackTrace();
	        iMaxSpeed = 0;
	        return iMaxSpeed;
	    }
	    
	}
	
	/**
	 * Same scheme as cpuMAXFreq, caching the result in iMinSpeed.
	 */
	public int cpuMINFreq(int iCore) {
	    try {
	        RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu" + Integer.toString(iCore)+"/cpufreq/cpuinfo_min_freq", "r");
	        String load = reader.readLine();
	        reader.close();
	        iMinSpeed = Integer.parseInt(load);
	        return iMinSpeed;
	    } catch (IOException ex) {
	        ex.printStackTrace();
	        iMinSpeed = 0;
	        return iMinSpeed;
	    }
	    
	}
	
	/**
	 * Unlike the max and min readers, this one sets no field.
	 */
	public int cpuCurFreq(int iCore) {
	    try {
	        RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu" + Integer.toString(iCore)+"/cpufreq/scaling_cur_freq", "r");
	        String load = reader.readLine();
	        reader.close();
	        return Integer.parseInt(load);
	    } catch (IOException ex) {
	        ex.printStackTrace();
	        return 0;
	    }
	    
	}
	

	public int getNumberOfCores() {
	    // From API 17 the runtime count is used; older versions count sysfs cpuN entries instead.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	        nCores =  Runtime.getRuntime().availableProcessors();
	        return nCores;
	    } else {
	        nCores = getNumCoresOldPhones();
	        return nCores;
	    }        
	}

	public int getNumCoresOldPhones() {
	    //Private Class to display only CPU devices in the directory listing
	    class CpuFilter implements FileFilter {
	        @Override
	        public boolean accept(File pathname) {
	            //Check if filename is "cpu", followed by a number
	            if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
	                return true;
	            }
	            return false;
	        }      
	    }
	    // listFiles returns null when the directory can't be listed; the exception that
	    // files.length then throws is caught here, giving 1.
	    try {
	        //Get directory containing CPU info
	        File dir = new File("/sys/devices/system/cpu/");
	        //Filter to only list the devices we care about
	        File[] files = dir.listFiles(new CpuFilter());
	        //Return the number of cores (virtual CPU devices)
	        return files.length;
	    } catch(Exception e) {
	        //Default to return 1 core
	        return 1;
	    }
	} 

}
