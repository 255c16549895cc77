/*
 * Turns text frames from the server into command objects and back. parseString splits a frame on
 * "!" into inner commands and each inner command on "|" into key:value pairs. It passes cmd_type,
 * subcmd_type and the other pairs to ProtocolCommandFactory, which picks a subclass using the
 * "type:subtype" code from mkCmdCode. Each command keeps its values in the shared params Bundle,
 * and that Bundle is what gets parcelled. ObjectFactory then turns a parsed command into a domain
 * object for an Area. The static helpers join and split ";" lists, escape text so it cannot break
 * the separators, and convert hex identifiers into UUID strings.
 */
package it.obderix.sealux.protocol;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.objects.AISensor;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.AnalogSensor;
import it.obderix.sealux.objects.Area;
import it.obderix.sealux.objects.BitmaskSensor;
import it.obderix.sealux.objects.Curtain;
import it.obderix.sealux.objects.Dimmer;
import it.obderix.sealux.objects.DimmerRgbw;
import it.obderix.sealux.objects.EnumSensor;
import it.obderix.sealux.objects.Fancoil;
import it.obderix.sealux.objects.FancoilExtended;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.Lifter;
import it.obderix.sealux.objects.Light;
import it.obderix.sealux.objects.PButton;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.objects.TButton;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.objects.YasObject;
import it.obderix.sealux.objects.datapoint.Datapoint;
import it.obderix.sealux.protocol.alarmmgr.PCmdAlarmManagerAggregateHistory;
import it.obderix.sealux.protocol.alarmmgr.PCmdAlarmManagerAggregatedEvent;
import it.obderix.sealux.protocol.alarmmgr.PCmdAlarmManagerAlarmNumber;
import it.obderix.sealux.protocol.alarmmgr.PCmdAlarmManagerEvent;
import it.obderix.sealux.protocol.alarmmgr.PCmdAlarmManagerHistory;
import it.obderix.sealux.protocol.alarmmgr.PCmdAlarmManagerNotify;
import it.obderix.sealux.protocol.alarmmgr.PCmdAlarmManagerUnWatch;
import it.obderix.sealux.protocol.alarmmgr.PCmdAlarmManagerWatch;
import it.obderix.sealux.protocol.cctv.PCmdCCTVGetCameras;
import it.obderix.sealux.protocol.cctv.PCmdCCTVGetSourcesFromCamera;
import it.obderix.sealux.protocol.cctv_proxy.PCmdCCTVProxyGetVideoUrl;
import it.obderix.sealux.protocol.cctv_proxy.PCmdCCTVProxyRunPtz;
import it.obderix.sealux.protocol.cctv_proxy.PCmdCCTVProxyStopPtz;
import it.obderix.sealux.protocol.datapoint.PCmdDatapoint;
import it.obderix.sealux.protocol.generic.PCmdAck;
import it.obderix.sealux.protocol.generic.PCmdAisAlarmProgramResponse;
import it.obderix.sealux.protocol.generic.PCmdAisAlarmSystem;
import it.obderix.sealux.protocol.generic.PCmdAisAlarmSystemResponse;
import it.obderix.sealux.protocol.generic.PCmdAisGetPrograms;
import it.obderix.sealux.protocol.generic.PCmdAisHistory;
import it.obderix.sealux.protocol.generic.PCmdAisSensor;
import it.obderix.sealux.protocol.generic.PCmdAisSetAlarmProfile;
import it.obderix.sealux.protocol.generic.PCmdAisSnapshot;
import it.obderix.sealux.protocol.generic.PCmdAisUnWatch;
import it.obderix.sealux.protocol.generic.PCmdAisWatch;
import it.obderix.sealux.protocol.generic.PCmdAuthenticate;
import it.obderix.sealux.protocol.generic.PCmdBaseSensor;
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
import it.obderix.sealux.protocol.generic.PCmdDomoHistory;
import it.obderix.sealux.protocol.generic.PCmdDomoLed;
import it.obderix.sealux.protocol.generic.PCmdDomoLifter;
import it.obderix.sealux.protocol.generic.PCmdDomoLight;
import it.obderix.sealux.protocol.generic.PCmdDomoPButton;
import it.obderix.sealux.protocol.generic.PCmdDomoSensor;
import it.obderix.sealux.protocol.generic.PCmdDomoSnapshot;
import it.obderix.sealux.protocol.generic.PCmdDomoTButton;
import it.obderix.sealux.protocol.generic.PCmdDomoUnwatch;
import it.obderix.sealux.protocol.generic.PCmdDomoWatch;
import it.obderix.sealux.protocol.generic.PCmdEMDefineContext;
import it.obderix.sealux.protocol.generic.PCmdEMDestroyContext;
import it.obderix.sealux.protocol.generic.PCmdEMRuleContext;
import it.obderix.sealux.protocol.generic.PCmdEventManager;
import it.obderix.sealux.protocol.generic.PCmdGenericError;
import it.obderix.sealux.protocol.generic.PCmdInstrumentInfo;
import it.obderix.sealux.protocol.generic.PCmdNaming;
import it.obderix.sealux.protocol.generic.PCmdNotificationd;
import it.obderix.sealux.protocol.generic.PCmdNotificationdHistory;
import it.obderix.sealux.protocol.generic.PCmdNotificationdUnWatch;
import it.obderix.sealux.protocol.generic.PCmdNotificationdWatch;
import it.obderix.sealux.protocol.generic.PCmdPanelGet;
import it.obderix.sealux.protocol.generic.PCmdPanelInfo;
import it.obderix.sealux.protocol.generic.PCmdScenarioDefinition;
import it.obderix.sealux.protocol.generic.PCmdSceneActivate;
import it.obderix.sealux.protocol.generic.PCmdSceneDefine;
import it.obderix.sealux.protocol.generic.PCmdSceneDelete;
import it.obderix.sealux.protocol.generic.PCmdSceneGet;
import it.obderix.sealux.protocol.generic.PCmdSemHistory;
import it.obderix.sealux.protocol.generic.PCmdSemSensor;
import it.obderix.sealux.protocol.generic.PCmdSemSnapshot;
import it.obderix.sealux.protocol.generic.PCmdSemUnwatch;
import it.obderix.sealux.protocol.generic.PCmdSemWatch;
import it.obderix.sealux.protocol.generic.PCmdServerTime;
import it.obderix.sealux.protocol.generic.PCmdSimple;
import it.obderix.sealux.protocol.generic.PCmdSourceInput;
import it.obderix.sealux.protocol.generic.PCmdTmsHistory;
import it.obderix.sealux.protocol.generic.PCmdTmsSensor;
import it.obderix.sealux.protocol.generic.PCmdTmsSnapshot;
import it.obderix.sealux.protocol.generic.PCmdTmsUnWatch;
import it.obderix.sealux.protocol.generic.PCmdTmsWatch;
import it.obderix.sealux.protocol.generic.PCmdWidgetInfo;
import it.obderix.sealux.protocol.i18n.PCmdI18n;
import it.obderix.sealux.protocol.i18n.PCmdI18nLocales;
import it.obderix.sealux.protocol.i18n.PCmdMultimediaLocales;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetClients;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetIP;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetInfo;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetPlaying;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetResumePoint;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalSetPlay;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalSetPlayList;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalSetStop;
import it.obderix.sealux.protocol.multimedia.PCmdAmpMute;
import it.obderix.sealux.protocol.multimedia.PCmdAmpVol;
import it.obderix.sealux.protocol.multimedia.PCmdMediaArtist;
import it.obderix.sealux.protocol.multimedia.PCmdMediaBrowse;
import it.obderix.sealux.protocol.multimedia.PCmdMediaCount;
import it.obderix.sealux.protocol.multimedia.PCmdMediaEpisodeObj;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGenre;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetAlbumObj;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetAudioObj;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetIndex;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetItemObj;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetSeqSize;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetVideoObj;
import it.obderix.sealux.protocol.multimedia.PCmdMediaSeasonObj;
import it.obderix.sealux.protocol.multimedia.PCmdMediaSetLocale;
import it.obderix.sealux.protocol.multimedia.PCmdMediaShowObj;
import it.obderix.sealux.protocol.multimedia.PCmdMediaTranslateID;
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
import it.obderix.sealux.protocol.playlist_plex.PCmdPlexGetAllPlayLists;
import it.obderix.sealux.protocol.playlist_plex.PCmdPlexGetPlayList;
import it.obderix.sealux.protocol.playlist_plex.PCmdPlexNewPlayList;
import it.obderix.sealux.protocol.playlist_plex.PCmdPlexPlayListCount;
import it.obderix.sealux.protocol.steward.PCmdStewardCall;
import it.obderix.sealux.protocol.steward.PCmdStewardCancel;
import it.obderix.sealux.protocol.steward.PCmdStewardResponse;
import it.obderix.sealux.protocol.variables.PCmdVariableGet;
import it.obderix.sealux.protocol.variables.PCmdVariableIndex;
import it.obderix.sealux.protocol.variables.PCmdVariableSet;
import it.obderix.sealux.protocol.variables.PCmdVariableUnWatch;
import it.obderix.sealux.protocol.variables.PCmdVariableWatch;
import it.obderix.sealux.utils.unicode.EncoderUTF8;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringEscapeUtils;
import org.msgpack.packer.Packer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply getCmdType, and getSubCmdType where needed, plus their own Map constructor.
 * The base Map constructor handles only errcode, so the rest of the payload is left to the
 * subclass.
 */
