/*
 * Builds the 5:4 command that defines a scene: a header, '|'-separated fields for sid, area, name,
 * pos, yaslist, tidlist and mode, then the device commands that belong to the scene. The
 * constructors differ in where those device commands come from. The String constructor stores
 * none. The SceneDevice-list constructor has each device's own PCmdDomo command format the
 * object's current ObjectStore state. The Scene constructor builds them in prepereDomoCmd from the
 * scene's yaslist. Every value sits in the inherited params Bundle, which formatAsProtocol reads
 * and the Parcel methods copy together with the static command codes.
 */
package it.obderix.sealux.protocol.generic;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.objects.Curtain;
import it.obderix.sealux.objects.Dimmer;
import it.obderix.sealux.objects.DimmerRgbw;
import it.obderix.sealux.objects.Fancoil;
import it.obderix.sealux.objects.FancoilExtended;
import it.obderix.sealux.objects.HVACMode;
import it.obderix.sealux.objects.Lifter;
import it.obderix.sealux.objects.Light;
import it.obderix.sealux.objects.Scene;
import it.obderix.sealux.objects.SceneDevice;
import it.obderix.sealux.objects.TButton;
import it.obderix.sealux.objects.YasObject;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class PCmdSceneDefine extends ProtocolCommand {

    /**
     * Command type written into the header of each device command that prepereDomoCmd builds.
     */
    private static final int DOMO_CMDTYPE = 2;

    /**
     * These codes are static, so the Parcel constructor's assignments change them for every
     * instance of the class, not just the one being read.
     */
    public static int cmd_type = 5;
    private static int subcmd_type = 4;

    public static final String CmdCode = "5:4";

    @Override
    public String formatAsProtocol() {
        String c = CmdHeader(cmd_type, subcmd_type, -1);

        // ^, !, | separatori
        c += "|" + String.format("sid:%d", params.getInt("sid"));
        c += "|" + String.format("area:%d", params.getInt("area"));
        c += "|" + String.format("name:%s", params.getString("name"));
        c += "|" + String.format("pos:%d", params.getInt("pos"));
        c += "|yaslist:" + params.getString("yaslist");
        c += "|tidlist:" + params.getString("tidlist", "");
        c += "|" + String.format("mode:%s", params.getString("mode"));
        // '!' ends the scene's own fields; domoCmds follows directly and adds nothing when no
        // device command was built.
        c += "!";
        c += params.getString("domoCmds", "");

        return c;
    }

    @Override
    public String toString() {
        return String.format("Scene::define: SID %d", params.getInt("sid"));
    }

    /**
     * Builds no device commands, so domoCmds, tidlist and cmdCount stay unset: the message ends
     * right after '!' and getCmdCount returns 0, Bundle's default for a missing int.
     */
    public PCmdSceneDefine(int areaid, String name, int pos, int sid, String yas, String mode) {
        params.putInt("area", areaid);
        params.putString("name", name);
        params.putInt("pos", pos);
        params.putInt("sid", sid);
        params.putString("yaslist", yas);
        params.putString("mode", mode);
    }

    /**
     * Here sid comes before pos, unlike the constructor above, and the tidlist argument is stored
     * as mode while the tidlist key is emptied at the end. Devices that ObjectStore does not
     * return, plain Fancoil objects, and types with no branch produce no command and are left out
     * of yaslist.
     */
    public PCmdSceneDefine(int areaid, String name, int sid, int pos, String tidlist, ArrayList<SceneDevice> list) {

        String yas = "";
        int count = 0;
        String cmds = "";
        params.putInt("area", areaid);
        params.putString("name", name);
        params.putInt("pos", pos);
        params.putInt("sid", sid);
        params.putString("mode", tidlist);
        for (SceneDevice objs : list) {
            ProtocolCommand pcmd = null;
            // Looks up the live object, so each command is built from the object's state at the
            // time of this call.
            YasObject obj = ObjectStore.get().getDomoObjectById(objs.getDevId());
            // Dimmer is tested before DimmerRgbw and FancoilExtended before Fancoil, so an object
            // matching both tests of a pair takes the earlier branch.
            if (obj instanceof Dimmer) {
                Dimmer ro = (Dimmer) obj;
                PCmdDomoDimmer pc = new PCmdDomoDimmer(ro);
                pc.setValue(ro.getValue());
                pcmd = pc;
            } else if (obj instanceof Light) {
                Light ro = (Light) obj;
                PCmdDomoLight pc = new PCmdDomoLight(ro);
                pc.setValue(ro.getValue());
                pcmd = pc;
            } else if (obj instanceof TButton) {
                TButton ro = (TButton) obj;
                PCmdDomoTButton pc = new PCmdDomoTButton(ro);
                pc.setValue(ro.getValue());
                pcmd = pc;
            } else if (obj instanceof DimmerRgbw) {
                DimmerRgbw ro = (DimmerRgbw) obj;
                PCmdDomoDimmerRgbw pc = new PCmdDomoDimmerRgbw(ro);
                pc.setValue(ro.getValue());
                pcmd = pc;
            } else if (obj instanceof Curtain) {
                Curtain ro = (Curtain) obj;
                PCmdDomoCurtain pc = new PCmdDomoCurtain(ro);
                pc.setValue(ro.getValue());
                pcmd = pc;
            } else if (obj instanceof Lifter) {
                Lifter ro = (Lifter) obj;
                PCmdDomoLifter pc = new PCmdDomoLifter(ro);
                pc.setValue(ro.getValue());
                pcmd = pc;
            } else if (obj instanceof FancoilExtended) {
                FancoilExtended ro = (FancoilExtended) obj;
                PCmdDomoFancoilExtended pc = new PCmdDomoFancoilExtended(ro);
                String workingFlags = ro.getWorkingFlag();
                String workingMask = ro.getWorkingMask();

                // Chrono is detected from either the flags or the HVAC mode; the ';chrono' entries
                // in flags and mask are then rewritten to ';manual' while the command's hvacMode
                // stays CHRONO. replaceAll only matches entries preceded by ';'. Example: flags
                // "on;chrono" become "on;manual" and, after the appends below,
                // "on;manual;hum;dehum".
                boolean isChrono = workingFlags.contains("chrono") || ro.getHvacMode() == HVACMode.CHRONO.getId();
                if (isChrono) {
                    workingFlags = workingFlags.replaceAll(";chrono", ";" + "manual".toLowerCase());
                    workingMask = workingMask.replaceAll(";chrono", ";" + "manual".toLowerCase());
                    pc.setHvacMode(HVACMode.CHRONO.getId());
                } else {
                    pc.setHvacMode(ro.getHvacMode());
                }

                pc.setValueSpeed(ro.getValueSpeed());

                // hum and dehum are added to both flags and mask on every call, whatever the
                // object's own flags already hold.
                workingFlags += ";hum";
                workingMask += ";hum";
                pc.setValueHum(ro.getValueHum());

                workingFlags += ";dehum";
                workingMask += ";dehum";
                pc.setValueDehum(ro.getValueDehum());

                pc.setCooling(ro.getCooling());
                pc.setHeatingSetpoints(ro.getHeatingSetpoints());
                pc.setValueTemp(ro.getValueTemp());

                pc.setWorkingMask(workingMask);
                pc.setWorkingFlag(workingFlags);

                pcmd = pc;
            } else if (obj instanceof Fancoil) {
                // No command is built for a plain Fancoil: pcmd stays null and the device is
                // skipped below.
                Fancoil ro = (Fancoil) obj;
            }

            if (pcmd != null) {
                cmds += pcmd.formatAsProtocol();
                count++;
                // count is raised before this test, so ';' goes before every id but the first:
                // devices 12 and 15 give yaslist "12;15" and cmdCount 2.
                if (count > 1) {
                    yas += ";";
                }
                yas += String.format("%d",objs.getDevId());
            }
        }
        params.putInt("cmdCount", count);
        params.putString("domoCmds", cmds);
        params.putString("yaslist", yas);
        params.putString("tidlist", "");
    }

    /**
     * type is stored as tidlist and mode as mode. prepereDomoCmd reads yaslist back from params,
     * so it must run after the puts above.
     */
    public PCmdSceneDefine(Scene scene, String type, String mode) {

        params.putInt("area", scene.getAreaId());
        params.putString("yaslist", scene.getYaslist());
        params.putString("name", scene.getName());
        params.putString("mode", mode);
        params.putString("tidlist", type);
        params.putInt("pos", scene.getPos());
        params.putInt("sid", scene.getSid());

        prepereDomoCmd();
    }

    /**
     * Stores only area, name, pos and sid; Integer.parseInt throws NumberFormatException when one
     * of the three numbers is missing or not numeric. yaslist, mode and domoCmds stay unset.
     */
    public PCmdSceneDefine(Map<String, String> osc) {
        params.putInt("area", Integer.parseInt(osc.get("area")));
        params.putString("name", osc.get("name"));
        params.putInt("pos", Integer.parseInt(osc.get("pos")));
        params.putInt("sid", Integer.parseInt(osc.get("sid")));
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    public int getCmdCount() {
        return params.getInt("cmdCount");
    }

    /**
     * Builds one DOMO_CMDTYPE command per id in yaslist: "12;15" yields two commands if both ids
     * resolve. Empty entries are skipped. Every other entry must be a numeric id, because
     * Long.parseLong throws on anything else.
     * Ids that ObjectStore does not know are skipped and not counted.
     */
    private void prepereDomoCmd() {

        String cmds = "";
        int count = 0;
        // A null yaslist throws NullPointerException here. split drops trailing empty strings,
        // while a leading or doubled ';' yields empty entries.
        String[] yss = params.getString("yaslist").split(";");
        for (String t : yss) {
            if (t.isEmpty()) {
                continue;
            }
            YasObject obj = ObjectStore.get().getDomoObjectById(Long.parseLong(t));
            if (obj != null) {
                count++;
                // dev_id is taken from the object's oid, not from the yaslist id used for the
                // lookup.
                int p = obj.getOid();

                // Types getSubCommand does not map, such as Lifter or TButton, get subcommand 0
                // and still send their int value.
                cmds += CmdHeader(DOMO_CMDTYPE, getSubCommand(obj), -1);
                cmds += "|" + String.format("dev_id:%d", p);
                if (getSubCommand(obj) != 14) { // trattamento speciale fancoil
                    cmds += "|" + String.format("value:%d", obj.getIntValue() );
                } else {
                    // Subcommand 14 only comes from FancoilExtended, so this cast holds. Flags and
                    // mask are sent with ';chrono' removed, and Locale.ROOT keeps '.' as the
                    // decimal mark whatever the device locale, e.g. valueTemp:21.5.
                    FancoilExtended fcx = (FancoilExtended) obj;
                    cmds += "|" + String.format("workingMask:%s",fcx.getWorkingMask().replaceAll(";chrono","")) ;
                    cmds += "|" + String.format("workingFlags:%s",fcx.getWorkingFlag().replaceAll(";chrono","")) ;
                    cmds += "|" + String.format(Locale.ROOT,"hvacMode:%d",fcx.getHvacMode()) ;
                    cmds += "|" + String.format(Locale.ROOT,"valueSpeed:%d",fcx.getValueSpeed()) ;
                    cmds += "|" + String.format(Locale.ROOT,"valueTemp:%.1f",fcx.getValueTemp()) ;
                    cmds += "|" + String.format(Locale.ROOT,"valueHum:%.1f",fcx.getValueHum()) ;
                    cmds += "|" + String.format(Locale.ROOT,"valueDehum:%.1f",fcx.getValueDehum()) ;
                }
                cmds += "!";
            }
        }
        params.putInt("cmdCount", count);
        params.putString("domoCmds", cmds);
    }

    /**
     * The first matching test decides, so order matters when a class passes more than one; null
     * and unlisted types give 0.
     */
    private int getSubCommand(YasObject obj) {

        int subCmd = 0;
        if (obj instanceof Dimmer) {
            subCmd = 1;
        } else if (obj instanceof Light) {
            subCmd = 2;
        } else if (obj instanceof Curtain) {
            subCmd = 3;
        } else if (obj instanceof DimmerRgbw) {
            subCmd = 4;
        } else if (obj instanceof FancoilExtended) {
            subCmd = 14;
        }
        return subCmd;
    }

    /**
     * Reads in writeToParcel's order: command type, subcommand type, then the Bundle.
     */
    public PCmdSceneDefine(Parcel source) {
        cmd_type = source.readInt();
        subcmd_type = source.readInt();
        params = source.readBundle();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cmd_type);
        dest.writeInt(subcmd_type);
        dest.writeBundle(params);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public PCmdSceneDefine createFromParcel(Parcel source) {
            return new PCmdSceneDefine(source);
        }

        @Override
        public PCmdSceneDefine[] newArray(int size) {
            return new PCmdSceneDefine[size];
        }
    };

}
