/*
 * Qibla screen: onCreate finds the dial, arrow and heading views, then asks SmartLocation for a
 * single location fix. When the fix arrives, a QiblaDirectionCompass is built from those views and
 * the fix's longitude, latitude and altitude. The compass field is the only state shared between
 * the location callback and onDestroy, which hands cleanup to the compass if one was built.
 * showLocationSettingsDialogue starts the Play services resolution screen and asks for its result
 * under REQUEST_CHECK_SETTINGS.
 */
package com.ixrodor.ramzan.activities;

import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.ResolvableApiException;
import com.ixrodor.ramzan.R;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Takes one location fix, then lets QiblaDirectionCompass turn the dial and the arrow.
 */
public class QiblaActivity extends AppCompatActivity {
    private static final int REQUEST_CHECK_SETTINGS = 125;
    /**
     * These views are created by the layout and passed to the compass, which moves them.
     */
    ImageView compassDial, arrow, back;
    TextView heading;
    /**
     * Null until the fix arrives, and it stays null if the screen closes first.
     */
    QiblaDirectionCompass compass;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qibla);
        compassDial = (ImageView) findViewById(R.id.qibla_dial);
        arrow = (ImageView) findViewById(R.id.qibla_arrow);
        heading = (TextView) findViewById(R.id.qibla_heading);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        try {
            // oneFix delivers at most one update and then stops listening; the callback runs
            // later, after onCreate has returned.
            SmartLocation.with(this).location()
                    .oneFix()
                    .start(new OnLocationUpdatedListener() {
                        @Override
                        public void onLocationUpdated(Location location) {
                            // The compass registers its sensor listener in its constructor.
                            if (location != null && !isFinishing()) {
                                compass = new QiblaDirectionCompass(QiblaActivity.this, compassDial, arrow, heading,
                                        location.getLongitude(), location.getLatitude(), location.getAltitude());
                            }
                        }
                    });
        } catch (Exception e) {

        }
    }

    public void showLocationSettingsDialogue(QiblaActivity mcontext, Exception e) {
        try {
            // The cast requires e to be a ResolvableApiException; startResolutionForResult shows
            // the settings screen and reports back to this activity under REQUEST_CHECK_SETTINGS.
            ResolvableApiException resolvable = (ResolvableApiException) e;
            resolvable.startResolutionForResult(
                    this,
                    REQUEST_CHECK_SETTINGS);
        } catch (IntentSender.SendIntentException sendEx) {
        }
    }

    @Override
    protected void onDestroy() {
        // The compass exists only if a fix came in before the screen closed, so the check avoids a
        // NullPointerException.
        if (compass != null) {
            compass.onDestroy();
        }
        super.onDestroy();
    }
}