public abstract class ProtocolCommand implements Parcelable {

    private static Logger Log = LoggerFactory.getLogger(ProtocolCommand.class.getSimpleName());

    /**
     * Private logging wrappers, so only this class calls them; DEBUG is reached only inside the
     * ArcaApp.ENABLE_LOGS_PROTOCOL_CMD check in the Map constructor.
     */
    private static void ERROR(String m){ Log.error(m);}
    private static void ERROR(String m, Throwable e){ Log.error(m, e);}
    private static void DEBUG(String m){ Log.debug(m);}

    /**
     * Splits a frame into inner commands. String.split treats it as a regex, and "!" has no
     * special meaning there. prepareText escapes "!" in text values so they cannot end a command
     * early.
     */
    protected static final String CMD_SEP = "!";

    /**
     * Joins and splits the items of list values inside one parameter; prepareText escapes ";" in
     * text so a text item is not cut in two.
     */
    protected static final String INNER_LIST_SEP = ";";

    /**
     * Bundle key read by getId with getInt, so an object with no stored id reports 0.
     */
    protected static final String KEY_OBJ_ID = "dev_id";

    /**
     * Bundle key read by getDesc; it gives null when no description was stored.
     */
    protected static final String KEY_OBJ_DESC = "desc";

    protected static final String KEY_OBJ_VALUE = "value";

