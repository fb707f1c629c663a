/*
 * Lets the user edit the stored prayer-time settings: calculation method, juristic method,
 * high-latitude rule, 12- or 24-hour format and per-prayer minute offsets. onCreate reads the
 * preferences singleton, wires each widget to a field, then calls loadSavedSettings to copy the
 * stored values into the widgets. saveUserSettings writes spinner indexes and fields back and
 * finishes with result 777, or 778 after a reset. The reset switch opens a confirmation dialog
 * that restores defaults and triggers save one second later. The activity finishes on any pause
 * unless picklocationClicked is set, so unsaved edits are dropped when the user leaves.
 */
package com.ixrodor.ramzan.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.github.mrengineer13.snackbar.SnackBar;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kyleduo.switchbutton.SwitchButton;
import com.ixrodor.ramzan.R;
import com.ixrodor.ramzan.utils.AppConstants;
import com.ixrodor.ramzan.utils.AppUtil;
import com.ixrodor.ramzan.utils.SharedPreferenceSingleTon;
import com.ixrodor.ramzan.utils.TimezoneMapper;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import me.himanshusoni.quantityview.QuantityView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PrayerSettings extends AppCompatActivity {
    private Context mContext;
    TextView locName;

    private Button saveSettings, cancelSettings;
    private SwitchButton timeFormat,adjustmentsSwitch,resetDefault;
    private String[] cMethods,cJuristics,cHighlats;
    /**
     * Working copies of stored settings read in onCreate; only timeScheme is written back on save
     * (0 when the switch is checked for 24-hour, 1 for 12-hour), while the three methods are saved
     * from the spinners' selected indexes.
     */
    private int timeScheme,calculationMethod,juristicsMethod,highLat;
    private MaterialSpinner spinnerMethod,spinnerJuristics,spinnerHighlats;
    private SharedPreferenceSingleTon preferenceSingleTon;
    /**
     * Coordinates of the last location fix or picked place; they stay 0 until one arrives and are
     * used to look up a timezone for choosing the calculation method.
     */
    double userLat = 0;
    double userLong = 0;

    /**
     * Saved as the use-current-location preference; cleared when a place is picked and set back to
     * true by a confirmed reset.
     */
    boolean useCurrentLocation = true;
    /**
     * While true, onPause leaves the activity running; onActivityResult clears it when the place
     * picker request returns.
     */
    boolean picklocationClicked = false;
    /**
     * Set only by confirming the reset dialog; it makes save return result 778 instead of 777.
     */
    boolean resetClicked = false;

    RelativeLayout locationSettings;
    /**
     * Request code that onActivityResult matches to recognise the place picker result.
     */
    private static int PLACE_AUTOCOMPLETE_REQUEST_CODE = 126;
    SnackBar mSnackBar;
    private ImageView back;
    private AlertDialog.Builder resetDialogueBuilder;
    private AlertDialog resetDialogue;
    /**
     * True while the reset switch is on; save then zeros the stored offsets and turns the switch
     * back off.
     */
    private boolean resetButtonEnabled = false;
    private LinearLayout adjustWrapper;
    /**
     * Mirrors the adjustments switch and decides whether save stores the five offsets with
     * isPrayerAdjusted 1, or only sets that flag to 0.
     */
    private boolean needPrayerAdjustments = false;
    /**
     * Latest values of p1 to p5, kept current by their change listeners and saved as the Fajr,
     * Dhuhr, Asr, Maghrib and Isha offsets in that order.
     */
    private int  adjustP1,adjustP2,adjustP3,adjustP4,adjustP5;
    private QuantityView p1,p2,p3,p4,p5;

    @Override
    protected void onPause() {
        // Any pause other than one marked by picklocationClicked closes the screen, discarding
        // edits that were not saved.
        super.onPause();
        if(!picklocationClicked)
            finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayer_settings);
        mContext = this;
        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();

        // Initialized with this activity's context before the getters below read from it.
        preferenceSingleTon.initialize(mContext);

        if(!preferenceSingleTon.getUseCurrentLocation()) {
            useCurrentLocation=false;
        }
        adjustWrapper = (LinearLayout)findViewById(R.id.adjustwrapper);
        locationSettings = (RelativeLayout)findViewById(R.id.locsettings);
        locName = (TextView)findViewById(R.id.locname);
        // Read here because loadSavedSettings sets the time switch without firing its listener, so
        // timeScheme would otherwise keep its default of 0.
        timeScheme = preferenceSingleTon.getTimeFormat();
        calculationMethod=preferenceSingleTon.getcalculationMethod();
        juristicsMethod=preferenceSingleTon.getJuristic();
        highLat = preferenceSingleTon.getHighLats();

        p1=(QuantityView)findViewById(R.id.p1);
        p2=(QuantityView)findViewById(R.id.p2);
        p3=(QuantityView)findViewById(R.id.p3);
        p4=(QuantityView)findViewById(R.id.p4);
        p5=(QuantityView)findViewById(R.id.p5);
        // Each picker listener copies its new value into the matching adjustP field, the only
        // place those fields change; save reads the fields, not the views.
        p1.setOnQuantityChangeListener(new QuantityView.OnQuantityChangeListener() {
            @Override
            public void onQuantityChanged(int oldQuantity, int newQuantity, boolean programmatically) {
                adjustP1 = newQuantity;
            }

            @Override
            public void onLimitReached() {

            }
        });
        p2.setOnQuantityChangeListener(new QuantityView.OnQuantityChangeListener() {
            @Override
            public void onQuantityChanged(int oldQuantity, int newQuantity, boolean programmatically) {
                adjustP2 = newQuantity;
            }

            @Override
            public void onLimitReached() {

            }
        });
        p3.setOnQuantityChangeListener(new QuantityView.OnQuantityChangeListener() {
            @Override
            public void onQuantityChanged(int oldQuantity, int newQuantity, boolean programmatically) {
                adjustP3 = newQuantity;
            }

            @Override
            public void onLimitReached() {

            }
        });
        p4.setOnQuantityChangeListener(new QuantityView.OnQuantityChangeListener() {
            @Override
            public void onQuantityChanged(int oldQuantity, int newQuantity, boolean programmatically) {
                adjustP4 = newQuantity;
            }

            @Override
            public void onLimitReached() {

            }
        });
        p5.setOnQuantityChangeListener(new QuantityView.OnQuantityChangeListener() {
            @Override
            public void onQuantityChanged(int oldQuantity, int newQuantity, boolean programmatically) {
                adjustP5 = newQuantity;
            }

            @Override
            public void onLimitReached() {

            }
        });


        locationSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        resetDefault=(SwitchButton)findViewById(R.id.reset);
        adjustmentsSwitch=(SwitchButton)findViewById(R.id.adjust);
        timeFormat=(SwitchButton)findViewById(R.id.timeFormat);
        // Checked stores timeScheme 0 and logs 24-hour, unchecked stores 1 and logs 12-hour; the
        // value is only persisted when save runs.
        timeFormat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Prayer Settings")
                            .putContentType("TIME")
                            .putContentId("24 HR"));
                    timeScheme=0;
                }else {
                    Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Prayer Settings")
                            .putContentType("TIME")
                            .putContentId("12 HR"));
                    timeScheme=1;
                }
            }
        });
        // Besides tracking the flag, this shows or hides the row of offset pickers, so the pickers
        // are visible exactly when their values will be saved.
        adjustmentsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Prayer Settings")
                            .putContentType("Adjustments")
                            .putContentId("ON"));
                    needPrayerAdjustments = true;
                    adjustWrapper.setVisibility(View.VISIBLE);
                }else {
                    Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Prayer Settings")
                            .putContentType("Adjustments")
                            .putContentId("OFF"));
                    needPrayerAdjustments = false;
                    adjustWrapper.setVisibility(View.GONE);
                }
            }
        });
        // The reset switch is set off before its listener is attached, so this cannot open the
        // reset dialog during setup.
        resetDefault.setChecked(false);
        adjustmentsSwitch.setChecked(false);
        // Turning the switch on opens the confirmation dialog; cancelling toggles it back, which
        // lands in the else branch and clears resetButtonEnabled.
        resetDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Prayer Settings")
                            .putContentType("RESET SETTINGS")
                            .putContentId("RESET"));

                    resetButtonEnabled=true;
                    showResetDefaultDialogue();
                }else {
                    resetButtonEnabled=false;
                }
            }
        });

        // The string arrays fill the spinners in order, so each stored method value is an index
        // into its array; saveUserSettings also indexes these arrays for analytics.
        cMethods = mContext.getResources().getStringArray(R.array.calculationmethods);
        cHighlats = mContext.getResources().getStringArray(R.array.highlats);
        cJuristics = mContext.getResources().getStringArray(R.array.juristics);
        spinnerMethod = (MaterialSpinner) findViewById(R.id.methodspinner);
        spinnerMethod.setItems(cMethods);
        spinnerJuristics = (MaterialSpinner) findViewById(R.id.juristicspinner);
        spinnerJuristics.setItems(cJuristics);
        spinnerJuristics
                .setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(MaterialSpinner view, int position, long id,
                                               String item) {

                    }
                });
        spinnerHighlats = (MaterialSpinner) findViewById(R.id.highlatspinner);
        spinnerHighlats.setItems(cHighlats);
        spinnerHighlats
                .setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(MaterialSpinner view, int position, long id,
                                               String item) {
                    }
                });
        saveSettings = (Button)findViewById(R.id.savesettings);
        saveSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveUserSettings();
            }
        });
        cancelSettings =(Button)findViewById(R.id.cancel);
        cancelSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Runs after every widget and listener exists, because it toggles the adjustments switch
        // with its event and relies on that listener to set needPrayerAdjustments.
        loadSavedSettings();
        back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Requests a single location fix and, when one arrives, maps its coordinates to a timezone and
     * preselects the calculation method AppUtil picks for that zone; any exception from starting
     * the request is swallowed.
     */
    private void fetchCurrentLocation() {

        try {
            SmartLocation.with(this).location()
                    .oneFix()

                    .start(new OnLocationUpdatedListener() {

                        @Override
                        public void onLocationUpdated(Location location) {
                            if (location != null) {
                                Log.i("ALARM_SERVICE", "location recieved:"+location.getLatitude()+ "|||"+location.getLongitude());
                                userLat = location.getLatitude();
                                userLong = location.getLongitude();
                                String timezone = TimezoneMapper.latLngToTimezoneString(userLat,userLong);
                                spinnerMethod.setSelectedIndex(AppUtil.getAutoCalculationMethod(timezone));

                            }
                        }
                    });
        } catch (Exception e) {

        }


    }


    /**
     * Writes the current screen state to preferences, then finishes with a result code telling the
     * caller whether defaults were restored.
     */
    private void saveUserSettings() {
        if(useCurrentLocation){
            preferenceSingleTon.setUseCurrentLocation(true);
        }else{
            preferenceSingleTon.setUseCurrentLocation(false);
        }
        // Spinner indexes are stored directly as the method values, tying each preference to the
        // order of its string array.
        preferenceSingleTon.setcalculationMethod(spinnerMethod.getSelectedIndex());
        preferenceSingleTon.setJuristic(spinnerJuristics.getSelectedIndex());
        preferenceSingleTon.setHighLats(spinnerHighlats.getSelectedIndex());
        preferenceSingleTon.setTimeFormat(timeScheme);
        // The array lookups sit in a try so a failure while logging cannot stop the save; the
        // settings above are already written by then.
        try {
            Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Prayer Settings")
                    .putContentType("CALCULATION METHOD")
                    .putContentId(cMethods[spinnerMethod.getSelectedIndex()]));
            Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Prayer Settings")
                    .putContentType("HIGHLATS METHOD")
                    .putContentId(cHighlats[spinnerHighlats.getSelectedIndex()]));
            Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Prayer Settings")
                    .putContentType("JURISTICS METHOD")
                    .putContentId(cJuristics[spinnerJuristics.getSelectedIndex()]));
        }catch (Exception e){}

        // Zeroing comes before the adjustments branch, so if adjustments are still on the entered
        // offsets overwrite the zeros; after a confirmed reset the switch was turned off, so the
        // zeros stand.
        if(resetButtonEnabled){
            resetButtonEnabled=false;
            // Flips the reset switch back off without invoking its listener.
            resetDefault.toggleNoEvent();
            preferenceSingleTon.setAdjustFajr(String.valueOf(0));
            preferenceSingleTon.setAdjustDuhr(String.valueOf(0));
            preferenceSingleTon.setAdjustAsr(String.valueOf(0));
            preferenceSingleTon.setAdjustMagrib(String.valueOf(0));
            preferenceSingleTon.setAdjustIshah(String.valueOf(0));
        }
        if(needPrayerAdjustments){
            preferenceSingleTon.setIsPrayerAdjusted(1);
            preferenceSingleTon.setAdjustFajr(String.valueOf(adjustP1));
            preferenceSingleTon.setAdjustDuhr(String.valueOf(adjustP2));
            preferenceSingleTon.setAdjustAsr(String.valueOf(adjustP3));
            preferenceSingleTon.setAdjustMagrib(String.valueOf(adjustP4));
            preferenceSingleTon.setAdjustIshah(String.valueOf(adjustP5));
        }else{
            preferenceSingleTon.setIsPrayerAdjusted(0);
        }
        // 778 signals that defaults were restored and 777 a normal save; both return an empty
        // Intent.
        if(resetClicked) {
            Intent intent = new Intent();
            setResult(778,intent);
            finish();
        }
        else {
            Intent intent = new Intent();
            setResult(777,intent);
            finish();
        }
    }

    /**
     * Builds a non-cancellable confirmation dialog, so it closes only through Reset or Cancel,
     * each of which dismisses it.
     */
    private void showResetDefaultDialogue() {
        resetDialogueBuilder = new AlertDialog.Builder(mContext,R.style.myDialogueStyle);
        resetDialogueBuilder.setTitle(mContext.getString(R.string.reset));
        resetDialogueBuilder.setMessage(mContext.getString(R.string.resetmsg));
        resetDialogueBuilder.setCancelable(false);
        resetDialogueBuilder.setPositiveButton(mContext.getString(R.string.reset), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Defaults are index 2 for the calculation method, 0 for the juristic method and 3
                // for the high-latitude rule.
                spinnerMethod.setSelectedIndex(2);
                spinnerJuristics.setSelectedIndex(0);
                spinnerHighlats.setSelectedIndex(3);
                useCurrentLocation = true;
                resetClicked=true;
                p1.setQuantity(0);
                p2.setQuantity(0);
                p3.setQuantity(0);
                p4.setQuantity(0);
                p5.setQuantity(0);
                // Toggling fires the adjustments listener, which sets needPrayerAdjustments to
                // false and hides the pickers, so save then stores isPrayerAdjusted 0.
                if(needPrayerAdjustments)
                    adjustmentsSwitch.toggle();

                // The default is 12-hour: if the switch is on (timeScheme 0), toggling fires its
                // listener and sets timeScheme to 1.
                if(timeScheme==0){
                    timeFormat.toggle();
                }


                resetDialogue.dismiss();
                mSnackBar = new SnackBar.Builder(PrayerSettings.this)
                        .withMessageId(R.string.resetDefault)
                        .withBackgroundColorId(R.color.colorPrimaryDark)
                        .withDuration(AppConstants.MEDUIM_SNACK)
                        .show();
                // Save runs one second later by clicking the button, so the snackbar shows before
                // saveUserSettings finishes the activity with result 778.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveSettings.performClick();
                    }
                }, 1000);

            }
        });
        resetDialogueBuilder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Turning the switch off fires its listener with false, clearing
                // resetButtonEnabled so a later save does not zero the offsets.
                resetDefault.toggle();
            resetDialogue.dismiss();
            }
        });
        resetDialogue = resetDialogueBuilder.create();
        resetDialogue.show();
    }

    /**
     * Copies stored preferences into the widgets; called once from onCreate after all listeners
     * exist.
     */
    private void loadSavedSettings() {
        if(preferenceSingleTon.getUseCurrentLocation()==true){
            useCurrentLocation=true;
            locName.setText(mContext.getString(R.string.cuurloc));
        }else {
            useCurrentLocation=false;
            locName.setText(preferenceSingleTon.getcurrentPlace());
        }

        if(preferenceSingleTon.getTimeFormat()==0){
            // Switches the time format to 24-hour without firing the listener; timeScheme already
            // holds 0 from onCreate.
            timeFormat.toggleImmediatelyNoEvent();
        }

        if(preferenceSingleTon.getIsPrayerAdjusted()==1){
            // Toggles with its event so the listener sets needPrayerAdjustments to true; the
            // visibility call repeats what the listener does.
            adjustmentsSwitch.toggleImmediately();
            adjustWrapper.setVisibility(View.VISIBLE);
        }else{
            adjustWrapper.setVisibility(View.GONE);
        }

        spinnerMethod.setSelectedIndex(preferenceSingleTon.getcalculationMethod());
        spinnerHighlats.setSelectedIndex(preferenceSingleTon.getHighLats());
        spinnerJuristics.setSelectedIndex(preferenceSingleTon.getJuristic());
        // Offsets are stored as strings; Integer.parseInt throws NumberFormatException on anything
        // but a plain integer, and save writes them with String.valueOf of an int.
        p1.setQuantity(Integer.parseInt(preferenceSingleTon.getAdjustFajr()));
        p2.setQuantity(Integer.parseInt(preferenceSingleTon.getAdjustDuhr()));
        p3.setQuantity(Integer.parseInt(preferenceSingleTon.getAdjustAsr()));
        p4.setQuantity(Integer.parseInt(preferenceSingleTon.getAdjustMagrib()));
        p5.setQuantity(Integer.parseInt(preferenceSingleTon.getAdjustIshah()));
    }

    @Override
    public void onBackPressed() {
       // Back leaves without saving, the same as the cancel and back buttons.
       finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the place picker request is handled; other request codes get just the superclass
        // handling.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            picklocationClicked=false;
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                if(place!=null)
                {
                    // A picked place turns off current-location mode and preselects the
                    // calculation method for the timezone at its coordinates.
                    useCurrentLocation = false;
                    userLat = place.getLatLng().latitude;
                    userLong = place.getLatLng().longitude;

                    String area = place.getName().toString();
                    String address = place.getAddress() == null ? null : place.getAddress().toString();
                    String timezone = TimezoneMapper.latLngToTimezoneString(userLat,userLong);
                    spinnerMethod.setSelectedIndex(AppUtil.getAutoCalculationMethod(timezone));

                    // The label shows the full address when the place has one and falls back to
                    // its name otherwise; the same text is logged as a search query.
                    if(area != null){
                        if(address == null){
                            Answers.getInstance().logSearch(new SearchEvent()
                                    .putQuery(area));

                            locName.setText(area);
                        }else {
                            Answers.getInstance().logSearch(new SearchEvent()
                                    .putQuery(address));
                            locName.setText(address);
                        }

                        Log.i("PLACESAPI", "Place: " + place.getName() +place.getLatLng().latitude+place.getLatLng().longitude);

                    } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                        PlaceAutocomplete.getStatus(this, data);
                    }
                }
            }
        }}


}
