/*
 * Prints prefixed debug text to standard output while isDebug is true.
 */
package com.zalvevia.china_erp.utils;

public class L {
	
	public static final boolean isDebug = true;

	public static void d(String string) {

		if (isDebug) {
			System.out.println("fanzhezh3-->   " + string);
		}

	}


}