    /**
     * Local flag only; it is not parcelled, so a command rebuilt from a Parcel is always available
     * again.
     */
    private boolean isAvailable = true;

    /**
     * The two CmdHeader overloads without a cid argument write this value into the header. It is
     * not parcelled, so a restored command has -1.
     */
    private int cid = -1;

    /**
     * Holds every value a command carries: parsed payload, injected parameters and errcode.
     * writeToParcel copies it whole, so any value a subclass keeps outside it is lost when
     * parcelled.
     */
    protected Bundle params;

    /**
     * Used for commands built locally before sending; it starts with an empty Bundle.
     */
    public ProtocolCommand(){
        params = new Bundle();
    }

    /**
     * Reads in the same order writeToParcel writes: int, int, then Bundle. The two ints are the
     * command and subcommand types, which each class already gives through getCmdType and
     * getSubCmdType, so they are skipped. isAvailable and cid are not parcelled, so a restored
     * command has true and -1.
     */
    public ProtocolCommand(Parcel in) {
        in.readInt();
        in.readInt();
        params = in.readBundle();
    }

    /**
     * Logs every received pair when protocol logging is on, then copies only errcode into params.
     * If errcode is not an integer, such as "abc", the error is logged and errcode stays unset, so
     * getErrCode later returns 0.
     */
    public ProtocolCommand(Map<String, String> v){
        if(ArcaApp.ENABLE_LOGS_PROTOCOL_CMD) {
            for (Map.Entry<String, String> i : v.entrySet()) {
                if(ArcaApp.ENABLE_LOGS_PROTOCOL_CMD)
                    DEBUG("  " + i.getKey() + ":" + i.getValue());
            }
        }
        params = new Bundle();
        // Catching Throwable keeps a malformed errcode from stopping construction; the subclass
        // constructor still runs afterwards.
        try {
            if (v.containsKey("errcode")) {
                params.putInt("errcode", Integer.parseInt(v.get("errcode")));
            }
        } catch (Throwable t){
            ERROR("Exception parsing errcode", t);
        }

    }

    /**
     * Written first by writeToParcel; together with getSubCmdType it identifies the command in
     * headers.
     */
    abstract public int getCmdType();

    /**
     * The default -1 is for commands with no subtype; mkCmdCode turns it into codes like "0:-1".
     */
    public int getSubCmdType() {
        return -1;
    }

    /**
     * Builds the key:value header of an outgoing command, with cid before subcmd_type. For
     * example, CmdHeader(2, 1, 5) gives "cmd_type:2|cid:5|subcmd_type:1". The parser looks keys up
     * by name, so the order does not matter when the frame is read back.
     */
    protected String CmdHeader(int cmd_type, int subcmd_type, int cid){
        return String.format("cmd_type:%d|cid:%d|subcmd_type:%d", cmd_type, cid, subcmd_type);
    }

    protected String CmdHeader(int cmd_type, int subcmd_type){
        return String.format("cmd_type:%d|cid:%d|subcmd_type:%d", cmd_type, cid, subcmd_type);
    }

    /**
     * The header has no subcmd_type field, so the parser keeps its default of -1 for a frame built
     * this way.
     */
    protected String CmdHeader(int cmd_type){
        return String.format("cmd_type:%d|cid:%d", cmd_type, cid);
    }

