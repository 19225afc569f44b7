/*
 * Reads memory and network status from Android system services through the wrapped Activity. Each
 * method logs the values with Log.d and returns the same lines as a newline-separated string for
 * display. Memory figures are converted from bytes to binary gigabytes before formatting. The
 * Activity must stay valid while the methods run, since every lookup goes through it.
 */
package com.selnebex.adminposempresarial.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class DeviceInfo {
    private final Activity activity;
    public DeviceInfo(Activity activity) {
        this.activity = activity;
    }
    public String logMemoryInfo() {

        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem and availMem arrive in bytes, while lowMemory is the system's own flag for a
        // low-memory state.
        long totalMemoryB = memoryInfo.totalMem;
        double totalMemory=bytesToGigabytes(totalMemoryB);
        long availableMemoryB = memoryInfo.availMem;
        double availableMemory=bytesToGigabytes(availableMemoryB);
        boolean isLowMemory = memoryInfo.lowMemory;

        Log.d("MemoryInfo", "Total Memory: " + Herramientas.StringFormatterNumber(totalMemory) + " GB");
        Log.d("MemoryInfo", "Available Memory: " + Herramientas.StringFormatterNumber(availableMemory) + " GB");
        Log.d("MemoryInfo", "Is Low Memory: " + isLowMemory);


        // The returned text repeats the three log lines, one per line, each ending with a newline.
        String memoryInfo_str = "";
        memoryInfo_str += "Total Memory: " + Herramientas.StringFormatterNumber(totalMemory) + " GB" + "\n";
        memoryInfo_str += "Available Memory: " + Herramientas.StringFormatterNumber(availableMemory) + " GB" + "\n";
        memoryInfo_str += "Is Low Memory: " + isLowMemory + "\n";


        return memoryInfo_str;
    }

    public String logNetworkInfo() {

        String network = "";

        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        // A null active network means no connection and yields the single fallback line.
        if (activeNetwork != null) {

            // Only Wi-Fi and mobile are described; any other active type, such as Ethernet,
            // returns an empty string.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {

                WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int rssi = wifiInfo.getRssi();
                int linkSpeedMbps = wifiInfo.getLinkSpeed();
                String ssid = wifiInfo.getSSID();
                // Android reports a UTF-8 SSID wrapped in double quotes, so these are stripped. An
                // unquoted or null SSID is kept as it is.
                if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
                Log.d("WifiInfo", "RSSI: " + rssi);
                Log.d("WifiInfo", "Link Speed: " + linkSpeedMbps + " Mbps");
                Log.d("WifiInfo", "SSID: " + ssid);


                network += "RSSI: " + rssi + "\n";
                network += "Link Speed: " + linkSpeedMbps + " Mbps" + "\n";
                network += "Connected to Wifi: " + ssid + "\n";


            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Conectado a una red móvil
                String mobileNetworkInfo = telephonyManager.getNetworkOperatorName();
                // The operator name comes from TelephonyManager and may be empty when no operator
                // is reported.
                Log.d("NetworkInfo", "Connected to Mobile Network: " + mobileNetworkInfo);
                network += "Connected to Mobile Network: " + mobileNetworkInfo + "\n";

            }

        } else {
            Log.d("NetworkInfo", "No network connection");
            network += "No network connection" + "\n";
        }

        return network;
    }

    /**
     * Divides by 1024³, so 4,294,967,296 bytes gives 4.0.
     */
    private double bytesToGigabytes(long bytes) {
        return (double) bytes / (1024.0 * 1024.0 * 1024.0);
    }
}
