/*
 * Static helpers for the screens and services. They pick a calculation method from a time zone id,
 * set up PrayTime from stored settings, and turn its "HH:mm" list into millisecond gaps from now.
 * From those gaps they choose the next prayer. They also cancel or restart the prayer alarm chain,
 * measure distances between coordinates and check connectivity. The prayer helpers share one index
 * order, 0 Fajr to 6 Isha, which matches PrayTime's result list and PRAYER_NAMES.
 */
package com.ixrodor.ramzan.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class AppUtil {

    /**
     * Indexed like PrayTime's result list, so getPrayerName(getAdjacentPrayer(...)) names the slot
     * directly.
     */
    private static final String[] PRAYER_NAMES = {"Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha"};

    /**
     * The usual calculation method (PrayTime's numbering) for the region of an IANA zone id.
     */
    public static int getAutoCalculationMethod(String zoneId) {
        // A null id, and any zone not matched below, fall back to 3 (MWL). Every "America/" zone
        // returns 2 (ISNA) before the switch is reached, e.g. "America/Toronto" gives 2.
        if (zoneId == null) return 3;
        if (zoneId.startsWith("America/")) return 2;
        switch (zoneId) {
            case "Asia/Karachi":
            case "Asia/Kolkata":
            case "Asia/Calcutta":
            case "Asia/Dhaka":
            case "Asia/Kabul":
                return 1;
            case "Asia/Riyadh":
            case "Asia/Qatar":
            case "Asia/Kuwait":
            case "Asia/Bahrain":
            case "Asia/Dubai":
            case "Asia/Muscat":
                return 4;
            case "Africa/Cairo":
                return 5;
            case "Asia/Tehran":
                return 6;
            default:
                return 3;
        }
    }

    public static Calendar getCurrentDate(Calendar cal) {
        // Resets the caller's calendar to the current instant and returns that same object,
        // keeping its time zone.
        cal.setTimeInMillis(System.currentTimeMillis());
        return cal;
    }

    /**
     * Configures the calculator from the stored settings as the home screen does, in 24-hour
     * "HH:mm" format.
     */
    public static PrayTime getPrayerObjConfigurations(PrayTime prayers, SharedPreferenceSingleTon pref) {
        // Format 0 yields the 24-hour "HH:mm" strings that getPrayerDifferences parses; 12-hour
        // text like "5:30 AM" would fail that parse.
        prayers.setTimeFormat(0);
        prayers.setCalcMethod(pref.getcalculationMethod());
        prayers.setAsrJuristic(pref.getJuristic());
        prayers.setAdjustHighLats(pref.getHighLats());
        // Offsets are in minutes, in PrayTime's slot order, and sunrise and sunset always get 0.
        // Integer.parseInt throws NumberFormatException if a stored adjustment is not a whole
        // number, e.g. "2.5".
        if (pref.getIsPrayerAdjusted() == 1) {
            prayers.tune(new int[]{Integer.parseInt(pref.getAdjustFajr()), 0, Integer.parseInt(pref.getAdjustDuhr()),
                    Integer.parseInt(pref.getAdjustAsr()), 0, Integer.parseInt(pref.getAdjustMagrib()), Integer.parseInt(pref.getAdjustIshah())});
        } else {
            prayers.tune(new int[]{0, 0, 0, 0, 0, 0, 0});
        }
        return prayers;
    }

    /**
     * Milliseconds from now to each of today's "HH:mm" times; a time that is not one counts as passed.
     */
    public static List<Long> getPrayerDifferences(List<Long> differences, ArrayList<String> prayerTimes) {
        // Both the date and Timestamp.valueOf use the default time zone. "05:30" therefore becomes
        // today at 05:30:00 local time; at 04:00 now, that gap is 5,400,000 ms.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        long now = System.currentTimeMillis();
        for (String time : prayerTimes) {
            try {
                differences.add(Timestamp.valueOf(today + " " + time + ":00").getTime() - now);
            } catch (IllegalArgumentException e) {
                // Timestamp.valueOf rejects PrayTime's "-----". Long.MIN_VALUE keeps the slot so
                // that indexes still line up, and it counts as already passed.
                differences.add(Long.MIN_VALUE);
            }
        }
        return differences;
    }

    /**
     * Index of the nearest prayer still ahead; sunrise (1) and sunset (4) are skipped.
     */
    public static int getAdjacentPrayer(List<Long> differences) {
        // Example: gaps of -3h, -1h, 2h, 5h, 8h, 8h, 10h give 2 (Dhuhr). If no allowed slot lies
        // ahead, the result is the first index holding the largest gap, counting every slot; an
        // empty list makes Collections.max throw NoSuchElementException.
        int best = -1;
        for (int i = 0; i < differences.size(); i++) {
            if (i == 1 || i == 4 || differences.get(i) <= 0) continue;
            if (best == -1 || differences.get(i) < differences.get(best)) best = i;
        }
        return best != -1 ? best : differences.indexOf(Collections.max(differences));
    }

    public static String getPrayerName(int index) {
        // Any index outside 0 to 6 returns an empty name instead of throwing.
        return index >= 0 && index < PRAYER_NAMES.length ? PRAYER_NAMES[index] : "";
    }

    /**
     * Cancels the pending NotificationService alarm that AlarmService set and clears its flag.
     */
    public static void resetAllAlarms(Context context) {
        Intent intent = new Intent(context, NotificationService.class);
        // getService matches an existing PendingIntent only for the same request code, 0, and an
        // equal intent aimed at NotificationService; cancel then drops the alarm that carries it.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(pendingIntent);
        // The singleton is initialized with this context before the scheduled flag is cleared.
        SharedPreferenceSingleTon pref = SharedPreferenceSingleTon.getmInstance();
        pref.initialize(context);
        pref.setNotificationSheduled(0);
    }

    public static void reCreatePrayerNotifications(Context context) {
        SharedPreferenceSingleTon pref = SharedPreferenceSingleTon.getmInstance();
        pref.initialize(context);
        // AlarmService is started only when the master notification switch is 1; otherwise nothing
        // is scheduled.
        if (pref.getNotifyPrayers() == 1) {
            context.startService(new Intent(context, AlarmService.class));
        }
    }

    /**
     * Great-circle distance in kilometres, rounded to two decimals.
     */
    public static float calculateDistanceBetweenGeoPoints(double lat1, double lng1, double lat2, double lng2) {
        // Haversine formula on a sphere of radius 6371 km: a is the squared half-chord, and atan2
        // turns it into the central angle.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double km = 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // Rounds to hundredths: one degree of latitude apart is about 111.1949 km, which becomes
        // 11119 after rounding, so 111.19.
        return Math.round(km * 100) / 100f;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, and that counts as
        // offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String[] getLanguages() {
        // Builds a new array on each call, so a caller may change it without affecting other
        // callers.
        return new String[]{AppConstants.Lang.ENGLISH, AppConstants.Lang.HINDI, AppConstants.Lang.TELUGU,
                AppConstants.Lang.TAMIL, AppConstants.Lang.MALAYALAM, AppConstants.Lang.URDU};
    }
}
