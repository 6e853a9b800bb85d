/*
 * Reads the version code of one hard-coded package.
 */
package com.alex.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionHelper
{
	public static int getVersionCode(Context context) {
		// Stays 1 when the package is not installed.
		int nVerCode=1;
		try {   
			nVerCode = context.getPackageManager().getPackageInfo("com.ender.mycardtoon.activity", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		} 
		return nVerCode;
	}
}
