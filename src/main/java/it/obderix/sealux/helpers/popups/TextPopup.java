/*
 * Builds the view for a text-entry popup. Configuration is first stored through the setters, which
 * newInstance calls in one go. createView then inflates the layout and shows or hides the title,
 * description, edit field and buttons depending on which values were set. Button clicks are
 * forwarded to the TextPopupListener, which receives the root view. The popup never dismisses
 * itself, so closing it is left to the listener or its caller.
 */
package it.obderix.sealux.helpers.popups;

import android.content.Context;
import android.media.RingtoneManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.popups.listener.TextPopupListener;
import it.obderix.sealux.utils.SoftKeyboardUtils;

public class TextPopup {

    private View mRoot = null;
    private Context mBasecontext = null;
    private String mTitle = null;
    private String mDescription = null;
    private String mText = null;
    private String mHint = null;
    private EditText mEditText = null;
    /**
     * String resource IDs for the button labels; -1 hides the matching button, and any other value
     * is resolved with getText, so it must be a valid resource.
     */
    private int mCancelID = 0;
    private int mOKID = 0;
    private Button mCancelButton = null;
    private Button mSaveButton = null;
    /**
     * Only compared against -1. Any other value makes createView play a notification sound, so
     * which ID is passed does not matter.
     */
    private int mRingToneID = -1;
    private TextPopupListener mListener = null;
    /**
     * Applied to the EditText on every createView call, even when the field is hidden because no
     * text was set.
     */
    private int mInputType = 0;

    /**
     * Only stores the arguments. No view exists until createView is called with a Context.
     */
    public static TextPopup newInstance(String title, String description, String text, String hint, int inputType, int ok, int cancel,
                                        int ringToneID, TextPopupListener listener) {
        TextPopup dialog = new TextPopup();
        dialog.setTitle(title);
        dialog.setDescription(description);
        dialog.setText(text);
        dialog.setInputType(inputType);
        dialog.setHint(hint);

        dialog.setOK(ok);
        dialog.setCancel(cancel);
        dialog.setListener(listener);
        dialog.setRingToneID(ringToneID);
        return dialog;
    }

    public void setRingToneID(int ringToneID) {
        mRingToneID= ringToneID;
    }

    /**
     * Each call inflates a new layout and replaces mRoot and mEditText, and the click handlers
     * read those fields when they fire. It also stores the context that hideKeyboard needs later.
     */
    public View createView(Context context) {
        this.mBasecontext = context;

        mRoot = LayoutInflater.from(mBasecontext).inflate(R.layout.popup_text, null);

        TextView titleTV = (TextView) mRoot.findViewById(R.id.dialog_text_title);
        if (mTitle != null) {
            titleTV.setText(mTitle);
            titleTV.setVisibility(View.VISIBLE);
        } else
            titleTV.setVisibility(View.GONE);

        TextView descriptionTV = (TextView) mRoot.findViewById(R.id.dialog_text_description);
        if (mDescription != null) {
            descriptionTV.setText(mDescription);
            descriptionTV.setVisibility(View.VISIBLE);
        } else
            descriptionTV.setVisibility(View.GONE);

        mEditText = (EditText) mRoot.findViewById(R.id.dialog_text_edit);
        // The edit field is shown whenever text is non-null, including an empty string, and the
        // hint is applied only in that case. A hint with null text is ignored.
        if (mText != null) {
            mEditText.setText(mText);
            mEditText.setVisibility(View.VISIBLE);
            if (mHint != null) {
                mEditText.setHint(mHint);
            }

            mEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down of Enter is consumed. It hides the keyboard and returns
                    // true, so the key goes no further. Key-ups and other keys return false and
                    // keep their normal handling.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {

                        hideKeyboard();
                        return true;
                    }
                    return false;
                }
            });


        } else
            mEditText.setVisibility(View.GONE);

        mEditText.setInputType(mInputType);


        mSaveButton = (Button) mRoot.findViewById(R.id.dialog_text_ok);
        // With -1 the button stays hidden and no click handler is attached, so onOK can never
        // fire.
        if (mOKID == -1)
            mSaveButton.setVisibility(View.GONE);
        else {

            mSaveButton.setVisibility(View.VISIBLE);
            mSaveButton.setText(mBasecontext.getResources().getText(mOKID));

            mSaveButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    if (mListener != null) {
                        // The text is read when the button is clicked, so it reflects the user's
                        // edits. The ID argument is always -1 here.
                        mListener.onOK(mRoot, mEditText.getText().toString(), -1);
                    }

                }
            });
        }

        mCancelButton = (Button) mRoot.findViewById(R.id.dialog_text_cancel);
        if (mCancelID == -1)
            mCancelButton.setVisibility(View.GONE);
        else {

            mCancelButton.setVisibility(View.VISIBLE);
            mCancelButton.setText(mBasecontext.getResources().getText(mCancelID));

            mCancelButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    if (mListener != null)
                        mListener.onCancel(mRoot);
                }
            });
        }

        // Always plays the notification ringtone type through the app's sound manager. Playback
        // happens each time the view is built, not when the popup is shown.
        if (mRingToneID != -1) {
            ArcaApp.get().getSoundManager().playRingTone(RingtoneManager.TYPE_NOTIFICATION);
        }

        return mRoot;
    }

    /**
     * Does nothing before createView, since mEditText is still null then and there is no context
     * yet.
     */
    public void hideKeyboard() {
        if (mEditText != null) {
            SoftKeyboardUtils.hideSoftKeyboard(mBasecontext, mEditText);
        }
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setListener(TextPopupListener listener) {
        this.mListener = listener;
    }


    public void setText(String mText) {
        this.mText = mText;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setInputType(int inputType) {
        this.mInputType = inputType;
    }

    public void setHint(String mHint) {
        this.mHint = mHint;
    }


    public void setCancel(int cancelID) {
        this.mCancelID = cancelID;
    }


    public void setOK(int okID) {
        this.mOKID = okID;
    }

}
