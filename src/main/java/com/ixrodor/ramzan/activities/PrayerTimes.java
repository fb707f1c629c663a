/*
 * Shows one day's prayer times for a location, which is either a one-shot device fix or a place
 * the user searched for and saved, and lets the user step to other days. onCreate binds the views
 * and listeners, then either asks for location permission or calls startLocation, which takes a
 * fix (answered in onLocationUpdated) or reads the saved coordinates from preferences. Every route
 * ends in getPrayerTimings, which derives a time-zone offset from the coordinates, configures
 * PrayTime from stored preferences and hands the seven results to updateUI. The fields userLat,
 * userLong and calendar hold the current place and the browsed day, so the swipe, arrow and
 * date-picker handlers only move calendar and recompute. Any change of location or settings is
 * followed by the same three AppUtil and AlarmService calls, so scheduled prayer alerts match what
 * is shown.
 */
package com.ixrodor.ramzan.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.mrengineer13.snackbar.SnackBar;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.ixrodor.ramzan.R;
import com.ixrodor.ramzan.dialogues.AboutDialogue;
import com.ixrodor.ramzan.utils.AlarmService;
import com.ixrodor.ramzan.utils.AppConstants;
import com.ixrodor.ramzan.utils.AppUtil;
import com.ixrodor.ramzan.utils.PrayTime;
import com.ixrodor.ramzan.utils.SharedPreferenceSingleTon;
import com.ixrodor.ramzan.utils.SwipeDetector;
import com.ixrodor.ramzan.utils.TimezoneMapper;
import com.tooltip.OnClickListener;
import com.tooltip.OnDismissListener;
import com.tooltip.Tooltip;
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
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Receives date-picker picks through onDateSet and location fixes from the SmartLocation request
 * in startLocation through onLocationUpdated.
 */
public class PrayerTimes extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, OnLocationUpdatedListener {
    private static final int LOCATION_PERMISSION_ID = 1001;
    private static final int REQUEST_CHECK_SETTINGS = 125;
    /**
     * Request code for the place picker; onActivityResult checks for it together with RESULT_OK.
     */
    private static int PLACE_AUTOCOMPLETE_REQUEST_CODE = 126;
    /**
     * Sent as the request code when PrayerSettings is opened, but onActivityResult compares it
     * against the result code, so the settings screen has to finish with this value for this
     * screen to refresh.
     */
    private static final int SETTINGS_RESULT = 777;
    /**
     * Result code the settings screen returns after a reset; onActivityResult then re-runs
     * location lookup with automatic method selection.
     */
    private static final int RESET_SETTINGS_RESULT=778;
    TextView duhr, fajr, asar, isha, magrib, sunrise, sunset, date, locationArea,calMethodText;
    ImageView settings, calendaricon, locationAreaImg, rightArrow, leftArrow, notify;
    Calendar calendar;
    CardView prayertimesWrapper;
    private boolean isFirstLaunch = false;
    ImageView menuHome;
    LinearLayout locArea,donateMenu, shareMenu, rsetings, rnotification, faqMenu, qiblaFinder, aboutMenu, ramadan, rmosquefinder, otherApps;
    LinearLayout appTutorial;
    /**
     * Index into cMethods, refreshed from preferences by getCalculationMethod.
     */
    int calculationMethod;
    String[] cMethods;
    /**
     * Seven formatted times in PrayTime order: fajr, sunrise, duhr, asr, sunset, magrib, isha;
     * updateUI reads them by those indices.
     */
    public ArrayList<String> prayerTimes = new ArrayList<>();
    /**
     * Coordinates the browsed day is calculated for; the mosque finder treats 0 for either value
     * as no location yet.
     */
    double userLat = 0, userLong = 0;
    DrawerLayout drawerLayout;
    /**
     * Set on the first back press and cleared by a delayed runnable, so only a second press inside
     * that window leaves the screen.
     */
    boolean doubleBackToExitPressedOnce = false;
    Context mContext;
    SharedPreferenceSingleTon preferenceSingleTon;
    AlertDialog exitDialogue;
    /**
     * The place picked in the autocomplete screen, held until the user confirms it in
     * showConfirmationBottomSheet.
     */
    Place place;

    Tooltip tooltip1, tooltip2, tooltip3, tooltip4;
    Typeface tutStyle;
    private SnackBar snackBar;
    /**
     * When true the next fix in onLocationUpdated picks the calculation method from the time zone;
     * the settings result sets it false for exactly one fix so a chosen method is kept.
     */
    boolean autoCalcNeeded = true;

    //Smart location related variables
    SmartLocation smartLocation;
    /**
     * Kept as a field so onActivityResult can forward the location-settings resolution to it and
     * onDestroy can stop the same request.
     */
    private LocationGooglePlayServicesProvider playServicesProvider;

    AlertDialog.Builder exitDialogueBuilder;

