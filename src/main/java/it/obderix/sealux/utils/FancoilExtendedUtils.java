/*
 * Helpers for an extended fancoil object whose mode, flag and setpoint data are
 * semicolon-separated strings. Flag lists are edited by splitting them, changing a set and
 * rejoining through ProtocolCommand. availableFunc tests requested flags against one of five lists
 * chosen by an integer code. calculateProgress turns a slider position into a stepped, clamped
 * setpoint, and splitSetpointsToValue uses availableFunc to pick heating or cooling setpoints.
 */
package it.obderix.sealux.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.TextView;

import it.obderix.sealux.objects.FancoilExtended;
import it.obderix.sealux.objects.YasObject;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.HashSet;
import java.util.Set;

public class FancoilExtendedUtils {

	public static final String MODE_ACTUALHUMIDITY = "actual_hum";

	public static final String MODE_TEMPERATURE = "temp";
	public static final String MODE_HUMIDITY = "hum";

	public static final String MODE_COOLING = "cooling";
	public static final String MODE_DEHUMIDITY = "dehum";

	public static final String MODE_HEATING_WATER = "heat_water";
	public static final String MODE_HEATING_ELECTRO = "heat_elect";

	public static final int HUMIDITY_MAX_DEFAULT = 1000;
	public static final int HUMIDITY_MIN_DEFAULT = 0;
	public static final int FLICKERING_ANIMATION_AUTO_CANCEL_DELAY = 10 * 1000; //10sec
    /**
     * The chain yields five distinct selector codes for availableFunc: actual 0, readable 1,
     * writable 2, working 3 and working masks 4.
     */
    public static final int WRITABLE_FLAGS = 2;
	public static final int READABLE_FLAGS = WRITABLE_FLAGS - 1;
	public static final int ACTUAL_FLAGS = READABLE_FLAGS - 1;
	public static final int WORKING_FLAGS = WRITABLE_FLAGS +1;
	public static final int WORKING_MASKS = WORKING_FLAGS +1;


	/**
	 * Elements equal to flag are dropped. The set also removes duplicates and does not keep order,
	 * so "a;b;a" without "b" becomes just a.
	 */
	public static String removeFlagOnWorkingFlags(String args, String flag) {
		String[] args_split = args.split(";");
		Set<String> args_set = new HashSet<>();
		for (String arg_s:args_split) {
			if (arg_s.compareTo(flag) != 0) {
				args_set.add(arg_s);
			}
		}
		return ProtocolCommand.mkStringList(args_set);
	}

	/**
	 * Adding a flag that is already present leaves the set unchanged, so no repeat is created.
	 */
	public static String addFlagOnWorkingFlags(String args, String flag) {
		String[] args_split = args.split(";");
		Set<String> args_set = new HashSet<>();
		for (String arg_s:args_split) {
			args_set.add(arg_s);
		}
		args_set.add(flag);
		return ProtocolCommand.mkStringList(args_set);
	}

	/**
	 *
	 * @param object the object need to check on
	 * @param choose choose a valuesFlag (ACTUAL_FLAGS, READABLE_FLAGS, WRITABLE_FLAGS, WORKING_FLAGS, WORKING_MASKS)
	 * @param flags is a string that contains "flag1;flag2;..."
	 * @return true if all flags are in the case choosed and in same object passed in input; false either.
     */
	public static boolean availableFunc(YasObject object, int choose, String flags) {
		// Any other object type throws ClassCastException. Each requested flag must be found in
		// the chosen list, and the first miss, a null list or an unknown code returns false.
		// Example: working flags "cooling;fan" checked against "cooling;dehum" pass cooling, fail
		// dehum and return false.
		FancoilExtended mFancoilExtended = (FancoilExtended) object;
		String[] strings = flags.split(";");
		boolean res = false;
		for (String str : strings) {
			switch (choose) {
				case ACTUAL_FLAGS:
					if(mFancoilExtended.getActualFlags()!=null)
						res = flagChecker(mFancoilExtended.getActualFlags(), str);
					break;
				case READABLE_FLAGS:
					if(mFancoilExtended.getModesRead()!=null)
						res = flagChecker(mFancoilExtended.getModesRead(), str);
					break;
				case WRITABLE_FLAGS:
					if(mFancoilExtended.getModesWrite()!=null)
						res = flagChecker(mFancoilExtended.getModesWrite(), str);
					break;
				case WORKING_FLAGS:
					if(mFancoilExtended.getWorkingFlag()!=null)
						res = flagChecker(mFancoilExtended.getWorkingFlag(), str);
					break;
				case WORKING_MASKS:
					if(mFancoilExtended.getWorkingMask()!=null)
						res = flagChecker(mFancoilExtended.getWorkingMask(), str);
					break;
			}
			if(!res){
				Log.d("FancoilActivity", "availableFunc: " + res);
				return res;
			}
		}
		return res;
	}



