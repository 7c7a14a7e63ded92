// Stand-in for the Fragmentation fork's XDroid-style utility kit (me.yokeyword.fragmentation.kit.Kits): network, dimension, file-name and date helpers.
package me.yokeyword.fragmentation.kit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Kits {

    public static class NetWork {

        private static final String NETWORK_TYPE_WIFI = "wifi";
        private static final String NETWORK_TYPE_2G = "2G";
        private static final String NETWORK_TYPE_3G = "3G";
        private static final String NETWORK_TYPE_4G = "4G";
        private static final String NETWORK_TYPE_5G = "5G";
        private static final String NETWORK_TYPE_UNKNOWN = "unknown";
        private static final String NETWORK_TYPE_DISCONNECT = "disconnect";

        private static NetworkInfo activeNetwork(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected() ? info : null;
        }

        public static boolean isWifiNetWork(Context context) {
            NetworkInfo info = activeNetwork(context);
            return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
        }

        /** "wifi", "2G".."5G" for mobile data, "unknown" for other links, "disconnect" for none. */
        public static String getNetworkTypeName(Context context) {
            NetworkInfo info = activeNetwork(context);
            if (info == null) {
                return NETWORK_TYPE_DISCONNECT;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_TYPE_WIFI;
            }
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_TYPE_UNKNOWN;
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return NETWORK_TYPE_2G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return NETWORK_TYPE_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return NETWORK_TYPE_4G;
                case TelephonyManager.NETWORK_TYPE_NR:
                    return NETWORK_TYPE_5G;
                default:
                    return NETWORK_TYPE_UNKNOWN;
            }
        }

        /** The link's own type name in lower case ("wifi", "mobile", ...), or "disconnect". */
        public static String getOnlyNetworkTypeName(Context context) {
            NetworkInfo info = activeNetwork(context);
            if (info == null) {
                return NETWORK_TYPE_DISCONNECT;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_TYPE_WIFI;
            }
            String name = info.getTypeName();
            return name == null ? NETWORK_TYPE_UNKNOWN : name.toLowerCase(Locale.US);
        }
    }

    public static class Dimens {

        public static int dpToPxInt(Context context, float dp) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }

    public static class File {

        /** The part after the last dot of the name, without the dot; "" when there is none. */
        public static String getFileExtension(String filePath) {
            if (filePath == null) {
                return "";
            }
            String name = getFileName(filePath);
            int dot = name.lastIndexOf('.');
            return dot < 0 ? "" : name.substring(dot + 1);
        }

        /** The part after the last '/', e.g. "b.jpg" for "/a/b.jpg". */
        public static String getFileName(String filePath) {
            if (filePath == null) {
                return "";
            }
            int slash = filePath.lastIndexOf(java.io.File.separatorChar);
            return slash < 0 ? filePath : filePath.substring(slash + 1);
        }

        /** size in bytes as B, KB, MB, GB or TB (steps of 1024) with scale decimals, e.g. "1.50MB". */
        public static String convertFileSize(long size, int scale) {
            String[] units = {"B", "KB", "MB", "GB", "TB"};
            BigDecimal value = new BigDecimal(size);
            BigDecimal step = new BigDecimal(1024);
            int unit = 0;
            while (value.compareTo(step) >= 0 && unit < units.length - 1) {
                value = value.divide(step);
                unit++;
            }
            return value.setScale(unit == 0 ? 0 : scale, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
        }
    }

    public static class Date {

        /** millis as "yyyy-MM-dd" in the default time zone. */
        public static String getYmd(long millis) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new java.util.Date(millis));
        }

        /** millis as "HH:mm" in the default time zone. */
        public static String getHm(long millis) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new java.util.Date(millis));
        }

        /** The weekday of millis, 0 for Sunday through 6 for Saturday. */
        public static int getWeek(long millis) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        }

        /** Whether both instants fall on the same calendar day in the default time zone. */
        public static boolean isSameDay(long millis1, long millis2) {
            Calendar c1 = Calendar.getInstance();
            c1.setTimeInMillis(millis1);
            Calendar c2 = Calendar.getInstance();
            c2.setTimeInMillis(millis2);
            return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                    && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
        }
    }
}
