/*
 * Reports whether the app may use the network under the user's data_wifi_only setting, using the
 * mobile and Wi-Fi states read from ConnectivityManager.
 */
package com.quanotix.xmpp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.preference.PreferenceManager;
import android.util.Log;

public class CheckInternet
{
	public static boolean checkConn(Context ctx)
	{
		boolean isConn;
		try {
			ConnectivityManager connec = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// A device without a given network type gets null here, and that type is then treated
			// as DISCONNECTED.
			NetworkInfo mobileNet = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			State gprs_mobile = State.DISCONNECTED;
			if (mobileNet != null)
				gprs_mobile = mobileNet.getState();
			
			NetworkInfo wifiNet = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			State wifi = State.DISCONNECTED;
			if (wifiNet != null)
				wifi = wifiNet.getState();
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		    // The default is true, meaning Wi-Fi only. When it is true, only a connected Wi-Fi
		    // counts. When it is false, either mobile or Wi-Fi counts.
		    Boolean pref = prefs.getBoolean("data_wifi_only", true);
		    
		    if (!pref && (gprs_mobile.equals(State.CONNECTED) || wifi.equals(State.CONNECTED)))
		    	isConn = true;
		    else if (pref && wifi.equals(State.CONNECTED))
		    	isConn = true;
		    else
		    	isConn = false;
		    	
		} catch (Exception e) {
			Log.i("estatus","error");
			isConn = false;
		}
		return isConn;
	}
}
