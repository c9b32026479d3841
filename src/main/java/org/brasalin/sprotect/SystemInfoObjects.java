/*
 * Holds one label and value pair; both are empty strings until code in this package sets them.
 */
package org.brasalin.sprotect;

/**
 * One name/value row of the hardware information list.
 */
public class SystemInfoObjects {
	String name = "";
	String value = "";

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
