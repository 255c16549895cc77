/*
 * Builds the content view of a scenario text-entry popup with an optional title, description, text
 * field, save and cancel buttons, and a position picker. The static factory stores each setting,
 * and createView then inflates the layout and shows or hides each part according to those
 * settings. Taps on the buttons go to the TextPopupListener along with the root view; save also
 * passes the entered text and the scene position, which the picker can set anywhere from 1 to 9.
 */
package it.obderix.sealux.helpers.popups;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.popups.listener.TextPopupListener;

public class ScenarioTextPopup {

    private View mRoot = null;

    private String mTitle = null;
    private String mDescription = null;
    private String mText = null;
    private String mHint = null;
    private EditText mEditText = null;

    private int mOKID;
    private Button mSaveButton;

    private int mCancelID;
    private Button mCancelButton;

    private Button mPosition;

    /**
     * -1 means no ring tone, and any other value makes createView play ring tone 2; mOKID,
     * mCancelID and mScenePos use -1 in the same way to hide their control.
     */
    private int mRingToneID = -1;

    private TextPopupListener mListener = null;
    private int mInputType = 0;
    /**
     * Scene position passed to onOK; it starts as given and is overwritten by the picker.
     */
    private int mScenePos;

    public static ScenarioTextPopup newInstance(String title, String description, String text, String hint, int inputType, int scenePos,
                                                int saveID, int cancelID, int ringToneID, TextPopupListener listener)
    {
        ScenarioTextPopup popup = new ScenarioTextPopup();
        popup.setTitle(title);
        popup.setDescription(description);
        popup.setText(text);
        popup.setInputType(inputType);
        popup.setHint(hint);
        popup.setScenePos(scenePos);
        popup.setOK(saveID);
        popup.setCancel(cancelID);
        popup.setListener(listener);
        popup.setRingToneID(ringToneID);

        return popup;
    }

    /**
     * Title, description, text, hint, input type and button IDs are read only here, so later
     * setter calls do not change an already built view. The listener and scene position are read
     * again at click time.
     */
    public View createView(final Context context) {
        mRoot = LayoutInflater.from(context).inflate(R.layout.scene_popup_text, null);

        TextView titleView = (TextView)mRoot.findViewById(R.id.dialog_text_title);
        if (mTitle != null)
        {
            titleView.setText(mTitle);
            titleView.setVisibility(View.VISIBLE);
        }
        else
            titleView.setVisibility(View.GONE);
        TextView descView = (TextView)mRoot.findViewById(R.id.dialog_text_description);
        if (mDescription != null)
        {
            descView.setText(mDescription);
            descView.setVisibility(View.VISIBLE);
        }
        else
            descView.setVisibility(View.GONE);

        mEditText = (EditText)mRoot.findViewById(R.id.dialog_text_edit);
        // A null text hides the field; the input type and hint are applied to it either way.
        if (mText != null)
        {
            mEditText.setText(mText);
            mEditText.setVisibility(View.VISIBLE);
        }
        else
            mEditText.setVisibility(View.GONE);
        mEditText.setInputType(mInputType);
        if (mHint != null)
            mEditText.setHint(mHint);

        // save
        mSaveButton = (Button)mRoot.findViewById(R.id.dialog_text_ok);
        // -1 hides the button; any other value must be a string resource ID for its label. Without
        // a listener a tap does nothing.
        if (mOKID == -1)
            mSaveButton.setVisibility(View.GONE);
        else {
            mSaveButton.setVisibility(View.VISIBLE);
            mSaveButton.setText(context.getResources().getText(mOKID));
            mSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null)
                        mListener.onOK(mRoot, mEditText.getText().toString(), mScenePos);
                }
            });
        }

        // cancel
        mCancelButton = (Button)mRoot.findViewById(R.id.dialog_text_cancel);
        // Same rules as the save button, but onCancel gets only the root view.
        if (mCancelID == -1)
            mCancelButton.setVisibility(View.GONE);
        else {
            mCancelButton.setVisibility(View.VISIBLE);
            mCancelButton.setText(context.getResources().getText(mCancelID));
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null)
                        mListener.onCancel(mRoot);
                }
            });
        }

        // ringtone
        if (mRingToneID != -1)
            ArcaApp.get().getSoundManager().playRingTone(2);

        mPosition = (Button)mRoot.findViewById(R.id.dialog_position);
        // -1 hides the position button, but its label and picker are set up either way.
        if (mScenePos == -1)
            mPosition.setVisibility(View.GONE);
        else
            mPosition.setVisibility(View.VISIBLE);

        mPosition.setText(context.getString(R.string.scenario_position, mScenePos));
        mPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker lists positions 1 to 9. The chosen index is zero-based, so tapping
                // the third entry (index 2) sets position 3 and relabels the button.
                AlertDialog.Builder positionBuilder = new AlertDialog.Builder(context);

                positionBuilder.setTitle(context.getString(R.string.scenario_select_position));
                final CharSequence[] items = { context.getString(R.string.scenario_position_long, 1),
                        context.getString(R.string.scenario_position_long, 2),
                        context.getString(R.string.scenario_position_long, 3),
                        context.getString(R.string.scenario_position_long, 4),
                        context.getString(R.string.scenario_position_long, 5),
                        context.getString(R.string.scenario_position_long, 6),
                        context.getString(R.string.scenario_position_long, 7),
                        context.getString(R.string.scenario_position_long, 8),
                        context.getString(R.string.scenario_position_long, 9) };
                positionBuilder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();

                        mScenePos = item+1;

                        mPosition.setText(context.getString(R.string.scenario_position, mScenePos));
                    }

                });

                positionBuilder.show();
            }
        });

        return mRoot;
    }

    /**
     * Setters only store values; createView and the click handlers read them.
     */
    public void setDescription(String description) { this.mDescription = description; }
    public void setListener(TextPopupListener listener) { this.mListener = listener; }
    public void setText(String text) { this.mText = text; }
    public void setTitle(String title) { this.mTitle = title; }
    public void setInputType(int inputType) { this.mInputType = inputType; }
    public void setHint(String hint) { this.mHint = hint; }
    public void setCancel(int cancel) { this.mCancelID = cancel; }
    public void setOK(int ok) { this.mOKID = ok; }
    public void setRingToneID(int ringToneID) { this.mRingToneID = ringToneID; }
    public void setScenePos(int position) {
        this.mScenePos = position;
    }
}
