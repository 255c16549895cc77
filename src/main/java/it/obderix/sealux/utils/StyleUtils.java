/*
 * Applies italic and bold styling to a TextView on top of a given or current typeface. Style and
 * weight are matched case-insensitively against "italic" and "bold".
 */
package it.obderix.sealux.utils;

import android.graphics.Typeface;
import android.widget.TextView;

public class StyleUtils
{
    public static final String ITALIC = "italic";
    public static final String BOLD = "bold";

    public static void setFontStyle(TextView view, Typeface currentTf, String style, String weight)
    {
        // With no typeface given, the view's current typeface is the base for the style.
        Typeface tf = (currentTf != null) ? currentTf : view.getTypeface();

        // style must be non-null. When style is not italic and weight is something other than
        // bold, such as "normal", the view is left untouched.
        if(style.toLowerCase().equals(ITALIC))
        {
            if(weight != null && weight.toLowerCase().equals(BOLD))
            {
                view.setTypeface(tf, Typeface.BOLD_ITALIC);
            }
            else
            {
                view.setTypeface(tf, Typeface.ITALIC);
            }
        }
        else
        {
            if(weight == null)
            {
                // No weight and no italic: the base typeface is set with its own style.
                view.setTypeface(tf);
            }
            else
            {
                if(weight.toLowerCase().equals(BOLD))
                {
                    view.setTypeface(tf, Typeface.BOLD);
                }
            }
        }
    }
}
