/*
 * Bottom bar for creating or editing a scene: it shows the scene's name and position plus three
 * category toggles, and saves through ProtocolService. After subscribing to a
 * CreateEditScenarioSubject, OnEnterScenarioCreateEdit receives a scene id, loads that scene's
 * name and position or defaults when the manager has none, refreshes the controls, preselects
 * every available category and slides the bar in. Category toggles post AllCheckEvent on the
 * default EventBus, and the name and position buttons open a ScenarioTextPopup whose onOK writes
 * the edited values back. The view listens on the bus only while attached, and PanelRefresh events
 * redraw it.
 */
package it.obderix.sealux.panels.scenario;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.constraint.ConstraintLayout;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.events.AllCheckEvent;
import it.obderix.sealux.events.CreateScenarioEvent;
import it.obderix.sealux.events.refresher.PanelRefresh;
import it.obderix.sealux.helpers.popups.ScenarioTextPopup;
import it.obderix.sealux.helpers.popups.listener.TextPopupListener;
import it.obderix.sealux.helpers.scenes.CreateEditScenarioObserver;
import it.obderix.sealux.helpers.scenes.CreateEditScenarioSubject;
import it.obderix.sealux.helpers.scenes.ScenarioContext;
import it.obderix.sealux.helpers.scenes.SceneCreationMode;
import it.obderix.sealux.objects.Scene;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.storage.PreferenceUtil;
import it.obderix.sealux.utils.AnimationUtil;

