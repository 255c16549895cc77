/*
 * Keeps the app's settings in the default SharedPreferences and mirrors each one in a static
 * field, so getters return the cached field without touching storage. init must run first: it
 * saves the context that every editor() call needs and loads each cached field from storage with a
 * fallback default. Each persisting setter writes through an editor with apply() and then updates
 * its field; the switching-user flag and the AV user live only in memory. reset restores defaults
 * for most settings, while setSupermanMode also drives the port-forwarding settings and
 * setLoggedAVUser can post an EventBus event.
 */
package it.obderix.sealux.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.events.AvTerminalOnLoggedUserUpdate;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.HashSet;
import java.util.Set;

public class PreferenceUtil {

    /**
     * These are the keys under which values are stored; renaming one means values saved under the
     * old key are no longer read by init.
     */
    public static final String KEY_SOUND_ON = "sound_on";
    public static final String KEY_LANGUAGE = "language_key";
    public static final String KEY_SWITCH_AREA = "switch_area";
    public static final String KEY_SELECTED_AREA = "selected_area";
    public static final String KEY_SELECTED_AV_TERMINAL = "selected_av_terminal";
    public static final String KEY_SELECTED_TERMINAL = "selected_terminal";
    public static final String KEY_SELECTED_GS = "selected_gs";
    public static final String KEY_FORCE_AUDIO_PLAY = "force_audio_play";
    public static final String KEY_REMEMBER_AREA = "remember_area";
    public static final String KEY_LOGGED_USER = "logged_user";
    public static final String KEY_LOGGED_PASSWD = "logged_passwd";
    public static final String KEY_SERVER_ADDRESS = "server_address";
    public static final String KEY_SERVER_PORT = "server_port";
    public static final String KEY_NOTIFICATION_GROUPS = "notification_groups_key";
    public static final String KEY_ENABLE_PORTFORWARDING = "superman_enable_port_forwarding";
    public static final String KEY_PORTFORWARDING_URL = "superman_portforwarding_url";
    public static final String KEY_SUPERMAN_MODE = "superman_mode";

    /**
     * Set only by init; until then it is null, and editor() and getDefaultPreferences() depend on
     * it.
     */
    private static Context context;

    private static SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    /**
     * Cached copies of stored values; before init runs they hold Java defaults (null, 0, false),
     * not the fallbacks that init uses.
     */
    private static String language;
    private static boolean switchArea;
    private static int selectedArea;
    private static int selectedAVterminal;
    private static int selectedterminal;
    private static int selectedGs;
    private static boolean remeberArea;
    private static String loggedUser;
    private static String loggedPaswd;
    private static String loggedAVUser;
    private static String serverAddress;
    private static int serverPort;
    private static boolean soundOn;
    private static boolean isSwitchingUser;
    private static boolean forceAudioPlay;
    private static String[] notificationGroups;
    private static boolean superman_mode;
    private static boolean enable_port_forwarding;
    private static String port_forwarding_url;


    /**
     * Each read supplies a fallback used when the key was never saved. The selection ids fall back
     * to -1, the same value reset writes. The AV user always starts empty and the switching flag
     * false, since neither is stored.
     */
    public static void init(Context context) {
        PreferenceUtil.context = context;

        switchArea = getDefaultPreferences().getBoolean(KEY_SWITCH_AREA, false);
        selectedArea = getDefaultPreferences().getInt(KEY_SELECTED_AREA, -1);
        selectedAVterminal = getDefaultPreferences().getInt(KEY_SELECTED_AV_TERMINAL, -1);
        selectedterminal = getDefaultPreferences().getInt(KEY_SELECTED_TERMINAL, -1);
        selectedGs = getDefaultPreferences().getInt(KEY_SELECTED_GS, -1);
        remeberArea = getDefaultPreferences().getBoolean(KEY_REMEMBER_AREA, false);
        forceAudioPlay = getDefaultPreferences().getBoolean(KEY_FORCE_AUDIO_PLAY, false);
        loggedUser = getDefaultPreferences().getString(KEY_LOGGED_USER, "");
        loggedPaswd = getDefaultPreferences().getString(KEY_LOGGED_PASSWD, "");
        serverAddress = getDefaultPreferences().getString(KEY_SERVER_ADDRESS, "192.168.33.10");
        serverPort = getDefaultPreferences().getInt(KEY_SERVER_PORT, 6900);
        soundOn = getDefaultPreferences().getBoolean(KEY_SOUND_ON, true);
        language = getDefaultPreferences().getString(KEY_LANGUAGE, "en");
        loggedAVUser = "";
        // The groups are stored as one string and split back into an array by parseStringList; an
        // absent key gives the empty string to parse.
        notificationGroups = ProtocolCommand.parseStringList (getDefaultPreferences().getString(KEY_NOTIFICATION_GROUPS, ""));
        superman_mode = getDefaultPreferences().getBoolean(KEY_SUPERMAN_MODE, false );
        enable_port_forwarding = getDefaultPreferences().getBoolean( KEY_ENABLE_PORTFORWARDING, false );
        port_forwarding_url = getDefaultPreferences().getString( KEY_PORTFORWARDING_URL, "http://devhost.example:10080/");

        isSwitchingUser = false;
    }



