/*
 * Routes protocol commands to shared TCP connections and applies their replies to the app's
 * objects. A command's key maps through cmdAddrsMap to a "host:port" string, and through
 * cmdTcpClientMap to a TCPClient. The key is its type, plus an RWPLUS_IDENTITY offset for some
 * types, plus an AV terminal id. Without an address the command waits in msgPendingNamingQueue
 * while a PCmdNaming request asks for one; with a disconnected client it waits in msgQueue. Sent
 * frames are kept in pendingMsgs by sequence number, so onReceiveResult can pass each reply to the
 * caller's ResultReceiver or to defaultReceive, which updates ObjectStore and posts EventBus
 * events.
 */
package it.obderix.sealux.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.AppConstants;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.events.AsObjectUpdate;
import it.obderix.sealux.events.AvMuteUpdate;
import it.obderix.sealux.events.AvObjectUpdate;
import it.obderix.sealux.events.AvSourceUpdate;
import it.obderix.sealux.events.AvTerminalDisconnected;
import it.obderix.sealux.events.AvVolUpdate;
import it.obderix.sealux.events.NetworkStatusChanged;
import it.obderix.sealux.events.NotificationObjectsUpdate;
import it.obderix.sealux.events.ResponseCmdEvent;
import it.obderix.sealux.events.alarmsystem.AlarmSystemUpdate;
import it.obderix.sealux.events.ringbell.RingBellUpdate;
import it.obderix.sealux.helpers.ClientFsm;
import it.obderix.sealux.helpers.SceneDevicesMap;
import it.obderix.sealux.helpers.alarmsystems.AlarmSystemsGroupHelper;
import it.obderix.sealux.helpers.avpoller.events.AVInfoEvent;
import it.obderix.sealux.helpers.i18nmanager.LocaleManager;
import it.obderix.sealux.helpers.notificationmanager.AlarmNotificationManager;
import it.obderix.sealux.helpers.scripts.ConditionsEvaluator;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.AlarmNotificationEventObject;
import it.obderix.sealux.objects.Area;
import it.obderix.sealux.objects.Curtain;
import it.obderix.sealux.objects.Dimmer;
import it.obderix.sealux.objects.DimmerRgbw;
import it.obderix.sealux.objects.Fancoil;
import it.obderix.sealux.objects.FancoilExtended;
import it.obderix.sealux.objects.HistoryObj;
import it.obderix.sealux.objects.Lifter;
import it.obderix.sealux.objects.Light;
import it.obderix.sealux.objects.PButton;
import it.obderix.sealux.objects.Scene;
import it.obderix.sealux.objects.SensorObject;
import it.obderix.sealux.objects.TButton;
import it.obderix.sealux.objects.datapoint.Datapoint;
import it.obderix.sealux.protocol.alarmmgr.PCmdAlarmManagerNotify;
import it.obderix.sealux.protocol.datapoint.PCmdDatapoint;
import it.obderix.sealux.protocol.generic.PCmdAck;
import it.obderix.sealux.protocol.generic.PCmdAisAlarmSystem;
import it.obderix.sealux.protocol.generic.PCmdAisGetPrograms;
import it.obderix.sealux.protocol.generic.PCmdAisSensor;
import it.obderix.sealux.protocol.generic.PCmdAisSetAlarmProfile;
import it.obderix.sealux.protocol.generic.PCmdAisUnWatch;
import it.obderix.sealux.protocol.generic.PCmdAisWatch;
import it.obderix.sealux.protocol.generic.PCmdBaseHistory;
import it.obderix.sealux.protocol.generic.PCmdBaseSensor;
import it.obderix.sealux.protocol.generic.PCmdConfigGetGS;
import it.obderix.sealux.protocol.generic.PCmdDomoCurtain;
import it.obderix.sealux.protocol.generic.PCmdDomoDimmer;
import it.obderix.sealux.protocol.generic.PCmdDomoDimmerRgbw;
import it.obderix.sealux.protocol.generic.PCmdDomoFancoil;
import it.obderix.sealux.protocol.generic.PCmdDomoFancoilExtended;
import it.obderix.sealux.protocol.generic.PCmdDomoLed;
import it.obderix.sealux.protocol.generic.PCmdDomoLifter;
import it.obderix.sealux.protocol.generic.PCmdDomoLight;
import it.obderix.sealux.protocol.generic.PCmdDomoPButton;
import it.obderix.sealux.protocol.generic.PCmdDomoSnapshot;
import it.obderix.sealux.protocol.generic.PCmdDomoTButton;
import it.obderix.sealux.protocol.generic.PCmdDomoUnwatch;
import it.obderix.sealux.protocol.generic.PCmdDomoWatch;
import it.obderix.sealux.protocol.generic.PCmdEMDefineContext;
import it.obderix.sealux.protocol.generic.PCmdEMDestroyContext;
import it.obderix.sealux.protocol.generic.PCmdEMRuleContext;
import it.obderix.sealux.protocol.generic.PCmdNaming;
import it.obderix.sealux.protocol.generic.PCmdNotificationd;
import it.obderix.sealux.protocol.generic.PCmdNotificationdUnWatch;
import it.obderix.sealux.protocol.generic.PCmdNotificationdWatch;
import it.obderix.sealux.protocol.generic.PCmdScenarioDefinition;
import it.obderix.sealux.protocol.generic.PCmdSceneDefine;
import it.obderix.sealux.protocol.generic.PCmdSceneDelete;
import it.obderix.sealux.protocol.generic.PCmdSceneGet;
import it.obderix.sealux.protocol.generic.PCmdSceneSave;
import it.obderix.sealux.protocol.generic.PCmdSemSnapshot;
import it.obderix.sealux.protocol.generic.PCmdSemUnwatch;
import it.obderix.sealux.protocol.generic.PCmdSemWatch;
import it.obderix.sealux.protocol.generic.PCmdServerTime;
import it.obderix.sealux.protocol.generic.PCmdSimple;
import it.obderix.sealux.protocol.generic.PCmdSourceInput;
import it.obderix.sealux.protocol.generic.PCmdTmsUnWatch;
import it.obderix.sealux.protocol.generic.PCmdTmsWatch;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetClients;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetIP;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetInfo;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetPlaying;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetResumePoint;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalInterface;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalLogin;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalLogout;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalSetPlay;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalSetPlayList;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalSetStop;
import it.obderix.sealux.protocol.multimedia.PCmdAmpMute;
import it.obderix.sealux.protocol.multimedia.PCmdAmpVol;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetSeqSize;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetVideoObj;
import it.obderix.sealux.protocol.multimedia.PCmdTVVol;
import it.obderix.sealux.protocol.playlist.PCmdAddPlayListTracks;
import it.obderix.sealux.protocol.playlist.PCmdDeletePlayList;
import it.obderix.sealux.protocol.playlist.PCmdDeletePlayListTracks;
import it.obderix.sealux.protocol.playlist.PCmdGetAllPlayLists;
import it.obderix.sealux.protocol.playlist.PCmdGetPlayList;
import it.obderix.sealux.protocol.playlist.PCmdGetPlayListTracks;
import it.obderix.sealux.protocol.playlist.PCmdNewPlayList;
import it.obderix.sealux.protocol.playlist.PCmdPlayListCount;
import it.obderix.sealux.protocol.playlist.PCmdUpdatePlayList;
import it.obderix.sealux.protocol.steward.PCmdStewardResponse;
import it.obderix.sealux.protocol.variables.PCmdVariableGet;
import it.obderix.sealux.protocol.variables.PCmdVariableIndex;
import it.obderix.sealux.protocol.variables.PCmdVariableSet;
import it.obderix.sealux.protocol.variables.PCmdVariableUnWatch;
import it.obderix.sealux.protocol.variables.PCmdVariableWatch;
import it.obderix.sealux.storage.PreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static it.obderix.sealux.ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED;

/**
 * Receives callbacks from the ProtocolReceiver created in onCreate: result codes 1 and 2 carry a
 * TCP status for an address, and code 3 carries a received frame, all handled in onReceiveResult.
 */
public class ProtocolEngine implements ProtocolReceiver.Receiver {
    private static Logger Log = LoggerFactory.getLogger(ProtocolEngine.class.getSimpleName());

    /**
     * Status codes compared with TCPClient.getTcpStatus() and with the "statusCode" value of
     * receiver bundles; updateTcpStatus acts on these two values only, and any other code just
     * reaches the network-status check.
     */
    public static final int TCP_CONNECTED = 1;
    public static final int TCP_DISCONNECTED = 2;
    /**
     * Command type whose address connect() stores. sendProtocolCmd never asks naming for this
     * type, and updateTcpStatus never drops its connection on disconnection.
     * restartManagersOnConnection flushes every naming queue when a connection serving it comes
     * back.
     */
    private static final int NAMING_CMD_TYPE = 14;
    /**
     * Milliseconds of SystemClock.elapsedRealtime after which update() clears the lock timestamp
     * set by setLocked.
     */
    private static final int TIMEOUT_UPDATE_DELAY = 40000;


    /**
     * Static, so it is shared by every engine instance. It is -1 until onCreate() sets it to 1.
     * pendingMsgs is keyed by this value, so each frame sent must carry a value not already in use
     * there. sendProtocolCmdImpl and sendProtocolRawFrameImpl both use the value and then
     * increment it.
     */
    public static int numseq = -1;

    //messages (e.g. commands) sent, but for which the responses were not yet received.
    private Map<Integer, PendingData> pendingMsgs = new HashMap<Integer, PendingData>();

    //messages (e.g. commands) waiting to be sent: when the tcp connection is not in connected state.
    private Map<String, List<QueuedMessage>> msgQueue = new HashMap<String, List<QueuedMessage>>();//cmdSource,qeuedMsgs

    //messages (e.g. commands) waiting to be sent: when the tcp address is not yet available.
    //we use a map with CmdAddressKey key (instead of cmdType) and receive the same structure where we retrieve the address.
    private Map<CmdAddressKey, List<QueuedMessage>> msgPendingNamingQueue = new HashMap<CmdAddressKey, List<QueuedMessage>>();//cmdSource,qeuedMsgs

    //map to retrieve the tcp address from the cmd type
    private Map<CmdAddressKey, String> cmdAddrsMap = new HashMap<CmdAddressKey, String>();

    //map to retrieve the tcp connection from the tcp address (one connection is shared among different command types)
    private Map<String, TCPClient> cmdTcpClientMap = new HashMap<String, TCPClient>();//cmdSource,TCPClient

    // to receive the responses from the receiver
    private ProtocolReceiver receiver;
    /**
     * Null until onCreate sets it to the application's normal-priority handler, which is then
     * passed to the ProtocolReceiver.
     */
    private Handler handler = null;
    /**
     * True only from onCreate to onDestroy; while false, sendProtocolCmd drops every command and
     * updateTcpStatus ignores disconnections, so no cleanup or manager restart runs for a stopped
     * engine.
     */
    private boolean mEngineStarted;

    // time of the last locked command
    protected long timestamp = 0;

    // status of all connections (tcp)
    private boolean allDisconnected = true;

    // notifications
    private NotificationCompat.Builder mBuilder = null;


    /**
     * Last Runnable scheduled on the main UI handler for an extended fancoil reply; defaultReceive
     * cancels it before scheduling a new one, so a burst of replies within 2000 ms produces a
     * single AsObjectUpdate.
     */
    private Runnable mDelayedFancoilExtended=null;

    /**
     * Logging wrappers over the slf4j logger; the DEBUG calls in this class sit behind
     * ENABLE_LOGS_PROTOCOL_DETAILED, so detailed message strings are not built when it is off.
     */
    private static void DEBUG(String message) {
        Log.debug(message);
    }

    private static void ERROR(String message) {
        Log.error(message);
    }

    private static void ERROR(String message, Throwable th) {
        Log.error(message, th);
    }


    /**
     * Only marks the engine as stopped; the maps are ready from their initializers, but sends are
     * refused until onCreate sets up the handler, the receiver and the sequence counter.
     */
    public ProtocolEngine() {
        mEngineStarted = false;
        if (ENABLE_LOGS_PROTOCOL_DETAILED){
            DEBUG("Create ProtocolEngine" + this);
            // Logs each frame of the creating thread's stack, showing which caller built this
            // engine.
            for (int i=0;i<Thread.currentThread().getStackTrace().length;i++)
                DEBUG(i + ":" + Thread.currentThread().getStackTrace()[i].toString());
        }
    }

    // add a new command type - tcp address association
    public void addCmdAddr(CmdAddressKey cmdAddrKey, String address) {
        // With port forwarding enabled, the host is always replaced by the configured server
        // address, and a port of exactly "6900" by the configured server port; other ports are
        // kept. Example: with server "srv" and port 7000, "hostA:6900" becomes "srv:7000" and
        // "hostA:6901" becomes "srv:6901".
        if (PreferenceUtil.enablePortForwarding()) {
            // The limit of 2 keeps any third field inside parts[1]: "hostA:6900:dev" gives
            // parts[1] "6900:dev", which is not "6900", so only the host changes, giving
            // "srv:6900:dev". An address without ':' splits into one part and is stored unchanged.
            String parts[] = address.split(":", 2);
            if (parts.length == 2) {
                if (parts[1].equals("6900")) {
                    parts[1] = Integer.toString(PreferenceUtil.getServerPort());
                }
                address = PreferenceUtil.getServerAddress() + ":" + parts[1];
            }
        }
        // remove a previous, other address (to restore tcp connection if needed); the same
        // address again, as a second naming reply for the key gives, keeps its live connection
        if (!address.equals(getCmdAddr(cmdAddrKey)))
            removeCmdAddr(cmdAddrKey);
        // add new address
        synchronized (cmdAddrsMap) {
            // Written under the map lock because the same map is read by the send paths, the
            // status callbacks and the naming callbacks.
            cmdAddrsMap.put(cmdAddrKey, address);
        }

        // For type 3 only, records application-wide whether the stored address has exactly three
        // colon-separated fields, as isPStar computes; the address checked is the one just stored,
        // after any rewrite above.
        if (cmdAddrKey.getCmdType() == 3) {
            ArcaApp.get();
            ArcaApp.setIsUsingPlex(isPStar(cmdAddrKey));
        }
        // to just clarify how the connection works
        showTCPClientMap();

        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("addCmdAddr: " + cmdAddrKey + " address:" + address);
    }