    @Override
    protected void attachBaseContext(Context newBase){
        // Wrapping the base context lets Calligraphy apply its fonts to every view inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
        mContext = this;
        // Typeface used by all four tutorial tooltips.
        tutStyle = Typeface.createFromAsset(mContext.getAssets(), "fonts/QuicksandRegular.ttf");
        //Shared Preferences Instantiating
        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        // Must run before any preference read; getCalculationMethod further down already reads the
        // stored method index.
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
        calMethodText=(TextView) findViewById(R.id.calMethodText);
        // The stored calculation-method number is used directly as an index into this array, so it
        // must stay within its bounds.
        cMethods=mContext.getResources().getStringArray(R.array.calculationmethods);
        locationAreaImg = (ImageView) findViewById(R.id.locationareaImg);
        rightArrow = (ImageView) findViewById(R.id.rightarrow);
        leftArrow = (ImageView) findViewById(R.id.leftarrow);

        //Left arrow click
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the browsed day back by one and recomputes for the same coordinates.
                handleSwipeAction(-1);
            }
        });

        //Right arrow click
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the browsed day forward by one.
                handleSwipeAction(1);
            }
        });

        // Needs calMethodText and cMethods assigned above, since it writes the method label.
        getCalculationMethod();

        //Setting up card wrapper for swipe event
        prayertimesWrapper = (CardView) findViewById(R.id.prayertimeswrapper);

        //Creating swipedetector object for this card view
        final SwipeDetector swipeDetector = new SwipeDetector(prayertimesWrapper);

        //Add swipe event listener for this event
        swipeDetector.setOnSwipeListener(new SwipeDetector.onSwipeEvent() {
            @Override
            public void SwipeEventDetected(View v, SwipeDetector.SwipeTypeEnum swipeType) {
                if (swipeType == SwipeDetector.SwipeTypeEnum.LEFT_TO_RIGHT) {
                    Log.i("SWIPE", "SWIPED RIGHT");
                    // The AppConstants value is used directly as the number of days added to
                    // calendar.
                    handleSwipeAction(AppConstants.SWIPE_RIGHT);
                } else if (swipeType == SwipeDetector.SwipeTypeEnum.RIGHT_TO_LEFT) {
                    Log.i("SWIPE", "SWIPED LEFT");
                    handleSwipeAction(AppConstants.SWIPE_LEFT);
                }
            }
        });

        //Adding Event for Calculation Method
        calMethodText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext,PrayerSettings.class);
                // Any result is handled in onActivityResult, which refreshes only when the
                // settings screen returns SETTINGS_RESULT or RESET_SETTINGS_RESULT.
                startActivityForResult(intent,SETTINGS_RESULT);
            }
        });


        //Adding Event for Settings menu
        settings = (ImageView) findViewById(R.id.settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                Intent settingsIntent = new Intent(PrayerTimes.this, PrayerSettings.class);
                startActivityForResult(settingsIntent,SETTINGS_RESULT);
            }
        });

        //Adding event for location area
        locArea = (LinearLayout) findViewById(R.id.locArea);
        locArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first item starts the current-location flow; the second opens the place
                // search, which needs a network connection.
                new BottomSheet.Builder(PrayerTimes.this).sheet(R.menu.bottommenulist).listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            // Any action string other than "MANUALSEARCH" makes the confirmation
                            // sheet follow its current-location branches.
                            case R.id.m1: showConfirmationBottomSheet("LOCATEME");
                                break;
                            case R.id.m2: if(!AppUtil.isOnline(PrayerTimes.this)){
                                // Offline: only a message is shown and the place search is not
                                // opened.
                                snackBar=new SnackBar.Builder(PrayerTimes.this).withMessage(mContext.getString(R.string.offline)).withActionIconId(R.drawable.ic_gps_fixed).withTextColorId(R.color.spinnerbackground).withBackgroundColorId(R.color.colorPrimaryDark).withDuration(AppConstants.MEDUIM_SNACK).withActionMessage("").show();
                            }else{
                                try {
                                    // Limits autocomplete suggestions to cities.
                                    AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                                            .setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES)
                                            .build();
                                    Intent intent =
                                            new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                                    .setFilter(typeFilter)
                                                    .build(PrayerTimes.this);
                                    // The chosen place comes back in onActivityResult, which asks
                                    // for confirmation before using it.
                                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                                } catch (GooglePlayServicesRepairableException e) {
                                } catch (GooglePlayServicesNotAvailableException e) {
                                }
                            }break;
                            default:
                                    break;
                        }

                    }
                }).show();

            }
        });

        //Adding Calendar event
        calendaricon = (ImageView) findViewById(R.id.calendaricon);
        calendaricon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar now = Calendar.getInstance();
                // The picker opens on today, not on the day currently being browsed.
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        PrayerTimes.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setAccentColor(getResources().getColor(R.color.calendarAccent));
                dpd.show(getFragmentManager(), mContext.getString(R.string.selectdate));

            }
        });

        //Settings prayer to invisibility
        fajr.setVisibility(View.GONE);
        sunrise.setVisibility(View.GONE);
        sunset.setVisibility(View.GONE);
        duhr.setVisibility(View.GONE);
        asar.setVisibility(View.GONE);
        magrib.setVisibility(View.GONE);
        isha.setVisibility(View.GONE);

        //setting up current date.
        String timeStamp = new SimpleDateFormat("EEE, dd MMM yyyy").format(Calendar.getInstance().getTime());
        date.setText(timeStamp);

        //Adding date change event
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        PrayerTimes.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setAccentColor(getResources().getColor(R.color.calendarAccent));
                dpd.show(getFragmentManager(), mContext.getString(R.string.selectdate));

            }
        });

        notify = (ImageView) findViewById(R.id.notify);
        notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the drawer if it is open before opening notification management.
                closeDrawer();
                Intent notificationsIntent = new Intent(PrayerTimes.this, ManageNotifications.class);
                startActivity(notificationsIntent);
            }
        });


        //Setting up Menu items binding
        faqMenu = (LinearLayout) findViewById(R.id.faamenu);
        aboutMenu = (LinearLayout) findViewById(R.id.aboutmenu);
        shareMenu = (LinearLayout) findViewById(R.id.sharemenu);
        rnotification = (LinearLayout) findViewById(R.id.mnotifications);
        rsetings = (LinearLayout) findViewById(R.id.msettings);

        // Drawer items call handleDrawer, which toggles; since the drawer is open when an item is
        // tapped, the toggle closes it.
        rnotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDrawer();
                Intent notificationsIntent = new Intent(PrayerTimes.this, ManageNotifications.class);
                startActivity(notificationsIntent);
            }
        });

        rsetings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDrawer();
                Intent settingsIntent = new Intent(PrayerTimes.this, PrayerSettings.class);
                startActivityForResult(settingsIntent,SETTINGS_RESULT);
            }
        });



        donateMenu = (LinearLayout) findViewById(R.id.donate);
        donateMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This item only toggles the drawer and opens nothing.
                handleDrawer();

            }
        });

        otherApps = (LinearLayout) findViewById(R.id.otherApps);
        otherApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleDrawer();

                // Both coordinates must be non-zero; for example, with userLat 0 and userLong 0
                // (nothing located yet) the snackbar is shown instead of the mosque finder.
                if (userLat != 0 && userLong != 0) {
                    Intent mosqueIntent = new Intent(mContext, MosqueFInder.class);
                    mosqueIntent.putExtra("ulat", userLat);
                    mosqueIntent.putExtra("ulong", userLong);
                    startActivity(mosqueIntent);
                } else {
                    // Explicit duration of 3500 for this message.
                    snackBar=new SnackBar.Builder(PrayerTimes.this).withMessage(mContext.getString(R.string.locationnotavailable)).
                            withActionIconId(R.drawable.ic_gps_fixed).withTextColorId(R.color.spinnerbackground).withBackgroundColorId(R.color.colorPrimaryDark).withDuration((short) 3500)
                            .withActionMessage("")
                            .show();

                }
            }
        });

        appTutorial=(LinearLayout) findViewById(R.id.tutorial);
        appTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleDrawer();
                // Clears the stored shown flag so the tooltip sequence runs again.
                resetTutorial();
            }
        });

        aboutMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleDrawer();

                new AboutDialogue().showDialog(mContext);
            }
        });

        faqMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure while opening the FAQ is caught and ignored.
                try {
                    handleDrawer();

                    Intent intent = new Intent(PrayerTimes.this, Faq.class);
                    startActivity(intent);
                }catch (Exception e){

                }
            }
        });


        qiblaFinder = (LinearLayout) findViewById(R.id.qiblafinder);
        qiblaFinder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleDrawer();
                Intent intent = new Intent(mContext, QiblaActivity.class);
                startActivity(intent);
            }
        });


        //Adding Event for Share button
        shareMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleDrawer();
                shareApplication(mContext);
            }
        });

        menuHome = (ImageView) findViewById(R.id.menuhome);
        // Assigned after the listeners above are set up; those listeners only touch the drawer on
        // clicks, which come after onCreate has finished.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleDrawer();
            }
        });

        // Without the permission the request's answer arrives in onRequestPermissionsResult; with
        // it the location flow starts at once.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_ID);
        }else{
            startLocation();
        }

    }


    /**
     * The same two-item sheet confirms either a searched place or the current location: the first
     * item opens SearchResult, the second makes the choice the default and recalculates here.
     */
    private void showConfirmationBottomSheet(final String bottomSheetAction) {
        new BottomSheet.Builder(this).sheet(R.menu.bottommenulist2).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case R.id.m1:
                        // For a searched place, SearchResult receives the coordinates and a
                        // display name as well as the action type.
                        if (bottomSheetAction.equals("MANUALSEARCH")){
                            // If no place is held, this item does nothing.
                            if (place != null) {
                                try {
                                    Intent searchIntent = new Intent(mContext, SearchResult.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("TYPE", bottomSheetAction);
                                    bundle.putDouble("lat",place.getLatLng().latitude);
                                    bundle.putDouble("long", place.getLatLng().longitude);
                                    String area=place.getName().toString();
                                    // The address is optional; when it is present it is preferred
                                    // over the bare place name as the label and search query.
                                    String address=place.getAddress()==null ? null : place.getAddress().toString();
                                    if(area!=null){
                                        if(address==null){
                                            //FABRIC TO MAINTAIN SEARCH QUERY
                                            Answers.getInstance().logSearch(new SearchEvent().putQuery(area));
                                            bundle.putString("place", area);
                                        }else{
                                            //FABRIC TO MAINTAIN SEARCH QUERY
                                            Answers.getInstance().logSearch(new SearchEvent().putQuery(address));
                                            bundle.putString("place", address);
                                        }
                                    }
                                    // SearchResult reads everything from the bundle stored under
                                    // "DATA".
                                    searchIntent.putExtra("DATA", bundle);
                                    startActivity(searchIntent);


                                }catch (Exception e){

                                }
                            }
                        }else {
                            // For the current-location flow only the action type is passed;
                            // SearchResult works out the location itself.
                            Intent searchIntent = new Intent(mContext, SearchResult.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("TYPE", bottomSheetAction);
                            searchIntent.putExtra("DATA", bundle);
                            startActivity(searchIntent);
                        }break;
                    case R.id.m2:
                        if (bottomSheetAction.equals("MANUALSEARCH")){
                            startAnimation();
                            userLat = place.getLatLng().latitude;
                            userLong = place.getLatLng().longitude;
                            // With no fix yet there is no day being browsed, so the new default
                            // starts on today.
                            if (calendar == null) {
                                calendar = Calendar.getInstance();
                            }
                            Log.i("FSERVICELOGH", userLat + "|||" + userLong + "@Before Saving as Default");
                            // Passing true stores a calculation method chosen from the new place's
                            // time zone, replacing the previous choice.
                            getPrayerTimings(userLat,userLong,calendar.getTime(),true);
                            String formatedDate = new SimpleDateFormat("EEE, dd MMM yyyy").format(calendar.getTime());
                            date.setText(formatedDate);

                            String area=place.getName().toString();
                            String address=place.getAddress()==null ? null : place.getAddress().toString();
                            // Turning off current location makes startLocation use the saved
                            // coordinates below on later launches.
                            preferenceSingleTon.setUseCurrentLocation(false);
                            // Coordinates are stored as strings and parsed back with
                            // Double.parseDouble or Double.valueOf when read.
                            preferenceSingleTon.setLatitude(String.valueOf(place.getLatLng().latitude));
                            preferenceSingleTon.setLongitude(String.valueOf(place.getLatLng().longitude));
                            Log.i("FSERVICELOGH", preferenceSingleTon.getLatitude() + "|||" +preferenceSingleTon.getLongitude() + "@Shared Pref Saving as Default");
                            if(area!=null){
                                if(address==null){
                                    //FABRIC TO MAINTAIN SEARCH QUERY
                                    Answers.getInstance().logSearch(new SearchEvent().putQuery(area));
                                    locationArea.setText(area);
                                    preferenceSingleTon.setcurrentPlace(area);
                                }else{
                                    //FABRIC TO MAINTAIN SEARCH QUERY
                                    Answers.getInstance().logSearch(new SearchEvent().putQuery(address));
                                    locationArea.setText(address);
                                    preferenceSingleTon.setcurrentPlace(address);
                                }
                            }

                            // Alarms are cleared and the alarm service stopped before
                            // notifications are rebuilt, so alerts follow the new place's times.
                            AppUtil.resetAllAlarms(mContext);
                            mContext.stopService(new Intent(PrayerTimes.this, AlarmService.class));
                            AppUtil.reCreatePrayerNotifications(mContext);

                        }else {
                            // If permission is still missing it is requested; the current-location
                            // flag is not set until the user accepts this item again.
                            if (ContextCompat.checkSelfPermission(PrayerTimes.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(PrayerTimes.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_ID);
                            } else {
                                Log.i("TEFG", "CURRENT DEF");
                                // Set before the fix arrives, so the next launch also follows the
                                // device location.
                                preferenceSingleTon.setUseCurrentLocation(true);
                                if(!AppUtil.isOnline(PrayerTimes.this)) {
                                    locationArea.setText(mContext.getString(R.string.offline2));
                                }
                                // A separate one-shot request with its own listener; its fix is
                                // handled here rather than in onLocationUpdated and keeps the
                                // automatic method choice.
                                SmartLocation.with(mContext).location()
                                        .oneFix()
                                        .start(new OnLocationUpdatedListener() {
                                            @Override
                                            public void onLocationUpdated(android.location.Location location) {
                                                if (location != null) {
                                                    // Switching to the current location always jumps
                                                    // back to today.
                                                    calendar = Calendar.getInstance();
                                                    date.setText(new SimpleDateFormat("EEE, dd MMM yyyy").format(calendar.getTime()));
                                                    userLat = location.getLatitude();
                                                    userLong = location.getLongitude();
                                                    getPrayerTimings(location.getLatitude(),location.getLongitude(),calendar.getTime(),true);
                                                    preferenceSingleTon.setLatitude(String.valueOf(location.getLatitude()));
                                                    preferenceSingleTon.setLongitude(String.valueOf(location.getLongitude()));
                                                    startAnimation();
                                                    if(!AppUtil.isOnline(PrayerTimes.this)) {
                                                        locationArea.setText(mContext.getString(R.string.offline2));
                                                    }else {
                                                        // Reverse geocoding runs in the background task;
                                                        // when offline the label says so instead.
                                                        new fetchAddress().execute(location.getLatitude(), location.getLongitude());
                                                    }
                                                    AppUtil.resetAllAlarms(mContext);
                                                    mContext.stopService(new Intent(PrayerTimes.this, AlarmService.class));
                                                    AppUtil.reCreatePrayerNotifications(mContext);


                                                }

                                            }
                                        });
                            }
                        }
                        break;

                    default:
                        break;
                }

            }
        }).show();
    }


    //Performs back and forward action based on param value
    private void handleSwipeAction(int swipeActionCode) {
        try {
            calendar.add(Calendar.DAY_OF_YEAR, swipeActionCode);
            String formatedDate = new SimpleDateFormat("EEE, dd MMM yyyy").format(calendar.getTime());
            date.setText(formatedDate);
            getPrayerTimings(userLat,userLong,calendar.getTime(),false);
        }catch (Exception e){

        }

    }

    /**
     * Setting the stored flag to "0" lets setupTutorials show the sequence again.
     */
    private void resetTutorial() {
        preferenceSingleTon.setTutShown("0");
        setupTutorials();
    }

    /**
     * With current location on, a one-shot high-accuracy fix is requested and answered in
     * onLocationUpdated; otherwise the saved place is shown at once for today.
     */
    private void startLocation() {

        if (preferenceSingleTon.getUseCurrentLocation()) {

            // Stays up while the fix is pending; onLocationUpdated clears it.
            snackBar=new SnackBar.Builder(this).withMessage(mContext.getString(R.string.fetching)).
                    withActionIconId(R.drawable.ic_gps_fixed).withTextColorId(R.color.spinnerbackground).withBackgroundColorId(R.color.colorPrimaryDark).withDuration((short) 0)
                    .withActionMessage("")
                    .show();

            playServicesProvider = new LocationGooglePlayServicesProvider();
            // Lets the provider check device location settings; the resolution's result is passed
            // back to it from onActivityResult.
            playServicesProvider.setCheckLocationSettings(true);
            smartLocation=new SmartLocation.Builder(this).logging(true).build();
            // High accuracy, no minimum distance and a 2000 ms interval, stopped after the first
            // fix by oneFix.
            smartLocation.location(playServicesProvider).config(new LocationParams.Builder()
                    .setAccuracy(LocationAccuracy.HIGH)
                    .setDistance(0)
                    .setInterval(2000)
                    .build()).oneFix().start(this);
        }else{

            Log.i("SERVICE", "I AM USING SAVED SEARCH LOCATION");
            // The saved-place branch resets the browsed day to today and keeps the stored
            // calculation method (false below).
            calendar = Calendar.getInstance();
            date.setText(new SimpleDateFormat("EEE, dd MMM yyyy").format(calendar.getTime()));
            userLat = Double.parseDouble(preferenceSingleTon.getLatitude());
            userLong = Double.parseDouble(preferenceSingleTon.getLongitude());
            Log.i("SERVICE", userLat + "|||" + userLong);
            getPrayerTimings(userLat, userLong, calendar.getTime(),false);
            startAnimation();
            locationArea.setText(preferenceSingleTon.getcurrentPlace());
        }
    }



    /**
     * Caches the stored method index and shows its name from cMethods followed by a fixed suffix.
     */
    private void getCalculationMethod() {
        calculationMethod=preferenceSingleTon.getcalculationMethod();
        calMethodText.setText(cMethods[preferenceSingleTon.getcalculationMethod()]+" ( Calculation Method )");
    }

    /**
     * Offset and method depend on the coordinates, the other settings on preferences; the
     * resulting seven strings replace prayerTimes and are drawn at once.
     */
    private void getPrayerTimings(double lat, double lon, Date prayerDate, boolean autocalculationNeeded) {

        Log.i("FSERVICELOGH", "LAT||" + lat + "||LONG||" + lon + "@METHOD");

        //Taking care of time zone

        String timezoneId = TimezoneMapper.latLngToTimezoneString(lat, lon);
        Log.i("TCLOCL", timezoneId);
        TimeZone timeZone = TimeZone.getTimeZone(timezoneId);
        Log.i("TIMEZONEP", "" + timeZone.getDSTSavings());
        Log.i("TIMEZONEP", "In day light? :" + timeZone.inDaylightTime(prayerDate));

        //Getting the timezone offset
        double min = TimeUnit.MILLISECONDS.toMinutes(timeZone.getRawOffset()) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeZone.getRawOffset()));


        // Whole hours of the raw offset; truncation toward zero keeps the sign the same as min, so
        // −3:30 gives −3 + (−30/60) = −3.5.
        double hours = TimeUnit.MILLISECONDS.toHours(timeZone.getRawOffset());
        if (timeZone.inDaylightTime(prayerDate)) {
            // Daylight saving is added only when the requested date falls inside it, and only in
            // whole hours because toHours truncates.
            hours = hours + TimeUnit.MILLISECONDS.toHours(timeZone.getDSTSavings());
        }
        // Fractional hours passed to PrayTime: the +5:30 example gives 5 + 30/60 = 5.5.
        double timezoneOffset = hours + (min / 60);

        PrayTime prayers = new PrayTime();

        // Follows the device's 12/24-hour setting on every calculation, storing 0 for 24-hour and
        // 1 for 12-hour before handing it to PrayTime.
        if (DateFormat.is24HourFormat(this)) {
            //Setting the time format to the device preference
            Log.i("HOURFORMAT", "24");
            preferenceSingleTon.setTimeFormat(0);
        } else {
            Log.i("HOURFORMAT", "12");
            preferenceSingleTon.setTimeFormat(1);
        }

        prayers.setTimeFormat(preferenceSingleTon.getTimeFormat());

        // Automatic mode stores the method picked for the time zone, overwriting the user's
        // choice; both branches then refresh the method label.
        if (autocalculationNeeded == true) {

            preferenceSingleTon.setcalculationMethod(AppUtil.getAutoCalculationMethod(timezoneId));
            prayers.setCalcMethod(preferenceSingleTon.getcalculationMethod());
            getCalculationMethod();
        } else {
            prayers.setCalcMethod(preferenceSingleTon.getcalculationMethod());
            getCalculationMethod();
        }
        Log.i("FSERVICELOGH", preferenceSingleTon.getcalculationMethod() + "");
        // Asr juristic method and high-latitude adjustment come straight from preferences.
        prayers.setAsrJuristic(preferenceSingleTon.getJuristic());
        Log.i("FSERVICELOGH-JUR METHOD", preferenceSingleTon.getJuristic() + "");
        prayers.setAdjustHighLats(preferenceSingleTon.getHighLats());

        //Checking if manual adjustment is needed.
        if (preferenceSingleTon.getIsPrayerAdjusted()==1) {
            //adjust prayer times
            int[] offsets = {Integer.parseInt(preferenceSingleTon.getAdjustFajr()), 0, Integer.parseInt(preferenceSingleTon.getAdjustDuhr()), Integer.parseInt(preferenceSingleTon.getAdjustAsr()), 0, Integer.parseInt(preferenceSingleTon.getAdjustMagrib()), Integer.parseInt(preferenceSingleTon.getAdjustIshah())};
            prayers.tune(offsets);
        } else {
            //go normal
            prayers.tune(new int[]{0, 0, 0, 0, 0, 0, 0});
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(prayerDate);

        // Clearing the old list before the new one replaces the field reference.
        prayerTimes.clear();

        //Fetching the prayer times for the given date
        prayerTimes = prayers.getPrayerTimes(cal, lat, lon, timezoneOffset);

        updateUI(prayerTimes);
    }

    /**
     * Expects at least seven entries in PrayTime order; index 4 is sunset and 5 magrib.
     */
    private void updateUI(ArrayList<String> prayerTimes) {
        fajr.setText(prayerTimes.get(0));
        sunrise.setText(prayerTimes.get(1));
        duhr.setText(prayerTimes.get(2));
        asar.setText(prayerTimes.get(3));
        sunset.setText(prayerTimes.get(4));
        magrib.setText(prayerTimes.get(5));
        isha.setText(prayerTimes.get(6));

        // Shows the labels hidden in onCreate.
        fajr.setVisibility(View.VISIBLE);
        sunrise.setVisibility(View.VISIBLE);
        sunset.setVisibility(View.VISIBLE);
        duhr.setVisibility(View.VISIBLE);
        asar.setVisibility(View.VISIBLE);
        magrib.setVisibility(View.VISIBLE);
        isha.setVisibility(View.VISIBLE);




        //Animating the prayer times

        YoYo.with(Techniques.FadeInUp).duration(800).playOn(fajr);
        YoYo.with(Techniques.FadeInUp).duration(800).repeat(0).playOn(duhr);
        YoYo.with(Techniques.FadeInUp).duration(800).repeat(0).playOn(asar);
        YoYo.with(Techniques.FadeInUp).duration(800).repeat(0).playOn(magrib);
        YoYo.with(Techniques.FadeInUp).duration(800).repeat(0).playOn(isha);
        YoYo.with(Techniques.FadeIn).duration(800).repeat(0).playOn(sunrise);
        YoYo.with(Techniques.FadeIn).duration(800).repeat(0).playOn(sunset);
        YoYo.with(Techniques.FadeInUp).duration(1000).repeat(0).playOn(findViewById(R.id.calMethodText));
        // Runs after every calculation; setupTutorials' own stored flags keep the sequence from
        // repeating, and any error is ignored.
        try {
            setupTutorials();
        } catch (Exception e) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Location permission is the only one requested here; a denial or an empty result leads to
        // the retry prompt.
        if (requestCode == LOCATION_PERMISSION_ID && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        }  else{
            retryforPermission();

        }


    }

    /**
     * A snackbar with an action; tapping it re-checks the permission and either asks again or
     * starts locating.
     */
    private void retryforPermission() {
        try {
            new SnackBar.Builder(this).withOnClickListener(new SnackBar.OnMessageClickListener() {
                @Override
                public void onMessageClick(Parcelable token) {
                    if (ContextCompat.checkSelfPermission(PrayerTimes.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(PrayerTimes.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_ID);
                    }else{
                        startLocation();
                    }
                }
            }).withMessage(mContext.getString(R.string.permissionneeded))
                    .withActionMessage(mContext.getString(R.string.allow))
                    .withActionIconId(R.drawable.ic_pin_drop_black_24dp)
                    .withTextColorId(R.color.spinnerbackground)
                    .withBackgroundColorId(R.color.colorPrimaryDark).withDuration((short) 0).show();
        } catch (Exception e) {

        }
    }

    /**
     * Every result goes to the location provider first, then this screen checks the result code
     * regardless of which request it answers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (playServicesProvider != null) {
            try {
                playServicesProvider.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {

            }
        }



        // After a settings reset the method label and date are refreshed and locating restarts
        // with automatic method selection turned back on.
        if(resultCode==RESET_SETTINGS_RESULT){
            getCalculationMethod();
            startAnimation();
            try {
                // Wrapped in try because calendar may still be unset if no location has loaded
                // yet.
                String formatedDate = new SimpleDateFormat("EEE, dd MMM yyyy").format(calendar.getTime());
                date.setText(formatedDate);
            }catch (Exception e){

            }
            autoCalcNeeded = true;
            // With current location on, the next fix picks the method automatically; with a saved
            // place, startLocation recalculates for today using the stored method.
            startLocation();
            AppUtil.resetAllAlarms(mContext);
            mContext.stopService(new Intent(PrayerTimes.this, AlarmService.class));
            AppUtil.reCreatePrayerNotifications(mContext);

        }


        // After a settings change the stored method has to survive the next calculation.
        if(resultCode==SETTINGS_RESULT){
            getCalculationMethod();

            startAnimation();
            try {
                String formatedDate = new SimpleDateFormat("EEE, dd MMM yyyy").format(calendar.getTime());
                date.setText(formatedDate);
            }catch (Exception e){

            }

            if(preferenceSingleTon.getUseCurrentLocation()){
                // Makes the coming fix keep the user's method; onLocationUpdated sets the flag
                // back to true after using it.
                autoCalcNeeded = false;
                startLocation();
            }else{


                Log.i("FSERVICELOGH", "USing saved location");
                Log.i("FSERVICELOGH", preferenceSingleTon.getLatitude() + "|||" +preferenceSingleTon.getLongitude() + "@Shared Pref from Memory as Default");
                // Saved-place mode recomputes for the day already being browsed, not for today.
                userLat = Double.valueOf(preferenceSingleTon.getLatitude());
                userLong = Double.valueOf(preferenceSingleTon.getLongitude());
                Log.i("FSERVICELOGH", "USing saved location" + userLat +"|||||" + userLong);
                getPrayerTimings(userLat, userLong, calendar.getTime(),false);
                locationArea.setText(preferenceSingleTon.getcurrentPlace());
            }

            // Alarms are rebuilt so notifications use the new settings.
            AppUtil.resetAllAlarms(mContext);
            mContext.stopService(new Intent(PrayerTimes.this, AlarmService.class));
            AppUtil.reCreatePrayerNotifications(mContext);
                    }

                    //Handling the place autocomplete result
                    if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE && resultCode == RESULT_OK) {
                        // A chosen place is not applied straight away. It is held and the user
                        // is asked to confirm first.
                        place = PlaceAutocomplete.getPlace(this, data);
                        if (place != null) {
                            // The picked place is applied only after confirmation in the bottom
                            // sheet.
                            showConfirmationBottomSheet("MANUALSEARCH");
                        } else if (AppUtil.isOnline(this)) {
                            if (userLat == 0 && userLong == 0) {
                                getAddress(userLat, userLong);
                            }
                        }
                    }


                }

            /**
             * Starts the system dialog that resolves location settings; its result returns through
             * onActivityResult with REQUEST_CHECK_SETTINGS.
             */
            public void showLocationSettingsDialogue(PrayerTimes mcontext, Exception e) {
                try {
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    resolvable.startResolutionForResult(
                            this,
                            REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException sendEx) {
                }
            }



            /**
             * Slides the sunrise and sunset icons in; called whenever a new location or settings
             * are applied.
             */
            private void startAnimation() {
                YoYo.with(Techniques.SlideInUp).duration(1000).repeat(0).playOn(findViewById(R.id.sunriseicon));
                YoYo.with(Techniques.SlideInUp).duration(1000).repeat(0).playOn(findViewById(R.id.sunseticon));
            }

            @Override
            protected void onResume() {
                super.onResume();


            }


    /**
     * Blocking reverse geocode of one result; called from fetchAddress in the background, with the
     * label change posted to the UI thread.
     */
    public void getAddress(double glatitude, double glongitude) {
        Geocoder geocoder;

        geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // An empty result list makes get(0) throw, which is not an IOException and so passes
            // to the caller; inside fetchAddress it is caught there.
            final Address obj = geocoder.getFromLocation(glatitude, glongitude, 1).get(0);
            final String area = obj.getAdminArea();
            final String locality = obj.getLocality();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The label shows "locality, admin area", or only the locality when the admin
                    // area is missing; without a locality the label stays as it was.
                    if (area != null && locality != null) {
                        locationArea.setText(obj.getLocality() + ", " + obj.getAdminArea());
                    } else if (locality != null && area == null) {
                        locationArea.setText(obj.getLocality());
                    }
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }

    }



    @Override
    protected void onDestroy() {
        // A fix that has not come by now is no longer wanted.
        if (smartLocation != null) {
            // Stops only the request built in startLocation, with the same provider it was started
            // with.
            smartLocation.location(playServicesProvider).stop();
        }
        super.onDestroy();
    }





            /**
             * Keeps calendar's time of day and changes only the date; monthOfYear is zero-based
             * like Calendar.MONTH.
             */
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                try {

                    // Setting and formatting may fail while calendar is unset; the recalculation
                    // below is guarded separately.
                    calendar.set(year, monthOfYear, dayOfMonth);
                    String formatedDate = new SimpleDateFormat("EEE, dd MMM yyyy").format(calendar.getTime());
                    date.setText(formatedDate);
                } catch (Exception e) {

                }

                try {
                    // Uses the stored method, not an automatic choice.
                    getPrayerTimings(userLat,userLong,calendar.getTime(),false);
                }catch (Exception e){

                }

            }

            /**
             * Toggles the left drawer; used both by the menu button and by drawer items to close
             * it.
             */
            private void handleDrawer() {
                try {
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                }catch (Exception e){

                }
            }

            /**
             * Unlike handleDrawer this never opens the drawer, so it is used from controls outside
             * it.
             */
            private void closeDrawer() {

                try {
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)){
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    }
                }catch (Exception  e){

                }
            }


            /**
             * Shares plain text made of the share message and a store link built from the applink
             * string plus this package name.
             */
            private void shareApplication(Context mContext) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    String provider = mContext.getPackageName();
                    String appname = getResources().getString(R.string.app_name);
                    String link = getResources().getString(R.string.applink) + provider;
                    String s=mContext.getString(R.string.sharetext)+"\n\n"+link;
                    intent.putExtra(Intent.EXTRA_TITLE, "Share " + appname);
                    intent.putExtra(Intent.EXTRA_TEXT, s);
                    // A chooser lets the user pick the app to share with.
                    startActivity(Intent.createChooser(intent, mContext.getString(R.string.sharetext2)));
                } catch (Exception e) {
                    Log.i(getCallingPackage(), e.getMessage());
                }

            }

            /**
             * Opens the URL held in the otherApps string resource with ACTION_VIEW.
             */
            private void otherApplication() {
                try {
                    String s = getText(R.string.otherApps).toString();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(s));
                    startActivity(i);


                } catch (Exception e) {
                    Log.i(getCallingPackage(), e.getMessage());
                }

            }

            /**
             * A second back press within 2000 ms leaves; for example, pressing again after 1.5 s
             * exits, while after 2.5 s the flag is already cleared and the toast shows again.
             */
            @Override
            public void onBackPressed() {
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                    return;
                }
                doubleBackToExitPressedOnce = true;
                Toast.makeText(this, mContext.getString(R.string.exitmsg), Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);


            }

            /**
             * Four tooltips are chained so that dismissing one builds and shows the next: sunrise,
             * date, location icon, then menu button.
             */
            private void setupTutorials() {

                // Runs only if not yet shown and not already running; the running flag matters
                // because updateUI calls this after every calculation.
                if (preferenceSingleTon.getTutShown().equals("0") && preferenceSingleTon.getisTutorialShowing() == 0) {
                    preferenceSingleTon.setisTutorialShowing(1);
                    // The drawer is locked closed so it cannot cover the tooltip targets during
                    // the sequence.
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    tooltip1 = new Tooltip.Builder(sunrise)
                            .setText(mContext.getString(R.string.t1))
                            .setCancelable(true)
                            .setTypeface(tutStyle)
                            .setBackgroundColor(getResources().getColor(R.color.spinnerbackground))
                            .setPadding(getResources().getDimension(R.dimen.tippadding))
                            .setTextColor(getResources().getColor(R.color.tutorialbg))
                            .setCornerRadius(getResources().getDimension(R.dimen.tipcorner))
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(@NonNull Tooltip tooltip) {
                                    // A tap dismisses the tooltip, and its dismiss listener then
                                    // starts the next one.
                                    tooltip1.dismiss();
                                }
                            })
                            .setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    tooltip2 = new Tooltip.Builder(date)
                                            .setText(mContext.getString(R.string.t2))
                                            .setCancelable(true)
                                            .setTypeface(tutStyle)
                                            .setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(@NonNull Tooltip tooltip) {
                                                    tooltip2.dismiss();
                                                }
                                            })
                                            .setBackgroundColor(getResources().getColor(R.color.spinnerbackground))
                                            .setPadding(getResources().getDimension(R.dimen.tippadding))
                                            .setTextColor(getResources().getColor(R.color.tutorialbg))
                                            .setCornerRadius(getResources().getDimension(R.dimen.tipcorner))
                                            .setOnDismissListener(new OnDismissListener() {
                                                @Override
                                                public void onDismiss() {
                                                    tooltip3 = new Tooltip.Builder(locationAreaImg)
                                                            .setText(mContext.getString(R.string.t3))
                                                            .setCancelable(true)
                                                            .setTypeface(tutStyle)
                                                            .setBackgroundColor(getResources().getColor(R.color.spinnerbackground))
                                                            .setPadding(getResources().getDimension(R.dimen.tippadding))
                                                            .setTextColor(getResources().getColor(R.color.tutorialbg))
                                                            .setCornerRadius(getResources().getDimension(R.dimen.tipcorner))
                                                            .setOnClickListener(new OnClickListener() {
                                                                @Override
                                                                public void onClick(@NonNull Tooltip tooltip) {
                                                                    tooltip3.dismiss();
                                                                }
                                                            })
                                                            .setOnDismissListener(new OnDismissListener() {
                                                                @Override
                                                                public void onDismiss() {
                                                                    tooltip4 = new Tooltip.Builder(menuHome)
                                                                            .setText(mContext.getString(R.string.t4))
                                                                            .setCancelable(true)
                                                                            .setGravity(Gravity.BOTTOM)
                                                                            .setTypeface(tutStyle)
                                                                            .setBackgroundColor(getResources().getColor(R.color.spinnerbackground))
                                                                            .setPadding(getResources().getDimension(R.dimen.tippadding))
                                                                            .setTextColor(getResources().getColor(R.color.tutorialbg))
                                                                            .setCornerRadius(getResources().getDimension(R.dimen.tipcorner))
                                                                            .setOnClickListener(new OnClickListener() {
                                                                                @Override
                                                                                public void onClick(@NonNull Tooltip tooltip) {
                                                                                    tooltip4.dismiss();
                                                                                }
                                                                            })
                                                                            .setOnDismissListener(new OnDismissListener() {
                                                                                @Override
                                                                                public void onDismiss() {
                                                                                    // Only dismissing the fourth tooltip marks the
                                                                                    // sequence as seen, clears the running flag and
                                                                                    // unlocks the drawer.
                                                                                    preferenceSingleTon.setTutShown("1");
                                                                                    preferenceSingleTon.setisTutorialShowing(0);
                                                                                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                                                                                }
                                                                            })
                                                                            .show();
                                                                }
                                                            })
                                                            .show();
                                                }
                                            })
                                            .show();
                                }
                            })
                            .show();
                }

            }

            @Override
            protected void onStop() {
                super.onStop();
            }

            /**
             * Handles the fix requested in startLocation; a null location is ignored and any
             * exception is swallowed.
             */
            @Override
            public void onLocationUpdated(Location location) {
                try {

                    if (location != null) {
                        final double lat = location.getLatitude();
                        final double lon = location.getLongitude();

                        if (location != null) {

                            if(snackBar!=null) {
                                // Removes the persistent fetching message shown while waiting for
                                // the fix.
                                snackBar.clear();
                            }

                            userLat = lat;
                            userLong = lon;
                            // Saved coordinates follow each fix, so the saved-place branch and
                            // other readers of these preferences see the latest position.
                            preferenceSingleTon.setLatitude(String.valueOf(userLat));
                            preferenceSingleTon.setLongitude(String.valueOf(userLong));
                            calendar = Calendar.getInstance();
                            date.setText(new SimpleDateFormat("EEE, dd MMM yyyy").format(calendar.getTime()));


                            // Alarms are rebuilt before the times are drawn.
                            AppUtil.resetAllAlarms(mContext);
                            mContext.stopService(new Intent(PrayerTimes.this, AlarmService.class));
                            AppUtil.reCreatePrayerNotifications(mContext);


                            // Consumes the one-shot flag from a settings change: that fix keeps
                            // the stored method and later fixes go back to automatic selection.
                            if (autoCalcNeeded == false) {
                                autoCalcNeeded = true;
                                getPrayerTimings(lat,lon,calendar.getTime(), false);
                            } else {
                                getPrayerTimings(lat,lon,calendar.getTime(), true);
                            }

                            startAnimation();
                            // Offline, the place label is replaced by a message instead of running
                            // the geocoder.
                            if(!AppUtil.isOnline(this)) {
                                locationArea.setText(mContext.getString(R.string.offline2));
                            }else {
                                new fetchAddress().execute(lat, lon);
                            }

                        }
                    }
                } catch (Exception e){

                }
            }

            /**
             * Runs getAddress off the main thread with latitude and longitude as its two
             * arguments.
             */
            private class fetchAddress extends AsyncTask<Double, Void, String> {
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                }

                @Override
                protected String doInBackground(Double... doubles) {
                    String retval="";
                    try {
                        // getAddress changes the label itself via runOnUiThread; the task's return
                        // value is empty on success.
                        getAddress(doubles[0], doubles[1]);
                    }catch (Exception e){
                        // Any exception from the lookup is caught and turned into the offline3
                        // string as the task result.
                        retval=mContext.getString(R.string.offline3);
                    }
                    return retval;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }
            }


            /**
             * Changes the app resources' locale and, from API 17 on, the layout direction, so
             * right-to-left languages are laid out accordingly.
             */
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            private void setLocaleResources(String lang){
                Locale myLocale = new Locale(lang);
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                conf.locale = myLocale;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    conf.setLayoutDirection(myLocale);
                }
                res.updateConfiguration(conf, dm);

            }

            /**
             * Starts a fresh copy of this screen so views are inflated again with the current
             * resources, then calls AppUtil.getLanguages.
             */
            private void restartActivity(Context context){

                Intent intent = new Intent(context, PrayerTimes.class);
                startActivity(intent);
                AppUtil.getLanguages();
            }
        }