    /**
     * Worked example: the frame
     * "cmd_type:2|subcmd_type:2|dev_id:5|value:1!cmd_type:100|errcode:200" gives two commands. The
     * first has code "2:2" and becomes PCmdDomoLight with dev_id and value. The second has code
     * "100:" and becomes PCmdAck with code 200. If any inner command is invalid, the whole frame
     * is rejected with a ParseException and no commands are returned.
     */
    public static ProtocolCommand[] parseString(String cmd)
            throws ParseException{
        //
        // Get inner commands
        //
        String[] cmds = cmd.split(CMD_SEP);
        // String.split drops trailing empty strings, so only a frame made purely of separators,
        // such as "!!", gives an empty array here. An empty frame gives one empty element, and
        // that element then fails the "Invalid frame" check below.
        if(cmds.length == 0){
            throw new ParseException("Command frame contains no separator.", 0);
        } else {
            // The array has one slot per inner command. A slot can still be null, because the
            // factory returns null for codes it does not support.
            ProtocolCommand[] ret = new ProtocolCommand[cmds.length];
            int i = 0;
            for(String inner_cmd : cmds){
                int cmd_type = -1;
                int subcmd_type = -1;
                int errcode = -1;
                //
                // Parse inner cmd parameters
                //
                Map<String,String> parameters = new HashMap<String, String>();
                // "|" is escaped because Scanner delimiters are regexes, and a bare "|" would
                // match the empty string.
                Scanner scanner = new Scanner(inner_cmd).useDelimiter("\\|");
                while(scanner.hasNext()){
                    String intPar = scanner.next();
                    // A value that itself contains ":" gives more than two tokens. For example,
                    // "name:a:b" is stored as an empty string by the default branch, which is why
                    // prepareText escapes ":".
                    String[] intParTok = intPar.split(":");
                    switch(intParTok[0]){
                        // cmd_type and subcmd_type are read only into locals and never enter the
                        // map, so subclasses see only payload keys. A non-numeric value throws
                        // NumberFormatException out of parseString.
                        case "cmd_type":
                            cmd_type = Integer.parseInt(intParTok[1]);
                            break;
                        case "subcmd_type":
                            subcmd_type = Integer.parseInt(intParTok[1]);
                            break;
                        // errcode goes into both the local and the map: the local counts toward
                        // frame validity, and the map copy is what the Map constructor stores in
                        // params.
                        case "errcode":
                            errcode = Integer.parseInt(intParTok[1]);
                            parameters.put(intParTok[0], intParTok[1]);
                            break;
                        default:
                            // A bare key, such as "flag" or "flag:", produces one token and is
                            // stored with an empty value, so getValue returns "" for it and not
                            // the default.
                            if(intParTok.length == 2) {
                                parameters.put(intParTok[0], intParTok[1]);
                            }else{
                                parameters.put(intParTok[0],"");
                            }
                            break;
                    }

                }
                // An inner command is accepted if it has a cmd_type or an errcode. For example,
                // "errcode:500" alone gives code "-1:-1", which builds PCmdGenericError. If that
                // frame also carries a subcmd_type, the code no longer matches and the factory
                // returns null.
                if(cmd_type == -1 && errcode == -1 ){
                    throw new ParseException("Invalid frame.", 0);
                } else {
                    //
                    // Build command ...
                    //
                    ret[i++] = ProtocolCommandFactory(cmd_type, subcmd_type, parameters);
                }
            }
            return ret;
        }
    }

