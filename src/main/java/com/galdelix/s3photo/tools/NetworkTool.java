/*
 * Reports network state from ConnectivityManager, for any active network and for Wi-Fi
 * specifically.
 */
package com.galdelix.s3photo.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class NetworkTool {

    /**
     * True only when there is an active network and it is connected; with no active network,
     * getActiveNetworkInfo gives null and the result is false.
     */
    public static final boolean checkConnection(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        return (info != null && info.isConnected());
    }

    public static final boolean isWifi(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This can be null on devices without Wi-Fi, which the next line treats as not connected.
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (netInfo != null) ? netInfo.isConnected() : false;
    }
}
