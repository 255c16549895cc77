/*
 * Plain holder for a terminal's id, port, lifter, type, IP, MAC, serial and settings string, with
 * a getter and a setter for each.
 */
package it.obderix.sealux.objects;

public class Terminal extends YasObject {
    int tid;
    int port;
    int lifter;
    String type;
    String ip;
    String mac;
    String serial;
    String sett;

    public Terminal() {
    }

    /**
     * tid is also passed to the superclass as the object id, and y_class as its name; setTid later
     * changes only the local tid, not the value given to the superclass.
     */
    public Terminal(Area _area, int tid, String y_class, int port, int lifter, String type, String ip, String mac, String serial, String sett) {
        super(_area, tid, y_class);

        this.tid = tid;
        this.port = port;
        this.lifter = lifter;
        this.type = type;
        this.ip = ip;
        this.mac = mac;
        this.serial = serial;
        this.sett = sett;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getLifter() {
        return lifter;
    }

    public void setLifter(int lifter) {
        this.lifter = lifter;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getSett() {
        return sett;
    }

    public void setSett(String sett) {
        this.sett = sett;
    }
}
