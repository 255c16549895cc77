/*
 * Lists open ring-bell requests from the server manager, oldest first, with buttons to clear all
 * requests, post a permission event and toggle sound. populateView re-reads the manager's messages
 * on view creation, invalidate, update and each RingBellUpdate event, keeps only active messages
 * in state 1, and shows or hides the buttons from what it found. The clear-all button opens a
 * confirmation popup held in mPopupWindow, and confirming asks the server manager to clear all
 * messages. The status button posts RingBellServerPermissionEvent with true, while
 * RingBellServerPermissionPanel's back button posts it with false.
 */
package it.obderix.sealux.panels.ringbell;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.events.ringbell.RingBellServerPermissionEvent;
import it.obderix.sealux.events.ringbell.RingBellUpdate;
import android.support.v7.widget.DividerItemDecoration;
import it.obderix.sealux.helpers.popups.TextPopup;
import it.obderix.sealux.helpers.popups.listener.TextPopupListener;
import it.obderix.sealux.helpers.ringbellmanager.RingBellMessage;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.panels.BasePanel;
import it.obderix.sealux.panels.ringbell.adapter.RingBellServerMessageAdapter;
import it.obderix.sealux.storage.PreferenceUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RingBellServerPanel extends BasePanel
{

    private static Logger Log = LoggerFactory.getLogger(RingBellServerPanel.class.getSimpleName());

    /**
     * Debug output appears only when ArcaApp.ENABLE_LOGS_LAYOUT is set; errors are always logged.
     */
    private static void DEBUG(String msg) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT)
            Log.debug(msg);
    }

    private static void ERROR(String msg) {
        Log.error(msg);
    }

    private static void ERROR(String msg, Throwable e) {
        Log.error(msg, e);
    }

    private EventBus bus = EventBus.getDefault();

    private RecyclerView mRecycledView;
    private RingBellServerMessageAdapter mAdapter;
    /**
     * Holds the clear-all confirmation popup while it is shown and is null otherwise.
     */
    private PopupWindow mPopupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bus.register(this);
    }

    @Override
    public void onDestroy() {
        bus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            inflateLayout(view);
        } catch (Throwable e) {
            ERROR("Exception while creating panel", e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The server manager is started only when the panels manager reports the server panel as
        // enabled.
        if (ArcaApp.get().getPanelsManager().isRingbellServerEnabled())
            ArcaApp.get().getRingBellServerManager().start();
    }

    @Override
    protected void inflateLayout(View rootView) {
        super.inflateLayout(rootView);
        mAdapter = new RingBellServerMessageAdapter(getActivity());
        mRecycledView = (RecyclerView) rootView.findViewById(R.id.ringbell_server_content);
        mRecycledView.setHasFixedSize(true);
        mRecycledView.setLayoutManager(new LinearLayoutManager(mRecycledView.getContext()));
        // Orientation 1 is LinearLayoutManager.VERTICAL, matching the vertical list above.
        mRecycledView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        mRecycledView.setAdapter(mAdapter);

        rootView.findViewById(R.id.ringbell_server_clear_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final TextPopup popup = TextPopup.newInstance(
                        mRecycledView.getContext().getString(R.string.steward_call_ack_alert_title),
                        mRecycledView.getContext().getString(R.string.rb2_service_clear_all_confirm_message),
                        null,
                        null,
                        1,
                        R.string.generic_user_yes,
                        R.string.rb2_service_ack_later,
                        -1,
                        new TextPopupListener() {
                            // The popup is dismissed and the field nulled before the clear runs.
                            @Override
                            public void onOK(View popupView, String text, int id) {
                                // Dismiss the popup window
                                if (mPopupWindow != null) {
                                    mPopupWindow.dismiss();
                                }
                                mPopupWindow = null;
                                ArcaApp.get().getRingBellServerManager().clearAllMessage();
                            }

                            // Cancel only closes the popup and leaves the messages untouched.
                            @Override
                            public void onCancel(View popupView) {
                                // Dismiss the popup window
                                if (mPopupWindow != null) {
                                    mPopupWindow.dismiss();
                                }
                                mPopupWindow = null;
                            }
                        });

                mPopupWindow = new PopupWindow(popup.createView(mRecycledView.getContext()), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setFocusable(true);
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
                mPopupWindow.showAtLocation(mRecycledView, Gravity.CENTER, 0, 0);
                // Also handles closing by an outside tap, which skips onOK and onCancel, so
                // mPopupWindow is reset on every kind of close.
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                        }
                        mPopupWindow = null;
                    }
                });
            }
        });
        rootView.findViewById(R.id.ringbell_server_user_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPopup comes from BasePanel and is passed on unchanged.
                EventBus.getDefault().post(new RingBellServerPermissionEvent(true, isPopup));
            }
        });

        final ImageButton sound = (ImageButton) rootView.findViewById(R.id.ringbell_server_user_sound);
        // The button's selected state starts from the stored preference, and each click flips the
        // preference and the selected state together.
        sound.setSelected(PreferenceUtil.isSoundOn());
        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value comes from the stored preference, not from the button, so the
                // button follows the preference.
                boolean soundOn = PreferenceUtil.isSoundOn();
                PreferenceUtil.setSoundOn(!soundOn);
                v.setSelected(!soundOn);
            }
        });

        populateView();

    }

    private void populateView() {
        mAdapter.clear();
        List<RingBellMessage> msgList = ArcaApp.get().getRingBellServerManager().getMessages();
        // Collections.sort reorders the list returned by getMessages itself, in ascending request
        // date.
        Collections.sort(msgList, new Comparator<RingBellMessage>() {
            @Override
            public int compare(RingBellMessage lhs, RingBellMessage rhs) {
                // A comparison that throws is logged and treated as equal, so the sort still
                // completes.
                try {
                    return Double.compare(lhs.getReqDate(), rhs.getReqDate());
                } catch (Throwable e) {
                    ERROR("Exception comparing ring bell", e);
                    return 0;
                }
            }
        });
        // personsVoted checks every message before the filters below, so an inactive or non-open
        // message with a person still shows the status button; anyActiveMsg counts only listed
        // messages.
        boolean personsVoted = false;
        boolean anyActiveMsg = false;
        int i = 0;
        for (RingBellMessage msg : msgList) {
            if (msg.getPerson() != null) {
                personsVoted = true;
            }
            if (!msg.isActive())
                continue;
            // only open requests are listed
            if (msg.getState() != 1)
                continue;
            // Positions run from 0 over the listed messages only.
            mAdapter.addItem(i++, msg);
            anyActiveMsg = true;
        }
        mAdapter.notifyDataSetChanged();
        // For example, sorted requests at dates 1.0 (active, state 1), 2.0 (inactive, with a
        // person) and 3.0 (state 2) list one item and show both buttons; with nothing listed and
        // no persons, both buttons are GONE.
        mRoot.findViewById(R.id.ringbell_server_clear_all).setVisibility(!anyActiveMsg ? View.GONE : View.VISIBLE);
        mRoot.findViewById(R.id.ringbell_server_user_status).setVisibility(!personsVoted ? View.GONE : View.VISIBLE);
    }

    @Override
    public void invalidate() {
        populateView();
    }

    @Override
    public void update() {
        // Unlike the client panel, update fully rebuilds the list.
        populateView();
    }

    public void onEventMainThread(RingBellUpdate event) {
        populateView();
    }

    /**
     * Attaches the panel object and stores the layout id in the arguments under
     * "item_layout_id_arg".
     */
    public static RingBellServerPanel newInstance(Panel panelObject) {
        RingBellServerPanel fragment = new RingBellServerPanel();
        fragment.setPanelObject(panelObject);
        Bundle args = new Bundle(1);
        int layoutId = fragment.getLayoutId();
        args.putInt("item_layout_id_arg", layoutId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ringbell_server;
    }

}
