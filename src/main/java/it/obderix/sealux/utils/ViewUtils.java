/*
 * View helpers: set a background from a color resource, build a horizontal gradient, and style a
 * subtitle as error or normal text.
 */
package it.obderix.sealux.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import it.obderix.arca.R;

public class ViewUtils {

    public static void changeBackgroundColor(Context context, @NonNull View view, @ColorRes int color){
            // color is a resource id, not an ARGB value; ContextCompat resolves it through the
            // given context.
            view.setBackgroundColor(ContextCompat.getColor(context,color));
    }

    public static GradientDrawable getRainbowImage(int colors[]){
        // The first color is drawn at the left edge and the last at the right.
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
    }

    public static void setSubTitle(TextView txtSubTitle, @NonNull String message, boolean isError){

        // Turns off any all-caps from the view's style so the message shows exactly as passed.
        txtSubTitle.setAllCaps(false);
        txtSubTitle.setText(message);

        // Error text takes the connection_error_text_color resource; other text is black.
        if (isError)
            txtSubTitle.setTextColor(ContextCompat.getColor(txtSubTitle.getContext(),R.color.connection_error_text_color));
        else
            txtSubTitle.setTextColor(ContextCompat.getColor(txtSubTitle.getContext(), android.R.color.black));

    }
}
