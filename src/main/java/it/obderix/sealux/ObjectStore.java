/*
 * Keeps the app's loaded model in memory as a lazily created, process-wide singleton: decks,
 * areas, panel lists, generic YasObject instances, sensors with their history, and AV terminals.
 * Callers fill it through the add and insert methods and read it back with linear lookups that
 * match by id, name, exact runtime class or area. Selected area, selected AV terminal and logged
 * user are not held here but read and written through PreferenceUtil. clearDb empties the object,
 * area, deck and panel lists and removes the files in the app's external cache directory, while
 * sensors, their history and AV terminals stay.
 */
package it.obderix.sealux;

import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.Area;
import it.obderix.sealux.objects.Curtain;
import it.obderix.sealux.objects.Deck;
import it.obderix.sealux.objects.Dimmer;
import it.obderix.sealux.objects.DimmerRgbw;
import it.obderix.sealux.objects.Fancoil;
import it.obderix.sealux.objects.FancoilExtended;
import it.obderix.sealux.objects.HistoryObj;
import it.obderix.sealux.objects.Lifter;
import it.obderix.sealux.objects.Light;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.objects.PanelList;
import it.obderix.sealux.objects.SensorObject;
import it.obderix.sealux.objects.TButton;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.objects.YasObject;
import it.obderix.sealux.objects.ZoneDetailed;
import it.obderix.sealux.storage.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectStore {
    List<Deck> decks = new ArrayList<>();
    List<Area> areas = new ArrayList<>();
    List<PanelList> panels = new ArrayList<>();
    List<YasObject> objects = new ArrayList<>();
    List<SensorObject> sensors = new ArrayList<>();
    /**
     * Keyed by the sensor UUID and sensor type joined with a colon, as built in
     * setSensorHistoryByUUID and getSensorHistoryByUUID.
     */
    HashMap<String, HistoryObj> sensorsHistory = new HashMap<>();
    List<AVTerminal> avterminals = new ArrayList<>();
    Set<String> selectedObjects = new HashSet<>();
    double serverTime;

    private static Logger Log = LoggerFactory.getLogger(ObjectStore.class.getSimpleName());

    private static void DEBUG(String msg) {
        if (ArcaApp.ENABLE_LOGS_DATA) Log.debug(msg);
    }

    private static void ERROR(String msg) {
        Log.error(msg);
    }

    private static void ERROR(String msg, Throwable throwable) {
        Log.error(msg, throwable);
    }

    /**
     * Volatile so a thread reading it in get() without the lock sees a fully built store once
     * another thread has published it.
     */
    private static volatile ObjectStore instance = null;

    public static ObjectStore get() {
        // Reads the volatile field once; only while it is still null does the call take the class
        // lock in createSingleton, which checks again so two racing threads end up with the same
        // instance.
        ObjectStore localInstance = instance;
        if (localInstance == null) {
            return createSingleton();
        }
        return localInstance;
    }

    private static synchronized ObjectStore createSingleton() {
        if (instance == null) {
            instance = new ObjectStore();
        }
        return instance;
    }

    /**
     * After this the next get() builds a new, empty store; references obtained earlier still point
     * to the old one and its data.
     */
    public static synchronized void destroySingleton() {
        instance = null;
    }

    private ObjectStore() {
    }

    /**
     * Selection and login state live in preferences, so they survive clearDb and destroySingleton.
     */
    public int getSelectedAreaId() {
        return PreferenceUtil.getSelectedAreaId();
    }

    public int getSelectedAVTerminal() {
        return PreferenceUtil.getSelectedAVTerminalId();
    }

    public String getLoggedUser() {
        return PreferenceUtil.getLoggedUser();
    }

    public void setLoggedUser(String user) {
        PreferenceUtil.setLoggedUser(user);
    }

    /**
     * Null is logged and ignored rather than stored; duplicates are not checked, so adding the
     * same deck twice lists it twice.
     */
    public void addNew(Deck deck) {
        if (deck == null) {
            ERROR("null deck reference");
            return;
        }
        decks.add(deck);
    }

    public void addNew(Area area) {
        if (area == null) {
            ERROR("null area reference");
            return;
        }
        areas.add(area);
    }

    public void remove(Area area) {
        if (area == null) {
            ERROR("null area reference");
            return;
        }
        areas.remove(area);
    }

    public void addNewPanel(PanelList panels) {
        if (panels == null) {
            ERROR("null panels reference");
            return;
        }
        getPanelLists().add(panels);
    }

    public void insertSensor(SensorObject sensor) {
        this.sensors.add(sensor);
    }

    public synchronized void addNew(YasObject obj) {
        objects.add(obj);
    }

    /**
     * Compares exact runtime classes, so subclasses of classType are left out; a new list is built
     * on each call.
     */
    public synchronized <T> ArrayList<YasObject> getObjectsByClass(Class<T> classType) {

        ArrayList<YasObject> objectsList = new ArrayList<>();

        for (YasObject yasObject : objects) {
            if (yasObject.getClass() == classType)
                objectsList.add(yasObject);
        }
        return objectsList;
    }

    public List<Deck> getDecks() {
        return decks;
    }

    /**
     * Linear scan over decks; the first deck with this id is returned, null when none has it.
     */
    public Deck getDeckById(long deck_id) {
        for (Deck deck : decks) {
            if (deck.getDeckId() == deck_id)
                return deck;
        }
        return null;
    }


    /**
     * Returns a ZoneDetailed entry for every area of every deck.
     *
     * @return the list of zone details, empty if there are no decks
     */
    public ArrayList<ZoneDetailed> getAreaDetails() {

        ArrayList<ZoneDetailed> zoneDetails = new ArrayList<>();

        List<Deck> decks = getDecks();
        if (decks == null || decks.isEmpty()) {
            return zoneDetails;
        }

        // Walks each deck's own area list, not this store's areas field, so areas added only
        // through addNew(Area) do not appear here; each entry also carries its deck's description.
        for (Deck deck : decks) {
            for (Area area : deck.getAreas()) {
                ZoneDetailed zd = new ZoneDetailed(area.getAreaId(), area.getDesc(), area.getImageUrl(),
                        area.getGwiplist(), area.getGwnamelist(), area.getSettings(), area.getType(),
                        area.getUrca(), area.getURL(), deck.getDesc());
                zoneDetails.add(zd);
            }
        }

        return zoneDetails;

    }

    public List<Area> getAreas() {
        return areas;
    }

    public List<Area> getActiveAreas() {
        List<Area> areas = new ArrayList<>();
        for (Area area : this.areas) {
            // Case-sensitive match on the string "true", unlike getAreasByDeck, which uses
            // Boolean.parseBoolean and so also accepts "TRUE".
            if (area.getUrca().equals("true")) areas.add(area);
        }
        return areas;
    }

    public Area getGlobalArea() {
        // Fake global area creation;
        Area globalArea = getAreaById(0);
        // Only when no area has id 0 is a placeholder built; it is appended to areas, so it also
        // shows up in getAreas and areasCount.
        if (globalArea == null) {
            DEBUG("getGlobalArea(): default global area created");
            globalArea = new Area(-1, 0, "", "Global area", "", "", -1, "", "", "", "", null);
            addNew(globalArea);
        }
        return globalArea;
    }

    public Area getAreaById(int oid) {
        for (Area area : areas) {
            if (area.getAreaId() == oid)
                return area;
        }
        return null;
    }

    public Area getAreaByName(String name) {
        for (Area area : areas) {
            if (area.getDesc().equals(name)) {
                return area;
            }
        }
        return null;
    }

    public Area getAreaByGroupId(int oid) {
        for (Area area : areas) {
            // ArrayUtils.contains returns false for a null groups array, so such areas are
            // skipped; the first area whose groups include oid wins.
            if (ArrayUtils.contains(area.getGroups(), oid))
                return area;
        }
        return null;
    }

    public List<Area> getAreasByDeck(Deck deck) {
        List<Area> deckAreas = new ArrayList<>();
        for (Area area : areas) {
            // An area must both belong to the deck and have a urca value that parses as true.
            if (area.getDeckId() == deck.getDeckId() && Boolean.parseBoolean(area.getUrca())) {
                deckAreas.add(area);
            }
        }
        return deckAreas;
    }

    /**
     * The AV terminal methods lock on the store, as the object methods do, so they do not
     * interleave with each other or with addAVTerminal.
     */
    public synchronized List<AVTerminal> getAVTerminalsByAreaId(long oid) {
        List<AVTerminal> areaAVTerminals = new ArrayList<>();
        for (AVTerminal avTerminal : avterminals) {
            if (avTerminal.getAreaId() == oid) {
                areaAVTerminals.add(avTerminal);
            }
        }
        return areaAVTerminals;
    }

    public synchronized AVTerminal getAVTerminalByAreaId(int oid, int oidArea) {
        for (AVTerminal avTerminal : avterminals) {
            if (avTerminal.getAreaId() == oidArea && avTerminal.getOid() == oid) {
                return avTerminal;
            }
        }
        return null;
    }

    public synchronized AVTerminal getAVTerminalById(int oid) {
        for (AVTerminal avTerminal : avterminals) {
            if (avTerminal.getOid() == oid) {
                return avTerminal;
            }
        }
        return null;
    }

    public synchronized void addAVTerminal(AVTerminal av) {
        avterminals.add(av);
    }

    public synchronized List<PanelList> getPanelLists() {
        return panels;
    }

    //return only 1 panel for area
    public PanelList getPanelList(long oidArea) {
        PanelList panelListResult = null;
        // The loop does not stop at a match, so when several panel lists share an area the one
        // added last is returned.
        for (PanelList panelList : getPanelLists()) {
            if (panelList.getAreaId() == oidArea)
                panelListResult = panelList;
        }

        if (panelListResult == null)
            ERROR(String.valueOf(oidArea));

        return panelListResult;
    }

    public synchronized List<YasObject> getObjects() {
        return objects;
    }

    public synchronized YasObject getObjectById(long oid) {

        for (YasObject yasObject : objects) {

            if (yasObject.getOid() == oid)
                return yasObject;
        }
        return null;
    }

    public synchronized YasObject getDomoObjectById(long oid) {

        for (YasObject yasObject : objects) {

            // An object with this oid that is not one of the domo classes is skipped and the scan
            // goes on, so a later object with the same oid and a domo class can still be returned.
            if (yasObject.getOid() == oid) {

                if (isDomoObj(yasObject)) {
                    return yasObject;
                }
            }
        }
        return null;
    }

    private boolean isDomoObj(YasObject yasObject) {

        // Exact class equality: a subclass of Dimmer, Light or the other listed classes is not
        // treated as domo.
        if (yasObject.getClass() == Dimmer.class || yasObject.getClass() == Lifter.class ||
                yasObject.getClass() == Light.class || yasObject.getClass() == TButton.class || yasObject.getClass() == DimmerRgbw.class
                || yasObject.getClass() == Curtain.class || yasObject.getClass() == Fancoil.class
                || yasObject.getClass() == FancoilExtended.class) {
            return true;
        }
        return false;
    }

    public synchronized <T extends YasObject> T getObjectById(Class<T> classType, long oid) {

        for (YasObject yasObject : objects) {

            // The cast cannot fail, because the runtime class was checked to be exactly classType
            // first.
            if (yasObject.getClass() == classType && yasObject.getOid() == oid)
                return classType.cast(yasObject);
        }

        return null;
    }

    /**
     * areaId is not used, and the internal list itself is returned rather than a copy, so changes
     * made through it alter the store.
     */
    public synchronized List<YasObject> getObjectsByArea(int areaId) {

        // No filtering by area: all objects are returned
        return objects;
    }

    public synchronized <T extends YasObject> T getObjectById(Class<T> classType, int oid, int areaId) {

        YasObject result = null;
        // Because getObjectsByArea returns every object, this finds the first object with this oid
        // and exact class whatever areaId is; classType.cast(null) yields null when nothing
        // matches.
        for (YasObject object : getObjectsByArea(areaId)) {
            if (object.getOid() == oid && object.getClass() == classType) {
                result = object;
                break;
            }
        }
        return classType.cast(result);
    }


    public synchronized <T> List<T> getObjectsByAreaId(Class<T> classType, int areaId) {

        List<T> result = new ArrayList<>();

        for (YasObject yasObject : objects) {

            try {

                // Both the exact class and the area id must match for an object to be kept.
                if (yasObject.getClass() == classType && yasObject.getAreaId() == areaId)
                    result.add((T) yasObject);

            } catch (ClassCastException e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    public synchronized <T> List<T> getObjectsByArea(Class<T> classType, long AreaId) {

        List<T> result = new ArrayList<>();
        for (YasObject yasObject : objects) {
            try {
                // Same filter as getObjectsByAreaId, but the area id is passed as a long.
                if (yasObject.getClass() == classType && yasObject.getAreaId() == AreaId)
                    result.add((T) yasObject);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public Panel getPanelsByClass(String slaveObjectClass, int areaId) {

        // Returns the first panel of the area, in list order, whose model has the same characters
        // as slaveObjectClass; contentEquals compares content, not identity.
        List<Panel> panels = get().getObjectsByAreaId(Panel.class, areaId);
        for (Panel panel : panels) {
            if (panel.getModel().contentEquals(slaveObjectClass)) {
                return panel;
            }
        }
        return null;
    }

    public Panel getPanelsByStyle(String style, int areaId) {

        List<Panel> panels = get().getObjectsByAreaId(Panel.class, areaId);
        for (Panel panel : panels) {
            // Same scan as getPanelsByClass, matching on the panel style instead of the model.
            if (panel.getStyle().contentEquals(style)) {
                return panel;
            }
        }
        return null;
    }

    public Panel getPanelById(int oid, int areaId) {
        List<Panel> panels = get().getObjectsByAreaId(Panel.class, areaId);
        for (Panel panel : panels) {
            if (panel.getOid() == oid) {
                return panel;
            }
        }
        return null;
    }

    public SensorObject getSensorByUUID(String UUID, String sensorType) {
        for (SensorObject sensor : sensors) {
            // UUID and object type must both match; the first sensor found wins and null means no
            // match.
            if (sensor.getUUID().equals(UUID) && sensor.getObjType().equals(sensorType)) {
                return sensor;
            }
        }
        return null;
    }

    public void setSensorHistoryByUUID(String UUID, String sensorType, HistoryObj historyObj) {
        // Example: UUID "a1" with type "temp" gives key "a1:temp"; a second put for the same pair
        // replaces the earlier history.
        String key = UUID + ":" + sensorType;
        sensorsHistory.put(key, historyObj);
    }

    public HistoryObj getSensorHistoryByUUID(String UUID, String sensorType) {
        String key = UUID + ":" + sensorType;
        return sensorsHistory.get(key);
    }

    public Widget getWidgetsByClass(String slaveObjectClass) {
        // The area comes from the saved selection in PreferenceUtil, not from a parameter, so the
        // result follows whichever area is currently selected.
        List<Widget> widgets = get().getObjectsByAreaId(Widget.class, getSelectedAreaId());
        for (Widget widget : widgets) {
            if (widget.get_class().contentEquals(slaveObjectClass)) {
                return widget;
            }
        }
        return null;
    }

    public int decksCount() {
        return decks.size();
    }

    public int areasCount() {
        return areas.size();
    }

    public synchronized void clearDb() {

        // Sensors, sensor history and AV terminals are not cleared here and keep their contents.
        objects.clear();
        areas.clear();
        decks.clear();
        panels.clear();
        File rootDirectory = ArcaApp.get().getExternalCacheDir();
        if (rootDirectory != null && rootDirectory.exists()) {
            // Only the entries directly inside the cache directory are deleted; File.delete does
            // not remove a directory that still has contents, and its boolean result is not
            // checked.
            for (File images : rootDirectory.listFiles()) {
                images.delete();
            }
        }
    }

    public void setCurrentServer(String server) {
    }

    public void setServerTime(double time) {
        this.serverTime = time;
    }
    public double getServerTime() {
        return this.serverTime;
    }

}