    /**
     * Chooses the subclass from the string code built by mkCmdCode and passes it the payload map.
     * Any code without a case is logged and gives null, so callers of this method and of
     * parseString must handle null entries.
     */
    public static ProtocolCommand ProtocolCommandFactory(int cmd_type, int subcmd_type, Map<String, String> v)
    {
        switch (mkCmdCode(cmd_type, subcmd_type)) {
            // Reached when a frame has an errcode but no cmd_type, or when cmd_type:-1 is sent
            // explicitly.
            case "-1:-1":
                return new PCmdGenericError(v);
            case "0:-1":
                return new PCmdSimple(v);
            case "1:0":
                return new PCmdConfigGetInfo(v);
            case "1:1":
                return new PCmdConfigGetGS(v);
            case "1:2":
                return new PCmdAVTerminalGetClients(v);
            case "1:3":
                return new PCmdAVTerminalGetIP(v);
            case "1:4":
                return new PCmdConfigGetPanels(v);
            case "1:5":
                return new PCmdConfigGetDecks(v);
            case "1:6":
                return new PCmdConfigGetAreas(v);
            case "1:7":
                return new PCmdAuthenticate(v);
            case "1:9":
                return new PCmdConfigGetTerminalInfo(v);
            case "1:10":
                return new PCmdServerTime(v);
            case "1:22":
                return new PCmdVariableIndex(v);
            case "1:23":
                return new PCmdVariableGet(v);
            case "1:24":
                return new PCmdVariableSet(v);
            case "1:25":
                return new PCmdVariableWatch(v);
            case "1:26":
                return new PCmdVariableUnWatch(v);
            case "2:0":
                return new PCmdDomoSnapshot(v);
            case "2:1":
                return new PCmdDomoDimmer(v);
            case "2:2":
                return new PCmdDomoLight(v);
            case "2:3":
                return new PCmdDomoCurtain(v);
            case "2:5":
                return new PCmdDomoFancoil(v);
            case "2:7":
                return new PCmdDomoLifter(v);
            case "2:8":
                return new PCmdDomoDimmerRgbw(v);
            case "2:9":
                return new PCmdDomoTButton(v);
            case "2:10":
                return new PCmdStewardCall(v);
            case "2:11":
                return new PCmdStewardCancel(v);
            case "2:12":
                return new PCmdStewardResponse(v);
            case "2:13":
                return new PCmdDomoPButton(v);
            case "2:14":
                return new PCmdDomoFancoilExtended(v);
            case "2:15":
                return new PCmdDomoLed(v);
            case "2:17":
                return new PCmdDatapoint(v);
            case "2:20":
                return new PCmdDomoWatch(v);
            case "2:21":
                return new PCmdDomoUnwatch(v);
            case "2:22":
                return new PCmdDomoHistory(v);
            case "2:30":
                return new PCmdDomoSensor(v);
            case "3:0":
                return new PCmdMediaGetSeqSize(v);
            case "3:3":
                return new PCmdMediaGetAudioObj(v);
            case "3:4":
                return new PCmdMediaGetVideoObj(v);
            case "3:5":
                return new PCmdMediaGetItemObj(v);
            case "3:6":
                return new PCmdMediaGetAlbumObj(v);
            case "3:7":
                return new PCmdMediaGetIndex(v);
            case "3:9":
                return new PCmdMediaCount(v);
            case "3:10":
                return new PCmdMediaBrowse(v);
            case "3:11":
                return new PCmdMediaShowObj(v);
            case "3:12":
                return new PCmdMediaSeasonObj(v);
            case "3:13":
                return new PCmdMediaEpisodeObj(v);
            case "3:14":
                return new PCmdMediaArtist(v);
            case "3:15":
                return new PCmdMediaGenre(v);
            case "3:16":
                return new PCmdMediaTranslateID(v);
            case "3:17":
                return new PCmdMultimediaLocales(v);
            case "4:0":
                return new PCmdAVTerminalGetInfo(v);
            case "4:1":
                return new PCmdAVTerminalGetPlaying(v);
            case "4:2":
                return new PCmdAVTerminalSetPlay(v);
            case "4:3":
                return new PCmdAVTerminalSetStop(v);
            case "4:6":
                return new PCmdAVTerminalSetPlayList(v);
            case "4:7":
                return new PCmdAVTerminalGetResumePoint(v);
            case "4:8":
                return new PCmdMediaSetLocale(v);
            case "5:0":
                // Without a scene id the reply is a plain acknowledgement
                if (v.containsKey("sid")) {
                    return new PCmdSceneGet(v);
                }
                return new PCmdAck(0);
            case "5:1":
                return new PCmdSceneActivate(v);
            case "5:2":
                return new PCmdSceneDelete(v);
            case "5:3":
                // Builds an acknowledgement with code 0 and ignores the payload entirely.
                return new PCmdAck(0);
            case "5:4":
                return new PCmdSceneDefine(v);
            case "5:5":
                return new PCmdScenarioDefinition(v);
            case "6:2":
                return new PCmdTVVol(v);
            case "7:1":
                return new PCmdAmpVol(v);
            case "7:2":
                return new PCmdAmpMute(v);
            case "7:3":
                return new PCmdSourceInput(v);
            case "8:0":
                return new PCmdPanelGet(v);
            case "8:1":
                return new PCmdPanelInfo(v);
            case "8:2":
                return new PCmdWidgetInfo(v);
            case "8:3":
                return new PCmdInstrumentInfo(v);
            case "10:0":
                return new PCmdPlayListCount(v);
            case "10:1":
                return new PCmdGetPlayList(v);
            case "10:2":
                return new PCmdGetAllPlayLists(v);
            case "10:3":
                return new PCmdGetPlayListTracks(v);
            case "10:4":
                return new PCmdNewPlayList(v);
            case "10:5":
                return new PCmdDeletePlayList(v);
            case "10:6":
                return new PCmdAddPlayListTracks(v);
            case "10:7":
                return new PCmdDeletePlayListTracks(v);
            case "10:8":
                return new PCmdUpdatePlayList(v);
            case "10:10":
                return new PCmdPlexPlayListCount(v);
            case "10:11":
                return new PCmdPlexGetPlayList(v);
            case "10:12":
                return new PCmdPlexGetAllPlayLists(v);
            case "10:14":
                return new PCmdPlexNewPlayList(v);
            case "11:0":
                return new PCmdEventManager(v);
            case "11:1":
                return new PCmdEMRuleContext(v);
            case "11:4":
                return new PCmdEMDefineContext(v);
            case "11:5":
                return new PCmdEMDestroyContext(v);
            case "13:0":
                return new PCmdSemSnapshot(v);
            case "13:20":
                return new PCmdSemWatch(v);
            case "13:21":
                return new PCmdSemUnwatch(v);
            case "13:22":
                return new PCmdSemHistory(v);
            case "13:30":
                return new PCmdSemSensor(v);
            case "14:0":
                return new PCmdNaming(v);
            case "17:1":
                return new PCmdCCTVProxyGetVideoUrl(v);
            case "17:2":
                return new PCmdCCTVProxyRunPtz(v);
            case "17:3":
                return new PCmdCCTVProxyStopPtz(v);
            case "18:0":
                return new PCmdTmsSnapshot(v);
            case "18:20":
                return new PCmdTmsWatch(v);
            case "18:21":
                return new PCmdTmsUnWatch(v);
            case "18:22":
                return new PCmdTmsHistory(v);
            case "18:30":
                return new PCmdTmsSensor(v);
            case "19:0":
                return new PCmdAisSnapshot(v);
            case "19:1":
                return new PCmdAisGetPrograms(v);
            case "19:2":
                return new PCmdAisAlarmSystem(v);
            case "19:3":
                return new PCmdAisSetAlarmProfile(v);
            case "19:4":
                return new PCmdAisAlarmSystemResponse(v);
            case "19:6":
                return new PCmdAisAlarmProgramResponse(v);
            case "19:20":
                return new PCmdAisWatch(v);
            case "19:21":
                return new PCmdAisUnWatch(v);
            case "19:22":
                return new PCmdAisHistory(v);
            case "19:31":
                return new PCmdAisSensor(v);
            case "20:3":
                return new PCmdNotificationdWatch(v);
            case "20:4":
                return new PCmdNotificationdUnWatch(v);
            case "20:5":
                return new PCmdNotificationd(v);
            case "20:10":
                return new PCmdNotificationdHistory(v);
            case "23:3":
                return new PCmdCCTVGetSourcesFromCamera(v);
            case "23:7":
                return new PCmdCCTVGetCameras(v);
            case "25:0":
                return new PCmdI18n(v);
            case "25:1":
                return new PCmdI18nLocales(v);
            case "78:10":
                return new PCmdAlarmManagerWatch(v);
            case "78:11":
                return new PCmdAlarmManagerUnWatch(v);
            case "78:12":
                return new PCmdAlarmManagerHistory(v);
            case "78:14":
                return new PCmdAlarmManagerAggregateHistory(v);
            case "78:15":
                return new PCmdAlarmManagerAlarmNumber(v);
            case "78:20":
                return new PCmdAlarmManagerEvent(v);
            case "78:21":
                return new PCmdAlarmManagerAggregatedEvent(v);
            case "78:22":
                return new PCmdAlarmManagerNotify(v);
            // Every subtype of type 100 ends up here, because mkCmdCode drops the subtype. A
            // missing or empty errcode defaults to 200, and "404" gives PCmdAck(404). A
            // non-numeric errcode throws NumberFormatException out of the factory.
            case "100:":
                return new PCmdAck(
                        Integer.parseInt(
                                v.get("errcode") != null && !v.get("errcode").isEmpty() ? v.get("errcode") : "200")
                );

            default:
                ERROR("Unsupported cmd type " + mkCmdCode(cmd_type, subcmd_type) );
                return null;
        }
    }

