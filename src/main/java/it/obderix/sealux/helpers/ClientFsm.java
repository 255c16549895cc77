/*
 * Drives the client's startup handshake with the server as a table-driven state machine, then
 * keeps the fetched configuration current. Replies reach onReceiveResult, which maps each
 * ProtocolCommand to an Event and hands it to the current state's event handler. It then runs
 * state ingress functions, each of which may send the next request, until one returns its own
 * state. The normal path is INIT (address lookups), STARTING (terminal info), HAS_CONFIG (area),
 * HAS_AREA (decks), CONFIG_PANELS, FETCH_PANELS and READY, where every deck's areas are requested
 * and the app is initialised. Results go into ObjectStore and PreferenceUtil, progress is posted
 * on the EventBus, and a delayed callback injects a timeout command while a step is pending.
 * init(), start() or run() must be called on the single static instance before replies mean
 * anything.
 */
package it.obderix.sealux.helpers;

import android.os.Bundle;
import android.os.ResultReceiver;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.PanelsFactory;
import it.obderix.sealux.events.ProgressStatus;
import it.obderix.sealux.helpers.i18nmanager.LocaleManager;
import it.obderix.sealux.objects.Area;
import it.obderix.sealux.objects.Deck;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.objects.PanelList;
import it.obderix.sealux.objects.Terminal;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.objects.YasObject;
import it.obderix.sealux.protocol.CmdAddressKey;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdAck;
import it.obderix.sealux.protocol.generic.PCmdAisSensor;
import it.obderix.sealux.protocol.generic.PCmdConfigGetAreas;
import it.obderix.sealux.protocol.generic.PCmdConfigGetDecks;
import it.obderix.sealux.protocol.generic.PCmdConfigGetGS;
import it.obderix.sealux.protocol.generic.PCmdConfigGetInfo;
import it.obderix.sealux.protocol.generic.PCmdConfigGetPanels;
import it.obderix.sealux.protocol.generic.PCmdConfigGetTerminalInfo;
import it.obderix.sealux.protocol.generic.PCmdDomoCurtain;
import it.obderix.sealux.protocol.generic.PCmdDomoDimmer;
import it.obderix.sealux.protocol.generic.PCmdDomoDimmerRgbw;
import it.obderix.sealux.protocol.generic.PCmdDomoFancoil;
import it.obderix.sealux.protocol.generic.PCmdDomoFancoilExtended;
import it.obderix.sealux.protocol.generic.PCmdDomoLifter;
import it.obderix.sealux.protocol.generic.PCmdDomoLight;
import it.obderix.sealux.protocol.generic.PCmdDomoPButton;
import it.obderix.sealux.protocol.generic.PCmdDomoSensor;
import it.obderix.sealux.protocol.generic.PCmdDomoSnapshot;
import it.obderix.sealux.protocol.generic.PCmdDomoTButton;
import it.obderix.sealux.protocol.generic.PCmdDummyTimeout;
import it.obderix.sealux.protocol.generic.PCmdGenericError;
import it.obderix.sealux.protocol.generic.PCmdInstrumentInfo;
import it.obderix.sealux.protocol.generic.PCmdNaming;
import it.obderix.sealux.protocol.generic.PCmdPanelGet;
import it.obderix.sealux.protocol.generic.PCmdPanelInfo;
import it.obderix.sealux.protocol.generic.PCmdSceneGet;
import it.obderix.sealux.protocol.generic.PCmdSemSensor;
import it.obderix.sealux.protocol.generic.PCmdServerTime;
import it.obderix.sealux.protocol.generic.PCmdTmsSensor;
import it.obderix.sealux.protocol.generic.PCmdWidgetInfo;
import it.obderix.sealux.protocol.i18n.PCmdI18nLocales;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetClients;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetIP;
import it.obderix.sealux.storage.PreferenceUtil;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Process received commands from the client core and move the client
 * in the appropriate state.
 * Drive the instance initialization sequence to fetch all the data structures.
 */
public class ClientFsm implements FsmReceiver.Receiver {


    private static Logger Log = LoggerFactory.getLogger(ClientFsm.class.getSimpleName());


