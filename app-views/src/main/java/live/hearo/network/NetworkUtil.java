/*
 * Reports the device's active network as wifi, mobile or not connected, using
 * ConnectivityManager's active NetworkInfo. getConnectivityStatus maps that network to private int
 * codes. getConnectivityStatusString turns the codes into labels, and for mobile it asks
 * getNetworkClass for a generation label. hasInternet checks the code using the application
 * context.
 */
package live.hearo.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import live.hearo.App.HearoApp;

public class NetworkUtil {
    /**
     * These are local codes. They differ from ConnectivityManager's own type constants, so they
     * must never be compared with those.
     */
    private static final int TYPE_WIFI = 1;
    private static final int TYPE_MOBILE = 2;
    private static final int TYPE_NOT_CONNECTED = 0;

    /**
     * The only public label, so callers can compare it with the result of
     * getConnectivityStatusString.
     */
    public static final String NOT_CONNECT = "NOT_CONNECT";
    private static final String CONNECT_TO_WIFI= "WIFI";
    private static final String CONNECT_TO_MOBILE = "MOBILE";

    private static int getConnectivityStatus(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = null;
            if (cm != null) {
                activeNetwork = cm.getActiveNetworkInfo();
            }
            // The network is classified by type alone, without an isConnected check. Types other
            // than wifi and mobile, such as ethernet, fall through to not connected.
            if (null != activeNetwork) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    return TYPE_WIFI;
                }
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return TYPE_MOBILE;
                }
            }
        } catch (NullPointerException ex) {
        }
        return TYPE_NOT_CONNECTED;
    }

    public static String getConnectivityStatusString(Context context) {
        int conn = getConnectivityStatus(context);
        // The three codes cover every return of getConnectivityStatus, so the method never returns
        // this initial null.
        String status = null;
        if (conn == TYPE_WIFI) {
            status = CONNECT_TO_WIFI;
        } else if (conn == TYPE_MOBILE) {
            // getNetworkClass queries the network again. If the network changed in between, the
            // label can be "-" or "WIFI" instead of a generation.
            status = getNetworkClass(context);
        } else if (conn == TYPE_NOT_CONNECTED) {
            status = NOT_CONNECT;
        }
        return status;
    }

    public static boolean hasInternet() {
        int state = getConnectivityStatus(HearoApp.getAppContext());
        // Any active wifi or mobile network counts, even one still connecting, since the
        // connection state is not checked on this path.
        return state != TYPE_NOT_CONNECTED;
    }

    private static String getNetworkClass(Context context) {
        String type = "UNKNOWN";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connectivityManagerNetworkInfo = null;
        if (connectivityManager != null) {
            connectivityManagerNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // "-" marks a missing network or one that is not yet connected.
        if (connectivityManagerNetworkInfo == null || !connectivityManagerNetworkInfo.isConnected()) {
            return "-";
        }
        if (connectivityManagerNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return CONNECT_TO_WIFI;
        }

        if (connectivityManagerNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Only LTE and HSPA+ are named. Every other mobile subtype, such as EDGE or UMTS,
            // gives "UNKNOWN", and so does any non-wifi, non-mobile type.
            switch (connectivityManagerNetworkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_LTE:  // aka 4G/LTE
                    type = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:   //aka 3.5G, 3.75G
                    type = "3G";
                    break;
                default:
                    type = "UNKNOWN";
            }
        }
        return type;
    }

}
