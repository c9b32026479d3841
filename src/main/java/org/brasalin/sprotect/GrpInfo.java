/*
 * Display data for one permission group row; a new instance starts enabled, with empty name,
 * protection level and URI.
 */
package org.brasalin.sprotect;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class GrpInfo {

	boolean bEnable = true;
	CharSequence grp_description;
	Drawable grp_icon;
	ArrayList<String> grp_pers;
	String Name = "";
	String Protection_level = "";
	String URI = "";

	public boolean isEnable() {
		return this.bEnable;
	}

	public void setState(boolean bState) {
		this.bEnable = bState;
	}

	public static String getName(String sURI) {
		String[] sName = sURI.split("\\.");
		// Keeps the last dot-separated segment and turns underscores, } and ] into spaces, so
		// "android.permission-group.CALL_LOG" gives "CALL LOG".
		return sName.length > 0 ? sName[sName.length - 1].replace("_", " ").replace("}", " ").replace("]", " ").trim() : "";
	}
}
