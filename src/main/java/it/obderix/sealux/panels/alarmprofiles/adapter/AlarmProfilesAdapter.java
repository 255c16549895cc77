/*
 * Shows the alarm programs of one alarm system as a RecyclerView list and lets the user switch
 * each program on or off. When a PIN is required, tapping a row only expands that row's PIN area,
 * tracked by mPinContentViewVisiblePos. The Activate button then sends the request with the typed
 * PIN. Without a PIN requirement, tapping the row sends the request at once. Every request goes
 * through the app's alarm systems manager and opens a waiting popup. A later handleResponse call
 * replaces that popup with a result popup, and it uses mLastActionActivation, saved at request
 * time, to choose the message. The list is filled from outside through clear, addItem and
 * removeItem, and none of them calls a notify method, so the caller has to refresh the
 * RecyclerView itself.
 */
package it.obderix.sealux.panels.alarmprofiles.adapter;

import android.graphics.drawable.ColorDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.events.alarmsystem.AlarmSystemSetResponse;
import it.obderix.sealux.helpers.alarmsystems.AlarmProgramObject;
import it.obderix.sealux.helpers.popups.TextPopup;
import it.obderix.sealux.helpers.popups.listener.TextPopupListener;
import it.obderix.sealux.utils.SoftKeyboardUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmProfilesAdapter extends RecyclerView.Adapter<AlarmProfilesAdapter.SimpleViewHolder> {

    private static Logger Log = LoggerFactory.getLogger(AlarmProfilesAdapter.class.getSimpleName());

    /**
     * Supplies the Context for inflating rows, reading strings and building popups, is passed to
     * the soft keyboard helper, and is the anchor the popups are centred on.
     */
    private final View mView;
    private final String mAlarmSystem;
    private final boolean mPinRequired;
    /**
     * Sent with the PIN only on the Activate button path; the direct row-tap path passes -1 in its
     * place.
     */
    private final long mPinTimeout;

    private List<AlarmProgramObject> mProgramsList = new ArrayList<>();
    /**
     * Adapter position of the one row whose PIN area is expanded, or -1 when none is; because each
     * bind compares against this single value, at most one row is expanded at a time.
     */
    private int mPinContentViewVisiblePos;
    /**
     * The last text typed in a PIN field, shared by all rows because every bind installs a
     * listener that writes here; it is reset to "" when a row is expanded and after each send.
     */
    private String mLastPinInserted;
    /**
     * True when the last request asked to activate; handleResponse reads it to choose between the
     * activation and deactivation success messages.
     */
    private boolean mLastActionActivation;
    /**
     * The only popup currently shown, or null; openPopupView dismisses any earlier one before it
     * creates a new one.
     */
    private PopupWindow mPopupWindow;

    public AlarmProfilesAdapter(View view, String alarmSystem, boolean pinRequired, long pinTimeout) {
        mView = view;
        mAlarmSystem = alarmSystem;
        mPinRequired = pinRequired;
        mPinTimeout = pinTimeout;
        mPinContentViewVisiblePos = -1;
    }


    /**
     * Holds one row's views and registers itself once, in the constructor, as the TextWatcher of
     * the PIN field; rebinding only swaps mListener, so watchers never pile up on a recycled row.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder implements TextWatcher {
        public final ConstraintLayout contentView;
        public final TextView title;
        public final ConstraintLayout pinContentView;
        public final EditText pinText;
        public final Button activate;
        public final ImageView isActiveImage;
        private Guideline guideline;


        private OnPinChanged mListener;

        public SimpleViewHolder(View view) {
            super(view);

            contentView = (ConstraintLayout) view;
            title = (TextView) view.findViewById(R.id.fragment_alarm_profiles_title);
            pinContentView = (ConstraintLayout) view.findViewById(R.id.fragment_alarm_profiles_pincontent);
            pinText = (EditText) view.findViewById(R.id.fragment_alarm_profiles_pin);
            activate = (Button) view.findViewById(R.id.fragment_alarm_profiles_activate);
            isActiveImage = (ImageView) view.findViewById(R.id.fragment_alarm_profiles_activate_imageview);
            guideline = (Guideline) view.findViewById(R.id.guideline3);
            mListener = null;

            pinText.addTextChangedListener(this);
        }

        public void setListener(OnPinChanged listener) {
            mListener = listener;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Until the adapter has bound the holder once, no listener is set and text changes are
            // dropped.
            if (mListener != null)
                mListener.onPinChanged(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mView.getContext()).inflate(R.layout.fragment_alarm_profiles_item, parent, false);
        return new SimpleViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        final AlarmProgramObject programObject = mProgramsList.get(position);
        holder.title.setText(programObject.getName());
        holder.pinContentView.setVisibility(View.GONE);
        // The guideline's params are changed in place below and set back afterwards, so the new
        // guidePercent takes effect.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.guideline.getLayoutParams();

        // The label follows the current state, so an active program shows Deactivate and a tap
        // asks for the opposite state.
        holder.activate.setText(mView.getContext().getString(programObject.isActive() ? R.string.alarm_profiles_deactivate : R.string.alarm_profiles_activate));
        holder.isActiveImage.setVisibility((programObject.isActive()) ? View.VISIBLE : View.GONE);

        // Example: after row 2 is tapped, row 2 binds with the PIN area visible, the active mark
        // hidden and guidePercent 0.5, and every other row gets guidePercent 1.0 with its PIN area
        // gone.
        if (position == mPinContentViewVisiblePos) {
            holder.pinContentView.setVisibility(View.VISIBLE);
            holder.isActiveImage.setVisibility(View.GONE);
            params.guidePercent = 0.5f;
            // Clearing the field also fires the holder's TextWatcher, which, through any listener
            // left from an earlier bind, writes "" to mLastPinInserted.
            holder.pinText.setText("");
        } else {
            // Every bind of a row without the PIN area hides the soft keyboard, so collapsing the
            // rows after a send also removes the keyboard.
            SoftKeyboardUtils.hideSoftKeyboard(mView.getContext(), mView);
            holder.pinContentView.setVisibility(View.GONE);
            params.guidePercent = 1.0f;
        }
        holder.guideline.setLayoutParams(params);

        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a PIN required, the tap sends nothing; it records this row as expanded and
                // rebinds all rows. Otherwise the toggle is sent at once with a null PIN.
                if (mPinRequired) {
                    mLastPinInserted = "";
                    mPinContentViewVisiblePos = position;
                    notifyDataSetChanged();
                } else {
                    mLastActionActivation = !programObject.isActive();
                    ArcaApp.get().getAlarmSystemsManager().get(mAlarmSystem).programSet(programObject.getID(), mLastActionActivation, null, -1);
                    openPopupView(mView.getContext().getString(R.string.alarm_profiles_alert_local_title), mView.getContext().getString(R.string.alarm_profiles_activation_wait_msg));
                }

            }
        });

        // Sends the toggle with whatever PIN was last typed, then clears the PIN and collapses
        // every row; the position captured at bind time is not used here.
        holder.activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLastActionActivation = !programObject.isActive();
                ArcaApp.get().getAlarmSystemsManager().get(mAlarmSystem).programSet(programObject.getID(), mLastActionActivation, mLastPinInserted, mPinTimeout);
                openPopupView(mView.getContext().getString(R.string.alarm_profiles_alert_local_title), mView.getContext().getString(R.string.alarm_profiles_activation_wait_msg));
                mLastPinInserted = "";
                mPinContentViewVisiblePos = -1;
                notifyDataSetChanged();
            }
        });

        // Replaced on every bind; all such listeners write to the same adapter field, whichever
        // row they belong to.
        holder.setListener(new OnPinChanged() {
            @Override
            public void onPinChanged(String value) {
                mLastPinInserted = value;
            }
        });
    }

    private interface OnPinChanged {
        public void onPinChanged(String value);
    }


    /**
     * Also forgets the expanded row, so a stale position cannot expand a different program after
     * the list is refilled.
     */
    public void clear() {
        mProgramsList.clear();
        mPinContentViewVisiblePos = -1;
    }

    public void addItem(int position, AlarmProgramObject item) {
        mProgramsList.add(position, item);
    }

    public void removeItem(int position) {
        mProgramsList.remove(position);
    }

    /**
     * On success the message depends on the last action (a successful deactivation gives
     * deactivation_ok); on failure one message covers both actions, and both cases use the info
     * title.
     */
    public void handleResponse(AlarmSystemSetResponse result) {
        String title;
        String msg;
        if (result.isSuccess()) {
            title = mView.getContext().getString(R.string.alarm_profiles_alert_info_title);
            msg = mLastActionActivation ? mView.getContext().getString(R.string.alarm_profiles_activation_ok) : mView.getContext().getString(R.string.alarm_profiles_deactivation_ok);
        } else {
            title = mView.getContext().getString(R.string.alarm_profiles_alert_info_title);
            msg = mView.getContext().getString(R.string.alarm_profiles_activation_ko);
        }
        openPopupView(title, msg);
    }

    @Override
    public int getItemCount() {
        return mProgramsList.size();
    }

    private void openPopupView(String title, String message) {
        // Closes any popup still open, so only one is ever on screen.
        dismissPopup();

        TextPopup popup = TextPopup.newInstance(
                title,
                message,
                null,
                null,
                1,
                R.string.generic_user_ack,
                -1,
                -1,
                new TextPopupListener() {
                    @Override
                    public void onOK(View v, String textPassed, int valueDropdownSelected) {
                        dismissPopup();
                    }

                    @Override
                    public void onCancel(View v) {
                        dismissPopup();
                    }
                });

        // The window wraps the popup view's own size.
        mPopupWindow = new PopupWindow(popup.createView(mView.getContext()), ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Closes the popup window when touch outside of it - when looses focus
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // Removes default black background
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
        // However the window closes, whether by outside touch, OK or cancel, this clears
        // mPopupWindow so the next open finds nothing to dismiss.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissPopup();
            }
        });
    }

    /**
     * Can be called repeatedly and with no popup open; it always leaves mPopupWindow null.
     */
    private void dismissPopup() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;
    }

    private static void DEBUG(String msg) {
        Log.debug(msg);
    }

    private static void ERROR(String msg) {
        Log.error(msg);
    }

    private static void ERROR(String msg, Throwable ex) {
        Log.error(msg, ex);
    }
}
