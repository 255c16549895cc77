/*
 * Shows a datapoint's current value as text and, when the widget is tapped and writing is allowed,
 * opens a popup where a new value can be typed. The constructor reads the display format, limits
 * and write flag from the widget settings. decorate looks up the datapoint once from the object
 * store and refreshes the label. handleCustomMessage opens the input popup, whose OK handler
 * checks the text with checkUpdateValue before writing it. Only one popup is tracked at a time in
 * mPopupWindow, and each close path goes through dismissPopup to clear it.
 */
package it.obderix.sealux.widgets.decorators;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.Utils;
import it.obderix.sealux.helpers.popups.TextPopup;
import it.obderix.sealux.helpers.popups.listener.TextPopupListener;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.objects.datapoint.Datapoint;
import it.obderix.sealux.panels.omolist.OmoListPanel;
import it.obderix.sealux.views.ExactFitTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatapointDisplayDecorator extends BaseDecorator {

    private static Logger Log = LoggerFactory.getLogger(DatapointDisplayDecorator.class.getSimpleName());

    private static void DEBUG(String message) {
        Log.debug(message);
    }

    private static void ERROR(String message) {
        Log.error(message);
    }

    private static void ERROR(String message, Throwable tr) {
        Log.error(message, tr);
    }

    protected int mPanelID;
    /**
     * Resolved lazily in decorate; while it is null, the label is left alone and no popup opens.
     */
    private Datapoint dPoint;
    private ExactFitTextView mLabel;
    /**
     * Flag from the settings; writing also needs the datapoint's own canWrite to be true.
     */
    private boolean canWrite = true;
    /**
     * Format applied with String.format to the single value; null means the value is shown through
     * String.valueOf, or as-is for digital points.
     */
    private String mStringFormat = null;
    /**
     * With the Integer extremes as defaults, the limits leave the datapoint's own range unchanged;
     * set values narrow it.
     */
    private Integer minLimit = Integer.MIN_VALUE;
    private Integer maxLimit = Integer.MAX_VALUE;
    /**
     * The popup currently shown, either input or error; null when none is open.
     */
    private PopupWindow mPopupWindow;

    public DatapointDisplayDecorator(View view, Widget widget, int panelID) {
        super(view, widget);
        mPanelID = panelID;
        // Parse failures are only logged: keys read before the failure keep their values and later
        // ones keep their defaults.
        try {
            if (settingsJO.has("displayTextFormat")) {
                mStringFormat = Utils.formatFix(settingsJO.getString("displayTextFormat"));
            }
            if (settingsJO.has("minLimit")) {
                minLimit = settingsJO.getInt("minLimit");
            }
            if (settingsJO.has("maxLimit")) {
                maxLimit = settingsJO.getInt("maxLimit");
            }
            if (settingsJO.has("canWrite")) {
                canWrite = settingsJO.getBoolean("canWrite");
            }
            if (!canWrite) {
                mView.setEnabled(false);
            }
        } catch (Throwable t) {
            ERROR("cannot parse:" + settingsJO, t);
        }
        // Looked up outside the try, so the label is still set up when settings parsing fails.
        mLabel = (ExactFitTextView) mView.findViewById(R.id.sensorLabel);
        setupTextLabel(mLabel);
    }

    @Override
    public View decorate() {
        super.decorate();
        // Lookup runs only while dPoint is null, so a failed lookup is retried on the next
        // decorate; a non-numeric instrument value throws NumberFormatException out of decorate.
        if (dPoint == null) {
            int instrumentId = Integer.parseInt(OmoListPanel.getInstrument(mWidget).getValue());
            dPoint = (Datapoint) ObjectStore.get().getObjectById(Datapoint.class, instrumentId, ObjectStore.get().getSelectedAreaId());
        }
        // The view is only ever disabled here, never re-enabled.
        if (dPoint != null && !dPoint.canWrite()) {
            mView.setEnabled(false);
        }
        if (dPoint != null) {
            // A type matched by no case leaves the text empty, which clears the label.
            String text = "";
            switch (dPoint.getType()) {
                case DATAPOINT_TYPE_ANALOG:
                    if (mStringFormat == null) {
                        text = String.valueOf(dPoint.getaValue());
                    } else {
                        // For example, a format of "%.1f" with an analog value of 21.37 shows
                        // "21.4".
                        text = String.format(mStringFormat, dPoint.getaValue());
                    }
                    break;
                case DATAPOINT_TYPE_INTEGER:
                    if (mStringFormat == null) {
                        text = String.valueOf(dPoint.getiValue());
                    } else {
                        text = String.format(mStringFormat, dPoint.getiValue());
                    }
                    break;
                case DATAPOINT_TYPE_DIGIT:
                    if (mStringFormat == null) {
                        text = dPoint.getValue();
                    } else {
                        text = String.format(mStringFormat, dPoint.getValue());
                    }
                    break;
            }
            mLabel.setText(text);
        }
        return mView;
    }

    @Override
    protected void handleCustomMessage() {
        super.handleCustomMessage();
        // Both the settings flag and the datapoint must allow writing; any open popup is closed
        // first so a second one is not left untracked.
        if (canWrite && dPoint != null && dPoint.canWrite()) {
            dismissPopup();
            showPopup();
        }
    }

    @Override
    protected int getPanelID() {
        return mPanelID;
    }

    /**
     * Returns true only when the text parses for the datapoint's type and lies inside the
     * effective range, bounds included; digital points accept any text.
     */
    private boolean checkUpdateValue(String value) {
        switch (dPoint.getType()) {
            case DATAPOINT_TYPE_ANALOG:
                float aVal;
                try {
                    aVal = Float.parseFloat(value);
                } catch (NumberFormatException e) {
                    return false;
                }
                // The effective range is the intersection of the datapoint's range and the limits:
                // with aMin -10.0, aMax 100.0, default minLimit and maxLimit 50, the range is
                // -10.0 to 50.0, so "50" passes and "60" fails.
                float amax = Math.min(dPoint.getaMax().floatValue(), maxLimit.intValue());
                float amin = Math.max(dPoint.getaMin().floatValue(), minLimit.intValue());
                if (amin <= aVal && aVal <= amax)
                    return true;
                break;
            case DATAPOINT_TYPE_INTEGER:
                Integer iVal;
                try {
                    iVal = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return false;
                }
                // Math.min of a long and an int gives a long, which is then stored as a float for
                // the comparison.
                float imax = Math.min(dPoint.getiMax().longValue(), maxLimit.intValue());
                float imin = Math.max(dPoint.getiMin().longValue(), minLimit.intValue());
                if (imin <= iVal && iVal <= imax)
                    return true;
                break;
            case DATAPOINT_TYPE_DIGIT:
                return true;
        }
        // Reached for out-of-range analog or integer input and for unmatched types.
        return false;
    }

    /**
     * The range shown to the user is worked out as in checkUpdateValue, so the displayed bounds
     * match those accepted.
     */
    private void showPopup() {
        String description = "";
        switch (dPoint.getType()) {
            case DATAPOINT_TYPE_ANALOG:
                float amax = Math.min(dPoint.getaMax().floatValue(), maxLimit.intValue());
                float amin = Math.max(dPoint.getaMin().floatValue(), minLimit.intValue());
                // The numbers are concatenated into the text, e.g. "min:-10.0 max:50.0".
                description = String.format("min:" + amin + " max:" + amax);
                break;
            case DATAPOINT_TYPE_INTEGER:
                float imax = Math.min(dPoint.getiMax().longValue(), maxLimit.intValue());
                float imin = Math.max(dPoint.getiMin().longValue(), minLimit.intValue());
                description = String.format("min:" + imin + " max:" + imax);
                break;
            // Digital points get no range description.
            case DATAPOINT_TYPE_DIGIT:
                break;
        }
        // Both keyboards allow a sign. The integer type gets no decimal point, other types also
        // allow one.
        // The field starts with the current value.
        final TextPopup dialog = TextPopup.newInstance(
                mView.getContext().getString(R.string.dp_display_set_value),
                description,
                dPoint.getValue(),
                null,
                dPoint.getType() == Datapoint.DatapointType.DATAPOINT_TYPE_INTEGER ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED,
                R.string.generic_user_confirm,
                R.string.generic_user_cancel,
                -1,
                new TextPopupListener() {
                    @Override
                    public void onOK(View v, String text, int select) {
                        // A rejected value closes the input popup before the error popup is shown,
                        // so mPopupWindow then refers to the error popup.
                        if (checkUpdateValue(text)) {
                            dPoint.setValue(text);
                            dPoint.update(text);
                            dismissPopup();
                        } else {
                            dismissPopup();
                            showError();
                        }
                    }

                    @Override
                    public void onCancel(View v) {
                        dismissPopup();
                    }
                }
        );
        // The popup view is built with the application's base context rather than the view's
        // context.
        View body = dialog.createView(ArcaApp.get().getBaseContext());
        mPopupWindow = new PopupWindow(body, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touch lets a tap elsewhere close the popup, and focus lets its text field take
        // keyboard input; the transparent background lets the outside-touch dismissal work.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Runs however the popup closes, including outside taps, so the keyboard is hidden and the
        // tracked field cleared even without a button press.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dialog.hideKeyboard();
                dismissPopup();
            }
        });
        mPopupWindow.update();
        // Shown centred in the window holding mView; clipping is turned off after it is shown.
        mPopupWindow.showAtLocation(mView, Gravity.CENTER,0,0);
        mPopupWindow.setClippingEnabled(false);
    }

    /**
     * Error popup with no description or initial text; both of its listener paths only close it.
     */
    private void showError() {
        final TextPopup dialog = TextPopup.newInstance(
                mView.getContext().getString(R.string.dp_display_set_value_error),
                null,
                null,
                null,
                InputType.TYPE_CLASS_NUMBER,
                R.string.generic_user_confirm,
                -1,
                -1,
                new TextPopupListener() {
                    @Override
                    public void onOK(View v, String text, int select) {
                        dismissPopup();
                    }

                    @Override
                    public void onCancel(View v) {
                        dismissPopup();
                    }
                }
        );
        View body = dialog.createView(ArcaApp.get().getBaseContext());
        mPopupWindow = new PopupWindow(body, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissPopup();
            }
        });
        mPopupWindow.update();
        mPopupWindow.showAtLocation(mView, Gravity.CENTER,0,0);
        mPopupWindow.setClippingEnabled(false);
    }

    /**
     * Can be called with no popup open; the field is cleared in every case.
     */
    private void dismissPopup() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;
    }

    @Override
    protected boolean setBackgroundImage(Drawable icon) {
        // we don't change bg in display mode
        return true;
    }

    @Override
    protected boolean setBackgroundImage(@NonNull String icon) {
        // we don't change bg in display mode
        return true;
    }
}
