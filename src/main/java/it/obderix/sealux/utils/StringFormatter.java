package it.obderix.sealux.utils;

import android.support.annotation.NonNull;

import it.obderix.sealux.ObjectStore;

import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 *  This class allows you to manipulate a generic string
 *  according to its content
 */
public class StringFormatter {

    /**
     * Plain form for contains(). AREA_ID_REGEX is the same text escaped for replaceAll.
     */
    public static final String AREA_ID_KEY   = "$(area)";
    public static final String AREA_ID_REGEX = "\\$\\(area\\)";
    /**
     * Matches runs of anything other than digits, dots and commas.
     */
    private static final String DIGITS_ARRAY_REGEX = "[^0-9.,]+";


    /**
     *  Check for matching regex patterns and replace them
     *  with the relative value.
     *  Current supported parameters:
     *  -$(area): replaced with the selected area id
     */
    public static String parseLink(@NonNull String str){
        String link = str;

        if(str.contains(AREA_ID_KEY)){
            link = parseAreaLink(link, ObjectStore.get().getSelectedAreaId());
        }

        return link;
    }

    private static String parseAreaLink(@NonNull String str, int areadId){
        return str.replaceAll(AREA_ID_REGEX,String.valueOf(areadId));
    }

    /**
     *  Return an RGB array color from string
     */
    public static String[] parseColor(@NonNull String str){
        // "rgb(255, 128, 0)" gives ["255","128","0"]. Spaces are stripped together with the other
        // non-digits.
        return str.replaceAll(DIGITS_ARRAY_REGEX,"").split(",");
    }

    public static String singleLine(String str){
        // Line breaks are removed, not replaced by a space: "a\nb" becomes "ab".
        return str.replaceAll("(\\r|\\n)", "");
    }

    public static String stringEscaper(String str){
        return StringEscapeUtils.unescapeJava(str);
    }

    /**
     * 2.25 gives "2.25", 2.5 gives "2.5" and 3.0 gives "3". The output always uses a dot, whatever
     * the device locale.
     */
    public static String float2String(float f) {
        int intf = (int)(f * 10.0f);
        float intmodf = (f * 10.0f) - intf;
        if(intmodf != 0.0f) {
            return String.format(Locale.US, "%.02f", f);
        } else {
            int intf1 = (int)f;
            float intmodf1 = f - intf1;
            if(intmodf1 != 0.0f) {
                return String.format(Locale.US, "%.01f", f);
            } else {
                return String.valueOf(intf1);
            }
        }
    }
}
