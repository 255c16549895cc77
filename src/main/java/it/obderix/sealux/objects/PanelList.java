/*
 * Holds one area's panel list for a user and a terminal id. The panel ids are stored as an array
 * split from a semicolon-separated string, alongside etag, size and class strings with accessors.
 */
package it.obderix.sealux.objects;

public class PanelList {
    int areaId;
    String user;
    String[] panelidlist; /* semicolon separated panelidlist */
    int tid;
    String etag;
    String etagr;
    String size;
    String _class;

    public int getAreaId() {
        return areaId;
    }

    /**
     * Example: "3;7;9" gives {"3","7","9"}. An empty string, or a null input whose NPE is caught,
     * leaves the list null, so callers of getPanelidlist must handle null.
     */
    public void setPanelidlist(String pl) {
        try {
            if(pl.isEmpty())
                panelidlist = null;
            else
                panelidlist = pl.split(";");
        } catch (Throwable tr) {
            panelidlist = null;
        }
    }

    public String[] getPanelidlist() {
        return panelidlist;
    }

    public String get_class() {
        return _class;
    }

    public void set_class(String _class) {
        this._class = _class;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public PanelList() {
    }

    /**
     * Both constructors pass the raw id string through setPanelidlist, so the same empty and null
     * rules apply.
     */
    public PanelList(int area_id, String user, String panelidlist, int tid) {
        this.user = user;

        setPanelidlist(panelidlist);

        this.tid = tid;
        this.areaId = area_id;
    }

    public PanelList(int area_id, String user, String panelidlist, int tid, String etag, String etagr, String size, String _class) {
        this.user = user;

        setPanelidlist(panelidlist);

        this.tid = tid;
        this.areaId = area_id;
        this.etag = etag;
        this.etagr = etagr;
        this.size = size;
        this._class = _class;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getEtagr() {
        return etagr;
    }

    public void setEtagr(String etagr) {
        this.etagr = etagr;
    }
}
