/*
 * Fills a widget's LinearLayout with a VideoDoorDraweeView built from the image-url and open-url
 * settings. start and stop are passed to that view when it exists.
 */
package it.obderix.sealux.widgets.decorators;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.views.VideoDoorDraweeView;

public class VideoDoorDecorator extends BaseDecorator {

    private VideoDoorDraweeView videoDoorView;

    public VideoDoorDecorator(View view, Widget widget) {
        super(view, widget);
        initView();
    }

    @Override
    public View decorate() {
        // Adds nothing to the base decoration; the video view is already attached by initView.
        return super.decorate();
    }

    /**
     * mView must be a LinearLayout, because the cast sits outside the try. Any failure while
     * building the video view is logged and leaves videoDoorView null.
     */
    public void initView() {
        LinearLayout linearLayout = (LinearLayout) mView;
        try {
            videoDoorView = new VideoDoorDraweeView(mView.getContext());
            videoDoorView.init(mView.getContext());
            videoDoorView.setUrls(getSettingsString("image-url"), getSettingsString("open-url"));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linearLayout.addView(videoDoorView, params);
        } catch (Throwable t) {
            Log.e("VideoDoorDecorator", "Could not initialise video door view", t);
        }
    }

    public void start() {
        // If initView failed, videoDoorView is null, and start and stop do nothing.
        if (videoDoorView != null) {
            videoDoorView.start();
        }
    }

    public void stop() {
        if (videoDoorView != null) {
            videoDoorView.stop();
        }
    }
}
