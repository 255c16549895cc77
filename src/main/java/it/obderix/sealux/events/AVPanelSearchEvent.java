/*
 * Carries a search string and an integer data type, both set once in the constructor and only read
 * afterwards.
 */
package it.obderix.sealux.events;

public class AVPanelSearchEvent {

    private String searchText;
    private int dataType;

    public AVPanelSearchEvent(String text, int type) {
        this.searchText = text;
        this.dataType = type;
    }

    public String getText() {
        return searchText;
    }

    public int getType() {
        return dataType;
    }
}
