/*
 * Starts ServiceXmpp whenever any broadcast reaches this receiver, unless ServiceXmpp.isRunning
 * reports that a service instance already exists.
 */
package com.quanotix.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Boot extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, ServiceXmpp.class);
		if(!ServiceXmpp.isRunning()) {
			context.startService(service);
		}
	}
}
