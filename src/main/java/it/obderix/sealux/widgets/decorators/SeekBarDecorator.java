/*
 * Base decorator for widgets built around a SeekBar. The constructor looks up widget_seek_bar in
 * the view, sets its range to 0 to SEEK_BAR_MAX_VALUE and attaches a listener whose callbacks do
 * nothing. mSeekBar and the maximum are protected, so subclasses can reach them, and decorate adds
 * nothing to the base behaviour.
 */
package it.obderix.sealux.widgets.decorators;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SeekBar;

import it.obderix.arca.R;
import it.obderix.sealux.objects.Widget;

public class SeekBarDecorator extends BaseDecorator {
    private static final String TAG = "SeekBarDecorator";

    protected static final int SEEK_BAR_MAX_VALUE = 100;

    protected SeekBar mSeekBar;

    public SeekBarDecorator(View view, Widget widget) {
        super(view, widget);

        // This runs in the constructor, not in decorate, so the lookup and setup happen once per
        // decorator.
        decorateSeekBar();
    }

    @Override
    public View decorate(){
        super.decorate();

        return mView;
    }

    private void decorateSeekBar() {
        mSeekBar = (SeekBar)mView.findViewById(R.id.widget_seek_bar);
        // A maximum of 100 makes the progress value read directly as a percentage.
        mSeekBar.setMax(SEEK_BAR_MAX_VALUE);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected Drawable getPlaceholderImage() {
        return null;
    }
}
