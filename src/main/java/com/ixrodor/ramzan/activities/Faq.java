/*
 * Screen that only shows the activity_faq layout; its back image finishes the activity, returning
 * to whatever opened it.
 */
package com.ixrodor.ramzan.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.ixrodor.ramzan.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The app's questions and answers; the layout holds them as string resources.
 */
public class Faq extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the custom fonts to the text views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