    // remove command type - tcp address association
    public void removeCmdAddr(CmdAddressKey cmdAddrKey) {
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("Start removeCmdAddr()");

        // The connection is closed by address, so other keys stored with the same address lose
        // their client too while keeping their map entries; their next send reopens a client
        // through startTcpForCmd.
        String address;
        synchronized (cmdAddrsMap) {
            address = cmdAddrsMap.remove(cmdAddrKey);
        }
        // When the key had no address nothing else happens, so removing an unknown key only logs.
        if (address != null) {
            showTCPClientMap();

            // close tcp connection
            synchronized (cmdTcpClientMap) {
                TCPClient client = cmdTcpClientMap.get(address);
                if (client != null) {
                    if (ENABLE_LOGS_PROTOCOL_DETAILED)
                        DEBUG("  remove tcp client:"+client);
                    cmdTcpClientMap.remove(address);
                    client.stopClient();
                }
            }
        }
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("removeCmdAddr: " + cmdAddrKey);

    }

    // get the tcp address (host:port) for a given command type
    public String getCmdAddr(CmdAddressKey cmdAddrKey) {
        // Returns null when the key has no address; sendProtocolCmd treats null as the signal to
        // ask naming.
        synchronized (cmdAddrsMap) {
            return cmdAddrsMap.get(cmdAddrKey);
        }
    }

    // get the command types for a given tcp address (host:port)
    public List<CmdAddressKey> getCmdKeyListFromAddr(String address) {
        // Scans every entry and compares whole strings, so "h:7000" and "h:7000:dev" are different
        // addresses; an address with no keys gives an empty list, never null.
        List<CmdAddressKey> cmdKeyAddrList = new ArrayList<CmdAddressKey>();
        synchronized (cmdAddrsMap) {
            for (Map.Entry<CmdAddressKey, String> entry : cmdAddrsMap.entrySet()) {
                if (entry.getValue().equals(address))
                    cmdKeyAddrList.add(entry.getKey());
            }
        }
        return cmdKeyAddrList;
    }

    // is this a starstream?
    public boolean isPStar(CmdAddressKey cmdAddrKey) {
        // Example: "h:7000:dev" splits into three fields and gives true, "h:7000" gives false, and
        // a key with no address gives false. Four or more fields also give false.
        String address = getCmdAddr(cmdAddrKey);
        if (address == null)
            return false;
        String parts[] = address.split(":");
        return parts.length == 3;
    }

    public void onCreate() {
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("ProtocolEngine onCreate()");

        // Must run before any send: sendProtocolCmd refuses commands until mEngineStarted is true,
        // and onDestroy uses the receiver created here.
        mEngineStarted = true;
        // numseq is static, so this restarts the sequence for every engine instance, not only this
        // one.
        numseq = 1;
        handler = ArcaApp.get().getNormalPriorityHandler();
        receiver = new ProtocolReceiver(handler);
        receiver.setReceiver(this);
        // Starting from true makes the first TCP_CONNECTED status post NetworkStatusChanged in
        // checkNotifyNetworkStatusChananged.
        allDisconnected = true;

        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("End onCreate()");
    }

    public void onDestroy() {
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("Start onDestroy()");

        // Detaches the engine from the receiver before the clients are stopped; this needs the
        // receiver created in onCreate, so onDestroy must follow onCreate.
        receiver.setReceiver(null);

        forceStopTcp();

        synchronized (pendingMsgs) {
            pendingMsgs.clear();
        }

        synchronized (msgQueue) {
            msgQueue.clear();
        }

        synchronized (msgPendingNamingQueue) {
            msgPendingNamingQueue.clear();
        }

        synchronized (cmdAddrsMap) {
            cmdAddrsMap.clear();
        }

        synchronized (cmdTcpClientMap) {
            cmdTcpClientMap.clear();
        }

        // Cleared last; from here sendProtocolCmd refuses commands and disconnection callbacks
        // return early, until onCreate runs again.
        mEngineStarted = false;

        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("End onDestroy()");
    }

    public void start() {
        if (ENABLE_LOGS_PROTOCOL_DETAILED) {
            DEBUG("start:"+Thread.currentThread().getStackTrace().length);
        }
        if (ENABLE_LOGS_PROTOCOL_DETAILED) {
            for (int i=0;i<Thread.currentThread().getStackTrace().length;i++)
                DEBUG(i + ":" + Thread.currentThread().getStackTrace()[i].toString());
        }
        // All work is delegated to the ClientFsm singleton; this method touches none of the
        // engine's maps.
        ClientFsm.get().run();
    }

    public void connect(String address, int port) {
        // The client is started for the address exactly as given, before addCmdAddr stores it for
        // NAMING_CMD_TYPE. With port forwarding on, addCmdAddr may store a rewritten address, and
        // the next naming send then opens a client for that one through startTcpForCmd.
        startTcpIfNeeded(address + ':' + port);
        addCmdAddr(new CmdAddressKey(NAMING_CMD_TYPE), address + ':' + port);
    }

    // ensure that the tcp connection for following commands is up and running
    public void startTcpIfNeeded(String address) {
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("Start  startTcpIfNeeded" + address);

        // A null address, as getCmdAddr returns for unknown keys, starts nothing.
        if (address == null)
            return;
        // the address is network/port or network/port/device_code
        // address/port to get the port or 6900 if none.
        String parts[] = address.split(":");

        String destAddr = parts[0];
        // A non-numeric port makes Integer.valueOf throw NumberFormatException to the caller.
        // Example: "h:7000:dev" gives host "h", port 7000 and more than two fields; "h" alone
        // gives port 6900.
        int destPort = (parts.length > 1) ? Integer.valueOf(parts[1]) : 6900;

        // don't start connection if port not valid
        if (destPort < 600) {
            // Ports below 600, such as 1, get no client; isUnreachable applies the same limit, and
            // sendProtocolCmdImpl then finds no client and drops the command.
            return;
        }

        // A third field makes the TCPClient run in its starstream mode.
        boolean starstream = parts.length > 2;

        synchronized (cmdTcpClientMap) {
            // The client map is keyed by the full address string, third field included, so
            // "h:7000" and "h:7000:dev" get separate clients.
            TCPClient client = cmdTcpClientMap.get(address);
            if (ENABLE_LOGS_PROTOCOL_DETAILED)
                DEBUG("  tcp client:"+client);

            // if a disconnected tcp channel is present, force the stop (it can be in a stand still situation)
            if (client != null && client.getTcpStatus() == TCP_DISCONNECTED) {
                if (ENABLE_LOGS_PROTOCOL_DETAILED)
                    DEBUG("  stop tcp client:"+client);

                client.forceStopClient();
                client = null;
            }
            // Lookup, creation and insertion all run under one lock on cmdTcpClientMap, so two
            // callers for the same address cannot both create a client.
            if (client == null) {
                client = new TCPClient(destAddr, destPort, receiver, starstream);
                if (ENABLE_LOGS_PROTOCOL_DETAILED)
                    DEBUG(this+"  add tcp client:"+client);

                client.startClient();
                cmdTcpClientMap.put(address, client);
            }
        }
        // to just clarify how the connection works
        showTCPClientMap();

        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("End  startTcpIfNeeded ");
    }

    /**
     * Stops every client with forceStopClient and empties the client map, leaving cmdAddrsMap as
     * is; onDestroy is its caller and clears the addresses itself.
     */
    private void forceStopTcp() {
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("Start forceStopTcp()");

        showTCPClientMap();
        synchronized (cmdTcpClientMap) {
            for (TCPClient client : cmdTcpClientMap.values()) {
                if (ENABLE_LOGS_PROTOCOL_DETAILED)
                    DEBUG("  forceStopTcp tcp client:"+client);

                client.forceStopClient();
            }
            cmdTcpClientMap.clear();
        }

        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("End forceStopTcp()");
    }

    // before sending a command, ensure that the tcp connection is up and running
    private void startTcpForCmd(CmdAddressKey cmdAddrKey) {
        // Holds the cmdAddrsMap lock while startTcpIfNeeded takes the cmdTcpClientMap lock; code
        // that needs both locks should take them in this order.
        synchronized (cmdAddrsMap) {
            if (cmdAddrsMap.containsKey(cmdAddrKey))
                startTcpIfNeeded(cmdAddrsMap.get(cmdAddrKey));
            else
                ERROR("There is no address for the following command: " + cmdAddrKey);
        }
    }

