package it.obderix.sealux.events;

/**
 * Posted when an item of an AV list is tapped: the item's key and the data type of the list.
 */
public class AVPanelItemClickEvent {

    private String key;
    private int dataType;

    public AVPanelItemClickEvent(String key, int type) {
        this.key = key;
        this.dataType = type;
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return dataType;
    }
}