    /**
     * Type 100 ignores its subtype, so (100, 7) and (100, -1) both give "100:". Any other pair is
     * joined with ":", so (3, -1) gives "3:-1", which has no factory case and yields null.
     */
    public static String mkCmdCode(int cmd_type, int subcmd_type){
        if(cmd_type == 100){
            return "100:";
        }
        return cmd_type + ":" + subcmd_type;
    }

    /**
     * Appends ";" after each value and then cuts the last character off. For example, {1, 2, 3}
     * becomes "1;2;3;" and then "1;2;3". An empty array gives "".
     */
    protected static String mkIntList(int[] il){
        if(il.length == 0){
            return "";
        } else {
            String ret = "";
            for (int i : il){
                ret+= i+INNER_LIST_SEP;
            }
            return ret.substring(0,ret.length()-1);
        }
    }

    /**
     * Null and empty arrays both give "". A null element becomes the text "null" through string
     * concatenation. Items are not escaped here, so an item containing ";" splits into extra items
     * when read back unless prepareText was applied to it first.
     */
    public static String mkStringList(String[] sl){
        if(sl == null){
            return "";
        }
        if(sl.length == 0){
            return "";
        } else {
            String ret = "";
            for (String s : sl){
                ret+= s+INNER_LIST_SEP;
            }
            return ret.substring(0,ret.length()-1);
        }
    }

    /**
     * Same joining as the array version; the item order is whatever the set's iterator returns.
     */
    public static String mkStringList(Set<String> sl){
        if(sl == null){
            return "";
        }
        if(sl.size() == 0){
            return "";
        } else {
            String ret = "";
            for (String s : sl){
                ret+= s+INNER_LIST_SEP;
            }
            return ret.substring(0,ret.length()-1);
        }
    }

    /**
     * Null stays null. Splitting "" gives one empty item, not zero, so an empty list from
     * mkStringList comes back with length 1. Trailing empty items are dropped, so "a;b;" gives
     * {"a", "b"}, while "a;;b" keeps its middle empty item.
     */
    public static String[] parseStringList(String tg){
        if(tg == null){
            return null;
        } else {
            return tg.split(INNER_LIST_SEP);
        }
    }

    /**
     * Falls back to d only when the key is absent; a key present with an empty value returns "".
     */
    protected String getValue(String n, String d, Map<String, String> v){
        return (v.containsKey(n)) ? v.get(n) : d;
    }

    /**
     * Checks the value by class name and returns the original string, not the parsed number. For
     * example, with Integer.class, "12" returns "12" while "12a" or "1.5" returns d. Any class
     * other than Integer or Float skips the check. A key mapped to null also lands in the catch
     * and returns d.
     */
    protected String getValue(String v, Class _class, String d, Map<String,String> map){
        try {
            if (map.containsKey(v)) {
                String result = map.get(v);
                // Parsing only validates the format; an invalid value yields the default
                if (_class.getName().contentEquals(Integer.class.getName())) {
                    Integer.parseInt(result);
                    return result;
                } else if (_class.getName().contentEquals(Float.class.getName())) {
                    Float.parseFloat(result);
                    return result;
                }
                return result;
            } else {
                return d;
            }
        } catch (Exception e){
            return d;
        }
    }

    /**
     * Writes into params, so the value is parcelled and can be read back with getIntParam. Reusing
     * a key with another type replaces the earlier value.
     */
    public void injectParam(String key, int value){
        params.putInt(key, value);
    }

    public void injectParam(String key, String value){
        params.putString(key, value);
    }

    /**
     * Bundle.getInt returns 0 for a missing key or a value of another type, so 0 cannot be told
     * apart from "not set".
     */
    public int getIntParam(String key){
        return params.getInt(key);
    }

    /**
     * Returns null when the key is missing or holds a non-String value.
     */
    public String getStringParam(String key){
        return params.getString(key);
    }

    public static String prepareText(String text){
         return EncoderUTF8.escapeJava(text)
                 .replaceAll("\\:", "\\\\u003a")
                 .replaceAll("\\;", "\\\\u003b")
                 .replaceAll("\\,", "\\\\u002c")
                 .replaceAll("\\|", "\\\\u007c")
                 .replaceAll("\\!", "\\\\u0021");
    }

