/*
 * Turns app requests into protocol commands for a ProtocolEngine, and runs them inside an Android
 * service. Each static helper puts the request kind into an intent action, its arguments into
 * numbered extras and a ResultReceiver under "receiver", then calls startService. onStartCommand
 * posts each intent to the app's normal thread. There handleCommand matches the action, reads the
 * extras back and hands a command object, with the receiver, to the engine. The engine sits in a
 * static field that onCreate fills and onDestroy clears, so the static methods that reach it work
 * only while the service exists. A helper and its branch must agree on which slot holds which
 * value.
 */
package it.obderix.sealux.protocol;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.Utils;
import it.obderix.sealux.events.AsObjectUpdate;
import it.obderix.sealux.events.AvObjectUpdate;
import it.obderix.sealux.helpers.ClientFsm;
import it.obderix.sealux.helpers.SceneDevicesMap;
import it.obderix.sealux.protocol.alarmmgr.PCmdAlarmManagerUnWatch;
import it.obderix.sealux.protocol.alarmmgr.PCmdAlarmManagerWatch;
import it.obderix.sealux.protocol.generic.PCmdAisHistory;
import it.obderix.sealux.protocol.generic.PCmdAisSnapshot;
import it.obderix.sealux.protocol.generic.PCmdAisUnWatch;
import it.obderix.sealux.protocol.generic.PCmdAisWatch;
import it.obderix.sealux.protocol.generic.PCmdAuthenticate;
import it.obderix.sealux.protocol.generic.PCmdBmsConsoleReq;
import it.obderix.sealux.protocol.generic.PCmdConfigGetAreas;
import it.obderix.sealux.protocol.generic.PCmdConfigGetDecks;
import it.obderix.sealux.protocol.generic.PCmdConfigGetGS;
import it.obderix.sealux.protocol.generic.PCmdConfigGetInfo;
import it.obderix.sealux.protocol.generic.PCmdConfigGetPanels;
import it.obderix.sealux.protocol.generic.PCmdConfigGetTerminalInfo;
import it.obderix.sealux.protocol.generic.PCmdDomoHistory;
import it.obderix.sealux.protocol.generic.PCmdDomoSnapshot;
import it.obderix.sealux.protocol.generic.PCmdDomoUnwatch;
import it.obderix.sealux.protocol.generic.PCmdDomoWatch;
import it.obderix.sealux.protocol.generic.PCmdEMDefineContext;
import it.obderix.sealux.protocol.generic.PCmdEMDestroyContext;
import it.obderix.sealux.protocol.generic.PCmdEventManager;
import it.obderix.sealux.protocol.generic.PCmdGwSimple;
import it.obderix.sealux.protocol.generic.PCmdNaming;
import it.obderix.sealux.protocol.generic.PCmdNotificationdAck;
import it.obderix.sealux.protocol.generic.PCmdNotificationdHistory;
import it.obderix.sealux.protocol.generic.PCmdNotificationdUnWatch;
import it.obderix.sealux.protocol.generic.PCmdNotificationdWatch;
import it.obderix.sealux.protocol.generic.PCmdPanelGet;
import it.obderix.sealux.protocol.generic.PCmdScenarioDefinition;
import it.obderix.sealux.protocol.generic.PCmdSceneDefine;
import it.obderix.sealux.protocol.generic.PCmdSceneGet;
import it.obderix.sealux.protocol.generic.PCmdSemHistory;
import it.obderix.sealux.protocol.generic.PCmdSemSnapshot;
import it.obderix.sealux.protocol.generic.PCmdSemUnwatch;
import it.obderix.sealux.protocol.generic.PCmdSemWatch;
import it.obderix.sealux.protocol.generic.PCmdServerTime;
import it.obderix.sealux.protocol.generic.PCmdSourceInput;
import it.obderix.sealux.protocol.generic.PCmdTmsHistory;
import it.obderix.sealux.protocol.generic.PCmdTmsSnapshot;
import it.obderix.sealux.protocol.generic.PCmdTmsUnWatch;
import it.obderix.sealux.protocol.generic.PCmdTmsWatch;
import it.obderix.sealux.protocol.i18n.PCmdI18n;
import it.obderix.sealux.protocol.i18n.PCmdI18nLocales;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetInfo;
import it.obderix.sealux.protocol.multimedia.PCmdAmpMute;
import it.obderix.sealux.protocol.multimedia.PCmdAmpVol;
import it.obderix.sealux.storage.PreferenceUtil;

