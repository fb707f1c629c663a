/*
 * Computes the seven daily times for a date and place from the sun's declination and the equation
 * of time. Setters fix the method, Asr rule, high-latitude rule, output format and minute offsets.
 * getPrayerTimes then stores the place and Julian date in fields that the sun helpers read, so the
 * setters come first and each call overwrites that state. Results keep the order Fajr, Sunrise,
 * Dhuhr, Asr, Sunset, Maghrib, Isha, with "-----" for a time that could not be computed.
 */
package com.ixrodor.ramzan.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Prayer times from the sun's position: Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha.
 */
public class PrayTime {

    // Per method: Fajr angle, Maghrib (0 minutes / 1 angle), Maghrib value, Isha (0 minutes / 1 angle), Isha value.
    // 0 Jafari, 1 Karachi, 2 ISNA, 3 MWL, 4 Umm al-Qura Makkah, 5 Egyptian, 6 Tehran.
    private static final double[][] METHODS = {
            {16, 1, 4, 1, 14},
            {18, 0, 0, 1, 18},
            {15, 0, 0, 1, 15},
            {18, 0, 0, 1, 17},
            {18.5, 0, 0, 0, 90},
            {19.5, 0, 0, 1, 17.5},
            {17.7, 1, 4.5, 1, 14},
    };

    /**
     * Defaults when no setter runs: method 2, standard Asr, the angle-based high-latitude rule (3)
     * and 24-hour output.
     */
    private int calcMethod = 2;
    private int asrJuristic = 0;
    private int adjustHighLats = 3;
    private int timeFormat = 0;
    private int[] offsets = new int[7];

    /**
     * Inputs of the current getPrayerTimes call, which the sun helpers read.
     */
    private double lat, lng, jDate;

    public void setCalcMethod(int method) {
        // An index outside METHODS falls back to 2 instead of throwing later.
        calcMethod = method >= 0 && method < METHODS.length ? method : 2;
    }

    public void setAsrJuristic(int juristic) {
        asrJuristic = juristic;
    }

    public void setAdjustHighLats(int rule) {
        adjustHighLats = rule;
    }

    public void setTimeFormat(int format) {
        timeFormat = format;
    }

    public void tune(int[] minutes) {
        // The array is cloned, so later changes to the caller's array have no effect; it needs at
        // least seven entries or formatting throws ArrayIndexOutOfBoundsException.
        offsets = minutes.clone();
    }

