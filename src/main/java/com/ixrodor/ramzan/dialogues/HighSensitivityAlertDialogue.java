/*
 * Shows a full-screen dialog that cannot be cancelled and logs an analytics view event when it
 * opens. The OK button reads the stored intensity each time it is pressed. While the intensity is
 * 1, a toast appears and the dialog stays open. Any other value clears the window-in-dialogue
 * preference and closes it.
 */
package com.ixrodor.ramzan.dialogues;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.ixrodor.ramzan.R;
import com.ixrodor.ramzan.utils.SharedPreferenceSingleTon;

public class HighSensitivityAlertDialogue {

    Context mContext;
    Button ok;

    public void showDialog(final Context mcontext) {
        mContext=mcontext;
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogue_highalert);

        // Matching the parent in both directions and using a transparent window background lets
        // the layout draw over the whole screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches do nothing, so the OK handler is the only way out.
        dialog.setCancelable(false);
        ok=(Button) dialog.findViewById(R.id.ok);
        dialog.show();

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Qibla Finder High Sensitivity")
                .putContentType("Page")
                .putContentId("Qibla Finder High Sensitivity"));



        ok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                SharedPreferenceSingleTon preferenceSingleTon=SharedPreferenceSingleTon.getmInstance();
                // The context passed to showDialog must be an Activity, or this cast throws when
                // OK is pressed.
                preferenceSingleTon.initialize((Activity)mcontext);

                    if(preferenceSingleTon.getIntensity()==1){
                        Toast.makeText(mcontext,"High Intensity",Toast.LENGTH_SHORT).show();
                    }else{
                        // Setting this to 0 records that the dialog is no longer on screen, and it
                        // is done only on the dismiss path.
                        preferenceSingleTon.setWindowinDialogue(0);
                        dialog.dismiss();
                    }



            }
        });
    }

}
