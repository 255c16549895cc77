/*
 * Shows the widget's translated label: the text arrives through an asynchronous translation
 * callback, and decorate returns the root view without the base decoration.
 */
package it.obderix.sealux.widgets.decorators;

import android.view.View;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.views.ExactFitTextView;

public class LabelDecorator extends BaseDecorator {
    public LabelDecorator(View view, Widget widget) {
        super(view, widget);

        ExactFitTextView tvLabel = (ExactFitTextView) mView.findViewById(R.id.widget_label);
        // The text is set when the translation arrives, which may be after the constructor has
        // returned.
        ArcaApp.get().getI18NManager().getWidgetString(mWidget, new OnTranslate(this) {
            @Override
            public void translated(String string) {
                tvLabel.setText(string);
            }
        });
        setupTextLabel(tvLabel);
    }

    @Override
    public View decorate() {
        return mView;
    }
}