    /**
     * Logs at debug level only while ArcaApp.ENABLE_LOGS_CLIENT_FSM is set; most callers test the
     * same flag first, so the message string is not even built when logging is off.
     */
    private static void DEBUG(String p) {
        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM) Log.debug(p);
    }

    /**
     * Error logging is not gated by the debug flag.
     */
    private static void ERROR(String p, Throwable t) {
        Log.error(p, t);
    }

    private static void ERROR(String p) {
        Log.error(p);
    }


    /**
     * Holds the single FSM; set by get(), createSingleton() and newInstance(), cleared by
     * destroyInstance(). INIT's event handler reads instance.clientStatus through it.
     */
    private static ClientFsm instance = null;

    private static int tempAreaId = 0;

    /**
     * Id of the latest new widget seen in FETCH_PANELS, or 0 after a panel or an already known
     * object; following instruments are attached to it, or dropped when it is 0. Being static, it
     * survives reset() and newInstance().
     */
    private static int lastWidgetID = 0;

    // a fake instrument ID.
    private static int instrumentId = 999900;


    /*
     * Variables of a single instance of the FSM, accessed by the
     * state and event handlers.
     */
    private class ClientStatus {
        /**
         * Last stable state. It is written only after an ingress function returns its own state,
         * so during a chain of ingress calls it still holds the state the chain started from.
         */
        State fsmState;
        public FsmReceiver fsmReceiver;
        HashSet<Integer> terminalsToFetch;
        /**
         * Command types whose server addresses still have to be resolved by a naming query; INIT's
         * ingress removes one per query and leaves INIT once the set is empty.
         */
        HashSet<Integer> cmdsToFetch;
        /**
         * -1 means no terminal id yet; STARTING's ingress uses it to choose between sending the
         * config request and jumping straight to HAS_CONFIG.
         */
        int tid = -1;
        /**
         * Default area from the config reply, used whenever ObjectStore has no selected area (-1).
         */
        int areaId;
        /**
         * Counts unexpected events received while in INIT.
         */
        int error = 0;
        /**
         * Set by READY's ingress and read by isStarted().
         */
        boolean started = false;

        public ClientStatus() {
            reset();
        }

        /**
         * Puts the status back to its pre-handshake values: state ERROR, no terminal or area, and
         * fresh sets, so each init() starts with the naming queries queued again. The receiver is
         * left as it is.
         */
        public void reset() {
            fsmState = State.ERROR;
            tid = -1;
            areaId = -1;
            error = 0;
            started = false;
            terminalsToFetch = new HashSet<>();
            cmdsToFetch = new HashSet<>();
            // Two naming lookups are queued, type 3 and the locales command type; because this is
            // a set, equal values would collapse into one entry.
            cmdsToFetch.add(3);
            cmdsToFetch.add(PCmdI18nLocales.cmd_type);
        }
    }

    private ClientStatus clientStatus;

    /**
     * The same object as clientStatus.fsmReceiver; created in the constructor with the
     * normal-priority handler and bound to this FSM as its Receiver.
     */
    public FsmReceiver fsmReceiver;


    /**
     * Armed by init(), start() and after stable states in onReceiveResult. When it fires, it fakes
     * a reply, so a missing answer is handled as an ON_TIMEOUT event on the ordinary dispatch
     * path.
     */
    Runnable mTimeoutCallback = new Runnable() {
        @Override
        public void run() {
            if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                DEBUG(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> TIMEOUT TRIGGERED <<<<<<<<<<<<<<<<<<<<<<<< ");
            // clientStatus.fsmReceiver is null after destroy(), in which case nothing is sent.
            ResultReceiver receiver = clientStatus.fsmReceiver;
            if (receiver != null) {
                Bundle resultData = new Bundle();
                resultData.putString("resultValue", "Timeout received!");

                ArrayList<PCmdDummyTimeout> list = new ArrayList<>();
                list.add(new PCmdDummyTimeout());
                resultData.putParcelableArrayList("commands", list);
                resultData.putParcelable("request", null);

                // onReceiveResult reads neither the result code nor "request"; only the
                // PCmdDummyTimeout in "commands" matters, and it becomes ON_TIMEOUT.
                receiver.send(-1, resultData);
            }
        }
    };

    /**
     * Event driving on an event basis the generic state function execution
     */
    private enum Event {
        /**
         * Raised for PCmdNaming replies, and also injected by init() into ERROR's handler with a
         * null command.
         */
        ON_INIT,
        /**
         * Comes only from start(), with a null command; no received command maps to it.
         */
        ON_START,
        ON_CONFIG,
        ON_DECKS,
        ON_AREAS,
        ON_PANELS,
        /**
         * Covers the long list of object-bearing command types in onReceiveResult, including
         * PCmdConfigGetPanels and the panel, widget and instrument info replies.
         */
        ON_OBJECT,
        /**
         * ON_ACK is a PCmdAck without error and ON_NACK one with error, so handlers may cast
         * either to PCmdAck.
         */
        ON_ACK,
        ON_NACK,
        ON_TIMEOUT,
        ON_NETUP,
        ON_NETDOWN,
        ON_GENERICERROR,
        ASK_AREAS,
        ON_LOCALES
    }


    /*
     * States of the client finite state machine.
     */
    public enum State {
        /**
         * ERROR is also the reset state, so init() and start() always dispatch their first event
         * through ERROR's event handler.
         */
        ERROR,
        ERROR_DEV_NOTREG,
        INIT,
        STARTING,
        HAS_CONFIG,
        HAS_AREA,
        HAS_CONFIG_GS,
        HAS_DECKS,
        FETCH_SCENARIOS,
        CONFIG_PANELS,
        FETCH_PANELS,
        CONFIG_LOCALES,
        READY,
        LOADED_OBJECTS
    }

    /**
     * Both tables are filled once by the static initializer and keyed by State; dispatch looks
     * them up with the current state or the candidate state.
     */
    private static final EnumMap<State, FsmFunction> event_handler = new EnumMap<State, FsmFunction>(State.class);
    private static final EnumMap<State, StateFunction> state_handler = new EnumMap<State, StateFunction>(State.class);


    /*
     * Execute a state when received an event. It must return the next state.
     */
    interface FsmFunction {
        /**
         * Handles one received command in the current state and returns a candidate next state.
         * None of the handlers here send a request; that is left to the ingress functions.
         */
        State onEvent(ClientStatus evSrc, Event ev, ProtocolCommand cmd);
    }

    /*
     * Execute a state as soon as it becomes the current active state
     * returns the next state.
     */
    interface StateFunction {
        /**
         * Runs when a state is entered. It sends that state's request and returns the same state
         * to wait for the reply, or it returns another state whose ingress then runs in turn.
         * onReceiveResult also runs it after every event that keeps the same state, so the request
         * is resent, for instance after a timeout, unless the ingress guards against that as
         * HAS_CONFIG's does.
         */
        State onIngress(ClientStatus evSrc, Event ev);
    }


    /**
     * Called from READY's ingress. It asks for the areas of every known deck and initialises the
     * panel factory and panels manager. It queues ArcaApp's init on the normal-priority handler,
     * so that init runs only after the current ingress chain has returned.
     */
    private static void handleReadyState(ClientStatus cstate) {
        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM) {
            DEBUG("Start handleReadyState() ");
        }
        // Each reply arrives as ON_AREAS while READY and is stored by READY's handler. READY's
        // ingress skips this method for ON_AREAS, so those replies do not start another round of
        // requests.
        for (Deck d : ObjectStore.get().getDecks()) {
            get().getAllAreas(d.getDeckId());
        }
        PanelsFactory.init();
        ArcaApp.get().getPanelsManager().init();
        ArcaApp.get().getNormalPriorityHandler().post(new Runnable() {
            @Override
            public void run() {
                if (ArcaApp.ENABLE_LOGS_CLIENT_FSM) {
                    DEBUG("Start ArcaApp.get().init()");
                }
                // Any Throwable from app init is logged here instead of escaping the posted
                // Runnable.
                try {
                    ArcaApp.get().init();
                } catch (Throwable e) {
                    ERROR("Exception while init CLientFSM", e);
                }
                if (ArcaApp.ENABLE_LOGS_CLIENT_FSM) {
                    DEBUG("End ArcaApp.get().init()");
                }
            }
        });
        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM) {
            DEBUG("End handleReadyState() ");
        }
    }


    // state and event handlers for each state
    static {

        // Entering ERROR because of a NACK turns at once into ERROR_DEV_NOTREG; entering for any
        // other event stays in ERROR.
        state_handler.put(State.ERROR, new StateFunction() {
            @Override
            public State onIngress(ClientStatus evSrc, Event ev) {
                if (ev == Event.ON_NACK)
                    return State.ERROR_DEV_NOTREG;
                else
                    return State.ERROR;
            }
        });

        event_handler.put(State.ERROR, new FsmFunction() {
            @Override
            public State onEvent(ClientStatus evSrc, Event ev, ProtocolCommand cmd) {
                // From ERROR only init and start restart the sequence. A timeout keeps ERROR, and
                // any other event, such as a late ACK or object, moves to ERROR_DEV_NOTREG.
                switch (ev) {
                    case ON_INIT:
                        return State.INIT;
                    case ON_START:
                        return State.STARTING;
                    case ON_TIMEOUT:
                        return State.ERROR;
                    default:
                        return State.ERROR_DEV_NOTREG;
                }
            }
        });


        // Sends nothing and stays put; only ON_INIT and ON_START leave this state.
        state_handler.put(State.ERROR_DEV_NOTREG, new StateFunction() {
            @Override
            public State onIngress(ClientStatus evSrc, Event ev) {
                return State.ERROR_DEV_NOTREG;
            }
        });

        event_handler.put(State.ERROR_DEV_NOTREG, new FsmFunction() {
            @Override
            public State onEvent(ClientStatus evSrc, Event ev, ProtocolCommand cmd) {
                switch (ev) {
                    case ON_INIT:
                        return State.INIT;
                    case ON_START:
                        return State.STARTING;
                    default:
                        return State.ERROR_DEV_NOTREG;
                }
            }
        });


        // Sends one naming query per entry: takes any type from the set in HashSet order, removes
        // it and stays in INIT; an empty set chains to STARTING. Example: init() queues two types
        // and sends the first query; the first reply triggers the second query; the second reply
        // empties the set, so the chain goes on to STARTING and its config request.
        state_handler.put(State.INIT, new StateFunction() {
            @Override
            public State onIngress(ClientStatus evSrc, Event ev) {
                if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                    DEBUG("State INIT, ingress. Commands to fetch: " + evSrc.cmdsToFetch.size());
                if (evSrc.cmdsToFetch.isEmpty())
                    return State.STARTING;
                else {
                    // there is something to be done.
                    int cmdtype = evSrc.cmdsToFetch.iterator().next();
                    evSrc.cmdsToFetch.remove(cmdtype);
                    ProtocolService.namingQueryServant(evSrc.fsmReceiver, cmdtype);
                    return State.INIT;
                }
            }
        });

        // A naming reply registers the returned address for its command type; a reply without an
        // address registers nothing. Either way INIT's ingress runs next and sends the following
        // query.
        event_handler.put(State.INIT, new FsmFunction() {
            @Override
            public State onEvent(ClientStatus evSrc, Event ev, ProtocolCommand cmd) {
                State newstate = State.INIT;
                switch (ev) {
                    case ON_INIT:
                        PCmdNaming nam = (PCmdNaming) cmd;
                        if (nam.getAddr() != null)
                            ProtocolService.addCmdAddr(new CmdAddressKey(nam.getNamingCmdType()), nam.getAddr());
                        break;
                    default:
                        // Tolerated three times: error goes from 0 to 1, 2 and 3 while the machine
                        // stays in INIT, and INIT's ingress still sends the next query; the fourth
                        // such event, with error already 3, moves to ERROR.
                        ERROR("Not initialized command addresses. Received unknown event.");
                        if (instance.clientStatus.error < 3) {
                            instance.clientStatus.error++;
                            newstate = State.INIT;
                        } else
                            newstate = State.ERROR;
                        break;
                }
                return newstate;
            }
        });

        state_handler.put(State.STARTING, new StateFunction() {
            @Override
            public State onIngress(ClientStatus evSrc, Event ev) {
                // tid is -1 after reset(); a start() without reset keeps an earlier tid, skips
                // this request and chains straight to HAS_CONFIG. The device identifies itself by
                // its UUID under the key "serial".
                if (evSrc.tid == -1) {
                    ProtocolService.configGetInfo(evSrc.fsmReceiver, "serial", UUIDHelper.getUUID(ArcaApp.get()));
                    return State.STARTING;
                } else {
                    return State.HAS_CONFIG;
                }
            }
        });

        event_handler.put(State.STARTING, new FsmFunction() {
            @Override
            public State onEvent(ClientStatus evSrc, Event ev, ProtocolCommand cmd) {
                State newstate = State.STARTING;
                switch (ev) {
                    case ON_START:  // received on start.
                        PCmdConfigGetGS resp = (PCmdConfigGetGS) cmd;
                        PreferenceUtil.selectGS(resp.getGS());
                        newstate = State.HAS_CONFIG;
                        break;
                    case ON_TIMEOUT:
                        newstate = State.ERROR;
                        break;
                    case ON_CONFIG:
                        // Error code 1006 ends in ERROR_DEV_NOTREG. Otherwise the reply's area and
                        // terminal are stored while the state stays STARTING; the next STARTING
                        // ingress then sees tid set and chains to HAS_CONFIG, whose ingress sends
                        // the area request in the same frame. A reply whose tid is -1 makes
                        // STARTING resend the config request.
                        PCmdConfigGetInfo resp1 = (PCmdConfigGetInfo) cmd;
                        if (resp1.getErrCode() == 1006) {
                            newstate = State.ERROR_DEV_NOTREG;
                        } else {
                            evSrc.areaId = resp1.getAreaId();
                            evSrc.tid = resp1.getTid();
                            // With remember-area or area-switched set, the server area only fills
                            // an empty selection (-1); otherwise it always overwrites it. Example:
                            // a selection of 7 and server area 5 keep 7 when remembering, and
                            // become 5 with neither flag set.
                            if (PreferenceUtil.getRememberArea() || PreferenceUtil.getAreaSwitchedState()) {
                                if (PreferenceUtil.getSelectedAreaId() == -1)
                                    PreferenceUtil.setSelectedArea(evSrc.areaId);
                            } else {
                                PreferenceUtil.setSelectedArea(evSrc.areaId);
                            }
                            PreferenceUtil.selectTerminal(evSrc.tid);
                            // The switched flag is cleared once it has been applied to this reply.
                            if (PreferenceUtil.getAreaSwitchedState())
                                PreferenceUtil.setAreaSwitchedState(false);
                        }
                        break;
                    case ON_GENERICERROR:
                        // Only error code 1006 changes state; other generic errors are ignored,
                        // and STARTING's ingress runs again, resending the config request while
                        // tid is still -1.
                        PCmdGenericError resp2 = (PCmdGenericError) cmd;
                        if (resp2.getErrCode() == 1006) {
                            newstate = State.ERROR_DEV_NOTREG;
                        }
                        break;
                    case ON_NACK:
                        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                            DEBUG("NACK received.");
                        // ERROR's ingress then sees ON_NACK and turns it into ERROR_DEV_NOTREG in
                        // the same chain; the same applies wherever a NACK leads to ERROR below.
                        newstate = State.ERROR;
                        break;
                    case ON_NETUP:
                    case ON_NETDOWN:
                        break;
                    default:
                        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                            DEBUG("Unexpected event " + ev + " in state " + evSrc.fsmState + ", ignored");
                        break;
                }
                return newstate;
            }
        });

        state_handler.put(State.HAS_CONFIG, new StateFunction() {
            @Override
            public State onIngress(ClientStatus evSrc, Event ev) {
                // fsmState still holds the state the chain came from, so the area request goes out
                // when HAS_CONFIG is entered from another state. It is not resent when an ignored
                // event, such as a timeout, keeps the machine in HAS_CONFIG.
                if (evSrc.fsmState != State.HAS_CONFIG) {
                    /* ONLY THE FIRST TIME! */
                    int desiredAreaId = ObjectStore.get().getSelectedAreaId() == -1 ? evSrc.areaId : ObjectStore.get().getSelectedAreaId();
                    // The selection wins over the server default: selection -1 with server area 5
                    // asks for area 5, while selection 7 asks for 7.
                    ProtocolService.configGetArea(evSrc.fsmReceiver, desiredAreaId);
                }
                return State.HAS_CONFIG;
            }
        });

        event_handler.put(State.HAS_CONFIG, new FsmFunction() {

            @Override
            public State onEvent(ClientStatus evSrc, Event ev, ProtocolCommand cmd) {
                State newstate = State.HAS_CONFIG;
                switch (ev) {
                    case ON_AREAS:
                        // area data structure incomes.
                        handleOnAreaEvent(evSrc, cmd);
                        // HAS_AREA's ingress then sends the deck request in the same chain.
                        newstate = State.HAS_AREA;
                        break;
                    case ON_NACK:
                        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                            DEBUG("NACK received.");
                        newstate = State.ERROR;
                        break;
                    case ON_TIMEOUT:
                    case ON_NETUP:
                    case ON_NETDOWN:
                        break;
                    default:
                        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                            DEBUG("Unexpected event " + ev + " in state " + evSrc.fsmState + ", ignored");
                        break;
                }
                return newstate;
            }
        });

        state_handler.put(State.CONFIG_LOCALES, new StateFunction() {

            @Override
            public State onIngress(ClientStatus evSrc, Event ev) {
                // Requests the locale list; the reply arrives as ON_LOCALES.
                PCmdI18nLocales ic = new PCmdI18nLocales();
                ProtocolService.sendCommand(evSrc.fsmReceiver, ic);
                return State.CONFIG_LOCALES;
            }
        });

        event_handler.put(State.CONFIG_LOCALES, new FsmFunction() {

            @Override
            public State onEvent(ClientStatus evSrc, Event ev, ProtocolCommand cmd) {
                State newstate = State.CONFIG_LOCALES;
                switch (ev) {
                    // Installs the server's locales and keeps the current language if it is among
                    // them, falling back to the first available one otherwise, then applies it to
                    // UI and AV. Example: current "fr" with available ["en", "it"] switches to
                    // "en".
                    case ON_LOCALES:
                        PCmdI18nLocales cloc = (PCmdI18nLocales) cmd;
                        LocaleManager.updateLocales(cloc.getLocales());
                        String current_locale = LocaleManager.getCurrentLanguage();
                        if (!LocaleManager.getAvailabeLocales().contains(current_locale)) {
                            current_locale = (String) LocaleManager.getAvailabeLocales().get(0);
                        }
                        LocaleManager.setLocaleUIAndAV(ArcaApp.get().getBaseContext(), current_locale);
                        newstate = State.HAS_AREA;
                        break;
                    default:
                        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                            DEBUG("Unexpected event " + ev + " in state " + evSrc.fsmState + ", ignored");
                        // Any other event also leaves for HAS_AREA, so the locale step never holds
                        // up the sequence.
                        newstate = State.HAS_AREA;
                        break;
                }
                return newstate;
            }
        });


        state_handler.put(State.HAS_AREA, new StateFunction() {

            @Override
            public State onIngress(ClientStatus evSrc, Event ev) {
                // Sends the deck request on every entry, including after ignored events such as
                // timeouts, so the request repeats until a deck arrives or a NACK aborts.
                ProtocolService.configGetDecks(evSrc.fsmReceiver);
                return State.HAS_AREA;
            }
        });

        event_handler.put(State.HAS_AREA, new FsmFunction() {

            @Override
            public State onEvent(ClientStatus evSrc, Event ev, ProtocolCommand cmd) {
                State newstate = State.HAS_AREA;
                switch (ev) {
                    case ON_DECKS:
                        // A deck is added only if its id is new. Further decks in the same frame
                        // are still handled by this handler, since the current state changes only
                        // after the whole frame has been processed.
                        PCmdConfigGetDecks c = (PCmdConfigGetDecks) cmd;
                        Deck temp = (Deck) ObjectStore.get().getDeckById(c.getDeckId());
                        if (temp != null) {
                            if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                                DEBUG("deck " + c.getDeckId() + " already known.");
                        } else {
                            if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                                DEBUG("deck " + c.getDeckId() + " added " + c.getDesc());
                            Deck dm = new Deck(c.getDeckId(), c.getDesc(), c.getUrl(), c.getType(), c.getSettings());
                            ObjectStore.get().addNew(dm);
                        }
                        newstate = State.CONFIG_PANELS;
                        break;
                    case ON_NACK:
                        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                            DEBUG("NACK received.");
                        newstate = State.ERROR;
                        break;
                    case ON_TIMEOUT:
                    case ON_NETUP:
                    case ON_NETDOWN:
                        break;
                    default:
                        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                            DEBUG("Unexpected event " + ev + " in state " + evSrc.fsmState + ", ignored");
                        break;
                }
                return newstate;
            }
        });


        state_handler.put(State.CONFIG_PANELS, new StateFunction() {

            @Override
            public State onIngress(ClientStatus evSrc, Event ev) {
                // Asks for the panel list of the selected area, or the server default, for this
                // terminal and the logged-in user.
                int desiredAreaId = ObjectStore.get().getSelectedAreaId() == -1 ? evSrc.areaId : ObjectStore.get().getSelectedAreaId();
                String user = ObjectStore.get().getLoggedUser();
                ProtocolService.configPanels(evSrc.fsmReceiver, desiredAreaId, evSrc.tid, user);
                return State.CONFIG_PANELS;
            }
        });


        event_handler.put(State.CONFIG_PANELS, new FsmFunction() {

            @Override
            public State onEvent(ClientStatus evSrc, Event ev, ProtocolCommand cmd) {
                State newstate = State.CONFIG_PANELS;
                switch (ev) {
                    case ON_OBJECT:
                        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                            DEBUG(" ** New object " + cmd.toString() + " for area " + cmd.getIntParam("area"));
                        // The PanelList is keyed by the reply's "area" parameter, while
                        // FETCH_PANELS looks it up by the selected or default area, so the fetch
                        // finds it only when the two ids agree.
                        if (cmd instanceof PCmdConfigGetPanels) {
                            PCmdConfigGetPanels r = (PCmdConfigGetPanels) cmd;
                            int areaId = cmd.getIntParam("area");
                            PanelList panels = new PanelList(areaId, r.getUser(), r.getPanelsIdList(), r.getTid());
                            ObjectStore.get().addNewPanel(panels);
                            newstate = State.FETCH_PANELS;
                        } else
                            ERROR("Wrong object received while expecting Panels");
                        break;
                    case ON_ACK:
                    case ON_NACK:
                        // Acks are accepted, and an error ack is fatal unless its code is 100.
                        // Every ack that does not abort reruns the ingress, which resends the
                        // panel-list request.
                        PCmdAck r2 = (PCmdAck) cmd;
                        if (r2.isError() && r2.getErrcode() != 100) {
                            if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                                DEBUG("NACK received.");
                            newstate = State.ERROR;
                        }
                        break;
                    case ON_TIMEOUT:
                    case ON_NETUP:
                    case ON_NETDOWN:
                        break;
                    default:
                        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                            DEBUG("Unexpected event " + ev + " in state " + evSrc.fsmState + ", ignored");
                        break;
                }
                return newstate;
            }
        });

        state_handler.put(State.FETCH_PANELS, new StateFunction() {

            @Override
            public State onIngress(ClientStatus evSrc, Event ev) {
                // Fetches the panels named in the stored PanelList, together with the panel styles
                // worked out from this terminal's object.
                int desiredAreaId = ObjectStore.get().getSelectedAreaId() == -1 ? evSrc.areaId : ObjectStore.get().getSelectedAreaId();
                PanelList pl = ObjectStore.get().getPanelList(desiredAreaId);
                if (pl == null) {
                    ERROR(" panel list cannot be null. What's wrong? aid:");
                }
                Terminal t = (Terminal) ObjectStore.get().getObjectById(Terminal.class, evSrc.tid, desiredAreaId);
                String pStyles = PCmdPanelGet.getPanelStyles(t);
                ProtocolService.panelsGet(evSrc.fsmReceiver, desiredAreaId, ProtocolCommand.mkStringList(pl.getPanelidlist()), pStyles);
                return State.FETCH_PANELS;
            }
        });


        event_handler.put(State.FETCH_PANELS, new FsmFunction() {

            @Override
            public State onEvent(ClientStatus evSrc, Event ev, ProtocolCommand cmd) {
                State newstate = State.FETCH_PANELS;
                switch (ev) {
                    case ON_OBJECT:
                        // The area for new objects comes from the selection again, not from the
                        // reply.
                        int recAreaId = ObjectStore.get().getSelectedAreaId() == -1 ? evSrc.areaId : ObjectStore.get().getSelectedAreaId();
                        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                            DEBUG(" ** New object " + cmd.toString() + " for area " + recAreaId);
                        Panel ncp = new Panel();
                        ProtocolCommand _cmd = null;
                        YasObject yo;
                        // Any of the three info types ends the fetch at READY. Example, with
                        // instrumentId starting at 999900: Panel, new Widget 42, Instrument,
                        // Instrument gives instruments 999901 and 999902 attached to widget 42. A
                        // Panel resets lastWidgetID, so an instrument straight after it is dropped
                        // while instrumentId still advances.
                        if (cmd instanceof PCmdPanelInfo) {
                            newstate = State.READY;
                            yo = new Panel();
                            _cmd = cmd;
                            lastWidgetID = 0;
                        } else if (cmd instanceof PCmdWidgetInfo) {
                            newstate = State.READY;
                            yo = new Widget();
                            _cmd = cmd;
                            lastWidgetID = _cmd.getId();
                        } else if (cmd instanceof PCmdInstrumentInfo) {
                            newstate = State.READY;
                            yo = new Instrument();
                            _cmd = cmd;
                            ++instrumentId;
                        } else {
                            yo = null;
                            ERROR("Unknown command received, ingnored " + cmd);
                            // Any other type is logged and skipped; the state stays FETCH_PANELS,
                            // so its ingress repeats the fetch.
                            break;
                        }
                        // Existing objects are looked up by class, reply id and area. A known one
                        // is not rebuilt, and lastWidgetID is cleared, so instruments after a
                        // known widget are not attached.
                        YasObject c = (YasObject) ObjectStore.get().getObjectById(yo.getClass(), cmd.getId(), recAreaId);

                        if (c != null) {
                            if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                                DEBUG("Object " + cmd.getId() + " already known.");
                            lastWidgetID = 0;
                        } else {
                            Area a = ObjectStore.get().getAreaById(recAreaId);
                            if (a == null) {
                                if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                                    DEBUG("Null area object");
                            } else {
                                // ProtocolCommand.ObjectFactory builds the object from the area
                                // and the reply; a null result is skipped.
                                yo = ProtocolCommand.ObjectFactory(a, cmd);
                                if (yo != null) {
                                    // An instrument takes the synthetic id from instrumentId and
                                    // is appended to the widget found by lastWidgetID.
                                    if (yo instanceof Instrument && lastWidgetID != 0) {
                                        ((Widget) ObjectStore.get().getObjectById(Widget.class, lastWidgetID)).appendInstrument(String.valueOf(instrumentId));
                                        ((Instrument) yo).setOid(instrumentId);
                                        ObjectStore.get().addNew(yo);
                                    } else if (!(yo instanceof Instrument) || lastWidgetID != 0) {
                                        ObjectStore.get().addNew(yo);
                                    } //else not add an Instrument without Widget
                                }
                            }
                        }
                        break;
                    // A panel-list reply refreshes the stored list's etags, size, id list and
                    // class. If the area has no list yet, it creates one with an empty user and
                    // tid 0. Either way the fetch ends at READY.
                    case ON_PANELS:
                        newstate = State.READY;
                        int desiredAreaId = ObjectStore.get().getSelectedAreaId() == -1 ? evSrc.areaId : ObjectStore.get().getSelectedAreaId();
                        PCmdPanelGet r = (PCmdPanelGet) cmd;
                        PanelList pl = ObjectStore.get().getPanelList(desiredAreaId);
                        if (pl != null) {
                            pl.setEtag(r.getEtag());
                            pl.setEtagr(r.getEtagr());
                            pl.setSize(r.getSize());
                            pl.setPanelidlist(r.getPanelidlist());
                            pl.set_class(r._getClass());
                            if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                                DEBUG("Panel " + r.getId() + " already known.");
                        } else {
                            PanelList npl = new PanelList(desiredAreaId, "", r.getPanelidlist(), 0, r.getEtag(), r.getEtagr(), r.getSize(), r._getClass());
                            ObjectStore.get().addNewPanel(npl);
                        }
                        break;
                    // Same ack rule as in CONFIG_PANELS: only an error ack whose code is not 100
                    // aborts.
                    case ON_ACK:
                    case ON_NACK:
                        PCmdAck r2 = (PCmdAck) cmd;
                        if (r2.isError() && r2.getErrcode() != 100) {
                            if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                                DEBUG("NACK received.");
                            newstate = State.ERROR;
                        }
                        break;
                    case ON_TIMEOUT:
                    case ON_NETUP:
                    case ON_NETDOWN:
                        break;
                    default:
                        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                            DEBUG("Unexpected event " + ev + " in state " + evSrc.fsmState + ", ignored");
                        break;
                }
                return newstate;
            }
        });

        state_handler.put(State.READY, new StateFunction() {

            @Override
            public State onIngress(ClientStatus evSrc, Event ev) {
                // Area replies requested by handleReadyState arrive while READY; skipping the
                // setup for ON_AREAS keeps each of them from re-requesting all areas and
                // reinitialising the app.
                if (!ev.equals(Event.ON_AREAS)) {
                    handleReadyState(evSrc);
                }
                // A disabled panels manager ends in ERROR_DEV_NOTREG instead of READY, and started
                // is set only on the READY path.
                if (!ArcaApp.get().getPanelsManager().enabled()) {
                    return State.ERROR_DEV_NOTREG;
                }
                evSrc.started = true;
                return State.READY;
            }
        });

        event_handler.put(State.READY, new FsmFunction() {

            @Override
            public State onEvent(ClientStatus evSrc, Event ev, ProtocolCommand cmd) {
                State newstate = State.READY;
                switch (ev) {
                    // Progress is posted here because onReceiveResult posts none once the previous
                    // state is READY.
                    case ON_AREAS:
                        // area data structure incomes.
                        handleOnAreaEvent(evSrc, cmd);
                        EventBus.getDefault().post(new ProgressStatus(State.READY));
                        break;
                    // In READY a NACK is only logged and the state is kept.
                    case ON_NACK:
                        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                            DEBUG("NACK received.");
                        break;
                    case ON_TIMEOUT:
                    case ON_NETUP:
                    case ON_NETDOWN:
                        break;
                    default:
                        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                            DEBUG("Unexpected event " + ev + " in state " + evSrc.fsmState + ", ignored");
                        break;
                }
                return newstate;
            }
        });

        // Sends nothing and stays put; only ON_INIT and ON_START leave this state.
        state_handler.put(State.LOADED_OBJECTS, new StateFunction() {

            @Override
            public State onIngress(ClientStatus evSrc, Event ev) {
                return State.LOADED_OBJECTS;
            }
        });


        event_handler.put(State.LOADED_OBJECTS, new FsmFunction() {

            @Override
            public State onEvent(ClientStatus evSrc, Event ev, ProtocolCommand cmd) {
                switch (ev) {
                    case ON_INIT:
                        return State.INIT;
                    case ON_START:
                        return State.STARTING;
                    default:
                        return State.LOADED_OBJECTS;
                }
            }
        });
    }

    /**
     * Replaces the stored area with the one in a PCmdConfigGetAreas reply. An area with the same
     * id is removed first, so repeated replies for one area leave a single, up-to-date entry.
     * Other command types are ignored.
     */
    private static void handleOnAreaEvent(ClientStatus evSrc, ProtocolCommand cmd) {
        if (cmd instanceof PCmdConfigGetAreas) {
            PCmdConfigGetAreas c = (PCmdConfigGetAreas) cmd;
            c.getGroupId();
            if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                DEBUG("area " + c.getAreaId() + " added " + c.getDesc());
            Area temp_area = (Area) ObjectStore.get().getAreaById(c.getAreaId());
            if (temp_area != null) {
                ObjectStore.get().remove(temp_area);
            }
            Area am = new Area(c.getDeckId(), c.getAreaId(),
                    c.getType(), c.getDesc(), c.getUrl(),
                    c.getUrca(), c.getTid(), c.getGwNamelist(), c.getGwIpList(),
                    c.getSettings(), c.getImageUrl(), c.getStringGroups());
            ObjectStore.get().addNew(am);
        }
    }

    private void initializeCmdsToFetch() {
    }

    /**
     * Creates the instance lazily; the null test is repeated inside the synchronized
     * createSingleton, so only one caller constructs it.
     */
    public static ClientFsm get() {
        if (instance == null) {
            instance = createSingleton();
        }
        return instance;
    }

    /**
     * Destroys any current instance, which cancels its timeout and detaches its receiver, and
     * installs a fresh one with reset status. The static lastWidgetID and instrumentId are not
     * reset.
     */
    public static ClientFsm newInstance() {
        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
            DEBUG("ClientFsm newInstance()");
        destroyInstance();
        instance = new ClientFsm();
        return instance;
    }

    public static void destroyInstance() {
        if (instance != null) {
            instance.destroy();
        }
        instance = null;
    }

    /**
     * The receiver is shared with clientStatus so that ingress functions can hand it to
     * ProtocolService as the reply target.
     */
    private ClientFsm() {
        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
            DEBUG("ClientFsm constructor");
        clientStatus = new ClientStatus();
        fsmReceiver = new FsmReceiver(ArcaApp.get().getNormalPriorityHandler());
        fsmReceiver.setReceiver(this);
        clientStatus.fsmReceiver = fsmReceiver;
    }

    private static synchronized ClientFsm createSingleton() {

        if (instance == null) {
            instance = new ClientFsm();
        }

        return instance;

    }

    public void connect() {
        // Server address and port come from the stored preferences.
        ProtocolService.connect(PreferenceUtil.getServerAddress(), PreferenceUtil.getServerPort());
    }

    public void diconnect() {
        ProtocolService.disconnect();
    }

    /**
     * Cancels the pending timeout and unhooks the receiver before dropping the status. Afterwards
     * the instance cannot be used, since the FSM methods read clientStatus.
     */
    public void destroy() {
        ArcaApp.get().getNormalPriorityHandler().removeCallbacks(mTimeoutCallback);
        fsmReceiver.setReceiver(null);
        clientStatus.fsmReceiver = null;
        fsmReceiver = null;
        clientStatus = null;
    }

    /**
     * Restarts the whole handshake. reset() puts the machine back to ERROR with both naming types
     * queued, and the start timeout is rearmed. ON_INIT takes ERROR to INIT, and INIT's ingress
     * sends the first naming query. Its result is stored without chaining, which is enough because
     * the queue is never empty here.
     */
    public void init() {
        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
            DEBUG("Start init()");
        clientStatus.reset();
        // Removing first keeps a single pending timeout when init() is called repeatedly.
        ArcaApp.get().getNormalPriorityHandler().removeCallbacks(mTimeoutCallback);
        ArcaApp.get().getNormalPriorityHandler().postDelayed(mTimeoutCallback, ArcaApp.TIMEOUT_CLIENT_FSM_ON_START);
        FsmFunction f = event_handler.get(clientStatus.fsmState);
        State newstate = f.onEvent(clientStatus, Event.ON_INIT, null);
        StateFunction sf = state_handler.get(newstate);
        State ingressState = sf.onIngress(clientStatus, null);
        clientStatus.fsmState = ingressState;
        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
            DEBUG("End init()");
    }

    /**
     * Resumes from the config step without a reset, so naming results and any known tid are kept.
     */
    public void start() {
        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
            DEBUG("start()");
        ArcaApp.get().getNormalPriorityHandler().removeCallbacks(mTimeoutCallback);
        ArcaApp.get().getNormalPriorityHandler().postDelayed(mTimeoutCallback, ArcaApp.TIMEOUT_CLIENT_FSM_ON_START);
        // force the ERROR state
        clientStatus.fsmState = State.ERROR;
        // Forcing ERROR also lets HAS_CONFIG's first-entry check pass, since fsmState is not
        // HAS_CONFIG during the chain.
        FsmFunction f = event_handler.get(clientStatus.fsmState);
        State newstate = f.onEvent(clientStatus, Event.ON_START, null);
        StateFunction sf = state_handler.get(newstate);
        // Ingress functions are chained until one returns its own state. With a known tid this
        // runs HAS_CONFIG's ingress, which sends the area request.
        State ingressState = sf.onIngress(clientStatus, null);
        while (ingressState != newstate) {
            newstate = ingressState;
            ingressState = state_handler.get(newstate).onIngress(clientStatus, null);
        }
        clientStatus.fsmState = ingressState;
    }

    /**
     * Does nothing once READY; otherwise it opens the connection and restarts the handshake, and
     * each such call rearms the start timeout.
     */
    public void run() {
        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
            DEBUG("Start run()");
        if (clientStatus.fsmState != State.READY) {
            connect();
            init();
        }
        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
            DEBUG("End run()");
    }

    /**
     * started is set by READY's ingress and cleared by reset(); each call logs the value at error
     * level.
     */
    public boolean isStarted() {
        ERROR("isStarted:" + clientStatus.started);
        return clientStatus.started;
    }

    /**
     * Requests one deck's areas. Replies come back as ON_AREAS and are stored when the current
     * state is HAS_CONFIG or READY; other states ignore them or, in ERROR, move to
     * ERROR_DEV_NOTREG.
     */
    public void getAllAreas(Integer deckId) {
        ProtocolService.configGetAreas(clientStatus.fsmReceiver, deckId);
    }


    /**
     * -1 until a config reply in STARTING has supplied a terminal id.
     */
    public int getTid() {
        return clientStatus.tid;

    }


    /**
     * Processes one reply frame. Each command is mapped to an Event and handed to the handler of
     * fsmState, which is not updated inside the loop, so every command in the frame is judged by
     * the same state and only the last candidate counts. That candidate then goes through the
     * ingress chain. Exceptions, including failed casts in handlers, are logged and leave fsmState
     * unchanged, though requests already sent stay sent.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        try {
            ArrayList<ProtocolCommand> cmd = resultData.getParcelableArrayList("commands");
            Event ev = null;

            // A bundle without a command list is ignored, leaving both the state and the timeout
            // untouched.
            if (cmd == null) {
                if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                    DEBUG("onReceiveResult(): empty commands");
                return;
            }

            // normally this corresponds to a single command for callback.
            State newstate = null;
            // An empty list reruns the current state's ingress with a null event.
            if (cmd.size() == 0)
                newstate = clientStatus.fsmState;

            for (ProtocolCommand _c : cmd) {
                if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                    DEBUG("FSM received command: " + _c);
                // The fake command posted by mTimeoutCallback.
                if (_c instanceof PCmdDummyTimeout) {
                    ev = Event.ON_TIMEOUT;
                } else if (_c instanceof PCmdAck) {
                    if (((PCmdAck) _c).isError()) {
                        ev = Event.ON_NACK;
                    } else
                        ev = Event.ON_ACK;
                } else if (_c instanceof PCmdNaming) {
                    ev = Event.ON_INIT;
                } else if (_c instanceof PCmdConfigGetInfo) {
                    ev = Event.ON_CONFIG;
                } else if (_c instanceof PCmdConfigGetDecks) {
                    ev = Event.ON_DECKS;
                } else if (_c instanceof PCmdConfigGetAreas) {
                    ev = Event.ON_AREAS;
                } else if (_c instanceof PCmdPanelGet) {
                    ev = Event.ON_PANELS;
                } else if (_c instanceof PCmdDomoSnapshot) {
                    if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                        DEBUG("Domo::Snapshot command received " + _c.toString() + ", no event generated");
                } else if (
                        (_c instanceof PCmdDomoLight) ||
                                (_c instanceof PCmdDomoDimmer) ||
                                (_c instanceof PCmdDomoSensor) ||
                                (_c instanceof PCmdDomoTButton) ||
                                (_c instanceof PCmdDomoPButton) ||
                                (_c instanceof PCmdDomoDimmerRgbw) ||
                                (_c instanceof PCmdSceneGet) ||
                                (_c instanceof PCmdDomoCurtain) ||
                                (_c instanceof PCmdDomoFancoil) ||
                                (_c instanceof PCmdDomoFancoilExtended) ||
                                (_c instanceof PCmdDomoLifter) ||
                                (_c instanceof PCmdServerTime) ||
                                (_c instanceof PCmdConfigGetPanels) ||
                                (_c instanceof PCmdPanelInfo) ||
                                (_c instanceof PCmdWidgetInfo) ||
                                (_c instanceof PCmdInstrumentInfo) ||
                                (_c instanceof PCmdAVTerminalGetClients) ||
                                (_c instanceof PCmdAVTerminalGetIP) ||
                                (_c instanceof PCmdSemSensor) ||
                                (_c instanceof PCmdTmsSensor) ||
                                (_c instanceof PCmdAisSensor) ||
                                (_c instanceof PCmdConfigGetGS) ||
                                (_c instanceof PCmdConfigGetTerminalInfo)) {
                    // All these types share one event; only the CONFIG_PANELS and FETCH_PANELS
                    // handlers store them.
                    ev = Event.ON_OBJECT;

                } else if (_c instanceof PCmdGenericError) {
                    ev = Event.ON_GENERICERROR;
                } else if (_c instanceof PCmdI18nLocales) {
                    ev = Event.ON_LOCALES;
                } else {
                    // Unmanaged types are skipped without touching ev or newstate.
                    if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                        DEBUG("Command type " + _c + " not managed!");
                    continue;
                }

                if (ev != null) {
                    if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                        DEBUG("Before event handler, state is " + clientStatus.fsmState);
                    FsmFunction f = event_handler.get(clientStatus.fsmState);
                    newstate = f.onEvent(clientStatus, ev, _c);
                    if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                        DEBUG("After event handler, candidate state is " + newstate);
                } else {
                    if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                        DEBUG("No events to be processed for cmd " + _c.toString());
                    newstate = clientStatus.fsmState;
                }
            }
            if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                DEBUG("Completed frame processing new state is " + newstate);
            // Follows the ingress chain until a state returns itself. Example: the last naming
            // reply yields INIT, INIT's ingress returns STARTING, and STARTING's ingress sends the
            // config request and returns STARTING, which becomes fsmState.
            while (newstate != null) {
                if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                    DEBUG("Running state handler for state " + newstate);
                StateFunction sf = state_handler.get(newstate);
                State ingressState = sf.onIngress(clientStatus, ev);
                if (ingressState == newstate) {

                    if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                        DEBUG(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> NEW REQUEST <<<<<<<<<<<<<<<<<<<<<<<< " + newstate);
                    // Every stable state cancels the pending timeout; the condition below decides
                    // whether a new one is armed.
                    ArcaApp.get().getNormalPriorityHandler().removeCallbacks(mTimeoutCallback);
                    if (!clientStatus.fsmState.equals(State.READY)) {
                        EventBus.getDefault().post(new ProgressStatus(newstate));
                    }
                    // The timeout is rearmed only while the previous state was mid-sequence and the
                    // new state is not READY. After READY, ERROR or ERROR_DEV_NOTREG no timeout is
                    // pending.
                    if (!clientStatus.fsmState.equals(State.READY) && !clientStatus.fsmState.equals(State.ERROR)
                            && !clientStatus.fsmState.equals(State.ERROR_DEV_NOTREG)
                            && !newstate.equals(State.READY))
                        ArcaApp.get().getNormalPriorityHandler().postDelayed(mTimeoutCallback, ArcaApp.TIMEOUT_CLIENT_FSM);
                    clientStatus.fsmState = newstate;
                    break;
                } else {
                    newstate = ingressState;
                }
            }
            // newstate stays null only when every command in the frame was of an unmanaged type,
            // because every other branch assigns it.
            if (newstate == null) {
                ERROR("Undefined state. No commands have been managed.");
            }

        } catch (Throwable e) {
            ERROR("Exception on onReceiveResult", e);
        }
    }
}
