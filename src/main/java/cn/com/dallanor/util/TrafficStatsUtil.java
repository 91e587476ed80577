/*
 * Reads this app's cumulative TCP byte counts from the per-uid files under /proc/uid_stat, and
 * manages the connectivity receiver and the TrafficStatsService that turns those counts into
 * per-network totals. getMobileTraffic sums the sent and received files for the process uid
 * regardless of network type. startService and stopService control the service, which itself calls
 * registerReceiver and unregisterReceiver.
 */
package cn.com.dallanor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 从手机操作系统中获取总流量数据
 * 
 *
 */
public class TrafficStatsUtil {

    /**
     * getMobileTraffic replaces "%d" textually with the uid, so uid 10057 gives
     * /proc/uid_stat/10057/tcp_rcv.
     */
    private static final String DEV_FILE_RCV = "/proc/uid_stat/%d/tcp_rcv";
    private static final String DEV_FILE_SND = "/proc/uid_stat/%d/tcp_snd";

    /**
     * These option codes are read by TrafficStatsService.onStart from the "option" extra.
     */
    public static final int START = 1;
    public static final int CHANGENETTYPE = 2;

    /**
     * Get Traffic
     * 
     * @return
     */
    public static long getMobileTraffic() {
        long sendTraffic = 0;
        long receiveTraffic = 0;
        String uid = String.valueOf(getUid());
        String path_send = DEV_FILE_SND.replace("%d", uid);
        String path_receive = DEV_FILE_RCV.replace("%d", uid);
        sendTraffic = getMobileTraffic(path_send);
        receiveTraffic = getMobileTraffic(path_receive);
        // Example: 300 bytes sent and 700 received give 1000, a total since the counters began,
        // not a delta.
        return sendTraffic + receiveTraffic;
    }

    /**
     * Get uid
     * @return
     */
    private static int getUid() {
        return android.os.Process.myUid();
    }

    /**
     * Keeps the number parsed from the last line read. A missing file or an unparsable line ends
     * reading, and the value parsed before the failure is returned, or 0 if none was parsed.
     */
    private static long getMobileTraffic(String path) {
        long traffic = 0;
        String line;
        FileReader fileReader = null;
        BufferedReader in = null;
        try {
            File file = new File(path);
            fileReader = new FileReader(file);
            in = new BufferedReader(fileReader, 500);
            while ((line = in.readLine()) != null) {
                traffic = Long.parseLong(line);
            }
            in.close();
            fileReader.close();
            return traffic;
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                }
            }
        }
        return traffic;
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        Log.createTRAFFICLog("registerReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered at runtime, so it receives broadcasts only while the registering context has
        // not unregistered it.
        context.registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        Log.createTRAFFICLog("unregisterReceiver");
        context.unregisterReceiver(receiver);
    }

    /**
     * 启动检测流量的服务
     * 
     * @param context
     */
    public static void startService(Context context) {
        // The type at start time travels with START, so the service knows which type the first
        // bytes belong to.
        String netType = DeviceUtil.getNetType(context);
        Intent serviceIntent = new Intent(context, TrafficStatsService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("option", TrafficStatsUtil.START);
        bundle.putString("netType", netType);
        serviceIntent.putExtras(bundle);
        context.startService(serviceIntent);
    }

    /**
     * 停止检测流量的服务
     * 
     * @param context
     */
    public static void stopService(Context context) {
        Intent serviceIntent = new Intent(context, TrafficStatsService.class);
        // Stopping destroys the service, whose onDestroy unregisters the receiver.
        context.stopService(serviceIntent);
    }

}
