/*
 * Maps framework font keywords to TrueType files under assets/fonts and applies them to TextViews.
 * The static block fills the map once, when the class loads. getTypeFace builds the asset path
 * from the mapped name and loads it through the application's assets. It returns null, and logs,
 * for an unknown keyword or a failed load. setFont leaves the TextView's current typeface in place
 * when null comes back, so a new font needs both a map entry and a matching .ttf asset.
 */
package it.obderix.sealux.utils;

import android.graphics.Typeface;
import android.widget.TextView;

import it.obderix.sealux.ArcaApp;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FontUtils {

    private static Logger Log =
        LoggerFactory.getLogger(FontUtils.class.getSimpleName());
    /**
     * Keys are matched exactly and case-sensitively: "SansationBold" resolves, "sansationbold"
     * does not.
     */
    private static HashMap<String, String> fontsMap = new HashMap<>();
 
    private static void DEBUG(String msg) {Log.debug(msg);}
    private static void ERROR(String msg) {Log.error(msg);}
    private static void ERROR(String msg, Throwable e) {Log.error(msg, e); }

    static {

        /*****************************************************************
         ******************************************************************
         * Description:
         *  - "key" is the keyword used by the framework
         *  - "value" refers to the file that is included in assets/fonts
         ******************************************************************
         *****************************************************************/

        // fallback android fonts
        fontsMap.put("sans"               , "Roboto-Regular");
        fontsMap.put("serif"              , "DroidSerif-Regular");

        fontsMap.put("lets_go_digitalregular" , "Let's go Digital Regular");
        fontsMap.put("SansationRegular"      , "Sansation_Regular");
        fontsMap.put("SansationLight"        , "Sansation_Light");
        fontsMap.put("SansationBold"         , "Sansation_Bold");
        fontsMap.put("continuum_boldregular" , "contb");
        fontsMap.put("continuum_lightregular", "contl_0");
        fontsMap.put("continuum_mediumregular", "contm");


        fontsMap.put("roboto_condensedregular", "Roboto_Condensed-Regular");
        fontsMap.put("roboto_condensedlight", "Roboto_Condensed-Light");
    }

    public static void setFont(TextView text, String fontName) {
        Typeface tf = getTypeFace(fontName);
        if(tf != null) {
            text.setTypeface(tf);
        }
    }

    public static Typeface getTypeFace(String fontName) {
        Typeface tf = null;

        try {
            if (fontsMap.containsKey(fontName)) {
                // For example "SansationBold" becomes "fonts/Sansation_Bold.ttf". Each call loads
                // the file from assets again; nothing is cached here.
                String fontFile = "fonts/" + fontsMap.get(fontName) + ".ttf";
                tf = Typeface.createFromAsset(ArcaApp.get().getAssets(), fontFile);
            } else {
                ERROR("cannot find type face: " + fontName);
            }
        } catch (Throwable e) {
            ERROR("getTypeFace: exception", e);
        }
        return tf;
    }
}
