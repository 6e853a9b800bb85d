/*
 * Builds the query string the client appends to its requests. It joins a fixed device id, the app
 * version code, the platform, the manufacturer, the OS release, the stored token and a fixed `ct`
 * flag. Only the token is URL-encoded.
 */
package com.alex.helper;

import android.content.Context;
import android.os.Build;

import com.alex.constant.Constant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TokenHelper {
	public static String FetchToken(Context context) throws UnsupportedEncodingException {
		String sDevice, sVer, sPlatform, sModel, sSDKVersion, sToken, sCT;
		sDevice=Constant.tokenID;
		sVer=VersionHelper.getVersionCode(context)+"";
		sPlatform="Android";
		sModel=android.os.Build.MANUFACTURER;
		sSDKVersion="Android"+android.os.Build.VERSION.RELEASE;
    	sToken=SharePreferenceHelper.getToken(context);
    	sCT="b";
    	// If encoding fails, the token is left raw rather than aborting.
    	try{
    		sToken=URLEncoder.encode(sToken, "utf-8");
     	}catch(Exception ex){}
		String strUrl="?device="+sDevice+"&ver="+sVer+"&platform="+sPlatform+"&model="+sModel+"&sdkver="+sSDKVersion+"&token="+sToken+"&ct="+sCT;
		// Manufacturer and release are not encoded, so spaces, quotes and braces are escaped by
		// hand; for example a manufacturer of "LG Electronics" becomes "LG%20Electronics".
		return strUrl.toString().replace(" ",  "%20").replace("\"",  "%22").replace("{",  "%7b").replace("}",  "%7d");
	}
}