    /**
     * Parses the string as hexadecimal and keeps at most its low 16 bytes, padded with zeros on
     * the left. BigInteger.toByteArray can add a leading sign byte: "ff" gives {0x00, 0xff}, which
     * lands in the last two slots. Longer input loses its high bytes, and input that is not hex
     * throws NumberFormatException.
     */
    public static byte[] longStrToBytes(String longStr) throws Exception {
        byte ba[] = (new BigInteger(longStr, 16)).toByteArray();
        byte reBa[] = new byte[16];
        int copySize = (reBa.length < ba.length ? reBa.length : ba.length);
        // Right-align the big-endian bytes into a 16-byte buffer
        for (int i = 0; i < copySize; i++) {
            reBa[reBa.length - i - 1] = ba[ba.length - i - 1];
        }
        return reBa;
    }

    /**
     * ByteBuffer reads big-endian by default, so the first 8 of the 16 bytes become the high half
     * of the UUID and the last 8 the low half. For example, "1" gives
     * 00000000-0000-0000-0000-000000000001.
     */
    public static String mkUUIDFromString(String longStr) throws Exception {
        long upperLong = -1, lowerLong = -1;
        ByteBuffer buffer = ByteBuffer.wrap(longStrToBytes(longStr));
        upperLong = buffer.getLong();
        lowerLong = buffer.getLong();

        UUID uuid = new UUID(upperLong, lowerLong);
        return uuid.toString();
    }

    /**
     * Removes every double quote and ")". For example, "(44,0x1)" becomes "(44,0x1"; the text
     * after the first comma, without "0x", is "1", which converts to
     * 00000000-0000-0000-0000-000000000001. Other input is returned with only the quotes and
     * parentheses removed. If conversion fails, the error is logged and the stripped text is
     * returned.
     */
    public static String prepareUUID(String uuid){
        String result = uuid.replaceAll("\\\"", "").replaceAll("\\)","");
        try {
            if(result.startsWith("(44,")){
                result = mkUUIDFromString(result.split(",")[1].replaceAll("0x",""));
            }
        } catch (Throwable t){
            ERROR("Excepion", t);
        }
        return result;
    }

    public String prepareString(String text){
        return StringEscapeUtils.unescapeXml( StringEscapeUtils.unescapeJava(text) );
    }

    /**
     * Returns 0 when no dev_id was stored, because Bundle.getInt falls back to 0.
     */
    public int getId(){
        return params.getInt(KEY_OBJ_ID);
    }

    public String getDesc(){
        return params.getString(KEY_OBJ_DESC);
    }

    public boolean isAvailable(){
        return isAvailable;
    }

    public void setIsAvailable(boolean v){
        isAvailable = v;
    }