import java.util.ArrayList;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProtocolService extends IntentService {
    /**
     * Each action string is written by a helper and compared in handleCommand through the same
     * constant. Both sides must keep using the constant, or the request falls through to the final
     * branch and is only logged.
     */
    private static final String START_SVC = "it.obderix.protocol.service.start";
    private static final String INIT = "it.obderix.protocol.service.init";
    private static final String CONFIG_GETAREAS = "it.obderix.protocol.config.getareas";
    private static final String CONFIG_GETAREA = "it.obderix.protocol.config.getarea";
    private static final String CONFIG_GETINFO = "it.obderix.protocol.config.getinfo";
    private static final String CONFIG_GETDECKS = "it.obderix.protocol.config.getdecks";
    private static final String GET_PANELS = "it.obderix.protocol.panel.snapshot";

    /**
     * The two domoSnapshot overloads pick between these actions: one selects by area id, the other
     * by a list of object ids.
     */
    private static final String DOMO_SNAPSHOT = "it.obderix.protocol.domo.snapshot";
    private static final String DOMO_SNAPSHOT_IDS = "it.obderix.protocol.domo.snapshot_ids";

    /**
     * The snapshot actions for these three families all carry the id array in PARAM1 and a command
     * id in PARAM2.
     */
    private static final String SEM_SNAPSHOT = "it.obderix.protocol.sem.snapshot";
    private static final String TMS_SNAPSHOT = "it.obderix.protocol.tms.snapshot";
    private static final String AIS_SNAPSHOT = "it.obderix.protocol.ais.snapshot";

    /**
     * Each watch action has an unwatch twin with the same extra layout. The domo pair alone also
     * carries a command id, and it puts that id before the object ids.
     */
    private static final String DOMO_WATCH = "it.obderix.protocol.domo.watch";
    private static final String DOMO_UNWATCH = "it.obderix.protocol.domo.unwatch";
    private static final String TMS_WATCH = "it.obderix.protocol.tms.watch";
    private static final String TMS_UNWATCH = "it.obderix.protocol.tms.unwatch";
    private static final String SEM_WATCH = "it.obderix.protocol.sem.watch";
    private static final String SEM_UNWATCH = "it.obderix.protocol.sem.unwatch";
    private static final String AIS_WATCH = "it.obderix.protocol.ais.watch";
    private static final String AIS_UNWATCH = "it.obderix.protocol.ais.unwatch";

    /**
     * The alarm-manager pair carries an id array and builds the alarmmgr watch commands. The plain
     * alarm pair carries a single id and builds notification watch commands.
     */
    private static final String ALARMMANAGER_WATCH = "it.obderix.protocol.alarmmanager.watch";
    private static final String ALARMMANAGER_UNWATCH = "it.obderix.protocol.alarmmanager.unwatch";
    private static final String ALARM_WATCH = "it.obderix.protocol.alarm.watch";
    private static final String ALARM_UNWATCH = "it.obderix.protocol.alarm.unwatch";

    /**
     * GET_HISTORY serves four object families. The family is chosen from the class string in
     * PARAM1, not from the action.
     */
    private static final String GET_HISTORY = "it.obderix.protocol.history";
    private static final String SCENARIO_GET = "it.obderix.protocol.scenario.get";
    private static final String SCENARIO_GETDEFINITION = "it.obderix.protocol.scenario.getdefinition";

    /**
     * The create and modify actions both build a PCmdSceneDefine. They differ in which extras they
     * fill and in the scene id they pass.
     */
    private static final String SCENARIO_CREATE = "it.obderix.protocol.scenario.create";
    private static final String SCENARIO_MODIFY = "it.obderix.protocol.scenario.modify";

    private static final String TERMINALINFO_GET = "it.obderix.protocol.terminal.info.get";
    private static final String CONFIG_GETGS = "it.obderix.protocol.config.getgs";
    private static final String CONFIG_GETPANELS = "it.obderix.protocol.config.getpanels";
    /**
     * SEND_CMD carries a ready-made command object, where the other actions carry only arguments.
     * SEND_GW_CMD carries a terminal id and a hex string.
     */
    private static final String SEND_CMD = "it.obderix.protocol.service.sendcmd";

    private static final String SEND_GW_CMD = "it.obderix.protocol.service.sendgwcmd";
    private static final String CONFIG_CMD1 = "it.obderix.protocol.config.cmd1";

    private static final String GET_SOURCE_INPUT = "it.obderix.protocol.av.source.input";
    private static final String GET_AMP_VOLUME = "it.obderix.protocol.av.amp.volume";
    private static final String GET_AMP_MUTE = "it.obderix.protocol.av.amp.mute";

    private static final String FETCH_CHRONO_MODE = "it.obderix.protocol.fetch.chrono.mode";
    private static final String USER_AUTHENTICATE = "it.obderix.protocol.user.auth";

    /**
     * Both notification-history helpers use this one action. The shorter one leaves PARAM3 out, so
     * the handler's default for it applies.
     */
    private static final String GET_NOTIFICATION_HISTORY = "it.obderix.protocol.notification.history";
    private static final String GET_UNREAD_NOTIFICATION = "it.obderix.protocol.notification.unread";

    private static final String CHECK_NOTIFICATION = "it.obderix.protocol.notification.check";

    private static final String EVENT_MANAGER = "it.obderix.protocol.event.manager";
    private static final String EVENT_MANAGER_DESTROY = "it.obderix.protocol.event.manager.destroy";

    private static final String EVENT_MANAGER_DEFINE = "it.obderix.protocol.event.manager.define";

    private static final String GET_SERVER_TIME = "it.obderix.protocol.server.time";
    /**
     * The extras are positional slots whose meaning depends on the action. For GET_HISTORY, PARAM1
     * to PARAM5 hold class, id, start, stop and count. SCENARIO_CREATE puts the position in
     * PARAM3, while SCENARIO_MODIFY puts the scene id there and moves the position to PARAM4.
     */
    private static final String EXTRA_PARAM1 = "it.obderix.sealux.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "it.obderix.sealux.extra.PARAM2";
    private static final String EXTRA_PARAM3 = "it.obderix.sealux.extra.PARAM3";
    private static final String EXTRA_PARAM4 = "it.obderix.sealux.extra.PARAM4";
    private static final String EXTRA_PARAM5 = "it.obderix.sealux.extra.PARAM5";

    /**
     * An INIT intent that lacks PARAM1 falls back to this naming code. Every shown caller sets
     * PARAM1.
     */
    private static final int GETINFO_CMD_TYPE = 1;
    public static final int TERMINAL_INFO_CMD_TYPE = 4;
    public static final int BMS_CONFIG_CMD_TYPE = 21;

    /**
     * Only connect() writes these two fields. onCreate connects with the preference values without
     * storing them here, so until connect() runs they keep their earlier values: null and 0 at
     * first. The START_SVC branch joins them as "address:port".
     */
    private static String baseServerAddress;
    private static int baseServerPort;
    /**
     * The engine is static so that the static helpers and pass-through methods can reach it
     * without a service instance. Each onCreate replaces it with a fresh engine, and onDestroy
     * sets it back to null.
     */
    private static ProtocolEngine mEngine = null;

    private static final int TIMEOUT_UPDATE_DELAY = 40000;
    private static final int UPDATE_DELAY_OTHER = 3100;
    private static final int UPDATE_DELAY_LIGHTS = 4000;
    private static final int UPDATE_DELAY_SHADES = 30000;
    /**
     * These wrappers send debug and error text to an SLF4J logger named after the class. Debug
     * calls are further gated by the ArcaApp log flags at each call site.
     */
    private static Logger Log = LoggerFactory.getLogger(ProtocolService.class.getSimpleName());
    private static void DEBUG(String msg) {Log.debug(msg);};
    private static void ERROR(String msg) {Log.error(msg);};
    private static void ERROR(String msg, Throwable whoops) {Log.error(msg, whoops);};

    /**
     * The helpers use this context to build and start their intents, so they can be called before
     * the service exists. It is taken from ArcaApp at class load, and onCreate sets it again.
     */
    private static Context context = ArcaApp.get();

    /**
     * This flag is true from the end of onCreate until onDestroy.
     */
    private static boolean serviceCreated;
    private NotificationCompat.Builder mBuilder = null;
    private Runnable mDelayedFancoilExtended = null;

    /**
     * Every bind returns this same binder.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * The binder lets a bound client reach the running instance directly.
     */
    public class LocalBinder extends Binder {

        /**
         * This method is package-private, so only classes in this package can reach the instance
         * through the binder.
         */
        ProtocolService getService() {
            // Return this service instance so clients can call public methods
            return ProtocolService.this;
        }
    }

    /**
     * The engine is null before the first onCreate and after onDestroy, so callers must check the
     * result.
     */
    public static ProtocolEngine getProtocolEngine() {
        return mEngine;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (ArcaApp.ENABLE_LOGS_PROTOCOL)DEBUG("ProtocolService onCreate()");
        context = ArcaApp.get();
        // The order matters: the engine is built, initialised, pointed at the preference address
        // and port, and only then started. The flag is set last, once the engine is running.
        mEngine = new ProtocolEngine();
        mEngine.onCreate();
        mEngine.connect(PreferenceUtil.getServerAddress(), PreferenceUtil.getServerPort());
        mEngine.start();
        serviceCreated = true;
        // On a later creation, while the client state machine is already running, the engine is
        // brand new. The three naming queries and the AV terminal info are therefore requested
        // again, and the confirmed watches are sent again on its connections. These go out
        // through startService, so they queue behind any intents already pending.
        if(ClientFsm.get().isStarted()) {
            namingQueryServant(null, 3);
            namingQueryServant(null, PCmdI18n.cmd_type);
            namingQueryServant(null, PCmdI18nLocales.cmd_type);
            ArcaApp.get().getCfgManager().getAVTerminalsGroupHandler().getTerminalsInfo();
            ArcaApp.get().getDomoWatchContext().resendWatch();
            ArcaApp.get().getTMSWatchContext().resendWatch();
            ArcaApp.get().getSEMWatchContext().resendWatch();
            ArcaApp.get().getAISWatchContext().resendWatch();
        }
     }

    @Override
    public void onDestroy() {
        // Queued work and the engine are removed here. The static helpers still work afterwards,
        // because startService brings up a new instance with a new engine.
        super.onDestroy();
        if (ArcaApp.ENABLE_LOGS_PROTOCOL)DEBUG("ProtocolService onDestroy()");
        // mEngine becomes null from here on. The static methods that use it without a check
        // require a created service: connect, sendProtocolCmd, sendRawProtocolFrame, setLocked,
        // getTimestamp and setTimestamp. isDisconnected, addCmdAddr, removeCmdAddr and
        // isUnreachable tolerate a missing engine.
        // requests still queued for this service die with it: they need its engine
        ArcaApp.get().removeNormalCallback(this);
        mEngine.onDestroy();
        mEngine = null;
        serviceCreated = false;
    }

    /**
     * The system creates the service through this public no-argument constructor. The name given
     * to IntentService labels its worker thread.
     */
    public ProtocolService() {
        super(ProtocolService.class.getSimpleName());
    }

    public ProtocolService(String name) {
        super(name);
    }

    /**
     * Binding also creates the service if it is not running, so onCreate builds and connects the
     * engine just as startService does.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (ArcaApp.ENABLE_LOGS_PROTOCOL)DEBUG(" onBind:" + intent);
        return mBinder;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Requests sent through the static helpers reach handleCommand by way of onStartCommand's
        // post.
        handleCommand(intent);
    }

    /**
     * Returns the address last passed to connect(), or null if connect() was never called.
     */
    public static String getBaseServerAddress() {
        return baseServerAddress;
    }

    /**
     * The intent has no action. Its real effect is to create the service, whose onCreate builds
     * and connects the engine. The intent itself still reaches handleCommand, where no branch
     * matches and it is only logged. With protocol logs on, the caller's stack is also dumped, one
     * debug line per frame.
     */
    public static void startProtocol() {
        if (ArcaApp.ENABLE_LOGS_PROTOCOL)DEBUG("ProtocolService startProtocol:" + Thread.currentThread().getStackTrace().length);
        if (ArcaApp.ENABLE_LOGS_PROTOCOL) for (int i=0; i<Thread.currentThread().getStackTrace().length;i++) DEBUG(i+":"+Thread.currentThread().getStackTrace()[i].toString());
        Context context = ArcaApp.get();
        Intent intent = new Intent(context, ProtocolService.class);
        context.startService(intent);
    }

    public static void stopProtocol() {
        // The engine is torn down at once, before the stop request, which the system carries out
        // asynchronously. The reference stays set until onDestroy runs.
        if (mEngine != null)mEngine.onDestroy();
        Intent intent = new Intent(context, ProtocolService.class);
        context.stopService(intent);
    }

    /**
     * The address and port are stored first, so START_SVC and getBaseServerAddress see them, and
     * then the engine reconnects to them.
     */
    public static void connect(String baseServerAddress, int baseServerPort) {
        ProtocolService.baseServerAddress = baseServerAddress;
        ProtocolService.baseServerPort = baseServerPort;
        mEngine.connect(baseServerAddress,baseServerPort);
    }

    /**
     * Only asks the system to stop the service. The engine is torn down in onDestroy, once the
     * system gets to it.
     */
    public static void disconnect() {
        Intent intent = new Intent(context, ProtocolService.class);
        context.stopService(intent);
    }

    /**
     * The code becomes a CmdAddressKey only when the intent is handled, and is then sent as a
     * PCmdNaming query. onCreate calls this with a null receiver. As in every helper, the catch
     * turns a startService failure into a log line. One such failure is the IllegalStateException
     * that newer Android versions raise when a background app starts a service. The request is
     * then dropped, and the receiver never hears about it.
     */
    public static void namingQueryServant(ResultReceiver receiver, int code) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(INIT);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, code);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * Unlike the other requests, this one is served over HTTP, not through the engine. The console
     * address must already be registered with the engine, and the reply comes back as a "commands"
     * bundle.
     */
    public static void getChronoMode(ResultReceiver receiver, String pluginId, String eventClass) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(FETCH_CHRONO_MODE);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, pluginId);
            intent.putExtra(EXTRA_PARAM2, eventClass);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * The alias and password travel as string extras and become a PCmdAuthenticate when the intent
     * is handled.
     */
    public static void authenticate(ResultReceiver receiver, String alias, String password) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(USER_AUTHENTICATE);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, alias);
            intent.putExtra(EXTRA_PARAM2, password);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * The plugin id and event class are passed unchanged to PCmdConfigGetInfo.
     */
    public static void configGetInfo(ResultReceiver receiver, String pluginId, String eventClass) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(CONFIG_GETINFO);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, pluginId);
            intent.putExtra(EXTRA_PARAM2, eventClass);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * The handler reads this int from PARAM1, with -1 as the default, and passes it to
     * PCmdConfigGetGS.
     */
    public static void configGetGS(ResultReceiver receiver, int modelId) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(CONFIG_GETGS);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, modelId);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * Carries nothing but the receiver.
     */
    public static void configGetDecks(ResultReceiver receiver) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(CONFIG_GETDECKS);
            intent.putExtra("receiver", receiver);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * Shares PCmdConfigGetAreas with configGetArea, and the handler puts -1 in the unused slot.
     * For deck 5 the command becomes PCmdConfigGetAreas(-1, 5).
     */
    public static void configGetAreas(ResultReceiver receiver, int deckId) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(CONFIG_GETAREAS);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, deckId);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * For area 7 the handler builds PCmdConfigGetAreas(7, -1): the area goes first and the deck
     * slot gets -1.
     */
    public static void configGetArea(ResultReceiver receiver, int areaId) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(CONFIG_GETAREA);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, areaId);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * Selects objects by plugin and area. A missing area extra is read back as -1.
     */
    public static void domoSnapshot(ResultReceiver receiver, String pluginId, int areaId) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(DOMO_SNAPSHOT);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, pluginId);
            intent.putExtra(EXTRA_PARAM2, areaId);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * Selects by an explicit id list instead of an area. The array travels in PARAM2 under its own
     * action.
     */
    public static void domoSnapshot(ResultReceiver receiver, String pluginId, String[] objectIds) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(DOMO_SNAPSHOT_IDS);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, pluginId);
            intent.putExtra(EXTRA_PARAM2, objectIds);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }
    /**
     * Note the slot order: the ids go in PARAM1 and the command id in PARAM2. domoWatch uses the
     * reverse order.
     */
    public static void semSnapshot(ResultReceiver receiver, String[] objectIds, int cmdId) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(SEM_SNAPSHOT);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, objectIds);
            intent.putExtra(EXTRA_PARAM2, cmdId);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * Same layout as semSnapshot. A missing command id is read back as 0.
     */
    public static void tmsSnapshot(ResultReceiver receiver, String[] objectIds, int cmdId) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(TMS_SNAPSHOT);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, objectIds);
            intent.putExtra(EXTRA_PARAM2, cmdId);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * Same layout as semSnapshot, but the handler builds a PCmdAisSnapshot.
     */
    public static void aisSnapshot(ResultReceiver receiver, String[] objectIds, int cmdId) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(AIS_SNAPSHOT);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, objectIds);
            intent.putExtra(EXTRA_PARAM2, cmdId);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * The command id goes in PARAM1 and the ids in PARAM2. A missing command id is read back as 0.
     */
    public static void domoWatch(ResultReceiver receiver, int cmdId, String[] objectIds) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(DOMO_WATCH);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, cmdId);
            intent.putExtra(EXTRA_PARAM2, objectIds);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * Same layout as domoWatch, but the handler builds a PCmdDomoUnwatch.
     */
    public static void domoUnwatch(ResultReceiver receiver, int cmdId, String[] objectIds) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(DOMO_UNWATCH);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, cmdId);
            intent.putExtra(EXTRA_PARAM2, objectIds);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * Only the id array is sent, so no command id goes with this watch.
     */
    public static void tmsWatch(ResultReceiver receiver, String[] objectIds) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(TMS_WATCH);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, objectIds);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * Id array only, in PARAM1.
     */
    public static void tmsUnwatch(ResultReceiver receiver, String[] objectIds) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(TMS_UNWATCH);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, objectIds);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * Id array only, in PARAM1.
     */
    public static void semWatch(ResultReceiver receiver, String[] objectIds) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(SEM_WATCH);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, objectIds);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * Id array only, in PARAM1.
     */
    public static void semUnwatch(ResultReceiver receiver, String[] objectIds) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(SEM_UNWATCH);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, objectIds);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * Id array only, in PARAM1.
     */
    public static void aisWatch(ResultReceiver receiver, String[] objectIds) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(AIS_WATCH);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, objectIds);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * Id array only, in PARAM1.
     */
    public static void aisUnwatch(ResultReceiver receiver, String[] objectIds) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(AIS_UNWATCH);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, objectIds);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * The single id becomes a PCmdNotificationdWatch, with -1 and two nulls in the remaining
     * arguments.
     */
    public static void alarmWatch(ResultReceiver receiver, String domoId) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(ALARM_WATCH);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, domoId);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * The single id becomes a PCmdNotificationdUnWatch, with nulls in the remaining arguments.
     */
    public static void alarmUnWatch(ResultReceiver receiver, String domoId) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(ALARM_UNWATCH);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, domoId);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * The id array goes to the alarmmgr watch command, not to the notification one.
     */
    public static void alarmManagerWatch(ResultReceiver receiver, String[] objectIds) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(ALARMMANAGER_WATCH);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, objectIds);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * The id array goes to the alarmmgr unwatch command.
     */
    public static void alarmManagerUnWatch(ResultReceiver receiver, String[] objectIds) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(ALARMMANAGER_UNWATCH);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, objectIds);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * The class string chooses the command family, so it must be non-null and one of "aisobj",
     * "asobj", "semobj" or "tmsobj". start, stop and count travel as longs and are read back as 0
     * when missing.
     */
    public static void getHistory(ResultReceiver receiver, String objClass, String objId, long start, long stop, long count) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(GET_HISTORY);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, objClass);
            intent.putExtra(EXTRA_PARAM2, objId);
            intent.putExtra(EXTRA_PARAM3, start);
            intent.putExtra(EXTRA_PARAM4, stop);
            intent.putExtra(EXTRA_PARAM5, count);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * The scene id becomes a PCmdSceneGet, and is read back as 0 when missing.
     */
    public static void scenarioGet(ResultReceiver receiver, int sceneId) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(SCENARIO_GET);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, sceneId);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * Same extra as scenarioGet, but the handler builds a PCmdScenarioDefinition.
     */
    public static void scenarioGetDefinition(ResultReceiver receiver, int sceneId) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(SCENARIO_GETDEFINITION);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, sceneId);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * The scene's device list is not carried in the intent. It is read from SceneDevicesMap when
     * the intent is handled, so the map must be filled before this call and left alone until the
     * request has run. The scene id sent is -1.
     */
    public static void scenarioCreate(ResultReceiver receiver, int areaId, String name, int pos) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(SCENARIO_CREATE);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, areaId);
            intent.putExtra(EXTRA_PARAM2, name);
            intent.putExtra(EXTRA_PARAM3, pos);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * The scene id goes in PARAM3 and the position in PARAM4, one slot further than in
     * scenarioCreate. The devices again come from SceneDevicesMap when the intent is handled.
     */
    public static void scenarioModify(ResultReceiver receiver, int areaId, String name, int sceneId, int pos) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(SCENARIO_MODIFY);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, areaId);
            intent.putExtra(EXTRA_PARAM2, name);
            intent.putExtra(EXTRA_PARAM3, sceneId);
            intent.putExtra(EXTRA_PARAM4, pos);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * A missing terminal id is read back as 0, not -1 as in most other branches.
     */
    public static void terminalInfoGet(ResultReceiver receiver, int terminalId) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(TERMINALINFO_GET);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, terminalId);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * The area, terminal id and user name go straight into PCmdConfigGetPanels.
     */
    public static void configPanels(ResultReceiver receiver, int areaId, int tid, String user) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(CONFIG_GETPANELS);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, areaId);
            intent.putExtra(EXTRA_PARAM2, tid);
            intent.putExtra(EXTRA_PARAM3, user);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * The parameters arrive as layout then images, but the images value is stored in PARAM2 and
     * the layout value in PARAM3. The handler reads them back by the same slots, so a change on
     * one side must be matched on the other.
     */
    public static void panelsGet(ResultReceiver receiver, int deckId, String layoutLastupdate, String imagesLastupdate) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(GET_PANELS);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, deckId);
            intent.putExtra(EXTRA_PARAM2, imagesLastupdate);
            intent.putExtra(EXTRA_PARAM3, layoutLastupdate);

            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }


    /**
     * The zone goes in PARAM1 and the terminal in PARAM2. The handler swaps them into
     * PCmdAmpMute(terminal, zone, null).
     */
    public static void avGetAmpMute(ResultReceiver receiver, int zoneId, int terminalId) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(GET_AMP_MUTE);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, zoneId);
            intent.putExtra(EXTRA_PARAM2, terminalId);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * The decibel flag goes in PARAM3 and is read back as false when missing. The handler again
     * passes the terminal before the zone.
     */
    public static void avGetAmpVolume(ResultReceiver receiver, int zoneId, int terminalId, boolean decibel) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(GET_AMP_VOLUME);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, zoneId);
            intent.putExtra(EXTRA_PARAM2, terminalId);
            intent.putExtra(EXTRA_PARAM3, decibel);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * Same slots as the amp helpers. The handler builds PCmdSourceInput(terminal, zone).
     */
    public static void avGetSourceInput(ResultReceiver receiver, int zoneId, int terminalId) {
            try {
                Intent intent = new Intent(context, ProtocolService.class);
                intent.setAction(GET_SOURCE_INPUT);
                intent.putExtra("receiver", receiver);
                intent.putExtra(EXTRA_PARAM1, zoneId);
                intent.putExtra(EXTRA_PARAM2, terminalId);
                context.startService(intent);
            } catch (Throwable whoops) {
                ERROR("Cannot startService", whoops);
            }

    }

    /**
     * The start date travels as a double in PARAM3. The handler uses -1 for it when it is missing.
     */
    public static void getNotificationHistory(ResultReceiver receiver, String objId, int limit, double startDate) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(GET_NOTIFICATION_HISTORY);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, objId);
            intent.putExtra(EXTRA_PARAM2, limit);
            intent.putExtra(EXTRA_PARAM3, startDate);

            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * PARAM3 is left out, so the handler reads the start date as -1. Only a missing limit would
     * fall back to 20, and this overload always sets it.
     */
    public static void getNotificationHistory(ResultReceiver receiver, String objId, int limit) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(GET_NOTIFICATION_HISTORY);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, objId);
            intent.putExtra(EXTRA_PARAM2, limit);

            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * One id is sent. The handler wraps it in a one-element array for PCmdNotificationdAck.
     */
    public static void checkNotificationID(ResultReceiver receiver, String objId) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(CHECK_NOTIFICATION);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, objId);

            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * Handled as a history request built with the boolean constructor and false, instead of a
     * limit and a start date.
     */
    public static void getUnreadNotification(ResultReceiver receiver, String objId) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(GET_UNREAD_NOTIFICATION);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, objId);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * Carries nothing but the receiver.
     */
    public static void getServerTime(ResultReceiver receiver) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(GET_SERVER_TIME);
            intent.putExtra("receiver", receiver);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * Only the context name travels. The area id is read from preferences when the intent is
     * handled, so it reflects the area selected at that moment.
     */
    public static void eventManagerRequest(ResultReceiver receiver, String contextName) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(EVENT_MANAGER);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, contextName);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * The context name becomes a PCmdEMDestroyContext.
     */
    public static void eventManagerDestroyRequest(ResultReceiver receiver, String contextName) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(EVENT_MANAGER_DESTROY);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, contextName);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * The four strings fill PARAM1 to PARAM4 in the same order the PCmdEMDefineContext constructor
     * takes them.
     */
    public static void eventManagerDefineRequest(ResultReceiver receiver, String contextName, String type, String eventContext, String event) {
        try {
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(EVENT_MANAGER_DEFINE);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, contextName);
            intent.putExtra(EXTRA_PARAM2, type);
            intent.putExtra(EXTRA_PARAM3, eventContext);
            intent.putExtra(EXTRA_PARAM4, event);
            context.startService(intent);
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * A null command is logged and never queued. The command is wrapped in a one-element ArrayList
     * because the handler reads a parcelable list, so ProtocolCommand must be Parcelable.
     */
    public static void sendCommand(ResultReceiver receiver, ProtocolCommand command) {
         try {
            if (ArcaApp.ENABLE_LOGS_PROTOCOL)DEBUG("sending command : " + command);
            if (command != null) {
                Intent intent = new Intent(context, ProtocolService.class);
                intent.setAction(SEND_CMD);
                intent.putExtra("receiver", receiver);
                ArrayList<ProtocolCommand> paramPmdList = new ArrayList<ProtocolCommand>();
                paramPmdList.add(command);
                intent.putParcelableArrayListExtra(EXTRA_PARAM1, paramPmdList);
                context.startService(intent);
            } else {
                ERROR("Cannot send protocol command: command null");
            }
        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }
    }

    /**
     * The hex string is carried as given, and the handler wraps it with the terminal id in a
     * PCmdGwSimple. A missing terminal id is read back as 0.
     */
    public static void sendGwCommand(ResultReceiver receiver, int terminalId, String cmdHex) {
        try {
            if (ArcaApp.ENABLE_LOGS_PROTOCOL)DEBUG("sending command : "+terminalId+" gw cmd:"+cmdHex);
            Intent intent = new Intent(context, ProtocolService.class);
            intent.setAction(SEND_GW_CMD);
            intent.putExtra("receiver", receiver);
            intent.putExtra(EXTRA_PARAM1, terminalId);
            intent.putExtra(EXTRA_PARAM2, cmdHex);
            context.startService(intent);

        } catch (Throwable whoops) {
            ERROR("Cannot startService", whoops);
        }

    }
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED)DEBUG("onStartCommand("+intent+"flags: "+flags+" startid:"+startId);
        ArcaApp.get().postNormalThread(this, new Runnable(){
            @Override
            public void run() {
                handleCommand(intent);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return START_NOT_STICKY;
        }
        return START_NOT_STICKY;
    }

    /**
     * Runs on the normal thread. rec may be null, for example for onCreate's naming queries, and
     * is passed on unchecked. Each action has exactly one branch, and anything unmatched,
     * including a null action, ends in the final log line.
     */
    private void handleCommand(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            ResultReceiver rec = (ResultReceiver) intent.getParcelableExtra("receiver");
            if (START_SVC.equals(action)) {
                // The engine gets "address:port" built from the fields connect() set, for example
                // "host:4000" after connect("host", 4000).
                mEngine.startTcpIfNeeded(baseServerAddress+":"+baseServerPort);
            } else if (INIT.equals(action)) {
                int cmdCode = intent.getIntExtra(EXTRA_PARAM1, GETINFO_CMD_TYPE);
                // The naming code is wrapped in a CmdAddressKey, the same key type that addCmdAddr
                // and isUnreachable take.
                sendProtocolCmd(new PCmdNaming(new CmdAddressKey(cmdCode)), rec);
            } else if (CONFIG_GETINFO.equals(action)) {
                final String pluginId = intent.getStringExtra(EXTRA_PARAM1);
                final String eventClass = intent.getStringExtra(EXTRA_PARAM2);
                sendProtocolCmd(new PCmdConfigGetInfo(pluginId, eventClass), rec);
            } else if (CONFIG_GETDECKS.equals(action)) {
                sendProtocolCmd(new PCmdConfigGetDecks(), rec);
            } else if (CONFIG_GETAREAS.equals(action)) {
                int deckId = intent.getIntExtra(EXTRA_PARAM1, -1);
                // -1 marks the area slot as unused, so the deck id selects the result.
                sendProtocolCmd(new PCmdConfigGetAreas(-1, deckId), rec);
            } else if (CONFIG_GETAREA.equals(action)) {
                int areaId = intent.getIntExtra(EXTRA_PARAM1, -1);
                // Here -1 marks the deck slot as unused, which is the mirror image of
                // CONFIG_GETAREAS.
                sendProtocolCmd(new PCmdConfigGetAreas(areaId, -1), rec);
            } else if (CONFIG_GETPANELS.equals(action)) {
                int areaId = intent.getIntExtra(EXTRA_PARAM1, -1);
                int tid = intent.getIntExtra(EXTRA_PARAM2, -1);
                String user = intent.getStringExtra(EXTRA_PARAM3);
                sendProtocolCmd(new PCmdConfigGetPanels(areaId, tid, user), rec);
            } else if (CONFIG_GETGS.equals(action)) {
                int terminalId = intent.getIntExtra(EXTRA_PARAM1, -1);
                sendProtocolCmd(new PCmdConfigGetGS(terminalId), rec);
            } else if (TERMINALINFO_GET.equals(action)) {
                int terminalId = intent.getIntExtra(EXTRA_PARAM1, 0);
                sendProtocolCmd(new PCmdConfigGetTerminalInfo(terminalId), rec);
            } else if (GET_PANELS.equals(action)) {
                int deckId = intent.getIntExtra(EXTRA_PARAM1, 0);
                String layoutLastUpdate = intent.getStringExtra(EXTRA_PARAM3);
                String imagesLastUpdate = intent.getStringExtra(EXTRA_PARAM2);

                // The display size is measured in millimetres when the intent is handled and sent
                // as "width;height". A 62 by 110 screen gives "62;110".
                Utils.Size sz = Utils.getDisplaySizeMm(context);
                String deviceScreenSize = sz.width+";"+sz.height;
                if (ArcaApp.ENABLE_LOGS_PROTOCOL)DEBUG("Sending device size to server : "+ deviceScreenSize);
                sendProtocolCmd(new PCmdPanelGet(deckId,layoutLastUpdate,imagesLastUpdate,deviceScreenSize), rec);
            } else if (DOMO_SNAPSHOT.equals(action)) {
                String domoClass = intent.getStringExtra(EXTRA_PARAM1);
                int areaId = intent.getIntExtra(EXTRA_PARAM2, -1);
                sendProtocolCmd(new PCmdDomoSnapshot(domoClass, areaId), rec);
            } else if (DOMO_SNAPSHOT_IDS.equals(action)) {
                String domoClass = intent.getStringExtra(EXTRA_PARAM1);
                String[] objectIds = intent.getStringArrayExtra(EXTRA_PARAM2);
                sendProtocolCmd(new PCmdDomoSnapshot(domoClass, objectIds), rec);
            } else if (SEM_SNAPSHOT.equals(action)) {
                String[] objectIds = intent.getStringArrayExtra(EXTRA_PARAM1);
                int snapshotCmd = intent.getIntExtra(EXTRA_PARAM2, 0);
                sendProtocolCmd(new PCmdSemSnapshot(snapshotCmd, objectIds), rec);
            } else if (TMS_SNAPSHOT.equals(action)) {
                String[] objectIds = intent.getStringArrayExtra(EXTRA_PARAM1);
                int snapshotCmd = intent.getIntExtra(EXTRA_PARAM2, 0);
                sendProtocolCmd(new PCmdTmsSnapshot(snapshotCmd, objectIds), rec);
            } else if (AIS_SNAPSHOT.equals(action)) {
                String[] objectIds = intent.getStringArrayExtra(EXTRA_PARAM1);
                int snapshotCmd = intent.getIntExtra(EXTRA_PARAM2, 0);
                sendProtocolCmd(new PCmdAisSnapshot(snapshotCmd, objectIds), rec);

            } else if (DOMO_WATCH.equals(action)) {
                int snapshotCmd = intent.getIntExtra(EXTRA_PARAM1, 0);
                String[] objectIds = intent.getStringArrayExtra(EXTRA_PARAM2);
                sendProtocolCmd(new PCmdDomoWatch(snapshotCmd, objectIds), rec);
            } else if (DOMO_UNWATCH.equals(action)) {
                int snapshotCmd = intent.getIntExtra(EXTRA_PARAM1, 0);
                String[] objectIds = intent.getStringArrayExtra(EXTRA_PARAM2);
                sendProtocolCmd(new PCmdDomoUnwatch(snapshotCmd, objectIds), rec);
            } else if (TMS_WATCH.equals(action)) {
                String[] objectIds = intent.getStringArrayExtra(EXTRA_PARAM1);
                sendProtocolCmd(new PCmdTmsWatch(objectIds), rec);
            } else if (TMS_UNWATCH.equals(action)) {
                String[] objectIds = intent.getStringArrayExtra(EXTRA_PARAM1);
                sendProtocolCmd(new PCmdTmsUnWatch(objectIds), rec);
            } else if (SEM_WATCH.equals(action)) {
                String[] objectIds = intent.getStringArrayExtra(EXTRA_PARAM1);
                sendProtocolCmd(new PCmdSemWatch(objectIds), rec);
            } else if (SEM_UNWATCH.equals(action)) {
                String[] objectIds = intent.getStringArrayExtra(EXTRA_PARAM1);
                sendProtocolCmd(new PCmdSemUnwatch(objectIds), rec);
            } else if (AIS_WATCH.equals(action)) {
                String[] objectIds = intent.getStringArrayExtra(EXTRA_PARAM1);
                sendProtocolCmd(new PCmdAisWatch(objectIds), rec);
            } else if (AIS_UNWATCH.equals(action)) {
                String[] objectIds = intent.getStringArrayExtra(EXTRA_PARAM1);
                sendProtocolCmd(new PCmdAisUnWatch(objectIds), rec);
            } else if (ALARM_WATCH.equals(action)) {
                String domoId = intent.getStringExtra(EXTRA_PARAM1);
                sendProtocolCmd(new PCmdNotificationdWatch(domoId, -1, null, null), rec);
            } else if (ALARM_UNWATCH.equals(action)) {
                String domoId = intent.getStringExtra(EXTRA_PARAM1);
                sendProtocolCmd(new PCmdNotificationdUnWatch(domoId, null, null), rec);
            } else if (ALARMMANAGER_WATCH.equals(action)) {
                String[] objectIds = intent.getStringArrayExtra(EXTRA_PARAM1);
                sendProtocolCmd(new PCmdAlarmManagerWatch(objectIds), rec);
            } else if (ALARMMANAGER_UNWATCH.equals(action)) {
                String[] objectIds = intent.getStringArrayExtra(EXTRA_PARAM1);
                sendProtocolCmd(new PCmdAlarmManagerUnWatch(objectIds), rec);
            } else if (GET_HISTORY.equals(action)) {
                String objClass = intent.getStringExtra(EXTRA_PARAM1);
                String objId = intent.getStringExtra(EXTRA_PARAM2);
                long start = intent.getLongExtra(EXTRA_PARAM3, 0);
                long stop = intent.getLongExtra(EXTRA_PARAM4, 0);
                long count = intent.getLongExtra(EXTRA_PARAM5, 0);
                ProtocolCommand cmd=null;
                // Any class string outside these four leaves cmd null before it is passed on.
                if (objClass.equals("aisobj"))
                    cmd = new PCmdAisHistory(objId, start,stop,count);
                else if (objClass.equals("asobj"))
                    cmd = new PCmdDomoHistory(objId, start,stop,count);
                else if (objClass.equals("semobj"))
                    cmd = new PCmdSemHistory(objId, start,stop,count);
                else if (objClass.equals("tmsobj"))
                    cmd = new PCmdTmsHistory(objId, start,stop,count);

                sendProtocolCmd(cmd, rec);
            } else if (GET_AMP_MUTE.equals(action)) {
                int zoneId = intent.getIntExtra(EXTRA_PARAM1, -1);
                int terminal = intent.getIntExtra(EXTRA_PARAM2, -1);
                sendProtocolCmd(new PCmdAmpMute(terminal, zoneId, null), rec);
            } else if (GET_AMP_VOLUME.equals(action)) {
                int zoneId = intent.getIntExtra(EXTRA_PARAM1, -1);
                int terminal = intent.getIntExtra(EXTRA_PARAM2, -1);
                boolean decibel = intent.getBooleanExtra(EXTRA_PARAM3, false);
                sendProtocolCmd(new PCmdAmpVol(terminal, zoneId, decibel), rec);
            } else if (GET_SOURCE_INPUT.equals(action)) {
                int zoneId = intent.getIntExtra(EXTRA_PARAM1, -1);
                int terminal = intent.getIntExtra(EXTRA_PARAM2, -1);
                sendProtocolCmd(new PCmdSourceInput(terminal, zoneId), rec);
            } else if (SCENARIO_GET.equals(action)) {
                int sceneId = intent.getIntExtra(EXTRA_PARAM1, 0);
                sendProtocolCmd(new PCmdSceneGet(sceneId), rec);
            } else if (SCENARIO_GETDEFINITION.equals(action)) {
                int sceneId = intent.getIntExtra(EXTRA_PARAM1, 0);
                sendProtocolCmd(new PCmdScenarioDefinition(sceneId), rec);
            } else if (SCENARIO_CREATE.equals(action)) {
                int areaId = intent.getIntExtra(EXTRA_PARAM1, 0);
                String sceneName = intent.getStringExtra(EXTRA_PARAM2);
                int pos = intent.getIntExtra(EXTRA_PARAM3, -1);
                sendProtocolCmd(new PCmdSceneDefine(areaId, sceneName, -1, pos, "create", SceneDevicesMap.get().getDevices()), rec);
            } else if (SCENARIO_MODIFY.equals(action)) {
                int areaId = intent.getIntExtra(EXTRA_PARAM1, 0);
                String sceneName = intent.getStringExtra(EXTRA_PARAM2);
                int sceneId = intent.getIntExtra(EXTRA_PARAM3, 0);
                int pos = intent.getIntExtra(EXTRA_PARAM4, -1);
                sendProtocolCmd(new PCmdSceneDefine(areaId, sceneName, sceneId, pos, "create", SceneDevicesMap.get().getDevices()), rec);
            } else if (SEND_CMD.equals(action)) {
                final ArrayList<ProtocolCommand> cmds = intent.getParcelableArrayListExtra(EXTRA_PARAM1);
                // sendCommand always puts exactly one command in the list, and this takes it.
                ProtocolCommand cmd = cmds.remove(0);
                sendProtocolCmd(cmd, rec);
                // The update events are posted as soon as the command is handed to the engine, not
                // when a reply arrives. Subscribers see AvObjectUpdate for a terminal info request
                // and AsObjectUpdate with the command id otherwise.
                EventBus bus = EventBus.getDefault();
                if (cmd instanceof PCmdAVTerminalGetInfo){
                    bus.post(new AvObjectUpdate());
                }else {
                    bus.post(new AsObjectUpdate(cmd.getId()));
                }

            } else if (SEND_GW_CMD.equals(action)) {
                final int termId = intent.getIntExtra(EXTRA_PARAM1, 0);
                String cmdHex = intent.getStringExtra(EXTRA_PARAM2);
                sendProtocolCmd(new PCmdGwSimple(termId, cmdHex), rec);
            } else if (FETCH_CHRONO_MODE.equals(action)) {
                final String pluginId = intent.getStringExtra(EXTRA_PARAM1);
                final String eventClass = intent.getStringExtra(EXTRA_PARAM2);

                // The console address is looked up under a key built as PCmdBmsConsoleReq.cmd_type
                // times 100.
                String consoleAddr = mEngine.getCmdAddr(new CmdAddressKey(PCmdBmsConsoleReq.cmd_type * 100));
                // An address registered with the engine of an earlier connection is gone after a
                // reconnection, whose own naming reply asks again.
                if (consoleAddr == null) return;
                String[] addrParts = consoleAddr.split(":");
                final String url="http://"+addrParts[0]+":"+addrParts[1] ;

                // The HTTP post runs on the low-priority handler, so a slow console does not hold
                // up the normal thread. Any failure there, including a null rec, is only logged,
                // and the receiver gets no reply.
                ArcaApp.get().getLowPriorityHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String bmsReply;
                        try{
                            bmsReply = HTTPConsoleBMSClient.post(url);
                            // The raw HTTP reply is stored in the result field of a
                            // PCmdBmsConsoleReq built with an empty id array. It is sent as a
                            // one-element "commands" list with RESULT_OK.
                            PCmdBmsConsoleReq req = new PCmdBmsConsoleReq(pluginId, eventClass, new String[0]);
                            req.result = bmsReply;
                            Bundle res = new Bundle();
                            ArrayList<ProtocolCommand> cmds = new ArrayList<>();
                            cmds.add(req);
                            res.putParcelableArrayList("commands",cmds);
                            rec.send(Activity.RESULT_OK, res);
                        }catch (Throwable whoops){
                            ProtocolService.ERROR("Exception sending HTTPConsoleBMSClient message", whoops);
                        }
                    }
                });

            } else if (USER_AUTHENTICATE.equals(action)) {
                String alias = intent.getStringExtra(EXTRA_PARAM1);
                String password = intent.getStringExtra(EXTRA_PARAM2);
                sendProtocolCmd(new PCmdAuthenticate(alias, password), rec);
            } else if (GET_NOTIFICATION_HISTORY.equals(action)) {
                String objId = intent.getStringExtra(EXTRA_PARAM1);
                // The fallback of 20 applies only when PARAM2 is missing. Both shown helpers set
                // it.
                int limit = intent.getIntExtra(EXTRA_PARAM2, 20);
                double startDate = intent.getDoubleExtra(EXTRA_PARAM3,-1);//-1 mean unused
                sendProtocolCmd(new PCmdNotificationdHistory(objId, limit, startDate), rec);
            } else if (GET_UNREAD_NOTIFICATION.equals(action)) {
                String objId = intent.getStringExtra(EXTRA_PARAM1);
                sendProtocolCmd(new PCmdNotificationdHistory(objId, false), rec);
            } else if (CHECK_NOTIFICATION.equals(action)) {
                String[] objIds = new String[1];
                // The single id from the intent becomes a one-element array for the ack command.
                objIds[0] = intent.getStringExtra(EXTRA_PARAM1);
                sendProtocolCmd(new PCmdNotificationdAck(objIds), rec);
            } else if (EVENT_MANAGER.equals(action)) {
                String contextName = intent.getStringExtra(EXTRA_PARAM1);
                // The area id comes from preferences when the intent is handled, not when the
                // request was made.
                sendProtocolCmd(new PCmdEventManager(contextName, PreferenceUtil.getSelectedAreaId()), rec);
            } else if (EVENT_MANAGER_DESTROY.equals(action)) {
                String contextName = intent.getStringExtra(EXTRA_PARAM1);
                sendProtocolCmd(new PCmdEMDestroyContext(contextName), rec);
            } else if (EVENT_MANAGER_DEFINE.equals(action)) {
                String contextName = intent.getStringExtra(EXTRA_PARAM1);
                String type = intent.getStringExtra(EXTRA_PARAM2);
                // This local variable hides the static context field for the rest of the branch.
                String context = intent.getStringExtra(EXTRA_PARAM3);
                String event = intent.getStringExtra(EXTRA_PARAM4);
                sendProtocolCmd(new PCmdEMDefineContext(contextName, type, context, event), rec);
            } else if (GET_SERVER_TIME.equals(action)) {
                sendProtocolCmd(new PCmdServerTime(), rec);
            } else {
                // Intents from startProtocol end up here with a null action.
                ERROR("not found action:" + action);
            }
        }
    }

    /**
     * Passes the command straight to the static engine, and rec may be null.
     */
    private static void sendProtocolCmd(final ProtocolCommand pcmd, final ResultReceiver receiver) {
        mEngine.sendProtocolCmd(pcmd, receiver);
    }

    /**
     * Builds no command object: the frame and its address JSON go to the engine as given, and the
     * engine's exceptions reach the caller.
     */
    public static void sendRawProtocolFrame(JSONObject cmdAddrJson, String cmdFrame, ResultReceiver receiver) throws Exception {
        mEngine.sendRawProtocolFrame(cmdAddrJson, cmdFrame, receiver);
    }

    /**
     * These pass-throughs act on engine state, so a value set with setTimestamp belongs to the
     * current engine and is not seen by the one the next onCreate builds.
     */
    public static void setLocked(){
        mEngine.setLocked();
    }

    public static long getTimestamp(){
        return mEngine.getTimestamp();
    }
    public static void setTimestamp(long ts){
        mEngine.setTimestamp(ts);
    }
    public static boolean isDisconnected(){
        // Without an engine the connection counts as down.
        if (mEngine==null) return true;
        return mEngine.isDisconnected();
    }
    /**
     * Addresses live in the engine, so one added while no engine exists is silently dropped.
     * Addresses do not carry over to the engine that the next onCreate builds.
     */
    public static void addCmdAddr(CmdAddressKey addressKey, String addr) {
        if (mEngine==null) return ;
        mEngine.addCmdAddr(addressKey,addr);
    }

    /**
     * Does nothing when there is no engine.
     */
    public static void removeCmdAddr(CmdAddressKey addressKey) {
        if (mEngine==null) return ;
        mEngine.removeCmdAddr(addressKey);
    }
    /**
     * Any address counts as unreachable while there is no engine.
     */
    public static boolean isUnreachable(CmdAddressKey addressKey){
        if (mEngine==null) return true;
        return mEngine.isUnreachable(addressKey);
    }

}