    // send a command. Receiver is called when the response is received.
    public void sendProtocolCmd(final ProtocolCommand cmd, final ResultReceiver rec) {
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("Start sendProtocolCmd(" + cmd + ")");

        // Commands sent before onCreate or after onDestroy are logged and dropped; their receiver
        // is never called.
        if (!mEngineStarted) {
            ERROR("Cannot send protocol command: engine stopped");
            return;
        }

        if (cmd == null) {
            ERROR("Cannot send protocol command: command null");
            return;
        }

        // These five command classes use their type plus RWPLUS_IDENTITY.hashCode() as key, giving
        // them an address entry apart from other commands with the same base type.
        // needRestartConnection and restartManagersOnConnection subtract the hash again when
        // matching types.
        int cmdType = cmd.getCmdType();
        if (   cmd instanceof PCmdVariableIndex
            || cmd instanceof PCmdVariableSet
            || cmd instanceof PCmdVariableWatch
            || cmd instanceof PCmdVariableUnWatch
            || cmd instanceof PCmdServerTime) {
            cmdType += AppConstants.RWPLUS_IDENTITY.hashCode();
        }

        // Every PCmdSimple send posts AvTerminalDisconnected when no terminal matches the selected
        // terminal and area, or when the matched terminal's canNotifyAVDisconnected() is true.
        // This happens before the address is resolved, whether or not the command is then sent.
        if ( cmd instanceof PCmdSimple) {
            AVTerminal avTerminal = ObjectStore.get().getAVTerminalByAreaId(ObjectStore.get().getSelectedAVTerminal(), ObjectStore.get().getSelectedAreaId());
            if (avTerminal != null) {
                if (avTerminal.canNotifyAVDisconnected())
                    EventBus.getDefault().post(new AvTerminalDisconnected());
            } else {
                EventBus.getDefault().post(new AvTerminalDisconnected());
            }
        }

        // -1 means no AV terminal; AV terminal commands put their terminal id in the key, so each
        // terminal can have its own address for the same command type.
        int avtid = -1;
        if (cmd instanceof PCmdAVTerminalInterface) {
            PCmdAVTerminalInterface avtCmd = (PCmdAVTerminalInterface)cmd;
            avtid = avtCmd.getAVTid();
        }

        // try to send the command with the address relative to its command type
        final CmdAddressKey cmdAddrKey = new CmdAddressKey(cmdType, avtid);
        String address = getCmdAddr(cmdAddrKey);

        // When an address is stored the command is sent at once; otherwise it continues to the
        // naming path below.
        if (address != null) {
            // use the address to send the command
            sendProtocolCmdImpl(cmdAddrKey, address, cmd, rec);
            if (ENABLE_LOGS_PROTOCOL_DETAILED)
                DEBUG("End sendProtocolCmd(" + cmd + ")");
            return;
        }

        // the naming command itself has no known address, so nothing can be done
        if (cmdType == NAMING_CMD_TYPE)
            return;

        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("ASK to rcnaming the address for cmd type: " + cmdType);

        // add the message to the queue
        if (queuePendingNamingMessage(cmdAddrKey, cmd, rec) == false) {
            // only for avtid we can send a command but keeping it queued
            if (avtid == -1)
                return;
        }

        // send naming command
        final int cmdTypePrg = cmdType;

        // Only the first command queued for a key triggers a naming request, since
        // queuePendingNamingMessage returns true only then, and later ones wait. AV terminal
        // commands send a new request on each call even while earlier ones are still queued. The
        // naming request itself goes through sendProtocolCmd, so it is routed by the address
        // stored for the naming command's own type, such as the one connect() stores.
        sendProtocolCmd(new PCmdNaming(cmdAddrKey), new ResultReceiver(ArcaApp.get().getNormalPriorityHandler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (ENABLE_LOGS_PROTOCOL_DETAILED)
                    DEBUG(">>>>>>>>>>>onReceiveResult("+resultCode+" "+resultData);
                // The bundle is the one onReceiveResult builds for a matched reply; a missing
                // "commands" list returns before the queue removal at the end, so the queued
                // commands stay waiting.
                ArrayList<ProtocolCommand> cmds = resultData.getParcelableArrayList("commands");
                if (cmds == null) {
                    if (ENABLE_LOGS_PROTOCOL_DETAILED)
                        DEBUG("onReceiveResult(): empty commands");
                    return;
                }

                for (ProtocolCommand cmd : cmds) {
                    if (cmd instanceof PCmdNaming) {
                        String address = ((PCmdNaming)cmd).getAddr();
                        if (address != null) {
                            // for an AV terminal, an address pointing to the inner server
                            // is replaced by the terminal's own ip address.
                            boolean isInnerServer = false;

                            // Uses the avtid captured in the key; this declaration shadows the
                            // outer local of the same name.
                            int avtid = cmdAddrKey.getAvtid();
                            if (avtid != -1) {
                                String parts[] = address.split(":");
                                if (parts.length > 1) {
                                    String destAddr = parts[0];
                                    int destPort = Integer.parseInt(parts[1]);
                                    // The address counts as the inner server when its host equals
                                    // the configured server address and its port is 1 or 6901.
                                    // Example: for avtid 5 and a reply "srv:6901" with server
                                    // "srv", the key is stored with terminal 5's own ip address
                                    // instead; a reply "srv:7000" is stored as given.
                                    isInnerServer = destAddr.compareTo(PreferenceUtil.getServerAddress()) == 0 && (destPort == 1 || destPort == 6901);
                                }
                                // If the terminal is unknown or has no ip address, nothing is
                                // stored, and the queue removal at the end discards that key's
                                // waiting commands.
                                if (isInnerServer) {
                                    AVTerminal avt = ObjectStore.get().getAVTerminalById(avtid);
                                    if(avt!=null && !avt.noIpAddress()) {
                                        addCmdAddr(cmdAddrKey, avt.getIpaddress());
                                        sendPendingNaminingMessages(cmdAddrKey);
                                    }
                                }
                            }

                            // Non-AV keys always store the naming reply;
                            // sendPendingNaminingMessages then resends each waiting command
                            // through sendProtocolCmd, which now finds the address.
                            if (!isInnerServer || avtid == -1) {
                                addCmdAddr(cmdAddrKey, address);
                                sendPendingNaminingMessages(cmdAddrKey);
                            }
                        } else {
                            // no address for the AV terminal: log out the user
                            if (ENABLE_LOGS_PROTOCOL_DETAILED)
                                DEBUG("onReceiveResult(): no address found for command address:"+cmdAddrKey);
                            // cmdTypePrg holds the adjusted type the key was built with, so only a
                            // failed naming for AV terminal info clears the logged AV user.
                            if (PCmdAVTerminalGetInfo.cmd_type == cmdTypePrg) {
                                PreferenceUtil.setLoggedAVUser("");
                            }
                        }
                    } else if (cmd instanceof PCmdAck) {
                        ERROR("ACK error on naming: " + cmd);
                    }
                }
                // Removing the key lets the next send for it start a fresh naming request, and
                // discards any commands not flushed above, for example when the reply held no
                // usable address.
                synchronized (msgPendingNamingQueue) {
                    msgPendingNamingQueue.remove(cmdAddrKey);
                }
            }
        });
    }

    // send the command to the address
    private void sendProtocolCmdImpl(CmdAddressKey cmdAddrKey, String address, ProtocolCommand cmd, ResultReceiver rec) {
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("Start sendProtocolCmdImpl(" + cmdAddrKey + "," + address + "," + cmd + "," + rec + ")");

        // Creates the client for the key's stored address when needed; the lookup below uses the
        // address passed in, which sendProtocolCmd read from the same map. If no client exists
        // afterwards, for example for a port below 600, the command is dropped without calling
        // rec.
        startTcpForCmd(cmdAddrKey);

        TCPClient client = null;
        synchronized (cmdTcpClientMap) {
            client = cmdTcpClientMap.get(address);
        }

        if (client == null) {
            if (ENABLE_LOGS_PROTOCOL_DETAILED)
                DEBUG("     tcpClient null!!!!!");
            if (ENABLE_LOGS_PROTOCOL_DETAILED)
                DEBUG("End sendProtocolCmdImpl()");
            return;
        }

        // A command for a disconnected client is queued under its address and not placed in
        // pendingMsgs; sendQueuedMessages routes it again through sendProtocolCmd once
        // updateTcpStatus sees TCP_CONNECTED for that address.
        if (client.getTcpStatus() == TCP_DISCONNECTED) {
            int cmdType = cmdAddrKey.getCmdType();
            if (   cmdType != PCmdSourceInput.cmd_type
                && cmdType != PCmdAmpMute.cmd_type
                && cmdType != PCmdAmpVol.cmd_type
               )
                // source, mute and volume commands are not queued while disconnected
                queueMessage(address, cmd, rec);

            if (ENABLE_LOGS_PROTOCOL_DETAILED)
                DEBUG("     tcpClient disconnected");
            if (ENABLE_LOGS_PROTOCOL_DETAILED)
                DEBUG("End sendProtocolCmdImpl()");
            return;
        }

        // prepare the pending message
        Integer savedParam = null;
        // onReceiveResult later injects savedParam into the reply, as "area" for snapshots and "c"
        // for naming. For naming it is the requested type, plus RWPLUS_IDENTITY.hashCode() when
        // the identity matches, mirroring the key adjustment in sendProtocolCmd. Example: a naming
        // request for type 7 with another identity saves 7, and defaultReceive stores the reply's
        // address under type 7.
        if (cmd instanceof PCmdDomoSnapshot) {
            savedParam = ((PCmdDomoSnapshot)cmd).getAreaId();
        } else if (cmd instanceof PCmdSemSnapshot) {
            savedParam = ((PCmdSemSnapshot)cmd).getAreaId();
        } else if (cmd instanceof PCmdNaming) {
            PCmdNaming pcmd = (PCmdNaming)cmd;
            savedParam = pcmd.getNamingCmdType() + (pcmd.getIdentity().equals(AppConstants.RWPLUS_IDENTITY) ? AppConstants.RWPLUS_IDENTITY.hashCode() : 0);
        }
        // The pending entry and the frame share the current numseq, which is then incremented; the
        // entry is stored before sending so the reply can be matched when it arrives.
        PendingData pend = new PendingData(numseq, address, rec, cmd, savedParam);
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("[PENDING MSG] add:" + pend);
        synchronized (pendingMsgs) {
            pendingMsgs.put(numseq, pend);
        }

        // ProtocolFrame gets enqueue false for P buttons, T buttons and extended fancoils, and
        // true for every other command.
        boolean enqueue = !(cmd instanceof PCmdDomoPButton) &&  !(cmd instanceof PCmdDomoTButton) && !(cmd instanceof PCmdDomoFancoilExtended);
        ProtocolFrame frame = new ProtocolFrame(numseq++, enqueue, cmd);

        // The format follows the address re-read for the key: one containing "*" gets the star
        // format, any other the plain one.
        String addr = getCmdAddr(cmdAddrKey);
        if (addr != null && addr.contains("*")) {
            if (ENABLE_LOGS_PROTOCOL_DETAILED)
                DEBUG("Sent message protocol star:" + frame.formatAsProtocol());
            client.sendMessage(frame.formatAsProtocolStar());
        } else {
            if (ENABLE_LOGS_PROTOCOL_DETAILED)
                DEBUG("Sent comand:" + frame.formatAsProtocol());
            client.sendMessage(frame.formatAsProtocol());
        }

        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("End sendProtocolCmdImpl()");
    }

    // send a raw frame in json format
    public void sendRawProtocolFrame(final JSONObject obj, final String identity, final ResultReceiver rec) throws Exception {
        // Only the first entry of "commands" decides the type; a missing array or "cmd_type"
        // throws a JSONException to the caller. The key carries no AV terminal id.
        JSONArray jsonCmdArray = obj.getJSONArray("commands");
        JSONObject jsonCmd = (JSONObject) jsonCmdArray.get(0);
        // Adds RWPLUS_IDENTITY.hashCode() when the identity matches, as sendProtocolCmd does for
        // its variable and time commands; a null identity uses the plain type.
        final int cmdType = (identity!=null && identity.equals(AppConstants.RWPLUS_IDENTITY)) ? jsonCmd.getInt("cmd_type") + AppConstants.RWPLUS_IDENTITY.hashCode() : jsonCmd.getInt("cmd_type");

        String address = getCmdAddr(new CmdAddressKey(cmdType));
        // Unlike sendProtocolCmd, the frame is not queued: it is sent only from this naming
        // callback, and is lost if the reply carries no address.
        if (address == null) {
            // get naming command address from cmd type
            ProtocolCommand cmd = new PCmdNaming(new CmdAddressKey(cmdType));
            sendProtocolCmd(cmd, new ResultReceiver(ArcaApp.get().getNormalPriorityHandler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // Exceptions here happen inside the callback, outside this method's throws
                    // clause, so they are caught and logged.
                    try {
                        ArrayList<ProtocolCommand> cmds = resultData.getParcelableArrayList("commands");
                        if (cmds == null) {
                            if (ENABLE_LOGS_PROTOCOL_DETAILED)
                                DEBUG("onReceiveResult(): empty commands");
                            return;
                        }
                        for (ProtocolCommand cmd : cmds) {
                            if (cmd instanceof PCmdNaming) {
                                String address = ((PCmdNaming) cmd).getAddr();
                                if (address != null) {
                                    // store the address for the command type
                                    addCmdAddr(new CmdAddressKey(cmdType), address);
                                    // Re-read because addCmdAddr may have rewritten the address
                                    // under port forwarding; the frame must go to the address that
                                    // is actually stored.
                                    String myAddress = getCmdAddr(new CmdAddressKey(cmdType));
                                    // send the stored command
                                    sendProtocolRawFrameImpl(myAddress, identity, obj, rec);
                                }
                            }
                        }
                    } catch (Throwable th) {
                        ERROR("Exception on sendRawProtocolFrame", th);
                    }
                }
            });
        } else
            sendProtocolRawFrameImpl(address, identity, obj, rec);
    }

    // send the raw frame to the address
    void sendProtocolRawFrameImpl(String address, String identity, JSONObject obj, ResultReceiver rec) throws Exception {
        // Starts the client before taking a sequence number; the number is consumed even when the
        // frame is then discarded for lacking "commands".
        startTcpIfNeeded(address);
        int seq = numseq++;
        // numseq and ver are filled only when the caller did not set them.
        if (!obj.has("numseq"))
            obj.put("numseq", seq);
        if (!obj.has("ver"))
            obj.put("ver", "9.2");
        if (!obj.has("commands"))
            return;

        ProtocolRawFrame frame = new ProtocolRawFrame(obj);
        // Only the first command of the frame is recorded as the request, and onReceiveResult
        // passes it to rec as "request".
        if (frame.getCommands().size() > 0) {

            // prepare the pending message
            ProtocolCommand cmd = (ProtocolCommand) frame.getCommands().get(0);
            synchronized (pendingMsgs) {
                PendingData pend = new PendingData(seq, address, rec, cmd, null);
                if (ENABLE_LOGS_PROTOCOL_DETAILED)
                    DEBUG("[PENDING MSG] add raw:"+pend);
                pendingMsgs.put(seq, pend);
            }

            int cmdType = cmd.getCmdType();
            if (identity != null && identity.equals(AppConstants.RWPLUS_IDENTITY)) {
                cmdType += AppConstants.RWPLUS_IDENTITY.hashCode();
            }
            String addr = getCmdAddr(new CmdAddressKey(cmdType));
            // The frame is written, in star format, when the address stored for the adjusted type
            // contains "*".
            if (addr != null && addr.contains("*")) {
                showTCPClientMap();
                synchronized (cmdTcpClientMap) {
                    TCPClient client = cmdTcpClientMap.get(address);
                    client.sendMessage(frame.formatAsProtocolStar());
                }
            }
        }
    }

    // store messages if the naming command is not yet returned.
    private boolean queuePendingNamingMessage(CmdAddressKey cmdAddrKey, ProtocolCommand cmd, ResultReceiver rec) {
        // Returns true only when this call created the key's list, which is how sendProtocolCmd
        // decides to send a naming request; the result stays true even if the trim below empties
        // the list.
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("Start queuePendingNamingMessage(" + cmdAddrKey + "," + cmd + "," + rec + ")");
        boolean firstRequest = false;

        synchronized (msgPendingNamingQueue) {
            List<QueuedMessage> list = msgPendingNamingQueue.get(cmdAddrKey);
            if (list == null) {
                list = new ArrayList();
                msgPendingNamingQueue.put(cmdAddrKey, list);
                firstRequest = true;
            }
            list.add(new QueuedMessage(cmd, rec));

            // Clear old messages in the queue
            List<QueuedMessage> removeList = new ArrayList<QueuedMessage>();
            // The trim runs over the whole list after adding, so the new message is also subject
            // to canThrash().
            for (QueuedMessage qmsg : list) {
                if (qmsg.canThrash())
                    removeList.add(qmsg);
            }
            list.removeAll(removeList);
        }

        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("End queueMessage("+firstRequest+")");

        return firstRequest;
    }

    /**
     * Keys are copied under the lock and handled outside it, because
     * sendPendingNaminingMessages(key) takes the same lock and sendProtocolCmd may put keys back
     * into the map, which would disturb an iteration over it.
     */
    private void sendPendingNaminingMessages() {
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("Start sendPendingNaminingMessages()");

        Set<CmdAddressKey> listCmsAddressKey = new HashSet<CmdAddressKey>();
        synchronized (msgPendingNamingQueue) {
            if (!msgPendingNamingQueue.isEmpty()) {
                listCmsAddressKey.addAll(msgPendingNamingQueue.keySet());
            }
        }
        for(CmdAddressKey cmdAddrKey: listCmsAddressKey) {
            sendPendingNaminingMessages(cmdAddrKey);
        }
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("End sendQueuedMessages()");
    }

    // send messages queued while waiting for the naming response
    private void sendPendingNaminingMessages(CmdAddressKey cmdAddrKey) {
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("Start sendPendingNaminingMessages("+cmdAddrKey+")");

        List<QueuedMessage> list = null;

        // The list is removed under the lock and sent outside it, in queue order; a command whose
        // address is still unknown is queued again in a new list by sendProtocolCmd.
        synchronized (msgPendingNamingQueue) {
            if (!msgPendingNamingQueue.isEmpty()) {
                // retrieve the messge for the naming type
                list = msgPendingNamingQueue.remove(cmdAddrKey);
            }
        }

        if ( list!=null) {
            for (QueuedMessage msg : list) {
                if (ENABLE_LOGS_PROTOCOL_DETAILED)
                    DEBUG(" SEND qeueued message:"+msg.cmd);
                sendProtocolCmd(msg.cmd, msg.rec);
            }
        }

        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("End sendQueuedMessages()");
    }
    

    // store messages if the tcp connection is not connected
    private void queueMessage(String cmdSource, ProtocolCommand cmd, ResultReceiver rec) {
        // cmdSource is the "host:port" address, the same string updateTcpStatus receives as tcpID,
        // so each queue is flushed or dropped per connection.
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("Start queueMessage("+cmdSource+","+cmd+","+rec+")");

        // Appends, then drops every message whose canThrash() is true.
        synchronized (msgQueue) {
            List<QueuedMessage> list = msgQueue.get(cmdSource);
            if (list == null) {
                list = new ArrayList();
                msgQueue.put(cmdSource, list);
            }
            list.add(new QueuedMessage(cmd, rec));
            // Clear old messages in the queue
            List<QueuedMessage> removeList = new ArrayList<QueuedMessage>();
            for (QueuedMessage qmsg : list) {
                if (qmsg.canThrash())
                    removeList.add(qmsg);
            }
            list.removeAll(removeList);
            if (ENABLE_LOGS_PROTOCOL_DETAILED)
                DEBUG("SHOW queeud msg:");
            for (QueuedMessage qmsg : list) {
                if (ENABLE_LOGS_PROTOCOL_DETAILED)
                    DEBUG("  msg: " + qmsg);
            }
        }
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("End queueMessage()");
    }

    // resend pending messages with pending ack for the reconnection
    private void sendPendingMessages(String cmdSource) {
        // Collects first and removes afterwards, because removing from pendingMsgs while iterating
        // its values would throw ConcurrentModificationException. Each command goes again through
        // sendProtocolCmd and gets a new sequence number; the pendingMsgs lock is reentrant, so
        // the nested put in sendProtocolCmdImpl does not block.
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("Start sendPendingMessages("+cmdSource+")");

        ArrayList<PendingData> removeList = new ArrayList<PendingData>();
        synchronized (pendingMsgs) {
            if (pendingMsgs != null && pendingMsgs.values() != null) {
                for (PendingData pendingData : pendingMsgs.values()) {
                    if (pendingData.getTcpID().equals(cmdSource)) {
                        removeList.add(pendingData);
                    }
                }
            }

            for (PendingData pendingData : removeList) {
                if (ENABLE_LOGS_PROTOCOL_DETAILED)
                    DEBUG("[PENDING MSG] resend:" + pendingData);
                pendingMsgs.remove(pendingData.getNumSeq());
                sendProtocolCmd(pendingData.getRequest(), pendingData.getReceicer());
            }
        }
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("End sendPendingMessages()");
    }

    // clean pending messages with pending ack for the reconnection
    private void cleanPendingMessages(String cmdSource) {
        // Drops the pending entries of the address without calling their receivers; a reply
        // arriving later for one of them finds no entry and goes to defaultReceive with a null
        // request.
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("Start cleanPendingMessages("+cmdSource+")");

        ArrayList<PendingData> removeList = new ArrayList<PendingData>();
        synchronized (pendingMsgs) {
            if (pendingMsgs != null && pendingMsgs.values() != null) {
                for (PendingData pendingData : pendingMsgs.values()) {
                    if (pendingData.getTcpID().equals(cmdSource)) {
                        removeList.add(pendingData);
                    }
                }
            }

            for (PendingData pendingData : removeList) {
                pendingMsgs.remove(pendingData.getNumSeq());
            }
        }

        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("End cleanPendingMessages()");
    }

    // send messages queued while the tcp connection was down
    private void sendQueuedMessages(String cmdSource) {
        // Called on TCP_CONNECTED for the address; each message goes back through sendProtocolCmd,
        // so one that meets a disconnected client again is queued again.
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("Start sendQueuedMessages("+cmdSource+")");

        List<QueuedMessage> list = null;

        synchronized (msgQueue) {
            if (!msgQueue.isEmpty()) {
                // retrieve the messge for the tcp connection
                list = msgQueue.remove(cmdSource);
            }
        }
        if ( list!=null) {
            for (QueuedMessage msg : list) {
                if (ENABLE_LOGS_PROTOCOL_DETAILED)
                    DEBUG(" SEND qeueued message:"+msg.cmd);
                sendProtocolCmd(msg.cmd, msg.rec);
            }
        }
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("End sendQueuedMessages()");
    }

    // drop messages queued for the tcp connection
    private void cleanQueuedMessages(String cmdSource) {
        // Discards the address's queue without calling any receiver.
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("Start cleanQueuedMessages("+cmdSource+")");

        synchronized (msgQueue) {
            if (!msgQueue.isEmpty()) {
                // retrieve the messge for the tcp connection
                List<QueuedMessage>  list = msgQueue.remove(cmdSource);
            }
        }
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("End cleanQueuedMessages()");
    }

    // receive responses and call application
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // The catch covers every result code, so a bad frame or status update is logged instead of
        // propagating out of this callback.
        try {
            switch (resultCode) {
                // Any error report from a client is handled as a disconnection of its address.
                case 1: // tcp update status
                    if (ENABLE_LOGS_PROTOCOL_DETAILED)
                        DEBUG("Received error from TCPClient: " + resultData.getString("error"));
                    updateTcpStatus(resultData.getString("tcpID"), ProtocolEngine.TCP_DISCONNECTED);
                    break;

                case 2: // tcp update connection
                    if (ENABLE_LOGS_PROTOCOL_DETAILED)
                        DEBUG("TCPClient update: " + resultData.getString("update"));
                    // Code 2 carries the new status in "statusCode"; values other than
                    // TCP_CONNECTED and TCP_DISCONNECTED only reach the network-status check.
                    updateTcpStatus(resultData.getString("tcpID"), resultData.getInt("statusCode"));
                    break;

                case 3: // responses
                    boolean useProtocolStar = resultData.getBoolean("useProtocolStar");
                    ProtocolFrame frame = new ProtocolFrame(resultData.getString("msg"), useProtocolStar);
                    if (ENABLE_LOGS_PROTOCOL_DETAILED)
                        DEBUG("Frame received: " + frame);

                    // This local shadows the static counter; it is the sequence number carried by
                    // the received frame.
                    int numseq = frame.getNumseq();

                    // retrieve the command with the same sequence number
                    PendingData pending = null;
                    synchronized (pendingMsgs) {
                        // Removing the entry means each sequence number is answered once; a second
                        // frame with the same number goes to defaultReceive with no request.
                        pending = pendingMsgs.remove(numseq);
                    }
                    if (pending != null) {
                        if (ENABLE_LOGS_PROTOCOL_DETAILED)
                            DEBUG("[PENDING MSG] with seq:"+numseq+"remove:" + pending);

                        // certain requests need an inseription of an id, related to cmd, in the response
                        // useful where exist multiple commands for the same cmd type.
                        // (cf. naming (cmd type 14), pcmdsemsnapshot)
                        Integer param = pending.getSavedParam();
                        // Example: a PCmdDomoSnapshot for area 4 saved 4, so every command in the
                        // reply gets "area" 4; a naming reply gets "c" instead.
                        if (param != null) {
                            for (ProtocolCommand sframe : frame.getCommands()) {
                                if (sframe != null) {
                                    if (sframe instanceof PCmdNaming)
                                        sframe.injectParam("c", param.intValue());
                                    else
                                        sframe.injectParam("area", param.intValue());
                                }
                            }
                        }

                        final ResultReceiver receiver = pending.getReceicer();

                        if (ENABLE_LOGS_PROTOCOL_DETAILED)
                            DEBUG("  Message received, running callback for numseq " + numseq);
                        if (ENABLE_LOGS_PROTOCOL_DETAILED)
                            DEBUG("    receiver:" + receiver);
                        // A caller's receiver gets result code -1 with "commands" and "request",
                        // and defaultReceive is skipped, so ObjectStore is not updated from that
                        // reply unless the receiver does it.
                        if (receiver != null) {
                            Bundle push = new Bundle();
                            push.putString("resultValue", "Response received!");
                            push.putParcelableArrayList("commands", new ArrayList<Parcelable>(Arrays.asList(frame.getCommands())));
                            push.putParcelable("request", pending.getRequest());

                            receiver.send(-1, push);
                        }
                        else
                            defaultReceive(frame.getCommands(), pending.getRequest());
                    } else {
                        // Frames with no pending entry, such as those pushed by the server or
                        // replies whose entry was cleaned, are applied with a null request.
                        defaultReceive(frame.getCommands(), null);
                    }

                    break;
                default:
                    if (ENABLE_LOGS_PROTOCOL_DETAILED)
                        DEBUG("Unexpected result code " + resultCode);

            }
        } catch (Throwable th) {
            ERROR("Exception on ProtocolService", th);
        }

    }

    // receive responses and call application
    private void  defaultReceive(ProtocolCommand cmds[], ProtocolCommand rcmd) {
        // Each command is handled by the first instanceof branch that matches, so a class listed
        // earlier wins over any later branch it also matches. Objects looked up by id and not
        // found are skipped without an event.
        if (cmds == null) {
            if (ENABLE_LOGS_PROTOCOL_DETAILED)
                DEBUG("defaultReceive(): empty commands");
            return;
        }

        // Kept final because the delayed fancoil Runnable below posts through it.
        final EventBus bus = EventBus.getDefault();
        for (ProtocolCommand cmd: cmds) {
         // The try is per command, so one failing command is logged and the rest of the frame is
         // still applied.
         try {
            if (ENABLE_LOGS_PROTOCOL_DETAILED)
                DEBUG("defaultReceive(): " + cmd);
            if (cmd instanceof PCmdAck) {
                if (ENABLE_LOGS_PROTOCOL_DETAILED)
                    DEBUG("defaultReceive(): ACK");
            } else if (cmd instanceof PCmdConfigGetGS) {
                // Selects the GS value in preferences and posts an update without an id.
                PreferenceUtil.selectGS(((PCmdConfigGetGS) cmd).getGS());
                bus.post(new AsObjectUpdate());
            } else if (cmd instanceof PCmdDomoLight) {
                PCmdDomoLight pCmdDomoLight = (PCmdDomoLight) cmd;
                // Light, T button and P button updates post AsObjectUpdate directly; dimmer, RGBW
                // dimmer, lifter, datapoint and curtain updates with a value other than -1 go
                // through update(), which may also clear a stale lock timestamp.
                Light light = ((Light) ObjectStore.get().getObjectById(Light.class, pCmdDomoLight.getId()));
                if (light != null) {
                    light.setValue(pCmdDomoLight.getValue());
                    bus.post(new AsObjectUpdate(pCmdDomoLight.getId()));
                }
            } else if (cmd instanceof PCmdDomoDimmer) {
                PCmdDomoDimmer pCmdDomoDimmer = (PCmdDomoDimmer) cmd;
                Dimmer dimmer = ((Dimmer) ObjectStore.get().getObjectById(Dimmer.class, pCmdDomoDimmer.getId()));
                if (dimmer != null) {
                    dimmer.setValue(pCmdDomoDimmer.getValue());
                    update(dimmer.getOid());
                }
            } else if (cmd instanceof PCmdDomoDimmerRgbw) {
                PCmdDomoDimmerRgbw pCmdDomoDimmerRgbw = (PCmdDomoDimmerRgbw) cmd;
                DimmerRgbw dimmerRgbw = ((DimmerRgbw) ObjectStore.get().getObjectById(DimmerRgbw.class, pCmdDomoDimmerRgbw.getId()));
                // Needs a non-null RGB value; the value is stored only when containsRGBValue() is
                // true, but the update is posted in either case.
                if (dimmerRgbw != null && pCmdDomoDimmerRgbw.getRgbValue() != null) {
                    if (pCmdDomoDimmerRgbw.containsRGBValue()) {
                        dimmerRgbw.setValue(pCmdDomoDimmerRgbw.getRgbValue());
                    }
                    update(dimmerRgbw.getOid());
                }
            } else if (cmd instanceof PCmdDomoCurtain) {
                PCmdDomoCurtain pCmdDomoCurtain = (PCmdDomoCurtain) cmd;
                Curtain curtain = ((Curtain) ObjectStore.get().getObjectById(Curtain.class, pCmdDomoCurtain.getId()));
                if (curtain != null) {
                    // Only the fields named in getUpdatedParams are overwritten; unknown names are
                    // ignored.
                    for (String updatedParam : pCmdDomoCurtain.getUpdatedParams()) {
                        if (updatedParam.equals("min")) {
                            curtain.setMin(pCmdDomoCurtain.getMin());
                            continue;
                        }
                        if (updatedParam.equals("max")) {
                            curtain.setMax(pCmdDomoCurtain.getMax());
                            continue;
                        }
                        if (updatedParam.equals("step")) {
                            curtain.setStep(pCmdDomoCurtain.getStep());
                            continue;
                        }
                        if (updatedParam.equals("stoppable")) {
                            curtain.setStoppable(pCmdDomoCurtain.isStoppable());
                            continue;
                        }
                        if (updatedParam.equals("desc")) {
                            curtain.setDesc(pCmdDomoCurtain.getDesc());
                            continue;
                        }
                        if (updatedParam.equals("value")) {
                            // A reported value of -1 is stored as 0.
                            if (pCmdDomoCurtain.getValue() == -1) {
                                curtain.setValue(0);
                            } else {
                                curtain.setValue(pCmdDomoCurtain.getValue());
                            }
                            continue;
                        }
                    }
                    // Checked whether or not "value" was among the updated fields. Example: a
                    // reply with value -1 posts AsObjectUpdate by id directly, while value 40 goes
                    // through update().
                    if (pCmdDomoCurtain.getValue() == -1) {
                        // navigation stopped
                        bus.post(new AsObjectUpdate(pCmdDomoCurtain.getId()));
                    } else {
                        update(curtain.getOid());
                    }
                }
            } else if (cmd instanceof PCmdDomoLifter) {
                PCmdDomoLifter pCmdDomoLifter = (PCmdDomoLifter) cmd;
                Lifter lifter = ((Lifter) ObjectStore.get().getObjectById(Lifter.class, pCmdDomoLifter.getId()));
                if (lifter != null) {
                    lifter.setValue(pCmdDomoLifter.getValue());
                    update(lifter.getOid());
                }
            } else if (cmd instanceof PCmdDomoTButton) {
                PCmdDomoTButton pCmdDomoTButton = (PCmdDomoTButton) cmd;
                TButton tButton = ((TButton) ObjectStore.get().getObjectById(TButton.class, pCmdDomoTButton.getId()));
                if (tButton != null) {
                    tButton.setValue(pCmdDomoTButton.getValue());
                    bus.post(new AsObjectUpdate(pCmdDomoTButton.getId()));
                }
            } else if (cmd instanceof PCmdDatapoint) {
                PCmdDatapoint pCmdNumeric = (PCmdDatapoint) cmd;
                Datapoint datapoint = ((Datapoint) ObjectStore.get().getObjectById(Datapoint.class, pCmdNumeric.getId()));
                if (datapoint != null) {
                    datapoint.setValue(pCmdNumeric.getValue());
                    update(datapoint.getOid());
                }
            } else if (cmd instanceof PCmdDomoPButton) {
                PCmdDomoPButton pCmdDomoPButton = (PCmdDomoPButton) cmd;
                PButton pButton = ((PButton) ObjectStore.get().getObjectById(PButton.class, pCmdDomoPButton.getId()));
                if (pButton != null) {
                    pButton.setValue(pCmdDomoPButton.getValue());
                    bus.post(new AsObjectUpdate(pCmdDomoPButton.getId()));
                }
            } else if (cmd instanceof PCmdDomoWatch) {
                PCmdDomoWatch pCmdPCmdDomoWatch = (PCmdDomoWatch) cmd;
                // The ids in the reply are passed to the watch context together with the ids of
                // the matched request; rcmdids stays null when no request matched or it was of
                // another class. The TMS, SEM and AIS branches below follow the same pattern with
                // their own contexts.
                ArrayList<String> arraysOfIds = new ArrayList<String>(Arrays.asList(pCmdPCmdDomoWatch.getIds()));
                String rcmdids[] = null;
                if(rcmd instanceof PCmdDomoWatch){
                    rcmdids = ((PCmdDomoWatch) rcmd).getIds();
                }
                ArcaApp.get().getDomoWatchContext().onWatchAck(rcmdids,arraysOfIds);
            } else if (cmd instanceof PCmdDomoUnwatch) {
                PCmdDomoUnwatch pCmdPCmdDUnwatch = (PCmdDomoUnwatch) cmd;
                ArrayList<String> arraysOfIds = new ArrayList<String>(Arrays.asList(pCmdPCmdDUnwatch.getIds()));
                String unwrcmdids[] = null;
                if(rcmd instanceof PCmdDomoUnwatch){
                    unwrcmdids = ((PCmdDomoUnwatch) rcmd).getIds();
                }
                ArcaApp.get().getDomoWatchContext().onUnwatchAck(unwrcmdids, arraysOfIds);
            } else if (cmd instanceof PCmdTmsWatch) {
                PCmdTmsWatch pCmdPCmdTmsWatch = (PCmdTmsWatch) cmd;
                ArrayList<String> arraysOfIds = new ArrayList<String>(Arrays.asList(pCmdPCmdTmsWatch.getIds()));
                String rcmdids[] = null;
                if(rcmd instanceof PCmdTmsWatch){
                    rcmdids = ((PCmdTmsWatch) rcmd).getIds();
                }
                ArcaApp.get().getTMSWatchContext().onWatchAck(rcmdids, arraysOfIds);
            } else if (cmd instanceof PCmdTmsUnWatch) {
                PCmdTmsUnWatch pCmdPCmdTmsUnWatch = (PCmdTmsUnWatch) cmd;
                ArrayList<String> arraysOfIds = new ArrayList<String>(Arrays.asList(pCmdPCmdTmsUnWatch.getIds()));
                String unwrcmdids[] = null;
                if(rcmd instanceof PCmdTmsUnWatch){
                    unwrcmdids = ((PCmdTmsUnWatch) rcmd).getIds();
                }
                ArcaApp.get().getTMSWatchContext().onUnwatchAck(unwrcmdids, arraysOfIds);
            } else if (cmd instanceof PCmdSemWatch) {
                PCmdSemWatch pCmdPCmdSemWatch = (PCmdSemWatch) cmd;
                ArrayList<String> arraysOfIds = new ArrayList<String>(Arrays.asList(pCmdPCmdSemWatch.getIds()));
                String unwrcmdids[] = null;
                if(rcmd instanceof PCmdSemWatch){
                    unwrcmdids = ((PCmdSemWatch) rcmd).getIds();
                }
                ArcaApp.get().getSEMWatchContext().onWatchAck(unwrcmdids, arraysOfIds);
            } else if (cmd instanceof PCmdSemUnwatch) {
                PCmdSemUnwatch pCmdPCmdSemUnwatch = (PCmdSemUnwatch) cmd;
                ArrayList<String> arraysOfIds = new ArrayList<String>(Arrays.asList(pCmdPCmdSemUnwatch.getIds()));
                String unwrcmdids[] = null;
                if(rcmd instanceof PCmdSemUnwatch){
                    unwrcmdids = ((PCmdSemUnwatch) rcmd).getIds();
                }
                ArcaApp.get().getSEMWatchContext().onUnwatchAck(unwrcmdids, arraysOfIds);
            } else if (cmd instanceof PCmdAisWatch) {
                PCmdAisWatch pCmdPCmdAisWatch = (PCmdAisWatch) cmd;
                ArrayList<String> arraysOfIds = new ArrayList<String>(Arrays.asList(pCmdPCmdAisWatch.getIds()));
                String unwrcmdids[] = null;
                if(rcmd instanceof PCmdAisWatch){
                    unwrcmdids = ((PCmdAisWatch) rcmd).getIds();
                }
                ArcaApp.get().getAISWatchContext().onWatchAck(unwrcmdids, arraysOfIds);
            } else if (cmd instanceof PCmdAisUnWatch) {
                PCmdAisUnWatch pCmdPCmdAisWatch = (PCmdAisUnWatch) cmd;
                ArrayList<String> arraysOfIds = new ArrayList<String>(Arrays.asList(pCmdPCmdAisWatch.getIds()));
                String unwrcmdids[] = null;
                if(rcmd instanceof PCmdAisUnWatch){
                    unwrcmdids = ((PCmdAisUnWatch) rcmd).getIds();
                }
                ArcaApp.get().getAISWatchContext().onUnwatchAck(unwrcmdids, arraysOfIds);
            } else if (cmd instanceof PCmdBaseSensor) {

                // The sensor is found by UUID and object type; an AIS sensor reports its status,
                // other sensors their value, and the event carries the UUID.
                PCmdBaseSensor sensor = (PCmdBaseSensor) cmd;
                SensorObject sensorObject = ObjectStore.get().getSensorByUUID(sensor.getUUID(), sensor.getObjType());
                float val;

                if (cmd instanceof PCmdAisSensor) {
                    val = ((PCmdAisSensor)sensor).getStatus();
                } else {
                    val = sensor.getValue();
                }
                if (sensorObject != null) {
                    sensorObject.setValue(val);
                    bus.post(new AsObjectUpdate(sensor.getUUID()));
                }
            } else if (cmd instanceof PCmdBaseHistory) {
                PCmdBaseHistory sensor = (PCmdBaseHistory) cmd;
                // A new HistoryObj is built from start, duration, sampling and data and stored by
                // UUID and object type; an update is posted every time.
                HistoryObj history = new HistoryObj(sensor.getStart(), sensor.getDuration(), sensor.getSampling(), sensor.getData());
                ObjectStore.get().setSensorHistoryByUUID(sensor.getUUID(), sensor.getObjType(), history);
                bus.post(new AsObjectUpdate(sensor.getUUID()));

            } else if (cmd instanceof PCmdNotificationd) {
                PCmdNotificationd notificationd = (PCmdNotificationd) cmd;

                AlarmNotificationEventObject avme = null;
                // State is 2 when the notification is acknowledged, otherwise 0.
                int state = 0;
                if (notificationd.getAck()){
                    state =2;
                }
                String description = notificationd.getDescription();

                String notificationSensorAlarm = notificationd.getUUID();

                // The timestamp arrives in seconds with a fraction and becomes milliseconds,
                // truncated: 12.3456 gives 12345.
                long timeStamp = (long) (notificationd.getTimestamp() * 1000.0);

                notificationd.getType();
                String refUUID = notificationd.getRefUUID();

                // Notifications without a reference UUID are dropped; otherwise they are added
                // under their subtype, and NotificationObjectsUpdate is posted only while the app
                // is in the foreground.
                if (refUUID != null) {

                    avme = new AlarmNotificationEventObject(notificationSensorAlarm, ProtocolCommand.prepareUUID(refUUID), description, timeStamp, state);

                    ArcaApp.get().getNotificationManager().addNotification(notificationd.getSubType(),avme);
                    if (!ArcaApp.get().isBackground()){
                        bus.post(new NotificationObjectsUpdate());
                    }
                }
            } else if (cmd instanceof PCmdAlarmManagerNotify) {
                PCmdAlarmManagerNotify alarmNotify = (PCmdAlarmManagerNotify) cmd;

                String ingressChannelName = alarmNotify.getIngressChannel();
                String uuid = alarmNotify.getUUID();
                String description = alarmNotify.getDescription();

                int state = alarmNotify.getState();

                // This timestamp is whole seconds, multiplied by 1000L below so the product is
                // computed as a long.
                long timestamp = alarmNotify.getTimestamp();

                AlarmNotificationEventObject anObject = new AlarmNotificationEventObject(uuid, uuid, description,
                                                                                         1000L * timestamp, state);

                AlarmNotificationManager anManager = ArcaApp.get().getNotificationManager();
                // The UUID serves as both ids; nothing is posted on the bus, and the notification
                // is lost when there is no notification manager.
                if (anManager != null) {
                    anManager.addNotification(ingressChannelName, anObject);
                }
            } else if (cmd instanceof PCmdNaming) {
                // This path stores a naming answer directly, without the port-forwarding rewrite,
                // client restart or avtid used by addCmdAddr. The type comes from
                // getNamingCmdType(), which is the "c" value injected from the saved request.
                PCmdNaming naming = (PCmdNaming)cmd;
                String address = naming.getAddr();
                if (address != null) {
                    address.split(":");

                    if (ENABLE_LOGS_PROTOCOL_DETAILED)
                        DEBUG("Received new address for cmdType "+naming.getNamingCmdType());

                    synchronized (cmdAddrsMap) {
                        cmdAddrsMap.put(new CmdAddressKey(naming.getNamingCmdType()), address);
                    }
                } else {
                    ERROR("Cannot retrieve address:" + naming);
                }
            } else if (cmd instanceof PCmdScenarioDefinition) {
                PCmdScenarioDefinition pCmdScenarioDefinition = (PCmdScenarioDefinition) cmd;

                // The reply's "sid" picks an existing scenario and unknown ids are ignored. Its
                // yaslist replaces the contents of SceneDevicesMap: "1;5;9" leaves ids 1, 5 and 9
                // in it.
                int sceneId = pCmdScenarioDefinition.getIntParam("sid");
                Scene scene = ArcaApp.get().getSceneManager().getScenario(sceneId);
                if (scene != null) {
                    scene.setYaslist(pCmdScenarioDefinition.getStringParam("yaslist"));
                    scene.setTidlist(pCmdScenarioDefinition.getStringParam("tidlist"));
                    SceneDevicesMap.get().clear();
                    for (String s : scene.getYaslist().split(";")){
                        Integer oid = Integer.parseInt(s);
                        SceneDevicesMap.get().add(oid);
                    }
                    // update so the view can be refreshed
                    bus.post(new AsObjectUpdate());
                }
            } else if (cmd instanceof PCmdSceneSave) {
                PCmdSceneSave pCmdSceneSave = (PCmdSceneSave) cmd;
            } else if (cmd instanceof PCmdSceneDefine) {
                // refresh data
                bus.post(new AsObjectUpdate());
            } else if (cmd instanceof PCmdSceneDelete) {
                PCmdSceneDelete sceneDeleted = (PCmdSceneDelete) cmd;
                ArcaApp.get().getSceneManager().removeScene(sceneDeleted.getSid());
                bus.post(new AsObjectUpdate());
            } else if (cmd instanceof PCmdSceneGet) {
                PCmdSceneGet pCmdSceneGet = (PCmdSceneGet) cmd;


                // An area of 0 selects the global area; any other value is looked up by id.
                int area = cmd.getIntParam("area");
                Area a;
                if (area != 0) {
                    a = ObjectStore.get().getAreaById(area);
                } else {
                    a = ObjectStore.get().getGlobalArea();
                }

                // Every reply adds a new Scene to the scene manager.
                Scene scene = new Scene(a, pCmdSceneGet.getName(), pCmdSceneGet.getSid(), pCmdSceneGet.getPos());
                ArcaApp.get().getSceneManager().addNew(scene);
                bus.post(new AsObjectUpdate());
            } else if (cmd instanceof PCmdDomoFancoil) {
                PCmdDomoFancoil lcmd = (PCmdDomoFancoil) cmd;
                Fancoil fancoil = ((Fancoil) ObjectStore.get().getObjectById(Fancoil.class, lcmd.getId()));
                if (fancoil != null) {
                    String tmode = lcmd.getMode();
                    int tvalueSpeed = lcmd.getValueSpeed();
                    float tvalueTemp = lcmd.getValueTemp();

                    // Speed, setpoint, room temperature and mode are all overwritten on every
                    // response, whichever fields it carries.
                    fancoil.setValueSpeed(tvalueSpeed);
                    fancoil.setValueTemp(tvalueTemp);
                    fancoil.setEnvTemp(lcmd.getEnvTemp());
                    fancoil.setMode(tmode);
                    bus.post(new AsObjectUpdate(lcmd.getId()));
                }
            } else if (cmd instanceof PCmdDomoFancoilExtended) {
                final PCmdDomoFancoilExtended lcmd = (PCmdDomoFancoilExtended) cmd;
                // Same pattern as the curtain: only the fields named in getUpdatedParams are
                // written, and the event is posted later by the delayed Runnable.
                FancoilExtended fancoil = ((FancoilExtended) ObjectStore.get().getObjectById(FancoilExtended.class, lcmd.getId()));
                if (fancoil != null) {

                    for (String updatedParam : lcmd.getUpdatedParams()) {
                        if (updatedParam.equals("hvacMode")) {
                            fancoil.setHvacMode(lcmd.getHvacMode());
                            continue;
                        }
                        if (updatedParam.equals("valueHum")) {
                            fancoil.setValueHum(lcmd.getValueHum());
                            continue;
                        }
                        if (updatedParam.equals("valueDehum")) {
                            fancoil.setValueDehum(lcmd.getValueDehum());
                            continue;
                        }
                        if (updatedParam.equals("valueSpeed")) {
                            fancoil.setValueSpeed(lcmd.getValueSpeed());
                            continue;
                        }
                        if (updatedParam.equals("maxSpeed")) {
                            fancoil.setMaxSpeed(lcmd.getMaxSpeed());
                            continue;
                        }
                        if (updatedParam.equals("minSpeed")) {
                            fancoil.setMinSpeed(lcmd.getMinSpeed());
                            continue;
                        }
                        if (updatedParam.equals("stepSpeed")) {
                            fancoil.setStepSpeed(lcmd.getStepSpeed());
                            continue;
                        }
                        if (updatedParam.equals("valueTemp")) {
                            fancoil.setValueTemp(lcmd.getValueTemp());
                            continue;
                        }
                        if (updatedParam.equals("envTemp")) {
                            fancoil.setEnvTemp(lcmd.getEnvTemp());
                            continue;
                        }
                        if (updatedParam.equals("envHum")) {
                            fancoil.setEnvHum(lcmd.getEnvHum());
                            continue;
                        }
                        if (updatedParam.equals("envAir")) {
                            fancoil.setEnvAir(lcmd.getEnvAir());
                            continue;
                        }
                        if (updatedParam.equals("weightedTemp")) {
                            fancoil.setWeightTemp(lcmd.getWeightTemp());
                            continue;
                        }
                        if (updatedParam.equals("maxTemp")) {
                            fancoil.setMaxTemp(lcmd.getMaxTemp());
                            continue;
                        }
                        if (updatedParam.equals("minTemp")) {
                            fancoil.setMinTemp(lcmd.getMinTemp());
                            continue;
                        }
                        if (updatedParam.equals("stepTemp")) {
                            fancoil.setStepTemp(lcmd.getStepTemp());
                            continue;
                        }
                        if (updatedParam.equals("maxHum")) {
                            fancoil.setMaxHum(lcmd.getMaxHum());
                            continue;
                        }
                        if (updatedParam.equals("minHum")) {
                            fancoil.setMinHum(lcmd.getMinHum());
                            continue;
                        }
                        if (updatedParam.equals("stepHum")) {
                            fancoil.setStepHum(lcmd.getStepHum());
                            continue;
                        }
                        if (updatedParam.equals("maxDehum")) {
                            fancoil.setMaxDehum(lcmd.getMaxDehum());
                            continue;
                        }
                        if (updatedParam.equals("minDehum")) {
                            fancoil.setMinDehum(lcmd.getMinDehum());
                            continue;
                        }
                        if (updatedParam.equals("stepDehum")) {
                            fancoil.setStepDehum(lcmd.getStepDehum());
                            continue;
                        }
                        if (updatedParam.equals("heatSetpoints")) {
                            fancoil.setHeatingSetpoints(lcmd.getHeatingSetpoints());
                            continue;
                        }
                        if (updatedParam.equals("coolSetpoints")) {
                            fancoil.setCoolingSetpoints(lcmd.getCoolingSetpoints());
                            continue;
                        }
                        if (updatedParam.equals("heatRange")) {
                            fancoil.setHeating(lcmd.getHeating());
                            continue;
                        }
                        if (updatedParam.equals("coolRange")) {
                            fancoil.setCooling(lcmd.getCooling());
                            continue;
                        }
                        if (updatedParam.equals("workingMask")) {
                            fancoil.setWorkingMask(lcmd.getWorkingMask());
                            continue;
                        }
                        if (updatedParam.equals("actualMask")) {
                            fancoil.setActualMask(lcmd.getActualMask());
                            continue;
                        }
                        if (updatedParam.equals("workingFlags")) {
                            fancoil.setWorkingFlag(lcmd.getWorkingFlag());
                            continue;
                        }
                        if (updatedParam.equals("actualFlags")) {
                            fancoil.setActualFlags(lcmd.getActualFlag());
                            continue;
                        }
                        if (updatedParam.equals("modesRead")) {
                            fancoil.setModesRead(lcmd.getModesRead());
                            continue;
                        }
                        if (updatedParam.equals("modesWrite")) {
                            fancoil.setModesWrite(lcmd.getModesWrite());
                            continue;
                        }
                    }

                    // coalesce bursts of updates into a single delayed notification
                    if (mDelayedFancoilExtended != null) {
                        ArcaApp.get().getMainUIHandler().removeCallbacks(mDelayedFancoilExtended);
                    }
                    // The Runnable captures this reply, so when replies for several fancoils
                    // arrive within 2000 ms, only the id of the last one is posted.
                    mDelayedFancoilExtended = new Runnable() {
                        @Override
                        public void run() {
                            bus.post(new AsObjectUpdate(lcmd.getId()));
                        }
                    };
                    ArcaApp.get().getMainUIHandler().postDelayed(mDelayedFancoilExtended, 2000);
                }
            } else if (cmd instanceof PCmdMediaGetSeqSize) {
                // These media, AV terminal and playlist replies are not interpreted here; they are
                // forwarded unchanged as ResponseCmdEvent for subscribers to handle.
                EventBus.getDefault().post(new ResponseCmdEvent(cmd));
            } else if (cmd instanceof PCmdMediaGetVideoObj) {
                EventBus.getDefault().post(new ResponseCmdEvent(cmd));
            } else if (cmd instanceof PCmdSimple) {
                EventBus.getDefault().post(new ResponseCmdEvent(cmd));
            } else if (cmd instanceof PCmdAVTerminalLogin) {
                EventBus.getDefault().post(new ResponseCmdEvent(cmd));
            } else if (cmd instanceof PCmdAVTerminalLogout) {
                EventBus.getDefault().post(new ResponseCmdEvent(cmd));
            } else if (cmd instanceof PCmdAVTerminalSetPlay) {
                EventBus.getDefault().post(new ResponseCmdEvent(cmd));
            } else if (cmd instanceof PCmdAVTerminalSetStop) {
                EventBus.getDefault().post(new ResponseCmdEvent(cmd));
            } else if (cmd instanceof PCmdAVTerminalSetPlayList) {
                EventBus.getDefault().post(new ResponseCmdEvent(cmd));
            } else if (cmd instanceof PCmdAVTerminalGetResumePoint) {
                EventBus.getDefault().post(new ResponseCmdEvent(cmd));
            } else if (cmd instanceof PCmdPlayListCount) {
                EventBus.getDefault().post(new ResponseCmdEvent(cmd));

            } else if (cmd instanceof PCmdGetPlayList) {
                EventBus.getDefault().post(new ResponseCmdEvent(cmd));

            } else if (cmd instanceof PCmdGetAllPlayLists) {
                // list of playlist
                EventBus.getDefault().post(new ResponseCmdEvent(cmd));

            } else if (cmd instanceof PCmdGetPlayListTracks) {
                EventBus.getDefault().post(new ResponseCmdEvent(cmd));

            } else if (cmd instanceof PCmdAddPlayListTracks) {
                EventBus.getDefault().post(new ResponseCmdEvent(cmd));

            } else if (cmd instanceof PCmdDeletePlayListTracks) {
                EventBus.getDefault().post(new ResponseCmdEvent(cmd));

            } else if (cmd instanceof PCmdNewPlayList) {
                EventBus.getDefault().post(new ResponseCmdEvent(cmd));

            } else if (cmd instanceof PCmdDeletePlayList) {
                EventBus.getDefault().post(new ResponseCmdEvent(cmd));

            } else if (cmd instanceof PCmdUpdatePlayList) {
                EventBus.getDefault().post(new ResponseCmdEvent(cmd));

            } else if (cmd instanceof PCmdAVTerminalGetInfo) {
                PCmdAVTerminalGetInfo infoCmd = (PCmdAVTerminalGetInfo) cmd;
                // Found by the AV terminal id in the reply; every listed field is copied, the
                // connection error count is reset, and AvObjectUpdate is posted.
                AVTerminal terminal = ObjectStore.get().getAVTerminalById(infoCmd.getAVTid());
                if (terminal != null) {
                    terminal.setGetplaying(infoCmd.getGetplaying());
                    terminal.setInput(infoCmd.getInput());
                    terminal.setLoggeduser(infoCmd.getLoggeduser());
                    terminal.setMountedmedia(infoCmd.getMountedmedia());
                    terminal.setPopup(infoCmd.getPopup());
                    terminal.setPower(infoCmd.getPower());
                    terminal.setRingbell(infoCmd.getRingbell());
                    terminal.setScreen(infoCmd.getScreen());
                    terminal.setScreensaver(infoCmd.getScreensaver());
                    terminal.setCurrentmenu(infoCmd.getCurrentmenu());

                    terminal.setAudiorepeat(infoCmd.getAudiorepeat());
                    terminal.setAudioshuffle(infoCmd.getAudioshuffle());
                    terminal.setVideorepeat(infoCmd.getVideorepeat());

                    terminal.setMediaLocale(infoCmd.getMediaLocale());
                    terminal.setUiLocale(infoCmd.getUiLocale());

                    terminal.resetConnError();

                    // special treatment for the selected terminal
                    if (terminal.getAvTid() == ObjectStore.get().getSelectedAVTerminal()) {
                        // For the selected terminal, the logged AV user and multimedia language
                        // are updated too, and under the client check below playlists are enabled
                        // only when the logged user is non-empty.
                        PreferenceUtil.setLoggedAVUser(infoCmd.getLoggeduser());
                        LocaleManager.setMultimediaLanguage(infoCmd.getMediaLocale());
                        if (ArcaApp.isUsingPlexClient()) {
                            ArcaApp.get().getPanelsManager().setPlaylistEnabled(!infoCmd.getLoggeduser().equals(""));
                        }
                    }

                    bus.post(new AvObjectUpdate());
                }
            } else if (cmd instanceof PCmdAVTerminalGetPlaying) {
                PCmdAVTerminalGetPlaying playingCmd = (PCmdAVTerminalGetPlaying) cmd;
                // Applied to the terminal of the selected terminal and area, not to an id taken
                // from the reply.
                AVTerminal terminal = ObjectStore.get().getAVTerminalByAreaId(ObjectStore.get().getSelectedAVTerminal(), ObjectStore.get().getSelectedAreaId());
                terminal.setCurrtime(playingCmd.getCurrtime());
                terminal.setBackground(playingCmd.getBackground());
                terminal.setStatus(playingCmd._getStatus());
                terminal.setItem_url(playingCmd.getItem_url());
                terminal.setMedia_type(playingCmd.getMedia_type());
                terminal.setPlid(playingCmd.getPlid());
                terminal.setQueue(playingCmd.getQueue());
                terminal.setPrio(playingCmd.getPrio());
                terminal.setResumept(playingCmd.getResumept());
                terminal.setPlayingID(playingCmd.getPlayingMediaID());
                // Then requests the playing item from browse group 4 for "audio", group 7 for
                // "video" and group 12 for any other media type.
                if(playingCmd.getMedia_type().equals("audio")){
                    ArcaApp.get().getBrowseAVManager().getGroupID(4).requestSong(playingCmd.getPlayingMediaID());
                }else if(playingCmd.getMedia_type().equals("video")){
                    ArcaApp.get().getBrowseAVManager().getGroupID(7).requestPlayingMovie(playingCmd.getPlayingMediaID());
                }else
                    ArcaApp.get().getBrowseAVManager().getGroupID(12).requestPlayingMovie(playingCmd.getPlayingMediaID());

                terminal.resetConnError();
                bus.post(new AvObjectUpdate());
            } else if (cmd instanceof PCmdAmpMute) {
                PCmdAmpMute playingCmd = (PCmdAmpMute) cmd;
                AVTerminal terminal = ObjectStore.get().getAVTerminalById(playingCmd.getAVTid());
                if (terminal != null) terminal.resetConnError();

                // Mute and source events carry the zone; volume events also carry the terminal id
                // and whether the value is in dB. Each resets the terminal's connection error
                // count when the terminal is known, and the event is posted even when it is not.
                bus.post(new AvMuteUpdate(playingCmd.getZoneID(), playingCmd.isMute()));
            } else if (cmd instanceof PCmdAmpVol) {
                PCmdAmpVol playingCmd = (PCmdAmpVol) cmd;
                bus.post(new AvVolUpdate(playingCmd.getZoneID(), playingCmd.getAVTid(), playingCmd.getVolume(), playingCmd.isDb()));

                AVTerminal terminal = ObjectStore.get().getAVTerminalById(playingCmd.getAVTid());
                if (terminal != null) terminal.resetConnError();

            } else if (cmd instanceof PCmdSourceInput) {
                PCmdSourceInput playingCmd = (PCmdSourceInput) cmd;
                bus.post(new AvSourceUpdate(playingCmd.getZoneID(), playingCmd.getInput()));

                AVTerminal terminal = ObjectStore.get().getAVTerminalById(playingCmd.getAVTid());
                if (terminal != null) terminal.resetConnError();

            } else if (cmd instanceof PCmdTVVol) {
                bus.post(new ResponseCmdEvent(cmd));
            } else if (cmd instanceof PCmdAVTerminalGetClients) {
                // These replies are only logged here.
                ERROR("PCmdAVTerminalGetClients MOVED TO CfgManager::AVTerminalsGroupHandler");
            } else if (cmd instanceof PCmdAVTerminalGetIP) {
                ERROR("PCmdAVTerminalGetIP MOVED TO CfgManager::AVTerminalsGroupHandler");
            } else if (cmd instanceof PCmdStewardResponse) {
                PCmdStewardResponse stewardRes = (PCmdStewardResponse) cmd;
                ArcaApp.get().getStewardMgr().handleCallResponse(stewardRes);
            } else if (cmd instanceof PCmdServerTime) {
                String stime = ((PCmdServerTime)cmd).getTime();
                // The time string is parsed as a double; a non-numeric value throws and is logged
                // by the per-command catch.
                double time   = Double.parseDouble(stime);
                ObjectStore.get().setServerTime(time);
                bus.post(new AsObjectUpdate());
            } else if (cmd instanceof PCmdEMRuleContext) {
                PCmdEMRuleContext pCmd = (PCmdEMRuleContext) cmd;
                // The "scenario" metadata picks the scene; a context for an unknown scene is
                // ignored.
                int sceneId = pCmd.getIntMetaData("scenario");
                Scene scenario = ArcaApp.get().getSceneManager().getScenario(sceneId);
                if (scenario != null) {
                    scenario.setType(pCmd.getStringMetaData("type"));
                    // year -1 means a weekly repetition
                    if (pCmd.getIntMetaData("year") == -1){
                        scenario.setRepeatWeekly(true);
                        scenario.setDayOfWeek(pCmd.getStringMetaData("day_of_week"));
                    } else {
                        scenario.setRepeatWeekly(false);
                        scenario.setYear(pCmd.getIntMetaData("year"));
                        scenario.setMonth(pCmd.getIntMetaData("month"));
                        scenario.setDay(pCmd.getIntMetaData("day"));
                    }
                    scenario.setHour(pCmd.getIntMetaData("hour"));
                    scenario.setMinute(pCmd.getIntMetaData("minute"));
                    scenario.setSeconds(pCmd.getIntMetaData("second"));
                    scenario.setCalendarName(pCmd.getStringMetaData("name"));
                    bus.post(new AsObjectUpdate());
                }
            } else if (cmd instanceof PCmdEMDestroyContext){
                // update and request the scenario calendar context again
                PCmdEMDestroyContext pCmd = (PCmdEMDestroyContext) cmd;
                bus.post(new AsObjectUpdate());
                // After a context is defined or destroyed, an update is posted and the
                // "scenario-calendar" contexts are requested again.
                ProtocolService.eventManagerRequest(null, "scenario-calendar");
            } else if (cmd instanceof PCmdEMDefineContext){
                PCmdEMDefineContext pCmd = (PCmdEMDefineContext) cmd;
                bus.post(new AsObjectUpdate());
                ProtocolService.eventManagerRequest(null, "scenario-calendar");
            } else if (cmd instanceof PCmdVariableGet) {
                PCmdVariableGet pCmdVariableWatch = (PCmdVariableGet) cmd;
                String varId   = pCmdVariableWatch.getID();
                String varVal  = pCmdVariableWatch.getValue();
                String varNs   = pCmdVariableWatch.getNs();
                String varOp   = pCmdVariableWatch.getOp();

                // Variables in namespace "rb2.channel" with op "updated" go to the ring bell
                // managers by id prefix: "def." and "state." values are parsed as JSON objects,
                // "active." values with Boolean.parseBoolean, which gives true only for "true" in
                // any letter case. Each manager gets them only when enabled; other ops are
                // ignored.
                boolean isRb2ServerEnabled = ArcaApp.get().getPanelsManager().isRingbellServerEnabled();
                boolean isRb2ClientEnabled = ArcaApp.get().getPanelsManager().isRingbellClientEnabled();

                if (varNs.equals("rb2.channel")) {
                    if (varOp.equals("updated")) {
                        if (varId.startsWith("def.")) {
                            if (isRb2ClientEnabled) {
                                ArcaApp.get().getRingBellClientManager().parseRb2ChannelDef(varId, new JSONObject(varVal));
                            }
                            if (isRb2ServerEnabled) {
                                ArcaApp.get().getRingBellServerManager().parseRb2ChannelDef(varId, new JSONObject(varVal));
                            }
                        } else if (varId.startsWith("active.")) {
                            if (isRb2ClientEnabled) {
                                ArcaApp.get().getRingBellClientManager().parseRb2ChannelActive(varId, Boolean.parseBoolean(varVal));
                            }
                            if (isRb2ServerEnabled) {
                                ArcaApp.get().getRingBellServerManager().parseRb2ChannelActive(varId, Boolean.parseBoolean(varVal));
                            }
                        } else if (varId.startsWith("state.")) {
                            if (isRb2ClientEnabled) {
                                ArcaApp.get().getRingBellClientManager().parseRb2ChannelState(varId, new JSONObject(varVal));
                            }
                            if (isRb2ServerEnabled) {
                                ArcaApp.get().getRingBellServerManager().parseRb2ChannelState(varId, new JSONObject(varVal));
                            }
                        }
                        // The server manager then checks for new messages, and RingBellUpdate is
                        // posted when either side is enabled.
                        if (isRb2ServerEnabled) ArcaApp.get().getRingBellServerManager().checkNewMessages();

                        if (isRb2ClientEnabled || isRb2ServerEnabled) {
                            EventBus.getDefault().post(new RingBellUpdate());
                        }
                    }
                } else {
                    ConditionsEvaluator condEvaluator = ArcaApp.get().getCondEvaluator();
                    StringBuilder strBuilder = new StringBuilder("$cm");
                    if (varVal != null) {
                        // Other namespaces set a condition variable named "$cm.<ns>.<id>": ns
                        // "home", id "temp" and value "21" set "$cm.home.temp" to "21". A null
                        // value sets nothing.
                        condEvaluator.set(strBuilder.append("." + varNs).append("." + varId).toString(), varVal, -1);
                        bus.post(new AsObjectUpdate());
                    }
                }
            } else if (cmd instanceof PCmdVariableIndex) {
                // Each reply is also logged at error level.
                ERROR("PCmdVariableIndex "+cmd);
                PCmdVariableIndex cmdVarIndex = (PCmdVariableIndex) cmd;
                String matched = cmdVarIndex.getMatched();

                try {
                    // Example: a matched string "{...},{...}" contains "},{" and becomes
                    // "[{...},{...}]", parsed as an array; a single "{...}" is parsed as one
                    // object. Each entry sets "$cm.<ns>.<id>" as for PCmdVariableGet, and an empty
                    // string does nothing.
                    if (!matched.isEmpty()) {
                        // the typical response is { ... },{ ... } according to the protocol
                        if (matched.contains("},{")) {
                            matched = "[" + matched + "]";
                        }
                        JSONTokener tokener = new JSONTokener(matched);
                        Object object = tokener.nextValue();
                        ConditionsEvaluator condEvaluator = ArcaApp.get().getCondEvaluator();
                        if (object instanceof JSONObject) {
                            JSONObject obj = (JSONObject) object;
                            String varNs  = obj.getString("ns");
                            String varId  = obj.getString("id");
                            String varVal = obj.getString("value");

                            StringBuilder strBuilder = new StringBuilder("$cm");
                            if (varVal != null) {
                                condEvaluator.set(strBuilder.append("." + varNs).append("." + varId).toString(), varVal, -1);
                                bus.post(new AsObjectUpdate());
                            }
                        } else if (object instanceof JSONArray) {
                            JSONArray jsonArray = (JSONArray) object;
                            // A missing "ns", "id" or "value" makes getString throw, which the
                            // inner catch logs, so the remaining entries of the array are skipped.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                String varNs  = obj.getString("ns");
                                String varId  = obj.getString("id");
                                String varVal = obj.getString("value");

                                StringBuilder strBuilder = new StringBuilder("$cm");
                                if (varVal != null) {
                                    condEvaluator.set(strBuilder.append("." + varNs).append("." + varId).toString(), varVal, -1);
                                    bus.post(new AsObjectUpdate());
                                }
                            }
                        }
                    }
                } catch (Throwable tb) {
                    ERROR("Exception while parsing object",tb);
                }
            } else if (cmd instanceof PCmdVariableSet) {

            } else if (cmd instanceof PCmdAisGetPrograms) {

            } else if (cmd instanceof PCmdAisSetAlarmProfile) {

            } else if (cmd instanceof PCmdAisAlarmSystem) {
                // notify
                PCmdAisAlarmSystem alarmSystem = (PCmdAisAlarmSystem) cmd;
                String uuid = alarmSystem.getUUID();
                // An alarm system is created on its first reply; AlarmSystemUpdate is posted only
                // when updateResponse reports a change.
                AlarmSystemsGroupHelper alarmSystemsHelper = ArcaApp.get().getAlarmSystemsManager().get(uuid);
                if (alarmSystemsHelper == null) {
                    alarmSystemsHelper = ArcaApp.get().getAlarmSystemsManager().createAlarmSystem(uuid);
                }

                boolean modified = alarmSystemsHelper.updateResponse(alarmSystem);
                if (modified) {
                    EventBus.getDefault().post(new AlarmSystemUpdate(uuid));
                }
            } else if (cmd instanceof PCmdDomoLed) {
            } else if (cmd instanceof PCmdNotificationdWatch) {
            } else if (cmd instanceof PCmdNotificationdUnWatch) {
            } else {
                // The empty branches above accept those replies without action; any other class is
                // logged here.
                ERROR("Unsupported cmd " + cmd);
            }
         } catch(Throwable e) {
             ERROR("Exception on receive cmd"+cmd, e);
         }
        }
    }


    /**
     * Clears a lock timestamp set more than TIMEOUT_UPDATE_DELAY ago, then always posts the
     * update. Example: locked at 100000 ms, an update at 140001 clears it and one at 139999 keeps
     * it; a timestamp already at 0 is simply set to 0 again.
     */
    private void update(int id) {
        if (getTimestamp() + TIMEOUT_UPDATE_DELAY < SystemClock.elapsedRealtime())
            setTimestamp(0);
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("sent update: obj "+id);
        EventBus.getDefault().post(new AsObjectUpdate(id));
    }

    // status update from tcp connection processing
    private void updateTcpStatus(String tcpID, int statusCode) {
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("Start updateTcpStatus("+tcpID+","+statusCode+")");

        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("Tcp connection state changed. " + tcpID + " To: " + statusCode);
        if (statusCode == TCP_CONNECTED) {
            // Queued messages for the address are sent first; watch managers are restarted only
            // when a type on this address needs it.
            sendQueuedMessages(tcpID);
            if (needRestartConnection(tcpID)) {
                restartManagersOnConnection(tcpID);
            }
        } else if (statusCode == TCP_DISCONNECTED) {

            // Returns before the network status check, so no NetworkStatusChanged is posted for a
            // stopped engine.
            if (!mEngineStarted) {
                ERROR("do not retry to connect if engine is stopped");
                return;
            }

            // remove the tcp connection, erase address and optionally i list of addresses of cm plugin
            if ( !tcpID.equals(getCmdAddr(new CmdAddressKey(NAMING_CMD_TYPE))) ) {
                 // Reached only for addresses other than the naming one, whose client and entries
                 // are kept.
                 showTCPClientMap();

                 // remove the dead connection only if the tcpcontext is unreachabel
                 TCPClient client = null;
                 synchronized (cmdTcpClientMap) {
                     client = cmdTcpClientMap.get(tcpID);
                 }
                 // Only a client reporting isUnreachable() is removed; otherwise the client and
                 // its address entries stay.
                 if (client != null && client.isUnreachable()) {
                     if (ENABLE_LOGS_PROTOCOL_DETAILED)
                         DEBUG("  updateTcpStatus tcp client unreachable:" + client);

                     synchronized (cmdTcpClientMap) {
                         cmdTcpClientMap.remove(tcpID);
                     }
                     client.stopClient();

                     // Pending and queued messages are dropped before restarting, and the restart
                     // runs before the address entries are removed, since needRestartConnection
                     // and restartManagersOnConnection find the command types by looking up this
                     // address in cmdAddrsMap.
                     cleanPendingMessages(tcpID);
                     cleanQueuedMessages(tcpID);

                     if (needRestartConnection(tcpID)) {
                         restartManagersOnConnection(tcpID);
                     }

                     // Removing every key with this address makes the next command of those types
                     // ask naming again.
                     List<CmdAddressKey> listKeys = new ArrayList<CmdAddressKey>();
                     synchronized (cmdAddrsMap) {
                         for (Map.Entry<CmdAddressKey, String> entry : cmdAddrsMap.entrySet()) {
                             if (entry.getValue().equals(tcpID)) {
                                 listKeys.add(entry.getKey());
                             }
                         }
                         for (CmdAddressKey k : listKeys) {
                             cmdAddrsMap.remove(k);
                         }
                     }
                 }
            }

            // Runs after the removal above, so an address whose entries were just removed updates
            // no terminal. Otherwise each known terminal on it gets its disconnection count raised
            // and its playing and screen state cleared, with one AvObjectUpdate posted per
            // terminal.
            if (isAVAddress(tcpID)) {
                List<CmdAddressKey> listKeys = getCmdKeyListFromAddr(tcpID);
                for (CmdAddressKey k : listKeys) {
                    int avtid = k.getAvtid();
                    AVTerminal atv = ObjectStore.get().getAVTerminalById(avtid);
                    if (atv == null)
                        continue;
                    // notify av disconnection to comunicate off
                    atv.incrAvDisconnection();
                    // reset playing in case fo crash of avterminal
                    atv.setGetplaying(null);
                    atv.setScreen(null);
                    EventBus.getDefault().post(new AvObjectUpdate());
                }
            }
        }

        // Evaluated after all the changes above, so isDisconnected sees the updated client map.
        checkNotifyNetworkStatusChananged(statusCode);

        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("End updateTcpStatus("+tcpID+","+statusCode+")");
    }

    // marks the engine as locked; update() clears it once TIMEOUT_UPDATE_DELAY has elapsed.
    public void setLocked() {
        // Uses elapsedRealtime, which keeps counting during deep sleep and ignores wall-clock
        // changes, matching the check in update().
        setTimestamp(SystemClock.elapsedRealtime());
    }


    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    // are all tcp connections down?
    public boolean isDisconnected() {
        // Returns true when every client is disconnected, and also when there are no clients.
        boolean isDisconnected = true;
        synchronized (cmdTcpClientMap) {
            for (TCPClient client : cmdTcpClientMap.values()) {
                int status = client.getTcpStatus();
                if (status != TCP_DISCONNECTED) {
                    isDisconnected = false;
                    break;
                }
            }
        }
        return isDisconnected;
    }

    // is the command unreachable?
    public boolean isUnreachable(CmdAddressKey cmdAddrKey) {
        // Checks only the stored address, not the connection: no address or a port below 600
        // counts as unreachable. Example: "h:1" is unreachable, while "h" defaults to port 6900
        // and is not.
        String tcpID = getCmdAddr(cmdAddrKey);
        if (tcpID == null) {
            if (ENABLE_LOGS_PROTOCOL_DETAILED)
                DEBUG("isUnreachable: " + cmdAddrKey + " tcpID null");
            return true;
        }
        String forcedAddress[] = tcpID.split(":");
        String destAddr = forcedAddress[0];
        int destPort = (forcedAddress.length > 1) ? Integer.valueOf(forcedAddress[1]) : 6900;

        // port not valid
        if (destPort < 600) {
            if (ENABLE_LOGS_PROTOCOL_DETAILED)
                DEBUG("isUnreachable: " + cmdAddrKey + " port: " + destPort);
            return true;
        }

        return false;
    }

    /**
     * Decides by the first entry found with this address, in HashMap order, so an address shared
     * by AV and other types may give either answer.
     */
    private boolean isAVAddress(String tcpID) {
        synchronized (cmdAddrsMap) {
            for (Map.Entry<CmdAddressKey, String> entry : cmdAddrsMap.entrySet()) {
                if (entry.getValue().equals(tcpID)) {
                    return isAVCommand(entry.getKey());
                }
            }
        }
        return false;
    }

    private boolean isAVCommand(CmdAddressKey key) {
        int cmdType = key.getCmdType();
        return (cmdType == PCmdAVTerminalGetInfo.cmd_type) || (cmdType == PCmdSimple.cmd_type) ||
               (cmdType == PCmdAmpVol.cmd_type)            || (cmdType == PCmdTVVol.cmd_type) || (cmdType == PCmdAmpMute.cmd_type);
    }

    /**
     * Stops at the first matching entry, so the list holds at most one type, picked in HashMap
     * order, and is empty when the address has no entry.
     */
    private List<Integer> tcpID2CmdType(String tcpID) {
        List<Integer> cmdTypesList = new ArrayList<Integer>();
        synchronized (cmdAddrsMap) {
            Iterator<Map.Entry<CmdAddressKey, String>> it = cmdAddrsMap.entrySet().iterator();
            CmdAddressKey currKey = null;


            while (it.hasNext()) {
                Map.Entry<CmdAddressKey,String> pair = it.next();
                if (pair.getValue().equals(tcpID)) {
                    currKey = pair.getKey();
                    cmdTypesList.add(currKey.getCmdType());
                    break;
                }
            }
            if (currKey == null) {
                return cmdTypesList;
            }
        }

        return cmdTypesList;
    }

    // called after any tcp connection status change: notifies when all connections go down
    // or when one comes back up after all were down
    private void checkNotifyNetworkStatusChananged(int statusCode) {
        // check connectivity
        boolean networkAvailable = isDisconnected() == false;

        // notify stays true in two cases: all clients are down while the flag says otherwise, or
        // TCP_CONNECTED arrives while the flag says all were down. Example: with the flag false,
        // the last client dropping posts once and sets it; the next TCP_CONNECTED posts again and
        // clears it; further TCP_CONNECTED codes post nothing.
        boolean notify = true;
        if (!networkAvailable && allDisconnected == false) {
            allDisconnected = true;
        } else if (statusCode == TCP_CONNECTED && allDisconnected == true) {
            allDisconnected = false;
        } else {
            notify = false;
        }

        // notify the availability of all connetions (tcp)
        if (notify) {
            EventBus.getDefault().post(new NetworkStatusChanged());
        }
    }

    /**
     * True when the type found for the address is the naming type, AV terminal info, or a type
     * claimed by a watch context, the AV poller, a ring bell manager or the notification manager.
     */
    private boolean needRestartConnection(String tcpID) {
        List<Integer> cmdTypes = tcpID2CmdType(tcpID);
        for (int cmdType : cmdTypes) {
            // Removes the RWPLUS_IDENTITY offset from types above it, so a key stored as a
            // positive type t plus the hash is matched as t.
            if (cmdType > AppConstants.RWPLUS_IDENTITY.hashCode())
                cmdType -= AppConstants.RWPLUS_IDENTITY.hashCode();

            if (   (NAMING_CMD_TYPE            ==  cmdType)
                || (PCmdAVTerminalGetInfo.cmd_type == cmdType)
                || (ArcaApp.get().getDomoWatchContext().hasCmdType(cmdType))
                || (ArcaApp.get().getTMSWatchContext().hasCmdType(cmdType))
                || (ArcaApp.get().getSEMWatchContext().hasCmdType(cmdType))
                || (ArcaApp.get().getAISWatchContext().hasCmdType(cmdType))
                || (ArcaApp.get().getAVPollingMgr().hasCmdType(cmdType))
                || (ArcaApp.get().getRingBellClientManager().hasCmdType(cmdType))
                || (ArcaApp.get().getRingBellServerManager().hasCmdType(cmdType))
                || (ArcaApp.get().getNotificationManager().hasCmdType(cmdType))
               ) {
                if (ENABLE_LOGS_PROTOCOL_DETAILED)
                    DEBUG("needRestartConnection(" + tcpID + ") true");
                return true;
           }
        }
        if (ENABLE_LOGS_PROTOCOL_DETAILED)
            DEBUG("needRestartConnection(" + tcpID + ") false");
        return false;
    }

    private void restartManagersOnConnection(String tcpID) {
        // Does nothing while the app is in the background.
        if (!ArcaApp.get().isBackground()) {
            if (ENABLE_LOGS_PROTOCOL_DETAILED)
                DEBUG("Start restartManagersOnConnection()");

            List<CmdAddressKey> cmdAddrKeys = getCmdKeyListFromAddr(tcpID);
            int cmdType;
            for (CmdAddressKey cmdAddrKey : cmdAddrKeys) {
                cmdType = cmdAddrKey.getCmdType();

                if (cmdType > AppConstants.RWPLUS_IDENTITY.hashCode())
                    cmdType -= AppConstants.RWPLUS_IDENTITY.hashCode();

                // Types 2, 18, 13 and 19 resend the domo, TMS, SEM and AIS watches respectively.
                if (2 == cmdType) {
                    ArcaApp.get().getDomoWatchContext().resendWatch();
                }
                if (18 == cmdType) {
                    ArcaApp.get().getTMSWatchContext().resendWatch();
                }
                if (13 == cmdType) {
                    ArcaApp.get().getSEMWatchContext().resendWatch();
                }
                if (19 == cmdType) {
                    ArcaApp.get().getAISWatchContext().resendWatch();
                }

                // An AV info type reloads terminal info and queues an AVInfoEvent for the key's
                // terminal id.
                if (PCmdAVTerminalGetInfo.cmd_type == cmdType) {
                    ArcaApp.get().getCfgManager().getAVTerminalsGroupHandler().getTerminalsInfo();
                    int avtid = cmdAddrKey.getAvtid();
                    ArcaApp.get().getAVPollingMgr().addEvent(new AVInfoEvent(avtid));
                }
                // A reconnected naming connection flushes every key still waiting for a naming
                // reply.
                if (NAMING_CMD_TYPE == cmdType) {
                   sendPendingNaminingMessages();
                }
                // A type claimed by either ring bell manager restarts the client manager's watch.
                if (   (ArcaApp.get().getRingBellClientManager().hasCmdType(cmdType))
                    || (ArcaApp.get().getRingBellServerManager().hasCmdType(cmdType))) {
                    ArcaApp.get().getRingBellClientManager().watch();
                }

            }

            // The notification manager's watch is restarted once per call, whatever types the
            // address serves.
            ArcaApp.get().getNotificationManager().watch();

            if (ENABLE_LOGS_PROTOCOL_DETAILED)
                DEBUG("End restartManagersOnConnection()");
        }
    }


    /**
     * Logging only: prints the clients, addresses and queue sizes, taking each lock on its own and
     * never nesting them.
     */
    private void showTCPClientMap() {
        if (ENABLE_LOGS_PROTOCOL_DETAILED) {
            DEBUG("Start showTCPClientMap(" + this + ")");
            synchronized (cmdTcpClientMap) {
                for (Map.Entry<String,TCPClient> entry : cmdTcpClientMap.entrySet()) {
                        if (ENABLE_LOGS_PROTOCOL_DETAILED)
                            DEBUG("----------  client: " + entry.getKey() + " value:"+entry.getValue());
                }
            }
            synchronized (cmdAddrsMap) {
                for (Map.Entry<CmdAddressKey,String> entry : cmdAddrsMap.entrySet()) {
                        if (ENABLE_LOGS_PROTOCOL_DETAILED)
                            DEBUG("----------cmdAddrsMap  cmdType: " + entry.getKey() + " value:"+entry.getValue());
                }
            }

            synchronized (pendingMsgs) {
                DEBUG("----------pendingMsgs           size: " + pendingMsgs.size());
            }
            synchronized (msgQueue) {
                DEBUG("----------msgQueue              size: " + msgQueue.size());
                for (Map.Entry<String,List<QueuedMessage>> entry : msgQueue.entrySet()) {
                    DEBUG("----------        key:" + entry.getKey() + " size:" + entry.getValue().size());
                }
            }
            synchronized (msgPendingNamingQueue) {
                DEBUG("----------msgPendingNamingQueue size: " + msgPendingNamingQueue.size());
                for (Map.Entry<CmdAddressKey,List<QueuedMessage>> entry : msgPendingNamingQueue.entrySet()) {
                    DEBUG("----------        key:" + entry.getKey() + " size:" + entry.getValue().size());
                }
            }
            synchronized (cmdAddrsMap) {
                DEBUG("----------cmdAddrsMap           size: " + cmdAddrsMap.size());
            }
            synchronized (cmdTcpClientMap) {
                DEBUG("----------cmdTcpClientMap       size: " + cmdTcpClientMap.size());
            }
            DEBUG("End showTCPClientMap()");
        }
    }
}