    /**
     * Builds the domain object for a parsed command, taking id and description from params and
     * other fields from the subclass getters. The instanceof tests run in order, and the first
     * match decides the branch. The result is null for PCmdAmpVol, for a sensor whose type is not
     * analog, bitmask, enum or aisensor, and for any unknown command; only the unknown case is
     * logged.
     */
    public static YasObject ObjectFactory(Area a, ProtocolCommand cmd){
        int id = cmd.getId();
        String desc = cmd.getDesc();
        YasObject ret = null;
        if(cmd instanceof PCmdDomoLight){
            ret = new Light(a, id, desc, ((PCmdDomoLight) cmd).getValue());
        } else if(cmd instanceof PCmdDomoDimmer){
            PCmdDomoDimmer c = (PCmdDomoDimmer) cmd;
            ret = new Dimmer(a, id, desc,
                    c.getMin(), c.getMax(), c.getStep(), c.getValue());
        } else if(cmd instanceof PCmdDomoDimmerRgbw){
            PCmdDomoDimmerRgbw c = (PCmdDomoDimmerRgbw) cmd;
            ret = new DimmerRgbw(a, id, desc,
                    c.getMin(), c.getMax(), c.getStep(), c.getRgbValue(),
                    c.getMemdesclist(), c.getMemidlist(), c.getValuelist());
        } else if(cmd instanceof PCmdDomoCurtain){
            PCmdDomoCurtain c = (PCmdDomoCurtain) cmd;
            ret = new Curtain(a, id, desc,
                    c.getMin(), c.getMax(), c.getStep(), c.getValue(), c.isStoppable());
        } else if(cmd instanceof PCmdDomoFancoilExtended){
            PCmdDomoFancoilExtended c = (PCmdDomoFancoilExtended) cmd;
            ret = new FancoilExtended(a, id, desc,
                    c.getHvacMode(),
                    c.getValueSpeed(), c.getValueHum(), c.getValueDehum(),
                    c.getMaxSpeed(), c.getMinSpeed(), c.getStepSpeed(),
                    c.getValueTemp(), c.getEnvTemp(), c.getEnvHum(), c.getEnvAir(),
                    c.getWeightTemp(), c.getMaxTemp(), c.getMinTemp(), c.getStepTemp(),
                    c.getMaxHum(), c.getMinHum(), c.getStepHum(),
                    c.getMaxDehum(), c.getMinDehum(), c.getStepDehum(),
                    c.getHeatingSetpoints(), c.getCoolingSetpoints(), c.getHeating(), c.getCooling(),
                    c.getWorkingMask(), c.getActualMask(), c.getWorkingFlag(), c.getActualFlag(),
                    c.getModesRead(), c.getModesWrite());
        } else if(cmd instanceof PCmdDomoFancoil){
            PCmdDomoFancoil c = (PCmdDomoFancoil) cmd;
            ret = new Fancoil(a, id, desc, c.getValueSpeed(), c.getMaxSpeed(),
                    c.getMinSpeed(), c.getStepSpeed(), c.getValueTemp(), c.getEnvTemp(),
                    c.getMaxTemp(), c.getMinTemp(), c.getStepTemp(), c.getAvailableModes(), c.getMode());
        } else if(cmd instanceof PCmdDomoLifter){
            PCmdDomoLifter c = (PCmdDomoLifter) cmd;
            ret = new Lifter(a, id, desc, c.getStoppable(),
                    c.getMemIdList(), c.getMemDescList(), c.getValue());
        } else if(cmd instanceof PCmdDatapoint){
            PCmdDatapoint c = (PCmdDatapoint) cmd;
            ret = new Datapoint(a, id, desc, c.getType(), c.getMin(), c.getMax(),
                    c.getValue(), c.getModes());
        } else if(cmd instanceof PCmdDomoSensor
                || cmd instanceof PCmdTmsSensor
                || cmd instanceof PCmdSemSensor
                || cmd instanceof PCmdAisSensor ){
            // The four sensor commands share one path through PCmdBaseSensor, and the text from
            // getType picks the object class. The "aisensor" case reads its AIS fields through a
            // cast to PCmdAisSensor.
            PCmdBaseSensor c = (PCmdBaseSensor) cmd;
            if(c.getType().equals("analog")){
                ret = new AnalogSensor(a, id, desc, c.getObjType(), c.getUUID(),
                        c.getValue(), c.getMin(), c.getMax(), c.getMinT(), c.getMaxT(), c.getUnit());
            } else if(c.getType().equals("bitmask")){
                ret = new BitmaskSensor(a, id, desc, c.getObjType(), c.getUUID(),
                        c.getValue(), c.getThreshold(), c.getDescList(), c.getPosList() );
            } else if(c.getType().equals("enum")){
                ret = new EnumSensor(a, id, desc, c.getObjType(), c.getUUID(),
                        c.getValue(), c.getValueList(), c.getDescList(), c.getMinList(), c.getMaxList() );
            } else if(c.getType().equals("aisensor")){
                PCmdAisSensor c2 = (PCmdAisSensor) c;
                ret = new AISensor(a, id, desc, c2.getObjType(), c2.getUUID(), c2.getStatus(),
                        c2.getMode(), c2.getModes(), c2.getWireless() );
            } else {
                ret = null;
            }
        } else if(cmd instanceof PCmdDomoTButton){
            PCmdDomoTButton c = (PCmdDomoTButton) cmd;
            ret = new TButton(a, id, desc, c.getValue());
        } else if(cmd instanceof PCmdDomoPButton){
            PCmdDomoPButton c = (PCmdDomoPButton) cmd;
            ret = new PButton(a, id, desc, c.getValue());
        } else if(cmd instanceof PCmdPanelInfo){
            PCmdPanelInfo c = (PCmdPanelInfo) cmd;
            ret = new Panel(a, id, desc, c.getRotatedView(), c.getPanelId(), c.getStyle(), c.getModel(),
                    c.getSize(), c.getLabel(), c.getRecDevCaps(), c.getBack(), c.getIcon(), c.getSettings(), c.getWidList());
        } else if(cmd instanceof PCmdWidgetInfo){
            PCmdWidgetInfo c = (PCmdWidgetInfo) cmd;
            ret = new Widget(a, id, desc, c.getRect(), c.getLabel(), c.get_Class(), c.getIcon(), c.getSettings(), "");
        } else if(cmd instanceof PCmdInstrumentInfo){
            PCmdInstrumentInfo c = (PCmdInstrumentInfo) cmd;
            ret = new Instrument(a, id, desc, c.getValue(), c.getInst_type());
        }else if(cmd instanceof PCmdAVTerminalGetInfo){
            ret = new AVTerminal(a, id, desc);
        } else if(cmd instanceof PCmdAVTerminalGetClients){
            ret = new AVTerminal(a, id, desc);
        } else if(cmd instanceof PCmdAmpVol){
            ret = null;
        } else {
            ERROR("unknown object with cmd:"+ cmd);
        }
        return ret;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes two ints and then the Bundle, matching the reading order of the Parcel constructor.
     * flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getCmdType());
        dest.writeInt(getSubCmdType());
        dest.writeBundle(params);
    }

    /**
     * Gives 0 when no errcode was stored or it failed to parse, because Bundle.getInt falls back
     * to 0.
     */
    public int getErrCode(){
        return params.getInt("errcode");
    }

    /**
     * Returns null in this class, so any command that does not override it has no text form to
     * send.
     */
    public String formatAsProtocol(){
        return null;
    }

    /**
     * Also returns null in this class; commands that do not override it write nothing into the
     * msgpack Packer.
     */
    public Packer formatAsProtocolStar(Packer p){
        return null;
    }

}
