/*
 * Tells the user the device lacks the needed sensor through a non-cancellable dialog with one OK
 * button. An analytics event is logged as the dialog appears. Pressing OK dismisses the dialog,
 * clears the sensor-dialogue preference and finishes the hosting activity. The context given to
 * showDialog therefore has to be an Activity.
 */
package com.ixrodor.ramzan.dialogues;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.ixrodor.ramzan.R;
import com.ixrodor.ramzan.utils.SharedPreferenceSingleTon;

public class SensorDialogue {

    Context mContext;
    Button ok,cancel;
    TextView mTitle,mInfo;

    public void showDialog(final Context mcontext) {

        mContext=mcontext;
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogue_levelup);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cancelling is turned off so the preference reset and activity finish in the OK handler
        // are never skipped.
        dialog.setCancelable(false);
        ok=(Button) dialog.findViewById(R.id.ok);

        dialog.show();

        ok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the activity finishes, so its window is not left
                // attached to an ending activity.
                dialog.dismiss();

                // A context that is not an Activity makes this cast throw on click, before the
                // preference is reset.
                Activity act=(Activity) mcontext;

                SharedPreferenceSingleTon preferenceSingleTon=SharedPreferenceSingleTon.getmInstance();
                preferenceSingleTon.initialize(mcontext);
                // Resets the flag to 0 so other code reading it sees that this dialog has closed.
                preferenceSingleTon.setWindowinDialogueSensor(0);

                try{
                    act.finish();
                }catch (Exception e){

                }

            }
        });

        // This is logged right after the dialog is shown, not when OK is pressed.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Sensor")
                .putContentType("Page")
                .putContentId("No Sensor Found"));

    }

}
