package it.obderix.sealux.utils;

import android.graphics.Color;

public class ColorUtils {

	public static int MAX_VALUE = 0xFF;
	public static int MIN_VALUE = 0;

	public static int getHEXValue(int percentage){
		// Multiply before dividing so the scale is exact: 100 gives 255, 50 gives 127.
		int white = MAX_VALUE*percentage;
		white = white/100;
		return white;
	}

	public static int getYellowWithAlpha(int alpha){
		int white = getHEXValue(alpha);
		return Color.argb(white, 0xff, 0xff, 0);
	}
}