    /**
     * Writes defaults to storage for most settings, but leaves remember-area, superman mode and
     * the port-forwarding values as they are. forceAudioPlay is cleared only in memory, so the
     * next init reads the stored value again. The server address becomes empty here, unlike init's
     * fallback.
     */
    public static void reset() {
        setAreaSwitchedState(false);
        setSelectedArea( -1);
        selectTerminal(-1);
        selectAVTerminal(-1);
        selectGS(-1);
        setLanguage("en");
        setSoundOn(true);

        isSwitchingUser = false;
        forceAudioPlay = false;

        setLoggedUser("");
        setLoggedPasswd("");
        setServerAddress("");
        setServerPort(6900);
        setNotificationGroups( new HashSet<String>());
    }

    /**
     * As in the other setters, apply() updates the in-memory preferences at once and writes to
     * disk in the background. The static field is updated afterwards, so the getter returns the
     * new value.
     */
    public static void setAreaSwitchedState(boolean state) {
        Editor editor = editor();

        editor.putBoolean(KEY_SWITCH_AREA, state);

        editor.apply();

        switchArea = state;
    }

    public static boolean getAreaSwitchedState() {
        return switchArea;
    }


    public static void setSelectedArea(int area) {
        Editor editor = editor();

        editor.putInt(KEY_SELECTED_AREA, area);

        editor.apply();

        selectedArea = area;
    }

    public static int getSelectedAreaId() {
        return selectedArea;
    }

    /**
     * Stores the terminal's oid; a null terminal throws before anything is written.
     */
    public static void selectAVTerminal(AVTerminal term) {
        Editor editor = editor();

        editor.putInt(KEY_SELECTED_AV_TERMINAL, term.getOid());

        editor.apply();

        selectedAVterminal = term.getOid();
    }

    public static void selectAVTerminal(int id) {
        Editor editor = editor();

        editor.putInt(KEY_SELECTED_AV_TERMINAL, id);

        editor.apply();

        selectedAVterminal = id;
    }

    public static int getSelectedAVTerminalId() {
        return selectedAVterminal;
    }

    public static void selectGS(int id) {
        Editor editor = editor();

        editor.putInt(KEY_SELECTED_GS, id);

        editor.apply();

        selectedGs = id;
    }

    public static int getSelectedTerminalId() {
        return selectedterminal;
    }


    public static void selectTerminal(int id) {
        Editor editor = editor();

        editor.putInt(KEY_SELECTED_TERMINAL, id);

        editor.apply();

        selectedterminal = id;
    }

    public static int getSelectedGS() {
        return selectedGs;
    }


    public static void setRememberArea(boolean remember) {
        Editor editor = editor();

        editor.putBoolean(KEY_REMEMBER_AREA, remember);

        editor.apply();

        remeberArea = remember;
    }

    public static String getLoggedUser() {
        return loggedUser;
    }

    public static void setLoggedUser(String username) {
        Editor editor = editor();

        editor.putString(KEY_LOGGED_USER, username);

        editor.apply();

        loggedUser = username;
    }


    public static String getLoggedPasswd() {
        return loggedPaswd;
    }

    public static void setLoggedPasswd(String passwd) {
        Editor editor = editor();

        editor.putString(KEY_LOGGED_PASSWD, passwd);

        editor.apply();

        loggedPaswd = passwd;
    }

    public static String getLoggedAVUser() {
        return loggedAVUser;
    }

    /**
     * Posts AvTerminalOnLoggedUserUpdate only when three things hold: the name differs from the
     * cached one, the selected AV terminal is found in ObjectStore, and its
     * canNotifyAVDisconnected() is false. A null argument throws at equals.
     */
    public static void setLoggedAVUser(String loggedAVUser) {
        if (!loggedAVUser.equals(PreferenceUtil.loggedAVUser)) {
            PreferenceUtil.loggedAVUser = loggedAVUser;
            AVTerminal avTerminal = ObjectStore.get().getAVTerminalById(ObjectStore.get().getSelectedAVTerminal());
            if (avTerminal != null && !avTerminal.canNotifyAVDisconnected()) {
                EventBus.getDefault().post(new AvTerminalOnLoggedUserUpdate());
            }
        }
        // The field is assigned before posting, so subscribers that run during post() read
        // the new value from getLoggedAVUser. This value is never written to storage.
        PreferenceUtil.loggedAVUser = loggedAVUser;
    }

