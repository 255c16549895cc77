/*
 * Builds fluent visibility toggles. gone(views).orVisibleIf(cond) shows every view when cond is
 * true and sets them GONE otherwise; invisible does the same with INVISIBLE. The views are
 * captured when the helper is built and change only when orVisibleIf runs.
 */
package it.obderix.sealux.utils;

import android.view.View;

public final class VisibilityUtil {

    public static OrVisible gone(final View... views) {
        return new OrVisible() {
            @Override
            public void orVisibleIf(boolean show) {
                setVisible(views, show, View.GONE);
            }
        };
    }

    public static OrVisible invisible(final View... views) {
        return new OrVisible() {
            @Override
            public void orVisibleIf(boolean show) {
                setVisible(views, show, View.INVISIBLE);
            }
        };
    }

    private static void setVisible(View[] views, boolean show, int otherwise) {
        // An empty array changes nothing; a null element throws NullPointerException.
        int visibility = show ? View.VISIBLE : otherwise;
        for(View view : views) {
            view.setVisibility(visibility);
        }
    }

    public interface OrVisible {
        void orVisibleIf(boolean visible);
    }
}
