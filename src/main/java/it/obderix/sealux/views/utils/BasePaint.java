/*
 * Wraps an Android Paint set up through a nested builder: the Builder creates the Paint with its
 * colour, each builder setter changes it and returns the builder for chaining, and build() hands
 * that same Paint to a new BasePaint. The wrapper's own setters then change the wrapped Paint in
 * place, so every holder of getPaint() sees the change.
 */
package it.obderix.sealux.views.utils;

import android.graphics.Paint;
import android.graphics.Shader;

/**
 * A Paint built in one chain, with the few setters the views change after building.
 */
public class BasePaint {
    private final Paint paint;

    /**
     * Being private, this constructor leaves build() as the only way to get an instance.
     */
    private BasePaint(Paint paint) {
        this.paint = paint;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setTextSize(int size) {
        paint.setTextSize(size);
    }

    public void setStrokeWidth(int width) {
        paint.setStrokeWidth(width);
    }

    public void setShader(Shader shader) {
        paint.setShader(shader);
    }

    public static class Builder {
        private final Paint paint = new Paint();

        public Builder(int color) {
            paint.setColor(color);
        }

        public Builder setAntiAlias(boolean antiAlias) {
            paint.setAntiAlias(antiAlias);
            return this;
        }

        public Builder setStrokeCap(Paint.Cap cap) {
            paint.setStrokeCap(cap);
            return this;
        }

        public Builder setStyle(Paint.Style style) {
            paint.setStyle(style);
            return this;
        }

        public Builder setStrokeWidth(int width) {
            paint.setStrokeWidth(width);
            return this;
        }

        public Builder setTextSize(float size) {
            paint.setTextSize(size);
            return this;
        }

        public Builder setTextAlign(Paint.Align align) {
            paint.setTextAlign(align);
            return this;
        }

        public BasePaint build() {
            // The builder's own Paint is passed on, so two build() calls give two wrappers sharing
            // one Paint, and builder setters called afterwards still change it.
            return new BasePaint(paint);
        }
    }
}