	/**
	 * Compares whole elements, so "heat" does not match "heat_water".
	 */
	private static boolean flagChecker(String args, String flag){
		String[] strings = args.split(";");
		for (String str : strings){
			if(str.contentEquals(flag)) return true;
		}
		return false;
	}


	/**
	 * Maps a slider value in tenths onto the range picked by viewState: 0 or 2 is temperature, 4
	 * is humidity, and 5 is dehumidification, which uses the temperature step. The minimum plus
	 * progress/10 is cut down to a step multiple, then clamped between min and max. Example: min
	 * 16, step 0.5 and progress 37 give 19.7, which is 39.4 steps, truncated to 39, so 19.5. Other
	 * viewState values return progress/10 with no stepping or clamping.
	 */
	public static float calculateProgress(FancoilExtended mFancoilExtended, int progress) {
		String actualFlags = mFancoilExtended.getActualFlags();

		float n = 0;
		if(mFancoilExtended.viewState==0 ||mFancoilExtended.viewState==2){
			n = mFancoilExtended.getMinTemp();
		}else if(mFancoilExtended.viewState==4){
			n = mFancoilExtended.getMinHum();
		}else if(mFancoilExtended.viewState==5){
			n = mFancoilExtended.getMinDehum();
		}
		float p = (float) progress / 10;
		n = n + p;
		if(mFancoilExtended.viewState==0 ||mFancoilExtended.viewState==2){
			n = n/mFancoilExtended.getStepTemp();
			n = (int)n;
			n = n* mFancoilExtended.getStepTemp();
			n=n<mFancoilExtended.getMaxTemp()?n:mFancoilExtended.getMaxTemp();
			n=n>mFancoilExtended.getMinTemp()?n:mFancoilExtended.getMinTemp();

		}else if(mFancoilExtended.viewState==4){
			n = n/mFancoilExtended.getStepHum();
			n = (int)n;
			n = n* mFancoilExtended.getStepHum();
			n=n<mFancoilExtended.getMaxHum()?n:mFancoilExtended.getMaxHum();
			n=n>mFancoilExtended.getMinHum()?n:mFancoilExtended.getMinHum();
		}else if(mFancoilExtended.viewState==5){
			n = n/mFancoilExtended.getStepTemp();
			n = (int)n;
			n = n* mFancoilExtended.getStepTemp();
			n = n<mFancoilExtended.getMaxDehum()?n:mFancoilExtended.getMaxDehum();
			n = n>mFancoilExtended.getMinDehum()?n:mFancoilExtended.getMinDehum();
		}
		return n;
	}

	public static void setTempFormatted(Context context, @NonNull TextView text_temperature, int format, float value) {
		// Formats with the given string resource, then turns every comma into a dot, so locales
		// with decimal commas still show a dot.
		text_temperature.setText(context.getString(format, value).replace(',', '.'));
	}

    /**
     * Reads the value of the setpoint at the given 1-based position from the heating setpoints
     * when a heating mode is working, from the cooling setpoints otherwise.
     */
    public static float splitSetpointsToValue(FancoilExtended object, int setpoint_position) {
        String setpoints;
        if (availableFunc(object, WORKING_FLAGS, MODE_HEATING_ELECTRO) || availableFunc(object, WORKING_FLAGS, MODE_HEATING_WATER)) {
            setpoints = object.getHeatingSetpoints();
        } else {
            setpoints = object.getCoolingSetpoints();
        }
        // Each entry is "key,value" and the 1-based position selects the entry, so "1,20.5;2,22"
        // at position 2 gives 22. A position out of range or a non-numeric value throws.
        return Float.parseFloat(setpoints.split(";")[setpoint_position - 1].split(",")[1]);
    }
}
