package com.dalvelio.ess.vibe.api;

import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvelio.ess.vibe.setting.Utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

/**
 * Device and text helpers.
 */
public class DeviceUtils {

    /** Longest text that addEllipsis leaves whole. */
    private static final int MAX_TEXT_LENGTH = 30;

    /** The device's IPv4 address on its network, or "" when it has none. */
    public static String getDeviceIpAddress(Context context) {
        try {
            // Returns the first non-loopback IPv4 address in interface order; IPv6 addresses are
            // skipped, so a device with only IPv6 gets "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** The attendance service takes the device's IP address in its IP field. */
    public static String getDeviceId(Context context) {
        return getDeviceIpAddress(context);
    }

    /** True when the GPS or the network location provider is on. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Shortens a long text to MAX_TEXT_LENGTH characters ending in "...". */
    public static String addEllipsis(String text) {
        // Example: a 40-character text becomes its first 27 characters plus "...", 30 in all.
        // Texts of 30 or fewer come back as they are, and null stays null.
        if (text == null || text.length() <= MAX_TEXT_LENGTH) {
            return text;
        }
        return text.substring(0, MAX_TEXT_LENGTH - 3) + "...";
    }

    /** Capitalises the first letter of each word and lowers the rest. */
    public static String toTitleCase(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(text.length());
        boolean wordStart = true;
        // Lowered with Locale.US so the result does not depend on the device language. A letter
        // after whitespace is raised: "hELLO wORLD" gives "Hello World"; a letter after a hyphen
        // stays lower.
        for (char c : text.toLowerCase(Locale.US).toCharArray()) {
            result.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return result.toString();
    }

    public static boolean isNotEmpty(String text) {
        return Utils.isNotEmpty(text);
    }

    /** Sets the list's height to that of all its rows, for a list inside a scrolling view. */
    public static void fitListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        // In UNSPECIFIED mode the rows are not held to the list's width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row is built fresh, without recycling, so the cost grows with the row count.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 50 px with a 2 px divider give 150 + 4 = 154
        // px; an empty list gets 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }
}
