/*
 * Builds a fresh title-less dialog on every showDialog call, fills in the app's version name from
 * the package manager, and shows it. The ok button only dismisses it.
 */
package com.ixrodor.ramzan.dialogues;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixrodor.ramzan.R;

public class AboutDialogue {

    Context mContext;
    Button ok;
    TextView mVersion;

    public void showDialog(final Context mcontext) {

        mContext=mcontext;
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogue_about);

        // A transparent window background leaves only the shape drawn by the layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ok=(Button) dialog.findViewById(R.id.ok);
        mVersion=(TextView) dialog.findViewById(R.id.about_version);
        try {
            // getPackageInfo throws NameNotFoundException on failure; the catch then leaves the
            // version text as the layout set it.
            String version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            mVersion.setText(mContext.getString(R.string.about_version, version));
        } catch (Exception e) {

        }

        dialog.show();

        ok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
