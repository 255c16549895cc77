/*
 * Lists every message the server manager holds, unsorted and unfiltered, through
 * RingBellServerPermissionAdapter. A back button posts RingBellServerPermissionEvent with false,
 * the counterpart of the server panel's status button, which posts true. The list is rebuilt when
 * the view is created and on each RingBellUpdate event, while invalidate and update do nothing.
 * The panel listens on the default EventBus from onCreate until onDestroy.
 */
package it.obderix.sealux.panels.ringbell;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.events.ringbell.RingBellServerPermissionEvent;
import it.obderix.sealux.events.ringbell.RingBellUpdate;
import android.support.v7.widget.DividerItemDecoration;
import it.obderix.sealux.helpers.ringbellmanager.RingBellMessage;
import it.obderix.sealux.panels.BasePanel;
import it.obderix.sealux.panels.ringbell.adapter.RingBellServerPermissionAdapter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RingBellServerPermissionPanel extends BasePanel
 {

     private static Logger Log = LoggerFactory.getLogger(RingBellServerPermissionPanel.class.getSimpleName());
     private static void DEBUG(String msg) {
         if (ArcaApp.ENABLE_LOGS_LAYOUT)
             Log.debug(msg);
     }
     private static void ERROR(String msg) { Log.error(msg); }
     private static void ERROR(String msg, Throwable e) { Log.error(msg, e); }



     private EventBus bus = EventBus.getDefault();

     private RecyclerView mRecycledView;
     private RingBellServerPermissionAdapter mAdapter;

     @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         bus.register(this);
     }

     @Override
     public void onDestroy() {
         super.onDestroy();
         // Unregistering stops RingBellUpdate delivery to this panel once it is destroyed.
         bus.unregister(this);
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
     protected void inflateLayout(View rootView) {
         super.inflateLayout(rootView);
         mAdapter = new RingBellServerPermissionAdapter(getActivity());
         mRecycledView = (RecyclerView) rootView.findViewById(R.id.ringbell_server_permission_content);
         mRecycledView.setHasFixedSize(true);
         mRecycledView.setLayoutManager(new LinearLayoutManager(mRecycledView.getContext()));
         mRecycledView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
         mRecycledView.setAdapter(mAdapter);

         // The button is found through mRoot from BasePanel, and isPopup is passed on unchanged.
         mRoot.findViewById(R.id.ringbell_permission_back).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 EventBus.getDefault().post(new RingBellServerPermissionEvent(false, isPopup));
             }
         });
         populateView();
     }

     /**
      * Unlike the server panel, there is no sorting or state filter here; items are appended in
      * the manager's order without positions.
      */
     private void populateView() {
         mAdapter.clear();
         List<RingBellMessage> msgList = ArcaApp.get().getRingBellServerManager().getMessages();
         for (RingBellMessage msg : msgList) {
             mAdapter.addItem(msg);
         }
         mAdapter.notifyDataSetChanged();
     }

     /**
      * Left empty, so only the inflate step and RingBellUpdate events refresh this list.
      */
     @Override
     public void invalidate() {

     }

     @Override
     public void update() {

     }

    public void onEventMainThread(RingBellUpdate event) {
        populateView();
    }

     /**
      * Unlike the other panels' factories, no Panel object is attached; only the layout id goes
      * into the arguments under "item_layout_id_arg".
      */
     public static RingBellServerPermissionPanel newInstance() {
         RingBellServerPermissionPanel fragment = new RingBellServerPermissionPanel();
         Bundle args = new Bundle(1);
         int layoutId = fragment.getLayoutId();
         args.putInt("item_layout_id_arg", layoutId);
         fragment.setArguments(args);
         return fragment;
     }

    @Override
    public int getLayoutId() {
         return R.layout.fragment_ringbell_permission;
    }

}
