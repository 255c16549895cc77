/*
 * Static display and formatting helpers: unit conversions between pixels, dp and millimetres,
 * screen size in the current orientation, and system bar heights read from framework resources.
 * They also parse rgba colours and fix durations and format strings. Window display metrics are
 * read once, from the first context passed in, and later size calls reuse them.
 */
package it.obderix.sealux;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import it.obderix.arca.R;
import it.obderix.sealux.utils.StringFormatter;
import it.obderix.sealux.utils.TimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {

    private static Logger Log = LoggerFactory.getLogger(Utils.class.getSimpleName());

	private static DisplayMetrics windowDM = null;

	public static class Size {
		public float width;
		public float height;
	}

	public static Size getDisplaySizeMm(Context context) {
		final Size result = new Size();
		final DisplayMetrics dm = getDisplayMetrics(context);
		// Pixels divided by dots per inch give inches, and multiplying by 25.4 gives millimetres:
		// 1080 px at 432 dpi is 2.5 in, or 63.5 mm.
		result.width = (1f * dm.widthPixels / dm.xdpi) * 254f / 10;
		result.height = (1f * dm.heightPixels / dm.ydpi) * 254f / 10;
		return result;
	}

	public static Size getDisplaySizePx(Context context) {
		Size result = new Size();
		final DisplayMetrics dm = getDisplayMetrics(context);
		boolean isLandscape = ArcaApp.get().isLandscape();
		// Because metrics are cached from the first call, the longer and shorter sides are picked
		// by the current orientation, whichever orientation they were captured in.
		final int longSide = Math.max(dm.widthPixels, dm.heightPixels);
		final int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		result.width = isLandscape ? longSide : shortSide;
		result.height = isLandscape ? shortSide : longSide;
		return result;
	}

	/**
	 * Default scale that heightMmToPixels uses when the caller passes zero.
	 */
	private static final double SIZE_COEFFICIENT = 0.42;

	public static double heightMmToPixels(Context context, double mHeightMm, double sizeCoefficient) {
		final DisplayMetrics dm = getDisplayMetrics(context);
		if (sizeCoefficient == 0) {
			// ydpi/2.54 is pixels per centimetre and mm/10 is centimetres: with ydpi 254 and 50 mm
			// that is 100 × 5 × 0.42 = 210 px.
			return dm.ydpi / 2.54 * mHeightMm / 10.0 * SIZE_COEFFICIENT;
		} else {
			return dm.ydpi / 2.54 * mHeightMm / 10.0 * sizeCoefficient;
		}
	}

	public static int dpToPx(int dp) {
		// Uses the system density and truncates: 200 dp at density 2.0 gives 400, which is what
		// getDefaultWidgetSize returns on such a screen.
		return  (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}
	public static float pxToDp(float px, Context context){
		float densityDpi = (float)context.getResources().getDisplayMetrics().densityDpi;
		// densityDpi/160 is the dp scale, so at 480 dpi, 300 px is 100 dp.
		float dp = px / (densityDpi / 160f);
		return dp;

	}


	public static float pxToMm(float px, Context context){
		Resources r = context.getResources();
		// Divides by the pixel size of one millimetre, taken from the context's metrics.
		float  mm = px / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1,r.getDisplayMetrics());
		return mm;
	}


	public static float mmToPx(float mm, Context context){

		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm,

				r.getDisplayMetrics());

		return px;

	}


	public static boolean isTablet() {
		return (ArcaApp.get().getApplicationContext().getResources().getBoolean(R.bool.isTablet));
	}


	private static DisplayMetrics getDisplayMetrics(Context context) {
		// Filled from the first caller's window and never refreshed, so later contexts passed in
		// are ignored.
		if (windowDM == null) {
			windowDM = new DisplayMetrics();
			final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(windowDM);
		}
		return windowDM;
	}

	public static int decodeColor(String requestedColor,int defaultColor) {
		// Only strings containing rgba are parsed; other values give defaultColor. An alpha above
		// 1 is taken as 0-255 and one at or below 1 as a fraction, so 0.5 becomes 127 after
		// truncation.
		if(requestedColor.contains("rgba")){
			float [] colors = prepareColorValues(StringFormatter.parseColor(requestedColor));
			int alpha = 0;
			if(colors[3] > 1)
				alpha = (int)(colors[3]);
			else
				alpha = (int)(255*colors[3]);
			return Color.argb(alpha, (int)colors[0],(int)colors[1], (int)colors[2]);
		}
		else
			return defaultColor;
	}

	private static float[] prepareColorValues(String[] value) {
		float [] rgbaColors = new float[value.length];
		for(int i = 0; i< rgbaColors.length; i++){
			rgbaColors[i] = Float.parseFloat(value[i]);
		}
		return rgbaColors;
	}


	/**
	 * Converts a duration given in minutes (values below 1000) or milliseconds to a time string
	 * @param seconds - duration value
	 * @return - formatted time, or null if the value can't be parsed
	 */
	public static String seconds2Runtime(String seconds){
		String duration = null;
		try{
			// Values under 1000 are taken as minutes: 90 becomes 5,400,000 ms, so 5400 seconds go
			// to TimeUtils.seconds2Time. Larger values are treated as milliseconds, and
			// unparseable input leaves null.
			long dur = Long.parseLong(seconds);
			// in case it's min we'll have less than 1000
			if(dur < 1000) dur = dur * 60 * 1000;
			duration = TimeUtils.seconds2Time(dur/1000);
		}
		catch(Throwable t){}
		return duration;
	}

	public static int getDefaultWidgetSize() {
		return dpToPx(200);
	}



	public static String formatFix(String format) {
		if (format == null)
			return format;
		// Turns a precision-less "%.f" into "%.0f"; null is returned unchanged.
		String ret = format.replaceAll("%.f", "%.0f");
		return ret;
	}
	public static int getNavigationBarHeight(Context context) {
		if(hasNavBarVisible(context)) {
			Resources resources = context.getResources();
			// Looks up the framework dimen by name; the result is 0 when no nav bar is reported or
			// the resource is missing.
			int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
			if (resourceId > 0) {
				return resources.getDimensionPixelSize(resourceId);
			}
		}
		return 0;
	}

	public static int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	public static int getActionBarHeight(Context context) {
		// Calculate ActionBar height
		TypedValue tv = new TypedValue();
		// Resolves the theme's actionBarSize to pixels; the result is 0 when the theme doesn't
		// define it.
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
		}
		return 0;
	}

	public static boolean hasNavBarVisible(Context context) {
		boolean hasMenuKey = true;
		// Reads the framework bool config_showNavigationBar; when that resource can't be found,
		// the bar is reported hidden.
		int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			hasMenuKey = context.getResources().getBoolean(id);
		}
		return id > 0 ? hasMenuKey : false;
	}
}
