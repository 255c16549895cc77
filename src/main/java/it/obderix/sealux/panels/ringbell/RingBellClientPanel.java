/*
 * Shows the ring-bell client's messages in a grid split into titled sections, and shows
 * acknowledgement notices in a popup one at a time. Messages are read from the client manager when
 * the view is created, on invalidate and on each RingBellUpdate event, then rebuilt into a flat
 * item adapter wrapped by a sectioned adapter. RingBellClientAck events go into a FIFO queue, and
 * the popup's dismiss listener drains it by showing the next pending acknowledgement after the
 * current popup closes. The panel listens on the default EventBus from onCreate until onDestroy.
 */
package it.obderix.sealux.panels.ringbell;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.Utils;
import it.obderix.sealux.events.ringbell.RingBellClientAck;
import it.obderix.sealux.events.ringbell.RingBellUpdate;
import it.obderix.sealux.helpers.popups.TextPopup;
import it.obderix.sealux.helpers.popups.listener.TextPopupListener;
import it.obderix.sealux.helpers.ringbellmanager.RingBellMessage;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.panels.BasePanel;
import it.obderix.sealux.panels.ringbell.adapter.RingBellClientMessageAdapter;
import it.obderix.sealux.panels.ringbell.adapter.RingBellClientSectionAdapter;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RingBellClientPanel extends BasePanel
{

    private static Logger Log = LoggerFactory.getLogger(RingBellClientPanel.class.getSimpleName());

    private static void DEBUG(String msg) {
        Log.debug(msg);
    }

    private static void ERROR(String msg) {
        Log.error(msg);
    }

    private static void ERROR(String msg, Throwable e) {
        Log.error(msg, e);
    }

    /**
     * Events from this bus arrive through the onEventMainThread handlers below.
     */
    private EventBus bus = EventBus.getDefault();

    private RecyclerView mRecycledView;
    private RingBellClientMessageAdapter mAdapter;
    /**
     * Wraps mAdapter and inserts section headers at the item positions that populateView supplies.
     */
    private RingBellClientSectionAdapter mSectionedAdapter;

    /**
     * FIFO of acknowledgements waiting to be shown; it is created in onCreate, so ack events can
     * only be queued after that.
     */
    private List<RingBellClientAck> mAcksEvents;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bus.register(this);
        mAcksEvents = new ArrayList<>();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client manager is started only when the panels manager reports the client panel as
        // enabled.
        if (ArcaApp.get().getPanelsManager().isRingbellClientEnabled())
            ArcaApp.get().getRingBellClientManager().start();

    }

    @Override
    public void onDestroy() {
        bus.unregister(this);
        // The dismiss listener is removed first so that this dismiss does not call
        // showPendingAckMessages and open a new popup for a destroyed panel.
        if (mPopupWindow != null) {
            mPopupWindow.setOnDismissListener(null);
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Layout failures are logged instead of thrown, so the panel keeps whatever views were set
        // up before the failure.
        try {
            inflateLayout(view);
        } catch (Throwable e) {
            ERROR("Exception while creating panel", e);
        }
    }

    @Override
    protected void inflateLayout(View rootView) {
        super.inflateLayout(rootView);
        mRecycledView = (RecyclerView) rootView.findViewById(R.id.ringbell_client_content);
        mRecycledView.setHasFixedSize(true);
        // Two columns on tablets and one otherwise.
        mRecycledView.setLayoutManager(new GridLayoutManager(mRecycledView.getContext(), Utils.isTablet() ? 2 : 1));
        mAdapter = new RingBellClientMessageAdapter(getActivity());
        // Only the sectioned adapter is attached to the RecyclerView; mAdapter just supplies the
        // items between headers.
        mSectionedAdapter = new RingBellClientSectionAdapter(getActivity(), R.layout.fragment_ringbell_client_section, R.id.ringbell_client_section_title, mRecycledView, mAdapter);
        mRecycledView.setAdapter(mSectionedAdapter);
        // Runs last because it needs both adapters to exist.
        populateView();
    }

    private void populateView() {
        mAdapter.clear();
        List<RingBellMessage> msgList = ArcaApp.get().getRingBellClientManager().getMessages();
        List<RingBellClientSectionAdapter.Section> sectionList = new ArrayList<>();
        // Because lastGroup starts empty, a leading message whose group is the empty string gets
        // no header; a message with a null group never starts a section, so it joins the previous
        // one.
        String lastGroup = "";
        int i = 0;
        for (RingBellMessage msg : msgList) {
            String group = msg.getGroup();
            // a new section starts whenever the group changes; "." marks an untitled group
            if ((group != null) && (group.compareTo(lastGroup) != 0)) {
                String groupText = group;
                if (group.equals("."))
                    groupText = "";
                // Each section stores the item index where it starts; for example groups A, A,
                // ".", B give sections (0, "A"), (2, "") and (3, "B").
                sectionList.add(new RingBellClientSectionAdapter.Section(i, groupText));
                lastGroup = group;
            }
            // Item positions run from 0 in the manager's order, matching the section start
            // indices.
            mAdapter.addItem(i++, msg);
        }
        RingBellClientSectionAdapter.Section[] sectionArray = new RingBellClientSectionAdapter.Section[sectionList.size()];
        RingBellClientSectionAdapter.Section[] sections = sectionList.toArray(sectionArray);
        mSectionedAdapter.setSections(sections);
        mSectionedAdapter.notifyDataSetChanged();
    }

    @Override
    public void invalidate() {
        populateView();
    }

    @Override
    public void update() {
        // Only redraws the current items and sections without re-reading the manager; invalidate
        // is the call that picks up new messages.
        mSectionedAdapter.notifyDataSetChanged();;
    }

    public void onEventMainThread(RingBellUpdate event) {
        populateView();
    }

    private PopupWindow mPopupWindow;

    /**
     * Every ack is queued; if a popup is already visible the new ack waits until that popup's
     * dismiss listener calls showPendingAckMessages.
     */
    public void onEventMainThread(RingBellClientAck event) {
        mAcksEvents.add(event);
        if (mPopupWindow != null) return;
        showPendingAckMessages();
    }

    /**
     * Takes the oldest queued ack and shows it in a centred popup. Dismissing the popup clears
     * mPopupWindow and calls this method again, so the queue drains one popup at a time until it
     * is empty.
     */
    void showPendingAckMessages() {
        try {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
            if (mAcksEvents.isEmpty()) return;
            // remove(0) takes the oldest entry, which keeps the queue first in, first out.
            final RingBellClientAck event = mAcksEvents.remove(0);
            if (event == null) return;
            final TextPopup popup = TextPopup.newInstance(
                    event.msg.getLabel(),
                    getContext().getString(R.string.steward_call_acked),
                    null,
                    null,
                    1,
                    R.string.generic_user_ack,
                    -1,
                    -1,
                    new TextPopupListener() {
                        // Closing through OK goes through the dismiss listener, which moves on to
                        // the next queued ack.
                        @Override
                        public void onOK(View popupView, String text, int id) {
                            // Dismiss the popup window
                            if (mPopupWindow != null) {
                                mPopupWindow.dismiss();
                            }
                        }

                        @Override
                        public void onCancel(View popupView) {

                        }
                    });

            mPopupWindow = new PopupWindow(popup.createView(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
            // A fully transparent background; together with outside-touchable and focusable, a tap
            // outside the popup dismisses it.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
            mPopupWindow.showAtLocation(mRecycledView, Gravity.CENTER, 0, 0);
            // Dismissal by any route, whether OK or an outside tap, ends here, resetting the field
            // and showing the next ack.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mPopupWindow = null;
                    showPendingAckMessages();
                }
            });
        } catch (Throwable e) {
            ERROR("Cannot update ring bell message", e);
            // Resetting the field lets the next incoming ack try to show a popup again; an ack
            // already taken from the queue is not put back.
            mPopupWindow = null;
        }
    }

    /**
     * Attaches the panel object and stores the layout id in the arguments under
     * "item_layout_id_arg".
     */
    public static RingBellClientPanel newInstance(Panel panelObject) {
        RingBellClientPanel fragment = new RingBellClientPanel();
        fragment.setPanelObject(panelObject);
        Bundle args = new Bundle(1);
        int layoutId = fragment.getLayoutId();
        args.putInt("item_layout_id_arg", layoutId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ringbell_client;
    }

}
