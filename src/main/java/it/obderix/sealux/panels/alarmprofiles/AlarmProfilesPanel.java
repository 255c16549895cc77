/*
 * Shows the programs of one alarm-system group as a vertical list and passes set responses to the
 * list adapter. inflateLayout reads the PIN and timeout settings and the group code from the
 * panel, builds the RecyclerView with an AlarmProfilesAdapter and asks the group helper to update.
 * populateView fills the list and runs on invalidate, on update and on each AlarmSystemUpdate
 * event. EventBus registration lasts from onCreate to onDestroy.
 */
package it.obderix.sealux.panels.alarmprofiles;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.events.alarmsystem.AlarmSystemSetResponse;
import it.obderix.sealux.events.alarmsystem.AlarmSystemUpdate;
import android.support.v7.widget.DividerItemDecoration;
import it.obderix.sealux.helpers.alarmsystems.AlarmProgramObject;
import it.obderix.sealux.helpers.alarmsystems.AlarmSystemsGroupHelper;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.panels.BasePanel;
import it.obderix.sealux.panels.alarmprofiles.adapter.AlarmProfilesAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmProfilesPanel extends BasePanel {
	
	private static Logger Log = LoggerFactory.getLogger(AlarmProfilesPanel.class.getSimpleName());
	private static void DEBUG(String msg) {Log.debug(msg); }
	private static void ERROR(String msg) {Log.error(msg); }
	private static void ERROR(String msg, Throwable e) {Log.error(msg, e); }
	private RecyclerView mRecycledView;
	private AlarmSystemsGroupHelper mGroupHelper;
	private AlarmProfilesAdapter mAdapter;
	private EventBus bus = EventBus.getDefault();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister call in onDestroy, so events are received for the whole
		// fragment lifetime.
		bus.register(this);
	}
	
	@Override
	public void onDestroy() {
		mGroupHelper = null;
		mAdapter = null;
		mRecycledView = null;
		if (bus!=null)
			bus.unregister(this);
		super.onDestroy();
	}
	
	@Override
    public void onViewCreated(View layout, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(layout, savedInstanceState);

		// Failures while reading settings or building the list are logged instead of crashing the
		// fragment.
		try {
			inflateLayout(layout);
		}catch (Throwable throwable) {
			ERROR("Exception while creating panel", throwable);
		}
	}
	
	@Override
	protected void inflateLayout(View layout) {
		super.inflateLayout(layout);
		
	    // Defaults used when there is no panel object: empty code, PIN required, timeout 0.
	    String code = "";
	    boolean pinRequired = true;
	    long timeout = 0;
	    
	    Panel panel = getPanelObject();
	    if (panel != null) {
	    	try {
				// A missing pin_required key keeps the default true; a parse failure is logged and
				// also leaves the default.
				if (panel.getSettingsObj().has("pin_required")) {
					pinRequired = panel.getSettingsObj().getBoolean("pin_required");
				}else 
					pinRequired = true;
			} catch (Throwable throwable) {
				ERROR("Exception while parsing settings obj", throwable);
			}
	    	
	    	try {
				if (panel.getSettingsObj().has("timeout")) {
					timeout = panel.getSettingsObj().getLong("timeout");
				}
			} catch (Throwable throwable) {
				ERROR("Exception while parsing settings obj", throwable);
			}
	    	
	    	// Strips the prefix to get the group code, e.g. model "alarm_profiles:X" gives code
	    	// "X".
	    	code = panel.getModel().replaceAll("alarm_profiles:", "");
	    }
	    
	    mRecycledView = (RecyclerView)layout.findViewById(R.id.alarm_profiles_content);
	    // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
	    // relayout of itself.
	    mRecycledView.setHasFixedSize(true);
	    
	    mRecycledView.setLayoutManager(new LinearLayoutManager(mRecycledView.getContext()));
	    
	    mRecycledView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
	    
	    mAdapter = new AlarmProfilesAdapter(mRecycledView, code, pinRequired, timeout);
	    mRecycledView.setAdapter(mAdapter);
	    
	    // If no helper exists for this code, populateView returns early and the list stays empty.
	    mGroupHelper = ArcaApp.get().getAlarmSystemsManager().get(code);
	    
	    if (mGroupHelper != null)
	    	mGroupHelper.update();
	}
	
	private void populateView() {
		if (mGroupHelper == null)
			return;
		// Rebuilds from scratch: clears the adapter, adds each program at positions 0, 1, 2 and so
		// on, then refreshes the whole list once.
		mAdapter.clear();
		
		int index = 0;
		for (AlarmProgramObject program: mGroupHelper.getPrograms()) {
			mAdapter.addItem(index++, program);
		}
		
		mAdapter.notifyDataSetChanged();
	}

    @Override
    public void invalidate() {
		populateView();
    }

    @Override
    public void update() {
    	populateView();
    }
    
    public void onEventMainThread(AlarmSystemUpdate update) {
    	populateView();
    }
    
    public void onEventMainThread(AlarmSystemSetResponse response) {
    	// Passes each set response to the adapter, which holds the list state.
    	mAdapter.handleResponse(response);
    }
    
    public static AlarmProfilesPanel newInstance(Panel panel) {
        AlarmProfilesPanel mpp = new AlarmProfilesPanel();
        mpp.setPanelObject(panel);
        Bundle args = new Bundle(1);
        args.putInt("item_layout_id_arg", mpp.getLayoutId());
        mpp.setArguments(args);
        return mpp;
    }
    @Override
    public int getLayoutId() {
    	return R.layout.fragment_alarm_profiles;
    }
}
