package it.obderix.sealux.utils;

import android.graphics.Color;

public class ColorUtils {

	public static int MAX_VALUE = 0xFF;
	public static int MIN_VALUE = 0;

	public static int getHEXValue(int percentage){
		// Integer division makes the step 2: 100 gives 200, 50 gives 100.
		int white = MAX_VALUE/100;
		white = white*percentage;
		return white;
	}

	public static int getYellowWithAlpha(int alpha){
		int white = getHEXValue(alpha);
		return Color.argb(white, 0xff, 0xff, 0);
	}
}
