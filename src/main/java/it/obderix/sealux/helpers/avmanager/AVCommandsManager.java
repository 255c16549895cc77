/*
 * Builds audio/video protocol commands and passes each one to ProtocolService through a single
 * sendCommand path that logs it first. getVideoTitlesList records the genre and year filters in
 * static fields before querying the selected AV terminal, so the getters return the filters of the
 * most recent query.
 */
package it.obderix.sealux.helpers.avmanager;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.multimedia.PCmdAmpVol;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetVideoSeq;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AVCommandsManager {

    // Logger
    private static Logger Log = LoggerFactory.getLogger(AVCommandsManager.class.getSimpleName());

    // DEBUGGING LOGS
    private static void DEBUG(String msg){
        // filter debug logs
        if(ArcaApp.ENABLE_LOGS_AV_MANAGER){
            Log.debug(msg);
        }
    }
    private static void ERROR(String msg){
        Log.error(msg);
    }
    private static void ERROR(String msg, Throwable e){
        Log.error(msg, e);
    }

    private static final String FORCE_ON_TERMINAL = "True";

    /** CURRENT VALUES DISPLAYED IN FILTERS FORM */
    private static String ARTIST;
    private static String ALBUM;
    private static String GENRE;
    private static String YEAR;


    /**
     * Empty or null filters become the wildcard "*"; a title is wrapped as "%title%". For example,
     * genre null, year "2001", slTitle "sea" sends "2001;*;*;" followed by the prepared text of
     * "%sea%".
     */
    public static void getVideoTitlesList(int skip, int maxCount, String genre, String year, String slTitle)
    {
        // 1) Filter genre
        GENRE = (genre==null || genre.isEmpty()) ? "*" : genre;
        // 2) Filter year
        YEAR = (year==null || year.isEmpty()) ? "*" : year;
        // 3) Filter title
        String _slTitle = TextUtils.isEmpty(slTitle) ? "*" : "%"+slTitle+"%";

        // Skip values below 1 are raised to 1, so a skip of 0 or -5 becomes 1.
        if(skip<1) skip = 1;

        // Send the command to AVTerminal
        sendCommand(
                new PCmdMediaGetVideoSeq(
                        "vo_as_movieseq",
                        term(),
                        "*",
                        skip,
                        maxCount,
                        YEAR+";"+GENRE+";*;"+ProtocolCommand.prepareText(_slTitle),
                        "",
                        "vo_order_title",
                        "-1"));
    }

    // RETURN SELECTED TERMINAL ID FORMATTED IN A STRING BY ObjectStore
    @NonNull
    private static String term() {
        // Concatenating onto "" turns the selected terminal value into its string form.
        return ""+ ObjectStore.get().getSelectedAVTerminal();
    }

    public static void sendAmpVolume(int channel, int inputId, int volumePercent){
        // Arguments are reordered, because the command takes inputId before channel.
        sendCommand(new PCmdAmpVol(inputId,channel,volumePercent));
    }


    /**
     * Every command built in this class is logged here before it is sent.
     */
    private static void sendCommand(ProtocolCommand command) {
        // Debug log
        DEBUG("Sending command : "+command);
        // Send command
        ProtocolService.sendCommand(null, command);
    }



    public static String getSelectedAlbum() {
        return ALBUM;
    }
    public static String getSelectedYear() {
        // Returns "*" if the last query had no year, and null before any query.
        return YEAR;
    }
    public static String getSelectedGenre() {
        return GENRE;
    }
}