public class ScenariosCreateEditBottomView extends ConstraintLayout implements CreateEditScenarioObserver,
                                                                               View.OnClickListener,
                                                                               TextPopupListener {
    private final String TAG = "CreateScenarioView";
    private Context context;
    private Button curtainsCheck;
    private Button fancoilCheck;
    private Button lightsCheck;
    private Button buttonChangeName;
    private Button buttonChangePosition;
    private Button buttonSave;
    private Button buttonExit;
    /**
     * On save, -1 creates a new scene; any other value is sent as the id of the scene to modify.
     */
    private int mCurrentScenarioID;
    private String mCurrentScenarioName;
    /**
     * update forces this to -1 whenever positions are disabled, and that value is then what save
     * sends.
     */
    private int mCurrentScenarioPos;
    private EventBus bus = EventBus.getDefault();
    private PopupWindow mPopupWindow;
    public ScenariosCreateEditBottomView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ScenariosCreateEditBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ScenariosCreateEditBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so PanelRefresh redraws arrive only while the bar is in
        // a window.
        bus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bus.unregister(this);
    }

    /**
     * Registers this view with the subject, which then drives the enter, exit and save callbacks.
     */
    public void subscribeForCreateEditScenarioSubject(CreateEditScenarioSubject subject) {subject.addObserver(this);}

    /**
     * The layout is inflated into this view, and every button is looked up before update runs,
     * because update dereferences them.
     */
    private void init() {
        LayoutInflater
                .from(getContext())
                .inflate(R.layout.view_create_scene_bottom_bar, this, true);

        curtainsCheck = (Button)findViewById(R.id.scenario_create_select_curtains);
        curtainsCheck.setOnClickListener(this);
        curtainsCheck.setSelected(false);

        fancoilCheck = (Button)findViewById(R.id.scenario_create_select_fancoil);
        fancoilCheck.setOnClickListener(this);
        fancoilCheck.setSelected(false);

        lightsCheck = (Button)findViewById(R.id.scenario_create_select_lights);
        lightsCheck.setOnClickListener(this);
        lightsCheck.setSelected(false);

        buttonChangeName = (Button)findViewById(R.id.scenario_create_change_name);
        buttonChangePosition = (Button)findViewById(R.id.scenario_create_position);
        buttonSave = (Button)findViewById(R.id.scenario_create_save);
        buttonExit = (Button)findViewById(R.id.scenario_create_exit);

        buttonExit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // EXIT is posted before the bar hides, so listeners learn that editing ended even
                // though nothing is saved.
                EventBus.getDefault().post(new CreateScenarioEvent(SceneCreationMode.EXIT));
                OnExitScenarioCreateEdit();
            }
        });

        buttonChangeName.setOnClickListener(this);
        buttonChangePosition.setOnClickListener(this);

        buttonSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: entering with -1 makes save call scenarioCreate with the selected area,
                // the name and the position; entering with 7 calls scenarioModify for id 7.
                if(mCurrentScenarioID == -1) {
                    ProtocolService
                            .scenarioCreate(null,
                                    PreferenceUtil.getSelectedAreaId(),
                                    mCurrentScenarioName,
                                    mCurrentScenarioPos);
                } else {
                    ProtocolService
                            .scenarioModify(null,
                                    PreferenceUtil.getSelectedAreaId(),
                                    mCurrentScenarioName,
                                    mCurrentScenarioID,
                                    mCurrentScenarioPos);
                }

                // The scene manager is asked to update right after the command is sent, and then
                // SAVE is posted with the final name.
                ArcaApp
                        .get()
                        .getSceneManager()
                        .updateScenarios();

                EventBus.getDefault().post(new CreateScenarioEvent(SceneCreationMode.SAVE, mCurrentScenarioName));
                OnExitScenarioCreateEdit();
            }
        });

        // At construction the name is still null and the position still 0, or -1 if positions are
        // disabled.
        update();
    }

    /**
     * Drops the button references and leaves the bus, which onDetachedFromWindow also does.
     */
    public void deinit() {
        curtainsCheck = fancoilCheck = lightsCheck = null;
        buttonChangeName = buttonChangePosition = buttonSave = buttonExit = null;
        bus.unregister(this);
    }

    @Override
    public void OnEnterScenarioCreateEdit(int sceneID) {
        mCurrentScenarioID  = sceneID;
        // When the manager returns no scene, the name falls back to the localized new-scene string
        // and the position to the manager's first free slot.
        Scene scenario      = ArcaApp.get().getSceneManager().getScenario(mCurrentScenarioID);
        mCurrentScenarioName = context.getString(R.string.scenario_new_scene);
        if(scenario != null) {
            mCurrentScenarioName = scenario.getName();
            mCurrentScenarioPos = scenario.getPos();
        } else {
            mCurrentScenarioPos = ArcaApp.get().getSceneManager().firstPosAvailable();
        }

        // update runs after the fields are set so the labels show them, and it may still reset the
        // position to -1; enableAll then preselects the categories.
        update();
        enableAll();
        AnimationUtil.showBottomPopup(this);
    }

    @Override
    public void OnExitScenarioCreateEdit() {
        AnimationUtil.hideBottomPopup(this);
        ((InputMethodManager)getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE))
                .     hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Hides only the bar; unlike exit, it does not hide the keyboard.
     */
    @Override
    public void OnSaveScenario(String sceneName) {
        AnimationUtil.hideBottomPopup(this);
    }

    @Override
    public void onClick(View v) {
        // Cast holds because init registers this listener only on Button views.
        Button button = (Button)v;
        // Every button routed here toggles its selection, including the name and position buttons.
        button.setSelected(!button.isSelected());

        // For the name and position buttons the type stays -1, and the AllCheckEvent at the end is
        // still posted with -1.
        int type = -1;
        if(button == lightsCheck) {
            type = AllCheckEvent.LIGHT_TYPE;
        } else if(button == curtainsCheck) {
            type = AllCheckEvent.CURTAIN_TYPE;
        } else if(button == fancoilCheck) {
            type = AllCheckEvent.FANCOIL_TYPE;
        } else if(v == buttonChangeName || v == buttonChangePosition) {
            // The popup starts from the current name and position, and this view receives its
            // result through onOK or onCancel.
            ScenarioTextPopup popup = ScenarioTextPopup.newInstance(
                    getResources().getString(R.string.scenario_save_title),
                    null,
                    mCurrentScenarioName,
                    null,
                    InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE,
                    mCurrentScenarioPos,
                    R.string.playlist_edit_quit,
                    R.string.generic_user_cancel,
                    -1,
                    this);

           mPopupWindow = new PopupWindow(
                    popup.createView(context),
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // Focus lets the popup's text field take keyboard input, and with outside touch
            // enabled and a background set, a tap outside dismisses it.
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mPopupWindow.dismiss();
                }
            });

            // Clipping is turned off so the popup may extend past the screen edges.
            mPopupWindow.setClippingEnabled(false);
        }

        // Tells listeners whether a category is now selected, using the type chosen above.
        EventBus.getDefault().post(new AllCheckEvent(button.isSelected(), type));
    }

    private void update() {
        buttonChangeName.setText(mCurrentScenarioName);
        buttonChangePosition.setText(Integer.toString(mCurrentScenarioPos));

        // With positions disabled the button is removed and the position becomes -1, for example
        // after a PanelRefresh arrives during editing.
        if(ArcaApp.get().getScenarioContext().isEnablePosition())
            buttonChangePosition.setVisibility(View.VISIBLE);
        else {
            buttonChangePosition.setVisibility(View.GONE);
            mCurrentScenarioPos = -1;
        }

        int curPanel = ArcaApp.get().getPanelsManager().getCurrentPanelID();
        // Availability depends on the current panel; when no details exist, all three toggles are
        // hidden.
        ScenarioContext.ScenarioDetails details = ArcaApp.get().getScenarioContext().getDetailsScenario(curPanel);

        if(details != null) {
            if(ArcaApp.get().getScenarioContext().isEnableClima() && details.hasClimaOnCurrentPanel) {
                // INVISIBLE instead of GONE keeps the toggle's space, so the other toggles stay
                // where they are.
                fancoilCheck.setVisibility(View.VISIBLE);
            } else {
                fancoilCheck.setVisibility(View.INVISIBLE);
            }

            if(ArcaApp.get().getScenarioContext().isEnableLights() && details.hasLightsOnCurrentPanel) {
                lightsCheck.setVisibility(View.VISIBLE);
            } else {
                lightsCheck.setVisibility(View.INVISIBLE);
            }

            if(ArcaApp.get().getScenarioContext().isEnableCurtains() && details.hasCurtainsOnCurrentPanel) {
                curtainsCheck.setVisibility(View.VISIBLE);
            } else {
                curtainsCheck.setVisibility(View.INVISIBLE);
            }
        } else {
            fancoilCheck.setVisibility(View.INVISIBLE);
            lightsCheck.setVisibility(View.INVISIBLE);
            curtainsCheck.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only selects and announces the categories available on the current panel; it never clears a
     * selection, so toggles left selected earlier stay selected.
     */
    private void enableAll() {
        int curPanel = ArcaApp.get().getPanelsManager().getCurrentPanelID();
        ScenarioContext.ScenarioDetails details = ArcaApp.get().getScenarioContext().getDetailsScenario(curPanel);

        if(details != null) {
            if(ArcaApp.get().getScenarioContext().isEnableClima() && details.hasClimaOnCurrentPanel) {
                fancoilCheck.setSelected(true);
                EventBus.getDefault().post(new AllCheckEvent(true, AllCheckEvent.FANCOIL_TYPE));
            }

            if(ArcaApp.get().getScenarioContext().isEnableLights() && details.hasLightsOnCurrentPanel) {
                lightsCheck.setSelected(true);
                EventBus.getDefault().post(new AllCheckEvent(true, AllCheckEvent.LIGHT_TYPE));
            }

            if(ArcaApp.get().getScenarioContext().isEnableCurtains() && details.hasCurtainsOnCurrentPanel) {
                curtainsCheck.setSelected(true);
                EventBus.getDefault().post(new AllCheckEvent(true, AllCheckEvent.CURTAIN_TYPE));
            }
        }
    }

    @Override
    public void onOK(View v, String text, int value) {
        // Dismisses first, then stores both values; the position is kept even when positions are
        // disabled, until the next update resets it.
        mPopupWindow.dismiss();

        mCurrentScenarioName = text;
        mCurrentScenarioPos = value;

        // The labels are set directly instead of through update, so visibility and the position
        // reset are not rerun here.
        buttonChangeName.setText(mCurrentScenarioName);
        buttonChangePosition.setText(Integer.toString(mCurrentScenarioPos));
    }

    @Override
    public void onCancel(View v) {
        mPopupWindow.dismiss();
    }

    /**
     * By greenrobot EventBus's naming convention this runs on the main thread, so update may touch
     * the views here.
     */
    public void onEventMainThread(PanelRefresh event) {
        update();
    }

}
