/*
 * Builds the view for a time-picker popup. newInstance stores the title, the initial hour and
 * minute, the button label resource IDs and the listener. createView then inflates the layout,
 * fills a 24-hour TimePicker with those values and wires both buttons to the TimePopupListener. On
 * OK the listener receives the picked hour and minute, read when the button is clicked.
 */
package it.obderix.sealux.helpers.popups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import it.obderix.arca.R;
import it.obderix.sealux.helpers.popups.listener.TimePopupListener;

public class TimePopup  implements PopupView {
    private View mRoot = null;
    private String mTitle = null;
    private int mCancelID = 0;
    private int mOKID = 0;
    private Button mCancelButton = null;
    private Button mSaveButton = null;
    private TimePopupListener mListener = null;
    private TimePicker mTimePicker = null;
    /**
     * Start at 0 when setHour or setMinute is never called, so the picker would then open at
     * 00:00.
     */
    private int hour;
    private int minute;


    public static TimePopup newInstance(String title, int hour, int minute, int ok, int cancel, TimePopupListener listener) {
        TimePopup dialog = new TimePopup();
        dialog.setTitle(title);
        dialog.setHour(hour);
        dialog.setMinute(minute);
        dialog.setOK(ok);
        dialog.setCancel(cancel);
        dialog.setListener(listener);
        return dialog;
    }

    /**
     * Unlike TextPopup, both buttons are always visible, so mOKID and mCancelID must both be valid
     * string resource IDs. The title is set even when it is null.
     */
    @Override
    public View createView(Context context) {

        mRoot = (View) LayoutInflater.from(context).inflate(R.layout.popup_timepicker, null);
        ((TextView) mRoot.findViewById(R.id.dialog_text_title)).setText(mTitle);
        mTimePicker = ((TimePicker)mRoot.findViewById(R.id.timePicker));
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);
        // 24-hour mode makes the shown value match the 0–23 hour passed to setCurrentHour.
        mTimePicker.setIs24HourView(true);
        mSaveButton = (Button) mRoot.findViewById(R.id.dialog_text_ok);
        mSaveButton.setText(context.getResources().getText(mOKID));
        mSaveButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                if (mListener != null) {
                    // The three trailing extra values are always -1 for this popup.
                    mListener.onOK(mRoot,mTimePicker.getCurrentHour(),mTimePicker.getCurrentMinute(),-1,-1,-1);

                }
            }
        });
        mCancelButton =  (Button) mRoot.findViewById(R.id.dialog_text_cancel);
        mCancelButton.setText(context.getResources().getText(mCancelID));
        mCancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                if (mListener != null)
                    mListener.onCancel(mRoot);
            }
        });
        return mRoot;
    }



    public void setListener(TimePopupListener listener) {
        this.mListener=listener;
        }




    public void setTitle(String title) {
        this.mTitle = title;
    }
    public void setHour(int hour) {
        this.hour=hour;
    }
    public void setMinute(int minute) {
        this.minute=minute;
    }

    public void setCancel(int cancelID) {
        this.mCancelID = cancelID;
    }

    public void setOK(int okID) {
        this.mOKID = okID;
    }

}
