/*
 * Checks three helpers. The first chooses a calculation method from a zone ID, giving 3 for an
 * unlisted zone and for null. The second measures distance in kilometres rounded to two decimals,
 * compared with no tolerance. The third finds the zone for a coordinate.
 */
package com.ixrodor.ramzan;

import static org.junit.Assert.*;

import com.ixrodor.ramzan.utils.AppUtil;
import com.ixrodor.ramzan.utils.TimezoneMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// In the Robolectric sandbox, so the time zone engine is built once with the app's tests.
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void autoCalculationMethodByRegion() {
        assertEquals(2, AppUtil.getAutoCalculationMethod("America/New_York"));
        assertEquals(1, AppUtil.getAutoCalculationMethod("Asia/Karachi"));
        assertEquals(1, AppUtil.getAutoCalculationMethod("Asia/Dhaka"));
        assertEquals(4, AppUtil.getAutoCalculationMethod("Asia/Riyadh"));
        assertEquals(5, AppUtil.getAutoCalculationMethod("Africa/Cairo"));
        assertEquals(6, AppUtil.getAutoCalculationMethod("Asia/Tehran"));
        assertEquals(3, AppUtil.getAutoCalculationMethod("Europe/London"));
        assertEquals(3, AppUtil.getAutoCalculationMethod(null));
    }

    @Test
    public void distanceInKilometresToTwoDecimals() {
        assertEquals(343.56f, AppUtil.calculateDistanceBetweenGeoPoints(51.5074, -0.1278, 48.8566, 2.3522), 0f);
        // One degree of latitude along the prime meridian.
        assertEquals(111.19f, AppUtil.calculateDistanceBetweenGeoPoints(0, 0, 1, 0), 0f);
    }

    @Test
    public void timezoneOfPlaces() {
        assertEquals("Asia/Karachi", TimezoneMapper.latLngToTimezoneString(24.8607, 67.0011));
        assertEquals("Europe/London", TimezoneMapper.latLngToTimezoneString(51.5074, -0.1278));
        assertEquals("America/New_York", TimezoneMapper.latLngToTimezoneString(40.7128, -74.0060));
        assertEquals("Africa/Cairo", TimezoneMapper.latLngToTimezoneString(30.0444, 31.2357));
        // Open ocean yields a fixed-offset zone: −30 degrees / 15 = −2 hours, which the Etc sign
        // convention writes as Etc/GMT+2.
        assertEquals("Etc/GMT+2", TimezoneMapper.latLngToTimezoneString(0, -30));
    }
}
