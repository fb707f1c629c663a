/*
 * Tests the MosqueFInder screen against a local nearby-search stub. Once per class a separate JVM
 * runs the stub server; the port is parsed from its first output line and the tests point the
 * nearbysearch.url property at it. find() starts the screen with coordinates as the home drawer
 * does and waits on real time for the progress dialog to close. The tests cover row contents and
 * order, the maps intent, an empty answer, an HTTP error status, and the home screen refusing to
 * open the finder without a location.
 */
package com.ixrodor.ramzan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrodor.ramzan.activities.MosqueFInder;
import com.ixrodor.ramzan.activities.PrayerTimes;
import com.ixrodor.ramzan.utils.ApiClient;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MosqueFinderTest {

    /**
     * Handle to the stub JVM, destroyed once all tests in the class have run.
     */
    static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The port the server actually uses is read back from its first output line rather than
        // assumed.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/nearby-search/NearbySearchServer.java", "0")
                .redirectErrorStream(true).start();
        // readLine blocks until the first line; String.valueOf turns an early end of stream into
        // "null", so the assert shows it instead of throwing.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        Matcher m = Pattern.compile("http://127.0.0.1:(\\d+)/").matcher(String.valueOf(line));
        assertTrue(line, m.find());
        System.setProperty("nearbysearch.url", "http://127.0.0.1:" + m.group(1) + "/maps/api/place/nearbysearch/");
    }

    @Before
    public void useServer() {
        // Another test may have built the client before the URL was set.
        ReflectionHelpers.setStaticField(ApiClient.class, "retrofit", null);
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    // Starts the finder as the home screen's drawer does and waits for the answer, which closes
    // the progress dialog.
    static MosqueFInder find(double lat, double lng) throws InterruptedException {
        // The same extra keys the home screen's drawer puts on the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MosqueFInder.class)
                .putExtra("ulat", lat).putExtra("ulong", lng);
        MosqueFInder f = Robolectric.buildActivity(MosqueFInder.class, intent).setup().get();
        // The request goes over a real socket, so the loop polls for up to 10 s of wall time,
        // idling the main looper every 50 ms until the dialog closes.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end
                && ShadowDialog.getLatestDialog().isShowing(); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Still showing after the deadline means no answer arrived in time.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return f;
    }

    static boolean shows(View v, String text) {
        // Compares plain strings after toString.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static String row(RecyclerView list, int i) {
        View r = list.getChildAt(i);
        // Joins name, place and distance with "|"; the distance label ends with a space, e.g.
        // "1.23 KM ".
        return ((TextView) r.findViewById(R.id.name)).getText() + "|" + ((TextView) r.findViewById(R.id.placename)).getText()
                + "|" + ((TextView) r.findViewById(R.id.km)).getText();
    }

    @Test
    public void listsNearbyMosquesNearestFirstAndTapOpensMaps() throws Exception {
        MosqueFInder f = find(24.8607, 67.0011);
        RecyclerView list = f.findViewById(R.id.themesRecycler);
        // Three rows ordered by distance: 1.23, 1.32, then 4.65 km.
        assertEquals(3, list.getChildCount());
        assertEquals("Memon Masjid|Bolton Market, Karachi|1.23 KM ", row(list, 0));
        assertEquals("New Memon Masjid|M.A. Jinnah Road, Karachi|1.32 KM ", row(list, 1));
        assertEquals("Jamia Masjid Binori Town|Jamshed Road, Karachi|4.65 KM ", row(list, 2));

        list.getChildAt(1).findViewById(R.id.name).performClick();
        Intent maps = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        // The query is the mosque's coordinates followed by a label of name, newline and address,
        // percent-encoded: %20 for a space, %0A for the newline, %2C for a comma.
        assertEquals("geo:0,0?q=24.853,67.011(New%20Memon%20Masjid%0AM.A.%20Jinnah%20Road%2C%20Karachi)", maps.getData().toString());
    }

    @Test
    public void placeWithoutMosquesShowsSnackbar() throws Exception {
        String none = RuntimeEnvironment.getApplication().getString(R.string.nomosques);
        // These coordinates get an answer with no mosques, which must show the nomosques text and
        // leave the list empty.
        MosqueFInder f = find(29.9792, 31.1342);
        assertTrue(shows(f.getWindow().getDecorView(), none));
        assertEquals(0, ((RecyclerView) f.findViewById(R.id.themesRecycler)).getChildCount());
    }

    @Test
    public void httpErrorStatusLeavesTheListEmpty() throws Exception {
        // A second in-process server that answers every path with status 500 and no body; the URL
        // property is swapped to it and restored in the finally block.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        String url = System.getProperty("nearbysearch.url");
        System.setProperty("nearbysearch.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        try {
            MosqueFInder f = find(24.8607, 67.0011);
            assertEquals(0, ((RecyclerView) f.findViewById(R.id.themesRecycler)).getChildCount());
        } finally {
            System.setProperty("nearbysearch.url", url);
            failing.stop(0);
        }
    }

    @Test
    public void drawerItemWithoutLocationShowsSnackbar() {
        // This class grants no permission and sets no fix, so the home screen has no location to
        // pass on.
        PrayerTimes home = Robolectric.buildActivity(PrayerTimes.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.otherApps).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(home.getWindow().getDecorView(), home.getString(R.string.locationnotavailable)));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
