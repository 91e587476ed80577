/*
 * Accumulates this app's TCP byte count per network type while running as a started service.
 * TrafficStatsUtil.startService sends START to set the byte baseline and current type.
 * ServiceReceiver sends CHANGENETTYPE on each new connection, which books the bytes since the
 * baseline to the old type before switching. All counters are static, so getTraffic can be called
 * without a service reference and reads the same map the service fills.
 */
package cn.com.dallanor.util;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TrafficStatsService extends Service{

    /**
     * This is the type that bytes since startTraffic are booked to: a DeviceUtil constant, or
     * whatever netType the last intent carried.
     */
    private static String currentNetType = DeviceUtil.UNKNOWN;

    /**
     * startTraffic is the cumulative uid byte count at the last booking point; statsTraffic moves
     * it forward each time.
     */
    private static long startTraffic = 0;
    private static long endTraffic = 0;

    /**
     * Booked bytes per network type, keyed by the DeviceUtil constants.
     */
    private static HashMap<String, Long> trafficStats = new HashMap<String, Long>();

    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, since
     * unregistering needs the registered object.
     */
    private static ServiceReceiver receiver = new ServiceReceiver();

    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        Log.createTRAFFICLog("TrafficStatsService onCreate");
        // Resets all three counters to zero each time the service is created, so totals cover only
        // the current service lifetime.
        trafficStats.put(DeviceUtil.UNKNOWN, 0L);
        trafficStats.put(DeviceUtil.WIFI, 0L);
        trafficStats.put(DeviceUtil.MOBILE, 0L);

        TrafficStatsUtil.registerReceiver(this, receiver);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        Log.createTRAFFICLog("TrafficStatsService onStart");
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing option reads as 0 and matches neither case, so such an intent changes
                // nothing.
                int option = bundle.getInt("option");
                String netType = bundle.getString("netType");

                switch (option) {
                    case TrafficStatsUtil.START:
                        // START sets the baseline without booking, so bytes counted before it are
                        // never attributed to any type.
                        currentNetType = netType;
                        startTraffic = TrafficStatsUtil.getMobileTraffic();
                        Log.createTRAFFICLog("startTraffic:" + startTraffic + "--currentNetType:" + currentNetType);
                        break;
                    case TrafficStatsUtil.CHANGENETTYPE:
                        // Books the pending bytes to the previous type before switching; swapping
                        // these two lines would charge them to the new network.
                        statsTraffic();
                        currentNetType = netType;
                        Log.createTRAFFICLog("changeNetType:" + startTraffic + "--currentNetType:" + currentNetType);
                        break;
                }
            }
        }
    }

    /**
     * 获取当前检测网络类型的流量
     * 
     * @return
     */
    public static JSONObject getTraffic() {
        // Books pending bytes first, so the result includes traffic up to this call and the
        // baseline moves to now.
        statsTraffic();
        JSONObject object = null;
        try {
            object = new JSONObject();
            // Bytes become kilobytes rounded to nearest: 1536 bytes gives 1.5 + 0.5, truncated to
            // 2. The null checks give 0 when the map lacks a key.
            int wifi = (int) (((trafficStats.get(DeviceUtil.WIFI) == null ? 0 : trafficStats.get(DeviceUtil.WIFI))
                    / 1024f) + 0.5);
            int mobile = (int) (((trafficStats.get(DeviceUtil.MOBILE) == null ? 0 : trafficStats.get(DeviceUtil.MOBILE))
                    / 1024f) + 0.5);
            // 10 is added only to the type that is current at call time; UNKNOWN or any other type
            // adds nothing.
            if (DeviceUtil.WIFI.equals(currentNetType)) {
                wifi = wifi + 10;
            } else if (DeviceUtil.MOBILE.equals(currentNetType)) {
                mobile = mobile + 10;
            }
            object.put(DeviceUtil.WIFI, wifi + "");
            object.put(DeviceUtil.MOBILE, mobile + "");
        } catch (JSONException e) {
        }
        return object;
    }


    /**
     * 切换上一网络类型的流量的时候计算出来
     */
    private static void statsTraffic() {
        // Example: startTraffic 1000, counter now 5000, and 200 already booked for the type; the
        // type's total becomes 4200 and startTraffic becomes 5000. If START never ran,
        // startTraffic is 0 and the whole cumulative counter is booked.
        long beforeTraffic = trafficStats.get(currentNetType) == null ? 0 : trafficStats.get(currentNetType);
        endTraffic = TrafficStatsUtil.getMobileTraffic();
        long currentTraffic = endTraffic - startTraffic;
        trafficStats.put(currentNetType, currentTraffic + beforeTraffic);
        startTraffic = endTraffic;
    }

    public void onDestroy() {
        // Removes the connectivity receiver registered in onCreate; the static counters stay in
        // memory until the next onCreate resets them.
        TrafficStatsUtil.unregisterReceiver(this, receiver);
        Log.createTRAFFICLog("TrafficStatsService close");
    }
}