    public static String getServerAddress() {
        return serverAddress;
    }

    public static void setServerAddress(String server_address) {
        Editor editor = editor();

        editor.putString(KEY_SERVER_ADDRESS, server_address);

        editor.apply();

        serverAddress = server_address;
    }

    public static int getServerPort() {
        return serverPort;
    }

    public static void setServerPort(int server_port) {
        Editor editor = editor();

        editor.putInt(KEY_SERVER_PORT, server_port);

        editor.apply();

        serverPort = server_port;
    }

    public static boolean getRememberArea() {
        return remeberArea;
    }

    public static void setSoundOn(boolean soundOn) {
        Editor editor = editor();

        editor.putBoolean(KEY_SOUND_ON, soundOn);

        editor.apply();

        PreferenceUtil.soundOn = soundOn;
    }

    public static boolean isSoundOn() {
        return soundOn;
    }

    public static boolean isSwitchingUser() {
        return isSwitchingUser;
    }

    /**
     * Memory-only flag: it is not stored, and both init and reset set it to false.
     */
    public static void setIsSwitchingUser(boolean isSwitchingUser) {
        PreferenceUtil.isSwitchingUser = isSwitchingUser;
    }

    public static void setLanguage(String value) {
        Editor editor = editor();

        editor.putString(KEY_LANGUAGE, value);

        editor.apply();

        PreferenceUtil.language = value;
    }

    public static String getLanguage() {
        return language;
    }

    /**
     * The set goes through mkStringList for storage, and the cached array is rebuilt by parsing
     * that same string, so it matches what init would load on the next start. The element order
     * comes from the set's iteration.
     */
    public static void setNotificationGroups(Set<String> li) {

        Editor editor = editor();

        editor.putString(KEY_NOTIFICATION_GROUPS, ProtocolCommand.mkStringList(li) );

        editor.apply();

        notificationGroups = ProtocolCommand.parseStringList (ProtocolCommand.mkStringList(li) );

    }

    public static void setForceAudioPlay( boolean value ) {
        Editor editor = editor();

        editor.putBoolean(KEY_FORCE_AUDIO_PLAY, value );

        editor.apply();

        forceAudioPlay = value;

    }

    public static boolean getForceAudioPlay() {
        return forceAudioPlay;
    }

    public static String[] getNotificationGroups() {
        return notificationGroups;
    }


    public static boolean isSupermanMode() {
        return superman_mode;
    }

    /**
     * Turning the mode off also disables port forwarding and restores the default forwarding URL;
     * turning it on leaves both unchanged.
     */
    public static void setSupermanMode(boolean superman_mode) {
        Editor editor = editor();
        editor.putBoolean(KEY_SUPERMAN_MODE, superman_mode);
        editor.apply();

        PreferenceUtil.superman_mode = superman_mode;

        if (!superman_mode) {
            setEnablePortForwarding(false);
            // The setter removes the trailing slash, so the stored URL differs from init's
            // fallback by that slash.
            setPortForwardingUrl("http://devhost.example:10080/");
        }
    }

    public static boolean enablePortForwarding() {
        return enable_port_forwarding;
    }

    public static String portForwardingUrl() {
        return port_forwarding_url;
    }

    public static void setPortForwardingUrl(String portforwarding_url) {
        Editor editor = editor();

        // One trailing slash is removed: "abc/" becomes "abc", and "abc//" becomes "abc/". The
        // length check keeps substring from running on an empty string; a null URL throws.
        if (portforwarding_url.length() != 0 && portforwarding_url.substring(portforwarding_url.length()-1).compareTo("/") == 0 ) {
            portforwarding_url = portforwarding_url.substring(0,portforwarding_url.length()-1);
        }
        editor.putString(KEY_PORTFORWARDING_URL, portforwarding_url);
        editor.apply();

        port_forwarding_url = portforwarding_url;
    }

    public static void setEnablePortForwarding(boolean enable_port_forwarding) {
        Editor editor = editor();
        editor.putBoolean(KEY_ENABLE_PORTFORWARDING, enable_port_forwarding);
        editor.apply();

        PreferenceUtil.enable_port_forwarding = enable_port_forwarding;
    }

    private static Context getApplicationContext() {
        return context;
    }

    /**
     * Returns a new editor on each call, so every setter commits only its own key.
     */
    private static Editor editor() {
        return getDefaultPreferences().edit();
    }
}
