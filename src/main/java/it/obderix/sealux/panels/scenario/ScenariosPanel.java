/*
 * Shows the scenarios of the currently selected area in a list and keeps a label with the server's
 * clock time current. onCreate resolves the area and registers on the event bus. onViewCreated
 * starts a Timer and builds the views, and inflateLayout loads and sorts the scenes for the
 * adapter before scheduling a server-time request every minute. Answers come back through a
 * ResultReceiver that stores the time in ObjectStore and rewrites the label, while update,
 * invalidate and object-update events reload the list.
 */
package it.obderix.sealux.panels.scenario;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.events.AsObjectUpdate;
import it.obderix.sealux.events.CreateScenarioEvent;
import android.support.v7.widget.DividerItemDecoration;
import it.obderix.sealux.helpers.scenes.SceneCreationMode;
import it.obderix.sealux.objects.Area;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.objects.Scene;
import it.obderix.sealux.panels.BasePanel;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdServerTime;
import it.obderix.sealux.storage.PreferenceUtil;
import it.obderix.sealux.utils.FontUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScenariosPanel extends BasePanel implements View.OnClickListener {
    private static final String TAG = "ScenariosPanel";
    private static Logger Log = LoggerFactory.getLogger(FontUtils.class.getSimpleName());

    private static void DEBUG(String s) {
        Log.debug(s);
    }

    private static void ERROR(String s) {
        Log.error(s);
    }

    private static void ERROR(String s, Throwable t) {
        Log.error(s, t);
    }

    /*
    * Views
    * */
    private ImageButton addBtn;
    private Button editBtn;
    private RecyclerView rv_scene_list;

    /*
    * Adapters
    * */
    private ScenarioPanelAdapter mAdapter;


    /*
    * Models
    * */
    private Area mArea;
    private List<Scene> mScenarios = new ArrayList<>();

    private EventBus bus = EventBus.getDefault();
    private Timer mTimer = null;
    private UpdateTimeTask mTimerTask = null;

    private View mView;

    /**
     * Stores the panel object and puts this panel's layout id into the fragment arguments under
     * item_layout_id_arg.
     */
    public static ScenariosPanel newInstance(Panel panel) {
        ScenariosPanel panelsFragment = new ScenariosPanel();
        panelsFragment.setPanelObject(panel);
        Bundle arguments = new Bundle(1);
        arguments.putInt("item_layout_id_arg", panelsFragment.getLayoutId());
        panelsFragment.setArguments(arguments);
        return panelsFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            mView = view;
            // A repeated onViewCreated on the same instance cancels the earlier timer first, so
            // only one minute-by-minute request chain runs per view.
            if (mTimer != null) mTimer.cancel();
            mTimer = new Timer();
            inflateLayout(mView);
        } catch (Throwable t) {
            ERROR("Exception while creating panel", t);
        }
    }

    @Override
    protected void inflateLayout(View rootView) {

        super.inflateLayout(rootView);
        rv_scene_list = (RecyclerView) mView.findViewById(R.id.notifications_list);
        rv_scene_list.addItemDecoration(new DividerItemDecoration(getContext(), 1));

        editBtn = (Button) mView.findViewById(R.id.scenario_edit);
        // The edit and add buttons are hidden with GONE unless the scenario context grants modify
        // or create rights.
        if (ArcaApp.get().getScenarioContext().isCanModify())
            editBtn.setVisibility(View.VISIBLE);
        else
            editBtn.setVisibility(View.GONE);
        editBtn.setOnClickListener(this);
        // Selected means edit mode is off; onClick flips this state, so the button must start
        // selected for the first press to enter edit mode.
        editBtn.setSelected(true);

        addBtn = (ImageButton) mView.findViewById(R.id.scenario_add);
        addBtn.setOnClickListener(this);
        if (ArcaApp.get().getScenarioContext().isCanCreate())
            addBtn.setVisibility(View.VISIBLE);
        else
            addBtn.setVisibility(View.GONE);

        // Relies on onCreate having set mArea; update, invalidate and the event handler repeat
        // this same fetch-then-sort by the scenes' natural order.
        mScenarios = ArcaApp.get().getSceneManager().getScenariosByAreaId(mArea.getAreaId());
        Collections.sort(mScenarios);

        //noinspection unchecked
        mAdapter = new ScenarioPanelAdapter(getContext(), (List) mScenarios);

        rv_scene_list.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_scene_list.setAdapter(mAdapter);

        // Scheduled only after the list and adapter exist, because the first request fires
        // immediately.
        updateServerTime();
    }

    private void updateServerTime() {
        mTimerTask = new UpdateTimeTask();
        // Delay 0 and a one-minute period: the first request runs at once on the Timer's own
        // thread, then every 60000 ms.
        mTimer.scheduleAtFixedRate(mTimerTask, 0L, TimeUnit.MINUTES.toMillis(1L));
    }

    private void updateTextTimeRef() {
        // A server-time answer can still arrive after onDestroy has cleared mView; this return
        // turns it into a no-op.
        if (mView == null) return;
        TextView timeRef = (TextView)mView.findViewById(R.id.rv_scene_ref_time);
        double server_time = ObjectStore.get().getServerTime();
        // A stored time of 0 means none is known: the text is left unchanged and the label hidden.
        // Otherwise seconds times 1000 gives the milliseconds Calendar expects, and %02d pads hour
        // 9, minute 5 to 09:05.
        if (server_time != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis((long)(server_time*1000));
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMin = calendar.get(Calendar.MINUTE);
            String htime = String.format("%02d:%02d",currentHour,currentMin);
            timeRef.setText(mView.getResources().getString(R.string.scenarios_server_time_are_not_sync, htime));
        }
        // The label shows only when a time is known and the scenario context reports calendar
        // mode.
        if (server_time != 0 && ArcaApp.get().getScenarioContext().isCalendar())
            timeRef.setVisibility(View.VISIBLE);
        else
            timeRef.setVisibility(View.GONE);
    }

    /**
     * Expects the adapter to exist; it is built in inflateLayout and nulled in onDestroy.
     */
    @Override
    public void invalidate() {
        mScenarios = ArcaApp.get().getSceneManager().getScenariosByAreaId(mArea.getAreaId());

        Collections.sort(mScenarios);
        //noinspection unchecked
        mAdapter.setData((List) mScenarios);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void update() {
        mScenarios = ArcaApp.get().getSceneManager().getScenariosByAreaId(mArea.getAreaId());

        Collections.sort(mScenarios);
        //noinspection unchecked
        mAdapter.setData((List) mScenarios);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolved before any view exists; if the lookup yields nothing, the later mArea
        // dereference in inflateLayout throws and onViewCreated logs it.
        mArea = ObjectStore.get().getAreaById(PreferenceUtil.getSelectedAreaId());
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only asks the scene manager to refresh; list changes reach this panel through update,
        // invalidate or the AsObjectUpdate handler.
        ArcaApp.get().getSceneManager().updateScenarios();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping both timer and task ends the periodic requests, and nulling mView below makes
        // any answer still in flight skip the label.
        if (mTimer != null) mTimer.cancel();
        if (mTimerTask != null) mTimerTask.cancel();
        mTimerTask = null;
        EventBus.getDefault().unregister(this);
        if (mAdapter != null) mAdapter.deinit();
        mAdapter = null;
        rv_scene_list = null;
        mScenarios.clear();
        mArea = null;
        mView = null;
    }

    public void onEventMainThread(AsObjectUpdate event) {
        // Only events with a null id trigger a reload; events naming one object are ignored. A
        // null adapter means the view is not built yet or already torn down.
        if(event.getId() != null)
            return;
        if (mAdapter == null)
            return;

        mScenarios = ArcaApp.get().getSceneManager().getScenariosByAreaId(mArea.getAreaId());
        Collections.sort(mScenarios);
            //noinspection unchecked
        mAdapter.setData((List) mScenarios);
        mAdapter.notifyDataSetChanged();
        // The same pass also refreshes the server-time label.
        updateTextTimeRef();
    }

    @Override
    public void onClick(View v) {
        if (v == editBtn) {
            Button button = (Button)v;
            // Selected to unselected enters edit mode and shows the quit label; the reverse leaves
            // it, and the adapter is redrawn either way.
            if (button.isSelected()) {
                button.setSelected(false);
                button.setText(getResources().getText(R.string.playlist_edit_quit));
                mAdapter.setEditMode(true);
            } else {
                button.setSelected(true);
                button.setText(getResources().getText(R.string.playlist_edit_off));
                mAdapter.setEditMode(false);
            }
            mAdapter.notifyDataSetChanged();
        } else if (v == addBtn) {
            // The panel does not create a scene itself; it posts a CreateScenarioEvent in ENTER
            // mode on the default bus for another subscriber.
            EventBus.getDefault().post(new CreateScenarioEvent(SceneCreationMode.ENTER));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_scene_panel;
    }

    private class UpdateTimeTask extends TimerTask {
        /**
         * A Handler built without a Looper binds to the thread constructing the task, the one
         * running inflateLayout, so onReceiveResult and its view updates run there, not on the
         * Timer thread.
         */
        private ResultReceiver receiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                ArrayList<ProtocolCommand> commands =
                        resultData.getParcelableArrayList("commands");
                // A missing commands list ends handling; the debug line is written only when the
                // notification-manager log flag is on.
                if (commands == null) {
                    if(ArcaApp.ENABLE_LOGS_NOTIFICATION_MANAGER)
                        DEBUG("onReceiveResult(): empty commands");
                    return;
                }

                for (ProtocolCommand command : commands) {
                    if (command instanceof PCmdServerTime) {
                        PCmdServerTime srvTime = (PCmdServerTime)command;
                        // The time string is parsed as seconds; a non-numeric value throws
                        // NumberFormatException out of this callback. It is stored in ObjectStore
                        // before the label reads it back.
                        double server_time = Double.parseDouble(srvTime.getTime());
                        ObjectStore.get().setServerTime(server_time);
                        updateTextTimeRef();
                    }
                }
            }
        };

        @Override
        public void run() {
            // Runs on the Timer thread each minute and only sends the request; the receiver
            // handles the answer.
            ProtocolService.getServerTime(receiver);
        }
    }

}
