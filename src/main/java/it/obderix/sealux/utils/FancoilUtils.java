/*
 * Derives, for each fancoil flag, the group of flags marked against it in a square character
 * table, and filters those groups down to a given set of active flags. The group map is built
 * once, on the first call, into a static field and reused by every later call.
 */
package it.obderix.sealux.utils;

import java.util.ArrayList;
import java.util.HashMap;

public class FancoilUtils {

    /**
     * Row i and column j stand for fancoil_flags[i] and fancoil_flags[j]. There must be exactly as
     * many rows as flags, and no row may be longer than the flag list. The row for "on" marks off,
     * temp_fan and fan_auto; the row for "temp" marks nothing.
     */
    static String[] fancoil_matrix = new String[]{
            "#xx!x!x!!!!!!!!!!!",
            "x#--x-x-----------",
            "x-#-xx-xxx-x------",
            "---#--------------",
            "x-x-#-x-----------",
            "--x--#-xxx--------",
            "x---x-#------x----",
            "--x--x-#xxxx-----x",
            "--x--x-x#xxx-----x",
            "--x--x-xx#-------x",
            "-------xx-#-------",
            "--x----xx--#------",
            "------------#-----",
            "------x------#----",
            "--------------#---",
            "---------------#--",
            "----------------#-",
            "-------xxx-------#"
    };
    static String[] fancoil_flags = new String[]{"off","on","fan","temp","temp_fan","auto","fan_auto","heating","cooling","dehum","elect_heat","changeover_auto","comfort","night","standby","frost_heat_prot","dew_point","air_recycle"};


    private static HashMap<String, ArrayList<String>> mFancoilGroup = null;

    public static HashMap<String, ArrayList<String>> getFancoilGroup() {
        if (mFancoilGroup == null) {
            mFancoilGroup = new HashMap<String, ArrayList<String>>();
            int n = 0;
            for (String row : fancoil_matrix) {
                ArrayList<String> fancoil_values = new ArrayList<>();
                for (int j = 0; j < row.length(); j++) {
                    char current = row.charAt(j);
                    switch (current) {
                        // only '!' and 'x' cells put the column flag in the row's group
                        case '!':
                        case 'x':
                            fancoil_values.add(fancoil_flags[j]);
                            break;
                    }
                }
                mFancoilGroup.put(fancoil_flags[n++], fancoil_values);
            }
        }
        return mFancoilGroup;
    }


    /**
     * For each input flag known to the table, keeps the input flags that appear in its group, in
     * input order; unknown flags get no entry. Example: on, off and temp_fan give on mapped to
     * [off, temp_fan] and temp_fan mapped to [off].
     */
    public static HashMap<String, ArrayList<String>> prepareFancoilFlags(String[] mCurAfterFlags) {
        HashMap<String, ArrayList<String>> fancoilGroup = new HashMap<>();
        for (String s : mCurAfterFlags) {
            if (FancoilUtils.getFancoilGroup().containsKey(s)) {
                ArrayList<String> inList = new ArrayList<>();
                ArrayList<String> strings = FancoilUtils.getFancoilGroup().get(s);
                for (String sg : mCurAfterFlags) {
                    if (strings.contains(sg)) {
                        inList.add(sg);
                    }
                }
                fancoilGroup.put(s, inList);
            }
        }
        return fancoilGroup;
    }


}
