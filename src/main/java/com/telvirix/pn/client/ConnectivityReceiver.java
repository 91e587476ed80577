/*
 * Turns system broadcasts into commands for IntentService by starting it with an action string
 * that IntentService matches exactly. A connectivity change with a connected active network sends
 * CONNECT. A change that leaves no active network sends DISCONNECT. A package-removed broadcast
 * sends PACKAGE_REMOVED.
 */
package com.telvirix.pn.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.dallanor.util.Log;

public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.createPNLog("ConnectivityReceiver.onReceive()...");
        String action = intent.getAction();
        Log.createPNLog("action="+action);
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            // A null active network means no network is up, so the else branch disconnects; a
            // network that exists but is still connecting or disconnecting falls through and
            // starts nothing.
            if (networkInfo != null) {
                Log.createPNLog("Network Type  = " + networkInfo.getTypeName());
                Log.createPNLog("Network State = " + networkInfo.getState());
                if (networkInfo.isConnected()) {
                	Log.createPNLog("Network connected");
                    Intent serviceIntent = new Intent(context, IntentService.class);
                    serviceIntent.setAction("com.telvirix.pn.client.CONNECT");
                    context.startService(serviceIntent);
                }
            } else {
            	Log.createPNLog("Network unavailable");
                Intent serviceIntent = new Intent(context, IntentService.class);
                serviceIntent.setAction("com.telvirix.pn.client.DISCONNECT");
                context.startService(serviceIntent);
            }
        }else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){
        	Log.createPNLog("ACTION_PACKAGE_REMOVED");
            // This asks the service to bind again rather than to connect; see
            // IntentService.onStart.
            Intent serviceIntent = new Intent(context, IntentService.class);
            serviceIntent.setAction("com.telvirix.pn.client.PACKAGE_REMOVED");
            context.startService(serviceIntent);
        }
    }
}
