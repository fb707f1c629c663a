/*
 * Shows one day's prayer times for a place, taken either from coordinates in the intent's "DATA"
 * bundle or from a single location fix obtained after the fine-location permission is granted.
 * getPrayerTimings finds the time zone at the coordinates, turns it into a fractional UTC offset
 * in hours, sets up PrayTime from that zone and the stored preferences, and passes the resulting
 * strings to updateUI. The calendar field holds the day on screen; the arrows, swipes and date
 * picker move it and recompute using the stored userLat/userLong. A reverse-geocoding AsyncTask
 * fills the place label afterwards and posts its text back to the UI thread.
 */
package com.ixrodor.ramzan.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.mrengineer13.snackbar.SnackBar;
import com.ixrodor.ramzan.R;
import com.ixrodor.ramzan.utils.AppConstants;
import com.ixrodor.ramzan.utils.AppUtil;
import com.ixrodor.ramzan.utils.PrayTime;
import com.ixrodor.ramzan.utils.SharedPreferenceSingleTon;
import com.ixrodor.ramzan.utils.SwipeDetector;
import com.ixrodor.ramzan.utils.TimezoneMapper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class SearchResult extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    /**
     * Replaced on every getPrayerTimings call; updateUI reads indices 0 to 6 as fajr, sunrise,
     * dhuhr, asr, sunset, maghrib and isha.
     */
    public ArrayList<String> prayerTimes = new ArrayList<String>();
    /**
     * Both stay 0 until a manual search or a location fix sets them, so a day change before that
     * computes times for latitude 0, longitude 0.
     */
    double userLat = 0, userLong = 0;
    boolean autoCalcNeeded = true;
    /**
     * Request code shared by both permission requests and matched in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_ID = 1001;
    Context mContext;
    SharedPreferenceSingleTon preferenceSingleTon;
    TextView sunrise, fajr, duhr, magrib, asar, isha, sunset, date, locationArea;
    int calculationMethod;
    ImageView back;
    /**
     * The day being shown: created in cacheWidget, shifted by handleSwipeAction, set by onDateSet
     * and reset to now when a location fix arrives.
     */
    Calendar calendar;
    String[] cMethods;
    ImageView calendaricon;
    ImageView leftArrow, rightArrow;
    CardView prayertimesWrapper;
    TextView calMethodText;
    /**
     * Kept so the permission prompt can be cleared once a fix comes in.
     */
    private SnackBar snackBar;
    SmartLocation smartLocation;
    /**
     * Kept so onDestroy can stop the same request and onActivityResult can hand it the
     * settings-dialog result.
     */
    private LocationGooglePlayServicesProvider playServicesProvider;

    @Override
    protected void onStop() {
        // Leaving the screen closes it, so nothing is kept; it is rebuilt from the intent each
        // time it is opened. The permission and location-settings dialogs only pause it.
        super.onStop();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // A fix that has not come by now is no longer wanted.
        if (smartLocation != null) {
            smartLocation.location(playServicesProvider).stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // Must run first, because it creates calendar and the views that the MANUALSEARCH branch
        // uses straight away.
        cacheWidget();

        // Without the bundle, or with a TYPE other than the two handled, nothing is computed and
        // the time rows stay hidden.
        Bundle data = getIntent().getBundleExtra("DATA");
        if (data != null) {
            if (data.getString("TYPE").equals("MANUALSEARCH")) {
                userLat = data.getDouble("lat");
                userLong = data.getDouble("long");
                try {
                    locationArea.setText(data.getString("place"));
                } catch (Exception ignored) {
                }
                getPrayerTimings(userLat, userLong, calendar.getTime(), true);

            } else if (data.getString("TYPE").equals("LOCATEME")) {
                Log.i("Search", "I am in Current loc");
                //Check for location permission
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    //if not then ask for permission
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            LOCATION_PERMISSION_ID);
                } else {
                    //Start your job for getting location
                    startLocation();

                }
            }
        }
    }

    private void startAnimation() {
        YoYo.with(Techniques.SlideInUp)
                .duration(1000)
                .repeat(0)
                .playOn(findViewById(R.id.sunriseicon));

        YoYo.with(Techniques.SlideInUp)
                .duration(1000)
                .repeat(0)
                .playOn(findViewById(R.id.sunseticon));
    }

    /**
     * Binds the views and listeners and prepares the shared preferences, which getPrayerTimings
     * later reads. It also hides the seven time rows until updateUI fills them, writes today's
     * date into the header and creates calendar at the current moment.
     */
    private void cacheWidget() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchResult.this.finish();
            }
        });
        mContext = this;
        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        preferenceSingleTon.initialize(mContext);
        fajr = (TextView) findViewById(R.id.fajr);
        duhr = (TextView) findViewById(R.id.duhr);
        magrib = (TextView) findViewById(R.id.magrib);
        asar = (TextView) findViewById(R.id.asr);
        isha = (TextView) findViewById(R.id.isha);
        sunrise = (TextView) findViewById(R.id.sunrise);
        sunset = (TextView) findViewById(R.id.sunset);
        date = (TextView) findViewById(R.id.date);
        locationArea = (TextView) findViewById(R.id.locationarea);
        cMethods = mContext.getResources().getStringArray(R.array.calculationmethods);

        rightArrow = (ImageView) findViewById(R.id.rightarrow);
        leftArrow = (ImageView) findViewById(R.id.leftarrow);
        // The arrows pass -1 and +1 as a day count; handleSwipeAction adds them to calendar.
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSwipeAction(-1);
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSwipeAction(+1);

            }
        });


        prayertimesWrapper = (CardView) findViewById(R.id.prayertimeswrapper);
        SwipeDetector detectSwipe = new SwipeDetector(prayertimesWrapper);
        // The AppConstants swipe values are added to calendar as day counts too, so their signs
        // decide which way each swipe moves.
        detectSwipe.setOnSwipeListener(new SwipeDetector.onSwipeEvent() {
            @Override
            public void SwipeEventDetected(View v, SwipeDetector.SwipeTypeEnum SwipeType) {
                if (SwipeType == SwipeDetector.SwipeTypeEnum.LEFT_TO_RIGHT) {
                    Log.i("SWIPE", "SWIPED RIGHT");
                    handleSwipeAction(AppConstants.SWIPE_RIGHT);
                } else if (SwipeType == SwipeDetector.SwipeTypeEnum.RIGHT_TO_LEFT) {
                    Log.i("SWIPE", "SWIPED LEFT");
                    handleSwipeAction(AppConstants.SWIPE_LEFT);
                }
            }
        });


        calendaricon = (ImageView) findViewById(R.id.calendaricon);
        calendaricon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens on today, not on the day currently shown.
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        SearchResult.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setAccentColor(getResources().getColor(R.color.calendarAccent));
                dpd.show(getFragmentManager(), "Select a Date");
            }
        });
        fajr.setVisibility(View.GONE);
        sunrise.setVisibility(View.GONE);
        sunset.setVisibility(View.GONE);
        duhr.setVisibility(View.GONE);
        asar.setVisibility(View.GONE);
        magrib.setVisibility(View.GONE);
        isha.setVisibility(View.GONE);

        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy");
        String timeStamp = sdf.format(Calendar.getInstance().getTime());
        date.setText(timeStamp);
        calendar = Calendar.getInstance();

    }


    /**
     * calendar.add rolls over months and years, so -1 from the first of a month gives the last day
     * of the previous one. The header is reformatted and the times recomputed for the stored
     * coordinates. Any exception is swallowed, which can leave a new header shown above the old
     * times.
     */
    private void handleSwipeAction(int swipeActionCode) {
        try {
            calendar.add(Calendar.DAY_OF_YEAR, swipeActionCode);

            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy");
            String formatedDate = sdf.format(calendar.getTime());
            date.setText(formatedDate);

            Date currentDate = calendar.getTime();
            getPrayerTimings(userLat, userLong, currentDate, false);
        } catch (Exception ignored) {
        }
    }

    /**
     * The zone comes from the coordinates rather than from the device. Example for a raw offset of
     * +5:30 (19,800,000 ms): whole hours give 5, min = 330 - 300 = 30, so timezone = 5 + 30/60 =
     * 5.5. For -3:30 both parts are negative (-3 and -30 min), giving -3.5, or -2.5 when a
     * one-hour saving applies on that date.
     */
    private void getPrayerTimings(double lat, double lon, Date prayerDate, boolean autocalculationNeeded) {
        Log.i("SERVICELOG", "LAT||" + lat + "||LONG||" + lon);
        String timezoneId = TimezoneMapper.latLngToTimezoneString(lat, lon);
        Log.i("TCLOCL", timezoneId);
        TimeZone timeZone = TimeZone.getTimeZone(timezoneId);
        Log.i("TIMEZONEP", timeZone.getDSTSavings() + "");
        Log.i("TIMEZONEP", "In day light? :" + timeZone.inDaylightTime(prayerDate));
        // Minutes of the raw offset beyond its whole hours
        double min = TimeUnit.MILLISECONDS.toMinutes(timeZone.getRawOffset()) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeZone.getRawOffset()));
        double timezone = TimeUnit.MILLISECONDS.toHours(timeZone.getRawOffset());
        if (timeZone.inDaylightTime(prayerDate)) {
            // toHours truncates, so only whole hours of the daylight saving are added.
            timezone += TimeUnit.MILLISECONDS.toHours(timeZone.getDSTSavings());


        }
        timezone += min / 60;

        PrayTime prayers = new PrayTime();
        // The device's 12/24-hour setting overwrites the stored format on every call (0 for
        // 24-hour, 1 for 12-hour), and PrayTime reads it back just below.
        if (DateFormat.is24HourFormat(this)){
            Log.i("HOURFORMAT","24");
            preferenceSingleTon.setTimeFormat(0);
        }
        else {
            Log.i("HOURFORMAT","12");
            preferenceSingleTon.setTimeFormat(1);
        }
        prayers.setTimeFormat(preferenceSingleTon.getTimeFormat());
        //PRayers other parameters
        Log.i("AUTOCALC", autoCalcNeeded + "");
        // The calculation method is chosen from the zone id, while the Asr juristic and
        // high-latitude rules come from preferences.
        prayers.setCalcMethod(AppUtil.getAutoCalculationMethod(timezoneId));


        prayers.setAsrJuristic(preferenceSingleTon.getJuristic());


        prayers.setAdjustHighLats(preferenceSingleTon.getHighLats());
        Log.i("FSERVICELOGH-CALCMETHOD", AppUtil.getAutoCalculationMethod(timezoneId)+"");
        Log.i("FSERVICELOGH-JUR METHOD", preferenceSingleTon.getJuristic()+"");

        if (preferenceSingleTon.getIsPrayerAdjusted() == 1) {
            // The seven slots follow the output order; sunrise and sunset (slots 1 and 4) are
            // always 0. The stored strings go through Integer.parseInt, which throws on a
            // non-numeric value.
            int[] adjusting_mins = {Integer.parseInt(preferenceSingleTon.getAdjustFajr()), 0,
                    Integer.parseInt(preferenceSingleTon.getAdjustDuhr()), Integer.parseInt(preferenceSingleTon.getAdjustAsr()), 0,
                    Integer.parseInt(preferenceSingleTon.getAdjustMagrib()), Integer.parseInt(preferenceSingleTon.getAdjustIshah())};
            prayers.tune(adjusting_mins);
        } else {
            int[] adjusting_mins = {0, 0, 0, 0, 0, 0, 0};
            prayers.tune(adjusting_mins);
        }

        // A separate Calendar is built from prayerDate, so PrayTime never receives the activity's
        // own calendar.
        Calendar cal = Calendar.getInstance();
        cal.setTime(prayerDate);
        prayerTimes.clear();
        prayerTimes = prayers.getPrayerTimes(cal, lat, lon, timezone);
        for (int i = 0; i < prayerTimes.size(); i++) {
            Log.i("FSERVICELOGH", "-" + i + ":" + prayerTimes.get(i));
        }

        updateUI(prayerTimes);
    }

    /**
     * Needs at least seven entries in the list, or get throws. The rows are made visible and then
     * each one slides in.
     */
    private void updateUI(ArrayList<String> prayerTimes) {
        fajr.setText(prayerTimes.get(0));
        sunrise.setText(prayerTimes.get(1));
        duhr.setText(prayerTimes.get(2));
        asar.setText(prayerTimes.get(3));
        sunset.setText(prayerTimes.get(4));
        magrib.setText(prayerTimes.get(5));
        isha.setText(prayerTimes.get(6));
        fajr.setVisibility(View.VISIBLE);
        sunrise.setVisibility(View.VISIBLE);
        sunset.setVisibility(View.VISIBLE);
        duhr.setVisibility(View.VISIBLE);
        asar.setVisibility(View.VISIBLE);
        magrib.setVisibility(View.VISIBLE);
        isha.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.SlideInLeft)

                .duration(800)

                .playOn(fajr);
        YoYo.with(Techniques.SlideInLeft)

                .duration(800)
                .repeat(0)
                .playOn(duhr);
        YoYo.with(Techniques.SlideInLeft)

                .duration(800)
                .repeat(0)
                .playOn(asar);
        YoYo.with(Techniques.SlideInLeft)

                .duration(800)
                .repeat(0)
                .playOn(magrib);
        YoYo.with(Techniques.SlideInLeft)

                .duration(800)
                .repeat(0)
                .playOn(isha);
        YoYo.with(Techniques.SlideInLeft)

                .duration(800)
                .repeat(0)
                .playOn(sunrise);
        YoYo.with(Techniques.SlideInLeft)

                .duration(800)
                .repeat(0)
                .playOn(sunset);
        // Animates the calculation-method label found by its id.
        YoYo.with(Techniques.SlideInUp)
                .duration(1000)
                .repeat(0)
                .playOn(findViewById(R.id.calMethodText));
    }

    /**
     * monthOfYear is zero-based like Calendar.MONTH, so it is passed through unchanged; the
     * time-of-day fields of calendar are kept. The times are recomputed for the stored
     * coordinates.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(year, monthOfYear, dayOfMonth);
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy");
        String formatedDate = sdf.format(calendar.getTime());
        date.setText(formatedDate);

        getPrayerTimings(userLat, userLong, calendar.getTime(), false);
    }

    /**
     * Reverse geocoding runs off the UI thread. The task is started with (lat, lon) in that order,
     * its returned string is unused, and the label is changed only through runOnUiThread.
     */
    private class fetchAddress extends AsyncTask<Double, Void, String> {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(Double... doubles) {
            getAddress(doubles[0], doubles[1]);
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        public void getAddress(double glatitude, double glongitude) {
            Geocoder geocoder = new Geocoder(SearchResult.this, Locale.getDefault());
            try {
                List<Address> addressList = geocoder.getFromLocation(glatitude, glongitude, 1);
                // No address known for this position
                if (addressList == null || addressList.isEmpty()) {
                    return;
                }
                final Address obj = addressList.get(0);
                final String area = obj.getAdminArea();
                final String locality = obj.getLocality();
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Both parts give "locality, admin area" and a locality alone gives just
                        // the locality. Without a locality, the label keeps its current text,
                        // which is also what happens after an IOException.
                        if (area != null && locality != null)
                            locationArea.setText(obj.getLocality() + ", " + obj.getAdminArea());
                        else if (locality != null && area == null)
                            locationArea.setText(obj.getLocality());
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == LOCATION_PERMISSION_ID
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //Start your job for getting location
            startLocation();

        } else {
            // A denied or cancelled request shows the retry snackbar instead of starting location.
            retryforPermission();
        }
    }

    private void startLocation() {
        playServicesProvider = new LocationGooglePlayServicesProvider();
        // With settings checking on, the provider may open a location-settings dialog, whose
        // result comes back through onActivityResult.
        playServicesProvider.setCheckLocationSettings(true);

        //Create a smart location configurator
        smartLocation = new SmartLocation.Builder(this)
                .logging(true)
                .build();

        // oneFix delivers a single high-accuracy update, after which the listener is not called
        // again.
        smartLocation.location(playServicesProvider)
                .config(new LocationParams.Builder()
                        .setAccuracy(LocationAccuracy.HIGH)
                        .setDistance(0)
                        .setInterval(2000)
                        .build()).oneFix()
                .start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(Location location) {
                        if (location != null) {
                            Log.i("Search", "I recieved locations");
                            final double lat = location.getLatitude();
                            final double lon = location.getLongitude();
                            if (location != null) {

                                if (snackBar != null) {
                                    // The permission prompt is no longer needed once a position
                                    // has arrived.
                                    snackBar.clear();
                                }
                                userLat = lat;
                                userLong = lon;
                                // calendar is reset to now so the fix computes today's times,
                                // replacing any day chosen earlier.
                                calendar = Calendar.getInstance();
                                getPrayerTimings(lat, lon, calendar.getTime(), true);
                                // With no connection, the label gets the offline text instead of a
                                // geocoded address.
                                if (!AppUtil.isOnline(SearchResult.this)) {
                                    locationArea.setText(mContext.getString(R.string.offline3));
                                } else
                                    new fetchAddress().execute(lat, lon);
                            }

                        }

                    }
                });
    }

    /**
     * Builds the "Allow" snackbar. A tap rechecks the permission, then either asks for it again,
     * which leads back to onRequestPermissionsResult, or starts location directly. Exceptions from
     * building or showing it are swallowed.
     */
    private void retryforPermission() {
        try {
            snackBar = new SnackBar.Builder(this).withOnClickListener(new SnackBar.OnMessageClickListener() {
                @Override
                public void onMessageClick(Parcelable token) {
                    if (ContextCompat.checkSelfPermission(SearchResult.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        //if not then ask for permission
                        ActivityCompat.requestPermissions(SearchResult.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                LOCATION_PERMISSION_ID);
                    } else {
                        //Start your job for getting location
                        startLocation();

                    }
                }
            })
                    .withMessage("Location permission is needed ")
                    .withActionMessage("Allow")
                    .withActionIconId(R.drawable.ic_pin_drop_black_24dp)
                    .withTextColorId(R.color.spinnerbackground)
                    .withBackgroundColorId(R.color.colorPrimaryDark)
                    .withDuration((short) 0)
                    .show();
        } catch (Exception ignored) {
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The provider is null until startLocation has run, so results that arrive before then are
        // not forwarded.
        if(playServicesProvider != null)
            playServicesProvider .onActivityResult(requestCode, resultCode, data);
    }
}
