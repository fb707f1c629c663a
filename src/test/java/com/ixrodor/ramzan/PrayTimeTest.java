/*
 * Checks PrayTime against an independent solar-position calculation and against its own
 * formatting, tuning and high-latitude rules. expected() builds seven reference minutes in slot
 * order (Fajr, sunrise, Dhuhr, Asr, sunset, Maghrib, Isha) from repeated calls to at(). times()
 * runs PrayTime with a chosen method, juristic, high-latitude rule, format and tune array.
 * assertTimes() then compares the two slot by slot within one minute. minutes() parses both
 * 24-hour and AM/PM strings, so the Android screen tests can reuse these helpers.
 */
package com.ixrodor.ramzan;

import static java.lang.Math.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrodor.ramzan.utils.PrayTime;

import org.junit.Test;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class PrayTimeTest {

    // By method number: Fajr angle, Maghrib angle (0: sunset), Isha angle (negative: minutes after Maghrib)
    static final double[][] PARAMS = {{16, 4, 14}, {18, 0, 18}, {15, 0, 15}, {18, 0, 17}, {18.5, 0, -90}, {19.5, 0, 17.5}, {17.7, 4.5, 14}};

    // Independent reference (NOAA's solar calculator, after Meeus): local minutes when the sun is at alt degrees
    static double at(Calendar day, double lat, double lng, double tz, double alt, int asrFactor, int side) {
        // toEpochDay counts days from 1970-01-01, and adding the constant gives the Julian day at
        // 0h UT. The date comes from the calendar's own year, month and day fields, not from its
        // instant.
        double jd = LocalDate.of(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)).toEpochDay() + 2440587.5;
        // t starts at local noon (720 minutes) as a first guess, and each pass recomputes the
        // sun's position at the latest t.
        double t = 720, phi = toRadians(lat);
        // Declination and equation of time depend on t, so four fixed passes refine t; no
        // convergence test is made.
        for (int i = 0; i < 4; i++) {
            // c is Julian centuries from the J2000 epoch at local minute t, which is shifted to UT
            // by subtracting tz hours.
            double c = (jd + (t / 60 - tz) / 24 - 2451545) / 36525, l0 = toRadians(280.46646 + 36000.76983 * c);
            double ma = toRadians(357.52911 + 35999.05029 * c), e = 0.016708634 - 0.000042037 * c, om = toRadians(125.04 - 1934.136 * c);
            double lam = toRadians(280.46646 + 36000.76983 * c + (1.914602 - 0.004817 * c) * sin(ma) + 0.019993 * sin(2 * ma) - 0.00569 - 0.00478 * sin(om));
            double eps = toRadians(23.439291 - 0.0130042 * c + 0.00256 * cos(om)), yy = pow(tan(eps / 2), 2), dec = asin(sin(eps) * sin(lam));
            double eq = 4 * toDegrees(yy * sin(2 * l0) - 2 * e * sin(ma) + 4 * e * yy * sin(ma) * cos(2 * l0)
                    - 0.5 * yy * yy * sin(4 * l0) - 1.25 * e * e * sin(2 * ma));
            // With asrFactor > 0 the target is the Asr altitude, where a shadow equals asrFactor
            // object lengths plus the noon shadow: arccot(factor + tan|lat − dec|). Otherwise alt
            // degrees is used as given.
            double a = asrFactor > 0 ? atan(1 / (asrFactor + tan(abs(phi - dec)))) : toRadians(alt);
            // side 0 asks for solar noon, so no hour angle is needed. Otherwise h is the hour
            // angle in degrees at which the sun reaches altitude a. If the sun never reaches it,
            // acos gets an argument outside [−1, 1] and t becomes NaN.
            double h = side == 0 ? 0 : toDegrees(acos((sin(a) - sin(phi) * sin(dec)) / (cos(phi) * cos(dec))));
            // At four minutes per degree, noon shifts by longitude, equation of time and zone, and
            // side −1 or 1 puts the time that many hour-angle minutes before or after noon.
            // Example: lng 15, tz 1, eq 0, side 0 gives 720 − 60 + 60 = 720.
            t = 720 - 4 * lng - eq + 60 * tz + side * 4 * h;
        }
        return t;
    }

    /**
     * Sunrise and sunset use the same altitude. Maghrib equals sunset when the method's Maghrib
     * angle is 0. A negative Isha parameter means a fixed interval, so −90 gives Maghrib + 90
     * minutes. Asr uses shadow factor juristic + 1.
     */
    static double[] expected(Calendar day, double lat, double lng, double tz, int method, int juristic) {
        double[] p = PARAMS[method];
        double sunset = at(day, lat, lng, tz, -0.833, 0, 1);
        double maghrib = p[1] == 0 ? sunset : at(day, lat, lng, tz, -p[1], 0, 1);
        return new double[]{at(day, lat, lng, tz, -p[0], 0, -1), at(day, lat, lng, tz, -0.833, 0, -1), at(day, lat, lng, tz, 0, 0, 0),
                at(day, lat, lng, tz, 0, juristic + 1, 1), sunset, maghrib, p[2] < 0 ? maghrib - p[2] : at(day, lat, lng, tz, -p[2], 0, 1)};
    }

    /**
     * Accepts "HH:mm" or "h:mm AM/PM". Example: "12:05 AM" gives 0·60 + 5 = 5, and "1:30 PM" gives
     * 13·60 + 30 = 810.
     */
    static int minutes(String s) {
        String[] hm = s.split("[: ]");
        int h = Integer.parseInt(hm[0]);
        if (hm.length > 2) h = h % 12 + (hm[2].equals("PM") ? 12 : 0);
        return h * 60 + Integer.parseInt(hm[1]);
    }

    /**
     * Offsets, when given, are added to each expected slot before the one-minute check; null means
     * no tuning.
     */
    static void assertTimes(double[] expected, int[] offsets, List<String> shown) {
        for (int i = 0; i < 7; i++) {
            double want = expected[i] + (offsets == null ? 0 : offsets[i]);
            assertTrue(i + ": " + shown + " vs " + want, abs(minutes(shown.get(i)) - want) <= 1);
        }
    }

    /**
     * All setters run before tune and getPrayerTimes, so the returned list reflects every option
     * passed in.
     */
    private static List<String> times(int method, int juristic, int highLats, int format, int[] tune, Calendar day, double lat, double lng, double tz) {
        PrayTime p = new PrayTime();
        p.setCalcMethod(method);
        p.setAsrJuristic(juristic);
        p.setAdjustHighLats(highLats);
        p.setTimeFormat(format);
        p.tune(tune);
        return p.getPrayerTimes(day, lat, lng, tz);
    }

    private static void check(int method, int juristic, Calendar day, double lat, double lng, double tz) {
        // Uses high-latitude mode 3, format 0 (24-hour) and a zero tune array, so the untouched
        // computed times are compared with the reference.
        assertTimes(expected(day, lat, lng, tz, method, juristic), null, times(method, juristic, 3, 0, new int[7], day, lat, lng, tz));
    }

    @Test
    public void methodsMatchIndependentComputation() {
        check(1, 1, new GregorianCalendar(2024, Calendar.MARCH, 15), 24.8607, 67.0011, 5);
        check(4, 0, new GregorianCalendar(2024, Calendar.JUNE, 21), 21.4225, 39.8262, 3);
        check(2, 0, new GregorianCalendar(2024, Calendar.JULY, 4), 40.7128, -74.006, -4);
        check(6, 1, new GregorianCalendar(2025, Calendar.DECEMBER, 1), 35.6892, 51.389, 3.5);
        check(5, 0, new GregorianCalendar(2025, Calendar.FEBRUARY, 10), 30.0444, 31.2357, 2);
    }

    @Test
    public void twelveHourFormatAndTuneShiftSlots() {
        Calendar day = new GregorianCalendar(2024, Calendar.MARCH, 15);
        // One offset per slot; sunrise and sunset stay at zero.
        int[] tune = {5, 0, 10, -7, 0, 3, -12};
        List<String> h24 = times(3, 0, 3, 0, new int[7], day, 51.5, -0.13, 0), h12 = times(3, 0, 3, 1, new int[7], day, 51.5, -0.13, 0);
        List<String> tuned = times(3, 0, 3, 0, tune, day, 51.5, -0.13, 0);
        for (int i = 0; i < 7; i++) {
            assertTrue(h24.get(i), h24.get(i).matches("\\d\\d:\\d\\d"));
            int m = minutes(h24.get(i));
            // Format 1 must be the 24-hour time on a 12-hour clock without a leading zero. (h +
            // 11) % 12 + 1 maps 0 to 12 and 13 to 1, so 18:30 becomes "6:30 PM".
            assertEquals(String.format("%d:%02d %s", (m / 60 + 11) % 12 + 1, m % 60, m < 720 ? "AM" : "PM"), h12.get(i));
            // Tuning must move each slot by exactly its offset, with no tolerance.
            assertEquals(m + tune[i], minutes(tuned.get(i)));
        }
    }

    @Test
    public void highLatitudeRulesGiveTimesWhenTwilightNeverEnds() {
        Calendar day = new GregorianCalendar(2024, Calendar.JUNE, 21);
        // At latitude 59.91 near the June solstice, with adjustment off, neither Fajr nor Isha may
        // come out as a valid HH:mm time.
        List<String> none = times(3, 0, 0, 0, new int[7], day, 59.91, 10.75, 2);
        assertFalse(none.get(0).matches("\\d\\d:\\d\\d") || none.get(6).matches("\\d\\d:\\d\\d"));
        // For rules 1 to 3, these are the fractions of the night that separate Fajr from sunrise
        // and Isha from sunset. Rule 1 uses half, rule 2 one seventh, and rule 3 the method's
        // angle over 60 (18 for Fajr, 17 for Isha).
        double[][] portions = {{1 / 2.0, 1 / 2.0}, {1 / 7.0, 1 / 7.0}, {18 / 60.0, 17 / 60.0}};
        for (int rule = 1; rule <= 3; rule++) {
            List<String> t = times(3, 0, rule, 0, new int[7], day, 59.91, 10.75, 2);
            // night runs from sunset to the next sunrise in minutes, wrapping through midnight.
            int rise = minutes(t.get(1)), set = minutes(t.get(4)), night = rise + 1440 - set;
            // Adding 1440 before % 1440 keeps the gap positive when Fajr falls before midnight.
            // Example: under rule 3, a 300-minute night puts Fajr 90 minutes before sunrise.
            assertTrue(t.toString(), abs((rise - minutes(t.get(0)) + 1440) % 1440 - portions[rule - 1][0] * night) <= 1);
            assertTrue(t.toString(), abs((minutes(t.get(6)) - set + 1440) % 1440 - portions[rule - 1][1] * night) <= 1);
        }
    }
}
