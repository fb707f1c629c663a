/*
 * Shows one non-cancellable prompt for a QiblaActivity when location settings need attention. The
 * isDialogVisible flag stops the same instance from stacking a second copy. OK hands the original
 * exception back to the activity's showLocationSettingsDialogue. Cancel closes the dialog and
 * finishes the activity.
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
import com.ixrodor.ramzan.activities.QiblaActivity;

public class LocationSettingsDialogue {

    Context mContext;
    Button ok,cancel;
    TextView mTitle,mInfo;
    /**
     * This guard is per instance. Two LocationSettingsDialogue objects can still show two dialogs
     * at once.
     */
    boolean isDialogVisible=false;

    public void showDialog(final QiblaActivity mcontext, final Exception e) {

        if(!isDialogVisible) {

            mContext=mcontext;
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialogue_locationsettings);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            ok = (Button) dialog.findViewById(R.id.ok);
            cancel = (Button) dialog.findViewById(R.id.cancel);

            isDialogVisible = true;
            dialog.show();

            ok.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The flag is reset before the activity callback runs, so a showDialog call
                    // made during that callback on this instance is allowed to show a new dialog.
                    isDialogVisible=false;
                    // The exception captured when the dialog opened is passed back unchanged so
                    // the activity can act on it.
                    mcontext.showLocationSettingsDialogue(mcontext,e);
                    dialog.dismiss();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    isDialogVisible=false;
                    dialog.dismiss();
                    try{
                        // Leaving without fixing the settings ends the screen. Any exception from
                        // finish is swallowed.
                        mcontext.finish();
                    }catch (Exception e1){

                    }

                }
            });
        }
    }

}
