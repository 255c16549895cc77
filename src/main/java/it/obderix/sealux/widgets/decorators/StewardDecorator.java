/*
 * Turns a widget view into a button that places or cancels a steward call. A click finds the
 * terminal id and the gs value, then hands them to sentActionWithGsResolved. If gs is configured
 * it is used directly; if not, it is first fetched from the terminal with a PCmdConfigGetGS
 * command. mWaitingResponse decides whether the next click calls or cancels through the app's
 * StewardManager. The background image switches between the on and off icon links to show the
 * state. When the manager reports back, mOnCallResponse restores the off icon and shows an alert
 * with either the acknowledgement or the error text.
 */
package it.obderix.sealux.widgets.decorators;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.PopupWindow;

import com.facebook.drawee.view.SimpleDraweeView;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.stewardmanager.StewardManager;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdConfigGetGS;
import it.obderix.sealux.protocol.steward.OnStewardCallResponse;
import it.obderix.sealux.storage.PreferenceUtil;
import it.obderix.sealux.utils.DialogUtils;
import it.obderix.sealux.utils.LinkUtil;

import java.util.ArrayList;

import org.json.JSONException;

public class StewardDecorator extends BaseDecorator {

    private boolean mCallSent;
    private SimpleDraweeView backgroundImage;
    /**
     * Time of the last accepted call or cancel in epoch milliseconds; -1 means none yet, so the
     * first click is never throttled.
     */
    private long mLastCall = -1;
    private int mTid;

    /**
     * A gs of -1 means it is not configured, so each click asks the terminal for it.
     */
    private int mGs;
    private int mGd;
    private int mResolvedGs;
    private String mOnLink = "";
    private String mOffLink = "";
    private boolean mWaitingResponse = false;

    private PopupWindow mPopupWindow;

    private OnStewardCallResponse mOnCallResponse = new OnStewardCallResponse() {
        @Override
        public void onCallResponse(String errMsg) {
            // The two checks differ: an empty but non-null errMsg gets the cancel button label,
            // yet it still shows the acknowledged message and runs the ack actions.
            String okText = errMsg != null ? mView.getResources().getString(R.string.generic_user_cancel)
                    : mView.getResources().getString(R.string.generic_user_ack);

            String title = mView.getResources().getString(R.string.steward_call_ack_alert_title);
            String msg;
            if (errMsg != null && !errMsg.isEmpty()) {
                msg = errMsg;
                handleActionMessage("nack-actions");
            } else {
                msg = mView.getResources().getString(R.string.steward_call_acked);
                handleActionMessage("ack-actions");
            }

            // Only the image goes back to the off icon here; mWaitingResponse and mCallSent keep
            // the values they had.
            backgroundImage = (SimpleDraweeView) mView.findViewById(R.id.backgroundImage);
            backgroundImage.setImageURI(mOffLink);

            mPopupWindow = DialogUtils.showAlertDialog(mView, mView.getContext(), title, msg, okText,
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mPopupWindow != null) {
                                mPopupWindow.dismiss();
                            }
                            mPopupWindow = null;
                        }
                    });
        }
    };

    public StewardDecorator(View view, Widget widget) {
        super(view, widget);

        mGs = getSettingsInt("gs");
        mGd = getSettingsInt("gd");
        // A gd of -1 is sent to the manager as 0.
        if (mGd == -1) {
            mGd = 0;
        }

        //if tid is configured use it, otherwise use the selected AV or generic terminal
        mTid = getSettingsInt("tid");

        // Must run before updateCallSent, which reads mOnLink and mOffLink; run later, the first
        // image would use the initial links.
        defineStateIcons();
        updateCallSent(false);
        updateWaitResponse(false);
        prepareWidgetAction();
    }

    @Override
    public View decorate() {
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;
    }

    protected void defineStateIcons() {
        try {
            // If icon-on is missing, the exception skips the icon-off read too, so both links keep
            // their initial values.
            mOnLink = LinkUtil.getLink(settingsJO.getString("icon-on"), "");
            mOffLink = LinkUtil.getLink(settingsJO.getString("icon-off"), "");
        } catch (JSONException e) {}
    }

    @Override
    protected void prepareWidgetAction() {
        // With empty settings no click listener is set, and the widget does nothing when tapped.
        if (settingsJO.length() > 0) {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int tid = resolveStewardCallTid();
                    if (mGs == -1) {
                        // new Handler() binds to the looper of the thread running onClick, so
                        // onReceiveResult runs on that same thread.
                        ResultReceiver receiver = new ResultReceiver(new Handler()) {
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle resultData) {
                                super.onReceiveResult(resultCode, resultData);
                                ArrayList<ProtocolCommand> cmds = resultData.getParcelableArrayList("commands");
                                if (cmds == null) {
                                    return;
                                }
                                // Each PCmdConfigGetGS in the reply triggers an action, but the
                                // 2450 ms throttle drops any repeats after the first.
                                for (ProtocolCommand cmd : cmds) {
                                    if (cmd instanceof PCmdConfigGetGS) {
                                        int gs = ((PCmdConfigGetGS) cmd).getGS();
                                        sentActionWithGsResolved(tid, gs);
                                    }
                                }
                            }
                        };
                        ProtocolCommand cmd = new PCmdConfigGetGS(tid);
                        ProtocolService.sendCommand(receiver, cmd);
                    } else {
                        sentActionWithGsResolved(tid, mGs);
                    }
                }
            });
        }
    }

    private void sentActionWithGsResolved(int tid, int gs) {
        // A resolved gs of -1 means no steward call in this area; this returns before the
        // throttle, so mLastCall is not updated.
        if (gs == -1) {
            mPopupWindow = DialogUtils.showAlertDialog(mView, mView.getContext(),
                    mView.getContext().getString(R.string.steward_call_error_alert_title),
                    mView.getContext().getString(R.string.steward_call_not_available_in_area),
                    mView.getContext().getString(android.R.string.ok),
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mPopupWindow != null) {
                                mPopupWindow.dismiss();
                            }
                            mPopupWindow = null;
                        }
                    });
            return;
        }
        long now = System.currentTimeMillis();
        //ignore repeated calls within a short interval
        if (mLastCall != -1 && now - mLastCall < 2450) {
            return;
        }
        mLastCall = now;

        StewardManager stewardMgr = ArcaApp.get().getStewardMgr();
        if (mWaitingResponse) {
            updateCallSent(false);
            updateWaitResponse(false);
            // The cancel passes no callback, so no acknowledgement alert follows a cancel.
            stewardMgr.cancelCall(tid, gs, mGd, null);
            handleActionMessage("can-action");
        } else {
            updateWaitResponse(true);
            updateCallSent(true);
            stewardMgr.call(tid, gs, mGd, mOnCallResponse);
            handleActionMessage("req-action");
        }
    }

    private int resolveStewardCallTid() {
        // Fallback order: configured tid, then the selected AV terminal, then the selected generic
        // terminal; -1 at each step means unset.
        if (mTid != -1) {
            return mTid;
        }
        int tid = PreferenceUtil.getSelectedAVTerminalId();
        if (tid != -1) {
            return tid;
        }
        return PreferenceUtil.getSelectedTerminalId();
    }

    private void updateWaitResponse(boolean b) {
        mWaitingResponse = b;
    }

    protected void updateCallSent(boolean b) {
        mCallSent = b;
        backgroundImage = (SimpleDraweeView) mView.findViewById(R.id.backgroundImage);
        if (mCallSent) {
            backgroundImage.setImageURI(mOnLink);
        } else {
            backgroundImage.setImageURI(mOffLink);

        }
    }
}
