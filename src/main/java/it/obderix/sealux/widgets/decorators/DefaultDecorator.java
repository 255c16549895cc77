package it.obderix.sealux.widgets.decorators;

import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.objects.Widget;

/**
 * Plain widget that shows its translated label.
 */
public class DefaultDecorator extends BaseDecorator {
    public DefaultDecorator(View view, Widget widget) {
        super(view, widget);
        final TextView labelTextView = (TextView) view.findViewById(R.id.text_label);
        // The label is set inside the callback, so its text appears only once the translation is
        // delivered.
        ArcaApp.get().getI18NManager().getWidgetString(mWidget, new OnTranslate(this) {
            @Override
            public void translated(String translation) {
                labelTextView.setText(translation);
            }
        });
    }

    @Override
    public View decorate() {
        View out = super.decorate();
        return out;
    }


    // Sets the text size so that the text fits the desired width.
    private static Paint setTextSizeForWidth(Paint paint, float desiredWidth,
                                      String text) {

        // Measure the text at a reference size, then scale to the desired width.
        final float testTextSize = 48f;
        paint.setTextSize(testTextSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        float desiredTextSize = testTextSize * desiredWidth / bounds.width();

        // Set the paint for that size.
        paint.setTextSize(desiredTextSize);
        return paint;
    }
}