    public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, double timezone) {
        lat = latitude;
        lng = longitude;
        // Subtracting lng/360 of a day moves the date toward local midnight, e.g. longitude 90
        // shifts it by 0.25 day.
        jDate = julianDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)) - lng / (15 * 24);

        double[] m = METHODS[calcMethod];
        // Starting guesses in hours; each pass turns the previous pass's times into day fractions
        // and recomputes the sun at those moments, so the second pass refines the first.
        double[] t = {5, 6, 12, 13, 18, 18, 18};
        for (int pass = 0; pass < 2; pass++) {
            double[] f = new double[7];
            for (int i = 0; i < 7; i++) f[i] = t[i] / 24;
            t[0] = sunAngleTime(m[0], f[0], true);
            t[1] = sunAngleTime(0.833, f[1], true);
            t[2] = midDay(f[2]);
            t[3] = asrTime(asrJuristic == 1 ? 2 : 1, f[3]);
            t[4] = sunAngleTime(0.833, f[4], false);
            t[5] = m[1] == 1 ? sunAngleTime(m[2], f[5], false) : t[4];
            t[6] = m[3] == 1 ? sunAngleTime(m[4], f[6], false) : t[4];
        }

        // Converts to clock time: with timezone 5 and longitude 67, every time moves by 5 − 67/15
        // ≈ +0.53 h.
        for (int i = 0; i < 7; i++) t[i] += timezone - lng / 15;
        if (m[1] == 0) t[5] = t[4] + m[2] / 60;
        // Minute-based Isha counts from Maghrib: method 4's value of 90 puts Isha 1.5 h after
        // Maghrib, which for that method equals sunset.
        if (m[3] == 0) t[6] = t[5] + m[4] / 60;
        if (adjustHighLats != 0) adjustHighLatTimes(t, m);

        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < 7; i++) result.add(format(t[i] + offsets[i] / 60.0));
        return result;
    }

    private void adjustHighLatTimes(double[] t, double[] m) {
        // Night runs from sunset to sunrise, wrapped past midnight: sunset 20.5 and sunrise 4.0
        // give fixHour(−16.5) = 7.5 h.
        double night = fixHour(t[1] - t[4]);
        double fajrPortion = nightPortion(m[0]) * night;
        // With rule 3 and an 18° angle, the portion is 18/60 × 7.5 = 2.25 h, so a missing or
        // earlier Fajr becomes 1.75.
        if (Double.isNaN(t[0]) || fixHour(t[1] - t[0]) > fajrPortion) t[0] = t[1] - fajrPortion;
        if (m[1] == 1) {
            double portion = nightPortion(m[2]) * night;
            if (Double.isNaN(t[5]) || fixHour(t[5] - t[4]) > portion) t[5] = t[4] + portion;
        }
        if (m[3] == 1) {
            double portion = nightPortion(m[4]) * night;
            if (Double.isNaN(t[6]) || fixHour(t[6] - t[4]) > portion) t[6] = t[4] + portion;
        }
    }

    private double nightPortion(double angle) {
        // Rule 1 takes half the night and rule 2 a seventh; any other value scales by angle/60.
        if (adjustHighLats == 1) return 1 / 2.0;
        if (adjustHighLats == 2) return 1 / 7.0;
        return angle / 60;
    }

    private String format(double time) {
        if (Double.isNaN(time)) return "-----";
        // Adding half a minute turns the floors below into rounding to the nearest minute: 12.9958
        // h gives "13:00", and 24.2 wraps to "00:12".
        time = fixHour(time + 0.5 / 60);
        int hours = (int) Math.floor(time);
        int minutes = (int) Math.floor((time - hours) * 60);
        if (timeFormat == 0) return String.format(Locale.US, "%02d:%02d", hours, minutes);
        // (hours + 11) % 12 + 1 maps 0 to 12 and 13 to 1, so midnight reads "12:00 AM".
        return String.format(Locale.US, "%d:%02d %s", (hours + 11) % 12 + 1, minutes, hours < 12 ? "AM" : "PM");
    }

    // Time (hours) when the sun is the given angle below the horizon, before (ccw) or after noon.
    private double sunAngleTime(double angle, double dayFraction, boolean beforeNoon) {
        double decl = sunPosition(jDate + dayFraction)[0];
        double noon = midDay(dayFraction);
        // If the sun never reaches the angle, cosH leaves [−1, 1] and acos gives NaN, which flows
        // into the result.
        double cosH = (-dsin(angle) - dsin(decl) * dsin(lat)) / (dcos(decl) * dcos(lat));
        double h = Math.toDegrees(Math.acos(cosH)) / 15;
        return noon + (beforeNoon ? -h : h);
    }

    private double asrTime(int factor, double dayFraction) {
        double decl = sunPosition(jDate + dayFraction)[0];
        // Factor 1 or 2 is the shadow length added to the noon shadow; the negated altitude makes
        // sunAngleTime find a sun above the horizon after noon.
        double altitude = Math.toDegrees(Math.atan(1 / (factor + Math.tan(Math.toRadians(Math.abs(lat - decl))))));
        return sunAngleTime(-altitude, dayFraction, false);
    }

    private double midDay(double dayFraction) {
        return fixHour(12 - sunPosition(jDate + dayFraction)[1]);
    }

    // Declination (degrees) and equation of time (hours) for a Julian date.
    private static double[] sunPosition(double jd) {
        double d = jd - 2451545.0;
        double g = fixAngle(357.529 + 0.98560028 * d);
        double q = fixAngle(280.459 + 0.98564736 * d);
        double l = fixAngle(q + 1.915 * dsin(g) + 0.020 * dsin(2 * g));
        double e = 23.439 - 0.00000036 * d;
        double ra = fixHour(Math.toDegrees(Math.atan2(dcos(e) * dsin(l), dcos(l))) / 15);
        double decl = Math.toDegrees(Math.asin(dsin(e) * dsin(l)));
        double eqt = q / 15 - ra;
        // q/15 and ra both lie in [0, 24), so their difference is wrapped into [−12, 12] hours.
        if (eqt > 12) eqt -= 24;
        if (eqt < -12) eqt += 24;
        return new double[]{decl, eqt};
    }

    private static double julianDate(int year, int month, int day) {
        // January and February count as months 13 and 14 of the previous year, and b is the
        // Gregorian correction. For 2000-01-01: a = 19, b = −13, and 2452653 + 428 + 1 − 13 −
        // 1524.5 = 2451544.5.
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        double a = Math.floor(year / 100.0);
        double b = 2 - a + Math.floor(a / 4);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    private static double dsin(double d) {
        return Math.sin(Math.toRadians(d));
    }

    private static double dcos(double d) {
        return Math.cos(Math.toRadians(d));
    }

    private static double fixAngle(double a) {
        // Wraps into [0, 360), e.g. −30 becomes 330.
        a = a - 360 * Math.floor(a / 360);
        return a < 0 ? a + 360 : a;
    }

    private static double fixHour(double h) {
        h = h - 24 * Math.floor(h / 24);
        return h < 0 ? h + 24 : h;
    }
}
