/*
 * Reacts to connectivity-change broadcasts. When the reported network has become connected, it
 * classifies it as Wi-Fi or mobile and sends that type to TrafficStatsService with option
 * CHANGENETTYPE, so the service books the traffic so far to the previous type. TrafficStatsService
 * registers one static instance of this receiver in onCreate and unregisters it in onDestroy.
 */
package cn.com.dallanor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * 监听网络连接状态，并通过intent给TrafficStatsService传递参数
 * 
 */
public class ServiceReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                // Only the CONNECTED state triggers work; other states are ignored, so bytes keep
                // counting against the last connected type until the next connection.
                boolean isConnected = info.getState() == NetworkInfo.State.CONNECTED;
                if (isConnected) {
                    // The type name is compared case-sensitively to "WIFI"; any other name counts
                    // as MOBILE.
                    String netType = "WIFI".equals(info.getTypeName()) ? DeviceUtil.WIFI : DeviceUtil.MOBILE;
                    Log.createTRAFFICLog("onReceive netType:" + netType);
                    Intent serviceIntent = new Intent(context, TrafficStatsService.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("option", TrafficStatsUtil.CHANGENETTYPE);
                    bundle.putString("netType", netType);
                    serviceIntent.putExtras(bundle);//option:1 Start the statistics service,2 connection status change parameters
                    context.startService(serviceIntent);
                }
            }
        }
    }
}
